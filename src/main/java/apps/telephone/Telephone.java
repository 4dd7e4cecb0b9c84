/*
 * Acts as the telephone application's entry point, wiring the call, dial, window, audio-route and
 * Bluetooth controllers together and routing platform events to them. The constructor resolves the
 * splash-screen views and registers for new-call, call-terminated, call-log, registration and
 * SIM-ready events, the phone: and tel: URL schemes, and the "telephone" IPC provider.
 * receiveEvent dispatches those events, plus string-keyed IPC actions, to the controller
 * singletons. While any call is in progress, a 1000 ms timer drives the odometer, the title-bar
 * call duration and the call-tick listeners. The idle screen shows up to three text lines built
 * from the operator name, the SPN and SIM-supplied idle text.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.internal.ring.ThemeManager;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.NetworkStatus;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.phone.GSMSecurity;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The constructor stores the single instance in sMe, which the static helpers here reach through
 * the controller singletons; instance state is touched from event callbacks, and only the
 * hold/resume dialog fields are guarded by synchronized(this).
 */
public final class Telephone extends Application
    implements Resources
             , AppResources
             , TelephoneEvents
             , SystemStrings {

/**
 * Assigned first thing in the constructor, so it is null until the application object exists;
 * getVMAlphaTag and handleQuerySpeedDialAndRecent read resource strings through it.
 */
static Telephone sMe;

/**
 * Loaded from string resource -9019 in the constructor; before that it is null, and isUnlabeled
 * then returns false for every input.
 */
private static String sUnlabeledString;

/**
 * Exact, case-sensitive match against the resource label; a null name returns false rather than
 * throwing.
 */
public static final boolean isUnlabeled(String strName) {
    boolean r = false;
    if ((strName != null)
        && strName.equals(sUnlabeledString)) {
        r = true;
    }
    return r;
}

/**
 * Preference keys read through Preferences; the DTMF-length value is expected to be 0, 1 or 2, and
 * playDTMFTone treats anything else as 1.
 */
static final String kSetting_SpeakerphoneShoulder = "phonechop:speakerphone-shoulder";
static final String kSetting_MuteShoulder = "phonechop:mute-shoulder";
static final String kSetting_ShowVoiceMailHints = "phonechop:show-voicemail-hints";
static final String kSetting_DTMFLength = "phonechop:phone-tone-length";

/**
 * Name of the SettingsDB that holds the call odometer; receiveEvent's -23 case restores the
 * odometer when an event names a store ending with this string.
 */
private static final String kStrPhoneSettingsDB = "Phone_v2";

/**
 * Private event types sent to this listener; they share one switch in receiveEvent with the
 * inherited TelephoneEvents constants, so each value must stay distinct from all of them.
 */
private static final int kEventNewCall = 1;
private static final int kEventCallLogChanged = 2;
private static final int kEventCallTerminated = 3;
static final int kEventContactAdd = 5;
static final int kEventContactAddName = 6;  //add name to a contact that has only phone number by user input
private static final int kEventRegistrationChanged = 7;
private static final int kEventSIMReady = 8;
private static final int kEventDialReturnToSenderConnected = 11;
private static final int kEventDTMFPostDialComplete = 12;
private static final int kEventSIMInitiatedCallConnected = 13;
private static final int kEventDialIPCConnected = 14;
private static final int kEventDialReturnToSenderDisconnected = 15;
private static final int kEventContactEditComplete = 16;

/**
 * Passed to registerProvider; the -34 case only treats an IPC as a telephone request when
 * event.what equals this value, otherwise it falls through to the superclass.
 */
private static final int kWhat_TelephoneService = 1;

/**
 * Fixed local feedback tone used by playShortDTMFTone, in milliseconds, with no gap and volume 15.
 */
private static final int kLocalDTMFToneLengthMS = 8;
private static final int kLocalDTMFToneGapMS = 0;
private static final int kLocalDTMFToneVolume = 15;

// Since this is a network resource, we use tenths of seconds
public static final int kNetworkDTMFToneLengthShort_DeciSec = 1;
public static final int kNetworkDTMFToneLengthMedium_DeciSec = 3;
public static final int kNetworkDTMFToneLengthLong_DeciSec = 10;

public static final int kNoMatchesFlashRate = 1500;

// minimum time the hold/resume dialog stays up, in ms, and the data
// value of the timer event that ends it
private static final int MIN_HOLD_RESUME_DIALOG_TIME = 2000;
/**
 * Used as the hold/resume timer's event data so the -26 case can tell its firing apart from the
 * per-second call timer's ticks.
 */
private static final int TIMER_HOLD_RESUME_DIALOG    = 1000;

/**
 * Per-second call timer: started by newCall, stopped by callTerminated only once no call is left;
 * each tick updates the odometer, the title bar and the call-tick listeners.
 */
private final Timer mTimer;
/**
 * Non-null only while the minimum display time of the hold/resume dialog is still running; read
 * and cleared under synchronized(this).
 */
private Timer mHoldResumeDialogTimer;
/**
 * Set when a dismiss arrives before the minimum time has passed; handleHoldResumeDialogTimer
 * consumes it when the timer fires.
 */
private boolean mHideHoldResumeDialog;
/**
 * Template event, copied and sent after each odometer increment; null means no one is notified.
 */
private Event mOdometerUpdateEvent;
private final PhoneController mPhone;
/**
 * Text set through the "set-idle-mode-text" IPC; getIdleModeTextLines puts it on the first empty
 * line.
 */
private String mIdleModeText;
/**
 * Set by showConditionalCallForwardingActive and cleared when the last call ends;
 * renderSplashScreen uses it to show or hide mCallForwardText.
 */
private boolean mShowConditionalCallForwardingActive;
/**
 * Template events, one per registerForCallTick call; broadcastCallTick sends a copy of each, so
 * the stored events stay reusable.
 */
private Vector mCallTickEvents;
/**
 * At most one hold/resume dialog is tracked; showing a new one hides the previous one first.
 */
private AlertWindow mHoldResumeDialog;
/**
 * Saved from the splash ImageView the first time its image is replaced and never overwritten after
 * that, so restoreSplashScreen returns to the image that was there before any change.
 */
private Bitmap mOriginalSplashBitmap;

final Bitmap mIcon_Small;

private final SplashScreen mSplashScreen;
private final StaticTextBox mCallForwardText;
private final Container mIdleTextSingleLineContainer;
private final Container mIdleTextMultiLineContainer;
private final StaticText mIdleTextSingleLine;
/**
 * Three rows indexed like the array from getIdleModeTextLines, filled from splash descendants 4, 5
 * and 6 in the constructor.
 */
private final StaticText[] mIdleTextMultiLine;

/**
 * Maps the DTMF-length preference (0 short, 2 long, 1 or anything else medium) to deci-seconds and
 * plays the local tone for nine times that many milliseconds: short 1→9 ms, medium 3→27 ms, long
 * 10→90 ms. A character that convertCharToNumber turns into 0 plays nothing.
 */
static final void playDTMFTone(char dtmf) {
    dtmf = PhoneUtils.convertCharToNumber(dtmf);
    int nLengthDeciSec;
    switch (Preferences.getIntValue(kSetting_DTMFLength, 1)) {
    case 0:
	nLengthDeciSec = kNetworkDTMFToneLengthShort_DeciSec;
	break;
    case 2:
	nLengthDeciSec = kNetworkDTMFToneLengthLong_DeciSec;
	break;
    case 1:
    default:
	nLengthDeciSec = kNetworkDTMFToneLengthMedium_DeciSec;
	break;
    }
    if (dtmf != 0)
	AudioManager.playDTMFToneAsync(
				       dtmf,
				       nLengthDeciSec * 9,
				       kLocalDTMFToneGapMS,
				       kLocalDTMFToneVolume);
}

/**
 * Ignores the length preference and always plays the 8 ms tone; a character converted to 0 plays
 * nothing.
 */
static final void playShortDTMFTone(char dtmf) {
    dtmf = PhoneUtils.convertCharToNumber(dtmf);

    if (dtmf != 0) {
	AudioManager.playDTMFToneAsync(
				       dtmf,
				       kLocalDTMFToneLengthMS,
				       kLocalDTMFToneGapMS,
				       kLocalDTMFToneVolume);
    }
}

/**
 * Refreshes the preview before the app goes to the background, then lets WindowController react
 * and closes any FDN window opened through IPC.
 */
public final void suspend() {
    updatePreviewScreen();
    WindowController.sMe.onAppSuspend();
    FDNWindow.hideFromIPC();
}

/**
 * Broadcasting a tick at once lets listeners redraw call durations immediately instead of waiting
 * up to a second for the next timer tick.
 */
public final void resume() {
    DialController.sMe.onAppResume();
    WindowController.sMe.onAppResume();
    updateTitleBarIcons();
    broadcastCallTick();
}

public final boolean allowEntryInSystemLock() {
    return true;
}

/**
 * Calls are ended before the modem driver and phone controller shut down, then the listeners and
 * the -54 registration made in the constructor are removed; super.quit runs last so the teardown
 * happens while the app is still alive.
 */
public final void quit() {
    WindowController.sMe.endAllCalls();
    ModemDriver.getInstance().onAppQuit();
    Hardware.getPhoneInterface().unregisterForUnsolicited(this);
    Hardware.getPhoneInterface().unregisterForSIMReady(this);
    Application.unregisterForEvent(this, -54);
    PhoneController.getInstance().onAppQuit();
    BluetoothController.getInstance().disconnect();

    super.quit();
}

/**
 * Upper-cases the first character and every character that follows whitespace, and lower-cases all
 * others; for example "jOHN  smith" becomes "John  Smith", since each space sets capNext again. s
 * must not be null.
 */
private static final String stringToInitialCaps(String s) {
    StringBuffer b = new StringBuffer(s.length());
    boolean capNext = true;
    int i = 0;
    for (int s2 = s.length(); i < s2; i++) {
	char c = s.charAt(i);
	if (capNext)
	    c = Character.toUpperCase(c);
	else
	    c = Character.toLowerCase(c);
	// Tested on the already converted character; case conversion does not change whether a
	// character is whitespace, so the next letter is capitalised exactly after whitespace.
	capNext = Character.isWhitespace(c);
	b.append (c);
    }

    return b.toString();
}

/**
 * Each handled case returns true; the -34 case only returns when event.what matches the telephone
 * provider, otherwise it breaks out and, like every unlisted type, goes to the superclass.
 */
public final boolean receiveEvent(Event event) {
    switch (event.type) {
    case -54: {
        SpeedDialInfo.reloadFromFlash();
        return true;
    }

    case -42: {
        // call customer care; the callback event fires at once if no call could be started
        Event callbackEvent = (Event)(event.argument);
        // The number comes from the "customer_care_contact" configuration option; a null CallInfo
        // means no call was placed.
        CallInfo info = mPhone.initiateCall(Config.getStringOptionValue("customer_care_contact"));
        if (info == null) {
            if (callbackEvent != null)
                callbackEvent.sendToTarget();
        } else
            WindowController.sMe.setOneShotMode(info, callbackEvent);
        return true;
    }

    // Fired by CallTracker when a "dial-return-to-sender" call ends; the sender Bundle travels in
    // mUserArg. The sender is brought forward only if no other call is still in progress, so the
    // phone UI stays visible for remaining calls.
    case kEventDialReturnToSenderDisconnected: {
        AsyncResult result = (AsyncResult)event.argument;
        Bundle returnTo = (Bundle)(result.mUserArg);
        if (WindowController.sMe.doesUIHaveInProgressCall() == false)
            Registrar.bringToForeground(returnTo);
        return true;
    }

    // Closes the please-wait indicator that the "sim-initiated-call" action opened.
    case kEventSIMInitiatedCallConnected: {
        stopPleaseWait();
        return true;
    }

    // Completes a dial IPC whose auto-complete was switched off in handleNumberIPCAction. Hangup
    // reason 0 or 1 adds nothing, 2 adds "busy", 3 or 6 add "network-unavailable" and every other
    // value adds "unspecified" to the reply.
    case kEventDialIPCConnected:
    case kEventDialReturnToSenderConnected: {
        AsyncResult result = (AsyncResult)event.argument;
        IPCIncoming msg = (IPCIncoming)(result.mUserArg);
        CallInfo info = (CallInfo)(result.mResult);
        switch (info.mHangupReason) {
        case 0:
        case 1:
            /* no error */
            break;

        case 2:
            msg.getMessage().addItem("error", "busy");
            break;

        case 3:
        case 6:
            msg.getMessage().addItem("error", "network-unavailable");
            break;

        default:
            msg.getMessage().addItem("error", "unspecified");
            break;
        }
        // for dial-return-to-sender, we want to add a listener
        // so that when the connection ends, we bring the sender
        // to the foreground.
        if (event.type == kEventDialReturnToSenderConnected)
            CallTracker.fireWhenDisconnected(
                info,
                new Event(
                    this,
                    kEventDialReturnToSenderDisconnected,
                    0,
                    0,
                    msg.getSender()));
        // Completed only after any error item was added, so the sender sees it in the reply.
        msg.complete();
        return true;
    }

    // Ends a "send-dtmf" IPC once post-dial digits are done; a null result string means no error
    // item is added.
    case kEventDTMFPostDialComplete: {
        AsyncResult result = (AsyncResult)event.argument;
        IPCIncoming msg = (IPCIncoming)(result.mUserArg);
        String postDialErrorString = (String)(result.mResult);

        if (postDialErrorString != null)
            msg.getMessage().addItem("error", postDialErrorString);

        msg.complete();
        return true;
    }

    // Consumed so the event does not reach the superclass; nothing here depends on call-log
    // contents.
    case kEventCallLogChanged: {
        return true;
    }

    case kEventNewCall: {
        newCall();
        return true;
    }

    case kEventCallTerminated: {
        callTerminated();
        return true;
    }

    // kEventContactAdd carries a raw number, which is formatted before use; kEventContactAddName
    // carries a name, which is initial-capped, for example "mary ann" → "Mary Ann". Both fill slot
    // 0 of a one-entry helper.
    case kEventContactAdd:
    case kEventContactAddName: {
        AddToContactsHelper addToCon = AddToContactsHelper.newPhoneInterface(1);
        if (event.type == kEventContactAdd) {
            String strPhone = PhoneNumberFormatter.formatPhoneNumber((String)(event.argument));
            addToCon.setPhone(0,
                              strPhone);
        } else {
            String name = stringToInitialCaps((String)(event.argument));
            addToCon.setName(0,
                             name);
        }
        addToCon.show();

        return true;
    }

    // onRegistrationChanged must run first because it compares the phone's stored standby line
    // with freshly computed lines, and computing them overwrites that stored line.
    case kEventRegistrationChanged: {
        onRegistrationChanged();
        updatePreviewScreen();
        return true;
    }

    case kEventSIMReady: {
        updateCallForwardingAlert();
        updatePreviewScreen();
        return true;
    }

    // Telephone IPC provider requests, dispatched on the "action" string.
    case -34: {

        if (event.what == kWhat_TelephoneService) {

            IPCIncoming msg = (IPCIncoming)(event.argument);
            IPCMessage req = msg.getMessage();

            String action = req.findString("action");
            // A missing action becomes "" so the equals tests below never see null; such a request
            // can still succeed if it carries a number, but only through handleNumberIPCAction.
            if (action == null)
                action = "";

            String number = req.findString("number");
            int keyidarray[] = req.findIntArray("number-keyid-array");

            boolean handled = false;

            // Check order matters: a chooser request with a key-id array wins, then any request
            // with a "number" item goes to handleNumberIPCAction, and only number-less requests
            // reach the action-only branches below.
            if (action.equals("show-from-chooser")
                && (keyidarray != null)) {
                handleShowFromChooser(keyidarray);
                handled = true;
            } else if (number != null) {
                handled = handleNumberIPCAction(action, number, msg);
            } else if (action.equals("dial-voicemail")) {
                WindowController.sMe.showPhoneMainScreen();
                PhoneController.sMe.initiateVMCall();
                handled = true;
            } else if (action.equals("hangup")) {
                mPhone.hangupActiveOrAll();
                handled = true;
            } else if (action.equals("hangup-all")) {
                mPhone.hangupAll();
                handled = true;
            } else if (action.equals("speed-dial")) {
                // Runs only when the request carries "speed-dial-entry" (findType non-zero);
                // otherwise handled stays false and the request is logged as invalid.
                if (req.findType("speed-dial-entry") != 0) {
                    String widgetName = req.findString("widget");
                    WindowController.sMe.showPhoneMainScreen();
                    int entry = req.findInt("speed-dial-entry");
                    // The IPC entry is 1-based and getEntry is 0-based, so entry 3 reads slot 2;
                    // with no entry there, the digit character '3' (entry + '0') is put into the
                    // dial field instead.
                    SpeedDialInfo entryInfo =
                        SpeedDialInfo.getEntry(entry-1);
                    if (entryInfo == null)
                        DialController.sMe.setPhoneNumber(
                            String.valueOf((char)(entry+'0')));
                    else if ((widgetName != null)
                             && (doesWheelClickDial() == false)
                             && widgetName.equals("wheel"))
                        LamePatentAvoidanceDialog.showLameDialog(entryInfo, 0);
                    else
                        entryInfo.dial();
                    handled = true;
                }
            } else if (action.equals("query-speed-dial-and-recent")) {
                // The two-message reply is attached to the request under "results".
                IPCMessage[] cplxReply = handleQuerySpeedDialAndRecent();
                req.addItem("results", cplxReply);
                handled = true;
            } else if (action.equals("lookup")) {
                WindowController.sMe.setLookupMode();
                WindowController.sMe.showPhoneMainScreen();
                handled = true;
            } else if (action.equals("call-log")) {
                WindowController.sMe.showPhoneMainScreen();
                WindowController.sMe.showCallLog();
                handled = true;
            } else if (action.equals("fdn-settings")) {
                WindowController.sMe.showPhoneMainScreen();
                WindowController.sMe.showFDNSettings(msg);
                // The IPC is kept open because it is handed to showFDNSettings together with the
                // FDN window.
                msg.setAutoComplete(false);
                handled = true;
            } else if (action.equals("hide-fdn-settings")) {
                FDNWindow.hideFromIPC();
                handled = true;
            } else if (action.equals("set-idle-mode-text")) {
                mIdleModeText = req.findString("idle-text");
                // A request without "idle-text" clears the stored text and counts as not handled,
                // but the preview is still refreshed to drop the old text.
                handled = (mIdleModeText != null);
                updatePreviewScreen();
            } else if (action.equals("sim-initiated-call")) {                
                String label = req.findString("alpha-label");
                CallInfo info =
                    PhoneController.getInstance().onSIMInitiatedCall(label);
                // The wait indicator stays up until CallTracker sends
                // kEventSIMInitiatedCallConnected.
                startPleaseWait(null);
                CallTracker.fireWhenConnected(
                    info,
                    new Event(this, kEventSIMInitiatedCallConnected));
                WindowController.sMe.showPhoneMainScreen();
                handled = true;
            } else if (action.equals("bring-to-foreground")) {

                // The push-to-talk bundle is brought forward if the first active line is
                // push-to-talk or any in-progress call in state 0 is; otherwise this app comes to
                // the foreground.
                PhoneController pc = PhoneController.getInstance();
                Vector infos = pc.getInProgressCalls();
                Bundle pushToTalk = null;
                // first check for active call - if one, we should handle
                // for ptt
                CallInfo activeLine = pc.getFirstActiveLine();
                if (activeLine != null
                    && activeLine.mIsPushToTalk == true) {
                    pushToTalk = Registrar.getPushToTalkBundle();
                } else {
                    int infoCount = 0;
                    if (infos != null)
                        infoCount = infos.size();
                    for (int i = 0; i < infoCount; i++) {
                        CallInfo info = (CallInfo)(infos.elementAt(i));
                        if (info.inCallState(0)
                            && info.mIsPushToTalk == true) {
                            pushToTalk = Registrar.getPushToTalkBundle();
                            break;
                        }
                    }
                }
                if (pushToTalk != null)
                    Registrar.bringToForeground(pushToTalk);
                else
                    bringToForeground();
                handled = true;
            } else if (action.equals("hf_select_device")) {
                String address = req.findString("address");

                BluetoothController.sMe.selectDevice(address);
                handled = true;
            } else if (action.equals("hf_svcconn")) {
                int status = req.findInt("status");
                int features = req.findInt("features");
                BluetoothController.sMe.hf_svcconn_event(status, features);
                handled = true;
            } else if (action.equals("hf_svcdisc")) {
                int status = req.findInt("status");
                BluetoothController.sMe.hf_svcdisc_event(status);
                handled = true;
            } else if (action.equals("hf_svcind")) {
                String address = req.findString("bt_address");
                int features = req.findInt("features");
                BluetoothController.sMe.hf_svcind_event(address, features);
                handled = true;
            } else if (action.equals("hf_audconn")) {
                int status = req.findInt("status");
                BluetoothController.sMe.hf_audconn_event(status);
                handled = true;
            } else if (action.equals("hf_auddisc")) {
                BluetoothController.sMe.hf_auddisc_event();
                handled = true;
            } else if (action.equals("hf_audind")) {
                int status = req.findInt("status");
                BluetoothController.sMe.hf_audind_event(status);
                handled = true;
            } else if (action.equals("hf_hold")) {
                // Hold commands act only while Bluetooth audio is connected; either way the
                // request counts as handled.
                if (BluetoothController.sMe.isAudioConnected() == true) {
                    int holdtype = req.findInt("hold_type");
                    DEBUG.p("hf_hold event received with type " + holdtype);
                    // rel held and accept other
                    // rel active and accept other
                    // hold active and accept other
                    // add a held call to the conversation
                    switch (holdtype) {
                    case 0:
                        PhoneController.sMe.releaseHeldOrRefuseWaiting();
                        break;
                    case 1:
                        PhoneController.sMe.hangupActivePickupHeld();
                        break;
                    // Hold type 2 with no call in progress is treated as a redial, and only while
                    // a failed call is on screen; audio is routed to speaker 3 first.
                    case 2:
                        if (PhoneController.sMe.getCountInProgressCalls() > 0)
                            PhoneController.sMe.holdActivePickupHeld();
                        else {
                            // must be redial
                            if (WindowController.sMe.showingFailedCall()) {
                                DEBUG.p("hf_hold being converted to hf_redial");
                                AudioRouteController.sMe.
                                    setPreferredSpeaker(3);
                                WindowController.sMe.sendOrRedialLastCall();
                            }
                        }
                        break;
                    case 3:
                        PhoneController.sMe.addHeldToConference();
                        break;
                    default:
                        break;
                    }
                }
                handled = true;
            } else if (action.equals("hf_hangup")) {             

                // A hangup acts on calls only while audio is both connected to and routed through
                // Bluetooth, or a call is ringing: call waiting swaps calls, ringing ignores the
                // incoming call, anything else hangs up. Otherwise it becomes an audio-transfer
                // request: reroute to speaker 3 if Bluetooth audio is already connected, or else
                // reconnect the last device, telling it whether a call is active or being set up.
                boolean  speakerIsBluetooth = false;
                if (AudioRouteController.getInstance().getActiveSpeaker() == 
                    3)
                    speakerIsBluetooth = true;
                boolean bluetoothAudioConnected = BluetoothController.sMe.isAudioConnected();
                if (speakerIsBluetooth == false)
                    DEBUG.p("BTController: hf_hangup BEFORE active speaker set!!!");
                if ((bluetoothAudioConnected == true && speakerIsBluetooth == true) ||
                    (PhoneController.sMe.hasRinging() == true)) {
                    // hangup  

                    if (PhoneController.sMe.hasCallWaiting()) {
                        DEBUG.p ("BTController: hf_hangup with call waiting: switching calls");
                        PhoneController.sMe.holdActivePickupHeld();
                    }
                    else if (PhoneController.sMe.hasRinging()) {
                        IncomingCallAlert.ignore();
                    }
                    else 
                        mPhone.hangupActiveOrAll();
                }
                else {
                    // reestablish bt connection
                    DEBUG.p ("BTController: Converting hf_hangup to hf_audconn");
                    if (bluetoothAudioConnected == true && speakerIsBluetooth == false) {
                        DEBUG.p ("BTController: hf_hangup setting speaker to bluetooth");
                        AudioRouteController.getInstance().
                            setPreferredSpeaker(3);
                    }
                    else {
                        BluetoothController.sMe.setManualTransferInProgress(true);
                        BluetoothController.sMe.connectToLastDevice(
                                                                    PhoneController.sMe.getCallActive()||PhoneController.sMe.getCallSetupStatus() > 0);
                    }

                }
                handled = true;
            } else if (action.equals("hf_redial")) {
                DEBUG.p("hf_redial event received");
                AudioRouteController.sMe.setPreferredSpeaker(3);
                WindowController.sMe.sendOrRedialLastCall();
                handled = true;
            } else if (action.equals("hf_voicetag")) {
                DEBUG.p("????? hf_voicetag event received");
                handled = true;
            } else if (action.equals("hf_dtmf")) {
                // Only the first character of "code" is used; it is sent on the call and echoed as
                // a local tone of the preferred length.
                String code = req.findString("code");
                char codeChar = code.charAt(0);
                PhoneController.sMe.dialDTMFCode(codeChar);
                playDTMFTone(codeChar);
                handled = true;
            } else if (action.equals("hf_answer")) {
                // Answers only when a call is ringing; otherwise the request is treated like the
                // transfer branch of hf_hangup.
                if (PhoneController.sMe.hasRinging() == true) {
                    AudioRouteController.sMe.setPreferredSpeaker(3);
                    IncomingCallAlert.answer();
                }
                else { // no active call - bt controller might have sent stray 
                    // answer from being out of sync

                    boolean  speakerIsBluetooth = false;
                    if (AudioRouteController.getInstance().getActiveSpeaker() == 
                        3)
                        speakerIsBluetooth = true;
                    boolean bluetoothAudioConnected = BluetoothController.sMe.isAudioConnected();
                    DEBUG.p("????? hf_answer event received with no active IncomingCallAlert");
                    DEBUG.p("BTController: Converting hf_answer to hf_audconn");
                    if (bluetoothAudioConnected == true && speakerIsBluetooth == false) {
                        DEBUG.p ("BTController: hf_hangup setting speaker to bluetooth");
                        AudioRouteController.getInstance().
                            setPreferredSpeaker(3);
                    }
                    else {
                        BluetoothController.sMe.setManualTransferInProgress(true);
                        BluetoothController.sMe.connectToLastDevice(
                                                                    PhoneController.sMe.getCallActive()||PhoneController.sMe.getCallSetupStatus() > 0);
                        
                    }
                }
                handled = true;
            } else if (action.equals("hf_gain")) {
                int gain = req.findInt("gain");
                BluetoothController.sMe.hf_gain_event(gain);

                handled = true;
            } else if (action.equals("hf_setgain")) {
                int gain = req.findInt("gain");
                BluetoothController.sMe.hf_setgain_event(gain);

                handled = true;
            } else if (action.equals("hs_conn")) {
                String address = req.findString("bt_address");
                BluetoothController.sMe.hs_conn_event(address);
                handled = true;
            } else if (action.equals("hs_disc")) {
                BluetoothController.sMe.hs_disc_event();
                handled = true;
            } else if (action.equals("change-splash-screen")) {
                // The bytes are decoded as PNG by changeSplashScreen; undecodable data leaves the
                // current image in place.
                byte[] image = req.findByteArray("data");
                changeSplashScreen(image);
                handled = true;
            } else if (action.equals("restore-splash-screen")) {
                 restoreSplashScreen();
                handled = true;
            } else if (action.equals("add-fdn-for-gprs")) {
                 FDNFunctions.sMe.addFDNEntryForGPRS(false);
                handled = true;
	    } else if (action.equals("low-battery-warning")) {
                 // Plays a fixed platform tone through the audio route controller.
                 AudioRouteController.sMe.playTone(1879048249);
                handled = true;
            }

            // Requests nobody handled are only logged; the case still returns true, so they are
            // never passed to the superclass.
            if (handled == false) {
                DEBUG.p("Telephone: invalid or malformed IPC request - " +
                        action);
            }
            return true;
        }
    } break;

    // Opens the emergency call window, passing on the Event carried in the argument.
    case -28: {
        WindowController.showEmergencyCallWindow(
            (Event)(event.argument));
        return true;
    }

    case kEventContactEditComplete: {
        WindowController.sMe.showPhoneMainScreen();
        return true;
    }

    // Asks the Contacts app to go to the entry whose phone field matches the call's number; its
    // reply arrives as kEventContactEditComplete, which returns to the phone main screen.
    case kEventContactCallInfoEdit: {
        IPCMessage i;

        i = new IPCMessage();
        i.addItem("type", "goto");
        i.addItem("queryfield", "phone");
        i.addItem("query", ((BaseCall)(event.argument)).mPhoneNumber);

        Registrar.sendMessage(
            "Contacts",
            i,
            new Event(this, kEventContactEditComplete));

        return true;
    }

    // Opens add-to-contacts with the call's formatted number; the on-add event, type 10, is
    // targeted at the call record itself.
    case kEventContactCallInfoAdd: {
        BaseCall info = (BaseCall)(event.argument);
        AddToContactsHelper addToCon = AddToContactsHelper.newPhoneInterface(1);
        addToCon.setPhone(0, PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber));
        addToCon.setOnAddEvent(new Event(info, 10));
        addToCon.show();
        return true;
    }

    // The hold/resume timer is told apart by its data value; every other timer event is treated as
    // the per-second call tick.
    case -26: {
        if (event.data == TIMER_HOLD_RESUME_DIALOG) {
            handleHoldResumeDialogTimer();
        } else {
            updatePhoneOdometer();
            updateTitleBarIcons();
            broadcastCallTick();
        }
        return true;
    }

    // Turns the radio back on, notifies NetworkStatus, records the user action in the reset log,
    // then shows alert 231.
    case kEventEnableWirelessAfterFailedCall: {
        Hardware.enableRadio(true);
    	(new Event(NetworkStatus.instance(), 100)).sendToTarget();
        // Send a reset log event
        resetLogEntry("usr wireless on (phone app)");
        NETDEBUG.p("xxx user turned wireless on (phone app)");
        showAlert(231, this);
        return true;
    }

    // Only a String argument naming a store that ends in kStrPhoneSettingsDB restores the
    // odometer; other arguments are ignored but the event is still consumed.
    case -23: {
        if ((event.argument != null)
            && (event.argument instanceof String)) {
            String dsName = (String)(event.argument);
            if (dsName.endsWith(kStrPhoneSettingsDB))
                PhoneUtils.restoreOdometer();
        }
        return true;
    }
    }

    // Types not matched above, and -34 requests for another provider, are left to Application.
    return super.receiveEvent(event);
}

