package danger.storage;

import java.io.File;
import java.io.IOException;

/**
 * A storage device (or one of its partitions) by name, as "sd0"; on the simulator the removable
 * card is a directory of the working directory.
 */
public class BlockDevice
{
	private final String mName;
	private final File mDirectory;

	BlockDevice(String name, File directory)
	{
		mName = name;
		mDirectory = directory;
	}

	/**
	 * The size as sold, e.g. "64MB": the space rounded up to the next power of two megabytes.
	 */
	public String getSnappedSize()
	{
		// Whole megabytes, at least 1, so a size of 0 (File.getTotalSpace gives 0 when it cannot
		// tell) still snaps to "1MB".
		long mb = Math.max(1, mDirectory.getTotalSpace() / (1024 * 1024));
		long snapped = 1;
		// Doubles up to the first power of two not below mb: 60 gives 64, while 64 stays 64.
		while (snapped < mb)
			snapped <<= 1;
		// 1024 and above is shown in gigabytes: 2048 gives "2GB".
		return (snapped >= 1024) ? (snapped / 1024) + "GB" : snapped + "MB";
	}

	/**
	 * Empties the card and names it; it is then mounted at mountPath.
	 */
	public void format(String mountPath, String type, String volumeName) throws IOException
	{
		if (!type.equals("fatfs"))
			throw new IOException("unknown file system " + type);
		// Only the card's contents go; the directory itself stays, so the card still counts as
		// present.
		File[] files = mDirectory.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		// Writing the name is what mounts it: the card counts as mounted once the name file
		// exists.
		StorageManager.mounted(mountPath, mDirectory, volumeName);
	}

	/**
	 * Depth first, because a directory must be empty before it can be deleted. Any failure stops
	 * the format part way.
	 */
	private static void delete(File f) throws IOException
	{
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		if (!f.delete())
			throw new IOException("cannot delete " + f);
	}
}
