package danger.util;

import static org.junit.Assert.assertEquals;

import danger.ui.FixedFontScreen.FixedFont;

import org.junit.Test;

public class LineBreakerTest
{
	@Test
	public void linesBreakAfterSpacesAndAtLineBreaks()
	{
		// 60 pixels hold 10 characters.
		CharSequence[] lines = LineBreaker.breakSequence("one two three four\rfive", new FixedFont(), 60);
		assertEquals(3, lines.length);
		// A line keeps its trailing space.
		assertEquals("one two ", lines[0].toString());
		assertEquals("three four\r", lines[1].toString());
		assertEquals("five", lines[2].toString());

		LineBreaker lb = new LineBreaker("abcdefghijkl mn", new FixedFont(), 60);
		// A word longer than the line is cut.
		assertEquals(10, lb.nextLineBreak(0));
		assertEquals(15, lb.nextLineBreak(10));
		// The last line, "kl mn", is 5 characters and 6 times 5 = 30 pixels wide.
		assertEquals(5, lb.getLineVisibleLength());
		assertEquals(30, lb.lineWidth());
	}
}