/**
 * Sends a "generic-event" entry to the "ResetLog" target with no reply event, so nothing waits on
 * the result.
 */
static private final void resetLogEntry(String usrEvent) {
    IPCMessage msg = new IPCMessage();
    msg.addItem("event","generic-event");
    msg.addItem("event-name", usrEvent);
    Registrar.sendMessage("ResetLog", msg, null);
}

/**
 * Switches to the phone screen only when DialController accepted the key; returning false lets the
 * launcher handle it.
 */
public final boolean handleLauncherMenuShortcut(char key) {
    if (DialController.sMe.dialShortcut(key)) {
        WindowController.sMe.showPhoneMainScreen();
        return true;
    } else {
        return false;
    }
}

/**
 * Handles phone: and tel: URLs; the main screen always opens, but a number is placed in the dial
 * field only when parseTelURL returns one.
 */
public final void openURL(URL url) {
    String strLabel = PhoneUtils.parseTelURL(url);
    WindowController.sMe.showPhoneMainScreen();
    if (strLabel != null)
        DialController.sMe.setPhoneNumber(strLabel);
}

public final void renderSplashScreen(View view, Pen pen) {
    NETDEBUG.p("+Telephone.renderSplashScreen");

    String[] lines = getIdleModeTextLines();

    mCallForwardText.setVisible(mShowConditionalCallForwardingActive);

    if (StringUtils.isEmpty(lines[0])) {
        mIdleTextMultiLineContainer.hide();
        mIdleTextSingleLineContainer.hide();
    } else {
        if (StringUtils.isEmpty(lines[1])) {
            mIdleTextMultiLineContainer.hide();
            mIdleTextSingleLineContainer.show();
            Font font = mIdleTextSingleLine.getFont();
            mIdleTextSingleLine.setText(
                StringUtils.truncate(
                    lines[0],
                    view.getWidth(),
                    font,
                    2));
        } else {
            mIdleTextMultiLineContainer.show();
            mIdleTextSingleLineContainer.hide();
            Font font = mIdleTextMultiLine[0].getFont();
            for (int i = 0; i < lines.length; i++) {
                if (!StringUtils.isEmpty(lines[i]))
                    mIdleTextMultiLine[i]
                        .setText(StringUtils.truncate(
                            lines[i],
                            view.getWidth(),
                            font,
                            2));
                else mIdleTextMultiLine[i].setText("");
            }
        }
    }

    mSplashScreen.paint(view, pen);
}

