/*
 * In loadAttributesCompleted, a meta element whose name (or, when the name is empty, its
 * http-equiv) equals "refresh" in any letter case hands its non-empty content to the owning
 * document's setMetaRefresh. The superclass step then runs in every case.
 */
package danger.kimba;

public class KDHTMLMetaElement
extends KDHTMLMetaElementGenerated
{
    void loadAttributesCompleted(Parser parser)
    {
        String name = getName();
        if (KDDOMImplementation.isEmptyValue(name)) {
            name = getHttpEquiv();
        }
        if ("refresh".equalsIgnoreCase(name)) {
            String content = getContent();
            if (!KDDOMImplementation.isEmptyValue(content)) {
                KDHTMLDocument doc = (KDHTMLDocument)getDocument();
                doc.setMetaRefresh(content);
            }
        }
        super.loadAttributesCompleted(parser);
    }

    public KDHTMLMetaElement(int type)
    {
        super(type);
    }

    protected KDHTMLMetaElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
