/*
 * Runs one game's screen. Each update advances the arena logic by a capped time step. It shows a
 * waiting message until the first arena packet arrives, then starts and renders the arena, with
 * the HUD, clock, result and hearts drawn on top. Keyboard events go to the registered keyboard
 * input devices unless the chat panel is open, and typing a letter or digit in a network game
 * opens that panel instead. Chat, predefined F-key messages and kick requests all leave through
 * sendChatMessage as send-message packets. focus sets the start tick that the kick timeout counts
 * from.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

import quabenex.ProfanityCheck;
import quabenex.Trace;
import quabenex.gfxe.Timer;

import sprites.PlayerSprite;

import unnamed.Arena;
import unnamed.ArenaLogic;
import unnamed.InputDevice;
import unnamed.Message;
import unnamed.PacketConsumer;
import unnamed.PacketSender;
import unnamed.Renderer;
import unnamed.Sprite;
import unnamed.Tile;

public class GameAnimator
    extends Animator
{

    private Arena arena;
    private ArenaLogic logic;
    private Renderer renderer;
    /**
     * Registered input devices; only KeyboardInputDevice entries receive key events here.
     */
    private Vector inputDevices;
    private Timer timer;
    /**
     * When set, each update advances the logic by a fixed 0.02 and sleeps an extra 200 ms.
     */
    private boolean sloMo;
    private GameHandler gameHandler;
    private TextField textField;
    private Panel panel;
    private boolean chatPanelShowing;
    /**
     * Kick button hit areas, one per HUD card in player order, filled only on the first HUD draw;
     * mouseUp matches index i to getPlayer(i).
     */
    private Vector kickButtons;
    /**
     * Text drawn centered over the arena while non-null; it comes from the logic in local games or
     * from a game-result packet.
     */
    private String gameResult;
    /**
     * Time of focus in milliseconds; kicks are refused until TIMEOUT_TO_ALLOW_KICK has passed
     * since then.
     */
    private long startTick;
    private boolean firstTime;
    /**
     * Game time since the last HUD draw; it starts at 100 so the first frame draws the HUD.
     */
    private double hudRedrawTimer;
    /**
     * Cycles from 0 to 0.6; at exactly one health the hearts show only during the first 0.3 of
     * each cycle.
     */
    private double heartBlinkTimer;
    private boolean gameIsStarted;
    private boolean firstTimeDrawHud;
    /**
     * Key that opened the chat panel, or -1; update copies it into the empty text field.
     */
    private int trailingKeyPressed;
    /**
     * Time of the last accepted chat send, 0 before any; used for the 500 ms throttle.
     */
    private long chatMessageSentTick;

    /**
     * F1 to F8 send the local player's predefined messages 0 to 7, and the same key still goes on
     * to the devices and the chat check below.
     */
    public void keyDown(Event e, int key)
    {
        if(key == Event.F1)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(0));
        if(key == Event.F2)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(1));
        if(key == Event.F3)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(2));
        if(key == Event.F4)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(3));
        if(key == Event.F5)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(4));
        if(key == Event.F6)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(5));
        if(key == Event.F7)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(6));
        if(key == Event.F8)
            sendChatMessage(gameHandler.getLocalPlayer().getPredefMessage(7));
        // Cleared on every key, so only the key that actually opens the panel is carried into the
        // text field.
        trailingKeyPressed = -1;
        // While the chat panel is open, keys belong to the text field and not to the player's
        // controls.
        if(!chatPanelShowing)
        {
            for(Enumeration enumeration = inputDevices.elements(); enumeration.hasMoreElements();)
            {
                Object element = enumeration.nextElement();
                // The packed tile position goes along so that a fire press records where the
                // player stands.
                if(element instanceof KeyboardInputDevice)
                    ((KeyboardInputDevice)element).keyPressed(key, createPlayerPosData());
            }

        }
        // A letter or digit typed in a network game opens the chat panel
        if(!chatPanelShowing && gameHandler.isNetworkGame() && (key >= 'a' && key <= 'z' || key >= 'A' && key <= 'Z' || key >= '1' && key <= '9' || key == '0' || key == 'å' || key == 'Å' || key == 'ä' || key == 'Ä' || key == 'ö' || key == 'Ö'))
        {
            showChatPanel();
            trailingKeyPressed = key;
        }
        // Escape closes the chat panel without sending anything.
        if(key == Event.ESCAPE)
            if(chatPanelShowing)
                removeChatPanel();
    }

    public void addInputDevice(InputDevice inputDevice)
    {
        inputDevices.addElement(inputDevice);
    }

    /**
     * A kick needs the game starter, a target other than the local player, and a game not yet
     * started; mouseUp also requires a non-null player and the finished kick timeout.
     */
    private boolean playerCanKick(PlayerSprite playersprite)
    {
        return thisPlayerIsGameStarter() && playersprite != gameHandler.getLocalPlayer() && !arena.isGameStarted();
    }

    /**
     * Adds a label and a 30-column text field along the bottom of the client's current component
     * and gives the field focus; a second call while shown does nothing.
     */
    private void showChatPanel()
    {
        if(chatPanelShowing)
            return;
        Container container = client.getCurrentComponent();
        container.setLayout(new BorderLayout());
        panel = new Panel();
        Label label = new Label("Enter chat message: ");
        label.setForeground(Color.white);
        panel.add(label);
        panel.add(textField = new TextField(30));
        textField.setBackground(Color.white);
        textField.setForeground(Color.black);
        container.add("South", panel);
        container.validate();
        textField.requestFocus();
        chatPanelShowing = true;
    }


    public GameAnimator(GameHandler gameHandler, Arena arena, ArenaLogic logic, Renderer renderer)
    {
        inputDevices = new Vector();
        timer = new Timer();
        sloMo = false;
        chatPanelShowing = false;
        kickButtons = new Vector(5);
        startTick = 0L;
        firstTime = true;
        hudRedrawTimer = 100D;
        heartBlinkTimer = 0.0D;
        gameIsStarted = false;
        firstTimeDrawHud = true;
        trailingKeyPressed = -1;
        this.gameHandler = gameHandler;
        this.arena = arena;
        this.logic = logic;
        this.renderer = renderer;
    }


    public void mouseUp(Event e, int x, int y)
    {
        // Window coordinates are shifted by the window insets, so they can be tested against kick
        // rectangles drawn in content coordinates.
        if(client.getAnimatorWindow() != null) {
            Insets insets = client.getAnimatorWindow().getMyInsets();
            if(insets != null) {
				Trace.out(this, "Moving insets");
				// Make the position relative to the window content
				x-=insets.left;
				y-=insets.top;
           		}
		}
        
        Trace.out(this, "Mouse down at: " + x + ", " + y + ", nplayers: " + gameHandler.getNPlayers());
        // No kick button reacts until the timeout since focus has passed.
        if(!kickTimeoutFinished())
            return;
        for(int i = 0; i < kickButtons.size(); i++)
        {
            java.awt.Rectangle rectangle = (java.awt.Rectangle)kickButtons.elementAt(i);
            Trace.out(this, "rect: " + rectangle.x + ", " + rectangle.y + ", " + rectangle.width + ", " + rectangle.height);
            if(rectangle.contains(x, y))
            {
                PlayerSprite playersprite = gameHandler.getPlayer(i);
                Trace.out(this, "Mouse within " + i + ", player: " + playersprite);
                Trace.out(this, "thisPlayerIsGameStarter() " + thisPlayerIsGameStarter());
                Trace.out(this, "p != gameHandler.getLocalPlayer() " + (playersprite != gameHandler.getLocalPlayer()));
                Trace.out(this, "!arena.isGameStarted() " + !arena.isGameStarted());
                if(thisPlayerIsGameStarter() && playersprite != gameHandler.getLocalPlayer() && !arena.isGameStarted() && playersprite != null)
                {
                    Trace.out(this, "Attemting to kick player " + playersprite.getPlayerName());
                    // A kick travels as a chat message: the system prefix, the letter k, then the
                    // player's name.
                    sendChatMessage(Arena.SYSTEM_PREFIX + "k" + playersprite.getPlayerName());
                    return;
                }
            }
        }

    }

    public void blur()
    {
    }

    public boolean thisPlayerIsGameStarter()
    {
        // The starter is whoever occupies player slot 0.
        return gameHandler.getPlayer(0) == gameHandler.getLocalPlayer();
    }

    /**
     * When a packet sender exists, tells the server this client has loaded by sending a start-game
     * packet and a computer-voice announcement; the start tick is set either way.
     */
    public void focus()
    {
        Trace.out(this, "focus()");
        if(gameHandler.getPacketSender() != null)
        {
			try {
				Trace.out(this, "Sending start game packet...");
				gameHandler.getPacketSender().loadPacket(PacketConsumer.PACKET_TYPE_START_GAME);
				gameHandler.getPacketSender().sendPacket();
				Trace.out(this, "done");
				sendChatMessage(Arena.COMPUTER_VOICE_PREFIX + "loading game complete");
			} catch(IOException e) {
				e.printStackTrace();
				client.reportError(e);
			}
        }
        startTick = System.currentTimeMillis();
    }

    /**
     * Draws a column of `segments` 11x2 blocks, 3 pixels apart, lighting the bottom `value` blocks
     * green and the rest black. With value 3 and 8 segments, segments 5 to 7 satisfy 8-1-segment <
     * 3, so the lowest three are green; a value of 8 or more lights all of them, 0 or less none.
     */
    private void drawPowerBar(Graphics g, int x, int y, int value, int segments)
    {
        int barWidth = 11;
        int barHeight = 2;
        for(int segment = 0; segment < segments; segment++)
        {
            if(segments - 1 - segment >= value)
                g.setColor(Color.black);
            else
                g.setColor(Color.green);
            g.fillRect(x, y, barWidth, barHeight);
            y += 3;
        }

    }

    public void update(Graphics g)
    {
        // The first frame clears the whole screen and sets the default 10-point font.
        if(firstTime)
        {
            g.setColor(Arena.bgColor);
            g.fillRect(0, 0, Arena.SCREEN_XLEN, Arena.SCREEN_YLEN);
            g.setFont(new Font("Verdana,Arial,Helvetica,Helv", Font.BOLD, 10));
            firstTime = false;
        }
        // Time step in seconds, capped at 0.1 so a slow frame cannot advance the game further than
        // that; in slo-mo it is a fixed 0.02.
        double delta = sloMo ? 0.02f : timer.getFrameSpeed();
        if(delta > 0.1)
            delta = 0.1;
        // In a local game the result is taken from the logic each frame; in a network game it
        // arrives through setGameResult.
        if(!gameHandler.isNetworkGame())
            setGameResult(logic.getGameResult());
        if(logic != null)
            logic.update(delta);
        // Until the first arena packet has been received, the arena area shows a waiting message
        // instead of the game, and the frame pauses 200 ms.
        if(gameHandler.getArenaReciver() != null && gameHandler.getArenaReciver().getPacketsRecived() == 0)
        {
            g.setColor(Arena.bgColor);
            g.fillRect(Arena.gameAreaXStart, Arena.gameAreaYStart, 429, 363);
            FontMetrics fontmetrics = g.getFontMetrics();
            String loadingText = "Other players loading game...";
            // Passing null only checks the starter and the not-started game; the countdown shows
            // the whole seconds left of the kick timeout.
            if(playerCanKick(null))
                if(kickTimeoutFinished())
                    loadingText = loadingText + " You can now kick.";
                else
                    loadingText = loadingText + " " + (Arena.TIMEOUT_TO_ALLOW_KICK - (System.currentTimeMillis() - startTick)) / 1000L + " seconds until you can kick.";
            int textWidth = fontmetrics.stringWidth(loadingText);
            int padding = 10;
            g.setColor(Color.white);
            // A rounded white box 20 pixels tall, centered on the window and 10 pixels wider than
            // the text on each side.
            g.fillRoundRect(xlen / 2 - (textWidth + padding * 2) / 2, ylen / 2 - padding, textWidth + padding * 2, padding * 2, padding, padding);
            g.setColor(Color.black);
            g.drawRoundRect(xlen / 2 - (textWidth + padding * 2) / 2, ylen / 2 - padding, textWidth + padding * 2, padding * 2, padding, padding);
            g.drawString(loadingText, xlen / 2 - textWidth / 2, ylen / 2 + 3);
            try
            {
                Thread.sleep(200L);
            }
            catch(InterruptedException e) { }
        } else
        {
            // The arena game is started on the first frame after packets arrive, not in focus.
            if(!arena.isGameStarted())
                arena.startGame();
            renderer.render();
            gameIsStarted = true;
        }
        // Debug overlay: frame rate, client version and two bars 2000 times as wide as the step,
        // so a capped step of 0.1 draws 200 pixels.
        int debugX = 112;
        int debugY = 62;
        g.setColor(Color.white);
        g.drawString("FPS: " + timer.getFrameRate(), debugX, debugY);
        g.drawString(RobombClient.version, debugX, debugY + 10);
        g.fillRect(debugX, debugY + 20, (int)(2000D * delta), 6);
        g.fillRect(debugX, debugY + 30, (int)(2000D * timer.getRealFrameSpeed()), 6);
        // The HUD is redrawn only after more than 1.0 of accumulated game time, not every frame.
        if(hudRedrawTimer > 1.0D)
        {
            drawHud(g, delta);
            hudRedrawTimer = 0.0D;
        }
        hudRedrawTimer += delta;
        if(gameResult != null)
        {
            g.setFont(new Font("Verdana,Arial,Helvetica,Helv", Font.BOLD, 25));
            FontMetrics fontmetrics = g.getFontMetrics();
            String result = gameResult;
            // Centered horizontally on x = 317.
            int resultX = 317 - fontmetrics.stringWidth(result) / 2;
            int resultY = 183;
            g.setColor(Color.black);
            // Four black copies offset by one pixel, then white on top, give the text an outline;
            // the close hint, clock and chat hint use the same method.
            g.drawString(result, resultX - 1, resultY);
            g.drawString(result, resultX + 1, resultY);
            g.drawString(result, resultX, resultY - 1);
            g.drawString(result, resultX, resultY + 1);
            g.setColor(Color.white);
            g.drawString(result, resultX, resultY);
            g.setFont(new Font("Verdana,Arial,Helvetica,Helv", Font.BOLD, 12));
            fontmetrics = g.getFontMetrics();
            String closeHint = "Close this window before you start a new game";
            int closeHintX = 317 - fontmetrics.stringWidth(closeHint) / 2;
            int closeHintY = 198;
            g.setColor(Color.black);
            g.drawString(closeHint, closeHintX - 1, closeHintY);
            g.drawString(closeHint, closeHintX + 1, closeHintY);
            g.drawString(closeHint, closeHintX, closeHintY - 1);
            g.drawString(closeHint, closeHintX, closeHintY + 1);
            g.setColor(Color.white);
            g.drawString(closeHint, closeHintX, closeHintY);
        }
        int timeLeft = arena.getTimeLeft();
        g.setFont(new Font("Verdana,Arial,Helvetica,Helv", Font.BOLD, 20));
        FontMetrics fontmetrics = g.getFontMetrics();
        // Minutes and zero-padded seconds: 125 gives 2 and 5, and since 5 < 10 a 0 is added,
        // producing "2:05".
        String clock = timeLeft / 60 + ":" + (timeLeft % 60 >= 10 ? "" : "0") + timeLeft % 60;
        // The clock text is centered 28 pixels left of the screen's right edge.
        int clockX = Arena.SCREEN_XLEN - fontmetrics.stringWidth(clock) / 2 - 28;
        int clockY = 25;
        g.setColor(Color.black);
        g.drawString(clock, clockX - 1, clockY);
        g.drawString(clock, clockX + 1, clockY);
        g.drawString(clock, clockX, clockY - 1);
        g.drawString(clock, clockX, clockY + 1);
        g.setColor(Color.white);
        g.drawString(clock, clockX, clockY);
        // The chat hint shows only while more than 230 seconds remain.
        if(arena.getTimeLeft() > 230)
        {
            g.setFont(new Font("Verdana,Arial,Helvetica,Helv", Font.BOLD, 10));
            fontmetrics = g.getFontMetrics();
            String chatHint = "Type on the keyboard to chat while playing";
            int chatHintX = 317 - fontmetrics.stringWidth(chatHint) / 2;
            int chatHintY = 360;
            g.setColor(Color.black);
            g.drawString(chatHint, chatHintX - 1, chatHintY);
            g.drawString(chatHint, chatHintX + 1, chatHintY);
            g.drawString(chatHint, chatHintX, chatHintY - 1);
            g.drawString(chatHint, chatHintX, chatHintY + 1);
            g.setColor(Color.white);
            g.drawString(chatHint, chatHintX, chatHintY);
        }
        renderer.renderMessages();
        if(gameIsStarted)
        {
            PlayerSprite playersprite = gameHandler.getLocalPlayer();
            // No hearts at zero health; at exactly one health they blink with the heart timer.
            if(playersprite != null && playersprite.getHealth() > 0 && (playersprite.getHealth() > 1 || heartBlinkTimer < 0.3))
            {
                int heartX = 112;
                int heartY = 12;
                for(int heart = 0; heart < playersprite.getHealth(); heart++)
                {
                    Image image = renderer.getImageFactory().getImages(Renderer.IMAGE_HEART)[0];
                    g.drawImage(image, heartX, heartY, null);
                    heartX += image.getWidth(null) + 4;
                }

            }
            heartBlinkTimer += delta;
            if(heartBlinkTimer > 0.6)
                heartBlinkTimer = 0.0D;
        }
        // Seeds the chat field with the key that opened it, once the field exists and is still
        // empty, and puts the caret after that character.
        if(textField != null && textField.getText().length() == 0 && trailingKeyPressed > 0)
        {
            textField.setText("" + (char)trailingKeyPressed);
            textField.setCaretPosition(1);
        }
        // Each frame sleeps 10 ms, plus 200 ms in slo-mo, plus 50 ms and a yield when there is no
        // logic.
        try
        {
            if(sloMo)
                Thread.sleep(200L);
            Thread.sleep(10L);
            if(logic == null)
            {
                Thread.sleep(50L);
                Thread.yield();
            }
        }
        catch(InterruptedException e) { }
    }

    /**
     * Acts only in windowed games. It clears the arena's sprites under the arena lock, closes chat
     * and the window, ends communication, restarts the handler and installs the handler's animator
     * in place of this one.
     */
    public void windowClosed()
    {
        if(gameHandler.isWindowed())
        {
            Trace.out(this, "Window is closing, set a netmodeanimator");
            synchronized(arena.getArenaLock())
            {
                arena.removeAllSprites();
            }
            removeChatPanel();
            client.closeAnimatorWindow();
            gameHandler.killComm();
            gameHandler.restart();
            client.setAnimator(gameHandler.getAnimator());
        }
    }

    /**
     * Draws a dark frame around the 429x363 arena and one 89x65 card per player down the left
     * edge, 75 pixels apart. Each card has a name strip, three stacked face parts (dimmed at zero
     * health), and either a kick button or bars for bomb count, bomb strength and health.
     */
    private void drawHud(Graphics g, double d)
    {
        int cardBorder = 1;
        int faceOffsetY = 20;
        int cardWidth = 85;
        int cardHeight = 61;
        int cardInset = 2;
        g.setColor(new Color(0x262626));
        int arenaX = Arena.gameAreaXStart;
        int arenaY = Arena.gameAreaYStart;
        int arenaHeight = 363;
        int arenaWidth = 429;
        g.fillRect(arenaX - 2, arenaY - 1, 2, arenaHeight + 2);
        g.fillRect(arenaX - 1, arenaY - 2, arenaWidth + 2, 2);
        g.fillRect(arenaX - 1, arenaY + arenaHeight, arenaWidth + 2, 2);
        g.fillRect(arenaX + arenaWidth, arenaY - 1, 2, arenaHeight + 2);
        int cardY = 0;
        int faceX = 6;
        int faceY = 20;
        for(Enumeration enumeration = gameHandler.getPlayers(); enumeration.hasMoreElements();)
        {
            PlayerSprite playersprite = (PlayerSprite)enumeration.nextElement();
            g.setColor(new Color(0x262626));
            g.fillRoundRect(1, cardY, 89, 65, 6, 6);
            g.setColor((new Color(playersprite.getBodyColor())).darker());
            g.fillRoundRect(1 + 2, cardY + 2, cardWidth, cardHeight, 6, 6);
            g.setColor(Color.black);
            g.fillRect(1 + faceX - 1, cardY + faceY - 1, 31, 41);
            g.setColor(Color.white);
            g.fillRect(1 + faceX, cardY + faceY, 29, 39);
            g.setColor(Color.black);
            g.drawImage(gameHandler.getFaceImage(0, playersprite.getFaceCol(0)), 1 + faceX, cardY + faceY, null);
            g.drawImage(gameHandler.getFaceImage(1, playersprite.getFaceCol(1)), 1 + faceX, cardY + faceY + 14, null);
            g.drawImage(gameHandler.getFaceImage(2, playersprite.getFaceCol(2)), 1 + faceX, cardY + faceY + 14 + 9, null);
            if(playersprite.getHealth() == 0)
                g.drawImage(renderer.getImageFactory().getImages(Renderer.IMAGE_STATUS_DIMMER)[0], 1 + faceX, cardY + faceY, null);
            g.setColor(Color.white);
            g.fillRoundRect(1 + cardBorder + cardInset + 2, cardY + cardBorder + cardInset + 2, 78, 11, 3, 3);
            Message.drawString(renderer, g, 1 + cardBorder + cardInset + 2 + 2, cardY + cardBorder + cardInset + 2 + 2, playersprite.getPlayerName());
            if(playerCanKick(playersprite))
            {
                g.setColor((new Color(playersprite.getBodyColor())).darker());
                java.awt.Rectangle rectangle = new java.awt.Rectangle(1 + faceX + 34 - 1, cardY + faceY - 1, 44, 41);
                // Hit areas are recorded only on the first draw; players who cannot be kicked get
                // an empty rectangle, so list positions follow the card order.
                if(firstTimeDrawHud)
                    kickButtons.addElement(rectangle);
                g.fill3DRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
                g.setColor(Color.white);
                g.drawString("KICK", 1 + faceX + 34 + 9, cardY + faceY + 22);
            } else
            {
                if(firstTimeDrawHud)
                    kickButtons.addElement(new java.awt.Rectangle(0, 0, 0, 0));
                drawPowerBar(g, 1 + faceX + 34, cardY + faceY - 1, playersprite.getNBombs(), 8);
                drawPowerBar(g, 1 + faceX + 34 + 14, cardY + faceY - 1, playersprite.getBombStrength(), 8);
                drawPowerBar(g, 1 + faceX + 34 + 28, cardY + faceY - 1, playersprite.getHealth(), 8);
                g.drawImage(renderer.getImageFactory().getImages(Renderer.IMAGE_STATUS_ICONS)[0], 1 + faceX + 33, cardY + faceY + 26, null);
            }
            cardY += 75;
        }

        if(firstTimeDrawHud)
            firstTimeDrawHud = false;
    }

    /**
     * Key releases reach the keyboard devices even while the chat panel is open.
     */
    public void keyUp(Event e, int key)
    {
        for(Enumeration enumeration = inputDevices.elements(); enumeration.hasMoreElements();)
        {
            Object element = enumeration.nextElement();
            if(element instanceof KeyboardInputDevice)
                ((KeyboardInputDevice)element).keyReleased(key);
        }

    }

    /**
     * Returns false; update sleeps on its own at the end of each frame.
     */
    public boolean okToSleepALittleEachFrame()
    {
        return false;
    }

    /**
     * Enter in the chat field sends its text and closes the panel. Text starting with the system
     * or computer-voice prefix is not sent, and the panel stays open.
     */
    public void action(Event event, Object obj)
    {
        if(event.target == textField)
        {
            String chatmessage = textField.getText();
            if(chatmessage.startsWith(Arena.SYSTEM_PREFIX))
                return;
            if(chatmessage.startsWith(Arena.COMPUTER_VOICE_PREFIX))
                return;
            sendChatMessage(chatmessage);
            removeChatPanel();
        }
    }

    // Packs the local player's tile column and row into one value
    private int createPlayerPosData()
    {
        Sprite sprite = gameHandler.getLocalPlayer();
        // 16 pixels are added before dividing by the tile size, so the tile taken is the one
        // holding the point 16 pixels right of and below the sprite's position.
        int column = (int)((sprite.x + 16F) / Tile.width);
        int row = (int)((sprite.y + 16F) / Tile.height);
        // Column in the low four bits, row above it: column 3 and row 5 give 3 | 80 = 83, which
        // KeyboardInputDevice shifts 8 more bits into the fire input.
        return column | row << 4;
    }

    /**
     * Drops calls made within 500 ms of the last accepted send. A message flagged by
     * ProfanityCheck is replaced by the first non-blank line read from the chat server's profanity
     * page, or by "..." if that request or read fails.
     */
    private void sendChatMessage(String chatmessage)
    {
        if(chatMessageSentTick != 0L && System.currentTimeMillis() - chatMessageSentTick < 500L)
            return;
        if(ProfanityCheck.isNasty(chatmessage))
            try
            {
                String chatsystem = "http://chat-server.example/";
                URL url = new URL(chatsystem + "profanity.jsp?applet=yes");
                URLConnection urlconn = url.openConnection();
                DataInputStream in = new DataInputStream(urlconn.getInputStream());
                while((chatmessage = in.readLine()).trim().length() == 0)
                ;
            }
            catch(Exception e)
            {
                System.err.println("Could not report profanity..");
                chatmessage = "...";
            }
        // The throttle restarts here even when the message then turns out empty and is not sent.
        chatMessageSentTick = System.currentTimeMillis();
        // Empty text and the literal string "null" are not sent; longer text is cut to
        // MAX_CHAT_MESSAGE_LEN characters.
        if(chatmessage != null && chatmessage.length() != 0 && !"null".equals(chatmessage))
        {
            if(chatmessage.length() > Arena.MAX_CHAT_MESSAGE_LEN)
                chatmessage = chatmessage.substring(0, Arena.MAX_CHAT_MESSAGE_LEN);
            try
            {
				Trace.out(this, "Sending chat message!");
                PacketSender packetsender = gameHandler.getPacketSender();
                packetsender.loadPacket(PacketConsumer.PACKET_TYPE_SEND_MESSAGE).writeUTF(chatmessage);
                packetsender.sendPacket();
            }
            catch(IOException e)
            {
                // Send failures surface as unchecked exceptions to whichever event or frame called
                // this.
                throw new RuntimeException("IOException while sending chat message: " + e);
            }
        }
    }

    private boolean kickTimeoutFinished()
    {
        return System.currentTimeMillis() - startTick > Arena.TIMEOUT_TO_ALLOW_KICK;
    }

    /**
     * Does nothing unless the panel is shown; afterwards focus goes back to the client's current
     * component.
     */
    private void removeChatPanel()
    {
        if(chatPanelShowing)
        {
            Container container = client.getCurrentComponent();
            if(panel != null)
                container.remove(panel);
            container.validate();
            chatPanelShowing = false;
            container.requestFocus();
        }
    }

    public void setGameResult(String s)
    {
        gameResult = s;
    }
}
