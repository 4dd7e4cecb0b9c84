package danger.kimba;

/**
 * Base of the document class. mSpecified keeps one bit per attribute id (bit 1 << id) for the
 * document attributes read from the page.
 */
abstract class KDDocument extends KDDocumentGenerated
{
    /**
     * Bit 1 << id fits in an int only for ids 0 to 31.
     */
    int mSpecified;

    public String getNodeName()
    {
	return "#document";
    }
}
