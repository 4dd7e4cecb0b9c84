package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.app.IPCMessage;

import org.junit.Test;

public class ConfigTest
{
	/**
	 * Options are looked up in the boot message by name: presence, numeric flags and text.
	 */
	@Test
	public void lookups()
	{
		IPCMessage pack = new IPCMessage();
		pack.addItem("simulator", 1);
		// This option is present with value 0: hasOption() is true while optionIsSet() is false.
		pack.addItem("dont_prelaunch", 0);
		pack.addItem("bootapp", "apps.notes");
		pack.addItem("customer_care_contact", "611");
		Config.install(pack);

		assertTrue(Config.SIMULATOR());
		assertTrue(Config.INTERNAL());
		assertTrue(Config.hasOption("dont_prelaunch"));
		assertFalse(Config.optionIsSet("dont_prelaunch"));
		assertFalse(Config.hasOption("external"));
		assertEquals("apps.notes", Config.BOOT_APP());
		assertEquals("611", Config.getStringOptionValue("customer_care_contact"));
		// A numeric option has no string value.
		assertNull(Config.getStringOptionValue("simulator"));
		assertNull(Config.APP_ORDER());
		// A missing APN gives "", while a missing app order gives null.
		assertEquals("", Config.DEFAULT_APN());

		// The option is added after install(), and INTERNAL() must still see it.
		pack.addItem("external", 1);
		assertFalse(Config.INTERNAL());
	}
}
