/*
 * Keeps a bounded page history as a singly linked list of BackURL entries, with the newest at the
 * head, plus a cursor to the page now shown. AddURL drops any entries newer than the cursor, trims
 * the oldest entry when the list is full, and pushes the new page at the head. GoBack turns a step
 * count into a target entry and asks the owning BrowserInstance to go back or forward to it. When
 * that instance has a pending back URL, GoBack starts from it instead of the cursor. Indexes count
 * from the head, so index 0 is the newest page.
 */
package apps.browser;

import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.StringUtils;

class BackList {

    BrowserInstance mBrowserInstance;
    /**
     * Head of the list and the newest entry; each mNext points to the next older page.
     */
    BackURL mBackList;
    /**
     * Cursor to the page being shown; it can sit below the head after going back.
     */
    BackURL mCurrentBackURL;
    /**
     * mCount is the number of linked entries and mSize the most that AddURL keeps.
     */
    int mCount;
    int mSize;


    boolean IsEmpty() {
        return (mBackList == null);
    }


    void AddURL(String pURL, String pReferrer, String pTitle) {
        // Forward history is trimmed first so mCount covers only the entries that remain; then, if
        // the list is full, the oldest entry at index mCount - 1 is evicted. With size 3 and three
        // entries, for example, the tail is removed before the fourth entry is pushed.
        RemoveFronts();
        if (mCount >= mSize)
            Remove(mCount - 1);
        BackURL backURL = new BackURL(pURL, pReferrer, pTitle);
        Add(backURL);

    }


    void Add(BackURL pNew) {
        // The new entry becomes both the head and the current page; mCount is not checked against
        // mSize here, so callers must trim beforehand.
        pNew.mNext = mBackList;
        mBackList = pNew;
        mCurrentBackURL = pNew;

        mCount++;
        if (BDEBUG.BACKLIST)
            BDEBUG.print("BackList: ADD ");

        PrintStatus();

    }

    void FillMenu(Menu menu) {
        Browser browser = Browser.getInstance();
        BrowserInstance browInst = browser.getCurrentBrowserInstance();

        BackURL backURL = null;
        backURL = mBackList;

        // Menu items are numbered by their position from the head, the same indexes that
        // GetCurrentPageIndex and gotoPageIndex use.
        int currentPageIndex = this.GetCurrentPageIndex();
        int index = 0;

        if (BDEBUG.BACKLIST)
            BDEBUG.print("BackList.FillMenu: currentPageIndex = " + currentPageIndex);

        while (backURL != null) {
            String title = backURL.GetTitle();

            // make sure we don't put on an empty string
            if((title == null) || (title.length() == 0))
                title = backURL.GetURL();

            // Each item carries its list index as its value and targets the current browser
            // instance obtained from Browser, not mBrowserInstance.
            MenuItem item = menu.addItem(title, 32829, index, null, browInst);

            // The current page is marked and disabled so it cannot be chosen again.
            if (index == currentPageIndex)
            {
                item.mark();
                item.disable();
            }

            // Advance to the next item in the list
            backURL = backURL.mNext;

            index++;

        }

        menu.setValue(currentPageIndex);
    }
    
    void FillSubMenu(Menu menu, int nbrItems, int firstOffset) {

        BackURL backURL = null;
        backURL = mBackList;

        int currentPageIndex = this.GetCurrentPageIndex();
        int index = 0;

        if (BDEBUG.BACKLIST)
            BDEBUG.print("BackList.FillSubMenu: currentPageIndex = " + currentPageIndex);

        // The window starts firstOffset entries above the current page, clamped at the head; e.g.
        // current index 5 with firstOffset 2 starts at index 3, while current index 1 starts at 0.
        int startOffset = currentPageIndex - firstOffset;
        
        if (startOffset < 0)
        	startOffset = 0;
        
        index += startOffset;

        // Skips startOffset entries so the first item added is the window start; index already
        // holds that position.
        while (startOffset-- > 0) {
           backURL = backURL.mNext;
        }
        
        // Stops after nbrItems entries or at the oldest entry, whichever comes first.
        while (backURL != null && nbrItems-- > 0) {
        	String title = backURL.GetTitle();

            if(StringUtils.isEmpty(title))
                title = backURL.GetURL();

            MenuItem item = menu.addItem(title, 32829, index, null, mBrowserInstance);

            if (index == currentPageIndex) {
                item.mark();
                item.disable();
            }

            // Advance to the next item in the list
            backURL = backURL.mNext;
            index++;
        }
    }


    int GetCurrentPageIndex() {
        BackURL backTemp;

        int index = 0;
        backTemp = mBackList;
        // Counts steps from the head to the cursor; if the cursor is null or not in the list, the
        // walk ends past the tail and returns the entry count.
        while(backTemp != null && backTemp != mCurrentBackURL) {
            backTemp = backTemp.mNext;
            index++;
        }
        return index;
    }

    int GetPageIndex( BackURL backURL ) {
        BackURL backTemp;

        int index = 0;
        backTemp = mBackList;
        while(backTemp != null && backTemp != backURL) {
            backTemp = backTemp.mNext;
            index++;
        }
        return index;
    }


    /**
     * Gets the currentURL attribute of the BackList object
     *
     * @return   The currentURL value
     */
    BackURL GetCurrentURL() {
        return (mCurrentBackURL);
    }

