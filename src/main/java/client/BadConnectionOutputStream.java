/*
 * Wraps an output stream and calls BadConnectionInputStream.lag() once before each array write,
 * which is then copied one byte at a time. Single-byte writes bypass the lag.
 */
package client;

import java.io.IOException;
import java.io.OutputStream;

public class BadConnectionOutputStream extends OutputStream {
	protected OutputStream out;
	
	public BadConnectionOutputStream(OutputStream out){
		this.out = out;
	}
	
	private void lag(){
		BadConnectionInputStream.lag();
	}
	
	public void write(int b) throws IOException {
		out.write(b);
	}
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	public void write(byte[] b, int o, int l) throws IOException {
		lag();
		for(int i=0; i<l; i++)
			out.write(b[o+i]);
		
	}
	
	public void flush() throws IOException {
		out.flush();
	}
	
	public void close() throws IOException {
		// A failing flush is ignored so the underlying stream is still closed.
		try{flush();}catch(IOException e){}
		
		out.close();
	}
}
