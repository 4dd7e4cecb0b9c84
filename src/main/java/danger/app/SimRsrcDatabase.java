/*
 * Backs a ResourceDatabase with a single in-memory byte array holding one resource that SimLoader
 * copied out of a bundle. It offers UTF-8 strings, byte ranges and int arrays read at given
 * offsets.
 */
package danger.app;

import danger.util.ByteArray;

import java.io.UnsupportedEncodingException;

public class SimRsrcDatabase extends ResourceDatabase
{
    private byte mData[];

    /**
     * Returns null if the UTF-8 charset cannot be used.
     */
    String mkstring(int offset, int nbytes)
    {
	try {
	    return new String(mData, offset, nbytes, "utf-8");
	} catch (UnsupportedEncodingException x) {
	    System.err.println("UTF8 encoding not supported");
	    x.printStackTrace();

	    return null;
	}
    }

    void getBytes(byte buffer[], int offset, int length)
    {
	System.arraycopy(mData, offset, buffer, 0, length);
    }

    /**
     * length counts bytes, and length / 4 ints are read, so 1 to 3 leftover bytes are ignored; for
     * example, a length of 10 fills two ints.
     */
    void getInts(int buffer[], int offset, int length)
    {
	int i;
	int j = length / 4;

	for (i = 0; i < j; i++) {
	    buffer[i] = ByteArray.readInt(mData, offset);
	    offset += 4;
	}
    }

    /**
     * mData is assigned before init() runs, so anything init reads through these accessors sees
     * the data.
     */
    SimRsrcDatabase(byte data[])
    {
	mData = data;

	init();
    }
}
