package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.system.VolumeControl.SoundVolumeState;
import danger.system.phone.Phone;
import danger.util.DEBUG;

/** This class is responsible for managing the audio routes. */
final class AudioRouteController extends Listener implements Resources {
    /**
     * Singleton created lazily by getInstance(). Speaker codes used throughout are 0 handset, 1
     * headset, 2 speakerphone and 3 Bluetooth.
     */
    static AudioRouteController sMe;

    /** A value for mCurrentSpeaker that signifies there is currently no speaker in use. */
    private static final int NO_CURRENT_SPEAKER = -1;
    private static final String kSetting_PreferredAudioRoute = "phone-preferred-audio-route";
    /**
     * Outside speakerphone, adjusted tones are scaled to 30/100 of their default volume.
     */
    private static final int NON_SPEAKERPHONE_SCALE_FACTOR = 30;
    private static final int NON_SPEAKERPHONE_SCALE_MAX = 100;

    private final Phone mPhone = Hardware.getPhoneInterface();

    /** True if the microphone is muted, false otherwise. */
    private boolean mMuted;

    /** True if currently active in a voice call, false otherwise. */
    private boolean mInVoiceActivity;

    /** Used to keep track of what device is currently in-use as the active speaker. */
    private int mCurrentSpeaker = NO_CURRENT_SPEAKER;

    /**
     * Holds the last non-speakerphone audio route to be used. Used only for restoring correct
     * state to mPreferredSpeaker when setSpeakerphone(false) is called.
     */
    private int mPreviousSpeakerForSpeakerphone = 0;

    /** Holds the preferred audio route from before a headset was plugged in. */
    private int mPreviousSpeakerForHeadset = 0;

    /**
     * Route name used to manage audio in the current call. If null, indicates
     * no audio route is currently obtained, ie. the phone is totally idle.
     */
    private String mCurrentRoute = null;

    /**
     * The user's preferred audio route.  This is an audio route they prefer to be using when
     * intiating or receiving a call. This audio path will be selected when active speaker is set
     * to preferred speaker before voice activity begins.
     */
    private int mPreferredSpeaker = Settings.getIntValue(
            kSetting_PreferredAudioRoute,
            0);

    // ******************************
    // STATIC/SINGLETON METHODS
    // ******************************

    static final AudioRouteController getInstance() {
        // Not synchronized. The first caller creates the instance, and the constructor registers
        // it for headset jack events.
        if (sMe == null) {
            sMe = new AudioRouteController();
        }
        return sMe;
    }

    // ******************************
    // INSTANCE METHODS
    // ******************************

    final void setInitialAudioRoute() {
        // A saved Bluetooth preference tries to reconnect the last device. Otherwise the mic jack
        // decides between headset and handset.
        if (mPreferredSpeaker == 3) {
            DEBUG.p("AudioRouteController: Trying to connect to last used Bluetooth device");
            BluetoothController.sMe.connectToPreferredDevice();
        } else {
            if (Hardware.getMicjackStatus() == 1) {
                // A headset is plugged in
                setPreferredSpeaker(1);
            } else {
                setPreferredSpeaker(0);
            }
        }
    }

    final void mute() {
        mPhone.muteMicrophone();
        mMuted = true;
    }

    final void unmute() {
        mPhone.unmuteMicrophone();
        mMuted = false;
    }

    final boolean isMuted() {
        return mMuted;
    }

    final void muteSpeaker() {
        mPhone.muteSpeaker();
    }

    final void unmuteSpeaker() {
        mPhone.unmuteSpeaker();
    }

    /**
     * Bluetooth is preferred only if still connected. Otherwise it falls back to the handset or
     * headset before a route is acquired.
     */
    final void beginVoiceActivity() {
        mInVoiceActivity = true;
        Hardware.beginVoiceActivity();
        BluetoothController.sMe.updateCallStatus();
        if ((mPreferredSpeaker == 3) && !BluetoothController.sMe.isConnected()) {
            mPreferredSpeaker = getHandsetHeadsetSpeaker();
        }
        setActiveSpeaker(mPreferredSpeaker);
    }

