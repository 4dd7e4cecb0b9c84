/*
 * Dialog that edits a DateRepeater's recurrence in one of two modes. Interval mode repeats every N
 * units; weekday mode uses checked days each week, every other week or an ordinal week. create
 * loads dialog 113, whose onDecoded caches the child views and builds a row of seven weekday
 * checkboxes. init stores the repeater and start date, and UpdateDisplay maps the repeater's type,
 * primary, interval and weekday bits onto the controls. receiveEvent only records the chosen
 * commands in fields until kEvent_Done calls Save, which writes mRepeatType, mPrimary, mInterval
 * and mWeekDays back into the shared repeater.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.util.LocaleUtils;

public class RepeatMoreWindow extends DialogWindow implements CalendarEvents, Resources  {

    static final int kEvent_DayCheck            = 302;
    
    DateRepeater    mRepeater;
    Date            mStartDate;
    NumberEditor    mIntervalEditor;
    PopupMenu       mPopup;
    /**
     * Last mode shown (0 interval, 1 weekdays), so HandleRepeatPopup can skip redundant show and
     * hide calls.
     */
    int             mLastPopupValue;
    PopupMenu       mPrimaryPopup;
    Container       mDayRepeatContainer;
    Container       mIntervalContainer;
    PopupMenu       mIntervalPopup;
    /**
     * Indexed by the same day number as day_names and the mWeekDays bits, not by display position.
     */
    CheckBox[]      mDayCheckBoxes;
    /**
     * Weekday-mode choice; mOrdinalWeek holds the data that came with it.
     */
    int             mRepeatCommand;
    int             mOrdinalWeek;
    /**
     * Interval-mode choice, one of the five Nth commands.
     */
    int             mRepeatNthCommand;
    
    static RepeatMoreWindow create(DateRepeater inRepeater, Date inStartDate) {
        Calendar app;
        DialogWindow d;
        RepeatMoreWindow wind;
        
        app = Calendar.getInstance();
        d = app.getResources().getDialog(113);
        wind = (RepeatMoreWindow) d;
        // init relies on the views cached by onDecoded, because UpdateDisplay sets them directly.
        wind.init(inRepeater, inStartDate);
        
        return wind;
    }

    public void init(DateRepeater inRepeater, Date inStartDate) {
        mRepeater = inRepeater;
        mStartDate = inStartDate;
        // These defaults remain unless UpdateDisplay overrides them from the repeater's type.
        mRepeatCommand = kEvent_EveryWeek;
        mOrdinalWeek = 0;
        mRepeatNthCommand = kEvent_EveryNthDay;
        UpdateDisplay();
    }

    @Override
    public void onDecoded() {
        mPopup = (PopupMenu) this.getDescendantWithID(2);
        mIntervalContainer = (Container) this.getDescendantWithID(6);
        mIntervalEditor = (NumberEditor) this.getDescendantWithID(4);
        mIntervalPopup = (PopupMenu) this.getDescendantWithID(5);
        mDayRepeatContainer = (Container) this.getDescendantWithID(9);
        mPrimaryPopup = (PopupMenu) this.getDescendantWithID(8);
        
        int minWidth;
        int left;
        Container newBox = mDayRepeatContainer;
        Font theFont;
        mDayCheckBoxes = new CheckBox[7];
        // The column width starts at a checkbox's width and grows to fit the widest bold short day
        // name plus a space.
        minWidth = (new CheckBox()).getWidth();
        left = mPrimaryPopup.getLeft();
        
        String[] day_names = LocaleUtils.getShortDays();
        
        theFont = Font.findBoldSystemFont();
        int top = theFont.getAscent() + theFont.getDescent();
        
        
        for (int d = 0; d < day_names.length; d++) {
            int w = theFont.getWidth(day_names[d]) + theFont.charWidth(' ');
            
            if (w > minWidth)
                minWidth = w;
        }
        // If seven columns don't fit to the right of the popup, the row is shifted left so it ends
        // at the container's edge. For example, with width 200 and column 28, left becomes 4.
        if (newBox.getWidth() - left < 7*minWidth) {
            left = newBox.getWidth() - 7*minWidth;
        }       
        // Subtracting 1 turns the locale's first weekday into the zero-based index used for
        // day_names, so the row starts on that day.
        int first_day = LocaleUtils.getFirstDayOfWeek() - 1;

        for (int d = 0; d < 7; d++) {

            CheckBox box;
            StaticText theText;

            theText = new StaticText(day_names[(d + first_day) % 7]);            
            theText.setFont(theFont);
            // The label leaves out the space's width, which keeps a gap between neighbouring
            // labels.
            theText.setSize(minWidth - theFont.charWidth(' '), top);
            theText.setPosition(left + (d * minWidth), mPrimaryPopup.getBottom() + 2);
            theText.setAlignment(2);
            newBox.addChild(theText);
            theText.show();
                
            box = new CheckBox();
            Layout.positionBelow(box, theText, 0);
            box.setWidth(box.getWidth() - 1); 
            // Centres the checkbox horizontally under its label.
            box.setLeft(theText.getLeft() + ((theText.getWidth()/2) - (box.getWidth()/2)));
            // The event data and the array slot both use the day number, so the display order
            // doesn't affect which bit a box controls.
            box.setEvent(this, kEvent_DayCheck, (d + first_day) % 7, null);
            newBox.addChild(box);
            box.show();
            mDayCheckBoxes[((d + first_day) % 7)] = box;
        }
   }

   @Override
    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case kEvent_RepeatPopup:
                HandleRepeatPopup(e.data);
                return true;
            case kEvent_EveryWeek:
            case kEvent_EveryOtherWeek:
            case kEvent_EveryNthOrdinalWeek:
                mRepeatCommand = e.type;
                mOrdinalWeek = e.data;
                return true;
            case kEvent_EveryNthDay:
            case kEvent_EveryNthWeek:
            case kEvent_EveryNthMonthByDay:
            case kEvent_EveryNthMonthByDate:
            case kEvent_EveryNthYear:
                mRepeatNthCommand = e.type;
                return true;

            case kEvent_Done:
                Save();
                return true;
        }
        return super.receiveEvent(e);
    }
    
    /**
     * Popup index 0 shows the interval controls; any other index shows the weekday grid.
     */
    final void HandleRepeatPopup(int inPopupItem) {
        if (mLastPopupValue == inPopupItem)
            return;
        
        mLastPopupValue = inPopupItem;
        if (inPopupItem == 0) {
            mIntervalContainer.show();
            mDayRepeatContainer.hide();
        } else {
            mIntervalContainer.hide();
            mDayRepeatContainer.show();
        }
    }

    final void UpdateWeekdayDisplay() {
        for (int i = 0; i < 7; i++) {
            CheckBox box = mDayCheckBoxes[i];
            // Box i is checked exactly when bit i of mWeekDays is set.
            box.setValue(((mRepeater.mWeekDays & (1 << i)) != 0) ? 1 : 0);
        }
    }

    final void SaveWeekDays() {
        // The bits are rebuilt from scratch, so days that were unchecked are cleared.
        mRepeater.mWeekDays = 0;
        for (int i = 0; i < 7; i++) {
            if (mDayCheckBoxes[i].getValue() == 1)
                mRepeater.mWeekDays |= (1 << i);
        }
    }

    final void UpdateDisplay() {
        boolean showInterval = true;
        int theInterval = mRepeater.mInterval;
        // Bit for the start date's weekday, counted from Sunday; for example, day 3 gives 8.
        int theWeekDayBit = (1 << mStartDate.getDayOfWeekFromSunday());
        
        // Each repeat type decides between interval mode and weekday mode and preselects the
        // matching command.
        switch (mRepeater.mRepeatType) {
            case 1:
                mIntervalPopup.setValue(0);
                mRepeatNthCommand = kEvent_EveryNthDay;
                // Type 1 keeps its count in mPrimary rather than mInterval.
                theInterval = mRepeater.mPrimary;
                break;
            case 2:
                // A weekly repeat on just the start weekday fits interval mode. Any other set of
                // days needs the grid, and an interval above 1 selects the every-other choice.
                showInterval = (mRepeater.mWeekDays == theWeekDayBit);
                if (showInterval) {
                    mIntervalPopup.setValue(1);
                    mRepeatNthCommand = kEvent_EveryNthWeek;
                } else if (mRepeater.mInterval > 1) {
                    mRepeatCommand = kEvent_EveryOtherWeek; 
                    mPrimaryPopup.setValue(1);
                } else {
                    mRepeatCommand = kEvent_EveryWeek;
                    mPrimaryPopup.setValue(0);
                }
                break;
            case 3:
                mIntervalPopup.setValue(3);
                mRepeatNthCommand = kEvent_EveryNthMonthByDate;
                break;
            case 4:
                showInterval = (mRepeater.mWeekDays == theWeekDayBit);
                // Type 4 fits interval mode only when both the weekday and the ordinal match the
                // start date. Otherwise popup item 2 plus the ordinal is chosen; for example,
                // ordinal 3 selects item 5.
                showInterval = showInterval && (mRepeater.mPrimary == mStartDate.getOrdinalDayOfMonth());
                if (showInterval) {
                    mIntervalPopup.setValue(2);
                    mRepeatNthCommand = kEvent_EveryNthMonthByDay;
                } else {
                    mPrimaryPopup.setValue(2 + mRepeater.mPrimary);
                    mRepeatCommand = kEvent_EveryNthOrdinalWeek;
                    mOrdinalWeek = mRepeater.mPrimary;
                }
                break;
            case 5:
                mIntervalPopup.setValue(4);
                mRepeatNthCommand = kEvent_EveryNthYear;
                break;
        }
        
        if (showInterval) {
            if (theInterval <= 0) {
                // Applies to 0 or negative values.
                theInterval = 2;        // default to "every other" schedule
            }
            mIntervalEditor.setValue(theInterval);
            mPopup.setValue(0);
            mLastPopupValue = 0;
            mIntervalContainer.show();
            mDayRepeatContainer.hide();
        } else {
            UpdateWeekdayDisplay();
            mPopup.setValue(1);
            mLastPopupValue = 1;
            mIntervalContainer.hide();
            mDayRepeatContainer.show();
        }
    }
    
    final void Save() {
        // Mode popup value 1 means the weekday grid is in use.
        if (mPopup.getValue() == 1) {
            // repeat days of week
            switch (mRepeatCommand) {
                case kEvent_EveryWeek:
                    mRepeater.mRepeatType = 2;
                    mRepeater.mPrimary = 0;
                    mRepeater.mInterval = 1;
                    break;
                case kEvent_EveryOtherWeek:
                    mRepeater.mRepeatType = 2;
                    mRepeater.mPrimary = 0;
                    mRepeater.mInterval = 2;
                    break;
                case kEvent_EveryNthOrdinalWeek:
                    mRepeater.mRepeatType = 4;
                    mRepeater.mPrimary = mOrdinalWeek;
                    mRepeater.mInterval = 1;
                    break;
            }
            SaveWeekDays();
            // An empty selection falls back to the start date's weekday, so the pattern always
            // keeps at least one day.
            if (mRepeater.mWeekDays == 0) {
                mRepeater.mWeekDays = (1 << mStartDate.getDayOfWeekFromSunday());
            }
        } else {
            int theInterval = mIntervalEditor.getValue();
            
            // Negative editor values are clamped to 0.
            if (theInterval < 0)
                theInterval = 0;
            
            // Weekday bits are cleared; only the weekly and month-by-day commands set one again,
            // from the start date.
            mRepeater.mWeekDays = 0;
            switch (mRepeatNthCommand) {
                case kEvent_EveryNthDay:
                    mRepeater.mRepeatType = 1;
                    // Day repeats store the count in mPrimary (at least 1) and zero mInterval,
                    // matching how UpdateDisplay reads type 1.
                    mRepeater.mPrimary = (theInterval > 0) ? theInterval : 1;
                    theInterval = 0;
                    break;
                case kEvent_EveryNthWeek:
                    mRepeater.mRepeatType = 2;
                    mRepeater.mPrimary = 0;
                    mRepeater.mWeekDays = (1 << mStartDate.getDayOfWeekFromSunday());
                    break;
                case kEvent_EveryNthMonthByDate:
                    mRepeater.mRepeatType = 3;
                    mRepeater.mPrimary = mStartDate.getDay();
                    break;
                case kEvent_EveryNthMonthByDay:
                    mRepeater.mRepeatType = 4;
                    mRepeater.mPrimary = mStartDate.getOrdinalDayOfMonth();
                    mRepeater.mWeekDays = (1 << mStartDate.getDayOfWeekFromSunday());
                    break;
                case kEvent_EveryNthYear:
                    mRepeater.mRepeatType = 5;
                    mRepeater.mPrimary = 0;
                    break;
            }
            // For example, an editor value of 3 with the weekly command gives type 2, interval 3
            // and one weekday bit.
            mRepeater.mInterval = theInterval;
        }
    }

}
