/*
 * Declares int constants for launcher command IDs, event types and menu item IDs. As interface
 * fields they are implicitly public static final, so implementing classes use them unqualified,
 * for instance as case labels in receiveEvent switches. A few decimal values lie below 0x8000, and
 * the rest run upward from 0x8000, mostly in sequence with gaps between groups. These are
 * compile-time constants that users inline, so a changed value takes effect only once every user
 * is recompiled.
 */
package apps.launcher;

/**
 * LauncherResourceEvents contains constants that are specific to the resource file used for
 * the Launcher application.
 */
public interface LauncherResourceEvents {
        /** ID's (cmd = command) */
        int kCmd_SwitchToApp                       = 120;
        /**
         * The decimal values 120 and 1500 stay far below 0x8000 (32768), so they cannot collide
         * with the hex block.
         */
        int kCmd_DebugSystemUpgrade                = 1500;

        /** Events */
        int kEvent_SetHotKey                       = 10002;
        /**
         * 13001 and 13003 are decimal with 13002 left free, and all three decimal event values sit
         * below 0x8000.
         */
        int kEvent_SwitchToDNSModule               = 13001;
        int kEvent_SoundSwitchToProfile            = 13003;
        /**
         * The hex block starts here at 0x8000. Any new constant needs a value not used elsewhere
         * in this interface, because two equal values in one switch fail to compile as duplicate
         * case labels.
         */
        int EVENT_RESTORE_DEFAULTS                 = 0x8000;
        int kCmd_EditAppSubMenuUninstall           = 0x8001;
        int EVENT_LAUNCHER_RING_ITEM_ACTIVATE      = 0x8003;
        int kDeleteCurrentRule                     = 0x8004;
        int kOverwriteRule                         = 0x8005;
        int kEvent_Hide                            = 0x8006;
        int kEvent_DiscardProfile                  = 0x8007;
        int kEvent_EnterComboDone                  = 0x8008;
        int kEvent_EnterNewCombo                   = 0x8009;
        int kEvent_EraseFlash                      = 0x800a;
        int kEvent_EraseSignInInfo                 = 0x800b;
        /**
         * 0x800c is skipped just before this one, and 0x8011 is skipped before the reorder
         * constant.
         */
        int kEvent_SignIn                          = 0x800d;
        int kEvent_UnlockSIM                       = 0x800e;
        int kCmd_SystemUpgradeConfirm              = 0x800f;
        int kCmd_ShowNetStat                       = 0x8010;
        int EVENT_REORDER_RESTORE_DEFAULTS         = 0x8012;
        int kEvent_ShowNetworkAPNDialog            = 0x8013;
        int kCmd_KeyGuard                          = 0x8014;
        int kCmd_PowerOff                          = 0x8015;
        int kEvent_RestoreNetworkDefaults          = 0x8016;
        int kEvent_NetworkAutoScan                 = 0x8017;
        int kEvent_NetworkManualScan               = 0x8018;
        int EVENT_SHOW_SD_CARD                     = 0x8019;                    
        int kEvent_ChangeNetworkBand               = 0x801a;
        int kEvent_ViewSIMCardContacts             = 0x801b;
        int kEvent_RestoreDefaultNetworkConfirmed  = 0x801c;
        int kEvent_ChooseAnotherNetwork            = 0x801d;
        int kEvent_SetAutomatic                    = 0x801e;
        int kEvent_RescanNetworks                  = 0x801f;
        int kEvent_BandMoreInfoOK                  = 0x8020;
        int kEvent_NetworkScanCancel               = 0x8021;
        int kEvent_ChangeNetworkDialogCancel       = 0x8022;
        int kEvent_ChangeNetworkDialogDone         = 0x8023;
        int kEvent_ChangeNetworkBandConfirmed      = 0x8024;
        int kEvent_ChangeNetworkBandMoreInfo       = 0x8025;
        int kEvent_NetworkSettingsChanged          = 0x8026;
        int kEvent_ChangeNetworkAPNSettings        = 0x8027;
        int EVENT_SETTINGS_DONE                    = 0x8028;
        int EVENT_ASK_RESTORE_DEFAULTS             = 0x8029;
        int EVENT_SETTINGS_CANCEL                  = 0x802a;
        int kEvent_Contrast                        = 0x802b;
        int kCmdAutoBacklightEnable                = 0x802c;
        int kCmdUseLightMeter                      = 0x802d;
        int kCmd_SystemUpgradeConfirmBack          = 0x802e;
        int kEvent_EditProfiles                    = 0x802f;
        int EVENT_UPDATE                           = 0x8030;
        int kEvent_NewProfile                      = 0x8031;
        int kEvent_AskDiscardProfile               = 0x8032;
        int kEvent_SwitchProfile                   = 0x8033;
        int kEvent_Move                            = 0x8034;
        int kEvent_ToggleFlash                     = 0x8035;
        int kEvent_ToggleBuzz                      = 0x8036;
        int kEvent_PriorityVolume                  = 0x8037;
        int kEvent_BackgroundVolume                = 0x8038;
        int kEvent_SystemVolume                    = 0x8039;
        int kEvent_KeyClicks                       = 0x803a;
        
		
	/**
	 * Leading tabs don't matter; the value follows on from 0x803a.
	 */
	int kCmd_BatteryTooLowOK            = 0x803b;
        // Cmds from upgrade dialog.
        int kCmd_UpgradeVerifyFailedOK             = 0x803c;
        /**
         * 0x803d and 0x803e are skipped before this.
         */
        int kCmd_SystemUpgradeLater                = 0x803f;
        int kCmd_SystemUpgradeIn_a_Day             = 0x8040;
        int kCmd_SystemUpgradeConfirmFromMenu      = 0x8041;
        int kCmd_SystemUpgradeNow                  = 0x8042;
        
