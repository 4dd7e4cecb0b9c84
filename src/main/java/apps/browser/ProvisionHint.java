/*
 * Reads a provisioning hint, which is a single int timestamp, and passes it to ProvisioningInfo; a
 * new fetch starts only when that timestamp is newer.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ProvisionHint implements Storable
{
	public void writeToStream( ObjectOutputStream s ) throws IOException {}

	public void readFromStream( ObjectInputStream s, int vers ) throws IOException
	{
		int timestamp = s.readInt();
		ProvisioningInfo.newHintTimeStamp(timestamp);
	}

	public int getClassID()
	{
		return 120;
	}

	public int getClassVersion()
	{
		return 1;
	}
}
