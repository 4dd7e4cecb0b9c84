package danger.text.span;

/**
 * Spanned text whose spans can be set and removed.
 */
public interface Spannable extends Spanned
{
	/**
	 * Attaches the span to start..end (moving it if it is attached already). The flags say what
	 * happens to text inserted at the span's edges when the text is edited: 1 (links, bitmaps)
	 * it stays outside; 2 (watchers) it joins at both edges; 11 (character styles) it joins at
	 * the end; 12 (paragraph styles) it joins at the start, and at the end unless the span ends
	 * with a line break. A span whose text is all deleted goes, unless it has flags 2.
	 */
	void setSpan(Object span, int start, int end, int flags);

	/**
	 * Afterwards getSpanStart gives -1 for the span.
	 */
	void removeSpan(Object span);
}
