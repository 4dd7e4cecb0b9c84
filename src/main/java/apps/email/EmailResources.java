/*
 * Defines integer identifiers as named constants in one interface, grouped by naming prefix (ID_,
 * ALERT_, DIALOG_, SORT_ID_, CAPTION_, BUTTON_) and by the short comments between blocks, so other
 * code refers to them by name instead of by number. The numbers are not unique across the
 * interface: several groups restart at 1, so a value only means something within the group where a
 * caller looks it up. Every field of an interface is implicitly public, static and final, and each
 * one here has a constant initializer, so javac copies the value into every class that reads it. A
 * changed number therefore takes effect only after those classes are recompiled.
 */
package apps.email;

/**
 * The interface declares no methods, so a class can implement it just to use the constants without
 * qualification, and it takes on no other obligations.
 */
public interface EmailResources {

    /**
     * The first block uses 1 to 4, and these same values reappear in the item groups further down,
     * for example ID_ACCOUNTS_MORE_SETTINGS_ITEM and ID_BROWSE_WINDOW_NEW_MESSAGE are also 1.
     */
    int ID_SPLASH_IMAGE = 1;
    int ID_NAME_FIELD = 2;
    int ID_STATUS_TEXT = 3;
    int ID_MESSAGES_VIEW = 4;

    // default name of account
    int ID_DEFAULT_NAME = 47;

    /**
     * The unread-count constants come in pairs whose _SHORT twin is always 244 higher: 41 with
     * 285, 42 with 286 and 43 with 287.
     */
    int ID_MANY_UNREAD = 43;
    int ID_MANY_UNREAD_SHORT = 287;
    int ID_ONE_UNREAD = 42;
    int ID_ONE_UNREAD_SHORT = 286;
    int ID_NONE_UNREAD = 41;
    int ID_NONE_UNREAD_SHORT = 285;
    /**
     * ID_PROTO_STD is 288, well away from the other ID_PROTO_ values at 238 to 242, so a range
     * test over that run leaves it out.
     */
    int ID_PROTO_STD = 288;
    int ID_PERCENT_USED = 44;
    int ID_PERCENT_USED_TITLE = 45;
    int ID_QUOTA_USED = 46;
    int ID_NEARLY_FULL_TITLE = 48;
    int ID_NEARLY_FULL_TEXT = 49;
    int ID_NEARLY_FULL_RECENT = 50;
    int ID_FULL_TITLE = 51;
    int ID_FULL_TEXT = 52;
    int ID_FULL_RECENT = 53;
    int ID_FETCH_FAILED_TITLE = 54;
    int ID_FETCH_FAILED_TEXT = 55;
    int ID_RESTORING_SAVED_MAIL = 56;
    int ID_OVERALL_PROGRESS = 57;
    int ID_INTEGRITY_CHECK_MAIL = 58;
    int ID_INTEGRITY_CHECK_PARTS = 59;
    int ID_RESTORING_FOLDERS = 60;
    int ID_RESTORING_MAIL = 61;
    int ID_FOLDER_NAME = 62;

