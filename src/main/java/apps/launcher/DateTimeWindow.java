/*
 * Runs the date and time preference screen, with a time zone popup, a 12/24-hour choice and date
 * and time editors. The handlers change the time zone and format at once, but mark mNeedsCommit so
 * that save writes mUserDate to the hardware clock. save also sends the settings to the service
 * when the zone or format differs from the values captured in onDecoded. revert restores those
 * captured values. While the window is shown, an alarm set for the next minute boundary leads to
 * update, which reloads the current time and locks the editors while the service has a recorded
 * sync time.
 */
package apps.launcher;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.Service;
import danger.io.ServiceObjects.ServiceTimeSettings;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.DateTimeEditor;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.ServiceTime;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * The Date and Time preference window.
 */
public final class DateTimeWindow extends ModuleWindow 
	implements LauncherResources, PreferenceConstants, ResourceIDs
{

	public static final ModuleWindow createAndShow()
	{
        DateTimeWindow dtw = 
        	(DateTimeWindow) Launcher.sMe.getResources().getScreen(209);
		// Runs update before showing, so the first frame already shows the current time and sync
		// state.
		dtw.update();
		dtw.show();
		return dtw;
	}

	public final void onDecoded()
	{
		mTimeZonePopup = (PopupMenu) getDescendantWithID(1);
		mTimeMessage = (StaticTextBox) getDescendantWithID(6);
		mDateEditor = (DateTimeEditor) getDescendantWithID(2);
		mTimeEditor = (DateTimeEditor) getDescendantWithID(3);
		buildTimeZonePopup();
		mDateEditor.setDate(mUserDate);
		mDateEditor.limitToDangerEpoch();
		mTimeEditor.setDate(mUserDate);
		mTimeEditor.limitToDangerEpoch();
		// The format and zone read here are the baseline that save compares against and revert
		// restores.
		mInitialTimeFormat = Settings.getTimeFormat();
		PopupMenu timeFormatPopup = (PopupMenu) getDescendantWithID(5);
		if (mInitialTimeFormat == 12)
			timeFormatPopup.setValueWithItemID(1);
		else
			timeFormatPopup.setValueWithItemID(2);
		mInitialTimeZone = danger.internal.TimeZone.getDefault().getID();
	}

	final int getPrefsSubMenuItemID()
	{
		return 5;
	}

	final void buildTimeZonePopup()
	{
		// Removing all items first means the popup never holds duplicate zones when revert
		// rebuilds it.
		PopupMenu mTimeZonePopup = this.mTimeZonePopup;
		mTimeZonePopup.removeAllItems();
		int curTimeZoneID = danger.internal.TimeZone.getDefault().getID();
		addTimeZones(mTimeZonePopup, curTimeZoneID);
	}

	private final void addTimeZones(PopupMenu inPopupMenu, int inCurTimeZoneID)
	{
		PopupMenu outPopupMenu = inPopupMenu;
		int timeZoneCount = danger.internal.TimeZone.getCount();
		// Offsets the selected index by items already present, so zone i is item itemBase+i.
		int itemBase = outPopupMenu.itemCount();
		int i;
		for (i = 0; i < timeZoneCount; i++)
		{
			danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZoneAt(i);
			int id = tz.getID();
			// Each item fires k_CmdSetTimeZone with the zone ID as its data, which
			// handleSetTimeZone receives.
			outPopupMenu.addItem(tz.getDisplayName(), k_CmdSetTimeZone, id, null, this);
			if (id == inCurTimeZoneID)
				outPopupMenu.setValue(itemBase + i);
		}
	}

	public final boolean receiveEvent(Event inEvent)
	{
		boolean result;
		switch (inEvent.type)
		{
		case EVENT_SET_12_HOUR_TIME:
			handleSetTimeFormat(1);
			result = true;
			break;
		case EVENT_SET_24_HOUR_TIME:
			handleSetTimeFormat(2);
			result = true;
			break;
		case k_CmdSetTimeZone:
			handleSetTimeZone(inEvent.data);
			result = true;
			break;
		case kEvent_SetDateTime:
			handleSetDateTime();
			result = true;
			break;
		case -27:
			// Clears the alarm reference so that resetUpdateAlarm, called from update, arms a new
			// one.
			mTimeCheckAlarm = null;
			update();
			result = true;
			break;
		default:
			result = super.receiveEvent(inEvent);
			break;
		}
		return result;
	}

	final void handleSetTimeFormat(int inTimeFormatID)
	{
		if (inTimeFormatID == 1)
		{
			Settings.setTimeFormat(12);
		}
		else
		{
			Settings.setTimeFormat(24);
		}
		// keep the editor's width across the format change
		int width = mTimeEditor.getWidth();
		mTimeEditor.setFormat(4);
		mTimeEditor.setWidth(width);
		mTimeEditor.enforceLimitsAndUpdate();
		// Marks the change so save runs its commit and sends the new format.
		mNeedsCommit = true;
	}

	final void handleSetDateTime()
	{
		if (mTimeCheckAlarm != null)
		{
			// Stops the periodic refresh, because update calls setToday and would overwrite a date
			// the user has just entered.
			mTimeCheckAlarm.deactivate();
			mTimeCheckAlarm = null;
		}
		mNeedsCommit = true;
	}

	final void handleSetTimeZone(int inTimeZoneID)
	{
		danger.internal.TimeZone.getTimeZone(inTimeZoneID);
		danger.internal.TimeZone.setDefault(inTimeZoneID);
		updateTimeZone();
		mNeedsCommit = true;
	}
	
	final void updateTimeZone()
	{
		// The GMT time is read before the zone changes and set again afterwards, so the same
		// moment is kept while the shown local time moves to the new zone.
		int newTimeGMT = mUserDate.getDangerTimeGMT();
		mUserDate.setTimeZone(danger.internal.TimeZone.getDefault());
		// keep the same GMT time in the new time zone
		mUserDate.setDangerTimeGMT(newTimeGMT);
		mDateEditor.setDate(mUserDate);
		mTimeEditor.setDate(mUserDate);
		Clock.update();
	}

	final void update()
	{
		View focusView = getFocusedChild();
		mUserDate.setToday();
		// Skips the editor that has focus, so a value being typed is not replaced.
		if (focusView != mDateEditor)
			mDateEditor.setDate(mUserDate);
		if (focusView != mTimeEditor)
			mTimeEditor.setDate(mUserDate);

		if (!Service.isConnectionDown())
		{
			int lastTime = ServiceTime.getLastSyncTime();
			// When connected and a sync time exists, the editors are locked and focus moves to the
			// time zone popup. The isEnabled check makes this happen once instead of on every
			// refresh.
			if (lastTime != -1)
			{
				if (mDateEditor.isEnabled())
				{
					mDateEditor.disable();
					mTimeEditor.disable();
					setFocusedDescendant(mTimeZonePopup);
				}
				updateTimeMessage(lastTime);
			}
		}
		else if (!mDateEditor.isEnabled())
		{
			// When the connection is down, editing is allowed again and message 94 replaces the
			// sync text.
			mDateEditor.enable();
			mTimeEditor.enable();
			mTimeMessage.setText(Launcher.sMe.getString(94));
		}

		if (isVisible())
			resetUpdateAlarm();
	}

	final void updateTimeMessage(int inTime)
	{
		// A negative time is ignored, which also covers the -1 value checked in update.
		if (inTime < 0)
			return;
		// Uses the user's current zone, so the sync time shows as local time.
		mLastSyncDate.setTimeZone(mUserDate.getTimeZone());
		mLastSyncDate.setDangerTimeGMT(inTime);
		String s = StringFormat.fromRsrc(95,
			DateFormat.getShortTime(mLastSyncDate),
			DateFormat.getShort4DigDate(mLastSyncDate));
		mTimeMessage.setText(s);
		mTimeMessage.invalidate();
	}

	
	/**
	 * Restores the starting zone and format and reloads today's date. Clearing mNeedsCommit keeps
	 * a later save from writing to the hardware clock.
	 */
	final boolean revert()
	{
		mUserDate.setToday();
		mDateEditor.setDate(mUserDate);
		mTimeEditor.setDate(mUserDate);

		// set time zone
		danger.internal.TimeZone.setDefault(mInitialTimeZone);
		updateTimeZone();
		buildTimeZonePopup();
		
		// set time format
		Settings.setTimeFormat(mInitialTimeFormat);
		
		// update system time
		Clock.update();
		
		clearNeedsCommit();
		return true;
	}

	final boolean save()
	{
		if (mTimeCheckAlarm != null)
		{
			mTimeCheckAlarm.deactivate();
			mTimeCheckAlarm = null;
		}
		
		if (mNeedsCommit)
		{
			Hardware.setDate(mUserDate.getDangerTimeGMT());
			Clock.update();
			try
			{
				// Sends to the service only when the zone or format changed. A date-only change
				// just sets the hardware clock.
				if ((mInitialTimeZone != danger.internal.TimeZone.getDefault().getID()) ||
					(mInitialTimeFormat != Settings.getTimeFormat()))
				{
					DEBUG.p("DateTimeWindow.Save: sending up time zone/format");
					ServiceTimeSettings.Send();
				}
			}
			catch (java.lang.Exception e) { DEBUG.p(e.toString()); }
		}
		mNeedsCommit = false;
		return true;
	}

	private final void resetUpdateAlarm()
	{
		// The null check keeps a single alarm active; holders of the alarm set the field to null
		// after stopping it.
		if (mTimeCheckAlarm == null)
		{
			int time = Hardware.getDate();
			// Delays until the next multiple of 60. For example, a time of 125 gives 125 % 60 = 5,
			// so the delay is 55; a time of 120 gives a delay of 60.
			mTimeCheckAlarm = new Alarm(60 - (time % 60), this);
			mTimeCheckAlarm.activate();
		}
	}

	protected final void onShow()
	{
		resetUpdateAlarm();
		super.onShow();
	}

	protected final void onHide()
	{
		if (mTimeCheckAlarm != null)
		{
			mTimeCheckAlarm.deactivate();
			mTimeCheckAlarm = null;
		}
		super.onHide();
	}

	private final void clearNeedsCommit()
	{
		mNeedsCommit = false;
	}

	public DateTimeWindow()
	{
		clearNeedsCommit();
		// The dates are created here because onDecoded and update use them right away.
		mUserDate = new Date();
		mLastSyncDate = new Date();
		setupCancelMenu();
	}

	private DateTimeEditor mDateEditor;
	private DateTimeEditor mTimeEditor;
	private PopupMenu mTimeZonePopup;
	private StaticTextBox mTimeMessage;
	private Date mLastSyncDate;
	private Date mUserDate;
	private Alarm mTimeCheckAlarm;
	private boolean mNeedsCommit;
	private int mInitialTimeFormat;
	private int mInitialTimeZone;

	/**
	 * Event type carried by the time zone popup items.
	 */
	private static final int k_CmdSetTimeZone = 32866;
}
