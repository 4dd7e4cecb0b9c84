package apps.browser;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.kimba.KDHTMLBodyElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDHTMLEvent;
import danger.kimba.KDHTMLOptionElement;
import danger.kimba.KDScript;
import danger.kimba.KDScriptHandler;
import danger.kimba.KWindow;
import danger.ui.Point;
import danger.ui.WindowManager;
import danger.util.Queue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * JSWindowObject is the scope used to evaluate scripts.
 */
final public class JSWindowObject extends IdScriptable implements KWindow
{

	//
	// JavaScript Id's:
	//
	
	// Object and Property Id's:
    private static final int
        Id_self = 1,
        Id_parent = 2,
        Id_top = 3,
        Id_window = 4,
        Id_name = 5,
        Id_document = 6,
        Id_location = 7,
        Id_history = 8,
        Id_closed = 9,
        Id_opener = 10,
        Id_alert = 11,
        Id_confirm = 12,
        Id_prompt = 13,
        Id_setInterval = 14,
        Id_clearInterval = 15,
        Id_setTimeout = 16,
        Id_clearTimeout = 17,
        Id_scroll = 18,
        Id_scrollBy = 19,
        Id_scrollTo = 20,
        Id_screen = 21,
        Id_onerror = 22,
        Id_onload = 23,
        Id_onunload = 24,
        Id_onscroll = 25,
        Id_onblur = 26,
        Id_onfocus = 27,
        Id_event = 28,
        Id_navigator = 29,
        Id_Image = 30,
        Id_Option = 31,
        Id_open = 32,
        Id_frames = 33,
        Id_focus = 34,
        Id_blur = 35,
        Id_forward = 36, 
        Id_back = 37, 
        Id_stop = 38, 
        Id_innerWidth = 39,
        Id_innerHeight = 40,
    		MaxId = 41; // one plus highest id

    /** Our document object */
    private KDHTMLDocument mDoc;
    
    /** The name given to this window, or null if none */
    private String        mName;
    
    /** The BrowserInstance which started this JS Window object */
    private BrowserInstance    mBrowser;
    
    /** 
     * mRSMap maps Integer keys to RunnableScript objects, it
     * tracks scripts created by setInterval and setTimeout.
     */
    private Hashtable     mRSMap;

    /**
     * mCurrentScript is the RunnableScript (if any) being run by this page:
     */
    private RunnableScript mCurrentScript;
    
    /** 
     * mKeys stores the active timed script keys (from setInterval/setTimeout),
     * in the order they were added.
     */
    private Vector mKeys; 
    
    /** Contains the current event only when it is being dispatched, null otherwise */
    private KDHTMLEvent        mEvent;

    /**
     * Stores the Location object we are using. 
     */
    private JSLocationObject    mLocation;

    /**
     * Stores the History object we are using
     */
    private JSHistoryObject    mHistory;

    /**
     * Stores the Navigator object we are using
     */
    private JSNavigatorObject mNavigator;
    
    /**
     * Used to assign the Integer keys used for setTimeout &c
     */
    private int                    mScriptCounter;

    /// true when scripts are allowed to set any timers
    private boolean             mAllowTimedScripts;
    
    /// When == true, don't handle OutOfMemory's. 
    private boolean               mDeferOutOfMemoryHandling;

	/// true if we are running batched scripts that came in at the same time
	private boolean mBatchedScriptsRunning;
	
	/**
	 * Used to queue up data for timed scripts during batched running to
	 * allow the scripts in the batch to run to completion.
	 */
	private Queue mTimerDataQueue;
	
    /**
     * Set to true when thread stop requested, so we know to bail when the next script comes in.
     */
    private boolean mAbortScriptsDuringLoading;
    
