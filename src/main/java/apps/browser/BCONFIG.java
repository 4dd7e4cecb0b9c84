package apps.browser;

import danger.app.IPCRegistryRecord;
import danger.app.Registrar;
import danger.ui.Bitmap;
import danger.util.MetaBitmaps;

/**
 * Static wrappers that keep platform calls in one place.
 */
class BCONFIG
{
	static char		getMenuItemShortcut( IPCRegistryRecord record )
	{
		return record.getMenuItemShortcut();
	}
	
	static boolean	registerBackgroundURLSchemeHandler( String inScheme )
	{
		return Registrar.registerBackgroundURLSchemeHandler( inScheme );
	}
	
	static Bitmap	getSearchIcon()
	{
		// Icon resource 301 from the shared metabitmaps.
		return MetaBitmaps.get( 301 );
	}	
}
