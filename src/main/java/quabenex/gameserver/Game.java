/*
 * Loads a game's description from a properties file named after the game id plus ".game". It reads
 * the game's name, player limits and handler class, then creates the handler by reflection. Any
 * failure to load the file or the handler prints a fatal message and exits the process. The game
 * also keeps its list of sessions: startSession asks the handler to build a session, lookups go by
 * name or by index, and removeSession kills a session before dropping it.
 */
package quabenex.gameserver;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** Objects of this class represents a game (think "chess" or "othello").
 * **/
public class Game
{
    public String id;
    public String name;
    public int minPlayers, maxPlayers;
    public GameHandler handler;

	public String getID()
	{
		return( id );
	}

	/**
	 * Holds GameSession objects in creation order; every access goes through synchronized methods
	 * of this Game.
	 */
	protected Vector sessions = new Vector();

	/** Reads the file <i>game</i>.game where game is the string
	 * argument.**/
    public Game( String game )
    {
		// A file that fails to load ends the process through error, so the defaults below only
		// fill keys missing from a file that was read.
		Properties props = new Properties();
		try {
			FileInputStream file = new FileInputStream( game + ".game" );
			props.load( file );
			file.close();
		} catch( Exception e ) {
			error( "Could not load props for " + game + "." );
		}
		
		this.id = game;
		name = props.getProperty( "name", "<no prop defined>" );
		// Defaults are 2 and 4; surrounding blanks are trimmed, but a non-numeric value throws
		// NumberFormatException out of the constructor.
		minPlayers = Integer.parseInt( props.getProperty( "minplayers", "2" ).trim() );
		maxPlayers = Integer.parseInt( props.getProperty( "maxplayers", "4" ).trim() );

		String handlerClass = props.getProperty( "handler", "<no prop defined>" ).trim();
		try {
			// The named class must extend GameHandler and have a no-argument constructor; this
			// instance then serves as the factory for sessions and per-connection handlers.
			handler = (GameHandler)Class.forName( handlerClass ).newInstance();
		} catch( Exception e ) {
			error( "Could not load class for handling " + game + 
				   "(class name: '" + handlerClass + "')." );
		}
    }

	public synchronized Enumeration getSessions()
	{
		return( sessions.elements() );
	}

	public synchronized void startSession( String sessionName, Player player )
	{
		// The handler builds the session, and the GameSession constructor seats the starting
		// player in it.
		sessions.addElement( handler.newSessionInstance( sessionName, player, this ) );
	}

	public synchronized GameSession getSession( String name )
	{
		for( int i = 0; i < sessions.size(); i++ ) {
			GameSession ses = getSession( i );
			// Case-insensitive, so "Chess1" finds a session named "chess1".
			if( ses.name.equalsIgnoreCase( name ) ) 
				return( ses );
		}

		return( null );
	}

	public synchronized GameSession getSession( int i )
	{
		return( (GameSession)sessions.elementAt( i ) );
	}

	public synchronized void removeSession( GameSession session )
	{
		// kill runs while the session is still listed, before it is dropped.
		session.kill();
		sessions.removeElement( session );
	}

    private void error( String msg )
    {
		System.out.println( "Fatal error: " + msg );
		System.exit( 1 );
    }
}
