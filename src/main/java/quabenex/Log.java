/*
 * Writes timestamped lines to System.out until setLogFile redirects them to a file opened for
 * appending.
 */
package quabenex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static PrintStream out = System.out;

    public static void setLogFile(String file) throws IOException {
        out = new PrintStream(new FileOutputStream(file, true));
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe.
     */
    public static synchronized void out(String log) {
        out.println("[" + TIME_FORMAT.format(new Date()) + "] " + log);
    }
}
