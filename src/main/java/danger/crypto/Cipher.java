package danger.crypto;

/**
 * A block cipher with its chaining mode. Lengths given to encrypt and decrypt are whole blocks.
 * In CBC mode encryption and decryption each carry their own chain from call to call, so one
 * cipher can serve both directions of a connection.
 */
public class Cipher
{
	private final CipherImpl mImpl;

	private Cipher(CipherImpl impl)
	{
		mImpl = impl;
	}

	/** "blowfish", "aes", "des" or "des3", optionally with "-cbc" (the default) or "-ecb"; null when unknown. */
	public static Cipher getInstance(String algAndMode)
	{
		CipherImpl impl = CryptoFactory.getFactory().makeCipherImpl();
		// An unknown name gives null rather than an exception.
		return impl.getInstance(algAndMode) ? new Cipher(impl) : null;
	}

	public int getBlockSize()
	{
		return mImpl.getBlockSize();
	}

	public void init(byte[] key, byte[] initialVector) throws CipherException
	{
		// Must run before encrypt or decrypt. A key of the wrong size throws CipherException.
		mImpl.init(key, initialVector);
	}

	public byte[] encrypt(byte[] src)
	{
		// Whole blocks only. With AES (16-byte blocks) a 32-byte input is two blocks.
		return mImpl.encrypt(src);
	}

	public byte[] decrypt(byte[] src)
	{
		return mImpl.decrypt(src);
	}
}