    // menus and tooltips
    int ID_NEW_MESSAGE = 63;
    int ID_BITMAP_COMPRESS = 64;
    int ID_DISCARD_FOLDER = 65;
    int ID_PREFERENCES = 66;
    int ID_ACCOUNTS_MENU = 67;
    int ID_GENERAL_SETTINGS_MENU = 68;
    int ID_EMPTY_TRASH_MENU_ITEM = 69;
    int ID_DELETE_MESSAGE = 70;
    int ID_DELETE_MESSAGE_QUESTION = 71;
    int ID_DELETE_FOLDER = 72;
    int ID_DONT_FETCH_BODIES = 73;
    int ID_FETCHING_MESSAGE = 74;
    int ID_FETCHING_MESSAGES = 75;
    int ID_WARN_DELETE_MESSAGE = 76;
    int ID_USE_COMMA = 77;
    int ID_WARN_NOT_SENT = 78;
    int ID_CANT_MOVE = 79;
    int ID_NEW_FOLDER = 80;
    int ID_RENAME_FOLDER = 81;
    int ID_FORCE_DISCARD = 82;
    int ID_ATTACHMENT_LIMIT = 83;
    int ID_WARN_CANT_DELETE_CONTENTS = 84;
    int ID_WARN_CANT_DELETE_TITLE = 85;
    /**
     * These two constants are declared in reverse numeric order (87 before 86). Only the values
     * matter, not the order they appear in.
     */
    int ID_EMPTY_FOLDER_MESSAGE = 87;
    int ID_SEND_VIA_ITEM_NAME = 86;
    int ID_POP_FETCH_ALERT_TITLE = 89;
    int ID_POP_FETCH_ALERT_MESSAGE = 90;
    int ID_NO_POP_FETCH_ALERT_TITLE = 91;
    int ID_NO_POP_FETCH_ALERT_MESSAGE = 92;
    int ALERT_DISCARD_FOLDER_CONTENTS = 93;
    int ID_NO_SUBJECT = 94;
    int ID_SEND = 95;
    int ID_SEND_NOW = 96;
    int ID_COMPOSE = 97;
    int ID_SAVE_AS_DRAFT = 98;
    int ID_ADD_TO = 99;
    int ID_ADD_CC = 100;
    int ID_ADD_BCC = 101;
    int ID_ATTACH_PHOTO = 102;
    int ID_DISCARD_ATTACHMENT = 103;
    int ID_BUILT_IN_ADDRESS = 104;
    int ID_ADDRESS_AND_SERVER = 105;
    /**
     * The attachment-settings run is consecutive from 193 to 214. Each _NOTES constant is one more
     * than its label, for example ID_IMAGES 201 and ID_IMAGES_NOTES 202, and ID_SUPPORTED_AUDIO
     * 209 and ID_SUPPORTED_AUDIO_NOTES 210.
     */
    int ID_ATTACHMENT_LIMITS = 193;
    int ID_ATTACHMENT_LIMITS_NOTES = 194;
    int ID_REJECT_LARGER_THAN = 195;
    /**
     * The four size choices take 196 to 199 in increasing order of the size in their names.
     */
    int ID_100K = 196;
    int ID_250K = 197;
    int ID_500K = 198;
    int ID_1M = 199;
    int ID_REJECT_THESE = 200;
    int ID_IMAGES = 201;
    int ID_IMAGES_NOTES = 202;
    int ID_MULTIMEDIA = 203;
    int ID_MULTIMEDIA_NOTES = 204;
    int ID_MS_EXCEL = 205;
    int ID_MS_POWERPOINT = 206;
    int ID_PDF = 207;
    int ID_MS_WORD = 208;
    int ID_SUPPORTED_AUDIO = 209;
    int ID_SUPPORTED_AUDIO_NOTES = 210;
    int ID_UNSUPPORTED_AUDIO = 211;
    int ID_UNSUPPORTED_AUDIO_NOTES = 212;
    int ID_ALL_OTHER = 213;
    int ID_ALL_OTHER_NOTES = 214;
    int ID_GENERAL = 215;
    /**
     * ID_INVALID_PROFILE (217) is declared before ID_VERIFYING_PROFILE (216). Declaration order
     * does not affect the values.
     */
    int ID_INVALID_PROFILE = 217;
    int ID_VERIFYING_PROFILE = 216;
    int ID_DELETE_ACCOUNT_START = 218;
    int ID_DELETE_MAIL_PROFILE = 219;
    int ID_RETRIEVE_MAIL = 220;
    int ID_REMOVE_MAIL = 221;
    int ID_POP_SERVER = 222;
    int ID_POP_SERVER_HELP = 223;
    int ID_PROTOCOL = 224;
    int ID_PORT = 225;
    int ID_PORT_HELP = 226;
    int ID_ACCOUNT = 227;
    int ID_USER_NAME = 228;
    int ID_USER_NAME_HELP = 229;
    int ID_FROM_NAME = 230;
    int ID_FROM_ADDRESS = 231;
    int ID_REPLY_TO_NAME = 232;
    int ID_REPLY_TO_ADDRESS = 233;
    int ID_PASSWORD = 234;
    int ID_SAVE_FOLDER = 235;
    int ID_SAVE_FOLDER_HELP = 236;
    int ID_POP_FETCH_HELP = 237;
    /**
     * The protocol choices fill 238 to 242 with no gaps, listed as POP over SSL, APOP, POP, IMAP
     * over SSL and IMAP.
     */
    int ID_PROTO_POP_SSL = 238;
    int ID_PROTO_POP_APOP = 239;
    int ID_PROTO_POP = 240;
    int ID_PROTO_IMAP_SSL = 241;
    int ID_PROTO_IMAP = 242;
    int ID_NEW_ACCOUNT = 243;
    int ID_EDIT_ACCOUNT = 244;
    int ID_CREATE = 245;
    int ID_MORE_OPTIONS = 246;
    int ID_CANT_SAVE = 247;
    int ID_WARN_MISSING_LOGIN_INFO = 248;
    int ID_WARN_MISSING_ADDRESS = 249;
    int ID_PRIMARY_ACCOUNT = 250;
    int ID_COPY_OUTGOING = 251;
    int ID_DUPLICATE_FOLDER_START = 252;
    int ID_MAGIC_FOLDER_COMPLAINT = 253;
    int ID_PLAY_SOUND = 254;
    int ID_ADD_RINGTONE = 255;

