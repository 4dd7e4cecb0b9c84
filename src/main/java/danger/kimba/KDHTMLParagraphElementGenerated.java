/*
 * Adds the align attribute to the scriptable element layer for paragraphs, under local id 8,
 * backed by m_align. The DOM getter and setter call the base class helpers with that id. The
 * switches below serve id 8 and hand every other id to KDHTMLElement. Parsing fills m_align from
 * the stream and flags it in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLParagraphElement;

abstract class KDHTMLParagraphElementGenerated extends KDHTMLElement implements HTMLParagraphElement {

    protected String getScriptableClassName() {
        return "HTMLParagraphElement";
    }

    /**
     * Script instanceof checks succeed for any KDHTMLParagraphElement; other objects go to the
     * superclass.
     */
    public boolean hasInstance(Scriptable instance) {
        if( instance instanceof KDHTMLParagraphElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    static final int KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN = 8;
    static final int KD_ATTR_ID_HTMLPARAGRAPHELEMENT_LAST = 8;

    /**
     * Returns the fixed metadata word for align; all other ids come from the superclass.
     */
    protected int getAttributeMetadata( int attr_id) {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN: 
                return 96;
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected    boolean
    setAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN: 
                m_align = vararg.s;
                return true;
        }
        return super.setAttributeWithIdReally( attr_id, vararg);
    }

    protected    boolean
    getAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN: 
                vararg.s = m_align;
                return true;
        }
        return super.getAttributeWithIdReally( attr_id, vararg);
    }

    protected int
    getEnumeratedAttributeId( int n)
    {
        // Position 0 is align's DOM id 31. A higher position n asks the superclass for n - 1; for
        // example, n = 3 becomes 2.
        switch( n) {
            case 0: return 31;
        }
        return super.getEnumeratedAttributeId( n - 1); 
    }

    protected int
    domIdToAttrId( int id)
    {
        switch( id) {
            case 31: return KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN;
        }
        return super.domIdToAttrId( id); 
    }

    protected Object
    execMethod( int method_id, Object args[])
    {
        // The class has no methods of its own, so every method id goes to the superclass.
        switch( method_id) {
        }
        return super.execMethod( method_id, args);
    }

    public String getAlign() {
        return getAttributeWithIdAsString( KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN);
    }
    public void setAlign(String align) {
        setAttributeWithIdAsString( KD_ATTR_ID_HTMLPARAGRAPHELEMENT_ALIGN, align);
    }
    protected String m_align;

    void
    loadAttributeValue( Parser parser, ProgressiveInputStream stream, int kbc_attr_id) 
        throws IOException
    {
        // Tag 20 reads align as a string and sets bit 0x100, which is 1 << 8 for align's id; other
        // tags go to the superclass.
        switch( kbc_attr_id) {
            case 20:
                m_align = parser.readString( stream);
                mSpecified |= 0x100;
                break;
            default:
                super.loadAttributeValue( parser, stream, kbc_attr_id);
                break;
        }
    }


    /**
     * Both constructors only forward to KDHTMLElement; m_align starts as null.
     */
    protected KDHTMLParagraphElementGenerated( int type)
    {
        super( type);
    }

    protected KDHTMLParagraphElementGenerated( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }


}
