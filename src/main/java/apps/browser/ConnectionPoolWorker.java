package apps.browser;

import danger.app.Application;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.io.DataTruncatedException;
import danger.io.Service;
import danger.io.Storable;
import danger.system.Config;
import danger.system.HardwareCapabilities;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.ui.ColorSpace;
import danger.util.SimpleTimer;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Vector;

public class ConnectionPoolWorker extends Listener
  implements Runnable {

    // retry the connection this many times
    // after an IOException upon opening it
   
private static final int kConnectionRetryCount = 2;

    // When an URL is detected as "pending", the first retry
    // is scheduled after this delay; mPendingURLTimeout is
    // doubled after each further attempt.
private static final int kPendingURLRetryDelay = 60 * 1000; // unit is ms

    // If, after some attempts, the mPendingURLTimeout is longer
    // than kMaxPendingURLTimeout, it is capped at kMaxPendingURLTimeout.

private static final int kMaxPendingURLTimeout = 30 * 60 * 1000;

    // Defines a percentage of the total progress that corresponds to
    // the percentage of the main document download. In other words,
    // how much of this total progress correelates to the main
    // document download states. The rest of the progress is spread
    // among all the subfiles. These numbers should add up to 100.

private static final int kMainDocProgressWeight = 50;

    // Browser can use only 1 version of kbc protocol independent of the
    // build. This constant is initialized with the supported by browser
    // version of kimba protocol and can be changed via
    // setKimbaProtocolVersion().

private static short kKimbaProtocolVersion = 5;

private final void _debug(String msg) {
    BDEBUG.print("ConnWorker[" + mIndex + "]: " + msg);
}

public boolean receiveEvent(Event e) {
    if (e.type == -26) {
        if (BDEBUG.NETWORK_VERBOSE) {
            _debug("check pending request...");
        }
        if (mPending)
            Browser.getInstance().getNetworkDispatcher().handlePendingRequest(this);
        return true;
    }
    return super.receiveEvent(e);
}

/* package */
void setIndex(int i) {
    mIndex = i;
}

/* package */
int getIndex() {
    return mIndex;
}

/* package */
void setConnection(NetworkConnection connection) {
    mConnection = connection;
}

/* package */
int getTotalDownloadBytes() {
    return mMainDocTotalBytes;
}

/* package */
int getDownloadedBytes() {
    return mMainDocDownloadedBytes;
}

/* package */
void setDownloadedBytes(int numBytes) {
    mMainDocDownloadedBytes = numBytes;
}

/* package */
int getMainDocProgressWeight() {
    return mMainDocProgressWeight;
}

/* package */
int getSubfilesCount() {
    return mSubfilesCount;
}

/* package */
int getSubfilesDownloaded() {
    return mSubfilesDownloaded;
}

/* package */
void setSubfilesDownloaded(int num) {
    mSubfilesDownloaded = num;
}

/* package */
void progressInit() {
    // When there are no subfiles, the main document keeps the full 100 percent of progress.
    if (mSubfilesCount > 0)
        mMainDocProgressWeight = kMainDocProgressWeight;
    // else already set to 100 by resetProgressStates(), see below
}

/* package */
void resetProgressStates() {
    mMainDocTotalBytes = 0;
    mMainDocDownloadedBytes = 0;
    mSubfilesCount = 0;
    mSubfilesDownloaded = 0;
    mMainDocProgressWeight = 100;
}

/* package */
void initTimers() {
    if (BDEBUG.REQUEST_PERF) {
        if (mTimer == null)
            mTimer = new SimpleTimer();

        if (mInitialDataLoadedTimer == null)
            mInitialDataLoadedTimer = new SimpleTimer();
    }
}

/* package */
void startInitialDataLoadedTimer() {
    if (mInitialDataLoadedTimer != null)
        mInitialDataLoadedTimer.startTimer();
}

/* package */
void stopInitialDataLoadedTimer() {
    if (mInitialDataLoadedTimer != null)
        mInitialDataLoadedTimer.stopTimer();
}

/* package */
int getInitialDataLoadedTime() {
    if (mInitialDataLoadedTimer != null)
        return mInitialDataLoadedTimer.getTime();
    return 0;
}

/* package */
boolean isMainDocDownloaded() {
    // A total of 0 means no DocBegin has been seen yet, so nothing counts as downloaded.
    if (mMainDocTotalBytes != 0 &&
            mMainDocDownloadedBytes >= mMainDocTotalBytes)
        return true;

    return false;
}

/* package */
public void run() {
    if (BDEBUG.NETWORK_VERBOSE) {
        _debug(this + " running");
    }

    mReaderActive = true;
    mAborted = false;

    // The loop runs until the connection is closed. Every fatal catch closes the connection, so
    // each failure ends the thread instead of repeating forever.
    while (mConnection.getIsConnected()) {
        try {
            Storable obj = mConnection.readObject();

            if (BDEBUG.LOW_MEM_TEST_NETWORK_READER && !Config.hasOption("external")) {
                Browser.getInstance().sendEvent(-114);
                throw new OutOfMemoryError(); // simulate low mem
            }

            if (obj != null) {
                if (BDEBUG.NETWORK_INFO) {
                    _debug("reader got " + obj);
                }

                switch (obj.getClassID()) {
                case 8: // cookies
                    {
                        CookiesMessage cookiesMsg = (CookiesMessage) obj;
                        Browser.getInstance().getCookiesManager().handleServerCookieMessage(cookiesMsg);
                    }
                    break;

                case 11: // document begin
                    handleDocBegin((DocBeginMessage) obj);
                    break;

                case 12: // document end
                    handleDocEnd();
                    break;

                case 13: // error
                    handleErrors((ErrorMessage) obj);
                    break;

                case 14: { // certificate approval request
                    CertificateApprovalRequestMessage certMsg = (CertificateApprovalRequestMessage) obj;
                    // handle this message together with UI(alert dialog) objects
                    mActiveRequest.mListener.sendEvent(
                        32821, 0, 0, certMsg);
                }
                break;

                case 16: { // authentication information request
                    AuthenticationInformationRequestMessage authMsg = (AuthenticationInformationRequestMessage) obj;
                    // handle this message together with UI(alert dialog) objects
                    mActiveRequest.mListener.sendEvent(
                        32820, 0, 0, authMsg);
                }
                    break;
                }
            }
        } catch (DataTruncatedException ex) {
            // mAborted is set by cancelRequest(), which closes the connection itself. The expected
            // read failure is swallowed here and the flag is cleared.
            if (!mAborted) {
                if (BDEBUG.NETWORK_ERROR) {
                    _debug("reader caught " + ex);
                }
                mConnection.closeConnection();
            } else {
                mAborted = false;
            }
        } catch (IOException ex) {
            if (!mAborted) {
                // Only a failure on a main document is reported to its listener. Failures on
                // subordinate resources are dropped without a message.
                if (mActiveRequest != null && !mActiveRequest.isSubordinateResource()) {
                    ErrorStatus errorStat = new ErrorStatus(-2);
                    mActiveRequest.mListener.sendEvent(32831, 0, 0, errorStat);
                    hideProgress();
                }

                if (BDEBUG.NETWORK_ERROR) {
                    _debug("reader caught " + ex);
                }
                mConnection.closeConnection();
            }
            else {
                mAborted = false;
                if (BDEBUG.NETWORK_VERBOSE)
                    _debug("IOEx, abort!");
            }
        } catch (OutOfMemoryError ex) {
            if (BDEBUG.NETWORK_ERROR) {
                _debug("reader caught " + ex);
                ex.printStackTrace();
            }
            Browser.getInstance().sendEvent(32866, 0, 0, null);
            
            hideProgress();
            mConnection.closeConnection();
        } // catch OutOfMemoryError
        catch (Throwable ex) {
            // just in case other exceptions are missed
            if (BDEBUG.NETWORK_ERROR) {
                _debug("reader caught " + ex);
                ex.printStackTrace();
            }
            hideProgress();
            mConnection.closeConnection();
        }
    }

    mAborted = false;

    // the connection is closed, so the worker is free again
    notifyPoolAvailability();

    // This is cleared only after the pool is notified. Until then, cancelRequest() leaves the
    // notification to this thread so the pool is not notified twice.
    mReaderActive = false;

    if (BDEBUG.NETWORK_VERBOSE) {
        _debug("reader finished");
    }
} // run

/* package */
void hideProgress() {
    if ((mActiveRequest != null) && (mActiveRequest.mListener instanceof NetworkProgressListener)) {
        NetworkProgressListener progressListener = (NetworkProgressListener)
        	mActiveRequest.mListener;
        progressListener.setNetworkState(
            10, false);
    }
}

/* package */
void handleDocBegin(DocBeginMessage message) {
    mMainDocTotalBytes = message.getMainDocTotalSize();
    mSubfilesCount = message.getSubfilesCount();
    if (BDEBUG.NETWORK_INFO)
        _debug("kbc bytes = " + mMainDocTotalBytes);

    progressInit();

    // Script cache entries stay locked from DocBegin until handleDocEnd unlocks them. An error or
    // closed connection between the two leaves them locked.
    Browser.getInstance().getCache().lockScriptEntries(true);
}

/* package */
void handleDocEnd() {
    if (mTimer != null && mActiveRequest != null) {
        FetchMessage fetchMsg = (FetchMessage) mActiveRequest.getMessage();

        mTimer.stopTimer();

        if (BDEBUG.REQUEST_PERF)
            _debug("Total download time(" + fetchMsg.getURL() + ") = " + mTimer.getTime());
    }

    if (mActiveRequest != null && !mActiveRequest.isSubordinateResource()) {
        // Subordinate resources end through subresourceDownloadProgressUpdate instead, so only
        // main documents end the download here.
        downloadEnded(0);
    }

    Browser.getInstance().getCache().lockScriptEntries(false);
}

/* package */
void handleErrors(ErrorMessage errMsgObj) {
    String tmpURL = errMsgObj.GetURL();
    String errorTitle = null;
    String userErrMsg = errMsgObj.GetUserMessage();
    String systemMsg = errMsgObj.GetSystemMessage();
    int errorCode = errMsgObj.GetErrorCode();
    Browser browser = Browser.getInstance();

    if (!StringUtils.isEmpty(systemMsg)) {
        BDEBUG.print(errMsgObj.GetURL() + ' ' + systemMsg);
    }

    if (StringUtils.isEmpty(userErrMsg)) {

        switch (errorCode) {
        case    400:
        case    404:
        case    1001:
        case    1002:
            errorTitle = browser.getString(124);
            userErrMsg = StringFormat.fromRsrc(115, tmpURL);
            break;

        case    403:
            errorTitle = browser.getString(129);
            userErrMsg = StringFormat.fromRsrc(130, tmpURL);
            break;

        case    1000:
            errorTitle = browser.getString(119);
            userErrMsg = StringFormat.fromRsrc(34, tmpURL);
            break;

        case    1003:
            errorTitle = browser.getString(133);
            userErrMsg = browser.getString(42);
            break;

        case    1004:
        case    1009: {
            int protocolMarker = tmpURL.indexOf("://");
            String protocol;

            if (protocolMarker != -1) {
                protocol = tmpURL.substring(0, protocolMarker + 1);
                userErrMsg = StringFormat.fromRsrc(36, protocol);
            } else
                userErrMsg = browser.getString(37);
            errorTitle = browser.getString(30);
        }
        break;

        case    1010:
        case    1011:
        case    1012:
            errorTitle = browser.getString(134);
            userErrMsg = browser.getString(135);
            break;

        default:
            errorTitle = browser.getString(31);
            userErrMsg = StringFormat.fromRsrc(114, tmpURL);
            break;
        }
    }

    // This assumes mActiveRequest is non-null. An error message that arrives after cancelRequest()
    // has cleared it would throw here; the reader's catch-all catches that and closes the
    // connection.
    if (!mActiveRequest.isSubordinateResource()) {
        ErrorStatus errorStat = new ErrorStatus(errorCode, userErrMsg);
        // no error alert once the main document has been downloaded
        errorStat.setShowAlert(!isMainDocDownloaded());
        errorStat.setErrorTitle(errorTitle);
        errorStat.setSystemErrorMessage(systemMsg);

        mActiveRequest.mListener.sendEvent(32831, 0, 0, errorStat);
        downloadEnded(1);
    } else {
        subresourceDownloadProgressUpdate(mActiveRequest, 1);
    }
}

/* package */
boolean isBusy() {
    return mBusy;
}

/* package */
void setBusy(boolean flag) {
    mBusy = flag;
}

/* package */
boolean isPending() {
    return mPending;
}

/* package */
boolean getIsConnected() {
    boolean isConnectedFlag = false;

    if (mConnection != null && mConnection.getIsConnected()) {
        isConnectedFlag = true;
    }

    return isConnectedFlag;
}

/* package */
void connect() {
    // now open the connection if it really isn't already
    if (!mConnection.getIsConnected()) {
        mConnection.connect();
        if (mConnection.getIsConnected()) {
            // register the connection with the message reader
            // to listen for new objects.  Do this from another thread so the writer can get
            // on with writing.
            try {
                // first post the reader thread

                if (BDEBUG.NETWORK_VERBOSE) {
                    _debug("launch reader thread");
                }
                // The reader is started before anything is sent, so replies to the preliminaries
                // and the cache update can be read right away.
                new ConnectionWorkerReaderThread(this).start();

                // next, get or create the session
                ConnectionPool.getSession();

                sendPreliminaries();

                // The cache update is sent once per Session and not once per connection.
                if (!Session.isCacheUpdateSent()) {
                    sendCacheUpdateMessage();
                    Session.setCacheUpdateSent(true);
                }
            } catch (IOException ex) {
                mConnection.closeConnection();
                // An IOException after cancelRequest() is expected, so no error is recorded in
                // that case.
                if (!mAborted)
                    mConnection.setError(-1);
            } catch (OutOfMemoryError ex) {
                mConnection.closeConnection();
                hideProgress();
                // The connection is closed and progress hidden before the error is rethrown, so
                // the caller does not see a half-open connection.
                throw ex;
            }
        }
    }
}

public static void setKimbaProtocolVersion(short version)
  throws Exception {
    // Only versions 4 and 5 are accepted. The send methods below do nothing for 4 and send the
    // version message and capabilities only for 5.
    if ((version != 4) && (version != 5))
        throw new Exception("unsupported kimba protocol version " + version);
    kKimbaProtocolVersion = version;
}

/* package */
void sendPreliminaries() throws IOException {
    sendKimbaProtocolVersion();

    sendAuthMessage();

    sendDeviceCapabilities();
}

/* package */
void sendKimbaProtocolVersion() throws IOException {
    if (kKimbaProtocolVersion == 4) {
    } else if (kKimbaProtocolVersion == 5) {
        KimbaProtocolVersionMessage versionMessage = new KimbaProtocolVersionMessage();
        versionMessage.setKimbaProtocolVersion(kKimbaProtocolVersion);
        if (BDEBUG.NETWORK_VERBOSE) {
            _debug("write " + versionMessage);
        }
        mConnection.sendMessage(versionMessage);
    }
}

/* package */
void sendAuthMessage() throws IOException {

    AuthenticationMessage auth = new AuthenticationMessage();
    auth.setKimbaProtocolVersion(kKimbaProtocolVersion);

    if (kKimbaProtocolVersion == 4)
        auth.setVersion(4);
    else if (kKimbaProtocolVersion == 5)
        auth.setVersion(5);

    auth.setUserID(Settings.getUserID());
    auth.setPassword(Settings.getPassword());
    auth.setLocale(Settings.getLocale().toString());

    if (BDEBUG.NETWORK_VERBOSE) {
        _debug("write " + auth);
    }
    mConnection.sendMessage(auth);
}

private final int getHardwareVersion() {
    ComponentVersion cv = Registrar.findComponentVersionByName("recovery");
	if (cv == null)
		return 0;
	else
		return cv.mPubMajor>>16;
}

/* package */
void sendDeviceCapabilities() throws IOException {
    if (kKimbaProtocolVersion == 4) {
    } else if (kKimbaProtocolVersion == 5) {
        GenericMessage msg = new GenericMessage();

        msg.SetValue("class", "capabilities");

        // Get KBC version
        String kbcVersion = "1.6";
        msg.SetValue("kbc", kbcVersion);

        // Get Screen Size
        int screenWidth = HardwareCapabilities.getScreenWidth();
        int screenHeight = HardwareCapabilities.getScreenHeight();
        // The format is width x height x bits per pixel, for example "240x160x16".
        String screenValue = new StringBuffer().append(screenWidth).append('x').append(
            screenHeight).append('x').append(ColorSpace.bitsPerPixel(HardwareCapabilities.getScreenColorSpace())).toString();
        msg.SetValue("screen", screenValue);

        // Get View Size
        String viewValue = new StringBuffer().append(screenWidth - 4).append('x').append(
            screenHeight - 24).toString();
        msg.SetValue("view", viewValue);

		msg.SetValue("hw", Integer.toString( getHardwareVersion() ));

        // Get OS Version
        // full release version plus build number from ComponentVersion
        ComponentVersion cv = Registrar.findComponentVersionByName("OS");
        if (cv != null) {
            String osVersion = cv.getDescription() + " #" + cv.mBuildNumber;
            msg.SetValue("os", osVersion);
        }

        // Get danger native library Version
        cv = Registrar.findComponentVersionByName("library");
        if (cv != null) {
            String libraryVersion = cv.getDescription() + " #" + cv.mBuildNumber;
            msg.SetValue("library", libraryVersion);
        }

        // Get Browser Version
        // we need to pass to the ComponentVersion class the bundle name as the argument.
        // browser version will be the same string format that OS and library versions
		String name = Application.getCurrentApp().getBundle().getName();
		cv	= new ComponentVersion(name);
		Application.getCurrentApp().getBundle().getComponentVersion(cv);
        String browserVersion = cv.getDescription() + " #" + cv.mBuildNumber;
        msg.SetValue("browser", browserVersion);

        if (BDEBUG.NETWORK_VERBOSE) {
            _debug("write " + msg);
        }
        mConnection.sendMessage(msg);
    }
}

/* package */
void sendCacheUpdateMessage() throws IOException {
    CacheUpdateMessage cacheUpdate = new CacheUpdateMessage(Browser.getInstance().getCache());
    mConnection.sendMessage(cacheUpdate);
}

/* package */
void doSendMessage() {
    // count is the attempt number, starting at 1, and limits both the send and the connect
    // retries.
    int count = 0;
    boolean doRequest = true;
    NetworkProgressListener progressListener = null;

    mAborted = false;

    resetProgressStates();
    if (mActiveRequest.mListener instanceof NetworkProgressListener)
        progressListener = (NetworkProgressListener) mActiveRequest.mListener;

    if (BDEBUG.REQUEST_PERF) {
        initTimers();
        mTimer.startTimer();
        startInitialDataLoadedTimer();
    }

    while (doRequest) {
        count++;

        doRequest = false;

        // network progress
        if (progressListener != null)
            progressListener.setNetworkState(
                2, false);

        connect();

        try {
            // Queued meta-messages are sent ahead of the request. A failure is ignored because the
            // messages stay queued.
            sendPendingMetaMessages(false);
        } catch (IOException ex) {
        }

        if (getIsConnected()) {
            // Send the pending message.

            if (progressListener != null) {
                progressListener.setNetworkState(
                    4, false);
                mActiveRequest.mListener.sendEvent(32822, 0, 0, null);
            }

            try {
                if (BDEBUG.LOW_MEM_TEST_NETWORK_WRITER && !Config.hasOption("external")) {
                    Browser.getInstance().sendEvent(-114);
                    throw new OutOfMemoryError();	// simulate low mem
                }
                // The worker is passed as a second argument along with the active request.
                mConnection.sendRequest(mActiveRequest, this);
            } catch (IOException ex) {
                // if the connection was aborted just eat the error
                if (!mAborted) {
                    ErrorStatus errorStat;
                    // The retry limit counts all passes through the loop, so at most
                    // kConnectionRetryCount sends are tried before the error is reported.
                    if (count < kConnectionRetryCount) {
                        // retry
                        if (BDEBUG.NETWORK_VERBOSE) {
                            _debug("doSendMessage: got IOException, retry #" + count);
                        }

                        doRequest = true;
                    } else {
                        errorStat = new ErrorStatus(-1);
                        mActiveRequest.mListener.sendEvent(32831, 0, 0, errorStat);
                        if (BDEBUG.NETWORK_VERBOSE) {
                            _debug("doSendMessage: connection error!");
                        }
                    }

                    mConnection.closeConnection();

                    // progressListener is null when the listener is not a NetworkProgressListener.
                    if (progressListener != null)
                        progressListener.setNetworkState(
                            10, false);
                } else
                    mAborted = false;

            } catch (OutOfMemoryError ex) {
                mConnection.closeConnection();
                if (progressListener != null)
                    progressListener.setNetworkState(
                        10, false);
                throw ex;
            }
            
        } else {
            int error = mConnection.getLastError();
            ErrorStatus errorStat;
            switch (error) {

            case -5:

            	int errorExt = mConnection.getErrorExt();
                switch (errorExt) {
                // These codes leave the request pending without retrying now and without starting
                // a timer.
                case 3:
                case 9:
                case 10:
                case 14:
                    break;
                case 11:
                case 12:
                case 13:
                	// With kConnectionRetryCount = 2, attempt 1 sleeps for 2 s and loops again. A
                	// failure on attempt 2 falls through to the pending handling below.
                	if (count < kConnectionRetryCount) {
                        if (BDEBUG.NETWORK_INFO) {
                            _debug("retry connect, #" + count);
                        }

                        doRequest = true;

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                        }

                        // Skips the pending-state code after the switch so the connect is retried
                        // at once. doRequest is already true, so the loop goes round again.
                        continue;
                    }

                    // more than kConnectionRetryCount

                    if (Service.isLoggedIn()) {
                        // A null timer marks the first fall into the pending state, so the base
                        // delay is used. After that, each further failure doubles the previous
                        // delay.
                        if (mPendingURLTimer == null)
                            mPendingURLTimeout = kPendingURLRetryDelay;
                        else {
                            // Doubling the delay gives 60 s, 120 s, 240 s and so on, up to the 30
                            // minute cap. The delay goes back to 60 s only when mPendingURLTimer
                            // is null, which cancelRequest() arranges.
                            mPendingURLTimeout += mPendingURLTimeout;

                            if (mPendingURLTimeout > kMaxPendingURLTimeout)
                                mPendingURLTimeout = kMaxPendingURLTimeout;
                        }

                        if (BDEBUG.NETWORK_VERBOSE) {
                            _debug("mPendingURLTimeout = " + mPendingURLTimeout + " msec");
                        }

                        mPendingURLTimer = new Timer(mPendingURLTimeout, false, this);
                        mPendingURLTimer.start();
                    }
                    break;
                default:
                    NoServiceErrorHandler.AlertHandleError(errorExt,
						Browser.getInstance().getString(-1001), true);	
                    // network progress
                    if (progressListener != null)
                        progressListener.setNetworkState(
                            10, false);
					mActiveRequest.mListener.sendEvent(32834, 0, 0, null);
					notifyPoolAvailability();
					// doRequest is false at this point, so continue leaves the while loop. It also
					// skips the pending handling that follows the inner switch.
					continue;
                }

                // the request stays pending and is retried later
                NoServiceErrorHandler.priority2AlertHandleError(errorExt);
                mPending = true;
                if (progressListener != null) {
                    progressListener.setNetworkState(
                        1, false);
                    mActiveRequest.mListener.sendEvent(32822, 0, 0, null);
                }
                break;

            case -4: {
            	int errorExt2 = mConnection.getErrorExt();
                NoServiceErrorHandler.AlertHandleError(errorExt2, 
					Browser.getInstance().getString(-1001), true);

				if (progressListener != null)
					progressListener.setNetworkState(
            			10, false);
				mActiveRequest.mListener.sendEvent(32834, 0, 0, null);
            	notifyPoolAvailability();
            }
				break;
            case -1:
                errorStat = new ErrorStatus(error);
                mActiveRequest.mListener.sendEvent(32831, 0, 0, errorStat);
                if (progressListener != null)
                    progressListener.setNetworkState(
                        10, false);
                notifyPoolAvailability();
                break;

            default:
                break;
            }
        } // if connect has failed and an attempt is about to be made...
    } // while (doRequest)
}

