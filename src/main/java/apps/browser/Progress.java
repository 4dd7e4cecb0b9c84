package apps.browser;

import danger.app.Timer;
import danger.system.SystemTimer;

import java.net.MalformedURLException;
import java.net.URL;

// The purpose of this class is two-fold:
// (1) Drive all the updates to the progress view (status view)
// (2) Save just enough state for our connection errors and network stalls
//
// This class also reports a stalled connection to the user as a
// timeout error.

public class Progress {
	// We have two competing needs for our status view. One is that we don't
	// want the animation to get too fast or slow. Once it is moving, it's
	// kept at a constant refresh rate. The other need is that when it is paused
	// (eg waiting for a server to respond to your <form> post) , we need
	// to update the view periodically to show the status. 
	
	static final int 	kProgressTimer 				= 300;					// msec
	/**
	 * Checked only in CheckProgress while the state is below kDownLoading; each call to
	 * ResetNetworkTimeout restarts the full three minutes.
	 */
	private static final int kConnectionTimeout		= (3 * 60 * 1000);		// 3 minutes
		
	/**
	 * State codes are ordered: CheckProgress and Update compare them with < against kDownLoading,
	 * kLoadingPage and IDLE, so renumbering changes behaviour.
	 */
	public static final int kPendingConnection		= 1;
	public static final int kBeginConnection		= 2;
	public static final int kConnecting				= 3;
	public static final int kSendingRequest			= 4;
	public static final int kWaitingForServer		= 5;	
	public static final int kDownLoading			= 6;
	public static final int kNetworkDone			= 7;
	public static final int kLoadingPage			= 8;
	public static final int kRunningScripts			= 9;	//can only occur if kLoadingPage
	/**
	 * IDLE must stay the highest value, because every state below it is treated as active and
	 * drives the status view.
	 */
	public static final int IDLE					= 10;
	
	BrowserInstance			mBrowserInstance;
	String					mDisplayURL;			// for displaying in the URL field
	int						mParserProgressStart;	// for parser progress    
	int 					mState;
	Timer					mTimer;
	SystemTimer				mTimeout;				// soft connection timeout
		
	public int GetState() { return mState; }
	
	private final void suspendTimer()
	{
		// in paused state, the timer is stopped
		if (mTimer != null)
			mTimer.stop();
	}
	
	private final void resumeTimer()
	{
		// The timer is created lazily on first resume, with the status view as its target; after
		// that it is only re-armed.
		if (mTimer == null)
		{
			StatusView statusView = mBrowserInstance.getBrowserWindow().GetStatusView();
			mTimer = new Timer(kProgressTimer, true /* repeat */, mBrowserInstance, statusView);			
			mTimer.start() ;
		}
		else
			mTimer.resetDelay( kProgressTimer );
	}
	
	/**
	 * Only the pending and begin states touch the timers; every other state just records the
	 * value, so the timeout keeps running from the last reset.
	 */
	public void SetState(int inState)
	{
		mState = inState;
		if (BDEBUG.PROGRESS)
		{
			switch (mState)
			{
				case kPendingConnection: BDEBUG.print("[prog] pending connection"); break;
				case kBeginConnection: BDEBUG.print("[prog] begin connection"); break;
				case kConnecting: BDEBUG.print("[prog] connecting"); break;
				case kSendingRequest: BDEBUG.print("[prog] sending request"); break;
				case kWaitingForServer: BDEBUG.print("[prog] waiting for server"); break;
				case kDownLoading: BDEBUG.print("[prog] downloading"); break;
				case kNetworkDone: BDEBUG.print("[prog] download done"); break;
				case kLoadingPage: BDEBUG.print("[prog] parsing page"); break;
				case kRunningScripts: BDEBUG.print("[prog] running scripts"); break;
				case IDLE: BDEBUG.print("[prog] idle"); break;
			}
		}	
		
		if (mState == kPendingConnection)
		{
			if (BDEBUG.PROGRESS)
				BDEBUG.print("[prog] suspend timer");
			ResetNetworkTimeout();
			suspendTimer();
		}
		else
		if (mState == kBeginConnection)
		{
			if (BDEBUG.PROGRESS)
				BDEBUG.print("[prog] resume timer");
			ResetNetworkTimeout();
			resumeTimer();
		}
	}
	
