package danger.audio;

/**
 * A sound profile: a name, whether alerts may flash the LED and buzz, and the volume (0 to 100)
 * of each volume class it sets: foreground (class 1: ringer and alerts), background (2:
 * notifications), system (3), trackball clicks (4), key clicks (5), and classes 6 and 7.
 */
public class Profile implements Cloneable
{
	private static final int kMaxVolume = 100;

	static final int kForeground = 1;
	static final int kBackground = 2;
	static final int kSystem = 3;
	static final int kTrackball = 4;
	static final int kKeys = 5;
	static final int kClass6 = 6;
	static final int kClass7 = 7;

	private String mName;
	private boolean mFlash;
	private boolean mBuzz;
	/**
	 * Indexed by volume class 1 to 7; index 0 is unused.
	 */
	private final int[] mVolumes = new int[8];

	/**
	 * Keys come before trackball in this parameter list, while their class numbers are 5 and 4.
	 */
	public Profile(String name, int foreground, int background, int system, int keys, int trackball,
		boolean flash, boolean buzz, int class6, int class7)
	{
		mName = name;
		mVolumes[kForeground] = foreground;
		mVolumes[kBackground] = background;
		mVolumes[kSystem] = system;
		mVolumes[kKeys] = keys;
		mVolumes[kTrackball] = trackball;
		mFlash = flash;
		mBuzz = buzz;
		mVolumes[kClass6] = class6;
		mVolumes[kClass7] = class7;
	}

	public String getName()
	{
		return mName;
	}

	public void rename(String name)
	{
		mName = name;
	}

	public boolean allowFlash()
	{
		return mFlash;
	}

	public void setFlash(boolean flash)
	{
		mFlash = flash;
	}

	public boolean allowBuzz()
	{
		return mBuzz;
	}

	public void setBuzz(boolean buzz)
	{
		mBuzz = buzz;
	}

	public int getForegroundVolume()
	{
		return mVolumes[kForeground];
	}

	public void setForegroundVolume(int volume)
	{
		mVolumes[kForeground] = volume;
	}

	public int getBackgroundVolume()
	{
		return mVolumes[kBackground];
	}

	public void setBackgroundVolume(int volume)
	{
		mVolumes[kBackground] = volume;
	}

	public int getSystemVolume()
	{
		return mVolumes[kSystem];
	}

	public void setSystemVolume(int volume)
	{
		mVolumes[kSystem] = volume;
	}

	public int getKeyVolume()
	{
		return mVolumes[kKeys];
	}

	public void setKeyVolume(int volume)
	{
		mVolumes[kKeys] = volume;
	}

	public int getTrackballVolume()
	{
		return mVolumes[kTrackball];
	}

	public void setTrackballVolume(int volume)
	{
		mVolumes[kTrackball] = volume;
	}

	public int getMaxVolume()
	{
		return kMaxVolume;
	}

	public Object clone()
	{
		// arraycopy copies all eight slots, so the zeros passed here are overwritten.
		Profile copy = new Profile(mName, 0, 0, 0, 0, 0, mFlash, mBuzz, 0, 0);
		System.arraycopy(mVolumes, 0, copy.mVolumes, 0, mVolumes.length);
		return copy;
	}

	/**
	 * Sets each class's volume; a class muted for the moment gets it when unmuted.
	 */
	void apply()
	{
		// Starts at 1 because class 0 is not a volume class.
		for (int c = 1; c < mVolumes.length; c++)
		{
			if (!VolumeManager.setVolumeIfMuted(c, mVolumes[c]))
				AudioManager.setVolume(mVolumes[c], c);
		}
	}

	/** "name,flash,buzz,v1,...,v7" as saved in the preferences. */
	String flatten()
	{
		// Commas in the name become spaces so the field count stays fixed.
		StringBuffer s = new StringBuffer(mName.replace(',', ' '));
		s.append(',').append(mFlash ? 1 : 0).append(',').append(mBuzz ? 1 : 0);
		for (int c = 1; c < mVolumes.length; c++)
			s.append(',').append(mVolumes[c]);
		return s.toString();
	}

	static Profile unflatten(String s)
	{
		String[] f = s.split(",");
		// Name, flash, buzz and seven volumes make 10 fields. For example
		// "Loud,1,0,80,60,50,40,30,20,10" gives flash on, buzz off, class 1 at 80 and class 7 at
		// 10.
		if (f.length != 10)
			return null;
		try
		{
			// Only "1" counts as true; any other text is false.
			Profile p = new Profile(f[0], 0, 0, 0, 0, 0, f[1].equals("1"), f[2].equals("1"), 0, 0);
			for (int c = 1; c < p.mVolumes.length; c++)
				p.mVolumes[c] = Integer.parseInt(f[2 + c]);
			return p;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
