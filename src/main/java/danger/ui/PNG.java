/*
 * Decodes a PNG held in a byte array into a caller-supplied buffer. The constructor checks the
 * signature and calls ProcessStream, which handles chunks in stream order. The header sets the
 * geometry and a colorspace code. Palette and transparency chunks write tables after the pixel
 * rows. Data chunks are buffered and, at the end chunk, inflated and unfiltered either
 * sequentially or in seven interlaced passes. Palette chunks rely on the header having been read,
 * and palette tRNS relies on a palette chunk before it. With out null, only header and palette
 * fields are filled.
 */
package danger.ui;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

class PNG {
    /**
     * Shared read cursor; ProcessStream reads the CRC right after a handler returns, so handlers
     * are expected to move it past the chunk data.
     */
    PNGInputStream in;
    /**
     * stride is bytes per row, bpp bytes per pixel (1 for sub-byte depths, the distance the
     * filters look back) and depth bits per pixel; transparent stays -1 until tRNS sets a single
     * value or palette index.
     */
    int colorspace, width, height, stride, bpp, depth, transparent;
    boolean adam7;
    /**
     * paletteType is 1<<24 after PLTE or DpLT and 4<<24 after DpLR, raised by tRNS to 2<<24 or
     * 5<<24 when an alpha table is stored; paletteSize is the entry count.
     */
    int paletteType, paletteSize;
    Inflater inflater;
    /**
     * out holds rows from index 0, then palette tables from (stride*height+3)&~3; offset is where
     * InflateNormal writes the next row.
     */
    byte[] out;
    int offset;
    /**
     * Every IDAT payload joined, since one zlib stream can span chunks; stays null when out is
     * null.
     */
    ByteArrayOutputStream allIDATs;
    
    /**
     * Reads the 13-byte header body and maps each supported colour type and bit depth pair to a
     * colorspace code, stride, bpp and depth. Sub-byte depths round stride up: width 10 gives
     * (10+7)/8 = 2 bytes at depth 1 and (10+1)/2 = 5 at depth 4. Any other pair leaves colorspace
     * at -1 and throws.
     */
    void ProcessIHDR(int len)
    {
        int bit_depth, colour_type;
        boolean interlace_type;
        
        width  = in.ReadInt();
        height = in.ReadInt();
        bit_depth = in.ReadByte();
        colour_type = in.ReadByte();
        in.ReadByte(); /* compression method */
        in.ReadByte(); /* filter method */
        // Only interlace method 1 selects the Adam7 path.
        interlace_type = in.ReadByte() == 1 ? true : false;
        
        adam7 = interlace_type;
        colorspace = -1;
        
        switch (colour_type) {
            case 0:
            switch (bit_depth) {
                case 1:
                colorspace = 257;
                stride = (width+7)/8;
                bpp = 1;
                depth = 1;
                break;
                
                case 2:
                colorspace = 258;
                stride = (width+3)/4;
                bpp = 1;
                depth = 2;
                break;
                
                case 4:
                colorspace = 259;
                stride = (width+1)/2;
                bpp = 1;
                depth = 4;
                break;
                
                case 8:
                colorspace = 260;
                stride = width;
                bpp = 1;
                depth = 8;
                break;
                
                case 16:
                colorspace = 261;
                stride = width*2;
                bpp = 2;
                depth = 16;
                break;
                
                default:
                break;
            }
            break;
            
            case 2:
            switch (bit_depth) {
                case 8:
                colorspace = 769;
                stride = width*3;
                bpp = 3;
                depth = 24;
                break;
                
                case 16:
                colorspace = 771;
                stride = width*6;
                bpp = 6;
                depth = 48;
                break;
                
                default:
                break;
            }
            break;
            
            case 3:
            switch (bit_depth) {
                case 1:
                colorspace = 517;
                stride = (width+7)/8;
                bpp = 1;
                depth = 1;
                break;
                
                case 2:
                colorspace = 518;
                stride = (width+3)/4;
                bpp = 1;
                depth = 2;
                break;
                
                case 4:
                colorspace = 519;
                stride = (width+1)/2;
                bpp = 1;
                depth = 4;
                break;
                
                case 8:
                colorspace = 520;
                stride = width;
                bpp = 1;
                depth = 8;
                break;
                
                default:
                break;
            }
            break;
            
            case 4:
            switch (bit_depth) {
                case 8:
                colorspace = 262;
                stride = width*2;
                bpp = 2;
                depth = 16;
                break;
                
                case 16:
                colorspace = 263;
                stride = width*4;
                bpp = 4;
                depth = 32;
                break;
                
                default:
                break;
            }
            break;
            
            case 6:
            switch (bit_depth) {
                case 8:
                colorspace = 770;
                stride = width*4;
                bpp = 4;
                depth = 32;
                break;
                
                case 16:
                colorspace = 772;
                stride = width*8;
                bpp = 8;
                depth = 64;
                break;
                
                default:
                break;
            }
            break;
            
            case 9:
            switch (bit_depth) {
                case 16:
                colorspace = 265;
                stride = width*2;
                bpp = 2;
                depth = 16;
                break;
                
                default:
                break;
            }
            break;
            
            case 10:
            switch (bit_depth) {
                case 16:
                colorspace = 521;
                stride = width*2;
                bpp = 2;
                depth = 16;
                break;
                
                default:
                break;
            }
            break;
        }
        
        if (colorspace == -1) {
            throw new RuntimeException("Unsupported PNG");
        }
    }
    
