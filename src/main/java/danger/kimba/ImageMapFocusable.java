package danger.kimba;

import danger.ui.Point;
import danger.ui.Rect;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * ImageMapFocusable focuses the areas within an image map.
 */

class ImageMapFocusable implements Focusable, Comparator {
	final static int IMAGE_MAP_BASELINE_MARGIN = 10;

	private KDHTMLElement m_image;
	private int m_imageWidth;
	private int m_authorWidth;
	private Vector m_vector;
	private boolean m_focusableAdded;

    private final void init(KDHTMLElement image, int imageWidth, int authorWidth) {
        m_image = image;
		m_imageWidth = imageWidth;
		m_authorWidth = authorWidth;
		m_vector = null;
    }
    
    private final String getUseMap() {
    	if (m_image instanceof KDHTMLImageElement) {
    		return ((KDHTMLImageElement)m_image).m_useMap;
    	} else {
    		return ((KDHTMLInputElement)m_image).m_useMap;
    	}
    }
    
    /**
     * Builds the sorted child list once; later calls reuse it. A missing map leaves an empty,
     * non-null list, so every caller can index it without a null check.
     */
    private final void recompute() {

		// Bail if we already have a vector.
		if (m_vector != null) {
			return;
		}
		
		// Make a vector big enough for most image maps.
		m_vector = new Vector(8);

		// Find the map.
		String useMap = getUseMap();
		KDHTMLMapElement map = m_image.getDocument().getMapElementByName(useMap);
		if (map == null) {
			return;
		}

		// Generate a list of the focusable areas in no particular order.
		for (Node node = map.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only area and anchor children of the map become focus targets; other nodes are
			// skipped.
			if (node instanceof KDHTMLAreaElement || node instanceof KDHTMLAnchorElement) {
				m_vector.addElement(node);
			}
		}

		// Sort them.
		Collections.sort(m_vector, this);
    }
    
	public void getDocumentXY(Point p) {
		m_image.getDocumentXY(p);
	}

	public void getDocumentRect(Rect rect) {
		m_image.getDocumentRect(rect);
	}

	public int getBaseline() {
		return m_image.getBaseline();
	}
	
	public int getCenterX() {
		return m_image.getCenterX();
	}

	public void invalidate() {
		m_image.invalidate();
	}

	public KDNode getNode() {
		return m_image;
	}

	public boolean intersects(int left, int top, int right, int bottom) {
		return m_image.intersects(left, top, right, bottom);
	}

	public KDHTMLElement getNextFocusableChild(KDHTMLElement prev) {

		// Recompute the vector, if necessary.
		recompute();

		// Compute the location of the next item.
		int index;
		if (prev != null) {
			// When prev is not in the list, indexOf returns -1 and the result is 0, so an unknown
			// element restarts at the first area.
			index = m_vector.indexOf(prev) + 1;
		} else {
			index = 0;
		}

		// Return it, or null.
		if (index < m_vector.size()) {
			return (KDHTMLElement) m_vector.elementAt(index);
		}
		return null;
	}

	public KDHTMLElement getPreviousFocusableChild(KDHTMLElement next) {

		// Recompute the vector, if necessary.
		recompute();

		// Compute the location of the previous item.
		int index;
		if (next != null) {
			// When next is not in the list, indexOf returns -1 and the result is -2, so the method
			// returns null.
			index = m_vector.indexOf(next) - 1;
		} else {
			index = m_vector.size() - 1;
		}

		// Return it, or null.
		if (index >= 0) {
			return (KDHTMLElement) m_vector.elementAt(index);
		}
		return null;
	}

