package danger.audio;

/**
 * Sound file formats.
 */
public class Format
{
	/**
	 * The MIME type of the sound data, from its first bytes; null when no codec knows it.
	 */
	public static String determineMimeType(byte[] data)
	{
		// Without an installed engine the codec is 0, so the type is null.
		int codec = AudioManager.getCodec(data);
		return (codec == 0) ? null : AudioManager.getCodecMimeType(codec);
	}
}
