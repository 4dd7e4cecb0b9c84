package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLHtmlElement;

/**
 * HTML-only node which may be represented in the document model.
 */
abstract class KDHTMLHtmlElementGenerated extends KDHTMLElement implements HTMLHtmlElement
{

    //
    //  Define property id's.
    //
    static final int KD_ATTR_ID_HTMLHTMLELEMENT_VERSION             = 8;    // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLHTMLELEMENT_LAST                = 8;    // last property in this class, for iteration.


    //
    //  Instance variables to hold the attributes.
    //
    protected String    m_version;


    //
    //  ScriptableObject
    //
    protected String getScriptableClassName()
    {
        return "HTMLHtmlElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        if (instance instanceof KDHTMLHtmlElement)
            return true;

        return super.hasInstance(instance);
    }


    //
    //  KDObject -- attribute handling
    //
    protected int getAttributeMetadata(int attr_id)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHTMLELEMENT_VERSION:
            // Metadata 0 means no flags: the version is stored exactly as given, with no URL
            // canonicalizing.
            return 0;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHTMLELEMENT_VERSION:
            // Unlike the URL properties, the version is stored as given.
            m_version = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }

        // unreachable
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHTMLELEMENT_VERSION:
            vararg.s = m_version;
            return true;

        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }

        // unreachable
    }

    /**
     * Map from an enumeration index to a DOM property id; later indices go to the base class.
     */
    protected int getEnumeratedAttributeId(int index)
    {
        switch (index) {
        case 0:
            return 116;


            // base class properties...
        default:
            // One property is listed here, so base class indices start at 1.
            return super.getEnumeratedAttributeId(index - 1);
        }

        // unreachable
    }

    /**
     * Map from a DOM property id to our attribute id, which may be different.
     */
    protected int domIdToAttrId(int id)
    {
        int result;

        switch (id) {
        case 116:
            result = KD_ATTR_ID_HTMLHTMLELEMENT_VERSION;
            break;

            // Base class properties...
        default:
            result = super.domIdToAttrId(id);
            break;
        }
        return result;
    }

    /**
     * DOM methods (function properties) supported directly by this object.
     */
    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        default:
            return super.execMethod(method_id, args);
        }

        // unreachable.
    }


    //
    //  Java interface implementation.
    //
    public String getVersion()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLHTMLELEMENT_VERSION);
    }

    public void setVersion(String version)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLHTMLELEMENT_VERSION, version);
    }



    //
    //  Generated loadAttributeValue().
    //
    void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id) throws IOException
    {
        switch (kbc_attr_id) {
        // The loaded code 20 stands for the version here; the same code means the profile in the
        // head element.
        case 20:
            m_version = parser.readString(stream);
            // Bit 8 matches KD_ATTR_ID_HTMLHTMLELEMENT_VERSION.
            mSpecified |= (1 << 8);
            break;

        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    


    /**
     * Protected constructor.
     */
    protected KDHTMLHtmlElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLHtmlElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
