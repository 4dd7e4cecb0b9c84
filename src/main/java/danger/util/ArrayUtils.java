package danger.util;

/**
 * Sizes for growing arrays: the next power of two at or above the length needed, at least 4,
 * so repeated growth costs few copies.
 */
public class ArrayUtils
{
	private static int ideal(int n)
	{
		int size = 4;
		// Doubles from 4: n of 5 gives 8, n of 17 gives 32, and any n of 4 or less gives 4.
		while (size < n) {
			size <<= 1;
		}
		return size;
	}

	public static int idealObjectArrayLength(int n)
	{
		return ideal(n);
	}

	public static int idealIntArrayLength(int n)
	{
		return ideal(n);
	}

	public static int idealByteArrayLength(int n)
	{
		return ideal(n);
	}
}
