package danger.audio;

import java.util.Hashtable;

/**
 * Silences a volume class for a while and gives it its volume back.
 */
public class VolumeManager
{
	/**
	 * Maps a class id to its volume before muting. Presence of a key means the class is muted.
	 */
	private static final Hashtable sMuted = new Hashtable();

	public static synchronized boolean isMuted(int classId)
	{
		return sMuted.containsKey(new Integer(classId));
	}

	public static synchronized void mute(int classId)
	{
		Integer key = new Integer(classId);
		// Muting twice keeps the first saved volume rather than saving 0.
		if (!sMuted.containsKey(key))
		{
			sMuted.put(key, new Integer(AudioManager.getVolume(classId)));
			AudioManager.setVolume(0, classId);
		}
	}

	public static synchronized void unmute(int classId)
	{
		Integer volume = (Integer) sMuted.remove(new Integer(classId));
		// Unmuting a class that is not muted does nothing.
		if (volume != null)
			AudioManager.setVolume(volume.intValue(), classId);
	}

	/**
	 * A profile that changes the volume of a muted class changes the volume it gets back.
	 */
	static synchronized boolean setVolumeIfMuted(int classId, int volume)
	{
		Integer key = new Integer(classId);
		if (!sMuted.containsKey(key))
			return false;
		// Only the volume to restore changes, and the class stays at 0. False tells the caller to
		// set the volume itself.
		sMuted.put(key, new Integer(volume));
		return true;
	}
}
