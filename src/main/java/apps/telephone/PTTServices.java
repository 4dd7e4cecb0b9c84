/*
 * Runs the push-to-talk phone service: it receives IPC requests under the "push-to-talk" provider
 * name, places or ends calls, sends DTMF and stores rules and audio settings, and it reports call
 * state to the "talknow" service. All state is static and shared: the pending call, the incoming
 * and outgoing rules, and the audio flags. getInstance must run first, because the constructor is
 * what subscribes to new-call and call-terminated events. registerPTTService must also be called
 * before any requests arrive. A dial request completes through the chain kEventCallConnected, then
 * kEventCallDisconnected, while an incoming call waits for talknow's reply through
 * kEventNewCallResponse.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.util.AsyncResult;
import danger.util.StringUtils;

import java.util.Vector;

/*
 * This class provides the push-to-talk service and talks to "talknow".
 */
public final class PTTServices extends Listener
{
	//
	//	Class channels
	//
	static	public	final	PTTServices		getInstance()
	{
		// The single instance is created lazily on the first call, and creating it is what starts
		// the call event subscriptions.
		if (sMe == null)
		{
			sMe = new PTTServices();
		}
		
		return sMe;
	}
	
	//
	//	Instance channels
	//
	public	final	void			registerPTTService()
	{
		// kWhat_PTTService is the value that receiveEvent checks to tell this service's IPC apart
		// from other incoming IPC.
		Registrar.registerProvider("push-to-talk", this, kWhat_PTTService);
	}
	
	public	final	boolean			receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			//	incoming IPC
			case -34:
			{
				// Incoming IPC with any other what value is still reported as handled, but nothing
				// is done with it.
				if (inEvent.what == kWhat_PTTService)
				{
					handlePushToTalkIPCAction((IPCIncoming)inEvent.argument);
				}
				
				return true;
			}
			
			//	state changes
			
			case kEventCallConnected:
			{
				AsyncResult				result = (AsyncResult)inEvent.argument;
				IPCIncoming				inMessage = (IPCIncoming)result.mUserArg;
				CallInfo				call = (CallInfo)result.mResult;
				
				// The call is marked active before the hangup reason is checked, so it is marked
				// even when an error is about to be reported.
				Hardware.getPhoneInterface().PTTCallActive(true);
				
				// Maps the hangup reason to an error item: 0 or 1 adds nothing, 2 adds "busy", 3
				// or 6 add "network-unavailable", and any other value, such as 4, adds
				// "unspecified".
				switch (call.mHangupReason)
				{
					case 0:
					case 1:
						//	all good
						break;
					
					case 2:
						inMessage.getMessage().addItem("error", "busy");
						break;
					
					case 3:
					case 6:
						inMessage.getMessage().addItem("error", "network-unavailable");
						break;
					
					default:
						inMessage.getMessage().addItem("error", "unspecified");
						break;
				}
				
				//	get notified when the call disconnects
				CallTracker.fireWhenDisconnected(call, new Event(this, kEventCallDisconnected, 0,0, inMessage.getSender()));
				// The dial handler turned auto-completion off, so the requester gets its reply,
				// with any error item, only at this point.
				inMessage.complete();
				return true;
			}
			
			case kEventCallDisconnected:
			{
				// Tells talknow "call-disconnected" and clears the active flag, then restores the
				// speakerphone state that was saved when the call was dialed.
				onCallFailed();
				//	Restore audio
				restoreAudioConfig();
				return true;
			}
			case kEventNewCall:
			{
				CallInfo			call = (CallInfo)inEvent.argument;

				if (call != null && call.mIsPushToTalk)
				{
					// A PTT call is refused if another one is already pending, or if it is
					// incoming while more than one call is in progress. Outgoing calls get no
					// reply event, so sPendingCall stays set until kEventCallTerminated clears it.
					// Until then, every further PTT call is refused.
					if (sPendingCall != null
						|| (call.mIsIncoming && sPhoneController.getCountInProgressCalls() > 1))
					{
						call.refuseCall();
						return true;
					}

					sPendingCall = call;

					IPCMessage			message = new IPCMessage();
					message.addItem("action", "new-call");
					message.addItem("name", call.getNameOrNumber());
					message.addItem("number", call.getFormattedNumber());
					
					Event event = null;
					
					if (call.mIsIncoming)
					{
						// Only incoming calls ask talknow for a decision. The event carries this
						// message, and the response case reads "ok-to-answer" from it.
						event = new Event(this, kEventNewCallResponse, 0,0, message);
					}
					
					Registrar.sendMessage("talknow", message, event);
				}
				
				return true;
			}
			
