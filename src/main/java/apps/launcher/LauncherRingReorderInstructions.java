/*
 * Draws a fixed bitmap at the origin with a bold, outlined, transparent text box inset from the
 * corner on top of it. setSize keeps the text width equal to the view width minus a border on each
 * side; a width of 200 gives a text width of 190.
 */
package apps.launcher;

import danger.internal.ring.ReorderInstructions;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.StaticTextBox;

// Instructions shown while reordering: a picture with instruction text on top.

final class LauncherRingReorderInstructions extends ReorderInstructions {
  
  public final void setSize(int width, int height) {
    super.setSize(width, height);
    
    // resize our text
    mInstructionsText.setWidth(getWidth() - 2 * TEXT_BORDER);
  }
  
  public final void paint(Pen pen) {
    // The bitmap is drawn before the children, so the text appears over it.
    pen.drawBitmap(0, 0, mBitmap);

    paintChildren(pen);
  }

  LauncherRingReorderInstructions() {
    // do text
    mInstructionsText = new StaticTextBox();
    // Height follows the text, while setSize controls the width.
    mInstructionsText.setAutoResize(true);
    
    // we control layout
    mInstructionsText.setAutoReflowChildren(false);
    mInstructionsText.setPosition( TEXT_BORDER, TEXT_BORDER);
    
    mInstructionsText.setTransparent(true);
    mInstructionsText.setHasBorder(false);
    
    // instructions string resource
    mInstructionsText.setText(Launcher.sMe.getString(102));
    mInstructionsText.setFont(Font.findBoldOutlineSystemFont());
    
    mInstructionsText.show();
    // Added as a child so that paintChildren draws it.
    addChild(mInstructionsText);
    
    // do bitmap (reorder art resource)
    mBitmap = Launcher.sMe.getBitmap(17);
  }
  
  private StaticTextBox mInstructionsText;
  
  private final static int WHEEL_GRAPHIC_X = 75;
  private final static int WHEEL_GRAPHIC_CENTER_Y = 184;
  /**
   * The inset in pixels on the left, top and right of the text.
   */
  private final static int TEXT_BORDER = 5;
  
  private Bitmap mBitmap;
  
}
