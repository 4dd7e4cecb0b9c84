/*
 * Triple DES built from three single-DES engines, each keyed with one 8-byte third of a 24-byte
 * key. Encryption runs encrypt, decrypt and encrypt through the three engines in turn, and
 * decryption undoes this in the reverse order.
 */
package danger.crypto;

/**
 * simulator implementation of Triple-DES
 */

class SimDES3 implements SimCipher
{
    private static final   int BLOCK_SIZE = 8;

    /* -- 3 rounds of DES- convenience class. handles 192-bit keys -- */
    
    private SimDES mD1, mD2, mD3;
    
    /* -- constructor -- */

    SimDES3()
    {
        mD1 = new SimDES();
        mD2 = new SimDES();
        mD3 = new SimDES();
    }

    /* -- public methods -- */
    
    /**
     * return blocksize.  (8 bytes = 64 bits)
     */
     
    public  int     getBlockSize()
    {
        return (BLOCK_SIZE);
    }
    
    /**
     * Initialize DES3 engine with a given key.
     */
    public  void    init(byte[] key) throws CipherException
    {
        // Exactly 24 bytes are required: bytes 0-7 key the first engine, 8-15 the second and 16-23
        // the third.
        if (key.length != 24)
            throw new CipherException(
            "key length must be 192 bits");
        
        byte[] k1 = new byte[8];
        byte[] k2 = new byte[8];
        byte[] k3 = new byte[8];
        
        System.arraycopy(key,0,k1,0,8);
        System.arraycopy(key,8,k2,0,8);
        System.arraycopy(key,16,k3,0,8);
        
        mD1.init(k1);
        mD2.init(k2);
        mD3.init(k3);
    }

    public  void    encipherBlock(byte[] src, int srcOffset, 
                                    byte[] dst, int dstOffset)
    {
        mD1.encipherBlock(src,srcOffset,dst,dstOffset);
        // The second and third stages work in place on dst, so only the first stage reads src.
        mD2.decipherBlock(dst,dstOffset,dst,dstOffset);
        mD3.encipherBlock(dst,dstOffset,dst,dstOffset);
    }
    
    public  void    decipherBlock(byte[] src, int srcOffset,
                                     byte[] dst, int dstOffset)
    {
        // Runs the stages in reverse order with each one inverted, so decipherBlock applied to the
        // output of encipherBlock gives the original block back.
        mD3.decipherBlock(src,srcOffset,dst,dstOffset);
        mD2.encipherBlock(dst,dstOffset,dst,dstOffset);
        mD1.decipherBlock(dst,dstOffset,dst,dstOffset);
    }
};
