package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.ui.Bitmap;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

abstract class BaseCall extends Listener implements Resources {
	public final void registerForChangedEvent(Listener target, int eventType) {
		synchronized(this) {
			// lazy instantiation
			if (mCallInfoEvents == null) mCallInfoEvents = new Vector();
			mCallInfoEvents.addElement(new Event(target, eventType, 0, 0, this));
		}
	}

	public final void registerForChangedEventSlot0(Listener target, int eventType) {
		synchronized(this) {
			// lazy instantiation
			if (mCallInfoEvents == null) mCallInfoEvents = new Vector();
			// Slot 0 puts this listener ahead of all others, so broadcastCallState notifies it
			// first.
			mCallInfoEvents.insertElementAt(new Event(target, eventType, 0, 0, this), 0);
		}
	}

	public final void unregisterForChangedEvent(Listener target) {
		synchronized(this) {
			if (mCallInfoEvents != null) {
				int size = mCallInfoEvents.size();
				int i;
				for (i=0; i<size; i++) {
					// Only the first registration for this target is removed; a target registered
					// more than once keeps its other entries.
					if (((Event)mCallInfoEvents.elementAt(i)).target == target) {
						mCallInfoEvents.removeElementAt(i);
						break;
					}
				}
				// The loop reaches size only when no entry matched, so this warns only on a miss.
				if (i == size)
					DEBUG.p("CallInfo WARN: listener not found in event list: " + target);
			}
		}
	}

