package danger.util;

import java.util.Comparator;

/**
 * Sorting and searching of object arrays; without a comparator the elements' Comparable order.
 */
public class Arrays
{
	public static void sort(Object[] a)
	{
		// The elements must be mutually Comparable; the sort is stable.
		java.util.Arrays.sort(a);
	}

	public static void sort(Object[] a, Comparator c)
	{
		java.util.Arrays.sort(a, c);
	}

	/**
	 * The array must be sorted in the same order, or the result is undefined.
	 */
	public static int binarySearch(Object[] a, Object key)
	{
		return java.util.Arrays.binarySearch(a, key);
	}
}
