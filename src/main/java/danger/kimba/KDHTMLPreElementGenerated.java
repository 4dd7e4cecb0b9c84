/*
 * Adds the width attribute to the scriptable element layer for pre elements, under local id 8. The
 * value is kept as a string in m_width, but getWidth and setWidth go through the base class int
 * helpers with that id. The switches serve id 8 and pass every other id to KDHTMLElement. Parsing
 * reads width as a string and flags it in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLPreElement;

abstract class KDHTMLPreElementGenerated extends KDHTMLElement implements HTMLPreElement {

    protected String getScriptableClassName() {
        return "HTMLPreElement";
    }

    /**
     * Script instanceof checks succeed for any KDHTMLPreElement; other objects go to the
     * superclass.
     */
    public boolean hasInstance(Scriptable instance) {
        if( instance instanceof KDHTMLPreElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    static final int KD_ATTR_ID_HTMLPREELEMENT_WIDTH = 8;
    static final int KD_ATTR_ID_HTMLPREELEMENT_LAST = 8;

    /**
     * Returns the fixed metadata word for width; all other ids come from the superclass.
     */
    protected int getAttributeMetadata( int attr_id) {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPREELEMENT_WIDTH: 
                return 96;
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected    boolean
    setAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPREELEMENT_WIDTH: 
                m_width = vararg.s;
                return true;
        }
        return super.setAttributeWithIdReally( attr_id, vararg);
    }

    protected    boolean
    getAttributeWithIdReally( int attr_id, KDObject.KDVarArg vararg)
    {
        switch( attr_id) {
            case KD_ATTR_ID_HTMLPREELEMENT_WIDTH: 
                vararg.s = m_width;
                return true;
        }
        return super.getAttributeWithIdReally( attr_id, vararg);
    }

    protected int
    getEnumeratedAttributeId( int n)
    {
        switch( n) {
            // Position 0 is width's DOM id 59. A higher position n asks the superclass for n - 1;
            // for example, n = 1 becomes 0.
            case 0: return 59;
        }
        return super.getEnumeratedAttributeId( n - 1); 
    }

    protected int
    domIdToAttrId( int id)
    {
        switch( id) {
            case 59: return KD_ATTR_ID_HTMLPREELEMENT_WIDTH;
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

    public int getWidth() {
        return getAttributeWithIdAsInt( KD_ATTR_ID_HTMLPREELEMENT_WIDTH);
    }
    public void setWidth(int width) {
        setAttributeWithIdAsInt( KD_ATTR_ID_HTMLPREELEMENT_WIDTH, width);
    }
    /**
     * Holds the raw string form of width, even though the public accessors use int.
     */
    protected String m_width;

    void
    loadAttributeValue( Parser parser, ProgressiveInputStream stream, int kbc_attr_id) 
        throws IOException
    {
        // Tag 20 stores width as a string and sets bit 0x100, which is 1 << 8 for width's id.
        switch( kbc_attr_id) {
            case 20:
                m_width = parser.readString( stream);
                mSpecified |= 0x100;
                break;
            default:
                super.loadAttributeValue( parser, stream, kbc_attr_id);
                break;
        }
    }


    protected KDHTMLPreElementGenerated( int type)
    {
        super( type);
    }

    protected KDHTMLPreElementGenerated( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }


}
