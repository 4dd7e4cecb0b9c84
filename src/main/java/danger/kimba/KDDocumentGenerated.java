/*
 * Bridges a W3C Document into Rhino scripts with the same member-id dispatch as the
 * DOMImplementation wrapper, but built on KDNode. domIdToAttrId classifies seventeen Document
 * member ids, and execMethod converts the script arguments and calls the matching Document method,
 * which this abstract class does not define. Any other id falls back to KDNode.
 */
package danger.kimba;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

abstract class KDDocumentGenerated extends KDNode implements Document {

    protected String getScriptableClassName() { return "Document"; }
    public boolean hasInstance(Scriptable instance) { if (instance instanceof KDDocument) return true; return super.hasInstance(instance); }

    /**
     * The three ids answered by getters give 253 and the fourteen dispatched to methods give 255,
     * the same value KDDOMImplementationGenerated gives its methods; this class declares no DOM_ID
     * constants, so the names resolve through KDNode's hierarchy.
     */
    protected int domIdToAttrId(int dom_id) {
        switch (dom_id) {
            case DOM_ID_IMPLEMENTATION:
            case DOM_ID_DOCTYPE:
            case DOM_ID_DOCUMENTELEMENT:
                return 253;
            case DOM_ID_IMPORTNODE:
            case DOM_ID_CREATEELEMENT:
            case DOM_ID_CREATETEXTNODE:
            case DOM_ID_GETELEMENTBYID:
            case DOM_ID_CREATECOMMENT:
            case DOM_ID_CREATEATTRIBUTE:
            case DOM_ID_CREATEELEMENTNS:
            case DOM_ID_CREATEATTRIBUTENS:
            case DOM_ID_CREATECDATASECTION:
            case DOM_ID_GETELEMENTSBYTAGNAME:
            case DOM_ID_CREATEENTITYREFERENCE:
            case DOM_ID_CREATEDOCUMENTFRAGMENT:
            case DOM_ID_GETELEMENTSBYTAGNAMENS:
            case DOM_ID_CREATEPROCESSINGINSTRUCTION:
                return 255;
            default:
                return super.domIdToAttrId(dom_id);
        }
    }

    protected Object execMethod(int method_id, Object[] args) {
        switch (method_id) {
            case DOM_ID_IMPLEMENTATION: return getImplementation();
            case DOM_ID_DOCTYPE: return getDoctype();
            case DOM_ID_DOCUMENTELEMENT: return getDocumentElement();
            // importNode takes a Node from argsToObject, where an object of another type makes the
            // cast throw ClassCastException, and a deep flag converted by ScriptRuntime.toBoolean
            // using JavaScript truthiness.
            case DOM_ID_IMPORTNODE: return importNode((Node)argsToObject(args,0),ScriptRuntime.toBoolean(args,1));
            case DOM_ID_CREATEELEMENT: return createElement(ScriptRuntime.toString(args,0));
            case DOM_ID_CREATETEXTNODE: return createTextNode(ScriptRuntime.toString(args,0));
            case DOM_ID_GETELEMENTBYID: return getElementById(ScriptRuntime.toString(args,0));
            case DOM_ID_CREATECOMMENT: return createComment(ScriptRuntime.toString(args,0));
            case DOM_ID_CREATEATTRIBUTE: return createAttribute(ScriptRuntime.toString(args,0));
            case DOM_ID_CREATEELEMENTNS: return createElementNS(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1));
            case DOM_ID_CREATEATTRIBUTENS: return createAttributeNS(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1));
            case DOM_ID_CREATECDATASECTION: return createCDATASection(ScriptRuntime.toString(args,0));
            case DOM_ID_GETELEMENTSBYTAGNAME: return getElementsByTagName(ScriptRuntime.toString(args,0));
            case DOM_ID_CREATEENTITYREFERENCE: return createEntityReference(ScriptRuntime.toString(args,0));
            // The only case here that calls its method without reading args.
            case DOM_ID_CREATEDOCUMENTFRAGMENT: return createDocumentFragment();
            case DOM_ID_GETELEMENTSBYTAGNAMENS: return getElementsByTagNameNS(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1));
            case DOM_ID_CREATEPROCESSINGINSTRUCTION: return createProcessingInstruction(ScriptRuntime.toString(args,0),ScriptRuntime.toString(args,1));
        }
        return super.execMethod(method_id, args);
    }

}
