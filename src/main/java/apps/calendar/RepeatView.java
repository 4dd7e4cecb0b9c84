/*
 * Builds the repeat popup and the repeat-until date controls of an event editor from a
 * DateRepeater and the event's start date, then writes the user's choice back into that repeater.
 * SetRepeater looks up the child controls by ID, adds popup items whose labels depend on the start
 * date, sets the until date limits and calls UpdateDisplay. UpdateDisplay maps the repeater's
 * fields to one popup command and selects it. receiveEvent records choices in mRepeatCommand and
 * keeps the date editor and picker in step. Save, reached through GetRepeater, turns that command
 * and the until box back into repeater fields.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.ui.Container;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.GroupBox;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Implementing Resources lets the kID_, kStr_ and kMenu_ constants be named here without a
 * qualifier.
 */
public class RepeatView extends Container implements CalendarEvents, Resources
{
	// Repeat values
    static final int kEvent_RepeatEveryDay 				= 201;
    /**
     * Each popup item carries one of these as its event type, and UpdateDisplay finds the item to
     * select by comparing against them.
     */
    static final int kEvent_RepeatEveryWeekday 			= 202;
    static final int kEvent_RepeatEveryDayOfWeek 		= 203;
    static final int kEvent_RepeatEveryMWFTuTh 			= 204;
    static final int kEvent_RepeatEveryNthDayOfMonth 	= 205;
    static final int kEvent_RepeatEveryNthWeekdayOfMonth = 206;
    static final int kEvent_RepeatYearly 				= 207;
    static final int kEvent_RepeatOther 				= 208;
    /**
     * Not a menu item: this is the event the until date editor sends, set up in SetRepeater.
     */
    static final int kEvent_SetDate						= 209;

	/**
	 * Holds the caller's object, not a copy of it, so Save changes the DateRepeater that was
	 * passed to SetRepeater in place.
	 */
	DateRepeater	mRepeater;
    /**
     * Every date-dependent popup label, the until editor's minimum and the weekday bits Save
     * writes are taken from this date.
     */
    Date			mStartDate;
    PopupMenu		mRepeatPopup;
    DateTimeEditor	mDateTimeEditor;
    DatePicker		mDatePicker;
    GroupBox		mUntilGroupBox;
   	/**
   	 * Event type of the chosen popup item. UpdateDisplay and receiveEvent set it, and Save reads
   	 * it.
   	 */
   	int				mRepeatCommand;
    Listener		mListener;
    int 			mEventType;
    /**
     * Set when kEvent_RepeatOther opens the window and cleared by HideRepeatMoreWindow.
     */
    RepeatMoreWindow mRepeatMoreWindow;
    