    /**
     * Indexed by pass 0..6: the row tables give each pass's first pixel column and column step,
     * the col tables its first output row and row step.
     */
    private static byte adam7_row_off[] = { 0,4,0,2,0,1,0 };
    private static byte adam7_row_inc[] = { 8,8,4,4,2,2,1 };
    private static byte adam7_col_off[] = { 0,0,4,0,2,0,1 };
    private static byte adam7_col_inc[] = { 8,8,8,4,4,2,2 };

    /**
     * Undoes Sub in place: from index bpp on, each byte adds the restored byte bpp to its left,
     * modulo 256; the first bpp bytes stay as read.
     */
    private final void line_expand_sub(byte[] line, byte[] prev)
    {
        int i;
        for (i=bpp; i<stride; i++)
            line[i] = (byte) ((line[i] & 0xff) + (line[i-bpp] & 0xff));
    }
    /**
     * Adds the byte above; previous is zero-filled before the first row, so that row passes
     * unchanged.
     */
    private final void line_expand_up(byte[] line, byte[] prev)
    {
        int i;
        for (i=0; i<stride; i++)
            line[i] = (byte) ((line[i] & 0xff) + (prev[i] & 0xff));
    }
    /**
     * Adds floor((left + above) / 2), with left taken as 0 for the first bpp bytes; >>1 binds
     * after +, so left 200 and above 101 add 150.
     */
    private final void line_expand_average(byte[] line, byte[] prev)
    {
        int i;

        for (i=0; i<bpp; i++)
            line[i] = (byte) ((line[i] & 0xff) + ((prev[i] & 0xff)>>1));

        for (; i<stride; i++)
            line[i] = (byte) ((line[i] & 0xff) + ((prev[i] & 0xff) + (line[i-bpp] & 0xff)>>1));
    }

    /**
     * Adds whichever of left a, above b and upper-left c is nearest to a+b-c, ties favouring a
     * then b: a=10, b=20, c=15 gives p=15 and distances 5, 5, 0, so c. For the first bpp bytes a
     * and c are 0, which reduces to adding b.
     */
    private final void line_expand_paeth(byte[] line, byte[] prev)
    {
        int i;
        
        for (i=0; i<bpp; i++)
            line[i] = (byte) ((line[i] & 0xff) + (prev[i] & 0xff));
            
        for (i=bpp; i<stride; i++) {
            int a = line[i-bpp] & 0xff;
            int b = prev[i] & 0xff;
            int c = prev[i-bpp] & 0xff;
            int p = a+b-c;
            int pa = p - a;
            if (pa<0) pa = -pa;
            int pb = p - b;
            if (pb<0) pb = -pb;
            int pc = p - c;
            if (pc<0) pc = -pc;
            line[i] = (byte) ((line[i] & 0xff) +
                     (pa<=pb && pa<=pc ? a : (pb<=pc) ? b : c));
        }
    }

