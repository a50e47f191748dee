/*
 * Runs a GameClientWindow against the shared test server with a two-command script, then checks on
 * the server side that the scripted player exists and is in the session it started.
 */
package quabenex.gameserver.client;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import quabenex.gameserver.GameServerService;
import quabenex.gameserver.GameServerTest;
import quabenex.gameserver.Player;

public class GameClientWindowTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses GameServerTest's server, or starts it if no other test class has yet.
        GameServerTest.startServer();
    }

    @Test
    public void aScriptLogsInAndStartsASession() {
        GameClientWindow w = new GameClientWindow("localhost", GameServerTest.port, GameServerTest.VERSION,
                "login dora\nstart dorasroom\n");
        // done is read right after the constructor returns, so the constructor must already have
        // run the whole script.
        assertTrue(w.done);
        Player dora = GameServerService.gm.getPlayer("dora");
        assertNotNull(dora);
        assertEquals("dorasroom", dora.getSession().getName());
    }
}
