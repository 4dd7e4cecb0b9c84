/*
 * Builds modem AT command strings for calls, supplementary services, USSD and charge counters, and
 * sends them through an ATDriver either synchronously, with errors rethrown as PhoneException or
 * ignored, or asynchronously with a completion Event. Most asynchronous requests wrap the caller's
 * event in an internal Event aimed at DriverListener. When the command finishes, the listener
 * reads the ATDriverAsyncResult, parses the response and re-sends the caller's event with an
 * AsyncResult as its argument. The constructor picks the AT channel: the shared system driver when
 * radio feature 1 is supported, otherwise a private PhoneATDriver; in both cases channel
 * availability runs the init command sequence and channel close forwards mResetEvent. Two fields
 * carry state across calls: mDitchCallIfStillRinging links answer() to the next
 * getActiveCallInfos(), and mOverrideHangupCause links a failed dial to the next
 * getHangupCauseCode().
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.system.phone.ATCancelable;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.ATDriverError;
import danger.system.phone.ATDriverTimeoutError;
import danger.system.phone.GSMStrings;
import danger.system.phone.ModemErrorResult;
import danger.system.phone.Phone;
import danger.system.phone.PhoneException;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.List;
import java.util.Vector;

/**
	PhoneModemDriver extends the ModemDriver class.  It can also check for errors and try a retry.
*/
public final class PhoneModemDriver extends ModemDriver {
	
	/**
	 * The AT channel that every command in this class goes through, set once in the constructor;
	 * getActiveCallInfos also uses it as its lock object.
	 */
	final ATDriver mAT;
	/**
	 * Receives every internal completion event and the channel available and close events, then
	 * forwards results to the caller's events.
	 */
	private final DriverListener mListener;

    /**
     * Hangup cause set by the dial completion handler for a few exact modem error texts; 0 means
     * none is pending, and getHangupCauseCode returns a nonzero value once and then resets it.
     */
    private int mOverrideHangupCause;
    
    /**
     * Set after a failed answer on command set 1; while set, the next getActiveCallInfos hangs up
     * the first call it finds in state 4, and an empty +CLCC list clears it.
     */
    private boolean mDitchCallIfStillRinging;

	/**
	 * Event type codes that select a branch in DriverListener.receiveEvent; each async request
	 * tags its wrapper Event with one of them.
	 */
	private final static int kEventDialCompleted 			= 0;
	private final static int EVENT_INIT_MODEM 				= 1;
		
	private final static int kEvent_AsyncNoResponseDone 	= 2;
	private final static int kEvent_InterrogateFacilityDone = 3;
	private final static int kEvent_InterrogateCLIPDone 	= 4;
	private final static int kEvent_InterrogateCLIRDone 	= 5;
	private final static int kEvent_CFQueryDone 			= 6;
	private final static int kEvent_GetACMDone 				= 7;
	private final static int kEvent_GetAMMDone 				= 8;
	private final static int kEvent_CWQueryDone				= 9;
	
	private final static int EVENT_ON_CHANNEL_CLOSE			= 10;
	
	/**
	 * Handle returned by the most recent sendUSSD; each sendUSSD replaces it and each cancelUSSD
	 * clears it.
	 */
	private ATCancelable mUSSDCancellation;

    /**
     * Sends "A" synchronously; any ATDriverError other than the ModemErrorResult handled below is
     * ignored, so the caller never sees a failed answer.
     */
    public final void answer() {
        try {
            mAT.sendATCommand("A", true);
    	} catch (ModemErrorResult er) {
    		// on the TI command set, a failed answer that isn't "NO CARRIER" is retried once
            if ((Hardware.getPhoneInterface().getATCommandSet() == 1)
                && !er.response.equals("NO CARRIER")) {
                // Waits 250 ms before the single retry; the retry's own error is ignored, and the
                // report and the flag below are set whether or not the retry succeeds.
                try { Thread.sleep(250); } catch (InterruptedException ex) {}
                try {
                    mAT.sendATCommand("A", true);
                } catch (ATDriverError retryError) {
                }
                // file bug report
                IPCMessage msg = new IPCMessage();
                msg.addItem("title", "xbugger #496 encountered");
                msg.addItem("event", "xbug-496");
                SysApp.reportRadioErrorCondition(msg);
                // set flag: if the incoming call is still incoming after the next +CLCC,
                // just ditch it immediately
                mDitchCallIfStillRinging = true;
            }
    	} catch (ATDriverError er) {}
    }

    /**
     * A negative fLine hangs up with plain "H"; otherwise the line index is turned into a 1-based
     * call number after "+CHLD=1". Every ATDriverError is swallowed here, so the shown code never
     * throws PhoneException.
     */
    public final void hangup(int fLine) throws PhoneException {
        try {
            if (fLine < 0) {
                mAT.sendATCommand("H", true);
        	} else {
    			// Line index 0 gives "+CHLD=11" and line index 2 gives "+CHLD=13".
    			String command = "+CHLD=1" + (fLine+1);
        		mAT.sendATCommand(command);
        	}
        } catch (ATDriverError er) {
        }
	}
    
    
    /**
     * Hands fDoneEvent straight to ATDriver instead of wrapping it for DriverListener, so its
     * argument is whatever ATDriver supplies, not an AsyncResult.
     */
    public final void hangupAll(Event fDoneEvent) {
        mAT.sendATCommandDialCommandAsync("H", fDoneEvent);
    }
    
    /**
     * Same line numbering as hangup(int), but asynchronous; like hangupAll the done event goes to
     * ATDriver unwrapped.
     */
    public final void hangupAsync(int fLine, Event doneEvent) {
        if (fLine < 0) {
            mAT.sendATCommandDialCommandAsync("H", doneEvent);
        } else {
            String command = "+CHLD=1" + (fLine+1);
            mAT.sendATCommandDialCommandAsync(command, doneEvent);
        }
    }
    
	/**
	 * Sends "+CHLD=1" synchronously; unlike hangup(int), errors reach the caller as
	 * PhoneException.
	 */
	public final void hangupActivePickupHeld() throws PhoneException {
        try {
            mAT.sendATCommand("+CHLD=1");
        } catch (ATDriverError er) {
            throw new PhoneException(er);
        }
	}
    
