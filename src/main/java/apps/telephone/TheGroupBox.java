package apps.telephone;

import danger.ui.GroupBox;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * TheGroupBox just draws a background & rounded corners for a GroupBox.
 */
final class TheGroupBox extends GroupBox {
	
	private static final int kRoundRectCornerSize = 7;
	
	protected final void drawBackground(Pen p, Rect rect) {
		p.setColor(getBackgroundColor());
		// The corner size is used for both arc dimensions, giving circular corners.
		p.fillRoundRect(rect, kRoundRectCornerSize, kRoundRectCornerSize);
	}
	
}
