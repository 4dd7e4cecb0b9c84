/*
 * Holds the drawing state and the drawing routines used to render laid-out HTML nodes onto a Pen.
 * It covers background colors and tiled background images, borders in several styles with computed
 * 3D shades, list bullets and ordinal markers, and the outline around the focused item. A frame is
 * bracketed by beginDrawing, which installs the pen, dirty rectangle and color flag and resets
 * focus, cursor and outline state, and endDrawing, which flushes the collected outline through
 * finishOutline before dropping the pen. Every drawing method works through the shared pen field,
 * so it must only run between those two calls. Rectangles for the focus outline, and floater
 * entries, accumulate during the frame and are consumed at its end or popped by callers.
 */
package danger.kimba;

import danger.internal.ListBox;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.PopupMenu;
import danger.ui.RadioButton;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.TextField;

import java.util.LinkedList;

/**
 * The outline policy and its colors, the placeholder and alt-text settings, the reusable widget
 * instances and the 3D color cache survive across beginDrawing/endDrawing pairs. The pen, dirty
 * rectangle, focus fields, cursor text, outline rectangles and floater queue are reset by those
 * calls.
 */
public class KDrawContext {
    /**
     * drawBullet enforces this same minimum of 3 through a literal rather than through this
     * constant.
     */
    static final int MIN_BULLET_WIDTH = 3;
    static final int kTransparentColor = -16777216;
    static final int kDefaultBgColor = 16777215;
    static final int kDefaultFgColor = 0;
    static final int kDefaultAnchorColor = 255;
    static final int kFocusBgColor = 102;
    static final int kFocusTextColor = 16777215;
    static final int kSelectionBgColor = 4346211;
    static final int kSelectionTextColor = 16763955;
    static final int kCursorColor = 12290099;
    static final int kAnchorColor = 11184810;
    static final int BROKEN_IMAGE_FILL_COLOR = 13434879;
    static final int BROKEN_IMAGE_BORDER_COLOR = 8556741;
    static final int PENDING_IMAGE_FILL_COLOR = 13434879;
    static final int PENDING_IMAGE_BORDER_COLOR = 8556741;
    static final int ALT_FILL_COLOR = 13434879;
    static final int ALT_TEXT_COLOR = 0;
    /**
     * Bit masks for the style field; the setters use the matching literals 1 and 2 and their
     * complements -2 and -3 to clear a bit.
     */
    static final int kStyle_InsideAnchor = 1;
    static final int kStyle_HasFocus = 2;
    static final int SELECTION_BORDER_WIDTH = 3;
    static final int DOCUMENT_LEFT_MARGIN = 2;
    /**
     * The only policy values setOutlinePolicy keeps; any other value is replaced by 0, and
     * cycleOutlinePolicy steps 0 to 1 to 2 and back to 0.
     */
    static final int OUTLINE_POLICY_FULLTIME = 0;
    static final int OUTLINE_POLICY_ADAPTIVE = 1;
    static final int OUTLINE_POLICY_THINTEXT = 2;
    /**
     * Same value as the literal 16 used by drawBackground as its pixel-count limit for the
     * solid-color check and by fillRect as its tile-size limit.
     */
    private static final int FOO_DIM = 16;
    private static final int SIDE_TOP = 0;
    private static final int SIDE_RIGHT = 1;
    private static final int SIDE_BOTTOM = 2;
    private static final int SIDE_LEFT = 3;
    /**
     * The three channel weights add up to 100, and so do the intensity and luminosity factors, so
     * getBrightness stays within the 0..255 channel range.
     */
    private static final int RED_LUMINOSITY = 30;
    private static final int GREEN_LUMINOSITY = 59;
    private static final int BLUE_LUMINOSITY = 11;
    private static final int INTENSITY_FACTOR = 25;
    private static final int LIGHT_FACTOR = 0;
    private static final int LUMINOSITY_FACTOR = 75;
    private static final int MAX_COLOR = 255;
    private static final int MAX_BRIGHTNESS = 254;
    private static final int MAX_DARKNESS = 0;
    /**
     * getBrightness of the background picks the shading factors in get3dBorderColors: below 51
     * uses the dark pair, above 204 the light pair, and anything between interpolates from the
     * dark pair by the medium factors.
     */
    private static final int COLOR_DARK_THRESHOLD = 51;
    private static final int COLOR_LIGHT_THRESHOLD = 204;
    private static final int COLOR_DARK_BS_FACTOR = 30;
    private static final int COLOR_DARK_TS_FACTOR = 50;
    private static final int COLOR_LIGHT_BS_FACTOR = 45;
    private static final int COLOR_LIGHT_TS_FACTOR = 70;
    private static final int COLOR_MEDIUM_BS_FACTOR = 15;
    private static final int COLOR_MEDIUM_TS_FACTOR = 20;
    private static final int LIGHT_GRAY = 192;
    private static final int DARK_GRAY = 96;
    static final int OUTLINE_PADDING_WIDTH = 2;
    static final int OUTLINE_BORDER_WIDTH = 2;
    static final boolean OUTLINE_BORDER_ROUNDED = true;
    static final int OUTLINE_WIDTH = 4;
    KFontMgr fontMgr;
    Pen pen;
    /**
     * Copy of the rectangle given to beginDrawing, moved by -ox and -oy into document coordinates;
     * null outside a frame.
     */
    Rect dirtyRect;
    /**
     * Offset added to document coordinates before drawing, as finishOutline does with the anchor
     * position; both beginDrawing and endDrawing set it to 2 and 0.
     */
    int ox;
    int oy;
    int viewWidth;
    /**
     * When false, drawBackground returns at once and eraseSurface ignores the background context
     * and uses the default color.
     */
    boolean useColor;
    int listStyleType;
    int listSequence;
    /**
     * Bit set managed only through the setStyle_ and getStyle_ accessors below.
     */
    int style;
    /**
     * Style context whose background color eraseSurface fills with; set through setBackground and
     * cleared by endDrawing.
     */
    private KStyleContext mBgStyleCtx;
    /**
     * Cleared by both beginDrawing and endDrawing; finishOutline reads it only when no outline
     * rectangles were collected.
     */
    KDNode focusNode;
    KDHTMLElement focusNodeChild;
    /**
     * FIFO of FloaterQueueEntry objects filled by appendFloater, drained by popFloater and emptied
     * by endDrawing.
     */
    KQueue floaters;
    Font mAltTextFont;
    int mAltTextColor;
    int mAltFillColor;
    Bitmap mBrokenImage;
    int mBrokenImageBorderColor;
    int mBrokenImageFillColor;
    Bitmap mPendingImage;
    int mPendingImageBorderColor;
    int mPendingImageFillColor;
    int mFocusTextFgColor;
    int mFocusTextBgColor;
    int mOutlineBorderColor;
    int mOutlinePaddingColor;
    int mOutlinePolicy;
    /**
     * Set by setCursor; clearing the cursor nulls the text but leaves the last offset in place.
     */
    KDText m_cursorText;
    int m_cursorOffset;
    private TextField mPassiveTextField;
    private PasswordTextField mPassivePasswordTextField;
    private EditText mPassiveEditText;
    private PopupMenu mPassivePopupMenu;
    private ListBox mPassiveListBox;
    private Button mPassiveButton;
    private CheckBox mPassiveCheckBox;
    private RadioButton mPassiveRadioButton;
    private StaticTextBox mPassiveStaticTextBox;
    /**
     * One-entry cache for get3dBorderColors, keyed on the last foreground and background colors
     * passed in; initDefaults seeds both keys.
     */
    private int m_cached_3d_fgColor;
    private int m_cached_3d_bgColor;
    private long m_cached_3d_result;
    /**
     * Rectangles of the current focus outline, gathered by addOutlineRect and
     * addOutlineRectForText and turned into one Outline by finishOutline.
     */
    private LinkedList m_outlineCollection;
    /**
     * Set only by addOutlineRect, so it records whether any non-text rectangle joined the outline;
     * finishOutline then draws the full two-pass outline whatever the policy.
     */
    private boolean m_outlineContentsMixed;

