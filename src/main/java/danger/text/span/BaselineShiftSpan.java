package danger.text.span;

import danger.ui.Font;

/**
 * Raises or lowers text from the baseline.
 */
public interface BaselineShiftSpan extends CharacterSpan
{
	/**
	 * Pixels to move the baseline down (negative: up) for text in the font.
	 */
	int getBaselineShift(Font font);

	public static class Superscript implements BaselineShiftSpan
	{
		public int getBaselineShift(Font font)
		{
			// A third of the ascent up: with ascent 9 the shift is -3.
			return -(font.getAscent() / 3);
		}
	}

	public static class Subscript implements BaselineShiftSpan
	{
		public int getBaselineShift(Font font)
		{
			return font.getAscent() / 3;
		}
	}
}
