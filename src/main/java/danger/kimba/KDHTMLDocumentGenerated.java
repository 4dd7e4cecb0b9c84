/*
 * Adds an HTML title and URL to the generic document, along with the DOM entries that scripts use
 * on an HTML document. domIdToAttrId turns a script's DOM id into either a stored attribute id or
 * one of the codes 253-255. The get/set Really methods serve stored attribute ids from m_title and
 * m_URL, while execMethod handles the 253-255 codes. In every switch, ids this class does not know
 * go to the superclass, so each method extends the parent's table rather than replacing it.
 * loadAttributeValue can also fill title and URL from a parsed stream and marks them in
 * mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLDocument;
import org.w3c.dom.html2.HTMLElement;

abstract class KDHTMLDocumentGenerated extends KDDocument implements HTMLDocument {
    /**
     * Attribute ids here begin at 2, and LAST equals the URL id 3, the highest id this class
     * defines.
     */
    static final int KD_ATTR_ID_HTMLDOCUMENT_TITLE = 0x00000002;
    static final int KD_ATTR_ID_HTMLDOCUMENT_URL = 0x00000003;
    static final int KD_ATTR_ID_HTMLDOCUMENT_LAST = 0x00000003;

    protected String m_title;
    protected String m_URL;

    protected String getScriptableClassName() {
        return "HTMLDocument";
    }

    /**
     * Script instanceof checks succeed for any KDHTMLDocument; any other object is judged by the
     * parent.
     */
    public boolean hasInstance(Scriptable instance) {
        if (instance instanceof KDHTMLDocument) {
            return true;
        }
        return super.hasInstance(instance);
    }

    /**
     * Both attributes, and any other id, report metadata 0.
     */
    protected int getAttributeMetadata(int attr_id) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLDOCUMENT_TITLE:
            return 0;
        case KD_ATTR_ID_HTMLDOCUMENT_URL:
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Only the title is writable here, so a URL write falls to the parent's default branch.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLDOCUMENT_TITLE:
            m_title = vararg.s;
            return true;
        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLDOCUMENT_TITLE:
            vararg.s = m_title;
            return true;
        case KD_ATTR_ID_HTMLDOCUMENT_URL:
            vararg.s = m_URL;
            return true;
        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Indices 0-10 enumerate this class's DOM ids. Larger indices are shifted down by 11 so the
     * parent's list continues after them; for example, index 13 asks the parent for its index 2.
     */
    protected int getEnumeratedAttributeId(int index) {
        switch (index) {
        case 0:
            return 56;
        case 1:
            return 137;
        case 2:
            return 66;
        case 3:
            return 2;
        case 4:
            return 12;
        case 5:
            return 69;
        case 6:
            return 88;
        case 7:
            return 47;
        case 8:
            return 42;
        case 9:
            return 87;
        case 10:
            return 64;
        }
        return super.getEnumeratedAttributeId(index - 11);
    }

    // DOM ids answered by execMethod map to the special codes 253-255
    protected int domIdToAttrId(int id) {
        // Ids mapped to 254 are the two that execMethod treats as get-or-set (body, cookie). Ids
        // mapped to 253 are plain getters. Ids mapped to 255 call the document methods open,
        // close, write, writeln and getElementsByName.
        switch (id) {
        case 87:
            return 253;
        case 88:
            return 253;
        case 12:
            return 254;
        case 64:
            return 254;
        case 66:
            return 253;
        case 232:
            return 255;
        case 42:
            return 253;
        case 69:
            return 253;
        case 2:
            return KD_ATTR_ID_HTMLDOCUMENT_URL;
        case 47:
            return 253;
        case 137:
            return 253;
        case 56:
            return KD_ATTR_ID_HTMLDOCUMENT_TITLE;
        case 60:
            return 255;
        case 117:
            return 255;
        case 24:
            return 255;
        case 37:
            return 255;
        }
        return super.domIdToAttrId(id);
    }

    /**
     * For body and cookie, a null args array means a read. Any non-null array is a write that uses
     * args[0] and returns null. Calls with no result return the script undefined value rather than
     * null.
     */
    protected Object execMethod(int method_id, Object[] args) {
        switch (method_id) {
        case 12:
            if (args != null) { setBody((HTMLElement) args[0]); return null;
            } else { return getBody(); }
        case 64:
            if (args != null) { setCookie(ScriptRuntime.toString(args[0])); return null;
            } else { return getCookie(); }
        case 24:
            open(); return Context.getUndefinedValue();
        case 37:
            close(); return Context.getUndefinedValue();
        case 60:
            // Only the first argument is converted to a string and written; extra arguments are
            // not used.
            write(ScriptRuntime.toString(args, 0)); return Context.getUndefinedValue();
        case 117:
            writeln(ScriptRuntime.toString(args, 0)); return Context.getUndefinedValue();
        case 42:
            return getForms();
        case 47:
            return getLinks();
        case 66:
            return getDomain();
        case 69:
            return getImages();
        case 137:
            return getReferrer();
        case 88:
            return getApplets();
        case 87:
            return getAnchors();
        case 232:
            return getElementsByName(ScriptRuntime.toString(args, 0));
        default:
            return super.execMethod(method_id, args);
        }
    }

    /**
     * The title and URL accessors go through the generic string path by attribute id instead of
     * reading the fields directly.
     */
    public String getTitle() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLDOCUMENT_TITLE);
    }

    public void setTitle(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLDOCUMENT_TITLE, v);
    }

    public String getURL() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLDOCUMENT_URL);
    }

    /**
     * Stream attribute codes 4 and 8 differ from the attribute ids. Each mSpecified bit is 1
     * shifted left by the attribute id, so title (id 2) sets 0x4 and URL (id 3) sets 0x8.
     */
    void loadAttributeValue(Parser inParser, ProgressiveInputStream in, int kbc_attr_id) throws IOException {
        switch (kbc_attr_id) {
        case 4:
            m_title = inParser.readString(in);
            mSpecified |= 0x4;
            break;
        case 8:
            m_URL = inParser.readString(in);
            mSpecified |= 0x8;
            break;
        default:
            super.loadAttributeValue(inParser, in, kbc_attr_id);
            break;
        }
    }
}
