/*
 * Starts GameServerService once per JVM on a free port, then talks to it over real sockets in both
 * the line-based interactive mode and the binary native mode. connect opens a fresh socket each
 * time, sends the version line, reads the single answer line, and then sends the mode line. port
 * is public and static, so other test classes reuse the same server. The server's gm state is
 * shared across all tests, which is why each test logs in under its own user name.
 */
package quabenex.gameserver;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameServerTest {
    public static final String VERSION = "1.0b Build 3115";
    public static int port;

    /** Starts the server as its main does, on a free port, once per JVM. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A nonzero port means some test class has already started the server in this JVM.
        if (port != 0)
            return;
        // Binding port 0 makes the system pick a free port; the socket is closed right away so the
        // server can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // The arguments are the port, the version string and the game name, all passed as strings.
        GameServerService.main(new String[] { "" + port, VERSION, "robomb" });
        // Tries to connect up to 100 times, 50 ms apart (5 s). If no attempt succeeds, the method
        // returns anyway and the tests then fail in connect.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("localhost", port).close();
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
    }

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private PrintStream lines;

    private String connect(String version, String mode) throws IOException {
        socket = new Socket("localhost", port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        lines = new PrintStream(out, true);
        // Uses print with an explicit "\n" rather than println, so the line end is the same on
        // every platform.
        lines.print(version + "\n");
        // The answer comes back without its line end, which is why the interactive test compares
        // it with no "\n".
        String answer = in.readLine();
        // A null mode sends no mode line. The version-mismatch case uses this, because the server
        // answers and then closes.
        if (mode != null)
            lines.print(mode + "\n");
        return answer;
    }

    /** Sends a command line; returns the answer lines, up to the one starting with + or -. */
    private String say(String command) throws IOException {
        lines.print(command + "\n");
        String all = "", line;
        // Gathers empty lines and lines not starting with + or -. For example, "list" returns the
        // session lines first and ends with the status line.
        do {
            line = in.readLine();
            all += line + "\n";
        } while (line.length() == 0 || "+-".indexOf(line.charAt(0)) < 0);
        return all;
    }

    @Test
    public void interactiveLobby() throws IOException {
        assertEquals("+ Server/Client versions match.", connect(VERSION, "interactive"));
        assertEquals("+ You're in!\n", say("login alice"));
        assertEquals("- You must supply a session name.\n", say("start"));
        assertEquals("+ You started a session!\n", say("start room"));
        // A session is listed by its name, then each player on a tab-indented line, then "end".
        assertTrue(say("list").indexOf("room\n\talice\nend\n") >= 0);
        assertEquals("+ You're back in the game select service.\n", say("play"));
        assertEquals("+ OK.. Bye bye!\n", say("logout"));
        // After logout, the server no longer knows the player.
        assertNull(GameServerService.gm.getPlayer("alice"));
    }

    @Test
    public void nativeSystemLoginStartAndSessionList() throws IOException {
        // The version answer is not checked in native mode.
        connect("ignore version", "native");
        // Each request starts with an int type code; here SYSTEMLOGIN is followed directly by
        // LOGIN and its user name.
        out.writeInt(GameServerService.TYPE_SYSTEMLOGIN);
        out.writeInt(GameServerService.TYPE_LOGIN);
        out.writeUTF("bob");
        // A single byte 1 means the request succeeded.
        assertEquals(1, in.readByte());
        out.writeInt(GameServerService.TYPE_START);
        out.writeUTF("bob");
        out.writeUTF("arena");
        assertEquals(1, in.readByte());
        out.writeInt(GameServerService.TYPE_GAMELIST);
        // With one session, the answer is read as its name, its one player, then two empty
        // strings.
        assertEquals("arena", in.readUTF());
        assertEquals("bob", in.readUTF());
        assertEquals("", in.readUTF());
        assertEquals("", in.readUTF());
        out.writeInt(GameServerService.TYPE_DOES_GAME_EXIST);
        out.writeUTF("arena");
        assertEquals(1, in.readByte());
        out.writeInt(GameServerService.TYPE_DOES_GAME_EXIST);
        out.writeUTF("nowhere");
        // A byte 0 means the session does not exist.
        assertEquals(0, in.readByte());
    }

    @Test
    public void lobbyRefusals() throws IOException {
        connect(VERSION, "interactive");
        assertEquals("+ You're in!\n", say("login carl"));
        assertEquals("- That session does not exist.\n", say("join nowhere"));
        assertEquals("+ You started a session!\n", say("start lonely"));
        // Leaving a session in which carl was the only player removes the session from the list.
        assertEquals("+ You left the session.\n", say("leave"));
        assertTrue(say("list").indexOf("lonely") < 0);

        // A second connection while carl is still logged in on the first; "CARL" is refused, so
        // user names are compared without regard to case.
        connect(VERSION, "interactive");
        assertEquals("- Could not login, username already used.\n", say("login CARL"));

        // For an old version the server sends four text lines and closes. The third line is not
        // checked, and the final null readLine shows the connection was closed.
        assertTrue(connect("0.9", null).startsWith("You are compiled against an incompatible server version!"));
        assertEquals("You probably have an old client in your cache.", in.readLine());
        in.readLine();
        assertEquals("- and try again.", in.readLine());
        assertNull(in.readLine());
    }
}