    /**
     * The route is released before the hardware voice activity ends. Speakerphone is then reset,
     * so the next call starts on the earlier speaker.
     */
    final void endVoiceActivity() {
        mInVoiceActivity = false;
        releaseActiveSpeaker();
        Hardware.endVoiceActivity();
        // Speakerphone only lasts for the current call.
        if (mPreferredSpeaker == 2) {
            setSpeakerphone(false);
        }
        BluetoothController.sMe.updateCallStatus();
    }

    /**
     * This function sets a new active speaker. <b>All other users of this class should use
     * setPreferredSpeaker to alter the active speaker.</b>
     */
    final void setActiveSpeaker(int newSpeaker) {
        // Only switch when the speaker changes during voice activity.
        if (newSpeaker != mCurrentSpeaker && mInVoiceActivity) {
            String newRoute;
            // If Bluetooth audio is not up, this only starts a connection and returns.
            // mCurrentSpeaker and the route stay unchanged.
            switch (newSpeaker) {
                case 1:
                    newRoute = "drivers.audio_route.phone_headset";
                    break;
                case 2:
                    newRoute = "drivers.audio_route.phone_loudspeaker";
                    break;
                case 3:
                    // If the device is connected but the audio is not connected then go through
                    // the connect to last device dialog.
                    if (!BluetoothController.sMe.isAudioConnected()) {
                        BluetoothController.sMe.connectToLastDevice(true);
                        return;
                    } else {
                        newRoute = "drivers.audio_route.phone_bluetooth";
                        break;
                    }
                case 0:
                default:
                    newRoute = "drivers.audio_route.phone_speaker";
                    break;
            }

            // If Bluetooth was the previous audio path and we are now switching to another then
            // disconnect Bluetooth audio
            if (newSpeaker != 3 && mCurrentSpeaker == 3) {
                Hardware.endBTPhoneAudio();
                // Disconnect Bluetooth audio
                BluetoothController.sMe.disconnectAudio();
                // Exiting a BT call but Bluetooth is still connected.
                BluetoothController.sMe.setDeviceInUse(false);
            }

            // Make sure sidetone is disabled during this
            mPhone.enableSidetone(false);

            // Release the old audio route, if any, and acquire the new one.
            if (mCurrentRoute != null) {
                Sysctl.setLong(mCurrentRoute, 0);
            }
            DEBUG.p(new StringBuffer("@@@@@ ACQUIRING ROUTE ").append(newRoute).append(" @@@@@")
                    .toString());
            // Writing 1 to the route's sysctl acquires it, and writing 0 releases it.
            Sysctl.setLong(newRoute, 1);
            mCurrentRoute = newRoute;
            updateSubTitleAndIcon(newSpeaker);

            // Notify Bluetooth volume control driver that we're in a phone call
            if (newSpeaker == 3) {
                Hardware.beginBTPhoneAudio();
                BluetoothController.sMe.setDeviceInUse(true);
            }

            // Update the phone's active speaker
            mPhone.setActiveSpeaker(newSpeaker);

            // Updated only after the route and phone speaker are switched, so a Bluetooth early
            // return above leaves the old state intact.
            mCurrentSpeaker = newSpeaker;
            // Turn sidetone back on at the end of the audio route change
            mPhone.enableSidetone(true);
            // Called on every real switch so the speakerphone button matches mCurrentSpeaker.
            InCallScreen.sMe.updateSpeakerphoneButton();
        }
    }

    /**
     * Bluetooth audio is always disconnected, even if it was not the current speaker. The route is
     * released only if one is held, and the speaker is reset to NO_CURRENT_SPEAKER.
     */
    private final void releaseActiveSpeaker() {
        if (mCurrentSpeaker == 3) {
            // Release the Bluetooth audio as needed, so that we can power down the bluetooth
            // chip correctly.
            DEBUG.p("AudioRouteController: endBTPhoneAudio");
            Hardware.endBTPhoneAudio();
        }
        // Disconnect Bluetooth audio as needed so that we can power down the bluetooth
        // chip correctly.
        DEBUG.p("AudioRouteController: disconnecting Bluetooth audio");
        BluetoothController.sMe.disconnectAudio();
        BluetoothController.sMe.setDeviceInUse(false);
        mPhone.enableSidetone(false);
        if (mCurrentRoute != null) {
            DEBUG.p(new StringBuffer("@@@@ RELEASING ROUTE ").append(mCurrentRoute).append(" @@@@")
                    .toString());
            Sysctl.setLong(mCurrentRoute, 0);
            mCurrentRoute = null;
            mCurrentSpeaker = NO_CURRENT_SPEAKER;
        }
    }

