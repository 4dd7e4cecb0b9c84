package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stands in for the phone's network service: an account's mail (folders of messages, numbered
 * by one counter per account) kept in the file "mail" of the account, and the mail protocol the
 * Email app speaks (apps.email.MailTransaction, class 4, and ProfileTransaction, class 9). Mail
 * sent to an address whose name part is one of the service's accounts is put in that account's
 * Inbox, and its signed-in devices are told of it; the service sends no mail elsewhere. An
 * account's outside mail accounts (profiles of slot 1 and up) are checked by signing in to their
 * servers, and "Fetch Mail" (19) brings their new mail in, through Jakarta Mail (POP3, IMAP).
 */
class MailBox
{
	static final int kClassMail = 4;
	static final int kClassProfile = 9;
	/** The mail protocol versions the service speaks; it writes the highest. */
	static final int kMinVersion = 8;
	static final int kMaxVersion = 10;
	static final int kProfileVersion = 6;
	/** Storage the service grants each account, in bytes. */
	static final int kQuota = 4 * 1024 * 1024;

	// MailTransaction commands
	static final int kCreateFolder = 1;
	static final int kDeleteFolder = 2;
	static final int kEmptyFolder = 3;
	static final int kDeleteMessages = 4;
	static final int kMoveMessages = 5;
	static final int kRenameFolder = 6;
	static final int kSetFlags = 7;
	static final int kQuotaRequest = 8;
	static final int kSetManyFlags = 9;
	static final int kRetireTempID = 17;
	static final int kMessagePart = 18;
	static final int kPopFetch = 19;
	static final int kGetMessages = 20;
	static final int kGetNewMail = 21;
	static final int kGetTempIDs = 22;
	static final int kSendMessage = 23;
	static final int kPing = 24;
	static final int kMessageList = 25;
	static final int kFullHeader = 26;
	static final int kRetireTempIDs = 27;
	static final int kNegotiate = 28;
	static final int kNewMailAlert = 33;
	static final int kFullHeaderAnswer = 65;
	static final int kMessage = 66;
	static final int kMessageHeader = 67;
	static final int kMovedMessages = 68;
	static final int kNewMailDone = 69;
	static final int kSentMessage = 70;
	static final int kTempIDList = 71;

	// ProfileTransaction commands
	static final int kProfileVersionCommand = 1;
	static final int kProfileEdit = 2;
	static final int kProfileDelete = 3;
	static final int kProfileUpdateAll = 5;
	static final int kProfileGeneral = 6;
	/** Flags of a profile (apps.email.MailProfile), and the Email app's number of profiles. */
	static final int kProfileSuspended = 0x01;
	static final int kProfileRemoveMail = 0x02;
	static final int kProfileValid = 0x04;
	static final int kProfileVerifying = 0x10;
	static final int kProfiles = 4;
	/** The Email app's protocols in its popup's order (auto_detect tries each), and Jakarta Mail's. */
	static final String[] kProtocols = { "POP/SSL", "pop3s", "POP/APOP", "pop3", "POP", "pop3", "IMAP/SSL", "imaps", "IMAP", "imap" };

	/** Service flags of a message (apps.email.MailBody). */
	static final int kRead = 1;
	static final int kServiceFlags = 0x3f;

	private NetService mService;
	private File mFile;
	private int mNextIndex = 1;
	/** Folders in order: { String name, Vector of Mail }. */
	private Vector mFolders = new Vector();
	/** Device temporary index -> { folder, Integer index } where the service put that mail. */
	private Hashtable mTempIDs = new Hashtable();
	/** The default account slot and GeneralMailInfo body the device last sent, null before. */
	private byte[] mGeneralInfo;
	/** The account's own profile (slot 0) as the device last edited it, if it has; "profile1" to "profile3" the outside ones. */
	private File mOwnProfile;

	MailBox(NetService service, File file) throws IOException
	{
		mService = service;
		mFile = file;
		mOwnProfile = new File(file.getParentFile(), "profile");
		if (file.exists())
			load();
	}

	static class Mail
	{
		int mIndex;
		String mMessageID;
		int mDate;
		int mSentDate;
		int mFlags;
		String mSubject;
		String[] mFrom;
		String[] mReplyTo;
		Vector mTo = new Vector();
		Vector mCc = new Vector();
		String mBody;
		/** Attachments: { name, MIME type, byte[] data }. */
		Vector mParts = new Vector();

