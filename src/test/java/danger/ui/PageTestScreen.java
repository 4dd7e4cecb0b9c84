package danger.ui;

/**
 * A screen without a display for the page engine's tests (danger.kimba): pens draw into bitmaps,
 * fonts are the system's TrueType fonts.
 */
public class PageTestScreen extends ScreenImpl
{
	public static void install()
	{
		if (Screen.sRoot == null)
			Screen.installScreen(new PageTestScreen());
	}

	PageTestScreen()
	{
		super(240, 160);
	}

	public Pen createPen(int left, int top)
	{
		return new Bitmap(240, 160).createPen();
	}

	Pen createBitmapPen(Bitmap bitmap, int width, int height)
	{
		return new SimBitmapPen(bitmap, width, height);
	}

	Font createFont(String name)
	{
		return null;
	}

	Typeface createTypeface(byte[] data)
	{
		return new SimTypeface(data);
	}

	void getScreenBitmap(Bitmap dest)
	{
	}

	public void off2On()
	{
	}
}
