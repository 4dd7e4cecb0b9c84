package danger.crypto;

/**
 * Blowfish block function (64-bit blocks, keys of 4 to 56 bytes), done by the JDK.
 */
class SimBlowfish extends SimJdkCipher
{
	SimBlowfish()
	{
		// 8 is the block size in bytes: 64 bits.
		super("Blowfish", 8);
	}
}
