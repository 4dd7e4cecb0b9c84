/*
 * Drives voice calls on the modem and keeps the app's view of them in step with it. Commands such
 * as dial, answer, hold, resume, conference and hang up go to the ModemDriver, mostly
 * asynchronously, and their completion Events come back to receiveEvent; unsolicited result codes,
 * timers and IPC messages arrive there too. Most paths end in updateCallList, which reads the
 * driver's call list and reconciles it with the CallInfo lines, the pending outgoing call and the
 * multiparty call, then recomputes the capability flags the UI queries. A lock counter stops
 * updateCallList from running while an asynchronous command is outstanding, and a dial started in
 * that window is queued until the last unlock. The in-progress count drives voice-activity audio,
 * hook detection, status broadcasts and Bluetooth call status.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.VolumeManager;
import danger.contacts.Dialable;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.io.Service;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Preferences;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.ATDriverError;
import danger.system.phone.ModemErrorResult;
import danger.system.phone.Phone;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.TextField;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PhoneController extends Listener implements Resources
{
	/**
	 * Upper bound checked by canAddToMultiparty: a separated call may join only while the
	 * multiparty call has fewer than this many lines.
	 */
	private static final int kMaxMultiPartyLines = 5;

	/**
	 * Event type codes that receiveEvent switches on; the modem, timers and this class post Events
	 * with these types back to this listener. The values 6 and 14 are not assigned here, and new
	 * codes must not collide with these or with the negative system types handled in receiveEvent.
	 */
	static final int kEventUnsolicitedRing        = 0;
	static final int kEventUnsolicitedNoCarrier   = 1;
	private static final int kEventDialComplete   = 2;
	private static final int kEventModemReset     = 3;
	private static final int kEventNetworkRegistrationChanged = 4;
	static final int kEventUnsolicitedBusy        = 5;
	private static final int kEventUnsolicitedCSSU     = 7;
	private static final int kEventHangupDone           = 8;
	private static final int kEventMMIBeforeCallComplete = 9;
	private static final int kEventMMINotBeforeCallComplete = 10;
	private static final int kEventHoldDone             = 11;
	private static final int kEventResumeDone           = 12;
	private static final int kEventConferencingDone     = 13;
	private static final int kEventUnsolicitedCSSI         = 15;
	private static final int kEventUnsolicitedCUSD         = 16;
	private static final int kEvent_SendUSSDDone         	 = 17;
	private static final int kEvent_CancelUSSD         	 = 18;
	private static final int kEventDEBUGTerminateFakeCall = 19;
	private static final int kEventDTMFPlayNext            = 20;
	private static final int kEventStartQueuedCall         = 21;
	private static final int kEventUnsolicitedCPI          = 22;
	private static final int kEventCancelQueuedInitiateCall  = 23;
	// The following are XBugger IPC-related events
	private static final int WHAT_IPC_MODEM = 2;
	private static final int WHAT_IPC_MODEM_UNSOL = 3;
	/**
	 * The setAutoAnswer and clearAutoAnswer providers deliver these what values; the constructor
	 * registers those providers only in developer configurations.
	 */
	private static final int WHAT_IPC_SET_AUTO_ANSWER = 4;
	private static final int WHAT_IPC_CLEAR_AUTO_ANSWER = 5;
	private static final int WHAT_IPC_MODEM_RESET = 6;

	private static final int kCLCCPollTimer = 250;
	/**
	 * Time allowed after a %CPI message of type 7 before every call is ended, unless another %CPI
	 * message arrives first.
	 */
	private static final int kReestablishmentTimeoutMSec = 5000;
	/**
	 * Types carried in a TimerContext, so the single timer case in receiveEvent can tell a list
	 * poll from the re-establishment timeout.
	 */
	private static final int kTC_CLCCPoll = 1;
	private static final int kTC_ReestablishmentTimeout = 2;

	private static final int kSSMarqueeLoopCount = 2;

	/**
	 * Tells updateCallList how to end lines that have vanished from the driver list: Busy ends
	 * them with hangup reason 2, Poll and Other with reason 0. Poll alone leaves a pending
	 * outgoing call untouched.
	 */
	private static final int kUpdateReasonBusy = 0;
	private static final int kUpdateReasonPoll = 1;
	private static final int kUpdateReasonOther = 2;

	/**
	 * Preference key for the persistent caller-ID choice; getDefaultSendCallerID reads it as true
	 * when it is unset.
	 */
	private static final String kSetting_DefaultSendCallerID
	  = "phone-send-caller-id";

	/**
	 * Auto-answer picks up once the ring counter has reached this value, so with 1 the first ring
	 * only counts and the second ring answers.
	 */
	private static final int kAutoAnswerRings = 1;
	/**
	 * Set by getInstance; getCallActive reads it directly instead of using this.
	 */
	static PhoneController sMe;
	private Timer mReestablishmentTimer;

	/**
	 * Outgoing call between dialing and its first appearance in the driver list; it has no line
	 * until updateCallList matches it and moves it into mLines. Only one can exist, so new dials
	 * are rejected while it is set.
	 */
	private CallInfo mPendingOutgoing;
	private final CallInfoList mLines;
	private MultiPartyCall mMultiParty;
	private CallInfo mSeparatedCall;
	/**
	 * Digits waiting to be played as DTMF; null means no tone sequence is running.
	 * callStateMayChange discards it.
	 */
	private StringBuffer mDTMFBuffer;
	/**
	 * Lines plus any pending outgoing call, as last set through updateCountInProgressCalls; the
	 * next field is the coarse 0, 1 or 2 value broadcast from there.
	 */
	private int mCountInProgressCalls;
	private int mReportCountInProgressCalls;
	/**
	 * Whether volume channels 4 and 5 were already muted when voice activity began, so the end of
	 * the call unmutes only what this class muted.
	 */
	private boolean mAudioMutedAtStart;
	private boolean mAudioKeysMutedAtStart;
	/**
	 * Event templates that are copied, given the CallInfo as argument and sent when a call appears
	 * or ends.
	 */
	private final Vector mNewCallEvents;
	private final Vector mCallTerminatedEvents;
	/**
	 * Reentrancy guard for updateCallList.
	 */
	private boolean mDebugIsInUpdateCallList;
	/**
	 * Count of outstanding asynchronous modem commands. While it is nonzero, updateCallList
	 * returns at once and internalInitiateCall queues the dial. Each lock must be matched by
	 * exactly one unlock from the completion event, or the call list is never refreshed again.
	 */
	private int mLockUpdateCallList;
	private boolean mCanMakeNewCall;
	private boolean mCanAnswerWithoutDropping;
	private boolean mHasCallInConnecting;
	private boolean mHasRinging;
	private boolean mHasCallWaiting;
	/**
	 * Set when the count drops to zero and cleared by the hang-up completion event.
	 */
	private boolean mCallEndVoiceActivityAfterATH;
	private boolean mVoiceActivity;
	private boolean mHookDetectOn;
	/**
	 * Stored as an XOR against the caller-ID preference, so a one-shot choice for the next call
	 * can be kept without touching the preference; see getNextCallSendCallerID.
	 */
	private boolean mNextCallOverrideCallerID;
	private boolean mAutoAnswer;
	/**
	 * Dial deferred while mLockUpdateCallList was nonzero; it starts when the counter returns to
	 * zero, or is dropped if its please-wait is cancelled.
	 */
	private QueuedInitiateCall mQueuedInitiateCall;
	/**
	 * When zero or more, the next plain dial is not sent: its CallInfo is ended with this value as
	 * hangup reason and the field is reset to -1.
	 */
	int mDebugNextCallEndReason;
	private final ModemDriver mPhone;
	private final AudioRouteController mAudioController;
	/**
	 * Dial string that initiateCall treats as a request to call voicemail.
	 */
	private String mSpecialVoicemailDialString;
	private int mAutoAnswerRingCount;

	/**
	 * Creates the controller lazily. Construction registers for modem unsolicited codes, a reset
	 * event and IPC providers, so the first call has those side effects.
	 */
	public static final PhoneController getInstance()
	{
		if (sMe == null)
		{
			sMe = new PhoneController();
		}

		return sMe;
	}

	/**
	 * Routes modem unsolicited result codes to receiveEvent. RING and +CCWA share the ring event,
	 * so a waiting call is handled like a new ring. The registrations last until onAppQuit.
	 */
	private final void registerForUnsolicitedResultCodes()
	{
		Phone phone = Hardware.getPhoneInterface();
		phone.registerForUnsolicited("RING",       this, kEventUnsolicitedRing);
		phone.registerForUnsolicited("+CCWA",      this, kEventUnsolicitedRing);
		phone.registerForUnsolicited("NO CARRIER", this, kEventUnsolicitedNoCarrier);
		phone.registerForUnsolicited("BUSY",       this, kEventUnsolicitedBusy);
		phone.registerForUnsolicited("+CSSU",       this, kEventUnsolicitedCSSU);
		phone.registerForUnsolicited("+CSSI",       this, kEventUnsolicitedCSSI);
		phone.registerForNetworkRegistrationChanged(this, kEventNetworkRegistrationChanged);
		phone.registerForUnsolicited("+CUSD:", this, kEventUnsolicitedCUSD);
		phone.registerForUnsolicited("%CPI:", this, kEventUnsolicitedCPI);
	}

	public final void onAppQuit()
	{
		Hardware.getPhoneInterface().unregisterForUnsolicited(this);
	}

	public final int getCountInProgressCalls()
	{
		return mCountInProgressCalls;
	}

	/**
	 * True when any in-progress line is in state 2 or 3; updateBluetoothCallStatus uses it.
	 */
	final boolean getCallActive()
	{
		Vector calls = sMe.getInProgressCalls();
		int inProgressCalls = 0;

		for (Enumeration e = calls.elements(); e.hasMoreElements(); )
		{
			CallInfo ci = (CallInfo) e.nextElement();
			int state = ci.getCallState();
			if (state == 2 || state == 3)
				inProgressCalls++;
		}

		boolean ret = false;
		if (inProgressCalls > 0)
			ret = true;

		return ret;
	}

	/**
	 * Maps driver call states to a setup status for Bluetooth: 2 stays 2, 3 stays 3, and 4 or 5
	 * become 1, while other states leave the value unchanged. The scan keeps the value from the
	 * last matching entry, so entries in states 2 then 4 give 1. A driver error or an empty list
	 * gives 0.
	 */
	final int getCallSetupStatus()
	{
		DriverCallInfo[] driverInfos;
		try {
		    driverInfos = mPhone.getActiveCallInfos();
		} catch (PhoneException exc) {
			return 0;
		}

		if (driverInfos.length == 0)
		{
			return 0;
		}
		else
		{
			int callSetupStatus = 0;
			for (int i = 0; i < driverInfos.length; i++)
			{
				switch (driverInfos[i].state)
				{
					case 2:
						callSetupStatus = 2;
						break;

					case 3:
						callSetupStatus = 3;
						break;

					case 4:
					case 5:
						callSetupStatus = 1;
						break;

					default:
						break;
				}
			}

			return callSetupStatus;
		}
	}

	/**
	 * Tells the phone interface whether a voicemail call is among the in-progress lines; it runs
	 * after hang-ups and after each completed list refresh.
	 */
	private final void updateInVMCall()
	{
	    Hardware.getPhoneInterface().setVMCallActive(isInVMCall());
	}

	private final boolean isInVMCall()
	{
		/* If the voicemail CallInfo is present, then
		 * there is a call in progress.
		 */
		Vector calls = getInProgressCalls();
		if (calls == null)
			return false;

		int size = calls.size();
		for (int i = 0; i < size; i++)
		{
			CallInfo call = (CallInfo)calls.elementAt(i);
			if (call.mIsVoiceMail)
				return true;
		}
		return false;
	}

	/**
	 * The voicemail token bypasses the normal dial path, and any other string goes through
	 * internalInitiateCall without in-call MMI handling. Null comes back whenever no CallInfo was
	 * created, such as when the string ran as MMI or USSD or the dial was queued.
	 */
	public final CallInfo initiateCall(String dialString)
	{
		if ( dialString.equals(mSpecialVoicemailDialString))
		{
			// Special string, dial voicemail
			return initiateVMCall();
		}
		else
		{
			return internalInitiateCall(dialString, false);
		}
	}

	/**
	 * Same routing as the one-argument form, but the phonebook entry and index travel with the new
	 * CallInfo and no result is returned.
	 */
	public final void initiateCall(String dialString, Dialable pbi, int pbindex)
	{
		if ( dialString.equals(mSpecialVoicemailDialString))
		{
			// Special string, dial voicemail
			initiateVMCall();
		}
		else
		{
			internalInitiateCall(dialString, false, false, pbi, pbindex);
		}
	}

	/**
	 * Without a stored mailbox number the user gets one of two alerts, chosen by whether the SIM
	 * is ready, and null is returned.
	 */
	public final CallInfo initiateVMCall()
	{
		String voiceMailBox = Hardware.getPhoneInterface().getVoiceMailboxNumber();
		if (voiceMailBox == null)
		{
			if (!Hardware.getPhoneInterface().isSIMReady())
				Telephone.sMe.showAlert(260);
			else
				Telephone.sMe.showAlert(290);
			return null;
		}
		return internalInitiateCall(voiceMailBox, true);
	}

	/**
	 * Same as a dial, but while calls are in progress the string is first tried as an in-call MMI
	 * command.
	 */
	public final void initiateCallOrInCallMMI(String dialString)
	{
		internalInitiateCall(dialString, false, true, null, 0);
	}

	/**
	 * Used by auto-answer; answers the first line in state 0, the state that updateCallList counts
	 * as ringing.
	 */
	private final void answerRinging()
	{
		CallInfo ringingLine = mLines.getFirstLineWithCallState(0);
		if (ringingLine != null)
			answer(ringingLine);
	}

	/**
	 * The answer method depends on the flags from the last updateCallList. If answering would
	 * exceed what those flags allow, the active call is hung up and the other picked up. With
	 * another call in progress, the active one is held first, but a push-to-talk line is hung up
	 * instead. Otherwise it is a plain answer. A PhoneException from a combined command falls back
	 * to a plain answer, and the refresh afterwards picks up the new states.
	 */
	public final void answer(CallInfo inInfo)
	{
		callStateMayChange();
		if (mAudioController.isMuted())
			mAudioController.unmute();

		if (mLines.verifyLineInList(inInfo) && inInfo.inCallState(0))
		{
			if (!canAnswerWithoutDropping())
			{
				try { mPhone.hangupActivePickupHeld(); }
				catch (PhoneException exception) { mPhone.answer(); }
			}
			else if (getCountInProgressCalls() > 1)
			{
				try
				{
					// Check to see if the active line is a PushToTalk line
					// if so we don't want to put it on hold, rather we want
					// to hangup.
					CallInfo info = getFirstActiveLine();
					if (info != null && info.mIsPushToTalk)
						mPhone.hangupActivePickupHeld();
					else
						mPhone.holdActivePickupHeld();
				}
				catch (PhoneException exception) { mPhone.answer(); }
			}
			else
			{ mPhone.answer(); }

			updateCallList(kUpdateReasonOther);
		}
		else
		{
			DebugUtils.debugAssert (false, "PhoneController.Answer: CallInfo in incorrect state");
		}
	}

	/**
	 * Plays digits one at a time. The first key mutes the microphone and is sent at once with
	 * kEventDTMFPlayNext as completion; keys pressed meanwhile are appended and played from
	 * receiveEvent. For keys 1, 2 and 3 pressed quickly, 1 is sent and 2 and 3 wait in the buffer.
	 */
	public final void dialDTMFCode(char key)
	{
		if ( mDTMFBuffer == null )
		{
			Hardware.getPhoneInterface().muteMicrophone();
			mDTMFBuffer = new StringBuffer();
			mPhone.dialDTMF(key, new Event(this, kEventDTMFPlayNext));
		}
		else
		{
			mDTMFBuffer.append(key);
		}
	}

	/**
	 * Sends one digit directly with the caller's completion event, bypassing the buffer and the
	 * microphone muting.
	 */
	public final void dialDTMFCode(char key, danger.app.Event eDone)
	{
		mPhone.dialDTMF(key, eDone);
	}

	/**
	 * Locks list refreshes until kEventConferencingDone arrives; that event unlocks, dismisses the
	 * alert and refreshes.
	 */
	public final void addHeldToConference()
	{
		callStateMayChange();
		mAudioController.unmute();
		lockUpdateCallList();
		mPhone.addHeldToConference(new danger.app.Event(this, kEventConferencingDone));
		Telephone.sMe.showConferencingAlert();
	}

	/**
	 * When a connecting or ringing call is counted, at least two calls are needed for one of them
	 * to be active or held. For example, a single ringing call gives a count of 1 against a
	 * requirement of 2, so the result is false.
	 */
	public final boolean hasActiveOrHeldCall()
	{
		int required;
		boolean ret = false;

		if ( mHasCallInConnecting || mHasRinging )
		{
			required = 2;
		}
		else
		{
			required = 1;
		}

		if (mCountInProgressCalls >= required)
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the held call only when no call is active, connecting or ringing; if several are
	 * held, the last one in the list wins. Hang-up paths use it to start the call-waiting tone.
	 */
	public final CallInfo getSingleCallOnHold()
	{
		Vector calls = getInProgressCalls();
		if (calls == null)
			return null;

		CallInfo ret = null;
		int size = calls.size();

		for (int i = 0; i < size; i++)
		{
			CallInfo ci = (CallInfo) calls.elementAt(i);
			if (ci.isActiveConnectingOrRinging())
			{
				ret = null;
				break;
			}

			if (ci.inCallState(3))
			{
				ret = ci;
			}
		}

		return ret;
	}

	public final boolean hasRinging()
	{
		return mHasRinging;
	}

	public final boolean hasCallWaiting()
	{
		return mHasCallWaiting;
	}

	/**
	 * Looks in the lines for state 2 or 1 first, then falls back to the pending outgoing call,
	 * which has no line yet.
	 */
	public final CallInfo getFirstActiveLine()
	{
		CallInfo firstActiveLine;
		firstActiveLine = mLines.getFirstLineWithCallState(2, 1);

		if ( firstActiveLine != null )
		{
			return firstActiveLine;
		}
		else if ((mPendingOutgoing != null) &&
		  (mPendingOutgoing.inEitherCallState(2, 1)))
		{
			return mPendingOutgoing;
		}
		else
		{
			return null;
		}
	}

	public final Vector getInProgressCalls()
	{
		return mLines.getInProgressCalls();
	}

	public final MultiPartyCall getMultiPartyCall()
	{
		return mMultiParty;
	}

	public final CallInfo getSeparatedCall()
	{
		return mSeparatedCall;
	}

	/**
	 * Combines the flag from updateCallList with a check for a pending call, since a call can
	 * become pending between refreshes.
	 */
	public final boolean canMakeNewCall()
	{
		boolean ret = false;

		if (mCanMakeNewCall && (mPendingOutgoing == null))
		{
			ret = true;
		}

		return ret;
	}

	public final boolean canAnswerWithoutDropping()
	{
		return mCanAnswerWithoutDropping;
	}

	/**
	 * Merging needs at least two calls, no existing multiparty call and nothing still connecting.
	 */
	public final boolean canCreateMultiparty()
	{
		boolean ret = false;

		if ((mMultiParty == null) &&
		  (mCountInProgressCalls > 1) && !mHasCallInConnecting)
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * A separated call can join only when both calls exist, nothing is connecting and the
	 * multiparty call has fewer than kMaxMultiPartyLines members; displayAddToMultiparty checks
	 * only the first two of these.
	 */
	public final boolean canAddToMultiparty()
	{
		boolean ret = false;

		if ((mMultiParty != null) &&
		  (mSeparatedCall != null) &&
		  !mHasCallInConnecting &&
		  (mMultiParty.mLines.size() < kMaxMultiPartyLines))
		{
			ret = true;
		}

		return ret;
	}

	public final boolean displayAddToMultiparty()
	{
		boolean ret = false;

		if ((mMultiParty != null) &&
		  (mSeparatedCall != null))
		{
			ret = true;
		}

		return ret;
	}

	public final boolean canChangeCallState()
	{
		boolean ret = false;

		if (!mHasCallInConnecting && (mPendingOutgoing == null))
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Splitting out a member needs a multiparty call that is not in state 3 and no call already
	 * separated.
	 */
	public final boolean canSeparateFromMultiparty()
	{
		boolean ret = false;

		if ((mMultiParty != null) &&
		  (mSeparatedCall == null) && !mMultiParty.inCallState(3))
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * Also decides when updateCountInProgressCalls reports the value 2.
	 */
	public final boolean displayEndAllCalls()
	{
		boolean ret = false;

		if (((mMultiParty == null) && (mCountInProgressCalls > 1))
		  || (mMultiParty != null && mSeparatedCall != null))
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * No dial is sent, because the modem is already setting up the call. The new CallInfo becomes
	 * the pending call, and a later updateCallList matches it to a driver entry. Null comes back
	 * while another call is pending.
	 */
	public final CallInfo onSIMInitiatedCall(String alphaID)
	{
		if (mPendingOutgoing != null)
		{
			DEBUG.p("PhoneController: Error: InitiateCall called while initiating a call");
			return null;
		}

		mPhone.acknowledgeSIMInitiatedCall();
		mAudioController.unmute();

		CallInfo ret = mPendingOutgoing = new CallInfo(alphaID);
		updateCountInProgressCalls(mCountInProgressCalls + 1, false, false);
		broadcastNewPendingCall();
		updateCallList(kUpdateReasonOther);
		return ret;
	}

	/**
	 * Marks every line and the pending call as ended with reason 1 and zeroes the count before the
	 * modem confirms, so listeners see the end at once. The lock holds off list refreshes until
	 * kEventHangupDone unlocks and refreshes.
	 */
	public final void hangupAll()
	{
		if (mMultiParty != null)
			mMultiParty.hangup();
		callStateMayChange();

		mLines.hangupAllWithReason(1);
		if (mPendingOutgoing != null)
		{
			mPendingOutgoing.changeStateHangup(1);
			mPendingOutgoing = null;
		}
		updateCountInProgressCalls(0, false, true);

		lockUpdateCallList();
		mPhone.hangupAll(new Event(this, kEventHangupDone));
		updateInVMCall();
	}

	/**
	 * Same sequence as hangupAll but with reason 3 and no multiparty hangup; the re-establishment
	 * timeout calls it.
	 */
	private final void hangupAllReasonNoSignal()
	{
		callStateMayChange();

		mLines.hangupAllWithReason(3);
		if (mPendingOutgoing != null)
		{
			mPendingOutgoing.changeStateHangup(3);
			mPendingOutgoing = null;
		}
		updateCountInProgressCalls(0, false, true);

		lockUpdateCallList();

		mPhone.hangupAll(new Event(this, kEventHangupDone));
		updateInVMCall();
	}

	/**
	 * Ends the active multiparty call if there is one, else the first active or connecting line;
	 * with neither, every call is hung up. Afterwards the in-call screen is finalized and any
	 * ended-call alert is dismissed.
	 */
	public final void hangupActiveOrAll()
	{
		callStateMayChange();

		if ((mMultiParty != null) &&
		  mMultiParty.inCallState(2))
		{
			mMultiParty.hangup();
		}
		else
		{
			CallInfo firstActive = getFirstActiveLine();
			if ( firstActive != null )
			{
				firstActive.hangup();
			}
			else
			{
				hangupAll();
			}
		}

		WindowController.sMe.completeInCallScreenTerminateCause();
		EndedCallAlert.dismissAlert();
	}

	/**
	 * Execute a USSD string.
	 */
	private final void executeUSSDString(String ussdString)
	{
		// The please-wait carries kEvent_CancelUSSD, so dismissing it cancels the request. It is
		// stopped by the reply, by an error or by the feature 16 completion path.
		Telephone.startPleaseWait(new Event(this, kEvent_CancelUSSD));

		mPhone.sendUSSD(ussdString, new Event(this, kEvent_SendUSSDDone));
	}

	/**
	 * Try to execute a user-entered MMI string.
	 * @return true if the string was an in-call MMI, false if not.
	 */
	final boolean tryExecuteInCallMMIString(String aString)
	{
		callStateMayChange();
		mAudioController.unmute();

		// Each single digit maps to one modem command, and every branch refreshes the list before
		// reporting that the string was handled.
		if (aString.equals("0"))
		{
			refuseIncomingCall();
			updateCallList(kUpdateReasonOther);
			return true;
		}
		else if (aString.equals("1"))
		{
			try { mPhone.hangupActivePickupHeld(); }
			catch (PhoneException ex) { /* ignore */ }
			updateCallList(kUpdateReasonOther);
			return true;
		}
		else if (aString.equals("2"))
		{
			mPhone.holdActivePickupHeld(null);
			updateCallList(kUpdateReasonOther);
			return true;
		}
		else if (aString.equals("3"))
		{
			mPhone.addHeldToConference(null);
			updateCallList(kUpdateReasonOther);
			return true;
		}
		else if (aString.startsWith("1") && (aString.length() == 2) && Character.isDigit(aString.charAt(1)))
		{
			int lineNum = StringUtils.toInt(aString, 1);
			try { mPhone.hangup(lineNum - 1); }
			catch (PhoneException ex) { /* ignore */ }
			updateCallList(kUpdateReasonOther);
			return true;
		}
		else if (aString.startsWith("2") && (aString.length() == 2) && Character.isDigit(aString.charAt(1)))
		{
			int lineNum = StringUtils.toInt(aString, 1);
			mPhone.holdAllExcept(lineNum - 1, null);
			updateCallList(kUpdateReasonOther);
			return true;
		}

		return false;
	}

	/**
	 * Each registration stores an Event template that broadcasts copy and fill with the CallInfo.
	 * The Slot0 variants insert at the front, so that listener is notified first. Duplicate
	 * registrations are kept and notified twice.
	 */
	public final void registerForNewCallEvent(Listener listener, int type)
	{
		mNewCallEvents.addElement(new Event (listener, type, 0, 0, this));
	}

	public final void registerForNewCallEventSlot0(Listener listener, int type)
	{
		mNewCallEvents.insertElementAt(new Event (listener, type, 0, 0, this), 0);
	}

	public final void registerForCallTerminatedEvent(Listener l, int type)
	{
		mCallTerminatedEvents.addElement(new Event(l, type, 0, 0, this));
	}

	public final void registerForCallTerminatedEventSlot0(Listener l, int type)
	{
		mCallTerminatedEvents.insertElementAt(new Event(l, type, 0, 0, this), 0);
	}

	/**
	 * Removes only the first template whose target is the listener.
	 */
	public final void unregisterForCallTerminatedEvent(Listener listener)
	{
		int sz = mCallTerminatedEvents.size();
		for (int i = 0; i < sz; i++)
		{
			if (((danger.app.Event) mCallTerminatedEvents.elementAt(i)).target == listener)
			{
				mCallTerminatedEvents.removeElementAt(i);
				break;
			}
		}
	}

	public static final boolean getDefaultSendCallerID()
	{
		return Preferences.getBooleanValue(kSetting_DefaultSendCallerID, true);
	}

	public final void setDefaultSendCallerID(boolean sendID)
	{
		Preferences.setBooleanValue(kSetting_DefaultSendCallerID, sendID);
		mNextCallOverrideCallerID = false;
	}

	/**
	 * Worked example: with the default true, setNextCallSendCallerID(false) stores false^true =
	 * true, and this returns true^true = false. dialPendingOutgoing clears the override after use,
	 * and changing the default clears it too.
	 */
	public final boolean getNextCallSendCallerID()
	{
		return mNextCallOverrideCallerID ^ getDefaultSendCallerID();
	}

	public final void setNextCallSendCallerID(boolean showID)
	{
		mNextCallOverrideCallerID = showID ^ getDefaultSendCallerID();
	}

	/**
	 * Accepts only the pending call (line -1) or a call actually in mLines; anything else is
	 * logged and ignored. A ringing call is refused. An active, connecting or held call is hung up
	 * asynchronously and removed from local state at once; the count is decremented and list
	 * refreshes stay locked until kEventHangupDone.
	 */
	final void callInfoHangup(CallInfo toHangUp)
	{
		callStateMayChange();

		if (((toHangUp.getLineNumber() == -1) && (mPendingOutgoing == toHangUp)) ||
		  ((toHangUp.getLineNumber() >= 0) && (mLines.verifyLineInList(toHangUp))))
		{
			if (toHangUp.inCallState(0))
			{
				refuseIncomingCall();
				updateCallList(kUpdateReasonOther); // make sure everything's still ok
			}
			else if (toHangUp.isActiveConnectingOrHeld())
			{
				if ( toHangUp.inCallState(3) )
				{
					// Held calls are released with the held-call command rather than by line
					// number.
					mPhone.hangupCallsOnHold(new Event (this, kEventHangupDone));
				}
				else
				{
					mPhone.hangupAsync(toHangUp.getLineNumber(), new Event (this, kEventHangupDone));
				}

				if (mPendingOutgoing == toHangUp)
				{
				    mPendingOutgoing = null;
				}
				else
				{
					mLines.clearLine(toHangUp);
				}
				updateCountInProgressCalls(mCountInProgressCalls - 1, false, true);
				lockUpdateCallList();
			}
			else
			{
				DEBUG.p("WARN: DevicePhoneController: toHangUp in improper state: " + toHangUp.getCallStateString());
				return;
			}

			// Reached only from the two handled branches, since the improper-state branch returns.
			toHangUp.changeStateHangup(1);
			// If a single held call remains and nothing else is active, the call-waiting tone
			// plays for it.
			CallInfo onhold = getSingleCallOnHold();
			if (onhold != null)
				CallWaitingTonePlayer.start(onhold.mPhoneNumber);
			updateInVMCall();
		}
		else
		{
			DEBUG.p("WARN: DevicePhoneController: mLines [toHangup.mLine] != toHangup");
		}
	}

	/**
	 * Runs when a CallInfo reports that it has ended. Any running re-establishment timer is
	 * cancelled, listeners are told, and calls other than push-to-talk go to the call log and the
	 * service event log.
	 */
	final void callInfoCallTerminated(CallInfo call)
	{
		callStateMayChange();
		if (mReestablishmentTimer != null)
		{
			mReestablishmentTimer.stop();
			mReestablishmentTimer = null;
		}
		broadcastCallTerminated(call);
		if (call.mIsPushToTalk)
			return; // push-to-talk calls are not added to the call log

		CallLog.getCallLog().addCallInfo(call);
		ServiceEventLogger.log("Phone",
		  call.toString());

		CallInfo onHold = getSingleCallOnHold();
		if (onHold != null)
			CallWaitingTonePlayer.start(onHold.mPhoneNumber);
	}

	/**
	 * A multiparty member is split out by holding every call except its line; a single active call
	 * is swapped with any held one. Refreshes stay locked until kEventHoldDone.
	 */
	final void callInfoHold(CallInfo call)
	{
		callStateMayChange();
		mAudioController.unmute();

		if ( call.inCallState(2))
		{
			lockUpdateCallList();
			if (call.isMemberOfMultiParty())
				mPhone.holdAllExcept(call.getLineNumber(), new Event (this, kEventHoldDone));
			else
				mPhone.holdActivePickupHeld(new Event (this, kEventHoldDone));

			Telephone.sMe.showHoldAlert();
		}
	}

	/**
	 * An active multiparty member resumes alone through holdAllExcept, and a held call is swapped
	 * back in. Calls in other states are ignored.
	 */
	final void callInfoResume(CallInfo call)
	{
		callStateMayChange();
		mAudioController.unmute();

		if ( call.inCallState(2) && call.isMemberOfMultiParty())
		{
			lockUpdateCallList();
			mPhone.holdAllExcept(call.getLineNumber(), new Event (this, kEventResumeDone));
			Telephone.sMe.showResumeAlert();
		}
		else if (call.inCallState(3))
		{
			lockUpdateCallList();
			mPhone.holdActivePickupHeld(new Event (this, kEventResumeDone));
			Telephone.sMe.showResumeAlert();
		}
	}

	/**
	 * Only a listed call in state 0 is refused; anything else trips a debug assertion.
	 */
	final void callInfoRefuse(CallInfo inInfo)
	{
		callStateMayChange();

		if (mLines.verifyLineInList(inInfo) && inInfo.inCallState(0))
		{
			refuseIncomingCall();
			updateCallList(kUpdateReasonOther);
		}
		else
		{
			DebugUtils.debugAssert (false, "PhoneController.CallInfoRefuse: BaseCall in incorrect state");
		}
	}

	/**
	 * An active multiparty call is set to state 4, and each member is hung up from a clone of the
	 * member list, so changes the hangups make to that list do not disturb the loop. A held
	 * multiparty call is released with one synchronous command. The refresh runs whatever the
	 * outcome.
	 */
	final void multiPartyHangup(MultiPartyCall in)
	{
		callStateMayChange();

		try
		{
			if (in.inCallState(2))
			{
				in.setCallState(4);
				Vector copy = (Vector) in.mLines.clone();
				for (Iterator iter = copy.iterator(); iter.hasNext(); )
				{
					((CallInfo)iter.next()).hangup();
				}
			}
			else
			{
				mPhone.hangupCallsOnHold();
			}
		} catch (PhoneException ex) {
			DEBUG.p("CallInfoHold: Caught PhoneException " + ex);
		}
		updateCallList(kUpdateReasonOther);
	}

	final void multiPartyHold(MultiPartyCall in)
	{
		callStateMayChange();
		mAudioController.unmute();

		if (in.inCallState(2))
		{
			lockUpdateCallList();
			mPhone.holdActivePickupHeld(new Event (this, kEventHoldDone));
			Telephone.sMe.showHoldAlert();
		}
	}

	final void multiPartyResume(MultiPartyCall in)
	{
		callStateMayChange();
		mAudioController.unmute();

		if ( in.inCallState(3))
		{
			lockUpdateCallList();
			mPhone.holdActivePickupHeld(new Event (this, kEventResumeDone));
			Telephone.sMe.showResumeAlert();
		}
	}

	final void releaseHeldOrRefuseWaiting()
	{
		callStateMayChange();

		refuseIncomingCall();
		updateCallList(kUpdateReasonOther);
	}

	final void hangupActivePickupHeld()
	{
		callStateMayChange();

		try {
			mPhone.hangupActivePickupHeld();
		} catch (PhoneException ex) {
			/* ignore */
		}
	}

	/**
	 * Checked before the command: a single held call with nothing active means this action resumes
	 * rather than holds, and that decides which alert is shown.
	 */
	final void holdActivePickupHeld()
	{
		boolean noActiveCall = (getSingleCallOnHold() != null );
		callStateMayChange();
		lockUpdateCallList();
		mPhone.holdActivePickupHeld(new Event(this, kEventHoldDone));
		if (noActiveCall)
			Telephone.sMe.showResumeAlert();
		else
			Telephone.sMe.showHoldAlert();
	}

	/**
	 * Single dispatcher for everything posted to this listener: IPC messages, timers, unsolicited
	 * codes, completions of asynchronous modem commands and dialog results. It returns true for
	 * each type it handles and false otherwise.
	 */
	public final boolean receiveEvent(danger.app.Event e)
	{
		CallInfo i;
		switch(e.type)
		{
		    // Received an IPC message from a debugging tool
		    case -34:
			{
			    // Raw AT commands or unsolicited lines arrive as bytes under usb_data. Auto-answer
			    // changes are ignored when the external option is set.
			    IPCMessage message = ((IPCIncoming) e.argument).getMessage();
			    if (e.what == WHAT_IPC_MODEM)
			    {
				// We should have a byte[] with key of "usb_data"
				mPhone.debugSendATCommand(new String(message.findByteArray("usb_data")));
			    }
			    else if (e.what == WHAT_IPC_MODEM_UNSOL)
			    {
				// We should have a byte[] with key of "usb_data"
				// Process it as an "unsolicited" response and route it
				// out to the appropriate listeners.
				Hardware.getPhoneInterface().debugPostUnsolicitedResponse(new String(message.findByteArray("usb_data")));
			    }
			    else if (e.what == WHAT_IPC_MODEM_RESET)
			    {
				Hardware.hackResetRadio("reset via IPC");
			    }
			    else if (e.what == WHAT_IPC_SET_AUTO_ANSWER)
			    {
				if (!Config.hasOption("external"))
				{
					mAutoAnswer = true;
					DEBUG.p("PhoneController: AutoAnswer set");
				}
			    }
			    else if (e.what == WHAT_IPC_CLEAR_AUTO_ANSWER)
			    {
				if (!Config.hasOption("external"))
				{
					mAutoAnswer = false;
					DEBUG.p("PhoneController: AutoAnswer clear");
				}
			    }
			} return true;
		    // Timer fired
		    case -26:
			{
				// A poll timer refreshes with reason Poll, which keeps a pending dial. The
				// re-establishment timeout sends a generic event to the ResetLog provider and then
				// ends every call with reason 3.
				TimerContext tc = (TimerContext) e.argument;
				if (tc.mType == kTC_CLCCPoll)
				{
					updateCallList(kUpdateReasonPoll);
				}
				else if (tc.mType == kTC_ReestablishmentTimeout)
				{
					DEBUG.p("Phone: hanging up call after xbugger #882/re-establishment timeout");
					IPCMessage msg = new IPCMessage();
					msg.addItem("event", "generic-event");
					msg.addItem("event-name", "xbugger #882/re-establishment timeout");
					Registrar.sendMessage("ResetLog", msg, null);
					hangupAllReasonNoSignal();
				}
			} return true;
		    // Auto-answer is checked after the refresh, so answerRinging can find the new ringing
		    // line.
		    case kEventUnsolicitedRing:
			updateCallList(kUpdateReasonOther);
			checkForAutoAnswerMode();
			return true;
		    case kEventUnsolicitedNoCarrier:
				updateCallList(kUpdateReasonOther);
				return true;
		    case kEventDialComplete:
			// A failed dial refreshes at once. Error code 1 gets the no-service alert, and the
			// reserved-link CME error records hangup reason 8 on the pending call before the
			// refresh ends it.
			if (e.argument != null && e.argument instanceof ATDriverError && mPendingOutgoing != null)
			{
				DEBUG.p("Exception occurred during Dial");
				ATDriverError error = (ATDriverError)e.argument;
				if (error.mCode == 1)
					NoServiceErrorHandler.AlertHandleError(1);
				else if ( error instanceof ModemErrorResult && ((ModemErrorResult)error).response.equals("+CME ERROR: phone-adaptor link reserved"))
					mPendingOutgoing.mHangupReason = 8;
				updateCallList(kUpdateReasonOther);
				return true;
			}

			// Every command set takes the default branch, so a successful dial just refreshes the
			// list.
			switch (Hardware.getPhoneInterface().getATCommandSet())
			{
				default:
					updateCallList(kUpdateReasonOther);
					break;
			}
			return true;
		    case kEventModemReset:
			updateCallList(kUpdateReasonOther);
			return true;
		    // Ends a fake call created while mDebugNextCallEndReason was set; e.data carries the
		    // reason.
		    case kEventDEBUGTerminateFakeCall:
			i = (CallInfo)e.argument;
			i.changeStateHangup(e.data);
			return true;
		    case kEventNetworkRegistrationChanged:
			updateCallStatus();
			return true;
		    case kEventUnsolicitedBusy:
			DEBUG.p("PhoneController: got BUSY");
			updateCallList(kUpdateReasonBusy);
			return true;
		    case kEventUnsolicitedCSSU:
			// +CSSU and +CSSI lines are parsed for their first integer. Codes without a case are
			// ignored, and a line with no number is absorbed by the catch.
			try
			{
				List tokens = ATDriver.parseResponseLine(
				  "i", (String) e.argument);

				int code = ((Integer) tokens.get(0)).intValue();
				switch (code)
				{
					case 0:
						NotificationManager.marqueeAlertNotify(new MarqueeAlert(
							Telephone.sMe.getString(224),
							kSSMarqueeLoopCount));
						break;

					case 5:
						// This code triggers a list refresh instead of a message.
						updateCallList(kUpdateReasonOther);
						break;

					default:
				}
			}
			catch (IndexOutOfBoundsException ex) { /* ignore */ }
			return true;
		    case kEventUnsolicitedCSSI:
			try
			{
				List tokens = ATDriver.parseResponseLine(
					"i", (String) e.argument);

				int code = ((Integer) tokens.get(0)).intValue();
				switch (code)
				{
					case 0:
						NotificationManager.marqueeAlertNotify(new MarqueeAlert(
							Telephone.sMe.getString(116),
							kSSMarqueeLoopCount));
						break;

					case 1:
						Telephone.sMe.showConditionalCallForwardingActive();
						break;

					case 5:
						NotificationManager.marqueeAlertNotify(new MarqueeAlert(
							Telephone.sMe.getString(153),
							kSSMarqueeLoopCount));
						break;

					case 6:
						NotificationManager.marqueeAlertNotify(new MarqueeAlert(
							Telephone.sMe.getString(223),
							kSSMarqueeLoopCount));
						break;

					default:
				}
			}
			catch (IndexOutOfBoundsException ex) { /* ignore */ }
			return true;
		    case kEventUnsolicitedCPI:
			{
				// Refreshes first with reason Poll, so a pending dial survives while lines that
				// disappeared are ended.
				updateCallList(kUpdateReasonPoll);

				List tokens = ATDriver.parseResponseLine("iiii", (String) e.argument);
				try
				{
					// Token 0 is only logged; the message type decides whether the timer is
					// started.
					int cID = ((Integer) tokens.get(0)).intValue();
					int msgType = ((Integer) tokens.get(1)).intValue();
					danger.util.DEBUG.p("PhoneController cID "+cID+" msgType "+msgType);
					// Message type 7 signals a handover failure: start a timer
					// that hangs up the call unless re-establishment follows.
					// Any further CPI message cancels the timer.
					if (mReestablishmentTimer != null)
					{
						mReestablishmentTimer.stop();
						mReestablishmentTimer = null;
					}
					if (msgType == 7 && mCountInProgressCalls > 0)
					{
						danger.util.DEBUG.p("PhoneController: starting re-establishment timer");
						mReestablishmentTimer = new danger.app.Timer(
						  kReestablishmentTimeoutMSec, false, this,
						  new TimerContext(kTC_ReestablishmentTimeout));
						mReestablishmentTimer.start();
					}
				}
				catch (IndexOutOfBoundsException ex) { /* ignore */ }
				return true;
			}
		    // MMI codes that preceded a number have finished, and this releases the lock taken in
		    // internalInitiateCall. On error the pending call gets hangup reason 4 and the refresh
		    // ends it; otherwise the number is dialled now.
		    case kEventMMIBeforeCallComplete:
			Telephone.stopPleaseWait();

			AsyncResult result = (AsyncResult) e.argument;
			unlockUpdateCallList();

			if (result.mError != null)
			{
				mPendingOutgoing.mHangupReason = 4;
				updateCallList(kUpdateReasonOther);
			}
			else
			{
				dialPendingOutgoing();
			}

			return true;

		    case kEventMMINotBeforeCallComplete:
			Telephone.stopPleaseWait();
			return true;

		    // Completion of an asynchronous hangup. Unlocking may post a queued dial, which then
		    // starts after this refresh.
		    case kEventHangupDone:
			unlockUpdateCallList();
			updateCallList(kUpdateReasonOther);
			if (mCallEndVoiceActivityAfterATH)
			{
				DEBUG.p("XXX: PhoneController: Hardware.endVoiceActivity after ATH");
				mCallEndVoiceActivityAfterATH = false;
			}
			return true;

		    // Shared completion for hold, resume and conference. The lock is released first, and
		    // the refresh sits in finally so it runs even if alert handling throws.
		    case kEventHoldDone:
		    case kEventResumeDone:
		    case kEventConferencingDone:
			unlockUpdateCallList();
			try
			{
				Telephone.sMe.dismissHoldResumeAlert();
				result = (AsyncResult) e.argument;
				if (result.mError != null)
				{
					if ( e.type == kEventHoldDone )
					{
						Telephone.sMe.showHoldErrorAlert();
					}
					else if ( e.type == kEventResumeDone )
					{
						Telephone.sMe.showResumeErrorAlert();
					}
					else if ( e.type == kEventConferencingDone )
					{
						Telephone.sMe.showConferencingErrorAlert();
					}
				}
			}
			finally
			{
				updateCallList(kUpdateReasonOther);
			}
			return true;

		    // A dial that was queued while the list was locked; QueuedInitiateCall.initiate
		    // replays it.
		    case kEventStartQueuedCall:
			{
				QueuedInitiateCall q = (QueuedInitiateCall) e.argument;
				DEBUG.p("kEventStartQueuedCall");
				q.initiate();
			}
			return true;

		    // The please-wait for a queued dial was cancelled, so the dial is dropped.
		    case kEventCancelQueuedInitiateCall:
			mQueuedInitiateCall = null;
			Telephone.stopPleaseWait();
			return true;

		    // An error shows alert 236. With radio feature 16 the send completion ends the
		    // exchange: onUSSDResponse(0, "") shows nothing, so the only effect is that the
		    // please-wait stops.
		    case kEvent_SendUSSDDone:
			{
				ATDriverAsyncResult asyncResult = (ATDriverAsyncResult)e.argument;
				if (asyncResult.mError != null)
				{
					Telephone.stopPleaseWait();
					Telephone.sMe.showAlert(236);
				}
				if (Hardware.getPhoneInterface().doesRadioSupportFeature(16))
				{
					Telephone.stopPleaseWait();
					onUSSDResponse(0, "");
				}
			}
			return true;

		    // The response is first checked against the single-integer pattern, and a line that
		    // does not yield exactly one token is logged and dropped.
		    case kEventUnsolicitedCUSD:
			{
				String response = (String)e.argument;
				Telephone.stopPleaseWait();
				List tokens = ATDriver.parseResponseLine("i", response);

				if (tokens.size() != 1)
				{
					DEBUG.p("Error: Invalid USSD response");
					return true;
				}

				// With feature 17 the parser extracts both the type and the text. Otherwise the
				// text between the first and last double quote is taken, so +CUSD: 1,"Reply?",15
				// gives Reply?. A quote at index 0, a missing quote or a lone quote is rejected.
				if (Hardware.getPhoneInterface().doesRadioSupportFeature(17))
				{
					tokens = ATDriver.parseResponseLine("ih", response);
					if (tokens.size() != 2)
					{
						DEBUG.p("Error: Invalid USSD response");
						return true;
					}

					int ussdResponseType = ((Integer)(tokens.get(0))).intValue();
					String ussdResponse = (String)(tokens.get(1));
					onUSSDResponse(ussdResponseType, ussdResponse);
				}
				else
				{
					int ussdResponseType = ((Integer)(tokens.get(0))).intValue();
					int startQuote = response.indexOf('"');
					int endQuote = response.lastIndexOf('"');
					if (startQuote <= 0 || endQuote <= 0 || startQuote == endQuote)
					{
						DEBUG.p("Error: Invalid USSD response");
						return true;
					}
					String ussdResponse = response.substring(
						startQuote + 1, endQuote);
					onUSSDResponse(ussdResponseType, ussdResponse);
				}
			}
			return true;

		    // The please-wait was dismissed during a USSD exchange, so the wait stops and the
		    // modem request is cancelled.
		    case kEvent_CancelUSSD:
			Telephone.stopPleaseWait();
			mPhone.cancelUSSD();
			return true;

		    // Plays the next buffered digit, and each completion chains the next. An empty or
		    // discarded buffer unmutes the microphone and resets the buffer to null, so the next
		    // key starts a new sequence.
		    case kEventDTMFPlayNext:
			if ( mDTMFBuffer == null || mDTMFBuffer.length() == 0 )
			{
				Hardware.getPhoneInterface().unmuteMicrophone();
				mDTMFBuffer = null;
			}
			else
			{
				char playDTMFCode = mDTMFBuffer.charAt(0);
				mDTMFBuffer.deleteCharAt(0);
				mPhone.dialDTMF(playDTMFCode, new Event(this, kEventDTMFPlayNext));
			}
			return true;

		    // USSD reply dialog confirmed
		    case 32815:
			{
				// Reply typed into the USSD dialog: the text field with id 2 is sent as a new USSD
				// string unless it is empty.
				DialogWindow d = (DialogWindow) e.argument;
				TextField t = (TextField) d.getDescendantWithID(2);
				String ussdString = t.toString();
				if (ussdString.length() > 0)
					executeUSSDString(ussdString);
			}
			return true;

		    default:
		}

		return false;
	}

	/**
	 * Counts ring events, including +CCWA, while auto-answer is on. Once the counter reaches
	 * kAutoAnswerRings the ringing line is answered and the counter reset, so with 1, ring one
	 * raises the count to 1 and ring two answers.
	 */
	private final void checkForAutoAnswerMode()
	{
		if ( mAutoAnswer )
		{
			DEBUG.p("Auto Answer detected a ring");
			if ( mAutoAnswerRingCount >= kAutoAnswerRings )
			{
				DEBUG.p("Auto Answer picking up");
				answerRinging();
				mAutoAnswerRingCount = 0;
			}
			else
			{
				mAutoAnswerRingCount++;
			}
		}
	}

	public final void debugDumpStates()
	{
		DEBUG.p("+-----------PhoneController----------+");
		DEBUG.p("mCountInProgressCalls: " + mCountInProgressCalls);
		DEBUG.p("mReportCountInProgressCalls: " + mReportCountInProgressCalls);
		DEBUG.p("mCanMakeNewCall: " + mCanMakeNewCall);
		DEBUG.p("mCanAnswerWithoutDropping: " + mCanAnswerWithoutDropping);
		DEBUG.p("mHasCallInConnecting: " + mHasCallInConnecting);
		DEBUG.p("mHasRinging: " + mHasRinging);
		DEBUG.p("mCallEndVoiceActivityAfterATH: " + mCallEndVoiceActivityAfterATH);
		DEBUG.p("mVoiceActivity: " + mVoiceActivity);
		DEBUG.p("mHookDetectOn: " + mHookDetectOn);
		DEBUG.p("mNextCallOverrideCallerID: " + mNextCallOverrideCallerID);
		DEBUG.p("mQueuedInitiateCall: " + (mQueuedInitiateCall == null ? "null" : "not-null"));
		DEBUG.p("mPendingOutgoing: " + (mPendingOutgoing == null ? "null" : mPendingOutgoing.toString()));
		DEBUG.p("mMultiParty: " + (mMultiParty == null ? "null" : mMultiParty.toString()));
		DEBUG.p("mSeparatedCall: " + (mSeparatedCall == null ? "null" : mSeparatedCall.toString()));
		mLines.debugDumpStates();
		DEBUG.p("+------------------------------------+");
	}

	private final CallInfo internalInitiateCall(String dialString, boolean isVM)
	{
		return internalInitiateCall(dialString, isVM, false, null, 0);
	}

	/**
	 * Dial path in order: reject while a call is pending; queue while locked; filter the string
	 * and split off leading MMI codes; run input that is MMI only; send strings ending in # as
	 * USSD; try in-call MMI when asked; send other short strings as USSD; check canMakeNewCall;
	 * then create the pending call and dial once any MMI codes complete. The count rises and
	 * listeners are told before the modem reports the call.
	 */
	final CallInfo internalInitiateCall(String dialString, boolean isVM, boolean mightBeInCallMMI, Dialable pbi, int pbindex)
	{
		if ( mPendingOutgoing != null )
		{
			DEBUG.p("PhoneController: Error: InitiateCall called while initiating a call");
			return null;
		}

		if ( mLockUpdateCallList > 0 )
		{
			DEBUG.p("InternalInitiateCall: looks like a hangup may be pending; postponing");
			// Only the latest queued dial is kept; a second one replaces the first.
			mQueuedInitiateCall = new QueuedInitiateCall(dialString, isVM, mightBeInCallMMI, pbi, pbindex);
			Telephone.startPleaseWait(new Event(this, kEventCancelQueuedInitiateCall)); // Please Wait
			return null;
		}

		callStateMayChange();
		String filteredDialString = PhoneUtils.filterStringForDial(dialString);
		Vector results = new Vector();
		filteredDialString = MMIInfo.splitMMICodes(filteredDialString, results);

		// Input made only of MMI codes runs them without a call; kEventMMINotBeforeCallComplete
		// stops the please-wait.
		if (filteredDialString.length() == 0)
		{
			Telephone.startPleaseWait(null);
			MMIFunctions.getInstance().executeMMICommands(results, new Event(this, kEventMMINotBeforeCallComplete), false);
			return null;
		}

		// Anything ending with a # is sent as a USSD message
		if ('#' == filteredDialString.charAt (filteredDialString.length() - 1))
		{
			executeUSSDString(filteredDialString);
			return null;
		}

		if (mightBeInCallMMI && mCountInProgressCalls > 0)
		{
			if (tryExecuteInCallMMIString(filteredDialString))
				return null;
		}
		// The string is at least one character long here, since empty input returned above. For
		// example 5 or 42 goes out as USSD, while 0, 1 or 12 goes on to be dialled.
		if (filteredDialString.length() <= 2)
		{
			char first = filteredDialString.charAt(0);
			if (first != '0' && first != '1')
			{
				executeUSSDString(filteredDialString);
				return null;
			}
			// short strings starting with 0 or 1 are dialled as calls
		}

		if (!canMakeNewCall())
		{
			DEBUG.p("PhoneController: InitiateCall falled, CanMakeNewCall is false");
			Telephone.sMe.getAlert(273, this).show();
			return null;
		}

		mAudioController.unmute();

		// An active push-to-talk line is hung up rather than held before the new call.
		CallInfo info = getFirstActiveLine();
		if (info!=null && info.mIsPushToTalk)
			info.hangup();

		CallInfo ret = mPendingOutgoing = new CallInfo(dialString, filteredDialString, isVM, pbi, pbindex);
		if (results.size() > 0) // MMI codes precede the number; dial once they complete
		{
			// The lock keeps refreshes from ending the pending call, which has no driver entry
			// yet, until kEventMMIBeforeCallComplete unlocks.
			lockUpdateCallList();
			MMIFunctions.getInstance().executeMMICommands(results, new Event(this, kEventMMIBeforeCallComplete), true);
		}
		else
		{
			// Debug path: the pending call is broadcast and then ended through
			// kEventDEBUGTerminateFakeCall without dialing, returning before the count increase.
			if (mDebugNextCallEndReason >= 0)
			{
				broadcastNewPendingCall();
				new danger.app.Event(this, kEventDEBUGTerminateFakeCall, 0, mDebugNextCallEndReason, ret).sendToTarget();
				mDebugNextCallEndReason = -1;
				mPendingOutgoing = null;
				return ret;
			}
			else
			{
				dialPendingOutgoing();
			}
		}

		updateCountInProgressCalls(mCountInProgressCalls + 1, false, false);
		broadcastNewPendingCall();
		return ret;
	}

	/**
	 * Sets caller-ID presentation for this call, uses up the one-shot override, then dials. If a
	 * line is in state 2, dialHoldFirst is used so the active call is held before the new one.
	 * Completion comes back as kEventDialComplete.
	 */
	private final void dialPendingOutgoing()
	{
		if (getNextCallSendCallerID())
			mPhone.CLIRSendID();
		else
			mPhone.CLIRHideID();
		mNextCallOverrideCallerID = false;

		boolean holdBeforeDialing = false;
		if (mCountInProgressCalls > 0)
			holdBeforeDialing = (null != mLines.getFirstLineWithCallState(2));

		if (holdBeforeDialing)
			mPhone.dialHoldFirst(mPendingOutgoing.mDialedNumber, new Event(this, kEventDialComplete));
		else
			mPhone.dial (mPendingOutgoing.mDialedNumber, new Event(this, kEventDialComplete));
	}

	/**
	 * Each call must be paired with exactly one unlockUpdateCallList from the matching completion
	 * event.
	 */
	private final void lockUpdateCallList()
	{
		mLockUpdateCallList++;
	}

	/**
	 * When the last lock is released, a queued dial is posted as an event instead of being run
	 * here, so it starts after the current handler and its refresh have finished.
	 */
	private final void unlockUpdateCallList()
	{
		mLockUpdateCallList--;
		if ( mLockUpdateCallList == 0 )
		{
			if ( mQueuedInitiateCall != null )
			{
				QueuedInitiateCall q = mQueuedInitiateCall;
				mQueuedInitiateCall = null;
				DEBUG.p("UnlockUpdateCallList: starting queued call");
				Telephone.stopPleaseWait();
				new danger.app.Event(this, kEventStartQueuedCall, 0, 0, q).sendToTarget();
			}
		}
	}

	/**
	 * Errors are ignored; callers refresh afterwards to pick up the real state.
	 */
	private final void refuseIncomingCall()
	{
		callStateMayChange();
		try
		{
			mPhone.refuseIncomingCall();
		}
		catch (PhoneException exc)
		{
		}
	}

	/**
	 * Called in response to a USSD dial string eg #99999#
	 * or a response to an incoming USSD message.
	 * @param ussdResponseType The response type.
	 * @param ussdResponse The response string.
	 */
	private final void onUSSDResponse(int ussdResponseType, String ussdResponse)
	{
		// Type 1 expects a reply, so it opens the USSD dialog, whose confirmation comes back as
		// event 32815. Type 0 shows the text in an alert, or nothing if the text is empty. Any
		// other type shows alert 236.
		if (ussdResponseType != 0 && ussdResponseType != 1)
		{
			Telephone.sMe.showAlert(236);
		}
		else if (ussdResponseType == 1)
		{
			USSDDialog d = (USSDDialog) Telephone.sMe.getDialog(235, this);
			d.setWindowStyle(1);
			d.setUSSDMessage(ussdResponse);
			d.show();
		}
		else if (ussdResponse.length() > 0)
		{
			AlertWindow d = new AlertWindow(null, ussdResponse);
			d.setWindowStyle(1);
			d.setBitmap(Bitmaps.get(-1427));
			d.show();
		}
	}

	/**
	 * Reconciles local call state with the driver list. It will not run re-entrantly or while
	 * locked. It matches line k to the driver entry with index k+1, ends lines that disappeared
	 * according to reason and settles the pending call. It then recomputes the count, the
	 * multiparty call and the capability flags, and finally updates voicemail and Bluetooth
	 * status.
	 */
	private final void updateCallList(int reason)
	{
		DebugUtils.debugAssert(!mDebugIsInUpdateCallList, "updateCallList() is not reentrant!");
		if (mDebugIsInUpdateCallList)
			return;
		if (mLockUpdateCallList != 0)
			return;

		mDebugIsInUpdateCallList = true;

		try
		{
		CallInfo i;
		DriverCallInfo dcis[];
		int newCountInProgressCalls = 0, k;
		boolean hasMultiparty = false, hasConnectedNonMultiparty = false;
		boolean newRinging = false, newConnecting = false;

		try
		{
			dcis = mPhone.getActiveCallInfos();
		}
		catch (PhoneException ex)
		{
			// Codes 8 and 7 are treated as no calls, and reason becomes Other so missing lines and
			// the pending call are ended. Other errors return with state unchanged; finally still
			// clears the reentrancy flag, but the voicemail and Bluetooth updates are skipped.
			if (ex.mCode == 8)
			{
				// Treat as no active calls
				dcis = new DriverCallInfo[0];
				reason = kUpdateReasonOther;
			}
			else if (ex.mCode == 7)
			{
				// Treat as no active calls
				dcis = new DriverCallInfo[0];
				reason = kUpdateReasonOther;
			}
			else
			{
				// silently fail, one of BUSY or NO CARRIER should
				// still run us next time.
				DEBUG.p("Error on CLCC; poll again");
				return;
			}
		}

		if (dcis.length > 0)
		{
			// Driver entries carry one-based indices that may have gaps. They go into an array
			// sized by the last entry's index so that slot k lines up with line k: indices 1 and 3
			// give length 3 with slot 1 null. This expects the last entry to have the highest
			// index.
			DriverCallInfo[] dcisSparse = new DriverCallInfo[dcis[dcis.length - 1].index];
			for (k = 0; k < dcis.length; k++)
				dcisSparse[dcis[k].index - 1] = dcis[k];
			dcis = dcisSparse;
		}

		for (k = 0; k < mLines.length(); k++)
		{
			i = mLines.getLine(k);

			// A multiparty object is created as soon as any driver entry is flagged as multiparty.
			if ((mMultiParty == null) && (k < dcis.length) && (dcis[k] != null) && dcis[k].isMpty)
				mMultiParty = new MultiPartyCall();

			if ((k < dcis.length) && (dcis[k] != null))
			{
				// Already known call - update
				if ((i != null) && (dcis[k] != null) && i.isSameCall(dcis[k]))
				{
					i.update(dcis[k]);
				}
				// replaced something with something else
				else
				{
					// A different call now holds this index, so the old one ends with reason 0
					// before the new one takes the slot.
					if (i != null)
					{
						i.changeStateHangup(0);
						mLines.clearLine(k);
					}
					// The pending outgoing call is promoted into this line when the driver entry
					// matches it.
					if ((mPendingOutgoing != null) && mPendingOutgoing.isSameCall(dcis[k]))
					{
						i = mPendingOutgoing;
						mPendingOutgoing = null;
						mLines.setLine(k, i);
						i.update(dcis[k]);
					}
					else
					{
						// Entries whose mode is not 0 are hung up through hangup(-1) and get no
						// CallInfo.
						if (dcis[k].mode != 0)
						{
							DEBUG.p("PhoneController: refusing non-voice call");
							try {
								mPhone.hangup(-1);
							} catch (PhoneException ex) {
								/* ignore */
							}
						}
						else
						{
							i = new CallInfo(dcis[k]);
							mLines.setLine(k, i);
							// Listeners hear about each new call once, here, because later
							// refreshes take the update branch for it.
							broadcastNewCall(k);
						}
					}
				}
			}
			else if (i != null)
			{
				// There was an existing connection w/ index (k+1), but there
				// isn't now. Must have hung up; update accordingly.
				switch (reason)
				{
					case kUpdateReasonPoll:
					{
						i.changeStateHangup(0);
						mLines.clearLine(k);
						break;
					}
					case kUpdateReasonOther:
					{
						i.changeStateHangup(0);
						mLines.clearLine(k);
						break;
					}
					case kUpdateReasonBusy:
					{
						i.changeStateHangup(2);
						mLines.clearLine(k);
						break;
					}
					default:
					{}
				}
			}
		}

		// A pending call still unmatched after the scan is ended with reason 0 for Other and
		// reason 2 for Busy. With Poll it stays pending, since the driver may not list it yet.
		if (mPendingOutgoing != null)
		{
			switch (reason)
			{
				case kUpdateReasonOther:
				{
					mPendingOutgoing.changeStateHangup(0);
					mPendingOutgoing = null;
					break;
				}
				case kUpdateReasonBusy:
				{
					mPendingOutgoing.changeStateHangup(2);
					mPendingOutgoing = null;
					break;
				}
				default:
				{}
			}
		}

		// Updating our counters and multiparty.
		mSeparatedCall = null;
		for (k = 0; k < mLines.length(); k++)
		{
			i = mLines.getLine(k);

			if (i != null)
			{
				newCountInProgressCalls++;

				if (i.inCallState(1))
					newConnecting = true;
				else if (i.inCallState(0))
					newRinging = true;

				hasMultiparty = hasMultiparty || i.isMemberOfMultiParty();
				// The separated call is the last non-member that is not ringing, and it is kept
				// only if a multiparty call exists.
				if (!i.isMemberOfMultiParty() && !i.inCallState(0))
				{
					hasConnectedNonMultiparty = true;
					mSeparatedCall = i;
				}
			}
		}

		if (!hasMultiparty) mSeparatedCall = null;

		// The multiparty object gets a final update and is dropped once no line belongs to it.
		if (!hasMultiparty && (mMultiParty != null))
		{
			mMultiParty.update();
			mMultiParty = null;
		}
		else if (mMultiParty != null)
		{
			mMultiParty.update();
		}

		// Ringing is reported only when the ringing call is the only call, so a waiting call
		// during an active one does not count as ringing for voice status or hook detection.
		updateCountInProgressCalls(newCountInProgressCalls, (newRinging && (newCountInProgressCalls == 1)), false);

		// No new call is allowed while anything rings or connects, a call is pending, or two
		// separately connected calls exist: a multiparty plus a separate call, or more than one
		// call outside a multiparty.
		if ((newRinging || newConnecting || (hasMultiparty && hasConnectedNonMultiparty) ||
		  (hasConnectedNonMultiparty && (newCountInProgressCalls > 1)) ||
		  (mPendingOutgoing != null)))
			mCanMakeNewCall = false;
		else
			mCanMakeNewCall = true;

		// Answering without dropping needs a ringing call and room among the others: not both a
		// multiparty and a separate call, and with only separate calls at most two in total. One
		// active plus one ringing gives a count of 2, so true; two separate calls plus a ringing
		// one give 3, so false, and answer then hangs up the active call.
		if ( newRinging &&
		  (!hasMultiparty || !hasConnectedNonMultiparty) &&
		  (!hasConnectedNonMultiparty || hasMultiparty || newCountInProgressCalls <= 2))
			mCanAnswerWithoutDropping = true;
		else
			mCanAnswerWithoutDropping = false;

		if ( newConnecting || (mPendingOutgoing != null) )
			mHasCallInConnecting = true;
		else
			mHasCallInConnecting = false;

		if (newRinging)
			mHasRinging = true;
		else
			mHasRinging = false;

		// A ringing call while another call is in progress counts as call waiting.
		if (newRinging && (newCountInProgressCalls > 1))
			mHasCallWaiting = true;
		else
			mHasCallWaiting = false;

		}
		finally
		{
			mDebugIsInUpdateCallList = false;
		}

		// These run only after the reentrancy flag has been cleared.
		updateInVMCall();
		updateBluetoothCallStatus();
	}

	/**
	 * When network registration changes and calls are in progress, the refresh also updates
	 * Bluetooth; with no calls, Bluetooth is updated directly.
	 */
	final void updateCallStatus()
	{
		if (mCountInProgressCalls > 0)
			updateCallList(kUpdateReasonOther);
		else
			BluetoothController.sMe.updateCallStatus();
	}

	/**
	 * Bluetooth gets a status only when a call is active or being set up; registration comes from
	 * the phone interface.
	 */
	private final void updateBluetoothCallStatus()
	{
		boolean serviceAvailable = Hardware.getPhoneInterface().isRegisteredToNetwork();
		boolean callActive = getCallActive();
		int callSetupStatus = getCallSetupStatus();

		if (callActive || callSetupStatus != 0)
			BluetoothController.sMe.updateCallStatus(serviceAvailable, callActive, callSetupStatus);
	}

	/**
	 * Every count change goes through here, so voice status, broadcasts, audio routing and hook
	 * detection follow the count.
	 */
	private final void updateCountInProgressCalls(int newCount, boolean ringing, boolean asyncHangup)
	{
		int oldCountActiveCalls = mCountInProgressCalls;
		int oldReportCount = mReportCountInProgressCalls;
		mCountInProgressCalls = newCount;
		Hardware.getPhoneInterface().voiceStatusChanged(ringing, (!ringing && newCount > 0));

		// The reported value collapses the count: 2 when End All Calls should show, 1 for any
		// other calls and 0 for none. Event -41 is sent only when this value changes.
		if ( displayEndAllCalls() )
		{
			mReportCountInProgressCalls = 2;
		}
		else if ( mCountInProgressCalls > 0 )
		{
			mReportCountInProgressCalls = 1;
		}
		else
		{
			mReportCountInProgressCalls = 0;
		}

		// Don't report the drop to zero calls while voice activity is still on.
		if (mReportCountInProgressCalls != oldReportCount && !(mVoiceActivity && mCountInProgressCalls == 0))
		{
			EventManager.processEvent(new Event(-41, mReportCountInProgressCalls));
		}

		if (mCountInProgressCalls != oldCountActiveCalls)
		{
			// NetworkStatus gets event 1200 with the exact count whenever the count changes.
			NetworkStatus.instance().sendEvent(new danger.app.Event(1200, 0, mCountInProgressCalls));
		}

		// Call just came in, start voice activity audio and route
		if (!mVoiceActivity && ((mCountInProgressCalls == 1 && !ringing) || mCountInProgressCalls > 1))
		{
			DEBUG.p("Hardware.beginVoiceActivity");
			mVoiceActivity = true;
			mAudioController.beginVoiceActivity();
			// Channels 4 and 5 are muted for the call unless they already were; the flags record
			// which ones this code muted.
			mAudioMutedAtStart = VolumeManager.isMuted(4);
			if (!mAudioMutedAtStart)
				VolumeManager.mute(4);
			mAudioKeysMutedAtStart = VolumeManager.isMuted(5);
			if (!mAudioKeysMutedAtStart)
				VolumeManager.mute(5);
			}
		// We came out of a call, end voice activity
		else if (mVoiceActivity && mCountInProgressCalls == 0)
		{
			mVoiceActivity = false;
			DEBUG.p("PhoneController: Hardware.endVoiceActivity POSTPONED");
			mCallEndVoiceActivityAfterATH = true;
			// Clears connection errors of type 18 and wakes the service from backoff once the last
			// call ends.
			Service.clearConnectionErrorOfType(18);
			Service.wakeupFromExpBackoff(true);
			if (!mAudioMutedAtStart) VolumeManager.unmute(4);
			if (!mAudioKeysMutedAtStart) VolumeManager.unmute(5);
		}

		// External hook detection follows the ringing argument and is switched only when it
		// changes.
		if ( ringing && !mHookDetectOn )
		{
			DEBUG.p("Hardware.enableExternalHookDetect(true)");
			Hardware.enableExternalHookDetect(true);
			mHookDetectOn = true;
		}
		else if ( !ringing && mHookDetectOn )
		{
			DEBUG.p("Hardware.enableExternalHookDetect(false)");
			Hardware.enableExternalHookDetect(false);
			mHookDetectOn = false;
		}

		// A pending ring notification is stopped when the count goes from zero to nonzero.
		if (oldCountActiveCalls == 0 && mCountInProgressCalls > 0)
			NotificationManager.stopCurrentPendingRing();
	}

	/**
	 * Called from updateCallList after the new CallInfo has been placed at lineNumber; each
	 * listener gets its own copy of its template.
	 */
	private final void broadcastNewCall(int lineNumber)
	{
		Vector copyEvents = (Vector) mNewCallEvents.clone();

		// Iterate over a copy so that callbacks can remove themselves
		// from mNewCallEvents.
		int sz = copyEvents.size();
		for (int i = 0; i < sz; i++)
		{
			// Event is mutable!
			danger.app.Event e = new Event( (danger.app.Event) copyEvents.elementAt(i));
			e.argument = mLines.getLine(lineNumber);
			sendEvent(new danger.app.Event(e));
		}
	}

	/**
	 * Sent before the call reaches the driver list, with the pending CallInfo as argument; it
	 * iterates the live vector.
	 */
	private final void broadcastNewPendingCall()
	{
		for (int i = 0, sz = mNewCallEvents.size(); i < sz; i++)
		{
			danger.app.Event e = new Event( (danger.app.Event) mNewCallEvents.elementAt(i));
			e.argument = mPendingOutgoing;
			e.sendToTarget();
		}
	}

	private final void broadcastCallTerminated(CallInfo info)
	{
		for (int i = 0, sz = mCallTerminatedEvents.size(); i < sz; i++)
		{
			danger.app.Event e = new Event( (danger.app.Event) mCallTerminatedEvents.elementAt(i));
			e.argument = info;
			e.sendToTarget();
		}
	}

	/**
	 * Any action that may change call states drops queued DTMF digits. A running sequence then
	 * ends at its next completion, which finds the buffer null and unmutes the microphone.
	 */
	private final void callStateMayChange()
	{
		mDTMFBuffer = null;
	}

	/**
	 * Resets the mutable state; mDebugNextCallEndReason at -1 disables the fake-call path.
	 */
	private final void initFields()
	{
		mPendingOutgoing = null;
		mCountInProgressCalls = 0;
		mReportCountInProgressCalls = 0;
		mAudioMutedAtStart = false;
		mAudioKeysMutedAtStart = false;

		mDebugIsInUpdateCallList = false;
		mLockUpdateCallList = 0;
		mCanMakeNewCall = true;
		mCanAnswerWithoutDropping = true;
		mHasCallInConnecting = false;
		mHasRinging = false;
		mHasCallWaiting = false;
		mCallEndVoiceActivityAfterATH = false;
		mVoiceActivity = false;
		mHookDetectOn = false;
		mNextCallOverrideCallerID = false;
		mAutoAnswer = false;
		mDebugNextCallEndReason = -1;
		mSpecialVoicemailDialString = "%VOICEMAIL%";
		mAutoAnswerRingCount = 0;
	}

 	/**
 	 * The non-final fields are set before the collections are created. Unsolicited registration
 	 * goes through the phone interface rather than mPhone, so it can run before mPhone is
 	 * assigned. A StubModemDriver gets a reference back to this controller. The modem provider is
 	 * always registered, and the auto-answer providers only in developer configurations.
 	 */
 	private PhoneController()
	{
		initFields();

		mLines = new CallInfoList();
		mNewCallEvents = new Vector();
		mCallTerminatedEvents = new Vector();
		registerForUnsolicitedResultCodes();
		mPhone = ModemDriver.getInstance();
		mAudioController = AudioRouteController.getInstance();

		    if (mPhone instanceof StubModemDriver) {
			((StubModemDriver)mPhone).mPhoneController = this;
		    }

		mPhone.registerResetEvent(new danger.app.Event(this, kEventModemReset));

		Registrar.registerProvider("modem", this, WHAT_IPC_MODEM);
		if (Config.DEVELOPER())
		{
			Registrar.registerProvider("setAutoAnswer", this, WHAT_IPC_SET_AUTO_ANSWER);
			Registrar.registerProvider("clearAutoAnswer", this, WHAT_IPC_CLEAR_AUTO_ANSWER);
		}
	}
}
