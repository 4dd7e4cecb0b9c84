/*
 * Wraps a plain TCP socket in an encrypted channel. The constructor agrees a protocol version,
 * runs a Diffie-Hellman style exchange in negotiate2 and keys the cipher named by
 * kDefaultCipherName; only then is mState established. Callers use the SecureInputStream and
 * SecureOutputStream from the getters, which forward to the private read and write. write splits
 * data into chunks that writeChunk pads, MACs with SHA and encrypts. read pulls chunks through
 * readChunk, which checks the MAC and strips padding into mInputBuffer. A chunk failure sets
 * mState to aborted, after which read and write throw.
 */
package danger.io;

import danger.crypto.BigInteger;
import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.crypto.SHA;
import danger.crypto.SecureRandom;
import danger.util.ByteArray;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

//
//  A cheesy SecureSocket that runs ciphertext over TCP/IP.
//
public class SimSecureSocket extends java.net.Socket {
    private static final int kEstablished = 1;
    private static final int kClosed = 2;
    private static final int kAborted = 3;
    private static final String kDefaultCipherName = "blowfish";
    private static final int kVersion = 2;
    /**
     * Largest chunk body readChunk accepts, after the 2-byte length header is removed; also the
     * size of mInputBuffer.
     */
    private static final int kMaxChunkLength = 4288;
    /**
     * Length of the SHA digest appended to every chunk.
     */
    private static final int kMacLength = 20;

    /**
     * Set to kAborted by the constructor and kept there until the handshake completes.
     */
    private int mState;
    private int mProtocolVersion;
    private Cipher mCipher;
    private byte [] mKey;

    private InputStream mInputStream;
    private OutputStream mOutputStream;

    private SecureInputStream mSInputStream;
    private SecureOutputStream mSOutputStream;

    /**
     * Holds decrypted plaintext of the last chunk; bytes from mInputBufferOff up to
     * mInputBufferSize are still unread.
     */
    private byte [] mInputBuffer;
    private int mInputBufferSize;
    private int mInputBufferOff;

    public InputStream getInputStream() throws IOException {
        return mSInputStream;
    }

    public OutputStream getOutputStream() throws IOException {
        return mSOutputStream;
    }

    private final void negotiate2() throws IOException {
        /*
         *  Read big random integer p (32 bytes).
         */
        byte [] b = new byte[66];

        // Of the 66 bytes, p is built from the first 32 and g from the single byte at index 33.
        readAll( mInputStream, b);

        BigInteger p = new BigInteger( b, 0, 32);

        /*
         *  Read smallish random integer g.
         */
        BigInteger g = new BigInteger( b, 33, 1);

        /*
         *  Compute and write our big random secret x.
         */
        byte [] rr = new byte[1+16];
        // The leading zero byte, marked signed, keeps the 16 random bytes from being taken as a
        // negative number.
        rr[0] = 0; /* signed */
        SecureRandom.getBytes( rr, 1, 16);
        BigInteger x = new BigInteger( rr);
        BigInteger gx = g.modPow( x, p);

        byte [] bn = gx.toByteArray();

        // 33 bytes: g^x mod p is right-aligned to end at index 31 and the last byte stays zero,
        // e.g. a 31-byte value fills indexes 1 to 31.
        b = new byte[32+1];

        /*
         *  Write the data big endian, padding to 32 bytes with leading zeros.
         */
        System.arraycopy( bn, 0, b, b.length - 1 - bn.length, bn.length);

        mOutputStream.write( b);

        /*
         *  Read the peer's big random integer g**y mod p.
         */
        readAll( mInputStream, b);

        /*
         *  And compute g**xy mod p
         */
        BigInteger gxy = (new BigInteger( b, 0, 32)).modPow( x, p);

        // The shared secret is right-aligned into 32 bytes, e.g. a 30-byte value fills indexes 2
        // to 31 after two zero bytes.
        byte [] k = new byte[32];

        bn = gxy.toByteArray();

        System.arraycopy( bn, 0, k, k.length - bn.length, bn.length);

        /*
         *  Initialize the cipher.
         */
        try {
            mCipher.init( k, null);
        } catch ( CipherException e) {
        }

        // Must be established first, because write and read throw in any other state.
        mState = kEstablished;

        try {
            b = new byte[32];

            // Sends 32 zero bytes through the encrypted chunk path and expects 32 back; a short
            // read means the peer's side did not come up.
            write( b, 0, 32);

            if (read( b, 0, 32) < 32)
                throw new IOException( "SecureSocket: failed while reading IV");
        } catch (IOException e) {
            mState = kAborted;
            throw e;
        }
    }

