package apps.email;

/**
 * Event codes that the email bundle's dialog and window buttons and settings menu items carry,
 * as the windows handle them with literal numbers.
 */
public interface EmailEvents
{
	/**
	 * EditDialog implements this and EmailCommands, so no code here may equal a command code. 45,
	 * 66 and 90 fall in gaps of that list, and the others lie above it.
	 */
	int EVENT_OK = 32769;					// add / rename folder dialogs
	int EVENT_CANCEL = 32770;
	int EVENT_ACCOUNTS = 32771;				// settings menu: also handled by Email
	int EVENT_GENERAL_SETTINGS = 32772;
	int EVENT_ATTACHMENT_LIMITS = 32773;
	int EVENT_MESSAGE_MANAGEMENT = 32774;
	int EVENT_SAVE = 32775;
	int EVENT_PROFILE_MORE_OPTIONS = 45;	// account setup window
	int EVENT_PROFILE_PROTOCOL = 66;		// account setup view popups
	int EVENT_PROFILE_FOLDER = 90;
}
