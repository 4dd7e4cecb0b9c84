package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.helpers.SpecialCharacterHelper;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.Settings;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.ScreenWindow;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

final public class DialController extends Listener {
  // Singleton.
  static DialController sMe = null;
  
  private static DangerCollator sPhoneBookCollator = null;
  
  // Dialing states.
  static final int STATE_AGNOSTIC = 1;
  static final int STATE_QWERTY_MATCHES = 2;
  static final int STATE_NUMLOCK = 3;
  static final int STATE_QWERTY_EXPLICIT = 4;
  
  private static final boolean DEBUG_CONTACTS = false;
  // Events.
  private static final int kEvent_OnPhoneBookChanged = 1;
  private static final int kEvent_NewCall = 2;
  private static final int kEvent_OnPhoneBookSorting = 3;
  private static final int kEvent_OnPhoneBookSorted = 4;
  private static final int kEvent_OnFDNChanged = 5;

  // Maximum length of the dial string.
  private static final int DIAL_STRING_MAX = 35;
  
  // Number of bits to right-shift to yank the overlay char out of a DCKey.
  private static final int KEY_ID_OVERLAY_SHIFT = 16;
  
  // Utility mask constant to pull char code out from a DCKey.
  // Extended key codes (from source code, vs keyboard key sending) have their high bits
  // set too, so we clean them out.
  private static final int KEY_ID_CHAR_MASK = (1 << 16) - 1;

  // This is true if we want to use the IME (Japanese input converter), false otherwise.
  private static final boolean WITH_IME = false;

  // Contact fields searched by phone book lookups.
  private static final int kContactSearchFields = 30720;
  
  private int mState;
  private final int[] mDialString;
  private int mDialStringLength;
  private boolean mStickyNumlock;
  private boolean mFDNActive;

  Vector mContacts;
  Vector mRefinedList;
  private Vector mSpeedDialInfos;
  private boolean mKeyUpComingFromChooser;
  private boolean mShouldShowExplicitSwitchEntryAtTop;
  private boolean mDTMFFeedback;
  private boolean mBlinkNoMatchesOnKeyUp;
  private boolean mInIMEMode;
  private boolean mDropNextSym;
  private int mIMECode;
  private int mIMECount;
  
  private static final String stateToString(int state) {
    switch (state) {
      case STATE_AGNOSTIC: return "STATE_AGNOSTIC";
      case STATE_QWERTY_MATCHES: return "STATE_QWERTY_MATCHES";
      case STATE_NUMLOCK: return "STATE_NUMLOCK";
      case STATE_QWERTY_EXPLICIT: return "STATE_QWERTY_EXPLICIT";
      default: return "<unknown>";
    }
  }
  
  public static final DialController getInstance() {
    if (sMe == null) {
      sMe = new DialController();
    }
    return sMe;
  }
  
  /**
   * The data we collect is a 32-bit value that is the combination of
   * an "overlay character" char and a normal, qwerty character char.
   *
   * When chars have been selected, we package them up into an int with less significant
   * bits having a normal qwerty char, and more significant bits having the corresponding
   * overlay char, as associated with the key hit on the hardware keyboard.
   *
   * These DCKeys are processed as follows:
   * 1. The matching functions scan the dial string for letters and do their
   *    business looking in both Phone Chop and QWERTY fields
   * 2. Anything that looks at the values present in the dial string for
   *    actual phone number use looks at only the overlay values.
   * 3. From a DCKey, we know whether it can potentially be a dial (phone chop)
   *    key or whether it must be a qwerty key, from the DCKey value itself.
   * 4. Dialing corresponds to reading overlay bytes out of the sequence.
   * 5. We start with the most basic approach.  When user hits Clear, everything is simply reset.
   */
  
  public static final char DCKeyToChar(int inKey) {
    // Discard (ignore) everything but the low half-word, where the character lives.
    return (char)(inKey & KEY_ID_CHAR_MASK);
  }
  
  private static final char DCKeyToOverlay(int inKey)
  {
    // Shift the overlay char down into the low 16 bits.
    return (char)(inKey >> KEY_ID_OVERLAY_SHIFT);
  }
  
  private static final int charToDCKey(char inChar) {
    return (inChar & KEY_ID_CHAR_MASK);
  }
  
  public static final int eventToDCKey(Event e) {
  
    // These three chars are taken from the event character rather than the keycode, so they carry
    // no overlay half.
    if (e.what == '#' || e.what == '+' || e.what == '*') {
      return charToDCKey((char)e.what);
    } else if (e.modifierIsActive(2)) {
      // Make command-foo play nice with anything that does character mapping
      // (e.g. Meaty).
      return charToDCKey((char)e.what);
    } else {
      return keycodeToDCKey(e.keycode);
    }
  }

  /**
   * Callers need to flatten everything into a single 32-bit value.
   * See the key press handling for more on how this is done.
   *
   * Only digits, '#' and '*' are kept as overlay characters.
   */
  private static final int keycodeToDCKey(int keycode) {
    char overlay = Telephone.translateKey(keycode, /* isOverlay = */ true);
    char qwerty = Telephone.translateKey(keycode, /* isOverlay = */ false);
    
    // Keeps only digits, '#' and '*' as overlay chars. Any other value becomes '\000', meaning no
    // overlay.
    if (((overlay < '0') || (overlay > '9')) && (overlay != '#') && (overlay != '*')) {
      overlay = '\000';
    }
    
    // If the non-overlay char isn't usable, fall back to the overlay char.
    if ((overlay != '\000') && (!isValidDialOrSearchChar(qwerty))) {
      qwerty = overlay;
    }
    return createDCKey(overlay, qwerty);
  }
  
