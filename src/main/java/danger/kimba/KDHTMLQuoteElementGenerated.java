/*
 * Adds the cite attribute to the scriptable element layer for quote elements, under local id 8,
 * backed by m_cite. A value set through the attribute switch is canonicalized with URLHelper
 * before it is stored, while a parsed value is read as a URL by the parser. The DOM getter and
 * setter call the base class helpers with that id, and every other id is handed to KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLQuoteElement;

abstract class KDHTMLQuoteElementGenerated extends KDHTMLElement implements HTMLQuoteElement {

    protected String getScriptableClassName() {
        return "HTMLQuoteElement";
    }

    /**
     * Script instanceof checks succeed for any KDHTMLQuoteElement; other objects go to the
     * superclass.
     */
    public boolean hasInstance(Scriptable instance) {
        if( instance instanceof KDHTMLQuoteElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    static final int KD_ATTR_ID_HTMLQUOTEELEMENT_CITE = 8;
    static final int KD_ATTR_ID_HTMLQUOTEELEMENT_LAST = 8;

    /**
     * Returns the fixed metadata word for cite; all other ids come from the superclass.
     */
    protected int getAttributeMetadata( int attr_id) {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLQUOTEELEMENT_CITE: 
                return 1120;
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected    boolean
    setAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLQUOTEELEMENT_CITE: 
                // Script and DOM writes are canonicalized here, so the getter returns the
                // canonical form rather than the string passed in.
                m_cite = URLHelper.canonicalizeURL( vararg.s);
                return true;
        }
        return super.setAttributeWithIdReally( attr_id, vararg);
    }

    protected    boolean
    getAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLQUOTEELEMENT_CITE: 
                vararg.s = m_cite;
                return true;
        }
        return super.getAttributeWithIdReally( attr_id, vararg);
    }

    protected int
    getEnumeratedAttributeId( int n)
    {
        switch( n) {
            // Position 0 is cite's DOM id 13. A higher position n asks the superclass for n - 1.
            case 0: return 13;
        }
        return super.getEnumeratedAttributeId( n - 1); 
    }

    protected int
    domIdToAttrId( int id)
    {
        switch( id) {
            case 13: return KD_ATTR_ID_HTMLQUOTEELEMENT_CITE;
        }
        return super.domIdToAttrId( id); 
    }

    protected Object
    execMethod( int method_id, Object args[])
    {
        // No element-specific methods: every method id goes to the superclass.
        switch( method_id) {
        }
        return super.execMethod( method_id, args);
    }

    public String getCite() {
        return getAttributeWithIdAsString( KD_ATTR_ID_HTMLQUOTEELEMENT_CITE);
    }
    public void setCite(String cite) {
        setAttributeWithIdAsString( KD_ATTR_ID_HTMLQUOTEELEMENT_CITE, cite);
    }
    protected String m_cite;

    void
    loadAttributeValue( Parser parser, ProgressiveInputStream stream, int kbc_attr_id) 
        throws IOException
    {
        switch( kbc_attr_id) {
            // Tag 20 reads cite with readURL instead of readString and sets bit 0x100, which is 1
            // << 8 for cite's id.
            case 20:
                m_cite = parser.readURL( stream);
                mSpecified |= 0x100;
                break;
            default:
                super.loadAttributeValue( parser, stream, kbc_attr_id);
                break;
        }
    }


    protected KDHTMLQuoteElementGenerated( int type)
    {
        super( type);
    }

    protected KDHTMLQuoteElementGenerated( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }


}
