package danger.app;

import danger.text.DangerCollator;
import danger.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A record of rows of columns (ints, strings, byte arrays), kept encoded in mData in the layout
 * DataRecordReader reads, so mData can be stored in a DataStore as it is after every change.
 */
public class DataRecord
{
	/**
	 * Callers may put another array here; sync decodes it before the next access. Changing bytes
	 * inside the same array goes unnoticed, because only the reference is compared.
	 */
	public byte mData[];

	/** One Vector per row; each column is an Integer, a String, a byte[] or null. */
	private Vector mRows[];

	/** The mData that mRows hold; another array in mData is decoded before the next access. */
	private byte mDecoded[];

	public DataRecord(int rows)
	{
		mRows = new Vector[rows];

		for (int i = 0; i < rows; i++) {
			mRows[i] = new Vector();
		}

		// mData is valid from the start. Two empty rows encode as 00 02 00 00 00 00.
		encode();
	}

	/** A record over stored data; rows beyond those in data start out empty. */
	public DataRecord(byte data[], int rows)
	{
		this(rows);
		// This replaces the empty encoding that this(rows) recorded in mDecoded, so sync decodes
		// data.
		mData = data;
		sync();
	}

	/**
	 * The rows anew from mData when a caller put other stored data there (a record reused over
	 * several stored records); the empty rows stay as they are.
	 */
	private final void sync()
	{
		if (mData == mDecoded) {
			return;
		}

		byte data[] = mData;

		for (int r = 0; r < mRows.length; r++) {
			mRows[r].removeAllElements();

			// Null data, or data shorter than the 2-byte row count, leaves every row empty.
			int n = (data != null && data.length >= 2) ? DataRecordReader.countColumns(data, r) : 0;

			for (int c = 0; c < n; c++) {
				int off = DataRecordReader.findColumn(data, r, c);
				Object value = null;

				// kEmpty, or any other tag, leaves the column null.
				switch (data[off]) {
				case DataRecordReader.kInt:
					value = new Integer(ByteArray.readInt(data, off + 1));
					break;

				case DataRecordReader.kString:
				case DataRecordReader.kLongString:
					value = DataRecordReader.getString(data, r, c);
					break;

				case DataRecordReader.kBytes:
					value = DataRecordReader.getByteArray(data, r, c);
					break;
				}

				mRows[r].addElement(value);
			}
		}

		// Re-encoding writes into the same array when the length matches. Otherwise it puts a new
		// array in mData, and the caller's array is no longer mData.
		encode();
	}

	public final int countColumns(int row)
	{
		sync();
		return mRows[row].size();
	}

	public final int getInt(int row, int col)
	{
		Object o = get(row, col);

		// A column that is not an int reads as 0.
		return (o instanceof Integer) ? ((Integer) o).intValue() : 0;
	}

	/**
	 * The string at (row, col): an empty column inside the row (one left when a later column was
	 * set) reads as an empty string, a column past the row's end as null.
	 */
	public final String getString(int row, int col)
	{
		Object o = get(row, col);

		// get returns null both for an empty column and for one past the end; only countColumns
		// tells them apart.
		if (o == null && col < countColumns(row)) {
			return "";
		}

		return (o instanceof String) ? (String) o : null;
	}

	public final void putInt(int row, int col, int value)
	{
		put(row, col, new Integer(value));
	}

	public final void putString(int row, int col, String value)
	{
		put(row, col, value);
	}

	public final void putByteArray(int row, int col, byte value[])
	{
		put(row, col, value);
	}

	/** The bytes at (row, col), or null when there are none. */
	public final byte[] getByteArray(int row, int col)
	{
		Object o = get(row, col);

		return (o instanceof byte[]) ? (byte[]) o : null;
	}

	/** Like getString, but the same text always gives the same String object. */
	public final String getInternString(int row, int col)
	{
		String s = getString(row, col);

		return (s != null) ? s.intern() : null;
	}

	/** Length of the string at (row, col); 0 when there is none. */
	public final int getStringLength(int row, int col)
	{
		String s = getString(row, col);

		return (s != null) ? s.length() : 0;
	}

	/** Compares the string at (row, col) with other's at (otherRow, otherCol) by the collator. */
	public final int collate(DangerCollator c, int row, int col, DataRecord other, int otherRow,
		int otherCol)
	{
		return collate(c, row, col, 0, other, otherRow, otherCol, 0);
	}

	/** As collate, skipping the first offset (otherOffset) characters of each string. */
	public final int collate(DangerCollator c, int row, int col, int offset, DataRecord other,
		int otherRow, int otherCol, int otherOffset)
	{
		return c.compare(tail(getString(row, col), offset),
			tail(other.getString(otherRow, otherCol), otherOffset));
	}

