/*
 * Stands in for the Rhino Context members this program uses and rhino:js:1.5R3 lacks:
 * setClientProcessor, compileFunction from a Reader, and a Date made from a time value (the
 * NativeDate(Scriptable, long) constructor). Not Rhino code.
 */
package org.mozilla.javascript;

import java.io.IOException;
import java.io.Reader;

/**
 * A Context that asks its ClientProcessor, every few thousand instructions, whether the script
 * may go on. Only the interpreter counts instructions, so scripts in it are interpreted.
 */
public class ClientContext extends Context
{
    private static final int INSTRUCTION_THRESHOLD = 5000;

    private volatile ClientProcessor mClientProcessor;

    public ClientContext()
    {
	setOptimizationLevel(-1);
	setInstructionObserverThreshold(INSTRUCTION_THRESHOLD);
    }

    /**
     * Enters this thread's context once more, or a new ClientContext when the thread has none.
     * Scripts that must be stoppable run first in the thread, so the context found is a client one.
     */
    public static ClientContext enter()
    {
	Context cx = getCurrentContext();
	return (ClientContext) Context.enter(cx != null ? cx : new ClientContext());
    }

    /** May be called from any thread; null stops the asking. */
    public void setClientProcessor(ClientProcessor processor)
    {
	mClientProcessor = processor;
    }

    protected void observeInstructionCount(int instructionCount)
    {
	ClientProcessor processor = mClientProcessor;
	if (processor != null && !processor.process())
	    throw new Error("script stopped");
    }

    /** compileFunction over the whole text of a Reader. */
    public static Function compileFunction(Context cx, Scriptable scope, Reader in, String sourceName,
					   int lineno, Object securityDomain) throws IOException
    {
	StringBuffer source = new StringBuffer();
	char[] buf = new char[512];
	int n;
	while ((n = in.read(buf, 0, buf.length)) != -1)
	    source.append(buf, 0, n);
	return cx.compileFunction(scope, source.toString(), sourceName, lineno, securityDomain);
    }

    /** A script Date object for the given time in milliseconds, made in scope's global object. */
    public static Scriptable newDate(Scriptable scope, long time)
    {
	Context cx = Context.enter();
	try {
	    return cx.newObject(scope, "Date", new Object[] { new Double(time) });
	} catch (JavaScriptException e) {
	    throw new WrappedException(e);
	} catch (PropertyException e) {
	    throw new WrappedException(e);
	} catch (NotAFunctionException e) {
	    throw new WrappedException(e);
	} finally {
	    Context.exit();
	}
    }
}