	/**
	 * Must run before receiveEvent, UpdateDisplay or Save, since they use the controls it fetches.
	 * Calling it again rebuilds the popup for the new start date.
	 */
	public void SetRepeater(DateRepeater inRepeater,Date inStartDate)
	{
		PopupMenu				popupMenu = null;
		DatePicker				datePicker = null;

		mRepeater = inRepeater;
		mStartDate = inStartDate;
		
		// On the first call the popup is used with the items it already has. Later calls clear it
		// and reload kMenu_Repeat, so the date-dependent items added below don't pile up across
		// calls.
		if (mRepeatPopup == null)
		{
			mRepeatPopup = popupMenu = (PopupMenu)getDescendantWithID(kID_RepeatPopup);
		}
		else
		{
			popupMenu = mRepeatPopup;
			// Repopulate the popup menu with the correct resource data for this view
       		mRepeatPopup.removeAllItems();
			mRepeatPopup.addFromResource(Calendar.sMe.getResources(),kMenu_Repeat,this);
		}
		
		// First add the weekday choice if this is a weekday
		int day = mStartDate.getDayOfWeek();
		
        // Gives five consecutive day values counted as getDayOfWeek counts them. If
        // getFirstDayOfWeek returns 1, the range is 1 to 5; if it returns 2, the range is 0 to 4.
        int localWeekDayStart = 2 - LocaleUtils.getFirstDayOfWeek();
        int localWeekDayEnd = localWeekDayStart + 4;
        // Day index counted from Sunday
        int normDay = day;
        // With a start of 0, the day is shifted onto a Sunday-based count: day 0 becomes 1, day 4
        // becomes 5 and day 6 becomes 0. In every other case, day is used as it is.
        if(localWeekDayStart == 0) {
			normDay = (day >= 6) ? 0 : day + 1;
		}
		// The weekdays item appears only when the start date falls in the five-day range computed
		// above.
		if ((day >= localWeekDayStart) && (day <= localWeekDayEnd))
		{
			popupMenu.addItem(Calendar.getAppString(kStr_RepeatPopupWeekdays),kEvent_RepeatEveryWeekday,0,null,this);
		}
		
		// Day of week
		int weekDaysIDs [] = {
		    kStr_RepeatPopupPluralizedWeekday0,
		    kStr_RepeatPopupPluralizedWeekday1,
		    kStr_RepeatPopupPluralizedWeekday2,
		    kStr_RepeatPopupPluralizedWeekday3,
		    kStr_RepeatPopupPluralizedWeekday4,
		    kStr_RepeatPopupPluralizedWeekday5,
		    kStr_RepeatPopupPluralizedWeekday6,
		};
		// normDay is 0 to 6, matching the seven string IDs in order.
		String dayOfWeekStr = Calendar.getAppString(weekDaysIDs[normDay]);
		popupMenu.addItem(dayOfWeekStr, kEvent_RepeatEveryDayOfWeek, 0, null, this);
		
		// M/W/F or Tu/Th
		if ((day >= localWeekDayStart) && (day <= localWeekDayEnd))
		{
            String shortWeekDays[] = LocaleUtils.getShortDays();
			// 0x2a sets bits 1, 3 and 5. For example, normDay 3 gives 8 & 0x2a = 8, which picks
			// the three-day item, while normDay 4 gives 16 & 0x2a = 0, which picks the two-day
			// item.
			if ((((1 << normDay) & 0x2a) != 0))
			{
				dayOfWeekStr =  StringFormat.fromRsrc(kStr_RepeatPopupMWF, shortWeekDays[1], shortWeekDays[3], shortWeekDays[5]);
			}
			else
			{
				dayOfWeekStr =  StringFormat.fromRsrc(kStr_RepeatPopupTuTh, shortWeekDays[2], shortWeekDays[4]);
			}
			popupMenu.addItem(dayOfWeekStr,kEvent_RepeatEveryMWFTuTh,0,null,this);
		}
		
		popupMenu.addDivider();
		day = inStartDate.getDay();
		String nthStr = StringUtils.getOrdinalNumberString(day);
		String nStr = Integer.toString(day);
		popupMenu.addItem(StringFormat.fromRsrc(kStr_RepeatPopupItem6,nthStr,nStr),
				kEvent_RepeatEveryNthDayOfMonth,0,null,this);
		// Week of the month, rounded up. Day 15 gives 15 / 7 = 2, and the remainder 1 raises it to
		// 3. Day 14 stays at 2.
		day /= 7;
		if (inStartDate.getDay() % 7 != 0)
		{
			day++;
		}
		// Days 29 to 31 give 5, which is shown with the kStr_Last string in both slots instead of
		// a number.
		nthStr = (day < 5) ? StringUtils.getOrdinalNumberString(day) : Calendar.getAppString(kStr_Last);
		nStr = (day < 5) ? Integer.toString(day) : Calendar.getAppString(kStr_Last);
		popupMenu.addItem(StringFormat.fromRsrc(kStr_RepeatPopupItem7,
				nthStr,inStartDate.getDayString(),nStr),
				kEvent_RepeatEveryNthWeekdayOfMonth,0,null,this);
		
		popupMenu.addDivider();
		day = inStartDate.getDay();
		nthStr = StringUtils.getOrdinalNumberString(day);
		nStr = Integer.toString(day);
		popupMenu.addItem(StringFormat.fromRsrc(kStr_RepeatPopupItem8,inStartDate.getMonthString(),
				nthStr, nStr), kEvent_RepeatYearly,0,null,this);
		
		popupMenu.addDivider();
		popupMenu.addItem(Calendar.getAppString(kStr_RepeatPopupItem9),kEvent_RepeatOther,0,null,this);
		// Resize to fit the largest menu item
		popupMenu.resizeToFitLongestItem();
		// If the resized popup sticks out past the container, it is narrowed by the overflow plus
		// 2. For example, a right edge of 250 in a width of 240 cuts the popup by 12.
		int containerWidth = getWidth();
		if (popupMenu.getRight() > containerWidth)
		{
			int diff = popupMenu.getRight() - containerWidth;
			popupMenu.setWidth(popupMenu.getWidth() - diff - 2);
		}
			
		if (mUntilGroupBox == null)
		{
			mUntilGroupBox = (GroupBox)getDescendantWithID(kID_RepeatUntilGroupBox);
		}
		if (mDateTimeEditor == null)
		{
			mDateTimeEditor = (DateTimeEditor)getDescendantWithID(kID_RepeatUntilDateEditor);
		}
		
		Date repeatMinDate = new Date(inStartDate);
		
		mDateTimeEditor.min(repeatMinDate);
		
		// The until date can't go past Integer.MAX_VALUE seconds as a local Unix time.
		Date repeatMaxDate = new Date(0);
		// Latest time representable as a 32-bit Unix time
		repeatMaxDate.setUnixTimeLocal(Integer.MAX_VALUE);
		mDateTimeEditor.max(repeatMaxDate);
		
		mDateTimeEditor.setEvent(this, kEvent_SetDate);
			
		if (mDatePicker == null)
		{
			mDatePicker = datePicker = (DatePicker)getDescendantWithID(kID_RepeatUntilDatePicker);
		}
		else
		{
			datePicker = mDatePicker;
		}

		// use the same min date for the date picker
		// as for the date editor
		datePicker.min(repeatMinDate);
		
		// the picker reports a chosen date with event 161
		datePicker.setEvent(this, 161);
		
		// Runs last because it sets values on the group box, date editor, date picker and popup
		// fetched above.
		UpdateDisplay();
	}
	
