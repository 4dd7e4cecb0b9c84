package danger.internal;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;

/**
 * Shows the licence text (system string kLicenseText), scrolling with the wheel. When it asks
 * for acceptance, its action menu has an accept item that sends the accept event and closes
 * the window; it may require the text to have been scrolled to the end first. BACK closes it
 * without accepting.
 */
public class DangerLicenseWindow extends ScreenWindow
{
	static final int	kLicenseText = -9600;
	static final int	kLicenseTitle = -9601;
	static final int	kAcceptTitle = -9602;

	private static final int	kCmdAccept = 1;

	public DangerLicenseWindow(boolean inAskAccept)
	{
		this(inAskAccept, false, false, null);
	}

	/**
	 * inAskAccept: offer the accept item; inRequireScroll: only once the end was shown;
	 * inFullScreen: a full screen window.
	 */
	public DangerLicenseWindow(boolean inAskAccept, boolean inRequireScroll, boolean inFullScreen, Event inAcceptEvent)
	{
		super(inFullScreen);
		setTitle(Strings.get(kLicenseTitle));
		mRequireScroll = inRequireScroll;
		mAcceptEvent = inAcceptEvent;

		mText = new LicenseText(this);
		mText.setSize(getWidth(), getHeight());
		mText.setText(Strings.get(kLicenseText));
		addChild(mText);
		mText.show();
		setFocusedChild(mText);

		Menu menu = new Menu("");
		if (inAskAccept)
		{
			mAcceptItem = new MenuItem(Strings.get(kAcceptTitle));
			mAcceptItem.setEvent(this, kCmdAccept, 0, null);
			menu.addItem(mAcceptItem);
		}
		setActionMenu(menu);
	}

	public void adjustActionMenuState(Menu inMenu)
	{
		super.adjustActionMenuState(inMenu);
		if (mAcceptItem != null)
		{
			// the accept item reports here even when the owner set a listener for all items
			mAcceptItem.setEvent(this, kCmdAccept, 0, null);
			// Rechecked whenever the menu is adjusted, so reaching the end enables accept without
			// rebuilding the menu.
			mAcceptItem.setEnabled(!mRequireScroll || mReadToEnd);
		}
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kCmdAccept)
		{
			// Checked again here, so an accept event that arrives while the end is unread does
			// nothing.
			if (mRequireScroll && !mReadToEnd)
				return true;
			hide();
			if (mAcceptEvent != null)
				new Event(mAcceptEvent).sendToTarget();
			return true;
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetBack)
		{
			// BACK never sends the accept event, even when acceptance was asked for.
			hide();
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}

	/**
	 * Notes when the end of the text has been shown.
	 */
	void scrolled(int inScroll, int inMax)
	{
		// mReadToEnd only ever becomes true; scrolling back up does not clear it. Text no taller
		// than the box gives an inMax of 0 or less, so any scroll report counts.
		if (inScroll >= inMax)
			mReadToEnd = true;
	}

	/**
	 * The text box, telling the window how far it was scrolled.
	 */
	static final class LicenseText extends StaticTextBox
	{
		LicenseText(DangerLicenseWindow inWindow)
		{
			mWindow = inWindow;
			setHasBorder(false);
		}

		public void setVerticalScroll(int inScroll)
		{
			super.setVerticalScroll(inScroll);
			// Passes the scroll read back after super, not inScroll as asked; the maximum is text
			// height minus visible height.
			mWindow.scrolled(getVerticalScroll(), getTextHeight() - getTextAreaHeight());
		}

		private final DangerLicenseWindow	mWindow;
	}

	private final LicenseText	mText;
	private MenuItem			mAcceptItem;
	private final Event			mAcceptEvent;
	private final boolean		mRequireScroll;
	private boolean				mReadToEnd;
}
