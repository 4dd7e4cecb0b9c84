package danger.kimba;

import java.io.Reader;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * The script window a page lives in: the global scope of its scripts, which runs them and keeps
 * the page's document, cookies and current event.
 */
public interface KWindow
{
    KDHTMLDocument getDocument();

    /** The event being dispatched, or null once it is done. */
    void setEvent(KDHTMLEvent event);

    String getCookie(String url);

    void setCookie(String url, String cookie);

    boolean isJavaScriptDisabled();

    /** A script of the given source, to be run later. */
    KDScript getRunnableScript(String script, String name);

    /**
     * lineno is the number given to the first line of source in error reports, as in Rhino's
     * evaluateString.
     */
    Object evaluateScriptAsString(Scriptable scope, String source, String sourceName, int lineno,
                                  Object securityDomain);

    Object evaluateScriptAsFunction(Function fun, Scriptable scope, Scriptable thisObj, Object[] args);

    /**
     * Works as evaluateScriptAsString does, with the source read from in.
     */
    Object evaluateScriptFromReader(Reader in, String sourceName, int lineno, Object securityDomain);

    /** True while the scripts met during parsing run as one batch. */
    void setRunningBatchedScripts(boolean running);

    /** The batch is done: timers set during it may start now. */
    void runningBatchedScriptsComplete();
}
