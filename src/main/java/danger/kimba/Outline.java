/*
 * Traces the outer boundary of a set of rectangles as one polygon, taking a single leftmost and
 * rightmost extent at each height, then paints that boundary as a band. The constructor runs
 * makePoints once, which stores the corners clockwise on screen in m_pointsX and m_pointsY. draw
 * reads those arrays and fills one rectangle per polygon edge, plus a corner piece where needed.
 */
package danger.kimba;

import danger.ui.Pen;
import danger.ui.Rect;

import java.util.Collection;
import java.util.Iterator;

public class Outline
{
    /**
     * Keeps the first nys entries of ys ascending and distinct by shifting larger entries up one
     * place. Returns the new count, or nys unchanged when y is already present, and ys must have
     * room for one more entry.
     */
    private final int insert_y (int[] ys, int nys, int y)
    {
	int i;
	for (i = 0; i < nys; i++)
	{
	    final int ay = ys[i];
	    if (y == ay)
		return nys;
	    if (y < ay)
		break;
	}
	for (int j = nys; j > i; j--)
	    ys[j] = ys[j - 1];
	ys[i] = y;
	return nys + 1;
    }

    /**
     * Finds the smallest left among rectangles spanning from above y down to at least y, which is
     * the left edge just above y. With edge set, a rectangle starting exactly at y also counts,
     * and Integer.MAX_VALUE means none qualifies.
     */
    private final int left_side (Rect[] rects, int y, boolean edge)
    {
	int minX = Integer.MAX_VALUE;
	for (int n = 0, length = rects.length; n < length; n++)
	{
	    Rect e = rects[n];
	    if ((e.top < y || (edge && e.top == y))
		&& e.bottom >= y
		&& e.left < minX)
		minX = e.left;
	}
	return minX;
    }

    /**
     * Finds the largest right among rectangles that start at or above y and continue below it,
     * which is the right edge just below y. With edge set, a rectangle ending exactly at y also
     * counts, and Integer.MIN_VALUE means none qualifies.
     */
    private final int right_side (Rect[] rects, int y, boolean edge)
    {
	int maxX = Integer.MIN_VALUE;
	for (int n = 0, length = rects.length; n < length; n++)
	{
	    Rect e = rects[n];
	    if (e.top <= y
		&& (e.bottom > y || (edge && e.bottom == y))
		&& e.right > maxX)
		maxX = e.right;
	}
	return maxX;
    }

    /**
     * Walks the sorted distinct tops and bottoms: down the right side, across the bottom, then up
     * the left side. Every inner y where the side's x changes adds a step of two points at that y.
     * Point arrays are sized at 4 per distinct y, which is enough for a step on both sides at every y.
     */
    private final void makePoints (Rect[] rects)
    {
	final int rects_length = rects.length;
	int[] ys = new int[rects_length * 2];
	int nys = 0;
	for (int n = 0; n < rects_length; n++)
	{
	    Rect e = rects[n];
	    nys = insert_y (ys, nys, e.top);
	    nys = insert_y (ys, nys, e.bottom);
	}
	// All edges share one y, as happens with zero-height rectangles, so the copy gives the walk a
	// separate bottom row.
	if (nys < 2)
	{
	    // degenerate case, handle right
	    ys[1] = ys[0];
	    nys++;
	}
	// The four fixed corners plus at most two points per inner y on each side need no more than
	// 4*nys-4 slots.
	int[] final_points_x = new int[nys * 4];
	int[] final_points_y = new int[nys * 4];
	int n_final_points = 0;
	int n, x, y;
	// Example with rectangles (0,0,10,10) and (0,10,20,20) as left,top,right,bottom, giving ys
	// 0,10,20. The top row yields (0,0),(10,0), y 10 adds (10,10),(20,10), the bottom yields
	// (20,20),(0,20), and the left side stays 0 at y 10, so six points result.
	n = 0;
	// start in upper left corner
	y = ys[n];
	x = left_side (rects, y, true);
	final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	// run up right side
	x = right_side (rects, y, true);
	final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	int lastX = x;
	for (++n; n < nys - 1; n++)
	{
	    y = ys[n];
	    x = right_side (rects, y, false);
	    if (x == Integer.MIN_VALUE || x == lastX)
		continue;
	    final_points_x[n_final_points] = lastX; final_points_y[n_final_points++] = y;
	    final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	    lastX = x;
	}
	// run across bottom
	y = ys[n];
	x = right_side (rects, y, true);
	final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	lastX = x = left_side (rects, y, true);
	final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	// run up left side
	for (n--; n > 0; n--)
	{
	    y = ys[n];
	    x = left_side (rects, y, false);
	    if (x == Integer.MAX_VALUE || x == lastX)
		continue;
	    final_points_x[n_final_points] = lastX; final_points_y[n_final_points++] = y;
	    final_points_x[n_final_points] = x; final_points_y[n_final_points++] = y;
	    lastX = x;
	}
	// make the final points arrays
	if (final_points_x.length != n_final_points)
	{
	    m_pointsX = new int[n_final_points];
	    m_pointsY = new int[n_final_points];
	    for (n = 0; n < n_final_points; n++)
	    {
		m_pointsX[n] = final_points_x[n];
		m_pointsY[n] = final_points_y[n];
	    }
	}
	else
	{
	    m_pointsX = final_points_x;
	    m_pointsY = final_points_y;
	}
    }

