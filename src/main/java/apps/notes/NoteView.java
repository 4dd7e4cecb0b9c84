/*
 * Draws one note as a row in the list and edits its text. Collapsed, the row is HEIGHT_COLLAPSED
 * tall and shows a one-line title and the date. Opening it creates an EditText on first use,
 * capped at 8000 characters by a NotesLengthFilter, and grows the row to fit. Each key press
 * restarts a timer, and the periodic pulse saves once it expires. Saving writes the body and a
 * fresh timestamp into the NoteRecord and sends the window an event carrying the note. paint
 * reloads from the record whenever the record's NeedsUpdate flag is set.
 */
package apps.notes;

import danger.app.Event;
import danger.system.SystemTimer;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

class NoteView extends Container {
    // Colors change depending on whether the note is selected and whether
    // it's open
    private static final int kColorFrameSelectedShadow	= 0xb0b0f8;
    /**
     * The six line colors share one value, so the selected and open choices in PaintNoteFrame do
     * not change the color drawn.
     */
    private static final int kColorFrameNotSelectedShadow = 0xb0b0f8;
    private static final int kColorFrameOpenLineSelected	= 0xb0b0f8;
    private static final int kColorFrameOpenLineNotSelected
        = 0xb0b0f8;
    private static final int kColorFrameClosedLineSelected   = 0xb0b0f8;
    private static final int kColorFrameClosedLineNotSelected
        = 0xb0b0f8;

    // Background of the note itself
    private static final int kColorNoteBackground = 0xffff99;
    // Background of note when open and selected
    private static final int kColorNoteSelectedBackground   = 0xffffff;

    // Frame is weird -- it's different depending on the section.
    private static final int kColorFrame = 0xf8cc00;
    /**
     * Frame outline color when the note has focus; kColorFrame is used otherwise.
     */
    private static final int kColorSelectedFrame = 0x202060;

    /**
     * Layout sizes used by Open, paint and PaintNoteFrame to place the text view, the date and the
     * frame lines.
     */
    private static final int HEIGHT_COLLAPSED = 24;
    private static final int HEIGHT_TEXTVIEW_COLLAPSED = 12;
    private static final int FRAME_THICKNESS = 2;
    private static final int SHADOW_THICKNESS = 3;
    private static final int FOLDUNDER_WIDTH = 8;
    private static final int MARGIN_CONTENT_RIGHT = 10;
    static final int MARGIN_BODY_LEFT		 = 17;

    /**
     * Delay passed to the SystemTimer after each key before the pulse handler saves.
     */
    private static final int kNoteChangeTimeOut = 2000; // 2 secs

    /**
     * Null until Open runs; loseFocus drops it again when the note is closed.
     */
    EditText mTextView;
    /**
     * Caret position remembered while the text view is hidden or rebuilt.
     */
    int mInsertPoint = 0;
    String mTitle, mDateString;
    int mDateWidth;
    boolean mIsEditable = true;
    NoteRecord mNote;
    /**
     * Hash of the body as last loaded into the text view; HasChanged compares against it, and Save
     * leaves it alone.
     */
    int mHashCode;
    SystemTimer mNoteChangeTimer;
    boolean mNoteChangeTimerIsActive;

    /**
     * Shared by all views and set by the first constructor; UpdateDate depends on both being set.
     */
    private static Font mSmallFont;
    private static String sDateFormat;

    public void UpdateDisplay ()
    {
        // When open, reloads the record's body into the text view and resets mHashCode, so
        // HasChanged reads false afterwards.
        if (mTextView != null)
        {
            if (mNote.InTrash ())
                mTextView.disable ();

            // Captures the caret first so it can be put back after the text is replaced.
            mInsertPoint = mTextView.getInsertionPoint ();
            mTextView.setText (mNote.Body ());
            mTextView.setInsertionPoint (mInsertPoint);
            mHashCode = mNote.Body ().hashCode ();
        }

        UpdateTitle ();
        UpdateDate ();
    }

    public int getInsertionPoint ()
    {
        if (mTextView != null)
            return mTextView.getInsertionPoint ();

        return 0;
    }

    final void UpdateTitle ()
    {
        // The title is the body fitted into a width of 166 in the system font.
        mTitle = StringUtils.makeDisplayString (mNote.Body (),
            166, Font.findSystemFont ());
    }

    final void UpdateDate ()
    {
        mDateString = DateFormat.withFormat (sDateFormat, mNote.GetModDate ());
        // The width is cached so paint can right-justify the date.
        mDateWidth = mSmallFont.getWidth (mDateString);
    }

    public void Toggle ()
    {
        if (mNote.IsOpen ())
            Close ();
        else
            Open ();
    }

