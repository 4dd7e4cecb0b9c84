/*
 * Shows the screen that edits one buddy. create builds it from a resource, and init titles it with
 * the buddy's display name and restores that buddy's stored preferences before filling the
 * EditView. Save makes the view store its settings and Discard does not; both then hide the
 * window, clear IM.mEditBuddyWindow and re-show any active chat window.
 */
package apps.im;

import danger.app.Event;
import danger.ui.ScreenWindow;

public class EditBuddyWindow extends ScreenWindow implements IMResources, IMEvents
{
	EditView mView;
	private static IM mApp;
	BuddyRecord mBuddy;

	public static EditBuddyWindow create(IM inApp, BuddyRecord inBuddy)
	{
		EditBuddyWindow window = (EditBuddyWindow) inApp.getResources().getScreen(111);
		window.init(inApp, inBuddy);
		return window;
	}

	public void onDecoded()
	{
		mView = (EditView)getDescendantWithID(7);
	}

	public void init(IM inApp, BuddyRecord inBuddy)
	{
		mApp = inApp;

		mBuddy = inBuddy;

		setTitleFormatText(mBuddy.DisplayName());

		IMPrefs.RestoreBuddyPrefs(mBuddy);

		mView.Init(mApp, mBuddy);
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case kCmd_Save:
				mView.SaveSettings();
				CloseWindow();
				return true;

			case kCmd_Discard:
				CloseWindow();
				return true;

			default:
				return super.receiveEvent(e);
		}
	}

	void CloseWindow()
	{
		hide();
		IM.mEditBuddyWindow = null;

		MessengerScreen ms = mApp.ActiveChatWindow();
		if (ms != null)
			ms.show();
	}

	void Reset()
	{
		mView.Reset();
	}
}
