/*
 * Attribute and script plumbing for a map element whose one stored attribute is a name string.
 * Each hook handles this class's ids in a switch and passes every other id to the superclass, so
 * the generated classes form one chain of lookups. Three numberings meet here for the name: loader
 * id 20, DOM id 23 and internal id 8. getEnumeratedAttributeId and domIdToAttrId translate between
 * the DOM and internal numbers.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLMapElement;

abstract class KDHTMLMapElementGenerated
extends KDHTMLElement
implements HTMLMapElement
{
    /**
     * Internal attribute id; the loader records it in mSpecified as bit 1 << 8, that is 0x100.
     */
    static final int KD_ATTR_ID_HTMLMAPELEMENT_NAME = 8;

    /**
     * Equals NAME because this class declares a single attribute id.
     */
    static final int KD_ATTR_ID_HTMLMAPELEMENT_LAST = KD_ATTR_ID_HTMLMAPELEMENT_NAME;

    protected String m_name;

    protected String getScriptableClassName()
    {
        return "HTMLMapElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        if (instance instanceof KDHTMLMapElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    protected int getAttributeMetadata(int attr_id)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMAPELEMENT_NAME:
            return 96;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMAPELEMENT_NAME:
            m_name = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMAPELEMENT_NAME:
            vararg.s = m_name;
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
        switch (n) {
        case 0: return 32;

        case 1: return 23;

        // Indexes past this class's two entries continue in the superclass with the count rebased:
        // n = 3 asks the superclass for its entry 1.
        default: return super.getEnumeratedAttributeId(n - 2);
        }
    }

    protected int domIdToAttrId(int id)
    {
        switch (id) {
        case 23: return KD_ATTR_ID_HTMLMAPELEMENT_NAME;

        // DOM id 32 maps to 253, which lies outside this class's ids (only 8), so lookups for it
        // fall through these switches to an ancestor.
        case 32: return 253;

        default: return super.domIdToAttrId(id);
        }
    }

    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        // Method id 32 is the one method id this class dispatches itself, returning getAreas().
        case 32:
            return getAreas();

        default:
            return super.execMethod(method_id, args);
        }
    }

    /**
     * Get the value of name.
     *
     * @return Value of name.
     */
    public String getName()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLMAPELEMENT_NAME);
    }

    /**
     * Set the value of name.
     *
     * @param name New value of name.
     */
    public void setName(String name)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLMAPELEMENT_NAME, name);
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
        case 20:
            // Writes the field directly instead of going through setName, then sets bit 0x100 (1
            // << KD_ATTR_ID_HTMLMAPELEMENT_NAME) in mSpecified.
            m_name = parser.readString(stream);
            mSpecified |= 0x100;
            break;

        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    protected KDHTMLMapElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLMapElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
