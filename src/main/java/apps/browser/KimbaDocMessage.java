/*
 * Holds one document record (URL, sequence ID, status, expiry, checksum, last-modified time and
 * content) and serializes it as a Storable with class ID 9 and class version 2. writeToStream
 * always writes all seven fields. readFromStream reads mLastModified only when the stream version
 * is above 1, so version-1 data leaves that field at 0.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class KimbaDocMessage implements Storable {

    private String mURL;
    private short mSequenceID;
    private short mStatus;
    private int mExpiry;
    private int mChecksum;
    private int mLastModified;                  // read from version 2 on
    private String mContent;

    public void writeToStream(ObjectOutputStream oos) throws IOException {
        oos.writeString(mURL);
        oos.writeShort(mSequenceID);
        oos.writeShort(mStatus);
        oos.writeInt(mExpiry);
        oos.writeInt(mChecksum);
        // Written every time because the class version is 2. The order of writes here must match
        // the order of reads in readFromStream.
        oos.writeInt(mLastModified);
        oos.writeString(mContent);
    }

    public void readFromStream(ObjectInputStream ois, int version)
        throws IOException
    {
        mURL = ois.readString();
        mSequenceID = ois.readShort();
        mStatus = ois.readShort();
        mExpiry = ois.readInt();
        mChecksum = ois.readInt();
        // Version-1 data has no last-modified value. For version 1 the reader goes straight from
        // the checksum int to the content string, and mLastModified keeps its default of 0.
        if (version > 1)
            mLastModified = ois.readInt();
        mContent = ois.readString();
    }

    public String getURL() {
        return mURL;
    }
    public void setURL(String url) {
        mURL = url;
    }

    public short getSequenceID() {
        return mSequenceID;
    }

    public void setSequenceID(short seqid) {
        mSequenceID = seqid;
    }

    public short getStatus() {
        return mStatus;
    }
    
    public void setStatus(short status) {
        mStatus = status;
    }

    public int getExpiry() {
        return mExpiry;
    }

    public void setExpiry(int expiry) {
        mExpiry = expiry;
    }

    public int getChecksum() {
        return mChecksum;
    }

    public void setChecksum(int stamp) {
        mChecksum = stamp;
    }

    public int getLastModified() {
        return mLastModified;
    }

    public void setLastModified(int last) {
        mLastModified = last;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getClassID() {
        return 9;
    }

    /**
     * Data written under this version always includes mLastModified, so readFromStream takes its
     * version > 1 branch when reading it back.
     */
    public int getClassVersion() {
        return 2;
    }

    public String toString() {
        // Appends only the length of mContent, not its text, so mContent must be set before this
        // is called.
        return (new StringBuffer("KimbaDoc [url=")).append(mURL).
            append(" seq= ").append(mSequenceID).append(" status=").
            append(mStatus).append(" expiry=").append(mExpiry).
            append(" checksum=").append(mChecksum).append(" lastMod=").
            append(mLastModified).append(" content=").
            append(mContent.length()).append(" bytes]").toString();
    }
}
