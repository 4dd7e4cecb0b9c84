package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.AlertWindow;
import danger.util.StringUtils;

/**
* This is the subclass of AlertWindow that is put up when waiting for digits.  It
* overrides eventKeyDown and eventKeyRepeat so it can use the system keypad.
*/

final public class DTMFWaitPrompt
	extends AlertWindow
{
  public final boolean eventKeyDown(char inChar, Event inEvent)
  {
    // Activate keys keep their normal alert handling.
    if (StringUtils.isActivateChar(inChar))
    {
	return super.eventKeyDown(inChar, inEvent);
    }

    // reject keys that don't map to a dial pad key
    char	theKey;
    // Keys with no dial pad digit get a beep and are not consumed.
    if ((theKey = DialController.DCKeyToNumeric(DialController.eventToDCKey(inEvent))) == '\0')
    {
		Meta.play(1879048194);
		return false;
    }

    // send the digit;
    // we play a DTMF tone as feedback that the keypress registered
    PhoneController.getInstance().dialDTMFCode(theKey);

    Telephone.playDTMFTone(theKey);
    
    return true;
  }

  /**
   * Repeats are dropped so a held key sends only one DTMF digit.
   */
  public final boolean eventKeyRepeat(char inChar, Event inEvent)
  {
    // swallow all key repeats
    return true;
  }
}
