package robomb;

import java.net.Socket;

import quabenex.gameserver.Game;
import quabenex.gameserver.GameHandler;
import quabenex.gameserver.GameSession;
import quabenex.gameserver.Player;

/**
 * Stand-in for the Robomb game's own network server, which is not part of
 * this project: robomb.game names it as the game's handler. A session is a
 * plain GameSession, and play only says that it stands in and hands the
 * player back to the lobby.
 */
public class RobombGameHandler extends GameHandler
{
	public RobombGameHandler()
	{
	}

	public RobombGameHandler( Socket s, GameSession session, Player player )
	{
		super( s, session, player );
	}

	public GameHandler newHandlerInstance( Socket s, GameSession session, Player player )
	{
		return( new RobombGameHandler( s, session, player ) );
	}

	public GameSession newSessionInstance( String name, Player p, Game g )
	{
		return( new GameSession( name, p, g ) { } );
	}

	public void service()
	{
		message( "stand-in for the Robomb game server: " + player.getName() + " goes back to the lobby" );
	}
}