		Mail copy()
		{
			Mail m = new Mail();

			m.mMessageID = mMessageID;
			m.mDate = mDate;
			m.mSentDate = mSentDate;
			m.mFlags = mFlags;
			m.mSubject = mSubject;
			m.mFrom = mFrom;
			m.mReplyTo = mReplyTo;
			m.mTo = mTo;
			m.mCc = mCc;
			m.mBody = mBody;
			m.mParts = mParts;
			return m;
		}

		byte[] bodyBytes()
		{
			try {
				return mBody.getBytes("UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				return mBody.getBytes();
			}
		}

		int size()
		{
			int size = bodyBytes().length;

			for (int i = 0; i < mParts.size(); i++)
				size += ((byte[]) ((Object[]) mParts.elementAt(i))[2]).length;
			return size;
		}

		/**
		 * The header lines, as a mail reader shows them in full.
		 */
		String header()
		{
			SimpleDateFormat f = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			return "From: " + address(mFrom) + "\r\n"
				+ "To: " + addresses(mTo) + "\r\n"
				+ (mCc.isEmpty() ? "" : "Cc: " + addresses(mCc) + "\r\n")
				+ "Subject: " + mSubject + "\r\n"
				+ "Date: " + f.format(new Date(mSentDate * 1000L)) + "\r\n"
				+ "Message-ID: " + mMessageID + "\r\n";
		}

		static String address(String[] a)
		{
			return (a[0].length() > 0) ? a[0] + " <" + a[1] + ">" : a[1];
		}

		static String addresses(Vector v)
		{
			StringBuffer b = new StringBuffer();

			for (int i = 0; i < v.size(); i++) {
				if (i > 0)
					b.append(", ");
				b.append(address((String[]) v.elementAt(i)));
			}
			return b.toString();
		}
	}

	void received(Session s, Block b) throws IOException
	{
		synchronized (mService) {
			if (b.mID == kClassProfile)
				profile(s, b);
			else
				mail(s, b);
		}
	}

	private void profile(Session s, Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		int command = in.readShort();

		switch (command) {
		case kProfileVersionCommand:
			{
				Block r = new Block(kClassProfile, kProfileVersion);

				r.body().writeShort(kProfileVersionCommand);
				r.body().writeShort(Math.min(in.readShort(), kProfileVersion));
				s.send(r);
			}
			break;

		case kProfileUpdateAll:
			{
				Block r = new Block(kClassProfile, kProfileVersion);
				ObjectOutputStream o = r.body();

				Vector outside = new Vector();

				for (int slot = 1; slot < kProfiles; slot++) {
					if (profile(slot).exists())
						outside.addElement(Files.readAllBytes(profile(slot).toPath()));
				}
				o.writeShort(kProfileUpdateAll);
				if (mGeneralInfo != null)
					o.writeBytes(mGeneralInfo);
				else {
					// slot 0 and the Email app's own defaults (GeneralMailInfo, format 2): quote
					// replies and keep copies (flags 16 and 1), a week before old mail goes
					o.writeShort(0);
					o.writeShort(17);
					o.writeInt(7 * 24 * 60 * 60);
					o.writeInt(0);
					o.writeString("");
					o.writeString("ISO-8859-1");
					o.writeInt(0);
				}
				// the account's own profile (slot 0), as the device last edited it, else with the
				// account's address as its From; then the outside mail accounts kept
				o.writeShort(1 + outside.size());
				if (mOwnProfile.exists())
					o.writeBytes(Files.readAllBytes(mOwnProfile.toPath()));
				else {
					o.writeShort(0);
					o.writeShort(kProfileValid);
					o.writeString("");	// server
					o.writeInt(110);
					o.writeString(s.mUser);
					o.writeString("");	// password
					o.writeString("Inbox");
					o.writeString("");	// From name
					o.writeString(s.mUser + '@' + s.mHost);
					for (int i = 0; i < 5; i++)
						o.writeString("");	// reply-to name and address, signature, copy address, protocol
				}
				for (int i = 0; i < outside.size(); i++)
					o.writeBytes((byte[]) outside.elementAt(i));
				o.writeShort(0);	// outside mail services: none
				s.send(r);
			}
			break;

		case kProfileGeneral:
			mGeneralInfo = Block.rest(in);
			save();
			break;

		case kProfileEdit:
			{
				// a profile is checked and kept: the account's own (slot 0) is valid; an outside
				// mail account is when its server lets it sign in
				Block r = new Block(kClassProfile, kProfileVersion);
				ObjectOutputStream o = r.body();
				int slot = in.readShort();
				int flags = in.readShort() & ~(kProfileValid | kProfileVerifying);
				byte[] rest = Block.rest(in);
				Store store = (slot == 0) ? null : signIn(fields(new ObjectInputStream(new ByteArrayInputStream(rest))));

				if (slot == 0 || store != null)
					flags |= kProfileValid;
				close(store);
				o.writeShort(kProfileEdit);
				o.writeShort(slot);
				o.writeShort(flags);
				o.writeBytes(rest);
				s.send(r);
				FileOutputStream f = new FileOutputStream(profile(slot));
				ObjectOutputStream p = new ObjectOutputStream(f);

				p.writeShort(slot);
				p.writeShort(flags);
				p.writeBytes(rest);
				f.close();
			}
			break;

		case kProfileDelete:
			{
				int slot = in.readShort();

				profile(slot).delete();
				new File(profile(slot) + ".fetched").delete();
			}
			break;

		default:
			// edit flags (4): the Email app sends none
			break;
		}
	}

