/*
 * Shows a game Frame that hosts one Animator at a time, sends AWT input events to it, and runs a
 * render loop on its own thread. Each loop pass has the animator draw into an offscreen image,
 * then repaints and blocks on a semaphore until paint has copied that image to the screen. So each
 * frame is shown before the next is drawn. Any error is sent to reportError. Only the first error
 * is kept: it stops the loop and shows the server's error response in a text area.
 */
package client;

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
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import unnamed.Arena;
import unnamed.ErrorReporter;

public class AnimatorWindow
	extends Frame
	implements Runnable, ErrorReporter
{
	// -----------------------------------------
	// API

	public boolean action( Event e, Object o )
	{
		// Passes the event to the current animator but returns false, so AWT treats the event as
		// not handled; exceptions go to reportError instead of up the event thread.
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.action( e, o );
			return false;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	public boolean handleEvent( Event e )
	{
		switch( e.id ){
		case Event.WINDOW_DESTROY:

			// The window is hidden and disposed before the animator is told, but the loop thread
			// is not cleared here.
			hide();
			dispose();

			if (animator!=null)
				animator.windowClosed();
			

			if (animator!=null)
				animator.blur();

			return false;
		}

		return super.handleEvent( e );
	}

	public boolean keyDown( Event e, int key )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.keyDown( e, key );
			return false;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	public boolean keyUp( Event e, int key )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.keyUp( e, key );
			return false;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	/**
	 * Mouse handlers return true once the animator has taken the event, unlike the key and action
	 * handlers.
	 */
	public boolean mouseDown( Event e, int x, int y )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.mouseDown( e, x, y );
			return true;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	public boolean mouseUp( Event e, int x, int y )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.mouseUp( e, x, y );
			return true;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}
	
	public boolean mouseDrag( Event e, int x, int y )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.mouseDrag( e, x, y );
			return true;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	public boolean mouseMove( Event e, int x, int y )
	{
		try{
			Animator a = getAnimator();
			if(a==null)	return false;
			a.mouseMove( e, x, y );
			return true;
		}catch( Throwable t ){
			reportError( t );
			return false;
		}
	}

	// -----------------------------------------
	// implementation

	private boolean firstTimeRun = true;

	public void run()
	{
		trace( "run()" );

		try{
		requestFocus();

		// The loop ends only when stop or reportError sets thread to null; the check runs once per
		// frame.
		while( thread != null )
		{
			animate();
			Toolkit.getDefaultToolkit().sync();
			repaint();
			// Blocks until paint has called sem_set, so an update is never drawn over a frame that
			// has not yet reached the screen; if paint never runs, the loop waits here.
			sem_reset();
			Thread.yield();

			// The animator decides each frame whether the 200 ms pause happens; with no animator
			// the loop never sleeps.
			if (animator!=null && animator.okToSleepALittleEachFrame()){
				try{
					Thread.sleep( 200 );
				} catch( InterruptedException e ){}
			}
		}
		}catch( Throwable t ){
			reportError( t );
		}

		trace( "run() done" );
	}

	public void start()
	{
		show();

		trace( "start()" );

		// A second start call while a loop is running creates no second thread.
		if(thread==null)
		{
			thread = new Thread(this, "WindowAnimator main loop");
			thread.start();
		}

		trace( "start() done" );
	}

	public void stop()
	{
		trace( "stop()" );

		thread = null;
		if (animator!=null) animator.blur();

		trace( "stop() done" );
	}

	private void trace( String s )
		{ System.out.println("AnimatorWindow: "+s); }

	// -----------------------------------------
	// data

	public static int xlen=0, ylen=0;
	private Thread thread;
	private Animator animator;
	public Graphics offGfx;
	private Image offImg;
	private RobombClient parent;
	private Insets insets;

	// -----------------------------------------
	// Implementation

	public Image getOffImg() { return offImg; };

	/**
	 * Shared by two pairs: sem_set/sem_reset use it as a flag clamped to 1, while sem_up/sem_down
	 * count it up and down.
	 */
	private int sem_i = 0;
	public synchronized void sem_set() { sem_i=1; notifyAll(); }
	public synchronized void sem_reset()
	{
		while (sem_i<=0) {
			try{ wait(); }catch(InterruptedException e){};
		}
		sem_i=0;
	}
public	Graphics getOffGfx(){ return offGfx; }

	public AnimatorWindow( RobombClient parent )
	{
		super( "Game" );
		this.parent = parent;
		init();
	}

	public void paint( Graphics g )
	{
		// The offscreen image is drawn at the window origin, so its inset margin lands under the
		// frame border.
		g.drawImage( offImg, 0, 0, null );
		sem_set();
	}

	public void    setAnimator( Animator a  )    
	{ 
		// a must not be null, since its class name is read before anything else.
		trace( "setAnimator("+a.getClass().getName()+")" ); 

		// The old animator is blurred before the swap; the new one gets the parent and screen size
		// before focus starts it.
		if (animator!=null) animator.blur();
		animator = a;
		a.setParent(parent, xlen, ylen );
		a.focus();
	}
	public Animator getAnimator() { return animator; }

	public void init()
	{
		trace( "init()" );

		pack();
		setFocusTraversalKeysEnabled(false); // Tab is Player 2's fire key

		insets = getInsets();

		xlen = Arena.SCREEN_XLEN;
		ylen = Arena.SCREEN_YLEN;

		// The window is the arena size plus its borders, e.g. insets left 4 and right 4 give a
		// width of xlen+8, so the drawable area matches the arena.
		int windowXlen = xlen+insets.left+insets.right;
		int windowYlen = ylen+insets.top+insets.bottom;
		setSize( new Dimension( windowXlen, windowYlen ) );


		Dimension screenSize	= Toolkit.getDefaultToolkit().getScreenSize();
					  setLocation( screenSize.width/2 - windowXlen/2, screenSize.height/2 - windowYlen/2 );

		// The image is twice the arena height plus insets. offGfx is then offset by the insets, so
		// an animator drawing at (0,0) lands at image pixel (insets.left, insets.top), just inside
		// the frame border.
		offImg				= parent.createImage( xlen+insets.left+insets.right, ylen*2+insets.top+insets.bottom );
		offGfx				= offImg.getGraphics();
		offGfx		= offGfx.create(insets.left, insets.top, offImg.getWidth(null), offImg.getHeight(null));

		//show grafix
		setBackground( Color.black );

		offGfx.setColor( Color.gray );
		offGfx.fillRect( 0, 0, xlen, ylen );

		offGfx.setFont(new Font("Arial, Helvetica, Helv", Font.BOLD, 15));
		FontMetrics fm = offGfx.getFontMetrics();
		offGfx.setColor(Color.white);
		String text = "Please wait...";
		offGfx.drawString(text, xlen/2 - fm.stringWidth(text)/2, ylen/2);

		trace( "init() done" );
	}

	public Insets getMyInsets() { return insets; };

	private void animate()
	{
		// Once an error is recorded, the animator is no longer updated, but sync still runs.
		if( currentError == null && animator != null )	animator.update( offGfx );
		Toolkit.getDefaultToolkit().sync();
	}

	/**
	 * Calls paint directly, so every repaint copies the whole offscreen image and releases the
	 * loop.
	 */
	public void update(Graphics g)
		{ paint(g); }

	public synchronized void sem_up() { sem_i++; notifyAll(); }

	public synchronized void sem_down(){
		while (sem_i<=0) {
			try{ wait(); }catch(InterruptedException e){};
		}
		sem_i--;
	}
	
	private Throwable currentError;

	public void reportError( Throwable t )
	{
		// Later errors and ThreadDeath are ignored, so only the first real failure is shown.
		if( currentError != null ) return;

		if (t instanceof ThreadDeath)
			return;

		currentError = t;

		// Clearing thread makes the run loop exit after its current pass.
		thread = null;

		// report error to local console
		System.err.println( "A fatal error occured:" );
		t.printStackTrace();

		if( animator != null ) animator.blur();

		// report error to server

		try{
			//display error
			setLayout( new BorderLayout() );
			Container pan = new Panel( new BorderLayout() );
			    TextArea errorsText = new TextArea();

			pan.add( errorsText );

			errorsText.setForeground( Color.red );
			errorsText.appendText( "Oh no! A fatal program error has occured.\n"+
						"\n"+
						"Loading error response from server...\n"+
						"\n" );

			// The leading slash puts the path at the root of the codebase's host; the error text
			// is t.toString(), URL-encoded.
			URL url = new URL(
				parent.getCodeBase(),
				"/_reportError.jsp?error="+URLEncoder.encode( ""+t )
			);

			URLConnection urlConn = url.openConnection();
			DataInputStream is = new DataInputStream(urlConn.getInputStream());
			String    line;

			// Skips response lines up to and including the first that starts with "DISPLAY:"; if
			// none exists, nothing is appended.
			for(;(line=is.readLine())!=null && !line.startsWith( "DISPLAY:" ););

			for(;(line=is.readLine())!=null;) errorsText.appendText( line+"\n" );

			add( "Center", pan );
			validate();

		}catch( IOException e ){
			e.printStackTrace();
			System.err.println( "Could not report error, "+
						"there's probably something wrong with your internet connection" );
		}
	}
}
