package danger.util;

/**
 * Names for the keys a replacement text can hold that do not show as themselves.
 */
public class MetaKeyDictionary
{
	private static final char[] sKeys = { '\r', '\n', '\t' };
	/**
	 * CR and LF both show as "[Return]". sNames must line up with sKeys index for index.
	 */
	private static final String[] sNames = { "[Return]", "[Return]", "[Tab]" };

	/**
	 * s with each such key written as its name, or null when s holds none.
	 */
	public static String getDisplayString(String s)
	{
		if (s == null) {
			return null;
		}
		StringBuffer b = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = 0;
			while (k < sKeys.length && sKeys[k] != c) {
				k++;
			}
			// The buffer starts at the first special key, holding the text before it. Text without
			// one gives null rather than s.
			if (k < sKeys.length && b == null) {
				b = new StringBuffer(s.substring(0, i));
			}
			if (b != null) {
				if (k < sKeys.length) {
					b.append(sNames[k]);
				} else {
					b.append(c);
				}
			}
		}
		return (b == null) ? null : b.toString();
	}
}
