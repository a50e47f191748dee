/*
 * Reads packets from a DataInputStream on its own thread. Each packet starts with a type byte that
 * selects a registered PacketConsumer, and that consumer must read the rest of the packet before
 * the loop reads the next type. A type that arrives before its consumer is registered is reported
 * as unknown. stop clears the thread field, which the loop checks only between packets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import quabenex.Log;
import quabenex.Trace;

public class PacketReciver implements Runnable {
    private DataInputStream in;
    private CountedInputStream cin;
    private boolean inPacketRecive=false;
    private PacketConsumer[] consumers=new PacketConsumer[256];
    private Thread thread;
    private String id;
    private ErrorReporter errorReporter;
    private int packetsRecived;
    private double packetsPerSecond;
    private long lastTick;
    private double CPS; //cps
    private int lastSize;
    private String remoteAddr;

    public void stop(){
	thread=null;
    }

    public void registerPacketConsumer(PacketConsumer pc ){
	consumers[pc.getPacketType()]=pc;
    }

    public void addNPacketsRecived(int n){
	packetsRecived+=n;
    }

    public String toString(){
	return super.toString()+"["+id+"]";
    }

    public PacketReciver(ErrorReporter e, String id, DataInputStream in, String remoteAddr) {
	this.errorReporter=e;
	this.in=in;
	this.id=id;
	this.remoteAddr=remoteAddr;
    }

    public double getPacketsPerSecond(){
	return packetsPerSecond;
    }

    public void start(){
	thread=new Thread(this, "PacketReciver");
	thread.start();
    }

    public double getCPS(){
	return CPS;
    }
    
    public void run(){
	try {
	    while(thread!=null){
		byte code=in.readByte();

		//index the consumer table with the unsigned packet type
		if(consumers[code&0xFF]!=null){
		    consumers[code&0xFF].consumePacket(in);
		}
		else {
		    // An unknown type has no consumer to read its body, so the loop next reads whatever
		    // follows as a type byte.
		    String s="Recived unknown packet type: corrupt data stream or hack attempt ("+code+")";
		    Exception ex=new Exception(s);
		    if(errorReporter!=null)
			errorReporter.reportError(ex);
		    else Log.out(s);
		    
		    
		}

		packetsRecived++;
		
	    }
	    Trace.out(this, "PacketReciver exiting.");
	    in.close();
	}
	catch(IOException ex){
	    // After stop the field is null, so an IOException that arrives after stopping is not
	    // reported.
	    if(thread!=null){
		if(errorReporter!=null)
		    errorReporter.reportError(ex);
		Trace.out(this, "IOEX: "+ex.getMessage());
		if(!Trace.killOutput)
		    ex.printStackTrace();
	    }
	}

	Trace.out(this, "PacketReciver exited.");
    }

    public int getPacketsRecived() {
	return packetsRecived;
    }
}
