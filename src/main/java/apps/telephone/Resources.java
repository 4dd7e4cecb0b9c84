/*
 * Declares one interface that holds only int constants. They name resources such as strings,
 * bitmaps, icons, alerts, menus and screens, and the item IDs of controls inside those menus,
 * screens and dialogs. A class that implements the interface can use each name unqualified; other
 * code writes Resources.NAME. Every field is a compile-time constant, so the compiler copies its
 * value into each class that reads it, and changing a value here means rebuilding those classes
 * too. Resource IDs and item IDs are all plain ints, so passing one kind where the other is
 * expected still compiles. The block at the end gives second names to existing in-call item IDs
 * and adds a few new string and bitmap IDs.
 */
package apps.telephone;

/**
 * This interface just defines the constants for every string, image, menu, screen, etc.
 */
public interface Resources {
    // Global IDs
    public static final int ID_FACTORY_RESET_PROMPT = 0xC9;

    /**
     * 0x56 is 86, between kRsrc_Redial (0x55, 85) and kRsrc_LPAD_CreditCardLabel (0x57, 87). Hex
     * and decimal constants are mixed throughout the interface, so convert to decimal before
     * comparing neighbours or choosing a new value.
     */
    public static final int ID_VOLUME = 0x56;
    /**
     * 0xCC is 204, one above kRsrc_EditFDNTitle (203) and one below kString_NewCallingCard (205).
     */
    public static final int ID_FDN_MENU = 0xCC;

    // Dial pad and entry character bitmap IDs
    public static final int kDialPad0 = 0x1B;
    /**
     * The dial pad bitmaps for digits 1 to 9 are 17 to 25 (kDialPad1 to kDialPad9 below). After
     * them come Star at 0x1A = 26, Zero at 0x1B = 27 and Pound at 0x1C = 28. An offset from
     * kDialPad1 therefore works only for 1 to 9. Digit 4 gives 17 + 3 = 20 = kDialPad4, but digit
     * 0 is at 27, not at kDialPad1 - 1.
     */
    public static final int kDialPadStar = 0x1A;
    public static final int kDialPadPound = 0x1C;
    /**
     * The entry character bitmaps form one unbroken run from 29 to 70: Plus 29, Dash 30, Comma
     * 0x1F = 31, Semicolon 0x20 = 32, Zero to Nine at 33 to 42, Star 43, Pound 44, then A to Z at
     * 45 to 70. A digit d maps to kEntryCharZero + d, so 7 gives 40 = kEntryCharSeven. A letter
     * maps to kEntryCharA plus its zero-based alphabet position, so M gives 45 + 12 = 57 =
     * kEntryCharM.
     */
    public static final int kEntryCharComma = 0x1F;
    public static final int kEntryCharSemicolon = 0x20;
    /**
     * 0x10 is 16, one below kDialPad1 (17).
     */
    public static final int kEmptyDotMatrixBitmap = 0x10;

    // Call Log type indicators
    public static final int kCallLogIncoming = 3;
    /**
     * The call log types are 3, 4 and 5, in the order incoming, outgoing, missed.
     * kMenuItem_Incoming, kMenuItem_Outgoing and kMenuItem_Missed further down are 2, 3 and 4 in
     * the same order, so each type equals its menu item plus one; outgoing, for example, is 3 + 1
     * = 4. kMenuItem_AllCalls (1) has no matching type.
     */
    public static final int kCallLogOutgoing = 4;
    public static final int kCallLogMissed = 5;

    // Bitmap, icon and settings menu IDs
    public static final int kBitmap_HandsetAudio = 0x000000BD;
    /**
     * 0xAD is 173, 0xBD is 189 and 0xBF is 191. The handset, wired headset and headset audio
     * bitmaps are not contiguous, so pick each by name, not by an offset from another.
     */
    public static final int kBitmap_WiredHeadsetAudio = 0x000000AD;
    public static final int kBitmap_NumlockKeyboard = 0x00000109;
    public static final int kBitmap_SpeakerphoneOn = 0x0000013E;
    public static final int kBitmap_DialPadOn = 0x00000153;
    public static final int kBitmap_MainScreen12KeyActive = 0x00000131;
    public static final int kBitmap_MuteOn = 0x0000013B;
    public static final int kBitmap_HeadsetAudio = 0x000000BF;
    public static final int kBitmap_HoldOn = 0x00000068;
    /**
     * 0x13A is 314 and 0x13C below is 316. They bracket kBitmap_MuteOn (0x13B, 315), with
     * kBitmap_SpeakerphoneOn at 0x13E = 318.
     */
    public static final int ID_SMALL_ICON_QWERTY = 0x013A;
    public static final int ID_SMALL_ICON_12KEY = 0x013C;
    public static final int ID_SMALL_ICON_IN_APP = 0x0000005A;
    /**
     * The three settings menus occupy 0x12D to 0x12F, that is 301 to 303. Numerically speed dial
     * comes first, ringtones second and general third, which is not the order they are declared
     * in.
     */
    public static final int ID_RINGTONES_SETTINGS_MENU = 0x012E;
    public static final int ID_SPEED_DIAL_SETTINGS_MENU = 0x012D;
    public static final int ID_GENERAL_SETTINGS_MENU = 0x012F;
    public static final int kBitmap_666 = 0x000000F9;

    // Strings
    public static final int kRsrc_LPAD_CreditCardLabelFormat = 0x00000051;
    /**
     * The format string (0x51, 81) and the plain label (0x57, 87) are separate IDs six apart, so
     * one cannot be derived from the other.
     */
    public static final int kRsrc_LPAD_CreditCardLabel = 0x00000057;
    public static final int kRsrc_VoiceMail = 0x00000050;
    public static final int kRsrc_FDNRestrictedAlert = 0x0000014F;
    public static final int kRsrc_MMICompleted = 0x00000084;
    public static final int kRsrc_MMIFormatError = 0x00000082;
    public static final int kRsrc_MMIProcessingError = 0x00000081;
    /**
     * 0x7D, 0x7E and 0x7F are 125, 126 and 127. kRsrc_MMIServiceIsEnabled (123),
     * kRsrc_MMIServiceIsDisabled (124) and kRsrc_MMIServiceProvisioned (128) further down have
     * similar names but are separate IDs. Swapping one of these pairs shows a different resource
     * and still compiles, because both sides are plain ints.
     */
    public static final int kRsrc_MMIServiceEnabled = 0x0000007D;
    public static final int kRsrc_MMIServiceDisabled = 0x0000007E;
    public static final int kRsrc_MMIServiceNotProvisioned = 0x0000007F;
    public static final int kRsrc_MMIIncorrectPassword = 0x00000124;
    public static final int kRsrc_Searching = 0x00000121;

