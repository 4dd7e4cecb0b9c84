/*
 * Computes a SHA-1 digest incrementally. It buffers input the same way as the MD5 class beside it,
 * but keeps five state words and uses big-endian byte order. update collects input into 64-byte
 * blocks for processBlock, and digest pads the tail, stores the bit length in the last four bytes
 * and writes the five words out as 20 bytes, high byte first. digest does not reset the state, so
 * reset must come before a new message.
 */
package danger.crypto;

class SimSHA extends SHAImpl
{
    /* -- static fields -- */
    public static final int kBlockLength = 64;
    public static final int kHashLength = 20;
    
    /**
     * Holds one additive constant for each group of 20 steps, chosen by i/20.
     */
    private static final int[] K = 
    {
        0x5A827999,0x6ED9EBA1,0x8F1BBCDC,0xCA62C1D6
    };
    
    /* -- fields -- */
    private byte[] mPartialBlock;
    private int mPartialBlockLength;    // bytes used in mPartialBlock
    private int[] mSum;
    private int mTotalLength;           // in bytes
    
    /* -- private methods -- */
    
    private final void init()
    {
        mPartialBlockLength = 0;
        mTotalLength = 0;
        
        mSum[0] = 0x67452301;
        mSum[1] = 0xEFCDAB89;
        mSum[2] = 0x98BADCFE;
        mSum[3] = 0x10325476;
        mSum[4] = 0xC3D2E1F0;
    }
    
    private final int ROTL(int value,int bits)
    {
        return( (value >>> (32-bits)) | (value << bits) );
    }
    
    private final void processBlock(byte[] block,int offset)
    {
        int i,temp;
        
        // In the word schedule, the first 16 words come from the block big-endian, so bytes 01 02
        // 03 04 become 0x01020304. Each of the other 64 words is the XOR of four earlier words,
        // rotated left by 1.
        int[] w = new int[80];
        int[] s = new int[5];   // a=s[0] b=s[1] c=s[2] d=s[3] e=s[4]
        
        /* prepare state */
        for(i=0;i<5;i++)
            s[i] = mSum[i];
        
        /* block to int */
        for(i=0;i<16;i++)
            w[i] = block[i*4+offset] << 24 |
                   (block[i*4+1+offset] << 16 & 0x00FFFFFF) |
                   (block[i*4+2+offset] << 8 & 0x0000FFFF) |
                   (block[i*4+3+offset] & 0x000000FF);
        
        /* compute w[16..79] */
        for(i=16;i<80;i++)
            w[i] = ROTL(w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16],1);
        
        /* main loop */
        for(i=0;i<80;i++)
        {
            // Steps 0-19 use a choose function and steps 40-59 a majority function. Steps 20-39
            // and 60-79 share the XOR of b, c and d through the default branch.
            switch(i/20)
            {
            case 0:
                temp = (s[1]&s[2]) | ((~s[1])&s[3]);
                break;
            case 2:
                temp = (s[1]&s[2]) | (s[1]&s[3]) | (s[2]&s[3]);
                break;
            default:
                temp = s[1]^s[2]^s[3];
                break;
            }   
            
            // Summing in int wraps modulo 2^32, which is the arithmetic the hash needs.
            temp += (ROTL(s[0],5) + s[4] + w[i] + K[i/20]);
            
            // The words shift down one place, and b is rotated by 30 on its way to c. The order of
            // these lines matters, because each one reads a word before the next line overwrites
            // it.
            s[4] = s[3];    // e=d
            s[3] = s[2];    // d=c
            s[2] = ROTL(s[1],30);
            s[1] = s[0];    // b=a
            s[0] = temp;    // a=temp
        }
        
        /* update */
        for(i=0;i<5;i++)
            mSum[i] += s[i];
    }
    
    /* -- public methods -- */
    
    public void    update(byte[] block,int off,int len)
    {
        // Buffers exactly as the MD5 update does: it tops up the tail, hashes whole blocks in
        // place and keeps the rest at offset 0.
        mTotalLength += len;
        
        /* partial block present? */
        if (mPartialBlockLength > 0)
        {
            /* fill block */
            int fill = (kBlockLength-mPartialBlockLength <len) ?
                     kBlockLength-mPartialBlockLength : len;
            
            System.arraycopy(block,off,mPartialBlock,
                             mPartialBlockLength,fill);
            mPartialBlockLength += fill;
            off += fill;
            len -= fill;
            
            if (mPartialBlockLength == kBlockLength)
            {
                processBlock(mPartialBlock,0);
                mPartialBlockLength = 0;
            }
        }
        
        /* full blocks */
        while (len >= kBlockLength)
        {
            processBlock(block,off);
            off += kBlockLength;
            len -= kBlockLength;
        }
        
        /* partial block 2 */
        if (len > 0)
        {
            System.arraycopy(block,off,mPartialBlock,0,len);
            mPartialBlockLength = len;
        }
    }
    
    public void    update(byte[] inp)
    {
        update(inp,0,inp.length);
    }
    
    public byte[]  digest()
    {
        byte[] outp = new byte[kHashLength];
        digest(outp,0);
        return( outp );
    }
    
    public void    digest(byte[] outp, int offset)
    {
        // If more than 56 bytes are in use after the 0x80 marker, the 8-byte length has no room,
        // so a zero-padded block is processed first and a fresh zero block carries the length.
        // Either branch zeroes everything up to byte 59, so bytes 56-59, the high half of the
        // length field, are always zero here.
        int i;
        
        /* append 1-bit */
        mPartialBlock[mPartialBlockLength++] = (byte)0x80;
        
        /* chop to multiple of 64 bytes */

        /* enough room for counter? */            
        if (mPartialBlockLength > 14*4)
        {
            /* no. write zeros, flush block */
            for(i=mPartialBlockLength;i<16*4;i++)
                mPartialBlock[i] = (byte)0;
            processBlock(mPartialBlock,0);
            
            /* clear first 15 words */
            for(i=0;i<15*4;i++)
                mPartialBlock[i] = (byte)0;
        }
        else
            for(i=mPartialBlockLength;i<15*4;i++)
                mPartialBlock[i] = (byte)0;
        
        /* add counter */
        mPartialBlock[16*4-1] = (byte)(mTotalLength<<3 & 0xFF);
        // Bytes 60-63 hold the bit count big-endian, with the low byte at 63 set on the line
        // above. Example: 3 bytes give 24 bits, so byte 63 is 0x18.
        mPartialBlock[16*4-2] = (byte)(mTotalLength>>5 & 0xFF);
        mPartialBlock[16*4-3] = (byte)(mTotalLength>>13 & 0xFF);
        mPartialBlock[16*4-4] = (byte)(mTotalLength>>21 & 0xFF);
        
        // The output loop takes word i>>2 and shifts it down by 24 - 8*(i&3) bits, so each word is
        // written high byte first.
        processBlock(mPartialBlock,0);
        
        /* copy out */
        for(i=0;i<kHashLength;i++)
            outp[offset + i] = (byte)(mSum[i>>2] >> (24 - ((i&3)<<3)) & 0x000000FF);
    }
    
    /**
     * digest does not call this itself.
     */
    public void    reset()
    {
        init();
    }

    public SimSHA()
    {
        mPartialBlock = new byte[kBlockLength];
        mSum = new int[5];               // 0..4 : a,b,c,d,e
        init();
    }
}
