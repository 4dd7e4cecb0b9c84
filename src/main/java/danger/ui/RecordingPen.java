package danger.ui;

/**
 * A pen that records what is drawn with it (an application's preview screen), into a picture of
 * the screen's size that getRecord() hands out.
 */
public class RecordingPen extends SimBitmapPen
{
	private Bitmap mPicture;

	public RecordingPen()
	{
		// The picture takes the screen's size at the time the pen is made.
		this(new Bitmap(Screen.getWidth(), Screen.getHeight()));
	}

	private RecordingPen(Bitmap picture)
	{
		super(picture, picture.getWidth(), picture.getHeight());
		mPicture = picture;
	}

	public Record getRecord()
	{
		// Each record holds the same picture, so drawing after getRecord() still shows in an
		// earlier record.
		return new Record(mPicture);
	}

	/** What a recording pen drew. */
	public static class Record
	{
		final Bitmap mPicture;

		Record(Bitmap picture)
		{
			mPicture = picture;
		}

		/** The picture, of the screen's size (the chooser shows it scaled down). */
		public Bitmap getBitmap()
		{
			return mPicture;
		}
	}
}
