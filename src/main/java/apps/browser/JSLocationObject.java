/*
 * Exposes the current document's address to scripts as a "location" object, working its properties
 * out on each read from the parent window's document URL. Reads parse that URL with java.net.URL
 * and return one part of it. Writes build a new URL with one part swapped, then navigate through
 * goToURL. goToURL resolves the target against the document's base URL, skips a target that is
 * already pending, and sends the browser an event carrying the URL. The ids in mapNameToId,
 * getIdName, getIdValue, setIdValue and execMethod are shared, so they must stay in step.
 */
package apps.browser;

import danger.app.Event;
import danger.kimba.KDHTMLDocument;
import danger.util.URLHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Ids 1 to 8 are URL properties and 9 to 11 are methods; MaxId sits one past the last id and
 * bounds both hasIdValue and maxInstanceId.
 */
public final class JSLocationObject extends IdScriptable
{
    final public String getClassName()
    {
        return "location";
    }

    /**
     * Every conversion hint yields the full URL string through toString, so concatenating location
     * with a string gives the same text as href.
     */
    public final Object getDefaultValue(Class hint)
    {
        return toString();
    }

    /**
     * Maps ids back to the names that mapNameToId accepts; an id this class does not know yields
     * null.
     */
    public final String getIdName(int methodId) {
        switch (methodId) {

            case Id_hash:               return "hash";
            case Id_host:               return "host";
            case Id_hostname:           return "hostname";
            case Id_href:               return "href";
            case Id_pathname:           return "pathname";
            case Id_port:               return "port";
            case Id_protocol:           return "protocol";
            case Id_search:             return "search";

            case Id_reload:             return "reload";
            case Id_replace:            return "replace";
            case Id_toString:           return "toString";
        }
        return null;
    }

// #string_id_map#

    protected final int mapNameToId(String s)
    {
        // The length and one or two characters pick a single candidate name, and the full
        // comparison below confirms it. For example "port" has length 4 with 'o' at index 1 and
        // 'r' at index 2, so it reaches the port branch. "pork" reaches the same branch but fails
        // the equals check and maps to 0.
        int id = 0;
        String X = null;
        switch (s.length())
            {
            case 4:
                if (s.charAt(1) == 'a')
                    {
                        X = "hash";
                        id = Id_hash;
                    }
                else if (s.charAt(1) == 'r')
                    {
                        X = "href";
                        id = Id_href;
                    }
                else if (s.charAt(2) == 's')
                    {
                        X = "host";
                        id = Id_host;
                    }
                else if (s.charAt(2) == 'r')
                    {
                        X = "port";
                        id = Id_port;
                    }
                break;
            // Any six-letter name not starting with 'r' is tried as "search", and the final check
            // rejects it if it does not match.
            case 6:
                if (s.charAt(0) == 'r')
                    {
                        X = "reload";
                        id = Id_reload;
                    }
                else
                    {
                        X = "search";
                        id = Id_search;
                    }
                break;
            case 7:
                X = "replace";
                id = Id_replace;
                break;
            case 8:
                if (s.charAt(0) == 'h')
                    {
                        X = "hostname";
                        id = Id_hostname;
                    }
                else if (s.charAt(1) == 'a')
                    {
                        X = "pathname";
                        id = Id_pathname;
                    }
                else if (s.charAt(1) == 'r')
                    {
                        X = "protocol";
                        id = Id_protocol;
                    }
                else
                    {
                        X = "toString";
                        id = Id_toString;
                    }
                break;
            }
        // The identity test is a quick path and equals catches names that are not the same String
        // instance; a name of any other length leaves X null and the id 0.
        if (X!=null && X!=s && !X.equals(s)) id = 0;

        return id;
    }

    protected final boolean hasIdValue(int id)
    {
        // Ids 1 to 11, which covers both properties and methods, count as present; MaxId itself is
        // excluded.
        return ((id > 0) && (id < MaxId));
    }

    protected final int getIdDefaultAttributes(int id)
    {
        // Each id is PERMANENT, so scripts cannot delete these members.
        return ScriptableObject.PERMANENT;
    }

    private final String getURL()
    {
        // The parent scope must be the JSWindowObject given to the constructor, and that window
        // must have a document, because getURL is called on it with no null check.
        JSWindowObject win = (JSWindowObject)getParentScope();
        KDHTMLDocument doc = win.getDocument();
        return doc.getURL();
    }
    
