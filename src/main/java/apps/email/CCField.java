/*
 * Address field that is its finder's listener and uses add, split and delete commands 2, 8 and 5.
 */
package apps.email;

class CCField extends AddressField {

    // implementation details
    CCField()
    {
        mFinder.mListener = this;

        SetAddCommand(2);
        SetSplitCommand(8);
        SetDeleteCommand(5);
    }
}
