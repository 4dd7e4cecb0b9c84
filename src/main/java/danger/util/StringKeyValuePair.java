package danger.util;

/**
 * A "key=value" pair; text without '=' is a key with a null value.
 */
public class StringKeyValuePair
{
	private String mKey;
	private String mValue;

	public StringKeyValuePair(String pair)
	{
		// The split is at the first '=', so the value may hold '='. "a=b=c" gives key "a" and
		// value "b=c".
		int i = pair.indexOf('=');
		if (i < 0) {
			mKey = pair;
		} else {
			mKey = pair.substring(0, i);
			mValue = pair.substring(i + 1);
		}
	}

	public String getKey()
	{
		return mKey;
	}

	public String getValue()
	{
		return mValue;
	}
}
