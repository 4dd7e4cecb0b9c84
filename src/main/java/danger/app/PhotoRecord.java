package danger.app;

import danger.ui.Bitmap;

import java.util.Vector;

/**
 * One photo of the gallery: its UID, name and encoded image. The decoded bitmap is made on
 * demand, at once or on a thread of its own; observers and the asking listener then get a -100
 * event with what 16 and the record as argument.
 */
public class PhotoRecord
{
	static final int kPhotoEvent = -100;
	static final int kDecoded = 16;

	private int mUid;
	private String mName;
	private byte mData[];
	private Bitmap mDecoded;
	private Vector mObservers = new Vector();

	public PhotoRecord(int uid, String name, byte data[])
	{
		mUid = uid;
		mName = name;
		mData = data;
	}

	public final int getUid()
	{
		return mUid;
	}

	public final String getName()
	{
		return mName;
	}

	public final byte[] getRawBitmapData()
	{
		return mData;
	}

	public final int getRawBitmapDataSize()
	{
		return mData.length;
	}

	public final void addObserver(Listener l)
	{
		if (!mObservers.contains(l)) {
			mObservers.addElement(l);
		}
	}

	public final synchronized boolean decodedBitmapAvailable()
	{
		return mDecoded != null;
	}

	/**
	 * The decoded photo. Asked for in the background while it is not decoded yet, it returns
	 * placeholder now and tells l (and the observers) when the photo is ready.
	 */
	public final Bitmap getDecodedBitmap(boolean background, final Listener l, Bitmap placeholder)
	{
		// Only the check is locked. Two callers that both find no bitmap may each decode, and each
		// decode notifies the observers.
		synchronized (this) {
			if (mDecoded != null) {
				return mDecoded;
			}
		}

		// The decode runs on the caller's thread and returns null when the data cannot be decoded.
		if (!background) {
			return decode();
		}

		new Thread("PhotoDecode") {
			public void run()
			{
				decode();

				if (l != null) {
					// l gets this event on top of the observers' events from decode(); a listener
					// that is also an observer hears twice.
					l.sendEvent(new Event(l, kPhotoEvent, kDecoded, 0, PhotoRecord.this));
				}
			}
		}.start();

		// The placeholder comes back even when the decode later fails.
		return placeholder;
	}

	public final Bitmap getThumbnailBitmap(boolean background, Listener l, Bitmap placeholder)
	{
		Bitmap b = getDecodedBitmap(background, l, placeholder);

		// This is an identity check: any result other than the placeholder itself is scaled into
		// 16x16.
		return (b != null && b != placeholder) ? thumbnail(b, 16, 16) : placeholder;
	}

	/** The photo scaled to fit in width x height, keeping its proportions. */
	public final Bitmap getThumbnailBitmapWithHints(int width, int height)
	{
		Bitmap b = getDecodedBitmap(false, null, null);

		return (b != null) ? thumbnail(b, width, height) : null;
	}

	private static Bitmap thumbnail(Bitmap b, int width, int height)
	{
		int w = b.getWidth();
		int h = b.getHeight();

		// Aspect ratios are compared by cross-multiplying. For example, 640x480 into 16x16 gives
		// 640*16 > 480*16, so w = 16 and h = 480*16/640 = 12. Math.max keeps at least one pixel
		// for very thin images.
		if (w * height > h * width) {
			h = Math.max(1, h * width / w);
			w = width;
		} else {
			w = Math.max(1, w * height / h);
			h = height;
		}

		return b.scaleTo(w, h);
	}

	private final Bitmap decode()
	{
		Bitmap b;

		try {
			b = Bitmap.newFromEncodedData(mData);
		} catch (java.io.IOException x) {
			// Undecodable data leaves mDecoded null, so a later call tries again.
			b = null;
		}

		synchronized (this) {
			mDecoded = b;
		}

		// Observers are told even when the decode failed; decodedBitmapAvailable() then stays
		// false.
		for (int i = 0; i < mObservers.size(); i++) {
			Listener o = (Listener) mObservers.elementAt(i);

			o.sendEvent(new Event(o, kPhotoEvent, kDecoded, 0, this));
		}

		return b;
	}
}
