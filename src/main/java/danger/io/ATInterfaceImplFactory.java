package danger.io;

/**
 * Makes the implementation behind an ATInterface; null when this device has no modem to offer.
 */
public interface ATInterfaceImplFactory
{
	/**
	 * that is the ATInterface still being constructed; its mImpl is not yet set.
	 */
	public ATInterfaceImpl newInstance(Object that);
}
