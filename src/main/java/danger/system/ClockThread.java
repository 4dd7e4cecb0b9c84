package danger.system;

import danger.app.Event;

/**
 * ClockThread is responsible for updating Clock.
 */
class ClockThread extends Thread {

    /**
     * ClockThread is currently using minutes for timing
     */
    private static final int MSECS_PER_MINUTE = 60000;

    /**
     * Last minute
     */
    private long mLastMinute = 0;

    /**
     * Primary loop of clock thread
     */
    public void run() {
        try {
        while (true) {
            oneIteration();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call either sleeps until about the next minute boundary or handles a new minute once
     * the minute number changes. mLastMinute starts at 0, so the first call updates at once.
     */
    private final void oneIteration() {
        long timeInMsec = System.currentTimeMillis();
        long minute = timeInMsec / MSECS_PER_MINUTE;
        // Compute next firing time
        if (minute == mLastMinute) {
            // Example: 12,300 ms into a minute gives a delay of 47,700, cut to 47,650. The next
            // call then sees the same minute and sleeps the last 50 ms.
            long nextFiringTime = (minute + 1) * MSECS_PER_MINUTE;
            long delay = nextFiringTime - timeInMsec;
            // If possible, sleep 50 msec less so that we
            // can get closer to full minute boundary
            if (delay > 200) {
                delay -= 50;
            }
            // Sleep
            try {
                sleep(delay);
            } catch (InterruptedException ignored) {}
        }
        else {

            /// Handle change of minute

            mLastMinute = minute;
            // Update clock
            Clock.update();
            // Send signal strength status
            NetworkStatus status = NetworkStatus.instance();
            if (status != null) {
                status.sendEvent(new Event(status, 1000, 0, mSignalStrength));
            }
            // The values sent run 0, 16, ... 256 and then wrap to 0.
            mSignalStrength += 16;
            if (mSignalStrength > 256) {
                mSignalStrength = 0;
            }
        }
    }

    /**
     * Used to make signal strength events
     */
    int mSignalStrength;

    boolean mCharging;

    /**
     * Use start() to start thread
     */
    public ClockThread() {
        super("Sim ClockThread");
    }

}
