/*
 * Gives areas their geometry from the shape and coords strings. parseShape picks rect, circle or
 * polygon, parseCoords reads integers from coords, and scalePoints shrinks them when the display
 * width is below the author width. The sortingBoundsUtil overloads use that geometry to find a
 * center point or bounding box for area and anchor elements, drawHighlight outlines the shape, and
 * getBoundingBox places the box at an x, y origin. Once its attributes load, an area with an href
 * joins the document's links, and events, string conversion and lookups use that href.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;

public class KDHTMLAreaElement extends KDHTMLAreaElementGenerated {

    /**
     * parseShape returns -1 for an unknown shape, which matches no case in the switches, so
     * callers then leave their output alone.
     */
    private static final int SHAPE_RECT = 0;
    private static final int SHAPE_CIRCLE = 1;
    private static final int SHAPE_POLYGON = 2;

    /**
     * Reads npoints integers from s, starting at offset, into points. It returns the offset just
     * past the character that follows the last digit, or -1 if s is empty, the text runs out, a
     * value has no digits, or a value overflows; points may be partly filled even on -1. For
     * "12,34" with npoints 2 it reads 12, takes the comma, reads 34 and returns 5. A second call
     * at offset 5 returns -1, and that ends the polygon loops.
     */
    private static final int parseCoords(String s, int offset,
	    int[] points, int npoints) {
	if (KDDOMImplementation.isEmptyValue(s)) {
	    return -1;
	}

	final int sLength = s.length();
	char c = ' ';
	boolean isNegative;
	int value, valueCount;
	int n = 0;
	while (true) {
	    isNegative = false;
	    value = 0;
	    valueCount = 0;

	    while (Character.isWhitespace(c)) {
		if (offset == sLength)
		    return -1;

		c = s.charAt(offset++);
	    }

	    if (c == '-') {
		isNegative = true;
		if (offset == sLength)
		    return -1;
		c = s.charAt(offset++);
	    }

	    // accumulate as a negative number to detect overflow
	    int digit;
	    while ((digit = Character.digit(c, 10)) != -1) {
		int newValue = value * 10 - digit;
		// A newValue that is not below value means it wrapped past Integer.MIN_VALUE. The test is
		// skipped while value is still 0, as it is through leading zeros.
		if ((newValue >= value) && value != 0 && digit != 0) {
		    return -1;
		}
		value = newValue;
		valueCount++;
		// At the end of the string c is cleared so the last digit is not read again as a new
		// value.
		if (offset == sLength) {
		    c = ' ';
		    break;
		}
		c = s.charAt(offset++);
	    }
	    if (valueCount == 0)
		return -1;

	    if (!isNegative)
		value = -value;

	    points[n++] = value;

	    // Returning as soon as npoints values are read lets the polygon loops resume at the
	    // returned offset for the next pair.
	    if (n == npoints)
		return offset;

	    while (Character.isWhitespace(c)) {
		if (offset == sLength)
		    break;
		c = s.charAt(offset++);
	    }

	    // A comma is consumed only if characters follow it. With a trailing comma, c stays ',' and
	    // the next value fails with -1.
	    if (c == ',' && offset < sLength) {
		c = s.charAt(offset++);
	    }
	}
    }

    /**
     * An empty shape counts as rect; names are compared without regard to case.
     */
    static int parseShape(String shape) {
	if (KDDOMImplementation.isEmptyValue(shape)) {
	    return SHAPE_RECT;
	}
	if (shape.equalsIgnoreCase("rect")) {
	    return SHAPE_RECT;
	}
	if (shape.equalsIgnoreCase("circle")) {
	    return SHAPE_CIRCLE;
	}
	if (shape.equalsIgnoreCase("poly") ||
	    shape.equalsIgnoreCase("polygon")) {
	    return SHAPE_POLYGON;
	}
	return -1;
    }

    /**
     * Scales only when num/denom is below 1, so coordinates shrink to fit but never grow; the long
     * product keeps the multiply from overflowing. For example, 100 with width 160 and author
     * width 320 becomes 100*160/320 = 50, truncated.
     */
    static void scalePoints(int[] points, int npoints, int num, int denom) {
	if (num >= denom) return;
	for (int i = 0; i < npoints; i++) {
	    long accum = points[i];
	    accum *= num;
	    accum /= denom;
	    points[i] = (int) accum;
	}
    }

    /**
     * Finds the center without any x, y offset. For a rect it is the midpoint of the corners
     * ("0,0,100,50" gives (50,25)); for a circle it is the given center. If coords do not parse,
     * rv keeps its incoming value.
     */
    private static final void sortingBoundsUtil(int width, int author_width,
	    String shape, String coords, Point rv) {
	int[] points = new int[4];
	switch (parseShape(shape)) {
	case SHAPE_RECT:
	    if (parseCoords(coords, 0, points, 4) == -1) {
		return;
	    }
	    scalePoints(points, 4, width, author_width);
	    rv.h = (points[0] + points[2]) / 2;
	    rv.v = (points[1] + points[3]) / 2;
	    break;
	case SHAPE_CIRCLE:
	    if (parseCoords(coords, 0, points, 3) == -1) {
		return;
	    }
	    scalePoints(points, 3, width, author_width);
	    rv.h = points[0];
	    rv.v = points[1];
	    break;
	case SHAPE_POLYGON:
	    {
		// The integer mean of the vertices, with a closing vertex equal to the first dropped.
		// "0,0,10,0,10,10,0,0" counts three points with sums (20,10) and gives (6,3); a single
		// point, or none, gives (0,0).
		int cumX = 0;
		int cumY = 0;
		int npoints = 0;
		int offset = 0;
		int firstX = 0;
		int firstY = 0;
		int thisX = 0;
		int thisY = 0;

		while ((offset = parseCoords(coords, offset, points, 2)) != -1) {
		    scalePoints(points, 2, width, author_width);
		    thisX = points[0];
		    thisY = points[1];
		    if (npoints == 0) {	// first point
			firstX = thisX;
			firstY = thisY;
		    }
		    cumX += thisX;
		    cumY += thisY;
		    npoints++;
		}

		// a closing point equal to the first one is not counted twice
		if (npoints > 0) {
		    if (thisX == firstX && thisY == firstY) {
			npoints--;
			cumX -= firstX;
			cumY -= firstY;
		    }
		}
		if (npoints == 0) {
		    rv.h = rv.v = 0;
		    return;
		}
		rv.h = cumX / npoints;
		rv.v = cumY / npoints;
		break;
	    }
	default:
	    break;
	}
    }

    /**
     * Finds the bounding box without any x, y offset. With highlight, right and bottom grow by 2
     * for a rect and by 3 for a circle, and a polygon box grows by 3 left and top, 4 right and 5
     * bottom. If coords do not parse, a rect or circle leaves rect unchanged.
     */
    private static final void sortingBoundsUtil(int width, int author_width,
	    String shape, String coords, boolean highlight, Rect rect) {
	int[] points = new int[4];
	switch (parseShape(shape)) {
	case SHAPE_RECT:
	    if (parseCoords(coords, 0, points, 4) == -1) {
		return;
	    }
	    scalePoints(points, 4, width, author_width);
	    rect.left = points[0];
	    rect.top = points[1];
	    rect.right = points[2];
	    rect.bottom = points[3];
	    if (highlight) {
		rect.right += 2;
		rect.bottom += 2;
	    }
	    break;
	case SHAPE_CIRCLE: {
	    if (parseCoords(coords, 0, points, 3) == -1) {
		return;
	    }
	    scalePoints(points, 3, width, author_width);
	    // For example, "10,10,5" spans 5,5 to 15,15.
	    int r = points[2];
	    rect.left = points[0] - r;
	    rect.top = points[1] - r;
	    rect.right = points[0] + r;
	    rect.bottom = points[1] + r;
	    if (highlight) {
		rect.right += 3;
		rect.bottom += 3;
	    }
	    break;
	}
	case SHAPE_POLYGON:
	    {
		int npoints = 0;
		int offset = 0;
		int firstX = 0;
		int firstY = 0;
		while ((offset = parseCoords(coords, offset, points, 2)) != -1) {
		    scalePoints(points, 2, width, author_width);
		    int thisX = points[0];
		    int thisY = points[1];
		    // The first vertex starts a zero-size box and later vertices only widen it, so one
		    // comparison per side of each axis is enough.
		    if (npoints == 0) {	// first point
			firstX = thisX;
			firstY = thisY;
			rect.left = firstX;
			rect.top = firstY;
			rect.right = rect.left;
			rect.bottom = rect.top;
		    } else {
			if (thisX < rect.left) {
			    rect.left = thisX;
			} else if (thisX > rect.right) {
			    rect.right = thisX;
			}
			if (thisY < rect.top) {
			    rect.top = thisY;
			} else if (thisY > rect.bottom) {
			    rect.bottom = thisY;
			}
		    }
		    npoints++;
		}

		if (highlight) {
		    // cheesy way to handle extra thick highlights
		    rect.left -= 3;
		    rect.top -= 3;
		    rect.right += 4;
		    rect.bottom += 5;
		}
	    }
	default:
	    break;
	}
    }

    /**
     * Returns 0 after filling rv for an area or anchor, and -1 for any other element, with rv
     * untouched.
     */
    static int sortingBoundsUtil(KDHTMLElement elem, int width,
	    int author_width, Point rv) {
	if (elem instanceof KDHTMLAreaElement) {
	    final KDHTMLAreaElement area = (KDHTMLAreaElement)elem;
	    sortingBoundsUtil(width, author_width, area.getShape(),
		    area.getCoords(), rv);
	    return 0;
	} else if (elem instanceof KDHTMLAnchorElement) {
	    final KDHTMLAnchorElement anchor = (KDHTMLAnchorElement)elem;
	    sortingBoundsUtil(width, author_width, anchor.getShape(),
		    anchor.getCoords(), rv);
	    return 0;
	} else {
	    return -1;
	}
    }

    // if (highlight) leave room for the outline drawn by drawHighlight()
    static int sortingBoundsUtil(KDHTMLElement elem, int width,
	    int author_width, boolean highlight, Rect rect) {
	if (elem instanceof KDHTMLAreaElement) {
	    final KDHTMLAreaElement area = (KDHTMLAreaElement)elem;
	    sortingBoundsUtil(width, author_width, area.getShape(),
		    area.getCoords(), highlight, rect);
	    return 0;
	} else if (elem instanceof KDHTMLAnchorElement) {
	    final KDHTMLAnchorElement anchor = (KDHTMLAnchorElement)elem;
	    sortingBoundsUtil(width, author_width, anchor.getShape(),
		    anchor.getCoords(), highlight, rect);
	    return 0;
	} else {
	    return -1;
	}
    }

    static int sortingBoundsUtil(KDHTMLElement elem, int width,
	    int author_width, Rect rect) {
	return sortingBoundsUtil(elem, width, author_width, false, rect);
    }

    /**
     * Paints a white shape inset inside the area with a 2-pixel pen, then an outline in color 102
     * on the shape's edge. Points are scaled, then offset by x and y. If coords do not parse,
     * nothing is drawn.
     */
    static void drawHighlight(KDrawContext drawContext, int x, int y,
	    int width, int height, int author_width, String shape,
	    String coords) {
	int[] points = new int[4];
	Pen pen = drawContext.pen;
	switch (parseShape(shape)) {
	case SHAPE_RECT:
	    if (parseCoords(coords, 0, points, 4) == -1) {
		return;
	    }
	    scalePoints(points, 4, width, author_width);
	    pen.setSize(2,2);
	    pen.setColor(0xffffff);
	    pen.drawRect(x + points[0] + 2, y + points[1] + 2,
		x + points[2] - 3, y + points[3] - 3);
	    pen.setColor(102);
	    pen.drawRoundRect(x + points[0], y + points[1], 
		x + points[2] - 1, y + points[3] - 1, 2, 2);
	    break;
	case SHAPE_CIRCLE:
	    {
		if (parseCoords(coords, 0, points, 3) == -1) {
		    return;
		}
		scalePoints(points, 3, width, author_width);
		int r = points[2];
		int tlx = x + points[0] - r;
		int tly = y + points[1] - r;
		int brx = x + points[0] + r;
		int bry = y + points[1] + r;
		pen.setSize(2,2);
		pen.setColor(0xffffff);
		pen.drawOval(tlx + 2, tly + 2, brx - 2, bry - 2);
		pen.setColor(102);
		pen.drawOval(tlx, tly, brx, bry);
		break;
	    }
	case SHAPE_POLYGON:
	    // a thick white outline first, then a thinner one on top
	    for (int layer = 0; layer < 2; layer++) {
		int npoints = 0;
		int offset = 0;
		int firstX = 0;
		int firstY = 0;
		int lastX = 0;
		int lastY = 0;
		int lineAdjust;
		if (layer == 0) {
		    pen.setSize(4,4);
		    pen.setColor(0xffffff);
		    lineAdjust = 1;
		} else {
		    pen.setSize(2,2);
		    pen.setColor(102);
		    lineAdjust = 0;
		}
		// Each layer parses coords again from offset 0. Consecutive vertices are joined, and
		// lineAdjust moves the 4-pixel white pass up and left by 1.
		while ((offset = parseCoords(coords, offset, points, 2)) != -1) {
		    scalePoints(points, 2, width, author_width);
		    int thisX = x + points[0];
		    int thisY = y + points[1];
		    if (npoints == 0) {
			firstX = thisX;
			firstY = thisY;
		    } else {
			pen.drawLine(lastX - lineAdjust, lastY - lineAdjust,
			    thisX - lineAdjust, thisY - lineAdjust);
		    }
		    lastX = thisX;
		    lastY = thisY;
		    npoints++;
		}
		// The closing edge is drawn only for three or more vertices, and only if the last vertex
		// is not already the first, so an explicitly closed polygon gets no extra edge.
		if (npoints > 2 && (lastX != firstX || lastY != firstY)) {
		    pen.drawLine(lastX - lineAdjust, lastY - lineAdjust,
		     firstX - lineAdjust, firstY - lineAdjust);
		}
	    }
	default:
	    break;
	}
    }

    /**
     * Works like the rect sortingBoundsUtil without highlight, but shifted by x and y. A rect or
     * circle adds the offset to each edge, while a polygon builds its box locally and translates
     * it once.
     */
    void getBoundingBox(Rect rect, int x, int y, int width, int height,
	    int author_width) {
	int[] points = new int[4];
	String shape = getShape();
	String coords = getCoords();
	switch (parseShape(shape)) {
	case SHAPE_RECT:
	    if (parseCoords(coords, 0, points, 4) == -1) {
		return;
	    }
	    scalePoints(points, 4, width, author_width);
	    rect.left = x + points[0];
	    rect.top = y + points[1];
	    rect.right = x + points[2];
	    rect.bottom = y + points[3];
	    break;
	case SHAPE_CIRCLE:
	    {
		if (parseCoords(coords, 0, points, 3) == -1) {
		    return;
		}
		scalePoints(points, 3, width, author_width);
		int r = points[2];
		rect.left = x + points[0] - r;
		rect.top = y + points[1] - r;
		rect.right = x + points[0] + r;
		rect.bottom = y + points[1] + r;
	    }
	    break;
	case SHAPE_POLYGON:
	    {
		int npoints = 0;
		int offset = 0;
		int firstX = 0;
		int firstY = 0;
		while ((offset = parseCoords(coords, offset, points, 2)) != -1) {
		    scalePoints(points, 2, width, author_width);
		    int thisX = points[0];
		    int thisY = points[1];
		    if (npoints == 0) {	// first point
			firstX = thisX;
			firstY = thisY;
			rect.left = firstX;
			rect.top = firstY;
			rect.right = rect.left;
			rect.bottom = rect.top;
		    } else {
			if (thisX < rect.left) {
			    rect.left = thisX;
			} else if (thisX > rect.right) {
			    rect.right = thisX;
			}
			if (thisY < rect.top) {
			    rect.top = thisY;
			} else if (thisY > rect.bottom) {
			    rect.bottom = thisY;
			}
		    }
		    npoints++;
		}
		rect.translate(x, y);
	    }
	default:
	    break;
	}
    }

    public KDHTMLAreaElement(int type) {
	super(type);
    }

    protected KDHTMLAreaElement(KDHTMLDocument ownerDocument, int type) {
	super(ownerDocument, type);
    }

    // an area draws nothing by itself
    protected int reallyDraw(KDrawContext drawContext, KStyleContext styleCtx, int x, int y) {
	return 0;
    }

    void loadAttributeValue(Parser parser, ProgressiveInputStream stream,
			    int kbc_attr_id) throws IOException {
	// attribute 52 is loaded under id 196 for areas
	if (kbc_attr_id == 52) {
	    kbc_attr_id = 196;
	}
	super.loadAttributeValue(parser, stream, kbc_attr_id);
    }

    /**
     * Only an area with a non-empty href is added to the document's links, and this happens before
     * the superclass finishes loading.
     */
    void loadAttributesCompleted(Parser parser) {
	KDHTMLDocument doc = getDocument();
	if (!KDDOMImplementation.isEmptyValue(getHref())) {
	    doc.addLink(this);
	}
	super.loadAttributesCompleted(parser);
    }

    public boolean handleEvent(KDHTMLEvent event) {
	return KDHTMLAnchorElement.handleEventUtil(this, event, getHref());
    }

    /**
     * Converting the element to a primitive, with any hint, gives href resolved to an absolute
     * URL.
     */
    public Object getDefaultValue(Class hint) {
	return KUtils.getAbsoluteURL(this, m_href);
    }

    /**
     * KUtils.get is tried first with href; only a null result falls back to the superclass lookup.
     */
    public Object get(String name, Scriptable start) {
	Object ret = KUtils.get(name, m_href, this);
	return ret == null ? super.get(name, start) : ret;
    }

    protected Object execMethod(int id, Object[] args) {
	// method 8 yields the absolute href
	if (id == 8) {
	    return KUtils.getAbsoluteURL(this, m_href);
	}
	return super.execMethod(id, args);
    }
}
