/*
 * Adds a browsable service from a dialog decoded from resource 1008. onDecoded caches the three
 * text fields and three check boxes by ID, and it must run before event 40001, which reads them. A
 * box counts as checked only when its value is exactly 1. The values then go to
 * ServiceWindow.addService.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.TextField;

/**
 * Modal dialog that allows user to add a new browsable service
 */

public class AddServiceDialog
extends DialogWindow
{
	TextField mServiceName;
	TextField mServiceAddress;
	TextField mServiceGroup;
	CheckBox mSecurePort;
	CheckBox mSecure;
	CheckBox mRedirector;

	public static AddServiceDialog createAndShow()
	{
		AddServiceDialog dialog = 
			(AddServiceDialog)Launcher.sMe.getResources().getDialog( 1008, null);
		dialog.show();
		return dialog;
	}
	
	public void onDecoded()
	{
		mServiceName = (TextField)getDescendantWithID(1);
		mServiceAddress = (TextField)getDescendantWithID(2);
		mServiceGroup = (TextField)getDescendantWithID(3);
		mSecurePort = (CheckBox)getDescendantWithID(4);
		mSecure = (CheckBox)getDescendantWithID(5);
		mRedirector = (CheckBox)getDescendantWithID(6);
	}

	public boolean receiveEvent(Event e)
	{
		switch( e.type )
		{
			case 40001:
				addService();
				return true;
		}
		
		return super.receiveEvent(e);
	}
	
	private final void addService()
	{
		String serviceName = mServiceName.getText();
		String serviceAddress = mServiceAddress.getText();
		boolean securePort = false;
		if ( mSecurePort.getValue() == 1 )
			securePort = true;
		boolean secure = false;
		if ( mSecure.getValue() == 1 )
			secure = true;
		boolean redirector = false;
		if ( mRedirector.getValue() == 1 )
			redirector = true;
		
		// The group text is read at this point and passed as the last argument.
		ServiceWindow.addService(serviceName, serviceAddress, securePort, secure, redirector, mServiceGroup.getText());
	}
	
}
