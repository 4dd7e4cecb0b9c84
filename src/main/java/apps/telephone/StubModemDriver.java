/*
 * Simulates a phone modem in software: up to six calls live in a fixed slot array, and each
 * call-control method rewrites slot states or frees slots directly. By the code's own usage, state
 * 4 is a ringing incoming call, 2 a newly dialed outgoing call, 0 active and 1 held. Rings and
 * outgoing connects advance on delays: scheduleTimer hands a TimerContext to the private listener,
 * whose timer branch later updates the same slots and notifies the attached PhoneController with
 * an Event. The listener is also registered as the "debug-phone" provider, so IPC text commands
 * can ring or hang up simulated lines. Supplementary-service methods mostly log and complete the
 * caller's Event at once with canned results.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.phone.PhoneException;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

public final class StubModemDriver extends ModemDriver
{

/*[------------------------------------------------------------------------]*\
      INSTANCE VARIABLES
\*[------------------------------------------------------------------------]*/

    private final MyListener mListener;
    /**
     * Call slots: slot i holds the call whose index field is i + 1, and null marks a free slot.
     * The call-control methods and the listener read and rewrite these entries in place.
     */
    private final DriverCallInfo[] mDCIs = new DriverCallInfo[6];
    /**
     * Receives the driver's notification events; while it is null, sendEventToListener drops them.
     */
    PhoneController mPhoneController;

/*[------------------------------------------------------------------------]*\
      INSTANCE CONSTANTS
\*[------------------------------------------------------------------------]*/

    private static final int kMaxCalls = 6;
    /**
     * Delay in milliseconds both for an outgoing call to connect after dial and for the follow-up
     * timer scheduled once it connects.
     */
    private static final int kTimerValue = 5000;

    /**
     * Timer-context types that MyListener.receiveEvent switches on to decide what a fired timer
     * does with its mArg1.
     */
    private static final int kTC_TriggerRing = 2;
    private static final int kTC_AfterOutgoingPickedUp = 3;
    private static final int kTC_MTRingStops = 4;
    private static final int kTC_AfterConnecting = 5;
    private static final int kTC_AfterAnswer = 6;

    /**
     * The what code given to Registrar.registerProvider; receiveEvent treats an IPC event as a
     * debug command only when it carries this value.
     */
    private static final int kWhat_DebugPhoneService = 10;

/*[------------------------------------------------------------------------]*\
      INSTANCE METHODS
\*[------------------------------------------------------------------------]*/

    // Forwards an event to the phone controller, if one is attached.
    private final void sendEventToListener(Event e)
    {
        // Read once into a local so the null check and the send act on the same controller.
        PhoneController target = mPhoneController;
        if (target != null)
            target.sendEvent(e);
    }

    /**
     * Starts a new Timer that, after delay milliseconds, delivers a TimerContext of type tcType
     * carrying tcArg to mListener. Each call creates its own timer, so several can be pending for
     * the same slot at once.
     */
    private final void scheduleTimer(int delay, int tcType, Object tcArg)
    {
        TimerContext tc = new TimerContext(tcType);
        tc.mArg1 = tcArg;
        Timer t = new Timer(delay, false, mListener, tc);
        t.start();
    }

    /**
     * Places a new incoming call in the lowest free slot with state 4, notifies the controller,
     * and arranges for the ring to stop after 10000 ms unless it was answered or refused. Example:
     * slots 0 and 1 taken, slot 2 free, so the call gets index 3.
     */
    private final void startRinging(String phoneNumber)
    {
        int i;
        for (i = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] == null)
                break;
        }
        // i equals the array length only when the search loop ended without finding a null slot;
        // the ring is then only logged.
        if (i == mDCIs.length)
        {
            DEBUG.p("SimPhone: TriggerRing, but no more slots");
            return;
        }

        mDCIs[i] = new DriverCallInfo();
        mDCIs[i].index   = i + 1;
        mDCIs[i].state   = 4;
        mDCIs[i].isMT    = true;
        mDCIs[i].number  = phoneNumber;

        sendEventToListener(new Event(0));
        // The timer carries the call object itself so its handler can tell whether the slot still
        // holds this call.
        scheduleTimer(10000, kTC_MTRingStops, mDCIs[i]);
    }

