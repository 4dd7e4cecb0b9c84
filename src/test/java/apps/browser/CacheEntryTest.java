package apps.browser;

import static org.junit.Assert.assertEquals;

import danger.io.ProgressiveInputStream;

import org.junit.Test;

/**
 * The network thread reads a loaded page's header (CacheEntry.initialize) while the parser
 * thread reads the same stream: the parser must not lose its place.
 */
public class CacheEntryTest
{
	/**
	 * The minute limit fails the test if the two threads leave the parser stuck, instead of
	 * hanging the run.
	 */
	@Test(timeout = 60000)
	public void headerReadOnAnotherThreadLeavesTheParserInPlace() throws Exception
	{
		final ProgressiveInputStream page = new ProgressiveInputStream(0);

		page.writeShort(9);
		page.writeShort(2);
		page.writeString("http://127.0.0.1/");
		page.writeShort(1);
		page.writeShort(200);
		page.writeInt(0);
		page.writeInt(0);
		page.writeInt(0);
		page.writeSize(4);
		// The version goes in as one int, and its first two bytes read back as the short 0x0106.
		page.writeInt(0x01060000);
		page.compact();

		final CacheEntry entry = new CacheEntry(page);
		Thread network = new Thread()
		{
			public void run()
			{
				// initialize runs over and over for as long as the parser loop lasts, so the two
				// reads overlap many times.
				while (!isInterrupted())
					entry.initialize();
			}
		};

		network.start();
		try {
			for (int i = 0; i < 2000; i++) {
				// the header as apps.browser.Parser reads it, then the page's version
				page.resetStream();
				assertEquals(9, page.readShort());
				page.readShort();
				page.readString();
				page.readShort();
				page.readShort();
				page.readInt();
				page.readInt();
				page.readInt();
				assertEquals(4, page.readVarLength());
				assertEquals(0x0106, page.readShort());
			}
		} finally {
			// This runs even when an assertion fails, so the network thread never outlives the
			// test.
			network.interrupt();
			network.join();
		}
	}
}
