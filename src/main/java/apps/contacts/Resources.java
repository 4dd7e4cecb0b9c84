/*
 * Declares the numeric identifiers the contacts code uses to look up alerts, dialogs, menus,
 * strings, bitmaps and child views. Every value lies between 1 and 163, and many values repeat
 * across groups. Item and child-view IDs restart at 1 for each menu or dialog, so a number only
 * means something alongside the lookup it is passed to. Classes implement the interface to use the
 * names unqualified, as SIMContactEditor does. Java inlines these compile-time constants into
 * every class that reads them, so changing a value means recompiling those classes.
 */
package apps.contacts;

/**
 * A constant-only interface. Its fields are public, static and final whether or not declared so,
 * and no implementing class inherits any behaviour from it.
 */
public interface Resources
{
    /**
     * This first block is ordered by name, not by value. Within it, values from 1 to 140 sit next
     * to each other with no pattern, so new entries can't be placed by numeric position.
     */
    public static final int ALERT_MAGIC_CATEGORY               = 64;
    public static final int ALERT_MAGIC_LABEL                  = 63;
    public static final int ALERT_SAVE_BEFORE_SENDING_VCARD    = 124;
    public static final int ALERT_SIM_NOT_READY_TO_IMPORT      = 137;
    /**
     * The category IDs 59, 60 and 62 are not contiguous because 61 belongs to kStr_NA. No code
     * here treats them as a range.
     */
    public static final int ID_CATEGORY_FAMILY                 = 60;
    public static final int ID_CATEGORY_FRIENDS                = 62;
    public static final int ID_CATEGORY_WORK                   = 59;
    /**
     * ID_PhoneIcon and ID_DottedLineBitmap take 1 and 2. Those values also belong to many
     * menu-item and child-view constants below, so they are not unique across this interface.
     */
    public static final int ID_DottedLineBitmap                = 2;
    public static final int ID_IM_EDIT_DIALOG                  = 138;
    /**
     * Four label IDs form the run 51 to 54 (home, work, mobile, fax), and ID_LABEL_PERSONAL stands
     * apart at 58. These are separate from the kStr_Label_* string constants, which have other
     * values.
     */
    public static final int ID_LABEL_FAX                       = 54;
    public static final int ID_LABEL_HOME                      = 51;
    public static final int ID_LABEL_MOBILE                    = 53;
    public static final int ID_LABEL_PERSONAL                  = 58;
    public static final int ID_LABEL_WORK                      = 52;
    public static final int ID_PERSONAL_INFO_DIALOG            = 37;
    public static final int ID_PhoneIcon                       = 1;
    public static final int ID_SIMIcon                         = 140;
    public static final int ID_URL_EDIT_DIALOG                 = 57;
    public static final int kBitmap_MyContact_LargeIcon        = 68;
    public static final int kBitmap_MyContact_SmallIcon        = 70;
    public static final int kContactAddCancelAlert             = 133;
    public static final int kContactEditsCancelAlert           = 132;
    public static final int kContactIncompleteAlert            = 115;
    public static final int kContactLimitAlert                 = 114;
    public static final int kContactsEmptyTrashAlert           = 113;
    public static final int kCustomIconsLimitAlert             = 126;
    public static final int kRsrc_ContactContextMenu           = 155;
    public static final int kRsrc_MatchLabel                   = 105;
    public static final int kRsrc_SendMyVCardMenu              = 96;

    /**
     * These six constants cluster between 16 and 25. Gaps such as 19 and 22 to 24 are taken by
     * other constants, so the block cannot be walked as a sequence.
     */
    public static final int kRsrc_TrashMenu                    = 17;
    public static final int kRsrc_MainMenu                     = 16;
    public static final int kRsrc_PhoneBookTitle               = 18;
    public static final int kRsrc_NoEntries                    = 21;
    public static final int kRsrc_ViewMenu                     = 20;
    public static final int kRsrc_SendVCardMenu                = 25;

    
    /**
     * Three SIM-related constants at 146, 156 and 157, kept apart from the other SIM names.
     */
    public static final int kAlert_DiscardFromSIM              = 146;
    public static final int kAddSimContactDialogTitle          = 156;
    public static final int kCopySimContactDialogTitle         = 157;


