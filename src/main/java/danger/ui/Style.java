package danger.ui;

/**
 * The colors and fonts views draw with: a table of 0xRRGGBB colors by index. Views share the
 * system style until one changes a color of its own (View.setStyleColor).
 *
 * Indices: 0 background, 1 focused background, 2 disabled or group background, 3 frame,
 * 4 focused frame, 5 title bar, 6 label, 7 label on focus, 8 disabled label, 9 light text,
 * 10 light text on focus, 11 title text, 28 alternate row, 30 fill of a selected row, 49 and 50 text and
 * outline on pictures, 62 dark line, 70 text on pictures when focused; the rest are black.
 */
public class Style
{
	static final int kBackground = 0;
	static final int kFocusedBackground = 1;
	static final int kDisabledBackground = 2;
	static final int kFrame = 3;
	static final int kFocusedFrame = 4;
	static final int kTitleBar = 5;
	static final int kLabel = 6;
	static final int kFocusedLabel = 7;
	static final int kDisabledLabel = 8;
	static final int kLightText = 9;
	static final int kFocusedLightText = 10;
	static final int kTitleText = 11;

	private static Style sSystemStyle;

	/** Index of the font controls draw their text in (setStyleFont). */
	static final int kControlFont = 73;

	/**
	 * 80 entries, so valid indices run from 0 to 79; entries the constructor does not set stay 0.
	 */
	private int[] mColors = new int[80];
	private Font[] mFonts = new Font[80];
	private Font mMenuFont;
	private Font mMenuBoldFont;

	private Style()
	{
		int[] c = mColors;
		c[0] = 0xffffff;
		c[1] = 0x2850a0;
		c[2] = 0xdcdcdc;
		c[3] = 0x808080;
		c[4] = 0x000000;
		c[5] = 0x305090;
		c[6] = 0x000000;
		c[7] = 0xffffff;
		c[8] = 0x909090;
		c[9] = 0x606060;
		c[10] = 0xc8d4f0;
		c[11] = 0xffffff;
		c[14] = 0x2850a0;
		c[18] = 0x203080;
		c[28] = 0xececec;
		c[30] = 0x2850a0;
		c[49] = 0xffffff;
		c[50] = 0x000000;
		c[62] = 0x404040;
		c[70] = 0xffff80;
	}

	/** A copy of another style. */
	Style(Style s)
	{
		// The arrays are copied, so changing the copy's colours or font slots leaves the source
		// unchanged; the Font objects themselves are shared.
		System.arraycopy(s.mColors, 0, mColors, 0, mColors.length);
		System.arraycopy(s.mFonts, 0, mFonts, 0, mFonts.length);
		mMenuFont = s.mMenuFont;
		mMenuBoldFont = s.mMenuBoldFont;
	}

	/**
	 * Synchronized, so that only one system style is created even when several threads ask first.
	 */
	public static synchronized Style getSystemStyle()
	{
		if (sSystemStyle == null)
			sSystemStyle = new Style();
		return sSystemStyle;
	}

	public static Style getDefaultStyle()
	{
		return getSystemStyle();
	}

	public int getColor(int index)
	{
		return mColors[index];
	}

	void setColor(int index, int color)
	{
		mColors[index] = color;
	}

	/** Font index of the style; the system font where none was set. */
	public Font getFont(int index)
	{
		return (mFonts[index] != null) ? mFonts[index] : Font.findSystemFont();
	}

	void setFont(int index, Font f)
	{
		mFonts[index] = f;
	}

	public int getBackgroundColor(boolean focused)
	{
		return getBackgroundColor(true, focused);
	}

	public int getBackgroundColor(boolean enabled, boolean focused)
	{
		// Focus wins over enabled: a focused disabled view gets the focused background.
		if (focused)
			return mColors[kFocusedBackground];
		return enabled ? mColors[kBackground] : mColors[kDisabledBackground];
	}

	public int getFrameColor(boolean focused)
	{
		return mColors[focused ? kFocusedFrame : kFrame];
	}