/*[------------------------------------------------------------------------]*\
      Methods for Phone Service
\*[------------------------------------------------------------------------]*/

	public final void answer()
    {
        // Moves the ringing call in the lowest slot to active state 0 and schedules the
        // after-answer timer; with nothing ringing it only logs.
        int i;
        for (i = 0; i < mDCIs.length; i++)
        {
            if ((mDCIs[i] != null) && (mDCIs[i].state == 4))
            {
                mDCIs[i].state = 0;
                break;
            }
        }

        if (i == mDCIs.length)
        {
            DEBUG.p("ERROR: Phone.Answer called with no ringing calls");
            return;
        }

        // With the state no longer 4, the pending ring-stop timer for this call leaves its slot
        // alone.
        scheduleTimer(10000, kTC_AfterAnswer, mDCIs[i]);
    }

    /**
     * A negative line hangs up the first call found.
     */
	public final void hangup(int line) throws PhoneException
    {
        // line is a zero-based slot number here, unlike the one-based index field. With every slot
        // empty the negative case returns without error.
        if (line < 0)
        {
            for (int i = 0; i < mDCIs.length; i++)
            {
                if (mDCIs[i] != null)
                {
                    mDCIs[i] = null;
                    return;
                }
            }

        }
        else
        {
            // An out-of-range or empty slot raises PhoneException; hangupAsync swallows it.
            if ((line >= mDCIs.length) || (mDCIs[line] == null))
            {
                DEBUG.p("ERROR: Phone.Hangup: illegal line");
                throw new PhoneException(9);
            }
            // A conference member's slot is cleared before checkEndMpty counts the rest, so
            // removing one of two members drops the conference flag from the survivor.
            if (mDCIs[line].isMpty)
            {
                mDCIs[line] = null;
                checkEndMpty();
            }
            mDCIs[line] = null;
        }
    }

    /**
     * Clears every slot without notifying the controller, then always completes e.
     */
    public final void hangupAll(Event e)
    {
        for (int i = 0; i < mDCIs.length; i++)
            mDCIs[i] = null;
        e.sendToTarget();
    }

    /**
     * Completes e whether or not the hangup succeeded; an invalid line shows up only in the logged
     * message.
     */
    public final void hangupAsync(int line, Event e)
    {
        try {
            hangup(line);
        } catch (PhoneException ex) {
        }

        e.sendToTarget();
    }

	public final void hangupActivePickupHeld() throws PhoneException
    {
        // One pass both removes active calls and makes ringing calls (state 4 or 5) active; a call
        // switched to 0 is not revisited, so it survives the removal of the old active calls.
        boolean hadRinging = false;

        // First, hang up all active calls and pick up any ringing call,
        // remembering whether we found one.
        for (int i = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] == null)
                continue;

            if (mDCIs[i].state == 0)
            {
                mDCIs[i] = null;
            }
            else if ((mDCIs[i].state == 4) ||
                     (mDCIs[i].state == 5))
            {
                hadRinging = true;
                mDCIs[i].state = 0;
            }
        }

        // Held calls are resumed only when nothing was ringing; otherwise they stay held behind
        // the newly answered call.
        if (hadRinging)
            return;

        // If we didn't find any ringing calls, then the held calls
        // become active.
        for (int i = 0; i < mDCIs.length; i++)
            if ((mDCIs[i] != null) && (mDCIs[i].state == 1))
                mDCIs[i].state = 0;
    }

    /**
     * Frees the slot of the lowest ringing call without notifying the controller. The later
     * ring-stop timer finds the slot empty or reused and leaves it, but still sends its
     * notification.
     */
    public final void refuseIncomingCall()
    {
        int i;
        for (i = 0; i < mDCIs.length; i++)
        {
            if ((mDCIs[i] != null) && (mDCIs[i].state == 4))
            {
                mDCIs[i] = null;
                break;
            }
        }

        // With nothing to refuse it only logs; no exception is thrown.
        if (i == mDCIs.length)
        {
            DEBUG.p("ERROR: Phone.RefuseIncomingCall called with no ringing calls");
            return;
        }
    }

    public final void holdActivePickupHeld(Event done)
    {
        boolean hasIncoming = false;

        // Step 1.  Check for a ringing call so we know whether to pick
        // up that call or the held calls.
        for (int i = 0; i < mDCIs.length; i++)
        {
            if ((mDCIs[i] != null) && (mDCIs[i].state == 4))
                hasIncoming = true;
        }

        // Step 2.  Do the actual call state changing: the ringing call, or
        // else the held calls, to state 0, and active calls to state 1.
        for (int i = 0; i < mDCIs.length; i++)
        {
            // The else-if chain evaluates each slot once, so a call just made active by the first
            // two branches is not pushed back to held by the third. Example: held A and active B
            // with nothing ringing become active A and held B, a swap.
            if (hasIncoming &&
                (mDCIs[i] != null) && (mDCIs[i].state == 4))
            {
                mDCIs[i].state = 0;
            }
            else if (!hasIncoming &&
                (mDCIs[i] != null) && (mDCIs[i].state == 1))
            {
                mDCIs[i].state = 0;
            }
            else if ((mDCIs[i] != null) && (mDCIs[i].state == 0))
            {
                mDCIs[i].state = 1;
            }
        }

        // Post completion event back to our thread.
        if (done != null)
        {
            // Wraps the caller's original argument in an AsyncResult with no result and no error,
            // the success form used throughout this driver.
            done.argument = new AsyncResult(done.argument, null, null);
            done.sendToTarget();
        }
    }

    /**
     * Passing null skips the completion event.
     */
    public final void holdActivePickupHeld()
    {
        holdActivePickupHeld(null);
    }

    public final void holdAllExcept(int line, Event done)
    {
        // line is a zero-based slot; an invalid or empty slot throws a RuntimeException instead of
        // completing done.
        if ((line < 0) || (line >= mDCIs.length) || (mDCIs[line] == null))
        {
            DEBUG.p("ERROR: Phone.ResumeHoldOthers called with invalid line");
            throw new RuntimeException("StubModemDriver.HoldAllExcept: invalid line arg");
        }

        // Every call goes on hold first, then only the chosen slot is reactivated; that call
        // leaves any conference, and checkEndMpty clears the flag on a lone remaining member.
        for (int i = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] != null)
                mDCIs[i].state = 1;

        }

        mDCIs[line].state = 0;
        mDCIs[line].isMpty = false;
        checkEndMpty();

        // Post completion event back to our thread.
        if (done != null)
        {
            done.argument = new AsyncResult(done.argument, null, null);
            done.sendToTarget();
        }
    }

    public final void addHeldToConference(Event done)
    {
        // Held calls become active and both held and active calls get isMpty set; ringing and
        // outgoing calls are untouched.
        for (int i = 0; i < mDCIs.length; i++)
        {
            if ((mDCIs[i] != null) && (mDCIs[i].state == 1))
            {
                mDCIs[i].state = 0;
                mDCIs[i].isMpty = true;
            }
            else if ((mDCIs[i] != null) && (mDCIs[i].state == 0))
                mDCIs[i].isMpty = true;
        }

        // Post completion event back to our thread.
        if (done != null)
        {
            done.argument = new AsyncResult(done.argument, null, null);
            done.sendToTarget();
        }
    }

    public final void hangupCallsOnHold(Event done)
    {
        // Frees every held slot; active, ringing and outgoing calls remain, and the controller is
        // not notified.
        for (int i = 0; i < mDCIs.length; i++)
            if ((mDCIs[i] != null) && (mDCIs[i].state == 1))
                mDCIs[i] = null;

        // Post completion event back to our thread.
        if (done != null)
        {
            done.argument = new AsyncResult(done.argument, null, null);
            done.sendToTarget();
        }
    }

    /**
     * The delegate throws no checked exception, so the declared PhoneException never arises here.
     */
    public final void hangupCallsOnHold() throws PhoneException
    {
        hangupCallsOnHold(null);
    }

	public final void dial(String dialString, Event e)
    {
        dial(dialString);

        // Unlike the other completions, e goes through its target's sendEvent without an
        // AsyncResult wrapper, and it is sent even when no slot was free.
        if (e != null)
            e.target.sendEvent(e);
    }

    /**
     * Existing calls are put on hold before the free-slot search, so with all six slots full every
     * call ends up held and no new call is created.
     */
    private final void dial(String dialString)
    {

        // First, take all the lines on hold.
        for (int i = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] != null)
                mDCIs[i].state = 1;
        }

        // Now start an outgoing call.
        int i;
        for (i = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] == null)
                break;
        }
        if (i == mDCIs.length)
        {
            DEBUG.p("Phone.Dial: out of lines");
            return;
        }

        // The outgoing call sits in state 2 until the kTC_AfterConnecting timer fires 5000 ms
        // later and finds it still in its slot.
        mDCIs[i] = new DriverCallInfo();
        mDCIs[i].index   = i + 1;
        mDCIs[i].isMT    = false;
        mDCIs[i].state   = 2;
        mDCIs[i].number  = dialString;

        scheduleTimer(kTimerValue, kTC_AfterConnecting, mDCIs[i]);
    }

	public final void dialHoldFirst(String dialString, Event onComplete)
    {
        dial(dialString, onComplete);
    }

	public final void acknowledgeSIMInitiatedCall()
    {
    }

	/**
	 * Only logs the key, then delivers e to the current application rather than through e's own
	 * target.
	 */
	public final void dialDTMF(char key, Event e)
    {
        DEBUG.p(new StringBuffer("SimPhone.DialDTMF ").append(key).toString());
        Application.getCurrentApp().sendEvent(e);
    }

	public final void playCallWaitingTone(int lengthMsec)
    {
    }

    /**
     * Counts conference members and stops once two are seen, since the conference then stands.
     * Exactly one member means it has dissolved, so isMpty is cleared on every call; zero needs
     * nothing. Example: members in slots 1 and 4, slot 4 hung up, count is 1, slot 1 is cleared.
     */
    private final void checkEndMpty()
    {
        int mptyLines = 0;
        for (int i = 0; i < mDCIs.length; i++)
        {
            if (mptyLines == 2)
            {
                // Still more than one line, so no cleanup here.
                return;
            }

            if ((mDCIs[i] != null) &&
                (mDCIs[i].isMpty))
                mptyLines++;
        }
        if (mptyLines == 1)
        {
            // A single remaining line is no longer a conference.
            for (int i = 0; i < mDCIs.length; i++)
            {
                if (mDCIs[i] != null)
                    mDCIs[i].isMpty = false;
            }
        }
    }

	/**
	 * Two passes, one to size the result and one to fill it, return the occupied slots in slot
	 * order without gaps. Example: calls in slots 0 and 3 give a two-element array holding those
	 * same objects, so later state changes show through. No calls gives an empty array.
	 */
	public final DriverCallInfo[] getActiveCallInfos()
    {
        int i;
        int count = 0;

        for (i = 0; i < mDCIs.length; i++)
            if (mDCIs[i] != null)
                count++;

        DriverCallInfo[] ret = new DriverCallInfo[count];
        for (i = 0, count = 0; i < mDCIs.length; i++)
        {
            if (mDCIs[i] != null)
                ret[count++] = mDCIs[i];
        }

        return ret;
    }

