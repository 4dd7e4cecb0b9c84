package danger.lock;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.EventManager;
import danger.ui.ScreenWindow;

/**
 * A window of the system lock (keyguard, screen saver, passcode). The lock app calls onEnter after
 * showing it and onExit before hiding it; these tell SystemLockManager which lock is up. JUMP does
 * not lead out of a lock window to the launcher.
 */
public class BaseSystemLockWindow extends ScreenWindow
{
	/**
	 * One of SystemLockManager's kKeyGuard, kScreenSaver or kPrivacyUnlock.
	 */
	private int mKind;

	BaseSystemLockWindow(int kind)
	{
		mKind = kind;
	}

	public void onEnter()
	{
		SystemLockManager.windowEntered(mKind);
	}

	public void onExit()
	{
		SystemLockManager.windowExited(mKind);
	}

	/**
	 * Puts view (or nothing) in the place of old, filling the window.
	 */
	final void replaceView(Container old, Container view)
	{
		// The old view is removed first, so the two never sit in the window together.
		if (old != null)
			removeChild(old);
		if (view != null)
		{
			view.setPosition(0, 0);
			view.setSize(getWidth(), getHeight());
			addChild(view);
			view.show();
		}
		invalidate();
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		// JUMP is swallowed on key up, so from here it never reaches the launcher.
		if (widget == EventManager.kWidgetJump)
			return true;
		return super.eventWidgetUp(widget, e);
	}
}
