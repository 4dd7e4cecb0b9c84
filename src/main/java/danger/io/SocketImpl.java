package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What a Socket runs on; the installed SimSocketFactory makes one per connection.
 */
public abstract class SocketImpl
{
	/** Set at boot when networking is off; every connect then fails with NoServiceException. */
	public static boolean DISABLE_NETWORK = false;

	/**
	 * options: 4 asks for the encrypted connection (SimSecureSocket). Returns the connected impl.
	 */
	public abstract SocketImpl connect(String host, int port, int options, int timeout) throws IOException;

	/**
	 * Socket calls these only on the impl that connect returned, not on the one connect was called
	 * on.
	 */
	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();

	public abstract int getLocalPort();
}
