package danger.ui;

import danger.app.Application;
import danger.system.HardwareCapabilities;

/**
 * The device screen. One screen is installed (sRoot); views are drawn through its pens into a
 * back buffer, and off2On() shows that buffer.
 */
public abstract class Screen
{
	public static Screen sRoot;

	/**
	 * These are set by the ScreenImpl constructor and stay 0 until a screen is made.
	 */
	static int sWidth;
	static int sHeight;

	/** Height of the title bar drawn above a titled window's content. */
	static final int kTitleBarHeight = 16;

	/** A pen drawing on the back buffer with its origin at (left, top). */
	public abstract Pen createPen(int left, int top);

	abstract Pen createBitmapPen(Bitmap bitmap, int width, int height);

	abstract Font createFont(String name);

	abstract Typeface createTypeface(byte[] data);

	/** Fills dest with what the screen shows. */
	abstract void getScreenBitmap(Bitmap dest);

	/** Copies the back buffer to the visible screen. */
	public abstract void off2On();

	public static void installScreen(Screen screen)
	{
		sRoot = screen;
		// Only a ScreenImpl keeps a default font for new pens; any other screen gets none set
		// here.
		if (screen instanceof ScreenImpl)
			((ScreenImpl) screen).mDefaultFont = Font.findSystemFont();
	}

	public static int getWidth()
	{
		return sWidth;
	}

	public static int getHeight()
	{
		return sHeight;
	}

	/** False on a gray screen (color spaces 257..265). */
	public static boolean isColor()
	{
		int space = HardwareCapabilities.getScreenColorSpace();
		return space < 257 || space > 265;
	}

	public static int getTitleBarHeight()
	{
		return kTitleBarHeight;
	}

	public static Bitmap getScreenBitmap()
	{
		// A new bitmap on each call, sized from the static screen size and filled by the installed
		// screen, so sRoot must be set.
		Bitmap b = new Bitmap(sWidth, sHeight);
		sRoot.getScreenBitmap(b);
		return b;
	}

	public static boolean isScreenWindowActive(ScreenWindow w)
	{
		return WindowManager.isScreenWindowActive(w);
	}

	/** True when the window in front asks that the key guard not come up. */
	public static boolean keyGuardIsBlocked()
	{
		Window w = WindowManager.getFrontWindow();
		// No front window, or one that is not a screen window, never blocks the key guard.
		return w instanceof ScreenWindow && ((ScreenWindow) w).blocksKeyGuard();
	}

	/** Makes app the one whose windows are shown and which gets the keys. */
	public static void setFrontApplication(Application app)
	{
		WindowManager.setFrontApplication(app);
	}
}
