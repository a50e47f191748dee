/*
 * Wraps another InputStream and counts the bytes delivered through read and skip, which size()
 * reports; every other call passes straight through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class CountedInputStream extends InputStream
{
  protected InputStream in;
  
  public void close()
    throws IOException
  {
    in.close();
  }
  
  public synchronized void reset()
    throws IOException
  {
    // Rewinds the wrapped stream but not the count, so bytes read again are counted again.
    in.reset(); 
  }

  public CountedInputStream(InputStream in) {
    this.in = in;
  }
 
  public int read ()
    throws IOException
  {
    int b = in.read();
    // -1 marks end of stream and is not counted.
    if (b != -1)
      bytesRead++;
    return b;
  }

  public int read (byte buffer[])
    throws IOException
  {
    return read(buffer, 0, buffer.length);
  }
 
  public int read (byte buffer[], int offset, int length)
    throws IOException
  {
    int count = in.read(buffer, offset, length);
    if (count > 0)
      bytesRead += count;
    return count;
  }
 
  public int available ()
    throws IOException
  {
    return in.available();
  }
 
  public synchronized void mark (int readLimit)
  {
    in.mark(readLimit);
  }
 
  public int size()
  {
    return bytesRead;
  }
  
  public boolean markSupported ()
  {
    return in.markSupported();
  }
 
  public long skip (long count)
    throws IOException
  {
    // Counts the bytes skip reports, not the number asked for.
    count = in.skip(count);
    bytesRead += count;
    return count;
  }
  
  private int bytesRead = 0;
}
