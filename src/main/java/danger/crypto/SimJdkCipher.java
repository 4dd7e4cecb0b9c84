package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * A block function done by the JDK's cipher of that name in ECB mode without padding.
 */
class SimJdkCipher implements SimCipher
{
	private String mAlgorithm;
	private int mBlockSize;
	private javax.crypto.Cipher mEncipher;
	private javax.crypto.Cipher mDecipher;

	/**
	 * blockSize is the byte count handed to the JDK for each block, so it has to equal the
	 * algorithm's own block size.
	 */
	SimJdkCipher(String algorithm, int blockSize)
	{
		mAlgorithm = algorithm;
		mBlockSize = blockSize;
	}

	public int getBlockSize()
	{
		return mBlockSize;
	}

	public void init(byte[] key) throws CipherException
	{
		try
		{
			SecretKeySpec spec = new SecretKeySpec(key, mAlgorithm);
			// Separate encrypt and decrypt instances, each set up once here with the same key and
			// used for every block.
			mEncipher = javax.crypto.Cipher.getInstance(mAlgorithm + "/ECB/NoPadding");
			mEncipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
			mDecipher = javax.crypto.Cipher.getInstance(mAlgorithm + "/ECB/NoPadding");
			mDecipher.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
		}
		catch (GeneralSecurityException e)
		{
			// Any GeneralSecurityException here, such as an unknown algorithm or an unsuitable
			// key, becomes a CipherException headed by the lower-cased algorithm name.
			throw new CipherException(mAlgorithm.toLowerCase() + ": " + e.getMessage());
		}
	}

	public void encipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		run(mEncipher, src, srcOffset, dst, dstOffset);
	}

	public void decipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		run(mDecipher, src, srcOffset, dst, dstOffset);
	}

	private void run(javax.crypto.Cipher c, byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		try
		{
			c.update(src, srcOffset, mBlockSize, dst, dstOffset);
		}
		catch (GeneralSecurityException e)
		{
			// Cannot happen: the output always has room for one whole block.
			throw new IllegalStateException(e.toString());
		}
	}
}
