package danger.audio;

/**
 * The audio system: the installed engine, the volume of each volume class (0 to 100) and the
 * vibrator.
 */
public class AudioManager
{
	private static AudioManagerImpl sImpl;

	public static void installImpl(AudioManagerImpl impl)
	{
		// Set before initialize() so calls the engine makes back into AudioManager while starting
		// already reach it.
		sImpl = impl;
		impl.initialize();
	}

	/** False while no engine is installed or the engine has no sound to play. */
	public static boolean isActive()
	{
		return sImpl != null && sImpl.isActive();
	}

	public static int getDebugLevel()
	{
		return (sImpl == null) ? 0 : sImpl.getDebugLevel();
	}

	/**
	 * Runs the vibrator for ms milliseconds; -1 keeps it on, 0 stops it.
	 */
	public static void vibrate(int ms)
	{
		if (sImpl != null)
			sImpl.vibrate(ms);
	}

	public static int getVolume(int classId)
	{
		return (sImpl == null) ? 0 : sImpl.getVolume(classId);
	}

	/**
	 * Volume comes first, then the class; volumes run 0 to 100.
	 */
	static void setVolume(int volume, int classId)
	{
		if (sImpl != null)
			sImpl.setVolume(volume, classId);
	}

	/**
	 * Starts the key's tone and returns at once.
	 */
	public static void playDTMFToneAsync(char c, int length, int gap, int volume)
	{
		if (sImpl != null)
			sImpl.playDTMFTone(c, length, gap, volume);
	}

	static int getCodec(byte[] data)
	{
		// 0 means no codec plays the data, and also that no engine is installed.
		return (sImpl == null) ? 0 : sImpl.isCodecSupported(data);
	}

	static String getCodecMimeType(int codec)
	{
		return (sImpl == null) ? null : sImpl.getCodecMimeType(codec);
	}

	static Sequence createSequence(int codec) throws AudioException
	{
		// Without an engine this throws; Meta treats that as a tone that plays silently.
		if (sImpl == null)
			throw new AudioException("no audio");
		return sImpl.createSequence(true, codec);
	}

	static Sound createSound(int codec) throws AudioException
	{
		if (sImpl == null)
			throw new AudioException("no audio");
		return sImpl.createSound(true, codec);
	}
}
