package quabenex;

/** Trace output of the program, shown with the tracing object's class. */
public class Trace {
    public static boolean killOutput = false;

    public static void out(Object caller, String s) {
        if (!killOutput)
            Log.out(caller.getClass().getName() + ": " + s);
    }
}