    /**
     * The "frames" property value, created on first use via getFrameArray():
     */
    private FrameArray mFrames;
    
    
final public String getClassName()
{
    return "window";
}

final public String name()
{
    return mName;
}

final public void setName(String name)
{
    mName = name;
}

/**
 * Return the inner width of this frame.
 */
final int getInnerWidth()
{
	return mBrowser.mBrowserWindow.getWidth();
}

/**
 * Return the inner height of this frame.
 */
final int getInnerHeight()
{
	return mBrowser.mBrowserWindow.getHeight();
}

final public String getIdName(int id)
{
    switch (id) {
        case Id_self:      return "self";
        case Id_parent:    return "parent";
        case Id_top:       return "top";
        case Id_window:    return "window";
        case Id_name:      return "name";
        case Id_document:  return "document";
        case Id_location:  return "location";
        case Id_history:   return "history";
        case Id_closed:    return "closed";
        case Id_opener:    return "opener";
        case Id_alert:     return "alert";
        case Id_confirm:   return "confirm";
        case Id_prompt:    return "prompt";
        case Id_setInterval:     return "setInterval";
        case Id_clearInterval:   return "clearInterval";
        case Id_setTimeout:      return "setTimeout";
        case Id_clearTimeout:    return "clearTimeout";
        case Id_scroll:    return "scroll";
        case Id_scrollBy:  return "scrollBy";
        case Id_scrollTo:  return "scrollTo";
        case Id_screen:  return "screen";
        case Id_onerror:  return "onerror";
        case Id_onload:  return "onload";
        case Id_onunload:  return "onunload";
        case Id_onscroll:  return "onscroll";
        case Id_onblur:  return "onblur";
        case Id_onfocus:  return "onfocus";
        case Id_event:  return "event";
        case Id_navigator:  return "navigator";
        case Id_Image:  return "Image";
        case Id_Option:  return "Option";
        case Id_open:  return "open";
        case Id_frames:  return "frames";
        case Id_focus:  return "focus";
        case Id_blur:  return "blur";
        case Id_forward:  return "forward";
        case Id_back:  return "back";
        case Id_stop:  return "stop";
        case Id_innerWidth:  return "innerWidth";
        case Id_innerHeight:	return "innerHeight";
   }
   return null;
}

final protected boolean hasIdValue(int id)
{
	return (id > 0 && id < MaxId);
}

final protected int mapNameToId(String s)
{
    String expected = null;
    int id = 0;

    switch (s.length())
    {
        case 3: // "top"
            expected = "top"; id = Id_top; break;

        case 4: 
         // "name", "self", "open", "blur", "back", "stop"
                  if(s.charAt(0)=='n'){expected = "name";id = Id_name;}
        		      else if(s.charAt(3)=='f'){expected ="self";id = Id_self;}
        		      else if(s.charAt(0)=='o'){expected ="open";id = Id_open;}
        		      else if(s.charAt(3)=='r'){expected ="blur";id = Id_blur;}
        		      else if(s.charAt(3)=='k'){expected ="back";id = Id_back;}
        		      else if(s.charAt(3)=='p'){expected ="stop";id = Id_stop;}
            break;

        case 5: 
         // "alert", "event", "focus", "Image"
      	   			if(s.charAt(0)=='a'){expected = "alert";id = Id_alert;}
        		     else if(s.charAt(0)=='e'){expected = "event";id = Id_event;}
        		     else if (s.charAt(0)=='f'){expected = "focus";id = Id_focus;}
        		     else {expected = "Image";id = Id_Image;}
            break;

        case 6:
         // "window", "closed", "opener", "onblur", "frames", "onload", "scroll", "screen", "Option", "parent", "prompt"
                     if(s.charAt(0)=='w'){expected = "window";id = Id_window;}
        		       else if(s.charAt(0)=='c'){expected ="closed";id = Id_closed;}
        		       else if(s.charAt(0)=='f'){expected ="frames";id = Id_frames;}
        		       else if(s.charAt(2)=='e'){expected ="opener";id = Id_opener;}
        		       else if(s.charAt(2)=='b'){expected ="onblur";id = Id_onblur;}
        		       else if(s.charAt(2)=='l'){expected ="onload";id = Id_onload;}
        		       else if(s.charAt(2)=='t'){expected ="Option";id = Id_Option;}
        		       else if(s.charAt(5)=='l'){expected ="scroll";id = Id_scroll;}
        		       else if(s.charAt(5)=='n'){expected ="screen";id = Id_screen;}
        		       else if(s.charAt(1)=='a'){expected ="parent";id = Id_parent;}
        		       else {expected ="prompt";id = Id_prompt;}
            break;

        case 7:
         // "history", "confirm", "onerror", "onfocus", "forward"
                     if(s.charAt(0)=='h'){expected = "history";id = Id_history;}
        		       else if(s.charAt(0)=='f'){expected ="forward";id = Id_forward;}
        		       else if(s.charAt(2)=='e'){expected ="onerror";id = Id_onerror;}
        		       else if(s.charAt(2)=='f'){expected ="onfocus";id = Id_onfocus;}
        		       else {expected ="confirm";id = Id_confirm;}
            break;

        case 8: 
            // "document", "location", "scrollBy", "scrollTo", "onscroll", "onunload"
                      if(s.charAt(0)=='d'){expected = "document";id = Id_document;}
        		        else if(s.charAt(6)=='B'){expected ="scrollBy";id = Id_scrollBy;}
        		        else if(s.charAt(6)=='T'){expected ="scrollTo";id = Id_scrollTo;}
        		        else if(s.charAt(6)=='l'){expected ="onscroll";id = Id_onscroll;}
        		        else if(s.charAt(6)=='a'){expected ="onunload";id = Id_onunload;}
        		        else {expected ="location";id = Id_location;}
            break;

        case 9: 
            // "navigator"
            expected = "navigator"; id = Id_navigator; break; 

        case 10: 
            // "setTimeout", "innerWidth"
                      if(s.charAt(0)=='s'){expected = "setTimeout";id = Id_setTimeout;}
        		        else {expected ="innerWidth";id = Id_innerWidth;}
            break;

        case 11: 
            // "setInterval", "innerHeight"
                      if(s.charAt(0)=='s'){expected = "setInterval";id = Id_setInterval;}
        		        else {expected ="innerHeight";id = Id_innerHeight;}
            break;
       

        case 12: 
            // "clearTimeout" 
            expected="clearTimeout"; id = Id_clearTimeout; break;

        case 13: 
            // "clearInterval" 
            expected="clearInterval"; id = Id_clearInterval; break; 
    }

    // the id value is OK if the string didn't match anything, or
    // the string matches what we expected.
    if (expected == null || expected == s || expected.equals(s)) {
        return id; 
    } else { 
        return 0;
    }
}

final protected int getIdDefaultAttributes(int id)
{
    return PERMANENT;
}

final protected Object getIdValue(int id)
{
    switch (id) {
        case Id_self:
        case Id_parent:
        case Id_top:
        case Id_window:
            return this;
            
        case Id_name:
            return mName;
 
        case Id_document:
            return getDocument();
 
        case Id_location:
            return getJSLocationObject(mBrowser, this);
            
        case Id_history:
            return getJSHistoryObject(mBrowser, this);
            
        case Id_closed: {
        	Browser b = Browser.getInstance();
            // closed reports whether the application is in the background, not whether this window
            // was closed.
            return (WindowManager.isApplicationActive(b) ? Boolean.FALSE : Boolean.TRUE);
        }

        case Id_opener:
            // No opener is tracked:
            return null;

        case Id_screen:
            return new JSScreenObject(mBrowser.mBrowserWindow, this);
            
        case Id_innerWidth:
            return new Integer(getInnerWidth());
            
        case Id_innerHeight:
            return new Integer(getInnerHeight());
            
        case Id_onerror:
        case Id_onload:
        case Id_onunload:
        case Id_onscroll:
        case Id_onblur:
        case Id_onfocus:
            return getBodyAttribute(id);
            
        case Id_event:
            return mEvent;

        case Id_navigator:
            return getJSNavigatorObject(this);

		case Id_frames:
			return getFrameArray();

        default:    
            {
              	// Method ids fall through to the base class, which builds the function; setting
              	// the parent scope here binds it to this window.
              	IdFunction func = (IdFunction)super.getIdValue(id);
               	func.setParentScope(this);
               	if (id == Id_Image || id == Id_Option) {
               		// Image and Option can be used with "new":
               		func.setFunctionType(2);
               	}
               	return func;
            }
    }
}

final protected void setIdValue(int id, Object val)
{
    switch (id) {
        case Id_self:
        case Id_parent:
        case Id_top:
        case Id_window:
        case Id_history:
        case Id_screen:
        case Id_Image:
        case Id_Option:
        case Id_innerHeight:
        case Id_innerWidth:
        case Id_navigator:
            // These properties are read-only; assignments are ignored without error.
            return;

        case Id_name: 
            mName = ScriptRuntime.toString(val);
            return;
 
        case Id_location:
            {
             	String newUrl = Context.toString(val);
             	// Assigning to location navigates at once rather than storing the value.
             	JSLocationObject.goToURL(mBrowser, this, newUrl);
            }
            return;

        case Id_onerror:
        case Id_onload:
        case Id_onunload:
        case Id_onscroll:
        case Id_onblur:
        case Id_onfocus:
            setBodyAttribute(id, val);
            return;

        case Id_event:
            // Assigning to event only clears the current event and then also stores the value
            // through the base class.
            if (mEvent != null) {
            	mEvent = null;
            }
            break;
              	
        default:    
        	break;
    }																	   

    super.setIdValue(id, val);
}

final public Object execMethod ( int id, IdFunction function, Context cx, Scriptable scope,
                                  Scriptable thisObj, Object[] args )
                                  throws JavaScriptException
{
    switch (id) {
    	
        case Id_blur:
        case Id_focus:
            // focus and blur do nothing:
            
            return null;
            
        case Id_alert:
            alert(args);
            return null;

        case Id_confirm:
            {
            	return confirm(args);
            }

        case Id_prompt:
            return prompt(args);

        case Id_setInterval:
            return setInterval(args);

        case Id_clearInterval:
            clearInterval(args);
            return null;

        case Id_setTimeout:
            return setTimeout(args);

        case Id_clearTimeout:
            clearTimeout(args);
            return null;

        case Id_scroll:
        case Id_scrollTo:
            scrollTo(args);
            return null;

        case Id_scrollBy:
            scrollBy(args);
            return null;

        case Id_Image:
            return newImage();

        case Id_Option:
            return newOption(args);

        case Id_open:
            return open(args);
            
        case Id_forward:
            // history navigation command; the fourth argument is the direction
            mBrowser.sendEvent(new Event(mBrowser,32774,0,1,null));
            return null;
            
        case Id_back:
            mBrowser.sendEvent(new Event(mBrowser,32774,0,-1,null));
            return null;
            
        case Id_stop:
            // We're not ready to allow the user to call stop(), just return for now
            stop();
            return null;
            
        default:
            return super.execMethod(id, function, cx, scope, thisObj, args);
    }
}

final public int methodArity(int id)
{
    switch (id) {
    
    case Id_blur:
        return 0;

    case Id_focus:
        return 0;

    case Id_alert:
        return 1;

    case Id_confirm:
        return 1;

    case Id_prompt:
        return 2;
        
    case Id_setInterval:
        return 3; // 3 args standard, then can have optional args after...
        
    case Id_clearInterval:
        return 1;

    case Id_setTimeout:
        return 2;// 2 args standard, then can have optional args after...

    case Id_clearTimeout:
        return 1;
        
    case Id_scrollBy:
    	return 2;
    
    case Id_scrollTo:
        return 2;

	case Id_scroll:
        return 1;

    case Id_Image:
        return 2;

    case Id_Option:
        return 4;

	case Id_open:
		return 4;
            
    case Id_forward:
    case Id_back:
    case Id_stop:
        return 0;
        
    case Id_onerror:
        return 3;

    case Id_onload:
    case Id_onunload:
    case Id_onscroll:
    case Id_onblur:
    case Id_onfocus:
        return 0;
        
        default: return super.methodArity(id);
    }
}
    
//
// implementation
//

