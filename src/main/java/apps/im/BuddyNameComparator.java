/*
 * Wraps a buddy name so that names order by String.compareTo, which is case-sensitive.
 */
package apps.im;

class BuddyNameComparator implements Comparable {
	String fromBuddyName;

	public int compareTo(Object toBuddyName) {
		return fromBuddyName.compareTo(((BuddyNameComparator)toBuddyName).fromBuddyName);
	} 

	public BuddyNameComparator(String buddyName){
		fromBuddyName = buddyName;
	}
}
