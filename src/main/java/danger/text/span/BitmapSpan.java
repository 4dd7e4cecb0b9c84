package danger.text.span;

import danger.ui.Bitmap;

/**
 * Shows a bitmap in place of the text it covers (as a smiley in place of ":-)").
 */
public class BitmapSpan implements CharacterSpan
{
	public static final Class BITMAP_SPAN_TYPE = BitmapSpan.class;

	private Bitmap mBitmap;

	/**
	 * align and relation place the bitmap against the line; here every bitmap is drawn with its
	 * bottom on the baseline, so they are not kept.
	 */
	public BitmapSpan(Bitmap bitmap, int align, int relation)
	{
		// When measured and drawn, the bitmap's width replaces the covered text's width.
		mBitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}
}
