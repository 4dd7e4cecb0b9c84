package danger.lock;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.Pen;

/**
 * The keyguard: the whole screen shows the selected keyguard view, with the icons of what is
 * pending (missed calls, new messages) along its top. Pressing the wheel (select) unlocks, through
 * the passcode window when the device has a passcode. Left alone, the screen saver follows.
 */
public class KeyGuardWindow extends BaseSystemLockWindow
{
	private static KeyGuardWindow sInstance;

	private CustomKeyGuardView mView;
	private Bitmap[] mPending = new Bitmap[0];

	public static KeyGuardWindow getInstance()
	{
		// There is no lock here, so the first call must not race another.
		if (sInstance == null)
			sInstance = new KeyGuardWindow();
		return sInstance;
	}

	private KeyGuardWindow()
	{
		super(SystemLockManager.kKeyGuard);
		setFullScreen(true);
	}

	/**
	 * The view replaces the one shown before; it fills the window.
	 */
	public void setCustomView(CustomKeyGuardView view)
	{
		replaceView(mView, view);
		mView = view;
	}

	/**
	 * Takes the icons of the notices now pending.
	 */
	public void updateAlert()
	{
		mPending = NotificationManager.getStatusIcons(0, 1);
		invalidate();
	}

	public void onEnter()
	{
		super.onEnter();
		updateAlert();
		if (mView != null)
			mView.onEnter();
		// Every entry restarts the countdown from the full kScreenSaverDelay of 30 seconds.
		SystemLockManager.resetScreenSaverAlarm(SystemLockManager.kScreenSaverDelay);
	}

	public void onExit()
	{
		// The view hears first, while the keyguard still counts as up.
		if (mView != null)
			mView.onExit();
		super.onExit();
	}

	public void paint(Pen p)
	{
		super.paint(p);
		// Icons are drawn right to left, starting 2 px in from the edge and 2 px apart. For
		// example, two 10 px icons in a 40 px window sit at x 28 and x 16.
		int x = getWidth() - 2;
		for (int i = 0; i < mPending.length; i++)
		{
			x -= mPending[i].getWidth();
			p.drawBitmap(x, 2, mPending[i]);
			x -= 2;
		}
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetSelect)
		{
			SystemLockManager.unlockFromKeyGuard();
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}
}
