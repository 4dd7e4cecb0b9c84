package danger.bluetooth;

/**
 * A Bluetooth address that is not six hex bytes separated by colons.
 */
public class InvalidAddressException extends Exception
{
	public InvalidAddressException(String address)
	{
		// The text is shown as given, or "null" when it is null.
		super("invalid Bluetooth address: " + address);
	}
}
