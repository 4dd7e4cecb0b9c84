package danger.system.phone;

/**
 * One network operator as +COPS=? lists it; mMode is its status there (1 available, 2 current,
 * 3 forbidden).
 */
public class GSMOperatorRecord
{
	public String mAlphaLong;
	public String mAlphaShort;
	public String mNumeric;
	/**
	 * Values other than 1 to 3 are kept as given.
	 */
	public int mMode;

	public GSMOperatorRecord(String alphaLong, String alphaShort, String numeric, int mode)
	{
		mAlphaLong = alphaLong;
		mAlphaShort = alphaShort;
		mNumeric = numeric;
		mMode = mode;
	}
}
