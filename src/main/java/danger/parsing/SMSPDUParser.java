package danger.parsing;

import danger.internal.Date;
import danger.system.phone.GSMStrings;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Reads one SMS PDU (GSM 03.40) given in hex as the modem reports it, service centre address
 * first: SMS-DELIVER, SMS-SUBMIT and SMS-STATUS-REPORT, with the user data header's concatenation
 * and port elements, and user data in the default alphabet, 8-bit data or UCS2. Stat and storage
 * belong to the copy on the SIM or device; the caller sets them and parse() leaves them alone.
 */
public class SMSPDUParser implements SMSParserConstants
{
	private static final String kHex = "0123456789ABCDEF";

	private final String mPDU;
	private byte[] mBytes;
	private int mPos;

	private String mSmscAddress;
	private int mSmscAddressType;
	private int mMessageType;
	private boolean mReplyPath;
	private boolean mStatusReportFlag;
	private int mMessageReference;
	private String mOriginatingAddress;
	private int mOriginatingAddressType;
	private String mDestinationAddress;
	private int mDestinationAddressType;
	private int mProtocolIdentifier;
	private int mDataCodingScheme;
	private int mDataCodingGroup;
	private int mEncodingAlphabet;
	private int mMessageClass = kSMSMessageClass_None;
	private int mMessageWaitingActivation;
	private boolean mDiscard;
	private int mValidityPeriod = -1;
	private Date mDate;
	private Date mDischargeTime;
	private int mStatus = -1;
	private String mUserData = "";
	private int mContentType = kSMSContentType_Text;
	private int mConcatenationReference = -1;
	private int mConcatenationTotal = 1;
	private int mConcatenationSequence = 1;
	private int mSourcePort = -1;
	private int mDestinationPort = -1;
	private String mEmailOriginatingAddress;
	private String mLastAddress;

	private int mMessageStat;
	private int mStorageLocation = 1;
	private int mStorageSlot = -1;

	public SMSPDUParser(String pdu)
	{
		mPDU = pdu;
	}

	/* -- parsing -- */

	public void parse()
	{
		mBytes = hexToBytes(mPDU);
		mPos = 0;

		// The length counts the type octet, so the digits take scaLength - 1 octets, two digits
		// each.
		int scaLength = next();
		if (scaLength > 0)
		{
			int type = next();
			mSmscAddressType = (type >> 4) & 7;
			mSmscAddress = readDigits(scaLength - 1, (scaLength - 1) * 2);
		}

		int first = next();
		// Any value other than submit or status report, the reserved 3 included, is read as a
		// deliver.
		mMessageType = first & 3;
		mReplyPath = (first & 0x80) != 0;
		mStatusReportFlag = (first & 0x20) != 0;
		boolean hasHeader = (first & 0x40) != 0;

		if (mMessageType == kSMSMessageType_Submit)
		{
			mMessageReference = next();
			mDestinationAddressType = readAddressType();
			mDestinationAddress = mLastAddress;
			mProtocolIdentifier = next();
			setDataCodingScheme(next());
			// Bits 3-4 give the validity period format: 2 is one relative octet; 1 and 3 are seven
			// octets, passed over unread.
			switch ((first >> 3) & 3)
			{
				case 2:
					mValidityPeriod = next();
					break;
				case 1:
				case 3:
					mPos += 7;
					break;
			}
			readUserData(hasHeader);
		}
		else if (mMessageType == kSMSMessageType_StatusReport)
		{
			mMessageReference = next();
			mDestinationAddressType = readAddressType();
			mDestinationAddress = mLastAddress;
			mDate = readTimestamp();
			mDischargeTime = readTimestamp();
			mStatus = next();
			// The parameter indicator and what it flags are optional, so they are read only while
			// bytes remain.
			if (mPos < mBytes.length)
			{
				int indicator = next();
				if ((indicator & 1) != 0)
					mProtocolIdentifier = next();
				if ((indicator & 2) != 0)
					setDataCodingScheme(next());
				if ((indicator & 4) != 0)
					readUserData(hasHeader);
			}
		}
		else
		{
			mOriginatingAddressType = readAddressType();
			mOriginatingAddress = mLastAddress;
			mProtocolIdentifier = next();
			setDataCodingScheme(next());
			mDate = readTimestamp();
			readUserData(hasHeader);
		}

		// Short message type 0 is acknowledged and thrown away.
		if (mProtocolIdentifier == 0x40)
			mDiscard = true;

		// Mail through the operator's email gateway (PID "internet electronic mail", or sent from
		// one of the gateway's numbers 500-699) starts with the sender's address.
		if (mMessageType == kSMSMessageType_Deliver && (mProtocolIdentifier == 0x32 || isGatewayNumber(mOriginatingAddress)))
			mEmailOriginatingAddress = parseUserDataAsEmailGatewayFormat(mUserData);
	}