    private final void resetTimer()
    {
    	// mCurrentScript may be null here; a NullPointerException from that case is swallowed so
    	// alert, confirm and prompt still return.
    	try {
    		mCurrentScript.resetTimer();
    	}
    	catch (NullPointerException e) {
    		// there may be no current script to reset the timer for,
    		// in which case there is nothing to do.
    	}

    }

    private final void alert(Object[] args)
    {
    	String s = "";
    	// alert with no argument shows an empty string; an explicit null shows the text "null".
    	if (args != null && args.length != 0) {
    		if (args[0] == null) {
    			s = "null";
    		} else {
    			s = ScriptRuntime.toString(args[0]);
    		}
    	}
    	// The watchdog is stopped while the modal dialog is up so time spent waiting for the user
    	// does not count against the script; resetTimer then restarts it. With no current script
    	// this dereference throws.
    	mCurrentScript.watchDogStop();
    	showScriptAlert(s);
    	resetTimer();
    }

    private final boolean confirm(Object[] args)
    {
    	String s = "";
    	if (args != null && args.length != 0 && args[0] != null) {
    		s = ScriptRuntime.toString(args[0]);
    	}
    	mCurrentScript.watchDogStop();
    	boolean ret = showScriptConfirm(s);
    	resetTimer();
		return ret;
	}

