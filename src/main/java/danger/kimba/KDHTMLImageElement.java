package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.LineBreaker;
import danger.util.URLHelper;

import java.io.IOException;

public class KDHTMLImageElement extends KDHTMLImageElementGenerated {
    /**
     * Always asks for the bounding-box check before drawing.
     */
    boolean drawCheckBoundingbox(int flags) {
        return true;
    }

    /**
     * Get the "alt text" part of the src file name, used to show the src part of the image when alt text is not available
     */
    static String altTextFromSrcUtil(String src) {
        if (src != null) {
            
            // the logic is like this:
            // 1) if there are slashes, get the base file name
            // 2) if the base file name is not empty, display it
            // 3) if there is no slash, display the file name, that may be empty
            // 4) if the file name is empty, this mean the src is empty, or src terminated 
            //     with a slash. In these cases, display a 'i' as the alt text.
            
            int base = src.lastIndexOf('/');
            // Keeps only the part after the last slash; for "a/b.gif" this yields "b.gif", for
            // "a/" an empty string, which falls through to "i".
            if (base != -1) {
                src = src.substring(base + 1);
            }
            
            if (src.length() > 0) {
                return src;
            }
        }
        
        return "i";
    }
    
    protected static void reallyDrawUtil(KDHTMLElement el, 
                                     String src, 
                                     String altText, 
                                     boolean insideLink, 
                                     String useMap,
                                     KDrawContext dc, 
                                     KStyleContext sCtx, 
                                     int x, 
                                     int y, 
                                     int w, 
                                     int h, 
                                     int imageSpecifiedWidth) {
        
        dc.drawBackground(el, sCtx, x, y, w, h);
        dc.drawBorders(el, sCtx, x, y, w, h);
        
        // x,y-> start of border
        int hmargins = 
            sCtx.getBorderLeftWidth() + sCtx.getPaddingLeft() + 
            sCtx.getBorderRightWidth() + sCtx.getPaddingRight();
        
        int vmargins = 
            sCtx.getBorderBottomWidth() + sCtx.getPaddingBottom() +
            sCtx.getBorderTopWidth() + sCtx.getPaddingTop();
        
        // move to start of content
        x += sCtx.getBorderLeftWidth() + sCtx.getPaddingLeft();
        y += sCtx.getBorderTopWidth() + sCtx.getPaddingTop();
        
        // Content size after removing border and padding on both sides; e.g. w=40 with 1px borders
        // and 2px padding each side leaves 34.
        w -= hmargins;
        h -= vmargins;
        
        // if the content area is empty there is nothing to draw
        if (w <= 0 || h <= 0) {
            return;
        }
        
        KDHTMLDocument doc = el.getDocument();
        Pen pen = dc.pen;

        boolean doDownload = doc.shouldDrawImages();
        Bitmap bm = null;
        boolean brokenImage = false;
        
        // Identity comparison: only the interned empty literal is turned into null here; an empty
        // string built at run time stays empty and is drawn as empty alt text.
        if (altText == "") {
            altText = null;
        }
        
        if (doDownload) {
            /* get the image bitmap out of the resource loader
             *  - if bm == null, the image isn't there yet
             *  - if bm == ResourceLoader.BAD_IMAGE, then the image load failed
             *  - otherwise, we've got a good bitmap, set it up for drawing.
             */
            
            bm = getBitmap(doc, src, w, h);
            
            // A failed load is reported by the sentinel bitmap rather than by null, so null keeps
            // meaning "not loaded yet" and the two cases get different alt icons.
            if (bm == ResourceLoader.BAD_IMAGE) {
                // draw an *ALT* image
                brokenImage = true;
                bm = null;
            }
        }
        
        // With downloading off, bm stays null, so this branch only runs when images are being
        // drawn and a real bitmap arrived.
        if (bm != null) {
            pen.drawBitmap(x, y, bm);
            
        } else if (doDownload || insideLink || altText != null) {
            /* we draw an *ALT* image when any of the following conditions are
             * satisifed :
             *   1) we are downloading images, but there is no bitmap there yet 
             *      or the image load failed
             *   2) the image is inside a link
             *   3) an alt text was explicitly specified
             */
            if (altText == null) {
                // An image with no alt text still gets a visible label: the file name part of src,
                // or "i" when src is null or ends in a slash.
                altText = altTextFromSrcUtil(src);
            }
            drawAltImage(dc, sCtx, x, y, w, h, altText, doDownload, brokenImage);
        }
        
        // draw out focus stuff
        KDNode child = null;
        KDNode owner = null;
        
        Focusable focus = null;
        if ((focus = el.getDocument().getFocus()) != null) {
            if (focus.getNode() == el) {
                owner = el;
                child = el.getDocument().getFocusChild();
            }
        }
        
        // Area highlighting needs the map geometry relative to the drawn image, so it is skipped
        // when images are not drawn.
        if (owner == el && child != null && doDownload) {
            // for highlighting, we only need to know which area is focused
            // so, get the corresponding map element
            KDHTMLMapElement map = el.getDocument().getMapElementByName(useMap);
            
            // Only a focused child that lives under this image's map element is highlighted; a
            // focus child from elsewhere is ignored.
            if (KUtils.nodeHasAncestor(child, map)) {
                if (child instanceof KDHTMLAreaElement) {
                    // qualifies as an area..
                    KDHTMLAreaElement area = (KDHTMLAreaElement) child;
                    // imageSpecifiedWidth (the author width, -1 when unset) is passed along with
                    // the drawn size, letting the highlight relate map coordinates to the drawn
                    // width.
                    KDHTMLAreaElement.drawHighlight(dc, x, y, w, h, imageSpecifiedWidth, area.getShape(), area.getCoords());
                
                } else if (child instanceof KDHTMLAnchorElement) {
                    // qualifies as an anchor
                    KDHTMLAnchorElement anchor = (KDHTMLAnchorElement) child;
                    KDHTMLAreaElement.drawHighlight(dc, x, y, w, h, imageSpecifiedWidth, anchor.getShape(), anchor.getCoords());
                }
            }
        }

        // draw the focus if set
        if (dc.getStyle_HasFocus() || KDHTMLDocument.nodeIsFocus(el)) {
            dc.addOutlineRect(new Rect(x, y, x + w, y + h));
        }
    }
    
