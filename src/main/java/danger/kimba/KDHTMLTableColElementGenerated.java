/*
 * Stores six column attributes, five as strings and span as an int, and exposes them through
 * numeric attribute ids that the inherited element machinery uses. The ids drive reading and
 * writing, metadata lookup, enumeration and DOM-id translation. Any id this class does not claim
 * is handed to KDHTMLElement, so the switches chain into the superclass. The public accessors go
 * through the inherited AsString and AsInt helpers instead of touching the fields.
 * loadAttributeValue fills the fields straight from the parser stream and marks each one it reads
 * in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableColElement;

abstract class KDHTMLTableColElementGenerated extends KDHTMLElement implements HTMLTableColElement
{
    /**
     * Local ids run from 8 to 13, and _LAST names the highest of them. Each id also fixes its bit
     * in mSpecified as 1 << id: align at 8 sets 0x100 and width at 13 sets 0x2000, as
     * loadAttributeValue shows.
     */
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN = 8;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_CH = 9;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF = 10;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN = 11;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN = 12;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH = 13;
    static final int KD_ATTR_ID_HTMLTABLECOLELEMENT_LAST = 13;

    /**
     * These fields are written by setAttributeWithIdReally and loadAttributeValue and read by
     * getAttributeWithIdReally. Span is the only int among them, so it travels through vararg.i
     * while the rest use vararg.s.
     */
    protected String m_align;
    protected String m_ch;
    protected String m_chOff;
    protected int m_span;
    protected String m_vAlign;
    protected String m_width;

    

    protected String getScriptableClassName()
    {
	return "HTMLTableColElement";
    }

    /**
     * Script-side instanceof test: any KDHTMLTableColElement matches, and every other object is
     * left to the superclass to judge.
     */
    public boolean hasInstance(Scriptable instance)
    {
	if (instance instanceof KDHTMLTableColElement)
	    return true;
	else
	    return super.hasInstance(instance);
    }

 
    /**
     * Each local id maps to a fixed metadata value, and span gets a value different from the five
     * string attributes. Ids outside 8..13 are passed up, so inherited attributes keep their own
     * entries.
     */
    protected int getAttributeMetadata(int attr_id)
    {
	switch (attr_id) {
	    

        case KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN :return 96;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CH :return 96;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF :return 96;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN :return 98;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN :return 96;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH :return 96;
	    default:
	    	return super.getAttributeMetadata(attr_id);
	}
    }
    /**
     * Returns true once the id is handled here; an unknown id gets the superclass's answer
     * unchanged. The vararg slot read must match the field's type: s for strings, i for span.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {

	switch (attr_id) {
	    
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN :m_align = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CH :m_ch = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF :m_chOff = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN :m_span = vararg.i; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN :m_vAlign = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH :m_width = vararg.s; return true;
	    default:
	    	return super.setAttributeWithIdReally(attr_id, vararg);
	    }
    }
    /**
     * Mirrors setAttributeWithIdReally: it copies the field into the matching vararg slot, reports
     * true and leaves the other slots untouched.
     */
    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg) 
    {
	switch (attr_id) {
	    
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN :vararg.s = m_align; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CH :vararg.s = m_ch; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF :vararg.s = m_chOff; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN :vararg.i = m_span; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN :vararg.s = m_vAlign; return true;
        case KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH :vararg.s = m_width; return true;
	    default:
	    	return super.getAttributeWithIdReally(attr_id, vararg);
	    }
    }
    /**
     * Positions 0 to 5 give this class's DOM ids, which domIdToAttrId maps to align, ch, chOff,
     * span, vAlign and width in that order. From position 6 on, the index is lowered by six and
     * passed up, so n = 8 asks the superclass for its entry 2.
     */
    protected int getEnumeratedAttributeId(int n)
    {
	switch (n) 
        {
        case 0:return 31;
        case 1:return 0;
        case 2:return 34;
        case 3:return 27;
        case 4:return 85;
        case 5:return 59;
	default:return super.getEnumeratedAttributeId(n - 6);
        }
    }
    /**
     * This is the inverse of getEnumeratedAttributeId for the six local DOM ids. Every other id,
     * including those enumerated from the superclass, is resolved by the superclass.
     */
    protected int domIdToAttrId(int id)
    {
	switch (id) {
            case 31           : return KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN;
            case 0            : return KD_ATTR_ID_HTMLTABLECOLELEMENT_CH;
            case 34           : return KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF;
            case 27           : return KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN;
            case 85           : return KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN;
            case 59           : return KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH;
            default:
                return super.domIdToAttrId(id);
	}
    }
    /**
     * No methods are defined at this level, so every method id is forwarded.
     */
    protected Object execMethod(int method_id, Object[] args)
    {
	switch (method_id) {
	    
	    default:
		return super.execMethod(method_id, args);

 	}
    }

    public String getAlign()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN); }
    public void setAlign(String align)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_ALIGN, align); }
    public String getCh()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_CH); }
    public void setCh(String ch)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_CH, ch); }
    public String getChOff()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF); }
    public void setChOff(String chOff)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_CHOFF, chOff); }
    public int getSpan()		{ return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN); }
    public void setSpan(int span)	{ setAttributeWithIdAsInt(KD_ATTR_ID_HTMLTABLECOLELEMENT_SPAN, span); }
    public String getVAlign()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN); }
    public void setVAlign(String vAlign)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_VALIGN, vAlign); }
    public String getWidth()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH); }
    public void setWidth(String width)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLECOLELEMENT_WIDTH, width); }

    /**
     * The parser codes (18, 20, 24, 28, 32, 36) form a numbering separate from the local ids. Each
     * case reads one value and sets that attribute's specified bit; for example, code 18 reads a
     * number into span and sets 0x800 = 1 << 11. Codes not listed here are read by the superclass.
     */
    void loadAttributeValue(Parser parser, ProgressiveInputStream in, int kbc_attr_id) throws IOException
    {

	switch (kbc_attr_id) {

	case 18:
		m_span = parser.readNumber(in);
		mSpecified |= 0x800;
		break;

	case 20:
		m_width = parser.readString(in);
		mSpecified |= 0x2000;
		break;

	case 24:
		m_ch = parser.readString(in);
		mSpecified |= 0x200;
		break;

	case 28:
		m_chOff = parser.readString(in);
		mSpecified |= 0x400;
		break;

	case 32:
		m_align = parser.readString(in);
		mSpecified |= 0x100;
		break;

	case 36:
		m_vAlign = parser.readString(in);
		mSpecified |= 0x1000;
		break;

	default:
		super.loadAttributeValue(parser, in, kbc_attr_id); 	
	}
    }
    protected KDHTMLTableColElementGenerated(int tagId) { super(tagId); }
    protected KDHTMLTableColElementGenerated(KDHTMLDocument document, int tagId) {super(document, tagId); }
}
