package danger.text.span;

/**
 * A text style over a range: a sum of 1 underline, 2 bold, 4 italic, 16 hollow (outline),
 * 256 monospace, 512 strike-through.
 */
public interface StyleSpan extends CharacterSpan
{
	int getStyle();

	public static class Standard implements StyleSpan
	{
		private int mStyle;

		/**
		 * style is a sum of the values above; for example, 6 is bold italic.
		 */
		public Standard(int style)
		{
			mStyle = style;
		}

		public int getStyle()
		{
			return mStyle;
		}
	}
}
