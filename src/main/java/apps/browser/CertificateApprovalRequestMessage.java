package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CertificateApprovalRequestMessage implements Storable {

  private String mHostname;		/** So Garnet knows which host to prompt for. */
  private String mFingerprint;	/** Of the pending connection, suitable for display. */
  /**
   * Shown as an int but written as a short, so it must fit in 16 bits.
   */
  private short	 mSequenceID;	/** Sequence ID that Mercury will send back in approved cert message. */
  
  public String GetHostname() {
    return (this.mHostname);
  }
  
  public void SetHostname(String hostname) {
    this.mHostname = hostname;
  }
  
  public String GetFingerprint() {
    return (this.mFingerprint);
  }
  
  public void SetFingerprint(String fp) {
    this.mFingerprint = fp;
  }
  
  public int GetSequenceID() {
    return (this.mSequenceID);
  }
  
  public void SetSequenceID(short id) {
    this.mSequenceID = id;
  }
  
  /**
   * Fields are written as hostname, fingerprint, then sequence ID; readFromStream must read in the
   * same order.
   */
  public void writeToStream(ObjectOutputStream out) throws IOException {
		out.writeString(this.mHostname);
		out.writeString(this.mFingerprint);
		out.writeShort(this.mSequenceID);
	}
	
	public void readFromStream(ObjectInputStream in, int objectVersion) throws IOException {
		this.mHostname = in.readString();
		this.mFingerprint = in.readString();
		this.mSequenceID = in.readShort();
	}
	
	/**
	 * Class ID 14 pairs with the response message's ID 15; the IDs must stay unique among Storable
	 * types.
	 */
	public int getClassID() {
		return 14;
	}
	
	public int getClassVersion() {
		return 1;
	}
  
  /*
   * Returns a debugging String describing the message.
   */
  public String toString() {
    return new StringBuffer("CertificateApprovalRequestMessage[").append(mHostname).append(", fingerprint=").append(mFingerprint).append(", seqId=").append(mSequenceID).append(']').toString();
  }
  
}
