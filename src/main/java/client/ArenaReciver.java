package client;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Arena;
import unnamed.PacketConsumer;
import unnamed.PacketSender;

/**
 * Utility (should put in PacketConsumer) class to handle updates from the server.
 *
 */
public class ArenaReciver implements PacketConsumer {
	private Arena arena;
	
	private int packetsConsumed = 0;
	
	private PacketSender ps;
	
	public ArenaReciver(Arena arena, PacketSender ps){
		this.arena = arena;
		this.ps = ps;
	}
	
	public byte getPacketType() {
		return PACKET_TYPE_ARENA_UPDATE;
	}
	
	public void consumePacket(DataInputStream dis) throws IOException{
		// Load, spawn and removal run under the arena lock, so readers holding that lock never see
		// a half-applied update.
		synchronized(arena.getArenaLock()){
			arena.load(dis);
			arena.spawnNewSprites();
			arena.removeDeadSprites();
		}
		packetsConsumed++;
		
		// acknowledge every tenth packet to the server
		if(packetsConsumed%10 == 0){
		    // Sends the running total, e.g. 10, 20, 30.
		    ps.loadPacket(PACKET_TYPE_ARENA_UPDATE_STATUS).writeInt(packetsConsumed);
		    ps.sendPacket();
		}
	}

	public int getPacketsRecived() {
	    return packetsConsumed;
	}
}