	public int getFrameColor(boolean enabled, boolean focused)
	{
		// A disabled frame uses the disabled label colour.
		return enabled ? getFrameColor(focused) : mColors[kDisabledLabel];
	}

	public int getLabelColor(boolean focused)
	{
		return getLabelColor(true, focused);
	}

	public int getLabelColor(boolean enabled, boolean focused)
	{
		if (focused)
			return mColors[kFocusedLabel];
		return enabled ? mColors[kLabel] : mColors[kDisabledLabel];
	}

	public int getTextColor(boolean focused)
	{
		return getLabelColor(true, focused);
	}

	public int getTextColor(boolean enabled, boolean focused)
	{
		return getLabelColor(enabled, focused);
	}

	public int getForegroundColor(boolean enabled, boolean focused)
	{
		return getLabelColor(enabled, focused);
	}

	public int getLightTextColor(boolean focused)
	{
		return mColors[focused ? kFocusedLightText : kLightText];
	}

	/** The font of menu items: bold or plain. */
	public Font getMenuFont(boolean bold)
	{
		if (bold) {
			// Looked up on first use and cached; a copy made afterwards shares the cached font.
			if (mMenuBoldFont == null)
				mMenuBoldFont = Font.findBoldSystemFont();
			return mMenuBoldFont;
		}
		if (mMenuFont == null)
			mMenuFont = Font.findSystemFont();
		return mMenuFont;
	}

	/** A check box of 9 by 9 pixels at (x, y), ticked when checked. */
	public static void drawCheckBox(Pen p, Style s, int x, int y, boolean enabled, boolean focused, boolean checked)
	{
		p.setColor(s.getBackgroundColor(enabled, false));
		p.fillRect(x, y, x + 9, y + 9);
		p.setColor(s.getFrameColor(enabled, focused));
		p.drawRect(x, y, x + 9, y + 9);
		if (checked) {
			p.setColor(s.getLabelColor(enabled, false));
			// Two strokes drawing a tick inside the box.
			p.drawLine(x + 2, y + 4, x + 4, y + 6);
			p.drawLine(x + 4, y + 6, x + 7, y + 2);
		}
	}

	/**
	 * A small filled arrow in the box (x, y, width, height): direction 0 up, 1 down, 2 left,
	 * 3 right; dimmed when disabled is set.
	 */
	public static void drawArrow(Pen p, Style s, int x, int y, int width, int height, boolean disabled, int direction)
	{
		p.setColor(disabled ? s.mColors[kDisabledLabel] : s.mColors[kLabel]);
		fillArrow(p, x, y, width, height, direction);
	}

	/** An up arrow above a down arrow, each width by arrowHeight, as popup menus show. */
	public static void drawPopupArrows(Pen p, Style s, int x, int y, int width, int arrowHeight, boolean focused)
	{
		p.setColor(focused ? s.mColors[kFocusedLabel] : s.mColors[kLabel]);
		fillArrow(p, x, y, width, arrowHeight, 0);
		// The down arrow starts 2 pixels below the up arrow.
		fillArrow(p, x, y + arrowHeight + 2, width, arrowHeight, 1);
	}

	private static void fillArrow(Pen p, int x, int y, int width, int height, int direction)
	{
		// r and b are the last pixel column and row. The apex is at the middle, e.g. x + 3 for a
		// width of 7.
		int r = x + width - 1;
		int b = y + height - 1;
		switch (direction) {
		case 0:
			p.fillTriangle(x, b, r, b, x + (width - 1) / 2, y);
			break;
		case 1:
			p.fillTriangle(x, y, r, y, x + (width - 1) / 2, b);
			break;
		case 2:
			p.fillTriangle(r, y, r, b, x, y + (height - 1) / 2);
			break;
		// Any direction other than 0, 1 or 2 draws a right arrow.
		default:
			p.fillTriangle(x, y, x, b, r, y + (height - 1) / 2);
			break;
		}
	}
}
