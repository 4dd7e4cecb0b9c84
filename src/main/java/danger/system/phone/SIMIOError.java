package danger.system.phone;

/**
 * A SIM file access (+CRSM) that the card refused; sw1 and sw2 are its status words
 * (sw1 0x98 means a PIN or PIN2 is needed first).
 */
public class SIMIOError extends ATDriverError
{
	public int sw1;
	public int sw2;

	public SIMIOError(int sw1, int sw2)
	{
		// Code that only looks at mCode sees it as a plain modem error.
		super(kModemError);
		this.sw1 = sw1;
		this.sw2 = sw2;
	}
}
