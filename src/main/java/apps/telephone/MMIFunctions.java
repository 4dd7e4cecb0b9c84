/*
 * Interprets star-and-hash MMI codes typed into the dialer. A few fixed codes and the SIM PIN/PUK
 * change codes are resolved at once in checkExecuteImplicitMMICommand. Other parsed commands are
 * queued by executeMMICommands and run one at a time against the modem driver, each request naming
 * this listener as the target of its completion event. receiveEvent and handleMMICompleteEvent
 * show a result and then either run the next queued command or end the queue, which reports to the
 * caller's done event. The singleton keeps the queue, its index, the before-call flag and the done
 * event as shared state, and mmiQueueExecutionEnd resets it.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.phone.GSMSecurity;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * A Listener subclass, so completion events built with this object as target reach receiveEvent.
 * Callers get the one instance through getInstance, since the constructor is private.
 */
final class MMIFunctions extends Listener implements Resources, ResourceIDs {

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    static final MMIFunctions getInstance() {
        if (sMe == null)
            sMe = new MMIFunctions();
        return sMe;
    }

    /**
     *Returns true if the entry was handled here, false otherwise.
     **/
    public final boolean checkExecuteImplicitMMICommand(String s) {
        // The filtered string is only compared against the fixed codes below; the split further
        // down parses the raw input s.
        String string = PhoneUtils.filterStringForDial(s);
        //A few simple MMI codes are handled locally
        if (string.equals("*#06#")) {
            // The IMEI can be null, in which case the alert is shown with whatever message it
            // already holds.
            String imei = Hardware.getPhoneInterface().getIMEI();
            AlertWindow aw = ResourceDatabase.getSysAlert(-8002);
            if (imei!=null)
                aw.setMessage(imei);
            aw.show();
            return true;
        }
        else if (string.equals("*#8888#")) {
            AlertWindow aw = ResourceDatabase.getSysAlert(-8002);
            aw.setTitle(Telephone.sMe.getString(251));
            // Shows the version string of the component registered under the name "recovery",
            // titled with resource string 251.
            aw.setMessage((Registrar.findComponentVersionByName("recovery")).getVersionString(false));
            aw.show();
            return true;
        }
        else if (string.equals("*#0000#")) {
            AlertWindow aw = ResourceDatabase.getSysAlert(-8002);
            aw.setTitle(Telephone.sMe.getString(252));
            aw.setMessage((Registrar.findComponentVersionByName("OS")).getVersionString(false));
            aw.show();
            return true;
        }
        else if (string.equals("*#666#")) {//Easter Egg
            AlertWindow aw = ResourceDatabase.getSysAlert(-8002);
            aw.setTitle("");
            aw.setMessage("Serial Number?? Look on the back of your device!");
            aw.setBitmap(Telephone.sMe.getBitmap(249));
            aw.show();
            return true;
        }
        else {
            Vector appcmds = new Vector();
    
            // Only a single parsed command that carries all three supplementary fields is handled
            // here. Zero or several commands, or missing fields, fall through to return false, so
            // the caller can queue the input through executeMMICommands instead.
            MMIInfo.splitMMICodes(s, appcmds);
            if (appcmds.size() == 1) {
                MMIInfo mm = (MMIInfo) appcmds.elementAt(0);
                if (mm.mSIA != null && mm.mSIB != null && mm.mSIC != null) {
                    /* "**04*SIA*SIB*SIB#" changes the SIM PIN from SIA to SIB;
                     * the PIN2 and PUK codes follow the same form.
                     */
                    String res = null;
    
                    try {
                        // For each code, the two new-value fields SIB and SIC must match before
                        // GSMSecurity is called; a mismatch only sets the message. Codes 04 and 05
                        // use resource strings 121 and 117, while 042 and 052 use 382 and 221.
                        if (mm.mSC.equals("04")) {
                            if (!mm.mSIB.equals(mm.mSIC))
                                res = Telephone.sMe.getString(121);
                            else {
                                GSMSecurity.changePIN(mm.mSIA, mm.mSIB);
                                res = Telephone.sMe.getString(117);
                            }
                        }
                        else if (mm.mSC.equals("042")) {
                            if (!mm.mSIB.equals(mm.mSIC))
                                res = Telephone.sMe.getString(382);
                            else {
                                GSMSecurity.changePIN2(mm.mSIA, mm.mSIB);
                                res = Telephone.sMe.getString(221);
                            }
                        }
                        else if (mm.mSC.equals("05")) {
                            if (!mm.mSIB.equals(mm.mSIC))
                                res = Telephone.sMe.getString(121);
                            else {
                                // Passes SIA and SIB to unlockPUK once SIB and SIC agree, under
                                // the same match rule as the PIN change.
                                GSMSecurity.unlockPUK(mm.mSIA, mm.mSIB);
                                res = Telephone.sMe.getString(117);
                            }

                        }
                        else if (mm.mSC.equals("052")) {
                            if (!mm.mSIB.equals(mm.mSIC))
                                res = Telephone.sMe.getString(382);
                            else {
                                GSMSecurity.unlockPUK2(mm.mSIA, mm.mSIB);
                                res = Telephone.sMe.getString(221);
                            }
        
                        }
                        else {
                            // A full three-field command with any other service code is not
                            // handled here, and no dialog is shown.
                            return false;//say we didn't do anything if no SC match
                        }
                    }
                    catch (PhoneException e) {
                        // The failure message depends on the code family: the change codes 04 and
                        // 042 get string 118, and the unlock codes 05 and 052 get string 120.
                        if (mm.mSC.equals("04") || mm.mSC.equals("042"))
                            res = Telephone.sMe.getString(118);
                        else
                            res = Telephone.sMe.getString(120);
                    }
    

                    // Shown through postResultDialog, so it is hidden while a before-call queue
                    // has mBeforeCall set.
                    postResultDialog(null,res);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-increments the index, so the -1 set at the start makes the first call run element 0.
     * Example with two commands: the index goes -1→0 and runs the first, its completion moves it
     * 0→1 and runs the second, and the next completion makes it 2, which is not below size 2, so
     * the queue ends with no exception.
     */
    private final void executeNextMMICommand() {
        mMMIsExecuted++;
        if (mMMIQueue.size() > mMMIsExecuted) {
            MMIInfo mm = (MMIInfo) mMMIQueue.elementAt(mMMIsExecuted);
            try {
                // An MMIException here means no modem request was sent and no completion event
                // will arrive, so the queue has to be ended right here or it would stall.
                executeMMICommand(mm);
            }
            catch (MMIException mmie) {//bomb out
                postResultDialog(null,mmie.mMessage);
                mmiQueueExecutionEnd(mmie);
            }
        }
        else {
            mmiQueueExecutionEnd(null);
        }
    }


    /**
     * Wraps the done event's existing argument in AsyncResult(argument, null, exception) before
     * sending; a null exception reports success. Then clears all queue state so the next
     * executeMMICommands call starts with index -1 and no leftover done event.
     */
    private final void mmiQueueExecutionEnd(MMIException exception) {
        if (mMMIQueueDoneEvent != null) {
            mMMIQueueDoneEvent.argument = new AsyncResult(mMMIQueueDoneEvent.argument, null, exception);
            mMMIQueueDoneEvent.sendToTarget();
        }
    
        //reset the state
        mBeforeCall = false;
        mMMIQueue = null;
        mMMIsExecuted = -1;
        mMMIQueueDoneEvent = null;
    }

    /**
     * State is stored before validation because mmiQueueExecutionEnd reads mMMIQueueDoneEvent to
     * report a rejection.
     */
    final void executeMMICommands(Vector appcmds, Event event, boolean beforeCall) {
        mBeforeCall = beforeCall;
        mMMIQueue = appcmds;
        mMMIsExecuted = -1;
        mMMIQueueDoneEvent = event;

        if (beforeCall) {
            // we don't support some of these commands, exit before we make a call
            int s = appcmds.size();

            for (int i=0; i < s; i++) {
                MMIInfo mm = (MMIInfo) appcmds.elementAt(i);
                // Before a call, only modes 0 and 1 are accepted for every command, which are
                // activate and deactivate in the handlers below. One bad entry rejects the whole
                // queue before anything runs.
                if (mm.mMode != 0 && mm.mMode != 1) {
                    //not supported mmi command
                    postResultDialog(null,Telephone.sMe.getString(130));
                    mmiQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
                    return;
                }
            }
        }

        //more than one command is only supported before a call
        if ((appcmds.size() > 1) && !(beforeCall)) {
            //not supported mmi command
            postResultDialog(null,Telephone.sMe.getString(130));
            // Outside the before-call path, a queue with more than one command is rejected here
            // with the same resource string 130 message.
            mmiQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
            return;
        }

        //ok, run this command
        executeNextMMICommand();
    }


    /**
     * Barring facility codes are tried first, so any service code that mmi_SCToBarringFacility
     * maps never reaches the checks below. Any unmatched or null code throws, and
     * executeNextMMICommand turns that into the end of the queue.
     */
    private final void executeMMICommand(MMIInfo mm) throws MMIException {
        {
            String fac = mmi_SCToBarringFacility(mm.mSC);
    
        
            if (fac != null) {
                executeBarringFacilityMMI(fac, mm);
            }
            else {
                if (mm.mSC == null)
                    throw new MMIException(Telephone.sMe.getString(130));
    
                if (mm.mSC.equals("03"))
                    executePasswordMMI(mm);
                else if (mm.mSC.equals("30")) {
                    // Mode 0 activates, 1 deactivates and 2 interrogates through the modem; each
                    // request's completion event comes back to receiveEvent.
                    switch (mm.mMode) {
                        case 0:
                            mPhone.activateCLIP(new Event(this, kEvent_ActivateDone));
                            break;
                        case 1:
                            mPhone.deactivateCLIP(new Event(this, kEvent_DeactivateDone));
                            break;
                        case 2:
                            mPhone.interrogateCLIP(new Event(this, kEvent_InterrogateCLIPDone));
                            break;
                        default:
                            throw new MMIException(Telephone.sMe.getString(130));
                    }
                }
                else if (mm.mSC.equals("31")) {
                    switch (mm.mMode) {
                        case 0:
                            // Activation and deactivation for code 31 never reach the modem. They
                            // set the next-call caller-ID flag and post a completion event to this
                            // listener, with an AsyncResult holding no error, so the queue
                            // advances along the same path as a modem reply.
                            PhoneController.getInstance().setNextCallSendCallerID(true);
                            (new Event(this, kEvent_ActivateDone,
                                0, 0, new AsyncResult(null,null,null))).sendToTarget();
                            break;
                        case 1:
                            PhoneController.getInstance().setNextCallSendCallerID(false);
                            (new Event(this, kEvent_DeactivateDone,
                                0, 0, new AsyncResult(null,null,null))).sendToTarget();
                            break;
                        case 2:
                            mPhone.interrogateCLIR(new Event(this, kEvent_InterrogateCLIRDone));
                            break;
                        default:
                            throw new MMIException(Telephone.sMe.getString(130));
                    }
                }
                else if (mm.mSC.equals("21")
                || mm.mSC.equals("67")
                || mm.mSC.equals("61")
                || mm.mSC.equals("62")
                || mm.mSC.equals("002")
                || mm.mSC.equals("004"))
                    executeCallForwardMMI(mm);
                else if (mm.mSC.equals("43"))
                    executeCallWaitingMMI(mm);
                else
                    throw new MMIException(Telephone.sMe.getString(130));
            }
        }
    }

    /**
     * Every result and error dialog goes through here, so nothing is shown while a before-call
     * queue runs; the title may be null.
     */
    private final void postResultDialog(String title, String message) {
        if (!mBeforeCall)
            new AlertWindow(title, message).show();
    }

    /**
     * The finally block always either advances or ends the queue. Any path that breaks without
     * setting success shows string 129 and ends the queue with no exception: a null result, a
     * status of 2, or an event type with no case here.
     */
    private final void handleMMICompleteEvent(Event ev) {
        AsyncResult ar = (AsyncResult) ev.argument;
        boolean success = false;
        try {
            switch (ev.type) {
                case kEvent_EnableFacilityDone :
                case kEvent_DisableFacilityDone :
                case kEvent_ChangeFacilityPasswordDone :
                case kEvent_CFOtherDone :
                    postResultDialog(null,Telephone.sMe.getString(132));
                    success = true;
                break;

                case kEvent_InterrogateFacilityDone :
                    // ev.data of 1 selects string 123, 0 selects 124, and any other value falls
                    // back to the generic string 132.
                    if (ev.data == 1)
                        postResultDialog(null,Telephone.sMe.getString(123));
                    else if (ev.data == 0)
                        postResultDialog(null,Telephone.sMe.getString(124));
                    else
                        postResultDialog(null,Telephone.sMe.getString(132));
                    success = true;
                break;

                case kEvent_ActivateDone :
                    postResultDialog(null,Telephone.sMe.getString(125));
                    success = true;
                break;

                case kEvent_DeactivateDone :
                    postResultDialog(null,Telephone.sMe.getString(126));
                    success = true;
                break;

                case kEvent_InterrogateCLIPDone :
                    {
                        int [] res = (int[]) ar.mResult;
    
                        // Reads the status from index 1 of the result array; a null array or a
                        // status of 2 counts as failure.
                        if (res == null || res[1] == 2) break;
                        if (res[1] == 0)
                            postResultDialog(null,Telephone.sMe.getString(127));
                        else if (res[1] == 1)
                            postResultDialog(null,Telephone.sMe.getString(128));
                        else
                            postResultDialog(null,Telephone.sMe.getString(129));
        
                        success = true;
                    }
                break;

                case kEvent_InterrogateCLIRDone :
                    {
                        // The default and next-call caller-ID settings pick the message only when
                        // the status is outside 0 to 2. Example: a default of false and a
                        // next-call value of true give string 135.
                        boolean def = PhoneController.getDefaultSendCallerID();
                        boolean nxt = PhoneController.sMe.getNextCallSendCallerID();
                        int[] res = (int []) ar.mResult;
                        if (res[1] == 2) break;
                        if (res[1] == 0)
                            postResultDialog(null,Telephone.sMe.getString(127));
                        else if (res[1] == 1)
                            postResultDialog(null,Telephone.sMe.getString(133));
                        else if (res[1] == 2)
                            postResultDialog(null,Telephone.sMe.getString(129));
                        else if (!def && !nxt)
                            postResultDialog(null,Telephone.sMe.getString(134));
                        else if (!def && nxt)
                            postResultDialog(null,Telephone.sMe.getString(135));
                        else if (def && nxt)
                            postResultDialog(null,Telephone.sMe.getString(137));
                        else if (def && !nxt)
                            postResultDialog(null,Telephone.sMe.getString(136));
                        else
                            postResultDialog(null,Telephone.sMe.getString(137));
        
                        success = true;
                    }    
                break;


                case kEvent_CFQueryDone :    
                case kEvent_InterrogateCWDone :    
                    {
                        // The result is a Vector of CallForwardingControlResponse entries; a null
                        // Vector leaves success false.
                        Vector response = (Vector)ar.mResult;
        
                        if (response == null)
                            break;
        
                        StringBuffer message = new StringBuffer();
                        String title;

                        if (ev.type == kEvent_CFQueryDone)
                            title = cfReasonToString(ev.what);
                        else
                            title = Telephone.sMe.getString(284);
        
                
                        // Entries whose service class is not 1, 2 or 4 are skipped. The
                        // carriage-return separator is decided by the loop index i, not by how
                        // many lines have already been written.
                        for (int i=0, s = response.size(); i<s; i++) {
                            CallForwardingControlResponse resp = (CallForwardingControlResponse) response.elementAt(i);
                            String sr = cfServiceFlagToString(resp.service_class);
                            if (sr == null)
                                continue;
                            if (i != 0)
                                message.append('\r');
                            if (ev.type==kEvent_CFQueryDone) {
                                // Forwarding lines come in three forms. An active entry with a
                                // nonzero time uses string 147 with the class, number and seconds,
                                // and an active entry without a time uses 149. An inactive entry
                                // uses 148, followed by the number in parentheses when it is
                                // non-empty.
                                if (resp.active && resp.time_seconds != 0) {
                                    message.append(StringFormat.fromRsrc(147,
                                     sr,
                                     resp.number,
                                     String.valueOf(resp.time_seconds)));
                                }
                                else if (resp.active) {
                                    message.append(StringFormat.fromRsrc(149,
                                     sr,
                                     resp.number));
                                }
                                else {
                                    message.append(StringFormat.fromRsrc(148, sr));
                                    if (resp.number != null && resp.number.length() > 0) {
                                        message.append(" (");
                                        message.append(resp.number);
                                        message.append(')');
                                    }
                                }
                            }
                            else {
                                // Call waiting lines use string 285 for active and 286 for
                                // inactive classes.
                                if (resp.active) {
                                    message.append(StringFormat.fromRsrc(285, sr));
                                }
                                else {
                                    message.append(StringFormat.fromRsrc(286, sr));
                                }
                            }                
                        }
                
                        postResultDialog(title, message.toString());
                        success = true;
                    }
                break;

                case kEvent_CFActivateUnconditionalDone :
                    // Records unconditional forwarding in the phone interface before refreshing
                    // the forwarding alert, so the alert reads the new flag.
                    Hardware.getPhoneInterface().setForwardUnconditionalFlag(true);
                    Telephone.updateCallForwardingAlert();
                    postResultDialog(null,Telephone.sMe.getString(132));
                    success = true;
                    break;
                case kEvent_CFDeactivateUnconditionalDone :
                    Hardware.getPhoneInterface().setForwardUnconditionalFlag(false);
                    Telephone.updateCallForwardingAlert();
                    postResultDialog(null,Telephone.sMe.getString(132));
                    success = true;
                break;
            
            }
        }
        finally {
    
            if (success) {
                executeNextMMICommand();
            }
            else {
                postResultDialog(null,Telephone.sMe.getString(129));
                mmiQueueExecutionEnd(null);
            }
        }
    }


    public final boolean receiveEvent(Event ev) {
        // Only event types 500 to 512 are handled here; these bounds must cover every kEvent
        // constant declared below.
        if (ev.type < kEvent_MMI_Complete_Event_First || ev.type > kEvent_MMI_Complete_Event_Last)
            return super.receiveEvent(ev);
    
        AsyncResult ar = (AsyncResult)ev.argument;
        // An error stops the queue with no exception passed to the done event. A PhoneException
        // with code 10 gets string 292, and any other error gets 129.
        if (ar.mError != null) {
            try {
                PhoneException ex = (PhoneException)ar.mError;
                if (ex.mCode == 10)
                    postResultDialog(null,Telephone.sMe.getString(292));
                else
                    postResultDialog(null,Telephone.sMe.getString(129));
            }
            catch (ClassCastException e) {
                // Reached when the error is not a PhoneException; the generic message is still
                // shown so the user sees an outcome.
                DEBUG.p("Expected PhoneException here");
                e.printStackTrace();
                postResultDialog(null,Telephone.sMe.getString(129));
            }

            mmiQueueExecutionEnd(null);
        }
        else
            handleMMICompleteEvent(ev);
        
        return true;
    }

    /**
     * Reasons 0 to 5 are the values mmi_SCToCFReason produces. Any other value is logged and
     * yields an empty title.
     */
    private static final String cfReasonToString(int reason) {
        switch (reason) {
            case 0:
                return Telephone.sMe.getString(138);
            case 1:
                return Telephone.sMe.getString(139);
            case 2:
                return Telephone.sMe.getString(140);
            case 3:
                return Telephone.sMe.getString(141);
            case 4:
                return Telephone.sMe.getString(142);
            case 5:
                return Telephone.sMe.getString(143);
        }
        DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding reason");
        return "";
    }

    /**
     * Returns null for any class other than 1, 2 or 4, and the query display skips such entries.
     */
    private static final String cfServiceFlagToString(int serviceFlag) {
        switch (serviceFlag) {
            case 1:
                return Telephone.sMe.getString(144);
            case 2:
                return Telephone.sMe.getString(145);
            case 4:
                return Telephone.sMe.getString(146);
        }
        DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding service flag");
        return null;
    }

    /**
     * Maps eight service codes to two-letter facility strings. A null result tells
     * executeMMICommand and executePasswordMMI that the code is not a barring code.
     */
    private static final String mmi_SCToBarringFacility(String sc) {
        if (sc == null) return null;
        if (sc.equals("33")) {
            return "AO";
        }
        else if (sc.equals("331")) {
            return "OI";
        }
        else if (sc.equals("332")) {
            return "OX";
        }
        else if (sc.equals("35")) {
            return "AI";
        }
        else if (sc.equals("351")) {
            return "IR";
        }
        else if (sc.equals("330")) {
            return "AB";
        }
        else if (sc.equals("333")) {
            return "AG";
        }
        else if (sc.equals("353")) {
            return "AC";
        }
        return null;
    }

    /**
     * Enable (mode 0) and disable (mode 1) need SIA as the password, while interrogate (mode 2)
     * does not. SIB is turned into class flags, where null gives 0.
     */
    private final void executeBarringFacilityMMI(String fac, MMIInfo mm) throws MMIException {
        switch (mm.mMode) {
            case 0 : {
                if (mm.mSIA == null)
                    throw new MMIException(Telephone.sMe.getString(130));
                mPhone.enableFacility(fac,
                 mm.mSIA,
                 mmiServiceCodeCodeToATServiceFlags(mm.mSIB),
                 new Event(this, kEvent_EnableFacilityDone));
                break;
            }
    
            case 1 : {
                    if (mm.mSIA == null)
                        throw new MMIException(Telephone.sMe.getString(130));
                    mPhone.disableFacility(fac,
                     mm.mSIA,
                     mmiServiceCodeCodeToATServiceFlags(mm.mSIB),
                     new Event(this, kEvent_DisableFacilityDone));
                break;
            }
    
            case 2 : {
                int bearerServiceFlags = mmiServiceCodeCodeToATServiceFlags(mm.mSIB);
                mPhone.interrogateFacility(fac,
                 bearerServiceFlags,
                 new Event(this, kEvent_InterrogateFacilityDone));
                break;
            }
                
            default :
                throw new MMIException(Telephone.sMe.getString(130));
    
        };
    }


    /**
     * Accepts only modes 0 and 3, and needs SIB and SIC. SIA names the facility and SIB is passed
     * as the old password.
     */
    private final void executePasswordMMI(MMIInfo mm) throws MMIException {
        /* "**03*sc*old*new*new#" changes the barring password of
         * facility sc from old to new.
         */
    
        if ((mm.mSIB == null) || (mm.mSIC == null) || ((mm.mMode != 3 && mm.mMode != 0))) {
            throw new MMIException(Telephone.sMe.getString(130));
        }
    
        //Search for the first occurrence of the "*" character
        int pos = mm.mSIC.indexOf('*');
        if (pos < 0)
            throw new MMIException(Telephone.sMe.getString(130));
     
        // SIC holds both new entries split at the first '*'. For example "1234*1234" gives "1234"
        // and "1234", while a SIC with no '*' is rejected.
        String newPW = mm.mSIC.substring(0, pos);
        String newPWAgain = mm.mSIC.substring(pos+1);
    
        String fac = mmi_SCToBarringFacility(mm.mSIA);
        // The facility comes from SIA rather than from the command's own service code, which is
        // 03.
        if (fac != null)
            mPhone.changeFacilityPassword(fac, mm.mSIB, newPW, newPWAgain, new Event(this, kEvent_ChangeFacilityPasswordDone));
        else
            throw new MMIException(Telephone.sMe.getString(130));
    }


    /**
     * A null code means no class was given and yields 0, while an unknown code throws. Some values
     * combine others: "10" gives 15 (1|2|4|8), "19" gives 7 (1|2|4), "20" gives 240
     * (16|32|64|128), "21" gives 160 (32|128) and "22" gives 80 (16|64).
     */
    private static final int mmiServiceCodeCodeToATServiceFlags(String sc) throws MMIException {
        if (sc == null) return 0;
        if (sc.equals("10"))
            return 15;
        else if (sc.equals("11"))
            return 1;
        else if (sc.equals("12"))
            return 2;
        else if (sc.equals("13"))
            return 4;
        else if (sc.equals("16"))
            return 8;
        else if (sc.equals("19"))
            return 7;
        else if (sc.equals("20"))
            return 240;
        else if (sc.equals("21"))
            return 160;
        else if (sc.equals("22"))
            return 80;
        else if (sc.equals("24"))
            return 16;
        else if (sc.equals("25"))
            return 32;
        else if (sc.equals("26"))
            return 64;
        else if (sc.equals("27"))
            return 128;
    
        throw new MMIException(Telephone.sMe.getString(130));
    }

    /**
     * Swaps modes 0 and 1 and passes 2 to 4 through unchanged. Any other mode throws.
     */
    private static final int mmiModeToCFMode(int mode) throws MMIException {
        switch (mode) {
            case 0 :
                return 1;
            case 1 :
                return 0;
            case 2 :
                return 2;
            case 3 :
                return 3;
            case 4 :
                return 4;
        }
        throw new MMIException(Telephone.sMe.getString(130));
    }

    /**
     * The inverse of cfReasonToString's range: the six forwarding codes map to reasons 0 to 5, and
     * a null or other code throws.
     */
    private static final int mmi_SCToCFReason(String sc) throws MMIException {
        if (sc == null)
            throw new MMIException(Telephone.sMe.getString(130));
        if (sc.equals("21"))
            return 0;
        if (sc.equals("67"))
            return 1;
        if (sc.equals("61"))
            return 2;
        if (sc.equals("62"))
            return 3;
        if (sc.equals("002"))
            return 4;
        if (sc.equals("004"))
            return 5;
        throw new MMIException(Telephone.sMe.getString(130));
    }

    private final void executeCallForwardMMI(MMIInfo mm) throws MMIException {
        // Activation with a number given is treated as registration.
        if (mm.mSIA != null && mm.mMode == 0)
            mm.mMode = 3;
    
        // mm.mMode was already rewritten from 0 to 3 above when a number is present, and the
        // rewrite stays on the shared MMIInfo object.
        int cfReason = mmi_SCToCFReason(mm.mSC);
        int cfMode = mmiModeToCFMode(mm.mMode);
        int cfServiceFlags = mmiServiceCodeCodeToATServiceFlags(mm.mSIB);
        int cfSeconds;
    
        // SIC carries the forwarding time in seconds; null or empty gives 0.
        if (mm.mSIC != null && mm.mSIC.length() != 0)
            cfSeconds = StringUtils.toInt(mm.mSIC);
        else
            cfSeconds = 0;
    
        // Mode 2 (query) completes as CFQueryDone for the per-class display. Code 21 activation or
        // registration sets the unconditional flag, and code 21 deactivation or erasure clears it.
        // Everything else completes as CFOtherDone.
        if (cfMode == 2)
            mPhone.callForwardingControl(cfReason,
                 cfMode,
                 mm.mSIA,
                 cfServiceFlags,
                 cfSeconds,
                 new Event(this, kEvent_CFQueryDone, cfReason));
        else if (mm.mSC.equals("21") && (mm.mMode == 0 || mm.mMode == 3))
            mPhone.callForwardingControl(cfReason, cfMode, mm.mSIA, cfServiceFlags, cfSeconds, new Event(this, kEvent_CFActivateUnconditionalDone, cfReason));
        else if (mm.mSC.equals("21") && (mm.mMode == 1 || mm.mMode == 4))
            mPhone.callForwardingControl(cfReason, cfMode, mm.mSIA, cfServiceFlags, cfSeconds, new Event(this, kEvent_CFDeactivateUnconditionalDone, cfReason));
        else
            mPhone.callForwardingControl(cfReason, cfMode, mm.mSIA, cfServiceFlags, cfSeconds, new Event(this, kEvent_CFOtherDone, cfReason));
    }

    /**
     * For call waiting, SIA carries the service code that sets the class; interrogation sends no
     * class.
     */
    private final void executeCallWaitingMMI(MMIInfo mm) throws MMIException {
        int cwServiceClass = mmiServiceCodeCodeToATServiceFlags(mm.mSIA);
    
        if (mm.mMode == 0)
            mPhone.activateCallWaiting(cwServiceClass, new Event(this, kEvent_ActivateDone));
        else if (mm.mMode == 1)
            mPhone.deactivateCallWaiting(cwServiceClass, new Event(this, kEvent_DeactivateDone));
        else if (mm.mMode == 2)
            mPhone.interrogateCallWaiting(new Event(this, kEvent_InterrogateCWDone));
        else
            throw new MMIException(Telephone.sMe.getString(130));
    }

    private static MMIFunctions sMe;
    private MMIFunctions() {}

    /**
     * Fetched once when the singleton is constructed and used for every modem request.
     */
    private final ModemDriver mPhone = ModemDriver.getInstance();

    /**
     * True only while a queue started with beforeCall set is running; postResultDialog checks it.
     */
    private boolean mBeforeCall;
    private Vector mMMIQueue;
    /**
     * Index of the command now running; -1 means none has started.
     */
    private int mMMIsExecuted;
    /**
     * The caller's event, sent once when the queue ends; null when idle or when no caller event
     * was given.
     */
    private Event mMMIQueueDoneEvent;
    /**
     * The first and last constants bound the range receiveEvent accepts and must match the lowest
     * and highest kEvent values.
     */
    private static final int kEvent_MMI_Complete_Event_First = 500;

    private static final int kEvent_EnableFacilityDone = 500;
    private static final int kEvent_DisableFacilityDone = 501;
    private static final int kEvent_InterrogateFacilityDone = 502;
    private static final int kEvent_ChangeFacilityPasswordDone = 503;
    private static final int kEvent_InterrogateCLIPDone = 504;
    private static final int kEvent_InterrogateCLIRDone = 505;
    private static final int kEvent_ActivateDone = 506;
    private static final int kEvent_DeactivateDone = 507;
    private static final int kEvent_CFQueryDone = 508;
    private static final int kEvent_CFOtherDone = 509;
    private static final int kEvent_InterrogateCWDone = 510;
    private static final int kEvent_CFActivateUnconditionalDone = 511;
    private static final int kEvent_CFDeactivateUnconditionalDone= 512;

    private static final int kEvent_MMI_Complete_Event_Last = 512;
}