    /**
     * Stores the policy, falling back to 0 for unknown values, and loads the matching border,
     * padding and focus-text colors; returns the policy actually stored so callers see the
     * fallback. Policy 1 is the only one that gives focused text explicit foreground and
     * background colors.
     */
    int setOutlinePolicy(int policy) {
        switch (policy) {
            case 0:
            case 1:
            case 2:
                this.mOutlinePolicy = policy;
                break;
            default:
                this.mOutlinePolicy = 0;
                break;
        }
        // Policy 2 and the fallback branch (policy 0) set both focus-text colors to the same value
        // as kTransparentColor.
        if (this.mOutlinePolicy == 1) {
            this.mOutlineBorderColor = -16777114;
            this.mOutlinePaddingColor = -1056964609;
            this.mFocusTextFgColor = 16777215;
            this.mFocusTextBgColor = 102;
        } else if (this.mOutlinePolicy == 2) {
            this.mOutlineBorderColor = -16777114;
            this.mOutlinePaddingColor = -1;
            this.mFocusTextFgColor = -16777216;
            this.mFocusTextBgColor = -16777216;
        } else {
            this.mOutlineBorderColor = -1610612634;
            this.mOutlinePaddingColor = -2130706433;
            this.mFocusTextFgColor = -16777216;
            this.mFocusTextBgColor = -16777216;
        }
        return this.mOutlinePolicy;
    }

    /**
     * Policy 2 and any unexpected stored value both map to 0, so repeated calls cycle 0, 1, 2, 0.
     */
    int cycleOutlinePolicy() {
        int policy = 0;
        switch (this.mOutlinePolicy) {
            case 0:
                policy = 1;
                break;
            case 1:
                policy = 2;
                break;
        }
        return setOutlinePolicy(policy);
    }

    public Pen getPen() {
        return this.pen;
    }

    /**
     * Sets or clears bit 1 of style; -2 is every bit except bit 1, so the and-assignment clears
     * only that flag.
     */
    public void setStyle_InsideAnchor(boolean flag) {
        if (flag) {
            this.style |= 1;
        } else {
            this.style &= -2;
        }
    }

