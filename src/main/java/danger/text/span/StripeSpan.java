package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * The bar beside quoted text: a 2-pixel stripe down the left of each line, 4 pixels before the
 * text.
 */
public class StripeSpan implements LeftMarginSpan
{
	private static final int kStripe = 2;
	/**
	 * 2 pixels of stripe plus 4 pixels of gap before the text.
	 */
	private static final int kWidth = 6;

	public int modifyLeftMargin(int margin, Object[] ll, Font font, CharSequence text, int spanStart, int lineStart, int lineEnd)
	{
		return margin + kWidth;
	}

	public int drawLeftMargin(Pen pen, int x, int top, int baseline, int bottom, Object[] ll, CharSequence text, int spanStart, int lineStart, int lineEnd, Object[] halo)
	{
		if (halo != null) {
			// With a halo, the whole 6-pixel strip is blanked first and the stripe is drawn over
			// it.
			CharacterSpan.Set.drawBlank(pen, x, kWidth, top, baseline, bottom, halo);
		}
		pen.fillRect(x, top, x + kStripe, bottom);
		// The same width that modifyLeftMargin adds, so drawing and layout agree.
		return kWidth;
	}
}
