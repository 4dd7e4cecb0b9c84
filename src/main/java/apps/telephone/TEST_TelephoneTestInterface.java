package apps.telephone;

import danger.app.Event;
import danger.app.Listener;

/**
 * TEST_TelephoneTestInterface lets test code drive telephone by
 * sending events to it.
 *
 */
final class TEST_TelephoneTestInterface extends Listener {
	
	static TEST_TelephoneTestInterface sMe;

	static final int EVENT_INITIATE_CALL_OR_MMI = 1;
	
	/** @see Listener#receiveEvent */
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case EVENT_INITIATE_CALL_OR_MMI:
			// The argument must be a String; any other type throws ClassCastException.
			PhoneController.sMe.initiateCallOrInCallMMI((String)e.argument);
			return true;
		default:
			return super.receiveEvent(e); 
		}
	}

	/** 
	* Create the TEST_TelephoneTestInterface Listener and publish it
	* in sMe for callers to use.
	*/
	public TEST_TelephoneTestInterface() {
		// Only the most recently constructed instance is published; earlier ones are replaced.
		sMe = this;
	}

}
