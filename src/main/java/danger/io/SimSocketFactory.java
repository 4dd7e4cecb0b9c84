package danger.io;

/**
 * Makes the simulator's sockets, which run over Java sockets.
 */
public class SimSocketFactory
{
	/**
	 * Socket.connect calls this once for each connection attempt.
	 */
	public SocketImpl newSocketImpl()
	{
		return new SimSocketImpl();
	}
}
