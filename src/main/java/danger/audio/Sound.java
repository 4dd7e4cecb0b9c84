package danger.audio;

import danger.app.Event;

/**
 * A sampled sound (WAV, AIFF) played by the audio engine.
 */
public abstract class Sound
{
	public abstract boolean loadFromFile(byte[] data);

	/**
	 * Playback begins at the given position, and the result reports whether it started.
	 */
	public abstract boolean start(int position);

	public abstract void stop();

	public abstract boolean isDone();

	public abstract void destroy();

	public abstract void setVolume(int volume);

	public abstract void setVolumeClass(int volumeClass);

	public abstract void setRouteBus(int route);

	public abstract void setLoopingEnabled(boolean loop);

	public abstract void setDoneCallbackEvent(Event e);
}
