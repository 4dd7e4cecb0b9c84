package danger.parsing;

import danger.internal.Date;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SMS PDUs (GSM 03.40) in hex, service centre address first: an SMS-SUBMIT to send, or an
 * SMS-DELIVER to store a received message. Text goes in the default alphabet when every character
 * has a place in it, else in UCS2; text too long for one message is split into a concatenated
 * message of up to the maximum part count (what does not fit is dropped, see isUserDataTrunctated).
 * The encoder keeps its settings between encode calls.
 */
public class SMSPDUEncoder implements SMSParserConstants
{
	/**
	 * 140 octets hold 160 septets: 160 × 7 = 1120 bits.
	 */
	private static final int kMaxUserDataOctets = 140;
	private static final int kMaxSeptets = 160;

	/**
	 * Shared by all encoders; it counts 1 to 255, then 0, as the concatenation header holds one
	 * octet.
	 */
	private static int sReferenceNumber;

	private int mMessageType = kSMSMessageType_Submit;
	private String mOriginatingAddress;
	private String mDestinationAddress;
	private String mSmscAddress;
	private int mSmscAddressType;
	private Date mTimestamp;
	private boolean mStatusReportRequest;
	private boolean mReplyPath;
	private int mMessageClass = kSMSMessageClass_None;
	private int mValidityDays = -1;
	private int mSourcePort;
	private int mDestinationPort;
	/**
	 * 255 is the most the one-octet part count can say.
	 */
	private int mMaxPartCount = 255;

	private int mContentType;
	private String mText = "";
	private byte[] mData;

	/* the split of the user data, worked out again whenever asked for */
	private int mAlphabet;
	private List mParts;
	private boolean mTruncated;
	private List mEncodedParts = new ArrayList();

	/* -- settings -- */

	/** 0 builds an SMS-DELIVER, 1 (the default) an SMS-SUBMIT. */
	public void setMessageTypeIndicator(int type)
	{
		mMessageType = type;
	}

	public void setOriginatingAddress(String address)
	{
		mOriginatingAddress = address;
	}

	/** A phone number ("+" for international) or, for mail, an email address. */
	public void setDestinationAddress(String address)
	{
		mDestinationAddress = address;
	}

	/** The service centre to use instead of the one given to encode (e.g. a reply path's). */
	public void setSmscAddress(String address, int addressType)
	{
		mSmscAddress = address;
		mSmscAddressType = addressType;
	}

	public void setServiceCenterTimestamp(Date date)
	{
		mTimestamp = date;
	}

	public void setStatusReportRequest(boolean request)
	{
		mStatusReportRequest = request;
	}

	public void setReplyPath(boolean replyPath)
	{
		mReplyPath = replyPath;
	}

	/** 0 to 3; 4 for none. */
	public void setMessageClass(int messageClass)
	{
		mMessageClass = messageClass;
	}

	/** How many days the service centre keeps trying to deliver; 0 or less for its default. */
	public void setRelativeValidityPeriod(int days)
	{
		mValidityDays = days;
	}

	/** Addresses the message to an application port; a destination port of 0 means none. */
	public void setPorts(int sourcePort, int destinationPort)
	{
		mSourcePort = sourcePort;
		mDestinationPort = destinationPort;
	}

	public void setMaximumPartCount(int count)
	{
		mMaxPartCount = count;
	}

	/**
	 * Text of the given content type (0 plain text, 6 vCard ...). Binary content (ring tones, WAP
	 * pushes) comes in hex, as SMSPDUParser gives it, and is sent as 8-bit data.
	 */
	public void setUserData(int contentType, String text)
	{
		mContentType = contentType;
		mText = (text != null) ? text : "";
		mData = null;
		if (contentType == kSMSContentType_Binary || contentType == kSMSContentType_RingTone
				|| contentType == kSMSContentType_WAPPush)
		{
			// mText is set first because its hex is read here; the byte overload then sets mText
			// to null.
			byte[] data = SMSPDUParser.hexToBytes(mText);
			setUserData(contentType, data, data.length);
		}
	}

	public void setUserData(int contentType, char[] text, int length)
	{
		setUserData(contentType, new String(text, 0, length));
	}

	/** Binary data, sent as 8-bit data. */
	public void setUserData(int contentType, byte[] data, int length)
	{
		mContentType = contentType;
		// Only length bytes are copied, so later changes to the caller's array do not reach the
		// message.
		mData = new byte[length];
		System.arraycopy(data, 0, mData, 0, length);
		mText = null;
	}

	/* -- splitting -- */

	/** The user data of each part: text, or hex for binary data. */
	public List getUserDataMessageParts()
	{
		// Split again on each call, so settings changed since the last encode show here.
		split();
		List texts = new ArrayList();
		for (int i = 0; i < mParts.size(); i++)
		{
			Object part = mParts.get(i);
			if (part instanceof byte[])
				texts.add(SMSPDUParser.toHex((byte[]) part, 0, ((byte[]) part).length));
			else
				texts.add(part);
		}
		return texts;
	}

