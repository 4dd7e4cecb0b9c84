/*
 * Contract for elements that can hold UI focus: document geometry, hit testing, moving to the next
 * or previous focusable child, and taking or losing focus.
 */
package danger.kimba;

import danger.ui.Point;
import danger.ui.Rect;

interface Focusable {
    void getDocumentXY(Point outPoint);
    void getDocumentRect(Rect outRect);
    int getBaseline();
    int getCenterX();
    void invalidate();

    KDNode getNode();
    boolean intersects(int left, int top, int right, int bottom);
    KDHTMLElement getNextFocusableChild(KDHTMLElement fromLeaf);
    KDHTMLElement getPreviousFocusableChild(KDHTMLElement fromLeaf);
    void takeUIFocus(boolean force);
    void loseUIFocus();
    boolean canTakeUIFocus(); // stuff like scrollers should be unfocusable
    void setFocusableAdded(boolean b);
    boolean getFocusableAdded();
}
