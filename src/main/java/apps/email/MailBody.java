/*
 * Keeps one email message's record on top of MailDataRecord and packs its state into one int flag
 * word, with the low six bits mirroring service flags and every higher bit holding device-only
 * state. Incoming mail is filled in by ProcessMessage, which finds the record in the mail worker's
 * look-aside, loads attachments, URLs and raw headers, and marks it fully read;
 * RemoveNonHeaderParts and Reload strip that data and queue a new fetch. Outgoing mail is built
 * with SetAddressesFromProfile, SetBody and SetReplyOriginal or SetForwardOriginal, then
 * FlattenForSend stores the parts as attachment records and WriteToStream serializes the result.
 * Almost every mutator ends with DataManager.TouchMail. Dump and dump822 print debug views of a
 * message.
 */
package apps.email;

import danger.app.PhotoGallery;
import danger.internal.Date;
import danger.io.ObjectOutputStream;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

import java.io.IOException;
import java.util.Vector;

public class MailBody extends MailDataRecord implements EmailResources, EmailStrings{
	/**
	 * UpdateFlags uses this mask and its complement to splice server bits into the stored word, so
	 * a new service flag has to fit under 0x3F or it will be kept as device state.
	 */
	private static final int SERVICE_FLAGS_MASK = 0x3F;	
	private static final int DEVICE_FLAGS_MASK = ~SERVICE_FLAGS_MASK;
	//SERVICE_FLAGS_MASK covers service-related flags; DEVICE_FLAGS_MASK covers
	//device-based flags
	public static final int READ = 0x1;
	public static final int REPLIED = 0x2;
	public static final int FORWARDED = 0x4;
	private static final int DELETED = 0x8;
	private static final int DRAFT = 0x10;
	private static final int RECENT = 0x20;
	//service flag bitmask: = (READ | REPLIED | FORWARDED | DELETED | DRAFT | RECENT)
	//device-related flags
	public static final int HAS_HEADERS = 0x40;
	public static final int SEND_ERROR = 0x80;
	/**
	 * IS_A_REPLY and IS_A_FORWARD describe an outgoing message and are set as an exclusive pair;
	 * they are separate from REPLIED and FORWARDED, which mark a received message as answered.
	 */
	private static final int IS_A_REPLY = 0x100;
	private static final int IS_A_FORWARD = 0x200;
	public static final int SENT = 0x400;
	private static final int SAVE_COPY = 0x800;
	private static final int IS_VALID = 0x1000;
	public static final int HAS_ATTACHMENTS = 0x2000;
	public static final int FULLY_READ = 0x4000;
	/**
	 * Marks the stored header record as compressed; ProcessMessage and ReceiveFullHeader set it,
	 * and RemoveHeader clears it.
	 */
	public static final int LZSS_HEADER = 0x8000;
	public static final int DONT_FETCH = 0x10000;
	public static final int FROM_SERVICE = 0x20000;
	/**
	 * Set by FlattenForSend when composed body text was non-empty; WriteToStream reads it when the
	 * body later reads as empty.
	 */
	private static final int NONBLANK_BODY = 0x40000;
	/**
	 * When set, the header bytes live in a separate attachment record found through GetHeaderUID
	 * rather than in the inline header.
	 */
	public static final int EXTERNAL_HEADER = 0x80000;
	public static final int NONINVERTED_IMAGES = 0x100000;
	public static final int KEEP_HEADERS = 0x200000;
	public static final int MOVED = 0x400000;
	//extra flags (get flags)
	public static final int LZSS_HEADER_EXTRA_FLAG = 1;
	public MailFolder mFolder;
	public MailSpec mSpec;
/**
 * Composed text not yet flattened; FlattenForSend sets it to null, after which GetBody falls back
 * to attachment 0.
 */
private String mBody;
	/**
	 * Recorded as the original item reference by SetReplyOriginal and SetForwardOriginal.
	 */
	public int mUID;

	/**
	 * Returns 0 and changes nothing unless the message is fully read. Otherwise it clears
	 * FULLY_READ first, then frees the header, URL list, photo references and attachments, and
	 * returns the sum of the amounts each step reports.
	 */
	public final int RemoveNonHeaderParts() {
		int freed = 0;
		if (!FullyRead()) {
			return 0;
		}
		ClearFullyRead();
		freed += RemoveHeader();
		freed += ClearURLList();
		freed += ClearPhotoReferences();
		freed += DataManager.RemoveAttachments(this);
		DataManager.TouchMail(this);
		return freed;
	}
	
	/**
	 * Header flags are cleared before the data is freed, so the record stops claiming headers as
	 * soon as removal begins.
	 */
	public final int RemoveHeader() {
		int freed = 0;
		SetFlag(LZSS_HEADER, false);
		SetFlag(KEEP_HEADERS, false);
		ClearHasHeaders();
		// External headers are freed as a DataManager record by UID, inline headers through
		// ClearHeader.
		if (GetFlag(EXTERNAL_HEADER)) {
			freed = DataManager.RemoveAttachment(GetHeaderUID());
		} else {
			freed = ClearHeader();
		}
		// Cleared only after the branch above, because the branch reads this flag to choose the
		// freeing path.
		SetFlag(EXTERNAL_HEADER, false);	
		DataManager.TouchMail(this);
		return freed;
	}

