package danger.system.phone;

/**
 * A phone request that failed. mCode: 1 the PIN is blocked (PUK needed), 2 the PUK is blocked,
 * 3 not supported, 7 the radio is off, 8 the AT channel is closed, 9 the request failed or its
 * answer made no sense, 10 a wrong PIN or password.
 */
public class PhoneException extends Exception
{
	public int mCode;

	public PhoneException(int code)
	{
		super("phone error " + code);
		mCode = code;
	}

	/**
	 * Classifies the AT driver's error; the error stays as the cause.
	 */
	public PhoneException(ATDriverError er)
	{
		super("phone error: " + er, er);
		mCode = codeFor(er);
	}

	/**
	 * Both the verbose and the numeric error forms are matched, so the code does not depend on the
	 * modem's error mode. Anything unmatched, and a null error, gives 9.
	 */
	private static int codeFor(ATDriverError er)
	{
		if (er == null)
			return 9;
		if (er.mCode == ATDriverError.kRadioOff)
			return 7;
		if (er.mCode == ATDriverError.kChannelClosed)
			return 8;
		if (er instanceof ModemErrorResult)
		{
			String response = ((ModemErrorResult) er).response;
			if (response.endsWith("incorrect password") || response.endsWith(": 16"))
				return 10;
			if (response.endsWith("SIM PUK required") || response.endsWith(": 12"))
				return 1;
		}
		return 9;
	}
}
