/*
 * Runs the browser application: it builds and manages up to a preference-limited number of
 * BrowserInstance windows, routes application events to them, and owns the shared cache, history,
 * cookies, network dispatcher and dialogs. The constructor calls Init, which loads preferences and
 * bookmarks, registers URL scheme and network-object handlers and starts the provisioning fetch.
 * Heavier UI setup waits for LazyInit, which resume calls when no screen window is in front. URLs
 * opened from outside and pending IPC messages are stored in fields and consumed by the next
 * resume. Some dialogs are created once and cached in fields, while others are fetched fresh from
 * resources on every call. Debug-only hooks wrap raw bytes in a protocol header and feed them to
 * the current instance as events.
 */
package apps.browser;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.io.NetworkObject;
import danger.io.ProgressiveInputStream;
import danger.kimba.ContentSource;
import danger.kimba.KDHTMLDocument;
import danger.net.URL;
import danger.system.Config;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.WindowManager;
import danger.util.Decompressor;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.URLHelper;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The single application object. Per-window state lives in the BrowserInstance list, while the
 * icon bitmaps and provisioning classes are static so that static helpers such as getAppAlertIcon
 * and showErrorAlert can reach them.
 */
public
class Browser extends Application implements BrowserStrings, Resources
{
    static final int MAX_BROWSER_INSTANCES = 5;
    static final boolean MULTIPLE_BROWSER_PRESENT = false;

    static final int FLASH_ALERT_DURATION = 2000;

    static boolean COMPRESS_KBC = true;

    /**
     * The cast succeeds only while the running application is this Browser; any other current
     * application makes it throw ClassCastException.
     */
    static Browser getInstance(){
        return (Browser)getCurrentApp();
    }

    /**
     * Runs once from the constructor. Preferences and bookmarks load first, then scheme handlers,
     * then the three network-object handlers. The provisioning fetch is started last, after the
     * handlers for its reply types are in place.
     */
    void  Init()
    {
        // Initialize preferences and bookmarks.
        Pref.Init();
        Bookmarks.Init();

        // URL Scheme Handlers
        Registrar.registerURLSchemeHandler("http:");
        Registrar.registerURLSchemeHandler("https:");
        BCONFIG.registerBackgroundURLSchemeHandler("http:");
        BCONFIG.registerBackgroundURLSchemeHandler("https:");

        // register handlers for provisioning service, etc.
        Class cls;
        // The loaded class is kept in a static field, so loadClass runs at most once per class for
        // the process. The descriptor names an array type, and passing false makes loadClass
        // return its component type, here ProvisionMessage itself.
        if ((cls = provisionMessageClass) == null) {
            cls = provisionMessageClass =
                loadClass("[Lapps.browser.ProvisionMessage;", false);
        }
        // Associates network object type 117 with this application and the loaded class;
        // networkEvent below only reacts when the delivered object is a ProvisionMessage.
        NetworkObject.registerHandler(117, this, this, cls);

        if ((cls = provisionSearchInfoClass) == null) {
            cls = provisionSearchInfoClass =
                loadClass("[Lapps.browser.ProvisionSearchInfo;", false);
        }
        NetworkObject.registerHandler(118, this, this, cls);

        if ((cls = provisionHintClass) == null) {
            cls = provisionHintClass =
                loadClass("[Lapps.browser.ProvisionHint;", false);
        }
        NetworkObject.registerHandler(120, this, this, cls);

        adjustDefaultBrowserSetting();

        // Debug flags and the KBrowserServices registration apply only when the configuration
        // lacks the "external" option. getClientFunction, TestLoadKBC, TestLoadImage and
        // decompressKbc all depend on these flags.
        if (!Config.hasOption("external")) {
            // debug options for non-external builds
            BDEBUG.ENABLE_CLIENT_FUNCTION = true;
            BDEBUG.LOAD_DISK_FILE_ENABLED = true;
            BDEBUG.JS_ERROR_EMAIL_STACK_TRACE = true;
            KBrowserServices.Register();
        }

        ProvisioningInfo.fetchProvisionData();
    }

    /**
     * Idempotent through mLazyInited, which is set only at the very end. If any step throws before
     * that point, the flag stays false and the next call repeats the whole setup.
     */
    void LazyInit()
    {
        if (mLazyInited)
            return;

        // Load resources
        sBrowserIconSmall = getBitmap(-1005);
        sBrowserIconLarge = getBitmap(-1004);
        sBrowserSecureIcon = getBitmap(1);
        sBrowserTruncatedPageIcon = getBitmap(59);
        // A failure to register the pending icon is swallowed so that the rest of the lazy setup
        // still runs.
        try {
            NotificationManager.registerPendingIcon("browser", getBitmap(16), getBitmap(17));
        }
        catch (Exception e) { }

        // Adding this app as the listeners for events
        NetworkStatus.instance().registerListener(this);

        // Create singleton global data
        mNetworkDispatcher = new NetworkDispatcher();
        mCookiesManager = CookiesManager.getTheCookiesManager();
        mHistory = new History(100);
        mRingTone = new RingToneObject();
        mCache = Cache.getTheCache();
        mCacheResourceLoader = CacheResourceLoader.getTheCacheResourceLoader();

        // Create Browser windows
        mBrowserInstances = new Vector(Pref.getNumberBrowserWindows());
        mCurrentBrowserInstance = newBrowserInstance();
        // Creates the open-URL window eagerly so it exists before the first openURL or resume uses
        // it.
        getOpenURLWindow();

        // Preprocess character encoding menu
        initCharacterEncodingMenu();

        // Set up localized names
        KDHTMLDocument.setInputElementResetButtonDefaultTitle(getString(145));
        KDHTMLDocument.setInputElementSubmitButtonDefaultTitle(getString(146));
        KDHTMLDocument.setFilePickerButtonTitle(getString(144));

        mLazyInited = true;
    }

    /**
     * When a screen window is already in front, the lazy setup has run before; returning to a
     * browser window also clears the title-bar pending icon. After that, one of three actions is
     * taken in priority order: an external URL, a pending IPC message, or plain instance startup.
     */
    public void resume() {
        ScreenWindow frontwindow = getFrontScreenWindow();
        if (frontwindow != null) {
            if (frontwindow instanceof BrowserWindow) {
                hideTitleBarIcon();
            }
        }
        else {
            LazyInit();
        }

        // Both stored requests are cleared after use, so a following resume with nothing pending
        // falls through to startup.
        if (mExternalURL != null)
        {
            // open the externally launched URL
            OpenURLWindow owdlg = getOpenURLWindow();
            // The open-URL dialog is hidden first so the browser window shown next is the one on
            // top.
            if (owdlg.isVisible())
                owdlg.hide();
            getCurrentBrowserInstance().getBrowserWindow().show();
            mCurrentBrowserInstance.gotoURL(mExternalURL, /* post data */null, false);
            mExternalURL = null;
        }
        else if (mPendingIPCMessage != null) {
            // The stored message and its type are handed on together; they were recorded by
            // setPendingIPCMessage.
            KBrowserServices.getInstance().handleIPCMessageDelayed(mPendingIPCMessage, mPendingIPCMessageType);
            mPendingIPCMessage = null;
        }
        else {
            mCurrentBrowserInstance.startup();
        }
    }

