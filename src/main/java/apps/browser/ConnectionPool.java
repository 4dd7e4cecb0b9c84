/*
 * Holds a fixed set of workers, each wired to its own NetworkConnection, and offers first-match
 * lookups over them by free or connected state. The constructor stores the pool in the static sMe,
 * which connectionStatusChanged reads and notifyFreeWorker uses as its monitor. A pool must
 * therefore be constructed before either of those is called. A shared Session is opened when the
 * first worker connects and closed when none remain connected.
 */
package apps.browser;

/**
* Makes it possible to have multiple connections running.
*/
public class ConnectionPool
{
    /*
    * we support two connections
    */
    static final int NUM_WORKERS = 2;

    /*
    * the pool instance, used by the static methods and as the lock object
    */
    static ConnectionPool sMe;
    
    /**
     * A single static Session, shared regardless of how many pools are created.
     */
    private static Session sSession = new Session();

    /**
    * The workers, each handling one network connection.
    */
    private ConnectionPoolWorker[] mWorkers;

    void setup(int numWorkers)
    {
        mWorkers = new ConnectionPoolWorker[numWorkers];

        for (int i = 0; i < numWorkers; i++)
        {
            NetworkConnection kbs = new NetworkConnection();
            ConnectionPoolWorker worker = new ConnectionPoolWorker(this);
            worker.setConnection(kbs);
            // Each worker's index matches its slot in mWorkers, so getWorker(i) returns the worker
            // set up with index i.
            worker.setIndex(i);
            mWorkers[i] = worker;
        }
    }

    static Session getSession()
    {
        return sSession;
    }

    static void connectionStatusChanged(boolean connected)
    {
        ConnectionPoolWorker[] workers = sMe.mWorkers;
        // Counts workers as they stand after the change. With two workers, the first connect gives
        // a count of 1 and opens the session, while a second connect gives 2 and does not reopen
        // it.
        int numConnected = 0;
        for (int i = 0, size = workers.length; i < size; i++)
        {
            if (workers[i].getIsConnected())
                numConnected++;
        }

        /*
        * open the session with the first connection, close it with the last
        */
        if (connected)
        {
            if (numConnected == 1)
                Session.open();
        }
        else if (numConnected == 0)
        {
            Session.close();
        }
    }

    /**
    * Returns the number of worker objects in this connection pool.
    */
    int getNumWorkers()
    {
        return mWorkers.length;
    }

    ConnectionPoolWorker getFreeConnectedWorker()
    {
        ConnectionPoolWorker retVal = null;

        // Workers are scanned in index order, so the lowest-index worker that is both idle and
        // connected is returned, or null if there is none.
        for (int i = 0, size = mWorkers.length; i < size; i++)
        {
            if ((!mWorkers[i].isBusy()) && mWorkers[i].getIsConnected())
            {
                retVal = mWorkers[i];
                break;
            }
        }

        return retVal;
    }

    ConnectionPoolWorker getConnectedWorker()
    {
        ConnectionPoolWorker retVal = null;

        for (int i = 0, size = mWorkers.length; i < size; i++)
        {
            if (mWorkers[i].getIsConnected())
            {
                retVal = mWorkers[i];
                break;
            }
        }

        return retVal;
    }

    ConnectionPoolWorker getFreeWorker()
    {
        ConnectionPoolWorker retVal = null;

        for (int i = 0, size = mWorkers.length; i < size; i++)
        {
            if (!mWorkers[i].isBusy())
            {
                retVal = mWorkers[i];
                break;
            }
        }

        return retVal;
    }

    ConnectionPoolWorker getWorker(int index)
    {
        // Returns null for an index past the end of the array rather than throwing.
        if (index >= mWorkers.length)
            return null;
        return mWorkers[index];
    }

    void notifyFreeWorker()
    {
        try
        {
            Object lock = getLock();
            synchronized (lock)
            {
                // Wakes at most one thread waiting on the pool's lock. Any exception is swallowed.
                lock.notify();
            }
        }
        catch (Exception ex)
        {
        }
    }

    Object getLock()
    {
        return sMe;
    }

    ConnectionPool()
    {
        // sMe is assigned before setup, so static lookups see this pool as soon as construction
        // begins.
        sMe = this;
        setup(NUM_WORKERS);
    }
}