    // constants for drawing alt images and alt text
    static final int ALT_ICON_MARGIN = 1;
    static final int ALT_BORDER_WIDTH = 1;
    static final int ALT_MIN_WIDTH = 5;
    static final int ALT_MIN_HEIGHT = 7;
    
    // layout scheme constants for the alt text relative to the icon
    private static final int LAYOUT_RIGHT = 1;
    private static final int LAYOUT_BELOW = 2;
    private static final int LAYOUT_WRAP  = 3;

    
    protected int m_authorWidth;
    
    int reallyDraw(KDrawContext dc, KStyleContext sCtx, int x, int y) {
        String src;
        String altText;
        
        src = KUtils.getAbsoluteURL(this, getSrc());
        altText = getAlt();

        // Draws into the element's laid-out box (mWidth x mHeight); the return value is always 0.
        reallyDrawUtil(this, src, altText, dc.getStyle_InsideAnchor(), getUseMap(), dc, sCtx, x, y, mWidth, mHeight, m_authorWidth);
        return 0;
    }
    
    static Bitmap getBitmap(KDHTMLDocument doc, String src, int w, int h) {
        Bitmap bm = null;
        
        if (src != null) {
            ResourceLoader loader = doc.getResourceLoader();
            
            try {
                // Any failure while encoding or loading is swallowed and leaves bm null, which the
                // caller treats as "still pending" rather than broken.
                src = URLHelper.encodeHrefURL(src);
                bm = loader.getImageAsBitmap(src, w, h);
            } catch (Exception bitmapLoadFailed) {
                // fail silently, the caller draws alt-text when no bitmap is returned
            }
        }

        return bm;
    }
    
