/*
 * Serves one client connection as a lobby in front of the games. It first checks the client's
 * version line against the GameManager's version, then reads a mode line and runs either a binary
 * command loop ("native") or a text command loop ("interactive") until doLoop is cleared. Both
 * loops share the static GameManager and this connection's streams. The helpers login, logout,
 * join, leave and start return small byte codes: the native loop writes these back as they are,
 * and the interactive handlers turn them into "+" or "-" text replies. Playing hands the same
 * socket to a new handler from the player's game and blocks until that handler's service returns.
 */
package quabenex.gameserver;

import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;

import quabenex.Debug;
import quabenex.Log;
import quabenex.Trace;
import quabenex.server.LServer;
import quabenex.server.LService;

public class GameServerService extends LService
{
    /**
     * Command codes read with readInt at the start of each native-mode request; clients must send
     * these exact values.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_LOGOUT = 1;
    public static final int TYPE_JOIN = 2;
    public static final int TYPE_LEAVE = 3;
    public static final int TYPE_START = 4;
    public static final int TYPE_GAMELIST = 5;
    public static final int TYPE_USERLIST = 6;
    public static final int TYPE_PLAY = 7;
    public static final int TYPE_QUIT = 8;
	public static final int TYPE_SYSTEMLOGIN = 9;
    public static final int TYPE_DOES_GAME_EXIST = 10;

	/**
	 * Shared by every connection; main sets it before the server is started.
	 */
	public static GameManager gm;
	private PrintStream output;
	/**
	 * Cleared by logout, quit and play to end the current loop after the command in hand.
	 */
	private boolean doLoop = true;
	/**
	 * The player bound to this connection, set by interactive LOGIN or native system login; while
	 * null, the interactive loop rejects every command but LOGIN.
	 */
	private Player player = null;

	public void message( String msg )
	{
		Log.out( "GS: " + msg );
	}

	private void handlePLAY( StringTokenizer tokens )
	{
		if( player.game == null ||
			player.session == null ) {
			print( "- You must select a game and session first." );
			return;
		}

		// The game handler takes over this socket, and this call blocks until its service returns;
		// the lobby then continues on the same connection.
		player.game.handler.newHandlerInstance( socket, player.session,
												player ).service();
		print( "+ You're back in the game select service." );
	}

	/**
	 * Returns -2 for no player, 0 if the session is unknown, -1 if the player is already seated,
	 * and 1 on success. The existence check comes first, so an unknown name yields 0 even for a
	 * seated player.
	 */
	private byte join( Player player, String sessionName )
	{
		if( player == null ) {
			return( -2 );			
		} else if( player.game.getSession( sessionName ) == null ) {
			return( 0 );
		} else if( player.session != null ) {
			return( -1 );
		} else {
			player.game.getSession( sessionName ).addPlayer( player );
			message( "joinsession: '" + player.name + "' -> '" + sessionName + "'" );
			return( 1 );
		}
	}

	/**
	 * main passes an instance made here to LServer; connection instances come from
	 * newInstance(Socket).
	 */
	public GameServerService()
	{
	}

	// Starts the server: <port> <version> <game ids>
	public static void main( String[] args )
	{
		// Arguments are the port, the version string clients must send first, and the game ids
		// separated by commas, spaces or tabs.
		gm = new GameManager( args[1], args[2] );
		new LServer( new GameServerService(), Integer.parseInt( args[0] ) ).start();
	}

	public GameServerService( Socket s )
	{
		super( s );
		// Text replies from print go through this wrapper around the connection's output stream.
		output = new PrintStream( out );
	}

	/**
	 * Returns 1 on success or 0 if the name is taken; it does not set this connection's player
	 * field.
	 */
	private byte login( String username )
	{
		Player p;
		if( ( p = gm.login( username ) ) != null ) {
			// With exactly one game loaded, the new player is assigned to it at once; with more
			// games, player.game stays null until SETG.
			if( gm.getNoGames() == 1 ) {
				Game g = (Game)gm.games().nextElement();
				String gameID = g.getID();
				gm.setGameForPlayer( p, gameID );
			}
			
			message( "login: " +
					 "'" + username + "'" );
			return( 1 );
		} else {
			return( 0 );
		}
	}

	//
	// COM HANDLERS
	//

