package apps.im;

import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;

public class ImAwayStatusWindow extends DialogWindow
	implements IMResources, IMCommands, IMEvents
{
	// instance variable
	StaticTextBox mImAwayMessage;

	// construction/destruction
	public static ImAwayStatusWindow create( IM inApp )
	{
		ImAwayStatusWindow window;

		// get the dialog from the resources
		window = (ImAwayStatusWindow)inApp.getResources().getDialog( 177, inApp );

		return window;
	}

	/**
	 * The ID 2 child must be a StaticTextBox, or this cast fails.
	 */
	public void onDecoded()
	{
		// away message text box
		mImAwayMessage = (StaticTextBox) getDescendantWithID( 2 );
	}


	// protocol
	public void SetImAwayMessage( String message )
	{
		// Clearing first means the text is replaced rather than appended.
		mImAwayMessage.clear();
		mImAwayMessage.setText( message );
	}

}
