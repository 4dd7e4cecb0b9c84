package danger.internal.ring;

import danger.ui.Bitmap;
import danger.ui.RecordingPen;
import danger.ui.Style;

/**
 * One entry of a ring: its icons (large when selected, small otherwise), the oval drawn behind
 * them, the title and the preview shown beside the ring when it is selected. Subclasses take these
 * from what the entry stands for, and look again when the theme changes (onThemeChanged).
 */
public class Item
{
	private Bitmap mSmallIcon;
	private Bitmap mLargeIcon;
	private Bitmap mSmallRingBitmap;
	private Bitmap mLargeRingBitmap;
	/**
	 * Also gives the letter drawn in place of a missing icon.
	 */
	private CharSequence mPreviewTitle;

	/** The ring that shows the item, or null. */
	RingView mRing;

	public Bitmap getSmallIcon()
	{
		return mSmallIcon;
	}

	public Bitmap getLargeIcon()
	{
		return mLargeIcon;
	}

	public void setSmallIcon(Bitmap icon)
	{
		mSmallIcon = icon;
	}

	public void setLargeIcon(Bitmap icon)
	{
		mLargeIcon = icon;
	}

	final Bitmap getSmallRingBitmap()
	{
		return mSmallRingBitmap;
	}

	final Bitmap getLargeRingBitmap()
	{
		return mLargeRingBitmap;
	}

	public void setSmallRingBitmap(Bitmap b)
	{
		mSmallRingBitmap = b;
	}

	public void setLargeRingBitmap(Bitmap b)
	{
		mLargeRingBitmap = b;
	}

	public CharSequence getPreviewTitle()
	{
		return mPreviewTitle;
	}

	public void setPreviewTitle(CharSequence title)
	{
		mPreviewTitle = title;
	}

	/**
	 * The picture shown beside the ring while the item is selected, or null.
	 */
	public RecordingPen.Record getPreviewRecord(Style style)
	{
		// With no record, the ring draws only the title in the preview area.
		return null;
	}

	public boolean isFolder()
	{
		return false;
	}

	/**
	 * The theme of the ring showing the item, else the active theme.
	 */
	public Theme getTheme()
	{
		// A ring's theme can differ from the active one after RingView.setTheme.
		return (mRing != null) ? mRing.getTheme() : ThemeManager.getActiveTheme();
	}

	/**
	 * The theme changed: a subclass takes its theme art again.
	 */
	protected void onThemeChanged()
	{
	}

	/**
	 * Items are opened without an animation on the simulator, so there is nothing to set.
	 */
	public void setAnimateOnActivate(boolean animate)
	{
	}
}
