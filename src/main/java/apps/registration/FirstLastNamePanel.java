package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.TextField;

/**
 * Collects the first and last name; NEXT stays disabled until both are non-empty.
 */
public class FirstLastNamePanel extends RegistrationPanel
{
    private TextField   mFirstName, mLastName;
    private Button      mNextButton;

    /**
     *  One-time search of the layout for interesting views
     */
	public void onDecoded()
	{
		mFirstName  = (TextField)getDescendantWithID (2);
		mLastName   = (TextField)getDescendantWithID (3);
        mNextButton = (Button)getDescendantWithID (6);

        // Initialize the widget events.
        mFirstName.setEvent  (new Event (this, kCmd_TextFieldContentsChanged));
        mLastName.setEvent   (new Event (this, kCmd_TextFieldContentsChanged));
	}

	public void showNextPanel ()
	{
		setState (4);
	}

	public void showPreviousPanel ()
	{
		setState (2);
	}

    /**
     *  Save the user's input into the account info without validating it.
     */
    public void save ()
    {
    	sAccountInfo.setFirstName (mFirstName.toString ());
    	sAccountInfo.setLastName (mLastName.toString ());
    }

    /**
     *  Reset the panel using the stored account info.  If one of the fields
     *  is still blank, put the focus on it, otherwise put the focus on the
     *  NEXT button.  Also make sure the NEXT button is enabled if both fields
     *  are filled.
     */
    public void restore ()
    {
        String  value;

        // Reset the fields
        value = sAccountInfo.getFirstName ();
    	mFirstName.setText (value);
        value = sAccountInfo.getLastName ();
    	mLastName.setText  (value);

        // This must run after the text is set, or NEXT keeps the state it had for the old
        // contents.
        handleTextFieldUpdated ();

        // Focus goes to the first empty field in screen order, so the user lands where input is
        // still needed.
        if (mFirstName.length () == 0)
        {
        	setFocusedDescendant (mFirstName);
        }
        else if (mLastName.length () == 0)
        {
            setFocusedDescendant (mLastName);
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
		if ((mFirstName.length () > 0) && (mLastName.length () > 0))
		{
			mNextButton.enable ();
		}
		else
		{
			mNextButton.disable ();
		}
	}
}
