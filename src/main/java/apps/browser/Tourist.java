/*
 * Drives the browser through a queue of URLs as an automated crawl, counting pages that load and
 * parse and recording the ones that fail. runTourist creates the single instance kept in mSelf,
 * whose constructor starts a TouristThread, and Start or StartWithURL fills mSiteList and moves
 * mState from its initial 0 into the get-next-site state. run() calls idle() every 100 ms, and
 * each call runs one step of the cycle: load, check the download, wait for the parse, show,
 * optionally scroll, then advance mListCurrentIndex; a shown page with depth left queues its own
 * links. The download wait blocks on mSelf and the parser wait on mLock, and each ends through
 * notifyDownloadDone, notifyParsingDone or its timeout. When the queue runs out or stop() sets
 * mAbort, a pass/fail summary goes to a log file or to debug output.
 */
package apps.browser;

import danger.app.Event;
import danger.io.FileReader;
import danger.kimba.KDHTMLAnchorElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KView;
import danger.system.Config;
import danger.util.Folder;
import danger.util.StringKeyValuePair;
import danger.util.StringUtils;
import danger.util.URLHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLCollection;

//
// tourist client function code
//


//
// Tourist
//
class Tourist {

    // ----------------------------------------------------------------------
    // CLIENT Function code
    // ----------------------------------------------------------------------

    static void printClientFunctionHelp() {
        // Like most methods here, this does nothing unless BDEBUG.ENABLE_CLIENT_FUNCTION is set,
        // so the tourist stays inert in builds where that flag is off.
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        BDEBUG.print("Usage:");
        BDEBUG.print("   - client:tourist?[args]");
        BDEBUG.print("   - if you pass in no args, it will start tourist");
        BDEBUG.print("   - if you pass in any args that's not 'stop' or 'help', it will start the tourist.");
        BDEBUG.print("Args:");
        BDEBUG.print("   [stop]: stop the tourist.");
        BDEBUG.print("   [top100]: start with the top 100 sites.");
        BDEBUG.print("   [depth]: level of traversal when crawling.");
        BDEBUG.print("   [detail]: detail level of the report.");
        BDEBUG.print("   [clearcache]: clears the cache after each page visit.");
        BDEBUG.print("   [dltimeout]: download timeout in secs");
        BDEBUG.print("   [parsetimeout]: parser timeout in secs");
        BDEBUG.print("   [listsize]: max number of entries in the site list");
        BDEBUG.print("   [file]: specify a filename to write to a file (simulator only)");
        BDEBUG.print("   [scroll]: scroll through the page after visiting each site.");
        BDEBUG.print("   [bookmark]: add random visited page to bookmark");
        BDEBUG.print("   [help]: print help.");
    }

