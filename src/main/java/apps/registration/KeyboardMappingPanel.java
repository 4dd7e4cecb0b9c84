/*
 * Registration panel that lets the user pick a keyboard mapping for the language held in the
 * shared sLocale. onDecoded caches the widgets and fills the popup with locales. restore rebuilds
 * the menu and relabels texts and buttons in sLocale. NEXT opens an alert whose two buttons send
 * commands back to receiveEvent. Confirming writes the keyboard locale, the locale and a
 * registration_set_locale flag to Settings and then reboots. Cancelling resets sLocale to the
 * system locale and returns to state 0.
 */
package apps.registration;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.util.MetaBitmaps;

public class KeyboardMappingPanel extends RegistrationPanel
{
    // Widget references
    private PopupMenu mKeyboardMappingMenu;
    private StaticTextBox mWelcomeText;
    private StaticTextBox mWarningText;
    private Button mNextButton;
    private Button mBackButton;

	public void onDecoded()
	{
        // find fields
		mWelcomeText = (StaticTextBox) getDescendantWithID (2);
		mWarningText = (StaticTextBox) getDescendantWithID (4);
		mKeyboardMappingMenu = (PopupMenu) getDescendantWithID (3);
		// The NEXT button has to be found before the warning text is sized, because its top edge
		// limits the text's height.
		mNextButton = (Button) getDescendantWithID (6);
		mBackButton = (Button) getDescendantWithID (7);
		
		// clear autoreflow children bit
		mWelcomeText.setAutoReflowChildren (false);
		mWarningText.setAutoReflowChildren (false);
		
		// clear autoresize
		mWelcomeText.setAutoResize (false);
		mWarningText.setAutoResize (false);
		
		// Resize warning text so that it's as large as possible
		// but not overlapping the buttons at the bottom.
		mWarningText.setHeight (mNextButton.getTop () - mWarningText.getTop () - 2);

		// Set up the menu items with language names
		populateMenuWithLocales (mKeyboardMappingMenu, this);
	}

	/**
	 * Handles the two commands sent by the alert's buttons and returns true for them; any other
	 * event gets the superclass's answer.
	 */
	public boolean receiveEvent (Event event)
	{
        MenuItem        menuItem;
		String          keyboardLocale;
        Event           e;
		
        switch (event.type)
        {
        // Resetting sLocale to the system locale drops the pending language choice before leaving.
        case kCmd_CancelChangeLanguageAndReboot:
            // Don't set the new locale; go back to the first panel.
            sLocale = Settings.getLocale ().toString ();
			setState (0);
			break;
        case kCmd_ChangeLanguageAndReboot:
            // Set the new locale, then restart the phone.
            menuItem = mKeyboardMappingMenu.getItem (mKeyboardMappingMenu.getValue ());
    		// The selected item carries its locale as a String in its event argument; getValue
    		// gives the selected index.
    		e = menuItem.getEvent ();
    		keyboardLocale = (String)e.argument;
    		// Every setting is written before Hardware.reboot, so all of them are stored when the
    		// restart begins.
    		Settings.setKeyboardLocale (keyboardLocale);
    		Settings.setLocale (sLocale);
    		Settings.setIntValue ("registration_set_locale", 1);
    		Hardware.reboot ();
        	break;
        default:
            return super.receiveEvent (event);
        }
        
        return true;
	}

	public void restore ()
	{
        // Clearing first stops repeated restores from adding a second copy of the locale list.
        mKeyboardMappingMenu.removeAllItems ();
        populateMenuWithLocales (mKeyboardMappingMenu, this);
        
        String  text;

        // Strings are looked up in sLocale, not the system locale, so the panel reads in the
        // language that was picked.
        text = RegistrationApp.sInstance.getLocaleString (sLocale, 120);
        mWelcomeText.setText (text);
        text = getLocaleString (sLocale, 126);
        mWarningText.setText (text);
        text = getLocaleString (sLocale, 99);
        mNextButton.setTitle (text);
        // Each button is resized to fit its new, locale-dependent title before the buttons are
        // positioned below.
        mNextButton.calcSize ();
        text = getLocaleString (sLocale, 98);
        mBackButton.setTitle (text);
        mBackButton.calcSize ();
      
        // Resize & reposition the buttons at the bottom.
        mNextButton.setRight (getWidth () - 4);
        // Position the BACK button to the left of NEXT
        Layout.positionToLeft (mBackButton, mNextButton, 2);
	}

	public void showNextPanel ()
	{
        String          title;
        String          message;
        AlertWindow     alert;
        String          cancelTitle;
        String          restartTitle;
        
		title = getLocaleString (sLocale, 130);
        message = getLocaleString (sLocale, 131);
        alert = new AlertWindow (title, message, false);
        cancelTitle = getLocaleString (sLocale, 4);
        // Button 0 cancels and is made the default; button 1 confirms. Both commands reach
        // receiveEvent because the panel is set as the alert's listener.
        alert.addFrameButton (0, cancelTitle, kCmd_CancelChangeLanguageAndReboot, 0, null, '\020');
        restartTitle = getLocaleString (sLocale, 129);
        alert.addFrameButton (1, restartTitle, kCmd_ChangeLanguageAndReboot, 0, null, '\000');
        alert.setDefaultFrameButton (0);
        alert.setBitmap (MetaBitmaps.get (100));
        alert.setListener (this);
        alert.show ();
	}

	/**
	 * BACK leaves sLocale as it is, unlike the alert's cancel.
	 */
	public void showPreviousPanel ()
	{
		setState (0);
	}
}
