package apps.telephone;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Application;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Strings;
import danger.system.phone.ATDriver;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

//-----------------------------------------------------------------------
// EndedCallAlert
//-----------------------------------------------------------------------
final class EndedCallAlert extends CallDialog implements Resources, SystemStrings
{
    /**
     * Only one ended or failed call alert exists at a time; every show path replaces this
     * reference and dismissAlert clears it, so the static queries below report on the current
     * alert only.
     */
    private static EndedCallAlert sAlert;
    
    // IDs that aren't strings
    private static final int    kCmd_Redial             = 0;
    private static final int    kCmd_OK                 = 1;

    // Timers
    private static final int    BUSY_TONE_TIMER         = 1;

    // Events
    private static final int    kEvent_ToneFinished     = 1000;

    // Member vars
    private boolean             mShowingFailedCall;
    /**
     * Set only when a failed call alert has an error tone to play; it stays set after the tone
     * ends, for as long as this alert is the current one.
     */
    private boolean             mPlayingFailedTone;
    /**
     * Cleared when the busy timer starts and set only if the busy tone is still playing when the
     * timer fires.
     */
    private boolean             mHasPlayedBusyTone;
    private Timer               mBusyToneTimer;
    
    // Constants
    private static final int    TONE_ALARM_SECONDS      = 60;

    // Model info
    private final CallInfo      mInfo;

    //-------------------------------------------------------------------
    // event handling
    //-------------------------------------------------------------------
    public final boolean receiveEvent(Event e)
    {
        boolean handled = true;
    
        switch (e.type)
        {
        // Timer events arrive with the timer id in e.data, so only the busy tone timer is acted on
        // here.
        case -26:
            // Busy tone timer fired: if the busy tone (1879048266) is still playing, stop it
            if (e.data == BUSY_TONE_TIMER && !Meta.isDone(1879048266))
            {
                stopShowTone();
                // Records that the busy tone ran for the full timer period rather than ending on
                // its own first.
                mHasPlayedBusyTone = true;
            }
            break;

        // Redial and OK can also arrive as plain command events, not only as widget presses.
        case kCmd_Redial:
            dismissAlert();
            // The alert is dismissed before the call is placed, so the static alert reference is
            // already null when the new call starts.
            mInfo.callAgain();
            Telephone.showPhoneMainScreen();
            break;

        case kCmd_OK:
            dismissAlert();
            break;

        case kEvent_ToneFinished:
            toneFinished();
            break;
            
        default:
            handled = super.receiveEvent(e);
            break;
        }
        return handled;
    }
    
    //-------------------------------------------------------------------
    // eventWidgetUp
    //-------------------------------------------------------------------
    public final boolean eventWidgetUp(int inWidget, Event event)
    {
        switch (inWidget)
        {
        case -13:
            // Redial
            if (mInfo != null && mInfo.canCallAgain())
            {
                dismissAlert();
                mInfo.callAgain();
                Telephone.showPhoneMainScreen();
            }
            return true;

        case -14:
            // OK
            dismissAlert();
            return true;

        default:
            return super.eventWidgetUp(inWidget, event);
        }

    }
    
    //-------------------------------------------------------------------
    // eventWidgetHeld
    //-------------------------------------------------------------------
    public final boolean eventWidgetHeld(int inWidget, Event event)
    {
        switch (inWidget)
        {
        case -14:
            // OK
            dismissAlert();
            return true;

        default:
    		// A held widget other than OK is passed to the parent's widget up handler, not its
    		// widget held handler, so it acts like a release.
    		return super.eventWidgetUp(inWidget, event);
        }
    }


    //-------------------------------------------------------------------
    // startShowTone
    //-------------------------------------------------------------------
    protected final void startShowTone()
    {
        // Any tone still playing is stopped first, so two alert tones never overlap.
        if (!Meta.isDone(m_showToneID))
            stopShowTone();

        // Play the tone
        if (m_showToneID != 0)
        {
            // The key guard event registration is made at most once per alert, however often the
            // tone is restarted.
            if (!mRegisteredForKeyGuardEvent)
            {
                mRegisteredForKeyGuardEvent = true;
                Application.registerForEvent(this, -64);
            }
            AudioRouteController.sMe.playTone(m_showToneID);
            // The alarm is re armed on every start and fires after TONE_ALARM_SECONDS, which is 60
            // seconds.
            m_toneAlarm = new Alarm(TONE_ALARM_SECONDS, this);
            m_toneAlarm.activate();
        }
    }


    //-------------------------------------------------------------------
    // handleCallEnded
    //-------------------------------------------------------------------
    private static final void handleCallEnded(CallInfo inInfo)
    {
        sAlert = new EndedCallAlert(Telephone.sMe.getString(160), inInfo);
        sAlert.show();
    }


