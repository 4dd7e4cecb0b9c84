package danger.util;

public class MathUtils
{
	/**
	 * value limited to the range min..max.
	 */
	public static int clamp(int value, int min, int max)
	{
		// This expects min <= max. If min > max, the result is min when value < min, and max
		// otherwise.
		return (value < min) ? min : ((value > max) ? max : value);
	}
}
