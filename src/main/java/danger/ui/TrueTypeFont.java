/*
 * Renders single characters through AWT with a font derived from a SimTypeface. Widths, ascent and
 * descent come from AWT font metrics, and the line gap is reported as 0.
 */
package danger.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

public class TrueTypeFont extends DeviceFont
{

  char  chars[];
  java.awt.Font ttf;
  FontMetrics   metrics;


  public boolean directRender(char c, int x, int y, Pen pen)
  {

    SimPen  simpen = (SimPen) pen;

    Graphics g     = simpen.mGraphics;
    g.setFont(ttf);
    // Every call reuses the one-element chars buffer. The y coordinate is the text baseline,
    // offset by the pen's origin.
    chars[0] = c;
    g.drawChars(chars, 0, 1, 
                simpen.mLeft + x, simpen.mTop + y);
    return true;
  }

  public int directCharWidth(int c)
  {
    return metrics.charWidth(c);
  }


  public int getAscent()
  {
    return metrics.getAscent();
  }


  public int getDescent()
  {
    return metrics.getDescent(); 
  }



  public int getGap()
  {
    return 0;
  }


  void dispose()
  {
    ttf = null;
  }

  private final void initChars()
  {
    chars = new char[1];
  }

  TrueTypeFont(SimTypeface face, int size, int style, 
               String fontname)
  {

    super(null, fontname, null, null,
          face.getFamily(), size,
          style);

    initChars();

    // The AWT font is always derived as plain at the requested size; the style argument reaches
    // only the superclass.
    ttf = face.face.deriveFont(java.awt.Font.PLAIN, size);
    metrics = Toolkit.getDefaultToolkit().getFontMetrics(ttf);
  }

}