	private final String prompt(Object[] args)
    {
        String text = "";
    	String defaultValue = "";
    	// Without a first argument the default value is ignored as well, so prompt() and
    	// prompt(null, "x") both start empty.
    	if (args != null && args.length != 0 && args[0] != null) {
    		text = ScriptRuntime.toString(args[0]);
    		if (args.length > 1) {
    			defaultValue = ScriptRuntime.toString(args[1]);   
    		}
    		
    	}
    	mCurrentScript.watchDogStop();
    	String ret = showScriptPrompt(text, defaultValue);
    	resetTimer();
		return ret;
    }

	/**
	 *  Display an alert dialog.
	 */
	final public void showScriptAlert(String s) 
	{
		showScriptAlert(null, s);
	}

	/**
	 * Display an alert dialog.
	 */
    final public void showScriptAlert(String title, String message)
    {
    	// Any dialog already shown for this browser is hidden first so only one script dialog is
    	// registered at a time.
    	mBrowser.hideScriptDialog();
    	
    	ScriptAlert sa = Browser.getInstance().getScriptAlert();
   		mBrowser.setScriptDialog(sa);
   		sa.init(title, message);
   		sa.post();
	}


	/** 
	 *  Display a confirm dialog.
	 */
    final public boolean showScriptConfirm(String message)
    {
    	return showScriptConfirm(null, message);
    }

	/** 
	 *  Display a confirm dialog.
	 */
    final public boolean showScriptConfirm(String title, String message)
    {
    	mBrowser.hideScriptDialog();

    	ScriptConfirm sc = Browser.getInstance().getScriptConfirm();
   		mBrowser.setScriptDialog(sc);
   		sc.init(title, message);
   		sc.post();

   		// post is expected to block until the dialog closes, so the result is read after it.
   		return sc.closedWithOK();
    }

	/**
	 * Display a prompt dialog.
	 */
	final public String showScriptPrompt(String message, String defaultValue)
	{
		return showScriptPrompt(null, message, defaultValue);
	}
	
	/**
	 * Display a prompt dialog.
	 */
	final public String showScriptPrompt(String title, String message, String defaultValue)
	{
    	mBrowser.hideScriptDialog();

    	ScriptPrompt sp = Browser.getInstance().getScriptPrompt();
   		mBrowser.setScriptDialog(sp);
   		sp.init(title, message, defaultValue);
   		sp.post();

   		return sp.getValue();
	}

	
	/** 
	 *  Display a confirm dialog for the engine.
	 */
    final public boolean showEngineConfirm(String title, String message)
    {
    	mBrowser.hideScriptDialog();

    	ScriptConfirm sc = Browser.getInstance().getEngineConfirm();
   		mBrowser.setScriptDialog(sc);
   		sc.init(title, message);
   		sc.post();

   		return sc.closedWithOK();
    }

    public final Integer setTimeout(Object[] args)
    {
        return scheduleScript(args, false);
    }
    
    private final void clearTimeout(Object[] args)
    {
        clear(args, true);
    }
    
    private final Integer setInterval(Object[] args)
    {
        return scheduleScript(args, true);
    }
    
    private final void clearInterval(Object[] args)
    {
        clear(args, false);
    }
    
    private final Integer scheduleScript(Object[] args, boolean repeat)
    {
        if (args.length < 2) 
            return null;
        // A non-numeric delay converts to 0 through toInt32; fewer than two arguments schedule
        // nothing and return null to the script.
        int delay = ScriptRuntime.toInt32(args[1]);
        RunnableScript rs;
        if (args[0] instanceof Function) {
            int len = args.length;
            Object[] newArgs;
            if (len > 2) {
                newArgs = new Object[len - 2];
                System.arraycopy(args, 2, newArgs, 0, len - 2);
            } else {
                newArgs = new Object[0];
            }
            // Extra arguments past the delay are passed to the function when it runs;
            // setTimeout(f, 10, a, b) gives f the arguments a and b.
            rs = new RunnableScript((Function)args[0], this, null, newArgs);
        } else if (args[0] instanceof String) {
            String code = (String)args[0];
            rs = new RunnableScript(this, this, code, null, 0, null);
        } else {
            return null;
        }
        // Keys start at the construction time in milliseconds cut to an int and count up, so they
        // can be negative and wrap on overflow; they only need to stay unique within this window
        // while live.
        Integer key = new Integer (mScriptCounter++);
        rs.setKey(key);
        // enter drops the script silently once timed scripts are disallowed, but the key is still
        // returned and the timer still set, so a later clear finds no entry for it.
        enter(key, rs);
        // While a batch runs, timers are parked in mTimerDataQueue and only started by
        // runningBatchedScriptsComplete, so every script in the batch finishes before any timer
        // fires.
        if (mBatchedScriptsRunning) {
        	TimerData td = new TimerData(rs, delay, repeat);
        	if (mTimerDataQueue == null) {
        		mTimerDataQueue = new Queue();
        	}
        	mTimerDataQueue.push(td);
        } else {
        	rs.setTime(delay, repeat);
        }
        return key; 
    }
    
