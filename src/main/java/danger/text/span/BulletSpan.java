package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * A list item: its first line gets a bullet, or the given tag (such as "1."), in the margin.
 */
public class BulletSpan implements LeftMarginSpan
{
	private static final int kBullet = 4;
	private static final int kGap = 4;

	private String mTag;

	public BulletSpan()
	{
	}

	public BulletSpan(String tag)
	{
		mTag = tag;
	}

	private int width(Font font)
	{
		// Room is the bullet or tag width plus the gap: with no tag, 4 + 4 = 8 pixels.
		return ((mTag == null) ? kBullet : font.getWidth(mTag)) + kGap;
	}

	public int modifyLeftMargin(int margin, Object[] ll, Font font, CharSequence text, int spanStart, int lineStart, int lineEnd)
	{
		return margin + width(font);
	}

	public int drawLeftMargin(Pen pen, int x, int top, int baseline, int bottom, Object[] ll, CharSequence text, int spanStart, int lineStart, int lineEnd, Object[] halo)
	{
		Font font = pen.getFont();
		int w = width(font);
		if (halo != null) {
			CharacterSpan.Set.drawBlank(pen, x, w, top, baseline, bottom, halo);
		}
		// Only the span's first line gets the mark; later lines keep blank room of the same width.
		if (lineStart == spanStart) {
			if (mTag == null) {
				// Centres the 4-pixel dot at half the ascent above the baseline.
				int y = baseline - font.getAscent() / 2 - kBullet / 2;
				pen.fillOval(x, y, x + kBullet, y + kBullet);
			} else {
				pen.drawText(x, baseline, mTag);
			}
		}
		return w;
	}
}
