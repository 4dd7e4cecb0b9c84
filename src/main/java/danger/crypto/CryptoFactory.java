package danger.crypto;

/**
 * Makes the platform's implementations of the crypto services; the platform installs one at boot
 * (the simulator installs SimCryptoFactory).
 */
public abstract class CryptoFactory
{
	private static CryptoFactory sFactory;

	public static void installFactory(CryptoFactory factory)
	{
		// A later install replaces the factory. Objects already made keep their implementations.
		sFactory = factory;
	}

	static CryptoFactory getFactory()
	{
		// Null until installFactory, and every maker call fails before then.
		return sFactory;
	}

	public abstract SHAImpl makeSHAImpl();

	public abstract MD5Impl makeMD5Impl();

	public abstract SecureRandomImpl makeSecureRandomImpl();

	public abstract BigIntegerImpl makeBigIntegerImpl();

	public abstract CipherImpl makeCipherImpl();
}
