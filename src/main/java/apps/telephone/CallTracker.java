/*
 * Delivers a caller-supplied event once a call reaches a target state: disconnected, or connected
 * (active, held or already disconnected). If the state already holds, the event is sent at once.
 * Otherwise a tracker listens for changes on that call and sends the event the first time the
 * state holds, then unregisters. Either way, the event's argument is replaced by an AsyncResult
 * that wraps the original argument together with the call info.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;

// Fires an event once a call reaches the disconnected or connected state.
final class CallTracker extends Listener
{
    static final void fireWhenDisconnected(CallInfo info, Event toFire)
    {
        if (info.isDisconnected()) {
            // This is the same wrapping the deferred path uses in receiveEvent, so targets handle
            // both paths alike.
            toFire.argument = new AsyncResult(toFire.argument, info, null);
            toFire.sendToTarget();
        } else {
            CallTracker tracker = new CallTracker();
            tracker.mInfo = info;
            tracker.mToFire = toFire;
            tracker.mMode = kModeOnDisconnected;
            info.registerForChangedEvent(tracker, kEventCallInfoChanged);
        }
    }
    
    static final void fireWhenConnected(CallInfo info, Event toFire)
    {
        // A call that ended without connecting also meets this, so waiters are not left pending on
        // a finished call.
        if (info.isDisconnected() || info.isActiveOrHeld()) {
            toFire.argument = new AsyncResult(toFire.argument, info, null);
            toFire.sendToTarget();
        } else {
            CallTracker tracker = new CallTracker();
            tracker.mInfo = info;
            tracker.mToFire = toFire;
            tracker.mMode = kModeOnConnected;
            info.registerForChangedEvent(tracker, kEventCallInfoChanged);
        }
    }
    
    public final boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        case kEventCallInfoChanged:
        {
            CallInfo info = (CallInfo) e.argument;
            // Change events for any other call are ignored.
            if (info == mInfo) {
                boolean shouldFire = false;
                switch (mMode)
                {
                case kModeOnDisconnected: shouldFire = info.isDisconnected(); break;
                case kModeOnConnected: shouldFire = (info.isDisconnected() || info.isActiveOrHeld()); break;
                }
                if (shouldFire) {
                    // Unregistering first stops further change events from reaching this tracker.
                    info.unregisterForChangedEvent(this);
                    if (mToFire != null) {
                        mToFire.argument = new AsyncResult(mToFire.argument, info, null);
                        mToFire.sendToTarget();
                        // Clearing the event means it is sent at most once, even if another change
                        // arrives.
                        mToFire = null;
                    }
                }
            }
            return true;
        }
        default:
            return super.receiveEvent(e);
        }
    }

    private CallInfo mInfo;
    private Event mToFire;
    private int mMode;
    
    /**
     * The event type passed to registerForChangedEvent and matched in receiveEvent.
     */
    private static final int kEventCallInfoChanged = 1;

    private static final int kModeOnDisconnected = 1;
    private static final int kModeOnConnected = 2;
}
