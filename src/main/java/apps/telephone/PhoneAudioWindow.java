/*
 * Shows and edits modem audio settings through AT commands in a secondary window. onDecoded binds
 * the widgets by ID, so it must run before show. show asks the radio whether it supports feature
 * 18 and shows one of two sets of controls accordingly. updateUI queries the modem and fills in
 * the widgets. When a widget reports a change, updateModem writes every value back and then calls
 * updateUI, so the screen shows what the modem actually holds. Audio-route events set the
 * preferred speaker.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverError;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.NumberEditor;
import danger.util.DEBUG;

import java.util.List;

/*
 * This class implements a secondary window to display and edit
 * audio parameters.
 */
public final class PhoneAudioWindow extends PhoneSecondaryWindow
	implements	Resources,
				TelephoneEvents
{
	//
	//	Class channels
	//
	static final void	display()
	{
		// Shows the window through screen resource 319.
		Telephone.sMe.getResources().getScreen(319).show();
	}
	
	
	//
	//	Instance channels
	//
	public final boolean	eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -20:
			case -3:
			{
				hide();
				return true;
			}
			
			case -17:
			{
				// The mute toggle only happens when the left-shoulder-mute setting is on; the
				// event is consumed either way.
				if (Telephone.getSettingLeftShoulderMute())
				{
					WindowController.toggleMuteState();
				}
				return true;
			}
		}
		
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}
	
	public final boolean	receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case -116:
			{
				updateUI();
				return true;
			}
			
			// Any single change writes every setting back to the modem, not just the one that
			// changed.
			case kEvent_SidetoneChanged:
			case kEvent_MicGainChanged:
			case kEvent_VolumeChanged:
			case kEvent_ESUPChanged:
			{
				updateModem();
				return true;
			}
			
			case kEventHeadsetAudio:
			{
				AudioRouteController.sMe.setPreferredSpeaker(1);
				return true;
			}
			
			case kEventHandsetAudio:
			{
				AudioRouteController.sMe.setPreferredSpeaker(0);
				return true;
			}
			
			case kEventSpeakerphoneAudio:
			{
				AudioRouteController.sMe.setPreferredSpeaker(2);
				return true;
			}
		}
		
		return super.receiveEvent(inEvent);
	}
	
	public final void	onDecoded()
	{
		mSidetone			= (NumberEditor)getDescendantWithID(5);
		mMicGain			= (NumberEditor)getDescendantWithID(6);
		mVolumeMajor		= (NumberEditor)getDescendantWithID(7);
		mVolumeMinor		= (NumberEditor)getDescendantWithID(8);
		
		mAspenESUPGroup		= (GroupBox)getDescendantWithID(16);
		mESUPLevel			= (NumberEditor)getDescendantWithID(12);
		mNoiseSupLevel		= (NumberEditor)getDescendantWithID(14);
		mESUPSamples		= (NumberEditor)getDescendantWithID(15);
		mESUPActive			= (CheckBox)getDescendantWithID(10);
		mESUPType			= (CheckBox)getDescendantWithID(11);
		mNoiseSup			= (CheckBox)getDescendantWithID(13);
		
		mKeystoneAECGroup	= (GroupBox)getDescendantWithID(20);
		mKeystoneESGroup	= (GroupBox)getDescendantWithID(24);
		mAECEnable			= (CheckBox)getDescendantWithID(17);
		mAECContFilter		= (CheckBox)getDescendantWithID(18);
		mESEnable			= (CheckBox)getDescendantWithID(21);
		mANREnable			= (CheckBox)getDescendantWithID(23);
		mAECMaxESL			= (NumberEditor)getDescendantWithID(19);
		mESBehavior			= (NumberEditor)getDescendantWithID(22);
	}
	
	public final void		show()
	{
		// The same flag picks which commands updateModem and updateUI send, so it must be set here
		// before either of them runs.
		mKeystoneAudio = Hardware.getPhoneInterface().doesRadioSupportFeature(18);
		
		if (mKeystoneAudio)
		{
			mAspenESUPGroup.hide();
		}
		else
		{
			mAspenESUPGroup.show();
			mKeystoneAECGroup.hide();
			mKeystoneESGroup.hide();
		}
		
		updateUI();
		super.show();
	}
	
	//
	//	Private channels
	//
	private final void	updateModem()
	{
		ATDriver			at = Hardware.getPhoneInterface().getSysATDriver();
	
		try
		{
			//
			//	Sidetone
			//
			at.sendATCommand("$VST=" + mSidetone.getValue());
			
			//
			//	Mic gain
			//
			at.sendATCommand("$PREAMP=0," + mMicGain.getValue() + ",0");
			
			//
			//	Volume
			//
			at.sendATCommand("$SPKCFG=" + mVolumeMinor.getValue() + "," + mVolumeMajor.getValue() + ",0");
			
			//
			//	Update the rest
			//
			if (mKeystoneAudio)
			{
				//
				//	Acoustic echo cancellation
				//
				at.sendATCommand("$MICAEC=" + mAECEnable.getValue() * 2 + "," + mAECContFilter.getValue() + ",020d,0ccd," + Integer.toString(mAECMaxESLValues[mAECMaxESL.getValue()], 16) + ",4000,0032,1000,1000,0");
				
				//
				//	Echo suppression; behavior 7 and above writes back the saved custom parameters
				//
				int			behavior = mESBehavior.getValue();
				
				// Behavior 7 or higher resends the custom parameters read back from the modem
				// under code 255. If none were saved, the else branch sends the behavior number as
				// it is, for example 7.
				if (behavior >= 7 && mESSavedCustomParams != null)
				{
					at.sendATCommand("$MICES=" + mESEnable.getValue() + ",255" + mESSavedCustomParams);
				}
				else
				{
					at.sendATCommand("$MICES=" + mESEnable.getValue() + "," + behavior + ",0003,0000,0000,0000,1729,05D1,5C36,1729,05D1,00BF,0005,0005,0008,5A9D,5A9D,7FFF,5A9D,5A9D,5A9D,4026,7FFF");
				}
				
				//
				//	Noise reduction
				//
				at.sendATCommand("$MICANR=" + mANREnable.getValue() + ",3313,-2,1");
			}
			else
			{
				at.sendATCommand("$ESUP=" + mESUPActive.getValue() + "," + mESUPType.getValue() + "," + mESUPLevel.getValue() + "," + mNoiseSup.getValue() + "," + mNoiseSupLevel.getValue() + "," + mESUPSamples.getValue());
			}
		}
		catch (ATDriverError inErr)
		{
		}
		
		// Reading the values back means that anything the modem rejected or changed shows up in
		// the widgets.
		updateUI();
	}
	
	private final void	updateUI()
	{
		ATDriver			at = Hardware.getPhoneInterface().getSysATDriver();
		
		try
		{
			String		line = at.sendATCommandGetResponse("$VST?", "$VST:");
			// The format string lists the expected fields, with "i" read back as an Integer and
			// "s" as a String; the casts below depend on this.
			List		response = ATDriver.parseResponseLine("i", line);
			
			mSidetone.setValue((Integer)response.get(0));
			
			line = at.sendATCommandGetResponse("$PREAMP?", "$PREAMP:");
			response = ATDriver.parseResponseLine("iii", line);
			
			mMicGain.setValue((Integer)response.get(1));
			
			line = at.sendATCommandGetResponse("$SPKCFG?", "$SPKCFG:");
			response = ATDriver.parseResponseLine("iii", line);
			
			// The modem reports the minor volume first and the major second, the reverse of the
			// order the widgets are set.
			mVolumeMajor.setValue((Integer)response.get(1));
			mVolumeMinor.setValue((Integer)response.get(0));
			
			if (mKeystoneAudio)
			{
				line = at.sendATCommandGetResponse("$MICAEC?", "$MICAEC:");
				response = ATDriver.parseResponseLine("iissssssss", line);
				
				//
				//	The modem holds the enable value doubled; the UI shows it halved.
				//
				mAECEnable.setValue(((Integer)response.get(0)) / 2);
				mAECContFilter.setValue((Integer)response.get(1));
				
				//	Use the pulldown entry that matches (if any) the value returned by the system.
				int				maxEslValue = Integer.parseInt((String)response.get(4), 16);
				
				// If no table entry matches the value read back, the editor keeps its previous
				// setting.
				for (int i = 0; i < mAECMaxESLValues.length; i++)
				{
					if (maxEslValue == mAECMaxESLValues[i])
					{
						mAECMaxESL.setValue(i);
						break;
					}
				}
				
				line = at.sendATCommandGetResponse("$MICES?", "$MICES:");
				response = ATDriver.parseResponseLine("iisssssssssssssssssssss", line);
				
				//	take the values from what we just got
				mESEnable.setValue((Integer)response.get(0));
				
				int				behavior = (Integer)response.get(1);
				
				//	255 (custom parameters) shows as 7 in the UI, other values are capped at 6;
				//	the custom parameters are kept to write back out
				mESBehavior.setValue(((behavior == 255) ? 7 : Math.min(behavior, 6)));
				
				if (behavior == 255)
				{
					StringBuffer	tmpBuffer = new StringBuffer(",");
					
					// Joins fields 2 through 22, 21 values in all, behind a leading comma, giving
					// ",a,b,...". That form is appended straight after ",255" when written back.
					for (int i = 2; i < 23; i++)
					{
						tmpBuffer.append((String)response.get(i));
						
						if (i < 22) tmpBuffer.append(',');
					}
					
					mESSavedCustomParams = tmpBuffer.toString();
				}
				
				line = at.sendATCommandGetResponse("$MICANR?", "$MICANR:");
				response = ATDriver.parseResponseLine("issi", line);
				
				mANREnable.setValue((Integer)response.get(0));
			}
			else
			{
				line = at.sendATCommandGetResponse("$ESUP?", "$ESUP:");
				response = ATDriver.parseResponseLine("iiiiii", line);
				
				mESUPActive.setValue((Integer)response.get(0));
				mESUPType.setValue((Integer)response.get(1));
				mESUPLevel.setValue((Integer)response.get(2));
				mNoiseSup.setValue((Integer)response.get(3));
				mNoiseSupLevel.setValue((Integer)response.get(4));
				mESUPSamples.setValue((Integer)response.get(5));
			}
		}
		catch (ATDriverError inErr)
		{
		}
		catch (NullPointerException inErr)
		{
			DEBUG.p("NullPointerException in updateUI()");
		}
	}
	
	public PhoneAudioWindow()
	{
		// Event -116 triggers updateUI through receiveEvent.
		Application.registerForEvent(this, -116);
	}
	
	private	boolean		mKeystoneAudio;
	

	private	NumberEditor		mSidetone;
	private	NumberEditor		mMicGain;
	private	NumberEditor		mVolumeMajor;
	private	NumberEditor		mVolumeMinor;
	
	private	GroupBox			mAspenESUPGroup;
	private	GroupBox			mKeystoneAECGroup;
	private	GroupBox			mKeystoneESGroup;
	
	private	NumberEditor		mESUPLevel;
	private	NumberEditor		mNoiseSupLevel;
	private	NumberEditor		mESUPSamples;
	private	CheckBox			mESUPActive;
	private	CheckBox			mESUPType;
	private	CheckBox			mNoiseSup;
	
	private	NumberEditor		mAECMaxESL;
	private	NumberEditor		mESBehavior;
	private	CheckBox			mAECEnable;
	private	CheckBox			mAECContFilter;
	private	CheckBox			mESEnable;
	private	CheckBox			mANREnable;
	
	//
	//	saved "behavior" 255 parameters as a string for writing
	//	back out
	//
	private	String				mESSavedCustomParams;
	
	private	final String		mESDefaultParams = ",0003,0000,0000,0000,1729,05D1,5C36,1729,05D1,00BF,0005,0005,0008,5A9D,5A9D,7FFF,5A9D,5A9D,5A9D,4026,7FFF";
	
	/**
	 * The editor value is an index into this table, and the comments give each entry's level in
	 * dB.
	 */
	private	static final int[]			mAECMaxESLValues =
	{
		0x7fff,		//	  0 dB
		0x65AA,		//	 -2 dB
		0x59AD,		//	 -3 dB
		0x4000,		//	 -6 dB
		0x1FFF,		//	-12 dB
		0x0FFF,		//	-18 dB
		0x07FF,		//	-24 dB
	};
}
