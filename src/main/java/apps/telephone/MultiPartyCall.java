package apps.telephone;

import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/**
* This is a special call that represents multiple lines in a conference call.
*/
final class MultiPartyCall extends BaseCall {

	final Vector mLines;		// of CallInfo's

	final void addCall(CallInfo toAdd) {
		int s = mLines.size();
		for (int i=0; i < s; i++) {
			// Calls are compared by identity, so adding the same call twice is ignored.
			if (mLines.elementAt(i) == toAdd) {
				DEBUG.p("MultiPartyCall: ERROR trying to re-add existing call");
				return;
			}
		}

		toAdd.setMultiPartyCall(this);
		mLines.addElement(toAdd);
		// A conference takes the state of its most recently added line.
		setCallState(toAdd.getCallState());
		broadcastCallState();
	}
	
	
	final void removeCall(CallInfo toRemove) {
		toRemove.setMultiPartyCall(null);
		VectorUtils.eqRemoveElement(mLines, toRemove);
		broadcastCallState();
	}


	// utility method to synchronize this object's state with that of its
	// participants
	final void update() {
		// The first line's state is taken as the state of the whole conference.
		if (mLines.size() > 0) {
			CallInfo info = (CallInfo)mLines.elementAt(0);
			if (info.getCallState() != getCallState()) {
				setCallState(info.getCallState());
				broadcastCallState();
			}
		} else {
			// this multi-party call is now empty!
			setCallState(4);
			broadcastCallState();
		}
	}

	final void lineChangedState(CallInfo line, int callState) {
		try {
			// Only changes on the first line are passed on; the catch covers an empty line list.
			if (callState != getCallState() && line == mLines.elementAt(0)) {
				setCallState(callState);
				broadcastCallState();
			}
		} catch (IndexOutOfBoundsException ex) { }
	}

	public final boolean isMultiParty() {
		return true;
	}

	public final boolean isMemberOfMultiParty() {
		return false;
	}



	public final void hangup() {
		PhoneController.sMe.multiPartyHangup(this);
	}

	public final void hold() {
		PhoneController.sMe.multiPartyHold(this);
	}


	public final void resume() {
		PhoneController.sMe.multiPartyResume(this);
	}


	MultiPartyCall() {
		mPhoneNumber = null;
		mDialedNumber = null;
		// entry for Log
		mEntryName = Telephone.sMe.getString(99);
		mEntryLabel = "";
		mRingTone = null;
		mIsVoiceMail = false;
		// times
		mCallStart = new Date();
		mCallStartMSec = System.currentTimeMillis();
		// misc
		mIconLarge = null;
		mIconMed = null;

		mIsIncoming = false;

		mLines = new Vector();
	}

}	// end of MultiPartyCall class
