package danger.util;

/**
 * Carried as the argument of a completion event: the caller's original argument, the result,
 * and the error (null on success).
 */
public class AsyncResult
{
	public Object mUserArg;
	public Object mResult;
	public Throwable mError;

	public AsyncResult(Object userArg, Object result, Throwable error)
	{
		mUserArg = userArg;
		mResult = result;
		mError = error;
	}
}
