package danger.io.obex;

/**
 * Splits a structured value (N, ADR, ORG) at its unescaped ';' separators and unescapes each part.
 * Past the last part it returns "".
 */
public class VTokenizer
{
	private final String mValue;
	private int mPos;

	public VTokenizer(String value)
	{
		mValue = (value != null) ? value : "";
	}

	public String next()
	{
		if (mPos > mValue.length())
			return "";
		int end = mPos;
		while (end < mValue.length() && mValue.charAt(end) != ';')
			end += (mValue.charAt(end) == '\\') ? 2 : 1;
		end = Math.min(end, mValue.length());
		String part = mValue.substring(mPos, end);
		mPos = end + 1;
		return VEntityParser.unquoteString(part);
	}
}