    /**
     * SIMContactEditor.create passes this to getDialog and casts the result, so whatever 84
     * resolves to must produce a SIMContactEditor. The SIM sort menu takes the next value, 85.
     */
    public static final int kDialog_SIMContactEditor           = 84;
    public static final int kRsrc_SIM_SortMenu                 = 85;

    /**
     * The address editor's children. The discard button is 1, ID_DONE_BUTTON is 2, and fields and
     * labels run from 3 to 11. The pairing order is uneven: city is field 5 then label 6, while
     * state is label 7 then field 8. Lookups must use the exact constant, not an offset from a
     * neighbour.
     */
    public static final int kAddressDiscardButton              = 1;
    
    /**
     * Menu and editor resources sit at 112 and 119 to 121. kStr_CancelNewContact (122) and the two
     * label strings are mixed in with them.
     */
    public static final int kStreetAddressEditor               = 112;
    public static final int kRsrc_SortMenu                     = 119;
    public static final int kRsrc_CardWindowReadOnlyMenu       = 121;
    public static final int kStr_CancelNewContact              = 122;
    public static final int ID_DONE_BUTTON                     = 2;
    public static final int kRsrc_CardWindowMenu               = 120;
    public static final int kField_Labels                      = 3;
    public static final int kStr_Label_Fax                     = 147;
    public static final int kStr_Label_Work                    = 123;
    public static final int kField_StreetAddress               = 4;
    public static final int kField_City                        = 5;
    public static final int kLabel_City                        = 6;
    public static final int kLabel_State                       = 7;
    public static final int kField_State                       = 8;
    public static final int kField_Zip                         = 9;
    public static final int kLabel_Country                     = 10;
    public static final int kField_Country                     = 11;
    /**
     * The four contact-sort items run 1 to 4 in the order last A–Z, last Z–A, first A–Z, first
     * Z–A. The SIM sort menu has only the two name orders, as 1 and 2.
     */
    public static final int kID_SortLastAZItem                 = 1;
    public static final int kID_SortLastZAItem                 = 2;
    public static final int kID_SortFirstAZItem                = 3;
    public static final int kID_SortFirstZAItem                = 4;
    public static final int kID_SIM_SortAtoZItem               = 1;
    public static final int kID_SIM_SortZtoAItem               = 2;
    /**
     * The three send options are 1 to 3, one for each transport named.
     */
    public static final int kSendMenuItem_ViaEmail             = 1;
    public static final int kSendMenuItem_ViaText              = 2;
    public static final int kSendMenuItem_ViaBluetooth         = 3;
    /**
     * The contact context menu's six items are numbered 1 to 6 in declaration order.
     */
    public static final int kContextMenuItem_Email             = 1;
    public static final int kContextMenuItem_IM                = 2;
    public static final int kContextMenuItem_SMS               = 3;
    public static final int kContextMenuItem_WebPage           = 4;
    public static final int kContextMenuItem_LookUp            = 5;
    public static final int kContextMenuItem_SendVCard         = 6;
    /**
     * The editable card menu numbers its entries 1 to 8, counting the two dividers (1 and 7) as
     * items. The read-only menu has one entry, which reuses 1.
     */
    public static final int kEditDivider                       = 1;
    public static final int kID_DuplicateContactItem           = 2;
    public static final int kID_DiscardContactItem             = 3;
    public static final int kID_SetAsMyContact                 = 4;
    public static final int kID_ClearMyContact                 = 5;
    public static final int kID_CancelEditItem                 = 6;
    public static final int kID_MailToDivider                  = 7;
    public static final int kID_MailContactTo                  = 8;
    public static final int kID_DuplicateReadOnlyItem          = 1;
    /**
     * Three items numbered 1 to 3. Their values overlap the main-menu items that follow.
     */
    public static final int ID_CATEGORIES_ITEM                 = 1;
    public static final int ID_LABELS_ITEM                     = 2;
    public static final int ID_IMPORT_ITEM                     = 3;
    /**
     * The main menu's thirteen items run 1 to 13 with no gaps, from new contact through settings.
     */
    public static final int ID_NEW_CONTACT_ITEM                = 1;
    public static final int ID_CONTACT_ITEM                    = 2;
    public static final int ID_COPY_TO_SIM_ITEM                = 3;
    public static final int ID_COPY_TO_DEVICE_ITEM             = 4;
    public static final int ID_SIM_DUPLICATE_ITEM              = 5;
    public static final int ID_DISCARD_CONTACT_ITEM            = 6;
    public static final int ID_MATCH_ITEM                      = 7;
    public static final int ID_SORT_ITEM                       = 8;
    public static final int ID_MAIN_VIEW_ITEM                  = 9;
    public static final int ID_SET_AS_MY_VCARD                 = 10;
    public static final int ID_CLEAR_MY_VCARD                  = 11;
    public static final int ID_SEND_MY_VCARD                   = 12;
    public static final int ID_MAIN_SETTINGS_ITEM              = 13;
    /**
     * The trash menu's four items are numbered 1 to 4.
     */
    public static final int ID_RETRIEVE_ITEM                   = 1;
    public static final int ID_TRASH_VIEW_ITEM                 = 2;
    public static final int ID_TRASH_SETTINGS_ITEM             = 3;
    public static final int ID_EMPTY_TRASH_ITEM                = 4;
    /**
     * The four view choices (all, unfiled, SIM, trash) are numbered 1 to 4.
     */
    public static final int ID_VIEW_ALL_ITEM                   = 1;
    public static final int ID_VIEW_UNFILED_ITEM               = 2;
    public static final int ID_VIEW_SIM_ITEM                   = 3;
    public static final int ID_VIEW_TRASH_ITEM                 = 4;