    /**
     * The sort menu labels (169 to 173 here, and 279 to 282 further down) are separate from the
     * SORT_ID_ values 1 to 8. So the label and the sort id for the same order differ:
     * ID_NEW_DATE_AT_TOP is 170 but SORT_ID_NEW_DATE_AT_TOP is 1.
     */
    int ID_SORT_MENU_ITEM = 169;
    int ID_NEW_DATE_AT_TOP = 170;
    int ID_NEW_DATE_AT_BOTTOM = 171;
    int ID_LARGER_AT_TOP = 172;
    int ID_LARGER_AT_BOTTOM = 173;
    int ID_FOLDER_DISPLAY = 175;
    int ID_QUOTE_REPLIES = 176;
    int ID_JUNK_FOLDER = 177;
    int ID_ERROR_SAVING_SENT_QUOTA = 178;
    int ID_ERROR_SAVING_DRAFT_QUOTA = 179;
    int ALERT_ERROR_SAVING = 180;
    int ID_MESSAGE_MANAGEMENT = 183;
    int ID_SIGNATURE_LABEL = 182;
    int ID_SAVE_COPY = 184;
    int ID_EMPTY_TRASH_EVERY_NIGHT = 185;
    int ID_AUTO_DISCARD = 186;
    int ID_AUTO_DISCARD_NOTE = 187;
    int ID_DISCARD_WEEKLY = 188;
    int ALERT_ERROR_SAVING_WITH_TRASH = 189;
    int ID_DISCARD_FOLDER_0 = 190;
    int ID_DISCARD_FOLDER_1 = 191;
    int ID_DISCARD_FOLDER_PLURAL = 192;
    /**
     * The run from 158 down to 106 is declared mostly in descending order. It skips 152, 142, 123,
     * 122, 117 and 111, which are assigned to constants elsewhere in the interface, so check the
     * whole interface before taking a number from this range.
     */
    int ID_N_OF_M = 158;
    int ID_HIDE_FULL_HEADERS = 156;
    int ID_IMPORT = 157;
    int ID_EMPTY = 154;
    int ID_DELETE_FOLDER_CONTENTS = 153;
    int ID_SHOW_FULL_HEADERS = 155;
    int ID_SETTINGS_MENU = 151;
    int ID_FW_AND_SUBJECT = 150;
    int ID_RE_AND_SUBJECT = 149;
    int ID_FWD = 148;
    int ID_FW = 147;
    int ID_RE = 146;
    int ID_BAD_ADDRESS_CANT_HAPPEN = 145;
    int ID_NOTHING_AFTER = 144;
    int ID_NOTHING_BEFORE = 143;
    int ID_NO_AT_SIGN = 141;
    int ID_BAD_ADDRESS_START = 140;
    int ID_EMPTY_TRASH_QUESTION = 139;
    int ID_EMPTY_TRASH = 138;
    int ID_NEED_ADDRESSEE = 137;
    int ID_FORWARD_START = 136;
    int ID_FORWARD_LABEL = 135;
    int ID_QUOTE_DATE_FORMAT = 134;
    int ID_QUOTE_WROTE = 133;
    int ID_QUOTE_DATE_PREFIX = 132;
    int ID_REPLY_LABEL = 131;
    int ID_RINGTONE_FAILED_ALERT_TITLE = 130;
    int ID_TRASH_FOLDER = 129;
    int ID_DRAFTS_FOLDER = 128;
    int ID_SENT_FOLDER = 127;
    int ID_SAVED_FOLDER = 126;
    int ID_REPLY_SENDER_LABEL = 125;
    int ID_INBOX_FOLDER = 124;
    int ID_ERROR_FORWARDING_MESSAGE = 121;
    int ID_ERROR_FORWARDING = 120;
    int ID_ERROR_SAVING_DRAFT = 119;
    int ID_ERROR_SAVING_SENT = 118;
    int ID_ERROR_SENDING_MESSAGE = 116;
    int ID_ERROR_SENDING = 115;
    int ID_DETAILS = 114;
    int ID_SAVING_DRAFT_TITLE = 113;
    int ID_SAVING_DRAFT = 112;

