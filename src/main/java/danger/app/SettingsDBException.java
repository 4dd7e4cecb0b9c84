package danger.app;

/**
 * A settings value that is missing, or stored as another kind than asked for.
 */
public class SettingsDBException extends Exception
{
	/**
	 * Each message SettingsDB builds names the key that failed.
	 */
	public SettingsDBException(String message)
	{
		super(message);
	}
}
