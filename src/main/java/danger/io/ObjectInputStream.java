package danger.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what ObjectOutputStream writes (see there for the encoding). readObject makes the object
 * for a block's class id (makeObject) and lets it read its body.
 */
public class ObjectInputStream
{
	protected InputStream mStream;

	/** Class id of the block readObject read last; the service routes objects by it. */
	int mLastClassID;

	public ObjectInputStream(InputStream in)
	{
		mStream = in;
	}

	/**
	 * For subclasses that serve their bytes themselves (ProgressiveInputStream).
	 */
	protected ObjectInputStream()
	{
	}

	public int read() throws IOException
	{
		return mStream.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return mStream.read(b, off, len);
	}

	public int available() throws IOException
	{
		return mStream.available();
	}

	public byte readByte() throws IOException
	{
		int b = read();

		if (b < 0)
			throw new EOFException();
		return (byte) b;
	}

	public short readShort() throws IOException
	{
		// The high byte comes first. E.g. bytes 01 02 give 258, and FF FF gives -1.
		int hi = readByte() & 0xff;

		return (short) ((hi << 8) | (readByte() & 0xff));
	}

	public int readInt() throws IOException
	{
		int v = 0;

		// Big-endian: bytes 00 00 01 00 give 256.
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (readByte() & 0xff);
		return v;
	}

	public String readString() throws IOException
	{
		// readCount rejects a negative count before the array is allocated.
		byte[] b = new byte[readCount()];

		readFully(b);
		return new String(b, "UTF-8");
	}

	public byte[] readBinary() throws IOException
	{
		byte[] b = new byte[readCount()];

		readFully(b);
		return b;
	}

	/**
	 * Fills b with raw bytes (what ObjectOutputStream.writeBytes wrote).
	 */
	public void readBytes(byte[] b) throws IOException
	{
		readFully(b);
	}

	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException
	{
		while (len > 0) {
			// read may return fewer bytes than asked for, so the loop goes on until all len bytes
			// are in.
			int n = read(b, off, len);

			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	public int skipBytes(int n) throws IOException
	{
		for (int i = 0; i < n; i++)
			readByte();
		return n;
	}

	/**
	 * Reads one block: class id, class version, body length, body. Returns null for a class id
	 * nothing can make (its body is skipped) and for blocks handed to readProgressiveStream.
	 * A block cut short by the end of the stream throws DataTruncatedException; an end of stream
	 * before a block throws EOFException. ObjectFormatException means the object could not read
	 * its body; the stream is still at the next block then.
	 */
	public Storable readObject() throws IOException
	{
		// An end of stream here is a clean end between blocks. Once the first byte is in, an end
		// counts as truncation.
		int first = read();

		if (first < 0)
			throw new EOFException();

		int id, version, length;

		try {
			// The id is unsigned, 0 to 65535. The version stays a signed short.
			id = ((first << 8) | (readByte() & 0xff)) & 0xffff;
			version = readShort();
			length = readInt();
		} catch (EOFException e) {
			throw new DataTruncatedException("object header");
		}

		// Checked before allocating, since a negative array size would throw.
		if (length < 0)
			throw new IOException("class " + id + ": bad block length " + length);

		// Set even when no object is made, so the caller still knows which class came.
		mLastClassID = id;

		int flags = getObjectFlags(id);

		if (NetworkObject.getDispatchStream(flags)) {
			readProgressiveStream(id, version, flags, length);
			return null;
		}

		// The whole body is read before makeObject. That way an unknown class is skipped and the
		// stream stays on the next block.
		byte[] body = new byte[length];

		try {
			readFully(body);
		} catch (EOFException e) {
			throw new DataTruncatedException("class " + id + " body");
		}

		Storable obj = makeObject(id);

		if (obj == null)
			return null;

		try {
			// The object reads from a copy of its own block, so it cannot read into the next one.
			// Running off the end of the copy becomes ObjectFormatException.
			obj.readFromStream(new ObjectInputStream(new ByteArrayInputStream(body)), version);
		} catch (EOFException e) {
			throw new ObjectFormatException(getObjectName(id) + " reads past its block");
		}

		return obj;
	}

	/**
	 * Every byte left, up to the end of the stream (for a block body: the rest of the body).
	 */
	byte[] readRemaining() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[512];
		int n;

		// Stops at the first read that returns 0 or -1.
		while ((n = read(b, 0, b.length)) > 0)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	protected String getObjectName(int id)
	{
		return NetworkObject.getName(id);
	}

	protected Storable makeObject(int id)
	{
		return NetworkObject.makeObject(id);
	}

	protected int getObjectFlags(int id)
	{
		// Nothing is dispatched as a stream here; a subclass may return FLAG_DISPATCH_STREAM.
		return 0;
	}

	/**
	 * Takes a block whose flags ask for it to be dispatched as a stream. Nothing here consumes
	 * such streams, so the body is skipped; a subclass that does overrides this.
	 */
	protected void readProgressiveStream(int id, int version, int streamFlags, int length) throws IOException
	{
		try {
			skipBytes(length);
		} catch (EOFException e) {
			throw new DataTruncatedException("class " + id + " body");
		}
	}

	private int readCount() throws IOException
	{
		int n = readInt();

		if (n < 0)
			throw new ObjectFormatException("negative count " + n);
		return n;
	}
}
