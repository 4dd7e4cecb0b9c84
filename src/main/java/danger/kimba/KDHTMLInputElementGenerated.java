/*
 * Holds the attribute state of an HTML input element and routes reads and writes through numeric
 * attribute ids 8 to 28. Script access first turns a DOM id into an attribute id with
 * domIdToAttrId, and enumeration lists DOM ids by index with getEnumeratedAttributeId. The typed
 * public getters and setters pass attribute ids to inherited typed helpers, while
 * getAttributeWithIdReally and setAttributeWithIdReally move values between the fields and a
 * KDVarArg. Loading from a parsed stream skips that path: loadAttributeValue writes fields
 * directly and records each one in the mSpecified bit mask. The type attribute is kept as an int
 * and converted to and from text by two abstract methods that a subclass must supply.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLInputElement;

/**
 * Abstract, so instances come from a subclass that implements typeGetAsString and typeSetAsString.
 * Any id that no switch here handles is passed on to KDHTMLElement.
 */
abstract class KDHTMLInputElementGenerated extends KDHTMLElement implements HTMLInputElement {
    /**
     * Name under which script sees this element's class.
     */
    protected String getScriptableClassName() {
        return "HTMLInputElement";
    }

    /**
     * Script instanceof test: any KDHTMLInputElement matches, and otherwise the parent's rule
     * decides.
     */
    public boolean hasInstance(Scriptable instance) {
        if (instance instanceof KDHTMLInputElement)
            return true;
        return super.hasInstance(instance);
    }

    /**
     * Attribute ids start at 8, and lower ids are left to the superclass. When loadAttributeValue
     * loads attribute id n, it sets bit 1 << n in mSpecified; for example TYPE, id 22, gives
     * 0x400000.
     */
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE = 8;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED = 9;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT = 10;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ACCESSKEY = 11;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN = 12;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ALT = 13;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED = 14;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED = 15;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH = 16;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_NAME = 17;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_READONLY = 18;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_SIZE = 19;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_SRC = 20;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX = 21;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_TYPE = 22;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP = 23;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_VALUE = 24;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR = 25;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE = 26;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS = 27;
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT = 28;
    /**
     * Highest attribute id this class defines.
     */
    static final int KD_ATTR_ID_HTMLINPUTELEMENT_LAST = KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT;

    protected String m_defaultValue;
    protected boolean m_defaultChecked;
    protected String m_accept;
    protected String m_align;
    protected String m_alt;
    protected boolean m_checked;
    protected boolean m_disabled;
    protected int m_maxLength;
    protected String m_name;
    protected boolean m_readOnly;
    protected int m_size;
    protected String m_src;
    protected int m_tabIndex;
    /**
     * Numeric form of the type attribute; typeGetAsString and typeSetAsString convert it to and
     * from text.
     */
    protected int m_type;
    protected String m_useMap;
    protected String m_value;
    /**
     * Event handler values exactly as returned by KDEventHandlerFunction.setHandler or
     * parser.readScript; getAttributeWithId hands them back unchanged.
     */
    protected Object m_onBlur;
    protected Object m_onChange;
    protected Object m_onFocus;
    protected Object m_onSelect;

