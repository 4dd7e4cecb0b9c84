package danger.storage;

import java.util.Vector;

/**
 * Mounted volumes.
 */
public class MountPointList
{
	private final Vector mMounts = new Vector();

	void add(MountPoint mount)
	{
		mMounts.addElement(mount);
	}

	public int size()
	{
		return mMounts.size();
	}

	public MountPoint getMount(int index)
	{
		// Vector throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1.
		return (MountPoint) mMounts.elementAt(index);
	}
}
