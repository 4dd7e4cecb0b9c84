package danger.crypto;

/**
 * A cipher could not be set up, e.g. for a key of the wrong size.
 */
public class CipherException extends Exception
{
	public CipherException(String message)
	{
		// The message is kept as given.
		super(message);
	}
}
