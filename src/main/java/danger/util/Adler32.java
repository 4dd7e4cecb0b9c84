package danger.util;

/**
 * Adler-32 checksum, computed by the implementation the installed UtilFactory makes.
 */
public class Adler32
{
	private Adler32Impl mImpl;

	public Adler32()
	{
		// Each checksum gets its own implementation from the installed factory.
		mImpl = UtilFactory.sFactory.makeAdler32Impl();
	}

	public void update(byte[] bytes)
	{
		mImpl.update(bytes, 0, bytes.length);
	}

	public int getValue()
	{
		return mImpl.getValue();
	}
}
