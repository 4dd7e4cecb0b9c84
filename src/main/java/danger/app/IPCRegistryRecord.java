package danger.app;

import danger.ui.Bitmap;

/**
 * One provider registered under a service name: the listener that receives the messages, the
 * what code they carry, and the menu icon, name and shortcut the provider offers.
 */
public class IPCRegistryRecord
{
	/**
	 * Package-visible, because Registrar reads mListener and mWhat directly.
	 */
	String mName;
	Listener mListener;
	int mWhat;
	Bundle mBundle;
	Bitmap mIcon;
	String mMenuName;
	char mShortcut;

	IPCRegistryRecord(String name, Listener l, int what, Bundle b, Bitmap icon, String menuName,
		char shortcut)
	{
		mName = name;
		mListener = l;
		mWhat = what;
		mBundle = b;
		mIcon = icon;
		mMenuName = menuName;
		mShortcut = shortcut;
	}

	public final Bundle getBundle()
	{
		return mBundle;
	}

	public final Bitmap getMenuItemIcon()
	{
		return mIcon;
	}

	/** The name the provider gave, else its app's display name. */
	public final String getMenuItemName()
	{
		// Null when there is neither a menu name nor a bundle.
		if (mMenuName == null && mBundle != null) {
			return mBundle.getDisplayName();
		}

		return mMenuName;
	}

	public final char getMenuItemShortcut()
	{
		return mShortcut;
	}
}
