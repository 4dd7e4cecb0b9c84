/*
 * Holds one style's decoded properties (font, colors, background, margins, padding, borders,
 * display, list settings, white-space, float) and reads them from a tagged byte stream. parse
 * reads tag bytes until a zero tag and passes each one to readPropertyValue. readPropertyValue
 * stores the tags it knows and hands any other tag to skipPropertyValue, which uses the tag's low
 * two bits to consume the value. If the stream runs dry partway through a property, parse rewinds
 * to that property's tag and rethrows, so the same object can be parsed again once more data
 * arrives. equals compares every stored property so that matching styles can share one table
 * entry, and the getters expose the results.
 */
package danger.kimba;

import danger.io.DataNotAvailableException;
import danger.io.ProgressiveInputStream;

import java.io.IOException;

/**
 * Instances are filled by parse, compared with equals when a table looks one up, and read through
 * the getters; this class has no method that resets a parsed instance.
 */
public class KStyleContext implements KBC
{
/*    
**=====================================================================
**  Constants
**=====================================================================
*/  
    // special values:
    static final int COLOR_BLACK        = 0x00000000;
    static final int COLOR_WHITE        = 0x00FFFFFF;
    static final int COLOR_TRANSPARENT  = 0xFF000000;  
    static final int COLOR_COMPUTED     = 0xF0000000 ;  
    
    /**
     * Text defaults to a plain color (black), but the background defaults to a magic value
     * (transparent).
     */
    static final int DEFAULT_FOREGROUND_COLOR = COLOR_BLACK;
    static final int DEFAULT_BACKGROUND_COLOR = COLOR_TRANSPARENT;
    
