/*
 * Runs one browser view. It turns typed or clicked addresses into cache hits or into network fetch
 * and form-submit requests, then carries each reply through parsing, caching, display, back-list
 * bookkeeping and sub-resource fetching. receiveEvent takes network, timer, menu and dialog events
 * and hands them to gotoURL, gotoURLNoAddBack, ParseResponse, AddToCache, InitialPageLoaded and
 * loadPage. mPendingURL names the page being loaded, and isStaleRequest checks late replies
 * against it so that content for an abandoned page is dropped. mLoadState moves from
 * STATE_REQUESTING through STATE_INITIAL_PAGE_LOADED and STATE_PRIMARY_REQUEST_LOADED to
 * STATE_FETCH_SUBRESOURCES and back to STATE_IDLE. A page is finished only after both the
 * download-complete event and the parsed event have arrived, in either order.
 */
package apps.browser;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.io.FileReader;
import danger.io.ProgressiveInputStream;
import danger.kimba.ContentSource;
import danger.kimba.FindManager;
import danger.kimba.FormDataList;
import danger.kimba.FormSubmitter;
import danger.kimba.KDEventDispatcher;
import danger.kimba.KDHTMLBodyElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDHTMLElement;
import danger.kimba.KDHTMLEvent;
import danger.kimba.KDHTMLFormElement;
import danger.kimba.KDHTMLInputElement;
import danger.kimba.KRequestHandler;
import danger.kimba.KView;
import danger.system.Config;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.Screen;
import danger.ui.StaticTextBox;
import danger.ui.photopicker.PhotoPicker;
import danger.util.SimpleTimer;
import danger.util.StringUtils;
import danger.util.URLHelper;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

// This class represents one instance of the Browser.  It represents
// one user view of the contents of a URL.