    public void Open ()
    {
        mNote.IsOpen (true);

        // The text view is built only once, and it is reused after Close unless loseFocus has
        // removed it.
        if (mTextView == null)
        {
            EditText textView = new EditText (null, true, true);
            textView.setBackgroundColor (kColorNoteBackground);
            textView.setStyleColor (14, mStyle.getLightTextColor (false));
            textView.setHasBorder (false);
            textView.setPosition (13, 4);
            // Width is the view width minus both margins; for example, 240 gives 213. Auto-resize
            // lets the height grow from the collapsed 12.
            textView.setSize (getWidth () - MARGIN_BODY_LEFT - MARGIN_CONTENT_RIGHT,
                HEIGHT_TEXTVIEW_COLLAPSED);
            textView.setAutoResize (true);

            String s = mNote.Body ();
            // Clips the shown text to the same 8000 limit the filter enforces; for example, a
            // 9000-character body shows its first 8000.
            if (s.length () > 8000)
                s = s.substring (0, 8000);

            textView.setText (s);

            NotesLengthFilter filter = new NotesLengthFilter ();
            filter.mCharLimit = 8000;
            textView.setInputFilter (filter);

            mTextView = textView;
            mHashCode = mNote.Body ().hashCode ();

            if (mNote.InTrash ())
                textView.disable ();

            addChild (textView);
            textView.setInsertionPoint (mInsertPoint);
        }

        mTextView.show ();

        // Row height wraps the text view plus shadow, frame and 9 more; for example, top 4 and
        // height 12 give 30.
        setHeight (mTextView.getTop () + mTextView.getHeight () +
            SHADOW_THICKNESS + FRAME_THICKNESS + 9);

        // Focus is handed to the text view only if this row already has focus, and only when
        // editing is allowed.
        if (isFocused ())
        {
            setFocusedChild (mIsEditable? mTextView : null, true);
            mTextView.setInsertionPoint (mInsertPoint);
            if (mIsEditable)
                mTextView.enable ();
            else
                mTextView.disable ();
        }
    }

    public void Close ()
    {
        // The save happens before HasChanged. Because Save does not reset mHashCode, any edit
        // since the last load still counts as a change here.
        mNote.IsOpen (false);
        Save (false);
        if (HasChanged ())
            sendEventToWindow (new Event (23));

        // Refreshes the title so the collapsed row shows the edited text.
        UpdateTitle ();

        if (mTextView != null)
        {
            mInsertPoint = mTextView.getInsertionPoint ();
            mTextView.hide ();
        }

        setFocusedChild (null, true);
        setHeight (HEIGHT_COLLAPSED);
        // loseFocus saves again with a resort, and because the note is now closed it also removes
        // the text view.
        loseFocus ();
    }

    public boolean IsOpen ()
    {
        return mNote.IsOpen ();
    }

    public void paint (Pen p)
    {
        Rect viewRect = getBounds ();

        // Picks up record changes such as a sync update before drawing.
        if (mNote.NeedsUpdate ())
        {
            UpdateDisplay ();
            mNote.NeedsUpdate (false);
        }

        int bgColor;
        if (isFocused ())
            bgColor = kColorNoteSelectedBackground;
        else
            bgColor = kColorNoteBackground;

        if (mTextView != null)
            mTextView.setBackgroundColor (bgColor);

        PaintNoteFrame (p, mStyle, viewRect, isFocused (), mNote.IsOpen ());

        p.setSize (1, 1);

        if (!mNote.InTrash ())
            p.setFont (Font.findBoldSystemFont ());

        p.setFont (Font.findSystemFont ());

        // An open note draws its text through the child EditText, while a closed one draws only
        // the title line.
        if (mNote.IsOpen ())
            paintChildren (p);
        else
        {
            p.setColor (mStyle.getTextColor (!mNote.InTrash (), false));
            p.drawText (MARGIN_BODY_LEFT, 13, mTitle);
        }

        // draw the right-justified date
        p.setColor (mStyle.getLightTextColor (false));
        p.setFont (mSmallFont);
        // Places the date at the bottom right; for example, width 240, date width 40 and height 24
        // give x 190 and y 17.
        p.drawText (getWidth () - mDateWidth - MARGIN_CONTENT_RIGHT,
            getHeight () - SHADOW_THICKNESS - FRAME_THICKNESS - 2, mDateString);
    }

