package apps.launcher;

import danger.app.Event;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Slider;
import danger.ui.TextField;
import danger.util.format.StringFormat;

/**
 * Sound profile editor; edits go straight into the ProfileGallery entry, and revert() restores
 * them from a clone taken when the profile was shown.
 */
final public class ProfileEditWindow
	extends ModuleWindow
	implements LauncherResources, PreferenceConstants, LauncherResourceEvents
{
	SoundWindow mSoundWindow;				// Back pointer to overall sound window

	/* Access to view elements. Set from the decoded screen resource. */
	ProfilePopupMenu mProfilePopup;
	TextField mNameTextField;
	CheckBox mFlashCheckBox;
	CheckBox mBuzzCheckBox;
	CheckBox mTrackballCheckBox;
	Slider mPrioritySlider;
	Slider mBackgroundSlider;
	Slider mSystemSlider;
	CheckBox mKeyClickCheckBox;

	int mEditingProfile;					// Index of profile currently being edited
	private Profile mOldProfile;			// Version of current profile when opened for edit (for revert)
	private boolean mNewProfile;			// True if 'New' was called to create new profile, rather than editing existing one (for revert)
	
    /**
     * Lets unchecking key clicks undo only a system-volume change that checking them caused, never
     * one the user made.
     */
    private boolean mSystemVolSetViaKeyClicks;	// True if system volume was auto-set from 0->1 by turning on key clicks in this profile
	private boolean mUserWantsKeyClicks;		// True if user has set keyclick volume to non-0 value
	
	/** create
	 *	Creates ProfileEditWindow object from resources and links to its controller.
	 */	
	final static public ProfileEditWindow create(SoundWindow inSoundWindow)
	{
		// The screen resource decodes into this class, so onDecoded() has already set the view
		// fields before init() runs.
		ProfileEditWindow window;
	
		// Create from resources
		window = (ProfileEditWindow)(Launcher.sMe.getResources().getScreen(233));
		
		// Link to the sound window and set up the sliders
		window.init(inSoundWindow);

		return window;
	}
	
	/**
	 * onDecoded()
	 * Called right after the screen resource is decoded.  This allows us to
	 * grab references to the views that are set up by the decoded
	 * description.
	 */
	 
	public final void onDecoded()
	{
		addPrefsMenu(1);
	
        mProfilePopup = (ProfilePopupMenu)(getDescendantWithID(20));
		mNameTextField = (TextField) getDescendantWithID(2);
		mFlashCheckBox = (CheckBox) getDescendantWithID(5);
		mBuzzCheckBox = (CheckBox) getDescendantWithID(7);
		mTrackballCheckBox = (CheckBox) getDescendantWithID(6);
		mPrioritySlider = (Slider) getDescendantWithID(9);
		mBackgroundSlider = (Slider) getDescendantWithID(10);
		mSystemSlider = (Slider) getDescendantWithID(11);
		mKeyClickCheckBox = (CheckBox) getDescendantWithID(8);

        // Routes popup selections back to this window as event 32819, handled in receiveEvent.
        reloadProfiles();    
	}
	
	/** reloadProfiles
	 *	Re-fill the profiles popup, with selection events sent to this window.
	 */
	final void reloadProfiles() {
        mProfilePopup.reloadProfiles(kEvent_SwitchProfile, this);
	}
	
	/** init
	 * 	Handles initialization.
	 */
	 
	final void init(SoundWindow inSoundWindow) {
		mSoundWindow = inSoundWindow;
		
		// Pull the volume bitmaps from the SoundWindow
		mPrioritySlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
		mBackgroundSlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
		mSystemSlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
		
		// Make all sliders the same length
		int maxSliderWidth = Math.max(mPrioritySlider.getWidth(),mBackgroundSlider.getWidth());
		maxSliderWidth = Math.max(maxSliderWidth,mSystemSlider.getWidth());
				
		mPrioritySlider.setWidth(maxSliderWidth);
		mBackgroundSlider.setWidth(maxSliderWidth);
		mSystemSlider.setWidth(maxSliderWidth);				
	}

	final void showProfile(int index) {
	
		// Cleared before newProfile() sets it again, so only a profile created by 'New' is removed
		// on revert.
		mNewProfile = false;
		
		mProfilePopup.setValue(index);
		Profile p = ProfileGallery.get(index);
		int size = ProfileGallery.getSize();
		
		// Title shows a one-based position, for example index 0 of 3 profiles gives "1" and "3".
		setTitle(StringFormat.fromRsrc(82,
									   String.valueOf(index+1),
									   String.valueOf(size)));

		mNameTextField.setText(p.getName());
		mFlashCheckBox.setValue(p.allowFlash() ? 1 : 0);
		mBuzzCheckBox.setValue(p.allowBuzz() ? 1 : 0);
		mTrackballCheckBox.setValue(p.getTrackballVolume() > 0 ? 1 : 0);
		// Profile volumes are ten times the slider steps, for example volume 40 shows as slider
		// value 4; any remainder is dropped.
		mPrioritySlider.setValue(p.getForegroundVolume() / 10);
		mBackgroundSlider.setValue(p.getBackgroundVolume() / 10);
		mSystemSlider.setValue(p.getSystemVolume() / 10);
		
		mSystemVolSetViaKeyClicks = false;
		mKeyClickCheckBox.setValue(p.getKeyVolume() > 0 ? 1 : 0);
		mUserWantsKeyClicks = p.getKeyVolume() > 0;
		
		mEditingProfile = index;
		// Snapshot taken after all fields are loaded, so revert() returns to the state as shown,
		// not as later edited.
		mOldProfile = (Profile) p.clone();
	}
	
	final boolean checkRenameCurrentProfile() {
		Profile currentProfile = ProfileGallery.get(mEditingProfile);
		return checkRenameProfile(currentProfile);
	}
	
	final boolean checkRenameCurrentProfileNoUI() {
		Profile currentProfile = ProfileGallery.get(mEditingProfile);
		return checkRenameProfileNoUI(currentProfile);
	}
	
	/** 
 	 *	checkRenameProfile
	 *	Rename profile to typed name, and show separate alert if not OK.
	 */	
	final boolean checkRenameProfile(Profile profile) {
		// Typed name is only applied on rename checks or save, not as it is typed.
		String newName = mNameTextField.toString();
		String oldName = profile.getName();

		// No change...?
		if (newName.equals(oldName))
			return true;

		// Should not happen, but check anyhow.
		if (newName.equals("")) {
			AlertWindow needsANameAlert = Launcher.sMe.getAlert(47, mSoundWindow, this);
			needsANameAlert.setMessageFormatText(newName);
			needsANameAlert.show();
			return false;
		}
		
		// Does it need to be unique?
		if (ProfileGallery.get(newName) != null) {
			AlertWindow alreadyUsedAlert = Launcher.sMe.getAlert(197, mSoundWindow, this);
			alreadyUsedAlert.setMessageFormatText(newName);
			alreadyUsedAlert.show();
			return false;
		}
		
		// Rename happens before the popup reloads so the new title appears in the list.
		profile.rename(newName);
		mProfilePopup.reloadProfiles();
		
		return true;
	}	

	/** 
 	 *	checkRenameProfileNoUI
	 *	Do all the checks for checkRenameProfile but don't allow physical renaming.
	 *  Don't display any alerts.
	 *  Used for OK enabling.
	 */	
	final boolean checkRenameProfileNoUI(Profile profile) {
		// Same checks as checkRenameProfile without renaming or alerts, so OK can be enabled or
		// disabled on every change without side effects.
		String newName = mNameTextField.toString();
		String oldName = profile.getName();

		// No change...?
		if (newName.equals(oldName))
			return true;
		// Should not happen, but check anyhow.
		if (newName.equals("")) {
			return false;
		}
		// Does it need to be unique?
		if (ProfileGallery.get(newName) != null) {
			return false;
		}
		
		return true;
	}	

	// Disable delete when only one profile is left
	public final void adjustActionMenuState(Menu menu) {
        MenuItem item = menu.getItemWithID(2);
        // Deleting is allowed only while more than one profile exists, so the gallery never
        // becomes empty.
        boolean z = (ProfileGallery.getSize() > 1);
        item.setEnabled(z);
        super.adjustActionMenuState(menu);
	}

	/**
     * Add a new profile.
     */	
	final void newProfile() {
		int i=0;
		String name;
		
		// Tries names from suffix 1 upward until one is unused; this ends once a free number is
		// reached.
		for (;;) {
			i++;
			name = StringFormat.fromRsrc(63,Integer.toString(i));
			if (ProfileGallery.get(name) == null)
				break;
		}

		// New profiles start silent with buzz and flash off.
		Profile p = new Profile(name,0,0,0,0,0,false,false,0,0);

		ProfileGallery.add(p);
		mProfilePopup.reloadProfiles();
		// The new profile is appended, so it sits at the last index.
		showProfile(ProfileGallery.getSize()-1);
		
		mNewProfile = true;
	}
	
	/**
	 *	receiveEvent
	 *	Controller: Handle user actions. 
	 */

	public final boolean receiveEvent(Event e) {
		// Read before the switch, so every case acts on the profile being edited when the event
		// arrived.
		Profile currentProfile = ProfileGallery.get(mEditingProfile);

		switch (e.type) {
			case kEvent_NewProfile:
				// Add a new profile unless there are already too many.
				if (!mSoundWindow.checkTooManyProfiles(this))
					newProfile();
				return true;
				
			case kEvent_AskDiscardProfile:
				// Ask for confirmation first.
				Launcher.sMe.showAlert(48, mSoundWindow, this);
				return true;
				
			// Reached after the delete confirmation; the menu disables delete when one profile is
			// left, so the gallery is not empty here.
			case kEvent_DiscardProfile:
				// Can't delete if alone!
				ProfileGallery.remove(currentProfile);
				mProfilePopup.reloadProfiles();
				// Shows the previous profile after a delete, clamped to 0 when the first one was
				// removed.
				mEditingProfile--;
				if (mEditingProfile < 0)
					mEditingProfile = 0;
				showProfile(mEditingProfile);
				ProfileGallery.setCurrent(
					ProfileGallery.get(mEditingProfile).getName());
				return true;
				
			case kEvent_SwitchProfile:
				// A rejected rename puts the popup back on the edited profile so popup and fields
				// stay in step.
				if (checkRenameProfile(currentProfile)) {
					showProfile(mProfilePopup.getValue());
				} else {
					mProfilePopup.setValue(mEditingProfile);
				}
				return true;
				
			case kEvent_Move:
				// The typed name is committed first so the move dialog lists and matches the
				// current name.
				if (checkRenameProfile(currentProfile)) {
					ProfileMoveWindow pmw = new ProfileMoveWindow(this);
					pmw.show();
				}
				return true;
				
			case kEvent_ToggleFlash:
				currentProfile.setFlash(mFlashCheckBox.getValue() == 1 ? true: false);
				return true;
				
			case kEvent_ToggleBuzz:
				currentProfile.setBuzz(mBuzzCheckBox.getValue() == 1 ? true: false);
				return true;
				
			case kEvent_PriorityVolume:
				currentProfile.setForegroundVolume(e.data * 10);
				return true;
				
			case kEvent_BackgroundVolume:
				currentProfile.setBackgroundVolume(e.data * 10);
				return true;

			case kEvent_SystemVolume:
				currentProfile.setSystemVolume(e.data * 10);
				
				// A manual system volume change ends any automatic key-click adjustment.
				mSystemVolSetViaKeyClicks = false;
				
				// If system volume is set to zero, lose key clicks too;
				// otherwise restore them if the user wants them.
				if (e.data == 0 && mKeyClickCheckBox.getValue() == 1) {
					currentProfile.setKeyVolume(0);
					mKeyClickCheckBox.setValue(0);
				} else if (mUserWantsKeyClicks && mKeyClickCheckBox.getValue() == 0) {
					currentProfile.setKeyVolume(40);
					mKeyClickCheckBox.setValue(1);
				}
				return true;
				
			case kEvent_KeyClicks:
				// If checked, ensure system volume >0 so that user can hear click.
				
				if (mKeyClickCheckBox.getValue() == 0) {
					currentProfile.setKeyVolume(0);
					
					mUserWantsKeyClicks = false;
					
					// If system volume was 0->1 set by key clicks, put it back.
					if (mSystemVolSetViaKeyClicks) {
						currentProfile.setSystemVolume(0);
						mSystemSlider.setValue(0);
						mSystemVolSetViaKeyClicks = false;
					}
				} else {
					currentProfile.setKeyVolume(40);
					
					mUserWantsKeyClicks = true;
					
					// Make sure system volume is on.
					if (currentProfile.getSystemVolume() == 0) {
						currentProfile.setSystemVolume(10);
						mSystemSlider.setValue(1);
						mSystemVolSetViaKeyClicks = true;
					}
				}
				return true;
				
			case kEvent_ToggleTrackball:
				currentProfile.setTrackballVolume(mTrackballCheckBox.getValue() == 1 ? 1 : 0);
				return true;
				
			default:
				return super.receiveEvent(e);
		}
	}
	
	final void askRestoreDefaults() {
		showRestoreDefaultsAlert(87,mSoundWindow);
	}
	
	// Restore default prefs *and* reload profile
	final void restoreDefaults() {
		mSoundWindow.restoreDefaults();
		mProfilePopup.reloadProfiles();
		showProfile(0);
	}
	
	/**
	 *	Revert: undo any changes made to profile and return true.
	 */
	final boolean revert() {
		Profile currentProfile = ProfileGallery.get(mEditingProfile);

		// A profile made by 'New' is removed outright rather than restored.
		if (mNewProfile)
			ProfileGallery.remove(currentProfile);
		else
		{
			currentProfile.rename(mOldProfile.getName());
			currentProfile.setFlash(mOldProfile.allowFlash());
			currentProfile.setBuzz(mOldProfile.allowBuzz());
			currentProfile.setForegroundVolume(mOldProfile.getForegroundVolume());
			currentProfile.setBackgroundVolume(mOldProfile.getBackgroundVolume());
			currentProfile.setSystemVolume(mOldProfile.getSystemVolume());
			currentProfile.setKeyVolume(mOldProfile.getKeyVolume());
			// Also resets the key-click wish so later system-volume changes follow the restored
			// profile.
			mUserWantsKeyClicks = mOldProfile.getKeyVolume() > 0 ? true : false;
			currentProfile.setTrackballVolume(mOldProfile.getTrackballVolume());
		}
		
		return true;
	}
	
	/**
	 *	doneMovingProfiles
	 *	Reload the popup and show the same profile at its new position.
	 */
	
	final void doneMovingProfiles() {
		// The profile is found again by name because moving changes its index.
		String name = mProfilePopup.getProfileName();
		mProfilePopup.reloadProfiles();

		int sz = ProfileGallery.getSize();
		for (int i = 0; i < sz; ++i) {
			Profile pf = ProfileGallery.get(i);
			if (pf.getName().equals(name)) {
				showProfile(i);
				break;
			}
		}
	}
	
	/**
	 *	canSave/save
	 *	Validate the typed name, and rename the profile on save.
	 */	
	final boolean canSave() {
		return checkRenameCurrentProfileNoUI();
	}
	
	final boolean save() {
		return checkRenameCurrentProfile();
	}
	
	/**
	 * onHide
	 */
	 
	protected final void onHide() {
		// Refreshes the sound window so it reflects edits, then hands control back to it.
		mSoundWindow.updateProfiles();
		Launcher.sMe.setCurrModuleWindow(mSoundWindow);
		super.onHide();
	}
}
