package danger.ui;

/**
 * A single line of text. Until it is given a size, it sizes itself to its text and font.
 */
public class StaticText extends Control
{
	public StaticText()
	{
		this("", Font.findSystemFont());
	}

	public StaticText(String inText)
	{
		this(inText, Font.findSystemFont());
	}

	public StaticText(String inText, Font inFont)
	{
		mText = (inText == null) ? "" : inText;
		mFont = inFont;
		// Set before sizeToText so that later text and font changes keep resizing the view, until
		// setSize is called from outside.
		mSizeToText = true;
		sizeToText();
		setAcceptFocus(false);
	}

	public void setText(String inText)
	{
		mText = (inText == null) ? "" : inText;
		if (mSizeToText)
			sizeToText();
		invalidate();
	}

	/**
	 * Sets the text and makes the width fit it, plus inPadding pixels.
	 */
	public void setText(String inText, int inPadding)
	{
		setText(inText);
		// This runs after setText, so the padded width replaces the fitted one.
		setWidth(mFont.getWidth(mText) + inPadding);
	}

	/**
	 * Sizes the view to its text: the width only, or the height too.
	 */
	public void calcSizeToFit(boolean inWidthOnly)
	{
		if (inWidthOnly)
			setWidth(mFont.getWidth(mText));
		else
			setSize(mFont.getWidth(mText), mFont.getAscent() + mFont.getDescent());
	}

	public String getText()
	{
		return mText;
	}

	public String toString()
	{
		return mText;
	}

	public void setFont(Font inFont)
	{
		mFont = inFont;
		if (mSizeToText)
			sizeToText();
		invalidate();
	}

	public Font getFont()
	{
		return mFont;
	}

	/**
	 * 0 left, 1 centered, 2 right.
	 */
	public void setAlignment(int inAlignment)
	{
		mAlignment = inAlignment;
		invalidate();
	}

	/**
	 * Exchanges two colours of the view's style (e.g. the text and its background colour).
	 */
	public void swapStyleColors(int inIndex1, int inIndex2)
	{
		int c1 = mStyle.getColor(inIndex1);
		setStyleColor(inIndex1, mStyle.getColor(inIndex2));
		setStyleColor(inIndex2, c1);
	}

	/**
	 * Cuts the text with an ellipsis so that it fits the present width.
	 */
	public void fitTextToWidth()
	{
		// The text is only cut when it is wider than the view. The cut replaces mText, so the full
		// text is not kept.
		if (mFont.getWidth(mText) > getWidth())
			mText = danger.util.StringUtils.truncate(mText, getWidth(), mFont, 2);
		invalidate();
	}

	public void setSize(int inWidth, int inHeight)
	{
		// Only a size set from outside ends sizing to text; sizeToText raises mSizing so that its
		// own call leaves mSizeToText on.
		if (!mSizing)
			mSizeToText = false;
		super.setSize(inWidth, inHeight);
	}

	public void paint(Pen p)
	{
		if (!isTransparent())
			clear(p);
		p.setFont(mFont);
		// Style index 6 is the label colour.
		p.setColor(isEnabled() ? mStyle.getColor(6) : mStyle.getLightTextColor(false));
		int w = mFont.getWidth(mText);
		int x = 0;
		if (mAlignment == 1)
			x = (getWidth() - w) / 2;
		else if (mAlignment == 2)
			x = getWidth() - w;
		// the line is centred vertically in the view
		int y = (getHeight() - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent();
		p.drawText(x, y, mText);
	}

	private final void sizeToText()
	{
		mSizing = true;
		super.setSize(mFont.getWidth(mText), mFont.getAscent() + mFont.getDescent());
		mSizing = false;
	}

	private String		mText;
	private Font		mFont;
	private int			mAlignment;
	private boolean		mSizeToText;
	private boolean		mSizing;
}
