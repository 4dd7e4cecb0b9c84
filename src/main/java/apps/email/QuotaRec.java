package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

/**
* <p>This class corresponds to the QuotaRec structure (and no surprise,
* mMaxStorage is what it sound like)</p>
*/
public class QuotaRec extends NetObject {
    public int mMaxStorage;

    public QuotaRec () {
    }

    public final void ReadFromStream(ObjectInputStream s,int netVersion)
        throws IOException, ObjectFormatException
    {
        // Read as a single int in the net stream.
        mMaxStorage = s.readInt ();
    }
}
