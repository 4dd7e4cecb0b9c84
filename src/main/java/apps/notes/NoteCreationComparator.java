/*
 * Orders notes by the absolute value of their UID. Sort order 0 puts the larger value first; any
 * other order reverses that.
 */
package apps.notes;

import java.util.Comparator;

class NoteCreationComparator implements Comparator {
    int mSortOrderFactor = -1; // default to descending

    public int compare (Object inReferenceObject, Object inOtherObject)
    {
        int otherUID = ((NoteRecord)inOtherObject).mUID;
        int refUID = ((NoteRecord)inReferenceObject).mUID;

        // Negative UIDs compare by their size, so -9 counts as 9 and sorts ahead of 3 under order
        // 0.
        if (otherUID < 0)
            otherUID = -otherUID;
        if (refUID < 0)
            refUID = -refUID;

        if (otherUID < refUID)
            return -1 * mSortOrderFactor;
        else if (otherUID > refUID)
            return 1 * mSortOrderFactor;

        return 0;
    }

    NoteCreationComparator (int inSortOrder)
    {
        if (inSortOrder == 0)
            mSortOrderFactor = 1;
    }
}
