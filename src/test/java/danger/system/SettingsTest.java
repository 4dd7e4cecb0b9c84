package danger.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SettingsTest
{
	/**
	 * Values set through Settings and Preferences are written to the settings file at once and
	 * come back from it after the table is lost; removed keys stay gone.
	 */
	@Test
	public void valuesPersistThroughSaveAndRestore() throws Exception
	{
		File file = File.createTempFile("settings", ".out");
		file.deleteOnExit();
		SimSettingsImpl.sSettingsFileName = file.getPath();
		SimSettingsImpl impl = new SimSettingsImpl();
		impl.initialize();
		Settings.installImpl(impl);
		// Clears the values earlier tests left in the table.
		Settings.clear();

		Settings.setUserName("bob");
		Settings.setIntValue("browser_proxy_port", 8080);
		Settings.setStringValue("dispatcher", "127.0.0.1:7000");
		Settings.enableDataRoaming(false);
		Settings.setLocale("fr_CA");
		Preferences.setByteValue("KGCI", new byte[] { 1, (byte)0xA5, 0 });
		Preferences.setStringValue("UMSG", "call me");
		Settings.setStringValue("gone", "x");
		// The removed key must stay gone after the restore below.
		Settings.remove("gone");

		// Losing the in-memory table forces restore() to read the file, which shows each set was
		// written at once.
		SimSettingsImpl.sHashtable.clear();
		Settings.restore();

		assertEquals("bob", Settings.getUserName());
		assertEquals(8080, Settings.getBrowserProxyPort());
		assertEquals("127.0.0.1:7000", Settings.getStringValue("dispatcher"));
		assertFalse(Settings.isDataRoamingEnabled());
		assertEquals("fr", Settings.getLocale().getLanguage());
		// The keyboard locale takes its country from setLocale().
		assertEquals("CA", Settings.getKeyboardLocale().getCountry());
		assertArrayEquals(new byte[] { 1, (byte)0xA5, 0 }, Preferences.getByteValue("KGCI"));
		assertEquals("call me", Preferences.getStringValue("UMSG"));
		// This key was never set.
		assertNull(Preferences.getStringValue("KGCW"));
		assertNull(Settings.getStringValue("gone"));

		Settings.clearAuthenticationInfo();
		assertNull(Settings.getUserName());
		// A missing key gives the default passed in.
		assertTrue(Settings.getBooleanValue("missing", true));
	}
}
