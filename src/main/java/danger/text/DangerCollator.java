package danger.text;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/**
 * The device's collator. Text is compared as a sequence of collation elements: a letter or digit
 * counts as its base letter in upper case (accents taken off by Unicode decomposition), plus its
 * accents with SECONDARY and its case with TERTIARY; spaces and punctuation count only with
 * IDENTICAL (or always, with setVariable(2)). Byte arrays hold UTF-8 text.
 */
public class DangerCollator extends Collator
{
	private int mStrength = PRIMARY | IDENTICAL;
	private int mVariable;

	/**
	 * A new collator, so that one user's setVariable does not change another's.
	 */
	public static Collator getInstance()
	{
		return new DangerCollator();
	}

	/**
	 * A collator for the locale; this build orders every locale the same way.
	 */
	public static Collator getInstance(Locale locale, boolean doCollate)
	{
		return new DangerCollator();
	}

	/**
	 * The flags compare(a, b) uses.
	 */
	public int getStrengthMask()
	{
		return mStrength;
	}

	/**
	 * 2 makes spaces and punctuation count at every strength; 0 (the default) ignores them
	 * unless IDENTICAL is asked for.
	 */
	public void setVariable(int variable)
	{
		mVariable = variable;
	}

	/**
	 * The text as collation elements for the mask, one string per element.
	 */
	private String elements(String s, int mask)
	{
		StringBuffer b = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
				char base = d.charAt(0);
				b.append(Character.toUpperCase(base));
				if ((mask & TERTIARY) != 0 && Character.isLetter(base)) {
					b.append(Character.isUpperCase(base) ? '\u0001' : '\u0002');
				}
				if ((mask & SECONDARY) != 0) {
					b.append(d.substring(1));
				}
			} else if ((mask & IDENTICAL) != 0 || mVariable == 2) {
				b.append(c);
			}
		}
		return b.toString();
	}

	public int compare(String a, String b)
	{
		return compare(a, b, mStrength);
	}

	public int compare(String a, String b, int mask)
	{
		int r = elements(a, mask & ~TERTIARY).compareTo(elements(b, mask & ~TERTIARY));
		return (r != 0) ? r : elements(a, mask).compareTo(elements(b, mask));
	}

	public int compare(byte[] a, int aOffset, int aLength, String b, int mask)
	{
		return compare(utf8(a, aOffset, aLength), b, mask);
	}

	public int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength, int mask)
	{
		return compare(utf8(a, aOffset, aLength), utf8(b, bOffset, bLength), mask);
	}

	public boolean startsWith(String s, String prefix, int mask)
	{
		return elements(s, mask).startsWith(elements(prefix, mask));
	}

	public boolean startsWith(String s, byte[] prefix, int offset, int length, int mask)
	{
		return startsWith(s, utf8(prefix, offset, length), mask);
	}

	public boolean startsWith(byte[] s, int offset, int length, String prefix, int mask)
	{
		return startsWith(utf8(s, offset, length), prefix, mask);
	}

	public boolean startsWith(byte[] s, int offset, int length, byte[] prefix, int pOffset, int pLength, int mask)
	{
		return startsWith(utf8(s, offset, length), utf8(prefix, pOffset, pLength), mask);
	}

	public boolean contains(String s, String part, int mask)
	{
		return elements(s, mask).indexOf(elements(part, mask)) >= 0;
	}

	public boolean contains(String s, byte[] part, int offset, int length, int mask)
	{
		return contains(s, utf8(part, offset, length), mask);
	}

	public boolean contains(byte[] s, int offset, int length, String part, int mask)
	{
		return contains(utf8(s, offset, length), part, mask);
	}

	public CollationKey getCollationKey(String s, int mask)
	{
		StringBuffer base = new StringBuffer();
		StringBuffer accent = new StringBuffer();
		StringBuffer cases = new StringBuffer();
		StringBuffer punctuation = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
				char b = d.charAt(0);
				if ((mask & PRIMARY) != 0) {
					base.append(Character.toUpperCase(b));
				}
				if ((mask & SECONDARY) != 0) {
					accent.append(d.substring(1));
				}
				if ((mask & TERTIARY) != 0 && Character.isLetter(b)) {
					cases.append(Character.isUpperCase(b) ? 'U' : 'l');
				}
			} else if ((mask & IDENTICAL) != 0 || mVariable == 2) {
				punctuation.append(c);
			}
		}
		return new CollationKey(base.toString(), accent.toString(), cases.toString(), punctuation.toString());
	}

	private static String utf8(byte[] b, int offset, int length)
	{
		return (length <= 0) ? "" : new String(b, offset, length, StandardCharsets.UTF_8);
	}
}
