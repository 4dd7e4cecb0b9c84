/*
 * Draws one calendar day as a vertical strip: an optional date header, up to three all-day banner
 * rows, an optional hour column, and the timed event cells placed from their stored top, bottom
 * and fractional left and right edges. The cell and banner arrays belong to the parent grid view;
 * this view keeps only the index range of the cells whose events overlap its day and copies
 * references to at most three banners. initialize, SetStartDate and the change notifications each
 * run UpdateCellIndices and then Layout, which sets mCellTop and the view height that paint and
 * the selection methods rely on. The selection is a cell index or a banner index, and the movement
 * methods set the other to -1. Wheel and widget events move the selection among the cells inside
 * the parent's scrolled frame, and Enter or widget -2 opens the selected event.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

import java.util.Vector;

/**
 * Implements CalendarEvents so that a change or discard notification triggers a full recompute and
 * repaint; the notified record itself is never read.
 */
public class DayView extends View implements CalendarEvents, Resources {

    /**
     * Cached time-format setting shared by all instances. 0 means it has not been read yet, so the
     * first constructor loads it. PaintTimeLines compares it with 12 to choose 12-hour labels.
     */
    static int sNumViewHours = 0;
    /**
     * Small caption drawn under each banner title; loaded once, when the class is initialized.
     */
    static String mStr_AllDayEventLabel = Calendar.getAppString(66);

    /**
     * Scratch rectangle shared by every instance because it is static, so VisibleRect locks on it
     * while using it.
     */
    private static final Rect sTempRect = new Rect(  );

    /**
     * Bits combined into the flags argument of initialize; each is tested separately there and in
     * Layout and paint.
     */
    static final int    kFlags_ShowTimeColumn = 1 << 0;
    static final int    kFlags_ShowDayHeader = 1 << 1;
    static final int    kFlags_ShowFloatingDayHeader = 1 << 2;
    static final int    kFlags_ShowAllDayEvents = 1 << 3;
    static final int    kFlags_ShowFocusHighlight = 1 << 4;

    /**
     * 15 pixels per hour gives 3600 / 15 = 240 seconds per pixel and a 24 * 15 = 360 pixel day,
     * the same 360 used as the base height in the constructor and Layout.
     */
    static final int    kHourPixels = 15;
    static final int    kSecondsPerPixel = 3600 / kHourPixels;
    static int          kDayPixels = 24 * kHourPixels;
    /**
     * Selection treats a cell as visible only if it reaches 10 pixels past the top of the visible
     * band or starts 10 pixels above its bottom.
     */
    static final int    kCellVisibilityThreshold = 10;
    /**
     * Passed to setScrollFocusMargin in the constructor.
     */
    static final int    kWillFocusWithinZone = 30;

    /**
     * Width of the hour-label column. Its half, 7, is also the centre PaintTimeLines uses as the
     * literal 7 when it centres labels.
     */
    static final int    kTimeColumnWidth = 14;
    static final int    kTimeColumnWidthHalf = kTimeColumnWidth / 2;

    /**
     * Same Vector object as the parent grid view's, assigned by reference in initialize.
     */
    Vector              mEvents;

    /**
     * Local midnight of the day shown; always a private copy truncated with setTime(0).
     */
    Date                mStartDate;
    /**
     * Index into the parent's whole cell array, not relative to this day; -1 while a banner is
     * selected.
     */
    int                 mSelectedCellIndex;
    EventGridView       mParentGridView;

    int                 mFlags;
    /**
     * Y of the midnight row, below the header and the banners. Cells store tops relative to
     * mCellTopOffset, so (mCellTopOffset - mCellTop) is subtracted to bring them into this view's
     * coordinates.
     */
    int                 mCellTop;
    int                 mCellTopOffset;

    /**
     * Scratch objects created once in the constructor and overwritten on each paint or selection
     * pass instead of being allocated per call.
     */
    Rect                mVisibleRect;
    Point               mParentOrigin;
    Date                mToday;
    Rect                mWorkCellRect;

    /**
     * Copied from the parent on each UpdateCellIndices, so they follow the parent's current
     * arrays.
     */
    EventCell []        mEventCells;
    int                 mCellCount;
    // mCellStartIndex is the index of the first cell in this day
    // mCellEndIndex is one past the last cell in this day
    //  useful for loop limits
    int                 mCellStartIndex;
    int                 mCellEndIndex;

    /**
     * Index into mAllDayBanners, or -1 when no banner is selected; initSelection sets it to -1 at
     * construction.
     */
    int                 mSelectedBannerIndex;
    /**
     * Allocated lazily with three slots and reused. Only the first mAllDayCount entries belong to
     * the current day.
     */
    EventBannerCell []  mAllDayBanners;
    int                 mAllDayCount;
    int                 mAllDayHeaderHeight;        // height for all banners, if any

    /**
     * Either kTimeColumnWidth or 0; several methods test it for > 0 to mean a time column is
     * shown.
     */
    int                 mTimeColumnWidth;

    int                 mHeaderLineHeight;
    /**
     * 0 means no header; 2 comes from the day-header flag and 4 from the floating flag. When both
     * flags are set, 4 wins because it is assigned second.
     */
    private int         mDateHeaderStyle;
    int                 mDateHeaderHeight;
    int                 mDateHeaderColor;

    String []           mRowHeadings;
    Font                mTimeFont;
    Font                mSmallFont;
    Font                mFont;
    Font                mEventFont;
    Font                mAllDayFont;
    Font                mAllDayLabelFont;
    Font                mDateHeaderFont;
    boolean             mShowFocusHighlight;

    /**
     * Re-reads the time-format setting into the shared static, so every DayView uses it on its
     * next paint.
     */
    public static void timeFormatChanged(){
        sNumViewHours = danger.system.Settings.getTimeFormat();
    }