/**
 * Used at construction; when the active theme has no "chooser-phone-splash-screen" bitmap, the
 * resource image is kept.
 */
private final void changeSplashScreen() {
    byte[] buffer = ThemeManager.getActiveTheme().getBitmapData("chooser-phone-splash-screen");
    if (buffer != null)
        changeSplashScreen(buffer);
}

/**
 * Swaps the image only when the splash screen's first child is an ImageView, saving the original
 * on the first swap; any exception from decoding or setting is swallowed, leaving the screen
 * unchanged.
 */
private final void changeSplashScreen(byte[] image) {
    if (mSplashScreen == null)
        return;
    Bitmap bm;
    try {
        bm = ImageCodec.decodePNG(image);
        if (bm != null) {
            View v = mSplashScreen.getFirstChild();
            if (v instanceof ImageView) {
                ImageView imgView = (ImageView)v;
                if (mOriginalSplashBitmap == null)
                    mOriginalSplashBitmap = imgView.getImage();
                imgView.setImage(bm);
                updatePreviewScreen();
            }
        }
    } catch (Exception e) {
    }
}

/**
 * Needs both the splash screen and a saved original, so it does nothing before the first
 * successful change; exceptions are swallowed.
 */
private final void restoreSplashScreen() {
    if ((mSplashScreen == null)
        || (mOriginalSplashBitmap == null))
        return;
    try {
        View v = mSplashScreen.getFirstChild();
        if (v instanceof ImageView) {
            ImageView imgView = (ImageView)v;
            imgView.setImage(mOriginalSplashBitmap);
            updatePreviewScreen();
        }
    } catch (Exception e) {
    }
}


