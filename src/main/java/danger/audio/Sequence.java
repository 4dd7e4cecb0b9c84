package danger.audio;

import danger.app.Event;

/**
 * A MIDI or RMF song played by the audio engine.
 */
public abstract class Sequence
{
	/**
	 * The data is given whole, and the result reports whether it was taken.
	 */
	public abstract boolean loadFromData(byte[] data);

	public abstract void start();

	public abstract void stop();

	public abstract boolean isDone();

	public abstract void destroy();

	public abstract void setVolume(int volume);

	public abstract void setVolumeClass(int volumeClass);

	public abstract void setRouteBus(int route);

	public abstract void setLoopingEnabled(boolean loop);

	public abstract void setDoneCallbackEvent(Event e);
}
