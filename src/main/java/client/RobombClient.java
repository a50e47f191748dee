/*
 * Runs the applet game. init paints a loading message into an off-screen image, and start launches
 * a thread. That thread's run loop has the current Animator draw into the image, repaints, and
 * waits until paint has copied the image to the screen before drawing the next frame. The current
 * Animator can be swapped, or handed to a separate AnimatorWindow, after which drawing buffers and
 * animator changes are routed to that window. Mouse, key and action events go to the current
 * Animator. Any Throwable from the loop or from a handler goes to reportError, which stops the
 * loop and shows error text fetched from the server.
 */
package client;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;

import quabenex.Debug;
import quabenex.Trace;

import netscape.javascript.JSObject;

import unnamed.ErrorReporter;

public class RobombClient extends java.applet.Applet implements Runnable, ErrorReporter {
	private void trace(String s) {
		System.out.println("RobombClient: "+s);
	}

	public static final String version = "1.0b Build 3115";

	/**
	 * Clearing thread ends the run loop at its next check, because the loop continues only while
	 * thread is the running thread.
	 */
	public void stop() {
		trace("stop()");
		thread = null;
		if(animator!=null)
			animator.blur();
		trace("stop() done");
	}

	private Animator animator;
	private Thread thread;
	public static int xlen,ylen;
	public Graphics offGfx;
	private Image offImg;

	/**
	 * Frame handshake counter. paint sets it to 1 through sem_set, and the run loop's sem_reset
	 * blocks until it is positive and then clears it, so each frame waits for one paint.
	 */
	private int sem_i = 0;
	/**
	 * Blocks until the counter is positive, then takes one unit. sem_reset differs by clearing it
	 * to zero.
	 */
	public synchronized void sem_down() {
		while (sem_i<=0)
			try {
				wait();
			} catch (InterruptedException e) {}
		sem_i--;
	}
	/**
	 * Sets rather than increments, so several paints before the loop checks still count as one
	 * permit.
	 */
	public synchronized void sem_set() {
		sem_i=1;
		notifyAll();
	}
	public synchronized void sem_reset() {
		while (sem_i<=0)
			try {
				wait();
			} catch (InterruptedException e) {}
		sem_i=0;
	}
	public synchronized void sem_up() {
		sem_i++;
		notifyAll();
	}


	/**
	 * Last constructed applet; the static getImage uses it for its cache and its document base.
	 */
	private static RobombClient instance;

	public RobombClient() {
		instance = this;
	}

	private AnimatorWindow animatorWindow;

	/**
	 * notifyAll wakes a run loop blocked in wait() for an animator.
	 */
	public void closeAnimatorWindow() {
		if(animatorWindow!=null) {
			animatorWindow.hide();
			animatorWindow.dispose();
			animatorWindow=null;

			synchronized(this) {
				notifyAll();
			}

		}
	}

	public Container getCurrentComponent() {
		if(animatorWindow!=null)
			return animatorWindow;
		return this;
	}

	/**
	 * While a window is open, the new animator goes to the window and this applet's own animator
	 * is untouched. Otherwise the old animator is blurred before the swap, and the loop is woken
	 * only for a non-null one.
	 */
	public void setAnimator(Animator a) {

		if(a != null) {
			trace("setAnimator("+a.getClass().getName()+")");
		} else {
			trace("setAnimator(null)");
		}

		if(animatorWindow != null) {
			animatorWindow.setAnimator(a);
		} else {
			if(animator!=null)
				animator.blur();

			animator=a;
			if (animator!=null) {
				animator.setParent(this,xlen,ylen);
				animator.focus();

				synchronized(this) {
					notifyAll();
				}
			}
		}


	}

	public void update(Graphics g) { paint(g); }

	/**
	 * Copies the whole back buffer, then releases the run loop waiting in sem_reset.
	 */
	public void paint(Graphics g) {
		g.drawImage(offImg,0,0,null);
		sem_set();
	}

	public Graphics getOffGfx() {
		if(animatorWindow!=null) {
			return animatorWindow.getOffGfx();
		}
		return offGfx;
	}
	public Image getOffImg() {
		if(animatorWindow!=null) {
			return animatorWindow.getOffImg();
		}
		return offImg;
	}

