package danger.util;

/**
 * Bit vectors kept in byte arrays, bit i in byte i / 8 (low bit first).
 */
public class BitUtils
{
	public static byte[] newBitVector(int bits)
	{
		// Rounds up to whole bytes: 9 bits need 2 bytes.
		return new byte[(bits + 7) >> 3];
	}

	/**
	 * A bit past the end of the vector (or of a null vector) reads as false.
	 */
	public static boolean get(byte[] v, int bit)
	{
		if (v == null || bit < 0 || (bit >> 3) >= v.length) {
			return false;
		}
		return (v[bit >> 3] & (1 << (bit & 7))) != 0;
	}

	/**
	 * No bounds check; the bit must lie inside the vector.
	 */
	public static void set(byte[] v, int bit, boolean value)
	{
		if (value) {
			// Bit 10 is byte 1, mask 1 << 2.
			v[bit >> 3] |= (byte) (1 << (bit & 7));
		} else {
			v[bit >> 3] &= (byte) ~(1 << (bit & 7));
		}
	}

	/**
	 * Sets the bit, first growing the vector (or making one from null) when it is too short;
	 * returns the vector to keep.
	 */
	public static byte[] stretchSet(byte[] v, int bit, boolean value)
	{
		int need = (bit >> 3) + 1;
		if (v == null || v.length < need) {
			// Clearing a bit past the end changes nothing, since it already reads false, so the
			// vector is not grown.
			if (!value) {
				return v;
			}
			// Grown just to the byte that holds the bit: bit 20 needs 3 bytes.
			byte[] grown = new byte[need];
			if (v != null) {
				System.arraycopy(v, 0, grown, 0, v.length);
			}
			v = grown;
		}
		set(v, bit, value);
		return v;
	}
}
