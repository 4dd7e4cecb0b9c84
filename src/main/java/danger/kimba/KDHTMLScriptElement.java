/*
 * Handles script elements during parsing and execution. Inline script text is not copied while
 * loading: its offset and length in the document's content stream are recorded, and the stream
 * skips past it. Once the attributes are parsed, the element queues itself with the parser unless
 * scripting is disabled. runScript later evaluates any external source named by m_src and then the
 * recorded inline text. Both the fetched bytes and the inline bytes are decoded as UTF-8.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Scriptable;

public class KDHTMLScriptElement extends KDHTMLScriptElementGenerated {

    /**
     * Position and byte count of the inline script in the content stream; a length of 0 means
     * there is no inline text to run.
     */
    private int mStreamOffset;
    private int mLength;

    void loadAttributeValue(Parser parser, ProgressiveInputStream in, 
            int attrTag) throws IOException
    {
        if( attrTag == 20) {
            // remember where the inline script text lies in the content stream
            mStreamOffset = in.getReadOffset();
            // skipString returns the number of bytes skipped, and runScript later uses it to slice
            // the same bytes back out.
            mLength = in.skipString();
        } else {
            super.loadAttributeValue( parser, in, attrTag);
        }
    }

    /**
     * Resolves m_src against the document's base URL, encodes it and loads the bytes. Returns null
     * when src is empty, when the load yields nothing or when any exception is thrown.
     */
    Reader getExternalJSReader(KDHTMLDocument doc) {
        Reader reader = null;
        if ( !KDDOMImplementation.isEmptyValue( m_src) ) {

            ResourceLoader loader = doc.getResourceLoader();
            try {
                String url = URLHelper.resolveFullPathUrl( doc.getBaseURL(), m_src);
                url = URLHelper.encodeHrefURL( url);
                ByteResource data = loader.getDataAsBytes( url, true);
                if (data != null) {
                    reader = new UTF8ByteArrayReader( data.mBytes, data.mOffset, data.mLength);
                }
            } catch (Exception ex) {
                // a missing or unloadable script is reported in runScript
            }
        }
        return reader;
    }

    /* script is added to queue during batching */
    void batchScript(Parser parser) {
        KDHTMLDocument doc = (KDHTMLDocument) getDocument();
        // With scripting disabled the element is never queued, so the parser never reaches
        // runScript for it.
        if (doc.getDisableScripting()) {
            return;
        }
        parser.batchScript( this);
    }

    /* runs the batched script, external source first, then inline text */
    void runScript()
    {
        KDHTMLDocument doc = (KDHTMLDocument) getDocument();
        KWindow window = doc.getWindow();
        Reader reader = null;

        // Scripting is checked again at run time as well as at queue time.
        if (doc.getDisableScripting()) {
            return;
        }

        if (!KDDOMImplementation.isEmptyValue( m_src) ) {
            // A javascript: URL in src is evaluated directly as script and returns at once, so any
            // inline text is skipped.
            if( URLHelper.isJavaScriptUrl( m_src)) {
                window.evaluateScriptAsString( (Scriptable) window, m_src, null, 0, null /* not needed */);
                return;
            }

            reader = getExternalJSReader( doc);
            if (reader != null) {
                if( KDEBUG.SCRIPTING) {
                    KDEBUG.print( "run external script " + m_src);
                }
                window.evaluateScriptFromReader( reader, m_src, 0, null /* not needed */);
            } else {
                if (KDEBUG.DEBUG_ERROR) {
                    KDEBUG.print( "missing external script, " + m_src);
                }
                // A missing external source sets document error 1, but any inline text below still
                // runs.
                doc.setError( 1);
            }
        }

        if ( mLength != 0) {
            if( KDEBUG.SCRIPTING) {
                KDEBUG.print( "run inline script");
            }

            // Inline text is decoded from the content stream bytes at the recorded offset, so that
            // stream must still hold the same bytes when the script runs.
            byte[] bytes = doc.getContentStream().getBytes();
            reader = new UTF8ByteArrayReader( bytes, mStreamOffset, mLength);
            window.evaluateScriptFromReader( reader, null, 0, null /* not needed */);
        }
    }

    void loadAttributesCompleted(Parser parser) {
        // called after script block elements have been parsed
        // during "pre"-batching scripts are added to a queue
        batchScript(parser);
    }

    // DOM required fields follow
    public String getHtmlFor() {
        // Unsupported: each getter reports the call and returns an empty string, and each setter
        // only reports the call.
        KDDOMImplementation.reportUnsupported("HTMLScriptElement.getHtmlFor");
        return "";
    }

    public void setHtmlFor(String htmlFor) {
        KDDOMImplementation.reportUnsupported("HTMLScriptElement.setHtmlFor");
    }
    public String getEvent() {
        KDDOMImplementation.reportUnsupported("HTMLScriptElement.getEvent");
        return "";
    }

    public void setEvent(String event) {
        KDDOMImplementation.reportUnsupported("HTMLScriptElement.setEvent");
    }

    public KDHTMLScriptElement( int type) {
        super( type);
    }

    protected KDHTMLScriptElement( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }

    
}
