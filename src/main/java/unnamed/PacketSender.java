package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The sending half of PacketReciver: a packet is its type byte followed
 * by the body that the caller writes into the stream loadPacket returns.
 */
public class PacketSender {
    private OutputStream out;
    private OpenByteArrayOutputStream buf=new OpenByteArrayOutputStream(256);
    private DataOutputStream body=new DataOutputStream(buf);
    private byte type;
    private Thread loader; //the thread whose packet is being loaded
    private String id;
    private int packetsSent;
    private double packetsPerSecond;
    private double CPS; //cps
    private long lastTick=System.currentTimeMillis();
    private int packetsSinceTick, bytesSinceTick;

    public PacketSender(String id, OutputStream out, String remoteAddr) {
	this.id=id;
	this.out=out;
    }

    /** Starts a packet; other threads wait until it is sent. */
    public synchronized DataOutputStream loadPacket(byte type){
	// A thread that already holds the packet may call again and start it over; any other thread
	// waits until sendPacket clears loader. An interrupt is swallowed and the wait goes on.
	while(loader!=null && loader!=Thread.currentThread()){
	    try {
		wait();
	    } catch(InterruptedException e) {}
	}
	loader=Thread.currentThread();
	this.type=type;
	buf.reset();
	return body;
    }

    public synchronized void sendPacket() throws IOException {
	try {
	    body.flush();
	    out.write(type);
	    out.write(buf.getBuf(), 0, buf.getCount());
	    out.flush();
	    packetsSent++;
	    packetsSinceTick++;
	    // The 1 is the type byte, so a 10-byte body adds 11.
	    bytesSinceTick+=buf.getCount()+1;
	    long now=System.currentTimeMillis();
	    if(now-lastTick>=1000){
		// Rates use the real span since lastTick: 30 packets in 1500 ms give 20.0 a second.
		packetsPerSecond=packetsSinceTick*1000.0/(now-lastTick);
		CPS=bytesSinceTick*1000.0/(now-lastTick);
		packetsSinceTick=bytesSinceTick=0;
		lastTick=now;
	    }
	} finally {
	    // The packet is released even when a write fails, or waiting threads would block for good.
	    loader=null;
	    notifyAll();
	}
    }

    public String toString(){
	return super.toString()+"["+id+"]";
    }

    public synchronized void addNPacketsSent(int n){
	packetsSent+=n;
    }

    public int getPacketsSent(){
	return packetsSent;
    }

    public double getPacketsPerSecond(){
	return packetsPerSecond;
    }

    public double getCPS(){
	return CPS;
    }
}
