/*
 * Sets up list numbering for an ordered list while its children draw. The shared draw context's
 * list counter is saved, replaced by the start attribute (0 becomes 1) and restored afterwards, so
 * a nested list leaves the enclosing list's numbering unchanged.
 */
package danger.kimba;

public class KDHTMLOListElement
extends KDHTMLOListElementGenerated
{
    /**
     * Saved list sequence, before drawing the first child.
     */
    int mSavedIndex;

    void beginDrawChildren(KDrawContext drawContext)
    {
        KDHTMLDocument doc = (KDHTMLDocument)getDocument();
        KStyleContext styleCtx = getStyleCtx(doc);

        mSavedIndex = drawContext.listSequence;
        drawContext.listSequence = getStart();
        // A start of 0, which is also the value when none was loaded, becomes 1; start = 5 stays
        // 5.
        if (drawContext.listSequence == 0) {
            drawContext.listSequence = 1;
        }
        drawContext.listStyleType = styleCtx.getListStyleType();

        super.beginDrawChildren(drawContext);
    }

    void endDrawChildren(KDrawContext drawContext)
    {
        drawContext.listSequence = mSavedIndex;

        super.endDrawChildren(drawContext);
    }

    void drawChildren(KDrawContext drawContext)
    {
        KDHTMLDocument doc = (KDHTMLDocument)getDocument();
        KStyleContext styleCtx = getStyleCtx(doc);

        // Saves the counter and origin in locals, so this path does not use mSavedIndex; with an
        // outer counter at 3 and start = 5, children see 5 and the outer list gets 3 back.
        int saveLiIndex = drawContext.listSequence;
        int ox = drawContext.ox;
        int oy = drawContext.oy;
        drawContext.ox += mx; drawContext.oy += my;

        drawContext.listStyleType = styleCtx.getListStyleType();
        drawContext.listSequence = getStart();
        if (drawContext.listSequence == 0) {
            drawContext.listSequence = 1;
        }

        for (KDNode node = m_firstChild; node != null; node = node.m_nextSibling) {
            node.draw(drawContext);
        }

        drawContext.listSequence = saveLiIndex;
        drawContext.ox = ox;
        drawContext.oy = oy;
    }

    public KDHTMLOListElement(int type)
    {
        super(type);
    }

    protected KDHTMLOListElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