    protected final Object getIdValue(int id)
    {
        // The URL is read and parsed again on each property read, so values follow whatever
        // document is loaded now. A document URL that cannot be parsed surfaces as a
        // RuntimeException carrying the parse message, even for href.
        String inUrl = getURL();
        URL url;
        try {
            url = new URL(inUrl);
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException(e.getMessage());
        }

        String ret;
        int port;

        switch (id)
        {
        case Id_href:
            // href returns the document's string as it is, not a form rebuilt from the parsed URL.
            return inUrl;
            
        case Id_host:
            ret = url.getHost();
            port = url.getPort();
            if ( port != -1 ) {
		ret = ret + ':' + ScriptRuntime.toString(port);
            }
            return ret;

        case Id_hostname:
            return url.getHost();
            
        case Id_port:
            port = url.getPort();
            if ( port == -1 ) return "";
            return ScriptRuntime.toString(url.getPort());
            
        case Id_protocol:
            // The colon is appended so that "http" reads as "http:".
            return url.getProtocol() + ':';

        case Id_pathname:
            return url.getPath();

        case Id_hash:
            ret = url.getRef();
            // hash and search keep their leading '#' or '?' only when that part exists. For
            // "/p?q=1#top" they give "#top" and "?q=1"; a missing part gives "".
            return ( ret == null ) ? "" : "#"+ret;

        case Id_search:
            ret = url.getQuery();
            return ( ret == null ) ? "" : "?"+ret;
        }
        
        // Method ids and any other id not handled here are passed to IdScriptable.
        return super.getIdValue(id);
    }

    protected final void setIdValue(int id, Object value)
    {
        String v = Context.toString(value);
        String newUrl;
        
        boolean validProperty=false;
        // Only the eight URL properties lead to navigation; every other id is stored through the
        // superclass.
        switch (id)
        {
            case Id_href:
            case Id_hash:
            case Id_search:
            case Id_pathname:
            case Id_protocol:
            case Id_hostname:
            case Id_host:
            case Id_port:
                validProperty = true;
        }

        if ( !validProperty )
        {
            super.setIdValue(id, value);
            return;
        }
        
        if ( id == Id_href )
        {
            // href is taken as given, and a relative value is resolved later in goToURL against
            // the document's base URL.
            newUrl = v;
        }
        else
        {
            String inUrl = getURL();
        
            URL url;
            try {
                url = new URL(inUrl);
            }
            catch (MalformedURLException e)
            {
                // If the current document URL cannot be parsed, the assignment is dropped without
                // navigating.
                return;
            }
        
            String host = url.getHost();
            int port = url.getPort();
            String hash = url.getRef();
            String protocol = url.getProtocol();
            String path = url.getPath();
            String search = url.getQuery();
		
            switch (id)
            {
            case Id_pathname:
                path = v;
                break;
                
            case Id_search:
                // A leading '?' or '#' in the assigned value is optional; it is stripped so the
                // separator added when rebuilding is not doubled.
                search = v.startsWith("?") ? v.substring(1) : v;
                break;
                
            case Id_hash:
                hash = v.startsWith("#") ? v.substring(1) : v;
                break;
                
            case Id_protocol:
                protocol = v;
                break;
                
            case Id_host:
                // Setting host keeps the current port, while setting hostname also clears the port
                // to -1.
                host = v;
                break;
                
            case Id_hostname:
                host = v;
                port = -1;
                break;
                
            case Id_port:
                try {
                    port = Integer.parseInt(v);
                }
                catch (NumberFormatException e)
                {
                    // A value that is not a number sets the port to -1, which the URL constructor
                    // treats as no explicit port.
                    port = -1;
                }
                break;
            }

            String file = path;
            if (search != null) {
                file += "?" + search;
            }
            if (hash != null) {
                file += "#" + hash;
            }
            try {
                url = new URL(protocol, host, port, file);
            }
            catch (MalformedURLException e)
            {
                // If the new parts do not form a valid URL, for example because the protocol is
                // unknown, the assignment is dropped without navigating.
                return;
            }
            newUrl = url.toString();            
        }

        // Assignments go through the same goToURL as replace, so the "about:" block, base-URL
        // resolution and pending-URL check apply to both.
        JSWindowObject win = (JSWindowObject)getParentScope();
        goToURL( mBrowser, win, newUrl );
    }

