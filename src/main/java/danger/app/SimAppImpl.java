/*
 * Runs each bundle on its own thread and gives applications their saved data stores. launchApp
 * pairs the bundle with a new Dispatcher and starts a Starter on a thread in a thread group named
 * after the bundle's class. Bundles and recovered data stores are taken one at a time from the
 * SimLoader and SimHeap queues. New stores are written as files under ./datastores, with names
 * built from their key.
 */
package danger.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SimAppImpl extends AppImpl
{
    void launchApp(Bundle b)
    {
        Dispatcher mDispatcher;

        mDispatcher = new Dispatcher();

        Thread t = new Thread(
                new ThreadGroup(b.getClassName()),
                new Starter(b, mDispatcher),
                b.getDisplayName());

        // The bundle is pointed at its dispatcher before the thread starts, so the bundle already
        // refers to the dispatcher that the Starter will run.
        b.mDispatcher = mDispatcher;
        
        t.start();
    }

    public final Bundle findNextBundle()
    {
        return SimLoader.nextBundle();
    }

    public int getFlags()
    {
        return -1;
    }

    public DataStore recoverDataStore()
    {
	return SimHeap.nextDataStore();
    }

    public final OutputStream makeDataStoreOutputStream(String key) throws
        IOException, FileNotFoundException
    {
	File storeDir = new File("./datastores");
	String storeName = makeStoreFileName(key);
	File storeFile;

	// Failure is reported by returning null rather than by throwing, so callers must check for
	// null; the same holds for the file check below.
	if (!storeDir.exists() && !storeDir.mkdir()) {
	    return null;
	}

	storeFile = new File(storeDir, storeName);

	if (!storeFile.exists() && !storeFile.createNewFile()) {
	    return null;
	}

	// An existing store file is opened from its start, so it is overwritten rather than appended
	// to.
	return new FileOutputStream(storeFile);
    }

    /**
     * Replaces every '/' with '@' and every ':' with '-' so the key forms a single file name, then
     * adds the ".store" suffix that SimHeap.recoverDataStores scans for; for example, "a/b:c"
     * becomes "a@b-c.store".
     */
    private final static String makeStoreFileName(String key)
    {
	StringBuffer rv = new StringBuffer(key);
	int i;

	for (i = 0; i < rv.length(); i++) {
	    char c = rv.charAt(i);

	    if (c == '/') {
		rv.setCharAt(i, '@');
	    } else if (c == ':') {
		rv.setCharAt(i, '-');
	    }
	}

	rv.append(".store");

	return rv.toString();
    }
}