/*[------------------------------------------------------------------------]*\
      Methods for Call Forwarding
\*[------------------------------------------------------------------------]*/

    /*
     * Returns no number for reason 0; otherwise returns the voicemail
     * number for the current SIM.
     */
	public final String getCallForwardingNumber(int reason, boolean[] outEnabled)
        throws PhoneException
    {
        // For reason 0, outEnabled is left untouched; any other reason needs outEnabled to have at
        // least one element.
        if (reason == 0)
            return null;

        // Report forwarding as enabled.
        outEnabled[0] = true;

        // Just return the voicemail number for this SIM.
        return Hardware.getPhoneInterface().getVoiceMailboxNumber();
    }

	public final void setCallForwardingNumber(int reason,
                                              String phoneNumber,
                                              boolean enabled)
        throws PhoneException
    {
        String reasonString;

        // Reason codes 0 to 3 are named only for the log line; any other value logs as invalid.
        switch (reason)
        {
            case 0:
                reasonString = "Unconditional";
                break;
            case 1:
                reasonString = "Busy";
                break;
            case 2:
                reasonString = "Unanswered";
                break;
            case 3:
                reasonString = "OutOfRange";
                break;
            default:
                reasonString = "<invalid>";
                break;
        }

        DEBUG.p(new StringBuffer("SetCallForwardingNumber: ")
                .append(reasonString).append(' ')
                .append(phoneNumber).append(' ')
                .append(enabled).toString());

        // Reached for every input, so setting a forwarding number fails each time.
        throw new PhoneException(9);
    }

	public final void enableFacility(String facility, String password, int serviceClass, Event doneEvent)
    {
        // Nothing is stored, so interrogateFacility does not reflect an enable or disable done
        // here.
        DEBUG.p(new StringBuffer("EnableFacility: ").append(facility).append(' ')
                .append(password).append(' ')
                .append(serviceClass).toString());

        if (doneEvent != null)
        {
            doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
            doneEvent.sendToTarget();
        }
    }

	public final void disableFacility(String facility, String password, int serviceClass, Event doneEvent)
    {
        // Logged and completed as a success with no stored effect, like enableFacility.
        DEBUG.p(new StringBuffer("DisableFacility: ").append(facility).append(' ')
                .append(password).append(' ')
                .append(serviceClass).toString());

        if (doneEvent != null)
        {
            doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
            doneEvent.sendToTarget();
        }
    }

	public final void interrogateFacility(String facility, int serviceClass, Event doneEvent)
    {
        DEBUG.p(new StringBuffer("InterrogateFacility: ").append(facility).append(' ')
                .append(serviceClass).toString());

        // The same answer comes back for any facility or service class.
        if (doneEvent != null)
        {
            doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
            doneEvent.data     = 1; // voice only, on
            doneEvent.sendToTarget();
        }
    }

	public final void changeFacilityPassword(String facility, String oldPW, String newPWa, String newPWb, Event doneEvent)
    {
        // Completes as a success for any password values.
        DEBUG.p(new StringBuffer("ChangeFacilityPassword: ").append(facility).append(' ')
                .append(oldPW).append(' ')
                .append(newPWa).toString());

        if (doneEvent != null)
        {
            doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
            doneEvent.sendToTarget();          
        }
    }

