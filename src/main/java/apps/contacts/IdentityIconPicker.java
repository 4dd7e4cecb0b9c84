package apps.contacts;

import danger.ui.IconPicker;

public class IdentityIconPicker extends IconPicker
{
	private boolean mAlreadyHasCustomIcon;

	public IdentityIconPicker()
	{
		initialize();
	}

	protected void onHandleSelect()  //descendants override if necessary
	{
		// A contact that already has a photo can replace it without counting against the custom
		// icon limit.
		if (getPhotoPickerSelected() && mAlreadyHasCustomIcon == false)
		{
			if (Contacts.mMe.newCustomIconAllowed() == false)
			{
				Contacts.mMe.showCustomIconLimitWarning();
				// The selection is refused, so the base handler is never reached.
				return;
			}
		}
	
		super.onHandleSelect();
	}
	
	/** an indication of whether or not the contact already has a custom icon,
	* so choosing a photo does not count against the custom icon limit
	* @param set the known state of whether or not we have a custom icon already
	*/
	void setHasCustomIcon(boolean set)
	{
		mAlreadyHasCustomIcon = set;
	}

	private final void initialize()
	{
		mAlreadyHasCustomIcon = false;
	}	
}
