package danger.crypto;

/**
 * Platform implementation of a block cipher in a chaining mode.
 */
public abstract class CipherImpl
{
	/** Selects "alg" or "alg-mode" (e.g. "blowfish", "aes-ecb"); false when unknown. */
	public abstract boolean getInstance(String algAndMode);

	/**
	 * In bytes: 16 for AES, 8 for Blowfish.
	 */
	public abstract int getBlockSize();

	/** A null initial vector means all zeros. */
	public abstract void init(byte[] key, byte[] initialVector) throws CipherException;

	public abstract byte[] encrypt(byte[] src);

	public abstract byte[] decrypt(byte[] src);

	/**
	 * Works in place of the array-returning form, writing length bytes at dstOffset.
	 */
	public abstract void encrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length);

	public abstract void decrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length);
}
