/*
 * Handles game-result packets by reading one UTF string and passing it to the GameAnimator, which
 * draws it centered over the arena.
 */
package client;

import java.io.DataInputStream;
import java.io.IOException;

import quabenex.Trace;

import unnamed.PacketConsumer;

public class GameResultConsumer
    implements PacketConsumer
{

	private GameAnimator ga;

    public void consumePacket(DataInputStream in)
        throws IOException
    {
        String result = in.readUTF();
		Trace.out(this, "recived game result: " + result);
        ga.setGameResult(result);
    }

	public GameResultConsumer(GameAnimator ga)
	{
		this.ga=ga;

	}

    public byte getPacketType()
    {
        return PACKET_TYPE_GAME_RESULT;
    }

}