    /**
     * 0x74 is 116 and the PIN results are nearby: success 0x75 = 117, fail 0x76 = 118, PUK fail
     * 0x78 = 120 and mismatch 0x79 = 121. The gap at 119 is taken by kScreen_LookupScreen.
     */
    public static final int kRsrc_UnconditionalCallForwardingActive = 0x00000074;
    public static final int kRsrc_PINsDontMatch = 0x00000079;
    public static final int kRsrc_PINMMISuccess = 0x00000075;
    public static final int kRsrc_PINMMIFail = 0x00000076;
    public static final int kRsrc_PUKMMIFail = 0x00000078;

    /**
     * 0x9B is 155. Its prefixed counterpart kRsrc_Prefix_CallFailed is 353, so the plain and
     * prefixed IDs are paired only by name.
     */
    public static final int kRsrc_CallFailed = 0x0000009B;

    /**
     * 0xA3 is 163 and 0xA9 below is 169. Together with kRsrc_MissedCall (162) and
     * kRsrc_MissedNCalls (170) there are four missed-call string IDs with close names and close
     * values.
     */
    public static final int kRsrc_MissedCalls = 0x000000A3;
    public static final int kRsrc_MissedACall = 0x000000A9;

    public static final int kRsrc_CallBack = 0x000000A8;
    /**
     * 0xB2 is 178 and kRsrc_AddContact 0xB1 is 177, so edit sits one above add, the reverse of the
     * order they are declared in. kRsrc_CallLogTitle is 0xB6 = 182.
     */
    public static final int kRsrc_EditContact = 0x000000B2;
    public static final int kRsrc_AddContact = 0x000000B1;
    public static final int kRsrc_CallLogTitle = 0x000000B6;

    /**
     * 0xAE and 0xAF are 174 and 175, so Today and Yesterday are consecutive.
     */
    public static final int kRsrc_Today = 0x000000AE;
    public static final int kRsrc_Yesterday = 0x000000AF;
    public static final int kRsrc_ClearLogConfirmationAlert = 0x00000107;
    public static final int kRsrc_Redial = 0x00000055;
    public static final int kRsrc_Status_Hold = 0x00000054;
    /**
     * 0xA0 is 160. kRsrc_CallEnd (0x60, 96) further down differs by one letter in name but has an
     * unrelated value.
     */
    public static final int kRsrc_CallEnded = 0x000000A0;

    /**
     * The four empty-log strings are 0xB9 to 0xBC, that is 185 to 188, in the order incoming,
     * outgoing, missed, all. For the three call log types this makes the string 182 plus the type:
     * missed is 182 + 5 = 187 = kRsrc_NoMissedCalls.
     */
    public static final int kRsrc_NoIncomingCalls = 0xB9;
    public static final int kRsrc_NoOutgoingCalls = 0xBA;
    public static final int kRsrc_NoMissedCalls = 0xBB;
    public static final int kRsrc_NoCalls = 0xBC;
    /**
     * 0xD4 is 212 and kRsrc_Status_Failed 0xD6 is 214, with kRsrc_EmergencyPhoneCall (213) between
     * them. kRsrc_BusyLabel (0xEF, 239) is a separate ID from kRsrc_Status_Busy.
     */
    public static final int kRsrc_Status_Busy = 0xD4;
    public static final int kRsrc_BusyLabel = 0xEF;
    public static final int kRsrc_Status_Failed = 0xD6;

    /**
     * The four forwarding labels are consecutive: Unconditional 0xEE = 238, Busy 0xEF = 239,
     * Unanswered 240 and OutOfRange 0xF1 = 241.
     */
    public static final int kRsrc_UnconditionalLabel = 0xEE;
    public static final int kRsrc_OutOfRangeLabel = 0xF1;
    public static final int kRsrc_DefaultTitle = 0x004F;

    public static final int kRsrc_Call = 0x011F;
    public static final int kRsrc_CallEnd = 0x0060;
    public static final int kRsrc_SpeedDial = 0x005B;
    /**
     * 0x138 is 312. The in-call item IDs declared further down are looked up within this screen.
     */
    public static final int kScreen_InCallScreen = 0x0138;
    public static final int kRsrc_Status_Font = 0x0049;
    /**
     * Unlike the resource IDs around them, kMenuItem_HandsetAudio, kMenuItem_HeadsetAudio and
     * kMenuItem_SpeakerphoneAudio are item IDs 1 to 3. They share values with kMenuItem_CopyPhNum,
     * kMenuItem_Paste and kMenuItem_DialPause, and with kMenuItem_Conference,
     * kMenuItem_AddToConference and kMenuItem_NewCall, so the value alone does not say which menu
     * is meant.
     */
    public static final int kMenuItem_HandsetAudio = 0x0001;
    public static final int kMenuItem_HeadsetAudio = 0x0002;
    public static final int kMenuItem_SpeakerphoneAudio = 0x0003;
    public static final int kRsrc_End = 0x0052;
    public static final int kRsrc_MyNumberNotAvail = 0x010F;
    /**
     * 0x13 is 19, one past kMenuItem_Settings (18), which ends the numbered run that starts at
     * kMenuItem_Conference.
     */
    public static final int kMenuItem_AudioRoute = 0x0013;

    /*
     * Emergency screen elements
     */
    public static final int kRsrc_EmergencyNumbers = 0x101;
    /**
     * The emergency strings sit in one block from 253 to 257: kRsrc_Emergency 0xFD = 253, the
     * three instructions 0xFE to 0x100 = 254 to 256, then kRsrc_EmergencyNumbers 0x101 = 257.
     * Instruction n is kRsrc_EmergencyInstruction1 + n - 1.
     */
    public static final int kRsrc_EmergencyInstruction1 = 0xFE;
    public static final int kRsrc_EmergencyInstruction2 = 0xFF;
    public static final int kRsrc_EmergencyInstruction3 = 0x100;
    /**
     * 0x146 is 326, one above kMiniNoContactIcon (325).
     */
    public static final int kRsrc_HandsfreeNotFound = 0x0146;
    public static final int kRsrc_Emergency = 0x00FD;

