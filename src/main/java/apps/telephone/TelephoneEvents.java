/*
 * Declares the event type codes for the telephone code's own events, all as int constants in a
 * block starting at 0x8000. Constants in an interface are implicitly public, static and final, so
 * any class can read them by name or by implementing the interface. Each value is distinct, which
 * lets a single receiveEvent switch tell them apart.
 */
package apps.telephone;

public interface TelephoneEvents {
	int kEventCopyPhNum = 0x8000;
	int kEventPaste = 0x8001;
	/**
	 * 0x8002 is skipped, so values are not contiguous; a new code must be checked against every
	 * existing value before use.
	 */
	int kEventConference = 0x8003;
	int kEventAddToConference = 0x8004;
	int kEventNewCallMenu = 0x8005;
	int kEventUnmute = 0x8006;
	int kEventMute = 0x8007;
	int kEventNewSpeedDial = 0x8008;
	int kEventShowCallLog = 0x8009;
	int kEventFilterAll = 0x800A;
	int kEventFilterIncoming = 0x800B;
	int kEventFilterOutgoing = 0x800C;
	int kEventFilterMissed = 0x800D;
	int kEventCallAgain = 0x800E;
	int kEventEditSpeedDial = 0x800F;
	int kEventSpeedDial = 0x8010;
	int kEventClear = 0x8011;
	int kEvent_SettingsGeneral = 0x8012;
	int kEvent_SettingsCallForwarding = 0x8013;
	/**
	 * 0x8014 is also left out, between the call-forwarding and speed-dial settings codes.
	 */
	int kEvent_SettingsSpeedDial = 0x8015;
	int kEvent_SettingsAoC = 0x8016;
	int kEvent_Done = 0x8017;
	int kEventDiscardMenu = 0x8018;
	int EVENT_CANCEL = 0x8019;
	int kEventDeleteConfirmed = 0x801A;
	int kEventClearNegativeConfirmed = 0x801B;
	int kEventClearConfirmed = 0x801C;
	int kEventSettingsCallForwardingConfirmed = 0x801D;
	int kEvent_SetACMMaxDialog_Done = 0x801E;
	int kEventClearACMClicked = 0x801F;
	int kEventSetMaxACMClicked = 0x8020;
	int kEventEditNumberClicked = 0x8021;
	int kEventResetCallTime = 0x8022;
	int kEvent_EnterPhoneNumberDone = 0x8023;
	int kEvent_CallingCardButton = 0x8024;
	int kEventFactoryResetOK = 0x8025;
	int kEventWaitPromptCancel = 0x8026;
	int kEventWaitPromptOK = 0x8027;
	int kEventClearACM_PIN2_Canceled = 0x8028;
	int kEventClearACM_PIN2_Entered = 0x8029;
	int kEventContactCallInfoEdit = 0x802A;
	int kEventContactCallInfoAdd = 0x802B;
	int EVENT_CHANGE_TO_DEFAULT_VIEW = 0x802C;
	int EVENT_CHANGE_TO_ALL_VIEW = 0x802D;
	int EVENT_CHANGE_TO_CUSTOM_VIEW = 0x802E;
	int EVENT_USSD_RESPONSE_DONE = 0x802F;
	int kEventHoldMenu = 0x8030;
	int kEvent_TransferDialogCancelled = 0x8031;
	int kEventSwitchCall = 0x8032;
	int kEventDialWithCallingCard = 0x8033;
	int kEventEnd = 0x8034;
	int kEvent_InsertPauseChar = 0x8035;
	int kEvent_DialPadKeyDown = 0x8036;
	int kEvent_DialPadKeyHeld = 0x8037;
	int kEvent_PopupRecent = 0x8038;
	int kEvent_DialPadButton = 0x8039;
	int kEventResumePrimary = 0x803A;
	int kEventDialPad = 0x803B;
	int kEvent_LookUpContacts = 0x803C;
	int kEventUnlock = 0x803D;
	/**
	 * Distinct from kEventOK at 0x8056; the two names differ only in letter case and are not
	 * interchangeable.
	 */
	int kEventOk = 0x803E;
	int kEventDelete = 0x803F;
	int kEvent_CallerIDCheckChanged = 0x8040;
	int kEvent_CallerIDOverrideHideNext = 0x8041;
	int kEvent_CallerIDOverrideShowNext = 0x8042;
	int kEventRedialCall = 0x8043;
	int kEvent_SwitchToExplicitMode = 0x8044;
	int kEvent_LeaveExplicitMode = 0x8045;
	int kEvent_ChangeCallWaiting = 0x8046;
	int kEvent_CallWaitingDialogDone = 0x8047;
	int kEvent_SettingsAdvanced = 0x8048;
	int kEvent_InsertWaitChar = 0x8049;
	int kEvent_SidetoneChanged = 0x804A;
	int kEvent_MicGainChanged = 0x804B;
	int kEvent_VolumeChanged = 0x804C;
	int kEvent_ESUPChanged = 0x804D;
	int kEvent_DialAfterLameness = 0x804E;
	int kEventSendTextMessage = 0x804F;
	int kEvent_NewCallingCard = 0x8050;
	int kEvent_SettingsFDN = 0x8051;
	int kEvent_NewFDNContact = 0x8052;
	int kEvent_DiscardFDNContact = 0x8053;
	int kEvent_ExportToAddressBook = 0x8054;
	int kEvent_NewSpeedDialMenu = 0x8055;
	int kEventOK = 0x8056;
	int kEvent_DiscardEntry = 0x8057;
	int kEventDeleteEntryNegativeConfirmed = 0x8058;
	int kEventDiscardCallLogEntryConfirmed = 0x8059;
	int kEvent_DeleteDialogDone = 0x805A;
	int kEvent_FDN_Context_SendCall = 0x805B;
	int kEvent_FDN_Context_SendTextMessage = 0x805C;
	int kEvent_FDN_Context_EditFDNEntry = 0x805D;
	int kEvent_FDN_Context_ExportToAddressBook = 0x805E;
	int kEvent_FDN_Context_DiscardFDNContact = 0x805F;
	int kEventEnableWirelessAfterFailedCall = 0x8060;
	int kEventHeadsetAudio = 0x8061;
	int kEvent_SettingsPairing = 0x8062;
	// 0x8063 is unused
	int kEventHandsetAudio = 0x8064;
	int kEventSpeakerphoneAudio = 0x8065;
	// 0x8066 and 0x8067 are unused
	int kEvent_SendCall = 0x8068;
	/**
	 * 0x8069 is the highest value here, so 0x806A is the first free code above the block, besides
	 * the gaps left lower down.
	 */
	int kEventSpeakerphone = 0x8069;

}
