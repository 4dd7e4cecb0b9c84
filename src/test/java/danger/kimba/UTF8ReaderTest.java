package danger.kimba;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UTF8ReaderTest
{
	@Test
	public void decodesSliceAndMarksBadBytes() throws Exception
	{
		byte[] b = "xA\u00e9\u20ac\0".getBytes("UTF-8");
		UTF8ByteArrayReader r = new UTF8ByteArrayReader();
		// Starts at index 1, leaving out the 'x'. The last char expected is U+FFFD.
		r.init(b, 1, b.length - 1);
		char[] out = new char[8];
		int n = r.read(out, 0, 8);
		assertEquals("A\u00e9\u20ac\ufffd", new String(out, 0, n));
		assertEquals(-1, r.read(out, 0, 8));
	}
}
