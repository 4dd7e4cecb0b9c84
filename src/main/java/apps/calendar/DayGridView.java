package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Point;
import danger.ui.ScreenWindow;
import danger.util.format.DateFormat;

public class DayGridView extends EventGridView implements CalendarEvents
{
	DayView mCurView;
	DayView mTopView;
	DayView mBottomView;
	DayView mTitleView;
	Point mWorkOrigin;
	Date mMin;
	Date mMax;
	
	public void initialize(Date inStartDate)
	{
		mWorkOrigin = new Point();
		mMin = new Date(0);
		// The bounds span the full signed 32-bit range of local Unix time; scrolling and showDate
		// stop one day short of them.
		mMin.setUnixTimeLocal(Integer.MIN_VALUE);
		mMax = new Date(0);
		mMax.setUnixTimeLocal(Integer.MAX_VALUE);
		super.initialize(inStartDate);
		
		Layout();
		showDate(mStartDate);
	}
	
	public void release()
	{
		removeAllChildren();
		
		mWorkOrigin = null;
		mMin = null;
		mMax = null;
	}
	
	public void periodicUpdate()
	{
		
	}
	
	public final void Layout()
	{		
		Date startDate = new Date(mStartDate);
		DayView v = null;
		// Each of the three day views is offset from the previous one by its height plus a 2-pixel
		// gap.
		int flags = 11;
		int numDays = 3;
		int minutesFromTop = 0;
		int top = 0;
		
		for (int i = 0; i < numDays; i++)
		{
			v = new DayView();
			
			v.setPosition(0, top);
			v.setAcceptFocus(true);
			addChild(v);
			
			v.initialize(this, startDate, minutesFromTop, flags);
			v.show();
			
			startDate.addDays(1);
			top += v.getHeight() + 2;
			
			// Each day is 24 hours at 15 pixels per hour.
			minutesFromTop += 24 * 15;
		}
		mBottomView = v;
		
		v = (DayView)getFirstChild();
		mTopView = v;
		
		// The middle of the three views is the current one.
		mCurView = (DayView)v.getSibling();
		mTitleView = mCurView;
		
		Date today = new Date();
		int hour;
		
		// For today, the view scrolls to two hours before the current hour once that hour is past
		// 4; other days open at 7.
		if (today.getDaysBetween(mCurView.mStartDate) == 0)
		{
			hour = today.getHours();
			if (hour > 4)
				hour -= 2;
		}
		else
		{
			hour = 7;
		}
		
		int origin, originy;
		
		// 15 pixels per hour, so hour 7 puts the origin 105 pixels into the current view.
		origin = (hour * 15);
		originy = mCurView.getTop();
		originy += origin;
		setOrigin(0, -originy);
		
		setFocusedChild(mCurView);
		mCurView.selectFirstVisibleCell();
	}
	
	public void handleEventChanged(EventRecord inEvent)
	{
		DayView r = (DayView)getFirstChild();
		
		/* Update and draw calendar. */
		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		
		while (r != null)
		{
			r.handleEventChanged(inEvent);
			r = (DayView)r.getSibling();
		}
		
		invalidate();
	}
	
	protected void HandlePostWheel()
	{
		DayView dayView = (DayView)getFirstChild();
		int topOrigin;
		
		getOrigin(mWorkOrigin);
		topOrigin = -mWorkOrigin.v;
		
		dayView = mTopView;
		while (dayView != null)
		{
			if (dayView.getTop() + dayView.getHeight() <= topOrigin)
			{
				dayView = (DayView)dayView.getSibling();
				continue;
			}
			
			if (mTitleView == null || dayView != mTitleView)
			{
				mTitleView = dayView;
				((ScreenWindow)getWindow()).setTitle(getTitle());
			}
			
			break;
		}
		
		dayView = mBottomView;
		// Once the bottom view's top scrolls to the visible top, the three views are rebuilt one
		// day later and the scroll offset within the day is kept.
		if (dayView.getTop() <= topOrigin)
		{
			// Scrolling stops within one day of the maximum representable time.
			if (mEndDate.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - (1 * 24 * 60 * 60))
				return;
			
			int offset;
			EventRecord saveCellRec;
			
			/* Ran off bottom of calendar. Recreate all the subviews with new dates. */
			offset = topOrigin - dayView.getTop();
			/* Remember the cell record of the selected cell. */
			saveCellRec = dayView.getSelectedEvent();
			/* Add one day to start & end dates. */
			mStartDate.addDays(1);
			mEndDate.addDays(1);
			
			/* Reset the DayView sub-views. */
			ResetDayViews();
			
			setOrigin(0, -(mCurView.getTop() + offset));
			setFocusedChild(mCurView, true);
			mCurView.SetSelectedEvent(saveCellRec);

			invalidate();
		}
		else if (mTopView.getTop() + mTopView.getHeight() >= topOrigin + getHeight())
		{
			// Scrolling up stops at the minimum representable time.
			if (mStartDate.getUnixTimeLocal() <= Integer.MIN_VALUE)
				return;
			
			int offset;
			EventRecord saveCellRec;
			
			/* Ran off top of calendar. Recreate all the subviews with new dates. */
			offset = topOrigin - 0;
			/* Remember the cell record of the selected cell. */
			saveCellRec = mTopView.getSelectedEvent();
			/* Subtract one day from start & end dates. */
			mStartDate.addDays(-1);
			mEndDate.addDays(-1);
			
			/* Reset the DayView sub-views. */
			ResetDayViews();

			setOrigin(0, -(mCurView.getTop() + offset));
			setFocusedChild(mCurView, false);
			mCurView.SetSelectedEvent(saveCellRec);

			invalidate();
		}
	}
	