    /**
     * String constants start here. They are ordered roughly by name, not value, so the four
     * address formats come out as 42, 117, 116 and 94.
     */
    public static final int kStr_AddressFormatNoCity           = 42;
    public static final int kStr_AddressFormatNoState          = 117;
    public static final int kStr_AddressFormatNoZip            = 116;
    public static final int kStr_AddressFormat                 = 94;
    public static final int kStr_AddressMarker                 = 118;
    public static final int kStr_All                           = 11;
    public static final int kStr_BornLabel                     = 24;
    public static final int kStr_Call                          = 74;
    public static final int kStr_CallContextString             = 158;
    public static final int kStr_CallNumber                    = 73;
    public static final int kStr_Categories                    = 88;
    public static final int kStr_CategoryLabel                 = 29;
    public static final int kStr_Category                      = 87;
    public static final int kStr_City                          = 44;
    public static final int kStr_CompanyLabel                  = 48;
    public static final int kStr_Contacts                      = 89;
    public static final int kStr_Country                       = 50;
    public static final int kStr_DefaultContactTitle           = 4;
    public static final int kStr_DefaultTitle                  = 3;
    /**
     * ID_EMAIL_DIALOG sits among the kStr_ names even though it has the ID_ prefix. It has its own
     * value, 55.
     */
    public static final int ID_EMAIL_DIALOG                    = 55;
    public static final int kStr_EditCategory                  = 40;
    public static final int kStr_EditIdentity                  = 26;
    public static final int kStr_EditLabel                     = 41;
    public static final int kStr_EditPersonalInfo              = 28;
    public static final int kStr_EMail                         = 33;
    public static final int kStr_EmptyTrash                    = 15;
    public static final int kStr_ExceededLimitMessage          = 100;