    /**
     * Must run after construction and before painting. It derives the header style and time column
     * from the flags, links this view to the parent's event and cell arrays, then computes the
     * day's cell range and its height.
     */
    final void initialize( EventGridView inParentView,
                    Date inStartDate, int inTopOffset, int inFlags  )
    {
        mStartDate = new Date( inStartDate );
        // This clears the copy kept in mStartDate to midnight; the caller's date is left as it
        // was.
        mStartDate.setTime( 0 );
            // kludge - init date to midnight for convenience
        mFlags = inFlags;

        // see if we need a time column
        if ( (inFlags & kFlags_ShowTimeColumn) != 0 ) {
            mTimeColumnWidth = kTimeColumnWidth;
        }
        else {
            mTimeColumnWidth = 0;
        }

        // With both header flags set, this branch sets the color but the next branch overwrites
        // the style.
        if ( (inFlags & kFlags_ShowDayHeader) != 0 ) {
            mDateHeaderStyle = 2;
            mDateHeaderColor = 16317688;
        }
        if ( (inFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
            mDateHeaderStyle = 4;
            // Replaces the header font the constructor set, so floating headers use the smaller
            // regular face.
            mDateHeaderFont = Font.findFont("Bort7");
        }
        mShowFocusHighlight = (inFlags & kFlags_ShowFocusHighlight) != 0;
        mParentGridView = inParentView;
        mEvents = inParentView.mEvents;
        mCellTopOffset = inTopOffset;
        // Must precede Layout, because Layout sizes the banner rows from the mAllDayCount computed
        // here.
        UpdateCellIndices();

        Layout();
    }

    /**
     * Finds the cells whose events overlap this day. The loop breaks at the first cell starting
     * past the day, so it relies on the parent's cells being sorted by start time. The result is a
     * half-open range [mCellStartIndex, mCellEndIndex) into the shared array; banners are handled
     * the same way after that, and the selection is then clamped into the new ranges.
     */
    final void UpdateCellIndices()
    {
        int     cellStartIndex = -1;
        int     cellEndIndex = -1;
        int     fromTime = mStartDate.getUnixTimeLocal();
        // Last second of the local day, e.g. midnight T gives T + 86399; a start at or after it
        // counts as past the day.
        int     untilTime = fromTime + 86400 - 1;

        // courtesy copy of cell arrays
        mEventCells = mParentGridView.mEventCells;
        mCellCount = mParentGridView.mCellCount;

        EventCell [] eventCells = mEventCells;
        int count = mCellCount;

        for ( int i = 0; i < count; ++i ) {
            EventCell   eventCell = eventCells[i];
            EventRecord event = eventCell.mEvent;
            int         startTime = event.mStartTimeLocal;

            // if we're done, either use default end or go to the first out-of-range
            if (startTime >= untilTime) {
                // Exclusive end: the first cell that starts past this day.
                cellEndIndex = i;
                break;
            }

            // is it the first in range?
            if ( cellStartIndex == -1 ) {
                // The first cell whose end time lies after midnight starts the range. Example:
                // start T - 3600 with duration 7200 ends at T + 3600 and is included; start T -
                // 7200 with duration 7200 ends exactly at T and is skipped.
                if (startTime + event.mDuration > fromTime) {
                    cellStartIndex = i;
                }
            }
        }
        // No cell starts past the day, so the range runs to the end of the array.
        if (cellEndIndex == -1) {
            cellEndIndex = count;
        }
        // Making start equal end leaves every [start, end) loop empty. Example: all 5 cells lie
        // before the day, so both indices become 5.
        if (cellStartIndex == -1) {
            // empty range
            cellStartIndex = cellEndIndex;
        }
        mCellStartIndex = cellStartIndex;
        mCellEndIndex = cellEndIndex;

        // next do all-day banner cells
        EventBannerCell []  cells = mParentGridView.mAllDayBanners;

        // Banners follow the same overlap test as cells, but their references are copied into this
        // view's own array.
        if ( cells != null ) {
            int bannerCount = cells.length;
            cellStartIndex = -1;
            cellEndIndex = -1;
            int thisAllDayCount = 0;

            count = bannerCount;

            for ( int i = 0; i < count; ++i ) {
                EventBannerCell   bannerCell = cells[i];
                EventRecord event = bannerCell.mEvent;
                int         startTime = event.mStartTimeLocal;

                // stop at the first banner past the end of the day
                if (startTime >= untilTime) {
                    break;
                }

                // keep at most three banners that overlap the day
                if (startTime + event.mDuration > fromTime) {
                    // Allocated only on the first overlapping banner; later recomputations reuse
                    // the same three slots.
                    if (mAllDayBanners == null) {
                        mAllDayBanners = new EventBannerCell[3];
                    }
                    mAllDayBanners[thisAllDayCount] = bannerCell;
                    // Pre-increment: after the third banner is stored the count is 3, the test 3 >
                    // 2 holds, and the loop stops, capping the count at three.
                    if ( ++thisAllDayCount > 2 ) {
                        break;
                    }
                }
            }
            // When no banner overlaps, the count stays 0 even though the array may still hold
            // stale references.
            mAllDayCount = thisAllDayCount;

        } else {
            mAllDayBanners = null;
            mAllDayCount = 0;
        }

        // Keeps the selection valid for the new ranges. A banner index beyond the count is pulled
        // back, e.g. 2 with one banner becomes 0, and becomes -1 when there are none; a cell index
        // is clamped into [start, end - 1]. With an empty range such as start = end = 5, an index
        // of -1 becomes 5, which GetSelectedEventCell then rejects as outside the range.
        if (mSelectedBannerIndex != -1) {
            if (mSelectedBannerIndex >= mAllDayCount) {
                mSelectedBannerIndex = mAllDayCount -1;
            }
            mSelectedCellIndex = -1;
        } else {
            if (mSelectedCellIndex < mCellStartIndex) {
                mSelectedCellIndex = mCellStartIndex;
            }
            else if (mSelectedCellIndex >= mCellEndIndex) {
                mSelectedCellIndex = mCellEndIndex - 1;
            }
        }
    }

    /**
     * Sets mCellTop and the header and banner heights, then makes the view height 360 + mCellTop.
     * Example: a floating header whose font ascent is 7 gives a header of 8 and a mCellTop of 10;
     * two banners add 43 + 2, so mCellTop is 55 and the height 415.
     */
    final void Layout()
    {
        int     headerHeight = 360;
        int     newHeight;

        // Views narrower than 100 pixels draw event text in the small font.
        mEventFont = getWidth() < 100 ? mSmallFont : mFont;

        // base height for date header
        int     allDayBannerHeight = mAllDayFont.getAscent() + mAllDayFont.getDescent();
        int     dateHeaderMinHeight = allDayBannerHeight;

        newHeight = headerHeight;

        int oldHeight = getHeight();

        // if there is a header, figure out how tall...
        if ( mDateHeaderStyle != 0 ) {
            mHeaderLineHeight = dateHeaderMinHeight;

            if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
                // mToday is refreshed so the header color reflects whether this view's day is the
                // current day.
                mToday.setToday();
                mDateHeaderColor = mToday.getDaysBetween( mStartDate ) != 0 ?
                                                5793968 :
                                                    16777215;
                mDateHeaderHeight = mDateHeaderFont.getAscent() + 1;
            }
            else {
                mDateHeaderHeight = allDayBannerHeight;
            }
            mCellTop = mDateHeaderHeight + 2;
        }
        else {
            mCellTop = 0;
            mHeaderLineHeight = 0;
            mDateHeaderHeight = 0;
        }

        // do all-day banners
        int     allDayCount = mAllDayCount;

        if ( allDayCount > 0 ) {
            // total height of the banner rows
            mAllDayHeaderHeight = 22 * allDayCount - 1;
            mCellTop += mAllDayHeaderHeight + 2;

            // View width less 6, passed as the first argument to each banner's Layout together
            // with the banner font.
            int     totalHeight = getWidth() - 6;

            for ( int i = 0; i < allDayCount; ++i ) {
                mAllDayBanners[i].Layout(totalHeight,
                                                mAllDayFont );
            }
        }
        else {
            mAllDayHeaderHeight = 0;
        }

        newHeight += mCellTop;

        // Resizes and reflows only when the height actually changed, so repeated layouts with the
        // same content leave the parent untouched.
        if ( oldHeight != newHeight ) {
            setHeight( newHeight );

            Container parentContainer = getParentContainer();

            if ( parentContainer != null ) {
                int heightDelta = newHeight - oldHeight;
                // The parent's reflowChildren is given this view and the signed change in height.
                parentContainer.reflowChildren( this, heightDelta );
            }
        }
    }

