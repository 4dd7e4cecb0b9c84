/*
 * Holds the li element's value attribute as an int and wires it into the attribute-id, DOM-id,
 * enumeration and stream-loading tables. Everything else goes to KDHTMLElement. KDHTMLLIElement
 * reads the value through getValue to restart list numbering.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLLIElement;

abstract class KDHTMLLIElementGenerated extends KDHTMLElement implements HTMLLIElement {
    protected String getScriptableClassName() {
        return "HTMLLIElement";
    }

    public boolean hasInstance(Scriptable instance) {
        if (instance instanceof KDHTMLLIElement)
            return true;
        return super.hasInstance(instance);
    }

    /**
     * TYPE has an id and metadata but no field, so reads and writes of it fall through the Really
     * methods to the parent.
     */
    static final int KD_ATTR_ID_HTMLLIELEMENT_TYPE = 8;
    static final int KD_ATTR_ID_HTMLLIELEMENT_VALUE = 9;
    static final int KD_ATTR_ID_HTMLLIELEMENT_LAST = KD_ATTR_ID_HTMLLIELEMENT_VALUE;

    /**
     * Backs getValue; KDHTMLLIElement.draw treats 0 as unset.
     */
    protected int m_value;

    protected int getAttributeMetadata(int attr_id) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLLIELEMENT_TYPE: return 0x10;
            case KD_ATTR_ID_HTMLLIELEMENT_VALUE: return 0x62;
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLLIELEMENT_VALUE:
                m_value = vararg.i;
                return true;
        }
        return super.setAttributeWithIdReally(attr_id, vararg);
    }
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
            case KD_ATTR_ID_HTMLLIELEMENT_VALUE:
                vararg.i = m_value;
                return true;
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    /**
     * Index 0 gives DOM id 29 (TYPE) and index 1 gives 58 (VALUE). Index 2 and above are shifted
     * down by 2, so index 2 becomes parent index 0.
     */
    protected int getEnumeratedAttributeId(int id) {
        switch(id) {
            case 0x00: return 29;
            case 0x01: return 58;
        }
        return super.getEnumeratedAttributeId(id - 0x02);
    }

    protected int domIdToAttrId(int id) {
        switch(id) {
            case 29: return KD_ATTR_ID_HTMLLIELEMENT_TYPE;
            case 58: return KD_ATTR_ID_HTMLLIELEMENT_VALUE;
        }
        return super.domIdToAttrId(id);
    }

    /**
     * Defines no methods of its own, so every id goes to the parent.
     */
    protected Object execMethod(int id, Object args[]) {
        switch(id) {
        }
        return super.execMethod(id, args);
    }

    public String getType() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLLIELEMENT_TYPE);
    }
    public void setType(String type) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLLIELEMENT_TYPE, type);
    }
    public int getValue() {
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLLIELEMENT_VALUE);
    }
    public void setValue(int value) {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLLIELEMENT_VALUE, value);
    }

    /**
     * Stream id 0x16 reads a number into m_value and sets mSpecified bit 0x200, which is 1 << 9
     * for VALUE's id 9. Other stream ids go to the parent.
     */
    void loadAttributeValue(Parser parser, ProgressiveInputStream in, int kbc_attr_id) throws IOException {
        switch(kbc_attr_id) {
            case 0x16: /* VALUE */
                m_value = parser.readNumber(in);
                mSpecified |= 0x200;
                break;
            default:
                super.loadAttributeValue(parser, in, kbc_attr_id);
                break;
        }
    }

    protected KDHTMLLIElementGenerated(int type) {
        super(type);
    }
    protected KDHTMLLIElementGenerated(KDHTMLDocument owner, int type) {
        super(owner, type);
    }
}
