/*
 * Hides the button with ID 1 while the phone is off hook or ringing and a voice-mail call is
 * active, and shows it otherwise. The check runs on show and again on each event of type -41.
 */
package apps.sms;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.ui.Button;

public class VoiceMailAlert extends AlertWindow
{
    public void onShow()
    {
	updateVMButton();
	super.onShow();
    }

    public boolean receiveEvent(Event ev)
    {
	switch (ev.type) {

	// phone state changed
	case -41:
	    updateVMButton();
	    break;
	}

	return super.receiveEvent(ev);
    }

    private final void updateVMButton()
    {
	Button button = (Button)getDescendantWithID(1);
	Phone phone = Hardware.getPhoneInterface();

	if (phone.isOffHookOrRinging() &&
	    phone.isVMCallActive()) {
	    button.hide();
	}
	else {
	    button.show();
	}
    }
};
