package danger.ui;

/** The simulator's pen for drawing into a bitmap: a SimPen on the bitmap's image, clipped to it. */
class SimBitmapPen extends SimPen
{
	SimBitmapPen(Bitmap bitmap, int width, int height)
	{
		super(bitmap.mImage.createGraphics());
		r = width;
		b = height;
		// Drawing is clipped to width by height, which can be smaller than the bitmap.
		mGraphics.setClip(0, 0, width, height);
		// Pens start with the system font.
		mFont = (DeviceFont) Font.findSystemFont();
	}
}
