/*
 * Runs the loading and connecting phase of a networked game and shows its progress in a window.
 * focus() starts run() on its own low-priority thread. run() builds the arena, logic and renderer
 * and loads the shared face images. It then either hands off to a local-game animator, or connects
 * to the game server, completes the handshake, reads the player list over HTTP, and wires a packet
 * receiver, a sender and keyboard input into a GameAnimator. update() draws text and a progress
 * bar from state and progressSteps, and opens the game window once done is set. restart() clears
 * per-game fields so the object can be run again.
 */
package client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import quabenex.ImageFactory;
import quabenex.Trace;
import quabenex.gameserver.GameServerService;
import quabenex.gameserver.client.GameClientWindow;

import sprites.PlayerSprite;

import unnamed.Arena;
import unnamed.ArenaLogic;
import unnamed.DirectInputConsumer;
import unnamed.InputDevice;
import unnamed.PacketConsumer;
import unnamed.PacketReciver;
import unnamed.PacketSender;
import unnamed.Renderer;

public class NetModeAnimator extends Animator implements GameHandler {

    private GameAnimator gameAnimator;

    private boolean done = false; // report done to RobombClient

    /**
     * Static, so the first run() fills it once and later runs and instances reuse it; index 0..2
     * is the type passed to getFaceImage().
     */
    private static Image[][] faces = new Image[3][];

    private Vector players = new Vector();

    private PacketReciver pr;
    private PacketSender ps;

    private ArenaReciver arenaReciver; // extracted during setup

    private PlayerSprite player; // this player

    private GameClientWindow gcw;

    /**
     * Full-scale values for the progress bar in the init and starting phases.
     */
    private final int maxInitSteps = 14;
    private final int maxStartingSteps = 13;
    private int progressSteps = 0;

    private AnimatorWindow animatorWindow;

    private String currentGameName;
    private static final int STATE_INIT = 0;
    private static final int STATE_WAITING_FOR_GAME = 1;
    private static final int STATE_STARTING_GAME = 2;
    private static final int STATE_PLAYING = 3;
    private int state = STATE_INIT;
    private Renderer renderer;

    /**
     * 
     * @return this player sprite
     */
    public PlayerSprite getLocalPlayer() {
        return player;
    }

