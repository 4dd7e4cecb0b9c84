/*
 * Draws glyphs stored as one palette-index byte per pixel, reusing DeviceFont1's glyph lookup and
 * width. The constructor locates the transparent index and a palette of 16-bit colours.
 */
package danger.ui;

public class DeviceFont8 extends DeviceFont1
{
    DeviceFont8(byte[] data, String name,
            DelayedDeviceFont fallback1, DeviceFont fallback2,
            String family, int size, int style)
    {
        super(data, name, fallback1, fallback2, family, size, style);

        int extraData = findExtraData(data);

        mTransparent = ((int)data[extraData]&0xff);

        mPalette = extraData + 2;
    }

    
    private static final int
    findExtraData(byte[] d)
    {
        // The result is byte offset 10 plus twice the little-endian value in bytes 14 and 15; for
        // example, bytes 0x20 and 0x01 give 10 + 2*288 = 586.
        return 10 + 
                    (((int)d[14] & 0xff) << 1) +
                    (((int)d[15] & 0xff) << 9);
    }


    public boolean
    directRender(char c, int x, int y, Pen pen)
    {
        int r = 0;
        int g = 0;
        int b = 0;
        int index;
        int pdata;
        int color = pen.getColor();
        int y0 = y - data[5];

        int base = seekToGlyph(c);
        if (base == 0) return false;

        int w = (int)data[base++];
        int h = (int)data[base++];
        int origin = (int)data[base++];

        int myPal = mPalette;
        for (int yi = y0 + origin; yi < y0 + h + origin; yi++) {
            for (int xi = 0; xi < w; xi++) {
                index = ((int)data[base++])&0xff;
                // base has already advanced, so transparent pixels are skipped without losing
                // position; rows have no padding.
                if (index == mTransparent) continue;

                // Palette entries are little-endian 5:6:5 values.
                pdata = myPal + (index << 1);
                int entry = ((int)data[pdata] & 0xff) +
                        (((int)data[pdata+1] & 0xff) << 8);

                // Fields of 5, 6 and 5 bits are scaled to 0..255; for example, 31*255/31 = 255.
                r = (entry >> 11) * 255/31;
                b = ((entry >> 5) & 0x3f) * 255/63;
                g = (entry & 0x1f) * 255/31;

                pen.setColor(g, b, r);
                pen.drawPoint(x + xi, yi);
            }
        }
        pen.setColor(color);

        return true;
    }


    private int mTransparent;
    private int mPalette;
}
