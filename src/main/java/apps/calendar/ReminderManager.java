package apps.calendar;

import danger.app.Alarm;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.IconGallery;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;

import java.util.Vector;

public class ReminderManager implements CalendarEvents, Resources {
	static final boolean TRACE = false;
	static final int kDefaultSnoozeInterval = 300;
	/* 
	 * mReminders is a vector of ReminderCacheEntry, each holding:
	 *  1) reminder EventRecord
	 *  2) reminder due time
	 *  3) reminder event time
	 * ordered by earliest due date/time.
	 */
	Vector mReminders;

	Date 	mReminderDate;
	Alarm	mReminderAlarm;

	public ReminderManager() {
		mReminders = new Vector();
	}

	/* Calendar Interface */
	void UpdateReminders(Vector inEvents) {
		int i, count, now, remindTime;
		EventRecord e;
		ReminderCacheEntry r;

		Date workDate = GetReminderWorkDate();
		now = workDate.getUnixTimeLocal(); // use general object to avoid new allocation.

		// Dispose of all non-snoozed reminders
		PurgeNonSnoozedReminders();
		if ( mReminderAlarm != null )
		{
			mReminderAlarm.deactivate() ;
			mReminderAlarm = null ;
		}

		// build our new reminders

		count = inEvents.size();
		for (i = 0; i < count; i++) {
			e = (EventRecord)inEvents.elementAt(i);

			//for repeating events, we don't care about start times
			if ((e.mStartTimeLocal < now) && !e.IsRepeating())
				continue;

			//does it have any reminders?
			if (e.ReminderCount() <= 0)
				continue;

			//what is the next remindertime at or after now
			remindTime = e.GetNextReminderDue(now, workDate);
			if (remindTime == 0) {
				continue;
			}


			//create CacheEntry
			r = new ReminderCacheEntry(e, remindTime, workDate.getUnixTimeLocal());
			//insert in order
			VectorUtils.insertSorted( mReminders, r);
		}

		//Reset the reminder-alarm
		ResetReminderAlarm();
	}

	void CheckReminders() {

		Date workDate = GetReminderWorkDate();

		int now = workDate.getUnixTimeLocal();

		int count = mReminders.size();
		while (count > 0) {
			ReminderCacheEntry r = (ReminderCacheEntry)mReminders.elementAt(0);

			if (r.mRemindTime > now)
				break;

			mReminders.removeElementAt(0);
			FireEventReminder(r);
			count--;
		}

		//Set up the alarm
		ResetReminderAlarm();
	}

	void ResetReminderAlarm() {
		int now          = GetReminderWorkDate().getUnixTimeLocal();
		int timeInterval = 0;

		if (mReminderAlarm != null) {
			mReminderAlarm.deactivate();
			mReminderAlarm = null;
		}

		//now create a new one if we have a reminder in the queue
		if (mReminders.size() > 0) {
			ReminderCacheEntry r = (ReminderCacheEntry)mReminders.elementAt(0);

			timeInterval = r.mRemindTime - now;
			if (timeInterval < 0) {
				timeInterval = 0;
			}

			mReminderAlarm = new Alarm(timeInterval, Calendar.sMe, 0, null);
			mReminderAlarm.activate();
		}
	}

	Date GetReminderWorkDate() {
		//init workDate
		Date workDate = mReminderDate;
		if (workDate == null) {
			workDate = new Date();
			mReminderDate = workDate;
		}
		else {
			workDate.setToday(TimeZone.getDefault());
		}

		return workDate;
	}

	void AddReminder(EventRecord inEvent) {
		Date workDate = GetReminderWorkDate();
		int now = workDate.getUnixTimeLocal();

		//for repeating events, we don't care about start times
		if ((inEvent.mStartTimeLocal < now) && !inEvent.IsRepeating()) {
			return;
		}

		//does it have any reminders?
		if (inEvent.ReminderCount() <= 0) {
			return;
		}

		if (inEvent.InTrash()) {
			return;
		}

		//what is the next remindertime at or after now
		int remindTime = inEvent.GetNextReminderDue(now, workDate);
		if (remindTime == 0) {
			return;
		}

		//create CacheEntry
		ReminderCacheEntry r = new ReminderCacheEntry(inEvent, remindTime, workDate.getUnixTimeLocal());

		//insert in order
		int i = VectorUtils.insertSorted(mReminders, r);

		//if added at beginning, reset reminder alarm
		if (i <= 1) {
			ResetReminderAlarm();
		}
	}

	void RemoveReminder(EventRecord inEvent) {
		int i, count = mReminders.size();
		for (i = 0; i < count; i++) {
			//scan for entry matching the event
			ReminderCacheEntry r = (ReminderCacheEntry)mReminders.elementAt(i);
			if (r.mEvent.mUID != inEvent.mUID)
				continue;

			//Remove it
			mReminders.removeElementAt(i);

			//if first entry, restart reminder alarm
			if (i == 0) {
				ResetReminderAlarm();
			}

			//found it - get out
			break;
		}
	}

