/*
 * Tracks one telephone call: its line, state, numbers, contact name, icons, ringtone, post-dial
 * DTMF digits and conference membership. Modem reports arrive as DriverCallInfo objects through a
 * constructor and update(), which map the driver state onto a call state, follow conference joins
 * and leaves, restart the start time on connect and broadcast changes. Contact details come from
 * asynchronous IPC lookups to the "Contacts" service, whose replies return through receiveEvent.
 * Calls rebuilt by unserialize from stored history wait in static fields so the queue drives one
 * lookup at a time. Post-dial digits play one per event, pausing on ',' and waiting on a user
 * prompt at ';', with one prompt shared by all calls.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Hardware;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

final class CallInfo extends BaseCall implements TelephoneEvents {
    /**
     * Zero-based line index; locally created calls hold -1 until a line is set.
     */
    private int mLine;
    /**
     * Conference this call belongs to, or null when it stands alone.
     */
    private MultiPartyCall mMultiParty;

    /**
     * Only one post-dial prompt exists across all calls; sAlertCallInfo names its owner so a
     * hangup hides the prompt only when the owner ends.
     */
    private static AlertWindow sAlert;
    private static CallInfo sAlertCallInfo;

    //
    // Stuff to track the information about one phone call

    private String mDTMFPostDial;

    /**
     * Created on the first ',' pause and reused; dropped when the post-dial string finishes or its
     * prompt is cancelled.
     */
    private TimerWrapper mPostDialTimer;
    /**
     * Listener and event type told about each tone or pause that nextPostDialChar sends.
     */
    private Listener mPostDialEventL;
    private int mPostDialEventT;
    /**
     * Answered with an AsyncResult when the post-dial digits finish, are cancelled or find no call
     * left.
     */
    private Event mDTMFFinishEvent;
    /**
     * Keeps mute and unmute calls paired so the microphone is unmuted only if this call muted it.
     */
    private boolean mMicMutedForDTMF;

    /**
     * Event types handled by receiveEvent; kEventContactUpdated is public so other code can ask
     * this call to look up its contact again.
     */
    private final static int kEventQueryComplete = 0;
    private final static int kEventQueryRingtoneComplete = 1;
    private final static int kEventDTMFPlayed = 2;
    private final static int kEventPostDialTimer = 3;
    private final static int kEventQueryTimeout = 4;
    private final static int kEventContactsRetry = 5;

    private final static int kEventToneFinished = 6;
    public static final int kEventContactUpdated = 10;

    /**
     * One ',' in the post-dial string pauses 3000 ms; the Contacts retry and the ringtone lookup
     * timeout are both 500 ms.
     */
    private static final int kPauseDelayMsecs = 3000;
    private static final int kContactsRetryMsecs = 500;
    private static final int kQueryTimeoutMsecs = 500;

    //
    // Calls read back from the history wait here for their contact lookups

    private static Stack sUnserializeQueryQueue;
    /**
     * Call whose lookup is outstanding; null means the queue is idle, which is how
     * addToUnserializeQueryQueue knows to start it.
     */
    private static CallInfo sPendingUnserializeQuery;
    /**
     * Shared retry timer aimed at the call that was pending when it was created; set to null once
     * a lookup is sent so a later wait builds a new one.
     */
    private static TimerWrapper sContactsServiceRetryTimer;

    /**
     * The call is pushed even when it becomes the pending query, so it stays in the stack where
     * dispatchNextUnserializeQueryQueue can copy results to it.
     */
    static private final void addToUnserializeQueryQueue(CallInfo callInfo) {
        if (sUnserializeQueryQueue == null)
            sUnserializeQueryQueue = new Stack();

        sUnserializeQueryQueue.push(callInfo);
        if (sPendingUnserializeQuery == null) {
            sPendingUnserializeQuery = callInfo;
            startUnserializeQueryQueue();
        }
    }

    /**
     * When the Contacts service is not registered yet, the timer fires kEventContactsRetry at the
     * pending call, whose receiveEvent calls this method again every 500 ms until the service
     * appears.
     */
    static private final void startUnserializeQueryQueue() {
        if (sPendingUnserializeQuery != null) {
            if (Registrar.serviceExists("Contacts")) {
                sPendingUnserializeQuery.queryForContactName(false);
                sContactsServiceRetryTimer = null;
            } else {
                if (sContactsServiceRetryTimer == null) {
                    sContactsServiceRetryTimer = new TimerWrapper(sPendingUnserializeQuery,
                            kEventContactsRetry, 
                            kContactsRetryMsecs);
                }
                sContactsServiceRetryTimer.start();
            }
        }
    }

    /**
     * Runs after each reply. A found contact is copied to every queued call whose number matches
     * by stripped comparison; e.g. three history entries for the same number, the first pending,
     * all three get the name, are skipped when popped, and the empty stack then broadcasts one
     * call log change. Popping is last in, first out.
     */
    static private final void dispatchNextUnserializeQueryQueue() {

        // First extract the result for the query we just got.  There might be
        // more queries in the queue that had the same phone number.  If that's 
        // the case then copy over all the info to all of the related queries

        if (sPendingUnserializeQuery != null) {
            if (sPendingUnserializeQuery.mHasContactInfo) {
                for (int i = 0, n = sUnserializeQueryQueue.size(); i < n; i++) {
                    CallInfo callInfo = (CallInfo) sUnserializeQueryQueue.elementAt(i);
                    if (callInfo.mDialedNumber != null && PhoneUtils.compareStrippedPhoneNumbers(sPendingUnserializeQuery.mDialedNumber, callInfo.mDialedNumber))
                        callInfo.copyContactInfoFrom(sPendingUnserializeQuery);
                }
            }
            sPendingUnserializeQuery = null;
        }

        // Start the next query

        if (sUnserializeQueryQueue != null) {
            for (;;) {
                if (sUnserializeQueryQueue.empty()) {
                    // Tell listeners that the call log changed
                    CallLog.getCallLog().broadcastCallLogChanged();

                    // Dropping the stack lets the next addToUnserializeQueryQueue start a new one.
                    sUnserializeQueryQueue = null;
                    break;
                }
                CallInfo callInfo = (CallInfo) sUnserializeQueryQueue.pop();
                if (!callInfo.mHasContactInfo) {
                    sPendingUnserializeQuery = callInfo;
                    callInfo.queryForContactName(false);
                    break;
                }
            }
        }
    }

    final boolean isSameCall(DriverCallInfo dci) {
        // An outgoing call still in state 1 with no number known matches any outgoing driver
        // report, which is how a call made by alpha label alone is tied to its modem line.
        if (!mIsIncoming && !dci.isMT && mDialedNumber == null && inCallState(1)) {
            // an outgoing call without a known number matches any outgoing call
            return true;
        }
        else {
            return dci.isMT == mIsIncoming && StringUtils.equalsHandleNulls(mDialedNumber, dci.number);
        }
    }

    /**
     * A reason passed in is kept only if none was recorded; with none at all the modem cause code
     * is asked for. The reason picks which end tone plays; reasons 2 and 6 count as played without
     * playing one. State 0 then becomes 5, which serialize records as missed, and other states
     * become 4 with the call length set. Finally the call leaves its conference, hides its own
     * prompt, tells PhoneController and broadcasts.
     */
    final void changeStateHangup(int reason) {
        boolean tonePlayed = false;

        if (inCallState(4)) // already hung up
            return;

        if (mHangupReason == 0)
            mHangupReason = reason;

        // queryHangupReason is given the state before it changes here, since its last rule depends
        // on it.
        if (mHangupReason == 0)
            queryHangupReason(getCallState());

        if (!inCallState(0)) {
            switch (mHangupReason) {
            case 0:
            case 3:
            case 4:
            case 7:
            case 9:
                if (!mIsPushToTalk) {
                    // The tone is started only if it is not already running; either way tonePlayed
                    // is set, so voice activity is ended from kEventToneFinished instead of below.
                    if (Meta.isDone(1879048270)) {
                        DEBUG.p("CallInfo: playing Meta.CALL_DROPPED");
                        AudioRouteController.sMe.playTone(1879048270, new Event(this, kEventToneFinished));
                    }
                    else {
                        DEBUG.p("CallInfo: Meta.CALL_DROPPED already playing");
                    }
                    tonePlayed = true;
                }
                break;
            case 1:
                if (!mIsPushToTalk) {
                    if (Meta.isDone(1879048268)) {
                        DEBUG.p("CallInfo: playing Meta.CALL_ENDED");
                        AudioRouteController.sMe.playTone(1879048268, new Event(this, kEventToneFinished));
                    }
                    else {
                        DEBUG.p("CallInfo: Meta.CALL_ENDED already playing");
                    }
                    tonePlayed = true;
                }
                break;
            case 2:
            case 6:
                tonePlayed = true;
                break;
            }
        }

        if (inCallState(0)) {
            setCallState(5);
        } else {
            // A call still in state 1 never connected, so its length is zero; otherwise e.g. a
            // start at 10000 ms and a hangup at 75500 ms give 65 seconds.
            if (inCallState(1))
                mLengthSeconds = 0;
            else
                mLengthSeconds = (int) ((System.currentTimeMillis() - mCallStartMSec) / 1000);
            setCallState(4);
        }

        if (mMultiParty != null)
            mMultiParty.removeCall(this);

        if (this == sAlertCallInfo && sAlert != null)
            sAlert.hide();

        PhoneController.sMe.callInfoCallTerminated(this);
        broadcastCallState();

        // Despite its name, this holds how many calls remain in states 0 to 3.
        int hungUpCalls = getInProgressCalls();
        DEBUG.p("CallInfo: inProgressCalls = " + hungUpCalls);
        DEBUG.p("CallInfo: tonePlayed = " + String.valueOf(tonePlayed));

        // Audio is torn down here only when no tone will finish later and no other call is live.
        if (!tonePlayed && hungUpCalls == 0) {
            if (!AudioRouteController.sMe.isInVoiceActivity() && !BluetoothController.sMe.isAudioConnected()) {
                BluetoothController.sMe.updateCallStatus();
            } else {
                DEBUG.p("CallInfo: calling endVoiceActivity");
                AudioRouteController.sMe.endVoiceActivity();
                EventManager.processEvent(new Event(-41, 0));
            }
        }
    }

    /**
     * Counts the controller's calls in states 0 to 3; calls in 4 or 5 are skipped.
     */
    private final int getInProgressCalls() {
        Vector inProgress = PhoneController.sMe.getInProgressCalls();
        Enumeration e = inProgress.elements();
        int count = 0;
        while (e.hasMoreElements()) {
            CallInfo ci = (CallInfo) e.nextElement();
            int statType = ci.getCallState();
            if (statType != 0 && 
                    statType != 1 &&
                    statType != 2 &&
                    statType != 3) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Maps the driver state, then follows conference changes: a call newly marked multiparty joins
     * the controller's conference and one no longer marked leaves it. Any state change, conference
     * change or new number leads to one broadcast at the end.
     */
    final void update(DriverCallInfo dci) {

        // Did the state change?

        int oldState = getCallState();
        setStateToDCIState(dci.state);
        boolean changed = getCallState() != oldState;

        // Did this call join a conference or leave a conference?

        if (mMultiParty != null && dci.isMpty) {
            mMultiParty.lineChangedState(this, getCallState());
        }
        else if (mMultiParty == null && dci.isMpty) {
            mMultiParty = PhoneController.sMe.getMultiPartyCall();
            mMultiParty.addCall(this);
            changed = true;
        }
        else if (mMultiParty != null && !dci.isMpty) {
            mMultiParty.removeCall(this);
            mMultiParty = null;
            changed = true;
        }

        // Did this outgoing call just connect?  Restart its start time and
        // send any post dial digits

        if (oldState == 1 && getCallState() != oldState && inCallState(2)) {
            mCallStart = new Date();
            mCallStartMSec = System.currentTimeMillis();
            nextPostDialChar();
        }

        // Did this incoming call just get answered?  Restart its start time

        if (oldState == 0 && inCallState(2)) {
            mCallStart = new Date();
            mCallStartMSec = System.currentTimeMillis();
        }

        // Did the number change?

        if (!StringUtils.equalsHandleNulls(mDialedNumber, dci.number)) {
            mPhoneNumber = dci.number;
            mDialedNumber = dci.number;
            changed = true;
            queryForContactName(false);
        }

        if (changed)
            broadcastCallState();

    }

    /**
     * A disconnected call answers the event at once with "no-phone-call". Otherwise a new string
     * starts playing now if the call is in state 2, while text added to a running string is
     * appended so it plays after it, e.g. "1," plus "23" gives "1,23". The latest event replaces
     * any earlier finish event.
     */
    public final void appendToDTMFPostDial(String postDial, Event e) {
        if (isDisconnected()) {

            // If the call has disconnected before this method is called,
            // we should tell the caller that there is no call progress anymore.
            if (e != null) {
                e.argument = new AsyncResult(e.argument, "no-phone-call", null);
                e.sendToTarget();
            }
        } else {
            if (mDTMFPostDial == null) {
                mDTMFPostDial = postDial;
                if (inCallState(2))
                    nextPostDialChar();
            } else {
                mDTMFPostDial = new StringBuffer().append(mDTMFPostDial).append(postDial).toString();
            }
            mDTMFFinishEvent = e;
        }
    }

    /**
     * A single call answers false; membership in a conference is reported by isMemberOfMultiParty.
     */
    public final boolean isMultiParty() {
        return false;
    }

    public final boolean isMemberOfMultiParty() {
        return mMultiParty != null;
    }

    /**
     * Hangup, hold, resume and refuse all hand the work to PhoneController; state changes come
     * back later through update and changeStateHangup.
     */
    public final void hangup() {
        PhoneController.sMe.callInfoHangup(this);
    }

    public final void hold() {
        PhoneController.sMe.callInfoHold(this);
    }

    public final void resume() {
        PhoneController.sMe.callInfoResume(this);
    }

    public final void refuseCall() {
        PhoneController.sMe.callInfoRefuse(this);
    }

    public final void setDTMFPostDialEvent(Listener l, int t) {
        mPostDialEventL = l;
        mPostDialEventT = t;
    }

    // Serialize Format V4
    //   4 - Version (int)
    //   1 - flags (byte) - 0 - incoming
    //                      1 - isVoiceMail
    //                      2 - wasMissed
    //   4 - Start time (int)
    //   4 - Length of call (secs) (int)
    //   * - phone number (string)

    private final static int CURRENT_VERSION = 4;
    /**
     * Bit masks for the flags byte described above.
     */
    private final static byte kIncomingMask = 0x01;
    private final static byte kIsVMMask = 0x02;
    private final static byte kIsMissedMask = 0x04;

    /**
     * Five bytes in: the four-byte version then the flags byte.
     */
    private final static int CALL_START_OFFSET = 5;

    /**
     * The missed flag comes from state 5, a null number is written as an empty string, and
     * mCallStart must be set since its time is written unconditionally.
     */
    public final byte[] serialize() throws IOException {

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        ObjectOutputStream oStream = new ObjectOutputStream(bStream);
        oStream.writeInt(CURRENT_VERSION);

        byte flags = 0;
        if (isIncoming())
            flags |= kIncomingMask;
        if (mIsVoiceMail)
            flags |= kIsVMMask;
        if (inCallState(5))
            flags |= kIsMissedMask;
        oStream.writeByte(flags);
        oStream.writeInt(mCallStart.getUnixTimeGMT());
        oStream.writeInt(mLengthSeconds);
        oStream.writeString(mPhoneNumber == null ? "" : mPhoneNumber);

        return bStream.toByteArray();
    }

    /**
     * Only version 4 is accepted. The missed flag is honoured only for incoming calls; all other
     * records come back in state 4. A record with an empty number gets no contact lookup, while
     * any other is queued for one.
     */
    public final static CallInfo unserialize(byte[] bytes) throws IOException, ObjectFormatException {

        ByteArrayInputStream bStream = new ByteArrayInputStream(bytes);
        ObjectInputStream oStream = new ObjectInputStream(bStream);

        int version = oStream.readInt();
        if (version != CURRENT_VERSION)
            throw new ObjectFormatException("expects v" + CURRENT_VERSION + "got v" + version);

        byte flags = oStream.readByte();
        CallInfo ci = new CallInfo();
        ci.mIsIncoming = (flags & kIncomingMask) != 0;
        ci.mIsVoiceMail = (flags & kIsVMMask) != 0;
        if (ci.isIncoming() && (flags & kIsMissedMask) != 0)
            ci.setCallState(5);
        else
            ci.setCallState(4);

        ci.mCallStart = new Date(oStream.readInt());
        ci.mLengthSeconds = oStream.readInt();
        ci.mPhoneNumber = oStream.readString();
        ci.mDialedNumber = PhoneUtils.filterStringForDial(ci.mPhoneNumber);

        if (ci.mPhoneNumber.length() > 0)
            addToUnserializeQueryQueue(ci);

        return ci;
    }

    /**
     * Reads the start time straight from serialized bytes, high byte first, without building a
     * CallInfo; e.g. bytes 00 01 00 00 at offsets 5 to 8 give 65536. An array too short to hold
     * them yields 0 through the catch.
     */
    public final static int getCallStart(byte[] bytes) {
        int ret = 0;
        try {
            ret = (bytes[CALL_START_OFFSET] & 0xff) << 24;
            ret |= (bytes[CALL_START_OFFSET + 1] & 0xff) << 16;
            ret |= (bytes[CALL_START_OFFSET + 2] & 0xff) << 8;
            ret |= bytes[CALL_START_OFFSET + 3] & 0xff;
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    public final String toString() {
        // mHangupReason is used as an index into kHangupReasonStrings, and "unk" stands in when no
        // start time was set.
        return (isIncoming() ? "Incoming Call" : "Outgoing Call") +
                " started [" + (mCallStart == null ? "unk" : (DateFormat.getShort4DigDate(mCallStart) + ' ' + DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), mCallStart))) +
                "] length:" + mLengthSeconds + " hangupReason: " +
                kHangupReasonStrings[mHangupReason] +
                " state: " + getCallStateString();
    }

    public final boolean receiveEvent(Event e) {
        switch (e.type) {
        case kEventQueryComplete:
            handleContactQueryResponse((IPCMessage) e.argument, false);
            dispatchNextUnserializeQueryQueue();
            return true;

        // Reply to the ringtone lookup made by the driver constructor; when it finds no contact, a
        // plain phone number lookup is sent instead.
        case kEventQueryRingtoneComplete:
            handleContactQueryResponse((IPCMessage) e.argument, true);

            // No contact matched the ringtone lookup; fall back to a plain
            // phone number lookup

            if (!mHasContactInfo) {
                queryForContactName(false);
                mRingToneValid = true;
            } else
                dispatchNextUnserializeQueryQueue();
            return true;

        case kEventDTMFPlayed:
        case kEventPostDialTimer:
            nextPostDialChar();
            return true;

        // Fires 500 ms after a call from the driver is created so a slow lookup still leaves a
        // ringtone, the default one if none was found.
        case kEventQueryTimeout:
            markRingToneValid();
            return true;

        case kEventContactsRetry:
            startUnserializeQueryQueue();
            return true;

        // Audio is released only if no call is still in progress when the end tone stops.
        case kEventToneFinished:
            DEBUG.p("CallInfo: Tone finished");
            if (PhoneController.sMe.getCountInProgressCalls() == 0) {
                DEBUG.p("Calling EndVoiceActivity from receiveEvent()");
                AudioRouteController.sMe.endVoiceActivity();
                EventManager.processEvent(new Event(-41, 0));
            }
            return true;

        case kEventContactUpdated:
            queryForContactName(false);
            return true;

        // Cancelling the ';' prompt drops the rest of the digits and tells the waiting caller
        // "canceled".
        case kEventWaitPromptCancel:
            mDTMFPostDial = null;
            mPostDialTimer = null;
            sAlert = null;
            sAlertCallInfo = null;
            if (mDTMFFinishEvent != null) {
                mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, "canceled", null);
                mDTMFFinishEvent.sendToTarget();
                mDTMFFinishEvent = null;
            }
            return true;

        // OK resumes with the character after the ';' that raised the prompt.
        case kEventWaitPromptOK:
            nextPostDialChar();
            sAlert = null;
            sAlertCallInfo = null;
            return true;
        }

        return super.receiveEvent(e);
    }

    /**
     * Maps the modem cause code onto a hangup reason; unlisted codes give 0, and a PhoneException
     * leaves the reason as it was. Reasons 2 and 6 survive only if the call was in state 1 before
     * hanging up, e.g. cause 17 gives 2, but a call that was in state 2 ends with 0.
     */
    private final void queryHangupReason(int prevHGState) {
        try {
            switch (ModemDriver.getInstance().getHangupCauseCode()) {
            case -3:
                mHangupReason = 9;
                break;
            case -2:
                mHangupReason = 7;
                break;
            case -1:
                mHangupReason = 3;
                break;
            case 8:
            case 22:
            case 28:
            case 29:
            case 88:
            case 101:
            case 102:
                mHangupReason = 4;
                break;
            case 17:
                mHangupReason = 2;
                break;
            case 34:
            case 49:
                mHangupReason = 6;
                break;
            default:
                mHangupReason = 0;
                break;
            }
        } catch (PhoneException ex) {
        }

        if (prevHGState != 1) {
            if (mHangupReason == 6 || 
                    mHangupReason == 2) {
                mHangupReason = 0;
            }
        }
    }

    /**
     * A null reply means no contact. With no results, the number is searched in the FDN entries
     * and counts as found only if a name comes back. Otherwise the first result is used: the label
     * follows the field that matched, an empty name becomes null, and a ringtone is taken only for
     * ringtone lookups with a nonzero id.
     */
    private final void handleContactQueryResponse(IPCMessage reply, boolean ringToneOnly) {

        if (reply == null) {
            mHasContactInfo = false;
            return;
        }

        try {
            mRingTone = null;
            ContactSearchResult[] results = reply.findContactSearchResult("results");
            if (results.length == 0) {
                mEntryName = DialController.searchFDNEntries(mPhoneNumber);
                mEntryLabel = null;
                mHasContactInfo = mEntryName != null;
                markRingToneValid();
                return;
            }
            Contact contact = results[0].mContact;
            mHasContactInfo = true;
            int index = contact.convertMatchFieldToIndex(results[0].mMatchingFields);
            mEntryName = contact.getDisplayNameFirst();
            mEntryLabel = contact.getPhoneLabel(index);
            if (StringUtils.isEmpty(mEntryName))
                mEntryName = null;

            if (ringToneOnly) {
                int id = contact.getRingToneID(index);
                if (id != 0)
                    mRingTone = new RingToneObject(id, contact.getRingToneFlags(index));
            }

            byte[] data = contact.getCustomIconData();
            try {
                // Custom icon data over two bytes is decoded as JPEG into a 64-pixel icon, and the
                // 32 and 16 pixel icons are scaled from that large one; otherwise the contact's
                // stock icons are used.
                if (data != null && data.length > 2) {
                    mIconLarge = new Bitmap(64, 64);
                    mIconLarge.copyScaled(Bitmap.newFromJPEGData(data));
                    mIconMed = new Bitmap(32, 32);
                    mIconMed.copyScaled(mIconLarge);
                    mIconSmall = new Bitmap(16, 16);
                    mIconSmall.copyScaled(mIconLarge);
                    mIconIsJPEG = true;
                } else {
                    mIconLarge = contact.getIcon(0);
                    mIconMed = contact.getIcon(1);
                    mIconSmall = contact.getIcon(2);
                }
            } catch (IOException e) {
                // Do nothing
            }
        } catch (NullPointerException e) {
            e.printStackTrace(); 
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Reached even after the exceptions above, so the call always ends up with a valid
        // ringtone and a broadcast.
        markRingToneValid();
    }

    /**
     * Falls back to the default ringtone and broadcasts on the call and, if it has one, its
     * conference.
     */
    private final void markRingToneValid() {
        if (mRingTone == null)
            mRingTone = Telephone.getDefaultCallRingtone();
        mRingToneValid = true;
        broadcastCallState();
        if (mMultiParty != null)
            mMultiParty.broadcastCallState();
    }

    /**
     * Driver states 0, 1, 2-3 and 4-5 become call states 2, 3, 1 and 0; any other value leaves the
     * state unchanged.
     */
    private final void setStateToDCIState(int dciState) {
        switch (dciState) {
        case 0:
            setCallState(2);
            break;
        case 1:
            setCallState(3);
            break;
        case 2:
        case 3:
            setCallState(1);
            break;
        case 4:
        case 5:
            setCallState(0);
            break;
        }
    }

    /**
     * Clears the contact and ringtone flags, then sends the lookup; the reply comes back as an
     * event to receiveEvent. A send returning 0, or a null number, takes the default ringtone
     * straight away.
     */
    private final void queryForContactName(boolean queryRingTone) {
        if (mPhoneNumber != null) {
            IPCMessage request = new IPCMessage();
            request.addItem("type", queryRingTone ? "ringtonelookup" : "phonelookup");
            request.addItem("query", mPhoneNumber);
            mRingToneValid = false;
            mHasContactInfo = false;
            if (Registrar.sendMessage("Contacts", request, new Event(this, queryRingTone ? kEventQueryRingtoneComplete : kEventQueryComplete)) == 0) {
                mRingToneValid = true;
                mRingTone = Telephone.getDefaultCallRingtone();
            }
        } else {
            mRingToneValid = true;
            mRingTone = Telephone.getDefaultCallRingtone();
        }
    }

    //
    // Post dial processing helpers

    private final void muteMicForDTMF() {
        // Mute and unmute act only on a change, so repeated tones mute the microphone once.
        if (!mMicMutedForDTMF) {
            mMicMutedForDTMF = true;
            Hardware.getPhoneInterface().muteMicrophone();
        }
    }

    private final void unmuteMicForDTMF() {
        if (mMicMutedForDTMF) {
            mMicMutedForDTMF = false;
            Hardware.getPhoneInterface().unmuteMicrophone();
        }
    }

    /**
     * Consumes characters until one needs waiting: a tone waits for kEventDTMFPlayed, ',' waits
     * for the 3000 ms timer, ';' waits for the prompt. For "12,3" the events play 1, then 2,
     * pause, play 3, and the next call finds the string empty and finishes. Nothing plays unless
     * the call is in state 2.
     */
    private final void nextPostDialChar() {
        DEBUG.p(new StringBuffer().append("CallInfo.NextPostDialChar remaining: ").append(mDTMFPostDial).toString());

        if (mDTMFPostDial != null && 
                mDTMFPostDial.length() != 0 && 
                inCallState(2)) {
            for (;mDTMFPostDial.length() > 0;) {
                char ch = mDTMFPostDial.charAt(0);
                mDTMFPostDial = mDTMFPostDial.substring(1);

                if (ch == ';') {
                    // Wait for the user to hit ok to continue with the DTMF
                    // string
                    int semicolon = mDTMFPostDial.indexOf(';');
                    String label;
                    if (semicolon < 0)
                        label = mDTMFPostDial;
                    else
                        label = mDTMFPostDial.substring(0, semicolon);

                    unmuteMicForDTMF();
                    sAlertCallInfo = this;
                    // This call is passed to the prompt, and receiveEvent handles
                    // kEventWaitPromptOK and kEventWaitPromptCancel.
                    sAlert = Telephone.sMe.getAlert(291, this);
                    sAlert.setMessageFormatText(label);
                    sAlert.show();
                    return;
                }
                if (ch == ',') {
                    // Wait kPauseDelayMsecs before the next tone
                    unmuteMicForDTMF();
                    if (mPostDialEventL != null) {
                        Event e = new Event(mPostDialEventL, mPostDialEventT);
                        // Pauses are reported to the listener with ',' as the data.
                        e.data = ch;
                        sendEvent(e);
                    }
                    if (mPostDialTimer == null)
                        mPostDialTimer = new TimerWrapper(this, kEventPostDialTimer, kPauseDelayMsecs);
                    mPostDialTimer.start();
                    return;
                }
                // '/' is dropped silently; characters that convertCharToNumber maps to 0 are
                // skipped the same way.
                if (ch == '/') {
                    // Ignore the / character, it is only used as a visual
                    // separator in phone numbers
                    unmuteMicForDTMF();
                    continue;
                }

                char tone = PhoneUtils.convertCharToNumber(ch);
                if (tone == (char) 0)
                    continue;

                muteMicForDTMF();
                if (mPostDialEventL != null) {
                    Event e = new Event(mPostDialEventL, mPostDialEventT);
                    e.data = tone;
                    sendEvent(e);
                }

                // The played-event drives the next character; a local tone is also played.
                PhoneController.sMe.dialDTMFCode(tone, new Event(this, kEventDTMFPlayed));
                Telephone.playDTMFTone(ch);
                return;
            }
        }

        // Reached when the string is used up or empty, or the call is not in state 2; the caller
        // hears a null error in state 2 and "no-phone-call" otherwise.
        mPostDialTimer = null;
        mDTMFPostDial = null;

        // We are done with any post dial stuff if we get here, let the caller
        // know that they can keep going with the next DTMF code
        if (mDTMFFinishEvent != null) {
            if (inCallState(2)) {
                mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, null, null);
            } else {
                mDTMFFinishEvent.argument = new AsyncResult(mDTMFFinishEvent.argument, "no-phone-call", null);
            }
            mDTMFFinishEvent.sendToTarget();
            mDTMFFinishEvent = null;

        }

        unmuteMicForDTMF();
    }

    final int getLineNumber() {
        return mLine;
    }

    final void setLineNumber(int inLineNumber) {
        mLine = inLineNumber;
    }

    final MultiPartyCall getMultiPartyCall() {
        return mMultiParty;
    }

    final void setMultiPartyCall(MultiPartyCall mpc) {
        mMultiParty = mpc;
    }

    /**
     * Used only by unserialize, which fills in the fields itself.
     */
    private CallInfo() {
    }

    /**
     * An outgoing call starts in state 1 with no line, its post-dial digits split from the full
     * number. Voice mail takes fixed bitmaps and no lookup; a given Dialable supplies the name in
     * the order the contacts sort uses, the label of entry pbindex, and icons only when it is a
     * Contact. Otherwise the name is looked up by number.
     */
    CallInfo(String number, String dialedNumber, boolean vmail, Dialable pbi, int pbindex) {
        mLine = -1;
        setCallState(1);
        mPhoneNumber = number;
        mDialedNumber = dialedNumber;
        mDTMFPostDial = PhoneUtils.extractPostDialString(number);
        mIsVoiceMail = vmail;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mLengthSeconds = 0;
        mIsIncoming = false;
        mIsPushToTalk = PTTServices.isPushToTalk(mPhoneNumber, mIsIncoming);

        if (vmail) {
            mRingToneValid = true;
            mHasContactInfo = true;
            mIconLarge = Telephone.sMe.getBitmap(14);
            mIconMed = Telephone.sMe.getBitmap(15);
        } else if (pbi != null) {
            mHasContactInfo = true;

            boolean showFirst = false;
            if (ContactsManager.getInstance() != null)
                showFirst = ContactsManager.getInstance().isSortTypeFirstLast();
            mEntryName = showFirst ? pbi.getDisplayNameFirst() : pbi.getDisplayNameLast();
            String[] ents = pbi.getPhoneNumberAndLabel(pbindex);
            mEntryLabel = ents[1];

            if (pbi instanceof Contact) {
                mIconLarge = ((Contact) pbi).getIcon(0);
                mIconMed = ((Contact) pbi).getIcon(1);
                mIconSmall = ((Contact) pbi).getIcon(2);
                mIconIsJPEG = ((Contact) pbi).getIconIsJPEG();
            } else {
                mIconLarge = null;
                mIconMed = null;
                mIconSmall = null;
                mIconIsJPEG = false;
            }
        } else if (mPhoneNumber != null){
            queryForContactName(false);
        }
    }

    CallInfo(DriverCallInfo dci) {
        mLine = dci.index - 1; // convert 1-relative (GSM) to 0-relative
        setStateToDCIState(dci.state);

        mPhoneNumber = dci.number;
        mDialedNumber = dci.number;
        mIsVoiceMail = false;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mLengthSeconds = 0;
        mIsIncoming = dci.isMT;
        mIsPushToTalk = PTTServices.isPushToTalk(mPhoneNumber, mIsIncoming);

        if (dci.isMpty) {
            mMultiParty = PhoneController.sMe.getMultiPartyCall();
            mMultiParty.addCall(this);
        }

        // Fall back to the default ringtone if the contact lookup is slow
        new TimerWrapper(this, kEventQueryTimeout, kQueryTimeoutMsecs).start();

        queryForContactName(true);
    }

    //
    // A call known only by its alpha label, without a number
    //
    CallInfo(String msg) {
        mLine = -1;
        mPhoneNumber = null;
        mDialedNumber = null;
        mCallStart = new Date();
        mCallStartMSec = System.currentTimeMillis();
        mIsIncoming = false;
        setCallState(1);
        mEntryName = msg;
        mEntryLabel = "";
    }
}
