/*
 * A singly linked list cell holding one buddy record and the next cell.
 */
package apps.im;

class BuddyNode {
        BuddyNode mNext;
        BuddyRecord mBuddy;
}
