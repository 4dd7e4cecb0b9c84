package danger.util;

/**
 * The device's one clipboard, shared by all applications.
 */
public class Pasteboard
{
	private static String sString;

	public static synchronized void setString(String s)
	{
		// Synchronized, so a set made on one thread is seen by a get on another.
		sString = s;
	}

	public static synchronized String getString()
	{
		return sString;
	}
}
