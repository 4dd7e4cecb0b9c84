package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Authentication;
import danger.system.SimSettingsImpl;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

//----------------------------------------------------------------------
// SimPhone
//----------------------------------------------------------------------

public final class SimPhone extends Phone
{
    //------------------------------------------------------------
    //  Constants
    //------------------------------------------------------------
    
    // Critical Section object for resolving access to the
    // sPhoneInterface creation
    private static final String sFoo = "";
    
    // The single static instance
    private static SimPhone sPhoneInterface = null;
    
    // Stuff to save/load from SimSettings
    private static final String kPINCode           = "PINCODE";
    private static final String kPINLockEnabled    = "PINLOCKON";
    final static String kPINUnlocked      = "PINUNLOCKED"; // package visable
    private static final String kPINLockedOut      = "PINLOCKOUT";
    private static final String kPUKLockedOut      = "PUKLOCKOUT";
    private static final String kPINUnlockAttempts = "PINATTMPTS";
    private static final String kPUKUnlockAttempts = "PUKATTMPTS";

    private static final int kPINMaxAttempts       = 3;
    /**
     * Derived from the PIN limit: 3 - 1 gives two PUK attempts before the PUK lockout is set.
     */
    private static final int kPUKMaxAttempts       = kPINMaxAttempts - 1;
    /**
     * Returned by getPINCode only while no PIN has been stored under kPINCode.
     */
    private static final String kDefaultPINCode    = "1111";
    private static final String kDefaultPUKCode    = "11111111";
    private static final String kDefaultSIMID      = "BOGUS_SIMID";
    private static final String kDefaultICCID      = "BOGUS_ICCID";
    
    //------------------------------------------------------------
    //  Member Variables
    //------------------------------------------------------------
    private boolean mUnlocked;
    private boolean mRinging;
    private boolean mOffHook;
    private boolean mPTTCallActive;
    private boolean mVMCallActive;
    private boolean mSIMValidated;
    
    private int     mActiveSpeaker;
    private int     mInternalVolume;
    private int     mExternalVolume;
    
    private String mStandbyTextLine;
    
    //------------------------------------------------------------
    //  getPhoneInterface() - static method
    //------------------------------------------------------------
    
    public final static SimPhone getPhoneInterface()
    {
        // All callers lock the same static object, so concurrent first calls create only one
        // instance.
        synchronized(sFoo)
        {
            if (sPhoneInterface == null)
                sPhoneInterface = new SimPhone();
            return sPhoneInterface;
        }
    }
    
    //------------------------------------------------------------
    //  prefsChanged()
    //------------------------------------------------------------
    
    public final void            prefsChanged()
    {
    }
    
    //------------------------------------------------------------
    //  registerForUnsolicited()
    //------------------------------------------------------------
    
    public final void            registerForUnsolicited(String s, Listener l, int i)
    {
    }
    
    //------------------------------------------------------------
    //  unregisterForUnsolicited()
    //------------------------------------------------------------
    
    public final void            unregisterForUnsolicited(Listener l)
    {
    }
    
    //------------------------------------------------------------
    //  registerForSIMReady()
    //------------------------------------------------------------
    
    public final void            registerForSIMReady(Listener l, int i)
    {
        // but send immediately
        new Event(l, i).sendToTarget();
    }
    
    //------------------------------------------------------------
    //  unregisterForSIMReady()
    //------------------------------------------------------------
    
    public final void            unregisterForSIMReady(Listener l)
    {
    }
    
    //------------------------------------------------------------
    //  registerForEarlySIMReady()
    //------------------------------------------------------------
    
    public final void            registerForEarlySIMReady(Listener l, int i)
    {
        // but send immediately
        new Event(l, i).sendToTarget();
    }
    
    //------------------------------------------------------------
    //  registerForNetworkRegistrationChanged()
    //------------------------------------------------------------
    
    public final void            registerForNetworkRegistrationChanged(Listener l, int i)
    {
    }
    
    //------------------------------------------------------------
    //  unregisterForNetworkRegistrationChanged()
    //------------------------------------------------------------
    
    public final void            unregisterForNetworkRegistrationChanged(Listener l)
    {
    }
    
    //------------------------------------------------------------
    //  isSIMReady()
    //------------------------------------------------------------
    
    public final boolean         isSIMReady()
    {
        // Always return true
        return true;
    }
    
    //------------------------------------------------------------
    //  isOffHookOrRinging()
    //------------------------------------------------------------
    
    public final boolean         isOffHookOrRinging()
    {
        // Derived from the two flags last passed to voiceStatusChanged.
        return ((mOffHook == true) || (mRinging == true));
    }
    
    //------------------------------------------------------------
    //  isOffHook()
    //------------------------------------------------------------
    
    public final boolean         isOffHook()
    {
        return mOffHook;
    }
    
    //------------------------------------------------------------
    //  isPTTCallActive()
    //------------------------------------------------------------
    
    public final boolean         isPTTCallActive()
    {
        return mPTTCallActive;
    }
    
