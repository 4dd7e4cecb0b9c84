/*
 * Computes a table row's indices and its cell list by walking up to the row's section and the
 * table above it; inserting or deleting cells only reports the call unsupported.
 */
package danger.kimba;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLCollection;
import org.w3c.dom.html2.HTMLElement;
import org.w3c.dom.html2.HTMLTableSectionElement;

public class KDHTMLTableRowElement extends KDHTMLTableRowElementGenerated
{
    /**
     * Counts head rows first, then body sections in document order, using KUtils.getNumberChildren
     * for each earlier section. Example: a head with 2 children and a first body with 3 put a row
     * at section index 1 of the second body at 2 + 3 + 1 = 6. A foot row counts every body before
     * it. The result is -1 when there is no section index or no table.
     */
    public int getRowIndex()
    {
	int sectionRowIndex;

	if ((sectionRowIndex = getSectionRowIndex()) == -1)
	    return -1;

	Node thisSection = getParentNode();

	KDHTMLTableElement table = (KDHTMLTableElement)thisSection.getParentNode();

	if (table == null)
	    return -1;

	Node tHead = table.getTHead();

	if (tHead == thisSection) return sectionRowIndex;

	int rowCount = 0;
	if (tHead != null)
	    rowCount += KUtils.getNumberChildren(tHead);

	Node tFoot = table.getTFoot();

	for (Node section = table.getFirstChild(); section != null; section = section.getNextSibling())
	    if (section instanceof HTMLTableSectionElement && section != tHead && section != tFoot) {
		if (section == thisSection) break;
		rowCount += KUtils.getNumberChildren(section);
	    }

	return rowCount + sectionRowIndex;
    }

    public int getSectionRowIndex()
    {
	return KUtils.getParentIndex(this);
    }

    /**
     * Builds a fresh collection on each call. Children that are not KDHTMLTableCellElement are
     * skipped by catching the failed cast.
     */
    public HTMLCollection getCells()
    {
	KDHTMLCollection collection = new KDHTMLCollection(this);
	for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
	    try {
		collection.addItem((KDHTMLTableCellElement)child);
	    } catch (ClassCastException e) {}
	return collection;
    }

    public HTMLElement insertCell(int index) throws DOMException
    {
        KDDOMImplementation.reportUnsupported("HTMLTableRowElement.insertCell");
 	return null;
    }
    public void deleteCell(int index) throws DOMException
    {
        KDDOMImplementation.reportUnsupported("HTMLTableRowElement.deleteCell");
    }

    public KDHTMLTableRowElement(int tag_id) { super(tag_id); }
    protected KDHTMLTableRowElement(KDHTMLDocument document, int tagID) {super(document, tagID); } 
 }
