/*
 * Holds the state of an HTML table cell element and lets script and the DOM read and write it
 * through numeric ids. Script DOM ids become attribute ids 8 to 21 through domIdToAttrId; the
 * get/set "Really" methods then copy between the fields and a typed KDVarArg slot. The read-only
 * cellIndex property is answered by execMethod through the subclass's getCellIndex. While a
 * document loads, loadAttributeValue reads each attribute from the stream and records it as bit n
 * of mSpecified, where n is the attribute id. Any id a method does not claim goes to
 * KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableCellElement;

/**
 * Every override in the class handles only its own ids and passes the rest to KDHTMLElement, so
 * the superclass's attributes and methods still work on a cell.
 */
abstract class KDHTMLTableCellElementGenerated extends KDHTMLElement implements HTMLTableCellElement
{
    /* kimba: constants */
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR = 8;
    /**
     * The ids run in order from 8 (abbr) to 21 (width). The same numbers are the mSpecified bit
     * positions used when loading.
     */
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN = 9;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS = 10;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR = 11;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_CH = 12;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF = 13;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN = 14;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS = 15;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT = 16;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP = 17;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN = 18;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE = 19;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN = 20;
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH = 21;
    /**
     * LAST equals WIDTH, the highest id, and must move up if another attribute is added after it.
     */
    static final int KD_ATTR_ID_HTMLTABLECELLELEMENT_LAST = 21;

    /* kimba: document scriptable - return this class's name */
    protected String getScriptableClassName() { return "HTMLTableCellElement"; }

    /* kimba: document scriptable - return true if this class knows about argument */
    public boolean hasInstance(Scriptable instance)
    {
        // Accepts instances of the concrete cell class; anything else is left to the superclass
        // chain.
        if (instance instanceof KDHTMLTableCellElement) {
            return true;
        }

        return super.hasInstance(instance);
    }

    /* kimba: node methods - attribute metadata */
    protected int getAttributeMetadata(int attr_id)
    {
        // The values follow how each field is stored: String fields give 96, noWrap (boolean) 97,
        // colSpan and rowSpan (int) 98, and bgColor, an int read as a colour, 99.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR:
            return 99;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CH:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN:
            return 98;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP:
            return 97;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN:
            return 98;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN:
            return 96;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH:
            return 96;
        }

