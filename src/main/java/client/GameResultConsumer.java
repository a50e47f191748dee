package client;

import java.io.DataInputStream;
import java.io.IOException;

import quabenex.Trace;

import unnamed.PacketConsumer;

public class GameResultConsumer
    implements PacketConsumer
{

	private GameAnimator ga;

    public void consumePacket(DataInputStream datainputstream)
        throws IOException
    {
        String s = datainputstream.readUTF();
		Trace.out(this, "recived game result: " + s);
        ga.setGameResult(s);
    }

	public GameResultConsumer(GameAnimator ga)
	{
		this.ga=ga;

	}

    public byte getPacketType()
    {
        return 9;
    }

}
