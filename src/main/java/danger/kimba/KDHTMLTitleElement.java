/*
 * Gives the title element no text of its own: reading or setting its text goes straight to the
 * owning document's title.
 */
package danger.kimba;

public class KDHTMLTitleElement extends KDHTMLTitleElementGenerated {

    public String getText()
    {
        return getDocument().getTitle();
    }

    public void setText(String t)
    {
        getDocument().setTitle(t);
    }

    public KDHTMLTitleElement(int flags) {
        super(flags);
    }

    protected KDHTMLTitleElement(KDHTMLDocument owner, int flags) {
        super(owner, flags);
    }

}
