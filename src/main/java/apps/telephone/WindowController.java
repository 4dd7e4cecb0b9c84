/*
 * Keeps the phone app's windows in step with its calls. A singleton listener receives new-call,
 * call-terminated, call-changed, post-dial DTMF, timer, hook and menu events. Call events go
 * through newCall, onCallTerminated and callInfoChanged, which rearrange the two tracked calls
 * using switchPrimary, removeDisconnectedCalls and rebuildCallState. They then call
 * showAppropriateWindow to choose between the dial/lookup screens and the in-call screen, and
 * updateWindows to refresh whichever screens are visible. The one-shot, new-call and lookup flags
 * and the terminate-cause flags feed inDialScreenState, which most window and action-menu
 * decisions depend on. Two timers stop showing an ended call's cause after five seconds and return
 * an idle speakerphone to the handset after sixty seconds.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.lock.SystemLockManager;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.phone.Phone;
import danger.ui.BaseMenuWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Built only through getInstance, because the constructor is private. receiveEvent is the single
 * entry point for every event this listener registers for, timer and menu events included.
 */
final class WindowController extends Listener implements Resources, TelephoneEvents {
    /**
     * Assigned by getInstance. Static helpers such as adjustAudioRouteSubmenu pass sMe as a menu
     * listener, so getInstance must have run before they are used.
     */
    static WindowController sMe;
    /**
     * Static flag for whether a secondary window is showing. While it is true,
     * quietAudioFeedbackForMainScreen leaves audio feedback alone. It changes only on a real show
     * or hide transition.
     */
    private static boolean sSecondaryShow;

    /**
     * Created in the constructor but used by static methods. speakerphoneTimerStart and
     * speakerphoneTimerStop therefore require getInstance to have run first.
     */
    private static Timer sSpeakerphoneTimeoutTimer;

    /**
     * The constructor multiplies this by 1000, so the terminate-cause timer fires after 5000 ms.
     */
    private static final int    CALL_ENDED_STATUS_TIMEOUT_SECONDS = 5;
    /**
     * The constructor and speakerphoneTimerStart multiply this by 1000, giving a 60000 ms
     * speakerphone countdown.
     */
    private static final int    SPEAKERPHONE_TIMEOUT_SECONDS = 60;
    /**
     * Contact names in action-menu titles are cut to this many characters. A 15-character name
     * keeps its first 12.
     */
    private static final int    MAX_NAME_LENGTH_IN_MENUS = 12;

    /**
     * Placed in a timer event's data field so that handleTimerEvent can tell the two timers apart.
     */
    private static final int TIMER_CALL_TERMINATED_CAUSE = 1;
    private static final int TIMER_SPEAKERPHONE_TIMEOUT = 2;
    
    /**
     * These values are case labels in receiveEvent's switch. They must differ from the
     * TelephoneEvents constants and the negative system types in the same switch, or the switch
     * will not compile.
     */
    private static final int EVENT_NEW_CALL = 1;
    private static final int EVENT_CALL_TERMINATED = 2;
    private static final int EVENT_ONESHOT_ENDS = 3;
    private static final int EVENT_DTMF_POSTDIAL = 4;
    private static final int EVENT_CALL_INFO_CHANGED = 5; 
    /**
     * Package-visible so that other classes can post it. receiveEvent copies the event's data into
     * PhoneController's debug end reason for the next call.
     */
    static final int EVENT_DEBUG_NEXT_CALL_END_CAUSE = 6;
    
    // State variables.
    private boolean mOneShotMode;
    /**
     * Set only by setNewCallMode. Cleared by cancelNewCallMode, by newCall, and by
     * onCallTerminated once no calls are in progress. While true, inDialScreenState reports true
     * even when a call is in progress.
     */
    private boolean mNewCallMode;
    /**
     * Toggled only by setLookupMode and cancelLookupMode. Each real change re-runs window
     * selection; repeated calls with the same value do nothing.
     */
    private boolean mInLookupMode;
    // The number of objects that've requested "Please Wait" dialog.
    // This is initialized to 0 whether or not the Please Wait window exists.
    private int mPleaseWaitCount;
    /**
     * Created by the first startPleaseWait and discarded once the count falls to zero. So whenever
     * mPleaseWaitCount is above zero, this dialog is non-null.
     */
    private PleaseWaitDialog mPleaseWaitDialog;
    /**
     * The one secondary window (call log, FDN and similar) that onAppResume and
     * showAppropriateWindow(true) bring back. setActiveSecondaryWindow hides the previous one when
     * a different window takes its place.
     */
    private Window mActiveSecondaryWindow;

    // Two calls we track: the active call (a call with a state other than
    // D or H, if such a call exists), or the most recently hung up call;
    // and the inactive call (one of the two non-active calls in a D or H
    // state, if it exists).
    BaseCall mPrimaryCall;
    /**
     * Both tracked calls are registered with this listener for change events. Each path that drops
     * a call from these fields unregisters it first, so events stop for calls the UI no longer
     * tracks.
     */
    BaseCall mSecondaryCall;
    
    /**
     * Recorded for every terminated call, including push-to-talk ones, before onCallTerminated
     * returns early. redialLastCall redials from it.
     */
    private BaseCall mLastTerminatedCall;
    /**
     * Set when onCallTerminated moves a just-ended call into the secondary slot. Cleared by the
     * five-second timer, by any secondary window showing, by clearPrevCallDisplay, by
     * removeDisconnectedCalls and by leaving the failed-call view.
     */
    boolean mSecondaryCallShouldShowTerminateCause;

    // Indication that the user is looking at a failed call in the
    // InCallScreen.
    boolean mInCallScreenShouldShowTerminateCause;
    /**
     * Only redialLastCall sets this to true. inCallScreenShouldShowTerminateCause clears it in
     * both branches, so newCall and removeDisconnectedCalls clear it too. While true,
     * onCallTerminated will not hold the in-call screen on a hangup-reason 2 or 6 failure.
     */
    private boolean mInCallScreenHasShownTerminateCause;
    
    // One-shot timer that stops showing the secondary call's
    // terminate cause after a few seconds.
    private final Timer mCallTerminateCauseTimer;
    
    // TRUE indicates the dial pad should be visible when the
    // new call UI comes up.
    private boolean mDialPadVisible;

    // ==============================================================
    static final WindowController getInstance() {
        // Creates the instance lazily. sMe is assigned before the InCallScreen and DialScreen
        // singletons are created, so any nested getInstance call during their creation returns
        // this instance instead of building a second one.
        if (sMe == null) {
            sMe = new WindowController();
            
            // Make sure these singletons exist as well.
            InCallScreen.getInstance();
            DialScreen.getInstance();
        }
        return sMe;
    }

    // ==============================================================
    static final void adjustSettingsSubmenu(Menu settingsMenu) {
        // Works on a fully populated settings submenu and only removes items. Each removal depends
        // on a hardware feature flag or on a SIM/CSP service check, except item 6, which is always
        // removed.
        final Phone phone = Hardware.getPhoneInterface();
        
        if (!HardwareCapabilities.hasFeature(23))
            settingsMenu.removeItemWithID(5);
            
        settingsMenu.removeItemWithID(6);
        // Item 7 survives only when the SIM service and the CSP service are both enabled; if
        // either is off, it is removed.
        if (!phone.isSIMServiceActivated(4) ||
            !phone.isCSPServiceEnabled(37))
            settingsMenu.removeItemWithID(7);

        // Item 2 is removed only when all three CSP services are disabled. Any one of them enabled
        // keeps it.
        if (!phone.isCSPServiceEnabled(6) &&
            !phone.isCSPServiceEnabled(5) &&
            !phone.isCSPServiceEnabled(4))
            settingsMenu.removeItemWithID(2);

    }

    private static final void adjustAudioRouteSubmenu(Menu audioRouteMenu) {
        // Cleared and reloaded from resource 324 on every call, so entries from an earlier build
        // of this submenu, including Bluetooth devices, do not pile up.
        audioRouteMenu.removeAllItems();

        audioRouteMenu.addFromResource(Telephone.sMe.getResources(),
            324, sMe);

        // Item 2 stays visible only when the mic jack status is exactly 1.
        if (Hardware.getMicjackStatus() != 1) {
            audioRouteMenu.getItemWithID(2).hide();
        }

        BluetoothController.getInstance().updateDeviceList(audioRouteMenu);
        
        // Disables the item for the current route, and markSelectedItem then checks every disabled
        // item. The current route therefore appears checked and cannot be picked again. For
        // example, a selected speaker of 2 disables and marks item 3. Any value other than 0, 1 or
        // 2 disables none of these three items.
        switch (getSelectedSpeaker()) {
        case 0:
            audioRouteMenu.getItemWithID(1)
                .disable();
            break;

        case 1:
            audioRouteMenu.getItemWithID(2)
                .disable();
            break;

        case 2:
            audioRouteMenu.getItemWithID(3)
                .disable();
            break;
        }

        markSelectedItem(audioRouteMenu);
    }

    private static final void markSelectedItem(Menu menu) {
        // Sets every item's mark to match its disabled state, which also clears marks left from an
        // earlier build.
        for (int i = 0; i < menu.itemCount(); i++) {
            MenuItem item = menu.getItem(i);
            item.setMarked(item.isDisabled());
        }
    }

