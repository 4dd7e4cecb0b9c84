package danger.kimba;

public class KDHTMLUListElement extends KDHTMLUListElementGenerated {


    // Drawing

    int mSavedIndex;

    /**
     * Child list items read the style type and the sequence counter from the shared draw context.
     * The counter restarts at 1 for this list.
     */
    void beginDrawChildren(KDrawContext drawContext) {
        KDHTMLDocument doc = getDocument();
        KStyleContext styleCtx = getStyleCtx(doc);

        // Set the list-style-type in the draw-context for list items!!
        drawContext.listStyleType = styleCtx.getListStyleType();
        
        // When children are listitems we want to number them in order
        // so save previous and set index
        mSavedIndex    = drawContext.listSequence;
        drawContext.listSequence = 1;
        
        super.beginDrawChildren(drawContext);
    }

    void endDrawChildren(KDrawContext drawContext) {
        drawContext.listSequence = mSavedIndex;
        super.endDrawChildren(drawContext);
    }
    
    void drawChildren(KDrawContext drawContext) {
        KDHTMLDocument doc = getDocument();
        KStyleContext styleCtx = getStyleCtx(doc);
        // Set the list-style-type in the draw-context for list items!!
        drawContext.listStyleType = styleCtx.getListStyleType();

        super.drawChildren(drawContext);
    }

    public KDHTMLUListElement(int flags) {
        super(flags);
    }

    protected KDHTMLUListElement(KDHTMLDocument owner, int flags) {
        super(owner, flags);
    }

}