    public static final int kStr_Goto                          = 79;
    public static final int kStr_GotoAddress                   = 82;
    public static final int kStr_GotoURL                       = 80;

    public static final int kStr_IM                            = 34;

    public static final int kStr_IM_MSN                        = 159;
    public static final int kStr_IM_YAHOO                      = 160;
    public static final int kStr_InLabel                       = 22;
    public static final int kStr_JobTitle                      = 95;
    public static final int kStr_Label                         = 90;
    public static final int kStr_Label_Home                    = 102;
    public static final int kStr_Label_HomeFax                 = 135;
    public static final int kStr_Label_Mobile                  = 134;
    public static final int kStr_Label_WorkFax                 = 136;
    public static final int kStr_Labels                        = 91;
    /**
     * The limit messages fill 98 to 104, except 102, which is kStr_Label_Home.
     */
    public static final int kStr_LimitActionCreate             = 101;
    public static final int kStr_LimitActionImport             = 98;
    public static final int kStr_LimitDiscardMessage           = 103;
    public static final int kStr_LimitEmptyTrashMessage        = 104;
    public static final int kStr_Lookup                        = 81;
    public static final int kStr_MailTo                        = 77;
    public static final int kStr_MailingAddress                = 36;
    public static final int kStr_MatchLong                     = 65;
    public static final int kStr_MatchProgressLabel            = 125;
    public static final int kStr_MatchShort                    = 66;
    public static final int kStr_Message                       = 86;
    public static final int kStr_MiddleLabel                   = 45;
    public static final int kStr_MoreSettings                  = 71;
    public static final int kStr_CancelingStatus               = 108;

    /**
     * The import messages run 106 to 111. The single-contact case has its own string at 131, kept
     * separate from the N-contacts form at 111.
     */
    public static final int kStr_ImportTitle                   = 106;
    public static final int kStr_ImportingStatus               = 107;
    public static final int kStr_ImportNoContactsFound         = 109;
    public static final int kStr_ImportNoContactsImported      = 110;
    public static final int kStr_ImportNContactsImported       = 111;
    public static final int kStr_ImportOneContactImported      = 131;
    public static final int kStr_NewCategory                   = 38;
    public static final int kStr_NewContact                    = 6;
    public static final int kStr_NewLabel                      = 39;
    public static final int kStr_NickLabel                     = 47;
    public static final int kStr_Notes                         = 30;
    public static final int kStr_NA                            = 61;
    public static final int kStr_Phone                         = 31;
    public static final int kStr_PrefsTitle                    = 83;
    public static final int kStr_QuotedNickname                = 56;
    public static final int kStr_ReachedLimitMessage           = 99;
    public static final int kStr_SIMSubtitle                   = 14;
    public static final int kStr_SMS                           = 75;
    public static final int kStr_SMSNoLabel                    = 154;
    public static final int kStr_SendIM                        = 97;
    public static final int kStr_SendMail                      = 78;
    public static final int kStr_SendSMS                       = 76;
    public static final int kStr_State                         = 46;
    public static final int kStr_Street                        = 43;
    public static final int kStr_Subtitle                      = 27;
    public static final int kStr_Trash                         = 12;
    public static final int kStr_Unfiled                       = 92;
    public static final int kStr_Add                           = 32;
    public static final int kStr_Web                           = 35;
    public static final int kStr_Zip                           = 49;



    /**
     * Two dialogs, an icon and one string take 127 to 130. kVCardSavedAlert, at 163, is the
     * highest value in the interface.
     */
    public static final int ID_EDIT_IDENTITY_DIALOG            = 127;
    public static final int ID_PHONE_NUMBER_DIALOG             = 128;
    public static final int kRsrc_VCard_Small_Icon             = 129;
    public static final int kStr_CreateCallerID                = 130;
    public static final int kVCardSavedAlert                   = 163;


    public static final int kStr_ReachedCustomIconsLimit       = 69;

