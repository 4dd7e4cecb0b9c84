/*
 * Gives HTML elements the common attributes id, title, lang, dir and className plus an onClick
 * handler, layered over the generic element. Script access arrives as a DOM id, which
 * domIdToAttrId turns into one of the attribute ids 2-7. The get/set Really methods then read or
 * write the matching field and pass other ids to KDElement. onClick differs from the string
 * attributes: setting it goes through KDEventHandlerFunction, and loading it from a stream reads a
 * script bound to this element. The public string getters and setters use the same attribute-id
 * path, so script and Java callers share storage.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLElement;

abstract class KDHTMLElementGenerated extends KDElement implements HTMLElement {
    static final int KD_ATTR_ID_HTMLELEMENT_ID = 0x00000002;
    static final int KD_ATTR_ID_HTMLELEMENT_TITLE = 0x00000003;
    static final int KD_ATTR_ID_HTMLELEMENT_LANG = 0x00000004;
    static final int KD_ATTR_ID_HTMLELEMENT_DIR = 0x00000005;
    static final int KD_ATTR_ID_HTMLELEMENT_CLASSNAME = 0x00000006;
    static final int KD_ATTR_ID_HTMLELEMENT_ONCLICK = 0x00000007;
    /**
     * LAST equals the onClick id 7, the highest id this class defines.
     */
    static final int KD_ATTR_ID_HTMLELEMENT_LAST = 0x00000007;

    protected String m_id;
    protected String m_title;
    protected String m_className;
    /**
     * Holds whatever setHandler or readScript returned, which is what every read of onClick hands
     * back.
     */
    protected Object m_onClick;

    protected String getScriptableClassName() {
        return "HTMLElement";
    }

    public boolean hasInstance(Scriptable instance) {
        if (instance instanceof KDHTMLElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    /**
     * className, id and title share one metadata value, dir and lang share another, and onClick
     * has a third.
     */
    protected int getAttributeMetadata(int attr_id) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLELEMENT_CLASSNAME:
            return 96;
        case KD_ATTR_ID_HTMLELEMENT_DIR:
            return 352;
        case KD_ATTR_ID_HTMLELEMENT_ID:
            return 96;
        case KD_ATTR_ID_HTMLELEMENT_LANG:
            return 352;
        case KD_ATTR_ID_HTMLELEMENT_ONCLICK:
            return 4;
        case KD_ATTR_ID_HTMLELEMENT_TITLE:
            return 96;
        default:
            return 0;
        }
    }

    /**
     * lang and dir have no field or case here, so writes to them, like the reads below, reach the
     * parent's default branch.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLELEMENT_CLASSNAME:
            m_className = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLELEMENT_ID:
            m_id = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLELEMENT_ONCLICK:
            // The handler is registered under the name onClick against this element, and the
            // stored result is what later reads return.
            m_onClick = KDEventHandlerFunction.setHandler(this, "onClick", vararg.o);
            return true;
        case KD_ATTR_ID_HTMLELEMENT_TITLE:
            m_title = vararg.s;
            return true;
        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLELEMENT_CLASSNAME:
            vararg.s = m_className;
            return true;
        case KD_ATTR_ID_HTMLELEMENT_ID:
            vararg.s = m_id;
            return true;
        case KD_ATTR_ID_HTMLELEMENT_ONCLICK:
            vararg.o = m_onClick;
            return true;
        case KD_ATTR_ID_HTMLELEMENT_TITLE:
            vararg.s = m_title;
            return true;
        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Only onClick is answered here, returning the stored handler object itself; all other ids use
     * the parent's lookup.
     */
    protected Object getAttributeWithId(int attr_id) {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLELEMENT_ONCLICK:
            return m_onClick;
        default:
            return super.getAttributeWithId(attr_id);
        }
    }

    /**
     * Checked against domIdToAttrId, indices 0-5 list this class's DOM ids in the order id, title,
     * lang, dir, className, onClick. Index 6 and up continue with the parent's list from its index
     * 0.
     */
    protected int getEnumeratedAttributeId(int index) {
        switch (index) {
        case 0:
            return 1;
        case 1:
            return 56;
        case 2:
            return 21;
        case 3:
            return 5;
        case 4:
            return 144;
        case 5:
            return 104;
        }
        return super.getEnumeratedAttributeId(index - 6);
    }

    /**
     * DOM id 56 maps to title here just as it does for the document class; for example, 104 gives
     * attribute id 7, onClick.
     */
    protected int domIdToAttrId(int id) {
        switch (id) {
        case 144:
            return KD_ATTR_ID_HTMLELEMENT_CLASSNAME;
        case 5:
            return KD_ATTR_ID_HTMLELEMENT_DIR;
        case 1:
            return KD_ATTR_ID_HTMLELEMENT_ID;
        case 21:
            return KD_ATTR_ID_HTMLELEMENT_LANG;
        case 104:
            return KD_ATTR_ID_HTMLELEMENT_ONCLICK;
        case 56:
            return KD_ATTR_ID_HTMLELEMENT_TITLE;
        }
        return super.domIdToAttrId(id);
    }

    /**
     * No element-level methods are added, so every method id goes to the parent.
     */
    protected Object execMethod(int method_id, Object[] args) {
        switch (method_id) {
        default:
            return super.execMethod(method_id, args);
        }
    }

    public String getId() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_ID);
    }

    public void setId(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_ID, v);
    }

    public String getTitle() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_TITLE);
    }

    public void setTitle(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_TITLE, v);
    }

    public String getLang() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_LANG);
    }

    public void setLang(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_LANG, v);
    }

    public String getDir() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_DIR);
    }

    public void setDir(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_DIR, v);
    }

    public String getClassName() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_CLASSNAME);
    }

    public void setClassName(String v) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLELEMENT_CLASSNAME, v);
    }

    /**
     * Each mSpecified bit is 1 shifted left by the attribute id: className (6) sets 0x40, id (2)
     * 0x4, onClick (7) 0x80 and title (3) 0x8. lang and dir have no stream code here, so like any
     * unknown code they go to the parent.
     */
    void loadAttributeValue(Parser inParser, ProgressiveInputStream in, int kbc_attr_id) throws IOException {
        switch (kbc_attr_id) {
        case 192:
            m_className = inParser.readString(in);
            mSpecified |= 0x40;
            break;
        case 4:
            m_id = inParser.readString(in);
            mSpecified |= 0x4;
            break;
        case 196:
            // The handler is read as a script tied to this element under the name onClick, not as
            // a plain string.
            m_onClick = inParser.readScript(in, this, "onClick");
            mSpecified |= 0x80;
            break;
        case 8:
            m_title = inParser.readString(in);
            mSpecified |= 0x8;
            break;
        default:
            super.loadAttributeValue(inParser, in, kbc_attr_id);
            break;
        }
    }
}
