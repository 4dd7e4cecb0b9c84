/*
 * Table caption element class with no code of its own; all behaviour comes from its generated
 * base.
 */
package danger.kimba;

public class KDHTMLTableCaptionElement extends KDHTMLTableCaptionElementGenerated
{
    public KDHTMLTableCaptionElement(int type)
    {
	super(type);
    }

    protected KDHTMLTableCaptionElement(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
