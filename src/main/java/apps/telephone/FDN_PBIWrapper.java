package apps.telephone;

import danger.contacts.Dialable;
import danger.system.phone.GSMADNRecord;

// Exposes an FDN record as a Dialable.
final class FDN_PBIWrapper implements Dialable {
    private final GSMADNRecord  mRec;

    /**
     * An FDN record holds exactly one number, so only index 0 is meaningful.
     */
    public final int getPhoneCount()
    {
        return 1;
    }
    /**
     * The record has a single alpha tag, so both first and last name return it.
     */
    public final String getDisplayNameFirst()
    {
        return mRec.mAlphaTag;
    }
    public final String getDisplayNameLast()
    {
        return mRec.mAlphaTag;
    }
    public final String[] getPhoneNumberAndLabel(int index)
    {
        // Return a String array with contents {number, label}
        String[] ret = new String[2];
        ret[0] = mRec.mDialingNumber;
        // FDN records carry no label, so an empty string is returned rather than null.
        ret[1] = "";
        return ret;
    }

    FDN_PBIWrapper(GSMADNRecord r) {
        this.mRec = r;
    }

}
