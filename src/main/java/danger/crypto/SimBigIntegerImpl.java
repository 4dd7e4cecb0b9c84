/*
 * Provides the big-integer operations of BigIntegerImpl by keeping one java.math.BigInteger per
 * instance and forwarding each call to it. The set methods replace the held value in place. Every
 * arithmetic method builds a new instance through the private constructor and leaves both operands
 * untouched. Operands are cast to this class, so mixing it with another BigIntegerImpl subclass
 * throws ClassCastException. The two prime methods ignore the held value and draw fresh randomness
 * from java.security.SecureRandom.
 */
package danger.crypto;

import java.security.SecureRandom;

/*
    wrapper class for danger.crypto.BigInteger that simulates
    the big-integer services using java.math.BigInteger
    
*/

class SimBigIntegerImpl extends BigIntegerImpl
{
    /* -- private members -- */
    private java.math.BigInteger mBigInteger;
    
    /* -- public methods -- */
    
    public void            set(byte[] bytes,int off,int len)
    {
        // Bytes are read as big-endian two's complement, so {0x80} becomes -128 and {0x00,0x80}
        // becomes 128. A whole-array call skips the copy, and a zero length throws
        // NumberFormatException.
        if (off == 0 && len == bytes.length)
            mBigInteger = new java.math.BigInteger(bytes);
        else {
            byte[] b = new byte[len];
            System.arraycopy(bytes,off,b,0,len);

            mBigInteger = new java.math.BigInteger(b);
        }
    }
    
    public void set(int value)
    {
        mBigInteger = java.math.BigInteger.valueOf(value);
    }

    public void set(long value)
    {
        mBigInteger = java.math.BigInteger.valueOf(value);
    }

    /**
     * Only the space character is removed, so tabs still reach the parser and make it throw
     * NumberFormatException, as does a string that is empty after stripping. Example: "12 34" in
     * radix 10 gives 1234.
     */
    public void set(String value,int radix)
    {
        /* java.math.BigInteger doesn't filter out whitespace */
        StringBuffer buffer = new StringBuffer();
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c != ' ')
                buffer.append(c);
        }
        
        mBigInteger = new java.math.BigInteger(buffer.toString(),radix);
	}
	
	public BigIntegerImpl add(BigIntegerImpl b)
	{
	    SimBigIntegerImpl test = (SimBigIntegerImpl)b;
	    return (new SimBigIntegerImpl(mBigInteger.add(test.mBigInteger)));
	}
	
	public BigIntegerImpl subtract(BigIntegerImpl b)
	{
	    return (new SimBigIntegerImpl(mBigInteger.
	            subtract(((SimBigIntegerImpl)b).mBigInteger)));
	}
	
	public BigIntegerImpl multiply(BigIntegerImpl b)
	{
	    return (new SimBigIntegerImpl(mBigInteger.
	            multiply(((SimBigIntegerImpl)b).mBigInteger)));
	}
	
	/**
	 * The quotient truncates toward zero, so -7 / 2 gives -3, and a zero divisor throws
	 * ArithmeticException.
	 */
	public BigIntegerImpl divide(BigIntegerImpl b)
	{
	    return (new SimBigIntegerImpl(mBigInteger.
	            divide(((SimBigIntegerImpl)b).mBigInteger)));
	}
	
	/**
	 * Unlike a remainder, the result is never negative: -7 mod 3 gives 2. A modulus of zero or
	 * less throws ArithmeticException.
	 */
	public BigIntegerImpl    mod(BigIntegerImpl b)
	{
	    return (new SimBigIntegerImpl(mBigInteger.
	            mod(((SimBigIntegerImpl)b).mBigInteger)));
	}
	
	/**
	 * Throws ArithmeticException when the value has no inverse, for example 2 modulo 4.
	 */
	public BigIntegerImpl    modInverse(BigIntegerImpl b)
	{
	    return (new SimBigIntegerImpl(mBigInteger.
	            modInverse(((SimBigIntegerImpl)b).mBigInteger)));
	}
	
	public int         compareTo(BigIntegerImpl b)
	{
	    return (mBigInteger.compareTo(((SimBigIntegerImpl)b).mBigInteger));
	}
	
	public int         hashCode()
	{
	    return (mBigInteger.hashCode());
	}
	
	public int         bitLength()
	{
	    return (mBigInteger.bitLength());
	}
	
	/**
	 * Returns the minimal big-endian two's complement form, so 128 yields {0x00,0x80}, and passing
	 * it back to set(byte[],int,int) restores the same value.
	 */
	public byte[]      toByteArray()
	{
	    return (mBigInteger.toByteArray());
	}
	
	/**
	 * Keeps only the low 32 bits, so 2^32+5 gives 5.
	 */
	public int         toInteger()
	{
	    return (mBigInteger.intValue());
	}
	
	public String      toString(int radix)
	{
	    return (mBigInteger.toString(radix));
	}
	
	/**
	 * A negative exponent works only when the value is invertible modulo module; otherwise
	 * ArithmeticException is thrown.
	 */
	public BigIntegerImpl    modPow(BigIntegerImpl exponent,
	                                BigIntegerImpl module)
	{
	    SimBigIntegerImpl ex  = (SimBigIntegerImpl)exponent;
	    SimBigIntegerImpl mod = (SimBigIntegerImpl)module;
	    
	    return (new SimBigIntegerImpl(mBigInteger.modPow(ex.mBigInteger,
	            mod.mBigInteger)));
	}
	
	public boolean     isProbablePrime(int certainty)
	{
	    return (mBigInteger.isProbablePrime(certainty));
	}
	
	public BigIntegerImpl    generateProbablePrime(int bitLength)
	{
	    SimBigIntegerImpl result = new SimBigIntegerImpl();
	    try {
	        // probablePrime throws ArithmeticException for a bit length below 2, and that case
	        // becomes a null return.
	        result.mBigInteger = java.math.BigInteger.probablePrime(bitLength,new SecureRandom());
	    }
	    catch(ArithmeticException e) {
	        result = null;
	    }

	    return (result);
	}
	
	public BigIntegerImpl    generatePrimeCandidate(int bitLength)
	{
        SimBigIntegerImpl result = new SimBigIntegerImpl();
	    try {
	        // The random value lies below 2^bitLength, and setting bit 0 and bit bitLength-1 makes
	        // it odd with exactly bitLength bits, so bitLength 8 gives an odd value from 129 to
	        // 255. With bitLength 0 the second setBit gets -1 and throws ArithmeticException,
	        // which gives null. A negative bitLength makes the constructor throw
	        // IllegalArgumentException, which is not caught.
	        result.mBigInteger = new java.math.BigInteger(bitLength,new SecureRandom());
	        // force an odd number with the top bit set
	        result.mBigInteger = result.mBigInteger.setBit(0).setBit(bitLength-1);
	    }
	    catch(ArithmeticException e) {
	        result = null;
	    }

	    return (result);
	}
	
	/* -- constructors -- */
	
	private SimBigIntegerImpl(java.math.BigInteger big)
	{
	    mBigInteger = big;
	}
	
	public SimBigIntegerImpl()
	{
	    // Starts at zero so an instance made by the factory has a defined value before any set
	    // call.
	    mBigInteger = java.math.BigInteger.valueOf(0);
	}
	
}
