package danger.kimba;

/**
 * Document model element for <HEAD>.
 */
public class KDHTMLHeadElement extends KDHTMLHeadElementGenerated
{

    //
    //  KDDocument.
    //
    int draw(KDHTMLDocument doc)
    {
        // Head is never drawn; the -1 result sets it apart from the 0 that the html element
        // returns.
        return -1;
    }


    //
    //  Construction and destruction.
    //
    public KDHTMLHeadElement(int type)
    {
        super(type);
    }

    protected KDHTMLHeadElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
