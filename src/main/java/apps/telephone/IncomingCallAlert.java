/*
 * Runs the incoming-call dialog: the static sAlert holds the one live alert, created by
 * onIncomingCall and torn down by stopNotification. Posting it in startNotification shows the
 * dialog and either loops the call's ring tone and rings Bluetooth for a normal call or starts the
 * call-waiting tone. Call-info change events post a deferred alert, refresh it, turn an unanswered
 * end into a missed-call alert, or stop it. Answer and ignore, reached from buttons, keys or the
 * static answer and ignore methods, stop the ringing, act on the call, restore the keyguard where
 * needed and hide the dialog.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.lock.SystemLockManager;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;

final class IncomingCallAlert
    extends CallDialog
    implements Resources {

    /**
     * Event type that receiveEvent handles by answering with the audio route reset.
     */
    static final int
    kCmd_Answer = 1;

    private final void callInfoChanged () {
        updateFromCallInfo(this.mInfo);
    }

    /**
     * Must-drop wins when the call can't be answered without dropping another; call waiting
     * applies when more than one call is in progress; otherwise normal. Titles, sizes and frame
     * layout are redone only when the kind actually changes.
     */
    private final void updateDialogKind () {
        int oldKind = this.mDialogKind;

        if (!PhoneController.getInstance().canAnswerWithoutDropping()) {
            this.mDialogKind = kDialogKindWaitingMustDrop;
        }
        else if (PhoneController.getInstance().getCountInProgressCalls() > 1) {
            this.mDialogKind = kDialogKindCallWaiting;
        }
        else {
            this.mDialogKind = kDialogKindNormal;
        }

        if (oldKind != this.mDialogKind) {
            switch (this.mDialogKind) {
            case kDialogKindCallWaiting:
                this.mButton1.setTitle(Telephone.sMe.getString(167));
                this.mButton2.setTitle(Telephone.sMe.getString(166));
                break;
            case kDialogKindWaitingMustDrop:
                this.mButton1.setTitle(Telephone.sMe.getString(283));
                this.mButton2.setTitle(Telephone.sMe.getString(282));
                break;
            default:
                this.mButton1.setTitle(Telephone.sMe.getString(167));
                this.mButton2.setTitle(Telephone.sMe.getString(165));
                break;
            }
            this.mButton1.calcSize();
            this.mButton2.calcSize();

            reflowFrameButtons();
            invalidate();
        }
    }

    /**
     * Acts only for the live alert once its 750 ms startup timer has run out; sDidPriorityMute
     * records that this class did the muting so stopRinger undoes only its own mute.
     */
    private final void checkMuteRinger () {
        if (sAlert == this  &&  this.mMuteRingerTimer.hasExpired()) {
            if (!VolumeManager.isMuted(1)) {
                DEBUG.p("IncomingCallAlert: Muting priority/foreground");
                VolumeManager.mute(1);
                sDidPriorityMute = true;
            }
        }
    }
    
    public final String getSleepScreenMessage () {
        return "";
    }

    /**
     * Called only from onIncomingCall; registers for the call's change events and the controller's
     * call-terminated events, then fills the dialog from the call info once.
     */
    private IncomingCallAlert (CallInfo info) {
        super(Telephone.sMe.getString(161));

        this.mInfo = info;
        this.mBTRingTimer = new Timer(kBTRingRepeatTimeout, true, this);

        init(Telephone.sMe.getString(167), Telephone.sMe.getString(165),
             HardwareCapabilities.hasSendButton(), true);

        if (HardwareCapabilities.hasEndButton())
            this.mButton1.setBitmap(Telephone.sMe.getBitmap(202));
        this.mButton2.setBitmap(Telephone.sMe.getBitmap(299));
        
        // make sure this is set to the "normal" (non plus call waiting) case.
        // if not, updateDialogKind will bail early.
        this.mDialogKind = kDialogKindNormal;
        updateDialogKind();

        this.mInfo.registerForChangedEvent(this, kCmd_CallInfoChanged);
        PhoneController.getInstance().registerForCallTerminatedEvent(this, kCmd_CallTerminated);
        
        callInfoChanged();
    }

    public final void onShow () {
        KeyboardManager.setActiveOverlay(KeyboardManager.OVERLAY_PHONECHOP);
    }

    /**
     * Only the call-terminated registration is dropped here; the call-info registration is removed
     * in stopNotification.
     */
    public final void hide() {
        KeyboardManager.setActiveOverlay(null);
        PhoneController.getInstance().unregisterForCallTerminatedEvent(this);
        super.hide();
    }

    public final boolean receiveEvent (Event e) {
        switch (e.type) {
        case kCmd_Answer:
            onAnswer(true);
            break;
            
        case kCmd_CallInfoChanged:
            // An alert created without a valid ring tone waits here until the call info supplies
            // one, then posts itself once.
            if (sAlert == this  &&  !sAlertPosted  &&  this.mInfo.mRingToneValid) {
                startNotification();
                break;
            }

            if (this.mInfo.inCallState(5)) {    // call ended unanswered
                stopNotification();
                if (sWasInSystemLock) {
                    sWasInSystemLock = false;
                    SystemLockManager.enterKeyGuardFromPhone();	// now re-set the lock
                }
                MissedCallAlert.onMissedCall(this.mInfo);
                break;
            }

            if (this.mInfo.inCallState(0)) {    // still incoming
                callInfoChanged();
                break;
            }

            // Any other call state tears the alert down without raising a missed-call alert.
            stopNotification();
            break;

        case kCmd_CallTerminated:
            // Another call ending can change whether this one can be answered without dropping, so
            // the buttons are re-evaluated; the event is consumed either way.
            if (e.argument != this.mInfo) {
                updateDialogKind();
            }
            return true;

        case -10:
        case -6:
            checkMuteRinger();
            break;

        case kCmd_SendToVoicemail:
            onIgnore();
            break;

        case -26:
            // Repeats the Bluetooth ring and caller ID; mBTRingTimer is reset in startNotification
            // and stopped in stopNotification.
            btRingWithCallerID();
            return true;
        }

        return super.receiveEvent(e);
    }

    /*
     * We don't want people pressing keys while we're still starting up
     * the call. So we simply kill it all.
     */
    private SystemTimer mMuteRingerTimer;
    /**
     * Releases of -14, -3 or -13 within this many ms of posting are swallowed by eventWidgetUp;
     * the same timer gates checkMuteRinger.
     */
    private final static int kMuteRingerTimeout = 750; //ms

    public final boolean eventWidgetDown(int w, Event e) {
        if ( (w == -1)       || (w == -10)          || (w == -12)) {
            checkMuteRinger();
        }
        return super.eventWidgetDown(w,e);
    }

    /**
     * With a send button, -13 sends, -14 ignores and -3 is consumed with no action; without one,
     * -3 also ignores.
     */
    public final boolean eventWidgetUp(int w, Event e) {
        checkMuteRinger();

        switch(w) {
        case -14:
        case -3:
        case -13:
            if (!this.mMuteRingerTimer.hasExpired()) {
                DEBUG.p("IncomingCallAlert: timer not yet expired; gobbling button events");
                return true;	// don't handle anything - gobble it.
            }
            break;
        }

        if (HardwareCapabilities.hasSendButton()) {
            switch(w) {
            case -13:
                onSend();
                return true;
            case -3:
                return true;
            case -14:
                onIgnore();
                return true;
            }
        }
        else {
            switch(w) {
            case -13:
                onSend();
                return true;
            case -3:
            case -14:
                onIgnore();
                return true;
            }
        }

        return super.eventWidgetUp(w, e);
    }

    /**
     * Dial keys are buffered rather than sent while ringing; onSend later runs the buffer as an
     * in-call MMI string.
     */
    public final boolean eventKeyDown (char c, Event e) {
        char  dialKey = Telephone.dialKeyForEvent(e);

        if (dialKey != '\0') {
            this.mMMIBuffer.append(dialKey);
            return true;
        }
        if (!HardwareCapabilities.hasSendButton()) {
            switch (c) {
            case ' ':
                onSend();
                break;
            }
        }
        return super.eventKeyDown(c, e);
    }

    private StringBuffer mMMIBuffer = new StringBuffer();
    
    /**
     * A non-empty buffer is executed and cleared while the call keeps ringing; only an empty
     * buffer answers. Typing 1 then send runs "1", and a second send answers.
     */
    private final void onSend () {
        if (this.mMMIBuffer.length() > 0) {
            PhoneController.getInstance().tryExecuteInCallMMIString(
                                this.mMMIBuffer.toString());
            this.mMMIBuffer = new StringBuffer();
        }
        else {
            onAnswer(true);
        }
    }

    /**
     * True from the dialog's own controls, false from the static answer(). When true, Bluetooth
     * audio is disconnected and the fallback speaker activated unless there is more than one call
     * in progress and getActiveSpeaker() returns 3.
     */
    private final void onAnswer(boolean bReturnToPhone) {
        if (bReturnToPhone) {
            if ((PhoneController.sMe.getCountInProgressCalls() <= 1) ||
                (AudioRouteController.sMe.getActiveSpeaker() != 3)) {
                BluetoothController.sMe.disconnectAudio();	// reset
                AudioRouteController.sMe.activateFallbackSpeaker();
            }
        }

        // stopNotification clears sAlert, but this instance still holds mInfo for the answer call
        // and the final hide.
        stopNotification();
        MissedCallAlert.dismissAlert();
        CallWaitingTonePlayer.stop();
        PhoneController.getInstance().answer(this.mInfo);
    
        Telephone.showPhoneMainScreen();

        if (sWasInSystemLock) {
            // user has answered --
            //   since they've given the correct security, forestall putting it back.
            sWasInSystemLock = false;
        }

        hide();
    }

    private final void onIgnore () {
        // Refuses the call; if the keyguard was up when it rang, it is re-entered before the
        // dialog hides.
        CallWaitingTonePlayer.callWillTerminate();

        CallWaitingTonePlayer.stop();
        stopNotification();
        this.mInfo.refuseCall();
        if (sWasInSystemLock) {
            sWasInSystemLock = false;
            SystemLockManager.enterKeyGuardFromPhone();
        }
        hide();
    }

    // -- state machine


    final static void onIncomingCall (CallInfo info) {
        // Calls arriving during registration get no alert at all.
        if (SysApp.isInRegistration()) {
            DEBUG.p("Phone app: Phone is ringing, but user is in Registration: ignoring");
            return;
        }

        // Remember whether the keyguard was up for this call, so it can be
        // put back if the call is ignored or missed.
        sWasInSystemLock = (SystemLockManager.inSystemLock()) &&
            (PhoneController.sMe.getCountInProgressCalls() < 2) ? true : false;

        // The previous alert stops ringing and is unregistered before sAlert is replaced.
        stopNotification();
        EndedCallAlert.dismissAlert();

        sAlert = new IncomingCallAlert(info);
        // A normal call without a valid ring tone is not posted yet; the CallInfoChanged handler
        // posts it once mRingToneValid is true.
        sAlertPosted = false;
        // show now if there is a ring tone, or for call waiting
        if (info.mRingToneValid  ||  sAlert.mDialogKind != kDialogKindNormal)
            startNotification();
    }

    private static final void stopNotification () {
        // Does nothing when no alert is live; clearing sAlertPosted and sAlert lets the next alert
        // start fresh.
        if (sAlert != null) {
            sAlert.mInfo.unregisterForChangedEvent(sAlert);
            sAlert.hide();
            sAlert.mBTRingTimer.stop();
            stopRinger();
            sAlertPosted = false;
            sAlert = null;
        }
    }

    private static final void stopRinger () {
        if (sPlayingRingtone != null) {
            Meta.stop(sPlayingRingtone);
            sPlayingRingtone = null;
        }
        // Unmutes only if checkMuteRinger did the muting, leaving any other mute in place.
        if (sDidPriorityMute) {
            DEBUG.p("IncomingCallAlert: Unmuting priority/foreground");
            sDidPriorityMute = false;
            VolumeManager.unmute(1);
        }
        CallWaitingTonePlayer.stop();
    }

    private static final void startNotification() {

        // Requires sAlert to be set; sAlertPosted makes repeated calls post only once.
        if (sAlertPosted == false) {
            SysApp.activateBacklightForced();

            sAlertPosted = true;

            sAlert.mMuteRingerTimer = new SystemTimer(kMuteRingerTimeout);

            if (sAlert.mDialogKind == kDialogKindNormal) {
                sPlayingRingtone = sAlert.mInfo.mRingTone;

                // A ring tone ID of 0 plays nothing; a tone that is not installed is replaced by
                // the fixed tone object built here.
                if (sPlayingRingtone.getID() != 0) {
                    if (!Meta.isInstalled(sPlayingRingtone)) {
                        sPlayingRingtone = new RingToneObject(0x700000D3);
                    }

                    Meta.setLoop(sPlayingRingtone, true);
                    Meta.play(sPlayingRingtone, -1, 1);
                    btRingWithCallerID();
                    sAlert.mBTRingTimer.resetDelay(kBTRingRepeatTimeout);
                }
            }
            else {
                CallWaitingTonePlayer.start(sAlert.mInfo.mPhoneNumber);
            }

            sAlert.show(1);
        }
    }

    //
    //  BT support
    //
    private final static void btRingWithCallerID() {
        // Reads sAlert, so it only works while an alert is live; caller ID is sent only when the
        // number is known.
        BluetoothController.sMe.ring();

        // set new number for BT to send.
        if (sAlert.mInfo.mPhoneNumber != null)
            BluetoothController.sMe.sendCallerID(sAlert.mInfo.mPhoneNumber);
    }


    final static void answer() {
    	// Does nothing without a live alert; passes false so the audio route is left as it is.
    	if (sAlert != null)
    		sAlert.onAnswer(false);
    }
    
    final static void ignore() {
    	if (sAlert != null)
    		sAlert.onIgnore();
    }


    private final CallInfo mInfo;
    private int            mDialogKind;
    private final Timer    mBTRingTimer;

    //
    //  dialog variants
    //
    private static final int kDialogKindUninitialized  = 0;
    private static final int kDialogKindNormal         = 0;
    private static final int kDialogKindCallWaiting    = 1;
    private static final int kDialogKindWaitingMustDrop= 2;

    //
    //  ringing
    //
    //  repeat timeout in ms
    //
    private static final int
    kBTRingRepeatTimeout = 4000;

    /**
     * The live alert or null; sAlertPosted tells whether it has been shown and its ringing
     * started.
     */
    static IncomingCallAlert sAlert;
    static boolean sAlertPosted;
    /**
     * Set in onIncomingCall when the keyguard was up and fewer than two calls were in progress;
     * cleared on answer, and on ignore or missed call once the keyguard is re-entered.
     */
    private static boolean sWasInSystemLock;
    private static RingToneObject sPlayingRingtone;
    private static boolean sDidPriorityMute;

    //
    //  event Cmds
    //
    private static final int
    kCmd_SendToVoicemail = 0,
    kCmd_CallInfoChanged = 2,
    kCmd_CallTerminated  = 3;
}
