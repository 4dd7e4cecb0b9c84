package danger.io;

import java.io.IOException;

/**
 * Thrown by a readFromStream that finds data it cannot take (wrong version, bad counts).
 */
public class ObjectFormatException extends IOException
{
	public ObjectFormatException()
	{
		super();
	}

	/**
	 * Service also throws it when an answer block is not of the class expected.
	 */
	public ObjectFormatException(String message)
	{
		super(message);
	}
}