/*[------------------------------------------------------------------------]*\
      CLIP/CLIR
\*[------------------------------------------------------------------------]*/

    /*
     * We return two items in an int[], status and class.
     */
    public final void interrogateCLIP(Event doneEvent)
    {
        if (doneEvent != null)
        {
            int[] myResult = new int[2];
            myResult[0] = 0;
            myResult[1] = 1;

            // The result array travels in the AsyncResult's second field while the caller's
            // argument stays in the first.
            doneEvent.argument = new AsyncResult(doneEvent.argument, myResult, null);
            doneEvent.sendToTarget();
        }
    }

    /*
     * We return two items in an int[], n and m.
     */
    public final void interrogateCLIR(Event doneEvent)
    {
        if (doneEvent != null)
        {
            int[] myResult = new int[2];
            myResult[0] = 0;
            myResult[1] = 4;               // temporary default/permanent

            // Same layout as interrogateCLIP: the caller's argument first, the two-int result
            // second.
            doneEvent.argument = new AsyncResult(doneEvent.argument, myResult, null);
            doneEvent.sendToTarget();
        }
    }

/*[------------------------------------------------------------------------]*\
      Call waiting
\*[------------------------------------------------------------------------]*/

	public final void activateCallWaiting(int service_class, Event doneEvent)
    {
    	// Completes at once as a success; nothing is stored, so interrogateCallWaiting keeps
    	// giving the same answer.
    	if (doneEvent != null)
    	{
    		doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
    		doneEvent.sendToTarget();
    	}
    }

	
	public final void deactivateCallWaiting(int service_class, Event doneEvent)
    {
    	if (doneEvent != null)
    	{
    		doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
    		doneEvent.sendToTarget();
    	}
    }

	public final void interrogateCallWaiting(Event doneEvent)
    {
    	if (doneEvent != null)
    	{
    		// The result is a Vector holding one CallForwardingControlResponse marked active for
    		// service class 1.
    		Vector results = new Vector();
            CallForwardingControlResponse resp = new CallForwardingControlResponse();
            resp.active = true;
            resp.service_class = 1;
            results.addElement(resp);
    		doneEvent.argument = new AsyncResult(doneEvent.argument, results, null);
    		doneEvent.sendToTarget();
    	}
    }



