package danger.io;

import danger.kimba.ContentIStream;

import java.io.IOException;

/**
 * A buffer of known size that one thread fills (writing into getBytes() and moving the write
 * offset, or through the write methods) while another reads it with the ObjectInputStream
 * encoding. A read of bytes not yet written waits when the stream is blocking (the default) and
 * throws DataNotAvailableException when it is not; past the end of a truncated stream it throws
 * DataTruncatedException.
 */
public class ProgressiveInputStream extends ObjectInputStream implements ContentIStream
{
	/**
	 * Bytes below mWriteOffset are valid, and reads stop there. setReadOffset and setWriteOffset
	 * do not check their values against each other or the buffer size.
	 */
	private byte[] mBuffer;
	private int mReadOffset;
	private int mWriteOffset;
	private int mMark;
	private boolean mTruncated;
	/**
	 * Blocking by default. setIsBlocking(false) wakes any waiting readers, which then throw.
	 */
	private boolean mBlocking = true;
	private int mDataType;
	private int mDataVersion;

	public ProgressiveInputStream(int size)
	{
		mBuffer = new byte[size];
	}

	/**
	 * Wraps src; its bytes count as written only once setWriteOffset says so.
	 */
	public ProgressiveInputStream(byte[] src)
	{
		// No copy is made: the caller's array is the buffer until put grows it.
		mBuffer = src;
	}

	public int read() throws IOException
	{
		synchronized (this) {
			// Same lock as put and the setters, so wait() releases it to writers.
			waitForData();
			if (mReadOffset >= mWriteOffset)
				return -1;
			return mBuffer[mReadOffset++] & 0xff;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		synchronized (this) {
			waitForData();

			// A short read: only what has been written so far, and at most len.
			int n = mWriteOffset - mReadOffset;

			if (n <= 0)
				return -1;
			if (n > len)
				n = len;
			System.arraycopy(mBuffer, mReadOffset, b, off, n);
			mReadOffset += n;
			return n;
		}
	}

	/**
	 * Returns with data to read, or at the end of a complete stream; otherwise throws or waits
	 * as the class comment says.
	 */
	private void waitForData() throws IOException
	{
		// A loop, because notifyAll also comes from setIsBlocking and setIsTruncated, not only
		// from new data.
		while (mReadOffset >= mWriteOffset) {
			// Truncation is checked first, so a truncated stream never waits.
			if (mTruncated)
				throw new DataTruncatedException();
			// Buffer full and read to its end: the stream is complete, and the caller gets -1.
			if (mWriteOffset >= mBuffer.length)
				return;
			if (!mBlocking)
				throw new DataNotAvailableException();
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt is reported as data not yet available, not as an end of stream.
				throw new DataNotAvailableException();
			}
		}
	}

	public synchronized int available()
	{
		return mWriteOffset - mReadOffset;
	}

	public int skipBytes(int n) throws IOException
	{
		synchronized (this) {
			// Holding the lock across the loop keeps other readers from taking bytes in between.
			for (int i = 0; i < n; i++)
				read();
			return n;
		}
	}

	/**
	 * Skips a NUL-terminated string and returns its length without the NUL.
	 */
	public int skipString() throws IOException
	{
		int len = 0;

		while (readByte() != 0)
			len++;
		return len;
	}