	void Show()
	{
    	// Returns early when the view is already showing, so calling it again does not reset an
    	// animation that is already running.
    	BrowserInstance browserInstance = mBrowserInstance;
    	BrowserWindow browserWindow = browserInstance.getBrowserWindow();
    	StatusView statusView = browserWindow.GetStatusView();
    	
    	if (statusView.isVisible())
    		return;	//major overhead going on here, don't do if already visible
    		
    	boolean resumeTimer = false;
		mParserProgressStart = 0;	// first time through
    	int stateToUpdate = kBeginConnection;
    	int initViewMode = 0;
    	statusView.Reset();	//always reset no matter mState we start back up in
    	// set status text and url
    	if (mDisplayURL != null)
    		statusView.SetProgressText(mDisplayURL);
    	
    	// get the current state from Progress and act upon it
		if (mState == kLoadingPage) 
		{
			// A page that is already parsing restarts the display from the sending-request stage;
			// only this branch restarts the timer here.
			stateToUpdate = kSendingRequest;
			initViewMode = 0;
			resumeTimer = true;
		}
		else
		if (mState == kPendingConnection)
		{
			stateToUpdate = kPendingConnection;
			initViewMode = 2;
		}
		else
		{
			stateToUpdate = kBeginConnection;
			initViewMode = 0;
		}
		
		if (BDEBUG.PROGRESS)
			BDEBUG.print("[Progress.Show] " + this);
		
		statusView.UpdateStatusText(stateToUpdate);
		browserWindow.ShowStatusView(initViewMode);
				
		if (resumeTimer)
			resumeTimer();
	}
	
	void Hide()
	{
		try 
		{
			if (BDEBUG.PROGRESS)
				BDEBUG.print("[Progress.Hide] " + this);
			// If Show never created the timer, mTimer is null and the stop throws; the catch then
			// also skips hiding the status view.
			mTimer.stop();
			mBrowserInstance.getBrowserWindow().HideStatusView();
		} catch (Exception ex) {}
	}
	
	boolean isVisible()
	{
		boolean result = false;
		result = mBrowserInstance.getBrowserWindow().isStatusViewVisible();
		return result;
	}
	
	public void SetNetworkProgress(int inProgress)
	{
    	// Make sure we only notify when we genuinely have 
    	// a new status
    	BrowserInstance browserInstance = mBrowserInstance;
    	BrowserWindow browserWindow = browserInstance.getBrowserWindow();
    	StatusView statusView = browserWindow.GetStatusView();
    	// Comparing with the current bar value means repeated reports of the same percentage send
    	// no event.
    	int oldStatus = statusView.mProgress.getValue();
    	if (inProgress != oldStatus)
    	{
    		statusView.SetProgress(inProgress);
    	
    		browserInstance.sendEvent(32822, 0, 0, null);
    	}
	}
	
	void SetURL(String inURL, boolean isPostData)
	{
		// for post data, show the host, file and anchor
		// instead of the full URL
		if (inURL != null && inURL.startsWith("http://"))
		{
			if (isPostData)
			{
				URL url = null;		
				try
				{
					// watch out for malformed urls
          			url = new URL(inURL);
          		}
          		catch (MalformedURLException ex)
				{
					// An unparsable post URL shows an empty string rather than the raw text.
					mDisplayURL = "";
					return;
				}

				String protocol	= url.getProtocol();
				String file 	= url.getFile();
				String anchor	= url.getRef();
		
				// hide the http if we have no other protocol
				StringBuffer buf = new StringBuffer();
				if (!protocol.equals("http"))
				{
					buf.append(protocol);
					buf.append("//");
				}
				buf.append(url.getHost());
									
				if (file != null && file.length() > 0)
				{
					buf.append('/');
					buf.append(file);
				}
					
				if (anchor != null && anchor.length() > 0)
				{
					buf.append('#');
					buf.append(anchor);
				}
						    
				mDisplayURL = buf.toString();
			}
			else
			{
				mDisplayURL = inURL.substring("http://".length());
			}
		}
		else
			mDisplayURL = inURL;
	}
	
