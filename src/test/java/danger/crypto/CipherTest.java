package danger.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CipherTest
{
	private static byte[] hex(String s)
	{
		// Two hex digits per byte; an odd last character is ignored.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Eric Young's Blowfish CBC vector; encryption and decryption interleaved on one cipher. */
	@Test
	public void blowfishCBCKeepsSeparateChainsEachWay() throws Exception
	{
		// The factory must be installed before Cipher.getInstance.
		CryptoFactory.installFactory(new SimCryptoFactory());
		byte[] key = hex("0123456789ABCDEFF0E1D2C3B4A59687");
		byte[] iv = hex("FEDCBA9876543210");
		byte[] plain = hex("37363534333231204E6F77206973207468652074696D6520666F722000000000");
		byte[] cipherText = hex("6B77B4D63006DEE605B156E27403979358DEB9E7154616D959F1652BD5FF92CC");

		// One instance does both directions. If encrypt and decrypt shared a CBC chain, the second
		// block of each would come out wrong.
		Cipher c = Cipher.getInstance("blowfish-cbc");
		c.init(key, iv);
		byte[] e1 = c.encrypt(Arrays.copyOfRange(plain, 0, 16));
		byte[] d1 = c.decrypt(Arrays.copyOfRange(cipherText, 0, 16));
		byte[] e2 = c.encrypt(Arrays.copyOfRange(plain, 16, 32));
		byte[] d2 = c.decrypt(Arrays.copyOfRange(cipherText, 16, 32));

		assertArrayEquals(Arrays.copyOfRange(cipherText, 0, 16), e1);
		assertArrayEquals(Arrays.copyOfRange(cipherText, 16, 32), e2);
		assertArrayEquals(Arrays.copyOfRange(plain, 0, 16), d1);
		assertArrayEquals(Arrays.copyOfRange(plain, 16, 32), d2);
		// An unknown algorithm gives null, not an exception.
		assertNull(Cipher.getInstance("rot13"));
	}
}
