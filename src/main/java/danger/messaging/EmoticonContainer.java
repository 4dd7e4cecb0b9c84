package danger.messaging;

import danger.ui.Bitmap;

/**
 * One emoticon: the text typed for it (":-)"), its name and its picture (null when there is none).
 */
public class EmoticonContainer
{
	private String mGlyph;
	private String mLabel;
	private Bitmap mIcon;

	/**
	 * Package-private, so containers are built inside danger.messaging, as EmoticonManager does.
	 */
	EmoticonContainer(String glyph, String label, Bitmap icon)
	{
		mGlyph = glyph;
		mLabel = label;
		mIcon = icon;
	}

	public String getGlyph()
	{
		return mGlyph;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public Bitmap getIcon()
	{
		return mIcon;
	}
}
