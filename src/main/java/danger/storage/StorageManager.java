package danger.storage;

import danger.app.Event;
import danger.app.Listener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Removable storage. On the simulator the card slot is the directory kCardDirectory of the
 * working directory: the card is in while it exists, and mounted at kMountPath once formatted
 * (named). Listeners hear of each change as event -120. In safe mode the card is read-only.
 */
public class StorageManager
{
	private static final String kCardDirectory = "removable0";
	private static final String kMountPath = "/removable0";
	private static final String kDeviceName = "sd0";
	private static final String kFATChars = "!#$%&'()-@^_`{}~";
	private static final int kFATNameLength = 11;

	private static final Vector sListeners = new Vector();
	private static boolean sSafeMode;

	public static void registerStorageDeviceListener(Listener l)
	{
		synchronized (sListeners)
		{
			// A listener registered twice still hears each change only once.
			if (!sListeners.contains(l))
				sListeners.addElement(l);
		}
	}

	public static boolean isRemovableMediaPresent()
	{
		// A plain file of that name does not count as a card.
		return new File(kCardDirectory).isDirectory();
	}

	/** The card is never lent to a computer over USB here. */
	public static boolean isMassStorageOnline()
	{
		return false;
	}

	public static boolean inSafeMode()
	{
		return sSafeMode;
	}

	public static void setSafeMode(boolean on)
	{
		sSafeMode = on;
		changed();
	}

	/**
	 * The formatted card, if in.
	 */
	public static MountPointList getRemovableMounts()
	{
		MountPointList list = new MountPointList();
		File card = new File(kCardDirectory);
		// An unformatted card (no name file) is present but not mounted, so the list is empty.
		if (card.isDirectory() && new File(card, MountPoint.kNameFile).exists())
			list.add(new MountPoint(kMountPath, card));
		return list;
	}

	/**
	 * Where files on the mounted cards are, for opening them.
	 */
	public static String[] getRemovablePaths()
	{
		MountPointList mounts = getRemovableMounts();
		String[] paths = new String[mounts.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = mounts.getMount(i).mDirectory.getPath();
		return paths;
	}

	/**
	 * The card's device ("sd0"); it has no partition table here.
	 */
	public static BlockDevice findDeviceByName(String name)
	{
		// Only "sd0", and only while the card is in. Any other name gives null.
		if (name.equals(kDeviceName) && isRemovableMediaPresent())
			return new BlockDevice(name, new File(kCardDirectory));
		return null;
	}

	public static boolean isValidFATVolumeNameChar(char c)
	{
		// ASCII letters of either case, digits, space and the punctuation in kFATChars. Anything
		// else, '.' included, fails.
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
			|| c == ' ' || kFATChars.indexOf(c) >= 0;
	}

	public static boolean isValidFATVolumeName(String name)
	{
		if (name.length() > kFATNameLength)
			return false;
		for (int i = 0; i < name.length(); i++)
		{
			if (!isValidFATVolumeNameChar(name.charAt(i)))
				return false;
		}
		return true;
	}

	static void mounted(String mountPath, File directory, String volumeName)
	{
		new MountPoint(mountPath, directory).setVolumeName(volumeName);
	}

	static String readName(File file)
	{
		try
		{
			FileInputStream in = new FileInputStream(file);
			// Sized from the file's length. Math.max below keeps a -1 (nothing read) out of the
			// String constructor.
			byte[] bytes = new byte[(int) file.length()];
			int n = in.read(bytes);
			in.close();
			return new String(bytes, 0, Math.max(n, 0), "UTF-8");
		}
		catch (IOException e)
		{
			// A missing or unreadable file reads as "".
			return "";
		}
	}

	static void changed()
	{
		Vector listeners;
		synchronized (sListeners)
		{
			// Listeners are sent the events from a copy, outside the lock, so a listener
			// registering meanwhile does not disturb the loop.
			listeners = (Vector) sListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++)
			new Event((Listener) listeners.elementAt(i), -120).sendToTarget();
	}
}
