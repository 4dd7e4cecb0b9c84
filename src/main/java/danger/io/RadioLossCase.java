/*
 * Runs one timed radio outage on its own thread. After mDelay1 seconds it sets the disconnected
 * state, which closes every tracked socket. After a further mDelay2 seconds it sets the connected
 * state again.
 */
package danger.io;

//
// One-shot test case
//
class RadioLossCase implements Runnable {
    private int mDelay1;
    private int mDelay2;
    
    public void run() {
        try {
            // An interrupt only cuts this wait short; the outage still goes ahead.
            Thread.sleep( mDelay1 * 1000);
        } catch( InterruptedException e) {
        }

        System.out.println("Simulating dropped sockets\n");

        SimSocketImpl.setState( SimSocketImpl.kRadioDisconnected);

        try {
            Thread.sleep( mDelay2 * 1000);
        } catch( InterruptedException e) {
        }

        System.out.println("Putting radio back online\n");

        SimSocketImpl.setState( SimSocketImpl.kRadioConnected);            
    }

    public RadioLossCase( int delay1, int delay2) {
        mDelay1 = delay1;
        mDelay2 = delay2;
    }
}
