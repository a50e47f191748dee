/*
 * A logged-in user with a name, a chosen game and a current session. The lobby and session code
 * read the fields directly, while the setters are synchronized.
 */
package quabenex.gameserver;

public class Player
{
	String name;

	Game game = null;

	GameSession session;

	public String toString()
	{
		return( "Player [name:" + name + ", session:" + session + "]" );
	}

	public Player( String name )
	{
		this.name = name;
	}

	public synchronized void setSession( GameSession session )
	{
		this.session = session;
	}

	public synchronized GameSession getSession()
	{
		return( session );
	}

	public synchronized void setGame( Game game )
	{
		this.game = game;
	}

	public String getName()
	{
		return( name );
	}
}
