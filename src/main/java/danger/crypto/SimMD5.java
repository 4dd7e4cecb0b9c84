/*
 * Computes an MD5 digest incrementally. update buffers input into 64-byte blocks and feeds each
 * full block to processBlock, which mixes it into the four-word running state mSum. digest then
 * pads the buffered tail with a marker byte, zeros and the bit length, processes the last one or
 * two blocks, and writes mSum out as 16 little-endian bytes. digest does not reset the state, so
 * reset must be called before hashing a new message on the same instance.
 */
package danger.crypto;

/**
 * wrapper class for simulator MD5 implementation
 */

class SimMD5 extends MD5Impl
{
    /* -- static fields -- */
    public static final int kBlockLength = 64;
    public static final int kHashLength = 16;

    /* -- fields -- */
    private static final int[] T = {
        (int)0xd76aa478, (int)0xe8c7b756, (int)0x242070db, (int)0xc1bdceee, 
	    (int)0xf57c0faf, (int)0x4787c62a, (int)0xa8304613, (int)0xfd469501, 
	    (int)0x698098d8, (int)0x8b44f7af, (int)0xffff5bb1, (int)0x895cd7be, 
	    (int)0x6b901122, (int)0xfd987193, (int)0xa679438e, (int)0x49b40821, 
	    (int)0xf61e2562, (int)0xc040b340, (int)0x265e5a51, (int)0xe9b6c7aa, 
	    (int)0xd62f105d, (int)0x02441453, (int)0xd8a1e681, (int)0xe7d3fbc8, 
	    (int)0x21e1cde6, (int)0xc33707d6, (int)0xf4d50d87, (int)0x455a14ed, 
	    (int)0xa9e3e905, (int)0xfcefa3f8, (int)0x676f02d9, (int)0x8d2a4c8a, 
	    (int)0xfffa3942, (int)0x8771f681, (int)0x6d9d6122, (int)0xfde5380c, 
	    (int)0xa4beea44, (int)0x4bdecfa9, (int)0xf6bb4b60, (int)0xbebfbc70, 
	    (int)0x289b7ec6, (int)0xeaa127fa, (int)0xd4ef3085, (int)0x04881d05, 
	    (int)0xd9d4d039, (int)0xe6db99e5, (int)0x1fa27cf8, (int)0xc4ac5665, 
	    (int)0xf4292244, (int)0x432aff97, (int)0xab9423a7, (int)0xfc93a039, 
	    (int)0x655b59c3, (int)0x8f0ccc92, (int)0xffeff47d, (int)0x85845dd1, 
	    (int)0x6fa87e4f, (int)0xfe2ce6e0, (int)0xa3014314, (int)0x4e0811a1, 
	    (int)0xf7537e82, (int)0xbd3af235, (int)0x2ad7d2bb, (int)0xeb86d391
	};

