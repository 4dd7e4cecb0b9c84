package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.lock.SystemLockManager;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.View;

/**
 * The telephone's main screen (screen 307) while no call is shown: the digits typed so far,
 * either in the entry field or over the dial pad, with hints (what to type, fixed dialing,
 * no matches, contacts still loading) and the footer buttons: dial pad, look up contacts,
 * switch to explicit mode, or in explicit mode leave it and send. Keys go to the DialController,
 * which switches between this screen and the LookupScreen as the typed string asks.
 */
final public class DialScreen extends ScreenWindow implements Resources, TelephoneEvents
{
    /**
     * Background color applied as style color 0 in the constructor, as on the lookup screen.
     */
    private static final int  kColorBackground = 0x00d4f4ff;

    /**
     * Created lazily by getInstance() from screen resource 307.
     */
    static DialScreen sMe;

    /**
     * True while the contacts are being sorted; DialController clears it when the phone book
     * changed.
     */
    boolean               mLoadingContacts;

    private EntryField    mEntryField;
    private EntryField    mDialPadEntryField;
    private View          mBodyEntryField;
    private View          mBodyDialPad;
    private DialPad       mDialPad;
    private View          mFDNHint;
    private View          mDialHint;
    private View          mNoMatchesHint;
    private View          mLoadingContactsHint;
    private View          mFooter;
    private View          mSwitchToExplicitFooter;
    private View          mExplicitFooter;
    private Button        mRecentButton;
    private Button        mSwitchToExplicitButton;
    private Timer         mNoMatchesTimer;
    private boolean       mShowingDialPad;
    private boolean       mShowingSwitchToExplicit;

    /*
     *
     *      Public interface
     *
     */

    static final DialScreen getInstance()
    {
        if (sMe == null)
        {
            sMe = (DialScreen) Telephone.sMe.getResources().getScreen(kScreen_DialScreen);
        }

        return sMe;
    }

    public final void onDecoded()
    {
        mBodyEntryField = getDescendantWithID(kDialScreen_BodyNormalEntryField);
        mEntryField = (EntryField) getDescendantWithID(kDialScreen_EntryField);
        mFDNHint = getDescendantWithID(kDialScreen_FDNHint);
        mDialHint = getDescendantWithID(kDialScreen_DialHint);
        mNoMatchesHint = getDescendantWithID(kDialScreen_NoMatchesHint);
        mLoadingContactsHint = getDescendantWithID(kDialScreen_LoadingContactsHint);
        mBodyDialPad = getDescendantWithID(kDialScreen_BodyDialPad);
        mDialPad = (DialPad) getDescendantWithID(kDialScreen_DialPad);
        mDialPadEntryField = (EntryField) getDescendantWithID(kDialScreen_DialPadEntryField);
        mFooter = getDescendantWithID(kDialScreen_Footer);
        mSwitchToExplicitFooter = getDescendantWithID(kDialScreen_SwitchToExplicitFooter);
        mExplicitFooter = getDescendantWithID(kDialScreen_Footer_ExplicitMode);
        mRecentButton = (Button) getDescendantWithID(kDialScreen_HeaderTall_PopupRecent);
        mSwitchToExplicitButton = (Button) getDescendantWithID(kDialScreen_SwitchToExplicitButton);

        mDialPad.setListener(this);
        mRecentButton.setEvent(this, kEvent_PopupRecent);
        ((Button) getDescendantWithID(kDialScreen_DialPadButton)).setEvent(this, kEvent_DialPadButton);
        ((Button) getDescendantWithID(kDialScreen_LookUpContacts)).setEvent(this, kEvent_LookUpContacts);
        mSwitchToExplicitButton.setEvent(this, kEvent_SwitchToExplicitMode);
        ((Button) getDescendantWithID(kDialScreen_Footer_LeaveExplicitModeButton)).setEvent(this, kEvent_LeaveExplicitMode);
        ((Button) getDescendantWithID(kDialScreen_Footer_SendButton)).setEvent(this, kEvent_SendCall);

        mEntryField.setAcceptFocus(true);
        mNoMatchesHint.hide();
        mLoadingContactsHint.hide();
    }

    public final void adjustActionMenuState(Menu inActionMenu)
    {
        WindowController.sMe.commonAdjustActionMenuState(inActionMenu, this);
    }

    protected final void onActivate()
    {
        DialController.sMe.onDialOrLookupScreenActivate();
    }

    protected final void onDeactivate()
    {
        DialController.onDialOrLookupScreenDeactivate();
    }

    public final boolean receiveEvent(Event inEvent)
    {
        switch (inEvent.type)
        {
            // Ends the no-matches blink started by blinkNoMoreMatches().
            case -26:
                mNoMatchesHint.hide();
                update();
                return true;

            case kEvent_DialPadKeyDown:
                DialController.sMe.dialPadKeyDown((char) inEvent.data);
                return true;

            case kEvent_DialPadKeyHeld:
                // a held digit dials its speed dial entry
                return DialController.sMe.dialShortcut((char) inEvent.data);

            case kEvent_PopupRecent:
                WindowController.sMe.receiveEvent(new Event(WindowController.sMe, kEventShowCallLog));
                return true;

            case kEvent_DialPadButton:
                mShowingDialPad = !mShowingDialPad;
                update();
                if (mShowingDialPad)
                    setFocusedDescendant(mDialPad);
                return true;

            case kEvent_LookUpContacts:
                WindowController.sMe.setLookupMode();
                return true;

            case kEvent_SwitchToExplicitMode:
                mShowingSwitchToExplicit = false;
                DialController.sMe.setExplicitModeKeepDialString();
                return true;

            case kEvent_LeaveExplicitMode:
                DialController.sMe.leaveExplicitModeKeepDialString();
                return true;

            case kEvent_SendCall:
                if (DialController.sMe.hasPossibleDialableValue())
                    DialController.sMe.send();
                return true;

            default:
                return super.receiveEvent(inEvent);
        }
    }