	public boolean receiveEvent(Event inEvent)
	{
		switch(inEvent.type)
		{
			// The date picker's event, registered in SetRepeater. Any exception from the cast or
			// the update is dropped, and the event still counts as handled.
			case 161:
				try
				{
					UpdateDateDisplay((Date)inEvent.argument);
				} catch (Exception e) {};
				return true;
				
			case kEvent_RepeatEveryDay:
			case kEvent_RepeatEveryWeekday:
			case kEvent_RepeatEveryDayOfWeek:
			case kEvent_RepeatEveryMWFTuTh:
			case kEvent_RepeatEveryNthDayOfMonth:
			case kEvent_RepeatEveryNthWeekdayOfMonth:
			case kEvent_RepeatYearly:
				// Only the choice is recorded here. The repeater stays unchanged until Save.
				mRepeatCommand = inEvent.type;
				return true;
				
			case kEvent_RepeatOther:
				mRepeatCommand = inEvent.type;
				// A new window is created on each choice, and it works on the same repeater and
				// start date as this view.
				mRepeatMoreWindow = RepeatMoreWindow.create(mRepeater,mStartDate);
				mRepeatMoreWindow.show();	
				return true;
				
			case kEvent_SetDate:
				try
				{
					// Copies the date typed into the editor onto the picker, so the two show the
					// same date.
					mDatePicker.setDate(mDateTimeEditor.getDate());
				} catch (Exception unused) {}
				return true;
				
			default:
				// Events not listed above go to Container's handling.
				return super.receiveEvent(inEvent);
		}
	}
	
