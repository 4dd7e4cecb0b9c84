package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file access FileReader delegates to (SimFileReaderImpl on the simulator).
 */
public abstract class FileReaderImpl
{
	/**
	 * Package-private, so only this package can call read and write.
	 */
	abstract InputStream read(String path, String file);

	abstract void write(byte[] b, String path, String file);

	public abstract OutputStream openFile(String pathname, String filename);

	public abstract void closeFile(OutputStream stream);
}
