/*
 * A folder of buddy records that keeps a separate offline tally, so the online count is computed
 * from the folder size rather than stored.
 */
package apps.im;

import danger.util.Folder;

import java.util.Vector;

public class BuddyGroup extends Folder {
        int mOfflineCount;

        /**
         * Correct only while callers keep mOfflineCount current. With 5 items and 2 offline this
         * returns 3.
         */
        int NumOnlineBuddies() {
                return this.size() - mOfflineCount;
        }

        void SetOfflineBuddyCount(int inOfflineCount) {
                mOfflineCount = inOfflineCount;
        }

        int GetOfflineBuddyCount() {
                return mOfflineCount;
        }

        /**
         * Normalizes the given name once and compares it with each record's Name(), skipping items
         * that are not buddy records. It returns the first match, or null when none matches.
         */
        BuddyRecord     FindBuddyByDisplayName(String displayName) {
                String  compareName = BuddyRecord.NormalizeName(displayName);
                Vector items = getItems();
                for (int i = 0, sz = items.size(); i < sz; i++) {
                        Object o = items.elementAt(i);
                        if (o instanceof BuddyRecord) {
                                BuddyRecord b = (BuddyRecord)o;
                                if (compareName.equals(b.Name())) {
                                        return b;
                                }
                        }
                }
                return null;
        }

    void PrintBuddyGroup()
    {
    }

    BuddyGroup(String inName) {
                super(inName);
    }
}
