package danger.kimba;

import org.w3c.dom.Node;

/**
 * Concrete table cell element. It adds the cellIndex computation on top of the generated base
 * class.
 */
public class KDHTMLTableCellElement extends KDHTMLTableCellElementGenerated
{
    /* position of this cell among its parent's cells, or -1 if detached */
    public int getCellIndex()
    {
        // A cell that has not been inserted into the tree has no parent, which leads to the -1
        // result.
        KDNode parent_ = (KDNode)getParentNode();
        if (parent_ == null) {
            return -1;
        }
        int count = 0;
        // Counts only preceding cell siblings. For example, a text node placed before this cell
        // does not raise the index.
        for (Node n = parent_.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n == this) {
                return count;
            }
            if (n instanceof KDHTMLTableCellElement) {
                ++count;
            }
        }
        // Only reached if the parent's child list does not contain this node.
        return -1;
    }

    public KDHTMLTableCellElement(int type)
    {
	super(type);
    }

    protected KDHTMLTableCellElement(KDHTMLDocument owner_document, int type)
    {
	super(owner_document, type);
    }
}