	// All updates to the status view go through this method;
	// it delegates the updates based on the current state.
	
	void Update()
	{
    	BrowserWindow browserWindow = mBrowserInstance.getBrowserWindow();

		if (mState<IDLE)	//IDLE is not a real state
		{
			StatusView statusView = browserWindow.GetStatusView();
			// SetState calls inside the switch change mState, so the switch works from this copy
			// of the value at entry.
			int state = mState;	//cache it
			switch (state)
			{
				case kPendingConnection:
					browserWindow.UpdateStatusView(2);
					return;

				case kBeginConnection:
					browserWindow.UpdateStatusView(0);
					statusView.UpdateStatusText( kBeginConnection );

					// Moving to kConnecting means that later ticks take the plain connecting path
					// until the network code sets a new state.
					SetState(kConnecting);
					//fall through
				case kConnecting:
					break;
				
				case kSendingRequest:
					browserWindow.UpdateStatusView(0);
					statusView.Reset();
					if (mDisplayURL != null)
						statusView.SetProgressText(mDisplayURL);
					statusView.UpdateStatusText( kSendingRequest );
					statusView.invalidate();
									
					SetState(kWaitingForServer);
					//fall through						
				
				case kWaitingForServer:
					statusView.AdvanceThrobber();
					statusView.UpdateProgress();
					return;
						
				case kDownLoading:
					browserWindow.UpdateStatusView(1);
					statusView.UpdateStatusText( kDownLoading );
					statusView.UpdateProgress();
					return;
				
				case kNetworkDone:				
					statusView.UpdateStatusText( kNetworkDone );
					mParserProgressStart = statusView.GetProgress();
					// Example: if the download ended at 40%, parser progress of 50 gives 40 +
					// 50*60/100 = 70. When the download already reached 100, the bar stays at 100.
					if (mState < kLoadingPage)
							SetState(kLoadingPage);
					//fall through
					
				case kLoadingPage:
				{
					int start = mParserProgressStart;
					Parser parser = mBrowserInstance.GetParser();
					browserWindow.UpdateStatusView(1);
					if (parser.isRunningScripts())
						statusView.UpdateStatusText( kRunningScripts );
					else
						statusView.UpdateStatusText( kLoadingPage );
				
					// scale the parser progress into what is left after the download
					if (start != 100)
						start += (parser.getProgress() * (100-mParserProgressStart)) / 100;
					
					statusView.SetProgress(start);
					statusView.UpdateProgress();
					return;
				}

				default:
					return;
			}

			// still connecting: keep the throbber moving
			browserWindow.UpdateStatusView(0);
			statusView.AdvanceThrobber();
			statusView.UpdateProgress();
		}
	}
	
	void CheckProgress()
	{
		if (mState < IDLE)
		{
			// Progress events get here for two reasons:
			// (1) periodic fetching in the absence of network activity
			// (2) periodic updates from the network code
					
			if (mState < kDownLoading)
			{		
				// kSendingRequest, kWaitingForServer, kPendingConnection
				if (HasNetworkTimedOut())
				{
					// raise a connection alert
					ErrorStatus errorStatus = new ErrorStatus(-3);
					// The load is stopped before the error event is sent and the view is hidden,
					// so the network code cannot move the state back to active after the alert.
					mBrowserInstance.stopPageLoad();
					mBrowserInstance.sendEvent(32831, 0, 0, errorStatus);
					Hide();			
					return;
				}
			}

			// now done with order tests, do regular update
			Update();
		}
	}
	
	void ResetNetworkTimeout()
	{
		mTimeout.setTimeout(kConnectionTimeout);
	}
	
	boolean HasNetworkTimedOut( )
	{
		boolean result = false;
		if (mTimeout.hasExpired())
			result = true;
		return result;
	}	
	
	Progress(BrowserInstance inInstance)
	{
		mBrowserInstance = inInstance;
		mTimeout = new SystemTimer();
		// Starts as IDLE, so neither CheckProgress nor Update does any work until a connection
		// state is set.
		SetState(IDLE);					// mState class init
	}
}