	/** True when the user data did not fit in the maximum number of parts. */
	public boolean isUserDataTrunctated()
	{
		split();
		return mTruncated;
	}

	/** The destination port used: the one set, else the content type's own port; 0 for none. */
	private int destinationPort()
	{
		if (mDestinationPort != 0)
			return mDestinationPort;
		for (int i = 0; i < kSMSContentTypePorts.length; i++)
			if (kSMSContentTypePorts[i][0] == mContentType)
				return kSMSContentTypePorts[i][1];
		return 0;
	}

	/** Octets of the user data header (with its length octet); 0 when there is none. */
	private int headerOctets(boolean concatenated)
	{
		// The port element takes 6 octets, concatenation 5, plus one length octet: both give 12,
		// concatenation alone 6.
		int n = (destinationPort() != 0 ? 6 : 0) + (concatenated ? 5 : 0);
		return (n > 0) ? n + 1 : 0;
	}

	/** Room in one part, in septets, UCS2 characters or octets. */
	private int capacity(boolean concatenated)
	{
		int h = headerOctets(concatenated);
		// The header takes whole septets, rounded up: 6 octets are 48 bits, so 7 septets, leaving
		// 153 characters per part.
		if (mAlphabet == kSMSAlphabet_Default)
			return kMaxSeptets - (h * 8 + 6) / 7;
		// Two octets per UTF-16 unit: (140 − 6) / 2 = 67 per concatenated part.
		if (mAlphabet == kSMSAlphabet_UCS2)
			return (kMaxUserDataOctets - h) / 2;
		// 8-bit data: 140 − 6 = 134 octets per concatenated part.
		return kMaxUserDataOctets - h;
	}

	private void split()
	{
		mParts = new ArrayList();
		mTruncated = false;

		if (mData != null)
		{
			mAlphabet = kSMSAlphabet_8Bit;
			// One part when the data fits with no header; otherwise every part is sized for
			// concatenation. Empty data still gives one empty part.
			int room = (mData.length <= capacity(false)) ? mData.length : capacity(true);
			for (int off = 0; off < mData.length || mParts.size() == 0; off += room)
			{
				int n = Math.min(room, mData.length - off);
				byte[] part = new byte[n];
				System.arraycopy(mData, off, part, 0, n);
				if (!addPart(part))
					break;
			}
			return;
		}

		mAlphabet = kSMSAlphabet_Default;
		// One character with no septets switches the whole text to UCS2.
		for (int i = 0; i < mText.length(); i++)
			if (SMSPDUParser.toSeptets(mText.charAt(i)) == null)
				mAlphabet = kSMSAlphabet_UCS2;

		// Decided on the whole text: 160 default-alphabet septets make one part; 161 make two of
		// up to 153.
		int room = (size(mText, 0, mText.length()) <= capacity(false)) ? capacity(false) : capacity(true);
		int start = 0;
		// do-while so empty text still gives one empty part.
		do
		{
			int end = start;
			int used = 0;
			while (end < mText.length())
			{
				int n = size(mText, end, end + 1);
				// A surrogate pair stays in one part.
				if (mAlphabet == kSMSAlphabet_UCS2 && Character.isHighSurrogate(mText.charAt(end)) && end + 1 < mText.length())
					n = 2;
				// Size is checked per character, so a character of several septets or a surrogate
				// pair never straddles two parts.
				if (used + n > room)
					break;
				used += n;
				end += (n == 2 && mAlphabet == kSMSAlphabet_UCS2) ? 2 : 1;
			}
			if (!addPart(mText.substring(start, end)))
				break;
			start = end;
		}
		while (start < mText.length());
	}

	/** Adds a part unless the maximum part count is reached; false when it was not added. */
	private boolean addPart(Object part)
	{
		if (mParts.size() >= mMaxPartCount)
		{
			mTruncated = true;
			return false;
		}
		mParts.add(part);
		return true;
	}

	/** Size of text[from, to) in the current alphabet: septets or UTF-16 units. */
	private int size(String text, int from, int to)
	{
		if (mAlphabet == kSMSAlphabet_UCS2)
			return to - from;
		int n = 0;
		// toSeptets is not null here: the alphabet stays Default only when every character maps.
		for (int i = from; i < to; i++)
			n += SMSPDUParser.toSeptets(text.charAt(i)).length;
		return n;
	}

	/* -- encoding -- */

