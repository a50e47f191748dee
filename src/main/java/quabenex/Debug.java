package quabenex;

/** Debug output, shown only while showDebug is set. */
public class Debug {
    public static boolean showDebug = false;

    public static void out(String s) {
        if (showDebug)
            Log.out("DEBUG: " + s);
    }

    public static void out(Object caller, String s) {
        out(caller.getClass().getName() + ": " + s);
    }
}
