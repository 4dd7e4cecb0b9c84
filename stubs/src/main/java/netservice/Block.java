package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the phone's network service: one object block as it goes over the service
 * connection (class id, class version, body; see danger.io.ObjectOutputStream), kept as raw
 * bytes. The service reads the bodies itself, as the apps' classes write them.
 */
class Block implements Storable
{
	int mID;
	int mVersion;
	byte[] mBody = new byte[0];
	private ByteArrayOutputStream mBuilt;

	/**
	 * A block to send; its body is written through body().
	 */
	Block(int id, int version)
	{
		mID = id;
		mVersion = version;
		mBuilt = new ByteArrayOutputStream();
	}

	private Block(int id)
	{
		mID = id;
	}

	ObjectOutputStream body()
	{
		return new ObjectOutputStream(mBuilt);
	}

	/**
	 * The body of a block read, from its start.
	 */
	ObjectInputStream in()
	{
		return new ObjectInputStream(new ByteArrayInputStream(mBody));
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeBytes(mBuilt != null ? mBuilt.toByteArray() : mBody);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mVersion = version;
		mBody = rest(in);
	}

	/**
	 * Every byte left in the block.
	 */
	static byte[] rest(ObjectInputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int n;

		while ((n = in.read(buf, 0, buf.length)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	public int getClassID()
	{
		return mID;
	}

	public int getClassVersion()
	{
		return mVersion;
	}

	/**
	 * Reads blocks of any class id as Blocks.
	 */
	static class Reader extends ObjectInputStream
	{
		Reader(InputStream in)
		{
			super(in);
		}

		protected Storable makeObject(int id)
		{
			return new Block(id);
		}

		Block readBlock() throws IOException
		{
			return (Block) readObject();
		}
	}
}
