package danger.ui;

/**
 * A heading: an icon and a bold title, with room for buttons at the right and views below.
 * With auto resize it keeps its height just under its lowest child.
 */
public class IconLabel extends Container
{
	public IconLabel()
	{
		this(null, "");
	}

	public IconLabel(Bitmap inIcon, String inTitle)
	{
		mIcon = inIcon;
		mTitle = (inTitle == null) ? "" : inTitle;
		mFont = Font.findBoldSystemFont();
		// Height is the text or the icon, whichever is taller, plus 4. The width is 100 until set.
		setSize(100, Math.max(mFont.getAscent() + mFont.getDescent(), (inIcon == null) ? 0 : inIcon.getHeight()) + 4);
	}

	public void setIcon(Bitmap inIcon)
	{
		mIcon = inIcon;
		invalidate();
	}

	public void setTitle(String inTitle)
	{
		mTitle = (inTitle == null) ? "" : inTitle;
		invalidate();
	}

	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * 0 top, 1 centred in the heading, 2 bottom.
	 */
	public void setIconVerticalAlignment(int inAlignment)
	{
		mIconAlignment = inAlignment;
		invalidate();
	}

	public void setAutoResize(boolean inAutoResize)
	{
		mAutoResize = inAutoResize;
		if (inAutoResize)
			fitHeight();
	}

	public void addChild(View inChild)
	{
		super.addChild(inChild);
		if (mAutoResize)
			fitHeight();
	}

	/**
	 * Adds a button at the right of the heading, left of the buttons already there.
	 */
	public Button addButton(String inTitle)
	{
		Button b = new Button(inTitle);
		// The first button starts from the right edge, each later one left of the last with 1
		// pixel between. Example: width 160, buttons 40 and 30 go at 119 and 88. The width at the
		// first add is used.
		mButtonsLeft = ((mButtonsLeft == 0) ? getWidth() : mButtonsLeft) - b.getWidth() - 1;
		b.setPosition(mButtonsLeft, 1);
		addChild(b);
		b.show();
		return b;
	}

	private final void fitHeight()
	{
		// Starts at the heading height, so the label is never shorter than its heading.
		int bottom = headingHeight();
		for (View v = mFirstChild; v != null; v = v.mSibling)
			if (v.mTop + v.mHeight > bottom)
				bottom = v.mTop + v.mHeight;
		// The height is set only when it changes.
		if (bottom + 2 != getHeight())
			setHeight(bottom + 2);
	}

	private final int headingHeight()
	{
		int h = mFont.getAscent() + mFont.getDescent() + 4;
		if (mIcon != null && mIcon.getHeight() + 4 > h)
			h = mIcon.getHeight() + 4;
		return h;
	}

	public void paint(Pen p)
	{
		if (!isTransparent())
			clear(p);
		// The heading never extends past the view's height.
		int head = Math.min(headingHeight(), getHeight());
		int x = 5;
		if (mIcon != null)
		{
			int y = 2;
			if (mIconAlignment == 1)
				y = (head - mIcon.getHeight()) / 2;
			else if (mIconAlignment == 2)
				y = head - mIcon.getHeight() - 2;
			p.drawBitmap(x, y, mIcon);
			x += mIcon.getWidth() + 2;
		}
		p.setFont(mFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), false));
		// The title is centred vertically in the heading.
		p.drawText(x, (head - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent(), mTitle);
		paintChildren(p);
	}

	protected Bitmap	mIcon;

	private String		mTitle;
	private Font		mFont;
	private int			mIconAlignment;
	private boolean		mAutoResize;
	private int			mButtonsLeft;
}