	/**
	 * Reads a count written by writeSize: 7 bits a byte, high groups first, the top bit set on
	 * every byte but the last.
	 */
	public int readVarLength() throws IOException
	{
		int value = 0;
		int b;

		do {
			b = readByte();
			// E.g. 0x81 0x00 gives 128.
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	public void writeByte(int v)
	{
		put(new byte[] { (byte) v });
	}

	public void writeShort(int v)
	{
		put(new byte[] { (byte) (v >> 8), (byte) v });
	}

	public void writeInt(int v)
	{
		put(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}

	public void writeString(String s) throws IOException
	{
		byte[] b = s.getBytes("UTF-8");

		writeInt(b.length);
		put(b);
	}

	public void writeSize(int v)
	{
		// n is the number of 7-bit groups, at most 5 for 32 bits. E.g. 300 needs 2 and writes 0x82
		// 0x2C. The >>> shift makes a negative value take all 5.
		int n = 1;

		while (n < 5 && (v >>> (7 * n)) != 0)
			n++;

		byte[] b = new byte[n];

		for (int i = 0; i < n; i++) {
			b[i] = (byte) ((v >>> (7 * (n - 1 - i))) & 0x7f);
			if (i < n - 1)
				b[i] |= (byte) 0x80;
		}
		put(b);
	}

	/**
	 * Appends at the write offset, growing the buffer if it is full.
	 */
	private synchronized void put(byte[] b)
	{
		if (mWriteOffset + b.length > mBuffer.length) {
			// Doubling keeps repeated small writes cheap. The max covers a single write larger
			// than the whole buffer.
			byte[] bigger = new byte[Math.max(mBuffer.length * 2, mWriteOffset + b.length)];

			// Only the written bytes are copied. Readers pick up the new array on their next read,
			// since they take the same lock.
			System.arraycopy(mBuffer, 0, bigger, 0, mWriteOffset);
			mBuffer = bigger;
		}
		System.arraycopy(b, 0, mBuffer, mWriteOffset, b.length);
		mWriteOffset += b.length;
		// Wakes readers blocked in waitForData.
		notifyAll();
	}

	public byte[] getBytes()
	{
		return mBuffer;
	}

	public int getSize()
	{
		return mBuffer.length;
	}

	/**
	 * How far reading has come, 0 to 100.
	 */
	public synchronized int getPercentRead()
	{
		// The multiply is done in long, so read offsets above about 21 million do not overflow. An
		// empty buffer counts as fully read.
		return (mBuffer.length == 0) ? 100 : (int) ((long) mReadOffset * 100 / mBuffer.length);
	}

	public synchronized int getReadOffset()
	{
		return mReadOffset;
	}

	public synchronized void setReadOffset(int offset)
	{
		mReadOffset = offset;
	}

	public synchronized int getWriteOffset()
	{
		return mWriteOffset;
	}

	public synchronized void setWriteOffset(int offset)
	{
		mWriteOffset = offset;
		notifyAll();
	}

	public synchronized boolean getIsTruncated()
	{
		return mTruncated;
	}

	public synchronized void setIsTruncated(boolean truncated)
	{
		mTruncated = truncated;
		notifyAll();
	}

	public synchronized void setIsBlocking(boolean blocking)
	{
		mBlocking = blocking;
		notifyAll();
	}

	/**
	 * Cuts the buffer down to the bytes written, so the stream counts as complete (or, if it is
	 * marked truncated, ends there).
	 */
	public synchronized void compact()
	{
		// Afterwards the write offset equals the buffer length, which waitForData takes as the end
		// of a complete stream.
		if (mWriteOffset < mBuffer.length) {
			byte[] b = new byte[mWriteOffset];

			System.arraycopy(mBuffer, 0, b, 0, mWriteOffset);
			mBuffer = b;
		}
		// Readers waiting at the old end wake and see -1, or DataTruncatedException when the
		// stream is marked truncated.
		notifyAll();
	}

	/**
	 * Back to the start of the data; the mark stays, so a reader that marked its place before can
	 * return to it with reset().
	 */
	public synchronized void resetStream()
	{
		mReadOffset = 0;
	}

	public synchronized void mark(int readLimit)
	{
		mMark = mReadOffset;
	}

	public synchronized void reset()
	{
		mReadOffset = mMark;
	}

	/**
	 * Readers that move the read offset and put it back hold this lock meanwhile; it is the one
	 * every read takes, so other readers wait and find their place unchanged.
	 */
	public Object getReadLock()
	{
		return this;
	}

	public void setDataType(int type)
	{
		mDataType = type;
	}

	public void setDataVersion(int version)
	{
		mDataVersion = version;
	}
}