	/** Compares the string at (row, col) with s by the collator. */
	public final int collate(DangerCollator c, int row, int col, String s)
	{
		// A null s compares as an empty string, the same as a missing column.
		return c.compare(tail(getString(row, col), 0), (s != null) ? s : "");
	}

	private static String tail(String s, int offset)
	{
		if (s == null) {
			return "";
		}

		// An offset of 0 or less, or past the end, compares the whole string. For example, "abc"
		// with offset 1 gives "bc", and with offset 4 gives "abc".
		return (offset > 0 && offset <= s.length()) ? s.substring(offset) : s;
	}

	/** Empties the row. */
	public final void clearRowInt(int row)
	{
		sync();
		mRows[row].removeAllElements();
		encode();
	}

	/** Empties the row (a row of strings). */
	public final void clearRowString(int row)
	{
		clearRowInt(row);
	}

	/**
	 * Prints the rows to stderr; format has one character per row, 'i' for a row of ints and '*'
	 * for a row of strings (rows past the format print as found).
	 */
	public final void dump(String format)
	{
		sync();
		StringBuffer sb = new StringBuffer("DataRecord:");

		for (int r = 0; r < mRows.length; r++) {
			char kind = (r < format.length()) ? format.charAt(r) : '?';

			sb.append("\n  ").append(r).append(kind).append(':');

			for (int c = 0; c < mRows[r].size(); c++) {
				Object o = mRows[r].elementAt(c);

				sb.append(' ');

				if (o instanceof byte[]) {
					sb.append('[').append(((byte[]) o).length).append(" bytes]");
				} else if (o instanceof String) {
					sb.append('"').append(o).append('"');
				} else {
					sb.append(o);
				}
			}
		}

		System.err.println(sb.toString());
	}

	private final Object get(int row, int col)
	{
		sync();
		Vector v = mRows[row];

		return (col < v.size()) ? v.elementAt(col) : null;
	}

	private final void put(int row, int col, Object value)
	{
		sync();
		Vector v = mRows[row];

		// Pads the row with empty columns. Putting a value at column 3 of an empty row gives three
		// empty columns and then the value.
		while (v.size() <= col) {
			v.addElement(null);
		}

		v.setElementAt(value, col);
		// Re-encoded after every change, so mData always matches the rows.
		encode();
	}

	private final void encode()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Scratch space for the 4-byte values, reused for each of them.
		byte b[] = new byte[4];

		writeShort(out, mRows.length);

		for (int r = 0; r < mRows.length; r++) {
			Vector v = mRows[r];

			writeShort(out, v.size());

			for (int c = 0; c < v.size(); c++) {
				Object o = v.elementAt(c);

				if (o instanceof Integer) {
					out.write(DataRecordReader.kInt);
					ByteArray.writeInt(b, 0, ((Integer) o).intValue());
					out.write(b, 0, 4);
				} else if (o instanceof String) {
					byte s[] = utf8((String) o);

					// Strings of up to 0x7fff (32767) bytes get a 2-byte length. A 40000-byte
					// string gets kLongString and a 4-byte length.
					if (s.length <= 0x7fff) {
						out.write(DataRecordReader.kString);
						writeShort(out, s.length);
					} else {
						out.write(DataRecordReader.kLongString);
						ByteArray.writeInt(b, 0, s.length);
						out.write(b, 0, 4);
					}

					out.write(s, 0, s.length);
				} else if (o instanceof byte[]) {
					byte d[] = (byte[]) o;

					out.write(DataRecordReader.kBytes);
					ByteArray.writeInt(b, 0, d.length);
					out.write(b, 0, 4);
					out.write(d, 0, d.length);
				} else {
					// Null columns are written as kEmpty.
					out.write(DataRecordReader.kEmpty);
				}
			}
		}

		byte d[] = out.toByteArray();

		// Bytes of the same length go into the array in place, so a data store holding it keeps them.
		if (mData != null && mData.length == d.length) {
			System.arraycopy(d, 0, mData, 0, d.length);
		} else {
			mData = d;
		}

		mDecoded = mData;
	}

	private static void writeShort(ByteArrayOutputStream out, int v)
	{
		// Writes only the low 16 bits, high byte first: 300 becomes 0x01 0x2C.
		out.write(v >> 8);
		out.write(v);
	}

	private static byte[] utf8(String s)
	{
		try {
			// Java requires every runtime to support UTF-8, so the fallback does not run in
			// practice.
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException x) {
			return s.getBytes();
		}
	}
}
