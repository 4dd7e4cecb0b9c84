package danger.util;

/**
 * 16.16 fixed-point numbers in ints; angles are in whole degrees.
 */
public class Fixed
{
	public static int fromInt(int i)
	{
		return i << 16;
	}

	/**
	 * whole + numerator / denominator.
	 */
	public static int fromReal(int whole, int numerator, int denominator)
	{
		// The fraction is worked out in long before dividing: fromReal(1, 1, 2) is 0x18000.
		return (whole << 16) + (int) (((long) numerator << 16) / denominator);
	}

	public static int toInt(int f)
	{
		// Rounds toward negative infinity: -1.5 gives -2.
		return f >> 16;
	}

	public static int add(int a, int b)
	{
		return a + b;
	}

	public static int subtract(int a, int b)
	{
		return a - b;
	}

	public static int multiply(int a, int b)
	{
		// The long product has 32 fraction bits and the shift drops 16: 2.0 times 1.5 is 0x20000 *
		// 0x18000 >> 16 = 0x30000.
		return (int) (((long) a * b) >> 16);
	}

	public static int divide(int a, int b)
	{
		// The dividend is shifted up first so the quotient keeps 16 fraction bits; a b of 0 throws
		// ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	public static int sin(int degrees)
	{
		return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 65536.0);
	}

	public static int cos(int degrees)
	{
		return (int) Math.round(Math.cos(Math.toRadians(degrees)) * 65536.0);
	}
}