    private final void clear(Object[] args, boolean forTimeout)
    {
        // mKeys is searched rather than mRSMap so the most recently added key is found first; an
        // unknown id is ignored.
        if (args == null || args.length == 0 || args[0] == null || mRSMap == null) 
            return;
        
        int id = ScriptRuntime.toInt32(args[0]);
        
        // Search from last to first:
        for (int i = mKeys.size() - 1; i >= 0; i--) {
            Integer key = (Integer)mKeys.elementAt(i);
            RunnableScript rs = (RunnableScript)mRSMap.get(key);
            
            if (id == key.intValue()) {
                // forTimeout is not consulted, so clearTimeout can cancel an interval and
                // clearInterval a timeout.
                rs.clear();
                mRSMap.remove(key);
                mKeys.removeElementAt(i);
                return;
            }
                
        }
    }
    
    final boolean inPauseMode()
    {
        return mBrowser.inPauseMode();
    }
    
    final void pause()
    {
        switchTimer(false);
    }
    
    final void resume()
    {
        switchTimer(true);
    }
    
    final void switchTimer(boolean on)
    {
    	// If there are timer-based scripts that are queued up but not yet 
    	// running, switch their timers:
		if (mTimerDataQueue != null) {
			// Queue only offers pop, so entries are moved to a fresh queue while their timers are
			// switched, keeping all of them for the later start.
			Queue tempQueue = new Queue();
			while(mTimerDataQueue.size() != 0) {
				TimerData td = (TimerData)mTimerDataQueue.pop();
				td.mRs.switchTimer(on);
				tempQueue.push(td);
			}
			mTimerDataQueue = tempQueue;
		}
		
		// Iterate over timer-based scripts, switch their timers:
		if (mRSMap != null)
		for (Enumeration e = mRSMap.elements() ; e.hasMoreElements() ;) {
			RunnableScript rs = (RunnableScript)e.nextElement();

			// The current script is handled below through its watchdog timer:
			if (rs != mCurrentScript) {
				rs.switchTimer(on);
			}
		}
		
		// If there is a current script running, switch its watchdog timer:
		if (mCurrentScript != null) {
			if (on) {
				// Only start the watchdog if it is not already running, so resuming twice does not
				// restart it.
				if (!mCurrentScript.watchDogIsWatching()) {
					mCurrentScript.watchDogStart();
				}
			} else {
				mCurrentScript.watchDogStop();
			}
		}
    }
    
    private final void clearRSMap()
    {
        // Locking mKeys pairs this with enter, so no script is added while the list is being
        // cleared.
        synchronized (mKeys) {
        
			int i = mKeys.size();
			if (i == 0)
				return;
			i--;
			while (i >= 0) {
				Integer key = (Integer)mKeys.elementAt(i);
				RunnableScript rs = (RunnableScript) mRSMap.get(key);
				// Every key in mKeys is expected to have an entry in mRSMap; clearRSMap relies on
				// enter and clearScript keeping the two in step.
				rs.clear();
				i--;
			}
			mKeys.removeAllElements();
			mRSMap.clear();
		}
    }

    final boolean hasTimedScripts()
    {
    	boolean found = false;
    	if (mRSMap != null && mRSMap.size() != 0) {
    		found = true;
    	}
    	return found;
    }

    private final Point toPoint(Object[] args)
    {
        // Exactly two arguments are required; scroll(x) with arity 1 therefore throws here.
        if ((args == null) || (args.length != 2)) {
            throw new RuntimeException("scrollTo requires two arguments.");
        }
        
        int x = ScriptRuntime.toInt32(args[0]);
        int y = ScriptRuntime.toInt32(args[1]);

        return new Point(x, y);
    }

    private final void scrollTo(Object[] args) 
    {
        Point p = toPoint(args);
        mBrowser.mBrowserWindow.GetView().scrollTo(p.h, p.v);
    }

    private final void scrollBy(Object[] args) 
    {
        Point p = toPoint(args);
        mBrowser.mBrowserWindow.GetView().scrollBy(p.h, p.v);
    }
    
    /** Assumes there is only ever one BODY, even though it really isn't so */
    private final void setBodyAttribute(int id, Object value)
    {
        // Assumes a document is set; unlike getBodyAttribute there is no null check.
        KDHTMLBodyElement body = (KDHTMLBodyElement)mDoc.getBody();
        body.put(getIdName(id), body, value);
    }

