/*
 * A slider from 1 to 8, drawn with speaker icons, that shows and sets the volume of one phone
 * speaker. setSpeaker loads that speaker's current volume into the slider and then turns on
 * write-through, so later setValue calls also send the level to the phone interface.
 */
package apps.telephone;

import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Slider;
import danger.util.MetaBitmaps;

public final class VolumeButton extends Slider implements Resources
    {
    /************ STATE ***********/
    
        private int mSpeaker;
        /**
         * Stays false until setSpeaker has loaded the hardware volume, so setValue calls made
         * before then only move the slider and change no speaker.
         */
        private boolean mInitialized;
        
        private static final Bitmap[] sSpeakerIcons = MetaBitmaps.getSpeakerIcons();
    
    /************ NULL PROCS ***********/

        public final void onDecoded()
            { setMinValue(1); setMaxValue(8); }

    /************ LIFE CYCLE ***********/

        public final void setSpeaker(int speaker)
            { mSpeaker = speaker; updateValue(); mInitialized = true; }

        /**
         * Goes to super.setValue, skipping this class's override, so loading the stored level
         * never writes it back to hardware.
         */
        private final void updateValue()
            { super.setValue(Hardware.getPhoneInterface().getSpeakerVolume(mSpeaker)); }

    /************ COMPONENT METHODS ***********/

        public final void setValue(int level)
            {
            if (mInitialized) Hardware.getPhoneInterface().setSpeakerVolume(mSpeaker, level);
            super.setValue(level);
            }

    /************ CREATORS ***********/

        public VolumeButton()
            { super(Telephone.sMe.getString(86), 1, 1, 1, 8); setBitmaps(sSpeakerIcons); }
    }
