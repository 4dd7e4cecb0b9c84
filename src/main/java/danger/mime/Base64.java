package danger.mime;

/**
 * Base64 (RFC 2045) for data carried in text protocols.
 */
public class Base64
{
	public static String encode(byte[] data)
	{
		// Basic alphabet, '=' padded, one line without breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
