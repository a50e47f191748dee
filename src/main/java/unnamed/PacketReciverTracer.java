/*
 * Opens a window that shows a PacketReciver's counters as four label and value pairs in a grid. A
 * low-priority thread polls the counters every 500 ms for as long as the frame is visible. Closing
 * the window hides and disposes it, and that ends the polling loop.
 */
package unnamed;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class PacketReciverTracer extends Frame implements Runnable {
    private PacketReciver pr;
    private Label packetsRecived, packetsPerSecond, cps, packSize;
    private Thread thread;
    public PacketReciverTracer(PacketReciver pr) {
	super("PacketReciver: "+pr);
	this.pr=pr;
	this.setLayout(new GridLayout(4,2));
	add(new Label("Packets recived: "));
	add(packetsRecived=new Label());
	add(new Label("Packets per second: "));
	add(packetsPerSecond=new Label());
	add(new Label("Bytes per second: "));
	add(cps=new Label());
	add(new Label("Average size per packet: "));
	add(packSize=new Label());
	pack();
	setVisible(true);
	thread=new Thread(this);
	thread.setPriority(Thread.MIN_PRIORITY);
	thread.start();
    }
    
    public void run(){
	while(this.isVisible()){
	    packetsRecived.setText(""+pr.getPacketsRecived());
	    packetsPerSecond.setText(""+(int)pr.getPacketsPerSecond());
	    cps.setText(""+(int)pr.getCPS());
	    
	    // Average packet size is bytes per second divided by packets per second, for example
	    // 3000/60=50; it is skipped while the packet rate is zero.
	    if(pr.getPacketsPerSecond()!=0)
		packSize.setText(""+(int)(pr.getCPS()/pr.getPacketsPerSecond()));

	    try{
		Thread.sleep(500);
	    }catch(InterruptedException iex){

	    }
	}
    }

    /**
     * Returning false leaves the event unhandled in the AWT 1.0 event model, so default handling
     * still runs.
     */
    public boolean handleEvent(Event e){
	switch(e.id){
	case Event.WINDOW_DESTROY:           
	    hide(); 
	    dispose();                 
	    break;
	}

	return false;
    }
}
