/*
 * Holds the compact flag and start number of an ordered list and routes them, plus a type string
 * id, through the generated id chain. Ids 8 to 10 belong to this class and every other id goes to
 * the superclass. Boolean and integer values travel in vararg.b and vararg.i rather than vararg.s,
 * and loadAttributeValue fills the fields from the parsed stream.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLOListElement;

abstract class KDHTMLOListElementGenerated
extends KDHTMLElement
implements HTMLOListElement
{
    /**
     * Ids: compact 8, start 9, type 10.
     */
    static final int KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT = 8;
    static final int KD_ATTR_ID_HTMLOLISTELEMENT_START = KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT + 1;
    static final int KD_ATTR_ID_HTMLOLISTELEMENT_TYPE = KD_ATTR_ID_HTMLOLISTELEMENT_START + 1;

    static final int KD_ATTR_ID_HTMLOLISTELEMENT_LAST = KD_ATTR_ID_HTMLOLISTELEMENT_TYPE;

    protected boolean m_compact;
    /**
     * 0 until loaded or set; KDHTMLOListElement treats 0 as 1.
     */
    protected int m_start;

    protected String getScriptableClassName()
    {
        return "HTMLOListElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        if (instance instanceof KDHTMLOListElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    protected int getAttributeMetadata(int attr_id)
    {
        // Each id has its own metadata code (97, 98, 16), returned unchanged.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT:
            return 97;

        case KD_ATTR_ID_HTMLOLISTELEMENT_START:
            return 98;

        case KD_ATTR_ID_HTMLOLISTELEMENT_TYPE:
            return 16;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        // Only compact and start have cases here; any other id, type included, is passed to the
        // superclass.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT:
            m_compact = vararg.b;
            return true;

        case KD_ATTR_ID_HTMLOLISTELEMENT_START:
            m_start = vararg.i;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT:
            vararg.b = m_compact;
            return true;

        case KD_ATTR_ID_HTMLOLISTELEMENT_START:
            vararg.i = m_start;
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
        // Order is compact (DOM id 95), start (53), type (29); n = 3 becomes superclass index 0.
        switch (n) {
        case 0: return 95;

        case 1: return 53;

        case 2: return 29;

        default: return super.getEnumeratedAttributeId(n - 3);
        }
    }

    protected int domIdToAttrId(int id)
    {
        switch (id) {
        case 29: return KD_ATTR_ID_HTMLOLISTELEMENT_TYPE;

        case 53: return KD_ATTR_ID_HTMLOLISTELEMENT_START;

        case 95: return KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT;

        default: return super.domIdToAttrId(id);
        }
    }

    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        default:
            return super.execMethod(method_id, args);
        }
    }

    /**
     * Get the value of compact.
     *
     * @return Value of compact.
     */
    public boolean getCompact()
    {
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT);
    }

    /**
     * Set the value of compact.
     *
     * @param compact New value of compact.
     */
    public void setCompact(boolean compact)
    {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLOLISTELEMENT_COMPACT, compact);
    }

    /**
     * Get the value of start.
     *
     * @return Value of start.
     */
    public int getStart()
    {
        // Goes through the inherited int helper with the start id; KDHTMLOListElement calls it
        // each time children are drawn.
        return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLOLISTELEMENT_START);
    }

    /**
     * Set the value of start.
     *
     * @param start New value of start.
     */
    public void setStart(int start)
    {
        setAttributeWithIdAsInt(KD_ATTR_ID_HTMLOLISTELEMENT_START, start);
    }

    /**
     * Get the value of type.
     *
     * @return Value of type.
     */
    public String getType()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLOLISTELEMENT_TYPE);
    }

    /**
     * Set the value of type.
     *
     * @param type New value of type.
     */
    public void setType(String type)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLOLISTELEMENT_TYPE, type);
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
            // Loader id 1 reads nothing from the stream: its presence alone sets compact to true
            // and bit 0x100 (1 << 8).
            m_compact = true;
            mSpecified |= 0x100;
            break;

        case 22:
            // Read with readNumber rather than readString, and marks bit 0x200 (1 << 9).
            m_start = parser.readNumber(stream);
            mSpecified |= 0x200;
            break;

        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    protected KDHTMLOListElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLOListElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
