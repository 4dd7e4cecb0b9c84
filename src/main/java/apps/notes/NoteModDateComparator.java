/*
 * Orders notes by their user modification time. Sort order 0 puts the larger, later value first;
 * any other order reverses that.
 */
package apps.notes;

import java.util.Comparator;

class NoteModDateComparator implements Comparator {
    int mSortOrderFactor = -1; // default to descending

    public int compare (Object inReferenceObject, Object inOtherObject)
    {
        int otherMod = ((NoteRecord)inOtherObject).UserLastMod();
        int refMod = ((NoteRecord)inReferenceObject).UserLastMod();
        // Example with order 0: ref 500 and other 200 returns -1, so ref comes first.
        if (otherMod < refMod)
            return -1 * mSortOrderFactor;
        else if (otherMod > refMod)
            return 1 * mSortOrderFactor;

        return 0;
    }

    NoteModDateComparator (int inSortOrder)
    {
        if (inSortOrder == 0)
            mSortOrderFactor = 1;
    }
}
