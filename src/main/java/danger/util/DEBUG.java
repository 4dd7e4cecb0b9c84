package danger.util;

/**
 * Debug output to the simulator's console.
 */
public class DEBUG
{
	public static void p(Object message)
	{
		System.out.println(message);
	}

	/**
	 * category names the part of the system that logs; every category is printed here.
	 */
	public static void p(Object message, int category)
	{
		System.out.println(message);
	}

	/**
	 * Prints the bytes from offset to the end, 16 to a line, in hex; with showOffsets each line
	 * starts with its offset, and with showAscii it ends with the printable characters.
	 */
	public static void hexDump(byte[] data, int offset, boolean showOffsets, boolean showAscii)
	{
		StringBuffer line = new StringBuffer();
		// An offset at or past the end prints nothing.
		for (int start = offset; start < data.length; start += 16) {
			line.setLength(0);
			if (showOffsets) {
				// Offsets count from offset, not from the start of the array, zero-padded to six
				// hex digits.
				String o = Integer.toHexString(start - offset);
				for (int k = o.length(); k < 6; k++) {
					line.append('0');
				}
				line.append(o).append(": ");
			}
			int end = Math.min(start + 16, data.length);
			// A short last line is padded with spaces so the character column lines up.
			for (int i = start; i < start + 16; i++) {
				if (i < end) {
					int b = data[i] & 0xff;
					line.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16)).append(' ');
				} else {
					line.append("   ");
				}
			}
			if (showAscii) {
				line.append(' ');
				for (int i = start; i < end; i++) {
					char c = (char) (data[i] & 0xff);
					// Only printable ASCII, 32 to 126, is shown; any other byte prints as '.'.
					line.append((c >= 32 && c < 127) ? c : '.');
				}
			}
			System.out.println(line);
		}
	}
}