    /**
     * Sends an exiting packet before stopping the receiver; each step is skipped if its object was
     * never created, and an IOException is only printed.
     */
    public void killComm() {
        try {
            Trace.out(this, "KILLING all communication.");
            if (ps != null) {
                Trace.out(this, "Sending stop packet");
                ps.loadPacket(PacketConsumer.PACKET_TYPE_EXITING_GAME);
                ps.sendPacket();
            }
            if (pr != null) {
                Trace.out(this, "Stopping packet reciver");
                pr.stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PlayerSprite getPlayer(int i) {
        return (PlayerSprite) players.elementAt(i);
    }

    private void step() {
        progressSteps++;
    }

    private void step(int n) {
        progressSteps += n;
    }

    /**
     * Creates RGB value from "r g b" string.
     * 
     */
    private int createRGBValue(String colorString) {
        // Packs three space-separated integers into one int, e.g. "255 128 0" gives 255*65536 +
        // 128*256 + 0 = 16744448; missing tokens or non-numbers throw.
        StringTokenizer st = new StringTokenizer(colorString, " ");
        int r = Integer.parseInt(st.nextToken());
        int g = Integer.parseInt(st.nextToken());
        int b = Integer.parseInt(st.nextToken());
        int rgb = r * 256 * 256;
        rgb += g * 256;
        rgb += b;
        return rgb;
    }

    public boolean isWindowed() {
        return true;
    }

    public int getNPlayers() {
        return players.size();
    }

    public Animator getAnimator() {
        return this;
    }

    public boolean isGameActive() {
        return state == STATE_STARTING_GAME || state == STATE_PLAYING;
    }

    /**
     * Once done is set the connection belongs to the running game, so losing focus leaves it open.
     */
    public void blur() {
        if (!done)
            killComm(); // stop playing remote
    }

    public void focus() {
        // start the whole thing up
        Thread t = new Thread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public boolean isNetworkGame() {
        return true;
    }

    public Image getFaceImage(int type, int face) {
        return faces[type][face];
    }

    /**
     * Notifies us of new game.
     */
    public void startNetGame(String gameName) {
        currentGameName = gameName;
        // notifyAll() must hold this object's monitor, and it wakes any thread waiting on it.
        synchronized (this) {
            this.notifyAll();
        }

    }

    public boolean initDone() {
        return state != STATE_INIT;
    }

    /**
     * Override to avoid flickering.
     */
    public void update(Graphics g) {
        // Repaints the whole area itself, so no separate clear is needed.
        g.setColor(new Color(0xe7ce99));
        g.fillRect(0, 0, xlen, ylen);

        g.setFont(new Font("Verdana, Arial, Helvetica, Helv", Font.BOLD, 10));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.black);

        if (state == STATE_INIT || state == STATE_WAITING_FOR_GAME) {
            // "Game Loaded!" needs an exact match; run() reaches 14 on both face paths, 6 fixed
            // steps plus 8.
            if (progressSteps == maxInitSteps) {
                String msg = "Game Loaded!";
                g.drawString(msg, xlen / 2 - fm.stringWidth(msg) / 2, ylen / 2);

            } else {
                String text = "Loading...";
                g.drawString(text, xlen / 2 - fm.stringWidth(text) / 2, ylen / 2);
                drawProgressBar(g, progressSteps, maxInitSteps);
            }
        } else if (state == STATE_STARTING_GAME) {
            // progressSteps was reset to 0 when this state began, so this bar counts only the
            // starting phase.
            if (progressSteps == maxStartingSteps) {
                String msg = "Done loading.";
                g.drawString(msg, xlen / 2 - fm.stringWidth(msg) / 2, ylen / 2);
            } else {
                String text = "Starting game...";
                g.drawString(text, xlen / 2 - fm.stringWidth(text) / 2, ylen / 2);
                drawProgressBar(g, progressSteps, maxStartingSteps);
            }

        } else if (state == STATE_PLAYING) {
            String msg = "Game open.";
            g.drawString(msg, xlen / 2 - fm.stringWidth(msg) / 2, ylen / 2);
            drawProgressBar(g, progressSteps, maxStartingSteps);
        }

        // Slows repaints while loading.
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }

        // run() sets done only after the GameAnimator is installed in animatorWindow, so the
        // window opened here is ready.
        if (done) {
            Trace.out(this, "load steps: " + progressSteps);
            // go to arena
            client.openAnimatorWindow(animatorWindow);
        }
    }

    private PlayerSprite setupPlayers(String thisPlayerID, Arena a) {
        PlayerSprite plr = null;
        Trace.out(this, "Setting up all players");

        // Get player names, colors and coords.
        Trace.out(this, "Getting player info");
        // Reads the game info page: lines up to one starting "DISPLAY:" are skipped, then each
        // player is a block of name, color, x, y, face string, rating and MAX_PREDEFINED_MESSAGES
        // message lines.
        try {
            step();
            // select off current game name and build url

            URL url = new URL("http://games.example/" + "_gameInfo.jsp?game="
                    + URLEncoder.encode(currentGameName));
            step();
            URLConnection conn = url.openConnection();
            step();

            // request input stream
            DataInputStream dis = new DataInputStream(conn.getInputStream());
            step();
            String s;
            // skip everything up to the display marker
            while ((s = dis.readLine()) != null) {
                if (s.startsWith("DISPLAY:"))
                    break;
            }
            step();
            String x;
            int i = 0;
            while ((x = dis.readLine()) != null) {
                // A line starting with "-" in place of a name means the server has no such game;
                // this RuntimeException is not caught here.
                if (x.startsWith("-"))
                    throw new RuntimeException("Game '" + currentGameName + "' did not exists on server!!");
                String name = x;
                int color = Integer.parseInt(dis.readLine());
                step();
                int sx = Integer.parseInt(dis.readLine());
                step();
                int sy = Integer.parseInt(dis.readLine());
                step();

                // IDs follow block order, so the third player read is "p2"; the server's ID for
                // this client must use the same numbering.
                String playerID = "p" + i;
                Trace.out(this, "Creating player with id: " + playerID + " thisPlayerId: " + thisPlayerID + ", color: "
                        + color);
                PlayerSprite ps = new PlayerSprite(name, color, sx, sy);
                // read face
                String mListString = dis.readLine();
                ps.setFace(mListString);
                double rating = new Double(dis.readLine()).doubleValue();
                ps.setRating(rating);

                // read messages
                for (int j = 0; j < Arena.MAX_PREDEFINED_MESSAGES; j++) {
                    String message = dis.readLine();
                    ps.setPredefMessage(j, message);
                }
                step();

                // Each player is set up, added to the arena and spawned before the next block is
                // read.
                ps.setup(playerID, a);
                a.addSprite(ps);
                a.spawnNewSprites();

                players.addElement(ps);

                // Stays null if no block matches thisPlayerID, which run() reports as player not
                // found.
                if (thisPlayerID.equals(playerID)) {
                    plr = ps;
                }

                i++;
            }
            step();
            return plr;

        } catch (IOException e) {
            client.reportError(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only per-game fields are cleared; renderer, animatorWindow and the static faces stay for
     * reuse.
     */
    public void restart() {
        Trace.out(this, "restarting NetModeAnimator");
        done = false; // report done to RobombClient
        state = STATE_INIT;
        currentGameName = null;
        player = null; // this player
        arenaReciver = null;
        progressSteps = 0;
        pr = null;
        ps = null;
        players.removeAllElements();
    }

    public PacketSender getPacketSender() {
        return ps;
    }

    private void drawProgressBar(Graphics g, int steps, int maxsteps) {
        int width = xlen - 2;
        int height = 10;
        int posx = 0;
        int posy = 0;

        g.drawRect(posx, posy, width, height);
        // Fraction of the bar filled, clamped to 1.0 because a phase can take more steps than its
        // maximum; e.g. xlen 200 and 7 of 14 steps give width 198, x 0.5, fill 99 - 3 = 96 pixels.
        double x = (double) steps / maxsteps;
        if (x > 1.0)
            x = 1.0;
        g.fillRect(posx + 2, posy + 2, (int) (width * x) - 3, height - 3);
    }

    /**
     * Returns arena reciver.
     * 
     * @return an arena reciver for this connection
     */
    public ArenaReciver getArenaReciver() {
        return arenaReciver;
    }

    public void run() {
        state = STATE_INIT;
        Trace.out(this, "run()");
        Arena arena = new Arena(true);
        step();
        if (animatorWindow == null)
            animatorWindow = new AnimatorWindow(client);
        step();

        step();

        ArenaLogic logic = new ArenaLogic(arena);
        step();

        // The renderer is created once; later runs only point it at the new arena.
        if (renderer == null) {
            renderer = new Renderer(animatorWindow.getOffGfx(), animatorWindow.getOffImg(), arena, Arena.SCREEN_XLEN, Arena.SCREEN_YLEN, Arena.gameAreaXStart, Arena.gameAreaYStart);
            renderer.loadGfx(client, RobombClient.getImage("gfx/graphics.gif"));
        } else {
            renderer.setArena(arena);
        }
        step();

        step();
        // load all faces
        if (faces[0] == null) {
            Trace.out(this, "loading faces");
            step();
            ImageFactory ifa = new ImageFactory(client, RobombClient.getImage("gfx/anskten2.gif"));
            step();

            ifa.extractImages(1, 1, 29, 14, 1, Arena.NO_FACES, 0, true);

            step();

            faces[0] = ifa.getImages(0);

            step();

            ifa.extractImages(1, 15, 29, 9, 1, Arena.NO_FACES, 1, true);

            step();

            faces[1] = ifa.getImages(1);
            step();

            ifa.extractImages(1, 24, 29, 16, 1, Arena.NO_FACES, 2, true);
            step();

            faces[2] = ifa.getImages(2);
            step();
        } else {
            Trace.out(this, "faces already loaded");
            // Adds the 8 steps the loading branch would have taken, keeping the total at 6 + 8 =
            // 14.
            step(maxInitSteps - 6);
        }

        // temp
        InputDevice inputDevice = null;

        DataInputStream dis = null;
        DataOutputStream dos = null;
        PrintStream out = null;
        Trace.out(this, "Waiting for JavaScript notice...");

        if (state == STATE_INIT)
            client.signalInitDone();
        state = STATE_WAITING_FOR_GAME;
        synchronized (this) {
        }
        currentGameName = "_local -1 -1"; // debug

        // A game name starting with "_local" is read as "_local rounds nAI"; with "_local -1 -1",
        // rounds and nAI are both -1.
        if (currentGameName.startsWith("_local")) {
            // build game
            StringTokenizer st = new StringTokenizer(currentGameName, " ");
            st.nextToken(); // get rid of label
            int rounds = Integer.parseInt(st.nextToken().trim());
            int nAI = Integer.parseInt(st.nextToken().trim());
            // get rid of this animator
            restart();
            client.setAnimator(new StartLocalGameAnimator(this, rounds, nAI, animatorWindow, renderer, faces));
            return;
        }

        state = STATE_STARTING_GAME;

        Trace.out(this, "Got notice! Let's go!");
        // Progress restarts for the starting phase, scaled by maxStartingSteps.
        progressSteps = 0;
        // connect to the server
        OutputStream outStream = null;

        try {
            Trace.out(this, "Connecting to server...");
            step();
            Socket s = new Socket(InetAddress.getByName("games.example"), Arena.SERVER_PORT);

            step();
            try {
                // Failure to set these options is only logged, and the connection goes on without
                // them.
                s.setTcpNoDelay(true);
                s.setSoTimeout(Arena.SOCKET_TIMEOUT); // if no response for 2 minutes - DC
            } catch (Throwable e) {
                Trace.out(this, "Could not set socket options: " + e);
            }
            dis = new DataInputStream(s.getInputStream());
            outStream = s.getOutputStream();
            dos = new DataOutputStream(outStream);
            step();
            out = new PrintStream(dos);

            // TODO: NOT IMPLEMENTED
            Trace.out(this, "SKIPPING: Authenticating version compatibility...");
            step();
            // Handshake: a version line, a reply line that must start with '+', the line "native",
            // then an int command and the "player" parameter as UTF.
            out.println("ignore version");
            step();

            // read version
            String versionResponse = dis.readLine();
            if (versionResponse == null)
                throw new IOException("Server closed the connection");
            // Any reply not starting with '+' is taken as incompatible.
            if (versionResponse.charAt(0) != '+')
                throw new IOException("Client/Server version mismatch");

            step();
            out.println("native");
            step();
            Trace.out(this, "Sending forced play command...");

            step();
            dos.writeInt(GameServerService.TYPE_PLAY);
            dos.writeUTF(client.getParameter("player"));
            dos.flush();
            step();

            Trace.out(this, "init comm done");
        } catch (IOException e) {
            client.reportError(e);
            e.printStackTrace();
            return;
        }

        // setup players
        player = null;
        step();
        try {
            // The server answers the play command with this client's player ID, which
            // setupPlayers() matches against "p0", "p1" and so on.
            player = setupPlayers(dis.readUTF(), arena);
        } catch (IOException e) {
            client.reportError(e);
            e.printStackTrace();
        }
        Trace.out(this, "player: " + player);
        if (player == null) {
            client.reportError(new IOException("Player not found in game '" + currentGameName + "'"));
            return;
        }
        player.setLocalPlayer(true);

        Trace.out(this, "Creating packet comm");
        // A receiver left from an earlier connection is stopped before it is replaced.
        if (pr != null) {
            pr.stop();
        }
        step();
        pr = new PacketReciver(client, "Client", dis, "server");
        step();
        ps = new PacketSender("Client", outStream, "server");
        ps.addNPacketsSent(1);
        step();

        gameAnimator = new GameAnimator(this, arena, logic, renderer);
        step();

        arenaReciver = new ArenaReciver(arena, ps);
        // Each consumer handles one packet type from the server: arena state, ping, displayed
        // messages and game results.
        pr.registerPacketConsumer(arenaReciver);
        pr.registerPacketConsumer(new PingConsumer(ps));
        pr.registerPacketConsumer(new DisplayMessageConsumer(arena));
        pr.registerPacketConsumer(new GameResultConsumer(gameAnimator));

        // The receiver is started only after all consumers are registered.
        pr.start();
        step();

        // create new input device

        NetInputConsumer nic = new NetInputConsumer(client, ps, player);
        // up, down, left, right, space
        InputDevice keyboard = new KeyboardInputDevice(arena, player, new int[] { Event.UP, Event.DOWN, Event.LEFT, Event.RIGHT, ' ' });
        step();
        // Each key goes both to the network consumer, which sends it to the server, and to a
        // direct consumer that applies it to the local arena.
        keyboard.addInputConsumer(nic);
        keyboard.addInputConsumer(new DirectInputConsumer(arena));

        Trace.out(this, "Setting new animator");
        step();
        gameAnimator.addInputDevice(keyboard);
        animatorWindow.setAnimator(gameAnimator);
        step();

        if (inputDevice != null) {
            gameAnimator.addInputDevice(inputDevice);
        }
        step();
        state = STATE_PLAYING;

        // The next update() sees this and opens the game window.
        done = true;

        client.repaint();

        Trace.out(this, "NetModeAnimator.run() done");
    }

    public Enumeration getPlayers() {
        return players.elements();
    }
}
