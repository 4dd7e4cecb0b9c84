/*
 * Describes a region of a byte array by offset and length; the constructor stores the array
 * reference as passed.
 */
package danger.kimba;

public class ByteResource {
    public byte[] getBytes() { return mBytes; }
    public int getOffset() { return mOffset; }
    public int getLength() { return mLength; }
    byte[] mBytes;
    int mOffset;
    int mLength;
    public ByteResource(byte[] bytes, int offset, int len) {
        mBytes = bytes;
        mOffset = offset;
        mLength = len;
    }
}