    /**
     * Sets the currentURL attribute of the BackList object
     *
     * @param backURL    The new current entry
     */
    void SetCurrentURL(BackURL backURL) {
        mCurrentBackURL = backURL;

        if (BDEBUG.BACKLIST)
            BDEBUG.print("BackList.SetCurrentURL: url = " + backURL.GetURL());

        PrintStatus();
    }


    /**
     * Goes to the given page index.
     */
    boolean gotoPageIndex(int index) {
        int curr    = this.GetCurrentPageIndex();
        // A positive difference means an older page; e.g. with current index 1, target 3 asks
        // GoBack for 2 steps back and target 0 for 1 step forward.
        int backTrack = index - curr;

        return(this.GoBack(backTrack));
    }


    /**
     * Moves through the list; positive steps go to older pages,
     * negative steps to newer ones.
     */
    boolean GoBack(int index) {
        BackURL backTemp = null;

        // Zero steps and a missing cursor both report that nothing happened.
        if (index == 0)
            return(false);

        if( mCurrentBackURL == null )
        	return(false);

        boolean isBackward = true;

        if (BDEBUG.BACKLIST)
            BDEBUG.print("BackList: GoBack(" + index + ')');

        if ( index > 0 )
        {
            // older pages follow the current one in the list; start from
            // the pending back URL if one is still set
            if( mBrowserInstance.mPendingBackURL != null )
                backTemp = mBrowserInstance.mPendingBackURL.mNext;
            else
                backTemp = mCurrentBackURL.mNext;

            if(backTemp != null)
            {
                // The start is already one step older, so index - 1 further steps are taken,
                // stopping at the oldest entry if the count overshoots; e.g. index 5 with only two
                // older entries lands on the oldest.
                while (index-- > 1 && backTemp.mNext != null) {
                    backTemp = backTemp.mNext;
                }
            }
        }
        else
        {
            if( mBrowserInstance.mPendingBackURL != null )
                backTemp = mBrowserInstance.mPendingBackURL;
            else
            {
                backTemp = mCurrentBackURL;

                // already at the newest entry
                if( backTemp == mBackList )
                {
                    return(false);
                }
            }

            // Forward moves work by absolute position, the start's index plus the negative step;
            // e.g. a start at index 3 with step -2 targets index 1, which is then walked to from
            // the head.
            int currIndex = this.GetPageIndex( backTemp );

            int toIndex = currIndex + index;

            isBackward = false;

            // A target above the head leaves nothing to go to, so the call returns false.
            if( toIndex < 0 )
            {
                backTemp = null;
            }
            else
            {
                backTemp = mBackList;

                while (toIndex-- > 0 && backTemp.mNext != null) {
                    backTemp = backTemp.mNext;
                }
            }
        }

        // The chosen entry goes to BrowserInstance.GoBack or GoForward depending on direction; the
        // cursor itself is not moved here.
        if (backTemp != null)
        {
            if (BDEBUG.BACKLIST)
                BDEBUG.print("BackList.GoBack: pendingURL = " + backTemp.GetURL());

            if (isBackward)
            {
                mBrowserInstance.GoBack( backTemp );
            }
            else
            {
                mBrowserInstance.GoForward( backTemp );
            }

            return( true );
        }
        else
        {
            return( false );
        }
    }

    void Remove(int index) {
        // Indexes at or past mCount are ignored; removing index 0 simply advances the head.
        if ( index >= mCount )
            return;

        if (index == 0) {
            mBackList = mBackList.mNext;
            mCount--;
            return;
        }
        BackURL backTemp1 = mBackList;
        BackURL backTemp2 = backTemp1;
        // backTemp2 trails backTemp1 by one node so the predecessor can be relinked around the
        // removed node.
        for (int i=0; i<index; i++) {
            backTemp2 = backTemp1;
            backTemp1 = backTemp1.mNext;
        }
        backTemp2.mNext = backTemp1.mNext;
        mCount--;
    }


    /**
     * Drops the entries newer than the current one.
     */
    void RemoveFronts() {
        int count = 0;

        BackURL backURL = mBackList;
        // Walks from the head to the cursor, counting the newer entries it passes; if the cursor
        // is never found, the cursor is reset to the head and nothing is dropped.
        while (backURL != mCurrentBackURL) {
            if (backURL == null) {
                mCurrentBackURL = mBackList;
                return;
            }
            backURL = backURL.mNext;
            count++;
        }

        // Making the cursor the new head unlinks every newer entry at once; e.g. a cursor at index
        // 2 drops two entries and lowers mCount by 2.
        if (backURL != mBackList) {
            mBackList = backURL;
            mCount -= count;
        }
    }


    void RemoveAll() {
        // Clearing the head makes IsEmpty return true.
        mBackList = null;
        mCurrentBackURL = null;
        mCount = 0;
    }


    void PrintStatus() {

        if (BDEBUG.BACKLIST) {
            BackURL backTemp1 = mBackList;
            BDEBUG.print("BackList: count = " + mCount);
            BDEBUG.print("---------------------------");
            while (backTemp1 != null) {
                if (backTemp1 ==  mCurrentBackURL)
                    BDEBUG.print("(current) " + backTemp1.GetURL());
                else
                    BDEBUG.print("          " + backTemp1.GetURL());
                backTemp1 = backTemp1.mNext;
            }
            BDEBUG.print(" ");
        }

    }



    /**
     * Constructor for the BackList object
     *
     * @param inst  the owning browser instance
     * @param size  the maximum number of entries
     */
    public BackList(BrowserInstance inst, int size) {
        // The list starts empty with no current entry; size caps how many entries AddURL keeps.
        mBrowserInstance = inst;
        mSize = size;
    }
}
