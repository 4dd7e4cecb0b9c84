package danger.ui;

/**
 * Color space codes as the image decoders report them: 257..263 gray (1, 2, 4, 8, 16 bits, then
 * gray with alpha at 8 and 16 bits), 265 16-bit gray, 517..521 palette (1, 2, 4, 8, 16 bits), 769
 * RGB, 770 RGBA, 771 and 772 their 16-bit forms, 773 32-bit ARGB (what decoded bitmaps hold here), 774 16-bit 5-6-5 RGB.
 * 1025 and 1026 are YCbCr 4:2:2 and 4:2:0, which no decoder here produces.
 */
public class ColorSpace
{
	private static final int[] sCodes = {
		257, 258, 259, 260, 261, 262, 263, 265, 517, 518, 519, 520, 521, 769, 770, 771, 772, 773, 774, 1025, 1026
	};
	/**
	 * Index for index with sCodes, so a new code needs an entry in both; 4:2:0 shares chroma among
	 * four pixels, hence 12.
	 */
	private static final int[] sBits = {
		1, 2, 4, 8, 16, 16, 32, 16, 1, 2, 4, 8, 16, 24, 32, 48, 64, 32, 16, 16, 12
	};

	public static boolean isYCbCr422(int space)
	{
		return space == 1025;
	}

	public static boolean isYCbCr420(int space)
	{
		return space == 1026;
	}

	/** Bits per pixel of a space; 16 for a code not in the table (the screen's 5-6-5). */
	public static int bitsPerPixel(int space)
	{
		for (int i = 0; i < sCodes.length; i++) {
			if (sCodes[i] == space)
				return sBits[i];
		}
		return 16;
	}
}
