/*
 * Reads one short from the stream for this response and discards it.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class MailResponse
	extends NetObject
{
	public final void ReadFromStream( ObjectInputStream s, int inVers )
		throws IOException, ObjectFormatException
	{	s.readShort();
	}
}