	private void mail(Session s, Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		int command = in.readShort();

		switch (command) {
		case kNegotiate:
			{
				Block r = reply(kNegotiate);

				r.body().writeShort(kMinVersion);
				r.body().writeShort(kMaxVersion);
				s.send(r);
			}
			break;

		case kQuotaRequest:
			{
				Block r = reply(kQuotaRequest);

				r.body().writeInt(kQuota);
				s.send(r);
			}
			break;

		case kPing:
			s.send(reply(kPing));
			break;

		case kGetTempIDs:
			{
				Block r = reply(kTempIDList);
				ObjectOutputStream o = r.body();

				o.writeShort(mTempIDs.size());
				for (Enumeration e = mTempIDs.keys(); e.hasMoreElements(); ) {
					Integer id = (Integer) e.nextElement();
					Object[] spec = (Object[]) mTempIDs.get(id);

					o.writeInt(id.intValue());
					o.writeString((String) spec[0]);
					o.writeInt(((Integer) spec[1]).intValue());
				}
				s.send(r);
			}
			break;

		case kRetireTempID:
			mTempIDs.remove(Integer.valueOf(in.readInt()));
			save();
			break;

		case kRetireTempIDs:
			for (int n = in.readShort(); n > 0; n--)
				mTempIDs.remove(Integer.valueOf(in.readInt()));
			save();
			break;

		case kGetNewMail:
			newMail(s, in);
			break;

		case kGetMessages:
			for (int n = in.readShort(); n > 0; n--) {
				String folder = in.readString();
				Mail m = find(folder, in.readInt());

				if (m != null)
					s.send(message(folder, m));
			}
			break;

		case kFullHeader:
			{
				String folder = in.readString();
				int index = in.readInt();
				int refCon = in.readInt();
				Mail m = find(folder, index);

				if (m != null) {
					Block r = reply(kFullHeaderAnswer);
					ObjectOutputStream o = r.body();

					o.writeString(folder);
					o.writeInt(index);
					o.writeInt(refCon);
					o.writeShort(0);	// kind 0: text
					o.writeString(m.header());
					s.send(r);
				}
			}
			break;

		case kMessagePart:
			{
				Mail m = find(in.readString(), in.readInt());
				int part = in.readInt();
				int refCon = in.readInt();

				// part ids count from 1; part 1 is the body
				if (m != null && part >= 1 && part <= m.mParts.size() + 1) {
					Block r = reply(kMessagePart);
					ObjectOutputStream o = r.body();

					o.writeInt(refCon);
					o.writeShort(0);
					if (part == 1) {
						o.writeBinary(m.bodyBytes());
						o.writeString("text/plain");
					} else {
						Object[] p = (Object[]) m.mParts.elementAt(part - 2);

						o.writeBinary((byte[]) p[2]);
						o.writeString((String) p[1]);
					}
					o.writeShort(0);	// no attributes
					s.send(r);
				}
			}
			break;

		case kSendMessage:
			send(s, in, b.mVersion);
			break;

		case kCreateFolder:
			folder(in.readString(), true);
			save();
			break;

		case kDeleteFolder:
			{
				Object[] f = entry(in.readString());

				if (f != null)
					mFolders.removeElement(f);
				save();
			}
			break;

		case kEmptyFolder:
			{
				Vector f = folder(in.readString(), false);

				if (f != null)
					f.removeAllElements();
				save();
			}
			break;

		case kDeleteMessages:
			{
				String folder = in.readString();

				for (int n = in.readShort(); n > 0; n--)
					remove(folder, in.readInt());
				save();
			}
			break;

		case kMoveMessages:
			move(s, in);
			break;

		case kRenameFolder:
			{
				Object[] f = entry(in.readString());
				String to = in.readString();

				if (f != null)
					f[0] = to;
				save();
			}
			break;

		case kSetFlags:
			{
				Mail m = find(in.readString(), in.readInt());
				int flags = in.readShort();

				if (m != null)
					m.mFlags = flags & kServiceFlags;
				save();
			}
			break;

		case kSetManyFlags:
			{
				String folder = in.readString();
				int flags = in.readShort();
				int mask = in.readShort();

				for (int n = in.readShort(); n > 0; n--) {
					Mail m = find(folder, in.readInt());

					if (m != null)
						m.mFlags = ((m.mFlags & ~mask) | (flags & mask)) & kServiceFlags;
				}
				save();
			}
			break;

		case kMessageList:
			messageList(s, in);
			break;

		case kPopFetch:
			for (int slot = 1; slot < kProfiles; slot++) {
				if (profile(slot).exists())
					fetch(slot);
			}
			break;

		default:
			System.err.println("netservice: mail command " + command + " is not served here");
			break;
		}
	}

