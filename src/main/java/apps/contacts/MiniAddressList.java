package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

public class MiniAddressList extends ScreenWindow implements Resources
{
    static MiniAddressList      sInstance = new MiniAddressList();

    static final int    kLI_LineNumber = 0;
    static final int    kLI_ContactIndex = 1;

    static final int    kTypedownRefinePauseMsec = 200;

    static final int     kWhat_MiniAddressList = 0x6164726c;    // 'adrl'

    static final int    kPad = 2;
    static final int    kLinePad = 1;

    static final int    LEFT_MARGIN = 6;
    static final int    RIGHT_MARGIN = 2;
    static final int    kNameFieldWidth = 110;
    static final int    kNameFieldPad = 10;
    static final int    kLabelFieldPad = 6;
    static final int    kLabelFieldWidth = 37 + 2;
    /**
     * The number column gets whatever width the other columns, pads and margins leave on the
     * screen.
     */
    static final int    kNumberFieldWidth = Screen.getWidth() - (kLabelFieldPad + kLabelFieldWidth +
                                                        kNameFieldPad + kNameFieldWidth + LEFT_MARGIN + RIGHT_MARGIN);

    static final int    kLookupViewHeight = 19;

    // ================================================================
    // member variables
    // ================================================================

    int[]                    mSelectedLineInfo;                     //point to currently selected contact item: line# in main list, contact-item-# in mDisplayList
    int[]                    mFirstDisplayLineInfo;                 //point to first displayed contact item: same info
    Font                     mFont;
    Font                     mNumberFont;
    LookupView               mLookupView;
    boolean                  mLookupViewDisplayed;
    boolean                  mEnteredWithSearchString;

    Vector                   mDisplayList;                  //list of ContactDataRecords to display
    
    String                   mTranslatedDisplayString;
    String                   mTranslatedDialString;
    
    Bitmap                   sMyContactBitmap;
    
    DataFinder                      mFinder;
    IPCIncoming                      mIPC;

    Timer                   mTypedownRefineTimer;


    void displayMiniAddressList()
    {
        Contacts.mBrowseWindow.hideMatchField();
        
        show();
        
        Contacts.mMe.bringToForeground();
    }

    private final void complete(boolean fg)
    {
        // Only acts when a request is pending; mIPC is cleared so a second call does nothing.
        if (mIPC != null) {
            Registrar.completeIPC(mIPC);
            if (fg)
                Registrar.bringToForeground(mIPC.getSender());
            mIPC = null;
        }
    }

    void onAppSuspend()
    {
        hide();
        complete(false);
    }
    
    void onAppResume()
    {        
    }
    
    
    /* ================================================================
     ** Explicitly rebuild display list for whatever category is active AND
     ** with whatever search string is in effect
     **
     */
    final void refreshDisplay() {
        buildDisplayList();
        resetSelection();
        invalidate();
    
    }

    static void contactChanged() {
        sInstance.refreshDisplay();
    }

    static final void contactRemoved(ContactDataRecord inItem)
    {
        // Removes by identity, so a record that is equal but not the same object stays in the
        // list.
        VectorUtils.eqRemoveElement(sInstance.mDisplayList, inItem);
        sInstance.invalidate();
    }

