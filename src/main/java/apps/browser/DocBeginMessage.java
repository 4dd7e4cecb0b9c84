package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
	a stream header that is sent before sending a series of DataMessage's.
	it describes the aggregate total, so the client knows how much data
	he's ultimately going to be getting and how many files.
 ***********************************************************************/
public class DocBeginMessage implements Storable
{
	/*=====================================================================================
		D A T A
	======================================================================================*/
	private int		mMainDocTotalSize;
	/**
	 * The number of subfiles that follow the main document, as counted in the stream header.
	 */
	private int		mSubfilesCount;
	private int		mSequenceID;	// can match up with the result of a user request.

	/*=====================================================================================
	  A C C E S S O R S
	======================================================================================*/
	public int getMainDocTotalSize() { return mMainDocTotalSize; }
	public int getSubfilesCount() { return mSubfilesCount; }

	/*=====================================================================================
		S T O R A B L E   I N T E R F A C E
	======================================================================================*/
	public void writeToStream ( ObjectOutputStream out ) throws IOException
	{
		
	}
	
	/**
	 * Two ints are always read; the short sequence id follows only from stream version 1 on, and
	 * for an older stream it keeps its default of zero.
	 */
	public void readFromStream ( ObjectInputStream in, int streamVersion ) throws IOException
	{
		mMainDocTotalSize = in.readInt ();
		mSubfilesCount = in.readInt ();

		if (streamVersion >= 1) 
		{
			// The sequence id is sent as a short and is widened to an int on read.
			mSequenceID = in.readShort();
		}
	}

	//################################################################
	// MUTATORS
	//################################################################
	public int getClassID() { return 11; }
	/**
	 * Raising this version needs a matching branch in readFromStream for the new fields.
	 */
	public int getClassVersion() { return 1; }

	//################################################################
	// MISC
	//################################################################
	
	public String toString()
	{
		return new StringBuffer().append("BeginDoc [").
								append( mMainDocTotalSize).
								append(',').append(mSubfilesCount).
								append(", seq=").append(mSequenceID).
								append(']').toString();
	}
}
