package danger.util;

import danger.app.ResourceDatabase;
import danger.text.DangerCollator;
import danger.ui.Bitmap;

import java.util.Comparator;

/**
 * A titled list of items that a folder view shows open (with its items) or closed. Icons come in
 * kinds (1 inbox, 2 sent, 3 junk, 4 drafts, 6 trash, ...), kept as the system bundle's bitmap
 * arrays 200 (closed) and 201 (open), indexed by kind.
 */
public class Folder extends StdActiveList
{
	/**
	 * Orders folders by title, as the locale sorts text.
	 */
	public static final Comparator LOCALE_SENSITIVE_TITLE_COMPARATOR = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			return DangerCollator.getInstance().compare(((Folder) a).getTitle(), ((Folder) b).getTitle());
		}
	};

	private static final int kClosedIcons = 200;
	private static final int kOpenIcons = 201;

	private String mTitle;
	private boolean mOpen;
	private Bitmap mOpenIcon;
	private Bitmap mClosedIcon;

	public Folder(String title)
	{
		mTitle = title;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public boolean isOpen()
	{
		return mOpen;
	}

	public void setOpen(boolean open)
	{
		// The hook runs only on a real change, so setting the same state twice calls it once.
		if (open != mOpen) {
			mOpen = open;
			onSetOpen(open);
		}
	}

	/**
	 * Called after the open state changed.
	 */
	protected void onSetOpen(boolean open)
	{
	}

	public static Bitmap getIcon(int kind, boolean open)
	{
		Bitmap[] icons = ResourceDatabase.getSysBitmapArray(open ? kOpenIcons : kClosedIcons);
		// A missing array, or a kind outside it, gives null instead of an exception.
		return (icons != null && kind >= 0 && kind < icons.length) ? icons[kind] : null;
	}

	/**
	 * Uses the standard icons of the kind.
	 */
	public void setIcons(int kind)
	{
		// Both icons are looked up now; a kind with no icon leaves that one null.
		mOpenIcon = getIcon(kind, true);
		mClosedIcon = getIcon(kind, false);
	}

	public void setOpenIcon(Bitmap icon)
	{
		mOpenIcon = icon;
	}

	public void setClosedIcon(Bitmap icon)
	{
		mClosedIcon = icon;
	}

	public Bitmap getOpenIcon()
	{
		return mOpenIcon;
	}

	public Bitmap getClosedIcon()
	{
		return mClosedIcon;
	}

	public void removeItemAt(int index)
	{
		// The item is read before the removal, because the index no longer points at it
		// afterwards.
		Object item = getItem(index);
		super.removeItemAt(index);
		// The hook runs only after the item is gone.
		onItemRemoved(item, index);
	}

	public void removeAllItems()
	{
		super.removeAllItems();
		// The hook runs only after the list is emptied.
		onRemoveAllItems();
	}

	/**
	 * Called after an item was removed.
	 */
	public void onItemRemoved(Object item, int index)
	{
	}

	/**
	 * Called after all items were removed.
	 */
	public void onRemoveAllItems()
	{
	}
}
