/*
 * Holds a font's name, family, size and style, and optionally its raw bytes.
 */
package danger.ui;

class FontMap
{
    String mName;
    String mFamily;
    int mSize;
    int mStyle;
    /**
     * The array passed in is kept as is, not copied.
     */
    byte[] mBytes;

    private final void clearBytes()
    {
        this.mBytes = null;
    }

    public FontMap(
        String name,
        String family,
        int size,
        int style)
    {
        // mBytes stays null unless the five-argument constructor supplies bytes.
        clearBytes();
        
        this.mName = name;
        this.mFamily = family;
        this.mSize = size;
        this.mStyle = style;
    }

    public FontMap(
        String name,
        String family,
        int size,
        int style,
        byte[] bytes)
    {
        clearBytes();
        
        this.mName = name;
        this.mFamily = family;
        this.mSize = size;
        this.mStyle = style;
        this.mBytes = bytes;
    }
}