	public final String getDurationAsString() {
		// An ended call reports its stored length; any other state measures elapsed time from
		// mCallStartMSec, which must be set whenever mCallStart is.
		if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed) {
			return PhoneUtils.formatDurationString(mLengthSeconds);
		}
		// A call that has not started yet shows zero rather than time since the epoch.
		if (mCallStart == null) return PhoneUtils.formatDurationString(0);
		// Integer division drops the fraction, so 59999 ms shows as 59 seconds.
		return PhoneUtils.formatDurationString((int)((System.currentTimeMillis()-mCallStartMSec)/1000));
	}

	public final String getDurationAsStringShort() {
		if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed) {
			return PhoneUtils.formatDurationStringShort(mLengthSeconds);
		}
		if (mCallStart == null) return PhoneUtils.formatDurationStringShort(0);
		return PhoneUtils.formatDurationStringShort((int)((System.currentTimeMillis()-mCallStartMSec)/1000));
	}

	public final boolean isOutgoing() {
		return !mIsIncoming;
	}

	public final boolean isIncoming() {
		return mIsIncoming;
	}

	public abstract boolean isMultiParty();

	public abstract boolean isMemberOfMultiParty();

	public final boolean isActiveOrHeld() {
		return (mCallState == kCallStateActive || mCallState == kCallStateHeld);
	}

	public final boolean isDisconnected() {
		return (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed);
	}

	public final boolean isInProgress() {
		return !isDisconnected();
	}

	public abstract void hangup();

	public abstract void hold();

	public abstract void resume();

	final boolean inCallState(int callState) {
		return (mCallState==callState);
	}

	final boolean inEitherCallState(int callState1, int callState2) {
		return (mCallState==callState1 || mCallState==callState2);
	}

	final boolean isActiveConnectingOrRinging() {
		return (mCallState==kCallStateRinging || mCallState==kCallStateConnecting ||
				mCallState==kCallStateActive);
	}

	final boolean isActiveConnectingOrHeld() {
		return (mCallState==kCallStateHeld || mCallState==kCallStateConnecting ||
				mCallState==kCallStateActive);
	}

	public final boolean hasContactInfo() {
		return mHasContactInfo;
	}
	
	/** Call this Call again. Dismisses any ended-call alert. */
	public final void callAgain() {
		if (mIsVoiceMail) PhoneController.sMe.initiateVMCall();
		else if (mPhoneNumber != null) PhoneController.sMe.initiateCall(mPhoneNumber);
		EndedCallAlert.dismissAlert(); // probably showing!
		Telephone.showPhoneMainScreen();
	}

	/** Is it legitimate to call {@link #callAgain} on this instance? */
	public final boolean canCallAgain() {
		return (mIsVoiceMail || mPhoneNumber != null);
	}
	
	public final String getNameOrNumber() {
		return getNameOrNumber(false);
	}
	
	/** Return name of caller, or number otherwise.  The caller name retrieved by -
	 *  first - looking at the call's own contact info.  Then - if none exists - looking for SpeedDial entry with a contact name.
	 *  If neither of these - return number of call instead.  
	 * @param labelToo if true will show caller name + ": " + label (if exists); if false will show caller name only. <br>
	 *	Implementation calls {@link #getNameWithoutSpeedDial(boolean)} internally.
	 * @see #getSpeedDialInfo() */
	public final String getNameOrNumber(boolean labelToo) {
		String name = getNameWithoutSpeedDial(labelToo);
		// A blank name counts as absent, so an empty contact name falls through to speed dial and
		// then to the number.
		if (!StringUtils.isEmpty(name)) return name;
		SpeedDialInfo sdInfo = getSpeedDialInfo();
		if (sdInfo != null) name = sdInfo.getDisplayNameFirst();
		if (!StringUtils.isEmpty(name)) return name;
		name = getFormattedNumber();
		return name;
	}

	/** Return name of caller WITHOUT speed-dialer - if any - else return null.
     * @param labelToo if true will show caller name + ": " + label (if exists); if false will show caller name only */
    private final String getNameWithoutSpeedDial(boolean labelToo) {
        // first check - if we're a multi-party call - return special string describing this
        if (isMultiParty()) return Telephone.sMe.getString(101);
        // next check if we are dealing with Voicemail - if so - return the vm's alpha tag
        if (mIsVoiceMail) return Telephone.sMe.getVMAlphaTag();
        // contact name known for this call - return it right away - w/o processing speedDial or phoneNum
        if (mEntryName != null) {
            // The label is appended only when it is non-empty and not the unlabeled marker, giving
            // "Name: Label".
            if (labelToo && !StringUtils.isEmpty(mEntryLabel) && !Telephone.isUnlabeled(mEntryLabel)) 
                return (mEntryName + ": " + mEntryLabel);
            return mEntryName;
        }
        return null;
    }
	
    /** Get the phone number for this call, formatted.
     * @see PhoneNumberFormatter#formatPhoneNumber(String) */
	public final String getFormattedNumber() {
        // Voicemail yields an empty string, not null, so callers can concatenate it directly.
        if (mIsVoiceMail) return ""; // Voicemail calls get no formatted number. Just return blank.
		if (mPhoneNumber != null) return PhoneNumberFormatter.formatPhoneNumber(mPhoneNumber);
        return Telephone.sMe.getString(97); // no number available
	}
	
	/** Is there speed-dialing info associated with this call?  Search SpeedDials for a match to our (raw) phone number. 
	 * @return if found a match, the SpeedDialInfo instance - else null. */
    public final SpeedDialInfo getSpeedDialInfo() {
        if (mIsVoiceMail) return SpeedDialInfo.getVoiceMailEntry();
        // mPhoneNumber may be null here; the lookup receives it as is.
        return SpeedDialInfo.findByNumber(mPhoneNumber);
    }
	
	/** Should any certain calls explicitly force NUMLOCK on in the phone's initial state?
	 * <br>Voicemail calls always do.
	 */
	public final void setForceNumLockInCall() {
		mForceNumLockInCall = true;
	}

	public final boolean forceNumLockInCall() {
		// Voicemail forces NUMLOCK even when setForceNumLockInCall was never called.
		return (mForceNumLockInCall || mIsVoiceMail);
	}

	final void copyContactInfoFrom(BaseCall other) {
		mEntryName = other.mEntryName;
		mEntryLabel = other.mEntryLabel;
		mIconLarge = other.mIconLarge;
		mIconMed = other.mIconMed;
		mIconSmall = other.mIconSmall;
		mHasContactInfo = other.mHasContactInfo;
		// Listeners are told of the change because the shown name and icons may now differ.
		broadcastCallState();
	}

	public static final int kCallStateRinging = 0;
	public static final int kCallStateConnecting = 1;
	public static final int kCallStateActive = 2;
	public static final int kCallStateHeld = 3;
	public static final int kCallStateDisconnected = 4;
	public static final int kCallStateMissed = 5;

	private static final String [] kCallStateStrings = {
		"kCallStateRinging",
		"kCallStateConnecting",
		"kCallStateActive",
		"kCallStateHeld",
		"kCallStateDisconnected",
		"kCallStateMissed",
	};

	final int getCallState() { return mCallState; }
	/**
	 * The array order matches the state constants 0 to 5; a new state needs a matching string or
	 * this index goes out of range.
	 */
	final String getCallStateString() { return kCallStateStrings[mCallState]; }
	final void setCallState(int callState) { mCallState = callState; }

	final void broadcastCallState() {
		Vector copyEvents;
		synchronized(this) {
			if (mCallInfoEvents == null) return;
			// The list is cloned under the lock and sent outside it, so a listener may register or
			// unregister during delivery without changing this loop.
			copyEvents = (Vector)mCallInfoEvents.clone();
		}
		int size = copyEvents.size();
		// Each registered event is copied before sending, so the stored template is not handed
		// out.
		for (int i=0; i<size; i++) sendEvent(new Event((Event)copyEvents.elementAt(i)));
	}

	public static final int kHangupReasonUnknown      = 0;
	public static final int kHangupReasonLocal        = 1;
	public static final int kHangupReasonBusy         = 2;
	public static final int kHangupReasonNoSignal     = 3;
	public static final int kHangupReasonError        = 4;
	public static final int kHangupReasonCongestion   = 6;
	public static final int kHangupReasonACMLimitExceeded = 7;
    public static final int kHangupReasonMTDuringMO   = 8;
    public static final int kHangupReasonRestrictedByFDN  = 9;
	/**
	 * This table is indexed by position and holds ten entries against constants that skip 5, so an
	 * entry here lines up with a constant only by its index.
	 */
	static final String[] kHangupReasonStrings = {
		"kHangupReasonUnknown",
		"kHangupReasonLocal",
		"kHangupReasonBusy",
		"kHangupReasonNoSignal",
		"kHangupReasonError",
		"kHangupReasonMMIError",
		"kHangupReasonCongestion",
		"kHangupReasonACMLimitExceeded",
        "kHangupReasonMTDuringMO",  
		"kHangupReasonRestrictedByFDN",
	};
	
	
	private int mCallState;
	
	// all things that appear public can be modified outside the class.
	public String mPhoneNumber;
	public String mDialedNumber;
	public String mEntryName;
	public String mEntryLabel;
	public RingToneObject mRingTone;
	public boolean mIsVoiceMail;
	public boolean mIsPushToTalk;
	public Date mCallStart;
	long mCallStartMSec;
	public int mLengthSeconds;
	public boolean mRingToneValid;
	public boolean mHasContactInfo; // is there any contact info associated with this call?
	public int mHangupReason;
	public boolean mIconIsJPEG;
	public Bitmap mIconLarge;
	public Bitmap mIconMed;
	public Bitmap mIconSmall;
	public boolean mDialPadVisible;

	private boolean mForceNumLockInCall;
	boolean mIsIncoming;
	private Vector/*Event*/ mCallInfoEvents;
    

	private final void initDefaults() {
		mRingToneValid = false;
		mHasContactInfo = false;
		mHangupReason = kHangupReasonUnknown;
		mDialPadVisible = false;
	}

	BaseCall() {
		initDefaults();
	}

}
