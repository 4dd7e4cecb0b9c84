package danger.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers over byte arrays: big-endian numbers, comparisons and UTF-8 decoding.
 */
public class ByteArray
{
	/**
	 * Reads the big-endian int at offset.
	 */
	public static int readInt(byte[] b, int offset)
	{
		// Each byte is masked to 0..255 before shifting, so a negative byte does not sign-extend
		// into the higher bytes.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
			| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	/**
	 * Reads the big-endian, signed short at offset.
	 */
	public static int readShort(byte[] b, int offset)
	{
		// The short cast restores the sign: bytes ff fe give -2.
		return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
	}

	/**
	 * Writes value big-endian at offset.
	 */
	public static void writeInt(byte[] b, int offset, int value)
	{
		// The byte cast keeps only the low 8 bits of each shift, so no masks are needed.
		b[offset] = (byte) (value >> 24);
		b[offset + 1] = (byte) (value >> 16);
		b[offset + 2] = (byte) (value >> 8);
		b[offset + 3] = (byte) value;
	}

	/**
	 * Compares two byte ranges as unsigned bytes, the shorter range first where one is a prefix
	 * of the other; 0 means equal.
	 */
	public static int compareTo(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength)
	{
		int n = Math.min(aLength, bLength);
		for (int i = 0; i < n; i++) {
			// The result is the difference of the first unequal bytes as unsigned values (0x80
			// against 0x7f gives 1), so only its sign matters.
			int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (d != 0) {
				return d;
			}
		}
		// Equal as far as the shorter goes: the shorter range sorts first.
		return aLength - bLength;
	}

	public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length)
	{
		// A range outside either array gives false instead of throwing.
		if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the length bytes of b at offset equal the first length bytes of prefix.
	 */
	public static boolean startsWith(byte[] b, int offset, int length, byte[] prefix)
	{
		return length <= prefix.length && regionMatches(b, offset, prefix, 0, length);
	}

	/**
	 * Reads the stream to its end.
	 */
	public static byte[] fromStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Stops at the end of the stream; the stream is not closed here.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes the UTF-8 character at offset (bytes before end only). Returns the character in
	 * the low 16 bits and its encoded length in the high 16 bits; a bad or cut-off sequence gives
	 * U+FFFD with length 1, and offset at end gives U+FFFD with length 0.
	 */
	public static int decodeUtf8Char(byte[] b, int offset, int end)
	{
		// Length 0 in the high half tells the caller that no byte was used.
		if (offset >= end) {
			return 0xFFFD;
		}
		int c = b[offset] & 0xff;
		int len;
		int value;
		if (c < 0x80) {
			return (1 << 16) | c;
		} else if ((c & 0xe0) == 0xc0) {
			len = 2;
			value = c & 0x1f;
		} else if ((c & 0xf0) == 0xe0) {
			len = 3;
			value = c & 0x0f;
		} else {
			// Only 1- to 3-byte sequences are read, so nothing above U+FFFF; a 4-byte lead or a
			// stray continuation byte gives U+FFFD.
			return (1 << 16) | 0xFFFD;
		}
		if (offset + len > end) {
			return (1 << 16) | 0xFFFD;
		}
		for (int i = 1; i < len; i++) {
			int cc = b[offset + i] & 0xff;
			if ((cc & 0xc0) != 0x80) {
				return (1 << 16) | 0xFFFD;
			}
			// Six payload bits come from each continuation byte: E2 82 AC gives 0x20AC with length
			// 3.
			value = (value << 6) | (cc & 0x3f);
		}
		return (len << 16) | value;
	}
}
