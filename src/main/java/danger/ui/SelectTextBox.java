package danger.ui;

/**
 * Text that is read, not edited: the insertion point moves and text can be selected and
 * copied, but not changed.
 */
public class SelectTextBox extends EditText
{
	public SelectTextBox()
	{
		super(null, false, false);
		// Editing is turned off after construction; moving and selecting still work.
		setEditable(false);
	}
}
