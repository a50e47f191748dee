package client;

/** Simulates a lagging connection (see Arena.DO_FAKE_LAG). */
public class BadConnectionInputStream {
	public static void lag(){
		try{
			Thread.sleep((long)(Math.random()*200));
		}catch(InterruptedException e){}
	}
}
