package danger.util;

import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.ATDriverError;

/**
 * Carried as the argument of a completion event: the caller's original argument, the result,
 * and the error (null on success). It is also an ATDriverAsyncResult, for code that takes the
 * answer of either kind of modem driver (the telephone's USSD completion); seen as one, its
 * error is the error when that is an ATDriverError.
 */
public class AsyncResult extends ATDriverAsyncResult
{
	public Throwable mError;

	public AsyncResult(Object userArg, Object result, Throwable error)
	{
		// Only an ATDriverError fits the base's error; any other error reaches the base as null
		// and is kept in mError alone.
		super(userArg, result, (error instanceof ATDriverError) ? (ATDriverError) error : null);
		mError = error;
	}
}
