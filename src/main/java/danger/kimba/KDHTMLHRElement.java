/*
 * Draws a horizontal rule as a strip whose height is the sum of the top and bottom border widths.
 */
package danger.kimba;

public class KDHTMLHRElement
  extends KDHTMLHRElementGenerated
{
  // draws the rule as a background and border strip centered vertically
  //
  protected int reallyDraw(KDrawContext drawContext, KStyleContext styleCtx, int x, int y)
    {
      // E.g. mHeight 10 with borders of 1 and 1 gives thickness 2 and moves y down by 4, centering
      // the strip.
      int thickness = styleCtx.getBorderTopWidth() + styleCtx.getBorderBottomWidth();
      y += (mHeight - thickness) / 2;
      drawContext.drawBackground(this, styleCtx, x, y, mWidth, thickness);
      drawContext.drawBorders(this, styleCtx, x, y, mWidth, thickness);
      
      return 0;
    }

  protected KDHTMLHRElement(KDHTMLDocument ownerDocument, int type)
    { super(ownerDocument, type); }

}
