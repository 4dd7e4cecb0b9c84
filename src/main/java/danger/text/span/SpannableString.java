package danger.text.span;

import java.util.Vector;

/**
 * A string with spans that can be set and removed.
 */
public class SpannableString implements Spannable
{
	protected StringBuffer mText;
	/**
	 * mSpans and mRanges are parallel, with index i of each describing the same span. Every add or
	 * remove must touch both.
	 */
	private Vector mSpans = new Vector();
	/** For each span: start, end, flags. */
	private Vector mRanges = new Vector();

	public SpannableString(String text)
	{
		mText = new StringBuffer(text);
	}

	/**
	 * A copy of the text and its spans.
	 */
	public SpannableString(Spanned text)
	{
		this(text, 0, text.length(), "");
	}

	/**
	 * prefix followed by text start..end, with text's spans (cut to the range) moved along.
	 */
	private SpannableString(Spanned text, int start, int end, String prefix)
	{
		// Spans are cut to start..end and shifted by prefix.length() - start. For example, span
		// 2..8 copied from 5..10 with prefix "ab" becomes 2..5.
		mText = new StringBuffer(prefix);
		mText.append(text.toString().substring(start, end));
		// The span objects are shared with the source, but ranges are kept per string, so moving a
		// span here does not move it there.
		Object[] spans = text.getSpansOverlapping(start, end, null);
		// getSpansOverlapping gives null, not an empty array, when nothing overlaps.
		if (spans != null) {
			for (int i = 0; i < spans.length; i++) {
				int s = Math.max(text.getSpanStart(spans[i]), start) - start + prefix.length();
				int e = Math.min(text.getSpanEnd(spans[i]), end) - start + prefix.length();
				setSpan(spans[i], s, e, text.getSpanFlags(spans[i]));
			}
		}
	}

	public int length()
	{
		return mText.length();
	}

	public char charAt(int index)
	{
		return mText.charAt(index);
	}

	public CharSequence subSequence(int start, int end)
	{
		return new SpannableString(this, start, end, "");
	}

	public String toString()
	{
		return mText.toString();
	}

	/**
	 * A new string of prefix and this text, with the spans moved along.
	 */
	public SpannableString prefixWith(String prefix)
	{
		return new SpannableString(this, 0, length(), prefix);
	}

	/**
	 * A new string of this text and suffix, with the same spans.
	 */
	public SpannableString suffixWith(String suffix)
	{
		// Spans keep their positions, so the suffix lies outside every span, even those that would
		// join at the end on an edit.
		SpannableString s = new SpannableString(this);
		s.mText.append(suffix);
		return s;
	}

	//	----------------------------------------------------------------	spans

	private int[] range(Object span)
	{
		int i = indexOf(span);
		return (i < 0) ? null : (int[]) mRanges.elementAt(i);
	}

	private int indexOf(Object span)
	{
		for (int i = 0, n = mSpans.size(); i < n; i++) {
			// Compared by identity: two equal span objects are still separate spans.
			if (mSpans.elementAt(i) == span) {
				return i;
			}
		}
		return -1;
	}

	public synchronized void setSpan(Object span, int start, int end, int flags)
	{
		// Setting an attached span again updates its range in place, so it keeps its place in the
		// set order.
		int[] r = range(span);
		if (r == null) {
			mSpans.addElement(span);
			mRanges.addElement(new int[] { start, end, flags });
		} else {
			r[0] = start;
			r[1] = end;
			r[2] = flags;
		}
	}

	public synchronized void removeSpan(Object span)
	{
		int i = indexOf(span);
		if (i >= 0) {
			mSpans.removeElementAt(i);
			mRanges.removeElementAt(i);
		}
	}

	public synchronized int getSpanStart(Object span)
	{
		int[] r = range(span);
		return (r == null) ? -1 : r[0];
	}

	public synchronized int getSpanEnd(Object span)
	{
		int[] r = range(span);
		return (r == null) ? -1 : r[1];
	}

	public synchronized int getSpanFlags(Object span)
	{
		int[] r = range(span);
		// 0 when the span is not attached.
		return (r == null) ? 0 : r[2];
	}

	private static boolean isType(Object span, Object type)
	{
		// A type that is not a Class, including null, matches every span.
		return type == null || !(type instanceof Class) || ((Class) type).isInstance(span);
	}