/**
 * Starts the per-second tick and shows the new call's duration in the title bar straight away.
 */
private final void newCall() {
    mTimer.start();
    updateTitleBarIcons();
}

private final void callTerminated() {
// only do this on the last call disconnect
    if (WindowController.sMe.doesUIHaveInProgressCall() == false) {
        mTimer.stop();
        // Odometers are persisted when the last call ends, so time counted during the calls is
        // kept.
        PhoneUtils.saveAllOdometers(true);
        updateTitleBarIcons();

        // no calls are left, so stop showing conditional call forwarding
        mShowConditionalCallForwardingActive = false;
        updatePreviewScreen();         
    }
}

static final RingToneObject getDefaultCallRingtone() {
    return ToneGallery.getDefaultCallRingTone();
}

static final RingToneObject getDefaultVMRingtone() {
    return ToneGallery.getDefaultVoicemailRingTone();
}

/**
 * Zeroes the odometer and saves it, then redraws the preview that shows it.
 */
final void resetPhoneOdometer() {
    PhoneUtils.setOdometer(0);
    PhoneUtils.saveOdometer(false);
    updatePreviewScreen();
}

/**
 * A single slot: a new event replaces the previous one, and null stops notifications.
 */
final void setOdometerUpdateEvent(Event event) {
    mOdometerUpdateEvent = event;
}

