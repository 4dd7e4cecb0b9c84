/*
 * Carries the disabled flag and label string of an option group through the generated id chain.
 * Internal ids 8 (disabled) and 9 (label) are read and written here, and every other id is passed
 * to the superclass. Typed accessors hand the ids to inherited helpers, and loadAttributeValue
 * fills both fields from the parsed stream.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLOptGroupElement;

abstract class KDHTMLOptGroupElementGenerated
extends KDHTMLElement
implements HTMLOptGroupElement
{
    static final int KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED = 8;
    static final int KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL = KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED + 1;

    static final int KD_ATTR_ID_HTMLOPTGROUPELEMENT_LAST = KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL;

    /**
     * False and null until loaded or set.
     */
    protected boolean m_disabled;
    protected String m_label;

    protected String getScriptableClassName()
    {
        return "HTMLOptGroupElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        if (instance instanceof KDHTMLOptGroupElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    protected int getAttributeMetadata(int attr_id)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED:
            // Disabled uses metadata code 97, as the ordered list's compact flag does; label uses
            // 96, like the string attributes of the map and meta classes.
            return 97;

        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL:
            return 96;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        // Booleans travel in vararg.b and strings in vararg.s; each case returns true once the
        // field is written.
        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED:
            m_disabled = vararg.b;
            return true;

        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL:
            m_label = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED:
            vararg.b = m_disabled;
            return true;

        case KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL:
            vararg.s = m_label;
            return true;

        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Returns the DOM id of the n-th enumerated attribute.
     */
    protected int getEnumeratedAttributeId(int n)
    {
        // Order is disabled (DOM id 121) then label (46); n = 2 becomes superclass index 0.
        switch (n) {
        case 0: return 121;

        case 1: return 46;

        default: return super.getEnumeratedAttributeId(n - 2);
        }
    }

    protected int domIdToAttrId(int id)
    {
        switch (id) {
        // Inverse of the enumeration above.
        case 46: return KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL;

        case 121: return KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED;

        default: return super.domIdToAttrId(id);
        }
    }

    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        // No method ids of its own; every call goes to the superclass.
        default:
            return super.execMethod(method_id, args);
        }
    }

    /**
     * Get the value of disabled.
     *
     * @return Value of disabled.
     */
    public boolean getDisabled()
    {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED);
    }

    /**
     * Set the value of disabled.
     *
     * @param disabled New value of disabled.
     */
    public void setDisabled(boolean disabled)
    {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLOPTGROUPELEMENT_DISABLED, disabled);
    }

    /**
     * Get the value of label.
     *
     * @return Value of label.
     */
    public String getLabel()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL);
    }

    /**
     * Set the value of label.
     *
     * @param label New value of label.
     */
    public void setLabel(String label)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLOPTGROUPELEMENT_LABEL, label);
    }

    /**
     * Load a single attribute.
     *
     * @exception IOException
     */
    /* package */ void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id)
        throws IOException
    {
        switch (kbc_attr_id) {
        case 1:
            // Loader id 1 carries no value in the stream; its presence sets disabled to true and
            // bit 0x100 (1 << 8).
            m_disabled = true;
            mSpecified |= 0x100;
            break;

        case 20:
            // Loader id 20 fills the label here, while in the map and meta classes it fills the
            // name, so loader ids are interpreted per class.
            m_label = parser.readString(stream);
            mSpecified |= 0x200;
            break;

        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    protected KDHTMLOptGroupElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLOptGroupElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