    // ==============================================================
    public final void onAppResume() {
        // Mutes main-screen feedback first, drops any emergency screen, restores a secondary
        // window or picks the main screen, and finally refreshes the visible screens.
        quietAudioFeedbackForMainScreen();

        // The emergency screen is hidden and forgotten, so resuming never reopens it and
        // inEmergencyMode no longer stops showAppropriateWindow below.
        if (mActiveSecondaryWindow instanceof EmergencyScreen) {
            mActiveSecondaryWindow.hide();
            mActiveSecondaryWindow = null;
        }
        
        // When a dialog is already in front, nothing is re-shown, so the dialog stays on top.
        if (!(Telephone.sMe.getFrontWindow() instanceof DialogWindow)) {
        	if (mActiveSecondaryWindow != null) {
            	mActiveSecondaryWindow.show();
        	} else {
            	showAppropriateWindow();
            }
        }
        updateWindows();
        
        // If we're on the main menu (DSC is visible) then focus on the
        // Recents button.
        if (DialScreen.sMe.isVisible())
            DialScreen.sMe.warpFocusToRecentListButton();        
    }

    public final void onAppSuspend() {
        // This only logs; the suspend continues and one-shot mode stays set.
        if (mOneShotMode) {
            DEBUG.p("ERROR: Phone app is in locked one shot mode, but " +
                    "suspend was called!");
        }
        // Passes true so that a secondary call in state 5 stays in place; only a state-4 secondary
        // is dropped. The audio IDs muted for the main screen are then unmuted.
        clearPrevCallDisplay(true);
        restoreAudioFeedback();
    }
    
    // ==============================================================
    public final void showCallLog() {
        // A new call log window is built each time. It is registered before being shown, so any
        // different active secondary window is hidden first.
        CallLogWindow callLog = new CallLogWindow();
        setActiveSecondaryWindow(callLog);
        callLog.show();
    }

    // ==============================================================
    public final void showFDNSettings(IPCIncoming envelope) {
        // showFromIPC builds the FDN window from the IPC envelope; this method only records the
        // result as the active secondary window.
        FDNWindow fdnWindow = FDNWindow.showFromIPC(envelope);
        setActiveSecondaryWindow(fdnWindow);
    }

    // ==============================================================
    public static final void showEmergencyCallWindow(Event callbackEvent) {
        // This static method does not record the screen as mActiveSecondaryWindow.
        EmergencyScreen es = new EmergencyScreen(callbackEvent);
        es.show();
    }

    // ==============================================================
    public final void setOneShotMode(CallInfo info, Event onHangup) {
        // When the call disconnects, the tracker delivers EVENT_ONESHOT_ENDS. Its argument is an
        // AsyncResult whose mUserArg is onHangup, which receiveEvent unwraps. While the flag is
        // set, commonAdjustActionMenuState builds no action menu.
        CallTracker.fireWhenDisconnected(info, 
            new Event(this, EVENT_ONESHOT_ENDS, 0, 0, onHangup));
        mOneShotMode = true;
    }

    // ==============================================================
    public final boolean inOneShotMode() {
        return mOneShotMode;
    }

    // ==============================================================
    final void startPleaseWait(Event cancelEvent) {
        // Reference-counted. Only the caller that creates the dialog decides whether it has a
        // cancel button and which event that button sends; later cancel events are ignored while
        // it exists. For example, startPleaseWait(null) followed by startPleaseWait(ev) gives a
        // count of 2 and no cancel button.
        mPleaseWaitCount++;
        if (mPleaseWaitDialog == null) {
            boolean result = false;
            if (cancelEvent != null) result = true;
            mPleaseWaitDialog = new PleaseWaitDialog(result);
            if (cancelEvent != null)
                mPleaseWaitDialog.setCancelButtonEvent(cancelEvent);
        }
        // Shown on every call, even when already visible, so a dialog covered by another window
        // comes back to the front.
        mPleaseWaitDialog.show();
    }

    // ==============================================================
    final void stopPleaseWait() {
        // Hides and discards the dialog once the count reaches zero. A surplus stop drives the
        // count to -1, and it is reset to 0 so the next start still shows the dialog.
        mPleaseWaitCount--;
        if (mPleaseWaitCount <= 0) {
            mPleaseWaitCount = 0;
            if (mPleaseWaitDialog != null) {
                mPleaseWaitDialog.hide();
                mPleaseWaitDialog = null;
            }
        }
    }

    // ==============================================================
    final void onSecondaryWindowShow() {
        // Any secondary window appearing ends the secondary call's terminate-cause display. The
        // audio IDs are unmuted only on the transition from no secondary window to one.
        mSecondaryCallShouldShowTerminateCause = false;

        if (!sSecondaryShow) {
            sSecondaryShow = true;
            restoreAudioFeedback();
        }
    }
    
    // ==============================================================
    final void onSecondaryWindowHide(Window w) {

        // Clears the record only when the hidden window is the recorded one. Hiding some other
        // window leaves mActiveSecondaryWindow in place.
        if (w == mActiveSecondaryWindow)
            mActiveSecondaryWindow = null;

        // Re-mutes the main-screen feedback only on the transition from a secondary window to
        // none.
        if (sSecondaryShow) {
            sSecondaryShow = false;
            quietAudioFeedbackForMainScreen();
        }
    }

    // ==============================================================
    final void setActiveSecondaryWindow(Window w) {
        // Re-registering the same window does not hide it. Passing null hides the current window
        // and leaves no active secondary.
        if ((mActiveSecondaryWindow != null) && (mActiveSecondaryWindow != w))
            mActiveSecondaryWindow.hide();
        mActiveSecondaryWindow = w;
    }

    // ==============================================================
    final void showPhoneMainScreen() {
        // Brings the app forward first, then hides secondary windows and dialogs and chooses
        // between the dial and in-call screens.
        Telephone.sMe.bringToForeground();
        showAppropriateWindow();
    }

    // ==============================================================
    private final boolean inDialScreenState() {
        boolean ret;
        ret = false;

        // True unless the in-call screen is holding a failed call, and then only in new-call mode
        // or when no tracked call is in progress. For example, with an active primary call outside
        // new-call mode the result is false and the in-call screen is chosen; in new-call mode
        // with a held call it is true.
        if ((!mInCallScreenShouldShowTerminateCause) &&
            (mNewCallMode || !doesUIHaveInProgressCall())) {
            ret = true;
        }

        if (mNewCallMode) {
            DebugUtils.debugAssert(mPrimaryCall == null, 
                "mPrimaryCall should be null in new call mode");
        }

        return ret;
    }   

    // ==============================================================
    final boolean doesUIHaveInProgressCall() {
        // Looks only at the two tracked calls, not at PhoneController's own count of in-progress
        // calls.
        return ((mPrimaryCall != null && mPrimaryCall.isInProgress()) ||
                (mSecondaryCall != null && mSecondaryCall.isInProgress()));
    }

    // ==============================================================
    private static final boolean inLookupScreenState() {
        boolean ret;
        ret = false;

        // True only when the dial controller is in state 1 or 2 and the lookup screen is visible.
        // It reads the other singletons directly, so they must already exist.
        if ((DialController.sMe.getDialState() == 2 ||
             DialController.sMe.getDialState() == 1)
            && LookupScreen.sMe.isVisible())
            ret = true;
        return ret;
    }

    // ==============================================================
    private final boolean inEmergencyMode() {
        boolean ret = false;
        // True while either emergency window class is the recorded secondary window.
        // showAppropriateWindow then leaves all windows untouched.
        if (mActiveSecondaryWindow instanceof EmergencyScreen ||
            mActiveSecondaryWindow instanceof EmergencyDialScreen)
            ret = true;

        return ret;
    }

    // ==============================================================
    private final boolean isEntryFieldEmpty() {
        boolean ret;

        ret = false;

        // Reports false outside dial-screen state, even when the entry field holds nothing.
        if (inDialScreenState() && DialController.sMe.isEmpty())
            ret = true;

        return ret;
    }

    // ==============================================================
    private final boolean isStateRedialMode() {
        boolean ret;

        ret = false;

        // Redial mode requires dial-screen state and a secondary call in state 4. A true result
        // therefore guarantees mSecondaryCall is non-null for callers.
        if (inDialScreenState()) {
            if (mSecondaryCall != null && mSecondaryCall.inCallState(4))
                ret = true;
        }

        DebugUtils.debugAssert(!(ret && mNewCallMode), "assert failed: in redial with mNewCallMode true");

        return ret;
    }

    // ==============================================================
    final void setNewCallMode() {
        // Does nothing but log when PhoneController refuses a new call. mPrimaryCall is used
        // without a null check here, so a primary call is expected whenever a new call is allowed.
        if (PhoneController.getInstance().canMakeNewCall()) {
            mNewCallMode = true;
            CallWaitingTonePlayer.stop();           
            clearPrevCallDisplay(false);

            // Only a primary in state 2 is put on hold before the swap; a primary in any other
            // state is left as it is.
            if (mPrimaryCall.inCallState(2)) {
                mPrimaryCall.hold();
            }

            // After the swap, the former primary sits in the secondary slot, and
            // cancelNewCallMode's own swap brings it back, provided no call event reordered the
            // two in between.
            switchPrimary();        // Primary is now the disconnected call, or null
            showAppropriateWindow();
            updateWindows();

            if (DialScreen.sMe.isVisible()) {
                DialScreen.sMe.warpFocusToRecentListButton();
            }

        }  else {
        DEBUG.p("WindowController: setNewCallMode called when CanMakeNewCall is false ");
        }
    }

