package danger.app;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * What the platform needs from its host: starting an app on its own thread, handing out the loaded
 * bundles and the recovered data stores, and the output streams that data stores are written to.
 */
public abstract class AppImpl
{
	/**
	 * Runs the bundle's app on its own thread. Application.launchApp calls it at most once per
	 * bundle.
	 */
	abstract void launchApp(Bundle b);

	public abstract Bundle findNextBundle();

	public abstract DataStore recoverDataStore();

	public abstract OutputStream makeDataStoreOutputStream(String key)
		throws IOException, FileNotFoundException;
}