    final void setPreferredSpeaker(int newSpeaker) {
        DEBUG.p(new StringBuffer("setPreferredSpeaker to: ").append(newSpeaker).toString());
        // -1 means "no speaker" and is not a valid choice. It is replaced by the handset or
        // headset, and the stack is dumped for diagnosis.
        if (newSpeaker == NO_CURRENT_SPEAKER) {
            // Something is seriously wrong
            DEBUG.p("Robin says: -1 is *not* a good value for speaker: email me a syslog!");
            Thread.dumpStack();
            newSpeaker = getHandsetHeadsetSpeaker();
        }
        // A preferred speaker of speakerphone does not imply that this is the user's preference
        // for all future calls, just for this one.
        mPreferredSpeaker = newSpeaker;
        // Speakerphone is never saved, so a restart or new call does not begin on the loudspeaker.
        if (newSpeaker != 2) {
            Settings.setIntValue(kSetting_PreferredAudioRoute, mPreferredSpeaker);
        }
        if (mInVoiceActivity) {
            setActiveSpeaker(newSpeaker);
        } else {
            // Outside a call no route is acquired. Only the phone's speaker and the title icon are
            // updated.
            mPhone.setActiveSpeaker(newSpeaker);
            updateSubTitleAndIcon(newSpeaker);
        }
    }

    private final void updateSubTitleAndIcon(int whichSpeaker) {
        switch (whichSpeaker) {
            case 1:
                WindowController.setSubTitleAndIcon(
                        Telephone.sMe.getString(245),
                        Telephone.sMe.getBitmap(173));
                break;
            case 2:
                WindowController.setSubTitleAndIcon(
                        Telephone.sMe.getString(298),
                        Telephone.sMe.getBitmap(318));
                break;
            case 3:
                BluetoothController.sMe.updateSubTitleAndIcon();
                break;
            case 0:
            default:
                WindowController.setSubTitleAndIcon(null,
                        Telephone.sMe.getBitmap(-1005));
                break;
        }
    }

    final int getPreferredSpeaker() {
        return mPreferredSpeaker;
    }

    final void setSpeakerphone(boolean on) {
        if (on) {
            // Remembers the real current speaker, which may be -1 when idle. setPreferredSpeaker()
            // turns -1 into the handset or headset when speakerphone is switched off.
            mPreviousSpeakerForSpeakerphone = mCurrentSpeaker;
            setPreferredSpeaker(2);
        } else {
            // A previous headset, or a Bluetooth device that is no longer connected, falls back
            // to the handset or headset depending on the mic jack.
            if (mPreviousSpeakerForSpeakerphone == 1
                    || (mPreviousSpeakerForSpeakerphone == 3 && !BluetoothController.sMe
                            .isConnected())) {
                mPreviousSpeakerForSpeakerphone = getHandsetHeadsetSpeaker();
            }
            setPreferredSpeaker(mPreviousSpeakerForSpeakerphone);
        }
    }

    /**
     * Used when Bluetooth goes away. It only acts if Bluetooth was the preference.
     */
    final void activateFallbackSpeaker() {
        if (mPreferredSpeaker == 3) {
            setPreferredSpeaker(getHandsetHeadsetSpeaker());
        }
    }

    final int getActiveSpeaker() {
        return mCurrentSpeaker;
    }

    final boolean isSpeakerphoneOn() {
        boolean res = false;
        if (mCurrentSpeaker == 2) {
            res = true;
        }
        return res;
    }

    final boolean isInVoiceActivity() {
        return mInVoiceActivity;
    }

