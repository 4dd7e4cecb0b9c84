package danger.lock;

import danger.ui.Container;

/**
 * What the screen saver shows (the lock app registers its views with SystemLockManager). The
 * screen saver window sizes it to the screen and calls onEnter and onExit as the screen saver
 * comes and goes; a view that has nothing to do then keeps these empty.
 */
public class CustomScreenSaverView extends Container
{
	/**
	 * Called after SystemLockManager already counts the screen saver as up.
	 */
	public void onEnter()
	{
	}

	/**
	 * Called while SystemLockManager still counts the screen saver as up.
	 */
	public void onExit()
	{
	}

	/**
	 * True while the screen saver shows this view.
	 */
	public boolean isVisibleOnScreen()
	{
		return isOnScreen();
	}
}
