package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

// A stream Object for initial negotiation with a server about versioning
// for our Mail Protocol.

public class ProtocolNegotiation extends NetObject {

// version's not valid until after ReadFromStream.

    public short mMin, mMax;

    /**
     * mMin and mMax stay 0 until ReadFromStream runs.
     */
    public ProtocolNegotiation ()
    { }

    public void ReadFromStream(ObjectInputStream s,int netVersion)
    throws IOException, ObjectFormatException
    {
        // The minimum is read before the maximum; each is one short.
        mMin = s.readShort();
        mMax = s.readShort();
    }
}
