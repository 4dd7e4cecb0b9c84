/*
 * Presents the sound settings screen: the current profile's overall, priority, background and
 * system volume icons plus its buzz and flash icons, a pending-ring tone and interval, scheduled
 * switches to and back from a profile, a weekly schedule and a mono-headset setting. onDecoded
 * binds each widget by its descendant ID and then calls update, which loads the widgets from
 * ProfileGallery and Preferences. save writes them back, revert reloads the gallery, and
 * restoreDefaults resets profiles and both times. receiveEvent sends popup selections, the event
 * registered in onShow, and new-profile or edit-profile requests to the matching refresh or editor
 * method. A ProfileEditWindow is created on first use and reused after that.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.system.Sysctl;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.DateTimeEditor;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.util.MetaBitmaps;

public final class SoundWindow extends ModuleWindow
    implements LauncherResources, LauncherResourceEvents
{
    /**
     * Main profile chooser; onDecoded also gives it an extra entry that fires kEvent_NewProfile
     * instead of picking a profile.
     */
    private ProfilePopupMenu mProfilePopup;

    private ImageView mMaxVolumeView;
    private ImageView mFlashView;
    private ImageView mBuzzView;

    // Volumes
    private ImageView mPriorityVolumeView;
    private ImageView mBackgroundVolumeView;
    private ImageView mSystemVolumeView;

    /**
     * Volume icons from MetaBitmaps, picked by scaling a volume against the profile's maximum; a
     * volume of 0 uses mIconMute instead.
     */
    private Bitmap[] mSpeakerIcons;

    /**
     * Holds mute followed by mSpeakerIcons 0 through 4, with index 4 listed twice so the top two
     * slider levels share an icon.
     */
    Bitmap[] mSliderSpeakerIcons;       // 7 bitmaps - off, plus six levels incl. max

    private Bitmap mIconBuzz;
    private Bitmap mIconFlash;
    private Bitmap mIconMute;

    // Pending Ring
    private RingTonePicker mPendingRingtonePicker;
    private PopupMenu mPendingRingSecondsPopup;

    private CheckBox mSwitchToCheckbox;
    private GroupBox mSwitchToGroupbox;
    private ProfilePopupMenu mSwitchToProfilePopup;
    private DateTimeEditor mSwitchToTimeEditor;

    private ProfilePopupMenu mSwitchBackProfilePopup;
    private CheckBox mSwitchBackCheckbox;
    private GroupBox mSwitchBackGroupbox;

    private DateTimeEditor mSwitchBackTimeEditor;

    private GroupBox mEveryWeekGroupbox;
    private ProfilePopupMenu mSwitchToWeekProfilePopup;
    private RadioGroup mWeekendRadioButtons;

    private CheckBox mMonoHeadsetCheckBox;

    /**
     * Stays null until editProfiles or newProfile first needs it; canSave, save and onHide all
     * check it for null first.
     */
    private ProfileEditWindow mProfileEditWindow;

   public static final ModuleWindow createAndShow()
    {
        // The screen resource is decoded into a window and cast to ModuleWindow; its onDecoded
        // wiring runs as part of that decode.
        final ModuleWindow mwindow = (ModuleWindow)
            Launcher.sMe.getResources().getScreen(248);
        mwindow.show();
        return mwindow;
    }

    /**
     * Must finish before any other method here is used, since each one dereferences the widget
     * fields assigned below, and update at the end relies on all of them.
     */
    public final void onDecoded()
    {
        addPrefsMenu(1);

        Font arialBoldFont = Font.findBoldSystemFont();

        // Speaker icons
        mSpeakerIcons = MetaBitmaps.getSpeakerIcons();

        ScrollView profileSubview = (ScrollView) getDescendantWithID(37);

        // Special speaker icons for the slider
        mIconMute  = MetaBitmaps.get(302);
        mIconBuzz  = MetaBitmaps.get(303);
        mIconFlash = MetaBitmaps.get(304);
        mSliderSpeakerIcons = new Bitmap[] {
            mIconMute,
            mSpeakerIcons[0],
            mSpeakerIcons[1],
            mSpeakerIcons[2],
            mSpeakerIcons[3],
            mSpeakerIcons[4],
            mSpeakerIcons[4],
        };

        // Profile subview elements
        mProfilePopup  = (ProfilePopupMenu) getDescendantWithID(1);
        mMaxVolumeView = (ImageView) getDescendantWithID(2);
        mFlashView     = (ImageView) getDescendantWithID(3);
        mBuzzView      = (ImageView) getDescendantWithID(4);

        // Volume subview elements
        mPriorityVolumeView           = (ImageView) getDescendantWithID(6);
        mBackgroundVolumeView         = (ImageView) getDescendantWithID(9);
        mSystemVolumeView             = (ImageView) getDescendantWithID(12);

        // Choosing a profile in this popup sends kEvent_UpdateMainProfile back to this window with
        // the chosen Profile as the event argument.
        mProfilePopup.reloadProfiles(kEvent_UpdateMainProfile, this);
        mProfilePopup.setExtraEvent(Launcher.sMe.getString(62), kEvent_NewProfile);

        // Pending
        GroupBox pendingRingGroupbox   = (GroupBox)          getDescendantWithID(18);
        mPendingRingtonePicker         = (RingTonePicker)    getDescendantWithID(15);

        // A stored ID of 0 means no tone was chosen, so the picker gets null instead of a
        // RingToneObject.
        int rtID = Preferences.getIntValue("PENDINGRING", 0);
        RingToneObject rto = null;
        if (rtID != 0) {
            rto = new RingToneObject(rtID);
        }
        mPendingRingtonePicker.setRingTone(rto);

        mPendingRingSecondsPopup = (PopupMenu)        getDescendantWithID(17);
        // If nothing is stored, the interval defaults to 600 seconds, which maps to popup item 3.
        int seconds = Preferences.getIntValue("PENDINGRINGSECONDS", 600);
        setPendingRingSecondsInUI(seconds);

        // Switch to
        mSwitchToCheckbox         = (CheckBox)           getDescendantWithID(19);
        mSwitchToGroupbox         = (GroupBox)           getDescendantWithID(28);
        mSwitchToProfilePopup     = (ProfilePopupMenu)   getDescendantWithID(20);
        mSwitchToProfilePopup.setItemEvent(kEvent_SoundSwitchToProfile, this);
        mSwitchToTimeEditor       = (DateTimeEditor)     getDescendantWithID(22);

        // Switch back
        mSwitchBackCheckbox          = (CheckBox)           getDescendantWithID(23);
        mSwitchBackGroupbox          = (GroupBox)           getDescendantWithID(27);
        mSwitchBackProfilePopup      = (ProfilePopupMenu)   getDescendantWithID(24);
        mSwitchBackTimeEditor        = (DateTimeEditor)     getDescendantWithID(26);

        // Every week
        mEveryWeekGroupbox          = (GroupBox)           getDescendantWithID(33);
        mSwitchToWeekProfilePopup   = (ProfilePopupMenu)   getDescendantWithID(32);
        mWeekendRadioButtons        = (RadioGroup)         getDescendantWithID(30);

        // Audio
        mMonoHeadsetCheckBox         = (CheckBox)   getDescendantWithID(35);
        boolean isMono;
        try {
            // If reading the headset type fails for any reason, the box is left unchecked, which
            // means stereo.
            long v = Sysctl.getLong("drivers.audio_codec.update_headset_type");
            //    2 = mono
            //    3 = stereo
            isMono = (v == 2);
        } catch (Exception e) {
            e.printStackTrace();
            isMono = false;
        }
        mMonoHeadsetCheckBox.setValue(isMono ? 1 : 0);

        update();
    }

    @Override final int getPrefsSubMenuItemID()
    {
        return 14;
    }

    protected final void onShow()
    {
        Application.registerForEvent(this, -46);
    }

    protected final void onHide()
    {
        // The edit window is hidden before the event registration made in onShow is removed, so no
        // open editor outlives this window.
        if (mProfileEditWindow != null)
            mProfileEditWindow.hide();

        Application.unregisterForEvent(this, -46);

        super.onHide();
    }

    /**
     * Works like the first check in save, but uses the no-UI rename check, so no dialog is shown;
     * it is true when there is no edit window or it is hidden.
     */
    final boolean canSave()
    {
        return (mProfileEditWindow == null ||
                !mProfileEditWindow.isVisible() ||
                mProfileEditWindow.checkRenameCurrentProfileNoUI());
    }

    final boolean save()
    {
        // Runs first so that a failed rename in a visible editor returns false before any gallery
        // or preference value is written.
        if (mProfileEditWindow != null &&
            mProfileEditWindow.isVisible() && !mProfileEditWindow.checkRenameCurrentProfile()) {
            return false;
        }

        // Set current profile
        ProfileGallery.setCurrent(ProfileGallery.getCurrent().getName());
        ProfileGallery.save();

        // Pending ring
        RingToneObject rto = mPendingRingtonePicker.getRingTone();
        int rtID = rto == null ? 0 : rto.getID();
        Preferences.setIntValue("PENDINGRING", rtID);
        int pendingRingSeconds = getPendingRingSecondsFromUI();
        Preferences.setIntValue("PENDINGRINGSECONDS", pendingRingSeconds);

        // Switch to
        boolean switchToEnabled = mSwitchToGroupbox.getValue() > 0;
        Preferences.setBooleanValue("SWITCHTOENABLED", switchToEnabled);
        Preferences.setStringValue(ProfileGallery.getSwitchToProfileName(), mSwitchToProfilePopup.getProfileName());
        // Times are seconds since midnight, so 22:00 is stored as 79200.
        Preferences.setIntValue("SWITCHTOTIME", mSwitchToTimeEditor.getDate().getTime());

        // Switch back
        boolean switchBackEnabled = mSwitchBackGroupbox.getValue() > 0;
        Preferences.setBooleanValue("SWITCHBACKENABLED", switchBackEnabled);
        Preferences.setStringValue(ProfileGallery.getSwitchBackProfileName(), mSwitchBackProfilePopup.getProfileName());
        Preferences.setIntValue("SWITCHBACKTIME", mSwitchBackTimeEditor.getDate().getTime());

        // Weekly schedule
        boolean weekSchedEnabled = mEveryWeekGroupbox.getValue() > 0;
        Preferences.setBooleanValue("WEEKSCHEDENABLED", weekSchedEnabled);
        Preferences.setStringValue(ProfileGallery.getSwitchWeekProfileName(), mSwitchToWeekProfilePopup.getProfileName());
        Preferences.setIntValue("WEEKSCHEDVALUE", mWeekendRadioButtons.getValue());

        // mono headset
        try {
            // Checked (value 1) writes 2, for mono; every other value writes 3, for stereo. A
            // failure is only printed, and save still returns true.
            long v = (mMonoHeadsetCheckBox.getValue() == 1)
                ? 2   // mono
                : 3;  // stereo
            Sysctl.setLong("drivers.audio_codec.update_headset_type", v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, after the switch flags, profiles and times have all been written.
        SysApp.resetMuteAlarms();
        return true;
    }

    /**
     * Only the gallery and the two time editors are reset here; the new times reach Preferences
     * only when save runs.
     */
    final void restoreDefaults()
    {
        ProfileGallery.resetDefaults();
        update();

        // 22:00 - 7:30
        Date start = new Date();
        Date end = new Date();
        // 22*3600 = 79200 seconds (22:00) and 7*3600+1800 = 27000 seconds (7:30).
        start.setTime(22 * 3600);
        end.setTime(7 * 3600 + 1800);
        mSwitchToTimeEditor.setDate(start);
        mSwitchBackTimeEditor.setDate(end);
    }

    final boolean revert() {
        ProfileGallery.load();
        update();
        return true;
    }

    /**
     * Copies stored state into every widget: the gallery-driven icons and popups first, then the
     * schedule values. The defaults 79200 and 27000 apply when no time is stored.
     */
    final void update()
    {
        updateProfiles();
        // Titles are chosen from the group box values as they stand before the weekly values are
        // read in further down; the EVENT_UPDATE case in receiveEvent recomputes them.
        updateSwitchBoxTitles();

        updateSwitchBackProfilePopup();

        mSwitchToProfilePopup.setProfileByName(
            Preferences.getStringValue(ProfileGallery.getSwitchToProfileName()));

        Date tmpDate = new Date();
        tmpDate.setTime(Preferences.getIntValue("SWITCHTOTIME", 22 * 3600));
        mSwitchToTimeEditor.setDate(tmpDate);

        mSwitchBackGroupbox.setValue(Preferences.getBooleanValue("SWITCHBACKENABLED", false) ? 1 : 0);
        mSwitchBackProfilePopup.setProfileByName(
            Preferences.getStringValue(ProfileGallery.getSwitchBackProfileName()));

        mSwitchToGroupbox.setValue(Preferences.getBooleanValue("SWITCHTOENABLED", false) ? 1 : 0);

        tmpDate = new Date();
        tmpDate.setTime(Preferences.getIntValue("SWITCHBACKTIME", 7 * 3600 + 1800));
        mSwitchBackTimeEditor.setDate(tmpDate);

        mEveryWeekGroupbox.setValue(Preferences.getBooleanValue("WEEKSCHEDENABLED", false) ? 1 : 0);
        mSwitchToWeekProfilePopup.setProfileByName(
            Preferences.getStringValue(ProfileGallery.getSwitchWeekProfileName()));
        int weekDayOption = Preferences.getIntValue("WEEKSCHEDVALUE", 0);
        mWeekendRadioButtons.setValue(weekDayOption);
    }

    final void updateProfiles()
    {
        // Each switch popup is reloaded with its stored profile name, so the stored choice is
        // reselected after the list changes.
        mProfilePopup.reloadProfiles();

        mSwitchToProfilePopup.reloadProfiles(Preferences.getStringValue(ProfileGallery.getSwitchToProfileName()));
        mSwitchBackProfilePopup.reloadProfiles(Preferences.getStringValue(ProfileGallery.getSwitchBackProfileName()));
        mSwitchToWeekProfilePopup.reloadProfiles(Preferences.getStringValue(ProfileGallery.getSwitchWeekProfileName()));

        Profile curPf = ProfileGallery.getCurrent();

        mProfilePopup.setProfile(curPf);

        // Max volume
        int theVolume = Math.max(curPf.getForegroundVolume(),
                                 Math.max(curPf.getBackgroundVolume(), curPf.getSystemVolume()));

        Bitmap volIcon;
        if (theVolume == 0) {
            volIcon = mIconMute;
        } else {
            // The volume is scaled into the icon array: with five icons and a maximum of 10,
            // volume 10 gives 50/11 = 4 and volume 1 gives 5/11 = 0. The +1 keeps a volume equal
            // to the maximum below the array length.
            int index = (theVolume * mSpeakerIcons.length) / (curPf.getMaxVolume() + 1);
            volIcon = mSpeakerIcons[index];
        }
        mMaxVolumeView.setImage(volIcon);

        // A disallowed feature clears its image instead of showing a disabled icon.
        if (curPf.allowBuzz()) {
            mBuzzView.setImage(mIconBuzz);
        } else {
            mBuzzView.setImage(null);
        }

        if (curPf.allowFlash()) {
            mFlashView.setImage(mIconFlash);
        } else {
            mFlashView.setImage(null);
        }

        // Priority Volume
        theVolume = curPf.getForegroundVolume();
        if (theVolume == 0) {
            volIcon = mIconMute;
        } else {
            int index = (theVolume * mSpeakerIcons.length) / (curPf.getMaxVolume() + 1);
            volIcon = mSpeakerIcons[index];
        }
        mPriorityVolumeView.setImage(volIcon);

        // Background Volume
        theVolume = curPf.getBackgroundVolume();
        if (theVolume == 0) {
            volIcon = mIconMute;
        } else {
            int index = (theVolume * mSpeakerIcons.length) / (curPf.getMaxVolume() + 1);
            volIcon = mSpeakerIcons[index];
        }
        mBackgroundVolumeView.setImage(volIcon);

        // System Volume
        theVolume = curPf.getSystemVolume();
        if (theVolume == 0) {
            volIcon = mIconMute;
        } else {
            int index = (theVolume * mSpeakerIcons.length) / (curPf.getMaxVolume() + 1);
            volIcon = mSpeakerIcons[index];
        }
        mSystemVolumeView.setImage(volIcon);
    }

    private final void updateSwitchBackProfilePopup()
    {
    }

    /**
     * There are three title pairs: one when the weekly group is off, one when it is on with radio
     * value 0, and one for any other radio value.
     */
    private final void updateSwitchBoxTitles()
    {
        if (mEveryWeekGroupbox.getValue() == 0) {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(103));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(106));
        } else if (mWeekendRadioButtons.getValue() == 0) {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(104));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(108));
        } else {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(105));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(109));
        }
    }

    final void editProfiles()
    {
        // The editor is created once and reloaded on later calls, so its profile list reflects
        // changes made since it was last shown.
        if (mProfileEditWindow == null) {
            mProfileEditWindow = ProfileEditWindow.create(this);
        } else {
            mProfileEditWindow.reloadProfiles();
        }

        // Opens the editor on the profile at the main popup's current selection.
        mProfileEditWindow.showProfile(mProfilePopup.getValue());
        mProfileEditWindow.show();
    }

    /**
     * Returns true after showing an alert once the gallery holds MAX_PROFILES or more; the alert
     * text is formatted with that limit. Callers must stop creating a profile when it returns
     * true.
     */
    final boolean checkTooManyProfiles(Listener resultListener)
    {
        int size = ProfileGallery.getSize();
        if (size >= ProfileGallery.MAX_PROFILES) {
            AlertWindow noMoreProfilesAlert = Launcher.sMe.getAlert(195, this, resultListener);
            noMoreProfilesAlert.setMessageFormatText(Integer.toString(ProfileGallery.MAX_PROFILES));
            noMoreProfilesAlert.show();
            return true;
        }
        return false;
    }

    final void newProfile()
    {
        // Get back to consistent state...
        Profile curPf = ProfileGallery.getCurrent();
        // Choosing the extra new-profile entry leaves the popup showing that entry, so it is
        // pointed back at the real current profile first.
        mProfilePopup.setProfile(curPf);

        if (!checkTooManyProfiles(this)) {
            if (mProfileEditWindow == null) {
                mProfileEditWindow = ProfileEditWindow.create(this);
            } else {
                mProfileEditWindow.reloadProfiles();
            }

            mProfileEditWindow.show();
            mProfileEditWindow.newProfile();
        }
    }

    /**
     * Maps popup item IDs to seconds: 1 is 120, 2 is 300, and any other ID is 600.
     */
    private final int getPendingRingSecondsFromUI()
    {
        int id = mPendingRingSecondsPopup.getValueAsItemID();
        int seconds;
        switch (id) {
        case 1:
            seconds = 120;
            break;
        case 2:
            seconds = 300;
            break;
        default:
            seconds = 600;
            break;
        }
        return seconds;
    }

    /**
     * The reverse of getPendingRingSecondsFromUI, so any stored value other than 120 or 300, such
     * as 450, shows as item 3 and is saved back as 600.
     */
    private final void setPendingRingSecondsInUI(int seconds)
    {
        int id;
        switch (seconds) {
        case 120:
            id = 1;
            break;
        case 300:
            id = 2;
            break;
        default:
            id = 3;
            break;
        }
        mPendingRingSecondsPopup.setValueWithItemID(id);
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case kEvent_UpdateMainProfile:
            Profile curPf = (Profile) e.argument;
            // The chosen profile becomes current by name before the icons are redrawn from
            // ProfileGallery.getCurrent.
            ProfileGallery.setCurrent(curPf.getName());
            updateProfiles();
            return true;

        case kEvent_SoundSwitchToProfile:
            updateSwitchBackProfilePopup();
            return true;

        case EVENT_UPDATE:
            updateSwitchBoxTitles();
            return true;

        // Delivered only between onShow and onHide, because of the registration made there.
        case -46:
            updateProfiles();
            return true;

        case kEvent_NewProfile:
            newProfile();
            return true;

        case kEvent_EditProfiles:
            editProfiles();
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    final void askRestoreDefaults()
    {
        showRestoreDefaultsAlert(87);
    }
}
