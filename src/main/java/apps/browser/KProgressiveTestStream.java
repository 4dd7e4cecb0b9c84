/*
 * Wraps a ProgressiveInputStream so that single-byte reads fail with DataNotAvailableException
 * after mProgressiveSize bytes, which imitates data arriving in blocks.
 */
package apps.browser;

import danger.io.DataNotAvailableException;
import danger.io.ProgressiveInputStream;

import java.io.IOException;

public class KProgressiveTestStream extends ProgressiveInputStream {

    int mProgressiveSize = 1000;
    int mLastRead;

    public void setProgressiveStepSize(int size) {
        mProgressiveSize = size;
    }

    // RESET stream to fill in a block!
    public void resetLastRead() {
        mLastRead = 0;
    }

    public void resetStream() {
        super.resetStream();
        mLastRead = 0;
    }

    public final int read() throws IOException {
        // The counter grows even on calls that fail. With step 1000, the 1001st read and every
        // later one throw until resetLastRead() or resetStream() sets it back to 0.
        if (++mLastRead > mProgressiveSize) {
            throw new DataNotAvailableException();
        }
        return super.read();
    }

    public KProgressiveTestStream(int size) {
        super(size);
    }
}
