package danger.crypto;

/**
 * The block function of a cipher: one block at a time, no chaining.
 */
interface SimCipher
{
	/**
	 * Chain modes step through their buffers by this many bytes.
	 */
	int getBlockSize();

	void init(byte[] key) throws CipherException;

	void encipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset);

	void decipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset);
}
