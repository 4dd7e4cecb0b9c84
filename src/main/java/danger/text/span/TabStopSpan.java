package danger.text.span;

/**
 * A tab stop for the lines of its paragraph, in pixels from the left margin.
 */
public interface TabStopSpan
{
	int getTabStop();

	public static class Standard implements TabStopSpan
	{
		private int mTabStop;

		/**
		 * Measured from the left margin, not from the line's left edge.
		 */
		public Standard(int tabStop)
		{
			mTabStop = tabStop;
		}

		public int getTabStop()
		{
			return mTabStop;
		}
	}
}
