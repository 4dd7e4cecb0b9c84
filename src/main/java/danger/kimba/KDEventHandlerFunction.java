package danger.kimba;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.mozilla.javascript.ClientContext;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * An implementation of event handlers in HTML documents. The implementation is very
 * smart about not computing the function object until it is actually executed.
 */

class KDEventHandlerFunction extends KDObject implements Function {
    
    // The node in the document that this function is defined for.
    private KDNode mNode;
    
    // The name of the event that this function handles.
    private String mEventName;

    // The compiled form of the function. This is computed by the first call
    // to call().
    private Function mFunc;
    
    // Pointers into the document's content stream indicating where the function source
    // resides.
    private int mStreamOffset;
    /**
     * The offset and length are byte positions in the document's content stream. The source is
     * compiled lazily, and copies made for another node share the same range.
     */
    private int mStreamLength;
    
    // Returns <code>src<code> unmodified if it is not a KDEventHandlerFunction,
    // otherwise a new KDEventHandlerFunction is constructed from <code>src<code>.
    
    static Object setHandler(KDNode node, String eventName, Object src) {
        if (src instanceof KDEventHandlerFunction)
            return new KDEventHandlerFunction(node, eventName, (KDEventHandlerFunction)src);
        else
            return src;
    }
    
    /**
     * Builds the display form "function name(event) {src}", which differs in spacing from the text
     * FunkyReader feeds to the compiler.
     */
    private final String getSource() {
        byte[] bytes = mNode.getDocument().getContentStream().getBytes();
        String source;
        try {
            source = new String(bytes, mStreamOffset, mStreamLength, "utf8");
        } catch (UnsupportedEncodingException uee) {
            // ignore. java spec says UTF8 should always be available.
            source = null;
        }
             
        if (source != null)
            source = "function " + mEventName + "(event) {" + source + '}';

        return source;
    }
    
    public String toString() {
        String source = getSource();
        if (source != null)
            return source;
        else
            return getClassName();
    }

    public String getClassName() {
        return "Function";
    }
    
    public Scriptable getParentScope() {
        return mNode;
    }
    
    public void setParentScope(Scriptable parentScope) {
        mNode = (KDNode)parentScope;
    }

    private static final int Id_toString = 0;
    
    public Object get(String name, Scriptable start) {
        if (name.equals("toString"))
            return new KDFunction(this, Id_toString);
        else
            return super.get(name, start);
    }

    public Object getDefaultValue(Class typeHint) {
        return toString();
    }

    public Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException {
        // Compiled once on the first call and cached; later calls reuse mFunc even if the content
        // stream has changed since.
        if (mFunc == null) {
            byte[] bytes = mNode.getDocument().getContentStream().getBytes();
            String source;
            try {
                source = new String(bytes, mStreamOffset, mStreamLength, "utf8");
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException();
            }
            Reader reader = new StringReader(source);
            // mStreamLength is a byte count, so the character span is taken from the decoded source.
            reader = new FunkyReader(
                this, mEventName, reader, source.length());
            try {
                mFunc = ClientContext.compileFunction(context, mNode, reader, null, 0, null);
            } catch (IOException ioe) {
                // An IOException is rethrown without a message or cause.
                throw new RuntimeException();
            }
        }
        return mFunc.call(context, scope, thisObj, args);
    }

    public Scriptable construct(Context context, Scriptable scope, Object[] args) throws JavaScriptException {
        throw new RuntimeException("Incorrect event handler construction.");
    }
    
    protected Object execMethod(int member, Object[] args) {
        if (member == Id_toString)
            return toString();
        else
            return super.execMethod(member, args);
    }
    
    KDEventHandlerFunction(KDNode node, String eventName, int streamOffset, int streamLength) {
        mNode = node;
        mEventName = eventName;
        mStreamOffset = streamOffset;
        mStreamLength = streamLength;
    }
    
    private KDEventHandlerFunction(KDNode node, String eventName, KDEventHandlerFunction func) {
        mNode = node;
        mEventName = eventName;
        mStreamOffset = func.mStreamOffset;
        mStreamLength = func.mStreamLength;
    }

    /**
    * A Reader subclass that can fake up a function construction.
    * 
    * Usage:
    * <code>
    *   Reader r = new FunkyReader(
    *       function, "onclick", new StringReader("let(p){...}"), 11);
    * </code>
    * reads the same characters as
    * <code>
    *   Reader r =
    *       new StringReader("function onclick(event){let(p){...}}");
    * </code>
    * without allocating the combined string.
    */
    static class FunkyReader extends Reader {
        /**
         * The output is laid out as: function string, event name, open string, source, close
         * string. Each mark is where the next part begins.
         */
        private String mFunctionString;
        private String mOpenString;
        private String mCloseString;
        