	//
	// - check that a session with the supplied name doesn't already exist
	// - check if this player is already in a session
	//
	private void handleSTARTSESSION( StringTokenizer tokens )
	{
		String sName = null;

		try {
			// A line holding only "START" makes nextToken throw, which lands here.
			sName = tokens.nextToken().trim();
		} catch( Exception e ) {
			print( "- You must supply a session name." );
			return;
		}

		if( player.game == null ) {
			print( "- You must select a game first." );
			return;
		}
		
		// The game check above must come first because start reads player.game.
		byte b = start( player, sName );
		if( b == 0 ) {
			print( "- A session with that name already exists." );
		} else if( b == -1 ) {
			print( "- You're already in a session." );
		} else if( b == -2 ) {
			print( "- Oh shit. Player was null." );
		} else {
			print( "+ You started a session!" );
		}
	}

	private void handleJOINSESSION( StringTokenizer tokens )
	{
		if( !tokens.hasMoreTokens() ) {
			print( "- You must supply a session name." );
			return;
		}
		String sName = tokens.nextToken().trim();

		if( player.game == null ) {
			print( "- You must select a game first." );
			return;
		}
		
		byte b = join( player, sName );
		// -2 cannot occur here because the interactive loop only calls handlers once player is
		// set.
		if( b > 0 ) {
			print( "+ You joined the session!" );
		} else if( b == 0 ) {
			print( "- That session does not exist." );
		} else if( b == -1 ) {
			print( "- You're alreadt in a session." );
		}
	}

	private void handleLEAVESESSION( StringTokenizer tokens )
	{
		if( player.game == null ) {
			print( "- You must select a game first." );
			return;
		}
		
		// leave gives 0 when the player holds no session; -2 cannot occur since player is set.
		if( leave( player ) > 0 ) {
			print( "+ You left the session." );
		} else {
			print( "- You are not in any session." );
		}
	}

	private void handleHELP( StringTokenizer tokens )
	{
		print( "The following command are available:" );
		print( " login <username>" );
		print( "   login to the system as <username>" );
		print( " list" );
		print( "   list all active sessions and all players in them" );
		print( " start <session>" );
		print( "   start a new session" );
		print( " join <session>" );
		print( "   join an existing session" );
		print( " leave" );
		print( "   leave the session you are currently in" );
		print( " play" );
		print( "   start playing!" );
		print( "+end of help" );
	}

	public LService newInstance( Socket s ) 
	{
		return( new GameServerService( s ) );
	}
	
	private void handleLOGOUT( StringTokenizer t )
	{
		if( logout( player ) > 0 ) {
			print( "+ OK.. Bye bye!" );
			doLoop = false;
		} else {
			print( "- Ehmm.. Could not logout. =)" );	
		}
	}

	private void handleSESSIONLIST( StringTokenizer tokens )
	{
		if( player.game == null ) {
			print( "- You must select a game first." );
			return;
		}
		
		// Each session prints its name, then its players tab-indented, then "end"; "+ That's all."
		// closes the whole list.
		for( Enumeration e = player.game.getSessions(); 
			 e.hasMoreElements(); ) {
			GameSession gs = (GameSession)e.nextElement();
			print( gs.name );
			
			for( Enumeration ee = gs.getPlayers(); ee.hasMoreElements(); ) {
				Player p = (Player)ee.nextElement();
				print( "\t" + p.name );
			}
			print( "end" );
		}
		
		print( "+ That's all." );		
	}
	
	//
	// STRUCTURAL HELPERS
	//

	/** 
		0 - Session with that name already exist.
		1 - Gratz! you created a session.
		-1 - You're already in a session.
		-2 - Oh shit. Player was null.
	**/
	private byte start( Player player, String sessionName )
	{
		if( player == null ) {
			return( -2 );			
		} else if( player.game.getSession( sessionName ) != null ) {
			return( 0 );
		} else if( player.session != null ) {
			return( -1 );
		} else {
			player.game.startSession( sessionName, player );
			message( "startsession: " +
					 "'" + sessionName + "' started by '" + player.name + "' " +
					 "for game '" + player.game.id + "'." );
			return( 1 );
		}
	}

	/**
	 * Returns -2 for no player, 0 when not in a session, or 1 after leaving; removePlayer also
	 * drops the session from its game once it is empty.
	 */
	private byte leave( Player p )
	{
		if( p == null ) return( -2 );
		if( p.session == null ) return( 0 );

		p.session.removePlayer( p );
		message( "leavesession: " +
				 "'" + p.name + "'" );
		return( 1 );
	}