    /**
     * Copies one IDAT payload straight from the input array at the cursor, then steps past it;
     * with no out buffer it only skips, so ProcessIDAT later returns without decoding.
     */
    private final void CollectIDAT(int len)
    {
        if (out == null) {
            in.Advance(len);
            return;
        }
        if (allIDATs == null)
            allIDATs = new ByteArrayOutputStream(2*len);
        allIDATs.write(in.mData, in.mMark, len);
        in.Advance(len);
    }
    
    /**
     * Runs at IEND: inflates the joined data into out. Checked inflation errors are rethrown as
     * RuntimeException with the same message; runtime exceptions pass unchanged.
     */
    void ProcessIDAT()
    {
        if (allIDATs == null)
            return;
        if (inflater == null)
            inflater = new Inflater();
        byte[] data = allIDATs.toByteArray();
        inflater.setInput(data);

        try {
            if (adam7)
                InflateAdam7();
            else
                InflateNormal();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Each row is one filter byte then stride bytes, unfiltered against the previous restored row
     * and stored at offset, which advances by the bytes read. The loop stops as soon as inflate
     * yields nothing, leaving later rows untouched.
     */
    private final void InflateNormal() throws Exception
    {
        int i, r;
        byte[] filter = new byte[1];

        byte[] line = new byte[stride];
        byte[] previous = new byte[stride];

        for (;;)
        {
            r = inflater.inflate(filter, 0, 1);
            if (r == 0)
                break;

            r = inflater.inflate(line, 0, stride);
            if (r==0)
                break;

            // Colorspace 259 undoes filters 1 to 4, then stores every byte inverted, so 0x0F
            // becomes 0xF0 and both 4-bit samples flip.
            if (colorspace == 259)
            {
                if (filter[0] == 1) line_expand_sub(line, previous);
                else if (filter[0] == 2) line_expand_up(line, previous);
                else if (filter[0] == 3) line_expand_average(line, previous);
                else if (filter[0] == 4) line_expand_paeth(line, previous);
                for (i=0; i<stride; i++)
                    out[offset+i] = (byte) (255 - line[i]);
            }
            else
            {
                // A filter byte above 4 is reported and the row is not copied to out, though
                // offset and previous still advance.
                if (filter[0] <= 4) {
                    switch (filter[0]) {
                        case 0:
                        break;

                        case 1:
                        line_expand_sub(line, previous);
                        break;

                        case 2:
                        line_expand_up(line, previous);
                        break;

                        case 3:
                        line_expand_average(line, previous);
                        break;

                        case 4:
                        line_expand_paeth(line, previous);
                        break;
                    }
                    
                    System.arraycopy(line, 0, out, offset, stride);
                    
                    // Moves the last byte of each 4-byte pixel to the front, R G B A becoming A R
                    // G B; System.arraycopy copes with the overlapping ranges.
                    if (colorspace == 770)
                    {
                        for (i=0; i<stride; i+=4) {
                            int po = offset + i;
                            byte a = out[po+3];
                            System.arraycopy(out, po,
                                             out, po+1,
                                             3);
                            out[po] = a;
                        }
                    }
                    else if (colorspace == 772)
                    {
                        // The 16-bit form moves the last two bytes to the front: RRGGBBAA becomes
                        // AARRGGBB.
                        for (i=0; i<stride; i+=8) {
                            int po = offset + i;
                            byte a = out[po+6];
                            byte b = out[po+7];
                            System.arraycopy(out, po,
                                             out, po+2,
                                             6);
                            out[po  ] = a;
                            out[po+1] = b;
                        }
                    }
                    
                } else {
                    System.err.println("PNG: inflate_normal: invalid line filter " +
                                    filter[0]);
                }
            }
            
            offset += r;
            // The unfiltered row, not the rearranged output, is the reference for the next row.
            System.arraycopy(line, 0, previous, 0, stride);
        }
        
        offset += r;
    }
    
    /**
     * Decodes the seven passes in order. Each reduced row is unfiltered against the previous row
     * of its pass and scattered into out: col is the output row and x the pixel column, both
     * starting at the pass offsets and stepping by its increments. A short stream or bad filter
     * byte ends decoding early; offset is not advanced.
     */
    private final void InflateAdam7() throws Exception
    {
        int pass, rows, col, x, r, i, b, bits, bytes;
        byte[] previous, line;
        byte[] filter = new byte[1];
        int src, dest;
        int srcsh;
        
        line = new byte[stride];
        
        for (pass=0; pass<7; pass++) {
            // Bytes per reduced row: width 10 at depth 24 has 2 pixels in pass 0, so 48 bits and 6
            // bytes; a pass with no columns is skipped.
            bits = Adam7PassWidth(pass)*depth;
            bytes = (bits+7)/8;
            if (bytes == 0)
                continue;
            rows = Adam7PassHeight(pass);
            // Zero-filled for each pass, since filtering never reaches across passes.
            previous = new byte[stride];
            col = adam7_col_off[pass];
            
            while (rows-- > 0) {
                x = adam7_row_off[pass];
                
                r = inflater.inflate(filter, 0, 1);
                if (r==0) return;
                
                r = inflater.inflate(line, 0, bytes);
                if (r==0) return;
                
                switch (filter[0]) {
                    case 0:
                    break;
                    
                    case 1:
                    line_expand_sub(line, previous);
                    break;
                    
                    case 2:
                    line_expand_up(line, previous);
                    break;
                    
                    case 3:
                    line_expand_average(line, previous);
                    break;
                    
                    case 4:
                    line_expand_paeth(line, previous);
                    break;
                    
                    default:
                    System.err.println("PNG: inflate_adam7: invalid line filter " +
                             filter[0]);
                    return;
                }
                
                System.arraycopy(line, 0, previous, 0, stride);
                src = 0;
                
                switch(colorspace) {
                  // Reads 1-bit samples most significant bit first; column x goes to byte x/8 of
                  // the row at bit 7-(x&7), so x=4 lands in byte 0, bit 3. The bit is cleared
                  // before ORing so that stale content is replaced and pixels from other passes
                  // are kept.
                  case 517:
                  case 257:
                    srcsh = 7;
                    while (x < width) {
                        dest = col*stride + (x/8);
                        bits = 7 - (x&7);
                        b = line[src];
                        // The mask drops the sign extension of the byte.
                        b = (b >> srcsh) & 1;
                        out[offset+dest] &= ~(1<<bits);
                        out[offset+dest] |= b << bits;
                        
                        srcsh--;
                        if (srcsh < 0) {
                            srcsh = 7;
                            src++;
                        }
                        
                        x += adam7_row_inc[pass];
                    }
                    break;
                    
                  // Two-bit samples, four per byte: x=5 goes to byte 1 at bit (3-1)<<1 = 4, while
                  // the source shift steps 6, 4, 2, 0.
                  case 518:
                  case 258:
                    srcsh = 6;
                    while (x < width) {
                        dest = col*stride + (x/4);
                        bits = (3-(x&3)) << 1;
                        b = line[src];
                        b = (b >> srcsh) & 3;
                        out[offset+dest] &= ~(3<<bits);
                        out[offset+dest] |= b << bits;
                        
                        srcsh -= 2;
                        if (srcsh < 0) {
                            srcsh = 6;
                            src++;
                        }
                        
                        x += adam7_row_inc[pass];
                    }
                    break;
                    
                  // Even x fills the high nibble, odd x the low; 259 stores 15-b to match the
                  // sequential path.
                  case 519:
                  case 259:
                    srcsh = 4;
                    while (x < width) {
                        dest = col*stride + (x/2);
                        b = line[src];
                        b = (b >> srcsh) & 0xf;
                        
                        if (colorspace == 259)
                            b = 15-b;
                        
                        if ((x&1) == 0) {
                            out[offset+dest] &= 0xf;
                            out[offset+dest] |= b << 4;
                        } else {
                            out[offset+dest] &= 0xf0;
                            out[offset+dest] |= b;
                        }
                        
                        srcsh -= 4;
                        if (srcsh < 0) {
                            srcsh = 4;
                            src++;
                        }
                        
                        x += adam7_row_inc[pass];
                    }
                    break;
                    
                  // Stores alpha first, as in InflateNormal; dest steps by the column increment
                  // times 4.
                  case 770:
                    dest = col*stride + x*bpp;
                    while (x < width) {
                        out[offset+dest+1] = line[src++]; /* r */
                        out[offset+dest+2] = line[src++]; /* g */
                        out[offset+dest+3] = line[src++]; /* b */
                        out[offset+dest]   = line[src++]; /* a */
                        dest += adam7_row_inc[pass]*4;
                        x += adam7_row_inc[pass];
                    }
                    break;
                    
                  case 772:
                    dest = col*stride + x*bpp;
                    while (x < width) {
                        out[offset+dest+2] = line[src++]; /* r */
                        out[offset+dest+3] = line[src++];
                        out[offset+dest+4] = line[src++]; /* g */
                        out[offset+dest+5] = line[src++];
                        out[offset+dest+6] = line[src++]; /* b */
                        out[offset+dest+7] = line[src++];
                        out[offset+dest]   = line[src++]; /* a */
                        out[offset+dest+1] = line[src++];
                        dest += adam7_row_inc[pass]*8;
                        x += adam7_row_inc[pass];
                    }
                    break;
                    
                  // Other formats copy bpp bytes per pixel unchanged.
                  default:
                    dest = col*stride + x*bpp;
                    while (x < width) {
                        for (i=0; i<bpp; i++)
                            out[offset+dest+i] = line[src++];
                        dest += adam7_row_inc[pass]*bpp;
                        x += adam7_row_inc[pass];
                    }
                    break;
                }
                
                col += adam7_col_inc[pass];
            }
        }
        
    }
    
    /**
     * Counts the columns a pass covers by stepping from its start column below width: width 10
     * gives 2 for pass 0 (columns 0, 8) and 1 for pass 1 (column 4); width 4 gives 0 for pass 1.
     */
    private final int Adam7PassWidth(int pass)
    {
        int i = 0, x = adam7_row_off[pass];
        while (x < width) {
            i++;
            x += adam7_row_inc[pass];
        }
        return i;
    }

    /**
     * Same count against height with the col tables: height 5 gives 1 row for pass 0 and 1 for
     * pass 2 (row 4).
     */
    private final int Adam7PassHeight(int pass)
    {
        int i = 0, x = adam7_col_off[pass];
        while (x < height) {
            i++;
            x += adam7_col_inc[pass];
        }
        return i;
    }
    
    /**
     * Reads the whole chunk into t, then interprets it by colorspace: grayscale and RGB forms
     * store one transparent value from the chunk's trailing bytes, palette forms a single
     * transparent index or an alpha table in out.
     */
    void ProcesstRNS(int len)
    {
        byte[] t = null;
        int i, n, v, all;
        
        if (len<1) {
            System.err.println("PNG: tRNS chunk is empty");
            in.Advance(len);
            return;
        }
        
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (i=0; i<len; i++)
            bytes.write(in.ReadByte());
        t = bytes.toByteArray();
        try { bytes.close(); } catch (Exception e) {}
        
        switch (colorspace) {
            case 771:
            // Packs bytes len-6, len-4 and len-2 into bits 16-23, 8-15 and 0-7.
            transparent = ((t[len-6] & 0xff) << 16) |
                          ((t[len-4] & 0xff) << 8) |
                          (t[len-2] & 0xff);
            break;
            
            case 261:
            transparent = ((t[len-2] & 0xff) << 8) |
                          (t[len-1] & 0xff);
            break;
            
            case 769:
            // Packs bytes len-5, len-3 and len-1, the second byte of each two-byte sample, the
            // same way.
            transparent = ((t[len-5] & 0xff) << 16) |
                          ((t[len-3] & 0xff) << 8) |
                          (t[len-1] & 0xff);
            break;
            
            case 260:
            transparent = t[len-1] & 0xff;
            break;
            
            case 259:
            // Inverted like the decoded 4-bit pixels so it matches stored values.
            transparent = 15 - (t[len-1] & 0xf);
            break;
            
            case 258:
            transparent = t[len-1] & 3;
            break;
            
            case 257:
            transparent = t[len-1] & 1;
            break;
            
            case 517:
            case 518:
            case 519:
            case 520:
            if (paletteType != (1<<24) && paletteType != (4<<24)) {
                System.err.println("PNG: tRNS must come after PLTE");
                return;
            }
            transparent = -1;
            // 255 entries are ignored; one 0 and nothing else leaves its index in transparent.
            // Partial alpha or a second 0 sets all: {255, 0, 255} gives index 1, while {0, 128} or
            // {0, 0} need a full table.
            all = 0;
            for (i=0; i<len; i++) {
                v = t[i] & 0xff;
                if (v != 255) {
                    if (v != 0) all = 1;
                    else if (transparent != -1) all = 1;
                    else transparent = i;
                    if (all != 0) break;
                }
            }
            if (all != 0) {
                if (len > paletteSize) {
                    System.err.println("PNG: tRNS is larger than PLTE");
                    return;
                }
                paletteType = (paletteType == (1<<24))
                                ? (2<<24) : (5<<24);
            }
            
            if (t == null) {
                in.Advance(len);
                return;
            }
            
            // The alpha table follows the 2-byte entries, padded with 0xff to paletteSize: palette
            // 4, len 2 writes 2 alpha bytes then 2 of 0xff.
            if (all != 0 && out != null) {
                n = (stride*height + 3) & ~3;
                i = n + paletteSize*2;
                System.arraycopy(t, 0, out, i, len);
                i += len;
                n = paletteSize - len;
                while (n-- > 0)
                    out[i++] = (byte) 0xff;
            }
            
            break;
            
            default:
            System.err.println("PNG: tRNS in unknown colorspace");
            break;
        }
    }

    /**
     * For palette colorspaces, records the size and, when out is given, stores each triple as a
     * 16-bit value, low byte first: top 5 bits of the first byte in bits 0-4, top 6 of the second
     * in bits 5-10, top 5 of the third in bits 11-15. Other colorspaces skip the chunk.
     */
    void ProcessPLTE(int len)
    {
        int i;
        int r, g, b;
        
        if ((len%3) != 0) {
            System.err.println("PNG: PLTE chunk is not divisible by 3");
            in.Advance(len);
            return;
        }
        
        switch (colorspace) {
            case 517:
            case 518:
            case 519:
            case 520:
            paletteType = 1<<24;
            paletteSize = len/3;
            
            if (out == null) {
                /* no output buffer: skip the palette data */
                in.Advance(len);
                return;
            }
            
            // Palette start after the rows, rounded up to a multiple of 4: 10 bytes of rows put it
            // at 12.
            i = (stride*height + 3) & ~3;
            len /= 3;
            while (len-- > 0) {
                b = in.ReadByte() >> 3;
                g = in.ReadByte() >> 2;
                r = in.ReadByte() >> 3;
                
                b = b | (g << 5) | (r << 11);
                
                out[i++] = (byte) (b & 255);
                out[i++] = (byte) ((b>>8) & 255);
            }
            break;
    
            default:
            in.Advance(len);
            break;
        }
    }

    /**
     * Copies a palette already in 2-byte form, at most 256 entries, unchanged into the same area
     * that PLTE uses.
     */
    void ProcessDpLT(int len)
    {
        int i, l, h;
        
        if ((len%2) != 0) {
            System.err.println("PNG: DpLT chunk is not divisible by 2");
            in.Advance(len);
            return;
        }
        
        if (len > 512) {
            System.err.println("PNG: DpLT chunk is too big: " + len);
            in.Advance(len);
            return;
        }
        
        paletteType = 1<<24;
        paletteSize = len/2;
        
        if (out == null) {
            /* no output buffer: skip the palette data */
            in.Advance(len);
            return;
        }
        
        i = (stride*height + 3) & ~3;
        len /= 2;
        while (len-- > 0) {
            l = in.ReadByte();
            h = in.ReadByte();
            out[i++] = (byte) (l & 255);
            out[i++] = (byte) (h & 255);
        }
    }

    /**
     * Same as ProcessDpLT except paletteType 4<<24, which tRNS raises to 5<<24.
     */
    void ProcessDpLR(int len)
    {
        int i, l, h;
        
        if ((len%2) != 0) {
            System.err.println("PNG: DpLR chunk is not divisible by 2");
            in.Advance(len);
            return;
        }
        
        if (len > 512) {
            System.err.println("PNG: DpLR chunk is too big: " + len);
            in.Advance(len);
            return;
        }
        
        paletteType = 4<<24;
        paletteSize = len/2;
        
        if (out == null) {
            /* no output buffer: skip the palette data */
            in.Advance(len);
            return;
        }
        
        i = (stride*height + 3) & ~3;
        len /= 2;
        while (len-- > 0) {
            l = in.ReadByte();
            h = in.ReadByte();
            out[i++] = (byte) (l & 255);
            out[i++] = (byte) (h & 255);
        }
    }

    /**
     * Each chunk is length, type, data for the matching handler, then a CRC read but not checked;
     * unknown types are skipped by length. IEND decodes and returns without reading its CRC.
     */
    void ProcessStream()
    {
        int len;
        int type;
        
        for (;;) {
            len = in.ReadInt();
            type = in.ReadInt();
            switch (type) {
                case kIHDR: ProcessIHDR(len); break;
                case kIDAT: CollectIDAT(len); break;
                case kIEND: { ProcessIDAT(); return; }
                case ktRNS: ProcesstRNS(len); break;
                case kPLTE: ProcessPLTE(len); break;
                case kDpLT: ProcessDpLT(len); break;
                case kDpLR: ProcessDpLR(len); break;
                default: in.Advance(len); break;
            }
            in.ReadInt(); /* CRC */
        }
    }

    /**
     * Four characters, most significant byte first.
     */
    private final String IntToFourChars(int i)
    {
        char[] c = new char[4];
        c[0] = (char) ((i>>24)&0xff);
        c[1] = (char) ((i>>16)&0xff);
        c[2] = (char) ((i>>8)&0xff);
        c[3] = (char) (i&0xff);
        return new String(c);
    }
    
    /**
     * Compared with the big-endian type read by ProcessStream.
     */
    private static final int kIHDR = 0x49484452;
    private static final int kIDAT = 0x49444154;
    private static final int kIEND = 0x49454e44;
    private static final int ktRNS = 0x74524e53;
    private static final int kPLTE = 0x504c5445;
    private static final int kDpLT = 0x44704c54;
    private static final int kDpLR = 0x44704c52;
    
    private static final int kMinimumPNGSize = 58;
    
    private static final int kMAGIC0 = 0x89504e47; /* [.PNG */
    private static final int kMAGIC1 = 0x0d0a1a0a; /* CR LF SUB LF] */
    
    /**
     * Decodes at once. Null or too-short data leaves width, height and stride 0 with nothing read;
     * a wrong 8-byte signature throws. A non-null out must fit the rows plus palette tables.
     */
    PNG(byte[] data, int off, int size, byte[] out)
    {
        if (data == null || data.length < kMinimumPNGSize) {
            width = 0;
            height = 0;
            stride = 0;
            return;
        }
        
        in = new PNGInputStream(data, off, size);
        this.out = out;
        
        width = -1;
        height = -1;
        transparent = -1;
        
        int magic0 = in.ReadInt();
        if (magic0 != kMAGIC0 || in.ReadInt() != kMAGIC1)
            throw new RuntimeException("invalid png header");
        
        ProcessStream();
    }
}
