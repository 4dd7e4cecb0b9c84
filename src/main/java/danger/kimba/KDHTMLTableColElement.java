/*
 * Table column element class with no code of its own; all behaviour comes from its generated base.
 */
package danger.kimba;

public class KDHTMLTableColElement extends KDHTMLTableColElementGenerated
{
    public KDHTMLTableColElement(int type)
    {
	super(type);
    }

    protected KDHTMLTableColElement(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