	/**
	 * Builds the PDU of each part. The service centre address is the one set with setSmscAddress,
	 * else the one given; null or "" leaves it to the SIM's default.
	 */
	public void encode(String smscAddress)
	{
		split();
		mEncodedParts = new ArrayList();
		int count = mParts.size();
		boolean concatenated = count > 1;
		int reference = 0;
		if (concatenated)
		{
			synchronized (SMSPDUEncoder.class)
			{
				// Synchronized on the class because the counter is shared; all parts of one
				// message carry the same reference.
				sReferenceNumber = (sReferenceNumber + 1) & 0xFF;
				reference = sReferenceNumber;
			}
		}

		for (int i = 0; i < count; i++)
		{
			StringBuffer pdu = new StringBuffer();

			// mSmscAddressType goes in bits 4 to 6 above numbering plan 1; a leading '+' makes the
			// type 0x91 regardless. A zero-length octet leaves the choice to the SIM.
			if (mSmscAddress != null)
				appendServiceCentre(pdu, mSmscAddress, 0x81 | (mSmscAddressType << 4));
			else if (smscAddress != null && smscAddress.length() > 0)
				appendServiceCentre(pdu, smscAddress, 0x81);
			else
				appendOctet(pdu, 0);

			byte[] header = header(concatenated, reference, count, i + 1);
			// 0x40 tells the receiver a user data header comes first; 0x80 asks for a reply path.
			int first = (header.length > 0 ? 0x40 : 0) | (mReplyPath ? 0x80 : 0);
			// The alphabet code sits in bits 2 and 3; a class 0 to 3 adds 0x10 and the class in
			// bits 0 and 1, and other values send none.
			int dcs = (mAlphabet << 2) | ((mMessageClass >= 0 && mMessageClass <= 3) ? 0x10 | mMessageClass : 0);

			if (mMessageType == kSMSMessageType_Deliver)
			{
				// Message type 00 is SMS-DELIVER; 0x04 says no more messages are waiting.
				appendOctet(pdu, first | 0x04);
				appendAddress(pdu, mOriginatingAddress);
				appendOctet(pdu, 0);
				appendOctet(pdu, dcs);
				appendTimestamp(pdu, (mTimestamp != null) ? mTimestamp : new Date());
			}
			else
			{
				int vp = validityPeriod();
				// 0x01 is SMS-SUBMIT, 0x10 a relative validity period, 0x20 a status report
				// request. The next octet is message reference 0.
				appendOctet(pdu, first | 0x01 | (vp >= 0 ? 0x10 : 0) | (mStatusReportRequest ? 0x20 : 0));
				appendOctet(pdu, 0);
				appendAddress(pdu, mDestinationAddress);
				appendOctet(pdu, 0);
				appendOctet(pdu, dcs);
				if (vp >= 0)
					appendOctet(pdu, vp);
			}
			appendUserData(pdu, header, mParts.get(i));
			mEncodedParts.add(pdu.toString());
		}
	}

	/** The PDU of each part, in hex, from the last encode. */
	public List getEncodedMessageParts()
	{
		return mEncodedParts;
	}

	private int validityPeriod()
	{
		int d = mValidityDays;
		if (d <= 0)
			return -1;
		// Relative validity: 167 is one day and 168 to 196 are 2 to 30 days, so 166 + d covers 1
		// to 30.
		if (d == 1)
			return 167;
		if (d <= 30)
			return 166 + d;
		// Beyond 30 days, whole weeks rounded up: 31 days give 5 weeks, 197; 255 (63 weeks) is the
		// most.
		return Math.min(192 + (d + 6) / 7, 255);
	}

	private byte[] header(boolean concatenated, int reference, int count, int sequence)
	{
		int length = headerOctets(concatenated);
		byte[] h = new byte[length];
		if (length == 0)
			return h;
		int p = 0;
		// The length octet does not count itself.
		h[p++] = (byte) (length - 1);
		if (concatenated)
		{
			// Element 0x00, 3 octets long: reference, part count, part number from 1.
			h[p++] = 0x00;
			h[p++] = 3;
			h[p++] = (byte) reference;
			h[p++] = (byte) count;
			h[p++] = (byte) sequence;
		}
		int port = destinationPort();
		if (port != 0)
		{
			// Ports are big-endian; when the port comes from the content type, the source port is
			// that same port.
			int source = (mDestinationPort != 0) ? mSourcePort : port;
			h[p++] = 0x05;
			h[p++] = 4;
			h[p++] = (byte) (port >> 8);
			h[p++] = (byte) port;
			h[p++] = (byte) (source >> 8);
			h[p++] = (byte) source;
		}
		return h;
	}