    public boolean getStyle_InsideAnchor() {
        boolean result = false;
        if ((this.style & 1) != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Same pattern as setStyle_InsideAnchor for bit 2; -3 masks out only that bit.
     */
    public void setStyle_HasFocus(boolean flag) {
        if (flag) {
            this.style |= 2;
        } else {
            this.style &= -3;
        }
    }

    public boolean getStyle_HasFocus() {
        boolean result = false;
        if ((this.style & 2) != 0) {
            result = true;
        }
        return result;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * A null cursor clears only m_cursorText; code that reads m_cursorOffset must check the text
     * first.
     */
    void setCursor(TextCursor cursor) {
        if (cursor != null) {
            this.m_cursorText = cursor.node;
            this.m_cursorOffset = cursor.offset;
            return;
        }
        this.m_cursorText = null;
    }

    /**
     * Decodes a packed length: the low two bits select the form. Form 0 is an absolute pixel count
     * in the remaining bits, for example 40 >> 2 gives 10. Form 1 scales base: the whole value,
     * tag bits included, is multiplied by base and shifted right by 10, so 513 with base 200 gives
     * 102600 >> 10 = 100. Forms 2 and 3 yield 0. The long cast keeps the product from overflowing
     * int before the shift.
     */
    int mixedToPixels(int mixed, int base) {
        switch (mixed & 3) {
            case 0:
                return mixed >> 2;
            case 1:
                return (int) ((((long) mixed) * base) >> 10);
            default:
                return 0;
        }
    }

    /**
     * Fills the box with the style's background color, then lays the background image over it. The
     * image path needs a node with a document that allows images, a non-empty URL and a loaded
     * bitmap with non-zero size, and it returns early at the first check that fails. Repeat modes
     * 0 and 1 tile horizontally and modes 0 and 2 tile vertically; mode 3 tiles in neither
     * direction.
     */
    void drawBackground(KDHTMLElement node, KStyleContext styleCtx, int x, int y, int width, int height) {
        boolean drawBg;
        if (!this.useColor) {
            return;
        }
        int bgColor = styleCtx.getBackgroundColor();
        // When isMagicColor reports the background value, no color fill is done, and drawBg later
        // stops the image step from being skipped as identical to the fill.
        if (KStyleContext.isMagicColor(bgColor)) {
            drawBg = false;
        } else {
            drawBg = true;
        }
        if (drawBg) {
            if (KDEBUG.DRAW_BACKGROUND) {
                KDEBUG.print(new StringBuffer().append("background-color: filling with 0x").append(Integer.toHexString(bgColor)).toString());
            }
            this.pen.setColor(bgColor);
            this.pen.fillRect(x, y, x + width, y + height);
        }
        if (node == null) {
            return;
        }
        KDHTMLDocument document = node.getDocument();
        if (document == null) {
            return;
        }
        if (!document.shouldDrawImages()) {
            return;
        }
        String url = styleCtx.getBackgroundImage();
        if (KDDOMImplementation.isEmptyValue(url)) {
            return;
        }
        if (KDEBUG.DRAW_BACKGROUND) {
            KDEBUG.print(new StringBuffer().append("background-image: ").append(url).append(" position = ").append(styleCtx.getBackgroundPositionX()).append(',').append(styleCtx.getBackgroundPositionY()).append(" repeat = ").append(styleCtx.getBackgroundRepeat()).toString());
        }
        // Both a null result and the loader's BAD_IMAGE bitmap mean there is nothing to draw.
        Bitmap bitmap = KDHTMLImageElement.getBitmap(document, url, 0, 0);
        if (bitmap == null || bitmap == ResourceLoader.BAD_IMAGE) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (KDEBUG.DRAW_BACKGROUND) {
            KDEBUG.print(new StringBuffer().append("background-image: bitmap.width,height = ").append(bitmapWidth).append(',').append(bitmapHeight).toString());
        }
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }
        // The base passed in is the free space left once the image is placed, so a scaled position
        // is measured against width minus image width.
        int positionX = mixedToPixels(styleCtx.getBackgroundPositionX(), width - bitmapWidth);
        int positionY = mixedToPixels(styleCtx.getBackgroundPositionY(), height - bitmapHeight);
        byte repeat = styleCtx.getBackgroundRepeat();
        int initialClipLeft = 0;
        int initialClipTop = 0;
        // In a tiled direction the position is folded into a start offset inside the first tile
        // and drawing begins at the box edge. For example, with a 20-pixel tile, a position of -5
        // becomes 15, so the clip starts 5 pixels into the tile. A position of 7 gives a clip of
        // 13, so the tile's right edge lands at x = 7.
        if (repeat == 0 || repeat == 1) {
            while (positionX < 0) {
                positionX += bitmapWidth;
            }
            if (positionX != 0) {
                int remainder = positionX % bitmapWidth;
                if (remainder != 0) {
                    initialClipLeft = bitmapWidth - remainder;
                }
                positionX = 0;
            }
        } else if (positionX < 0) {
            // In a direction that is not tiled, a negative position clips off the image's leading
            // part. If the whole image lies before the box edge, for example a position of -25
            // with width 20, nothing is drawn.
            if (positionX + bitmapWidth <= 0) {
                return;
            }
            initialClipLeft = -positionX;
            positionX = 0;
        }
        if (repeat == 0 || repeat == 2) {
            while (positionY < 0) {
                positionY += bitmapHeight;
            }
            if (positionY != 0) {
                int remainder2 = positionY % bitmapHeight;
                if (remainder2 != 0) {
                    initialClipTop = bitmapHeight - remainder2;
                }
                positionY = 0;
            }
        } else if (positionY < 0) {
            if (positionY + bitmapHeight <= 0) {
                return;
            }
            initialClipTop = -positionY;
            positionY = 0;
        }
        // A tiny bitmap of one color can be drawn as one rectangle fill instead of many tile
        // blits. Mode 3 is excluded because its single copy is drawn as a bitmap.
        boolean isSolidColor = false;
        int bitmapColor = 0;
        if (repeat != 3 && bitmapWidth * bitmapHeight <= 16) {
            if (KDEBUG.DRAW_BACKGROUND) {
                KDEBUG.print("background-image: qualifies for optimization checks");
            }
            bitmapColor = bitmap.getPoint(0, 0);
            boolean isSolidColor2 = true;
            // A 1x1 bitmap is solid by definition, so the pixel scan runs only for larger images.
            if (bitmapWidth > 1 || bitmapHeight > 1) {
                for (int i = 0; i < bitmapWidth; i++) {
                    for (int j = 0; j < bitmapHeight; j++) {
                        if (bitmap.getPoint(i, j) != bitmapColor) {
                            isSolidColor2 = false;
                            break;
                        }
                    }
                }
            }
            isSolidColor = isSolidColor2;
        }
        if (isSolidColor) {
            if (KDEBUG.DRAW_BACKGROUND) {
                KDEBUG.print(new StringBuffer().append("background-image: is solid color = 0x").append(Integer.toHexString(bitmapColor)).toString());
                KDEBUG.print(new StringBuffer().append("background-image: bgColor = 0x").append(Integer.toHexString(bgColor)).toString());
            }
            // bgColor is or-ed with the kTransparentColor value before the comparison, which lets
            // a color compare equal to the pixel value returned by getPoint; when the image
            // matches the fill just drawn, the work is already done.
            if (drawBg && bitmapColor == (bgColor | -16777216)) {
                if (KDEBUG.DRAW_BACKGROUND) {
                    KDEBUG.print("background-image: is same as background-color, nothing to do");
                    return;
                }
                return;
            }
            // In a tiled direction the position is already 0 here, so the fill spans the whole
            // box; in an untiled direction it keeps the bitmap's own extent.
            if (repeat == 0 || repeat == 1) {
                bitmapWidth = width - positionX;
            }
            if (repeat == 0 || repeat == 2) {
                bitmapHeight = height - positionY;
            }
            if (KDEBUG.DRAW_BACKGROUND) {
                KDEBUG.print("background-image: optimizing as color fill");
            }
            this.pen.setColor(bitmapColor);
            this.pen.fillRect(x + positionX, y + positionY, x + positionX + bitmapWidth, y + positionY + bitmapHeight);
            return;
        }
        if (KDEBUG.DRAW_BACKGROUND) {
            KDEBUG.print("background-image: drawing as bitmap");
        }
        // In an untiled direction the draw area is cut to one copy of the image; a box smaller
        // than the image keeps its own size.
        if ((repeat == 1 || repeat == 3) && bitmapHeight < height) {
            height = bitmapHeight;
        }
        if ((repeat == 2 || repeat == 3) && bitmapWidth < width) {
            width = bitmapWidth;
        }
        fillRect(this.pen, bitmap, initialClipLeft, initialClipTop, x + positionX, y + positionY, x + positionX + width, y + positionY + height);
    }

    /**
     * Tiles bitmap over the rectangle from left,top up to right,bottom, exclusive, starting the
     * first tile at the given inner offsets. Drawing is limited to the pen's clip, and nothing is
     * drawn when the clip is null or empty or the bitmap has no area.
     */
    static void fillRect(Pen pen, Bitmap bitmap, int initialClipLeft, int initialClipTop, int left, int top, int right, int bottom) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            Rect dirty = pen.getClip();
            if (dirty != null && !dirty.isEmpty()) {
                // Moving the left edge to the clip advances the tile phase by the same distance.
                // For example, with left 10, clip left 35, tile 20 and offset 5, the new offset is
                // (25 + 5) % 20 = 10.
                if (dirty.left > left) {
                    initialClipLeft = ((dirty.left - left) + initialClipLeft) % bitmapWidth;
                    left = dirty.left;
                }
                if (dirty.top > top) {
                    initialClipTop = ((dirty.top - top) + initialClipTop) % bitmapHeight;
                    top = dirty.top;
                }
                if (dirty.right < right) {
                    right = dirty.right;
                }
                if (dirty.bottom < bottom) {
                    bottom = dirty.bottom;
                }
                int width = right - left;
                int height = bottom - top;
                if (width > 0 && height > 0) {
                    int nBitmaps = 0;
                    // Small tiles are first replicated into a larger bitmap to cut down on drawBitmap calls.
                    if (bitmapWidth < 16 && bitmapHeight < 16 && (width >= bitmapWidth * 2 || height >= bitmapHeight * 2)) {
                        // The buffer is the largest whole multiple of the tile not above 16 per
                        // side; a 5x3 tile gives a 15x15 buffer. In row 0 the copy loop starts at
                        // column bitmapWidth, so the top-left cell is not copied by this loop.
                        int tmpWidth = ((16 / bitmapWidth) * bitmapWidth) + 0;
                        int tmpHeight = ((16 / bitmapHeight) * bitmapHeight) + 0;
                        Bitmap tmp = new Bitmap(bitmap, tmpWidth, tmpHeight);
                        Rect fromRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                        Rect toRect = new Rect(fromRect);
                        int x = bitmapWidth;
                        int y = 0;
                        while (y < tmpHeight) {
                            while (x < tmpWidth) {
                                toRect.setPosition(x, y);
                                Bitmap.copyBits(tmp, toRect, bitmap, fromRect);
                                nBitmaps++;
                                x += bitmapWidth;
                            }
                            y += bitmapHeight;
                            x = 0;
                        }
                        bitmapWidth = tmpWidth;
                        bitmapHeight = tmpHeight;
                        bitmap = tmp;
                    }
                    if (KDEBUG.DRAW_BACKGROUND) {
                        KDEBUG.print(new StringBuffer().append("background-image: ").append(nBitmaps).append(" x copyBits()").toString());
                    }
                    // Only the first row and first column use the initial clip offsets, and later
                    // tiles start at 0. The last row and column are cut to the remaining space.
                    // For example, with width 50, tile 20 and offset 5, tiles cover 15, 20 and 15
                    // pixels.
                    int yOffset = 0;
                    int clipTop = initialClipTop;
                    int clipBottom = bitmapHeight;
                    int nBitmaps2 = 0;
                    while (yOffset < height) {
                        // clipBottom, like clipRight below, shrinks only on the final pass of its
                        // loop, so it never has to be restored.
                        if (clipBottom - clipTop > height - yOffset) {
                            clipBottom = (clipTop + height) - yOffset;
                        }
                        int xOffset = 0;
                        int clipLeft = initialClipLeft;
                        int clipRight = bitmapWidth;
                        while (xOffset < width) {
                            if (clipRight - clipLeft > width - xOffset) {
                                clipRight = (clipLeft + width) - xOffset;
                            }
                            pen.drawBitmap(left + xOffset, top + yOffset, bitmap, clipLeft, clipTop, clipRight, clipBottom);
                            nBitmaps2++;
                            xOffset += clipRight - clipLeft;
                            clipLeft = 0;
                        }
                        yOffset += clipBottom - clipTop;
                        clipTop = 0;
                    }
                    if (KDEBUG.DRAW_BACKGROUND) {
                        KDEBUG.print(new StringBuffer().append("background-image: ").append(nBitmaps2).append(" x drawBitmap()").toString());
                    }
                }
            }
        }
    }