	/**
	 * Returns the area on the first row below prev's row whose x is closest to currentX. A row is
	 * the run of sorted items whose p.v stays within IMAGE_MAP_BASELINE_MARGIN of its first item.
	 * A null prev starts from above every area.
	 */
	KDHTMLElement findBestOnNextLine(KDHTMLElement prev, int currentX) {

		// Recompute the vector, if necessary.
		recompute();

		// Find the base line and x coords of the previous element.
		Point p = new Point();
		int index;	
		int currentBase;
		if (prev != null) {
			index = m_vector.indexOf(prev);
			KDHTMLAreaElement.sortingBoundsUtil(prev, m_imageWidth, m_authorWidth, p);
			currentBase = p.v;
		} else {
			index = -1;
			// MIN_VALUE plus the margin does not overflow and every p.v passes the test, so the
			// first area opens the next row.
			currentBase = Integer.MIN_VALUE;
		}

		// Find the first item on the next line.
		int size = m_vector.size();
		KDHTMLElement node = null;
		int x = Integer.MIN_VALUE;
		for (++index; index < size; ++index) {
			node = (KDHTMLElement) m_vector.elementAt(index);
			KDHTMLAreaElement.sortingBoundsUtil(node, m_imageWidth, m_authorWidth, p);
			// With a margin of 10, prev at v=40 skips items at v=40..49 and takes the first at
			// v>=50 as the new row.
			if (p.v >= currentBase + IMAGE_MAP_BASELINE_MARGIN) {
				currentBase = p.v;
				x = p.h;
				break;
			}
		}
		// MIN_VALUE doubles as "no row found"; an area whose p.h is exactly MIN_VALUE would be
		// taken for none.
		if (x == Integer.MIN_VALUE) {
			return null;
		}

		// If we already have the best, return it.
		int bestDiff = x - currentX;
		if (bestDiff == 0) {
			return node;
		} else if (bestDiff < 0) {
			bestDiff = -bestDiff;
		}
		KDHTMLElement bestNode = node;

		// Search for something closer on the same line.
		for (++index; index < size; ++index) {
			node = (KDHTMLElement) m_vector.elementAt(index);
			KDHTMLAreaElement.sortingBoundsUtil(node, m_imageWidth, m_authorWidth, p);
			// The scan stops at the first item 10 or more below the row start. It relies on the
			// list being sorted by row.
			if (p.v >= currentBase + IMAGE_MAP_BASELINE_MARGIN) {
				break;
			}
			int diff = p.h - currentX;
			if (diff < 0) {
				diff = -diff;
			}
			// The strict test keeps the earliest of equally close candidates.
			if (diff < bestDiff) {
				bestDiff = diff;
				bestNode = node;
			}
		}

		// Return it.
		return bestNode;
	}

	/**
	 * Mirror of findBestOnNextLine, scanning backwards from next. A null next starts below every
	 * area.
	 */
	KDHTMLElement findBestOnPreviousLine(KDHTMLElement next, int currentX) {

		// Recompute the vector, if necessary.
		recompute();

		// Find the base line and x coords of the next element.
		Point p = new Point();
		int index;
		int currentBase;
		if (next != null) {
			index = m_vector.indexOf(next);
			KDHTMLAreaElement.sortingBoundsUtil(next, m_imageWidth, m_authorWidth, p);
			currentBase = p.v;
		} else {
			index = m_vector.size();
			// MAX_VALUE minus the margin does not overflow, so the last area opens the previous
			// row.
			currentBase = Integer.MAX_VALUE;
		}

		// Find the first item on the previous line.
		KDHTMLElement node = null;
		int x = Integer.MIN_VALUE;
		for (--index; index >= 0; --index) {
			node = (KDHTMLElement) m_vector.elementAt(index);
			KDHTMLAreaElement.sortingBoundsUtil(node, m_imageWidth, m_authorWidth, p);
			if (p.v <= currentBase - IMAGE_MAP_BASELINE_MARGIN) {
				currentBase = p.v;
				x = p.h;
				break;
			}
		}
		if (x == Integer.MIN_VALUE) {
			return null;
		}

		// If we already have the best, return it.
		int bestDiff = x - currentX;
		if (bestDiff == 0) {
			return node;
		} else if (bestDiff < 0) {
			bestDiff = -bestDiff;
		}
		KDHTMLElement bestNode = node;

		// Search for something closer on the same line.
		for (--index; index >= 0; --index) {
			node = (KDHTMLElement) m_vector.elementAt(index);
			KDHTMLAreaElement.sortingBoundsUtil(node, m_imageWidth, m_authorWidth, p);
			if (p.v <= currentBase - IMAGE_MAP_BASELINE_MARGIN) {
				break;
			}
			int diff = p.h - currentX;
			if (diff < 0) {
				diff = -diff;
			}
			if (diff < bestDiff) {
				bestDiff = diff;
				bestNode = node;
			}
		}

		// Return it.
		return bestNode;
	}

