package danger.kimba;

import java.io.IOException;
import java.io.Reader;

/**
 * Decodes one- to three-byte UTF-8 sequences from getByte into UTF-16 chars.
 */
abstract class UTF8Reader extends Reader {

    private static final char UNICODE_REPLACEMENT_CHARACTER = 0xfffd; // 0b1111111111111101

    private boolean mClosed;

    /**
     * Only marks the reader closed, so read then throws. The byte source is left as it is.
     */
    public void close() {
        mClosed = true;
    }

    public int read(char[] buffer, int offset, int count)
    throws IOException {
        if (mClosed) {
            throw new IOException();
        }
        int i = 0;
        for (; i < count; i++) {
            int c = getACharFromUTF8();
            if (c == -1) {
                break;
            }
            buffer[offset + i] = (char)c;
        }
        // Returns -1 whenever nothing was stored, which includes a count of 0.
        return i == 0 ? -1 : i; // POLA
    }

    abstract int getByte() throws IOException;

    int getACharFromUTF8() throws IOException {
        int c = 0;
        int b0 = getByte();
        // A zero byte is reported as the replacement character, not as U+0000.
        if (b0 == 0) {
            // replacement character
            return UNICODE_REPLACEMENT_CHARACTER;
        }
        if (b0 == -1) {
            return -1;
        }
        if ((b0 & 0x80 /*0b10000000*/) == 0) {
            return b0;
        }
        if ((b0 & 0xf8 /*0b11111000*/) == 0xf0 /*0b11110000*/) {
            // four-byte sequence does not fit in one char: consume it whole
            for (int i = 0; i < 3; i++) {
                if (getByte() == -1) {
                    break;
                }
            }
            return UNICODE_REPLACEMENT_CHARACTER;
        }
        if ((b0 & 0xf0 /*0b11110000*/) == 0xe0 /*0b11100000*/) {
            int b1 = getByte();
            if (b1 == -1) {
                // replacement character for premature buffer end
                return UNICODE_REPLACEMENT_CHARACTER;
            }
            int b2 = getByte();
            if (b2 == -1) {
                // replacement character for premature buffer end
                return UNICODE_REPLACEMENT_CHARACTER;
            }
            // Example: E2 82 AC gives 0x02<<6 | 0x2C | 0x2<<12 = 0x20AC.
            c = (b1 & 0x3f /*0b00111111*/) << 6;
            c |= (b2 & 0x3f /*0b00111111*/);
            c |= (b0 & 0x0f /*0b00001111*/) << 12;
        }
        else if ((b0 & 0xe0 /*0b11100000*/) == 0xc0 /*0b11000000*/) {
            int b1 = getByte();
            if (b1 == -1) {
                // replacement character for premature buffer end
                return UNICODE_REPLACEMENT_CHARACTER;
            }
            // Example: C3 A9 gives 0x29 | 0x03<<6 = 0xE9.
            c = (b1 & 0x3f /*0b00111111*/);
            c |= (b0 & 0x1f /*0b00011111*/) << 6;
        }
        else {
             // replacement character for character 0xff
             // and every other invalid sequence
            c = UNICODE_REPLACEMENT_CHARACTER;
        }
        return c;
    }

}
