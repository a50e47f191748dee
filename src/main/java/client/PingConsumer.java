/*
 * Answers each ping packet from the server with a pong through the shared PacketSender.
 */
package client;

import java.io.DataInputStream;
import java.io.IOException;

import quabenex.Trace;

import unnamed.PacketConsumer;
import unnamed.PacketSender;

public class PingConsumer implements PacketConsumer {

	private PacketSender ps;

	public void consumePacket(DataInputStream in) throws IOException {
		// answer a ping immediately with a pong
		Trace.out(this, "PONG!");
		ps.loadPacket(PACKET_TYPE_PONG);
		ps.sendPacket();
	}

	public PingConsumer(PacketSender ps) {
		this.ps = ps;
	}

	/**
	 * The receiver uses this type to route ping packets here.
	 */
	public byte getPacketType() {
		return PACKET_TYPE_PING;
	}
}
