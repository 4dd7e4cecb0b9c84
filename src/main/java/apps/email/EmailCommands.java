package apps.email;

/**
 * Event codes of the mail app's commands, as the code sends them with literal numbers and the
 * app handles them in Email.receiveEvent; menu items and buttons of the email bundle that start
 * a command carry the same number.
 */
public interface EmailCommands
{
	/**
	 * Senders use these numbers as literals, so changing a value here alone splits senders from
	 * Email.receiveEvent.
	 */
	int CMD_READ_MESSAGE = 1;				// argument: the mail, or null for the selection
	int CMD_COMPOSE = 3;
	int CMD_ADD_TO_CONTACTS = 4;
	int CMD_REPLY = 5;
	int CMD_REPLY_ALL = 6;
	int CMD_FORWARD = 7;
	int CMD_MOVE_TO_TRASH = 8;
	int CMD_EMPTY_TRASH = 9;				// data 1: confirmed
	int CMD_SEND = 10;
	int CMD_NEXT_MESSAGE = 13;
	int CMD_PREVIOUS_MESSAGE = 14;
	int CMD_MARK_READ_UNREAD = 15;
	int CMD_SAVE_AS_DRAFT = 17;
	int CMD_RESORT = 19;
	int CMD_TOGGLE_FULL_HEADERS = 23;		// read window
	int CMD_POP_FETCH = 28;
	int CMD_GOTO_URL = 29;
	int CMD_MOVE_MAIL = 32;
	int CMD_TRASH_AND_NEXT = 37;
	int CMD_DISCARD = 38;					// data 1: confirmed, 2: silent
	int CMD_DISCARD_AND_NEXT = 39;
	int CMD_MOVE_AND_NEXT = 40;
	int CMD_RESEND = 43;
	int CMD_EMPTY_FOLDER = 47;				// browse window; data 1: confirmed
	int CMD_IMPORT_VCARD = 52;
	int CMD_PLAY_SOUND = 54;
	int CMD_REPLY_TO_SENDER = 57;
	/**
	 * For example, order 1 and type 3 give 0x10003 (65539).
	 */
	int CMD_SORT = 59;						// data: order << 16 | type
	int CMD_CLOSE_WINDOW = 62;
	int CMD_READ_THIS_MESSAGE = 65;
	int CMD_DISCARD_FOLDER = 75;
	int CMD_DISCARD_FOLDER_CONTENTS = 76;	// browse window
	int CMD_NEW_FOLDER = 91;				// browse window; data 1: argument is the name
	int CMD_RENAME_FOLDER = 92;				// browse window; data 1: argument is the rename
	int CMD_MOVE_TO_JUNK = 93;				// read window

	/**
	 * Resource ids that the account setup window names.
	 */
	interface R
	{
		int strEnterAcct = EmailResources.ID_NEW_ACCOUNT;
		int strEditAcct = EmailResources.ID_EDIT_ACCOUNT;
		int bmpPersonal = 17;
	}
}