        // Command from language screen to reboot.
        int kCmd_CancelChangeLanguageAndReboot     = 0x8043;
        int kCmd_ChangeLanguageAndReboot         = 0x8044;
        
	// Synthesized events for menu/control button taps.
        int EVENT_SHOW_SYSINFO                     = 0x8048;
        int EVENT_SHOW_AUTOTEXT                    = 0x8049;
        int EVENT_SHOW_BATTERY                     = 0x804a;
        int EVENT_SHOW_DATE                        = 0x804b;
        int EVENT_SHOW_JUMP                        = 0x804c;
        int EVENT_SHOW_KEYGUARD                    = 0x804d;
        int EVENT_SHOW_KEYBOARD                    = 0x804e;
        int EVENT_SHOW_LOCALE                      = 0x804f;
        int EVENT_SHOW_NETWORK                     = 0x8050;
        int EVENT_SHOW_SERVICE                     = 0x8051;
        int EVENT_SHOW_SOUND                       = 0x8052;
        int EVENT_SHOW_ABOUT                       = 0x8053;

        /**
         * 0x8054 and 0x8055 are skipped before the MIDlet commands.
         */
        int kCmd_MIDletPreferences = 0x8056;
        int kCmd_MIDletSecurity = 0x8057;

        int kAddRule = 0x8058;
        int kAskRemoveCurrentRule = 0x8059;
        
        int EVENT_ASK_DISCARD_CUSTOM_RULES = 0x805a;

        /**
         * JumpShortcutsWindow.receiveEvent matches this name and responds by removing the selected
         * mapping.
         */
        int EVENT_DISCARD_SHORTCUT                 = 0x805b;
        
        int EVENT_VIEW_LICENSE                     = 0x805c;
        int EVENT_SECRET                           = 0x805d;
        
	// Auto capitalization
	int kAutoCapitalize	= 0x805e;	
	// Auto replace
	int AUTO_REPLACE	= 0x805f;

        int EVENT_SET_12_HOUR_TIME  = 0x8060;
        int EVENT_SET_24_HOUR_TIME  = 0x8061;
        int kEvent_SetTimeZone      = 0x8062;

        int kEvent_SetDateTime         = 0x8063;
        int kEvent_KeyGuardTextChanged = 0x8064;
        int kEvent_SIMChangePin        = 0x8065;
        /**
         * KeyboardWindow.receiveEvent switches on these two names. For delay, the event data is
         * passed straight to the hardware; for rate, the data is a slider position that is
         * multiplied by 5 with a floor of 2.
         */
        int kEvent_RepeatDelay         = 0x8066;
        int kEvent_RepeatRate          = 0x8067;
        
        int EVENT_DELETE_RULE                      = 0x8068;
        int EVENT_COMMIT_RULE                      = 0x8069;
        int EVENT_RULE_CHANGED                     = 0x806a;
        int EVENT_DISCARD_CUSTOM_RULES             = 0x806b;

        /**
         * 0x806d and 0x806e are skipped after this value.
         */
        int EVENT_SHOW_SIM_CENTER          	   = 0x806c;
        int kEvent_ViewFDNContactList              = 0x806f;
        int EVENT_TOGGLE_FDN_LOCK              	   = 0x8070;
        int kEvent_ToggleSIM_PIN_Lock              = 0x8071;
        int kCmd_OwnersManual                      = 0x8072;
        int kCmd_ConnectivityTips                  = 0x8073;

