/*
 * Combines a block cipher and a chaining mode, both chosen by name, into one CipherImpl.
 * getInstance must run first and pick both objects. init then keys the cipher and gives the chain
 * its initial vector, and only after that may encrypt or decrypt be called. Each data call goes
 * through the chain, which has been handed the cipher, and locks on the chain object so that calls
 * from several threads on one instance do not interleave.
 */
package danger.crypto;

/*
    Danger Simulation version of CipherImpl class
*/

class SimCipherImpl extends CipherImpl
{
    /* -- public methods -- */

    public      boolean     getInstance(String algAndMode)
    {
        String alg, mode;

        // Cleared first so a failed lookup does not leave objects from an earlier call in place.
        mCipher = null;
        mChain  = null;

        // split alg and mode
        int dashPos = algAndMode.indexOf('-');
        // Splits at the first dash: "des3-ecb" gives des3 and ecb, while "aes" alone defaults to
        // cbc.
        if (dashPos >= 0) {
            alg   = algAndMode.substring(0,dashPos);
            mode  = algAndMode.substring(dashPos+1);
        } else {
            alg = algAndMode;
            mode = "cbc";
        }
        
        // choose cipher
        if (alg.equalsIgnoreCase("blowfish"))
            mCipher = new SimBlowfish();
        else if (alg.equalsIgnoreCase("aes"))
            mCipher = new SimAES();
        else if (alg.equalsIgnoreCase("des"))
            mCipher = new SimDES();
        else if (alg.equalsIgnoreCase("des3"))
            mCipher = new SimDES3();

        // choose chaining mode
        if (mCipher != null) {
            // An unknown mode leaves mChain null, yet the method still returns true, because the
            // result reflects only whether the algorithm was recognised.
            if (mode.equalsIgnoreCase("ecb"))
                mChain = new SimECB();
            else if (mode.equalsIgnoreCase("cbc"))
                mChain = new SimCBC();
        }
        
        // now hook the two of them up
        if (mChain != null)
            mChain.setCipher(mCipher);
        
        return (mCipher != null);
    }

    public      int         getBlockSize()
    {
        // Returns 0 until getInstance has found an algorithm.
        return (mCipher != null) ? mCipher.getBlockSize() : 0;
    }

    public      void        init(byte[] key,byte[] initialVector)
        throws CipherException
    {
        // A null initial vector skips the length check and is passed on to the chain as is. The
        // cipher is keyed before the chain is set up.
        if ( (initialVector != null) &&
             (initialVector.length != mCipher.getBlockSize()) )
            throw new CipherException("initial vector size does not match cipher's block size");
        mCipher.init(key);
        mChain.init(initialVector);
    }

    public      byte[]      encrypt(byte[] src)
    {
        synchronized(mChain) {
            // The output has the same length as the input.
            byte[] dst = new byte[src.length];
            mChain.encrypt(src,0,dst,0,src.length);
            return (dst);
        }
    }

    public      byte[]      decrypt(byte[] src)
    {
        synchronized(mChain) {
            byte[] dst = new byte[src.length];
            mChain.decrypt(src,0,dst,0,src.length);
            return (dst);
        }
    }

    public      void        encrypt(byte[] src,int srcOffset,
                                    byte[] dst,int dstOffset,int length)
    {
        synchronized(mChain) {
            mChain.encrypt(src,srcOffset,dst,dstOffset,length);
        }
    }
    public      void        decrypt(byte[] src,int srcOffset,
                                    byte[] dst,int dstOffset,int length)
    {
        synchronized(mChain) {
            mChain.decrypt(src,srcOffset,dst,dstOffset,length);
        }
    }

    /* -- private methods -- */
    private     void        initFields()
    {
        mCipher = null;
        mChain  = null;
    }
    
    /* -- private fields -- */
    private     SimCipher   mCipher;
    private     SimChain    mChain;

    /* -- constructors -- */

    SimCipherImpl()
    {
        initFields();
    }
}
