package danger.ui;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * A screen without a display for tests that draw or look up fonts (the page engine's, windows and
 * keys): pens draw into bitmaps, fonts are the system's TrueType fonts.
 */
public class PageTestScreen extends ScreenImpl
{
	/**
	 * Installs this screen unless it is the screen already. Fonts that another test's screen made
	 * are dropped from the font cache first, so that pages draw in this screen's fonts whatever
	 * test ran before.
	 */
	public static void install()
	{
		if (Screen.sRoot instanceof PageTestScreen)
			return;
		try {
			// Read by reflection; any failure ends the test as a RuntimeException rather than
			// running with stale fonts.
			Field fonts = Font.class.getDeclaredField("sFonts");
			fonts.setAccessible(true);
			((Hashtable) fonts.get(null)).clear();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Screen.installScreen(new PageTestScreen());
	}

	PageTestScreen()
	{
		// 240 by 160 pixels, the same size as the scratch bitmaps that createPen returns.
		super(240, 160);
	}

	/** Windows shown outside a test's own bitmap draw into a scratch bitmap. */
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
