package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLTitleElement;

/**
 * Title exposes no attributes of its own. Its only script member is the text property, which is
 * routed through execMethod.
 */
abstract class KDHTMLTitleElementGenerated extends KDHTMLElement implements
        HTMLTitleElement {

    // METHODS

    // METHOD: 28 / Text() 

    static final int KD_ATTR_ID_HTMLTITLEELEMENT_LAST = 7;

    // ======================================================================
    // JS INTERFACE
    // ======================================================================

    // returns the name of the ECMAScript class corresponding to
    // this Java class
    protected String getScriptableClassName() {
        return "HTMLTitleElement";
    }

    // returns true when a Scriptable Obj was constructed from
    // one of our Java-hierarchies
    public boolean hasInstance(Scriptable instance) {
        if ( instance instanceof KDHTMLTitleElement ) {
            return true;
        }
        return super.hasInstance(instance);
    }

    // metadata bits of the attributes handled by this class
    protected int getAttributeMetadata(int attr_id) {
        switch (attr_id) {
        }
        return super.getAttributeMetadata(attr_id);
    }

    protected boolean setAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        switch (attr_id) {
        }
        return super.setAttributeWithIdReally(attr_id, vararg);
    }

    protected boolean getAttributeWithIdReally(int attr_id,
            KDObject.KDVarArg vararg) {
        switch (attr_id) {
        }
        return super.getAttributeWithIdReally(attr_id, vararg);
    }

    // DOM ids of the attributes, in enumeration order
    protected int getEnumeratedAttributeId(int i) {
        switch (i) {
                case 0: return 28;
        }
        // One entry (text) comes first, then the parent's list, starting at the parent's index 0.
        return super.getEnumeratedAttributeId(i - 1);
    }

    // maps DOM ids to attribute ids
    protected int domIdToAttrId(int dom_id) {
        switch (dom_id) {
                // Text maps to 254, which is neither an attr id nor the 253/255 values used for
                // methods in the textarea class. Access therefore goes through execMethod.
                case 28: return 254;
        }
        return super.domIdToAttrId(dom_id);
    }

    protected Object execMethod(int method_id, Object[] argv) {
        switch (method_id) {
                case 28: {
                    // A null argv means a property read. Any non-null argv is treated as a write
                    // of its first element, converted to a script string.
                    if ( argv != null ) {
                        setText( ScriptRuntime.toString(argv[0]) ); // setter
                        return null;
                    }
                    else {
                        return getText();    // getter
                    }
                }

        }
        return super.execMethod(method_id, argv);
    }

    // Loading of KBC attributes
    void loadAttributeValue(Parser parser, ProgressiveInputStream in,
            int attr_id) throws IOException {
        switch (attr_id) {
            default: {
                super.loadAttributeValue(parser, in, attr_id);
            }

        }
    }

    protected KDHTMLTitleElementGenerated(int flags) {
        super(flags);
    }

    protected KDHTMLTitleElementGenerated(KDHTMLDocument owner, int flags) {
        super(owner, flags);
    }

}
