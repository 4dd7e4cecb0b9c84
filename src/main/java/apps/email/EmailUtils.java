package apps.email;

import danger.system.Settings;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * An interminable array of ugly, unrelated utilities.
 */
public class EmailUtils implements EmailResources, EmailStrings
{
	/**
	 * Make a reply version of a subject, adding the local "Re:" prefix if it
	 * isn't already there.
	 */
	public static final String MakeReplySubject( String inString )
	{
		// A subject that already carries the localized prefix is returned unchanged, so replying
		// twice never stacks prefixes.
		if ( StringUtils.startsWithIgnoreCase( inString, Email.GetInstance().getString( 146 ) ) ) {
			return inString;
		} else if ( StringUtils.startsWithIgnoreCase( inString, "re:" ) ) {
			// An English "re:" is only remapped to the local prefix rather than gaining a second
			// one.
			return makeDisplaySubject( inString );
		} else {
			return StringFormat.fromRsrc( 149, inString );
		}
	}

	/**
	 * Make a display version of a subject.  If the subject starts with "re:", map
	 * it to the local language.
	 */
	public static final String makeDisplaySubject( String s )
	{
        String local_re = Email.GetInstance().getString(146);
		if ( StringUtils.startsWithIgnoreCase( s, "re:" ) ) {
			// Exactly three characters are dropped, so "re:Lunch" becomes the local prefix
			// followed by "Lunch".
			return local_re + s.substring( 3 );
		} else {
			return s;
		}
	}

	/**
	 * Undo what makeDisplaySubject() did, if necessary.
	 */
	public static final String unmakeDisplaySubject( String s )
	{
        String local_re = Email.GetInstance().getString(146);
		if ( StringUtils.startsWithIgnoreCase( s, local_re ) ) {
			// The prefix is matched by its own length, since the localized form need not be three
			// characters long.
			return "Re:" + s.substring( local_re.length() );
		} else {
			return s;
		}
	}

	/***
	 * Make a "Fwd:" version of a subject, if it isn't already that way.
	 ***/
	public static final String MakeForwardSubject( String inString )
	{
		// Both resource strings 147 and 148 count as an existing forward prefix.
		if ( 
				StringUtils.startsWithIgnoreCase( inString, Email.GetInstance().getString( 147 ) ) ||
				StringUtils.startsWithIgnoreCase( inString , Email.GetInstance().getString( 148 ) ) ){
			return inString;
		} else {
			return StringFormat.fromRsrc( 150, inString );
		}
	}

	/**
	 * Make a version of a subject which holds just the gist.  Each run of "Re:"
	 * prefixes becomes a single "> ", and words enclosed in matching brackets or
	 * other matching punctuation (such as mailing list tags) are moved to the end.
	 */
	public static final String makeCrunchedSubject( String s )
	{
		final int len = s.length();
		int x;
		boolean already_re = false;
		StringBuffer main = new StringBuffer(), tail = null;
		char start, end;

		// Leading spaces are skipped so they never reach the output.
		for ( x = 0; x < len && s.charAt(x) == ' '; ++x )
			;
		while ( x < len ) {
			if ( s.regionMatches( true, x, "re:", 0, 3 ) ) {
				// Consecutive "Re:" prefixes collapse into one "> "; the flag is reset only after
				// an ordinary word is copied.
				if ( ! already_re ) {
					main.append( "> " );
				}
				x += 3;
				for ( ; x < len && s.charAt(x) == ' '; ++x )
					;
				already_re = true;
			} else {
				int wend = s.indexOf( ' ', x );
				if ( wend < 0 )
					wend = len;
				// Only words of at least two characters can be bracketed, since the first and last
				// characters must differ in position.
				if ( wend >= x+2 ) {
					start = s.charAt(x);
					end = s.charAt( wend-1 );
					// A word is a tag when its ends are a matching bracket pair or the same
					// non-alphanumeric character, except emphasis marks and quotes, so "[list]"
					// and "-x-" qualify but "*bold*" and "\"quoted\"" stay in place.
					if ( start == '['   &&  end == ']' ||
							start == '('   &&  end == ')' || start == '{'   &&  end == '}' || start == '<'   &&  end == '>' ||
							start == end && !Character.isLetterOrDigit( start ) && 
							start != '*' && start != '_' && start != '"' && start != '\'' ) {
						// Trailing spaces travel with the tag, which keeps tags separated once
						// appended to the tail.
						for ( ; wend < len && s.charAt(wend) == ' '; ++wend )
							;
						if ( tail == null ) {
							tail = new StringBuffer();
						}
						for ( int k = x; k < wend; ++k ) {
							tail.append( s.charAt(k) );
						}
						x = wend;
					} else {
						for ( ; wend < len && s.charAt(wend) == ' '; ++wend )
							;
						for ( int k = x; k < wend; ++k ) {
							main.append( s.charAt(k) );
						}
						x = wend;
						already_re = false;
					}
				} else {
					// A one-character word, such as a lone "-", is copied one character at a time
					// and leaves the "Re:" flag unchanged.
					main.append( s.charAt(x) );
					++x;
				}
			}
		}

		// For "Re: [list] Re: Hello" the result is "> Hello [list]".
		if ( tail != null  &&  tail.length() != 0 ) {
			main.append( ' ' );
			main.append( tail );
		}
		return main.toString();					
	}

