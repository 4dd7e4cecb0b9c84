/*
 * Holds the shared logic for bitmap fonts whose metrics and glyphs live in one byte array.
 * Subclasses supply per-glyph width and drawing through directCharWidth and directRender, and may
 * add directOutline. charWidth and render wrap these in a lookup chain: a lazily created font,
 * then a second font fixed at construction, then the replacement character, then a space. Style
 * bits 8 and 0x10 change both the drawing and the reported ascent, descent and gap, and the make
 * methods build restyled copies by cloning.
 */
package danger.ui;

public abstract class DeviceFont extends Font implements Cloneable
{
    public DeviceFont(byte[] data, String name,
            DelayedDeviceFont fallback1, DeviceFont fallback2,
            String family, int size, int style)
    {
        this.name = name;
        this.data = data;
        mFamily = family;
        mSize = size;
        mStyle = style;
        mFallback1 = fallback1;
        mFallback2 = fallback2;
    }
    
    public String
    toString()
    {
        return this.getClass().getName() + '[' + name + ' ' + mStyle + ']';
    }


    public String
    getFamily()
    {
        return mFamily;
    }


    public int
    getSize()
    {
        return mSize;
    }


    public int
    getStyle()
    {
        // Only the low 16 bits of mStyle are reported; any higher bits stay internal.
        return mStyle & 0xffff;
    }


    public final int
    charWidth(int c)
    {
        // Line breaks measure as the gap, and tab and no-break space (0xa0) measure as a plain
        // space.
        if (c == '\r' || c == '\n')
            return getGap();
        else if (c == '\t' || c == 0xa0)
            c = ' ';
        
        int width = directCharWidth(c);
        // Subclasses return -1 when the font has no glyph for the character, which moves the
        // lookup on to the next font in the chain.
        if (width != -1) return width;
        
        if (mFallback1 != null)
        {
            DeviceFont fallback1 = mFallback1.getFont();
            // A delayed font that yields null is dropped for good, so later calls go straight to
            // mFallback2.
            if (fallback1 == null)
                mFallback1 = null;
            else {
                width = fallback1.directCharWidth(c);
                if (width != -1) return width;
            }
        }
        
        if (mFallback2 != null)
        {
            width = mFallback2.directCharWidth(c);
            if (width != -1) return width;
        }
        
        // Try the replacement character only after both fallbacks.
        width = directCharWidth(0xfffd);
        if (width != -1) return width;
        
        width = directCharWidth(0x20);
        if (width != -1) return width;
        // The width is zero only when even the space glyph is missing.
        return 0;
    }


    public final void
    renderOutline(char c, int x, int y, Pen pen)
    {
        // Style bits: 8 = outline, 0x10 = hollow.
        render(c, x, y, pen, mStyle&~8|0x10);
    }


    public final void
    render(char c, int x, int y, Pen pen)
    {
        render(c, x, y, pen, mStyle);
    }


    private final boolean
    render0(char c, int x, int y, Pen pen, int style)
    {
        // For outline or hollow style, the outline is drawn one row up. Outline style then also
        // draws the glyph one pixel to the right, while hollow leaves it empty. If the font draws
        // no outline, the plain glyph is drawn instead.
        if ((style & (8|0x10)) != 0 &&
                directOutline(c, x, y - 1, pen)) {
            if ((style & 8) != 0)
                directRender(c, x+1, y, pen);
            return true;
        }
        return directRender(c, x, y, pen);
    }


    public final void
    render(char c, int x, int y, Pen pen, int style)
    {
        if (c == '\r' || c == '\n')
            return;
        else if (c == '\t' || c == 0xa0)
            c = ' ';

        // Try this font, then the fallbacks, then the replacement
        // character, and finally draw a space.
        if (render0(c, x, y, pen, style)) return;
        if (mFallback1 != null) {
            DeviceFont fallback1 = mFallback1.getFont();
            if (fallback1 == null)
                mFallback1 = null;
            else if (fallback1.render0(c, x, y, pen, style))
                    return;
        }
        if (mFallback2 != null &&
                mFallback2.render0(c, x, y, pen, style))
            return;
        if (render0((char)0xfffd, x, y, pen, style))
            return;
        // The result is ignored, so a font without a space glyph draws nothing here.
        directRender((char)0x20, x, y, pen);
    }


    // Implemented by the DeviceFontN subclasses.
    public abstract boolean
    directRender(char c, int x, int y, Pen pen);


    protected boolean
    directOutline(char c, int x, int y, Pen pen)
    {
        // This is the default for fonts without outline support; render0 then falls back to plain
        // drawing.
        return false;
    }


    public int
    getAscent()
    {
        // Outline style adds one pixel above and below the glyph: an ascent byte of 10 reports 11,
        // and the gap loses 2.
        int ascent = data[5];
        if ((mStyle&8) != 0)
            ++ascent;
        return ascent;
    }


    public int
    getDescent()
    {
        int descent = data[6];
        if ((mStyle&8) != 0)
            ++descent;
        return descent;
    }


    public int
    getGap()
    {
        int gap = data[7];
        if ((mStyle&8) != 0)
            gap -= 2;
        return gap;
    }


    public abstract int
    directCharWidth(int c);


    public final String
    getName()
    {
        return name;
    }


    protected boolean
    isOutlined()
    {
        return (mStyle&8) != 0;
    }


    Font
    makeUnderlined()
    {
        try {
            DeviceFont f = (DeviceFont) clone();
            // The clone shares the data array and both fallbacks with this font, and only the
            // style changes; a failed clone yields null.
            f.mStyle |= 1;
            return f;
        } catch (Exception e) {
            return null;
        }
    }


    Font
    makeHollow()
    {
        try {
            DeviceFont f = (DeviceFont) clone();
            f.mStyle = (mStyle & ~8|0x10);
            return f;
        } catch (Exception e) {
            return null;
        }
    }


    Font
    makeOutline()
    {
        try {
            DeviceFont f = (DeviceFont) clone();
            f.mStyle = (mStyle & ~0x10|8);
            return f;
        } catch (Exception e) {
            return null;
        }
    }


    private String name;
    private String mFamily;
    private int mSize;
    protected int mStyle;

    private DelayedDeviceFont mFallback1;
    private DeviceFont mFallback2;

    /**
     * Bytes 5, 6 and 7 are read as signed values for ascent, descent and gap.
     */
    protected byte[] data;
}
