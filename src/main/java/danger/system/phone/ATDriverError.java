package danger.system.phone;

/**
 * A failure to get an answer from the modem. mCode says why: kChannelClosed (0) the channel
 * went away, kRadioOff (1) the radio is off, kUnexpectedResponse (2) the answer was not of the
 * kind asked for, kTimeout (3) no answer in time, kModemError (4) the modem answered with an
 * error (see ModemErrorResult), kCancelled (5) the command was cancelled before it was sent.
 */
public class ATDriverError extends Exception
{
	public static final int kChannelClosed = 0;
	public static final int kRadioOff = 1;
	public static final int kUnexpectedResponse = 2;
	public static final int kTimeout = 3;
	public static final int kModemError = 4;
	public static final int kCancelled = 5;

	/**
	 * One of the k constants above; the message holds the same number, e.g. "AT driver error 3"
	 * for a timeout.
	 */
	public int mCode;

	public ATDriverError(int code)
	{
		super("AT driver error " + code);
		mCode = code;
	}
}
