package danger.audio;

/**
 * A sound as data (any format the engine knows), with the audio route to play it on.
 */
public class Tone
{
	/**
	 * The array is held as given, not copied. mRoute stays 0 until setRoute.
	 */
	final byte[] mData;
	int mRoute;

	public Tone(byte[] data)
	{
		mData = data;
	}

	public void setRoute(int route)
	{
		mRoute = route;
	}
}
