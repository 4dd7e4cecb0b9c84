package danger.audio;

import danger.app.Event;

import java.util.Hashtable;

/**
 * Plays tones by ID: the system's sounds (IDs from 0x70000000) and the ToneGallery's tones. The
 * sound of an ID can be replaced (setToneToID) and an ID can be muted. A tone with no sound data,
 * or one the audio engine cannot play (no sound hardware), plays silently and is done at once.
 */
public class Meta
{
	/** Tones play at full volume within their volume class unless told otherwise. */
	private static final int kDefaultVolume = 100;
	/** The volume class of the system's own sounds. */
	private static final int kSystemVolumeClass = 3;

	/**
	 * Keys are Integer IDs. sPlaying keeps an engine until the ID is stopped or played again, even
	 * after it is done.
	 */
	private static final Hashtable sPlaying = new Hashtable();
	private static final Hashtable sReplaced = new Hashtable();
	private static final Hashtable sMuted = new Hashtable();
	private static final Hashtable sLooping = new Hashtable();
	private static final Hashtable sDoneEvents = new Hashtable();

	public static void play(int id)
	{
		// -1 asks for the ID's default volume.
		play(id, -1, kSystemVolumeClass);
	}

	public static void play(RingToneObject tone, int volume, int volumeClass)
	{
		play(tone.getID(), volume, volumeClass);
	}

	/**
	 * Plays the tone and waits until it is done.
	 */
	public static void playSync(int id)
	{
		playSync(id, -1);
	}

	public static void playSync(int id, int volume)
	{
		play(id, volume, kSystemVolumeClass);
		// Polls every 50 ms. An ID with nothing playing counts as done, so muted or silent tones
		// return at once. Interrupts are ignored.
		while (!isDone(id))
		{
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		}
	}

	public static synchronized boolean isDone(int id)
	{
		Object engine = sPlaying.get(new Integer(id));
		if (engine instanceof Sequence)
			return ((Sequence) engine).isDone();
		if (engine instanceof Sound)
			return ((Sound) engine).isDone();
		return true;
	}

	public static boolean isDone(RingToneObject tone)
	{
		return isDone(tone.getID());
	}

	public static synchronized void stop(int id)
	{
		Object engine = sPlaying.remove(new Integer(id));
		if (engine instanceof Sequence)
			((Sequence) engine).stop();
		else if (engine instanceof Sound)
			((Sound) engine).stop();
	}

	public static void stop(RingToneObject tone)
	{
		stop(tone.getID());
	}

	public static synchronized void muteID(int id)
	{
		sMuted.put(new Integer(id), Boolean.TRUE);
		// Also stops a play already under way, not just later ones.
		stop(id);
	}

	public static synchronized void unmuteID(int id)
	{
		sMuted.remove(new Integer(id));
	}

	/**
	 * From now on the ID plays this tone's sound.
	 */
	public static synchronized boolean setToneToID(Tone tone, int id)
	{
		// Refused without data, so a replaced ID always has sound data to play.
		if (tone == null || tone.mData == null)
			return false;
		sReplaced.put(new Integer(id), tone);
		return true;
	}

	public static synchronized void restoreIDToDefault(int id)
	{
		sReplaced.remove(new Integer(id));
	}

	public static synchronized void setLoop(int id, boolean loop)
	{
		sLooping.put(new Integer(id), Boolean.valueOf(loop));
	}

	public static void setLoop(RingToneObject tone, boolean loop)
	{
		setLoop(tone.getID(), loop);
	}

	/**
	 * The event goes out when the tone's next play is done.
	 */
	public static synchronized void setDoneCallbackEvent(int id, Event done)
	{
		sDoneEvents.put(new Integer(id), done);
	}

	public static void setDoneCallbackEvent(RingToneObject tone, Event done)
	{
		setDoneCallbackEvent(tone.getID(), done);
	}

	/**
	 * Whether there is such a tone to play: a gallery tone, or a system sound.
	 */
	public static boolean isInstalled(RingToneObject tone)
	{
		int id = tone.getID();
		// Top four bits equal to 7 mark a system sound, for example 0x70000012 & 0xF0000000 is
		// 0x70000000.
		return ToneGallery.getNameFromID(id) != null || (id & 0xF0000000) == 0x70000000;
	}

	public static int getDefaultVolume(int id)
	{
		return kDefaultVolume;
	}

	public static int getDefaultVolume(RingToneObject tone)
	{
		return getDefaultVolume(tone.getID());
	}

	private static synchronized void play(int id, int volume, int volumeClass)
	{
		Integer key = new Integer(id);
		// At most one engine per ID: a new play cuts off the old one.
		stop(id);
		// Taken out here, so a done event serves one play only.
		Event done = (Event) sDoneEvents.remove(key);
		Object engine = null;
		if (!sMuted.containsKey(key))
		{
			Tone replaced = (Tone) sReplaced.get(key);
			byte[] data = (replaced != null) ? replaced.mData : ToneGallery.getData(id);
			// Gallery tones play on route 0.
			int route = (replaced != null) ? replaced.mRoute : 0;
			// Not looping unless setLoop asked for it.
			boolean loop = Boolean.TRUE.equals(sLooping.get(key));
			engine = start(data, (volume < 0) ? getDefaultVolume(id) : volume, volumeClass, route, loop, done);
		}
		// When nothing plays (muted, no data, no codec, failed load) the done event goes out at
		// once, so whoever waits on it is not left hanging.
		if (engine != null)
			sPlaying.put(key, engine);
		else if (done != null)
			done.sendToTarget();
	}

	/**
	 * The engine playing the data, or null when nothing plays.
	 */
	private static Object start(byte[] data, int volume, int volumeClass, int route, boolean loop, Event done)
	{
		if (data == null)
			return null;
		int codec = AudioManager.getCodec(data);
		try
		{
			// Codecs 1 and 2 play as a Sequence, 3 and 4 as a Sound; any other, including 0, plays
			// nothing.
			if (codec == 1 || codec == 2)
			{
				Sequence sequence = AudioManager.createSequence(codec);
				if (!sequence.loadFromData(data))
					return null;
				sequence.setVolumeClass(volumeClass);
				sequence.setVolume(volume);
				sequence.setRouteBus(route);
				sequence.setLoopingEnabled(loop);
				if (done != null)
					sequence.setDoneCallbackEvent(done);
				sequence.start();
				return sequence;
			}
			if (codec == 3 || codec == 4)
			{
				Sound sound = AudioManager.createSound(codec);
				if (!sound.loadFromFile(data))
					return null;
				sound.setVolumeClass(volumeClass);
				sound.setVolume(volume);
				sound.setRouteBus(route);
				sound.setLoopingEnabled(loop);
				if (done != null)
					sound.setDoneCallbackEvent(done);
				sound.start(0);
				return sound;
			}
		}
		catch (AudioException e)
		{
			// no engine to play it: the tone plays silently
		}
		return null;
	}
}
