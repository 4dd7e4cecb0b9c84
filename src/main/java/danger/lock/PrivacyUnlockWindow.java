package danger.lock;

/**
 * The window in which the passcode is entered while the device is privacy locked (the lock app
 * provides the one it shows). A right passcode leaves the lock through
 * SystemLockManager.exitSystemLockFromPrivacyUnlock.
 */
public class PrivacyUnlockWindow extends BaseSystemLockWindow
{
	/**
	 * Protected, so only a subclass can make one; it reports itself as kPrivacyUnlock.
	 */
	protected PrivacyUnlockWindow()
	{
		super(SystemLockManager.kPrivacyUnlock);
	}
}