    /**
     * This has the same bit pattern as COLOR_TRANSPARENT, so the two compare equal.
     * INVALID_BACKGROUND_COLOR below also has its top byte set.
     */
    static final int kTransparentBackgroundColor      = 0xFF000000;
    static final int INVALID_BACKGROUND_COLOR = 0xFFFFFFFF;
     
/*    
**=====================================================================
**  Fields
**=====================================================================
*/  
    public KStyleContext() 
    {
        // The small font id is copied from this value below, so the copy must come after this
        // line. Border colors start at the COLOR_COMPUTED pattern rather than black, so a border
        // with no color tag reads as magic.
        mFontId = 3;
        mColor = DEFAULT_FOREGROUND_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mBorderRightColor = mBorderTopColor = 
        mBorderLeftColor = mBorderBottomColor = 0xF0000000;
        mSmallFontId = mFontId;       
        mFontVariant = 0;
        mWhiteSpace  = 0;
    }
    int          mFontId;
    /**
     * Tag 2 changes only mFontId, so after a tag 2 value of 7 this keeps the constructor's 3
     * unless tag 82 supplies its own id.
     */
    int          mSmallFontId;    
    /**
     * 0 by default and set to 1 when tag 82 is read; no tag sets it back to 0.
     */
    byte         mFontVariant;
    int          mColor;
    int          mBackgroundColor;
    /**
     * Null unless tag 4 appeared; equals treats two nulls as equal.
     */
    String       mBackgroundImage;
    byte         mBackgroundRepeat = 0;
    int          mBackgroundPositionX;
    int          mBackgroundPositionY;
    byte         mTextDecoration;
    byte         mTextTransform;
    int          mLineHeight;
    int          mMarginLeft;
    int          mMarginTop;
    int          mMarginRight;
    int          mMarginBottom;
    int          mPaddingLeft;
    int          mPaddingTop;
    int          mPaddingRight;
    int          mPaddingBottom;
    int          mBorderLeftWidth;
    int          mBorderTopWidth;
    int          mBorderRightWidth;
    int          mBorderBottomWidth;
    int          mBorderLeftColor;
    int          mBorderTopColor;
    int          mBorderRightColor;
    int          mBorderBottomColor = 0xF0000000;
    byte         mBorderLeftStyle;
    byte         mBorderTopStyle;
    byte         mBorderRightStyle;
    byte         mBorderBottomStyle;
    byte         mDisplay;
    byte         mListStyleType;
    byte         mListStylePosition;
    byte         mWhiteSpace;
    byte         mFloat;
    
/* to help us figure out whether two elements have
 * the same styleContext, so we can coallesce, we write an equals() fn 
 * When we create the child list, we want to fold two together
 * that have the same style context. 
 */    
    boolean equals(KStyleContext styleCtx)
    {
        // Field-by-field comparison used by the table's find().
        if (mFontId != styleCtx.mFontId) return false; 
        // Taking a KStyleContext parameter makes this an overload rather than an override of
        // Object.equals, so it runs only when the argument's static type is KStyleContext, as in
        // find(); a null argument has already thrown NullPointerException at the line above.
        if (mSmallFontId != styleCtx.mSmallFontId) return false;  
        if (mFontVariant != styleCtx.mFontVariant) return false;          
        if (mColor != styleCtx.mColor) return false;
        if (mBackgroundColor != styleCtx.mBackgroundColor) return false;
        // The image is compared by string content. Both null counts as a match; exactly one null
        // is a mismatch.
        if (mBackgroundImage != null) 
        {
            if (!mBackgroundImage.equals(styleCtx.mBackgroundImage)) 
                return false;
        }
        else if (styleCtx.mBackgroundImage != null)
            return false;
         
        if (mBackgroundRepeat != styleCtx.mBackgroundRepeat) return false;
        if (mBackgroundPositionX != styleCtx.mBackgroundPositionX) return false;
        if (mBackgroundPositionY != styleCtx.mBackgroundPositionY) return false; 
        if (mTextDecoration != styleCtx.mTextDecoration) return false; 
        if (mTextTransform != styleCtx.mTextTransform) return false;         
        if (mLineHeight != styleCtx.mLineHeight) return false; 
        if (mMarginLeft != styleCtx.mMarginLeft) return false; 
        if (mMarginTop != styleCtx.mMarginTop) return false; 
        if (mMarginRight != styleCtx.mMarginRight) return false;         
        if (mMarginBottom != styleCtx.mMarginBottom) return false; 
        if (mPaddingLeft != styleCtx.mPaddingLeft) return false; 
        if (mPaddingTop != styleCtx.mPaddingTop) return false; 
        if (mPaddingRight != styleCtx.mPaddingRight) return false;         
        if (mPaddingBottom != styleCtx.mPaddingBottom) return false; 
        if (mBorderLeftWidth != styleCtx.mBorderLeftWidth) return false; 
        if (mBorderTopWidth != styleCtx.mBorderTopWidth) return false; 
        if (mBorderRightWidth != styleCtx.mBorderRightWidth) return false; 
        if (mBorderBottomWidth != styleCtx.mBorderBottomWidth) return false; 
        if (mBorderLeftColor != styleCtx.mBorderLeftColor) return false;          
        if (mBorderTopColor != styleCtx.mBorderTopColor) return false; 
        if (mBorderRightColor != styleCtx.mBorderRightColor) return false; 
        if (mBorderBottomColor != styleCtx.mBorderBottomColor) return false;        
        if (mBorderLeftStyle != styleCtx.mBorderLeftStyle) return false; 
        if (mBorderTopStyle != styleCtx.mBorderTopStyle) return false; 
        if (mBorderRightStyle != styleCtx.mBorderRightStyle) return false; 
        if (mBorderBottomStyle != styleCtx.mBorderBottomStyle) return false;
        if (mDisplay != styleCtx.mDisplay) return  false;      
        if (mListStyleType != styleCtx.mListStyleType) return false;
        if (mListStylePosition != styleCtx.mListStylePosition) return false;
        if (mWhiteSpace != styleCtx.mWhiteSpace) return false;
        if (mFloat != styleCtx.mFloat) return false;
        
        // Reached only when every property matches; the order of the checks changes only how early
        // a mismatch returns.
        return true;
        
    }
    
    
    /**
     * Reads (tag, value) pairs into this object until a zero tag. It may be called again on the
     * same object after a DataNotAvailableException.
     */
    void parse(Parser p, ProgressiveInputStream instream) 
        throws IOException
    {
        // The initial assignment lets the catch block use dataOffset under Java's
        // definite-assignment rule; each loop pass overwrites it.
        int dataOffset = instream.getReadOffset();
        try {        
            for (;;) {
                // The offset is taken before the tag byte, so a rewind re-reads the tag as well as
                // its value. For example, if a tag sits at offset 40 and only part of its value
                // has arrived, reading resumes at 40.
                dataOffset = instream.getReadOffset();
                // Masking maps the signed byte into 0..255, so a raw byte of -1 becomes tag 255
                // rather than a negative case.
                int propertyTag = ((int)instream.readByte()) & 0xFF;
                // A zero tag ends this context's list, and the stream is left just past it for the
                // caller.
                if (propertyTag == 0) {
                    break;
                } else {
                    readPropertyValue(p, instream, propertyTag);
                }
            }
        } catch (DataNotAvailableException ex) {   
            // rewind to beginning:
            instream.setReadOffset(dataOffset);
            // Properties applied before the failure stay set. KStyleContextTable.parse keeps this
            // object in p.mCurrentStyleCtx, so the retry re-applies the rewound property to the
            // same object.
            throw ex;
        } // don't catch any other exception type
    }
    
