package danger.io;

/**
 * Handed to every app registered with NetworkObject.registerHandler, through its networkEvent,
 * when the connection to the service comes up (1) or goes down (2).
 */
public class ConnectionStatus
{
	public static final int kUp = 1;
	public static final int kDown = 2;

	/**
	 * Holds kUp or kDown. The constructor does not check the value.
	 */
	public int mConnectionStatus;

	public ConnectionStatus(int status)
	{
		mConnectionStatus = status;
	}
}