    void buildDisplayList()
    {
        //get copy of enabled addrbook or main DB list of contact items
        ContactsManager     contactsDB = Contacts.sContactsManager;
        String              searchString = mLookupView.mTextField.toString();
        int                 newSelectedIndex = -1;    // index of entry that was selected previously
        int                 lastContactUID = 0;

        // Remembers the selected contact's UID before the list is replaced; the bounds check
        // covers a list that shrank since the selection was made.
        if ( (mDisplayList != null) && (mSelectedLineInfo[kLI_ContactIndex] < mDisplayList.size()) )
        {
            ContactDataRecord   selectedCDR;
            selectedCDR = (ContactDataRecord)mDisplayList.elementAt(mSelectedLineInfo[kLI_ContactIndex]);
            lastContactUID = selectedCDR.mUID;
        }

        // If search string is empty, show all contacts.
        if (searchString.length() > 0)
        {
            Vector   /* of ContactSearchResult */    searchResults;

            // The -2 passed here and to getContactsInCategory below picks the category for both
            // branches; the two calls must agree, or typing would search a different set than the
            // one browsed.
            searchResults = contactsDB.findMatchesInCategory(searchString, 0, -2);
            
            int count = searchResults.size();
            Vector result = new Vector(count);
            for (int i = 0; i < count; i++) {
                ContactSearchResult r = (ContactSearchResult)searchResults.elementAt(i);
                ContactDataRecord c = (ContactDataRecord)r.mContact;                    
                result.addElement(c);
                if (lastContactUID == c.mUID) {
                    newSelectedIndex = (result.size() - 1);
                    // Zeroing the UID stops later matches; this relies on no real contact having
                    // UID 0.
                    lastContactUID = 0;        // no point in further comparison
                }
            }
            mDisplayList = result;

            // Selection goes back to the top after every refinement, so the index found above does
            // not restore the previous selection.
            resetSelection();                    // go back to top of list
        }
        else
        {
            // no match necessary
            mDisplayList = contactsDB.getContactsInCategory(-2);
        }

        if (mIPC != null) {
            IPCMessage      message = mIPC.getMessage();
            String          myCardFirst = message.findString("my-card-first");
            
            // Only the exact string "true" moves the caller's own card to the top; a missing key
            // or any other value leaves the order unchanged.
            if (myCardFirst != null && myCardFirst.equals("true"))
                moveMyContactToTheTop(mDisplayList);
        }
    }
    
    public void hide()
    {
        super.hide();
        
        if (mLookupViewDisplayed) {
            hideLookupView();
        }
    }

    public boolean receiveEvent(Event e)
	{
        int     what;
            
		switch(e.type) {
		case -34:
            what = e.what;
            if (what == kWhat_MiniAddressList)
            {
                mIPC = (IPCIncoming)e.argument;
                IPCMessage  message = mIPC.getMessage();
                
                String      action = message.findString("action");
                if ((action != null) && action.equals("select"))
                {
                    // Auto-complete is turned off so the request stays open until a contact is
                    // chosen or the window is dismissed.
                    mIPC.setAutoComplete(false);
                    refreshDisplay();
                    displayMiniAddressList();                    
                }   
            }
			return true;
            
        case -26:
            buildDisplayList();
            invalidate();
            return true;
		}
		return super.receiveEvent(e);
	}
	
