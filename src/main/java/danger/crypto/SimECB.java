package danger.crypto;

/**
 * Electronic code book: each block on its own.
 */
class SimECB extends SimChain
{
	void init(byte[] initialVector)
	{
		// ECB has no chaining state.
	}

	void encrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		int bs = mCipher.getBlockSize();
		// A tail shorter than one block is left as it is in dst; a length of zero or less does
		// nothing.
		for (int i = 0; i + bs <= length; i += bs)
			mCipher.encipherBlock(src, srcOffset + i, dst, dstOffset + i);
	}

	void decrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		int bs = mCipher.getBlockSize();
		for (int i = 0; i + bs <= length; i += bs)
			mCipher.decipherBlock(src, srcOffset + i, dst, dstOffset + i);
	}
}
