package danger.util;

/**
 * Finds one search string in others.
 */
public class StringSearcher
{
	private boolean mCaseSensitive;
	private String mSearch = "";

	public StringSearcher(boolean caseSensitive)
	{
		mCaseSensitive = caseSensitive;
	}

	public void setSearchString(String s)
	{
		// null is stored as "", which matches at 0 in any string.
		mSearch = (s == null) ? "" : s;
	}

	/**
	 * Index of the first match in s, or -1.
	 */
	public int searchIn(String s)
	{
		int n = mSearch.length();
		// Start positions with fewer than n characters left are skipped, so a search longer than s
		// gives -1.
		for (int i = 0; i + n <= s.length(); i++) {
			if (s.regionMatches(!mCaseSensitive, i, mSearch, 0, n)) {
				return i;
			}
		}
		return -1;
	}
}
