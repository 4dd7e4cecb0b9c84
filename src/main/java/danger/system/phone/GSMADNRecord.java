package danger.system.phone;

import danger.util.TextInputFilter;

/**
 * One record of a SIM dialling-number file (ADN, FDN, MSISDN): an alpha tag and a number. On
 * the card the record is the alpha tag (default alphabet, or 0x80 and UCS2) padded with 0xFF to
 * the record size less 14, then the number's length in bytes, its type of number (0x91
 * international), ten bytes of swapped BCD digits, and two unused bytes.
 */
public class GSMADNRecord
{
	private static final int kFooterLength = 14;
	private static final int kNumberBytes = 10;
	private static final String kBCDDigits = "0123456789*#pwe";

	public String mAlphaTag;
	public String mDialingNumber;

	public GSMADNRecord()
	{
		clear();
	}

	public GSMADNRecord(GSMADNRecord other)
	{
		copyFrom(other);
	}

	/**
	 * Reads the record as stored in the EF.
	 */
	public GSMADNRecord(byte[] record)
	{
		// The record must be at least the 14-byte footer long; e.g. a 28-byte record leaves 14
		// bytes for the tag.
		int alphaLength = record.length - kFooterLength;
		mAlphaTag = decodeAlpha(record, alphaLength);
		int numberLength = record[alphaLength] & 0xFF;
		StringBuffer number = new StringBuffer();
		// 0xFF marks an unused record; a length of 1 holds only the type-of-number byte and no
		// digits.
		if (numberLength != 0xFF && numberLength > 1)
		{
			// Checks the type-of-number bits alone, ignoring the top bit, so 0x91 reads as
			// international.
			if ((record[alphaLength + 1] & 0x70) == 0x10)
				number.append('+');
			// The length counts the type-of-number byte and is capped at 11, so at most ten digit
			// bytes are read; e.g. a length of 4 gives up to six digits.
			int end = alphaLength + 1 + Math.min(numberLength, kNumberBytes + 1);
			for (int i = alphaLength + 2; i < end; i++)
			{
				// The low nibble holds the earlier digit, and an 0xF nibble pads an odd count;
				// e.g. 0x21 reads "12".
				int lo = record[i] & 0x0F;
				int hi = (record[i] >> 4) & 0x0F;
				if (lo == 0x0F)
					break;
				number.append(kBCDDigits.charAt(Math.min(lo, 14)));
				if (hi == 0x0F)
					break;
				number.append(kBCDDigits.charAt(Math.min(hi, 14)));
			}
		}
		mDialingNumber = number.toString();
	}

	public final void clear()
	{
		mAlphaTag = "";
		mDialingNumber = "";
	}

	public final void copyFrom(GSMADNRecord other)
	{
		mAlphaTag = other.mAlphaTag;
		mDialingNumber = other.mDialingNumber;
	}

	public final boolean isEmpty()
	{
		return (mAlphaTag == null || mAlphaTag.length() == 0)
			&& (mDialingNumber == null || mDialingNumber.length() == 0);
	}