	private static boolean isGatewayNumber(String address)
	{
		if (address == null || address.length() != 3)
			return false;
		for (int i = 0; i < 3; i++)
			if (!Character.isDigit(address.charAt(i)))
				return false;
		int n = Integer.parseInt(address);
		return n >= 500 && n <= 699;
	}

	private int next()
	{
		// Past the end this reads 0 instead of throwing, so a short PDU leaves its missing fields
		// zero and empty.
		return (mPos < mBytes.length) ? (mBytes[mPos++] & 0xFF) : 0;
	}

	/** Reads an address field; the address goes to mLastAddress, the type of number is returned. */
	private int readAddressType()
	{
		int length = next();
		int type = next();
		// The length counts digits, not octets: 11 digits take 6 octets, the last padded with 0xF.
		int octets = (length + 1) / 2;
		int ton = (type >> 4) & 7;
		if (ton == kSMSAddressType_Alphanumeric)
		{
			int end = Math.min(mPos + octets, mBytes.length);
			// Here the length counts semi-octets of packed 7-bit text: 14 gives 7 octets, 56 bits,
			// 8 septets.
			mLastAddress = decodeSeptets(mBytes, mPos, end, 0, length * 4 / 7);
			mPos += octets;
		}
		else
			mLastAddress = readDigits(octets, length);
		return ton;
	}

