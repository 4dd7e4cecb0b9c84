/*
 * Shows one call status (mute, hold, busy or failed) as an optional icon beside a line of colored
 * text. onDecoded builds per-status tables of icons, messages and colors and adds an image view
 * and a text view as children; setStatus picks the current entries, and show copies them into the
 * views, then lays them out by justification and centers them vertically before showing the
 * container. setStatus and setJustification only store state, so they take effect on the next
 * show.
 */
package apps.telephone;

import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticText;

public final class InCallScreenStatus 
    extends Container
    implements Resources {

    /**
     * A null image hides the image view, which sends calcSize down its text-only branch; a null
     * message leaves the text view's previous text and color in place.
     */
    public final void show()  {
        if (this.mCurrentImage != null) {
            this.mImageView.setImage(this.mCurrentImage);
            this.mImageView.show();
        }
        else {
            this.mImageView.hide();
        }
        if (this.mCurrentMessage != null) {
            this.mTextView.setStyleColor(6, this.mColors[this.mCurrentStatus]);
            this.mTextView.setText(this.mCurrentMessage,16);
        }
        calcSize();
        super.show();
    }

    /**
     * status must be below MAX_STATUS_MESSAGES or the array access throws. The stored color
     * alternates on each call: 0 becomes red for STATUS_FAILED or blue otherwise, and any other
     * value goes back to 0, so calling setStatus(STATUS_HOLD) twice leaves hold text black.
     */
    public final void setStatus(int status) {
        if (this.mColors[status] == 0) {
            if (status == STATUS_FAILED) {
                this.mColors[status] = STATUS_TEXT_RED;
            }
            else {
                this.mColors[status] = STATUS_TEXT_BLUE;
            }
        }
        else {
            this.mColors[status] = STATUS_TEXT_BLACK;
        }
        this.mCurrentStatus = status;
        this.mCurrentImage   = this.mIcons[status];
        this.mCurrentMessage = this.mMessages[status];
    }

    public final int getCurrentStatus()    { return this.mCurrentStatus; } 

    public final void setJustification(int justification) {
        this.mJustification = justification;
    }

    public final void onDecoded() {
        this.mIcons = new Bitmap[MAX_STATUS_MESSAGES];
        this.mIcons[STATUS_MUTE] = Telephone.sMe.getBitmap(315);
        this.mIcons[STATUS_HOLD] = Telephone.sMe.getBitmap(104);
        // Busy and failed have no icon, so show hides the image view for them.
        this.mIcons[STATUS_BUSY] = null;
        this.mIcons[STATUS_FAILED] = null;
        
        this.mMessages = new String[MAX_STATUS_MESSAGES];
        this.mMessages[STATUS_MUTE] = Telephone.sMe.getString(78);
        this.mMessages[STATUS_HOLD] = Telephone.sMe.getString(84);
        this.mMessages[STATUS_BUSY] = Telephone.sMe.getString(212);
        this.mMessages[STATUS_FAILED] = Telephone.sMe.getString(214);
        
        // Every status starts at 0, so the first setStatus for each one switches it to its red or
        // blue color.
        this.mColors = new int[MAX_STATUS_MESSAGES];
        for (int i=0; i < MAX_STATUS_MESSAGES; i++) {
            this.mColors[i] = STATUS_TEXT_BLACK;
        }
        
        this.mImageView = new ImageView();
        this.mImageView.setTransparent(true);
        addChild(this.mImageView);
        this.mImageView.show();

        this.mTextView = new StaticText();
        this.mTextView.setFont(Font.findFont(
                            Telephone.sMe.getString(73)));
        this.mTextView.setTransparent(true);
        addChild(this.mTextView);
        this.mTextView.show();
    }
    
    /**
     * Left puts the image at 0 and the text 2 pixels after it; right aligns the text's right edge
     * with the container's and places the image 2 pixels to its left. Any other value leaves
     * horizontal positions unchanged.
     */
    private final void calcSize() {
        if (this.mImageView.isVisible()) {
            switch (this.mJustification) {
            case JUSTIFY_LEFT:
                this.mImageView.setLeft(0);
                Layout.positionToRight(this.mTextView, this.mImageView, 2);
                break;
            case JUSTIFY_RIGHT:
                this.mTextView.setLeft(getWidth() - this.mTextView.getWidth());
                Layout.positionToLeft(this.mImageView,this.mTextView,2);
                break;
            default:
                break;
            }
            // center both image and text
            this.mImageView.setTop((getHeight() - this.mImageView.getHeight()) / 2);
            // Text is centered on its font ascent, not its full height: a height of 20 and an
            // ascent of 10 give a top of 5.
            this.mTextView.setTop((getHeight() - this.mTextView.getFont().getAscent()) / 2);
        }
        else {
            switch (this.mJustification) {
            case JUSTIFY_LEFT:
                this.mTextView.setLeft(0);
                break;
            case JUSTIFY_RIGHT:
                this.mTextView.setLeft(getWidth()-this.mTextView.getWidth());
                break;
            default:
                break;
            }
            // Same centering with two integer divisions: height 21 and ascent 11 give 10 - 5 = 5.
            this.mTextView.setTop((getHeight()/2)-(this.mTextView.getFont().getAscent()/2));
        }
    }

    /**
     * Icon and message stay null until setStatus runs, so a show before then displays no image and
     * no new text.
     */
    private final void initFields() {
        this.mCurrentStatus = 0;
        this.mJustification = JUSTIFY_LEFT;
    }
    
    public InCallScreenStatus() {
        initFields();
    }

    // status    
    private int         mCurrentStatus;
    private int         mJustification;
    // views
    private ImageView   mImageView;
    private StaticText  mTextView;
    // images
    private Bitmap      mCurrentImage;
    private Bitmap[]    mIcons;
    // strings
    private String      mCurrentMessage;
    private String[]    mMessages;
    // text color
    private int[]       mColors;
    // status types
    final static public int STATUS_MUTE   = 0;
    final static public int STATUS_HOLD   = 1;
    final static public int STATUS_BUSY   = 2;
    final static public int STATUS_FAILED = 3;
    final static public int MAX_STATUS_MESSAGES = 4;
    // status justification
    private static final int JUSTIFY_LEFT = 0;
    public  static final int JUSTIFY_RIGHT = 1;
    // status text color
    private static final int STATUS_TEXT_BLACK = 0; 
    private static final int STATUS_TEXT_BLUE    = 0x33CC;
    private static final int STATUS_TEXT_RED    = 0xCC0000; 
}
