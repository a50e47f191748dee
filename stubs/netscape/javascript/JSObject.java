package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge (LiveConnect), which is part
 * of the browser that hosted the applet and can't be had here. There is no
 * page: a script handed to eval is printed, and nothing runs it.
 */
public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Prints the script and gives null, where LiveConnect runs it in the page.
     */
    public Object eval(String script) {
        System.out.println("JavaScript: " + script);
        return null;
    }
}
