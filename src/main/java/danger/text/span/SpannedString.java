package danger.text.span;

/**
 * Spanned text that does not change.
 */
public class SpannedString implements Spanned
{
	/**
	 * No method here sets or removes spans, so the content stays as it was built.
	 */
	private SpannableString mContent;

	public SpannedString(String text)
	{
		mContent = new SpannableString(text);
	}

	/**
	 * A copy of the text and its spans.
	 */
	public SpannedString(Spanned text)
	{
		mContent = new SpannableString(text);
	}

	public int length()
	{
		return mContent.length();
	}

	public char charAt(int index)
	{
		return mContent.charAt(index);
	}

	public CharSequence subSequence(int start, int end)
	{
		// The piece is copied again into a new SpannedString, so it cannot be changed either.
		return new SpannedString((Spanned) mContent.subSequence(start, end));
	}

	public String toString()
	{
		return mContent.toString();
	}

	public int getSpanStart(Object span)
	{
		return mContent.getSpanStart(span);
	}

	public int getSpanEnd(Object span)
	{
		return mContent.getSpanEnd(span);
	}

	public int getSpanFlags(Object span)
	{
		return mContent.getSpanFlags(span);
	}

	public Object[] getSpansOverlapping(int start, int end, Object type)
	{
		return mContent.getSpansOverlapping(start, end, type);
	}

	public Object[] getAllSpans(Class type)
	{
		return mContent.getAllSpans(type);
	}

	public int nextSpanTransition(int start, int limit, Object type)
	{
		return mContent.nextSpanTransition(start, limit, type);
	}
}
