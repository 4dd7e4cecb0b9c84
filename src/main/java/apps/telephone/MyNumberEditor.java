package apps.telephone;

import danger.app.Event;
import danger.ui.NumberEditor;

/**
* A NumberEditor that sends its event as soon as editing begins.
*/
public final class MyNumberEditor extends NumberEditor {


	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		// The superclass processes the event first so the edit is applied, then the editor's event
		// is sent right away.
		case -33268:
			super.receiveEvent(e);
			sendEvent();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

}	// end of MyNumberEditor class
