package danger.ui;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

/**
 * A font, found by name ("Bort9", "BortBold12", "Knob6", ...). The screen loads device fonts from
 * font files; where no such file exists, the font is made from a TrueType font of the system of
 * the same size and weight.
 */
public abstract class Font
{
	/** Where the TrueType fonts used in place of missing device fonts are looked for. */
	private static final String kFallbackDir = "/usr/share/fonts/truetype/dejavu/";

	/**
	 * Both caches are touched only under the sFonts lock in findFont. Typefaces are keyed by file
	 * name, one per file.
	 */
	private static Hashtable sFonts = new Hashtable();
	private static Hashtable sTypefaces = new Hashtable();

	public abstract int charWidth(int c);

	public abstract int getAscent();

	public abstract int getDescent();

	public abstract int getGap();

	public abstract String getName();

	public abstract String getFamily();

	public abstract int getSize();

	public abstract int getStyle();

	public int getWidth(String s)
	{
		return getWidth(s, 0, s.length());
	}

	/** Width of len characters of s from offset. */
	public int getWidth(String s, int offset, int len)
	{
		int w = 0;
		for (int i = offset; i < offset + len; i++)
			w += charWidth(s.charAt(i));
		return w;
	}

	/** Width of len one-byte (Latin-1) characters from offset. */
	public int getWidth(byte[] text, int offset, int len)
	{
		int w = 0;
		for (int i = offset; i < offset + len; i++)
			w += charWidth(text[i] & 0xff);
		return w;
	}

	public int getAdvance(String s)
	{
		return getWidth(s);
	}

	/** How many characters of s from start fit, left to right, in width pixels. */
	public int getFitLtoR(String s, int start, int width)
	{
		int w = 0;
		int i = start;
		while (i < s.length()) {
			w += charWidth(s.charAt(i));
			// A character that would pass the width is not counted. Example: widths of 5 each and
			// width 12 fit 2 characters.
			if (w > width)
				break;
			i++;
		}
		return i - start;
	}

	public static Font findFont(String name)
	{
		// The whole lookup holds the lock, so each name is made at most once.
		synchronized (sFonts) {
			Font f = (Font) sFonts.get(name);
			if (f == null) {
				f = Screen.sRoot.createFont(name);
				// A device font is tried first; TrueType is used only when that gives null.
				if (f == null)
					f = createSystemTrueTypeFont(name);
				// A name no font could be made for is not cached. It is tried again on the next
				// call, and null is returned.
				if (f != null)
					sFonts.put(name, f);
			}
			return f;
		}
	}

	public static Font findSystemFont()
	{
		return findFont("Bort9");
	}

	public static Font findBoldSystemFont()
	{
		return findFont("BortBold9");
	}

	public static Font findItalicSystemFont()
	{
		return findFont("BortItalic9");
	}

	public static Font findBoldItalicSystemFont()
	{
		return findFont("BortBoldItalic9");
	}

	public static Font findOutlineSystemFont()
	{
		return findFont("BortOutline9");
	}

	public static Font findBoldOutlineSystemFont()
	{
		return findFont("BortBoldOutline9");
	}

	public static Font findItalicOutlineSystemFont()
	{
		return findFont("BortItalicOutline9");
	}

	/**
	 * The stand-in for a device font without a font file: size from the last number in the name
	 * ("Fixed4x8" is 8), bold, italic and outline from the words in it.
	 */
	private static Font createSystemTrueTypeFont(String name)
	{
		int end = name.length();
		// Example: for "Fixed4x8", end stays at the end, the digits back to 'x' give "8", and the
		// size is 8. A name with no digits gets size 9.
		while (end > 0 && !Character.isDigit(name.charAt(end - 1)))
			end--;
		int start = end;
		while (start > 0 && Character.isDigit(name.charAt(start - 1)))
			start--;
		int size = start < end ? Integer.parseInt(name.substring(start, end)) : 9;

		boolean bold = name.indexOf("Bold") != -1;
		boolean italic = name.indexOf("Italic") != -1;
		// Style bits: bold 2, italic 4, outline 8. Outline has no file of its own and only changes
		// the style passed.
		int style = (bold ? 2 : 0) | (italic ? 4 : 0) | (name.indexOf("Outline") != -1 ? 8 : 0);
		String file = "DejaVuSans" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : "")) + ".ttf";

		Typeface face = (Typeface) sTypefaces.get(file);
		if (face == null) {
			try {
				File f = new File(kFallbackDir + file);
				// The file is read whole. A read that ends early stops the loop and leaves the
				// rest of the array zero.
				byte[] data = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0)
						break;
					n += r;
				}
				in.close();
				face = Screen.sRoot.createTypeface(data);
			} catch (Exception e) {
				System.err.println("Font: no font for " + name + ": " + e);
				return null;
			}
			sTypefaces.put(file, face);
		}
		return face.createFont(size, style);
	}
}