    public final boolean eventKeyDown(char inChar, Event inEvent)
    {
        mNoMatchesHint.hide();
        return DialController.sMe.eventKeyDown(inChar, inEvent);
    }

    public final boolean eventKeyHeld(char inChar, Event inEvent)
    {
        return DialController.sMe.eventKeyHeld(inChar, inEvent);
    }

    public final boolean eventKeyRepeat(char inChar, Event inEvent)
    {
        return DialController.sMe.eventKeyRepeat(inChar, inEvent);
    }

    public final boolean eventKeyUp(char inChar, Event inEvent)
    {
        // The dial controller handles the key first; the screen only handles keys it declines.
        if (DialController.sMe.eventKeyUp(inChar, inEvent))
            return true;
        return super.eventKeyUp(inChar, inEvent);
    }

    public final boolean eventRawKeyUp(int inKeyCode, Event inEvent)
    {
        if (DialController.sMe.eventRawKeyUp(inKeyCode, inEvent))
            return true;
        return super.eventRawKeyUp(inKeyCode, inEvent);
    }

    public final boolean eventPeriodicPulse(int inSecondsInDay)
    {
        return (mShowingDialPad ? mDialPadEntryField : mEntryField).eventPeriodicPulse(inSecondsInDay);
    }

    public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {
        switch (inWhichWidget)
        {
            case -20:
                DialController.sMe.resetState();
                return true;

            case -14:
                // Back first cancels new-call mode, then clears what was typed.
                if (WindowController.sMe.isInNewCallMode())
                    WindowController.sMe.cancelNewCallMode();
                else if (!DialController.sMe.isEmpty())
                    DialController.sMe.clearEntryField();
                else if (mShowingDialPad)
                {
                    mShowingDialPad = false;
                    update();
                }
                return true;

            // Widget -10 is left unhandled so it reaches other handlers.
            case -10:
                return false;

            default:
                return super.eventWidgetUp(inWhichWidget, inEvent);
        }
    }

    public final boolean eventShortcut(char inKey, Event inEvent)
    {
        if (inKey == '\u0010')
        {
            DialController.sMe.deleteChar();
            return true;
        }
        if (DialController.sMe.dialShortcut(inKey))
            return true;
        return super.eventShortcut(inKey, inEvent);
    }

    public final boolean wantsSendButton()
    {
        return true;
    }

    public final boolean wantsEndButton()
    {
        return true;
    }

    public final boolean blocksChooser()
    {
        return (WindowController.sMe.inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock());
    }

    /*
     *
     *      Support from controller class
     *
     */

    final void blinkNoMoreMatches()
    {
        mNoMatchesHint.show();
        mDialHint.hide();
        mNoMatchesTimer.start();
        invalidate();
    }

    final void onDialStringChanged()
    {
        // an emptied string or a change of mode drops the pointer to explicit mode
        if (DialController.sMe.isEmpty() ||
            DialController.sMe.getDialState() == DialController.STATE_QWERTY_EXPLICIT)
        {
            mShowingSwitchToExplicit = false;
        }
        update();
    }

    final void onContactsLoading()
    {
        mLoadingContacts = true;
        if (isVisible())
            update();
    }

    final void onContactsLoaded()
    {
        mLoadingContacts = false;
        if (isVisible())
            update();
    }

    /**
     * A QWERTY key typed in numlock mode: the switch to explicit mode is offered and focused.
     */
    final void warpFocusToSwitchToExplicitButton()
    {
        mShowingSwitchToExplicit = true;
        update();
        setFocusedDescendant(mSwitchToExplicitButton);
    }

    final void warpFocusToEntryField()
    {
        setFocusedDescendant(mShowingDialPad ? (View) mDialPadEntryField : (View) mEntryField);
    }

    final void warpFocusToRecentListButton()
    {
        setFocusedDescendant(mRecentButton);
    }

    final void update()
    {
        boolean explicit = DialController.sMe.getDialState() == DialController.STATE_QWERTY_EXPLICIT;
        boolean empty = DialController.sMe.isEmpty();

        if (mShowingDialPad)
        {
            mBodyEntryField.hide();
            mBodyDialPad.show();
        }
        else
        {
            mBodyDialPad.hide();
            mBodyEntryField.show();
        }

        // explicit mode shows the typed characters, other modes their dial pad values
        String contents = explicit ? DialController.sMe.getAsQwerty() : DialController.sMe.getAsOverlay();
        if (contents == null)
            contents = DialController.sMe.getAsQwerty();
        mEntryField.setContents(contents);
        mDialPadEntryField.setContents(contents);

        if (FDNFunctions.isFDNActive())
            mFDNHint.show();
        else
            mFDNHint.hide();

        if (empty && !mNoMatchesHint.isVisible())
            mDialHint.show();
        else
            mDialHint.hide();

        if (mLoadingContacts)
            mLoadingContactsHint.show();
        else
            mLoadingContactsHint.hide();

        mFooter.hide();
        mSwitchToExplicitFooter.hide();
        mExplicitFooter.hide();
        if (explicit)
            mExplicitFooter.show();
        else if (mShowingSwitchToExplicit)
            mSwitchToExplicitFooter.show();
        else
            mFooter.show();

        invalidate();
    }

    /*
     *
     *      Init
     *
     */

    public DialScreen()
    {
        super();
        // Single-shot 1.5-second timer for the no-matches hint; it comes back as event -26.
        mNoMatchesTimer = new Timer(1500, false, this);
        setStyleColor(0, kColorBackground);
        dropOrphanedEvents(false);
    }
}