	private static Block reply(int command) throws IOException
	{
		Block r = new Block(kClassMail, kMaxVersion);

		r.body().writeShort(command);
		return r;
	}

	/**
	 * Headers (67) of the mail newer than the highest index the device gave for each folder it
	 * named (of every folder when it named none), then 69.
	 */
	private void newMail(Session s, ObjectInputStream in) throws IOException
	{
		Hashtable highest = new Hashtable();

		int named = in.readShort();

		for (int n = named; n > 0; n--) {
			String folder = in.readString().toLowerCase();

			highest.put(folder, Integer.valueOf(in.readInt()));
		}
		for (int i = 0; i < mFolders.size(); i++) {
			Object[] f = (Object[]) mFolders.elementAt(i);
			Integer from = (Integer) highest.get(((String) f[0]).toLowerCase());
			Vector mails = (Vector) f[1];

			if (from == null && named > 0)
				continue;
			for (int j = 0; j < mails.size(); j++) {
				Mail m = (Mail) mails.elementAt(j);

				if (from == null || m.mIndex > from.intValue())
					s.send(header((String) f[0], m));
			}
		}

		Block r = reply(kNewMailDone);

		r.body().writeShort(0);
		s.send(r);
	}

	/**
	 * The device's list of what it holds: mail it holds that the service no longer has is
	 * deleted on the device (4).
	 */
	private void messageList(Session s, ObjectInputStream in) throws IOException
	{
		for (int n = in.readShort(); n > 0; n--) {
			String folder = in.readString();
			Vector gone = new Vector();

			for (int m = in.readShort(); m > 0; m--) {
				int index = in.readInt();

				if (index > 0 && find(folder, index) == null)
					gone.addElement(Integer.valueOf(index));
			}
			if (!gone.isEmpty()) {
				Block r = reply(kDeleteMessages);
				ObjectOutputStream o = r.body();

				o.writeString(folder);
				o.writeShort(gone.size());
				for (int i = 0; i < gone.size(); i++)
					o.writeInt(((Integer) gone.elementAt(i)).intValue());
				s.send(r);
			}
		}
	}

	/**
	 * Moves mail between folders; each gets a new index, answered by 68 (temporary index -> new
	 * index) and kept among the temporary ids until the device retires them.
	 */
	private void move(Session s, ObjectInputStream in) throws IOException
	{
		String from = in.readString();
		String to = in.readString();
		int n = in.readShort();
		Block r = reply(kMovedMessages);
		ObjectOutputStream o = r.body();

		o.writeString(from);
		o.writeString(to);
		o.writeShort(n);
		for (int i = 0; i < n; i++) {
			int original = in.readInt();
			int temp = in.readInt();
			Mail m = remove(from, original);
			int index = 0;

			if (m != null) {
				index = mNextIndex++;
				m.mIndex = index;
				folder(to, true).addElement(m);
				mTempIDs.put(Integer.valueOf(temp), new Object[] { to, Integer.valueOf(index) });
			}
			o.writeInt(temp);
			o.writeInt(index);
		}
		save();
		s.send(r);
	}

