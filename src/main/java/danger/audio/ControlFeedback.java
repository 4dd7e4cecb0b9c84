package danger.audio;

import danger.system.Hardware;

import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.ShortMessage;

/** 
  *
  *     This is the class that determines that vibration and hue changes
  *     when those methods are called from MIDI. It is used by 
  *     SimSequence.
  *
  **/

class ControlFeedback implements ControllerEventListener
{
    private SimSequence mSeq;
    private int mChannelHue, mChannelPurity, mChannelBrightness;
    
    public void controlChange(ShortMessage message)
    {
	int data1, data2, command;
	boolean updateHue;

	// 20 - 24 system defined controls
	// 20 = vibration
	// 21 = hue
	// 22 = saturation
	// 23 = brightness
	// 24 = short vibration

	updateHue = false;
	command = message.getCommand();
	data1 = message.getData1();
	data2 = message.getData2();
	
	// Controller numbers 20–24 are handled; every other controller is ignored.
	switch (data1) {

	  case 0x14:  // 20
	    if (data2 != 0)
		AudioManager.vibrate(-1);
	    else
		AudioManager.vibrate(0);
	    break;
	  case 0x15:  // 21
	    updateHue = true;
	    mChannelHue = data2;
	    break;
	  case 0x16:  // 22
	    updateHue = true;
	    mChannelPurity = data2;
	    break;
	  case 0x17:  // 23
	    updateHue = true;
	    mChannelBrightness = data2;
	    break;
	  case 0x18:  // 24
	    if (data2 != 0)
		AudioManager.vibrate(70);
	    else
		AudioManager.vibrate(0);
	    break;
	}
	if (updateHue) {
	    // MIDI data values run 0–127, so each is doubled to fill roughly 0–254.
	    Hardware.setLEDHSV(mChannelHue * 2, mChannelPurity * 2, mChannelBrightness * 2);
	}
    }
    public ControlFeedback(SimSequence seq) {
	mSeq = seq;
    }	 
    
};
