/*
 * Identifies one message by folder name and index, and streams that pair as the folder string
 * followed by an int.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MailSpec
{
	public String mFolder;
	public int mIndex;

	/**
	 * inVers is ignored.
	 */
	public final void ReadFromStream( ObjectInputStream s, int inVers )
		throws IOException, ObjectFormatException
	{	mFolder = s.readString();
		mIndex = s.readInt();
	}

	public final void WriteToStream( ObjectOutputStream s )
		throws IOException
	{	s.writeString( mFolder );
		s.writeInt( mIndex );
	}
	
	public final static void WriteArrayToStream( ObjectOutputStream s, MailSpec[] inSpecs )
		throws IOException
	{	s.writeShort( (short) inSpecs.length );
		for( int i = 0; i < inSpecs.length; i++ )
			{inSpecs[i].WriteToStream( s );}
	}

	/**
	 * Folder names are compared ignoring case and indexes exactly; a null target gives false.
	 */
	public final boolean Equals( MailSpec inTarget )
	{	if (inTarget == null)
			{return false;}
		if (!inTarget.mFolder.equalsIgnoreCase( mFolder ))
			{return false;}
		if (inTarget.mIndex != mIndex)
			{return false;}
		return true;
	}
}
