package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One AT channel to the modem. The implementation comes from the installed factory; when the
 * factory has none to give (no modem), the constructor throws.
 */
public class ATInterface
{
	private static ATInterfaceImplFactory sFactory;

	private final ATInterfaceImpl mImpl;

	public static void setATInterfaceImplFactory(ATInterfaceImplFactory factory)
	{
		sFactory = factory;
	}

	public ATInterface(int service) throws IOException
	{
		// A missing factory counts the same as a factory with no modem: both end in the
		// IOException below.
		ATInterfaceImpl impl = (sFactory != null) ? sFactory.newInstance(this) : null;
		if (impl == null)
			throw new IOException("no modem for AT service " + service);
		mImpl = impl;
		// open runs only after an impl is known to exist. The service number is passed through as
		// the open mode.
		mImpl.open(service);
	}

	public InputStream getInputStream()
	{
		return mImpl.getInputStream();
	}

	public OutputStream getOutputStream()
	{
		return mImpl.getOutputStream();
	}

	public void close()
	{
		mImpl.close();
	}
}
