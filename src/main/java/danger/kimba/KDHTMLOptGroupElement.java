/*
 * Concrete element class whose two constructors only forward to the generated superclass that
 * handles its attributes.
 */
package danger.kimba;

public class KDHTMLOptGroupElement
extends KDHTMLOptGroupElementGenerated
{
    public KDHTMLOptGroupElement(int type)
    {
        super(type);
    }

    protected KDHTMLOptGroupElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