    /**
     * Copies and truncates the new date, then reuses the change handler to recompute cells and
     * banners, re-layout and repaint; the null argument is fine because the handler never reads
     * it.
     */
    final void SetStartDate( Date startDate )
    {
        mStartDate = new Date(startDate);
        mStartDate.setTime( 0 ); // kludge
        handleEventChanged(null);
    }

    // ---------------------------------------------------------------------------
    // interface CalendarEvents

    public void handleEventChanged(EventRecord /* UNHANDLED */ evRecFromCalendarNotification) {
        // Recomputes the ranges before Layout, since the banner count can change the height, then
        // invalidates to repaint.
        UpdateCellIndices();
        Layout();
        invalidate();
    }

    public void handleEventDiscarded( EventRecord /* UNHANDLED */ evRecFromCalendarNotification)
    {
        // A discard is treated exactly like a change: the ranges are recomputed from the parent's
        // arrays.
        handleEventChanged(evRecFromCalendarNotification);
    }

    // ---------------------------------------------------------------------------

    public final void VisibleRect( Rect outRect )
    {
        // Computes the part of this view that lies inside the parent's frame after the parent's
        // scroll origin is removed, in this view's coordinates. Example: if the clipped band
        // covers 150..350 in the parent and this view's top is 100, the result is 50..250.
        View parentView = getParent();

        // the parent's frame, shifted by the parent's scroll origin

        parentView.getOrigin( mParentOrigin );
        parentView.getFrame( outRect );
        outRect.top -= mParentOrigin.v;
        outRect.bottom -= mParentOrigin.v;

        // clip to our own frame, then convert to our coords
        synchronized( sTempRect) {
            // sTempRect is static and shared across instances, hence the lock around its use.
            getFrame( sTempRect );
            outRect.clip( outRect, sTempRect );
        }
        // Shifts from the parent's coordinates into this view's own.
        outRect.translate( 0, -getTop() );
    }

