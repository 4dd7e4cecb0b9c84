/*
 * Base node of the HTML DOM tree, holding a parent link and a singly linked next-sibling link,
 * while subclasses supply the first child. Sibling and child queries here walk those lists.
 * Structural mutation from script is refused with a HIERARCHY_REQUEST_ERR DOMException. The static
 * walkers do an iterative depth-first traversal under a root, calling a KDMapChildrenArg on each
 * node: a positive result stops the walk, and a negative one skips that node's children. Script
 * property access is inherited from KDObject, with the owning document as parent scope and as the
 * fallback property store.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Rect;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

abstract public class KDNode 
    extends KDNodeGenerated
    implements EventTarget
{
    /**
     * Read by isSupported, getOwnerDocument, getParentScope and KDObject's property fallback, so
     * it must be set through setDocument before any of these run.
     */
    KDHTMLDocument	mDoc;			// Owning HTML Document

    /**
     * Used by the tree walkers to climb back out of a finished subtree; nodes keep no
     * previous-sibling link, so backward moves rescan from the parent's first child.
     */
    KDNode		m_parentNode;
    KDNode		m_nextSibling;

    int getHTMLType() { return 63; }

    int getTagId() { return -1; }

    void setNext(KDNode next) { m_nextSibling = next; }

    void setFirstChild(KDNode first) { }

    public String getNodeValue() { return null; }
    public void setNodeValue(String value) { }

    public Node getFirstChild() { return null; }
    KDNode getFirstChildKDNode() { return null; }

    /**
     * Builds a new KDNodeList on each call, holding the children present at that moment, with this
     * node as the list's scope; each child is cast to KDNode.
     */
    public NodeList getChildNodes() {
	KDNodeList nl = new KDNodeList(this);
	for (Node child = getFirstChild(); child != null; 
	child = child.getNextSibling())
	    nl.addItem((KDNode) child);
	return nl;
    }

    /**
     * Finds the previous sibling by scanning forward from the parent's first child. For children
     * A, B, C and this = C: lastChild = A, child = B, then lastChild = B, child = C, and the loop
     * stops and returns B. If this node is never reached, the walk runs off the end and calls
     * getNextSibling on null, and the catch turns that into a null result.
     */
    public Node getPreviousSibling()
    {
	Node parent = getParentNode();
	if (parent == null) return null;
	Node lastChild = parent.getFirstChild();
	// 'this' is first child, or list is empty
	if (lastChild == this) return null;
	Node child = lastChild.getNextSibling();
	try {
	    while (child != this) {
		lastChild = child;
		child = lastChild.getNextSibling();
	    }
	} catch (Exception x) {
	    // Internal error: we failed to find 'this'
	    return null;
	}
	return lastChild;
    }

    public Node getNextSibling() { return m_nextSibling; }

    /**
     * No tail pointer exists, so the last child is found by following next-sibling links to the
     * end; it returns null when there are no children.
     */
    public Node getLastChild()
    {
	Node child = getFirstChild();
	if (child == null) return null;
	for (Node next = child.getNextSibling(); next != null; 
	next = next.getNextSibling())
	    child = next;
	return child;
    }


    /**
     * The tree cannot be restructured through the DOM API, so each of the four mutators throws,
     * naming the script class in the message.
     */
    public Node insertBefore(Node newChild, Node refChild) 
    {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
	    getScriptableClassName()+".insertBefore() not permitted");
    }
    public Node replaceChild(Node newChild, Node oldChild) 
    {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
	    getScriptableClassName()+".replaceChild() not permitted");
    }
    public Node removeChild(Node oldChild) 
    {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
	    getScriptableClassName()+".removeChild() not permitted");
    }
    public Node appendChild(Node newChild) 
    {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
	    getScriptableClassName()+".appendChild() not permitted");
    }
    public boolean hasChildNodes() { 
	return (getFirstChild() != null); 
    }

    public Document getOwnerDocument()
    {
	return getDocument();
    }

    public boolean isSupported(String f, String v) { 
	return mDoc.getImplementation().hasFeature(f, v); 
    }

    public boolean hasAttributes() { return false; }

    public String getNamespaceURI() { return null; }
    public String getPrefix() { return null; }
    public void setPrefix(String prefix) { }
    public String getLocalName() { return null; }
    public NamedNodeMap getAttributes() { return null;}

    void setDocument(KDHTMLDocument doc) { mDoc = doc; }
    KDHTMLDocument getDocument() { return mDoc; }

    void setAttributeStreamOffset(int offset) { }
    int getAttributeStreamOffset() { return -1; }

    // These methods may be used by elements that have to take special
    // action on the attributes when they have been parsed.
    void loadAttributesCompleted(Parser parser) { }
    void loadChildrenCompleted(Parser parser) { }

    // Skips over an attribute value; the low two bits of attrId give its type.
    void loadAttributeValue(Parser parser, 
    ProgressiveInputStream in, int attrId)
    throws IOException
    {
	switch (attrId & 0x03) {
	    case 0:
		Parser.skipString(in);
		break;

	    case 2:
		int tmp = parser.readNumber(in);
		break;

	    case 3:
		tmp = parser.readColor(in);
		break;
	}
    }

    KStyleContext getStyleCtx(KDHTMLDocument kcontext) {
	return null;
    }

    int draw(KDrawContext dCtx)
    {
	return 0;
    }


    public boolean handleEvent(KDHTMLEvent evt) {
	return false;
    }


    /* In HTML, some nodes like TEXTAREA and TITLE often are elements which
     * are elements with a single text node as a child, and we want to treat
     * this single child as if it were part of the element, like a node
     * value.  This function returns the text of the first child text node,
     * if there is one.
     */
    String getChildTextNodeText()
    {
	Node c = getFirstChild();
	// Passes over any non-text children, so the text returned is from the first KDText anywhere in
	// the child list, not only the first child.
	for (; (c != null && !(c instanceof KDText)); c = c.getNextSibling());
	if (c != null) {
	    KDText textNode = (KDText) c;
	    return textNode.getData();
	}
	return null;
    }

    void invalidate(Rect accum) { }

    public void invalidate() { }

    //
    // Scriptable stuff.
    //

    /**
     * Get the parent scope of this object.
     * Treat the HTML document as the parent for all DOM objects.
     */
    public Scriptable getParentScope() {
	return mDoc;
    }

    public void setParentScope(Scriptable p) { }

    /**
     * Delegates to the static form with this node as the root, so the walk never leaves this
     * subtree.
     */
    int mapChildren(boolean forward, KDMapChildrenArg arg, KDNode node, boolean skip)
    {
	return mapChildren(this, forward, arg, node, skip);
    }

    /**
     * Starts at this node with rv 0, so the walk descends at once: the root is never passed to
     * mappee, and a node with no children returns 0.
     */
    int mapChildren(KDMapChildrenArg arg) {
	return walkTreeForward(this, this, arg);
    }

    /**
     * Resumes a walk from node. When skip is true, node itself is offered to mappee first, and any
     * nonzero result, even a negative one, ends the call. A null node means starting at root.
     * Either way, the walk then descends into node's children, because the walker's rv starts at
     * 0.
     */
    static int mapChildren(KDNode root, boolean forward, KDMapChildrenArg arg, KDNode node, boolean skip)
    {
	if (node != null) {
	    if (skip) {
		int rv = arg.mappee(node);
		if (rv != 0)
		    return rv;
	    }
	} else {
	    node = root;
	}
	if (forward)
	    return walkTreeForward(node, root, arg);	
	else
	    return walkTreeBackward(node, root, arg); 
    }

    /**
     * Pre-order walk. For root R with children A (holding A1) and B, the calls go to A, then A1,
     * then back up to A, then across to B, then up to R, where the walk returns 0. Descent happens
     * only after a 0 result, and the loop ends with the first positive result.
     */
    static int walkTreeForward(KDNode node, KDNode root, KDMapChildrenArg arg)
    {
	KDNode child;
	KDNode next;
	int rv = 0;

	do
	{
	    child = null;
	    if (rv == 0)
		child = node.getFirstChildKDNode();
	    if (child != null)
		node = child;
	    else
	    {
		do
		{
		    // Checked before moving to a sibling or parent, so the walk never climbs above root or
		    // strays into root's siblings.
		    if (node == root)
			return 0;
		    next = node.m_nextSibling;
		    if (next != null)
			node = next;
		    else
			node = node.m_parentNode;
		} while (next == null);
	    }

	    rv = arg.mappee(node);
	} while (rv <= 0);

	return rv;
    }    

    /**
     * Mirror-image pre-order walk: siblings are visited right to left, and each node comes before
     * its own children. For R with children A (holding A1) and B, the order is B, A, A1. After a 0
     * result it descends to the last child; a negative result skips the children.
     */
    static int walkTreeBackward(KDNode node, KDNode root, KDMapChildrenArg arg)
    {
	KDNode child;
	KDNode next;
	int rv = 0;

	do
	{
	    child = null;
	    if (rv == 0)
	    {
		// find the last child
		next = node.getFirstChildKDNode();
		while (next != null)
		{
		    child = next;
		    next = child.m_nextSibling;
		}
	    }
	    if (child != null)
		node = child;
	    else
	    {
		do
		{
		    if (node == root)
			return 0;
		    // find the previous node
		    KDNode parent = node.m_parentNode;
		    // find the first child
		    next = parent.getFirstChildKDNode();
		    // Rescans from the parent's first child to find the sibling before node. child stays
		    // null when node is the first child, and the walk then climbs to the parent without
		    // calling mappee on it again, because the parent was already visited.
		    while (next != node)
		    {
			child = next;
			next = child.m_nextSibling;
		    }
		    if (child != null)
			node = child;
		    else
			node = parent; 
		} while (child == null);
	    }
	    rv = arg.mappee(node);
	} while (rv <= 0);

	return rv;
    }    

    protected boolean hasId(String str)
    {
	return false;
    }

    protected boolean hasName(String str)
    {
	return false;
    }

    // Event stuff
    public boolean dispatchEvent(Event evt) throws EventException {
	((KDHTMLEvent) evt).dispatch();
	// Returns false when default handling was prevented, matching the DOM
	// dispatchEvent result.
	return !((KDHTMLEvent) evt).getPreventDefault();
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture) {
	throw new RuntimeException("addEventEventListener not implemented");
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture) {
	throw new RuntimeException("removeEventListener not implemented");
    }

    boolean hasTagId() { return false; }

    public Node cloneNode(boolean deep) {
	KDDOMImplementation.reportNotImplemented("Node.cloneNode");
	return null;
    }

    public void normalize() {
	KDDOMImplementation.reportNotImplemented("Node.normalize");
    }


    /////////// run-time layout/draw specific methods ///////////
    boolean isVisible() { return true; }
    /**
     * Delegates to the first visible child, recursing down through it, and returns 0 when no child
     * is visible; getCenterX below uses the same rule.
     */
    public int getBaseline() {
	// Find first visible child and get its baseline
	for (KDNode child = (KDNode) getFirstChild(); 
	child != null;
	child = child.m_nextSibling)
	{
	    if (child.isVisible())
		return child.getBaseline();
	}
	return 0;
    }
    public int getCenterX() {
	// Find first visible child and get its centerX
	for (KDNode child = (KDNode) getFirstChild(); 
	child != null;
	child = child.m_nextSibling)
	{
	    if (child.isVisible())
		return child.getCenterX();
	}
	return 0;
    }
    void beginDrawChildren(KDrawContext dc) { }
    void endDrawChildren(KDrawContext dc) { }
    public boolean intersects(int left, int top, int right, int bottom) { return false; }
	
    /////////// debug stuff ///////////

    void debugDrawStart(int marginw, int marginh, boolean childrenvisible)
    {
    }
    
    void debugDrawEnd()
    {
    }

    /**
     * sDebugTab is a single static indent depth shared by every node's dump and parser trace
     * output.
     */
    static final boolean DRAW_RECURSIVE = false;
    static int sDebugTab = 0;
    static void debugDrawInit() { sDebugTab = 0; }


    /**
     * Raises the indent only around the children, so the children print one level deeper than
     * their own start and end tags.
     */
    void dump()
    {
	if (KDEBUG.DUMP) {
	    dumpNode();
	    sDebugTab++;
	    dumpChildren();
	    sDebugTab--;
	    dumpEndTag();
	}
    }

    void dumpNode() {
    }
    
    void dumpChildren() { }
    void dumpEndTag() { }

    static void debugParseInit() {
	if (KDEBUG.PARSER_VERBOSE) {
	    sDebugTab = 0;
	}
    }

    void debugDrawText(String str)
    {
	// Output is built only when KDEBUG.PARSER_VERBOSE is set; each line is prefixed with one space
	// per indent level, so sDebugTab 2 prints "  " followed by str.
	if (KDEBUG.PARSER_VERBOSE)
	{
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < sDebugTab; i++) {
		buf.append(" ");
	    }
	    String temp = buf.toString();
	    KDEBUG.print(""+temp+str);
	}
    }

}
