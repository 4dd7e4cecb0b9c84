package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.util.TextFinder;

/**
 * A text field that offers completions: after each change (and a short delay) the finder
 * searches for the text and fills the field's list menu, shown under the field. The menu sends
 * its events to the field's owner window, and shows at most the field's line limit at once.
 */
public class TypeAheadTextField extends TextField
{
	public TypeAheadTextField(TextFinder inFinder)
	{
		super();
		mFinder = inFinder;
		mNumCharsNeeded = 1;
		mMaxToolTipLines = 5;
		mMenu = new ListSelectMenu(this);
	}

	public void setListener(Listener inListener)
	{
		mListener = inListener;
	}

	public Listener getListener()
	{
		return mListener;
	}

	/**
	 * Most lines the completion menu shows at once.
	 */
	public void setMaxToolTipLines(int inLines)
	{
		mMaxToolTipLines = inLines;
	}

	public int getMaxToolTipLines()
	{
		return mMaxToolTipLines;
	}

	/**
	 * Milliseconds after a change before the search runs (0: at once).
	 */
	public void setUpdateMenuTimeout(int inMillis)
	{
		mUpdateTimeout = inMillis;
	}

	/**
	 * The window the completion menu belongs to, when not the field's own.
	 */
	public void setOwnerWindow(Window inWindow)
	{
		mOwnerWindow = inWindow;
	}

	public Window getOwnerWindow()
	{
		return (mOwnerWindow != null) ? mOwnerWindow : getWindow();
	}

	public void setNumCharsNeededForCompletion(int inChars)
	{
		mNumCharsNeeded = inChars;
	}

	public void setUserData(Object inData)
	{
		mUserData = inData;
	}

	public Object getUserData()
	{
		return mUserData;
	}

	public void hideMenu()
	{
		if (mTimer != null)
			mTimer.stop();
		mMenu.hide();
	}

	/** Text set by the program (a completion chosen, an address filled in) is not searched for: only typing is. */
	public void setText(CharSequence inText)
	{
		// Reset in finally, so an exception cannot leave typed changes unsearched.
		mSettingText = true;
		try {
			super.setText(inText);
		} finally {
			mSettingText = false;
		}
	}

	protected void onTextChanged(int start, int oldLength, int newLength)
	{
		super.onTextChanged(start, oldLength, newLength);
		// Changes made while unfocused, or by setText, start no search.
		if (!isFocused() || mSettingText)
			return;
		// Below the threshold, the menu is hidden and any pending search is stopped.
		if (length() < mNumCharsNeeded)
		{
			hideMenu();
			return;
		}
		if (mUpdateTimeout <= 0)
		{
			search();
			return;
		}
		// The timer is reused, and each change restarts it, so the search runs mUpdateTimeout ms
		// after the last change.
		if (mTimer == null)
			mTimer = new Timer(mUpdateTimeout, false, this, kTimerSearch, null);
		else
			mTimer.stop();
		mTimer.resetDelay(mUpdateTimeout);
		mTimer.start();
	}

	private final void search()
	{
		mFinder.search(mMenu, toString());
	}

	public boolean receiveEvent(Event e)
	{
		// Only this field's search timer event is handled here; other events go to the base class.
		if (e.type == -26 && e.data == kTimerSearch)
		{
			// Checked again, because the focus or the text may have changed during the wait.
			if (isFocused() && length() >= mNumCharsNeeded)
				search();
			return true;
		}
		return super.receiveEvent(e);
	}

	public void loseFocus()
	{
		// The menu goes before the focus does.
		hideMenu();
		super.loseFocus();
	}

	/**
	 * Data value that marks this field's search timer events.
	 */
	private static final int	kTimerSearch = 0x7A11;

	protected ListSelectMenu	mMenu;

	private final TextFinder	mFinder;
	private Listener			mListener;
	private Window				mOwnerWindow;
	private Object				mUserData;
	private Timer				mTimer;
	private int					mUpdateTimeout;
	private int					mNumCharsNeeded;
	private int					mMaxToolTipLines;
	private boolean				mSettingText;
}
