/*
 * Plays the call-waiting tone in a repeating pattern, driven by a single Timer. The static start
 * and stop methods only post events to the singleton, so all the state changes happen in
 * receiveEvent. Each tone lasts 300 and the timer next fires at 900, then the next tone is
 * followed by a fire at 3300, alternating. Playback ends once no call is on hold and no
 * incoming-call alert is posted. If a call ended while the tone was playing, stop plays one more
 * short tone.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/*
 * This class implements playing the call waiting tone on the speaker
 */
final class PhoneSpeakerCallWaitingTonePlayer extends Listener
{
	//
	//	Class channels
	//
	static final void		start()
	{
		if (sMe == null)
		{
			sMe = new PhoneSpeakerCallWaitingTonePlayer();
		}
		
		// The event is created after the singleton, so that it always has a target.
		new Event(sMe, kCmd_StartPlaying).sendToTarget();
		
		//	Listen for calls ending while the tone plays.
		PhoneController.getInstance().registerForCallTerminatedEvent(	sMe, kCmd_CallEnded);
	}

	static final void		callWillTerminate()
	{
		if (sMe != null)
		{
			// Marks the drop so that kCmd_StopPlaying plays the closing tone.
			sMe.mCallDroppedDuringCW = true;
		}
	}
	
	
	static final void		stop()
	{
		if (sMe != null)
		{
			new Event(sMe, kCmd_StopPlaying).sendToTarget();
		}
		
		PhoneController.getInstance().unregisterForCallTerminatedEvent(	sMe);
	}
	
	public final boolean	receiveEvent(Event inEvent)
	{
		switch(inEvent.type)
		{
			//
			//	Timer
			//
			case -26:
			{
				// A timer event that arrives after stop has cleared the timer is ignored.
				if (mCWTimer != null)
				{
					onTimer();
				}
				
				return true;
			}
			
			//
			//	Requests
			//
			case kCmd_StartPlaying:
			{
				if (mCWTimer == null)
				{
					mCWTimer = new Timer(0, false, this);
				}

				// Playing always starts in the short-pause state and clears any earlier drop flag.
				mState = kStateShortPause;
				mCallDroppedDuringCW = false;
				onTimer();
				return true;
			}
			case kCmd_StopPlaying:
			{
				if (mCWTimer != null)
				{
					mCWTimer.stop();
				}
				
				mCWTimer = null;
				
				// Plays the closing tone once, then clears the flag so that a later stop does not
				// repeat it.
				if (mCallDroppedDuringCW)
				{
					ModemDriver.getInstance().playCallWaitingTone(10);
					mCallDroppedDuringCW = false;
				}
				
				return true;
			}
			
			//
			//	Responses
			//
			case kCmd_CallEnded:
			{
				mCallDroppedDuringCW = true;
				return true;
			}
		}
		
		return super.receiveEvent(inEvent);
	}
	
	
	//
	//	Instance channels
	//
	private final void	fireCallWaitingTimerIn(int inMsec)
	{
		mCWTimer.resetDelay(inMsec);
	}
	
	private final void	onTimer()
	{
		//	if the call went away, stop playing
		if (PhoneController.getInstance().getSingleCallOnHold() == null)
		{
			// The tone keeps playing while an incoming-call alert is posted, even if no call is on
			// hold.
			if (IncomingCallAlert.sAlertPosted == false)
			{
				stop();
				return;
			}
		}
		
		// The state names the pause that follows the tone: after a short pause the next tone gets
		// the long pause, and the other way round.
		if (mState == kStateShortPause)
		{
			ModemDriver.getInstance().playCallWaitingTone(kCWToneMsec);
			fireCallWaitingTimerIn(kCWToneMsec + kCWShortMsec);
			mState = kStateLongPause;
		}
		else
		{
			ModemDriver.getInstance().playCallWaitingTone(kCWToneMsec);
			fireCallWaitingTimerIn(kCWToneMsec + kCWLongMsec);
			mState = kStateShortPause;
		}
	}
	
	
	//
	//	private members
	//
	static private	PhoneSpeakerCallWaitingTonePlayer	sMe = null;
	
	private int				mState;
	private Timer			mCWTimer;
	private boolean			mCallDroppedDuringCW;
	
	//
	//	static consts
	//
	static private final int	kCmd_StartPlaying = 1;
	static private final int	kCmd_StopPlaying = 2;
	static private final int	kCmd_CallEnded = 3;
	static private final int	kCWToneMsec = 300;
	static private final int	kCWShortMsec = 600;
	static private final int	kCWLongMsec = 3000;
	static private final int	kStateShortPause = 0;
	static private final int	kStateLongPause = 1;
}
