package danger.crypto;

/**
 * Platform implementation of big signed integers. Values are immutable once set; operations
 * return new values of the same implementation.
 */
public abstract class BigIntegerImpl
{
	/** Big-endian two's complement bytes. */
	public abstract void set(byte[] bytes, int off, int len);

	public abstract void set(int value);

	public abstract void set(long value);

	/**
	 * Digits are read in the given radix. For example, ("ff", 16) sets 255.
	 */
	public abstract void set(String value, int radix);

	public abstract BigIntegerImpl add(BigIntegerImpl b);

	public abstract BigIntegerImpl subtract(BigIntegerImpl b);

	public abstract BigIntegerImpl multiply(BigIntegerImpl b);

	public abstract BigIntegerImpl divide(BigIntegerImpl b);

	public abstract BigIntegerImpl mod(BigIntegerImpl b);

	public abstract BigIntegerImpl modInverse(BigIntegerImpl b);

	/**
	 * Negative, zero or positive as this is less than, equal to or greater than b.
	 */
	public abstract int compareTo(BigIntegerImpl b);

	public abstract int bitLength();

	public abstract byte[] toByteArray();

	public abstract int toInteger();

	public abstract String toString(int radix);

	public abstract BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl modulus);

	/**
	 * Higher certainty means fewer composites are taken for prime.
	 */
	public abstract boolean isProbablePrime(int certainty);

	public abstract BigIntegerImpl generateProbablePrime(int bitLength);

	public abstract BigIntegerImpl generatePrimeCandidate(int bitLength);
}