	/**
	 * A mail the device sends (apps.email.MailBody.WriteToStream at the block's version): it goes
	 * to the Inbox of each recipient that is an account here, and a copy to the folder the device
	 * names (Sent, or Drafts for a draft, which is not sent); 70 answers.
	 */
	private void send(Session s, ObjectInputStream in, int version) throws IOException
	{
		Mail m = new Mail();
		int ref = in.readInt();

		m.mSentDate = (version >= 8) ? in.readInt() : now();
		if (version >= 9)
			in.readShort();	// profile
		m.mFrom = new String[] { in.readString(), in.readString() };
		// the device leaves the sender of its own account to the service
		if (m.mFrom[1].length() == 0)
			m.mFrom = new String[] { m.mFrom[0], s.mUser + '@' + s.mHost };
		m.mReplyTo = new String[] { in.readString(), in.readString() };
		if (m.mReplyTo[1].length() == 0)
			m.mReplyTo = m.mFrom;
		m.mSubject = in.readString();
		readAddresses(in, m.mTo);
		readAddresses(in, m.mCc);

		Vector bcc = new Vector();

		readAddresses(in, bcc);
		if (version >= 9)
			in.readShort();

		Vector forwarded = new Vector();

		for (int n = in.readShort(); n > 0; n--) {
			int partID = in.readShort();

			if (partID != 0) {
				forwarded.addElement(Integer.valueOf(partID));
				continue;
			}

			String type = in.readString();

			if (type.startsWith("image") && in.readInt() != 0) {
				// a photo gallery reference: the picture stays on the device
				m.mParts.addElement(new Object[] { "photo", type, new byte[0] });
				continue;
			}
			m.mParts.addElement(new Object[] { in.readString(), type, in.readBinary() });
		}

		int refKind = in.readShort();
		Mail original = null;

		if (refKind == 1 || refKind == 2)
			original = find(in.readString(), in.readInt());
		for (int i = 0; i < forwarded.size(); i++) {
			int part = ((Integer) forwarded.elementAt(i)).intValue();

			// part ids count from 1, the body first
			if (original != null && part >= 2 && part <= original.mParts.size() + 1)
				m.mParts.addElement(original.mParts.elementAt(part - 2));
		}

		boolean draft = in.readShort() == 1;
		String keepIn = in.readString();

		m.mBody = in.readString();
		m.mDate = now();

		Integer key = Integer.valueOf(ref);
		Object[] done = (Object[]) mTempIDs.get(key);
		StringBuffer errors = new StringBuffer();

		if (done == null) {
			if (!draft) {
				Vector all = new Vector();

				all.addAll(m.mTo);
				all.addAll(m.mCc);
				all.addAll(bcc);
				for (int i = 0; i < all.size(); i++) {
					String address = ((String[]) all.elementAt(i))[1];
					int at = address.indexOf('@');
					String user = (at >= 0) ? address.substring(0, at) : address;

					if (mService.mAccounts.exists(user))
						mService.mailBox(user).deliver(m);
					else
						errors.append((errors.length() > 0) ? ", " : "").append(address);
				}
			}
			if (keepIn.length() > 0) {
				Mail copy = m.copy();

				copy.mIndex = mNextIndex++;
				copy.mMessageID = messageID(copy.mIndex);
				copy.mFlags = kRead;
				folder(keepIn, true).addElement(copy);
				done = new Object[] { keepIn, Integer.valueOf(copy.mIndex) };
				mTempIDs.put(key, done);
			}
			save();
		}

		Block r = reply(kSentMessage);
		ObjectOutputStream o = r.body();

		o.writeInt(ref);
		o.writeShort(errors.length() > 0 ? 2 : (done != null ? 1 : 0));
		if (errors.length() > 0 || done != null) {
			o.writeString(done != null ? (String) done[0] : "");
			o.writeInt(done != null ? ((Integer) done[1]).intValue() : 0);
			o.writeInt(m.size());
			if (errors.length() > 0) {
				o.writeShort(1);
				o.writeString("No such user here: " + errors);
			}
			o.writeShort(0);	// per-recipient errors: told above
		}
		s.send(r);
	}

	/**
	 * Puts a copy in the Inbox and tells the account's signed-in devices (33).
	 */
	private void deliver(Mail sent) throws IOException
	{
		Mail m = sent.copy();

		m.mIndex = mNextIndex++;
		m.mMessageID = messageID(m.mIndex);
		m.mFlags = 0;
		folder("Inbox", true).addElement(m);
		save();
		tell("Inbox");
	}