			case kEventNewCallResponse:
			{
				IPCMessage			message = (IPCMessage)inEvent.argument;

				// A response that arrives after the pending call was cleared, for example because
				// the call terminated first, is ignored.
				if (message != null && sPendingCall != null)
				{
					boolean			okToAnswer = (message.findInt("ok-to-answer") != 0);
	
					if (okToAnswer)
					{
						//	answer the call
						sPhoneController.answer(sPendingCall);
						
						//	Setup the audio
						setAudioConfig(true);
						Hardware.getPhoneInterface().muteMicrophone();
						Hardware.getPhoneInterface().PTTCallActive(true);
					
						sPendingCall = null;
					}
					else
					{
						//	refuse the call
						sPendingCall.refuseCall();
						sPendingCall = null;
						
						//	Restore audio
						restoreAudioConfig();
					}
				}
				
				return true;
			}
			
			case kEventCallTerminated:
			{
				CallInfo			call = (CallInfo)inEvent.argument;

				if (call != null && call.mIsPushToTalk)
				{
					// Clearing the pending call is what lets the next PTT call pass the refusal
					// check in kEventNewCall.
					if (call == sPendingCall)
					{
						sPendingCall = null;
					}
					
					// "call-terminated" is sent for every PTT call that ends, whether or not it
					// was still pending.
					onCallEnded();
				}
				
				return true;
			}
		}
		
		return super.receiveEvent(inEvent);
	}

	private final void		handlePushToTalkIPCAction(IPCIncoming inEnvelope)
	{
		IPCMessage			message = inEnvelope.getMessage();
		String				action = message.findString("action");
		
		// Any action not listed here is ignored.
		if (action.equals("dial"))
		{
			String			dialString = message.findString("dial-string");
			CallInfo		call = sPhoneController.initiateCall(dialString);
			
			// Auto-completion is left alone on this path, so the error goes back without waiting
			// for a connection event.
			if (call == null)
			{
				//	There was an error, return it
				inEnvelope.getMessage().addItem("error", "unspecified");
			}
			else
			{
				//	Setup the audio config
				setAudioConfig(true);

				// The envelope travels as the connected event's user argument, and it stays open
				// until the kEventCallConnected case completes it.
				CallTracker.fireWhenConnected(call, new Event(this, kEventCallConnected, 0,0, inEnvelope));
				inEnvelope.setAutoComplete(false);
			}
		}
		else if (action.equals("end"))
		{
			//	hang up all PushToTalk calls
			Vector				callList = sPhoneController.getInProgressCalls();
			int					i, numCalls = callList.size();
	
			for (i = 0; i < numCalls; i++)
			{
				CallInfo		call = (CallInfo)callList.elementAt(i);
				
				if (call.mIsPushToTalk)
				{
					// Audio is restored once for each PTT call hung up, and every restore uses the
					// same saved speakerphone state.
					call.hangup();
					//	Restore the audio config
					restoreAudioConfig();
				}
			}
		}
		else if (action.equals("dtmf"))
		{
			String				dtmfString = message.findString("number");
			int					len = dtmfString.length();
	
			for (int i = 0; i < len; i++)
			{
				// Sends one DTMF code per character, in order: "12#" sends '1', then '2', then
				// '#'.
				sPhoneController.dialDTMFCode(dtmfString.charAt(i));
			}
		}
		else if (action.equals("ic-rule-config"))
		{
			sIncomingCallRule = getCallRule(message);
		}
		else if (action.equals("oc-rule-config"))
		{
			sOutgoingCallRule = getCallRule(message);
		}
		else if (action.equals("audio-config"))
		{
			String			onStr = message.findString("audio-on");
	
			// An empty or missing value leaves the flag as it is. Any other text except "true",
			// such as "yes", turns the flag off.
			if (!StringUtils.isEmpty(onStr))
			{
				sAudioOn = onStr.equals("true");
			}
	
			onStr = message.findString("speakerphone-on");
	
			if (!StringUtils.isEmpty(onStr))
			{
				sUseSpeakerphone = onStr.equals("true");
			}
				
			//	If in a call, setAudioConfig();
			CallInfo			call = sPhoneController.getFirstActiveLine();
			
			// The new flags take effect immediately only when the first active line is a PTT call;
			// otherwise they apply at the next dial or answer. Passing false keeps the
			// speakerphone state saved at the start of the call, which restoreAudioConfig returns
			// to.
			if (call != null && call.mIsPushToTalk)
			{
				//	Do not save off the previous state
				setAudioConfig(false);
			}
		}
	}

	private static final void		onCallEnded()
	{
		// Sends "call-terminated", while onCallFailed sends "call-disconnected". Both clear the
		// hardware PTT flag.
		IPCMessage				message = new IPCMessage();
		message.addItem("action", "call-terminated");
		Registrar.sendMessage("talknow", message, null);
		Hardware.getPhoneInterface().PTTCallActive(false);
	}
	
	private static final void		onCallFailed()
	{
		IPCMessage				message = new IPCMessage();
		message.addItem("action", "call-disconnected");
		Registrar.sendMessage("talknow", message, null);
	
		Hardware.getPhoneInterface().PTTCallActive(false);
	}
	
	public static final boolean		isPushToTalk(String inNumber)
	{
		// With no direction given, the number is checked against the incoming rule.
		return isPushToTalk(inNumber, true);
	}
	
	public static final boolean		isPushToTalk(String inNumber, boolean inIsIncoming)
	{
		if (inNumber == null)
		{
			return false;
		}
		
		PTTCallRule		callRule = (inIsIncoming) ? sIncomingCallRule : sOutgoingCallRule;
		
		// No number matches until an "ic-rule-config" or "oc-rule-config" message has set the
		// rule.
		if (callRule == null)
		{
			return false;
		}
		
		System.err.println("=====================================");
		System.err.println("isPushToTalk: inNumber = " + inNumber);
		System.err.println("=====================================");
		
		boolean			result = false;
		
		// Only '+' and '-' are stripped. Any other characters stay and count toward both the
		// length and the matching.
		inNumber = StringUtils.stripChar(inNumber, '+');
		inNumber = StringUtils.stripChar(inNumber, '-');
		
		// The number must be longer than the minimum: with a minimum of 5, "+1-2345" becomes
		// "12345", has length 5 and fails, while "123456" passes. A minimum of 0 or less turns the
		// check off.
		if (callRule.mMinimumLength > 0 && inNumber.length() <= callRule.mMinimumLength)
		{
			result = false;
		}
		else
		{
			boolean		prefixMatched = false;
			boolean		suffixMatched = false;
			int			i, numPrefixes = callRule.mPrefixes.length;
			int			numSuffixes = callRule.mSuffixes.length;
			
			//	an empty list matches any number
			if (numPrefixes == 0)
			{
				prefixMatched = true;
			}
			
			if (numSuffixes == 0)
			{
				suffixMatched = true;
			}
			
			if ( ! prefixMatched)
			{
				for (i = 0; i < numPrefixes; i++)
				{
					if (inNumber.startsWith(callRule.mPrefixes[i]))
					{
						prefixMatched = true;
						break;
					}
				}
			}
			
			if ( ! suffixMatched)
			{
				for (i = 0; i < numSuffixes; i++)
				{
					if (inNumber.endsWith(callRule.mSuffixes[i]))
					{
						suffixMatched = true;
						break;
					}
				}
			}
			
			// Both the prefix and the suffix must match: with prefixes {"1"} and suffixes {"9"},
			// "1559" is true and "1555" is false.
			if (prefixMatched && suffixMatched)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}

	private final static void	setAudioConfig(boolean inSaveOff)
	{
		if (inSaveOff)
		{
			// The speakerphone state is saved only on request. Dial and answer pass true; a
			// mid-call audio-config passes false, so the state saved before the call is kept.
			sLastSpeakerphoneState = sAudioRouteController.isSpeakerphoneOn();
		}

		if (sAudioRouteController.isSpeakerphoneOn() != sUseSpeakerphone)
		{
			sAudioRouteController.setSpeakerphone(sUseSpeakerphone);
		}
		
		if (sAudioOn)
		{
			sAudioRouteController.unmuteSpeaker();
		}
		else
		{
			sAudioRouteController.muteSpeaker();
		}
	}
	
	private final static void	restoreAudioConfig()
	{
		//	Restore the audio config
		sAudioRouteController.unmuteSpeaker();
		
		// The speaker is always unmuted on restore, whatever sAudioOn was. The speakerphone
		// returns to its last saved state.
		sAudioRouteController.setSpeakerphone(sLastSpeakerphoneState);
	}

	private final static PTTCallRule		getCallRule(IPCMessage inMessage)
	{
		// A missing prefix or suffix array becomes an empty one, which isPushToTalk treats as
		// matching any number.
		int			minimumLength = inMessage.findInt("minimum-length");
		String[]	prefixes = inMessage.findStringArray("prefixes");
		String[]	suffixes = inMessage.findStringArray("suffixes");
		
		return (new PTTCallRule(minimumLength,
			(prefixes == null) ? (new String[0]) : prefixes,
			(suffixes == null) ? (new String[0]) : suffixes
			));
	}
	
	//
	//	private channels
	//
	private				PTTServices()
	{
		// The constructor fills the static controller fields that the static helpers read, so
		// those helpers depend on getInstance having run.
		sPhoneController = PhoneController.getInstance();
		sPhoneController.registerForNewCallEvent(		this, kEventNewCall);
		sPhoneController.registerForCallTerminatedEvent(	this, kEventCallTerminated);
		
		sAudioRouteController = AudioRouteController.getInstance();
	}
	
	//
	//	private members
	//
	static private					PTTServices	sMe = null;
	static private	PhoneController			sPhoneController = null;
	static private	AudioRouteController	sAudioRouteController = null;
	/**
	 * Holds the PTT call accepted in kEventNewCall until it is answered, refused or terminated.
	 */
	static private	CallInfo				sPendingCall = null;
	
	static private PTTCallRule		sIncomingCallRule;
	static private PTTCallRule		sOutgoingCallRule;
	
	/**
	 * Both default to true, so calls use the speakerphone with the speaker unmuted until an
	 * "audio-config" message changes that.
	 */
	static private boolean			sAudioOn = true;
	static private boolean			sUseSpeakerphone = true;
	static private boolean			sLastSpeakerphoneState = false;
	
	//
	//	static consts
	//
	static private final int		kEventCallConnected = 1000;
	static private final int		kEventCallDisconnected = 1001;
	
	static private final int		kEventNewCall = 1002;
	static private final int		kEventNewCallResponse = 1003;
	
	static private final int		kEventCallTerminated = 1004;
	
	static private final int		kWhat_PTTService = 100;
	
	/**
	 * Holds an immutable rule. The arrays are stored as passed in, and they are never null when
	 * built by getCallRule.
	 */
	static final class PTTCallRule
	{
		public PTTCallRule(int inMinimumLength, String[] inPrefixes, String[] inSuffixes)
		{
			mMinimumLength = inMinimumLength;
			mPrefixes = inPrefixes;
			mSuffixes = inSuffixes;
		}
		
		final int			mMinimumLength;
		final String[]		mPrefixes;
		final String[]		mSuffixes;
	}
}
