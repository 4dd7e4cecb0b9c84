/*
 * Concrete paragraph element whose two constructors only forward to the generated base.
 */
package danger.kimba;

public 
class KDHTMLParagraphElement 
    extends KDHTMLParagraphElementGenerated
{
    public KDHTMLParagraphElement( int type)
    {
        super( type);
    }

    protected KDHTMLParagraphElement( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }

}
