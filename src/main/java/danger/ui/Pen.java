package danger.ui;

import java.util.Vector;

/**
 * Draws into the screen or a bitmap. Coordinates are relative to the pen's origin; rectangles are
 * given by their edges with right and bottom exclusive; text is drawn with y on the baseline.
 * Colors are 0xRRGGBB (setColor, always opaque) or 0xAARRGGBB (setColorAlpha).
 */
public abstract class Pen
{
	/** Pens saved by push(), newest last. */
	private Vector mSaved;

	public abstract void drawPoint(int x, int y);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int left, int top, int right, int bottom);

	public abstract void fillRect(int left, int top, int right, int bottom);

	public abstract void drawOval(int left, int top, int right, int bottom);

	public abstract void fillOval(int left, int top, int right, int bottom);

	public abstract void drawArc(int left, int top, int right, int bottom, int startAngle, int arcAngle);

	public abstract void fillArc(int left, int top, int right, int bottom, int startAngle, int arcAngle);

	public abstract void drawRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight);

	public abstract void fillRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight);

	public abstract void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawPoly(int[] x, int[] y);

	public abstract void fillPoly(int[] x, int[] y);

	public abstract void fillTexturedPoly(Bitmap texture, int[] x, int[] y, int[] u, int[] v);

	public abstract void fillTexturedPoly(Bitmap texture, int[] x, int[] y, int[] u, int[] v, int vertexOffset, int numVertexes);

	/** Returns the width of the character drawn. */
	public abstract int drawChar(int left, int top, char c);

	/** Returns the width of the text drawn. */
	public abstract int drawText(int x, int y, String s);

	public abstract void drawBitmap(int x, int y, Bitmap image);

	/** With flip set the colors are drawn inverted. */
	public abstract void drawBitmap(int x, int y, Bitmap image, boolean flip);

	/** Draws the part (rx, ry)..(rw, rh) of the image, rw and rh being exclusive edges. */
	public abstract void drawBitmap(int x, int y, Bitmap image, int rx, int ry, int rw, int rh);

	public abstract void drawBitmap(int x, int y, Bitmap image, int alpha);

	public abstract Rect getClipGlobal(Rect dest);

	public abstract boolean isClipEmpty();

	public abstract Rect getClip(Rect dest);

	/** Narrows the clip to the given screen rectangle; the clip never grows. */
	public abstract void setClipGlobal(int left, int top, int right, int bottom);

	/** The screen position of the pen's origin. */
	public abstract int getLeft();

	public abstract int getTop();

	public abstract void setColorAlpha(int argb);

	public abstract int getColor();

	public abstract void setTextOutlineColor(int c);

	public abstract int getTextOutlineColor();

	public abstract void setFont(Font font);

	public abstract Font getFont();

	/** Moves the pen's origin. */
	public abstract void offset(int dx, int dy);

	public abstract void setSize(int penWidth, int penHeight);

	public abstract void setDashed(boolean dash);

	public abstract boolean isDashed();

	/** Takes over origin, clip, color, font and size of another pen of the same kind. */
	protected abstract void copy(Pen source);

	public abstract Pen clonePen();

	public abstract int getVisibleTop();

	public abstract int getVisibleBottom();

	public abstract void getVisibleRect(Rect out);

	public void setColor(int rgb)
	{
		// The top byte is always forced to 0xff: 0x80112233 becomes 0xff112233.
		setColorAlpha(0xff000000 | rgb);
	}

	public void setColor(int r, int g, int b)
	{
		// Each part is cut to 8 bits, so r = 300 counts as 44.
		setColor(((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff));
	}

	/** Narrows the clip to a rectangle in the pen's coordinates. */
	public final void setClip(int left, int top, int right, int bottom)
	{
		// Converts from pen to screen coordinates: with the origin at (10, 20), setClip(0, 0, 5,
		// 5) clips to (10, 20, 15, 25).
		int l = getLeft(), t = getTop();
		setClipGlobal(l + left, t + top, l + right, t + bottom);
	}

	public final Rect getClip()
	{
		return getClip(new Rect());
	}

	public final void fillRect(Rect r)
	{
		fillRect(r.left, r.top, r.right, r.bottom);
	}

	public final void drawRect(Rect r)
	{
		drawRect(r.left, r.top, r.right, r.bottom);
	}

	public final void drawRoundRect(Rect r, int arcWidth, int arcHeight)
	{
		drawRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
	}

	public final void fillRoundRect(Rect r, int arcWidth, int arcHeight)
	{
		fillRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
	}

	/** Draws the part of the image inside r (in image coordinates) at (x, y). */
	public final void drawBitmap(int x, int y, Bitmap image, Rect r)
	{
		// r.right and r.bottom are passed as the exclusive edges rw and rh, not as a width and
		// height.
		drawBitmap(x, y, image, r.left, r.top, r.right, r.bottom);
	}

	/** Draws len characters of s from start. */
	public final int drawText(int x, int y, String s, int start, int len)
	{
		// substring throws when start + len runs past the end of s.
		return drawText(x, y, s.substring(start, start + len));
	}

	/** Draws len one-byte (Latin-1) characters of text from offset. */
	public final int drawText(int x, int y, byte[] text, int offset, int len)
	{
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			sb.append((char) (text[offset + i] & 0xff));
		return drawText(x, y, sb.toString());
	}

	/** Saves origin, clip, color, font and size; pop() brings them back. */
	public final void push()
	{
		if (mSaved == null)
			mSaved = new Vector();
		// Each push saves a full clone; pops restore in reverse order.
		mSaved.addElement(clonePen());
	}

	public final void pop()
	{
		// pop needs a matching push: with none, mSaved is null, or lastElement throws on the empty
		// Vector.
		Pen saved = (Pen) mSaved.lastElement();
		mSaved.removeElementAt(mSaved.size() - 1);
		copy(saved);
	}
}
