/*
 * Implements the DOM Level 2 HTMLAnchorElement interface, keeping each attribute except accessKey
 * in its own field. Every public getter and setter goes through a numeric attribute id. The
 * id-keyed switches here store or fetch the matching field and send any id they do not own to the
 * superclass, so inherited attributes keep working. domIdToAttrId turns DOM ids into these ids,
 * and execMethod runs blur and focus. During parsing, loadAttributeValue fills the fields straight
 * from the stream and records each attribute read in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLAnchorElement;

/**
 * DOM Level 2
 */
abstract class KDHTMLAnchorElementGenerated extends KDHTMLElement
	implements HTMLAnchorElement {
    /**
     * One field per attribute id below, except accessKey. They are written by
     * setAttributeWithIdReally and loadAttributeValue and read by getAttributeWithIdReally.
     * m_tabIndex is the only int and moves through vararg.i instead of vararg.s.
     */
    protected String m_charset;
    protected String m_coords;
    protected String m_href;
    protected String m_hreflang;
    protected String m_name;
    protected String m_rel;
    protected String m_rev;
    protected String m_shape;
    protected int m_tabIndex;
    protected String m_target;
    protected String m_type;

    /**
     * Both constructors only pass the type (and owner document) up and set no field, so the
     * strings start null and m_tabIndex starts at 0.
     */
    protected KDHTMLAnchorElementGenerated(int type) { super(type); }
    protected KDHTMLAnchorElementGenerated(KDHTMLDocument ownerDocument, int type) {
	super(ownerDocument, type);
    }

    protected String getScriptableClassName() {
	return "HTMLAnchorElement";
    }

    /**
     * A script instanceof test succeeds for any KDHTMLAnchorElement; otherwise the superclass
     * decides.
     */
    public boolean hasInstance(Scriptable instance) {
	if (instance instanceof KDHTMLAnchorElement)
	    return true;
	return super.hasInstance(instance);
    }

    /**
     * Ids 8 through 19 belong to this class, and every switch below passes other ids to the
     * superclass. ACCESSKEY has an id and metadata but no case in the get and set switches, so its
     * reads and writes fall through to the superclass. LAST repeats the highest id, TYPE.
     */
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_ACCESSKEY = 8;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET = 9;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_COORDS = 10;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_HREF = 11;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG = 12;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_NAME = 13;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_REL = 14;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_REV = 15;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE = 16;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX = 17;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_TARGET = 18;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_TYPE = 19;
    static final int KD_ATTR_ID_HTMLANCHORELEMENT_LAST = 19;

    /**
     * Nine plain string attributes share one metadata value, while accessKey, href and tabIndex
     * each get their own. Ids outside 8 to 19 are answered by the superclass.
     */
    protected int getAttributeMetadata(int attr_id) {
	switch (attr_id) {
	case KD_ATTR_ID_HTMLANCHORELEMENT_ACCESSKEY:
	    return 352;
	case KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET:
	case KD_ATTR_ID_HTMLANCHORELEMENT_COORDS:
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG:
	case KD_ATTR_ID_HTMLANCHORELEMENT_NAME:
	case KD_ATTR_ID_HTMLANCHORELEMENT_REL:
	case KD_ATTR_ID_HTMLANCHORELEMENT_REV:
	case KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE:
	case KD_ATTR_ID_HTMLANCHORELEMENT_TARGET:
	case KD_ATTR_ID_HTMLANCHORELEMENT_TYPE:
	    return 96;
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREF:
	    return 1120;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX:
	    return 98;
	default:
	    return super.getAttributeMetadata(attr_id);
	}
    }

    /**
     * Returns true once the id is handled. String attributes come from vararg.s and tabIndex from
     * vararg.i; for accessKey and unknown ids the superclass's result is returned.
     */
    protected boolean setAttributeWithIdReally(int attr_id,
					       KDObject.KDVarArg vararg) {
	switch (attr_id) {
	case KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET:
	    m_charset = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_COORDS:
	    m_coords = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREF:
	    // href is canonicalized as it is stored, so later reads of m_href see the canonical form,
	    // not the caller's text.
	    m_href = URLHelper.canonicalizeURL(vararg.s);
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG:
	    m_hreflang = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_NAME:
	    m_name = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_REL:
	    m_rel = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_REV:
	    m_rev = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE:
	    m_shape = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX:
	    m_tabIndex = vararg.i;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TARGET:
	    m_target = vararg.s;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TYPE:
	    m_type = vararg.s;
	    return true;
	default:
	    return super.setAttributeWithIdReally(attr_id, vararg);
	}
    }
    /**
     * Mirror of setAttributeWithIdReally: copies the field into vararg.s, or vararg.i for
     * tabIndex, and returns true.
     */
    protected boolean getAttributeWithIdReally(int attr_id,
					       KDObject.KDVarArg vararg) {
	switch (attr_id) {
	case KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET:
	    vararg.s = m_charset;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_COORDS:
	    vararg.s = m_coords;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREF:
	    vararg.s = m_href;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG:
	    vararg.s = m_hreflang;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_NAME:
	    vararg.s = m_name;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_REL:
	    vararg.s = m_rel;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_REV:
	    vararg.s = m_rev;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE:
	    vararg.s = m_shape;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX:
	    vararg.i = m_tabIndex;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TARGET:
	    vararg.s = m_target;
	    return true;
	case KD_ATTR_ID_HTMLANCHORELEMENT_TYPE:
	    vararg.s = m_type;
	    return true;
	default:
	    return super.getAttributeWithIdReally(attr_id, vararg);
	}
    }
    // returns DOM ids, in the order accessKey, charset, coords, href,
    // hreflang, name, rel, rev, shape, tabIndex, target, type
    protected int getEnumeratedAttributeId(int n) {
	// The twelve anchor attributes take indexes 0 to 11. Any larger n is rebased by 12, so the
	// superclass counts its own attributes from 0; for example, n = 14 asks the superclass for its
	// entry 2.
	switch (n) {
	case 0:
	    return 142;
	case 1:
	    return 92;
	case 2:
	    return 65;
	case 3:
	    return 19;
	case 4:
	    return 124;
	case 5:
	    return 23;
	case 6:
	    return 6;
	case 7:
	    return 7;
	case 8:
	    return 52;
	case 9:
	    return 141;
	case 10:
	    return 83;
	case 11:
	    return 29;
	default:
	    return super.getEnumeratedAttributeId(n - 12);
	}
    }

    /**
     * Inverse of getEnumeratedAttributeId for the twelve anchor attributes; for example, DOM id 19
     * maps back to HREF (11).
     */
    protected int domIdToAttrId(int id) {
	switch(id) {
	case 142:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_ACCESSKEY;
	case 92:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET;
	case 65:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_COORDS;
	case 19:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_HREF;
	case 124:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG;
	case 23:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_NAME;
	case 6:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_REL;
	case 7:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_REV;
	case 52:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE;
	case 141:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX;
	case 83:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_TARGET;
	case 29:
	    return KD_ATTR_ID_HTMLANCHORELEMENT_TYPE;
	// blur and focus are methods, not attributes
	case 11:
	    // execMethod uses the same ids 11 and 41 for blur and focus, so the two switches have to
	    // stay in step.
	    return 255;
	case 41:
	    return 255;
	default:
	    return super.domIdToAttrId(id);
	}
    }

    /**
     * Both methods return the JavaScript undefined value; any other id goes to the superclass.
     */
    protected Object execMethod(int method_id, Object[] args) {
	switch(method_id) {
	case 11:
	    blur();
	    return Context.getUndefinedValue();
	case 41:
	    focus();
	    return Context.getUndefinedValue();
	default:
	    return super.execMethod(method_id, args);
	}
    }

    //
    // DOM Level 2 methods
    //

    // DOM Level 2 HTMLAnchorElement
    public String getAccessKey() {
	// Each accessor pair below calls the string or int id-based helper with its attribute
	// constant; only tabIndex uses the int form.
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_ACCESSKEY);
    }
    public void setAccessKey(String accessKey) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_ACCESSKEY, accessKey);
    }

    public String getCharset() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET);
    }
    public void setCharset(String charset) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_CHARSET, charset);
    }

    public String getCoords() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_COORDS);
    }
    public void setCoords(String coords) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_COORDS, coords);
    }

    public String getHref() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_HREF);
    }
    public void setHref(String href) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_HREF, href);
    }

    public String getHreflang() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG);
    }
    public void setHreflang(String hreflang) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_HREFLANG, hreflang);
    }

    public String getName() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_NAME);
    }
    public void setName(String name) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_NAME, name);
    }

    public String getRel() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_REL);
    }
    public void setRel(String rel) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_REL, rel);
    }

    public String getRev() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_REV);
    }
    public void setRev(String rev) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_REV, rev);
    }

    public String getShape() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE);
    }
    public void setShape(String shape) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_SHAPE, shape);
    }

    public int getTabIndex() {
	return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX);
    }
    public void setTabIndex(int tabIndex) {
	setAttributeWithIdAsInt(KD_ATTR_ID_HTMLANCHORELEMENT_TABINDEX, tabIndex);
    }

    public String getTarget() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_TARGET);
    }
    public void setTarget(String target) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_TARGET, target);
    }

    public String getType() {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_TYPE);
    }
    public void setType(String type) {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLANCHORELEMENT_TYPE, type);
    }

    // each attribute read sets its bit (1 << attribute id) in mSpecified
    void loadAttributeValue(Parser parser, ProgressiveInputStream stream,
			    int kbc_attr_id) throws IOException {
	// Stream codes (kbc_attr_id) are numbered apart from the attribute ids above. Code 20 fills
	// href, and its mask 0x800 is 1 << 11, the HREF id. tabIndex is read as a number, href as a
	// URL and the rest as strings. No case fills accessKey, and unmatched codes go to the
	// superclass.
	switch(kbc_attr_id) {
	case 18:
	    m_tabIndex = parser.readNumber(stream);
	    // 0x20000 is 1 << 17, the TABINDEX id. Adding an attribute means updating both the case
	    // code and the mask.
	    mSpecified |= 0x20000;
	    break;
	case 20:
	    m_href = parser.readURL(stream);
	    mSpecified |= 0x800;
	    break;
	case 24:
	    m_target = parser.readString(stream);
	    mSpecified |= 0x40000;
	    break;
	case 28:
	    m_name = parser.readString(stream);
	    mSpecified |= 0x2000;
	    break;
	case 36:
	    m_charset = parser.readString(stream);
	    mSpecified |= 0x200;
	    break;
	case 40:
	    m_coords = parser.readString(stream);
	    mSpecified |= 0x400;
	    break;
	case 44:
	    m_hreflang = parser.readString(stream);
	    mSpecified |= 0x1000;
	    break;
	case 48:
	    m_rel = parser.readString(stream);
	    mSpecified |= 0x4000;
	    break;
	case 52:
	    m_rev = parser.readString(stream);
	    mSpecified |= 0x8000;
	    break;
	case 56:
	    m_shape = parser.readString(stream);
	    mSpecified |= 0x10000;
	    break;
	case 64:
	    m_type = parser.readString(stream);
	    mSpecified |= 0x80000;
	    break;
	default:
	    super.loadAttributeValue(parser, stream, kbc_attr_id);
	    break;
	}
    }
}
