/*
 * Carries a host's certificate approval, made of hostname, fingerprint and lifetime, serialized as
 * two strings then an int under class ID 15, version 1.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CertificateApprovalResponseMessage implements Storable {

  private String mHostname;		/** Host the approval applies to. */
  private String mFingerprint;	/** Of the approved certificate, suitable for display. */
  private int	 mLifetime;	/** Lifetime of the approval. */
  
  public String getHostname() {
    return (this.mHostname);
  }
  
  public void setHostname(String hostname) {
    this.mHostname = hostname;
  }
  
  public String getFingerprint() {
    return (this.mFingerprint);
  }
  
  public void setFingerprint(String fp) {
    this.mFingerprint = fp;
  }
  
  public int getLifetime() {
    return (this.mLifetime);
  }
  
  public void setLifetime(int id) {
    this.mLifetime = id;
  }
  
  /**
   * The write order must match readFromStream field for field; readFromStream ignores
   * objectVersion.
   */
  public void writeToStream(ObjectOutputStream out) throws IOException {
		out.writeString(this.mHostname);
		out.writeString(this.mFingerprint);
		out.writeInt(this.mLifetime);
	}
	
	public void readFromStream(ObjectInputStream in, int objectVersion) throws IOException {
		this.mHostname = in.readString();
		this.mFingerprint = in.readString();
		this.mLifetime = in.readInt();
	}
	
	public int getClassID() {
		return 15;
	}
	
	public int getClassVersion() {
		return 1;
	}
  
  /*
   * Returns a debugging String describing the message.
   */
  public String toString() {
    // Unlike CacheUpdateMessage, this always builds the full description regardless of debug
    // settings.
    return new StringBuffer("CertificateApprovalResponseMessage[").append(mHostname).append(", fingerprint=").append(mFingerprint).append(", lifetime=").append(mLifetime).append(']').toString();
  }
  
}