    int ID_BCC_LABEL = 110;
    int ID_CC_LABEL = 109;
    int ID_TO_LABEL = 108;
    int ID_FROM_LABEL = 107;
    int ID_DATE_LABEL = 106;
    int ID_FAKE_DATE_HEADER_TRANSFORMATION = 303;
    int ID_FAKE_DATE_HEADER_FORMAT = 161;
    int ID_MORE_ADDRESSES = 160;
    int ID_NOTIFY_NEW_MAIL = 174;
    int ID_MOVE_TO_JUNK_FOLDER = 320;
    int ID_FILTER_SPAM = 321;
    int ID_FILTER_SPAM_HELP = 322;
    int ID_AUTO_DISCARD_JUNK_NOTE = 323;
    int ID_RINGTONE_FAILED_BAD_FORMAT = 324;
    int ID_RINGTONE_FAILED_MAX_STORED_REACHED = 325;
    int ID_RINGTONE_FAILED_OBJECT_TOO_LARGE = 326;
    int ID_WARN_DELETE_MESSAGES = 327;
    int ID_VCARD_ICON = 328;
    int ID_RINGTONE_FAILED_DEFAULT = 329;
    int ID_SUBJECT_LABEL = 111;
    /**
     * ID_REPLY_ALL_LABEL is 10, inside the range of the low-numbered identifiers below it rather
     * than next to the other *_LABEL constants at 106 to 111.
     */
    int ID_REPLY_ALL_LABEL = 10;
    int ID_DELETE_MESSAGES_QUESTION = 10307;

    /**
     * Icon identifiers sit at 13 to 16 and 18 to 19, with ID_LARGE_ICON_DRAFT far away at 289.
     */
    int ID_CLOCK_ICON = 16;
    int ID_ENCLOSURE_ICON = 15;
    int ID_REPLY_ICON = 14;
    int ID_FORWARD_ICON = 13;
    int ID_OUTBOUND_ICON = 18;
    int ID_SEND_ERROR_ICON = 19;
    int ID_LARGE_ICON_DRAFT = 289;

    int ID_REQUESTING_HEADER = 9;
    int ID_REPLY = 27;
    int ID_REPLY_ALL = 28;
    int ID_REPLY_TO_SENDER = 29;
    int ID_FORWARD = 30;
    int ID_RESEND = 31;
    int ID_ADD_CONTACT = 32;
    int ID_MOVE_MESSAGE = 33;
    int ID_SEND_VIA_ITEM_SHORTCUT = 34;
    int ID_MARK_READ = 35;
    int ID_MARK_UNREAD = 36;
    int ID_FETCH_MAIL = 37;
    int ID_REQUESTING_CONTENTS = 38;
    int ID_NEW_MAIL = 39;
    int ID_UNDISCLOSED = 40;