/* package */
void sendRequestMessage(RequestMessage message) {
    if (BDEBUG.NETWORK_INFO) {
        _debug("send request " + message.getMessage().toString());
    }

    // The request is recorded before the send, so the reader thread can send replies and errors to
    // its listener.
    mActiveRequest = message;
    setBusy(true);
    doSendMessage();
}

/* package */
void resendRequestMessage() {
    // a request being retried is no longer pending

    mPending = false;

    if (mActiveRequest != null) {
        if (BDEBUG.NETWORK_INFO) {
            _debug("resend request " + mActiveRequest.getMessage().toString());
        }

        setBusy(true);
        doSendMessage();
    }
}

/* package */
void sendTransientMetaMessage(RequestMessage message) throws IOException {
    // these message will not be sent to offline clients and will not be
    // retried, so they should be used only for informational purposes

    if (!getIsConnected())
        throw new IOException();

    mConnection.sendMessage(message.getMessage());
}

/* package */
void sendPersistentMetaMessage(RequestMessage message)
  throws IOException {
    // if the message can't be sent now, it is queued and
    // sent with the next request on this connection pool.

    if (!getIsConnected()) {
        addToPendingMetaList(message);
        throw new IOException();
    }

    // try to send
    try {
        mConnection.sendMessage(message.getMessage());
    } catch (IOException ex) {
        addToPendingMetaList(message);
        throw ex;
    }
}