    //------------------------------------------------------------
    //  isVMCallActive()
    //------------------------------------------------------------
    
    public final boolean         isVMCallActive()
    {
        return mVMCallActive;
    }
    
    //------------------------------------------------------------
    //  PTTCallActive()
    //------------------------------------------------------------
    
    public final void            PTTCallActive(boolean active)
    {
        mPTTCallActive = active;
    }
    
    //------------------------------------------------------------
    //  setVMCallActive()
    //------------------------------------------------------------
    
    public final void             setVMCallActive(boolean active)
    {
        mVMCallActive = active;
    }

    //------------------------------------------------------------
    //  getPhoneBookData()
    //------------------------------------------------------------
    
    public final Vector          getPhoneBookData()
    {
        // clist is fixed at 4, so retval is never null on return.
        Vector retval = null;
        
        int i, clist = 4;
        if (clist > 0)
        {
            retval = new Vector();
            for (i = 0; i < clist; i++)
            {
                String[] record = new String[2];
                // Builds four records, from "Last0, First" with "5551210" through "Last3, First"
                // with "5551213".
                record[0] = "Last" + i + ", First";
                record[1] = "555121" + i;
                
                retval.addElement(record);
            }
        }
        
        // Blocks the caller for three seconds after building the list. An interrupt only ends the
        // wait early.
        try { Thread.sleep(3000); } catch(InterruptedException ex) { }
        
        return retval;
    }
    
    //------------------------------------------------------------
    //  getRadioVersion()
    //------------------------------------------------------------
    
    public final String          getRadioVersion()
    {
        return "(n/a)";
    }
    
    //------------------------------------------------------------
    //  doesRadioSupportFeature()
    //------------------------------------------------------------
    
    public final boolean         doesRadioSupportFeature(int feature)
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  getATCommandSet()
    //------------------------------------------------------------
    
    public final int             getATCommandSet()
    {
        return 1;
    }
    

    //------------------------------------------------------------
    //  getRadioBandSupport()
    //------------------------------------------------------------
    
    public final int             getRadioBandSupport()
    {
        return 14;
    }
    
    //------------------------------------------------------------
    //  handlePDPContextActivationError()
    //------------------------------------------------------------
    
    public final void            handlePDPContextActivationError(int cause)
    {
    }
    
    //------------------------------------------------------------
    //  setSpeakerVolume()
    //------------------------------------------------------------
    public final void            setSpeakerVolume(int speaker, int vol)
    {
        // Speaker 0 selects the internal volume; any other value selects the external one.
        if (speaker == 0)
            mInternalVolume = vol;
        else
            mExternalVolume = vol;
    }
    
    public final void setBTSpeakerVolume(int vol)
    {
    }
    
    
    //------------------------------------------------------------
    //  getSpeakerVolume()
    //------------------------------------------------------------
    
    public final int             getSpeakerVolume(int speaker)
    {
        // Uses the same mapping as setSpeakerVolume: 0 is internal, everything else is external.
        if (speaker == 0)
            return mInternalVolume;
        return mExternalVolume;
    }
    
    //------------------------------------------------------------
    //  getActiveSpeaker()
    //------------------------------------------------------------
    
    public final int             getActiveSpeaker()
    {
        return mActiveSpeaker;
    }
    
    //------------------------------------------------------------
    //  setActiveSpeaker()
    //------------------------------------------------------------
    
    public final void            setActiveSpeaker(int channel)
    {
        mActiveSpeaker = channel;
    }
    
    //------------------------------------------------------------
    //  muteMicrophone()
    //------------------------------------------------------------
    
    public final void            muteMicrophone()
    {
    }
    
    //------------------------------------------------------------
    //  unmuteMicrophone()
    //------------------------------------------------------------
    
    public final void            unmuteMicrophone()
    {
    }
    
    //------------------------------------------------------------
    //  muteSpeaker()
    //------------------------------------------------------------
    
    public final void            muteSpeaker()
    {
    }
    
    //------------------------------------------------------------
    //  unmuteSpeaker()
    //------------------------------------------------------------
    
    public final void            unmuteSpeaker()
    {
    }
    
    //------------------------------------------------------------
    //  enableSidetone()
    //------------------------------------------------------------
    
    /**
     * Controls whether the active call audio is echo to earpiece during a call.
     * The GSM standard requires that this be disabled whenever the hands free
     * kit is using external speakers and microphone.
     */
    public final void            enableSidetone(boolean enable)
    {
    }
    
    //------------------------------------------------------------
    //  setPrimaryPhoneNumber()
    //------------------------------------------------------------
    
