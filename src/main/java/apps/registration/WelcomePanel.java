/*
 * First screen of the flow. It fills a heading and a body text from string resources 90 and 49
 * with meta strings 3 and 2, and sizes the body to stop just above the new-user button. A
 * returning user goes straight to service login, and a new user moves to the name state 3.
 */
package apps.registration;

import danger.app.Event;
import danger.system.Authentication;
import danger.ui.Button;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.MetaStrings;
import danger.util.format.StringFormat;

public class WelcomePanel extends RegistrationPanel
{
	private StaticText mWelcomeToCarrierText;
	private StaticTextBox mWelcomeTextBox;
	private Button mNewUserButton;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mNewUserButton = (Button)getChildWithID(5);

		mWelcomeToCarrierText = (StaticText)getChildWithID(2);
		mWelcomeToCarrierText.setText(StringFormat.fromRsrc(90,MetaStrings.get(3)));

		mWelcomeTextBox = (StaticTextBox)getChildWithID(3);
		mWelcomeTextBox.setAutoResize(false);
		// Auto-resize is off and the height is set before the text, so the box keeps this fixed
		// height whatever the text length.
		mWelcomeTextBox.setHeight(mNewUserButton.getFrame().top - mWelcomeTextBox.getFrame().top - 2);
		mWelcomeTextBox.setText(StringFormat.fromRsrc(49,MetaStrings.get(2)));
	} /* onDecoded */

	/*
	 * receiveEvent
	 */
	public boolean receiveEvent(Event event)
	{
		switch ( event.type )
		{
			case kCmd_ReturningUser:
			{
				// Login is handed to Authentication, and the panel does not change state here.
				Authentication.serviceLogin(true);
				return true;
			}
			case kCmd_NewUser:
			{
				setState(3);
				return true;
			}
		}
		return super.receiveEvent(event);
	} /* receiveEvent */


} /* WelcomePanel */
