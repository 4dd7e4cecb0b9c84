/*
 * Decodes UTF-8 from a slice of a byte array, forward through the inherited decoder and backward
 * through readPrev, with mPosition, counted from the slice start, as the one cursor both
 * directions share.
 */
package danger.kimba;

import java.io.IOException;

final class UTF8ByteArrayReader extends UTF8Reader {

    private byte[] mBytes;
    private int mOffset;
    private int mLength;
    private int mPosition;

    final void init(byte[] bytes, int offset, int length) {
        mBytes = bytes;
        mLength = length;
        mOffset = offset;
        mPosition = 0;
    }

    final int getByte() throws IOException {
        if (mPosition >= mLength) {
            return -1;
        }
        if (mPosition < 0) {
            throw new IOException();
        }
        // Position is relative to mOffset; reading at or past the slice end yields -1, while a
        // position below zero, reachable by skipping backwards, throws.
        return (int) (mBytes[mOffset + mPosition++] & 0xff);
    }

    public final long skip(long i) throws IOException {
        int oldPosition = mPosition;
        // Only the upper bound is clamped, so a negative count moves the cursor back; the result
        // is the distance actually moved.
        mPosition = (int) (mPosition + i);
        if (mPosition > mLength) {
            mPosition = mLength;
        }
        return mPosition - oldPosition;
    }

    final int getPosition() {
        return mPosition;
    }

    public final int readPrev() throws IOException {
        return getPrevCharFromUTF8();
    }

    /**
     * For C3 A9 read from position 2: A9 is a continuation byte, so the loop steps back to C3,
     * decodes 0xE9, then resets the cursor to 0 so the next call continues before it.
     */
    private final int getPrevCharFromUTF8() throws IOException {
        int c = 0;
        int b1 = getPrevByte();
        if ((b1 & 0x80 /*0b10000000*/) == 0) {
            return b1;
        }
        // walk back to the lead byte of the sequence
        while ((b1 & 0xc0 /*0b11000000*/) != 0xc0 /*0b11000000*/) {
            b1 = getPrevByte();
        }
        int saved = mPosition;
        c = getACharFromUTF8();
        mPosition = saved;
        return c;
    }

    private final int getPrevByte() throws IOException {
        skip(-1);
        int b1 = getByte();
        skip(-1);
        return b1;
    }

    UTF8ByteArrayReader() { }
    UTF8ByteArrayReader(byte[] bytes, int offset, int length) {
        init(bytes, offset, length);
    }

}
