package danger.ui;

/**
 * The same bitmap format as DeviceFont1, looked up through a sorted code table.
 */
public class DeviceFont3 extends DeviceFont1
{
    DeviceFont3(byte[] data, String name,
            DelayedDeviceFont fallback1, DeviceFont fallback2,
            String family, int size, int style)
    {
        super(data, name, fallback1, fallback2, family, size, style);
    }


    int
    seekToGlyph(char c)
    {
        // The glyph count is at byte 8; a table of 4-byte glyph offsets
        // starts at byte 12, followed by the sorted character codes.

        int gsz, b;
        b = 12;

        gsz = u16(data, 4);
        // oTable is in 16-bit words: with 10 glyphs, (12 + 40) / 2 = 26, which is byte 52.
        int oTable = (b + gsz*4) / 2;

        int kLow = -1;
        int kHigh = gsz;
        int k;
        // Binary search over the exclusive bounds kLow and kHigh; codes must be sorted ascending.
        while (kHigh - kLow > 1) {
            k = (kHigh + kLow) / 2;

            int u = u16(data, oTable + k);
            if (c == u)
                return 8 + u32(b+k*4);

            if (c < u)
                kHigh = k;

            else // c > u
                kLow = k;
        }
        return 0;
    }

    
    private final int
    u32(int i)
    {
        return (int)data[i]&0x000000ff |
               (((int)data[i+1] << 8) &0x0000ff00) |
               (((int)data[i+2] << 16)&0x00ff0000) |
               (((int)data[i+3] << 24)&0xff000000);
    }
}