/* package */
void addToPendingMetaList(RequestMessage message) {
    // there's no recovery logic implemented here. We just suppose
    // that all messages needs to be sent to the server. It's up
    // to the caller to fallback or decide what to do.

    synchronized (sPendingMetaMessages) {
        sPendingMetaMessages.addElement(message);
    }
}

/* package */
void sendPendingMetaMessages(boolean initiateConnection)
  throws IOException {

    int count = sPendingMetaMessages.size();

    if (count == 0) {
        return;
    }

     // "kick" connection, try to get it up in following cases:
     //  - some request needs the connection to be up and running
    if (initiateConnection) {
        // Up to 2 connect attempts are made when the caller needs the connection.
        for (int i = 0; !getIsConnected() && i < 2; i++)
            connect();
    }

    if (getIsConnected()) {
        try {
            synchronized (sPendingMetaMessages) {
                RequestMessage msg;
                // the index stays at 0: each sent message is removed from the front
                for (int i = 0; i < sPendingMetaMessages.size(); i--, i++) {
                    msg = (RequestMessage) sPendingMetaMessages.elementAt(i);

                    mConnection.sendMessage(msg.getMessage());
                    sPendingMetaMessages.removeElementAt(i);
                }
            }
        } catch (OutOfMemoryError ex) {
            mConnection.closeConnection();
            // re-throw this exception
            throw ex;
        }
    }
}

    // Sends the response to a certificate approval or authentication
    // request that belongs to the active request, then resends
    // the active request.

