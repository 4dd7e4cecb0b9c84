package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Sorting and searching of Vectors; a null comparator uses the elements' Comparable order.
 */
public class Collections
{
	public static void sort(Vector v)
	{
		// With the null comparator the elements must be mutually Comparable; the sort is stable.
		java.util.Collections.sort(v, null);
	}

	public static void sort(Vector v, Comparator c)
	{
		java.util.Collections.sort(v, c);
	}

	/**
	 * Index of key in the sorted vector, or (-(insertion point) - 1).
	 */
	public static int binarySearch(Vector v, Object key)
	{
		// The vector must be sorted in the same order; among equal elements any matching index may
		// come back.
		return java.util.Collections.binarySearch(v, key, null);
	}

	public static int binarySearch(Vector v, Object key, Comparator c)
	{
		return java.util.Collections.binarySearch(v, key, c);
	}
}