  private static final int createDCKey(char overlay, char qwerty) {
    // Extended key codes have their high bits set, but we don't want them at all.
    return (overlay << KEY_ID_OVERLAY_SHIFT) |
           (qwerty & KEY_ID_CHAR_MASK);
  }
  
  private static final boolean isOverlayDCKey(int inKey) {
    return (DCKeyToOverlay(inKey) != '\000');
  }
  
  private static final boolean isDialChar(char inChar) {
    boolean ret = ((inChar >= '0') && (inChar <= '9')) ||
                   (inChar == '*') ||
                   (inChar == '#') ||
                   (inChar == '+') ||
                   PhoneUtils.isPostDialSeparator(inChar);
    return ret;
  }
  
  private static final boolean isDCKeyPossibleDialKey(int inKey) {
    return (isOverlayDCKey(inKey) || isDialChar(DCKeyToChar(inKey)));
  }
  
  private static final boolean isDCKeyUnambiguousDialKey(int inKey)
  {
    // True when both halves are the same char, as for keys made by createDCKey(n, n). A plain char
    // key with no overlay is unambiguous only if its char is '\000'.
    return (DCKeyToOverlay(inKey) == DCKeyToChar(inKey));
  }
  
  // Returns the overlay char if there is one, otherwise the plain char if it is
  // a dial char, otherwise '\000'.
  public static final char DCKeyToNumeric(int inKey) {
    // The overlay takes precedence over the plain char for dialing.
    char numeric = DCKeyToOverlay(inKey);
    if (numeric != '\000') {
      // The usual case.
      return numeric;
    } else {
      numeric = DCKeyToChar(inKey);
      if (isDialChar(numeric)) {
        return numeric;
      } else {
        // Kablooie.  This is not usually numeric.  Null it out.
        return '\000';
      }
    }
  }

  private static final boolean isDeleteChar(char c) {
    return (c == '\b');
  }

  // Called by keypad listeners.
  public final void dialPadKeyDown(char character) {
    appendDCKey(charToDCKey(character), true);
  }

  public final boolean eventKeyDown(char character, Event event) {
    int dcKey = eventToDCKey(event);

    mKeyUpComingFromChooser = false;
    mBlinkNoMatchesOnKeyUp = false;
    
    if (StringUtils.isActivateChar(character)) {
      // Ordinarily the text field would autocommit or whatever, but here
      // we want return to do nothing.
      return false;
    }
    
    if (handleIMEKey(character, event)) {
      return true;
    }
    
    if (isDeleteChar(character)) {
      if (event.modifierIsActive(2)) {
        resetState();
      } else {
        deleteChar();
      }
      return true;
    }
    
    if (isValidDialOrSearchDCKey(dcKey)) {
      // A valid dialing key?
      appendDCKey(dcKey);
    } else {
      // BZZZT!
      Meta.play(1879048194);
    }
    return true;
  }
  
  public final boolean eventKeyRepeat(char character, Event event) {
    if (isDeleteChar(character)) {
      deleteChar();
    }
    return true;
  }
  
  public final boolean eventKeyUp(char character, Event event) {
    int key = eventToDCKey(event);
    if (mKeyUpComingFromChooser && isValidDialOrSearchDCKey(key)
        && ((mDialStringLength != 1) || (mDialString[0] != '+') || (character != '0'))) {
      appendDCKey(key);
    } else if (mBlinkNoMatchesOnKeyUp && !isDCKeyPossibleDialKey(key)) {
      // We have reason to believe that the key-down was for an Overlay mode
      // key and have deferred the blinking of no-matches until the key-up.  "Tuck in" now.
      signalNoMatches();
    }
    mBlinkNoMatchesOnKeyUp = false;
    mKeyUpComingFromChooser = false;
    return false;
  }
  
  public final boolean eventRawKeyUp(int keyCode, Event event) {
    return false;
  }
  
  public final boolean eventKeyHeld(char ignoredCharacter, Event event) {
    char numeric = DCKeyToNumeric(eventToDCKey(event));
    // Deferred "no-matches" trick.  Cancel it.
    mBlinkNoMatchesOnKeyUp = false;
    // Holding 0 as the only key turns it into '+'. The dial string keeps a raw '+' char key in
    // slot 0.
    if ((numeric == '0') && (mDialStringLength == 1)) {
      // replace existing 0 with a +
      mDialString[0] = '+';
      recomputeState();
      return true;
    } else if ((numeric >= '1') && (numeric <= '9')) {
      dialShortcutEventKeyHeld(numeric);
      return true;
    } else {
      return false;
    }
  }

  public final boolean dialShortcut(char shortcut) {
    return dialShortcutPossibleCallingCard(shortcut, null, false);
  }

  private final void dialShortcutEventKeyHeld(char shortcut) {
    dialShortcutPossibleCallingCard(shortcut, null, true);
  }

  // If the shortcut is a calling card and there is a number (given or entered), dial
  // the calling card with it.  Otherwise just dial the shortcut.
  public final boolean dialShortcutPossibleCallingCard(char shortcut, String number) {
    return dialShortcutPossibleCallingCard(shortcut, number, false);
  }
  
