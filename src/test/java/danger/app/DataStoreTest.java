package danger.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/**
 * A data store record and a settings value written through SimAppImpl come back after a restart
 * through SimHeap.recoverDataStores.
 */
public class DataStoreTest
{
	@Test
	public void recordsAndSettingsSurviveARestart() throws Exception
	{
		// The files the stores are written to. They are deleted in finally so a rerun starts
		// without them.
		File store = new File("./datastores/coreapp-test-store.store");
		File settings = new File("./datastores/settings@coreapp-test-settings.store");

		Application.setAppImpl(new SimAppImpl());

		try {
			DataStore ds = DataStore.createDataStore("coreapp-test:store");

			ds.addRecord(new byte[] { 1, 2, 3 });
			ds.setVersion(5);
			new SettingsDB("coreapp-test-settings").setIntValue("count", 9);
			// Writes the stores to their files. Without it, clearing sStores below leaves nothing
			// to recover.
			DataStore.flattenStores();

			// restart: the in-memory stores are gone, the files are read back
			DataStore.sStores.removeAllElements();
			assertNull(DataStore.findDataStore("coreapp-test:store"));
			// Both recover steps are needed to find the store again.
			SimHeap.recoverDataStores();
			DataStore.recoverDataStores();

			DataStore back = DataStore.findDataStore("coreapp-test:store");

			assertEquals(1, back.getRecordCount());
			assertArrayEquals(new byte[] { 1, 2, 3 }, back.getRecordData(0));
			assertEquals(5, back.getVersion());
			assertEquals(9, new SettingsDB("coreapp-test-settings").getIntValue("count"));
		} finally {
			store.delete();
			settings.delete();
		}
	}
}
