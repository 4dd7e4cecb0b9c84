/*
 * Shows a dialog for entering a passcode, either to unlock the device or to set a new code and
 * then enter it again to confirm it. Digits come from the keyboard, or from turning a highlight
 * through 0 to 9 with widget events and pressing a select widget. Each digit goes to a Security
 * object. When that object reports the entry is ready, a 200 ms timer sends an event back to this
 * window, and that event runs the check for the current mode. The mode picks the title, whether
 * the dial is painted and which check runs, and onShow clears the entry each time the window
 * appears.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.lock.WrongPasscodeWindow;
import danger.system.Security;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.util.DEBUG;

final class PasscodeWindow extends DialogWindow implements LauncherResources, LauncherResourceEvents
{
    /**
     * Fonts and their metrics are static, loaded by the first constructor call and shared by every
     * instance.
     */
    private static Font mFont;
    private static int mFontAscent;
    private static int mFontHeight;
    private static Font mBoldFont;
    private static int mBoldFontAscent;
    private static int mBoldFontHeight;
    
    /**
     * Ten centers for dial digits: index 0 holds the highlighted digit and 1 to 9 hold the digits
     * after it, placed around the disc; layoutDialer fills this array.
     */
    private static Point[] sDigitPositions;
    
    private static final int kContentHeight = 62;
    // computed in the constructor so the widget is centered in the content area
    private static int kComboWidget_x;
    private static final int kComboWidget_y = 23;
    private static final int kSmallRingSize = 16;
    private static final int kBigRingSize = 48;

    /**
     * The mode decides the title, whether paint draws the dial and what doValidateCode does;
     * kMode_None draws only the dialog itself.
     */
    static final int kMode_None = 0;
    static final int kMode_UnlockPasscode = 1;
    static final int kMode_NewPasscode = 2;
    static final int kMode_VerifyPasscode = 3;

    private static final boolean USE_TIMER_DELAY = false;

    private SecurityView mView;
    private Security mSecurity;
    private WrongPasscodeWindow mWrongPasscodeWindow;
    int mMode;
    
    /**
     * Digit from 0 to 9 that is currently highlighted and entered by the select widget; it wraps
     * in both directions.
     */
    private int mCurrentSelection;
    /**
     * First entry made in kMode_NewPasscode, kept so the kMode_VerifyPasscode entry can be
     * compared with it.
     */
    String mNewCode;
    private ModuleWindow mModuleWindow;

    
    protected final void positionDialog()
    {
    	centerOnScreen();
    }
    

    final void reset()
    {
        mCurrentSelection = 0;
    }
    
    /**
     * The title changes only when the mode actually changes; kMode_None leaves the previous title
     * in place.
     */
    final void setMode(int inMode)
    {
        if (mMode != inMode) {
            mMode = inMode;
            switch (mMode)
            {
                case kMode_UnlockPasscode:
                    setTitle(Launcher.sMe.getString(139));
                    break;
                case kMode_NewPasscode:
                    setTitle(Launcher.sMe.getString(137));
                    break;
                case kMode_VerifyPasscode:
                    setTitle(Launcher.sMe.getString(138));
                    break;
            }
        }
    }

    
    public final boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // An argument that is a TimerContext of type 5, as built by validateCode, runs the
            // check; any other argument just shows the window.
            case -26:
                Object arg = e.argument;
                if (arg != null && arg instanceof TimerContext) {
                    TimerContext timerType = (TimerContext)e.argument;
                    if (timerType.mType == 5) {
                        doValidateCode();
                    }
                } else {
                    show();
                }
                return true;

            case kEvent_EnterNewCombo:
                setMode(kMode_NewPasscode);
                show();
                return true;
                
            // Only clears the mode; the window is neither shown nor hidden here.
            case kEvent_EnterComboDone:
            	setMode(kMode_None);
            	return true;
            	
            default:
                return super.receiveEvent(e);
        }
    }

    public final boolean eventWidgetUp(int inWhichWidget, Event event)
    {
        switch (inWhichWidget)
        {
            // These two widgets cancel entry: the mode goes to none before hiding, so paint stops
            // drawing the dial.
            case -20:
            case -3:
                setMode(kMode_None);
                hide();
                return true;
                
            case -9:
                Meta.play(1879048193);
                return true;
            // Enters the highlighted digit as the next passcode character.
            case -2:
                invalidate();
                validateCode();
                return true;
                
            case -1:
                advanceHilite();
                return true;

            default:
                return super.eventWidgetUp(inWhichWidget, event);
        }
    }


    public final boolean eventWidgetDown(int inWhichWidget, Event event)
    {
        switch (inWhichWidget)
        {
            case -8:
            case -1:
                reverseHilite();
                return true;
            case -6:
                advanceHilite();
                return true;


            default:
                return super.eventWidgetDown(inWhichWidget, event);
        }
    }

    public final boolean eventKeyUp(char inChar, Event event)
    {
        if (inChar < 0) return false;

        switch (mMode) {
            case kMode_UnlockPasscode:
            case kMode_NewPasscode:
            case kMode_VerifyPasscode:
                // Backspace removes the last character; because it is not a digit, it also plays
                // the second sound below.
                if (inChar == '\b') {
                    mSecurity.removeLastChar();
                }
                invalidate();
                // A typed digit becomes the highlight and is entered at once, so the dial shows
                // the key that was pressed.
                if (Character.isDigit(inChar)) {
                    Meta.play(1879048193);
                    mCurrentSelection = inChar - '0';
                    validateCode();
                } else {
                    Meta.play(1879048194);
                }
                return true;
            default:
                break;
        }

        return super.eventKeyUp(inChar, event);
    }

    
    /**
     * Steps the highlight up, with 9 wrapping to 0; reverseHilite steps down, with 0 wrapping to
     * 9.
     */
    final void advanceHilite()
    {
        mCurrentSelection++;
        if (mCurrentSelection >9)
            mCurrentSelection = 0;
        invalidate();
    }

    final void reverseHilite()
    {
        mCurrentSelection--;
        if (mCurrentSelection < 0)
            mCurrentSelection = 9;
        invalidate();
    }

    final void doValidateCode()
    {
        switch (mMode) {
            // On a failed unlock the wrong-passcode window is shown before clearPasscode, because
            // that window reads the last entered code.
            case kMode_UnlockPasscode:
                if (mSecurity.verifyCode()) {
                    hide();
                    setMode(PasscodeWindow.kMode_None);
                    mSecurity.reset();
                    mView.deviceUnlockSucceeded();
                    mView.invalidate();
                } else {
                    showWrongPasscodeWindow();
                    mSecurity.clearPasscode();
                }
                break;
            // Setting verify mode between hide and show updates the title, and show runs onShow,
            // which clears the entry for the second pass.
            case kMode_NewPasscode:
                DEBUG.p("Verify new passcode...");
                mNewCode = mSecurity.getLastPassCodeEntered();
                hide();
                mSecurity.reset();
                setMode(kMode_VerifyPasscode);
                show();
                break;
            // In both outcomes the entry is reset and the dialog hidden; on a match the view is
            // told of success and alert 206 gets this window, otherwise alert 207 gets null.
            case kMode_VerifyPasscode:
                String code2 = mSecurity.getLastPassCodeEntered();
                mSecurity.reset();
                hide();
                if (code2.equals(mNewCode)) {
                    mView.deviceUnlockSucceeded();
                    Launcher.sMe.showAlert(206, mModuleWindow, this);
                } else {
                    Launcher.sMe.showAlert(207, mModuleWindow, null);
                }
                setMode(kMode_None);
                break;
        }
    }

    final void validateCode()
    {
        // keyEntry takes the digit and returns true once the entry should be checked; until then
        // the window waits for more digits.
        boolean doVerify = mSecurity.keyEntry(mCurrentSelection);
        
        if (doVerify) {
            // validate after a short delay so the last digit is drawn first
            TimerContext tc = new TimerContext(5);
            Timer t1 = new Timer(200, false, PasscodeWindow.this, tc);
            t1.start();
        }
    }
    
    
    /**
     * Each showing starts with an empty entry and 0 highlighted.
     */
    protected final void onShow()
    {
        mSecurity.clearPasscode();
        reset();
        super.onShow();
    }


    public final void paint(Pen p)
    {
        super.paint(p);

        if (mMode == kMode_UnlockPasscode || mMode == kMode_NewPasscode || mMode == kMode_VerifyPasscode) {
            // drawPasscodeWidget must run first: it leaves the bold font set on the pen, and
            // drawDialerDigits uses that font for the center digit.
            drawPasscodeWidget(p);
            drawDialerDigits(p);
        }
    }

    /**
     * Draws three outlined slots, then a filled disc of 48 px, then a mark in slots for entered
     * characters; with kComboWidget_x = 44 the slots start at 47, 63 and 79, and the disc spans
     * 104 to 152.
     */
    final void drawPasscodeWidget(Pen p)
    {
        int titlebarHeight = getTitleBarHeight();
        int leftMargin = 3;

        p.setColor(mStyle.getFrameColor(true, false));
        int x= kComboWidget_x + leftMargin;
        int y = kComboWidget_y + titlebarHeight;
        for (int i=0; i<3; i++) {
            p.drawOval(x, y, x+kSmallRingSize, y+kSmallRingSize);
            x+=kSmallRingSize;
        }
        
        x+=9;
        // y2 = y + 8 - 24, which puts the disc's center level with the centers of the slots.
        int y2 = y + kSmallRingSize/2 - kBigRingSize/2;
        p.fillOval(x, y2, x+kBigRingSize, y2+kBigRingSize);
        
        // In the background color, an outlined ring at the disc's left edge frames the highlighted
        // digit, and a filled circle marks the disc's center.
        p.setColor(mStyle.getBackgroundColor(true, false));
        p.drawOval(x, y, x+kSmallRingSize, y+kSmallRingSize);
        
        x+=kSmallRingSize;
        p.fillOval(x, y, x+kSmallRingSize, y+kSmallRingSize);

        p.setFont(mBoldFont);
        p.setColor(mStyle.getLabelColor(true, false));

        String passwordEntered = mSecurity.getLastPassCodeEntered();
        int passwordLen = passwordEntered.length();
        x = kComboWidget_x + leftMargin;
        y = kComboWidget_y + titlebarHeight + (kSmallRingSize - mBoldFontHeight) / 2 + mBoldFontAscent + 2;
        for (int i=0; i<3; i++) {
            // Slot i gets a mark when i >= 3 - length, so marks fill from the right: one character
            // marks only the rightmost slot, two mark the last two, and three or more mark all
            // three.
            if (i >= (3 - passwordLen)) {
                p.drawText(x+kSmallRingSize/2-4, y, Launcher.sMe.getString(140));
             }
            x += kSmallRingSize;
        }
    }

    final void drawDialerDigits(Pen p)
    {
        // The highlighted digit goes at position 0, and the digits after it wrap around positions
        // 1 to 9: with 7 highlighted, those positions show 8, 9, 0, 1 and so on up to 6.
        int digit = mCurrentSelection;

        p.setColor(mStyle.getLabelColor(true, false));
        String str = String.valueOf(digit);
        int width = mBoldFont.getWidth(str);
        int x = sDigitPositions[0].h - (width/2);
        int y = sDigitPositions[0].v - (mBoldFontHeight/2) + mBoldFontAscent - 1;
        p.drawText(x, y, str);

        if (++digit > 9)
            digit = 0;

        p.setFont(mFont);
        for (int i = 1; i < 10; i++) {
            str = String.valueOf(digit);
            width = mFont.getWidth(str);
            x = sDigitPositions[i].h - (width/2);
            y = sDigitPositions[i].v - (mFontHeight/2) + mFontAscent;
            p.drawText(x, y, str);
            if (++digit > 9)
                digit = 0;
        }
    }

    /**
     * x is the center of the ring at the disc's left edge (kComboWidget_x + 68), x_center is the
     * disc's center (+84), and y_center matches the slot row's center; positions 1 to 9 lie 16 to
     * 18 px from the disc center, going clockwise from upper left to lower left.
     */
    final void layoutDialer()
    {
        int titlebarHeight = getTitleBarHeight();
        int leftMargin = 3;

        int x = kComboWidget_x + leftMargin + kBigRingSize + 9 + 8;
        int x_center = x + kSmallRingSize;
        int y_center = kComboWidget_y + titlebarHeight + 8;

        sDigitPositions = new Point[10];
        sDigitPositions[0] = new Point(x, y_center);
        sDigitPositions[1] = new Point(x_center-12, y_center-13);
        sDigitPositions[2] = new Point(x_center-3, y_center-16);
        sDigitPositions[3] = new Point(x_center+6, y_center-15);
        sDigitPositions[4] = new Point(x_center+14, y_center-10);
        sDigitPositions[5] = new Point(x_center+17, y_center);
        sDigitPositions[6] = new Point(x_center+14, y_center+10);
        sDigitPositions[7] = new Point(x_center+6, y_center+15);
        sDigitPositions[8] = new Point(x_center-3, y_center+16);
        sDigitPositions[9] = new Point(x_center-12, y_center+13);
    }
    
    /**
     * The warning window is created once and reused; each showing gets the wrong entry, a reset
     * and a delay from computeDelay.
     */
    final void showWrongPasscodeWindow()
    {
        if (mWrongPasscodeWindow == null) {
            mWrongPasscodeWindow = new WrongPasscodeWindow();
        }
        mWrongPasscodeWindow.setPasscode(mSecurity.getLastPassCodeEntered());
        mWrongPasscodeWindow.reset();
        mWrongPasscodeWindow.setDelay(mSecurity.computeDelay());
        mWrongPasscodeWindow.show();
    }

    public PasscodeWindow(ModuleWindow moduleWindow, SecurityView inView)
    {
        super("", 0, false);
        mModuleWindow = moduleWindow;
        mView = inView;
        mSecurity = new Security();
        if (mFont == null) {
            mFont = Font.findFont("Twig8");
            mFontAscent = mFont.getAscent();
            mFontHeight = mFontAscent + mFont.getDescent();
            mBoldFont = Font.findBoldSystemFont();
            mBoldFontAscent = mBoldFont.getAscent();
            mBoldFontHeight = mBoldFontAscent + mBoldFont.getDescent();
        }
        setAutoSize(false);

        // With contentWidth 200, kComboWidget_x is 44 and the drawing spans 47 to 152, centered
        // near 100; the value is static, so the last window built sets it for all windows.
        int contentWidth = Launcher.sMe.getResources().getInt(97);
        kComboWidget_x = contentWidth/2 - 56;

        setContentSize(contentWidth , kContentHeight);
        // Runs last, because the positions depend on kComboWidget_x and on the title bar height at
        // this point.
        layoutDialer();
    }
}
