/*
 * Holds one piece of fetched content as a String, together with its URL, sequence id, content
 * type, charset, status, expiration and checksum. writeToStream and readFromStream use one fixed
 * field order with no tags, so a written message reads back with the same values. Getters and
 * setters expose each field directly.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
	only for content that can be held in memory as a String object.
 ***********************************************************************/
public class DataMessage implements Storable
{
	/*=====================================================================================
		D A T A
	======================================================================================*/
	private String		mURL;
	/**
	 * A short, matching the writeShort and readShort used for it on the wire.
	 */
	private short		mSequenceID;
	private String		mContentType;
	private String		mCharset;
	private short		mStatus;
	private int			mExpiration;
	private int			mChecksum;
	
	/**
	 * The whole body is held in memory. It is written last, so all metadata comes before it in the
	 * stream.
	 */
	private String		mContent;

	/*=====================================================================================
		S T O R A B L E   I N T E R F A C E
	======================================================================================*/
	public void writeToStream ( ObjectOutputStream out ) throws IOException
	{
		// This order must match readFromStream field for field. Because the stream carries no
		// field names, swapping two writes of the same type would silently swap their values on
		// read.
		out.writeString ( mURL );
		out.writeShort ( mSequenceID );
		out.writeString ( mContentType );
		out.writeString ( mCharset );
		out.writeShort ( mStatus );
		out.writeInt ( mExpiration );
		out.writeInt ( mChecksum );
		out.writeString ( mContent );
	}
	
	/**
	 * streamVersion is ignored here, so every version is read with the layout written above, even
	 * though getClassVersion reports 3.
	 */
	public void readFromStream ( ObjectInputStream in, int streamVersion ) throws IOException
	{
		mURL = in.readString ();
		mSequenceID = in.readShort ();
		mContentType = in.readString ();
		mCharset = in.readString ();
		mStatus = in.readShort ();
		mExpiration = in.readInt ();
		mChecksum = in.readInt ();

		// Read last, mirroring writeToStream, after all eight header fields.
		mContent = in.readString ();
	}

	//################################################################
	// MUTATORS
	//################################################################
	
	public int getClassID() { return 59; }
	public int getClassVersion() { return 3; }
	
	public String getURL() { return mURL; }
	public void setURL(String URL) { mURL = URL; }
	
	public short getSequenceID() { return mSequenceID; }
	public void setSequenceID(short sequenceID) { mSequenceID = sequenceID; }
	
	public String getContentType() { return mContentType; }
	public void setContentType(String contentType) { mContentType = contentType; }
	
	public String getCharset() { return mCharset; }
	public void setCharset(String charset) { mCharset = charset; }
	
	public short getStatus() { return mStatus; }
	public void setStatus(short status) { mStatus = status; }
	
	public int getExpiration() { return mExpiration; }
	public void setExpiration (int expiration) { mExpiration = expiration; }

	public int getChecksum() { return mChecksum; }
	public void setChecksum(int checksum) { mChecksum = checksum; }

	public String getContent() { return mContent; }
	public void setContent(String content) { mContent = content; }


	//################################################################
	// MISC
	//################################################################
	public String toString()
	{
		// Content is summarised by String.length(), which counts characters. For example, a
		// 1200-character body prints "content=1200 bytes]".
		return new StringBuffer().append("DataMessage").
								append("[url=").append( mURL).
								append(" seq=, ").append(mSequenceID).
								append(" contenttype=").append(mContentType).
								append(" charset=").append(mCharset).
								append(" status=").append(mStatus).
								append(" expiry=").append(mExpiration).
								append(" checksum=").append( mChecksum).
								append(" content=").append(mContent.length()).
								append(" bytes]").toString();
	}
}