	void UpdateReminder(EventRecord inEvent) {
		Date workDate = GetReminderWorkDate();
		int now = workDate.getUnixTimeLocal();

		//find the entry to replace if it exists
		int i, count = mReminders.size();
		ReminderCacheEntry r;
		for (i = 0; i < count; i++) {
			r = (ReminderCacheEntry)mReminders.elementAt(i);
			if (r.mEvent.mUID != inEvent.mUID)
				continue;

			//Remove it
			mReminders.removeElementAt(i);

			break;
		}

		//If adding this back in, must have future start time or be repeating
		if (!((inEvent.mStartTimeLocal < now) && !inEvent.IsRepeating())) {
			//does it have any reminders?
			if (inEvent.ReminderCount() > 0) {
				if (!inEvent.InTrash()) {
					//get next remindertime at or after now
					int remindTime = inEvent.GetNextReminderDue(now, workDate);
					if (remindTime != 0) {
						//create CacheEntry
						r = new ReminderCacheEntry(inEvent, remindTime, workDate.getUnixTimeLocal());

						//insert in order
						VectorUtils.insertSorted( mReminders, r);
					}
				}
			}
		}

		//Reset Alarm
		ResetReminderAlarm();
	}

	void Dump() {
	}

	void FireEventReminder(ReminderCacheEntry inReminder) {
    	EventRecord        event = inReminder.mEvent;
    	String             datestring;
    	Bitmap             b;
    	Button             button;
    	RingToneObject     tone;
    	Date 			   startDate;

		//for repeating events, make the start date be the relevant date
		//create a repeat event based on relevant date
		startDate = event.StartDate();
		Date workDate = GetReminderWorkDate();

		AlertWindow alert = Calendar.sMe.getAlert(206,Calendar.sMe);

		startDate.setUnixTimeLocal(inReminder.mEventTime);


		switch ( startDate.getDaysBetween(workDate) )
		{
			case 0:
				datestring = Calendar.getAppString(132) ;
				break ;

			case 1:
				datestring = Calendar.getAppString(133) ;
				break ;

			default:
		    	datestring = DateFormat.getShort4DigDate(startDate);
		}

	    String frmttd = DateFormat.getShortTime(startDate) ;
		alert.setMessageFormatText( datestring, frmttd, event.Title() ) ;
		if ( event.Icon() != 0 ) {
			b = IconGallery.getIcon(1,1,event.Icon()-1);
			alert.setBitmap(b);
		} 
		if (event.IsRepeating() && (event.mStartTimeLocal != startDate.getUnixTimeLocal())) {
			event = event.CreateRepeatEvent(startDate);
		}
		alert.setEventArgForControlWithID(1, event);

		Button item = (Button)alert.getChildWithID(1);
		item.setTitleJustification(0);

		button = alert.addBottomFrameButton( Calendar.getAppString(146), 305, 0, inReminder, '\0' ) ;
		button.setTitleJustification(0) ;

		button = alert.addBottomFrameButton( Calendar.getAppString(145), 0, 0, null, '\u0002' ) ;

		alert.setFocusedChild(button);
		tone = Settings.GetReminderRingTone();
		if ( tone != null )
		{
			Meta.setLoop(tone,false) ;
			alert.setShowTone(tone);
		}
		else
		{
			Meta.setLoop(1879048394,false);
			alert.setShowTone(1879048394);
		}

		boolean hasTone = false;
		if (tone != null) {
			if (tone.isValid()) {
				hasTone = true;
			}
		}

		alert.show(3, hasTone);
	}

	void HandleReminderSnooze(ReminderCacheEntry inReminder) {

		EventRecord event = inReminder.mEvent;

		int rc = event.ReminderCount();
		if ((rc == 0) || event.InTrash())
			// No reminder or in trash so let reminder entry die
			return;

		//snooze for specified period
		inReminder.mIsSnoozed = true;

		int now = GetReminderWorkDate().getUnixTimeLocal();

		now -= now % 60; // truncate to the minute

		inReminder.mRemindTime = now + kDefaultSnoozeInterval;

		VectorUtils.insertSorted(mReminders,inReminder) ;

		ResetReminderAlarm();
	}

	void PurgeNonSnoozedReminders() {
		/* WE MUST TRAVERSE THE LIST BACKWARDS !!! */
		int count = mReminders.size();
		count--;  // make 0-based

		while (count >= 0) {
			ReminderCacheEntry r = (ReminderCacheEntry)mReminders.elementAt(count);
			if (!r.mIsSnoozed) {
				//remove non-snoozed items
				mReminders.removeElementAt(count);
			}
			count--;
		}
    }
}