	/** Semi-octet digits, low nibble first; 0xF pads, A-E stand for * # a b c. */
	private String readDigits(int octets, int digits)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < octets; i++)
		{
			int v = next();
			// The digit cap drops an odd count's padding nibble; a 0xF ends only the current
			// octet, and the loop still consumes every octet.
			for (int k = 0; k < 2 && b.length() < digits; k++)
			{
				int d = (k == 0) ? (v & 0x0F) : (v >> 4);
				if (d == 0x0F)
					break;
				b.append("0123456789*#abc".charAt(d));
			}
		}
		return b.toString();
	}

	/** Service centre time stamp: local time and its offset from GMT in quarter hours. */
	private Date readTimestamp()
	{
		int[] f = new int[6];
		for (int i = 0; i < 6; i++)
			f[i] = swappedBCD(next());
		int tz = next();
		// Swapped BCD with bit 3 as the sign: 0x8A is -28 quarters, seven hours behind GMT.
		int quarters = (tz & 0x07) * 10 + ((tz >> 4) & 0x0F);
		if ((tz & 0x08) != 0)
			quarters = -quarters;

		// Two-digit years below 70 are taken as 20xx, the rest as 19xx.
		int year = f[0] + ((f[0] < 70) ? 2000 : 1900);
		// Month, day and time are added to 1 January, so an out-of-range field rolls over instead
		// of throwing.
		long local = LocalDateTime.of(year, 1, 1, 0, 0).plusMonths(f[1] - 1).plusDays(f[2] - 1)
			.plusSeconds(f[3] * 3600 + f[4] * 60 + f[5]).toEpochSecond(ZoneOffset.UTC);
		// Subtracting the offset turns local time into GMT: +4 quarters takes 3600 seconds off.
		return new Date((int) (local - quarters * 15 * 60));
	}

	private static int swappedBCD(int v)
	{
		// 0x21 gives 12: the low nibble is the tens digit.
		return (v & 0x0F) * 10 + ((v >> 4) & 0x0F);
	}

	private void setDataCodingScheme(int dcs)
	{
		mDataCodingScheme = dcs;
		int group = dcs >> 4;
		if (group <= 7)
		{
			// General data coding; 01xx is the same with automatic deletion.
			mDataCodingGroup = (group <= 3) ? kSMSCodingGroup_General : kSMSCodingGroup_AutomaticDeletion;
			// Bits 2-3 match the alphabet constants; the reserved value 3 is read as the default
			// alphabet.
			mEncodingAlphabet = (dcs >> 2) & 3;
			if (mEncodingAlphabet == 3)
				mEncodingAlphabet = kSMSAlphabet_Default;
			// The class bits count only when bit 4 says so; otherwise the class stays "none".
			if ((dcs & 0x10) != 0)
				mMessageClass = dcs & 3;
		}
		else if (group >= 12 && group <= 14)
		{
			mDataCodingGroup = kSMSCodingGroup_MessageWaiting;
			mEncodingAlphabet = (group == 14) ? kSMSAlphabet_UCS2 : kSMSAlphabet_Default;
			// Group 12 is discarded and groups 13 and 14 are stored. This runs before parse()
			// checks PID 0x40, so that check can still set discard afterwards.
			mDiscard = (group == 12);
			mMessageWaitingActivation = ((dcs & 0x08) != 0) ? 1 : 0;
		}
		else if (group == 15)
		{
			mDataCodingGroup = kSMSCodingGroup_MessageClass;
			mEncodingAlphabet = ((dcs & 0x04) != 0) ? kSMSAlphabet_8Bit : kSMSAlphabet_Default;
			mMessageClass = dcs & 3;
		}
		else
		{
			// Reserved groups 8 to 11 are read as general coding in the default alphabet.
			mDataCodingGroup = kSMSCodingGroup_General;
			mEncodingAlphabet = kSMSAlphabet_Default;
		}
	}

	private void readUserData(boolean hasHeader)
	{
		// For the default alphabet this counts septets, otherwise octets; both include the header.
		int udl = next();
		int start = mPos;
		// The user data is taken to run to the end of the PDU, whatever the length says.
		int end = mBytes.length;
		int headerOctets = 0;

		if (hasHeader && start < end)
		{
			int udhl = mBytes[start] & 0xFF;
			// UDHL does not count itself.
			headerOctets = udhl + 1;
			int p = start + 1;
			int headerEnd = Math.min(start + headerOctets, end);
			// An element is read only while its IEI and length octets both lie inside the header.
			// Its data is clipped to the header, and a longer stated length ends the loop.
			while (p + 1 < headerEnd)
			{
				int iei = mBytes[p] & 0xFF;
				int len = mBytes[p + 1] & 0xFF;
				readHeaderElement(iei, p + 2, Math.min(len, headerEnd - p - 2));
				p += 2 + len;
			}
		}

		// This runs after the header, since the ports come from it. With no port (-1) nothing
		// matches, and a later matching entry wins.
		for (int i = 0; i < kSMSContentTypePorts.length; i++)
			if (kSMSContentTypePorts[i][1] == mDestinationPort)
				mContentType = kSMSContentTypePorts[i][0];
		if (mContentType == kSMSContentType_Text && mEncodingAlphabet == kSMSAlphabet_8Bit)
			mContentType = kSMSContentType_Binary;

		if (mEncodingAlphabet == kSMSAlphabet_Default)
		{
			// The header is rounded up to whole septets: UDHL 5 is 6 octets, 48 bits, skipping 7
			// septets with one fill bit.
			int skip = (headerOctets * 8 + 6) / 7;
			mUserData = decodeSeptets(mBytes, start, end, skip, udl);
		}
		else
		{
			int dataStart = Math.min(start + headerOctets, end);
			int dataEnd = Math.min(start + udl, end);
			// A length shorter than the header gives empty data rather than a negative range.
			if (dataEnd < dataStart)
				dataEnd = dataStart;
			if (mEncodingAlphabet == kSMSAlphabet_UCS2)
				mUserData = decodeUCS2(mBytes, dataStart, dataEnd);
			else if (mContentType == kSMSContentType_VCard)
				mUserData = new String(mBytes, dataStart, dataEnd - dataStart, java.nio.charset.StandardCharsets.ISO_8859_1);
			else
				mUserData = toHex(mBytes, dataStart, dataEnd);
		}
		// Nothing after the user data is read.
		mPos = end;
	}

	private void readHeaderElement(int iei, int p, int len)
	{
		switch (iei)
		{
			case 0x00: // concatenation, 8-bit reference
				// Each element counts only when it is long enough. A later concatenation or port
				// element overwrites an earlier one.
				if (len >= 3)
				{
					mConcatenationReference = mBytes[p] & 0xFF;
					mConcatenationTotal = mBytes[p + 1] & 0xFF;
					mConcatenationSequence = mBytes[p + 2] & 0xFF;
				}
				break;
			case 0x08: // concatenation, 16-bit reference
				if (len >= 4)
				{
					mConcatenationReference = ((mBytes[p] & 0xFF) << 8) | (mBytes[p + 1] & 0xFF);
					mConcatenationTotal = mBytes[p + 2] & 0xFF;
					mConcatenationSequence = mBytes[p + 3] & 0xFF;
				}
				break;
			case 0x04: // 8-bit ports
				if (len >= 2)
				{
					mDestinationPort = mBytes[p] & 0xFF;
					mSourcePort = mBytes[p + 1] & 0xFF;
				}
				break;
			case 0x05: // 16-bit ports
				if (len >= 4)
				{
					mDestinationPort = ((mBytes[p] & 0xFF) << 8) | (mBytes[p + 1] & 0xFF);
					mSourcePort = ((mBytes[p + 2] & 0xFF) << 8) | (mBytes[p + 3] & 0xFF);
				}
				break;
			default:
				// Other elements (pictures, sounds, text formatting) are not used.
				break;
		}
	}

	/* -- alphabet and packing, shared with the encoder -- */

	/** Septet i of packed 7-bit data starting at byte start; -1 past the end. */
	static int septetAt(byte[] b, int start, int end, int i)
	{
		// Septet 3 starts at bit 21: byte 2, shift 5. Its top 3 bits come from byte 3.
		int bit = i * 7;
		int idx = start + bit / 8;
		int shift = bit % 8;
		if (idx >= end)
			return -1;
		int v = (b[idx] & 0xFF) >> shift;
		// With a shift of 0 or 1 the septet fits in one byte.
		if (shift > 1)
		{
			if (idx + 1 >= end)
				return -1;
			v |= (b[idx + 1] & 0xFF) << (8 - shift);
		}
		return v & 0x7F;
	}

	/** Decodes septets first..count-1 of packed data (in the default alphabet) to text. */
	static String decodeSeptets(byte[] b, int start, int end, int first, int count)
	{
		StringBuffer s = new StringBuffer();
		for (int i = first; i < count; i++)
		{
			int c = septetAt(b, start, end, i);
			if (c < 0)
				break;
			if (c == 0x1B)
			{
				// An escape as the last septet ends the text. An unknown extension code falls back
				// to the base alphabet character.
				int e = (i + 1 < count) ? septetAt(b, start, end, ++i) : -1;
				if (e < 0)
					break;
				int k = GSMStrings.kExtensionCodes.indexOf((char) e);
				s.append((k >= 0) ? GSMStrings.kExtensionChars.charAt(k) : GSMStrings.kAlphabet.charAt(e));
			}
			else
				s.append(GSMStrings.kAlphabet.charAt(c));
		}
		return s.toString();
	}

	/** Packs septets into out, the first one at septet position offset (after a header). */
	static void packSeptets(int[] septets, int count, byte[] out, int start, int offset)
	{
		for (int i = 0; i < count; i++)
		{
			int bit = (offset + i) * 7;
			int idx = start + bit / 8;
			int shift = bit % 8;
			// This ORs into out, so out must start zeroed past any header. When the shift is above
			// 1, out needs room for idx + 1.
			out[idx] |= (byte) (septets[i] << shift);
			if (shift > 1)
				out[idx + 1] |= (byte) (septets[i] >> (8 - shift));
		}
	}

	/** The septets of c in the default alphabet (two for the extension table); null if none. */
	static int[] toSeptets(char c)
	{
		// Septet 0x1B always starts an extension pair when decoding, so the character 0x1B itself
		// gets no septets.
		if (c == 0x1B)
			return null;
		int k = GSMStrings.kAlphabet.indexOf(c);
		if (k >= 0)
			return new int[] { k };
		k = GSMStrings.kExtensionChars.indexOf(c);
		if (k >= 0)
			return new int[] { 0x1B, GSMStrings.kExtensionCodes.charAt(k) };
		return null;
	}

	static String decodeUCS2(byte[] b, int start, int end)
	{
		StringBuffer s = new StringBuffer();
		for (int i = start; i + 1 < end; i += 2)
			s.append((char) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF)));
		return s.toString();
	}

	static byte[] hexToBytes(String hex)
	{
		// Anything that is not a hex digit, such as spaces or line breaks, is dropped; an odd last
		// digit is ignored.
		StringBuffer clean = new StringBuffer();
		for (int i = 0; i < hex.length(); i++)
			if (Character.digit(hex.charAt(i), 16) >= 0)
				clean.append(hex.charAt(i));
		byte[] b = new byte[clean.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	static String toHex(byte[] b, int start, int end)
	{
		StringBuffer s = new StringBuffer();
		for (int i = start; i < end; i++)
			s.append(kHex.charAt((b[i] >> 4) & 0x0F)).append(kHex.charAt(b[i] & 0x0F));
		return s.toString();
	}

	/* -- email gateway -- */

	/**
	 * Mail through an email gateway starts with the sender's address, ended by a space, '(' (the
	 * real name) or '/' (the subject). Returns that address, or null when the text starts with none.
	 */
	public static String parseUserDataAsEmailGatewayFormat(String userData)
	{
		if (userData == null)
			return null;
		String s = userData.trim();
		int end = 0;
		while (end < s.length())
		{
			char c = s.charAt(end);
			if (Character.isWhitespace(c) || c == '(' || c == '/')
				break;
			end++;
		}
		String address = s.substring(0, end);
		int at = address.indexOf('@');
		return (at > 0 && at < address.length() - 1) ? address : null;
	}

	/* -- results -- */

	/** 0 deliver, 1 submit, 2 status report. */
	public int getMessageType()
	{
		return mMessageType;
	}

	public String getSmscAddress()
	{
		return mSmscAddress;
	}

	/** Type of number: 1 international, 5 alphanumeric, ... */
	public int getSmscAddressType()
	{
		return mSmscAddressType;
	}

	public String getOriginatingAddress()
	{
		return mOriginatingAddress;
	}

	public int getOriginatingAddressType()
	{
		return mOriginatingAddressType;
	}

	/** For a status report, the recipient of the reported message. */
	public String getDestinationAddress()
	{
		return mDestinationAddress;
	}

	public int getDestinationAddressType()
	{
		return mDestinationAddressType;
	}

	public String getEmailOriginatingAddress()
	{
		return mEmailOriginatingAddress;
	}

	public int getProtocolIdentifier()
	{
		return mProtocolIdentifier;
	}

	public int getDataCodingGroup()
	{
		return mDataCodingGroup;
	}

	/** 0 default alphabet, 1 8-bit data, 2 UCS2. */
	public int getEncodingAlphabet()
	{
		return mEncodingAlphabet;
	}

	/** 0 to 3, or 4 when the message has no class. */
	public int getMessageClass()
	{
		return mMessageClass;
	}

	/** 1 when a message waiting indication is set active, else 0. */
	public int getMessageWaitingActivation()
	{
		return mMessageWaitingActivation;
	}

	public boolean shouldDiscardMessage()
	{
		return mDiscard;
	}

	public boolean isReplyPathSet()
	{
		return mReplyPath;
	}

	/** The status of a status report (TP-ST); -1 for other messages. */
	public int getStatus()
	{
		return mStatus;
	}

	/** The service centre time stamp; for a submitted message the time set, or the time it was read. */
	public Date getDate()
	{
		// With no time stamp, as for a submit, this fixes the current time on first call and keeps
		// it.
		if (mDate == null)
			mDate = new Date();
		return mDate;
	}

	public void setDate(Date date)
	{
		mDate = date;
	}

	/** -1 when the message is not addressed to a port. */
	public int getDestinationPort()
	{
		return mDestinationPort;
	}

	/** What the user data holds (text, vCard, ring tone, WAP push ...), told by its port. */
	public int getUserDataContentType()
	{
		return mContentType;
	}

	/** This part's text; 8-bit data other than a vCard comes as hex. */
	public String getUserData()
	{
		return mUserData;
	}

	public boolean isConcatenatedMessage()
	{
		return mConcatenationReference != -1;
	}

	/** -1 when the message is not part of a concatenated message. */
	public int getConcatenationReferenceNumber()
	{
		return mConcatenationReference;
	}

	/** From 1. */
	public int getConcatenationSequenceNumber()
	{
		return mConcatenationSequence;
	}

	public int getTotalConcatenationPartCount()
	{
		return mConcatenationTotal;
	}

	/* -- where the message is kept -- */

	/** The +CMGL stat: 0 received unread, 1 received read, 2 stored unsent, 3 stored sent. */
	public int getMessageStat()
	{
		return mMessageStat;
	}

	public void setMessageStat(int stat)
	{
		mMessageStat = stat;
	}

	public void setStorageInfo(int location, int slot)
	{
		mStorageLocation = location;
		mStorageSlot = slot;
	}

	public int getStorageLocation()
	{
		return mStorageLocation;
	}

	public int getStorageSlot()
	{
		return mStorageSlot;
	}

	/** Prints the parsed fields to standard output. */
	public void printToStream()
	{
		StringBuffer b = new StringBuffer();
		b.append("PDU ").append(mPDU).append('\n');
		b.append("  type ").append(mMessageType).append(" smsc ").append(mSmscAddress)
			.append(" (").append(mSmscAddressType).append(")\n");
		if (mMessageType == kSMSMessageType_Deliver)
			b.append("  from ").append(mOriginatingAddress).append(" (").append(mOriginatingAddressType).append(")\n");
		else
			b.append("  to ").append(mDestinationAddress).append(" (").append(mDestinationAddressType)
				.append(") reference ").append(mMessageReference).append('\n');
		b.append("  pid ").append(mProtocolIdentifier).append(" dcs ").append(mDataCodingScheme)
			.append(" group ").append(mDataCodingGroup).append(" alphabet ").append(mEncodingAlphabet)
			.append(" class ").append(mMessageClass).append(" mwi ").append(mMessageWaitingActivation)
			.append(" discard ").append(mDiscard).append(" reply path ").append(mReplyPath)
			.append(" status report ").append(mStatusReportFlag).append('\n');
		if (mDate != null)
			b.append("  date ").append(mDate.getYear()).append('-').append(mDate.getMonth()).append('-')
				.append(mDate.getDay()).append(' ').append(mDate.getHours()).append(':').append(mDate.getMinutes())
				.append(':').append(mDate.getSeconds()).append(" (").append(mDate.getUnixTimeGMT()).append(" GMT)\n");
		if (mValidityPeriod >= 0)
			b.append("  validity ").append(mValidityPeriod).append('\n');
		if (mMessageType == kSMSMessageType_StatusReport)
			b.append("  status ").append(mStatus).append(" discharged ")
				.append(mDischargeTime.getUnixTimeGMT()).append(" GMT\n");
		if (mConcatenationReference != -1)
			b.append("  part ").append(mConcatenationSequence).append(" of ").append(mConcatenationTotal)
				.append(" reference ").append(mConcatenationReference).append('\n');
		if (mDestinationPort != -1)
			b.append("  ports ").append(mSourcePort).append(" -> ").append(mDestinationPort).append('\n');
		if (mEmailOriginatingAddress != null)
			b.append("  email from ").append(mEmailOriginatingAddress).append('\n');
		b.append("  content ").append(mContentType).append(": ").append(mUserData);
		System.out.println(b.toString());
	}
}
