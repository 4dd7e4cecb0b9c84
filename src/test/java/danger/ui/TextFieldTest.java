package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import danger.app.Event;
import danger.util.TextInputFilter;

import org.junit.Before;
import org.junit.Test;

public class TextFieldTest
{
	@Before
	public void setUp()
	{
		FixedFontScreen.install();
	}

	private static void type(EditText f, String s)
	{
		// Each character goes in as a key down, as typing does.
		for (int i = 0; i < s.length(); i++)
			f.eventKeyDown(s.charAt(i), new Event());
	}

	@Test
	public void typingDeletingAndMovingTheInsertionPoint()
	{
		TextField f = new TextField();
		f.setWidth(200);
		type(f, "helo");
		assertEquals("helo", f.toString());
		assertEquals(4, f.getInsertionPoint());

		// left once, type the missing letter in the middle
		f.eventWidgetDown(-5, new Event());
		type(f, "l");
		assertEquals("hello", f.toString());
		// The point moves past the inserted l, from 3 to 4.
		assertEquals(4, f.getInsertionPoint());

		// backspace removes the character before the point
		f.eventKeyDown('\b', new Event());
		assertEquals("helo", f.toString());
		assertEquals(3, f.getInsertionPoint());

		// at the ends the arrows let the key go (the focus may move on)
		f.setInsertionPoint(0);
		assertFalse(f.eventWidgetDown(-5, new Event()));
		f.setInsertionPoint(f.length());
		assertFalse(f.eventWidgetDown(-7, new Event()));

		// return is not text in a single-line field
		f.setAdvanceFocusOnReturnKey(false);
		assertFalse(f.eventKeyDown('\r', new Event()));
		assertEquals("helo", f.toString());
	}

	@Test
	public void typedTextReplacesTheSelectionAndPassesTheFilters()
	{
		TextField f = new TextField();
		f.setWidth(200);
		f.setText("abcdef");
		// Selects "bcd", 1 to 4; typed X replaces it and the point lands after it, at 2.
		f.setSelection(1, 4);
		type(f, "X");
		assertEquals("aXef", f.toString());
		assertEquals(2, f.getInsertionPoint());

		// At most 6 characters: "aXef" has room for only "12", so the "3" is dropped.
		f.setInputFilter(TextInputFilter.newLengthFilter(6));
		type(f, "123");
		assertEquals("aX12ef", f.toString());

		f.selectAll();
		// Backspace on a selection deletes just the selection.
		f.eventKeyDown('\b', new Event());
		assertEquals("", f.toString());
	}

	@Test
	public void insertedTextCapitalsOnlyTheWordStarts()
	{
		TextField f = new TextField();
		f.setWidth(200);
		f.setInputFilter(TextInputFilter.newInitialCapsFilter());
		// Text inserted directly, not typed, still passes through the filter.
		f.insert("john smith");
		assertEquals("John Smith", f.toString());
	}

	@Test
	public void upAndDownMoveBetweenWrappedLines()
	{
		EditText e = new EditText(false, false);
		e.setWidth(200);
		e.setText("one\rtwo\rthree");
		assertEquals(3, e.getLineCount());
		e.setInsertionPoint(1);
		// Down keeps the column: offset 1 in "one" becomes offset 5 in "two", because "one\r" is 4
		// characters.
		e.eventWidgetDown(-8, new Event());
		assertEquals(5, e.getInsertionPoint());
		e.eventWidgetDown(-8, new Event());
		assertEquals(9, e.getInsertionPoint());
		// On the last line down is not used, so the parent can move the focus.
		assertFalse(e.eventWidgetDown(-8, new Event()));
	}
}
