package danger.text.span;

/**
 * Takes room at the right of each line of its paragraph.
 */
public interface RightMarginSpan
{
	/**
	 * The right margin with this span's room added.
	 */
	int modifyRightMargin(int margin);

	/**
	 * Adds the same fixed width to any margin it is given, so width 0 leaves the margin unchanged.
	 */
	public static class Standard implements RightMarginSpan
	{
		private int mWidth;

		public Standard(int width)
		{
			mWidth = width;
		}

		public int modifyRightMargin(int margin)
		{
			return margin + mWidth;
		}
	}
}
