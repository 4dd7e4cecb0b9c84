/*
 * Holds the arguments of one outgoing call so that it can be started later: the constructor
 * captures them and initiate forwards them unchanged to PhoneController.sMe.internalInitiateCall.
 */
package apps.telephone;

import danger.contacts.Dialable;

final class QueuedInitiateCall {

    final void initiate() {
        // The call takes the in-call MMI flag before the phonebook item, the same order as the
        // constructor.
        PhoneController.sMe.internalInitiateCall(mDialString, mIsVM,
            mMightBeInCallMMI, mPhoneBookItem, mPhoneBookIndex);
    }

    QueuedInitiateCall(String dialString,
                             boolean isVM,
                             boolean mightBeInCallMMI,
                             danger.contacts.Dialable  pbi,
                             int pbindex)
    {
        mDialString = dialString;
        mIsVM = isVM;
        mPhoneBookItem = pbi;
        mPhoneBookIndex = pbindex;
        mMightBeInCallMMI = mightBeInCallMMI;
    }

    private final String mDialString;
    private final boolean mIsVM;
    private final Dialable mPhoneBookItem;
    private final int mPhoneBookIndex;
    private final boolean mMightBeInCallMMI;

}
