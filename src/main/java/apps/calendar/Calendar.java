/*
 * Runs the calendar application: it loads stored events at start-up, keeps them in two sorted
 * lists (live events and trash), and routes user, alarm, clock and sync events to the code that
 * changes those lists. Each change follows the same sequence: update the record's data store slot,
 * update the list that holds it, update the sync object store, update reminders, and then refresh
 * the calendar window, preview and settings views. Data store indices (mIndex) are kept in step
 * with the records by renumbering whenever a record is removed. Static helpers reach the single
 * instance through sMe. They expose event queries such as range expansion of repeating events,
 * old-event cleanup and counts.
 */
package apps.calendar;

import danger.app.Alarm;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.SyncObjectStore;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.LineBreaker;
import danger.util.LocaleUtils;
import danger.util.StdActiveList;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.util.Vector;

//+-----------------------------------------------------------------------+
//|																		  |
//|		This is the main controller class for the Calendar application    |
//|																		  |
//+-----------------------------------------------------------------------+
public final class Calendar extends Application implements CalendarEvents,
														   Resources,
														   AppResources
{
	/**
	 * Set in the constructor before anything else, so every static helper below works through this
	 * instance.
	 */
	static Calendar	sMe;
	
	static Bitmap mIcon_Small;
	static Bitmap mIcon_Large;

	//	Constants
	static final String kStr_CalendarDataStoreName	= "Events-1";

	//	Edit/Discard options.  The order in the list depends on these values.
	static final int kEditSingle		= 0;
	static final int kEditSeriesOnward	= 1;
	static final int kEditEntireSeries	= 2;

	/**
	 * Applies to live and trashed events together; checkEventLimit compares their sum against it.
	 */
	static final int kLimit_EventCount			= 1000;
	static final int kLimit_NotesLength			= 500;
	static final int kLimit_EventDurationMin	= 300;
	
	/**
	 * Passed as the data of each Alarm and read back in receiveEvent's alarm case to choose the
	 * handler; any value other than reminder or splash update is treated as the midnight alarm.
	 */
	static final int kAlarm_Reminder 			= 0;
	static final int kAlarm_Midnight 			= 1;
	static final int kAlarm_SplashUpdate		= 2;

	static final int kColor_SelectedEventBox		= 7240;
	static final int kColor_SelectedEventBoxFrame	= 7240;
	static final int kColor_SelectedEventBoxShadow	= 5793968;
	static final int kColor_EventBoxFrame			= 12766451;
	static final int kColor_EventBoxShadow			= 10268415;
	static final int kColor_FocusedGridLine			= 16764006;
	static final int kColor_DateHeader				= 16317688;
	static final int kColor_Heading					= 5793968;
	static final int kColor_WeekHeading				= 5793968;
	static final int kColor_CurrentDay_Color		= 16776960;
	static final int kColor_SelectedEvent			= 7240;
	static final int kColor_SelectedEventShadow		= 5793968;
	static final int kColor_CurrentOrFutureEvent	= 12766451;
	static final int kColor_PastEvent				= 15988223;

	//	Windows
	CalendarWindow	mCalendarWindow;
	EventEditWindow	mEventEditWindow;

	//	Storage
	final SyncObjectStore	mObjectStore;

	/**
	 * Live (not trashed) events. The early exits in getEventRange, removeOldEvents and
	 * countOldEvents rely on this list staying sorted by start time, which is why every insert
	 * goes through insertSorted or a full sort.
	 */
	Vector				mEvents;
	int					mCategory;
	/**
	 * Trashed events, kept sorted through insertItemSorted or sort(null); together with mEvents it
	 * should hold every record in the data store.
	 */
	StdActiveList 		mTrash;
	Vector				mPreviewEvents;			// Preview events to be drawn on splash screen

	/**
	 * Created lazily by drawTextBox and dropped on resume so it is rebuilt on next use.
	 */
	LineBreaker			mLineBreaker;
	
	int					mDemoDataTime;

	//	Reminders
	final ReminderManager		mReminderManager;
	/**
	 * Created once and afterwards only re-armed with resetWake, so a single midnight alarm is ever
	 * outstanding.
	 */
	Alarm						mMidnightAlarm;
	Alarm						mSplashUpdateAlarm;
	private final SplashScreen	mSplashScreen;

	/**
	 * Lazily filled Class caches used by the constructor's network registrations; class$ fills
	 * them on first use.
	 */
	static Class class$apps$calendar$EventRecord;
	static Class class$apps$calendar$CalendarTransaction;

	/**
	 * Loads every data store record into mEvents or mTrash by its trash flag, registers each with
	 * the sync store and then rebuilds reminders and views once rather than per record.
	 */
	private final void restoreFromDataStore()
	{
		DataStore dataStore;
		
		dataStore = DataStore.findDataStore(kStr_CalendarDataStoreName);			
		if (dataStore == null)
		{			
			System.err.println("Calendar: couldn't find Calendar datastore");
			// A new, empty store needs no list or view work, so this branch only publishes it to
			// EventRecord.
			dataStore = DataStore.createDataStore(kStr_CalendarDataStoreName, false, false);
			EventRecord.mDataStore = dataStore;
		}
		else
		{
			EventRecord evr;
			int i, n;

			EventRecord.mDataStore = dataStore;
			n = dataStore.getRecordCount();
			System.err.println("Calendar: restoreFromDataStore found " + n + " events");
			for (i = 0; i < n; i++)
			{
				byte[] record = dataStore.getRecordData(i);
				
				// The loop index becomes the record's data store index, the value later removals
				// renumber.
				evr = new EventRecord(i, record);

				if (evr.InTrash())
				{
					mTrash.insertItemSorted(null, evr);
				}
				else
				{
					VectorUtils.insertSorted(mEvents, evr);
				}
				// Each restored record is added to the object store here, and the constructor only
				// starts syncing after this method returns.
				mObjectStore.addObject(evr);
			}
			mReminderManager.UpdateReminders(mEvents);
			// Needs mCalendarWindow, which is why the constructor shows the window before calling
			// this method.
			mCalendarWindow.EventChanged(null);
			updatePreviewScreen();
		}
	}

	//=====================================================
	//	resetMidnightCheck
	//=====================================================
	final void resetMidnightCheck()
	{
		// Computes the seconds from now until the start of the next day and arms the midnight
		// alarm for that delay.
		int now, seconds;
		Date date;
		
		now = Hardware.getDate();
		date = new Date(0);
		date.setDangerTimeGMT(now);
		date.addDays(1);
		date.setTime(0);
		// For example, at 22:30 the target is 00:00 of the next day, so seconds comes to 5400.
		seconds = date.getDangerTimeGMT() - now;
		{
			String fmt = LocaleUtils.getDateTimePattern();
			String timStr = DateFormat.withFormat(LocaleUtils.getFullTimeFormat(), date);
			String dateStr = DateFormat.withFormat(LocaleUtils.getLongDateFormat(), date);
			System.out.println("Calendar.resetMidnightCheck: " + StringFormat.withFormat(fmt, timStr, dateStr) + " (" + seconds + ')');
		}
		// The existing alarm is reused, so repeated calls (each midnight or clock change) never
		// stack alarms.
		if (mMidnightAlarm != null)
        {
			mMidnightAlarm.resetWake(seconds);
        }
        else
        {
			mMidnightAlarm = new Alarm(seconds, this, kAlarm_Midnight, null);
        	mMidnightAlarm.activate();
        }
	}

	//=====================================================
	//	resume
	//=====================================================
	public final void resume()
	{
		// Drops the preview cache and line breaker so they are rebuilt fresh the next time they
		// are needed.
		mPreviewEvents = null;
		mLineBreaker = null;
	}

	//=====================================================
	//	suspend
	//=====================================================
	public final void suspend()
	{
		// Refreshes the preview shown while the application is in the background.
		updatePreviewScreen();
	}

	//=====================================================
	//	handleLauncherMenuShortcut
	//=====================================================
	public final boolean handleLauncherMenuShortcut(char s)
	{
		Menu menu;
		MenuItem	mi;
		Window wnd;

		// Compares the key with the lower-cased shortcut of menu item 1 in menu 211.
		menu = getResources().getMenu(211);
		mi = menu.getItemWithID(1);
		if (s == Character.toLowerCase(mi.getShortcut()))
		{
			wnd = WindowManager.getFrontWindow(this);
			if (wnd instanceof CalendarWindow)
			{
				// The shortcut acts only while the calendar window is in front; event 5 goes to
				// handleNewEvent, which enforces the event limit.
				sendEvent(new Event(this, 5));

				return true;
			}
		}
			
		return super.handleLauncherMenuShortcut(s);
	}


	//=====================================================
	//	networkEvent
	//=====================================================
	public final void networkEvent(Object inCommand)
	{
		// The sync object store sees every command first; only commands it does not consume and
		// that are CalendarTransactions reach the settings check.
		if (!mObjectStore.handleNetworkEvent(inCommand) && (inCommand instanceof CalendarTransaction))
		{
			CalendarTransaction ct = (CalendarTransaction) inCommand;
			
			if ((ct.mCommand == 2000) && (ct.mBytes != null))
			{
				System.err.println("Calendar: received EVENT_UPDATE_SETTINGS");
				try
				{
					Settings.readFromStream(
						new ObjectInputStream(new ByteArrayInputStream(ct.mBytes)),
							ct.mVersion
					);
				}
				catch (Exception e)
				{
					System.err.println("Calendar.networkEvent caught exception: " + e);
					e.printStackTrace();
				}
				// Runs even if parsing threw, so the window shows whatever Settings now holds.
				SettingsWindow.Update();
			}
		}
	}

	/*=====================================================
	*	receiveEvent
	*=====================================================
	*/
	public final boolean receiveEvent(Event inEvent)
	{
		// Cases that return true consume the event; cases that break fall through to
		// super.receiveEvent at the end.
		switch(inEvent.type)
		{
			case -30:
				handleTimeChange(true);
				return true;
			case -68:
				DayView.timeFormatChanged();
				ActiveEventList.timeFormatChanged();
				return true;
			case -27:
				// Reminders are checked and the window is repainted so that reminder state changes
				// show; the splash alarm only refreshes the preview.
				if (inEvent.data == kAlarm_Reminder)
				{
					mReminderManager.CheckReminders();
					mCalendarWindow.invalidate();
					return true;
				}
				else if (inEvent.data == kAlarm_SplashUpdate)
				{
					updatePreviewScreen();
				}
				else
				{
					// Midnight alarm: the date changed but the clock was not set, so reminders are
					// not rebuilt.
					handleTimeChange(false);
				}
				return true;
			//--------------------------------------
			//	Object Events
			//--------------------------------------
			case -1000:
				// The -1000 series arrive from the sync layer and apply remote changes to the
				// local lists without pushing them back to the object store.
				handleObjectVersionPref(inEvent.data);
				return true;
			case -1006:
				handleObjectAdd((EventRecord) inEvent.argument);
				return true;
			case -1001:
				handleObjectUpdate((EventRecord) inEvent.argument);
				return true;
			case -1007:
				handleObjectSetTrash((EventRecord) inEvent.argument, inEvent.data);
				return true;
			case -1003:
				handleObjectDelete((EventRecord) inEvent.argument);
				return true;
			case -1002:
				handleObjectUpdateAll((Vector) inEvent.argument);
				return true;
			case -1004:
				handleObjectDeleteAll();
				return true;
			//--------------------------------------
			//	Menu Events
			//--------------------------------------
			case 5:
				handleNewEvent();
				return true;
			case 176:
				// Reached from the checkEventLimit alert button: after the trash is emptied, the
				// original request is re-sent using the event type held in data and the listener
				// held in argument. For example, a refused new-event request (type 5) is retried
				// after the trash is emptied.
				emptyTrash();
				if (inEvent.data != 0)
				{
					sendEvent(
						new Event(
							(Listener) inEvent.argument,
							inEvent.data,
							0, 0, null
						)
					);
				}
				break;
			case 177:
				emptyTrash();
				break;
			case 175:
				warnEmptyTrash();
				break;
			case 170:
				EventRecord evr = mCalendarWindow.GetSelectedEvent();
				if (evr != null)
				{
					retrieveEvent(evr);
				}
				break;

			case 6:
				try
				{
					addEvent((EventRecord) inEvent.argument);
					mCalendarWindow.EventChanged((EventRecord) inEvent.argument);
				}
				catch (Exception e)	{}
				break;
			case 60:
				try
				{
					EventRecord eventRecord;
					
					if (inEvent.argument == null)
					{
						eventRecord = null;
					}
					else
					{
						eventRecord = (EventRecord)inEvent.argument;
					}
					
					// An edited record may have a new start time while still in place, so the
					// whole list is re-sorted before the window is told about the change.
					Collections.sort(mEvents);
					mCalendarWindow.EventChanged(eventRecord);
					if (eventRecord != null)
					{
						saveEvent(eventRecord);
					}
				}
				catch (Exception e)
				{
					// inEvent.argument was not of type EventRecord
					// in this case just ignore it and continue
				}
				break;
			case 61:
				try
				{
					EventRecord eventRecord;
					
					if (inEvent.argument == null)
					{
						eventRecord = null;
					}
					else
					{
						eventRecord = (EventRecord)inEvent.argument;
					}
					mCalendarWindow.EventDiscarded(eventRecord);
				}
				catch (Exception e)
				{
					// inEvent.argument was not of type EventRecord
					// in this case just ignore it and continue
				}
				break;

			//--------------------------------------
			//	Views
			//--------------------------------------
			case 30:
			case 35:
			case 36:
			case 40:
			case 42:
			case 45:
			case 46:
				showCalendarWindow(inEvent.type, inEvent.argument, inEvent.data);
				return true;
			case 70:
				showCalendarWindow();
				break;
			case 57:
				// Drops the reference so the next showEventEditWindow loads a new edit screen.
				mEventEditWindow = null;
				return true;

			//--------------------------------------
			//	Edit Events
			//--------------------------------------
			case 10:
				try
				{
					showEventEditWindow((EventRecord) inEvent.argument);
				}
				catch (Exception e)
				{
					// inEvent.argument was not of type EventRecord
					// in this case just ignore it and continue
				}
				break;


			//--------------------------------------
			//	Other Events
			//--------------------------------------
			case kEvent_ShowSettings:
				showSettings();
				break;

			case 200:
				mObjectStore.start(2);
				break;

			// The edit window for the reminder's event (event 10 with the same argument) is opened
			// only after the transition window finishes with it.
			case kEvent_ReminderViewEvent:
				try
				{
					//Bring calendar to the front
					bringToForeground();
					//Create the transition screen
					TransitionWindow transitionWindow = new TransitionWindow();

					//Create the event to pass in that will be executed AFTER
					//the transition screen has finished executing
					transitionWindow.mEvent = new Event(this, 10, 0, 0, inEvent.argument);

					//Setup variables for the pop-up
					transitionWindow.setTitle(getString(149));

					//Send the transition window to the front
					transitionWindow.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return true;

			case kEvent_ReminderSnooze:
				try
				{
					// A wrong argument type throws, and the exception is silently ignored.
					mReminderManager.HandleReminderSnooze((ReminderCacheEntry) inEvent.argument);
				}
				catch (Exception e) { }
				return true;

			default:
				break;
		}
		// Reached by every case that breaks instead of returning, including the menu, view and
		// edit cases.
		return super.receiveEvent(inEvent);
	}
	
	final void handleTimeChange(boolean inUpdateReminders)
	{
		// Only a real clock change passes true, because reminder fire times depend on the current
		// time. Every path also re-arms the midnight alarm.
		if (inUpdateReminders)
		{
			mReminderManager.UpdateReminders(mEvents);
		}
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
		mCalendarWindow.handleMidnight();
		resetMidnightCheck();
	}
	
	static final int APP_PROTOCOL_VERSION = 2;
	static int sProtocolVersion = 1;

	static final void handleObjectVersionPref(int inVersion)
	{
		// Clamps the version to what this code supports: a preference of 3 gives 2, and a
		// preference of 1 stays 1.
		if (inVersion > APP_PROTOCOL_VERSION)
		{
			sProtocolVersion = APP_PROTOCOL_VERSION;
		}
		else
		{
			sProtocolVersion = inVersion;
		}
	}
		
	final void handleObjectAdd(EventRecord inEvent)
	{
		// Adds a record that arrived from sync; unlike addEvent it does not touch the device
		// modification time or report the record back to the object store.
		inEvent.AddToDataStore();
		if (inEvent.InTrash())
		{
			mTrash.insertItemSorted(null, inEvent);
		}
		else
		{
			VectorUtils.insertSorted(mEvents, inEvent);
		}
		mReminderManager.AddReminder(inEvent);
		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();

		SettingsWindow.UpdateEventManagementViews();
	}

	final void handleObjectUpdate(EventRecord inEvent)
	{
		EventRecord oldEvent = null;
		int				index;
		int				theUID = inEvent.mUID;

		// The incoming record replaces the stored one with the same UID, searching live events
		// first and then the trash.
		index = findEventByID(mEvents, theUID);
		if (index == -1)
		{
			index = findEventByID(mTrash, theUID);
			if (index != -1)
			{
				oldEvent = (EventRecord)mTrash.getItem(index);
				mTrash.removeItemAt(index);
			}
		}
		else
		{
			oldEvent = (EventRecord)mEvents.elementAt(index);
			mEvents.removeElementAt(index);
		}

		// An unknown UID is not inserted into any list, although the reminder update below still
		// runs for it.
		if (oldEvent != null)
		{
			if (inEvent.InTrash())
			{
				mTrash.insertItemSorted(null, inEvent);
			}
			else
			{
				VectorUtils.insertSorted(mEvents, inEvent);
			}
		}
		mReminderManager.UpdateReminder(inEvent);
		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();

		SettingsWindow.UpdateEventManagementViews();
	}


	final void handleObjectUpdateAll(Vector inEvents)
	{
		int				i, n;
		EventRecord		evr;
		
		// Clears both lists and the data store first, so every incoming record gets a new data
		// store slot from AddToDataStore.
		mEvents.removeAllElements();
		mTrash.removeAllItems();
		EventRecord.mDataStore.removeAllRecords();
		mReminderManager.UpdateReminders(mEvents);

		n = inEvents.size();
		for (i = 0; i < n; i++)
		{
			evr = (EventRecord) inEvents.elementAt(i);
			evr.AddToDataStore();
			if (evr.InTrash())
			{
				mTrash.addItem(evr);
			}
			else
			{
				mEvents.addElement(evr);
			}
		}
		// Records are appended unsorted in the loop and sorted once here, which avoids one sorted
		// insert per record.
		mTrash.sort(null);
    	Collections.sort(mEvents);
		mReminderManager.UpdateReminders(mEvents);
		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();

		SettingsWindow.UpdateEventManagementViews();
	}

	final void handleObjectDelete(EventRecord inEvent)
	{
		// discardEventByID also frees the data store slot and renumbers the remaining records.
		discardEventByID(inEvent.mUID);
		mReminderManager.RemoveReminder(inEvent);
		mCalendarWindow.EventDiscarded(inEvent);
		updatePreviewScreen();
		
		SettingsWindow.UpdateEventManagementViews();
	}

	final void handleObjectDeleteAll()
	{
		// Rebuilding reminders from the now empty list clears them all.
		mEvents.removeAllElements();
		mTrash.removeAllItems();
		EventRecord.mDataStore.removeAllRecords();
		mReminderManager.UpdateReminders(mEvents);
		mCalendarWindow.EventDiscarded(null);
		updatePreviewScreen();

		SettingsWindow.UpdateEventManagementViews();
	}
	
	final void handleObjectSetTrash(EventRecord inEvent, int inTrash)
	{
		EventRecord	oldEvent = null;
		int			index;
		int			uid = inEvent.mUID;


		// Only the record already held locally is changed; the incoming record supplies just its
		// UID.
		index = findEventByID(mEvents, uid);
		if (index == -1)
		{
			index = findEventByID(mTrash, uid);
			if (index != -1)
			{
				oldEvent = (EventRecord) mTrash.getItem(index);
				mTrash.removeItemAt(index);
			}
		}
		else
		{
			oldEvent = (EventRecord) mEvents.elementAt(index);
			mEvents.removeElementAt(index);
		}

		if (oldEvent != null)
		{
			boolean trashUpdated = false;
			
			// Only the value 1 means trashed; any other value restores the record to the live
			// list.
			if (inTrash == 1)
			{
				trashUpdated = true;
			}

			// The new trash flag is written to the stored oldEvent, which is what is reinserted
			// and passed to the reminder update; oldEvent's own InTrash decides which list it
			// goes into.
			oldEvent.InTrash(trashUpdated);
			if (oldEvent.InTrash())
			{
				mTrash.insertItemSorted(null, oldEvent);
			}
			else
			{
				VectorUtils.insertSorted(mEvents, oldEvent);
			}
			mReminderManager.UpdateReminder(oldEvent);
			mCalendarWindow.EventChanged(null);
			updatePreviewScreen();

			SettingsWindow.UpdateEventManagementViews();
		}
	}

	final void handleNewEvent()
	{
		// Passes its own event type so that, if the trash has to be emptied first, the request is
		// repeated through receiveEvent.
		if (checkEventLimit(this, 5))
		{
			showEventEditWindow(null);
		}
	}

	final boolean checkEventLimit(Listener inListener, int inEventType)
	{
		int eventCount;
		int trashCount;
		int totalEventCount;
		int limitEventCount;
		AlertWindow alert;
		String str;
		int epType;
		
		// Returns true if another event may be created; otherwise it shows an alert and returns
		// false.
		eventCount = mEvents.size();
		trashCount = mTrash.size();
		totalEventCount = eventCount + trashCount;
		limitEventCount = kLimit_EventCount;
		
		if (totalEventCount < limitEventCount)
		{
			return true;
		}
		
		// Exactly at the limit picks string 70; over the limit picks string 71.
		epType = (totalEventCount == limitEventCount) ? 1 : 0;
		
		str = StringFormat.fromRsrc(71 - epType, String.valueOf(limitEventCount));
		
		alert = getResources().getAlert(130, this);
		// When the trash has items, the alert gets a button that sends event 176 with the caller's
		// event type and listener, so the request can be repeated after the trash is emptied.
		if (trashCount > 0)
		{
			str = StringFormat.fromRsrc(73, str);
			alert.addFrameButton(1, getAppString(46), 176, inEventType, inListener);
		}
		else
		{
			str = StringFormat.fromRsrc(72, str);
		}

		alert.setMessage(str);
		alert.show();

		return false;
	}


	public final void showCalendarWindow()
	{
		if (mCalendarWindow == null)
		{
			mCalendarWindow = (CalendarWindow) getResources().getScreen(61);
			mCalendarWindow.SetView(30, null, 0);

		}
		mCalendarWindow.show();
	}

	public final void showCalendarWindow(int inCommand, Object inArg2, int inData)
	{
		showCalendarWindow();
		mCalendarWindow.SetView(inCommand, inArg2, inData);
	}

	public final void showEventEditWindow(EventRecord inEvent)
	{
		if (mEventEditWindow == null)
		{
			mEventEditWindow = (EventEditWindow) getResources().getScreen(186);
		}

		Date theDate = null;

		// Only a new event takes its date from the calendar's selection, and not when the window
		// is in view 30, the view that showCalendarWindow sets first.
		if (inEvent == null && mCalendarWindow.mViewCmd != 30)
		{
			theDate = mCalendarWindow.GetSelectedDate();
		}
		
		mEventEditWindow.SetEvent(inEvent, theDate);
		mEventEditWindow.show();
		// Called after show, so queued calendar input is handed to the edit window once it is
		// showing.
		mCalendarWindow.forwardQueuedEvents(mEventEditWindow);
	}

	final void showSettings()
	{
		ScreenWindow sw;

		sw = getResources().getScreen(205);
		sw.show();
	}

	final void addEvent(EventRecord inEvent)
	{
		// Order matters: the data store slot is assigned before the record is placed in a list,
		// and the modification time is touched before the object store logs the record.
		inEvent.AddToDataStore();
		insertEventSorted(inEvent);


		// add to the change log
		inEvent.touchDeviceMod();
		mObjectStore.addAndUpdateObject(inEvent);
		
		mReminderManager.AddReminder(inEvent);
	}


	private final void insertEventSorted(EventRecord event)
	{
		// The record's own trash flag decides the list, so callers that set InTrash(true) first,
		// as discardEventSeries does, add straight to the trash.
		if (event.InTrash())
		{
			mTrash.insertItemSorted(null, event);
		}
		else
		{
			VectorUtils.insertSorted(mEvents, event);
		}
	}

	final void saveEvent(EventRecord inEvent)
	{
		// Used for changes to records that are already listed; it does not move the record between
		// lists or re-sort them.
		inEvent.touchDeviceMod();
		mObjectStore.updateObject(inEvent);
		mReminderManager.UpdateReminder(inEvent);
	}

	// just compares references
	final int findEvent(EventRecord inEvent)
	{
		// Searches only mEvents; a trashed record always gives -1.
		int n = mEvents.size();
		
		for (int i = 0; i < n; i++)
		{
			if (mEvents.elementAt(i) == inEvent)
			{
				return i;
			}
		}
		return -1;
	}
	
	final int findEventByID(int inUID)
	{
		int index;
		
		// The returned index belongs to whichever list matched, so a caller cannot tell a live
		// index from a trash index.
		index = findEventByID(mEvents, inUID);
		if (index == -1)
		{
			index = findEventByID(mTrash, inUID);
		}
		return index;
	}

	static final int findEventByID(Vector events, int uid)
	{
		int i;
		int n = events.size();
		
		// Linear scan that returns the first UID match, so duplicate UIDs resolve to the earliest
		// position.
		for (i = 0; i < n; i++)
		{
			EventRecord theEventRecord = (EventRecord)events.elementAt(i);
			if (theEventRecord.mUID == uid)
			{
				return i;
			}
		}
		
		return -1;
	}

	static final int findEventByID(StdActiveList events, int uid)
	{
		int i;
		int n = events.size();
		
		for (i = 0; i < n; i++)
		{
			EventRecord theEventRecord = (EventRecord)events.getItem(i);
			if (theEventRecord.mUID == uid)
			{
				return i;
			}
		}
		
		return -1;
	}


	// Moves an event from the trash back to the event list
	final void retrieveEvent(EventRecord event)
	{
		// The trash flag is cleared before the sorted insert so the record's state and list agree.
		event.InTrash(false);
		mTrash.removeItem(event);
		VectorUtils.insertSorted(mEvents, event);

		mObjectStore.retrieveFromTrash(event);

		mCalendarWindow.EventChanged(event);
	}

	final void moveToTrash(EventRecord inEvent)
	{
		// Removal is by identity, and -1 is passed on so the second overload does not remove again
		// by index.
		VectorUtils.eqRemoveElement(mEvents, inEvent);
		moveToTrash(inEvent, -1);
	}

	final void moveToTrash(EventRecord inEvent, int inIndex)
		{
		if(inIndex != -1)
			{
			mEvents.removeElementAt(inIndex);
			}
		// A trashed record is detached from any repeat root.
		inEvent.mRootEvent = null;
		inEvent.InTrash(true);
		mTrash.insertItemSorted(null, inEvent);
		mReminderManager.UpdateReminder(inEvent);
				
		mObjectStore.moveToTrash(inEvent);
		}


	final void emptyTrash()
	{
		Meta.play(1879048284);
		// Records are deleted while mTrash is still installed, so removeEventFromDB renumbers the
		// trash entries still pending; the list is cleared only afterwards.
		removeEvents(mTrash);
		mTrash.removeAllItems();
		mCalendarWindow.EventChanged(null);
		mCalendarWindow.invalidate();
	}

	final void warnEmptyTrash()
	{
		AlertWindow alert = (AlertWindow)getResources().getAlert(53, this);
		alert.show();
	}
	
	final void removeEvents(Vector inEvents)
	{
		int i, n;
		EventRecord evr;
		
		n = inEvents.size();
		// Each record is deleted from the data store individually, but the object store gets a
		// single batch removal.
		if (n > 0)
		{
			for (i = 0; i < n; i++)
			{
				evr = (EventRecord) inEvents.elementAt(i);
	
				removeEventFromDB(evr);
			}
		
			mObjectStore.removeObjects(inEvents);
		}
	}

	final void removeEvents(StdActiveList list)
	{
		int i, n;
		EventRecord evr;
		
		n = list.size();
		if (n > 0)
		{
			// A StdActiveList is copied into a Vector because the object store's batch removal
			// takes a Vector.
			Vector v = new Vector(n);
		
			for (i = 0; i < n; i++)
			{
				evr = (EventRecord) list.getItem(i);
	
				removeEventFromDB(evr);
				v.addElement(evr);
			}
		
			mObjectStore.removeObjects(v);
		}
	}


	final void removeEventFromDB(EventRecord inEvent)
	{
		// Removes the record's data store slot and shifts down every listed record at or above
		// that slot, including the removed record itself if it is still listed. For example,
		// removing slot 3 turns slots 3, 4, 5 into 2, 3, 4.
		int oldIndex = inEvent.mIndex;
		
		inEvent.RemoveFromDataStore();		
		
		int i, n;
		EventRecord theEvent;
		n = mEvents.size();
		for (i = 0; i < n; i++)
		{
			theEvent = (EventRecord) mEvents.elementAt(i);
			if (theEvent.mIndex >= oldIndex)
				theEvent.mIndex--;
		}

		n = mTrash.size();
		for (i = 0; i < n; i++)
		{
			theEvent = (EventRecord) mTrash.getItem(i);
			if (theEvent.mIndex >= oldIndex)
				theEvent.mIndex--;
		}
	}
	

	final void discardEventByID(int inUID)
	{
		EventRecord theEvent = null;
		int oldIndex;
		int i, n;

		// The record is taken out of its list before renumbering, so unlike removeEventFromDB the
		// removed record's own index is left alone.
		oldIndex = findEventByID(mEvents, inUID);
		if (oldIndex == -1)
		{
			oldIndex = findEventByID(mTrash, inUID);
			if (oldIndex != -1)
			{
				theEvent = (EventRecord) mTrash.getItem(oldIndex);
				mTrash.removeItemAt(oldIndex);
			}
		}
		else
		{
			theEvent = (EventRecord) mEvents.elementAt(oldIndex);
			mEvents.removeElementAt(oldIndex);
		}

		if (theEvent != null)
		{
			// renumber against the removed record's data store index
			oldIndex = theEvent.mIndex;
			theEvent.RemoveFromDataStore();
			
			n = mEvents.size();
			for (i = 0; i < n; i++)
			{
				theEvent = (EventRecord)mEvents.elementAt(i);
				if (theEvent.mIndex >= oldIndex)
					theEvent.mIndex--;
			}
			
			n = mTrash.size();
			for (i = 0; i < n; i++)
			{
				theEvent = (EventRecord)mTrash.getItem(i);
				if (theEvent.mIndex >= oldIndex)
					theEvent.mIndex--;
			}
		}
	}


	/**
	 *	The inEvent passed in is the event the discard button was
	 *	pushed on. We need to examine this in coordination with
	 *	inEditSeriesChoice to determine what needs to be discarded.
	 *
	 *	If the event is part of a repeat series we have to do one
	 *	of three things depending on the choice:
	 *  0. edit only single event
	 *	1. edit this and future repeats
	 *	2. edit all repeats starting at original date even before 
	 *     the currently selected event.
	 */
	final void discardEventSeries(EventRecord inEvent, int inEditSeriesChoice)
	{
		EventRecord rootEvent = inEvent.mRootEvent;
		
		switch (inEditSeriesChoice)
		{
			case kEditSingle:
				EventRecord newRootEvent;
				if (rootEvent != null)
				{
					//
					// If the root is not null then an instance of the repeating
					// event is selected in such case we only need to put the current instance
					// in the trash. Repeating events need to update only their exception list.
					//
					rootEvent.AddRepeatException(inEvent.StartTimeGMT());
					saveEvent(rootEvent);
					inEvent.ClearRepeat();
					inEvent.InTrash(true);
					// The instance becomes its own non-repeating trashed record, so it can be
					// retrieved later without affecting the root.
					addEvent(inEvent);
				}
				else
				{
				// start a new series at the first repeat after this one
					newRootEvent = new EventRecord(inEvent);
					// The root itself was chosen, so a copy becomes the new root;
					// GetRepeatDateAfter writes the next occurrence into newDate, and that becomes
					// the copy's start.
					Date newDate = newRootEvent.StartDate();
					newRootEvent.GetDateRepeater().GetRepeatDateAfter(newRootEvent.StartDate(), newDate);
					newRootEvent.StartTimeGMT(newDate.getUnixTimeGMT());
					addEvent(newRootEvent);

				// put root node in trash as such
					inEvent.ClearRepeat();
					inEvent.InTrash(true);
					saveEvent(inEvent);

					// Remove the trashed event from the event list and add it
					// to the trash in a sorted fashion.
					VectorUtils.eqRemoveElement(mEvents, inEvent);
					mTrash.insertItemSorted(null, inEvent);
				}
				break;
			case kEditSeriesOnward:
				if (rootEvent != null)
				{
					int startTime = inEvent.StartTimeGMT();
					// Moves the root's repeat end to the last second of the GMT day before this
					// instance. For example, a start of 90000 gives 90000 - 3600 - 1 = 86399.
					int newEndTime = startTime - startTime % 86400 - 1;

					rootEvent.RepeatEndTimeGMT(newEndTime);
					saveEvent(rootEvent);
				}
				// The instance is detached from its root and stored as a separate trashed record.
				inEvent.mRootEvent = null;
				inEvent.InTrash(true);
				addEvent(inEvent);
				break;
			case kEditEntireSeries:
				if (rootEvent != null)
				{
					// Redirects to the root so the whole series, not one instance, is moved to the
					// trash.
					inEvent = rootEvent;
				}
				moveToTrash(inEvent);
				break;
			default:
				moveToTrash(inEvent);
				break;
		}
	}

	/**
	 * Shows the alert asking which events of a series to discard
	 */
	static final void displayDiscardAlert(Listener inListener, EventRecord inEvent)
	{
		// Shows the series-choice alert and reports the choice to inListener, which then calls
		// discardEventSeries.
		EditEventAlert editEventAlert = EditEventAlert.create(inEvent, getAppString(116), 21);
		editEventAlert.setListener(inListener);
		editEventAlert.show();
	}


	/** public interface to remove all events, including the trash */
	public static final void removeAllEvents()
	{
		Meta.play(1879048283);
		Calendar app = sMe;
		Vector events = app.mEvents;

		// The old lists stay installed while their records are removed, so every remaining record
		// is renumbered; new empty lists replace them afterwards.
		StdActiveList trash = app.mTrash;

		// Live events are removed first and then trashed ones; both lists are still installed
		// while their records are renumbered.
		app.removeEvents(events);
		app.removeEvents(trash);
		app.mEvents = new Vector();
		app.mTrash = new StdActiveList();
		app.mCalendarWindow.handleAllEventsRemoved();
		app.mCalendarWindow.invalidate();
	}


	/** public interface to remove events that ended more than 30 days ago */
	public static final void removeOldEvents()
	{
		Meta.play(1879048283);
		Calendar app = sMe;
		Date now = new Date();
		Vector oldEvents = new Vector();
		Vector events;
		int i, n;
		EventRecord event;
		// Cutoff of 30 days (30 × 86400 = 2592000 seconds) before the current local time.
		int kOldEventTime = now.getUnixTimeLocal() - 2592000;
		int repeatEndTime;

		events = app.mEvents;
		n = events.size();

		// The index advances only when nothing is removed, because removeElementAt shifts the next
		// event into slot i.
		for (i = 0; i < n; )
		{
			event = (EventRecord) events.elementAt(i);
			if (event.mStartTimeLocal < kOldEventTime)
			{
				if (!event.IsRepeating())
				{
					oldEvents.addElement(event);
					events.removeElementAt(i);
					n--;
				}
				else
				{
					repeatEndTime = event.RepeatEndTimeGMT();
					// A repeat end of -1 keeps the series no matter how old its start is; only a
					// series that ended before the cutoff is removed.
					if (repeatEndTime != -1)
					{
						if (repeatEndTime < kOldEventTime)
						{
							oldEvents.addElement(event);
							events.removeElementAt(i);
							n--;
							continue;
						}
					}
					i++;
				}
			}
			else
			{
				// Because the list is sorted by start time, no later event can be older than the
				// cutoff.
				break;
			}
		}
		
		if (oldEvents.size() > 0)
		{
			n = oldEvents.size();
			for (i = 0; i < n; i++)
			{
				event = (EventRecord) oldEvents.elementAt(i);
				int oldIndex = event.mIndex;
				app.removeEventFromDB(event);
				// The pending old events are no longer in the lists, so their indices are shifted here.
				for (int j = i + 1; j < n; j++)
				{
					EventRecord pending = (EventRecord) oldEvents.elementAt(j);
					if (pending.mIndex >= oldIndex)
						pending.mIndex--;
				}
			}
			// Batched like removeEvents: each record is removed from the data store one at a time,
			// then all are removed from the object store at once.
			app.mObjectStore.removeObjects(oldEvents);
			app.mCalendarWindow.EventChanged(null);
			app.mCalendarWindow.invalidate();
		}
	}
	
	public static final int countOldEvents()
	{
		Date now = new Date();
		Vector events;
		int i, n;
		EventRecord event;
		// Applies the same tests as removeOldEvents, so at the same moment the count equals the
		// number of events that removeOldEvents would remove.
		int kOldEventTime = now.getUnixTimeLocal() - 2592000;
		int repeatEndTime;
		int count = 0;

		events = sMe.mEvents;
		n = events.size();

		for (i = 0; i < n; i++)
		{
			event = (EventRecord) events.elementAt(i);
			if (event.mStartTimeLocal < kOldEventTime)
			{
				if (!event.IsRepeating())
				{
					count++;
				}
				else
				{
					repeatEndTime = event.RepeatEndTimeGMT();
					if (repeatEndTime != -1)
					{
						if (repeatEndTime < kOldEventTime)
						{
							count++;
						}
					}
				}
			}
			else
			{
				break;
			}
		}
		
		return count;
	}


	/** public interface to get the event list */
	public static final Vector getEvents()
	{
		return sMe.mEvents;
	}

	/** public interface to get the trashed events */
	public static final StdActiveList getDiscardedEvents()
	{
		return sMe.mTrash;
	}

	/** public interface to get a list of event records between a date range */
	public static final void getEventRange(Vector outVector, Date inStartDate, Date inEndDate, int inCategory)
	{
		Vector theEvents = sMe.mEvents;
		int n;

		n = theEvents.size();

		EventRecord e;
		EventRecord newEvt;

		// Adds to outVector every event overlapping the range and every repeat instance created
		// for it, each by sorted insert. A category of 0 includes every category.
		DateRepeater repeat = new DateRepeater();
		Date startDate;
		Date repeatDate;
		int repeatUntilTime;
		int repeatTime;
		int lastRepeatTime;
		int tzOffset;

		int rangeStartTime = inStartDate.getUnixTimeLocal();
		int rangeEndTime = inEndDate.getUnixTimeLocal();
		int eventTime;
		
		for (int i = 0; i < n; i++)
		{
			e = (EventRecord) theEvents.elementAt(i);

			// Filtered events are skipped before the start-time test, so they never trigger the
			// early return.
			if (inCategory != 0 && e.Category() != inCategory)
				continue;
				
			eventTime = e.mStartTimeLocal;
			
			/* Test for the non-repeat case first */
			if (eventTime >= rangeEndTime)
			{
				// The list is sorted by start time, so no later event can start within the range.
				return;
			}

			// we have to check duration, otherwise we can miss events that *begin* before the filter dates.
			if (eventTime + e.mDuration >= rangeStartTime)
			{
				VectorUtils.insertSorted(outVector, e);
			}

			// add events for repeated days.
			if (e.RepeatType() == 0)
				continue;

			startDate = e.StartDate();
			// Starts the search one day before the range at the event's time of day and zone, so
			// an instance that begins before the range but runs into it is still found.
			repeatDate = new Date(inStartDate);
			repeatDate.addDays(-1);
			repeatDate.setTimeZone(startDate.getTimeZone());
			repeatDate.setTime(startDate.getTime());
			e.GetDateRepeater(repeat);
			repeat.GetRepeatDateAfter(startDate, repeatDate);

			// A non-forever end is stored as a GMT reference time, so the zone offset is added to
			// compare it with local times.
			if (repeat.IsRepeatForever())
			{
				repeatUntilTime = 0x7FFFFFFF;
			}
			else
			{
				repeatUntilTime = repeat.mRepeatEndRefTime;
				tzOffset = startDate.getTimeZone().getOffset();
				repeatUntilTime += tzOffset;
			}

			// For example, a daily 09:00 event one hour long and a range covering Tuesday:
			// repeatDate starts at Monday 09:00, the first repeat after it is Tuesday 09:00 and is
			// added, and Wednesday 09:00 reaches the range end and stops the loop.
			repeatTime = repeatDate.getUnixTimeLocal();
			if (repeatTime >= eventTime)
			{
				while (repeatTime < repeatUntilTime && repeatTime < rangeEndTime)
				{
					if (repeatTime + e.mDuration >= rangeStartTime)
					{
						newEvt = e.CreateRepeatEvent(repeatDate);
						VectorUtils.insertSorted(outVector, newEvt);
					}
	
					lastRepeatTime = repeatTime;
					repeat.GetRepeatDateAfter(startDate, repeatDate);
					repeatTime = repeatDate.getUnixTimeLocal();
					if (repeatTime < eventTime)
					{
						 // there are some problems with some of the date repeats misfiring or not updating.
						//	if this happens, we end up posting an infinite range of events!!!
						System.err.println("Calendar.getEventRange: " + "repeatTime < eventTime (2)");
						break;
					}
					// Guard against a repeater that does not advance: steps shorter than a day
					// stop the expansion.
					if (repeatTime - lastRepeatTime < 86400)
					{
						System.err.println("Calendar.getEventRange: " + "repeat time didn't change enough! aborting <##");
						break;
					}
				}
			} 
			else
			{
		 		// there are some problems with some of the date repeats misfiring or not updating.
			 	//	if this happens, we end up posting an infinite range of events!!!
				System.err.println("Calendar.getEventRange: " + "repeatTime < eventTime (1)");
			}
		}
	}

	public static final Vector getEventRange(Date inStartDate, Date inEndDate, int inCategory)
	{
		Vector outVector = new Vector();
		getEventRange(outVector, inStartDate, inEndDate, inCategory);
		return outVector;
	}

	/** public interface to query slice of getEventRange() vector */
	public static final int findUpcomingEvent(Vector inEvents, Date inDate)
	{
		int i, n;
		EventRecord e;
		int startTime;
		int endTime;

		n = inEvents.size();
		
		// Returns the first event that ends after inDate, or a zero-length event starting exactly
		// at inDate, or -1. For example, with inDate at 10:00, an event from 09:00 to 10:00 is
		// skipped, and one from 09:30 to 10:30 is returned.
		startTime = inDate.getUnixTimeLocal();
		for (i = 0; i < n; i++)
		{
			e = (EventRecord) inEvents.elementAt(i);
			endTime = e.mStartTimeLocal + e.mDuration;
			if (endTime > startTime)
			{
				return i;
			}
			if (endTime == startTime && startTime == e.mStartTimeLocal)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	static final int getTotalEventCount()
	{
		return sMe.mEvents.size() + sMe.mTrash.size();
	}

	// --------------------------------------------------------------------------
	// RENDER SPLASH SCREEN
	// --------------------------------------------------------------------------
	public final void renderSplashScreen(View inView, Pen inPen)
	{
		mSplashScreen.paint(inView, inPen);
	}

	//=====================================================
	//	Preview Screen
	//=====================================================
	final void updatePreviewEvents()
	{
		// Refills the preview list with today's remaining events and arms the splash alarm for
		// when the first of them ends.
		if (mPreviewEvents == null)
		{
			mPreviewEvents = new Vector();
		}
		
		// Don't destroy mSplashUpdateAlarm, only reset it.
		if (mSplashUpdateAlarm != null)
		{
			mSplashUpdateAlarm.deactivate();
		}
		
		Date startDate = new Date();
		Date endDate = new Date(startDate);

		// The range ends at 86399 seconds into the day, the last second of today.
		endDate.setTime(86399);
		mPreviewEvents.removeAllElements();
		getEventRange(mPreviewEvents, startDate, endDate, 0);

		if (mPreviewEvents.size() > 0)
		{
			Date d = new Date();
			d.setToday();
			EventRecord evr = (EventRecord)mPreviewEvents.elementAt(0);
			// Seconds from d to the end of the first preview event.
			int nextAlarm = evr.StartTimeLocal()+evr.Duration()-d.getUnixTimeLocal();
			// The alarm is armed only if the event ends within a day of d; otherwise it stays
			// deactivated until the next refresh.
			if (nextAlarm < 86400)
			{
				if (mSplashUpdateAlarm == null)
				{
					mSplashUpdateAlarm = new Alarm(nextAlarm, this, kAlarm_SplashUpdate, null);
					mSplashUpdateAlarm.activate();
				}
				else
				{
					mSplashUpdateAlarm.resetWake(nextAlarm);
				}
			}
		}
	}
	
	final void drawTextBox(String inText, Pen inPen, Rect ioRect)
	{
		int p;
		int top;
		int height;
		Font theFont = inPen.getFont();

		top = ioRect.top;
		height = ioRect.getHeight();

		// The breaker keeps the width it was created with; later calls only change its text.
		if (mLineBreaker == null)
		{
			mLineBreaker = new LineBreaker(inText, theFont, ioRect.getWidth());
		}
		else
		{
			mLineBreaker.setText(inText);
		}

		int startIndex;
		int endIndex;
		int n = inText.length();
		String textLine;
		int p1, p2;

		p = theFont.getAscent();
		top += p;
		
		p1 = theFont.getDescent();
		// Line pitch is ascent plus descent plus one pixel. Drawing stops when the text runs out
		// or the baseline reaches the rectangle's bottom.
		p2 = p + p1 + 1;
		for (startIndex = 0; startIndex < n && top < ioRect.bottom; startIndex = endIndex, top += p2)
		{
			endIndex = mLineBreaker.nextLineBreak(startIndex);
			if (height >= p2)
			{
				height -= p2;
			}
			textLine = inText.substring(startIndex, endIndex);
			inPen.drawText(ioRect.left, top, textLine);
		}
		// Leaves ioRect.top on the last drawn baseline. For example, ascent 10 and descent 3 give
		// a pitch of 14; starting at top 0, two lines are drawn at 10 and 24, top ends at 38, and
		// ioRect.top becomes 24.
		ioRect.top = top - p2;
	}


	//=====================================================
	//	Resource Access
	//=====================================================
	static final int getIconCount()
	{
		return IconGallery.getIconCount(1, 2);
	}

	static final Bitmap getIcon(int inIconID)
	{
		// Falls back to the small application icon when the gallery has no icon with this ID.
		Bitmap icon = IconGallery.getIcon(1, 2, inIconID);
		if (icon == null)
		{
			return mIcon_Small;
		}
		else
		{
			return icon;
		}
	}


	//=====================================================
	//	validateEvents
	//=====================================================
	//	*** developer method -- not for release ***
	//
	//	The events in the lists must match up with the
	//	records in the DataStore.
	//=====================================================
	final void validateEvents()
	{
		DataStore dataStore;
		
		dataStore = EventRecord.mDataStore;
		
		System.err.println("Validating Calendar DataStore");
	
		// Total listed records should equal the data store record count; a mismatch is only
		// logged.
		if (getTotalEventCount() != dataStore.getRecordCount())
		{
			System.err.println("validateEvents: " + "event counts don't match! (" + getTotalEventCount() + " != " + dataStore.getRecordCount() + ')');
		}
	
		validateEvents(mEvents, dataStore);
		validateEvents(mTrash, dataStore);
	}

	private final void validateEvents(StdActiveList list, DataStore dataStore)
	{

		int i;
		int count = mTrash.size();
		Vector v = new Vector(count);

		for (i = 0; i < count; i++)
		{
			v.addElement(list.getItem(i));
		}
		validateEvents(v, dataStore);
	}

	//	Won't catch all errors, but those caught are worth noting.
	static final void validateEvents(Vector inEvents, DataStore inStore)
	{
		int i, n;
		EventRecord evr;
		int uid;
		int dlm, slm;
		
		n = inEvents.size();
		for (i = 0; i < n; i++)
		{
			evr = (EventRecord) inEvents.elementAt(i);
			uid = evr.UID();
			dlm = evr.DeviceLastMod();
			slm = evr.ServiceLastMod();
	
			System.err.println(	" Event mUID=" + evr.mUID +
								"    UID()=" + uid +
								"    mDLM=" + evr.mDeviceLastMod +
								"    DLM()=" + dlm +
								"    mSLM=" + evr.mServiceLastMod +
								"    SLM()=" + slm);
		
			// Each cached field is checked against the accessor value; mismatches are only
			// printed.
			if (evr.mUID != uid)
			{
				System.err.println("Event #" + i + " UIDs don't match!");
			}
	
			if (evr.mDeviceLastMod != dlm)
			{
				System.err.println("Event #" + i + " DLMs don't match!");
			}
	
			if (evr.mServiceLastMod != slm)
			{
				System.err.println("Event #" + i + " SLMs don't match!");
			}
		}
	}


	/*
	* Dump the contents of the record to debug out
	*/
	final void dump()
	{
		EventRecord evr;
		
		evr = mCalendarWindow.GetSelectedEvent();
		// If nothing is selected, evr is null and the resulting exception is caught, so nothing is
		// printed.
		try
		{
			System.err.println("Calendar: dumping event (" + evr.mUID + ')');
			if (evr.mRootEvent != null)
			{
				System.err.println("root UID:" + evr.mRootEvent.mUID);
			}
			evr.mRecord.dump("i*iiii");
		}
		catch (Exception e)
		{
		}
	}

	public static final String getAppString(int id)
	{
		return sMe.getString(id);
	}

	protected static final Calendar getInstance()
	{
		return sMe;
	}

	public static final int currentDayColor()
	{
		return kColor_CurrentDay_Color;
	}

	
	final Vector getPreviewEvents()
	{
		return mPreviewEvents;
	}

	static Class class$(String className, boolean inTest)
	{
		try
		{
			// Called with an array type name; when inTest is false the element class is returned,
			// so "[Lapps.calendar.EventRecord;" yields the EventRecord class.
			Class c = Class.forName(className);
	
			if (!inTest)
				c = c.getComponentType();
			return c;
		}
		catch (ClassNotFoundException e)
		{
			String message;
		
			message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	private final void initFields()
	{
		mCategory = 0;
	}

	public Calendar()
	{
		initFields();

		// The singleton is set first so that static helpers and getAppString work during the rest
		// of construction.
		sMe = this;
		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);

		mEvents = new Vector();
		mTrash = new StdActiveList();
		mReminderManager = new ReminderManager();
		
		// Built before restoreFromDataStore, which adds every stored record to it.
		mObjectStore = new SyncObjectStore(1, this, new CalendarTransaction());
		mObjectStore.debugAppName("Calendar");
	
		Settings.Init();

		Registrar.registerURLSchemeHandler("date:");

		// For network packed classes
		NetworkObject.registerClassID(31, (class$apps$calendar$EventRecord != null) ? class$apps$calendar$EventRecord : (class$apps$calendar$EventRecord = class$("[Lapps.calendar.EventRecord;", false)));
		NetworkObject.registerHandler(30, this, this, (class$apps$calendar$CalendarTransaction != null) ? class$apps$calendar$CalendarTransaction : (class$apps$calendar$CalendarTransaction = class$("[Lapps.calendar.CalendarTransaction;", false)));

		Application.registerForEvent(this, -30);			// current time has changed or been set

		// Must come before restoreFromDataStore and updatePreviewScreen, which both use
		// mCalendarWindow.
		showCalendarWindow();

		mSplashScreen = CalendarSplashScreen.create();
		updatePreviewScreen();

		// Lists, reminder manager and window already exist, so restored records can be sorted,
		// given reminders and shown.
		restoreFromDataStore();
		
		// Syncing starts only after all stored records are registered with the object store.
		mObjectStore.start(2);	//START THE SYNCOBJECTSTORE!

		resetMidnightCheck();

		CalendarServices.Register();

		Application.registerForEvent(this, -68);	// time formats changed
	}

}
