package danger.crypto;

/**
 * Cipher block chaining. Encryption and decryption each keep their own chain, carried on from one
 * call to the next, so one cipher can encrypt what it sends and decrypt what it receives as two
 * continuous streams.
 */
class SimCBC extends SimChain
{
	/**
	 * Separate chains, so encrypting never disturbs the decrypting stream and the reverse.
	 */
	private byte[] mEncryptChain;
	private byte[] mDecryptChain;

	void init(byte[] initialVector)
	{
		int bs = mCipher.getBlockSize();
		mEncryptChain = new byte[bs];
		mDecryptChain = new byte[bs];
		// A null IV leaves both chains at zero. A non-null one must hold at least a block, or
		// arraycopy throws.
		if (initialVector != null)
		{
			System.arraycopy(initialVector, 0, mEncryptChain, 0, bs);
			System.arraycopy(initialVector, 0, mDecryptChain, 0, bs);
		}
	}

	void encrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		int bs = mCipher.getBlockSize();
		byte[] block = new byte[bs];
		// A trailing partial block is skipped and its output bytes left unwritten. For example,
		// with bs 8 and length 20, two blocks are done and 4 bytes ignored.
		for (int i = 0; i + bs <= length; i += bs)
		{
			for (int j = 0; j < bs; j++)
				block[j] = (byte) (src[srcOffset + i + j] ^ mEncryptChain[j]);
			// The ciphertext goes straight into the chain, which is the next block's XOR input.
			mCipher.encipherBlock(block, 0, mEncryptChain, 0);
			System.arraycopy(mEncryptChain, 0, dst, dstOffset + i, bs);
		}
	}

	void decrypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		int bs = mCipher.getBlockSize();
		byte[] cipherText = new byte[bs];
		byte[] plain = new byte[bs];
		for (int i = 0; i + bs <= length; i += bs)
		{
			// Kept first: src and dst may be the same array.
			System.arraycopy(src, srcOffset + i, cipherText, 0, bs);
			mCipher.decipherBlock(cipherText, 0, plain, 0);
			for (int j = 0; j < bs; j++)
				dst[dstOffset + i + j] = (byte) (plain[j] ^ mDecryptChain[j]);
			// The saved ciphertext becomes the chain, and the old chain array is reused for the
			// next copy.
			byte[] t = mDecryptChain;
			mDecryptChain = cipherText;
			cipherText = t;
		}
	}
}
