package danger.ui;

/**
 * A group box of radio buttons that is also read and set by the buttons' ids.
 */
public class RadioGroup extends GroupBox
{
	public RadioGroup()
	{
	}

	/**
	 * The id of the radio button that is set, or -1.
	 */
	public int getIDOfSelectedItem()
	{
		// The first set radio button in child order wins; other children are skipped.
		for (int i = 0; i < childCount(); i++)
		{
			View v = getChildAt(i);
			if (v instanceof RadioButton && ((RadioButton)v).getValue() != 0)
				return v.getID();
		}
		return -1;
	}

	public void selectItemWithID(int inID)
	{
		for (int i = 0; i < childCount(); i++)
		{
			View v = getChildAt(i);
			if (v instanceof RadioButton)
				((RadioButton)v).setValue((v.getID() == inID) ? 1 : 0);
		}
		invalidate();
	}
}
