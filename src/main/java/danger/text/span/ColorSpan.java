package danger.text.span;

/**
 * Text and background colours (0xRRGGBB) over a range; each applies only when it is set.
 */
public interface ColorSpan extends CharacterSpan
{
	int getForeground();

	boolean hasForeground();

	int getBackground();

	boolean hasBackground();

	public static class Standard implements ColorSpan
	{
		/**
		 * The colours count only when their flag is true, so a 0 with a false flag means unset,
		 * not black.
		 */
		private int mForeground;
		private boolean mHasForeground;
		private int mBackground;
		private boolean mHasBackground;

		public Standard(int foreground, boolean hasForeground, int background, boolean hasBackground)
		{
			mForeground = foreground;
			mHasForeground = hasForeground;
			mBackground = background;
			mHasBackground = hasBackground;
		}

		public int getForeground()
		{
			return mForeground;
		}

		public boolean hasForeground()
		{
			return mHasForeground;
		}

		public int getBackground()
		{
			return mBackground;
		}

		public boolean hasBackground()
		{
			return mHasBackground;
		}
	}
}
