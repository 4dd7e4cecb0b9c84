package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

/**
 * Shows a date; selecting it opens a date dialog, and the date chosen there becomes the
 * picker's date and is sent with the picker's event (as argument).
 */
public class DatePicker extends Control
{
	/**
	 * Sent by the dialog to the picker.
	 */
	private static final int	kEventPicked = 1;

	public DatePicker()
	{
		mDate = new Date();
		mFont = Font.findBoldSystemFont();
		// The width fits a long sample date plus 10, and the height fits one line of the font plus
		// 4.
		setSize(mFont.getWidth("Sep 30, 2000") + 10, mFont.getAscent() + mFont.getDescent() + 4);
	}

	public void setDate(Date inDate)
	{
		mDate = new Date(inDate);
		invalidate();
	}

	public Date getDate()
	{
		return new Date(mDate);
	}

	public void min(Date inMin)
	{
		// A null minimum removes the limit.
		mMin = (inMin == null) ? null : new Date(inMin);
	}

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	/**
	 * Opens the date dialog on the picker's date.
	 */
	public void openDialog()
	{
		// The dialog answers this picker with kEventPicked, which receiveEvent handles.
		DateDialog d = new DateDialog("", this, kEventPicked, mDate);
		if (mMin != null)
			d.setMinimumDate(mMin);
		d.show();
	}

	public boolean receiveEvent(Event e)
	{
		// Both checks are needed: kEventPicked is only 1, so an event of that type without a Date
		// goes on to super.
		if (e.type == kEventPicked && e.argument instanceof Date)
		{
			setDate((Date)e.argument);
			if (getEvent() != null)
			{
				// The date travels on a new Event made from the set one.
				Event out = new Event(getEvent());
				out.argument = getDate();
				// An event with no listener goes to the window instead.
				if (out.getListener() != null)
					out.sendToTarget();
				else
					sendEventToWindow(out);
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			openDialog();
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r' && isEnabled())
		{
			openDialog();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		Rect r = getBounds();
		p.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
		p.fillRoundRect(r, 3, 3);
		p.setColor(mStyle.getFrameColor(focused));
		p.drawRoundRect(r, 3, 3);
		// Date counts months from 1; the month names are indexed from 0.
		int month = mDate.getMonth() - 1;
		String s = new java.text.DateFormatSymbols().getShortMonths()[month] + " " + mDate.getDay() + ", " + mDate.getYear();
		// a picker too narrow for the date (a button beside a date editor) shows the day only
		if (mFont.getWidth(s) > getWidth() - 4)
			s = String.valueOf(mDate.getDay());
		p.setFont(mFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused));
		// The text is centered, but its left edge stays between 1 and 4. With a width of 100 and
		// text 60 wide, (100 - 60) / 2 = 20 is cut to 4.
		p.drawText(Math.max(1, Math.min(4, (getWidth() - mFont.getWidth(s)) / 2)), (getHeight() - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent(), s);
	}

	private Date		mDate;
	private Date		mMin;
	private Font		mFont;
}