public class BrowserInstance
    extends Listener
    implements BrowserStrings, Resources, NetworkProgressListener,
        KRequestHandler
{
    // Debug switch; not referenced.
    private final static boolean TEST_DONT_USE_CACHED_CONTENT = false;

    /**
     * Navigation kinds stored in mGotoURLType. gotoURLNoAddBack reads them to choose cache policy:
     * only kGotoURL refuses a truncated cache entry, and it selects resource-fetcher rule 2 where
     * back and forward navigation use rule 1.
     */
    final static int kGotoURL      = 0;
    final static int kGoBack       = 1;
    final static int kGoForward    = 2;


    /**
     * Values of mLoadState. Requests start at STATE_REQUESTING, the first streamed data moves the
     * state to STATE_INITIAL_PAGE_LOADED, the download-complete event sets
     * STATE_PRIMARY_REQUEST_LOADED, and sub-resource fetching runs under STATE_FETCH_SUBRESOURCES.
     * fetchSubResources and doPeriodicWork return the state to STATE_IDLE.
     */
    final static int STATE_IDLE                   = 0;
    final static int STATE_REQUESTING             = 1;
    final static int STATE_INITIAL_PAGE_LOADED    = 2;
    /**
     * The 32825 handler tests for this state, so the parsed event finishes the page at once when
     * the download has already completed.
     */
    final static int STATE_PRIMARY_REQUEST_LOADED = 3;
    final static int STATE_FETCH_SUBRESOURCES     = 4;

    /**
     * Set by a field initializer from the application's screen resources, so it already exists
     * when the constructor body calls Init and show on it.
     */
    BrowserWindow        mBrowserWindow =
        (BrowserWindow) Browser.getInstance().getResources().
            getScreen(86);
    /**
     * Built lazily by getJSWindowObject; InitialPageLoaded replaces it with the window of each new
     * content source, and clearPage sets it to null.
     */
    JSWindowObject       mJSWindowObject;
    Parser               mParser;
    /**
     * Restoring a back-list entry goes through GoBack or GoForward, which set mPendingBackURL so
     * that setPage updates the entry rather than adding a duplicate.
     */
    BackList             mBackList;
    Progress             mProgress;
    DialogWindow         mPageInfoWindow;
    /**
     * Holds the images and frames found while parsing; fetchSubResources and doPeriodicWork start
     * it, and they leave STATE_FETCH_SUBRESOURCES once it reports empty.
     */
    ResourceFetcher      mResourceFetcher;
    /**
     * mainPageLoadedAndParsed clears it after each finished page, so it keeps no data from one
     * page to the next.
     */
    FormSubmitHandler    mFormSubmitHandler;

    // message for the main client-server request.
    RequestMessage   mCurrentRequest;

    // Cache info for the page that is currently displayed in the
    // document view area; may be null.
    CacheEntry mCurrentCacheEntry;

    /**
     * Set after a page is shown or when a same-document jump completes. reload, the 32805
     * form-preserving reload and ClearBackList all work from this value.
     */
    String               mCurrentURL;        // The URL of the page currently
                                             // displayed or the last URL
                                             // attempted to load if it could
                                             // not be loaded.
    String mPendingURL;                      // The page to load.
    /**
     * Copied from mPendingURL in loadPage2 each time a page is displayed, so it records the last
     * URL that reached the view.
     */
    String mLastURL;
    /**
     * Fragment of the URL being loaded, taken from URL.getRef in gotoURL. addFragmentToURL puts it
     * back on the URL stored in the back list, and setPage passes it to the window so the view can
     * scroll to it.
     */
    String mPendingTarget;
    /**
     * null means the server picks the encoding. The 32795 handler sets or clears it and reloads,
     * and each fetch and form-submit message carries it.
     */
    String    mUserForcedCharset;
    /**
     * Non-null only while GoBack or GoForward is in progress. gotoURL, submitForm and clearPage
     * reset it to null.
     */
    BackURL    mPendingBackURL;              // The page in the back list
                                             // to restore.  This has the
                                             // form data info.

    int        mGotoURLType;                 // kGotoURL, kGoForward,
                                             // kGoBack

    FormDataList mSavedFormData;
    /**
     * True from the start of a reload until loadPage finishes. It is sent to the server with the
     * fetch message and lets loadPage2 restore mSavedFormData.
     */
    boolean        mReloadPage;

    /**
     * Together with mLoadState this decides who finishes the page: the download-complete handler
     * finishes it only when this is already true, and the parsed handler sets it.
     */
    boolean mPageParsed;                     // Indicates that HTML Parser
                                             // finished parsing the page,
                                             // This flag is reset when a new
                                             // page is requested.
                                             // Note: parsing may finish
                                             // before all downloads are done.

    boolean mNotifyPageLoad;                 // If true, we should notify
                                             // the hosting page that the
                                             // page has been loaded after it
                                             // all downloads are done.

    int  mLoadState;               // load state: STATE_IDLE, STATE_REQUEST,
                                   // STATE_INITIAL_PAGE_LOADED,
                                   // STATE_FETCH_SUBRESOURCES

    ErrorStatus mLastStatus;        // status of the last page request

    /**
     * Its expiry arrives in receiveEvent as a -26 event whose argument is the MetaRefresh. pause
     * stops it, resume restarts it and clearMetaRefreshTimer discards it.
     */
    Timer       mMetaRefreshTimer;  // timer for the metaRefresh.

    /**
     * stopPageAll hides it when it is visible, so a dialog opened by script does not outlive the
     * page.
     */
    ScriptDialog mScriptDialog;     // for alert, prompt, confirmation

    /**
     * Pairs the input element that asked for a file with the random id given to the picker.
     * pageRequestInit clears it, so a picker result that arrives after navigation finds no cookie
     * and is dropped.
     */
    InputFilePickerCookie mInputFilePickerCookie;//for pending input[file]pick

    /**
     * Created on first use by showAudioInstallDialog and reused after that. The install and cancel
     * events hide it.
     */
    DialogWindow        mAudioOptionWindow;

    /**
     * Read through inPauseMode so that a meta refresh timer created while paused is not started
     * until resume.
     */
    private boolean              mPaused;


    //////////////////////////////////////////////////////////////////////
    // Experimental perf hooks, only for debugging
    //////////////////////////////////////////////////////////////////////
    SimpleTimer mTotalTimer;
    /**
     * Both timers exist only when BDEBUG.REQUEST_PERF is set; startTimers creates them and
     * reportStats prints their values.
     */
    SimpleTimer mInitialImpressionTimer;
    /**
     * Copied from the initial-data response and printed by reportStats; startTimers resets it to
     * zero for each request.
     */
    int         mInitialDataLoadedTime;

    //////////////////////////////////////////////////////////////////////
    // Byte Counter
    //////////////////////////////////////////////////////////////////////
    ByteCounter mByteCounter;
    /**
     * Returned by getCurrentByteCountTransaction; nothing in this class assigns it.
     */
    ByteCountTransaction  mCurrentByteCountRecord;


    /**
     * Central dispatcher for this instance. Each handled event type returns true, and any other
     * type falls through to Listener.receiveEvent. Network replies, timer expiries, menu commands
     * and dialog buttons are all routed here and end in calls to the navigation, cache and
     * page-loading methods below.
     */
    public boolean receiveEvent(Event e)
    {
        CacheEntry entry;
        PageLoadedArg pageLoadedArg = null;
        ErrorStatus errorStatus = null;

        switch (e.type)
        {
            // Timer expiry. The argument tells which timer fired: the status view triggers a
            // progress check, the script window runs its timed scripts, and a meta refresh either
            // reloads or goes to its URL.
            case -26:
                Object context = e.argument;
                if (context instanceof StatusView)
                {
                    mProgress.CheckProgress();
                }
                else if (context instanceof JSWindowObject)
                {
                    getJSWindowObject().timeIsUp();
                }
                else if (context instanceof MetaRefresh)
                {
                    String url = ((MetaRefresh)context).getURL();
                    if (StringUtils.isEmpty(url)) {
                        if (BDEBUG.DEBUG_INFO)
                             BDEBUG.print("meta refresh: reload ");
                        reload();
                    }
                    else {
                        if (BDEBUG.DEBUG_INFO)
                             BDEBUG.print("meta refresh: go to " + url);
                        // redirect is true, so gotoURLNoAddBack skips the cache lookup, and
                        // allowSearchString is false, so the refresh URL is never treated as a
                        // search phrase.
                        gotoURL(url, null, false, true);
                    }
                }
                return true;

            case 32774:
                // The step count arrives negated in e.data. When the back list cannot move that
                // far, Meta.play is called with a fixed code instead.
                if (!mBackList.GoBack(-e.data))
                {
                    Meta.play(1879048202);
                }
                return true;

            // Find again forwards; only 32815 wraps around the end of the document. Nothing
            // happens when the find manager has no remembered target.
            case 32780:
            case 32815:
                FindManager findManager;
                findManager = mBrowserWindow.GetView().getFindManager();
                String target = findManager.getTarget();
                boolean wrap = false;
                if (e.type == 32815) wrap = true;
                if (target != null) findNext(target, true, wrap);
                return true;

            // Find again backwards, mirroring the case above; only 32840 wraps.
            case 32779:
            case 32840:
                findManager = mBrowserWindow.GetView().getFindManager();
                target = findManager.getTarget();
                wrap = false;
                if (e.type == 32840) wrap = true;
                if (target != null) findNext(target, false, wrap);
                return true;

            case 32830:
                mBrowserWindow.ViewRecentPages(false);
                return true;

            case 32788:
                reload();
                return true;

            case 32789:
                stopPageAll();
                return true;

            // Reload that keeps what the user typed. Form values go into mSavedFormData only when
            // at least one control was saved, and loadPage2 restores them because reload sets
            // mReloadPage.
            case 32805:
                // keep the form data of the current page across the reload
                if (mCurrentURL != null)
                {
                    KView view = mBrowserWindow.GetView();
                    FormDataList formDataList = new FormDataList();
                    view.getHTMLDocument().saveFormData(formDataList);
                    if (formDataList.getCount() > 0)
                        mSavedFormData = formDataList;
                    reload();
                }
                return true;

            case 32782:
                ShowPageInfo();
                return true;
            case 32783:
                Browser.getInstance().showCharacterEncodingMenu(this, mUserForcedCharset);
                return true;
            // Character set chosen from the encoding menu; null means the default. A reload
            // happens only when the choice differs from mUserForcedCharset.
            case 32795:
                String encoding = (String) e.argument;
                if (encoding != null)
                {
                    if (encoding == mUserForcedCharset) return true;
                    mUserForcedCharset = encoding;
                    reload();
                } else  {
                    if (mUserForcedCharset == null) return true;
                    mUserForcedCharset = null;
                    reload();
                }
                return true;

            // A response handed over in full. It becomes the pending page, the progress indicator
            // is shown for it, and it is parsed directly.
            case 32817:
                URLResponseMessage response = (URLResponseMessage) e.argument;

                mPendingURL = response.mRequestURL;
                mProgress.SetURL(mPendingURL,false);
                mProgress.Show();
                ParseResponse(response);
                return true;

            // A stream finished downloading. e.what marks the top-level page and e.data carries
            // the status code that AddToCache switches on.
            case 32818:
                StreamLoadedArg streamLoadedArg = (StreamLoadedArg) e.argument;
                boolean isTopPage = (e.what != 0);
                AddToCache(streamLoadedArg, isTopPage, e.data);
                return true;

            // First part of a page is ready to show; InitialPageLoaded discards it when the URL no
            // longer matches mPendingURL.
            case 32824:
                PageLoadedArg initPageLoadedArg = (PageLoadedArg) e.argument;
                InitialPageLoaded(initPageLoadedArg.mRequestURL,
                    initPageLoadedArg.mContentSource);
                return true;

            // Download complete. During sub-resource fetching this only ends the progress display.
            // Otherwise it records that the primary request is loaded and finishes the page now
            // only when the entry is parsed content and parsing is already done; when parsing is
            // still running, the 32825 handler finishes it later.
            case 32819:
                // download complete.
                boolean err = (e.data != 0);

                int old_state = getLoadState();
                if (old_state == STATE_FETCH_SUBRESOURCES)
                {
                    // done fetching sub-resources (eg, images, iframes)
                    if (BDEBUG.DEBUG_INFO)
                    {
                        BDEBUG.print("fetch sub-resources finished, err=" +
                                     e.data);
                    }
                    // setNetworkState leaves the progress state alone while sub-resources are
                    // being fetched, but state 10 still hides the progress indicator.
                    setNetworkState(10, false);
                }
                else
                {
                    if (BDEBUG.DEBUG_INFO)
                        BDEBUG.print("download finished, err=" + e.data);
                    setLoadState(STATE_PRIMARY_REQUEST_LOADED);
                    // noRegress is true, so a progress state already past 7 is not moved back.
                    setNetworkState(7, true);
                    if (err)
                    {
                        setNetworkState(10, false);
                    }
                    else
                    {
                        if (BDEBUG.ENABLE_CLIENT_FUNCTION&&Tourist.isRunning())
                        {
                            Tourist.notifyDownloadDone();
                        }
                        // Only an entry of data type 1 waits for the parser; a missing entry or
                        // any other type just ends the progress display.
                        entry = GetCurrentCacheEntry();
                        if (entry == null)
                        {
                            setNetworkState(10, false);
                        }
                        else if (entry.getDataType() != 1)
                        {
                            // not a KBC entry
                            setNetworkState(10, false);
                        }
                        else if (getPageParsed())
                        {
                            mainPageLoadedAndParsed(true); // true==fetch
                                                        // sub-resources
                        }
                    }
                }

                return true;

            case 32829:
                mBackList.gotoPageIndex( e.data );
                return true;

            // Parsing finished. updateView is false, so loadPage2 calls setPage with
            // updatePageIconOnly true: InitialPageLoaded has already put the page in the view and
            // only the icon changes. A stale reply returns before any page event is sent.
            case 32825:
                pageLoadedArg = (PageLoadedArg) e.argument;

                boolean success = loadPage(pageLoadedArg.mRequestURL,
                    pageLoadedArg.mContentSource, pageLoadedArg.getError(),
                    false);
                pageLoadedArg.clear();
                if (!success) // false if the request is stale
                {
                    return true;
                }

                // notify page load event to document.
                dispatchEvent(6);

                if (BDEBUG.ENABLE_CLIENT_FUNCTION && Tourist.isRunning())
                {
                    Tourist.notifyParsingDone();
                }

                // check for metaRefresh
                boolean fetchSubresource = true;
                String  metaRefreshStr = null;
                KDHTMLDocument doc = mBrowserWindow.GetView().getHTMLDocument();
                if (doc != null) {
                    metaRefreshStr = doc.getMetaRefresh();
                    if (!StringUtils.isEmpty(metaRefreshStr)) {
                        // A refresh shorter than 30 seconds skips fetching images and frames,
                        // since the page is about to be replaced. For example a 5 second refresh
                        // makes a 5000 ms timer and sets fetchSubresource to false.
                        MetaRefresh metaRefresh =
                            new MetaRefresh(doc, metaRefreshStr);
                        int seconds = metaRefresh.getTimeout();
                        if (seconds < 30) fetchSubresource = false;
                        mMetaRefreshTimer =
                            new Timer(seconds * 1000, false, this, metaRefresh);
                        // While paused the timer is created but not started; resume starts it
                        // later.
                        if (!inPauseMode()) mMetaRefreshTimer.start();
                    }
                }

                // Set before the load-state test, so a download-complete event that arrives
                // afterwards sees the page as parsed and finishes it.
                setPageParsed(true);

                // if loadState == STATE_PRIMARY_REQUEST_LOADED, it means the
                // primary url is already loaded, so finish the page and
                // fetch page resources.
                if (getLoadState() == STATE_PRIMARY_REQUEST_LOADED)
                {
                    mainPageLoadedAndParsed(fetchSubresource);
                }

                return true;

            // Data can be read while it is still arriving. The load state advances even for a
            // stale response, but only a response for mPendingURL is parsed; the fragment is
            // ignored in the comparison.
            case 32826:
                // data can be read from the stream as it is received.
                response = ((URLResponseMessage) e.argument);
                setLoadState(STATE_INITIAL_PAGE_LOADED);

                // parse only if this response is for the pending URL.
                if (URLHelper.equalURLNoFragment(mPendingURL,
                        response.mRequestURL))
                {
                    mInitialDataLoadedTime =
                        response.getInitialDataLoadedTime();
                    ParseResponse(response);
                }
                else
                {
                    if (BDEBUG.DEBUG_VERBOSE)
                    {
                        BDEBUG.print("[browInst] InitPageLoaded: abort, " +
                            response.mRequestURL + " is stale...");
                        BDEBUG.print("     mPendingURL = " + mPendingURL);
                    }
                }

                return true;

            // Shows dialog 99 and binds its control 2 to a 32804 event carrying the same element,
            // so the form is submitted only when that control is used.
            case 32827:
                ResourceDatabase rsrcDb = Browser.getInstance().getResources();
                DialogWindow alert = rsrcDb.getDialog(99, this);
                alert.setEventForControlWithID(2,
                    new Event(this, 32804, 0, 0, e.argument));
                alert.show();
                return true;

            // Error with no content. mPendingURL is passed as the request URL, so isStaleRequest
            // never rejects it, and notifyError is true so the load notification reports the
            // failure.
            case 32831:
                errorStatus = (ErrorStatus) e.argument;
                handleError(mPendingURL, null, errorStatus, true);

                return true;

            // Go back by e.data steps. When that fails and e.what is -3 the browser returns to the
            // launcher; otherwise Meta.play is called with the fixed code used above.
            case 32833:
                if (e.data != 0)
                {
                    if (!mBackList.GoBack(e.data))
                    {
                        if (e.what == -3)
                            Browser.getInstance().returnToLauncher();
                        else
                            Meta.play(1879048202);
                    }
                }
                return true;

            case 32834:
                cancelPageNotify();
                return true;

            case 32828:
                FormSubmitHandler formSubmitHandler =
                    (FormSubmitHandler) e.argument;
                submitForm(formSubmitHandler);
                return true;

            // Error reported together with content. Unlike 32831 the request URL is checked for
            // staleness and no load notification is sent.
            case 32832:
                pageLoadedArg = (PageLoadedArg) e.argument;
                handleError(pageLoadedArg.mRequestURL,
                    pageLoadedArg.mContentSource, pageLoadedArg.getError(),
                    false);
                return true;

            case 32820:
                AuthenticationInformationRequestMessage msg1 =
                    (AuthenticationInformationRequestMessage)e.argument;
                showAuthenticationDialog(msg1);
                return true;

            case 32821:
                CertificateApprovalRequestMessage msg =
                    (CertificateApprovalRequestMessage)e.argument;
                showSSLCertificateDialog(msg);
                return true;

            case 32823:
                mBrowserWindow.invalidate();
                return true;

            case 32822:
                mProgress.CheckProgress();
                return true;

            case 32835:
                gotoTarget((String)e.argument);
                return true;

            case 32837:
                restoreBackURLPageOffset();
                return true;

            case 32839:
                BrowserSound.installSound((RingToneInstaller) e.argument);
                if (mAudioOptionWindow != null)
                {
                     mAudioOptionWindow.hide();
                }
                return true;
            case 32838:
                BrowserSound.previewSound((RingToneInstaller) e.argument);
                return true;
            // Both audio events are cast to an installer, but only 32875 opens dialog 143 showing
            // the installer's name; 32876 returns without doing anything.
            case 32875:
            case 32876:
                RingToneInstaller installer = (RingToneInstaller)e.argument;

                if (e.type == 32875)
                {
                    DialogWindow confirmationWindow =
                       Browser.getInstance().getResources().
                       getDialog(143, this);
                    StaticTextBox textbox =
                        (StaticTextBox) confirmationWindow.
                              getDescendantWithID(2);
                    textbox.setText(installer.getName());

                    confirmationWindow.show();
                    return true;
                }
                return true;
            case 32877:
                if (mAudioOptionWindow != null)
                {
                     mAudioOptionWindow.hide();
                }
                return true;
            case 32869:
                handlePhotoPicked((PhotoRecordIPCPayload)e.argument, e.data);
                return true;
            case 32867:
                pickFileForInputElement((KDHTMLInputElement)e.argument);
                return true;
            // With either modifier flag 16 or 1 active the link opens in a new browser window;
            // otherwise it loads here and may be treated as a search.
            case 32813:
                if (e.modifierIsActive(16) ||
                    e.modifierIsActive(1))
                {
                    Browser.getInstance().openURLInNewWindow((String)(e.argument), -1);
                }
                else
                {
                    gotoURL( (String) e.argument );
                }
                return true;
            // 32878 is posted by urlRequest. The current page becomes the referer and search
            // handling is off, so the URL is never turned into a search query.
            case 32816:
            case 32878:
                gotoURL( (String) e.argument, mCurrentURL, false, false);

                return true;
            // Sent by the confirmation dialog from the 32827 case; a null element is ignored.
            case 32804:
                KDHTMLElement elem = (KDHTMLElement)e.argument;
                if (elem != null)
                {
                    KDHTMLFormElement.submitFormNow(elem);
                }
                return true;
        }
        return super.receiveEvent(e);
    }

    //////////////////////////////////////////////////////////////////////
    // picking file for <input type=file>
    //////////////////////////////////////////////////////////////////////
    void pickFileForInputElement(KDHTMLInputElement inputElem)
    {
        // The picker allows one selection and starts outside capture view. Its result comes back
        // as a 32869 event whose data field holds the id created here, and handlePhotoPicked
        // checks that id.
        String title = Browser.getInstance().getString(46);
        PhotoPicker p = PhotoPicker.createPicker();
        p.setTitle(title);
        p.setMaxSelectionCount(1);

        // if id matches, we give the picked photo to the element that
        // requested it; otherwise it is discarded.  This could happen
        // when the user browses away after the file picker is brought
        // up.  For now, we simply use a random number as the id.
        int id = Utils.generateRandomNumber();
        // Replacing the cookie makes the result of any earlier picker stale, because its id no
        // longer matches.
        mInputFilePickerCookie = new InputFilePickerCookie(inputElem, id);

        // the picker sends the picked photos back to this instance.
        p.setEvent(this, 32869, 0, id);

        p.setStartInCaptureView(false);
        p.show();
    }

    /**
     * Hands the first picked photo to the waiting file input. Nothing happens for a null or empty
     * payload, when no pick is pending, or when the id differs from the cookie's. The file is
     * always labelled image/jpeg with no charset, and its bytes come from the record's raw bitmap
     * data.
     */
    void handlePhotoPicked(PhotoRecordIPCPayload photoRecords, int id)
    {
        if (photoRecords == null) return;
        if (photoRecords.getRecordCount() == 0) return;
        if (mInputFilePickerCookie == null)
        {
            if (BDEBUG.DEBUG_INFO)
            {
                BDEBUG.print(
                    "[bwsrInst.handlePhotoPicked] mInputFilePickerCookie is null");
            }
            return;  // there is no pending file pick
        }
        if (mInputFilePickerCookie.mID != id)
        {
            if (BDEBUG.DEBUG_INFO)
            {
                BDEBUG.print(
                    "[bwsrInst.handlePhotoPicked] stale id, abandon photo");
            }
            return;  // stale request
        }
        PhotoRecord r = photoRecords.getRecordAt(0);
        final String fileName = r.getName();
        final String contentType = "image/jpeg";
        final String charset = null;
        final byte[] data   = r.getRawBitmapData();
        mInputFilePickerCookie.mInputElem.setFile(fileName, contentType,
            charset, data);
    }

    /**********************************************************************
     * Authentication dialog box
     **********************************************************************/
    void showAuthenticationDialog(AuthenticationInformationRequestMessage msg)
    {
        // The dialog is its own listener and is given this instance, so its answer can go back
        // through this browser instance.
        Browser browser = Browser.getInstance();
        AuthenticationPromptDialog authDialog = (AuthenticationPromptDialog)
             browser.getResources().getTextInputAlert(
                 128, null);
        authDialog.setListener(authDialog);
        authDialog.setBrowserInstance(this);
        authDialog.setAuthRequest(msg);

        authDialog.show();
    }

    /**********************************************************************
     * SSL peer certificate approval dialog box
     **********************************************************************/
    void showSSLCertificateDialog(CertificateApprovalRequestMessage msg)
    {
        // When Tourist is running, no dialog is shown: the certificate is accepted with a lifetime
        // of 86400 seconds.
        if (Tourist.isRunning())
        {
            // Automatically approve the certificate
            sendSSLCertificateResponse( msg.GetHostname(),
                        msg.GetFingerprint(),
                        86400, //1 day lifetime
                        msg.GetSequenceID() );
            return;
        }

        Browser browser = Browser.getInstance();
        SSLCertificateDialog certDialog =
             (SSLCertificateDialog) browser.getResources().getDialog(
                 127);
        certDialog.setBrowserInstance(this);
        certDialog.setCertMessage(msg);
        certDialog.show();

    }

    /**
     * Sends the approval, with its hostname, fingerprint and lifetime, through the network
     * dispatcher, tagged with the request's sequence id. An IOException is only logged when
     * BDEBUG.DEBUG_ERROR is set, so the caller gets no failure signal.
     */
    void sendSSLCertificateResponse(String hostname, String fingerPrint,
        int lifeTime, int seqID)
    {
        CertificateApprovalResponseMessage certResponse =
                new CertificateApprovalResponseMessage();
        certResponse.setHostname(hostname);
        certResponse.setFingerprint(fingerPrint);
        certResponse.setLifetime(lifeTime);
        try
        {
            Browser.getInstance().getNetworkDispatcher().sendSSLCertOrAuthResponse(certResponse,
                this, seqID);
        }
        catch (IOException ex)
        {
            if(BDEBUG.DEBUG_ERROR)
            {
                BDEBUG.print("[BrowInst.sendSSLCertResp] caught " + ex);
                ex.printStackTrace();
            }
        }


    }

    // What kinds of error types do we show to user?
    boolean shouldShowAlert(ErrorStatus error)
    {
        // A null error and the codes -12 and -8 give false; every other code gives true and an
        // alert.
        boolean retVal = false;
        if (error != null)
        {
            switch (error.getErrorCode())
            {
                case -12:
                    break;

                case -8:
                    retVal = false;
                    break;

                default:
                    retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Records an error for the page being loaded and updates the user interface. It returns false
     * and does nothing for a stale request. Otherwise it keeps the status for setPage's icon
     * choice, shows an alert when shouldShowAlert allows it, refreshes only the page icon and,
     * when notifyError is set, sends the failure message as the load notification.
     */
    boolean handleError(String requestURL, ContentSource contentSource,
        ErrorStatus error, boolean notifyError)
    {
        if (isStaleRequest(requestURL, contentSource))
        {
            return false;
        }

        // retain this status.  it tells us if the internal browser page
        // or a truncated was displayed.
        setLastStatus(error);

        // only show certain alerts to the user
        if (shouldShowAlert(error))
        {
            error.showErrorAlert();
        }

        // The status was recorded first, so setPage picks the error icon when the error code is
        // nonzero.
        setPage(null, true);     // make sure page icon gets set

        if (notifyError)
        {
            notifyPageLoad(Browser.getInstance().getString(126));
        }

        if (BDEBUG.ENABLE_CLIENT_FUNCTION)
        {
            if (Tourist.isRunning())
            {
                // Tourist is told that parsing is done for code -10 and that the download is done
                // for any other code.
                if (error.getErrorCode() == -10)
                {
                    Tourist.notifyParsingDone();
                }
                else Tourist.notifyDownloadDone();
            }
        }

        return true;
    }

    void startup()
    {
        // The home page loads only when nothing is shown or pending. Any exception is swallowed,
        // so the instance starts empty instead of failing.
        if (mPendingURL == null && mCurrentURL == null)
        {
            try
            {
                gotoURL(Pref.GetHomeURL(), null, false, false);
            }
            catch (Exception e) { }
        }
    }

    void bringToFront()
    {
        mBrowserWindow.show();
    }

    BrowserWindow getBrowserWindow()
    {
        return mBrowserWindow;
    }

    int getIndex()
    {
        return Browser.getInstance().getBrowserInstanceIndex(this);
    }

    /**
     * Resource 92 is used for a forward search and 93 for a backward one: 93 - 1 = 92.
     */
    void showFindNextFinishedAlert(boolean forward)
    {
        int rsrcID = 93 - (forward ? 1 : 0);
        AlertWindow alertWin =
            Browser.getInstance().getAlert(rsrcID, this);
        alertWin.setListener(this);
        alertWin.show();
    }

    /**
     * Takes the match-case and whole-word options from the view's find manager, then searches.
     */
    void findNext(String target, boolean forward, boolean wrap)
    {
        KView view = mBrowserWindow.GetView();
        FindManager findMgr = view.getFindManager();

        findNext(target, forward, findMgr.getMatchCase(),
                 findMgr.getMatchWholeWord(), wrap);
    }

    /**
     * An alert is shown when the view finds no further match.
     */
    public void findNext(String target, boolean forward, boolean matchCase,
                           boolean matchWord, boolean wrap)
    {
        KView view = mBrowserWindow.GetView();
        if (!view.findNext(target, forward, matchCase, matchWord, wrap))
            showFindNextFinishedAlert(forward);
    }

    void clearMetaRefreshTimer()
    {
        if (mMetaRefreshTimer != null) {
            mMetaRefreshTimer.stop();
            mMetaRefreshTimer = null;
        }
    }

    /**
     * Parses a streamed response under the stream's read lock, so only one thread reads it at a
     * time. The stream is marked and rewound, then a class id is read; only id 9 is parsed, any
     * other id is left unread. A version above 0 carries an extra short and an HTTP status, and a
     * status of 304 switches to the cached copy's stream. stream.reset at the end returns to the
     * mark, so later readers start from there.
     */
    void ParseResponse(URLResponseMessage response)
    {
        ProgressiveInputStream stream = response.mStream;
        Object lock = stream.getReadLock();

        // make sure only one thread is reading the stream
        synchronized(lock)
        {
            try
            {
                stream.mark(500);
                stream.resetStream();
                int classID = stream.readShort();
                switch (classID)
                {
                    case 9:
                        //////////////////
                        // Parse out the HTTP Response
                        //////////////////
                        int version = stream.readShort();
                        String url = stream.readString();

                        // Version 0 responses carry no status, so they are treated as 200.
                        int status = 200;
                        if (version > 0)
                        {
                            stream.readShort();
                            status = stream.readShort();
                        }
                        // 304: when the cache holds the URL, parsing reads the cached stream; when
                        // it does not, parsing continues on the response stream.
                        if (status == 304) {
                            Cache cache = Browser.getInstance().getCache();
                            if (BDEBUG.DEBUG_VERBOSE) {
                                BDEBUG.print("ParseResp: url=" + url +
                                ", no mod, use cached!");
                            }
                            CacheEntry cacheEntry = cache.Lookup(url, true);
                            if (cacheEntry != null) {
                                stream = cacheEntry.getStream();
                                stream.mark(500);
                            }
                        }

                        mParser.parse(response.mRequestURL, response.mReferer,
                            stream);
                        stream.reset();
                        break;
                }
            }
            catch (IOException ex)
            {
                if (BDEBUG.DEBUG_ERROR)
                {
                    BDEBUG.print("ParseResp: got "+ ex);
                }
            }
        }
    }

    /**
     * Files a finished download in the cache according to its status. Data type 1 entries unlock
     * the cache's script entries first. A 200 is cached; a type 1 entry becomes the current entry,
     * a top-level page that still matches mPendingURL is shown through loadPage, and other images
     * only notify the resource fetcher. Not-modified refreshes the stored entry's expiration, the
     * listed error statuses are cached for other data types, and every other status is dropped.
     */
    void AddToCache(StreamLoadedArg arg, boolean isTopPage, int status)
    {
        CacheEntry entry;
        String requestURL = arg.mRequestURL;

        // recall that mPendingURL might not be the same as arg.mRequestURL.
        // The reason is that we could have a client-server request in
        // progress for a page.  Before it returned, the user chose to open
        // another page.  In this situation, we still want to add the content
        // to the cache, but we do not want to load the page's content.

        entry = arg.mCacheEntry;

        ProgressiveInputStream stream = entry.getStream();

        Cache cache = Browser.getInstance().getCache();

        // Kimba response pages: unlock the script entries of the cache.
        boolean isKbc = false;
        if (entry.getDataType() == 1)
        {
            isKbc = true;
            cache.lockScriptEntries(false);
        }

        switch(status)
        {
            case 200:
                // The truncated flag is copied from the stream, so gotoURLNoAddBack can later
                // refuse this entry for a fresh navigation.
                entry.setTruncated(stream.getIsTruncated());
                cache.AddEntry(entry);

                if (isKbc) //kbc
                {
                    if (BDEBUG.DEBUG_VERBOSE)
                    {
                        BDEBUG.print("add KBC to cache, url=" + entry.getURL());
                    }
                    SetCurrentCacheEntry(entry);
                }
                else
                {
                    if (BDEBUG.DEBUG_VERBOSE)
                   {
                        String topPageStr = isTopPage ? "(topPage)" : "";
                        BDEBUG.print("add DATA to cache" +
                                            topPageStr +
                                            ", url=" + entry.getURL());
                   }
                   if (isTopPage)
                    {
                        // double check for stale requests
                        if (URLHelper.equalURLNoFragment(mPendingURL, requestURL))
                        {
                            // The URL and referer come from the current request's message, which
                            // is assumed to be a FetchMessage here.
                            FetchMessage fetchMsg =
                                (FetchMessage)mCurrentRequest.getMessage();

                            SetCurrentCacheEntry(entry);
                            loadPage(entry, fetchMsg.getURL(), fetchMsg.getReferer());
                        }
                        else
                        {
                            if (BDEBUG.DEBUG_VERBOSE)
                            {
                                BDEBUG.print("[browInst] AddToCache: abort, "
                                    + entry.getURL()
                                    + " is stale...");
                            }
                        }
                    }

                    // if it is an image that we loaded from the network,
                    // notify resource fetcher.
                    else if (entry.isImage())
                    {
                        mResourceFetcher.notifyImageDownloaded(entry.getURL());
                    }
               }
               break;

            case ErrorStatus.STATUS_NOT_MODIFIED:   // not modified; cached object is current
                if (BDEBUG.DEBUG_VERBOSE)
                {
                    BDEBUG.print("addToCache: url=" + entry.getURL() +
                                        ", no_mod");
                }

                // update the expiration of the local entry with whatever
                // we got from the request.
                CacheEntry localEntry = cache.Lookup(entry.getURL(), true);
                if (localEntry != null)
                {
                    localEntry.setExpiration(entry.getExpiration());
                    cache.MoveToFront(localEntry);
                    if (isTopPage)
                    {
                        SetCurrentCacheEntry(localEntry);
                    }
                }

                break;

            case ErrorStatus.STATUS_TIMEOUT: // Gateway Timeout
            case ErrorStatus.STATUS_NOT_FOUND: // Not Found
            case ErrorStatus.STATUS_BAD: // Unsupported Media Type
            case 1032:
                // cache the error status, but not for KBC entries
                if (entry.getDataType() != 1)
                {
                    if (BDEBUG.DEBUG_VERBOSE)
                    {
                        BDEBUG.print("addToCache: url=" + entry.getURL() +
                                     ", err=" + status);
                    }
                    cache.AddEntry(entry);
                }
                break;

            default:
                if (BDEBUG.DEBUG_VERBOSE)
                {
                    BDEBUG.print("don't add to cache: url=" + entry.getURL() +
                                        ", err=" + status);
                }
                break;
        }
    }

    // main page has been loaded and parsed,
    // the BrowserWindow is ready for user interfaction.
    void mainPageLoadedAndParsed(boolean fetchSubresource)
    {
        setNetworkState(10, false);

        notifyPageLoad();

        if (fetchSubresource) fetchSubResources();

        // give up the reference to handler.
        mFormSubmitHandler.clear();

        // download is done
        mCurrentRequest = null;
    }

    /**
     * With nothing queued the state returns to idle at once. When Tourist is running the queue is
     * discarded instead of fetched. Otherwise the state becomes STATE_FETCH_SUBRESOURCES until
     * doPeriodicWork sees the queue empty.
     */
    void fetchSubResources()
    {
        if (mResourceFetcher.isEmpty())
        {
            setLoadState(0);
        }
        else
        {
            if (BDEBUG.ENABLE_CLIENT_FUNCTION &&
                Tourist.isRunning())
            {
                mResourceFetcher.clear();
                return;
            }
            setLoadState(STATE_FETCH_SUBRESOURCES);
            mResourceFetcher.fetchResources();
        }
    }

    String getSearchURL(String searchStr)
    {
        if (searchStr == null || searchStr.length() == 0) return null;

        StringBuffer buf = new StringBuffer();
        String engine = Pref.GetSearchEngine();
        String locale = Settings.getLocale().toString();
        try
        {
            searchStr = URLEncoder.encode(searchStr, "iso-8859-1");
            engine = URLEncoder.encode(engine, "iso-8859-1");
            if (!StringUtils.isEmpty(locale))
                locale = URLEncoder.encode(locale, "iso-8859-1");
        }
        catch (UnsupportedEncodingException ex) { }

        // the search service url is provisioned
        String searchURL = ProvisioningInfo.getSearchURL();
        if (!searchURL.startsWith("http://"))
        {
            buf.append("http://");
        }
        buf.append(searchURL);
        buf.append("?engine=");
        buf.append(engine);
        if (!StringUtils.isEmpty(locale))
        {
            buf.append("&locale=");
            buf.append(locale);
        }
        buf.append("&key=");
        buf.append(searchStr);
        return buf.toString();
    }

    static String fixURL(String spec)
    {
        int start = 0;
        int limit = spec.length();
        int protocolMarker = spec.indexOf("://");
        if (protocolMarker != -1)
        {
            start = protocolMarker + 3;
        }
        // The host ends at the first '/', else the first '?', else the first '#', else the end of
        // the text.
        int hostMarker = spec.indexOf('/', start);
        if (hostMarker < 0)
        {
            hostMarker = spec.indexOf('?', start);
            if (hostMarker < 0)
            {
                hostMarker = spec.indexOf('#', start);
                if (hostMarker < 0)
                {
                    hostMarker = limit;
                }
            }
        }
        String host = spec.substring(start, hostMarker);
        // A port is removed from the host name but kept in urlEnd, because trueHostMarker then
        // points at the colon.
        int trueHostMarker = host.indexOf(':');
        if (trueHostMarker != -1)
        {
            host = host.substring(0, trueHostMarker);
        }
        else
        {
            trueHostMarker = hostMarker;
        }
        StringBuffer strBuff = new StringBuffer();
        String retVal = null;
        if (protocolMarker != -1)
        {
            // lowercase the protocol scheme portion if it has
            // upper-case letters
            boolean replaceProtocolString = false;
            for (int i = 0; i < protocolMarker; i++)
            {
                if (Character.isUpperCase(spec.charAt(i)))
                {
                    replaceProtocolString = true;
                    break;
                }
            }
            if (replaceProtocolString)
            {
                strBuff.append(spec.substring(0, protocolMarker).toLowerCase());
                strBuff.append(spec.substring(protocolMarker));
            }
            else
            {
                strBuff.append(spec);
            }
        }
        else
        {
            int dot1 = host.indexOf(".");
            if (dot1 == -1)
            {
                String urlEnd = spec.substring(trueHostMarker);
                strBuff.append("http://");
                strBuff.append("www.");
                strBuff.append(host);
                strBuff.append(".com");
                strBuff.append(urlEnd);
            }
            else
            {
                strBuff.append("http://");
                strBuff.append(spec);
            }
        }
        // hostMarker equals limit only when the text ends right after the host, so a URL such as
        // "a.com/x" gets no extra slash.
        if (hostMarker == limit) {
            strBuff.append('/');
        }
        retVal = strBuff.toString();
        return retVal;
    }

    /**********************************************************************
     * fixURLTest
     **********************************************************************/
    static void fixURLTest()
    {
        // this does nothing, kept for debugging fixURL.
        class FixURLTest
        {
             String mInput;
             String mExpectedResult;

             FixURLTest(String inURL, String expected)
             {
                  mInput = inURL;
                  mExpectedResult = expected;
             }
        }
    }

    /**
     * Common setup for every new page request. It stops the current load, scripts and refresh
     * timer, makes url the pending page, empties the resource fetcher, forgets any pending file
     * pick and the parsed flag and last status, and sets up progress and fetch rules. inCache
     * moves the progress display straight to state 8.
     */
    void pageRequestInit(String url, int resourceFetcherRule, boolean inCache)
    {
        Browser browser = Browser.getInstance();

        stopPageAll();

        // start timer for tracking page fetch/load time.
        startTimers();


        mPendingURL = url;
        mResourceFetcher.clear();
        mInputFilePickerCookie = null;

        setPageParsed(false);
        setLastStatus(null);
        browser.clearOutOfMemoryError();
        mProgress.SetURL(url, false);
        if (inCache) mProgress.SetState(8);
        mProgress.Show();
        mResourceFetcher.setRule(resourceFetcherRule);
        mResourceFetcher.setBusyCollectingResources(true);
        browser.getCacheResourceLoader().setIgnoreExpiration(true);
    }

    /**
     * Submits a form. javascript: targets run as script, other schemes except http and https go to
     * the system, and the rest are normalized without their fragment before a FormSubmitMessage is
     * sent. An address that cannot be parsed shows an error alert and stops. The submission counts
     * as a new navigation, so it is added to the back list once shown.
     */
    void submitForm(FormSubmitHandler formSubmitHandler)
    {
        Browser browser = Browser.getInstance();

        formSubmitHandler.getMethod();
        String submitUrl = formSubmitHandler.getUrl();
        String protocol = URLHelper.getProtocol(submitUrl);

        if (BDEBUG.DEBUG_INFO)
        {
            BDEBUG.print("SUBMIT FORM (method=" +
                         formSubmitHandler.getMethod() + "):");
        }

        // if form submission URL is a javascript, execute it.
        if (protocol.equalsIgnoreCase("javascript:"))
        {
            executeJavascriptURL(submitUrl);
            return;
        }

        // handle non http/https others (if any)
        if (handleNonHttpURL(submitUrl, protocol))
        {
            return;
        }

        // normalize http/https urls
        try
        {
            URL url = new URL(submitUrl);
            submitUrl = URLHelper.getEncodedURLNoTarget(url);
        }
        catch (MalformedURLException e)
        {
            String errorMsg = StringFormat.fromRsrc(34, submitUrl);
            Browser.showErrorAlert(browser.getString(119),
                                     errorMsg);
            return;
        }

        mGotoURLType = kGotoURL;
        mPendingBackURL = null;

        FormSubmitMessage formSubmitMessage = new FormSubmitMessage();
        formSubmitMessage.setURL(submitUrl);
        formSubmitMessage.setReferer(mCurrentURL);
        formSubmitMessage.setUserForcedCharset(mUserForcedCharset);
        formSubmitMessage.setNoImage(!Pref.getDisplayImage());
        formSubmitMessage.setNoScript(Pref.getDisableScripting());
        formSubmitMessage.setCompress(Browser.COMPRESS_KBC);

        formSubmitMessage.setMethod((byte)formSubmitHandler.getMethod());
        formSubmitMessage.setEncType((byte)formSubmitHandler.
            getContentEncoding());
        formSubmitMessage.setCharset(formSubmitHandler.getCharset());
        formSubmitMessage.addControls(formSubmitHandler.getControls());

        // Form results always go to the network with resource rule 2; the cache is never consulted
        // for a submission.
        pageRequestInit(submitUrl, 2, false);
        setLoadState(STATE_REQUESTING);
        mNotifyPageLoad = true;

        int flags = 6;

        mCurrentRequest = new RequestMessage(this, formSubmitMessage, flags);
        Browser.getInstance().getNetworkDispatcher().sendRequest(mCurrentRequest);
    }

    void reload()
    {
        reload(false);
    }

    /**
     * Reloads the current URL with the view's referrer. It does nothing when no page has been
     * shown. force is not read here.
     */
    void reload(boolean force)
    {
        if (mCurrentURL == null) return;

        mGotoURLType = kGotoURL;
        mPendingURL = mCurrentURL;

        gotoURLNoAddBack(mCurrentURL,
            mBrowserWindow.GetView().getContentSource().getReferrer(),
            true, false, false);
    }

    // Handle an edge case.  The user typed in "juicytext dl link"
    // If we do not properly avoid this, the browser trys to go to
    // www.juicytext.com dl link
    boolean couldBeValidURL(String url)
    {
        boolean retVal = true;

        // does the URL have a spce in it?
        int idx = url.indexOf(' ');
        if (idx >= 0)
        {
            // If it has a URL delimiter after the space, its OK.
            idx = url.indexOf('/');
            if (idx == -1)
            {
                // no URL delimiter, so this is probably not a valid URL
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Runs a javascript: URL in the current page's script window. When scripting is disabled an
     * error alert is shown. The text after the protocol is the script, so "javascript:f()" runs
     * "f()", and an empty script does nothing.
     */
    void executeJavascriptURL(String inURLName)
    {
        if (Pref.getDisableScripting())
        {
            Browser browser = Browser.getInstance();
            String errorMsg =
                StringFormat.fromRsrc(75, inURLName);
            Browser.
                showErrorAlert(browser.getString(120),
                                 errorMsg);
            return;
        }
        // it's a string representing a javascript.  Execute it

        // steps: (1) extract out the javascript string,
        //        (2) get the window object of the current page
        //        (3) build a RunnableScript object with that window object
        //        (4) sendScript
        JSWindowObject jsWindow = getJSWindowObject();
        String protocol = URLHelper.getProtocol(inURLName);
        String scriptSrc = inURLName.substring(protocol.length());

        if (scriptSrc == null || scriptSrc.length() == 0)
        {
            // No script to execute.
            return;
        }

        RunnableScript rs = new RunnableScript(jsWindow, scriptSrc, null, 0,
                                               null);

        rs.sendScript();
    }

    /**
     * Any scheme other than http: and https: is given to URLHelper.gotoURL, and an error alert
     * names the scheme when it is malformed. It returns true for every such scheme, even after an
     * error.
     */
    boolean handleNonHttpURL(String inURLName, String protocol)
    {
        boolean handled = false;
        if (!protocol.equalsIgnoreCase("http:") &&
            !protocol.equalsIgnoreCase("https:"))
        {
            try {
                URLHelper.gotoURL(inURLName);
            }
            catch (MalformedURLException e)
            {
                Browser browser = Browser.getInstance();
                String errorMsg =
                    StringFormat.fromRsrc(36, protocol);

                Browser.
                    showErrorAlert(browser.getString(30),
                                   errorMsg);
            }
            handled = true;
        }

        return handled;
    }

    void gotoURL(String inURLName)
    {
        gotoURL(inURLName, null, true, false);
    }


    void gotoURL(String inURLName, String referer, boolean allowSearchString)
    {
        gotoURL(inURLName, referer, allowSearchString, false);
    }

    /**
     * Resolves a typed or clicked string into a URL and starts loading it. null or blank text is
     * ignored. javascript: runs as script, client: runs a client command when enabled, other
     * schemes go to handleNonHttpURL, a "keyword terms" string can match a quick-search bookmark,
     * and text that couldBeValidURL rejects becomes a search. Everything else passes through
     * fixURL and URL parsing.
     */
    void gotoURL(String inURLName, String referer, boolean allowSearchString, boolean redirect)
    {
        Browser browser = Browser.getInstance();

        mPendingTarget = null;
        try
        {
            // A null string throws here, and the catch returns quietly without an error dialog.
            inURLName = inURLName.trim(); // remove leading/trailing spaces
        }
        catch (NullPointerException ex)
        {
            // if string is null, don't show an error dialog
            return;
        }
        if (inURLName.length() == 0) return;

        //
        // handling javascripts for this case
        //  <a href="javascript:12345">
        //
        String protocol = URLHelper.getProtocol(inURLName);
        String urlname = null;

        if (protocol.equalsIgnoreCase("javascript:"))
        {
            // execute it and return
            executeJavascriptURL(inURLName);
            return;
        }

        // Handle client commands
        if (BDEBUG.ENABLE_CLIENT_FUNCTION&&protocol.equalsIgnoreCase("client:"))
        {
            Browser.getInstance().getClientFunction().ExecuteURL(inURLName);
            return;
        }

        //
        // handling search for
        //   http:// or "juicytext universal"
        //
        boolean doSearch = false;

        if (allowSearchString && protocol.equalsIgnoreCase("search:"))
        {
            // This is a synthetic URL that is only used for the
            // "Perform google search for this string" menu option
            // on the search plug-in.  It should NOT be used for
            // any other purpose.
            doSearch = true;
        }

        // An empty protocol means no scheme was typed, so the text stays on the http path and
        // fixURL supplies the scheme.
        if (!doSearch && !protocol.equals("") && handleNonHttpURL(inURLName, protocol))
            return;

        String searchStr = null;
        boolean isQuickSearch = false;

        if (allowSearchString)
        {
            if (doSearch)
            {
                // Everything after "search:" becomes the search phrase.
                searchStr = inURLName.substring("search:".length());
            }
            else
            {
                // look for "keyword searchStr"
                int idx = inURLName.indexOf(' ');
                if (idx != -1)
                {
                    String potentialKeyword = inURLName.substring(0, idx);
                    Bookmark b = Bookmarks.sMe.findQuickSearchBookmarkByKeyword(potentialKeyword);
                    if (b != null)
                    {
                        String searchTerm = inURLName.substring(idx + 1);
                        urlname = b.fillInQuickSearchURL(searchTerm);

                        if (URLHelper.isJavaScriptUrl(urlname))
                        {
                            executeJavascriptURL(urlname);
                            return;
                        }
                        else
                        {
                            isQuickSearch = true;
                        }
                    }
                }

                if (isQuickSearch == false &&
                    couldBeValidURL(inURLName))
                {
                    doSearch = false;
                }
                else
                {
                    doSearch = true;
                    searchStr = inURLName;
                }
            }
        }

        if (urlname == null)
        {
            if (doSearch)
            {
                urlname = getSearchURL(searchStr);
            }
            else
            {
                urlname = fixURL(inURLName);
                try
                {
                    // The fragment is saved in mPendingTarget and removed from the URL that is
                    // requested.
                    URL url = new URL(urlname);
                    mPendingTarget = url.getRef();
                    urlname = URLHelper.getEncodedURLNoTarget(url);
                }
                catch(MalformedURLException e)
                {
                    String errorMsg = StringFormat.fromRsrc(34, inURLName);
                    Browser.showErrorAlert(browser.getString(119),
                                             errorMsg);
                    return;
                }
            }
        }

        // A new navigation is never a back-list restore, so mPendingBackURL is cleared before
        // loading.
        mGotoURLType = kGotoURL;
        mPendingBackURL = null;
        gotoURLNoAddBack(urlname, referer, false, redirect, false);
    }

    /**
     * Loads a back-list entry, ignoring cache expiration, so the stored copy is preferred over a
     * new request. The entry stays in mPendingBackURL so that loadPage2 can restore its form data
     * and scroll position.
     */
    void GoBack(BackURL backURL)
    {
        mPendingBackURL = backURL;
        if (BDEBUG.BACKLIST) {
            BDEBUG.print("[bwsrInst.GoBack] set mPendingBackURL=" + backURL);
        }
        mGotoURLType = kGoBack;
        mPendingTarget = null;
        gotoURLNoAddBack(backURL.GetURL(), backURL.getReferrer(), false, false, true);
    }

    /**
     * Same as GoBack but records kGoForward.
     */
    void GoForward(BackURL backURL)
    {
        mPendingBackURL = backURL;
        if (BDEBUG.BACKLIST) {
            BDEBUG.print("[bwsrInst.GoForward] set mPendingBackURL=" + backURL);
        }
        mGotoURLType = kGoForward;
        mPendingTarget = null;
        gotoURLNoAddBack(backURL.GetURL(), backURL.getReferrer(), false, false, true);
    }

    /**
     * Loads a URL without adding to the back list directly. A jump within the current document
     * just redisplays it. Other normal loads use a cache entry when one exists and may be used,
     * showing it straight away. Reloads and redirects skip that step; a reload also reports
     * whether a complete cached copy exists. Every case that reaches the end sends a
     * FetchRequestMessage for the URL without its fragment.
     */
    void gotoURLNoAddBack(String pendingUrl, String referer,
                          boolean reload, boolean redirect,
                          boolean ignoreCacheExpiration)
    {
        Browser browser = Browser.getInstance();
        Cache cache = browser.getCache();

        CacheEntry cacheEntry = null;


        ////////////////////////////////////////////////////////////
        // Is the requested page in the cache?
        ////////////////////////////////////////////////////////////
        boolean hasInCache = false;

        // The cache is not used for reloads and redirects.

        if (!reload && !redirect) {
            ////////////////////////////////////////////////////////////
            // optimize jump within the same document
            ////////////////////////////////////////////////////////////
            if (mCurrentURL != null &&
                URLHelper.equalURLNoFragment(pendingUrl, mCurrentURL))
            {
                // The current scroll position and focus are saved on the back entry before the
                // view is redrawn for the new fragment.
                BackURL backURL = mBackList.GetCurrentURL();
                if (backURL != null)
                    backURL.savePageData(mBrowserWindow.GetView());

                mPendingURL = pendingUrl;
                loadPage2(mBrowserWindow.mView.getContentSource(),
                    true);

                mCurrentURL = mPendingURL;
                return;
            }
            else
            {
                try
                {
                    cacheEntry = cache.Lookup(pendingUrl, ignoreCacheExpiration);
                }
                catch (Exception noio)
                {
                }

                if (cacheEntry != null)
                {
                    // A truncated entry is refused only for a new navigation; back and forward
                    // still use it.
                    if (mGotoURLType ==  kGotoURL &&
                        cacheEntry.isTruncated())
                    {
                        hasInCache = false;
                    }
                    else
                    {
                        int resourceFetcherRule = 1;
                        if (mGotoURLType ==  kGotoURL)
                            resourceFetcherRule = 2;

                        pageRequestInit(pendingUrl, resourceFetcherRule, true);
                        cache.MoveToFront(cacheEntry);
                        SetCurrentCacheEntry(cacheEntry);
                        // Data type 1 content is parsed from the cache stream and marked as
                        // loaded; other types such as images and audio go to loadPage.
                        if (cacheEntry.getDataType() == 1)
                        {
                            mParser.parse(pendingUrl, referer,
                                cacheEntry.getStream());
                            setLoadState(STATE_PRIMARY_REQUEST_LOADED);
                        }
                        else
                        {
                            loadPage(cacheEntry, pendingUrl, referer);
                        }
                        if (BDEBUG.ENABLE_CLIENT_FUNCTION&&Tourist.isRunning())
                            Tourist.setPageInCache(true);
                        return;
                    }
                }
            }
        }
        else if (reload)
        {
            // mReloadPage stays set until loadPage finishes, so loadPage2 can restore the form
            // data saved for this reload.
            mReloadPage = true;
            try
            {
                cacheEntry = cache.Lookup(pendingUrl);
                if (cacheEntry != null)
                {
                    hasInCache = !cacheEntry.isTruncated();
                }
            }
            catch (Exception noio)
            {
            }
        }

        pageRequestInit(pendingUrl, 2, false);
        mNotifyPageLoad = true;
        setLoadState(STATE_REQUESTING);

        ////////////////////////////////////////////////////////////
        // Send the request for the desired page.
        ////////////////////////////////////////////////////////////
        FetchRequestMessage fetchMessage = new FetchRequestMessage();

        // Truncate the fragment.
        String urlNoFragment = pendingUrl;
        int fragment = pendingUrl.indexOf('#');
        if (fragment != -1)
        {
            urlNoFragment = pendingUrl.substring(0, fragment);
        }
        fetchMessage.setURL(urlNoFragment);
        fetchMessage.setReferer(referer);
        fetchMessage.setUserForcedCharset(mUserForcedCharset);
        fetchMessage.setReload(mReloadPage);
        fetchMessage.setHasInCache(hasInCache);
        fetchMessage.setNoImage(!Pref.getDisplayImage());
        fetchMessage.setNoScript(Pref.getDisableScripting());
        fetchMessage.setCompress(Browser.COMPRESS_KBC);

        int flags = 6;

        mCurrentRequest = new RequestMessage(this, fetchMessage, flags);
        browser.getNetworkDispatcher().sendRequest(mCurrentRequest);
    }

    /**
     * Progress states below 10 count as loading or parsing; 10 is the finished state.
     */
    boolean isLoadingOrParsingPage ()
    {
        int progState = mProgress.GetState();
        if (progState < 10)
        {
            return true;
        }
        return false;
    }

    // stop downloading, parsing, loading.
    // the network request may be still in progress or not.
    void stopPageLoad()
    {
        mProgress.Hide();

        // stop network request if any.
        Browser.getInstance().getNetworkDispatcher().
            cancelRequestForListener(this);

        // kill the parser.
        stopParsing();

        // reset the pendingURL so as not to pick up lagged messages.
        if (BDEBUG.BACKLIST) {
            BDEBUG.print("stopPendingDownload: set mPendingBackURL=null");
        }
        // With mPendingURL null, isStaleRequest accepts any reply that arrives later, so the null
        // here matters for every reply that arrives afterwards.
        mPendingURL = null;

        // The doc isn't loaded yet; set the progress state to 'done'
        // so the progress component isn't left in a stale state.
        mProgress.SetState(10);

        cancelPageNotify();
    }

    void stopPageAll()
    {
        // Stop the load process
        stopPageLoad();

        // javascript
        stopScripts();
        hideScriptDialog();

        // auto reload timer
        clearMetaRefreshTimer();
    }

    void stopParsing()
    {
        mParser.stopParsing();
    }

    // stop currently running event hanlder and timed script
    void stopScripts()
    {
        if (mJSWindowObject != null)
            mJSWindowObject.stopTimedAndCurrentScript();
    }

    /**
     * Empties the view completely: loading and scripts stop, the document and script window are
     * unlinked from each other, every URL and the back-list target are forgotten, the page and
     * cache entry are cleared and the bitmap cache and resource fetcher are emptied before a
     * garbage collection is requested.
     */
    void clearPage()
    {
        if (BDEBUG.DEBUG_INFO)
        {
            BDEBUG.print("[BrowserInst "+this+"] clear page");
        }

        stopPageAll();

        // clear the document reference of the current document
        KDHTMLDocument doc = mBrowserWindow.GetView().getHTMLDocument();
        if (doc != null)
        {
            doc.setWindow(null);
            doc = null;
            if (mJSWindowObject != null)
               mJSWindowObject.setDocument(null);
        }

        setJSWindowObject(null);

        mPendingURL = null;
        mPendingTarget = null;
        mCurrentURL = null;
        mLastURL = null;
        mPendingBackURL = null;

        setPage(null, false);

        SetCurrentCacheEntry(null);

        clearBitmapCache();

        mResourceFetcher.clear();
        Runtime.getRuntime().gc();
    }

    // clear the bitmap cache, only if this is the current browser instance.
    void clearBitmapCache()
    {
        // Only the instance the browser currently shows clears the shared bitmap cache, so a
        // background instance does not empty the images of the visible one.
        Browser browser = Browser.getInstance();
        if (browser.getCurrentBrowserInstance() == this)
        {
            browser.getCacheResourceLoader().clearBitmapCache();
        }
    }

    /**
     * A nonzero vertical offset or a focused link counts as user action.
     */
    boolean hasUserScrolledInView()
    {
        KView view = mBrowserWindow.GetView();

        if (view.getDocYOffset() != 0)
        {
            // user scrolled.
            return true;
        }

        if (view.getCurrentFocusIndex() != -1)
        {
            // user changed link focus
            return true;
        }

        return false;
    }

    /**
     * Restores the back entry's scroll position and focused link only while the user has not moved
     * the view, so a late restore never undoes a scroll the user made. The view is redrawn only
     * when setting the focus succeeds.
     */
    void restoreBackURLPageOffset()
    {
        if (mPendingBackURL != null &&
            !hasUserScrolledInView())
        {
            KView view = mBrowserWindow.GetView();
            int scrollPos = mPendingBackURL.GetScrollPosition();
            view.setDocYOffset(scrollPos);
            if (view.setFocusByIndex(mPendingBackURL.GetFocusIndex()))
            {
                view.invalidateRect(null);
            }
        }
    }

    void gotoTarget(String target)
    {
        KView view = mBrowserWindow.GetView();
        view.gotoTarget(target);
        view.invalidateRect(null);
    }

    // attach mPendingTarget to URL,
    // applicable for redirect to URL that has no #target
    // make sure duplicate URL not added to the current backList
    String addFragmentToURL(String url)
    {
        if (mPendingTarget != null)
        {
            if (url.lastIndexOf('#') == -1)
            {
                StringBuffer buf = new StringBuffer();
                buf.append(url);
                buf.append('#');
                buf.append(mPendingTarget);
                return buf.toString();
            }
        }
        return url;
    }

    /**
     * Shows content in the window and updates the back list. The icon shows truncation for a
     * nonzero last error code, security for an https pending URL, and the plain browser icon
     * otherwise. With updatePageIconOnly only the icon changes. Otherwise a back-list restore
     * updates its entry in place, and a new URL that differs from the current one is added with
     * its fragment and becomes the document's page URL.
     */
    void setPage(ContentSource contentSource, boolean updatePageIconOnly)
    {
        Browser browser = Browser.getInstance();
        Bitmap pageIcon;
        // Note setPage is also called in error case with null contentSource
        // do not reset mCurrentURL in this case.

        if (mLastStatus != null &&
            mLastStatus.getErrorCode() != 0)
        {
            pageIcon = Browser.sBrowserTruncatedPageIcon;
        }
        else if (mPendingURL != null &&
            mPendingURL.startsWith("https:"))
        {
            pageIcon = Browser.sBrowserSecureIcon;
        }
        else
        {
            pageIcon = Browser.sBrowserIconSmall;
        }

        if (updatePageIconOnly)
        {
            mBrowserWindow.setPageIcon(pageIcon);
            return;
        }

        // contentSource could be null,
        // for instance when page cache is dropped and page can not be reloaded
        String title = null;
        String referer = null;

        if (contentSource != null)
        {
            title = contentSource.getTitle();
            referer = contentSource.getReferrer();
            // A page with an empty title is shown under its URL instead.
            if (StringUtils.isEmpty(title))
            {
                title = contentSource.getURL();
            }
        }

        mBrowserWindow.setPage(contentSource, title, mPendingTarget, pageIcon);

        // save backURL, if not from BackList
        if (mPendingBackURL != null)
        {
            mBackList.SetCurrentURL(mPendingBackURL);//keep the old time tag
        }
        else if (mPendingURL != null)
        {
            String currentURL = GetCurrentURL();
            mPendingURL = addFragmentToURL(mPendingURL);//sync with back URL
            if (currentURL == null ||
                !URLHelper.equalURL(currentURL, mPendingURL))
            {
                mBackList.AddURL(mPendingURL, referer, title);
                KDHTMLDocument doc = mBrowserWindow.GetView().getHTMLDocument();
                if (doc != null)
                {
                    doc.setPageURL(mPendingURL);
                }
            }
        }
    }

    /**
     * Shows a content source. For an HTML document it first restores form values, taken from the
     * back entry when going back or forward and from mSavedFormData when reloading. The scroll
     * position is restored for back-list loads, mLastURL is updated, and a 32823 event is sent so
     * the window redraws.
     */
    void loadPage2(ContentSource contentSource, boolean updateView)
    {
        if (contentSource instanceof KDHTMLDocument &&
            (mPendingBackURL != null ||
             mReloadPage && mSavedFormData != null))
        {
            KDHTMLDocument htmlDoc = (KDHTMLDocument)contentSource;
            FormDataList formDataList;

            // restore any form data
            if (mPendingBackURL != null)
                formDataList = mPendingBackURL.GetFormData();
            else formDataList = mSavedFormData;
            if (formDataList != null)
                htmlDoc.restoreFormData(formDataList);
        }

        setPage(contentSource, !updateView);

        if (mPendingBackURL != null)
        {
            restoreBackURLPageOffset();
        }

        mLastURL = mPendingURL;

        // ask the window to redraw
        Event updateEvent = new Event(32823);
        mBrowserWindow.sendEventToWindow(updateEvent);
    }

    /**
     * Displays content for a request unless it is stale, in which case it returns false and
     * changes nothing. An error status is recorded first so setPage picks the right icon.
     * Afterwards the pending URL, reload flag and saved form data are cleared, because this load
     * is complete.
     */
    boolean loadPage(String requestURL, ContentSource contentSource,
                     ErrorStatus errorStatus, boolean updateView)
    {
        if (isStaleRequest(requestURL, contentSource))
        {
            return false;
        }

        if (errorStatus != null)
        {
            setLastStatus(errorStatus);
        }

        loadPage2(contentSource, updateView);

        if (BDEBUG.REQUEST_PERF)
        {
            mTotalTimer.stopTimer();
        }

        if (BDEBUG.DEBUG_VERBOSE)
        {
           BDEBUG.print("[BrowInst.loadPage] reset mPendingURL to null");
        }
        mPendingURL = null;
        mReloadPage = false;
        mSavedFormData = null;

        Browser.getInstance().clearOutOfMemoryError();

        reportStats();

        return true;
    }

    // entry point for loading cached images and audio
    void loadPage(CacheEntry entry, String requestURL, String referrer)
    {
        ProgressiveInputStream stream = entry.getStream();
        String url = entry.getURL();
        byte[] bytes = stream.getBytes();
        int streamOffset = entry.getContentOffset();
        int byteLength = entry.getStream().getSize() -
                         streamOffset;

        if (entry.isImage()) {
            Bitmap bitmap = ImageCodec.decodeImage(bytes, streamOffset,
                                                   byteLength);

            if (bitmap == null) {
                if (BDEBUG.DEBUG_INFO) {
                    BDEBUG.print("Error: decodeImage " + url + " failed!");
                }
                return;
            }

            ImageSource imageSource = new ImageSource(bitmap, url);
            imageSource.setContentStream(stream);
            imageSource.setReferrer(referrer);

            // The image URL becomes the pending URL so loadPage's stale check accepts it and
            // setPage adds it to the back list.
            mPendingURL = url;
            Browser.getInstance().getHistory().Add("", url);
            loadPage(requestURL, imageSource, null, true);
            mCurrentURL = url;
        } else if (entry.isAudio()) {
            handleAudioContent(url, entry.getContentType(),
                               bytes, streamOffset, byteLength);
        }

        setNetworkState(10, false);
    }

    /**
     * Shows the first part of a page while it is still downloading. Stale replies are dropped. The
     * current back entry first saves its scroll position and focus, and the content's script
     * window is adopted. The page is put in the view and added to the history only when the view
     * does not already show this content source.
     */
    void InitialPageLoaded(String requestURL, ContentSource contentSource)
    {
        KView view = mBrowserWindow.GetView();
        String pageURL = contentSource.getURL();

        if (isStaleRequest(requestURL, contentSource))
        {
            return;
        }

        BackURL backURL = mBackList.GetCurrentURL();
        if (backURL != null)
        {
            backURL.savePageData(view);
        }

        setJSWindowObject((JSWindowObject)contentSource.getWindow());

        if (BDEBUG.DEBUG_INFO)
        {
            BDEBUG.print("[browInst.InitialPage] " + pageURL);
        }

        if (view.getContentSource() != contentSource)
        {
            // set the page with content to load partial frames/images
            mPendingURL = pageURL;
            setPage(contentSource, false);

            Browser.getInstance().getHistory().Add(contentSource.getTitle(), mPendingURL);

            mCurrentURL = mPendingURL;
        }

        clearBitmapCache();
        mBrowserWindow.invalidate();

        if (BDEBUG.REQUEST_PERF)
        {
            mInitialImpressionTimer.stopTimer();
        }
    }

    /**
     * Returns true when neither the content's URL nor the request URL matches mPendingURL, with
     * fragments ignored in both comparisons. When mPendingURL is null the reply is always
     * accepted.
     */
    private final boolean isStaleRequest(String requestURL,
                                         ContentSource contentSource)
    {
        boolean equalURL = false;

        // this SHOULD not be possible, but...
        if (mPendingURL == null)
        {
            return false;
        }

        // URL associated with  the content
        if (contentSource != null &&
            URLHelper.equalURLNoFragment(mPendingURL, contentSource.getURL()))
        {
            equalURL = true;
        }

        // URL internal to the requestor (can they differ ?)
        if (!equalURL)
        {
            equalURL = URLHelper.equalURLNoFragment(mPendingURL, requestURL);
        }

        if (BDEBUG.DEBUG_VERBOSE && !equalURL)
        {
            BDEBUG.print("[browInst] abort, " + requestURL +
                                " is stale...");
            BDEBUG.print("     mPendingURL = " + mPendingURL);
            BDEBUG.print("     pageURL = " + contentSource.getURL());


        }

        return !equalURL;
    }


    /**********************************************************************
     * handle audio content.
     * the data stream is cached locally; present the dialog box to
     *   (a) preview the content (without installing it)
     *   (b) cancel processing the audio content
     *   (c) install it
     **********************************************************************/

    void handleAudioContent(String urlStr, String contentType,
                            byte[] stream, int streamOffset, int streamLength)
    {
        String name = null;
        try {
            URL url = new URL(urlStr);
            name = url.getFile();
            int slashIndex = name.lastIndexOf('/');
            if (slashIndex != -1)
            {
                name = name.substring(slashIndex + 1);
            }
        } catch (MalformedURLException e) {
            name = urlStr;
        }

        StringBuffer hashStr = new StringBuffer();
        hashStr.append(name);
        hashStr.append(name);
        hashStr.append(streamLength);
        int hash = Utils.getHash(hashStr.toString());

        RingToneInstaller installer = new RingToneInstaller(name,
            contentType, stream, streamOffset, streamLength, hash + "");
        showAudioInstallDialog(installer);
    }

    /**
     * Construct the text to display and show the dialog box
     */
    void showAudioInstallDialog(RingToneInstaller installer)
    {
        try {
            Browser browser = Browser.getInstance();
            if (mAudioOptionWindow == null)
                mAudioOptionWindow = browser.getResources().
                    getDialog(142);

            String message = "";
            if (StringUtils.isEmpty(installer.getName()))
            {
                message = "";
            }
            else
            {
                message = StringFormat.fromRsrc(137, installer.getName());
            }
            message += browser.getString(141);

            StaticTextBox textbox = (StaticTextBox)
                mAudioOptionWindow.getDescendantWithID(3);
            textbox.setText(message);

            mAudioOptionWindow.setEventForControlWithID(4,
                    new Event(this, 32838, 0, 0,
                             installer));

            mAudioOptionWindow.setEventForControlWithID(5, new Event(this,
                    32839,
                    0, 0, installer));

            mAudioOptionWindow.setEventForControlWithID(1,
                new Event(this, 32877, 0, 0, null));

            mAudioOptionWindow.setHideOnButtonEvent(false);
            mAudioOptionWindow.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the notification from the page title with format 44, and sends a null message when
     * the title is empty. Nothing is sent when the view has no content.
     */
    void notifyPageLoad()
    {
        ContentSource contentSource =
            mBrowserWindow.GetView().getContentSource();
        if (contentSource == null) return;

        String pageTitle = contentSource.getTitle();
        String notifyMsg = null;
        if (!StringUtils.isEmpty(pageTitle))
        {
            notifyMsg = StringFormat.fromRsrc(44,
                                            pageTitle);
        }
        notifyPageLoad(notifyMsg);
    }

    /**
     * Sends at most one notification per load, because the flag is set only when a request starts
     * and is cleared here and by cancelPageNotify.
     */
    void notifyPageLoad(String message)
    {
        if (mNotifyPageLoad)
        {
            Browser.getInstance().notifyPageLoad(message);

            // don't notify same thing twice.
            mNotifyPageLoad = false;
        }
    }

    void cancelPageNotify()
    {
        mNotifyPageLoad = false;
    }

    /**
     * The URL is split into domain and path with Utils.getDomainAndPathForUrl; any failure is
     * ignored.
     */
    void updateCookiesLastMod(String urlStr)
    {
        try
        {
            String[] parsed = Utils.getDomainAndPathForUrl(urlStr);
            String host = parsed[0];
            String path = parsed[1];

            Browser.getInstance().getCookiesManager().updateCookiesTimeStamp(
                host, path);

        }
        catch (Exception ex) { }
    }

    /**
     * Synchronized because the current cache entry is read and written from more than one place,
     * including the download-complete handler and dumpKBC.
     */
    public CacheEntry GetCurrentCacheEntry() {
        synchronized(this) {
            return mCurrentCacheEntry;
        }
    }

    public void SetCurrentCacheEntry(CacheEntry inEntry) {
        synchronized(this) {
            mCurrentCacheEntry = inEntry;
        }
    }

    Parser GetParser()
    {
        return mParser;
    }

    Progress GetProgress()
    {
        return mProgress;
    }

    String GetCurrentURL()
    {
        return mCurrentURL;
    }

    String getPendingURL() {
        return mPendingURL;
    }

    String getLastURL()
    {
        return mLastURL;
    }

    /**
     * Fills the page information dialog with the title, character set and URL of the shown page.
     * It returns when no content is shown, and any exception is ignored. The https icon is chosen
     * from mCurrentURL.
     */
    void ShowPageInfo()
    {
        try
        {
            Browser browser = Browser.getInstance();
            KView view = mBrowserWindow.GetView();
            KDHTMLDocument document = view.getHTMLDocument();
            ContentSource content = view.getContentSource();
            if (content == null) return;

            String title = content.getTitle();
            String url = mCurrentURL;
            String encoding = "";

            if (title == null) title = "";
            if (url == null) url = "";
            if (document != null)
            {
                encoding = document.getCharset();
            }

            if (mPageInfoWindow == null)
            {
                mPageInfoWindow = browser.getResources().getDialog(61);
            }

            ImageView icon = (ImageView) mPageInfoWindow.getDescendantWithID(1);
            if (url.startsWith("https:"))
            {
                icon.setImage(browser.getBitmap(58));
            }
            else
            {
                icon.setImage(Browser.sBrowserIconLarge);
            }

            StaticTextBox textbox =
                (StaticTextBox) mPageInfoWindow.getDescendantWithID(2);
            textbox.setText(title);

            textbox = (StaticTextBox) mPageInfoWindow.getDescendantWithID(5);
            textbox.setText(encoding);

            textbox = (StaticTextBox) mPageInfoWindow.getDescendantWithID(3);
            textbox.setText(url);

            // Special code to resize dialog if necessary
            int maxHeight = Screen.getHeight() - 4;
            int dialogHeight = mPageInfoWindow.getHeight();
            if (dialogHeight > maxHeight)
            {
                // shrink the url box so the dialog fits the screen
                int diff = maxHeight - dialogHeight;

               int     contentHeight = textbox.getHeight();
                textbox.setHeight(contentHeight + diff);
                mPageInfoWindow.reflowChildren(textbox, diff);
            }
            mPageInfoWindow.centerOnScreen();

            mPageInfoWindow.show();
        }
        catch (Exception e) { }

    }

    /**
     * Empties the back list and puts back only the page now shown, under mCurrentURL and with no
     * referrer. When the view has no content the list stays empty.
     */
    void ClearBackList()
    {
        mBackList.RemoveAll();
        //re-add the current page
        KView view = mBrowserWindow.GetView();
        ContentSource contentSource = view.getContentSource();
        if (contentSource == null) return;
        String title = contentSource.getTitle();
        String url = mCurrentURL;
        mBackList.AddURL(url, null, title);
    }

    /**
     * Progress states are left alone while sub-resources are being fetched. With noRegress a new
     * state replaces the current one only when it is higher: at state 8, a request for 7 is
     * ignored. Any request for state 10 hides the indicator, even while fetching.
     */
    public void setNetworkState(int state, boolean noRegress) {
        // the progress state is held while sub-resources are fetched.
        int realNetworkState = getLoadState();
        if (realNetworkState != STATE_FETCH_SUBRESOURCES)
        {
            if (noRegress)
            {
                // If the current progress state is below new state
                // then set state.  It makes state transitions go forward.
                if (mProgress.GetState() < state)
                {
                    mProgress.SetState(state);
                }
            }
            else
            {
                mProgress.SetState(state);
            }
        }

        if (state == 10)
        {
            // done: hide the progress indicator.
            if (BDEBUG.NETWORK_VERBOSE)
            {
                BDEBUG.print("[BrowInst.setNetState] hide progress");
            }
            mProgress.Hide();
        }
    }

    public void setNetworkProgress(int progress) {
        mProgress.SetNetworkProgress(progress);
    }

    void setPageParsed(boolean flag) {
        mPageParsed = flag;
    }

    boolean getPageParsed() {
        return mPageParsed;
    }

    void setLastStatus(ErrorStatus status) {
        mLastStatus = status;
    }

    ErrorStatus getLastStatus() {
        return mLastStatus;
    }

    ResourceFetcher getResourceFetcher()
    {
        return mResourceFetcher;
    }

    FormSubmitter getFormSubmitHandler() {
        return mFormSubmitHandler;
    }

    /**
     * While paused the meta refresh timer and the scripts are stopped; resume restarts both.
     */
    boolean inPauseMode() {
        return mPaused;
    }

    void pause()
    {
        mPaused = true;
        if (mMetaRefreshTimer != null) mMetaRefreshTimer.stop();
        if (mJSWindowObject != null) mJSWindowObject.pause();
    }

    void resume()
    {
         mPaused = false;
         if (mMetaRefreshTimer != null) mMetaRefreshTimer.start();
         if (mJSWindowObject != null) mJSWindowObject.resume();
    }

    /**
     * Created on first use: taken from the current document's window, or built new for this
     * instance when the view has no document.
     */
    JSWindowObject getJSWindowObject()
    {
        if (mJSWindowObject == null)
        {
            // we have to lazy load JSWindowObject
            KView v = getBrowserWindow().GetView();
            KDHTMLDocument doc = v.getHTMLDocument();
            if (doc == null)
            {
                mJSWindowObject = new JSWindowObject(this);
            }
            else
            {
                mJSWindowObject = (JSWindowObject)doc.getWindow();
            }
        }
        return mJSWindowObject;
    }

    void setJSWindowObject(JSWindowObject o) {
        mJSWindowObject = o;
    }

    /**
     * Dispatch a given event.
     */
    private final void dispatchEvent(int type)
    {
        // dispatch the event only if scripts are not in abort mode.
        if (mJSWindowObject != null && mJSWindowObject.abortScriptsDuringLoading())
        {
            return;
        }

        KDHTMLEvent event = new KDHTMLEvent();
        KView view = mBrowserWindow.GetView();
        KDHTMLDocument doc = view.getHTMLDocument();
        KDEventDispatcher ed = (KDEventDispatcher)view.getScriptHandler();

        if (doc != null)
        {
            // the document event is sent to the body element.
            event.initEvent((KDHTMLBodyElement)doc.getBody(), type);
            ed.sendEvent(event);
        }
    }

    void setLoadState(int state)
    {
        mLoadState = state;
    }

    int getLoadState()
    {
        return mLoadState;
    }

    /**********************************************************************
     **********************************************************************
    // DIALOG STUFFS
     **********************************************************************
     **********************************************************************/

    void setScriptDialog(ScriptDialog dlog)
    {
        mScriptDialog = dlog;
    }

    /**
     * The argument is not used; the stored dialog is returned.
     */
    ScriptDialog getScriptDialog(ScriptDialog dlog)
    {
        return mScriptDialog;
    }

    void hideScriptDialog()
    {
        if (mScriptDialog!=null && mScriptDialog.isVisible())
        {
            mScriptDialog.hide();
        }
        // no explicity delete here, as gc should get to it.
    }

    /**********************************************************************
     **********************************************************************/

    ByteCounter getByteCounter()
    {
        return mByteCounter;
    }

    ByteCountTransaction getCurrentByteCountTransaction()
    {
        return mCurrentByteCountRecord;
    }

    /*
     *******************************************************************
     * Some timer states that are useful for tracking the page fetch
     * time.
     ********************************************************************/
    void startTimers()
    {
        if (BDEBUG.REQUEST_PERF)
        {
            if (mTotalTimer == null) mTotalTimer = new SimpleTimer();
            if (mInitialImpressionTimer == null) mInitialImpressionTimer = new SimpleTimer();
            mInitialDataLoadedTime = 0;
            mTotalTimer.startTimer();
            mInitialImpressionTimer.startTimer();
        }
    }

    /*
     **********************************************************************
     *  This reports stats for REQUEST_PERF
     **********************************************************************/
    void reportStats()
    {
        if (BDEBUG.REQUEST_PERF)
        {
            BDEBUG.print("##### Time Stats #####");
            BDEBUG.print("#  initial_data_loaded="+mInitialDataLoadedTime);
            BDEBUG.print("#  parse="+mParser.getParsingTime());
            BDEBUG.print("#  initial_impr="+ mInitialImpressionTimer.getTime() );
            BDEBUG.print("#  total="+mTotalTimer.getTime());
            BDEBUG.print("######################");
            mInitialImpressionTimer.startTimer();
        }
    }


    /*
     *********************************************************************
     * Scripting test related
     *********************************************************************/

    void dumpKimbaTree()
    {
        KView kview =  mBrowserWindow.GetView();
        kview.dumpTree();
    }

    void dumpKBC(String filename)
    {
        if (Config.SIMULATOR())
        {
            CacheEntry entry = GetCurrentCacheEntry();
            if (entry == null)
            {
                BDEBUG.print("The page is not cached, so dumpKBC failed.");
                return;
            }
            URL url = null;
            try {
                url = new URL(entry.getURL());
            }
            catch (MalformedURLException e) {
                BDEBUG.print("dumpKBC: " + e.getMessage());
            }
            BDEBUG.print("dumpKBC: url="+url);

            int tmpBytesLen = entry.getStream().getSize() -
                              entry.getContentOffset();
            byte[] tmpBytes = new byte[tmpBytesLen];
            System.arraycopy(entry.getStream().getBytes(),
                             entry.getContentOffset(),
                             tmpBytes, 0, tmpBytesLen);

            String path = "./kimba_tests/out/";
            if (filename == null) {
                String host = url.getHost();
                String file = url.getFile();

                StringBuffer strBuf = new StringBuffer();

                if (host.startsWith("www.")) host = host.substring(4);
                int slash = file.lastIndexOf('/');
                if (slash != -1) file = file.substring(slash + 1);

                strBuf.append(host);
                if (!StringUtils.isEmpty(file)) {
                    strBuf.append('_');
                    strBuf.append(file);
                }
                strBuf.append(".kbc");
                filename = strBuf.toString();
            }

            FileReader.write(tmpBytes, path, filename);
        }
    }

    // KRequestHandler interface implementation
    public void urlRequest(String absoluteUrl)
    {
        sendEvent(32878, 0, 0, absoluteUrl);
    }

    /**
     * Posts a 32867 event so the picker is opened from receiveEvent.
     */
    public void filePickingRequest(KDHTMLInputElement elem)
    {
        sendEvent(32867, 0, 0, elem);
    }


    /**
     * Keeps the load state in line with the resource fetcher: work queued while idle starts a
     * fetch, and an empty queue ends STATE_FETCH_SUBRESOURCES. The other states are left
     * unchanged.
     */
    void doPeriodicWork()
    {
        switch(getLoadState())
        {
            case BrowserInstance.STATE_IDLE:
                if (!mResourceFetcher.isEmpty())
                {
                    setLoadState(BrowserInstance.STATE_FETCH_SUBRESOURCES);
                    mResourceFetcher.fetchResources();
                }
                break;
            case BrowserInstance.STATE_FETCH_SUBRESOURCES:
                if (mResourceFetcher.isEmpty())
                {
                    setLoadState(BrowserInstance.STATE_IDLE);
                }
                break;
        }
   }

    /**
     * The window was already obtained by the field initializer. The back list, progress display,
     * parser, resource fetcher and form handler all get this instance, so each can call back into
     * it.
     */
    public BrowserInstance()
    {
        mBrowserWindow.Init(this);
        mBrowserWindow.show();
        mBackList = new BackList(this, 50);
        mProgress = new Progress(this);
        mParser = new Parser(this);
        mResourceFetcher = new ResourceFetcher(this);
        mFormSubmitHandler = new FormSubmitHandler(this);
        // mJSWindowObject object lazily gets built.
    }
}
