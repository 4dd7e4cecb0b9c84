package danger.util;

import danger.ui.EditText;

/**
 * Checks or changes what is typed into a text field before it goes in. Filters form a chain:
 * each passes what it accepts on to mNext. processChar returns the character to enter, or 0 to
 * reject it; processString returns the part of the string to enter.
 */
public class TextInputFilter
{
	/** The field's text. */
	protected TextBuffer mText;
	/** The field, when the filter is set on one. */
	protected EditText mEditText;
	protected TextInputFilter mNext;

	public void setText(TextBuffer text)
	{
		mText = text;
		// The chain gets the same buffer, so every filter checks against the field's text.
		if (mNext != null) {
			mNext.setText(text);
		}
	}

	public void setEditText(EditText editText)
	{
		mEditText = editText;
		if (mNext != null) {
			mNext.setEditText(editText);
		}
	}

	public void setNext(TextInputFilter next)
	{
		// setNext does not pass the current text or field on. Link filters before calling setText
		// and setEditText.
		mNext = next;
	}

	public char processChar(char c)
	{
		return (mNext != null) ? mNext.processChar(c) : c;
	}

	/**
	 * Passes each character through processChar, keeping those accepted.
	 */
	public String processString(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = processChar(s.charAt(i));
			// 0 means rejected, so a NUL character can never be entered.
			if (c != 0) {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Lets the text grow to at most max characters.
	 */
	public static TextInputFilter newLengthFilter(final int max)
	{
		return new TextInputFilter()
		{
			public char processChar(char c)
			{
				// Only the current length counts; once it reaches max every character is refused.
				return (mText.length() >= max) ? 0 : super.processChar(c);
			}

			public String processString(String s)
			{
				// Math.max keeps room at 0 when the text is already longer than max.
				int room = Math.max(0, max - mText.length());
				if (s.length() > room) {
					s = s.substring(0, room);
				}
				return (mNext != null) ? mNext.processString(s) : s;
			}
		};
	}

	/**
	 * Digits only.
	 */
	public static TextInputFilter newNumericFilter()
	{
		return new TextInputFilter()
		{
			public char processChar(char c)
			{
				// Signs and decimal points are refused too.
				return (c >= '0' && c <= '9') ? super.processChar(c) : 0;
			}
		};
	}

	/**
	 * One line: line breaks and tabs are not taken.
	 */
	public static TextInputFilter newEmailAddressFilter()
	{
		return new TextInputFilter()
		{
			public char processChar(char c)
			{
				return (c == '\r' || c == '\n' || c == '\t') ? 0 : super.processChar(c);
			}
		};
	}

	/**
	 * A letter typed at the start of the text or after a space becomes a capital.
	 */
	public static TextInputFilter newInitialCapsFilter()
	{
		return new TextInputFilter()
		{
			public char processChar(char c)
			{
				// The check is on the character just before the point, not at the end of the text.
				int p = mText.getPoint();
				if (p == 0 || mText.charAt(p - 1) == ' ') {
					c = Character.toUpperCase(c);
				}
				return super.processChar(c);
			}

			public String processString(String s)
			{
				StringBuffer b = new StringBuffer(s.length());
				int p = mText.getPoint();
				// prev carries across the string, so "a b" becomes "A B". The start of the text
				// counts as a space.
				char prev = (p == 0) ? ' ' : mText.charAt(p - 1);
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (prev == ' ') {
						c = Character.toUpperCase(c);
					}
					prev = c;
					b.append(c);
				}
				// The capitalized string goes on to the rest of the chain.
				return (mNext != null) ? mNext.processString(b.toString()) : b.toString();
			}
		};
	}
}
