/*
 * Draws a table and answers DOM queries for its caption, head, foot, bodies and rows by scanning
 * its direct children. Drawing puts the caption first, then the background and borders below it,
 * then the sections in the order mapSections fixes: the first head, the bodies in document order,
 * then the last foot. The body and row collections are built when the parser reports the children
 * complete, and the getters return those stored objects. Calls that would change the table's
 * structure only report that they are unsupported.
 */
package danger.kimba;

import org.w3c.dom.DOMException;
import org.w3c.dom.html2.HTMLCollection;
import org.w3c.dom.html2.HTMLElement;
import org.w3c.dom.html2.HTMLTableCaptionElement;
import org.w3c.dom.html2.HTMLTableSectionElement;

public class KDHTMLTableElement extends KDHTMLTableElementGenerated 
{
    /**
     * Both collections stay null until loadChildrenCompleted builds them, and getTBodies and
     * getRows hand them out as they are.
     */
    KDHTMLCollection mBodies;
    KDHTMLCollection mRows;

    /**
     * The box starts below the caption. With a caption 20 high, a table at y = 100 with mHeight
     * 300 is filled from y = 120 with height 280, so the caption area is left out of the
     * background and borders.
     */
    int reallyDraw(KDrawContext drawContext, KStyleContext styleCtx, int x, int y)
    {
        int skipTop=0;
	KDHTMLTableCaptionElement caption = (KDHTMLTableCaptionElement)getCaption();
        if (caption != null) {
            skipTop = caption.getLayoutHeight();
            caption.draw(drawContext);
        }
        drawContext.drawBackground(this, styleCtx, x, y+skipTop, mWidth, mHeight-skipTop);
        drawContext.drawBorders(this, styleCtx, x, y+skipTop, mWidth, mHeight-skipTop);

	drawTableSections(drawContext);
	return -1;
    }   

    /**
     * The origin is shifted by the table's offset while the sections draw, then shifted back so
     * the caller's context is unchanged on return. Element children draw their whole subtree,
     * while other nodes draw only themselves. The mappee always returns 0, so every section that
     * mapSections picks gets drawn.
     */
    void drawTableSections(KDrawContext drawContext)
    {
        drawContext.ox += mx;
        drawContext.oy += my;

        class DrawMappee implements KDMapChildrenArg {
            KDrawContext mDrawContext;

            public int mappee(KDNode node)
            {
                if (node instanceof KDHTMLElement)
                    ((KDHTMLElement)node).drawTree(mDrawContext);
                else 
                    node.draw(mDrawContext);
                return 0;
            }

            DrawMappee(KDrawContext dc) {mDrawContext=dc;}
        };

        mapSections(new DrawMappee(drawContext));

        drawContext.ox -= mx;
        drawContext.oy -= my;
    }