	private Throwable currentError;

	/**
	 * Only the first error is handled; later ones and ThreadDeath are ignored. Clearing thread
	 * ends the run loop.
	 */
	public void reportError(Throwable e) {
		if(currentError!=null)
			return;

		if(e instanceof ThreadDeath) {
			return;
		}

		currentError=e;
		thread=null;
		System.err.println("A fatal error occured:");
		e.printStackTrace();

		if(animator!=null)
			animator.blur();

		try {
			Frame f = new Frame();
			f.setLayout(new BorderLayout());
			Panel p = new Panel(new BorderLayout());
			TextArea t = new TextArea();
			p.add(t);
			t.setForeground(Color.red);

			t.appendText("Oh no! A fatal program error has occured.\n\nLoading error response from server...\n\n");

			// Reply lines are skipped up to and including the first line starting with "DISPLAY:",
			// and only the lines after it are shown. If no such line arrives, the text area keeps
			// just the opening message.
			URLConnection c =
					new URL(getCodeBase(), "/_reportError.jsp?error="+URLEncoder.encode(e.toString())).openConnection();
			DataInputStream in = new DataInputStream(c.getInputStream());

			String s;

			while ((s=in.readLine())!=null && !s.startsWith("DISPLAY:")) {}

			while((s=in.readLine())!=null) {
				t.appendText(s+"\n");
			}

			f.add("Center", p);
			f.setSize(new Dimension(300,300));
			f.validate();
			f.show();

		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.err.println("Could not report error, there's probably something wrong with your internet connection");
			return;
		}

	}

	/**
	 * A thread is created only when none is recorded, so repeated start calls share one loop.
	 */
	public void start() {
		trace("start()");
		if (thread==null) {
			thread = new Thread(this,"Animator main game loop");
			thread.start();
		}
		trace("start() done");
	}


	/**
	 * Images are cached by file name and resolved against the document base when an applet
	 * instance exists. Without an instance, the Toolkit loads the name directly and nothing is
	 * cached.
	 */
	public static Image getImage(String filename) {
		Image i = instance!=null ? (Image)instance.imageCache.get(filename) : null;
		if(i!=null) {
			return i;
		}
		if(instance==null) {
			i=Toolkit.getDefaultToolkit().getImage(filename);
		} else {
			i=instance.getImage(instance.getDocumentBase(), filename);
		}
		if(instance!=null) {
			instance.imageCache.put(filename, i);
		}
		return i;
	}

	private Hashtable imageCache = new Hashtable();


	private boolean firstTimeRun = true;

	/**
	 *Main game loop
	 */
	public void run() {
		trace("run()");

		requestFocus();

		// The mere presence of the "on-site" parameter selects network mode; its value is not
		// read.
		if(getParameter("on-site") != null) {
			setAnimator(new Animator("client.NetModeAnimator"));
		} else {
			setAnimator(new Animator("client.StartLocalGameAnimator"));
		}


		try {
			while (thread==Thread.currentThread()) {

				// Blocks while no animator is set; setAnimator and closeAnimatorWindow call
				// notifyAll to wake it.
				while (true) {
					if(animator==null) {

						synchronized(this) {
							try {
								wait();
							} catch (InterruptedException e) {}
						}

					} else {
						break;
					}
				}



				animate();

				Toolkit.getDefaultToolkit().sync();
				repaint();

				// Waits for paint to show the frame just drawn before the next one is drawn.
				sem_reset();

				Thread.yield();
				if (animator!=null) {
					// When the animator allows it, each frame adds a 200 ms pause, capping the
					// rate near five frames a second.
					if(animator.okToSleepALittleEachFrame()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {}
					}
				}
			}
		} catch (Throwable t) {
			reportError(t);
		}
		trace("run() done");
	}

