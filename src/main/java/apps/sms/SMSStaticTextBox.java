/*
 * Draws a rounded background holding a link text box and, above it, an optional banner with a
 * centered reply-requested string. Both children start at (3,3). setShowReplyBanner moves the text
 * box below the banner or back onto its spot, then either resizes the container (auto-resize) or
 * shrinks or grows the text box by the banner's space. Focus queries are shifted into child
 * coordinates and passed to the text box.
 */
package apps.sms;

import danger.ui.Container;
import danger.ui.LinkTextBox;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

final public class SMSStaticTextBox 
    extends Container
    implements SMSResources
{
    //-------------------------------------------------------------------------
    // static members
    //-------------------------------------------------------------------------

    private static final int FRAME_THICKNESS = 2;
    private static final int ROUND_RECT_RADIUS = 3;
    //-------------------------------------------------------------------------
    // member variables
    //-------------------------------------------------------------------------

    private final LinkTextBox mTextBox = new LinkTextBox();
    private final View mBannerView;
    /**
     * Filled in, along with its pixel width, by the BannerView constructor; the width is used to
     * center the text in BannerView.paint.
     */
    private String mReplyRequestedString;
    private int mReplyStringWidth;

    /**
     * Tracks the banner state so setShowReplyBanner can return early; without it a repeated call
     * would subtract or add the banner height to the text box a second time.
     */
    private boolean mIsBannerVisible;

    //-------------------------------------------------------------------------
    // overrides
    //-------------------------------------------------------------------------

    //maintain bounding information
    public final void onDecoded()
    {
        super.onDecoded();
        // Leaves three pixels on each side, matching the x of 3 given to both children: a 200-wide
        // box gives 194-wide children. Math.max keeps the text height at 0 when the box is under 6
        // tall.
        final int padding = 6;
        mBannerView.setWidth(getWidth() - padding);
        mTextBox.setWidth(getWidth() - padding);
        mTextBox.setHeight(Math.max(getHeight() - padding, 0));
    }
    //-------------------------------------------------------------------------
    // pass-through methods
    //-------------------------------------------------------------------------

    public final void setAutoResize(boolean autoResize)
    {
        mTextBox.setAutoResize(autoResize);
    }

    public final void setText(CharSequence text)
    {
        mTextBox.setText(text);
    }

    public final boolean scrollDown()
    {
        return(mTextBox.scrollDown());
    }
    public final void clear()
    {
        mTextBox.clear();
        // Hiding the banner here lets a cleared box start over in the no-banner layout.
        setShowReplyBanner(false);
        return;
    }
    public final void setShowReplyBanner(boolean show)
    {
        if (mIsBannerVisible == show){
            return;
        }

        if(show == true){
                mTextBox.setPosition(3, mBannerView.getFrame().bottom + FRAME_THICKNESS);
        if (mTextBox.getAutoResize()){
            // Grows the container to fit both: a 14-high banner and 40-high text give 14 + 40 + 8
            // = 62.
            setHeight(mBannerView.getHeight() + mTextBox.getHeight() + 8);
        }
        else{
            // At a fixed size the text box gives up the banner height plus the gap, e.g. 100 - 14
            // - 2 = 84; the hide branch adds the same 16 back.
            mTextBox.setHeight(mTextBox.getHeight() - mBannerView.getHeight() - FRAME_THICKNESS);
        }
            mBannerView.show();
        }else{
            mTextBox.setPosition(3, mBannerView.getFrame().top);
            if (mTextBox.getAutoResize()){
                setHeight(mTextBox.getHeight() + FRAME_THICKNESS + FRAME_THICKNESS + FRAME_THICKNESS);
            }
            else{
                mTextBox.setHeight(mTextBox.getHeight() + mBannerView.getHeight() + FRAME_THICKNESS);
            }
        mBannerView.hide();
        }
        mIsBannerVisible = show;
    }
    //-------------------------------------------------------------------------
    // overrides
    //-------------------------------------------------------------------------

    public final void paint(Pen pen)
    {
        pen.setColor(getBackgroundColor());

        Rect bounds = getBounds();
        bounds.inset(1);

        if (!isTransparent()){
            pen.fillRoundRect(bounds, ROUND_RECT_RADIUS, ROUND_RECT_RADIUS);
        }
        paintChildren(pen);
    }
    public final boolean willFocusWithin(Rect r, boolean forward)
    {
        // The rect arrives in the parent's coordinates; it is moved into this container's
        // coordinates for the text box, then moved back so the caller's rect is left unchanged.
        r.translate(-getLeft(), -getTop());
        boolean flag = mTextBox.willFocusWithin(r, forward);
        r.translate(getLeft(), getTop());
        return(flag);
    }
    public final boolean willFocusWithin(Rect r)
    {
        r.translate(-getLeft(), -getTop());
        boolean flag = mTextBox.willFocusWithin(r);
        r.translate(getLeft(), getTop());
        return(flag);
    }
    
    //-------------------------------------------------------------------------
    // constructor
    //-------------------------------------------------------------------------

    public SMSStaticTextBox()
    {
        //text box
        LinkTextBox textBox = mTextBox;
        textBox.setAcceptFocusOnlyWhenLinksVisible(true);
        textBox.setPosition(3, 3);
        textBox.setHasBorder(false);
        textBox.show();
        addChild(textBox);

        //banner view
        View view = (mBannerView = new BannerView(this));
        view.setPosition(3, 3);
        // One text line tall: ascent plus descent plus 1, since 2 / 2 is 1 in integer division.
        view.setHeight(textBox.getFont().getAscent() + textBox.getFont().getDescent() +
                FRAME_THICKNESS / 2);
        addChild(view);
        mIsBannerVisible = false;
    }

    //-------------------------------------------------------------------------
    // subclasses
    //-------------------------------------------------------------------------

    /* class */ static final class BannerView extends View
    {
        final SMSStaticTextBox owner;

        public final void paint(Pen pen)
        {
            Rect bounds = getBounds();
            // Extends the fill 40 pixels past the view's bottom so the lower rounded corners lie
            // below the view's height.
            bounds.bottom += 40;

            pen.setColor(100, 220, 222);
            pen.fillRoundRect(bounds, ROUND_RECT_RADIUS, ROUND_RECT_RADIUS);

            // Centers the string: a 194-wide banner with a 100-wide string starts at x = 47.
            int xpos = (getWidth() - owner.mReplyStringWidth) / 2;

            pen.setColor(0);

            pen.drawText(xpos, owner.mTextBox.getFont().getAscent(), owner.mReplyRequestedString);
        }

        public BannerView(SMSStaticTextBox theOwner)
        {
            owner = theOwner;
        // Runs inside the owner's constructor; mTextBox comes from a field initializer, so it
        // already exists when its font is read here.
        owner.mReplyRequestedString = SMS.getInstance().getString(37);
            owner.mReplyStringWidth = owner.mTextBox.getFont().getWidth(owner.mReplyRequestedString);    
    }
}
}
