/*
 * Handles display-message packets by reading two UTF strings from the stream and passing them to
 * the arena.
 */
package client;

import java.io.DataInputStream;
import java.io.IOException;

import quabenex.Trace;

import unnamed.Arena;
import unnamed.PacketConsumer;

public class DisplayMessageConsumer implements PacketConsumer{
    private Arena arena;

    public void consumePacket(DataInputStream dis) throws IOException{
	Trace.out(this, "recived chat message!");

	// Java evaluates the arguments left to right, so the first string read is addMessage's first
	// argument.
	arena.addMessage(dis.readUTF(), dis.readUTF());
    }
    
    public DisplayMessageConsumer(Arena arena){
	this.arena = arena;
    }

    public byte getPacketType() {
	return PACKET_TYPE_DISPLAY_MESSAGE;
    }    
}
