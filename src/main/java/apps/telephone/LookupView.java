/*
 * Shows a scrolling list of dialable entries. Each phone number of each entry gets its own row,
 * and the entry's name appears only on its first number's row. Two LineInfo cursors, mSelected for
 * the highlighted row and mFirstVisible for the top row, step through the flattened rows of
 * mDisplayList. Widget and key events move these cursors and invalidate the view, and paint walks
 * rows from mFirstVisible down. update() rebuilds mDisplayList from DialController, may add a
 * switch-entry marker row, and resets both cursors. The tool tip handler exists only while
 * focused, and showToolTip reads a flag that the last paint pass set.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Style;
import danger.ui.ToolTipHandler;
import danger.ui.ToolTipOwner;
import danger.ui.ToolTipWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

public final class LookupView extends Container implements Resources, TelephoneEvents, ToolTipOwner
{
    /**
     * The selection is kept at least this many rows away from the top and bottom edges while
     * scrolling, and pageUp/pageDown land this many rows inside the edge.
     */
    private final static int  kScrollAheadLines = 2;
    private final static int  kLinePad     = 1;
    private final static int  kPad         = 2;
    private final static int  LEFT_MARGIN  = kPad;
    private final static int  RIGHT_MARGIN = kPad;
    /**
     * Column layout from left: name at x=2 (106 wide), then after the 8 pad the label at
     * 2+106+8=116 (39 wide), then after the 4 pad the number at 116+39+4=159 (69 wide), ending at
     * x=228.
     */
    private final static int  kNameFieldWidth = 106;
    private final static int  kNameFieldPad   = 8;
    private final static int  kLabelFieldPad = 4;

    private final static int  kLabelFieldWidth = 39;

    private final static int  kNumberFieldWidth = 69;

    // LineInfo constants
    private final static int kLI_LineNumber = 0;
    /**
     * Slots of LineInfo.mInfo: the running row number across all entries, the index into
     * mDisplayList, and the phone-number index within that entry.
     */
    private final static int kLI_ContactIndex = 1;
    private final static int kLI_PhNumIndex = 2;

    /**
     * An instance field despite its prefix, created in initialize(); the list entry that switches
     * to phone mode is recognised by identity against this object.
     */
    private SwitchEntryMarker sSwitchEntryMarker;

    /**
     * A cursor over the flattened rows; the row number stays consistent with the two indices only
     * while it is changed through resetToZero, copyFrom and the one-line moves, which read counts
     * from the enclosing view's current list.
     */
    final class LineInfo
    {
        int [] mInfo;

        final void resetToZero()
        {
            mInfo[kLI_LineNumber] = 0;
            mInfo[kLI_ContactIndex] = 0;
            mInfo[kLI_PhNumIndex] = 0;
        }

        /**
         * Steps down until moveDownOneLine reports no further row, so the row number is
         * accumulated correctly as long as the start position was consistent; cost is linear in
         * the row count.
         */
        final void resetToEnd()
        {
            while (moveDownOneLine());
        }

        final void copyFrom(LineInfo in)
        {
            mInfo[kLI_LineNumber] = in.mInfo[kLI_LineNumber];
            mInfo[kLI_ContactIndex] = in.mInfo[kLI_ContactIndex];
            mInfo[kLI_PhNumIndex] = in.mInfo[kLI_PhNumIndex];
        }

        /**
         * The phone count is read after decrementing the entry index, so it belongs to the
         * previous entry; e.g. at entry 3, phone 0, row 7 with entry 2 holding two numbers, the
         * cursor becomes entry 2, phone 1, row 6. At entry 0, phone 0 nothing changes.
         */
        final void moveUpOneLine()
        {
            if (mInfo[kLI_PhNumIndex] > 0)
            {
                --mInfo[kLI_LineNumber];
                --mInfo[kLI_PhNumIndex];
            }
            else if (mInfo[kLI_ContactIndex] > 0)
            {
                --mInfo[kLI_ContactIndex];
                --mInfo[kLI_LineNumber];
                mInfo[kLI_PhNumIndex] =
                    getCountPhoneNumbersForContact(this) - 1;
            }
            else
            {
                // At zero already.
            }
        }
        
        /**
         * Advances to the next number of the same entry, else to phone 0 of the next entry;
         * returns false and leaves the cursor untouched for an empty list or on the last number of
         * the last entry, which callers use to detect the end.
         */
        final boolean moveDownOneLine()
        {
            int countContactItems = getCountContacts();
            if (countContactItems == 0)
            {
                return false;
            }
            int countPhNums =
                getCountPhoneNumbersForContact(this);
            if (countPhNums > (mInfo[kLI_PhNumIndex] + 1))
            {
                ++mInfo[kLI_PhNumIndex];
                ++mInfo[kLI_LineNumber];
            }
            else if (countContactItems > (mInfo[kLI_ContactIndex] + 1))
            {
                ++mInfo[kLI_ContactIndex];
                ++mInfo[kLI_LineNumber];
                mInfo[kLI_PhNumIndex] = 0;
            }
            else
            {
                return (false);
            }
            return (true);
        }

        /**
         * Same tests as moveDownOneLine without moving; an empty list counts as being at the end.
         */
        final boolean isAtEnd()
        {
            int countContactItems = getCountContacts();
            if (countContactItems == 0)
            {
                return true;
            }
            int countPhNums =
                getCountPhoneNumbersForContact(this);
            boolean hasMore = false;
            if (countPhNums > (mInfo[kLI_PhNumIndex] + 1))
            {
                hasMore = true;
            }
            else if (countContactItems > (mInfo[kLI_ContactIndex] + 1))
            {
                hasMore = true; 
            }
            return !hasMore;
        }

        /**
         * Both this and isSameLine compare only the row number, so they rely on it matching the
         * indices.
         */
        final boolean isAtBeginning()
        {
            boolean atStart = false;
            if (mInfo[kLI_LineNumber] == 0)
            {
                atStart = true;
            }
            return atStart;
        }

        final boolean isSameLine(LineInfo other)
        {
            boolean same = false;
            if (mInfo[kLI_LineNumber] == other.mInfo[kLI_LineNumber])
            {
                same = true;
            }
            return same;
        }

        private final void initialize()
        {
            mInfo = new int[3];
        }
        /**
         * A fresh cursor starts at row 0, entry 0, phone 0 because the new int array is
         * zero-filled.
         */
        LineInfo()
        {
            initialize();
        }

        LineInfo(LineInfo toClone)
        {
            initialize();
            copyFrom(toClone);
        }
    }

    // State variables.
    private LineInfo mSelected;
    /**
     * Between events the scroll methods keep mSelected at or below mFirstVisible and within the
     * visible rows.
     */
    private LineInfo mFirstVisible;

    private Font mFont;
    private Font mNumberFont;

    private Bitmap                   mDialPadBitmap;
    private Bitmap                   mSendButtonBitmap;

    private ToolTipHandler           mToolTipHandler;
    /**
     * Written by drawContactNumber during paint and read by showToolTip, so the tool tip reflects
     * the most recently painted frame.
     */
    private boolean                  mNeedsToolTip;
    private int                      mToolTipY;
    /**
     * Holds Dialable entries, possibly with sSwitchEntryMarker inserted at the front or appended;
     * null after update() when DialController has no list to offer.
     */
    private Vector                   mDisplayList;

    /**
     * A new handler is made on each focus gain and dropped in loseFocus, which is why every scroll
     * method checks it for null before resetting its timer.
     */
    public final void takeFocus(boolean inFromAbove)
    {
        super.takeFocus(inFromAbove);
        mToolTipHandler = new ToolTipHandler(this);
        mToolTipHandler.resetTimer();
    }
    
    public final void loseFocus()
    {
        mToolTipHandler.stopTimer();
        mToolTipHandler = null;
        super.loseFocus();
    }

    /**
     * ToolTipOwner callback; only when the last paint found the selected number wider than its
     * column does it show the full number at local x 157, one row height above the selected row's
     * baseline.
     */
    public final void showToolTip()
    {
        if (mNeedsToolTip)
        {
            // The current string does not fit, show a tool tip.
            Dialable item = getItemForLine(mSelected);
            if (item != sSwitchEntryMarker)
            {
                ToolTipWindow.showToolTip(
                    item.getPhoneNumberAndLabel(mSelected.mInfo[kLI_PhNumIndex])[0],
                    localToGlobalH(157),
                    localToGlobalV(mToolTipY - getLineHeight()),
                    1,
                    getWindow(),
                    1
                    );
            }
        }
    }

    /**
     * Paint dereferences both bitmaps for the marker row and for the selected row, so they must be
     * loaded before such rows are drawn.
     */
    public final void onDecoded()
    {
        mDialPadBitmap   =
            Telephone.sMe.getBitmap(339);
        mSendButtonBitmap =
            Telephone.sMe.getBitmap(209);
    }

    /**
     * Code -12 pages down and is always consumed. Code -32 scrolls by the event's vertical count,
     * or jumps to the end or start when modifier 2 is active; a zero count falls through to the
     * superclass. Codes -8 and -1 scroll down. Code -6 scrolls up and falls through when already
     * at the top. Code -10 is refused without consulting the superclass.
     */
    public final boolean eventWidgetDown(int inWidget, Event event)
    {
        switch (inWidget)
        {   
        case -12:
            if (pageDown())
            {
                return (true);
            }
            return true;

        case -32:
            {
                byte v = event.getVerticalCount();
                if (v > 0)
                {
                    if (event.modifierIsActive(2))
                    {
                        scrollToEnd();
                    }
                    else
                    {
                        scrollDown(v);
                    }
                    return true; // Eat the event.
                }
                if (v < 0)
                {
                    if (event.modifierIsActive(2))
                    {
                        scrollToBeginning();
                    }
                    else
                    {
                        scrollUp(-v);
                    }
                    return true; // Eat the event.
                }
            }
            break;

        case -8:
        case -1:
            {
                if (event.modifierIsActive(2))
                {
                    scrollToEnd();
                    return true;
                }
                scrollDown();
                return true;
            }
            
        case -6:
            {
                if (event.modifierIsActive(2))
                {
                    if (scrollToBeginning())
                    {
                        return true;
                    }
                }
                if (scrollUp())
                {
                    return true;
                }
            }
            break;

        case -10:
            return false;
                        
        default:
            break;
        }
        
        return super.eventWidgetDown(inWidget, event);
    }

    /**
     * Code -13 dials. Code -11 pages up and falls through when already at the top. Code -2 dials
     * or opens the options dialog depending on Telephone.doesWheelClickDial. Code -1 on release
     * scrolls up, or jumps to the start with modifier 2.
     */
    public final boolean eventWidgetUp(int inWidget, Event event)
    {
        switch (inWidget)
        {
        case -13:
            {
                dialSelection();
                return true;
            }
            
        case -11:
            {
                if (pageUp())
                {
                    return true;
                }
            }
            break;

        case -10:
            return false;

        case -2:
            {
                if (Telephone.doesWheelClickDial())
                {
                    dialSelection();
                }
                else
                {
                    activateSelection();
                }
            }
            return true;

        case -1:
            {
                if (event.modifierIsActive(2))
                {
                    scrollToBeginning();
                    return true;
                }
                scrollUp();
                return true;
            }
            
        default:
            break;
        }
        return super.eventWidgetUp(inWidget, event);
    }

    /**
     * An activate character released while this view has the key event dials the selected row.
     */
    public final boolean eventKeyUp(char c, Event event)
    {
        if (StringUtils.isActivateChar(c))
        {
            dialSelection();
            return true;
        }
        return super.eventKeyUp(c, event);
    }

    /**
     * Draws nothing for a null or empty list; otherwise fills rows from mFirstVisible until a row
     * would start at or below the bottom or the list ends, then adds up/down arrows when rows
     * exist beyond either edge.
     */
    public final void paint(Pen p)
    {
        if (mDisplayList == null || mDisplayList.size() == 0)
        {
            return;
        }
        int width  = getWidth();
        int height = getHeight();
        final int kButtonWidth     = 15;
        boolean sortModeFirstName = false;

        if (ContactsManager.getInstance() != null)
        {
            sortModeFirstName = ContactsManager.getInstance().isSortTypeFirstLast();
        }
        int i = 0;
        LineInfo curLine = new LineInfo();

        // For now, set text font to Bold, and keep it that way.
        p.setFont(mFont);

        // i holds the ascent, so (baseline - i) is the top of the current row; with a 15-pixel row
        // the tops run 0, 15, 30, and a partially visible last row is still drawn.
        i = mFont.getAscent();
        int baseline     = i;
        int textBaseline = i + kLinePad;
        int lineHeight   = getLineHeight();

        int countVisibleLines = getCountVisibleLines();
        // Copy the top line.
        curLine.copyFrom(mFirstVisible);

        // Cleared before drawing so the flag is set again only if this pass draws a selected
        // number that overflows its column.
        mNeedsToolTip = false;

        while((baseline - i) < height)
        {
            Dialable curLineItem = getItemForLine(curLine);
            boolean selectedHere = false;
            
            // The highlight is drawn only while focused, even though mSelected is kept regardless.
            if (isFocused() &&
                curLine.isSameLine(mSelected))
            {
                selectedHere = true;
            }
            
            boolean isSelectedLine = selectedHere;
            // Stripe colour follows the entry index rather than the row, so all numbers of one
            // entry share a background.
            boolean isEvenRow = ((curLine.mInfo[kLI_ContactIndex] & 1) == 0);
            boolean greyToggle = (isEvenRow);

            p.setColor((greyToggle) ? 
                       mStyle.getColor(28) :
                       mStyle.getBackgroundColor(true,false));
            
            p.fillRect(0, (baseline - i),
                       width, (baseline - i) + lineHeight);
            
            // The marker row shows the dial-pad icon and string resource 332, with a rounded
            // highlight across the full width when selected.
            if (sSwitchEntryMarker == curLineItem)
            {
                if (isSelectedLine)
                {
                    p.setColor(mStyle.getColor(30));
                    
                    p.fillRoundRect(LEFT_MARGIN, 
                                    (baseline - i),
                                    (getWidth() - LEFT_MARGIN),
                                    (baseline - i) + lineHeight,
                                    3, 3);
                }
                p.drawBitmap(LEFT_MARGIN,
                             (baseline - mDialPadBitmap.getHeight()),
                             mDialPadBitmap);

                // draw the "<key> to switch to phone mode" message.

                p.setColor(mStyle.getLabelColor(true, isSelectedLine));
                p.setFont(mFont);

                p.drawText(
                    LEFT_MARGIN + mDialPadBitmap.getWidth() + kPad,
                    textBaseline,
                    Telephone.sMe.getString(332)
                    );
            }
            else
            {
                // The name follows the contacts sort mode and is drawn only on the row for phone
                // index 0, so a multi-number entry shows its name once.
                String nameString0 = (sortModeFirstName) ?
                    curLineItem.getDisplayNameFirst() :
                    curLineItem.getDisplayNameLast();

                String[] results =
                    curLineItem.getPhoneNumberAndLabel(curLine.mInfo[kLI_PhNumIndex]);
                String phoneNumber = results[0];
                String phoneLabel = results[1];

                if (curLine.mInfo[kLI_PhNumIndex] == 0)
                {
                    p.setColor(mStyle.getLabelColor(true, false));
                    StringUtils.drawDisplayString(
                        p,
                        LEFT_MARGIN, textBaseline, nameString0,
                        (kNameFieldWidth + kPad), mFont);
                }

                // The selected highlight starts at the label column (x=116), leaving the name
                // uncovered, and the send-button bitmap is right-aligned to x=238.
                if (isSelectedLine)
                {
                    p.setColor(mStyle.getColor(30));
                    p.fillRoundRect(
                        (kNameFieldWidth + kNameFieldPad + LEFT_MARGIN),
                        (baseline - i), 
                        width,
                        (baseline - i) + lineHeight, 3, 3);

                    p.drawBitmap(
                        238 - mSendButtonBitmap.getWidth(),
                        (textBaseline - mSendButtonBitmap.getHeight()),
                        mSendButtonBitmap);
                }
                // Speed-dial entries draw their own heading starting at the label column.
                if (curLineItem instanceof SpeedDialInfo)
                {
                    SpeedDialInfo sditem = (SpeedDialInfo)curLineItem;
                    int x0 = LEFT_MARGIN + kNameFieldWidth + kNameFieldPad;
                    sditem.drawHeading(p, x0, baseline);
                }
                drawContactNumber(p, phoneNumber, phoneLabel, textBaseline,
                                  isSelectedLine);
            }
            // The end check must come before the move, because moveDownOneLine at the end leaves
            // the cursor unchanged and the loop would draw the same row again.
            if (curLine.isAtEnd())
            {
                break;
            }
            curLine.moveDownOneLine();
            baseline = (baseline + lineHeight);
            textBaseline = (textBaseline + lineHeight);
        }
        
        // The up arrow appears whenever the top row is not row 0; the down arrow appears when the
        // row countVisibleLines-1 below the top, the last fully visible one, still has rows after
        // it.
        if (!mFirstVisible.isAtBeginning())
        {
            drawUpArrow(p, width - kButtonWidth, 0);
        }

        LineInfo lastLine = new LineInfo();
        lastLine.copyFrom(mFirstVisible);

        for (int i1 = 0; i1 < (countVisibleLines-1); ++i1)
        {
            lastLine.moveDownOneLine();
        }

        if (!lastLine.isAtEnd())
        {
            drawDownArrow(p, width - kButtonWidth, 
                          height);
        }
    }

    /**
     * Centres a 5-pixel arrow in 0..width; paint passes the view width minus 15, so a 240-wide
     * view gives startX = (225-5)/2 = 110.
     */
    private final void drawUpArrow(Pen p, int width, int y)
    {
        final int kButtonWidth = 5;
        final int kButtonHeight = 3;
        int startX = ((width - kButtonWidth) / 2);
        Style.drawArrow(p, mStyle,
                        startX, y + 1,
                        kButtonWidth, kButtonHeight,
                        false,
                        0);
    }

    /**
     * The arrow's top sits 3+2 pixels above the given height, so it stays inside the bottom edge.
     */
    private final void drawDownArrow(Pen p, int width, int height)
    {
        final int kButtonWidth = 5;
        final int kButtonHeight = 3;
        final int kBottomMargin = 2;
        int startX = ((width - kButtonWidth) / 2);
        Style.drawArrow(p, mStyle,
                        startX, ((height - kButtonHeight) - kBottomMargin),
                        kButtonWidth, kButtonHeight,
                        false,
                        1);
    }

    /**
     * Returns both cursors to row 0; needed whenever the list changes, since old indices may not
     * fit the new list.
     */
    final void resetSelection()
    {
        mSelected.resetToZero();
        mFirstVisible.resetToZero();
    }

    /**
     * In lookup mode with no refined list, the full contacts list is shown; otherwise the refined
     * list is used, which may be null. In dial states 1 and 2 the marker is added, either at the
     * top of a new vector or appended to a clone, so DialController's own vectors are not
     * modified. When the marker belongs at the bottom and no list exists, no marker is shown.
     */
    final void update()
    {
        if (WindowController.sMe != null &&
            WindowController.sMe.isInLookupMode() &&
            DialController.sMe.mRefinedList == null)
        {
            mDisplayList = DialController.sMe.mContacts;
        }
        else
        { 
            mDisplayList = DialController.sMe.mRefinedList;
        }

        if (DialController.sMe.getDialState() == 1 ||
            DialController.sMe.getDialState() == 2)
        {
            if (DialController.sMe.shouldShowExplicitSwitchEntryAtTop())
            {
                Vector newVector;
                if (mDisplayList == null)
                {
                    newVector = new Vector(1);
                    newVector.addElement(sSwitchEntryMarker);
                }
                else
                {
                    newVector = new Vector(1+mDisplayList.size());
                    newVector.addElement(sSwitchEntryMarker);
                    VectorUtils.addAll(newVector, mDisplayList);
                }
                mDisplayList = newVector;
            }
            else if (mDisplayList != null)
            {
                mDisplayList = (Vector)mDisplayList.clone();
                mDisplayList.addElement(sSwitchEntryMarker);
            }
        }

        // Since we've changed the state, this is as good a place as any to reset
        // our state to zero.
        resetSelection();
    }

    /**
     * Returns null when there is no list or the selected entry index is beyond it.
     */
    final Dialable getSelectedItem()
    {
        return getItemForLine(mSelected);
    }

    /**
     * Element 0 of getPhoneNumberAndLabel is the number and element 1 the label.
     */
    final String getSelectionPhoneNumber()
    {
        Dialable item = getItemForLine(mSelected);
        return item.getPhoneNumberAndLabel(mSelected.mInfo[kLI_PhNumIndex])[0];
    }

    /**
     * Returns an empty string for the marker, otherwise the first-name display form, followed by
     * ": label" when the label is non-empty and not flagged by Telephone.isUnlabeled.
     */
    final String getSelectionName()
    {
        Dialable item = getItemForLine(mSelected);
        if (item instanceof SwitchEntryMarker)
        {
            return "";
        }
        
        String label = item.getPhoneNumberAndLabel(mSelected.mInfo[kLI_PhNumIndex])[1];
        String ret = item.getDisplayNameFirst();
        if ((label != null) && (label.length() > 0)
            && !Telephone.isUnlabeled(label))
        {
            return (ret + ": " + label);
        }
        return ret;
    }

    private final boolean scrollUp()
    {
        return (scrollUp(1));
    }

    /**
     * Returns false without redrawing only when the selection is already on row 0. Each step drags
     * the top row up once the selection comes within 2 rows of it; e.g. top 5, selection 7 moves
     * to 6, and 6-5=1<2 moves the top to 4. Extra steps at the top are no-ops.
     */
    private final boolean scrollUp(int amount)
    {
        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }
        if (mSelected.isAtBeginning())
        {
            return false;
        }
        int index = 0;
        for (index = 0; index < amount; ++index)
        {
            mSelected.moveUpOneLine();
            if ((mSelected.mInfo[kLI_LineNumber] - mFirstVisible.mInfo[kLI_LineNumber]) < kScrollAheadLines)
            {
                mFirstVisible.moveUpOneLine();
            }
        }
        invalidate();
        return true;
    }
    
    private final void scrollDown()
    {
        scrollDown(1);
    }

    /**
     * At the last row, plays the alert sound and does nothing else. Each step advances the top row
     * when the selection is within 2 rows of the bottom row. For example, with 10 visible rows and
     * the top at 0, reaching row 8 gives 8-0>=8, so the top advances. It does not advance when the
     * row after the selection is the last row.
     */
    private final void scrollDown(int amount)
    {
        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }
        if (mSelected.isAtEnd())
        {
            Meta.play(1879048202);
            return;
        }

        int index = 0;
        for (index = 0; index < amount; ++index)
        {
            mSelected.moveDownOneLine();
            int countVisibleLines = getCountVisibleLines();
            if ((mSelected.mInfo[kLI_LineNumber] - mFirstVisible.mInfo[kLI_LineNumber])
                >= (countVisibleLines - kScrollAheadLines))
            {
                LineInfo cur = new LineInfo(mSelected);
                cur.moveDownOneLine();
                if (!cur.isAtEnd())
                {
                    mFirstVisible.moveDownOneLine();
                }
            }
        }
        invalidate();
    }
    
    /**
     * Returns false, after the alert sound, only when the list ends on screen and the last row is
     * already selected. If the list ends on screen, the last row is selected. If the selection is
     * more than 2 rows above the bottom row, it moves to 2 rows above that row; e.g. 10 visible
     * rows, top 0, selection 1 gives bottom row 9 and selection 7. Otherwise both cursors move
     * down together by up to a page.
     */
    private final boolean pageDown()
    {
        // Move the selection towards the last line visible on the
        // screen; if it is already there, scroll down a screen.
        LineInfo lastDisplayLine = new LineInfo(mFirstVisible);
        int countVisibleLines = getCountVisibleLines();
        int i = 0;
        boolean reachedEnd = false;

        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }
        
        for(i = 0; i < (countVisibleLines-1); ++i)
        {
            if (!lastDisplayLine.moveDownOneLine())
            {
                reachedEnd = true;
                break;
            }
        }
        if (reachedEnd || lastDisplayLine.isAtEnd())
        {
            reachedEnd = true;
        }
        if (reachedEnd)
        {
            // We have reached end. Check if
            // the selection on-screen currently is the same
            // as that of the last line in the list
            // i.e. user keeps hitting 'page-down'
            // key to reach the bottom.
            if (mSelected.isSameLine(lastDisplayLine))
            {
                // Cant go down any further.
                Meta.play(1879048202);
                return (false);
            }
            // A fresh cursor built above, so reassigning the reference shares no state with
            // mFirstVisible.
            mSelected = lastDisplayLine;
        }
        else if ((lastDisplayLine.mInfo[kLI_LineNumber] -
                  mSelected.mInfo[kLI_LineNumber]) >
                 kScrollAheadLines)
        {
            // Set selection to the line at the bottom of the screen.
            mSelected.copyFrom(lastDisplayLine);
            // move up by 2 so that user can see the lines above the
            // last line.
            mSelected.moveUpOneLine();
            // Two steps match kScrollAheadLines, so the selected row keeps two visible rows below
            // it.
            mSelected.moveUpOneLine();
        }
        else
        {
            // Scroll down by one page.
            for (i = 0;
                 ((i < countVisibleLines) && lastDisplayLine.moveDownOneLine());
                 ++i)
            {
                mSelected.moveDownOneLine();
                mFirstVisible.moveDownOneLine();
            }
            // Check if we moved down a full page.
            if (i < countVisibleLines)
            {
                // Most likely the number of the lines is such
                // that you cant scroll down a page. Just set
                // the selection to the very last line.
                mSelected.copyFrom(lastDisplayLine);
            }
        }
        invalidate();
        return true;
    }
    
    /**
     * Returns false, after the alert sound, only when both cursors are on row 0. A selection
     * within 2 rows of the top jumps a screen up, that row becomes the top, and the selection
     * lands 2 rows below it; e.g. 10 visible rows, top 20, selection 21 gives top 11 and selection
     * 13. Otherwise the selection moves to 2 rows below the top.
     */
    private final boolean pageUp()
    {
        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }
            
        if (mFirstVisible.isAtBeginning())
        {
            if (mSelected.isAtBeginning())
            {
                Meta.play(1879048202);
                return false;
            }
            mSelected.resetToZero();
        }
        else if ((mSelected.mInfo[kLI_LineNumber] - mFirstVisible.mInfo[kLI_LineNumber])
                 <= kScrollAheadLines)
        {
            int displayLines = getCountVisibleLines();
            for (int i = 0; i < displayLines; ++i)
            {
                mSelected.moveUpOneLine();
            }
            mFirstVisible.copyFrom(mSelected);
            mSelected.moveDownOneLine();
            mSelected.moveDownOneLine();
        }
        else
        {
            mSelected.copyFrom(mFirstVisible);
            mSelected.moveDownOneLine();
            mSelected.moveDownOneLine();
        }
        invalidate();
        return true;
    }
    
    /**
     * Selects the last row and places the top countVisibleLines-1 rows above it, or at row 0 if
     * the list is shorter; e.g. last row 29 with 10 visible rows gives top 20.
     */
    private final void scrollToEnd()
    {
        int countVisibleLines = getCountVisibleLines();
        
        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }

        // Move the selection to the last line.
        mSelected.resetToEnd();

        // Move the first line to bottom N - visible lines.
        mFirstVisible.copyFrom(mSelected);
        for (int i = 1; i < countVisibleLines; ++i)
        {
            mFirstVisible.moveUpOneLine();
            if (mFirstVisible.isAtBeginning())
            {
                break;
            }
        }
        invalidate();
    }
    
    /**
     * Returns false when already on row 0 so the caller can pass the event to the superclass.
     */
    private final boolean scrollToBeginning()
    {
        if (mToolTipHandler != null)
        {
            mToolTipHandler.resetTimer();
        }
        if (mSelected.isAtBeginning())
        {
            return false;
        }
            
        mFirstVisible.resetToZero();
        mSelected.resetToZero();
        invalidate();
        return true;
    }

    /**
     * Speed-dial entries dial themselves, and the marker switches to phone mode keeping the typed
     * digits. Any other entry places a call with its number and phone index, then resets
     * DialController; a null item does nothing.
     */
    private final void dialSelection()
    {
        Dialable item = getItemForLine(mSelected);
        if (item instanceof SpeedDialInfo)
        {
            ((SpeedDialInfo)item).dial();
        }
        else if (item == sSwitchEntryMarker)
        {
            // Go to phone mode.
            DialController.sMe.setExplicitModeKeepDialString();
        }
        else if (item != null)
        {
            String phoneNumber = item.getPhoneNumberAndLabel(mSelected.mInfo[kLI_PhNumIndex])[0];
            PhoneController.getInstance().initiateCall(phoneNumber,
                                               item,
                                               mSelected.mInfo[kLI_PhNumIndex]);
            // Initiate a call and reset the state here.
            DialController.sMe.resetState();
        }
    }
    
    /**
     * The options dialog receives the entry and the selected phone index so it can act on that
     * number.
     */
    private final void activateSelection()
    {
        // Activating a selection brings up the options dialog for it.
        Dialable item = getItemForLine(mSelected);
        if (item == sSwitchEntryMarker)
        {
            // Go to phone mode.
            DialController.sMe.setExplicitModeKeepDialString();
        }
        else if (item != null)
        {
            LamePatentAvoidanceDialog.showLameDialog(
                item, mSelected.mInfo[kLI_PhNumIndex]);
        }
    }

    /**
     * Row height is ascent plus descent plus the 1-pixel pad. getCountVisibleLines uses integer
     * division, so only whole rows count; e.g. a 120-pixel view with 15-pixel rows has 8.
     */
    private final int getLineHeight()
    {
        return mFont.getAscent() + mFont.getDescent() + kLinePad;
    }
    
    private final int getCountVisibleLines()
    {
        return (getHeight() / getLineHeight());
    }

    /**
     * An entry index past the end yields null instead of propagating the exception.
     */
    private final Dialable getItemForLine(LineInfo line)
    {
        if (mDisplayList == null)
        {
            return null;
        }
        try
        {
            return (Dialable)(mDisplayList.elementAt(line.mInfo[kLI_ContactIndex]));
        }
        catch(IndexOutOfBoundsException ex)
        {
            return null;
        }
    }

    /**
     * The number is clipped to its 69-pixel column at x=159. On the selected row the tool tip flag
     * and baseline are recorded when the number is wider than the column. The label is drawn at
     * x=116 in the light text colour unless it is null or flagged unlabeled. The font is set back
     * to mFont because paint draws names with it.
     */
    private final void drawContactNumber(Pen p, String phoneNumber,
                                         String phoneLabel, int baseline,
                                         boolean selected)
    {
        // The Number.
        p.setColor(mStyle.getLabelColor(true, selected));

        p.setFont(mNumberFont);
        StringUtils.drawDisplayString(
            p,
            (LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + 
             kLabelFieldWidth + kLabelFieldPad), baseline,
            phoneNumber, kNumberFieldWidth, mNumberFont);

        // The tool tip for the number.
        if (selected)
        {
            if (mNumberFont.getWidth(phoneNumber) > kNumberFieldWidth)
            {
                mNeedsToolTip = true;
                mToolTipY = baseline;
            }
            else
            {
                mNeedsToolTip = false;
            }
        }

        p.setFont(mFont);

        // The Label.
        if (phoneLabel != null && !Telephone.isUnlabeled(phoneLabel))
        {
            p.setColor(mStyle.getLightTextColor(selected));

            StringUtils.drawDisplayString(
                p, (LEFT_MARGIN + kNameFieldWidth + kNameFieldPad),
                baseline, phoneLabel, kLabelFieldWidth, mFont);
        }
    }
        
    /**
     * Unlike getItemForLine this indexes directly, so an entry index outside the list throws; a
     * null list gives 0.
     */
    private final int getCountPhoneNumbersForContact(LineInfo li)
    {
        if (mDisplayList == null)
        {
            return 0;
        }
        Dialable item = (Dialable)(mDisplayList.elementAt(li.mInfo[kLI_ContactIndex]));
        return (item.getPhoneCount());
    }
        
    /**
     * The count includes the marker entry when present, so the marker contributes rows according
     * to its own phone count.
     */
    private final int getCountContacts()
    {
        if (mDisplayList == null)
        {
            return 0;
        }
        return (mDisplayList.size());
    }

    // ------------------- Construction and initialization. -----------------

    private final void initialize()
    {
        // The list starts empty, so paint draws nothing until update() supplies entries.
        sSwitchEntryMarker = new SwitchEntryMarker();
        mSelected = new LineInfo();
        mFirstVisible = new LineInfo();
        mFont = Font.findFont("BortBold12");
        mNumberFont = Font.findSystemFont();
        mDisplayList = new Vector();
    }

    /**
     * Focus must be accepted for takeFocus to run, which creates the tool tip handler the scroll
     * methods reset.
     */
    public LookupView()
    {
        initialize();
        super.setAcceptFocus(true);
    }
}