    public static final int kScreen_ExtraSettingsWindow        = 139;
    public static final int kStr_SIM                           = 141;
    /**
     * Three splash formats at 142 to 144, one each for zero, one and many.
     */
    public static final int kStr_SplashTextFormat0             = 142;
    public static final int kStr_SplashTextFormat1             = 143;
    public static final int kStr_SplashTextFormatMany          = 144;
    public static final int kStr_FirstLastNameFormat           = 145;
    /**
     * Three phone-book progress strings, 148 to 150, for loading, saving and removing.
     */
    public static final int kStr_PhoneBookProgress_Loading     = 148;
    public static final int kStr_PhoneBookProgress_Saving      = 149;
    public static final int kStr_PhoneBookProgress_Removing    = 150;
    /**
     * The IM service names are split: three here at 151 to 153, two at 159 and 160, and the
     * generic kStr_IM at 34.
     */
    public static final int kStr_IM_AIM                        = 151;
    public static final int kStr_IM_ICQ                        = 152;
    public static final int kStr_IM_JABBER                     = 153;

    /**
     * Child-view IDs from here on restart at 1 in each dialog. The identity editor's children are
     * 1, 2, 3, 4, 5 and 7; 6 is not used by that group.
     */
    public static final int ID_SPLASH_SCREEN_NUMCONTACTS       = 3;
    public static final int ID_ICON_PICKER                     = 1;
    public static final int ID_FIRST_FIELD                     = 2;
    public static final int ID_LABELED_GRID                    = 4;
    public static final int ID_MIDDLE_FIELD                    = 3;
    public static final int ID_LAST_FIELD                      = 5;
    public static final int ID_NICKNAME_FIELD                  = 7;
    /**
     * The phone-number dialog uses 1, 2, 3 and 5, leaving 4 unused within that group.
     */
    public static final int ID_PHONE_DISCARD_BUTTON            = 1;
    public static final int ID_LABEL_POPUP                     = 2;
    public static final int ID_NUMBER_FIELD                    = 3;
    public static final int ID_PHONE_RING_PICKER               = 5;
    /**
     * The personal-info controls use 1, 2, 3, 5, 6 and 7. 4 is not used in that group.
     */
    public static final int ID_TITLE_FIELD                     = 1;
    public static final int ID_COMPANY_FIELD                   = 2;
    public static final int ID_BORN_CHECKBOX                   = 3;
    public static final int ID_DATE_EDITOR                     = 5;
    public static final int ID_ADD_BIRTHDAY_TO_CALENDAR        = 6;
    public static final int ID_DATE_PICKER                     = 7;
    /**
     * The email, URL and IM dialogs share one layout: discard button 1, label or service popup 2,
     * text field 3.
     */
    public static final int ID_EMAIL_DISCARD_BUTTON            = 1;
    public static final int ID_EMAIL_LABEL_POPUP               = 2;
    public static final int ID_ADDRESS_FIELD                   = 3;
    public static final int ID_URL_DISCARD_BUTTON              = 1;
    public static final int ID_URL_LABEL_POPUP                 = 2;
    public static final int ID_URL_FIELD                       = 3;
    public static final int ID_IM_DISCARD_BUTTON               = 1;
    public static final int ID_IM_SERVICE_LABEL_POPUP          = 2;
    public static final int ID_IM_FIELD                        = 3;
    /**
     * Two settings controls, numbered 1 and 2.
     */
    public static final int ID_SHOW_ONLINE_STATUS              = 1;
    public static final int ID_ADD_BIRTHDAY_SETTING            = 2;
    /**
     * SIMContactEditor.onDecoded looks up 2, 4 and 5 and casts them to TextField, TextField and
     * Button. If these resolve to other view types, that cast fails.
     */
    public static final int ID_SIM_EDITNAME_FIELD              = 2;
    public static final int ID_SIM_EDIT_NUMBER_FIELD           = 4;
    public static final int ID_SIM_PHONENUMBER_BUTTON          = 5;



}