    private final void dump (Rect[] rects)
    {
	for (int n = 0; n < rects.length; n++)
	{
	    Rect e = rects[n];
	    System.out.println ( "entry[" + n + "] = ["
				 + e.left
				 + ',' + e.top
				 + ',' + e.right
				 + ',' + e.bottom
				 + ']' );
	}
	if (m_pointsX == null)
	    return;
	for (int n = 0; n < m_pointsX.length; n++)
	{
	    System.out.println ( "point[" + n + "] = ("
				 + m_pointsX[n]
				 + ',' + m_pointsY[n]
				 + ')' );
	}
    }

    /**
     * Fills a band width thick, placed outset beyond each polygon edge. The edge's direction picks
     * which side is being drawn. The next point tells an outward corner, where a corner piece is
     * added, from an inward one, where the band stops short, and saveX and saveY carry where the
     * next band starts.
     */
    void draw (Pen pen, int outset, int width, boolean rounded)
    {
	int[] xs = m_pointsX;
	int[] ys = m_pointsY;
	int length = xs.length;
	final int rounding = rounded ? 1 : 0;
	int lastX = xs[0];
	int lastY = ys[0];
	int saveX = xs[0] - outset - (width - rounding);
	int saveY = ys[0] - outset;
	int roundingLeft = 0, roundingRight = 0;
	int roundingTop = 0, roundingBottom = 0;
	// Running to length inclusive draws the closing edge back to point 0, and on that pass the
	// next point wraps to index 1.
	for (int n = 1; n <= length; n++)
	{
	    int nextX, nextY, left, right, top, bottom, x, y;
	    if (n < length)
	    {
		x = xs[n];
		y = ys[n];
	    }
	    else
	    {
		// last point wraps
		x = xs[0];
		y = ys[0];
	    }
	    if (n + 1 < length)
	    {
		nextX = xs[n + 1];
		nextY = ys[n + 1];
	    }
	    else
	    {
		// last point wraps
		nextX = xs[(n + 1) - length];
		nextY = ys[(n + 1) - length];
	    }
	    roundingRight = roundingLeft;
	    if (x > lastX)
	    {
		// we have:    +----+  ^
		//             |    |  |
		//             +    +--+ y
		//             |x,y     box
		left = saveX;
		bottom = y - outset;
		top = bottom - width;
		// Turning down here is an outward corner. With rounded set, the corner piece is one unit
		// short of the band width and the next band starts one unit lower, so the outer tip of the
		// corner stays unfilled.
		if (nextY > y)
		{
		    right = x + outset;
		    roundingLeft = right;
		    roundingRight = right + (width - rounding);
		    roundingTop = top;
		    roundingBottom = top + rounding;
		    saveY = roundingBottom;
		}
		else
		{
		    right = x - outset - width;
		    saveY = bottom;
		}
	    }
	    else if (x < lastX)
	    {
		//        x,y
		//        +    +--+ y
		//        |    |  |
		//        +----+  v  box
		//                ^
		right = saveX;
		top = y + outset;
		bottom = top + width;
		if (nextY < y)
		{
		    left = x - outset;
		    roundingLeft = left - (width - rounding);
		    roundingRight = left;
		    roundingTop = bottom - rounding;
		    roundingBottom = bottom;
		    saveY = roundingTop;
		}
		else
		{
		    left = x + outset + width;
		    saveY = top;
		}
	    }
	    else if (y > lastY)
	    {
		//   x,y
		// -> +-----+
		//    |     |
		//  ^ +-----+   box
		//  |
		top = saveY;
		left = x + outset;
		right = left + width;
		if (nextX < x)
		{
		    bottom = y + outset;
		    roundingLeft = right - rounding;
		    roundingRight = right;
		    roundingTop = bottom;
		    roundingBottom = bottom + (width - rounding);
		    saveX = roundingLeft;
		}
		else
		{
		    bottom = y - outset - width;
		    saveX = x + outset;
		}
	    }
	    else
	    {
		// ^ +-----+
		// | |     |   box
		// | +-----+
		//   ^
		bottom = saveY;
		right = x - outset;
		left = right - width;
		if (nextX > x)
		{
		    top = y - outset;
		    roundingLeft = left;
		    roundingRight = left + rounding;
		    roundingTop = top - (width - rounding);
		    roundingBottom = top;
		    saveX = roundingRight;
		}
		else
		{
		    top = y + outset + width;
		    saveX = x - outset;
		}
	    }
	    pen.fillRect (left, top, right, bottom);
	    if (roundingRight != roundingLeft)
		pen.fillRect (roundingLeft, roundingTop,
			      roundingRight, roundingBottom);
	    lastX = x;
	    lastY = y;
	}
    }


    Outline (Rect[] rects)
    {
	makePoints (rects);
    }

    /**
     * Copies the collection in iterator order, and every element must be a Rect or the cast fails.
     */
    Outline (Collection collection)
    {
	int size = collection.size();
	Rect[] rectArray = new Rect[size];
	Iterator iterator = collection.iterator();
	for (int i = 0; i < size; i++)
	    rectArray[i] = (Rect) iterator.next();
	makePoints (rectArray);
    }


    public int[]	m_pointsX;
    public int[]	m_pointsY;
    
}
