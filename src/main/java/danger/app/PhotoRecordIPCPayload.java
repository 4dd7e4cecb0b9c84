package danger.app;

/**
 * Photos handed from one app to another in an IPC message or event.
 */
public class PhotoRecordIPCPayload
{
	/**
	 * The caller's array is held as given, so later changes to it show through.
	 */
	private PhotoRecord mRecords[];

	public PhotoRecordIPCPayload(PhotoRecord records[])
	{
		mRecords = records;
	}

	public final int getRecordCount()
	{
		return mRecords.length;
	}

	public final PhotoRecord getRecordAt(int i)
	{
		return mRecords[i];
	}
}