    /**
     * Draws the four borders of a box from its style context. It exits early when all four styles
     * are 0, all widths are 0, or all colors equal the kTransparentColor value. A border color of
     * -268435456 is replaced by the element's text color. Uniform solid borders take a fast path;
     * everything else goes to the per-side overload, which needs the nearest background color to
     * shade 3D styles.
     */
    void drawBorders(KDHTMLElement element, KStyleContext styleCtx, int x, int y, int width, int height) {
        byte leftStyle = styleCtx.getBorderLeftStyle();
        byte topStyle = styleCtx.getBorderTopStyle();
        byte rightStyle = styleCtx.getBorderRightStyle();
        byte bottomStyle = styleCtx.getBorderBottomStyle();
        boolean styleDiffers = leftStyle != topStyle || leftStyle != rightStyle || leftStyle != bottomStyle;
        boolean styleDiffers2 = styleDiffers;
        if (!styleDiffers2 && leftStyle == 0) {
            return;
        }
        int leftWidth = styleCtx.getBorderLeftWidth();
        int topWidth = styleCtx.getBorderTopWidth();
        int rightWidth = styleCtx.getBorderRightWidth();
        int bottomWidth = styleCtx.getBorderBottomWidth();
        boolean widthDiffers = leftWidth != topWidth || leftWidth != rightWidth || leftWidth != bottomWidth;
        boolean widthDiffers2 = widthDiffers;
        if (!widthDiffers2 && leftWidth == 0) {
            return;
        }
        int leftColor = styleCtx.getBorderLeftColor();
        int topColor = styleCtx.getBorderTopColor();
        int rightColor = styleCtx.getBorderRightColor();
        int bottomColor = styleCtx.getBorderBottomColor();
        int color = styleCtx.getColor();
        if (leftColor == -268435456) {
            leftColor = color;
        }
        if (topColor == -268435456) {
            topColor = color;
        }
        if (rightColor == -268435456) {
            rightColor = color;
        }
        if (bottomColor == -268435456) {
            bottomColor = color;
        }
        boolean colorDiffers = leftColor != topColor || leftColor != rightColor || leftColor != bottomColor;
        boolean colorDiffers2 = colorDiffers;
        if (!colorDiffers2 && leftColor == -16777216) {
            return;
        }
        // Uniform style 3 is one stroked rectangle with a pen as thick as the border; the right
        // and bottom limits are pulled in by width minus one. For example, width 100 with border 3
        // strokes from x to x + 98.
        if (!styleDiffers2 && !widthDiffers2 && !colorDiffers2 && leftStyle == 3) {
            this.pen.setColor(leftColor);
            this.pen.setSize(leftWidth, leftWidth);
            this.pen.drawRect(x, y, (x + width) + 1 + (-leftWidth), (y + height) + 1 + (-leftWidth));
            return;
        }
        // Walks up from the parent to the first ancestor with a background different from the
        // kTransparentColor value, stopping at the body. When the element is the body itself, or
        // nothing opaque is found, the default background is used.
        int bgColor = -16777216;
        KDHTMLDocument document = element.getDocument();
        KDHTMLBodyElement body = (KDHTMLBodyElement) document.getBody();
        if (body != element) {
            KDHTMLElement parent = (KDHTMLElement) element.getParentNode();
            while (true) {
                if (parent == null) {
                    break;
                }
                KStyleContext sCtx = parent.getStyleCtx();
                bgColor = sCtx.getBackgroundColor();
                if (bgColor != -16777216 || body == parent) {
                    break;
                }
                parent = (KDHTMLElement) parent.getParentNode();
            }
        }
        if (bgColor == -16777216) {
            bgColor = getDefaultBackgroundColor();
        }
        drawBorders(x, y, width, height, topWidth, rightWidth, bottomWidth, leftWidth, topColor, rightColor, bottomColor, leftColor, topStyle, rightStyle, bottomStyle, leftStyle, bgColor);
    }

    /**
     * A line height of 0 in the style means none was given, so the font's ascent plus descent is
     * used.
     */
    protected int computeLineHeight(KStyleContext sCtx) {
        int lineHeight = sCtx.getLineHeight();
        if (lineHeight == 0) {
            Font font = this.fontMgr.getFont(sCtx.getFontId());
            lineHeight = font.getAscent() + font.getDescent();
        }
        return lineHeight;
    }

    /**
     * The bullet size is half the font ascent, at least 3, and it sits raised by an eighth of the
     * ascent above the baseline area. For example, ascent 12 gives a 6-pixel bullet at y + 5. List
     * style 1 strokes a circle, 2 fills a square and every other value fills a circle. Returns the
     * bullet width so the caller can advance past it.
     */
    int drawBullet(KStyleContext sCtx, int x, int y) {
        Font font = this.fontMgr.getFont(sCtx.getFontId());
        int fontAscent = font.getAscent();
        int bulletWidth = fontAscent >> 1;
        int bulletShiftY = fontAscent >> 3;
        if (bulletWidth < 3) {
            bulletWidth = 3;
        }
        int y2 = y + ((fontAscent - bulletWidth) - bulletShiftY);
        this.pen.setColor(sCtx.getColor());
        this.pen.setSize(1, 1);
        switch (sCtx.getListStyleType()) {
            case 1:
                this.pen.drawOval(x, y2, x + bulletWidth, y2 + bulletWidth);
                break;
            case 2:
                this.pen.fillRect(x, y2, x + bulletWidth + 1, y2 + bulletWidth + 1);
                break;
            default:
                this.pen.fillOval(x, y2, x + bulletWidth + 1, y2 + bulletWidth + 1);
                break;
        }
        return bulletWidth;
    }