	/**
	 * Tells the account's signed-in devices of new mail in the folder (33).
	 */
	private void tell(String folder) throws IOException
	{
		Block alert = reply(kNewMailAlert);

		alert.body().writeShort(1);
		alert.body().writeString(folder);

		Vector sessions = mService.sessionsOf(mFile.getParentFile().getName());

		for (int i = 0; i < sessions.size(); i++)
			((Session) sessions.elementAt(i)).send(alert);
	}

	private File profile(int slot)
	{
		return (slot == 0) ? mOwnProfile : new File(mOwnProfile.getPath() + slot);
	}

	/**
	 * A profile's fields after its slot and flags (apps.email.MailProfile at version 9): server,
	 * port, login, password (obscured), folder, From, Reply-To, signature, copy address, protocol.
	 */
	private static String[] fields(ObjectInputStream in) throws IOException
	{
		String[] p = new String[12];

		p[0] = in.readString();
		p[1] = String.valueOf(in.readInt());
		for (int i = 2; i < p.length; i++)
			p[i] = in.readString();
		p[3] = StringUtils.obscure(p[3]);
		return p;
	}

	/**
	 * The profile's mail server, signed in to with its protocol (auto_detect: the first that
	 * works), or null.
	 */
	private static Store signIn(String[] p)
	{
		for (int i = 0; i < kProtocols.length; i += 2) {
			String name = kProtocols[i + 1];
			Properties props = new Properties();

			if (!p[11].equals(kProtocols[i]) && !p[11].equals("auto_detect"))
				continue;
			props.put("mail." + name + ".connectiontimeout", "10000");
			props.put("mail." + name + ".timeout", "10000");
			props.put("mail." + name + ".apop.enable", String.valueOf(i == 2));
			try {
				Store store = jakarta.mail.Session.getInstance(props).getStore(name);

				store.connect(p[0], Integer.parseInt(p[1]), p[2], p[3]);
				return store;
			} catch (MessagingException | NumberFormatException e) {
				// refused, or no server there: the next protocol (auto_detect), else null
			}
		}
		return null;
	}

	private static void close(Store store)
	{
		try {
			if (store != null)
				store.close();
		} catch (MessagingException e) {
			// the connection is gone already
		}
	}

