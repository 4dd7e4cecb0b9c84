/*
 * Serializes a string-to-string map as a Storable with class ID 74 and version 1: a short entry
 * count followed by each key and value. SetValue fills the map, which the constructor creates, and
 * both writeToStream and toString walk it in Hashtable key order, which need not match insertion
 * order.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GenericMessage
	implements Storable
{
	public GenericMessage()
	{
		this_();
	}

	public void writeToStream(ObjectOutputStream out)
		throws IOException
	{
		if (BDEBUG.CACHE_VERBOSE)
		{
			BDEBUG.print("GenericMessage.write:");
			BDEBUG.print("  count = " + mMap.size());
		}
		
		out.writeShort((short)mMap.size());
		for (Enumeration e = mMap.keys(); e.hasMoreElements() ;)
		{
			String key = (String)e.nextElement();
			String value = (String)mMap.get(key);
			out.writeString(key);
			out.writeString(value);
		}
	}

    public void SetValue(String name, String value)
    {
		// Hashtable.put throws on a null name or value, and a repeated name replaces the earlier
		// value.
		mMap.put(name, value);
    }

	public void readFromStream(ObjectInputStream in, int version)
		throws IOException
	{
	}

	public int getClassID()
	{
		return 74;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("GenericMessage[");
		boolean first = true;
		
		for (Enumeration e = mMap.keys(); e.hasMoreElements() ;)
		{
			if (first == true)
				first = false;
			else
				buffer.append(", ");

			String key = (String)e.nextElement();
			String value = (String)mMap.get(key);
			buffer.append(key);
			buffer.append('=');
			buffer.append(value);
		}
	
		buffer.append(']');

		return buffer.toString();
	}

	private final void this_()
	{
		mMap = new Hashtable();
	}

	private Hashtable mMap;
}
