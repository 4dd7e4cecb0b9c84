/*
 * Reads glyphs stored at one bit per pixel. A range table maps a character to a glyph record:
 * width, height and vertical-origin bytes, followed by bitmap rows that are each padded to whole
 * bytes. Rendering sets a pixel for each 1 bit, and outlining draws around those pixels in the
 * pen's outline colour.
 */
package danger.ui;

public class DeviceFont1 extends DeviceFont
{
    DeviceFont1(byte[] data, String name,
            DelayedDeviceFont fallback1, DeviceFont fallback2,
            String family, int size, int style)
    {
        super(data, name, fallback1, fallback2, family, size, style);
    }
    

    public int
    directCharWidth(int c)
    {
        int base = seekToGlyph((char) c);
        if (base == 0) return -1;
        // The advance is the glyph width plus the font's gap byte, for example 5 + 1 = 6.
        return (int)data[base] + data[7];
    }

    
    public boolean
    directRender(char c, int x, int y, Pen pen)
    {
        // y is the baseline: subtracting the ascent byte gives the top row, and origin moves the
        // glyph down from there.
        int y0 = y - data[5];

        int base = seekToGlyph(c);
        if (base == 0) return false;

        int w = (int)data[base++];
        int h = (int)data[base++];
        int origin = (int)data[base++];

        int bit = 0;
        for (int yi = y0 + origin; yi < y0 + h + origin; yi++) {
            for (int xi = 0; xi < w; xi++) {
                // A fresh byte is loaded every 8 columns and read most significant bit first, so
                // each row starts on a byte boundary.
                if ((xi&7) == 0) bit = (int)data[base++];
                if ((bit&0x80) == 0x80) {
                    pen.drawPoint(x + xi, yi);
                }
                bit <<= 1;
            }
        }

        return true;
    }


    // Draws the outline by testing each pixel's neighbours in the rows
    // above, at and below the current one.
    protected boolean
    directOutline(char c, int x, int y, Pen pen)
    {
        int y0 = y - data[5];

        int base = seekToGlyph(c);
        if (base == 0) return false;

        int w = (int)data[base++];
        int h = (int)data[base++];
        int origin = (int)data[base++];
        
        int wdiv8 = (w + 7) >> 3;
        // tpos starts one row before the bitmap because the row loop begins at -1, npos starts two
        // rows before, and spos starts at row 0. Each row advances all three by wdiv8 bytes,
        // whether or not the row was loaded.
        int tpos = base - wdiv8;
        int npos = tpos - wdiv8;
        int spos = tpos + wdiv8;

        int color = pen.getColor();
        pen.setColor(pen.getTextOutlineColor());
        for (int yi = -1; yi < h + 1; yi++) {
            boolean ygt0 = yi-1 >= 0;
            boolean ylth = yi >= 0 && yi < h;
            boolean yltht1 = yi+1 < h;
            // Rows above (n), at (t) and below (s) yi; each new byte is
            // loaded into bits 6..13.
            short n = 0;
            short t = 0;
            short s = 0;
            for (int xi = 0; xi < w; xi++) {
                if ((xi&7) == 0) {
                    if (ygt0)   n |= (((int)data[npos])&0xff) << 6;
                    if (ylth)   t |= (((int)data[tpos])&0xff) << 6;
                    if (yltht1) s |= (((int)data[spos])&0xff) << 6;
                    spos++;
                    tpos++;
                    npos++;
                }

                // Bit 14 is glyph column xi-1, and mask 0xe000 covers columns xi-2 to xi. So
                // output column xi is drawn when glyph pixel xi-1 is clear and any of its eight
                // neighbours is set. This one-column shift matches the glyph that render0 draws at
                // x+1.
                if ((t & 0x4000) == 0 && // test for fill
                    ((n & 0xe000) | (t & 0xa000) | (s & 0xe000)) != 0) {
                    // Because render0 passes y-1, the +1 puts outline row yi level with glyph row
                    // yi.
                    pen.drawPoint(xi+x, yi+y0+origin+1);
                }

                s <<= 1;
                t <<= 1;
                n <<= 1;
            }

            // Two extra columns keep shifting in zeros, so the outline reaches one column past the
            // glyph's right edge.
            for (int xi = w; xi < w + 2; xi++) {
                if ((t & 0x4000) == 0 && // test for fill
                    ((n & 0xe000) | (t & 0xa000) | (s & 0xe000)) != 0) {
                    pen.drawPoint(xi+x, yi+y0+origin+1);
                }

                s <<= 1;
                t <<= 1;
                n <<= 1;
            } 
        }
        pen.setColor(color);

        return true;
    }


    int
    u16(byte[] r, int i)
    {
        // Reads a little-endian 16-bit value at 16-bit index i, that is, bytes 2i and 2i+1.
        return ((int)r[i*2]&0xff) | (((int)r[i*2+1]&0xff) << 8);
    }


    int
    seekToGlyph(char c)
    {
        // Ranges of three shorts each: first char, last char and the
        // byte offset of the range's glyph offset table.
        int p = 4 + 0;
        // Index 4 is byte 8, the range count. Ranges must be in ascending order, because a
        // character below the current range's first character ends the search.
        int l = u16(data, p++);
        while (l-- > 0) {
            if (c < u16(data,p)) return 0;
            if (c <= u16(data,p+1)) {
                char h = (char)(c - u16(data, p+0));
                int b = p + u16(data, p+2)/2;
                // The range entry at short p plus half its stored byte offset locates the table,
                // and table entry h is added to that table's byte position. For first 0x41 and
                // offset 6 at p=5, 'C' gives h=2 and b=8, and returns 16 plus the short at index
                // 10.
                return b*2 + u16(data, b + h);
            }
            p += 3;
        }

        return 0;
    }
}
