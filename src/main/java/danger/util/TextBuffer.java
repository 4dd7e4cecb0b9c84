package danger.util;

import danger.text.span.SpannableString;

/**
 * Editable spanned text with an insertion point: insert puts text at the point and moves the
 * point past it, delete takes characters from before the point. Spans move with the text.
 */
public class TextBuffer extends SpannableString
{
	private int mPoint;

	public TextBuffer()
	{
		super("");
	}

	public synchronized int getPoint()
	{
		return mPoint;
	}

	public synchronized void setPoint(int point)
	{
		// The point always stays within 0..length().
		mPoint = MathUtils.clamp(point, 0, length());
	}

	public synchronized void insert(String s)
	{
		replace(mPoint, mPoint, s);
		// The point moves past the inserted text, so successive inserts run in order.
		mPoint += s.length();
	}

	/**
	 * Deletes count characters before the point (as many as there are).
	 */
	public synchronized void delete(int count)
	{
		// The count is capped at the point, so a delete never reaches before the start.
		if (count > mPoint) {
			count = mPoint;
		}
		if (count <= 0) {
			return;
		}
		replace(mPoint - count, mPoint, "");
		mPoint -= count;
	}

	public synchronized String substring(int start, int end)
	{
		// Unlike setPoint, start and end are not clamped here.
		return mText.substring(start, end);
	}

	/**
	 * Copies the characters start..end to the beginning of dst.
	 */
	public synchronized void getChars(int start, int end, char[] dst)
	{
		mText.getChars(start, end, dst, 0);
	}
}
