package danger.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ObjectStreamTest
{
	public static class Sample implements Storable
	{
		int mInt;
		short mShort;
		byte mByte;
		String mText;
		byte[] mData;
		int mVersionRead;

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mInt);
			out.writeShort(mShort);
			out.writeByte(mByte);
			out.writeString(mText);
			out.writeBinary(mData);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mVersionRead = version;
			mInt = in.readInt();
			mShort = in.readShort();
			mByte = in.readByte();
			mText = in.readString();
			mData = in.readBinary();
		}

		/**
		 * Both are written in the header; the version is handed to readFromStream.
		 */
		public int getClassID()      { return 4711; }
		public int getClassVersion() { return 3; }
	}

	@Test
	public void storableWrittenAndReadBackIsEqual() throws IOException
	{
		Sample s = new Sample();
		s.mInt = -123456789;
		s.mShort = (short) -2;
		// 0xfe is -2 as a byte, so the sign must survive.
		s.mByte = (byte) 0xfe;
		s.mText = "Gr\u00fc\u00dfe \u20ac";
		s.mData = new byte[] { 0, 1, (byte) 255 };

		// readObject finds the class by this id, so registration must come first.
		NetworkObject.registerClassID(s.getClassID(), Sample.class);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(b);
		out.writeObject(s);
		// Written twice so the second read must start exactly where the first ended; each object
		// is half of bytes.
		out.writeObject(s);
		byte[] bytes = b.toByteArray();

		// header: class id, version, body length
		ObjectInputStream raw = new ObjectInputStream(new ByteArrayInputStream(bytes));
		assertEquals(s.getClassID(), raw.readShort());
		assertEquals(3, raw.readShort());
		// Header is 8 bytes: short id, short version, int body length. The length excludes the
		// header.
		assertEquals(bytes.length / 2 - 8, raw.readInt());

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		for (int i = 0; i < 2; i++) {
			Sample r = (Sample) in.readObject();
			assertEquals(s.mInt, r.mInt);
			assertEquals(s.mShort, r.mShort);
			assertEquals(s.mByte, r.mByte);
			assertEquals(s.mText, r.mText);
			assertArrayEquals(s.mData, r.mData);
			assertEquals(3, r.mVersionRead);
		}

		// a block cut short is truncated; an unknown class id is skipped
		try {
			// 12 bytes is the header plus 4 of the body; a partial object must throw, not be
			// returned.
			new ObjectInputStream(new ByteArrayInputStream(bytes, 0, 12)).readObject();
			fail();
		} catch (DataTruncatedException e) {
		}
		// An unregistered id reads as null, and its body is skipped by its length so the next
		// object still reads.
		bytes[0] = 0x7f;
		bytes[1] = 0x7e;
		in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		assertNull(in.readObject());
		assertEquals(s.mText, ((Sample) in.readObject()).mText);
	}

	@Test
	public void progressiveStreamReadsWhatWasWrittenAsItArrives() throws IOException
	{
		// Starts at 4 bytes, smaller than what is written, so the buffer must grow.
		ProgressiveInputStream p = new ProgressiveInputStream(4);
		p.writeShort(9);
		p.writeString("http://x/");
		p.writeInt(-5);
		p.writeSize(300);
		p.compact();

		p.resetStream();
		assertEquals(9, p.readShort());
		assertEquals("http://x/", p.readString());
		assertEquals(-5, p.readInt());
		assertEquals(300, p.readVarLength());
		assertEquals(-1, p.read());

		// filled from outside: not yet there, then there, then cut off
		ProgressiveInputStream q = new ProgressiveInputStream(8);
		// Not blocking: reading past the write offset throws DataNotAvailableException instead of
		// waiting.
		q.setIsBlocking(false);
		q.getBytes()[0] = 0x12;
		q.getBytes()[1] = 0x34;
		try {
			q.readShort();
			fail();
		} catch (DataNotAvailableException e) {
		}
		// Bytes were put straight into the buffer, so they count only once the write offset covers
		// them; the read restarts at 0.
		q.setReadOffset(0);
		q.setWriteOffset(2);
		assertEquals(0x1234, q.readShort());
		// Once truncated, reading past the end is DataTruncatedException instead.
		q.setIsTruncated(true);
		try {
			q.readByte();
			fail();
		} catch (DataTruncatedException e) {
		}
	}
}
