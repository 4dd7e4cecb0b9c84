package danger.text.span;

import danger.ui.Pen;

/**
 * Draws over each line of its paragraph once the text is drawn. x is the line's left, lm and rm
 * the left and right margins, sl and sr where the text starts and ends inside them, width the
 * line's width.
 */
public interface ParagraphOverlaySpan
{
	/**
	 * Called once for each line of the paragraph; top, baseline and bottom place that line
	 * vertically.
	 */
	void overlay(Pen pen, int x, int lm, int sl, int rm, int sr, int width, int top, int baseline, int bottom, Object[] halo);
}
