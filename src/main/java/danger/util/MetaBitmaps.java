package danger.util;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/**
 * Shared icons kept as the system bundle's bitmaps with positive ids; the speaker icons, from
 * quietest to loudest, are its bitmap array 300.
 */
public class MetaBitmaps
{
	public static Bitmap get(int id)
	{
		return ResourceDatabase.getSysBitmap(id);
	}

	public static Bitmap[] getSpeakerIcons()
	{
		// Index the array by level, 0 being the quietest.
		return ResourceDatabase.getSysBitmapArray(300);
	}
}
