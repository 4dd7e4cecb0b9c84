package apps.telephone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Hardware;

// A specialized call waiting tone player for the Telephone app.  
// Behavior as follows:
//
// - Start event starts the tone; it keeps playing while the alert is
//   showing or there is a call on hold.
// - Stop event stops  the tone if the tone is playing,
//   or if it has started but is waiting for the resource to load.

final class EffectsSpeakerCallWaitingTonePlayer extends Listener
{
  // States.  We'll have separate states for the two different pings.
  
  private static final int kCWStateMute0 = 0;
  /**
   * The player cycles Mute0, Playing0, Pause0, Mute1, Playing1, Pause1 and back to Mute0, with
   * WaitForLoad as a detour after Mute0.
   */
  private static final int kCWStateWaitForLoad = 1;
  private static final int kCWStatePlaying0 = 2;
  private static final int kCWStatePause0 = 3;
  private static final int kCWStateMute1 = 4;
  private static final int kCWStatePlaying1 = 5;
  private static final int kCWStatePause1 = 6;
    
  // Timing for the EPing. 

  private static final int kCWLoadCountMax = 15; // Stop waiting for the load after .45 sec
  private static final int kCWLoadPollMsec = 30;
  private static final int kCWToneMsec = 300;
  private static final int kCWMuteMsec = 200;
  private static final int kCWShortMsec = 600; 
  private static final int kCWLongMsec = 3000;
  /**
   * One cycle runs 200 mute + 300 tone + 400 pause + 200 mute + 300 tone + 2800 pause = 4200 ms.
   */
  private static final int kCWPause0Msec = 400;
  private static final int kCWPause1Msec = 2800;
    
   // My instance. 

  private static EffectsSpeakerCallWaitingTonePlayer sMe;

  // The player and dispatcher thread kept for reuse across start/stop cycles.

  private static EffectsSpeakerCallWaitingTonePlayer sPlayer;

  // The one timer for this player.  We'll
  // reschedule this as needed to get the
  // various timings of the routine just right.

  private Timer mCWTimer;      
  private int mCWState;
  private int mCWLoadCount;

  private static final int kCmd_StartPlaying = 1; 
  private static final int kCmd_StopPlaying = 2;

  public final boolean receiveEvent(Event e)
  { 
    switch (e.type) {
    case kCmd_StartPlaying:
      // The timer is created on the first start so it lives on this player's own dispatcher
      // thread.
      if (mCWTimer==null) {
	mCWTimer = new Timer(0,false,this);
      }
      startCallWaitingTone();
      return true;
    case kCmd_StopPlaying: 
      stopCallWaitingTone();
      return true;
    case -26: // timer fired
      callWaitingOnTimer();
      return true;
    }

    return super.receiveEvent(e);
  }

  private final void callWaitingOnTimer()
  {
    // Each tick first checks that a held call or the incoming alert still exists; if neither is
    // left, the tone ends by itself.
    if (PhoneController.getInstance().getSingleCallOnHold() ==null && 
	!IncomingCallAlert.sAlertPosted) {
      stopCallWaitingTone();
      return;
    }

    switch (mCWState) {
      
    // Automaton for the call waiting tone.
      
    case kCWStateMute0:       
      AudioRouteController.sMe.playTone(1879048267);

      // This brief sleep gives playTone time to begin before isDone is checked.
      try {Thread.sleep(10);} catch(InterruptedException ie) {}
      
      if (Meta.isDone(1879048267)) {
	mCWLoadCount = 0;
	mCWState = kCWStateWaitForLoad;
	fireCallWaitingTimerIn(kCWLoadPollMsec);
      }
      else {
	// The tone is already playing.
	mCWState = kCWStatePlaying0;
	fireCallWaitingTimerIn(kCWToneMsec);
      }

      break;

    case kCWStateWaitForLoad: 
      // Leave the wait once the tone is no longer done, meaning it is playing, or once the poll
      // limit is reached.
      if (!Meta.isDone(1879048267) ||
	  mCWLoadCount==kCWLoadCountMax) {
	mCWState = kCWStatePlaying0;
	fireCallWaitingTimerIn(kCWToneMsec);
      }
      else {
	mCWLoadCount++;
	mCWState = kCWStateWaitForLoad;
	fireCallWaitingTimerIn(kCWLoadPollMsec);
      }
      break;	

    // The microphone is muted through each mute and tone phase and unmuted only during the pauses.
    case kCWStatePlaying0:
      mCWState = kCWStatePause0;
      fireCallWaitingTimerIn(kCWPause0Msec);
      Hardware.getPhoneInterface().unmuteMicrophone();
      break;

    case kCWStatePause0:
      mCWState = kCWStateMute1;
      fireCallWaitingTimerIn(kCWMuteMsec);
      Hardware.getPhoneInterface().muteMicrophone();
      break;

    case kCWStateMute1:
      AudioRouteController.sMe.playTone(1879048267);
      mCWState = kCWStatePlaying1;
      fireCallWaitingTimerIn(kCWToneMsec);
      break;

    case kCWStatePlaying1:
      mCWState = kCWStatePause1;
      fireCallWaitingTimerIn(kCWPause1Msec);
      Hardware.getPhoneInterface().unmuteMicrophone();
      break;

    case kCWStatePause1:
      mCWState = kCWStateMute0;
      fireCallWaitingTimerIn(kCWMuteMsec);
      Hardware.getPhoneInterface().muteMicrophone();
      break;
    }
  }

  private final void fireCallWaitingTimerIn(int milliseconds)
  {
    mCWTimer.resetDelay(milliseconds);
  }

  // Starts up machine.

  private final void startCallWaitingTone()
  {
    mCWState = kCWStateMute0;
    // The cycle begins with a mute phase so the microphone is muted before the first tone plays.
    fireCallWaitingTimerIn(kCWMuteMsec);
    Hardware.getPhoneInterface().muteMicrophone();
  }

  // Stops the machine.

  private final void stopCallWaitingTone()
  {
    mCWTimer.stop();
    Meta.stop(1879048267);

    // If the mic is muted for the tone, bring it back
    // up.

    if (mCWState==kCWStatePlaying0 || 
	mCWState==kCWStatePlaying1 ||
	mCWState==kCWStateWaitForLoad ||
	mCWState==kCWStateMute1 ||
	mCWState==kCWStateMute0) {
      Hardware.getPhoneInterface().unmuteMicrophone();
    }
  }

  private EffectsSpeakerCallWaitingTonePlayer(Dispatcher d)
  {
    super(d);
  }

  // static void start
  //
  // Creates the call waiting tone player singleton

  static final void start()
  {    
    // Only one player runs at a time; a second start while one exists does nothing.
    if (sMe==null && sPlayer!=null) {
      sMe = sPlayer;
      new Event(sMe, kCmd_StartPlaying).sendToTarget();
    }
    if (sMe==null) { 
      Dispatcher d = new Dispatcher();

      //
      // We'll play from our own thread, not from the UI
      // or the main dispatcher.
      // 
      
      sMe = new EffectsSpeakerCallWaitingTonePlayer(d);
      sPlayer = sMe;

      d.setDefaultListener(sMe);

      Thread t = new Thread(d,"CallWaitingTonePlayer");

      t.start();
      
      // Tell the player thread to start playing.
      
      new Event(sMe, kCmd_StartPlaying).sendToTarget();
    }
  }

  static final void stop()
  {
    if (null!=sMe) {
      // Stop is queued as well, so it runs after any pending start; clearing sMe lets a later
      // start reuse the player and its thread.
      new Event(sMe, kCmd_StopPlaying).sendToTarget(); 
    }
    sMe = null;
  }
}
