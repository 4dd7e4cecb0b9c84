/*
 * Edits one calendar event through a form window. onDecoded binds the widgets by resource ID.
 * SetEvent then builds the working copy mEvent, and UpdateDisplay pushes its fields into the
 * widgets. Saving reads the widgets back into mEvent through UpdateEvent or, for a repeating
 * event, UpdateEventSeries. Those changes are copied into mOriginalEvent, or a new stored record
 * is made, and the result is posted with sendEventToWindow. Three date/duration editors share one
 * slot; only the active one is shown, and its date and duration move to the next editor on each
 * switch. receiveEvent routes buttons, alert answers and menu commands to these steps.
 */
package apps.calendar;

import danger.app.Event;
import danger.audio.Meta;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.GroupBox;
import danger.ui.IconGallery;
import danger.ui.IconPicker;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.util.TextInputFilter;

public class EventEditWindow extends ScreenWindow 
	implements CalendarEvents, Resources
{
	/**
	 * Static, so it is shared by every window instance; it is written only when a new event is
	 * first saved in UpdateEvent.
	 */
	static int mInitialEditorIndex = 0;

	/**
	 * Working copy that the widgets read from and write to; the stored record is only touched when
	 * the edits are committed.
	 */
	EventRecord mEvent;
	/**
	 * The record passed to SetEvent, or null while the event is new; save, revert, discard and the
	 * action menu all branch on this being null.
	 */
	EventRecord mOriginalEvent;
	int mEditSeriesChoice;

	ScrollView mBaseView;
	IconPicker mIconPicker;
	EditText mTitleEditText;
	EditText mLocationEditText;
	
	PopupMenu mDateAndDurationEditorPopup;
	DateAndDurationEditor[] mDateAndDurationEditors;
	DateAndDurationEditor mActiveDateAndDurationEditor;
	/**
	 * Must stay paired with mActiveDateAndDurationEditor; SetActiveDateAndDurationEditor updates
	 * both together.
	 */
	int mActiveDateAndDurationEditorIndex;
	static final int kStartEndEditorIndex = 0;
	static final int kStartDurationEditorIndex = 1;
	static final int kAllDayEditorIndex = 2;

	GroupBox mRepeatGroup;
	RepeatView mRepeatView;
	GroupBox mReminderGroup;
	ReminderView mReminderView;
	EditText mNoteEditText;

	MenuItem mEditItemMenuItem;
	MenuItem mDupEventMenuItem;

	Event mPendingEvent;

    static int mReminderHeight;
	static Bitmap mIcon_Small;
    static Bitmap mIcon_Large;
	
	
	//---------------------------------------------------------------------------
	public void onDecoded() 
	{
		// The IDs must match the layout resource; if a widget changes type, the cast throws
		// ClassCastException.
		mBaseView = (ScrollView)getDescendantWithID(49);

	    IconPicker thePicker = (IconPicker)getDescendantWithID(1);
		mIconPicker = thePicker;
	    // The chosen picker value is stored as the event's icon in UpdateEvent and compared in
	    // HasEventChanged.
	    int count = IconGallery.getIconCount(1, 1);
	    for (int i = 0; i < count; i++) {
	        thePicker.addIcon(IconGallery.getIcon(1, 1, i));
	    }

		mTitleEditText = (EditText)getDescendantWithID(2);
		mLocationEditText = (EditText)getDescendantWithID(3);
		
		// Each popup item selects an editor via event 120
		mDateAndDurationEditorPopup = (PopupMenu) getDescendantWithID(6);
		mDateAndDurationEditorPopup.getItemWithID(1).setEvent(this, 120, kStartEndEditorIndex, null);
		mDateAndDurationEditorPopup.getItemWithID(2).setEvent(this, 120, kStartDurationEditorIndex, null);
		mDateAndDurationEditorPopup.getItemWithID(3).setEvent(this, 120, kAllDayEditorIndex, null);
		mDateAndDurationEditorPopup.setAdvanceFocusOnExit(false);
		// Array order must match the three index constants, because popup items send those
		// constants as event data and receiveEvent uses them directly as array indexes.
		mDateAndDurationEditors = new DateAndDurationEditor[3];
		mDateAndDurationEditors[kStartEndEditorIndex] = (StartAndEndDateEditor)	getDescendantWithID(15);
		mDateAndDurationEditors[kStartDurationEditorIndex] = (StartDateAndDurationEditor) getDescendantWithID(24);
		mDateAndDurationEditors[kAllDayEditorIndex] = (AllDayDateAndDurationEditor) getDescendantWithID(30);
		// Editor 0 is a starting point only; UpdateDisplay later chooses the real editor from the
		// event type or the settings.
		mActiveDateAndDurationEditorIndex = 0;
		mActiveDateAndDurationEditor = mDateAndDurationEditors[mActiveDateAndDurationEditorIndex];

		mRepeatGroup = (GroupBox)getDescendantWithID(39);
		mRepeatView = (RepeatView)getDescendantWithID(38);
		
		mReminderGroup = (GroupBox)getDescendantWithID(45);
		mReminderView = (ReminderView)getDescendantWithID(44);

		mNoteEditText = (EditText)getDescendantWithID(48);
		// Caps notes at 500 characters, while auto-resize lets the field grow with its text.
		mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(500));
		mNoteEditText.setAutoResize(true);		
	}

	
	//---------------------------------------------------------------------------
	public final void UpdateDisplay() 
	{
		mIconPicker.setValue(mEvent.Icon());
		mTitleEditText.setText(mEvent.Title());
		mLocationEditText.setText(mEvent.Location());

		// The value goes into the current editor first. If UpdateDateAndDurationEditor then
		// switches editors, SetActiveDateAndDurationEditor copies that date and duration into the
		// new one, so nothing is lost.
		mActiveDateAndDurationEditor.SetDateAndDuration(mEvent.StartDate(), mEvent.Duration());
		UpdateDateAndDurationEditor();
		
		UpdateRepeatDisplay();
		UpdateReminderDisplay();
		mNoteEditText.setText(mEvent.Notes());
	}


	//---------------------------------------------------------------------------
	final void UpdateDateAndDurationEditor()
	{
		// An existing event maps Type 0, 1 or 2 to the matching editor, and any other type keeps
		// index 0. A new event uses the length setting: 0 picks start/end, anything else picks
		// start/duration. The all-day editor is never the default for a new event.
		int editorIndex = 0;
		
		if ( mOriginalEvent != null ) {
			switch ( mOriginalEvent.Type() ) {
				case 0:
					editorIndex = kStartEndEditorIndex;
					break;
				case 1:
					editorIndex = kStartDurationEditorIndex;
					break;
				case 2:
					editorIndex = kAllDayEditorIndex;
					break;
			}
		} else if ( Settings.GetEventLengthSpecifier() == 0 ) {
			editorIndex = kStartEndEditorIndex;
		} else {
			editorIndex = kStartDurationEditorIndex;
		}
		
		mDateAndDurationEditorPopup.setValue(editorIndex);
		SetActiveDateAndDurationEditor(editorIndex);
	}


	//---------------------------------------------------------------------------
	public final void UpdateRepeatDisplay() 
	{
		DateRepeater r = mEvent.GetDateRepeater();
		
		// The repeat view gets the active editor's date as its reference date, so it must be
		// called after the active editor holds the event's start.
		mRepeatGroup.setValue(r.IsRepeating()? 1 : 0);
		mRepeatView.SetRepeater(r, mActiveDateAndDurationEditor.GetDate());
	}


	//---------------------------------------------------------------------------
	public final void updateRepeatDate() {
	    // Refreshes the repeat view against the current editor date without touching the group's
	    // on/off value.
	    DateRepeater r = mEvent.GetDateRepeater();
	    mRepeatView.SetRepeater(r, mActiveDateAndDurationEditor.GetDate());
	}

	
	//---------------------------------------------------------------------------
	final void ClearRepeatDisplay()
	{
		mRepeatGroup.setValue(0);
	}


	//---------------------------------------------------------------------------
	public final void UpdateReminderDisplay() 
	{
		// Only the first reminder is shown or edited; any further reminders are left as they are.
		if ( mEvent.ReminderCount() > 0 ) {
			mReminderGroup.setValue(1);
			mReminderView.SetReminder(mEvent.ReminderAt(0));
		} else {
			mReminderGroup.setValue(0);
			mReminderView.SetReminder(null);
		}
	}


	//---------------------------------------------------------------------------
	public final void UpdateEvent()
	{
		mEvent.Icon(mIconPicker.getValue());
		
		String title = mTitleEditText.toString();
		// An empty title is replaced by app string 6 rather than stored empty.
		if (title.length() == 0) title = Calendar.getAppString(6);
		mEvent.Title(title);
		
		mEvent.Location(mLocationEditText.toString());
		
		Date startDate = mActiveDateAndDurationEditor.GetDate();
		mEvent.StartTimeGMT(startDate.getUnixTimeGMT());
		
		UpdateEventDuration();
		
		UpdateEventRepeater();
		UpdateEventReminder();
		
		mEvent.Notes(mNoteEditText.toString());
		
		// For an existing record, its ServiceLastMod value is first put into mEvent so that Copy
		// keeps it. For a new event, the stored copy is created here and posted with type 6;
		// mOriginalEvent is non-null from then on, so later saves take the first branch.
		if (mOriginalEvent != null) {
			mEvent.ServiceLastMod(mOriginalEvent.mServiceLastMod);
			mOriginalEvent.Copy(mEvent);
			sendEventToWindow(new Event(60, 0, 0, mOriginalEvent));
		} else {
			mInitialEditorIndex = mActiveDateAndDurationEditorIndex;
			mOriginalEvent = new EventRecord(mEvent);				
			sendEventToWindow(new Event(6, 0, 0, mOriginalEvent));
		}
	}


	//---------------------------------------------------------------------------
	public final void UpdateEventSeries(int inEditSeriesChoice)
	{
		// A record that does not repeat skips the series logic and is saved like a single event.
		if (!mOriginalEvent.IsRepeating()) {
			UpdateEvent();
			return;
		}
		
		EventRecord rootEvent = mEvent.mRootEvent;
		EventRecord pendingOccurrence = null;
		Date newDate = mActiveDateAndDurationEditor.GetDate();
		// newDate keeps only the day; the time of day is restored near the end unless the event is
		// all-day.
		newDate.setTime(0);
		
		// Written before the switch so that choice 2 compares the edited repeat rule with the
		// original one.
		UpdateEventRepeater();
		
		// Choice 0 splits this occurrence off the series. Choice 1 ends the series before this
		// day. Choice 2 moves the edits onto the series root.
		switch (inEditSeriesChoice) {
		case 0:
			if (rootEvent != null) {
				// Create exception on root event
				rootEvent.AddRepeatException(mEvent.StartTimeGMT());
				Calendar.sMe.saveEvent(rootEvent);
				pendingOccurrence = mOriginalEvent;
			} else {
				// Create root
				EventRecord newRootEvent = new EventRecord(mOriginalEvent);
				Date startDate = newRootEvent.StartDate();
				// startDate receives the next repeat date after the original start, so the copied
				// series begins at the following occurrence while this event becomes a single,
				// non-repeating one.
				newRootEvent.GetDateRepeater().GetRepeatDateAfter(newRootEvent.StartDate(), startDate);
				newRootEvent.StartTimeGMT(startDate.getUnixTimeGMT());
				Calendar.sMe.addEvent(newRootEvent);
			}
			mEvent.ClearRepeat();
			mEvent.mRootEvent = null;
			break;
		case 1:
			if (rootEvent != null) {
				// End the root series one second before the start of this day
				int startTimeGMT = newDate.getUnixTimeGMT();
				// Rounds down to a whole day in GMT seconds and steps back one second; for example
				// 260000 − (260000 % 86400 = 800) − 1 = 259199.
				rootEvent.RepeatEndTimeGMT(startTimeGMT - startTimeGMT % 86400 - 1);
				Calendar.sMe.saveEvent(rootEvent);
				mEvent.mRootEvent = null;
				pendingOccurrence = mOriginalEvent;
			}
			break;
		case 2:
			if (rootEvent != null) {
				DateRepeater eventRepeater = mEvent.GetDateRepeater();
				DateRepeater rootRepeater = mOriginalEvent.GetDateRepeater();
				
				Date rootDate = rootEvent.StartDate();
				Date oldEventDate = mOriginalEvent.StartDate();
				rootDate.setTime(0);
				
				// If only the day moved and the rule is unchanged, the rule is adjusted to the new
				// day and the series keeps the root's start date. Any other edit also keeps the
				// root's start date.
				if (eventRepeater.EqualsRepeat(rootRepeater) &&
					oldEventDate.getDaysBetween(newDate) != 0) {
					switch (eventRepeater.mRepeatType) {
					case 1: 
						newDate = rootDate;
						break;
						
					case 2:
					case 4: 
					    //we need to change the day of the week
				            eventRepeater.mWeekDays &= ~(0x01<<oldEventDate.getDayOfWeekFromSunday());
					    eventRepeater.mWeekDays |= (0x01<<newDate.getDayOfWeekFromSunday());
					    newDate = rootDate;
					    break;
					    
					case 3: 
						// For repeat type 3, the rule takes the day number of the new date.
						eventRepeater.mPrimary = newDate.getDay();
						newDate = rootDate;
						break;
						
					case 5: 
						// For repeat type 5, the new month and day are kept, but the year is taken
						// from the root.
						newDate.setYear(rootDate.getYear());
						break;
					}
					
					mEvent.SetDateRepeater(eventRepeater);
				} else {
					newDate = rootDate;
				}

				// Retargets the commit below, so Copy writes the edits into the root record
				// instead of the occurrence.
				mOriginalEvent = rootEvent;
			}
			break;
		}			

		// commit changes
		mEvent.Icon(mIconPicker.getValue());
		mEvent.Title(mTitleEditText.toString());
		mEvent.Location(mLocationEditText.toString());

		// Type 2 keeps midnight; other types take the editor's time of day on the chosen date.
		if (mEvent.Type() != 2) {
			// All-day events stay at 0:00.
			newDate.setTime(mActiveDateAndDurationEditor.GetDate().getTime());
		}
		mEvent.StartTimeGMT(newDate.getUnixTimeGMT());
		
		UpdateEventDuration();

		UpdateEventReminder();
		
		mEvent.Notes(mNoteEditText.toString());

		mOriginalEvent.Copy(mEvent);
		
		// pendingOccurrence is set only by choices 0 and 1 when a root exists. If findEvent
		// returns -1, the occurrence is added and type 60 is posted with a null argument;
		// otherwise the updated record is posted.
		if (pendingOccurrence != null) {
			// Add the occurrence if it is not already in the calendar store
			if (Calendar.sMe.findEvent(pendingOccurrence) == -1) {
				Calendar.sMe.addEvent(pendingOccurrence);
				sendEventToWindow(new Event(60, 0, 0, null));
			} else {
				sendEventToWindow(new Event(60, 0, 0, mOriginalEvent));
			}
		} else {
			sendEventToWindow(new Event(60, 0, 0, mOriginalEvent));
		}
	}
	

	//---------------------------------------------------------------------------
	final void UpdateEventType()
	{
		try {
			// Editor index 0, 1 or 2 maps directly to event Type 0, 1 or 2.
			switch (mActiveDateAndDurationEditorIndex) {
				case kStartEndEditorIndex:
					mEvent.Type(0);
					break;
				case kStartDurationEditorIndex:
					mEvent.Type(1);
					break;
				case kAllDayEditorIndex:
					mEvent.Type(2);
					break;
			}
		} catch ( Exception e ) {
		}
	}
	

	//---------------------------------------------------------------------------
	final void UpdateEventDuration() 
	{
		int newDuration = mActiveDateAndDurationEditor.GetDuration();
		// Minimum duration of five minutes
		if ( newDuration < 300 ) newDuration = 300;
		
		mEvent.Duration(newDuration);
	}


	//---------------------------------------------------------------------------
	void UpdateEventRepeater() 
	{
		// The repeat view's enabled state alone decides whether the rule is set or cleared.
		if (mRepeatView.isEnabled()) {
			// Add repeating info
			mEvent.SetDateRepeater(mRepeatView.GetRepeater());
		} else {
            // Remove any existing repeating info
            mEvent.ClearRepeat();
		}
	}


	//---------------------------------------------------------------------------
	void UpdateEventReminder() 
	{
		if (mReminderView.isEnabled() ) {
			ReminderRecord reminder = mReminderView.GetReminder();
			// Replaces the first reminder, or adds one from the view's type and lead time. When
			// disabled, only the first reminder is removed.
			if ( mEvent.ReminderCount() > 0 ) 
				mEvent.SetReminderAt(reminder, 0);
			else 
				mEvent.AddReminder(reminder.mType, reminder.mSecondsPrior);
		} else if ( mEvent.ReminderCount() > 0 ) {
			mEvent.RemoveReminder(0);
		}
	}
	
	
	//---------------------------------------------------------------------------
	final void Close() 
	{
		hide();
		// The window is hidden before the type 57 event is posted.
		sendEventToWindow(new Event(57, 0, 0, null));
	}


	//---------------------------------------------------------------------------
	final void CloseAndSendPending() 
	{
		// Posts a fresh Event built from the stored one, then clears the field so it fires at most
		// once before the window closes.
		if (mPendingEvent != null) {
			sendEventToWindow(new Event(mPendingEvent.type, mPendingEvent.what, mPendingEvent.data, mPendingEvent.argument));
			mPendingEvent = null;
		}
		
		Close();
	}

	
	//---------------------------------------------------------------------------
	public boolean receiveEvent(Event event) 
	{
		switch ( event.type ) {
			case -7: 
				// The superclass gets first chance at type -7. Only unhandled codes reach cancel
				// (-20) and save (-3), and any other code returns false.
				if (!super.receiveEvent(event)) {
					switch ( event.what ) {
						case -20: 
							HandleCancelButton();
							break;
						case -3:
							Save();
							break;
						default:
							return false;
					}
				}
				break;
			case 11: 
				Save();
				break;
			case 12:
				UpdateEvent();
				CloseAndSendPending();
				break; 
			case 13:
				// event.data carries the series choice from the alert that Save opens with code
				// 13.
				UpdateEventSeries(event.data);
				CloseAndSendPending();
				break; 
			case 14:
				CloseAndSendPending();
				break; 
			case 15:
				// When the event limit check passes, the links to the stored record and root are
				// dropped, so the next save creates a new record.
				if (Calendar.sMe.checkEventLimit(this, 15)) {
					mOriginalEvent = null;
					mEvent.mRootEvent = null;
				}
				break; 
			case 20:
				// A repeating record asks how much to discard. Otherwise an existing record first
				// goes through Save, and then it is trashed and the window closes.
				if (mOriginalEvent != null && mOriginalEvent.IsRepeating()) {
					Calendar.displayDiscardAlert(this, mOriginalEvent);
				} else {
					if (mOriginalEvent != null) Save();
					DiscardEvent();
					Close();
				}
				break; 
			case 21: 
				DiscardEventSeries(event.data);
				Close();
				break; 
			case 115: 
				Close();
				break; 
			case 120: 
				// event.data is the editor index set on each popup item in onDecoded.
				SetActiveDateAndDurationEditor(event.data);
				// Advance focus past popup slider
				mBaseView.advanceFocusInWindow();
				break; 
			default: 
				return super.receiveEvent(event);
		}
		
		return true;
	}

	
	//---------------------------------------------------------------------------
	public boolean eventShortcut(char c, Event event) {
	    if (c == '.') {
	        // Posts type 115, which receiveEvent handles by closing without saving.
	        sendEvent(new Event(this, 115, 0, 0, this));
	        return true;
	    }
	    
	    return super.eventShortcut(c, event);
	}

	
	//---------------------------------------------------------------------------
	private final void HandleCancelButton() 
	{
		// An unchanged form closes at once. A changed one shows alert 115 for a stored record or
		// alert 114 for a new one.
		if ( HasEventChanged() ) 
		{
			if (mOriginalEvent != null) 
			{
				Calendar.sMe.showAlert(115, this);
			} else 
			{
				Calendar.sMe.showAlert(114, this);
			}
		} else 
		{
			Close();
		}
	}
	

	//---------------------------------------------------------------------------
	final void SetActiveDateAndDurationEditor(int inNewEditorIndex) 
	{
		// Picking the active editor again does nothing. An index outside 0–2 throws
		// ArrayIndexOutOfBoundsException.
		if ( inNewEditorIndex == mActiveDateAndDurationEditorIndex )
			return;

		DateAndDurationEditor newEditor = mDateAndDurationEditors[inNewEditorIndex];
		DateAndDurationEditor oldEditor = mActiveDateAndDurationEditor;
		
		// Carries the old editor's date and duration over before swapping visibility and focus,
		// then re-derives the event type.
		newEditor.SetDateAndDuration(oldEditor.GetDate(), oldEditor.GetDuration());

		mActiveDateAndDurationEditorIndex = inNewEditorIndex;
		mActiveDateAndDurationEditor = newEditor;

		oldEditor.setAcceptFocus(false);
		oldEditor.hide();
		newEditor.setAcceptFocus(true);
		newEditor.show();
		
		UpdateEventType();
	}

	
	//---------------------------------------------------------------------------
	final void DiscardEvent()
	{
		// Only a stored record is trashed and reported with type 61; a new event is simply
		// dropped.
		if (mOriginalEvent != null) {
			Meta.play(1879048283);
			Calendar.sMe.moveToTrash(mOriginalEvent);
			sendEventToWindow(new Event(61, 0, 0, mOriginalEvent));
		}
	}

	
	//---------------------------------------------------------------------------
	final void DiscardEventSeries(int inEditSeriesChoice)
	{
		Calendar.sMe.discardEventSeries(mOriginalEvent, inEditSeriesChoice);
		sendEventToWindow(new Event(61, 0, 0, mOriginalEvent));
	}


	//---------------------------------------------------------------------------
	public void adjustActionMenuState(Menu menu) {
		// The menu is rebuilt on each call: resource 208 for a stored record, 207 for a new one.
		menu.removeAllItems();
		
		if (mOriginalEvent != null) {
			menu.addFromResource(Calendar.sMe.getResources(), 208, this);
		} else {
			menu.addFromResource(Calendar.sMe.getResources(), 207, this);
		}
		
		super.adjustActionMenuState(menu);
	}

	
	//---------------------------------------------------------------------------
	final boolean HasEventChanged()
	{
		// check all fields
		if (mEvent.Title().compareTo(mTitleEditText.toString()) != 0)
			return true;

		if (mEvent.Location().compareTo(mLocationEditText.toString()) != 0)
			return true;

		// Start times are compared in local seconds.
		if (mEvent.mStartTimeLocal != mActiveDateAndDurationEditor.GetDate().getUnixTimeLocal())
			return true;
		UpdateEventDuration();

		if (mEvent.Notes().compareTo(mNoteEditText.toString()) != 0)
			return true;

		if (mOriginalEvent != null) {
			
			if (mOriginalEvent.mDuration != mEvent.mDuration)
				return true;
		
			if (mOriginalEvent.Icon() != mIconPicker.getValue())
				return true;
			
			if (mOriginalEvent.Category() != mEvent.Category())
				return true;
			
			UpdateEventRepeater();
			if (!mOriginalEvent.EqualsRepeat(mEvent))
				return true;
			
			UpdateEventReminder();
			if (!mOriginalEvent.EqualsReminders(mEvent))
				return true;
			
		} else {
			// just check that widgets are set to default
			if (mEvent.mDuration != Settings.GetDefaultDuration()) return true;
			if (mIconPicker.getValue() != 0) return true;
			if (mEvent.Category() != 0) return true;
			if (mEvent.RepeatType() != 0) return true;
			if (mEvent.ReminderCount() > 0) return true;
		}
		// all kosher
		return false;
	}

	
	//---------------------------------------------------------------------------
	final void Revert() 
	{
		// A new event has no stored record to restore, so only the display is refreshed; the title
		// field then gets focus.
		if (mOriginalEvent != null) mEvent.Copy(mOriginalEvent);
		UpdateDisplay();

		mBaseView.setFocusedChild(mTitleEditText);
		mBaseView.invalidate();
	}


	//---------------------------------------------------------------------------
	final void Save()
	{
		// Changes to a repeating stored record open an alert that returns its choice as event 13.
		// Other records are updated only if changed, and then the window closes.
		if (HasEventChanged() && mOriginalEvent != null && mOriginalEvent.IsRepeating()) {
		    EditEventAlert editEventAlert = EditEventAlert.create(mOriginalEvent, Calendar.getAppString(140), 13);
			editEventAlert.setListener(this);
			editEventAlert.show();
		}
		else {
    		if (HasEventChanged())
        		UpdateEvent();
    		
    		CloseAndSendPending();
		}
	}


	//---------------------------------------------------------------------------
	public final void SetEvent(EventRecord inEvent, Date inDate)
	{
		// A new event starts one hour from now, or at the given date, truncated to the hour; for
		// example, 14:37 becomes 15:37 and then 15:00.
		if ( inEvent != null ) {
			mEvent = new EventRecord(inEvent);
		} else {
			Date startTime;
			
			if ( inDate == null ) {
				startTime = new Date();
				startTime.addHours(1);
			} else {
				startTime = new Date(inDate);
			}
			startTime.setMinutes(0);
			startTime.setSeconds(0);
			
			mEvent = new EventRecord(startTime, Settings.GetDefaultDuration(), "");
			UpdateEventType();
		}

		// Storing inEvent here makes a null argument mark the edit as a new event.
		mOriginalEvent = inEvent;
		UpdateDisplay();
	}

	
	//---------------------------------------------------------------------------
	public final EventRecord GetEvent()
	{
		// Returns the working copy, not the stored record.
		return mEvent;	
	}


	//---------------------------------------------------------------------------
	final void AddReminder(ReminderRecord inReminder) {}

	
	//---------------------------------------------------------------------------
	public EventEditWindow() 
	{
		// Widget fields stay null until onDecoded binds them.
		setTitle(Calendar.getAppString(149));
		setIcon(Calendar.mIcon_Small);
	}
}