    /**
     * Sends "+CHLD=0", the same command as hangupCallsOnHold, and rethrows errors as
     * PhoneException.
     */
    public final void refuseIncomingCall() throws PhoneException {
        try {
            mAT.sendATCommand("+CHLD=0");
        } catch (ATDriverError er) {
            throw new PhoneException(er);
        }
    }

    /**
     * The asynchronous form goes through kEvent_AsyncNoResponseDone, so fDoneEvent receives an
     * AsyncResult whose exception is set on failure.
     */
    public final void holdActivePickupHeld(Event fDoneEvent) {
        mAT.sendATCommandDialCommandAsync("+CHLD=2", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, fDoneEvent));
	}

    public final void holdActivePickupHeld() throws PhoneException {
        try {
            mAT.sendATCommand("+CHLD=2");
        } catch (ATDriverError er) {
            throw new PhoneException(er);
	    }
    }

    /**
     * A negative index is rejected before anything is sent; index 0 sends "+CHLD=21", index 1
     * sends "+CHLD=22".
     */
    public final void holdAllExcept(int which, Event doneEvent) {
        if (which < 0) {
            throw new RuntimeException("PhoneModemDriver: line arg out of range");
        } else {
            mAT.sendATCommandDialCommandAsync("+CHLD=2" + (which+1), new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, doneEvent));
        }
    }
	
	/**
		Add the held call to the conference.  Completion is reported through fDoneEvent.
	*/
	public final void addHeldToConference(Event fDoneEvent) {
    	// The caller's event is forwarded by the kEvent_AsyncNoResponseDone branch with an
    	// AsyncResult carrying any error.
    	mAT.sendATCommandDialCommandAsync("+CHLD=3", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, fDoneEvent));
	}
    
    /**
     * Asynchronous "+CHLD=0"; the outcome reaches fDoneEvent as an AsyncResult.
     */
    public final void hangupCallsOnHold(Event fDoneEvent) {
        mAT.sendATCommandDialCommandAsync("+CHLD=0", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, fDoneEvent));
    }
    
	public final void hangupCallsOnHold() throws PhoneException {
        try {
            mAT.sendATCommand("+CHLD=0");
        } catch (ATDriverError er) {
            throw new PhoneException(er);
	    }
    }

    /**
     * The number is validated with dial rules, so a ';' throws IllegalArgumentException before
     * sending; "12345" becomes "D12345;". Completion passes through kEventDialCompleted, which may
     * set mOverrideHangupCause before forwarding the error.
     */
    public final void dial(String phoneNumber, Event callback) {
        mAT.sendATCommandDialCommandAsync("D" + checkATString(phoneNumber, true) + ';', new Event(mListener, kEventDialCompleted, 0, 0, callback));
    }
    
    /**
     * Queues "+CHLD=2" with no completion event, then the dial; a failure of the hold step is not
     * reported to callback, which only sees the dial's result.
     */
    public final void dialHoldFirst(String number, Event callback) {
        mAT.sendATCommandDialCommandAsync("+CHLD=2", null);
        mAT.sendATCommandDialCommandAsync("D" + checkATString(number, true) + ';', new Event(mListener, kEventDialCompleted, 0, 0, callback));
    }
	
	/**
		Acknowledges a SIM initiated call.  On the TI command set the call is answered; 
		on other command sets nothing is sent.
	*/	
	public final void acknowledgeSIMInitiatedCall() {
        System.err.println("PhoneModemDriver: +AcknowledgeSIMInitiatedCall");
        
        // Only command set 1 answers the call through answer(); every other command set sends
        // nothing and just logs.
        switch (Hardware.getPhoneInterface().getATCommandSet()) {
            case 1:
                answer();
                break;

            default:
                break;
        }
        System.err.println("PhoneModemDriver: -AcknowledgeSIMInitiatedCall");
	}
    
    /**
     * Accepts only the digits and '#' or '*'; letters are treated as invalid and nothing is sent.
     */
    public final void dialDTMF(char dtmfDigit, Event eDone) 
    {              
    	// Make sure the composite character is a DTMF.  If not just return.
    	if (!Character.isDigit(dtmfDigit) && dtmfDigit != '#' && dtmfDigit != '*')
    	{
    	  // The done event is still delivered for an invalid digit, so a caller waiting on it goes
    	  // on; a null eDone is allowed.
    	  if (eDone != null)
            Application.getCurrentApp().sendEvent(eDone);
    	  return;
    	}
    	
        String atCommand;
        // The switch has only a default branch, so every command set sends "+VTS=<digit>", for
        // example "+VTS=5".
        switch (Hardware.getPhoneInterface().getATCommandSet()) {
            default:
                atCommand = "+VTS=" + dtmfDigit;
                // eDone is given to ATDriver unwrapped, so it does not receive an AsyncResult.
                mAT.sendATCommandDialCommandAsync(atCommand, eDone);
                break;
        }
    }
    
    public final void playCallWaitingTone(int fMsecLength) {
        // fMsecLength is appended unchecked, for example 500 gives "+STTONE=1,7,500"; no
        // completion event is requested.
        mAT.sendATCommandDialCommandAsync("+STTONE=1,7," + fMsecLength, null);
    }
    
	/**
		Sends the CLIR command to make it NOT hide our Phone number when we're making calls.
	*/
	public final void CLIRSendID() {
    	// The wrapper carries a null caller event, so kEvent_AsyncNoResponseDone returns at once
    	// and the outcome is discarded.
    	mAT.sendATCommandDialCommandAsync("+CLIR=2", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, null));
	}
	
	/**
		Sends the CLIR command to make it hide our Phone number when we're making calls.
	*/
	public final void CLIRHideID() {
    	// Like CLIRSendID, the result is not reported to anyone.
    	mAT.sendATCommandDialCommandAsync("+CLIR=1", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, null));
	}
	
	/**
		activateCLIP() takes a finished message in order to know who to deliver the event to
		upon completion.  The finished message is just an event that will get delivered.
	*/
	public final void activateCLIP(Event fDoneEvent) {
    	// Uses sendATCommandAsync rather than the dial command variant used by the call control
    	// methods; the result arrives as an AsyncResult through kEvent_AsyncNoResponseDone.
    	mAT.sendATCommandAsync("+CLIP=1", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, fDoneEvent));
	}

	/**
		deactivateCLIP() takes a finished message in order to know who to deliver the event to
		upon completion.  The finished message is just an event that will get delivered.
	*/	
	public final void deactivateCLIP(Event fDoneEvent) {
    	// Mirrors activateCLIP with mode 0.
    	mAT.sendATCommandAsync("+CLIP=0", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, fDoneEvent));
	}
	
	/**
		+CLCC: retried up to five times on a timeout
	*/
	public final DriverCallInfo[] getActiveCallInfos() 
        throws PhoneException
    {
        // set to true when exactly one call is flagged as multiparty
		String[] responses = null;
        // Up to five +CLCC attempts are made; a timeout retries, and any other ATDriverError ends
        // the method with PhoneException. Each response line is parsed by
        // DriverCallInfo.newFromCLCCLine, and lines that parse to null are dropped.
        boolean clearMultiPartyFlag = false;
        
        for (int tries = 0; tries < 5; ++tries) {
            try {
                // there's nothing stopping another client from sending AT commands
                // via -sendATCommand, so we should synchronize here
                synchronized (mAT) {
                    // force the AT driver to resync on a short timeout in case the responses
                    // coming in don't match what we expect
                    mAT.setNextCommandResyncOnShortTimeout();
                    // The resync flag only affects the next command, so setting it and sending
                    // +CLCC share one synchronized block on mAT.
                    responses= mAT.sendATCommandGetMultilineResponse("+CLCC", "+CLCC:");
                }
                break;  // if successfull, break out of the loop

            } catch (ATDriverTimeoutError e) {
                continue;  // retry on a timeout

            } catch (ATDriverError er) {
                throw new PhoneException(er);
            }
        }
        
        // Five timeouts in a row leave responses null, and the caller gets a timeout wrapped in
        // PhoneException.
        if (responses == null) {
            throw new PhoneException(new ATDriverTimeoutError());
        }
		
        Vector callList = new Vector();
		
        // An empty list means no call is left ringing, so a pending hangup is no longer needed.
        if ((responses.length == 0) && mDitchCallIfStillRinging) {
            mDitchCallIfStillRinging = false;
        }
        
        int countMultiParty = 0;
		for (int i = 0; i < responses.length; i++) {
            DriverCallInfo info = DriverCallInfo.newFromCLCCLine(responses[i]);
            // While the flag is set, the first call in state 4 is hung up with "H", left out of
            // the result, and the flag is cleared; later state 4 calls are kept.
            if (mDitchCallIfStillRinging && (info != null) && (info.state == 4)) {
                mDitchCallIfStillRinging = false;
                try {
                    mAT.sendATCommand("H");
                } catch (ATDriverError er) {
                    // ignore the errors for "NO CARRIER"
                }
            } else if (info != null) {
                callList.addElement(info);
                if (info.isMpty) ++countMultiParty;
            }
		}
        // A single multiparty entry clears the flag on every returned call: with two calls and one
        // flagged, both come back false; with two flagged, both stay true.
        if (countMultiParty == 1) clearMultiPartyFlag = true;

		DriverCallInfo[] ret = new DriverCallInfo[callList.size()];
		for (int i = 0; i < ret.length; i++) {
            ret[i] = (DriverCallInfo) callList.elementAt(i);
            if (clearMultiPartyFlag) ret[i].isMpty = false;
        }

		return ret;
	}
	
	/**
	 * Strips only an exact "at" or "AT" prefix, so "AT+CSQ" sends "+CSQ" while "At+CSQ" is sent
	 * unchanged; the text is not passed through checkATString.
	 */
	public final void debugSendATCommand(String command) {
        // strip a leading "at"/"AT" prefix
        String realCommand;
        if (command.startsWith("at") || command.startsWith("AT")) {
            realCommand = command.substring(2);
        } else {
            realCommand = command;
        }
        try {
            mAT.sendATCommand(realCommand);
        } catch (ATDriverError ex) {
            // ignore everything, this is just a debug command
        }
	}
    
    /**
     * Queries forwarding for reason with mode 2 and parses each line as status, class, number,
     * type and time. The first line whose class has bit 1 set decides the result; active[0] gets
     * status == 1 and may be null. With no matching line, or no number field, the result is null
     * and active[0] false.
     */
    public final String getCallForwardingNumber(int reason, boolean[] active) throws PhoneException {
        String number = null;
        try {
            String[] responses = mAT.sendATCommandGetMultilineResponse("+CCFC=" + reason + ",2", "+CCFC:");
            // An empty response list returns null and reports inactive, before any parsing.
            if (responses.length == 0) {
                // this may indicate that call forwarding of any type is off, so return nil
                if (active != null) active[0] = false;
                return null;
            }

            for (int i = 0; i < responses.length; i++) {
                List/*<Object>*/ results = ATDriver.parseResponseLine("iisii", responses[i]);
                // Class 7 and class 1 pass this test, class 4 does not; a line "1,1,\"12345\",145"
                // yields active true and "+12345".
                if (results.size() >= 2 && (((Integer) results.get(1)).intValue() & 1) == 1) {
                    if (results.size() >= 3) {
                        if (active != null) {
                            boolean enabled = (((Integer) results.get(0)).intValue() == 1);
                            active[0] = enabled;
                        }

                        number = (String) results.get(2);
                        // if it is an international number, it will be missing the +, so let's add that
                        if (results.size() >= 4 && ((Integer) results.get(3)).intValue() == 145 &&
                            number != null && number.length() > 0 && (number.charAt(0) != '+')) {
                            number = "+" + number;
                        }
                        return number;
                    } else {
                        if (active != null) active[0] = false;
                        return null;
                    }
                }
            }
        } catch (ATDriverError er) {
            throw new PhoneException(er);
        }

        if (active != null) {
            active[0] = false;
        }
        return null;
    }
    
    /**
     * Registers the number (mode 3) or erases it (mode 4 when destination is null or empty), then
     * enables (mode 1) or disables (mode 0). Reason 0, "12345" and enable gives
     * "+CCFC=0,3,\"12345\"" then "+CCFC=0,1".
     */
    public final void setCallForwardingNumber(int reason, String destination, boolean enable) throws PhoneException {
        try {
            boolean tolerateDisableFailure = false;
            
            if (destination == null || destination.length() == 0) {
                mAT.sendATCommand("+CCFC=" + reason + ",4");
                // After an erasure, a modem error from the following disable is swallowed, because
                // the disable step below reads this flag.
                tolerateDisableFailure = true;
            } else {
                StringBuffer command = new StringBuffer("+CCFC=");
                command.append(reason);
                command.append(",3,\"");
                command.append(checkATString(destination, false));
                command.append('"');
                mAT.sendATCommand(command.toString());
            }
            
            if (enable) {
                mAT.sendATCommand("+CCFC=" + reason + ",1");
                return;
            } else {
                try {
                    mAT.sendATCommand("+CCFC=" + reason + ",0");
                } catch (ModemErrorResult ex) {
                    if (tolerateDisableFailure) {
                        return;
                    } else {
                        // Without a prior erasure, a failed disable is rethrown and wrapped as
                        // PhoneException by the outer catch.
                        throw ex;
                    }
                }
                return;
            } 
        } catch (ATDriverError er) {
            throw new PhoneException(er);
        }
    }
    
	/** 
		Activate a facility.  With the TI command set and service class 7 the 
		service class is left out of the command.
	*/
	public final void enableFacility(String facility, String password, int serviceClass, Event completionEvent) {
		// Return values are discarded; these calls only validate, throwing
		// IllegalArgumentException before anything is sent.
		checkATString(facility, false);
		checkATString(password, false);
		String command;
        
		// Class 7 on command set 1 leaves the class field out; facility "SC", password "1234",
		// class 1 gives "+CLCK=\"SC\",1,\"1234\",1".
		if (serviceClass == 7 &&
               Hardware.getPhoneInterface().getATCommandSet() == 1) {
            command = "+CLCK=\"" + facility + "\",1,\"" + password + "\"";
			mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
            
		} else {
			command = "+CLCK=\"" + facility + "\",1,\"" + password + "\"," + serviceClass;
			mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
		}
	}
       
	/** 
		Deactivate a facility.  With the TI command set and service class 7 the 
		service class is left out of the command.
	*/
	public final void disableFacility(String facility, String password, int serviceClass, Event completionEvent) {
		// Same validation and class rule as enableFacility, with mode 0 instead of 1.
		checkATString(facility, false);
		checkATString(password, false);
		String command;

		if (serviceClass == 7 &&
               Hardware.getPhoneInterface().getATCommandSet() == 1){
            command = "+CLCK=\"" + facility + "\",0,\"" + password + "\"";
			mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
            
		} else {
			command = "+CLCK=\"" + facility + "\",0,\"" + password + "\"," + serviceClass;
			mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
		}
	}
	    
	/** 
		Query a facility (SS) status.

		completionEvent.data will be set to the parsed status, 0 if the response has none,
		or -1 if the response was of the wrong type; completionEvent.argument will be an AsyncResult.
	*/
	public final void interrogateFacility(String facility, int serviceClass, Event completionEvent) 
	{
		// serviceClass is not used in the command; the status query is mode 2, and
		// kEvent_InterrogateFacilityDone parses the first integer of the reply.
		String command = "+CLCK=\"" + checkATString(facility, false) + "\",2";
		mAT.sendATCommandGetResponseAsync(command, "+CLCK:", new Event(mListener, kEvent_InterrogateFacilityDone, 0, 0, completionEvent));
	}
			
	/**
		changeFacilityPassword() can be used to just change the password of a passworded facility.  It does not allow you 
		to change any other info.

		completionEvent.argument will be an AsyncResult carrying a PhoneException on failure
	*/
	public final void changeFacilityPassword(String facility, String oldPassword, String newPasswordA, String newPasswordB, Event completionEvent) 
	{
		// All four strings are validated before sending; the two new passwords are sent exactly as
		// given, without comparing them.
		checkATString(newPasswordA, false);
		checkATString(newPasswordB, false);
		String command = 	"+CPWD=\"" + checkATString(facility, false) + "\",\"" + checkATString(oldPassword, false) + "\""
								+     ",\"" + newPasswordA + "\",\"" + newPasswordB  + "\"";
								
		mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
	}
	
	
	/**
		interrogateCLIP() will get the information about the CLIP feature.
		The result is an int[2], or null if the response could not be parsed.
	*/
	public final void interrogateCLIP(Event doneEvent)
	{
		// kEvent_InterrogateCLIPDone parses the two integers of the +CLIP: reply into the int[2].
		mAT.sendATCommandGetResponseAsync("+CLIP?", "+CLIP:", new Event(mListener, kEvent_InterrogateCLIPDone, 0, 0, doneEvent));
	}
	
	/**
		interrogateCLIR() will get the information about the CLIR feature.
		The result is an int[2], or null if the response could not be parsed.
	*/
	public final void interrogateCLIR(Event doneEvent)
	{
		// Shares the CLIP completion branch, so the result format is the same.
		mAT.sendATCommandGetResponseAsync("+CLIR?", "+CLIR:", new Event(mListener, kEvent_InterrogateCLIRDone, 0, 0, doneEvent));
	}

