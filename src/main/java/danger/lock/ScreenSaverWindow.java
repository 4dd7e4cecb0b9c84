package danger.lock;

import danger.app.Event;

/**
 * The screen saver: the whole screen shows the selected screen saver view. It comes up after the
 * keyguard has been left alone a while, and any key or the wheel brings the keyguard back.
 */
public class ScreenSaverWindow extends BaseSystemLockWindow
{
	private static ScreenSaverWindow sInstance;

	private CustomScreenSaverView mView;

	public static ScreenSaverWindow getInstance()
	{
		if (sInstance == null)
			sInstance = new ScreenSaverWindow();
		return sInstance;
	}

	private ScreenSaverWindow()
	{
		super(SystemLockManager.kScreenSaver);
		setFullScreen(true);
	}

	public void setCustomView(CustomScreenSaverView view)
	{
		replaceView(mView, view);
		mView = view;
	}

	public void onEnter()
	{
		super.onEnter();
		if (mView != null)
			mView.onEnter();
	}

	public void onExit()
	{
		if (mView != null)
			mView.onExit();
		super.onExit();
	}

	public boolean eventKeyDown(char c, Event e)
	{
		// Every key is consumed and brings back the keyguard, so no key reaches another window.
		SystemLockManager.wakeFromScreenSaver();
		return true;
	}

	public boolean eventWidgetDown(int widget, Event e)
	{
		// Widgets wake the keyguard on their down event and are consumed too.
		SystemLockManager.wakeFromScreenSaver();
		return true;
	}
}
