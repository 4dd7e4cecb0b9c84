package apps.browser;

/**
 * The <code>NetworkProgressListener</code> interface receives information from
 * network objects about the progress of a network request or stream.
 *
 * @see ConnectionPoolWorker
 * @see NetworkObjectInputStream
 *
 */
public interface NetworkProgressListener
{
    /**
     * Sets the request's state code; force is passed through unchanged from the caller.
     */
    void setNetworkState(int progressState, boolean force);

    /**
     * A <code>NetworkProgressListener</code> receives an update with information
     * about the progress of a network request.
     *
     * @param percentCompleted the percentage of the network request or stream
     *      completed so far.
     */
    void setNetworkProgress(int percentCompleted);
}