/**
 * Duplicates are allowed; a listener registered twice receives two events per tick.
 */
final void registerForCallTick(Listener listener, int eventType) {
    mCallTickEvents.addElement(new Event(listener, eventType));
}

/**
 * Removes only the first registration whose target is the listener, then stops; a second
 * registration for the same listener stays.
 */
final void unregisterForCallTick(Listener listener) {
    int i = 0, s = mCallTickEvents.size();
    for (; i < s; i++)
        if (((Event)(mCallTickEvents.elementAt(i))).target == listener) {
            mCallTickEvents.removeElementAt (i);
            return;
        }
}

/**
 * Falls back to resource string 80 when the SIM supplies no voicemail alpha tag or an empty one.
 */
final String getVMAlphaTag() {
    String ret = Hardware.getPhoneInterface().getVoiceMailNumberAlphaTag();
    if ((ret == null) || (ret.length() == 0))
        ret = sMe.getString(80);
    return ret;
}

final void showHoldAlert() {
    showHoldResumeDialog(276);
}

final void showResumeAlert() {
    showHoldResumeDialog(277);
}

final void showConferencingAlert() {
    showHoldResumeDialog(280);
}

/**
 * Hides any shown hold/resume dialog, shows the new alert, clears the pending-hide flag and starts
 * a 2000 ms timer. A dismiss 500 ms later only sets the flag and the dialog goes at 2000 ms; a
 * dismiss after 3000 ms hides it at once.
 */
