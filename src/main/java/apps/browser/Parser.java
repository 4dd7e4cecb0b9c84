/*
 * Runs page parsing on its own thread. parse() stores a request in the shared PendingRequest and
 * wakes the thread. The run loop takes that request, reads the stream header, builds a
 * KDHTMLDocument and feeds it to a kimba parser in byte-limited slices, adapting the slice size
 * and scroll targets between slices. It then maps the outcome to error statuses and events, and
 * cleanup() drops the stream, parser and document. stopParsing() sets mAbort, while the request
 * handoff and parser access synchronize on this object.
 */
package apps.browser;

import danger.app.Event;
import danger.io.DataNotAvailableException;
import danger.io.DataTruncatedException;
import danger.io.ProgressiveInputStream;
import danger.kimba.KDHTMLBodyElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDHTMLElement;
import danger.kimba.KUtils;
import danger.kimba.KView;
import danger.system.Hardware;
import danger.util.SimpleTimer;
import danger.util.URLHelper;

import java.io.IOException;

// The Parser Thread class
//
public class Parser implements Runnable
{
    /**
     * Outcome codes for one parse pass; run() maps each non-zero code to an ErrorStatus and
     * page-load event, except kOutOfMemory, which gets a browser event instead.
     */
    static final int        kNoError                 = 0;
    static final int        kReadError               = 1;
    static final int        kAborted                 = 2;
    static final int        kTruncatedError          = 3;
    static final int        kPageContainsNoDataError = 4;
    static final int        kOutOfMemory             = 5;
    /**
     * Slice size used before the first layout and whenever a slice changed visible content, so the
     * view is invalidated more often.
     */
    static final int        MAX_BYTES_TO_PARSE_1     = 1024;  // parse at most this much before returning to redraw
    /**
     * Larger slice used once the first layout is already taller than the window, or when a slice
     * changed nothing on screen.
     */
    static final int        MAX_BYTES_TO_PARSE_2     = 2048;  // parse at most this much before returning to redraw
    /**
     * Sleep in ms the first time the parser starves for data; later waits on the same page use
     * YIELD_TIMEOUT_300.
     */
    static final int        YIELD_TIMEOUT_100        = 100;
    static final int        YIELD_TIMEOUT_300        = 300;
    /**
     * Checked before each loop pass and before waiting; once true the thread leaves run().
     */
    boolean                 mShutdown;
    BrowserInstance         mBrowserInstance;
    /**
     * Single-slot handoff between parse() and run(); a newer request overwrites one not yet taken.
     */
    PendingRequest          mPendingRequest;
    ProgressiveInputStream  mStream;
    KDHTMLDocument          mDocument;
    /**
     * Last known progress, refreshed from the kimba parser by getProgress() and reset to 0 for
     * each request.
     */
    int                     mProgress;
    /**
     * Set by stopParsing() and cleared when run() takes the next request; checked before every
     * slice so an abort throws out of the parse loop.
     */
    boolean                 mAbort;
    /**
     * Created per page under the lock and nulled by cleanup(); readers test it for null under the
     * same lock.
     */
    danger.kimba.Parser     mKimbaParser;
    SimpleTimer             mTimer;

    /**
     * Prints msg with the time since ts and returns the new timestamp for the next call, e.g. ts
     * 1000 and now 1040 prints 40ms and returns 1040; returns 0 when parser debugging is off.
     */
    int debugStage(String msg, int ts)
    {
        if(BDEBUG.PARSER) {
            int now = Hardware.getSystemTime();
            BDEBUG.print("[Parser] " + msg + ", " + (now - ts) + "ms");
            return now;            
        }
        return 0;
    }
    
    /**
     * Returns 0 unless request-performance timing is on, in which case mTimer holds the last parse
     * duration.
     */
    int getParsingTime()
    {
        int time = 0;
        if(BDEBUG.REQUEST_PERF) time = mTimer.getTime();
        return time;
    }
    
    /**
     * A null stream is ignored without touching the current parse; otherwise the running parse is
     * aborted before the new request is queued.
     */
    void parse(String requestURL, String referer, ProgressiveInputStream stream)
    {
        if(stream == null) {
            return;
        } else {
			this.stopParsing();
        }

        mProgress = 0;
		synchronized(this) {
			// Overwrites any request not yet taken and wakes run() if it is waiting for work.
			mPendingRequest.Set(requestURL, referer, stream);
			this.notify();
		}
	}

