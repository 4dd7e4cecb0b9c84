/*
 * Address field that makes itself its finder's listener and sets fixed command codes.
 */
package apps.email;

class ToField extends AddressField
{
    ToField()
    {
    	mFinder.mListener = this;
    	SetAddCommand (1);
    	SetSplitCommand (7);
    	SetDeleteCommand (4);
	}
}