    private final void readChunk() throws IOException {
        byte [] b = new byte[2];

        readAll( mInputStream, b);

        // The big-endian length counts its own two header bytes, e.g. 0x0022 gives a 32-byte body.
        int chunkLength = (((b[0] & 0xFF) << 8) + (b[1] & 0XFF)) - 2;

        if (chunkLength < 0 || chunkLength > kMaxChunkLength)
            throw new IOException( "SecureSocket: bad chunk size " + chunkLength);

        b = new byte[chunkLength];

        readAll( mInputStream, b);

        b = mCipher.decrypt( b);

        SHA sha = new SHA();

        sha.update( b, 0, chunkLength - kMacLength);

        // The last 20 bytes must equal the SHA of everything before them.
        if (!ByteArray.startsWith( b, chunkLength - kMacLength, kMacLength, sha.digest()))
            throw new IOException( "SecureSocket: bad MAC");

        // The pad-count byte sits just before the MAC; with a 32-byte body and one pad byte, len
        // is 32 - 22 = 10.
        int n = b[chunkLength - kMacLength - 1];

        int len = chunkLength - (kMacLength + n + 1);

        // This overwrites the buffer; read only calls here once every buffered byte has been
        // consumed.
        System.arraycopy( b, 0, mInputBuffer, 0, len);

        mInputBufferSize = len;
        mInputBufferOff = 0;
    }

    /**
     * Builds header, data, 0x55 padding, pad-count byte and SHA MAC, then encrypts everything
     * after the header.
     */
    private final void writeChunk( byte [] buf, int off, int count) throws IOException {
        SHA sha = new SHA();

        int blockSize = mCipher.getBlockSize();

        count += kMacLength;

        // Pads so that data + MAC + pad + count byte is a multiple of the block size, e.g. block 8
        // and 10 data bytes: count 30, 31 % 8 = 7, n = 1, body 32.
        int n = (blockSize - (count +1) % blockSize) % blockSize;

        byte [] b = new byte[2 + count + n + 1];

        // The header value includes its own two bytes, matching the subtraction in readChunk.
        b[0] = (byte)((b.length >> 8) & 0xFF);
        b[1] = (byte)(b.length & 0xFF);

        byte [] c = new byte[b.length - 2];

        System.arraycopy( buf, off, c, 0, count - kMacLength);

        for (int i = 0; i < n; ++i)
            c[(count - kMacLength) + i] = (byte)0x55;

        c[count - kMacLength + n] = (byte)n;

        // The MAC covers the data, the padding and the count byte.
        sha.update( c, 0, count - kMacLength + n + 1);

        byte [] d = sha.digest();

        System.arraycopy( d, 0, c, count - kMacLength + n + 1, d.length);

        byte [] a = mCipher.encrypt( c);

        System.arraycopy( a, 0, b, 2, a.length);

        mOutputStream.write( b);
    }

    /*
     *  Don't use read methods that don't guarantee to read as much as
     *  you asked for unless you can handle the case where not all of
     *  the data desired is available.
     */
    protected int read( byte [] b, int off, int count) throws IOException {
        int bytesRead;

        if (mState != kEstablished) {
            throw new IOException( "SecureSocket: read called on dead socket");
        }
        else {
            bytesRead = 0;

            // While the request exceeds what is buffered, drain the buffer and fetch a chunk, e.g.
            // 5 buffered and 12 wanted: copy 5, then take 7 from the next chunk.
            while (count > mInputBufferSize - mInputBufferOff) {
                if (mInputBufferOff != mInputBufferSize) {
                    int n = mInputBufferSize - mInputBufferOff;

                    System.arraycopy( mInputBuffer, mInputBufferOff, b, off, n);

                    off += n;
                    count -= n;

                    mInputBufferOff = mInputBufferSize;

                    bytesRead += n;
                }

                try {
                    readChunk();
                } catch (IOException e) {
                    DEBUG.p( "aborted at " + bytesRead + " -> " + e.toString());

                    mState = kAborted;

                    // Returns the partial count, possibly 0, and leaves the socket aborted so
                    // later calls throw.
                    return bytesRead;
                }
            }

            System.arraycopy( mInputBuffer, mInputBufferOff, b, off, count);

            bytesRead += count;

            mInputBufferOff += count;
        }

        return bytesRead;
    }