        // Ids this class does not define, including those below 8, get their metadata from the
        // superclass.
        return super.getAttributeMetadata(attr_id);
    }

    /* kimba: node methods - simple methods use to implement setAttributeWithId */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        // Each case copies the vararg slot that matches the field's type and returns true. Strings
        // use s, the spans i, noWrap b, and bgColor its own c slot.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR:
            m_abbr = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN:
            m_align = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS:
            m_axis = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR:
            // bgColor is stored as an int from the c slot. Its API methods exchange a String, so
            // the two meet only through the base string accessor.
            m_bgColor = vararg.c;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CH:
            m_ch = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF:
            m_chOff = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN:
            m_colSpan = vararg.i;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS:
            m_headers = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT:
            m_height = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP:
            m_noWrap = vararg.b;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN:
            m_rowSpan = vararg.i;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE:
            m_scope = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN:
            m_vAlign = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH:
            m_width = vararg.s;
            return true;
        }
        // Unknown ids fall through so inherited attributes can be set on a cell.
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - simple methods use to implement getAttributeWithId */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        // Mirrors the setter slot for slot, so a value written through an id reads back from the
        // same slot.
        switch (attr_id) {
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR:
            vararg.s = m_abbr;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN:
            vararg.s = m_align;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS:
            vararg.s = m_axis;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR:
            vararg.c = m_bgColor;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CH:
            vararg.s = m_ch;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF:
            vararg.s = m_chOff;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN:
            vararg.i = m_colSpan;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS:
            vararg.s = m_headers;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT:
            vararg.s = m_height;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP:
            vararg.b = m_noWrap;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN:
            vararg.i = m_rowSpan;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE:
            vararg.s = m_scope;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN:
            vararg.s = m_vAlign;
            return true;
        case KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH:
            vararg.s = m_width;
            return true;
        }
        // Unknown ids are answered by the superclass.
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    /* kimba: node methods - return an enumerated attr_id */
    protected int getEnumeratedAttributeId(int n)
    {
        // Lists 15 enumerable DOM ids: the cellIndex id 143 first, then one per attribute, in
        // declaration order.
        switch (n) {
        case 0: return 143;
        case 1: return 9;
        case 2: return 31;
        case 3: return 10;
        case 4: return 90;
        case 5: return 0;
        case 6: return 34;
        case 7: return 94;
        case 8: return 100;
        case 9: return 67;
        case 10: return 73;
        case 11: return 111;
        case 12: return 51;
        case 13: return 85;
        case 14: return 59;
        }
        // Indexes past this class are shifted so the superclass counts from zero. For example, n =
        // 17 asks the superclass for its entry 2.
        return super.getEnumeratedAttributeId(n - 15);
    }

    /* kimba: node methods - map a specific DOM id to an attr_id */
    protected int domIdToAttrId(int id)
    {
        // DOM ids and attribute ids are separate numbering spaces that sometimes overlap. DOM id 9
        // maps to abbr (8), while attribute id 9 is align. DOM id 10 maps to attribute 10.
        switch (id) {
        /* attributes */
        case 143: return 253;
        /* get/set attributes */
        case 9: return 8;
        // DOM id 31 is align here and also in the caption class, so the same DOM id can map to
        // different attribute ids depending on the element.
        case 31: return 9;
        case 10: return 10;
        case 90: return 11;
        case 0: return 12;
        case 34: return 13;
        case 94: return 14;
        case 100: return 15;
        case 67: return 16;
        case 73: return 17;
        case 111: return 18;
        case 51: return 19;
        case 85: return 20;
        // Maps DOM id 59 to width, the last attribute (21). Every entry in the enumeration list
        // has a mapping here.
        case 59: return 21;
        }
        return super.domIdToAttrId(id);
    }

    /* kimba: node methods - perform a method with an attr id an string argument */
    protected Object execMethod(int method_id, Object[] args)
    {
        switch (method_id) {
        // cellIndex is computed on each call rather than stored. The subclass counts only the cell
        // siblings that come before this cell and returns -1 when the cell has no parent or is not
        // among its parent's children.
        case 143:
            // The int is boxed because execMethod returns an Object to its callers.
            return new Integer(getCellIndex());
        }
        // Any other method id goes to the superclass, whose methods still apply to a cell.
        return super.execMethod(method_id, args);
    }

    /**
     * Backing storage for attributes 8 to 21. In this file the fields are written only by
     * setAttributeWithIdReally and loadAttributeValue.
     */
    protected String m_abbr;
    protected String m_align;
    protected String m_axis;
    /**
     * An int, not a String, because it is filled by parser.readColor and the vararg c slot.
     */
    protected int m_bgColor;
    protected String m_ch;
    protected String m_chOff;
    protected int m_colSpan;
    protected String m_headers;
    protected String m_height;
    protected boolean m_noWrap;
    protected int m_rowSpan;
    protected String m_scope;
    protected String m_vAlign;
    protected String m_width;

    /* kimba: API methods */
    public String getAbbr()
    {
	// The API accessors go through the base id-based accessors instead of the fields, so any logic
	// in those accessors still applies.
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR);
    }

    /* kimba: API methods */
    public void setAbbr(String abbr)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_ABBR, abbr);
    }

    /* kimba: API methods */
    public String getAlign()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN);
    }

    /* kimba: API methods */
    public void setAlign(String align)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_ALIGN, align);
    }

    /* kimba: API methods */
    public String getAxis()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS);
    }

    /* kimba: API methods */
    public void setAxis(String axis)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_AXIS, axis);
    }

    /* kimba: API methods */
    public String getBgColor()
    {
	// Uses the String accessor on an attribute whose field is an int and whose metadata value
	// differs from the other String attributes.
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR);
    }

    /* kimba: API methods */
    public void setBgColor(String bgColor)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_BGCOLOR, bgColor);
    }

    /* kimba: API methods */
    public String getCh()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_CH);
    }

    /* kimba: API methods */
    public void setCh(String ch)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_CH, ch);
    }

    /* kimba: API methods */
    public String getChOff()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF);
    }

    /* kimba: API methods */
    public void setChOff(String chOff)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_CHOFF, chOff);
    }

    /* kimba: API methods */
    public int getColSpan()
    {
	// colSpan and rowSpan use the int accessors, matching their int fields and the i vararg slot.
	return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN);
    }

    /* kimba: API methods */
    public void setColSpan(int colSpan)
    {
	setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECELLELEMENT_COLSPAN, colSpan);
    }

    /* kimba: API methods */
    public String getHeaders()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS);
    }

    /* kimba: API methods */
    public void setHeaders(String headers)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_HEADERS, headers);
    }

    /* kimba: API methods */
    public String getHeight()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT);
    }

    /* kimba: API methods */
    public void setHeight(String height)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_HEIGHT, height);
    }

    /* kimba: API methods */
    public boolean getNoWrap()
    {
	// noWrap is the only boolean attribute on the cell.
	return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP);
    }

    /* kimba: API methods */
    public void setNoWrap(boolean noWrap)
    {
	setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLTABLECELLELEMENT_NOWRAP, noWrap);
    }

    /* kimba: API methods */
    public int getRowSpan()
    {
	return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN);
    }

    /* kimba: API methods */
    public void setRowSpan(int rowSpan)
    {
	setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECELLELEMENT_ROWSPAN, rowSpan);
    }

    /* kimba: API methods */
    public String getScope()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE);
    }

    /* kimba: API methods */
    public void setScope(String scope)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_SCOPE, scope);
    }

    /* kimba: API methods */
    public String getVAlign()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN);
    }

    /* kimba: API methods */
    public void setVAlign(String vAlign)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_VALIGN, vAlign);
    }

    /* kimba: API methods */
    public String getWidth()
    {
	return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH);
    }

    /* kimba: API methods */
    public void setWidth(String width)
    {
	setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECELLELEMENT_WIDTH, width);
    }

    /* kimba: node methods - set attribute value in a "loading" context */
    void loadAttributeValue(Parser parser, ProgressiveInputStream pis, int kbc_attr_id)
        throws IOException
    {
        // The kbc ids are numbered per class: 28 is align here but onBlur on a select element, so
        // the cases cannot be copied between classes.
        switch (kbc_attr_id) {
        // Each case reads one value from pis, stores it and sets the bit for its attribute id. For
        // example, abbr sets 1<<8 = 256.
        case 52:
            m_abbr = parser.readString(pis);
            mSpecified |= (1<<8);
            return;
        case 28:
            m_align = parser.readString(pis);
            mSpecified |= (1<<9);
            return;
        case 56:
            m_axis = parser.readString(pis);
            mSpecified |= (1<<10);
            return;
        case 3:
            // Colour values have their own reader, matching the int field and its distinct
            // metadata value.
            m_bgColor = parser.readColor(pis);
            mSpecified |= (1<<11);
            return;
        case 44:
            m_ch = parser.readString(pis);
            mSpecified |= (1<<12);
            return;
        case 48:
            m_chOff = parser.readString(pis);
            mSpecified |= (1<<13);
            return;
        case 18:
            m_colSpan = parser.readNumber(pis);
            mSpecified |= (1<<14);
            return;
        case 20:
            m_headers = parser.readString(pis);
            mSpecified |= (1<<15);
            return;
        case 36:
            m_height = parser.readString(pis);
            mSpecified |= (1<<16);
            return;
        // noWrap reads nothing from the stream; the attribute being present is enough to set it
        // true.
        case 1:
            m_noWrap = true;
            mSpecified |= (1<<17);
            return;
        case 22:
            m_rowSpan = parser.readNumber(pis);
            mSpecified |= (1<<18);
            return;
        case 24:
            m_scope = parser.readString(pis);
            mSpecified |= (1<<19);
            return;
        case 32:
            m_vAlign = parser.readString(pis);
            mSpecified |= (1<<20);
            return;
        case 40:
            m_width = parser.readString(pis);
            // Width sets bit 21, the highest bit set in this class, matching LAST.
            mSpecified |= (1<<21);
            return;
        }
        // Each case returns early, so the superclass sees only kbc ids this class does not claim.
        super.loadAttributeValue(parser, pis, kbc_attr_id);
    }

    /* kimba: constructor */
    protected KDHTMLTableCellElementGenerated(int type)
    {
	// Both constructors only pass their arguments up; the fields keep Java defaults until they are
	// loaded or set.
	super(type);
    }

    /* kimba: constructor */
    protected KDHTMLTableCellElementGenerated(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
