package danger.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A mounted volume: its path, the directory that holds it, and its name (kept in the file
 * kNameFile of that directory).
 */
public class MountPoint
{
	static final String kNameFile = ".volume";

	final String mPath;
	final File mDirectory;

	MountPoint(String path, File directory)
	{
		mPath = path;
		mDirectory = directory;
	}

	/**
	 * A name file that is missing or unreadable reads as "".
	 */
	public String getVolumeName()
	{
		return StorageManager.readName(new File(mDirectory, kNameFile));
	}

	/**
	 * Writing the name file also makes the volume count as mounted. If the write fails, listeners
	 * are not told.
	 */
	public void setVolumeName(String name)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(new File(mDirectory, kNameFile));
			out.write(name.getBytes("UTF-8"));
			out.close();
		}
		catch (IOException e)
		{
			return;
		}
		StorageManager.changed();
	}

	public long getTotalSpace()
	{
		return mDirectory.getTotalSpace();
	}

	public long getFreeSpace()
	{
		return mDirectory.getUsableSpace();
	}
}