    /**
     * Draws the shadow lines, the filled frame, the corner bitmap and, when closed, the fold-under
     * bitmap. For example, a rect from 0 to 240 by 24 gives bottom 21 and right 232.
     */
    public static void PaintNoteFrame (Pen p, Style style, Rect inRect,
        boolean inIsSelected, boolean inIsOpen)
    {
        Bitmap theBitmap;
        int bgColor;
        int bottom = inRect.bottom - SHADOW_THICKNESS;
        int right = inRect.right - MARGIN_CONTENT_RIGHT + FRAME_THICKNESS;

        p.setSize (1, 1);

        // draw the drop shadow lines
        p.setColor (inIsSelected? kColorFrameSelectedShadow :
            kColorFrameNotSelectedShadow);
        int left = inRect.left + SHADOW_THICKNESS;
        // An open note gets two-line shadows on its bottom and right edges. A closed one gets only
        // bottom lines, stopping short of the fold-under corner.
        if (inIsOpen)
        {
            // bottom line
            p.drawLine (left, bottom, right + 2, bottom);
            // right line
            p.drawLine (right + 2, inRect.top + SHADOW_THICKNESS,
                right + 2, bottom);

            p.setColor (inIsSelected? kColorFrameOpenLineSelected :
                kColorFrameOpenLineNotSelected);
            // bottom line
            p.drawLine (left + 1, bottom + 1, right + 2 + 1, bottom + 1);
            // right line
            p.drawLine (right + 2 + 1, inRect.top + SHADOW_THICKNESS + 1,
                right + 2 + 1, bottom);
        } else
        {
            // bottom line
            left += SHADOW_THICKNESS;
            p.drawLine (left, bottom, inRect.right - FOLDUNDER_WIDTH, bottom);
            // bottom dark line
            p.setColor (inIsSelected? kColorFrameClosedLineSelected :
                kColorFrameClosedLineNotSelected);
            p.drawLine (left + 1, bottom + 1, inRect.right - FOLDUNDER_WIDTH,
                bottom + 1);
        }

        // frame
        if (inIsSelected)
        {
            bgColor = kColorNoteSelectedBackground;
            theBitmap = inIsOpen? Notes.kBitmap_WhiteCornerOpen
                : Notes.kBitmap_WhiteCornerClosed;
        } else
        {
            bgColor = kColorNoteBackground;
            theBitmap = inIsOpen? Notes.kBitmap_GrayCornerOpen : Notes.kBitmap_GrayCornerClosed;
        }

        int frameColor = inIsSelected? kColorSelectedFrame : kColorFrame;

        // draw the frame to the right of the corner bitmap
        p.push ();
        // The frame is drawn twice under two clips, to the right of the corner bitmap and below
        // it. Together they cover everything except the bitmap's own top-left square, which
        // drawBitmap then fills.
        p.setClip (inRect.left + theBitmap.getWidth (), inRect.top, inRect.right, inRect.bottom);
        p.setSize (FRAME_THICKNESS, FRAME_THICKNESS);
        // outline the rect
        p.setColor (frameColor);
        p.drawRect (inRect.left, inRect.top, right + 1, bottom - 1);
        // fill the rect
        p.setColor (bgColor);
        p.fillRect (inRect.left + FRAME_THICKNESS, inRect.top + FRAME_THICKNESS, right, bottom - FRAME_THICKNESS);
        p.pop ();

        // draw the frame below the corner bitmap
        p.push ();
        p.setClip (inRect.left, inRect.top + theBitmap.getHeight (), inRect.right, inRect.bottom);
        p.setSize (FRAME_THICKNESS, FRAME_THICKNESS);
        // outline the rect
        p.setColor (frameColor);
        p.drawRect (inRect.left, inRect.top, right + 1, bottom - 1);
        // fill the rect
        p.setColor (bgColor);
        p.fillRect (inRect.left + FRAME_THICKNESS, inRect.top + FRAME_THICKNESS, right, bottom - FRAME_THICKNESS);
        p.pop ();

        p.drawBitmap (inRect.left, inRect.top, theBitmap);

        if (!inIsOpen)
        {
            // The fold-under bitmap sits at the bottom-right corner, raised by the frame
            // thickness.
            theBitmap = inIsSelected ? Notes.kBitmap_FoldUnderWhite
                : Notes.kBitmap_FoldUnderGray;
            p.drawBitmap (inRect.right - theBitmap.getWidth (),
                inRect.bottom - theBitmap.getHeight () - FRAME_THICKNESS,
				theBitmap);
        }
    }

    /**
     * Writes only when the text differs from the stored body. It then stamps the note, sends event
     * 8 with the resort flag and the note, and refreshes the date.
     */
    public final void Save (boolean resort)
    {
        if (mNote != null && mTextView != null)
        {
            // Ignore the save if the text hasn't really changed
            String newString = mTextView.toString ();
            if (newString.compareTo (mNote.Body ()) != 0)
            {
                mNote.Body (mTextView.toString ());
                mNote.Touch ();
                Event e =
                    new Event (8, 0, (resort? 1 : 0), mNote);
                sendEventToWindow (e);
                UpdateDate ();
                // force redraw to update the date
                invalidate ();
            }
        }
    }