	/**
	 * Returns the width drawn. Zero-padding comes from recursing while min_digits exceeds one, so
	 * n=7 with min_digits=2 draws "07".
	 */
	static int DrawInt( Pen p, int x, int y, int n, int min_digits )
	{
		final int x_orig = x;
		if ( n < 0 ) {
			x += p.drawChar( x, y, '-' );
			n = -n;
		}
		// For a negative n, negation leaves Integer.MIN_VALUE negative.
		if ( n > 9  ||  min_digits > 1 ) {
			x += DrawInt( p, x, y, n/10, min_digits-1 );
		}
		x += p.drawChar( x, y, (char) ( '0' + n%10 ) );
		return x - x_orig;
	}

	/**
	 * Convert array of Recipients to a string.
	 */
	public static final String MakeRecipientString( Recipient[] addresses )
	{
		// Assumes roughly 25 characters per address so the buffer rarely grows.
		final StringBuffer sb = new StringBuffer( addresses.length * 25 );
		for ( int k = 0; k < addresses.length; k++ ) {
			if ( k != 0 ) {
				sb.append( ", " );
			}
			sb.append( addresses[k].ToString() );
		}
		return sb.toString();
	}

	/**
	 * Parse a full header, returning just the "inHeader" portion.
	 *	\param inHeader  The header to find.
	 *	\param fullHeader  A string that contains the full header.
	 *	\return  The matching header, or an empty string.
	 */
	public static final String ParseHeader( String inHeader, String fullHeader )
	{
		if ( fullHeader == null ) {
			return "";
		}

		char[] copy = fullHeader.toCharArray();
		int fullHeaderLen = fullHeader.length();

		int begin = 0, end;
		// The colon is required so that "To" does not match a "To-Foo" header.
		inHeader += ':';
		int inHeaderLen = inHeader.length();

		while ( begin < fullHeaderLen ) {
			end = begin;
			do {
				if ( end >= fullHeaderLen ) {
					break;
				}
				// A carriage return ends the header only when it is not followed, after an optional
				// line feed, by a space or tab, so folded continuation lines stay within one header.
				if ( copy[end] == '\r' ) {
					// Check for the whitespace following the newline.
					int next = end+1;
					if ( next < fullHeaderLen  &&  copy[next] == '\n' ) {
						next++;
					}
					if ( next >= fullHeaderLen ) {
						break;
					}
					char c = copy[next];
					if ( c != ' '  &&  c != '\t' ) {
						break;
					}
				}
			} while ( end++ < fullHeaderLen );

			if ( StringUtils.startsWithIgnoreCase( fullHeader, begin, inHeader ) ) {
				// The slice runs from after the colon to the terminating carriage return, and
				// surrounding whitespace is trimmed.
				return StringUtils.trimWhitespace( fullHeader.substring( begin+inHeaderLen, end ) );
			}

			// Skips the carriage return and any line feed that follows it, so the next header
			// starts at its name.
			begin = end + 1;
			if ( begin < fullHeaderLen  &&  copy[begin] == '\n' ) {
				begin++;
			}
		}

		return "";
	}

	/**
	 *  Compute the percentage used based on the item size and quota.
	 *  @return  Percentage of the user's email quota being used.
	 */
	public static final int GetUsagePercentage()
	{
		return GetUsagePercentage( 0 );
	}

