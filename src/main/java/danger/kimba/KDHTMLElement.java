/*
 * Implements an HTML element node: the DOM element API over numeric attribute ids, child-list
 * editing on a singly linked sibling chain, script property access, and layout, drawing and redraw
 * tracking. Attribute access by name maps the name to a DOM id and then to an element attribute
 * id, and reads or writes a KDVarArg box typed by the low two metadata bits through
 * getAttributeWithIdReally/setAttributeWithIdReally. A successful set records a bit in mSpecified
 * and may invalidate this element or its parent. Layout fields are parent-relative; document
 * positions come from summing the offsets of ancestor elements. drawTree walks a subtree
 * iteratively, pairing beginDrawChildren with endDrawChildren to shift the draw origin and focus
 * state.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Color;
import danger.ui.Point;
import danger.ui.Rect;

import java.io.IOException;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 *      Base class for all elements with tags
 */


public class KDHTMLElement extends KDHTMLElementGenerated
	implements Focusable
{
	/**
	 * The tag name is derived solely from m_tagId, which is fixed at construction.
	 */
	public String	 getTagName() { return KDDOMImplementation.tagIdToTagName(m_tagId); }
	

	/**
	 * The name is matched case-insensitively and then mapped to an element-specific attribute id.
	 * An unknown name (-1), or an attribute id of 0, 253, 254 or 255, yields null. hasAttribute,
	 * getAttribute and setAttribute apply the same filter.
	 */
	public Attr	getAttributeNode(String name)
	{
		// Do this in DOM domain
		int dom_id = KDDOMImplementation.nameToIdIgnoreCase(name);
		if (dom_id != -1) {
			int attr_id = domIdToAttrId(dom_id);
			if( attr_id != 0 && attr_id != 253 && attr_id != 254 && attr_id != 255 )
				return getDocument().getAttributeNode(this, attr_id);
		}
		return null;
	}
	
	/**
	 * This only reports the call as not implemented and returns null, so the element is left
	 * unchanged; removeAttributeNode below behaves the same way.
	 */
	public Attr	setAttributeNode(Attr newAttr)
	{
		KDDOMImplementation.reportNotImplemented("Element.setAttributeNode");
		return null;
	}
	
	public Attr	removeAttributeNode(Attr oldAttr)
	{
		KDDOMImplementation.reportNotImplemented("Element.removeAttributeNode");
		return null;
	}
	
	/**
	 * None of the namespace-aware methods from here on are supported: each reports the call and
	 * returns null, false or nothing.
	 */
	public String	getAttributeNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Element.getAttributeNS");
		return null;
	}
	
	public void	setAttributeNS(String namespaceURI, String qualifiedName, String value)
	{
		KDDOMImplementation.reportUnsupported("Element.setAttributeNS");
	}
	
	public void removeAttributeNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Element.removeAttributeNS");
	}
	
	public Attr	getAttributeNodeNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Element.getAttributeNodeNS");
		return null;
	}
	
	public Attr	setAttributeNodeNS(Attr newAttr)
	{
		KDDOMImplementation.reportUnsupported("Element.setAttributeNodeNS");
		return null;
	}
	
	public NodeList	getElementsByTagNameNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Element.getElementsByTagNameNS");
		return null;
	}
	
	public boolean	hasAttributeNS(String namespaceURI, String localName)
	{
		KDDOMImplementation.reportUnsupported("Element.hasAttributeNS");
		return false;
	}


	/**
	 * Runs only after setAttributeWithIdReally reports success. Setting bit attr_id is what makes
	 * isAttributeSpecifiedWithId, hasAttribute and hasAttributes see the attribute. Metadata bits
	 * 0x40 and 0x80 then decide which redraws are queued.
	 */
	protected void setAttributeCommon(int attr_id)
	{
		//	Mark attribute as specified
		mSpecified |= 1<<attr_id;
		
		int flags = getAttributeMetadata(attr_id);
		
		//	Attribute change needs a redraw of this element
		if( (flags & 0x40) != 0 ) {
			invalidate();
		}
		
		//	Attribute change needs a redraw of the parent element
		if( (flags & 0x80) != 0 ) {
			// The parent is invalidated only when it is an element; a document parent is skipped.
			if( m_parentNode instanceof KDHTMLElement ) m_parentNode.invalidate();
		}
	}


	/**
	 * The mask -4 clears bits 0 and 1, so the focusable-added flag in bit 1 does not count. For
	 * example, mSpecified = 2 gives false, while 6 gives true.
	 */
	public boolean	hasAttributes() { return 0 != (mSpecified&HAS_ATTRIBUTES_MASK); }
	
	/**
	 * String attributes whose low three metadata bits equal 4 keep an arbitrary object in vararg.o
	 * instead of a string in vararg.s.
	 */
	private final boolean attributeIsScript(int attr_id) { return 4 == (getAttributeMetadata(attr_id)&7); }
	
	//	Bit 1 of mSpecified holds the focusable-added flag
	private static int HAS_ATTRIBUTES_MASK = -4;
	
	/**
	 * Each read of "style" builds a new declaration wrapper, so two reads never return the same
	 * object.
	 */
	public Object get(String name, Scriptable start)
	{
		//	style is exposed as a CSS style declaration object
		if( name.equals("style") ) {
			return new KDCSSStyleDeclaration(this);
		}
		return super.get(name, start);
	}
	
	/**
	 * Writes to "style" are dropped without an error; every other name goes to the superclass.
	 */
	public void put(String name, Scriptable start, Object value)
	{
		//	Can't write style because it's readonly
		if( name.equals("style") )  {
			return;
		} else {
			super.put(name, start, value);
		}
	}
	
	/**
	 * The stream is read sequentially, so the read order inside each case must match the encoding:
	 * x, y, width, height for tag 2. Unknown tags go to the superclass so that it consumes their
	 * bytes.
	 */
	void loadAttributeValue( Parser parser, ProgressiveInputStream in, int attrTag ) throws IOException
	{
		switch( attrTag )
		{
			case 2:	//	position and size
				mx = parser.readCoord(in);
				my = parser.readCoord(in);
				mWidth = parser.readDimension(in);
				mHeight = parser.readDimension(in);
				break;
			
			case 6:	//	size only
				// Get width and height for drawing borders if necessary
				mWidth = parser.readDimension(in);
				mHeight = parser.readDimension(in);
				break;
				
			case 10:	//	position only
				mx = parser.readCoord(in);
				my = parser.readCoord(in);
				break;
			
			case 14:	//	style context id
				mStyleCtxId = parser.readNumber(in);
				break;
				
			default:
				super.loadAttributeValue(parser, in, attrTag);
				break;
		}
	}
	
	/**
	 * Runs once parsing of this element's attributes is done. An element with a non-empty id is
	 * registered for id lookup. One carrying attribute 7 that is also visible in the body is
	 * registered as focusable.
	 */
	void loadAttributesCompleted(Parser parser) {
		if ( !KDDOMImplementation.isEmptyValue(this.getId()) ) {
			getDocument().addIdElement(this);
		}
		if ( this.getAttributeWithId(7) != null && this.isVisible() ) {
			getDocument().addFocusable(this);
		}
	}
	
	/**
	 * Checks only this element: it is hidden when it has no style context or has display type 3.
	 * Ancestors are not consulted here.
	 */
	protected boolean isVisible(KDHTMLDocument doc)
	{
		KStyleContext sCtx = getStyleCtx(doc);
		if( sCtx == null	||	//	not decoded or not for this platform
			sCtx.getDisplayType() == 3 )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	/**
	 * Climbs toward the body, requiring every element on the way to be visible. Example: span in
	 * div in body, both visible, returns true once the parent is the body. If the div has display
	 * type 3, the loop exits and the result is false. Reaching the document or a detached node
	 * also gives false.
	 */
	private final static boolean elementIsVisibleInDocument(KDHTMLElement element)
	{
		KDHTMLDocument document = element.getDocument();
		KDHTMLBodyElement body = (KDHTMLBodyElement) document.getBody();
		
		while(element.isVisible(document)) {
			KDNode parent = element.m_parentNode;
			if( parent == body ) return true;
			if( parent == document ) break;
			if( parent == null ) break;
			element = (KDHTMLElement)parent;
		}
		return false;
	}

	boolean isVisible()
	{
		return elementIsVisibleInDocument(this);
	}

	public Node	getFirstChild() { return m_firstChild; }
	
	KDNode	getFirstChildKDNode() { return m_firstChild; }
	
	/**
	 * The children form a singly linked list, so this walks every child; appendChild pays this
	 * cost on each call.
	 */
	public Node getLastChild() 
	{ 
		KDNode child = m_firstChild;
		if( child == null ) return null;
		while( child.m_nextSibling != null ) child = child.m_nextSibling;
		return child;
	}
	
	public Node	getParentNode()	{ return m_parentNode; }
	
	public String	getNodeName() { return getTagName(); }

	
	void setFirstChild(KDNode node) {
		m_firstChild = node;
	}
	void setAttributeStreamOffset(int offset) {
		mAttributeStreamOffset = offset;
	}
	int getAttributeStreamOffset() {
		return mAttributeStreamOffset;
	}
	/**
	 * The reference comparison covers the case where both ids are null; otherwise equals decides,
	 * so a null id matches only a null m_id.
	 */
	protected boolean hasId(String id) {
		boolean rval = false;
		
		if ( this.m_id == id || (id != null && id.equals(this.m_id)) ) {
			rval = true;
		}
		
		return rval;
	}
	/**
	 * Shared by replaceChild and by removeChild, which passes a null newChild. Example: children
	 * A,B,C and replace B with D: beforeChild=A and followingRef=C, so D.next=C and A.next=D, and
	 * B leaves with both links cleared.
	 */
	protected static KDNode replaceChildUtil(KDHTMLElement thiz, KDNode newChild,  KDNode refChild, String methodName) {
		if (refChild == newChild) 
			return refChild;
		// newChild is detached before refChild's predecessor is searched, so the scan runs over
		// the list as it is after that removal.
		if (newChild != null && newChild.mDoc == thiz.mDoc && newChild.m_parentNode != null)
			newChild.m_parentNode.removeChild(newChild);
		
		KDNode beforeChild = null;
		KDNode child = thiz.m_firstChild;
		while (child != null && child != refChild) {
			beforeChild = child;
			child = child.m_nextSibling;
		}
		// Reaching the end means refChild is not a child. By then newChild may already have been
		// removed from its old parent.
		if (child == null)
			throw new DOMException(DOMException.NOT_FOUND_ERR, thiz.getScriptableClassName() + '.' + methodName + "(): refChild is not a child");
		
		KDNode followingRef = refChild.m_nextSibling;
		KDNode followingNode = followingRef;
		
		if (newChild != null) {
			// A newChild from another document skips the earlier detach, so nothing has been
			// modified when this error is thrown.
			if (newChild.mDoc != thiz.mDoc)
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, 
									   thiz.getScriptableClassName() + '.' + methodName 
									   + "(): newChild used in wrong document");
			newChild.m_parentNode = thiz;
			newChild.m_nextSibling = followingRef;
			
			followingNode = newChild;
		}
		// With no predecessor, refChild was the first child, so the head pointer takes the
		// replacement or the follower.
		if (beforeChild != null)
			beforeChild.m_nextSibling = followingNode;
		else
			thiz.m_firstChild = followingNode;
		
		// The removed node is fully unlinked before being returned to the caller.
		refChild.m_parentNode = null;
		refChild.m_nextSibling = null;
		
		return refChild;
	}
	/**
	 * Also backs appendChild, which passes a null refChild. The steps are: reject a null newChild,
	 * treat insertion before itself as a no-op, reject other documents, detach newChild from any
	 * current parent, find the predecessor, then link.
	 */
	protected static KDNode insertBeforeUtil(KDHTMLElement thiz, KDNode newChild, KDNode refChild, String methodName) {
		if (newChild == null) {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, 
									   thiz.getScriptableClassName() + '.' + methodName + 
							   				'(' + (newChild!=null? newChild.getScriptableClassName():"null") + "): not permitted");
			}
		
		 // Inserting a node before itself is not an error
		 
			if (newChild==refChild) 
				return newChild;
			if (newChild.mDoc != thiz.mDoc)
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, 
									   thiz.getScriptableClassName() + '.' + methodName + 
									   "(): newChild used in wrong document");
			// Detaching first keeps newChild out of the predecessor search. Example: moving the
			// last child before the first leaves a shorter list, in which the first child has no
			// predecessor.
			if (newChild.mDoc != null && newChild.m_parentNode != null)
				newChild.m_parentNode.removeChild(newChild);
			
			KDNode beforeChild = null;
			if (refChild != null) {
				KDNode child = thiz.m_firstChild;
				while (child != null && child != refChild) {
					beforeChild = child;
					child = child.m_nextSibling;
				}
				// The loop stopped at the end of the list without finding refChild.
				if (child != refChild)
					throw new DOMException(DOMException.NOT_FOUND_ERR, 
										   thiz.getScriptableClassName() + methodName + 
										   "(): refChild is not child");
			} else {
				// For appending, the predecessor is the current last child after the detach; with
				// no children, newChild becomes the head.
				beforeChild = (KDNode) thiz.getLastChild();
			}
			if (beforeChild != null)
				beforeChild.m_nextSibling = newChild;
			else
				thiz.m_firstChild = newChild;
			
			// In the append case newChild's next link is left as is. It relies on that link being
			// null, which replaceChildUtil guarantees for nodes it detached.
			if (refChild != null)
				newChild.m_nextSibling = refChild;
			
			newChild.m_parentNode = thiz;
			return newChild;
	}
	
	/**
	 * These DOM entry points cast to KDNode, so a Node from another implementation fails with
	 * ClassCastException.
	 */
	public Node	insertBefore(Node newChild, Node refChild) {
		return insertBeforeUtil(this, (KDNode)newChild, (KDNode)refChild, "insertBefore");
	}
	public Node	appendChild(Node newChild) {
		return insertBeforeUtil(this, (KDNode)newChild, null, "appendChild");
	}
	public Node	replaceChild(Node newChild, Node refChild) {
		return replaceChildUtil(this, (KDNode)newChild, (KDNode)refChild, "replaceChild");
	}
	public Node	removeChild(Node refChild) {
		return replaceChildUtil(this, null, (KDNode)refChild, "removeChild");
	}
	
	
	
	// Attribute value boxed according to its type, or null if not available
	protected Object getAttributeWithId(int attr_id)
	{
		// Unset attributes give null. A set plain string gives "" rather than null when empty.
		// Script strings return the stored object as is, booleans use the shared Boolean
		// constants, and colors become "#" followed by Color.toString of the value.
		Object result;
		int flags = getAttributeMetadata(attr_id);
		KDObject.KDVarArg vararg = getVarArg();
		// Each call gets a fresh box from getVarArg, filled by getAttributeWithIdReally, which
		// reports whether a value exists.
		if( getAttributeWithIdReally(attr_id, vararg) )
		{
			switch(flags&3)
			{
				case 0:	// string
					if( attributeIsScript(attr_id) ) {
						result = vararg.o;
					} else  {
						result = (vararg.s == null ? "" : vararg.s);
					}
					break;
				case 1:	// boolean
					result = vararg.b ? Boolean.TRUE : Boolean.FALSE;
					break;
				case 3:	// color
					result = new String("#" + Color.toString(vararg.c));
					break;
				case 2:	// integer
					result = new Integer(vararg.i);
					break;
				default:
					result = null;
					break;
			}
		} else {
			result = null;
		}
		return result;
	}
	protected String getAttributeWithIdAsString(int attr_id)
	{
		// This never returns null: unset attributes and unknown types give "". An integer 12
		// becomes "12", and a script object becomes its toString text.
		int type = getAttributeMetadata(attr_id) & 3;
		String result;
		KDObject.KDVarArg vararg = getVarArg();
		if(  getAttributeWithIdReally(attr_id, vararg) )
		{
			switch(type)
			{
				case 0:	// string
					if( attributeIsScript(attr_id) ) {
						result = vararg.o != null ? vararg.o.toString() : "";
					} else {
						result = vararg.s == null ? "" : vararg.s;
					}
					break;
				case 1:	// boolean
					result = vararg.b ? "true" : "false";
					break;
				case 2:	// integer
					result = Integer.toString(vararg.i);
					break;
				case 3:	// color
					StringBuffer buf = new StringBuffer("#");
					buf.append(Color.toString(vararg.c));
					result = buf.toString();
					break;
				default:
					result = "";
					break;
			}
		} else {
			result = "";
		}
		return result;
	}
	protected boolean getAttributeWithIdAsBoolean(int attr_id)
	{
		// Only boolean-typed attributes are accepted, and any other type throws. When no value is
		// stored here, the superclass answer is used.
		int flags = getAttributeMetadata(attr_id);
		if( (flags & 3) != 1 ) {
			throw new RuntimeException("getAttributeWithIdAsBoolean(!bool)");
		}
		KDObject.KDVarArg vararg = getVarArg();
		if( getAttributeWithIdReally(attr_id, vararg) ) {
			return vararg.b;
		} else {
			return super.getAttributeWithIdAsBoolean(attr_id);
		}
	}
	protected int getAttributeWithIdAsInt(int attr_id)
	{
		// Both integer- and boolean-typed attributes are accepted, and both return vararg.i as
		// filled by getAttributeWithIdReally.
		int type = getAttributeMetadata(attr_id) & 3;
		if( type != 2 && type != 1 )
		{
			throw new RuntimeException("getAttributeWithIdAsInt(!int)");
		}
		KDObject.KDVarArg vararg = getVarArg();
		if( getAttributeWithIdReally(attr_id, vararg) ) {
			return vararg.i;
		} else {
			return super.getAttributeWithIdAsInt(attr_id);
		}
	}
	protected void setAttributeWithId(int attr_id, Object value)
	{
		// Script values are converted with Rhino's rules. Strings use ScriptRuntime.toString and
		// are interned, null clears the string, and booleans use toBoolean. Integers use toInt32,
		// so 3.9 becomes 3 and "12" becomes 12. The attribute is marked specified only if the
		// store step succeeds.
		int flags = getAttributeMetadata(attr_id);
		KDObject.KDVarArg vararg = getVarArg();
		switch(flags & 3)
		{
			case 0:	// string
				if( attributeIsScript(attr_id) ) {
					vararg.o = value;
				} else if( value != null) {
					vararg.s = ScriptRuntime.toString(value).intern();
				} else {
					vararg.s = null;
				}
				break;
			case 1:	// boolean
				vararg.b = ScriptRuntime.toBoolean(value);
				break;
			case 3:	// color
				vararg.c = Color.fromString(value.toString());
				break;
			case 2:	// integer
				vararg.i = ScriptRuntime.toInt32(value);
				break;
			default:
				break;
		}
		if( setAttributeWithIdReally(attr_id, vararg) )  setAttributeCommon(attr_id);
	}
	protected void setAttributeWithIdAsString(int attr_id, String value)
	{
		// String values fill both s and o, so script-valued and plain string attributes both see
		// them. Booleans are true only for "true" in any case, so "yes" is false. Integers use
		// Integer.parseInt, which throws NumberFormatException on text such as "12px".
		int flags = getAttributeMetadata(attr_id);
		KDObject.KDVarArg vararg = getVarArg();
		switch(flags & 3)
		{
			case 0:	// string
				vararg.s = value;
				vararg.o = value;
				break;
			case 1:	// boolean
				vararg.b = value.equalsIgnoreCase("true");
				break;
			case 3:	// color
				vararg.c = Color.fromString(value);
				break;
			case 2:	// integer
				vararg.i = Integer.parseInt(value);
				break;
			default:
				break;
		}
		if( setAttributeWithIdReally(attr_id, vararg) )  setAttributeCommon(attr_id);
	}
	protected void setAttributeWithIdAsInt(int attr_id, int value)
	{
		// Unlike getAttributeWithIdAsInt, this accepts only integer-typed attributes.
		int flags = getAttributeMetadata(attr_id);
		if( (flags & 3) != 2 )
		{
			throw new RuntimeException("setAttributeWithIdAsInt(!int)");
		}
		KDObject.KDVarArg vararg = getVarArg();
		vararg.i = value;
		if( setAttributeWithIdReally(attr_id, vararg) )  setAttributeCommon(attr_id);
	}
	protected void setAttributeWithIdAsBoolean(int attr_id, boolean value)
	{
		int flags = getAttributeMetadata(attr_id);
		if( (flags & 3) != 1 )
		{
			throw new RuntimeException("setAttributeWithIdAsBoolean(!bool)");
		}
		KDObject.KDVarArg vararg = getVarArg();
		vararg.b = value;
		if( setAttributeWithIdReally(attr_id, vararg) ) setAttributeCommon(attr_id);
	}
	
	/**
	 * Tests the bit that setAttributeCommon sets for this attribute id.
	 */
	protected boolean isAttributeSpecifiedWithId(int attr_id)
	{
		return 0 != (mSpecified & 1<<attr_id);
	}

	
	/**
	 * Reports whether the attribute is specified (its bit is set), not whether a value could be
	 * read.
	 */
	public boolean	hasAttribute(String name) {
		// get through name->id
		int dom_id = KDDOMImplementation.nameToIdIgnoreCase(name);
		if (dom_id != -1) {
            int attr_id = domIdToAttrId(dom_id);
            
			if( attr_id != 0 && attr_id != 253 && attr_id != 254 && attr_id != 255 )
				return isAttributeSpecifiedWithId(attr_id);
		}
		return false;
	}

	
	/**
	 * Never returns null: unknown names, rejected ids and unset values all give "".
	 */
	public String	getAttribute(String name) {
		// get through name->id
		int dom_id = KDDOMImplementation.nameToIdIgnoreCase(name);
		if (dom_id != -1) {
			int attr_id = domIdToAttrId(dom_id);
			if( attr_id != 0 && attr_id != 253 && attr_id != 254 && attr_id != 255 )
				return getAttributeWithIdAsString(attr_id);
		}
		return "";
	}
	
	/**
	 * Unknown names and rejected attribute ids are ignored without any error.
	 */
	public void	setAttribute(String name, String value) {
		// get through name->id
		int dom_id = KDDOMImplementation.nameToIdIgnoreCase(name);
		if (dom_id != -1) {
			int attr_id = domIdToAttrId(dom_id);
			if( attr_id != 0 && attr_id != 253 && attr_id != 254 && attr_id != 255 )
				this.setAttributeWithIdAsString(attr_id, value);
		}
	}
	
	/**
	 * This only reports the call as not implemented, so the attribute remains.
	 */
	public void		removeAttribute(String name) throws DOMException
	{
		// Not dealing with this yet
		KDDOMImplementation.reportNotImplemented("Element.removeAttribute");
	}
	
	/**
	 * Having no handler counts as true. The handler receives the event as its only argument, with
	 * this element as both scope and this-object. A null or undefined result also counts as true;
	 * otherwise ScriptRuntime.toBoolean applies, so false, 0 or "" yield false.
	 */
	public boolean fireRegisteredHandler(KDHTMLEvent ev) {
		Function f = getHandler(ev);
		if (f == null) {
			return true;
		}
		
		Object[] argv = { ev };
		
		KWindow window = getDocument().getWindow();
		Object retVal = window.evaluateScriptAsFunction(f, this, this, argv);
		
		return (retVal == null || (retVal instanceof Scriptable && retVal == Undefined.instance))? true : ScriptRuntime.toBoolean(retVal);
	}
	
	/**
	 * Looks up the script property named by ev.name() through get; a property that is not a
	 * function yields null.
	 */
	public Function getHandler(KDHTMLEvent ev) {
		String s = ev.name();
		
		if (s == null) return null;
		
		Object pv = get(s, this);
		
		if (pv instanceof Function) return (Function) pv;
		
		return null;
	}
	
	/**
	 * Does nothing here, whether or not a change event is requested.
	 */
	public void	handleBlur(boolean fireOnChangeEvent, KDHTMLEvent event)
	{
		// Needs overrides
	}
	
	
	/**
	 * Gives the box in the parent's coordinates. Example: mx=10, my=5, width 20, height 8 gives
	 * (10,5,30,13).
	 */
	void getBoundingBox(Rect rect)
	{
		rect.left   = mx;
		rect.top    = my;
		rect.right  = mx + mWidth;
		rect.bottom = my + mHeight;
	}
	
	/**
	 * Adds the offsets of every element ancestor; non-element ancestors add nothing. Example: an
	 * element at (10,5) inside a parent at (100,50) gets left 110 and top 55.
	 */
	public void getDocumentBoundingBox(Rect rect)
	{
		int offsetX = 0;
		int offsetY = 0;
		for( KDNode pNode = m_parentNode; pNode != null; pNode = pNode.m_parentNode )
		{
			if( pNode instanceof KDHTMLElement )
			{
				offsetX += ((KDHTMLElement) pNode).mx;
				offsetY += ((KDHTMLElement) pNode).my;
			}
		}

		rect.left   = mx + offsetX;
		rect.top    = my + offsetY;
		rect.right  = rect.left + mWidth;
		rect.bottom = rect.top + mHeight;
	}
	
	int getXOffset()		{ return mx; }
	int getYOffset()		{ return my; }

	int getLayoutWidth()	{ return mWidth; }
	int getLayoutHeight()	{ return mHeight; }

	protected void mergeChildrenBoundingBox(KDHTMLDocument doc, Rect tgtRect)
	{
		// Children's boxes are unioned in this element's coordinates. Display type 1 children also
		// pull in their descendants, and the total is shifted by tgtRect's top-left corner before
		// merging into tgtRect.
		Node child;
		
		child = getFirstChild();
		Rect childrenRect = new Rect();
		Rect childRect = new Rect();

		while(child != null)
		{
			if(child instanceof KDHTMLElement)
			{
				((KDHTMLElement)child).getBoundingBox(childRect);
			}			
			else if(child instanceof KDText)
			{
				 ((KDText)child).getBoundingBox(childRect);
			}

			// Display type 1 elements also take in their own children's boxes
			if(child instanceof KDHTMLElement)
			{
				KDHTMLElement elem = (KDHTMLElement)child;
				KStyleContext sCtx = elem.getStyleCtx(doc);
				if( sCtx != null && sCtx.getDisplayType() == 1 ) {
					// childRect's top-left is the child's own offset, so the grandchildren shift
					// by it. Example: child at (10,10) with grandchild (5,0,15,4) merges
					// (15,10,25,14).
					elem.mergeChildrenBoundingBox(doc, childRect);
				}
			}
			
			childrenRect.union(childRect);
			
			child = child.getNextSibling();
		}
		
		// translate rect from child coordinates to ours
		childrenRect.left   += tgtRect.left;
		childrenRect.top    += tgtRect.top;
		childrenRect.right  += tgtRect.left;
		childrenRect.bottom += tgtRect.top;
			
		tgtRect.union(childrenRect);
	}
	
	//	Return the style context for this node
	KStyleContext getStyleCtx(KDHTMLDocument doc)
	{
		// From minor version 3 on, style context ids are 1-based
		// and 0 means no style context
		KStyleContextTable sTable = doc.getStyleContextTable();
		
		// Without a table, the shared default context is used. From minor version 3 on, id 0 means
		// no context, so null is returned and the element is neither visible nor drawn; id 5 reads
		// index 4. Earlier versions use the id as the index directly.
		int minorVersion = doc.getMinorVersion();
		
		if( sTable == null ) {
			return getDefaultStyleCtx();
		} else if( minorVersion >= 3 && mStyleCtxId == 0 ) {
			return null;
		} else {
			try
			{
				int styleCtxId = mStyleCtxId;
				if( minorVersion >= 3 ) styleCtxId--;
				return sTable.get(styleCtxId);
			}
			catch( ArrayIndexOutOfBoundsException ex ) {
				if( KDEBUG.DEBUG_ERROR )
				{
					KDEBUG.print("[KDHTMLElem.getStyleCtx] caught "+ex);
					KDEBUG.print("   mStyleCtxId="+mStyleCtxId+", count="+sTable.getCount());
				}
				return getDefaultStyleCtx();
			}
		}
	}
	
	
	KStyleContext getStyleCtx()  { return getStyleCtx(getDocument()); }
	
	/**
	 * Created lazily on first use and then shared by every element that falls back to a default
	 * context.
	 */
	static KStyleContext sDefaultStyleCtx = null;
	KStyleContext getDefaultStyleCtx()
	{
		if( sDefaultStyleCtx == null ) sDefaultStyleCtx = new KStyleContext();
		return sDefaultStyleCtx;
	}

	boolean drawCheckBoundingbox( int displayType )
	{
		// Only display type 1 answers false.
		switch(displayType)
		{
			case 1:
				return false;
			default:
				return true;
		}
	}


		
	/**
	 * An iterative pre-order walk of this subtree. The root is drawn through reallyDraw directly,
	 * so it skips the visibility, dirty-rect and float checks in draw. A result of 0 means
	 * children are visited, while any other value skips them. Example: root with children A (child
	 * A1) and B draws root, A, A1 and B. The origin shifts are paired: begin(root), begin(A),
	 * end(A), end(root).
	 */
	void drawTree( KDrawContext dCtx )
	{
		KDNode parent = this;

		int rv = reallyDraw(dCtx, getStyleCtx(), dCtx.ox + mx, dCtx.oy + my);

		while( true )
		{
			KDNode child = null;
			if( rv == 0 ) {
				child = parent.getFirstChildKDNode();
			}
			if( child != null ) {
				parent.beginDrawChildren(dCtx);
				parent = child;
			} else {
				while( true ) {
					// This check runs before any sibling is read, so siblings of the root are
					// never visited.
					if( parent == this ) {
						return;
					} else {
						KDNode next = parent.m_nextSibling;
						if( next != null )  {
							parent = next;
							break;
						}
						parent = parent.m_parentNode;
						parent.endDrawChildren(dCtx);
					}
				}
			}
			rv = parent.draw(dCtx);
		}
	}
	
	int draw(KDrawContext drawContext)
	{
		// Returning -1 tells drawTree to skip the children. That happens when there is no style
		// context, when the display type is 3, when the box misses the dirty rect, or when the
		// element floats.
		KStyleContext styleCtx = getStyleCtx();

		if( styleCtx == null ) {
			//
			//	no style context at all means nothing is displayed
			//
			return -1;
		}

		int displayType = styleCtx.getDisplayType();
		if( displayType == 3 ) {
			return -1;
		}
		
		int x = drawContext.ox + mx;
		int y = drawContext.oy + my;

		boolean draw = true;

		//	Non-replaced elements of display type 1 are always drawn;
		//	everything else only when it touches the dirty rect.
		if( !(displayType == 1 && !isReplaced()) &&
			!drawContext.dirtyRect.intersects(
				x,			y,
				x + mWidth,	y + mHeight
				)
		) {
			draw = false;
		}
		
		if( draw ) {
			if( 0 != styleCtx.getFloat() )
			{
				// A floating element is queued with the current origin and focus state so it can
				// be drawn later; its children are skipped for now.
				FloaterQueueEntry entry = new FloaterQueueEntry(
						this,
						drawContext.ox,
						drawContext.oy,
						drawContext.getStyle_HasFocus());
				drawContext.appendFloater(entry);
				return -1;
			}
			else
			{
				return reallyDraw(drawContext, styleCtx, x, y);
			}
		} else {
			return -1;
		}
	}

	int reallyDraw(KDrawContext drawContext, KStyleContext styleCtx, int x, int y) {

		// Display type 1 elements get no background or borders. An outline rect is added when an
		// ancestor set the has-focus state or when this element itself has focus.
		if( styleCtx.getDisplayType() != 1) {
			//	Background 
			drawContext.drawBackground(this, styleCtx, x, y, mWidth, mHeight);
			//	Borders
			drawContext.drawBorders(this, styleCtx, x, y, mWidth, mHeight);
		}
		
		// Draw Outlines
		if (drawContext.getStyle_HasFocus() == true ||
				KDHTMLDocument.nodeIsFocus(this)) {
			Rect rect = new Rect(	x,			y,
									x + mWidth,	y + mHeight);
			drawContext.addOutlineRect(rect);
		}
		
		return 0;
	}

	
	void beginDrawChildren( KDrawContext drawContext )
	{
		// Descendants of the focused element inherit the has-focus state, so each of them adds an
		// outline. endDrawChildren must follow to clear that state and restore the origin.
		if (KDHTMLDocument.nodeIsFocus(this)) {
			drawContext.setStyle_HasFocus(true);
		}
		// Translate coords
		drawContext.ox += mx;
		drawContext.oy += my;
	}
	void endDrawChildren( KDrawContext drawContext )
	{
		if (KDHTMLDocument.nodeIsFocus(this)) {
			drawContext.setStyle_HasFocus(false);
		}		
		// Translate coords
		drawContext.ox -= mx;
		drawContext.oy -= my;
	}
	
	/**
	 * Draws only the direct children. The results of draw are ignored, so element children do not
	 * descend any further here.
	 */
	void drawChildren(KDrawContext drawContext) 
	{
		// Translate coords
		drawContext.ox += mx;
		drawContext.oy += my;
		
		KDNode child = m_firstChild;
		while (child != null) {
			child.draw(drawContext);
			child = child.m_nextSibling;
		}
		
		// Translate coords <revert>
		drawContext.ox -= mx;
		drawContext.oy -= my;
	}

	
	void dumpNode() {
		// Printed only when KDEBUG.DUMP is set, indented four spaces per sDebugTab level.
		// Attribute enumeration stops at the first 0 DOM id or 0 attribute id, and only specified
		// attributes are printed.
		if ( KDEBUG.DUMP ) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < KDNode.sDebugTab; i++)
				buf.append("    ");
			String temp = buf.toString();
			
			String name = this.getTagName();
			
			String attrString = "";
			for (int n = 0;; n++) {
				int dom_id = getEnumeratedAttributeId(n);
				
				if (dom_id == 0)
					break;
				
				int attr_id = domIdToAttrId(dom_id);
				
				if (attr_id == 0)
					break;
				
				if ( this.isAttributeSpecifiedWithId(attr_id) )
					attrString = attrString + ' ' + KDDOMImplementation.idToName(dom_id) + "=\"" + this.getAttributeWithIdAsString(attr_id) + '"';
				
			}

			KDEBUG.print(temp + '[' + name + "] (" + mx + ',' + my + ',' + mWidth + ',' + mHeight + ')' + attrString);
		}
	}
	/**
	 * Dumps each child in sibling order, only when KDEBUG.DUMP is set.
	 */
	void dumpChildren() {
		if ( KDEBUG.DUMP ) {
			//		dump the kids
			KDNode child = m_firstChild;
			while (child != null) {
				child.dump();
				child = child.m_nextSibling;
			}
		}
	}
	/**
	 * Prints the closing tag at the same indent as dumpNode.
	 */
	void dumpEndTag() {
		if ( KDEBUG.DUMP ) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < KDNode.sDebugTab; i++)
				buf.append("    ");
			String temp = buf.toString();
			
			String name = this.getTagName();
			
			KDEBUG.print(temp + "[/" + name + ']');
		}
	}
	
	/**
	 * getHTMLType and getTagId both return m_tagId.
	 */
	int getHTMLType() { return m_tagId; }
	
	int getTagId() { return m_tagId; }
	
	boolean hasTagId() { return true; }
	
	public NodeList getElementsByTagName(String tagname)
	{
		return getElementsByTagName(tagname, false);
	}
	
	protected NodeList getElementsByTagName(String tagname, boolean includeSelf)
	{
		KDNodeList list = new KDNodeList(this);
		// A null or empty name gives an empty list. "*" matches every tagged node. Any other name
		// is lowercased, interned and mapped to a tag id, and an unknown name returns the empty
		// list before any traversal.
		if( tagname != null && tagname.length() != 0 ) {
			int tagId = -1;
			boolean getAll = false;
			if( tagname.equals("*") ) {
				getAll = true;
			} else {
				String tn = tagname.toLowerCase();
				tn = tn.intern();
				tagId = KDDOMImplementation.tagNameToTagId(tn);
				// unknown tag name: nothing can match
				if( tagId == -1 ) return list;
			}
			
			//	Collects every node whose tag matches (or all tagged nodes for "*")
			class TagNameMappee implements KDMapChildrenArg
			{
				protected int	mTagId;
				KDNodeList		mList;
				boolean			mGetAll;
				
				TagNameMappee(int id, KDNodeList nodeList, boolean all) {
					mTagId = id;
					mList = nodeList;
					mGetAll = all;
				}
				
				public int mappee(KDNode node) {
					// Nodes without a tag id are skipped even with "*"; this class always reports
					// having one.
					if( node.hasTagId() && (mGetAll || mTagId == node.getTagId()) ) {
						mList.addItem(node);
					}
					return 0;
				}
			}
			
			TagNameMappee arg = new TagNameMappee(tagId, list, getAll);
			mapChildren(true, arg, null, includeSelf);
			return list;
		}
		return list;
	}
	

	//==========================================================
	// Focusable objects
	//	These defaults are meant for our stateless objects - E.G. <span>
	//
	public KDHTMLElement getNextFocusableChild(KDHTMLElement curFocused)
	{
		// Elements here have no focusable children, a focus change only queues a redraw, and
		// canTakeUIFocus always answers true; subclasses override these defaults.
		return null; /* no more children */
	}
	
	public KDHTMLElement getPreviousFocusableChild(KDHTMLElement curFocused)
	{
		return null; /* no more children */
	}
	
	public void takeUIFocus(boolean inFromAbove)
	{
		invalidate();
	}
	
	public void loseUIFocus()
	{
		invalidate();
	}
		
	public boolean canTakeUIFocus()
	{
		return true;
	}
	
	//==========================================================
	void invalidate(Rect accum)
	{
		// accum is in the parent's coordinates. Other elements add their own box, grown by 4 on
		// each side when nodeInFocus(this) holds: mx=10, width 20 covers 6 to 34. Non-replaced
		// display type 1 elements shift accum into their own coordinates, let the children add
		// their boxes, add a 4-unit margin around the origin when focused, then shift back.
		KStyleContext sCtx;
		if(  isReplaced() ||
			 (sCtx = getStyleCtx(mDoc)) == null ||
			 sCtx.getDisplayType() != 1 )
		{
			int delta = 0;
			
			if( KDHTMLDocument.nodeInFocus(this) ) {
				delta = 4;
			}
			
			KUtils.rectUnion(accum,
					mx - delta, my - delta, mx + mWidth + delta, my + mHeight + delta);
		} else {
			//
			//	non-replaced elements of display type 1 are covered
			//	by their children
			//
			accum.translate(-mx, -my);
			for( KDNode child = m_firstChild; child != null; child = child.m_nextSibling ) {
				child.invalidate(accum);
			}
			if( KDHTMLDocument.nodeIsFocus(this) ) {
				KUtils.rectUnion(accum, -4, -4, 4, 4);
			}
			accum.translate(mx, my);
		}
	}


	public void invalidate()
	{
		// The document redraw rect is in document coordinates. Shifting it by mx minus this
		// element's document x converts it to the parent's coordinates. Example: mx=10 and
		// document x 110 shift by -100, so x 150 becomes 50. The rect is shifted back afterwards
		// because it is the document's own object.
		Rect dirtyRect = mDoc.getRedrawRect();
		Point p = new Point();
		getDocumentXY(p);
		dirtyRect.translate(mx-p.h, my-p.v);
		invalidate( dirtyRect );
		dirtyRect.translate(p.h-mx, p.v-my);
	}
	public void getDocumentRect(Rect rect)
	{
		// Starts from a zero rect, lets invalidate(Rect) accumulate in the parent's coordinates,
		// and shifts by document x minus mx into document coordinates.
		rect.bottom = 0;
		rect.top = 0;
		rect.right = 0;
		rect.left = 0;
		invalidate( rect );
		Point p = new Point();
		getDocumentXY(p);
		rect.translate(p.h-mx, p.v-my);
	}
	

	// Subclasses for replaced elements override this
	boolean isReplaced() { return false; }

	public boolean intersects(	int left,  int top,
								int right, int bottom)
	{
		KStyleContext sCtx;

		// The arguments are document coordinates, and the comparisons are strict, so touching
		// edges do not count. Example: an element spanning v 0 to 10 against top 10 does not
		// intersect. Non-replaced display type 1 elements defer to their children.
		if( isReplaced() ||
			(sCtx = getStyleCtx(mDoc)) == null ||
			sCtx.getDisplayType() != 1)
		{
			Point p = new Point();
			getDocumentXY(p);	
			if(		( p.v >= bottom				)	||
					( p.v + mHeight <= top		)	||
					( p.h >= right				)	||
					( p.h + mWidth  <= left		) )
			{
				return false;
			} else {
				return true;
			}
		} else {
			//
			//	non-replaced elements of display type 1 are covered
			//	by their children
			//
			
			for( KDNode child = m_firstChild; child != null; child = child.m_nextSibling ) {
				if( child.intersects(left, top, right, bottom) ) return true;
			}
			return false;
		}
	}
	
	KView getView() { return getDocument().getView(); }
	
	public void	getDocumentXY(Point p)
	{
		int x = mx;
		int y = my;
		
		for( KDNode pNode = m_parentNode; pNode != null; pNode = pNode.m_parentNode )
		{
			if( pNode instanceof KDHTMLElement )
			{
				KDHTMLElement htmlElem = (KDHTMLElement) pNode;
				
				x += htmlElem.mx;
				y += htmlElem.my;
			}
		}
		
		p.h = x;
		p.v = y;
	}

	
	public int	getBaseline() {
		// Takes the baseline of the first visible child, or 0 when no child is visible; getCenterX
		// below follows the same rule.
		for (KDNode node = this.m_firstChild; node != null; node = node.m_nextSibling) {
			if (node.isVisible())
				return node.getBaseline();
		}
		
		return 0; 
	}
		
	public int	getCenterX() {
		for (KDNode node = this.m_firstChild; node != null; node = node.m_nextSibling) {
			if (node.isVisible())
				return node.getCenterX();
		}
		
		return 0; 
	}
	
	
	//
	//	Get my node
	//
	public KDNode getNode() { return this; }


	public void setFocusableAdded(boolean added) {
		
		// The flag shares mSpecified with the attribute bits, which is why hasAttributes masks out
		// bit 1.
		if (added)
			mSpecified |= FOCUSABLE_ADDED_MASK;
		else 
			mSpecified &= ~FOCUSABLE_ADDED_MASK;
	}
	
	public boolean getFocusableAdded() {		
		return (0 != (mSpecified&FOCUSABLE_ADDED_MASK));
	}

	private static int FOCUSABLE_ADDED_MASK = 2;
	
	
	/**
	 * Head of the child list. Children chain through m_nextSibling, and each points back through
	 * m_parentNode.
	 */
	KDNode	m_firstChild;
	int		m_tagId;
	/**
	 * A fresh box on every call, so attribute reads and writes never share state.
	 */
	private final KDObject.KDVarArg getVarArg() { 
		return new KDObject.KDVarArg(); 
	}
	/**
	 * Both constructors start this at -1.
	 */
	int		mAttributeStreamOffset;

	/**
	 * mx and my are offsets relative to the parent element; mWidth and mHeight come from the
	 * parsed layout attributes.
	 */
	int	mx, my;
	int mWidth, mHeight;
	/**
	 * Index into the document's style context table, 1-based from minor version 3 on, where 0
	 * means none.
	 */
	int mStyleCtxId;
 
	/**
	 * Only this constructor assigns mDoc, which invalidate, intersects and the style lookup use.
	 */
	protected KDHTMLElement(KDHTMLDocument ownerDocument, int type) {
		mDoc = ownerDocument;
		m_tagId = type;
		mAttributeStreamOffset = -1;
	}
	public KDHTMLElement(int type) {
		m_tagId = type;
		mAttributeStreamOffset = -1;
	}

	
	
}
