package danger.app;

import danger.text.Collator;
import danger.text.DangerCollator;
import danger.util.ByteArray;

import java.io.UnsupportedEncodingException;

/**
 * Reads the fields of an encoded record (see DataRecord) straight from its bytes. A record is a
 * short row count, then per row a short column count and the columns; each column is a kind byte
 * (0 empty, 1 int, 2 short string, 3 byte array, 4 long string) and its value: an int; a short
 * length and the UTF-8 bytes; an int length and the bytes. A short string's length sits in the
 * two bytes just before its offset.
 */
public class DataRecordReader
{
	static final int kEmpty = 0;
	static final int kInt = 1;
	static final int kString = 2;
	static final int kBytes = 3;
	static final int kLongString = 4;

	private DataRecordReader()
	{
	}

	/** Offset of the kind byte of (row, col), or -1 when the record has no such column. */
	static int findColumn(byte data[], int row, int col)
	{
		if (data == null || data.length < 2) {
			return -1;
		}

		// The count is read unsigned, so a record holds at most 65535 rows; a record shorter than
		// two bytes counts as having none.
		int rows = ByteArray.readShort(data, 0) & 0xffff;
		int off = 2;

		if (row < 0 || row >= rows || col < 0) {
			return -1;
		}

		// Columns differ in width, so every column of every earlier row is walked to reach the
		// target; the cost grows with its position.
		for (int r = 0; r <= row; r++) {
			int cols = ByteArray.readShort(data, off) & 0xffff;

			off += 2;

			for (int c = 0; c < cols; c++) {
				if (r == row && c == col) {
					return off;
				}

				off = skipColumn(data, off);
			}

			// The row has fewer columns than col.
			if (r == row) {
				return -1;
			}
		}

		return -1;
	}

	/** Offset just past the column that starts at off. */
	static int skipColumn(byte data[], int off)
	{
		// Kind 0 (empty) and any other unlisted kind take only the kind byte.
		switch (data[off]) {
		case kInt:
			// Kind byte plus a 4-byte int: 5 bytes.
			return off + 5;

		case kString:
			// Kind byte, 2-byte unsigned length, then the bytes; a 4-byte string at 10 ends at 10
			// + 3 + 4 = 17.
			return off + 3 + (ByteArray.readShort(data, off + 1) & 0xffff);

		case kBytes:
		case kLongString:
			// Kind byte and a 4-byte length read as a signed int, then the bytes.
			return off + 5 + ByteArray.readInt(data, off + 1);

		default:
			return off + 1;
		}
	}

	public static int countColumns(byte data[], int row)
	{
		if (data == null || data.length < 2) {
			return 0;
		}

		int rows = ByteArray.readShort(data, 0) & 0xffff;
		int off = 2;

		if (row < 0 || row >= rows) {
			return 0;
		}

		for (int r = 0; r < row; r++) {
			int cols = ByteArray.readShort(data, off) & 0xffff;

			off += 2;

			for (int c = 0; c < cols; c++) {
				off = skipColumn(data, off);
			}
		}

		// After skipping the earlier rows, off sits on this row's column count.
		return ByteArray.readShort(data, off) & 0xffff;
	}

	/** The int at (row, col); 0 when it is missing or not an int. */
	public static int getInt(byte data[], int row, int col)
	{
		int off = findColumn(data, row, col);

		if (off < 0 || data[off] != kInt) {
			return 0;
		}

		return ByteArray.readInt(data, off + 1);
	}

	/** Offset of the string's bytes at (row, col), or 0 when there is no string there. */
	public static int getStringOffset(byte data[], int row, int col)
	{
		int off = findColumn(data, row, col);

		if (off < 0) {
			// 0 can mean "none" because string bytes never start before offset 7 (row count,
			// column count, kind byte, length).
			return 0;
		}

		if (data[off] == kString) {
			return off + 3;
		}

		if (data[off] == kLongString) {
			return off + 5;
		}

		return 0;
	}

	/** Byte length of the string at (row, col); 0 when there is none. */
	public static int getStringLength(byte data[], int row, int col)
	{
		int off = findColumn(data, row, col);

		if (off < 0) {
			return 0;
		}

		if (data[off] == kString) {
			return ByteArray.readShort(data, off + 1) & 0xffff;
		}

		if (data[off] == kLongString) {
			return ByteArray.readInt(data, off + 1);
		}

		return 0;
	}

	/** The string at (row, col), or null when there is none. */
	public static String getString(byte data[], int row, int col)
	{
		int off = getStringOffset(data, row, col);

		// A zero offset means the column is missing or is not a string.
		if (off == 0) {
			return null;
		}

		// getStringLength walks the record to the column a second time.
		return utf8(data, off, getStringLength(data, row, col));
	}

	/** Like getString, but the same text always gives the same String object (labels repeat). */
	public static String getInternString(byte data[], int row, int col)
	{
		String s = getString(data, row, col);

		return (s != null) ? s.intern() : null;
	}

	public static byte[] getByteArray(byte data[], int row, int col)
	{
		int off = findColumn(data, row, col);

		if (off < 0 || data[off] != kBytes) {
			return null;
		}

		// The bytes are copied out, so changing the result leaves the record as it was.
		byte rv[] = new byte[ByteArray.readInt(data, off + 1)];

		System.arraycopy(data, off + 5, rv, 0, rv.length);

		return rv;
	}

	/**
	 * Whether the string at (row, col) matches the upper-cased query: the low byte of mode is 0 for
	 * the whole string, 1 for anywhere in it, 2 for its start. Case is ignored.
	 */
	public static boolean findString(byte data[], DataFinder finder, byte query[], int row,
		int col, int mode)
	{
		String s = getString(data, row, col);

		if (s == null || query == null) {
			return false;
		}

		// Both sides are upper-cased, so the match ignores case.
		return matches(s.toUpperCase(), utf8(query, 0, query.length).toUpperCase(), mode);
	}

	/** As findString, with the collator's comparison (accents and case ignored as it says). */
	public static boolean findString(byte data[], DangerCollator collator, DataFinder finder,
		byte query[], int row, int col, int mode)
	{
		int off = getStringOffset(data, row, col);

		if (off == 0 || query == null) {
			return false;
		}

		int len = getStringLength(data, row, col);
		String q = utf8(query, 0, query.length);
		// The same strength is used for every mode.
		int strength = Collator.PRIMARY | Collator.IDENTICAL;

		switch (mode & 0xff) {
		case 0:
			// A whole-string match holds when each string starts with the other under the
			// collator.
			return collator.startsWith(data, off, len, q, strength)
				&& collator.startsWith(query, 0, query.length, utf8(data, off, len), strength);

		case 1:
			return collator.contains(data, off, len, q, strength);

		case 2:
			return collator.startsWith(data, off, len, q, strength);

		default:
			return false;
		}
	}

	private static boolean matches(String s, String q, int mode)
	{
		// Only the low byte of mode counts; higher bits are ignored.
		switch (mode & 0xff) {
		case 0:
			return s.equals(q);

		case 1:
			return s.indexOf(q) >= 0;

		case 2:
			return s.startsWith(q);

		default:
			return false;
		}
	}

	static String utf8(byte data[], int off, int len)
	{
		try {
			return new String(data, off, len, "UTF-8");
		} catch (UnsupportedEncodingException x) {
			// Every Java platform supports UTF-8, so this fallback to the default charset is not
			// expected to run.
			return new String(data, off, len);
		}
	}
}
