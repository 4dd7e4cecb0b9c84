package danger.internal;

/**
 * Punctuates phone numbers for display: North American numbers as "555-0100", "(206) 555-0100",
 * "1 (206) 555-0100" and "+1 (206) 555-0100"; other numbers keep their digits as they are.
 * Anything that is not a phone number (letters, an email address) is returned unchanged.
 */
public class PhoneNumberFormatter
{
	/** A number as the user entered it: one that already has punctuation is left as entered. */
	public static String formatPhoneNumber(String number)
	{
		return formatPhoneNumber(number, false);
	}

	/**
	 * With inFromNetwork set the number comes from the network or SIM, and separators in it are
	 * dropped before it is punctuated again.
	 */
	public static String formatPhoneNumber(String number, boolean inFromNetwork)
	{
		if (number == null)
			return null;
		String s = number.trim();

		// The post-dial part (after ',' or ';') is kept as it is, after the formatted number.
		String postDial = PhoneUtils.extractPostDialString(s);
		s = s.substring(0, s.length() - postDial.length());

		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// '+' counts only as the first character. Typed input with any other character comes
			// back unchanged; network input drops spaces, '-', '(', ')', '.' and '/'.
			if ((c >= '0' && c <= '9') || (c == '+' && i == 0))
				digits.append(c);
			else if (!inFromNetwork || Character.isLetter(c) || c == '@' || c == '*' || c == '#')
				return number;
			else if (c != ' ' && c != '-' && c != '(' && c != ')' && c != '.' && c != '/')
				return number;
		}
		return punctuate(digits.toString()) + postDial;
	}

	private static String punctuate(String d)
	{
		boolean plus = d.startsWith("+");
		String n = plus ? d.substring(1) : d;
		int len = n.length();
		if (!plus && len == 7)
			return n.substring(0, 3) + '-' + n.substring(3);
		if (!plus && len == 10)
			return area(n);
		// Eleven digits from 1, with or without '+': "12065550100" gives "1 (206) 555-0100".
		if (len == 11 && n.charAt(0) == '1')
			return (plus ? "+1 " : "1 ") + area(n.substring(1));
		// Other lengths keep their digits, with separators dropped, and any leading '+'.
		return d;
	}

	private static String area(String n)
	{
		return "(" + n.substring(0, 3) + ") " + n.substring(3, 6) + '-' + n.substring(6);
	}
}