    int ID_ACCOUNTS_MODULE_NAME = 181;
    int ID_VCARD_MENU_ICON = 306;

    /**
     * This item group restarts at 1. Java rejects two case labels with the same value in one
     * switch, so a switch cannot mix these with ID_SPLASH_IMAGE through ID_MESSAGES_VIEW.
     */
    int ID_ACCOUNTS_MORE_SETTINGS_ITEM = 1;
    int ID_NEW_ACCOUNT_ITEM = 2;
    int ID_DISCARD_ACCOUNT_ITEM = 3;

    int ID_SENDER_A_TO_Z = 279;
    int ID_SENDER_Z_TO_A = 280;
    int ID_ATTACHMENTS_TOO_LARGE = 21;
    int ID_ATTACHMENT_ICON = 22;
    int ID_SUBJECT_A_TO_Z = 281;
    int ID_SUBJECT_Z_TO_A = 282;

    int ID_CANCEL_EDITS = 291;
    int ID_CANCEL_MESSAGE = 292;
    int ID_EMPTY_FOLDER_1 = 260;
    int ID_EMPTY_FOLDER_PLURAL = 293;
    int ID_DISCARD_FOLDER_CONTENTS_1 = 259;
    int ID_DISCARD_FOLDER_CONTENTS_PLURAL = 261;

    int ID_READ_WINDOW_MENU = 295;
    int ID_COMPOSE_WINDOW_MENU = 296;
    int ID_BROWSE_WINDOW_MENU = 297;
    int ID_SORT_MENU = 298;
    int ID_BROWSE_WINDOW_TITLE = 25;
    int ID_INSUFFICIENT_FUNDS_ALERT_TITLE = 299;
    int ID_ATTACH_MENU_ITEM = 300;
    int ID_READ_WINDOW_HIDDEN_MENU = 301;
    int ID_BROWSE_WINDOW_HIDDEN_MENU = 302;
    int ID_ATTACH_FROM_APPLICATION = 307;
    int ID_ATTACH_TO_EMAIL = 305;
    int ID_ATTACH_MENU = 304;
    int ID_OPEN_WITH_APPLICATION = 308;
    int ID_OPEN_WITH_APPLICATION_LIST = 309;
    int ID_CANNOT_SEND_MESSAGE = 310;
    /**
     * The rename alerts use 311 and 312, not ALERT_DUPLICATE_FOLDER (257) or ALERT_MAGIC_FOLDER
     * (258), so each rename variant has its own number.
     */
    int ALERT_DUPLICATE_FOLDER_RENAME = 311;
    int ALERT_MAGIC_FOLDER_RENAME = 312;
    int ALERT_CONFIRM_CANCEL_MESSAGE = 313;
    int ALERT_CONFIRM_CANCEL_EDITS = 314;

    /**
     * This block is consecutive from 315 to 319. Numbering carries on at 320 to 329 in the
     * ID_MOVE_TO_JUNK_FOLDER through ID_RINGTONE_FAILED_DEFAULT block declared earlier.
     */
    int ID_REQUESTING_PART_TITLE = 315;
    int ID_REQUESTING_PART = 316;
    int ID_FAILED_PART_REQUEST = 317;
    int ID_NO_MEMORY_FOR_DISPLAY = 318;
    int ID_NO_MEMORY_FOR_FORWARD = 319;
    int ID_DISPLAY_APP_NAME = 26;