/*[------------------------------------------------------------------------]*\
      Call Forwarding
\*[------------------------------------------------------------------------]*/

	public final void callForwardingControl(int reason, int mode, String number, int service_class, int time, Event doneEvent)
    {
    	if (doneEvent != null)
    	{
    		// Mode 2 returns a one-element Vector describing an active forward; every other mode
    		// completes as a plain success with nothing stored.
    		if (mode == 2)
        	{
    			// if we're "querying" for status, return some fake data
    			Vector results = new Vector();
                CallForwardingControlResponse resp = new CallForwardingControlResponse();
                resp.active = true;
                resp.service_class = 1;
                resp.number = "+18005551212";
                resp.toa = 145;
                results.addElement(resp);
    			doneEvent.argument = new AsyncResult(doneEvent.argument, results, null);
        	}
    		else
    		{
    			// we're "enabling" or "disabling"
    			doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
    		}
    		doneEvent.sendToTarget();
    	}
    }

/*[------------------------------------------------------------------------]*\
      ACM/AMM
\*[------------------------------------------------------------------------]*/

    public final void getACM(Event done)
    {
        if (done != null)
        {
            // (char) -1 converts to 65535, the largest char value, so the reported value is 65535.
            done.argument = new AsyncResult(done.argument, new Integer((char) -1), null);
            done.sendToTarget();
        }
    }

    public final void getAMM(Event done)
    {
        if (done != null)
        {
            // Same 65535 value as getACM.
            done.argument = new AsyncResult(done.argument, new Integer((char) -1), null);
            done.sendToTarget();
        }
    }

    public final void clearACM(String pin2,Event done)
    {
        if(done != null)
        {
            // Reports failure: the error field holds a bare Throwable, and unlike the success
            // paths the caller's original argument is not carried into the first field.
            done.argument = new AsyncResult(null, null , new Throwable());
            done.sendToTarget();
        }
    }

    public final void setAMM(int amm, String pin2, Event done)
    {
        // assume failure
        if(done != null)
        {
            // Same failure form as clearACM, for any amm and pin2.
            done.argument = new AsyncResult(null, null , new Throwable());
            done.sendToTarget();
        }
    }