	/**
	 * Pulls the repeater's state into the controls. Its popup choice lands in mRepeatCommand, so a
	 * Save right after it writes back the same pattern for the recognised cases.
	 */
	final void UpdateDisplay()
	{
		if (mRepeater.IsRepeatForever())
		{
			// Value 0 means the event repeats forever, and 1 means it repeats until a date. Save
			// reads the value the same way.
			mUntilGroupBox.setValue(0);
		}
		else
		{
			mUntilGroupBox.setValue(1);
		}
		
		Date date;
		if (!mRepeater.IsRepeatForever())
		{
			date = new Date(mRepeater.mRepeatEndRefTime,mStartDate.getTimeZone());
		}
		else
		{
			// With no end set, the editors show a default of a week after the start.
			// setTime(86399) is applied here and in Save, so the default and the saved until date
			// carry the same time of day.
			date = new Date(mStartDate);
			date.addDays(7);
			date.setTime(86399);
		}
		mDateTimeEditor.setDate(date);
		mDatePicker.setDate(date);
		
		// Any pattern the cases below don't match exactly stays on the other-repeat item.
		mRepeatCommand = kEvent_RepeatOther;
		switch(mRepeater.mRepeatType)
		{
			case 1: // daily
				// Daily repeats are matched on mPrimary, the field Save sets to 1 for them. The
				// other types are matched on mInterval.
				if (mRepeater.mPrimary <= 1)
				{
					mRepeatCommand = kEvent_RepeatEveryDay;
				}
				break;
				
			case 2: // weekly
				if (mRepeater.mInterval <= 1)
				{
					if (mRepeater.RepeatsEveryWeekday())
					{
						mRepeatCommand = kEvent_RepeatEveryWeekday;
					}
					else if ((mRepeater.mWeekDays == 42) || (mRepeater.mWeekDays == 20))
					{
						// 42 sets bits 1, 3 and 5, and 20 sets bits 2 and 4. The three-day or
						// two-day item matches only if the start day's bit is in that set.
						if ((mRepeater.mWeekDays & (1 << mStartDate.getDayOfWeekFromSunday())) != 0)
						{
							mRepeatCommand = kEvent_RepeatEveryMWFTuTh;
						}
					}
					else 
					{
						// Matches only when exactly the start day's bit is set.
						if (mRepeater.mWeekDays == (1 << mStartDate.getDayOfWeekFromSunday()))
						{
							mRepeatCommand = kEvent_RepeatEveryDayOfWeek;
						}
					}
				}
				break;
				
			case 3: // monthly on a date
				if (mRepeater.mInterval <= 1)
				{
					mRepeatCommand = kEvent_RepeatEveryNthDayOfMonth;
				}
				break;
				
			case 4: // monthly on an ordinal weekday
				int nth;
				nth = mStartDate.getOrdinalDayOfMonth();
				// All bits except the start day's bit. The AND below is zero only when mWeekDays
				// has no other day set.
				int weekDay = ~(1 << mStartDate.getDayOfWeekFromSunday());
				if ((mRepeater.mInterval <= 1) && (nth == mRepeater.mPrimary) && ((mRepeater.mWeekDays & weekDay) == 0))
				{
					mRepeatCommand = kEvent_RepeatEveryNthWeekdayOfMonth;
				}
				break;
				
			case 5: // yearly
				if (mRepeater.mInterval <= 1)
				{
					mRepeatCommand = kEvent_RepeatYearly;
				}
				break;
				
			default:
				// Any type other than 1 to 5 shows as the every-day item.
				mRepeatCommand = kEvent_RepeatEveryDay;
				break;			
		}
		
		// ix counts dividers as well, so the value set below is the item's raw position in the
		// menu.
		if (mRepeatPopup != null)
		{
			// Find the item with the same command value, and select it
			int ix,count;
			boolean found = false;
			
			count = mRepeatPopup.itemCount();
			for (ix = 0; ix < count; ix++)
			{
				MenuItem pItem = mRepeatPopup.getItem(ix);
				if (pItem.isDivider())
				{
					continue;
				}
				
				Event e = pItem.getEvent();
				if ((e != null) && (e.type == mRepeatCommand))
				{
					found = true;
					break;
				}
			}
		
			// Falls back to the first item when no item carries the command.
			mRepeatPopup.setValue(found ? ix : 0);	
		}	
	}
	
