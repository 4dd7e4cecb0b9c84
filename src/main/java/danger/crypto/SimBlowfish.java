package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish block function (64-bit blocks, keys of 4 to 56 bytes), done by the JDK.
 */
class SimBlowfish implements SimCipher
{
	private javax.crypto.Cipher mEncipher;
	private javax.crypto.Cipher mDecipher;

	public int getBlockSize()
	{
		return 8;
	}

	public void init(byte[] key) throws CipherException
	{
		try
		{
			SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
			mEncipher = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
			mEncipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
			mDecipher = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
			mDecipher.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
		}
		catch (GeneralSecurityException e)
		{
			throw new CipherException("blowfish: " + e.getMessage());
		}
	}

	public void encipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		SimAES.run(mEncipher, src, srcOffset, dst, dstOffset, 8);
	}

	public void decipherBlock(byte[] src, int srcOffset, byte[] dst, int dstOffset)
	{
		SimAES.run(mDecipher, src, srcOffset, dst, dstOffset, 8);
	}
}