/*[------------------------------------------------------------------------]*\
      CLIP/CLIR
\*[------------------------------------------------------------------------]*/

    public final void activateCLIP(Event e)
    {
        if(e != null)
        {
            // Success form with no result, as for the other settings calls.
            e.argument = new AsyncResult(e.argument, null , null);
            e.sendToTarget();
        }
    }

    public final void deactivateCLIP(Event e)
    {
        if(e != null)
        {
            e.argument = new AsyncResult(e.argument, null , null);
            e.sendToTarget();
        }
    }

    public final void CLIRSendID()
    {
    }

    public final void CLIRHideID()
    {
    }

/*[------------------------------------------------------------------------]*\
      USSD
\*[------------------------------------------------------------------------]*/

    public final void sendUSSD(String ussdString, Event e)
    {
        if (e != null)
        {
            // Completes immediately as a success; no USSD reply follows from this driver.
            e.argument = new AsyncResult(e.argument, null , null);
            e.sendToTarget();
        }

    }

    public final void cancelUSSD()
    {
    }

/*[------------------------------------------------------------------------]*\
      Misc methods
\*[------------------------------------------------------------------------]*/

    public final int getHangupCauseCode() throws PhoneException
    {
        // The same fixed code is returned however the last call ended.
        return 16;
    }

    public final void onAppQuit()
    {
    }

    public final void debugSendATCommand(String command)
    {
    }

