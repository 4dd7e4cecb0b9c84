/*
 * Collects a passcode on a lock screen. The user spins a dial of digits with wheel or direction
 * widgets, or types digits, and each chosen digit goes to a Security object. When keyEntry reports
 * the code is ready, a Timer carrying TIMER_VALIDATE_CODE comes back through receiveEvent into
 * doValidateCode. That call either exits the system lock or shows a WrongPasscodeWindow with a
 * delay computed by Security. Keys that begin with '*' go into a separate sequence buffer instead
 * of the passcode, and a modifier held on some widgets arms a trigger that the next release uses
 * to launch the phone app.
 */
package apps.lock;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.lock.PrivacyUnlockWindow;
import danger.lock.SystemLockManager;
import danger.lock.WrongPasscodeWindow;
import danger.system.Hardware;
import danger.system.Security;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class DefaultPrivacyUnlockWindow extends PrivacyUnlockWindow
    implements SystemLockEvents,  SystemLockResources
{
    /**
     * Shared instance; the constructor is private, so the first getInstance call builds the window
     * and later calls return the same one.
     */
    private static DefaultPrivacyUnlockWindow sInstance;

    public static PrivacyUnlockWindow getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultPrivacyUnlockWindow();
        }
        return sInstance;
    }

    /** font for name and digits */
    protected static Font   sFont;
    /**
     * Metrics cached alongside the fonts; sBoldFontHeight is ascent plus descent and is used by
     * drawDialerDigits to centre each small digit on its point.
     */
    protected static int    sFontDescent;
    protected static Font   sBoldFont;
    protected static int    sBoldFontAscent;
    protected static int    sBoldFontDescent;
    protected static int    sBoldFontHeight;

    /**
     * All static font fields are filled together, so a non-null sFont means the whole set is
     * already loaded.
     */
    void initFonts () {
        if (sFont == null) {
            sFont = Font.findSystemFont();
            sFontDescent = sFont.getDescent();

            sBoldFont = Font.findBoldSystemFont();
            sBoldFontAscent = sBoldFont.getAscent();
            sBoldFontDescent = sBoldFont.getDescent();
            sBoldFontHeight = sBoldFontAscent + sBoldFontDescent;
        }
    } // initFonts

    private static final int DIALER_CENTER_X 				= 207; //from top left of the unlock window
    private static final int DIALER_CENTER_Y 				= 56;  //from top left of the unlock window
    private static final int SUPER_SIZE_DIGIT_X 			= 176; //from top left of the unlock window
    private static final int SUPER_SIZE_DIGIT_Y 			= 56;  //from top left of the unlock window
    /**
     * Ids passed as the Integer argument of a Timer; handleTimer switches on them when the timer
     * event returns.
     */
    private static final int TIMER_VALIDATE_CODE 			= 1000;
    private static final int TIMER_CHECK_FOR_EMERGENCY_PHONE 	= 1010;
    /**
     * Spacing unit for the three passcode slots drawn by drawPasscodeWidget.
     */
    private static final int PASSCODE_COMBO_BUTTON_INNER_DIAMATER = 23;
    private static final boolean DRAW_HIPTOP_LOGO = false;
    private static final int UNLOCK_TEXT_POSITION_Y = 52;

    /**
     * Filled by buildPositionsTable: index 0 is the large current digit and indices 1-4 and 6-9
     * are the smaller neighbours; drawDialerDigits never draws slot 5.
     */
    private int[]         mDigitColors;
    private Point[]        mDigitPositions;

    /**
     * Despite the prefix these are instance fields, loaded once per window by initBitmaps.
     */
    private Bitmap          sComboWidget;
    private Bitmap          sPasswordOvalBitmap;
    private Bitmap          sLargeAsterisk;
    private Bitmap[]        sDigits;
    private Security        mSecurity;
    private WrongPasscodeWindow mAlertWindow;
    /**
     * Armed by turnOnEmergencyTrigger on a widget press with a modifier, then consumed and cleared
     * by showEmergencyPhone on the next release of widget -9 or -4.
     */
    private boolean         mEmergencyScreenTrigger;
    /**
     * Non-null while a '*'-started key sequence is being collected; eventKeyUp routes every key
     * into it until backspace, return or a complete match ends it.
     */
    private String       mMMIKey;
    /**
     * Dial digit 0-9 shown large; the hilite methods wrap it and validateCode passes it to
     * Security as the next entry.
     */
    private int          mCurrentSelection;

    private int			mComboWidget_x;
    private int			mComboWidget_y;
    private StaticTextBox  	mEmergencyText;
    private StaticTextBox  	mUnlockText;
    private Timer mEmergencyCheckTimer;

    //----------------------------------------------------------------------------------------------
    void initBitmaps() {
        // One null check guards the whole set because all of it is loaded together; the
        // constructor then reads sComboWidget's height for layout.
        if (sComboWidget == null) {
            sComboWidget = ResourceDatabase.getSysBitmap(-1376);
            sPasswordOvalBitmap = ResourceDatabase.getSysBitmap(-1377);
            sLargeAsterisk = ResourceDatabase.getSysBitmap(-1373);
            // Index equals digit value, so drawDialerDigits can use mCurrentSelection directly as
            // the index.
            sDigits = new Bitmap[10];
            sDigits[0] = ResourceDatabase.getSysBitmap(-1350);
            sDigits[1] = ResourceDatabase.getSysBitmap(-1351);
            sDigits[2] = ResourceDatabase.getSysBitmap(-1352);
            sDigits[3] = ResourceDatabase.getSysBitmap(-1353);
            sDigits[4] = ResourceDatabase.getSysBitmap(-1354);
            sDigits[5] = ResourceDatabase.getSysBitmap(-1355);
            sDigits[6] = ResourceDatabase.getSysBitmap(-1356);
            sDigits[7] = ResourceDatabase.getSysBitmap(-1357);
            sDigits[8] = ResourceDatabase.getSysBitmap(-1358);
            sDigits[9] = ResourceDatabase.getSysBitmap(-1359);
        }
    }

    //----------------------------------------------------------------------------------------------
    void reset() {
        // Refreshes the attempt title and returns the dial to 0; the entered passcode is left
        // alone, and callers reset mSecurity separately.
        updateStatus();
        mCurrentSelection = 0;
    } // reset

    //----------------------------------------------------------------------------------------------
    /** receiveEvent */
    public boolean receiveEvent(Event e) {
        // Type -26 is handled as a timer expiry whose argument is the Integer id given to the
        // Timer in validateCode; every other type goes to the superclass.
        switch (e.type) {
            case -26: {
                handleTimer(((Integer)e.argument).intValue());
                return true;
            }
            default :
             break;
        }
        return super.receiveEvent(e);
    } // receiveEvent

    private final void handleTimer(int id) {
        switch (id) {
        case TIMER_VALIDATE_CODE:
            doValidateCode();
            break;
        case TIMER_CHECK_FOR_EMERGENCY_PHONE:
        	checkEmergencyPhoneStatus();
        	break;
        }
    }

    private final void checkEmergencyPhoneStatus() {
    }

    /**
     * Clears the trigger and any partial passcode before leaving, so a return to this window
     * starts empty. If a phone bundle exists, it is launched and brought forward, then sent an
     * event of type -28 that wraps an EVENT_RETURN_TO_PRIVACY_UNLOCK event aimed at the current
     * app. With no phone bundle only the resets happen.
     */
    private final void showEmergencyPhone() {
        // Reset the trigger
        mEmergencyScreenTrigger = false;
        mSecurity.reset();
        reset();

        // Try to launch the phone
        Bundle phone = Registrar.getPhoneBundle();
        if (phone != null) {
             Event e = new Event(Application.getCurrentApp(), EVENT_RETURN_TO_PRIVACY_UNLOCK);
             int evt = -28;
             Application.launchApp(phone);
             Registrar.bringToForeground(phone, true);
             phone.sysSendEvent(new Event(evt,0,0,e));
        }
    }

    /** eventWidgetUp */
    public boolean eventWidgetUp(int whichWidget, Event e) {
        // Releases: -10 and -1 step the dial forward by the wheel count, -9 and -4 launch the
        // phone when armed, -3 deletes the last entry, and -2 submits the current dial digit.
        switch (whichWidget) {
            case -10:
            case -1: {
                int count = e.getWheelCount();
                // A count of 0 becomes 1, so one click always moves the dial one step.
                if (count == 0) count = 1;
                advanceHilite(count);
                return true;
            }
            case -9:
            case -4:
     			if (mEmergencyScreenTrigger) {
                    showEmergencyPhone();
     				return true;
     			}
                // When the trigger is not armed, -9 is consumed with a sound, while -4 breaks out
                // to the superclass.
                if (whichWidget == -9) {
                    Meta.play(1879048194);
                    return true;
                }
                break;
            case -3:
            	// With nothing entered and the phone off hook or ringing, this widget switches to
            	// the phone instead of deleting a character.
            	if (mSecurity.isEmpty() && Hardware.getPhoneInterface().isOffHookOrRinging()) {
             		Registrar.bringToForeground(Registrar.getPhoneBundle(), true);
            	}
            	else {
            		Meta.play(1879048193);
            		mSecurity.removeLastChar();
            		invalidate();
            	}
                return true;
            case -2:
                Meta.play(1879048193);
                invalidate();
                // Repaint is requested before the digit is submitted, so the new asterisk shows on
                // the next paint.
                validateCode();
                return true;
        }
        return super.eventWidgetUp(whichWidget, e);
    } // eventWidgetUp


    /** eventWidgetDown */
    public boolean eventWidgetDown(int whichWidget, Event e) {
        int n = 1;

        // Presses: the wheel steps backward, -8 and -6 step one digit back or forward, and -9 with
        // modifier 16 or -4 with modifier 32 arms the emergency trigger; both of those consume the
        // press either way.
        switch (whichWidget) {
            case -10:
            case -1:
                n = e.getWheelCount();
                if (n == 0) n = 1;
                reverseHilite(n);
                return true;
             case -9:
            	 if (e.modifierIsActive(16)) {
            		 turnOnEmergencyTrigger();
            	 }
            	 return true;
            case -8:
            	reverseHilite(1);
                return true;
            case -6:
                advanceHilite(1);
                return true;
             case -4:
    			if (e.modifierIsActive(32)) {
            		 turnOnEmergencyTrigger();
    			}
    			return true;
        }
        return super.eventWidgetDown(whichWidget, e);
    } // eventWidgetDown

	private final void turnOnEmergencyTrigger() {
		mEmergencyScreenTrigger = true;
	}

    //----------------------------------------------------------------------------------------------
    /** all keyboard events pass through here */
    public boolean eventKeyUp(char keyCode, Event e) {
        if (keyCode < '\0') return false;    // it's some other key info

        // In sequence mode, backspace or return drops the buffer and another '*' restarts it. Any
        // other key is appended, and when a '#' completes exactly "*#06#" the phone interface's
        // IMEI, if any, is shown in alert -8002 and the buffer closes. Longer sequences keep
        // growing until an ending key arrives.
        if (mMMIKey != null) {
            if (keyCode == '\b' || keyCode == '\r') {
                mMMIKey = null;
            }
            else {
                if (keyCode == '*') {
                    mMMIKey = new String();
                    mMMIKey += keyCode;
                }
                else {
                    mMMIKey += keyCode;
                    if (keyCode == '#' && mMMIKey.equals("*#06#")) {
                        String imei = null;
            			imei  = Hardware.getPhoneInterface().getIMEI();
                        AlertWindow alert = ResourceDatabase.getSysAlert(-8002);
                        if (imei != null) {
                        	alert.setMessage(imei);
                        }
                        alert.show();
                        mMMIKey = null;
                    }
                }
            }
            return true;
        }

        // Normal mode: backspace removes the last entry, and a digit moves the dial to that digit
        // and submits it at once. Return submits the current dial digit, '*' opens a sequence
        // buffer, and any other key only plays a sound.
        if (keyCode == '\b') {
            mSecurity.removeLastChar();
            invalidate();
        } else if (Character.isDigit(keyCode)) {
            int oldValue = mCurrentSelection;
            // Maps '0'..'9' to 0..9, for example '5' - '0' = 5.
            mCurrentSelection = keyCode - '0';
            Meta.play(1879048193);
            invalidate();
            validateCode();
        } else if (keyCode == '\r') {
            Meta.play(1879048193);
            invalidate();
            validateCode();
        } else if (keyCode == '*') {
            mMMIKey = new String();
            mMMIKey += keyCode;
        } else {
            Meta.play(1879048194);
        }
        return true;
    }


    //----------------------------------------------------------------------------------------------
    void advanceHilite(int count) {
        int oldValue = mCurrentSelection;

        // After the reduction, at most 10 is added to at most 9, so a single subtraction of 10
        // wraps the sum back into 0-9; for example, selection 7 with count 25 gives 7 + 5 = 12,
        // which wraps to 2.
        if (count > 10) count = count % 10;
        mCurrentSelection += count;
        if (mCurrentSelection > 9) mCurrentSelection -= 10;

        updateDigits(oldValue, mCurrentSelection);
    } // advanceHilite

    //----------------------------------------------------------------------------------------------
    void reverseHilite(int count) {
        int oldValue = mCurrentSelection;

        // Mirror of advanceHilite: selection 3 with count 5 gives -2, which wraps to 8.
        if (count > 10) count = count % 10;
        mCurrentSelection -= count;
        if (mCurrentSelection < 0) mCurrentSelection += 10;

        updateDigits(oldValue, mCurrentSelection);
    } // reverseHilite

    //----------------------------------------------------------------------------------------------
    void validateCode() {
        // keyEntry returns true when Security wants the code checked, and the check then runs
        // later, when the TIMER_VALIDATE_CODE timer returns through receiveEvent.
        boolean doVerify = mSecurity.keyEntry(mCurrentSelection);
        if (doVerify) new Timer(300, false, this, new Integer(TIMER_VALIDATE_CODE)).start();
    } // validateCode

    //----------------------------------------------------------------------------------------------
    void doValidateCode() {
        // On success the dial, title and Security are reset before exiting the lock. On failure
        // the title shows the new attempt count first, and clearPasscode runs last, after
        // showAlertWindow has read the entered passcode and the delay from mSecurity.
        if (mSecurity.verifyCode())
        {
            reset();
            mSecurity.reset();
            SystemLockManager.exitSystemLockFromPrivacyUnlock();
        } else {
            updateStatus();
            // Show the alert
             showAlertWindow();
            // Reset the security
            mSecurity.clearPasscode();
        }
    } // doValidateCode

    //----------------------------------------------------------------------------------------------
    void showAlertWindow() {
        // The alert window is created once and reused; each showing reloads its passcode, restarts
        // its countdown and applies a fresh delay.
        if(mAlertWindow == null)
            mAlertWindow = new WrongPasscodeWindow();

        mAlertWindow.setPasscode(mSecurity.getLastPassCodeEntered());
        // reset it in terms of count down
        mAlertWindow.reset();
        // setDelay turns on the timers
        mAlertWindow.setDelay(mSecurity.computeDelay());
        mAlertWindow.show();
    }

    //----------------------------------------------------------------------------------------------
    protected void onShow () {
        // Each showing refreshes the title and drops any half-typed '*' sequence.
        updateStatus();
        mMMIKey = null;
        super.onShow();
    } // onShow


    //----------------------------------------------------------------------------------------------
    protected final void onHide () {
        // The wrong-passcode window is hidden together with this one.
        if (mAlertWindow != null)
        {
            // check to see if it's visible and hide if necessary
            if ( mAlertWindow.isVisible() )
                mAlertWindow.hide();
        }
        super.onHide();
    } // onHide


    //----------------------------------------------------------------------------------------------
    void updateDigits(int oldValue, int newValue) {
        // Called by both hilite methods after the selection changes; the repaint redraws the dial
        // from mCurrentSelection.
        invalidate();
    }

    //----------------------------------------------------------------------------------------------
    void updateStatus(){
        // At 2 or more attempts, the title is resource string -9277 formatted with the count, for
        // example "3" after three attempts; otherwise it is the fixed string -9206.
        int numAttempts = mSecurity.getPasscodeAttempts();
        if (numAttempts >= 2) {
            String xxstring = String.valueOf (numAttempts);
            String s = StringFormat.fromRsrc(-9277, xxstring);
            setTitle (s);
        } else {
            setTitle(Strings.get(-9206));
        }
    } // updateStatus

    //----------------------------------------------------------------------------------------------
    /** paint */
    public void paint(Pen pen) {
        // Children (the two text boxes) are painted first, so the passcode slots and dial are
        // drawn over them with the bold font.
        clear (pen);
        paintChildren (pen);

        pen.setFont(sBoldFont);
        drawPasscodeWidget(pen);
        drawDialerDigits(pen);

    } // paint

    //--------------------------------------------------------------------------
    void drawPasscodeWidget(Pen pen) {
        // Three slots: the first sits at x + 15, the next 30 further (23 + 7) and the last 31
        // further (23 + 8), so with x 5 they fall at 20, 50 and 81.
        pen.drawBitmap(mComboWidget_x, mComboWidget_y, sComboWidget);
        String p = mSecurity.getLastPassCodeEntered();
        int lepc = p.length();
        int nx = mComboWidget_x + 15; int ny = mComboWidget_y + 13;

        // Three slots: empty ones get an oval, entered digits an asterisk
        for(int j = 0; j < 3; j++)
        {
			if(j == 1)
				nx += PASSCODE_COMBO_BUTTON_INNER_DIAMATER + 7;
			else if (j == 2)
				nx += PASSCODE_COMBO_BUTTON_INNER_DIAMATER + 8;
        	// Slots below 3 - length get an oval and the rest an asterisk, so entries fill from
        	// the right: one entered char shows oval, oval, asterisk, and three or more show all
        	// asterisks.
        	if(j < (3 - lepc))
        		pen.drawBitmap(nx, ny, sPasswordOvalBitmap);
        	else
            {
      		pen.drawBitmap(nx + 7, ny + 6, sLargeAsterisk);
            }
        }
     }

    //--------------------------------------------------------------------------
    void drawDialerDigits(Pen pen) {
        // The current digit is drawn as a large bitmap centred on point 0, and the following
        // digits are drawn as text at points 1-4 and 6-9. One digit is skipped between the two
        // loops. For selection 7, points 1-4 show 8, 9, 0, 1; digit 2 is skipped; and points 6-9
        // show 3, 4, 5, 6.
        int digit = mCurrentSelection;
        Bitmap dbitmap = sDigits[digit];
        int x = mDigitPositions[0].h - dbitmap.getWidth()/2;
        int y = mDigitPositions[0].v - dbitmap.getHeight()/2;

        pen.drawBitmap(x, y, dbitmap);

        String str;
        int wd;

        digit++;
        if (digit > 9) digit = 0;
        pen.setFont(sBoldFont);
        for (int i = 1; i < 5; i += 1) {
            str = new String () + digit;
            wd = sBoldFont.getWidth(str);
            x = mDigitPositions[i].h - wd/2;
            // Baseline is the point's centre minus half the bold font height plus its ascent, less
            // one, which centres the glyph vertically.
            y = mDigitPositions[i].v - sBoldFontHeight/2 + sBoldFontAscent - 1;
            pen.setColor(mDigitColors[i]);
            pen.drawText(x, y, str);

            digit++;
            if (digit > 9) digit = 0;
        }
        digit++;
        if (digit > 9) digit = 0;
        for (int i = 6; i < 10; i += 1) {
            str = new String () + digit;
            wd = sBoldFont.getWidth(str);
            x = mDigitPositions[i].h - wd/2;
            y = mDigitPositions[i].v - sBoldFontHeight/2 + sBoldFontAscent - 1;
            pen.setColor(mDigitColors[i]);
            pen.drawText(x, y, str);

            digit++;
            if (digit > 9) digit = 0;
        }
    }

    //----------------------------------------------------------------------------------------------
    void buildPositionsTable() {
        // Point 0 holds the large digit, 1-4 and 6-9 form two arcs with matching x values, and 5
        // uses DIALER_CENTER_Y. The grey values rise from index 0 to 4 and fall back symmetrically
        // from 5 to 9.
        mDigitPositions = new Point [10];
        mDigitPositions[0] = new Point(SUPER_SIZE_DIGIT_X, SUPER_SIZE_DIGIT_Y);
        mDigitPositions[1] = new Point(182, 21);
        mDigitPositions[2] = new Point(200, 16);
        mDigitPositions[3] = new Point(220, 15);
        mDigitPositions[4] = new Point(236, 24);
        mDigitPositions[5] = new Point(307, DIALER_CENTER_Y);
        mDigitPositions[6] = new Point(236, 88);
        mDigitPositions[7] = new Point(220, 97);
        mDigitPositions[8] = new Point(200, 96);
        mDigitPositions[9] = new Point(182, 91);

        mDigitColors = new int[10];
        mDigitColors[0] = 0x222222;
        mDigitColors[1] = 0x444444;
        mDigitColors[2] = 0x666666;
        mDigitColors[3] = 0x888888;
        mDigitColors[4] = 0xaaaaaa;
        mDigitColors[5] = 0xaaaaaa;
        mDigitColors[6] = 0x888888;
        mDigitColors[7] = 0x666666;
        mDigitColors[8] = 0x444444;
        mDigitColors[9] = 0x222222;
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    private final void showEmergencyPleaseWaitAlert() {
        // The alert is loaded on first use and reused; hiding does nothing if it was never
        // created.
        if (mEmergencyPleaseWaitAlert == null) {
            mEmergencyPleaseWaitAlert = ResourceDatabase.getSysAlert(-8132);
        }
        mEmergencyPleaseWaitAlert.show();
    }

    private final void hideEmergencyPleaseWaitAlert() {
        if (mEmergencyPleaseWaitAlert != null) {
            mEmergencyPleaseWaitAlert.hide();
        }
    }


    private AlertWindow mEmergencyPleaseWaitAlert;

    /**
     * Fonts and bitmaps load first because layout reads sComboWidget's height and the text boxes
     * use sBoldFont. mSecurity must exist before the final reset, which calls updateStatus.
     */
    private DefaultPrivacyUnlockWindow() {
        // load fonts, bitmaps, etc.
        initFonts();
        initBitmaps();

        setIcon (ResourceDatabase.getSysBitmap(-1602));

        // create subviews
        mSecurity = new Security();

        buildPositionsTable();

        int width = getWidth();
        int height = getHeight();

        mComboWidget_x = 5;
        // The combo widget is centred vertically, then raised by 11.
        mComboWidget_y = (height - sComboWidget.getHeight())/2 - 11;

        mUnlockText =  new StaticTextBox();
        mUnlockText.setWidth(getWidth());
        mUnlockText.setHasBorder(false);
        mUnlockText.setText(Strings.get(-9334));
        mUnlockText.setFont(sBoldFont);
        mUnlockText.setAutoResize(true);
        mUnlockText.setAlignment(1);
        mUnlockText.show();
        // The unlock text sits 52 below a point equal to the combo widget's height.
        mUnlockText.setPosition(0, sComboWidget.getHeight() + UNLOCK_TEXT_POSITION_Y);
        addChild(mUnlockText);

        mEmergencyText =  new StaticTextBox();
        mEmergencyText.setWidth(getWidth());
        mEmergencyText.setHasBorder(false);
        mEmergencyText.setText(Strings.get(-9074));
        mEmergencyText.setFont(sBoldFont);
        mEmergencyText.setAutoResize(true);
        mEmergencyText.setAlignment(1);
        mEmergencyText.setStyleColor(6, this.mStyle.getLabelColor(false, false));
        mEmergencyText.show();
        // Positioned after its text and font are set, so the auto-resized height puts the box
        // flush with the window's bottom edge.
        mEmergencyText.setPosition(0, getHeight() - mEmergencyText.getHeight());
        addChild(mEmergencyText);

        reset();

    } // DefaultPrivacyUnlockWindow
} // DefaultPrivacyUnlockWindow
