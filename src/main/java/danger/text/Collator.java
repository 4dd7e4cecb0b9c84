package danger.text;

import java.util.Comparator;

/**
 * Compares text as the locale orders it. The strength flags choose what counts: PRIMARY the
 * base letters, SECONDARY accents, TERTIARY case, IDENTICAL spaces and punctuation.
 */
public abstract class Collator implements Comparator
{
	/**
	 * The flags are bits, so a mask such as PRIMARY | IDENTICAL asks for both.
	 */
	public static final int PRIMARY = 1;
	public static final int SECONDARY = 2;
	public static final int TERTIARY = 4;
	public static final int IDENTICAL = 8;

	public static Collator getInstance()
	{
		return DangerCollator.getInstance();
	}

	public abstract int compare(String a, String b);

	public int compare(Object a, Object b)
	{
		// Any object is compared by its toString; a null argument throws.
		return compare(a.toString(), b.toString());
	}
}
