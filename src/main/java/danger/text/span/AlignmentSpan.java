package danger.text.span;

/**
 * Paragraph alignment: 0 left, 1 centred, 2 right.
 */
public interface AlignmentSpan
{
	int getAlignment();

	public static class Standard implements AlignmentSpan
	{
		private int mAlignment;

		public Standard(int alignment)
		{
			// Not range-checked; any int is kept as given.
			mAlignment = alignment;
		}

		public int getAlignment()
		{
			return mAlignment;
		}
	}
}
