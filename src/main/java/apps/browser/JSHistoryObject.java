/*
 * Exposes a script-visible "history" object with back, forward and go methods through Rhino's
 * IdScriptable id scheme. Rhino turns a property name into an id with mapNameToId, reads the name
 * back with getIdName, and dispatches calls with that id to execMethod. None of the methods
 * navigate directly: each one sends an Event to the owning BrowserInstance. go(string) first looks
 * in that instance's back list for the URL to send.
 */
package apps.browser;

import danger.app.Event;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

///////////////////////////////////////////////////////////////////////////////
//
// the history class
//
///////////////////////////////////////////////////////////////////////////////

public final class JSHistoryObject extends IdScriptable
{    
    public final String getClassName()
    {
        return "history";
    }
    
    private static final int
	Id_back     = 1,
	Id_forward  = 2,
	Id_go       = 3,
	MaxId       = 4;
    
    public final String getIdName(int id)
    {
        switch (id)
        {
        case Id_back: return "back";
        case Id_forward: return "forward";
        case Id_go: return "go";
        }
	return null;
    }

    /**
     * Picks one candidate name by length, then requires an exact match. "go" maps to Id_go, "to"
     * (also length 2) fails the comparison and yields 0, and a length of 5 has no candidate and
     * yields 0. The != check is a quick identity test before equals.
     */
    protected final int mapNameToId(String s)
    {
        String X = null; int id = 0;
        switch (s.length())
        {
        case 2: X = "go"; id = Id_go; break;
        case 4: X = "back"; id = Id_back; break;
        case 7: X = "forward"; id = Id_forward; break;
        }

        if (X != null && X != s && !X.equals(s))
            id = 0;
        
        return id;
    }

    protected final boolean hasIdValue(int id)
    {
        // True exactly for ids 1 to 3, the three methods.
        return (id > 0 && id < 4);
    }

    protected final int getIdDefaultAttributes(int id)
    {
	return 4;
    }
    
    public final Object execMethod(final int methodId, final IdFunction f, final Context cx, 
				   final Scriptable scope, final Scriptable thisObj,
				   final Object[] args)
	throws JavaScriptException
    {
        switch (methodId)
        {
	/////////////////////////////////////
	// simple commands

        case Id_back:
            back();
            return null;

        case Id_forward:
            forward();
            return null;

	/////////////////////////////////////
	// go method

	case Id_go:
            // go() with no arguments does nothing and returns null.
            if (args == null || args.length == 0)
		return null;
	    go(args[0]);
	    return null;
	}
        return super.execMethod(methodId, f, cx, scope, thisObj, args);
    }

    public final int methodArity(int methodId)
    {
        switch (methodId)
        {
	case Id_back:
	case Id_forward:
	    return 0;
	case Id_go:
	    return 1;

	default:
	    return super.methodArity(methodId);
        }
    }

    /**
     * the clients implementation of the Javascript 'history' object */
    private final void back()
    {
	mBrowser.sendEvent(new Event(mBrowser, 32833, 0, 1, null));
    }

    private final void forward()
    {
	mBrowser.sendEvent(new Event(mBrowser, 32774, 0, 1, null));
    }

    // go to a click history item
    public final void go(Object arg)
    {
	// A string argument picks the first back-list entry whose URL contains it anywhere. If no
	// entry matches, nothing is sent.
	if (arg instanceof String)
	{
	    String partial_url = ScriptRuntime.toString(arg);
	    String url = null;
	    for (BackURL walker = mBrowser.mBackList.mBackList;
		 walker != null;
		 walker = walker.mNext)
	    {
		if (walker.mURL.indexOf(partial_url) != -1)
		{
		    url = walker.mURL;
		    break;
		}
	    }
	    
	    if (url == null)
		return;
	    
	    mBrowser.sendEvent(new Event(mBrowser, 32813, 0, 0, url));
	}
	else if (arg instanceof Double)
	{
	    // Zero sends its own event code. Any other number sends the same code forward() uses, with
	    // the number as the argument where forward() passes 1.
	    int num = ScriptRuntime.toInt32(arg);
	    if (num == 0)
	    {
		mBrowser.sendEvent(new Event(mBrowser, 32788, 0, 0, null));
	    }
	    else
		mBrowser.sendEvent(new Event(mBrowser, 32774, 0, num, null));
	}
	else
	{
	    // Any argument that is neither a String nor a Double ends up here.
	    throw new RuntimeException
		("Argument type to history.go() should be "
		 + "either an integer number or a string.");
	}
    }
    
    /////////////////////////////////////////////////
    // construction
    
    private BrowserInstance mBrowser;
    
    /**
     * MaxId is one more than the highest method id.
     */
    public final int maxInstanceId()
    {
        return MaxId;
    }

    //
    // constructor
    //
    public JSHistoryObject(BrowserInstance b, JSWindowObject jsw)
    {
        mBrowser = b;
        // No prototype is set, and the object's scope is the script's window object.
        setPrototype(null);
        setParentScope(jsw);
    }
    
}
