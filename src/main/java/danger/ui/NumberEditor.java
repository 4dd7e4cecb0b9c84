package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A number between a minimum and a maximum. Selecting the editor starts editing: up / down
 * (and the wheel) step the value by the increment, digits type a new value, backspace removes
 * the last digit; selecting again (or return) ends editing and sends the editor's event.
 */
public class NumberEditor extends Control
{
	/**
	 * Sent by the editor to itself after each change made while editing.
	 */
	static final int	kEventEdited = -33268;

	public NumberEditor()
	{
		this(0, 0, 99);
	}

	public NumberEditor(int inValue, int inMinValue, int inMaxValue)
	{
		mMinValue = inMinValue;
		mMaxValue = inMaxValue;
		mIncrement = 1;
		mFont = Font.findBoldSystemFont();
		super.setValue(clamp(inValue));
		// The width fits the maximum's digits plus 16 pixels for the margin and the arrows.
		setSize(mFont.getWidth(String.valueOf(mMaxValue)) + 16, mFont.getAscent() + mFont.getDescent() + 4);
	}

	public void setIncrement(int inIncrement)
	{
		// An increment of zero or less becomes 1, so a step always moves.
		mIncrement = (inIncrement <= 0) ? 1 : inIncrement;
	}

	public void setMinValue(int inMinValue)
	{
		mMinValue = inMinValue;
		super.setValue(clamp(getValue()));
		invalidate();
	}

	public void setMaxValue(int inMaxValue)
	{
		mMaxValue = inMaxValue;
		super.setValue(clamp(getValue()));
		invalidate();
	}

	public void setValue(int inValue)
	{
		super.setValue(clamp(inValue));
		invalidate();
	}

	private final int clamp(int v)
	{
		// The minimum is checked last, so it wins when the minimum is above the maximum.
		if (v > mMaxValue)
			v = mMaxValue;
		if (v < mMinValue)
			v = mMinValue;
		return v;
	}

	//	----------------------------------------------------------------	events

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	/**
	 * Sends the editor's event, with the value as data.
	 */
	public void sendEvent()
	{
		if (getEvent() == null)
			return;
		Event e = new Event(getEvent());
		e.data = getValue();
		if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kEventEdited)
		{
			invalidate();
			return true;
		}
		return super.receiveEvent(e);
	}

	//	----------------------------------------------------------------	keys

	private final void startEditing()
	{
		mEditing = true;
		// Each editing session starts a typed number from nothing.
		mTyped = 0;
		invalidate();
	}

	private final void stopEditing()
	{
		mEditing = false;
		mTyped = 0;
		invalidate();
		// Sent on every stop, even when the value did not change.
		sendEvent();
	}

	/**
	 * Sets the value from editing and tells the editor (an edit event to itself).
	 */
	private final void edited(int inValue)
	{
		int old = getValue();
		super.setValue(clamp(inValue));
		// A step that clamping cancels at a bound sends no edit event. The repaint comes from that
		// event, since super.setValue does not invalidate.
		if (getValue() != old)
			sendEvent(new Event(this, kEventEdited));
	}

	public void loseFocus()
	{
		// Leaving the editor ends editing and sends the event, so an edited value is reported.
		if (mEditing)
			stopEditing();
		super.loseFocus();
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			if (mEditing)
				stopEditing();
			else
				startEditing();
			return true;
		}
		if (mEditing && inWhichWidget == -1)
		{
			edited(getValue() + mIncrement);
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if (mEditing)
		{
			switch (inWhichWidget)
			{
				case -6:
				case -7:
					// A step drops the typed digits, so the next digit starts a new number.
					mTyped = 0;
					edited(getValue() + mIncrement);
					return true;
				case -8:
				case -5:
				case -1:
					mTyped = 0;
					edited(getValue() - mIncrement);
					return true;
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 * Digits start (or go on with) a typed number; a value over the maximum starts again from
	 * the digit.
	 */
	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		if (!isEnabled())
			return super.eventKeyDown(inChar, inEvent);
		if (inChar >= '0' && inChar <= '9')
		{
			if (!mEditing)
				startEditing();
			int digit = inChar - '0';
			// With maximum 59, typing 5 then 7 gives 57; a further 3 would make 573, so the number
			// restarts at 3.
			int v = mTyped * 10 + digit;
			if (v > mMaxValue)
				v = digit;
			mTyped = v;
			edited(v);
			return true;
		}
		if (mEditing && inChar == '\b')
		{
			// Backspace takes 57 to 5 and then to 0; clamping may show the minimum while mTyped is
			// 0.
			mTyped = mTyped / 10;
			edited(mTyped);
			return true;
		}
		if (inChar == '\r')
		{
			if (mEditing)
				stopEditing();
			else
				startEditing();
			return true;
		}
		return super.eventKeyDown(inChar, inEvent);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		Rect r = getBounds();
		p.setColor(mStyle.getBackgroundColor(isEnabled(), focused && !mEditing));
		p.fillRoundRect(r, 3, 3);
		p.setColor(mStyle.getFrameColor(focused));
		p.drawRoundRect(r, 3, 3);
		String s = String.valueOf(getValue());
		p.setFont(mFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused && !mEditing));
		// Centres the line vertically, with y on the baseline.
		int y = (getHeight() - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent();
		// Right-aligned 10 pixels from the edge, which leaves room for the arrows drawn from width
		// - 7.
		p.drawText(getWidth() - 10 - mFont.getWidth(s), y, s);
		if (mEditing)
		{
			// up / down arrows at the right while editing
			int x = getWidth() - 7;
			int mid = getHeight() / 2;
			p.fillTriangle(x, mid - 2, x + 4, mid - 2, x + 2, mid - 5);
			p.fillTriangle(x, mid + 2, x + 4, mid + 2, x + 2, mid + 5);
		}
	}

	private Font		mFont;
	private int			mMinValue;
	private int			mMaxValue;
	private int			mIncrement;
	private boolean		mEditing;
	private int			mTyped;
}
