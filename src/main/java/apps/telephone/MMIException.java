package apps.telephone;

/**
 * An MMI exception thrown by the MMI processing logic.
 */
final class MMIException extends Exception
{
	/**
	 * The reason for the exception as a user-friendly message.
	 */
	final String mMessage;

	/**
	 * Creates a new instance of an MMIException.
	 *
	 * @param	reason	user-friendly reason for the exception.
	 */
	MMIException(String reason)
	{
		// The message is kept in a separate field and is not passed to the Exception constructor.
		mMessage = reason;
	}
}