    //-------------------------------------------------------------------
    // handleCallFailed
    //-------------------------------------------------------------------
    private static final void handleCallFailed(CallInfo inInfo)
    {
        // Pick the title and the error tone to play
        String  title;
        // 0 means no tone. Only hangup reasons 2 and 6 choose a tone.
        int     tone = 0;               // 0 == no tone
        
        switch (inInfo.mHangupReason)
        {
        case 2:
            // Busy tone
            title = Telephone.sMe.getString(158);
            tone = 1879048266;
            break;

        case 3:
            title = Telephone.sMe.getString(159);
            break;
            
        case 6:
            title = Telephone.sMe.getString(155);
            tone = 1879048271;
            DEBUG.p("Ended call / reorder");
            break;

        case 7:
            title = Telephone.sMe.getString(115);
            break;
            
        default:
            title = Telephone.sMe.getString(155);
            break;
        }

        // Create the alert
        sAlert = new EndedCallAlert(title, inInfo);
        
        // A tone owns the voice audio until its done callback sends kEvent_ToneFinished. With no
        // tone, the voice activity is ended at once.
        if (tone != 0)
        {
            sAlert.mPlayingFailedTone = true;
            sAlert.setShowTone(tone);
            // The done callback is tied to this alert, so the tone's end goes through receiveEvent
            // and then toneFinished.
            Meta.setDoneCallbackEvent(tone, new Event(sAlert, kEvent_ToneFinished));
            
            // If busy then start a timer to see how long the busy tone is playing
            if (tone == 1879048266)
                sAlert.startCallBusyTimer();
        }
        else
        {
            // If no call tone then we're done playing it now
            toneFinished();
        }
        
        // Set flag
        sAlert.mShowingFailedCall = true;
        
        // Show the alert
        sAlert.show();
    }


    //-------------------------------------------------------------------
    // startCallBusyTimer
    //-------------------------------------------------------------------
    private final void startCallBusyTimer()
    {
        // Init busy boolean to false
        mHasPlayedBusyTone = false;

        // Start a timer for how long the busy tone has played for
        mBusyToneTimer = new Timer(8000, false, this, BUSY_TONE_TIMER);
        // One shot timer of 8000 ms. If the busy tone has not finished by then, receiveEvent stops
        // it.
        mBusyToneTimer.start();
    }


    //-------------------------------------------------------------------
    // dismissAlert
    //-------------------------------------------------------------------
    static final void dismissAlert()
    {
        // Safe to call when no alert is showing; in that case it only clears the reference.
        if (sAlert != null)
        {
            // If currently playing the busy tone then we know we need to stop the voice activity
            if (sAlert.m_showToneID == 1879048266)
                toneFinished();

            sAlert.hide();
        }
        sAlert = null;
    }
    
    //-------------------------------------------------------------------
    // isRadioResetting
    //-------------------------------------------------------------------
    private static final boolean isRadioResetting()
    {
        // check to see if radio part is resetting
        final ATDriver  tempATDriver = Hardware.getPhoneInterface().getSysATDriver();
        // No AT driver counts as not resetting.
        return ((tempATDriver != null) ? !tempATDriver.isChannelAvailable() : false);
    }


