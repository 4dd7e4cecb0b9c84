/*
 * Address field that is its finder's listener and uses add, split and delete commands 3, 9 and 6.
 */
package apps.email;

class BCCField extends AddressField {

    // implementation details
    BCCField()
    {
        mFinder.mListener = this;

        SetAddCommand(3);
        SetSplitCommand(9);
        SetDeleteCommand(6);
    }
}