    // Alerts, bitmaps, icons, menus, screens and strings
    public static final int ID_CALL_FAILED_NO_SIM = 232;
    /**
     * The three call alerts are 230 (radio off), 231 (radio enabling) and 232 (no SIM, declared
     * just above), so they are consecutive even though they are not declared in that order.
     */
    public static final int ID_CALL_FAILED_RADIO_OFF_ALERT = 230;
    public static final int ID_CALL_RADIO_ENABLING_ALERT = 231;
    public static final int ID_CLEAR_ACM_ALERT = 293;
    public static final int ID_CONNECTING = 154;
    public static final int ID_DISABLE = 246;
    /**
     * 131 falls between kRsrc_MMIFormatError (130) and kRsrc_MMICompleted (132). Bitmaps and
     * strings share one number space.
     */
    public static final int ID_DottedLineBitmap = 131;
    public static final int ID_FDN_CALL_NUMBER = 215;
    public static final int ID_FDN_CONTEXT_MENU = 234;
    /**
     * The item IDs for this menu and ID_FDN_CONTEXT_MENU (234) are declared further down:
     * ID_FDN_SEND_CALL and ID_FDN_SEND_TEXT_MESSAGE are 1 and 2.
     */
    public static final int ID_FDN_SEND_MENU = 237;
    public static final int ID_FDN_TEXT_NUMBER = 216;
    public static final int ID_NO_VM_ALERT = 290;
    public static final int ID_WAIT_ALERT = 291;
    public static final int kAlert_FDNError = 220;
    public static final int kAlert_FDNFull = 391;
    public static final int kBitmap_FDNTitlebarIcon = 393;
    public static final int kDialCursorFocused = 309;
    /**
     * Only the digits 1 to 9 are consecutive here (17 to 25); kDialPad0 is 27, after kDialPadStar.
     */
    public static final int kDialPad1 = 17;
    public static final int kDialPad2 = 18;
    public static final int kDialPad3 = 19;
    public static final int kDialPad4 = 20;
    public static final int kDialPad5 = 21;
    public static final int kDialPad6 = 22;
    public static final int kDialPad7 = 23;
    public static final int kDialPad8 = 24;
    public static final int kDialPad9 = 25;
    public static final int kEmergencyPhoneCallBanner = 74;
    public static final int kEmergencySpeakIntoDevice = 76;
    public static final int kEmergencyUsingHeadset = 75;
    public static final int kEntryCharA = 45;
    public static final int kEntryCharB = 46;
    public static final int kEntryCharC = 47;
    public static final int kEntryCharD = 48;
    public static final int kEntryCharDash = 30;
    public static final int kEntryCharE = 49;
    public static final int kEntryCharEight = 41;
    public static final int kEntryCharF = 50;
    public static final int kEntryCharFive = 38;
    public static final int kEntryCharFour = 37;
    public static final int kEntryCharG = 51;
    public static final int kEntryCharH = 52;
    public static final int kEntryCharI = 53;
    public static final int kEntryCharJ = 54;
    public static final int kEntryCharK = 55;
    public static final int kEntryCharL = 56;
    public static final int kEntryCharM = 57;
    public static final int kEntryCharN = 58;
    public static final int kEntryCharNine = 42;
    public static final int kEntryCharO = 59;
    public static final int kEntryCharOne = 34;
    public static final int kEntryCharP = 60;
    public static final int kEntryCharPlus = 29;
    public static final int kEntryCharPound = 44;
    public static final int kEntryCharQ = 61;
    public static final int kEntryCharR = 62;
    public static final int kEntryCharS = 63;
    public static final int kEntryCharSeven = 40;
    public static final int kEntryCharSix = 39;
    public static final int kEntryCharStar = 43;
    public static final int kEntryCharT = 64;
    public static final int kEntryCharThree = 36;
    public static final int kEntryCharTwo = 35;
    public static final int kEntryCharU = 65;
    public static final int kEntryCharV = 66;
    public static final int kEntryCharW = 67;
    public static final int kEntryCharX = 68;
    public static final int kEntryCharY = 69;
    public static final int kEntryCharZ = 70;
    public static final int kEntryCharZero = 33;
    /**
     * This font resource ID shares the same number space as the strings and bitmaps.
     */
    public static final int kFontName_NoMatchesFontSmaller = 373;
    public static final int kHandsetIconSmall = 209;
    public static final int kHandsetIconTiny = 299;
    public static final int kHandsetRingingIcon = 72;
    public static final int kMaxCallAlert = 273;
    public static final int kMenu_AudioRouting = 324;
    public static final int kMenu_CallLog = 295;
    public static final int kMenu_CallingCard = 379;
    public static final int kMenu_PhoneMain = 199;
    public static final int kMiniNoContactIcon = 325;
    public static final int kMiniVoiceMailContactIcon = 15;
    public static final int kNoContactIcon = 11;
    public static final int kNoContactMultiPartyLine = 264;
    public static final int kNoContactRingAlertIcon = 12;
    public static final int kOnHookBitmap = 71;
    public static final int kOnHookIconTiny = 202;
    /**
     * 115 is the plain string. kRsrc_Prefix_ACMLimitExceeded (354) is its prefixed counterpart,
     * 239 higher.
     */
    public static final int kRsrc_ACMLimitExceeded = 115;
    public static final int kRsrc_AddContactFormat = 321;
    public static final int kRsrc_AnswerPhone = 165;
    public static final int kRsrc_AoCWindow = 269;
    public static final int kRsrc_AoC_PUK2 = 334;
    /**
     * The call forwarding strings form three blocks. The titles are 138 to 143 (Unconditional,
     * Busy, NoReply, NotReachable, All, AllConditional), the services 144 to 146 (Voice, Data,
     * Fax) and the statuses 147 to 149. Disabled (148) sits between Active (147) and Active_NoTime
     * (149). These declarations are alphabetical, so declaration order is not numeric order.
     */
    public static final int kRsrc_CF_Service_Data = 145;
    public static final int kRsrc_CF_Service_Fax = 146;
    public static final int kRsrc_CF_Service_Voice = 144;
    public static final int kRsrc_CF_Status_Active = 147;
    public static final int kRsrc_CF_Status_Active_NoTime = 149;
    public static final int kRsrc_CF_Status_Disabled = 148;
    public static final int kRsrc_CF_Title_All = 142;
    public static final int kRsrc_CF_Title_AllConditional = 143;
    public static final int kRsrc_CF_Title_Busy = 139;
    public static final int kRsrc_CF_Title_NoReply = 140;
    public static final int kRsrc_CF_Title_NotReachable = 141;
    public static final int kRsrc_CF_Title_Unconditional = 138;
    /**
     * The call waiting strings are consecutive: title 284, active 285 and disabled 286.
     */
    public static final int kRsrc_CW_Status_Active = 285;
    public static final int kRsrc_CW_Status_Disabled = 286;
    public static final int kRsrc_CW_Title = 284;
    public static final int kRsrc_CallIdUnavailable = 97;
    public static final int kRsrc_CallWaitingDialog = 346;
    public static final int kRsrc_CallWaitingErrorAlert = 347;
    public static final int kRsrc_ClearACM_Failed = 266;
    public static final int kRsrc_ConfCall = 101;
    public static final int kRsrc_Conference = 99;
    public static final int kRsrc_ConferencingAlert = 280;
    public static final int kRsrc_ConferencingErrorAlert = 281;
    public static final int kRsrc_DeleteCallLogEntryConfirmationAlert = 229;
    public static final int kRsrc_EditCallingCardMenuItemTitle = 242;
    public static final int kRsrc_EditContactFormat = 358;
    public static final int kRsrc_EditFDNTitle = 203;
    public static final int kRsrc_EmergencyPhoneCall = 213;
    public static final int kRsrc_EmptyFDNList = 208;
    public static final int kRsrc_EndAll = 294;
    public static final int kRsrc_EnterPhoneNumberDialog = 272;
    public static final int kRsrc_FDNWindow = 152;
    public static final int kRsrc_ForwardOtherDialog = 343;
    public static final int kRsrc_ForwardSaveUnavailableAlert = 259;
    public static final int kRsrc_ForwardToVM = 167;
    public static final int kRsrc_ForwardToVMShort = 283;
    public static final int kRsrc_ForwardUnavailableAlert = 258;
    public static final int kRsrc_ForwardingWindow = 304;
    public static final int kRsrc_Handset = 248;
    public static final int kRsrc_Headset = 275;
    public static final int kRsrc_HoldErrorAlert = 278;
    public static final int kRsrc_HoldingAlert = 276;
    public static final int kRsrc_IncomingCalls = 183;
    public static final int kRsrc_IncomingCallsAreBarred = 223;
    public static final int kRsrc_InvalidCallingCardAlert = 377;
    public static final int kRsrc_InvalidFDNAlert = 385;
    public static final int kRsrc_InvalidSpeedDialAlert = 261;
    public static final int kRsrc_LPAD_TitleString = 333;
    public static final int kRsrc_LamePatentAvoidanceDialog = 227;
    public static final int kRsrc_LineBusy = 158;
    public static final int kRsrc_MMIProcessingErrorAlert = 236;
    /**
     * 124 and 123 (the line after) are distinct from kRsrc_MMIServiceDisabled (0x7E) and
     * kRsrc_MMIServiceEnabled (0x7D) above, even though the names nearly match.
     */
    public static final int kRsrc_MMIServiceIsDisabled = 124;
    public static final int kRsrc_MMIServiceIsEnabled = 123;
    public static final int kRsrc_MMIServiceProvisioned = 128;
    public static final int kRsrc_MMI_CLIRPermanent = 133;
    /**
     * The four CLIR strings 134 to 137 follow a two-flag pattern: 134 + 2 when the default is not
     * restricted, + 1 when the next call is not restricted. Default not restricted with next
     * restricted gives 134 + 2 + 0 = 136. Both not restricted gives 137.
     */
    public static final int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Not_Restricted = 137;
    public static final int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Restricted = 136;
    public static final int kRsrc_MMI_CLIR_Default_Restricted_Next_Not_Restricted = 135;
    public static final int kRsrc_MMI_CLIR_Default_Restricted_Next_Restricted = 134;
    public static final int kRsrc_ManualMode = 288;
    public static final int kRsrc_MissedCall = 162;
    public static final int kRsrc_MissedNCalls = 170;
    /**
     * 107 and 108 are consecutive, next to kRsrc_ConfCall (101) and kRsrc_Conference (99).
     */
    public static final int kRsrc_MptyEndLine = 107;
    public static final int kRsrc_MptyTalkPrivately = 108;
    public static final int kRsrc_MuteStatus = 157;
    public static final int kRsrc_MyNumberIs = 192;
    public static final int kRsrc_NameNoCallerID = 77;
    public static final int kRsrc_NewFDNTitle = 193;
    public static final int kRsrc_NewSpeedDialTitle = 219;
    public static final int kRsrc_NoService = 89;
    public static final int kRsrc_NoSignal = 159;
    public static final int kRsrc_NumberNoCallerIDLong = 164;
    public static final int kRsrc_Other = 247;
    public static final int kRsrc_OutgoingCalls = 184;
    public static final int kRsrc_OutgoingCallsAreBarred = 153;
    public static final int kRsrc_PIN2MMISuccess = 221;
    public static final int kRsrc_PIN2PromptFDNMessage = 344;
    public static final int kRsrc_PIN2UnlockFDNMessage = 233;
    public static final int kRsrc_PIN2sDontMatch = 382;
    public static final int kRsrc_PhoneCall = 161;
    public static final int kRsrc_PleaseWait = 250;
    /**
     * The prefix strings 345 and 351 to 357 have no fixed offset from their plain forms. LineBusy
     * goes from 158 to 351 (+193) but CallFailed goes from 155 to 353 (+198), so look each up by
     * name.
     */
    public static final int kRsrc_Prefix_ACMLimitExceeded = 354;
    public static final int kRsrc_Prefix_CallEnded = 355;
    public static final int kRsrc_Prefix_CallFailed = 353;
    public static final int kRsrc_Prefix_FDNRestricted = 306;
    public static final int kRsrc_Prefix_LastCall = 345;
    public static final int kRsrc_Prefix_LineBusy = 351;
    public static final int kRsrc_Prefix_MissedCall = 356;
    public static final int kRsrc_Prefix_NoSignal = 352;
    public static final int kRsrc_Prefix_OnHold = 357;
    public static final int kRsrc_ReleaseAndAnswer = 282;
    public static final int kRsrc_RemoveCallingCardConfirmationAlert = 388;
    public static final int kRsrc_RemoveConfirmationAlert = 262;
    public static final int kRsrc_RemoveFDNConfirmationAlert = 226;
    public static final int kRsrc_ResumeErrorAlert = 279;
    public static final int kRsrc_ResumingAlert = 277;
    /**
     * Saving to SIM (150) and its failure alert (151) are consecutive, with kRsrc_FDNWindow (152)
     * right after.
     */
    public static final int kRsrc_SavingToSIMAlert = 150;
    public static final int kRsrc_SavingToSIMFailedAlert = 151;
    public static final int kRsrc_SetACMMax_Dialog = 268;
    public static final int kRsrc_SetACMMax_Failed = 267;
    public static final int kRsrc_SettingsAdvanced = 360;
    public static final int kRsrc_SettingsCallForwardingConfirm = 297;
    public static final int kRsrc_SettingsGeneral = 270;
    public static final int kRsrc_Speakerphone = 296;
    public static final int kRsrc_SpeakerphoneOn = 298;
    public static final int kRsrc_SpeedDialTitle = 200;
    public static final int kRsrc_SpeedDial_Dialog = 331;
    public static final int kRsrc_Status_Mute = 78;
    public static final int kRsrc_SwitchCalls = 166;
    public static final int kRsrc_ThisIsAForwardedCall = 224;
    /**
     * Hardware version is 251 and software version 252, just before the emergency block at 253.
     */
    public static final int kRsrc_TitleHardwareVersion = 251;
    public static final int kRsrc_TitleSoftwareVersion = 252;
    public static final int kRsrc_TotalCallTime = 196;
    public static final int kRsrc_TransferToBluetoothDialog = 320;
    public static final int kRsrc_USSD_Dialog_Response = 235;
    public static final int kRsrc_UnansweredLabel = 240;
    public static final int kRsrc_UntitledEntry = 222;
    public static final int kRsrc_VMNotReadyAlert = 260;
    public static final int kRsrc_WiredHeadset = 245;
    public static final int kScreen_CallingCard = 380;
    /**
     * The kDialScreen_* item IDs further down are numbered within this screen (307), as the
     * kLookupScreen_* items are within kScreen_LookupScreen (119).
     */
    public static final int kScreen_DialScreen = 307;
    public static final int kScreen_LookupScreen = 119;
    public static final int kScreen_PhoneAudioTwiddle = 319;
    public static final int kScreen_SettingsSpeedDial = 378;
    public static final int kStr_Connecting = 323;
    public static final int kStr_SwitchToExplict = 332;
    public static final int kString_EditCallingCard = 243;
    public static final int kString_FDNWindowSubtitle = 390;
    public static final int kString_NewCallingCard = 205;
    public static final int kVMContactRingAlertIcon = 14;

