package danger.crypto;

/**
 * Platform implementation of the random number generator.
 */
public abstract class SecureRandomImpl
{
	/**
	 * Fills length bytes from offset. It may be called from several threads at once.
	 */
	public abstract void getBytes(byte[] buffer, int offset, int length);
}