    //-------------------------------------------------------------------
    // onNormalHangup
    //-------------------------------------------------------------------
    /**
     * Called on a normal call disconnect. The flag forces the failed or ended
     * alert to be shown even when the phone application is in front.
     */             
    static final void onNormalHangup(CallInfo inCall, boolean showEndedAlert)
    {
        // Always clear any outstanding Ended Call alerts first
        EndedCallAlert.dismissAlert();

        // Check to see if our app is open
        final boolean   phoneBundleOpen = (Registrar.currentBundle() == Telephone.sMe.getBundle());
        // An alert is shown when the phone app is not in front, or when the caller forces it.
        final boolean   showEndedAlertOrDismiss = !phoneBundleOpen || showEndedAlert;

        // If we will show a failed or ended call alert, let the WindowController know about it
        if (showEndedAlertOrDismiss)
            WindowController.sMe.endedCallAlertWillShowFailedDialog();

        switch (inCall.mHangupReason)
        {            
        case 0:
        case 3:
        case 4:
            // These hangups may be caused by a service problem, so check the registration and SIM first
            final int   simError = Authentication.getSIMError();
            final int   regStatus = Hardware.getPhoneInterface().getRegistrationStatus();
            final boolean   radioResetting = EndedCallAlert.isRadioResetting();
            
            // A registration status of -1 wins over every other check, including SIM errors.
            if (regStatus == -1)
            {
                Telephone.sMe.showAlert(230, Telephone.sMe);
            }
            else if (simError == 4 && !radioResetting)
            {
                // SIM error 4 gets its own alert, but only if the radio is not resetting
                final AlertWindow   alert = Telephone.sMe.getAlert(232, Telephone.sMe);
                alert.setMessageFormatText(Strings.get(-9244));
                alert.show();
            }
            else if (simError != 0 && !radioResetting)
            {
                // Show the alert for the SIM error but only if the radio is not resetting
                NoServiceErrorHandler.AlertHandleError(simError);
            }
            else if (regStatus == 2 || regStatus == 0)
            {
                // Registration status 2 or 0 is reported as no service error 9 instead of a call
                // alert.
                NoServiceErrorHandler.AlertHandleError(9);
            }
            else if (inCall.mHangupReason == 0 && showEndedAlertOrDismiss)
            {
                // Show the ended call alert, not the failed call
                EndedCallAlert.handleCallEnded(inCall);
            }
            else if (showEndedAlertOrDismiss)
            {
                EndedCallAlert.handleCallFailed(inCall);
            }
            break;
            
        case 1:
            // A normal ended call only shows a marquee, and only when the phone app is not in
            // front. It never shows an alert, even when showEndedAlert is set.
            if (Registrar.currentBundle() != Telephone.sMe.getBundle())
            {
                // Show the ended call marquee, don't show the alert
                final String    marquee_text = Telephone.sMe.getString(160) + ' ' + inCall.getNameOrNumber();
                NotificationManager.marqueeAlertNotify(new MarqueeAlert(marquee_text, Telephone.sMe.getBitmap(71), 0));
            }
            break;

        case 2:
        case 6:
        case 7:
            // Call failed, show the error
            if (showEndedAlertOrDismiss)
                EndedCallAlert.handleCallFailed(inCall);
            break;
            
        case 8:
            // Hiding of all alerts handled above
            break;

        case 9:
            // The WindowController is told here no matter what showEndedAlertOrDismiss is, because
            // this alert is always shown.
            WindowController.sMe.endedCallAlertWillShowFailedDialog();
            Telephone.sMe.showAlert(335);
            break;

        default:
            // Show the ended call alert
            if (showEndedAlertOrDismiss)
                EndedCallAlert.handleCallEnded(inCall);
            break;
        }
    }


    //-------------------------------------------------------------------
    // showingFailedCall
    //-------------------------------------------------------------------
    static final boolean showingFailedCall()
    {
        // False when no alert is showing, even if the last alert was a failed call.
        boolean    retval = false;
        if (sAlert != null && sAlert.mShowingFailedCall)
            retval = true;
        
        return retval;
    }

    static final boolean playingFailedTone()
    {
        boolean    retval = false;
        if (sAlert != null && sAlert.mPlayingFailedTone)
            retval = true;
        
        return retval;
    }
    
    static final boolean hasPlayedBusyTone()
    {
        boolean    retval = false;
        if (sAlert != null && sAlert.mHasPlayedBusyTone)
            retval = true;
        
        return retval;
    }
    

    //-------------------------------------------------------------------
    // toneFinished
    //-------------------------------------------------------------------
    private static final void toneFinished()
    {
        // Runs as the tone done callback, when a failed call alert has no tone, and when a busy
        // tone alert is dismissed.
        DEBUG.p("EndedCallAlert: toneFinished");
                            
        // End the voice activity only if currently not in a voice call
        if (PhoneController.sMe.getCountInProgressCalls() == 0)
        {
            DEBUG.p("Calling EndVoiceActivity from toneFinished()");
            
            AudioRouteController.sMe.endVoiceActivity();
            // Sent only when the voice activity was actually ended, so listeners are not told
            // while a call is still in progress.
            EventManager.processEvent(new Event(-41, 0));
        }
    }


    //-------------------------------------------------------------------
    // EndedCallAlert constructor
    //-------------------------------------------------------------------
    private EndedCallAlert(String inTitle, CallInfo inInfo)
    {
        // CallInfo must be non null. canCallAgain is called on it with no check.
        super(inTitle);
        
        // Save call info
        mInfo = inInfo;
        
        // Create buttons
        if (!mInfo.canCallAgain())
        {
            // With no redial, only the OK button is created. Its label comes from the system
            // strings.
            init(null, Strings.get(-9170), false, false);
        }
        else
        {
            init(Telephone.sMe.getString(85), Strings.get(-9170), false, false);
            mButton1.setBitmap(Telephone.sMe.getBitmap(299));
        }
        
        // Set labels
        updateFromCallInfo(inInfo);
        
        // If the call has a duration display it.
        if (inInfo.mLengthSeconds > 0)
            mDisplayLine3 = inInfo.getDurationAsString();
            
        // Buttons do not auto hide the alert; each handler calls dismissAlert so the static
        // reference and the tone are cleaned up too.
        setHideOnButtonEvent(false);
    }
}