private final void showHoldResumeDialog(int alertID) {
    if (mHoldResumeDialog != null)
        mHoldResumeDialog.hide();
    mHoldResumeDialog = getAlert(alertID,null);
    mHoldResumeDialog.show();
    mHideHoldResumeDialog = false;

    mHoldResumeDialogTimer =
        new Timer(
            MIN_HOLD_RESUME_DIALOG_TIME,
            false,
            this,
            TIMER_HOLD_RESUME_DIALOG,
            null);
    mHoldResumeDialogTimer.start();
}

/**
 * Clears the timer field before calling dismissHoldResumeAlert, so that call sees no running timer
 * and really hides the dialog; re-entering the monitor is allowed because Java locks are
 * reentrant.
 */
private final void handleHoldResumeDialogTimer() {
    synchronized (this) {
        mHoldResumeDialogTimer = null;
        if (mHideHoldResumeDialog)
            dismissHoldResumeAlert();
    }
}

/**
 * Defers the hide while the minimum-time timer runs; the check and flag set are synchronized so a
 * firing timer cannot slip between them.
 */
final void dismissHoldResumeAlert() {
    synchronized (this) {
        if (mHoldResumeDialogTimer != null) {
            mHideHoldResumeDialog = true;
            return;
        }
    }
    if (mHoldResumeDialog != null)
        mHoldResumeDialog.hide();
    mHoldResumeDialog = null;
}

/**
 * Error alerts are not tracked, so each call shows a fresh alert and nothing dismisses it from
 * here.
 */
final void showHoldErrorAlert() {
    getAlert(278, null).show();
}

final void showResumeErrorAlert() {
    getAlert(279, null).show();
}

final void showConferencingErrorAlert() {
    getAlert(281, null).show();
}

/**
 * Stays on until callTerminated sees the last call end.
 */
final void showConditionalCallForwardingActive() {
    mShowConditionalCallForwardingActive = true;
    updatePreviewScreen();
}

static final void onSecondaryWindowShow() {
    WindowController.sMe.onSecondaryWindowShow();
}

static final void onSecondaryWindowHide(Window w) {
    WindowController.sMe.onSecondaryWindowHide(w);
}    

/**
 * Sends a copy of each stored template so the template can be sent again on the next tick.
 */
private final void broadcastCallTick() {
    int i = 0, s = mCallTickEvents.size();
    for (; i < s; i++)
        new Event((Event)(mCallTickEvents.elementAt(i))).sendToTarget();
}

public static final void showPhoneMainScreen() {
    WindowController.sMe.showPhoneMainScreen();
}

/**
 * Any preference value above 0 enables it; the default is 0, so it is off unless set.
 */
public static final boolean doesWheelClickDial() {
    boolean r = false;
    if (Preferences.getIntValue("phonechop-wheelclickdials", 0) > 0)
        r = true;
    return r;
}

/**
 * Read from system Settings, not Preferences; off unless "sideways-dpad" is above 0.
 */
public static final boolean enableTMOSidewaysDPad() {
    boolean r = false;
    if (Settings.getIntValue("sideways-dpad", 0) > 0)
        r = true;
    return r;
}

/**
 * The default is 1 (on) unless the "mute_shortcut_default_off" option exists, which makes it 0; a
 * stored preference overrides either default. With the option and no stored value, getIntValue
 * returns 0 and the result is false.
 */
public static final boolean getSettingLeftShoulderMute() {
    boolean r = false;
    int nSubtract = Config.hasOption("mute_shortcut_default_off") ? 1 : 0;
    if (Preferences.getIntValue(kSetting_MuteShoulder, 1-nSubtract) > 0)
        r = true;
    return r;
}

public static final boolean getSettingRightShoulderSpeakerphone() {
    boolean r = false;
    if (Preferences.getIntValue(kSetting_SpeakerphoneShoulder, 1) > 0)
        r = true;
    return r;
}

/**
 * The configuration option gates the preference entirely: without "show_voicemail_hints" the
 * result is false even if the preference is 1.
 */
public static final boolean getShowVoiceMailHints() {
    if (!Config.hasOption("show_voicemail_hints"))
        return false;

    boolean r = false;
    if (Preferences.getIntValue(kSetting_ShowVoiceMailHints, 1) > 0)
        r = true;
    return r;
}

/**
 * Applies the phone overlay only when chopOverlay is true; otherwise no overlay is passed.
 */
public static final char translateKey(int keyid, boolean chopOverlay) {
    return (char)KeyboardManager.translateKey(
        keyid,
        0,
        chopOverlay ? KeyboardManager.OVERLAY_PHONECHOP : null);
}

/**
 * Converts the event to a DialController key and then to its numeric character.
 */
public static final char dialKeyForEvent(Event event) {
    return DialController.DCKeyToNumeric(DialController.eventToDCKey(event));
}

// intentionally empty
static final void setBacklightModeNormal() {
}

static final void setBacklightModeDialpad() {
}

/**
 * Runs first in the constructor so the call-tick vector exists before anything can register or
 * broadcast.
 */
private final void initializeFields() {
    this.mCallTickEvents = new Vector();
}

/**
 * sMe and the unlabeled string are set before any other setup, so code run later in this
 * constructor that reads Telephone.sMe finds it set. The splash views are resolved before
 * changeSplashScreen and updatePreviewScreen use them.
 */