    public void suspend() {
        // Each suspend clears the flag; only resetCallerSafetyCheck sets it again, so
        // returnToCallerSafe is true only between that call and the next suspend.
        mReturnToCallerSafe = false;
    }

    final void setDefaultBrowser(boolean isDefault) {
        // Stores this bundle's name as the default browser; the else branch stores an empty string
        // instead of a name.
        if (isDefault)
            Settings.setDefaultBrowser(getCurrentApp().getBundle().getName());
        else
            Settings.setDefaultBrowser("");
    }

    final boolean isDefaultBrowser() {
        return true;
    }

    final void adjustDefaultBrowserSetting() {
    }

    /**
     * The message is replayed by the next resume, but only if no external URL is pending at that
     * time.
     */
    final void setPendingIPCMessage(IPCIncoming ipcmsg, int msgType) {
        mPendingIPCMessage = ipcmsg;
        mPendingIPCMessageType = msgType;
    }

    // don't return back to caller when closed?
    final void resetCallerSafetyCheck() {mReturnToCallerSafe = true;}
    final boolean returnToCallerSafe() {return mReturnToCallerSafe;}

    // browser instance/window management methods
    static final boolean getSupportMultipleWindows() { return true; }

    /**
     * Counter kept next to mBrowserInstances; it is incremented only in newBrowserInstance and
     * nothing shown removes instances, so it equals the Vector's size.
     */
    int getNumBrowserInstances() { return mNumBrowserInstances; }

    /**
     * Returns null once the count has reached Pref.getNumberBrowserWindows, so callers must check
     * the result. When exactly one instance exists and a second is created, the existing current
     * window refreshes its title so that it also shows the window count.
     */
    BrowserInstance newBrowserInstance()
    {
        BrowserInstance newInst = null;

        if (mNumBrowserInstances < Pref.getNumberBrowserWindows())
        {
            newInst = new BrowserInstance();
            mBrowserInstances.addElement(newInst);
            boolean updateTitle = false;
            if (mNumBrowserInstances == 1) {
                // we have to update the initial 1st window with window count
                // since the browser creates it right away.
                updateTitle = true;
            }

            // The increment follows addElement, so the new instance sits at index
            // mNumBrowserInstances - 1, which getEmptyBrowserInstanceIndex relies on.
            mNumBrowserInstances++;

            if (updateTitle)
                mCurrentBrowserInstance.getBrowserWindow().updatePageTitle();
        }

        return newInst;
    }

    // Be careful with this method, it may return null!
    BrowserInstance getBrowserInstance(int which)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for a negative index or one at or
        // past the size; that case is caught and yields null.
        try {
            return (BrowserInstance)mBrowserInstances.elementAt(which);
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
        return null;
    }

    // This should always return a valid instance.
    BrowserInstance getCurrentBrowserInstance() {return mCurrentBrowserInstance;}

    void setCurrentBrowserInstance(int whichWindow) {
        // whichWindow must be a valid index, because a null result here would fail on the next
        // line. Callers check it against mNumBrowserInstances or get it from
        // getEmptyBrowserInstanceIndex. The open-URL popup is then re-associated with the newly
        // current window.
        mCurrentBrowserInstance = getBrowserInstance(whichWindow);
        mCurrentBrowserInstance.bringToFront();
        // update the owner browser window in the openurl popup
        getOpenURLWindow().associateOwnerWindow(mCurrentBrowserInstance.getBrowserWindow());
    }

    /**
     * Linear identity search over the counted instances. For example, with three instances and no
     * match, the loop ends with i == 3, which is turned into -1.
     */
    int getBrowserInstanceIndex(BrowserInstance browserInst)
    {
        int numInstances = mNumBrowserInstances;
        int i;
        for (i = 0; i < numInstances; i++)
        {
            if (getBrowserInstance(i) == browserInst)
                break;
        }

        if (i == numInstances)
            i = -1;

        return i;
    }

    /**
     * True when another instance could still be created, or when an existing window's view has no
     * content source. The link menu uses it to enable or disable "open in empty window".
     */
    private final boolean isEmptyBrowserInstanceAvailable() {
        boolean retValue = false;

        if (mNumBrowserInstances < Pref.getNumberBrowserWindows())
            retValue = true;
        else
        {
            int count = mNumBrowserInstances;
            BrowserWindow browserWin;
            for (int i = 0; i < count; i++)
            {
                browserWin = getBrowserInstance(i).getBrowserWindow();
                if (browserWin.GetView().getContentSource() == null)
                {
                    retValue = true;
                    break;
                }
            }
        }

        return retValue;
    }

    /**
     * Returns the first window whose view has no content source. If none is empty, it tries to
     * create one; for example, with a limit of 3 and two loaded windows it creates a third and
     * returns index 2. It returns -1 when the limit is reached and every window has content.
     */
    private final int getEmptyBrowserInstanceIndex()
    {
        int retVal = -1;

        int i;
        int count = mNumBrowserInstances;
        BrowserWindow browserWin;
        for (i = 0; i < count; i++)
        {
            browserWin = getBrowserInstance(i).getBrowserWindow();
            if (browserWin.GetView().getContentSource() == null)
            {
                retVal = i;
                break;
            }
        }

        // if we cannot find an empty window that uses less than the ceiling,
        // then let's create one.
        if (i == count)
        {
            BrowserInstance newInst = newBrowserInstance();
            if (newInst != null)
                retVal = mNumBrowserInstances - 1; // the new instance index
        }

        return retVal;
    }

