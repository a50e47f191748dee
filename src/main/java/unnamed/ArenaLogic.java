/*
 * Advances an Arena by one tick while holding its lock: it runs the draw-game timer, updates every
 * sprite and message, decides a winner or a draw, and then applies the queued sprite additions and
 * removals.
 */
package unnamed;

import java.util.Enumeration;

import quabenex.Trace;

import sprites.BombSprite;
import sprites.ExplosionSprite;
import sprites.PlayerSprite;

public class ArenaLogic {
    private Arena arena;
    private PlayerSprite winner;
    private String gameResult;
    /**
     * 0 until the first update, then the start time in milliseconds, and -1 once the timeout has
     * fired.
     */
    private long startTick;

    public ArenaLogic(Arena arena) {
        this.arena = arena;
    }

    public void update(double deltaTime) {

        if (startTick == 0) startTick = System.currentTimeMillis();
        synchronized (arena.getArenaLock()) {
            // After more than 240 whole seconds every player is killed, once; a dead-reckoning
            // copy skips this and only keeps updating time left. For example, 100000 ms elapsed
            // gives 240 - 100 = 140 seconds left.
            if ((System.currentTimeMillis() - startTick)/1000 > Arena.SECONDS_UNTIL_DRAWGAME && startTick != -1 && !arena.isDeadReckoningCopy()) {
                startTick = -1;
                Enumeration e;
                for (e = arena.getSprites(); e.hasMoreElements();) {
                    Sprite s = (Sprite)e.nextElement();
                    if (s instanceof PlayerSprite) {
                        ((PlayerSprite)s).killPlayer();
                    }
                }
            }
            else if (startTick != -1)
                arena.setTimeLeft((int)(Arena.SECONDS_UNTIL_DRAWGAME - ((System.currentTimeMillis()-startTick)/1000)));

            // recalculate pos of all sprites
            int noLivingPlayers = 0;
            // Bombs count as explosions, so no winner is named while either one remains.
            int noExplosions = 0;

            PlayerSprite lastLivingPlayer = null;
            Enumeration e;
            for (e = arena.getSprites(); e.hasMoreElements();) {
                Sprite s = (Sprite)e.nextElement();
                if (s instanceof PlayerSprite && !((PlayerSprite)s).isDead()) {
                    noLivingPlayers++;
                    lastLivingPlayer = (PlayerSprite)s;
                }
                if (s instanceof ExplosionSprite)
                    noExplosions++;
                if ( s instanceof BombSprite)
                    noExplosions++;

                // Each sprite is unstamped, updated, and stamped again only if it is still alive.
                s.unstamp();

                s.update(deltaTime);
                if (!s.isDead()) {
                    s.stamp();
                }
            }

            Enumeration e2 = arena.getMessages();
            while (e2.hasMoreElements()) {
                ((Message)e2.nextElement()).update(deltaTime);
            }

            // Needs exactly one living player and no bomb or explosion; the isWinner check keeps
            // this from firing twice.
            if (noLivingPlayers == 1 && noExplosions == 0 && !lastLivingPlayer.isWinner()) {
                Trace.out(this, "Ladies and gentelman, we have a winner: "+lastLivingPlayer);
                winner = lastLivingPlayer;
                winner.markAsWinner();

            }

            // gameResult is set once and then kept, and once a winner is found a later draw cannot
            // replace it.
            if (arena.getNoSprites() != 0 && winner == null && noLivingPlayers == 0 && gameResult == null) {
                gameResult = "DRAW GAME";
            }

            if (winner != null && gameResult == null )
                gameResult = "WINNER: "+winner.getPlayerName();

            // Queued additions go live after all updates, so their first update comes next tick.
            arena.spawnNewSprites();
            arena.removeDeadSprites();
        }
    }

    public String getGameResult() {
        return gameResult;
    }
}
