package apps.telephone;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.phone.PhoneException;
import danger.ui.PopupMenu;
import danger.ui.View;

/**
 * Call forwarding settings (screen 304). The popup (id 1) chooses how calls are forwarded:
 * unanswered calls to voice mail (view 2), all calls to one number (view 5, ForwardAllView) or
 * each condition to its own number (view 12, CustomForwardView). The numbers offered are voice
 * mail, the last ones used for that condition (ModemDriver keeps them) and Other..., which asks
 * for a new one. Showing the window reads the modem's settings; Done writes them back.
 */
public final class ForwardingWindow extends SettingsWindow implements TelephoneEvents, Resources
{
    /**
     * A number chosen in one of the condition popups: data is the reason, argument the number.
     */
    private static final int kEvent_NumberChosen = 1;
    /**
     * Other... chosen in a condition popup: data is the reason.
     */
    private static final int kEvent_OtherChosen = 2;

    /**
     * One forwarding condition: its number and whether it is on.
     */
    final class Forward
    {
        final int mReason;
        String mNumber;
        boolean mEnabled;

        Forward(int reason)
        {
            mReason = reason;
        }

        /**
         * Voice mail, the recent numbers of this condition and Other...; the current number is
         * the popup's value.
         */
        final void buildMenu(PopupMenu menu)
        {
            menu.removeAllItems();
            String vm = Hardware.getPhoneInterface().getVoiceMailboxNumber();
            int value = -1;
            int index = 0;
            if (vm != null)
            {
                menu.addItem(Telephone.sMe.getString(kRsrc_ForwardToVMShort), kEvent_NumberChosen, mReason, vm,
                             ForwardingWindow.this);
                if (vm.equals(mNumber))
                    value = index;
                index++;
            }
            for (int slot = 0; slot < ModemDriver.getStorageCapacity(); slot++)
            {
                String number = ModemDriver.getForwardingNumber(mReason, slot);
                if (number == null || number.equals(vm))
                    continue;
                menu.addItem(number, kEvent_NumberChosen, mReason, number, ForwardingWindow.this);
                if (number.equals(mNumber))
                    value = index;
                index++;
            }
            menu.addItem(Telephone.sMe.getString(kRsrc_Other), kEvent_OtherChosen, mReason, null,
                         ForwardingWindow.this);
            menu.setValue(Math.max(value, 0));
        }

        final void load(ModemDriver driver) throws PhoneException
        {
            boolean[] enabled = new boolean[1];
            mNumber = driver.getCallForwardingNumber(mReason, enabled);
            mEnabled = enabled[0] && mNumber != null;
        }

        final void store(ModemDriver driver, String number, boolean enabled) throws PhoneException
        {
            driver.setCallForwardingNumber(mReason, number, enabled);
            mNumber = number;
            mEnabled = enabled;
        }
    }

    final Forward mUnconditional = new Forward(ModemDriver.kCFReason_Unconditional);
    final Forward mBusy = new Forward(ModemDriver.kCFReason_Busy);
    final Forward mNoAnswer = new Forward(ModemDriver.kCFReason_NoReply);
    final Forward mOutOfRange = new Forward(ModemDriver.kCFReason_NotReachable);

    private PopupMenu          mModeMenu;
    private View               mDefaultView;
    private ForwardAllView     mAllView;
    private CustomForwardView  mCustomView;
    /**
     * The chosen way of forwarding: ID_FORWARD_VM_ITEM, ID_FORWARD_ALL_ITEM or
     * ID_FORWARD_CUSTOM_ITEM.
     */
    private int                mMode;

    static final void createAndShow()
    {
        ((ForwardingWindow) Telephone.sMe.getResources().getScreen(kRsrc_ForwardingWindow)).show();
    }

    protected final int getSettingsSubMenuItemID()
    {
        return ID_FORWARDING_SETTINGS_ITEM;
    }

    public final void onDecoded()
    {
        mModeMenu = (PopupMenu) getDescendantWithID(ID_FORWARDING_POPUP);
        mDefaultView = getDescendantWithID(ID_DEFAULT_VIEW);
        mAllView = (ForwardAllView) getDescendantWithID(ID_FORWARD_ALL_VIEW);
        mCustomView = (CustomForwardView) getDescendantWithID(ID_CUSTOM_FORWARD_VIEW);
        mModeMenu.getItemWithID(ID_FORWARD_VM_ITEM).setEvent(this, EVENT_CHANGE_TO_DEFAULT_VIEW, 0, null);
        mModeMenu.getItemWithID(ID_FORWARD_ALL_ITEM).setEvent(this, EVENT_CHANGE_TO_ALL_VIEW, 0, null);
        mModeMenu.getItemWithID(ID_FORWARD_CUSTOM_ITEM).setEvent(this, EVENT_CHANGE_TO_CUSTOM_VIEW, 0, null);
    }

