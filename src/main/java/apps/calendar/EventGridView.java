/*
 * Builds the timed-event grid for a scrolling calendar view over a date range and routes selection
 * and visibility queries to its DayView children. UpdateEvents fills mEvents from Calendar for the
 * range and the shared category. CreateEventCells then turns in-range timed events into cells at
 * four minutes per pixel and counts the all-day ones, and LayoutEventCells ranks the cells that
 * overlap. CreateAllDayBanners relies on the all-day count from the last CreateEventCells. Each
 * change notification reruns that chain, tells every DayView child and repaints, while subclasses
 * hook the wheel and page handlers.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

public abstract class EventGridView extends ScrollView
    implements CalendarEventView, CalendarEvents, Resources
{
    /**
     * Event records for the current range and category, refilled by UpdateEvents; the cell and
     * banner builders read it in order and stop at the first record that starts at or after the
     * range end.
     */
    Vector      mEvents;
    Date        mStartDate;
    Date        mEndDate;
    Date        mViewDate;
    /**
     * Sized to mEvents, but only the first mCellCount entries are filled, in event order; all-day
     * events get no cell here.
     */
    EventCell[]         mEventCells;
    int                 mCellCount;
    EventBannerCell[]   mAllDayBanners;
    int                 mAllDayCount;
    Rect        mVisibleRect;
    Point           mOrigin;
    /**
     * Scratch rectangle reused by isCellVisible so each call avoids allocating; its contents are
     * overwritten on every call.
     */
    private Rect mTempRect;
    
    public EventGridView() {
        mEvents = new Vector();
        setScrollDelta(15);     // 1 hour (15 pix = 60 mins)
        mVisibleRect = new Rect();
        mTempRect = new Rect();
        mOrigin = new Point();
        setAtAndSpacePage(true);
    }
    
    public void initialize(Date inStartDate) {
        mStartDate = new Date(inStartDate);
        mEndDate = new Date(inStartDate);
        mViewDate = new Date(inStartDate);
    }
    
    public void release() {

    }

    protected final void CreateEventCells() {
        int                 numAllDay;
        EventRecord         theEvent;
        int                 theTop;
        int                 theBottom;
        int                 startTimeLocal, rangeStartLocal, rangeEndLocal;
        int                 i, numCells, defaultHeight;
        
        numAllDay = 0;
        numCells = 0;
        defaultHeight = 12;
    
        // Both bounds are local Unix times in seconds, the same scale as mStartTimeLocal on each
        // record.
        rangeStartLocal = mStartDate.getUnixTimeLocal();
        rangeEndLocal = mEndDate.getUnixTimeLocal();

        i = mEvents.size();
        mEventCells = new EventCell[i];
    
            EventCell theCell;
        for (i = 0; i < mEvents.size(); i++) {
            theEvent = (EventRecord) mEvents.elementAt(i);
            startTimeLocal = theEvent.mStartTimeLocal;

            // The break, rather than continue, relies on mEvents being in start-time order: once a
            // record starts at or after the range end, all later ones are skipped unchecked.
            if (startTimeLocal >= rangeEndLocal) {
                break;      // break if the event is outside the range
            }
    
            // Records that end at or before the range start are skipped, but one that began
            // earlier and runs into the range is kept and gets a negative top.
            if (startTimeLocal + theEvent.mDuration <= rangeStartLocal) {
                continue;   // also continue if event is outside range!
            }
            
            // Type 2 records are only counted here, for CreateAllDayBanners; they get no
            // EventCell.
            if (theEvent.Type() == 2) {
                ++numAllDay;
            }
            else {
                // one pixel per 4 minutes
                theTop = (startTimeLocal - rangeStartLocal)/(60*4);
                // Example with the range starting at midnight: a one-hour event at 9:00 gives top
                // 32400/240 = 135 and bottom 135 + 15 - 1 = 149; a 30-minute event at 9:00 gives
                // bottom 141, which the minimum-height rule raises to 147.
                theBottom = theTop + theEvent.mDuration/(60*4) - 1;
                if (theBottom - theTop < defaultHeight) {
                    theBottom = theTop + defaultHeight;
                }
            
                theCell = new EventCell(theEvent);
                theCell.mTop = theTop;
                theCell.mBottom = theBottom;
                mEventCells[numCells++] = theCell;
            }
        }
        
        mCellCount = numCells;
        mAllDayCount = numAllDay;
        
        LayoutEventCells();             // now, layout the event cells
    }
    
    /**
     * Assigns overlap ranks, relying on mEventCells being ordered by top, and links cells into
     * each other's overlap lists; rank-0 cells are collected as they are visited, and at the end
     * each one gets Layout(0, 65536).
     */
    private final void LayoutEventCells() {
        int             i, j, numCells;
        EventCell       curCell,initialCell, latestCell;
        int             width;
        
        numCells = mCellCount;
        EventCell[] thePile = new EventCell[numCells];        // pile of cells that must be drawn
        int pileCount = 0;
        width = getWidth() - 12;

        for (i = 0; i < numCells; ++i) {
            curCell = mEventCells[i];
            if (curCell.mRank == 0) {
                thePile[pileCount++] = curCell;
            }
            
            // initialCell is the first cell already recorded as overlapping this one, if any; it
            // decides whether a rank bump collides further down.
            initialCell = null;
            if (curCell.GetOverlapCount() > 0) {
                // this cell's first overlap is the initial cell
                initialCell = (EventCell) curCell.mOverlaps.elementAt(0);
            }
            // Example: A 0-20, B 10-30 and C 25-40, all at rank 0 with no overlaps. A is piled; B
            // meets A at equal rank, becomes rank 1 and joins A's overlaps; C starts after A ends,
            // so the loop breaks. For B, C has a lower rank, so B joins C's overlaps. C stays at
            // rank 0 and is piled, so A and C get Layout.
            for (j = i+1; j < numCells; ++j) {
                latestCell = mEventCells[j];
                if (curCell.mBottom < latestCell.mTop) {
                    break;  // since our events are sorted by top, we can break here.
                }
                
                if (curCell.mRank == latestCell.mRank) {
                    // Ranks are capped at 20; past that, equal-rank cells are neither bumped nor
                    // linked.
                    if (latestCell.mRank < 20) {
                        ++latestCell.mRank;         // if ranks are equal the one to the right gets a higher rank
                        // If the bumped cell now shares the initial cell's rank and starts above
                        // that cell's bottom, it moves up one more rank, and its overlap list is
                        // replaced by a link from the initial cell instead of from curCell.
                        if (initialCell != null && latestCell.mRank == initialCell.mRank &&
                            latestCell.mTop < initialCell.mBottom) {
                            // if latest rank equals initial rank, and is below the initial cell, bump it down again!
                            ++latestCell.mRank;
                            latestCell.mOverlaps.removeAllElements();   // clear its overlaps and attach it to the initial cell
                            initialCell.AddOverlap(latestCell);
                        }
                        else    // the order of the cells is now by rank. it is possble the cells are not in increasing order of rank
                            curCell.AddOverlap(latestCell);
                    }
                }
                else {          // different ranks
                    // A cell with a higher rank than a later overlapping cell is recorded in that
                    // later cell's overlaps.
                    if (curCell.mRank > latestCell.mRank)       // if higher up, add as overlap
                        latestCell.AddOverlap(curCell);
                }
            }
        }
        EventCell cell;
        for (i = 0; i < pileCount; i++)
        {
            cell = thePile[i];
            if (cell.mRank == 0)
                cell.Layout(0, 65536);
        }
    }
    
    /**
     * mAllDayBanners is sized by mAllDayCount, so this must follow CreateEventCells for the same
     * range; the range arguments here are separate from mStartDate and mEndDate. Banners are
     * filled in event order, with the same break and skip rules as timed cells.
     */
    final void CreateAllDayBanners(int inRangeStartTime, int inRangeEndTime) {
        EventRecord         theEvent;
        int                 i, startTimeLocal, index, count;
    
        index = 0;
        mAllDayBanners = new EventBannerCell[mAllDayCount];
        count = mEvents.size();
    
        for (i = 0; i < count; i++) {
            theEvent = (EventRecord) mEvents.elementAt(i);

            if (theEvent.Type() == 2) {
                startTimeLocal = theEvent.mStartTimeLocal;

                if (startTimeLocal >= inRangeEndTime)
                    break;
                    
                if (startTimeLocal + theEvent.mDuration <= inRangeStartTime)
                    continue;
                    
                mAllDayBanners[index++] = new EventBannerCell(theEvent);
            }
        }
    }

    /**
     * Converts the scroll position into an hour on the focused DayView's start date, at 15 pixels
     * per hour. Example: origin v of -150 and a view top of 0 give 150 pixels, 150/15 = 10, plus 4
     * gives hour 14. Any exception, including a missing or non-DayView focused child, is logged
     * and gives null.
     */
    public Date getSelectedDate() {
        Date        theDate;
        DayView     theView;
        int         theHours;
        
        theView = (DayView) getFocusedChild();
        
        try {
            theDate = new Date(theView.mStartDate);
            theHours = -(getOrigin().v + theView.getTop());
            theDate.setTime(0);
            theDate.setHours(theHours/(60/4) + 4); // convert theView.getTop() to hours
            return theDate;
        }
        catch (Exception e) {
            DEBUG.p("EventGridView.GetSelectedDate caught exception: " + e);
            e.printStackTrace();
            return null;
        }
    }

    protected final EventCell GetSelectedEventCell() {
        EventCell   theCell;
        DayView     theView;
        
        if ((theView = (DayView) getFocusedChild()) != null)
            theCell = theView.GetSelectedEventCell();
        else
            theCell = null;

        return theCell;
    }

    /**
     * Writes the index straight into the focused DayView; with no focused child the call does
     * nothing.
     */
    protected final void SetSelectedCellIndex(int inIndex) {
        DayView     theView;

        if ((theView = (DayView) getFocusedChild()) != null)
            theView.mSelectedCellIndex = inIndex;
    }

    /**
     * Any exception, such as one from a null focused child, reads as no event selected.
     */
    public boolean selectionIsEvent() {
        try {
            DayView theView = (DayView) getFocusedChild();
            return theView.selectionIsEvent();
            }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing focused child, or any exception from it, gives null.
     */
    public EventRecord getSelectedEvent() {
        EventRecord event = null;
        try {
            DayView theView = (DayView) getFocusedChild();
            event = theView.getSelectedEvent();
        }
        catch (Exception e) {
            event = null;
        }
        return event;
    }

    boolean isCellVisible(EventCell inCell, int inThreshold) {
        DayView     theView;
        boolean         visible = false;
    
        if ((theView = (DayView) getFocusedChild()) != null)
            visible = theView.isCellVisible(inCell, inThreshold);
            
        return visible;
    }
    
    
    /**
     * Walks every DayView child and uses the one whose [mCellStartIndex, mCellEndIndex) holds the
     * index, testing that cell's rectangle in window coordinates against a band inThreshold pixels
     * inside the window's top and bottom. Example: window height 200 and threshold 20 give the
     * band 20 to 180; a rectangle from 170 to 190 overlaps it and counts as visible. Returns false
     * if no child holds the index.
     */
    boolean isCellVisible(int inCellIndex, int inThreshold) {
        DayView theView,theFirstView;
        boolean visible = false;
        getWindow().getBounds();
        Rect    theCellRect = mTempRect;
        int     theViewTop = inThreshold;
        int     theViewBottom = getWindow().getHeight() - inThreshold;

        theFirstView = ((DayView) getFirstChild());
        theView = theFirstView;
        while (theView != null) {
            if (inCellIndex < theView.mCellEndIndex &&
                    inCellIndex >= theView.mCellStartIndex) {
                theView.getCellRect(inCellIndex, theCellRect);
                theView.localToWindow(theCellRect);

                if (theCellRect.top < theViewBottom && theCellRect.bottom > theViewTop) {
                    visible = true;
                    break;
                }
            }
            theView = (DayView) theView.getSibling();
        }
        return visible;
    }

    /**
     * Finds the DayView child whose vertical span contains the content y at the top of the visible
     * area and converts that y to a time, adding the child's start date as GMT Unix time. Returns
     * -1 when no child covers that y or the child reports empty space.
     */
    int GetViewTopTime() {
        DayView     dv;
        int         t, vt;
        int     theTime = -1;

        t = getTop() - getOriginY();
        
        dv = (DayView) getFirstChild();
        while (dv != null) {
            vt = dv.getTop();
            if (t < vt || t >= vt + dv.getHeight()) {
                dv = (DayView) dv.getSibling();
                continue;
            }

            theTime = dv.GetTimeFromYCoordinate(t - vt);
            if (theTime >= 0)           // theTime < 0 if t is in empty space
                theTime += dv.mStartDate.getUnixTimeGMT();
            break;
        }
        
        return theTime;
    }
    
    /**
     * Same as GetViewTopTime, but for the content y at the bottom edge of the visible area.
     */
    int GetViewBottomTime() {
        DayView     dv;
        int         t, vt;
        int     theTime = -1;
        
        t = getTop() + getHeight() - getOriginY();
        
        dv = (DayView)getFirstChild();
        while (dv != null) {
            vt = dv.getTop();
            if (t < vt || t >= vt + dv.getHeight()) {
                dv = (DayView) dv.getSibling();
                continue;
            }
            
            theTime = dv.GetTimeFromYCoordinate(t - vt);
            if (theTime >= 0)           // theTime < 0 if t is in empty space
                theTime += dv.mStartDate.getUnixTimeGMT();
            break;
        }
        
        return theTime;
    }
    
    
    final boolean SelectEvent(EventRecord inEvent) {
        // selecting by event is not supported here; always returns false
        return false;
    }
    
    /**
     * Clears first so that the range query leaves only the current range and category in mEvents.
     */
    protected void UpdateEvents() {
        mEvents.removeAllElements();
        Calendar.getEventRange(mEvents, mStartDate, mEndDate, getCategory());
    }
    
    /**
     * Order matters: events are refetched before cells are rebuilt from them, and the children are
     * told only after the new cells exist. inEvent is passed through to each child and may be
     * null.
     */
    public void handleEventChanged(EventRecord inEvent) {
        DayView     theView;
        
        theView = (DayView) getFirstChild();
        
        UpdateEvents();
        CreateEventCells();
        
        while (theView != null) {
            theView.handleEventChanged(inEvent);
            theView = (DayView) theView.getSibling();
        }
        invalidate();
        }
    
    public void handleEventDiscarded(EventRecord inEvent) {
        handleEventChanged(inEvent);
        }
    /**
     * Passes null because no single record changed.
     */
    public void handleAllEventsRemoved() {
        handleEventChanged(null);
    }

    protected boolean HandleWheelUp(int inCount) {
        return false;
    }

    protected boolean HandleWheelDown(int inCount) {
        return false;
    }
    protected void HandlePostWheel() {}

    protected void HandlePageUp() {}

    protected void HandlePageDown() {}


    /**
     * For the codes routed to HandleWheelUp, the subclass gets the first chance; only if it
     * declines do default scrolling and HandlePostWheel run, and when the subclass takes the event
     * the method returns false. Code -11 always scrolls, then runs HandlePostWheel and
     * HandlePageUp.
     */
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        boolean     handled;

        switch(inWhichWidget) {
        case -1:
        case -10:
            handled = false;
            if (!HandleWheelUp(event.getWheelCount())) {
                handled = super.eventWidgetUp(inWhichWidget, event);
                HandlePostWheel();
            }
            break;

        case -11:
            handled = super.eventWidgetUp(inWhichWidget, event);
            HandlePostWheel();
            HandlePageUp();
            break;
            
        default:
            handled = super.eventWidgetUp(inWhichWidget, event);
            break;
        }
        return handled;
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        boolean     handled = false;
        
        switch(inWhichWidget) {
            case -1:
            case -10:
                if (!HandleWheelDown(event.getWheelCount())) {
                    handled = super.eventWidgetDown(inWhichWidget, event);
                    HandlePostWheel();
                }
                break;

            case -12:
                handled = super.eventWidgetDown(inWhichWidget, event);
                HandlePostWheel();
                HandlePageDown();
                break;
                
            // HandlePostWheel runs only when the superclass reports this code as handled.
            case -32:
                handled = super.eventWidgetDown(inWhichWidget, event);
                if (handled)
                    HandlePostWheel();
                break;

            default:
                handled = super.eventWidgetDown(inWhichWidget, event);
                break;
        }
        return handled;
    }

    public void selectFirstVisibleEvent() {
    }
    
    final void OpenEvent(EventRecord inEvent) {
        // Wraps the record in an Event and sends it to the window; nothing is opened here
        // directly.
        Event theEvent = new Event(10,0,0,inEvent);
        sendEventToWindow(theEvent);
    }

    public String getTitle() {
        // Formats the start date with a four-digit year into resource string 47.
        return StringFormat.fromRsrc(47, DateFormat.getShort4DigDate(mStartDate));
        }
    
    public boolean keepRectInView(View inChangingView, Rect inImportantRect) {
        return false;
           }

    /**
     * The category lives on the shared Calendar instance, so every view that reads it sees the
     * same value.
     */
    public int getCategory() {
        return Calendar.sMe.mCategory;
        }
    public void  setCategory(int inCategory) {
        // Changing the category refetches and rebuilds this view's events through
        // handleEventChanged(null), then repaints the whole window rather than only this view.
        Calendar.sMe.mCategory = inCategory;
        handleEventChanged(null);
        getWindow().invalidate();
    }
    
    public void periodicUpdate() {}
}