public Telephone() {
    initializeFields();

    sMe = this;
    sUnlabeledString = getString(-9019);

    mIcon_Small = getBitmap(90);

    // splash screen
    mSplashScreen =
        getResources().getSplashScreen(-1008);

    // Views are found by ID inside the splash-screen resource, and the casts assume those IDs have
    // the given view types.
    mCallForwardText =
        (StaticTextBox)(mSplashScreen.getDescendantWithID(8));

    mIdleTextSingleLineContainer =
        (Container)(mSplashScreen.getDescendantWithID(3));
    mIdleTextSingleLine =
        (StaticText)(mIdleTextSingleLineContainer.getDescendantWithID(2));

    mIdleTextMultiLineContainer =
        (Container)(mSplashScreen.getDescendantWithID(7));
    // Three rows, matching the three entries getIdleModeTextLines returns.
    mIdleTextMultiLine = new StaticText[3];
    mIdleTextMultiLine[0] =
        (StaticText)(mIdleTextMultiLineContainer.getDescendantWithID(4));
    mIdleTextMultiLine[1] =
        (StaticText)(mIdleTextMultiLineContainer.getDescendantWithID(5));
    mIdleTextMultiLine[2] =
        (StaticText)(mIdleTextMultiLineContainer.getDescendantWithID(6));

    changeSplashScreen();

    // One-second timer targeting this app; it stays stopped until newCall starts it.
    mTimer = new Timer(1000, true, this);
    mPhone = PhoneController.getInstance();

    // Register for call events.
    mPhone.registerForNewCallEvent(this, kEventNewCall);
    mPhone.registerForCallTerminatedEvent(this, kEventCallTerminated);

    CallLog.getCallLog().registerForCallLogChangedEvent(
        this, kEventCallLogChanged);

    // Register our ability to service two URL schemes - phone: and tel:.
    Registrar.registerURLSchemeHandler("phone:");
    Registrar.registerURLSchemeHandler("tel:");

    // Register as a provider for the Telephone app's IPC target.
    Registrar.registerProvider("telephone", this, kWhat_TelephoneService);

// register this component as a ptt service
    PTTServices ptt = PTTServices.getInstance();
    ptt.registerPTTService();


    // settings DB that holds the odometer
    SettingsDB sdb = new SettingsDB(kStrPhoneSettingsDB, true);
    sdb.setAutoSyncNotifyee(this);
    PhoneUtils.setOdometerSettingsDB(sdb);

    Hardware.getPhoneInterface().registerForNetworkRegistrationChanged(
        this, kEventRegistrationChanged);    
    Hardware.getPhoneInterface().registerForEarlySIMReady(
        this, kEventSIMReady);    

    NotificationManager.registerActivityIcon(
        "bluetooth_active",
        Bitmaps.get(-14011),
        Bitmaps.get(-14011));

    NotificationManager.registerPendingIcon(
        1,
        "call-forwarding",
        Bitmaps.get(-1178),
        Bitmaps.get(-1179));

	// create the singletons up front
	DialScreen.getInstance();
	LookupScreen.getInstance();
	WindowController.getInstance();
	DialController.getInstance();
	PhoneController.getInstance();
	FDNFunctions.getInstance();
	AudioRouteController.getInstance();
	//Bluetooth
        BluetoothController.getInstance();
    
      // Loads an optional test hook by name; any Throwable, including the class being absent, is
      // ignored so startup continues.
      try {
	 Class testInterface = 
	 Class.forName("apps.telephone.TEST_TelephoneTestInterface");
	 testInterface.newInstance();
      } catch (Throwable t) {
      }
    // Runs after BluetoothController and AudioRouteController have been created above.
    AudioRouteController.sMe.setInitialAudioRoute();

    updateTitleBarIcons();
    updateCallForwardingAlert();    

    // Event -54 reloads speed-dial entries from flash in receiveEvent; quit removes this
    // registration.
    Application.registerForEvent(this, -54);
    Application.registerForEvent(this, -77);

    // First render of the preview, after every view, setting and registration above is in place.
    updatePreviewScreen();
}

/**
 * Returns true for the dial actions, "show", "show-from-chooser" and "send-dtmf", and false for
 * any other action, which the caller then logs. For a placed call, auto-complete is turned off and
 * the reply is finished by the kEventDial*Connected case of receiveEvent.
 */
private final boolean handleNumberIPCAction(String action, String number, IPCIncoming msg) {

    boolean handled = false;

    if (action.equals("dial") ||
        action.equals("hf_dial") ||
        action.equals("dial-show-pad") ||
        action.equals("dial-return-to-sender")) {

        
        WindowController.sMe.showPhoneMainScreen();
        String widgetName = msg.getMessage().findString("widget");
        // Same wheel rule as the speed-dial action: the wheel widget dials only when wheel-click
        // dialing is on.
        if ((widgetName != null) &&
            (doesWheelClickDial() == false) &&
            widgetName.equals("wheel")) {
            LamePatentAvoidanceDialog.showLameDialog(number);
        } else {
            //set the audio route to bt headset if it's a hf_dial
            if (action.equals("hf_dial")) {
                // A hands-free number starting with '>' or '!' names a 1-based speed-dial slot:
                // ">2" reads getEntry(1) and dials its number, while an empty slot yields "" so no
                // call is made and "unspecified" is reported.
                if (number.startsWith(">") || number.startsWith("!")) {
                    //Get the speed dialing number
                    int entry = StringUtils.toInt(number.substring(1,number.length()));
                    SpeedDialInfo entryInfo =
                        SpeedDialInfo.getEntry(entry-1);
                    if (entryInfo != null)
                        number = entryInfo.getPhoneNumber();
                    else
                        number = "";
                }
                AudioRouteController.sMe.setPreferredSpeaker(3);  
            }

            CallInfo i = null;
            // An empty number skips initiateCall, so i stays null and the error path runs.
            if (number.length() > 0)
                i = mPhone.initiateCall(number);
       
            if (i == null)
                msg.getMessage().addItem("error", "unspecified");
            else {
                // Marks the call to force num lock while it is in progress.
                if (action.equals("dial-show-pad"))
                    i.setForceNumLockInCall();

                // for dial-return-to-sender, we want to add a listener
                // so that when the outgoing call ends, we bring the sender
                // to the foreground.

                if (action.equals("dial-return-to-sender"))
                    CallTracker.fireWhenConnected(
                        i,
                        new Event(
                            this,
                            kEventDialReturnToSenderConnected,
                            0,
                            0,
                            msg));
                else CallTracker.fireWhenConnected(
                    i,
                    new Event(
                        this,
                        kEventDialIPCConnected,
                        0,
                        0,
                        msg));
                // The reply is completed later, in the connected-event case of receiveEvent.
                msg.setAutoComplete(false);
            }
        }
        handled = true;
    } else if (action.equals("show")) {
        WindowController.sMe.showPhoneMainScreen();
        DialController.sMe.setPhoneNumber(number);
        handled = true;
    } else if (action.equals("show-from-chooser")) {
        WindowController.sMe.showPhoneMainScreen();
        DialController.sMe.setPhoneNumberFromChooser(number);
        handled = true;
    } else if (action.equals("send-dtmf")) {
        DEBUG.p("Telephone send-dtmf: " + number);
        CallInfo activeLine = mPhone.getFirstActiveLine();
        // With no active line the error is added and the IPC auto-completes; otherwise the
        // post-dial sender completes it.
        if (activeLine == null) {
            DEBUG.p("Telephone send-dtmf: no phone call");
            msg.getMessage().addItem("error", "no-phone-call");
        } else {
            // because this request is suspendable, we let the
            // post dial sender own when this IPC completes

            activeLine.appendToDTMFPostDial(
                number,
                new Event(
                    this,
                    kEventDTMFPostDialComplete,
                    0,
                    0,
                    msg));

            msg.setAutoComplete(false);
        }
        handled = true;
    }

    return handled;
}

/**
 * Puts the chooser's key IDs into the dial field rather than a number string.
 */
private static final void handleShowFromChooser(int[] keyidarray) {
    WindowController.sMe.showPhoneMainScreen();
    DialController.sMe.setPhoneNumberKeycodesFromChooser(keyidarray);
}

/**
 * Builds a two-part reply: [0] holds parallel label, shortcut and icon arrays for each non-null
 * speed-dial slot, and [1] holds recent-call labels, numbers, icons and the "vmRecent" flag.
 * Arrays are added as null when there are no entries.
 */
