/*
 * Generated scripting and attribute layer for table section elements, following the row class's
 * scheme with four string attributes under ids 8 to 11. Each id-based switch handles its own ids
 * and hands any other id to the superclass. domIdToAttrId maps script DOM ids to attribute ids,
 * and the ids it maps to 253 or 255 are served by execMethod through the section's row methods.
 * Markup fills the same fields through loadAttributeValue, which records each loaded attribute as
 * a bit in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTableSectionElement;

abstract class KDHTMLTableSectionElementGenerated extends KDHTMLElement implements HTMLTableSectionElement {

    protected String getScriptableClassName() { return "HTMLTableSectionElement"; }

    /**
     * Makes a script instanceof test succeed for any KDHTMLTableSectionElement and defers other
     * objects to the superclass.
     */
    public boolean hasInstance(Scriptable scope) {
        if (scope instanceof KDHTMLTableSectionElement) return true;
        return super.hasInstance(scope);
    }

    /**
     * These ids start at 8, as the row ids do; the two classes are separate subclasses of
     * KDHTMLElement, so they don't clash, but reusing a superclass id would hide that attribute.
     */
    static final int KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN  = 8;
    static final int KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH = 9;
    static final int KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF = 10;
    static final int KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN = 11;
    static final int KD_ATTR_ID_HTMLTABLESECTIONELEMENT_LAST = 11;

    /**
     * All four attributes share one metadata word, and unknown ids go to the superclass.
     */
    protected int getAttributeMetadata(int attr_id) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN:
            return 96;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH:
            return 96;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF:
            return 96;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN:
            return 96;
        default:
            return super.getAttributeMetadata(attr_id);
        }
    }
    /**
     * Stores the var-arg's s member and returns true; any other id returns whatever the superclass
     * decides.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN:
            m_align = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH:
            m_ch = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF:
            m_chOff = vararg.s;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN:
            m_vAlign = vararg.s;
            return true;
        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }
    /**
     * Copies each field back into the s member, so a set followed by a get of one id returns the
     * same value.
     */
    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        switch(attr_id) {
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN:
            vararg.s = m_align;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH:
            vararg.s = m_ch;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF:
            vararg.s = m_chOff;
            return true;
        case KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN:
            vararg.s = m_vAlign;
            return true;
        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Offsets 0 to 3 name the four stored attributes and offset 4 the rows DOM id 25. Larger
     * offsets drop by 5, so offset 7 becomes the superclass's offset 2.
     */
    protected int getEnumeratedAttributeId(int enumeratedAttributeOffset) {
        switch(enumeratedAttributeOffset) {
        case 0: return 31;
        case 1: return 0;
        case 2: return 34;
        case 3: return 85;
        case 4: return 25;

        default: return super.getEnumeratedAttributeId(enumeratedAttributeOffset - 5);
        }
    }

    /**
     * DOM id 25 maps to 253, and 148 and 146 map to 255; execMethod serves exactly these ids.
     */
    protected int domIdToAttrId(int domId) {
        switch(domId) {
        case 31  : return KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN;
        case 0  : return KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH;
        case 34  : return KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF;
        case 85  : return KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN;

        case 25: return 253;
        case 148: return 255;
        case 146: return 255;

        default: return super.domIdToAttrId(domId);
        }
    }

    /**
     * Id 25 returns the collection built by the public getRows of KDHTMLTableSectionElement. Ids
     * 148 and 146 convert their first argument with ScriptRuntime.toInt32 and pass it to insertRow
     * or deleteRow.
     */
    protected Object execMethod(int attr_id, Object[] args) {
	switch(attr_id) {
	case 25:
            return this.getRows();

	case 148:
            return this.insertRow(ScriptRuntime.toInt32(args, 0));
	case 146:
            this.deleteRow(ScriptRuntime.toInt32(args, 0));
            // deleteRow has no result, so script sees undefined.
            return Context.getUndefinedValue();

	default:
            return super.execMethod(attr_id, args);
	}
    }

    protected String m_align;
    public String getAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN);
    }
    public void setAlign(String align) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_ALIGN, align);
    }

    protected String m_ch;
    public String getCh() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH);
    }
    public void setCh(String ch) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CH, ch);
    }

    protected String m_chOff;
    public String getChOff() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF);
    }
    public void setChOff(String chOff) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_CHOFF, chOff);
    }

    protected String m_vAlign;
    public String getVAlign() {
        return getAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN);
    }
    public void setVAlign(String vAlign) {
        setAttributeWithIdAsString(KD_ATTR_ID_HTMLTABLESECTIONELEMENT_VALIGN, vAlign);
    }

    /**
     * Uses the same parser ids as the row class, but the mSpecified bits shift because there is no
     * bgColor: 0x100 for align through 0x800 for vAlign.
     */
    void loadAttributeValue(Parser ps, ProgressiveInputStream in, int attr_id) throws IOException {
        switch (attr_id) {
        case 28: m_align = ps.readString(in); mSpecified|= 0x100; break;
        case 20: m_ch = ps.readString(in); mSpecified|= 0x200; break;
        case 24: m_chOff = ps.readString(in); mSpecified|= 0x400; break;
        case 32: m_vAlign = ps.readString(in); mSpecified|= 0x800; break;
        default: super.loadAttributeValue(ps, in, attr_id); break;
        }
    }

    protected KDHTMLTableSectionElementGenerated(int nodeFlags) {
        super(nodeFlags);
    }

    protected KDHTMLTableSectionElementGenerated(KDHTMLDocument doc, int nodeFlags) {
        super(doc, nodeFlags);
    }

}
