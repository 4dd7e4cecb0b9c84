/*
 * Shows a reminder's lead time as a number plus a unit popup and turns it back into seconds.
 * SetReminder splits the seconds into an editor value and a unit factor. On its first call it also
 * caches the editor (child 42) and popup (child 43) and wires the popup items to send
 * kEvent_PriorPopup. receiveEvent stores the factor carried by those events. GetReminder
 * multiplies the editor value by that factor, so it depends on SetReminder having cached the
 * editor first.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;

public class ReminderView extends Container implements CalendarEvents, Resources {

    int             mType;
    int             mIndex;
    /**
     * Seconds per unit of the editor's value: 60, 3600 or 86400, following the popup.
     */
    int             mPriorFactor;
    ReminderRecord  mReminder;
    NumberEditor    mPriorEditor;
    PopupMenu       mPriorPopup;
    Listener        mListener;
    int             mEventType;

    static final int kEvent_PriorPopup = 700;
    
    public void SetReminder(ReminderRecord inReminder) {
        int priorValue;
        int defaultPriorPopupItem = 0;
        NumberEditor numEdit;
        PopupMenu thePopup;
        
        mReminder = inReminder;
        // A null reminder takes the default lead time from Settings and a device alert. mReminder
        // stays null, so GetReminder later creates a new record.
        if (inReminder != null) {
            priorValue = inReminder.mSecondsPrior;
            mType = inReminder.mType;
        } else {
            priorValue = Settings.GetDefaultReminder();
            mType = ReminderRecord.kTypeDeviceAlert;
        }
        
        // For example, 172800 divides evenly by 86400, giving an editor value of 2, a factor of
        // 86400 and popup index 2.
        if ((priorValue % 86400) == 0) {
            priorValue /= 86400;
            mPriorFactor = 86400;
            defaultPriorPopupItem = 2;
        } else if ((priorValue % 3600) == 0) {
            priorValue /= 3600;
            mPriorFactor = 3600;
            defaultPriorPopupItem = 1;
        } else {
            priorValue /= 60;
            mPriorFactor = 60;
            defaultPriorPopupItem = 0;
        }
        
        // Child lookups happen only once; later calls reuse the cached views.
        if (mPriorEditor == null) {
            numEdit = (NumberEditor) getDescendantWithID(42);
            mPriorEditor = numEdit;
        } else {
            numEdit = mPriorEditor;
        }
        numEdit.setValue(priorValue);
        
        if (mPriorPopup == null) {
            thePopup = (PopupMenu) getDescendantWithID(43);
            mPriorPopup = thePopup;
            
            // Each item puts its factor in the event data, which receiveEvent copies into
            // mPriorFactor.
            thePopup.getItemWithID(1).setEvent(this, kEvent_PriorPopup, 60, null);
            thePopup.getItemWithID(2).setEvent(this, kEvent_PriorPopup, 3600, null);
            thePopup.getItemWithID(3).setEvent(this, kEvent_PriorPopup, 24 * 3600, null);
        } else {
            thePopup = mPriorPopup;
        }
        thePopup.setValue(defaultPriorPopupItem);
        this.invalidate();
    }

    @Override
    public boolean	receiveEvent(Event e) {
        switch (e.type) {
            case kEvent_PriorPopup:
                // The event is still passed on to super after the factor is recorded.
                mPriorFactor = e.data;
                break;
        }
        return super.receiveEvent(e);
    }

    /**
     * Writes into the record given to SetReminder, or into a new one when that was null. For
     * example, an editor value of 3 with factor 3600 yields 10800 seconds.
     */
    final ReminderRecord GetReminder() {
        ReminderRecord theReminder = mReminder;
        
        if (theReminder == null) {
            theReminder = new ReminderRecord();
        }
        theReminder.mType = (short) mType;
        theReminder.mSecondsPrior = mPriorEditor.getValue() * mPriorFactor;
        
        mReminder = theReminder;
        return mReminder;
    }
}
