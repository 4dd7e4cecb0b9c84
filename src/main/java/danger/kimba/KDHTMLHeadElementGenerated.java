package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLHeadElement;

/**
 * HTML-only node which may be represented in the document model.
 */
abstract class KDHTMLHeadElementGenerated extends KDHTMLElement implements HTMLHeadElement
{

    //
    //  Define property id's.
    //
    static final int KD_ATTR_ID_HTMLHEADELEMENT_PROFILE             = 8;    // preferredType=String, readonly=false
    /**
     * With a single property, the first and last ids are both 8.
     */
    static final int KD_ATTR_ID_HTMLHEADELEMENT_LAST                = 8;    // last property in this class, for iteration.


    //
    //  Instance variables to hold the attributes.
    //
    protected String    m_profile;


    //
    //  ScriptableObject
    //
    protected String getScriptableClassName()
    {
        return "HTMLHeadElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        // instanceof succeeds only for the concrete head element or for types the base class
        // accepts.
        if (instance instanceof KDHTMLHeadElement)
            return true;

        return super.hasInstance(instance);
    }


    //
    //  KDObject -- attribute handling
    //
    protected int getAttributeMetadata(int attr_id)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHEADELEMENT_PROFILE:
            // 1024 is the flag set the iframe URL properties also carry (1120 = 1024 + 96), and
            // both are canonicalized on set.
            return 1024;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHEADELEMENT_PROFILE:
            // Script-set profiles are canonicalized, while parsed values come from readURL
            // instead.
            m_profile = URLHelper.canonicalizeURL(vararg.s);
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }

        // unreachable
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHEADELEMENT_PROFILE:
            vararg.s = m_profile;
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
            return 110;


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
        case 110:
            result = KD_ATTR_ID_HTMLHEADELEMENT_PROFILE;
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
    public String getProfile()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLHEADELEMENT_PROFILE);
    }

    public void setProfile(String profile)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLHEADELEMENT_PROFILE, profile);
    }



    //
    //  Generated loadAttributeValue().
    //
    void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id) throws IOException
    {
        switch (kbc_attr_id) {
        // Code 20 in the loaded stream stands for the profile; the bit 8 that is set matches its
        // attribute id.
        case 20:
            m_profile = parser.readURL(stream);
            // Set bit 8 to record that the profile was given in the source, not left at its
            // default.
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
    protected KDHTMLHeadElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLHeadElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
