package danger.ui;

import danger.app.Event;

/**
 * A level between a minimum and a maximum, changed in steps. Selecting the slider lets the
 * left / right (or up / down) keys and the wheel move the level until it is selected again or
 * exitPopup() is called. Given bitmaps, the one for the present level is drawn before the bar.
 */
public class Slider extends Control
{
	public Slider()
	{
		this("", 1, 0, 0, 10);
	}

	public Slider(String inTitle, int inStep, int inValue, int inMinValue, int inMaxValue)
	{
		mTitle = (inTitle == null) ? "" : inTitle;
		// A step of 0 or less would never move the level, so it becomes 1.
		mStep = (inStep <= 0) ? 1 : inStep;
		mMinValue = inMinValue;
		mMaxValue = inMaxValue;
		mFont = Font.findSystemFont();
		// The first value is taken as given; only later setValue calls are clamped to the range.
		super.setValue(inValue);
		// The height fits one line of the system font plus 2 pixels above and below.
		setSize(100, mFont.getAscent() + mFont.getDescent() + 4);
	}

	public void setMinValue(int inMinValue)
	{
		mMinValue = inMinValue;
		// Narrowing the range pulls the level inside it without sending the change event.
		if (getValue() < mMinValue)
			super.setValue(mMinValue);
		invalidate();
	}

	public void setMaxValue(int inMaxValue)
	{
		mMaxValue = inMaxValue;
		if (getValue() > mMaxValue)
			super.setValue(mMaxValue);
		invalidate();
	}

	public void setValue(int inValue)
	{
		if (inValue < mMinValue)
			inValue = mMinValue;
		if (inValue > mMaxValue)
			inValue = mMaxValue;
		super.setValue(inValue);
		invalidate();
	}

	/**
	 * Bitmaps spread over the range: the first stands for the minimum, the last the maximum.
	 */
	public void setBitmaps(Bitmap[] inBitmaps)
	{
		mBitmaps = inBitmaps;
		invalidate();
	}

	/**
	 * Leaves the editing state that selecting the slider entered.
	 */
	public void exitPopup()
	{
		if (mEditing)
		{
			mEditing = false;
			invalidate();
		}
	}

	public void loseFocus()
	{
		// Losing the focus ends editing, so later widget keys no longer move the level.
		exitPopup();
		super.loseFocus();
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		// This widget toggles editing. A disabled slider passes it on.
		if (inWhichWidget == -2 && isEnabled())
		{
			mEditing = !mEditing;
			invalidate();
			return true;
		}
		if (mEditing && inWhichWidget == -1)
			return step(1);
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if (mEditing)
		{
			// Outside editing, these widgets go on to the default handling.
			switch (inWhichWidget)
			{
				case -7:
				case -6:
					return step(1);
				case -5:
				case -8:
				case -1:
					return step(-1);
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		// Return toggles editing the same way.
		if (inChar == '\r' && isEnabled())
		{
			mEditing = !mEditing;
			invalidate();
			return true;
		}
		return super.eventKeyDown(inChar, inEvent);
	}

	/** Moves the level one step; a change is reported with the control's event (data: the level). */
	private final boolean step(int inDirection)
	{
		int old = getValue();
		// setValue clamps, so at either end the level stays and no event is sent.
		setValue(old + inDirection * mStep);
		if (getValue() != old && getEvent() != null)
		{
			Event e = new Event(getEvent());
			e.data = getValue();
			if (e.getListener() != null)
				e.sendToTarget();
			else
				sendEventToWindow(e);
		}
		// This returns true even at an end, so the key is still taken while editing.
		return true;
	}

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		int w = getWidth();
		int h = getHeight();
		if (!isTransparent() || focused)
		{
			// While editing, the slider is drawn without the focus highlight and the knob is
			// filled.
			p.setColor(mStyle.getBackgroundColor(isEnabled(), focused && !mEditing));
			p.fillRect(0, 0, w, h);
		}
		int x = 2;
		p.setFont(mFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused && !mEditing));
		if (mTitle.length() > 0)
		{
			p.drawText(x, (h - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent(), mTitle);
			x += mFont.getWidth(mTitle) + 4;
		}
		int range = mMaxValue - mMinValue;
		int pos = (range <= 0) ? 0 : getValue() - mMinValue;
		if (mBitmaps != null && mBitmaps.length > 0)
		{
			// With 5 bitmaps over 0..100, level 50 gives index 2 and level 100 the last one.
			int index = (range <= 0) ? 0 : pos * (mBitmaps.length - 1) / range;
			Bitmap b = mBitmaps[index];
			p.drawBitmap(x, (h - b.getHeight()) / 2, b);
			x += b.getWidth() + 3;
		}
		// the track, and the knob at the level
		int right = w - 4;
		int mid = h / 2;
		p.setColor(mStyle.getFrameColor(focused));
		p.drawLine(x, mid, right, mid);
		// The knob moves over the track less its own width. With x 30, right 96 and level 5 of
		// 0..10, kx = 30 + 5 * 60 / 10 = 60.
		int kx = (range <= 0) ? x : x + (int)((long)pos * (right - x - kKnob) / range);
		if (mEditing)
			p.fillRect(kx, mid - kKnob / 2, kx + kKnob, mid + kKnob / 2 + 1);
		else
			p.drawRect(kx, mid - kKnob / 2, kx + kKnob, mid + kKnob / 2 + 1);
	}

	private static final int	kKnob = 6;

	private String		mTitle;
	private Font		mFont;
	private int			mStep;
	private int			mMinValue;
	private int			mMaxValue;
	private Bitmap[]	mBitmaps;
	private boolean		mEditing;
}
