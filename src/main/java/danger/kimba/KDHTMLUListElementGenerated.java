/*
 * Adds the unordered list's compact and type attributes to KDHTMLElement's id-based dispatch. Ids
 * 8 and 9 follow on from the superclass's range. Any id not handled here, in any switch, is passed
 * to the superclass. compact has its own field, filled by setAttributeWithIdReally or by the KBC
 * loader. type has only an id, metadata and a DOM mapping.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLUListElement;

abstract class KDHTMLUListElementGenerated extends KDHTMLElement implements
        HTMLUListElement {

    // METHODS

    // EMPTY

    // PROPERTY: compact
    static final int KD_ATTR_ID_HTMLULISTELEMENT_COMPACT = 8;

    // PROPERTY: type
    static final int KD_ATTR_ID_HTMLULISTELEMENT_TYPE = 9;

    /**
     * Equals type's id, the highest one declared here.
     */
    static final int KD_ATTR_ID_HTMLULISTELEMENT_LAST = 9;

    protected boolean m_compact; // KBC attribute 1

    // ======================================================================
    // JS INTERFACE
    // ======================================================================

    // returns the name of the ECMAScript class corresponding to
    // this Java class
    protected String getScriptableClassName() {
        return "HTMLUListElement";
    }

    // returns true when a Scriptable Obj was constructed from
    // one of our Java-hierarchies
    public boolean hasInstance(Scriptable instance) {
        if ( instance instanceof KDHTMLUListElement ) {
            return true;
        }
        return super.hasInstance(instance);
    }

    // metadata bits of the attributes handled by this class
    protected int getAttributeMetadata(int attr_id) {
        switch (attr_id) {
            // compact returns 97, the same value that boolean attributes return in the textarea
            // class.
            case KD_ATTR_ID_HTMLULISTELEMENT_COMPACT : {
                return 97;
            }
            case KD_ATTR_ID_HTMLULISTELEMENT_TYPE : {
                return 16;
            }
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected boolean setAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        switch (attr_id) {
            // Only compact is stored here. type has no case, so its value handling is left to the
            // superclass.
            case KD_ATTR_ID_HTMLULISTELEMENT_COMPACT: {
                m_compact = vararg.b;
                return true;
            }
        }
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    protected boolean getAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        switch (attr_id) {
            case KD_ATTR_ID_HTMLULISTELEMENT_COMPACT: {
                vararg.b = m_compact;
                return true;
            }
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    // DOM ids of the attributes, in enumeration order
    protected int getEnumeratedAttributeId(int i) {
        // Indices 0 and 1 are compact (95) and type (29). Higher indices are shifted by two for
        // the superclass; for example, i = 5 asks for superclass index 3.
        switch (i) {
            case 0:
                return 95;
            case 1:
                return 29;
        }
        return super.getEnumeratedAttributeId(i - 2);
    }

    // maps DOM ids to attribute ids
    protected int domIdToAttrId(int dom_id) {
        switch (dom_id) {
            case 95:
                return KD_ATTR_ID_HTMLULISTELEMENT_COMPACT;
            case 29:
                return KD_ATTR_ID_HTMLULISTELEMENT_TYPE;
        }
        return super.domIdToAttrId(dom_id);
    }

    protected Object execMethod(int method_id, Object[] argv) {
        // The empty switch means this element adds no methods of its own, and every call reaches
        // the superclass.
        switch (method_id) {
        }
        return super.execMethod(method_id, argv);
    }

    // ACCESSORS FOR JAVA

    // boolean compact 
    public boolean getCompact() {
        // Goes through the superclass's typed helper by id, so it ends in getAttributeWithIdReally
        // rather than reading m_compact directly.
        return this.getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLULISTELEMENT_COMPACT);
    }

    public void setCompact(boolean compact) {
        this.setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLULISTELEMENT_COMPACT, compact);
    }

    // DOMString type 
    public String getType() {
        return this.getAttributeWithIdAsString(KD_ATTR_ID_HTMLULISTELEMENT_TYPE);
    }

    public void setType(String t) {
        this.setAttributeWithIdAsString(KD_ATTR_ID_HTMLULISTELEMENT_TYPE, t);
    }

    // Loading of KBC attributes
    void loadAttributeValue(Parser parser, ProgressiveInputStream in,
            int attr_id) throws IOException {
        switch (attr_id) {
            // KBC attribute 1 carries no payload: its presence sets compact to true. The bit 0x100
            // is 1 shifted left by compact's id of 8.
            case 1: {
                m_compact = true;
                mSpecified |= 0x100;
                break;
            }
            default: {
                super.loadAttributeValue(parser, in, attr_id);
            }

        }
    }

    /**
     * Both constructors only pass their arguments on. The owner form ties the list to a document
     * from creation.
     */
    protected KDHTMLUListElementGenerated(int flags) {
        super(flags);
    }

    protected KDHTMLUListElementGenerated(KDHTMLDocument owner, int flags) {
        super(owner, flags);
    }

}