    /**
     * In every tag handled here, the low two bits match the kind of value read: 0 for the URL, 1
     * for single bytes, 2 for number, coord and dimension reads, and 3 for colors. Unknown tags go
     * to the default branch.
     */
    void readPropertyValue(Parser p,
                                  ProgressiveInputStream instream,
                                  int propertyTag) throws IOException
    {
        switch (propertyTag) 
        {
            case 2            : mFontId = p.readNumber(instream); break;    
            case 3          : mColor = p.readColor(instream); break;
            case 4        : 
                {
                    mBackgroundImage = p.readURL(instream);
                    // add the image as a dependency of the body, so 
                    // it will both prefetched and cached
                    KDHTMLDocument doc = p.mDocument;
                    doc.addImageDependency(mBackgroundImage, 0, 0, (KDHTMLElement)
                        doc.getBody());
                    break;
                }
            case 7        : 
                mBackgroundColor = p.readColor(instream); break;
            case 61             : 
                mWhiteSpace = instream.readByte(); break;
            case 9         : 
                mTextDecoration = instream.readByte(); break;
            case 13          : 
                mTextTransform = instream.readByte(); break;
            case 10                  : 
                // Shorthand tags set all four sides, and later tags override single sides because
                // tags apply in stream order. For example, tag 10 with 5 followed by tag 18 with 8
                // leaves top at 8 and the other sides at 5.
                mMarginLeft= mMarginTop = mMarginRight = mMarginBottom = 
                    p.readCoord(instream); 
                break;
            case 14             : 
                mMarginLeft = p.readCoord(instream); 
                break;
            case 18              : 
                mMarginTop = p.readCoord(instream); break;
            case 22            : 
                mMarginRight = p.readCoord(instream); break;
            case 26           : 
                mMarginBottom = p.readCoord(instream); break;
            case 30                 : 
                // Padding and border widths are read with readDimension, while margins and
                // background positions use readCoord.
                mPaddingLeft = mPaddingTop = mPaddingRight = 
                mPaddingBottom = p.readDimension(instream); break;
            case 34            : 
                mPaddingLeft = p.readDimension(instream); break;
            case 38             : 
                mPaddingTop = p.readDimension(instream); break;
            case 42           : 
                mPaddingRight = p.readDimension(instream); break;
            case 46          : 
                mPaddingBottom = p.readDimension(instream); break;
            case 50                 : 
                mBorderLeftWidth = mBorderTopWidth = mBorderRightWidth = 
                mBorderBottomWidth = p.readDimension(instream); break;
            case 54       : 
                mBorderLeftWidth = p.readDimension(instream); break;
            case 58        : 
                mBorderTopWidth = p.readDimension(instream); break;
            case 62      : 
                mBorderRightWidth = p.readDimension(instream); break;
            case 66     : 
                mBorderBottomWidth = p.readDimension(instream); break;
            case 11                 : 
                // This replaces the COLOR_COMPUTED defaults on all four sides at once; tags 15 to
                // 27 then override single sides.
                mBorderLeftColor = mBorderTopColor = mBorderRightColor = 
                mBorderBottomColor = p.readColor(instream); break;
            case 15       : 
                mBorderLeftColor = p.readColor(instream); break;                       
            case 19        : 
                mBorderTopColor = p.readColor(instream); break;
            case 23      : 
                mBorderRightColor = p.readColor(instream); break;
            case 27     : 
                mBorderBottomColor = p.readColor(instream); break;                                                
            case 17                 : 
                mBorderLeftStyle = mBorderTopStyle = mBorderRightStyle = 
                mBorderBottomStyle = instream.readByte(); break;
            case 21       : 
                mBorderLeftStyle = instream.readByte(); break;
            case 25        : 
                mBorderTopStyle = instream.readByte(); break;
            case 29      : 
                mBorderRightStyle = instream.readByte(); break;
            case 33     : 
                mBorderBottomStyle = instream.readByte(); break;
            case 41         : 
                mListStyleType = instream.readByte(); 
                break;
            case 45     : 
                mListStylePosition = instream.readByte(); break;
            case 37                 : 
                mDisplay = instream.readByte(); break;
            case 57                   : 
                mFloat = instream.readByte(); break;
            case 78             : 
                mLineHeight = p.readNumber(instream); break;
            case 70   : 
                mBackgroundPositionX = p.readCoord(instream); break;
            case 74   : 
                mBackgroundPositionY = p.readCoord(instream); break;
            case 49       : 
                mBackgroundRepeat = instream.readByte(); break;
                   
            case 82              : 
                // switch to the small-caps variant, which uses its own font
                mFontVariant = 1;
                // One tag both selects the variant and supplies the small font id as a number.
                mSmallFontId = p.readNumber(instream); break;
           
            default:
                // Unknown tags are consumed rather than rejected, so the next tag read starts at
                // the right byte.
                skipPropertyValue(p, instream, propertyTag);
                break;
        }       
    }
    
