package junit.framework;

/**
 * Thrown when an assert equals for Strings failed.
 */
public class ComparisonFailure extends AssertionFailedError {
	private String fExpected;
	private String fActual;

	/**
	 * Constructs a comparison failure.
	 * @param message the identifying message or null
	 * @param expected the expected string value
	 * @param actual the actual string value
	 */
	public ComparisonFailure (String message, String expected, String actual) {
		super (message);
		fExpected= expected;
		fActual= actual;
	}
	
	/**
	 * Returns "..." in place of common prefix and "..." in place of common suffix 
	 * between expected and actual.
	 *
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// A null side skips trimming, since the scans below call length and charAt.
		if (fExpected == null || fActual == null)
			return Assert.format (super.getMessage(), fExpected, fActual);

		int end= Math.min (fExpected.length (), fActual.length ());
		int i= 0;
		while (i < end && fExpected.charAt (i) == fActual.charAt (i))
			i++;
			
		int j= fExpected.length () - 1;
		int k= fActual.length() - 1;
		// The suffix scan stops at i so it never overlaps the common prefix.
		while (k >= i && j >= i && fExpected.charAt (j) == fActual.charAt (k)) {
			j--;
			k--;
		}
			
		String expected;
		String actual;
		// Reached only when the strings are equal character by character; both are shown whole.
		if (j < i && k < i) {
			expected= fExpected;
			actual= fActual;
		} else {
			// For "abXd" versus "abYd", this produces "...X..." and "...Y...".
			expected= fExpected.substring (i, j+1);
			actual= fActual.substring (i, k+1);
			if (i <= end && i > 0) {
				expected= "..." + expected;
				actual= "..." + actual;
			}
			if (j < fExpected.length()-1)
				expected= expected + "...";
			if (k < fActual.length()-1)
				actual= actual + "...";
		}
		return Assert.format (super.getMessage(), expected, actual);
	}
}
