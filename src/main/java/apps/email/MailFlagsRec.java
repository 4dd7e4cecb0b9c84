/*
 * Carries one mail reference with 16-bit flags over the network; reading builds a fresh MailSpec
 * before reading the flags, and writing emits both in that order.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MailFlagsRec extends NetObject
{
	public MailSpec mMail;
	public short mFlags;
	
	public final void ReadFromStream( ObjectInputStream s, int version ) throws IOException, ObjectFormatException
	{
		mMail = new MailSpec();
		
		mMail.ReadFromStream( s, version );
		mFlags = s.readShort();
	}
	
	public final void WriteToStream( ObjectOutputStream s ) throws IOException
	{
		mMail.WriteToStream( s );
		s.writeShort( mFlags );
	}
}