    public final Object execMethod(int methodId, IdFunction f,
                                   Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
            throws JavaScriptException
    {
        
        switch (methodId) {
            
            case Id_reload:
                // With no argument the reload is not forced; otherwise the first argument is
                // converted using JavaScript truthiness.
                if (args != null && args.length > 0)
                    reload(Context.toBoolean(args[0]));
                else
                    reload(false);
                return null;
            
            case Id_replace:
                // replace with no argument does nothing; both methods return null to the script.
                if (args != null && args.length > 0)
                    replace(Context.toString(args[0]));
                return null;

            case Id_toString:   return this.toString();
            
        }
        
        return super.execMethod(methodId, f, cx, scope, thisObj, args);
    }
    
    /**
     * The declared argument counts; reload declares 0 even though execMethod reads an optional
     * first argument.
     */
    public final int methodArity(int methodId)
    {
        switch (methodId) {
            case Id_reload:
                return 0;
            case Id_replace:
                return 1;
            case Id_toString:
                return 0;
        }
        
        return super.methodArity(methodId);
    }

    private final void reload(boolean force)
    {
        mBrowser.reload(force);
    }

    private final void replace( String url )
    {
        if ( url == null ) return;
        
        JSWindowObject win = (JSWindowObject)getParentScope();
        goToURL( mBrowser, win, url );
    }
    
    /**
     * Gives the same text as href, and getDefaultValue relies on it.
     */
    final public String toString()
    {
        return getURL();
    }

    public final int maxInstanceId()
    {
        // Tells IdScriptable how many instance ids exist; ids run from 1 to MaxId minus 1.
        return MaxId;
    }

    public static final void goToURL(BrowserInstance browserInst, JSWindowObject win, String inUrl)
    {
        if ( inUrl == null ) return;

        // The protocol is compared including its colon and ignoring case, and getProtocol must not
        // return null here.
        String protocol = URLHelper.getProtocol(inUrl);
        if ( protocol.equalsIgnoreCase("about:"))
        {
            win.showScriptAlert("For security reason, 'about:' is not supported with JavaScript.");
            return;
        }
        
        KDHTMLDocument doc = win.getDocument();
        // With no document there is no base URL, so the target is sent as given, unresolved.
        if ( doc == null ) {
            JSLocationObject.goToURL(browserInst, inUrl);
            return;
        }
        
        String baseURL = doc.getBaseURL();
        // An empty target is dropped when the base URL equals the document's own URL; otherwise it
        // goes on to be resolved against the base URL.
        if (inUrl.length() == 0 && URLHelper.equalURL(baseURL, doc.getURL())) {
            return;
        }
        
        String url = URLHelper.resolveFullPathUrl(baseURL, inUrl);
        String pendingURL = browserInst.getPendingURL();
        
        // If the browser is already loading the same resolved URL, the request is skipped, so
        // repeated assignments by a script do not send duplicate loads.
        if ( (pendingURL != null) && (URLHelper.equalURL(url, pendingURL)) )
        {
            if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("[JSLoc] redirect url <" + url + "> is already PENDING, bail");
            return;
        }
        
        JSLocationObject.goToURL(browserInst,url);
    }

        static final void goToURL(BrowserInstance browserInst, String url)
    {
        // This method does not load the page itself; it sends the browser instance an event of the
        // type shown, with the URL as the argument.
        Event event = new Event(browserInst, 32816, 0 , 0, url );
        browserInst.sendEvent(event);
    }

    /**
     * A null prototype limits lookups to this object's own ids, and the window becomes the parent
     * scope that getURL and setIdValue cast back.
     */
    public JSLocationObject(BrowserInstance browser, JSWindowObject jsw)
    {
        mBrowser = browser;
        setPrototype(null);
        setParentScope(jsw);
    }

    // #/string_id_map#

    private static final int
        Id_hash                 = 1,
        Id_host                 = 2,
        Id_hostname             = 3,
        Id_href                 = 4,
        Id_pathname             = 5,
        Id_port                 = 6,
        Id_protocol             = 7,
        Id_search               = 8,
                                    
        Id_reload               = 9,
        Id_replace              = 10,
        Id_toString             = 11,

        MaxId                   = 12;

    /**
     * The browser instance that reload calls and that navigation events are sent to.
     */
    private BrowserInstance mBrowser;
};
