package danger.kimba;

import org.w3c.dom.Node;

/**
 * Base of the element classes. mSpecified keeps one bit per attribute id (bit 1 << id) for the
 * attributes that the page or a script has set; bit 1 is the focusable-added flag of KDHTMLElement.
 */
abstract class KDElement extends KDElementGenerated
{
    /**
     * Only ids 0 to 31 fit, and the focusable-added flag shares these bits.
     */
    int mSpecified;

    public short getNodeType()
    {
	return Node.ELEMENT_NODE;
    }
}
