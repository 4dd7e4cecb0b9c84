/*
 * Concrete quote element whose two constructors only forward to the generated base.
 */
package danger.kimba;

public 
class KDHTMLQuoteElement 
    extends KDHTMLQuoteElementGenerated
{
    public KDHTMLQuoteElement( int type)
    {
        super( type);
    }

    protected KDHTMLQuoteElement( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }

}
