/*
 * Decides how a missed call is announced. The first missed call that can be called back gets a
 * full alert with a call-back button. Later misses replace it with a simpler alert that shows a
 * count. Static state holds the alert on screen and the count, and dismissAlert resets both so the
 * next miss starts fresh.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
* Alert shown when a call was missed.
*/
final class MissedCallAlert extends CallDialog implements Resources {

	static final void onMissedCall(CallInfo info) {
		// don't show the alert while a call is in progress
		if (WindowController.sMe.doesUIHaveInProgressCall())
			return;

		// Example: a miss that can be called back, with no alert up, sets the count to 1. A second
		// miss makes it 2, hides the first alert and shows the simple one with "2" in its message.
		if (sAlert == null && info.canCallAgain()) {
			sAlert = new MissedCallAlert(info);
			sCountMissedCalls = 1;
		} else {
			sCountMissedCalls++;
			if (sAlert != null) {
				sAlert.hide();
			}
			final String message;
			// The count is 1 here only when the first miss could not be called back.
			if (sCountMissedCalls == 1) {
				message = Telephone.sMe.getString(169);
			} else {
				message = StringFormat.fromRsrc(170, String.valueOf(sCountMissedCalls));
			}
			sAlert = new SimpleMissedCallAlert(message);
		}
		sAlert.show(2,true);
	}

	static final void dismissAlert() {
		if (sAlert != null)
			sAlert.hide();
		sAlert = null;
		sCountMissedCalls = 0;
	}

	// on redial or ok
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case kCmd_CallBack:
			dismissAlert();
			// Dismissing first clears the static alert and count before the redial starts.
			mInfo.callAgain();
			Telephone.showPhoneMainScreen();
			break;

		case kCmd_OK:
			dismissAlert();
			break;

		default:
			return super.receiveEvent(e);
		}
		return true;
	}

	public final boolean eventWidgetUp(int inWidget, Event event) {
		switch (inWidget) {
		case -13:
			if (mInfo != null && mInfo.canCallAgain()) {
				hide();
				mInfo.callAgain();
				Telephone.showPhoneMainScreen();
			}
			return true;
		}
		return super.eventWidgetUp(inWidget, event);
	}

	private final CallInfo mInfo;
	private static DialogWindow sAlert;	// currently shown missed call alert
	private static int sCountMissedCalls;		// track number of missed calls

	private static final int kCmd_CallBack = 0;
	private static final int kCmd_OK = 1;

	private MissedCallAlert(CallInfo info) {
		super(Telephone.sMe.getString(162));
		mInfo = info;
		init(Telephone.sMe.getString(168), Strings.get(-9071), false,false);
		mButton1.setBitmap(Telephone.sMe.getBitmap(299));
		Date date = new Date();
		mDisplayLine3 = new StringBuffer().append(DateFormat.getShort4DigDate(date)).append(' ').append(DateFormat.getShortTime(date)).toString();
		updateFromCallInfo(info);
	}

}	// end of MissedCallAlert class
