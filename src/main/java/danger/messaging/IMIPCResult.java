package danger.messaging;

/**
 * What an IM service call returns: a code (0 for success, negative for a problem) and a message
 * that can be shown to the user, or null.
 */
public class IMIPCResult
{
	/**
	 * Read directly by IMIPCServices: mCode becomes "result", and mMessage becomes "message" only
	 * when not null.
	 */
	public int mCode;
	public String mMessage;

	public IMIPCResult(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}
}
