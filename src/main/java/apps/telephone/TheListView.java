package apps.telephone;

import danger.ui.ListView;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * TheListView just draws a background & rounded corners for a ListView.
 */
final class TheListView extends ListView {

	private static final int kRoundRectCornerSize = 5;
	
	protected final void drawBackground(Pen p, Rect rect) {
		p.setColor(getBackgroundColor());
		// The corner radius is smaller than in TheGroupBox (5 versus 7).
		p.fillRoundRect(rect, kRoundRectCornerSize, kRoundRectCornerSize);
	}
	
}