    /** Assumes there is only ever one BODY, even though it really isn't so */
    private final Object getBodyAttribute(int id)
    {
    	// There are exceptional circumstances when we could be asked for a body
    	// attribute and there is no document yet, meaning there is no body:
    	if (mDoc == null) {
    		return null;
    	}
        KDHTMLBodyElement body = (KDHTMLBodyElement)mDoc.getBody();
        return body.get(getIdName(id), body);
    }

    private final Object newImage()
    {
		class FakeKDHTMLImageElement extends ScriptableObject {
			public String getClassName(){return "HTMLImageElement";}

			FakeKDHTMLImageElement(Scriptable pp)
			{
				setPrototype(pp);
				setParentScope(pp);
			}
		}
		return new FakeKDHTMLImageElement(this);
    }

    private final KDHTMLOptionElement newOption(Object[] args)
    {
    	String text = "";
    	String value = "";
    	boolean selected = false;
    	boolean defaultSelected = false;
    	
    	// Option needs a document to create the element, so null is returned before one exists.
    	if (mDoc == null)
    		return null;
    			
    	if (args != null) {
    		if (args.length >= 1) text = ScriptRuntime.toString(args[0]);
    		if (args.length >= 2) value = ScriptRuntime.toString(args[1]);
    		if (args.length >= 3) defaultSelected = ScriptRuntime.toBoolean(args[2]);
    		if (args.length >= 4) selected = ScriptRuntime.toBoolean(args[3]);
    	}
    	
		KDHTMLOptionElement retVal = (KDHTMLOptionElement)getDocument().createElement("option");
		retVal.setParentScope(this);
		retVal.setPrototype(this);
		retVal.setText(text);
		retVal.setValue(value);
		retVal.setDefaultSelected(defaultSelected);
		retVal.setSelected(selected);
		
		return retVal;
    }

    private final JSWindowObject open(Object[] args)
    {
    	if ((args != null) && (args.length > 0)) {
    		// Only an interactive event may open a URL; calls from timed scripts
    		// or other non-interactive contexts are ignored:
    		if (mEvent != null && mEvent.isInteractive()) {
    			String url = ScriptRuntime.toString(args[0]);
    			JSLocationObject.goToURL(mBrowser, this, url);
    		}
    	}
    	return null;
    }

            
    /**
     * Core JavaScript windows don't currently use this method.
     */
    private final void stop()
    {
    }

/**
 * Returns one plus the highest id.
 */
final public int maxInstanceId()
{
    return MaxId;
}

//
//  scripts:
//

	/**
	 * setCurrentScript tells us the current script we are running
	 */
	final public synchronized void setCurrentScript(RunnableScript rs)
	{
		mCurrentScript = rs;
	}
	
	/**
	 * notify the JavaScript context that a current or timed script has overrun the 
	 * application specified (or otherwise noted) timeout period: Tell the current 
	 * script it has timed out and should pack up and go home immediately:
	 */
	final public void timeIsUp()
	{
		if (mCurrentScript != null) {
			mCurrentScript.timeIsUp();
		}
	}
    /**
     * Stops all timed scripts that are running or could still run.
     */
    final public void stopTimedAndCurrentScript()
    {
     	// Only during batched loading does the abort flag matter; it makes later scripts arriving
     	// from the page bail before running.
     	if (batchedScriptsRunning()) {
			// Flag that we should abort further batched scripts, such as from 
			// document.write scripts that are coming in during page loading:
			mAbortScriptsDuringLoading = true;
     	}
     	
		/// flag that we are not allowing timed scripts any more:
		mAllowTimedScripts = false;
		
		/// tell the current script to stop:
		if (mCurrentScript != null) {
			mCurrentScript.stop();
		}

		/// clear the list of all other timed scripts:
        clearRSMap();
        
        /// Unplug the script handler so that any scripts in the process of stopping don't have to wait:
        getScriptHandler().clear();
    }

	/**
	 * Flag that when scripts are timed (with setTimeout or setInterval) we need to 
	 * remember them so we can stop them later, should the user cancel page loading.
	 */
    private final void enter(Object key, RunnableScript rs)
    {
        synchronized (mKeys) {
        
			// if user has requested that loading be terminated,
			// then don't add the script to the list, but
			// return without changing anything:
			if (!mAllowTimedScripts) {
				return;
			}
			
			mKeys.addElement(key);
			if (mRSMap == null) {
				mRSMap = new Hashtable();
			}
			// put returns the previous value, so non-null means the counter produced a key still
			// in use.
			if (mRSMap.put(key, rs) != null) {
				throw new RuntimeException("duplicate key problem?");
			}
		}
    }
    
    /**
     * clearScript is designed to be called when a script is over.
     */
    final void clearScript(RunnableScript rs)
    {
        Integer key = rs.getKey();
        // Called when a script ends; both maps must drop the key together or clear and clearRSMap
        // will see them disagree.
        mKeys.removeElement(key);
        mRSMap.remove(key);
    }

	//
	// General utilities for JSWindow and other intra-Browser JS package classes:
	//

/**
 * Return the single JSLocationObject for this JSWindowObject
 */
private final JSLocationObject getJSLocationObject(BrowserInstance browser, JSWindowObject jsWindow)
{
    if (mLocation == null)
        mLocation = new JSLocationObject(browser, jsWindow);
    return mLocation;
}

/**
 * Return the single JSHistoryObject for this JSWindowObject
 */
private final JSHistoryObject getJSHistoryObject(BrowserInstance browser, JSWindowObject jsWindow)
{
    if (mHistory == null)
        mHistory = new JSHistoryObject(browser, jsWindow);
    return mHistory;
}

/**
 * Return the single JSNavigatorObject for this JSWindowObject
 */
private final JSNavigatorObject getJSNavigatorObject(JSWindowObject jsWindow) 
{
    if (mNavigator == null)
       mNavigator = new JSNavigatorObject(jsWindow);
    return mNavigator;
}

