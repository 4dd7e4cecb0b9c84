/*
 * Reads glyphs stored at two bits per pixel, using the same glyph records and range table as
 * DeviceFont1. One shared routine draws either the glyph pixels or the outline pixels of a glyph,
 * so filling and outlining both come from the same bitmap.
 */
package danger.ui;

public class DeviceFont2 extends DeviceFont
{
    DeviceFont2(byte[] data, String name,
            DelayedDeviceFont fallback1, DeviceFont fallback2,
            String family, int size, int style)
    {
        super(data, name, fallback1, fallback2, family, size, style);
    }
    
    // Glyphs use two bits per pixel: 2 is a glyph pixel, 1 and 3 are
    // outline pixels.

    public int
    directCharWidth(int c)
    {
        int base = seekToGlyph((char) c);
        if (base == 0) return -1;
        return (int)data[base] + data[7];
    }


    protected boolean
    directOutline(char c, int x, int y, Pen pen)
    {
        return render0(c, x, y, pen, true);
    }


    public boolean
    directRender(char c, int x, int y, Pen pen)
    {
        return render0(c, x, y, pen, false);
    }


    private final boolean
    render0(
        char c,
        int x, int y,
        Pen pen,
        boolean doOutline)
    {
        int y0 = y - data[5];

        int base = seekToGlyph(c);
        if (base == 0) return false;

        int w = (int)data[base++];
        int h = (int)data[base++];
        int origin = (int)data[base++];
        // The colour is saved so it can be restored; the pen colour changes only when outlining.
        int color = pen.getColor();

        int bit = 0;
        if (doOutline) {
            pen.setColor(pen.getTextOutlineColor());
        }
        for (int yi = y0 + origin; yi < y0 + h + origin; yi++) {
            for (int xi = 0; xi < w; xi++) {
                // Four pixels are packed per byte, read from the top two bits first, so each row
                // is padded to a whole byte; pixel value 0 draws nothing.
                if ((xi&3) == 0) bit = (int)data[base++];
                switch ((bit >> 6)&0x3) {
                    case 2:
                        if (!doOutline)
                            pen.drawPoint(x + xi, yi);
                        break;
                    case 1:
                    case 3:
                        if (doOutline)
                            pen.drawPoint(x + xi, yi);
                        break;
                }            
                bit <<= 2;
            }
        }
        if (doOutline)
            pen.setColor(color);
        return true;
    }

    int
    u16(byte[] r, int i)
    {
        return ((int)r[i*2]&0xff) | (((int)r[i*2+1]&0xff) << 8);
    }

    int
    seekToGlyph(char c)
    {
        // Same range table lookup as DeviceFont1.
        int p = 4 + 0;
        // Byte 8 holds the range count, as in DeviceFont1.
        int l = u16(data, p++);
        while (l-- > 0) {
            if (c < u16(data,p)) return 0;
            if (c <= u16(data,p+1)) {
                char h = (char)(c - u16(data, p+0));
                int b = p + u16(data, p+2)/2;
                return b*2 + u16(data, b + h);
            }
            p += 3;
        }

        return 0;
    }


    protected boolean
    isOutlined()
    {
        // Reports the font as outlined regardless of bit 8 of mStyle.
        return true;
    }
}
