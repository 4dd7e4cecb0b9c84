package apps.telephone;

import danger.system.phone.GSMADNRecord;
import danger.util.ActiveList;
import danger.util.FilteredActiveList;

/**
* Helper class for FDNList, which displays non-empty items of a given list,
* optionally hiding the GPRS entry.
*/
final class NonEmptyFDNList extends FilteredActiveList {
	protected final boolean isVisible(Object item) {
		boolean isOK;
		GSMADNRecord record = (GSMADNRecord)item;
		isOK = !record.isEmpty();
		if (FDNWindow.sHideGPRSEntry) {
			// When sHideGPRSEntry is set, entries whose number is "*99#" are hidden as well as the
			// empty ones.
			isOK = isOK && !record.mDialingNumber.equals("*99#");
		}
		return isOK;
	}

	NonEmptyFDNList(ActiveList list) {
		super(list);
	}
}	// end of NonEmptyFDNList helper class
