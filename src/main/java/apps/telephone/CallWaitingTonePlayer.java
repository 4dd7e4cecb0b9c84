/*
 * Starts and stops the call-waiting tone through the phone-speaker player when the radio supports
 * feature 8, otherwise through the effects-speaker player. Starting also passes the waiting number
 * to the Bluetooth controller.
 */
package apps.telephone;

import danger.system.Hardware;
import danger.util.DEBUG;

final class CallWaitingTonePlayer {

  static final void start(String number) {
    if (Hardware.getPhoneInterface().doesRadioSupportFeature(8)) {
        PhoneSpeakerCallWaitingTonePlayer.start();
    }
    else {
        DEBUG.p("+EffectsSpeakerCallWaitingTonePlayer");
        EffectsSpeakerCallWaitingTonePlayer.start();
    }
    BluetoothController.sMe.callWaiting(number);
  }

  static final void stop() {
    if (Hardware.getPhoneInterface().doesRadioSupportFeature(8)) {
      PhoneSpeakerCallWaitingTonePlayer.stop();
    }
    else {
      DEBUG.p("-EffectsSpeakerCallWaitingTonePlayer");
      EffectsSpeakerCallWaitingTonePlayer.stop();
    }
  }

  /**
   * Only the phone-speaker player is told of termination; the effects path has no such step.
   */
  static final void callWillTerminate() {
    if (Hardware.getPhoneInterface().doesRadioSupportFeature(8)) {
      PhoneSpeakerCallWaitingTonePlayer.callWillTerminate();
    }
  }
}
