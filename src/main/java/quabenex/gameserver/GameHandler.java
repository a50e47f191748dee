package quabenex.gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import quabenex.Debug;

/** A GameHandler is responsible for handling the game it is tied to.
 * I.e. it is the main object responsible for the "client-server
 * protocol" for the game.		   
 * Start the handling of a connection using this object by calling
 * newHandlerInstance.
 */
public abstract class GameHandler {
	/**
	 * Instances made by the no-argument constructor have no socket or streams. message() and
	 * exception() need a socket, so call them only on instances built by newHandlerInstance.
	 */
	protected InputStream pureIn;
	protected DataInputStream in;
	protected OutputStream pureOut;
	protected DataOutputStream out;
	protected Socket socket;
	protected GameSession session;
	protected Player player;

	public Player getPlayer()
	{
		return( player );
	}

    public void message( String msg )
    {
		System.out.println( "\t" + socket.getInetAddress().getHostName()
							+ ": " + 
							this.getClass().getName() + ": " + msg );
    }

	public GameHandler() { };

	/**
	 * If the socket streams can't be opened, exception() ends the whole JVM.
	 */
	public GameHandler( Socket s, GameSession session, Player player ) 
	{
		this.socket = s;

		Debug.out( "setting session to: " + session );
		this.session = session;
		this.player = player;

		try {
			pureIn = socket.getInputStream();
			in = new DataInputStream( pureIn );

			pureOut = socket.getOutputStream();
			out = new DataOutputStream( pureOut );
		} catch( IOException e ) { 
			exception( e );
		}
	}

	public abstract GameHandler newHandlerInstance( Socket s, 
													GameSession session, 
													Player player ); 

	public abstract GameSession newSessionInstance( String name, 
													Player p, Game g );
	/**
	 * Called on the connection's thread, which blocks until this returns. Control then goes back
	 * to the caller's command handling.
	 */
	public abstract void service();
	
	/**
	 * Exits the entire server process, not just this connection.
	 */
	public void exception( Exception e )
	{ 
		message( e.getMessage() );
		e.printStackTrace();
		System.exit( 1 );
    }

}
