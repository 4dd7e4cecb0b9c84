/*
 * Outgoing message that carries a short protocol version number. It writes only that short and
 * reads nothing back. Its class ID is 73. Its class version comes from VERSION, which the
 * constructor sets to 1 and setVersion can overwrite.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * KimbaProtocolVersionMessage reflects the version the client sends to Kimba
 * server to let it know which version their client talks.
 */
public class KimbaProtocolVersionMessage implements Storable {

    /**
     * Returned by getClassVersion. It is separate from mKimbaProtocolVersion, which is the only
     * value actually written to the stream.
     */
    private int VERSION;

    private short mKimbaProtocolVersion;
    public void setVersion(int a) {
        VERSION = a;
    }

    public void setKimbaProtocolVersion(short version) {
        mKimbaProtocolVersion = version;
    }
    
    public void writeToStream(ObjectOutputStream os) throws IOException {        
        os.writeShort(mKimbaProtocolVersion);
    }
    
    public void readFromStream(ObjectInputStream is, int version) 
    throws IOException {

    }
    
    public int getClassID() {
        return 73;
    }
    
    public int getClassVersion() {
        return VERSION;
    }
    
    public String toString() {
        // Only verbose debug builds describe the message; otherwise the result is an empty string.
        if (BDEBUG.DEBUG_VERBOSE) {
            StringBuffer sb = new StringBuffer();
            sb.append("KimbaProtocolVersionMessage[");
            sb.append(getClassVersion());
            sb.append( ", protocolVersion=");
            sb.append(mKimbaProtocolVersion);
            sb.append(']');

            return sb.toString();
        }
        return "";
    }
    
    private final void initVersion() {
        VERSION = 0x01;
    }
    
    public KimbaProtocolVersionMessage() {
        initVersion();
    }
}
