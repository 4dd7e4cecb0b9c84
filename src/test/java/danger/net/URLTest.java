package danger.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLTest
{
	@Test
	public void partsOfURLs()
	{
		URL web = new URL("http://example.com/a/b.html?x=1");
		// The protocol keeps its trailing colon.
		assertEquals("http:", web.getProtocol());
		assertEquals("/a/b.html?x=1", web.getFile());

		URL sms = new URL("sms:5550100");
		assertEquals("sms:", sms.getProtocol());
		assertEquals("5550100", sms.getFile());

		URL aim = new URL("aim:goim?screenname=some%20one&message=hi+there");
		assertEquals("goim?screenname=some%20one&message=hi+there", aim.getFile());
		assertEquals("some one", aim.getArgument("screenname"));
		// %20 is decoded, but '+' stays as it is.
		assertEquals("hi+there", aim.getArgument("message"));
		// A missing argument gives "", not null.
		assertEquals("", aim.getArgument("missing"));
	}
}
