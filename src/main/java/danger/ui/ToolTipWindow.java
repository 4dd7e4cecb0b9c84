package danger.ui;

/**
 * A small box of text over a window, shown until the next key (which still goes to the window
 * below).
 */
public class ToolTipWindow extends Window
{
	private static ToolTipWindow sShowing;

	private String mText;

	private ToolTipWindow(String text)
	{
		mText = text;
		Font f = Font.findSystemFont();
		// 3 pixels of padding at the sides and 2 at top and bottom; the width never exceeds the
		// screen width less 4.
		setSize(Math.min(f.getWidth(text) + 6, Screen.getWidth() - 4), f.getAscent() + f.getDescent() + 4);
	}

	/**
	 * Shows text with its top left at (x, y) on the screen (moved to fit), over owner; the
	 * alignment and style arguments are left to the box's plain look here.
	 */
	public static void showToolTip(String text, int x, int y, int alignment, Window owner, int style)
	{
		hideToolTip();
		ToolTipWindow w = new ToolTipWindow(text);
		// Moved to stay on screen; if the box is larger than the screen, the top left edge wins at
		// 0.
		w.setPosition(Math.max(0, Math.min(x, Screen.getWidth() - w.mWidth)),
			Math.max(0, Math.min(y, Screen.getHeight() - w.mHeight)));
		// Only one tip shows at a time, since any earlier one was hidden above.
		sShowing = w;
		w.show();
	}

	public static void hideToolTip()
	{
		ToolTipWindow w = sShowing;
		// Cleared before hide, so a hide that runs during w.hide() finds nothing to hide.
		sShowing = null;
		if (w != null)
			w.hide();
	}

	void paintFrame(Pen p)
	{
		p.setColor(0x000000);
		// The frame lies one pixel outside the window's bounds.
		p.drawRect(mLeft - 1, mTop - 1, mLeft + mWidth + 1, mTop + mHeight + 1);
	}

	public void paint(Pen p)
	{
		Font f = Font.findSystemFont();
		p.setColor(0xffffe0);
		p.fillRect(0, 0, mWidth, mHeight);
		p.setColor(0x000000);
		p.setFont(f);
		p.drawText(3, 2 + f.getAscent(), mText);
	}
}