    /** Draws the placeholder frame, the optional status icon and the alt text. */
    private static final void drawAltImage(KDrawContext dc, KStyleContext sCtx, int x, int y, int w, int h, String altText, boolean doDownload, boolean brokenImage)
    {
        // Boxes of 5x7 or smaller get no placeholder at all, not even the frame.
        if (w > ALT_MIN_WIDTH && h > ALT_MIN_HEIGHT) {
            Pen pen = dc.pen;
            Font font = dc.mAltTextFont;
            
            // collect the relavant params..
            int frameColor;
            int fillColor;
            int textColor;
            Bitmap icon = null;
            
            if (doDownload) {
                if (brokenImage) {
                    icon = dc.mBrokenImage;
                    fillColor = dc.mBrokenImageFillColor;
                    frameColor = dc.mBrokenImageBorderColor;
                    
                } else {
                    icon = dc.mPendingImage;
                    fillColor = dc.mPendingImageFillColor;
                    frameColor = dc.mPendingImageBorderColor;
                }
                
                textColor = dc.mAltTextColor;                
                
            } else {
                // collapse the frame color to the text color
                frameColor = textColor = dc.mAltTextColor; 
                fillColor = dc.mAltFillColor;
            }
            
            int iconRegionW = 0;
            int iconRegionH = 0;
            
            int textRegionW = w - (2 * ALT_BORDER_WIDTH);
            int textRegionH = h - (2 * ALT_BORDER_WIDTH);
            
            if (icon != null) {
                // reduce the icon region
                iconRegionW = icon.getWidth() + (2 * ALT_ICON_MARGIN);
                iconRegionH = icon.getHeight() + (2 * ALT_ICON_MARGIN);
                
                // if the icon is too big, totally ignore it!
                if ((textRegionW <= iconRegionW) || (textRegionH <= iconRegionH)) {
                    icon = null;
                    iconRegionW = 0;
                    iconRegionH = 0;
                }
            }
            
            // wrap the text around the icon, unless the icon takes more than half the width
            int layoutScheme = LAYOUT_WRAP;
            // With no icon iconRegionW is 0, so this never fires; e.g. an icon region 12 wide
            // switches to below-layout only when w is under 24.
            if (w < 2 * iconRegionW) {
                layoutScheme = LAYOUT_BELOW;
            }

            // The dry run uses the same layout as the real draw; if the text would be cut off, the
            // icon is sacrificed so the text gets the full area.
            if (icon != null) {
                // dry run without a pen to check whether the text fits next to the icon
                boolean textFits = altTextDraw(null, 0, 0, textRegionW, textRegionH, iconRegionW, iconRegionH, altText, font, layoutScheme);
                
                if (!textFits) {
                    // the icon cannot be used!
                    icon = null;
                    iconRegionW = iconRegionH = 0;
                }
            }
            
            // draw the frame and the fill (only)
            if (fillColor != 0xFF000000) {
                pen.setColor(fillColor);
                pen.fillRect(x, y, x + w, y + h);
            }
            
            if (frameColor != 0xFF000000) {
                pen.setColor(frameColor);
                pen.setSize(ALT_BORDER_WIDTH, ALT_BORDER_WIDTH);
                pen.drawRect(x, y, x + w, y + h);
            }
            
            // draw the icon if it exists and it fits into the layout region
            if (icon != null) {
                pen.drawBitmap(x + ALT_BORDER_WIDTH + ALT_ICON_MARGIN, y + ALT_BORDER_WIDTH + ALT_ICON_MARGIN, icon);
            }
            
            // Without downloading there is no icon, and the text is nudged one pixel right of the
            // frame.
            if (!doDownload) {
                x++;
            }

            pen.setColor(textColor);
            pen.setFont(font);

            // The returned fit flag is ignored here; text that does not fit is simply cut off
            // after the last whole line.
            altTextDraw(pen, x + ALT_BORDER_WIDTH, y + ALT_BORDER_WIDTH,
                        textRegionW, textRegionH,
                        iconRegionW, iconRegionH,
                        altText, font, layoutScheme);
        }
    }
    