	/**
	 * A JavaScript error has occurred. If the document has an onerror handler,
	 * let it handle the error, otherwise report it.
	 */
	final public void reportError(String msg)
	{
		boolean popAlert = true;
		
		// Check to see if the document is asking to handle the error:
		Object handler = (Object)getBodyAttribute(Id_onerror);
		if (handler instanceof Function) {
			Context cx = Context.enter(); 
			Object args[] = new Object[] { msg, mDoc.getURL(), new Integer(0) };
			try {
				// The handler gets message, URL and line 0; returning true suppresses the alert,
				// false or a non-boolean value leaves it on.
				Object retVal =((Function)handler).call(cx, this, this, args);
				if (retVal instanceof Boolean) {
					popAlert = !((Boolean)retVal).booleanValue();
				}
			}
			catch (Throwable e) {
				alertError(e.getMessage());
				return;
			}
			finally {
				Context.exit();
			}
		}
		
		if (popAlert) { 
			alertError(msg);
		}
	}

	/**
	 * Give application level feedback to a JavaScript error condition. 
	 */
	private final void alertError(String msg)
	{
		BDEBUG.print("JS Error: " + msg);
	}
	
	
    /**
     * Called when we catch an exception we need to report
     */
    public final void reportError(Throwable e)
    {
    	// Dump it to the console in case someone cares or it didn't print yet:
    	printStackTrace(e);
    	
    	// Give feedback that there was a problem:
    	if (e instanceof JavaScriptException)
            reportError("Uncaught exception: " + e.getMessage());
    	else if (e instanceof EcmaError)
            reportError(e.getMessage());
        else if (e instanceof OutOfMemoryError) {
            reportOutOfMemory();
        }
        else
            reportError(e.getMessage());
    }


    /**
     * When handling is deferred, flag the error on the document for the caller
     * to handle later; otherwise show the out-of-memory alert right away.
     */
    final void reportOutOfMemory()
    {
    	// If defered, set the error to be picked up later:
	    if (mDeferOutOfMemoryHandling) {
	    	// When deferred, the document carries the error and the caller decides how to show it;
	    	// no dialog is posted here.
	    	mDoc.setError(2); // out of memory
	    }
		
	    // If not deferred, pop the alert:
	    else {
	    	Browser browser = Browser.getInstance();
	    	ScriptAlert sa = (ScriptAlert) browser.getResources().getDialog(104);
	    	sa.init();
	    	sa.post();
	    }
    }

    //
    // Public API and unsorted remains...:
    //

public final BrowserInstance getBrowserInstance()
{
   	return mBrowser;
}

/**
 * Return the event from the view currently being processed.
 */
public final KDHTMLEvent getEvent()
{
    return mEvent;
}

public final void setEvent(KDHTMLEvent event)
{
    mEvent = event;
}

/**
 * For us, setDocument can be called more than once...
 */
public final void setDocument(KDHTMLDocument doc)
{
    mDoc = doc;
}

public final KDHTMLDocument getDocument()
{
    return mDoc;
}

public final KDScriptHandler getScriptHandler()
{
	return mBrowser.getBrowserWindow().GetView().getScriptHandler();
}

    /**
     * getCookie is a wrapper on CookiesManager.getCookiesLine
     */
public final String getCookie(String url)
{
    boolean isSecure = url.startsWith("https:");
    CookiesManager cm = CookiesManager.getTheCookiesManager();
    String[] parsed = Utils.getDomainAndPathForUrl(url);
    String host = parsed[0], path = parsed[1];
    return cm.getCookiesLine(host, path, isSecure);
}

/**
 * setCookie is a wrapper on CookiesManager.addCookie
 */
public final void setCookie(String url, String cookie)
{
    CookiesManager cm = CookiesManager.getTheCookiesManager();
    String[] parsed = Utils.getDomainAndPathForUrl(url);
    String host = parsed[0], path = parsed[1];
    if (BDEBUG.COOKIE_VERBOSE)
        BDEBUG.print("[JSWinObj.setCookie] " + cookie);
        
    cm.addCookie(cookie, host, path, 16);
}

	public final Object evaluateScriptAsString(Scriptable scope, String source, String sourceName, 
										       int lineno, Object securityDomain)
	{	
		RunnableScript rs = new RunnableScript(scope, source, sourceName, lineno, securityDomain);
		rs.run();
		return rs.result();
	}
	
	public final Object evaluateScriptAsFunction(Function fun, Scriptable scope, Scriptable thisObj, Object[] args)
	{	
		RunnableScript rs = new RunnableScript(fun, scope, thisObj, args);
		rs.run();
		return rs.result();
	}

	public final Object evaluateScriptFromReader(Reader in, String sourceName, 
										         int lineno, Object securityDomain)
	{	
		RunnableScript rs = new RunnableScript(in, this, sourceName, lineno, securityDomain);
		rs.run();
		return rs.result();
	}
	
	
   public final boolean isJavaScriptDisabled()
   {
   	return Pref.getDisableScripting();
   }

