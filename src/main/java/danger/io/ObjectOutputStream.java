package danger.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the platform's binary encoding, used alike by the data stores and the network.
 * All numbers are big-endian:
 *   byte   1 byte
 *   short  2 bytes
 *   int    4 bytes
 *   string int byte count, then the UTF-8 bytes (no terminator)
 *   binary int byte count, then the bytes
 *   object (writeObject) short class id, short class version, int body length, then the body:
 *          what the object's writeToStream wrote.
 */
public class ObjectOutputStream
{
	protected OutputStream mStream;

	public ObjectOutputStream(OutputStream out)
	{
		mStream = out;
	}

	public void write(int b) throws IOException
	{
		mStream.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		mStream.write(b, off, len);
	}

	public void writeByte(int v) throws IOException
	{
		mStream.write(v);
	}

	public void writeShort(int v) throws IOException
	{
		byte[] b = new byte[2];

		// Only the low 16 bits are written, e.g. 0x12345 writes 23 45.
		b[0] = (byte) (v >> 8);
		b[1] = (byte) v;
		mStream.write(b, 0, 2);
	}

	public void writeInt(int v) throws IOException
	{
		byte[] b = new byte[4];

		// E.g. 258 writes 00 00 01 02.
		b[0] = (byte) (v >> 24);
		b[1] = (byte) (v >> 16);
		b[2] = (byte) (v >> 8);
		b[3] = (byte) v;
		mStream.write(b, 0, 4);
	}

	/** A null string is written as an empty one. */
	public void writeString(String s) throws IOException
	{
		byte[] b = (s == null) ? new byte[0] : s.getBytes("UTF-8");

		writeInt(b.length);
		mStream.write(b, 0, b.length);
	}

	public void writeBinary(byte[] b) throws IOException
	{
		writeBinary(b, 0, b.length);
	}

	public void writeBinary(byte[] b, int off, int len) throws IOException
	{
		// The count is len, not b.length, so a slice reads back whole through readBinary.
		writeInt(len);
		mStream.write(b, off, len);
	}

	/**
	 * Raw bytes, without a count.
	 */
	public void writeBytes(byte[] b) throws IOException
	{
		mStream.write(b, 0, b.length);
	}

	/**
	 * The body is built first so the block can carry its length; the whole block then goes out
	 * in one write.
	 */
	public void writeObject(Storable obj) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		// The object writes into a buffer of its own, so if writeToStream throws, nothing reaches
		// mStream.
		obj.writeToStream(new ObjectOutputStream(body));

		// The 8 covers the header: two shorts and an int.
		ByteArrayOutputStream block = new ByteArrayOutputStream(8 + body.size());
		ObjectOutputStream header = new ObjectOutputStream(block);

		// writeShort keeps only the low 16 bits of the id and the version.
		header.writeShort(obj.getClassID());
		header.writeShort(obj.getClassVersion());
		header.writeInt(body.size());
		body.writeTo(block);
		block.writeTo(mStream);
	}

	public void flush() throws IOException
	{
		mStream.flush();
	}
}