    /**
     * Only direct children are searched, and the first caption found wins. The result is null when
     * the table has none.
     */
    public HTMLTableCaptionElement getCaption() 
    {
        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling)
	    if (node instanceof KDHTMLTableCaptionElement)
                return (KDHTMLTableCaptionElement)node;
        return null;
    }
    public void setCaption(HTMLTableCaptionElement caption) throws DOMException
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.setCaption");
    }
    public HTMLElement createCaption()
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.createCaption");
	return null;
    }
    public void deleteCaption() 
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.deleteCaption");
    }
    /**
     * The head is the first direct section child with tag id 92. getTFoot does the same with 91,
     * and buildBodiesCollection takes every section with 34.
     */
    public HTMLTableSectionElement getTHead() {
        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling)
            if (node instanceof KDHTMLTableSectionElement)
                if (((KDHTMLTableSectionElement)node).m_tagId == 92)
                    return (KDHTMLTableSectionElement)node;
        return null;
    }
    /**
     * No head is created. An existing head is returned after the call is reported unsupported, and
     * without one the result is null.
     */
    public HTMLElement createTHead() 
    {
        HTMLTableSectionElement tHead = getTHead();
        if (tHead != null) {
            KDDOMImplementation.reportUnsupported("HTMLTableElement.createTHead");
        }
	return tHead;
    }
    public void setTHead(HTMLTableSectionElement tHead) throws DOMException 
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.setTHead");
    }
    public void deleteTHead() 
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.deleteTHead");
    }
    public HTMLTableSectionElement getTFoot() 
    {
        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling)
            if (node instanceof KDHTMLTableSectionElement)
                if (((KDHTMLTableSectionElement)node).m_tagId == 91)
                    return (KDHTMLTableSectionElement)node;
        return null;
    }
    public void setTFoot(HTMLTableSectionElement tFoot) throws DOMException 
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.setTFoot");
    }
    /**
     * Works the same as createTHead, but for the foot section.
     */
    public HTMLElement createTFoot() 
    {
        HTMLTableSectionElement tFoot = getTFoot();
        if (tFoot != null) {
            KDDOMImplementation.reportUnsupported("HTMLTableElement.createTFoot");
        }
	return tFoot;
    }
    public void deleteTFoot() 
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.deleteTFoot");
    }

    public HTMLCollection getTBodies() { return mBodies; }

    /**
     * Gathers every direct section child with tag id 34, in document order, into a fresh
     * collection that replaces any earlier one.
     */
    protected void buildBodiesCollection()
    {
        mBodies = new KDHTMLCollection(this);

        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling)
 	    if (node instanceof KDHTMLTableSectionElement &&
		((KDHTMLTableSectionElement)node).m_tagId == 34)
            mBodies.addItem(node);
    }

    public HTMLCollection getRows() { return mRows; }

    /**
     * Each section appends its own rows to the one shared collection, visited in document order.
     * Unlike mapSections, this does not move head rows ahead of the bodies.
     */
    protected void buildRowCollection()
    {
        mRows = new KDHTMLCollection(this);
        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling)
 	    if (node instanceof KDHTMLTableSectionElement)
		((KDHTMLTableSectionElement)node).getRows(mRows);
    }

    /**
     * The bodies are gathered before the rows, and both scans see only the children present when
     * parsing ends.
     */
    void loadChildrenCompleted(Parser parser)
    {
	buildBodiesCollection();
	buildRowCollection();
    }

    /**
     * Mapping order is the first head, then every body in document order, then the last foot. Any
     * further heads, sections with other tag ids and non-section children are skipped. The first
     * nonzero mappee result stops all mapping, also skips the foot, and becomes the return value;
     * otherwise the method returns 0.
     */
    protected int mapSections(KDMapChildrenArg mappee)
    {
        KDHTMLTableSectionElement thead = null;
        KDHTMLTableSectionElement tfoot = null;
	int pass, rv=0;

        KDNode firstChild = m_firstChild;
        KDNode child;

	// With no head, pass 0 maps nothing and only records the foot, and pass 1 then maps the
	// bodies. A nonzero rv ends both loops.
	for (pass=0; pass < 2 && rv==0; ++pass) {
            for (child=firstChild; child != null; child=(KDNode)child.getNextSibling())
	    {
		if (child instanceof KDHTMLTableSectionElement)
		{
		    KDHTMLTableSectionElement section = (KDHTMLTableSectionElement)child;
		    int tid = section.getTagId();

		    // The first thead is mapped before any tbody; tbodies are only
		    // mapped once the pass counter has reached 1

		    if (tid == 92) {
			if (thead == null) {
			    thead = section;
			    // When the head is the first child, pass is raised to 1 inside this same scan, so
			    // the bodies after it are mapped in one traversal and the outer loop then ends.
			    // Otherwise the scan stops here, and pass 1 maps all bodies, including any that
			    // come before the head.
			    if ((rv = mappee.mappee(thead)) != 0 || thead != firstChild)
				break;
			    ++pass;
			}
		    }
		    else if (tid == 91)
			tfoot = section;
		    else if (tid == 34 && pass >= 1)
			if ((rv = mappee.mappee(section)) != 0)
			    break;
		}
	    }
	}
	// Last non-null tfoot, if any
	if (tfoot != null && rv == 0)
	    rv = mappee.mappee(tfoot);
	return rv;
    }

    public HTMLElement insertRow(int index) throws DOMException
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.insertRow");
 	return null;
    }
    public void deleteRow(int index) throws DOMException
    {
        KDDOMImplementation.reportUnsupported("HTMLTableElement.deleteRow");
    }
	
    public KDHTMLTableElement(int tag_id) { super(tag_id); }
    protected KDHTMLTableElement(KDHTMLDocument document, int tagID) {super(document, tagID); } 
}
