package apps.im;

/**
 * Fields only, no behavior: raw strings with a read index, counts, a name, a group and a version.
 */
class LogonInfoState
{
	String[] rawInfo;
	int rawInfoIndex;
	int numGroups;
	int numBuddies;
	int numBlocked;
	int numStatus;
	int numBuddiesAdded;
	String logonName;
	BuddyGroup currentGroup;
	int version;
	
}