/*[------------------------------------------------------------------------]*\
      MyListener
\*[------------------------------------------------------------------------]*/

    static final class MyListener extends Listener
    {
        /**
         * MyListener is static, so this field is its only route to the driver's slots and private
         * helpers.
         */
        final StubModemDriver driver;

        public final boolean receiveEvent(Event e)
        {
            switch (e.type)
            {
                // Timer firings: the argument is the TimerContext that scheduleTimer attached.
                case -26:
                {
                    TimerContext tc = (TimerContext)e.argument;
                    switch (tc.mType)
                    {
                        // The connect handler schedules this with a null mArg1, and nothing
                        // further happens when it fires.
                        case kTC_AfterOutgoingPickedUp:
                        {
                            DriverCallInfo dci = (DriverCallInfo)tc.mArg1;
                            break;
                        }
                        case kTC_TriggerRing:
                        {
                            // Starts an incoming call for the number carried in mArg1.
                            String num = (String)tc.mArg1;
                            driver.startRinging(num);
                            break;
                        }
                        case kTC_MTRingStops:
                        {
                            // If the line was answered, then the line entry will
                            // have been freed already, or reused.
                            DriverCallInfo dci = (DriverCallInfo)tc.mArg1;
                            // dci.index - 1 is the slot the call was created in. Example: a call
                            // in slot 0 is refused and a new call is dialed into slot 0; the timer
                            // sees a different object and leaves it. Only a call still ringing in
                            // its own slot is dropped as unanswered.
                            if ((dci == driver.mDCIs[dci.index - 1]) &&
                                (dci.state == 4))
                                driver.mDCIs[dci.index - 1] = null;
                            // Sent after every ring timeout, whether or not a slot was freed.
                            driver.sendEventToListener(new Event(1));
                            break;
                        }
                        case kTC_AfterConnecting:
                        {
                            DriverCallInfo dci = (DriverCallInfo)tc.mArg1;
                            // A call hung up or replaced before connecting is no longer in its
                            // slot, so the stale timer must not make it active.
                            if (dci == driver.mDCIs[dci.index - 1])
                            {
                                dci.state = 0;
                                driver.scheduleTimer(kTimerValue, kTC_AfterOutgoingPickedUp, null);
                                // Tell the phone controller that the call list changed.
                                driver.sendEventToListener(new Event(1));
                            }
                            break;
                        }
                        case kTC_AfterAnswer:
                        {
                            DriverCallInfo dci = (DriverCallInfo)tc.mArg1;
                            break;
                        }
                    }
                }
                break;

                case -34:
                    // The command text is the usb_data byte array decoded with the platform
                    // default charset.
                    if (e.what == kWhat_DebugPhoneService)
                    {
                        IPCMessage msg = ((IPCIncoming)e.argument).getMessage();
                        String what = new String(msg.findByteArray("usb_data"));
                        if (what.startsWith("hangup"))
                        {
                            // Format is "hangup N" with N a one-based line: "hangup 2" parses 2
                            // and clears slot 1. No space, or N below 1, does nothing.
                            int pos = what.indexOf(' ');
                            if (pos > 0)
                            {
                                int line = StringUtils.toInt(what, pos + 1);
                                if (line > 0)
                                {
                                    DEBUG.p(new StringBuffer("Hanging up line ")
                                            .append(line).toString());
                                    driver.mDCIs[line - 1] = null;
                                    // Tell the phone controller that the call
                                    // list changed.
                                    driver.sendEventToListener(new Event(1));
                                }
                            }
                        }
                        else if (what.startsWith("PTT-hangup"))
                        {
                            // Holds the array's monitor for the scan, clearing each slot whose
                            // number PTTServices.isPushToTalk accepts and notifying once per
                            // cleared call.
                            synchronized (driver.mDCIs)
                            {
                                for (int i = 0; i < driver.mDCIs.length; i++)
                                {
                                    if ((driver.mDCIs[i] != null) &&
                                        (driver.mDCIs[i].number != null) &&
                                        PTTServices.isPushToTalk(driver.mDCIs[i].number))
                                    {
                                        DEBUG.p(new StringBuffer("Hanging up line ").append(i + 1).toString());
                                        driver.mDCIs[i] = null;
                                        driver.sendEventToListener(new Event(1));
                                    }
                                }
                            }
                        }
                        else if (what.startsWith("ring"))
                        {
                            // Each ring command goes through startRinging, so the slot search and
                            // ring-stop timer apply as for any incoming call.
                            driver.startRinging("18005551212");
                        }
                        else if (what.startsWith("PTT-private-ring"))
                        {
                            driver.startRinging("0077700100223033");
                        }
                        else if (what.startsWith("PTT-group-ring"))
                        {
                            driver.startRinging("0077700100223044");
                        }
                    }
                    break;

                default:
                    // Other event types go to the base Listener; the handled types return true
                    // even when no command or timer type matched.
                    return super.receiveEvent(e);
            }

            return true;
        }

        MyListener(StubModemDriver driver)
        {
            this.driver = driver;
        }
    }

/*[------------------------------------------------------------------------]*\
      Constructors
\*[------------------------------------------------------------------------]*/

    public StubModemDriver()
    {
        mListener = new MyListener(this);
        // Registering under kWhat_DebugPhoneService is what routes debug IPC messages into the
        // listener's IPC branch.
        Registrar.registerProvider("debug-phone", mListener, kWhat_DebugPhoneService);
    }

}