    /**
     * Builds Roman numerals one decimal digit at a time, lowest first. Each digit uses three
     * letters from charset starting at charset_base: one, five and ten. Because the letters are
     * appended in reverse order and the buffer is flipped at the end, 4 appends V then I, and 7
     * appends I, I, V, which reads VII after the flip. 14 builds VIX, which becomes XIV. Zero
     * gives an empty string.
     */
    private static final String lToRoman(String charset, int value) {
        int charset_base = 0;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            if (value == 0) {
                break;
            }
            // Digits 9 and 4 are written as the next letter followed by the one letter, so that
            // after reversal the smaller letter comes first, as in IX and IV.
            int this_value = value % 10;
            char char_i = charset.charAt(charset_base);
            if (this_value == 9) {
                buf.append(charset.charAt(charset_base + 2));
                buf.append(char_i);
            } else if (this_value == 4) {
                buf.append(charset.charAt(charset_base + 1));
                buf.append(char_i);
            } else {
                while (this_value % 5 != 0) {
                    buf.append(char_i);
                    this_value--;
                }
                if (this_value == 5) {
                    buf.append(charset.charAt(charset_base + 1));
                }
            }
            value /= 10;
            charset_base += 2;
        }
        // The digits were emitted least significant first, so reversing yields normal reading
        // order.
        buf.reverse();
        return buf.toString();
    }

    protected static String intToUpperRomanString(int value) {
        return lToRoman("IVXLCDM", value);
    }

    protected static String intToLowerRomanString(int value) {
        return lToRoman("ivxlcdm", value);
    }

    /**
     * Converts to a letter sequence with no zero digit, so 1 is a, 26 is z, 27 is aa and 28 is ab.
     * Each step decrements before taking the remainder: 28 gives index 27 % 26 = 1 (b), then 1
     * gives index 0 (a), and reversal yields ab.
     */
    private static final String lToAlpha(String charset, int value) {
        StringBuffer buf = new StringBuffer();
        int charset_size = charset.length();
        do {
            value--;
            int index = value % charset_size;
            buf.append(charset.charAt(index));
            value /= charset_size;
        } while (value != 0);
        buf.reverse();
        return buf.toString();
    }

    protected static String intToUpperLatinIndex(int value) {
        return lToAlpha("ABCDEFGHIJKLMNOPQRSTUVWXYZ", value);
    }

    protected static String lToLowerLatinIndex(int value) {
        return lToAlpha("abcdefghijklmnopqrstuvwxyz", value);
    }

    /**
     * Draws an ordinal list marker followed by ". " and right-aligns it inside a box as wide as
     * the line height to the left of x. List styles 4 to 7 select lower or upper Roman numerals or
     * lower or upper letters, and all other values use decimal. Returns the line height as the
     * marker's width.
     */
    protected int drawIndex(KStyleContext sCtx, int x, int y, int value) {
        int lineHeight = computeLineHeight(sCtx);
        String s = null;
        switch (sCtx.getListStyleType()) {
            case 4:
                s = intToLowerRomanString(value);
                break;
            case 5:
                s = intToUpperRomanString(value);
                break;
            case 6:
                s = lToLowerLatinIndex(value);
                break;
            case 7:
                s = intToUpperLatinIndex(value);
                break;
            default:
                s = new StringBuffer().append("").append(value).toString();
                break;
        }
        String s2 = new StringBuffer().append(s).append(". ").toString();
        Font font = this.fontMgr.getFont(sCtx.getFontId());
        int stringWidth = font.getWidth(s2);
        this.pen.setColor(sCtx.getColor());
        this.pen.setFont(font);
        // For example, a 16-pixel line height and a 10-pixel string start the text 6 pixels right
        // of x; text wider than the line height starts left of x.
        int x2 = x + (lineHeight - stringWidth);
        this.pen.drawText(x2, y + font.getAscent(), s2);
        return lineHeight;
    }

    void setBackground(KStyleContext sCtx) {
        this.mBgStyleCtx = sCtx;
    }

    /**
     * Fills a 100000 x 100000 area from the origin, which is meant to reach past any real surface
     * so the pen's clip limits it. It uses the background context's color when color is on and
     * that color is not the kTransparentColor value.
     */
    void eraseSurface() {
        int bgColor = -16777216;
        if (this.mBgStyleCtx != null) {
            bgColor = this.mBgStyleCtx.getBackgroundColor();
        }
        if (!this.useColor || bgColor == -16777216) {
            bgColor = getDefaultBackgroundColor();
        }
        this.pen.setColor(bgColor);
        this.pen.fillRect(0, 0, 100000, 100000);
    }

    /**
     * Same value as kDefaultBgColor; it also stands in wherever a transparent background value is
     * found.
     */
    int getDefaultBackgroundColor() {
        return 16777215;
    }

    /**
     * These getters return the single widget instances built in initDefaults, so every caller
     * shares and may reconfigure the same objects.
     */
    TextField getTextField() {
        return this.mPassiveTextField;
    }

    PasswordTextField getPasswordTextField() {
        return this.mPassivePasswordTextField;
    }

    EditText getEditText() {
        return this.mPassiveEditText;
    }

    PopupMenu getPopupMenu() {
        return this.mPassivePopupMenu;
    }

    ListBox getListBox() {
        return this.mPassiveListBox;
    }

    Button getButton() {
        return this.mPassiveButton;
    }

    CheckBox getCheckBox() {
        return this.mPassiveCheckBox;
    }

    RadioButton getRadioButton() {
        return this.mPassiveRadioButton;
    }

    StaticTextBox getStaticTextBox() {
        return this.mPassiveStaticTextBox;
    }

    /**
     * Starts a frame. It must come before any drawing method, because they all use pen. The dirty
     * rectangle is copied and moved into document coordinates by the fixed left margin offset, and
     * any outline, cursor or focus left from a previous frame is discarded.
     */
    void beginDrawing(Pen drawPen, Rect rect, boolean color) {
        this.ox = 2;
        this.oy = 0;
        this.pen = drawPen;
        this.dirtyRect = new Rect(rect);
        this.dirtyRect.translate(-this.ox, -this.oy);
        this.useColor = color;
        this.m_outlineCollection.clear();
        this.m_outlineContentsMixed = false;
        this.m_cursorText = null;
        this.focusNode = null;
        this.focusNodeChild = null;
    }

    /**
     * finishOutline runs before pen is cleared because it draws the collected outline or focus
     * marker with that pen.
     */
    void endDrawing() {
        this.ox = 2;
        this.oy = 0;
        finishOutline();
        this.pen = null;
        this.dirtyRect = null;
        this.focusNode = null;
        this.focusNodeChild = null;
        this.mBgStyleCtx = null;
        this.floaters.clear();
    }

    boolean getUseColor() {
        return this.useColor;
    }

    /**
     * Draws a top edge of the given thickness from x,y across width pixels. Thickness 1 is a plain
     * line; thicker edges get triangular corner pieces wherever the neighboring border has
     * thickness, then the middle is filled. Thickness 0 or less draws nothing.
     */
    private final void drawTopBorderSegment(int x, int y, int width, int topThickness, int leftThickness, int rightThickness) {
        if (topThickness == 1) {
            this.pen.setSize(1, 1);
            this.pen.drawLine(x, y, (x + width) - 1, y);
        } else if (topThickness > 1) {
            if (leftThickness > 0) {
                this.pen.fillTriangle(x, y, (x + leftThickness) - 1, y, (x + leftThickness) - 1, (y + topThickness) - 1);
                x += leftThickness;
                width -= leftThickness;
            }
            if (rightThickness > 0) {
                this.pen.fillTriangle((x + width) - 1, y, (x + width) - rightThickness, y, (x + width) - rightThickness, (y + topThickness) - 1);
                width -= rightThickness;
            }
            this.pen.fillRect(x, y, x + width, y + topThickness);
        }
    }

    /**
     * y is the outer bottom edge, exclusive, so this border is drawn upward from y - 1; the
     * single-pixel case shifts y and width back by one for the same reason.
     */
    private final void drawBottomBorderSegment(int x, int y, int width, int bottomThickness, int leftThickness, int rightThickness) {
        if (bottomThickness == 1) {
            y--;
            width--;
            this.pen.setSize(1, 1);
            this.pen.drawLine(x, y, x + width, y);
        } else if (bottomThickness > 1) {
            if (leftThickness > 0) {
                this.pen.fillTriangle(x, y - 1, (x + leftThickness) - 1, y - 1, (x + leftThickness) - 1, y - bottomThickness);
                x += leftThickness;
                width -= leftThickness;
            }
            if (rightThickness > 0) {
                this.pen.fillTriangle((x + width) - 1, y - 1, (x + width) - rightThickness, y - 1, (x + width) - rightThickness, y - bottomThickness);
                width -= rightThickness;
            }
            this.pen.fillRect(x, y - bottomThickness, x + width, y);
        }
    }

    /**
     * Left-edge twin of drawTopBorderSegment, with x,y as the top-left corner and the corner
     * triangles cut by the top and bottom thicknesses.
     */
    private final void drawLeftBorderSegment(int x, int y, int height, int leftThickness, int topThickness, int bottomThickness) {
        if (leftThickness == 1) {
            this.pen.setSize(1, 1);
            this.pen.drawLine(x, y, x, (y + height) - 1);
        } else if (leftThickness > 1) {
            if (topThickness > 0) {
                this.pen.fillTriangle(x, y, x, (y + topThickness) - 1, (x + leftThickness) - 1, (y + topThickness) - 1);
                y += topThickness;
                height -= topThickness;
            }
            if (bottomThickness > 0) {
                this.pen.fillTriangle(x, (y + height) - 1, x, (y + height) - bottomThickness, (x + leftThickness) - 1, (y + height) - bottomThickness);
                height -= bottomThickness;
            }
            this.pen.fillRect(x, y, x + leftThickness, y + height);
        }
    }

    /**
     * x is the outer right edge, exclusive, so the border grows leftward from x - 1; this mirrors
     * how drawBottomBorderSegment treats y.
     */
    private final void drawRightBorderSegment(int x, int y, int height, int rightThickness, int topThickness, int bottomThickness) {
        if (rightThickness == 1) {
            x--;
            height--;
            this.pen.setSize(1, 1);
            this.pen.drawLine(x, y, x, y + height);
        } else if (rightThickness > 1) {
            if (topThickness > 0) {
                this.pen.fillTriangle(x - 1, y, x - 1, (y + topThickness) - 1, x - rightThickness, (y + topThickness) - 1);
                y += topThickness;
                height -= topThickness;
            }
            if (bottomThickness > 0) {
                this.pen.fillTriangle(x - 1, (y + height) - 1, x - 1, (y + height) - bottomThickness, x - rightThickness, (y + height) - bottomThickness);
                height -= bottomThickness;
            }
            this.pen.fillRect(x - rightThickness, y, x, y + height);
        }
    }

    /**
     * Paints each side according to its style code. A side with style 0 gets width 0 so its
     * neighbors leave no corner room for it. Styles 1 and 2 are dashes as long as one or two
     * widths, 3 is solid, 4 is double, 5 and 6 are two-tone and 7 and 8 are one shade. Sides are
     * painted right, bottom, left, then top, so the top's pixels win where pieces meet.
     */
    private final void drawBorders(int x, int y, int width, int height, int topWidth, int rightWidth, int bottomWidth, int leftWidth, int topColor, int rightColor, int bottomColor, int leftColor, int topStyle, int rightStyle, int bottomStyle, int leftStyle, int bgColor) {
        if (topStyle == 0) {
            topWidth = 0;
        }
        if (rightStyle == 0) {
            rightWidth = 0;
        }
        if (bottomStyle == 0) {
            bottomWidth = 0;
        }
        if (leftStyle == 0) {
            leftWidth = 0;
        }
        // Styles 5 and 6 need at least 2 pixels and style 4 at least 3 to show their parts;
        // thinner borders fall back to solid style 3.
        if (((topStyle == 6 || topStyle == 5) && topWidth < 2) || (topStyle == 4 && topWidth < 3)) {
            topStyle = 3;
        }
        if (((rightStyle == 6 || rightStyle == 5) && rightWidth < 2) || (rightStyle == 4 && rightWidth < 3)) {
            rightStyle = 3;
        }
        if (((bottomStyle == 6 || bottomStyle == 5) && bottomWidth < 2) || (bottomStyle == 4 && bottomWidth < 3)) {
            bottomStyle = 3;
        }
        if (((leftStyle == 6 || leftStyle == 5) && leftWidth < 2) || (leftStyle == 4 && leftWidth < 3)) {
            leftStyle = 3;
        }
        switch (rightStyle) {
            case 1:
                this.pen.setColor(rightColor);
                drawDashedBorder(x + width, y, height, rightWidth, topWidth, bottomWidth, 1, rightWidth);
                break;
            case 2:
                this.pen.setColor(rightColor);
                drawDashedBorder(x + width, y, height, rightWidth, topWidth, bottomWidth, 1, rightWidth * 2);
                break;
            case 3:
                this.pen.setColor(rightColor);
                drawRightBorderSegment(x + width, y, height, rightWidth, topWidth, bottomWidth);
                break;
            case 4:
                this.pen.setColor(rightColor);
                drawDoubleBorder(x + width, y, height, rightWidth, topWidth, bottomWidth, 1);
                break;
            case 5:
                // Style 5 puts the light shade outside and the dark shade inside on the right and
                // bottom, and the reverse on the top and left; style 6 swaps both. Styles 7 and 8
                // follow the same split with one shade per side.
                long threeDcolors = get3dBorderColors(bgColor, rightColor);
                drawTwoToneBorder(x + width, y, height, rightWidth, topWidth, bottomWidth, 1, (int) (threeDcolors >> 32), (int) threeDcolors);
                break;
            case 6:
                long threeDcolors2 = get3dBorderColors(bgColor, rightColor);
                drawTwoToneBorder(x + width, y, height, rightWidth, topWidth, bottomWidth, 1, (int) threeDcolors2, (int) (threeDcolors2 >> 32));
                break;
            case 7:
                long threeDcolors3 = get3dBorderColors(bgColor, rightColor);
                this.pen.setColor((int) (threeDcolors3 >> 32));
                drawRightBorderSegment(x + width, y, height, rightWidth, topWidth, bottomWidth);
                break;
            case 8:
                long threeDcolors4 = get3dBorderColors(bgColor, rightColor);
                this.pen.setColor((int) threeDcolors4);
                drawRightBorderSegment(x + width, y, height, rightWidth, topWidth, bottomWidth);
                break;
        }
        switch (bottomStyle) {
            case 1:
                this.pen.setColor(bottomColor);
                drawDashedBorder(x, y + height, width, bottomWidth, leftWidth, rightWidth, 2, bottomWidth);
                break;
            case 2:
                this.pen.setColor(bottomColor);
                drawDashedBorder(x, y + height, width, bottomWidth, leftWidth, rightWidth, 2, bottomWidth * 2);
                break;
            case 3:
                this.pen.setColor(bottomColor);
                drawBottomBorderSegment(x, y + height, width, bottomWidth, leftWidth, rightWidth);
                break;
            case 4:
                this.pen.setColor(bottomColor);
                drawDoubleBorder(x, y + height, width, bottomWidth, leftWidth, rightWidth, 2);
                break;
            case 5:
                long threeDcolors5 = get3dBorderColors(bgColor, bottomColor);
                drawTwoToneBorder(x, y + height, width, bottomWidth, leftWidth, rightWidth, 2, (int) (threeDcolors5 >> 32), (int) threeDcolors5);
                break;
            case 6:
                long threeDcolors6 = get3dBorderColors(bgColor, bottomColor);
                drawTwoToneBorder(x, y + height, width, bottomWidth, leftWidth, rightWidth, 2, (int) threeDcolors6, (int) (threeDcolors6 >> 32));
                break;
            case 7:
                long threeDcolors7 = get3dBorderColors(bgColor, bottomColor);
                this.pen.setColor((int) (threeDcolors7 >> 32));
                drawBottomBorderSegment(x, y + height, width, bottomWidth, leftWidth, rightWidth);
                break;
            case 8:
                long threeDcolors8 = get3dBorderColors(bgColor, bottomColor);
                this.pen.setColor((int) threeDcolors8);
                drawBottomBorderSegment(x, y + height, width, bottomWidth, leftWidth, rightWidth);
                break;
        }
        switch (leftStyle) {
            case 1:
                this.pen.setColor(leftColor);
                drawDashedBorder(x, y, height, leftWidth, topWidth, bottomWidth, 3, leftWidth);
                break;
            case 2:
                this.pen.setColor(leftColor);
                drawDashedBorder(x, y, height, leftWidth, topWidth, bottomWidth, 3, leftWidth * 2);
                break;
            case 3:
                this.pen.setColor(leftColor);
                drawLeftBorderSegment(x, y, height, leftWidth, topWidth, bottomWidth);
                break;
            case 4:
                this.pen.setColor(leftColor);
                drawDoubleBorder(x, y, height, leftWidth, topWidth, bottomWidth, 3);
                break;
            case 5:
                long threeDcolors9 = get3dBorderColors(bgColor, leftColor);
                drawTwoToneBorder(x, y, height, leftWidth, topWidth, bottomWidth, 3, (int) threeDcolors9, (int) (threeDcolors9 >> 32));
                break;
            case 6:
                long threeDcolors10 = get3dBorderColors(bgColor, leftColor);
                drawTwoToneBorder(x, y, height, leftWidth, topWidth, bottomWidth, 3, (int) (threeDcolors10 >> 32), (int) threeDcolors10);
                break;
            case 7:
                long threeDcolors11 = get3dBorderColors(bgColor, leftColor);
                this.pen.setColor((int) threeDcolors11);
                drawLeftBorderSegment(x, y, height, leftWidth, topWidth, bottomWidth);
                break;
            case 8:
                long threeDcolors12 = get3dBorderColors(bgColor, leftColor);
                this.pen.setColor((int) (threeDcolors12 >> 32));
                drawLeftBorderSegment(x, y, height, leftWidth, topWidth, bottomWidth);
                break;
        }
        switch (topStyle) {
            case 1:
                this.pen.setColor(topColor);
                drawDashedBorder(x, y, width, topWidth, leftWidth, rightWidth, 0, topWidth);
                return;
            case 2:
                this.pen.setColor(topColor);
                drawDashedBorder(x, y, width, topWidth, leftWidth, rightWidth, 0, topWidth * 2);
                return;
            case 3:
                this.pen.setColor(topColor);
                drawTopBorderSegment(x, y, width, topWidth, leftWidth, rightWidth);
                return;
            case 4:
                this.pen.setColor(topColor);
                drawDoubleBorder(x, y, width, topWidth, leftWidth, rightWidth, 0);
                return;
            case 5:
                long threeDcolors13 = get3dBorderColors(bgColor, topColor);
                drawTwoToneBorder(x, y, width, topWidth, leftWidth, rightWidth, 0, (int) threeDcolors13, (int) (threeDcolors13 >> 32));
                return;
            case 6:
                long threeDcolors14 = get3dBorderColors(bgColor, topColor);
                drawTwoToneBorder(x, y, width, topWidth, leftWidth, rightWidth, 0, (int) (threeDcolors14 >> 32), (int) threeDcolors14);
                return;
            case 7:
                long threeDcolors15 = get3dBorderColors(bgColor, topColor);
                this.pen.setColor((int) threeDcolors15);
                drawTopBorderSegment(x, y, width, topWidth, leftWidth, rightWidth);
                return;
            case 8:
                long threeDcolors16 = get3dBorderColors(bgColor, topColor);
                this.pen.setColor((int) (threeDcolors16 >> 32));
                drawTopBorderSegment(x, y, width, topWidth, leftWidth, rightWidth);
                return;
            default:
                return;
        }
    }

    /**
     * Blends a plain channel average (25 percent) with a weighted luminosity (75 percent). For
     * white, the average is 255 and the luminosity is 76 + 150 + 28 = 254, so the result is (6375
     * + 19050) / 100 = 254, the value tested against MAX_BRIGHTNESS.
     */
    private static final int getBrightness(int r, int g, int b) {
        int intensity = (r + g + b) / 3;
        int luminosity = ((r * RED_LUMINOSITY) / 100) + ((g * GREEN_LUMINOSITY) / 100) + ((b * 11) / 100);
        return ((intensity * INTENSITY_FACTOR) + (luminosity * LUMINOSITY_FACTOR)) / 100;
    }

    // Returns the lightened shade in the high 32 bits and the darkened shade in the low 32 bits;
    // the last result is cached.
    private final long get3dBorderColors(int bgColor, int fgColor) {
        // Recomputes only when either color differs from the cached pair.
        if (this.m_cached_3d_bgColor != bgColor || this.m_cached_3d_fgColor != fgColor) {
            int fg_r = (fgColor >> 16) & 255;
            int fg_g = (fgColor >> 8) & 255;
            int fg_b = fgColor & 255;
            int bg_r = (bgColor >> 16) & 255;
            int bg_g = (bgColor >> 8) & 255;
            int darkFactor;
            int lightFactor;
            int bg_b = bgColor & 255;
            int fg_brightness = getBrightness(fg_r, fg_g, fg_b);
            int bg_brightness = getBrightness(bg_r, bg_g, bg_b);
            // On a very dark background a black foreground becomes mid gray 96 so that both shades
            // stay visible; on a very light background a near-white foreground becomes 192 for the
            // same reason.
            if (bg_brightness < COLOR_DARK_THRESHOLD) {
                darkFactor = COLOR_DARK_BS_FACTOR;
                lightFactor = COLOR_DARK_TS_FACTOR;
                if (fg_brightness <= 0) {
                    fg_r = 96;
                    fg_g = 96;
                    fg_b = 96;
                }
            } else if (bg_brightness > 204) {
                darkFactor = COLOR_LIGHT_BS_FACTOR;
                lightFactor = COLOR_LIGHT_TS_FACTOR;
                if (fg_brightness >= MAX_BRIGHTNESS) {
                    fg_r = LIGHT_GRAY;
                    fg_g = LIGHT_GRAY;
                    fg_b = LIGHT_GRAY;
                }
            } else {
                // In the middle band the factors grow with background brightness. For example, a
                // 128-gray background has brightness 127, giving darkFactor 30 + 1905/255 = 37 and
                // lightFactor 50 + 2540/255 = 59.
                darkFactor = COLOR_DARK_BS_FACTOR + ((bg_brightness * COLOR_MEDIUM_BS_FACTOR) / 255);
                lightFactor = COLOR_DARK_TS_FACTOR + ((bg_brightness * COLOR_MEDIUM_TS_FACTOR) / 255);
            }
            // The dark shade removes darkFactor percent of each channel, and the light shade moves
            // each channel lightFactor percent of the way toward 255. With the factors above, red
            // 200 becomes 126 and 232.
            int r = fg_r - ((fg_r * darkFactor) / 100);
            int g = fg_g - ((fg_g * darkFactor) / 100);
            int b = fg_b - ((fg_b * darkFactor) / 100);
            int result_low = (r << 16) + (g << 8) + b;
            int r2 = fg_r + (((MAX_COLOR - fg_r) * lightFactor) / 100);
            if (r2 > MAX_COLOR) {
                r2 = MAX_COLOR;
            }
            int g2 = fg_g + (((MAX_COLOR - fg_g) * lightFactor) / 100);
            if (g2 > MAX_COLOR) {
                g2 = MAX_COLOR;
            }
            int b2 = fg_b + (((MAX_COLOR - fg_b) * lightFactor) / 100);
            if (b2 > MAX_COLOR) {
                b2 = MAX_COLOR;
            }
            int result_high = (r2 << 16) + (g2 << 8) + b2;
            // The cache keys record the original fgColor, not the gray substitute, so a repeated
            // call hits the cache.
            this.m_cached_3d_fgColor = fgColor;
            this.m_cached_3d_bgColor = bgColor;
            this.m_cached_3d_result = (((long) result_high) << 32) + ((long) result_low);
        }
        return this.m_cached_3d_result;
    }

    /**
     * Splits a border into an outer and an inner band drawn in two colors. The outer band takes
     * the floor of half of each thickness and the inner band takes the rest, so a 5-pixel border
     * draws 2 outer pixels then 3 inner. After the first band, the start point moves inward and
     * the length shrinks by the corner parts already used.
     */
    private final void drawTwoToneBorder(int x, int y, int borderLength, int borderWidth, int borderEdge1, int borderEdge2, int side, int outerColor, int innerColor) {
        int fudgeWidth = borderWidth / 2;
        int fudgeLeading = borderEdge1 / 2;
        int fudgeTrailing = borderEdge2 / 2;
        for (int i = 0; i < 2; i++) {
            this.pen.setColor(outerColor);
            switch (side) {
                case 0:
                    drawTopBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    x += fudgeLeading;
                    y += fudgeWidth;
                    break;
                case 1:
                    drawRightBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    y += fudgeLeading;
                    x -= fudgeWidth;
                    break;
                case 2:
                    drawBottomBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    x += fudgeLeading;
                    y -= fudgeWidth;
                    break;
                case 3:
                    drawLeftBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    y += fudgeLeading;
                    x += fudgeWidth;
                    break;
            }
            borderLength -= fudgeLeading + fudgeTrailing;
            fudgeWidth = borderWidth - fudgeWidth;
            fudgeLeading = borderEdge1 - fudgeLeading;
            fudgeTrailing = borderEdge2 - fudgeTrailing;
            outerColor = innerColor;
        }
    }

    /**
     * Draws two stripes, one at the outer edge and one at the inner edge, leaving the middle third
     * as a gap. Each stripe is a third of the thickness, rounded up when the remainder is 2: width
     * 5 gives stripes of 2 at offsets 0 and 3 with a 1-pixel gap, and width 4 gives stripes of 1
     * and a 2-pixel gap. The pen color is set by the caller.
     */
    private final void drawDoubleBorder(int x, int y, int borderLength, int borderWidth, int borderEdge1, int borderEdge2, int side) {
        int fudgeWidth = borderWidth / 3;
        if (borderWidth % 3 == 2) {
            fudgeWidth++;
        }
        int fudgeLeading = borderEdge1 / 3;
        if (borderEdge1 % 3 == 2) {
            fudgeLeading++;
        }
        int fudgeTrailing = borderEdge2 / 3;
        if (borderEdge2 % 3 == 2) {
            fudgeTrailing++;
        }
        for (int i = 0; i < 2; i++) {
            switch (side) {
                case 0:
                    drawTopBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    // The second pass jumps to the inner stripe by moving across the thickness
                    // minus the stripe and along the border past the outer corner share.
                    x += borderEdge1 - fudgeLeading;
                    y += borderWidth - fudgeWidth;
                    break;
                case 1:
                    drawRightBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    y += borderEdge1 - fudgeLeading;
                    x -= borderWidth - fudgeWidth;
                    break;
                case 2:
                    drawBottomBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    x += borderEdge1 - fudgeLeading;
                    y -= borderWidth - fudgeWidth;
                    break;
                case 3:
                    drawLeftBorderSegment(x, y, borderLength, fudgeWidth, fudgeLeading, fudgeTrailing);
                    y += borderEdge1 - fudgeLeading;
                    x += borderWidth - fudgeWidth;
                    break;
            }
            borderLength -= (borderEdge1 - fudgeLeading) + (borderEdge2 - fudgeTrailing);
        }
    }

    /**
     * Lays out dashes separated by gaps as long as the border is thick. The two end dashes are
     * drawn as corner-aware segments and are at least one dash long and at least as long as the
     * adjoining border. The remaining room is filled with whole dash-gap pairs, and any leftover
     * is spread over the two end dashes, the odd pixel going to the last one. Nothing is drawn
     * when both width and dash length are 0.
     */
    private final void drawDashedBorder(int x, int y, int borderLength, int borderWidth, int borderEdge1, int borderEdge2, int side, int dashLength) {
        int spaceLength = borderWidth;
        if (borderWidth == 0 && dashLength == 0) {
            return;
        }
        int firstDashLength = borderEdge1;
        int lastDashLength = borderEdge2;
        // For example, length 100 with width 2, dash 2 and corners 2: the middle is 96, holding 23
        // dashes and 24 gaps for 94 pixels. The 2 spare pixels make each end dash 3, and 3 + 2 +
        // 23 x 4 + 3 = 100.
        if (borderLength > (2 * dashLength) + spaceLength) {
            if (firstDashLength < dashLength) {
                firstDashLength = dashLength;
            }
            if (lastDashLength < dashLength) {
                lastDashLength = dashLength;
            }
            int middle = ((borderLength - firstDashLength) - lastDashLength) + 0;
            int nDashes = (middle - spaceLength) / (dashLength + spaceLength);
            int nSpaces = nDashes + 1;
            int used = (nDashes * dashLength) + (nSpaces * spaceLength);
            int bump = (middle - used) + 0;
            int bump2 = bump / 2;
            if ((bump & 1) == 0) {
                firstDashLength += bump2;
                lastDashLength += bump2;
            } else {
                firstDashLength += bump2;
                lastDashLength += bump - bump2;
            }
        } else {
            // A border too short for two dashes and a gap has no gaps; the corner pieces are drawn
            // at their own sizes and whatever lies between them becomes one middle dash.
            spaceLength = 0;
            dashLength = ((borderLength - firstDashLength) - lastDashLength) + 0;
        }
        switch (side) {
            case 0:
                drawTopBorderSegment(x, y, firstDashLength, borderWidth, borderEdge1, 0);
                drawTopBorderSegment((x + borderLength) - lastDashLength, y, lastDashLength, borderWidth, 0, borderEdge2);
                x += firstDashLength + spaceLength;
                break;
            case 1:
                drawRightBorderSegment(x, y, firstDashLength, borderWidth, borderEdge1, 0);
                drawRightBorderSegment(x, (y + borderLength) - lastDashLength, lastDashLength, borderWidth, 0, borderEdge2);
                y += firstDashLength + spaceLength;
                break;
            case 2:
                drawBottomBorderSegment(x, y, firstDashLength, borderWidth, borderEdge1, 0);
                drawBottomBorderSegment((x + borderLength) - lastDashLength, y, lastDashLength, borderWidth, 0, borderEdge2);
                x += firstDashLength + spaceLength;
                break;
            case 3:
                drawLeftBorderSegment(x, y, firstDashLength, borderWidth, borderEdge1, 0);
                drawLeftBorderSegment(x, (y + borderLength) - lastDashLength, lastDashLength, borderWidth, 0, borderEdge2);
                y += firstDashLength + spaceLength;
                break;
        }
        // Each pass draws a dash and steps past it and its gap. The final dash is shortened when
        // less than a dash and a gap remain, so the run ends with a gap before the last end dash.
        for (int remainingLength = ((borderLength - firstDashLength) - spaceLength) - lastDashLength; remainingLength > spaceLength; remainingLength -= (dashLength + spaceLength) + 0) {
            if ((dashLength + spaceLength) + 0 > remainingLength) {
                dashLength = (remainingLength - spaceLength) + 0;
            }
            switch (side) {
                case 0:
                    this.pen.fillRect(x, y, x + dashLength, y + borderWidth);
                    x += dashLength + spaceLength;
                    break;
                case 1:
                    this.pen.fillRect(x - borderWidth, y, x, y + dashLength);
                    y += dashLength + spaceLength;
                    break;
                case 2:
                    this.pen.fillRect(x, y - borderWidth, x + dashLength, y);
                    x += dashLength + spaceLength;
                    break;
                case 3:
                    this.pen.fillRect(x, y, x + borderWidth, y + dashLength);
                    y += dashLength + spaceLength;
                    break;
            }
        }
    }

    void appendFloater(FloaterQueueEntry entry) {
        this.floaters.enqueue(entry);
    }

    /**
     * Returns null on an empty queue rather than calling dequeue.
     */
    FloaterQueueEntry popFloater() {
        if (this.floaters.size() == 0) {
            return null;
        }
        return (FloaterQueueEntry) this.floaters.dequeue();
    }

    boolean hasFloaters() {
        boolean result = false;
        if (this.floaters.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Empty rectangles are ignored. Any rectangle added here marks the outline as mixed, which
     * forces finishOutline to use the full two-pass style.
     */
    void addOutlineRect(Rect rect) {
        if (!rect.isEmpty()) {
            this.m_outlineCollection.add(rect);
            this.m_outlineContentsMixed = true;
        }
    }

    /**
     * Adds a text rectangle without marking the outline mixed, so the thinner text styles of
     * policies 1 and 2 stay available.
     */
    void addOutlineRectForText(Rect rect) {
        if (!rect.isEmpty()) {
            this.m_outlineCollection.add(rect);
        }
    }

    /**
     * Draws the collected outline, if any, and empties the collection. Policy 0, or any mixed
     * outline, draws a padding pass and then a border pass. Policy 2 draws both passes with the
     * narrower arguments 1 and 1. Policy 1 with text only draws a single pass in the padding
     * color. With no rectangles but a focused anchor, a small square marker is drawn at the
     * anchor's document position instead.
     */
    void finishOutline() {
        if (this.m_outlineCollection.size() > 0) {
            Outline outline = new Outline(this.m_outlineCollection);
            this.m_outlineCollection.clear();
            if (this.mOutlinePolicy == 0 || this.m_outlineContentsMixed) {
                this.pen.setColorAlpha(this.mOutlinePaddingColor);
                outline.draw(this.pen, 0, 2, false);
                this.pen.setColorAlpha(this.mOutlineBorderColor);
                outline.draw(this.pen, 2, 2, true);
            } else if (this.mOutlinePolicy == 2) {
                this.pen.setColorAlpha(this.mOutlinePaddingColor);
                outline.draw(this.pen, 0, 1, false);
                this.pen.setColorAlpha(this.mOutlineBorderColor);
                outline.draw(this.pen, 1, 1, true);
            } else {
                this.pen.setColorAlpha(this.mOutlinePaddingColor);
                outline.draw(this.pen, 0, 2, true);
            }
        } else if (this.focusNode instanceof KDHTMLAnchorElement) {
            // The marker is a 3x3 fill starting one pixel up and left of the anchor position,
            // framed by a rounded rectangle drawn with a 2-pixel pen two pixels further out, so it
            // stays visible when the anchor has no outline rectangles of its own.
            Point point = new Point();
            ((KDHTMLAnchorElement) this.focusNode).getDocumentXY(point);
            int x = this.ox + point.h;
            int y = this.oy + point.v;
            this.pen.setColorAlpha(this.mOutlinePaddingColor);
            int x2 = x - 1;
            int y2 = y - 1;
            this.pen.fillRect(x2, y2, x2 + 2 + 1, y2 + 2 + 1);
            this.pen.setSize(2, 2);
            this.pen.setColorAlpha(this.mOutlineBorderColor);
            this.pen.drawRoundRect(x2 - 2, y2 - 2, x2 + 2 + 1, y2 + 2 + 1, 2, 2);
        }
    }

    /**
     * Sets the defaults shared by every frame and builds one instance of each widget type for the
     * getters to hand out. The 3D cache keys are seeded here so the first get3dBorderColors call
     * compares against known values.
     */
    private final void initDefaults() {
        this.mFocusTextFgColor = -16777216;
        this.mFocusTextBgColor = -16777216;
        this.mOutlineBorderColor = -1610612634;
        this.mOutlinePaddingColor = -2130706433;
        this.mPassiveTextField = new TextField(true, false);
        this.mPassivePasswordTextField = new PasswordTextField("");
        this.mPassiveEditText = new EditText(true, true);
        this.mPassivePopupMenu = new PopupMenu("");
        this.mPassivePopupMenu.setStyleFont(73, Font.findSystemFont());
        this.mPassiveListBox = new ListBox();
        this.mPassiveListBox.setStyleFont(73, Font.findSystemFont());
        this.mPassiveButton = new Button("");
        this.mPassiveButton.setStyleFont(71, Font.findSystemFont());
        this.mPassiveCheckBox = new CheckBox();
        this.mPassiveRadioButton = new RadioButton("");
        this.mPassiveStaticTextBox = new StaticTextBox();
        this.mPassiveStaticTextBox.setStyleColor(22, 0);
        this.m_cached_3d_fgColor = -16777216;
        this.m_cached_3d_bgColor = -16777216;
        this.m_outlineCollection = new LinkedList();
    }

    /**
     * initDefaults must run first because it creates m_outlineCollection, which beginDrawing
     * clears. The final setOutlinePolicy(0) replaces the outline and focus colors from
     * initDefaults with the policy table's values.
     */
    public KDrawContext() {
        initDefaults();
        this.fontMgr = KFontMgr.getInstance();
        this.floaters = new KQueue();
        this.mAltTextFont = Font.findSystemFont();
        this.mAltTextColor = 0;
        this.mAltFillColor = ALT_FILL_COLOR;
        this.mBrokenImage = KCONFIG.getBustedIcon();
        this.mBrokenImageBorderColor = BROKEN_IMAGE_BORDER_COLOR;
        this.mBrokenImageFillColor = BROKEN_IMAGE_FILL_COLOR;
        this.mPendingImage = Bitmaps.get(-1435);
        this.mPendingImageBorderColor = PENDING_IMAGE_BORDER_COLOR;
        this.mPendingImageFillColor = PENDING_IMAGE_FILL_COLOR;
        setOutlinePolicy(0);
    }
}
