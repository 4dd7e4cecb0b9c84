package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/**
 * The system's bitmaps, from the system bundle's resources.
 */
public class Bitmaps
{
	public static Bitmap get(int id)
	{
		// Looks only in the system bundle, never in the calling app's resources.
		return ResourceDatabase.sSystemDB.getBitmap(id);
	}
}
