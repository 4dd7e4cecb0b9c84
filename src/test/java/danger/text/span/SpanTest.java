package danger.text.span;

import static org.junit.Assert.assertEquals;

import danger.util.TextBuffer;

import org.junit.Test;

public class SpanTest
{
	@Test
	public void htmlBecomesTextWithStyleSpans()
	{
		Spanned s = HTML.fromHTML("<html><b>Bold</b> &amp; <a href=\"http://x.com/\">link</a><br>2</html>");
		// &amp; decodes to "&" and <br> to a newline, so the text is 13 characters with no tags
		// left.
		assertEquals("Bold & link\n2", s.toString());
		Object[] bold = s.getAllSpans(StyleSpan.class);
		assertEquals(1, bold.length);
		// The b tag gives a single StyleSpan with style 2 over "Bold", 0 to 4.
		assertEquals(2, ((StyleSpan) bold[0]).getStyle());
		assertEquals(0, s.getSpanStart(bold[0]));
		assertEquals(4, s.getSpanEnd(bold[0]));
		Object[] links = s.getSpansOverlapping(0, s.length(), URLSpan.URL_SPAN_TYPE);
		assertEquals("http://x.com/", ((URLSpan) links[0]).getURL());
		assertEquals("link", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());

		// Prefixing moves the spans with their text.
		SpannableString p = new SpannableString(s).prefixWith("Me: ");
		Object[] moved = p.getAllSpans(StyleSpan.class);
		// "Me: " is 4 characters, so the bold span that started at 0 now starts at 4.
		assertEquals(4, p.getSpanStart(moved[0]));
	}

	@Test
	public void spansFollowEditsOfATextBuffer()
	{
		TextBuffer t = new TextBuffer();
		t.insert("ab:)cd");
		Object smiley = new Object();
		Object watcher = new Object();
		t.setSpan(smiley, 2, 4, 1);
		t.setSpan(watcher, 0, 6, 2);
		t.setPoint(0);
		t.insert("xx");
		// Two characters inserted at 0 move the smiley span from 2 to 4.
		assertEquals(4, t.getSpanStart(smiley));
		t.setPoint(t.length());
		t.insert("!");
		// Text typed at the end joins a span with flags 2, not one with flags 1.
		assertEquals(9, t.getSpanEnd(watcher));
		t.setPoint(6);
		t.delete(2);
		// A flags-1 span whose text is deleted goes.
		assertEquals(-1, t.getSpanStart(smiley));
		assertEquals("xxabcd!", t.toString());
		// Deleting 2 before point 6 removes ":)" at 4 to 6, so the watcher's end drops from 9 to
		// 7.
		assertEquals(7, t.getSpanEnd(watcher));
	}
}
