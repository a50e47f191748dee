/*
 * Base class for a game's sessions: a named group of players tied to the Game that created it. The
 * constructor seats the starting player. addPlayer and removePlayer keep each Player's session
 * reference in step with the list. When the last player leaves, the session removes itself from
 * its game, which calls kill for subclass cleanup.
 */
package quabenex.gameserver;

import java.util.Enumeration;
import java.util.Vector;

import quabenex.Debug;

public abstract class GameSession
{
	protected Vector players = new Vector();
	public String name;
	public Game game;

	public synchronized Player getPlayer( int i )
	{
		return( (Player)players.elementAt( i ) );
	}

	public synchronized Player getPlayer( String name )
	{
		for( int i = 0; i < players.size(); i++ ) {
			Player p = (Player)players.elementAt( i );
			// Unlike Game.getSession, names here match case-sensitively.
			if( p.getName().equals( name ) ) return( p );
		}

		return( null );
	}
	
	public synchronized void kill()
	{
		// to be overridden
	}

	public synchronized int getNPlayers()
	{
		return( players.size() );
	}

	public GameSession( String name, Player player, Game game )
	{
		this.name = name;
		this.game = game; // just for removal when empty
		addPlayer( player );
	}

	public synchronized void removePlayer( Player p )
	{
		p.setSession( null );
		players.removeElement( p );
		// if there are no more players in us, we just remove ourself
		// from the game's session list.
		if( players.size() == 0 ) {
			Debug.out( this, "Removing session " +
					   "'" + name + "' " +
					   "(no players in it)." );
			// Game.removeSession calls kill before dropping this session.
			game.removeSession( this );
		}
	}

	public synchronized int indexOf( Player p )
	{
		return( players.indexOf( p ) );
	}

	public synchronized void addPlayer( Player p )
	{
		p.setSession( this );
		players.addElement( p );
	}

	public String getName()
	{
		return( name );
	}
	
	public synchronized Enumeration getPlayers()
	{
		return( players.elements() );
	}
}
