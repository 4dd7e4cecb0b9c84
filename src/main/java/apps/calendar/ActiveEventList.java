/*
 * Draws a scrolling list of calendar items where each item is either a Date, painted as a day
 * header, or an EventRecord, painted with an optional time and a truncated title inside a rounded
 * rectangle; any other object is painted by the base class. The fonts, the time-column width and
 * today's date are static and shared by every instance. The constructor loads them the first time
 * it runs, and timeFormatChanged can only run once sSmallFont exists. Activating a header sends
 * kEvent_ShowDay with its Date to the window, and activating an event sends kEvent_EditEvent with
 * the record.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.ActiveListView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 *
 * An ActiveListView used to draw a list of event records, with day headers.
 */
public class ActiveEventList extends ActiveListView implements CalendarEvents, Resources
{
	/**
	 * Radius of each item's rounded rectangle, also used as right padding in the title width and
	 * as the gap after the time column.
	 */
	static final int CORNER_RADIUS = 5;
	static final int LEFT_MARGIN = 3;
	static final int kLineHeight = 12;
	
	static Font sSmallFont;
	static Font sBoldFont;
	static Font sFont;
	/**
	 * Width of the widest short time plus a space, so every time is right-aligned in one fixed
	 * column and titles start at the same x.
	 */
	static int sEventTimeMaxWidth;
	/**
	 * Shared date compared with each header's date to choose its label.
	 */
	static Date sCurDate;

	/**
	 * Text drawn by paintEmptyList; this_ sets it to "" until setEmptyMessage is called.
	 */
	String mEmptyMessage;

	//---------------------------------------------------------
	// STATIC METHODS
	//---------------------------------------------------------

	// Call this when the time format changes
	//
	public static void timeFormatChanged()
	{
		// Needs sSmallFont to be loaded; the constructor calls this right after loading it.
		sEventTimeMaxWidth = sSmallFont.getWidth(DateFormat.widestShortTime(sSmallFont) + ' ');
	}
	
	public final void setEmptyMessage(String message)
	{
		mEmptyMessage = message;
	}
	
	//---------------------------------------------------------
	// OVERRIDE METHODS
	//---------------------------------------------------------

	protected void paintItemLine(Pen inPen, int left, int top, int right, int bottom, boolean focused, Object obj)
	{
		if (!(obj instanceof Date) && !(obj instanceof EventRecord))
		{
			super.paintItemLine(inPen, left, top, right, bottom, focused, obj);
			return;
		}
		
		String time = null;
		String title = "";
		Font titleFont = sBoldFont;
		// Defaults for a focused event; the header and unfocused branches replace them.
		int textcolor = mStyle.getLabelColor(true, true);
		int rectcolor = mStyle.getBackgroundColor(true, true);
		
		if (obj instanceof Date)
		{
			Date d = (Date)obj;
			title = getDayHeaderString(d);
			if (!focused)
			{
				textcolor = mStyle.getLightTextColor(false);
				rectcolor = mStyle.getColor(28);
			}
		}
		else
		{
			EventRecord record = (EventRecord)obj;
			Date d = record.StartDate();
			// Room left for the title. For a 150-pixel row it is 150 - 3 - 5 = 142, and a timed
			// event with a 30-pixel time leaves 112.
			int titlespace = (right - left) - LEFT_MARGIN - CORNER_RADIUS;

			// all-day events show no time
			if (record.Type() != 2)
			{
				titleFont = sFont;
				time = DateFormat.getShortTime(d);
				titlespace -= sSmallFont.getWidth(time);
			}

			title = StringUtils.makeDisplayString(record.Title(), titlespace, titleFont);
			if (!focused)
			{
				textcolor = mStyle.getLabelColor(true, false);
				rectcolor = mStyle.getBackgroundColor(true, false);
			}
		}

		inPen.setColor(rectcolor);
		inPen.fillRoundRect(left, top, right, bottom, CORNER_RADIUS, CORNER_RADIUS);

		int x = left + LEFT_MARGIN;
		// Centers the text baseline in the row: with top 0, bottom 12 and ascent 10, y = 0 + 6 + 5
		// - 1 = 10.
		int y = top + ((bottom - top) >> 1) + (titleFont.getAscent() >> 1) - 1;
		// Only timed events set time; headers and all-day events leave it null.
		if (!StringUtils.isEmpty(time))
		{
			inPen.setFont(sSmallFont);

			inPen.setColor(mStyle.getLightTextColor(focused));
			inPen.drawText(x + sEventTimeMaxWidth - sSmallFont.getWidth(time), y, time);
			// The title moves past the whole column, not just this time's width, so titles line up
			// however long the time is.
			x += sEventTimeMaxWidth + CORNER_RADIUS;
		}

		inPen.setFont(titleFont);
		inPen.setColor(textcolor);
		inPen.drawText(x, y, title);	
	}

	protected void paintEmptyList(Pen inPen, int right, int bottom)
	{
		inPen.setFont(sBoldFont);
		inPen.setColor(mStyle.getLabelColor(true, false));
		// Centers the message horizontally and places it about a quarter of the way down the list.
		int x = (right >> 1) - (sBoldFont.getWidth(mEmptyMessage) >> 1);
		int y = (bottom >> 2) - (sBoldFont.getAscent() >> 1);
		inPen.drawText(x, y, mEmptyMessage);
	}

	protected void itemActivated(Object inObject)
	{
		if (inObject instanceof Date)
		{
			Event e = new Event(Calendar.sMe, kEvent_ShowDay, 0, 30, (Date)inObject);
			sendEventToWindow(e);
			return;
		}
		
		else if (!(inObject instanceof EventRecord))
			return;

		Event e;
		e = new Event(Calendar.sMe, kEvent_EditEvent, 0, 0, (EventRecord)inObject);
		sendEventToWindow(e);
	}
	
	//---------------------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------------------

	private final String getDayHeaderString(Date d)
	{
		// If no shared date exists yet, one is created and set to today before it is compared.
		if (sCurDate == null)
		{
			sCurDate  = new Date();
			sCurDate.setToday();
		}

		String dateString = DateFormat.fromRsrc(58, d);

		// A gap of 0 or 1 days picks one of two resource formats that wrap dateString; any other
		// gap shows the plain date.
		int gap = d.getDaysBetween(sCurDate);
		switch (gap)
		{
		case 0:
			return StringFormat.fromRsrc(59, dateString);
		case 1:
			return StringFormat.fromRsrc(60, dateString);
		}

		return dateString;
	}

	void periodicUpdate()
	{
		if (sCurDate == null)
			sCurDate = new Date();
		// Resets the shared date on every call, so header labels follow the change of day.
		sCurDate.setToday();
	}

	private final void this_()
	{
		mEmptyMessage = "";
	}
	
	//---------------------------------------------------------
	// CONSTRUCTORS
	//---------------------------------------------------------

	public ActiveEventList()
	{
		this_();
		
		setHasScrollbar(true);
		setHasBorder(false);
		setItemHeight(kLineHeight);

		// Each shared font is loaded only while it is still null, so later instances reuse it.
		if (sSmallFont == null)
		{
			sSmallFont = Font.findFont("Twig8");
			timeFormatChanged();
		}
		if (sBoldFont == null)
			sBoldFont = Font.findBoldSystemFont();
		if (sFont == null)
			sFont = Font.findSystemFont();
		if (sCurDate == null)
			sCurDate = new Date();
	}
}