        private String mEventNameString;
        private Reader mSourceReader;
        
        // The relevant position markers.
        private int mEventNamePosn;
        private int mOpenPosn;
        private int mSourcePosn;
        private int mClosePosn;
        private int mEndPosn;

        // The current rendering position.
        private int mPosn;
        
        final KDEventHandlerFunction mFunction;
        
        /**
        * Read a character.
        */
        public int read() throws IOException {
            int retc;

            // The source part is the only one read from a stream; if the source ends early, -1 is
            // returned before the close string is reached.
            if (mPosn < mEventNamePosn)
                retc = mFunctionString.charAt(mPosn);
            else if (mPosn < mOpenPosn)
                retc = mEventNameString.charAt(mPosn - mEventNamePosn);
            else if (mPosn < mSourcePosn)
                retc = mOpenString.charAt(mPosn - mOpenPosn);
            else if (mPosn < mClosePosn)
                retc = mSourceReader.read();
            else if (mPosn < mEndPosn)
                retc = mCloseString.charAt(mPosn - mClosePosn);
            else
                retc = -1;

            if (retc != -1)
                mPosn++;
            
            return retc;            
        }
        
        /**
        * Read some charaters.
        */
        public int read(char[] buffer, int off, int len) throws IOException {
            // Copies across part boundaries within one call. For example, with "onclick", the
            // marks are 9, 16, 24, then 24+len.
            int ofs = off;
            int posn = mPosn;
            int end = mPosn + len;
            while (posn < end) {
                int n = end - posn;

                if (posn < mEventNamePosn) {
                    if (n > mEventNamePosn - posn)
                        n = mEventNamePosn - posn;
                    mFunctionString.getChars(posn, posn + n, buffer, ofs);
                } 
                
                else if (posn < mOpenPosn) {
                    if (n > mOpenPosn - posn)
                        n = mOpenPosn - posn;
                    mEventNameString.getChars(posn - mEventNamePosn, posn - mEventNamePosn + n, buffer, ofs);
                } 
                
                else if (posn < mSourcePosn) {
                    if (n > mSourcePosn - posn)
                        n = mSourcePosn - posn;
                     mOpenString.getChars(posn - mOpenPosn, posn - mOpenPosn + n, buffer, ofs);
                } 
                
                else if (posn < mClosePosn) {
                    // If the source reader returns -1 the loop stops, so the close string is never
                    // emitted after a short source.
                    n = mSourceReader.read(buffer, ofs, n);
                } 
                
                else if (posn < mEndPosn) {
                    if (n > mEndPosn - posn)
                        n = mEndPosn - posn;
                    mCloseString.getChars(posn - mClosePosn, posn - mClosePosn + n, buffer, ofs);
                }
                
                else
                    n = -1;

                if (n == -1)
                    break;
                    
                posn += n;
                ofs += n;
            }
            
            // Returns -1 only when nothing was copied; otherwise it returns the count of
            // characters copied.
            if (posn == mPosn)
                return -1;
            
            ofs = posn - mPosn;
            
            mPosn = posn;
            return ofs;
        }
    
        /**
        * Close the reader.
        */
        public void close() {
            // do nothing.
        }
    
        /**
        * Initialize the strings that the FunkyReader will inject into the
        * stream.
        */
        private final void initStrings() {
            mFunctionString = "function ";
            mOpenString = "(event){";
            mCloseString = "}";
        }
        
        /**
        * Constructs a FunkyReader for the function given by name.
        */
        FunkyReader(KDEventHandlerFunction function, String eventName, Reader sourceReader, int sourceLength) {
            mFunction = function;
            initStrings();
            mEventNameString = eventName;
            mSourceReader = sourceReader;
            
            // For "onclick" with a source length of 11: mEventNamePosn is 9, mOpenPosn 16,
            // mSourcePosn 24, mClosePosn 35, and mEndPosn 36.
            mEventNamePosn = mFunctionString.length();
            mOpenPosn = mEventNamePosn + eventName.length();
            mSourcePosn = mOpenPosn + mOpenString.length();
            mClosePosn = mSourcePosn + sourceLength;
            mEndPosn = mClosePosn + mCloseString.length();
            mPosn = 0;
        }
    }
}
