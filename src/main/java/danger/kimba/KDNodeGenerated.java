/*
 * Tells KDObject how to handle each script-visible Node member and performs the calls.
 * domIdToAttrId sorts member ids into setter, method or getter markers and sends other ids to the
 * base class. KDObject.get then calls execMethod with null args for reads, put passes a
 * one-element array for setter writes, and method ids are handed back wrapped in a KDFunction.
 * execMethod converts arguments with Rhino's ScriptRuntime and boxes primitive results.
 */
package danger.kimba;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Node;

abstract class KDNodeGenerated
    extends KDObject
    implements Node {

    protected String getScriptableClassName() {
	return "Node";
    }

    // Allow 'instanceof Node' to work.
    public boolean hasInstance(Scriptable instance) {
	if (instance instanceof KDNode) {
	    return true;
	} else {
	    return super.hasInstance(instance);
	}
    }

    //---------------------------------------------------
    // Attributes.

    // This is specific to this class and its derived classes
    protected int domIdToAttrId(int domId) {

	// Setter-marked ids are both readable and writable, because execMethod branches on args being
	// null. Getter-marked ids are ignored on put, and method ids become callable functions.
	switch (domId) {

	    case 77:	// prefix
	    case 153:	// nodeValue
		return ATTR_ID_SETTER_MAGIC;

	    case 145:	// cloneNode
	    case 154:	// normalize
	    case 174:	// appendChild
	    case 182:	// isSupported
	    case 185:	// removeChild
	    case 191:	// insertBefore
	    case 196:	// replaceChild
	    case 204:	// hasAttributes
	    case 205:	// hasChildNodes
		return ATTR_ID_METHOD_MAGIC;

	    case 128:	// nodeName
	    case 129:	// nodeType
	    case 149:	// lastChild
	    case 150:	// localName
	    case 162:	// attributes
	    case 164:	// childNodes
	    case 167:	// firstChild
	    case 173:	// parentNode
	    case 184:	// nextSibling
	    case 193:	// namespaceURI
	    case 206:	// ownerDocument
	    case 225:	// previousSibling
		return ATTR_ID_GETTER_MAGIC;

	    default:
		// try base classes
		return super.domIdToAttrId(domId);
	}
    }

    /**
     * A null args array means a plain property read. argsToObject yields null for a missing
     * argument, so insertBefore called with one argument passes a null reference node.
     */
    protected Object execMethod(int domId, Object[] args)
    {
	switch (domId)
	{
	    case 174:	// appendChild
		// Every mutator throws HIERARCHY_REQUEST_ERR in KDNode, so these cases surface that
		// DOMException to the script.
		return appendChild((Node) argsToObject(args, 0));

	    case 145:	// cloneNode
		return cloneNode(ScriptRuntime.toBoolean(args, 0));

	    case 204:	// hasAttributes
		return hasAttributes() ? Boolean.TRUE : Boolean.FALSE;

	    case 205:	// hasChildNodes
		return hasChildNodes() ? Boolean.TRUE : Boolean.FALSE;

	    case 191:	// insertBefore
		return insertBefore((Node) argsToObject(args, 0), (Node) argsToObject(args, 1));

	    case 182:	// isSupported
		return isSupported(ScriptRuntime.toString(args, 0), ScriptRuntime.toString(args, 1)) ? Boolean.TRUE : Boolean.FALSE;

	    case 154:	// normalize
		normalize();
		return Context.getUndefinedValue();

	    case 185:	// removeChild
		return removeChild((Node) argsToObject(args, 0));

	    case 196:	// replaceChild
		return replaceChild((Node) argsToObject(args, 0), (Node) argsToObject(args, 1));

	    case 128:	// nodeName
		return getNodeName();

	    case 162:	// attributes
		return getAttributes();

	    case 164:	// childNodes
		return getChildNodes();

	    case 167:	// firstChild
		return getFirstChild();

	    case 149:	// lastChild
		return getLastChild();

	    case 150:	// localName
		return getLocalName();

	    case 193:	// namespaceURI
		return getNamespaceURI();

	    case 184:	// nextSibling
		return getNextSibling();

	    case 129:	// nodeType
		// nodeType is boxed as a Short, because getNodeType returns a short.
		return new Short(getNodeType());

	    case 153:	// nodeValue
		// Non-null args means an assignment from KDObject.put: the value is converted to a string,
		// and null is returned because there is nothing to read back.
		if (args != null)
		{
		    setNodeValue( ScriptRuntime.toString(args[0]) );
		    return null;
		} else
		{
		    return getNodeValue();
		}

	    case 206:	// ownerDocument
		return getOwnerDocument();

	    case 173:	// parentNode
		return getParentNode();

	    case 77:	// prefix
		if (args != null)
		{
		    setPrefix( ScriptRuntime.toString(args[0]) );
		    return null;
		} else
		{
		    return getPrefix();
		}


	    case 225:	// previousSibling
		return getPreviousSibling();

	    // An id with no case here reaches KDObject.execMethod, which throws a RuntimeException
	    // naming the id.
	    default:
		return super.execMethod(domId, args);
	}
    }

}