    // Strings for the browse window
    int ID_BROWSE_WINDOW_NEW_MESSAGE = 1;
    int ID_BROWSE_WINDOW_NEW_FOLDER = 2;
    int ID_BROWSE_WINDOW_RENAME_FOLDER = 3;
    int ID_BROWSE_WINDOW_DELETE_FOLDER = 4;
    int ID_BROWSE_WINDOW_DELETE_FOLDER_CONTENTS = 5;
    int ID_BROWSE_WINDOW_RESEND = 6;
    int ID_BROWSE_WINDOW_REPLY = 7;
    int ID_BROWSE_WINDOW_REPLY_TO_SENDER = 8;
    int ID_BROWSE_WINDOW_REPLY_ALL = 9;
    int ID_BROWSE_WINDOW_FORWARD = 10;
    int ID_BROWSE_WINDOW_FORWARD_DIVIDER = 11;
    int ID_BROWSE_WINDOW_ADD_CONTACT = 12;
    int ID_BROWSE_WINDOW_MOVE = 13;
    int ID_BROWSE_WINDOW_DISCARD = 14;
    int ID_BROWSE_WINDOW_SORT = 15;
    int ID_BROWSE_WINDOW_SETTINGS = 16;
    int ID_BROWSE_WINDOW_EMPTY_TRASH = 17;

    /**
     * A second browse-window group restarts at 1 and runs to 15. ID_MEMORY_STATS does not have the
     * ID_BROWSE_WINDOW_ prefix, but it continues the same count at 15.
     */
    int ID_BROWSE_WINDOW_SYNC_MESSAGE_LIST = 1;
    int ID_BROWSE_WINDOW_RELOAD_MESSAGE = 2;
    int ID_BROWSE_WINDOW_MARK_READ_UNREAD = 3;
    int ID_BROWSE_WINDOW_POP_FETCH = 4;
    int ID_BROWSE_WINDOW_DEBUG_0 = 5;
    int ID_BROWSE_WINDOW_DEBUG_1 = 6;
    int ID_BROWSE_WINDOW_DEBUG_2 = 7;
    int ID_BROWSE_WINDOW_DEBUG_3 = 8;
    int ID_BROWSE_WINDOW_DUMP_MESSAGE_INFO = 9;
    int ID_BROWSE_WINDOW_SANITY_CHECK = 10;
    int ID_BROWSE_WINDOW_DUMP_FOLDER_INFO = 11;
    int ID_BROWSE_WINDOW_DUMP_ATTACHMENT_INFO = 12;
    int ID_BROWSE_WINDOW_DUMP_FETCH_QUEUE = 13;
    int ID_BROWSE_WINDOW_CRUNCH_SUBJECT = 14;
    int ID_MEMORY_STATS = 15;

    // Strings for the read window
    int ID_READ_WINDOW_NEW_MESSAGE = 1;
    int ID_READ_WINDOW_RESEND = 2;
    int ID_READ_WINDOW_REPLY = 3;
    int ID_READ_WINDOW_REPLY_TO_SENDER = 4;
    int ID_READ_WINDOW_REPLY_ALL = 5;
    int ID_READ_WINDOW_FORWARD = 6;
    int ID_READ_WINDOW_MARK_READ = 7;
    int ID_READ_WINDOW_MARK_UNREAD = 8;
    int ID_READ_WINDOW_SHOW_FULL_HEADERS = 9;
    int ID_READ_WINDOW_HIDE_FULL_HEADERS = 10;
    int ID_READ_WINDOW_LINK_OPTIONS = 11;
    int ID_READ_WINDOW_ADD_CONTACT = 12;
    int ID_READ_WINDOW_MOVE_MESSAGE = 13;
    int ID_READ_WINDOW_DELETE_MESSAGE = 14;

    /**
     * The read-window items run from 1 to 14 above. ID_READ_WINDOW_NAVIGATE_ITEM takes 15 and
     * ID_GO_AHEAD takes 16, declared in the opposite order.
     */
    int ID_GO_AHEAD = 16;
    int ID_READ_WINDOW_NAVIGATE = 934;
    int ID_READ_WINDOW_NAVIGATE_ITEM = 15;

    /**
     * Next and previous form their own two-value group starting at 1, as do the two constants that
     * follow.
     */
    int ID_READ_WINDOW_NEXT = 1;
    int ID_READ_WINDOW_PREVIOUS = 2;

    int ID_READ_WINDOW_SHOW_HIDE_FULL_HEADERS = 1;
    int ID_READ_WINDOW_MOVE_TO_SPAM = 2;

