/*
 * Draws the page-load status strip as a transparent container: a status label, a progress bar, a
 * secondary text line and a pending icon. SetMode picks one of three layouts, which show, hide and
 * place the children and resize the container to fit. The constructor measures several status
 * strings so the label is sized for the widest one, which lets its text change without a new
 * layout. The update methods skip values that have not changed. paint fills a rounded background
 * and then draws the children over it.
 */
package apps.browser;

import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;

/**
 * Shows info about status of currently loading page.
 */
public class StatusView extends Container
       implements Resources
{
    StaticText mProgressText;     // secondary text line below / beside the status message
    StaticText mStatusMessage;    // left-justified status msg ("Loading...")
    ProgressBar mProgress;        // progress bar to the right of the status message
    ImageView mPendingIconView;    // if in Pending Request mode, displays Pending Status icon
    Font mFont;
    Font mFont2;
 
    int mStatusMsgWidth;          // Calc'ed in CompareStatusTextWidth(), cached for speed
    String mStatusMsgStr;         // widest status message, set up in ctor
    int mLastStatusState;         // used to determine if mStatusMessage changed externally
    boolean mDontUpdateStatusText;   // used so we don't change text while message on screen like if alert dialog

    
    
    /**
     * Reused by DrawBackground so that painting does not allocate a new Rect each time.
     */
    Rect mWorkingRect;
    
    /**
     * Keeps a running maximum. A string only replaces the stored one when it is strictly wider;
     * for example, widths 40 then 52 store 52, and a later 52 keeps the earlier string.
     */
    void CompareStatusTextWidth(String inStr)
    {
        int width = mFont.getWidth(inStr);
        if (width > mStatusMsgWidth)
        {
            mStatusMsgWidth = width;
            mStatusMsgStr = inStr;
        }
    }

    
    
    //--------------------------------------------------------------------------
    //  Layout
    //--------------------------------------------------------------------------
    //  Sets up StatusView to the proper appearance/layout based on its current mMode setting.
    
    void Layout()
    {
        // A mode that matches none of the three constants does nothing, leaving the previous
        // layout in place.
        switch(mMode)
        {
            case kMode_Requesting:
                LayoutRequestMode();
                break;

            case kMode_Loading:
                LayoutLoadingMode();
                break;

            case kMode_PendingRequest:
                LayoutPendingRequestMode();
                 break;
        }
    }
    
    //--------------------------------------------------------------------------
    //  LayoutRequestMode
    //--------------------------------------------------------------------------
    //  Sets up the StatusView to be in "Requesting URL..." mode.
    
    void LayoutRequestMode()
    {
        // Builds two rows: the label and bar on top, the progress text below. For example, with a
        // status font height of 12 and a progress font height of 10, the height is 2+12=14, then
        // 14+1+10+1=26.
        int kGapWidth = 3;
        
        int width = Screen.getWidth();
        int height = 0;

        int statusFontHeight = mFont.getAscent() + mFont.getDescent();
        int progressFontHeight = mFont2.getAscent() + mFont2.getDescent();       
        
        // The label is 3 px wider than the widest status message, so any status text fits without
        // a new layout.
        int theWidth = mStatusMsgWidth + kGapWidth;             // status message info
        mStatusMessage.setSize(theWidth, statusFontHeight);
        mStatusMessage.setPosition(LEFT_MARGIN, TOP_MARGIN);
        mStatusMessage.setAlignment(1);
        mStatusMessage.show();
        
        // The bar takes the rest of the row. For example, with a screen width of 240 and a message
        // width of 50, theWidth is 53, so 240-7-6-53-1=173.
        theWidth = width - LEFT_MARGIN - RIGHT_MARGIN - theWidth - GAP; // progress bar
        mProgress.setWidth(theWidth);
        Layout.positionToRight(mProgress, mStatusMessage, 3, TOP_MARGIN);
        mProgress.show();
        height = TOP_MARGIN + statusFontHeight;
        
        Layout.positionBelow(mProgressText, mStatusMessage, GAP);
        mProgressText.setLeft(LEFT_MARGIN);
        mProgressText.setSize(width - LEFT_MARGIN - RIGHT_MARGIN, progressFontHeight);
        mProgressText.show();
        mPendingIconView.hide(); 
        
        height += (GAP + progressFontHeight + GAP);
        
        setSize(width, height);
    }
    
    //--------------------------------------------------------------------------
    //  LayoutLoadingMode
    //--------------------------------------------------------------------------
    //  Sets up the StatusView to be in "Loading..." mode.
    
    void LayoutLoadingMode()
    {
        // A single row. The label moves 2 px left (7-2=5) and the width uses kLeftMargin2 (5)
        // instead of LEFT_MARGIN (7), so the bar gains the same 2 px.
        int kGapWidth = 3;
        int width = Screen.getWidth();
        int height = 0;
        int statusFontHeight = mFont.getAscent() + mFont.getDescent();
        
        int theWidth = mStatusMsgWidth + kGapWidth;
        mStatusMessage.setSize(theWidth, statusFontHeight);
        mStatusMessage.setPosition(LEFT_MARGIN - 2, TOP_MARGIN);
        mStatusMessage.setAlignment(1);
        mStatusMessage.show();
        
        theWidth = width - kLeftMargin2 - RIGHT_MARGIN - theWidth - GAP;
        mProgress.setWidth(theWidth);
        Layout.positionToRight(mProgress, mStatusMessage, 3, TOP_MARGIN);
        mProgress.show();
        
        // A negative value, such as the -1 set by Reset, is raised to 5 when loading begins.
        if (mProgress.getValue() < 0)
        {
            mProgress.setValue(5);
        }
        
        mProgressText.hide();
        mPendingIconView.hide();
        height = TOP_MARGIN + statusFontHeight + GAP;
        
        setSize(width, height);
    }

    //--------------------------------------------------------------------------
    //  LayoutPendingRequestMode
    //--------------------------------------------------------------------------
    //  Sets up the StatusView to be in "Request Pending...", ie, 'we are back' mode.
    
    void LayoutPendingRequestMode()
    {
        // Hides the label and bar and shows the pending icon followed by the progress text in the
        // lighter font.
        int width = Screen.getWidth();
        int height = 0;
        int statusFontHeight = mFont2.getAscent() + mFont2.getDescent();

        mStatusMessage.hide();
        mProgress.hide();
        

        height = TOP_MARGIN + statusFontHeight + GAP;
        // Centers the icon vertically. For example, with a font height of 12 the height is
        // 2+12+1=15, so a 9 px icon gets a top of (15-9+1)/2=3.
        int pendingIconTop = (height - mPendingIconView.getHeight() + 1) / 2;    // vertically centered
        
        mPendingIconView.setPosition(LEFT_MARGIN - 2, pendingIconTop);
        mPendingIconView.show();
        
        Layout.positionToRight(mProgressText, mPendingIconView, 2, 3);
        // The text spans from the icon to the right margin, less the 3 px offset and the icon's
        // width.
        mProgressText.setSize(width - kLeftMargin2 - RIGHT_MARGIN - 3 
            - mPendingIconView.getWidth(), statusFontHeight);     
        mProgressText.show();
        
        height = TOP_MARGIN + statusFontHeight + GAP;
         
        setSize(width, height); 
    }
    
    /**
     * inMsg must not be null, because equals is called on it. Unchanged text skips both the reset
     * and the refit.
     */
    void SetProgressText(String inMsg)
    {
        if (!inMsg.equals(mProgressText.getText())) 
        {
            mProgressText.setText(inMsg);
            mProgressText.fitTextToWidth();
        }
    }
    
    /**
     * Returns early while updates are suppressed or when the state is the same as the last one.
     * States not listed still become the last state and still cause a repaint, but the text stays
     * as it was. Reset clears both guards.
     */
    void UpdateStatusText(int inState)
    {
        if (mDontUpdateStatusText)
            return;
        
        if (mLastStatusState == inState)
            return;
        
        mLastStatusState = inState;
        
        switch (mLastStatusState)
        {
            case 2:
                Browser b = Browser.getInstance();
                // The string IDs passed to getString match those measured in the constructor, so
                // the label is already wide enough for each.
                mStatusMessage.setText(b.getString(25));
                break;
                
            case 4:
                Browser b2 = Browser.getInstance();
                mStatusMessage.setText(b2.getString(26));
                break;
                
            case 6:
                Browser b3 = Browser.getInstance();
                mStatusMessage.setText(b3.getString(27));
                break;

            case 7:
            case 8:
                Browser b4 = Browser.getInstance();
                mStatusMessage.setText(b4.getString(28));
                break;
                 
            case 9:
                Browser b5 = Browser.getInstance();
                mStatusMessage.setText(b5.getString(139));
                break;

           default:
                break;               
        }
        
        mStatusMessage.invalidate();
    }
    
    void AdvanceThrobber()
    {
        mProgress.advanceState();
    }
    
    /**
     * Values outside 0..100 are ignored, so only Reset can set the -1 value.
     */
    void SetProgress(int percent)
    {
        if(percent < 0 || percent > 100)
            return;
        
        if(mProgress.getValue() == percent)
            return;
        
        mProgress.setValue(percent);
    }

    /**
     * Clamps the -1 value that Reset sets up to 0, so callers never see a negative percentage.
     */
    int GetProgress()
    {
        int value = mProgress.getValue();
        if(value < 0)
            value = 0;
        return value;
    }
    
    void UpdateProgress()
    {
        mProgress.invalidate();
    }
    
    /**
     * Setting the state to 0 makes the next nonzero state always update the text. The suppression
     * flag is cleared here as well.
     */
    void Reset()
    {
        if (mProgress.getValue() != -1)
        {
            mProgress.setValue(-1);
        }

        mLastStatusState = 0;
        mDontUpdateStatusText = false;
    }
    
    
    public void paint(Pen p)
    {
        // The background is drawn first so the transparent children appear on top of it.
        DrawBackground(p);
        paintChildren(p);
    }
    
    void DrawBackground(Pen p)
    {
        final int fillColor = 0x203070;
        final int kOvalWidth = 7;
        final int kOvalHeight = 7;
        final int kOvalSmallWidth = 5;
        final int kOvalSmallHeight = 5;
        
        Rect rect = mWorkingRect;
        getBounds(rect);
        // Leaves the top pixel row of the bounds unfilled.
        rect.top++;
        p.setColor(fillColor);
        
        int rx, ry;     // Width and height of the oval in a full-rounded corner.
        
        // Modes 1 (kMode_Loading) and 2 (kMode_PendingRequest) use 5 px corners; any other mode
        // uses 7 px.
        switch (mMode)
        {
            case 1:
            case 2:
                rx = kOvalSmallWidth;
                ry = kOvalSmallHeight;
                break;
            default:
                rx = kOvalWidth;
                ry = kOvalHeight;
                break;
        }
        p.fillRoundRect(rect, rx, ry);
    }
    
    /**
     * Lays out only when the mode changes. mMode starts at 0, which is kMode_Requesting, and the
     * constructor does not lay out, so SetMode(0) on a new view does nothing.
     */
    void SetMode(int mode)
    {
        if (mMode != mode)
        {
            mMode = mode;
            Layout();
        }
    }
    
    int GetMode()
    {
        return mMode;
    }
    
    static final int TOP_MARGIN = 2;        // distance from top of WebWindow.
    static final int LEFT_MARGIN = 7;       // margin for Request mode
    static final int kLeftMargin2 = 5;      // tighter margin for Loading and Pending Request modes
    static final int RIGHT_MARGIN = 6;
    static final int BOTTOM_MARGIN = 1;
    static final int GAP = 1;              // vertical gap between various status views
    

    // Modes:
    static final int kMode_Requesting = 0;
    static final int kMode_Loading = 1;
    static final int kMode_PendingRequest = 2;
    
    int mMode;
    
    public StatusView()
    {
        Browser browser = Browser.getInstance();
        
        mFont = Font.findBoldOutlineSystemFont();
        mFont2 = Font.findOutlineSystemFont();
        mWorkingRect = new Rect();
        
        // Starts the maximum from string 26, then widens it with each string that UpdateStatusText
        // can show.
        mStatusMsgStr = browser.getString(26);
        
        mStatusMsgWidth = mFont.getWidth(mStatusMsgStr);
        
        CompareStatusTextWidth(browser.getString(25));
        CompareStatusTextWidth(browser.getString(27));
        CompareStatusTextWidth(browser.getString(28));
        CompareStatusTextWidth(browser.getString(139));
 
        // Created with the widest string so its initial size fits, then cleared before it is
        // shown.
        mStatusMessage = new StaticText(mStatusMsgStr);
        mStatusMessage.setAlignment(0);
        mStatusMessage.setFont(mFont);
        mStatusMessage.swapStyleColors(6, 7);
        mStatusMessage.setTransparent(true);
        mStatusMessage.setText("");
        addChild(mStatusMessage);
        
        mProgress = new ProgressBar(0, 0, 100);
        addChild(mProgress);
        
        mProgressText = new StaticText("");
        mProgressText.setFont(mFont2);
        mProgressText.swapStyleColors(6, 7);
        mProgressText.setTransparent(true);
        mProgressText.setText("");
        addChild(mProgressText);
        
        Bitmap bmp = Browser.getInstance().getBitmap(2);
        mPendingIconView = new ImageView(bmp);
        // The view is sized to the bitmap so the centering math in the pending layout uses the
        // icon's real size.
        mPendingIconView.setSize(bmp.getWidth(), bmp.getHeight());
        addChild(mPendingIconView);
        
        setTransparent(true);
    }
}
