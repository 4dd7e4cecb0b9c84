/*
 * Reads from a byte array at the cursor mMark: ReadByte gives 0 to 255, and ReadInt joins four
 * bytes, most significant first.
 */
package danger.ui;

class PNGInputStream
{
    int mLength;
    int mMark;
    byte[] mData;

    int ReadInt()
    {
        return (ReadByte() << 24) | (ReadByte() << 16) |
               (ReadByte() << 8) | ReadByte();
    }

    int ReadByte()
    {
        return mData[mMark++] & 0xff;
    }

    void Advance(int i)
    {
        mMark += i;
    }

    PNGInputStream(byte[] buffer, int offset, int size)
    {
        mLength = size;
        mData = buffer;
        mMark = offset;
    }
}
