package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A client connection, made through the installed factory's SocketImpl.
 */
public class Socket
{
	/**
	 * One factory serves every socket. Until installFactory runs, connect fails with
	 * NoServiceException.
	 */
	private static SimSocketFactory sFactory;

	private SocketImpl mImpl;

	public static void installFactory(SimSocketFactory factory)
	{
		sFactory = factory;
	}

	public Socket()
	{
	}

	/**
	 * options: 4 for an encrypted connection. Fails with NoServiceException (10) when
	 * networking is off.
	 */
	public void connect(String host, int port, int options) throws IOException
	{
		if (SocketImpl.DISABLE_NETWORK || sFactory == null)
			throw new NoServiceException(10, "networking is off");
		// mImpl is set only when connect succeeds, so close after a failed connect does nothing.
		mImpl = sFactory.newSocketImpl().connect(host, port, options, 0);
	}

	public InputStream getInputStream() throws IOException
	{
		// This and the calls below are valid only after connect has succeeded.
		return mImpl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return mImpl.getOutputStream();
	}

	public int getLocalPort()
	{
		return mImpl.getLocalPort();
	}

	/**
	 * Closing a socket that never connected does nothing.
	 */
	public void close()
	{
		if (mImpl != null)
			mImpl.close();
	}
}
