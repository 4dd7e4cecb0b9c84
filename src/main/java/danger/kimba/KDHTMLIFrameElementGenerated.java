/*
 * Gives an IFRAME element ten string properties with attribute ids 8 to 17, each backed by a
 * protected field. Scripts reach them by DOM id: getEnumeratedAttributeId lists DOM ids,
 * domIdToAttrId turns them into attribute ids, and the set and get "Really" methods copy between
 * the fields and a KDVarArg's string slot. The typed Java accessors use the same attribute ids.
 * loadAttributeValue fills the fields straight from a parser stream and marks each one as
 * specified. One extra DOM id, 220, is dispatched by execMethod as a call to getContentDocument,
 * and anything not listed here falls to KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLIFrameElement;

/**
 * HTML-only node which may be represented in the document model.
 */
abstract class KDHTMLIFrameElementGenerated extends KDHTMLElement implements HTMLIFrameElement
{

    //
    //  Define property id's.
    //
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN             = 8;    // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER       = 9;    // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT            = 10;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC          = 11;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT      = 12;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH       = 13;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME              = 14;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING         = 15;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC               = 16;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH             = 17;   // preferredType=String, readonly=false
    /**
     * Equal to WIDTH's 17, the highest of the ten contiguous ids from 8; a property added past
     * WIDTH needs this raised to match.
     */
    static final int KD_ATTR_ID_HTMLIFRAMEELEMENT_LAST              = 17;   // last property in this class, for iteration.


    //
    //  Instance variables to hold the attributes.
    //
    protected String    m_align;
    /**
     * One field per property, written by setAttributeWithIdReally or loadAttributeValue and read
     * back by getAttributeWithIdReally; each stays null until one of those writes it.
     */
    protected String    m_frameBorder;
    protected String    m_height;
    protected String    m_longDesc;
    protected String    m_marginHeight;
    protected String    m_marginWidth;
    /**
     * Also compared by KDHTMLIFrameElement.hasName, which counts a match on string equality or
     * when both sides are null.
     */
    protected String    m_name;
    protected String    m_scrolling;
    /**
     * m_src and m_longDesc hold canonicalized text when set through setAttributeWithIdReally, but
     * whatever readURL returns when loaded from a stream.
     */
    protected String    m_src;
    protected String    m_width;


    //
    //  ScriptableObject
    //
    protected String getScriptableClassName()
    {
        return "HTMLIFrameElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        // Matches the concrete KDHTMLIFrameElement subclass rather than this abstract class; any
        // other instance is left to the superclass's test.
        if (instance instanceof KDHTMLIFrameElement)
            return true;

        return super.hasInstance(instance);
    }


    //
    //  KDObject -- attribute handling
    //
    protected int getAttributeMetadata(int attr_id)
    {
        // LONGDESC and SRC return 1120 and the other eight return 96; those same two are the ones
        // canonicalized on set and read with readURL on load.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC:
            return 1120;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING:
            return 96;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC:
            return 1120;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH:
            return 96;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        // Returning true tells the caller the id was handled here. Only LONGDESC and SRC pass
        // through URLHelper.canonicalizeURL, and the other eight store vararg.s exactly as given,
        // even when it is null.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN:
            m_align = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER:
            m_frameBorder = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT:
            m_height = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC:
            m_longDesc = URLHelper.canonicalizeURL(vararg.s);
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT:
            m_marginHeight = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH:
            m_marginWidth = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME:
            m_name = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING:
            m_scrolling = vararg.s;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC:
            m_src = URLHelper.canonicalizeURL(vararg.s);
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH:
            m_width = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }

        // unreachable
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        // Copies the field into vararg.s and returns true, so a property that was never set yields
        // null.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN:
            vararg.s = m_align;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER:
            vararg.s = m_frameBorder;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT:
            vararg.s = m_height;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC:
            vararg.s = m_longDesc;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT:
            vararg.s = m_marginHeight;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH:
            vararg.s = m_marginWidth;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME:
            vararg.s = m_name;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING:
            vararg.s = m_scrolling;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC:
            vararg.s = m_src;
            return true;

        case KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH:
            vararg.s = m_width;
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
        // Indices 0 to 9 give the ten properties in attribute-id order, and index 10 gives DOM id
        // 220, the entry execMethod dispatches to getContentDocument. From 11 on, the index is
        // reduced by 11 for the superclass, so index 13 becomes superclass index 2.
        switch (index) {
        case 0:
            return 31;

        case 1:
            return 181;

        case 2:
            return 67;

        case 3:
            return 125;

        case 4:
            return 192;

        case 5:
            return 183;

        case 6:
            return 23;

        case 7:
            return 157;

        case 8:
            return 8;

        case 9:
            return 59;

        case 10:
            return 220;


            // base class properties...
        default:
            return super.getEnumeratedAttributeId(index - 11);
        }

