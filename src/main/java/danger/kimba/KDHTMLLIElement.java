/*
 * Draws a list item, keeping the list counter in the shared draw context and choosing its marker
 * from the style.
 */
package danger.kimba;

public class KDHTMLLIElement extends KDHTMLLIElementGenerated {
    /**
     * A nonzero value restarts the count before drawing, and the counter is advanced afterwards.
     * So value 5 numbers this item 5 and the next one 6, while value 0 keeps the running count.
     */
    int draw(KDrawContext context) {
        int new_seq = getValue();
        if (new_seq != 0)
            context.listSequence = new_seq;
        int rv = super.draw(context);
        ++context.listSequence;
        return rv;
    }

    int reallyDraw(KDrawContext context, KStyleContext style, int x, int y) {
        context.drawBackground(this, style, x, y, mWidth, mHeight);
        context.drawBorders(this, style, x, y, mWidth, mHeight);
        // Position 0 moves the marker one line height left of x.
        if (style.getListStylePosition() == 0) {
            x -= context.computeLineHeight(style);
        }
        // Type 8 draws no marker, 3 to 7 draw the counter, and any other type draws a bullet.
        switch(style.getListStyleType()) {
        case 8:
            // no marker
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // numbered styles draw the sequence index
            context.drawIndex(style, x, y, context.listSequence);
            break;
        default:
            context.drawBullet(style, x, y);
            break;
        }
        return 0;
    }

    public KDHTMLLIElement(int type) {
        super(type);
    }

    protected KDHTMLLIElement(KDHTMLDocument owner, int type) {
        super(owner, type);
    }
}