	public void service()
	{
		try {
			String clientVersion = in.readLine();
			// The literal "ignore version" passes the check whatever the server's version is.
			if( !clientVersion.equals( gm.getVersion() ) &&
				!clientVersion.equals( "ignore version" ) ) {
				print( "You are compiled against an incompatible server version!" );
				print( "You probably have an old client in your cache." );
				print( "Close your browser, start it up, clear the browser cache" );
				print( "- and try again." );
				message( "Client has incompatible version " +
						 "(recived: " + clientVersion + ", correct: " +
						 gm.getVersion() + ")" );
				return;
			} else {
				print( "+ Server/Client versions match." );
			}

			String mode = in.readLine();
			if( mode.equals( "native" ) ) {
				// A zero timeout lets a native client wait without limit between requests.
				socket.setSoTimeout( 0 );
				while( doLoop ) {
					int i;
					// Each request is an int code followed by its UTF arguments; codes that match
					// no case send no reply.
					switch( in.readInt() ) {
						case GameServerService.TYPE_LOGIN:
							out.writeByte( login( in.readUTF() ) );
							break;
							
						case GameServerService.TYPE_LOGOUT:
							// Native commands name their player in the request instead of using
							// this connection's player field.
							out.writeByte( logout( gm.getPlayer( in.readUTF() ) ) );
							break;
							
						case GameServerService.TYPE_JOIN:
							out.writeByte( join( gm.getPlayer( in.readUTF() ), in.readUTF() ) );
							break;
							
						case GameServerService.TYPE_LEAVE:
							out.writeByte( leave( gm.getPlayer( in.readUTF() ) ) );
							break;
							
						case GameServerService.TYPE_START:
							out.writeByte( start( gm.getPlayer( in.readUTF() ), in.readUTF() ) );
							break;
						
						case GameServerService.TYPE_GAMELIST:
							// Per session, this sends its name, each player's name, then ""; a
							// final "" ends the list. Example: one session "a" with players "x"
							// and "y" sends "a", "x", "y", "", "".
							for( Enumeration e = player.game.getSessions(); 
								 e.hasMoreElements(); ) {
								GameSession gs = (GameSession)e.nextElement();
								out.writeUTF( gs.name );
								
								for( Enumeration ee = gs.getPlayers(); ee.hasMoreElements(); ) {
									Player p = (Player)ee.nextElement();
									out.writeUTF( p.name );
								}
								out.writeUTF( "" );							
							}
							out.writeUTF( "" );							
							break;
							
						case GameServerService.TYPE_USERLIST:
							for( Enumeration e = gm.players(); e.hasMoreElements(); ) {
								Player pl = (Player)e.nextElement();
								out.writeUTF( pl.name );
							}
							out.writeUTF( "" );
							break;
						case GameServerService.TYPE_PLAY:
							// If the player is unknown or holds no session, the loop ends with no
							// reply. Otherwise, after the game handler returns, the player is
							// unseated and the loop ends.
							Player p = gm.getPlayer( in.readUTF() );
							if( p == null || p.session == null ) {
								doLoop = false;
								break;
							}
						
							p.game.handler.newHandlerInstance( socket, p.session, p )
			  .service();
							
							p.session.removePlayer( p );
							doLoop = false;
							
							break;
						case GameServerService.TYPE_QUIT:
							doLoop = false;
							break;
						
						// Tries "system0", "system1" and so on until a name is accepted; no reply
						// byte is sent.
						case GameServerService.TYPE_SYSTEMLOGIN: 
							// take the first free "system<n>" name
							i = 0;
							while( ( player = gm.login( "system" + ( i++ ) ) ) == null );

							if( gm.getNoGames() == 1 ) {
								Game g = (Game)gm.games().nextElement();
								String gameID = g.getID();
								gm.setGameForPlayer( player, gameID );
							}

							message( "web system logged in as " + player.name );
							break;
							
						case GameServerService.TYPE_DOES_GAME_EXIST:
							// Replies 1 if the player's game has a session with that name
							// (ignoring case), else 0.
							if( player.game.getSession( in.readUTF() ) != null ) {
								out.writeByte( 1 );
							} else {
								out.writeByte( 0 );
							}
							break;
							
					}
					// Flushes once per command, so a multi-string reply goes out together.
					out.flush();
				}
			} else if( mode.equals( "interactive" ) ) {
				while( doLoop ) {
					String line = in.readLine();
					// A null line means the client closed the stream; logging the player out frees
					// the name and the seat.
					if( line == null ) {
						home.message( "CONNECTION BROKE: " + 
									  "'" + socket.getInetAddress().getHostName() + "'" );
						
						// forcing players to logout
						if( player != null ) {
							gm.logout( player );

							Debug.out( this, "Forcing logout on '" + player.name + "'" );
						}
						break;
					}
					
					// The command word is uppercased, so "join" and "JOIN" both match.
					StringTokenizer tokens = new StringTokenizer( line, " " );
					
					if( tokens.hasMoreTokens() ) {					
						String token = tokens.nextToken().trim().toUpperCase();
						
						if( token.equals( "LOGIN" ) ) {
							handleLOGIN( tokens );
						} else if( player == null ) {
							print( "- You're not logged in." );
						} else if( token.equals( "LOGOUT" ) ) {
							handleLOGOUT( tokens );
						} else if( token.equals( "ULIST" ) ) {
							handleUSERLIST( tokens );
						} else if( token.equals( "SETG" ) ) {
							handleSETGAME( tokens );
						} else if( token.equals( "START" ) ) {
							handleSTARTSESSION( tokens );
						} else if( token.equals( "JOIN" ) ) {
							handleJOINSESSION( tokens );
						} else if( token.equals( "LIST" ) ) {
							handleSESSIONLIST( tokens );
						} else if( token.equals( "LEAVE" ) ) {
							handleLEAVESESSION( tokens );
						} else if( token.equals( "PLAY" ) ) {
							handlePLAY( tokens );
						} else if( token.equals( "HELP" ) ) {
							handleHELP( tokens );
						} else {
							print( "Unknown command." );
							print( "- Type 'help' for help." );
						}
						
						out.flush();
					}
				}
			} else {
				// Returning ends service for this connection.
				print( "- Unknown mode." );
				return;
			}
		} catch( Exception e ) {
			// Frees the name and the session seat before the exception is handed on.
			if( player != null ) {
				gm.logout( player );
				Debug.out( this, "Forcing logout on '" + player.name + "'" );
			}
			
			exception( e );
		}
	}
	
