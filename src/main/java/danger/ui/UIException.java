package danger.ui;

/** A user interface operation that cannot be done. */
public class UIException extends RuntimeException
{
	/**
	 * Unchecked, as a RuntimeException: callers need not declare or catch it.
	 */
	public UIException()
	{
	}

	public UIException(String message)
	{
		super(message);
	}
}
