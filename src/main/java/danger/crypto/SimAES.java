package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES block function (128-bit blocks, 16, 24 or 32 byte keys), done by the JDK.
 */
class SimAES implements SimCipher
{
	private javax.crypto.Cipher mEncipher;
	private javax.crypto.Cipher mDecipher;

	public int getBlockSize()
	{
		return 16;
	}

	public void init(byte[] key) throws CipherException
	{
		try
		{
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			mEncipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
			mEncipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
			mDecipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
			mDecipher.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
		}
		catch (GeneralSecurityException e)
		{
			throw new CipherException("aes: " + e.getMessage());
		}
	}

	public void encipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		run(mEncipher, src, srcOffset, dst, dstOffset, 16);
	}

	public void decipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		run(mDecipher, src, srcOffset, dst, dstOffset, 16);
	}

	/** One block through a JDK cipher in ECB mode without padding. */
	static void run(javax.crypto.Cipher c, byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
	{
		try
		{
			c.update(src, srcOffset, len, dst, dstOffset);
		}
		catch (GeneralSecurityException e)
		{
			// Cannot happen: the output always has room for one whole block.
			throw new IllegalStateException(e.toString());
		}
	}
}