// Call Waiting implementation

	/** 
		Activate Call Waiting 
	*/
	public final void activateCallWaiting(int service_class, Event completionEvent) 
    {
        // Class 7 on command set 1 drops the class field, as in enableFacility; class 1 gives
        // "+CCWA=1,1,1".
        if (service_class == 7 && Hardware.getPhoneInterface().getATCommandSet() == 1) {
            mAT.sendATCommandAsync("+CCWA=1,1", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
        } else {
            mAT.sendATCommandAsync("+CCWA=1,1,"+service_class, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
        }
	}
       
	/** 
		Deactivate Call Waiting
	*/
	public final void deactivateCallWaiting(int service_class, Event completionEvent) 
	{
        // Same class rule with mode 0.
        if (service_class == 7 && Hardware.getPhoneInterface().getATCommandSet() == 1) {
            mAT.sendATCommandAsync("+CCWA=1,0", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
        } else {
            mAT.sendATCommandAsync("+CCWA=1,0,"+service_class, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
        }
	}
	    
	/** 
		Query the Call Waiting status.
	
		completionEvent.argument will be an AsyncResult whose result is a Vector of
		CallForwardingControlResponse, one per service class.
	*/
	public final void interrogateCallWaiting(Event completionEvent) 
    {
        // The multiline reply is split per service class by generateCFResultsFromCCResponses with
        // the two integer format.
        mAT.sendATCommandGetMultilineResponseAsync("+CCWA=1,2", "+CCWA:", new Event(mListener, kEvent_CWQueryDone, 0, 0, completionEvent));
	}
	
	
// Call Forwarding Implementation
	
	/** 
		Control call forwarding.  Status queries (mode 2) report a Vector of
		CallForwardingControlResponse.
	*/
	public final void callForwardingControl(int reason, int mode, String number, int service_class, int time, Event completionEvent) 
	{
		// Builds reason, mode, quoted number with type, class and an optional time field. Reason
		// 0, mode 3, "+12345", class 1, time 0 gives "+CCFC=0,3,\"+12345\",145,1"; a number
		// without '+' gets 129.
		StringBuffer command = new StringBuffer();
		command.append("+CCFC=");
		command.append(reason);
		command.append(',');
		command.append(mode);
		
        if( number != null && number.length() > 0 )
        {
            command.append(',');
			command.append('"');
			command.append(checkATString(number, false));
            command.append('"');
            command.append(',');
			if (number.charAt(0) == '+')
            	command.append(145);
			else 
				command.append(129);
        } else {
            // we have a comma to seperate parameters but nothing between them
            command.append(',');
            command.append(',');
        }
        
		// The class value is left empty only for a mode 2 query with class 0, so reason 0, mode 2,
		// no number, class 0 gives "+CCFC=0,2,,,".
		command.append(',');
		if ((mode != 2) || (service_class != 0))
			command.append(service_class);
			
		// A nonzero time is placed three commas after the class, for example class 1 and time 20
		// end in ",1,,,20".
		if(time != 0)
		{
			command.append(',');
			command.append(',');
			command.append(',');
			command.append(time);
		}
		// Mode 2 replies are parsed into a Vector through kEvent_CFQueryDone; other modes only
		// report success or an error.
		if (mode == 2) {
            mAT.sendATCommandGetMultilineResponseAsync(command.toString(), "+CCFC:", new Event(mListener, kEvent_CFQueryDone, 0, 0, completionEvent));
		} else {
            mAT.sendATCommandAsync(command.toString(), new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
		}
	}

    /*
		sendUSSD() sends a USSD string, hex encoded if the radio requires it.
	*/
	public final void sendUSSD(String ussdString, Event done) 
	{
        String encodedUSSDString;
        // Radio feature 17 selects hex encoding through GSMStrings; otherwise the raw string is
        // validated and a quote or control character throws.
        if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)) {
            encodedUSSDString = GSMStrings.toGSM0707HexString(ussdString);
        } else {
            encodedUSSDString = checkATString(ussdString, false);
        }
		// The handle replaces any earlier one, and done goes to ATDriver unwrapped, so its
		// argument is not an AsyncResult.
		mUSSDCancellation = mAT.sendATCommandAsync("+CUSD=1,\"" + encodedUSSDString + "\",15", done);
	}
	
    public final void cancelUSSD() {
        // With radio features 15 and 16 both supported, the pending request is cancelled through
        // its handle; otherwise "+CUSD=2" is sent with no completion event.
        if (Hardware.getPhoneInterface().doesRadioSupportFeature(16)
            && Hardware.getPhoneInterface().doesRadioSupportFeature(15)) {
            if (mUSSDCancellation != null) {
                mUSSDCancellation.cancel();
            }
        } else {
            mAT.sendATCommandAsync("+CUSD=2", null);
        }
        // The handle is cleared on both paths, so a second cancel on a radio with both features
        // does nothing.
        mUSSDCancellation = null;
    }
	
// Advice of Charge Implementation
	
	/** 
		Ask ACM from the SIM card 
	*/
	public final void getACM(Event completionEvent)
	{
		// kEvent_GetACMDone decodes the hex string reply into an Integer.
		mAT.sendATCommandGetResponseAsync("+CACM?", "+CACM", new Event(mListener, kEvent_GetACMDone, 0, 0, completionEvent));
	}
	
	/**
		Ask AMM from the SIM card 
	*/
	public final void getAMM(Event completionEvent)
	{
		// Decoded by the same completion branch as getACM.
		mAT.sendATCommandGetResponseAsync("+CAMM?", "+CAMM", new Event(mListener, kEvent_GetAMMDone, 0, 0, completionEvent));
	}
					
	/** 
		Reset (clear) ACM with PIN2
	*/
	public final void clearACM(String pin2, Event completionEvent)
	{
		// The PIN is validated and quoted, for example "1234" gives "+CACM=\"1234\"".
		String command = "+CACM=\"" + checkATString(pin2, false) + '"';
		mAT.sendATCommandAsync(command, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
	}
	
	/**
		Set ACM maximum; PIN2 is appended when given
	*/
	public final void setAMM(int ammValue, String pin2, Event completionEvent)
	{
		// The value is hex formatted by GSMStrings.toHexString with width 6 and quoted; a null
		// pin2 leaves the PIN field out.
		StringBuffer commandBuffer = new StringBuffer("+CAMM=\"");
		commandBuffer.append(GSMStrings.toHexString(ammValue, 6));
		commandBuffer.append('"');
		if (pin2 != null)
		{
			commandBuffer.append(",\"");
			commandBuffer.append(checkATString(pin2, false));
			commandBuffer.append('"');
		}
		mAT.sendATCommandAsync(commandBuffer.toString(), new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completionEvent));
	}
	
	
	/**
	 * Parses each line with the five field format for +CCFC or two integers for +CCWA, skipping
	 * lines that fail or have fewer than two fields. The class field is split into its set bits,
	 * with one entry per bit. Line "1,5" yields entries for classes 1 and 4, both active; a later
	 * "0,1" updates the class 1 entry to inactive instead of adding one.
	 */
	static final Vector generateCFResultsFromCCResponses(String[] responses, boolean isCCFC) 
        throws PhoneException
    {
        Vector results = new Vector();
        try {
            for (int i = 0; i < responses.length; i++) {
                List/*<Object>*/ content;
                if (isCCFC) {
                    content = ATDriver.parseResponseLine("iisii", responses[i]);
                } else {
                    content = ATDriver.parseResponseLine("ii", responses[i]);
                }
                if (content == null) continue;
                if (content.size() < 2) {
                    // broken AT response
                    continue; 
                }
                
                // only one response per service class is returned;
                // a response covering several service classes is split into one per class
                
                int service_class = ((Integer) content.get(1)).intValue();
                
                // j runs 1, 2, 4, ... while not above the class, so a class of 0 or below adds
                // nothing.
                for (int j = 1; j <= service_class; j = j << 1) {
                    if ((j & service_class) > 0) {
                        CallForwardingControlResponse result = null;
                        boolean doNotAddResult = false;
                        // see if we have previously encountered a resposne for this service class
                        int s = results.size();
                        // Only one entry per class is ever appended, so this search finds at most
                        // one match to update.
                        for (int x = 0; x < s; x++) {
                            if (((CallForwardingControlResponse) results.elementAt(x)).service_class == j) {
                                result = (CallForwardingControlResponse) results.elementAt(x);
                                doNotAddResult = true;
                            }
                        }
                        if (result == null) {
                            result = new CallForwardingControlResponse();
                            doNotAddResult = false;
                        }
                        // Each line that names a class overwrites that class's fields, so the last
                        // line wins.
                        result.active = (1 == ((Integer) content.get(0)).intValue());
                        result.service_class = j;
                        if (content.size() >= 3) {
                                result.number = (String) content.get(2);
                                // An empty number field is stored as null rather than "".
                                if (result.number.length() == 0) {
                                    result.number = null;
                                }
                        }
                        if (content.size() >= 4) {
                            result.toa = (Integer) content.get(3);
                                // if it is an international number, it will be missing the +, so let's add that
                                if (content.size() >= 4 && ((Integer) content.get(3)).intValue() == 145 &&
                                    result.number != null && result.number.length() > 0 && (result.number.charAt(0) != '+')) {
                                    result.number = "+" + result.number;
                                }                         
                        }
                        if (content.size() >= 5) {
                            result.time_seconds = (Integer) content.get(4);
                        }
                        if (!doNotAddResult) {
                            results.addElement(result);
                        }
                    }
                }
            }
        } catch (ClassCastException ex) {
            // A field of an unexpected type aborts the whole list with PhoneException(9) instead
            // of skipping the line.
            ex.printStackTrace();
            throw new PhoneException(9);
        }
        return results;
    }
		
    /**
     * Matches the cause text without regard to case and returns the codes shown; several texts
     * share 34, and unknown text is logged and mapped to 16.
     */
    private final static int TI_CEERStringToHangupCause(String errorString) {
        if (errorString.equalsIgnoreCase("ACM reached ACM maximum")) {
            return -2; // HANGUP_ACM_TOO_HIGH;
        } else if (errorString.equalsIgnoreCase("unspecified release")) {
            return -1;
        } else if (errorString.equalsIgnoreCase("operator determined barring")) {
            return 8; // HANGUP_OPERATOR_DETERMINED_BARRING;
        } else if (errorString.equalsIgnoreCase("normal call clearing")) {
            return 16; // - HANGUP_NORMAL_CALL_CLEARING,
        } else if (errorString.equalsIgnoreCase("user busy")) {
            return 17; // HANGUP_USER_BUSY;
        } else if (errorString.equalsIgnoreCase("number changed")) {
            return 22; // HANGUP_NUMBER_CHANGED;
        } else if (errorString.equalsIgnoreCase("invalid number format")) {
            return 28; // HANGUP_INVALID_NUMBER_FORMAT;
        } else if (errorString.equalsIgnoreCase("facility rejected")) {
            return 29;
        } else if (errorString.equalsIgnoreCase("no channel available")) {
            return 34; // HANGUP_NO_CHANNEL_AVAILABLE;
        } else if (errorString.equalsIgnoreCase("temporary failure")) {
            return 34; // HANGUP_EQUIV_NO_CHANNEL_AVAILABLE;
        } else if (errorString.equalsIgnoreCase("switching equipment congestion")) {
            return 34; // HANGUP_EQUIV_NO_CHANNEL_AVAILABLE;
        } else if (errorString.equalsIgnoreCase("requested channel unavailable")) {
            return 34; // HANGUP_EQUIV_NO_CHANNEL_AVAILABLE;
        } else if (errorString.equalsIgnoreCase("bearer capability not available")) {
            return 34; // HANGUP_EQUIV_NO_CHANNEL_AVAILABLE;           
        } else if (errorString.equalsIgnoreCase("quality of service unavailable")) {
            return 49; // - HANGUP_QUALITY_OF_SERVICE_UNAVAILABLE,
        } else if (errorString.equalsIgnoreCase("incompatible destination")) {
            return 88; // HANGUP_INCOMPATIBLE_DESTINATION,
        } else if (errorString.equalsIgnoreCase("message incompatible")) {
            return 101; // HANGUP_MESSAGE_TYPE_NONEXISTENT_OR_INCOMPATIBLE,
        } else {
            DEBUG.p("PhoneModemDriver: unrecognized CEER response TI stack: " + errorString);
            return 16; // HANGUP_NORMAL_CALL_CLEARING
        }
    }
    
    /**
		Returns the cause for the hangup.
	*/
	public final int getHangupCauseCode() 
        throws PhoneException
    {        
        // An override from a failed dial wins and is consumed, so the next call queries the modem
        // again.
        if (mOverrideHangupCause != 0) {
            int ret = mOverrideHangupCause;
            mOverrideHangupCause = 0;
            return ret;
        }
        String ceerResult;
        try {
            ceerResult = mAT.sendATCommandGetResponse("+CEER", "+CEER");
        } catch (ATDriverError er) {
            throw new PhoneException(er);
        }
        String parsedCauseText;
        try {
            // Tries four integers plus text first; any other field count falls back to a single
            // string field, and a missing field ends as PhoneException(9).
            List/*Object*/ contents = ATDriver.parseResponseLine("iiiis", ceerResult);
            if (contents.size() == 5) {
                parsedCauseText = (String) contents.get(4);
            } else {
                contents = ATDriver.parseResponseLine("s", ceerResult);
                parsedCauseText = (String) contents.get(0);
            }
        } catch (IndexOutOfBoundsException ex) {
            throw new PhoneException(9);            
        }
        if (parsedCauseText == null) {
            throw new PhoneException(9);
        }
        
        // Only command set 1 has a text mapping; other sets log and return 0.
        switch(Hardware.getPhoneInterface().getATCommandSet()) {
            case 1: {
                    return TI_CEERStringToHangupCause(parsedCauseText);
            }
        }
        DEBUG.p("ERROR: CEER responses undefined for this AT command set!");
        return 0;
	}
        
    public final void onAppQuit() {
        // A private channel is disconnected; on the shared system channel only the channel
        // available registration is removed.
        if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1)) {
            mAT.disconnectFromChannel();    // return the AT channel as soon as possible
        } else {
            Hardware.getPhoneInterface().unregisterForSysAT_OnChannelAvailable(mListener);
        }        
    }
        
    /**
     * Reports true if any call is in state 4 or 5, and false when the query fails. It runs
     * getActiveCallInfos, which may hang up a call while mDitchCallIfStillRinging is set.
     */
    private final boolean checkForIncomingCall() {
        try {
            DriverCallInfo[] calls = getActiveCallInfos();
            for (int i = 0; i < calls.length; ++i) {
                if ((calls[i].state == 4) ||
                    (calls[i].state == 5)) {
                    return true;
                }
            }
            return false;
        } catch (PhoneException ex) {
            return false;
        }
    }
    
    private final void clearOverrideHangupCause() {
        mOverrideHangupCause = 0;
    }

    // a quoted AT argument may not hold a quote or control character;
    // a dial string may additionally not hold the ';' command separator
    private static String checkATString(String value, boolean isDialString) {
        // null is returned unchanged; the same string is returned, so callers can validate inline.
        // "12;34" throws as a dial string but passes otherwise.
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"' || c < 0x20 || c == 0x7F || (isDialString && c == ';')) {
                    throw new IllegalArgumentException("PhoneModemDriver: invalid character in AT command argument");
                }
            }
        }
        return value;
    }
		
    /**
     * Runs every completion branch on the listener's event delivery and reaches the driver's
     * fields through its driver back reference.
     */
    static final class DriverListener extends Listener {
        final PhoneModemDriver driver;

        DriverListener(PhoneModemDriver driver) {
            this.driver = driver;
        }
        
        /**
         * Each handled type returns true; unknown types go to Listener.receiveEvent.
         */
        public final boolean receiveEvent(Event event) {
            Event originalEvent;
            ATDriverAsyncResult eventArg;
            switch (event.type) {
                case kEventDialCompleted: {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    
                    // Only a ModemErrorResult is inspected, and only by exact response text; other
                    // errors are just forwarded.
                    if ((eventArg.mError != null) && (eventArg.mError instanceof ModemErrorResult)) {
                        ModemErrorResult er = (ModemErrorResult) eventArg.mError;
                        if (er.response.equals("+CME ERROR: phone-adaptor link reserved")) {
                            // checkForIncomingCall sends a synchronous +CLCC from inside this
                            // handler; the radio is reset only when no call is ringing or waiting.
                            if (!driver.checkForIncomingCall()) {
                                DEBUG.p("Encountered bug #6187 (phone-adaptor link reserved during voice call), resetting radio");
                                Hardware.hackResetRadio("bug #6187: phone-adaptor link reserved during voice call");
                            } else {
                                DEBUG.p("Phone-adaptor link reserved but incoming call; NOT resetting radio");
                            }
                        } else if (er.response.equals("+CEER ERROR: 0,1,1,0ACM reached ACM maximum")) {
                            // Values -2 and -3 are returned by the next getHangupCauseCode instead
                            // of a +CEER query.
                            driver.mOverrideHangupCause = -2; // Phone.Hangup.ACM_TOO_HIGH;
                        } else if (er.response.equals("+EXT ERROR: number not allowed by FDN")) {
                            driver.mOverrideHangupCause = -3;
                        }

                    }
                                    
                    // Unlike the other branches, the caller's event gets the raw error, null on
                    // success, not an AsyncResult.
                    if (eventArg.mUserArg != null) {
                        originalEvent = (Event) eventArg.mUserArg;
                        if (originalEvent != null) {
                            originalEvent.argument = eventArg.mError;
                            sendEvent(originalEvent);
                        }
                    }
                    return true;
                }
                case (EVENT_INIT_MODEM): {
                    // Each ModemErrorResult is caught per command so the sequence goes on; any
                    // other ATDriverError skips the remaining commands.
                    try {
                        // turn on extended error reporting
                        try { driver.mAT.sendATCommand("+CMEE=2"); } catch (ModemErrorResult er) {}
                        
                        try { driver.mAT.sendATCommand("E0Q0V1S0=0"); } catch (ModemErrorResult er) {}
                        try { driver.mAT.sendATCommand("+CLIP=1"); } catch (ModemErrorResult er) {}
                        try { driver.mAT.sendATCommand("+CCWA=1"); } catch (ModemErrorResult er) {}
                        try { driver.mAT.sendATCommand("+CSSN=1,1"); } catch (ModemErrorResult er) {}
                        try { driver.mAT.sendATCommand("+CUSD=1"); } catch (ModemErrorResult er) {}          
                        try { driver.mAT.sendATCommand("%CPI=1"); } catch (ModemErrorResult er) {}

                    } catch (ATDriverError er) {
                    } finally {
                        // a separate AT channel must be told that the init sequence is done
                        if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1)) {
                            // The finally block makes the private channel finish its init sequence
                            // even when a command aborted it.
                            driver.mAT.initSequenceComplete();
                        }                        
                    }
                    
                    // A new Event built from mResetEvent is sent, and only when one with a target
                    // is set.
                    if (driver.mResetEvent != null && driver.mResetEvent.target != null) {
                        new Event(driver.mResetEvent).sendToTarget();
                    }
                    
                    return true;
                }
                case (kEvent_AsyncNoResponseDone): {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    // The caller's event comes back as mUserArg of the ATDriverAsyncResult; a null
                    // one means nobody wants the result.
                    originalEvent = (Event) eventArg.mUserArg;
                    if (originalEvent == null) {
                        return true;
                    }

                    if (eventArg.mError == null) {
                        // The caller's previous argument is kept as the AsyncResult's first value,
                        // so the receiver still sees what it passed in.
                        originalEvent.argument = new AsyncResult(originalEvent.argument, null, null);
                    } else {
                        originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(eventArg.mError));
                    }

                    originalEvent.sendToTarget();
                    return true;
                }
                case kEvent_InterrogateFacilityDone: {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    originalEvent = (Event) eventArg.mUserArg;
                    if (originalEvent == null) {
                        return true;
                    }

                    try {
                        if (eventArg.mError == null) {                   
                            try {
                                // The first integer of the +CLCK: reply becomes data; a reply with
                                // no field gives 0.
                                originalEvent.data = ((Integer) ATDriver.parseResponseLine("i", (String) eventArg.mResult).get(0)).intValue();
                            } catch (IndexOutOfBoundsException ex) {
                                originalEvent.data = 0;
                            }
                            originalEvent.argument = new AsyncResult(originalEvent.argument, null, null);
                        } else if (eventArg.mError.mCode == 2) {
                            // a response of the wrong type is reported as data -1 without an error
                            originalEvent.data = -1;
                            originalEvent.argument = new AsyncResult(originalEvent.argument, null, null);
                        } else {
                            originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(eventArg.mError));
                        }
                    } finally {
                        // sendToTarget sits in finally so the caller is notified even if parsing
                        // throws.
                        originalEvent.sendToTarget();
                    }
                    return true;
                }
                case kEvent_InterrogateCLIRDone:
                case kEvent_InterrogateCLIPDone: {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    originalEvent = (Event) eventArg.mUserArg;
                    if (originalEvent == null) {
                        return true;
                    }

                    try {
                        if (eventArg.mError == null) {
                            int[] myResult = new int[2];
                            // Any field count other than two gives a null result without an error.
                            List/*<Object>*/ parsedResult = ATDriver.parseResponseLine("ii", (String) eventArg.mResult);
                            if (parsedResult != null && parsedResult.size() == 2) {
                                myResult[0] = ((Integer) parsedResult.get(0)).intValue();
                                myResult[1] = ((Integer) parsedResult.get(1)).intValue();
                            } else {
                                myResult = null;
                            }
                            originalEvent.argument = new AsyncResult(originalEvent.argument, myResult, null);
                        } else {
                            originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(eventArg.mError));
                        }
                    } finally {
                        originalEvent.sendToTarget();
                    }
                    return true;
                }
                case kEvent_CFQueryDone:
                case kEvent_CWQueryDone: {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    originalEvent = (Event) eventArg.mUserArg;
                    String[] responses = (String[]) eventArg.mResult;
                    if (originalEvent == null) {
                        return true;
                    }

                    try {
                        // With responses, a success yields the Vector; an error while responses
                        // exist becomes PhoneException(9); otherwise the driver error is wrapped.
                        if (eventArg.mError == null && responses != null) {
                            try {
                                Vector myResults = generateCFResultsFromCCResponses(responses, (event.type == kEvent_CFQueryDone) ? true : false);
                                originalEvent.argument = new AsyncResult(originalEvent.argument, myResults, null);
                            } catch (PhoneException ex) {
                                originalEvent.argument = new AsyncResult(originalEvent.argument, null, ex);
                            }
                        } else {
                            if (responses != null) {
                                originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(9));
                            } else {
                                originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(eventArg.mError));
                            }
                        }
                    } finally {
                        originalEvent.sendToTarget();
                    }
                    return true;
                }
                case kEvent_GetACMDone:
                case kEvent_GetAMMDone: {
                    eventArg = (ATDriverAsyncResult) event.argument;
                    String responseLine = (String) eventArg.mResult;
                    originalEvent = (Event) eventArg.mUserArg;
                    if (originalEvent == null) {
                        return true;
                    }
                    
                    try {
                        if (eventArg.mError != null) {
                            originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(eventArg.mError));
                        } else {
                            // A single hex string field is expected; any other count reports
                            // PhoneException(9).
                            List/*<Object>*/ parsed = ATDriver.parseResponseLine("s", responseLine);
                            if (parsed.size() == 1) {
                                byte[] ammValues =  GSMStrings.hexStringToByteArray((String) parsed.get(0), 0, 6);
                                // combine the bytes big-endian into an int
                                int amm = 0;
                                for (int i = 0; i < ammValues.length; ++i) {
                                    amm = amm << 8;
                                    // Bytes are masked to 0 to 255 before shifting in, so bytes 00
                                    // 01 2C combine to 300.
                                    amm = amm | (ammValues[i] & 0xFF);
                                }
                                originalEvent.argument = new AsyncResult(originalEvent.argument, new Integer(amm), null);
                            } else {
                                originalEvent.argument = new AsyncResult(originalEvent.argument, null, new PhoneException(9));
                            }
                        }
                    } finally {
                        originalEvent.sendToTarget();
                    }
                    return true;
                }
                case EVENT_ON_CHANNEL_CLOSE: {
                    // A closed channel forwards mResetEvent in the same way as the end of the init
                    // sequence.
                    if (driver.mResetEvent != null && driver.mResetEvent.target != null) {
                        new Event(driver.mResetEvent).sendToTarget();
                    }
                    return true;
                }
            
            }
            return super.receiveEvent(event);
        }
    }
			
	/**
	 * Private AT channel used when the radio lacks feature 1; its open and close callbacks are
	 * posted as events to the driver's listener.
	 */
	static final class PhoneATDriver extends ATDriver {
		final PhoneModemDriver driver;

		PhoneATDriver(PhoneModemDriver driver) {
			super(4, "telephone");
			this.driver = driver;
            // init() runs inside the constructor, so the callbacks can fire before the
            // PhoneModemDriver constructor finishes.
            init();
		}

		protected final void onChannelAvailable() {
			// Posting an event makes the init commands run in receiveEvent rather than inside the
			// channel callback.
			Event eInit = new Event(driver.mListener, EVENT_INIT_MODEM);
			driver.mListener.sendEvent(eInit);
		}
        
        protected final void onChannelClose() { 
            Event eChannelClose = new Event(driver.mListener, EVENT_ON_CHANNEL_CLOSE);
            driver.mListener.sendEvent(eChannelClose);
        }
}

    PhoneModemDriver() {
        // Starts with no pending hangup cause.
        clearOverrideHangupCause();
        
        // register ourself now with the channel
        Phone pi = Hardware.getPhoneInterface();
        // The listener must exist before PhoneATDriver is built, because its constructor calls
        // init() and its callbacks read driver.mListener.
        mListener = new DriverListener(this);
        if (pi.doesRadioSupportFeature(1)) {
            DEBUG.p("PhoneModemDriver: using system AT channel");
            mAT = pi.getSysATDriver();
            // On the shared channel, init and reset are driven by the registrations below rather
            // than by PhoneATDriver callbacks.
            pi.registerForSysAT_OnChannelAvailable(mListener, EVENT_INIT_MODEM);
            pi.registerForSysAT_OnChannelClose(mListener, EVENT_ON_CHANNEL_CLOSE);
        } else {
            DEBUG.p("PhoneModemDriver: using separate AT channel");
            mAT = new PhoneATDriver(this);    
        }
    }

};
