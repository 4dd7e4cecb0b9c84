/*
 * Defines the integer codes used as command and event identifiers across the contacts classes,
 * collected in one interface so that implementing classes can use them without qualification.
 * Every value is distinct and at least 32768.
 */
package apps.contacts;

public interface ContactCommands
{
	/**
	 * Values run one by one from 32768 up to 32830. Any code added later must not reuse an
	 * existing value, since a receiver comparing ints could not tell two equal codes apart.
	 */
	public static final int kEvent_Done		=32768;
	public static final int kEvent_Remove	=32769;
	public static final int kEvent_EmptyTrash		=32770;
	public static final int kEvent_CloseAndDontSave	=32771;
	/**
	 * This constant follows a different naming style but belongs to the same consecutive sequence
	 * as the kEvent_ codes.
	 */
	public static final int EVENT_CANCEL	=32772;
	public static final int kEvent_SortLastAZ		=32773;
	public static final int kEvent_SortLastZA		=32774;
	public static final int kEvent_SortFirstAZ		=32775;
	public static final int kEvent_SortFirstZA		=32776;
	public static final int kEvent_MailAsVCard		=32777;
	public static final int kEvent_SMSAsVCard		=32778;
	public static final int kEvent_Save				=32779;
	public static final int kEvent_Duplicate		=32780;
	public static final int kEvent_Discard			=32781;
	public static final int kEvent_SettingsCategories	=32782;
	public static final int kEvent_SettingsLabels		=32783;
	public static final int kEvent_ImportFromSIM	=32784;
	public static final int kEvent_New			=32785;
	public static final int kEvent_CopyToSIM	=32786;
	public static final int kEvent_CopyToDevice	=32787;
	public static final int kEvent_MatchTo		=32788;
	public static final int kEvent_Retrieve		=32789;
	public static final int kEvent_BornSelect	=32790;	// control ID for birthday field selected
	public static final int kEvent_EditDate		=32791;
	public static final int kEvent_PickDate		=32792;
	public static final int kEvent_DiscardFromSIM=32793;
	public static final int kEvent_ShowPhoneNumberMenu	=32794;
	public static final int kEvent_Category				=32795;
	public static final int kEvent_ContextSelect		=32796;
	public static final int kEvent_ViewCard				=32797;
	public static final int kEvent_SearchMore			=32798;
	/**
	 * These four phone-book codes, 32799 to 32802, sit in the middle of the general sequence.
	 */
	public static final int kPhoneBookEvent_LoadPhoneBook=32799;
	public static final int kPhoneBookEvent_AddContact	=32800;
	public static final int kPhoneBookEvent_SaveContact	=32801;
	public static final int kPhoneBookEvent_RemoveContact=32802;
	public static final int kEvent_HideImport			=32803;
	public static final int kEvent_NewCategory			=32804;
	public static final int kEvent_EditCategory			=32805;
	public static final int kEvent_DeleteCategory		=32806;
	public static final int kEvent_NewLabel				=32807;
	public static final int kEvent_EditLabel			=32808;
	public static final int kEvent_DeleteLabel			=32809;
	public static final int kEvent_CardWindowEditCategory=32810;
	public static final int kEvent_EditIdentity			=32811;
	public static final int kEvent_EditPersonalInfo		=32812;
	public static final int kEvent_AddCard				=32813;
	public static final int kEvent_PhoneListSelect		=32814;
	public static final int kEvent_DeletePhone			=32815;
	public static final int kEvent_EmailListSelect		=32816;
	public static final int kEvent_IMListSelect			=32817;
	public static final int kEvent_URLListSelect		=32818;
	public static final int kEvent_AddressListSelect	=32819;
	public static final int kEvent_DeleteAddress		=32820;
	public static final int kEvent_PhoneContextSelect	=32821;
	public static final int kEvent_EmailContextSelect	=32822;
	public static final int kEvent_IMContextSelect		=32823;
	public static final int kEvent_URLContextSelect		=32824;
	public static final int kEvent_AddressContextSelect	=32825;
	public static final int kEvent_AcceptUpdate			=32826;
	public static final int kEvent_IgnoreUpdate			=32827;
	public static final int kEvent_LabelPopup			=32828;
	public static final int kEvent_Add					=32829;
	public static final int kEvent_EmptyTrashAndContinue=32830;
	/**
	 * The value 32831 is skipped here. Writing "final static" is the same as "static final", and
	 * interface fields are implicitly public static final in any case.
	 */
	public final static int kEvent_DebugUpdate			=32832;
	public final static int kEvent_DebugDump			=32833;
	public final static int kEvent_HideMatchView		=32834;
	public final static int kEvent_AddAndDisplayFromIPC	=32835;
	public final static int kEvent_CancelImport			=32836;
	public final static int kEvent_AddPhone				=32837;
	public final static int kEvent_AddEMail				=32838;
	public final static int kEvent_AddIM				=32839;
	public final static int kEvent_AddURL				=32840;
	public final static int kEvent_AddAddress			=32841;
	public final static int kEvent_EditPhone			=32842;
	public final static int kEvent_EditEmail			=32843;
	public final static int kEvent_EditIM				=32844;
	public final static int kEvent_EditURL				=32845;
	public final static int kEvent_EditAddress			=32846;
	public final static int kEvent_SIMReady				=32847;
	public final static int kEvent_PhonePopupChanged	=32848;
	public final static int kEvent_BluetoothAsVCard		=32849;
	public final static int kEvent_SetMyContact			=32850;
	/**
	 * The values 32851 and 32852 are not used.
	 */
	public final static int kEvent_ClearMyContact		=32853;
	/**
	 * From here the values jump: 32873, 32875, 32877, and finally 32899 as the highest.
	 */
	public final static int kEvent_EmailListDelete		=32873;
	public final static int kEvent_IMListDelete			=32875;
	public final static int kEvent_URLListDelete		=32877;
	public final static int kEvent_ShowMyContact		=32899;
}
