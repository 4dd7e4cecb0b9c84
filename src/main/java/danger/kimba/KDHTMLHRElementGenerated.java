/*
 * Gives an HR element its script-visible properties: align, noShade, size and width get attribute
 * ids 8 to 11. The class translates between enumeration indices, DOM property ids and those
 * attribute ids, and hands every other id to KDHTMLElement. It keeps no fields of its own. Get,
 * set, load and method dispatch all pass straight to the superclass, and the typed accessors reach
 * the values only through inherited id-based helpers.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLHRElement;

/**
 * HTML-only node which may be represented in the document model.
 */
abstract class KDHTMLHRElementGenerated extends KDHTMLElement implements HTMLHRElement
{

    //
    //  Define property id's.
    //
    static final int KD_ATTR_ID_HTMLHRELEMENT_ALIGN                 = 8;    // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLHRELEMENT_NOSHADE               = 9;    // preferredType=Boolean, readonly=false
    static final int KD_ATTR_ID_HTMLHRELEMENT_SIZE                  = 10;   // preferredType=String, readonly=false
    static final int KD_ATTR_ID_HTMLHRELEMENT_WIDTH                 = 11;   // preferredType=String, readonly=false
    /**
     * Kept equal to the highest id above, WIDTH's 11; a property added after WIDTH needs this
     * raised to match.
     */
    static final int KD_ATTR_ID_HTMLHRELEMENT_LAST                  = 11;   // last property in this class, for iteration.


    //
    //  ScriptableObject
    //
    protected String getScriptableClassName()
    {
        return "HTMLHRElement";
    }

    public boolean hasInstance(Scriptable instance)
    {
        // Matches the concrete KDHTMLHRElement subclass rather than this abstract class; any other
        // instance is left to the superclass's test.
        if (instance instanceof KDHTMLHRElement)
            return true;

        return super.hasInstance(instance);
    }


    //
    //  KDObject -- attribute handling
    //
    protected int getAttributeMetadata(int attr_id)
    {
        // ALIGN, SIZE and WIDTH all return 16, while NOSHADE, the one Boolean-typed property,
        // returns 17; ids outside 8 to 11 fall through to the superclass.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLHRELEMENT_ALIGN:
            return 16;

        case KD_ATTR_ID_HTMLHRELEMENT_NOSHADE:
            return 17;

        case KD_ATTR_ID_HTMLHRELEMENT_SIZE:
            return 16;

        case KD_ATTR_ID_HTMLHRELEMENT_WIDTH:
            return 16;

        default:
            return super.getAttributeMetadata(attr_id);
        }
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        // No id is handled here, 8 to 11 included, so every write reaches the superclass with this
        // class's ids unchanged.
        switch (attr_id) {
        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }

        // unreachable
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {
        // As with setting, every read, including those for this class's ids, is passed to the
        // superclass.
        switch (attr_id) {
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
        // Indices 0 to 3 give align, noShade, size and width in attribute-id order; larger indices
        // are shifted down by 4 so the superclass counts from 0, so index 6 becomes superclass
        // index 2.
        switch (index) {
        case 0:
            return 31;

        case 1:
            return 102;

        case 2:
            return 26;

        case 3:
            return 59;


            // base class properties...
        default:
            return super.getEnumeratedAttributeId(index - 4);
        }

        // unreachable
    }

    /**
     * Map from a DOM property id to our attribute id, which may be different.
     */
    protected int domIdToAttrId(int id)
    {
        int result;

        // Inverse of getEnumeratedAttributeId's four cases: DOM id 31 gives ALIGN (8), 102 NOSHADE
        // (9), 26 SIZE (10) and 59 WIDTH (11), and any other id is resolved by the superclass.
        switch (id) {
        case 102:
            result = KD_ATTR_ID_HTMLHRELEMENT_NOSHADE;
            break;

        case 31:
            result = KD_ATTR_ID_HTMLHRELEMENT_ALIGN;
            break;

        case 26:
            result = KD_ATTR_ID_HTMLHRELEMENT_SIZE;
            break;

        case 59:
            result = KD_ATTR_ID_HTMLHRELEMENT_WIDTH;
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
        // No script-callable methods are added for this element, so every method id is resolved by
        // the superclass.
        switch (method_id) {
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
        // The accessors hand the attribute id to the inherited typed helpers instead of reading a
        // field, since this class declares none.
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_ALIGN);
    }

    public void setAlign(String align)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_ALIGN, align);
    }
    public boolean getNoShade()
    {
        // noShade is the one property read and written as a boolean rather than a string.
        return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLHRELEMENT_NOSHADE);
    }

    public void setNoShade(boolean noShade)
    {
        setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLHRELEMENT_NOSHADE, noShade);
    }

    public String getSize()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_SIZE);
    }

    public void setSize(String size)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_SIZE, size);
    }

    public String getWidth()
    {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_WIDTH);
    }

    public void setWidth(String width)
    {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLHRELEMENT_WIDTH, width);
    }



    //
    //  Generated loadAttributeValue().
    //
    void loadAttributeValue(Parser parser, ProgressiveInputStream stream, int kbc_attr_id) throws IOException
    {
        // No binary attribute code is decoded here; the superclass reads every one from the
        // stream.
        switch (kbc_attr_id) {
        default:
            super.loadAttributeValue(parser, stream, kbc_attr_id);
            break;
        }
    }

    


    /**
     * Protected constructor.
     */
    protected KDHTMLHRElementGenerated(int type)
    {
        // Both constructors only pass the type, and the owner document when given, on to
        // KDHTMLElement.
        super(type);
    }

    protected KDHTMLHRElementGenerated(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
