/*
 * Gives a map element name matching and a fresh collection of its area elements.
 */
package danger.kimba;

import org.w3c.dom.html2.HTMLCollection;

public class KDHTMLMapElement extends KDHTMLMapElementGenerated {
    /**
     * Compares by string content, so an equal String matches m_name.
     */
    protected boolean hasName(String qName) {
        // A null qName matches only when m_name is also null.
        return (qName == m_name || (qName != null && qName.equals(m_name)));
    }

    /**
     * Builds a new collection on each call, adding every KDHTMLAreaElement that mapChildren
     * visits; mappee returns 0 for each node.
     */
    public HTMLCollection getAreas() {
        KDHTMLCollection coll = new KDHTMLCollection(this);

        class gatherAreasMappee implements KDMapChildrenArg {
            protected KDHTMLCollection mCollection;

            public int mappee(KDNode node) {
                if (node instanceof KDHTMLAreaElement)
                    mCollection.addItem(node);
                return 0;
            }

            gatherAreasMappee(KDHTMLCollection collection) {
                mCollection = collection;
            }
        }
        mapChildren(new gatherAreasMappee(coll));
        return coll;
    }

    public KDHTMLMapElement(int type) {
        super(type);
    }

    protected KDHTMLMapElement(KDHTMLDocument owner, int type) {
        super(owner, type);
    }
}
