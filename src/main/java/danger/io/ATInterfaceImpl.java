package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte channel to the modem: commands go out on the output stream, the modem's lines come back
 * on the input stream.
 */
public interface ATInterfaceImpl
{
	/**
	 * mode is the service number that ATInterface was constructed with.
	 */
	public void open(int mode);

	public void destroy();

	public void setReadTimeout(int size);

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	public void close();
}
