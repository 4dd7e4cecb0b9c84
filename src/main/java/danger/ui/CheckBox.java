package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A box with a title that is checked (value 1) or not (value 0). Selecting it toggles the
 * value and sends its event.
 */
public class CheckBox extends Control
{
	public CheckBox()
	{
		this("");
	}

	public CheckBox(String inTitle)
	{
		// A null title is kept as "".
		mTitle = (inTitle == null) ? "" : inTitle;
		mFont = Font.findSystemFont();
		calcSize();
	}

	public void setTitle(String inTitle)
	{
		mTitle = (inTitle == null) ? "" : inTitle;
		calcSize();
		invalidate();
	}

	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * A multiline box wraps its title within its width.
	 */
	public void setMultiline(boolean inMultiline)
	{
		mMultiline = inMultiline;
		calcSize();
		invalidate();
	}

	public void setValue(int inValue)
	{
		super.setValue(inValue);
		invalidate();
	}

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	public void setEvent(Listener inTarget, int inType, int inData, Object inArgument)
	{
		setEvent(new Event(inTarget, inType, 0, inData, inArgument));
	}

	/**
	 * What selecting does: a check box flips its value.
	 */
	protected void toggle()
	{
		// Any value other than 0 counts as checked, so toggling always leaves 0 or 1.
		setValue(getValue() == 0 ? 1 : 0);
	}

	protected final void select()
	{
		toggle();
		if (getEvent() != null)
		{
			Event e = new Event(getEvent());
			// The event's what carries the new value.
			e.what = getValue();
			if (e.getListener() != null)
				e.sendToTarget();
			else
				sendEventToWindow(e);
		}
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			select();
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		// Acts on the release alone, with no matching key down needed.
		if ((inChar == ' ' || inChar == '\r') && isEnabled())
		{
			select();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	public void setSize(int inWidth, int inHeight)
	{
		super.setSize(inWidth, inHeight);
		// A new width makes the wrapped lines stale; paint wraps them again.
		mLines = null;
	}

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		if (!isTransparent() || focused)
		{
			p.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
			p.fillRect(0, 0, getWidth(), getHeight());
		}
		int lineHeight = mFont.getAscent() + mFont.getDescent();
		// The box is centered on the first line, at top 0 when the font is shorter than the box.
		int top = (lineHeight - kBox) / 2;
		if (top < 0)
			top = 0;
		drawMark(p, 1, top, focused);

		p.setFont(mFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused));
		if (mLines == null)
			mLines = wrapTitle();
		int y = mFont.getAscent();
		for (int i = 0; i < mLines.length; i++)
		{
			p.drawText(kBox + 5, y, mLines[i]);
			y += lineHeight;
		}
	}

	/**
	 * Draws the box, with a check when the value is set.
	 */
	protected void drawMark(Pen p, int x, int y, boolean focused)
	{
		p.setColor(mStyle.getBackgroundColor(isEnabled(), false));
		p.fillRect(x, y, x + kBox, y + kBox);
		p.setColor(mStyle.getFrameColor(focused));
		p.drawRect(x, y, x + kBox, y + kBox);
		if (getValue() != 0)
		{
			p.setColor(mStyle.getLabelColor(isEnabled(), false));
			// Two strokes drawn twice, one pixel apart, make a check two pixels thick.
			p.drawLine(x + 2, y + 4, x + 4, y + 7);
			p.drawLine(x + 4, y + 7, x + 8, y + 1);
			p.drawLine(x + 2, y + 5, x + 4, y + 8);
			p.drawLine(x + 4, y + 8, x + 8, y + 2);
		}
	}

	private final void calcSize()
	{
		int lineHeight = mFont.getAscent() + mFont.getDescent();
		// Wrapping needs a width, so until the box has one it is sized as one line; the height is
		// at least kBox + 2 = 12.
		if (mMultiline && getWidth() > 0)
		{
			mLines = wrapTitle();
			super.setSize(getWidth(), Math.max(kBox + 2, mLines.length * lineHeight));
		}
		else
		{
			mLines = null;
			// Box, 5-pixel gap, title, 2 spare pixels.
			super.setSize(kBox + 5 + mFont.getWidth(mTitle) + 2, Math.max(kBox + 2, lineHeight));
		}
	}

	private final String[] wrapTitle()
	{
		if (!mMultiline)
			return new String[] { mTitle };
		CharSequence[] parts = danger.util.LineBreaker.breakSequence(mTitle, mFont, getWidth() - kBox - 5);
		String[] lines = new String[parts.length];
		for (int i = 0; i < parts.length; i++)
			lines[i] = parts[i].toString();
		return lines;
	}

	static final int	kBox = 10;

	private String		mTitle;
	private Font		mFont;
	private boolean		mMultiline;
	private String[]	mLines;
}