/* package */
void sendCertOrAuthResponse(RequestMessage responseMsg,
  int originalRequestID) throws IOException {

    if (mActiveRequest == null)
        throw new IOException();

    FetchMessage fetchMessage = (FetchMessage) mActiveRequest.getMessage();
    // The response must match the request now active. A stale ID from an earlier or cancelled
    // request is refused.
    if (fetchMessage.getSequenceID() != originalRequestID) {
        if (BDEBUG.DEBUG_ERROR)
            BDEBUG.print("[ConnWorker.internalSendResp] sequence ids don't match!");
        throw new IOException();
    }

    try {
        // If this send fails, the response stays in the shared queue and goes out before the
        // resent request, through sendPendingMetaMessages in doSendMessage.
        sendPersistentMetaMessage(responseMsg);
    } catch (IOException ex) {
        // the message stays queued and is sent first thing
        // after the connection is opened
    }

    resendRequestMessage();
}

/* package */
RequestMessage getActiveRequest() {
    return mActiveRequest;
}

/* package */
void downloadEnded(int error) {
    if (BDEBUG.NETWORK_INFO)
        _debug("download ended, error=" + error);

    if (mActiveRequest != null) {
        // notify the request listener.  We already know which request failed.
        if (!mActiveRequest.isSubordinateResource()) {
            Listener listener = mActiveRequest.mListener;
            listener.sendEvent(new Event(
                listener, 32819, 0, error, mActiveRequest));
        }
		// The request is cleared before the pool is notified, so a worker handed back to the pool
		// holds no old request.
		mActiveRequest = null;
    }
	notifyPoolAvailability();
}