    int getProgress()
    {
        synchronized (this)
        {
            // While aborted or between pages the last stored value is returned instead of querying
            // a parser.
            if (!mAbort && null != mKimbaParser)
                mProgress = mKimbaParser.getParsingProgress();
        }
        return mProgress;
    }

    /**
     * Check to see if the document is still running scripts
     * @return true/false depending on if it's running scripts
     */
    boolean isRunningScripts()
    {
        boolean retVal = false;
        synchronized (this)
        {
            // False once aborted or when no parser exists.
            if (!mAbort && null != mKimbaParser)
                retVal = mKimbaParser.isRunningScripts();
        }
        return retVal;
    }

    void stopParsing()
    {
        synchronized(this)
        {
            // mAbort alone makes run() throw out of its loop before the next slice; abort() also
            // interrupts the kimba parse in progress.
            mAbort = true;
            if (null != mKimbaParser)
            {
                BDEBUG.print("[Parser] stop parsing");
                mKimbaParser.abort();
            }
        }
    }

    /**
     * Fires event 7 on the current body, then detaches the script window object from the browser
     * instance and the old document, so the next page starts without it; exceptions are only
     * logged.
     */
    void unload()
    {
        try
        {
            KView              view = mBrowserInstance.getBrowserWindow().GetView();
            KDHTMLDocument     doc  = view.getHTMLDocument();
            KDHTMLBodyElement  body = null;
    
            // ping the onunload
            JSWindowObject jsWin = mBrowserInstance.mJSWindowObject;
            if (doc != null)
                body = (KDHTMLBodyElement)doc.getBody();
            if (body != null && jsWin != null)
            {
                if (BDEBUG.DEBUG_ERROR && jsWin.allowTimedScripts())
                    BDEBUG.print("current page has not been fully shutdown.");
                KUtils.fireEvent(body, 7);
            }
            mBrowserInstance.setJSWindowObject(null);
            if (doc != null)
                doc.setWindow(null);
        }
        catch (Exception ex)
        {
            if (BDEBUG.DEBUG_INFO)
            {
                BDEBUG.print("[Parser.unload] caught "+ex);
                ex.printStackTrace();
            }
        }
    }

	/**
	 * If requestURL and url are the same apart from the fragment, lets the browser instance add the fragment back.
	 */
	private final String addFragmentToURL(String requestURL, String url)
	{
		if (URLHelper.equalURLNoFragment(requestURL, url))
            return mBrowserInstance.addFragmentToURL(url);
        return url;
	}

