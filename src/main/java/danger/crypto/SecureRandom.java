package danger.crypto;

/**
 * The shared cryptographic random number generator.
 */
public class SecureRandom
{
	private static SecureRandomImpl sImpl;

	public static void getBytes(byte[] buffer, int offset, int length)
	{
		SecureRandomImpl impl;
		synchronized (SecureRandom.class)
		{
			// Made once, lazily, under the class lock. Bytes are drawn outside it.
			if (sImpl == null)
				sImpl = CryptoFactory.getFactory().makeSecureRandomImpl();
			impl = sImpl;
		}
		impl.getBytes(buffer, offset, length);
	}
}