    void skipPropertyValue(Parser p,
                                  ProgressiveInputStream instream,
                                  int propertyTag) throws IOException
    {
        // the low two bits of the tag give the value type
        int propertyType = propertyTag & 0x0003;
        // The mask always yields 0..3, so every tag reaches one case. For example, tag 5 gives 1
        // and skips one byte, tag 6 gives 2 and reads a number, and tag 8 gives 0 and skips a
        // string.
        switch (propertyType) {
            case 0: Parser.skipString(instream); break;
            case 1: instream.skipBytes(1); break;
            // The result is discarded; the read only advances the stream past the value.
            case 2: p.readNumber(instream); break;
            case 3: p.readColor(instream); break;
        }
    }
    
/*=====================================================================*/    
/*    
**=====================================================================
**  Style Context accessors.
**=====================================================================
*/  
    public int getFontId() { return mFontId; }
    public int getSmallFontId() { return mSmallFontId; }
    /**
     * The stored byte widens to int, so the result is 0 or 1.
     */
    public int getFontVariant() { return mFontVariant; }
    public int getColor() { return mColor; }
    public int getBackgroundColor() {
        return mBackgroundColor;
    }
    public String getBackgroundImage() {
        return mBackgroundImage;
    }
    public byte getBackgroundRepeat() {
        return mBackgroundRepeat;
    }
    public int getBackgroundPositionX() {
        return mBackgroundPositionX;
    }
    public int getBackgroundPositionY() {
        return mBackgroundPositionY;
    }
    public byte getTextDecoration() {
        return mTextDecoration;
    }
     public byte getTextTransform() {
        return mTextTransform;
    }
    public int getLineHeight() {
        return mLineHeight;
    }
    public int getMarginLeft() {
        return mMarginLeft;
    }
    public int getMarginTop() {
        return mMarginTop;
    }
    public int getMarginRight() {
        return mMarginRight;
    }
    public int getMarginBottom() {
        return mMarginBottom;
    }
    public int getPaddingLeft() {
        return mPaddingLeft;
    }
    public int getPaddingTop() {
        return mPaddingTop;
    }
    public int getPaddingRight() {
        return mPaddingRight;
    }
    public int getPaddingBottom() {
        return mPaddingBottom;
    }
    public int getBorderLeftWidth() {
        return mBorderLeftWidth;
    }
    public int getBorderTopWidth() {
        return mBorderTopWidth;
    }
    public int getBorderRightWidth() {
        return mBorderRightWidth;
    }
    public int getBorderBottomWidth() {
        return mBorderBottomWidth;
    }
    public byte getBorderLeftStyle() {
        return mBorderLeftStyle;
    }
    public byte getBorderTopStyle() {
        return mBorderTopStyle;
    }
    public byte getBorderRightStyle() {
        return mBorderRightStyle;
    }
    public byte getBorderBottomStyle() {
        return mBorderBottomStyle;
    }
    public int getBorderLeftColor() {
        return mBorderLeftColor;
    }         
    public int getBorderTopColor() {
        return mBorderTopColor;
    }
    public int getBorderRightColor() {
        return mBorderRightColor;
    }
    public int getBorderBottomColor() {
        return mBorderBottomColor;
    }
    public byte getDisplayType() {
        return mDisplay;
    }
    public byte getListStyleType() {
        return mListStyleType;
    }
    public String getListStyleImage() {
        // ### URLs unimplemented
        return null;
    }
    public byte getListStylePosition() {
        return mListStylePosition;
    }
    /**
     * Unlike most of the getters, this one and getFloat are package-private.
     */
    byte getWhiteSpace() {
        return mWhiteSpace;
    }
    byte getFloat() {
        return mFloat;
    }
/*=====================================================================*/    
    
    static boolean isMagicColor(int color) 
    { 
        // Only the top byte is tested. For example, 0x00FF0000 gives 0 and is an ordinary color,
        // while 0xF0000000 and 0xFF000000 are magic.
        return (color & 0xFF000000) != 0; 
    }

}
