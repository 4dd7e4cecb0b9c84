package apps.telephone;

import danger.app.Event;
import danger.ui.MenuItem;
import danger.ui.MenuWindow;
import danger.ui.Pen;

public final class MenuWindowSendSelects extends MenuWindow implements Resources {

	// the send button selects items just like the select button,
	// unless it's the calllog entry
	public final boolean eventWidgetUp(int inWhichWidget, Event event) {
		// send button doesn't hide the menu, it selects
		switch (inWhichWidget) {
		// Widget -14 is turned into widget -3, and the event's what field is rewritten to match
		// before passing it on.
		case -14:
			event.what = -3;
			return super.eventWidgetUp(-3, event);
		case -13:
			MenuItem m = getSelectedItem(); 
			if (m != null && !m.isDisabled() && !m.isHidden() && !m.hasSubmenu()) {
				// The call log entry is left out of send-to-select, so send falls through to the
				// default handling for it.
				if (mCallLogTitle.equals(m.getTitle())) {
					break;
				}
				Event selectionEvent;
				if (m.getEvent() != null) {
					selectionEvent = new Event(m.getEvent());
					selectionEvent.data = inWhichWidget;
					selectionEvent.sendToTarget();
				}
				completelyCloseMenu();
			}
			// The event is consumed even when nothing was selectable, so send never reaches the
			// superclass for a selected item other than the call log.
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, event);
	}

	private final String mCallLogTitle = Telephone.sMe.getString(182);
	private final String mSendShortcut;

	public final boolean wantsSendButton() {
		return true;
	}

	public final boolean wantsEndButton() {
		return true;
	}

	public final void show() {
		// Center the menu horizontally
		centerHorizontal();
		super.show();
	}

	protected final void drawMenuItem(Pen p, int left, int top, int right, int bottom, 
			MenuItem item, int gripPosX, boolean inEnabled, boolean inSelected) {
		// Only leaf items other than the call log show the send shortcut, and only while selected;
		// the label is cleared otherwise so it moves with the selection.
		if (!item.hasSubmenu() && !mCallLogTitle.equals(item.getTitle())) {
			if (inSelected) {
				item.setShortcutLabel(mSendShortcut);
				item.setShortcutColor(0x00FF00);
			} else {
				item.setShortcutLabel("");
			}
		}
		super.drawMenuItem(p, left, top, right, bottom, item, gripPosX, inEnabled, inSelected);
	}

	public MenuWindowSendSelects() {
		// construct the send-button shortcut label text
		mSendShortcut = Character.toString('\uf025');
	}
}	// end of MenuWindowSendSelects
