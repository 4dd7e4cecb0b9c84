package danger.system.phone;

/**
 * The modem gave no final result in time.
 */
public class ATDriverTimeoutError extends ATDriverError
{
	public ATDriverTimeoutError()
	{
		// Same code as new ATDriverError(kTimeout), so checks on mCode treat both alike.
		super(kTimeout);
	}
}
