package danger.text.span;

/**
 * Spanned text whose spans can be set and removed.
 */
public interface Spannable extends Spanned
{
	/**
	 * Attaches the span to start..end (moving it if it is attached already). With flags 1 text
	 * inserted at either end of the span stays outside it, and the span goes when its text is
	 * deleted; with other flags text inserted at its end joins it.
	 */
	void setSpan(Object span, int start, int end, int flags);

	void removeSpan(Object span);
}