	/**
	 *Initalize
	 */
	public void init() {
		trace("init()");

		System.out.println("RobombClient version "+version+" (c)2000 Acme Studio");

		Trace.killOutput = false;
		Debug.showDebug = true;

		// These static sizes, read once here, are what setAnimator passes to every animator.
		xlen = size().width;
		ylen = size().height;

		// The buffer is twice the applet height, but only the top xlen by ylen area is filled
		// here.
		offImg = createImage(xlen, 2*ylen);
		offGfx = offImg.getGraphics();
		setBackground(new Color(0xE7CE99));
		offGfx.setColor(new Color(0xE7CE99));
		offGfx.fillRect(0, 0, xlen, ylen);

		offGfx.setFont(new Font( "Arial, Helvetica, Helv" , Font.BOLD,10 ));
		FontMetrics fm=offGfx.getFontMetrics();
		offGfx.setColor(Color.black);
		String s="Game loading...";
		// Centres the text: for a 400-pixel width and 80-pixel text, x is 200-40 = 160.
		offGfx.drawString(s, (xlen/2)-(fm.stringWidth(s)/2), ylen/2);

		trace("init() done");
	}

	/**
	 *Animate and sync the screen
	 */
	private void animate() {
		// Skips drawing once an error has been recorded, or while no animator is set.
		if (currentError==null && animator!=null) {
			animator.update(offGfx);
		}
		Toolkit.getDefaultToolkit().sync();
	}


	public Animator getAnimator() {
		return animator;
	}

	public AnimatorWindow getAnimatorWindow() {
		return animatorWindow;
	}

	/**
	 * The mouse handlers return true only when an animator took the event without throwing.
	 */
	public boolean mouseUp(java.awt.Event e, int x, int y) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.mouseUp(e, x, y);
		} catch (Throwable t) {
			reportError(t);
			return false;
		}
		return true;
	}

	public boolean mouseDown(java.awt.Event e, int x, int y) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.mouseDown(e, x, y);
		} catch (Throwable t) {
			reportError(t);
			return false;
		}
		return true;
	}

	public boolean mouseMove(java.awt.Event e, int x, int y) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.mouseMove(e, x, y);
		} catch (Throwable t) {
			reportError(t);
			return false;
		}
		return true;
	}

	public boolean mouseDrag(java.awt.Event e, int x, int y) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.mouseDrag(e, x, y);
		} catch (Throwable t) {
			reportError(t);
			return false;
		}
		return true;
	}

	/**
	 * The key and action handlers return false in every case, even after the animator handled the
	 * event.
	 */
	public boolean keyDown(java.awt.Event e, int key) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.keyDown(e, key);
		} catch (Throwable t) {
			reportError(t);
		}
		return false;
	}

	public boolean keyUp(java.awt.Event e, int key) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.keyUp(e, key);
		} catch (Throwable t) {
			reportError(t);
		}
		return false;
	}

	public boolean action(java.awt.Event e, Object o) {
		try {
			Animator a = getAnimator();
			if(a==null) {
				return false;
			}
			a.action(e, o);
		} catch (Throwable t) {
			reportError(t);
		}
		return false;
	}

	/**
	 * Clears the applet's animator first, which blurs it and leaves the run loop waiting, then
	 * starts the window.
	 */
	public void openAnimatorWindow(AnimatorWindow aw) {
		setAnimator(null);
		animatorWindow=aw;
		animatorWindow.start();
	}

	public void openAnimatorWindow(Animator animator) {
		AnimatorWindow aw = new AnimatorWindow(this);
		aw.setAnimator(animator);
		openAnimatorWindow(aw);
	}

	public void signalInitDone() {
		trace("initDone! Signaling to javascript");
		try {
			JSObject w = JSObject.getWindow(this);
			w.eval("document.initDone = true;");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no animator is set, the animator's own answer for a NetModeAnimator, and
	 * false for any other animator.
	 */
	public boolean isGameActive() {
		trace("Question from JavaScript about game active");
		if(animator==null) {
			return true;
		} else if(animator instanceof NetModeAnimator) {
			return ((NetModeAnimator)animator).isGameActive();
		}
		return false;
	}

	/**
	 * Any animator other than NetModeAnimator leads to a browser alert instead of a game start.
	 */
	public void startNetGame(String gameId) {
		trace("Request from JavaScript to start new net game!");

		if(animator instanceof NetModeAnimator) {
			((NetModeAnimator)animator).startNetGame(gameId);
		} else {
			trace("Attemting to display JavaScript error");
			try {
				JSObject w = JSObject.getWindow(this);
				w.eval("alert('Internal Error! NetModeAnimator not current')");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
