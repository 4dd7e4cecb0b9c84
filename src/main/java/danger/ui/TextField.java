package danger.ui;

import danger.app.Event;

/**
 * An edit field for a line of text: return does not go into the text but passes on (by default
 * moving the focus on), and the field is one line high unless it auto-resizes.
 */
public class TextField extends EditText
{
	public TextField()
	{
		this(false, false);
	}

	/**
	 * A boxed field that replaces words by their auto-text entries (inAutoText) and capitalises
	 * the starts of sentences (inAutoCap).
	 */
	public TextField(boolean inAutoText, boolean inAutoCap)
	{
		mAdvanceFocusOnReturnKey = true;
		// Sized for one line plus the borders.
		setHeight(getHeightForLines(1));
		setAutoText(inAutoText);
		setAutoCap(inAutoCap);
	}

	public TextField(String inText)
	{
		this();
		setText(inText);
	}

	public void setAdvanceFocusOnReturnKey(boolean inAdvance)
	{
		mAdvanceFocusOnReturnKey = inAdvance;
	}

	/**
	 * Line breaks in inserted text become spaces.
	 */
	public void insert(String inText)
	{
		if (inText != null)
			inText = inText.replace('\r', ' ').replace('\n', ' ');
		super.insert(inText);
	}

	/**
	 * ENTER moves the focus on when the key comes up, so the control after the field does not
	 * take that key up as its own.
	 */
	protected boolean returnKey(Event inEvent)
	{
		// False without a parent container, so eventKeyUp never calls advanceFocus on null; the
		// key then goes to the base class.
		return mAdvanceFocusOnReturnKey && getParentContainer() != null;
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if ((inChar == '\r' || inChar == '\n') && isEnabled() && returnKey(inEvent))
			return getParentContainer().advanceFocus();
		return super.eventKeyUp(inChar, inEvent);
	}

	private boolean		mAdvanceFocusOnReturnKey;
}
