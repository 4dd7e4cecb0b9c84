/*
 * Produces random bytes in 20-byte SHA blocks. For each block, the pool is replaced by the SHA of
 * an 8-byte mix of the clock and a counter followed by the old pool. The bytes returned are a
 * second SHA of that new pool, so the pool itself is never handed out. The constructor seeds the
 * pool from java.security.SecureRandom.
 */
package danger.crypto;

import java.util.Date;

/*
    Random number generator that hashes a timestamp, a counter and the
    previous pool contents with SHA.
    
*/

class SimSecureRandom extends SecureRandomImpl
{
    /* -- fields -- */
    private byte[] mEntropyPool;
    private int mCounter;
    
    /* -- private methods -- */

    private final void initFields()
    {
        // Starts at 1 and rises once per output block, so two blocks made in the same millisecond
        // still hash different inputs.
        mCounter = 1;
    }
    
    /* -- public methods -- */

    public void    getBytes(byte[] buffer, int offset, int length)
    {
        // Locking keeps the read-and-replace of the pool and the counter atomic when several
        // threads draw bytes.
        synchronized(this) {
            while(length > 0) {
                SimSHA hash = new SimSHA();
                byte[] counter = new byte[8];
                
                // initialize hash : sha(timestamp/counter interleaved | pool)
                long timeStamp = new Date().getTime();
                // Only the low 32 bits of the timestamp and of the counter are used, interleaved
                // byte by byte, high byte first.
                counter[0] = (byte) (timeStamp >> 24 & 0x00FF);
                counter[1] = (byte) (mCounter >> 24 & 0x00FF);
                counter[2] = (byte) (timeStamp >> 16 & 0x00FF);
                counter[3] = (byte) (mCounter >> 16 & 0x00FF);
                counter[4] = (byte) (timeStamp >> 8 & 0x00FF);
                counter[5] = (byte) (mCounter >> 8 & 0x00FF);
                counter[6] = (byte) (timeStamp >> 0 & 0x00FF);
                counter[7] = (byte) (mCounter >> 0 & 0x00FF);
                mCounter++;
                
                hash.update(counter);
                hash.update(mEntropyPool);
                mEntropyPool =  hash.digest();
                SimSHA outHash = new SimSHA();
                outHash.update(mEntropyPool);
                byte[] block = outHash.digest();
                
                // Example: a request for 45 bytes takes 20 bytes, then 20, then the first 5 bytes
                // of a third block, whose other 15 bytes are dropped.
                if (length >= block.length) {
                    System.arraycopy(block,0,buffer,offset,
                            block.length);
                            
                    length -= block.length;
                    offset += block.length;
                }
                else {
                    System.arraycopy(block,0,buffer,offset,
                            length);
                    length = 0;
                    offset += length;
                }
            }
        }
    }
    
    /* -- constructors -- */

    public SimSecureRandom()
    {
        initFields();
        mEntropyPool = new byte[SimSHA.kHashLength];
        new java.security.SecureRandom().nextBytes(mEntropyPool);
    }
}