    /**
     * Sets the primary phone number field (MSISDN) on the SIM.
     *
     */
    public final void            setPrimaryPhoneNumber(String num, Event completion_event)
    {
        // If we have a completion callback,
        // report success.
        if (completion_event != null)
        {
            // num is not stored; the caller's argument is wrapped in a result with no exception,
            // which reports success.
            completion_event.argument = new AsyncResult(completion_event.argument, null, null);
            completion_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  setVoiceMailNumber()
    //------------------------------------------------------------
    
    /**
     * Sets the voice mail phone number field on the SIM.
     *
     */
    public final void            setVoiceMailNumber(String num, Event completion_event)
    {
        // If we have a completion callback,
        // send back an error so it isn't *too* broken.
        if (completion_event != null)
        {
            // Every request gets a PhoneException(3), and num is never stored.
            completion_event.argument = new AsyncResult(completion_event.argument, null, new PhoneException(3));
            completion_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  getOperatorAlpha();
    //------------------------------------------------------------
    
    /**
     * Returns the name of current operator in alpha format.
     */
    public final String          getOperatorAlpha()
    {
        return "Network 23";
    }
    //------------------------------------------------------------
    //  getOperatorAlphaShort()
    //------------------------------------------------------------
    
    /** Returns the name of operator in alpha short format */
    public final String          getOperatorAlphaShort()
    {
        return "Net 23";
    }
    //------------------------------------------------------------
    //  getOperatorNumeric()
    //------------------------------------------------------------
    
    /** Returns the name of operator in numeric format */
    public final String          getOperatorNumeric()
    {
        return "310230";
    }
    
    //------------------------------------------------------------
    //  isOperatorSelectAutomatic()
    //------------------------------------------------------------
    
    /** Returns TRUE if the operator is automatically selected on the power-up and every
     * subsequent loss of coverage e.g. not in the HOME network and not in a Forbidden Network.
     */
    public final boolean         isOperatorSelectAutomatic()
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  selectOperatorAutomatic()
    //------------------------------------------------------------
    
    /** Sets the Operator to be selected automatically. */
    public final void            selectOperatorAutomatic()
        throws PhoneException
    {
    }
    
    //------------------------------------------------------------
    //  selectOperatorManual()
    //------------------------------------------------------------
    
    /** Sets the Operator to be selected manually. */
    public final void            selectOperatorManual(String numeric_operator)
        throws PhoneException
    {
    }
    
    //------------------------------------------------------------
    //  selectForbiddenOperator()
    //------------------------------------------------------------
    
    public final void            selectForbiddenOperator(String op, Event completion)
    {
        // Notify the completion.
        if (completion != null)
        {
            // The operator is ignored and the completion is sent unchanged.
            completion.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  scanForOperators()
    //------------------------------------------------------------
    
    /**
     * Returns a list describing the operators available for
     * roaming.
     */
    public final GSMOperatorRecord[] scanForOperators()
        throws PhoneException
    {
        // A new two-entry array is built on each call, so callers may modify it freely.
        GSMOperatorRecord[] op_info = new GSMOperatorRecord[2];
        op_info[0] = new GSMOperatorRecord("Network One", "Net1", "320123",
                                           1);
        op_info[1] = new GSMOperatorRecord("Forbidden", "FPLMN", "666666",
                                           3);
        return op_info;
    }
    
    //------------------------------------------------------------
    //  getIMEI()
    //------------------------------------------------------------
    
    public final String          getIMEI()
    {
        return "124123423";
    }
    
    //------------------------------------------------------------
    //  getIMEISV()
    //------------------------------------------------------------
    
    public final String          getIMEISV()
    {
        return "69";
    }
    
    //------------------------------------------------------------
    //  getIMSI()
    //------------------------------------------------------------
    
    public final String          getIMSI()
    {
        // Get SimID
        String simid = null;
        // Reads at most 32 bytes in one call from a file named simid in the working directory.
        // Longer contents are cut off.
        try {
            byte[] ar = new byte[32];
            FileInputStream fis = new FileInputStream("simid");
            int fread = fis.read(ar);
            fis.close();
            // Only a single trailing newline is removed. Example: the bytes "ABC\n" give fread 4,
            // trimmed to 3, returning "ABC".
            if ((fread > 0) && (ar[fread - 1] == '\n'))
                fread--;
            // Bytes are decoded with the platform default charset.
            simid = (fread < 0) ? kDefaultSIMID : new String(ar, 0, fread);
        } catch (IOException e) {
            // A missing or unreadable file falls back to the fixed default SIM id.
            simid = kDefaultSIMID;
        }
        
        return simid;
    }
    
    //------------------------------------------------------------
    //  getICCID()
    //------------------------------------------------------------
    
    public final String          getICCID()
    {
        return kDefaultICCID;
    }
    
    //------------------------------------------------------------
    //  getGID1()
    //------------------------------------------------------------
    
    public final String          getGID1()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getGID2()
    //------------------------------------------------------------
    
    public final String          getGID2()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getPrimaryPhoneNumber()
    //------------------------------------------------------------
    
    public final String          getPrimaryPhoneNumber()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getVoiceMailboxNumber()
    //------------------------------------------------------------
    
    public final String          getVoiceMailboxNumber()
    {
        return "+15550100199";
    }
    
    //------------------------------------------------------------
    //  getPrimaryPhoneNumberAlphaTag()
    //------------------------------------------------------------
    
    public final String          getPrimaryPhoneNumberAlphaTag()
    {
        return "Line 1";
    }
    
    //------------------------------------------------------------
    //  getVoiceMailNumberAlphaTag()
    //------------------------------------------------------------
    
    public final String          getVoiceMailNumberAlphaTag()
    {
        return "Voice Mail";
    }
    
    //------------------------------------------------------------
    //  getService Provider Name()
    //------------------------------------------------------------
    
    public final String          getSPN()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getCPHS Operator Name()
    //------------------------------------------------------------
    
    public final String          getCPHS_OpName()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getForwardUnconditionalFlag()
    //------------------------------------------------------------
    
    
    /**
     * When true, unconditional call forwarding for ALL calls is in effect
     * and the Phone app should present this fact to the user.
     */
    public final boolean         getForwardUnconditionalFlag()
    {
        return false;
    }
    
    //------------------------------------------------------------
    //  setForwardUnconditionalFlag
    //------------------------------------------------------------
    
    public final void            setForwardUnconditionalFlag(boolean flag)
    {
    }
    
    //------------------------------------------------------------
    //  getMessageWaitingFlag()
    //------------------------------------------------------------
    
    
    /**
     * When true, there are voicemail messages waiting and the Phone app
     * should present this fact to the user.
     */
    public final boolean         getMessageWaitingFlag()
    {
        return false;
    }
    
    //------------------------------------------------------------
    //  setMessageWaitingFlag()
    //------------------------------------------------------------
    
    /**
     * Not required in the implementation, just used as a place for the UI
     * to keep track of what it is doing.
     */
    public final void            setMessageWaitingFlag(boolean flag)
    {
    }
    
    //------------------------------------------------------------
    //  setPollFast()
    //------------------------------------------------------------
    
    public final void            setPollFast(boolean fast)
    {
    }
    
    //------------------------------------------------------------
    //  setPollDisabled()
    //------------------------------------------------------------
    
    public final void            setPollDisabled(boolean disabled)
    {
    }
    
    //------------------------------------------------------------
    //  manualPoll()
    //------------------------------------------------------------
    
    // Allow user to force a phone status poll
    public final void            manualPoll()
    {
    }
    
    //------------------------------------------------------------
    //  getSignalStrength_ASU()
    //------------------------------------------------------------
    
    /**
     * Returns an ASU value (0 to 31) or 99 if unavailable.
     */
    public final int             getSignalStrength_ASU()
    {
        // Zero lies inside the documented 0 to 31 range, so it does not signal unavailability
        // (99).
        return 0;
    }
    
    //------------------------------------------------------------
    //  getRegistrationStatus()
    //------------------------------------------------------------
    
    public final int             getRegistrationStatus()
    {
        return 1;
    }
    
    //------------------------------------------------------------
    //  isGPRSAttached()
    //------------------------------------------------------------
    
    public final boolean         isGPRSAttached()
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  isRegisteredToNetwork()
    //------------------------------------------------------------
    
    public final boolean         isRegisteredToNetwork()
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  shouldDisplayNoService()
    //------------------------------------------------------------
    //  called to determine whether we should tell the user that
    //  the phone is not currently available for service
    
    public final boolean         shouldDisplayNoService()
    {
        return false;
    }
    
    //------------------------------------------------------------
    //  getSIMStatus()
    //------------------------------------------------------------
    
    final int getSIMStatus()
    {
        // The order of these tests sets precedence: a PUK lockout hides a PIN lockout, and an
        // unlocked SIM reports 1 even if the PIN lock is enabled. Only a SIM that is neither
        // unlocked nor PIN locked reaches the final branch.
        if (!isSIMPresent())                    { return 26; }
        else if (!isSIMReady())                 { return 20; }
        else if (!isGPRSEnabledSIM())           { return 23; }
        else if (!ishiptopEnabledSIM())         { return 24; }
        else if (isPUKLockedOut())              { return 17; }
        else if (isPINLockedOut())              { return 3;  }
        else if (isUnlocked())                  { return 1;  }
        else if (isPINLockEnabled())            { return 2;  }
        else
        {
            // simValidationOnSIMReady runs at most once per instance, on the first status query
            // that reaches this branch. Any call to getSIMStatus can trigger it, including the
            // ones inside unlock, changePIN and enableLock.
            if (mSIMValidated == false)
            {
                mSIMValidated = true;
                Authentication.simValidationOnSIMReady();
            }
            
            return 1;
        }
    }
    
    //------------------------------------------------------------
    //  isSIMServiceAllocated()
    //------------------------------------------------------------
    
    public final boolean         isSIMServiceAllocated(int service)
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  isSIMServiceActivated()
    //------------------------------------------------------------
    
    public final boolean         isSIMServiceActivated(int service)
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  isCSPServiceEnabled()
    //------------------------------------------------------------
    
    public final boolean         isCSPServiceEnabled(int gp)
    {
        return true;
    }
    
    //------------------------------------------------------------
    //  isFDNActive()
    //------------------------------------------------------------
    
    public final boolean         isFDNActive()
    {
        return false;
    }
    
    //------------------------------------------------------------
    //  setFDNActive()
    //------------------------------------------------------------
    
    public final void            setFDNActive(boolean on_if_true, String pin2,
            Event dst_event)
    {
        if (dst_event != null)
        {
            // The FDN state and pin2 are ignored; isFDNActive stays false.
            dst_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  isPINEnabled()
    //------------------------------------------------------------
    
    final boolean isPINEnabled()
    {
        // Reads the persisted enable flag, not the current unlocked state.
        return isPINLockEnabled();
    }
    
    //------------------------------------------------------------
    //  unlockPIN2()
    //------------------------------------------------------------
    
    /**
     * PIN2 is never checked here; the completion is sent right away.
     */
    public final void            unlockPIN2(String pin2, Event dst_event)
    {
        if (dst_event != null)
        {
            dst_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  unlock()
    //------------------------------------------------------------
    
    /**
     * Attempt to unlock the SIM card with a PIN code entered from the phone UI.
     * When <code>dst_event</code> is processed, it is <code>event.argument</code> will
     * be null if the PIN was correct.  If not, <code>event.argument</code> will be non-null,
     * but will not necessarily contain any specific error information.
     */
    public final void            unlock(String pin, Event dst_event)
    {
        // Unlock SIM
        //
        // A non-null PhoneException indicates an
        // error occurred when setting/clearing the PIN lock.
        PhoneException pe = null;
        
        // The status is read before the PIN is checked, so a locked out SIM gives code 2 or 1 and
        // never counts a PIN attempt.
        int fake_simstate = getSIMStatus();
        if(fake_simstate == 17)
        {
            pe = new PhoneException(2);
        }
        else if (fake_simstate == 3)
        {
            pe = new PhoneException(1);
        }
        else if (setPINChallenge(pin) != true)
        {
            pe = new PhoneException(10);
        }
        else
        {
            setUnlocked(true);
        }
        
        
        // Blocks the calling thread for two seconds whatever the outcome. An interrupt only ends
        // the wait early.
        try { Thread.sleep(2000); } catch(InterruptedException ex) { }
        
        // dst_event must not be null. argument is null on success and a PhoneException otherwise,
        // and replaces whatever argument the caller had set.
        dst_event.argument = pe;
        dst_event.getListener().sendEvent(dst_event);
    }
    
    //------------------------------------------------------------
    //  unlockPUK()
    //------------------------------------------------------------
    
    public final void            unlockPUK(String old_puk, String new_pin,
            Event dst_event)
    {
        // The PUK and new PIN are ignored. The event is sent unchanged after two seconds, and
        // dst_event must not be null.
        try {
            Thread.sleep(2000);
        } catch(InterruptedException ex) { }
        
        dst_event.getListener().sendEvent(dst_event);
    }
    
    /**
     * Unlock the SIM card using PUK.
     */
    public final void            unlockPUK(String old_puk, String new_pin)
    throws PhoneException
    {
        // This goes through the full changePIN logic. old_puk is treated as the PUK only while the
        // PIN is locked out; otherwise it is checked as the current PIN.
        this.changePIN(old_puk, new_pin);
    }
    
    
    //------------------------------------------------------------
    //  unlockPUK2()
    //------------------------------------------------------------
    
    public final void            unlockPUK2(String old_puk, String new_pin2,
            Event dst_event)
    {
        // PUK2 and the new PIN2 are ignored. The event is sent unchanged after two seconds, and
        // dst_event must not be null.
        try {
            Thread.sleep(2000);
        } catch(InterruptedException ex) { }
        
        dst_event.getListener().sendEvent(dst_event);
    }
    
    //------------------------------------------------------------
    //  unlockPUK2()
    //------------------------------------------------------------
    
    /**
     * Unlock the SIM's PUK2 protected PIN2 to enable editing the FDN list
     * and MSG and SDN numbers (if either or these are ever incorprorated
     * into the UI).
     */
    public final void            unlockPUK2(String old_puk, String new_pin2)
    throws PhoneException
    {
    }
    
    //------------------------------------------------------------
    //  changePIN()
    //------------------------------------------------------------
    
    /**
     * Attempts to change the PIN code entered from the phone UI.
     * <code>old_pin</code> is the current PIN code.
     * <code>new_pin</code> is the PIN code to replace the current one.
     * For the moment, it is assumed these parms are vetted in the UI.
     * The PIN lock is not affected by calling this.
     */
    final void             changePIN(String old_pin, String new_pin,
                                         Event dst_event)
    {
        Throwable thr_obj = null;
        try {
            // Catching Throwable turns any failure, not only PhoneException, into the AsyncResult
            // exception.
            changePIN(old_pin,new_pin);
        } catch (Throwable t) {
            thr_obj = t;
        }
        
        // The result is stored in dst_event.argument, wrapping the previous argument.
        if (dst_event != null) {
            dst_event.argument = new AsyncResult(dst_event.argument,null,thr_obj);
            dst_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  changePIN2()
    //------------------------------------------------------------
    
    /**
     * Attempts to change the PIN2 code entered from the phone UI.
     * The result is stored in <code>dst_event.argument</code>.
     *
     * @param old_pin string containing the current PIN code
     * @param new_pin string containing the new PIN code
     */
    final void             changePIN2(String old_pin, String new_pin,
                                          Event dst_event)
    {
        Throwable thr_obj = null;
        try {
            // changePIN2 accepts anything, so the stored exception is null unless an unchecked
            // error occurs.
            changePIN2(old_pin,new_pin);
        } catch (Throwable t) {
            thr_obj = t;
        }
        
        if (dst_event != null) {
            dst_event.argument = new AsyncResult(dst_event.argument,null,thr_obj);
            dst_event.sendToTarget();
        }
    }
    
    //------------------------------------------------------------
    //  changePIN()
    //------------------------------------------------------------
    
    /**
     * Attempts to change the PIN code entered from the phone UI.
     * <code>old_pin</code> is the current PIN code.
     * <code>new_pin</code> is the PIN code to replace the current one.
     * For the moment, it is assumed these parms are vetted in the UI.
     * The PIN lock state is not affected by calling this directly.
     */
    final void             changePIN(String old_pin, String new_pin)
    throws PhoneException
    {
        try { Thread.sleep(2000); } catch(InterruptedException ex) { }
        
        // The status is read after the two second wait. Status 17 (PUK locked out) is tested
        // before 3 (PIN locked out) because getSIMStatus reports 17 whenever both flags are set.
        int fake_simstate = getSIMStatus();
        if(fake_simstate == 17)
        {
            throw new PhoneException(2);
        }
        else if ((fake_simstate == 3))
        {
            // While the PIN is locked out, old_pin is checked as the PUK instead of the PIN. A
            // correct PUK clears the PIN lockout and unlocks, then falls through so new_pin is
            // stored as the new PIN.
            if (setPUKChallenge(old_pin) != true)
            {
                // done by setPUKChallenge
                if (getSIMStatus() == 17)
                {
                    throw new PhoneException(2);
                }
                throw new PhoneException(1);
            }
            else
            {
                setUnlocked(true);
            }
        }
        else if (setPINChallenge(old_pin) != true)
        {
            // done by setPINChallenge
            throw new PhoneException(10);
        }
        
        // Entering this block implies that a valid challenge function
        // has been successfully executed.
        setPINCode(new_pin);
    }
    
    //------------------------------------------------------------
    //  changePIN2()
    //------------------------------------------------------------
    
    /**
     * PIN2 changes are accepted without any effect.
     *
     * @param old_pin string containing the current PIN code
     * @param new_pin string containing the new PIN code
     */
    final void             changePIN2(String old_pin, String new_pin)
    throws PhoneException
    {
    }
    
    //------------------------------------------------------------
    //  enableLock()
    //------------------------------------------------------------
    
    /*
     * Controls internal lock and unlock utilities.
     */
    private final void         enableLock(boolean enable_if_true, String pin)
    throws PhoneException
    {
        // The same gate as unlock: a locked out SIM is rejected before the PIN is tried, and a
        // wrong PIN counts toward the lockout.
        int fake_simstate = getSIMStatus();
        if(fake_simstate == 17)
        {
            throw new PhoneException(2);
        }
        else if (fake_simstate == 3)
        {
            throw new PhoneException(1);
        }
        else if (setPINChallenge(pin) != true)
        {
            throw new PhoneException(10);
        }
        
        // Reached only after a correct PIN. The flag persists in SimSettings, so it also controls
        // whether later instances start locked.
        setEnablePINLock(enable_if_true);
    } // end enableLock()
    
    
    //------------------------------------------------------------
    //  enableLock()
    //------------------------------------------------------------
    
    /**
     * Attempt to enable SIM card PIN locking with a PIN code entered from the phone UI.
     */
    public final void            enableLock(boolean enable_if_true, String pin,
            Event dst_event)
    {
        // dst_event must not be null. Success and failure both wrap the caller's original argument
        // in an AsyncResult and send it, so the listener always gets one reply.
        try {
            enableLock(enable_if_true, pin);
            dst_event.argument = new AsyncResult(dst_event.argument, null, null);
            dst_event.sendToTarget();
        } catch(PhoneException pe) {
            dst_event.argument = new AsyncResult(dst_event.argument, null, pe);
            dst_event.sendToTarget();
        }
    }
    
    /**
     * Deactivates the Network Personalization; the completion is sent
     * after a short delay.
     *
     * @param code the deperso string
     */
    public final void           disableNetPersonalization(String code, Event dst_event)
    {
        // The code is ignored. The event is sent unchanged after two seconds, and dst_event must
        // not be null.
        try {
            Thread.sleep(2000);
        } catch(InterruptedException ex) { }

        dst_event.getListener().sendEvent(dst_event);
    }

    //------------------------------------------------------------
    //  registerForSysAT_OnChannelAvailable()
    //------------------------------------------------------------
    /**
     * Register to get s system-level AT channel
     *
     * @internal
     */
    public final void           registerForSysAT_OnChannelAvailable(Listener l, int what)
    {
    }
    
    //------------------------------------------------------------
    //  unregisterForSysAT_OnChannelAvailable()
    //------------------------------------------------------------
    
    /**
     * Unregister to get a system-level AT channel
     *
     * @internal
     */
    public final void          unregisterForSysAT_OnChannelAvailable( Listener l)
    {
    }
    
    //------------------------------------------------------------
    //  registerForSysAT_OnChannelClose()
    //------------------------------------------------------------
    
    /**
     * Register to get notified when the system-level AT channel is closed
     *
     * @internal
     */
    public final void           registerForSysAT_OnChannelClose(Listener l, int what)
    {
    }
    
    // @internal
    public final void             unregisterForSysAT_OnChannelClose(Listener l)
    {
    }
    
    //------------------------------------------------------------
    //  getSysATDriver()
    //------------------------------------------------------------
    
    /** Returns a ATDriver instance which provides a command interface to the radio for system-level AT commands.
     * @see #registerForSysAT_OnChannelAvailable
     * @see #registerForSysAT_OnChannelClose
     *
     * To avoid synchronization and threading issues, clients must hold a valid reference of the
     * ATDriver instance from the very arrival of a registerForSysAT_OnChannelAvailable() until
     * the arrival of a registerForSysAT_OnChannelClose().
     *
     * @internal
     */
    public final ATDriver        getSysATDriver()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  getRadioComponentVersion()
    //------------------------------------------------------------
    
    public final ComponentVersion getRadioComponentVersion()
    {
        return null;
    }
    
    //------------------------------------------------------------
    //  voiceStatusChanged()
    //------------------------------------------------------------
    
    /**
     * called when the call state changes
     */
    public final void             voiceStatusChanged(boolean isRinging, boolean isOffHook)
    {
        // Both flags are overwritten together, so a call must always give the full current state.
        mRinging   = isRinging;
        mOffHook   = isOffHook;
    }
    
    //------------------------------------------------------------
    //  setStandbyTextLine()
    //------------------------------------------------------------
    
    public final void             setStandbyTextLine(String text)
    {
        mStandbyTextLine = text;
    }
    
    //------------------------------------------------------------
    //  getStandbyTextLine()
    //------------------------------------------------------------
    
    public final String           getStandbyTextLine()
    {
        return mStandbyTextLine;
    }
    
    //------------------------------------------------------------
    //  onSIMRemoved()
    //------------------------------------------------------------
    
    public final void            onSIMRemoved()
    {
    }
    
    //------------------------------------------------------------
    //  debugGetSignalStrength()
    //------------------------------------------------------------
    
    public final String            debugGetSignalStrength()
    {
        return "(n/a)";
    }
    
    public final String             debugGetBitErrorRate()
    {
        return "(n/a)";
    }
    
    public final String             debugGetRegStatus()
    {
        return "(n/a)";
    }
    
    public final String             debugGetGprsStatus()
    {
        return "(n/a)";
    }
    
    public final void            debugWipeLastFPLMNPromptTime()
    {
    }
    
    public final void            debugShowLastFPLMNPromptTime()
    {
    }
    
    public final void             debugPostUnsolicitedResponse(String response)
    {
    }
    
    //------------------------------------------------------------
    //  PIN Code Management
    //------------------------------------------------------------
    
    /**
     * Private methods and ideas for pinlock and recovery
     * app simulation
     */
    
    // Get the "mandated private access only" PIN
    private static final String getPINCode()
    {
        // Falls back to the default PIN while nothing has been stored.
        String retval = SimSettingsImpl.sMe.getStringValue(kPINCode);
        if (retval == null)
            retval = kDefaultPINCode;
        return retval;
    }
    
    // Set the "mandated private access only" PIN
    private static final void setPINCode(String pin)
    {
        // Persisted through SimSettings, so a changed PIN outlives this instance.
        SimSettingsImpl.sMe.setStringValue(kPINCode, pin);
    }
    
    // Set the "mandated private access only" PIN lock enable flag
    private static final void setEnablePINLock(boolean lock_on)
    {
        SimSettingsImpl.sMe.setIntValue(kPINLockEnabled, (lock_on)?1:0);
    }
    
    // Control whether the PIN challenge is in play or not
    private final void setUnlocked(boolean unlocked)
    {
        // Kept only in memory; a new instance starts locked again.
        mUnlocked = unlocked;
    }
    
    // Set whether the PIN is locked out or not
    private static final void setPINLockedOut(boolean out)
    {
        SimSettingsImpl.sMe.setIntValue(kPINLockedOut, (out)?1:0);
    }
    
    // Set whether the PUK is locked out or not
    private static final void setPUKLockedOut(boolean out)
    {
        SimSettingsImpl.sMe.setIntValue(kPUKLockedOut, (out)?1:0);
    }
    
    private static final void setPINAttempts(int pin_attempts)
    {
        SimSettingsImpl.sMe.setIntValue(kPINUnlockAttempts, pin_attempts);
    }
    
    private static final void setPUKAttempts(int puk_attempts)
    {
        SimSettingsImpl.sMe.setIntValue(kPUKUnlockAttempts, puk_attempts);
    }
    
    // Query PIN enabled status
    private static final boolean isPINLockEnabled()
    {
        // An unset value reads as -1, so the PIN lock counts as disabled until it has been set.
        return (SimSettingsImpl.sMe.getIntValue(kPINLockEnabled, -1) == 1);
    }
    
    // Query locked status
    private final boolean isUnlocked()
    {
        return mUnlocked;
    }
    
    // Query PIN locked out status
    private static final boolean isPINLockedOut()
    {
        // The -1 argument is to force reflect the exact state of the enable
        // flag whenever an interface method is called to query it and
        // to serve as a default before the enable flag is even set at all.
        return (SimSettingsImpl.sMe.getIntValue(kPINLockedOut, -1) == 1);
    }
    
    // Query PUK locked out status
    private static final boolean isPUKLockedOut()
    {
        // The -1 argument is to force reflect the exact state of the enable
        // flag whenever an interface method is called to query it and
        // to serve as a default before the enable flag is even set at all.
        return (SimSettingsImpl.sMe.getIntValue(kPUKLockedOut, -1) == 1);
    }
    
    private static final boolean setPINChallenge(String pin)
    {
        int pin_attempts;
        // A null pin throws NullPointerException here. The attempt counter is kept in SimSettings,
        // not in the instance, so misses carry over to later instances.
        if (pin.equals(getPINCode()) != true)
        {
            // The stored count goes up by one on every miss and is not capped. Example: stored 2,
            // one more miss gives 3 >= kPINMaxAttempts, so the PIN is locked out and 3 is written
            // back.
            if ((pin_attempts = SimSettingsImpl.sMe.getIntValue(kPINUnlockAttempts, 0) + 1)
                >= kPINMaxAttempts)
            {
                setPINLockedOut(true);
            }
            setPINAttempts(pin_attempts);
            return false;
        }
        
        // Forestall lockout, as the correct PIN has been entered
        setPINLockedOut(false);
        setPINAttempts(0);
        return true;
    }
    
    private static final boolean setPUKChallenge(String puk)
    {
        int puk_attempts;
        // The PUK is always the fixed default and is never stored or read from SimSettings.
        if (puk.equals(kDefaultPUKCode) != true)
        {
            // PUK misses have their own counter. With kPUKMaxAttempts 2, the first miss stores 1
            // and the second stores 2 and sets the PUK lockout.
            if ((puk_attempts = SimSettingsImpl.sMe.getIntValue(kPUKUnlockAttempts, 0) + 1)
                >= kPUKMaxAttempts)
            {
                setPUKLockedOut(true);
            }
            setPUKAttempts(puk_attempts);
            return false;
        }
        // Forestall lockout, as the correct PUK has been entered
        setPINLockedOut(false);
        setPINAttempts(0);
        setPUKAttempts(0);
        return true;
    }
    
    private static final boolean isSIMPresent()
    {
        // For now, pretend there are always SIMs there
        return true;
    }
    
    private static final boolean ishiptopEnabledSIM()
    {
        // For now, it's always ENABLED
        return true;
    }
    
    private static final boolean isGPRSEnabledSIM()
    {
        // For now, it's always ENABLED
        return true;
    }
    
    public final boolean isRoaming()
    {
		return false;
	}
    
    public final int getRadioStatus()
    {
        return 1;
    }
    
    public final int getDataStatus()
    {
        return 0;
    }
    
    public final void dataRoamingChanged()
    {
    }
    
    public final void apnChanged()
    {
    }

    public final void updateRadioOnOff()
    {
    }
            
    public final void dumpStates()
    {
    }
    //------------------------------------------------------------
    //  initDefaults()
    //------------------------------------------------------------
    
    private final void initDefaults()
    {
        // Speaker 0 is the internal channel under the setSpeakerVolume mapping; both volumes start
        // at 1.
        mActiveSpeaker  = 0;
        mInternalVolume = 1;
        mExternalVolume = 1;
    }
    
    //------------------------------------------------------------
    //  SimPhone()
    //------------------------------------------------------------
    
    SimPhone()
    {
        // Volumes and speaker are set before the lock check so they hold even if reading settings
        // fails.
        initDefaults();
        
        // Start locked when the PIN lock is enabled
        try {
            // mUnlocked is false by default, so the instance starts locked whether or not this
            // branch runs. Any exception from reading settings is swallowed and leaves that
            // default.
            if (isPINEnabled())
            {
                DEBUG.p("### PIN LOCK ENABLED ###");
                setUnlocked(false);
            }
        } catch (Exception e) { }
        
        // Create SIM Records object
        SIMRecords.makeInstance(null);
    }
}