  private final boolean dialShortcutPossibleCallingCard(char shortcut,
                                                        String number,
                                                        boolean isEventHeldShortcut) {
    if ((shortcut >= '1') && (shortcut <= '9')) {
      SpeedDialInfo sdInfo;
      // A calling card shortcut only combines with a number when one is given or the dial string
      // is currently dialable. Otherwise it is dialed as a plain speed dial.
      if (!StringUtils.isEmpty(number) || sMe.hasPossibleDialableValue()) {
        if (SpeedDialInfo.isShortcutCallingCard(shortcut)) {
          if (!StringUtils.isEmpty(number)) {
            // The cast relies on isShortcutCallingCard having confirmed the entry type.
            CallingCardInfo cardInfo = (CallingCardInfo) SpeedDialInfo.getEntryForShortcut(shortcut);
            cardInfo.dialWithNumber(number);
            return true;
          } else {
            // Filter out any punctuation characters
            String filteredNumber = sMe.getAsDialable();
            filteredNumber = PhoneUtils.filterStringForDial(filteredNumber);

            // Drop the shortcut digit that the key-down appended.
            if (isEventHeldShortcut) {
              // Drops the last char of the filtered number, the shortcut digit from the key-down.
              // Filtering must leave that digit last.
              filteredNumber = filteredNumber.substring(0, filteredNumber.length() - 1);
            }
            if (filteredNumber.length() == 0) {
              // Nothing left to dial with; just dial the shortcut.
              sdInfo = SpeedDialInfo.getEntryForShortcut(shortcut);
              sdInfo.dial();
            } else {
              CallingCardInfo cardInfo = (CallingCardInfo)SpeedDialInfo.getEntryForShortcut(shortcut);
              cardInfo.dialWithNumber(filteredNumber);
            }
            return true;
          }
        }
      }
      sdInfo = SpeedDialInfo.getEntryForShortcut(shortcut);
      // An unassigned shortcut returns false and leaves the dial string unchanged.
      if (sdInfo == null) {
        return false;
      }
      sdInfo.dial();
      return true;
    } else {
      return false;
    }
  }
  
  public final int getDialState() {
    return mState;
  }
  
