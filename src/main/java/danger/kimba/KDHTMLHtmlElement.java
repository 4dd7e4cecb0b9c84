package danger.kimba;

/**
 * Document model element for <HTML>.
 */
public class KDHTMLHtmlElement extends KDHTMLHtmlElementGenerated
{

    //
    // KDDocument.
    //
    int draw(KDHTMLDocument doc)
    {
        // Returns 0, where head returns -1, so the draw result is not the same for these two
        // element types.
        return 0;
    }


    //
    //  Construction and destruction.
    //
    public KDHTMLHtmlElement(int type)
    {
        super(type);
    }

    protected KDHTMLHtmlElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
