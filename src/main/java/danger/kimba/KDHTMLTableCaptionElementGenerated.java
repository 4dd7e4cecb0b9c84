package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableCaptionElement;

/**
 * Script-facing caption element with a single attribute, align, and no methods of its own.
 */
abstract class KDHTMLTableCaptionElementGenerated extends KDHTMLElement implements HTMLTableCaptionElement
{
    /* kimba: constants */
    static final int KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN = 8;
    /**
     * There is only one attribute, so the first and last ids are the same.
     */
    static final int KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_LAST = 8;

    /* kimba: document scriptable - return this class's name */
    protected String getScriptableClassName() { return "HTMLTableCaptionElement"; }

    /* kimba: document scriptable - return true if this class knows about argument */
    public boolean hasInstance(Scriptable instance)
    {
        // Matches the concrete subclass for script instanceof checks.
        if (instance instanceof KDHTMLTableCaptionElement) {
            return true;
        }

        return super.hasInstance(instance);
    }

    /* kimba: node methods - attribute metadata */
    protected int getAttributeMetadata(int attr_id)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN:
            // 96 is the same code that other string attributes in these classes use.
            return 96;
        }

        return super.getAttributeMetadata(attr_id);
    }

    /* kimba: node methods - simple methods use to implement setAttributeWithId */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN:
            m_align = vararg.s;
            return true;
        }
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - simple methods use to implement getAttributeWithId */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN:
            vararg.s = m_align;
            return true;
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - return an enumerated attr_id */
    protected int getEnumeratedAttributeId(int n)
    {
        switch (n) {
        // This class's only enumerated DOM id. It must also map to 8 in domIdToAttrId.
        case 0: return 31;
        }
        // Skips the single local entry before asking the parent.
        return super.getEnumeratedAttributeId(n - 1);
    }

    /* kimba: node methods - map a specific DOM id to an attr_id */
    protected int domIdToAttrId(int id)
    {
        switch (id) {
        /* get/set attributes */
        case 31: return 8;
        }
        return super.domIdToAttrId(id);
    }

    /* kimba: node methods - perform a method with an attr id an string argument */
    protected Object execMethod(int method_id, Object[] args)
    {
        // There are no methods of its own, so every id goes straight to the superclass.
        switch (method_id) {
        }
        return super.execMethod(method_id, args);
    }

    protected String m_align;

    /* kimba: API methods */
    public String getAlign()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN);
    }

    /* kimba: API methods */
    public void setAlign(String align)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECAPTIONELEMENT_ALIGN, align);
    }

    /* kimba: node methods - set attribute value in a "loading" context */
    void loadAttributeValue(Parser parser, ProgressiveInputStream pis, int kbc_attr_id)
        throws IOException
    {
        switch (kbc_attr_id) {
        case 20:
            m_align = parser.readString(pis);
            // The bit number equals the attribute id, 8.
            mSpecified |= (1<<8);
            return;
        }
        super.loadAttributeValue(parser, pis, kbc_attr_id);
    }

    /* kimba: constructor */
    protected KDHTMLTableCaptionElementGenerated(int type)
    {
	super(type);
    }

    /* kimba: constructor */
    protected KDHTMLTableCaptionElementGenerated(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
