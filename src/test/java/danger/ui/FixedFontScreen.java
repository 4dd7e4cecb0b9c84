package danger.ui;

/**
 * A screen for tests without a display: every font it makes has 6 pixel wide characters.
 */
public class FixedFontScreen extends Screen
{
	/**
	 * Installs only when no screen exists yet, so a screen another test already installed stays.
	 */
	static void install()
	{
		if (Screen.sRoot == null)
			Screen.installScreen(new FixedFontScreen());
	}

	public static class FixedFont extends Font
	{
		/**
		 * Every character is 6 pixels, so a width of 60 holds exactly 10 characters.
		 */
		public int charWidth(int c) { return 6; }
		public int getAscent() { return 9; }
		public int getDescent() { return 3; }
		public int getGap() { return 0; }
		public String getName() { return "Fixed6"; }
		public String getFamily() { return "Fixed"; }
		public int getSize() { return 6; }
		public int getStyle() { return 0; }
	}

	public Pen createPen(int left, int top) { return null; }
	Pen createBitmapPen(Bitmap bitmap, int width, int height) { return null; }
	Font createFont(String name) { return new FixedFont(); }
	Typeface createTypeface(byte[] data) { return null; }
	void getScreenBitmap(Bitmap dest) { }
	public void off2On() { }
}