	public synchronized Object[] getSpansOverlapping(int start, int end, Object type)
	{
		Vector found = new Vector();
		for (int i = 0, n = mSpans.size(); i < n; i++) {
			int[] r = (int[]) mRanges.elementAt(i);
			// A span counts when it shares a character with start..end. An empty span also counts
			// when it lies within start..end with the edges included. An empty query counts any
			// span that holds it, edges included. For example, span 3..5 does not overlap 5..7 but
			// does overlap 5..5.
			boolean overlaps = (r[0] < end && r[1] > start)
				|| (r[0] == r[1] && r[0] >= start && r[0] <= end)
				|| (start == end && r[0] <= start && start <= r[1]);
			if (overlaps && isType(mSpans.elementAt(i), type)) {
				found.addElement(mSpans.elementAt(i));
			}
		}
		return toArray(found);
	}

	public synchronized Object[] getAllSpans(Class type)
	{
		Vector found = new Vector();
		for (int i = 0, n = mSpans.size(); i < n; i++) {
			if (isType(mSpans.elementAt(i), type)) {
				found.addElement(mSpans.elementAt(i));
			}
		}
		return toArray(found);
	}

	private static Object[] toArray(Vector v)
	{
		// Null, not an empty array, when nothing is found.
		if (v.size() == 0) {
			return null;
		}
		Object[] a = new Object[v.size()];
		v.copyInto(a);
		return a;
	}

	public synchronized int nextSpanTransition(int start, int limit, Object type)
	{
		// Only edges strictly after start count. For example, spans 2..6 and 4..9 with start 2 and
		// limit 10 give 4.
		int next = limit;
		for (int i = 0, n = mSpans.size(); i < n; i++) {
			if (!isType(mSpans.elementAt(i), type)) {
				continue;
			}
			int[] r = (int[]) mRanges.elementAt(i);
			if (r[0] > start && r[0] < next) {
				next = r[0];
			}
			if (r[1] > start && r[1] < next) {
				next = r[1];
			}
		}
		return next;
	}

	//	----------------------------------------------------------------	editing, for TextBuffer

	/**
	 * Replaces the text from start to end by s and moves the spans: positions after the change
	 * shift, positions inside deleted text go to its start, and text inserted at a span's edge
	 * joins it as its flags say (see Spannable.setSpan). A span whose text is all deleted goes,
	 * unless it has flags 2.
	 */
	protected synchronized void replace(int start, int end, String s)
	{
		int n = mSpans.size();
		// Joining is decided on the text before the change, because this edit may delete the last
		// character of a paragraph span.
		boolean[] startJoins = new boolean[n];
		boolean[] endJoins = new boolean[n];
		for (int i = 0; i < n; i++) {
			int[] r = (int[]) mRanges.elementAt(i);
			int flags = r[2];
			startJoins[i] = flags == 2 || flags == 12;
			// Flags 12 joins at its end unless its last character is a line break. An empty span
			// at 0 joins.
			endJoins[i] = flags == 2 || flags == 11
				|| (flags == 12 && (r[1] == 0 || (mText.charAt(r[1] - 1) != '\r' && mText.charAt(r[1] - 1) != '\n')));
		}
		mText.replace(start, end, s);
		int added = s.length();
		// Runs backwards so that removing element i does not shift the indexes still to visit.
		for (int i = n - 1; i >= 0; i--) {
			int[] r = (int[]) mRanges.elementAt(i);
			boolean wasEmpty = r[0] == r[1];
			r[0] = movePosition(r[0], start, end, added, startJoins[i] ? 0 : added);
			r[1] = movePosition(r[1], start, end, added, endJoins[i] ? added : 0);
			// The start can pass the end when an insertion at an empty span moves only the start.
			// The span then collapses to its end.
			if (r[0] > r[1]) {
				r[0] = r[1];
			}
			// Only spans that had text and lost all of it are dropped. Empty spans such as anchors
			// stay, and so do flags 2 spans.
			if (!wasEmpty && r[0] == r[1] && r[2] != 2) {
				mSpans.removeElementAt(i);
				mRanges.removeElementAt(i);
			}
		}
	}

	/**
	 * Where position p goes when start..end is replaced by added characters; atInsertion is how
	 * far p moves when text is only inserted, at p.
	 */
	private static int movePosition(int p, int start, int end, int added, int atInsertion)
	{
		// For example, replacing 4..7 by 2 characters moves 10 to 9, 5 to 4 and 7 to 6.
		if (p < start) {
			return p;
		}
		if (p > end) {
			return p - (end - start) + added;
		}
		// For a pure insertion at p, atInsertion decides whether p stays before the new text or
		// after it.
		if (start < end) {
			// In or at the edges of deleted text.
			return (p == end) ? start + added : start;
		}
		return p + atInsertion;
	}
}
