/*
 * Opens a window that shows a PacketSender's counters as four label and value pairs. A
 * minimum-priority thread polls them every half second while the frame is visible. Closing the
 * window disposes it and so ends the thread.
 */
package unnamed;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class PacketSenderTracer extends Frame implements Runnable {
    private PacketSender ps;
    private Label packetsSent, packetsPerSecond, cps, packSize;
    private Thread thread;
    public PacketSenderTracer(PacketSender ps) {
	super("PacketSender: "+ps);
	this.ps=ps;
	this.setLayout(new GridLayout(4,2));
	add(new Label("Packets sent: "));
	add(packetsSent=new Label());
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
	    packetsSent.setText(""+ps.getPacketsSent());
	    packetsPerSecond.setText(""+(int)ps.getPacketsPerSecond());
	    cps.setText(""+(int)ps.getCPS());
	    
	    // Bytes per second over packets per second gives the average packet size, for example
	    // 1000/20=50; the label is not updated at a zero rate.
	    if(ps.getPacketsPerSecond()!=0)
		packSize.setText(""+(int)(ps.getCPS()/ps.getPacketsPerSecond()));

	    try{
		Thread.sleep(500);
	    }catch(InterruptedException iex){

	    }
	}
    }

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
