/*
 * Holds nine table attributes and exposes them, along with the table's caption, section, row and
 * structure operations, through numeric ids for the scripting and DOM layers. Attribute ids 8 to
 * 16 are read and written through the Really switches. domIdToAttrId turns DOM ids into local ids
 * or into three group codes, and execMethod dispatches calls to methods that KDHTMLTableElement
 * implements. loadAttributeValue fills the fields from the parser stream and records in mSpecified
 * which ones were given. At every step, ids this class does not know are passed to KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableCaptionElement;
import org.w3c.dom.html2.HTMLTableElement;
import org.w3c.dom.html2.HTMLTableSectionElement;

abstract class KDHTMLTableElementGenerated extends KDHTMLElement implements HTMLTableElement
{
    /**
     * Ids run from 8 to 16, and _LAST names the highest of them. The specified bit used by
     * loadAttributeValue is 1 << id, so align at 8 sets 0x100 and width at 16 sets 0x10000.
     */
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN = 8;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR = 9;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_BORDER = 10;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING = 11;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING = 12;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_FRAME = 13;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_RULES = 14;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY = 15;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH = 16;
    static final int KD_ATTR_ID_HTMLTABLEELEMENT_LAST = 16;

    /**
     * bgColor and border are stored as ints, bgColor passed through vararg.c and border through
     * vararg.i; the other seven are strings in vararg.s.
     */
    protected String m_align;
    protected int m_bgColor;
    protected int m_border;
    protected String m_cellPadding;
    protected String m_cellSpacing;
    protected String m_frame;
    protected String m_rules;
    protected String m_summary;
    protected String m_width;

    

    protected String getScriptableClassName()
    {
	return "HTMLTableElement";
    }

    /**
     * Script-side instanceof test: any KDHTMLTableElement matches, and every other object is
     * judged by the superclass.
     */
    public boolean hasInstance(Scriptable instance)
    {
	if (instance instanceof KDHTMLTableElement)
	    return true;
	else
	    return super.hasInstance(instance);
    }

 
    /**
     * bgColor, border and the seven string attributes get three distinct metadata values between
     * them. Ids outside 8..16 are looked up in the superclass.
     */
    protected int getAttributeMetadata(int attr_id)
    {
	switch (attr_id) {
	    

        case KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR :return 99;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BORDER :return 98;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_FRAME :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_RULES :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY :return 96;
        case KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH :return 96;
	    default:
	    	return super.getAttributeMetadata(attr_id);
	}
    }
    /**
     * Returns true when the id is handled here, and otherwise returns the superclass's answer.
     * Each case reads the vararg slot that matches its field's type, so a new attribute must pick
     * its slot the same way.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg)
    {

	switch (attr_id) {
	    
        case KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN :m_align = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR :m_bgColor = vararg.c; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BORDER :m_border = vararg.i; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING :m_cellPadding = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING :m_cellSpacing = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_FRAME :m_frame = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_RULES :m_rules = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY :m_summary = vararg.s; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH :m_width = vararg.s; return true;
	    default:
	    	return super.setAttributeWithIdReally(attr_id, vararg);
	    }
    }
    /**
     * Mirrors setAttributeWithIdReally: it copies the field into the matching slot, returns true,
     * and leaves the other slots as they were.
     */
    protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg) 
    {
	switch (attr_id) {
	    
        case KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN :vararg.s = m_align; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR :vararg.c = m_bgColor; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_BORDER :vararg.i = m_border; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING :vararg.s = m_cellPadding; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING :vararg.s = m_cellSpacing; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_FRAME :vararg.s = m_frame; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_RULES :vararg.s = m_rules; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY :vararg.s = m_summary; return true;
        case KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH :vararg.s = m_width; return true;
	    default:
	    	return super.getAttributeWithIdReally(attr_id, vararg);
	    }
    }
    /**
     * Positions 0 to 13 list this class's DOM ids. The first five are the caption, tHead, tFoot,
     * rows and tBodies ids that execMethod serves, and the next nine are the attributes. From 14
     * on, the index drops by 14 and goes up, so n = 15 asks the superclass for its entry 1.
     */
    protected int getEnumeratedAttributeId(int n)
    {
	switch (n) 
        {
        case 0:return 91;
        case 1:return 55;
        case 2:return 54;
        case 3:return 25;
        case 4:return 114;
        case 5:return 31;
        case 6:return 90;
        case 7:return 63;
        case 8:return 175;
        case 9:return 176;
        case 10:return 43;
        case 11:return 50;
        case 12:return 113;
        case 13:return 59;
	default:return super.getEnumeratedAttributeId(n - 14);
        }
    }
    /**
     * Attribute DOM ids map to local ids 8 to 16. The other ids are grouped by how execMethod
     * treats them: 25 and 114, which it only reads, give 253; 54, 55 and 91, which it reads or
     * writes depending on args, give 254; and the ids it calls as operations give 255. Unknown ids
     * go to the superclass.
     */
    protected int domIdToAttrId(int id)
    {
	switch (id) {
            case 31              : return KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN;
            case 90              : return KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR;
            case 63              : return KD_ATTR_ID_HTMLTABLEELEMENT_BORDER;
            case 175             : return KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING;
            case 176             : return KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING;
            case 43              : return KD_ATTR_ID_HTMLTABLEELEMENT_FRAME;
            case 50              : return KD_ATTR_ID_HTMLTABLEELEMENT_RULES;
            case 113             : return KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY;
            case 59              : return KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH;
            case 25              : return 253;
            case 114             : return 253;
            case 54              : return 254;
            case 55              : return 254;
            case 91              : return 254;
            case 146             : return 255;
            case 148             : return 255;
            case 177             : return 255;
            case 178             : return 255;
            case 179             : return 255;
            case 180             : return 255;
            case 200             : return 255;
            case 203             : return 255;
            default:
                return super.domIdToAttrId(id);
	}
    }
    /**
     * For 54, 55 and 91, a non-null args array means a set with args[0] cast to the section or
     * caption type, and the call returns null. A null array means a get. deleteRow and insertRow
     * take their index from position 0 via ScriptRuntime.toInt32, and the void operations return
     * the script undefined value.
     */
    protected Object execMethod(int method_id, Object[] args)
    {
	switch (method_id) {
	    
            case 25         : return getRows();
            case 54         : if (args != null) {setTFoot((HTMLTableSectionElement)args[0]); return null;} else return getTFoot();
            case 55         : if (args != null) {setTHead((HTMLTableSectionElement)args[0]); return null;} else return getTHead();
            case 91         : if (args != null) {setCaption((HTMLTableCaptionElement)args[0]); return null;} else return getCaption();
            case 114        : return getTBodies();
            case 146 :deleteRow(ScriptRuntime.toInt32(args, 0));return Context.getUndefinedValue();
            case 148 :return insertRow(ScriptRuntime.toInt32(args, 0));
            case 177        : return createTFoot();
            case 178        : return createTHead();
            case 179        : deleteTFoot(); return Context.getUndefinedValue();
            case 180        : deleteTHead(); return Context.getUndefinedValue();
            case 200        : return createCaption();
            case 203        : deleteCaption(); return Context.getUndefinedValue();
	    default:
		return super.execMethod(method_id, args);

 	}
    }

    /**
     * Every accessor here goes through the string helpers, including border and bgColor, whose
     * fields are ints.
     */
    public String getAlign()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN); }
    public void setAlign(String align)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_ALIGN, align); }
    public String getBgColor()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR); }
    public void setBgColor(String bgColor)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_BGCOLOR, bgColor); }
    public String getBorder()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_BORDER); }
    public void setBorder(String border)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_BORDER, border); }
    public String getCellPadding()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING); }
    public void setCellPadding(String cellPadding)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_CELLPADDING, cellPadding); }
    public String getCellSpacing()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING); }
    public void setCellSpacing(String cellSpacing)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_CELLSPACING, cellSpacing); }
    public String getFrame()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_FRAME); }
    public void setFrame(String frame)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_FRAME, frame); }
    public String getRules()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_RULES); }
    public void setRules(String rules)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_RULES, rules); }
    public String getSummary()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY); }
    public void setSummary(String summary)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_SUMMARY, summary); }
    public String getWidth()		{ return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH); }
    public void setWidth(String width)	{ setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEELEMENT_WIDTH, width); }

    /**
     * The parser codes are a numbering of their own. For example, code 3 reads a color into
     * bgColor and sets 0x200 = 1 << 9, and code 32 reads width and sets 0x10000. The same codes
     * name different attributes in KDHTMLTableColElementGenerated (18 is span there and border
     * here), so each class's table stands alone.
     */
    void loadAttributeValue(Parser parser, ProgressiveInputStream in, int kbc_attr_id) throws IOException
    {

	switch (kbc_attr_id) {

	case 3:
		m_bgColor = parser.readColor(in);
		mSpecified |= 0x200;
		break;

	case 18:
		m_border = parser.readNumber(in);
		mSpecified |= 0x400;
		break;

	case 20:
		m_cellPadding = parser.readString(in);
		mSpecified |= 0x800;
		break;

	case 24:
		m_cellSpacing = parser.readString(in);
		mSpecified |= 0x1000;
		break;

	case 28:
		m_align = parser.readString(in);
		mSpecified |= 0x100;
		break;

	case 32:
		m_width = parser.readString(in);
		mSpecified |= 0x10000;
		break;

	case 36:
		m_summary = parser.readString(in);
		mSpecified |= 0x8000;
		break;

	case 40:
		m_frame = parser.readString(in);
		mSpecified |= 0x2000;
		break;

	case 44:
		m_rules = parser.readString(in);
		mSpecified |= 0x4000;
		break;


	default:
		super.loadAttributeValue(parser, in, kbc_attr_id); 	
	}
    }
    protected KDHTMLTableElementGenerated(int tagId) { super(tagId); }
    protected KDHTMLTableElementGenerated(KDHTMLDocument document, int tagId) {super(document, tagId); }
}