    /**
     * After the whole cache is cleared, each instance drops its current cache entry so that no
     * instance keeps pointing at a cleared entry.
     */
    void clearCache()
    {
        // Clear Cache
        mCache.clearAll(true);

        // Discard possible cacheEntry from all browInst.
        int count = mNumBrowserInstances;
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            browInst.SetCurrentCacheEntry(null);
        }
    }

    /**
     * Clears the displayed page in every instance, not just the current one.
     */
    void clearCurrentPage()
    {
        int count = mNumBrowserInstances;
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            browInst.clearPage();
        }
    }

    /**
     * Used when history is cleared, so that no window's back list keeps history that was removed.
     */
    void clearBackList()
    {
        int count = mNumBrowserInstances;
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            browInst.ClearBackList();
        }
    }

    /**
     * Frees memory in stages: it stops loads, alerts the user, drops the bitmap cache, lets the
     * cache shed unused objects, then releases instance entries and the hidden bookmark window.
     * The cache-entry pass must come after mCache.handleLowMemory so it can detect entries that
     * call has just evicted.
     */
    void handleLowMemory()
    {
        int count = mNumBrowserInstances;

        // stop page-loading/parse
        boolean notifyUser = false;
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            if (browInst.isLoadingOrParsingPage()) {
                browInst.stopPageAll();
                notifyUser = true;
            }
        }

        // warn user
        if (notifyUser) {
            if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("HANDLE LOW MEM: stop page load!");
            // The event reaches receiveEvent's out-of-memory case, which shows the error alert
            // only if the out-of-memory flag is not already set.
            sendEvent(32866, 0, 0, null);
        }

        // release bitmap cache of cache-resource-loader
        CacheResourceLoader crl = getCacheResourceLoader();
        if (crl != null) crl.clearBitmapCache();

        // clean cache objects if not used
        if (mCache != null) mCache.handleLowMemory();

        // discard possible cacheEntry from all browInst.
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            CacheEntry cacheEntry = browInst.GetCurrentCacheEntry();
            if (cacheEntry != null) {
                // An instance keeps its current entry only while the cache still holds it; entries
                // evicted above are released so they can be reclaimed.
                if (!mCache.hasCacheEntry(cacheEntry)) {
                    if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("HANDLE LOW MEM: release BrowInst.mCurrCacheEntry");
                    browInst.SetCurrentCacheEntry(null);
                }
            }
        }

        // release bookmark window if not used
        if (mBookmarkWindow != null && !mBookmarkWindow.isVisible()) {
            if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("HANDLE LOW MEM: release bookmark window");
            mBookmarkWindow = null;
        }
    }

    /**
     * Locking pauses every instance and unlocking resumes every instance; the flag comes from the
     * two keyguard cases in receiveEvent.
     */
    void handleKeyGuardEvent(boolean locked)
    {
        int count = mNumBrowserInstances;
        for (int i = 0; i < count; i++)
        {
            BrowserInstance browInst = getBrowserInstance(i);
            if (locked) browInst.pause(); else browInst.resume();
        }
    }

    /**
     * Handles application events.
     */
    public
    boolean receiveEvent(Event e)
    {
        // Each handled case returns true; any unlisted type falls through to
        // Application.receiveEvent.
        switch (e.type)
        {
            //
            // UI events
            //
            case 32812: // open-URL dialog with a first character
                openURL((char)e.data);
                return true;
            case 32813: // go to URL
                mCurrentBrowserInstance.gotoURL((String)e.argument);
                return true;
            case 32810: // change window
                int whichWindow = e.data;
                // Only the upper bound is checked against the instance count; indexes at or above
                // it are ignored but still reported as handled.
                if (whichWindow < mNumBrowserInstances)
                {
                    setCurrentBrowserInstance(whichWindow);
                }
                return true;
            case 32811: // open in nth window
                String newURL = (String)e.argument;
                // The data is either a window index from the "open in" submenu or -1 from the link
                // menu, meaning the URL should go to an empty window.
                whichWindow = e.data;
                openURLInNewWindow(newURL, whichWindow);
                return true;
            case 32776: // show history
                viewHistory();
                return true;

            case 32781: // new browser window
                // At the window limit no instance is created and the current instance stays
                // unchanged, but the event still counts as handled.
                BrowserInstance newInst = newBrowserInstance();
                if (newInst != null)
                {
                    mCurrentBrowserInstance = newInst;
                    mCurrentBrowserInstance.bringToFront();
                }
                return true;

            case 32775: // go home
                mCurrentBrowserInstance.gotoURL(Pref.GetHomeURL(), null, false);
                return true;

            case 32778: // find
                showFindWindow();
                return true;

            case 32785: // bug report
                {
                    BugReportDialog reportDialog = getBugReportDialog();
                    reportDialog.clear();
                    reportDialog.show();
                }
                return true;

            case 32790: // settings
                viewSettings();
                return true;

            case 32791: // cache status dump
                mCache.PrintStatus();
                mCache.PrintDBInfo();
                mCache.PrintList(0);
                return true;

            //
            // bookmark/history operation events
            //
            case 32786: // show bookmarks
                viewBookmarks();
                return true;
            case 32796: // add bookmark from dialog
                addBookmark();
                return true;
            case 32797: // edit bookmark
                getBookmarkWindow().EditBookmark();
                return true;
            case 32768: // add folder
                getBookmarkWindow().ShowAddFolderWindow();
                return true;
            case 32770: // edit folder
                getBookmarkWindow().ShowEditFolderWindow();
                return true;
            case 32772: // edit bookmark window
                getBookmarkWindow().ShowEditBookmarkWindow();
                return true;

            case 32769: // show add-bookmark window
                {
                    // Nonzero data means the current page should be bookmarked. Otherwise the
                    // argument may carry a {url, title} pair, as set by the link-options menu, and
                    // when it does not, both values stay null.
                    boolean useCurrentPage = (e.data != 0);
                    String bookmarkURL = null;
                    String bookmarkTitle = null;
                    if (e.argument != null && e.argument instanceof String[]) {
                        String[] urlTitle = (String[])e.argument;
                        bookmarkURL = urlTitle[0];
                        bookmarkTitle = urlTitle[1];
                    }
                    showAddBookmarkWindow(bookmarkTitle, bookmarkURL, useCurrentPage);
                }
                return true;

            //
            // menu related operations
            //
            case 68: // anchor menu
                {
                    // The argument is the {url, title} pair for the link, and the event data
                    // carries flags that are passed through to Menu.enterMenu.
                    String[] urlTitle = (String[])e.argument;
                    showAnchorMenu(urlTitle[0], urlTitle[1], e.data);
                }
                return true;
            case 32787: // open-URL dialog
                openURL((char)0);
                return true;

            //
            // Miscellaneous operations
            //
            case 32814: // copy to pasteboard
                Pasteboard.setString((String)e.argument);
                return true;

            //
            // history related operations
            //
            case 32792: // clear history
                mHistory.ClearAll();
                // Back lists are cleared along with history. Nonzero data means the request came
                // from the history window, which is refreshed in place; otherwise a flash alert
                // confirms the action.
                clearBackList();
                // update history window list view if necessary
                boolean inHistoryWindow = (e.data != 0);
                if (inHistoryWindow)
                    getHistoryWindow().UpdateView();
                else
                    showFlashAlert(getString(95), getString(41), 2000);
                return true;

            //
            // cache related operations
            //
            case 32802: // clear cache
                // The confirmation alert is shown before clearCache runs.
                showFlashAlert(getString(94), getString(40), 2000);
                clearCache();
                return true;

            //
            // cookie related operations
            //
            case 32803: // clear cookies
                mCookiesManager.clearCookies(false);
                showFlashAlert(getString(96), getString(43), 2000);
                return true;

            //
            // Network events
            //
            case -31: // connection status changed
                mNetworkDispatcher.connectionStatusChanged(e.data);
                return true;

            case -114: // low memory
                if (BDEBUG.DEBUG_INFO) BDEBUG.print("[browser] handle EVENT_LOW_MEMORY");
                handleLowMemory();
                return true;

            case 32866: // out of memory
                // The flag makes the alert appear only once until clearOutOfMemoryError resets it.
                if (!isOutOfMemory()) {
                    setOutOfMemory(true);
                    handleOutOfMemoryError(true);
                }
                return true;

            case -23: // prefs modified
                // the event comes with an argument describing the modified db;
                // we are interested only in pref db
                String dbName = (String)e.argument;
                // Only databases whose name ends with "pref" can trigger a reload, and the
                // settings screen reloads only if it is visible.
                if (dbName != null && dbName.endsWith("pref")){
                    SettingsWindow win = getSettingsWindow();
                    if (win.isVisible()) {
                        win.loadPref();
                    }
                }
                return true;

            case -112: // keyguard gone
                handleKeyGuardEvent(false);
                return true;
            case -64: // keyguard activated
                handleKeyGuardEvent(true);
                return true;

            case -110: // send URL
                {
                    // The argument is built by getURLLinkOptionsMenu for each send-via provider. A
                    // null URL means the current instance's URL is sent with its document title;
                    // if there is no document, the title given in the argument is kept.
                    SendURLEventArg arg = (SendURLEventArg)e.argument;
                    IPCRegistryRecord registryRecord = arg.mRegistryRecord;
                    String sendURL = arg.mURL;
                    String sendTitle = arg.mTitle;
                    IPCMessage m = new IPCMessage();
                    if (sendURL == null) {
                        // send current browser-instance's url/title
                        sendURL = mCurrentBrowserInstance.GetCurrentURL();
                        KDHTMLDocument doc = mCurrentBrowserInstance.getBrowserWindow().GetView().getHTMLDocument();
                        if (doc != null) sendTitle = doc.getTitle();
                    }
                    // The message carries the title as the subject and the URL as the body, and
                    // goes to the chosen provider's registry record.
                    m.addItem("action", "send");
                    m.addItem("subject", sendTitle);
                    m.addItem("body", sendURL);
                    Registrar.sendMessage(registryRecord, m, null);
                }
                return true;
        }
        return super.receiveEvent(e);
    } // receiveEvent()

    /**
     * Only a ProvisionMessage marks the provisioning fetch as finished; other delivered objects
     * are ignored here.
     */
    public void networkEvent(Object s) {
        if (s instanceof ProvisionMessage) {
            ProvisioningInfo.setFetchingDone(true);
        }
    }

    // handle URLs launched externally
    public void openURL(URL url) {
        // store the external url; resume() opens it
        mExternalURL = url.getSpec();
        bringToForeground();
    }

    // handle background URLs
    public void openURLInBackground(URL url) {
        // Unlike openURL, this does not bring the app forward; it calls resume directly, which
        // loads the stored URL and shows the current browser window.
        mExternalURL = url.getSpec();
        resume();
    }

    // attach each item's interned encoding name (from its string id) as the event argument
    void initCharacterEncodingMenu()
    {
        Menu m = getResources().getMenu(73);
        int count = m.itemCount();
        for (int i = 0; i < count; i++)
        {
            MenuItem menuItem = m.getItem(i);
            Event event = menuItem.getEvent();
            // The string id stays in the event data while the argument gets the encoding name, so
            // both are carried by each menu item.
            int stringID = event.data;
            String encoding = getString(stringID);
            // intern the string so it can be compared by reference
            if (encoding != null) encoding = encoding.intern();
            menuItem.setEvent(event.target, event.type, stringID, encoding);
        }

        // keep the menu for later use by browser-window
        mCharacterEncodingMenu = m;
    }

    /**
     * Uses the menu prepared by initCharacterEncodingMenu. Marks are compared by reference, so
     * currentForcedCharset must be the same interned string that is stored on the item. A null
     * charset marks the item with ID 1, and a charset that matches no item leaves every item
     * unmarked.
     */
    void showCharacterEncodingMenu(BrowserInstance browserInst, String currentForcedCharset)
    {
        Menu m = mCharacterEncodingMenu;
        int count = m.itemCount();
        m.setWindow(getFrontScreenWindow());
        m.setDefaultSelectionToFirstMenuItem(false); // don't select item 0
        m.centerOnParentWindow(true);
        m.setShowTitle(true);
        // Item selections are delivered to the given browser instance rather than to the
        // application.
        m.setListenerForAllItems(browserInst);
        // unmark all
        for (int i = 0; i < count; i++)
        {
            MenuItem menuItem = m.getItem(i);
            menuItem.unmark();
        }
        // mark the current charset
        if (currentForcedCharset != null)
        {
            MenuItem menuItem = null;
            for (int i = 0; i < count; i++)
            {
                menuItem = m.getItem(i);
                String menuCharset = (String)menuItem.getEventArg();
                if (menuCharset == currentForcedCharset)
                {
                    menuItem.mark();
                    break;
                }
            }
        }
        else
        {
            // mark auto (item1)
            MenuItem menuItem = m.getItemWithID(1);
            menuItem.mark();
        }
        m.enterMenu();
    }

    private final
    void showAnchorMenu(String url, String title, int enterMenuFlags)
    {
        Menu m = getLinkOptionsMenu(url, title);
        m.enterMenu(enterMenuFlags);
    }

    final
    Menu getLinkOptionsMenu(String inURL, String inTitle)
    {
        // A protocol equal to "mailto:" gets the email menu and any other gets the link menu; both
        // are then attached to the front window and centred.
        String protocol = URLHelper.getProtocol(inURL);

        Menu m;
        if (protocol.equals("mailto:"))
            m = getEmailLinkOptionsMenu(inURL);
        else
            m = getURLLinkOptionsMenu(inURL, inTitle);

        m.setWindow(getFrontScreenWindow());
        m.setDefaultSelectionToFirstMenuItem(false);
        m.centerOnParentWindow(true);

        return m;
    }

    private final
    Menu getEmailLinkOptionsMenu(String inURL)
    {
        // Item 1 re-sends the original URL to the current instance. Item 2 is pointed at an "mms:"
        // form only when an mms provider is registered and is removed otherwise. Item 3 copies the
        // bare address, so "mailto:someone" yields "someone" and "mms:someone".
        Menu m = getResources().getMenu(131);
        boolean mmsInstalled = (Registrar.getProvider("mms") != null);
        String address = stripProtocol(inURL);

        MenuItem i = m.getItemWithID(1);
        i.setEvent(mCurrentBrowserInstance, 32816, 0, inURL);

        if (mmsInstalled)
        {
            i = m.getItemWithID(2);
            i.setEvent(mCurrentBrowserInstance, 32816, 0, "mms:" + address);
        }
        else
            m.removeItemWithID(2);

        i = m.getItemWithID(3);
        i.setEvent(this, 32814, 0, address);

        return m;
    }

    private final
    static String stripProtocol(String url)
    {
        String result;
        int index = url.indexOf(':');
        if (index == -1)
            result = url;
        else
            result = url.substring(index + 1);
        return result;
    }

    private final
    Menu getURLLinkOptionsMenu(String inURL, String inTitle)
    {
        // Item 4 opens the link in the current instance, item 2 opens the add-bookmark dialog with
        // {url, title}, and item 5 copies the link. Items 1 and 3 are kept only when more than one
        // window is allowed. One extra item is then appended for each send-via provider.
        Menu m = getResources().getMenu(132);
        MenuItem menuItem;

        menuItem = m.getItemWithID(4);
        menuItem.setEvent(mCurrentBrowserInstance, 32816, 0, inURL);

        // Insert "open in window number" if we have more than 1 browser window.
        int availableBrowserWindows = Pref.getNumberBrowserWindows();
        if (availableBrowserWindows > 1)
        {
            menuItem = m.getItemWithID(1);
            // window index -1 means: use an empty window
            menuItem.setEvent(this, 32811, -1, inURL);
            // The "empty window" item stays visible but is disabled when no empty window exists
            // and no new one can be created.
            if (!isEmptyBrowserInstanceAvailable()) {
                menuItem.disable();
            }

            // build sub menu according to # of browser-windows
            menuItem = m.getItemWithID(3);
            Menu subMenu = menuItem.getSubMenu();
            rebuildOpenInNthWindowSubMenu(subMenu, inURL);
        }
        // if there is only one browser window, don't add the default window
        // and the open in sub-menu
        else
        {
            m.removeItemWithID(1);
            m.removeItemWithID(3);
        }

        menuItem = m.getItemWithID(2);
        menuItem.setEvent(this, 32769, 0, new String[] {inURL, inTitle});

        // copy link to pasteboard
        menuItem = m.getItemWithID(5);
        menuItem.setEvent(this, 32814, 0, inURL);

        // Build menu item for each provider.
        IPCRegistryRecord[] mails = Registrar.getProviderList("send-via");
        // Each provider gets an item labelled by string resource 29 filled with the provider's
        // menu name, with its icon, a shortcut when BCONFIG returns a nonzero character, and a
        // SendURLEventArg for the -110 case.
        for (int i = 0; i < mails.length; i++)
        {
            // Append registry name
            String menuItemName = StringFormat.fromRsrc(29, mails[i].getMenuItemName());
            menuItem = new MenuItem(menuItemName, -110, 0, new SendURLEventArg(mails[i], inURL, inTitle), this);
            menuItem.setIcon(mails[i].getMenuItemIcon());
            // Set up shortcut
            char shortcut = BCONFIG.getMenuItemShortcut(mails[i]);
            if (shortcut != 0) menuItem.setShortcut(shortcut);

            m.addItem(menuItem);
        }

        return m;
    }

    /**
     * Existing items are retargeted to indexes 0..count-1, then items are added or removed at the
     * end so that there is one per instance. For example, 2 items and 4 windows adds labels "3"
     * and "4" with data 2 and 3, while 5 items and 3 windows removes the last two.
     */
    void rebuildOpenInNthWindowSubMenu(Menu menu, String inURL)
    {
        int count = menu.itemCount();
        int numWindow = getNumBrowserInstances();

        for (int i = 0; i < count; i++)
            menu.getItem(i).setEvent(this, 32811, i, inURL);

        if (count == numWindow)
            return;

        if (count < numWindow)
        {
            for (int i = count; i < numWindow; i++)
            {
                String index = "" + (i + 1);
                // label is 1-based; event data is the window index
                menu.addItem(index, 32811, i, inURL, this);
            }
        }
        else
        {
            int diff = count - numWindow;
            for (int i = 0; i < diff; i++)
                menu.removeItem(menu.itemCount() - 1);
        }
    }

    FindWindow getFindWindow()
    {
        // Created on first use and cached for every later call.
        if (mFindWindow == null)
            mFindWindow = (FindWindow)getResources().getDialog(111);
        return mFindWindow;
    }

    void showFindWindow()
    {
        FindWindow findWindow = getFindWindow();
        String target = null;
        // Any exception while following the chain to the find manager leaves target null, and the
        // find window is given null.
        try {
            target = getCurrentBrowserInstance().getBrowserWindow().GetView().getFindManager().getTarget();
        }
        catch (Exception e) {}
        findWindow.setTarget(target);
        findWindow.show();
    }

    AddBookmarkWindow getAddBookmarkWindow()
    {
        if (mAddBookmarkWindow == null)
        {
            // Pass in this object as the event handler
            mAddBookmarkWindow = (AddBookmarkWindow)getResources().getDialog(81, this);
            mAddBookmarkWindow.InitControls();
        }
        return mAddBookmarkWindow;
    }

    EditBookmarkWindow getEditBookmarkWindow()
    {
        if (mEditBookmarkWindow == null)
        {
            // Pass in this object as the event handler
            mEditBookmarkWindow = (EditBookmarkWindow)getResources().getDialog(82, this);
            mEditBookmarkWindow.InitControls();
        }
        return mEditBookmarkWindow;
    }

    AddFolderWindow getAddFolderWindow()
    {
        if (mAddFolderWindow == null)
        {
            // The add-folder and edit-folder dialogs are created without a handler argument,
            // unlike the two bookmark dialogs above.
            mAddFolderWindow = (AddFolderWindow)getResources().getDialog(83);
            mAddFolderWindow.InitControls();
        }
        return mAddFolderWindow;
    }

    EditFolderWindow getEditFolderWindow()
    {
        if (mEditFolderWindow == null)
        {
            mEditFolderWindow = (EditFolderWindow)getResources().getDialog(84);
            mEditFolderWindow.InitControls();
        }
        return mEditFolderWindow;
    }

    HistoryWindow getHistoryWindow()
    {
        // The history window currently in front is reused. Otherwise a new screen is loaded and
        // initialised on every call; the local variable is not stored in any field.
        ScreenWindow frontScreen = getFrontScreenWindow();
        if (frontScreen instanceof HistoryWindow)
            return (HistoryWindow)frontScreen;

        HistoryWindow mHistoryWindow = (HistoryWindow)getResources().getScreen(98, this);
        mHistoryWindow.Init();
        return mHistoryWindow;
    }

    SelectionToolTipWindow getSelectionToolTipWindow()
    {
        // Reaches resources through getInstance rather than this, and caches the dialog after the
        // first call.
        if (mSelectionToolTipWindow == null)
            mSelectionToolTipWindow = (SelectionToolTipWindow)getInstance().getResources().getDialog(147);
        return mSelectionToolTipWindow;
    }

    public Cache getCache() {return mCache;}
    CacheResourceLoader getCacheResourceLoader() {return mCacheResourceLoader;}
    CookiesManager getCookiesManager() {return mCookiesManager;}
    History getHistory() {return mHistory;}
    ClientFunctions getClientFunction()
    {
        // Stays null unless the client-function debug flag was set by Init, so callers may receive
        // null.
        if (BDEBUG.ENABLE_CLIENT_FUNCTION && (mClientFunction == null))
        {
            mClientFunction = new ClientFunctions();
        }
        return mClientFunction;
    }
    URLFinder getURLFinder()
    {
        if (mURLFinder == null)
        {
            mURLFinder = new URLFinder();
        }
        return mURLFinder;
    }
    NetworkDispatcher getNetworkDispatcher() {return mNetworkDispatcher;}

    /*************************************************************************
     *  Notify the user that a new page has been loaded.
     *  User can configure this behavior in the settings menu
     *************************************************************************/
    MarqueeAlert mMarquee;
    void showTitleBarIcon() {
        // mPendingIconShown keeps repeated show and hide calls from reaching NotificationManager
        // when the state does not change.
        if (!mPendingIconShown) {
            NotificationManager.setPendingIconVisible("browser", true);
            mPendingIconShown = true;
        }
    }

    void hideTitleBarIcon() {
        if (mPendingIconShown) {
            NotificationManager.setPendingIconVisible("browser", false);
            mPendingIconShown = false;
        }
    }

    /**
     * Everything, the sound included, is skipped when the preferred ring tone id is 0. Otherwise
     * the tone plays if valid, and when the current browser window is not active a marquee and the
     * title-bar icon are shown. The marquee is reused between calls, and its text falls back to
     * string 45 when alertText is null.
     */
    void notifyPageLoad(String alertText)
    {
        int ringId = Pref.GetRingToneID();
        if (ringId != 0)
        {
            mRingTone.setID(ringId);
            mRingTone.setFilterFlags(Pref.GetRingToneFilter());
            if (mRingTone.isValid())
            {
                Meta.play(mRingTone, -1, 2);
            }
            if (!WindowManager.isScreenWindowActive(mCurrentBrowserInstance.getBrowserWindow())) {
                String marqueeText;
                if (alertText != null) marqueeText = alertText;
                else marqueeText = getString(45);
                if (mMarquee == null)
                    mMarquee = new MarqueeAlert(marqueeText, sBrowserIconSmall, 1);
                else {
                    mMarquee.setText(marqueeText);
                    mMarquee.setLoop(1);
                }
                NotificationManager.marqueeAlertNotify(mMarquee);
                showTitleBarIcon ();
            }
        }
    }

    OpenURLWindow getOpenURLWindow()
    {
        if (mOpenURLWindow == null)
            mOpenURLWindow = new OpenURLWindow();
        return mOpenURLWindow;
    }

    /**
     * A positive character is replayed as a key-down into the URL field, so the typed key starts
     * the entry. Zero, as sent by the plain open-URL event, prefills the field with the current
     * URL instead.
     */
    void openURL(char firstChar)
    {
        OpenURLWindow openURLWin = getOpenURLWindow();
        openURLWin.ClearURL();
        openURLWin.show();
        if (firstChar > 0)
        {
            Event e = new Event(-6, firstChar, 0 /*data bits*/);
            openURLWin.mURLTextField.eventKeyDown(firstChar, e);
        }
        else
        {
            // prefill with the current URL
            String currentURL = mCurrentBrowserInstance.GetCurrentURL();
            if (currentURL != null)
                openURLWin.SetURL(currentURL, true);
        }
    }

    void openURLInNewWindow(String url, int whichWindow)
    {
        // The lookup may still return -1 when every window has content and the limit is reached;
        // the URL then loads in the current instance.
        if (whichWindow == -1)
            whichWindow = getEmptyBrowserInstanceIndex();
        // need to check with current instance since this may return -1
        if (whichWindow >= 0)
            setCurrentBrowserInstance(whichWindow);
        // either reload in the same window or open in other windows
        getCurrentBrowserInstance().gotoURL(url);
    }

    /**
     * Returns false and shows an error naming the limit when the count has reached it; for
     * example, with a limit of 100, the hundredth bookmark is accepted and the next attempt is
     * refused.
     */
    boolean checkBookmarkLimit()
    {
        Bookmarks bookmarks = Bookmarks.sMe;
        int numBookmarks = bookmarks.NumBookmarks();
        int maxBookmarks = ProvisioningInfo.getMaxBookmarksCount();
        if (numBookmarks >= maxBookmarks) {
            // error
            String maxBookmarksStr = String.valueOf(maxBookmarks);
            showErrorAlert(getString(18),
               StringFormat.fromRsrc(19, maxBookmarksStr),
               getAppAlertIcon(), true);
               return false;
        }
        return true;
    }

    void showAddBookmarkWindow(String title, String url, boolean useCurrentPage)
    {
        if (!checkBookmarkLimit())
            return;

        // When bookmarking the current page, the given title and url are discarded. The title
        // comes from the content source, falling back to the URL. If the current URL is empty, the
        // dialog opens with that empty URL and a null title.
        if (useCurrentPage) {
            BrowserInstance browserInst = mCurrentBrowserInstance;
            title = null;
            url = browserInst.GetCurrentURL();
            if (!StringUtils.isEmpty(url)) {
                Bookmarks bookmarks = Bookmarks.sMe;

                ContentSource contentSrc = browserInst.getBrowserWindow().GetView().getContentSource();
                if (contentSrc != null)
                    title = contentSrc.getTitle();
                else
                    title = browserInst.GetCurrentURL();

                if (StringUtils.isEmpty(title))
                    title = url;
            }
        }

        AddBookmarkWindow addBookmarkWindow = getAddBookmarkWindow();
        addBookmarkWindow.Init(title, url);
        addBookmarkWindow.show();
    }

    void addBookmark()
    {
        Bookmarks bookmarks = Bookmarks.sMe;
        AddBookmarkWindow addBookmarkWindow = getAddBookmarkWindow();
        BookmarkWindow bkWindow = getBookmarkWindow();

        String title = addBookmarkWindow.GetBookmarkTitle();
        // The URL is trimmed, but the title is stored as entered.
        String url = addBookmarkWindow.GetBookmarkURL().trim();
        int cat = addBookmarkWindow.GetSelectedFolder();

        // -1 means no folder exists to choose from, so a default folder named by string 6 is added
        // to both the database and the folder view, and the folder at index 0 is used.
        if (cat == -1)
        {   // no folder -- default folder will be created
            bookmarks.AddFolder(getString(6));
            bkWindow.mFolderView.createFolder(getString(6));
            cat = bookmarks.GetFolderID(0);
        }

        // update database and create bookmark in it
        int bkID = bookmarks.AddBookmark(title, url, cat);
        // remove the dialog and create a bookmark item in the list at the same time
        addBookmarkWindow.hide();
        bkWindow.AddBookmark(bookmarks.GetRecordUID(bkID), cat, true);
    }

    BookmarkWindow getBookmarkWindow()
    {
        // Cached, but handleLowMemory may reset it to null, after which it is rebuilt here.
        if( mBookmarkWindow == null )
        {
            mBookmarkWindow = (BookmarkWindow)getResources().getScreen(85);
            mBookmarkWindow.Init();
        }
        return mBookmarkWindow;
    }

    void viewBookmarks()
    {
        getBookmarkWindow().show();
    }

    void viewHistory()
    {
        getHistoryWindow().show();
    }

    SettingsWindow getSettingsWindow()
    {
        // A new screen is loaded and initialised on every call, so callers must not rely on
        // getting the same window twice.
        SettingsWindow win = (SettingsWindow)getResources().getScreen(97);
        win.init();
        return win;
    }

    void viewSettings()
    {
        SettingsWindow window = getSettingsWindow();
        // Preferences are loaded into the window before it is shown.
        window.loadPref();
        window.show();
    }

    BugReportDialog getBugReportDialog()
    {
        return (BugReportDialog)getResources().getDialog(66);
    }

    /**
     * Returns null until LazyInit has loaded the large icon.
     */
    public static Bitmap getAppAlertIcon() {return sBrowserIconLarge;}

    public static void showErrorAlert(String errTitle, String errMsg) {
        ErrorStatus.showErrorAlert(errTitle, errMsg, getAppAlertIcon(), true);
    }

    public static void showErrorAlert(String errTitle, String errMsg, Bitmap icon, boolean backButtonShortcut) {
        ErrorStatus.showErrorAlert(errTitle, errMsg, icon, backButtonShortcut);
    }

    void showFlashAlert(String title, String msg, int duration) {
        AlertWindow aw = new AlertWindow(title, msg);
        aw.setListener(this);
        aw.setBitmap(sBrowserIconLarge);
        // The alert closes itself after the given duration without user action; callers in this
        // class pass 2000.
        aw.setAutoDismiss(duration, 0,0,null,null);
        aw.show();
    }

    /*
     * Hook into API for creating test files.
     */
    void TestLoadKBC(String url, byte[] inData)
    {
        // Runs only when disk-file loading is enabled. It prepends a type-9 response header with
        // protocol version 1.200 to the raw bytes, then sends the current instance three events in
        // order: the response, the cache entry with its initialize status, and a final event
        // 32819. Because DECOMPRESS_KBZ is false, the input bytes pass through unchanged.
        if (BDEBUG.LOAD_DISK_FILE_ENABLED)
        {
            final boolean DECOMPRESS_KBZ = false;
            // Decompression is disabled.
            byte[] data = inData;
            if (DECOMPRESS_KBZ)
            {
                data = decompressKbc(inData);
            }
            if (data == null)
                return;
            int size = data.length;
            BDEBUG.print("TestLoadKBC: kbc size = " + size);
            ProgressiveInputStream tmpStream = new ProgressiveInputStream(1000);
            try
            {
                tmpStream.writeShort((short) 9);
                tmpStream.writeShort((short) 0);
                tmpStream.writeString(url);
                tmpStream.writeShort((short) 1); // major protocol version
                tmpStream.writeShort((short) 200); // minor protocol version
                tmpStream.writeInt(0);
                tmpStream.writeInt(0);
                tmpStream.writeSize(size);
            }
            catch (IOException ex)
            {
                BDEBUG.print("TestLoadKBC: write header caught " + ex);
            }
            // The header length is read from the write offset, and a second stream is sized for
            // header plus data. For example, 500 data bytes and a 40-byte header give a 540-byte
            // stream, with the data copied starting at offset 40.
            int headerSize = tmpStream.getWriteOffset();
            size += headerSize;
            ProgressiveInputStream stream = new ProgressiveInputStream(size);
            System.arraycopy(tmpStream.getBytes(), 0, stream.getBytes(), 0, headerSize);
            System.arraycopy(data, 0, stream.getBytes(), headerSize, size - headerSize);
            stream.setWriteOffset(size);

            URLResponseMessage response = new URLResponseMessage(url, null, stream);
            BrowserInstance browserInst = mCurrentBrowserInstance;
            sendEvent(new Event(browserInst, 32817, 0, 0, response));
            CacheEntry entry = new CacheEntry(stream);
            // really a size, but we only care if it's <=0
            int status = entry.initialize();
            sendEvent(new Event(browserInst, 32818, 1, status /* size */, entry));
            sendEvent(new Event(browserInst, 32819, 0, 0, null));

        }
    }

    /*
     * Decompress an entire kbz file.
     * The data is assumed to start with: major int8, minor int8, flags int16,
     * followed by a compressed chunk: type int8, compressed_size int32, decompressed_size int32,
     * then the compressed data.
     * Returns the decompressed data with the major, minor and flags fields intact.
     */
    byte[] decompressKbc(byte[] inBytes)
    {
        // Returns null when disk-file loading is disabled or the input is null. A chunk type other
        // than 5 returns the input unchanged. Otherwise the header consumes 13 bytes
        // (1+1+2+1+4+4), so a 113-byte input must declare a compressed size of 100 or the method
        // returns null.
        if (BDEBUG.LOAD_DISK_FILE_ENABLED)
        {
            if (inBytes == null)
            {
                return null;
            }
            byte[] result = null;
            ByteArrayInputStream tmpStream = new ByteArrayInputStream(inBytes);
            DataInputStream in = new DataInputStream(tmpStream);
            int inOffset = 0;
            try
            {
                int majorVersion = in.readByte();
                inOffset++;
                int minorVersion = in.readByte();
                inOffset++;
                int flags = in.readShort();
                inOffset += 2;
                int chunkType = in.readByte();
                inOffset++;
                if (chunkType != 5)
                {
                    // It's a straight kbc file.
                    BDEBUG.print("decompressKbc: data not compressed!");
                    return inBytes;
                }
                int zSize = in.readInt();
                inOffset += 4;
                int flatSize = in.readInt();
                inOffset += 4;
                if (zSize != inBytes.length - inOffset)
                {
                    BDEBUG.print("decompressKbc: compressed length mismatch! FAILED!");
                    return null;
                }
                Decompressor decompressor = new Decompressor();
                result = new byte[flatSize];
                int accum = 0;
                decompressor.setInput(inBytes, inOffset, zSize);
                // Inflates until flatSize bytes have been written; each successful call advances
                // the write position by the number of bytes it produced.
                while (accum < flatSize)
                {
                    BDEBUG.print("inflate: offset=" + accum + ", size=" + (flatSize - accum) );
                    int sizeOut = decompressor.inflate(result, accum, flatSize - accum);
                    if (sizeOut > 0)
                    {
                        accum += sizeOut;
                        BDEBUG.print("decompressed: " + sizeOut + "; accum: " + accum);
                    }
                }
                decompressor.end();
                // The output keeps the four version and flags bytes but drops the chunk type and
                // both size fields, so its length is flatSize + 4.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(outStream);
                out.writeByte(majorVersion);
                out.writeByte(minorVersion);
                out.writeShort(flags);
                out.write(result);
                result = outStream.toByteArray();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result = null;
            }
            if (result == null)
            {
                BDEBUG.print("Browser.decompressKbc failed!");
            }
            return result;
        }
        else
            return null;
    }

    /**
     * Same wrapping as TestLoadKBC, but with a type-10 header, protocol version 0.0, and only the
     * cache-entry event sent to the current instance.
     */
    void TestLoadImage(String url, byte[] inData)
    {
        if (BDEBUG.LOAD_DISK_FILE_ENABLED)
        {
            byte[] data = inData;
            if (data == null)
                return;
            int size = data.length;
            BDEBUG.print("TestLoadImage: data size = " + size);
            ProgressiveInputStream tmpStream = new ProgressiveInputStream(1000);
            try
            {
                tmpStream.writeShort((short) 10);
                tmpStream.writeShort((short) 0);
                tmpStream.writeString(url);
                tmpStream.writeShort((short) 0); // major protocol version
                tmpStream.writeShort((short) 0); // minor protocol version
                tmpStream.writeInt(0);
                tmpStream.writeInt(0);
                tmpStream.writeSize(size);
            }
            catch (IOException ex)
            {
                BDEBUG.print("TestLoadImage: write header caught " + ex);
            }
            int headerSize = tmpStream.getWriteOffset();
            size += headerSize;
            ProgressiveInputStream stream = new ProgressiveInputStream(size);
            System.arraycopy(tmpStream.getBytes(), 0, stream.getBytes(), 0, headerSize);
            System.arraycopy(data, 0, stream.getBytes(), headerSize, size - headerSize);
            stream.setWriteOffset(size);

            CacheEntry entry = new CacheEntry(stream);
            // really a size, but we only care if it's <=0
            int status = entry.initialize();
            sendEvent(new Event(mCurrentBrowserInstance, 32818, 1, status /* size */, entry));

        }
    }

    public ScriptAlert getScriptAlert()
    {
        // The script dialogs are fetched from resources on each call and are not cached.
        return (ScriptAlert)getResources().getDialog(62);
    }

    public ScriptConfirm getScriptConfirm()
    {
        return (ScriptConfirm)getResources().getDialog(106);
    }

    public ScriptPrompt getScriptPrompt()
    {
        return (ScriptPrompt)getResources().getDialog(108);
    }

    // Special for KB-engine based confirm.
    public ScriptConfirm getEngineConfirm()
    {
        return (ScriptConfirm)getResources().getDialog(107);
    }

    void handleOutOfMemoryError(boolean notifyError) {
        // Builds an ErrorStatus with code -6 and shows its alert.
        ErrorStatus error = new ErrorStatus(-6);
        error.showErrorAlert();
    }

    boolean isOutOfMemory() {return mOutOfMemory;}
    void setOutOfMemory(boolean flag) {mOutOfMemory = flag;}
    /**
     * Re-arms the out-of-memory case in receiveEvent so that a later event shows the alert again.
     */
    void clearOutOfMemoryError() {
        mOutOfMemory = false;
    }

    // loads a class by descriptor; unwraps the array component type unless keepArray is set
    static
    Class loadClass(String className, boolean keepArray)
    {
        // Class.forName with an array descriptor such as "[Lapps.browser.ProvisionHint;" yields
        // the array class, and getComponentType turns it into the element class. A missing class
        // is rethrown as the unchecked NoClassDefFoundError with the same message.
        try {
            Class c = Class.forName(className);
            if (!keepArray) {
                c = c.getComponentType();
            }
            return c;
        } catch (ClassNotFoundException e) {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    // data
    Vector mBrowserInstances;
    int mNumBrowserInstances;
    /**
     * Null until LazyInit creates the first instance; most event cases dereference it without
     * checking.
     */
    BrowserInstance mCurrentBrowserInstance;

    boolean mLazyInited;

    OpenURLWindow mOpenURLWindow;
    AddBookmarkWindow mAddBookmarkWindow;
    EditBookmarkWindow mEditBookmarkWindow;
    AddFolderWindow mAddFolderWindow;
    EditFolderWindow mEditFolderWindow;
    /**
     * Reset to null by handleLowMemory when hidden; always read it through getBookmarkWindow.
     */
    BookmarkWindow mBookmarkWindow;
    FindWindow mFindWindow;
    // preprocessed character-encoding menu, shared by all browser windows
    Menu mCharacterEncodingMenu;
    SelectionToolTipWindow mSelectionToolTipWindow;
    NetworkDispatcher mNetworkDispatcher;
    History mHistory;
    Cache mCache;
    CacheResourceLoader mCacheResourceLoader;
    CookiesManager mCookiesManager;
    ClientFunctions mClientFunction;
    URLFinder mURLFinder;
    RingToneObject mRingTone;

    // externally launched URL, opened on resume
    String mExternalURL;

    /**
     * Set by setPendingIPCMessage and cleared by resume once handed to KBrowserServices; the type
     * field travels with it.
     */
    IPCIncoming mPendingIPCMessage;
    int mPendingIPCMessageType;
    /**
     * Mirrors whether the title-bar pending icon is currently shown.
     */
    boolean mPendingIconShown;
    boolean mReturnToCallerSafe;

    boolean mOutOfMemory; // set when handling out-of-memory error (OUT_OF_MEMORY event)
    //
    // cache of classes
    //
    static Class provisionMessageClass;
    static Class provisionSearchInfoClass;
    static Class provisionHintClass;

    // global resource variables
    static Bitmap sBrowserIconSmall;
    /**
     * The icons are loaded by LazyInit and are null before it runs; the large one is used for
     * alerts and the small one for the page-load marquee.
     */
    static Bitmap sBrowserIconLarge;
    static Bitmap sBrowserSecureIcon;
    static Bitmap sBrowserTruncatedPageIcon;

    /**
     * Only Init runs here; window creation waits for LazyInit on a resume with no front window.
     */
    public Browser()
    {
        Init();
    }
}
