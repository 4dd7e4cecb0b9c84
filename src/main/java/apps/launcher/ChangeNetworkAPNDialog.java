/*
 * Edits the network APN, user name and password stored in Settings under "apn0",
 * "network_username0" and "network_password0". onDecoded fills the three text fields from those
 * keys and uses Config defaults for any key with no value. On kEvent_ChangeNetworkAPNSettings, the
 * values are passed on to NetworkWindow.changeNetworkAPN and the dialog hides.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Config;
import danger.system.Settings;
import danger.ui.TextField;

/**
 * Dialog for updating network APN data (base station, username, password).
 */

public final class ChangeNetworkAPNDialog extends ModuleDialog
	implements LauncherResources, LauncherResourceEvents
{
	public ChangeNetworkAPNDialog()
	{
	}

	public final void onDecoded()
	{
		mAPNTextField = (TextField)getDescendantWithID(3);
		mUsernameTextField = (TextField)getDescendantWithID(4);
		mPasswordTextField = (TextField)getDescendantWithID(5);
		
		// fall back to config defaults when nothing is stored
		String value = Settings.getStringValue("apn0");
		// A stored null falls back to the Config default; an empty stored string is kept.
		if (value == null)
			value = Config.DEFAULT_APN();
		mAPNTextField.setText(value);

		value = Settings.getStringValue("network_username0");
		if (value == null)
			value = Config.DEFAULT_NETWORK_USERNAME();
		mUsernameTextField.setText(value);
		
		value = Settings.getStringValue("network_password0");
		if (value == null)
			value = Config.DEFAULT_NETWORK_PASSWORD();
		mPasswordTextField.setText(value);
	}

	public final boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			// Applies the fields before hiding, so they are read while the dialog still holds
			// them.
			case kEvent_ChangeNetworkAPNSettings:
				updateAPNSettings();
				hide();
				return true;
				
			default:
				return super.receiveEvent(event);
		}
	}
	
	/**
	 * Updates the base station, username, and password of the network APN.
	 */
	private final void updateAPNSettings()
	{
		// update only if a value changed
		if ((!mAPNTextField.toString().equals(Settings.getStringValue("apn0")))
		||	(!mUsernameTextField.toString().equals(Settings.getStringValue("network_username0")))
		||	(!mPasswordTextField.toString().equals(Settings.getStringValue("network_password0"))))
			NetworkWindow.changeNetworkAPN(
			mAPNTextField.toString(),
			mUsernameTextField.toString(),
			mPasswordTextField.toString());
	}
	
	/**
	 * Child fields found in onDecoded, which must run before any event is handled.
	 */
	private TextField mAPNTextField;
	private TextField mUsernameTextField;
	private TextField mPasswordTextField;
}
