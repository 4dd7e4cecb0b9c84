package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes host files for the browser's debug functions, through the installed
 * FileReaderImpl. Failures give null (read, openFile) and are logged by the impl.
 */
public class FileReader
{
	/**
	 * Must be installed before the first call, since every method goes straight to it.
	 */
	private static FileReaderImpl sImpl;

	public static void installImpl(FileReaderImpl impl)
	{
		sImpl = impl;
	}

	public static InputStream read(String path, String file)
	{
		return sImpl.read(path, file);
	}

	public static void write(byte[] b, String path, String file)
	{
		sImpl.write(b, path, file);
	}

	public static OutputStream openFile(String path, String file)
	{
		return sImpl.openFile(path, file);
	}

	/**
	 * Pass the stream that openFile returned.
	 */
	public static void closeFile(OutputStream stream)
	{
		sImpl.closeFile(stream);
	}
}