	/**
	 * Adds the child's highlight bounds, shifted from image-relative to document coordinates, to
	 * the document's redraw rect. The focused child is measured with highlight on.
	 */
	void invalidate(KDHTMLElement child) {
		Rect rect = new Rect();
		m_image.getDocumentRect(rect);
		int thisX = rect.left;
		int thisY = rect.top;
		boolean focused = false;
		if (m_image.getDocument().getFocusChild() == child) {
			focused = true;
		}
		boolean highlight = focused;
		KDHTMLAreaElement.sortingBoundsUtil(child, m_imageWidth, m_authorWidth, highlight, rect);
		rect.translate(thisX, thisY);
		m_image.getDocument().getRedrawRect().union(rect);
	}

	void getBounds(KDHTMLElement child, Rect rect) {
		KDHTMLAreaElement.sortingBoundsUtil(child, m_imageWidth, m_authorWidth, rect);
	}
	
	/**
	 * Sort order: top edge first, then horizontal center. Tops within 5 pixels count as one row.
	 * With that tolerance the order may be non-transitive, for tops 0, 4 and 8.
	 */
	public int compare(Object o1, Object o2) {
		Rect rect = new Rect();

		// Compute info for the first object.
		KDHTMLAreaElement.sortingBoundsUtil((KDHTMLElement) o1, m_imageWidth, m_authorWidth, rect);
		int centerX1 = (rect.right + rect.left) / 2;
		int base1 = rect.top;

		// Compute info for the second object.
		KDHTMLAreaElement.sortingBoundsUtil((KDHTMLElement) o2, m_imageWidth, m_authorWidth, rect);
		int centerX2 = (rect.right + rect.left) / 2;
		int base2 = rect.top;

		// If the find elements are on the same line, pretend that they have the same baseline.
		int diff = base1 - base2;
		if (diff < 0) {
			diff = -diff;
		}
		if (diff <= 5) {
			base1 = base2;
		}
		
		// If the first element is above the second, return -1.
		if (base1 < base2) {
			return -1;
		}
		
		// If the first element is below the second, return 1.
		if (base1 > base2) {
			return 1;
		}
		
		// If the first item is to the left of the second, return -1.
		if (centerX1 < centerX2) {
			return -1;
		}
		
		// If the first item is to the right of the second, return 1.
		if (centerX1 > centerX2) {
			return 1;
		}
		
		// Both objects are located at the same place.  Return 0.
		return 0;
	}
	
	public void takeUIFocus(boolean inFromAbove) {
		invalidate();
	}
	
	public void loseUIFocus() {
		invalidate();
	}

	public boolean canTakeUIFocus() {
		return true;
	}
		
	public void setFocusableAdded(boolean added) {
		m_focusableAdded = added;
	}
	
	public boolean getFocusableAdded() {
		return m_focusableAdded;
	}
	
	ImageMapFocusable(KDHTMLImageElement image) {
		this.init(image, image.mWidth, image.getAuthorWidth());
	}

	ImageMapFocusable(KDHTMLInputElement input) {
		this.init(input, input.mWidth, input.getAuthorWidth());
	}
}