    // ==============================================================
    final boolean isInNewCallMode() {
        return mNewCallMode;
    }

    // ==============================================================
    final void cancelNewCallMode() {
        // Leaves new-call mode and resets the dial entry. Swapping the two calls undoes the swap
        // made by setNewCallMode.
        mNewCallMode = false;
        mSecondaryCallShouldShowTerminateCause = false;
        DialController.sMe.resetState();

        // Primary becomes last call (may be null).
        switchPrimary();
        showAppropriateWindow();
        updateWindows();
    }

    // ==============================================================
    final void setLookupMode()  {
        // Acts only on a real change, so repeated calls do not re-run window selection.
        if (!mInLookupMode) {
            mInLookupMode = true;
            showAppropriateWindow();
            updateWindows();
        }
    }

    // ==============================================================
    final void cancelLookupMode() {
        if (mInLookupMode) {
            mInLookupMode = false;
            showAppropriateWindow();
            updateWindows();
        }
    }
    
    // ==============================================================
    final void onDialControllerChanged() {
        // Passes true so the secondary window and any dialog or menu window in front survive the
        // re-selection.
        if (inDialScreenState())
            showAppropriateWindow(true);
    }
    
    // ==============================================================
    final boolean isInLookupMode() {
        return mInLookupMode;
    }

    // ==============================================================
    final boolean showingFailedCall() {
        // True when either the in-call screen or the ended-call alert is presenting a failed call.
        return InCallScreen.getInstance().showingFailedCall() ||
               EndedCallAlert.showingFailedCall();
    }

    // ==============================================================
    private final void clearPrevCallDisplay(boolean leaveMissedCall) {
        mSecondaryCallShouldShowTerminateCause = false;

        // Drops the secondary call only when it is in state 4, or in state 5 when leaveMissedCall
        // is false, and unregisters it. For example, onAppSuspend passes true and keeps a state-5
        // secondary call, while newCall passes false and clears it.
        if (mSecondaryCall != null && 
                (mSecondaryCall.inCallState(4) ||
                    (!leaveMissedCall &&
                     mSecondaryCall.inCallState(5)))) {
            mSecondaryCall.unregisterForChangedEvent(this);
            mSecondaryCall = null;
        }
    }

