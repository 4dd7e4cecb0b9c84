package danger.ui;

/**
 * A text field that shows a '*' for each character.
 */
public class PasswordTextField extends TextField
{
	public PasswordTextField()
	{
		super();
	}

	public PasswordTextField(String inText)
	{
		super();
		setText(inText);
	}

	protected String visibleText(int inStart, int inEnd)
	{
		// One star for each character in the range; an empty range gives an empty string.
		char[] stars = new char[inEnd - inStart];
		java.util.Arrays.fill(stars, '*');
		return new String(stars);
	}
}
