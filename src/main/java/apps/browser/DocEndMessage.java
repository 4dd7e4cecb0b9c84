/*
 * Marks the end of a document stream and carries the sequence id of the request it closes. Only
 * readFromStream fills anything, because writeToStream emits no bytes. The constructor sets the id
 * to 0 first, so a version-0 read leaves a defined value.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
	marks the end of a document stream.
 ***********************************************************************/
public class DocEndMessage implements Storable
{
	/*=====================================================================================
		D A T A
	======================================================================================*/
	private int		mSequenceID;

	/*=====================================================================================
		S T O R A B L E   I N T E R F A C E
	======================================================================================*/
	public void writeToStream ( ObjectOutputStream out ) throws IOException
	{
		
	}
	
	/**
	 * Version-0 streams carry no payload at all, so the read consumes nothing and the id stays 0.
	 */
	public void readFromStream ( ObjectInputStream in, int streamVersion ) throws IOException
	{
		if (streamVersion >= 1) 
		{
			// The short is sign-extended into the int field, so the range is −32768 to 32767.
			mSequenceID = in.readShort();
		}
	}

	//################################################################
	// MUTATORS
	//################################################################
	public int getClassID() { return 12; }
	public int getClassVersion() { return 1; }

	//################################################################
	// MISC
	//################################################################
	
	public String toString()
	{
		return new StringBuffer().
						append("EndDoc ").
						append("[seq=").append(mSequenceID).
						append(']').toString();
	}
	
	//################################################################
	// CONSTRUCTION
	//################################################################
	
	public DocEndMessage()
	{
		// Delegates to this_, which gives the id its starting value before any stream is read.
		this_();
	}

	private final void this_()
	{
		mSequenceID = 0;
	}
}
