/*
 * Collects the launcher's numeric identifiers as compile-time int constants, with no methods and
 * no state. The first part holds resource numbers for images, strings, screens, dialogs, alerts
 * and menus, drawn from one shared range. The later part holds the numbers of items and controls
 * inside single menus, screens and dialogs, where each group starts again from small values. A
 * class reads them by implementing the interface or by naming it as a qualifier. Because they are
 * constant expressions, a class that uses them takes in the values when it is compiled, so
 * changing a value means recompiling every class that uses it.
 */
package apps.launcher;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers written on each
 * line add nothing. Every field is an int literal, and none is computed at run time.
 */
public interface LauncherResources {
/**
 * The resource numbers are not kept in ascending order: Hiptop's 0x19 comes after 0x1a and 0x1b,
 * and 0x81 comes after 0x82 further down. Finding a free number therefore means scanning the whole
 * resource block rather than reading its last line. Across the resource and launcher blocks, down
 * to ID_TURN_BLUETOOTH_OFF, every value is distinct except the 0x01 shared by the two
 * replace-button constants.
 */
public static final int kRsrc_Lock = 0x1a;
public static final int kRsrc_Unlock = 0x1b;
public static final int kRsrc_Hiptop = 0x19;
public static final int kRsrc_TopSnow = 0x1c;
public static final int kRsrc_BottomSnow = 0x1d;
public static final int kRsrc_Obstacle = 0x1e;
public static final int kRsrc_XmasObstacle = 0x1f;
public static final int kRsrc_MovingNormal = 0x20;
//  Cracking look is currently sprites 33, 34 and 35
public static final int kRsrc_KnockedOut1 = 0x21;
public static final int kRsrc_KnockedOut2 = 0x22;
public static final int kRsrc_KnockedOut3 = 0x23;
public static final int kRsrc_Crashing1 = 0x24;
public static final int kRsrc_Crashing2 = 0x25;
public static final int kRsrc_Crashing3 = 0x26;
public static final int kRsrc_Crashing4 = 0x27;
public static final int kRsrc_Crashing5 = 0x28;
public static final int kRsrc_Crashing6 = 0x29;
/**
 * The disabled and enabled arrow glyphs sit on consecutive numbers, 0x2a and 0x2b, directly after
 * the six crashing frames at 0x24 through 0x29.
 */
public static final int kRsrc_DisabledArrowGlyph = 0x2a;
public static final int kRsrc_EnabledArrowGlyph = 0x2b;
public static final int kRsrc_VersionUnknown = 0x2c;
public static final int kRsrc_MiniKeyGuardBackground = 0x2d;
public static final int kRsrc_NotAvailable = 0x31;
public static final int kDangerEmployees = 0x35;
public static final int kRsrc_RestoreNetworkDefaultsSingleBandText = 0x36;
public static final int kRsrc_NetworkAPNText = 0x37;
public static final int kRsrc_NewSystemDialogTitle = 0x33;
public static final int kRsrc_NewSystemDialogMessage = 0x65;
public static final int kRsrc_MoveInstructionsStr = 0x66;
public static final int kRsrc_EveryDaySetTo = 0x67;
public static final int kRsrc_EveryWeekendDaySetTo = 0x68;
public static final int kRsrc_EveryWeekDaySetTo = 0x69;
public static final int kRsrc_EveryDaySetAgain = 0x6a;
public static final int kRsrc_EveryWeekendDaySetAgain = 0x6c;
public static final int kRsrc_EveryWeekDaySetAgain = 0x6d;
public static final int kRsrc_SelectKeyGuardImage = 0x70;
public static final int kRsrc_AddRuleWindowTitle = 0x6f;
public static final int kRsrc_Band1900Mhz = 0x72;
public static final int kRsrc_Band9001800Mhz = 0x73;
public static final int kRsrc_Band1800Mhz = 0x74;
public static final int kRsrc_Band900Mhz = 0x75;
public static final int kRsrc_Band9001900Mhz = 0x76;
/**
 * The duration strings span 0x81 to 0x86 in ascending length of time, with TwoMinutes at 0x81
 * placed one line below FiveMinutes at 0x82.
 */
public static final int kRsrc_FiveMinutes = 0x82;
public static final int kRsrc_TwoMinutes = 0x81;
public static final int kRsrc_FifteenMinutes = 0x83;
public static final int kRsrc_ThirtyMinutes = 0x84;
public static final int kRsrc_OneHour = 0x85;
public static final int kRsrc_TwoHours = 0x86;
public static final int kRsrc_EnterNewPasscodeLabel = 0x89;
public static final int kRsrc_VerifyPasscodeLabel = 0x8a;
public static final int kRsrc_DisablePasscodeLabel = 0x8b;
/**
 * The SD card strings use 0x7c, 0x7d, 0x7f, 0x80 and 0x90. The phone icon at 0x7e and the
 * format-now text at 0x90 are interleaved with them, so the SD card numbers do not form one
 * contiguous run.
 */
public static final int kSDCard_Unrecognized = 0x7c;
public static final int kSDCard_FileSystem = 0x7d;
public static final int kSDCard_FormatRequired = 0x7f;
public static final int kSDCard_ReformatText = 0x80;
public static final int kRsrc_AutoBandText91819 = 0x8f;
public static final int kSDCard_FormatNow = 0x90;
public static final int kRsrc_IMEISV = 0x64;
public static final int kRsrc_CarrierIcon = 0x15;
public static final int kRsrc_AutoBandText8501819 = 0x62;
public static final int kRsrc_TurnOnPrivacy = 0x78;
public static final int kRsrc_TurnOffPrivacy = 0x79;
public static final int kRsrc_PhoneIconClosedSmall = 0x7e;
public static final int kRsrc_PhoneHintIconHingeOpen = 0x7a;
public static final int kRsrc_PhoneHintIconHingeClosed = 0x7b;
/**
 * These four phone hint icons take 0x42 through 0x45, well apart from the first hint icons at 0x7a
 * and 0x7b.
 */
public static final int kRsrc_PhoneHintIconEndCall = 0x42;
public static final int kRsrc_PhoneHintIconHingeClosed2 = 0x43;
public static final int kRsrc_PhoneHintIconEndCall2 = 0x44;
public static final int kRsrc_PhoneHintIconHingeOpen2 = 0x45;
public static final int kRsrc_PhoneIconClosedLarge = 0xba;
public static final int kRsrc_Library = 0xa2;
public static final int kRsrc_HiptopOS = 0xa3;
public static final int kRsrc_BuildName = 0xa5;
public static final int kRsrc_RecoveryROM = 0xa4;
public static final int kRsrc_NoneSelected = 0xaa;
public static final int kRsrc_Manually = 0xa9;
public static final int kRsrc_Automatically = 0xa8;
public static final int kRsrc_Automatic = 0xa7;
public static final int kRsrc_DNSControl = 0xad;
public static final int kRsrc_DNSServer1 = 0xae;
public static final int kRsrc_DNSServer2 = 0xaf;
public static final int kRsrc_DeviceID = 0x9c;
public static final int kRsrc_PartnerID = 0x9a;
public static final int kRsrc_Username = 0xa1;
public static final int kRsrc_PhoneNumber = 0xa0;
public static final int kRsrc_RadioFirmware = 0x9e;
public static final int kRsrc_SystemInfoModuleName = 0x9f;
public static final int kRsrc_EditItemFormat = 0xc8;
public static final int kRsrc_BluetoothID = 0xc7;
public static final int kRsrc_ICCID = 0xca;
public static final int kRsrc_BTTemporarilyInvisible = 0x4b;
public static final int kRsrc_DisableFDNLabel = 0x49;
public static final int kRsrc_EnableFDNLabel = 0x41;
public static final int kRsrc_NoTimeMessage = 0x5e;
public static final int kRsrc_TimeSetMessage = 0x5f;
public static final int kRsrc_MoveInstructions = 0x11;
/**
 * 0xBD is written in upper-case hex while its neighbours are lower-case; the value is the same
 * either way.
 */
public static final int kRsrc_IMSI = 0xBD;
public static final int kRestoreTrackballDefaultsText = 0x46;
public static final int kRsrc_AboutBoxBitmap = 0x12;
public static final int kRsrc_CopyrightIcon = 0x13;
public static final int kRsrc_NewProfileName = 0x3f;
public static final int kRsrc_MenuTextNewProfile = 0x3e;
public static final int kRsrc_KeyGuardPhotoPickerIcon = 0x3c;
public static final int kRsrc_NoShortcut = 0x3a;
public static final int kPartnerCreditStrings = 0xb5;
public static final int kRsrc_Charging = 0xeb;
public static final int kRsrc_BatteryPercentageFormat = 0xec;
public static final int kRsrc_Seconds = 0xee;
public static final int kRsrc_Minute = 0xef;
public static final int kRsrc_Minutes = 0xf0;
public static final int kRsrc_ReorderWindowTitle = 0xf9;

/**
 * From here the names refer mostly to whole screens, dialogs, alerts and menus rather than single
 * strings or images. They still draw on the same number range as everything above, so a new one
 * must avoid every value already taken in both blocks.
 */
public static final int kDangerCreditsEnd = 0x60;
public static final int kPassCodeDialogWidth = 0x61;
public static final int kDateTimeScreen = 0xd1;
public static final int kEraseFlashAlert = 0xd3;
public static final int kLocaleScreen = 0x9d;
public static final int kTrackballScreen = 0x8d;
public static final int kSDCardScreen = 0x87;
public static final int kChangeNetworkAPNDialog = 0x34;
public static final int kSecurityScreen = 0x32;
public static final int kDiscardProfileAlert = 0x30;
public static final int kSIMCenterScreen = 0x4c;
public static final int kAutoTextScreen = 0x6b;
public static final int kAboutMenu = 0xb9;
public static final int kPrefsMenu = 0x99;
public static final int kMainMenu = 0xd2;
public static final int kAutomaticModeSetFailedAlert = 0xdf;
public static final int kNetworkScreen = 0xdb;
public static final int kRestoreDefaultNetworkAlert = 0xdd;
public static final int kManualNetworkFailedAlert = 0xe0;
public static final int kAutomaticModeSetAlert = 0xde;
public static final int kChooseNetworkDialog = 0xe5;
public static final int kNetworkBandInfoAlert = 0xe2;
public static final int kNetworkScanningDialog = 0xe4;
public static final int kSelectingNetworkDialog = 0xe6;
public static final int kNoNetworkAlert = 0xe1;
public static final int kBatteryColorScreen = 0xf4;
public static final int kBadPasscodeAlert = 0xcf;
public static final int kChangingNetworkBandAlert = 0xe3;
public static final int kProfileEditScreen = 0xe9;
public static final int kChangeNetworkBandDialog = 0xe8;
public static final int kConnectivityTipsAlert = 0x4d;
public static final int kCopyrightCreditStrings = 0x2e;
public static final int kSoundScreen = 0xf8;

/**
 * These four count down from 0xfe to 0xfb. The two values just above them, 0xff and 0x100, are
 * taken by ID_EDIT_RULE_DIALOG and ID_PHONE_HINT_DIALOG in the launcher block.
 */
public static final int kCancelModuleMenu = 0xfe;
public static final int kRestoreModuleMenu = 0xfd;
public static final int kMinimalModuleMenu = 0xfc;
public static final int kKeyboardScreen = 0xfb;

public static final int kUnrevertableAlert = 0xcc;
public static final int kWirelessOffPhoneCallAlert = 0xcb;



public static final int kEraseSignInInfoAlert = 0xd4;
public static final int kDiscardRuleAlert = 0xc1;

public static final int kJumpShortcutsScreen = 0x77;
public static final int kDuplicateRuleAlert = 0xc2;
public static final int kPasscodeEnabledAlert = 0xce;

public static final int kAutoTextMenu = 0x40;

public static final int kEditAppSubMenu = 0xac;


public static final int kJumpShortcutsMenu = 0x3b;
public static final int kDuplicateShortcutAlert = 0xc6;

public static final int kNoMoreProfilesAlert = 0xc3;
public static final int kRestoreDefaultsAlert = 0xc0;

public static final int kNameAlreadyUsedAlert = 0xc5;

public static final int kNeedsANameAlert = 0x2f;
public static final int kUpgradeVerifyFailedAlert = 0xbf;
public static final int kBatteryTooLowAlert = 0xbe;
public static final int kWirelessServicesOffAlert = 0x10;
public static final int kRegisterBeforeLockAlert = 0xd0;
public static final int kRestoreAutoTextDefaultsText = 0x53;
public static final int kRestoreJumpShortcutDefaultsText = 0x56;
public static final int kRestoreKeyboardDefaultsText = 0x59;
public static final int kRestoreSoundDefaultsText = 0x57;
public static final int kRestoreBatteryDefaultsText = 0x55;
/**
 * kReplaceShortcutButton and kReplaceButton both hold 0x01, far below every other resource number
 * and equal to many of the item numbers further down. The two cannot both be case labels in one
 * switch, because duplicate case constants do not compile.
 */
public static final int kReplaceShortcutButton = 0x01;

public static final int kReplaceButton = 0x01;

/**
 * The one-minute string sits at 0x51, apart from the other duration strings at 0x81 through 0x86.
 */
public static final int kRsrc_OneMinute = 0x51;
public static final int kRsrc_ProfileXofY = 0x52;


// Launcher resource IDs:

public static final int ALERT_UPGRADE_CONFIRM = 0x39;
/**
 * The launcher IDs share the number range of the resource block above and collide with none of its
 * values. When a hex literal changes, its trailing decimal comment must be changed by hand,
 * because only the literal is checked.
 */
public static final int ALERT_OFFER_UPGRADE = 0x47;
public static final int ALERT_CONFIRM_DELETE_CUSTOM = 0x58;
public static final int ALERT_REORDER_RESTORE_DEFAULTS_CONFIRM = 0xC4;
public static final int ALERT_APPLY_AND_RESTART = 0xEA;

public static final int ID_KEY_MAPPING_DIALOG = 0x38; // 56;
/**
 * 0x100, which is 256, is the only value in the interface above 255. Cast to byte it would become
 * 0, while its neighbour 0xFF would become -1.
 */
public static final int ID_PHONE_HINT_DIALOG = 0x100; // 256;
public static final int ID_EDIT_RULE_DIALOG = 0xFF; // 255
public static final int ID_RADIO_ON = 0x4E; // 78
public static final int ID_RADIO_OFF = 0x4F; // 79
/**
 * The two Bluetooth progress IDs skip 0x49, which is kRsrc_DisableFDNLabel. The radio pair above,
 * 0x4E and 0x4F, is consecutive.
 */
public static final int ID_TURNING_BLUETOOTH_ON = 0x48; // 72;
public static final int ID_TURNING_BLUETOOTH_OFF = 0x4A; // 74;
public static final int ID_FORMAT_PROGRESS_DIALOG = 0x8E;
public static final int ID_FORMAT_ALERT = 0x92;
public static final int ID_FORMAT_FAILED_ALERT = 0x93;
public static final int ID_FORMAT_SUCCESSFUL_ALERT = 0xA6;
public static final int ID_PASSCODE_MASK = 0x8C;
public static final int ID_PROGRESS_DIALOG = 0x96;
public static final int ID_NET_STAT_SCREEN = 0x97;


public static final int ID_TURNING_WIRELESS_ON_ALERT = 0xB7;
public static final int ID_TURNING_WIRELESS_OFF_ALERT = 0xB6;

/**
 * These four run from 0x5A to 0x5D. 0x59 just below them is kRestoreKeyboardDefaultsText, and 0x5E
 * just above is kRsrc_NoTimeMessage.
 */
public static final int ID_TURN_RADIO_ON = 0x5A; // 90
public static final int ID_TURN_RADIO_OFF = 0x5B; // 91
public static final int ID_TURN_BLUETOOTH_ON = 0x5C; // 92
public static final int ID_TURN_BLUETOOTH_OFF = 0x5D; // 93

/**
 * From here on, the values number items and controls within one menu or screen, and each group
 * counts from 1 again. ID_AIRPLANE_STATUS, ID_BLUETOOTH_PAIRING and ID_SIGN_IN_ITEM all equal 1,
 * so a value on its own does not tell which group it came from.
 */
public static final int ID_AIRPLANE_STATUS = 1; 
public static final int ID_AIRPLANE_ON_OFF = 2; 

public static final int ID_BLUETOOTH_PAIRING = 1; 
public static final int ID_BLUETOOTH_MY_DEVICE = 2; 
public static final int ID_BLUETOOTH_ALWAYS_VISIBLE = 3;
public static final int ID_BLUETOOTH_TEMPORARILY_VISIBLE = 4; 
public static final int ID_BLUETOOTH_NEVER_VISIBLE = 5; 
public static final int ID_BLUETOOTH_ON_OFF = 6; 
public static final int ID_BLUETOOTH_SEND_MY_VCARD = 7;
public static final int ID_BLUETOOTH_TEST_MODE_DIVIDER = 8;
public static final int ID_BLUETOOTH_TEST_MODE = 9;

/**
 * These sixteen values run 1 to 16 without gaps, and dividers take numbers of their own like the
 * selectable items. Inserting an entry in the middle means renumbering everything after it.
 */
public static final int ID_SIGN_IN_ITEM = 1; 
public static final int ID_UNLOCK_SIM_ITEM = 2; 
public static final int ID_START_SYSTEM_UPDATE_ITEM = 3; 
public static final int ID_TOP_MAIN_DIVIDER = 4; 
public static final int ID_SETTINGS_ITEM = 5; 
public static final int ID_AIRPLANE_MODE = 6; 
public static final int ID_BLUETOOTH_MENU_ITEM = 7; 
public static final int ID_MIDLET_PREFERENCES_ITEM = 8; 
public static final int ID_MIDLET_SECURITY_ITEM = 9; 
public static final int ID_NETWORK_STATUS_DIVIDER = 10; 
public static final int ID_EDIT_APP_ITEM = 11; 
public static final int ID_EDIT_APP_DIVIDER = 12; 
public static final int ID_MENU_CHANGE_THEME = 13;
public static final int ID_MENU_KEY_GUARD_ITEM = 14; 
public static final int ID_POWER_OFF_ITEM = 15;
public static final int ID_POWER_OFF_DIVIDER = 16;

/**
 * The edit-app submenu items count 1, 2, 3. They overlap ID_SIGN_IN_ITEM through
 * ID_START_SYSTEM_UPDATE_ITEM, which have the same numbers.
 */
public static final int ID_EDIT_APP_SUB_MENU_MOVE = 1; 
public static final int ID_EDIT_APP_SUB_MENU_UNINSTALL = 2; 
public static final int ID_EDIT_APP_SUB_MENU_DISCARD = 3; 

public static final int ID_NETWORK_MORE_SETTINGS_MENU = 1;
/**
 * The scroll view's 0x13 is one above the highest control number in this group, 0x12. Each group
 * box is one above its text: 0x0E over 0x0D, 0x10 over 0x0F and 0x12 over 0x11. The wireless radio
 * group, 0x03, is one above its two buttons at 0x01 and 0x02.
 */
public static final int kID_NetworkScrollView = 0x13; // 19;
public static final int kID_WirelessRadioGroup = 0x03;
public static final int kID_WirelessOnButton = 0x01;
public static final int kID_WirelessOffButton = 0x02;
public static final int kID_RoamingCheckBox = 0x05;
public static final int kID_NetworkSelectionGroupBox = 0x0C;
public static final int kID_NetworkNameText = 0x07;
public static final int kID_NetworkSelectionTypeText = 0x08;
public static final int kID_AutomaticScanButton = 0x09;
public static final int kID_ManualRescanButton = 0x0A;
public static final int kID_ManualScanButton = 0x0B;
public static final int kID_NetworkAPNGroupBox = 0x0E;
public static final int kID_NetworkAPNText = 0x0D;
public static final int kID_NetworkBandAutoBandGroupBox = 0x10;
public static final int kID_NetworkBandAutoBandText = 0x0F;
public static final int kID_NetworkBandGroupBox = 0x12;
public static final int kID_NetworkBandText = 0x11;

/**
 * kID_ScanningProgressBar, kID_NetworkPopup and kID_SelectingProgressBar below all equal 0x02.
 */
public static final int kID_ScanningProgressBar = 0x02; // 2
public static final int kID_NetworkPopup = 0x02; // 2

public static final int kID_SelectingNetworkText = 0x01; // 1 
public static final int kID_SelectingProgressBar = 0x02; // 2 









/**
 * The two band menu items are 1 and 2, while kID_NetworkBandMenu is 3. That 3 is also the value of
 * kID_APNField and of kID_WirelessRadioGroup.
 */
public static final int kMenuItem_1900Mhz = 0x01; // 1 
public static final int kMenuItem_9001800Mhz = 0x02; // 2

public static final int kID_NetworkBandMenu = 0x03; // 3

/**
 * The APN dialog fields use 3 to 5 and share those numbers with kID_WirelessRadioGroup,
 * kID_RoamingCheckBox and the band menu.
 */
public static final int kID_APNField = 0x03; // 3
public static final int kID_APNUsernameField = 0x04; // 4 
public static final int kID_APNPasswordField = 0x05; // 5 


/**
 * Both more-settings menus hold 1, as do the other more-settings entries such as
 * ID_NETWORK_MORE_SETTINGS_MENU.
 */
public static final int ID_MINIMAL_MORE_SETTINGS_MENU = 1;
public static final int ID_RESTORE_MORE_SETTINGS_MENU = 1;

/**
 * The battery screen's control numbers run from 2 to 10 out of order, with kID_LCDOffEnable at 10
 * the largest.
 */
public static final int kID_BatteryStatusText = 0x02; // 2 
public static final int kID_AutoBacklight = 0x04; // 4
public static final int kID_BrightnessSlider = 0x05; // 5 
public static final int kID_TurnOffPopup = 0x07; // 7 
public static final int kID_BacklightWhenNeeded = 0x08; // 8 
public static final int kID_LCDOffEnable = 0x0A; // 10

public static final int ID_SOUND_MORE_SETTINGS_MENU = 1; 
/**
 * These item numbers are positions, not minute counts: kMenuItem_TwoMinutes is 1 and
 * kMenuItem_FiveMinutes is 2. They also differ from the resource numbers for the same durations,
 * such as kRsrc_TwoMinutes at 0x81.
 */
public static final int kMenuItem_TwoMinutes = 0x01; // 1
public static final int kMenuItem_FiveMinutes = 0x02; // 2
public static final int kMenuItem_TenMinutes = 0x03; // 3
/**
 * As on the network screen, the scroll view takes the number one above its highest control, 0x25
 * over 0x24.
 */
public static final int kID_SoundScrollView = 0x25; // 37 
public static final int kID_SoundGroupPopup = 0x01; // 1 
public static final int kID_MaxVolumeImage = 0x02; // 2 
public static final int kID_FlashImage = 0x03; // 3 
public static final int kID_BuzzImage = 0x04; // 4 
public static final int kID_RingsVolumeImage = 0x06; // 6 
public static final int kID_AlertsVolumeImage = 0x09; // 9 
public static final int kID_SystemVolumeImage = 0x0C; // 12 
/**
 * Each group box here is numbered above the controls listed with it. The pending box is 0x12 over
 * 0x0F and 0x11, the switch-back box is 0x1B over 0x17 to 0x1A, and the mono headset box is 0x24
 * over 0x23.
 */
public static final int kID_PendingGroupBox = 0x12; // 18
public static final int kID_PendingMessagePicker = 0x0F; // 15
public static final int kID_PendingRingSecondsPopup = 0x11; // 17
public static final int kID_EveryDayCheckBox = 0x13; // 19 
public static final int kID_EveryDayGroupBox = 0x1C; // 28 
public static final int kID_ProfilePopup = 0x14; // 20 
public static final int kID_SwitchToTimeEditor = 0x16; // 22 
public static final int kID_SwitchBackCheckBox = 0x17; // 23 
public static final int kID_SwitchBackGroupBox = 0x1B; // 27 
public static final int kID_SwitchBackPopup = 0x18; // 24 
public static final int kID_SwitchBackTimeEditor = 0x1A; // 26 
public static final int kID_EveryWeekGroupBox = 0x21; // 33 
public static final int kID_WeekRadioGroup = 0x1E; // 30 
public static final int kID_SwitchToWeekPopup = 0x20; // 32 
public static final int kID_Mono_Headset_GroupBox = 0x24; // 36 
public static final int kID_Mono_Headset_CheckBox = 0x23; // 35 

/**
 * The profile editor menu items are 1 and 2, and its controls run 2 to 11. The three sliders take
 * the consecutive values 9, 10 and 11.
 */
public static final int ID_SOUND_PROFILES_MORE_SETTINGS_MENU = 1; 
public static final int ID_SOUND_DISCARD_MENU_ITEM = 2;  
public static final int kID_NameField = 0x02; // 2 
public static final int kID_FlashCheckBox = 0x05; // 5 
public static final int kID_TrackballCheckBox = 0x06; // 6 
public static final int kID_BuzzCheckBox = 0x07; // 7 
public static final int kID_KeyClicksBox = 0x08; // 8 
public static final int kID_PrioritySlider = 0x09; // 9 
public static final int kID_BackgroundSlider = 0x0A; // 10 
public static final int kID_SystemSlider = 0x0B; // 11 


/**
 * The upgrade alert buttons are numbered 1 and 2.
 */
public static final int ID_UPGRADE_LATER_BUTTON = 1;
public static final int ID_UPGRADE_TOMORROW_BUTTON = 2;


/**
 * These sixteen values also run 1 to 16 without gaps and equal the main-menu items one for one.
 * For example, ID_DATE_MENU_ITEM and ID_SETTINGS_ITEM are both 5.
 */
public static final int ID_SYSINFO_MENU_ITEM = 1; 
public static final int ID_NETWORK_STATUS_ITEM = 2; 
public static final int ID_AUTOTEXT_MENU_ITEM = 3; 
public static final int ID_BATTERY_MENU_ITEM = 4; 
public static final int ID_DATE_MENU_ITEM = 5; 
public static final int ID_SHORTCUTS_MENU_ITEM = 6; 
public static final int ID_SECURITY_MENU_ITEM = 7; 
public static final int ID_KEYBOARD_MENU_ITEM = 8; 
public static final int ID_LOCALE_MENU_ITEM = 9; 
public static final int ID_SD_CARD_MENU_ITEM = 10; 
public static final int ID_NETWORK_MENU_ITEM = 11; 
public static final int ID_SERVICE_MENU_ITEM = 12; 
public static final int ID_SIM_CENTER_MENU_ITEM = 13; 
public static final int ID_SOUND_MENU_ITEM = 14; 
public static final int ID_TRACKBALL_MENU_ITEM = 15; 
public static final int ID_ABOUT_MENU_ITEM = 16; 

/**
 * The auto-text menu items count 1 to 3, with the more-settings entry last at 3.
 */
public static final int ID_DISCARD_RULE_ITEM = 1;
public static final int ID_DISCARD_CUSTOM_ITEM = 2; 
public static final int ID_AUTOTEXT_MORE_SETTINGS_MENU = 3; 

/**
 * The shortcut menu puts the more-settings entry at 2, after the discard item.
 */
public static final int ID_DISCARD_SHORTCUT_ITEM = 1; 
public static final int ID_JUMP_SHORTCUTS_MORE_SETTINGS_MENU = 2; 

public static final int ID_EDIT_TEXT_CANCEL_MORE_SETTINGS_MENU = 1;

public static final int ID_CANCEL_MORE_SETTINGS_MENU = 1;

/**
 * The about menu item numbers are 1 and 2.
 */
public static final int ID_SECRET_MENU_ITEM = 1;
public static final int ID_ABOUT_MORE_SETTINGS_MENU = 2;


/**
 * The auto-text controls are listed out of numeric order: 1, then 5, then 4.
 */
public static final int ID_AUTO_CAP_CHECK_BOX = 1;
public static final int ID_AUTO_REPLACE_BOX = 5;
public static final int ID_AUTO_LIST_VIEW = 4;


/**
 * Hour-format buttons and date and time controls share numbers. ID_12_HOUR_TIME equals
 * ID_TIME_ZONE_POPUP at 1, and ID_24_HOUR_TIME equals ID_DATE_EDITOR at 2, so they cannot be told
 * apart by value alone.
 */
public static final int ID_12_HOUR_TIME =1; 
public static final int ID_24_HOUR_TIME =2; 
public static final int ID_TIME_ZONE_POPUP =1; 
public static final int ID_DATE_EDITOR =2; 
public static final int ID_TIME_EDITOR =3; 
public static final int ID_TIME_FORMAT_POPUP =5; 
public static final int ID_NETWORK_TEXT =6; 
/**
 * The locale scroll view, at 0x08, is again one above its highest control, kID_KeyMapPopup at
 * 0x07.
 */
public static final int kID_LocaleScrollView =0x08; 
public static final int kID_LocalesPopup =0x01; 
public static final int kID_DateText =0x04; 
public static final int kID_TimeText =0x05; 
public static final int kID_KeyMapPopup =0x07; 


/**
 * ID_SECURITY_VIEW's 0xf is one above its highest control, ID_LUGGAGE_TAG at 0xe.
 */
public static final int ID_SECURITY_VIEW =0xf; 
public static final int ID_KEYGUARD_IMAGE_CONTAINER =0x1; 
public static final int ID_KEYGUARD_IMAGE_PICKER =0x2; 
public static final int ID_SELECT_KEYGUARD_IMAGE_TEXT =0x3; 
public static final int ID_KEYGUARD_TEXT =0x4; 
public static final int ID_KEYGUARD_DELAY_POPUP =0x5; 
public static final int ID_SCREEN_SAVER_FIELD =0x6; 
public static final int ID_KEYGUARD_HEADING =0x7; 
public static final int ID_PRIVACY_BUTTON =0xb; 
public static final int ID_LUGGAGE_TAG =0xe; 

/**
 * In the SIM center, each group box is numbered above its controls. The lock box 0xb sits over the
 * button sets at 0x7, 0x8 and 0xa and the lock button at 0x9. The FDN box 0xf sits over the enable
 * button at 0xd.
 */
public static final int ID_VIEW_SIM_CONTACTS =3; 
public static final int ID_SIM_LOCK_GROUP_BOX =0xb; 
public static final int ID_SIM_LOCK_GROUP_LOCK_ACTIVATED_BUTTONS =0x7; 
public static final int ID_SIM_LOCK_GROUP_LOCK_DEACTIVATED_BUTTONS =0x8; 
public static final int ID_SIM_LOCK_GROUP_LOCK_LOCKED_BUTTONS =0xa; 
public static final int ID_SIM_LOCK_BUTTON =0x9; 
public static final int ID_FDN_GROUP_BOX =0xf; 
public static final int ID_FDN_ENABLE_BUTTON =0xd; 
/**
 * The shortcut list, the repeat-delay slider, the press-delete text and the delete-rule button all
 * equal 1, each numbered within its own screen or dialog.
 */
public static final int ID_SHORTCUT_LIST_VIEW =1; 
public static final int ID_REPEAT_DELAY_SLIDER =1; 
public static final int ID_REPEAT_RATE_SLIDER =2; 
public static final int ID_PRESS_DEL_TEXT =1; 
public static final int ID_MAPPING_APP_TEXT =2; 
public static final int ID_DELETE_RULE_BUTTON =1; 
public static final int ID_DONE_BUTTON =2; 
public static final int ID_TO_REPLACE_FIELD =4; 
public static final int ID_REPLACE_WITH_FIELD =5; 

/**
 * For the two hinge hints, the text number comes before the icon number (1 then 2, 3 then 4). For
 * end call the order is reversed: the icon is 7 and the text is 8. ID_PHONE_HINT itself is 5.
 */
public static final int ID_PHONE_HINT =5; 
public static final int ID_PHONE_HINT_TEXT_HINGE_CLOSED =1; 
public static final int ID_PHONE_HINT_ICON_HINGE_CLOSED =2; 
public static final int ID_PHONE_HINT_TEXT_HINGE_OPEN =3; 
public static final int ID_PHONE_HINT_ICON_HINGE_OPEN =4; 
public static final int ID_PHONE_HINT_END_CALL =8; 
public static final int ID_PHONE_HINT_ICON_END_CALL =7; 


/**
 * The three card-state views use 1 to 3. The info view's 0xc is one above its highest field, 0x0B.
 */
public static final int ID_CARD_USB_CONNECTED_VIEW =1; 
public static final int ID_CARD_READ_ONLY_VIEW =2; 
public static final int ID_CARD_SLOT_EMPTY_VIEW =3; 

public static final int ID_CARD_INFO_VIEW =0xc; 
public static final int kID_CardNameField =0x04; 
public static final int kID_AvailableText =0x06; 
public static final int kID_TotalText =0x07; 
public static final int kID_FormatButton =0x09; 
public static final int kID_FileSystemText =0x0A; 
public static final int kID_FormatInstructionsText =0x0B; 

/**
 * The format progress bar and the general progress bar both hold 1, and the legend is 2.
 */
public static final int ID_FORMAT_PROGRESS_BAR =1; 

public static final int ID_PROGRESS_BAR =1; 
public static final int ID_PROGRESS_BAR_LEGEND =2; 

/**
 * The trackball controls count 1 to 3.
 */
public static final int ID_VERTICAL_SPEED_SLIDER =1; 
public static final int ID_HORIZONTAL_SPEED_SLIDER =2; 
public static final int ID_ALLOW_TRACKBALL_CLICKS_BOX =3; 


/**
 * The scroll view's 0xd equals ID_ERROR_RATE_ROW. ID_CURRENT_STATUS_GRID and ID_SERVICE_ROW share
 * 1, and the thirteen rows run 1 to 0xd without gaps.
 */
public static final int ID_NET_STAT_SCROLL_VIEW =0xd; 
public static final int ID_CURRENT_STATUS_GRID =1; 
public static final int ID_SERVICE_ROW =1; 
public static final int ID_CONNECT_TIME_ROW =2; 
public static final int ID_SIGNAL_STRENGTH_ROW =3; 
public static final int ID_GSM_ROW =4; 
public static final int ID_GPRS_ROW =5; 
public static final int ID_RADIO_ROW =6; 
public static final int ID_IP_ROW =7; 
public static final int ID_PACKETS_TRANS_ROW =8; 
public static final int ID_PACKETS_RECEIVED_ROW =9; 
public static final int ID_BYTES_TRANS_ROW =0xa; 
public static final int ID_BYTES_RECEIVED_ROW =0xb; 
public static final int ID_CELL_TOWER_ROW =0xc; 
public static final int ID_ERROR_RATE_ROW =0xd; 



/**
 * The usage group's 0xc is one above its highest text, ID_DATA_COUNTER_TEXT at 0xb. The voice
 * texts are 4 to 6 and the data texts 9 to 0xb.
 */
public static final int ID_VOICE_AND_DATA_USAGE_GROUP =0xc; 
public static final int ID_VOICE_TOTAL_TEXT =4; 
public static final int ID_VOICE_MONTH_TEXT =5; 
public static final int ID_VOICE_COUNTER_TEXT =6; 
public static final int ID_DATA_TOTAL_TEXT =9; 
public static final int ID_DATA_MONTH_TEXT =0xa; 
public static final int ID_DATA_COUNTER_TEXT =0xb; 




/**
 * The thumbnail box is 14 wider than it is high. 46:32 reduces to 23:16, about 1.44, so an image
 * fills it without distortion only if it has that proportion.
 */
public static final int KEYGUARD_IMAGE_THUMBNAIL_HEIGHT = 32;
public static final int KEYGUARD_IMAGE_THUMBNAIL_WIDTH = 46;




}
