package danger.audio;

/**
 * The audio system cannot do what was asked (no sound hardware, no codec, no room).
 */
public class AudioException extends Exception
{
	/**
	 * For failures where the exception type alone says enough.
	 */
	public AudioException()
	{
	}

	public AudioException(String message)
	{
		super(message);
	}
}
