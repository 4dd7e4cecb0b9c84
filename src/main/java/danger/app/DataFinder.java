package danger.app;

/**
 * The context of a search over a data store's records: the store and a record of its layout.
 * DataRecordReader.findString takes it with each field it tests.
 */
public class DataFinder
{
	DataStore mStore;
	DataRecord mRecord;

	public DataFinder(DataStore store, DataRecord record)
	{
		mStore = store;
		mRecord = record;
	}
}
