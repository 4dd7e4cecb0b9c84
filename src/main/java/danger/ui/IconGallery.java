package danger.ui;

import danger.system.Bitmaps;

/**
 * The built-in icon sets (gallery 0 contact icons, 1 event icons), each in sizes. Icon i of
 * gallery g in size s is the system bitmap -(20000 + 1000 g + 100 s + i); a set ends at the
 * first missing bitmap.
 */
public class IconGallery
{
	private static final int	kBaseID = 20000;

	private static final int bitmapID(int inGallery, int inSize, int inIndex)
	{
		// Example: gallery 1, size 2, icon 5 is -(20000 + 1000 + 200 + 5) = -21205.
		return -(kBaseID + 1000 * inGallery + 100 * inSize + inIndex);
	}

	public static Bitmap getIcon(int inGallery, int inSize, int inIndex)
	{
		// Indices are limited to 0–99, the 100 ids of one size.
		if (inIndex < 0 || inIndex >= 100)
			return null;
		return Bitmaps.get(bitmapID(inGallery, inSize, inIndex));
	}

	public static int getIconCount(int inGallery, int inSize)
	{
		int n = 0;
		// Counting stops at the first missing icon.
		while (n < 100 && getIcon(inGallery, inSize, n) != null)
			n++;
		return n;
	}

	/**
	 * The icon of a contact that has none of its own: system bitmap -(20000 + 900 + size).
	 */
	public static Bitmap getGenericContactIcon(int inSize)
	{
		return Bitmaps.get(-(kBaseID + 900 + inSize));
	}
}
