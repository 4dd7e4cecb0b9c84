package danger.text.span;

/**
 * Text with markup objects (spans) attached to ranges of it.
 */
public interface Spanned extends CharSequence
{
	/**
	 * Start of the span, or -1 when it is not attached.
	 */
	int getSpanStart(Object span);

	int getSpanEnd(Object span);

	/**
	 * The flags given to setSpan; see Spannable.setSpan for their meanings.
	 */
	int getSpanFlags(Object span);

	/**
	 * The spans that overlap start..end (an empty span counts at its position), in the order they
	 * were set; with a Class as type only the spans of that class. Null when there are none.
	 */
	Object[] getSpansOverlapping(int start, int end, Object type);

	/**
	 * Every span of the class (all spans for null), or null when there are none.
	 */
	Object[] getAllSpans(Class type);

	/**
	 * The first position after start, and before limit, where a span of the type begins or ends;
	 * limit when there is none.
	 */
	int nextSpanTransition(int start, int limit, Object type);
}
