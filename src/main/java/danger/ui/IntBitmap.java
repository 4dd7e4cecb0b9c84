package danger.ui;

/** A bitmap made from ARGB ints in row order, as the JPEG decoder produces them. */
public class IntBitmap extends Bitmap
{
	public IntBitmap(int[] argb, int width, int height, int colorSpace, int transparentColor, int paletteFlags)
	{
		super(argb, width, height, colorSpace, transparentColor, paletteFlags);
	}
}