	/**
	 * The record as the given EF stores it. Throws IllegalArgumentException when the tag or the
	 * number does not fit, or the number holds a character a SIM cannot store.
	 */
	public final byte[] getAsEFRecordForEF(int ef)
	{
		int alphaLength = getMaxAlphaTagLength(ef);
		// Every byte starts as 0xFF, so unused tag space, an empty number and its digit bytes all
		// read back as empty.
		byte[] record = new byte[alphaLength + kFooterLength];
		for (int i = 0; i < record.length; i++)
			record[i] = (byte) 0xFF;
		String tag = (mAlphaTag == null) ? "" : mAlphaTag;
		byte[] alpha = encodeAlpha(tag);
		if (alpha.length > alphaLength)
			throw new IllegalArgumentException("alpha tag too long: " + tag);
		System.arraycopy(alpha, 0, record, 0, alpha.length);
		String number = (mDialingNumber == null) ? "" : mDialingNumber;
		// The '+' is stored as type of number 0x91, not as a digit.
		boolean international = number.startsWith("+");
		if (international)
			number = number.substring(1);
		// Ten bytes of two digits each hold at most 20 digits.
		if (number.length() > getMaxDialingNumberLength())
			throw new IllegalArgumentException("number too long: " + number);
		if (number.length() > 0)
		{
			// E.g. 5 digits need 3 bytes, and the length byte is 4 because it counts the
			// type-of-number byte.
			int bytes = (number.length() + 1) / 2;
			record[alphaLength] = (byte) (bytes + 1);
			record[alphaLength + 1] = (byte) (international ? 0x91 : 0x81);
			for (int i = 0; i < number.length(); i++)
			{
				// Lower-casing lets "P", "W" and "E" be stored as well.
				int digit = kBCDDigits.indexOf(Character.toLowerCase(number.charAt(i)));
				if (digit < 0)
					throw new IllegalArgumentException("cannot store '" + number.charAt(i) + "'");
				int index = alphaLength + 2 + i / 2;
				// An even position fills the low nibble and pads the high one with 0xF; an odd one
				// keeps the low nibble. E.g. "123" gives 0x21 0xF3.
				if ((i & 1) == 0)
					record[index] = (byte) (0xF0 | digit);
				else
					record[index] = (byte) ((record[index] & 0x0F) | (digit << 4));
			}
		}
		return record;
	}

	/**
	 * The longest alpha tag, in bytes, that the EF's records hold.
	 */
	public static final int getMaxAlphaTagLength(int ef)
	{
		return SIMRecords.getRecordSize(ef) - kFooterLength;
	}

	public static final int getMaxDialingNumberLength()
	{
		return kNumberBytes * 2;
	}

	/**
	 * Lets a name grow only while it still fits in maxLength bytes of a record.
	 */
	public static final TextInputFilter newNameFilter(final int maxLength)
	{
		return new TextInputFilter()
		{
			public char processChar(char c)
			{
				String text = (mText == null) ? "" : mText.toString();
				// Returns 0 when the tag with this character would no longer fit.
				if (encodeAlpha(text + c).length > maxLength)
					return 0;
				return super.processChar(c);
			}

			public String processString(String s)
			{
				String text = (mText == null) ? "" : mText.toString();
				// Counts how many leading characters of s still fit. One character outside the
				// default alphabet turns the whole tag into UCS2 at 1 + 2n bytes, so room can drop
				// well short of the byte count.
				int room = 0;
				while (room < s.length() && encodeAlpha(text + s.substring(0, room + 1)).length <= maxLength)
					room++;
				s = s.substring(0, room);
				return (mNext != null) ? mNext.processString(s) : s;
			}
		};
	}

	/**
	 * The default alphabet when every character is in it, otherwise 0x80 and UCS2.
	 */
	static byte[] encodeAlpha(String tag)
	{
		boolean gsm = true;
		for (int i = 0; i < tag.length() && gsm; i++)
		{
			char c = tag.charAt(i);
			// The escape code alone cannot be stored, so it forces UCS2.
			gsm = (c != 0x1B) && (GSMStrings.kAlphabet.indexOf(c) >= 0 || GSMStrings.kExtensionChars.indexOf(c) >= 0);
		}
		if (gsm)
			return GSMStrings.toGSM8BitUnpacked(tag);
		// E.g. a 3-character tag takes 7 bytes.
		byte[] out = new byte[1 + tag.length() * 2];
		out[0] = (byte) 0x80;
		for (int i = 0; i < tag.length(); i++)
		{
			out[1 + 2 * i] = (byte) (tag.charAt(i) >> 8);
			out[2 + 2 * i] = (byte) tag.charAt(i);
		}
		return out;
	}

	private static String decodeAlpha(byte[] record, int length)
	{
		if (length > 0 && (record[0] & 0xFF) == 0x80)
		{
			StringBuffer out = new StringBuffer();
			// Stops before a half character, and at 0xFFFF padding.
			for (int i = 1; i + 1 < length; i += 2)
			{
				char c = (char) (((record[i] & 0xFF) << 8) | (record[i + 1] & 0xFF));
				if (c == 0xFFFF)
					break;
				out.append(c);
			}
			return out.toString();
		}
		return GSMStrings.fromGSM8BitUnpacked(record, 0, length);
	}
}
