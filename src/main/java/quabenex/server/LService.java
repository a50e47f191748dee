/*
 * Base for per-client threads: an instance built with the no-argument constructor serves as a
 * factory through newInstance. Each copy wraps its socket in data streams, runs service and then
 * closes the socket.
 */
package quabenex.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public abstract class LService extends Thread
{
	protected DataInputStream in;
	protected DataOutputStream out;
	protected Socket socket;
	/**
	 * Set by the LServer constructor. Stream errors and the end-of-service log go through it, so
	 * it must be set before any service starts.
	 */
	protected static LServer home; // static! Shared by all LServices

	public static void setServer(LServer host)
	{
		home=host;
	}

	public void message(String s)
	{
		System.out.println("\t"+socket.getInetAddress().getHostName()+": "+s);
	}

	public LService()
	{
	}

	public LService(Socket s)
	{
		socket=s;
		try
		{
			in=new DataInputStream(s.getInputStream());
			out=new DataOutputStream(s.getOutputStream());
		}
		catch(IOException e)
		{
			home.exception(e);
		}
	}

	public abstract LService newInstance(Socket s);

	public abstract void service();

	public void run()
	{
		try
		{
			service();
			socket.close();
		}
		catch(IOException e)
		{
			home.exception(e);
		}
		home.message("Ending service for: '"
			+socket.getInetAddress().getHostName()+"'.");
	}

	public void exception(Exception e)
	{
		home.message("EXCEPTION: "+socket.getInetAddress().getHostName()
			+": '"+e.getMessage()+"'");
		e.printStackTrace();
	}
}
