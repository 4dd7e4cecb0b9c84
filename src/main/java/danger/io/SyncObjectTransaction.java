package danger.io;

import java.io.IOException;

/**
 * One sync command between an app's SyncObjectStore and the service. Its body is the command
 * (an int) and the command's data. Sent: mBytes, when set, is the whole body, command first;
 * otherwise the body is just mCommand. Received: mCommand is the command and mBytes the data
 * after it (null when there is none). Each app subclasses it to give its class id and its
 * record class.
 */
public abstract class SyncObjectTransaction implements Storable
{
	public int mCommand;
	public byte[] mBytes;
	public int mVersion;

	public SyncObjectTransaction(int inVersion)
	{
		mVersion = inVersion;
	}

	protected abstract SyncObjectTransaction newSyncObjectTransaction();

	protected abstract SyncObject newSyncObject();

	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		// mBytes already begins with the command, so mCommand is not written again.
		if (mBytes != null)
			s.writeBytes(mBytes);
		else
			s.writeInt(mCommand);
	}

	public void readFromStream(ObjectInputStream s, int version) throws IOException, ObjectFormatException
	{
		// The header's version is kept and returned by getClassVersion.
		mVersion = version;
		mCommand = s.readInt();

		byte[] rest = s.readRemaining();

		// Empty data is stored as null, which handleNetworkEvent replaces with an empty stream.
		mBytes = (rest.length > 0) ? rest : null;
	}

	public int getClassVersion()
	{
		return mVersion;
	}
}
