/*
 * Stores and exposes the attributes of an HTML image element for the DOM and for script. Name,
 * alt, ismap, longdesc, src, usemap and the abort and error handlers are held in fields here;
 * align, border, height, hspace, vspace and width have no field and fall through to the superclass
 * in the get and set switches. Typed getters and setters pass a KD_ATTR_ID constant to inherited
 * helpers, while setAttributeWithIdReally and getAttributeWithIdReally switch on those same
 * constants. The parser takes a separate path: loadAttributeValue writes the fields directly and
 * marks each attribute in mSpecified. getEnumeratedAttributeId and domIdToAttrId translate between
 * enumeration order, DOM symbol ids and the KD_ATTR_ID constants.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLImageElement;

abstract class KDHTMLImageElementGenerated extends KDHTMLElement implements HTMLImageElement {

    /**
     * Only the eight attributes below have storage in this class; every other image attribute id
     * reaches the superclass through the default branches.
     */
    protected String m_name;

    protected String m_alt;

    protected boolean m_isMap;

    protected String m_longDesc;

    protected String m_src;

    protected String m_useMap;

    /**
     * Typed as Object because it holds whatever KDEventHandlerFunction.setHandler or
     * Parser.readScript returns for this element.
     */
    protected Object m_onAbort;

    protected Object m_onError;

    /**
     * Name under which script sees objects of this class.
     */
    protected String getScriptableClassName() {
        return "HTMLImageElement";
    }

    public boolean hasInstance(Scriptable scriptable) {
        // Any KDHTMLImageElement counts as an instance; anything else is judged by the
        // superclass's check.
        if (scriptable instanceof KDHTMLImageElement) {
            return true;
        } else {
            return super.hasInstance(scriptable);
        }
    }

    protected int getAttributeMetadata(int which) {
        // The returned flag words repeat in groups: name and alt share one value, the URL-valued
        // longdesc, src and usemap share another, the six layout attributes share a third, and the
        // two handlers a fourth. Ids not listed here go to the superclass.
        switch (which) {
        case KD_ATTR_ID_HTMLIMAGEELEMENT_NAME:
            return 96;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ALIGN:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ALT:
            return 96;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_BORDER:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_HEIGHT:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_HSPACE:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP:
            return 97;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC:
            return 1120;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_SRC:
            return 1120;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP:
            return 1120;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_VSPACE:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_WIDTH:
            return 16;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT:
            return 4;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR:
            return 4;
        default:
            return  super.getAttributeMetadata(which);
        }
    }

    protected boolean setAttributeWithIdReally(int which, KDVarArg varArgOfValue) {
        // Returns true once this class has stored the value; false or other handling comes only
        // from the superclass for ids without a field here.
        switch (which) {
        case KD_ATTR_ID_HTMLIMAGEELEMENT_NAME:
            m_name = varArgOfValue.s;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ALT:
            m_alt = varArgOfValue.s;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP:
            m_isMap = varArgOfValue.b;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC: {
            // URL-valued attributes are stored in canonical form, so a later get returns the
            // canonicalized URL rather than the exact string that was set.
            m_longDesc = URLHelper.canonicalizeURL(varArgOfValue.s);
            return true;
        }
        case KD_ATTR_ID_HTMLIMAGEELEMENT_SRC: {
            m_src = URLHelper.canonicalizeURL(varArgOfValue.s);
            return true;
        }
        case KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP: {
            m_useMap = URLHelper.canonicalizeURL(varArgOfValue.s);
            return true;
        }
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT:
            // The handler object goes through setHandler with the script-facing event name, and
            // its result is what gets stored and later returned.
            m_onAbort = KDEventHandlerFunction.setHandler(this, "onAbort", varArgOfValue.o);
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR:
            m_onError = KDEventHandlerFunction.setHandler(this, "onError", varArgOfValue.o);
            return true;
        default:
            return super.setAttributeWithIdReally(which, varArgOfValue);
        }
    }

    protected boolean getAttributeWithIdReally(int which, KDVarArg outVarArg) {
        // Mirrors the setter case by case and fills the matching slot of outVarArg: s for strings,
        // b for ismap, o for handlers.
        switch (which) {
        case KD_ATTR_ID_HTMLIMAGEELEMENT_NAME:
            outVarArg.s = m_name;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ALT:
            outVarArg.s = m_alt;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP:
            outVarArg.b = m_isMap;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC:
            outVarArg.s = m_longDesc;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_SRC:
            outVarArg.s = m_src;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP:
            outVarArg.s = m_useMap;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT:
            outVarArg.o = m_onAbort;
            return true;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR:
            outVarArg.o = m_onError;
            return true;
        default:
            return super.getAttributeWithIdReally(which, outVarArg);
        }
    }

    protected Object getAttributeWithId(int which) {
        // Only the two handlers are returned here as raw objects; every other id is answered by
        // the superclass.
        switch (which) {
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT:
            return m_onAbort;
        case KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR:
            return m_onError;
        default:
            return super.getAttributeWithId(which);
        }
    }

    // maps the enumeration index to the DOM symbol id of each attribute
    protected int getEnumeratedAttributeId(int index) {
        // Indices 0 to 13 list this class's fourteen attributes in the same order as the
        // KD_ATTR_ID constants 8 to 21, each mapped to its DOM symbol id.
        switch (index) {
        case 0:
            return 23;
        case 1:
            return 31;
        case 2:
            return 4;
        case 3:
            return 63;
        case 4:
            return 67;
        case 5:
            return 68;
        case 6:
            return 45;
        case 7:
            return 125;
        case 8:
            return 8;
        case 9:
            return 84;
        case 10:
            return 86;
        case 11:
            return 59;
        case 12:
            return 103;
        case 13:
            return 105;
        default:
            // Indices from 14 upward are shifted down before delegating, so the superclass numbers
            // its own attributes from 0; for example, index 16 becomes superclass index 2.
            return  super.getEnumeratedAttributeId(index - 14);
        }
    }

     /**
      * Inverse of the enumeration table above, turning a DOM symbol id back into a KD_ATTR_ID
      * constant; for example, DOM id 8 gives KD_ATTR_ID_HTMLIMAGEELEMENT_SRC, which is 16.
      */
     protected int domIdToAttrId(int domId) {
        switch (domId) {
        case 23:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_NAME;
        case 31:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_ALIGN;
        case 4:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_ALT;
        case 63:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_BORDER;
        case 67:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_HEIGHT;
        case 68:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_HSPACE;
        case 45:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP;
        case 125:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC;
        case 8:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_SRC;
        case 84:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP;
        case 86:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_VSPACE;
        case 59:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_WIDTH;
        case 103:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT;
        case 105:
            return KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR;
        default:
            return super.domIdToAttrId(domId);
        }
    }

    protected Object execMethod(int which, Object[] args) {
        // This element defines no script methods of its own, so every call is forwarded.
        switch (which) {
        default:
            return super.execMethod(which, args);
        }
    }

    /**
     * Each accessor pair passes its constant to an inherited typed helper: height, hspace, vspace
     * and width as int, isMap as boolean, and the rest as String.
     */
    public String getName() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_NAME);
    }

    public void setName(String name) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_NAME, name);
    }

    public String getAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_ALIGN);
    }

    public void setAlign(String align) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_ALIGN, align);
    }

    public String getAlt() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_ALT);
    }

    public void setAlt(String alt) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_ALT, alt);
    }

    public String getBorder() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_BORDER);
    }

    public void setBorder(String border) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_BORDER, border);
    }

    public int getHeight() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_HEIGHT);
    }

    public void setHeight(int height) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_HEIGHT, height);
    }

    public int getHspace() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_HSPACE);
    }

    public void setHspace(int hspace) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_HSPACE, hspace);
    }

    public boolean getIsMap() {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP);
    }

    public void setIsMap(boolean isMap) {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP, isMap);
    }

    public String getLongDesc() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC);
    }

    public void setLongDesc(String longDesc) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC, longDesc);
    }

    public String getSrc() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_SRC);
    }

    public void setSrc(String src) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_SRC, src);
    }

    public String getUseMap() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP);
    }

    public void setUseMap(String useMap) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP, useMap);
    }

    public int getVspace() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_VSPACE);
    }

    public void setVspace(int vspace) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_VSPACE, vspace);
    }

    public int getWidth() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_WIDTH);
    }

    public void setWidth(int width) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLIMAGEELEMENT_WIDTH, width);
    }

    /**
     * The parser's attribute ids here are a different numbering from the KD_ATTR_ID constants.
     * Fields are written directly rather than through setAttributeWithIdReally, so URLs are not
     * put through canonicalizeURL, and each case sets its own bit in mSpecified.
     */
    void loadAttributeValue(Parser theParser, ProgressiveInputStream pis, int attr_id) throws IOException {
        switch (attr_id) {
        case 1: {
            // Presence of the attribute is enough: nothing is read from the stream and the flag
            // becomes true.
            m_isMap = true;
            mSpecified |= 0x00004000;
            break;
        }
        case 20: {
            // URL attributes are read with readURL, while plain strings such as alt and name use
            // readString.
            m_src = theParser.readURL(pis);
            mSpecified |= 0x00010000;
            break;
        }
        case 24: {
            m_alt = theParser.readString(pis);
            mSpecified |= 0x00000400;
            break;
        }
        case 28: {
            m_name = theParser.readString(pis);
            mSpecified |= 0x00000100;
            break;
        }
        case 32: {
            m_useMap = theParser.readURL(pis);
            mSpecified |= 0x00020000;
            break;
        }
        case 40: {
            m_longDesc = theParser.readURL(pis);
            mSpecified |= 0x00008000;
            break;
        }
        case 44: {
            // The handler text is read as script bound to this element under the same event name
            // that setAttributeWithIdReally uses.
            m_onAbort = theParser.readScript(pis, this, "onAbort");
            mSpecified |= 0x00100000;
            break;
        }
        case 48: {
            m_onError = theParser.readScript(pis, this, "onError");
            mSpecified |= 0x00200000;
            break;
        }
        default:
            // Ids without a field here, such as the layout attributes, are read by the superclass.
            super.loadAttributeValue(theParser, pis, attr_id);
        }
    }

    /**
     * Attribute ids for this element run contiguously from 8 to 21 in the same order as the
     * enumeration and DOM-id tables.
     */
    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_NAME = 8;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_ALIGN = 9;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_ALT = 10;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_BORDER = 11;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_HEIGHT = 12;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_HSPACE = 13;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_ISMAP = 14;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_LONGDESC = 15;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_SRC = 16;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_USEMAP = 17;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_VSPACE = 18;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_WIDTH = 19;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_ONABORT = 20;

    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_ONERROR = 21;

    /**
     * Equals the highest id in the list above, ONERROR.
     */
    static final int KD_ATTR_ID_HTMLIMAGEELEMENT_LAST = 21;

    /**
     * Both constructors only pass their arguments up the chain; this class sets no field defaults.
     */
    protected KDHTMLImageElementGenerated(int dummy) {
        super(dummy);
    }

    protected KDHTMLImageElementGenerated(KDHTMLDocument document, int thisTagId) {
        super(document, thisTagId);
    }

}