	/**
	 *  Compute the percentage used based on the size of recently received mail.
	 *  @param  days_to_check	List mail received only in the last X number of days.
	 *							If 0 then recompute based on all mail.
	 *  @return  Percentage of the user's email quota being used.
	 */
	public static final int GetUsagePercentage( int days_to_check )
	{
		final int quota = Email.GetInstance().mUserQuota;
		int usage;

		if ( days_to_check == 0 ) {
			usage = Email.GetInstance().GetFolderView().Size();
		} else {
			usage = Email.GetInstance().GetFolderView().SizeForRecentDays( days_to_check );
		}
		if ( quota > 0 ) {
			// Widening to long keeps usage*100 from overflowing int; the division truncates.
			int value = (int) ( ( ( (long) usage ) * 100 + 0 ) / quota );
			// Any nonzero usage reports at least 1%, so a small mailbox never shows as empty.
			if ( usage > 0  &&  value == 0 ) {
				return 1;
			}
			return value;
		} else {
			// A quota of zero or less is treated as unknown and reports 0 rather than dividing by
			// it.
			return 0;
		}
	}

/**
 * Print an informational message, but only if its level is not above the debug level.
 */
public static final void Print( int inLevel, String inMessage )
{
	if ( inLevel <= mDebugLevel ) {
		System.err.print( "Email: "+inMessage );
	}
}

/**
 * Print an informational message, but only if its level is not above the debug level.
 */
public static final void Print( int inLevel, char c )
{
	if ( inLevel <= mDebugLevel ) {
		System.err.print( "Email: "+c );
	}
}

/**
 * Print an informational message, but only if its level is not above the debug level.
 */
public static final void Println( int inLevel, String inMessage )
{
	if ( inLevel <= mDebugLevel ) {
		System.err.println( "Email: "+inMessage );
	}
}

/**
 * Set the amount of informational debugging messages to be printed.
 *	The data is saved in the user's Settings file.
 */
public static final void SetDebugLevel( int inLevel )
{
	// The level is clamped to 0 through 3 before it is saved.
	if ( inLevel < 0 ) {
		inLevel = 0;
	}
	if ( inLevel > 3 ) {
		inLevel = 3;
	}
	DEBUG.p( "Email: Utils - SetDebugLevel("+ inLevel +')' );
	Settings.setIntValue( "mail_debug_level", inLevel );
	mDebugLevel = inLevel;
}

/**
 * Retrieve the current debug level setting.
 */
public static final int GetDebugLevel()
{
	return mDebugLevel;
}

/**
 * Get the time in seconds since 1/1/1970.
 */
public static int GetUnixTime()
{
	// Truncating to int overflows once seconds pass 2^31.
	return (int) ( System.currentTimeMillis() / 1000 );
}

/**
 *	BogusAddress -- we can't send to local or domainless.
 */
public static boolean BogusAddress( String s, int[] problem )
{
	int ats = 0, len = s.length();
	// Returns early, so problem[0] keeps its previous value for an empty string.
	if ( len == 0 ) // an allowed bogosity!
		return false;

	problem[0] = 0;
	for ( int i = 0; i < len; ++i )
		if ( s.charAt(i) == '@' ) {
			++ats;
			// Bits: 1 no '@', 2 several, 4 leading '@', 8 trailing '@'; they combine, so "@a@"
			// yields 2|4|8.
			if      ( i == 0     ) problem[0] |= 4;
			else if ( i == len-1 ) problem[0] |= 8;
		}
	if      ( ats == 0 ) problem[0] |= 1;
	else if ( ats > 1 )  problem[0] |= 2;

	return problem[0] != 0;
}

/**
 * Get the display name of a magic folder.  Use the ASCII name as the lookup key.
 */
public static String GetFolderDisplayName( String folderName )
{
	InitFolderNames();

	int len = sFolderNames.length;
	for ( int i = 0; i < len; i++ ) {
		if ( folderName.equalsIgnoreCase( sFolderNames[i][0] ) ) {
			return sFolderNames[i][1];
		}
	}

	return folderName;
}

/**
 * Determine whether a folder name is a magic one.
 */
public static boolean IsMagicFolderName( String folderName )
{
	InitFolderNames();

	int len = sFolderNames.length;
	for ( int i = 0; i < len; i++ ) {
		if ( folderName.equalsIgnoreCase( sFolderNames[i][0] ) ) {
			return true;
		}
	}

	return false;
}

/**
 * Determine whether a folder name looks like a magic one.
 */
public static boolean IsLocalizedMagicFolderName(String name)
{
	InitFolderNames();

	int len = sFolderNames.length;
	for ( int i = 0; i < len; i++ ) {
		if (name.equalsIgnoreCase(sFolderNames[i][1])) {
			return true;
		}
	}

	return false;
}

static void InitFolderNames()
{
	// Built once; a later change in hasJunkFolder is not reflected.
	if (sFolderNames != null)
		return;

	int len = sAllFolderNames.length;
	String[][] f;
	// Without a junk folder, "Junk" is left out and the table has one fewer row.
	if (Email.hasJunkFolder())
		f = new String[len][];
	else
		f = new String[len-1][];
	int x = 0;
	for (int i=0;  i < len;  ++i)
		if (Email.hasJunkFolder() || !sAllFolderNames[i][0].equals("Junk")) {
			// The rows are shared with sAllFolderNames, so the localized name is written into both
			// tables.
			sAllFolderNames[i][1] = Email.GetInstance().getString( sFolderRsrc[i] );
			f[x++] = sAllFolderNames[i];
		}
	sFolderNames = f;
}

// Names of the standard folders; the second entry holds the localized name.
static String[][] sFolderNames;
static String[][] sAllFolderNames = {
	{ "Inbox", null },
	{ "Saved", null },
	{ "Sent", null },
	{ "Drafts", null },
	{ "Junk", null },
	{ "Trash", null },
};

/**
 * Parallel to sAllFolderNames: entry i is the resource id for row i's localized name.
 */
static int[] sFolderRsrc = { 124, 126, 127, 128, 177, 129 };

// Stash of the debug level.
static int mDebugLevel = Settings.getIntValue( "mail_debug_level", 0 );

}
