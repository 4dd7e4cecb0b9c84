package danger.ui;

/**
 * A rectangle given by its edges; right and bottom are exclusive, so the width is right - left.
 */
public class Rect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect()
	{
	}

	public Rect(int inLeft, int inTop, int inRight, int inBottom)
	{
		left = inLeft;
		top = inTop;
		right = inRight;
		bottom = inBottom;
	}

	/** A rectangle of the given size at the origin. */
	public Rect(int inWidth, int inHeight)
	{
		right = inWidth;
		bottom = inHeight;
	}

	/** A rectangle from its left, top, width and height. */
	public static Rect newXYWH(int x, int y, int width, int height)
	{
		// newXYWH(10, 20, 30, 40) gives left 10, top 20, right 40, bottom 60.
		return new Rect(x, y, x + width, y + height);
	}

	public Rect(Rect r)
	{
		setTo(r);
	}

	public final void setTo(int inLeft, int inTop, int inRight, int inBottom)
	{
		left = inLeft;
		top = inTop;
		right = inRight;
		bottom = inBottom;
	}

	public final void setTo(Rect r)
	{
		setTo(r.left, r.top, r.right, r.bottom);
	}

	public final int getWidth()
	{
		return right - left;
	}

	public final int getHeight()
	{
		return bottom - top;
	}

	public final boolean isEmpty()
	{
		// A zero or negative width or height counts as empty.
		return right <= left || bottom <= top;
	}

	/** Moves the rectangle so its top left corner is at (x, y), keeping its size. */
	public final void setPosition(int x, int y)
	{
		// Right and bottom move by the corner's offset before left and top change; swapping the
		// order would lose the size.
		right += x - left;
		bottom += y - top;
		left = x;
		top = y;
	}

	public final void translate(int dx, int dy)
	{
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/** Moves every edge inward by d (outward when d is negative). */
	public final void inset(int d)
	{
		inset(d, d);
	}

	public final void inset(int dx, int dy)
	{
		left += dx;
		// Insetting by more than half the size inverts the rectangle, which isEmpty() then
		// reports.
		right -= dx;
		top += dy;
		bottom -= dy;
	}

	public final boolean contains(int x, int y)
	{
		// Right and bottom are outside: Rect(0, 0, 10, 10) contains (9, 9) but not (10, 10).
		return x >= left && x < right && y >= top && y < bottom;
	}

	public final boolean contains(Point p)
	{
		return contains(p.h, p.v);
	}

	public final boolean intersects(int inLeft, int inTop, int inRight, int inBottom)
	{
		// Rectangles that only share an edge do not intersect.
		return inLeft < right && inRight > left && inTop < bottom && inBottom > top;
	}

	public final boolean intersects(Rect r)
	{
		return intersects(r.left, r.top, r.right, r.bottom);
	}

	/** Sets this rectangle to the intersection of a and b (empty when they do not meet). */
	public final void clip(Rect a, Rect b)
	{
		int l = Math.max(a.left, b.left);
		int t = Math.max(a.top, b.top);
		int r = Math.min(a.right, b.right);
		int bt = Math.min(a.bottom, b.bottom);
		// Disjoint inputs collapse to zero size at the larger left and top, so the width and
		// height never go negative.
		if (r < l)
			r = l;
		if (bt < t)
			bt = t;
		setTo(l, t, r, bt);
	}

	/** Grows this rectangle to cover r as well; an empty rectangle takes r as it is. */
	public final void union(Rect r)
	{
		// An empty r changes nothing, wherever its edges lie.
		if (r.isEmpty())
			return;
		if (isEmpty()) {
			setTo(r);
			return;
		}
		left = Math.min(left, r.left);
		top = Math.min(top, r.top);
		right = Math.max(right, r.right);
		bottom = Math.max(bottom, r.bottom);
	}

	public String toString()
	{
		return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
