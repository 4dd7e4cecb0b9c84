/*
 * Builds and runs the key guard and privacy lock settings screen. onDecoded looks up the child
 * controls and fills them from stored preferences and the lock manager, then calls
 * updateKeyGuardPicker and updateControls to set the selections. receiveEvent records message and
 * delay edits and opens the passcode window to lock or unlock, and deviceUnlockSucceeded then
 * toggles security and refreshes the lock button. The owning SecurityWindow reads the
 * package-visible fields and accessors when it saves or reverts, and it supplies the parent window
 * through setModuleWindow for the alert and the passcode window.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.lock.SystemLockManager;
import danger.system.Config;
import danger.system.Preferences;
import danger.system.Security;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.IconPicker;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RoundRectContainer;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.TextInputFilter;

import java.util.Vector;

public final class SecurityView extends ScrollView
							    implements	LauncherResources,
									LauncherResourceEvents,
									PreferenceConstants,
									ResourceIDs
{
	/**
	 * Class names of the installed key guard views, in the order their icons were added to the
	 * picker; updateKeyGuardPicker refreshes it on every call.
	 */
	Vector		mKeyGuardViewClassNames;
	/**
	 * Set once a lock or unlock has taken effect; SecurityWindow.revert then shows an alert and
	 * returns false, because security was changed immediately and not at save.
	 */
	boolean		mUnrevertableChanges;
	/**
	 * Message text as loaded in onDecoded, which revert puts back into the field.
	 */
	String		mOrigSleepText;
	/**
	 * Pending key guard delay in milliseconds from the popup; SecurityWindow.save writes it to the
	 * lock manager.
	 */
	int			mKeyGuardDelayValue;
	
	private PopupMenu		mDelayPopup;		//delay before kguard pops up
	private IconPicker 		mKeyGuardIconPicker;
	TextField 			mKeyGuardMessageTextField;
	private Button			mPrivacyLockButton;
	LuggageTagControl		mLuggageTag;
	
	private Bitmap			mLockIcon;
	private Bitmap			mUnlockIcon;
	
  	/**
  	 * Created on the first lock or unlock request and reused after that; deviceUnlockSucceeded
  	 * reads its new code.
  	 */
  	private PasscodeWindow		mPasscodeWindow;
  	/**
  	 * Delay choices in milliseconds; entry i matches popup item i.
  	 */
  	private int	[]			mKeyGuardTimeouts;
  	private ModuleWindow		mModuleWindow;
  
	public final void onDecoded()
	{
		/*
		 * Center the heading if it extends past its parent.
		 */
	  	StaticText heading = (StaticText) getDescendantWithID(7);
		if (heading.getRight() > heading.getParent().getWidth())
		{
			Layout.centerHorizontalInParent(heading, heading.getParent());
		}
		mDelayPopup =(PopupMenu)getDescendantWithID(5);
		
		mKeyGuardIconPicker = (IconPicker)getDescendantWithID(2);
		mKeyGuardIconPicker.setPhotoPickerIconAndTitle
		(
			Launcher.sMe.getBitmap(25),
			Launcher.sMe.getString(112)
		);
		mKeyGuardIconPicker.setAllowDuplicates(true);
		// When this config option is set, the picker and its label are hidden, focus moves to the
		// delay popup, and container 1 is shown with text box 4 placed to its right.
		if (Config.hasOption("disable_custom_key_guard_image"))
		{
			mKeyGuardIconPicker.hide();
			StaticTextBox iconPickerLabel = (StaticTextBox)getDescendantWithID(3);
			iconPickerLabel.hide();
			(getWindow()).setDefaultFocus(mDelayPopup);
			
			RoundRectContainer raiseThisKid = (RoundRectContainer)getDescendantWithID(1);
			raiseThisKid.show();
			StaticTextBox textBox = (StaticTextBox)getDescendantWithID(4);
			Layout.alignVertical(textBox, raiseThisKid);
			// Shrinks the text box by the distance it moved right, so its right edge stays put;
			// e.g. left 10 moving to 40 with width 150 gives width 120.
			int oldLeft = textBox.getLeft();
			Layout.positionToRight(textBox, raiseThisKid, 4);
			textBox.setWidth( textBox.getWidth() - ( textBox.getLeft() - oldLeft ));
		}
		mKeyGuardMessageTextField = (TextField)getDescendantWithID(6);
		
		// The field starts from the stored message, and the input filter then rejects characters
		// that make it too wide.
		mOrigSleepText = Preferences.getStringValue("UMSG");
		mKeyGuardMessageTextField.setText(mOrigSleepText);
		mKeyGuardMessageTextField.setInputFilter(new KeyGuardMessageInputFilter(this));
		
		mPrivacyLockButton = (Button)getDescendantWithID(11);
		
		mLuggageTag = (LuggageTagControl)getDescendantWithID(14);
		mLuggageTag.setFont( Font.findBoldSystemFont() );
		String luggage = Preferences.getStringValue("LTAG");
		// An unset or empty stored tag shows the system default; save stores an empty string when
		// the tag equals that default, so the two paths mirror each other.
		if (( luggage == null) || ( luggage.equals("") ))
			luggage = SecurityWindow.getDefaultLuggageTag();
			
		mLuggageTag.setLuggageTagText( luggage );
		mKeyGuardDelayValue =  SystemLockManager.getKeyGuardDelay();
		
		int kOneMinute = 60 * 1000;
		// Seven delays from 1 to 120 minutes in milliseconds; e.g. 15 minutes is 15 * 60000 =
		// 900000.
		mKeyGuardTimeouts = new int [] {kOneMinute,
										kOneMinute * 2,
										kOneMinute * 5,
										kOneMinute * 15,
										kOneMinute * 30,
										kOneMinute * 60,
										kOneMinute * 120 };
						
		String [] timeoutStrings	 = {
			Launcher.sMe.getString(81),
			Launcher.sMe.getString(129),
			Launcher.sMe.getString(130),
			Launcher.sMe.getString(131),
			Launcher.sMe.getString(132),
			Launcher.sMe.getString(133),
			Launcher.sMe.getString(134)
		};
			
		// Each popup item carries its timeout as event data, which receiveEvent copies into
		// mKeyGuardDelayValue; timeoutStrings must have at least as many entries as the timeout
		// array.
		for (int i = 0; i < mKeyGuardTimeouts.length; i++)
			mDelayPopup.addItem(timeoutStrings [i], kEvent_KeyGuardDelay, mKeyGuardTimeouts[i], null, this);
			
		updateKeyGuardPicker();
		updateControls();
	}
	final void setModuleWindow(ModuleWindow moduleWindow) { mModuleWindow = moduleWindow; }
	
	/**
	 * Rebuilds the picker in a fixed order: an optional thumbnail of the stored photo, the photo
	 * picker entry, the default icon, then one icon per key guard view. index tracks positions so
	 * the view whose class name matches the stored one is selected; with a photo the first view
	 * sits at index 3, without one at 2. A matching view overrides the photo selection, and if
	 * neither is found the default icon is selected.
	 */
	final void updateKeyGuardPicker()
	{
		boolean usingDefaultBackground = false;
		mKeyGuardIconPicker.removeAllItems();
		/* Insert photo if one was set. */
		int 	index 			= 0;
		boolean iconSelected 	= false;
		Bitmap	defaultThumbnail = Launcher.sMe.getBitmap(45);
		Bitmap	photo			 = SecurityWindow.getKeyGuardPhoto();
		if (photo != null)
		{
			/*
			 * Create a thumbnail version of the image.
			 */
			Bitmap keyGuardImageThumbnail = new Bitmap (46, 32);
			keyGuardImageThumbnail.copyScaled(photo);
			mKeyGuardIconPicker.addPhotoIcon(keyGuardImageThumbnail);
			mKeyGuardIconPicker.setValue(index);
			iconSelected = true;
			index++;
		}
		
		
		mKeyGuardIconPicker.addPhotoPickerIcon();
		index++;
		
		
		mKeyGuardIconPicker.addDefaultIcon (defaultThumbnail);
		index++;
		
		
		String keyGuardViewClassName = "";
		keyGuardViewClassName = SecurityWindow.getKeyGuardViewClassName();
		
		mKeyGuardViewClassNames = SystemLockManager.getKeyGuardViewClassNames();
		
		for (int i = 0; i < mKeyGuardViewClassNames.size(); i++)
		{
			String className 	= (String)mKeyGuardViewClassNames.elementAt(i);
			Bitmap icon 		= SystemLockManager.getKeyGuardViewIcon(className);
			mKeyGuardIconPicker.addIcon(icon);
			
			if (keyGuardViewClassName != null && keyGuardViewClassName.equals(className))
			{
				mKeyGuardIconPicker.setValue(index);
				iconSelected = true;
			}
			
			index++;
		}
		if (!iconSelected) mKeyGuardIconPicker.setValue(mKeyGuardIconPicker.getDefaultIconIndex());
	}

	/**
	* Brings the icon picker layout, the delay menu and
	* the privacy lock button in line with the current settings.
	*/
	final void updateControls()
	{
		/*
		 * Center the icon picker and its label relative to each other.
		 */
		StaticTextBox iconPickerLabel = (StaticTextBox) getDescendantWithID(3);
		
		// The narrower of picker and label is moved so that its center matches the wider one; e.g.
		// a label at left 10 with width 100 and a picker of width 60 gives the picker left 10 +
		// (100 - 60) / 2 = 30.
		if (mKeyGuardIconPicker.getWidth() <= iconPickerLabel.getWidth())
			mKeyGuardIconPicker.setLeft( iconPickerLabel.getLeft()
										+
										( ( iconPickerLabel.getWidth() - mKeyGuardIconPicker.getWidth() ) / 2 ) );
		else
			iconPickerLabel.setLeft( mKeyGuardIconPicker.getLeft()
									+
									( (mKeyGuardIconPicker.getWidth() - iconPickerLabel.getWidth() ) / 2 ) );
									
		/*
		 * Initialize the delay menu with the current timeout setting.
		 */
		boolean found = 	false;
		// Selects the first timeout equal to the pending delay; found keeps any later entries from
		// being checked.
		for (int i = 0; i < mKeyGuardTimeouts.length; i++)
			if (!found && ( mKeyGuardDelayValue ==	mKeyGuardTimeouts[i] ))
			{
				mDelayPopup.setValue(i);
				found = true;
			}
		/*
		 * If the control value does not match any of the choices, set it to the default.
		 */
		if (!found)
		{
			// An unmatched delay falls back to the second choice, two minutes, and that value is
			// written straight to the lock manager.
			mDelayPopup.setValue(1);
			SystemLockManager.setKeyGuardDelay(mKeyGuardTimeouts[1]);
		}

		String	title;
		Bitmap		bitmap;
		int			event;
		
		// With security on, the button offers unlock; otherwise it offers lock, and the event set
		// here is what receiveEvent later dispatches on.
		if (Security.isSecurityEnabled())
		{
			title  	= Launcher.sMe.getString(121);
			bitmap 	= mUnlockIcon;
			event 	= kEvent_DeviceUnlock;
		}
		else
		{
			title  	= Launcher.sMe.getString(120);
			bitmap 	= mLockIcon;
			event 	= kEvent_DeviceLock;
		}
		
		mPrivacyLockButton.setTitle(title);
		mPrivacyLockButton.setBitmap(bitmap, false);
		mPrivacyLockButton.setEvent(this, event);
	}
	
	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_KeyGuardTextChanged:
			{
				// Message edits are stored as they happen, which is why revert writes the restored
				// text back.
				Preferences.setStringValue("UMSG", mKeyGuardMessageTextField.toString());
				return true;
			}
			
			case kEvent_KeyGuardDelay:
			{
				// e.data is the millisecond timeout attached to the chosen popup item; it is only
				// held here until save.
				mKeyGuardDelayValue = e.data;
				return true;
			}
			
			case kEvent_DeviceLock:
			{
				// Locking requires the allow_privacy_lock setting, and without it an alert is
				// shown instead; the passcode window opens in mode 2 to lock and mode 1 to unlock.
				if (!Settings.getBooleanValue("allow_privacy_lock", false)) showRegisterBeforeLockDialog();
				else showPasscodeWindow(2);
				return true;
			} 
			case kEvent_DeviceUnlock:
			{
				showPasscodeWindow(1);
				return true;
			}
		}
		return super.receiveEvent(e);
	}
	final void showRegisterBeforeLockDialog()
	{
		Launcher.sMe.showAlert(208, mModuleWindow, null);
	}
	final void showPasscodeWindow(int mode)
	{
    	if (mPasscodeWindow == null) mPasscodeWindow = new PasscodeWindow(mModuleWindow, this);
    	// While the reused window is in mode 3, the request is dropped and the window is left as
    	// it is.
    	if (mPasscodeWindow.mMode == 3)
    	{
    		DEBUG.p("ShowPasscodeWindow aborted! PasscodeWindow.mMode = " + mPasscodeWindow.mMode);
    		return;
    	}
    	mPasscodeWindow.setMode(mode);
    	mPasscodeWindow.show();
	}
	/**
	 * Toggles security, enabling it with the code collected by the passcode window, then marks the
	 * change as not revertible and refreshes the lock button.
	 */
	final void deviceUnlockSucceeded()
	{
		if (Security.isSecurityEnabled()) Security.disableSecurity();
		else
		{
			Security.enableSecurity(mPasscodeWindow.mNewCode);
		}
		mUnrevertableChanges = true;
    	updateControls();
	}
	final Bitmap getKeyGuardPhoto()
	{
		return mKeyGuardIconPicker.getPhoto();
	}
	/**
	 * Maps a position among the view icons to its class name, using the list captured by
	 * updateKeyGuardPicker.
	 */
	final String getKeyGuardViewClassName(int index) { return  (String)mKeyGuardViewClassNames.elementAt(index); }
	final IconPicker getKeyGuardIconPicker() { return mKeyGuardIconPicker; }
	private final void clearUnrevertableChanges() { mUnrevertableChanges = false; }
	/**
	 * Loads the lock and unlock button icons that updateControls picks between.
	 */
	public SecurityView()
	{
		clearUnrevertableChanges();
		mLockIcon 		= Launcher.sMe.getBitmap(26);
		mUnlockIcon		= Launcher.sMe.getBitmap(27);
	}
	/*
	 * Rejects characters that would make the key guard message too wide.
	 */
	static class KeyGuardMessageInputFilter extends TextInputFilter
	{
		/**
		 * Builds the text as if the character were appended at the end and returns 0 to reject it
		 * when that text is wider than 200 in the bold outline system font.
		 */
		final public char processChar(char inChar)
		{
			String message = mText.toString();
			message += inChar;
			return isValidMessage(message) ? inChar : 0;
		}
		private  final boolean  isValidMessage(String message)
		{
			int maxMessageWidth = 200;
			Font font = Font.findBoldOutlineSystemFont();
			return (maxMessageWidth >= font.getWidth(message));
		}
		final SecurityView mSecurityView;
		KeyGuardMessageInputFilter(SecurityView view) { super(); mSecurityView = view; }
	}
}
