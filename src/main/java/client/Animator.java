package client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Placeholder shown while a named animator class loads. focus() starts run() on a new thread,
 * which creates the instance. Until then update() draws a wait screen, and after that it hands the
 * window to the new instance.
 */
public class 	// should be abstract really.. 
	Animator
	implements Runnable
{
	// -----------------------------------------
	// events

	public void	mouseMove( Event e, int x, int y ) {}
	public void	keyDown( Event e, int key ) {}
	/**
	 * The default of true lets the window loop sleep 200 ms after each frame.
	 */
	public boolean okToSleepALittleEachFrame(){ return true; }

	// -----------------------------------------
	// API

	//called for every update.
	//graphics is in the offscreen mem.
	public void		update( Graphics g ) 
	{
		Graphics offGfx = client.getOffGfx();
		offGfx.setColor(new Color(0xE7CE99));
		offGfx.fillRect(0, 0, xlen, ylen);
		offGfx.setFont(new Font("Arial, Helvetica, Helv", Font.BOLD, 10));
		FontMetrics fm = offGfx.getFontMetrics();
		offGfx.setColor(Color.black);
		
		String text = "Please wait...";
		offGfx.drawString(text, xlen/2 - fm.stringWidth(text)/2, ylen/2);

		// done is volatile and is set only after animator is assigned, so once this thread sees
		// true, animator is already there.
		if( done )
			client.setAnimator( animator );
	}

	//called when window is active.
	public void		focus() 
		{ new Thread( this ).start(); }; 

	//called when someone clicks in the window.
	public void		mouseUp( Event e, int x, int y )
		{}
	public void		mouseDrag( Event e, int x, int y )
		{}
	public void		mouseDown( Event e, int x, int y )
		{}
	
	// called when te window is closed
	public void windowClosed() {}

	public void		keyUp( Event e, int key ) {}
	public void		action( Event e, Object o ) {}

	//called when the window isn't active.
	public void		blur() 
		{}

	//set the size & owner, called from the parent.
	public void 	setParent( RobombClient client, int xlen, int ylen )
	{
		this.client = client;
		this.xlen = xlen;
		this.ylen = ylen;
	}

	// -----------------------------------------
	// Data

	private volatile boolean done = false;
	private Animator animator;
	private String animatorClassName;
	protected int xlen, ylen;
	protected RobombClient client;

	// -----------------------------------------
	// Implementation

	public void run() 
	{
		try {
			// The named class needs a public no-argument constructor. Its size and owner are set
			// later by setAnimator, not here.
			animator = (Animator)Class.forName(animatorClassName).newInstance();
		} catch( Exception e ) {
			// This ends only the loader thread. done stays false, so the wait screen stays up.
			throw new RuntimeException("Could not load class: "+animatorClassName+" ("+e+")");
		}

		done = true;
	}

	public Animator(){}
	public Animator( String animatorClassName )
		{ this.animatorClassName = animatorClassName; }
}