    // Strings for the compose window
    int ID_COMPOSE_WINDOW_SEND = 1;
    int ID_COMPOSE_WINDOW_SAVE_AS_DRAFT = 2;
    int ID_COMPOSE_WINDOW_ADD_TO = 3;
    int ID_COMPOSE_WINDOW_ADD_CC = 4;
    int ID_COMPOSE_WINDOW_ADD_BCC = 5;
    int ID_COMPOSE_WINDOW_ADD_CONTACT = 6;
    int ID_COMPOSE_WINDOW_ATTACH_MENU_ITEM = 7;
    int ID_COMPOSE_WINDOW_DISCARD_ATTACHMENT = 8;

    /**
     * The compose-window list continues from 9 to 12 after the 1 to 8 above, so the whole group is
     * consecutive from 1 to 12.
     */
    int ID_COMPOSE_WINDOW_DELETE_MESSAGE_DIVIDER = 9;
    int ID_COMPOSE_WINDOW_DELETE_MESSAGE = 10;
    int ID_COMPOSE_WINDOW_CANCEL_MESSAGE = 11;
    int ID_COMPOSE_WINDOW_CANCEL_EDITS = 12;

    /**
     * The attach choices restart at 1 and run to 4, equal to the first four compose-window values,
     * so these two groups cannot share a switch.
     */
    int ID_COMPOSE_WINDOW_ATTACH_PHOTO = 1;
    int ID_COMPOSE_WINDOW_ATTACH_VCARD = 2;
    int ID_COMPOSE_WINDOW_ATTACH_SOUND = 3;
    int ID_COMPOSE_WINDOW_ATTACH_RECORDING = 4;

    int ID_ERROR_SAVING = 117;
    int ID_ERROR_IMAGE_NOT_FOUND = 122;
    int ID_DOUBLE_AT_SIGN = 142;
    int ID_ERROR_IMAGE_NOT_FOUND_MESSAGE = 123;

    int ID_PLEASE_WAIT = 23;
    int ID_CANT_SEND_RESTORING = 24;

    /**
     * The settings items take 1 to 4. ID_GENERAL_MORE_SETTINGS_ITEM also takes 1, as the only
     * member of its own group.
     */
    int ID_GENERAL_SETTINGS_ITEM = 1;
    int ID_ACCOUNTS_SETTINGS_ITEM = 2;
    int ID_ATTACHMENTS_SETTINGS_ITEM = 3;
    int ID_MESSAGE_SETTINGS_ITEM = 4;
    int ID_GENERAL_MORE_SETTINGS_ITEM = 1;

    /**
     * Both text-field constants are 2, so code that compares a number against both cannot tell
     * which one it received from the value alone.
     */
    int TEXT_FIELD_ADD = 2;
    int TEXT_FIELD_EDIT = 2;

    /**
     * The ALERT_ constants are spread across the number space (20, 93, 152, 162, 168, 180, 189,
     * 256 to 278, 283, 284, 290, 294 and 311 to 314), sharing ranges with the ID_ constants rather
     * than having a block of their own.
     */
    int ALERT_ATTACHMENT_LIMIT = 20;
    int ALERT_DISCARD_FOLDER = 152;
    int ALERT_CONFIRM_ACCOUNT_DELETION = 256;

