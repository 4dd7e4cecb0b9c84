/*
 * Provides a type-ahead field that searches contacts through a ContactsFinder, which it links back
 * to itself as listener and address field. A timer message shows a search progress window. Picking
 * a menu entry fills the field and forwards the chosen phone number, and hiding the menu cancels
 * any pending search.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.ui.ListSelectProgressWindow;
import danger.ui.MenuItem;
import danger.ui.TypeAheadTextField;
import danger.ui.WindowManager;
import danger.util.TextInputFilter;

public final class NameField extends TypeAheadTextField {

	private final void initWidgets() {
		mProgressWindow = ListSelectProgressWindow.createAddressBookSearchProgressWindow(this);
		mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null);
	}

	public NameField() {
		this(new ContactsFinder());
	}

	private NameField(ContactsFinder finder) {
		super(finder);

		initWidgets();

		attachInputFilter(TextInputFilter.newInitialCapsFilter());

		finder.mListener = this;
		finder.mAddressField = this;

		mFinder = finder;
	}

	final void setContactSelectedEvent(Event e) {
		mContactSelectedEvent = e;
	}

	public final boolean receiveEvent(Event e) {
		// Progress is shown only while this field's window is in front and the field has focus,
		// and the menu is emptied first.
		if (e.type == -26 && e.data == CMD_SHOW_PROGRESS) {
			if (WindowManager.getFrontWindow(Application.getCurrentApp()) == getWindow() && isFocused()) {
				mMenu.updateMenuContents(new MenuItem[0]);
				mProgressWindow.show();
			}
			return true;
		} else if (e.type == kCmd_ItemSelected) {
			IPCMessage contactInfo = (IPCMessage) e.argument;
			// also set the text in this field to the contact info
			String name = contactInfo.findString("name");
			// e.data indexes the parallel phone and label arrays. For example, name "Ann" with
			// label "Mobile" gives "Ann: Mobile", and an empty name skips the label.
			if (name.length() > 0) {
				String label = contactInfo.findStringArray("phone-labels")[e.data];
				if (label.length() > 0) 
					name = new StringBuffer().append(name).append(": ").append(label).toString();
			}
			setText(name);

			String phoneNumber = contactInfo.findStringArray("phones")[e.data];
			if (mContactSelectedEvent != null) {
				// A copy is sent, so the stored event keeps its own argument for later selections.
				Event eCopy = new Event(mContactSelectedEvent);
				eCopy.argument = phoneNumber;
				eCopy.sendToTarget();
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	public final void hideMenu() {
		super.hideMenu();
		// if a search is unfinished when the menu is hidden, cancel it
		if (mFinder.mLastToken != 0) {
			Registrar.cancelMessage(mFinder.mLastToken);
			mFinder.mLastToken = 0;
			mProgressWindow.hide();
			mShowProgressTimer.stop();
		}
	}

	ListSelectProgressWindow mProgressWindow;
	Timer mShowProgressTimer;
	private Event mContactSelectedEvent;
	private final ContactsFinder mFinder;

	private final static int CMD_SHOW_PROGRESS = 3;
	final static int kCmd_ItemSelected = 0;

}	// end of NameField
