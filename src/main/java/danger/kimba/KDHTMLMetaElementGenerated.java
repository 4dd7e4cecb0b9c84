/*
 * Stores the four string attributes of a meta element (content, http-equiv, name, scheme) and
 * routes them through the same id chain as the other generated element classes. Typed getters and
 * setters pass internal ids 8 to 11 to inherited helpers, the *Really hooks read or write the
 * matching field, and any unknown id goes to the superclass. loadAttributeValue fills the fields
 * straight from the parsed stream.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLMetaElement;

abstract class KDHTMLMetaElementGenerated
extends KDHTMLElement
implements HTMLMetaElement
{
    /**
     * Ids are consecutive: content 8, http-equiv 9, name 10, scheme 11.
     */
    static final int KD_ATTR_ID_HTMLMETAELEMENT_CONTENT = 8;
    static final int KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV = KD_ATTR_ID_HTMLMETAELEMENT_CONTENT + 1;
    static final int KD_ATTR_ID_HTMLMETAELEMENT_NAME = KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV + 1;
    static final int KD_ATTR_ID_HTMLMETAELEMENT_SCHEME = KD_ATTR_ID_HTMLMETAELEMENT_NAME + 1;

    static final int KD_ATTR_ID_HTMLMETAELEMENT_LAST = KD_ATTR_ID_HTMLMETAELEMENT_SCHEME;

    /**
     * Each field backs one internal id and stays null until it is loaded or set.
     */
    protected String m_content;
    protected String m_httpEquiv;
    protected String m_name;
    protected String m_scheme;

    protected String getScriptableClassName()
    {
        return "HTMLMetaElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        if (instance instanceof KDHTMLMetaElement) {
            return true;
        }
        return super.hasInstance(instance);
    }

    protected int getAttributeMetadata(int attr_id)
    {
        // All four attributes share the metadata code 96, the same code the map element uses for
        // its name string.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMETAELEMENT_CONTENT:
            return 96;

        case KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV:
            return 96;

        case KD_ATTR_ID_HTMLMETAELEMENT_NAME:
            return 96;

        case KD_ATTR_ID_HTMLMETAELEMENT_SCHEME:
            return 96;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMETAELEMENT_CONTENT:
            // Stores vararg.s as given, null included, and returns true so the caller sees the id
            // as handled here.
            m_content = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV:
            m_httpEquiv = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_NAME:
            m_name = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_SCHEME:
            m_scheme = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case KD_ATTR_ID_HTMLMETAELEMENT_CONTENT:
            // Copies the field into vararg.s; a field never loaded or set yields null.
            vararg.s = m_content;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV:
            vararg.s = m_httpEquiv;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_NAME:
            vararg.s = m_name;
            return true;

        case KD_ATTR_ID_HTMLMETAELEMENT_SCHEME:
            vararg.s = m_scheme;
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
        // Enumeration order is content (DOM id 96), http-equiv (147), name (23), scheme (80);
        // domIdToAttrId below is the inverse of these four entries.
        switch (n) {
        case 0: return 96;

        case 1: return 147;

        case 2: return 23;

        case 3: return 80;

        // With four local entries, n = 5 reaches the superclass as index 1.
        default: return super.getEnumeratedAttributeId(n - 4);
        }
    }

    protected int domIdToAttrId(int id)
    {
        switch (id) {
        // DOM id 23 is the same id the map element maps to its name.
        case 23: return KD_ATTR_ID_HTMLMETAELEMENT_NAME;

        case 80: return KD_ATTR_ID_HTMLMETAELEMENT_SCHEME;

        case 96: return KD_ATTR_ID_HTMLMETAELEMENT_CONTENT;

        case 147: return KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV;

        default: return super.domIdToAttrId(id);
        }
    }

    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        // No method ids are handled here; every call goes to the superclass.
        default:
            return super.execMethod(method_id, args);
        }
    }

    /**
     * Get the value of content.
     *
     * @return Value of content.
     */
    public String getContent()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_CONTENT);
    }

    /**
     * Set the value of content.
     *
     * @param content New value of content.
     */
    public void setContent(String content)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_CONTENT, content);
    }

    /**
     * Get the value of httpEquiv.
     *
     * @return Value of httpEquiv.
     */
    public String getHttpEquiv()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV);
    }

    /**
     * Set the value of httpEquiv.
     *
     * @param httpEquiv New value of httpEquiv.
     */
    public void setHttpEquiv(String httpEquiv)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_HTTPEQUIV, httpEquiv);
    }

    /**
     * Get the value of name.
     *
     * @return Value of name.
     */
    public String getName()
    {
        // KDHTMLMetaElement reads this, and getHttpEquiv when it is empty, after loading to detect
        // a refresh.
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_NAME);
    }

    /**
     * Set the value of name.
     *
     * @param name New value of name.
     */
    public void setName(String name)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_NAME, name);
    }

    /**
     * Get the value of scheme.
     *
     * @return Value of scheme.
     */
    public String getScheme()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_SCHEME);
    }

    /**
     * Set the value of scheme.
     *
     * @param scheme New value of scheme.
     */
    public void setScheme(String scheme)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLMETAELEMENT_SCHEME, scheme);
    }

    /**
     * Load a single attribute.
     *
     * @exception IOException
     */
    /* package */ void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id)
        throws IOException
    {
        // Loader ids differ from both DOM and internal ids; each case stores the string read from
        // the stream and sets mSpecified bit 1 << internal id, e.g. scheme (id 11) sets 0x800.
        switch (kbc_attr_id) {
        case 20:
            // Name uses loader id 20, as the map element's name does.
            m_name = parser.readString(stream);
            mSpecified |= 0x400;
            break;

        case 24:
            m_content = parser.readString(stream);
            mSpecified |= 0x100;
            break;

        case 28:
            m_scheme = parser.readString(stream);
            mSpecified |= 0x800;
            break;

        case 32:
            m_httpEquiv = parser.readString(stream);
            mSpecified |= 0x200;
            break;

        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    protected KDHTMLMetaElementGenerated(int type)
    {
        super(type);
    }

    protected KDHTMLMetaElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
