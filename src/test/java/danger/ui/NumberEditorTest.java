package danger.ui;

import static org.junit.Assert.assertEquals;

import danger.app.Event;

import org.junit.Before;
import org.junit.Test;

public class NumberEditorTest
{
	@Before
	public void setUp()
	{
		FixedFontScreen.install();
	}

	@Test
	public void keysStepAndTypeTheValueWithinItsLimits()
	{
		// Starts at 10, limited to 0 through 59.
		NumberEditor ne = new NumberEditor(10, 0, 59);
		ne.setIncrement(5);

		// the arrows change the value only while editing
		ne.eventWidgetDown(-6, new Event());
		assertEquals(10, ne.getValue());
		// Widget -2 going up starts editing; after it -6 steps by the increment, 10 to 15.
		ne.eventWidgetUp(-2, new Event());
		ne.eventWidgetDown(-6, new Event());
		assertEquals(15, ne.getValue());
		ne.eventWidgetDown(-8, new Event());
		// From 15, four steps of 5 reach 0 after three; the fourth is held at the minimum.
		ne.eventWidgetDown(-8, new Event());
		ne.eventWidgetDown(-8, new Event());
		ne.eventWidgetDown(-8, new Event());
		assertEquals(0, ne.getValue());

		// typed digits build the number; one that passes the maximum starts again
		ne.eventKeyDown('4', new Event());
		ne.eventKeyDown('2', new Event());
		assertEquals(42, ne.getValue());
		// 427 is over 59, so the 7 starts a new number.
		ne.eventKeyDown('7', new Event());
		assertEquals(7, ne.getValue());
		// Backspace removes the last digit, so 7 becomes 0.
		ne.eventKeyDown('\b', new Event());
		assertEquals(0, ne.getValue());
	}
}