    /**
     * Equal hashes count as unchanged, and with no text view it reports false.
     */
    public boolean HasChanged ()
    {
        if (mTextView != null)
        {
            boolean changed = false;
            if (mTextView.toString ().hashCode () != mHashCode)
                changed = true;
            return changed;
        }

        return false;
    }

    /**
     * After a height change, asks the parent to shift the following rows by the difference; for
     * example, 24 to 30 passes 6. The constructor's call runs before there is a parent, so nothing
     * reflows.
     */
    public void setSize (int inWidth, int inHeight)
    {
        int oldHeight = getHeight ();
        super.setSize (inWidth, inHeight);
        int newHeight = getHeight ();
        if ((getParent () != null) && (newHeight != oldHeight))
            getParentContainer ().reflowChildren (this,
                newHeight - oldHeight);
    }

    /**
     * Acts only on a real change of state, so repeated calls with the same value do nothing.
     */
    public void IsEditable (boolean inIsEditable)
    {
        if (inIsEditable && !mIsEditable)
        {
            setFocusedChild (mTextView, true);
            if (mTextView != null)
                mTextView.enable ();
        } else if (mIsEditable && !inIsEditable)
        {
            setFocusedChild (null, true);
            if (mTextView != null)
                mTextView.disable ();
        }

        mIsEditable = inIsEditable;
    }

    public boolean eventKeyRepeat (char inChar, Event inEvent)
    {
        int length = -1;
        if (mTextView != null)
            length = mTextView.length();

        super.eventKeyRepeat (inChar, inEvent);
        // Each repeat pushes the save deadline back, so the save comes 2000 after the last key.
        mNoteChangeTimer.setTimeout (kNoteChangeTimeOut);
        mNoteChangeTimerIsActive = true;
        return true;
    }

    public boolean eventKeyDown (char inChar, Event inEvent)
    {
        int length = -1;
        if (mTextView != null)
            length = mTextView.length();

        super.eventKeyDown (inChar, inEvent);
        // Start the note change timer
        mNoteChangeTimer.setTimeout (kNoteChangeTimeOut);
        mNoteChangeTimerIsActive = true;
        return true;
    }

    public boolean eventPeriodicPulse (int timestamp)
    {
        // Saves once per armed timer without resorting, then waits for the next key to arm it
        // again.
        if (mTextView != null && mNoteChangeTimerIsActive &&
            mNoteChangeTimer.hasExpired ())
        {
            Save(false);
            mNoteChangeTimerIsActive = false;
        }

        return super.eventPeriodicPulse (timestamp);
    }

    public void takeFocus (boolean inFromAbove)
    {
        // -1 marks that there was no text view, so nothing is restored.
        int pt = -1;

        // keep the insertion point across the focus change
        if (mTextView != null)
            pt = mTextView.getInsertionPoint ();

        super.takeFocus (inFromAbove);

        if (pt >= 0)
            mTextView.setInsertionPoint (pt);
    }

    public void loseFocus ()
    {
        if (mTextView != null)
        {
            // Saves with a resort, unlike the timer and Close saves.
            Save (true);

            // drop the text view of a closed note
            if (!mNote.IsOpen ())
            {
                removeChild (mTextView);
                mTextView = null;
            }
        }

        setFocusedChild (null, true);
        super.loseFocus ();
    }

    public Rect getInterestingRect (Rect outRect)
    {
        // An open note reports the text view's area, so its caret region is the part that matters.
        if (IsOpen () && mTextView != null)
            return mTextView.getInterestingRect (outRect);
        else
            return super.getInterestingRect (outRect);
    }

    NoteView (NoteRecord inNote)
    {
        // Starts collapsed and full screen width.
        setSize (Screen.getWidth (), HEIGHT_COLLAPSED);
        setAcceptFocus (true);

        mNote = inNote;
	    // Notes in the trash start read-only.
	    mIsEditable = !inNote.InTrash ();

        if (mSmallFont == null)
        {
            mSmallFont = Font.findFont ("Twig8");
			sDateFormat = LocaleUtils.getShortDateFormat ();
		}

        inNote.mNoteView = this;
        // Forces the first paint to build the title and date; this relies on mSmallFont and
        // sDateFormat being set just above.
        inNote.NeedsUpdate (true);
        mNoteChangeTimer = new SystemTimer ();
        mNoteChangeTimerIsActive = false;
    }
}
