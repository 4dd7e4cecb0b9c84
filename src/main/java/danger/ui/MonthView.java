package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

/**
 * A month as a grid of days under its title. Selecting it sends its super-focus event when it
 * has one (a year view opens the month); otherwise selecting starts choosing a day with the
 * arrows, and selecting again sends the view's event with the chosen date as argument.
 * Months are numbered as Date numbers them.
 */
public class MonthView extends Control
{
	public MonthView(int inMonth, int inYear)
	{
		mFont = Font.findSystemFont();
		mTitleFont = Font.findBoldSystemFont();
		mTitle = "";
		setMonthAndYear(inMonth, inYear);
	}

	public void setMonthAndYear(int inMonth, int inYear)
	{
		// mMonth is always the first of the month, so its day of the week gives the column of day
		// 1.
		mMonth = new Date(inYear, inMonth, 1);
		// The chosen day survives a change of month only if the new month has it; day 31 moving to
		// a 30-day month falls back to 1, not 30.
		if (mDay > mMonth.getDaysInMonth() || mDay < 1)
			mDay = 1;
		invalidate();
	}

	public void setTitle(String inTitle)
	{
		mTitle = (inTitle == null) ? "" : inTitle;
		invalidate();
	}

	/**
	 * The chosen day of the month.
	 */
	public Date getDate()
	{
		// setDay works on a new Date, so mMonth stays on the first of the month.
		Date d = new Date(mMonth);
		d.setDay(mDay);
		return d;
	}

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	public void setSuperFocusEvent(Listener inTarget, int inType)
	{
		mSuperFocusEvent = new Event(inTarget, inType);
	}

	private final void send(Event inEvent)
	{
		// The date goes into a copy, so the stored event never carries an argument.
		Event e = new Event(inEvent);
		e.argument = getDate();
		if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
	}

	//	----------------------------------------------------------------	keys

	public void loseFocus()
	{
		// Focus coming back starts in the not-choosing state, so the next select begins choosing
		// instead of sending.
		mChoosing = false;
		super.loseFocus();
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			// With a super-focus event set, selecting never starts choosing, so the arrows do
			// nothing here.
			if (mSuperFocusEvent != null)
				send(mSuperFocusEvent);
			else if (mChoosing)
			{
				mChoosing = false;
				if (getEvent() != null)
					send(getEvent());
			}
			else
				mChoosing = true;
			invalidate();
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if (mChoosing)
		{
			switch (inWhichWidget)
			{
				case -5:
					return moveDay(-1);
				case -7:
					return moveDay(1);
				case -6:
					return moveDay(-7);
				case -8:
				case -1:
					return moveDay(7);
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 * Shows the day as chosen (a date dialog drives the view this way).
	 */
	void choose(int inDay)
	{
		mDay = inDay;
		mChoosing = true;
		invalidate();
	}

	/**
	 * Moves the chosen day within the month.
	 */
	protected boolean moveDay(int inDelta)
	{
		int day = mDay + inDelta;
		// A move off either end of the month is ignored but still consumed, so the key never
		// reaches the parent; day 3 with -7 stays on 3.
		if (day < 1 || day > mMonth.getDaysInMonth())
			return true;
		mDay = day;
		invalidate();
		return true;
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		int w = getWidth();
		int h = getHeight();
		if (!isTransparent() || focused)
		{
			p.setColor(mStyle.getBackgroundColor(isEnabled(), focused && !mChoosing));
			p.fillRect(0, 0, w, h);
		}
		if (focused)
		{
			p.setColor(mStyle.getFrameColor(true));
			p.drawRect(0, 0, w, h);
		}
		p.setFont(mTitleFont);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused && !mChoosing));
		int titleHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
		p.drawText((w - mTitleFont.getWidth(mTitle)) / 2, mTitleFont.getAscent(), mTitle);

		// Seven columns and six rows: a 31-day month starting on Saturday (column 6) ends in cell
		// 36, row 5.
		int cellW = w / 7;
		int rowH = (h - titleHeight) / 6;
		// A view shorter than its title still gets one-pixel rows.
		if (rowH < 1)
			rowH = 1;
		int firstColumn = mMonth.getDayOfWeekFromSunday();
		int days = mMonth.getDaysInMonth();
		Date today = new Date();
		boolean thisMonth = today.getYear() == mMonth.getYear() && today.getMonth() == mMonth.getMonth();
		// small months (a year's twelve on one screen) take the small font
		Font font = (cellW < mFont.getWidth("30") + 2) ? Font.findFont("Bort7") : mFont;
		p.setFont(font);
		for (int d = 1; d <= days; d++)
		{
			// A month starting in column 3 puts day 10 in cell 12, which is column 5 of row 1.
			int cell = firstColumn + d - 1;
			int x = (cell % 7) * cellW;
			int y = titleHeight + (cell / 7) * rowH;
			String s = String.valueOf(d);
			boolean chosen = mChoosing && d == mDay;
			if (chosen)
			{
				p.setColor(mStyle.getBackgroundColor(true, true));
				p.fillRect(x, y, x + cellW, y + rowH);
			}
			p.setColor(mStyle.getLabelColor(isEnabled(), chosen));
			// Numbers sit right-aligned in their cell, and the baseline never drops below the row.
			p.drawText(x + cellW - 1 - font.getWidth(s), y + Math.min(rowH, font.getAscent()), s);
			if (thisMonth && d == today.getDay())
			{
				p.setColor(mStyle.getFrameColor(false));
				p.drawRect(x, y, x + cellW, y + rowH);
			}
		}
	}

	private Date		mMonth;
	private int			mDay;
	private String		mTitle;
	private Font		mFont;
	private Font		mTitleFont;
	private boolean		mChoosing;
	private Event		mSuperFocusEvent;
}
