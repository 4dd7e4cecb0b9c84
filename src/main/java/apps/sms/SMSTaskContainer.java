/*
 * Carries one queued SMS task: its code, a replaceable payload, a retry policy with a fixed 5000
 * delay and at most five counted retries, and an optional callback event. Each true answer from
 * shouldRetry uses up one retry. taskFinished sends a copy of the callback with data 1 for success
 * or 0 otherwise.
 */
package apps.sms;

import danger.app.Event;

final class SMSTaskContainer implements SMSCommands
{
    private final int mTask;
    private Object mPayload;
    private final boolean mShouldRetry;
    private final int mRetryDelay;
    private int mRetryCount;
    private final Event mCallbackEvent;
    private boolean mShowDialog;

    private static final int MAX_RETRY_COUNT = 5;

    public SMSTaskContainer(int task, Object payload, boolean shouldRetry, Event callbackEvent)
    {
        mTask = task;
        mPayload = payload;
        mShouldRetry = shouldRetry;
        mRetryDelay = 5000;
        // Incremented each time shouldRetry allows a retry, up to MAX_RETRY_COUNT.
        mRetryCount = 0;
        mCallbackEvent = callbackEvent;
        mShowDialog = true;
    }

    public final void taskFinished(boolean succeeded)
    {
        // With no callback event, a finished task notifies no one.
        if(mCallbackEvent != null){
            //package up the event and send it off
            mCallbackEvent.data = (succeeded == true) ? 1 : 0;
            
            //we need to send a copy of the event
            Event ev = new Event(mCallbackEvent);
            ev.sendToTarget();
        }
    }
    public static final void taskStarted()
    {
    }

    public final int getTask()
    {
        return(mTask);
    }

    public final void setPayload(Object payload)
    {
        mPayload = payload;
    }
    public final Object getPayload()
    {
        return(mPayload);
    }

    public final boolean shouldRetry()
    {
        //
        //this task is always retried
        //
        if(mTask == 32863){
            // Task code 32863 is retried without limit and never touches the count.
            return(true);
        }
        else if (mShouldRetry == true && mRetryCount < MAX_RETRY_COUNT){
            // Because the count rises here, the sixth call on the same container returns false.
            mRetryCount++;
            return(true);
        }
    return(false);
    }
    public final int getRetryDelay()
    {
        return(mRetryDelay);
    }

    final void setShowDialog(boolean show){
    mShowDialog = show;
    }
    final boolean getShowDialog(){
    return(mShowDialog);
}
}