    public final boolean receiveEvent(Event ev) {
        switch (ev.type) {
            // Headset jack changed
            case -39:
                DEBUG.p(new StringBuffer("@@@@@ HEADSET JACK IS NOW ").append(
                        ev.what == -2 ? "OUT" : "IN")
                        .append("@@@@@").toString());

                // Hide the menu
                Telephone.sMe.hideActiveMenu();

                // A what value of -2 means the headset was unplugged. Any other value means it was
                // plugged in.
                if (ev.what == -2) {
                    if (mPreferredSpeaker == 1) {
                        int newSpeaker;
                        // Headset, according to its last use
                        if ((mPreviousSpeakerForHeadset == 3)
                                && !BluetoothController.sMe.isConnected()) {
                            newSpeaker = getHandsetHeadsetSpeaker();
                        } else {
                            newSpeaker = mPreviousSpeakerForHeadset;
                        }

                        // The previous speaker was itself a headset, which is now gone, so use the
                        // handset.
                        if (newSpeaker == 1) {
                            // If the last use was a headset, then we have a special case.
                            newSpeaker = 0;
                        } else if (newSpeaker == 2
                                && !Hardware.getPhoneInterface().isOffHookOrRinging()) {
                            // if doing speaker phone and it was the last thing set,
                            // and there is no call in progress, then make the active
                            // speaker the Handset.
                            newSpeaker = 0;
                        }
                        setPreferredSpeaker(newSpeaker);
                        InCallScreen.sMe.updateSpeakerphoneButton();
                    }
                } else {
                    // Ignores repeated plug-in events, so mPreviousSpeakerForHeadset is not
                    // overwritten with the headset.
                    if (mPreferredSpeaker != 1) {
                        // Record the previous state for when headset is removed.
                        mPreviousSpeakerForHeadset = mPreferredSpeaker;
                        setPreferredSpeaker(1);
                        InCallScreen.sMe.updateSpeakerphoneButton();
                    }
                }
                return true;

            default:
                return super.receiveEvent(ev);
        }
    }

    /**
     * Get the appropriate speaker (handset or headset) depending on if a headset is
     * connected.
     */
    private static final int getHandsetHeadsetSpeaker() {
        int speaker = 0; // Default
        // Manual or wired headset was connected at last check
        if (Hardware.getMicjackStatus() == 1) {
            speaker = 1;
        }
        return speaker;
    }

    /** Play a non-looping tone. */
    final void playTone(int tone) {
        playTone(tone, null);
    }

    /**
     * Play a tone and call a callback when it finishes.
     */
    final void playTone(int tone, Event callback) {
        // Registers the callback before playback starts, so completion cannot be missed.
        if (callback != null) {
            Meta.setDoneCallbackEvent(tone, callback);
        }
        int volume = sMe.adjustToneVolume(tone);
        Meta.playSync(tone, volume);
    }

    final int adjustToneVolume(int tone) {
        int volume = Meta.getDefaultVolume(tone);
        if (toneNeedsVolumeAdjusted(tone)) {
            if (!isSpeakerphoneOn()) {
                // For example, a default of 80 becomes 80*30/100 = 24. At in-call volume 3 of 5 it
                // becomes 24*30/50 = 14. The factors of 10 cancel.
                volume = volume * NON_SPEAKERPHONE_SCALE_FACTOR / NON_SPEAKERPHONE_SCALE_MAX;
            }
            SoundVolumeState soundVolState = SoundVolumeState.getInstance();
            volume = (volume * (soundVolState.activeCallSpeakerVolume * 10))
                    / (soundVolState.activeCallSpeakerVolumeMax * 10);
        }
        // Never returns 0 or less, so an adjusted tone is still audible at the lowest volume.
        if (volume <= 0) {
            volume = 1;
        }
        return volume;
    }

    /** True for the call tones whose volume follows the in-call volume. */
    private static final boolean toneNeedsVolumeAdjusted(int tone) {
        boolean res = false;
        if (tone == 1879048266 || tone == 1879048271 || tone == 1879048268
                || tone == 1879048270 || tone == 1879048267
                || tone == 1879048249)
        {
            res = true;
        }
        return res;
    }

    private AudioRouteController() {
        // Guards against a saved preference of -1. The jack event registration lets receiveEvent
        // track headset changes.
        if (mPreferredSpeaker == NO_CURRENT_SPEAKER) {
            mPreferredSpeaker = 0;
        }
        Application.registerForEvent(this, -39);
    }
}
