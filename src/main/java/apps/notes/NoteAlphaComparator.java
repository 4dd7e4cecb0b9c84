package apps.notes;

import danger.text.Collator;
import danger.text.DangerCollator;
import danger.util.DEBUG;

import java.util.Comparator;

/**
 * Orders notes by body text through the shared collator; the result is negated unless the sort
 * order is 1, so the default (order 0, Title A to Z) is ascending.
 */
class NoteAlphaComparator implements Comparator {
    static DangerCollator sCollator = (DangerCollator) Collator.getInstance();
    int mSortOrderFactor = -1; // default to ascending

    public int compare (Object inReferenceObject, Object inOtherObject)
    {
        try
        {
            String bStr = ((NoteRecord)inReferenceObject).Body();
            String aStr = ((NoteRecord)inOtherObject).Body();
            // Any failure, such as a record that is not a NoteRecord, is logged and treated as
            // equal so sorting continues.
            return (sCollator.compare (aStr, bStr) * mSortOrderFactor);
        } catch (Exception e)
        {
            DEBUG.p ("NOTES EXCEPT: " + e);
            e.printStackTrace ();
            return 0;
        }
    }

    NoteAlphaComparator (int inSortOrder)
    {
        if (inSortOrder == 1)
            mSortOrderFactor = 1;
    }
}