    /**
     * Reads the current forwarding from the modem; when it cannot be read the window says so
     * and does not open.
     */
    public final void show()
    {
        ModemDriver driver = ModemDriver.getInstance();
        try
        {
            mUnconditional.load(driver);
            mBusy.load(driver);
            mNoAnswer.load(driver);
            mOutOfRange.load(driver);
        }
        catch (PhoneException e)
        {
            Telephone.sMe.getResources().getAlert(kRsrc_ForwardUnavailableAlert, this).show();
            return;
        }

        String vm = Hardware.getPhoneInterface().getVoiceMailboxNumber();
        if (mUnconditional.mEnabled)
            showMode(ID_FORWARD_ALL_ITEM);
        else if (isForwardedTo(mBusy, vm) && isForwardedTo(mNoAnswer, vm) && isForwardedTo(mOutOfRange, vm))
            showMode(ID_FORWARD_VM_ITEM);
        else
            showMode(ID_FORWARD_CUSTOM_ITEM);
        super.show();
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case EVENT_CHANGE_TO_DEFAULT_VIEW:
                showMode(ID_FORWARD_VM_ITEM);
                return true;

            case EVENT_CHANGE_TO_ALL_VIEW:
                showMode(ID_FORWARD_ALL_ITEM);
                return true;

            case EVENT_CHANGE_TO_CUSTOM_VIEW:
                showMode(ID_FORWARD_CUSTOM_ITEM);
                return true;

            case kEvent_NumberChosen:
                setNumber(e.data, (String) e.argument);
                return true;

            case kEvent_OtherChosen:
                ForwardOtherDialog.create(e.data, new Event(this, kEvent_NumberChosen, 0, e.data, null)).show();
                return true;
        }
        return super.receiveEvent(e);
    }

    /**
     * Writes the chosen forwarding to the modem.
     */
    final boolean save()
    {
        ModemDriver driver = ModemDriver.getInstance();
        String vm = Hardware.getPhoneInterface().getVoiceMailboxNumber();
        try
        {
            switch (mMode)
            {
                case ID_FORWARD_VM_ITEM:
                    mUnconditional.store(driver, mUnconditional.mNumber, false);
                    mBusy.store(driver, vm, vm != null);
                    mNoAnswer.store(driver, vm, vm != null);
                    mOutOfRange.store(driver, vm, vm != null);
                    break;

                case ID_FORWARD_ALL_ITEM:
                    mUnconditional.store(driver, mUnconditional.mNumber, mUnconditional.mNumber != null);
                    break;

                case ID_FORWARD_CUSTOM_ITEM:
                    mUnconditional.store(driver, mUnconditional.mNumber, false);
                    mBusy.store(driver, mBusy.mNumber, mBusy.mNumber != null);
                    mNoAnswer.store(driver, mNoAnswer.mNumber, mNoAnswer.mNumber != null);
                    mOutOfRange.store(driver, mOutOfRange.mNumber, mOutOfRange.mNumber != null);
                    break;
            }
        }
        catch (PhoneException e)
        {
            Telephone.sMe.getResources().getAlert(kRsrc_ForwardSaveUnavailableAlert, this).show();
        }
        Telephone.updateCallForwardingAlert();
        return true;
    }

    private final void showMode(int mode)
    {
        mMode = mode;
        mModeMenu.setValueWithItemID(mode);
        mDefaultView.hide();
        mAllView.hide();
        mCustomView.hide();
        if (mode == ID_FORWARD_ALL_ITEM)
        {
            mAllView.updateMenus(this);
            mAllView.show();
        }
        else if (mode == ID_FORWARD_CUSTOM_ITEM)
        {
            mCustomView.updateMenus(this);
            mCustomView.show();
        }
        else
        {
            mDefaultView.show();
        }
        invalidate();
    }

    /**
     * A number chosen (or entered with Other...) for a condition; it also goes first in that
     * condition's recent numbers.
     */
    private final void setNumber(int reason, String number)
    {
        if (number == null)
            return;
        Forward f = (reason == mUnconditional.mReason) ? mUnconditional
                  : (reason == mBusy.mReason) ? mBusy
                  : (reason == mNoAnswer.mReason) ? mNoAnswer : mOutOfRange;
        f.mNumber = number;
        if (!number.equals(Hardware.getPhoneInterface().getVoiceMailboxNumber()))
            ModemDriver.setForwardingNumber(reason, number);
        showMode(mMode);
    }

    private static boolean isForwardedTo(Forward f, String number)
    {
        return f.mEnabled && number != null && number.equals(f.mNumber);
    }

    public ForwardingWindow()
    {
        buildActionMenu(303, 1);
    }
}