    int ALERT_DUPLICATE_FOLDER = 257;
    int ALERT_MAGIC_FOLDER = 258;
    int ALERT_CANT_EMPTY_FOLDER = 262;
    int ALERT_NEED_ADDRESSEE = 263;
    int ALERT_WARN_EMPTY_TRASH = 264;
    int ALERT_WARN_DELETE_MESSAGE = 265;
    int ALERT_CANT_MOVE_YET = 266;
    int ALERT_FETCH_FAILED = 267;
    int ALERT_ERROR_SENDING_WITH_DETAILS = 268;
    int ALERT_ERROR_SENDING_NO_DETAILS = 269;
    int ALERT_ERROR_FORWARDING = 270;
    int ALERT_ERROR_SENDING_PHOTO = 271;
    /**
     * These two ID_ constants sit inside the ALERT_ run from 256 to 278, taking 272 and 273.
     */
    int ID_WARN_EMPTY_TRASH_PLURAL = 272;
    int ID_WARN_EMPTY_TRASH_1 = 273;
    int ALERT_QUOTA_WITH_TRASH = 274;
    int ALERT_QUOTA_WITHOUT_TRASH = 275;
    int ALERT_WAIT_UNTIL_AFTER_RESTORING = 276;
    int ALERT_PROFILE_WITHOUT_LOGIN = 277;
    int ALERT_PROFILE_WITHOUT_ADDRESS = 278;
    /**
     * Sort ids are declared out of order but fill 1 to 8, each order paired with its reverse: new
     * date at top or bottom 1 and 2, subject 3 and 4, sender 5 and 6, size 7 and 8.
     */
    int SORT_ID_SENDER_Z_TO_A = 6;
    int SORT_ID_SENDER_A_TO_Z = 5;
    int SORT_ID_LARGER_AT_BOTTOM = 8;
    int SORT_ID_LARGER_AT_TOP = 7;
    int SORT_ID_SUBJECT_Z_TO_A = 4;
    int SORT_ID_SUBJECT_A_TO_Z = 3;
    int SORT_ID_NEW_DATE_AT_BOTTOM = 2;
    int SORT_ID_NEW_DATE_AT_TOP = 1;
    int ALERT_NOT_POP_FETCHING = 283;
    int ALERT_SAVING_AS_DRAFT = 284;
    int ALERT_SENDING_A_MESSAGE = 290;
    int ALERT_WARN_EMPTY_FOLDER = 294;
    int ALERT_TOO_MANY_FOLDERS = 162;

    /**
     * Together with ALERT_TOO_MANY_FOLDERS (162), the constants here fill 162 to 168 with no gaps,
     * mixing ALERT_, ID_ and DIALOG_ prefixes.
     */
    int ALERT_POP_FETCHING = 168;
    int DIALOG_FETCH = 167;
    int ID_RETRIEVE = 163;
    int ID_PREFERENCES_TITLE = 164;
    int DIALOG_EDIT = 165;
    int DIALOG_ADD = 166;

    /**
     * The three captions share 1 and PROGRESS_BAR_FETCH is 2, so within one group the fetch
     * caption and the progress bar have different numbers.
     */
    int CAPTION_EDIT = 1;
    int CAPTION_ADD = 1;
    int CAPTION_FETCH = 1;
    int PROGRESS_BAR_FETCH = 2;

    /**
     * The two attachment-limit choices form their own group of 1 and 2.
     */
    int ID_ATTACHMENT_LIMIT_REDUCE = 1;
    int ID_ATTACHMENT_LIMIT_TRUNCATE = 2;

    int ID_REQUESTING_BODY = 159;
    /**
     * Every BUTTON_ constant here is 1.
     */
    int BUTTON_CONFIRM_ACCOUNT_DELETION = 1;
    int BUTTON_DISCARD_FOLDER_DISCARD_MESSAGES_AND_FOLDER = 1;
    int BUTTON_DISCARD_FOLDER_CONTENTS_DISCARD = 1;
    int BUTTON_DISCARD_WARN_EMPTY = 1;
    int BUTTON_EMPTY_TRASH_WARNED = 1;
    int BUTTON_DISCARD_WARN_DELETE_MESSAGE = 1;
    int BUTTON_DETAILS = 1;
    int BUTTON_ERROR_SAVING_SENT_EMPTY = 1;
    int BUTTON_EMPTY_TRASH_QUOTA = 1;

    /**
     * Despite the ALERT_ prefix, these two are 1, like the BUTTON_ values above. The alerts they
     * go with by name, ALERT_CONFIRM_CANCEL_MESSAGE and ALERT_CONFIRM_CANCEL_EDITS, are 313 and
     * 314.
     */
    int ALERT_CONFIRM_CANCEL_MESSAGE_DISCARD = 1;
    int ALERT_CONFIRM_CANCEL_EDITS_DISCARD = 1;
}
