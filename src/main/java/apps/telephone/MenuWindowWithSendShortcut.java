package apps.telephone;

import danger.app.Event;
import danger.ui.MenuItem;
import danger.ui.MenuWindow;

public final class MenuWindowWithSendShortcut extends MenuWindow {

	// the send button selects items whose shortcut is the send key
	public final boolean eventWidgetUp(int inWhichWidget, Event event) {
		// send button doesn't hide the menu, it selects
		if (inWhichWidget == -13) {
			// getSelectedItem is used without a null check, so send with no selection would throw
			// here.
			MenuItem m = getSelectedItem(); 
			if (m.getShortcut() == '\u0015') {
				Event selectionEvent;
				if (m.getEvent() != null) {
					selectionEvent = new Event(m.getEvent());
					selectionEvent.data = inWhichWidget;
					selectionEvent.sendToTarget();
				}
				completelyCloseMenu();
				return true;
			}
		} 
		return super.eventWidgetUp(inWhichWidget, event);
	}

	public final boolean wantsSendButton() {
		return true;
	}

	public final boolean wantsEndButton() {
		return true;
	}

}	// end of MenuWindowWithSendShortcut