  // Used externally (Lookup screen) to produce a nicer string entry field. 
  public final String getAsQwerty() {
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < mDialStringLength; i++) {
      ret.append(Character.toUpperCase(DCKeyToChar(mDialString[i])));
    }
    return ret.toString();
  }
  
  // Returns a filtered, nicely punctuated version of the keystrokes the user entered.
  // In explicit mode the qwerty chars are filtered for dialing, otherwise the overlay
  // values are used.
  public final String getAsDialable() {
    // Only explicit mode dials the typed chars. Every other state dials the overlay values.
    if (mState != STATE_QWERTY_EXPLICIT) {
      return getAsOverlay();
    } else {
      return PhoneNumberFormatter.formatPhoneNumber(
        PhoneUtils.filterStringForDialLeavePostDial(getAsQwerty()));
    }
  }

  // The dial string as overlay values, formatted as a phone number.
  public final String getAsOverlay() {
    return PhoneNumberFormatter.formatPhoneNumber(getAsOverlayWithoutFormatting());
  }

  private final String getAsOverlayWithoutFormatting() {
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < mDialStringLength; i++) {
      char c = DCKeyToOverlay(mDialString[i]);
      if (c != '\000') {
        // Overlay digit, * or #.
        ret.append(c);
      } else {
        c = DCKeyToChar(mDialString[i]);
        if (isDialChar(c)) {
          ret.append(c);
        } else {
          // Not dialable: return null at the first such char.
          return null;
        }
      }
    }
    return ret.toString();
  }

  // Called when we become frontmost.
  final void onAppResume() {
    Window front = Telephone.sMe.getFrontWindow();
    if ((front == DialScreen.sMe) || (front == LookupScreen.sMe)) {
      sMe.onDialOrLookupScreenActivate();
    }
    
    // Changes to FDN are not observed, so an on/off change since the last load forces a contact
    // reload on resume.
    if (FDNFunctions.isFDNActive() != mFDNActive) {
      // Because FDN is not based on an observer, we need to just hack it in.
      onContactsChanged();
    }
  }
  
  final void resetState() {
    resetState(true);
  }
  
  private final void resetState(boolean shouldBroadcastChanged) {
    mDialStringLength = 0;
    mState = STATE_AGNOSTIC;
    mStickyNumlock = false;
    mRefinedList = null;
    
    WindowController.sMe.cancelLookupMode();
    
    mShouldShowExplicitSwitchEntryAtTop = false;
    if (shouldBroadcastChanged) {
      broadcastChanged();
    }
  }
  
  final void clearEntryField() {
    mDialStringLength = 0;
    mRefinedList = null;
    mStickyNumlock = false;
    mShouldShowExplicitSwitchEntryAtTop = false;
    // Unlike resetState, this keeps explicit mode and leaves lookup mode untouched.
    if (mState != STATE_QWERTY_EXPLICIT) {
      mState = STATE_AGNOSTIC;
    }
    broadcastChanged();
  }
  
  final boolean showAppropriateWindow() {
    ScreenWindow currentWindow, newVisibleWindow, hiddenWindow;
    
    updateBacklightState();
    
    if (KeyboardManager.isAltLockActive()) {
      // If AltLock get it out.
      KeyboardManager.cancelActiveMeta();
    }
    
    newVisibleWindow = currentWindow = WindowManager.getFrontScreenWindow(Telephone.sMe);
    hiddenWindow = null;

    // Switch to the Dial or Lookup Screen.
    switch (mState) {
      case DialController.STATE_AGNOSTIC:
        // Agnostic shows the Dial Screen only when the string is empty and lookup mode is off.
        // Otherwise it shows the Lookup Screen.
        if ((mDialStringLength == 0) && !WindowController.sMe.isInLookupMode()) {
          newVisibleWindow = DialScreen.sMe;
          hiddenWindow = LookupScreen.sMe;
        } else {
          newVisibleWindow = LookupScreen.sMe;
          hiddenWindow = DialScreen.sMe;
        }
        break;
      
      case DialController.STATE_QWERTY_MATCHES:
        newVisibleWindow = LookupScreen.sMe;
        hiddenWindow = DialScreen.sMe;
        break;
      
      case DialController.STATE_NUMLOCK:
      case DialController.STATE_QWERTY_EXPLICIT:
        newVisibleWindow = DialScreen.sMe;
        hiddenWindow = LookupScreen.sMe;
        break;
    }
    
    // Windows are shown or hidden only on a change. The return value tells the caller whether a
    // switch happened.
    if (newVisibleWindow != currentWindow) {
      newVisibleWindow.show();
      if (hiddenWindow != null) {
        hiddenWindow.hide();
      }
      return true;
    }
    return false;
  }
  
  static final void hideWindows() {
    DialScreen.sMe.hide();
    LookupScreen.sMe.hide();
  }
  
  // Sets the current dial string to a number such as when Redial or Lookup is selected.
  final void setPhoneNumber(String phoneNumber) {
    onAppResume();
    setStickyNumlockMode(phoneNumber);
  }
  
  // Sets the current keyboard input to a number such as when Speed Dial is selected,
  // typing it in char by char.
  final void setPhoneNumberFromChooser(String phoneNumber) {
    onAppResume();
    mKeyUpComingFromChooser = true;
    // The reset does not broadcast because recomputeState at the end broadcasts once for the whole
    // number.
    resetState(false);
    // DTMF is muted while the number is replayed char by char, and is re-enabled before
    // recomputeState.
    mDTMFFeedback = false;
    int s = phoneNumber.length();
    for (int i = 0; i < s; ++i) {
      appendDCKey(charToDCKey(phoneNumber.charAt(i)));
    }
    mDTMFFeedback = true;
    recomputeState();
  }
  
  // Like the above function except we just set things based on keycodes
  // rather than characters. This is used to display the keyboard numbers in
  // the correct format.
  final void setPhoneNumberKeycodesFromChooser( int[] phoneNumberKeycodes) {
    onAppResume();
    mKeyUpComingFromChooser = true;
    resetState(false);
    mDTMFFeedback = false;
    int s = phoneNumberKeycodes.length;
    for (int i = 0; i < s; ++i) {
      int dcKey = keycodeToDCKey(phoneNumberKeycodes[i]);
      if (isValidDialOrSearchDCKey(dcKey)) {
        appendDCKey(dcKey);
      }
    }
    mDTMFFeedback = true;
    // After muted replay, only the last accepted key plays its tone. Its state decides whether the
    // plain or numeric char is used.
    if (mDialStringLength > 0) {
      // Play the last DTMF, if there was one.
      int lastDial = mDialString[mDialStringLength - 1];
      if (mState == STATE_QWERTY_EXPLICIT) {
        Telephone.playShortDTMFTone(DCKeyToChar(lastDial));
      } else if (mState == STATE_NUMLOCK || mState == STATE_AGNOSTIC) {
        Telephone.playShortDTMFTone(DCKeyToNumeric(lastDial));
      }
    }
    
    recomputeState();
  }

  // Sets mode to explicit (QWERTY mode)
  final void setExplicitMode() {
    resetState(false);
    mState = STATE_QWERTY_EXPLICIT;
    broadcastChanged();
  }
  
  // Sets mode to explicit (keep the Dial String)
  final void setExplicitModeKeepDialString() {
    String keepString = null;
    switch (mState) {
      case STATE_NUMLOCK:
      case STATE_AGNOSTIC:
        // The unformatted overlay string is null if any key is not dialable. keepString is used
        // below without a null check.
        keepString = getAsOverlayWithoutFormatting();
        break;
      
      case STATE_QWERTY_EXPLICIT:
        return;
      
      case STATE_QWERTY_MATCHES:
        keepString = PhoneUtils.filterStringLeaveLetters(getAsQwerty());
        break;
      
      default:
        DEBUG.p("DialController ERROR unhandled case");
        return;
    }
    
    // State is reset before the kept string is copied back, since the reset empties the dial
    // string.
    resetState(false);
    mState = STATE_QWERTY_EXPLICIT;
    
    // While this is all nearly like custom typing, it's explictly not
    // since we want to keep everything regardless of any filtering
    // (Dialing "A" remains "A").
    int s = keepString.length();
    // Keys are copied unfiltered, so letters survive into explicit mode, capped at
    // DIAL_STRING_MAX.
    for (int i = 0; (i < s) && (mDialStringLength < DIAL_STRING_MAX); i++) {
      int dcKey = charToDCKey(keepString.charAt(i));
      mDialString[mDialStringLength++] = dcKey;
    }
    
    recomputeState();
  }
  
  // Go from explicit mode to sticky numlock mode, or reset if nothing was entered.
  final void leaveExplicitModeKeepDialString() {
    if (mState != STATE_QWERTY_EXPLICIT) {
      DEBUG.p("DialController ERROR leaveExplicitModeKeepDialString called when not in QWERTY_EXPLICIT");
    } else {
      if (!isEmpty()) {
        setStickyNumlockMode(getAsDialable());
      } else {
        // Otherwise if nothing's there, handle it nicely like "Abort."
        resetState();
      }
    }
  }
  
  /**
   * Switches to sticky numlock mode keeping the current dial string, if it
   * can be dialed.
   **/
  final void setStickyNumlockMode() {
    if (!hasPossibleDialableValue()) {
      DEBUG.p("DialController: ERROR setStickyNumlockMode with non-dialable contents");
      return;
    }
    
    WindowController.sMe.cancelLookupMode();
    mState = STATE_NUMLOCK;
    mRefinedList = null;
    mStickyNumlock = true;
    broadcastChanged();
  }

  // Sets the dial string to the given phone number and locks into numlock mode.
  private final void setStickyNumlockMode(String phoneNumber) {
    // Filter out superfluous characters, keeping * and # and post-dial separators.
    phoneNumber = PhoneUtils.filterStringForDialLeavePostDial(phoneNumber);
    
    // A number that filters to nothing leaves the current dial string and state unchanged.
    if (phoneNumber.length() > 0) {
      setDialStringToString(phoneNumber);
      
      WindowController.sMe.cancelLookupMode();
      mState = STATE_NUMLOCK;
      mRefinedList = null;
      mStickyNumlock = true;
      
      broadcastChanged();
    }
  }

  private final void setStickyNumlockModeToVoiceMail() {
    // There may be no defined voice mail number, e.g. without a SIM card.
    String phoneNumber = Hardware.getPhoneInterface().getVoiceMailboxNumber();
    // A null mailbox number shows one of two alerts depending on whether the SIM is ready.
    if (phoneNumber != null) {
      setStickyNumlockMode(phoneNumber);
    } else {
      if (!Hardware.getPhoneInterface().isSIMReady()) {
        Telephone.sMe.showAlert(260);
      } else {
        Telephone.sMe.showAlert(290);  // Alert
      }
    }
  }

  // Enter Entry Mode with a phone number from Call Log or Contacts
  final void setStickyNumlockMode(Dialable item, int numberIdx) {
    if ((item instanceof SpeedDialInfo)  &&  ((SpeedDialInfo)item).IsVoiceMailEntry()) {
      setStickyNumlockModeToVoiceMail();
    } else {
      setStickyNumlockMode(item.getPhoneNumberAndLabel(numberIdx)[0]);
    }
  }

  // Enter Entry Mode with a phone number from Call Log or Contacts
  final void setStickyNumlockMode(CallInfo callInfo) {
    if (callInfo.mIsVoiceMail) {
      setStickyNumlockModeToVoiceMail();
    } else if (callInfo.mPhoneNumber != null) {
      setStickyNumlockMode(callInfo.mPhoneNumber);
    }
  }
  
  final boolean isEmpty()
  {
    return (mDialStringLength == 0);
  }
  
  final boolean shouldShowExplicitSwitchEntryAtTop() {
    return mShouldShowExplicitSwitchEntryAtTop;
  }
  
  final boolean hasPossibleDialableValue() {
    return ((mDialStringLength > 0) &&
            ((mState == STATE_AGNOSTIC) ||
             (mState == STATE_NUMLOCK) ||
             (mState == STATE_QWERTY_EXPLICIT)));
  }
  
  final void onPaste() {
    String toPaste = Pasteboard.getString();
    int s = toPaste.length();
    // Pasted chars that are neither letters nor dial chars are skipped, and at most
    // DIAL_STRING_MAX are kept. The string is then re-evaluated in one pass.
    for (int i = 0; (i < s) && (mDialStringLength < DIAL_STRING_MAX); ++i) {
      int dcKey = charToDCKey(toPaste.charAt(i));
      if (isValidDialOrSearchDCKey(dcKey)) {
        mDialString[mDialStringLength++] = dcKey;
      }
    }
    recomputeState();
  }
  
  final void send() {
    if ((mState == DialController.STATE_NUMLOCK) ||
        (mState == DialController.STATE_AGNOSTIC)) {
      // The call uses formatted overlay values outside explicit mode and the raw typed chars in
      // explicit mode. The string is reset afterwards in every case.
      PhoneController.sMe.initiateCall(sMe.getAsOverlay());
    } else if (mState == DialController.STATE_QWERTY_EXPLICIT) {
      PhoneController.sMe.initiateCall(sMe.getAsQwerty());
    } else {
      DEBUG.p("ERROR DialController.send cannot be used in STATE_QWERTY_MATCHES");
    }
    resetState();
  }
  
  final void onDialOrLookupScreenActivate() {
    updateBacklightState();
    KeyboardManager.setActiveOverlay(KeyboardManager.OVERLAY_PHONECHOP);
  }
  
  static final void onDialOrLookupScreenDeactivate() {
    Telephone.setBacklightModeNormal();
    if (!IncomingCallAlert.sAlertPosted) {
      // Don't clobber overlay if we think we've got an incoming call alert posted.
      KeyboardManager.setActiveOverlay(null);
    }
  }
  
  public final boolean receiveEvent(Event event) {
    switch (event.type) {
      case -6: // key down
        return eventKeyDown((char)(event.what), event);
      
      case kEvent_OnPhoneBookChanged: // 1
        DialScreen.sMe.mLoadingContacts = false;
        onContactsChanged();
        return true;
      
      case kEvent_OnFDNChanged: // 5
        // An FDN event reloads contacts only while FDN is active. Turning FDN off is picked up by
        // onAppResume.
        if (FDNFunctions.isFDNActive()) {
          onContactsChanged();
        }
        return true;

      case kEvent_NewCall: // 2
        System.err.println("### kEvent_NewCall ###");
        resetState(true);
        return true;
      
      case kEvent_OnPhoneBookSorting: // 3
        DialScreen.sMe.onContactsLoading();
        return true;
      
      case kEvent_OnPhoneBookSorted: // 4
        DialScreen.sMe.onContactsLoaded();
        return true;
      
      default:
        return super.receiveEvent(event);
    }
  }
  
  private static final void broadcastChanged() {
    WindowController.sMe.onDialControllerChanged();

    if (DialScreen.sMe.isVisible()) {
      DialScreen.sMe.onDialStringChanged();
    }
    if (LookupScreen.sMe.isVisible()) {
      LookupScreen.sMe.onDialStringChanged();
    }
  }
  
  private final boolean dialStringContainsOnlyDigits() {
    for (int i = 0; i < mDialStringLength; i++) {
      if (! isDCKeyPossibleDialKey(mDialString[i])) {
        return false;
      }
    }
    return true;
  }

  // Letters and possible dial keys are accepted for dialing or searching.
  private static final boolean isValidDialOrSearchDCKey(int dcKey) {
    char primary = DCKeyToChar(dcKey);
    
    return (Character.isLetter(primary) || isDCKeyPossibleDialKey(dcKey));
  }
  
  private static final boolean isValidDialOrSearchChar(char c) {
    return (Character.isLetter(c) || isDialChar(c));
  }
  
  public final void deleteChar() {
    mShouldShowExplicitSwitchEntryAtTop = false;
    if (mDialStringLength > 0) {
      mDialStringLength = mDialStringLength - 1;
      
      recomputeState();
      return;
    }
  }
  
  /**
   * Updates the internal state to the correct value given the current dial string.
   *
   * We also deal with the various *, #, punctuation mark, and character entries that now exist
   * in this controller.
   *
   * Don't call this from within appendDCKey!
   */
  private final void recomputeState() {
    // Sticky numlock ignores search results until the string is emptied. Deleting the last char
    // falls through and re-derives the state.
    if ((mState == STATE_NUMLOCK) && mStickyNumlock && (mDialStringLength > 0)) {
      // Sticky numlock stays as it is.
      broadcastChanged();
      return;
    }
    
    mStickyNumlock = false;
    // Explicit mode never changes state from the contents; it only rebroadcasts.
    if (mState != DialController.STATE_QWERTY_EXPLICIT) {
      resetAndSearch();
      if (mDialStringLength == 0) {
        mState = STATE_AGNOSTIC;
        mRefinedList = null;
      } else if (mRefinedList.size() > 0) {
        // There are more matches from the qwerty search...
        if (dialStringContainsOnlyDigits()) {
          // However, they are purely numeric, meaning that when we get to them, we don't
          // implicitly promote to the Lookup Screen, yet.
          mState = STATE_AGNOSTIC;
        } else {
          mState = STATE_QWERTY_MATCHES;
        }
      } else {
        // There are no qwerty matches.
        if (dialStringContainsOnlyDigits()) {
          mState = STATE_NUMLOCK;
        } else {
          // Neither Lookup Screen nor Dial Screen has any matches.
          mState = STATE_QWERTY_MATCHES; // at least we have the qwerty list
        }
      }
    }
    broadcastChanged();
  }
  
  /** Appends a DCKey that is not coming from the dial pad.
   */
  private final void appendDCKey(int dcKey) {
    appendDCKey(dcKey, false);
  }

  /**
   * Params:
   *   isDialPad must be <b>true</b> if this is sent from the dial pad; otherwise the
   *   entry field may get the focus.
   */
  private final void appendDCKey(int dcKey, boolean isDialPad) {
    // Input past DIAL_STRING_MAX (35) keys is silently dropped. It gets no beep and no state
    // change.
    if (mDialStringLength >= DIAL_STRING_MAX) {
      // This might be a very bad idea - maybe we should cause
      // the user to clear things.
      return;
    }
    // The key is stored before the state is examined, so every rejection path below has to
    // decrement mDialStringLength to roll it back.
    mDialString[mDialStringLength++] = dcKey;
    
    boolean shouldFocusEntryField = false;
    
    switch (mState) {
      case STATE_AGNOSTIC:
        // See if we should enter qwerty agnostic matches mode.
        resetAndSearch();
        // In agnostic mode a key with any match stays agnostic unless it cannot be a dial key.
        // Only a letter promotes the state to qwerty matches.
        if (mRefinedList.size() > 0) {
          // Pick a mode based on whether or not we've hit a letter.
          if (!isDCKeyPossibleDialKey(dcKey)) {
            mState = STATE_QWERTY_MATCHES;
          }
          break;
        }
        
        // With no matches, a possible dial key moves to numlock. A letter is rejected because it
        // can neither match nor dial.
        if (isDCKeyPossibleDialKey(dcKey)) {
          DebugUtils.debugAssert(dialStringContainsOnlyDigits(), "STATE_AGNOSTIC->STATE_NUMLOCK: dialStringContainsOnlyDigits is false");
          mState = STATE_NUMLOCK;
          // Focus the entry field unless this came from the dial pad.
          shouldFocusEntryField = !isDialPad;
          onNoMoreMatches();
        } else {
          // We reject a letter if there are no matches: drop it from the dial
          // string and flash the "no matches" message.
          --mDialStringLength;
          resetAndSearch();
          onNoMoreMatches();
          return;
        }

        break;
        
      case STATE_QWERTY_MATCHES:
        resetAndSearch();
        // If we're going to zero matches, then we've got to roll back and not insert.
        if (mRefinedList.size() == 0) {
          // Each rejected key is undone the same way: shorten the string, re-search, then signal
          // no matches. The caller never sees the key.
          --mDialStringLength;
          resetAndSearch();
          onNoMoreMatches();
          return;
        }
        break;
        
      case STATE_NUMLOCK:
        // See if they entered a QWERTY key.
        if (!isDCKeyPossibleDialKey(dcKey)) {
          // If so, roll back, beep and point the user at explicit mode.
          --mDialStringLength;
          Meta.play(1879048194);
          
          DialScreen.sMe.warpFocusToSwitchToExplicitButton();
          return;
        } else {
          // Focus the entry field unless this came from the dial pad.
          shouldFocusEntryField = !isDialPad;
        }
        break;
        
      case STATE_QWERTY_EXPLICIT:
        shouldFocusEntryField = !isDialPad;
        // Perhaps it's one of those plain old punctuation marks or number keys.
        // In which case we opt for the numkey.
        char c = DCKeyToChar(dcKey);
        // A key whose plain char is neither a letter-to-digit mapping nor a post-dial separator,
        // but has a numeric value, is rewritten so both halves hold that numeric. For example, an
        // overlay '5' whose plain char is punctuation is stored as '5'/'5'.
        if ((PhoneUtils.convertCharToNumber(c) == '\000') &&
            !PhoneUtils.isPostDialSeparator(c) &&
            (DCKeyToNumeric(dcKey) != '\000')) {
          // This trick is used to update our concept of the last key in the dial string.
          dcKey = createDCKey(DCKeyToNumeric(dcKey), DCKeyToNumeric(dcKey));
          // Overwrites the slot filled above, so the dial string and the DTMF tone below both use
          // the rewritten key.
          mDialString[mDialStringLength - 1] = dcKey;
        }
        break;
        
    }

    if (mDTMFFeedback) {
      // DTMF feedback for the key.  Keys blocked above never get here.
      if (mState == STATE_QWERTY_EXPLICIT) {
        Telephone.playShortDTMFTone(DCKeyToChar(dcKey));
      } else if ((mState == STATE_NUMLOCK) || (mState == STATE_AGNOSTIC)) {
        Telephone.playShortDTMFTone(DCKeyToNumeric(dcKey));
      }
    }

    // A '#' may complete an MMI command. Once the command has executed, the dial string is cleared
    // instead of broadcast.
    if (DCKeyToNumeric(dcKey) == '#' &&
        hasPossibleDialableValue() &&
        MMIFunctions.getInstance().checkExecuteImplicitMMICommand(getAsDialable())) {
      // A '#' completed an MMI command that was executed; clear the dial string.
      resetState();
    } else {
      broadcastChanged();
    }
    
    if (shouldFocusEntryField) {
      DialScreen.sMe.warpFocusToEntryField();
    }
  }
  
  private final void onContactsChanged() {
    mContacts = new Vector();
    
    mSpeedDialInfos = SpeedDialInfo.getActiveInfos();
    mFDNActive = FDNFunctions.isFDNActive();
    Vector addressBookContacts;
    
    if (mFDNActive) {
      addressBookContacts = FDNFunctions.sMe.getPhoneBookItems();
    } else {
      addressBookContacts = danger.contacts.ContactsManager.getInstance().getContactsForPhoneBook();
    }
    // A null phone book is treated as empty so the size and addAll calls below succeed.
    if (addressBookContacts == null) {
      addressBookContacts = new Vector();
    }
    
    // Speed dial entries come before phone book entries in mContacts.
    mContacts.ensureCapacity(mSpeedDialInfos.size() + addressBookContacts.size());
    VectorUtils.addAll(mContacts, mSpeedDialInfos);
    VectorUtils.addAll(mContacts, addressBookContacts);

    // Recompute state, as our match status may have changed.
    mRefinedList = null;
    resetAndSearch();
    broadcastChanged();
  }
  
  // Used to convert stuff like +18005550101 or (800) 555-0101 into a dial string.
  private final void setDialStringToString(String phoneNumber) {
    mDialStringLength = 0;
    int s = phoneNumber.length();
    for (int i = 0; (i < s) && (mDialStringLength < DIAL_STRING_MAX); ++i) {
      char c = phoneNumber.charAt(i);
      // Only dial chars are kept, so punctuation such as "(800) 555-0101" reduces to digits.
      if (isDialChar(c)) {
        mDialString[mDialStringLength++] = charToDCKey(c);
      }
    }
  }

  private final boolean shouldBlinkNoMatchesOnDialScreen() {
    // In numlock mode, blink only if it isn't sticky and the first key isn't an
    // unambiguous dial key.
    boolean ret = (mState != STATE_NUMLOCK) ||
        (!mStickyNumlock &&
         ((mDialStringLength <= 0) || !isDCKeyUnambiguousDialKey(mDialString[0])));
    return ret;
  }
  
  private final boolean shouldPostponeBlinkNoMatches() {
    // If the only key so far is an overlay key, wait until it is released.
    boolean ret = (mDialStringLength == 1) && isOverlayDCKey(mDialString[0]);
    return ret;
  }
  
  private final void onNoMoreMatches() {
    if (shouldPostponeBlinkNoMatches()) {
      // Blink when the key is released instead.
      mBlinkNoMatchesOnKeyUp = true;
    } else {
      signalNoMatches();
    }
  }

  private final void signalNoMatches() {
    mBlinkNoMatchesOnKeyUp = false;
    // Broadcasts only on the first no-match signal, when the explicit-switch entry was not already
    // shown.
    boolean shouldBroadcastChanged = !mShouldShowExplicitSwitchEntryAtTop;
    
    if (LookupScreen.sMe.isVisible()) {
      mShouldShowExplicitSwitchEntryAtTop = true;
      LookupScreen.sMe.blinkNoMoreMatches();
    }
    
    if (shouldBlinkNoMatchesOnDialScreen()) {
      DialScreen.sMe.blinkNoMoreMatches();
    }
    
    if (shouldBroadcastChanged) {
      broadcastChanged();
    }
  }
  
  private final void updateBacklightState() {
    if (mState == STATE_NUMLOCK) {
      Telephone.setBacklightModeDialpad();
    } else {
      Telephone.setBacklightModeNormal();
    }
  }

  private final void resetAndSearch() {
    String keyString = getAsQwerty();
    mShouldShowExplicitSwitchEntryAtTop = false;
    if (keyString.length() == 0) {
      // Ignore matches.
      mRefinedList = null;
    } else if (!matchesAnything(keyString) && (ContactsManager.getInstance() != null)) {
      // A string with no collation weight matches every entry, so the whole contact list is used
      // without searching.
      Vector speedDialItemsMatches = searchSpeedDialItems(keyString);
      Vector addrBookItemMatches = findMatches(keyString);

      // Put speed dials at the top, followed by the rest of Contacts.  Regarding dupes, oh well.
      mRefinedList = speedDialItemsMatches;
      // Speed dial matches come first. An entry present in both lists appears twice.
      mRefinedList.ensureCapacity(mRefinedList.size() + addrBookItemMatches.size());
      VectorUtils.addAll(mRefinedList, addrBookItemMatches);
    } else {
      // This shares the mContacts vector itself, so mutating mRefinedList would also change
      // mContacts.
      mRefinedList = mContacts;
    }
  }

  /**
   * Given a specified String, searches the Contacts manager for
   * all the matches.  Return the list of results as a Vector.
   */
  private static final Vector findMatches(String searchString) {
    Vector contactSearchResults =
      danger.contacts.ContactsManager.getInstance().findMatchesInPhoneBook(
                                           searchString, kContactSearchFields);
    // Only the mContact of each search result is kept, and the result order is preserved.
    int s = contactSearchResults.size();
    Vector ret = new Vector(s);
    for (int i = 0; i < s; ++i) {
      ret.addElement(((danger.contacts.ContactSearchResult)
                      (contactSearchResults.elementAt(i))).mContact);
    }
    return ret;
  }

  private static final boolean matchesAnything(String s) {
    // True if the string has no collation weight at all (e.g. only ignorable
    // characters), in which case it matches every entry.
    if (sPhoneBookCollator == null) {
      // The collator is created lazily once and keeps the locale in effect at first use.
      sPhoneBookCollator = (DangerCollator) DangerCollator.getInstance(Settings.getLocale(), /* doCollate = */ true);
    }
    
    danger.text.CollationKey ck = sPhoneBookCollator.getCollationKey(s, Collator.PRIMARY);
    
    // All four collation parts must be empty before the string is treated as matching everything.
    boolean ret = danger.text.CollationKeyUtils.getBase(ck).equals("") &&
                  danger.text.CollationKeyUtils.getAccent(ck).equals("") &&
                  danger.text.CollationKeyUtils.getCase(ck).equals("") &&
                  danger.text.CollationKeyUtils.getPunctuation(ck).equals("");
    return ret;
  }
  
  private final Vector searchSpeedDialItems(String searchString) {
    Vector ret = new Vector();
    int s = mSpeedDialInfos.size();
    for (int i = 0; i < s; ++i) {
      SpeedDialInfo speedDialItem = (SpeedDialInfo)(mSpeedDialInfos.elementAt(i));
      
      if (speedDialItem.match(searchString)) {
        ret.addElement(speedDialItem);
      }
    }
    return ret;
  }

  /* Returns the display name of the FDN entry whose first phone number matches
     the given number, or null if there is none.
   */
  public static final String searchFDNEntries(String phoneNumber) {
    Vector FDNContacts = FDNFunctions.sMe.getPhoneBookItems();
    if (FDNContacts == null) {
      return null;
    }
    int size = FDNContacts.size();
    for (int i = 0; i < size; ++i) {
      Dialable contact = (Dialable)FDNContacts.elementAt(i);
      // Only the first number of each FDN entry is compared.
      String num = contact.getPhoneNumberAndLabel(0)[0];
      if (PhoneUtils.comparePhoneNumbers(phoneNumber, num)) {
        return contact.getDisplayNameFirst();
      }
    }
    return null;
  }

  // IME input is disabled, so no key is consumed here.
  private final boolean handleIMEKey(char character, Event event) {
    return false;
  }
  
  private final void hexIMEEventKeyDown(Event event) {
    switch (event.data) {
      // 0 to 9
      case '0': case '1': case '2': case '3': case '4': case '5':
      case '6': case '7': case '8': case '9':
        mIMECode *= 16;
        mIMECode += event.data - '0';
        mIMECount++;
        break;
      case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
        mIMECode *= 16;
        mIMECode += event.data - 'A'+10;
        mIMECount++;
        break;
      case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
        mIMECode *= 16;
        mIMECode += event.data - 'a'+10;
        mIMECount++;
        break;
      // Cancel if it's not a hex digit
      default:
        // A key that is not a hex digit leaves IME entry and is appended as ordinary input, and
        // the partial code is abandoned.
        appendDCKey(eventToDCKey(event));
        mInIMEMode = false;
        return;
    }
    
    // Exactly four hex digits make one 16-bit character, so the code always fits the char range of
    // a DCKey.
    if (mIMECount == 4) {
      // yay, you win, input character.
      appendDCKey(charToDCKey((char)mIMECode));
      mInIMEMode = false;
    }
  }
  
  // Shows the special character picker starting at the given group.
  private final void selectSpecialCharacter(char initialGroup) {
    
    SpecialCharacterHelper s = new SpecialCharacterHelper(this, initialGroup);
    s.setIgnoreFirstSymKeyUp(true);
    s.show();
  }
  
  // Shows the special character picker.
  private final void selectSpecialCharacter() {
    
    SpecialCharacterHelper s = new SpecialCharacterHelper(this);
    s.show();
  }
  
  private final void initFields() {
    mState = STATE_AGNOSTIC;
    mDTMFFeedback = true;
  }
  
  private DialController() {
    initFields();
    mDialString = new int[DIAL_STRING_MAX];
    
    // Registers for new-call, favorites, FDN and contact events. Each one is delivered through
    // receiveEvent.
    PhoneController.getInstance().registerForNewCallEvent(this, kEvent_NewCall);
    
    SpeedDialInfo.setEventFavoritesChanged(new Event(this, kEvent_OnPhoneBookChanged));
    FDNFunctions.getInstance().registerForFDNChanged(this, kEvent_OnFDNChanged);
    mContacts = new Vector();

    ContactsManager.addChangeObserver(new Event(this, kEvent_OnPhoneBookChanged));
    ContactsManager.addSortObserver(new Event(this, kEvent_OnPhoneBookSorting), new Event(this, kEvent_OnPhoneBookSorted));
  }
}
