/*
 * Generated scripting and attribute layer for table row elements, with five row attributes kept in
 * fields under ids 8 to 12. Each id-based switch handles its own ids and passes every other id to
 * the superclass, so lookups chain up the element hierarchy. Script DOM ids become attribute ids
 * in domIdToAttrId, and the ids it maps to 253 or 255 are the ones execMethod serves by calling
 * the row's cell and index methods. Parsed markup fills the same fields through
 * loadAttributeValue, which uses its own parser ids and marks each loaded attribute in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableRowElement;

abstract class KDHTMLTableRowElementGenerated extends KDHTMLElement implements HTMLTableRowElement {

    protected String getScriptableClassName() { return "HTMLTableRowElement"; }

    /**
     * Makes a script instanceof test succeed for any KDHTMLTableRowElement and leaves every other
     * object to the superclass check.
     */
    public boolean hasInstance(Scriptable scope) {
        if (scope instanceof KDHTMLTableRowElement) return true;
        return super.hasInstance(scope);
    }

    /**
     * Row attribute ids; any id outside 8 to 12 reaches the superclass switches, so reusing an id
     * the superclass answers would hide that superclass attribute.
     */
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN  = 8;
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR = 9;
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_CH = 10;
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF = 11;
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN = 12;
    static final int KD_ATTR_ID_HTMLTABLEROWELEMENT_LAST = 12;

    /**
     * bgColor gets its own metadata word while the four string attributes share one; the values
     * are passed on as they are.
     */
    protected int getAttributeMetadata(int attr_id) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN:
            return 96;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR:
            return 99;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CH:
            return 96;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF:
            return 96;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN:
            return 96;
        default:
            return super.getAttributeMetadata(attr_id);
        }
    }
    /**
     * Returns true once the value is stored, and the superclass answer for ids it doesn't own;
     * bgColor takes the var-arg's c member, the others its s member.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN:
            m_align = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR:
            m_bgColor = vararg.c;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CH:
            m_ch = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF:
            m_chOff = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN:
            m_vAlign = vararg.s;
            return true;
        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }
    /**
     * Mirrors the setter by copying each field back into the same var-arg member it was stored
     * from, so a set followed by a get of one id returns the same value.
     */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN:
            vararg.s = m_align;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR:
            vararg.c = m_bgColor;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CH:
            vararg.s = m_ch;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF:
            vararg.s = m_chOff;
            return true;
        case KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN:
            vararg.s = m_vAlign;
            return true;
        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Offsets 0 to 7 are this class's own eight DOM ids, and larger offsets drop by 8 before going
     * to the superclass, so offset 10 asks for the superclass's offset 2. For example, offset 4
     * yields DOM id 90, which domIdToAttrId turns into bgColor id 9.
     */
    protected int getEnumeratedAttributeId(int enumeratedAttributeOffset) {
        switch(enumeratedAttributeOffset) {
        case 0: return 138;
        case 1: return 228;
        case 2: return 33;
        case 3: return 31;
        case 4: return 90;
        case 5: return 0;
        case 6: return 34;
        case 7: return 85;

        default: return super.getEnumeratedAttributeId(enumeratedAttributeOffset - 8);
        }
    }

    /**
     * DOM ids 31, 90, 0, 34 and 85 map to stored attributes; the other listed ids map to 253 or
     * 255, and those are exactly the ids execMethod handles itself.
     */
    protected int domIdToAttrId(int domId) {
        switch(domId) {
        case 31  : return KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN;
        case 90  : return KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR;
        case 0  : return KD_ATTR_ID_HTMLTABLEROWELEMENT_CH;
        case 34  : return KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF;
        case 85  : return KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN;

        case 138: return 253;
        case 228: return 253;
        case 33: return 253;
        case 170: return 255;
        case 165: return 255;

        default: return super.domIdToAttrId(domId);
        }
    }

    /**
     * Ids 33, 138 and 228 take no arguments and return the cells collection or a row index boxed
     * as an Integer. Ids 170 and 165 read their first argument through ScriptRuntime.toInt32,
     * which gives 0 when no argument is passed.
     */
    protected Object execMethod(int attr_id, Object[] args) {
	switch(attr_id) {
	case 33:
            return this.getCells();
	case 138:
            return new Integer(this.getRowIndex());
	case 228:
            return new Integer(this.getSectionRowIndex());

	case 170:
            return this.insertCell(ScriptRuntime.toInt32(args, 0));
	case 165:
            this.deleteCell(ScriptRuntime.toInt32(args, 0));
            // deleteCell has no result, so script receives undefined.
            return Context.getUndefinedValue();

	default:
            return super.execMethod(attr_id, args);
	}
    }

    protected String m_align;
    public String getAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN);
    }
    public void setAlign(String align) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_ALIGN, align);
    }

    /**
     * Held as an int even though its accessors deal in strings; no conversion happens in this
     * class.
     */
    protected int m_bgColor;
    public String getBgColor() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR);
    }
    public void setBgColor(String bgColor) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_BGCOLOR, bgColor);
    }

    protected String m_ch;
    public String getCh() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_CH);
    }
    public void setCh(String ch) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_CH, ch);
    }

    protected String m_chOff;
    public String getChOff() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF);
    }
    public void setChOff(String chOff) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_CHOFF, chOff);
    }

    protected String m_vAlign;
    public String getVAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN);
    }
    public void setVAlign(String vAlign) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLEROWELEMENT_VALIGN, vAlign);
    }

    /**
     * Parser ids 28, 3, 20, 24 and 32 differ from the DOM ids above. Each read lands in the same
     * field a script set would use and sets one bit of mSpecified, from 0x100 for align up to
     * 0x1000 for vAlign.
     */
    void loadAttributeValue(Parser ps, ProgressiveInputStream in, int attr_id) throws IOException {
        switch (attr_id) {
        case 28: m_align = ps.readString(in); mSpecified|= 0x100; break;
        case 3: m_bgColor = ps.readColor(in); mSpecified|= 0x200; break;
        case 20: m_ch = ps.readString(in); mSpecified|= 0x400; break;
        case 24: m_chOff = ps.readString(in); mSpecified|= 0x800; break;
        case 32: m_vAlign = ps.readString(in); mSpecified|= 0x1000; break;
        default: super.loadAttributeValue(ps, in, attr_id); break;
        }
    }

    protected KDHTMLTableRowElementGenerated(int nodeFlags) {
        super(nodeFlags);
    }

    protected KDHTMLTableRowElementGenerated(KDHTMLDocument doc, int nodeFlags) {
        super(doc, nodeFlags);
    }

}