	/**
	 * Brings the new mail of a valid outside account that is not suspended into its folder, as
	 * new mail of this account; removes it from the server when the profile says so, else notes
	 * it in "profileN.fetched" so that it is not fetched again.
	 */
	private void fetch(int slot) throws IOException
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(profile(slot).toPath())));

		in.readShort();

		int flags = in.readShort();
		String[] p = fields(in);
		boolean remove = (flags & kProfileRemoveMail) != 0;
		File fetched = new File(profile(slot) + ".fetched");
		List<String> seen = fetched.exists() ? Files.readAllLines(fetched.toPath()) : new Vector<String>();
		Store store = ((flags & (kProfileValid | kProfileSuspended)) == kProfileValid) ? signIn(p) : null;
		int count = 0;

		if (store == null)
			return;
		try {
			Folder f = store.getFolder("INBOX");

			f.open(remove ? Folder.READ_WRITE : Folder.READ_ONLY);

			Message[] messages = f.getMessages();

			for (int i = 0; i < messages.length; i++) {
				String uid = p[2] + '@' + p[0] + ':' + p[1] + ' ' + ((f instanceof UIDFolder) ? String.valueOf(((UIDFolder) f).getUID(messages[i]))
					: ((org.eclipse.angus.mail.pop3.POP3Folder) f).getUID(messages[i]));

				if (seen.contains(uid))
					continue;

				Mail m = mail(messages[i]);

				m.mIndex = mNextIndex++;
				m.mMessageID = messageID(m.mIndex);
				folder(p[4], true).addElement(m);
				count++;
				if (remove)
					messages[i].setFlag(Flags.Flag.DELETED, true);
				else
					seen.add(uid);
			}
			save();
			Files.write(fetched.toPath(), seen);
			f.close(remove);
		} catch (MessagingException | IOException e) {
			System.err.println("netservice: fetching " + p[2] + '@' + p[0] + ": " + e);
		} finally {
			close(store);
		}
		if (count > 0)
			tell(p[4]);
	}

	/**
	 * A message of an outside mail server as mail here: its first text is the body, the other
	 * parts (a multipart/alternative's first only) attachments.
	 */
	private static Mail mail(Message message) throws MessagingException, IOException
	{
		Mail m = new Mail();

		m.mFrom = address(message.getFrom());
		m.mReplyTo = address(message.getReplyTo());
		for (int i = 0; i < 2; i++) {
			Address[] a = message.getRecipients(i == 0 ? Message.RecipientType.TO : Message.RecipientType.CC);

			for (int k = 0; a != null && k < a.length; k++)
				(i == 0 ? m.mTo : m.mCc).addElement(address(new Address[] { a[k] }));
		}
		m.mSubject = (message.getSubject() != null) ? message.getSubject() : "";
		m.mDate = now();
		m.mSentDate = (message.getSentDate() != null) ? (int) (message.getSentDate().getTime() / 1000) : m.mDate;
		content(message, m);
		if (m.mBody == null)
			m.mBody = "";
		return m;
	}

	private static void content(Part p, Mail m) throws MessagingException, IOException
	{
		Object c = p.getContent();

		if (c instanceof Multipart) {
			for (int i = 0; i < (p.isMimeType("multipart/alternative") ? 1 : ((Multipart) c).getCount()); i++)
				content(((Multipart) c).getBodyPart(i), m);
		} else if (c instanceof String && m.mBody == null && p.getFileName() == null)
			m.mBody = (String) c;
		else
			m.mParts.addElement(new Object[] { (p.getFileName() != null) ? p.getFileName() : "",
				new ContentType(p.getContentType()).getBaseType(), p.getInputStream().readAllBytes() });
	}

	private static String[] address(Address[] a)
	{
		if (a == null || a.length == 0 || !(a[0] instanceof InternetAddress))
			return new String[] { "", "" };

		InternetAddress i = (InternetAddress) a[0];

		return new String[] { (i.getPersonal() != null) ? i.getPersonal() : "", i.getAddress() };
	}

	private String messageID(int index)
	{
		return "<" + mFile.getParentFile().getName() + "." + index + "@netservice>";
	}

	private static int now()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static void readAddresses(ObjectInputStream in, Vector to) throws IOException
	{
		for (int n = in.readShort(); n > 0; n--)
			to.addElement(new String[] { in.readString(), in.readString() });
	}

	private static void writeAddresses(ObjectOutputStream o, Vector v) throws IOException
	{
		o.writeShort(v.size());
		for (int i = 0; i < v.size(); i++) {
			String[] a = (String[]) v.elementAt(i);

			o.writeString(a[0]);
			o.writeString(a[1]);
		}
	}

	/**
	 * 67, as apps.email.MessageHeader reads it at version 10.
	 */
	private static Block header(String folder, Mail m) throws IOException
	{
		Block r = reply(kMessageHeader);
		ObjectOutputStream o = r.body();

		o.writeString(folder);
		o.writeInt(m.mIndex);
		o.writeString(m.mMessageID);
		o.writeString("");
		o.writeInt(m.size());
		o.writeInt(m.mDate);
		o.writeInt(m.mSentDate);
		o.writeString(m.mSubject);
		o.writeShort(m.mFlags);
		o.writeShort(1);
		o.writeString(m.mFrom[0]);
		o.writeString(m.mFrom[1]);
		o.writeShort(1);
		o.writeString(m.mReplyTo[0]);
		o.writeString(m.mReplyTo[1]);
		writeAddresses(o, m.mTo);
		writeAddresses(o, m.mCc);
		return r;
	}

	/**
	 * 66, as apps.email.Message reads it at version 10: the body as part 1, then the attachments.
	 */
	private static Block message(String folder, Mail m) throws IOException
	{
		Block r = reply(kMessage);
		ObjectOutputStream o = r.body();

		o.writeString(folder);
		o.writeInt(m.mIndex);
		o.writeShort(0);	// extra flags: the header goes as text
		o.writeString(m.header());
		o.writeShort(1 + m.mParts.size());
		for (int i = 0; i <= m.mParts.size(); i++) {
			Object[] p = (i == 0) ? new Object[] { "", "text/plain", m.bodyBytes() } : (Object[]) m.mParts.elementAt(i - 1);
			byte[] data = (byte[]) p[2];

			o.writeString((String) p[0]);
			o.writeString((String) p[1]);
			o.writeString((String) p[1]);
			o.writeInt(data.length);
			o.writeInt(data.length);
			o.writeBinary(data);
			if (((String) p[1]).startsWith("text/")) {
				o.writeShort(1);	// text style, version 1, no styles
				o.writeShort(0);
			}
		}
		o.writeShort(0);	// no URL list
		return r;
	}

	private Object[] entry(String name)
	{
		for (int i = 0; i < mFolders.size(); i++) {
			Object[] f = (Object[]) mFolders.elementAt(i);

			if (((String) f[0]).equalsIgnoreCase(name))
				return f;
		}
		return null;
	}

	private Vector folder(String name, boolean create)
	{
		Object[] f = entry(name);

		if (f == null && create) {
			f = new Object[] { name, new Vector() };
			mFolders.addElement(f);
		}
		return (f != null) ? (Vector) f[1] : null;
	}

	private Mail find(String folder, int index)
	{
		Vector f = folder(folder, false);

		for (int i = 0; f != null && i < f.size(); i++) {
			if (((Mail) f.elementAt(i)).mIndex == index)
				return (Mail) f.elementAt(i);
		}
		return null;
	}

	private Mail remove(String folder, int index)
	{
		Mail m = find(folder, index);

		if (m != null)
			folder(folder, false).removeElement(m);
		return m;
	}

	private void load() throws IOException
	{
		FileInputStream f = new FileInputStream(mFile);

		try {
			ObjectInputStream in = new ObjectInputStream(f);

			mNextIndex = in.readInt();
			mGeneralInfo = (in.readByte() != 0) ? in.readBinary() : null;
			for (int n = in.readInt(); n > 0; n--)
				mTempIDs.put(Integer.valueOf(in.readInt()), new Object[] { in.readString(), Integer.valueOf(in.readInt()) });
			for (int n = in.readInt(); n > 0; n--) {
				Vector mails = folder(in.readString(), true);

				for (int k = in.readInt(); k > 0; k--) {
					Mail m = new Mail();

					m.mIndex = in.readInt();
					m.mMessageID = in.readString();
					m.mDate = in.readInt();
					m.mSentDate = in.readInt();
					m.mFlags = in.readInt();
					m.mSubject = in.readString();
					m.mFrom = new String[] { in.readString(), in.readString() };
					m.mReplyTo = new String[] { in.readString(), in.readString() };
					readAddresses(in, m.mTo);
					readAddresses(in, m.mCc);
					m.mBody = in.readString();
					for (int p = in.readInt(); p > 0; p--)
						m.mParts.addElement(new Object[] { in.readString(), in.readString(), in.readBinary() });
					mails.addElement(m);
				}
			}
		} finally {
			f.close();
		}
	}

	private void save() throws IOException
	{
		FileOutputStream f = new FileOutputStream(mFile);

		try {
			ObjectOutputStream out = new ObjectOutputStream(f);

			out.writeInt(mNextIndex);
			out.writeByte(mGeneralInfo != null ? 1 : 0);
			if (mGeneralInfo != null)
				out.writeBinary(mGeneralInfo);
			out.writeInt(mTempIDs.size());
			for (Enumeration e = mTempIDs.keys(); e.hasMoreElements(); ) {
				Integer id = (Integer) e.nextElement();
				Object[] spec = (Object[]) mTempIDs.get(id);

				out.writeInt(id.intValue());
				out.writeString((String) spec[0]);
				out.writeInt(((Integer) spec[1]).intValue());
			}
			out.writeInt(mFolders.size());
			for (int i = 0; i < mFolders.size(); i++) {
				Object[] fo = (Object[]) mFolders.elementAt(i);
				Vector mails = (Vector) fo[1];

				out.writeString((String) fo[0]);
				out.writeInt(mails.size());
				for (int k = 0; k < mails.size(); k++) {
					Mail m = (Mail) mails.elementAt(k);

					out.writeInt(m.mIndex);
					out.writeString(m.mMessageID);
					out.writeInt(m.mDate);
					out.writeInt(m.mSentDate);
					out.writeInt(m.mFlags);
					out.writeString(m.mSubject);
					out.writeString(m.mFrom[0]);
					out.writeString(m.mFrom[1]);
					out.writeString(m.mReplyTo[0]);
					out.writeString(m.mReplyTo[1]);
					writeAddresses(out, m.mTo);
					writeAddresses(out, m.mCc);
					out.writeString(m.mBody);
					out.writeInt(m.mParts.size());
					for (int p = 0; p < m.mParts.size(); p++) {
						Object[] part = (Object[]) m.mParts.elementAt(p);

						out.writeString((String) part[0]);
						out.writeString((String) part[1]);
						out.writeBinary((byte[]) part[2]);
					}
				}
			}
		} finally {
			f.close();
		}
	}
}
