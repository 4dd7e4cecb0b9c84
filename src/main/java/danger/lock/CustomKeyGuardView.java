package danger.lock;

import danger.ui.Container;

/**
 * The picture the keyguard shows (the lock app registers its views with SystemLockManager). The
 * keyguard window sizes it to the screen and calls onEnter and onExit as the keyguard comes and
 * goes; a view that has nothing to do then keeps these empty.
 */
public class CustomKeyGuardView extends Container
{
	/**
	 * Called after SystemLockManager already counts the keyguard as up.
	 */
	public void onEnter()
	{
	}

	/**
	 * Called while SystemLockManager still counts the keyguard as up.
	 */
	public void onExit()
	{
	}
}