        // unreachable
    }

    /**
     * Map from a DOM property id to our attribute id, which may be different.
     */
    protected int domIdToAttrId(int id)
    {
        int result;

        // DOM ids and attribute ids are separate numberings: DOM id 8 is src and maps to attribute
        // id 16, while attribute id 8 is ALIGN, reached from DOM id 31.
        switch (id) {
        case 31:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN;
            break;

        case 181:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER;
            break;

        case 67:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT;
            break;

        case 125:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC;
            break;

        case 192:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT;
            break;

        case 183:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH;
            break;

        case 23:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME;
            break;

        case 157:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING;
            break;

        case 8:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC;
            break;

        case 59:
            result = KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH;
            break;

        case 220:
            // DOM id 220 maps to 253, outside this class's 8 to 17, so no metadata, set or get
            // case here matches it and those calls go to the superclass.
            result = 253;
            break;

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
        // Method id 220 calls getContentDocument(); KDHTMLIFrameElement's version reports the call
        // as unsupported and returns null, which is what this returns.
        switch (method_id) {
        case 220:
            return getContentDocument();

        default:
            return super.execMethod(method_id, args);
        }

        // unreachable.
    }


    //
    //  Java interface implementation.
    //
    public String getAlign()
    {
        // Each accessor hands its attribute id to the inherited typed helpers instead of touching
        // the field directly.
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN);
    }

    public void setAlign(String align)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_ALIGN, align);
    }

    public String getFrameBorder()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER);
    }

    public void setFrameBorder(String frameBorder)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_FRAMEBORDER, frameBorder);
    }

    public String getHeight()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT);
    }

    public void setHeight(String height)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_HEIGHT, height);
    }

    public String getLongDesc()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC);
    }

    public void setLongDesc(String longDesc)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_LONGDESC, longDesc);
    }

    public String getMarginHeight()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT);
    }

    public void setMarginHeight(String marginHeight)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINHEIGHT, marginHeight);
    }

    public String getMarginWidth()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH);
    }

    public void setMarginWidth(String marginWidth)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_MARGINWIDTH, marginWidth);
    }

    public String getName()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME);
    }

    public void setName(String name)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_NAME, name);
    }

    public String getScrolling()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING);
    }

    public void setScrolling(String scrolling)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_SCROLLING, scrolling);
    }

    public String getSrc()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC);
    }

    public void setSrc(String src)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_SRC, src);
    }

    public String getWidth()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH);
    }

    public void setWidth(String width)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLIFRAMEELEMENT_WIDTH, width);
    }



    //
    //  Generated loadAttributeValue().
    //
    void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id) throws IOException
    {
        switch (kbc_attr_id) {
        // The loaded codes go up in steps of 4 from 16, one per property in id order; each bit set
        // matches its attribute id.
        case 16:
            m_align = parser.readString(stream);
            mSpecified |=  (1 << 8);
            break;

        case 20:
            m_frameBorder = parser.readString(stream);
            mSpecified |=  (1 << 9);
            break;

        case 24:
            m_height = parser.readString(stream);
            mSpecified |=  (1 << 10);
            break;

        case 28:
            // longDesc and src are read with readURL and stored directly, without the
            // canonicalizeURL step that setAttributeWithIdReally applies.
            m_longDesc = parser.readURL(stream);
            mSpecified |=  (1 << 11);
            break;

        case 32:
            // For code 32: (32 - 16) / 4 = 4, the fifth property, marginHeight, whose attribute id
            // 12 is also the bit set.
            m_marginHeight = parser.readString(stream);
            mSpecified |=  (1 << 12);
            break;

        case 36:
            m_marginWidth = parser.readString(stream);
            mSpecified |=  (1 << 13);
            break;

        case 40:
            m_name = parser.readString(stream);
            mSpecified |=  (1 << 14);
            break;

        case 44:
            m_scrolling = parser.readString(stream);
            mSpecified |=  (1 << 15);
            break;

        case 48:
            m_src = parser.readURL(stream);
            mSpecified |=  (1 << 16);
            break;

        case 52:
            m_width = parser.readString(stream);
            mSpecified |=  (1 << 17);
            break;

        default:
            // Codes not listed are read by the superclass, which receives the stream at its
            // current position.
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    


    /**
     * Protected constructor.
     */
    protected KDHTMLIFrameElementGenerated(int type)
    {
        // Both constructors only pass the type, and the owner document when given, on to
        // KDHTMLElement.
        super(type);
    }

    protected KDHTMLIFrameElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