    /**
     * Gives the index of the message word used at each of the 64 steps, looked up by step number.
     */
    private static final int[] N = 
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 12,
        5, 8, 11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2,
        0, 7, 14, 5, 12, 3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9
    };
    
    /**
     * Holds the rotation amounts, four per round; step i uses entry (i>>4)*4 + (i&3).
     */
    private static final int[] S = 
    {
        7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
    };

    /**
     * Holds input bytes that do not yet form a full block. It stays under 64 bytes between calls,
     * which leaves room for the marker byte in digest.
     */
    private byte[] mPartialBlock;
    private int mPartialBlockLength;    // bytes used in mPartialBlock
    private int[] mSum;
    /**
     * digest turns this byte count into the bit length by shifting it left by 3.
     */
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
    }
    
    private final int ROTL(int value,int bits)
    {
        // Rotates left by bits, so 1 rotated by 1 gives 2, and 0x80000000 rotated by 1 gives 1.
        return( (value >>> (32-bits)) | (value << bits) );
    }
    
    /* perform one step; abcd selects which state word is updated */
    private final void round(int round,int[] state,int abcd,int x,int s,int t)
    {
        // abcd is the step number within the round. (16-abcd)&3 picks the word to update in the
        // order a, d, c, b for steps 0, 1, 2 and 3, and the next three indexes pick the other
        // words in rotation. Example: step 1 updates s[3] using b=s[0], c=s[1] and d=s[2].
        int b = state[(17-abcd)&3];
        int c = state[(18-abcd)&3];
        int d = state[(19-abcd)&3];
        
        // Each round uses its own mixing function of b, c and d. The rest of the step is the same
        // in every round: add x and t, rotate by s, then add b.
        switch (round) {
            case 0:
                state[(16-abcd)&3] = b + ROTL( state[(16-abcd)&3]+((b&c)|(~b&d))+x+t,s);
                break;
            case 1:
                state[(16-abcd)&3] = b + ROTL( state[(16-abcd)&3]+((b&d)|(c&~d))+x+t,s);
                break;
            case 2:
                state[(16-abcd)&3] = b + ROTL( state[(16-abcd)&3]+((b^c^d))+x+t,s);
                break;
            case 3:
                state[(16-abcd)&3] = b + ROTL( state[(16-abcd)&3]+((c^(b|~d)))+x+t,s);
                break;
        }
    }
        
    private final void processBlock(byte[] block,int offset)
    {
        int i;
        // Words are read little-endian, so bytes 01 02 03 04 become 0x04030201. The masks drop the
        // sign bits spread by byte-to-int promotion, which would otherwise overwrite the higher
        // bytes.
        int[] mBlock = new int[16];
        // The steps work on this copy so that mSum still holds the values to add back after all 64
        // steps. Step i runs round i>>4 with message word N[i]; for example, step 17 uses round 1,
        // word 6, rotation S[5]=9 and constant T[17].
        int[] s = new int[4];              // a=s[0] b=s[1] c=s[2] d=s[3]
        
        /* block to int */
        for(i=0;i<16;i++)
            mBlock[i] = block[i*4+3+offset] << 24 |
                        (block[i*4+2+offset] << 16 & 0x00FFFFFF) |
                        (block[i*4+1+offset] << 8 & 0x0000FFFF) |
                        (block[i*4+offset] & 0x000000FF);
        
        /* prepare state */
        for(i=0;i<4;i++)
            s[i] = mSum[i];
        
        /* loop on 4 rounds */
        for(i=0;i<64;i++)
            round(i>>4,s,i&15,mBlock[N[i]],S[(i>>4<<2)|(i&3)],T[i]);
        
        /* update */
        for(i=0;i<4;i++)
            mSum[i] += s[i];
    }
    
    /* -- public methods -- */
    
    public void    update(byte[] block, int off, int len)
    {
        // Counted before the buffering below changes len.
        mTotalLength += len;
        
        /* partial block present? */
        if (mPartialBlockLength > 0)
        {
            /* fill block */
            int fill = (kBlockLength-mPartialBlockLength < len) ?
                        kBlockLength-mPartialBlockLength : len;
            
            // First tops up the buffered tail. With 60 bytes buffered and len 10, 4 bytes complete
            // the block and it is processed, and the remaining 6 bytes are stored by the last
            // step.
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
            // Full blocks are hashed straight from the caller's array without copying.
            processBlock(block,off);
            off += kBlockLength;
            len -= kBlockLength;
        }
        
        /* partial block 2 */
        if (len > 0)
        {
            // Reached only with an empty buffer, because any leftover input means the block above
            // was filled and processed, so copying to offset 0 loses nothing.
            System.arraycopy(block,off,mPartialBlock,0,len);
            mPartialBlockLength = len;
        }
    }
    
    public void    update(byte[] inp)
    {
        update(inp, 0, inp.length);
    }
    
    public byte[]  digest()
    {
        byte[] outp = new byte[kHashLength];
        digest(outp, 0);
        return outp;
    }
    
    public void    digest(byte[] outp, int offset)
    {
        // The buffer holds fewer than 64 bytes, so the 0x80 marker always fits. If the marker ends
        // past byte 56, the 8-byte length field no longer fits: the block is zero-filled and
        // processed, and a second block of zeros carries the length. Example: 60 buffered bytes
        // become 61, so two blocks are hashed; 55 become 56, so one block is enough.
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
            
            /* clear first 14 words */
            for(i=0;i<14*4;i++)
                mPartialBlock[i] = (byte)0;
        }
        else
            for(i=mPartialBlockLength;i<14*4;i++)
                mPartialBlock[i] = (byte)0;
        
        /* add counter */
        mPartialBlock[14*4+3] = (byte)(mTotalLength>>21 & 0xFF);
        // Bytes 56-59 hold the total length in bits (bytes times 8) little-endian, with byte 59
        // set on the line above. Example: 3 bytes give 24 bits, so byte 56 is 0x18 and bytes 57-59
        // are 0. Bytes 60-63 stay zero.
        mPartialBlock[14*4+2] = (byte)(mTotalLength>>13 & 0xFF);
        mPartialBlock[14*4+1] = (byte)(mTotalLength>>5 & 0xFF);
        mPartialBlock[14*4] = (byte)(mTotalLength<<3 & 0xFF);
        
        /* padd rest of block */
        for(i=15*4;i<16*4;i++)
            mPartialBlock[i] = (byte)0;
        
        // After this last block, the loop below writes mSum word by word, low byte first, as the
        // 16-byte result.
        processBlock(mPartialBlock,0);
        
        /* copy out */
        for(i=0;i<kHashLength;i++)
            outp[offset + i] = (byte)(mSum[i>>2]>>(((i&3)<<3)) & 0x000000FF);
    }
    
    /**
     * Needed before reusing the instance after digest, which leaves the state mixed with padding.
     */
    public void    reset()
    {
        init();
    }

    /* -- constructors -- */

    public SimMD5()
    {
        mPartialBlock = new byte[kBlockLength];
        mSum = new int[4];
        init();
    }

}
