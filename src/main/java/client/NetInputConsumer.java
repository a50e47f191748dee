/*
 * Sends each change of the player's input to the server on a background thread. consumeInput()
 * drops an input equal to the previous one, queues the rest and wakes the thread. run() drains the
 * queue in order, sending each input with the player's position, then sleeps until notified again.
 */
package client;

import java.io.DataOutputStream;
import java.util.Vector;

import quabenex.Trace;

import sprites.PlayerSprite;

import unnamed.InputConsumer;
import unnamed.PacketConsumer;
import unnamed.PacketSender;

public class NetInputConsumer implements InputConsumer, Runnable {
	private PacketSender ps;
	private Thread thread;
	private RobombClient client;

	private PlayerSprite player;

	private Vector que = new Vector();
        /**
         * Starts at -1, so the first input is queued unless it is -1 itself.
         */
        private int lastInputType = -1;

	public NetInputConsumer(RobombClient client, PacketSender ps, PlayerSprite player) {		
		this.client = client;
		this.player = player;
		this.ps = ps;
		thread = new Thread(this);
		thread.start();
		Trace.out(this, "starting net input consumer thread");
	}

	public void consumeInput(String device, int input) {
                if(input != lastInputType) {
                    // The Vector is filled here on the input thread and emptied by run() on the
                    // sender thread.
                    que.addElement(new Integer(input));
                    lastInputType = input;
                    synchronized(this) { notify(); }
                }
	}

	public void run() {
		while (true) {
			while (que.size() != 0) {
				int action = ((Integer) que.elementAt(0)).intValue();
				que.removeElementAt(0);
				try {
					// send the input and the player's position to the server
					DataOutputStream str = ps.loadPacket(PacketConsumer.PACKET_TYPE_INPUT_TYPE_UPDATE);
					str.writeShort(action);
					player.saveXYCompressed(str);					
					ps.sendPacket();
				} catch (Throwable e) {
					client.reportError(e);
				}
			}
			// The emptiness check and wait() run under the same lock that consumeInput() takes to
			// notify, so an input queued after the check still wakes this thread.
			synchronized (this) {
				try {
					if (que.size() == 0)
						this.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
