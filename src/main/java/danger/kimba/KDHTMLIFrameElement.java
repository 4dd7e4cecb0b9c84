package danger.kimba;

import org.w3c.dom.Document;

/**
 * Document model node for HTML <IFRAME> element.
 */
public class KDHTMLIFrameElement extends KDHTMLIFrameElementGenerated
{

    //
    // KDObject
    //
    protected boolean hasName(String name)
    {
        boolean result = false;

        // This compares by value, so it matches any string equal to the one held in m_name.
        if (name == m_name || (name != null && name.equals(m_name))) {
            result = true;
        }

        return result;
    }


    //
    //  HTMLIFrameElement
    //
    public Document getContentDocument()
    {
        // Content documents are not supported here: this is reported and null is returned.
        KDDOMImplementation.reportUnsupported("HTMLIFrameElement.getContentDocument");
        return null;
    }


    //
    //  Construction and destruction.
    //
    public KDHTMLIFrameElement(int type)
    {
        super(type);
    }

    protected KDHTMLIFrameElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