	/**
	 * Only a fully read message is stripped and put back on the fetch queue; a message that is not
	 * fully read is left untouched.
	 */
	public final void Reload() {
		if (FullyRead()){
			RemoveNonHeaderParts();
			Email.GetInstance().GetMailWorker().EnqueueForFetch(this);
		}
	}

	/**
	 * Matches a service Message to an existing MailBody through the worker's look-aside keyed by
	 * m.mSpec, logging and returning null when none is found. Order matters: attachments are
	 * processed while FULLY_READ still holds its old value, and SetFullyRead comes only after
	 * attachments and URLs are in place.
	 */
	public static final MailBody ProcessMessage(Message m) {
		MailBody mail;
		mail = Email.GetInstance().GetMailWorker().PeekLookAside(m.mSpec);
		if (mail == null) {
			EmailUtils.Println(1, "------> Not found! " + m.mSpec.mFolder + ":" 
				+ m.mSpec.mIndex);	
			return null;
		}
		mail.IsValid(true);
		mail.SetFlag(FROM_SERVICE, true);
		mail.mSpec = m.mSpec;

		/*
		 * Reset attachment data
		 */
		if (m.mAttachmentNames != null) {
			MessageHeader.processAttachments(mail, m.mAttachmentNames,
				m.mOriginalTypes, m.mOriginalSizes);
		}
		// Called whether or not names were supplied, and it receives the fully-read state from
		// before this call.
		Attachment.ProcessArray(m, mail, mail.FullyRead(), m.mURLList.mEntries);
		mail.SetFlag(NONINVERTED_IMAGES, true);
		
		URLList u = m.mURLList;
		
		/*
		 * Pick up URLs too.
		 */
		int which = 0;
		// Null entries are skipped and the slots compacted, so entries [a, null, b] are stored as
		// URL 0 = a and URL 1 = b.
		for (int i = 0; i < u.mEntries.length; i++) {
			if (u.mEntries[i] == null) {
				continue;
			}
			mail.SetURL(which++, u.mEntries[i]);
		}

		mail.SetFullyRead();
		DataManager.TouchMail(mail);

		/*
		 * Save off the raw headers... if there's space.
		 */
		if (DataManager.TotalAllocationSize() >= MemoryManager.GetStorageLimit()) {
			// Reached once total allocation is at or above the storage limit; the message is still
			// returned fully read, but with no raw header record.
			EmailUtils.Println(1, "not keeping full headers to save memory");
		} else {
			// Only the first header set is stored; a later one is logged and ignored.
			if (!mail.HasHeaders()) {
				// The compressed header is used when bit 1 of the extra flags is set; otherwise
				// mTextHeader is stored as bytes from the default charset.
				if ((m.mExtraFlags & LZSS_HEADER_EXTRA_FLAG) != 0) {
					mail.SetHeaderUID(DataManager.AddAttachmentRecord(m.mLZSSHeader));
					mail.SetFlag(LZSS_HEADER, true);
				} else {
					mail.SetHeaderUID(DataManager.AddAttachmentRecord(m.mTextHeader.getBytes()));
				}
				mail.SetHasHeaders();
				mail.SetFlag(EXTERNAL_HEADER, true);
			} else {
				EmailUtils.Println(0, "Already have headers for " + m.mSpec.mFolder +
					":" + m.mSpec.mIndex + "; ignoring");
			}
		}
		DataManager.TouchMail(mail);
		return mail;
	}
	/**
	 * Stores the header bytes as an attachment record unless headers are already present. Any
	 * nonzero compressionType only sets LZSS_HEADER, since both branches store the bytes
	 * unchanged. Unlike ProcessMessage it also sets KEEP_HEADERS, and TouchMail runs even when the
	 * data is ignored.
	 */
	public void ReceiveFullHeader(int compressionType, byte[] headerData){
		if(HasHeaders()){
			EmailUtils.Println(0, "Already have headers for " + GetCurrentFolder() + 
				":" + GetCurrentIndex() + "; ignoring");
		} else {
			if(compressionType==0){
				SetHeaderUID(DataManager.AddAttachmentRecord(headerData));
			} else {
				SetHeaderUID(DataManager.AddAttachmentRecord(headerData));
				SetFlag(LZSS_HEADER, true);
			}
			SetHasHeaders();
			SetFlag(EXTERNAL_HEADER, true);
			SetFlag(KEEP_HEADERS, true);
		}
		DataManager.TouchMail(this);
	}
	
