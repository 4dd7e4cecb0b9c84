package danger.bluetooth;

/**
 * A Bluetooth device address, written "00:07:A4:DD:87:B1".
 */
public class Address
{
	private final String mText;

	public Address(String text) throws InvalidAddressException
	{
		// Limit -1 keeps trailing empty parts, so a text ending in ":" fails the count check.
		String[] parts = (text == null) ? new String[0] : text.split(":", -1);
		if (parts.length != 6)
			throw new InvalidAddressException(text);
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() != 2 || Character.digit(parts[i].charAt(0), 16) < 0
				|| Character.digit(parts[i].charAt(1), 16) < 0)
				throw new InvalidAddressException(text);
		}
		// Upper-cased, so equals and hashCode ignore the case of the hex digits.
		mText = text.toUpperCase();
	}

	public boolean equals(Object o)
	{
		return (o instanceof Address) && ((Address) o).mText.equals(mText);
	}

	public int hashCode()
	{
		return mText.hashCode();
	}

	public String toString()
	{
		return mText;
	}
}
