package danger.crypto;

/**
 * SHA-1 message digest.
 */
public class SHA
{
	private final SHAImpl mImpl;

	public SHA()
	{
		// Each SHA gets its own state. The factory must be installed first.
		mImpl = CryptoFactory.getFactory().makeSHAImpl();
	}

	public void update(byte[] data, int off, int len)
	{
		mImpl.update(data, off, len);
	}

	/** The 20-byte digest of what was given so far. */
	public byte[] digest()
	{
		return mImpl.digest();
	}
}
