package danger.io;

import java.io.IOException;

/**
 * An object that ObjectOutputStream.writeObject and ObjectInputStream.readObject carry as a block
 * headed by its class id and class version (see ObjectOutputStream).
 */
public interface Storable
{
	public void writeToStream(ObjectOutputStream out) throws IOException;

	/**
	 * Reads the fields in the order writeToStream wrote them; version is the class version the
	 * writer put in the block header.
	 */
	public void readFromStream(ObjectInputStream in, int version) throws IOException, ObjectFormatException;

	/**
	 * This is written into the block header with getClassVersion. readFromStream gets the version
	 * back as its argument.
	 */
	public int getClassID();

	public int getClassVersion();
}