   public final KDScript getRunnableScript(String script, String name)
  	{
  		return new RunnableScript(this, script, name, 0, null);
  	}

	/** 
	 * Some batched scripts may call others. This method lets us know so we can
	 * hold up our timed scripts till the batch completes. 
	 */
	public final void setRunningBatchedScripts(boolean val) 
	{
		mBatchedScriptsRunning = val;
	}

	final boolean batchedScriptsRunning()
	{
		return mBatchedScriptsRunning;
	}

	final boolean abortScriptsDuringLoading()
	{
		return mAbortScriptsDuringLoading;
	}


	public final void runningBatchedScriptsComplete() 
	{
		// Starts each parked timer with the delay it was given, in the order they were queued; the
		// queue is left empty but kept for the next batch.
		if (mTimerDataQueue == null) return;
		while(mTimerDataQueue.size() != 0) {
			TimerData td = (TimerData)mTimerDataQueue.pop();
			td.mRs.setTime(td.mDelay, td.mRepeat);
		}
	}

	private final Object getFrameArray()
	{
		if (mFrames == null) {
			mFrames = new FrameArray(this);
		}
		return mFrames;
	}
	
	/**
	 * Prints the stack trace. For stack overflow errors, if enabled, the stack
	 * trace is also collected and sent as a bug report e-mail.
	 */
	final void printStackTrace(Throwable e)
	{
		if (BDEBUG.JS_ERROR_EMAIL_STACK_TRACE) {
		
			if (e instanceof StackOverflowError) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos, true);
				
				if (mDoc != null) {
					ps.println("Stack overflowed for " + mDoc.getURL());
				}
				e.printStackTrace(ps);
				
				ps.println("");
				ps.println("While running:");
				// Assumes a current script exists when the stack overflows; a null one would throw
				// here before the message is sent.
				ps.println(mCurrentScript.toString());
				
				byte[] bytes = baos.toByteArray();
				String text = new String(bytes);
			
				IPCMessage message = new IPCMessage();
				message.addItem("action","send");
				message.addItem("to","browser-reports@mail.example");
				message.addItem("subject", "JavaScript Stack Trace");
				message.addItem("body", text);
				Registrar.sendMessage("Email", message, null); 
			}
		}
		// The trace always reaches the console, whether or not a report was mailed.
		e.printStackTrace();
	}

	/**
	 * When true, OutOfMemory failure will cause the doc error to be set.
	 */
	final void setDeferOutOfMemoryHandling(boolean val) 
	{
		mDeferOutOfMemoryHandling = val; 
	}
	
	final boolean getDeferOutOfMemoryHandling()
	{
		return mDeferOutOfMemoryHandling; 
	}

	final boolean isRunningScript()
	{
		boolean found = false;
		if (mCurrentScript != null) {
			found = true;
		}
		return found;
	}
	
	final boolean allowTimedScripts()
	{
		return mAllowTimedScripts;
	}
	
	
/**
 * JSWindowObject constructor
 */
JSWindowObject(BrowserInstance browser)
{
	Context cx = Context.enter();
	try {
		// The standard objects become the prototype, so built-ins are found through it while this
		// window is the top scope.
		Scriptable proto = cx.initStandardObjects(null);
	    setPrototype(proto);
	    setParentScope(null);
	
	    mBrowser = browser;

        // Using time like this is probably not best practice, but it will have to
        // do for now:
        mScriptCounter = (int)(new Date().getTime());
		
		mKeys = new Vector();
		mAllowTimedScripts = true;
	}
	finally {
		Context.exit();
	}
}


//
// Inner Classes:
//

class TimerData {
	RunnableScript mRs;
	int mDelay;
	boolean mRepeat;
	
	TimerData(RunnableScript rs, int delay, boolean repeat)
	{
		mRs = rs;
		mDelay = delay;
		mRepeat = repeat;
		// Marks the script as created inside a batch so it knows its timer was deferred.
		mRs.setCreatedInScriptBlock(true); // flag that this timer was created during a script block
	}
}


/**
 * An always-empty frames collection: length is 0, every index is undefined and writes are ignored.
 */
class FrameArray implements Scriptable
{
	private Scriptable mParent;
	public boolean hasInstance(Scriptable instance) { return false;}
	public Scriptable getPrototype() { return mParent;}
	public void setPrototype(Scriptable prototype) {}
	public Scriptable getParentScope() { return mParent;}
	public void setParentScope(Scriptable parent) {}
	public void delete(String name) {}
	public void delete(int index) {}
	public boolean has(String name, Scriptable start) 
	{ 
		if (name.equals("length")) {
			return true;
		}
		return false; 
	}
	public boolean has(int index, Scriptable start) { return false; }
	public void put(int index, Scriptable start, Object value) {}
	public void put(String name, Scriptable start, Object value) {}
	public Object get(String name, Scriptable start) 
	{   
		if (name.equals("length")) {
			return new Integer(0);
		}
		return Context.getUndefinedValue(); 
	}
	public Object get(int index, Scriptable start) { return Context.getUndefinedValue(); }
	public Object getDefaultValue(Class typeHint) { return getClassName(); }
	public String getClassName() { return "FrameArray"; }
	public Object[] getIds() { return null; };
	private FrameArray(JSWindowObject window)
	{
		mParent = window;
	}
}

} // class JSWindowObject