        int kEvent_SysATChannelClosed              = 0x8076;
        /**
         * The values jump from 0x8076 to 0x8081, leaving 0x8077 through 0x8080 unassigned.
         */
        int kCmd_EditAppSubMenuMove    = 0x8081;
        int kCmd_EditAppSubMenuDiscard = 0x8082;
        int EVENT_FORMAT_CARD		   = 0x8083;

        /**
         * 0x8084 and 0x8085 are skipped before this, and 0x8088 and 0x808a are skipped in the
         * lines that follow.
         */
        int EVENT_LAUNCHER_RING_ITEM_REORDER = 0x8086;
        int EVENT_CHANGE_SIMPIN2          = 0x8087;  // The ID of the menu item.
        
        int EVENT_TOGGLE_ALLOW_ROAMING	= 0x8089;

        int EVENT_LAUNCHER_RING_ACTIVE_FOLDER_CHANGED = 0x808b;

        // Bluetooth menu actions.
        int EVENT_BLUETOOTH_SEND_VCARD = 0x808d;

        /**
         * 0x808c, 0x808e and 0x808f are skipped around the Bluetooth vCard value.
         */
        int kEvent_UpdateMainProfile    = 0x8090;
        int kCmd_SelectShortcut            = 0x8091;
        int kEvent_KeyGuardDelay        = 0x8092;
        int kEvent_DeviceLock           = 0x8093;
        int kEvent_DeviceUnlock           = 0x8094;

        int kEvent_OnSIMReady           = 0x8095;
        int kEvent_ChangeFDNActiveDone  = 0x8096;
        int kEvent_ChangePIN2Done       = 0x8097;
        int kEvent_OperationDone        = 0x8098;
        int kEvent_ViewFDNDone          = 0x8099;

        // Message sent from the menu to trigger an activity to bring up a profile selector.
        int EVENT_SELECT_PROFILE           = 0x809a;

        /**
         * Values 0x809b through 0x80a1 follow without a gap.
         */
        int kEventSetComplete                = 0x809b;
        int kEventRegistrationChanged        = 0x809c;
        int kEvent_ManualScanComplete        = 0x809d;
        int kEvent_AutoComplete              = 0x809e;
        int kEvent_ManualComplete            = 0x809f;
        int kEditRule     = 0x80a0;

        int EVENT_LAUNCHER_RING_ITEM_SELECTION_CHANGED = 0x80a1;

        /**
         * 0x80a2 to 0x80a5 are skipped before this one.
         */
        int EVENT_FORMAT_CARD_FINISHED    = 0x80a6;
        int kCmd_ChangeTheme = 0x80a7;
        int WHAT_FORMAT_CARD_SUCCESS = 0x80a8;
        int WHAT_FORMAT_CARD_FAIL = 0x80a9;

        /**
         * 0x80aa is skipped just before this value.
         */
        int EVENT_RESET_VOICE_TIMER      = 0x80ab;
        int EVENT_TOGGLE_AIRPLANE_MODE   = 0x80ac;
        int kCmd_LCDOffEnable            = 0x80ad;
        int EVENT_RESET_DATA_COUNTER     = 0x80ae; // The ID of the menu item.

        int EVENT_BLUETOOTH_TEST_MODE    = 0x80af;

        int kEvent_ToggleTrackball        = 0x80b0;
        /**
         * From here, hex digits are written in upper case; 0x80B1 equals 0x80b1, so the case has
         * no effect on the value.
         */
        int EVENT_ALLOW_TRACKBALL_CLICKS   = 0x80B1;

        /**
         * 0x80B2 and 0x80B3 are skipped.
         */
        int EVENT_FORMAT_CARD_CONFIRMED    = 0x80B4;

        int EVENT_SHOW_TRACKBALL = 0x80B5;
        int EVENT_VERTICAL_SPEED = 0x80B6;
        int EVENT_HORIZONTAL_SPEED = 0x80B7;
        /**
         * 0x80B8 is skipped before this value.
         */
        int EVENT_BLUETOOTH_MY_DEVICE = 0x80B9;
        int EVENT_BLUETOOTH_PAIRING          = 0x80ba;
        int EVENT_BLUETOOTH_ALWAYS_VISIBLE   = 0x80bb;
        int EVENT_BLUETOOTH_TEMPORARILY_VISIBLE = 0x80bc;
        int EVENT_BLUETOOTH_NEVER_VISIBLE    = 0x80bd;
        /**
         * 0x80be is the highest value here, so a new constant at 0x80bf or above avoids every
         * existing one.
         */
        int EVENT_BLUETOOTH_ON_OFF           = 0x80be;
}
