package apps.email;

import danger.util.TextInputFilter;

/**
 * A text input filter that limits the number of characters and the
 * characters allowed in a folder name.
 */
class FolderNameFilter extends TextInputFilter
{
	public char processChar( char inChar )
	{
		// Limit the name to 50 characters.
		if ( mText.length() + 1 > 50 ) {
			// Returning '\0' rejects the character.
			return '\0';
		}

		// Allow only letters, digits, spaces, hyphens and underscores.
		if ( Character.isLetterOrDigit(inChar) ) {
			return inChar;
		}
		if ( inChar == ' '  ||  inChar == '-'  ||  inChar == '_' ) {
			return inChar;
		}
		return '\0';
	}

} /* FolderNameFilter */
