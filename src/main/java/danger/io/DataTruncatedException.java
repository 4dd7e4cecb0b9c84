package danger.io;

import java.io.IOException;

/**
 * Thrown when a read goes past the end of data that will never be complete: a ProgressiveInputStream
 * marked truncated, or an object block cut short by the end of its stream.
 */
public class DataTruncatedException extends IOException
{
	public DataTruncatedException()
	{
		super();
	}

	/**
	 * The message names the part cut short, e.g. "object header" or a class body.
	 */
	public DataTruncatedException(String message)
	{
		super(message);
	}
}
