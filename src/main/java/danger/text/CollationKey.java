package danger.text;

/**
 * A string taken apart for collation: base letters, accents, case and punctuation, each part
 * holding only what the strength flags it was made with ask for.
 */
public class CollationKey
{
	/**
	 * Each part is empty unless the key was made with its flag; punctuation also fills with
	 * setVariable(2).
	 */
	String mBase;
	String mAccent;
	String mCase;
	String mPunctuation;

	CollationKey(String base, String accent, String cases, String punctuation)
	{
		mBase = base;
		mAccent = accent;
		mCase = cases;
		mPunctuation = punctuation;
	}
}
