package danger.net;

/**
 * Thrown when a URL cannot be opened: no application handles its scheme.
 */
public class URLException extends Exception
{
	public URLException(String message)
	{
		// gotoURL passes "no handler for " and the spec, as in "no handler for sms:5550100".
		super(message);
	}
}
