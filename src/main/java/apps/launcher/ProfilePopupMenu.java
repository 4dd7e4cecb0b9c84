package apps.launcher;

import danger.app.Listener;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;

// ------------------------------------------------------------
//	ProfilePopupMenu class
//
// This is the popup menu that shows all of the sound profiles.  An
// optional extra event item can follow a divider at the end of this popup.
// ------------------------------------------------------------

public final
class ProfilePopupMenu extends PopupMenu
{
	private Listener mListener;
	private int mEvent;
	private boolean mWithEvents;
	private String mExtraEventName;
	private int mExtraEvent;
	
	/**
	 * Add the list of profiles and go.
	 */
	public final void reloadProfiles(int event, Listener listener)
	{
		// Event-based items are used from now on, including on later reloads without arguments.
		mWithEvents = true;
		mEvent = event;
		mListener = listener;
		reloadProfiles();
	}

	public final void onDecoded()
	{
		// Start with no selection.
		setValue(-1);
	}	
	
	/**
	 * Reset the list of profiles.
	 */
	public final void reloadProfiles()
	{
		reloadProfiles(null);
	}
	
	/**
	 * Reset the list of profiles.
	 */
	public final void reloadProfiles(String defaultName)
	{
		// The previous selection is kept by name, since indexes shift when profiles are added,
		// removed or moved.
		String oldName = getProfileName();
		removeAllItems();
		int sz = ProfileGallery.getSize();
		for (int i = 0; i < sz; ++i) {
			Profile pf = ProfileGallery.get(i);
			if (mWithEvents)
				addItem(pf.getName(), mEvent, i, pf, mListener);
			else
				addItem(pf.getName());
		}
		// The extra item always comes last, after a divider, so index positions still match
		// gallery positions.
		if (mExtraEventName != null) {
			addDivider();
			addItem(mExtraEventName, mExtraEvent, 0, null, mListener);
		}
		if (oldName != null)
			setProfileByName(oldName, defaultName);
	}
	
	final void setProfile(Profile toPf) {
		int sz = ProfileGallery.getSize();
		for (int i = 0; i < sz; ++i) {
			Profile pf = ProfileGallery.get(i);
			// Compares identity, so only a profile object held by the gallery is matched; if none
			// matches the selection is left unchanged.
			if (pf == toPf)
				setValue(i);
		}
	}
	
	final void setProfileByName(String name)
	{
		setProfileByName(name, null);
	}
	
	final void setProfileByName(String name, String defaultName)
	{
		Profile profile;
		
		if (name != null) {
			profile = ProfileGallery.get(name);
			
			// When the named profile no longer exists, the default name is tried instead.
			if ((profile == null) && (defaultName != null))
				profile = ProfileGallery.get(defaultName);
				
			setProfile(profile);
		} else
			// No name: select the first profile
			setProfile(ProfileGallery.get(0));
	}
	
	final Profile getProfile() {
		// Valid only while the selection is a profile item; the extra item's index goes past the
		// gallery.
		return ProfileGallery.get(getValue());
	}
	
	final String getProfileName() {
		int value = getValue();
		if (value >= 0 && value < this.itemCount())
			return getItem(value).getTitle();
		else
			return null;
	}
	
	final void setExtraEvent(String name, int event)
	{
		mExtraEventName = name;
		mExtraEvent = event;
	}
	
	/**
	 * Set the given event on each of the profile items (up to the
	 * divider).
	 */
	 
	final void setItemEvent(int type, Listener listener)
	{
		int sz = this.itemCount();
		for (int i = 0; i < sz; ++i) {
			MenuItem item = getItem(i);
			// Items after the divider keep their own event.
			if (item.isDivider())
				break;
			item.setEvent(listener, type, 0, null);
		}
		mEvent = type;
		mListener = listener;
		mWithEvents = true;
	}
	
	
	/**
	 * Disable profile given by 'name'.  Note that this is searched by
	 * prompt only, *not* by any profile value!
	 */
	final void disableProfile(String name)
	{
		int sz = this.itemCount();
		for (int i = 0; i < sz; ++i) {
			MenuItem item = getItem(i);
			// Every item is changed: only matching titles are disabled and all others enabled.
			item.setEnabled(!name.equals(item.getTitle()));
		}
	}
	
	/**
	 * Get first enabled profile name.  If there are no enabled profile
	 * names, then return null.  Use this to set the initial profile
	 * value for the popup menu when the user's current profile should
	 * not be in the list (e.g., when it gets disabled).
	 */
	final String getFirstEnabledProfileName()
	{
		int sz = this.itemCount();

		for (int i = 0; i < sz; ++i) {
			MenuItem item = getItem(i);
			if (!item.isDisabled())
				return item.getTitle();
		}
		
		return null;
	}
	
	public ProfilePopupMenu() {
		this(0, null, false);
	}

	/** Builds the popup, optionally with selection events. */
	private ProfilePopupMenu(int event, Listener listener, boolean withEvents)
	{
		super("Profile");
		mWithEvents = withEvents;
		mListener = listener;
		mEvent = event;
		reloadProfiles();
	}
}
