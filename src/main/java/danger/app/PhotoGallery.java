package danger.app;

import java.util.Vector;

/**
 * The device's photos. The simulator has no camera, so the gallery holds the photos other parts
 * add to it during this run.
 */
public class PhotoGallery
{
	/**
	 * Made on first use under the class lock, so every caller shares one gallery.
	 */
	private static PhotoGallery sInstance;

	private Vector mRecords = new Vector();
	private Vector mObservers = new Vector();

	private PhotoGallery()
	{
	}

	public static synchronized PhotoGallery instance()
	{
		if (sInstance == null) {
			sInstance = new PhotoGallery();
		}

		return sInstance;
	}

	/** Adds a photo; observers get a -100 event with what 128 and the record. */
	public final void addRecord(PhotoRecord r)
	{
		mRecords.addElement(r);

		for (int i = 0; i < mObservers.size(); i++) {
			Listener o = (Listener) mObservers.elementAt(i);

			// Each observer gets its own event, with the record's UID as data.
			o.sendEvent(new Event(o, PhotoRecord.kPhotoEvent, 128, r.getUid(), r));
		}
	}

	public final int getRecordCount()
	{
		return mRecords.size();
	}

	public final PhotoRecord getRecordAt(int i)
	{
		return (PhotoRecord) mRecords.elementAt(i);
	}

	public final PhotoRecord getRecordWithUid(int uid)
	{
		// This is a linear search; when UIDs repeat, the first record added wins.
		for (int i = 0; i < mRecords.size(); i++) {
			PhotoRecord r = (PhotoRecord) mRecords.elementAt(i);

			if (r.getUid() == uid) {
				return r;
			}
		}

		return null;
	}

	public final void addObserver(Listener l)
	{
		// Adding the same listener again does nothing, so it never gets an event twice.
		if (!mObservers.contains(l)) {
			mObservers.addElement(l);
		}
	}
}
