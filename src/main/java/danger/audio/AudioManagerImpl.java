package danger.audio;

/**
 * The device's audio engine behind AudioManager.
 */
public abstract class AudioManagerImpl
{
	/**
	 * Called by AudioManager.installImpl after the engine has become the current one.
	 */
	public abstract void initialize();

	public abstract boolean isActive();

	public abstract int getDebugLevel();

	public abstract void vibrate(int ms);

	abstract void setVolume(int volume, int classId);

	abstract int getVolume(int classId);

	/** The codec of data starting with head, 0 when none can play it. */
	abstract int isCodecSupported(byte[] head);

	/**
	 * codec is a nonzero value from isCodecSupported; Meta plays 1 and 2 as a Sequence, 3 and 4 as
	 * a Sound.
	 */
	abstract String getCodecMimeType(int codec);

	public abstract void playDTMFTone(char c, int length, int gap, int volume);

	public abstract Sequence createSequence(boolean play, int codec) throws AudioException;

	public abstract Sound createSound(boolean play, int codec) throws AudioException;
}