    /**
     * Lays out (and, with a non-null pen, draws) the alt text line by line.
     * Returns true if the whole text fits into the region.
     */
    private static final boolean altTextDraw(Pen pen, int x, int y, int textRegionW, int textRegionH, int iconRegionW, int iconRegionH, String altText, Font font, int layoutScheme) {
        
        int x_offset, textW, y_offset;
        
        int y_iconRegionEnd;
        
        switch (layoutScheme) {
            case LAYOUT_RIGHT:
                x_offset = iconRegionW;
                y_offset = 0;
                textW = textRegionW - iconRegionW;
                // MAX_VALUE means the text never moves out from beside (or below) the icon into
                // the full width.
                y_iconRegionEnd = Integer.MAX_VALUE;
                break;
                
            case LAYOUT_BELOW:
                x_offset = 0;
                y_offset = iconRegionH;
                textW = textRegionW;
                y_iconRegionEnd = Integer.MAX_VALUE;
                break;
                
            default:
                x_offset = iconRegionW;
                y_offset = 0;
                textW = textRegionW - iconRegionW;
                // Wrap layout: lines start beside the icon, and once a line starts past the icon's
                // height the rest uses the full width.
                y_iconRegionEnd = iconRegionH;
                break;
        }
        
        LineBreaker breaker = new LineBreaker(altText, font, textW); 
        int pos = 0;
        int lineHeight;
        int nextPos;
        
        int ascent = font.getAscent();
        lineHeight = ascent + font.getDescent();
        
        int strLen = altText.length();
        
        for (pos = 0; pos < strLen;) {
            // vertical fit test
            if ((y_offset + lineHeight) > textRegionH) {
                break;
            }
            
            // below the icon, use the full width
            if (y_offset > y_iconRegionEnd) {
                y_iconRegionEnd = Integer.MAX_VALUE;
                x_offset = 0;
                textW = textRegionW;
                
                // The breaker is rebuilt from pos because its width is fixed at construction and
                // the line width has just grown.
                breaker = new LineBreaker(altText, font, textW, pos); 
            }
            
            nextPos = breaker.nextLineBreak(pos);
            
            if (pen != null) {
                pen.drawText(x + x_offset, y + y_offset + ascent, altText, pos, nextPos - pos);
            }
            
            y_offset += lineHeight;
            pos = nextPos;
        }
        
        boolean textFits = false;
        // True only when every character was placed; an empty string always fits.
        if (pos == strLen) { 
            textFits = true;
        }
        return textFits ;
    }

    protected boolean hasName(String search_name) {
        // Value comparison, so an equal String matches even when it is a different object.
        if (search_name == null ? m_name == null : search_name.equals(m_name)) {
            return true;
        }
        return false;
    }
    
    void loadAttributesCompleted(Parser theParser) {
        KDHTMLDocument doc = getDocument();
        // Registering the src dependency with the current size lets the document link the load to
        // this element.
        doc.addImage(this);
        doc.addImageDependency(getSrc(), mWidth, mHeight, this);
        
        // Image-map areas become focusable only when images are displayed, a usemap is given and
        // the element is visible.
        if (doc.getDisplayImage() && !KDDOMImplementation.isEmptyValue(getUseMap()) && isVisible()) {
            // link in the map places
            doc.addFocusable(new ImageMapFocusable(this));
        }
        
        super.loadAttributesCompleted(theParser);
    }
    
    int getAuthorWidth() {
        return m_authorWidth;
    }
    
    protected void setAttributeCommon(int attr_id) {
        switch (attr_id) {
            case KD_ATTR_ID_HTMLIMAGEELEMENT_SRC:
                // register the new source with the document
                getDocument().addImageDependency(getSrc(), mWidth, mHeight, this);
                break;
            default:
                break;
        }
        
        super.setAttributeCommon(attr_id);
    }
    
    boolean isReplaced() {
        return true;
    }
    
    void loadAttributeValue(Parser theParser, ProgressiveInputStream pis, int attr_id) throws IOException {
        switch (attr_id)
        {
            // Parser attribute 34 carries the author width; it stays -1 from init() when the
            // attribute is absent.
            case 34:
                // author-specified width
                m_authorWidth = theParser.readNumber(pis);
                break;
            default:
                super.loadAttributeValue(theParser, pis, attr_id);
        }
    }
    
    private final void init() {
        // -1 marks "no author width given".
        m_authorWidth = -1;
    }
    
    public KDHTMLImageElement(int dummy) {
        super(dummy);
        init();
    }
    
    protected KDHTMLImageElement(KDHTMLDocument document, int thisTagId)
    {
        super(document, thisTagId);
        init();
    }
}
