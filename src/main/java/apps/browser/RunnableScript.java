/*
 * Runs one JavaScript job for a window: either a Function called with a stored this-object and
 * arguments, or source text (or a Reader) compiled anew on every run. run() holds the window's
 * lock and marks itself as the window's current script. It enters a ClientContext and arms a
 * watchdog timer just before execution, then tears all of this down in its finally block. When the
 * watchdog fires, timeIsUp installs this object as the context's client processor so process() can
 * ask the user whether to stop. Timed scripts own a Timer whose expiry sends them back to the
 * window's script handler, and repeatable ones are rearmed after each run.
 */
package apps.browser;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.kimba.JSAbortException;
import danger.kimba.KDScript;
import danger.kimba.KDScriptHandler;
import danger.system.Config;
import danger.system.Hardware;

import java.io.Reader;
import java.io.StringReader;

import org.mozilla.javascript.ClientContext;
import org.mozilla.javascript.ClientProcessor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * Run a javascript, compiling the script source on each run.
 *
 */

public class RunnableScript extends Listener
    implements KDScript, ClientProcessor
{

    /**
     * Period handed to the watchdog Timer that watchDogStart arms before each execution.
     */
    private static final int SCRIPT_TIME_LIMIT = 30 * 1000;
    /**
     * Failures a repeatable script may accumulate in mErrors; once it has reached this count, the
     * next timer expiry stops its timer instead of sending the script.
     */
    private static final int SCRIPT_ERROR_LIMIT = 10;

    private JSWindowObject mWindow;
    private String mSourceName;
    private String mSource;
    private int mLineno;
    private Object mSecurityDomain;
    /**
     * Context entered at the start of each run; stop, watchDogStop and timeIsUp install or remove
     * this object as its client processor.
     */
    private ClientContext mCx;
    private Scriptable mScope;
    /**
     * Value of the last run; a compile that yields no script sets it to null, and a run that
     * throws leaves the previous value in place.
     */
    private Object mResult;

    private Function mFunc;
    private Object[] mArgs;
    private Scriptable mThisObj;

    private Timer mTimer;
    /**
     * Opaque key stored by setKey and handed back by getKey.
     */
    private Integer mKey;
    /**
     * True for scripts that are rearmed after each run and count their failures; false for
     * one-shot scripts, which are cleared from the window after running.
     */
    private boolean mRepeatable;

    private Timer mWatchDogTimer;
    /**
     * Set by timeIsUp when the watchdog fires and consumed by process(), so the user is asked only
     * once per timeout.
     */
    private boolean mTimeIsUp;
    private boolean mWatchDogIsWatching;
    private int mErrors;
    /**
     * Set when the user chooses to stop the script in process(); run's finally block checks it and
     * aborts.
     */
    private boolean mTimeoutedOut;
    /**
     * Source reader, used only when mSource is null, as in the Reader constructor.
     */
    private Reader mReader;

    // true: originated from a <script> block; false: originated from
    // setTimeout or setInterval
    private boolean mCreatedInScriptBlock;

    /**
     * Interval remembered by setTime so that run can rearm a repeatable script with the same
     * delay.
     */
    private int mInterval;

    /**
     * Resets the watchdog and error state.
     */
    private final void init()
    {
        mTimeIsUp = false;
        mWatchDogIsWatching = false;
        mErrors = 0;
    }

    public void run()
    {
        // Skips the run when scripting is off. It also skips when the window aborts scripts during
        // loading and either batched scripts are running or this script came from a script block,
        // so a timer-created script still runs unless batched scripts are running.
        if (Pref.getDisableScripting()
            || (mWindow.abortScriptsDuringLoading()
                && (mWindow.batchedScriptsRunning()
                    || mCreatedInScriptBlock)))
            return;

        // Holding the window's lock keeps scripts of one window from running at the same time.
        synchronized (mWindow) {
            try {

                mWindow.setCurrentScript(this);
                mCx = ClientContext.enter();
                // Debug-only path that exercises low-memory handling; it fires only when the
                // config lacks the "external" option and the test flag is set, and the catch below
                // reports the thrown error.
                if (!Config.hasOption("external")
                    && BDEBUG.LOW_MEM_TEST_JAVASCRIPT)
                {
                    Browser.getInstance().sendEvent(-114); // force javascript disabling
                    throw new OutOfMemoryError();
                }
                if (mFunc != null) {
                    if (BDEBUG.PRINT_SCRIPT_SOURCE) {
                        String src = mFunc.toString();
                        BDEBUG.print("script function:");
                        BDEBUG.print(src);
                    }
                    // Arming the watchdog right before the call means only execution time counts
                    // toward the limit.
                    watchDogStart();
                    mResult = mFunc.call(mCx, mScope,
                                         mThisObj, mArgs);
                }
                else {
                    // Inline source takes precedence over the reader; the Reader constructor
                    // leaves mSource null so that its reader is compiled.
                    Reader reader = mReader;
                    if (mSource != null) {
                        reader = new StringReader(mSource);
                    }

                    // The source is compiled afresh each time, so a repeatable script recompiles
                    // on every expiry.
                    Script script = mCx.compileReader(mScope, reader,
                                                       mSourceName, mLineno,
                                                       mSecurityDomain);
                    if (script != null) {
                        // The watchdog starts after compilation, so compile time is not counted.
                        watchDogStart();
                        mResult = script.exec(mCx, mScope);

                    } else {
                        mResult = null;
                    }
                }

            } catch (Throwable e) {
                // Only repeatable scripts count failures; after ten failing runs mErrors is 10,
                // and the next timer expiry stops the interval.
                if (mRepeatable)
                    ++mErrors; 
                mWindow.reportError(e);

            } finally {

                // Cleanup runs on success and failure alike: stop the watchdog, release the
                // current-script mark and leave the context, all before any rescheduling.
                watchDogStop();
                mWindow.setCurrentScript(null);
                Context.exit();
                
                // When the user stopped the script during this run, the window stops all timed
                // scripts and the current one, and JSAbortException leaves run, skipping the
                // rescheduling below.
                if (mTimeoutedOut) {
                    mWindow.stopTimedAndCurrentScript();
                    throw new JSAbortException();
                }

                if (mTimer != null) {
                    if (mRepeatable) {
                        // Rearms with the stored interval by building a fresh Timer; setTime does
                        // nothing if the window no longer allows timed scripts.
                        setTime(mInterval, true);
                    }
                    else {		// setTimeout
                        // a one-shot script never runs again, so drop it
                        mWindow.clearScript(this);
                        mSource = null;
                    }
                }
            }
        }
    }

    /**
     * Stops the timer and waits for the window to finish its running script, polling every 50 ms
     * and giving up after 10 seconds, which is roughly 200 polls. mCx must already have been set
     * by an earlier run, and the client processor is removed again at the end.
     */
    void stop()
    {
	// let the running script be asked to cancel via process()
	mCx.setClientProcessor(this);

        if (mTimer != null)
            mTimer.stop();

	int ts = Hardware.getSystemTime();

        while (mWindow.isRunningScript()) {
	    // Interruptions and other throwables from the sleep are ignored, so the loop keeps waiting
	    // until the window stops or the time limit passes.
	    try {
	        Thread.sleep(50);
		int now = Hardware.getSystemTime();
		// give up waiting after 10 seconds
		if (now - ts > 10000) {
		    if (BDEBUG.DEBUG_INFO) {
			BDEBUG.print("[Script.stop] timed out!");
		    }
		    break;
		}
	    } catch (Throwable ex) {
	    }
        }

	mCx.setClientProcessor(null);
    }

    Object result()
    {
        return mResult;
    }

    /* package */ JSWindowObject getWindow()
    {
        return mWindow;
    }

    boolean repeatable()
    {
        return mRepeatable;
    }

    Timer getTimer()
    {
        return mTimer;
    }

    /**
     * Stores the mode and interval, then builds a new Timer that delivers its events to this
     * listener. A paused window gets the timer unstarted, and switchTimer can start it later.
     * Nothing changes when the window disallows timed scripts.
     */
    void setTime(int interval, boolean repeatable)
    {
        if (!mWindow.allowTimedScripts()) {
            return;
        }

        mRepeatable = repeatable;
        mInterval = interval;

        mTimer = new Timer(interval, false, this); 

        // only start the timer while the window isn't paused
        if (!mWindow.inPauseMode()) {
	    mTimer.start();
        }
    }

    void clear()
    {
        if (mTimer != null) {
            mTimer.stop();
        }
        // Together with the source reset below, this lets the function and its text be collected
        // once the timer is stopped.
        mFunc = null; // help GC
        mSource = ""; // help GC
    }

    Integer getKey()
    {
        return mKey;
    }

    void setKey(Integer key)
    { mKey = key; }

    private static final JSWindowObject
    getWindowFromScope(Scriptable scope)
    {
        // Walks the parent-scope chain from scope until it reaches a JSWindowObject; a chain
        // without one ends at null and raises RuntimeException, so constructors that derive the
        // window need a window at or above the scope.
        Scriptable global = scope;
        while (global != null && !(global instanceof JSWindowObject)) {
            global = global.getParentScope();
        }
        if (global == null)
            throw new RuntimeException("Global scope object must be window.");
        return (JSWindowObject)global;
    }


    //
    // IMPLEMENTATION of KDScript
    //
    
    public void sendScript() {

        // Hands this script to the window's script handler; receiveEvent calls this on each timer
        // expiry below the error limit.
        KDScriptHandler scriptHandler = mWindow.getScriptHandler();
        scriptHandler.sendScript(this);
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case -26 /*TIMER_EXPIRED*/:
            if (mErrors < SCRIPT_ERROR_LIMIT) {
                sendScript();
            } else {
                BDEBUG.print("Stopping script set by setInterval.");
                mTimer.stop();
            }
            return true;
            
        default:
            return super.receiveEvent(e);
        }
    }

    // Start the watch dog running
    void watchDogStart()
    {
        Listener listener = mWindow.getBrowserInstance();
        // Each call builds a new watchdog timer whose events go to the browser instance with the
        // window passed along, then marks the watchdog as watching so that timeIsUp takes effect.
        mWatchDogTimer =
            new Timer(SCRIPT_TIME_LIMIT, false, listener, mWindow);
        mWatchDogTimer.start();
        mWatchDogIsWatching = true;
    }

    // Stop the watch dog, if running
    synchronized void watchDogStop()
    {
        // drop the client processor installed by timeIsUp()
        if (mTimeIsUp && mCx != null)
            mCx.setClientProcessor(null);
        mTimeIsUp = false;
        if (mWatchDogTimer != null) {
            mWatchDogTimer.stop();
        }
        // With this false, a later timeIsUp call leaves the context untouched.
        mWatchDogIsWatching = false;
    }

    // if watch dog is running
    boolean watchDogIsWatching()
    {
        return mWatchDogIsWatching;
    }

    // reset timer
    synchronized void resetTimer() {
        // Restarts the time limit by arming a new watchdog timer, giving the script a fresh
        // period.
        watchDogStart();
    }

    // for ClientProcessor interface
    public boolean process() {
        // Asks the user only once per timeout; returning false (the user chose Stop) stops the script
        // and marks it timed out so run aborts afterwards.
        if (mTimeIsUp) {
            mTimeIsUp = false;
            boolean retVal = ! mWindow.showEngineConfirm(null, null);
            if (! retVal)
                mTimeoutedOut = true;
            return retVal;
        } else {
            return false;
        }
    }

    // time is up
    synchronized void timeIsUp()
    {
        // Acts only while a watchdog is watching a run, so an expiry after watchDogStop has no
        // effect; otherwise it flags the timeout and installs this object so that process() is
        // consulted.
        if (mWatchDogIsWatching) {
            mTimeIsUp = true;
            mCx.setClientProcessor(this);
        }
    }

    public String toString()
    {
        if (mFunc != null) {
            // Function scripts describe themselves through ScriptRuntime; source scripts return
            // their text, which is null for reader-based ones.
            return ScriptRuntime.toString(mFunc);
        }
        return mSource;
    }

    /**
     * Starts or stops the embedded timer, if there is one.
     */
    /* package */ void switchTimer(boolean switchOn)
    {
        if (mTimer == null) {
            return; // no work to do
        }

	if (switchOn) {
	    mTimer.start();
	} else {
	    mTimer.stop();
	}
    }

    void setCreatedInScriptBlock(boolean flag) {
        // Records script-block origin, which run checks when the window aborts scripts during
        // loading.
        mCreatedInScriptBlock = flag;
    }

    //
    // CONSTRUCTORS 
    //

    // General purpose constructor
    public RunnableScript(JSWindowObject window,
                          Scriptable scope,
                          String source, String sourceName, int lineno,
                          Object securityDomain)
    {
        // General constructor; the window is given explicitly and may differ from the scope.
        mWindow = window;
        mSource = source;
        mSourceName = sourceName;
        mLineno = lineno;
        mSecurityDomain = securityDomain;
        mScope = scope;

        init();
    }

    public RunnableScript(Scriptable scope,
                          String source, String sourceName, int lineno,
                          Object securityDomain)
    {
        this(getWindowFromScope(scope), scope, source, sourceName, lineno, securityDomain);
    }

    public RunnableScript(Function func,
                          Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Function-call script: run calls func with thisObj and args in scope, and the window is
        // found by walking up from scope.
        mFunc = func;
        mScope = scope;
        mThisObj = thisObj;
        mArgs = args;
        mWindow = getWindowFromScope(scope);

        init();
    }

    public RunnableScript(Reader in, JSWindowObject win, String sourceName,
                          int lineno, Object securityDomain)
    {
        // Uses the window as both window and scope, with null source so that run compiles from the
        // reader.
        this(win, win, null, sourceName, lineno, securityDomain);
        mReader = in;

        init();
    }


};
