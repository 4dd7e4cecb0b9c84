package danger.util;

/**
 * Backing for one Adler32, made by UtilFactory.
 */
public abstract class Adler32Impl
{
	public abstract void update(int value);

	public abstract void update(byte[] bytes, int offset, int length);

	public abstract void reset();

	public abstract int getValue();
}
