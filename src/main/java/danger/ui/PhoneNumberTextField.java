package danger.ui;

import danger.internal.PhoneNumberFormatter;

/**
 * A text field for a phone number; a number set from outside is shown formatted unless
 * formatting is turned off.
 */
public class PhoneNumberTextField extends TextField
{
	public PhoneNumberTextField()
	{
		super();
		mFormatting = true;
	}

	public void setEnablePhoneNumberFormatting(boolean inEnable)
	{
		mFormatting = inEnable;
	}

	public void setPhoneNumber(String inNumber)
	{
		// Only numbers set here are formatted; null goes to setText as it is.
		if (inNumber != null && mFormatting)
			inNumber = PhoneNumberFormatter.formatPhoneNumber(inNumber);
		setText(inNumber);
	}

	private boolean		mFormatting;
}
