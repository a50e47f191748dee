package quabenex.gameserver;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import quabenex.Log;

public class GameManager
{
    /**
     * Games are all loaded in the constructor and never added or removed afterwards.
     */
    private Vector games = new Vector();
	private Vector players = new Vector();
	
	/** Return the player object corresponding to the name */
	public synchronized Player getPlayer( String name )
	{
		for( int i = 0; i < players.size(); i++ ) {
			Player p = (Player)players.elementAt( i );
			if( p.name.equalsIgnoreCase( name ) ) {
				return( p );
			}
		}

		return( null );
	}

	/** Returns the number of currently known Game objects 
	 * (incl. loaded, but not running). */
	public synchronized int getNoGames()
	{
		return( games.size() );
	}

	/** Returns the players list (a list of Player objects) */
	public synchronized Enumeration players()
	{
		return( players.elements() );
	}

	private String version;

    public GameManager( String version, String gameNames )
    {
		this.version = version;
		// Ids are split on commas, spaces and tabs, so "chess, othello" gives two games. If any
		// game fails to load, the process exits.
		StringTokenizer tokens = new StringTokenizer( gameNames, ", \t" );
		Log.out( "Adding games:" );
		while( tokens.hasMoreTokens() ) {
			String s = tokens.nextToken().trim();
			Log.out( "\t" + s );
			games.addElement( new Game( s ) );
		}
    }

	/** Returns null if the username is already in use. */
	public synchronized Player login( String username )
	{
		// The check and the add share one lock, so two simultaneous logins can't both get a name.
		// Names compare case-insensitively: "Bob" blocks "bob".
		if( getPlayer( username ) != null ) {
			return( null );
		} else {
			Player p = new Player( username );
			players.addElement( p );
			return( p );
		}
	}
	
	public String getVersion()
	{
		return( version );
	}

	/** Set the game to play for 'player'. **/

	public synchronized boolean setGameForPlayer( Player player, String gameName )
	{
		Game game = getGame( gameName );
		if( game == null ) return( false );
		player.setGame( game );

		return( true );
	}

	/** Returns null if the game is not known. */
	public synchronized Game getGame( String id )
	{
		for( int i = 0; i < games.size(); i++ ) {
			Game g = (Game)games.elementAt( i );
			// Game ids compare case-sensitively, unlike player and session names.
			if( g.id.equals( id ) ) return( g );
		}

		return( null );
	}


	/** Returns a list containing Game objects representing 
	 * the game objects running on the server. **/
	public synchronized Enumeration games()
	{
		return( games.elements() );
	}

	public synchronized boolean logout( Player player )
	{
		// The player leaves the session first. If it was the last one there, removePlayer also
		// drops the session from its game.
		if( player.session != null ) {
			player.session.removePlayer( player );
		}
		
		// False when the player was not logged in.
		return( players.removeElement( player ) );
	}
}
