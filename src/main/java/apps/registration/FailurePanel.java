/*
 * Registration panel that shows a failure message. onDecoded caches the text box with child ID 2,
 * setErrorCode maps an error code to a string and writes it into that box, and NEXT moves to state
 * 9. setErrorCode needs onDecoded to have run first, because it writes through the cached box.
 */
package apps.registration;

import danger.ui.StaticTextBox;
import danger.util.MetaStrings;
import danger.util.format.StringFormat;

public class FailurePanel extends RegistrationPanel
{
	private StaticTextBox mTextBox;

	public void onDecoded()
	{
		mTextBox = (StaticTextBox) getChildWithID (2);
		mTextBox.setAutoReflowChildren (false);
	}

	public void showNextPanel ()
	{
		setState (9);
	}

	public void setErrorCode (int error)
	{
		String errorString;

		switch (error)
		{
            case  -4:
    			errorString = StringFormat.fromRsrc (81, MetaStrings.get (3));
    			break;
    		case  -5:
    			errorString = getAppString (82);
    			break;
    		case  -3:
    			errorString = getAppString (80);
    			break;
    		case  -1:
    			errorString = getAppString (85);
    			break;
    		case  -7:
     			errorString = getAppString (83);
    			break;
    		// Codes -100, -101 and -102 all show the same message.
    		case -100:
    		case -101:
    		case -102:
    			errorString = getAppString (84);
    			break;
            // Codes not listed here fill format resource 28 with string 85 and the code itself, so
            // -42 is shown with the text "-42".
            default:
                errorString = StringFormat.fromRsrc (28, getAppString (85), String.valueOf (error));
                break;
		}

		setExplanation (errorString);
	}

	private final void setExplanation (String text)
	{
		mTextBox.setText (text);
	}
}