    private final void write( byte [] b, int off, int count) throws IOException {
        if (mState != kEstablished)
            throw new IOException( "SecureSocket: write called on dead socket");
        else {
            /*
             *  Current implementation doesn't split chunks, so unfortunately
             *  we have to check sizes to make sure the other end can handle us.
             */
            int written = 0;

            while (written < count) {
                int n = count - written;

                int blockSize = mCipher.getBlockSize();

                // Caps the data per chunk so the body stays within kMaxChunkLength, e.g. block 8
                // allows 4258 bytes and a 4280-byte body.
                if (n + kMacLength + blockSize + 2 > kMaxChunkLength) {
                    n = kMaxChunkLength - kMacLength - blockSize - 2;
                }
 
                try {
                    writeChunk( b, off + written, n);

                    written += n;
                } catch (IOException e) {
                    DEBUG.p( "aborted write at " + written + " -> " + e.toString());
                    // A failed chunk aborts the socket before the error is passed on.
                    mState = kAborted;
                    throw e;
                }
            }
        }
    }

    /**
     * Lets the single-byte stream read report end of stream instead of throwing.
     */
    protected boolean isActive() {
        return mState == kEstablished;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked; EOF before count bytes is
     * an error.
     */
    private static final void readAll( InputStream in, byte [] b, int off, int count) throws IOException {
        int done = 0;

        while (done < count) {
            int n = in.read( b, off + done, count - done);

            if (n < 0)
                throw new IOException( "EOF during readAll");

            done += n;
        }
    }

    private static final void readAll( InputStream in, byte [] b) throws IOException {
        readAll( in, b, 0, b.length);
    }

    public SimSecureSocket( String host, int port) throws UnknownHostException, IOException {
        super( host, port);

        // Aborted until the handshake succeeds, so isActive is false throughout it.
        mState = kAborted;

        // A chunk's plaintext is always shorter than its body, so this size suffices.
        mInputBuffer = new byte[kMaxChunkLength];
        mInputBufferSize = mInputBufferOff = 0;

        // The raw streams carry the handshake and chunk framing; callers only get the secure
        // wrappers.
        mInputStream = super.getInputStream();
        mOutputStream = super.getOutputStream();

        mSInputStream = new SecureInputStream( this);
        mSOutputStream = new SecureOutputStream( this);

        mCipher = Cipher.getInstance( kDefaultCipherName);

        if (mCipher == null)
            throw new IOException( "Unable to resolve cipher " + kDefaultCipherName);

        /*
         *  Write desired protocol version; read chosen version (must be less than or equal to ours).
         */
        byte [] b = new byte[2];

        b[0] = 0;
        b[1] = kVersion;

        mOutputStream.write( b);

        readAll( mInputStream, b);

        // The peer's choice is capped at ours; anything below kVersion is rejected, so only
        // version 2 proceeds.
        mProtocolVersion = (b[0] << 8) + b[1];

        if (kVersion < mProtocolVersion)
            mProtocolVersion = kVersion;

        /*
         *  At this point, we have selected a protocol version.  Negotiate from there.
         */
        if (mProtocolVersion < kVersion)
            throw new IOException( "SecureSocket: protocol " + mProtocolVersion + " is obsolete");
        else {
            if (mProtocolVersion == 2)
                negotiate2();
            else
                throw new IOException( "SecureSocket: unsupported protocol " + mProtocolVersion);

            mState = kEstablished;
        }
    }

    private static class SecureInputStream extends InputStream {
        final SimSecureSocket secureSocket;

        public int read() throws IOException {
                // Returns end of stream once the socket is no longer established.
                if (!secureSocket.isActive())
                    return -1;

                byte [] b = new byte[1];

                int n = secureSocket.read( b, 0, 1);

                // Maps 0 or fewer bytes to -1; otherwise returns the byte as 0 to 255.
                if (n <= 0)
                    n = -1;
                else
                    n = b[0] & 0xFF;

                return n;
        }

        public int read( byte [] b) throws IOException {
            return read( b, 0, b.length);
        }

        public int read( byte [] b, int off, int count) throws IOException {
            return secureSocket.read( b, off, count);
        }

        private SecureInputStream( SimSecureSocket secureSocket) {
            super();

            this.secureSocket = secureSocket;
        }
    }

    private static class SecureOutputStream extends OutputStream {
        final SimSecureSocket secureSocket;

        public void write( int b) throws IOException {
            byte [] a = new byte[1];

            // Only the low 8 bits of the int are sent.
            a[0] = (byte)b;

            secureSocket.write( a, 0, 1);
        }

        public void write( byte [] b) throws IOException {
            write( b, 0, b.length);
        }

        public void write( byte [] b, int off, int count) throws IOException {
            secureSocket.write( b, off, count);
        }

        private SecureOutputStream( SimSecureSocket secureSocket) {
            super();

            this.secureSocket = secureSocket;
        }
    }
}
