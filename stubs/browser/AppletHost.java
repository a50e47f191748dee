/*
 * Runs the applet in a desktop window, acting as its stub and context and reading parameters from
 * name=value arguments.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import client.RobombClient;

/**
 * Stand-in for the browser and its Java plug-in that hosted the Robomb
 * applet: it takes the applet's parameters as name=value arguments, puts
 * client.RobombClient in a Frame at 533x367, and calls init() and start()
 * as a browser does. The document base is the current folder.
 */
public class AppletHost implements AppletStub, AppletContext {
	private Hashtable params = new Hashtable();
	private URL base;

	public static void main(String[] args) throws Exception {
		start(args);
	}

	public static RobombClient start(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		host.base = new File(".").getAbsoluteFile().toURI().toURL();
		final RobombClient applet = new RobombClient();
		applet.setStub(host);
		Frame frame = new Frame("Robomb");
		applet.setPreferredSize(new Dimension(533, 367));
		frame.add("Center", applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return (String) params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * Always gives null, where a browser's context loads the sound clip.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return new Vector().elements(); }
	/**
	 * Does nothing, where a browser opens the page.
	 */
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return new Vector().iterator(); }
}
