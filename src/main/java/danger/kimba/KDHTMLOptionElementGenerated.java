/*
 * Supplies the scriptable attribute layer for option elements. Six attributes have local ids 8 to
 * 13 and are backed by fields, which the two switch methods read and write by id. The public DOM
 * getters and setters never touch those fields directly; they call the base class helpers with the
 * matching id. Ids are translated from DOM ids by domIdToAttrId, listed by
 * getEnumeratedAttributeId and described by getAttributeMetadata, and each of these hands ids
 * outside this element's range to the superclass. Parsed values enter through loadAttributeValue,
 * which fills the fields directly and records each one in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLOptionElement;

abstract class KDHTMLOptionElementGenerated extends KDHTMLElement implements HTMLOptionElement {

    protected String getScriptableClassName() {
        return "HTMLOptionElement";
    }

    /**
     * Script instanceof checks succeed for any KDHTMLOptionElement; other objects are tested by
     * the superclass chain.
     */
    public boolean hasInstance(Scriptable instance) {
        if( instance instanceof KDHTMLOptionElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    /**
     * Local attribute ids start at 8 and end at LAST (13). The mSpecified bit set in
     * loadAttributeValue is 1 << id, so id 8 sets 0x100 and id 13 sets 0x2000.
     */
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED = 8;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_TEXT = 9;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED = 10;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL = 11;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED = 12;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE = 13;
    static final int KD_ATTR_ID_HTMLOPTIONELEMENT_LAST = 13;

    /**
     * Returns a fixed metadata word for each local attribute; ids outside 8..13 are answered by
     * the superclass.
     */
    protected int getAttributeMetadata( int attr_id) {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED: 
                return 1;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_TEXT: 
                return 160;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED: 
                return 129;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL: 
                return 160;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED: 
                return 129;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE: 
                return 160;
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected    boolean
    setAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        // Text has no case here, so a write with its id falls through to the superclass; the class
        // also has no setText.
        switch( attr_id) {
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED: 
                m_defaultSelected = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED: 
                m_disabled = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL: 
                m_label = vararg.s;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED: 
                m_selected = vararg.b;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE: 
                m_value = vararg.s;
                return true;
        }
        return super.setAttributeWithIdReally( attr_id, vararg);
    }

    protected    boolean
    getAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED: 
                vararg.b = m_defaultSelected;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_TEXT: 
                vararg.s = m_text;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED: 
                vararg.b = m_disabled;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL: 
                vararg.s = m_label;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED: 
                vararg.b = m_selected;
                return true;
            case KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE: 
                vararg.s = m_value;
                return true;
        }
        return super.getAttributeWithIdReally( attr_id, vararg);
    }

    protected int
    getEnumeratedAttributeId( int n)
    {
        // Positions 0..7 give this element's eight DOM ids. Larger positions are shifted down by 8
        // so the superclass counts its own list from 0; for example, n = 10 asks the superclass
        // for its position 2.
        switch( n) {
            case 0: return 18;
            case 1: return 223;
            case 2: return 28;
            case 3: return 44;
            case 4: return 121;
            case 5: return 46;
            case 6: return 139;
            case 7: return 58;
        }
        return super.getEnumeratedAttributeId( n - 8); 
    }

    protected int
    domIdToAttrId( int id)
    {
        // DOM ids 18 and 44 yield 253 rather than a local attribute id; execMethod dispatches
        // these same two ids as calls.
        switch( id) {
            case 18: return 253;
            case 28: return KD_ATTR_ID_HTMLOPTIONELEMENT_TEXT;
            case 44: return 253;
            case 46: return KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL;
            case 58: return KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE;
            case 121: return KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED;
            case 139: return KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED;
            case 223: return KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED;
        }
        return super.domIdToAttrId( id); 
    }

    protected Object
    execMethod( int method_id, Object args[])
    {
        // Method id 18 returns the owning form, and id 44 returns the index boxed as an Integer;
        // any other id goes to the superclass.
        switch( method_id) {
            case 18:
                return getForm();
            case 44:
                return new Integer( getIndex());
        }
        return super.execMethod( method_id, args);
    }

    public boolean getDefaultSelected() {
        return getAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED);
    }
    public void setDefaultSelected(boolean defaultSelected) {
        setAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_DEFAULTSELECTED, defaultSelected);
    }
    /**
     * Each backing field is written by setAttributeWithIdReally or loadAttributeValue and read by
     * getAttributeWithIdReally.
     */
    protected boolean m_defaultSelected;

    /**
     * Text is read-only through this class; in the code shown, m_text is filled only by
     * loadAttributeValue.
     */
    public String getText() {
        return getAttributeWithIdAsString( KD_ATTR_ID_HTMLOPTIONELEMENT_TEXT);
    }
    protected String m_text;

    public boolean getDisabled() {
        return getAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED);
    }
    public void setDisabled(boolean disabled) {
        setAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_DISABLED, disabled);
    }
    protected boolean m_disabled;

    public String getLabel() {
        return getAttributeWithIdAsString( KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL);
    }
    public void setLabel(String label) {
        setAttributeWithIdAsString( KD_ATTR_ID_HTMLOPTIONELEMENT_LABEL, label);
    }
    protected String m_label;

    public boolean getSelected() {
        return getAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED);
    }
    public void setSelected(boolean selected) {
        setAttributeWithIdAsBoolean( KD_ATTR_ID_HTMLOPTIONELEMENT_SELECTED, selected);
    }
    protected boolean m_selected;

    public String getValue() {
        return getAttributeWithIdAsString( KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE);
    }
    public void setValue(String value) {
        setAttributeWithIdAsString( KD_ATTR_ID_HTMLOPTIONELEMENT_VALUE, value);
    }
    protected String m_value;

    void
    loadAttributeValue( Parser parser, ProgressiveInputStream stream, int kbc_attr_id) 
        throws IOException
    {
        boolean boolval;

        // Each case stores the value and sets the mSpecified bit 1 << attribute id; for example,
        // text (id 9) sets 0x200. Unknown tags go to the superclass so that shared attributes
        // still load.
        switch( kbc_attr_id) {
            // Boolean attributes read nothing from the stream: the tag's presence alone makes the
            // value true.
            case 1:
                {
                    boolval = true;
                }
                m_defaultSelected = boolval;
                mSpecified |= 0x100;
                break;
            case 5:
                {
                    boolval = true;
                }
                m_selected = boolval;
                mSpecified |= 0x1000;
                break;
            case 9:
                m_disabled = true;
                mSpecified |= 0x400;
                break;
            case 20:
                // String attributes take their value from the stream through the parser.
                m_text = parser.readString( stream);
                mSpecified |= 0x200;
                break;
            case 24:
                m_value = parser.readString( stream);
                mSpecified |= 0x2000;
                break;
            case 28:
                m_label = parser.readString( stream);
                mSpecified |= 0x800;
                break;
            default:
                super.loadAttributeValue( parser, stream, kbc_attr_id);
                break;
        }
    }


    /**
     * Both constructors only forward to KDHTMLElement; the fields keep Java defaults (false, null)
     * until they are loaded or set.
     */
    protected KDHTMLOptionElementGenerated( int type)
    {
        super( type);
    }

    protected KDHTMLOptionElementGenerated( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }


}
