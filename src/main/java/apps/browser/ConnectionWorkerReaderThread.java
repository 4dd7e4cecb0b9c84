/*
 * Runs a ConnectionPoolWorker's run method on its own thread named KBWSR:ConnReader.
 */
package apps.browser;

class ConnectionWorkerReaderThread extends Thread
{
    ConnectionPoolWorker mWorker;

    public void run()
    {
        mWorker.run();
    }

    ConnectionWorkerReaderThread(ConnectionPoolWorker worker)
    {
        super("KBWSR:ConnReader");
        mWorker = worker;
    }
}
