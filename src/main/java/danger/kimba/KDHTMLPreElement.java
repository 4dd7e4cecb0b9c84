/*
 * Concrete pre element whose two constructors only forward to the generated base.
 */
package danger.kimba;

public 
class KDHTMLPreElement 
    extends KDHTMLPreElementGenerated
{
    public KDHTMLPreElement( int type)
    {
        super( type);
    }

    protected KDHTMLPreElement( KDHTMLDocument ownerDocument, int type)
    {
        super( ownerDocument, type);
    }

}