private final IPCMessage[] handleQuerySpeedDialAndRecent() {
    // message to contain speed dial
    IPCMessage msgSpeedDial = new IPCMessage();
    // message to contain recent calls
    IPCMessage msgRecent = new IPCMessage();
    SpeedDialInfo[] list = SpeedDialInfo.getInfos();    

    // count the number of valid entries in the speed dial list
    int i, j, n = 0;
    for (i = 0; i < list.length; i++) {
        if (list[i] != null)
            n++;
    }

    // get speed dial data
    String[] strSpeedDialLabels = null;
    int[] intSpeedDialShortcuts = null;
    int[] intSpeedDialIcons = null;
    if (n > 0) {
        strSpeedDialLabels = new String[n];
        intSpeedDialShortcuts = new int[n];
        intSpeedDialIcons = new int[n];
        for (i = 0, j = 0; i < list.length; i++) {
            if (list[i] != null) {
                String strTmp = list[i].mFavoriteLabel;
                if (strTmp.equals(""))
                    strTmp = sMe.getString(222);
                strSpeedDialLabels[j] = strTmp;
                intSpeedDialShortcuts[j] = list[i].mShortcut;
                // Icon index is the shortcut's offset from '1', so shortcut '3' gives icon 2.
                intSpeedDialIcons[j] = (list[i].mShortcut - '1');
                j++;
            }
        }
    }
    // add speed dial data
    msgSpeedDial.addItem("speedDialLabels", strSpeedDialLabels);
    msgSpeedDial.addItem("speedDialShortcuts", intSpeedDialShortcuts);
    msgSpeedDial.addItem("speedDialIcons", intSpeedDialIcons);

    // get recent call data
    Vector vLabels = new Vector();
    Vector vNumbers = new Vector();
    Vector vIcons = new Vector();
    Vector vCallInfos = new Vector();
    String[] strRecentLabels = null;
    String[] strRecentNumbers = null;
    int[] intRecentIcons = null;
    CallLog.getUniqueRecentCalls(vLabels, vNumbers, vIcons, vCallInfos);
    // Only the label, number and icon vectors are checked for matching sizes; a mismatch aborts
    // the query with an exception.
    if (!((vLabels.size() == vNumbers.size()) && (vNumbers.size() == vIcons.size())))
        throw new RuntimeException("Invalid recent call data.");
    n = vLabels.size();
    if (n > 0) {
        strRecentLabels = new String[n];
        strRecentNumbers = new String[n];
        intRecentIcons = new int[n];
        for (i = 0; i < n; i++) {
            strRecentLabels[i] = (String)vLabels.elementAt(i);
            strRecentNumbers[i] = (String)vNumbers.elementAt(i);
            intRecentIcons[i] = ((Integer)vIcons.elementAt(i)).intValue();
        }
    }
    // add recent call data
    msgRecent.addItem("recentLabels", strRecentLabels);
    msgRecent.addItem("recentNumbers", strRecentNumbers);
    msgRecent.addItem("recentIcons", intRecentIcons);
    // 1 if the most recent call-log entry is voicemail, else 0.
    msgRecent.addItem("vmRecent", (CallLog.voiceMailMostRecent()) ? 1 : 0);

    // put both in array for complex reply back to IPC message    
    IPCMessage[] cplxReply = new IPCMessage[2];
    cplxReply[0] = msgSpeedDial;
    cplxReply[1] = msgRecent;
    return cplxReply;
}

/**
 * Chooses which call's duration the title bar shows: the multi-party call unless it is in state 3;
 * otherwise the last in-progress call in state 2 wins. Only when nothing is chosen yet does the
 * first in-progress call count, and only if it is in neither state 0 nor 1; a multi-party call in
 * state 3 is still shown when no call is in state 2. Nothing chosen clears the duration.
 */
private final void updateTitleBarIcons() {
    // from most important to least
    BaseCall infoToDisplay = mPhone.getMultiPartyCall();
    if (infoToDisplay == null
        || infoToDisplay.inCallState(3)) {
        Vector infos = mPhone.getInProgressCalls();
        int i = 0, s = infos.size();
        CallInfo info;
        for (; i < s; i++) {
            info = (CallInfo)(infos.elementAt(i));
            if (info != null
                && info.inCallState(2)) {
                infoToDisplay = info;
            }
        }
        if (infoToDisplay == null
            && s > 0) {
            // just anything.
            info = (CallInfo)(infos.elementAt(0));
            if (info.inEitherCallState(0,
                1) == false)
                infoToDisplay = info;
        }
    }

    if (infoToDisplay != null) {
        String strDuration = infoToDisplay.getDurationAsStringShort();
        NotificationManager.phoneCallDurationChanged(strDuration);
    } else NotificationManager.phoneCallDurationChanged(null);
}

/**
 * Mirrors the unconditional-forward flag into the pending icon registered in the constructor.
 */
static final void updateCallForwardingAlert() {
    boolean bShouldShow = Hardware.getPhoneInterface().getForwardUnconditionalFlag();
    NotificationManager.setPendingIconVisible(
        1,
        "call-forwarding",
        bShouldShow, false);
}

/**
 * Adds one unit per tick only while a call is active or held, so ringing and dialing time is not
 * counted.
 */
private final void updatePhoneOdometer() {
    if (mPhone.hasActiveOrHeldCall()) {
        PhoneUtils.increaseOdometer(1);
        updatePreviewScreen();
        if (mOdometerUpdateEvent != null)
            new Event(mOdometerUpdateEvent).sendToTarget();
    }
}
   
private final String[] getIdleModeTextLines() {
    Phone phoneCall = Hardware.getPhoneInterface();

    // 1. standard info: ons vs. spn
    String ons = phoneCall.getOperatorAlpha();
    String spn = phoneCall.getSPN();
    int regStatus = phoneCall.getRegistrationStatus();
    boolean isSPNActivated = phoneCall.isSIMServiceActivated(16);
    boolean isInHomePLMN = (regStatus == 1);
    boolean isManualSelectionMode = !phoneCall.isOperatorSelectAutomatic();
    boolean isRegistered = phoneCall.isRegisteredToNetwork();
    NETDEBUG.p(new StringBuffer().append("Telephone.GetIdleModeTextLines: ons is '").append(ons).append('\'').toString());

    String[] ret = new String[3];
    if (! isRegistered) {
        if (!Hardware.isRadioEnabled() || !GSMSecurity.isSIMStatusSufficientForGSMRegistration())
            ret[0] = null;
        else {
            if (phoneCall.shouldDisplayNoService())
                ret[0] = getString(89);
            else
                ret[0] = getString(289);
        }

        if (isManualSelectionMode && ret[0] != null)
            ret[0] = new StringBuffer().append(ret[0]).append(' ').append(getString(288)).toString();
    } else if ((ons != null) && (spn != null)
               && isSPNActivated && !isInHomePLMN
               && !ons.equals(spn)) {
        // display both lines - we're out of our home PLMN
        ret[0] = ons;
        ret[1] = spn;
    } else if ((spn != null) && isSPNActivated) {
        // else only show spn
        ret[0] = spn;
    } else {
        // last else only show ons
        ret[0] = ons;
    }

    // 2. idle text goes on the first free line
    if ((mIdleModeText != null)
        && (mIdleModeText.length() > 0)) {
        if (ret[0] == null)
            ret[0] = mIdleModeText;
        else if (ret[1] == null)
            ret[1] = mIdleModeText;
        else ret[2] = mIdleModeText;
    }

    phoneCall.setStandbyTextLine(ret[0]);

    return ret;
}

private final void onRegistrationChanged() {
    String standbyLine0 = Hardware.getPhoneInterface().getStandbyTextLine();
    String[] newLines = getIdleModeTextLines();

    // update header if line 0 has changed
    if (
        (StringUtils.isEmpty(standbyLine0)
         && !StringUtils.isEmpty(newLines[0])) ||
        !StringUtils.equalsHandleNulls(standbyLine0, newLines[0])) {

        EventManager.processEvent(new Event(-124));
    }
}

/**
 * A null cancel event is passed for SIM-initiated calls.
 */
static final void startPleaseWait(Event cancelEvent) {
    WindowController.sMe.startPleaseWait(cancelEvent);
}

static final void stopPleaseWait() {
    WindowController.sMe.stopPleaseWait();
}
}
