/*
 * Accepts TCP connections on one port in its own thread and passes each client socket to a new
 * copy of the registered LService, which runs as its own thread. The constructor makes this server
 * the static home every service reports through. shutdown clears the volatile loop flag and closes
 * the listening socket so that a blocked accept returns.
 */
package quabenex.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import quabenex.Log;

public class LServer extends Thread
{
	protected int port;
	protected volatile boolean serverOn=true;
	protected ServerSocket serverSocket;
	protected LService service;

	public void exception(Exception e)
	{
		message("EXCEPTION: "+e);
		e.printStackTrace();
	}

	public void message(String s)
	{
		Log.out(s);
	}

	public LServer(LService service,int port)
	{
		super("QuabeNex Server");
		this.port=port;
		this.service=service;
		LService.setServer(this);
		Log.out("Server starting at port "+port+"...");
	}

	public void run()
	{
		message("Server started.");
		try
		{
			Socket clientSocket;
			serverSocket=new ServerSocket(port);
			while(serverOn)
			{
				try
				{
					clientSocket=serverSocket.accept();
					clientSocket.setTcpNoDelay(true);
					// Reads on a client socket fail after 60 seconds with no data, instead of
					// blocking that service thread forever.
					clientSocket.setSoTimeout(60000);
					message("Starting service for: '"
						+clientSocket.getInetAddress().getHostName()+"'.");
					service.newInstance(clientSocket).start();
				}
				catch(IOException e)
				{
					message("Exception in server main loop: "+e);
					try
					{
						// Waiting a second keeps repeated accept errors from spinning the loop.
						// After shutdown closes the socket, the loop condition then sees the
						// cleared flag.
						Thread.sleep(1000);
					}
					catch(InterruptedException e2)
					{
					}
				}
			}
			serverSocket.close();
		}
		catch(IOException e)
		{
			exception(e);
		}
		message("Server stopped.");
	}

	public void shutdown()
	{
		serverOn=false;
		message("Server is going down...");
		try
		{
			if(serverSocket!=null) // not yet made: run closes it after its loop
				serverSocket.close(); // ends a waiting accept
		}
		catch(IOException e)
		{
			exception(e);
		}
	}
}