	/**
	 * Returns 1 when the manager removed the player, after any session was left; returns 0 for
	 * null or an unlisted player.
	 */
	private byte logout( Player player )
	{
		if( player == null ) {
			return( 0 );
		} else if( gm.logout( player ) ) {
			message( "logout: " +
					 "'" + player.name + "'" );
			return( 1 );
		} else {
			return( 0 );
		}
	}

	private void handleLOGIN( StringTokenizer tokens )
	{
		if( player != null ) {
			message( "login: tried to log in twice (Hack attemt?)" );
			print( "- You're already logged in." );
			return;
		}
		
		if( !tokens.hasMoreTokens() ) {
			print( "- You must supply a username." );
			return;
		}
		String username = tokens.nextToken().trim();

		if( login( username ) > 0 ) {
			print( "+ You're in!" );
			// login does not set the field, so the player is looked up by name afterwards.
			player = gm.getPlayer( username );
		} else {
			print( "- Could not login, username already used." );
			message( "login: " +
					"'" + username + "' is already used." );
		}
	}

	private void handleSETGAME( StringTokenizer tokens )
	{
		if( !tokens.hasMoreTokens() ) {
			print( "- You must supply a game." );
			return;
		}
		String s = tokens.nextToken().trim();
		// Game ids match case-sensitively here, unlike session names.
		if( gm.setGameForPlayer( player, s ) ) {
			print( "+ You're gonna play '" + player.game.name + "' alright." );
		} else {
			print( "- Game not found!!!" );
			message( "setgame: Tried to play " +
					 "'" + s + "' (doesn't exist.)" );
		}
	}
	
	private void print( String msg )
	{
		Trace.out( this, "print: " + msg );
		// Writes one text line; the loop's out.flush() sends it.
		output.println( msg );
	}

	private void handleUSERLIST( StringTokenizer tokens )
	{
		// Lists every logged-in player's name, then "+ that's all.".
		for( Enumeration elements = gm.players(); elements.hasMoreElements(); ) {
			Player p = (Player)elements.nextElement();
			print( p.name );
		}
		print( "+ that's all." );
	}
}