/* package */
void notifyPoolAvailability() {
    if (BDEBUG.NETWORK_INFO) {
        _debug("is available");
    }

    setBusy(false);
    mConnectionPool.notifyFreeWorker();
}

/* package */
void cancelRequest() {
    // we should cancel the current request
    if (BDEBUG.NETWORK_VERBOSE && mActiveRequest != null) {
        int count = mActiveRequest.getMessagesCount();
        if (count == 1)
            _debug("cancel request: " + mActiveRequest.getMessage().toString());
        else
            _debug("cancel request: multi_msg[" + count + ']');
    }

    mActiveRequest = null;
    mAborted = true;

    // we should call notifyPoolAvailability()
    // only if the reader thread isn't running.
    // Otherwise, it's responsibility of the reader to
    // call it when it finishes.
    boolean undoBusy = !mReaderActive;

    // this will break the connection both
    // from the reading and writing side.
    mConnection.closeConnection();

    mPending = false;
    if (mPendingURLTimer != null) {
        mPendingURLTimer.stop();
        mPendingURLTimer = null;
    }

    if (undoBusy) {
        notifyPoolAvailability();
    }
}

/* package */
void subresourceDownloadProgressUpdate(RequestMessage requestMessage, int error) {
    if (!requestMessage.isSubordinateResource())
        return;

    int msgCount = requestMessage.getMessagesCount();

    // A single-message request ends on its first result. A multi-message request ends only when
    // its count of fulfilled messages reaches getMessagesCount().
    if (msgCount == 1)
        downloadEnded(error);
    else {
        int numMsgFullfilled = requestMessage.getNumMessagesFullfilled();
        numMsgFullfilled++;
        requestMessage.setNumMessagesFullfilled(numMsgFullfilled);

        if (BDEBUG.NETWORK_VERBOSE)
            _debug("multi_msg[" + msgCount + "]: got " + numMsgFullfilled);

        if (numMsgFullfilled == msgCount)
            downloadEnded(error);
    }
}

    //  -- constructor

