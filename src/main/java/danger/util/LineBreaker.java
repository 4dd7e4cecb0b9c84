package danger.util;

import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.ui.Font;

import java.util.Vector;

/**
 * Breaks text into lines that fit a width in a font. A line ends after a line break (CR, LF or
 * CR LF), or after the last space that still fits; a word wider than the line is cut. Spaces at
 * the end of a line stay on it but take no room.
 */
public class LineBreaker
{
	/** getLineFlags: 1, the line ends with a line break; 2, the line ends the text. */
	private static final int kHardBreak = 1;
	private static final int kLastLine = 2;

	private CharSequence mText;
	private Font mFont;
	private int mWidth;
	private int mOffset;

	private int mLineWidth;
	private int mParagraphStart;
	private int mNextParagraphStart;
	private int mNumVisible;
	private int mFlags;

	public LineBreaker(CharSequence text, Font font, int width)
	{
		this(text, font, width, 0);
	}

	/**
	 * Starts breaking at offset.
	 */
	public LineBreaker(CharSequence text, Font font, int width, int offset)
	{
		mText = text;
		mFont = font;
		mWidth = width;
		mOffset = offset;
	}

	public void setText(CharSequence text)
	{
		mText = text;
		mOffset = 0;
	}

	/**
	 * The text's lines as pieces, each with its line break if it has one.
	 */
	public static CharSequence[] breakSequence(CharSequence text, Font font, int width)
	{
		LineBreaker lb = new LineBreaker(text, font, width);
		Vector lines = new Vector();
		int n = text.length();
		for (int start = 0; start < n; ) {
			int end = lb.nextLineBreak(start);
			lines.addElement(text.subSequence(start, end));
			start = end;
		}
		CharSequence[] a = new CharSequence[lines.size()];
		lines.copyInto(a);
		return a;
	}

	public int nextLineBreak(int offset)
	{
		return nextLineBreak(offset, 0);
	}

	/**
	 * The end of the line that starts at offset (a negative offset continues after the last
	 * line), with waste pixels of the width kept free.
	 */
	public int nextLineBreak(int offset, int waste)
	{
		if (offset < 0) {
			offset = mOffset;
		}
		CharSequence t = mText;
		int n = t.length();
		// If the text carries character spans, each character is measured through its spans. Plain
		// font widths are used only when there are none.
		boolean spanned = (t instanceof Spanned) && ((Spanned) t).getSpansOverlapping(0, n, CharacterSpan.class) != null;
		int avail = mWidth - waste;

		mParagraphStart = offset;
		// This walks back to just after the previous CR or LF, so the paragraph start is the first
		// character of the hard-broken paragraph that holds offset.
		while (mParagraphStart > 0 && !isBreak(t.charAt(mParagraphStart - 1))) {
			mParagraphStart--;
		}

		int end = n;
		int visibleEnd = n;
		int lastSpace = -1;
		int width = 0;
		mFlags = 0;
		for (int i = offset; i < n; i++) {
			char c = t.charAt(i);
			if (isBreak(c)) {
				visibleEnd = i;
				// CR LF counts as one break, so the next line does not start with a lone LF. A
				// lone LF would make an extra empty line.
				end = (c == '\r' && i + 1 < n && t.charAt(i + 1) == '\n') ? i + 2 : i + 1;
				mFlags = kHardBreak;
				break;
			}
			width += spanned ? CharacterSpan.Series.getAdvance(mFont, t, i, 1) : mFont.charWidth(c);
			// A space never forces a break, even past the width. It only marks where a later
			// overflow may break.
			if (c == ' ') {
				lastSpace = i;
				continue;
			}
			// The i > offset test keeps at least one character on every line. Without it, a
			// character wider than the line would give an empty line and breakSequence would never
			// advance.
			if (width > avail && i > offset) {
				// The break goes after the last space on this line, or else the word is cut at i.
				// Example: "ab cd" overflowing at 'd' (i = 4) with lastSpace = 2 gives end = 3.
				end = (lastSpace >= offset) ? lastSpace + 1 : i;
				visibleEnd = end;
				break;
			}
		}
		// Spaces at the end of a soft-broken line stay on it.
		if ((mFlags & kHardBreak) == 0) {
			while (end < n && t.charAt(end) == ' ') {
				end++;
			}
			visibleEnd = end;
		}
		// Trailing spaces are left out of the visible length, so mLineWidth does not count them.
		while (visibleEnd > offset && t.charAt(visibleEnd - 1) == ' ') {
			visibleEnd--;
		}
		if (end >= n) {
			mFlags |= kLastLine;
		}

		mNumVisible = visibleEnd - offset;
		mLineWidth = spanned ? CharacterSpan.Series.getAdvance(mFont, t, offset, mNumVisible)
			: mFont.getWidth(t.subSequence(offset, visibleEnd).toString());
		// After a hard break the next paragraph starts at end. Otherwise it starts past the next
		// CR, LF or CR LF, or at n if there is none.
		if ((mFlags & kHardBreak) != 0) {
			mNextParagraphStart = end;
		} else {
			mNextParagraphStart = end;
			while (mNextParagraphStart < n && !isBreak(t.charAt(mNextParagraphStart))) {
				mNextParagraphStart++;
			}
			if (mNextParagraphStart < n) {
				char c = t.charAt(mNextParagraphStart);
				mNextParagraphStart += (c == '\r' && mNextParagraphStart + 1 < n && t.charAt(mNextParagraphStart + 1) == '\n') ? 2 : 1;
			}
		}
		mOffset = end;
		return end;
	}

	private static boolean isBreak(char c)
	{
		return c == '\r' || c == '\n';
	}

	/**
	 * Width in pixels of the last line's visible text.
	 */
	public int lineWidth()
	{
		return mLineWidth;
	}

	public int getLineParagraphStart()
	{
		return mParagraphStart;
	}

	public int getNextParagraphStart()
	{
		return mNextParagraphStart;
	}

	/**
	 * Characters of the last line without its trailing spaces and line break.
	 */
	public int getLineVisibleLength()
	{
		return mNumVisible;
	}

	/**
	 * 1 when the last line ends with a line break, plus 2 when it ends the text.
	 */
	public int getLineFlags()
	{
		return mFlags;
	}
}
