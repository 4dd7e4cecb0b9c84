package danger.util;

import java.util.zip.DataFormatException;

/**
 * Inflates zlib-wrapped deflate data through the implementation the installed UtilFactory makes.
 */
public class Decompressor
{
	private InflaterImpl mImpl;

	public Decompressor()
	{
		// Each Decompressor gets its own inflater from the installed factory.
		mImpl = UtilFactory.sFactory.makeInflaterImpl();
	}

	public void setInput(byte[] input, int offset, int length)
	{
		mImpl.setInput(input, offset, length);
	}

	public int inflate(byte[] output, int offset, int length) throws DataFormatException
	{
		return mImpl.inflate(output, offset, length);
	}

	public boolean needsInput()
	{
		return mImpl.needsInput();
	}

	public void end()
	{
		// Ends the implementation's inflater; call it once, when done.
		mImpl.end();
	}
}
