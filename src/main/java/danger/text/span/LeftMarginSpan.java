package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * Takes room at the left of each line of its paragraph, and may draw in it. ll holds the line's
 * left margin spans, halo its halo spans.
 */
public interface LeftMarginSpan
{
	/**
	 * The left margin with this span's room added.
	 */
	int modifyLeftMargin(int margin, Object[] ll, Font font, CharSequence text, int spanStart, int lineStart, int lineEnd);

	/**
	 * Draws the span's part of the margin from x; returns the width it took.
	 */
	int drawLeftMargin(Pen pen, int x, int top, int baseline, int bottom, Object[] ll, CharSequence text, int spanStart, int lineStart, int lineEnd, Object[] halo);

	/**
	 * An indent: first for the paragraph's first line, rest for the others.
	 */
	public static class Standard implements LeftMarginSpan
	{
		private int mFirst;
		private int mRest;

		public Standard(int first, int rest)
		{
			mFirst = first;
			mRest = rest;
		}

		private int indent(CharSequence text, int spanStart, int lineStart)
		{
			// A line is a first line at the span's start or right after a CR or LF, so every
			// paragraph inside one span gets the first indent.
			boolean first = lineStart == spanStart || (lineStart > 0 && (text.charAt(lineStart - 1) == '\r' || text.charAt(lineStart - 1) == '\n'));
			return first ? mFirst : mRest;
		}

		public int modifyLeftMargin(int margin, Object[] ll, Font font, CharSequence text, int spanStart, int lineStart, int lineEnd)
		{
			return margin + indent(text, spanStart, lineStart);
		}

		public int drawLeftMargin(Pen pen, int x, int top, int baseline, int bottom, Object[] ll, CharSequence text, int spanStart, int lineStart, int lineEnd, Object[] halo)
		{
			// The same width as modifyLeftMargin, so the text starts just after the drawn room.
			int w = indent(text, spanStart, lineStart);
			if (halo != null) {
				// Only a halo background fills the indent; without one, nothing is drawn.
				CharacterSpan.Set.drawBlank(pen, x, w, top, baseline, bottom, halo);
			}
			return w;
		}
	}
}
