package apps.calendar;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.util.format.DateFormat;

import java.util.Vector;

public class MonthEventView extends ScrollView implements CalendarEventView,
        CalendarEvents, Resources {
    /*
     * Month View
     * ----------
     * Header:
     *      day-of-week labels
     * Body:
     *      one cell per day, showing the date and a marker
     *      if that day has events
     */
    private static final int EDGE_TIMER = 1000;
    private static final int EDGE_TIMER_DELAY = 400;

    Date mStartDate;
    Date mEndDate;
    Date mWorkDate;
    Date mMin;
    Date mMax;
    int[] mDayEventFlags;
    int mFocusDay;
    int mDayCount;
    int mHeaderHeight;

    public void initialize(Date inStartDate) {
        mWorkDate = new Date(0, null);
        mMin = new Date(0);
        mMin.setUnixTimeLocal(Integer.MIN_VALUE);
        mMax = new Date(0);
        mMax.setUnixTimeLocal(Integer.MAX_VALUE);
        showDate(new Date(inStartDate));
    }

    public void release() {
    	 mWorkDate = null;
    	 mMin = null;
    	 mMax = null;
    }

    public boolean receiveEvent(Event inEvent) {
        // edge timer notification
        if((inEvent.type == -26) && (inEvent.data == EDGE_TIMER)) {
            mEdgeTimerExpired = true;
            return true;
        } else
            return super.receiveEvent(inEvent);
    }

    public void paint(Pen p) {
        int totalDays = 1;
        int focusDay = mFocusDay;
        int width = getWidth();
        int height = getHeight();
        Font theFont = Font.findBoldSystemFont();
        Date todaysDate = new Date();
        isFocused();
        int startDOW = mStartDate.getDayOfWeek();
        int rowCount = mStartDate.getDaysInMonth() + startDOW;
        rowCount = (rowCount / 7) + ((rowCount % 7) > 0 ? 1 : 0);
        int dayCount = mStartDate.getDaysInMonth();
        int baseline = theFont.getAscent();
        p.setFont(theFont);

        // Clear the view background
        p.setColor(mStyle.getBackgroundColor(false));
        p.fillRect(0, 0, width+1, height+1);

        // Compute cell dimensions
        height -= mHeaderHeight; /* subtract header height */
        int rowHeight = (height << 16) / rowCount;
        int colWidth = width / 7;
        int colExtra = width % 7;
        int left = colExtra >> 1;
        int x = left;
        int y = 0;

        // Draw the day-of-week labels
        int i;
        for (i = 0; i < 7; i++) {
            String dow = Date.getShortDayString(i);
            theFont.getWidth(dow);
            p.setColor(0x5868B0);
            p.fillRect(x + 1, y, x + colWidth - 1, y
                    + mHeaderHeight - 2);
            /* right-justify the day-of-week text */
            p.setColor(mStyle.getLabelColor(true));
            p.drawText(x + colWidth - theFont.getWidth(dow) - 1, y
                    + baseline, dow);
            x += colWidth;
        }

        // Find today (if visible in this month)
        int todayDay = -1;
        if ((mStartDate.getYear() == todaysDate.getYear())
                && (mStartDate.getMonth() == todaysDate.getMonth()))
            todayDay = todaysDate.getDay();

        // Draw the day cells (with numbers)
        y = mHeaderHeight; /* start below the header */
        int yr = y << 16; /* store the y coordinate as fixed point */
        x = left;
        x += startDOW * colWidth; /* skip cells as necessary for this month's start day */

        for (int row = 0; row < rowCount && totalDays <= dayCount; row++) {
            for (i = startDOW; i < 7 && totalDays <= dayCount; i++) {
                boolean isFocusedDay = false;
                if (totalDays == focusDay)
                    isFocusedDay = true;
                boolean isFocusedToday = false;
                if ((totalDays == todayDay) && isFocusedDay)
                    isFocusedToday = true;
                y = yr >> 16;

                // Highlight the cell based upon focus
                if (isFocusedDay) {
                    p.setColor(0x1C48);
                    p.fillRect(x, y, x + colWidth, y + (rowHeight >> 16));
                } else if (totalDays == todayDay) {
                    p.setColor(Calendar.currentDayColor());
                    p.fillRect(x, y, x + colWidth, y + (rowHeight >> 16));
                }

                // Highlight today
                if (isFocusedToday) {
                    p.setColor(Calendar.currentDayColor());
                    p.drawRect(x + 1, y + 1, x + colWidth, y
                            + (rowHeight >> 16));
                }

                // Draw day number
                int textColor;
                if (isFocusedToday)
                    textColor = Calendar.currentDayColor();
                else
                    textColor = mStyle.getLabelColor(isFocusedDay);
                p.setColor(textColor);
                p.drawText(x + 3, y + baseline + 2, String
                        .valueOf(totalDays));

                // Draw border lines: top & left
                p.setColor(0x9CAEFF);
                p.drawLine(x, y, x + colWidth - 2, y);
                p.drawLine(x, y, x, y + (rowHeight >> 16) - 2);

                // Mark days with events
                if (mDayEventFlags[totalDays - 1] == 1) {
                    y += (rowHeight >> 16);
                    if (isFocusedToday)
                        p.setColor(Calendar.currentDayColor());
                    else
                        p.setColor(mStyle.getTextColor(isFocusedDay));
                    p.fillRect(x + colWidth - 6, y - 6, x + colWidth - 2, y
                            - 2);
                }

                totalDays++;
                x += colWidth;
            }
            startDOW = 0;
            x = left;
            yr += rowHeight;
        }
    }

    public void handleEventChanged(EventRecord inEvent) {
        UpdateEvents();
        invalidate();
    }

    public void handleEventDiscarded(EventRecord inEvent) {
        handleEventChanged(inEvent);
    }

    public void handleAllEventsRemoved() {
        UpdateEvents();
        invalidate();
    }

    public Date getSelectedDate() {
        Date theDate = new Date(mStartDate);
        theDate.setDay(mFocusDay);
        theDate.setHours(12);
        return theDate;
    }

    public String getTitle() {
        return DateFormat.fromRsrc(214, mStartDate);
    }

    public boolean eventKeyUp(char c, Event event) {
        switch (c) {
            case '\n':
            case '\r':
                SelectDay();
                return true;
        }
        return false;
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        switch (inWhichWidget) {
            case -2:
                SelectDay();
                return true;
            case -11:
                HandlePageUp();
                return true;
            case -10:
            case -1:
                Decrement(7 * event.getWheelCount());
                return true;
        }
        return super.eventWidgetUp(inWhichWidget, event);
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        switch (inWhichWidget) {
            // left / right / up / down
            case -5:
                if (!event.modifierIsActive(16)) {
                    Decrement(1);
                    return true;
                }
                break;
            case -7:
                if (!event.modifierIsActive(16)) {
                    Increment(1);
                    return true;
                }
                break;
            case -6:
                Decrement(7);
                return true;
            case -8:
                Increment(7);
                return true;

            // directional input with horizontal and vertical counts
            case -32: {
                    byte horiz = event.getHorizontalCount();
                    if (event.modifierIsActive(16)) {
                        if (horiz > 0)
                            gotoRightmostDay();
                        else if (horiz < 0)
                            gotoLeftmostDay();
                        else
                            break;
                    } else {
                        byte vert = event.getVerticalCount();
                        int count = horiz + (7 * vert);
                        if (count > 0)
                            Increment(count);
                        else
                            Decrement(-count);
                    }
                }
                return true;

            // wheel
            case -10:
            case -1:
                Increment(7 * event.getWheelCount());
                return true;

            case -12:
                HandlePageDown();
                return true;
        }
        return super.eventWidgetDown(inWhichWidget, event);
    }

    public boolean eventShortcut(char inKey, Event event) {
        switch (inKey) {
            case '\u0013': /* first day of the month */
                return gotoDay(1);

            case '\u0003':
                return gotoLeftmostDay();

            case '\u0004':
                return gotoRightmostDay();

            case '\u0014': /* last day of the month */
                return gotoDay(mStartDate.getDaysInMonth());
        }
        return super.eventShortcut(inKey, event);
    }

    private final boolean gotoDay(int newDay) {
        mWorkDate.set(mStartDate.getYear(), mStartDate.getMonth(), newDay);
        ((CalendarWindow)getWindow()).GotoDate(mWorkDate);
        invalidate();
        return true;
    }

    private final boolean gotoLeftmostDay() {
        int newDay = mFocusDay; /* start with the current day */
        newDay -= (mStartDate.getDayOfWeek() + newDay - 1) % 7; /* move back to the first column of this week */
        if (newDay < 1)
            newDay = 1; /* bound the selection to within the current month */
        return gotoDay(newDay);
    }

    private final boolean gotoRightmostDay() {
        int newDay = mFocusDay; /* start with the current day */
        newDay += (42 - (mStartDate.getDayOfWeek() + newDay)) % 7; /* move forward to the last column of this week */
        if (newDay > mStartDate.getDaysInMonth())
            newDay = mStartDate.getDaysInMonth(); /* bound the selection to within the current month */
        return gotoDay(newDay);
    }

    private boolean mEdgeTimerExpired ;
    private Timer mEdgeTimer ;

    // Increment the selected day by the specified amount.
    // Scroll view if necessary.
    void Increment(int count) {
        if (mFocusDay + count > mDayCount) { 
            if (mFocusDay + 7 > mDayCount) {
                if ( !mEdgeTimerExpired )
                    return ; 
                // on the last week
                mFocusDay = 7 - (mDayCount - mFocusDay);
                mWorkDate.set(mStartDate.getYear(), mStartDate.getMonth()+1, mFocusDay);
                if (count < 7)
                    mWorkDate.setDay(1);
                ((CalendarWindow) getWindow()).GotoDate( mWorkDate ) ;
            } else {
                mFocusDay = mDayCount - (mDayCount - mFocusDay) % 7;
            }
        } else
            mFocusDay += count;

        if ( mFocusDay + 7 > mDayCount )
        {
            mEdgeTimerExpired = false ;
            mEdgeTimer.resetDelay( EDGE_TIMER_DELAY ) ;
        }

        invalidate();
    }

    // Decrement the selected day by the specified amount.
    // Scroll view if necessary.
    void Decrement(int count) {
        if (mFocusDay - count < 1) {
            if (mFocusDay - 7 < 1) {
                if ( !mEdgeTimerExpired )
                    return ;
                // on the first week
                mWorkDate.set(mStartDate.getYear(), mStartDate.getMonth()-1, 1);
                int lastDay = mWorkDate.getDaysInMonth();

                if ( count >= 7 )
                    mWorkDate.setDay(lastDay - (7 - mFocusDay));
                else
                    mWorkDate.setDay(lastDay);

                ((CalendarWindow) getWindow()).GotoDate( mWorkDate ) ;
            } else {
                mFocusDay = 1 + (mFocusDay - 1) % 7;
            }
        } else
            mFocusDay -= count;

        if ( mFocusDay <= 7 )
        {
            mEdgeTimerExpired = false ;
            mEdgeTimer.resetDelay( EDGE_TIMER_DELAY ) ;
        }

        invalidate();
    }

    // Move up one "page" and select the equivalent position on that
    // page.
    void HandlePageUp() {
        if (mFocusDay < 8)
        	Decrement(7);
        int targetDay = 0 + (1 + (mFocusDay - 1) % 7);
        gotoDay(targetDay);
    }

    // Move down one "page" and select the equivalent position on that
    // page.
    void HandlePageDown() {
        int mDayCount = mStartDate.getDaysInMonth();
        if (mFocusDay > (mDayCount - 7)) {
            Increment(7);
            mDayCount = mStartDate.getDaysInMonth();
        }
        int targetDay = mDayCount - (mDayCount - mFocusDay) % 7;
        gotoDay(targetDay);
    }

    // Select the current day.
    void SelectDay() {
        Date theDate = new Date(mStartDate);
        theDate.setDay(mFocusDay);
        sendEventToWindow(
                new Event(35, 0, 42, theDate));
    }

    public void showDate(Date inDate) {
        mFocusDay = inDate.getDay();
        GotoMonth(inDate);
    }

    void GotoMonth(Date inDate) {
        int unixTime = inDate.getUnixTimeLocal();
        if ( unixTime < mMin.getUnixTimeLocal() )
            inDate.setUnixTimeLocal( mMin.getUnixTimeLocal() ) ;
        else if ( unixTime > mMax.getUnixTimeLocal() )
            inDate.setUnixTimeLocal( mMax.getUnixTimeLocal() ) ;

        inDate.setDay( 1 );
        inDate.setTime( 0 ) ;

        mStartDate = inDate;

        mDayCount = inDate.getDaysInMonth();
        Date endDate = new Date(inDate);
        int lastDay = endDate.getDaysInMonth();
        endDate.setTime( 60 * 60 * 24 * 1 - 1 ) ;
        endDate.setDay(lastDay);
        mEndDate = endDate;
        mDayEventFlags = new int[lastDay];

        if (mFocusDay > lastDay)
            mFocusDay = lastDay;

        UpdateEvents();
    }

    public void showNext() {
        mStartDate.addMonths(1);
        mStartDate.setDay(1);
        GotoMonth(mStartDate);
    }

    public void showPrevious() {
        mStartDate.addMonths(-1);
        mStartDate.setDay(mStartDate.getDaysInMonth());
        GotoMonth(mStartDate);
    }

    final void UpdateEvents() {
        Vector events = new Vector();
        int dayWork = 0;
        int dayCount = mStartDate.getDaysInMonth();
        Calendar.getEventRange( events, mStartDate, mEndDate, getCategory());

        int eventCount = events.size();
        int evx = 0;
        int dayStart = mStartDate.getUnixTimeLocal();
        int dayEnd = dayStart + (86400)-1;
        EventRecord e;
        while (dayWork < dayCount) {
            mDayEventFlags[dayWork] = 0;
            while (evx < eventCount) {
                e = (EventRecord)events.elementAt(evx);
                if (e.mStartTimeLocal >= dayEnd)
                    break; // event starts after end of this day

                if (e.mStartTimeLocal + e.mDuration > dayStart) {
                    mDayEventFlags[dayWork] = 1; // we have an event on this day
                    break;
                }
                evx++;
            }
            dayWork++;
            dayStart += (86400);
            dayEnd += (86400);
        }
    }

    // Required by CalendarEventView interface
    public void periodicUpdate() {
    }
    public boolean selectionIsEvent() {
    	return false;
    }
    public void selectFirstVisibleEvent() {
    }
    public EventRecord getSelectedEvent() {
    	return null;
    }
    public int getCategory() {
        return Calendar.sMe.mCategory;
    }
    public void setCategory(int cat) {
        Calendar.sMe.mCategory = cat;
    }

    private final void setEdgeTimerExpired()
    {
        mEdgeTimerExpired = true ;
    }

    public MonthEventView() {
        setEdgeTimerExpired() ;

        Font font = Font.findBoldSystemFont();
        mHeaderHeight = font.getAscent() + 4;

        setAtAndSpacePage(true);
        mEdgeTimer = new Timer( EDGE_TIMER_DELAY, false, this, EDGE_TIMER, null ) ;
    }
}
