/*
 * Holds the state of an HTML select element and lets script and the DOM read and write it through
 * numeric ids. A DOM id from script is turned into an attribute id by domIdToAttrId; plain
 * attributes are then read or written by the get/set "Really" methods, which copy between the
 * fields and a typed KDVarArg slot. Calls with arguments, and properties computed on the fly, go
 * through execMethod. While a document loads, loadAttributeValue fills the fields straight from
 * the stream and sets one mSpecified bit per attribute. Any id a method does not know is passed to
 * KDHTMLElement, so each method handles only its own range.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLElement;
import org.w3c.dom.html2.HTMLSelectElement;

abstract class KDHTMLSelectElementGenerated extends KDHTMLElement implements HTMLSelectElement
{
    /* kimba: constants */
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED = 8;
    /**
     * Attribute ids run in order from 8 to 15, and each one is also the mSpecified bit that
     * loadAttributeValue sets for that attribute.
     */
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE = 9;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_NAME = 10;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_SIZE = 11;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX = 12;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_ONBLUR = 13;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_ONCHANGE = 14;
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_ONFOCUS = 15;
    /**
     * LAST equals the highest id in use, ONFOCUS, so it has to move up whenever an attribute is
     * added after it.
     */
    static final int KD_ATTR_ID_HTMLSELECTELEMENT_LAST = 15;

    /* kimba: document scriptable - return this class's name */
    protected String getScriptableClassName() { return "HTMLSelectElement"; }

    /* kimba: document scriptable - return true if this class knows about argument */
    public boolean hasInstance(Scriptable instance)
    {
        // Reports true for a KDHTMLSelectElement. Any other object is left to the superclass chain
        // to judge.
        if (instance instanceof KDHTMLSelectElement) {
            return true;
        }

        return super.hasInstance(instance);
    }

    /* kimba: node methods - attribute metadata */
    protected int getAttributeMetadata(int attr_id)
    {
        // The values follow how each field is stored: the String field gives 96, the booleans 97,
        // the ints 98 and the three event handlers 4.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED:
            return 97;
        case KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE:
            return 97;
        case KD_ATTR_ID_HTMLSELECTELEMENT_NAME:
            return 96;
        case KD_ATTR_ID_HTMLSELECTELEMENT_SIZE:
            return 98;
        case KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX:
            return 98;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONBLUR:
            return 4;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONCHANGE:
            return 4;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONFOCUS:
            return 4;
        }

        // Ids below 8, and any id this class does not define, get their metadata from the
        // superclass.
        return super.getAttributeMetadata(attr_id);
    }

    /* kimba: node methods - simple methods use to implement setAttributeWithId */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        // Copies the slot of the vararg that matches the field's type (b, s, i or o) into the
        // field and returns true. Reading the wrong slot would store a stale value, so metadata
        // and slot must agree.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED:
            m_disabled = vararg.b;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE:
            m_multiple = vararg.b;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_NAME:
            m_name = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_SIZE:
            m_size = vararg.i;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX:
            m_tabIndex = vararg.i;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONBLUR:
            // For each of the three handlers, the field keeps whatever setHandler returns for the
            // script value, not the raw vararg.o.
            m_onBlur = KDEventHandlerFunction.setHandler(this, "onBlur", vararg.o);
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONCHANGE:
            m_onChange = KDEventHandlerFunction.setHandler(this, "onChange", vararg.o);
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONFOCUS:
            m_onFocus = KDEventHandlerFunction.setHandler(this, "onFocus", vararg.o);
            return true;
        }
        // Unknown ids fall through, so the superclass's own attributes can still be set on a
        // select element.
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - simple methods use to implement getAttributeWithId */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        // Mirrors setAttributeWithIdReally slot for slot, so a value written through one id reads
        // back from the same slot.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED:
            vararg.b = m_disabled;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE:
            vararg.b = m_multiple;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_NAME:
            vararg.s = m_name;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_SIZE:
            vararg.i = m_size;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX:
            vararg.i = m_tabIndex;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONBLUR:
            vararg.o = m_onBlur;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONCHANGE:
            vararg.o = m_onChange;
            return true;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONFOCUS:
            vararg.o = m_onFocus;
            return true;
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - direct access (getter only) to attrs */
    protected Object getAttributeWithId(int attr_id)
    {
        // Returns only the handler fields as plain Objects. The boolean, String and int
        // attributes, like any other id, are left to the superclass.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONBLUR:
            return m_onBlur;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONCHANGE:
            return m_onChange;
        case KD_ATTR_ID_HTMLSELECTELEMENT_ONFOCUS:
            return m_onFocus;
        }
        return super.getAttributeWithId(attr_id);
    }

    /* kimba: node methods - return an enumerated attr_id */
    protected int getEnumeratedAttributeId(int n)
    {
        // Lists this class's 14 enumerable DOM ids in a fixed order. These are exactly the ids in
        // domIdToAttrId, leaving out the four that map to 255.
        switch (n) {
        case 0: return 29;
        case 1: return 207;
        case 2: return 58;
        case 3: return 70;
        case 4: return 18;
        case 5: return 109;
        case 6: return 121;
        case 7: return 126;
        case 8: return 23;
        case 9: return 26;
        case 10: return 141;
        case 11: return 75;
        case 12: return 130;
        case 13: return 106;
        }
        // Indexes past this class are shifted so the superclass counts from zero. For example, n =
        // 15 asks the superclass for its entry 1.
        return super.getEnumeratedAttributeId(n - 14);
    }

    /* kimba: node methods - map a specific DOM id to an attr_id */
    protected int domIdToAttrId(int id)
    {
        // DOM ids and attribute ids are separate number spaces. Ids mapped to 253, 254 or 255 are
        // the ones execMethod answers; the get/set group maps to the KD_ATTR_ID constants.
        switch (id) {
        /* HTMLFormElement backpointer */
        case 18: return 253;
        /* virtual attributes */
        case 79: return 255;
        // Each id mapped to 255 (79, 3, 11, 41) is an execMethod case that calls a method and
        // returns undefined.
        case 3: return 255;
        case 11: return 255;
        case 41: return 255;
        /* attributes */
        case 29: return 253;
        case 109: return 253;
        case 207: return 254;
        case 58: return 254;
        case 70: return 254;
        /* get/set attributes */
        case 121: return 8;
        case 126: return 9;
        case 23: return 10;
        case 26: return 11;
        case 141: return 12;
        case 75: return 13;
        case 130: return 14;
        case 106: return 15;
        }
        return super.domIdToAttrId(id);
    }

    /* kimba: node methods - perform a method with an attr id an string argument */
    protected Object execMethod(int method_id, Object[] args)
    {
        // Positions of the first and second script arguments in args.
        final int KD_ARG_0 = 0;
        final int KD_ARG_1 = 1;

        switch (method_id) {
        /* add an option (ecma) */
        case 3:
        {
            // Both arguments are cast to HTMLElement, so a script value that converts to anything
            // else makes the cast throw.
            add((HTMLElement) argsToObject(args,KD_ARG_0), (HTMLElement) argsToObject(args,KD_ARG_1));
            return Context.getUndefinedValue();
        }
        /* blur focus (dom) */
        case 11:
        {
            blur();
            return Context.getUndefinedValue();
        }
        /* get form (dom) */
        case 18:
        {
            return getForm();
        }
        /* get type (dom) */
        case 29:
        {
            return getType();
        }
        /* focus (dom) */
        case 41:
        {
            focus();
            return Context.getUndefinedValue();
        }
        /* handles setting value (as DOM) */
        case 58:
        {
            // A null args means a property read and returns the value. A non-null args means a
            // write and needs at least one element, because args[0] is read directly.
            if (args != null) {
                setValue(ScriptRuntime.toString(args[KD_ARG_0]));
                // A property write returns null, while the calls to add, blur, focus and remove
                // return undefined.
                return null;
            }
            /* get value (dom) */
            return getValue();
        }
        /* handles setting length (as DOM) */
        case 70:
        {
            if (args != null) {
                setLength(ScriptRuntime.toInt32(args[KD_ARG_0]));
                return null;
            }
            /* get length (dom) */
            return new Integer(getLength());
        }
        /* remove option (ecma) */
        case 79:
        {
            // The toInt32 overload that takes the array and an index turns a missing argument into
            // 0, so remove() with no arguments removes index 0.
            remove(ScriptRuntime.toInt32(args,KD_ARG_0));
            return Context.getUndefinedValue();
        }
        /* get options (dom) */
        case 109:
        {
            return getOptions();
        }
        /* handles setting selectedIndex (as DOM) */
        case 207:
        {
            if (args != null) {
                setSelectedIndex(ScriptRuntime.toInt32(args[KD_ARG_0]));
                return null;
            }
            /* get selectedIndex (dom) */
            return new Integer(getSelectedIndex());
        }
        }
        // Method ids this class does not handle go to the superclass, which handles the generic
        // element methods.
        return super.execMethod(method_id, args);
    }

    /**
     * Backing storage for attributes 8 to 15. In this file the fields are written only by
     * setAttributeWithIdReally and loadAttributeValue, and read only by the two getter methods.
     */
    protected boolean m_disabled;
    protected boolean m_multiple;
    protected String m_name;
    protected int m_size;
    protected int m_tabIndex;
    protected Object m_onBlur;
    protected Object m_onChange;
    protected Object m_onFocus;

    /* kimba: API methods */
    public boolean getDisabled()
    {
	// The API accessors do not touch the fields directly. They go through the base id-based
	// accessors, so any logic those accessors add still applies.
	return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED);
    }

    /* kimba: API methods */
    public void setDisabled(boolean disabled)
    {
	setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSELECTELEMENT_DISABLED, disabled);
    }

    /* kimba: API methods */
    public boolean getMultiple()
    {
	return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE);
    }

    /* kimba: API methods */
    public void setMultiple(boolean multiple)
    {
	setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSELECTELEMENT_MULTIPLE, multiple);
    }

    /* kimba: API methods */
    public String getName()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLSELECTELEMENT_NAME);
    }

    /* kimba: API methods */
    public void setName(String name)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLSELECTELEMENT_NAME, name);
    }

    /* kimba: API methods */
    public int getSize()
    {
	return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLSELECTELEMENT_SIZE);
    }

    /* kimba: API methods */
    public void setSize(int size)
    {
	setAttributeWithIdAsInt(KD_ATTR_ID_HTMLSELECTELEMENT_SIZE, size);
    }

    /* kimba: API methods */
    public int getTabIndex()
    {
	return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX);
    }

    /* kimba: API methods */
    public void setTabIndex(int tabIndex)
    {
	setAttributeWithIdAsInt(KD_ATTR_ID_HTMLSELECTELEMENT_TABINDEX, tabIndex);
    }

    /* kimba: node methods - set attribute value in a "loading" context */
    void loadAttributeValue(Parser parser, ProgressiveInputStream pis, int kbc_attr_id)
        throws IOException
    {
        // The kbc ids are a separate numbering from the attribute ids: 26 here is size, while
        // attribute id 11 is size.
        switch (kbc_attr_id) {
        // The disabled and multiple cases read nothing from the stream; the attribute being
        // present is enough to set it true. Every other case takes its value from pis.
        case 1:
            m_disabled = true;
            // The bit index is the attribute id. For example, loading size (id 11) sets 1<<11 =
            // 2048.
            mSpecified |= (1<<8);
            return;
        case 5:
            m_multiple = true;
            mSpecified |= (1<<9);
            return;
        case 24:
            // The read takes bytes from pis, so a case that reads the wrong kind of value would
            // leave the stream out of step for the attributes after it.
            m_name = parser.readString(pis);
            mSpecified |= (1<<10);
            return;
        case 26:
            m_size = parser.readNumber(pis);
            mSpecified |= (1<<11);
            return;
        case 30:
            m_tabIndex = parser.readNumber(pis);
            mSpecified |= (1<<12);
            return;
        case 28:
            // Handler source is passed to readScript along with this element and the handler name,
            // rather than stored as text.
            m_onBlur = parser.readScript(pis, this, "onBlur");
            mSpecified |= (1<<13);
            return;
        case 40:
            m_onChange = parser.readScript(pis, this, "onChange");
            mSpecified |= (1<<14);
            return;
        case 36:
            m_onFocus = parser.readScript(pis, this, "onFocus");
            mSpecified |= (1<<15);
            return;
        }
        // Each handled case returns early, so the superclass sees only kbc ids this class does not
        // claim.
        super.loadAttributeValue(parser, pis, kbc_attr_id);
    }

    /* kimba: constructor */
    protected KDHTMLSelectElementGenerated(int type)
    {
	// Both constructors only pass their arguments up; every field starts at its Java default until
	// it is loaded or set.
	super(type);
    }

    /* kimba: constructor */
    protected KDHTMLSelectElementGenerated(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
