/*
 * Table section element that collects its row children into collections and skips any other child
 * node; inserting or deleting a row only reports the call as unsupported.
 */
package danger.kimba;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLCollection;
import org.w3c.dom.html2.HTMLElement;

public class KDHTMLTableSectionElement extends KDHTMLTableSectionElementGenerated {
    /**
     * Fills a caller-supplied collection by walking the internal child links directly, appending
     * only KDHTMLTableRowElement children in document order.
     */
    protected void getRows(KDHTMLCollection resultColl) {
        KDNode child = m_firstChild;
        while(child != null) {
            if(child instanceof KDHTMLTableRowElement) {
                resultColl.addItem(child);
            }
            child = child.m_nextSibling;
        }
    }

    public HTMLCollection getRows() {
	// Builds a new collection on every call, walking the children with the DOM getters and letting
	// the cast filter out non-rows.
	KDHTMLCollection rows = new KDHTMLCollection(this);
	for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
	    try {
		rows.addItem((KDHTMLTableRowElement) child);
	    } catch (ClassCastException e) {
		// not a row, skip it
	    }
	}
	return rows;
    }


    public HTMLElement insertRow(int index) throws DOMException {
	// Returns null after reporting, so the caller gets no row element.
	KDDOMImplementation.reportUnsupported("HTMLTableSectionElement.insertRow");
	return null;
    }
    public void deleteRow(int index) throws DOMException {
	KDDOMImplementation.reportUnsupported("HTMLTableSectionElement.deleteRow");
    }



    public KDHTMLTableSectionElement(int nodeFlags) {
        super(nodeFlags);
    }

    protected KDHTMLTableSectionElement(KDHTMLDocument doc, int nodeFlags) {
        super(doc, nodeFlags);
    }
}
