package danger.ui;

/**
 * One choice of a group: selecting it sets it (value 1) and clears the other radio buttons of
 * its parent group box.
 */
public class RadioButton extends CheckBox
{
	public RadioButton()
	{
		this("");
	}

	public RadioButton(String inTitle)
	{
		super(inTitle);
	}

	/**
	 * Selecting only ever sets the button; the group box clears the others. Selecting a set button
	 * again keeps it set.
	 */
	protected void toggle()
	{
		setValue(1);
		if (getParent() instanceof GroupBox)
			((GroupBox)getParent()).radioSelected(this);
	}

	protected void drawMark(Pen p, int x, int y, boolean focused)
	{
		p.setColor(mStyle.getBackgroundColor(isEnabled(), false));
		p.fillOval(x, y, x + kBox, y + kBox);
		p.setColor(mStyle.getFrameColor(focused));
		p.drawOval(x, y, x + kBox, y + kBox);
		if (getValue() != 0)
		{
			p.setColor(mStyle.getLabelColor(isEnabled(), false));
			p.fillOval(x + 3, y + 3, x + kBox - 3, y + kBox - 3);
		}
	}
}
