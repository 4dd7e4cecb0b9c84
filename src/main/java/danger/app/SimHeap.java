/*
 * Reads data stores back from the ".store" files under ./datastores and hands them out in
 * first-in, first-out order. recoverDataStores must run before nextDataStore, because it creates
 * the queue that nextDataStore reads. A store is queued only if it has records and is not marked
 * discard-on-reboot; its file stays on disk. Every other store that reads without error has its
 * file deleted.
 */
package danger.app;

import danger.io.ObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * Load, find, and recover from context of applications.
 */
public class SimHeap
{
    static Vector sStores;

    public static final void recoverDataStores()
    {
	// The queue is replaced on every call, so stores not yet handed out are dropped. A missing
	// directory or a plain file leaves the queue empty.
	sStores = new Vector();

	File storeDir = new File("./datastores");

	if (!storeDir.exists()) {
	    return;
	}

	if (!storeDir.isDirectory()) {
	    return;
	}

	String names[] = storeDir.list();

	for (int i = 0; i < names.length; i++) {
	    if (names[i].endsWith(".store")) {
		try {
		    File storeFile = new File(storeDir, names[i]);
		    FileInputStream fis;
		    DataStore ds;
		    ObjectInputStream ois;
		    boolean keepIt = false;

		    fis = new FileInputStream(storeFile);
		    ois = new ObjectInputStream(fis);

		    ds = new DataStore(ois);

		    if (!ds.discardOnReboot() && ds.getRecordCount() > 0) {
		        sStores.addElement(ds);
		    } else {
		        // This branch covers stores that are empty or marked discard-on-reboot, and it
		        // deletes their file after the stream closes.
		        keepIt = true;
		    }

		    fis.close();

		    if (keepIt) {
		        storeFile.delete();
		    }
		    
		} catch (Exception x) {
		    System.err.println("recoverDataStores: " + x);
		    x.printStackTrace();
		}
	    }
	}
    }

    /**
     * Returns the oldest queued store and removes it from the queue, or null once the queue is
     * empty.
     */
    static final DataStore nextDataStore()
    {
	if (sStores.size() > 0) {
	    DataStore rv;

	    rv = (DataStore) sStores.firstElement();
	    sStores.removeElementAt(0);

	    return rv;
	} else {
	    return null;
	}
    }

    private SimHeap()
    {
    }
}
