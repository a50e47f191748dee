package quabenex.gfxe;

/** Measures the time between frames; the game advances by it. */
public class Timer
{
	private long lastTick = System.currentTimeMillis();
	private double realFrameSpeed;
	private double frameSpeed;

	/** Seconds since the previous frame, smoothed over the last frames. */
	public double getFrameSpeed()
	{
		long now = System.currentTimeMillis();
		realFrameSpeed = (now-lastTick)/1000.0;
		lastTick = now;
		frameSpeed = frameSpeed==0 ? realFrameSpeed : (frameSpeed*3+realFrameSpeed)/4;
		return frameSpeed;
	}

	/** Seconds between the last two frames, unsmoothed. */
	public double getRealFrameSpeed()
	{
		return realFrameSpeed;
	}

	public int getFrameRate()
	{
		return frameSpeed>0 ? (int)(1/frameSpeed) : 0;
	}
}