	public void paint(Pen p)
	{
        super.paint(p);
        
        if (!mLookupViewDisplayed && mDisplayList.size() == 0) {
            drawEmptyContentString(p, Contacts.mMe.getString(21));
            return;
        }
        if (mDisplayList.size() == 0)
            return;

        int                 wd = getWidth(), ht = getHeight();
        int                 y;
        int                 fontAscent, fontDescent, fontHeight;
        int                 x;
        int[]                curLineInfo = new int[2];
        boolean             selectedLine, greyToggle;
        DataRecord      dr = new DataRecord(14);
        DataStore       ds = Contacts.mMe.mContactsDB;
        String              entryName;
        ContactDataRecord   item;
        boolean             inMatchMode;
        Bitmap              bitmap = sMyContactBitmap;
        
        p.setFont(mFont);
        fontAscent = mFont.getAscent();
        fontDescent = mFont.getDescent();
        fontHeight = fontAscent + fontDescent + kLinePad;
        if (mLookupViewDisplayed) {
            y = fontAscent + mLookupView.getHeight() + kLinePad;
            inMatchMode = (mLookupView.mTextField.toString().length() > 0) ? true : false;
        }
        else {
            y = fontAscent;
            inMatchMode = false;
        }

		copyLineInfoToFrom(curLineInfo, mFirstDisplayLineInfo);            

        // Draws one row per pass until the next row's top would fall below the window; the list
        // end returns early, so an index past the last entry is never read.
        while ((y - fontAscent) < ht)
        {
            item = (ContactDataRecord)mDisplayList.elementAt(curLineInfo[kLI_ContactIndex]);
            selectedLine = (curLineInfo[kLI_LineNumber] == mSelectedLineInfo[kLI_LineNumber]) ? true : false;
            // Stripes alternate by contact index, not by screen row, so a row keeps its shade as
            // the list scrolls.
            greyToggle = ((curLineInfo[kLI_ContactIndex] & 1) == 0);

            p.setColor(greyToggle ? mStyle.getColor(28) : mStyle.getBackgroundColor(true, false));
            p.fillRect(0, y - fontAscent, wd, y - fontAscent + fontHeight);

            String displayString = (Contacts.mMe.mSortType == 0) ? item.getDisplayNameFirst() : item.getDisplayNameLast();

            if (inMatchMode)
                switch (item.mMatchField)
                {
                case 1:
                    entryName = item.getDisplayNameFirst();
                    break;
                    
                case 2:
                    entryName = item.getDisplayNameLast();
                    break;
                    
                case 3:
                case 4:
                case 5:
                case 6:
                    entryName = displayString;
                    item.getDisplayInfoString();
                    break;
                    
                default:
                    entryName = displayString;
                }
            else
                entryName = displayString;
            
            dr.mData = ds.getRecordData(item.getIndex());
            x = LEFT_MARGIN;

            if (selectedLine) {
                p.setColor(mStyle.getColor(30));
                p.fillRoundRect(4, y - fontAscent, wd - RIGHT_MARGIN, y - fontAscent + fontHeight, 3, 3);
                p.setColor(mStyle.getLabelColor(true, true));
            } else
                p.setColor(mStyle.getLabelColor(true, false));

            x = LEFT_MARGIN;
            int _y = y;
            int _wd = wd - (LEFT_MARGIN + RIGHT_MARGIN);

            if (item.isMine()) {        // draw highlighted 'my contact' bullet
                _y = y - fontAscent + fontHeight / 2 - bitmap.getHeight() / 2;
                p.drawBitmap(x, _y, bitmap);
                x = x + bitmap.getWidth() + 5;
                _y = y;
                _wd = wd - (x + RIGHT_MARGIN);
            }

            StringUtils.drawDisplayString(p, x, _y, entryName, _wd, mFont);

			// The end check must come before stepping down, because stepping from the last entry
			// leaves the line info unchanged and the same contact would be drawn again.
			if (lineInfoAtEnd(curLineInfo))
                return;
            y += fontHeight;
            moveLineInfoDownOne(curLineInfo);
		}
	}
	
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget) {
        case -20:
        case -3:
            // Back with the lookup view open first only closes the lookup; a window opened with a
            // search string skips that step and closes at once.
            if (mLookupViewDisplayed && !mEnteredWithSearchString)
                hideLookupView();
            else {
                if (mIPC != null) {
                    Registrar.bringToForeground(mIPC.getSender());
                    complete(true);
                }
                hide();
                mEnteredWithSearchString = false;
            }
            return true;
            
        case -1:
            scrollUp();
            return true;
            
        case -11:
            pageUp();
            return true;
            
        case -2:
            returnSelection();
            return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}
		
	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	// In support of auto-repeat
	{
		switch (inWhichWidget) {
        case -8:
        case -1:
            scrollDown();
            return true;
            
        case -12:
            pageDown();
            return true;
            
        case -6:
            scrollUp();
            return true;
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventKeyRepeat(char keyCode, Event inEvent) {
        eventKeyDown(keyCode, inEvent);
        return true;
    }
	
	public boolean eventKeyDown(char keyCode, Event inEvent)
	{
        // Return is handled on key up in eventKeyUp; returning false here lets it through without
        // reaching the lookup view.
        if (keyCode == '\r')
            return false;

        // The first printable key opens the lookup view before the key is passed on, so that key
        // becomes the first search character.
        if (StringUtils.isPrintable(keyCode) && !mLookupViewDisplayed)
            showLookupView();
        super.eventKeyDown(keyCode, inEvent);
        return true;
        }
        
    public boolean eventKeyUp(char keyCode, Event inEvent)
    {
        if (keyCode == '\r') {
            returnSelection();
            return true;
        }

        return false;
    }

	public boolean eventShortcut(char inChar, Event inEvent)
	{
        // A space is a shortcut, not a printable key, so it is handled here to open the lookup
        // view when a search starts with a space.
        if ( (inChar == ' ') && !mLookupViewDisplayed)	// allow leading spaces, show lookup view
            showLookupView();
            
        return super.eventShortcut(inChar, inEvent);
    }
	
	public final void handleMatchCharacter(boolean insertAtEnd)
	{
	        buildDisplayList();
	        invalidate();
	}


    private final void hideLookupView() {
        // Clearing the text makes the rebuild below list all contacts again.
        mLookupView.mTextField.clear();         // be sure to clear text field in case re-displayed later
        mLookupViewDisplayed = false;
        mLookupView.hide();
        
        buildDisplayList();
        resetSelection();
        invalidate();
    }

    private final void showLookupView() {
        mLookupViewDisplayed = true;
        mLookupView.show();
        setFocusedChild(mLookupView);
        invalidate();
    }

    private final void returnSelection()
    {
        // Assumes a request is pending; mIPC is null if no caller asked, and getMessage would then
        // fail.
        if (mDisplayList.size() == 0)
            return;
        IPCMessage          msg = mIPC.getMessage();
        ContactDataRecord   item;
        
        item = (ContactDataRecord) mDisplayList.elementAt(mSelectedLineInfo[kLI_ContactIndex]);
        MutableContact mut = Contacts.mMe.getMutableContactFromRecord(item);
        String vcard = mut.toVCard();
        msg.addItem("vcard", vcard);
        // The file name comes from the display name with ".vcf" added; an empty name gives just
        // ".vcf".
        msg.addItem("vcard_name", item.getDisplayNameFirst() + ".vcf");
        // The vCard items must be added before complete() hands the message back and clears mIPC.
        complete(true);
        hide();
    }

    /**
     * Line number and contact index are set equal; each row shows one contact, so the two move in
     * step.
     */
    private final void setSelection(int index) {
        mSelectedLineInfo[kLI_LineNumber] = index;
        mSelectedLineInfo[kLI_ContactIndex] = index;
    }

    void resetSelection() {
        mSelectedLineInfo[kLI_LineNumber] = 0;
        mSelectedLineInfo[kLI_ContactIndex] = 0;        // select top of list
        mFirstDisplayLineInfo[kLI_LineNumber] = 0;
        mFirstDisplayLineInfo[kLI_ContactIndex] = 0;        // first displayed = first in list
    }

    private final void scrollUp()
    {
        int             prevLineNumber = mSelectedLineInfo[kLI_LineNumber];
    
        moveLineInfoUpOne(mSelectedLineInfo);
        
        // if we have scrolled "above" the first displayed line, pin the first line to 2 entries above selected line
        if (mSelectedLineInfo[kLI_LineNumber] - mFirstDisplayLineInfo[kLI_LineNumber] < 2)
            moveLineInfoUpOne(mFirstDisplayLineInfo);
    
        // The line number is unchanged only when moveLineInfoUpOne refused at index 0, so the
        // sound marks hitting the top.
        if (prevLineNumber == mSelectedLineInfo[kLI_LineNumber])
            Meta.play(1879048202);
        
        invalidate();
    }

    private final void scrollDown()
	{
		int[]           lastDisplayLineInfo = new int[2];
		int             displayLines;
		boolean         atEnd = false;
	
		// in order to determine the maximum topmost position of the first displayed, we must find what the last
		// visible item will be on a page.  To do so, we scan forwards from the first to find the last.
	
		copyLineInfoToFrom(lastDisplayLineInfo, mFirstDisplayLineInfo);		// scan forward from the first displayed entry
	
		displayLines = getNumDisplayLines();									// find how many items can be displayed starting with top one
		
		// Steps displayLines - 1 times from the first shown row, so lastDisplayLineInfo ends on
		// the last row that fits; with 10 lines it moves at most 9 times.
		for (int i = 0; i < displayLines - 1; i++)
		{
			int prevLineNumber = lastDisplayLineInfo[kLI_LineNumber];
			moveLineInfoDownOne( lastDisplayLineInfo);
			if (prevLineNumber == lastDisplayLineInfo[kLI_LineNumber])
			{				// we can't find a further list that starts lower down on screen, so there isn't enough in list to actually fill the screen
				atEnd = true;
				break;
			}
		}
		
		// check flag and also lastDisplayLineInfo = total last displayable.  If the end of the list is above bottom of screen, do not scroll.

		atEnd |= lineInfoAtEnd( lastDisplayLineInfo);
		
		// check if already at bottom of list

		int prevSelectedLineNumber = mSelectedLineInfo[kLI_LineNumber];
		moveLineInfoDownOne(mSelectedLineInfo);
		// Scrolls the view only when the page is not already showing the list end and the
		// selection came within 2 rows of the bottom row.
		if ( !atEnd && (lastDisplayLineInfo[kLI_LineNumber] - mSelectedLineInfo[kLI_LineNumber] < 2))
			moveLineInfoDownOne(mFirstDisplayLineInfo);
		
		if (prevSelectedLineNumber == mSelectedLineInfo[kLI_LineNumber])
			Meta.play(1879048202);
		
		invalidate();
	}

    private final int getNumDisplayLines()
    {
        int                 lineHeight;
        int                 numDisplayLines;
        int                 totalHeight;

        lineHeight = mFont.getAscent() + mFont.getDescent() + kLinePad;
        // With the lookup view shown, its height is taken off the drawing area, matching the y
        // offset paint starts from.
        totalHeight = (mLookupViewDisplayed)
                ? getHeight() - mLookupView.getHeight() + kLinePad
                : getHeight();

        // Integer division drops a partial row; for example, a 150-pixel area with 15-pixel lines
        // gives 10 rows.
        numDisplayLines = totalHeight / lineHeight;
        return numDisplayLines;
    }

    void pageDown()
    // Scroll down to the next whole page; if already at end of list, hit the end.
    {
        int             [] lastDisplayLineInfo = new int[2];
        boolean         didReachEndWithinScreen = false;

        int             displayLines = getNumDisplayLines();

        // in order to determine the maximum topmost position of the first displayed, we must find what the last
        // visible item will be on a page.  To do so, we scan forwards from the first to find the last.

        copyLineInfoToFrom(lastDisplayLineInfo, mFirstDisplayLineInfo);    // scan forward from the first displayed entry
        for (int i = 0; i < displayLines - 1; i++)
        {
            int prevLineNumber = lastDisplayLineInfo[kLI_LineNumber];
            moveLineInfoDownOne( lastDisplayLineInfo);
            if (prevLineNumber == lastDisplayLineInfo[kLI_LineNumber])
            {                // we can't find a further list that starts lower down on screen, so there isn't enough in list to actually fill the screen
                didReachEndWithinScreen = true;
                break;
            }
        }
        
        // check flag and also lastDisplayLineInfo = total last displayable.  If the end of the list is above bottom of screen, do not scroll.
        didReachEndWithinScreen |= lineInfoAtEnd( lastDisplayLineInfo);

        if (didReachEndWithinScreen)
        {                // selection pinned at end of list; first cannot scroll
            // already at bottom
            if( mSelectedLineInfo[kLI_LineNumber] == lastDisplayLineInfo[kLI_LineNumber])
                Meta.play(1879048202);
            // This makes mSelectedLineInfo share the local array rather than copy it; later moves
            // act on that array, and the old array is dropped.
            mSelectedLineInfo = lastDisplayLineInfo;
        }
        else if (lastDisplayLineInfo[kLI_LineNumber] - mSelectedLineInfo[kLI_LineNumber] > 2)
        {        // move selection to 2 entries above the last displayed
            // Selection becomes two rows above the last visible row; same sharing of the local
            // array as above.
            mSelectedLineInfo = lastDisplayLineInfo;
            moveLineInfoUpOne( mSelectedLineInfo);
            moveLineInfoUpOne( mSelectedLineInfo);
        }
        else
        {
            int                 i;

            // Moves selection, first and last together by up to one page, stopping at the list end
            // so the window never runs past the final entry.
            for (i = 0; i < displayLines;  i++)
            { // move currently last to first displayed line
                if (lineInfoAtEnd( lastDisplayLineInfo))
                    break;
    
                moveLineInfoDownOne(mSelectedLineInfo);
                moveLineInfoDownOne(mFirstDisplayLineInfo);
                moveLineInfoDownOne(lastDisplayLineInfo);
            }
            if (i < displayLines)    // stopped early at end of list: select the last line
                copyLineInfoToFrom(mSelectedLineInfo, lastDisplayLineInfo);
        }           
        invalidate();
    }

    void pageUp()
    {
        if (mFirstDisplayLineInfo[kLI_LineNumber] == 0)
        {
            if (mSelectedLineInfo[kLI_LineNumber] == 0)	// already at top of list
                Meta.play(1879048202);
        
            mSelectedLineInfo[kLI_LineNumber] = 0;
            mSelectedLineInfo[kLI_ContactIndex] = 0;
        }
        else
        {        // old selection move up to where the first was
            // When the selection is within 2 rows of the top, moves it a full page up and puts the
            // first row 2 above it; moveLineInfoUpOne stops at 0, so this cannot go negative.
            if (mSelectedLineInfo[kLI_LineNumber] - mFirstDisplayLineInfo[kLI_LineNumber] <= 2)
            {
                int                 i, displayLines = getNumDisplayLines();
                
                for (i = 0; i < displayLines; i++)
                    moveLineInfoUpOne(mSelectedLineInfo);
    
                copyLineInfoToFrom(mFirstDisplayLineInfo, mSelectedLineInfo);
    
                moveLineInfoUpOne(mFirstDisplayLineInfo);
                moveLineInfoUpOne(mFirstDisplayLineInfo);
            }
            else
            {                                                        // scroll up selection to first displayed
                copyLineInfoToFrom(mSelectedLineInfo, mFirstDisplayLineInfo);
                moveLineInfoDownOne(mSelectedLineInfo);
                moveLineInfoDownOne(mSelectedLineInfo);
            }
        }
        invalidate();
    }

	void copyLineInfoToFrom(int[] dest, int[] src)
	{
	    dest[kLI_LineNumber] = src[kLI_LineNumber];
	    dest[kLI_ContactIndex] = src[kLI_ContactIndex];
	}

    void moveLineInfoUpOne(int[] lineInfo)
    {
        // Stops at index 0, leaving both fields unchanged; callers detect the top by comparing
        // line numbers before and after.
        if (lineInfo[kLI_ContactIndex] > 0) {
            lineInfo[kLI_ContactIndex]--;
            lineInfo[kLI_LineNumber]--;
        }
    }


	void moveLineInfoDownOne(int[] lineInfo)
	{
		int     countContactItems = mDisplayList.size();
		
		if (countContactItems == 0)
			return;
	    ContactDataRecord item = (ContactDataRecord)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]);
        
        // Advances only when another entry follows; at the last entry nothing changes, which
        // callers read as reaching the end.
        if (countContactItems > lineInfo[kLI_ContactIndex] + 1) {   // still some room left
            lineInfo[kLI_ContactIndex]++;
            lineInfo[kLI_LineNumber]++;
		}
	}

    boolean lineInfoAtEnd(int[] lineInfo)
    // returns true if lineInfo is at the end of the list.
    {
        int     countContactItems = mDisplayList.size();
        
        // An empty list counts as being at its end, so scanning loops stop at once.
        if (countContactItems == 0)
            return true;
        // The lookup throws if the index is already past the end, so callers must keep the index
        // inside the current list.
        ContactDataRecord item = (ContactDataRecord)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]);
        
        if (countContactItems > lineInfo[kLI_ContactIndex] + 1)    // still some room left
            return false;
        return true;
    }

	private final void drawEmptyContentString(Pen p, String text)
	{
	    Font font = Font.findBoldSystemFont();

	    p.setColor(mStyle.getLabelColor(true, false));
	    p.setFont(font);
	    p.drawText((getWidth() - font.getWidth(text)) / 2, (getHeight() -font.getAscent()) / 2, text);
	}

    /*
    ** move My Contact's entry to the top of the given entries list
    */
    private final void moveMyContactToTheTop(Vector list)
    {
        ContactDataRecord   me = Contacts.mMe.getMyContact();
        
        if (me != null) {
            list.removeElement(me);
            list.insertElementAt(me, 0);
        }
    }

    private final void initFields()
    {
        mSelectedLineInfo = new int[2];
        mFirstDisplayLineInfo = new int[2];
        
        mEnteredWithSearchString = false;
    }

    // ================================================================
    // ================================ initialization code
    // ================================================================

    private MiniAddressList()
    {
        initFields();
        
        setTitle(Contacts.mMe.getString(18));
        setIcon(Contacts.mMe.getBitmap(129));
    
        mFont = Font.findFont("BortBold12");
        mNumberFont = Font.findSystemFont();
        mLookupView = new LookupView(this);
        mLookupView.setSize(getWidth(), kLookupViewHeight);
        addChild(mLookupView);
        
        Registrar.registerProvider("MiniAddressList", this, kWhat_MiniAddressList);
                    
        mFinder = new DataFinder(Contacts.mMe.mContactsDB, new DataRecord(14));

        mTypedownRefineTimer = new Timer(kTypedownRefinePauseMsec, false, this);
        
        sMyContactBitmap = Contacts.mMe.getBitmap(70);
    }
}
