package apps.launcher;

import danger.util.TextInputFilter;

final class AutoTextKeyFilter extends TextInputFilter
{
	/**
	 * Returning '\0' rejects the character; accepted characters pass on to the next filter.
	 */
	public final char processChar( char inChar )
	{
		// downcase uppercase letters
		if (Character.isUpperCase(inChar)) {
			// Uppercase letters are lowered, never rejected.
			inChar = Character.toLowerCase(inChar);
		} else if (!Character.isLetterOrDigit(inChar) && inChar != '@' &&
				(inChar != '\'' || mText.getPoint() == 0 ) && inChar != '-') {
			// Only letters, nums, @, apostrophes after the 1st char, and dashes are allowed 
			return '\0';
		}
		
		if ( mNext != null )
			return mNext.processChar( inChar );
		return inChar;
	}
}
