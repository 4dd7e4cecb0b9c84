package danger.io;

import java.io.IOException;

/**
 * Thrown by a non-blocking ProgressiveInputStream when a read reaches bytes that have not arrived
 * yet; the reader puts its offset back and tries again later.
 */
public class DataNotAvailableException extends IOException
{
	/**
	 * Carries no message. Readers tell it apart from DataTruncatedException by its type.
	 */
	public DataNotAvailableException()
	{
		super();
	}
}