    /**
     * Only the key of the first pair chooses between help, stop and start, and a start passes
     * every pair, including that first one, on to ParseArgs. A null vector starts with defaults. A
     * non-null vector must hold at least one pair, because elementAt(0) throws on an empty one.
     * This entry never starts a second tour while mSelf is set.
     */
    static void runTourist(Vector args) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (args == null) {
            if (isRunning() == false) {
                mSelf = new Tourist();
                mSelf.Start(null, Tourist.kDefaultDepth);
            }
        } else {
            StringKeyValuePair pair = (StringKeyValuePair) args.elementAt(0);
            if (pair.getKey().equalsIgnoreCase("help")) {
                printClientFunctionHelp();
            } else if (pair.getKey().equalsIgnoreCase("stop")) {
                if (isRunning()) {
                    mSelf.stop();
                    mSelf = null;
                }
            } else {
                if (isRunning() == false) {
                    mSelf = new Tourist();
                    mSelf.Start(args, Tourist.kDefaultDepth);
                }
            }
        }
    }

    /**
     * Wakes a thread blocked in doNextSite's wait on the mSelf monitor before its download timeout
     * runs out. With no waiter the notify has no effect, and a later wait runs until its timeout.
     */
    static void notifyDownloadDone() {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            synchronized (mSelf) {
                mSelf.notify();
            }
        }
    }

    /**
     * Same pattern for the parser wait in doGotNewPage, using the static mLock monitor instead of
     * the instance.
     */
    static void notifyParsingDone() {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            synchronized (mLock) {
                mLock.notify();
            }
        }
    }

    /**
     * Reports a cache hit. doNextSite clears mPageInCache before gotoURL and skips its download
     * wait if the flag is true by the time gotoURL returns. With mSelf null this throws
     * NullPointerException.
     */
    static void setPageInCache(boolean inCache) {
        mSelf.mPageInCache = inCache;
    }

    /**
     * Starts a tour whose first entry is inURL itself; later sites come from its links as it is
     * shown. Unlike Start, it leaves the byte counter and the cache untouched. Defaults are set
     * before ParseArgs so that arguments override them. The URL is queued only after ParseArgs
     * because addSiteToSiteList checks mListSize, which a listsize argument may change. A URL not
     * starting with http: or https: is not queued, so the first step finds no site and finalizes
     * at once.
     */
    void StartWithURL(Vector args, String inURL, short depth) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (inURL == null) {
            return;
        }
        mDepth = depth;
        mSummaryDetailLevel = 1;
        mClearCacheAfterEachPageVisit = false;
        initErrorFilters();
        ParseArgs(args);
        mStartURL = inURL;
        addSiteToSiteList(mStartURL, mDepth);
        initLogFile();
        // The simulator download speed in force before the tour is saved here for stop() to
        // restore, and it is set to 0 while the tour runs.
        mSavedDownloadSpeed = NetworkObjectInputStream.getSimulatorDownloadSpeed();
        NetworkObjectInputStream.setSimulatorDownloadSpeed(0);
        setTouristState(Tourist.kTouristStateGetNextSite);
    }

    /**
     * Starts from the page currently shown: its links, not the page itself, become the first sites
     * at depth mDepth, or the fixed site list is used when top100 is given. The depth parameter is
     * only a default that a depth argument replaces.
     */
    void Start(Vector args, int depth) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        mDepth = depth;
        mSummaryDetailLevel = 1;
        mClearCacheAfterEachPageVisit = false;
        initErrorFilters();
        ParseArgs(args);
        if (mTop100) {
            addTop100Sites(mDepth);
        } else {
            mStartURL = mBrowserInstance.GetCurrentURL();
            addPageToSiteList(mDepth);
        }
        initLogFile();
        // The counter is reset so that the byte statistics in printStatus cover only this tour.
        ByteCounter bc = mBrowserInstance.getByteCounter();
        if (bc != null) {
            bc.reset();
        }
        Browser.getInstance().getCache().clearAll(true);
        mSavedDownloadSpeed = NetworkObjectInputStream.getSimulatorDownloadSpeed();
        NetworkObjectInputStream.setSimulatorDownloadSpeed(0);
        setTouristState(Tourist.kTouristStateGetNextSite);
    }

    /**
     * Builds a fresh Vector of Integer so each tour starts with 401, 403 and 404 excluded;
     * isInExcludedErrors scans this vector.
     */
    void initErrorFilters() {
        mErrorExcludeFilters = new Vector();
        for (int i = 0; i < kDefaultErrorExcludeFilters.length; ++i) {
            mErrorExcludeFilters.addElement(new Integer(kDefaultErrorExcludeFilters[i]));
        }
    }

    /**
     * Opens a log in the current directory only in the simulator and only when a file argument was
     * given. Otherwise mFileStream stays null and writeStatus sends this header and later reports
     * to debug output. Must run after ParseArgs, which sets mFileName and mTop100.
     */
    void initLogFile() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (Config.SIMULATOR() && (!StringUtils.isEmpty(mFileName))) {
            String path = ".";
            mFileStream = FileReader.openFile(path, mFileName);
        }
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Tourist:\n");
        strBuf.append("--------------\n");
        if (mTop100) {
            strBuf.append("(top 100)\n");
        } else {
            strBuf.append(new StringBuffer().append("start url = ").append(mStartURL).append('\n').toString());
        }
        strBuf.append("\n");
        writeStatus(mFileStream, strBuf);
    }

    /**
     * Keys match case-insensitively, and later pairs override earlier ones. Unknown keys,
     * including help and stop, are ignored. Numeric values go through Integer.parseInt, so a
     * missing or non-numeric value throws NumberFormatException out of this method.
     */
    void ParseArgs(Vector inArgs) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (inArgs == null) {
            return;
        }

        int sz = inArgs.size();
        for (int i = 0; i < sz; ++i) {
            StringKeyValuePair pair = (StringKeyValuePair) inArgs.elementAt(i);
            if (pair.getKey().equalsIgnoreCase("depth")) {
                mDepth = Integer.parseInt(pair.getValue());
                BDEBUG.print(new StringBuffer().append("tourist depth = ").append(mDepth).toString());
            } else if (pair.getKey().equalsIgnoreCase("detail")) {
                // Clamped to 0..2 before it is used as the ByteCounter detail level: detail=5
                // gives 2, and detail=-1 gives 0.
                mSummaryDetailLevel = Integer.parseInt(pair.getValue());
                if (mSummaryDetailLevel < 0) {
                    mSummaryDetailLevel = 0;
                } else {
                    if (mSummaryDetailLevel > 2) {
                        mSummaryDetailLevel = 2;
                    }
                }
                BDEBUG.print(new StringBuffer().append("report detail level = ").append(mSummaryDetailLevel).toString());
            } else if (pair.getKey().equalsIgnoreCase("clearcache")) {
                mClearCacheAfterEachPageVisit = true;
                BDEBUG.print("clearcache = true");
            } else if (pair.getKey().equalsIgnoreCase("listsize")) {
                mListSize = Integer.parseInt(pair.getValue());
                BDEBUG.print(new StringBuffer().append("tourist list size = ").append(mListSize).toString());
            } else if (pair.getKey().equalsIgnoreCase("dltimeout")) {
                // Milliseconds for Object.wait: dltimeout=30 gives 30000. A value of 0 makes the
                // wait in doNextSite block until notified, because wait(0) has no timeout.
                mDownloadTimeout = Integer.parseInt(pair.getValue()) * 1000; // convert to msecs.
                BDEBUG.print(new StringBuffer().append("tourist download timeout = ").append(mDownloadTimeout).toString());
            } else if (pair.getKey().equalsIgnoreCase("parsetimeout")) {
                // Same conversion for the wait in doGotNewPage; parsetimeout=0 likewise waits only
                // for notifyParsingDone.
                mParserTimeout = Integer.parseInt(pair.getValue()) * 1000; // convert to msecs.
                BDEBUG.print(new StringBuffer().append("tourist parser timeout = ").append(mParserTimeout).toString());
            } else if (pair.getKey().equalsIgnoreCase("file")) {
                mFileName = pair.getValue();
                BDEBUG.print(new StringBuffer().append("tourist filename = ").append(mFileName).toString());
            } else if (pair.getKey().equalsIgnoreCase("scroll")) {
                mDoScroll = true;
                BDEBUG.print("tourist scroll = true");
            } else if (pair.getKey().equalsIgnoreCase("top100")) {
                mTop100 = true;
                BDEBUG.print("tourist top100 = true");
            } else if (pair.getKey().equalsIgnoreCase("bookmark")) {
                mBookmark = true;
                // The Random exists only with this option, and addToBookmark, which uses it, is
                // reached only when mBookmark is true.
                mRandom = new Random();

                BDEBUG.print("tourist bookmark = true");
            }
        }
    }

    /**
     * mAbort makes run() print the summary and return, and makes doWaitingForPage and doShowPage
     * return early. Both notifies wake a thread blocked in a download or parser wait, so it sees
     * mAbort without waiting out the timeout. mSelf is cleared last because notifyDownloadDone
     * synchronizes on it.
     */
    void stop() {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION) {
            mAbort = true;
            // The thread ends once run() sees mAbort; drop our reference to it.
            mTouristThread = null;
            // release any pending wait()
            notifyDownloadDone();
            notifyParsingDone();
            NetworkObjectInputStream.setSimulatorDownloadSpeed(mSavedDownloadSpeed);
        }
        mSelf = null;
    }

    /**
     * Runs one step per call; the handlers pick the next step through setTouristState. A state of
     * 0, the field default before a start method runs, matches no case, so calls made before then
     * do nothing.
     */
    void idle() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        switch (mState) {
            case kTouristStateGetNextSite:
                doNextSite();
                break;

            case kTouristStateWaitingForPage:
                doWaitingForPage();
                break;

            case kTouristStateGotNewPage:
                doGotNewPage();
                break;

            case kTouristStateShowPage:
                doShowPage();
                break;

            case kTouristStateScrollThru:
                doScrollThru();
                break;

            case kTouristStateFinalize:
                doFinalize();
                break;

            default:
                break;
        }
    }

    /**
     * Setting the current state again is a no-op, so entry actions run only on a real change.
     * Entering the scroll state resets mScrollForward, so each page's scrolling starts with the
     * backward check in doScrollThru.
     */
    void setTouristState(int newTouristState) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (mState == newTouristState)
            return;
        switch (newTouristState) {
            case kTouristStateScrollThru:
                mScrollForward = false;
                break;

            default:
                break;
        }
        mState = newTouristState;
    }

    /**
     * Loads the current site, or moves to finalize once the queue is exhausted. A site whose URL
     * equals what the browser already shows is skipped, not reloaded. The state is set to
     * waiting-for-page before the thread blocks on mSelf for up to mDownloadTimeout ms, so a
     * wake-up and a timeout both lead to doWaitingForPage, which judges whether the load finished.
     */
    void doNextSite() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        TourSite currSite = getCurrentSite();
        if (currSite == null) {
            setTouristState(kTouristStateFinalize);
            return;
        }
        String oldURL = mBrowserInstance.GetCurrentURL();
        String newURL = currSite.mURL;
        if ((oldURL != null) && (URLHelper.equalURL(oldURL, newURL))) {
            // repeated URL. skip this one
            advanceCurrSite();
            setTouristState(kTouristStateGetNextSite);
            return;
        }
        if (mClearCacheAfterEachPageVisit) {
            Browser.getInstance().getCache().clearAll(true);
        }
        // Cleared before gotoURL so that only a cache hit reported through setPageInCache during
        // this load skips the wait below.
        mPageInCache = false;
        mBrowserInstance.stopPageAll();
        mBrowserInstance.gotoURL(newURL, null, false);
        setTouristState(kTouristStateWaitingForPage);
        // if page is already in cache, we don't need to wait for it --
        //  proceed with waitingForPage state.
        if (mPageInCache == true) {
            return;
        } else {
            // go to sleep, awaiting either the download timeout or
            //  notifyDownloadDone().
            synchronized (mSelf) {
                try {
                    mSelf.wait(mDownloadTimeout);
                } catch (Exception e) {
                    // oops.  someone woke us up?  what to do?
                }
            }
        }
    }       // void doNextSite ()

    /**
     * Checks the finished wait in order: an incomplete progress state counts as a download
     * timeout, then an error on the browser's last status, then an error on the current cache
     * entry. Only when all three are clear does the page go on to the parse wait. Each failure
     * goes through doFail, which records it and advances the queue.
     */
    void doWaitingForPage() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }

        if (mAbort)
            return;

        // If the page load hasn't reached the completed state by now,
        //  treat it as a download timeout and fail the site.
        if (mBrowserInstance.GetProgress().GetState() < 7) {
            doFail(kFailedReason_DownloadTimedOut, "download timed out");
            return;
        }
        // check if the load has any errors...
        ErrorStatus lastError = mBrowserInstance.getLastStatus();
        if (lastError != null && lastError.hasError()) {
            // failCurrSite checks the error code, not the message, against the exclusion filters;
            // the message is only kept for the report.
            String errMsg = lastError.getSystemErrorMessage();
            if (StringUtils.isEmpty(errMsg)) {
                errMsg = lastError.getErrorMessage();
            }
            doFail(lastError.getErrorCode(), errMsg);
        } else {
            CacheEntry ce = mBrowserInstance.GetCurrentCacheEntry();
            if (ce != null && ce.hasError()) {
                // The cache entry's status becomes the failure reason, so a status equal to 401,
                // 403 or 404 is not recorded.
                doFail(ce.getStatus(), null);
            } else {
                setTouristState(kTouristStateGotNewPage);
            }
        }
    }       // void doWaitingForPage ()

    /**
     * Switches to the show state before waiting, so the next idle() call shows or fails the page
     * whether the parser finished, timed out or the wait was cut short. The bookmark attempt comes
     * before the wait and uses the page the browser currently shows.
     */
    void doGotNewPage() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }

        setTouristState(kTouristStateShowPage);

        if (mBookmark) {
            addToBookmark();
        }

        if (!mBrowserInstance.getPageParsed()) {
            synchronized (mLock) {
                // Checked again under mLock so that a parse finishing between the first check and
                // taking the lock does not cost a full mParserTimeout wait.
                if (!mBrowserInstance.getPageParsed()) {
                    try {
                        mLock.wait(mParserTimeout);
                    } catch (Exception e) {
                        // oops.  someone woke us up?  what to do?
                    }
                }
            }
        }
    }

    /**
     * Bookmarks about half of the pages it is called for into a folder named Tourist Folder. On
     * first use it creates that folder in both the bookmark store and the bookmark window's folder
     * view. Nothing is added once the store holds 250 or more bookmarks, or when the same title,
     * URL and folder are already bookmarked.
     */
    void addToBookmark() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        Browser browser = Browser.getInstance();
        Bookmarks bookmarks = Bookmarks.sMe;
        String url = mBrowserInstance.GetCurrentURL();
        // Bookmark the page.
        String folderName = "Tourist Folder";
        if (bookmarks.NumBookmarks() >= 250) {
            // We have reached the maximum number bookmarks supported.
            return;
        }
        // nextInt(2) yields 0 or 1 with equal chance; only 0 goes on, so roughly one page in two
        // is bookmarked.
        int value = mRandom.nextInt(2);
        if (value != 0) {
            return;
        }
        BookmarkWindow bookmarkwin = browser.getBookmarkWindow();
        String title = mBrowserInstance.getBrowserWindow().GetView().getContentSource().getTitle();
        int catID = bookmarks.FindFolder(folderName);
        // Both branches leave catID holding what has() and AddBookmark take: AddFolder's result as
        // it is, or FindFolder's result passed through GetFolderID.
        if (catID == -1) {
            // The folder doesn't exist. Create a new folder.
            catID = bookmarks.AddFolder(folderName);
            bookmarks.SetIsFolderOpen(bookmarks.GetFolderIndexByID(catID), true);
            //add to the bookmark view
            Folder f = bookmarkwin.mFolderView.CreateFolder(folderName, true);
            // The view is re-sorted only when CreateFolder returned a folder.
            if (f != null) {
                bookmarkwin.mFolderView.sortFolders(BookmarkWindow.sFolderComparator);
            }
        } else {
            // The folder exists.
            catID = bookmarks.GetFolderID(catID);
        }
        if (title == null) {
            // title wasn't found. We'll use url for the title.
            title = url;
        }
        // Check if page already bookmarked.
        if (bookmarks.has(title, url, catID)) {
            // Bookmark exists. Return without doing anything.
            return;
        }
        int index = bookmarks.AddBookmark(title, url, catID);
        // A negative index means the store did not add the bookmark, so the window is left
        // unchanged; otherwise the window gets the new record's UID.
        if (index >= 0) {
            bookmarkwin.AddBookmark(bookmarks.GetRecordUID(index), catID, true);
        }
    }

    /**
     * Counts the page as passed only if parsing finished; otherwise it fails with
     * kFailedReason_ParserFailed. Passing does not advance the queue: the index still points at
     * this site until doScrollThru moves on.
     */
    void doShowPage() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (mAbort)
            return;

        if (!mBrowserInstance.getPageParsed()) {
            doFail(kFailedReason_ParserFailed, "parser failed");
            return;
        }

        passCurrSite();

        TourSite currSite = getCurrentSite();
        if (currSite != null) {
            // Depth is spent one level per hop: a site queued at depth 2 queues its links at 1,
            // those queue theirs at 0, and depth-0 pages queue none. The decrement is stored on
            // the site itself.
            if (currSite.mDepth > 0) {
                --currSite.mDepth;
                addPageToSiteList(currSite.mDepth);
            }
            KView view = mBrowserInstance.getBrowserWindow().GetView();
            view.getDocHeight();
            view.getDocWidth();
        }
        setTouristState(kTouristStateScrollThru);
    }

    /**
     * With scroll off, this advances straight to the next site. With scroll on, the first call
     * after entering this state sends one eventWidgetUp event if view.canScroll(false) is false,
     * then switches to forward. Later calls each send one eventWidgetDown while canScroll(true)
     * holds. If canScroll(false) is true on the first call, or canScroll(true) is false in forward
     * mode, the page is done at once.
     */
    void doScrollThru() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }

        if (mDoScroll) {
            KView view = mBrowserInstance.getBrowserWindow().GetView();
            Event evt;
            if (mScrollForward == false) {
                if (!view.canScroll(false)) {
                    evt = new Event(-7, -1, 0);
                    view.eventWidgetUp(evt.what, evt);
                    // do down for next round
                    mScrollForward = true;
                    return;
                }
            } else {
                if (view.canScroll(true)) {
                    evt = new Event(-8, -1, 0);
                    view.eventWidgetDown(evt.what, evt);
                    return;
                }
            }
        }

        advanceCurrSite();
        setTouristState(kTouristStateGetNextSite);

    }

    /**
     * failCurrSite records the failure unless it is excluded, and it also advances the queue, so
     * the get-next-site state moves on to the following entry instead of retrying.
     */
    void doFail(int reason, String errorMsg) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        failCurrSite(reason, errorMsg);
        setTouristState(kTouristStateGetNextSite);
    }

    /**
     * Reached when getCurrentSite returns null; stop() then sets mAbort, which ends run()'s loop.
     */
    void doFinalize() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        BDEBUG.print("Tourist finished!");
        printStatus();
        stop();
    }

    // -- utility functions

    void addTop100Sites(int userDepth) {
        // Appends each URL below at the given depth after whatever is already queued. Unlike
        // anchors, these are not checked for duplicates, and the result of addSiteToSiteList is
        // not checked, so entries that do not fit are not added.
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        String site[] = {
                "http://www.abc.go.com", "http://www.about.com",
                "http://www.altavista.com", "http://www.amazon.com",
                "http://www.americanexpress.com", "http://www.americangreetings.com",
                "http://www.aol.com", "http://www.aria.com",
                "http://www.askjeeves.com", "http://www.barnesandnoble.com",
                "http://www.bofa.com", "http://www.bonzi.com",
                "http://www.boston.com", "http://www.cbsmarketwatch.com",
                "http://www.cdnow.com", "http://www.cnet.com",
                "http://www.cnn.com", "http://www.dallasnews.com",
                "http://www.dealtime.com", "http://www.disney.com",
                "http://www.drudgereport.com", "http://www.ea.com",
                "http://www.earthlink.com", "http://www.ebay.com",
                "http://www.etrade.com", "http://www.excite.com",
                "http://www.expedia.com", "http://www.flipside.com",
                "http://www.foxnews.com", "http://www.getsmart.com",
                "http://www.go.com", "http://www.espn.com",
                "http://www.go2net.com", "http://www.google.com",
                "http://www.goto.com", "http://www.half.com",
                "http://www.homestead.com", "http://www.homestore.com",
                "http://www.hotbot.com", "http://www.hotjobs.com",
                "http://www.hotmail.com", "http://www.hp.com",
                "http://www.ign.com", "http://www.infospace.com",
                "http://www.ivillage.com", "http://www.iwon.com",
                "http://www.knightridder.com", "http://www.latimes.com",
                "http://www.launch.com", "http://www.looksmart.com",
                "http://www.lycos.com", "http://www.microsoft.com",
                "http://www.moneycentral.msn.com", "http://www.mp3.com",
                "http://www.msn.com", "http://www.msnbc.com",
                "http://www.mtv.com", "http://www.musicmatch.com",
                "http://www.nbc.com", "http://www.netscape.com",
                "http://www.news.com", "http://www.nypost.com",
                "http://www.nytimes.com", "http://www.passport.com",
                "http://www.paypal.com", "http://www.philly.com",
                "http://www.priceline.com", "http://www.quicken.com",
                "http://www.sfgate.com", "http://www.sonicnet.com",
                "http://www.sony.com", "http://www.theonion.com",
                "http://www.ticketmaster.com", "http://www.tribune.com",
                "http://www.universe.com", "http://www.usatoday.com",
                "http://www.viacom.com", "http://www.warnerbros.com",
                "http://www.washingtonpost.com", "http://www.weather.com",
                "http://www.wsj.com", "http://www.wwf.com",
                "http://www.yahoo.com", "http://www.zdnet.com",
                "http://www.madblast.com", "http://www.travelocity.com",
                "http://www.superpages.com", "http://www.blizard.com",
                "http://www.sierra.com", "http://mail.yahoo.com",
                "http://www.voicestream.com", "http://www.myvoicestream.com",
                "http://www.monster.com", "http://www.maximonline.com",
                "http://www.marthastewart.com", "http://www.fandango.com",
                "http://www.citysearch.com", "http://www.bolt.com",
                "http://www.upoc.com", "http://www.moviephone.com",
                "http://www.mapquest.com", "http://www.digitalcity.com",
                "http://www.allmusic.com", "http://www.salon.com",
        };

        for (int i = 0; i < site.length; ++i) {
            String url = site[i];
            addSiteToSiteList(url, userDepth);
        }
    }

    /**
     * Queues the links of the page the view currently holds. When the view has no HTML document,
     * the fixed site list is queued instead, so the tour still has sites to visit.
     */
    void addPageToSiteList(int userDepth) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        KDHTMLDocument currDoc = mBrowserInstance.getBrowserWindow().GetView().getHTMLDocument();
        if (currDoc != null) {
            addAnchorsToSiteList(currDoc, userDepth);
        } else {
            addTop100Sites(userDepth);
        }
    }

    /**
     * Walks the link collection in order and queues each anchor's href, resolved against the
     * document's base URL, unless findURLInSiteList already finds it. Returns false as soon as the
     * queue is full, which ends the walk. A link that throws is skipped and the rest are still
     * processed. Only entries still in mSiteList are checked, so a URL trimmed away after its
     * visit can be queued again.
     */
    boolean addAnchorsToSiteList(KDHTMLDocument doc, int userDepth) {
        boolean stillRoomToAdd = true;
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return stillRoomToAdd;
        }
        HTMLCollection links = doc.getLinks();
        int count = links.getLength();
        for (int i = 0; i < count; ++i) {
            try {
                Node link = links.item(i);
                if (link instanceof KDHTMLAnchorElement) {
                    KDHTMLAnchorElement elm = (KDHTMLAnchorElement) link;
                    String newURL = elm.getHref();
                    if (StringUtils.isEmpty(newURL) == false) {
                        newURL = URLHelper.resolveFullPathUrl(doc.getBaseURL(), newURL);
                        if (findURLInSiteList(newURL) == null) {
                            stillRoomToAdd = addSiteToSiteList(newURL, userDepth);
                        }
                        if (stillRoomToAdd == false) {
                            return stillRoomToAdd;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return stillRoomToAdd;
    }

    /**
     * URLs not starting with http: or https:, such as mailto: links, are dropped but still
     * reported as success, so they never stop a link walk. A full queue is first trimmed of
     * visited entries, and false means not enough could be freed.
     */
    boolean addSiteToSiteList(String url, int userDepth) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return true;
        }
        if ((url.startsWith("http:") == false) && (url.startsWith("https:") == false)) {
            return true;
        }
        // Example: mListSize 1000, a full queue and mListCurrentIndex 3. Entries 2, 1 and 0 are
        // removed in that order, and each removal lowers the index, so the current site ends at
        // index 0 with three slots free. Going from the highest visited index down keeps the lower
        // indices valid during the loop.
        if (mSiteList.size() >= mListSize) {
            // trim down the size: toss the already visited items
            //  before the curr index
            for (int i = mListCurrentIndex - 1; i >= 0; --i) {
                if (!removeSiteFromList(i))
                    break;
            }
            // If no site had been visited yet (index 0), nothing was removed and the add is
            // refused.
            if (mSiteList.size() >= mListSize) {
                return false;
            }
        }
        TourSite newSite = new TourSite(url, userDepth);
        mSiteList.add(newSite);     // just adds to end.
        return true;
    }

    /**
     * Only visited entries, those before mListCurrentIndex, may be removed. Each removal shifts
     * the current site down one place, so the index is lowered with it to keep pointing at the
     * same site. Returns false for an index at or after the current one.
     */
    boolean removeSiteFromList(int index) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return true;
        }
        if (index >= mListCurrentIndex)
            return false;
        --mListCurrentIndex;
        mSiteList.remove(index);
        return true;
    }

    /**
     * Linear scan from the head, returning the first TourSite whose URL matches under
     * URLHelper.equalURLNoFragment, or null when none does.
     */
    TourSite findURLInSiteList(String searchURL) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return null;
        }
        ListIterator li = mSiteList.listIterator(0);
        while (li.hasNext() == true) {
            TourSite ts = (TourSite) li.next();
            if (URLHelper.equalURLNoFragment(searchURL, ts.mURL) == true) {
                return ts;
            }
        }
        return null;
    }

    /**
     * Counts a pass only when a current site exists; mListCurrentIndex is not moved.
     */
    void passCurrSite() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        TourSite currSite = getCurrentSite();
        if (currSite != null) {
            ++mPagePassed;
        }
    }

    /**
     * Reasons in mErrorExcludeFilters are neither recorded nor logged, so such pages count as
     * neither passed nor failed in the summary. Every call still advances the queue. A recorded
     * failure keeps mPreviousSite, the entry processed just before this one.
     */
    void failCurrSite(int reason, String errorMsg) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (!isInExcludedErrors(reason)) {
            TourSite currSite = getCurrentSite();
            if (currSite != null) {
                String failedURL = currSite.mURL;
                BDEBUG.print(new StringBuffer().append("[Tourist] ").append(failedURL).append(" failed!").toString());
                FailedSite failedSite =
                        new FailedSite(failedURL, mPreviousSite, reason, errorMsg);
                mFailedSites.add(failedSite);

                if (mFileStream != null) {
                    // log the failed page so we can review them again later.
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append(new StringBuffer().append("Failed: url = ").append(failedSite.mURL).append('\n').toString());
                    strBuf.append(new StringBuffer().append("    prev url = ").append(failedSite.mPrevURL).append('\n').toString());
                    strBuf.append(new StringBuffer().append("    error code = ").append(failedSite.mReason).append('\n').toString());
                    strBuf.append(new StringBuffer().append("    error msg = ").append(failedSite.mErrorMsg).append('\n').toString());
                    strBuf.append("\n");
                    writeStatus(mFileStream, strBuf);
                }
            }
        }
        advanceCurrSite();
    }

    /**
     * Linear search; with the default filters, 401, 403 and 404 return true, and the tourist's own
     * reasons 10000 and 10001 return false.
     */
    boolean isInExcludedErrors(int inError) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return false;
        }
        int count = mErrorExcludeFilters.size();
        for (int i = 0; i < count; ++i) {
            Integer k = (Integer) mErrorExcludeFilters.elementAt(i);
            if (inError == k.intValue())
                return true;
        }
        return false;
    }

    /**
     * Stores the current URL as mPreviousSite before moving on, which gives the prev url of the
     * next failure. Must be called only while a current site exists.
     */
    void advanceCurrSite() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        TourSite currSite = getCurrentSite();
        mPreviousSite = currSite.mURL;
        ++mListCurrentIndex;
    }

    /**
     * Returns null once the index passes the end of the queue, which is what sends doNextSite to
     * the finalize state.
     */
    TourSite getCurrentSite() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return null;
        }
        if (mListCurrentIndex >= mSiteList.size()) {
            return null;
        }
        return (TourSite) mSiteList.get(mListCurrentIndex);
    }

    /**
     * The pass percentage uses integer division over passes plus recorded failures: 7 passed and 3
     * failed gives 70, 2 and 1 gives 66, and no pages gives 0 without dividing. The failed-site
     * list is written only when a log is open. Byte statistics at mSummaryDetailLevel follow, and
     * then the log is closed and mFileStream cleared, so later writes go to debug output.
     */
    void printStatus() {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        int percent = 0;
        int numPageFailed = mFailedSites.size();
        int totalPage = mPagePassed + numPageFailed;
        if (totalPage != 0) {
            percent = (mPagePassed * 100) / totalPage;
        }
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Tourist Summary\n");
        strBuf.append("---------------\n");
        if (mTop100) {
            strBuf.append("(top 100)\n");
        } else {
            strBuf.append(new StringBuffer().append("start_url = ").append(mStartURL).append('\n').toString());
        }
        strBuf.append(new StringBuffer().append("Page passed = ").append(mPagePassed).append('\n').toString());
        strBuf.append(new StringBuffer().append("Page failed = ").append(numPageFailed).append('\n').toString());
        strBuf.append(new StringBuffer().append("pass percentage = ").append(percent).append('\n').toString());
        strBuf.append("\n");
        writeStatus(mFileStream, strBuf);
        if (mFileStream != null && numPageFailed > 0) {
            strBuf.append("Failed sites:\n");
            strBuf.append("--------------\n");
            writeStatus(mFileStream, strBuf);
            int i = 0;
            ListIterator li = mFailedSites.listIterator(0);
            while (li.hasNext()) {
                FailedSite failedSite = (FailedSite) li.next();
                // Failures are numbered from 0 in the order they were recorded.
                strBuf.append(new StringBuffer().append("[").append(i).append("] url = ").append(failedSite.mURL).append('\n').toString());
                strBuf.append(new StringBuffer().append("    prev url = ").append(failedSite.mPrevURL).append('\n').toString());
                strBuf.append(new StringBuffer().append("    error code = ").append(failedSite.mReason).append('\n').toString());
                strBuf.append(new StringBuffer().append("    error msg = ").append(failedSite.mErrorMsg).append('\n').toString());
                writeStatus(mFileStream, strBuf);
                ++i;
            }
        }
        // Log size & connection status.
        strBuf.append(mBrowserInstance.getByteCounter().getStats(mSummaryDetailLevel));
        writeStatus(mFileStream, strBuf);
        if (mFileStream != null) {
            FileReader.closeFile(mFileStream);
            mFileStream = null;
        }
    }

    /**
     * Writes the text as bytes in the platform default charset; if the file write fails, the text
     * is printed to debug output instead of being lost.
     */
    void writeStatus(OutputStream os, StringBuffer sb) {
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        if (os != null) {
            try {
                os.write(sb.toString().getBytes());
            } catch (IOException e) {
                BDEBUG.print("[Tourist] write to file failed");
                BDEBUG.print(sb.toString());
            }
        } else {
            // We dump to the standard device output only in case of we have no
            // log file available.
            BDEBUG.print(sb.toString());
        }
        // Clear the buffer so the caller can reuse it for the next print.
        sb.setLength(0);
    }

    // ----------------------------------------------------------------------
    // PRIVATE Functions and Data
    // ----------------------------------------------------------------------

    void run() {
        // Checks mAbort before each step, so stop() takes effect after the current step plus at
        // most one 100 ms sleep. A step may itself block for up to the download or parser timeout.
        // An interrupted sleep is ignored.
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        while (true) {
            if (mAbort) {
                BDEBUG.print("[Tourist] abort!");
                printStatus();
                return;
            }
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * True while an instance is kept in mSelf; the constructor sets it and stop() clears it.
     */
    static boolean isRunning() {
        return (mSelf != null) ? true : false;
    }

    /**
     * Limits the queue to DEFAULT_SIZE entries, which a listsize argument can later change.
     */
    Tourist() {
        this(DEFAULT_SIZE);
    }

    /**
     * mSelf is set before the flag check, so isRunning reports true even when the client function
     * is off. mLock is static and created once, then shared by later instances. The thread is
     * started after all fields are set; until a start method runs, mState is 0 and idle() does
     * nothing.
     */
    Tourist(int listSize) {
        mSelf = this;
        if (!BDEBUG.ENABLE_CLIENT_FUNCTION) {
            return;
        }
        Browser browser = Browser.getInstance();
        mListSize = listSize;
        if (mLock == null) {
            mLock = new Object();
        }
        mSiteList = new LinkedList();
        mBrowserInstance = browser.getCurrentBrowserInstance();
        mPagePassed = 0;
        if (Config.SIMULATOR()) {
            mDownloadTimeout = SIMULATOR_DOWNLOAD_TIMEOUT;
            mParserTimeout = SIMULATOR_PARSER_TIMEOUT;
        } else {
            mDownloadTimeout = DEVICE_DOWNLOAD_TIMEOUT;
            mParserTimeout = DEVICE_PARSER_TIMEOUT;
        }
        mFailedSites = new LinkedList();
        mTouristThread = new TouristThread();
        mTouristThread.start();
    }

    /**
     * The running instance, or null; it is also the monitor for the download wait in doNextSite
     * and notifyDownloadDone.
     */
    static Tourist mSelf;

    /**
     * Monitor for the parser wait in doGotNewPage and notifyParsingDone.
     */
    static Object mLock = null;

    /**
     * Passed to Start by runTourist; a depth argument replaces it.
     */
    static final short kDefaultDepth = 10;        // default to 10

    static final int DEFAULT_SIZE = 1000;        // 1000 entries

    /**
     * A normal page goes 1 load, 2 check download, 3 wait for parse, 4 show, 5 scroll, then back
     * to 1. Failures in 2 and 4 return to 1, and 6 ends the tour.
     */
    static final int kTouristStateGetNextSite = 1;
    static final int kTouristStateWaitingForPage = 2;
    static final int kTouristStateGotNewPage = 3;
    static final int kTouristStateShowPage = 4;
    static final int kTouristStateScrollThru = 5;
    static final int kTouristStateFinalize = 6;

    /**
     * Milliseconds, as Object.wait expects. The simulator gets 60 s to download and 10 s to parse;
     * a device gets 180 s and 60 s.
     */
    static final int SIMULATOR_PARSER_TIMEOUT = 10000; // 10 secs.
    static final int SIMULATOR_DOWNLOAD_TIMEOUT = 60000; // 60 secs.
    static final int DEVICE_PARSER_TIMEOUT = 60000; // 60 secs.
    static final int DEVICE_DOWNLOAD_TIMEOUT = 180000; // 3 mins.

    /**
     * Reasons raised by the tourist itself; they are not among the excluded codes, so these
     * failures are always recorded under the default filters.
     */
    static final int kFailedReason_DownloadTimedOut = 10000;
    static final int kFailedReason_ParserFailed = 10001;

    TouristThread mTouristThread;
    /**
     * TourSite entries in visit order; those before mListCurrentIndex are visited and may be
     * trimmed by addSiteToSiteList.
     */
    LinkedList mSiteList;
    BrowserInstance mBrowserInstance;
    /**
     * Set by stop(); read by run() and by the download-check and show steps.
     */
    boolean mAbort;
    /**
     * false during doScrollThru's first, backward check; true once it sends scroll-down events.
     */
    boolean mScrollForward;

    // Options
    boolean mDoScroll;
    boolean mTop100;        // tests top 100 sites
    boolean mBookmark;        // Add visited page to Bookmark
    /**
     * Set through setPageInCache during a load; true lets doNextSite skip its download wait.
     */
    boolean mPageInCache;
    boolean mClearCacheAfterEachPageVisit;
    /**
     * 1 by default, 0..2 after ParseArgs; passed to the byte counter's getStats in the summary.
     */
    int mSummaryDetailLevel;

    /**
     * Upper bound on mSiteList size, enforced by addSiteToSiteList.
     */
    int mListSize;
    /**
     * Index of the site being processed, which also equals the number of visited entries still
     * queued.
     */
    int mListCurrentIndex;

    /**
     * Current step for idle(); change it only through setTouristState so entry actions run.
     */
    int mState;
    int mDepth;

    int mDownloadTimeout;
    int mParserTimeout;

    // Fields for bookmarking
    Random mRandom;

    /**
     * Pages shown after a completed parse; failures are counted by mFailedSites.size().
     */
    int mPagePassed;
    LinkedList mFailedSites;        // of type FailedSite
    /**
     * URL of the last site advanced past, stored as prev url in each FailedSite.
     */
    String mPreviousSite;
    String mStartURL;
    String mFileName;
    /**
     * Opened only in the simulator with a file argument; closed and cleared by printStatus.
     */
    OutputStream mFileStream;
    /**
     * Integer reasons that failCurrSite leaves unrecorded.
     */
    Vector mErrorExcludeFilters;
    /**
     * Simulator download speed from before the tour, restored by stop().
     */
    int mSavedDownloadSpeed;

    // HTTP errors that are not reported as failures
    static final int[] kDefaultErrorExcludeFilters = {
            401,
            403,
            404,
    };

    static final boolean DEBUG_TOURIST = false;
}
