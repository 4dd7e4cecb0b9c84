package danger.util;

import java.util.Comparator;
import java.util.Vector;

public class VectorUtils
{
	/**
	 * Index of the element that is the object itself (==), or -1.
	 */
	public static int eqIndexOf(Vector v, Object o)
	{
		// Identity, not equals(): an equal but distinct object is not found.
		for (int i = 0, n = v.size(); i < n; i++) {
			if (v.elementAt(i) == o) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the element that is the object itself (==); false if there is none.
	 */
	public static boolean eqRemoveElement(Vector v, Object o)
	{
		int i = eqIndexOf(v, o);
		if (i < 0) {
			return false;
		}
		v.removeElementAt(i);
		return true;
	}

	public static void addAll(Vector to, Vector from)
	{
		for (int i = 0, n = from.size(); i < n; i++) {
			to.addElement(from.elementAt(i));
		}
	}

	private static int compare(Object a, Object b, Comparator c)
	{
		// With no comparator the elements must be Comparable, or the cast throws
		// ClassCastException.
		return (c != null) ? c.compare(a, b) : ((Comparable) a).compareTo(b);
	}

	/**
	 * Index after every element that sorts before or equal to o (binary search), so equal
	 * elements keep the order they came in.
	 */
	static int sortedInsertionPoint(Vector v, Object o, Comparator c)
	{
		int lo = 0;
		int hi = v.size();
		while (lo < hi) {
			// The unsigned shift gives the right midpoint even if lo + hi overflows an int.
			int mid = (lo + hi) >>> 1;
			// Moving past equal elements puts o after them: inserting 5 into [3, 5, 5, 7] gives
			// index 3.
			if (compare(v.elementAt(mid), o, c) <= 0) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	/**
	 * Inserts o into the sorted vector, after its equals; returns the index.
	 */
	public static int insertSorted(Vector v, Object o, Comparator c)
	{
		int i = sortedInsertionPoint(v, o, c);
		v.insertElementAt(o, i);
		return i;
	}

	/**
	 * Inserts o by its own Comparable order.
	 */
	public static int insertSorted(Vector v, Object o)
	{
		return insertSorted(v, o, null);
	}

	/**
	 * Inserts o into the sorted vector unless an element compares equal to it; returns the
	 * index, or -1 when it was left out.
	 */
	public static int insertUniqueSorted(Vector v, Object o, Comparator c)
	{
		int i = sortedInsertionPoint(v, o, c);
		// The insertion point follows every element that compares less than or equal, so an equal
		// one can only sit just before it. This holds only if the vector is sorted.
		if (i > 0 && compare(v.elementAt(i - 1), o, c) == 0) {
			return -1;
		}
		v.insertElementAt(o, i);
		return i;
	}

	public static int insertUniqueSorted(Vector v, Object o)
	{
		return insertUniqueSorted(v, o, null);
	}
}