    /**
     * Loops until mShutdown: takes the pending request, parses it if its header is valid, reports
     * the outcome, cleans up, then waits for parse() to queue another request. A Throwable
     * escaping a pass leads only to cleanup(), so the thread keeps serving.
     */
    public void run()
    {
        PageLoadedArg    pageLoadArg;
        String           requestURL = null;
        String           url        = null;
        String           referer    = null;
        BackURL          pendingBackURL;
        KDHTMLElement    anchorNode;
        String           target;
        KView            view;
        BrowserWindow    browserWin;
        ResourceFetcher  resourceFetcher;
        JSWindowObject   jsWindowObject;
		boolean          initialPageLoaded;
		Browser          browser = Browser.getInstance();
		int              error = kNoError;

        while (!mShutdown)
        {
			try
			{
				boolean doParse = true;
				jsWindowObject  = null;
				Progress progress = mBrowserInstance.GetProgress();

				error = kNoError;
				mProgress = 0;

				synchronized(this)
				{
                    // Claiming the request and emptying the slot happen in one locked step, so
                    // parse() cannot slip a request in between; mAbort is reset because an earlier
                    // stopParsing() targeted the previous page.
                    mAbort = false;
					mStream      = mPendingRequest.mStream;
					requestURL   = mPendingRequest.mRequestURL;
					referer      = mPendingRequest.mReferer;
					mPendingRequest.Set(null, null, null);
				}

				if (mStream != null)
				{
					int      lastModified;

					lastModified = 0;
					try
					{
						// Rewinds so the header is read from the start.
						mStream.resetStream();
						int type;

						type = mStream.readShort();
						// Only content whose first short is 9 is parsed; anything else is skipped
						// without error events and the thread goes back to waiting.
						if (type == 9)
						{
							int dataSize, version;

							version     = mStream.readShort();
							url         = mStream.readString();

							// skip unused header fields
							mStream.readShort();
							mStream.readShort();

							mStream.readInt();
							mStream.readInt();
							// Version 1 headers lack this field, so lastModified stays 0 for them.
							if (version > 1)
								lastModified = mStream.readInt(); // last modified date
							dataSize = mStream.readVarLength();    // data size
							if (BDEBUG.DEBUG_VERBOSE)
								BDEBUG.print("[Parser] kbc size = "+dataSize);
						}
						else
						{
							doParse = false;
						}
					}
					catch (IOException ex)
					{
						// An unreadable header is skipped the same way as an unknown type.
						doParse = false;
						if (BDEBUG.DEBUG_ERROR)
							BDEBUG.print("[Parser] parse header caught "+ex);
					}

					if (doParse)
					{
						int ts = 0;

						if (BDEBUG.PARSER)
						{
							ts = Hardware.getSystemTime();
							BDEBUG.print("[Parser] begin " + url);
						}

						// The old page is unloaded before a new script window object replaces it
						// below.
						unload();

						synchronized (this)
						{
							if (BDEBUG.PARSER) ts = debugStage("init kbcParser...", ts);
							// With scripting disabled jsWindowObject stays null, and the batched
							// script run after parsing is skipped.
							if (!Pref.getDisableScripting())
								jsWindowObject = new JSWindowObject(mBrowserInstance);
							if (BDEBUG.PARSER) ts = debugStage("new jsWinObj", ts);
							mKimbaParser = new danger.kimba.Parser(jsWindowObject);
						}

						browserWin = mBrowserInstance.getBrowserWindow();
						view       = browserWin.GetView();
						mDocument  = new KDHTMLDocument();
						if (BDEBUG.PARSER) ts = debugStage("new htmldoc", ts);

						mDocument.setContentStream(mStream);
						mDocument.setPageURL(addFragmentToURL(requestURL,url));
						mDocument.setPageReferer(referer);
						mDocument.setRequestHandler(mBrowserInstance);
						mDocument.setResourceLoader(browser.getCacheResourceLoader());
						mDocument.setFormSubmitHandler(mBrowserInstance.getFormSubmitHandler());
						mDocument.setDisplayImage(Pref.getDisplayImage());
						mDocument.setDisableScripting(Pref.getDisableScripting());
						mDocument.setView(view);
						mDocument.setLastModifiedInt(lastModified);
						mDocument.setWindow(jsWindowObject);
						if (jsWindowObject != null)
							jsWindowObject.setDocument(mDocument);
						
						resourceFetcher = mBrowserInstance.getResourceFetcher();
						mDocument.setResourceDigest(resourceFetcher);
						// A progress state of 8 or above is set back to 8; lower states are left
						// alone.
						if(progress.GetState() >= 8) progress.SetState(8);

						if (BDEBUG.REQUEST_PERF)
						{
							mTimer = new SimpleTimer();
							mTimer.startTimer();
						}
						int i = 0;
						int maxBytesToParse = MAX_BYTES_TO_PARSE_1;
						initialPageLoaded = false;
						int lastDocHeight = 0;
						int windowHeight = view.getHeight();
						int docHeight = 0;
						int yieldTimeout = YIELD_TIMEOUT_100;

						//cache back URL info in case user press back before image got constructed
						pendingBackURL = mBrowserInstance.mPendingBackURL;
						//cache the target name, in case the user clicks before image was constructed
						target = null;
						pageLoadArg = new PageLoadedArg(mDocument, requestURL);
						if(pendingBackURL == null) { // pending back request has higher priority than pending target
							target = mBrowserInstance.mPendingTarget;
						}
						// With non-blocking reads the kimba parser throws
						// DataNotAvailableException when it runs ahead of the download instead of
						// blocking, so the loop can update the view and notice aborts meanwhile.
						mStream.setIsBlocking(false);
						try
						{
							// A stream already consumed to its end after the header has no page
							// body and is reported as kPageContainsNoDataError.
							if (mStream.getReadOffset() != mStream.getSize())
							{
								mBrowserInstance.updateCookiesLastMod(url);
								while (!mKimbaParser.isFinished())
								{
									boolean waitAWhile = false;
									// Throwing IOException sends an abort through the read-error
									// catch, where mAbort keeps it from being recorded as
									// kReadError.
									if (mAbort) throw new IOException();
									if(BDEBUG.PARSER) ts = debugStage(i + "", ts);
									mKimbaParser.setMaxBytesToParseBeforeReturnToCaller(maxBytesToParse);
									try
									{
										mKimbaParser.parse(mDocument);
									}
									catch (DataNotAvailableException ex)
									{
										waitAWhile = true;
									}
									if (!initialPageLoaded)
									{
										// The first slice giving a positive page length counts as
										// the initial load, reported to the browser instance once;
										// if that content already exceeds the window, e.g. height
										// 450 in a 300 window, slices grow to
										// MAX_BYTES_TO_PARSE_2.
										docHeight = mDocument.getAvailablePageLength();
										if ( docHeight > 0)
										{
											initialPageLoaded = true;
											lastDocHeight = docHeight;
											if (docHeight > windowHeight)
												maxBytesToParse = MAX_BYTES_TO_PARSE_2;
											if(BDEBUG.PARSER) BDEBUG.print("[Parser] initial page loaded, pageY = " + docHeight);
											mBrowserInstance.InitialPageLoaded(pageLoadArg.mRequestURL, pageLoadArg.mContentSource);
										}
									}
									else
									{
										int pageYOffset = view.getDocYOffset();
										docHeight = mDocument.getAvailablePageLength();
										// Redraws only when the length changed and the new content
										// can be on screen. E.g. offset 0, window 300, last 200,
										// now 260 invalidates and drops to 1024-byte slices; last
										// 500, now 560 does not, and uses 2048.
										if ( docHeight != lastDocHeight && (docHeight >= pageYOffset) && lastDocHeight < pageYOffset + windowHeight)
										{
											browserWin.invalidate();
											maxBytesToParse = MAX_BYTES_TO_PARSE_1;
										}
										else
											maxBytesToParse = MAX_BYTES_TO_PARSE_2;
										lastDocHeight = docHeight;
									}
									// The saved back position is requested by one event once the
									// page is longer than the saved offset and has more focusable
									// nodes than the saved focus index; until then it is rechecked
									// after every slice.
									if(pendingBackURL != null)
									{
										int offsetY = pendingBackURL.GetScrollPosition();
										int focusIndex = pendingBackURL.GetFocusIndex();
										int numFocusableNodesAvailable = mDocument.getFocusableNodesCount();
										//if have already load to scroll position, scroll the view to it
										if((lastDocHeight > offsetY) && (focusIndex < numFocusableNodesAvailable)) {
											mBrowserInstance.sendEvent(new Event(32837, 0, 0, null));
											pendingBackURL = null;
										}
									}
									//if user has clicked a anchor, scroll to it when it is available
									if(target != null && target.length() != 0) {
										anchorNode = mDocument.findAnchorNode(target);
										if(anchorNode != null) {
											mBrowserInstance.sendEvent(new Event(32835, 0, 0, target));
											// Clearing target makes the scroll request go out only
											// once.
											target = null;
										}
									}
									// Starved slices sleep 100 ms the first time and 300 ms after
									// that while the download catches up; an interrupt only ends
									// the sleep early.
									if (waitAWhile)
									{
										if (BDEBUG.PARSER) BDEBUG.print("[Parser] starved for data...");
										try
										{
											java.lang.Thread.sleep(yieldTimeout);
											yieldTimeout = YIELD_TIMEOUT_300;
										}
										catch (InterruptedException ex)
										{
										}
									}
									i++;
								}
								mDocument.resetRedrawRect();
							}
							else
							{
								error = kPageContainsNoDataError;
							}
						}
						catch (DataTruncatedException e)
						{
							if (BDEBUG.DEBUG_INFO)
								BDEBUG.print("[Parser] got truncated data");
							error = kTruncatedError;
						}
						catch (IOException e)
						{
							// An IOException raised during an abort leaves error at kNoError here;
							// it becomes kAborted below.
							if (!mAbort)
							{
								if (BDEBUG.DEBUG_INFO)
									BDEBUG.print("[Parser] caught "+e);
								error = kReadError;
							}
						}
						catch (OutOfMemoryError e)
						{
							error = kOutOfMemory;
						}
						catch (Throwable e)
						{
							if (BDEBUG.DEBUG_ERROR)
							{
								BDEBUG.print("[Parser] caught "+e);
								e.printStackTrace();
							}
							error = kReadError;
						}
                        if (BDEBUG.REQUEST_PERF) mTimer.stopTimer();
						// The fetcher's busy flag is cleared whatever the outcome.
						resourceFetcher.setBusyCollectingResources(false);
						ErrorStatus errorStatus = null;
						boolean stopDownload = false;
						boolean handleParsedPage = true;
						// An abort overrides any error recorded above.
						if (mAbort)
						{
							if(BDEBUG.PARSER) BDEBUG.print("[Parser] aborted");
							error = kAborted;
						}

						// Out-of-memory sends only the browser-level event, with no error status
						// or page-load error event.
						if(error == kOutOfMemory)
							browser.sendEvent(32866, 0, 0, null);
						else
						{
							// kAborted falls through to share kTruncatedError's status but also
							// suppresses page handling; read and no-data errors also stop the page
							// load; kNoError leaves errorStatus null.
							switch (error)
							{
							case kReadError:
								errorStatus = new ErrorStatus(-10);
								stopDownload = true;
								break;
							case kAborted:
								handleParsedPage = false;
							case kTruncatedError:
								errorStatus = new ErrorStatus(-11);
								break;
							case kPageContainsNoDataError:
								stopDownload = true;
								handleParsedPage = false;
								errorStatus = new ErrorStatus(-9);
								break;
							}
							pageLoadArg.setError(errorStatus);
							if(error != kNoError)
							{
								mBrowserInstance.sendEvent(32832, 0, 0, pageLoadArg);
								if (stopDownload)
									mBrowserInstance.stopPageLoad();
							}
						}
						if (handleParsedPage)
						{
							// A page that never produced layout still gets InitialPageLoaded here,
							// so the instance sees it once even when blank.
							if (!initialPageLoaded)
							{
								if (BDEBUG.PARSER) BDEBUG.print("[Parser] calling InitPageParsed late, blank page?");
								initialPageLoaded = true;
								mBrowserInstance.InitialPageLoaded(pageLoadArg.mRequestURL, pageLoadArg.mContentSource);
							}
							if (error != kOutOfMemory)
							{
								if (jsWindowObject != null)
								{
									// Batched scripts run after parsing with out-of-memory
									// handling deferred around them; an abort during them still
									// cancels the page-loaded event.
									jsWindowObject.setDeferOutOfMemoryHandling(true);
									mKimbaParser.runBatchedScripts();
									jsWindowObject.setDeferOutOfMemoryHandling(false);
								}
								if (mAbort)
									handleParsedPage = false;
								// Page errors are used only when parsing itself reported none:
								// flag 2 sends the browser event, and flag 1 wins over flag 4,
								// e.g. errors 5 gives -8 and errors 6 gives -12 plus the event.
								if (errorStatus == null)
								{
									int pageError = mDocument.getErrors();
									int translatedError = 0;
									if ((pageError & 2) != 0)
										browser.sendEvent(32866, 0, 0, null);
									if ((pageError & 1) != 0)
										translatedError = -8;
									else if ((pageError & 4) != 0)
										translatedError = -12;
									if (translatedError != 0)
									{
										errorStatus = new ErrorStatus(translatedError);
										pageLoadArg.setError(errorStatus);
										mBrowserInstance.sendEvent(32832, 0, 0, pageLoadArg);
									}
								}
							}
						}
						if (handleParsedPage)
						{
							if (BDEBUG.PARSER) BDEBUG.print("[Parser] send page_loaded event");
							browser.sendEvent(new Event(mBrowserInstance, 32825, 0, 0, pageLoadArg));
						}
						// References are dropped so the finished page can be collected while the
						// thread waits.
						progress.SetURL(null, false);
						cleanup();
						jsWindowObject = null;
						requestURL = null;
						url = null;
						referer = null;
						browserWin = null;
						view = null;
						progress = null;
						resourceFetcher = null;
						pendingBackURL = null;
						target = null;
						pageLoadArg = null;
						errorStatus = null;
						if (BDEBUG.PARSER)
							BDEBUG.print("[Parser] end " + url);
					}
				}

				synchronized(this)
				{
					// The wait is skipped when a request arrived during the parse; parse()
					// notifies under the same lock, so a request queued before this check is not
					// missed.
					if(mShutdown == false && mPendingRequest.mStream == null)
						this.wait();
				}
			}
			catch (Throwable ex)
			{
				// Any failure, including an interrupted wait, cleans up and goes round the loop
				// again.
				cleanup();
			}
        }
    }

    /**
     * Rewinds and releases the stream and drops the parser and document under the lock, so
     * getProgress() and isRunningScripts() then see no parser.
     */
    private final void cleanup()
    {
        synchronized(this)
        {
            mStream.resetStream();
            mStream = null;
            mKimbaParser = null;
            mDocument = null;
        }
    }
    
    /**
     * Starts the parser thread at once; its first pass finds no request and waits on this object
     * until parse() supplies one.
     */
    public Parser(BrowserInstance browserInstance)
    {
        mBrowserInstance = browserInstance;
        mPendingRequest = new PendingRequest();
        if(BDEBUG.REQUEST_PERF) mTimer = new SimpleTimer();
        new Thread(this, "kbcParser").start();
    }
}
