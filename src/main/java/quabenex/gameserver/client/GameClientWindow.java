/*
 * An AWT window that works as a line-based text client for a game server over TCP. The constructor
 * builds the console and input field, connects, sends the first line and echoes replies until one
 * starts with '+' or '-', then sends "interactive". With a script, each script line is sent and
 * its reply read, and the window then closes. Otherwise each line typed into the field is sent and
 * its reply read. Sending "play" closes the window and sets done, and resume() clears done and
 * reads again.
 */
package quabenex.gameserver.client;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class GameClientWindow extends Frame {
    private String host = null;
    private int port = 0;
    private InputStream origIn;
    private OutputStream origOut;
    private DataInputStream in;
    private DataOutputStream out;
    private PrintStream printOut;
    private Socket socket;
    private TextField user;
    private TextArea console;

    /**
     * Set by quit(). While true, lines typed into the field are refused, and resume() clears it.
     */
    public boolean done = false;

    private void exception(Exception e) {
        addText("EXCEPTION: " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Raw socket stream, still null if connect() failed.
     */
    public OutputStream getOutput() {
        return origOut;
    }

    private void layItOut() {
        setLayout(new BorderLayout());
        add("Center", console = new TextArea(10, 50));
        add("South", user = new TextField(50));
        pack();
        show();
    }

    /**
     * The added "\n" ends the line for the server. Errors are shown in the console instead of
     * being thrown.
     */
    private void sendLine(String line) {
        try {
            printOut.print(line + "\n");
        } catch (Exception e) {
            exception(e);
        }
    }

    public GameClientWindow(String host, int port, String firstLine) {
        this(host, port, firstLine, null);
    }

    /**
     * layItOut() must run before connect(), because connect() writes progress and errors through
     * addText() into the console.
     */
    public GameClientWindow(String host, int port, String firstLine,
                            String script) {
        super("GameServer Client");
        this.host = host;
        this.port = port;
        layItOut();
        pack();
        connect(script, firstLine);
        user.requestFocus();
    }

    private void addText(String line) {
        console.appendText(line + "\n");
        System.out.println(line);
    }

    public void resume() {
        done = false;
        readLine();
    }

    private void quit() {
        hide();
        dispose();
        done = true;
    }

    // Reads and echoes server lines until one starts with '+' or '-'
    private void readLine() {
        String actual = null;

        while (true) {
            try {
                // A read failure is treated like end of stream, so the loop ends and reports a
                // broken connection.
                actual = in.readLine();
            } catch (Exception e) {
                exception(e);
                actual = null;
            }
            if (actual == null) {
                addText("Connection to server broke.");
                return;
            }
            addText(actual);
            // Empty lines are echoed but skipped here, so charAt(0) never runs on them and they
            // never end the read.
            if (actual.length() != 0) {
                if (actual.charAt(0) == '+') {
                    return;
                } else if (actual.charAt(0) == '-') {
                    return;
                }
            }
        }
    }

    public InputStream getInput() {
        return origIn;
    }

    public boolean handleEvent(Event e) {
        switch (e.id) {
            // Closing the window also closes the socket. Returning false leaves the event
            // unconsumed.
            case Event.WINDOW_DESTROY:
                hide();
                dispose();
                try {
                    socket.close();
                } catch (IOException ex) {
                    exception(ex);
                }
                return false;
            case Event.ACTION_EVENT:
                if (e.target == user) {
                    if (done) {
                        user.setText("");
                        addText("You cannot enter commands while playing.");
                        addText("Reload the page to start a new game");
                        return true;
                    }
                    String line = user.getText();
                    sendLine(line);
                    user.setText("");
                    // Case is ignored, so "PLAY" also closes the window. No reply is read after
                    // this command.
                    if (line.equalsIgnoreCase("play")) {
                        quit();
                        return true;
                    } else {
                        readLine();
                    }
                }
                return false;
            default:
                return false;
        }
    }

    private void connect(String script, String firstLine) {
        addText("Connecting to " + host + ":" + port + "...");
        try {
            socket = new Socket(InetAddress.getByName(host), port);
            // Turns off Nagle's algorithm so each short command line goes out at once.
            socket.setTcpNoDelay(true);
            origIn = socket.getInputStream();
            in = new DataInputStream(origIn);
            origOut = socket.getOutputStream();
            out = new DataOutputStream(origOut);
            printOut = new PrintStream(out);
        } catch (IOException e) {
            exception(e);
            try {
                Thread.sleep(2000);
            } catch (Exception e2) {
            }
            hide();
            return;
        }

        sendLine(firstLine);
        readLine();

        sendLine("interactive");

        if (script != null) {
            // Consecutive newlines yield no empty token, but a whitespace-only line trims to ""
            // and is still sent. For "look\nplay", "look" is sent and its reply read, then "play"
            // is sent without a read.
            StringTokenizer st = new StringTokenizer(script, "\n");
            while (st.hasMoreTokens()) {
                String line = st.nextToken().trim();
                sendLine(line);
                if (!line.equals("play"))
                    readLine();
            }
            // The window closes after a script even if the script had no "play" line.
            quit();
        }
        addText("Done!");
    }
}