    // Item IDs within menus, screens and dialogs
    public static final int kMenuItem_CopyPhNum = 1;
    /**
     * From here on, item numbers start again, often at 1, for each menu, screen or dialog.
     * kMenuItem_CopyPhNum, ID_GENERAL_SETTINGS_ITEM and kMenuItem_Conference are all 1, so a
     * number means something only together with the container it is looked up in.
     */
    public static final int kMenuItem_Paste = 2;
    public static final int kMenuItem_DialPause = 3;
    public static final int kMenuItem_WaitPrompt = 4;
    public static final int ID_GENERAL_SETTINGS_ITEM = 1;
    /**
     * The settings items run 1 to 7 with no gaps, in the order they are declared.
     */
    public static final int ID_FORWARDING_SETTINGS_ITEM = 2;
    public static final int ID_SPEED_DIAL_SETTINGS_ITEM = 3;
    public static final int ID_ADVANCED_SETTINGS_ITEM = 4;
    public static final int ID_PAIRING_SETTINGS_ITEM = 5;
    public static final int ID_FDN_SETTINGS_ITEM = 6;
    public static final int ID_AOC_SETTINGS_ITEM = 7;
    public static final int kMenuItem_Conference = 1;
    /**
     * The in-call menu items run 1 to 18. The dividers are at 4, 9 and 16, and paired states take
     * adjacent numbers: MuteOff 5 and MuteOn 6, EditContact 10 and AddContact 11, EditSpeedDial 12
     * and NewSpeedDial 13.
     */
    public static final int kMenuItem_AddToConference = 2;
    public static final int kMenuItem_NewCall = 3;
    public static final int kMenuItem_MainDivider0 = 4;
    public static final int kMenuItem_MuteOff = 5;
    public static final int kMenuItem_MuteOn = 6;
    public static final int kMenuItem_HoldConfCall = 7;
    public static final int kMenuItem_Hold = 8;
    public static final int kMenuItem_MainDivider1 = 9;
    public static final int kMenuItem_EditContact = 10;
    public static final int kMenuItem_AddContact = 11;
    public static final int kMenuItem_EditSpeedDial = 12;
    public static final int kMenuItem_NewSpeedDial = 13;
    public static final int kMenuItem_DialWithCallingCardMenu = 14;
    public static final int kMenuItem_DialWithCallingCard = 15;
    public static final int kMenuItem_Divider2 = 16;
    public static final int kMenuItem_TextEdit = 17;
    public static final int kMenuItem_Settings = 18;
    /**
     * These four are 1 to 4. The call log types 3 to 5 above match Incoming, Outgoing and Missed
     * by adding one.
     */
    public static final int kMenuItem_AllCalls = 1;
    public static final int kMenuItem_Incoming = 2;
    public static final int kMenuItem_Outgoing = 3;
    public static final int kMenuItem_Missed = 4;
    /**
     * This run starts at 2, so kMenuItem_CallBack equals kMenuItem_Incoming, and ReturnCall to
     * ClearCallLog equal Outgoing, Missed and the values after them. The two runs are told apart
     * only by the menu they are used with.
     */
    public static final int kMenuItem_CallBack = 2;
    public static final int kMenuItem_ReturnCall = 3;
    public static final int kMenuItem_SendTextMessage = 4;
    public static final int kMenuItem_View = 5;
    public static final int kMenuItem_DiscardEntry = 6;
    public static final int kMenuItem_ClearCallLog = 7;
    public static final int ID_NEW_SPEED_DIAL_ITEM = 1;
    public static final int ID_NEW_CALLING_CARD_ITEM = 2;
    public static final int ID_SPEED_DIAL_MORE_SETTINGS = 3;
    public static final int ID_SPEED_DISCARD_ITEM = 4;
    /**
     * Both ID_RINGTONES_MORE_SETTINGS and ID_GENERAL_MORE_SETTINGS are 1, so the same number
     * serves in each settings menu.
     */
    public static final int ID_RINGTONES_MORE_SETTINGS = 1;
    public static final int ID_GENERAL_MORE_SETTINGS = 1;
    public static final int ID_IDLE_TEXT_SINGLE_LINE = 3;
    public static final int ID_IDLE_TEXT = 2;
    public static final int ID_IDLE_TEXT_MULTI_LINE = 7;
    public static final int ID_IDLE_TEXT_1 = 4;
    public static final int ID_IDLE_TEXT_2 = 5;
    public static final int ID_IDLE_TEXT_3 = 6;
    public static final int ID_CALL_FORWARD_TEXT = 8;
    public static final int ID_FORWARD_VM_ITEM = 1;
    public static final int ID_FORWARD_ALL_ITEM = 2;
    public static final int ID_FORWARD_CUSTOM_ITEM = 3;
    /**
     * In the forwarding items each condition's text is its popup plus three: busy 6 to 9,
     * unanswered 7 to 10 and out of range 8 to 11. No constant here takes 3.
     */
    public static final int ID_FORWARDING_POPUP = 1;
    public static final int ID_DEFAULT_VIEW = 2;
    public static final int ID_FORWARD_ALL_VIEW = 5;
    public static final int ID_ALL_CALLS_POPUP = 4;
    public static final int ID_CUSTOM_FORWARD_VIEW = 12;
    public static final int ID_BUSY_POPUP = 6;
    public static final int ID_UNANSWERED_POPUP = 7;
    public static final int ID_RANGE_POPUP = 8;
    public static final int ID_BUSY_TEXT = 9;
    public static final int ID_UNANSWERED_TEXT = 10;
    public static final int ID_OUT_OF_RANGE_TEXT = 11;
    /**
     * The lookup screen items are 1 to 4 and 6. Five is not used in this group but is
     * kDialScreen_HeaderTall in the dial screen group.
     */
    public static final int kLookupScreen_EntryField = 1;
    public static final int kLookupScreen_FDNHint = 2;
    public static final int kLookupScreen_NoMatches = 3;
    public static final int kLookupScreen_NumericField = 4;
    public static final int kLookupScreen_LookupView = 6;
    public static final int kDialScreen_HeaderTall = 5;
    /**
     * In the dial screen the enclosing views take numbers after the items declared under them.
     * HeaderTall (5) follows BackgroundCallView (3) and PopupRecent (4), and HeaderShort (7)
     * follows its PopupRecent (6). kBackgroundCallView_SwitchButton and RedialButton restart at 1
     * and 2.
     */
    public static final int kDialScreen_BackgroundCallView = 3;
    public static final int kBackgroundCallView_SwitchButton = 1;
    public static final int kBackgroundCallView_RedialButton = 2;
    public static final int kDialScreen_HeaderTall_PopupRecent = 4;
    public static final int kDialScreen_HeaderShort = 7;
    public static final int kDialScreen_HeaderShort_PopupRecent = 6;
    public static final int kDialScreen_BodyDeviceClosed = 8;
    public static final int kDialScreen_BodyNormalEntryField = 17;
    public static final int kDialScreen_KeyboardImage = 9;
    public static final int kDialScreen_EntryField = 10;
    public static final int kDialScreen_FDNHint = 11;
    public static final int kDialScreen_DialHint = 12;
    public static final int kDialScreen_NoMatchesHint = 13;
    public static final int kDialScreen_LoadingContactsHint = 16;
    public static final int kDialScreen_LoadContactsHintProgressBar = 15;
    /**
     * BodyDialPad is 24, after the dial pad parts 18 to 23 that follow it in declaration order.
     */
    public static final int kDialScreen_BodyDialPad = 24;
    public static final int kDialScreen_DialPadBkgrd = 18;
    public static final int kDialScreen_DialPadBkgrdShort = 19;
    public static final int kDialScreen_DialPad = 20;
    public static final int kDialScreen_DialPadEntryField = 21;
    public static final int kDialScreen_DialPad_FDNHint = 22;
    public static final int kDialScreen_NumericEquivField = 23;
    /**
     * The footers follow the same pattern: Footer 27 after its buttons 25 and 26,
     * SwitchToExplicitFooter 29 after button 28, and Footer_ExplicitMode 33 after buttons 31 and
     * 32. Footer_NoButtons takes 30.
     */
    public static final int kDialScreen_Footer = 27;
    public static final int kDialScreen_DialPadButton = 25;
    public static final int kDialScreen_LookUpContacts = 26;
    public static final int kDialScreen_SwitchToExplicitFooter = 29;
    public static final int kDialScreen_SwitchToExplicitButton = 28;
    public static final int kDialScreen_Footer_NoButtons = 30;
    public static final int kDialScreen_Footer_ExplicitMode = 33;
    public static final int kDialScreen_Footer_LeaveExplicitModeButton = 31;
    public static final int kDialScreen_Footer_SendButton = 32;
    /**
     * HeaderToggle is 6, after its images 1 and 2 and messages 3 to 5. HeaderHold (12) follows
     * switch 8, name 10 and time 11, and nothing here takes 9.
     */
    public static final int kInCallScreen_HeaderToggle = 6;
    public static final int kInCallScreen_HeaderToggleDialPad = 1;
    public static final int kInCallScreen_HeaderToggleQWERTY = 2;
    public static final int kInCallScreen_ToggleMessage1 = 3;
    public static final int kInCallScreen_ToggleMessage2 = 4;
    public static final int kInCallScreen_ToggleMessage3 = 5;
    public static final int kInCallScreen_HeaderToggleShort = 7;
    public static final int kInCallScreen_HeaderHold = 12;
    public static final int kInCallScreen_SwitchButton = 8;
    public static final int kInCallScreen_OnHoldName = 10;
    public static final int kInCallScreen_OnHoldTime = 11;
    public static final int kInCallScreen_HeaderHoldConference = 15;
    public static final int kInCallScreen_SwitchButtonConference = 13;
    public static final int kInCallScreen_HeaderConnecting = 17;
    public static final int kInCallScreen_HeaderConnectingClosed = 18;
    public static final int kInCallScreen_HeaderVoicemailHints = 20;
    public static final int kInCallScreen_VoicemailHints = 30;
    public static final int kInCallScreen_VoiceMailHintsGroupBox = 29;
    /**
     * CallInfo is 41, after the call info items 31 to 40 declared beneath it. INCALL_INFO_ICON and
     * the other aliases at the end reuse these values.
     */
    public static final int kInCallScreen_CallInfo = 41;
    public static final int kInCallScreen_CallInfo_Icon = 31;
    public static final int kInCallScreen_CallInfo_Name = 32;
    public static final int kInCallScreen_CallInfo_SpeedDialView = 33;
    public static final int kInCallScreen_CallInfo_DialPadOutput = 34;
    public static final int kInCallScreen_CallInfo_DialPadNumericOutput = 35;
    public static final int kInCallScreen_CallInfo_DialPadAlphaOutput = 36;
    public static final int kInCallScreen_CallInfo_Number = 37;
    public static final int kInCallScreen_CallInfo_NumberType = 38;
    public static final int kInCallScreen_CallInfo_Time = 39;
    public static final int kInCallScreen_CallInfo_Status = 40;
    /**
     * ConferenceCallInfo is 67 and its status is 74. The buttons between them, 68 to 73, are not
     * in declaration order: speakerphone is 73 but declared before redial 69.
     */
    public static final int kInCallScreen_ConferenceCallInfo = 67;
    public static final int kInCallScreen_ResumeButton = 68;
    public static final int kInCallScreen_SpeakerphoneButton = 73;
    public static final int kInCallScreen_RedialButton = 69;
    public static final int kInCallScreen_EndButton = 70;
    public static final int kInCallScreen_UnlockButton = 71;
    public static final int kInCallScreen_DialPadButton = 72;
    /**
     * OFF_MODE and OFF_MODE_SHORT are both 1, and ON_MODE and ON_MODE_SHORT are both 2, so a
     * stored 1 or 2 cannot show which of each pair was meant. Only the VERBOSE modes, 3 and 4, are
     * distinct.
     */
    public static final int OFF_MODE = 1;
    public static final int ON_MODE = 2;
    public static final int OFF_MODE_SHORT = 1;
    public static final int ON_MODE_SHORT = 2;
    public static final int OFF_MODE_VERBOSE = 3;
    public static final int ON_MODE_VERBOSE = 4;
    public static final int kInCallScreen_ConferenceCallInfo_Status = 74;
    public static final int kInCallScreen_SidebarDialPad = 75;
    public static final int kInCallScreen_SidebarDialPad_B = 76;
    /**
     * The kAAT_ groups also number the enclosing entry last. RoutingControls 4 follows 2 and 3,
     * GainControls 9 follows 5 to 8, AspenESUP 16 follows 10 to 15, KeystoneAEC 20 follows 17 to
     * 19, and KeystoneES 24 follows 21 to 23.
     */
    public static final int kAAT_RoutingControls = 4;
    public static final int kAAT_RouteText = 2;
    public static final int kAAT_AudioRouteButton = 3;
    public static final int kAAT_GainControls = 9;
    public static final int kAAT_Sidetone = 5;
    public static final int kAAT_MicGain = 6;
    public static final int kAAT_VolumeMajor = 7;
    public static final int kAAT_VolumeMinor = 8;
    public static final int kAAT_AspenESUP = 16;
    public static final int kAAT_ESUPActive = 10;
    public static final int kAAT_ESUPType = 11;
    public static final int kAAT_ESUPLevel = 12;
    public static final int kAAT_NoiseSup = 13;
    public static final int kAAT_NoiseSupLevel = 14;
    public static final int kAAT_SampleParam = 15;
    public static final int kAAT_KeystoneAEC = 20;
    public static final int kAAT_AECEnable = 17;
    public static final int kAAT_AECContFilter = 18;
    public static final int kAAT_AECMaxESL = 19;
    public static final int kAAT_KeystoneES = 24;
    public static final int kAAT_ESEnable = 21;
    public static final int kAAT_ESBehavior = 22;
    public static final int kAAT_ANREnable = 23;
    public static final int kLPAD_CallingCardButton = 1;
    public static final int kImage_LPAD_ContactImage = 2;
    public static final int kText_LPAD_PhoneNumber = 3;
    public static final int kText_LPAD_Label = 4;
    public static final int kSetACMMax_PIN2 = 1;
    public static final int kSetACMMax_ACMMax = 2;
    /**
     * The speed dial items run 1 to 7. kGrid_SpeedDial (7) and kPopup_SpeedDial (4) are placed
     * among the buttons and fields rather than after them.
     */
    public static final int kButton_SpeedDial_Done = 1;
    public static final int kButton_SpeedDial_Discard = 2;
    public static final int kLabel_SpeedDial_FDNHint = 3;
    public static final int kGrid_SpeedDial = 7;
    public static final int kRow_SpeedDial_Shortcut = 1;
    public static final int kPopup_SpeedDial = 4;
    public static final int kTextField_SpeedDialName = 5;
    public static final int kTextField_SpeedDialNumber = 6;
    public static final int kUSSD_MessageBox = 1;
    public static final int kUSSD_TextField = 2;
    /**
     * kACM and kACMMax continue from the USSD items at 3 and 4. kSetACMMax_ACMMax above is 2, a
     * different value under a similar name.
     */
    public static final int kACM = 3;
    public static final int kACMMax = 4;
    public static final int kFDNWindow_ListView = 1;
    public static final int ID_FDN_SEND_CALL = 1;
    public static final int ID_FDN_SEND_TEXT_MESSAGE = 2;
    public static final int ID_FDN_ITEM_NEW = 1;
    public static final int ID_FDN_CONTACT_ITEM = 2;
    public static final int ID_FDN_ITEM_DISCARD = 3;
    public static final int ID_FDN_ITEM_EXPORT = 4;
    /**
     * The kSG_ numbers repeat. kSG_CallerIDHideNextButtonShowIsDefault to
     * kSG_CallerIDHideNextButtonHideIsDefault (6 to 9) equal kSG_RingtonesHint,
     * kSG_CallRingTonePicker, an unused 8 and kSG_VMRingTonePicker, so a lookup by number alone
     * cannot tell the two sets apart.
     */
    public static final int kSG_PhoneNumberLabel = 1;
    public static final int kSG_TotalCallTime = 4;
    public static final int kSG_RingtonesHint = 6;
    public static final int kSG_CallRingTonePicker = 7;
    public static final int kSG_VMRingToneGB = 10;
    public static final int kSG_VMRingTonePicker = 9;
    /**
     * The volume group box is 14, after its three buttons 11 to 13. The VM ringtone box (10)
     * follows its picker (9) in the same way.
     */
    public static final int kSG_VolumeSettingsGB = 14;
    public static final int kSG_MainVolumeButton = 11;
    public static final int kSG_HeadsetVolumeButton = 12;
    public static final int kSG_SpeakerphoneVolumeButton = 13;
    /**
     * The mono headset box is 16, after its checkbox 15. The same 16 is kAG_SkisterOptionCheck
     * below.
     */
    public static final int kID_Mono_Headset_GroupBox = 16;
    public static final int kID_Mono_Headset_CheckBox = 15;
    public static final int kSA_SpeakerphoneShoulderSetting = 1;
    public static final int kSA_MuteShoulderSetting = 2;
    public static final int kSG_CallerIDDefaultCheck = 5;
    public static final int kSG_CallerIDHideNextButtonShowIsDefault = 6;
    public static final int kSG_CallerIDShowNextButtonShowIsDefault = 7;
    public static final int kSG_CallerIDShowNextButtonHideIsDefault = 8;
    public static final int kSG_CallerIDHideNextButtonHideIsDefault = 9;
    /**
     * The DTMF radio group is 14, after its three length buttons 11 (short), 12 (medium) and 13
     * (long).
     */
    public static final int kSA_DTMFToneLengthRadioGroup = 14;
    public static final int kDTMFLengthButton_Short = 11;
    public static final int kDTMFLengthButton_Medium = 12;
    public static final int kDTMFLengthButton_Long = 13;
    public static final int kAG_SkisterOptionCheck = 16;
    public static final int kAG_VoiceMailHintsBox = 19;
    public static final int kAG_VoiceMailHintsCheck = 18;
    /**
     * Here ScrollView 4 and TopGroupBox 3 follow ListView 1 and HintText 2.
     */
    public static final int kSpeedDial_ScrollView = 4;
    public static final int kSpeedDial_TopGroupBox = 3;
    public static final int kSpeedDial_ListView = 1;
    public static final int kSpeedDial_HintText = 2;
    /**
     * The calling card items are not contiguous: 1, 2, 3, 7 and 9.
     */
    public static final int kCallingCard_SpeedDialConfig = 2;
    public static final int kCallingCard_Popup_SpeedDial = 1;
    public static final int kCallingCard_AccessCode_Prefix = 3;
    public static final int kCallingCard_AccessCode_Postfix = 7;
    public static final int kCallingCard_InternationalPrefix = 9;
    /**
     * The call waiting radio group is 3, after its enabled (1) and disabled (2) buttons.
     * ID_FORWARD_GRID (3) likewise follows its label 1 and field 2.
     */
    public static final int kCW_RadioGroup = 3;
    public static final int kCW_EnabledButton = 1;
    public static final int kCW_DisabledButton = 2;
    public static final int kPhoneNumberDialog_TextField = 3;
    public static final int kPhoneNumberDialog_AlphaTag = 4;
    public static final int ID_SIM_PIN2_FIELD = 1;
    public static final int ID_FORWARD_GRID = 3;
    public static final int ID_FORWARD_LABEL = 1;
    public static final int ID_FORWARD_FIELD = 2;
    /**
     * The progress dialog parts are icon 1, text box 2 and progress bar 3.
     */
    public static final int kProgressDialogIconID = 1;
    public static final int kProgressDialogTextBoxID = 2;
    public static final int kProgressDialogProgressBarID = 3;