	/**
	 * Takes the year, month and day from the picked date but keeps the editor's time of day. The
	 * picker is then reset from the editor, so both hold the same merged date.
	 */
	final void UpdateDateDisplay(Date inDate)
	{		
		Date date = mDateTimeEditor.getDate();
		date.setYear(inDate.getYear());
		date.setDay(inDate.getDay());
		date.setMonth(inDate.getMonth());				
		mDateTimeEditor.setDate(date);
		mDatePicker.setDate(mDateTimeEditor.getDate());		
	}
	
	/**
	 * Reached through GetRepeater. kEvent_RepeatOther matches no case, so the type and pattern
	 * fields are left as they are, and only the until setting below is written.
	 */
	final void Save()
	{
		switch(mRepeatCommand)
		{	
			case kEvent_RepeatEveryDay:
				// Daily sets mPrimary to 1 and mInterval to 0. UpdateDisplay's type 1 check reads
				// mPrimary for this reason.
				mRepeater.mRepeatType = 1;
				mRepeater.mPrimary = 1;
				mRepeater.mInterval = 0;
				mRepeater.mWeekDays = 0;
				break;
				
			case kEvent_RepeatEveryWeekday:
				mRepeater.mRepeatType = 2;
				mRepeater.mPrimary = 0;
				mRepeater.mInterval = 1;
				// 62 sets bits 1 to 5.
				mRepeater.mWeekDays = 62;
				break;
				
			case kEvent_RepeatEveryDayOfWeek:
				mRepeater.mRepeatType = 2;
				mRepeater.mPrimary = 0;
				mRepeater.mInterval = 1;
				mRepeater.mWeekDays = (1 << mStartDate.getDayOfWeekFromSunday());
				break;
				
			case kEvent_RepeatEveryMWFTuTh:
				mRepeater.mRepeatType = 2;
				mRepeater.mPrimary = 0;
				mRepeater.mInterval = 1;
				// Counted from Sunday, an odd day number gives 42 (bits 1, 3 and 5). An even one
				// gives 20 (bits 2 and 4). For example, day 3 is odd and gives 42.
				mRepeater.mWeekDays = ((mStartDate.getDayOfWeekFromSunday() & 1) != 0) ? 42 : 20;
				break;
				
			case kEvent_RepeatEveryNthDayOfMonth:
				mRepeater.mRepeatType = 3;
				mRepeater.mPrimary = mStartDate.getDay();
				mRepeater.mInterval = 1;
				mRepeater.mWeekDays = 0;
				break;
				
			case kEvent_RepeatEveryNthWeekdayOfMonth:
				mRepeater.mRepeatType = 4;
				// Stores the start date's ordinal weekday in the month with that day's single bit.
				// UpdateDisplay's type 4 check compares against both.
				mRepeater.mPrimary = mStartDate.getOrdinalDayOfMonth();
				mRepeater.mInterval = 1;
				mRepeater.mWeekDays = (1 << mStartDate.getDayOfWeekFromSunday());
				break;
				
			case kEvent_RepeatYearly:
				mRepeater.mRepeatType = 5;
				mRepeater.mPrimary = 0;
				mRepeater.mInterval = 1;
				mRepeater.mWeekDays = 0;
				break;	
		}
		
		// A nonzero group box value means repeat until the editor's date, stored as GMT Unix time.
		if (mUntilGroupBox.getValue() != 0)
		{
			Date date = mDateTimeEditor.getDate();
			date.setTime(86399);
			mRepeater.SetRepeatUntilTime(date.getUnixTimeGMT());
		}
		else
		{
			mRepeater.SetRepeatForever();
		}
		
	}
	

	/**
	 * Each call writes the view's current choice into the repeater before returning it. It returns
	 * null with nothing saved if SetRepeater was never called.
	 */
	public DateRepeater GetRepeater()
	{
		if (mRepeater != null)
		{
			Save();
		}
		return mRepeater;
	}
	
	/**
	 * Expects the window opened by kEvent_RepeatOther, since mRepeatMoreWindow is null before that
	 * and after this call.
	 */
	final void HideRepeatMoreWindow()
	{
		mRepeatMoreWindow.hide();
		mRepeatMoreWindow = null;
	}
}
