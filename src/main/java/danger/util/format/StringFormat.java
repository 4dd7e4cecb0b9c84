package danger.util.format;

import danger.app.Application;

/**
 * Fills a pattern's placeholders: ^0 is replaced by the first argument, ^1 by the second, and so
 * on up to ^9. A placeholder without an argument (or with a null one) becomes empty; a '^' not
 * followed by a digit stays as it is.
 */
public class StringFormat
{
	public static String withFormat(String format, String[] args)
	{
		StringBuffer b = new StringBuffer(format.length() + 32);
		int n = format.length();
		for (int i = 0; i < n; i++) {
			char c = format.charAt(i);
			// Only one digit is read, so "^12" is the first argument followed by "2".
			if (c == '^' && i + 1 < n && Character.isDigit(format.charAt(i + 1))) {
				// The pre-increment steps past the digit so it is not copied too.
				int k = format.charAt(++i) - '0';
				// Indices past the array, or null arguments, add nothing: withFormat("^0-^3", "a")
				// gives "a-".
				if (k < args.length && args[k] != null) {
					b.append(args[k]);
				}
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	public static String withFormat(String format, String a0)
	{
		return withFormat(format, new String[] { a0 });
	}

	public static String withFormat(String format, String a0, String a1)
	{
		return withFormat(format, new String[] { a0, a1 });
	}

	public static String withFormat(String format, String a0, String a1, String a2)
	{
		return withFormat(format, new String[] { a0, a1, a2 });
	}

	/**
	 * The current application's string id (or, where it has none, the system's) as the pattern.
	 */
	public static String fromRsrc(int id, String[] args)
	{
		return withFormat(Application.getCurrentApp().getString(id), args);
	}

	public static String fromRsrc(int id, String a0)
	{
		return fromRsrc(id, new String[] { a0 });
	}

	public static String fromRsrc(int id, String a0, String a1)
	{
		return fromRsrc(id, new String[] { a0, a1 });
	}

	public static String fromRsrc(int id, String a0, String a1, String a2)
	{
		return fromRsrc(id, new String[] { a0, a1, a2 });
	}
}
