package apps.browser;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

public class FindWindow
	extends DialogWindow
	implements Resources
{
	TextField mFindField;
	Button mFindButton;
	CheckBox mMatchCaseCheckbox;

	public void onDecoded()
	{
		// The IDs 2, 3 and 4 must match the child IDs in the decoded dialog resource; a mismatch
		// causes a ClassCastException or a null field.
		mFindField = (TextField)getDescendantWithID(2);
		mMatchCaseCheckbox = (CheckBox)getDescendantWithID(3);
		mFindButton = (Button)getDescendantWithID(4);
	}
        


	//
	// Clear the find field
	//
	void clear()
	{
		mFindField.setText("");
	}

	//
	// Set the find field's target text
	//
	void setTarget(String target)
	{
		mFindField.setText(target);
	}

	//
	// Find on button press; update the button when the text changes
	//
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		// The find button's event; the search runs forward and the dialog then closes.
		case 32780:
			findNext(true);
			hide();
			return true;
			
		// Text-change event: enables the find button only while the field holds non-blank text.
		case 32798:
			updateFindButtonState();
			return true;
		}
		
		return super.receiveEvent(e);
	}
	
	//
	// Intercept the ENTER key and do a FIND on the currently
	// focused window
	//
	public boolean eventKeyDown(char inChar, Event event)
	{
		switch (inChar)
		{
		// ENTER is always consumed, even when the field is not focused, so it never reaches the
		// default handling.
		case '\r':
            if (mFindField.isFocused())
            {
                // Perform a find
                findNext(true);
                hide();
            }
			
            return true;
		}
		
        return super.eventKeyDown(inChar, event);
	}

    public void show()	
    {
		// Focus and button state are set before super.show so the dialog opens in its final state;
		// selectAll follows so typing replaces the old text.
		setDefaultFocus(mFindField);
		updateFindButtonState();

		super.show();

		mFindField.selectAll();	
    }
	
    void setFindString(String str)
    {
		mFindField.setText(str);
    }

	//
	// Enable/Disable the find button depending on the state of
	// the string in the text field.
	//
	private final void updateFindButtonState()
	{
		String title = mFindField.toString();
		
		try
		{
			// Trimming means a field of only spaces still leaves the button disabled.
			title = title.trim();
		}
		
		catch (Exception e)
		{
		}
		
		if (StringUtils.isEmpty(title))
		{
			mFindButton.disable();
		}
		
		else
		{
			mFindButton.enable();
		}
	}
	
    //
    // Find the next occurrence of the find field text
    //
    void findNext(boolean forward)
    {
		Browser b = Browser.getInstance();
		BrowserInstance bi = b.getCurrentBrowserInstance();
		String target = mFindField.toString();
		
		boolean checked = false;
		
		if (mMatchCaseCheckbox.getValue() > 0)
			checked = true;
		
		boolean matchCase = checked;
		boolean matchWord = false;
		
		// Whole-word matching is never requested from this dialog.
		bi.findNext(target, forward, matchCase, matchWord, false);
    }
    
    public FindWindow()
    {
		super(true);
    }
    
}
