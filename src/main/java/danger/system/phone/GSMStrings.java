package danger.system.phone;

/**
 * Conversions between text and the forms the modem and the SIM use: hex digits, and the GSM
 * 03.38 default alphabet, one character per byte ("8-bit unpacked", as in SIM alpha tags).
 */
public class GSMStrings
{
	/** The default alphabet: the character at each code 0..127 (0x1B is the escape). */
	public static final String kAlphabet =
		"@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
		+ "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u001B\u00C6\u00E6\u00DF\u00C9"
		+ " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
		+ "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
		+ "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

	/** The extension table: the code after the escape, and its character. */
	public static final String kExtensionCodes = "\n\u0014\u0028\u0029\u002F\u003C\u003D\u003E\u0040\u0065";
	public static final String kExtensionChars = "\f^{}\\[~]|\u20AC";

	private static final String kHexDigits = "0123456789ABCDEF";

	/**
	 * value as exactly digits upper-case hex digits, e.g. (255, 6) gives "0000FF".
	 */
	public static String toHexString(int value, int digits)
	{
		char[] out = new char[digits];
		for (int i = digits - 1; i >= 0; i--)
		{
			out[i] = kHexDigits.charAt(value & 0xF);
			value >>>= 4;
		}
		return new String(out);
	}

	public static String toHexString(byte[] bytes)
	{
		StringBuffer out = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
			out.append(toHexString(bytes[i] & 0xFF, 2));
		return out.toString();
	}

	/**
	 * The bytes of at most maxDigits hex digits of s, starting at offset; a trailing odd digit is
	 * dropped. Throws NumberFormatException for a character that is not a hex digit.
	 */
	public static byte[] hexStringToByteArray(String s, int offset, int maxDigits)
	{
		int digits = Math.min(maxDigits, s.length() - offset) / 2 * 2;
		if (digits < 0)
			digits = 0;
		byte[] out = new byte[digits / 2];
		for (int i = 0; i < out.length; i++)
		{
			int hi = Character.digit(s.charAt(offset + 2 * i), 16);
			int lo = Character.digit(s.charAt(offset + 2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new NumberFormatException("not hex: " + s);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * s in the default alphabet, each code as two hex digits (the form of +CUSD with a hex
	 * character set), e.g. "*#100#" gives "2A2331303023". Characters outside the alphabet become
	 * '?'.
	 */
	public static String toGSM0707HexString(String s)
	{
		return toHexString(toGSM8BitUnpacked(s));
	}

	/**
	 * The reverse of toGSM0707HexString. Throws NumberFormatException for text that is not hex.
	 */
	public static String fromGSM0707HexString(String hex)
	{
		byte[] bytes = hexStringToByteArray(hex, 0, hex.length());
		return fromGSM8BitUnpacked(bytes, 0, bytes.length);
	}

	/**
	 * s as default-alphabet codes, one per byte (two for a character of the extension table).
	 */
	public static byte[] toGSM8BitUnpacked(String s)
	{
		StringBuffer codes = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int code = (c == 0x1B) ? -1 : kAlphabet.indexOf(c);
			if (code >= 0)
			{
				codes.append((char) code);
				continue;
			}
			int ext = kExtensionChars.indexOf(c);
			if (ext >= 0)
			{
				codes.append((char) 0x1B);
				codes.append(kExtensionCodes.charAt(ext));
			}
			else
				codes.append((char) kAlphabet.indexOf('?'));
		}
		byte[] out = new byte[codes.length()];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) codes.charAt(i);
		return out;
	}

	/**
	 * Decodes count default-alphabet bytes from offset; a 0xFF byte (unused space on the SIM)
	 * ends the text.
	 */
	public static String fromGSM8BitUnpacked(byte[] bytes, int offset, int count)
	{
		StringBuffer out = new StringBuffer();
		for (int i = offset; i < offset + count; i++)
		{
			int code = bytes[i] & 0xFF;
			if (code == 0xFF)
				break;
			code &= 0x7F;
			if (code == 0x1B && i + 1 < offset + count)
			{
				int ext = kExtensionCodes.indexOf((char) (bytes[++i] & 0x7F));
				out.append((ext >= 0) ? kExtensionChars.charAt(ext) : ' ');
			}
			else
				out.append(kAlphabet.charAt(code));
		}
		return out.toString();
	}
}
