package danger.ui;

/** Colors as 0xRRGGBB ints, read from and written as HTML color strings. */
public class Color
{
	private static final String[] sNames = {
		"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
		"green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"
	};

	private static final int[] sValues = {
		0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff,
		0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff
	};

	/** "#rrggbb", "#rgb", "rrggbb" or one of the sixteen HTML color names; 0 when unreadable. */
	public static int fromString(String s)
	{
		// A null s throws; names match in any case and with surrounding spaces.
		s = s.trim().toLowerCase();
		for (int i = 0; i < sNames.length; i++) {
			if (sNames[i].equals(s))
				return sValues[i];
		}
		if (s.startsWith("#"))
			s = s.substring(1);
		try {
			if (s.length() == 3) {
				int v = Integer.parseInt(s, 16);
				int r = (v >> 8) & 0xf, g = (v >> 4) & 0xf, b = v & 0xf;
				// Each digit doubles: "#abc" gives 0xaabbcc.
				return (r * 0x11) << 16 | (g * 0x11) << 8 | b * 0x11;
			}
			// Any other length parses as one hex number; text that is empty, not hex or too big
			// for an int gives 0.
			return Integer.parseInt(s, 16) & 0xffffff;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Six hex digits, without the '#'. */
	public static String toString(int color)
	{
		// The extra leading digit keeps the zeros: 0xff becomes "10000ff", returned as "0000ff".
		String hex = Integer.toHexString(0x1000000 | (color & 0xffffff));
		return hex.substring(1);
	}
}
