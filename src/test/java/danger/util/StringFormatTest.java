package danger.util;

import static org.junit.Assert.assertEquals;

import danger.util.format.StringFormat;

import org.junit.Test;

public class StringFormatTest
{
	@Test
	public void placeholdersTakeTheArgumentsByNumber()
	{
		// Arguments are plain strings, so a formatted result can be passed in as one.
		assertEquals("You have accessed this 3 times, 2 more uses",
			StringFormat.withFormat("You have accessed this ^0 times, ^1", "3",
				StringFormat.withFormat("^0 more uses", "2")));
		// Order in the pattern decides, a repeated placeholder repeats, a missing argument is empty.
		assertEquals("b a b []", StringFormat.withFormat("^1 ^0 ^1 [^2]", "a", "b"));
		// A caret not followed by a digit stays.
		assertEquals("x^y 5", StringFormat.withFormat("x^y ^0", new String[] { "5" }));
	}
}
