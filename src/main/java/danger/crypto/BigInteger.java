package danger.crypto;

/**
 * A big signed integer.
 */
public class BigInteger
{
	private final BigIntegerImpl mImpl;

	private BigInteger(BigIntegerImpl impl)
	{
		mImpl = impl;
	}

	/** From big-endian two's complement bytes. */
	public BigInteger(byte[] bytes)
	{
		// A null array throws NullPointerException here.
		this(bytes, 0, bytes.length);
	}

	public BigInteger(byte[] bytes, int off, int len)
	{
		// The crypto factory must be installed first.
		mImpl = CryptoFactory.getFactory().makeBigIntegerImpl();
		mImpl.set(bytes, off, len);
	}

	/** this ** exponent mod modulus. */
	public BigInteger modPow(BigInteger exponent, BigInteger modulus)
	{
		// The result wraps a new implementation value, and this one is left unchanged.
		return new BigInteger(mImpl.modPow(exponent.mImpl, modulus.mImpl));
	}

	/** Big-endian two's complement bytes, as short as the value allows. */
	public byte[] toByteArray()
	{
		return mImpl.toByteArray();
	}
}
