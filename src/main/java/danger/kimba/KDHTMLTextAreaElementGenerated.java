/*
 * Connects the textarea element's attributes and methods to script, to Java callers and to the KBC
 * loader, each through small integer ids. Attribute ids 8 to 20 follow on from the superclass's
 * ids, and every switch that does not recognise an id passes it to the superclass, so each lookup
 * walks up the class hierarchy. setAttributeWithIdReally and getAttributeWithIdReally move values
 * in and out of a KDVarArg, using its s, i, b or o slot according to the attribute's type.
 * domIdToAttrId turns DOM ids into these attribute ids, execMethod runs the method DOM ids, and
 * loadAttributeValue fills the same fields from a KBC stream.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTextAreaElement;

abstract class KDHTMLTextAreaElementGenerated extends KDHTMLElement implements
        HTMLTextAreaElement {

    // METHODS

    // METHOD: Blur (void) -> 11
    // METHOD: Form -> 18
    // METHOD: Type -> 29
    // METHOD: Focus (void) -> 41
    // METHOD: Select (void) -> 81

    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE = 8;
    /**
     * accessKey has an id but no field and no set or get case in this class, so storing and
     * reading its value is left to the superclass.
     */
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ACCESSKEY = 9;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS = 10;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED = 11;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME = 12;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY = 13;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS = 14;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX = 15;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE = 16;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR = 17;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE = 18;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS = 19;
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT = 20;

    /**
     * Equals the highest id used here, onSelect's 20.
     */
    static final int KD_ATTR_ID_HTMLTEXTAREAELEMENT_LAST = 20;

    /**
     * The scalar fields back the attributes of the same name. Both setAttributeWithIdReally and
     * loadAttributeValue write them, and getAttributeWithIdReally reads them.
     */
    protected String m_defaultValue;
    protected int m_cols;
    protected boolean m_disabled;
    protected String m_name;
    protected boolean m_readOnly;
    protected int m_rows;
    protected int m_tabIndex;
    protected String m_value;
    /**
     * The handler fields hold whatever KDEventHandlerFunction.setHandler or parser.readScript
     * returned, not the raw value passed in by the caller.
     */
    protected Object m_onBlur;
    protected Object m_onChange;
    protected Object m_onFocus;
    protected Object m_onSelect;

    // ======================================================================
    // JS INTERFACE
    // ======================================================================

    // returns the name of the ECMAScript class corresponding to
    // this Java class
    protected String getScriptableClassName() {
        return "HTMLTextAreaElement";
    }

    // returns true when a Scriptable Obj was constructed from
    // one of our Java-hierarchies
    public boolean hasInstance(Scriptable instance) {
        // Any KDHTMLTextAreaElement counts as an instance. Other objects are judged by the
        // superclass's rule.
        if ( instance instanceof KDHTMLTextAreaElement ) {
            return true;
        }
        return super.hasInstance(instance);
    }

    // metadata bits of the attributes handled by this class
    protected int getAttributeMetadata(int attr_id) {
        // The values fall into groups by kind: the string attributes return 96, the ints 98, the
        // booleans 97, the four handlers 4, and accessKey 352. Ids not listed here get the
        // superclass's metadata.
        switch (attr_id) {
            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE : {
                return 96;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ACCESSKEY : {
                return 352;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS : {
                return 98;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED : {
                return 97;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME : {
                return 96;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY : {
                return 97;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS : {
                return 98;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX : {
                return 98;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE : {
                return 96;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR : {
                return 4;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE : {
                return 4;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS : {
                return 4;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT : {
                return 4;
            }

        }
        return super.getAttributeMetadata(attr_id);
    }

    protected boolean setAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        // Each case copies the vararg slot that matches the field's type and returns true to show
        // the id was handled here. An id with no case, such as accessKey, falls through to the
        // superclass.
        switch (attr_id) {
            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE: {
                m_defaultValue = vararg.s;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS: {
                m_cols = vararg.i;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED: {
                m_disabled = vararg.b;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME: {
                m_name = vararg.s;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY: {
                m_readOnly = vararg.b;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS: {
                m_rows = vararg.i;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX: {
                m_tabIndex = vararg.i;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE: {
                m_value = vararg.s;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR: {
                // The handler goes through setHandler with this element and the handler's name,
                // and the field keeps what setHandler returns.
                m_onBlur = KDEventHandlerFunction.setHandler(this, "onBlur", vararg.o);
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE: {
                m_onChange = KDEventHandlerFunction.setHandler(this, "onChange", vararg.o);
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS: {
                m_onFocus = KDEventHandlerFunction.setHandler(this, "onFocus", vararg.o);
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT: {
                m_onSelect = KDEventHandlerFunction.setHandler(this, "onSelect", vararg.o);
                return true;
            }

        }
        // The superclass's result becomes this method's result, so callers learn whether any class
        // in the chain handled the id.
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    protected boolean getAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        // Mirrors setAttributeWithIdReally: each case writes its field into the slot of the
        // matching type and returns true.
        switch (attr_id) {
            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE: {
                vararg.s = m_defaultValue;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS: {
                vararg.i = m_cols;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED: {
                vararg.b = m_disabled;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME: {
                vararg.s = m_name;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY: {
                vararg.b = m_readOnly;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS: {
                vararg.i = m_rows;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX: {
                vararg.i = m_tabIndex;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE: {
                vararg.s = m_value;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR: {
                vararg.o = m_onBlur;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE: {
                vararg.o = m_onChange;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS: {
                vararg.o = m_onFocus;
                return true;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT: {
                vararg.o = m_onSelect;
                return true;
            }

        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    protected Object getAttributeWithId(int attr_id) {
        // Only the four handler ids are answered directly from their fields. Every other id,
        // scalar attributes included, goes to the superclass's implementation.
        switch (attr_id) {
            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR: {
                return m_onBlur;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE: {
                return m_onChange;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS: {
                return m_onFocus;
            }

            case KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT: {
                return m_onSelect;
            }

        }
        return super.getAttributeWithId(attr_id);
    }

    // DOM ids of the attributes, in enumeration order
    protected int getEnumeratedAttributeId(int i) {
        // Indices 0 to 14 list this class's fifteen DOM ids. These include 18 and 29, which
        // execMethod dispatches to getForm and getType, besides the ids of the attributes.
        switch (i) {
                case 0: return 187;
                case 1: return 18;
                case 2: return 142;
                case 3: return 15;
                case 4: return 121;
                case 5: return 23;
                case 6: return 136;
                case 7: return 25;
                case 8: return 141;
                case 9: return 29;
                case 10: return 58;
                case 11: return 75;
                case 12: return 130;
                case 13: return 106;
                case 14: return 132;
        }
        // Indices past this class's fifteen entries are shifted down before asking the superclass.
        // For example, i = 17 asks the superclass for its index 2.
        return super.getEnumeratedAttributeId(i - 15);
    }

    // maps DOM ids to attribute ids
    protected int domIdToAttrId(int dom_id) {
        // Each attribute's DOM id maps to its constant here. The DOM ids are the same values that
        // getEnumeratedAttributeId lists.
        switch (dom_id) {
                // The method DOM ids do not map to attributes. 11, 41 and 81 (blur, focus, select)
                // map to 255, and 18 and 29 (getForm, getType) map to 253.
                case 11: return 255;
                case 15: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS;
                case 18: return 253;
                case 23: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME;
                case 25: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS;
                case 29: return 253;
                case 41: return 255;
                case 58: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE;
                case 75: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONBLUR;
                case 81: return 255;
                case 106: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONFOCUS;
                case 121: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED;
                case 130: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONCHANGE;
                case 132: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ONSELECT;
                case 136: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY;
                case 141: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX;
                case 142: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_ACCESSKEY;
                case 187: return KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE;
        }
        return super.domIdToAttrId(dom_id);
    }

    protected Object execMethod(int method_id, Object[] argv) {
        // The form and type getters return their value to script. Unknown ids go to the
        // superclass.
        switch (method_id) {
                case 29: return getType();
                case 18: return getForm();
                // blur, focus and select return nothing, so the script caller receives Rhino's
                // undefined value rather than Java null.
                case 11: { blur(); return Context.getUndefinedValue(); }
                case 41: { focus(); return Context.getUndefinedValue(); }
                case 81: { select(); return Context.getUndefinedValue(); }
        }
        return super.execMethod(method_id, argv);
    }

    // ACCESSORS FOR JAVA

    // DOMString defaultValue
    public String getDefaultValue() {
        // The Java accessors do not touch the fields directly. They pass the attribute id to the
        // superclass's typed helpers, so Java calls follow the same id dispatch as script access.
        return this.getAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE);
    }

    public void setDefaultValue(String defaultValue) {
        this.setAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_DEFAULTVALUE, defaultValue);
    }

    // DOMString accessKey
    public String getAccessKey() {
        return this.getAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_ACCESSKEY);
    }

    public void setAccessKey(String accessKey) {
        this.setAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_ACCESSKEY, accessKey);
    }

    // long cols
    public int getCols() {
        return this.getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS);
    }

    public void setCols(int cols) {
        this.setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_COLS, cols);
    }

    // boolean disabled
    public boolean getDisabled() {
        return this.getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED);
    }

    public void setDisabled(boolean disabled) {
        this.setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTEXTAREAELEMENT_DISABLED, disabled);
    }

    // DOMString name
    public String getName() {
        return this.getAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME);
    }

    public void setName(String name) {
        this.setAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_NAME, name);
    }

    // boolean readOnly
    public boolean getReadOnly() {
        return this.getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY);
    }

    public void setReadOnly(boolean readOnly) {
        this.setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTEXTAREAELEMENT_READONLY, readOnly);
    }

    // long rows
    public int getRows() {
        return this.getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS);
    }

    public void setRows(int rows) {
        this.setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_ROWS, rows);
    }

    // long tabIndex
    public int getTabIndex() {
        return this.getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX);
    }

    public void setTabIndex(int tabIndex) {
        this.setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTEXTAREAELEMENT_TABINDEX, tabIndex);
    }

    // DOMString value
    public String getValue() {
        return this.getAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE);
    }

    public void setValue(String value) {
        this.setAttributeWithIdAsString(KD_ATTR_ID_HTMLTEXTAREAELEMENT_VALUE, value);
    }

    // Loading of KBC attributes
    void loadAttributeValue(Parser parser, ProgressiveInputStream in,
            int attr_id) throws IOException {
        // The ids in this switch are the KBC stream's own numbering (1, 5, 18, and so on), not the
        // KD_ATTR_ID constants. Anything not listed, including ids for superclass attributes, goes
        // to the superclass.
        switch (attr_id) {
            case 1: {
                // For the boolean attributes, disabled and readOnly, the id's presence alone means
                // true, and nothing is read from the stream.
                m_disabled = true;
                // Each mSpecified bit is 1 shifted left by the attribute's KD_ATTR_ID. For
                // example, disabled is 11, giving 0x800, and cols is 10, giving 0x400.
                mSpecified |= 0x800;
                break;
            }

            case 5: {
                m_readOnly = true;
                mSpecified |= 0x2000;
                break;
            }

            case 18: {
                // cols, rows and tabIndex are read with readNumber. defaultValue, name and value
                // are read with readString. Each read consumes its bytes from the stream, so the
                // cases must match the stream's encoding.
                m_cols = parser.readNumber(in);
                mSpecified |= 0x400;
                break;
            }

            case 20: {
                m_defaultValue = parser.readString(in);
                mSpecified |= 0x100;
                break;
            }

            case 22: {
                m_rows = parser.readNumber(in);
                mSpecified |= 0x4000;
                break;
            }

            case 26: {
                m_tabIndex = parser.readNumber(in);
                mSpecified |= 0x8000;
                break;
            }

            case 28: {
                m_name = parser.readString(in);
                mSpecified |= 0x1000;
                break;
            }

            case 32: {
                m_value = parser.readString(in);
                mSpecified |= 0x10000;
                break;
            }

            case 36: {
                // Handler scripts are read with this element and the handler's name, the same
                // names that setHandler receives in setAttributeWithIdReally.
                m_onBlur = parser.readScript(in, this, "onBlur");
                mSpecified |= 0x20000;
                break;
            }

            case 40: {
                m_onChange = parser.readScript(in, this, "onChange");
                mSpecified |= 0x40000;
                break;
            }

            case 48: {
                m_onFocus = parser.readScript(in, this, "onFocus");
                mSpecified |= 0x80000;
                break;
            }

            case 52: {
                m_onSelect = parser.readScript(in, this, "onSelect");
                mSpecified |= 0x100000;
                break;
            }

            default: {
                // There is no break after the delegation, but it is the last case, so control
                // simply leaves the switch.
                super.loadAttributeValue(parser, in, attr_id);
            }

        }
    }

    /**
     * Both constructors pass their arguments straight to KDHTMLElement. One creates the element
     * without an owner document, and the other creates it with one.
     */
    protected KDHTMLTextAreaElementGenerated(int flags) {
        super(flags);
    }

    protected KDHTMLTextAreaElementGenerated(KDHTMLDocument owner, int flags) {
        super(owner, flags);
    }

}
