package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that exposes its internal buffer and count
 * without copying.
 */

public class OpenByteArrayOutputStream extends ByteArrayOutputStream {
    public OpenByteArrayOutputStream (int size) {
	super(size);
    }

    public int getCount(){
	return count;
    }

    /**
     * Only the first getCount() bytes hold written data; a later write may move data to a new
     * array.
     */
    public byte[] getBuf(){
	return  buf;
    }
} // OpenByteArrayOutputStream
