/*
 * Defines the byte code of each packet type and the contract for its handler. getPacketType gives
 * the code that PacketReciver uses to index its handler table, and consumePacket reads that
 * packet's body from the stream after the type byte. The name array is indexed by the same codes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface PacketConsumer{
    static final byte PACKET_TYPE_ARENA_UPDATE=0;
    static final byte PACKET_TYPE_INPUT_TYPE_UPDATE=1;

    static final byte PACKET_TYPE_PING=2;
    static final byte PACKET_TYPE_PONG=3;
    static final byte PACKET_TYPE_START_GAME=4;
    static final byte PACKET_TYPE_ARENA_UPDATE_STATUS=5;
    static final byte PACKET_TYPE_EXITING_GAME=6;
    static final byte PACKET_TYPE_SEND_MESSAGE=7;

    static final byte PACKET_TYPE_DISPLAY_MESSAGE=8;

    static final byte PACKET_TYPE_GAME_RESULT=9;

    //pi=ping, po=pong
    static final String HUMAN_READABLE_PACKET_TYPE_NAME[]={"au", "iu", "pi","po","sg","us","eg","sm","dm","gr"}; 

    //important: this must return byte.
    public byte getPacketType();
    public void consumePacket(DataInputStream is) throws IOException;
} // PacketConsumer
