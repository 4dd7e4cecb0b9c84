package apps.email;

/**
 * Names of the standard mail folders as the service and the code name them (the code compares
 * with literal strings; the display names are the resource strings 124 to 129 and 177).
 */
public interface EmailStrings
{
	/**
	 * Other code compares folder titles with its own literals, so changing a value here does not
	 * rename anything.
	 */
	String FOLDER_INBOX = "Inbox";
	String FOLDER_SAVED = "Saved";
	String FOLDER_DRAFTS = "Drafts";
	String FOLDER_SENT = "Sent";
	String FOLDER_JUNK = "Junk";
	String FOLDER_TRASH = "Trash";
}