    /**
     * Returns a metadata word for ids 8 to 28 and the parent's value for any other id. The four
     * event handlers share one value, and src and useMap share another.
     */
    protected int getAttributeMetadata(int attr_id) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED: return 0x61;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ACCESSKEY: return 0x160;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALT: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED: return 0x61;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED: return 0x61;
            case KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH: return 0x62;
            case KD_ATTR_ID_HTMLINPUTELEMENT_NAME: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_READONLY: return 0x61;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SIZE: return 0x62;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SRC: return 0x460;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX: return 0x62;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE: return 0x66;
            case KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP: return 0x460;
            case KD_ATTR_ID_HTMLINPUTELEMENT_VALUE: return 0x60;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR: return 0x4;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE: return 0x4;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS: return 0x4;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT: return 0x4;
        }
        return super.getAttributeMetadata(attr_id);
    }

    /**
     * Stores the value from the vararg field that matches the attribute's kind (s, b, i or o) and
     * returns true. Unknown ids return whatever the parent returns.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE:
                m_defaultValue = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED:
                m_defaultChecked = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT:
                m_accept = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN:
                m_align = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALT:
                m_alt = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED:
                m_checked = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED:
                m_disabled = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH:
                m_maxLength = vararg.i;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_NAME:
                m_name = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_READONLY:
                m_readOnly = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SIZE:
                m_size = vararg.i;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SRC:
                // src and useMap are canonicalized on store, so later reads return URLHelper's
                // form rather than the text given.
                m_src = URLHelper.canonicalizeURL(vararg.s);
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX:
                m_tabIndex = vararg.i;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                m_type = vararg.i;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP:
                m_useMap = URLHelper.canonicalizeURL(vararg.s);
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_VALUE:
                m_value = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR:
                // setHandler receives this element and the property name, and its result is what
                // later reads return.
                m_onBlur = KDEventHandlerFunction.setHandler(this, "onBlur", vararg.o);
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE:
                m_onChange = KDEventHandlerFunction.setHandler(this, "onChange", vararg.o);
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS:
                m_onFocus = KDEventHandlerFunction.setHandler(this, "onFocus", vararg.o);
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT:
                m_onSelect = KDEventHandlerFunction.setHandler(this, "onSelect", vararg.o);
                return true;
        }
        return super.setAttributeWithIdReally(attr_id, vararg);
    }
    /**
     * Mirror of the setter: copies the field into the matching vararg field without conversion, so
     * src and useMap come back already canonical.
     */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE:
                vararg.s = m_defaultValue;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED:
                vararg.b = m_defaultChecked;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT:
                vararg.s = m_accept;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN:
                vararg.s = m_align;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ALT:
                vararg.s = m_alt;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED:
                vararg.b = m_checked;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED:
                vararg.b = m_disabled;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH:
                vararg.i = m_maxLength;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_NAME:
                vararg.s = m_name;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_READONLY:
                vararg.b = m_readOnly;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SIZE:
                vararg.i = m_size;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_SRC:
                vararg.s = m_src;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX:
                vararg.i = m_tabIndex;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                vararg.i = m_type;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP:
                vararg.s = m_useMap;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_VALUE:
                vararg.s = m_value;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR:
                vararg.o = m_onBlur;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE:
                vararg.o = m_onChange;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS:
                vararg.o = m_onFocus;
                return true;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT:
                vararg.o = m_onSelect;
                return true;
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    /**
     * Untyped read used by script access. Only the four handlers and type are answered here, and
     * type is returned as text rather than as the stored int.
     */
    protected Object getAttributeWithId(int attr_id) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR:
                return m_onBlur;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE:
                return m_onChange;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS:
                return m_onFocus;
            case KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT:
                return m_onSelect;
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                return typeGetAsString();
        }
        return super.getAttributeWithId(attr_id);
    }

    /**
     * Subclass conversion between text and m_type. The setter returns false to reject a string,
     * and the callers below then do nothing further.
     */
    abstract protected String typeGetAsString();
    abstract protected boolean typeSetAsString(String s);

    /**
     * Untyped write: the value is turned into text with toString, and setAttributeCommon runs only
     * when typeSetAsString accepts it. A rejected value returns without reaching the parent.
     */
    protected void setAttributeWithId(int attr_id, Object obj) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                if (typeSetAsString(obj.toString()))
                    setAttributeCommon(attr_id);
                return;
        }
        super.setAttributeWithId(attr_id, obj);
    }

    /**
     * Answers the TYPE id from typeGetAsString instead of the generic string path, which keeps
     * getType returning text.
     */
    protected String getAttributeWithIdAsString(int attr_id) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                return typeGetAsString();
        }
        return super.getAttributeWithIdAsString(attr_id);
    }

    /**
     * Path taken by setType; it applies the same accept-then-setAttributeCommon rule as
     * setAttributeWithId.
     */
    protected void setAttributeWithIdAsString(int attr_id, String s) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLINPUTELEMENT_TYPE:
                if (typeSetAsString(s))
                    setAttributeCommon(attr_id);
                return;
        }
        super.setAttributeWithIdAsString(attr_id, s);
    }

    /**
     * Maps an enumeration index to a DOM id. Indexes 0 to 0x15 cover this class's 22 entries, and
     * larger ones are shifted down by 0x16 so the parent counts from zero; index 0x17 becomes
     * parent index 1. Each id returned has a case in domIdToAttrId: index 0 gives 187, which maps
     * to DEFAULTVALUE.
     */
    protected int getEnumeratedAttributeId(int id) {
        switch(id) {
            case 0x00: return 187;
            case 0x01: return 211;
            // DOM id 18 maps to 253 in domIdToAttrId and is also the id that execMethod answers
            // with getForm.
            case 0x02: return 18;
            case 0x03: return 61;
            case 0x04: return 142;
            case 0x05: return 31;
            case 0x06: return 4;
            case 0x07: return 93;
            case 0x08: return 121;
            case 0x09: return 151;
            case 0x0a: return 23;
            case 0x0b: return 136;
            case 0x0c: return 26;
            case 0x0d: return 8;
            case 0x0e: return 141;
            case 0x0f: return 29;
            case 0x10: return 84;
            case 0x11: return 58;
            case 0x12: return 75;
            case 0x13: return 130;
            case 0x14: return 106;
            case 0x15: return 132;
        }
        return super.getEnumeratedAttributeId(id - 0x16);
    }

    /**
     * Translates a DOM id to an attribute id. Ids 11, 36, 41 and 81 map to 255, and 18 maps to
     * 253; these are the same ids that execMethod runs as blur, click, focus, select and getForm.
     */
    protected int domIdToAttrId(int id) {
        switch(id) {
            case 4: return KD_ATTR_ID_HTMLINPUTELEMENT_ALT;
            case 8: return KD_ATTR_ID_HTMLINPUTELEMENT_SRC;
            case 11: return 255;
            case 18: return 253;
            case 23: return KD_ATTR_ID_HTMLINPUTELEMENT_NAME;
            case 26: return KD_ATTR_ID_HTMLINPUTELEMENT_SIZE;
            case 29: return KD_ATTR_ID_HTMLINPUTELEMENT_TYPE;
            case 31: return KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN;
            case 36: return 255;
            case 41: return 255;
            case 58: return KD_ATTR_ID_HTMLINPUTELEMENT_VALUE;
            case 61: return KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT;
            case 75: return KD_ATTR_ID_HTMLINPUTELEMENT_ONBLUR;
            case 81: return 255;
            case 84: return KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP;
            case 93: return KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED;
            case 106: return KD_ATTR_ID_HTMLINPUTELEMENT_ONFOCUS;
            case 121: return KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED;
            case 130: return KD_ATTR_ID_HTMLINPUTELEMENT_ONCHANGE;
            case 132: return KD_ATTR_ID_HTMLINPUTELEMENT_ONSELECT;
            case 136: return KD_ATTR_ID_HTMLINPUTELEMENT_READONLY;
            case 141: return KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX;
            case 142: return KD_ATTR_ID_HTMLINPUTELEMENT_ACCESSKEY;
            case 151: return KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH;
            case 187: return KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE;
            case 211: return KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED;
        }
        return super.domIdToAttrId(id);
    }

    /**
     * Runs a DOM method by id. The void methods return script undefined, getForm returns its
     * result, and other ids go to the parent.
     */
    protected Object execMethod(int id, Object args[]) {
        switch(id) {
            case 11: blur(); return Context.getUndefinedValue();
            case 18: return getForm();
            case 36: click(); return Context.getUndefinedValue();
            case 41: focus(); return Context.getUndefinedValue();
            case 81: select(); return Context.getUndefinedValue();
        }
        return super.execMethod(id, args);
    }

    /**
     * Each public accessor passes its constant id to an inherited typed helper. For TYPE, the
     * overrides above turn that into a text conversion of m_type.
     */
    public String getDefaultValue() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE);
    }
    public void setDefaultValue(String defaultValue) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTVALUE, defaultValue);
    }
    public boolean getDefaultChecked() {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED);
    }
    public void setDefaultChecked(boolean defaultChecked) {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_DEFAULTCHECKED, defaultChecked);
    }
    public String getAccept() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT);
    }
    public void setAccept(String accept) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ACCEPT, accept);
    }
    public String getAccessKey() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ACCESSKEY);
    }
    public void setAccessKey(String accessKey) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ACCESSKEY, accessKey);
    }
    public String getAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN);
    }
    public void setAlign(String align) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ALIGN, align);
    }
    public String getAlt() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ALT);
    }
    public void setAlt(String alt) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_ALT, alt);
    }
    public boolean getChecked() {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED);
    }
    public void setChecked(boolean checked) {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_CHECKED, checked);
    }
    public boolean getDisabled() {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED);
    }
    public void setDisabled(boolean disabled) {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_DISABLED, disabled);
    }
    public int getMaxLength() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH);
    }
    public void setMaxLength(int maxLength) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_MAXLENGTH, maxLength);
    }
    public String getName() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_NAME);
    }
    public void setName(String name) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_NAME, name);
    }
    public boolean getReadOnly() {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_READONLY);
    }
    public void setReadOnly(boolean readOnly) {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLINPUTELEMENT_READONLY, readOnly);
    }
    public int getSize() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_SIZE);
    }
    public void setSize(int size) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_SIZE, size);
    }
    public String getSrc() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_SRC);
    }
    public void setSrc(String src) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_SRC, src);
    }
    public int getTabIndex() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX);
    }
    public void setTabIndex(int tabIndex) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLINPUTELEMENT_TABINDEX, tabIndex);
    }
    /**
     * Goes through the getAttributeWithIdAsString override, so it returns typeGetAsString's text.
     */
    public String getType() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_TYPE);
    }
    public void setType(String type) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_TYPE, type);
    }
    public String getUseMap() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP);
    }
    public void setUseMap(String useMap) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_USEMAP, useMap);
    }
    public String getValue() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_VALUE);
    }
    public void setValue(String value) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLINPUTELEMENT_VALUE, value);
    }

    /**
     * Reads one attribute from the parsed stream by stream id, which is numbered differently from
     * the attribute ids. It writes the field directly, bypassing the setter path and
     * setAttributeCommon, and ORs the attribute's bit into mSpecified. Other stream ids go to the
     * parent.
     */
    void loadAttributeValue(Parser parser, ProgressiveInputStream in, int kbc_attr_id) throws IOException {
        switch(kbc_attr_id) {
            // Boolean attributes read nothing from the stream: their presence alone sets them
            // true.
            case 0x01: /* DEFAULTCHECKED */
                m_defaultChecked = true;
                mSpecified |= 0x200;
                break;
            case 0x05: /* CHECKED */
                m_checked = true;
                mSpecified |= 0x4000;
                break;
            case 0x09: /* DISABLED */
                m_disabled = true;
                mSpecified |= 0x8000;
                break;
            case 0x0d: /* READONLY */
                m_readOnly = true;
                mSpecified |= 0x40000;
                break;
            // type arrives as a number and is stored as is, without passing through
            // typeSetAsString.
            case 0x12: /* TYPE */
                m_type = parser.readNumber(in);
                mSpecified |= 0x400000;
                break;
            case 0x14: /* DEFAULTVALUE */
                m_defaultValue = parser.readString(in);
                mSpecified |= 0x100;
                break;
            case 0x16: /* MAXLENGTH */
                m_maxLength = parser.readNumber(in);
                mSpecified |= 0x10000;
                break;
            case 0x18: /* VALUE */
                m_value = parser.readString(in);
                mSpecified |= 0x1000000;
                break;
            case 0x1a: /* SIZE */
                m_size = parser.readNumber(in);
                mSpecified |= 0x80000;
                break;
            case 0x1c: /* NAME */
                m_name = parser.readString(in);
                mSpecified |= 0x20000;
                break;
            case 0x1e: /* TABINDEX */
                m_tabIndex = parser.readNumber(in);
                mSpecified |= 0x200000;
                break;
            case 0x20: /* ALT */
                m_alt = parser.readString(in);
                mSpecified |= 0x2000;
                break;
            // src and useMap are read with readURL rather than readString, unlike the other string
            // attributes.
            case 0x24: /* SRC */
                m_src = parser.readURL(in);
                mSpecified |= 0x100000;
                break;
            case 0x28: /* USEMAP */
                m_useMap = parser.readURL(in);
                mSpecified |= 0x800000;
                break;
            case 0x2c: /* ACCEPT */
                m_accept = parser.readString(in);
                mSpecified |= 0x400;
                break;
            case 0x34: /* ALIGN */
                m_align = parser.readString(in);
                mSpecified |= 0x1000;
                break;
            // Handlers are built by readScript with the property name, instead of through
            // setHandler.
            case 0x38: /* ONBLUR */
                m_onBlur = parser.readScript(in, this, "onBlur");
                mSpecified |= 0x2000000;
                break;
            case 0x3c: /* ONCHANGE */
                m_onChange = parser.readScript(in, this, "onChange");
                mSpecified |= 0x4000000;
                break;
            case 0x44: /* ONFOCUS */
                m_onFocus = parser.readScript(in, this, "onFocus");
                mSpecified |= 0x8000000;
                break;
            case 0x54: /* ONSELECT */
                m_onSelect = parser.readScript(in, this, "onSelect");
                mSpecified |= 0x10000000;
                break;
            default:
                super.loadAttributeValue(parser, in, kbc_attr_id);
                break;
        }
    }

    /**
     * Both constructors only pass the type, plus the owning document when one is given, to the
     * parent.
     */
    protected KDHTMLInputElementGenerated(int type) {
        super(type);
    }
    protected KDHTMLInputElementGenerated(KDHTMLDocument owner, int type) {
        super(owner, type);
    }
}
