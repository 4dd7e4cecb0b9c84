/*
 * Passes ASCII letters, digits and underscore through unchanged and maps every other character to
 * the char value 0.
 */
package apps.registration;

import danger.util.TextInputFilter;

public class UsernameTextInputFilter extends TextInputFilter
{
	public char processChar(char c)
	{
		if ( (c >= 'a') && (c <= 'z') )
		{
			return c;
		}
		else if ( (c >= 'A') && (c <= 'Z') )
		{
			return c;
		}
		else if ( (c >= '0') && (c <= '9') )
		{
			return c;
		}
		else if ( c == '_' )
		{
			return c;
		}

		return 0;
	}
}