    public void paint( Pen p )
    {
        // Refreshes today and the visible band once, then paints grid lines and cells before the
        // header and banners so those are drawn over any cell scrolled beneath them.
        mToday.setToday();
        VisibleRect(mVisibleRect);

        PaintTimeLines(p);
        PaintEventCells(p);

        if ( mDateHeaderStyle != 0 ) {
            int headerTop, height, margin;
            int headerHeight = mHeaderLineHeight;
            int dateFontAscent;
            // Header drawing starts after the time column plus a 2 pixel gap, or at 0 without a
            // column.
            margin = mTimeColumnWidth > 0 ? mTimeColumnWidth + 2 : 0;

            headerTop = 0;
            dateFontAscent = mFont.getAscent();
            int visibleTop = mVisibleRect.top;
            int totalWidth = getWidth();
            boolean hasFocus = isFocused();

            // A floating header is pinned to the top of the visible band so it stays in view while
            // the day scrolls.
            if ( ((mFlags & kFlags_ShowFloatingDayHeader) != 0) &&
                    mVisibleRect.top > headerTop )
            {
                headerTop = mVisibleRect.top;
            }
            // erase the header area
            if ( ((mFlags & kFlags_ShowFloatingDayHeader) != 0)) {
                int dateHeaderX = margin == 0 ? 1 : margin;
                p.setColor( mDateHeaderColor );
                if ( margin > 0 ) {
                    // Covers the time-column part of the header strip so grid labels do not show
                    // through.
                    p.fillRect( 0, headerTop, kTimeColumnWidth, headerTop + mDateHeaderHeight );
                }

                int theTextColor, theHeaderColor;
                Date nowDate = mToday;

                // if the date isn't today
                if (nowDate.getDaysBetween(mStartDate) != 0) {
                    // Days other than today use white text on the second color, or, when focus
                    // highlighting is on and the view is focused, text color 0 on the app's
                    // current-day color. Today always gets text color 0 on white.
                    theTextColor = (mShowFocusHighlight && isFocused())? 0
                            : 16777215;
                    theHeaderColor = (mShowFocusHighlight && isFocused())? Calendar.currentDayColor() : 5793968;
                }
                else {
                    // black text on white
                    theTextColor = 0;
                    theHeaderColor = 16777215;
                }
                String temp = DateFormat.fromRsrc(209, mStartDate);
                p.setFont( mDateHeaderFont );
                p.setColor( theHeaderColor );
                p.fillRect(dateHeaderX,headerTop, totalWidth - 1, headerTop + mDateHeaderHeight);
                p.setColor( theTextColor );

                dateFontAscent = mDateHeaderFont.getAscent();
                int textStartX = dateHeaderX + 2;
                int textEndX = totalWidth - 2;
                // Spreads the date text across the header width instead of drawing it
                // left-aligned.
                drawSpread(p, textStartX, textEndX + 1, headerTop + dateFontAscent + 1, temp);

                // Draws a 2 pixel white separator just below the header, across the visible width.
                visibleTop += mDateHeaderHeight;
                p.setColor( 16777215 );
                p.fillRect( 0, visibleTop, mVisibleRect.getWidth(), visibleTop + 2);
            }
            else {
                // A non-floating header is a rounded box at the top of the view with an icon and
                // centred date text; it does not follow the scroll.
                p.setColor( mDateHeaderColor );
                p.fillRoundRect( 0, headerTop,
                                    totalWidth, headerTop + headerHeight, 5, 5 );
                // draw the date icon; trap any exceptions while loading it
                try {
                    // A failure loading the icon is logged and printed but not rethrown, so the
                    // header text is still drawn.
                    p.drawBitmap( 0, headerTop, Calendar.sMe.getBitmap(1) );
                }
                catch ( Exception e ) {
                    DEBUG.p( "Exception drawing day header icon: " + e);
                    e.printStackTrace();
                }

                // draw the header text
                String header = DateFormat.fromRsrc(199, mStartDate);
                p.setColor( mStyle.getLabelColor(true, false) );
                p.setFont( mFont );
                // center the text
                margin = totalWidth / 2;
                // Centering example: width 200 and text width 80 give x = 100 - 40 = 60.
                margin -= mFont.getWidth(header) / 2;
                p.drawText( margin, dateFontAscent, header );

                // Moves visibleTop just below the header if the header is still showing, so the
                // banner separator lands below it.
                if ( visibleTop < mDateHeaderHeight + 2 ) {
                    visibleTop += (mDateHeaderHeight - visibleTop) + 2;
                }
            }

            // if we have all-day events... denote them
            int     allDayCount = mAllDayCount;

            if ( allDayCount > 0 ) {
                // Banner rows start below the header, move down to the visible top when scrolled,
                // but are pulled back up so all rows fit. Example: header 8 gives 10; visible top
                // 50 gives 50; with a view height of 415 and 43 pixels of banners, the limit is
                // 372.
                height = mDateHeaderHeight + 2;
                EventBannerCell [] allDayBanners = mAllDayBanners;

                int y = mAllDayHeaderHeight;

                // if we're top aligned, start out above current logical top if necessary to show all-day
                if ( mVisibleRect.top > height ) {
                    height = mVisibleRect.top;
                }
                // if we bottom, make sure all-day events fit
                if (height + y > getHeight() ) {
                    height = getHeight() - y;
                }

                for ( int i = 0; i < allDayCount; ++i ) {
                    EventBannerCell allDayEventCell = allDayBanners[i];
                    int textColor = 0;

                    // shall we paint the selection box?
                    if ( mSelectedBannerIndex == i && hasFocus ) {
                        // Only a focused view fills the selected banner with the selection color;
                        // other rows get a white box and a border.
                        textColor = 16777215;
                        p.setColor( 7240 );
                        p.fillRect( 0, height, totalWidth - 1, height + 20 );
                    } else {
                        p.setColor( 16777215 );
                        p.fillRect( 0, height, totalWidth - 1, height + 20 );
                        p.setColor( 12303291 );
                        p.drawRect( 0, height, totalWidth - 1, height + 20 );
                    }
                    // A darker line under and to the right of each row.
                    p.setColor( 5793968 );
                    p.drawLine( 1, height + 20, totalWidth, height + 20 );
                    p.drawLine( totalWidth - 1, height +1, totalWidth - 1, height + 20 );

                    // icon, vertically centered on the left
                    p.drawBitmap( 2, height + 10 - (allDayEventCell.mIcon.getHeight() >> 1),
                                    allDayEventCell.mIcon );

                    //title
                    p.setColor( textColor );
                    p.setFont( mAllDayFont );
                    // The title starts at x = 19, to the right of the icon. The date string
                    // follows the measured title width plus 23, and the caption sits 9 pixels
                    // below the baseline; all three use the header ascent chosen above.
                    p.drawText( 19, height + dateFontAscent + 1,
                                        allDayEventCell.mTitle );

                    //date
                    p.setFont( mAllDayLabelFont );
                    p.drawText( allDayEventCell.mTitleWidth + 23, height + dateFontAscent + 2,
                                        allDayEventCell.mDateString  );

                    //label
                    p.setFont( mAllDayLabelFont );
                    p.drawText( 19, height + dateFontAscent + 9,
                                    mStr_AllDayEventLabel );
                    // Advances 22 pixels per row, matching the 22 * count - 1 height Layout
                    // reserved.
                    height += 22;
                }

                // After the banners, another 2 pixel separator is drawn below them.
                visibleTop += y;
                p.setColor( 16777215);
                p.fillRect( 0, visibleTop, mVisibleRect.getWidth(), visibleTop + 2);
            }
        }
    }

    private final void PaintTimeLines( Pen p )
    {
        int margin = mTimeColumnWidth + 2;
        int labelWidth = 0;
        int visibleTop = 0;
        int visibleBottom = 0;
        int addSeconds, y, theColor = 0, midnightLabelTop, lastLabelHour, nextLabelTop, i;
        int timeFontAscent, numToShow, timeWidth;
        Font theFont;

        boolean hasFocus = isFocused();

        // Focus highlighting swaps the line color while the view is focused.
        theColor = ((mShowFocusHighlight) && hasFocus) ? 7829367 : 16764006;

        // always paint from edge of time column over
        addSeconds = getWidth() - margin;
        visibleTop = mVisibleRect.top;
        visibleBottom = mVisibleRect.bottom;
        // skip past the date header
        if ( ((mFlags & kFlags_ShowFloatingDayHeader) != 0) ) {
            visibleTop += mDateHeaderHeight + 2;
        }
        else if ( visibleTop < mDateHeaderHeight ) {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }
        if (mAllDayHeaderHeight > 0) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }

        // if we have a time column, clear it to leave a blank for hour numbers
        if ( mTimeColumnWidth > 0 ) {
            theFont = mTimeFont;
            p.setFont( theFont );

            p.setColor( 16317688 );

            // top of the noon row, clipped to the visible bottom
            midnightLabelTop = mCellTop + 12 * kHourPixels;
            if ( midnightLabelTop > visibleBottom ) {
                midnightLabelTop = visibleBottom;
            }
            // Fills the whole visible column with the first color, then paints the second color
            // from the noon row downward over it.
            if ( visibleTop < midnightLabelTop ) {
                p.fillRect( 0, visibleTop,
                                    mTimeColumnWidth, visibleBottom);
            }

            // shade the column from the noon row down
            p.setColor( 5793968 );

            // The second fill starts at the later of the noon row and the visible top.
            lastLabelHour = midnightLabelTop < visibleTop ? visibleTop : midnightLabelTop;
            if ( lastLabelHour < visibleBottom) {
                // The end is the noon y plus the start y, clipped to the visible bottom; e.g. 190
                // + 190 = 380, or the visible bottom if that is smaller.
                midnightLabelTop += lastLabelHour;
                if ( midnightLabelTop > visibleBottom ) {
                    midnightLabelTop = visibleBottom;
                }
                p.fillRect( 0, lastLabelHour, mTimeColumnWidth, midnightLabelTop);
            }

            // paint labels
            timeFontAscent = theFont.getAscent() + 1;
            y = mCellTop;
            numToShow = 0;

            // print time column
            for (i = 0; i < 24 && (y < visibleBottom); y += 15, i++) {
                String label;
                // Rows 0–11 take one label color and rows 12–23 the other. In 12-hour mode rows
                // 12–23 show 0–11, and any 0 is shown as 12: row 0 shows 12, row 12 shows 12, row
                // 13 shows 1. Otherwise the row number is shown as is.
                int labelColor = mStyle.getTextColor(false);
                numToShow = i;
                if (numToShow > 11) {
                    labelColor = mStyle.getTextColor(true);
                    if(sNumViewHours == 12) {
                        numToShow -= 12;
                    }
                }

                if (numToShow == 0 && sNumViewHours == 12) {
                    label = "12";
                } else {
                    label = String.valueOf(numToShow);
                }

                labelWidth = theFont.getWidth( label );
                // Centres the label on x = 7 within the 14 pixel column: a label 10 wide starts at
                // 7 - 5 = 2.
                timeWidth = 7 - (labelWidth >> 1);
                nextLabelTop = y + timeFontAscent;

                // is the label visible?
                if ( (nextLabelTop) > visibleTop ) {
                    // A label is drawn once its baseline drops below the top of the band, so it
                    // may be partly covered.
                    p.setColor( labelColor );
                    p.drawText( timeWidth, nextLabelTop, label );
                }

                // Lines above the band are skipped so they do not draw over the header or banners.
                if (y >= visibleTop) {
                    p.setColor(theColor);
                    p.drawLine(margin, y, margin + addSeconds, y );
                }
            }
        }
        else {
            // draw just the lines
            y = mCellTop;
            // Without a column, margin is 2 and only the hour lines are drawn, over the same band.
            p.setColor(theColor);
            for ( i=0; i<24 && (y < visibleBottom); y += 15, ++i) {
                if ( y >= visibleTop ) {
                    p.drawLine( margin, y, margin + addSeconds, y );
                }
            }
        }
    }

    int GetTimeFromYCoordinate( int y )
    {
        // offset to account for header, then multiply by number of seconds
        // per pixel
        y -= mCellTop;

        // Converts a view y to seconds after midnight. Above the midnight row gives 0, more than
        // 360 pixels below gives -1, and otherwise 240 seconds per pixel: 45 pixels below mCellTop
        // gives 10800, that is 3 hours.
        if (y < 0) {
            y = 0;
        }
        else if (y > kDayPixels) {
            y = -1;
        }
        else {
            y *= kSecondsPerPixel;
        }
        return y;
    }

    /**
     * Paints the cells in this day's range, moving their stored tops into view coordinates and
     * clipping them to the visible band. The loop stops at the first cell starting below the band,
     * which assumes cells are ordered by top.
     */
    private final void PaintEventCells( Pen p )
    {
        EventCell moveCell = null;

        // cache fields in locals
        EventCell [] cells = mEventCells;
        // Example: mCellTopOffset 40 and mCellTop 55 give -15, so a stored top of 100 paints at
        // 115.
        int cellTopOffset = mCellTopOffset - mCellTop;
        Rect workCellRect = mWorkCellRect;
        Font eventFont = mEventFont;
        // Events starting at or after this time from mToday, refreshed at the start of paint, get
        // one fill and label color; earlier ones get the other.
        int dayStart = mToday.getUnixTimeLocal();
        int margin = mCellTop;
        int timeWidth = mTimeColumnWidth;
        boolean hasFocus = isFocused();

        // leave a pixel on either side
        if ( timeWidth > 0 ) {
            // One more pixel after a time column, so cells do not touch it.
            timeWidth += 1;
        }
        int contentWidth = getWidth() - timeWidth - 1;
        int visibleTop = mVisibleRect.top;
        int visibleBottom = mVisibleRect.bottom;

        // skip past the date header
        if ( ((mFlags & kFlags_ShowFloatingDayHeader) != 0) ) {
            visibleTop += mDateHeaderHeight + 2;
        }
        else if ( visibleTop < mDateHeaderHeight ) {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }
        if (mAllDayHeaderHeight > 0) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }

        p.setFont(eventFont);

        for ( int i = mCellStartIndex, count = mCellEndIndex; i < count; ++i ) {
            int cellTop;

            EventCell cell = cells[i];
            if ( (cellTop = cell.mTop - cellTopOffset) >= visibleBottom) {
                break;
            }
            int cellBottom = cell.mBottom - cellTopOffset;
            if (cellBottom > visibleTop) {
                int fillColor;
                int labelColor;

                if ( cell.mEvent.mStartTimeLocal >= dayStart ) {
                    fillColor = 12766451;
                    labelColor = mStyle.getTextColor(false);
                }
                else {
                    fillColor = 15988223;
                    labelColor = mStyle.getFrameColor(true, true);
                }

                if (cellTop < visibleTop) {
                    // Clipped edges are placed one pixel outside the band, so the clipped border
                    // lines fall outside it.
                    cellTop = visibleTop - 1;
                }

                if (cellBottom > visibleBottom) {
                    cellBottom = visibleBottom + 1;
                }
                workCellRect.top = cellTop;
                workCellRect.bottom = cellBottom;
                // Left and right are 16-bit fixed-point fractions of the content width: width 200
                // with mLeft 32768 gives 200 * 32768 >> 16 = 100, plus the column and a 1 pixel
                // gap.
                workCellRect.left = 1 +  (timeWidth + ((contentWidth * cell.mLeft) >> 16));
                workCellRect.right = timeWidth + ((contentWidth * cell.mRight) >> 16);

                // Highlighted only when focused, no banner is selected, and this index is the
                // selected cell.
                cell.Paint(p, mStyle, workCellRect, fillColor, labelColor,
                                hasFocus && mSelectedBannerIndex == -1 && i == mSelectedCellIndex );
            }
        }
    }

    void getCellRect( int inCellIndex, Rect inRect	)
    {
        // Fills inRect with the unclipped rectangle of the cell at inCellIndex, an index into the
        // shared array, in this view's coordinates. Width comes from the view width minus the time
        // column, with the same fixed-point fractions paint uses.
        EventCell       cell = mEventCells[inCellIndex];
        int             cellTopOffset = mCellTopOffset - mCellTop;
        int             margin = mTimeColumnWidth;
        int             addSeconds = getWidth() - margin;

        if ( margin > 0 ) {
            margin += 1;
        }
        inRect.top = cell.mTop - cellTopOffset;
        inRect.bottom = cell.mBottom - cellTopOffset;
        inRect.left = margin + (addSeconds * cell.mLeft >> 16) + 1;
        inRect.right = margin + (addSeconds * cell.mRight >> 16);
    }


    // --------------------------------------------------------------------------

    public boolean eventWidgetUp( int inWhichWidget, Event inEvent )
    {
        boolean     handled;

        // Widgets -10 and -1 try to move the selection back by the wheel count, widget -2 opens
        // the selected event, and anything unhandled goes to View.
        switch ( inWhichWidget ) {

        case -10:
        case -1:
            if ( (handled = HandleWheelUp( inEvent.getWheelCount() )) != false ) {
                break;
            }
            handled = super.eventWidgetUp(inWhichWidget, inEvent);
            break;

        case -2:
            EventRecord e;
            if ( (e = getSelectedEvent()) != null ) {
                OpenEvent(e);
                handled = true;
            }
            else {
                handled = super.eventWidgetUp(inWhichWidget, inEvent);
            }
            break;

        default:
            handled = super.eventWidgetUp(inWhichWidget, inEvent);
            break;
        }

        return handled;
    }

    // --------------------------------------------------------------------------

    public boolean eventWidgetDown( int inWhichWidget, Event event )
    {
        // Returns true only when the selection moved; otherwise View handles the event.
        boolean     handled;

        switch ( inWhichWidget ) {

        case -32:
            // When modifier 16 is active, the selection is left alone and View gets the event.
            if ( !event.modifierIsActive(16) ) {

                // without the modifier, move the selection to the next
                // or previous event; down is positive

                int     verticalCount;

                // A positive vertical count moves forward and a negative one moves backward by its
                // magnitude; zero goes straight to View.
                if ( (verticalCount = event.getVerticalCount()) > 0 ) {
                    if ( (handled = HandleWheelDown( verticalCount )) != false ) {
                        break;
                    }
                }
                else if ( verticalCount < 0 ) {
                    if ( (handled = HandleWheelUp( -verticalCount )) != false ) {
                        break;
                    }
                }
            }
            handled = super.eventWidgetDown(inWhichWidget, event);
            break;
        case -10:
        case -1:
            // An unhandled move falls through to the default case.
            if ( (handled = HandleWheelDown( event.getWheelCount() )) != false ) {
                break;
            }
            // else: fall thru to regular handling
        default:
            handled = super.eventWidgetDown(inWhichWidget, event);
            break;
        }

        return handled;
    }

    // ---------------------------------------------------------------------------

    public boolean eventKeyUp( char inKey, Event inEvent )
    {
        boolean     handled;

        // Either line-end character opens the selected event. The key is reported handled only
        // when a selection exists; every other key is left to others.
        if ( inKey == '\r' || inKey == '\n' ) {
            EventRecord e;
            if ( (e = getSelectedEvent()) != null ) {
                OpenEvent(e);
                handled = true;
            }
            else {
                handled = false;
            }
        }
        else {
            handled = false;
        }
        return handled;
    }

    // ---------------------------------------------------------------------------

    private final boolean HandleWheelUp( int inCount )
    {
        // Each pass retries from the same selection and the loop stops at the first move that
        // works, so a call moves at most one step; a count of 0 or less returns false.
        boolean     handled = false;

        // stop at the first successful move
        while ( --inCount >= 0 ) {
            if ( SelectPrevVisibleCell(false) ) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    // ---------------------------------------------------------------------------

    private final boolean HandleWheelDown( int inCount )
    {
        // Mirror of HandleWheelUp going forward, with the same at-most-one-step result.
        boolean     handled = false;

        // stop at the first successful move
        while ( --inCount >= 0 ) {
            if ( SelectNextVisibleCell(false) ) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    // ---------------------------------------------------------------------------

    final void selectFirstVisibleCell()
    {
        // Selects the first banner when the view is scrolled to its top; otherwise it takes the
        // first cell that reaches into the band, and falls back to the first banner.
        VisibleRect(mVisibleRect);
        int visibleTop = mVisibleRect.top;

        // if we have banners and are scrolled to the top, select a banner
        if (mAllDayCount > 0 && visibleTop == 0) {
            mSelectedCellIndex = -1;
            mSelectedBannerIndex = 0;
            return;
        }

        // Shrinks the band by the threshold at both ends, so barely visible cells are not chosen.
        int visibleBottom = mVisibleRect.bottom - kCellVisibilityThreshold;
        int cellTopOffset = mCellTopOffset - mCellTop;

        if ( visibleTop < mDateHeaderHeight )
        {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }

        if ( mAllDayHeaderHeight > 0 ) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }

        visibleTop += kCellVisibilityThreshold;


        EventCell [] cells = mEventCells;
        for ( int i = mCellStartIndex, count = mCellEndIndex; i < count; ++i ) {
            EventCell cell = cells[i];
            // Cells starting below the band end the search, since later ones start lower still.
            if ( cell.mTop - cellTopOffset >= visibleBottom ) {
                break;
            }
            if ( cell.mBottom - cellTopOffset > visibleTop ) {
                mSelectedCellIndex = i;
                mSelectedBannerIndex = -1;
                return;
            }
        }

        //no events selected. select first banner, if possible
        if (mAllDayCount > 0) {
            mSelectedCellIndex = -1;
            mSelectedBannerIndex = 0;
        }
    }

    // ---------------------------------------------------------------------------

    final void SelectLastVisibleCell()
    {
        // Scans the day's cells from last to first for one inside the shrunken band, falling back
        // to the last banner.
        int cellTopOffset = mCellTopOffset - mCellTop;
        int cellStartIndex = mCellStartIndex;

        VisibleRect(mVisibleRect);
        int visibleTop = mVisibleRect.top;
        int visibleBottom = mVisibleRect.bottom - kCellVisibilityThreshold;

        if ( visibleTop < mDateHeaderHeight )
        {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }

        if ( mAllDayHeaderHeight > 0 ) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }

        visibleTop += kCellVisibilityThreshold;

        EventCell [] cells = mEventCells;

        // The pre-decrement starts at mCellEndIndex - 1 and stops once below mCellStartIndex; an
        // empty range runs no iterations.
        for ( int i = mCellEndIndex;  --i >= cellStartIndex; ) {
            EventCell cell = cells[i];
            // Once a cell ends above the band, earlier cells are treated as above it as well and
            // the scan stops.
            if ( cell.mBottom - cellTopOffset <= visibleTop ) {
                break;
            }
            if ( cell.mTop - cellTopOffset < visibleBottom ) {
                mSelectedCellIndex = i;
                mSelectedBannerIndex = -1;
                return;
            }
        }

        //no events selected. select last banner, if possible
        if (mAllDayCount > 0) {
            mSelectedCellIndex = -1;
            mSelectedBannerIndex = mAllDayCount -1;
        }
    }

    // ---------------------------------------------------------------------------

    private final boolean SelectNextVisibleCell( boolean forceScroll )
    {
        int cellCount;
        VisibleRect(mVisibleRect);
        int visibleTop = mVisibleRect.top;

        // if a banner is selected, try the next banner first
        if (mSelectedBannerIndex != -1) {
            // Banner tops are estimated as header height + 15 + 13 per index, not measured: header
            // 10 and index 1 give 38. The next banner is selected only if that estimate lies above
            // the visible bottom.
            int cellnum = mSelectedBannerIndex + 1;
            if (cellnum < mAllDayCount) {
                int bannerTop = mDateHeaderHeight + 15 + (cellnum * 13);
                if (bannerTop < mVisibleRect.bottom) {
                    mSelectedCellIndex = -1;
                    mSelectedBannerIndex = cellnum;
                    invalidate();
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        int cellTopOffset = mCellTopOffset - mCellTop;
        // Moves forward from the selected cell to the first later one that reaches into the
        // shrunken band, stopping at a cell that starts below it.
        int cellIndex = mSelectedCellIndex + 1;


        if (cellIndex < (cellCount = mCellEndIndex)) {
            EventCell nextCell = mEventCells[cellIndex];

            int visibleBottom = mVisibleRect.bottom - kCellVisibilityThreshold;

            if ( visibleTop < mDateHeaderHeight ) {
                visibleTop += (mDateHeaderHeight - visibleTop) + 2;
            }
            if ( mAllDayHeaderHeight > 0 ) {
                visibleTop += (mAllDayHeaderHeight + 2);
            }

            visibleTop += kCellVisibilityThreshold;
            EventCell [] cells = mEventCells;

            for (int i = cellIndex; i < cellCount; i++) {
                EventCell cell = cells[i];
                if (cell.mTop - cellTopOffset >= visibleBottom) {
                    break;
                }

                if ( cell.mBottom - cellTopOffset > visibleTop) {
                    mSelectedCellIndex = i;
                    mSelectedBannerIndex = -1; // clear banner selection
                    invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------

    private final boolean SelectPrevVisibleCell( boolean forceScroll )
    {
        // if a banner is selected, move to the previous banner
        if (mSelectedBannerIndex != -1) {
            // With a banner selected the move stays among banners, and stepping above the first
            // one fails.
            if ( mSelectedBannerIndex > 0) {
                mSelectedBannerIndex--;
                invalidate();
                return true;
            }
            else {
                return false;
            }
        }

        VisibleRect(mVisibleRect);
        int visibleTop = mVisibleRect.top;
        int cellIndex = mSelectedCellIndex - 1;

        // Stepping above the day's first cell selects the last banner if there is one.
        if ( cellIndex < mCellStartIndex ) {
            // move up into the all-day banners
            if (mAllDayCount > 0) {
                mSelectedCellIndex = -1;
                mSelectedBannerIndex = mAllDayCount -1;
                invalidate();
                return true; // success
            }
            return false;
        }

        int cellTopOffset = mCellTopOffset - mCellTop;
        int visibleBottom = mVisibleRect.bottom - kCellVisibilityThreshold;
        EventCell prevCell = mEventCells[cellIndex];

        if (visibleTop < mDateHeaderHeight) {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }
        if (mAllDayHeaderHeight > 0) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }

        visibleTop += kCellVisibilityThreshold;

        EventCell [] cells = mEventCells;

        // Walks backward to the nearest cell that reaches into the band, stopping once a cell ends
        // above it.
        for (int i = cellIndex; i >= mCellStartIndex; i--) {
            EventCell cell = cells[i];
            if (cell.mBottom - cellTopOffset <= visibleTop) {
                break;
            }
            if (cell.mTop - cellTopOffset < visibleBottom) {
                mSelectedCellIndex = i;
                mSelectedBannerIndex = -1;
                invalidate();
                return true;
            }
        }

        return false;
    }
    // ---------------------------------------------------------------------------

    public boolean selectionIsEvent()
    {
        boolean isEvent = false;
        // if selectedCellIndex is "good", it must be at least partly visible
        if (mSelectedCellIndex >= 0 && mSelectedCellIndex < mCellCount) {
            isEvent = isCellVisible( mEventCells[mSelectedCellIndex], 0 );
        }
        // a selected banner counts as an event
        else if (mSelectedBannerIndex != -1) {
            isEvent = true;
        }

        return isEvent;
    }

    // ---------------------------------------------------------------------------

    boolean isCellVisible( EventCell inCell, int inThreshold )
    {
        // Uses mVisibleRect as last computed by paint or a selection method, without recomputing
        // it. The band is narrowed by inThreshold at both ends and the cell must overlap it.
        boolean isVisible = false;
        int cellCount = mCellEndIndex;
        int cellTopOffset = mCellTopOffset - mCellTop;
        int visibleTop = mVisibleRect.top;
        int visibleBottom = mVisibleRect.bottom - inThreshold;

        if (visibleTop < mDateHeaderHeight) {
            visibleTop += (mDateHeaderHeight - visibleTop) + 2;
        }

        if ( mAllDayHeaderHeight > 0 ) {
            visibleTop += (mAllDayHeaderHeight + 2);
        }
        visibleTop += inThreshold;

        if (inCell.mTop - cellTopOffset < visibleBottom) {
            if (inCell.mBottom - cellTopOffset > visibleTop) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    boolean IsBannerCellVisible( int inBannerIndex, int inThreshold )
    {
        Rect                        visibleRect = mVisibleRect;
        Rect                        workCellRect = mWorkCellRect;

        // The visible band is refreshed; visibleRect and mVisibleRect are the same object, so the
        // checks below see the new values.
        VisibleRect(mVisibleRect);

        // A zero-height band means nothing is showing, so no banner is visible.
        if(visibleRect.top == visibleRect.bottom) {
            return false;
        }
        else {
            // The same estimated banner top as SelectNextVisibleCell, shifted down by inThreshold.
            int bannerTop = mDateHeaderHeight + inThreshold + 15 + (inBannerIndex * 13);

            if ( bannerTop < visibleRect.bottom ) {
                return true;
            }

            return false;
        }
    }

    final int GetCellIndex( EventCell inCell )
    {
        EventCell [] cells = mEventCells;
        // Compares references and only within this day's range; returns -1 if the cell is not
        // found there.
        for ( int i = mCellStartIndex, count = mCellEndIndex; i < count; ++i ) {
            if ( cells[i] == inCell ) {
                return i;
            }
        }
        return -1;
    }

    final EventCell GetSelectedEventCell()
    {
        EventCell   selectedCell;

        // Indices outside this day's range, including -1, yield null.
        if (mSelectedCellIndex >= mCellStartIndex && mSelectedCellIndex < mCellEndIndex) {
            selectedCell = mEventCells[mSelectedCellIndex];
        }
        else {
            selectedCell = null;
        }
        return selectedCell;
    }

    // ---------------------------------------------------------------------------

    public EventRecord getSelectedEvent()
    {
        EventRecord     selectedEvent;

        // A selected banner takes precedence over the cell index.
        if (mSelectedBannerIndex != -1) {
            selectedEvent = mAllDayBanners[mSelectedBannerIndex].mEvent;
        }
        else {
            EventCell   selectedCell = GetSelectedEventCell();
            if (selectedCell == null) {
                return null;
            }

            selectedEvent =  selectedCell.mEvent;
        }

        return selectedEvent;
    }

    // ---------------------------------------------------------------------------

    final void SetSelectedEvent( EventRecord inEvent )
    {
        if ( inEvent == null) {
            return;
        }

        // Matching uses the root event's UID when one exists, so the record and any other record
        // sharing that root match it.
        int rootUID = (inEvent.mRootEvent == null) ? inEvent.mUID : inEvent.mRootEvent.mUID;

        // Type 2 records are looked up among the banners, all others among the day's cells.
        if (inEvent.Type() != 2) {
            EventCell [] cells = mEventCells;

            for (int i = mCellStartIndex, count = mCellEndIndex; i < count; ++i) {
                EventCell cell = cells[i];
                EventRecord event = cell.mEvent;

                // The loop does not break, so when several cells match, the last one in the range
                // ends up selected.
                if (event.EqualsRootUID(rootUID)) {
                    mSelectedCellIndex = i;
                    mSelectedBannerIndex = -1;
                }
            }
        }
        else {

            EventBannerCell [] cells = mAllDayBanners;

            for (int i = 0, count = mAllDayCount; i < count; ++i) {
                EventBannerCell cell = cells[i];
                EventRecord event = cell.mEvent;

                if (event.EqualsRootUID(rootUID)) {
                    // Only the banner index is set here; the cell index is left as it was.
                    mSelectedBannerIndex = i;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    final void OpenEvent(EventRecord inEvent)
    {
        // Sends event code 10 carrying the record to this view's window, which handles the
        // opening.
        sendEventToWindow(new Event(10, 0,0, inEvent));
    }

    // ---------------------------------------------------------------------------

    public void takeFocus( boolean inFromAbove )
    {
        // Entering from above selects the first banner, or the first cell of the day if there are
        // no banners. Entering from below selects the day's last cell when the parent has any
        // cells at all.
        mSelectedCellIndex = -1;
        mSelectedBannerIndex = -1;


        if (inFromAbove) {
            if (mAllDayCount > 0) {
                mSelectedBannerIndex = 0;
            }
            else {
                mSelectedCellIndex = mCellStartIndex;
            }
        }
        else if (mCellCount > 0) {
            mSelectedCellIndex = mCellEndIndex -1;
        }
        super.takeFocus( inFromAbove );
    }

    // ---------------------------------------------------------------------------

    private final void
    drawSpread(Pen p, int left, int right, int y, String s)
    {
        // Justifies s between left and right. The pixels not used by visible characters are shared
        // among the spaces, and each character is offset by its share of them.
        int non_space_wid = 0;
        int space_count = 0;
        int len = s.length();

        Font f = p.getFont();

        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            if (c == ' ')
                space_count++;
            else
                non_space_wid += f.charWidth(c);
        }

        // Example: left 0, right 100, "AB CD" with 10 pixel glyphs gives 40 pixels of glyphs and
        // 60 pixels for the single space.
        int space_wid = (right - left) - non_space_wid;
        int spaces_so_far = 0;
        int x = left;

        // x advances by what drawChar returns. Continuing the example, with each call returning
        // 10, A and B land at 0 and 10, C at 20 + 60 = 80 and D at 90. With no spaces, the
        // characters are drawn packed from left.
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            if (c == ' ')
                spaces_so_far++;
            else
                if (space_count == 0)
                    x += p.drawChar(x, y, c);
                else
                    x += p.drawChar(x + (space_wid * spaces_so_far) / space_count, y, c);
        }
    }

    // ---------------------------------------------------------------------------
    private final void initSelection(){
        // No banner selected at start; the cell index keeps the int default of 0 until
        // UpdateCellIndices clamps it.
        mSelectedBannerIndex = -1;
    }
    // ---------------------------------------------------------------------------

    public DayView()
    {
        // Starts screen-wide and 360 pixels tall, one day of hour rows; Layout later adds the
        // header and banner height.
        super(0, 0, Screen.getWidth(), 360);
        initSelection();
        // Only the first DayView created reads the setting; later changes arrive through
        // timeFormatChanged.
        if(sNumViewHours == 0) {
            timeFormatChanged();
        }

        // Focusable, with a 30 pixel scroll focus margin.
        setScrollFocusMargin( kWillFocusWithinZone );
        setAcceptFocus( true );

        mCellTop                 = 0;
        mFlags                   = 0;
        mAllDayCount             = 0;
        mVisibleRect             = new Rect();
        mParentOrigin            = new Point();
        mToday                   = new Date();
        mWorkCellRect            = new Rect();

        // Fonts must be set here, before initialize, because Layout reads the banner font's
        // metrics and chooses between the small and bold fonts.
        mSmallFont               = Font.findFont( "Bort7" );
        mTimeFont                = Font.findFont( "BortBold7" );
        mDateHeaderFont          = Font.findFont("BortBold7");
        mFont                    = Font.findBoldSystemFont();
        mAllDayFont              = Font.findSystemFont();
        mAllDayLabelFont         = Font.findFont("Bort7");
    }
};