	/**
	 * Maps each photo attachment's reference through DataManager.getPhotoMap and returns true at
	 * the first one whose mapped value is negative and has a gallery record; with no attachments
	 * it returns false.
	 */
	public boolean blocked() {
		int i,j,n;
		for (i = 0, n = NumAttachments(); i < n; ++i) {
			if (GetIsPhoto(i)) {
				j = DataManager.getPhotoMap(GetPhotoReference(i));
				if (j < 0 && PhotoGallery.instance().getRecordWithUid(j) != null) {
					EmailUtils.Println(0, "blocked on attachment " + i + " photo " + j);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The layout depends on recordType: a date is added from type 8, and a profile number plus an
	 * extra zero short from type 9. After that come index, from and reply-to name and address,
	 * subject, To, CC and BCC lists, a non-body attachment count with the attachments, reference
	 * kind, folder id and name, then body. Reordering any write changes the stream format.
	 */
	public final void WriteToStream(ObjectOutputStream out,
		int recordType) throws IOException {
		Attachment[] attachments;
		int i, origIndex;
		short selection;
		String s;
		
		/*
		 * Look up the original message by UID
		 */
		MailDataRecord b;
		s = "";
		origIndex = 0;
		// The original is looked up by UID first; if that record is gone, the stored folder name
		// and index are used. For plain messages s and origIndex stay "" and 0 but are never
		// written.
		if (IsAReply() || IsAForward()) {
			b = DataManager.GetMailDataByUID(GetOriginalItemReference());
			if( b != null){
				s = b.GetCurrentFolder();
				origIndex = b.GetCurrentIndex();
			} else {
				s = GetReferenceFolder();
				origIndex = GetReferenceIndex();
				EmailUtils.Println(0, "UID reference for attachments was lost; using name");
			}
		}

		out.writeInt(GetCurrentIndex());
		if (recordType >= 8) {
			out.writeInt(GetDate());
		}
		if (recordType >= 9) {
			out.writeShort((short) getProfileNumber());
		}
		/*
		 * Store both the from and reply-to addresses.
		 */
		out.writeString(GetFromName(0));
		out.writeString(GetFromAddress(0));
		out.writeString(GetReplyToName(0));
		out.writeString(GetReplyToAddress(0));
		out.writeString(GetSubject());
		WriteToAddresses(out);
		WriteCCAddresses(out);
		WriteBCCAddresses(out);
		if (recordType >= 9) {
			out.writeShort((short) 0);
		}
		/*
		 * Only non-body attachments are sent here;
		 * the body text is written separately
		 */
		selection = 0;	
		attachments = GetAttachments();
		for (i = 0; i < attachments.length; i++) {
			if (!attachments[i].IsBody()) {
				selection++;
			}
		}
		out.writeShort(selection);
		for (i = 0; i < attachments.length; i++) {
			if (!attachments[i].IsBody()) {
				// IsAForward is passed so each attachment writes itself in forward mode when
				// needed.
				attachments[i].WriteDeviceAttachment(out, IsAForward());
			}
		}
		// Reference kind codes: 2 for a reply, 1 for a forward, 0 with nothing following.
		if (IsAReply()) {
			out.writeShort((short) 2);		// reply
			out.writeString(s);
			out.writeInt(origIndex);
		} else if (IsAForward()) {
			out.writeShort((short) 1);		// forward
			out.writeString(s);
			out.writeInt(origIndex);
		} else {
			out.writeShort((short) 0);		// no reference
		}
		// Drafts are written with folder id 1 and the name "Drafts"; other messages get id 0, with
		// "Sent" when SaveCopy is set and an empty name otherwise.
		if (IsDraft()) {
			out.writeShort((short) 1);		// server folder ID
			out.writeString("Drafts");
		} else {
			out.writeShort((short) 0);		// server folder ID
			if (SaveCopy()) {
				out.writeString("Sent");
			} else {
				out.writeString("");
			}
		}
		//write out body
		s = GetBody();
		// When GetBody yields an empty string but NONBLANK_BODY is set, a single U+00A0 is written
		// instead of the empty string.
		if (StringUtils.isEmpty(s) && GetFlag(NONBLANK_BODY)){
			out.writeString("\u00a0");
		} else {
			out.writeString(s);
		}
	}

	/*
	 * flag functions
	 */
	public final void SetRead() {
		// The folder's unread count is invalidated only on a real unread-to-read change and only
		// when the message has a folder.
		if (mFolder != null) {
			if (IsUnread()) {
				mFolder.InvalidateNumUnread();
			}
		}

		SetFlag(READ, true);
		DataManager.TouchMail(this);
	}

	public final void ClearRead() {
		if (mFolder != null) {
			// Mirrors SetRead: invalidation happens only when the message was read before this
			// call.
			if (!IsUnread()) {
				mFolder.InvalidateNumUnread();
			}
		}
		SetFlag(READ, false);
		DataManager.TouchMail(this);
	}

	public final boolean IsUnread() {
		if (GetFlag(READ)){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * REPLIED and FORWARDED are kept exclusive, since setting one clears the other; each call
	 * touches the mail twice.
	 */
	public final void SetReplied() {
		ClearForwarded();
		SetFlag(REPLIED, true);
		DataManager.TouchMail(this);
	}
	
	public final boolean IsAReply() {
		return GetFlag(IS_A_REPLY);
	}

	public final void ClearReplied() {
		SetFlag(REPLIED, false);
		DataManager.TouchMail(this);
	}

	public final void SetForwarded() {
		ClearReplied();
		SetFlag(FORWARDED, true);
		DataManager.TouchMail(this);
	}
	
	public final boolean IsAForward() {
		return GetFlag(IS_A_FORWARD);
	}

	public final void ClearForwarded() {
		SetFlag(FORWARDED, false);
		DataManager.TouchMail(this);
	}
	
	public final void SetDraft() {
		SetFlag(DRAFT, true);
		DataManager.TouchMail(this);
	}

	public final boolean IsDraft() {
		return GetFlag(DRAFT);
	}

	public final boolean FullyRead() {
		return GetFlag(FULLY_READ);
	}

	public final void SetFullyRead() {
		SetFlag(FULLY_READ, true);
		DataManager.TouchMail(this);
	}

	public final void ClearFullyRead() {
		SetFlag(FULLY_READ, false);
		DataManager.TouchMail(this);
	}

	public final void DontFetch() {
		SetFlag(DONT_FETCH, true);
		DataManager.TouchMail(this);
	}
	public final boolean ShouldFetch() {
		if (GetFlag(DONT_FETCH)) {
			return false;
		} else {
			return true;
		}
	}

	public final void SetFromService() {
		SetFlag(FROM_SERVICE, true);
		DataManager.TouchMail(this);
	}

	public final void SetSent() {
		SetFlag(SENT, true);
		DataManager.TouchMail(this);
	}
	public final boolean Sent() {
		return GetFlag(SENT);
	}
	public final void SetSaveCopy() {
		SetFlag(SAVE_COPY, true);
		DataManager.TouchMail(this);
	}
	public final boolean SaveCopy() {
		return GetFlag(SAVE_COPY);
	}

	public final void SetHasHeaders() {
		SetFlag(HAS_HEADERS, true);
		DataManager.TouchMail(this);
	}

	public final void ClearHasHeaders() {
		SetFlag(HAS_HEADERS, false);
		DataManager.TouchMail(this);
	}

	public final boolean HasHeaders() {
		return GetFlag(HAS_HEADERS);
	}

	public final void SetSendError() {
		SetFlag(SEND_ERROR, true);
		DataManager.TouchMail(this);
	}
	public final boolean HasAttachments() {
		return GetFlag(HAS_ATTACHMENTS);
	}
	
	public final int NumLinks() {
		return NumURLs();
	}

	/**
	 * Negative indices and indices at or above NumURLs return an empty string without calling
	 * GetURL.
	 */
	public final String GetLink(int linkNum) {
		if (linkNum < 0) {
			return "";
		}
		if (linkNum >= NumURLs()) {
			return "";
		}
		return GetURL(linkNum);
	}


	/**
	 * A null profile changes nothing and skips TouchMail. Slot 0 with an empty login blanks the
	 * sender identity and selects profile 0. Otherwise the profile's fields are copied.
	 */
	public final void SetAddressesFromProfile(MailProfile profile) {
		if(profile==null){
			return;
		}
		if(profile.GetSlot()==0 && StringUtils.isEmpty(profile.GetLogin())){
			SetProfile(0);
			SetFromName(0, "");
			SetFromAddress(0, "");
			SetReplyToName(0, "");
			SetReplyToAddress(0, "");
		} else {
			SetProfile(profile.GetSlot());
			
			SetFromName(0, profile.GetFromName());
			String addr = profile.GetFromAddress();
			// Only nonzero slots fall back to login@server; for example, login L on server S gives
			// L@S. Slot 0 keeps an empty address.
			if (StringUtils.isEmpty(addr)&&(profile.GetSlot()!=0)) {
				addr = profile.GetLogin() + '@' +profile.GetServer();
			}
			SetFromAddress(0, addr);
			
			SetReplyToName(0, profile.GetReplyToName());
			SetReplyToAddress(0, profile.GetReplyToAddress());
		}
		DataManager.TouchMail(this);
	}

	public final void SetBody(String body) {
		mBody = body;
	}

	/**
	 * Stores both the UID and the folder and index reference; WriteToStream tries the UID first
	 * and the reference second.
	 */
	public final void SetReplyOriginal(MailBody mail) {
		SetOriginalItemReference(mail.mUID);
		SetReference(mail);
		SetFlag(IS_A_REPLY, true);
		SetFlag(IS_A_FORWARD, false);
		DataManager.TouchMail(this);
	}
	
	public final void SetForwardOriginal(MailBody mail) {
		SetOriginalItemReference(mail.mUID);
		SetReference(mail);
		SetFlag(IS_A_REPLY, false);
		SetFlag(IS_A_FORWARD, true);
		DataManager.TouchMail(this);
	}	
	
	/**
	 * The unread count is invalidated when the READ bit differs. Device bits are then kept and the
	 * low six bits replaced: stored 0x4041 with server 0x0006 gives 0x4040 | 0x0006 = 0x4046.
	 * Server bits above 0x3F are dropped.
	 */
	public final void UpdateFlags(short serverFlags) {
		int savedFlags = GetFlags();
		if ((serverFlags & READ) !=
			(savedFlags & READ)) {
			if (mFolder != null) {
				mFolder.InvalidateNumUnread();
			}
		}

		savedFlags &= DEVICE_FLAGS_MASK;	//mask the server-based flags
		savedFlags |= serverFlags & SERVICE_FLAGS_MASK;	//reset with supplied values
		SetFlags(savedFlags);
		DataManager.TouchMail(this);
	}
	
	/**
	 * The low eight bits are the six service flags plus HAS_HEADERS and SEND_ERROR.
	 */
	public final short GetMaskedFlags() {
		return (short) (GetFlags() & 0xFF);
	}
	
	/**
	 * Unlike most setters here, this does not call TouchMail.
	 */
	public final void IsValid(boolean isValid) {
		SetFlag(IS_VALID, isValid);
	}
	
	public final boolean IsValid() {
		return GetFlag(IS_VALID);
	}
	
	/**
	 * Pending mBody wins. Otherwise the text comes from attachment 0, but only when
	 * IsBodyAttachment(0) accepts it; all other cases return "".
	 */
	public final String GetBody() {
		if (mBody != null) {
			return mBody;
		}
		if (!IsBodyAttachment(0)) {
			return "";
		}
		Attachment[] attachments = GetAttachments();
		return attachments[0].flattenText();
	}
	
	/**
	 * Uses two passes: count non-body parts, allocate exactly that many, then fill. Null input
	 * returns null, and an all-body vector returns a zero-length array.
	 */
	public final static Attachment[] PruneAttachments(Vector attachments) {
		int i, j;
		Attachment a;
		if (attachments == null) {
			return null;
		}
		i = 0;
		int sz = attachments.size();
		for (j = 0; j < sz; j++) {
			a = (Attachment) attachments.elementAt(j);
			if (!a.IsBody()) {
				i++;
			}
		}
		Attachment[] result = new Attachment[i];
		if (i == 0) {
			return result;
		}
		i = 0;
		for (j = 0; j < sz; j++) {
			a = (Attachment) attachments.elementAt(j);
			if (!a.IsBody()) {
				result[i++] = a;
			}
		}
		return result;
	}
	
	/**
	 * Only index 0 can be the body, and it needs a transcoded type starting with "text/" and an
	 * empty name. For example, "text/plain" with name "" is true, while "text/plain" named
	 * "notes.txt" is false.
	 */
	public final boolean IsBodyAttachment(int attachNum) {
		if (attachNum != 0) {
			return false;
		}
		Attachment attachments[] = GetAttachments();
		if (attachments == null || attachments.length < 1) {
			return false;
		}
		boolean result = false;
		String type = attachments[attachNum].mTranscodedMIMEType;
		if (!type.startsWith("text/")) {
			return false;
		}
		type = attachments[attachNum].mName;
		if (StringUtils.isEmpty(type)) {
			result = true;
		}
		return result;
	}

	/**
	 * True only for an original type of application/applefile, compared case-insensitively.
	 */
	public final boolean IgnoreAttachment(int i) {
		String orig = GetAttachmentOriginalType(i);
		String trans = GetAttachmentTranscodedType(i);
		if (orig.equalsIgnoreCase("application/applefile")) {
			return true;
		}
		return false;
	}

	/**
	 * Constructs a new Attachment for every index on each call, so callers inside loops rebuild
	 * the whole array every time.
	 */
	public final Attachment[] GetAttachments() {
		Attachment[] result = new Attachment[NumAttachments()];
		int i, n;
		for (i = 0, n = NumAttachments(); i < n; i++) {
			result[i] = new Attachment(this, i);
		}
		return result;
	}
	
	/**
	 * Uses the first from name, then the first from address; with no from addresses it returns app
	 * string 40.
	 */
	public final String GetFrom() {
		if (NumFromAddresses() < 1) {
			return Email.GetInstance().getString(40);
		}
		String item = GetFromName(0);
		if (StringUtils.isEmpty(item)) {
			item = GetFromAddress(0);
		}
		return item;
	}
	
	/**
	 * Tries the first To name, then the To address, then the first CC name and address, and
	 * finally app string 40.
	 */
	public final String GetTo() {
		String item;

		if (NumToAddresses() >= 1) {
			item = GetToName(0);
			if (!StringUtils.isEmpty(item)) {
				return item;
			}
			item = GetToAddress(0);
			if (!StringUtils.isEmpty(item)) {
				return item;
			}
		} 
		if (NumCCAddresses() >= 1) {
			item = GetCCName(0);
			if (!StringUtils.isEmpty(item)) {
				return item;
			}
			item = GetCCAddress(0);
			if (!StringUtils.isEmpty(item)) {
				return item;
			}
		}
		return Email.GetInstance().getString(40);
	}

	public final String GetDateHeader() {
		return EmailUtils.ParseHeader("Date", GetHeader());
	}


	public final void SetDateToNow() {
		SetDate(EmailUtils.GetUnixTime());
		DataManager.TouchMail(this);
	}
	
	public final void FlattenForSend(Attachment[] attachments) {
		int i, j, estimatedSize;
		byte b[];
		
		/*
		 * Estimate the size of the flattened message
		 */
		estimatedSize = 1;
		// The fixed allowance adds up to 238, so the estimate starts at 239 before the subject
		// length is added.
		estimatedSize += 38 + 11 + 26 + 33 + 61 + 19 + 50;
		estimatedSize += GetSubject().length();
		
		int m = NumFromAddresses();
		// Each non-empty address list adds a fixed 7 (From) or 5 (To, CC), plus address length,
		// name length and 4 for each entry; one To entry "a@b" named "Al" adds 5+3+2+4 = 14.
		if (m > 0) {
			estimatedSize += 7;
			for (i = 0; i < m; i++) {
				estimatedSize += GetFromAddress(i).length() + 
					GetFromName(i).length() + 4;
			}
		}
		m = NumToAddresses();
		if (m > 0) {
			estimatedSize += 5;
			for (i = 0; i < m; i++) {
				estimatedSize += GetToAddress(i).length() + 
					GetToName(i).length() + 4;
			}
		}
		m = NumCCAddresses();
		if (m > 0) {
			estimatedSize += 5;
			for (i = 0; i < m; i++) {
				estimatedSize += GetCCAddress(i).length() + 
					GetCCName(i).length() + 4;
			}
		}
		/*
		 * Got sender data; stamp the send time
		 */
		 SetDate(EmailUtils.GetUnixTime());
		
		SetFlag(IS_VALID, true);
		// Judged on the caller's array before the body is prepended, so a body-only message does
		// not get HAS_ATTACHMENTS.
		if (attachments.length > 0) {
			SetFlag(HAS_ATTACHMENTS, true);
		}
		if (!StringUtils.isEmpty(mBody)) {
			// there is body text! Put it in as the first elt of attachments
			Attachment[] newarray = new Attachment[attachments.length+1];
			// The body goes at index 0, the only index IsBodyAttachment examines.
			newarray[0] = Attachment.NewTextAttachment(mBody);
			System.arraycopy(attachments, 0, newarray, 1,
				attachments.length);
			attachments = newarray;
			SetFlag(NONBLANK_BODY, true);
		}
		
		/*
		 * Update the attachment records
		 */
		for (i = 0; i < attachments.length; i++) {
			/*
			 * Estimate attachment header size if > 1 attachment
			 */
			if (attachments.length != 1) {
				// Applies only when there is not exactly one part. Part 0 adds 25+63+40+33 = 161,
				// and each later part adds 122 plus the lengths of its original type and name.
				estimatedSize += 25;
				if (i == 0) {
					estimatedSize += 63 + 40 + 33;
				} else {
					estimatedSize += 16 +
						attachments[i].mOriginalMIMEType.length() +
						35 + 46 + attachments[i].mName.length();
				}
			}
			// Each part's bytes become a new attachment record, and its metadata is written at the
			// same index; original and transcoded sizes both equal the byte length.
			b = attachments[i].GetBytes();
			SetAttachmentName(i, attachments[i].mName);
			SetAttachmentOriginalType(i, attachments[i].mOriginalMIMEType);
			SetAttachmentTranscodedType(i, attachments[i].mTranscodedMIMEType);
			SetAttachmentOriginalSize(i, b.length);
			SetAttachmentTranscodedSize(i, b.length);
			SetAttachmentPartID(i, attachments[i].mPartID);
			SetIsPhoto(i, attachments[i].mIsPhoto);
			if (attachments[i].mPhotoReference != null) {
				SetPhotoReference(i, attachments[i].mPhotoReference.getUid());
			} else {
				SetPhotoReference(i, 0);
			}
			j = DataManager.AddAttachmentRecord(b);
			SetAttachmentUID(i, j);
			// Text parts count at raw size; others are scaled by 78/57, so 570 bytes count as
			// 570*78/57 = 780.
			if (attachments[i].mOriginalMIMEType.startsWith("text/")) {
				estimatedSize += b.length;
			} else {
				estimatedSize += b.length * 78/57;
			}
		}
		SetSize(estimatedSize);
		DataManager.TouchMail(this);
		// Cleared last, so GetBody now reads the flattened attachment 0.
		mBody = null;
	}

	/**
	 * Compares the first from address, case-insensitively, with each non-null profile's from
	 * address and display string; a null address returns false.
	 */
	boolean IsFromMe(){
		String from = GetFromAddress(0);
		if(from==null){
			return false;
		}
		int i;
		int n = MailPrefs.MaxProfiles();
		MailProfile mp;
		for(i=0;i<n;i++){
			mp = MailPrefs.GetProfile(i);
			if(mp!=null){
				if(from.equalsIgnoreCase(mp.GetFromAddress())){
					return true;
				}
				if(from.equalsIgnoreCase(mp.GetDisplayString())){
					return true;
				}
			}
		}
		return false;
	}
	
	/* dump contents of a mail to terminal window.  For debug only */
	
	public void Dump() {
		String dateString;
		int i;
		int n;

		EmailUtils.Println(0, "MailBody: " + GetCurrentFolder() + ":" + 
			GetCurrentIndex());
		EmailUtils.Println(0, "  Subject: " + GetSubject());
		EmailUtils.Println(0, "  From: " + GetFrom());
		dateString = GetDateHeader();
		if (dateString != null) {
			EmailUtils.Println(0, "  Date: " + dateString);
		}
		EmailUtils.Println(0, "  Size: " + StringUtils.makeSizeString(GetSize()));
		EmailUtils.Println(0, "  Flags: " + GetFlags());
		EmailUtils.Println(0, "  Time: " + GetDate());
		
		Attachment attachments[] = GetAttachments();
		for (i = 0, n = NumAttachments(); i < n; i++) {
			EmailUtils.Println(0, "  Attachment " + i);
			EmailUtils.Println(0, "    name = " + GetAttachmentName(i) + 
				", orig type = " + GetAttachmentOriginalType(i) + 
				", size = " + GetAttachmentOriginalSize(i));
			// UIDs, transcoded data and photo references are printed only for fully read messages.
			if (FullyRead()) {
				EmailUtils.Println(0, "    uid = " + GetAttachmentUID(i));
				EmailUtils.Println(0, "    part id = " + GetAttachmentPartID(i));
				EmailUtils.Println(0, "    style uid = " + GetStyleUID(i));
				EmailUtils.Println(0, "    transcoded type = "
						+ GetAttachmentTranscodedType(i)
						+ ", size = "
						+ GetAttachmentTranscodedSize(i));
				// The printed length counts chars decoded with the default charset, which can
				// differ from the byte count.
				String s = new String(DataManager.GetAttachmentData(attachments[i]));
				EmailUtils.Println(0, "    actual size = " +
					s.length());
				int photoRef = GetPhotoReference(i);
				if(photoRef != 0){
					EmailUtils.Println(0, "    photo reference = " + 
						GetPhotoReference(i));
				}
			}
		}
	}
	
	public final void SetProfile(MailProfile profile) {
		SetProfile(profile.GetSlot());
	}


	public void TouchLastAccess() {
		SetLastAccess(EmailUtils.GetUnixTime());
	}

	
/**
 * Returns false with no reply-to addresses and true when the reply-to and from counts differ;
 * otherwise it compares pairs index by index, so a single identical pair gives false.
 */
public boolean HasReplyTo() {
	int num_reply_to, num_from, i;
	
	num_reply_to = NumReplyToAddresses();
	if (num_reply_to == 0) {
		return false;
	}
	num_from = NumFromAddresses();
	if (num_reply_to != num_from){
		return true;
	}
	for (i = 0; i < num_reply_to; i++){
		if (!GetFromAddress(i).equalsIgnoreCase(GetReplyToAddress(i))) {
			return true;
		}
	}
	return false;
	
}


/* dump a string as a UTF-8 quoted-printable encoded word */

private final void dumputf(String s) {
	byte values[];
	int i, v;
	char c;
	String hexdigits = "0123456789ABCDEF";
	
	values = s.getBytes();
	EmailUtils.Print(0, "=?UTF-8?Q?");
	for (i = 0; i < values.length; ++i) {
		v = values[i] & 0xFF;
		c = (char) v;
		if (c > ' ' && c < 0x7F && c != ' ') {
			EmailUtils.Print(0, c);
		} else {
			EmailUtils.Print(0, "=" + hexdigits.charAt((c >> 4) & 0xF) + hexdigits.charAt(c & 0xF));
		}
	}
	EmailUtils.Print(0, "?=");
}


/* dump mail address (with name if available) */

private final void dumpAddress(int i, int max, String name, String adr) {
	// With an empty name the address is printed once bare and again in angle brackets; entries are
	// joined by a comma and line break, and the last ends with a newline.
	if (name.equals("")) {
		EmailUtils.Print(0, adr);
	} else {
		dumputf(name);
	}
	EmailUtils.Print(0, " <" + adr + '>');
	if (i != max - 1) {
		EmailUtils.Println(0, ",");
		EmailUtils.Print(0," ");
	} else {
		EmailUtils.Println(0, "");
	}
}


/* dump contents into 822 format */

public void dump822() {
	String dateString;
	TextStyle style;
	char c;
	int i;
	int n, j, w;

	Date reportedDate = new Date(GetDate());
	/* use the English locale for the date formats */
	reportedDate.setLocale("en_US");
	
	/* determine a nominal sender */
	
	String from = "";
	String id = "";
	String hexdigits = "0123456789ABCDEF";
	
	if (NumFromAddresses() > 0) {			
		from = GetFromAddress(0);
	}
	// A fixed placeholder keeps the envelope line well formed when there is no sender address.
	if (from.equals("")) {
		from = "xxx@yyy";
	}
	EmailUtils.Println(0, "From " + from + ' ' + DateFormat.withFormat("EEE MMM d H:mm:ss yyyy", reportedDate));
	n = NumFromAddresses();
	if (n > 0) {
		EmailUtils.Print(0, "From: ");
		for (i = 0; i < n; i++) {
			dumpAddress(i, n, GetFromName(i), GetFromAddress(i));
		}
	}
	n = NumToAddresses();
	if (n > 0) {
		EmailUtils.Print(0, "To: ");
		for (i = 0; i < n; i++) {
			dumpAddress(i, n, GetToName(i), GetToAddress(i));
		}
	}
	n = NumCCAddresses();
	if (n > 0) {
		EmailUtils.Print(0, "Cc: ");
		for (i = 0; i < n; i++) {
			dumpAddress(i, n, GetCCName(i), GetCCAddress(i));
		}
	}
	
	/* dump subject */
	
	EmailUtils.Print(0, "Subject: ");
	dumputf(GetSubject());
	EmailUtils.Println(0, "");
	
	/* dump date */
	
	dateString = GetDateHeader();
	// The Date line from the stored header is preferred, and GetDate is formatted only when the
	// header has none.
	if (dateString != null) {
		EmailUtils.Println(0, "Date: " + dateString);
	} else {
		EmailUtils.Println(0, "Date: " + DateFormat.withFormat("EEE, d MMM yyyy H:mm:ss z", reportedDate));
	}
	
	/* dump message id */
	
	id = GetMessageID();
	if (!id.equals("")) {
		EmailUtils.Println(0, "Message-ID: " + id);
	}
	
	/* dump MIME info */
	
	EmailUtils.Println(0, "MIME-Version: 1.0");
	EmailUtils.Println(0, "Content-type: multipart/mixed; boundary=\"abcdef\"");
	EmailUtils.Println(0, "");
	
		/* dump attachments */
	
	for (i = 0, n = NumAttachments(); i < n; i++) {
		Attachment attachment = Attachment.Clone(this, i);
		style = DataManager.getTextStyle(attachment);
		EmailUtils.Println(0, "--abcdef");
		if (style != null) {
			EmailUtils.Println(0, "Content-type: multipart/related; boundary=\"qwertyuiop\"");
			EmailUtils.Println(0, "");
			EmailUtils.Println(0, "--qwertyuiop");
		}
		String name = attachment.mName;
		boolean is_text = attachment.mTranscodedMIMEType.startsWith("text/");
		String type = attachment.mTranscodedMIMEType;
		if (type.equals("")) {
			type = "application/x-unknown";
		}
		if (!name.equals("")) {
			name = "; name=\"" + name + '"';
		}
		EmailUtils.Println(0, "Content-type: " + type + "; charset=utf-8" + name);
		EmailUtils.Println(0, "Content-transfer-encoding: quoted-printable");
		EmailUtils.Println(0, "");
		// w tracks the output column: once it exceeds 60 a soft "=" break is written. A CR in a
		// text part becomes a real line break and resets w. Control bytes, '=' and a space at
		// column 0 are written as =XX and cost 3 columns.
		w = 0;
		for (j = 0; j < attachment.mData.length; j++) {
			c = (char) (attachment.mData[j] & 0xFF);
			if (c == '\r' && is_text) {
				EmailUtils.Println(0, "");
				w = 0;
				continue;
			}
			if (w > 60) {
				EmailUtils.Println(0, "=");
				w = 0;
			}
			if (c >= ' ' && c < 0x7F && c != '=' && !(w == 0 && c == ' ')) {
				EmailUtils.Print(0, c);
				++w;
			} else {
				EmailUtils.Print(0, "=" + hexdigits.charAt((c >> 4) & 0xF) + hexdigits.charAt(c & 0xF));
				w += 3;
			}
		}
		EmailUtils.Println(0, "");
		
		/*
		 * Dump text styles if they exist
		 */
		
		if (style != null) {
			EmailUtils.Println(0, "--qwertyuiop");
			EmailUtils.Println(0, "Content-type: application/x-danger-markup");
			EmailUtils.Println(0, "");
			style.describe();
			EmailUtils.Println(0, "--qwertyuiop--");
			EmailUtils.Println(0, "");
		}
	}
	EmailUtils.Println(0, "--abcdef--");
	EmailUtils.Println(0, "");
}


	/**
	 * New messages start on profile 0.
	 */
	public MailBody() {
		super();
		SetProfile(0);
	}

	/**
	 * Rebuilt from stored bytes and marked valid; attachment records are dropped when the message
	 * is not fully read, and a null folder is logged together with a hex dump of the data.
	 */
	public MailBody(byte[] data) {
		super(data);
		AssignSubjectPrefix();
		IsValid(true);
		if (!FullyRead()) {
			DataManager.RemoveAttachments(this);
		}
		if (GetCurrentFolder() == null) {
			EmailUtils.Println(0, "Mail DataStore Corruption!!!!!  GetCurrentFolder() returned null!!!!!");
			DEBUG.hexDump(data, 0, true, false);
		}
	}

}
