package danger.util;

import java.util.zip.DataFormatException;

/**
 * Each UtilFactory makes its own subclass of this; SimUtilFactory makes one that wraps
 * java.util.zip.
 */
public abstract class InflaterImpl
{
	public abstract void setInput(byte[] input, int offset, int length);

	public abstract void setInput(byte[] input);

	public abstract int getRemaining();

	public abstract boolean needsInput();

	public abstract boolean finished();

	public abstract int inflate(byte[] output, int offset, int length) throws DataFormatException;

	public abstract int inflate(byte[] output) throws DataFormatException;

	public abstract int getTotalIn();

	public abstract int getTotalOut();

	public abstract void reset();

	public abstract void end();
}
