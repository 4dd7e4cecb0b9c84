package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.PasswordTextField;
import danger.util.TextInputFilter;

public class PasswordPanel extends RegistrationPanel
{
    private PasswordTextField   mPassword;
    private PasswordTextField   mConfirm;
    private Button              mNextButton;

    /**
     *  One-time search of the layout for interesting views
     */
	public void onDecoded()
	{
		mPassword  = (PasswordTextField)getDescendantWithID (2);
		mConfirm   = (PasswordTextField)getDescendantWithID (3);
        mNextButton = (Button)getDescendantWithID (6);

        // Initialize the widget events.
        mPassword.setEvent (new Event (this, kCmd_TextFieldContentsChanged));
        mPassword.attachInputFilter (new PasswordFilter (this));
        mConfirm.setEvent (new Event (this, kCmd_TextFieldContentsChanged));
        mConfirm.attachInputFilter (new PasswordFilter (this));
	}

	public void showNextPanel ()
	{
        int         result;

        // Any result other than 1 counts as a failure: both fields are cleared and focus returns
        // to the first one.
        result = validatePassword (mPassword.toString (), mConfirm.toString ());
        if (result == 1)
        {
    		setState (6);
        }
        else
        {
            showErrorAlert (result);
    	    mPassword.clear ();
    	    mConfirm.clear ();
    	    setFocusedDescendant (mPassword);
        }
	}

	public void showPreviousPanel ()
	{
		setState (4);
	}

    /**
     *  Save the user's input into the account info without validating it.
     */
    public void save ()
    {
    	// Only the password is saved; the confirmation field is never stored, so restore leaves it
    	// empty.
    	sAccountInfo.setPassword (mPassword.toString ());
    }

    /**
     *  Reset the panel using the stored account info, clear the confirmation
     *  field and focus on the first empty field (or the NEXT button).
     */
    public void restore ()
    {
        String  value;

        // Reset the fields
        value = sAccountInfo.getPassword ();
    	mPassword.setText (value);
    	// The confirmation always starts empty, so the user has to type it again after returning
    	// to this panel.
    	mConfirm.setText ("");

        handleTextFieldUpdated ();

        // Reset the panel to the initial state
        if (mPassword.length () == 0)
        {
        	setFocusedDescendant (mPassword);
        }
        else if (mConfirm.length () == 0)
        {
            setFocusedDescendant (mConfirm);
        }
        else
        {
            setFocusedDescendant (mNextButton);
        }
    }

	/**
	 *  Enable/disable the NEXT button depending on whether the
     *  fields are filled out.
	 */
	protected void handleTextFieldUpdated ()
	{
		if ((mPassword.length () > 0) && (mConfirm.length () > 0))
		{
			mNextButton.enable ();
		}
		else
		{
			mNextButton.disable ();
		}
	}

	// Limits passwords to 15 printable ASCII characters, excluding a few special ones.
	static class PasswordFilter extends TextInputFilter {
		final PasswordPanel mPanel;

		public char processChar(char inChar) {
			if(((mText.length() + 1 <= 15)) && (isValidPasswordCharacter(inChar)))
				return inChar;
			// Returning 0 drops the typed character.
			return 0;
		}

		private final boolean isValidPasswordCharacter(char c) {
			// Quotes, semicolon, backslash, space and percent are refused even though they are
			// printable.
			if((c == '"') || (c == '\'') || (c == ';') || (c == '\\') || (c == ' ') || (c == '%'))
				return false;
			// Only printable ASCII from 32 to 126 passes; space was already refused above.
			if((c <32) || (c > 126))
				return false;
			return true;
		}

		PasswordFilter(PasswordPanel panel) {
			mPanel = panel;
		}
	}
}
