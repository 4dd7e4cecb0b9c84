package danger.crypto;

/**
 * A chaining mode over a SimCipher. Lengths are whole blocks.
 */
abstract class SimChain
{
	protected SimCipher mCipher;

	/**
	 * Must be called before encrypt or decrypt, which take the block size and block functions from
	 * it.
	 */
	void setCipher(SimCipher cipher)
	{
		mCipher = cipher;
	}

	/** A null initial vector means all zeros. */
	abstract void init(byte[] initialVector);

	abstract void encrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length);

	abstract void decrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length);
}
