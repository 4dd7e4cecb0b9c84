package danger.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class MailtoTest
{
	@Test
	public void recipientsSubjectAndBody()
	{
		// The comma inside the quoted name must not split the recipient. Each recipient is {name,
		// address}, and the name is "" when there is none.
		Hashtable h = Mailto.parse("mailto:a@example.com,%22Doe, Jane%22%20%3Cjane@example.com%3E"
			+ "?cc=c@example.com&subject=Hello%20there&body=Line%201");
		String[][] to = (String[][]) h.get("to");
		assertEquals(2, to.length);
		assertEquals("", to[0][0]);
		assertEquals("a@example.com", to[0][1]);
		assertEquals("Doe, Jane", to[1][0]);
		assertEquals("jane@example.com", to[1][1]);
		assertEquals("c@example.com", ((String[][]) h.get("cc"))[0][1]);
		// A header that is absent gives null.
		assertNull(h.get("bcc"));
		assertEquals("Hello there", h.get("subject"));
		assertEquals("Line 1", h.get("body"));
	}
}
