/*
 * Runs GSM operator scans and selections on a private dispatcher thread. The request methods post
 * an event carrying an AsyncInfo to this listener and return at once. receiveEvent later calls the
 * phone interface, stores the result or PhoneException in the caller's event argument, and sends
 * that event to its target. Only a scan can be cancelled, through the token scanForOperators
 * returns, and its cancel flag is read and written under that AsyncInfo's own lock.
 */
package apps.launcher;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;
import danger.system.phone.GSMOperatorRecord;
import danger.system.phone.PhoneException;
import danger.util.DEBUG;

final class NetworkAsync extends Listener {

    private static NetworkAsync sInstance;

    private static final int kEventScanForOperators = 0;
    private static final int kEventSetOperatorAutomatic = 1;
    private static final int kEventSetOperator = 2;

    /**
     * Creates the single instance on first call, with its own Dispatcher. The default listener is
     * set before the thread starts, so the first queued event already has a receiver.
     */
    static final NetworkAsync getNetworkAsync() {
        if (sInstance == null) {
            Dispatcher dispatcher = new Dispatcher();

            sInstance = new NetworkAsync(dispatcher);
            dispatcher.setDefaultListener(sInstance);

            new Thread(dispatcher, "NetworkAsync").start();
        }
        return sInstance;
    }

    class AsyncInfo {

        /**
         * arg holds the operator name for a manual selection and null otherwise. e is the caller's
         * reply event; when it is null, no result is delivered.
         */
        Object arg;
        Event e;
        boolean cancel;

        AsyncInfo(Object inArg, Event inE) {
            arg = inArg;
            e = inE;
            cancel = false;
        }
    }

    final void setOperator(String operator, Event inEvent) {
        sendEvent(new Event(this, kEventSetOperator, 0, 0, new AsyncInfo (operator, inEvent)));
    }

    final void setAutomaticOperator(Event inEvent) {
        sendEvent(new Event(this, kEventSetOperatorAutomatic, 0, 0, new AsyncInfo (null, inEvent)));
    }

    /**
     * The returned AsyncInfo is the only handle that cancel accepts for this scan.
     */
    final Object scanForOperators(Event e) {
        AsyncInfo ret = new AsyncInfo(null, e);

        sendEvent(new Event(this, kEventScanForOperators, 0, 0, ret));
        return ret;
    }

    final void cancel(Object toCancel) {
        try {
            // Anything other than an AsyncInfo is only logged.
            AsyncInfo info = (AsyncInfo)toCancel;
            synchronized (info) {
                info.cancel = true;
            }
        } catch (ClassCastException ex) {
            DEBUG.p("NetworkAsync.Cancel: invalid object");
        }
    }

    public final boolean receiveEvent(Event e) {
        AsyncInfo info;

        switch (e.type) {

        case kEventScanForOperators:

            info = (AsyncInfo)e.argument;

            synchronized (info) {
                // A scan cancelled before it starts is dropped without contacting the phone.
                if (info.cancel) {
                    return true;
                }
            }

            try {
                GSMOperatorRecord opRecs[] = Hardware.getPhoneInterface().scanForOperators();

                if (info.e != null) {
                    info.e.argument = opRecs;
                }
            } catch (PhoneException ex) {
                if (info.e != null) {
                    info.e.argument = ex;
                }
            }

            synchronized (info) {
                // The result is always written into the reply event, but sending it is skipped if
                // cancel was set during the scan.
                if (!info.cancel) {
                    if (info.e != null) {
                        info.e.sendToTarget();
                    }
                }
            }
                
            return true;

        case kEventSetOperatorAutomatic:
            info = (AsyncInfo)e.argument;

            try {
                Hardware.getPhoneInterface().selectOperatorAutomatic();
            } catch (PhoneException ex) {
                if (info.e != null) {
                    info.e.argument = ex;
                }
            }

            // Selection replies are sent even on success, with the argument left as the caller set
            // it, so only a PhoneException argument marks failure.
            if (info.e != null) {
                info.e.sendToTarget();
            }

            return true;

        case kEventSetOperator:
            info = (AsyncInfo)e.argument;
            String operator = (String)info.arg;

            try {
                Hardware.getPhoneInterface().selectOperatorManual(operator);
            } catch (PhoneException ex) {
                if (info.e != null) {
                    info.e.argument = ex;
                }
            }

            if (info.e != null) {
                info.e.sendToTarget();
            }

            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    private NetworkAsync(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