	private void appendUserData(StringBuffer pdu, byte[] header, Object part)
	{
		byte[] ud;
		int udl;
		if (mAlphabet == kSMSAlphabet_Default)
		{
			String text = (String) part;
			int[] septets = new int[size(text, 0, text.length())];
			int n = 0;
			for (int i = 0; i < text.length(); i++)
			{
				int[] s = SMSPDUParser.toSeptets(text.charAt(i));
				for (int k = 0; k < s.length; k++)
					septets[n++] = s[k];
			}
			// Text starts on a septet boundary after the header: 6 octets skip 7 septets, so 153
			// characters give length 160 in (160 × 7 + 7) / 8 = 140 octets.
			int skip = (header.length * 8 + 6) / 7;
			udl = skip + n;
			ud = new byte[(udl * 7 + 7) / 8];
			System.arraycopy(header, 0, ud, 0, header.length);
			SMSPDUParser.packSeptets(septets, n, ud, 0, skip);
		}
		else
		{
			// UCS2 is UTF-16 big-endian, and 8-bit length counts octets, header included.
			byte[] data = (part instanceof byte[]) ? (byte[]) part
				: ((String) part).getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
			ud = new byte[header.length + data.length];
			System.arraycopy(header, 0, ud, 0, header.length);
			System.arraycopy(data, 0, ud, header.length, data.length);
			udl = ud.length;
		}
		appendOctet(pdu, udl);
		pdu.append(SMSPDUParser.toHex(ud, 0, ud.length));
	}

	private static void appendOctet(StringBuffer pdu, int v)
	{
		byte[] b = { (byte) v };
		pdu.append(SMSPDUParser.toHex(b, 0, 1));
	}

	private static void appendServiceCentre(StringBuffer pdu, String address, int type)
	{
		if (address.startsWith("+"))
		{
			address = address.substring(1);
			type = 0x91;
		}
		// This length counts the type octet plus digit octets: "+15550100" is 8 digits, so 4 + 1 =
		// 5.
		appendOctet(pdu, (address.length() + 1) / 2 + 1);
		appendOctet(pdu, type);
		appendDigits(pdu, address);
	}

	/** A number ("+" international), or any other text as an alphanumeric address. */
	private static void appendAddress(StringBuffer pdu, String address)
	{
		if (address == null)
			address = "";
		int type = 0x81;
		if (address.startsWith("+"))
		{
			address = address.substring(1);
			type = 0x91;
		}
		// A character other than digits, '*' or '#' makes the address alphanumeric.
		for (int i = 0; i < address.length(); i++)
			if ("0123456789*#".indexOf(address.charAt(i)) < 0)
				type = 0xD0;

		if (type == 0xD0)
		{
			int[] septets = new int[address.length() * 2];
			int n = 0;
			for (int i = 0; i < address.length(); i++)
			{
				int[] s = SMSPDUParser.toSeptets(address.charAt(i));
				// A character with no septets is sent as a space, 0x20.
				if (s == null)
					s = new int[] { 0x20 };
				for (int k = 0; k < s.length; k++)
					septets[n++] = s[k];
			}
			byte[] packed = new byte[(n * 7 + 7) / 8];
			SMSPDUParser.packSeptets(septets, n, packed, 0, 0);
			// Alphanumeric length counts used semi-octets: "Info" is 4 septets, 28 bits, so 7.
			appendOctet(pdu, (n * 7 + 3) / 4);
			appendOctet(pdu, type);
			pdu.append(SMSPDUParser.toHex(packed, 0, packed.length));
		}
		else
		{
			// A numeric address's length counts digits, not octets.
			appendOctet(pdu, address.length());
			appendOctet(pdu, type);
			appendDigits(pdu, address);
		}
	}

	/** Semi-octets, low nibble first, padded with F. */
	private static void appendDigits(StringBuffer pdu, String digits)
	{
		for (int i = 0; i < digits.length(); i += 2)
		{
			// '*' and '#' become 10 and 11 by their place in the string.
			int lo = "0123456789*#".indexOf(digits.charAt(i));
			int hi = (i + 1 < digits.length()) ? "0123456789*#".indexOf(digits.charAt(i + 1)) : 0x0F;
			appendOctet(pdu, (hi << 4) | lo);
		}
	}

	/** Local time of the date and its offset from GMT in quarter hours. */
	private static void appendTimestamp(StringBuffer pdu, Date date)
	{
		int[] f = { date.getYear() % 100, date.getMonth(), date.getDay(), date.getHours(),
			date.getMinutes(), date.getSeconds() };
		// Two decimal digits per field, swapped: 25 is written 0x52.
		for (int i = 0; i < 6; i++)
			appendOctet(pdu, ((f[i] % 10) << 4) | (f[i] / 10));
		// Offset in quarter hours, sign in bit 3: −5 h is −20, written 0x0A.
		int quarters = (date.getUnixTimeLocal() - date.getUnixTimeGMT()) / 900;
		int q = Math.abs(quarters);
		appendOctet(pdu, ((q % 10) << 4) | (q / 10) | (quarters < 0 ? 0x08 : 0));
	}
}
