package danger.io;

import java.io.IOException;

/**
 * The service (or the radio under it) cannot be reached. The result is the error code that
 * NoServiceErrorHandler turns into an alert, e.g. 9 no radio signal, 10 no service available,
 * 21 sign-in refused.
 */
public class NoServiceException extends IOException
{
	/**
	 * Passed on unchecked to NoServiceErrorHandler by Service.send.
	 */
	private int mResult;

	public NoServiceException(int result, String message)
	{
		super(message);
		mResult = result;
	}

	public int getResult()
	{
		return mResult;
	}
}