/* package */
ConnectionPoolWorker(ConnectionPool connectionPool) {
    mConnectionPool = connectionPool;

    // The queue is static and shared by all workers. It is created lazily by the first worker
    // built.
    if (sPendingMetaMessages == null)
        sPendingMetaMessages = new Vector();
}

    //  -- non-public fields

private ConnectionPool mConnectionPool;

private NetworkConnection mConnection;

private RequestMessage mActiveRequest;

private int mIndex;

private boolean mBusy;
/**
 * This flag is set by cancelRequest() and cleared by whichever path next sees the resulting I/O
 * failure, or at the start of a send or read.
 */
private boolean mAborted;

private boolean mPending;
private Timer mPendingURLTimer;
private int mPendingURLTimeout;

    // this field is on for the time span of the reader thread
private boolean mReaderActive;

    // PROGRESS STATES VARIABLES
protected int mMainDocTotalBytes;
protected int mMainDocDownloadedBytes;
protected int mSubfilesCount;
protected int mSubfilesDownloaded;
protected int mMainDocProgressWeight;

    // pending meta-messages, shared by all workers

private static Vector sPendingMetaMessages;

    // TIMING

protected SimpleTimer mTimer;
protected SimpleTimer mInitialDataLoadedTimer;

} // ConnectionPoolWorker
