/*
 * An empty storable message that writes and reads nothing and prints as an empty string;
 * ProvisioningInfo sends it to ask for provisioning data.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ProvisionRequest implements Storable
{

	public void writeToStream( ObjectOutputStream s ) throws IOException {}

	public void readFromStream( ObjectInputStream s, int vers ) throws IOException {}

	public int getClassID()
	{
		return 116;
	}

	public int getClassVersion()
	{
		return 1;
	}

	public String toString()
	{
		return "";
	}

}
