/*
 * Thread body for a bundle: starts its application and, if one is returned, stores it on the
 * bundle and runs the dispatcher on this thread. A null result marks the bundle as not running.
 */
package danger.app;

class Starter implements Runnable
{
    Dispatcher mDispatcher;
    Bundle mBundle;

    public void run()
    {
        Application app = mBundle.startApp();

        if (app == null) {
            mBundle.mRunning = false;
        } else {
            mBundle.mApp = app;

            mDispatcher.run();
        }
    }
    
    public Starter(Bundle b, Dispatcher mDispatcher)
    {
        mBundle = b;

        this.mDispatcher = mDispatcher;
    }
}
