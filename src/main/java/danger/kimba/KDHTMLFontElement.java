/*
 * A concrete font element that only forwards its index, and optionally an owning document, to its
 * generated base.
 */
package danger.kimba;

public class KDHTMLFontElement extends KDHTMLFontElementGenerated {

    public KDHTMLFontElement(int index) {
        super(index);
    }

    protected KDHTMLFontElement(KDHTMLDocument owner, int index) {
        super(owner,index);
    }

}
