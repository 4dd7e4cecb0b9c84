package apps.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import danger.app.Application;
import danger.app.DataStore;
import danger.app.SettingsDB;
import danger.app.SimAppImpl;

import java.io.File;

import org.junit.Test;

/**
 * The text messaging settings take their defaults until set, and what is set is read back by
 * another SMSSettings over the same settings DB (as after the app starts again).
 */
public class SMSSettingsTest
{
	@Test
	public void defaultsThenStoredValuesComeBack()
	{
		Application.setAppImpl(new SimAppImpl());
		// a name of its own, so nothing stored by an earlier run is found
		String name = "sms-settings-test-" + System.nanoTime();
		try {
			SMSSettings settings = new SMSSettings(new SettingsDB(name));

			assertEquals(1, settings.getSortType());
			assertEquals(0, settings.getSortOrder());
			assertEquals(1, settings.getSaveOutgoingMessages());
			assertEquals(4, settings.getMessageValidityPeriod());
			assertEquals("", settings.getServiceCenterNumber());

			settings.setSortType(2);
			settings.setSortOrder(1);
			settings.setSaveOutgoingMessages(0);
			settings.setUseServiceCenterNumber(1);
			settings.setServiceCenterNumber("+15550100");
			settings.setMessageValidityPeriod(7);
			settings.setPrewrittenMessages(new String[] { "On my way", "Call me", "Later" });
			settings.setPrewrittenMessages(new String[] { "Yes", "No" });

			SMSSettings again = new SMSSettings(new SettingsDB(name));

			assertEquals(2, again.getSortType());
			assertEquals(1, again.getSortOrder());
			assertEquals(0, again.getSaveOutgoingMessages());
			assertEquals(1, again.getUseServiceCenterNumber());
			assertEquals("+15550100", again.getServiceCenterNumber());
			assertEquals(7, again.getMessageValidityPeriod());
			assertArrayEquals(new String[] { "Yes", "No" }, again.getPrewrittenMessages());
		} finally {
			// the settings DB's own store: forgotten (no write left pending), then its file
			DataStore.deleteDataStore(DataStore.findDataStore("settings/" + name));
			new File("./datastores/settings@" + name + ".store").delete();
		}
	}
}
