package danger.system.phone;

/**
 * The argument of the completion event of an asynchronous AT command: the caller's own argument,
 * the response (a line, or a String[] of lines) and the error, null on success.
 */
public class ATDriverAsyncResult
{
	/**
	 * The caller's own argument, handed back as given so it can match this answer to its request.
	 */
	public Object mUserArg;
	public Object mResult;
	public ATDriverError mError;

	public ATDriverAsyncResult(Object userArg, Object result, ATDriverError error)
	{
		mUserArg = userArg;
		mResult = result;
		mError = error;
	}
}
