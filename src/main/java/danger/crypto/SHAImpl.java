package danger.crypto;

/**
 * Platform implementation of SHA-1.
 */
public abstract class SHAImpl
{
	public abstract void update(byte[] block, int off, int len);

	public abstract void update(byte[] block);

	public abstract byte[] digest();

	/**
	 * Writes 20 bytes at offset, so out needs that much room.
	 */
	public abstract void digest(byte[] out, int offset);

	public abstract void reset();
}