    // ==============================================================
    final void commonAdjustActionMenuState(Menu actionMenu, Window activeWindow) {
        // Rebuilds the action menu from resource 199 on every call. In one-shot mode or under the
        // privacy system lock the menu stays empty. Otherwise it trims the call-control items,
        // then sets the contact, speed-dial and calling-card items, moves some items into a
        // submenu for the in-call screen, and adjusts the copy/paste, settings and audio-route
        // entries.
        boolean removeDivider = false;
        final PhoneController pc = PhoneController.sMe;

        actionMenu.removeAllItems();

        if (!(inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock())) {
            actionMenu.addFromResource(Telephone.sMe.getResources(), 199, this);
    
            // The conference items come from PhoneController. Item 2 is removed when it should not
            // be displayed at all, and only disabled when it is displayed but cannot be used right
            // now.
            if (!pc.canCreateMultiparty())
                actionMenu.removeItemWithID(1);
    
            if (!pc.displayAddToMultiparty())
                actionMenu.removeItemWithID(2);
            else if (!pc.canAddToMultiparty())
                actionMenu.getItemWithID(2).disable();
    
            // Without a tracked in-progress call, all the call-control items 3 through 9 are
            // removed.
            if (!doesUIHaveInProgressCall()) {
                actionMenu.removeItemWithID(3);
                actionMenu.removeItemWithID(4);
                actionMenu.removeItemWithID(9);
                actionMenu.removeItemWithID(8);
                actionMenu.removeItemWithID(7);
                actionMenu.removeItemWithID(5);
                actionMenu.removeItemWithID(6);
            } else {
                // Item 3 is disabled while already in new-call mode or when PhoneController
                // refuses another call.
                if (mNewCallMode || !pc.canMakeNewCall())
                    actionMenu.getItemWithID(3).disable();
                
                // Three cases decide items 7 and 8. A lone held primary removes both. A lone
                // primary that is not held removes 8 for a conference, otherwise 7. Two calls, or
                // state changes not allowed, disable 8 and remove 7. For example, one active
                // ordinary call removes item 7 and leaves item 8 enabled.
                if (mPrimaryCall != null && mSecondaryCall == null &&
                    mPrimaryCall.inCallState(3) &&
                    pc.canChangeCallState()) {            
                    actionMenu.removeItemWithID(8);
                    actionMenu.removeItemWithID(7);
                } else if (mPrimaryCall != null && mSecondaryCall == null &&
                           !mPrimaryCall.inCallState(3) &&
                           pc.canChangeCallState()) {
                    if (mPrimaryCall.isMultiParty())
                        actionMenu.removeItemWithID(8);
                    else
                        actionMenu.removeItemWithID(7);
                } else {
                    actionMenu.getItemWithID(8).disable();
                    actionMenu.removeItemWithID(7);
                }
    
                MenuItem mutePref;
                if (AudioRouteController.sMe.isMuted()) {
                    actionMenu.removeItemWithID(6);
                    mutePref = actionMenu.getItemWithID(5);
                } else {
                    actionMenu.removeItemWithID(5);
                    mutePref = actionMenu.getItemWithID(6);
                    if (!pc.canChangeCallState())
                        actionMenu.getItemWithID(6).disable();
                }
                
                if (Telephone.getSettingLeftShoulderMute())
                    mutePref.setShortcut('\u0011');
                else
                    mutePref.setShortcut('\0');
            }
    
            // Decides whether the contact item offers edit or add, and for what. In dial-screen
            // state the source is a non-voicemail lookup selection, the redial call when the entry
            // is empty, or the typed entry. Otherwise the source is a non-conference primary call.
            boolean hasContactItems;
            hasContactItems = true;
            String contactPhoneNumber = null;
            String contactName = null;
            BaseCall contactCallInfo = null;
            boolean contactItemDisabled = false;
            boolean editInsteadOfAdd;
    
            if (inDialScreenState()) {
                if (inLookupScreenState() &&
                    LookupScreen.sMe.getSelectedSpeedDialInfoOrNull() != null &&
                    !LookupScreen.sMe.getSelectedSpeedDialInfoOrNull().IsVoiceMailEntry()) {
    
                    SpeedDialInfo info = LookupScreen.sMe.getSelectedSpeedDialInfoOrNull();
                    editInsteadOfAdd = false;
                    contactPhoneNumber = info.getPhoneNumber();
                } else if (isEntryFieldEmpty()) {
                    editInsteadOfAdd = false;
                    
                    // isStateRedialMode returning true guarantees mSecondaryCall is non-null here.
                    // A call with contact info gets an edit item; a call with only a number gets
                    // an add item.
                    if (isStateRedialMode() && !mSecondaryCall.isMultiParty()) {
                        if (mSecondaryCall.hasContactInfo()) {
                            editInsteadOfAdd = true;
                            contactCallInfo = mSecondaryCall;
                        } else if (mSecondaryCall.mPhoneNumber != null) {
                            contactCallInfo = mSecondaryCall;
                        }
                    }
                } else {
                    editInsteadOfAdd = false;
    
                    // A possibly dialable entry is offered as a number to add; any other entry is
                    // offered as a contact name.
                    if (DialController.sMe.hasPossibleDialableValue()) {
                        contactPhoneNumber = DialController.sMe.getAsDialable();
                    } else {
                        contactName = DialController.sMe.getAsQwerty();
                    }
                }
    
            // We are in an in-progress call state (or disconnected calls are present, 
            // but no new call is in progress).
            } else {
                if (mPrimaryCall != null && mPrimaryCall.hasContactInfo() &&
                    !mPrimaryCall.isMultiParty()) {
                    editInsteadOfAdd = true;
                    contactCallInfo = mPrimaryCall;
                } else if (mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null &&
                           !mPrimaryCall.isMultiParty()) {
                    editInsteadOfAdd = false;
                    contactCallInfo = mPrimaryCall;
                } else {
                    hasContactItems = false;
                    editInsteadOfAdd = false;
                }
            }
    
            // With no contact source, both contact items and the divider go. Otherwise edit keeps
            // item 10 and add keeps item 11.
            if (!hasContactItems) {
                actionMenu.removeItemWithID(11);
                actionMenu.removeItemWithID(10);
                removeDivider = true;
            } else if (editInsteadOfAdd) {
                MenuItem editContactItem = actionMenu.getItemWithID(10);
                actionMenu.removeItemWithID(11);
    
                if (contactItemDisabled) {
                    editContactItem.setTitle(Telephone.sMe.getString(178));
                    editContactItem.disable();
                } else {
                    // Every branch above that sets editInsteadOfAdd to true also sets
                    // contactCallInfo, so this exception is not reached through them.
                    if (contactCallInfo == null)
                        throw new RuntimeException("Invalid menu state");
    
                    String name = contactCallInfo.getNameOrNumber();
    
                    // For example, a 20-character name is cut to its first 12 characters before
                    // being formatted into string 358.
                    if (name.length() > MAX_NAME_LENGTH_IN_MENUS)
                        name = name.substring(0, MAX_NAME_LENGTH_IN_MENUS);
    
                    editContactItem.setTitle(
                        StringFormat.fromRsrc(358, name));
                    editContactItem.setEvent(Telephone.sMe, 32810, 0, contactCallInfo);
                }
            } else {
                MenuItem addContactItem = actionMenu.getItemWithID(11);
                actionMenu.removeItemWithID(10);
    
                if (contactItemDisabled) {
                    addContactItem.setTitle(
                        Telephone.sMe.getString(177));
                    addContactItem.disable();
                } else if (contactCallInfo != null) {
                    String name = contactCallInfo.getNameOrNumber();
    
                    if (name.length() > MAX_NAME_LENGTH_IN_MENUS)
                        name = name.substring(0, MAX_NAME_LENGTH_IN_MENUS);
    
                    addContactItem.setTitle(
                        StringFormat.fromRsrc(321, name));
                    addContactItem.setEvent(Telephone.sMe, 32811, 0, contactCallInfo);
                } else if (contactPhoneNumber != null) {
                    addContactItem.setTitle(
                        StringFormat.fromRsrc(321, contactPhoneNumber));
                    addContactItem.setEvent(Telephone.sMe, 5, 0, contactPhoneNumber);
                } else if (contactName != null) {
                    addContactItem.setTitle(
                        StringFormat.fromRsrc(321, contactName));
                    addContactItem.setEvent(Telephone.sMe, 6, 0, contactName);
                } else {
                    addContactItem.setEvent(Telephone.sMe, 6, 0, ""/*contact name*/);
                }
            }
    
            // Item 13 is disabled when no speed-dial slot is available.
            if (!SpeedDialInfo.getAvailableSlots())
                actionMenu.getItemWithID(13).disable();
    
            enableCallingCardMenuItems(actionMenu);
    
            // Set the title of the edit speed dial item.
            SpeedDialInfo speedDialInfo = getEditSpeedDialInfo();
            if (speedDialInfo != null) {
                actionMenu.removeItemWithID(13);
                if (speedDialInfo instanceof CallingCardInfo) {
                    MenuItem item = actionMenu.getItemWithID(12);
                    item.setTitle(Telephone.sMe.getString(242));
                }
            } else {
                actionMenu.removeItemWithID(12);
            }
    
            // On the in-call screen, items 10, 12 and 13, where present, move to the top of
            // submenu 17 in that order. Each do-while(false) runs once, and the
            // IllegalArgumentException from getItemWithID skips a missing item. For example, with
            // items 10 and 13 present they land at positions 0 and 1, followed by a divider at
            // position 2.
            if (activeWindow == InCallScreen.sMe) {
                Menu subMenu = actionMenu.getItemWithID(17).getSubMenu();
                int position = 0;
                // ick. This code is fragile.
                MenuItem item;
    
                do {
                    try {
                        item = actionMenu.getItemWithID(10);
                        actionMenu.removeItemWithID(10);
                        subMenu.addItemAtPosition(item, position);
                        position++;
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                } while (false);
    
                do {
                    try {
                        item = actionMenu.getItemWithID(12);
                        actionMenu.removeItemWithID(12);
                        subMenu.addItemAtPosition(item, position);
                        position++;
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                } while (false);
    
                do {
                    try {
                        item = actionMenu.getItemWithID(13);
                        actionMenu.removeItemWithID(13);
                        subMenu.addItemAtPosition(item, position);
                        position++;
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                } while (false);
    
                if (position > 0) {
                    subMenu.addDividerAtPosition(position);
                }
                removeDivider = true;
            }
    
            // The copy, paste and items 3 and 4 of submenu 17 stay visible but are disabled when
            // there is nothing to copy, the pasteboard is empty, or the app is outside dial-screen
            // state, respectively.
            if (!somethingToCopy()) {
                actionMenu.getItemWithID(17).getSubMenu().getItemWithID(1)
                               .disable();
            }
    
            if (StringUtils.isEmpty(Pasteboard.getString())) {
                actionMenu.getItemWithID(17).getSubMenu().getItemWithID(2)
                               .disable();
            }
    
            if (!inDialScreenState()) {
                actionMenu.getItemWithID(17).getSubMenu().getItemWithID(3)
                               .disable();
                actionMenu.getItemWithID(17).getSubMenu().getItemWithID(4)
                               .disable();
            }

            // The top-level divider is removed when the contact items were removed or moved into
            // the submenu.
            if (removeDivider) {
                actionMenu.removeItemWithID(16);
            }

            // The settings and audio-route submenus are trimmed and rebuilt on each build of the
            // action menu.
            adjustSettingsSubmenu(actionMenu.getItemWithID(18).getSubMenu());
            adjustAudioRouteSubmenu(actionMenu.getItemWithID(19).getSubMenu());
        }
    }
    
    // ==============================================================
    private final void enableCallingCardMenuItems(Menu actionMenu) {
        // Card dialing is offered only in dial-screen state. It needs either a lookup selection
        // with a number that is not a voicemail or calling-card entry, or a non-empty entry with a
        // possibly dialable value.
        boolean canCallWithCard = false;

        // this will inhibit non-lookup candidates
        if (inDialScreenState()) {
            if (inLookupScreenState() && LookupScreen.sMe.getSelectedPhoneNumberOrNull() != null) {
                SpeedDialInfo info = LookupScreen.sMe.getSelectedSpeedDialInfoOrNull();
                if ((info == null) || !(info.IsVoiceMailEntry() || (info instanceof CallingCardInfo)))
                    canCallWithCard = true;
            } else if (!isEntryFieldEmpty() && DialController.sMe.hasPossibleDialableValue()) {
                canCallWithCard = true;
            }
        }

        MenuItem cardMenuItem = actionMenu.getItemWithID(14);
        MenuItem cardItem = actionMenu.getItemWithID(15);

        if (!canCallWithCard) {
            cardMenuItem.hide();
            cardItem.hide();
            return;
        }

        // With no cards, both items are hidden. With one card, item 15 takes that card's label in
        // its format, its shortcut and the card as argument. With more, item 14 gets a submenu
        // holding one item per card, each with event 32819 and the card as argument.
        Vector callingCardInfos = CallingCardInfo.getCallingCardInfos();
        int count = callingCardInfos.size();
        if (count == 0) {
            cardMenuItem.hide();
            cardItem.hide();
        } else if (count == 1) {
            cardMenuItem.hide();
            CallingCardInfo info = (CallingCardInfo)callingCardInfos.elementAt(0);
            cardItem.setTitle(
                StringFormat.withFormat(cardItem.getTitle(), info.mFavoriteLabel));
            cardItem.setShortcut(info.mShortcut);
            cardItem.setEventArg(info);
        } else {
            cardItem.hide();
            Menu menu = new Menu("");
            cardMenuItem.addSubMenu(menu);
            for (int i = 0; i < count; i++) {
                CallingCardInfo info = (CallingCardInfo)callingCardInfos.elementAt(i);
                String label = info.mFavoriteLabel;
                MenuItem item = menu.addItem(StringFormat.fromRsrc(81, label),
                    32819, 0, info, this);
                item.setShortcut(info.mShortcut);
            }
        }
    }
    
    // ==============================================================
    private static final String getNumberToDialWithCallingCard() {
        // Mirrors enableCallingCardMenuItems: the lookup selection when the lookup screen is
        // active, otherwise the dial entry as dialable text.
        if (inLookupScreenState())
            return LookupScreen.sMe.getSelectedPhoneNumberOrNull();

        return DialController.sMe.getAsDialable();
    }

    // ==============================================================
    static final void unMute() {
        // Acts only when muted, then refreshes the in-call screen's mute display.
        if (AudioRouteController.sMe.isMuted()) {
            AudioRouteController.sMe.unmute();
            InCallScreen.sMe.updateMuteState();
        }
    }    

    // ==============================================================    
    static final void toggleMuteState() {
        // Flips the mute state and always refreshes the in-call screen, whichever direction it
        // went.
        if (AudioRouteController.sMe.isMuted()) {
            AudioRouteController.sMe.unmute();
        } else {
            AudioRouteController.sMe.mute();
        }

        InCallScreen.sMe.updateMuteState();
    }

    // ==============================================================
    public final boolean receiveEvent(Event e) {
        // Returns true for each event handled here. Unhandled types, and timer events whose data
        // is not one of the two timer codes, go to Listener.receiveEvent.
        switch (e.type) {
        case -26:
            if (handleTimerEvent(e))
                return(true);
            break;

        case -23:
            DEBUG.p("WindowController: DEVICE_EXT_HOOK_UP");
            return(true);
        // Handles hook-down in priority order. A ringing call is answered; a held primary is
        // resumed; a disconnected primary leaves the failed-call view; an in-progress call is
        // moved to route 1 or ended; a failed-call alert is dismissed, and redialled if a busy
        // tone was played; otherwise the app sends or redials.
        case -22:
            DEBUG.p("WindowController: DEVICE_EXT_HOOK_DOWN");
            
            // Try to mimic the behavior of the Hold/Talk button.
            
            Meta.playSync(1879048245);
            
            if (PhoneController.sMe.hasRinging()) {
                // Bluetooth audio is disconnected and route 1 preferred before answering, so the
                // answered call does not stay on the Bluetooth route.
                BluetoothController.sMe.disconnectAudio();

                AudioRouteController.sMe
                    .setPreferredSpeaker(1);
                IncomingCallAlert.answer();
                    
            } else if (mPrimaryCall != null && mPrimaryCall.inCallState(3)) {
                // There's a held call in the foreground. Attempt to
                // resume it.
                AudioRouteController.sMe.setPreferredSpeaker(1);
                mPrimaryCall.resume();
                CallWaitingTonePlayer.stop();
                    
            } else if (mPrimaryCall != null && mPrimaryCall.inCallState(4)) {
                // The current call is disconnected.
                completeInCallScreenTerminateCause();
                    
            } else if (doesUIHaveInProgressCall()) {
                // The first hook press moves audio to route 1; a press while already on route 1
                // ends the primary call.
                if (AudioRouteController.sMe.getActiveSpeaker() != 1) {
                    AudioRouteController.sMe.setActiveSpeaker(1);
                } else {
                    // The call is active. End it.
                    endPrimary();
                }
                    
            } else if (EndedCallAlert.playingFailedTone()) {
                // An alert box may be up saying the call failed.
                if (EndedCallAlert.hasPlayedBusyTone()) {
                    EndedCallAlert.dismissAlert();
                    redialLastCall();
                } else {
                    EndedCallAlert.dismissAlert();
                }
                    
            } else {
                // Nothing else to do...send or redial the last call.
                EndedCallAlert.dismissAlert();
                MissedCallAlert.dismissAlert();

                AudioRouteController.sMe.setPreferredSpeaker(1);
                sendOrRedialLastCall();
            }

            return(true);

        case EVENT_NEW_CALL:
            newCall((CallInfo) e.argument);
            return(true);

        case EVENT_CALL_TERMINATED:
            onCallTerminated((CallInfo) e.argument);
            return(true);

        case EVENT_ONESHOT_ENDS:
            // The AsyncResult comes from CallTracker.fireWhenDisconnected, and its mUserArg is the
            // onHangup event from setOneShotMode. The flag is cleared before that event is sent,
            // so its handler already sees one-shot mode off.
            AsyncResult result = (AsyncResult) e.argument;
            Event hangupEvent = (Event) result.mUserArg;
            mOneShotMode = false;
            if (hangupEvent != null)
                hangupEvent.sendToTarget();
            return(true);

        case EVENT_DTMF_POSTDIAL:
            // The post-dial DTMF character arrives in the event's data field and is added to the
            // in-call dial pad output.
            char postDialChar = (char) e.data;
            InCallScreen.sMe.appendToDialPadOutput(postDialChar);
            return (true);
        
        case EVENT_CALL_INFO_CHANGED:
            // Update any calls
            BaseCall inCallInfo = (BaseCall) e.argument;
            // Posted by each tracked call registered with EVENT_CALL_INFO_CHANGED; the argument is
            // the call that changed.
            callInfoChanged(inCallInfo);
            return (true);

        case EVENT_DEBUG_NEXT_CALL_END_CAUSE:
            PhoneController.sMe.mDebugNextCallEndReason = e.data;
            return(true);

        case kEventCopyPhNum:
            onCopy();
            return(true);

        case kEventPaste:
            onPaste();
            return(true);

        case kEventConference:
        case kEventAddToConference:
            // The conference and add-to-conference menu events take the same action.
            PhoneController.sMe.addHeldToConference();
            return(true);

        case kEventNewCallMenu:
            setNewCallMode();
            return(true);

        case kEventUnmute:
        // Both events toggle, because the action menu only ever shows the one of items 5 and 6
        // that matches the current mute state.
        case kEventMute:
            toggleMuteState();
            return(true);

        case kEventNewSpeedDial: {
                SpeedDialDialog dialog;
                // Prefills the speed-dial dialog from the first available source: the lookup
                // selection, the dialable entry, a non-conference primary call, a non-conference
                // disconnected secondary call, or nothing.
                if (inLookupScreenState()) {
                    dialog = SpeedDialDialog.create(
                            LookupScreen.sMe.getSelectedNameOrNull(),
                            LookupScreen.sMe.getSelectedPhoneNumberOrNull());
                } else if (DialController.sMe.hasPossibleDialableValue()) {
                    dialog = SpeedDialDialog.create(
                            null /*name*/, DialController.sMe.getAsDialable());
                } else if (mPrimaryCall != null && !mPrimaryCall.isMultiParty()) {
                    dialog = SpeedDialDialog.create((CallInfo) mPrimaryCall);
                } else if (mSecondaryCall != null && !mSecondaryCall.isMultiParty()
                           && mSecondaryCall.inCallState(4)) {
                    dialog = SpeedDialDialog.create((CallInfo) mSecondaryCall);
                } else {
                   dialog = SpeedDialDialog.create(null /*name*/, null /*number*/);
                }
                dialog.show();
            }
            return(true);

        case kEventShowCallLog:
            showCallLog();
            return(true);

        case kEventEditSpeedDial: {
                // Uses the same lookup as the action menu. Calling-card entries open the card
                // configuration window, and any other entry opens the speed-dial dialog; with no
                // entry nothing happens.
                SpeedDialInfo sdInfo = getEditSpeedDialInfo();
                if (sdInfo != null) {
                    if (sdInfo instanceof CallingCardInfo) {
                        CallingCardConfigWindow ccw = CallingCardConfigWindow.create(
                            (CallingCardInfo)sdInfo);
                        ccw.show();
                    } else {
                        SpeedDialDialog.create(sdInfo).show();
                    }
                }
            }
            return(true);

        case kEvent_SettingsGeneral:
        case kEvent_SettingsSpeedDial:
        case kEvent_SettingsAoC:
        case kEventSettingsCallForwardingConfirmed:
        case kEvent_SettingsAdvanced:
        case kEvent_SettingsFDN:
        case kEvent_SettingsPairing:
            // Each of these settings events is passed by type to SettingsWindow.saveAndShowNext.
            SettingsWindow.saveAndShowNext(e.type);
            return(true);

        case kEvent_SettingsCallForwarding:
            // Shows alert 297 with this controller as its listener, so the alert's events come
            // back through receiveEvent.
            Telephone.sMe.getResources().getAlert(297, this).show();
            return(true);

        case kEventHoldMenu:
            if (mPrimaryCall != null) {
                mPrimaryCall.hold();
            }
            return(true);
        
        case kEventDialWithCallingCard: {
                CallingCardInfo info = (CallingCardInfo)e.argument;
                // Dials the chosen card with the same number that enableCallingCardMenuItems
                // tested.
                info.dialWithNumber(getNumberToDialWithCallingCard());
            }
            return(true);
            
        case kEvent_InsertPauseChar:
            // The pause ',' and wait ';' characters are inserted only in dial-screen state;
            // elsewhere these events are consumed with no effect.
            if (inDialScreenState())
                DialController.sMe.dialPadKeyDown(',');
            return(true);
            
        case kEventDialPad:
            InCallScreen.sMe.toggleDialPad();
            return(true);
            
        case kEvent_InsertWaitChar:
            if (inDialScreenState())
                DialController.sMe.dialPadKeyDown(';');
            return(true);
            
        case kEventHeadsetAudio:
            DEBUG.p("WindowController: kEventHeadsetAudio");
            AudioRouteController.sMe.setPreferredSpeaker(1);
            return(true);

        case kEventHandsetAudio:
            DEBUG.p("WindowController: kEventHandsetAudio");
            AudioRouteController.sMe.setPreferredSpeaker(0);
            return(true);

        case kEventSpeakerphoneAudio:
            DEBUG.p("WindowController: kEventSpeakerphoneAudio");
            AudioRouteController.sMe.setPreferredSpeaker(2);
            // Choosing route 2 also arms the sixty-second speakerphone timeout.
            speakerphoneTimerStart();
            return(true);

        case kEventSpeakerphone:
            DEBUG.p("WindowController: kEventSpeakerphone");
            toggleSpeakerPhoneOn();
            return(true);
        }

        return(super.receiveEvent(e));
    }

    // ==============================================================
    final void sendOrRedialLastCall() {
        // A LamePatentAvoidanceDialog in front is dialled and closed. Otherwise an empty dial
        // entry redials the last call, and a non-empty entry is sent.
        Window frontWindow = Telephone.sMe.getFrontWindow();
        if (frontWindow instanceof LamePatentAvoidanceDialog) {
            LamePatentAvoidanceDialog lpad = (LamePatentAvoidanceDialog)frontWindow;
            lpad.dial();
            lpad.hide();
        } else {
            // The Dial Screen is active. If the dial pad is blank when
            // the user hits the Send button,
            if (DialController.sMe.isEmpty()) {
                // redial the last call.
                redialLastCall();
            } else {
                DialController.sMe.send();
            }
        }
    }

    // ==============================================================
    final void redialLastCall() {
        // Under the privacy system lock, nothing is redialled: the main window is shown and an
        // unlock is requested in the app's class name.
        if (SystemLockManager.inPrivacyLockedSystemLock()) {
            showAppropriateWindow();
            SystemLockManager.enterPrivacyUnlockFromApplication(
                ((Object)Telephone.sMe).getClass().getName());

        } else {
            mInCallScreenShouldShowTerminateCause = false;
            // Leaves the failed-call view and records the cause as shown. The redial happens only
            // when the last terminated call allows it.
            mInCallScreenHasShownTerminateCause = true;

            if (mLastTerminatedCall != null &&
                mLastTerminatedCall.canCallAgain()) {
                mLastTerminatedCall.callAgain();
            }
        }
    }

    public final void showDialPadInCall(boolean visible) {
        // Stored both on the controller and on the primary call, so switchPrimary can restore the
        // setting that belongs to each call.
        mDialPadVisible = visible;

        // Cache the state in the call
        if (mPrimaryCall != null) mPrimaryCall.mDialPadVisible = visible;
    }

    public final boolean forceNumLockInCall() {
        // False when there is no primary call.
        return(mPrimaryCall != null ? mPrimaryCall.forceNumLockInCall() : false);
    }

    public final boolean showDialPadInCall() {
        // The primary call's cached setting takes precedence; the controller's value applies only
        // while no primary call exists.
        if (mPrimaryCall != null) return(mPrimaryCall.mDialPadVisible);
        
        return(mDialPadVisible);
    }

    // ==============================================================
    public final void debugDumpStates() {
        DEBUG.p("+----------WindowController----------+");
        DEBUG.p("mOneShotMode: " + mOneShotMode);
        DEBUG.p("mNewCallMode: " + mNewCallMode);
        DEBUG.p("mInLookupMode: " + mInLookupMode);
        DEBUG.p("mPleaseWaitCount: " + mPleaseWaitCount);

        if (mPrimaryCall == null)
            DEBUG.p("mPrimaryCall: null");
        else
            DEBUG.p("mPrimaryCall: " + mPrimaryCall.toString());

        if (mSecondaryCall == null)
            DEBUG.p("mSecondaryCall: null");
        else
            DEBUG.p("mSecondaryCall: " + mSecondaryCall.toString());

        DEBUG.p("+------------------------------------+");
    }

    // ==============================================================
    private final boolean handleTimerEvent(Event event) {
        // Dispatches on the timer code in the event's data. Returning false sends unknown codes on
        // to Listener.receiveEvent.
        switch (event.data) {
        case TIMER_CALL_TERMINATED_CAUSE:
            // The refresh happens only if the secondary cause is still being shown, since other
            // paths may already have cleared it.
            if (mSecondaryCallShouldShowTerminateCause) {
                mSecondaryCallShouldShowTerminateCause = false;
                updateWindows();
            }
            return(true);

        case TIMER_SPEAKERPHONE_TIMEOUT:
            // Falls back to route 0 only if route 2 is still preferred and no call is in progress,
            // so a call placed during the sixty seconds keeps the speakerphone.
            if ((AudioRouteController.sMe.getPreferredSpeaker() == 2) && 
                (PhoneController.sMe.getCountInProgressCalls() == 0)) {
                AudioRouteController.sMe.setPreferredSpeaker(0);
            }
            return(true);
        }

        return(false);
    }

    // ==============================================================
    private static final int toneForHangupReason(int hangupReason) {
        // Returns a tone ID for hangup reasons 2 and 6, and 0 for any other reason.
        switch (hangupReason) {
        case 2:
            return(1879048266);
        
        case 6:
            return(1879048271);
            
        default:
            return(0);
        }
    }

    // ==============================================================
    private final void onCallTerminated(CallInfo inCallInfo) {
        // The in-progress count and new-call mode are captured before any change, so the
        // ended-call alert sees the mode as it was on entry even though it may be cleared below.
        int inProgressCalls = PhoneController.sMe.getCountInProgressCalls();
        boolean forceShowEndedCallAlert = mNewCallMode;

        mLastTerminatedCall = inCallInfo;

        DEBUG.p("onCallTerminated: ptt " + inCallInfo.mIsPushToTalk +
                " count " + inProgressCalls + " ui " + doesUIHaveInProgressCall());

        // Push-to-talk calls are recorded as the last terminated call but otherwise ignored.
        if (inCallInfo.mIsPushToTalk) return;

        // When no call remains, new-call mode ends and the speakerphone timer is armed;
        // speakerphoneTimerStart stops the timer instead unless route 2 is preferred.
        if (inProgressCalls == 0) {
            mNewCallMode = false;

            // Start the speakerphone timer
            speakerphoneTimerStart();
        }

        boolean stateRebuilt;
        // When a conference has broken up, the tracked state is rebuilt from PhoneController and
        // the per-call handling below is skipped.
        stateRebuilt = checkMultiPartyEnded();

        if (!stateRebuilt) {
            // Acts only when the primary is disconnected. With the secondary also disconnected,
            // both are dropped. A first failure with hangup reason 2 or 6 keeps the in-call screen
            // on the cause. Otherwise the ended call is swapped into the secondary slot with its
            // cause shown for five seconds.
            if ((inCallInfo == mPrimaryCall) || (inCallInfo == mSecondaryCall)) {
                if (mPrimaryCall != null && mPrimaryCall.inCallState(4)) {
                    if (mSecondaryCall != null && mSecondaryCall.inCallState(4)) {
                        removeDisconnectedCalls();

                    } else if (mInCallScreenHasShownTerminateCause == false && 
                        (mPrimaryCall.mHangupReason == 2 ||
                         mPrimaryCall.mHangupReason == 6)) {
                                                    
                        inCallScreenShouldShowTerminateCause(true);
                    } else {
                        switchPrimary();
                        mSecondaryCallShouldShowTerminateCause = true;
                        inCallScreenShouldShowTerminateCause(false);
                        mCallTerminateCauseTimer.start();
                    }
                }
            }

            // Call could have ended while we were waiting.
            
            else if (inCallInfo.inCallState(5)) {
                if (inCallInfo.mHangupReason != 1) {
                    removeDisconnectedCalls();

                    if (mSecondaryCall == null) mSecondaryCall = inCallInfo;
                }
            }
        }

        // Under the privacy system lock, the last call ending starts the unlock flow instead of
        // the ended-call alert; calls in state 5 never get that alert.
        if (inProgressCalls == 0 && SystemLockManager.inPrivacyLockedSystemLock()) {
            SystemLockManager.enterPrivacyUnlockFromPhone();
        } else if (inCallInfo.inCallState(5) == false) {
            EndedCallAlert.onNormalHangup(inCallInfo, forceShowEndedCallAlert);
        }

        showAppropriateWindow();
        updateWindows();
    }
    
    // ==============================================================
    private final void showAppropriateWindow() {
        // The default choice hides the secondary window and all front dialogs before choosing the
        // main screen.
        showAppropriateWindow(false);
    }

    // ==============================================================
    private final void showAppropriateWindow(boolean leaveSecondaryWindows) {
        // Selects the main screen: the dial-side windows in dial-screen state, otherwise the
        // in-call screen. With leaveSecondaryWindows true, a front dialog or menu window is
        // remembered and raised again if the screen changed.
        if (inEmergencyMode())
            // If the emergency call dialog is active, leave it alone.
            return;

        boolean changedScreen;
        Window frontWindow = null;

        if (!leaveSecondaryWindows) {
            hideSecondaryWindows();
        } else {
            frontWindow = Telephone.sMe.getFrontWindow();
            
            if (!(frontWindow instanceof DialogWindow) &&
                !(frontWindow instanceof BaseMenuWindow))
                frontWindow = null;
        }

        if (inDialScreenState()) {
            InCallScreen.sMe.hide();
            // DialController picks between its own windows and reports whether the visible screen
            // changed; the in-call branch always counts as a change.
            changedScreen = DialController.sMe.showAppropriateWindow();
        } else {
            DialController.hideWindows();
            InCallScreen.sMe.show();
            changedScreen = true;
        }

        if (!leaveSecondaryWindows) {
            // Leaving the dial screen clears previous-call display, including a state-5 secondary.
            // A pending please-wait dialog, which is non-null whenever the count is positive, is
            // shown again after the dialogs were hidden.
            if (!DialScreen.sMe.isVisible()) clearPrevCallDisplay(false);
            if (mPleaseWaitCount > 0) mPleaseWaitDialog.show();
            
        } else {
            // The active secondary window and then the remembered front window are raised again,
            // so they stay above the newly shown main screen.
            if (mActiveSecondaryWindow != null) {
                mActiveSecondaryWindow.show();
                changedScreen = true;
            }

            if (changedScreen && frontWindow != null)
                frontWindow.show();
        }
    }

    // ==============================================================
    private final void hideSecondaryWindows() {
        // Hides the active secondary window, then repeatedly hides whatever dialog is in front
        // until a non-dialog window or nothing remains. The loop depends on hide changing the
        // front window.
        if (mActiveSecondaryWindow != null)
            mActiveSecondaryWindow.hide();

        mActiveSecondaryWindow = null;
        Window frontWindow = Telephone.sMe.getFrontWindow();
        while (frontWindow != null && frontWindow instanceof DialogWindow) {
            frontWindow.hide();
            frontWindow = Telephone.sMe.getFrontWindow();
        }
    }
    
    // ==============================================================
    private final static void restoreAudioFeedback() {
        // Unmutes the two IDs that quietAudioFeedbackForMainScreen mutes; the other two IDs are
        // left as they are.
        Meta.unmuteID(1879048216);
        Meta.unmuteID(1879048217);
    }
    
    // ==============================================================
    private final static void quietAudioFeedbackForMainScreen() {
        // Does nothing while a secondary window is showing; otherwise it mutes two feedback IDs
        // and unmutes two others.
        if (!sSecondaryShow) {
            Meta.muteID(1879048216);
            Meta.muteID(1879048217);
            Meta.unmuteID(1879048218);
            Meta.unmuteID(1879048219);
        }
    }

    // ==============================================================
    private final void switchPrimary() {
        // Swaps the two calls, takes the dial-pad setting from the new primary (false when none
        // exists), and resets the in-call screen. Two swaps in a row restore the original order.
        BaseCall previousPrimary = mPrimaryCall;
        mPrimaryCall = mSecondaryCall;
        mSecondaryCall = previousPrimary;

        mDialPadVisible =
            (mPrimaryCall != null && mPrimaryCall.mDialPadVisible);
                
        InCallScreen.sMe.resetStateForNewPrimaryCall();
    }    

    // ==============================================================
    private final boolean somethingToCopy() {
        // Same source as onCopy, so the copy menu item is enabled exactly when onCopy has
        // something to copy.
        return getStringToCopy() != null;
    }

    // ==============================================================
    private final void onCopy() {
        String toCopy = getStringToCopy();
        if (toCopy != null) {
            // The number is formatted for display before it is put on the pasteboard.
            Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(toCopy));
        }
    }

    // ==============================================================
    private final void onPaste() {
        // Pastes into the dial entry in dial-screen state, otherwise into the in-call screen.
        if (inDialScreenState()) {
            DialController.sMe.onPaste();
        } else {
            InCallScreen.sMe.onPaste();
        }
    }

    // ==============================================================
    private final String getStringToCopy() {
        // Priority order: lookup selection, dialable dial entry, primary call's number, secondary
        // call's number. While the lookup screen is active, its selection decides alone, even when
        // it is null.
        if (inLookupScreenState()) {
            return LookupScreen.sMe.getSelectedPhoneNumberOrNull();
        } else if (inDialScreenState() && DialController.sMe.hasPossibleDialableValue()) {
            return DialController.sMe.getAsDialable();
        } else if (mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null) {
            return mPrimaryCall.mPhoneNumber;
        } else if (mSecondaryCall != null && mSecondaryCall.mPhoneNumber != null) {
            return mSecondaryCall.mPhoneNumber;
        } else {
            return null;
        }
    }

    // ==============================================================
    /*
    Algorithm for the Edit: -> Speed Dial feature on the dial pad
    Condition 1: Select the field from the lookup list and do the long press
    Condition 2: Type some digits on the dial pad which will be displayed in the entry field
    */

    /*
     * Returns the SpeedDialInfo for the current context, used by the
     * speed dial menu items.
     */
    private final SpeedDialInfo getEditSpeedDialInfo() {
        // check value from Condition1
        if (inLookupScreenState()) {
            // With the lookup screen active, the selected entry decides alone.
            return LookupScreen.sMe.getSelectedSpeedDialInfoOrNull();
        }
        
        // check value from Condition2
        String number = getStringToCopy();
        if (number != null) {
            // Otherwise the copyable number is matched against the speed-dial entries, so during a
            // call the primary call's number can find its entry.
            return SpeedDialInfo.findByNumber(number);
        }
        
        return null;
    }

    // ==============================================================
    private final static void updateWindows() {
        // Only visible screens are refreshed; hidden ones are left untouched.
        if (InCallScreen.sMe.isVisible())
            InCallScreen.sMe.update();

        if (DialScreen.sMe.isVisible())
            DialScreen.sMe.update();

        if (LookupScreen.sMe.isVisible())
            LookupScreen.sMe.update();
    }

    // ==============================================================
    final static void setSubTitleAndIcon(String subtitle, Bitmap icon) {
        // All three main screens get the same subtitle and icon, so switching between them shows a
        // consistent header.
        InCallScreen.sMe.setSubTitle(subtitle);
        DialScreen.sMe.setSubTitle(subtitle);
        LookupScreen.sMe.setSubTitle(subtitle);

        InCallScreen.sMe.setIcon(icon);
        DialScreen.sMe.setIcon(icon);
        LookupScreen.sMe.setIcon(icon);
    }

    // ==============================================================
    private final void inCallScreenShouldShowTerminateCause(boolean inShowCause) {
        // Both branches clear the has-shown flag; only the should-show flag depends on the
        // argument.
        if (inShowCause) {
            mInCallScreenShouldShowTerminateCause = true;
            mInCallScreenHasShownTerminateCause = false;
        } else {
            mInCallScreenShouldShowTerminateCause = false;
            mInCallScreenHasShownTerminateCause = false;
        }
    }

    // ==============================================================
    public final void completeInCallScreenTerminateCause() {
        // Leaves the failed-call view: the flags are cleared, the disconnected primary is swapped
        // into the secondary slot, and windows are re-chosen and refreshed.
        inCallScreenShouldShowTerminateCause(false);
        switchPrimary();        // New disconnected call, or null.
        mSecondaryCallShouldShowTerminateCause = false;
        showAppropriateWindow();
        updateWindows();
    }

    // ==============================================================
    public final void endedCallAlertWillShowFailedDialog() {
        // If the in-call screen is holding a failure, it gives it up, so only the ended-call
        // dialog presents it; otherwise only the secondary cause display is cleared.
        if (mInCallScreenShouldShowTerminateCause) {
            completeInCallScreenTerminateCause();
        } else {
            mSecondaryCallShouldShowTerminateCause = false;
        }
    }

    // ==============================================================
    private final void newCall(CallInfo inCallInfo) {
        // Push-to-talk calls are ignored. Every other new call ends new-call mode and the
        // failed-call view, and clears the previous call display, even when the call arrives
        // already disconnected.
        if (inCallInfo.mIsPushToTalk) return;

        mNewCallMode = false;
        inCallScreenShouldShowTerminateCause(false);

        clearPrevCallDisplay(false);

        // If the call is disconnected, do nothing (e.g. call
        // refused, call failed).
        if (inCallInfo.isDisconnected()) return;
        
        // A call in state 0 stops the call-waiting tone and raises the incoming-call alert.
        if (inCallInfo.inCallState(0)) {
            CallWaitingTonePlayer.stop();
            IncomingCallAlert.onIncomingCall(inCallInfo);
        }
        
        // Registered for change and post-dial events, and given the current dial-pad setting,
        // before placement, so later changes reach callInfoChanged.
        inCallInfo.registerForChangedEventSlot0(this, EVENT_CALL_INFO_CHANGED);
        inCallInfo.setDTMFPostDialEvent(this, EVENT_DTMF_POSTDIAL);
        inCallInfo.mDialPadVisible = mDialPadVisible;
        newCallCheckConnected(inCallInfo);
    }

    // ==============================================================
    private final void newCallCheckConnected(CallInfo inCallInfo) {
        // A call still in state 0 is not placed yet. callInfoChanged places it once a change event
        // shows it has left that state.
        if (!inCallInfo.inCallState(0)) {
            removeDisconnectedCalls();

            // Shuffle things down the stack accordingly.
            if (mSecondaryCall == null) {
                // With a free secondary slot, the old primary moves down and the new call becomes
                // primary. For example, with active call A alone and new call B arriving, B
                // becomes primary and A secondary. B is swapped back if it is in state 3.
                mSecondaryCall = mPrimaryCall;
                mPrimaryCall = inCallInfo;
            } else if (mPrimaryCall == null) {
                mPrimaryCall = inCallInfo;
            } else {
                // This is obviously wrong, as we have something that is a new
                // call with two other calls active. In the UI, we have to live
                // with this. However, this is really a huge bug in the baseband,
                // since we should return "already a two call setup" back to the
                // network.
                DebugUtils.debugAssert(false,
                    "New call...but there are already two calls active! Refusing...");
                // A third connected call is refused because only two slots exist.
                inCallInfo.refuseCall();
            }

            // If the new call is primary but held while another call
            // exists, swap them.

            if (mPrimaryCall == inCallInfo &&
                mSecondaryCall != null &&
                mPrimaryCall.inCallState(3)) {
                switchPrimary();
            }

            showAppropriateWindow();
        }

        // Visible screens are refreshed even when the call was not placed.
        updateWindows();
    }

    // ==============================================================
    private final void callInfoChanged(BaseCall inCallInfo) {
        boolean stateRebuilt;
        // After a rebuild caused by a conference breaking up, only the refresh at the end runs.
        stateRebuilt = checkMultiPartyEnded();

        if (!stateRebuilt) {
            // If there are too many calls, then we have something that
            // just created a new call. If this new call is already in
            // the UI, this callInfoChanged could be bogus. However,
            // getting here may imply the call information may have
            // changed since the new call was added, so it is worth
            // looking at the new state.
            
            if ((!(inCallInfo == mPrimaryCall || inCallInfo == mSecondaryCall)) &&
                !inCallInfo.isMultiParty() && !inCallInfo.isMemberOfMultiParty() &&
                !inCallInfo.inCallState(0)) {
                // An untracked, non-conference call outside state 0 is dropped if it is
                // disconnected, otherwise placed as a new call.
                if (inCallInfo.isDisconnected()) {
                    inCallInfo.unregisterForChangedEvent(this);
                } else {
                    // This callInfoChanged refers to a new call.
                    newCallCheckConnected((CallInfo)inCallInfo);
                }
            }
    
            // Make an active secondary call primary when the primary call
            // is missing, held or disconnected.
            if ((mSecondaryCall != null && mPrimaryCall == null &&
                    mSecondaryCall.inCallState(2)) ||
                (mSecondaryCall != null && mPrimaryCall != null &&
                    mSecondaryCall.inCallState(2) &&
                    mPrimaryCall.inEitherCallState(3, 4))) {
                switchPrimary();
            }
            
            // When a conference exists but is not tracked, both slots are replaced by the
            // conference and PhoneController's separated call, registering both again. When the
            // conference itself changed, a duplicate member copy is dropped or a new separated
            // call is adopted.
            MultiPartyCall mpCall = PhoneController.sMe.getMultiPartyCall();
            
            if (mpCall != null) {
                // Multiparty stuff...
                if (!(mPrimaryCall == mpCall || mSecondaryCall == mpCall)) {
                    // We have just moved a split call back to conference state.
                    if (mPrimaryCall != null)
                        mPrimaryCall.unregisterForChangedEvent(this);
    
                    if (mSecondaryCall != null)
                        mSecondaryCall.unregisterForChangedEvent(this);
                    
                    // Set up the new state.
                    mPrimaryCall = mpCall;
                    mSecondaryCall = PhoneController.sMe.getSeparatedCall();
    
                    mpCall.registerForChangedEventSlot0(this, EVENT_CALL_INFO_CHANGED);
                    if (mSecondaryCall != null)
                        mSecondaryCall.registerForChangedEventSlot0(this, EVENT_CALL_INFO_CHANGED);
                } else {
                    if (mpCall == inCallInfo) {
                        // Multiparty state changed. Rebuild it anyway.
                        CallInfo separated = PhoneController.sMe.getSeparatedCall();
    
                        // If we got here with mpCall as the primary call, and our
                        // "separated" copy of it is in the secondary call, remove
                        // the separated copy. This strikes me as horribly nasty...
                        if (mPrimaryCall == mpCall &&
                            mSecondaryCall != null && mSecondaryCall.isMemberOfMultiParty()) {
                            mSecondaryCall.unregisterForChangedEvent(this);
                            mSecondaryCall = null;
                            
                        } else if (mSecondaryCall == mpCall &&
                                   mPrimaryCall != null && mPrimaryCall.isMemberOfMultiParty()) {
                            // Similar situation.
                            mPrimaryCall.unregisterForChangedEvent(this);
                            // Clearing the primary and swapping leaves the conference as primary
                            // and an empty secondary slot.
                            mPrimaryCall = null;
                            switchPrimary();
    
                        } else if (separated != null &&
                            !(mPrimaryCall == separated || mSecondaryCall == separated)) {
                            // If the separated call has changed, make sure it shows up
                            // somehow on the screen. secondary is the easy choice...
                            removeDisconnectedCalls();
                            // The new separated call takes the secondary slot after disconnected
                            // calls are cleared, and becomes primary if it is in state 2.
                            mSecondaryCall = separated;
                            mSecondaryCall.registerForChangedEventSlot0(this, EVENT_CALL_INFO_CHANGED);
                            // If this separated party is active, make it primary.
                            if (mSecondaryCall.inCallState(2)) {
                                switchPrimary();
                            }
                        }
                    }
                }
            }
        }

        updateWindows();
    }

    // ==============================================================
    private final boolean checkMultiPartyEnded() {
        // Check to see if a multiparty call has broken up and
        // re-sync the UI state.
        if (PhoneController.sMe.getMultiPartyCall() == null) {
            // Returns true only when PhoneController has no conference but a tracked call still
            // claims to be one; in that case the tracked state is rebuilt.
            if ((mPrimaryCall != null &&
                 mPrimaryCall.isMultiParty()) ||
                (mSecondaryCall != null && 
                 mSecondaryCall.isMultiParty())) {
                rebuildCallState();
                return true;
            }
        }
        
        return false;
    }

    // ==============================================================
    private final void rebuildCallState() {
        // Unregisters and clears both slots, then replays newCall for each in-progress call in
        // PhoneController's order. Each replay also ends new-call mode, and calls in state 0
        // trigger the incoming-call alert again.
        if (mPrimaryCall != null)
            mPrimaryCall.unregisterForChangedEvent(this);

        if (mSecondaryCall != null)
            mSecondaryCall.unregisterForChangedEvent(this);

        mPrimaryCall = mSecondaryCall = null;

        // Just nuke the primary and backup call, then re-use
        // 'newCall' to rebuild the state.
        Vector calls = PhoneController.sMe.getInProgressCalls();
        for (int i = 0, sz = calls.size(); i < sz; i++) {
            newCall((CallInfo)calls.elementAt(i));
        }
    }

    // ==============================================================
    private final void removeDisconnectedCalls() {
        inCallScreenShouldShowTerminateCause(false);

        // The secondary call is checked first, so that a disconnected primary can be replaced by a
        // secondary that survived. For example, a disconnected primary with a held secondary
        // leaves the held call as primary and an empty secondary; if both are disconnected, both
        // slots end up null.
        if (mSecondaryCall != null) {
            if (mSecondaryCall.isDisconnected()) {
                mSecondaryCall.unregisterForChangedEvent(this);
                mSecondaryCall = null;
            }
        }

        if (mPrimaryCall != null) {
            if (mPrimaryCall.isDisconnected()) {
                mPrimaryCall.unregisterForChangedEvent(this);
                mPrimaryCall = mSecondaryCall;
                mSecondaryCall = null;
            }
        }

        mSecondaryCallShouldShowTerminateCause = false;
    }

    // ==============================================================
    final void endPrimary() {
        // A disconnected primary closes the failed-call view; if the call swapped into the primary
        // slot is in state 3, the call-waiting tone starts with its number. Otherwise the primary
        // call is hung up.
        if (mPrimaryCall != null) {
            if (mPrimaryCall.inCallState(4)) {
                completeInCallScreenTerminateCause();
                
                if (mPrimaryCall != null && mPrimaryCall.inCallState(3))
                    CallWaitingTonePlayer.start(mPrimaryCall.mPhoneNumber);
            } else {
                mPrimaryCall.hangup();
            }
        }
    }

    // ==============================================================
    public final void endAllCalls() {
        // Hangs up every call PhoneController knows about, not only the two tracked calls.
        PhoneController.sMe.hangupAll();
    }

    // ==============================================================
    static final void toggleSpeakerPhoneOn() {
        // Flips the speakerphone and refreshes the in-call screen. Turning it on arms the timeout,
        // which speakerphoneTimerStart stops instead unless route 2 is preferred.
        boolean on = !AudioRouteController.sMe.isSpeakerphoneOn();
        AudioRouteController.sMe.setSpeakerphone(on);
        InCallScreen.sMe.updateSpeakerphoneState();

        if (on)
            WindowController.speakerphoneTimerStart();
        else
            WindowController.speakerphoneTimerStop();
    }

    static final void speakerphoneTimerStart() {
        // Each start restores the full 60000 ms delay, so repeated starts restart the countdown
        // instead of shortening it.
        if (AudioRouteController.sMe.getPreferredSpeaker() == 2) {
            sSpeakerphoneTimeoutTimer.resetDelay(SPEAKERPHONE_TIMEOUT_SECONDS * 1000);
            sSpeakerphoneTimeoutTimer.start();
        } else {
            speakerphoneTimerStop();
        }
    }

    static final void speakerphoneTimerStop() {
        sSpeakerphoneTimeoutTimer.stop();
    }

    // ==============================================================
    private static final int getSelectedSpeaker() {
        // Prefers the active route, then the preferred one, and falls back to 0. For example,
        // active -1 and preferred -1 give 0, which adjustAudioRouteSubmenu turns into a disabled
        // and checked item 1.
        int speaker = AudioRouteController.sMe.getActiveSpeaker();

        if (speaker == -1) {
            speaker = AudioRouteController.sMe.getPreferredSpeaker();
            if (speaker == -1) speaker = 0;
        }

        return speaker;
    }
    
    private final void initDialPadState() {
        mDialPadVisible = false;
    }

    // ==============================================================
    private WindowController() {
        // Expects PhoneController.sMe to exist. It registers for new-call and call-terminated
        // events, mutes main-screen feedback, builds both timers with the same false flag as the
        // one-shot terminate-cause timer, and registers for event type -23.
        initDialPadState();
        
        PhoneController.sMe.registerForNewCallEventSlot0(this, EVENT_NEW_CALL);
        PhoneController.sMe.registerForCallTerminatedEventSlot0(this, EVENT_CALL_TERMINATED);

        quietAudioFeedbackForMainScreen();
        
        mCallTerminateCauseTimer = new Timer(CALL_ENDED_STATUS_TIMEOUT_SECONDS * 1000, false,
                                             this, TIMER_CALL_TERMINATED_CAUSE, null);
                                             
        // The static timer is replaced on each construction; getInstance constructs only once
        // while sMe stays set.
        sSpeakerphoneTimeoutTimer = new Timer(SPEAKERPHONE_TIMEOUT_SECONDS * 1000,
                                              false,
                                              this, TIMER_SPEAKERPHONE_TIMEOUT, null);
                                                 
        Application.registerForEvent(this, -23);            
    }
}
