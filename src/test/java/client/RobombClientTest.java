/*
 * Starts the applet through AppletHost and polls its AnimatorWindow until a GameAnimator is
 * showing whose arena already holds "p1". It then reads the animator's private fields by
 * reflection to check the player and bot counts, that each player's fire key puts that player's
 * bomb into the arena, and that the game restarts. The @After method disposes every frame, so
 * windows from one test do not linger into the next.
 */
package client;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

import browser.AppletHost;
import sprites.AIPlayerSprite;
import sprites.BombSprite;
import unnamed.Arena;

public class RobombClientTest {

    /**
     * Only fields declared by the object's own class are found, not inherited ones; setAccessible
     * lets private fields be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Polls up to 400 times, 50 ms apart, which is about 20 s. Passing the animator that just
     * ended as previous makes the method wait for its replacement; null accepts the first game
     * that comes up.
     */
    private static GameAnimator waitForGame(RobombClient client, Animator previous) throws Exception {
        for (int i = 0; i < 400; i++) {
            AnimatorWindow w = client.getAnimatorWindow();
            // the game is up once its first frame has put Player 1 in the arena
            if (w != null && w.isShowing() && w.getAnimator() instanceof GameAnimator && w.getAnimator() != previous
                    && ((Arena) field(w.getAnimator(), "arena")).getSprite("p1") != null)
                return (GameAnimator) w.getAnimator();
            Thread.sleep(50);
        }
        throw new AssertionError("the game window did not come up");
    }

    /**
     * The total comes from getNPlayers. The bots are then counted as the AIPlayerSprite instances
     * among getPlayers, so people is checked only as the difference.
     */
    private static void assertPlayers(GameAnimator game, int people, int bots) throws Exception {
        GameHandler handler = (GameHandler) field(game, "gameHandler");
        assertEquals(people + bots, handler.getNPlayers());
        int nBots = 0;
        for (Enumeration e = handler.getPlayers(); e.hasMoreElements();)
            if (e.nextElement() instanceof AIPlayerSprite)
                nBots++;
        assertEquals(bots, nBots);
    }

    @After
    public void closeWindows() {
        // Disposes every frame in the JVM, including windows left open by a test that failed.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }

    @Test
    public void onSiteTheGameRunsAndFireKeysDropBombs() throws Exception {
        RobombClient client = AppletHost.start(new String[] { "on-site=yes", "noPlayers=2", "noBots=2" });
        GameAnimator game = waitForGame(client, null);
        assertPlayers(game, 2, 2);
        assertTrue(client.isGameActive());
        GameHandler handler = (GameHandler) field(game, "gameHandler");
        Arena arena = (Arena) field(game, "arena");

        AnimatorWindow w = client.getAnimatorWindow();
        // Player 1 fires with space and Player 2 with tab; p indexes both this array and
        // handler.getPlayer.
        int[] fireKeys = { KeyEvent.VK_SPACE, KeyEvent.VK_TAB };
        for (int p = 0; p < 2; p++) {
            w.dispatchEvent(new KeyEvent(w, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, fireKeys[p], (char) fireKeys[p]));
            boolean bomb = false;
            // Checks up to 40 times, 50 ms apart, so each player gets about 2 s for the bomb to
            // appear.
            for (int i = 0; i < 40 && !bomb; i++) {
                Thread.sleep(50);
                // The sprites are walked while holding the arena's lock, because the game keeps
                // running on its own thread in the meantime.
                synchronized (arena.getArenaLock()) {
                    for (Enumeration e = arena.getSprites(); e.hasMoreElements();) {
                        Object s = e.nextElement();
                        // A bomb counts only if its owner is this player object, so the other
                        // player's bomb is not mistaken for this one.
                        bomb |= s instanceof BombSprite && ((BombSprite) s).getOwner() == handler.getPlayer(p);
                    }
                }
            }
            assertTrue("Player " + (p + 1) + "'s bomb is in the arena", bomb);
        }

        // closing the game window ends the game, and the applet loads a new one
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        GameAnimator next = waitForGame(client, game);
        assertPlayers(next, 2, 2);
    }

    @Test
    public void withoutOnSiteTheLocalGameStartsDirectly() throws Exception {
        RobombClient client = AppletHost.start(new String[] { "noPlayers=1", "noBots=1" });
        assertPlayers(waitForGame(client, null), 1, 1);
    }

    @Test
    public void anAppletStoppedAndStartedAgainRunsOneGameLoop() throws Exception {
        RobombClient client = AppletHost.start(new String[] { "noPlayers=1", "noBots=1" });
        // The loop thread is read before stop, because start may put a new thread into the same
        // field.
        Thread first = (Thread) field(client, "thread");
        client.stop();
        client.start();
        // Waits at most 5 s for the old loop; isAlive then shows whether it actually ended.
        first.join(5000);
        assertFalse("the stopped game loop has ended", first.isAlive());
        assertPlayers(waitForGame(client, null), 1, 1);
    }
}
