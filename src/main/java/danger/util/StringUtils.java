package danger.util;

import danger.ui.Font;
import danger.ui.Pen;

public class StringUtils
{
	private static final String kEllipsis = "...";

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean equalsHandleNulls(Object a, Object b)
	{
		// a's equals decides, so a and b swapped can differ when their equals methods disagree.
		return (a == null) ? (b == null) : a.equals(b);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		return startsWithIgnoreCase(s, 0, prefix);
	}

	/**
	 * True when s has prefix at offset, ignoring case.
	 */
	public static boolean startsWithIgnoreCase(String s, int offset, String prefix)
	{
		// An offset outside s gives false rather than an exception.
		return s != null && prefix != null && s.regionMatches(true, offset, prefix, 0, prefix.length());
	}

	/**
	 * The number at the start of s: an optional '-' and the digits up to the first non-digit;
	 * 0 when there are none.
	 */
	public static int toInt(String s)
	{
		return toInt(s, 0);
	}

	public static int toInt(String s, int start)
	{
		if (s == null) {
			return 0;
		}
		int i = start;
		int n = s.length();
		boolean negative = false;
		// A leading '+' is skipped as well.
		if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
			negative = s.charAt(i) == '-';
			i++;
		}
		int value = 0;
		for (; i < n; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			// There is no range check, so digits beyond the int range wrap around.
			value = value * 10 + (c - '0');
		}
		return negative ? -value : value;
	}

	public static String trimWhitespace(String s)
	{
		return (s == null) ? null : s.trim();
	}

	/**
	 * Return or enter: the keys that activate the focused item.
	 */
	public static boolean isActivateChar(char c)
	{
		return c == '\r' || c == '\n';
	}

	/**
	 * A character that types something: not a control character and not one of the private-use
	 * codes that stand for the device's special keys.
	 */
	public static boolean isPrintable(char c)
	{
		// 0xE000 to 0xF8FF is the Unicode private use area; 0xFFFF is not a character.
		return !Character.isISOControl(c) && (c < 0xE000 || c > 0xF8FF) && c != 0xFFFF;
	}

	public static boolean isHexDigit(char c)
	{
		return Character.digit(c, 16) >= 0;
	}

	/**
	 * Pairs of hex digits to bytes; an odd last digit is ignored.
	 */
	public static byte[] hexStringToBytes(String s)
	{
		// Example: "0aFf" gives {0x0a, 0xff}, and "abc" gives one byte.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
		}
		return b;
	}

	/**
	 * s.substring(begin, end) with both ends kept inside s.
	 */
	public static String substring(CharSequence s, int begin, int end)
	{
		int n = s.length();
		begin = MathUtils.clamp(begin, 0, n);
		// end is kept at or after begin, so begin > end gives "" instead of throwing.
		end = MathUtils.clamp(end, begin, n);
		return s.subSequence(begin, end).toString();
	}

	public static String stripChar(String s, char c)
	{
		if (s == null || s.indexOf(c) < 0) {
			return s;
		}
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				b.append(s.charAt(i));
			}
		}
		return b.toString();
	}

	/**
	 * Line ends as CR LF: a lone CR or LF becomes CR LF, an existing CR LF stays.
	 */
	public static String toStringCRLF(String s)
	{
		if (s == null) {
			return null;
		}
		StringBuffer b = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r') {
				b.append("\r\n");
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					i++;
				}
			} else if (c == '\n') {
				b.append("\r\n");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Hides a password from a casual reader of stored data. Printable ASCII is mirrored within its
	 * range, so applying it twice gives back the original.
	 */
	public static String obscure(String s)
	{
		if (s == null) {
			return null;
		}
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] >= 33 && c[i] <= 126) {
				// 159 - c maps 33 to 126 and back. 'A' (65) becomes '^' (94), and 159 - 94 = 65.
				c[i] = (char) (159 - c[i]);
			}
		}
		return new String(c);
	}

	/**
	 * 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st.
	 */
	public static String getOrdinalNumberString(int n)
	{
		String suffix = "th";
		// 11 to 13 always take "th": 112 gives "112th", 21 gives "21st". Negative n always gets
		// "th".
		int lastTwoDigits = n % 100;
		if (lastTwoDigits < 11 || lastTwoDigits > 13) {
			switch (n % 10) {
			case 1: suffix = "st"; break;
			case 2: suffix = "nd"; break;
			case 3: suffix = "rd"; break;
			}
		}
		return n + suffix;
	}

	/**
	 * A size in bytes with the unit that suits it: bytes below 1K, then K, then M.
	 */
	public static String makeSizeString(int size)
	{
		if (size < 1024) {
			return makeSizeString(size, 1);
		}
		if (size < 1024 * 1024) {
			return makeSizeString(size, 1024);
		}
		return makeSizeString(size, 1024 * 1024);
	}

	/**
	 * size in the given unit (1, 1024 or 1024*1024 bytes) with its suffix B, K or M; values below
	 * 10 keep one decimal, e.g. "1.5M", larger ones are rounded, e.g. "120K".
	 */
	public static String makeSizeString(long size, int unit)
	{
		String suffix = (unit >= 1024 * 1024) ? "M" : ((unit >= 1024) ? "K" : "B");
		if (unit == 1) {
			return size + suffix;
		}
		// Rounded to the nearest tenth. Example: 1536 bytes in K gives (15360 + 512) / 1024 = 15,
		// so "1.5K". 2048 gives 20, so "2K". 122880 gives 1200, so "120K".
		long tenths = (size * 10 + unit / 2) / unit;
		if (tenths < 100 && tenths % 10 != 0) {
			return (tenths / 10) + "." + (tenths % 10) + suffix;
		}
		return ((tenths + 5) / 10) + suffix;
	}

	public static int widestWidth(String[] strings, Font font)
	{
		int widest = 0;
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] != null) {
				widest = Math.max(widest, font.getWidth(strings[i]));
			}
		}
		return widest;
	}

	/**
	 * Shortens s to fit width pixels in font, marking the cut with "...". Flag 4 cuts at the
	 * start and keeps the end (as for phone numbers); otherwise the end is cut.
	 */
	public static String truncate(String s, int width, Font font, int flags)
	{
		// null is returned unchanged.
		if (s == null || font.getWidth(s) <= width) {
			return s;
		}
		boolean atStart = (flags & 4) != 0;
		int n = s.length();
		// The longest part of s that fits beside the ellipsis.
		int lo = 0;
		int hi = n;
		while (lo < hi) {
			// Rounding mid up keeps the range shrinking. Rounding down would repeat forever once
			// hi = lo + 1.
			int mid = (lo + hi + 1) >> 1;
			String t = atStart ? kEllipsis + s.substring(n - mid) : s.substring(0, mid) + kEllipsis;
			if (font.getWidth(t) <= width) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		// If even "..." alone does not fit, lo is 0 and the result is just "...", wider than
		// width.
		return atStart ? kEllipsis + s.substring(n - lo) : s.substring(0, lo) + kEllipsis;
	}

	/**
	 * The first line of s, cut to fit width pixels in font; null gives "".
	 */
	public static String makeDisplayString(String s, int width, Font font)
	{
		if (s == null) {
			return "";
		}
		int end = s.length();
		for (int i = 0; i < end; i++) {
			char c = s.charAt(i);
			if (c == '\r' || c == '\n') {
				end = i;
				break;
			}
		}
		// Flag 2 lacks bit 4, so the end of the line is what gets cut.
		return truncate(s.substring(0, end), width, font, 2);
	}

	/**
	 * Draws makeDisplayString(s, width, font) at x, y in font; returns the width drawn.
	 */
	public static int drawDisplayString(Pen p, int x, int y, String s, int width, Font font)
	{
		String d = makeDisplayString(s, width, font);
		p.setFont(font);
		p.drawText(x, y, d);
		return font.getWidth(d);
	}
}
