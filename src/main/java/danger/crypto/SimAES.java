package danger.crypto;

/**
 * AES block function (128-bit blocks, 16, 24 or 32 byte keys), done by the JDK.
 */
class SimAES extends SimJdkCipher
{
	SimAES()
	{
		// 16 is the block size in bytes: 128 bits.
		super("AES", 16);
	}
}
