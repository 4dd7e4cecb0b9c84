package danger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.SimLoader;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ByteArrayTest
{
	@Test
	public void bundleHeaderReadsAsTheLoaderDoes()
	{
		byte[] b = new byte[300];
		b[0] = 'B'; b[1] = 'N'; b[2] = 'D'; b[3] = 'L';
		// Written at offset 8 as four bytes: 01, 02, 03, 80.
		ByteArray.writeInt(b, 8, 0x01020380);
		byte[] magic = { 'B', 'N', 'D', 'L' };
		// compareTo returns 0 when the two ranges hold the same bytes.
		assertEquals(0, ByteArray.compareTo(magic, 0, 4, b, 0, 4));
		assertTrue(ByteArray.compareTo(new byte[] { 'R', 'S', 'R', 'C' }, 0, 4, b, 0, 4) != 0);
		// Big-endian: the first byte is the most significant.
		assertEquals(0x01020380, ByteArray.readInt(b, 8));
		assertEquals(0x01, b[8]);
		// The result is signed: FF FF FF FE reads as -2.
		assertEquals(-2, ByteArray.readInt(new byte[] { -1, -1, -1, -2 }, 0));

		// The loader reads a whole stream, larger than one buffer.
		byte[] big = new byte[10000];
		// A non-zero last byte shows the tail of the stream is read, not left as zero.
		big[9999] = 7;
		assertArrayEquals(big, SimLoader.getStreamBytes(new ByteArrayInputStream(big)));
	}
}
