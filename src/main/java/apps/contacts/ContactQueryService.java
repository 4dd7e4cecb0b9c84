/*
 * Answers contact lookups that other apps send over IPC, and adds contacts from vCards or field
 * lists. Register starts a Dispatcher thread with this listener as default and registers it as the
 * "Contacts" provider; receiveEvent then hands each matching IPC event to handleMessage while
 * holding Contacts.sRestoringLock. handleMessage routes by the request's "type": phone and
 * ringtone lookups and searches go through the contacts manager, "partial" and "allrecords" go
 * through HandleMessageOld, which scans every contact with Query and the Get*Result helpers, and
 * "new" and "importvcard" build a MutableContact. Every lookup writes its answer back into the
 * request message under "results". The kField bits select which contact fields each result message
 * carries.
 */
package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataRecordReader;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.ContactSearchResult;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.io.obex.VTokenizer;
import danger.system.Hardware;
import danger.text.Collator;
import danger.util.ArrayUtils;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringSearcher;
import danger.util.StringUtils;

import java.util.StringTokenizer;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public class ContactQueryService extends Listener
	implements ContactCommands, Resources
{
	/**
	 * The one registered instance; Register reuses it while set and clears it when provider
	 * registration fails, so a later call builds a new service.
	 */
	static ContactQueryService sRegistered = null;
	/**
	 * Scratch buffer for dial-filtered stored numbers in GetPhoneResult; it is grown to
	 * idealByteArrayLength when a stored number is longer than it and keeps the larger size for
	 * later calls.
	 */
	static byte[] sStripBuf = new byte[50]; //used for comparing stripped phone #'s

	/**
	 * Does nothing while an instance is registered. The dispatcher thread is started before
	 * registration is tried, so it is already running when a failed registration clears
	 * sRegistered.
	 */
	static void Register()
	{
		ContactQueryService	cqs = sRegistered;
		if (cqs == null) {
			Dispatcher d = new Dispatcher();
			cqs = new ContactQueryService(d);
			sRegistered = cqs;

			// Must be set before the thread starts so the first dispatched events reach this
			// service.
			d.setDefaultListener(cqs);
			new Thread(d, "ContactQueryService").start();
			boolean success = Registrar.registerProvider("Contacts", cqs, 1);
			if (!success)
				sRegistered = null;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//
	//////////////////////////////////////////////////////////////////////////
	
	static final int kFieldEmail		= 1<<0;
	/**
	 * These one-bit masks are OR-ed into the fields-to-add mask; for example "phone" with addfield
	 * "phone-label" gives 2|8 = 10, so results carry numbers and their labels.
	 */
	static final int kFieldPhone		= 1<<1;
	static final int kFieldName		= 1<<2;
	static final int kFieldPhoneLabel	= 1<<3;
	static final int kFieldPhoneRing	= 1<<4;
	static final int kFieldSMSRing	= 1<<5;
	static final int kFieldCompany	= 1<<6;
	static final int kFieldDisplayString = 1<<7;
	static final int kFieldIcon	= 1<<8;
	static final int kFieldFirstName	= 1<<9;
	static final int kFieldLastName	= 1<<10;
	static final int kFieldNickName	= 1<<11;
	static final int kFieldMiddleName	= 1<<12;

	/**
	 * The two low bits, taken through kNameFormatMask, choose first or last name order; the
	 * nickname flag sits above the mask so it can be combined, e.g. "last" plus usenickname gives
	 * 2|4 = 6.
	 */
	static final int kNameFormatFirst	= 1<<0;
	static final int kNameFormatLast	= 1<<1;
	static final int kNameFormatMask	= 3;
	static final int kNameFormatUseNickname = 1<<2;
	
	/**
	 * receiveEvent handles only events whose what equals this value.
	 */
	static final int kContactQueryWhat = 1;

	/**
	 * Set by handleMessage to choose its final switch; None means the request was already handled
	 * or has nothing more to do.
	 */
	static final int kQueryType_None			= 0;
	static final int kQueryType_Search			= 1;
	static final int kQueryType_Goto			= 2;
	static final int kQueryType_AllRecords		= 3;

	//list of vCard label types which are ignored when importing contacts
	static final String[] kIgnoredLabelsList = new String[] { 
															"PREF", 
															"INTERNET", 
															"VOICE", 
															"PAGER", 
															"MSG", 
															"BBS", 
															"MODEM", 
															"CAR", 
															"ISDN", 
															"VIDEO"
														   };
	
	//adds the requested fields of a contact to a result message
	private final void FillInResult(ContactDataRecord inRec, IPCMessage outMsg, int inFieldsToAdd, int inNameFormat)
	{
		// Each requested bit appends its own item. An exception from the record is logged, and the
		// message keeps whatever items were added before it.
		try {
			int i, num;
			
			//do email addresses
			if ((inFieldsToAdd & kFieldEmail) != 0) {
				// "emails" is added only when the contact has at least one address, so a missing
				// item means none rather than an empty array.
				num = inRec.getEmailCount();
				if (num > 0) {
					String[] emails = new String[num];
					for (i = 0; i < num; i++)
						emails[i] = inRec.getEmailAddress(i);
					outMsg.addItem("emails", emails);
				}
			}
			
			//do phone numbers
			if ((inFieldsToAdd & kFieldPhone) != 0) {
				// Numbers and labels are built in parallel arrays with matching indexes. Labels
				// are always computed but attached only when kFieldPhoneLabel is also set.
				num = inRec.getPhoneCount();
				if (num > 0) {
					String[] phones = new String[num];
					String[] labels = new String[num];
					for (i = 0; i < num; i++) {
						phones[i] = inRec.getPhoneNumber(i);
						labels[i] = inRec.getPhoneLabel(i);
						// The unlabeled marker is sent as an empty string instead of being passed
						// through the label translation.
						if (labels[i].equals(Contacts.kStrUnlabeled)) {
							labels[i] = "";
						} else {
							labels[i] = TranslationMap.getTranslation(TranslationMap.sLabels, labels[i]);
						}
					}
					outMsg.addItem("phones", phones);
					if ((inFieldsToAdd & kFieldPhoneLabel) != 0)
						outMsg.addItem("phone-labels", labels);
				}
			}
			
			if ((inFieldsToAdd & kFieldName) != 0) {
				outMsg.addItem("name", inRec.getFormattedName(inNameFormat));
			}
			
			if ((inFieldsToAdd & kFieldFirstName) != 0) {
				outMsg.addItem("firstname", inRec.getFirstName());
			}
			
			if ((inFieldsToAdd & kFieldMiddleName) != 0) {
				outMsg.addItem("middlename", inRec.getMiddleName());
			}
			
			if ((inFieldsToAdd & kFieldLastName) != 0) {
				outMsg.addItem("lastname", inRec.getLastName());
			}
			
			if ((inFieldsToAdd & kFieldNickName) != 0) {
				outMsg.addItem("nickname", inRec.getNickName());
			}

			if ((inFieldsToAdd & kFieldCompany) != 0) {
				outMsg.addItem("company", inRec.getCompany());
			}

			if ((inFieldsToAdd & kFieldDisplayString) != 0) {
				// The display string follows the app's current sort type: 0 gives the
				// first-name-first form, anything else the last-name-first form; a null becomes
				// "".
				String displayString = Contacts.mMe.mSortType == 0
					? inRec.getDisplayNameFirst()
					: inRec.getDisplayNameLast();
				if (displayString == null) displayString = "";
				outMsg.addItem("displaystring", displayString);
			}
			
			if ((inFieldsToAdd & kFieldIcon) != 0) {
				byte [] customIcon = inRec.getCustomIconData();
				// Custom icon bytes are used only when longer than 2 bytes; otherwise the stored
				// icon index is sent minus one, so getIcon() of 3 sends 2, and a negative index
				// sends no icon.
				if ((customIcon != null) && (customIcon.length > 2)) {
					outMsg.addItem("icon", customIcon);
				} else {
					num = inRec.getIcon();
					if (num >= 0)
						outMsg.addItem("icon", num-1);
				}
			}

		} catch (Exception e)
		{
			Monitor.print(1, "ContactQueryService.FillInResult() caught an exception!", e);
		}
	}
	
	//return null or a single-email result
	//NOTE that the returned message includes an "emails" field regardless of whether it was requested in the query
	private final IPCMessage GetEmailResult(ContactDataRecord item,
		DataFinder df, byte[] query, int inFieldsToAdd, int inSearchMode, int inNameFormat)
	{
		// result stays null until the first matching address, so a contact with no matches returns
		// null without allocating.
		int i, num;
		Vector result = null;		
		IPCMessage ret = null;		
		num = item.getEmailCount();
		if (num == 0)
			return null;
		
		// Every address is tested rather than stopping at the first hit, so one result can list
		// several matching addresses, e.g. addresses 0 and 2 of three.
		for (i=0;i<num;i++) {
			boolean f = DataRecordReader.findString(item.mData,
				Contacts.sCollator, df, query, 3, i*2, inSearchMode);
			if (f) {
				if (result == null) result = new Vector();
				result.addElement(item.getEmailAddress(i));
			}
		}
		
		if (result != null) {			
			String[] resultArray;
			ret = new IPCMessage();
			resultArray = new String[result.size()];
			// Copies from the end down to index 0; the order of the matched addresses is kept.
			for (i=resultArray.length-1;i>=0;--i)
				resultArray[i] = (String)result.elementAt(i);
			ret.addItem("emails", resultArray);
			ret.addItem("matched-field", "email");
			
			//fill the mask in with the data requested by the app, minus the
			//data we already added. If the app requested "emails" then we
			//added it and don't want to add it again.
			FillInResult(item, ret, inFieldsToAdd & ~kFieldEmail, inNameFormat);
		}
		return ret;
	}
	
	//return null or a phone-number result
	//NOTE that the returned message includes a "phones" field regardless of whether it was requested in the query
	private final IPCMessage GetPhoneResult(ContactDataRecord item,
		DataFinder df, String unformattedQuery, byte[] unformattedQueryBytes, int inFieldsToAdd, int inSearchMode, int inNameFormat)
	{
		int i, num;
		int h;
		
		num = item.getPhoneCount();
		if (num == 0)
			return null;
		
		int pnoff;
		int pnlen;
		int qslen;
		String drPhoneNumber = null;
		
		// Only the low byte of the search mode picks the strategy: 2 tests whether a stored number
		// starts with the query, 1 searches the dial-filtered number for it, and any other value
		// compares whole stripped numbers.
		switch (inSearchMode & 0xFF) {
		case 2: //starts with
			for (i=0;i<num;i++) {
				// An offset of 0 or less means no stored number at that index; the number's length
				// is read as a short just before its offset in the record data.
				pnoff = item.getPhoneNumberOffset(i);
				if (pnoff > 0) {
					pnlen = ByteArray.readShort(item.mData,pnoff-2);
					if (PhoneUtils.dialStringStartsWith(item.mData, pnoff, pnlen, unformattedQuery)) {
						drPhoneNumber = item.getPhoneNumber(i);
						break;
					}
				}
			}
			break;
		case 1: //contains
			for (i=0;i<num;i++) {
				// drPhoneNumber is overwritten on every pass, so after a loop with no match it
				// holds the last number; the i != num test below is what rejects that case.
				drPhoneNumber = item.getPhoneNumber(i);
				h = PhoneUtils.filterStringForDial(drPhoneNumber).indexOf(unformattedQuery);
				if (-1 != h)
					break;
			}
			break;
		default:
			for (i=0;i<num;i++) {
				pnoff = item.getPhoneNumberOffset(i);
				if (pnoff > 0) {
					pnlen = ByteArray.readShort(item.mData,pnoff-2);
					// Grows the shared buffer before filtering so a long stored number fits.
					if (pnlen > sStripBuf.length)
						sStripBuf = new byte[ArrayUtils.idealByteArrayLength(pnlen)];
					qslen = PhoneUtils.filterStringForDial(item.mData,pnoff,pnlen,sStripBuf);
					if (PhoneUtils.compareStrippedPhoneNumbers(sStripBuf,qslen,unformattedQueryBytes,unformattedQueryBytes.length)) {
						drPhoneNumber = item.getPhoneNumber(i);
						break;
					}
				}
			}
			break;
		}
	
		// i equals num only when a loop ran to its end without a break; for example three numbers
		// with no match leave i at 3 and the method returns null.
		if (i != num && drPhoneNumber != null) { //we matched a phone number
			IPCMessage ret = new IPCMessage();
			String[] resultStringArray = new String[1];
			resultStringArray[0] = drPhoneNumber;
			ret.addItem("phones", resultStringArray);
			ret.addItem("matched-field", "phone");
			
			//add the matched number's label to the reply if the app wanted it
			if ((inFieldsToAdd & kFieldPhoneLabel) != 0) {
				String[] label = new String[1];
				// Only the label of the matched number is sent, found by the same index i that
				// ended the loop.
				label[0] = item.getPhoneLabel(i);
				if (label[0].equals(Contacts.kStrUnlabeled)) {
					ret.addItem("phone-labels", label);
					label[0] = "";
				} else {
					label[0] = TranslationMap.getTranslation(TranslationMap.sLabels, label[0]);
				}
				ret.addItem("phone-labels", label);
			}
			
			//add the matched number's ringtone ID if the app wanted it
			if ((inFieldsToAdd & kFieldPhoneRing) != 0) {
				// Ringtone ID and filter are read for the matched number alone, by index i.
				int ringID = item.getRingToneID(i);
				int ringFilter = item.getRingToneFlags(i);
				ret.addItem("phone-ring-id", ringID);
				ret.addItem("phone-ring-filter", ringFilter);
			}

			//add the matched number's SMS ringtone ID if the app wanted it
			if ((inFieldsToAdd & kFieldSMSRing) != 0) {
				// The SMS items are filled from the same per-number ringtone getters as the phone
				// ring items, under different keys.
				int ringID = item.getRingToneID(i);
				int ringFilter = item.getRingToneFlags(i);
				ret.addItem("sms-ring-id", ringID);
				ret.addItem("sms-ring-filter", ringFilter);
			}

			//fill the mask in with the data requested by the app, minus the
			//data we already added. If the app requested "phones" then we
			//added it and don't want to add it again.
			FillInResult(item, ret, inFieldsToAdd & ~kFieldPhone, inNameFormat);
			return ret;
		} else {
			return null;
		}
	}

	//returns true if inRec contains the phone number in question
	private final boolean ContainsPhoneNumber(ContactDataRecord inRec, String inPhoneNumber)
	{
		// Compares each stored number in full through comparePhoneNumbers and returns at the first
		// equal one; a contact with no numbers gives false.
		int i, numPhones;
		numPhones = inRec.getPhoneCount();
		for (i=0;i<numPhones;i++){
			String drPhoneNumber = inRec.getPhoneNumber(i);
			if (PhoneUtils.comparePhoneNumbers(drPhoneNumber, inPhoneNumber)){
				return true;
			}
		}
		return false;
	}

	//return null or a single-company result
	//NOTE that the returned message includes a "company" field 
	//regardless of whether it was requested in the query
	private final IPCMessage GetCompanyResult(ContactDataRecord item,
		DataFinder df, byte[] query, int inFieldsToAdd, int inSearchMode, int inNameFormat)
	{
		IPCMessage ret = null;		
		// Tests only the company field; a hit always puts the company into the reply, and
		// FillInResult adds the rest.
		boolean f = DataRecordReader.findString(item.mData,
				Contacts.sCollator, df, query, 1, 4, inSearchMode);
		if (f) {
			ret = new IPCMessage();
			ret.addItem("company", item.getCompany());
			ret.addItem("matched-field", "company");
			//fill the mask in with the data requested by the app, minus the
			//data we already added. If the app requested "companies" then we
			//added it and don't want to add it again.
			FillInResult(item, ret, inFieldsToAdd & ~kFieldCompany, inNameFormat);
		}
		return ret;
	}

	//return null or a single DisplayString result
	//NOTE that the returned message includes a "DisplayString" field 
	//regardless of whether it was requested in the query
	private final IPCMessage GetDisplayStringResult(ContactDataRecord item,
		DataFinder df, String displayString, StringSearcher ss, 
		int inFieldsToAdd,
		int inSearchMode, int inNameFormat)
	{
		// Uses the same sort-type choice as FillInResult, so the value tested is the one the app
		// displays.
		String resultString = Contacts.mMe.mSortType == 0
					? item.getDisplayNameFirst()
					: item.getDisplayNameLast();
		IPCMessage ret = null;		
		boolean f = false;
		// Low byte of the mode: 0 is a case-insensitive full compare, 1 a search anywhere through
		// ss, 2 a match at position 0. && binds tighter than ||, so in mode 2 an empty query
		// matches every contact, even one with no display string. Any other mode never matches.
		switch (inSearchMode & 0xFF) {
			case 0: //full match
				f = (resultString != null) && displayString.equalsIgnoreCase(resultString);
				break;
			case 1: //contains
				f = (resultString != null) && (-1 != ss.searchIn(resultString));
				break;
			case 2: //starts with
				f = StringUtils.isEmpty(displayString) || (resultString != null) && (0 == ss.searchIn(resultString));
				break;
			default:
				break;
		}
		if (f) {
			ret = new IPCMessage();
			// A null display string can reach here only through the empty-query case and is sent
			// as "".
			ret.addItem("displaystring", resultString != null ? resultString : "");
			ret.addItem("matched-field", "displaystring");
			//fill the mask in with the data requested by the app, minus the
			//data we already added. If the app requested "displaystring" then we
			//added it and don't want to add it again.
			FillInResult(item, ret, inFieldsToAdd & ~kFieldDisplayString, inNameFormat);
		}
		return ret;
	}
	
	//return null or a single-name result
	//NOTE that the returned message includes a "name" field regardless of whether it was requested in the query
	private final IPCMessage GetNameResult(ContactDataRecord item,
		DataFinder df, byte[] query, int inFieldsToAdd, int inSearchMode, int inNameFormat)
	{
		String resultName = null;
		
		// Three name fields are tried in turn; the first hit yields the formatted name and later
		// tests are skipped.
		if (DataRecordReader.findString(item.mData, Contacts.sCollator,
								df, query, 1, 0, inSearchMode))
		{
			resultName = item.getFormattedName(inNameFormat);
		} else if (DataRecordReader.findString(item.mData, Contacts.sCollator,
								df, query, 1, 1, inSearchMode))
		{
			resultName = item.getFormattedName(inNameFormat);
		} else if (DataRecordReader.findString(item.mData, Contacts.sCollator,
						df, query, 1, 3, inSearchMode))
		{
		   resultName = item.getFormattedName(inNameFormat);
		} else 	if (query.length > item.getFirstNameLength()) {
			switch (inSearchMode) {
				case 32768: //full match
					if (Contacts.sCollator.compare(query,0,query.length,
						item.getDisplayNameFirst(),Collator.PRIMARY|Collator.IDENTICAL) == 0) {
						resultName = item.getFormattedName(inNameFormat);
					}
					break;
				case 32769: //contains
					if (Contacts.sCollator.contains(item.getDisplayNameFirst(),query,0,query.length,
						Collator.PRIMARY|Collator.IDENTICAL)) {
						resultName = item.getFormattedName(inNameFormat);
					}
					break;
				default:
					if (Contacts.sCollator.startsWith(item.getDisplayNameFirst(),query,0,query.length,
						Collator.PRIMARY|Collator.IDENTICAL)) {
						resultName = item.getFormattedName(inNameFormat);
					}
					break;
			}
		}

		if (resultName == null) return null;
	
		IPCMessage ret = new IPCMessage();
			
		ret.addItem("name", resultName);
		ret.addItem("matched-field", "name");
		
		//fill the mask in with the data requested by the app, minus the
		//data we already added. If the app requested "names" then we
		//added it and don't want to add it again.
		FillInResult(item, ret, inFieldsToAdd & ~kFieldName, inNameFormat);

		return ret;
	}
	
	/**
	 * Scans every contact in order, tries the requested fields in a fixed order for each one, and
	 * writes at most one result per contact into inMsg.
	 */
	private final void Query(int inSearchMode, int inQueryFields,
		int inFieldsToAdd,
		String inQuery, IPCMessage inMsg, int inNameFormat,
		int inMaxResults,
		IPCIncoming inIPC)
	{
		DataStore ds = Contacts.mMe.mContactsDB;
		// df and the record passed to it are reused by every findString call made during this
		// scan.
		DataRecord dr = new DataRecord(14);
		DataFinder df = new DataFinder(ds, dr);
		
		// The query is upper-cased once to bytes for the record searches; a null query leaves
		// querybytes null.
		byte[] querybytes = inQuery != null ? inQuery.toUpperCase().getBytes() : null;
		StringSearcher ss = new StringSearcher(false);
		String srchPhone = null;
		byte[] srchPhoneBytes = null;
		
		Vector contacts;
		
		// When phone is the only query field and ringtone data is wanted, only contacts with
		// custom ringtones are scanned.
		if (inQueryFields == kFieldPhone && (inFieldsToAdd & (kFieldPhoneRing | kFieldSMSRing)) != 0) {
			contacts = Contacts.sContactsManager.getContactsWithCustomRingtones();
		} else {
			contacts = Contacts.sContactsManager.getContacts();
		}

		// The dial-filtered query is built once and reused for every contact.
		if ((inQueryFields & kFieldPhone) != 0){
			srchPhone = PhoneUtils.filterStringForDial(inQuery);
			srchPhoneBytes = srchPhone.getBytes();
		}

		ss.setSearchString(inQuery);

		int i, num;
		Vector results = new Vector();
		IPCMessage ipc = null;
		try
		{
			num = contacts.size();
			// The loop ends at the last contact, when inMaxResults results are collected (0 or
			// less means no limit), or when the caller cancels; e.g. a limit of 5 stops right
			// after the fifth result.
			for (i=0;i<num && (inMaxResults <= 0 || inMaxResults > results.size()) && !inIPC.wasCancelled();i++) {
				ContactDataRecord item = (ContactDataRecord)contacts.elementAt(i);

				// Fields are tried as name, display string, company, email, phone; the first
				// helper that returns a message wins and the rest are skipped for that contact.
				if ((inQueryFields & kFieldName) != 0
					&& (ipc = GetNameResult(item,df,querybytes,inFieldsToAdd,inSearchMode,inNameFormat)) != null)
				{
					results.addElement(ipc);
					continue;
				}
				if ((inQueryFields & kFieldDisplayString) != 0){
					ipc = GetDisplayStringResult(item,df,inQuery,ss,inFieldsToAdd,inSearchMode,inNameFormat);
					if (ipc != null){
						results.addElement(ipc);
						continue;
					}
				}
				if ((inQueryFields & kFieldCompany) != 0
					&& ((ipc=GetCompanyResult(item,df,querybytes,inFieldsToAdd,inSearchMode,inNameFormat)) != null))
				{
					results.addElement(ipc);
					continue;
				}
				if ((inQueryFields & kFieldEmail) != 0
					&& (ipc=GetEmailResult(item,df,querybytes,inFieldsToAdd,inSearchMode,inNameFormat)) != null)
				{
					results.addElement(ipc);
					continue;
				}
				if ((inQueryFields & kFieldPhone) != 0
					&& (ipc=GetPhoneResult(item,df,srchPhone,srchPhoneBytes,inFieldsToAdd,inSearchMode,inNameFormat)) != null) {
					results.addElement(ipc);
					continue;
				}

				// With no query fields and low-byte mode 3 every contact is added; otherwise
				// progress is sent on every hundredth contact, scaled to 100000, e.g. contact 200
				// of 800 reports 25000.
				if (inQueryFields == 0 && (inSearchMode & 0xFF) == 3) { //all records
					ipc = new IPCMessage();
					FillInResult(item,ipc,inFieldsToAdd,inNameFormat);
					results.addElement(ipc);
				} else if ((i % 100) == 0) {
					inIPC.reportProgress(i*100000/num);
				}
			}
		} catch (Exception e)
		{
			// An exception ends the scan, but results collected so far are still returned below.
			Monitor.print(1, new StringBuffer("ContactQueryService caught exception: ").append(e).toString());
		}
		
		// A cancelled request gets an empty array even when results were found.
		if (results.size() <= 0 || inIPC.wasCancelled()) {
			inMsg.addItem("results", new IPCMessage[0]);
		} else {
			IPCMessage[] arr;
			arr = new IPCMessage[results.size()];
			results.copyInto(arr);
			inMsg.addItem("results", arr);
		}

		return;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	
	private final void handleMessage(IPCIncoming inIPC)
	{
		// Stays None for lookups handled inline, so the final switch does nothing for them.
		int queryType = kQueryType_None;
		IPCMessage msg = inIPC.getMessage();
		
		String str = msg.findString("type");
		if (str != null) {
			// "partial" requests take the full-scan path in HandleMessageOld.
			if (str.compareTo("partial") == 0) {
				HandleMessageOld(inIPC);
				return;
			} else if (str.compareTo("phonelookup") == 0) 	{
				// Phone and ringtone lookups write their results here and then leave through the
				// final switch with the None type.
				lookupPhoneNumber(msg.findString("query"), msg, msg.findInt("maxresults"), inIPC, false);
			} else if (str.compareTo("ringtonelookup") == 0) {
				lookupPhoneNumber(msg.findString("query"), msg, msg.findInt("maxresults"), inIPC, true);
			} else if (str.compareTo("full") == 0) {
				// "full" and "startswith" both become the same search; the type string is not
				// passed on to the search.
				queryType = kQueryType_Search;
				Monitor.print(1,"ContactQueryService full matching TBD; results will be wonky");
			} else if (str.compareTo("startswith") == 0) {
				queryType = kQueryType_Search;
			} else if (str.compareTo("goto") == 0) {
				queryType = kQueryType_Goto;
			} else if (str.compareTo("new") == 0) {
				HandleNewEntry(msg);
				return;
			} else if (str.compareTo("importvcard") == 0) {
				HandleImportVCard(inIPC);
				return;
			} else if (str.compareTo("allrecords") == 0) {
				Monitor.print("ContactQueryService: somebody asked for all records; migrate this");
				HandleMessageOld(inIPC);
				return;
			} else {
				Monitor.print(new StringBuffer("ContactQueryService: unrecognized query type ").append(str).toString());
				return;
			}
		} else /*query type is NULL*/ {
			str = msg.findString("action");
			if ("view-sim-contacts".equals(str)) {
				Contacts.mMe.viewSIMContacts();
				return;
			}
			Monitor.print("ContactQueryService got null query type");
			
		}
		
		switch(queryType) {
			case kQueryType_Search:
			{
				// Query fields here are contacts-manager bits from getQueryFields, while
				// fieldsToAdd uses the kField bits.
				int	queryFields = getQueryFields(msg);
				if (queryFields == 0) {
					DEBUG.p("ContactQueryService: empty or illegal query fields for search query");
					return;
				}
				int fieldsToAdd = 0;
				str = msg.findString("queryfield");
				// A single "queryfield" string replaces the "queryfields" array; either way
				// "addfields" is OR-ed in.
				if (str == null) {
					fieldsToAdd = BuildFieldsBitmap(msg.findStringArray("queryfields"));
					fieldsToAdd |= BuildFieldsBitmap(msg.findStringArray("addfields"));
				} else {
					fieldsToAdd = FieldStringToBit(str);
					fieldsToAdd |= BuildFieldsBitmap(msg.findStringArray("addfields"));
				}
				// The default of 0 sets neither order bit, and so does an unrecognised string.
				String formatStr = msg.findString("nameformat");
				int nameFormat = 0;
				if (formatStr != null) {
					if (formatStr.compareTo("first") == 0) nameFormat = kNameFormatFirst;
					else if (formatStr.compareTo("last") == 0) nameFormat = kNameFormatLast;
				}
				formatStr = msg.findString("usenickname");
				// Only the exact string "true" turns on the nickname flag.
				if (formatStr != null && formatStr.equals("true")) nameFormat |= kNameFormatUseNickname;
				binarySearchQuery(queryFields, fieldsToAdd, msg.findString("query"),msg,nameFormat,msg.findInt("maxresults"),inIPC);
				break;
			}
			case kQueryType_Goto:
			{
				int	queryFields = getQueryFields(msg);
				if (queryFields == 0) {
					DEBUG.p("ContactQueryService: empty or illegal query fields for goto query");
					return;
				}
				Goto(queryFields, msg.findString("query"), inIPC);
				break;
			}
		}

		return;
	}

	private final int getQueryFields(IPCMessage msg) {
		// A single "queryfield" string takes precedence over a "queryfields" array.
		String str = msg.findString("queryfield");
		int	queryFields = 0;
		if (str == null) {
			queryFields = buildQueryFieldsBitmap(msg.findStringArray("queryfields"));
		} else {
			queryFields = queryFieldStringToBit(str);
		}
		return queryFields;
	}
	
	private final int buildQueryFieldsBitmap(String[] fields) {
		// A missing array gives 0, which callers treat as an empty or illegal query.
		if (fields == null) return 0;
		int ret = 0;
		for (int i=0; i<fields.length; i++) {
			ret |= queryFieldStringToBit(fields[i]);
		}
		return ret;
	}
	
	//maps a query field name to the search field bits used by the contacts manager
	private final int queryFieldStringToBit(String str) {
		// Exact names only; an unknown name adds no bits. The "name" mask 0x3800 includes all the
		// "displaystring" bits 0x1800.
		int queryFields = 0;
		if (str.compareTo("email") == 0) {
			queryFields |= 0xf8000;
		} else if (str.compareTo("phone") == 0) {
			queryFields |= 0x3ff00000;
		} else if (str.compareTo("name") == 0) {
			queryFields |= 0x3800;
		} else if (str.compareTo("displaystring") == 0) {
			queryFields |= 0x1800;
		} else if (str.compareTo("company") == 0) {
			queryFields |= 0x4000;
		}
		return queryFields;
	}

	private final void lookupPhoneNumber(String inQuery, IPCMessage inMsg, int inMaxResults, IPCIncoming inIPC, boolean isCustomRingtoneSearch)
	{
		// Results come straight from the contacts manager; the reply is trimmed to inMaxResults
		// when that is positive and smaller than the hit count.
		Vector hits = Contacts.sContactsManager.findPhoneNumberMatches(inQuery, isCustomRingtoneSearch);
		int i, num = hits.size(), hitCount = num;
		ContactSearchResult[] results;

		if (inMaxResults > 0 && inMaxResults < hitCount) hitCount = inMaxResults;
		
		// No hits or a cancelled request gives an empty array.
		if (hits.size() <= 0 || inIPC.wasCancelled()) { //found no hits
			inMsg.addItem("results", new ContactSearchResult[0]);
			return;
		}
		
		results = new ContactSearchResult[hitCount];
		// A cancellation during the copy stops it, leaving the later slots of the array null.
		for (i=0; i<num && i<hitCount && !inIPC.wasCancelled(); i++)
			results[i] = (ContactSearchResult)hits.elementAt(i);
		
		inMsg.addItem("results", results);
	}
	
	private final void binarySearchQuery(int inQueryFields, int inFieldsToAdd, String inQuery, IPCMessage inMsg, int inNameFormat, int inMaxResults, IPCIncoming inIPC)
	{
		ContactSearchResult match;

		// Matching is done by the contacts manager using the manager bits; this method only shapes
		// the reply.
		Vector hits = Contacts.sContactsManager.findMatches(inQuery, inQueryFields);
		String strPhone = inMsg.findString("usecontacts");
		// Only the exact string "true" returns the raw ContactSearchResult objects instead of
		// built messages.
		boolean f = strPhone != null && strPhone.equals("true");
		int i, num = hits.size(), hitCount = num;
		ContactSearchResult[] contactResults;

		if (inMaxResults > 0 && inMaxResults < hitCount)
			hitCount = inMaxResults;
		
		if (f) { // return actual contact structures
			if (hits.size() <= 0 || inIPC.wasCancelled()) { //found no hits
				inMsg.addItem("results", new ContactSearchResult[0]);
				return;
			}
			
			contactResults = new ContactSearchResult[hitCount];
			for (i=0; i<num && i<hitCount && !inIPC.wasCancelled(); i++)
				contactResults[i] = (ContactSearchResult)hits.elementAt(i);
			inMsg.addItem("results", contactResults);
		} else { // return IPCMesages
	
			// Each hit becomes one IPCMessage holding the fields selected by inFieldsToAdd.
			Vector results = new Vector(hitCount);
			try {
				for (i=0; i<hitCount && !inIPC.wasCancelled(); i++) {
					match = (ContactSearchResult)hits.elementAt(i);
	
					// map search result's fields into strings
					IPCMessage oneResult = buildResultStrings(match, inFieldsToAdd, inNameFormat);
					results.addElement(oneResult);
					// Progress is sent every tenth hit and scaled by the full hit count, not the
					// capped one; e.g. hit 10 of 40 reports 25000.
					if ((i % 10) == 0) inIPC.reportProgress(i*100000/num);
				}
			} catch (Throwable thr)
			{
				Monitor.print(1, new StringBuffer("ContactQueryService caught exception: ").append(thr).toString(), thr);
			}
			
			// An empty or cancelled result is sent as an empty array.
			if (results.size() <= 0 || inIPC.wasCancelled()) { //found no hits
				inMsg.addItem("results", new IPCMessage[0]);
				return;
			}
			
			IPCMessage[] resultArray = new IPCMessage[results.size()];
			for (i=0; i<resultArray.length;i++) {
				resultArray[i] = (IPCMessage)results.elementAt(i);
			}
			inMsg.addItem("results", resultArray);
		}
		
		return;
	}

	// map search result's fields into strings

	private final IPCMessage buildResultStrings(ContactSearchResult match, int inResultFields, int inNameFormat)
	{
		IPCMessage 	ret = new IPCMessage();
		// The search result's contact is expected to be a ContactDataRecord; the cast fails
		// otherwise.
		ContactDataRecord	contact = (ContactDataRecord)match.mContact;
		
		// The first element of the returned pair is the name of the matched field.
		String[] matchFieldAndLabel = contact.getMatchFieldAndLabel(match.mMatchingFields);
		ret.addItem("matched-field", matchFieldAndLabel[0]);

		// map all fields in the Bitfields into IPC values
		if ((inResultFields & kFieldName) != 0) {
			ret.addItem("name", contact.getFormattedName(inNameFormat));
		}
		if ((inResultFields & kFieldFirstName) != 0) {
			ret.addItem("firstname", contact.getFirstName());
		}
		if ((inResultFields & kFieldMiddleName) != 0) {
			ret.addItem("middlename", contact.getMiddleName());
		}
		if ((inResultFields & kFieldLastName) != 0) {
			ret.addItem("lastname", contact.getLastName());
		}
		if ((inResultFields & kFieldNickName) != 0) {
			ret.addItem("nickname", contact.getNickName());
		}
		if ((inResultFields & kFieldCompany) != 0) {
			ret.addItem("company", contact.getCompany());
		}
		if ((inResultFields & kFieldEmail) != 0) {
			int count = contact.getEmailCount();
			if (count > 0) {
				String[] email = new String[count];
				for (int j=0; j<count; j++) {
					email[j] = contact.getEmailAddress(j);
				}
				ret.addItem("emails", email);
			}
		}
		if ((inResultFields & kFieldPhone) != 0) {
			int count = contact.getPhoneCount();
			if (count > 0) {
				String[] phones = new String[count];
				for (int j=0; j<count; j++) {
					phones[j] = contact.getPhoneNumber(j);
				}
				ret.addItem("phones", phones);
			}
		}
		// Unlike FillInResult, labels here do not need the phone bit; either bit alone sends its
		// own array.
		if ((inResultFields & kFieldPhoneLabel) != 0) {
			int count = contact.getPhoneCount();
			if (count > 0) {
				String[] labels = new String[count];
				for (int j=0; j<count; j++) {
					labels[j] = contact.getPhoneLabel(j);
					if (labels[j].equals(Contacts.kStrUnlabeled)) {
						labels[j] = "";
					} else {
						labels[j] = TranslationMap.getTranslation(TranslationMap.sLabels, labels[j]);
					}
				}
				ret.addItem("phone-labels", labels);
			}
		}
		if ((inResultFields & kFieldDisplayString) != 0) {
			String displayString = Contacts.mMe.mSortType == 0
				? contact.getDisplayNameFirst()
				: contact.getDisplayNameLast();
			if (displayString == null) displayString = "";
			ret.addItem("displaystring", displayString);
		}
		// Same icon rule as FillInResult: custom bytes over 2 long, else the stored index minus
		// one, or nothing when negative.
		if ((inResultFields & kFieldIcon) != 0) {
			byte [] customIcon = contact.getCustomIconData();
			if ((customIcon != null) && (customIcon.length > 2)) {
				ret.addItem("icon", customIcon);
			} else {
				int num = contact.getIcon();
				if (num >= 0)
					ret.addItem("icon", num-1);
			}
		}

		return ret;
	}
	
	private final void Goto(int inQueryField, String inQuery, IPCIncoming inIPC)
	{
		Vector contacts = Contacts.sContactsManager.getContacts();
		int i, num = contacts.size();
		ContactDataRecord item;
		
		// Acts only on phone queries: the kFieldPhone bit comes from HandleMessageOld, and the
		// high manager bits from getQueryFields for "phone". Other fields do nothing.
		if ((inQueryField & kFieldPhone) != 0 ||
			(inQueryField & 0x3ff00000) != 0)
		{
			// The first contact that holds the stripped number is opened; with no match,
			// GotoOrCreateContact gets no contact and the original query.
			String stripQuery = PhoneUtils.filterStringForDial(inQuery);
			for (i=0;i<num;i++) {
				item = (ContactDataRecord)contacts.elementAt(i);
				if (ContainsPhoneNumber(item,stripQuery)) {
					Contacts.GotoOrCreateContact(item,null,inIPC);
					return;
				}
			}
			Contacts.GotoOrCreateContact(null,inQuery,inIPC);
		}
	}
	
	private final int FieldStringToBit(String str)
	{
		// Each test is an exact match and the names all differ, so at most one bit is set; an
		// unknown name gives 0.
		int fieldsToAdd = 0;
		if (str.compareTo("email") == 0)
			fieldsToAdd |= kFieldEmail;
		if (str.compareTo("phone") == 0)
			fieldsToAdd |= kFieldPhone;
		if (str.compareTo("name") == 0)
			fieldsToAdd |= kFieldName;
		if (str.compareTo("lastname") == 0)
			fieldsToAdd |= kFieldLastName;
		if (str.compareTo("firstname") == 0)
			fieldsToAdd |= kFieldFirstName;
		if (str.compareTo("middlename") == 0)
			fieldsToAdd |= kFieldMiddleName;
		if (str.compareTo("displaystring") == 0)
			fieldsToAdd |= kFieldDisplayString;
		if (str.compareTo("phone-label") == 0)
			fieldsToAdd |= kFieldPhoneLabel;
		if (str.compareTo("phone-ring") == 0)
			fieldsToAdd |= kFieldPhoneRing;
		if (str.compareTo("nickname") == 0)
			fieldsToAdd |= kFieldNickName;
		if (str.compareTo("sms-ring") == 0)
			fieldsToAdd |= kFieldSMSRing;
		if (str.compareTo("company") == 0)
			fieldsToAdd |= kFieldCompany;
		if (str.compareTo("icon") == 0)
			fieldsToAdd |= kFieldIcon;
		return fieldsToAdd;
	}
	
	private final int BuildFieldsBitmap(String[] strArray)
	{
		int i;
		
		int fieldsToAdd = 0;
		// A null array gives 0 without looping.
		for (i=0; strArray != null && i<strArray.length; i++) {
			fieldsToAdd |= FieldStringToBit(strArray[i]);
		}
		return fieldsToAdd;
	}
	
	private final void HandleMessageOld(IPCIncoming inIPC)
	{
		IPCMessage msg = inIPC.getMessage();
		String str;
		// Stays 0 when the request has no type, which is then searched with low-byte mode 0.
		int searchMode = 0;
		boolean isGoto = false;
		// The old path defaults to first-name order, while handleMessage defaults to 0.
		int nameFormat = kNameFormatFirst;
		
		str = msg.findString("action");
		if ("view-sim-contacts".equals(str)) {
			Contacts.mMe.viewSIMContacts();
			return;
		}

		str = msg.findString("type");
		if (str != null) {
			// These modes carry the name fallback's values, and their low bytes feed the other
			// helpers: 32769 & 0xFF is 1 (contains), 32768 gives 0, and 32770 gives 2 (starts
			// with).
			if (str.compareTo("partial") == 0) searchMode = 32769;
			else if (str.compareTo("full") == 0) searchMode = 32768;
			else if (str.compareTo("startswith") == 0) searchMode = 32770;
			else if (str.compareTo("goto") == 0) isGoto = true;
			else if (str.compareTo("new") == 0) {
				HandleNewEntry(msg);
				return;
			} else if (str.compareTo("importvcard") == 0) {
				HandleImportVCard(inIPC);
				return;
			} else if (str.compareTo("allrecords") == 0) {
				// Mode 3 is the all-records scan, which Query runs only when no query field is
				// set.
				searchMode = 3;
			} else {
				Monitor.print(new StringBuffer("ContactQueryService: unrecognized query type ").append(str).toString());
				return;
			}
		}

		int	queryFields = 0;
		str = msg.findString("queryfield");
		if (str != null)
			queryFields = FieldStringToBit(str);
		else
			queryFields = BuildFieldsBitmap(msg.findStringArray("queryfields"));
		
		//clear out any non-queryable search fields
		queryFields &= (kFieldEmail | kFieldPhone | kFieldName | kFieldDisplayString | kFieldCompany);
		// A request with no usable query field is dropped unless it is an all-records scan.
		if (queryFields == 0 && (searchMode & 0xFF) != 3) {
			DEBUG.p("ContactQueryService: empty or illegal query and 'mode' not 'allrecords'");
			return;
		}
		
		if (isGoto) {
			Goto(queryFields, msg.findString("query"), inIPC);
		} else {
			// Starting from the query fields makes each result carry the data that was searched,
			// plus any addfields.
			int fieldsToAdd = queryFields;
			fieldsToAdd |= BuildFieldsBitmap(msg.findStringArray("addfields"));

			str = msg.findString("nameformat");
			if (str != null) {
				if (str.compareTo("first") == 0) nameFormat = kNameFormatFirst;
				else if (str.compareTo("last") == 0) nameFormat = kNameFormatLast;
			}
			str = msg.findString("usenickname");
			if (str != null && str.equals("true")) nameFormat |= kNameFormatUseNickname;

			Query(searchMode,queryFields,fieldsToAdd,msg.findString("query"),msg,nameFormat,msg.findInt("maxresults"),inIPC);
		}
		
		return;
	}
	
	public boolean receiveEvent(Event inEvent)
	{
		// Only events of type -34 with what equal to kContactQueryWhat are handled here, one at a
		// time under Contacts.sRestoringLock; everything else goes to the superclass.
		if (inEvent.type == -34 && inEvent.what == kContactQueryWhat) {
			synchronized(Contacts.sRestoringLock) {
				handleMessage((IPCIncoming)inEvent.argument);
			}
			return true;
		}

		return super.receiveEvent(inEvent);
	}
	
	private final void HandleImportVCard(IPCIncoming inIPC)
	{
		IPCMessage msg = inIPC.getMessage();
		Object blob;
		String vcard = null;

		// A byte-array vCard is used first and a string vCard second; if neither is present or the
		// text is empty the method returns before changing the completion mode.
		blob = msg.findByteArray("vcard");
		if (blob != null) {
			vcard = new String((byte[])blob);
		} else { //otherwise look for the vCard as a string
			blob = msg.findString("vcard");
			if (blob != null) {
				vcard = (String)blob;
			}
		}
		
		if (StringUtils.isEmpty(vcard))	return;
		
		// From here the request is completed by the completeIPC call at the end, after the contact
		// has been checked against the limit.
		inIPC.setAutoComplete(false); //completed explicitly at the end

		MutableContact contact = new MutableContact();
		contact.mCategoryID = 0;
		VEntityParser v = new VEntityParser(vcard);
		
		// Each helper reads only its own vCard properties and leaves the contact untouched when
		// none are present; the five IM calls differ only by service name.
		AddVCardName(contact, v);
		AddVCardNickname(contact, v);
		AddVCardBirthdate(contact, v);
		AddVCardOrganization(contact, v);
		AddVCardTitle(contact, v);
		AddVCardAddresses(contact, v);
		AddVCardEmails(contact, v);
		AddVCardIM(contact, v, "X-AIM");
		AddVCardIM(contact, v, "X-ICQ");
		AddVCardIM(contact, v, "X-JABBER");
		AddVCardIM(contact, v, "X-MSN");
		AddVCardIM(contact, v, "X-YAHOO!");
		AddVCardPhones(contact, v);
		AddVCardURLs(contact, v);
		AddVCardNote(contact, v);
		contact.mDeviceLastMod = Hardware.getDate();
		// The event carries both the contact and the IPC; only when CheckContactLimit returns true
		// is the contact added at once and the alert shown.
		if (Contacts.mMe.CheckContactLimit(new Event (null, kEvent_AddAndDisplayFromIPC, 0, 0, 
			new Object[] {contact, inIPC}), 101)) {
			Contacts.mMe.AddContact(contact);
			Contacts.mMe.getAlert(163, null).show();
		}
		Registrar.completeIPC(inIPC);
	}

	private final void AddVCardName(MutableContact inContact, VEntityParser inCard)
	{
		// Only the first N property is used. Its value splits into
		// family;given;other;prefix;suffix, so "Smith;Ann;B;;" sets last name Smith, first name
		// Ann and middle name B; prefix and suffix are read and dropped.
		Vector name = inCard.getFields("N");
		if (name.size() == 0) return;
		
		VEntityField f = (VEntityField) name.elementAt(0);
		VTokenizer t = new VTokenizer(f.mValue);
		
		String family = t.next();
		String given = t.next();
		String other = t.next();
		t.next(); //prefix
		t.next(); //suffix
		
		inContact.mLastName = family;
		inContact.mFirstName = given;
		inContact.mMiddleName = other;
	}
	
	private final void AddVCardNickname(MutableContact inContact, VEntityParser inCard)
	{
		// NICKNAME is preferred; X-NICKNAME is read only when NICKNAME is absent.
		Vector name = inCard.getFields("NICKNAME");
		if (name.size() == 0) {
			name = inCard.getFields("X-NICKNAME");		
			if (name.size() == 0) return;
		}
		
		VEntityField f = (VEntityField) name.elementAt(0);
		
		inContact.mNickName = f.mValue;
	}
	
	private final void AddVCardBirthdate(MutableContact inContact, VEntityParser inCard)
	{
		Vector date = inCard.getFields("BDAY");
		if (date.size() == 0) return;
		
		VEntityField f = (VEntityField) date.elementAt(0);
		
		//this is either YYYY-MM-DD (3.0) or YYYYMMDD (2.1)
		
		if (f.mValue.indexOf('-') != -1) { //ISO 8601 version 3.0!!
			StringTokenizer t = new StringTokenizer(f.mValue, "-T");
			try {
				inContact.mBirthYear = Integer.parseInt(t.nextToken());
				inContact.mBirthMonth = Integer.parseInt(t.nextToken());
				inContact.mBirthDate = Integer.parseInt(t.nextToken());
			} catch (Exception e)
			{
				System.err.println("AddVCardBirthdate: Couldn't parse 3.0 birthday!!!");
				e.printStackTrace();
			}
		} else {
			try {
				// The 2.1 form is read from fixed character positions, so a value shorter than
				// eight characters throws inside the try. The catch leaves any fields parsed before
				// the failure set and the rest untouched.
				inContact.mBirthYear = Integer.parseInt(f.mValue.substring(0,4));
				inContact.mBirthMonth = Integer.parseInt(f.mValue.substring(4,6));
				inContact.mBirthDate = Integer.parseInt(f.mValue.substring(6,8));
			} catch (Exception e)
			{
				System.err.println("AddVCardBirthdate: Couldn't parse 2.1 birthday!!!");
				e.printStackTrace();
			} 
		}
	}
	
	private final void AddVCardOrganization(MutableContact inContact, VEntityParser inCard)
	{
		Vector name = inCard.getFields("ORG");
		if (name.size() == 0) return;
		
		VEntityField f = (VEntityField) name.elementAt(0);

		String s = f.mValue;
		// Only the component before the first ';' is kept, so "Org;Unit" stores "Org" before
		// unquoting.
		int div = s.indexOf(';');
		if (div != -1) s = s.substring(0, div);
		
		inContact.mCompany = VEntityParser.unquoteString(s);
	}
		
	private final void AddVCardTitle(MutableContact inContact, VEntityParser inCard)
	{
		Vector name = inCard.getFields("TITLE");
		if (name.size() == 0) return;
		
		VEntityField f = (VEntityField) name.elementAt(0);
		
		inContact.mTitle = VEntityParser.unquoteString(f.mValue);
	}
	
	private final void AddVCardAddresses(MutableContact inContact, VEntityParser inCard)
	{
		Vector addresses = inCard.getFields("ADR");
		if (addresses.size() == 0) return;
		
		int i, sz = addresses.size();
		for (i=0; i<sz; i++) {
			VEntityField v = (VEntityField) addresses.elementAt(i);
			// Each ADR value yields seven components in order: PO box, extended address, street,
			// locality, region, postal code and country.
			VTokenizer t = new VTokenizer(v.mValue);
			
			ContactAddressRecord address = new ContactAddressRecord();
			// The label comes from the field's TYPE properties, the same way as for emails, phones
			// and URLs.
			address.SetLabel(LabelFromProperties(v));
			
			String po = t.next();
			String extended = t.next();
			String street = t.next();
			String locality = t.next();
			String region = t.next();
			String postal = t.next();
			String country = t.next();
			
			address.mStreet = MergeAddressParts(po, extended, street);
			address.mCity = locality;
			address.mState = region;
			address.mZip = postal;
			address.mCountry = country;
			
			inContact.AddStreetAddress(address);
		}
	}

	private final String MergeAddressParts(String inPO, String inExtendedAddress, String inStreetAddress)
	{
		// Non-empty parts are joined with '\r' in PO, extended, street order, so "", "Apt 4", "1
		// Main St" gives "Apt 4\r1 Main St". length() is called on each part, so none may be null.
		StringBuffer s = new StringBuffer();
		boolean newLine = false;
		
		if (inPO.length() > 0) {
			s.append(inPO);
			newLine = true;
		}
		
		if (inExtendedAddress.length() > 0) {
			if (newLine) s.append('\r');
			s.append(inExtendedAddress);
			newLine = true;
		}
		
		if (inStreetAddress.length() > 0) {
			if (newLine) s.append('\r');
			s.append(inStreetAddress);
			newLine = true;
		}
		
		return s.toString();
	}
	
	private final void AddVCardEmails(MutableContact inContact, VEntityParser inCard)
	{
		Vector emails = inCard.getFields("EMAIL");
		if (emails.size() == 0) return;
		
		int i, sz = emails.size();
		for (i=0; i<sz; i++) {
			VEntityField v = (VEntityField) emails.elementAt(i);
			
			ContactEmailRecord email = new ContactEmailRecord();
			email.SetLabel(LabelFromProperties(v));
			
			email.mAddress = v.mValue;
			
			inContact.AddEmailAddress(email);
		}
	}
	
	private final void AddVCardIM(MutableContact inContact, VEntityParser inCard, String inField)
	{
		Vector ims = inCard.getFields(inField);
		if (ims.size() == 0) return;
		
		int i, sz = ims.size();
		for (i=0; i<sz; i++) {
			VEntityField v = (VEntityField) ims.elementAt(i);
			
			ContactIMRecord im = new ContactIMRecord();
			// IM labels come from the service property name rather than from TYPE properties.
			im.SetLabel(LabelFromIMProperties(inField));
			
			im.mIMAccount = v.mValue;
			
			inContact.AddIMAccount(im);
		}
	}
	
	private final void AddVCardPhones(MutableContact inContact, VEntityParser inCard)
	{
		Vector phones = inCard.getFields("TEL");
		if (phones.size() == 0) return;
		
		int i, sz = phones.size();
		for (i=0; i<sz; i++) {
			VEntityField v = (VEntityField) phones.elementAt(i);
			
			ContactPhoneRecord phone = new ContactPhoneRecord();
			phone.SetLabel(LabelFromProperties(v));
			
			// The number is stored as written in the vCard, while HandleNewEntry formats numbers
			// first.
			phone.mPhoneNumber = v.mValue;
			
			inContact.AddPhoneNumber(phone);
		}
	}
	
	private final void AddVCardURLs(MutableContact inContact, VEntityParser inCard)
	{
		Vector urls = inCard.getFields("URL");
		if (urls.size() == 0) return;
		
		int i, sz = urls.size();
		for (i=0; i<sz; i++) {
			VEntityField v = (VEntityField) urls.elementAt(i);
			
			ContactURLRecord url = new ContactURLRecord();
			url.SetLabel(LabelFromProperties(v));
			
			url.mURL = VEntityParser.unquoteString(v.mValue);
			
			inContact.AddURL(url);
		}
	}
	
	private final void AddVCardNote(MutableContact inContact, VEntityParser inCard)
	{
		Vector note = inCard.getFields("NOTE");
		if (note.size() == 0) return;
		
		VEntityField f = (VEntityField) note.elementAt(0);
		// Notes longer than 250 characters are cut to their first 250.
		if (f.mValue.length() > 250) {
			inContact.mNote = f.mValue.substring(0, 250);
		} else
			inContact.mNote = f.mValue;		
	}

	private final String LabelFromProperties(VEntityField inField)
	{
		// Scans TYPE properties upper-cased. A value containing any ignored type is skipped whole,
		// so "HOME,VOICE" adds nothing. Home and work win over fax alone, fax over mobile, and
		// mobile over a custom label; the last custom value is kept in its original case, else the
		// unlabeled marker.
		int i, num = inField.numProperties();
		boolean home = false, work = false, fax = false, mobile = false;
		String s, customLabel = Contacts.kStrUnlabeled;
		for (i=0; i<num; i++) {
			s = inField.propertyName(i).toUpperCase();
			if (s.equals("TYPE")) {
				s = inField.propertyValue(i);
				s = s.toUpperCase();

				if (IgnoreLabel(s))  //skip device specific label types
				continue;

				if (s.indexOf("HOME") != -1) {
					home = true;
				} else if (s.indexOf("WORK") != -1) {
					work = true;
				} else if (s.indexOf("FAX") != -1) {
					fax = true;
				} else if (s.indexOf("MOBILE") != -1 ||
					s.indexOf("CELL") != -1) {
					mobile = true;
				} else 
					customLabel = inField.propertyValue(i);
			}
		}
		if (home) return fax ? Contacts.mMe.getString(135)
		                   : Contacts.mMe.getString(102) ;

		if (work) return fax ? Contacts.mMe.getString(136)
		                   : Contacts.mMe.getString(123) ;

		if (fax) return  Contacts.mMe.getString(147);
		if (mobile) return Contacts.mMe.getString(134);
		return customLabel;
	}

	static String PropertyFromLabel(String inLabel)
	{
		// Reverse mapping for export: only the label that LabelFromProperties gives mobile numbers
		// becomes "CELL"; any other label is returned unchanged.
		if (inLabel.equals(Contacts.mMe.getString(134)))
			return "CELL";
		
		return inLabel;
	}

	private final boolean IgnoreLabel(String inLabel)	
	{

		// Substring test, so a value such as "X-PREF-1" also counts as ignored.
		for (int i = 0; i < kIgnoredLabelsList.length; i++) {
			if (inLabel.indexOf(kIgnoredLabelsList[i]) != -1)
				return true;
		}

		return false;
	}	
	
	private final String LabelFromIMProperties(String inField)
	{
		// Exact service names only; anything else gets the unlabeled marker.
		String service = inField;

		if (service.equals("X-AIM")) {
			return Contacts.mMe.getString(151);
		} else if (service.equals("X-ICQ")) {
			return Contacts.mMe.getString(152);
		} else if (service.equals("X-JABBER")) {
			return Contacts.mMe.getString(153);
		} else if (service.equals("X-MSN")) {
			return Contacts.mMe.getString(159);
		} else if (service.equals("X-YAHOO!")) {
			return Contacts.mMe.getString(160);
		} else
	  	return Contacts.kStrUnlabeled;
	}
		
	final void HandleNewEntry(IPCMessage inMsg)
	{
		// validData turns true for any email, phone, IM, name part or company; a title alone does
		// not create a contact.
		MutableContact contact = new MutableContact();
		int i;
		String s;
		String e[];
		boolean validData = false;
	
		contact.mCategoryID = 0;

		e = inMsg.findStringArray("email");
		if (e != null) {
			for (i=0;i<e.length;i++) {
				ContactEmailRecord email = new ContactEmailRecord();
				email.SetLabel(Contacts.kStrUnlabeled);
				email.mAddress = e[i];
				contact.AddEmailAddress(email);
				validData = true;
			}
		}

		e = inMsg.findStringArray("phone");
		if (e != null) {
			for (i=0;i<e.length;i++) {
				ContactPhoneRecord phone = new ContactPhoneRecord();
				phone.SetLabel(Contacts.kStrUnlabeled);
				// Numbers are formatted with PhoneNumberFormatter before storing.
				phone.mPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(e[i]);
				contact.AddPhoneNumber(phone);
				validData = true;
			}
		}

		e = inMsg.findStringArray("im");
		if (e != null) {
			// The one "im-label" value, which may be absent, labels every IM account in the
			// request.
			String imLabel = inMsg.findString("im-label");
			for (i=0;i<e.length;i++) {
				ContactIMRecord im = new ContactIMRecord();
				im.SetLabel(imLabel);
				im.mIMAccount = e[i];
				contact.AddIMAccount(im);
				validData = true;
			}
		}
		
		s = inMsg.findString("firstname");
		if (s != null){
			contact.mFirstName = s;
			validData = true;
		}
		s = inMsg.findString("middlename");
		if (s != null){
			contact.mMiddleName = s;
			validData = true;
		}
		s = inMsg.findString("lastname");
		if (s != null){
			contact.mLastName = s;
			validData = true;
		}
		s = inMsg.findString("nickname");
		if (s != null){
			contact.mNickName = s;
			validData = true;
		}
		s = inMsg.findString("company");
		if (s != null){
			contact.mCompany = s;
			validData = true;
		}
		s = inMsg.findString("title");
		if (s != null){
			contact.mTitle = s;
		}

		if (validData) {
			contact.mDeviceLastMod = Hardware.getDate();
			// The contact is added only when CheckContactLimit returns true for this kEvent_Add
			// event.
			if (Contacts.mMe.CheckContactLimit(new Event(null, kEvent_Add, 0, 0, contact),
						101))
			{
					Contacts.mMe.AddContact(contact);
			}
		}
	}
	
	ContactQueryService(Dispatcher d)
	{
		// The dispatcher given here is the one that delivers this listener's events.
		super(d);
	}
	
	
}