    // Names InCallScreen looks up its controls, strings and bitmaps by: the controls are the
    // kInCallScreen_* IDs above.
    public static final int INCALL_HEADER_KEYBOARD = kInCallScreen_HeaderToggle;
    /**
     * Each name below takes its value from a kInCallScreen_ constant, so the two names always
     * agree. Changing the kInCallScreen_ value changes both, and the compiler copies the new value
     * into classes that use either name.
     */
    public static final int HEADER_IMAGE_DIALPAD = kInCallScreen_HeaderToggleDialPad;
    public static final int HEADER_IMAGE_QWERTY = kInCallScreen_HeaderToggleQWERTY;
    public static final int HEADER_TEXT_1 = kInCallScreen_ToggleMessage1;
    public static final int HEADER_TEXT_2 = kInCallScreen_ToggleMessage2;
    public static final int HEADER_TEXT_3 = kInCallScreen_ToggleMessage3;
    public static final int INCALL_HEADER_KEYBOARD_SHORT = kInCallScreen_HeaderToggleShort;
    public static final int INCALL_HEADER_ON_HOLD = kInCallScreen_HeaderHold;
    public static final int HEADER_ON_HOLD_SWAP = kInCallScreen_SwitchButton;
    public static final int HEADER_ON_HOLD_NAME = kInCallScreen_OnHoldName;
    public static final int HEADER_ON_HOLD_TIME = kInCallScreen_OnHoldTime;
    public static final int INCALL_HEADER_ON_HOLD_CONFERENCE = kInCallScreen_HeaderHoldConference;
    public static final int HEADER_ON_HOLD_CONFERENCE_SWAP = kInCallScreen_SwitchButtonConference;
    public static final int INCALL_HEADER_CONNECT_OPEN = kInCallScreen_HeaderConnecting;
    public static final int INCALL_HEADER_CONNECT_CLOSED = kInCallScreen_HeaderConnectingClosed;
    public static final int INCALL_HEADER_VOICEMAIL_HINTS = kInCallScreen_HeaderVoicemailHints;
    public static final int INCALL_VIEW_VOICEMAIL_HINTS = kInCallScreen_VoicemailHints;
    public static final int INCALL_ALERT_VOICEMAIL_BOX = kInCallScreen_VoiceMailHintsGroupBox;
    public static final int INCALL_VIEW_CALL_INFO = kInCallScreen_CallInfo;
    /**
     * INCALL_INFO_ICON is 31, the same value as kEntryCharComma (0x1F). This is an example of item
     * IDs and resource IDs overlapping, so they must not be mixed.
     */
    public static final int INCALL_INFO_ICON = kInCallScreen_CallInfo_Icon;
    public static final int INCALL_INFO_NAME = kInCallScreen_CallInfo_Name;
    public static final int INCALL_INFO_SPEEDDIAL = kInCallScreen_CallInfo_SpeedDialView;
    public static final int INCALL_DIANPAD_OUTPUT = kInCallScreen_CallInfo_DialPadOutput;
    public static final int INCALL_DIANPAD_NUMERICOUTPUT = kInCallScreen_CallInfo_DialPadNumericOutput;
    public static final int INCALL_DIANPAD_ALPHAOUTPUT = kInCallScreen_CallInfo_DialPadAlphaOutput;
    public static final int INCALL_INFO_NUMBER = kInCallScreen_CallInfo_Number;
    public static final int INCALL_INFO_NUMBER_TYPE = kInCallScreen_CallInfo_NumberType;
    public static final int INCALL_INFO_TIME = kInCallScreen_CallInfo_Time;
    public static final int INCALL_INFO_STATUS = kInCallScreen_CallInfo_Status;
    public static final int INCALL_VIEW_CALL_CONFERENCE_CALL_INFO = kInCallScreen_ConferenceCallInfo;
    public static final int CONFERENCE_CALL_INFO_STATUS = kInCallScreen_ConferenceCallInfo_Status;
    /**
     * The numbered button names map in value order: BUTTON_1 is Resume 68, BUTTON_2 is Redial 69
     * and BUTTON_3 is End 70.
     */
    public static final int INCALL_BUTTON_1 = kInCallScreen_ResumeButton;
    public static final int INCALL_BUTTON_2 = kInCallScreen_RedialButton;
    public static final int INCALL_BUTTON_3 = kInCallScreen_EndButton;
    public static final int INCALL_BUTTON_UNLOCK = kInCallScreen_UnlockButton;
    public static final int TELEPHONE_INCALL_DIALPAD_BUTTON = kInCallScreen_DialPadButton;
    /**
     * The routing button name is given the speakerphone button's ID, 73.
     */
    public static final int TELEPHONE_INCALL_ROUTING_BUTTON = kInCallScreen_SpeakerphoneButton;
    public static final int TELEPHONE_DIALPAD_SIDEBAR_A = kInCallScreen_SidebarDialPad;
    public static final int TELEPHONE_DIALPAD_SIDEBAR_B = kInCallScreen_SidebarDialPad_B;
    /**
     * This alias reuses kRsrc_EndAll (294) instead of adding a new string ID.
     */
    public static final int kStringEndAllCalls = kRsrc_EndAll;
    /**
     * The new string and bitmap IDs run 400 to 405 in declaration order. That places them above
     * kBitmap_FDNTitlebarIcon (393), the highest value declared earlier.
     */
    public static final int kStringCallDialing = 400;
    public static final int kStringNoContactsName = 401;
    public static final int kStringSeparateCall = 402;
    public static final int kStringHangUpCall = 403;
    public static final int kBitmapPhoneIncallInfo = 404;
    public static final int kBitmapPhoneIncallInfoSpeaker = 405;
}
