package danger.util;

/**
 * LZSS decoder: a 4096-byte window that starts filled with spaces and is written from 4078, flag
 * bytes read low bit first (1 = a literal byte, 0 = a two-byte reference holding a 12-bit window
 * position and a 4-bit length, plus 3, of 3 to 18 bytes).
 */
public class Lzss
{
	private static final int N = 4096;
	private static final int F = 18;
	private static final int THRESHOLD = 2;

	/**
	 * Decodes length bytes of in from offset into out, stopping when either runs out; returns the
	 * number of bytes written.
	 */
	public static int decode(byte[] in, int offset, int length, byte[] out)
	{
		byte[] window = new byte[N];
		// Only the first N - F bytes start as spaces; the last 18 start as zero.
		for (int i = 0; i < N - F; i++) {
			window[i] = ' ';
		}
		int r = N - F;
		int end = offset + length;
		int o = 0;
		int flags = 0;
		int p = offset;
		while (o < out.length) {
			// The 0xff00 set on each flag byte leaves bit 8 set for eight shifts. When it clears,
			// the next flag byte is read.
			flags >>= 1;
			if ((flags & 0x100) == 0) {
				if (p >= end) {
					break;
				}
				flags = (in[p++] & 0xff) | 0xff00;
			}
			if ((flags & 1) != 0) {
				if (p >= end) {
					break;
				}
				byte c = in[p++];
				out[o++] = c;
				window[r] = c;
				r = (r + 1) & (N - 1);
			} else {
				// A reference needs both of its bytes, or decoding stops.
				if (p + 1 >= end) {
					break;
				}
				int i = in[p++] & 0xff;
				int j = in[p++] & 0xff;
				// Example: bytes 0x34, 0x5A give position 0x534 and j = 0xA + 2 = 12. The loop
				// then copies 13 bytes.
				i |= (j & 0xf0) << 4;
				j = (j & 0x0f) + THRESHOLD;
				// The copy goes byte by byte through the window, so a reference that overlaps r
				// repeats bytes it has just written.
				for (int k = 0; k <= j && o < out.length; k++) {
					byte c = window[(i + k) & (N - 1)];
					out[o++] = c;
					window[r] = c;
					r = (r + 1) & (N - 1);
				}
			}
		}
		return o;
	}
}
