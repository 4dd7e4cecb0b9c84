package apps.contacts;

public class TranslationMap implements Resources
{
    public static StringResourceMap sLabels[] =
    {
        new StringResourceMap( "Home",          51 ),
        new StringResourceMap( "Work",          52 ),
        new StringResourceMap( "Mobile",        53 ),
        new StringResourceMap( "Fax",           54 ),
        new StringResourceMap( "Personal",      58 ),
        new StringResourceMap( "Unlabeled",     -9019 )
    };

    public static StringResourceMap sCategories[] =
    {
	new StringResourceMap( "Work",          59 ),
        new StringResourceMap( "Family",        60 ),
	new StringResourceMap( "Friends",       62 )
    };

    /**
    * local strings to resource strings from local strings
    */
    public static String getTranslation( StringResourceMap map[], String s )
    {
	// Maps a stored English keyword to its localized text. The resource string is loaded on first
	// use and cached in the entry. Unknown strings come back unchanged.
	int n = map.length;
	for( int i=0; i<n; ++i )
	    if ( map[i].mString.equals( s ) )
	    {
		if ( map[i].mTranslation != null )
		    return map[i].mTranslation;
		// lazy evaluation
		map[i].mTranslation = Contacts.GetAppString( map[i].mResource );
		return map[i].mTranslation;
	    }
	return s;
    }

    /**
    * resource strings to local strings from resource strings
    */
    public static String getUntranslated( StringResourceMap map[], String s )
    {
	// The reverse of getTranslation. It loads every translation it passes, and unmatched strings
	// come back unchanged.
	int n = map.length;
	for( int i=0; i<n; ++i )
	{
	    // use lazy evaluation
	    if ( map[i].mTranslation == null )
		map[i].mTranslation = Contacts.GetAppString( map[i].mResource );
	    if ( map[i].mTranslation.equals( s ) )
		return map[i].mString;
	}
	return s;
    }

    /**
    * See if string is a reserved keyword
    *   - Search first to see if the local string matches the current local
    *    language version of the string.
    *   - If it does not, search to see if the local string matches any of
    *     the subsequent language strings.  A return value of true means the
    *     local string matches a reserved keyword but it is a version of that
    *     word in a language that does not match the current language.
    *   - Return false if the string is not on the reserved list.
    *
    */
    public static boolean isReserved( StringResourceMap map[], String s )
    {
	// The first loop must run before the second: a match with the current language returns false
	// even when the string is also an English keyword.
	int n = map.length;
	for( int i=0; i<n; ++i )
	{
	    if ( map[i].mTranslation == null )
		map[i].mTranslation = Contacts.GetAppString( map[i].mResource );
	    if ( map[i].mTranslation.equals( s ) )
		return false;
	}
	for( int i=0; i<n; ++i )
	    if ( map[i].mString.equals( s ) )
		return true;

	return false;
    }
}
