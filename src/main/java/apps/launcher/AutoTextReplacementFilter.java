/*
 * Drops NUL and tab characters, returning '\0' for them, and passes every other character to the
 * next filter in the chain when one is set.
 */
package apps.launcher;

import danger.util.TextInputFilter;

final class AutoTextReplacementFilter extends TextInputFilter
{
	public final char processChar( char inChar )
	{
		// NULs and tabs are dropped
		if ( inChar != '\0' && inChar != '\t' ) 
		{
			
			if ( mNext != null )
				return mNext.processChar( inChar );
			return inChar;
		}
		return '\0';
	}
}