	private final void ResetDayViews()
	{
		int iMinutesFromMidnight = 0;
		DayView dayView = mTopView;
		Date theDate;
		
		// Views are re-dated in sibling order from the top view, one day apart.
		theDate = new Date(mStartDate);
		System.out.println("Calendar: DayView.ResetDayViews called");
		/* Update the event database */
		UpdateEvents();
		/* (Re)create event cells from event records in database. */
		CreateEventCells();
		/* (Re)create all-day event banners for the active range of days. */
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		
		while (dayView != null)
		{
			dayView.initialize(this, theDate, iMinutesFromMidnight, dayView.mFlags);
			
			dayView = (DayView)dayView.getSibling();
			theDate.addDays(1);
			iMinutesFromMidnight += (24 * 15);
		}
	}
	
	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		case -8:
		case -6:
			/* These widgets were already handled when they went down. */
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, event);
	}
	
	public boolean eventWidgetDown(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		// Widgets -8 and -7 act as a press of widget -1; -6 and -5 act as its release.
		case -8:
		case -7:
			/* Pass these on as a down of widget -1. */
			event.what = -1;
			super.eventWidgetDown(-1, event);
			return true;
			
		case -6:
		case -5:
			/* Pass these on as an up of widget -1. */
			event.type = -7;
			event.what = -1;
			super.eventWidgetUp(-1, event);
			return true;
		}
		return super.eventWidgetDown(inWhichWidget, event);
	}
	
	public void showDate(Date inDate)
	{
		mTitleView = null;
		int minutesFromTop;
		Date startDate;
		
		// Near the lower bound, the range starts on the first day so the grid has no earlier day
		// to show.
		if (inDate.getUnixTimeLocal() <= Integer.MIN_VALUE + 1 * 24 * 60 * 60)
		{
			inDate.setUnixTimeLocal(mMin.getUnixTimeLocal());
			mViewDate = new Date(inDate);
			inDate.setTime(0);
			mStartDate = new Date(inDate);
			startDate = new Date(inDate);
			startDate.setTime(24 * 60 * 60 - 1);
			startDate.addDays(3);
			mEndDate = startDate;
			minutesFromTop = 0;
			
			/* The date is too close to the beginning of calendar. Set
			the top of the grid on what is to be the active view. */
			
			ResetDayViews();
			
			mTitleView = mTopView;
		}
		else if (inDate.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - (1 * 24 * 60 * 60))
		{
			inDate.setUnixTimeLocal(mMax.getUnixTimeLocal());
			mViewDate = new Date(inDate);
			inDate.setTime(0);
			// Near the upper bound, the range ends on the last day, starting two days earlier.
			inDate.addDays(-2);
			mStartDate = new Date(inDate);
			startDate = new Date(inDate);
			startDate.setTime(24 * 60 * 60 - 1);
			mEndDate = startDate;
			minutesFromTop = mBottomView.getTop();
			
			/* The date is too close to the end of calendar. Set the 
			top of the grid on what is to be the first full view  */
			
			ResetDayViews();
			
			mTitleView = mBottomView;
		}
		else
		{
			/* The date is not too close to the beginning or end of calendar. Just move the active range. */
			
			mViewDate = new Date(inDate);
			inDate.setTime(0);
			// The range begins one day before the shown date so that date lands in the middle
			// view.
			inDate.addDays(-1);
			mStartDate = new Date(inDate);
			startDate = new Date(inDate);
			startDate.setTime(24 * 60 * 60 - 1);
			startDate.addDays(3);
			mEndDate = startDate;
			minutesFromTop = mCurView.getTop();
			
			ResetDayViews();
		}
		
		int hour;
		Date today = new Date();
		
		if (today.getDaysBetween(mCurView.mStartDate) == 0)
		{
			hour = today.getHours();
			if (hour > 4)
				hour -= 2;
		}
		else
		{
			hour = 7;						
		}

		int origin, ret;
		origin = hour * 15;
		ret = minutesFromTop;
		ret += origin;
		setOrigin(0, -ret);
	}
	
	public void showNext()
	{
		if (mStartDate.getUnixTimeLocal() < Integer.MAX_VALUE - (1 * 24 * 60 * 60))
		{
			Date nextDate;
			
			nextDate = new Date(mStartDate);
			// Because showDate starts the range one day before its argument, adding two days moves
			// the range forward by exactly one day.
			nextDate.addDays(2);
			showDate(nextDate);
			mCurView.selectFirstVisibleCell();
		}
	}
	
	public void showPrevious()
	{
		if (mStartDate.getUnixTimeLocal() >= Integer.MIN_VALUE + (1 * 24 * 60 * 60))
		{
			Date nextDate;
			
			nextDate = new Date(mStartDate);
			// Passing mStartDate itself shifts the range back one day, since showDate starts one
			// day earlier.
			showDate(nextDate);		
			mCurView.SelectLastVisibleCell();
		}
	}

	public String getTitle()
	{
		String dateStr;
		Date theDate;
		
		if (mTitleView != null)
			theDate = mTitleView.mStartDate;
		else
			theDate = mCurView.mStartDate;
		
		dateStr = DateFormat.fromRsrc(215, theDate);
		
		return dateStr;
	}
	
	public void selectFirstVisibleEvent()
	{
	  mCurView.selectFirstVisibleCell ();
	}
	
	protected void HandlePageUp()
	{
	  mCurView.SelectLastVisibleCell ();
	}
	
	protected void HandlePageDown()
	{
	  mCurView.selectFirstVisibleCell ();
	}
}
