package danger.text;

/**
 * The parts of a CollationKey.
 */
public class CollationKeyUtils
{
	/** The base letters and digits, in upper case. */
	public static String getBase(CollationKey key)
	{
		return key.mBase;
	}

	/** The accents (combining marks). */
	public static String getAccent(CollationKey key)
	{
		return key.mAccent;
	}

	/** One 'U' or 'l' per letter. */
	public static String getCase(CollationKey key)
	{
		// Letters only: digits add no entry, so this can be shorter than the base.
		return key.mCase;
	}

	/** The spaces and punctuation. */
	public static String getPunctuation(CollationKey key)
	{
		// Kept in input order, without their positions among the letters.
		return key.mPunctuation;
	}
}
