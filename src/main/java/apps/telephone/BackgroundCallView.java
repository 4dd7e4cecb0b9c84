/*
 * Draws a one-line summary of a call that is not in the foreground. The line has a status label,
 * the name or number, and a duration or time, next to either a switch button or a redial button.
 * update reads the call state and sets the three strings, the label color, which button is shown,
 * whether the label blinks, and whether the view gets call ticks. calcFieldLayout then truncates
 * the name to fit and computes the starting x that paint uses. Each call tick reruns update to
 * refresh the duration, and periodic pulses step the blink phase. onDecoded must run before update
 * or paint, since both use its buttons.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

/**
 * This class draws the summary view of a call that's in the background.
 */
public final class BackgroundCallView extends LessDumbContainer
    implements Resources, TelephoneEvents
{
    // private constants
    private static final int kDefaultTextColor = 0x33cc;
    private static final int kRedTextColor     = 0xcc0000;
    private static final int kGreenTextColor   = 0x9900;
    private static final int kBlackTextColor   = 0x0;

    /**
     * Event type given to Telephone when registering for ticks; receiveEvent matches on it.
     */
    private static final int EVENT_CALL_TICK             = 1;

    private static final int kPad                        = 2;
    private static final int kButtonPad                  = 8;
    private static final int kGroovyButtonPad            = 4;
    private static final int kTextPad                    = 4;
    /**
     * Height of the band in which every text baseline is computed.
     */
    private static final int kTextAreaHeight             = 26;

    // private variables
    private boolean             mShowSwitch;
    /**
     * Set only for state 4 when the hangup reason is shown.
     */
    private boolean             mShouldBlink;
    private boolean             mShowRedialButton;
    private String              mText0;
    private String              mText1;
    private String              mText2;
    /**
     * Starting x for paint, set by calcFieldLayout.
     */
    private int                 mOffsetX;
    private final Font          mText0Font;
    private final Font          mText1Font;
    private final Font          mText2Font;
    private int                 mText0Color;
    private GroovyButton        mSwitchButton;
    private GroovyButton        mRedialButton;
    private BaseCall            mCallInfo;
    /**
     * Guards registration so that register and unregister each take effect once.
     */
    private boolean             mRegisteredForCallTick;
    /**
     * Cycles 0 to 3 on pulses; paint uses odd values as black frames.
     */
    private int                 mBlinkCounter;

    // public /////////////////
    public final void onDecoded()
    {
        mSwitchButton =
            (GroovyButton)getDescendantWithID(1);
        mSwitchButton.setHasLeftAngledCorner(false);

        mRedialButton =
            (GroovyButton)getDescendantWithID(2);
        // Changing the corner may change the width, so the right edge is restored to keep the
        // button anchored on the right.
        int oldRight = mRedialButton.getRight();
        mRedialButton.setHasRightAngledCorner(false);
        mRedialButton.setRight(oldRight);
    }

    private final void setRedialButtonTitle(int stringConst)
    {
        String title = Telephone.sMe.getString(stringConst);

        // Keeps the right edge fixed while the button resizes to its new title.
        int oldRight = mRedialButton.getRight();
        mRedialButton.setTitle(title);
        mRedialButton.resizeWidthToFit();
        mRedialButton.setRight(oldRight);
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case EVENT_CALL_TICK:
                // Update the view to show the new duration time.
                update(mCallInfo);
                invalidate();
                return true;

            case kEventSwitchCall:
                // Leaves new-call mode, and resumes the call only when it is in state 3.
                WindowController.sMe.cancelNewCallMode();
                if (mCallInfo != null && mCallInfo.inCallState(3))
                    mCallInfo.resume();
                return true;

            case kEventRedialCall:
                redial();
                return true;

        }

        return super.receiveEvent(e);
    }

    public final boolean eventPeriodicPulse(int tickCount)
    {
        // Advance the blink counter; repaint while blinking.
        mBlinkCounter = (mBlinkCounter + 1) & 3;
        if (mShouldBlink)
            invalidate();
        return true;
    }

    public final void update(BaseCall info)
    {
        mCallInfo = info;
        mShouldBlink = false;
        mShowRedialButton = false;
        // The title is reset on every update because state 5 changes it to string 287.
        setRedialButtonTitle(85);

        if (mCallInfo == null)
            unregisterForCallTick();
        else
        {
            switch (info.getCallState())
            {
                // State 2: no label, switch button, and a duration that ticks.
                case 2:
                    mShowSwitch = true;
                    mShowRedialButton = false;
                    mText0 = "";
                    mText1 = info.getNameOrNumber();
                    mText2 = info.getDurationAsString();
                    mText0Color = kDefaultTextColor;
                    registerForCallTick();
                    calcFieldLayout();
                    break;

                // State 3: green label 357 with the switch button and ticking duration.
                case 3:
                    mShowSwitch = true;
                    mShowRedialButton = false;
                    mText0 = Telephone.sMe.getString(357);
                    mText1 = info.getNameOrNumber();
                    mText2 = info.getDurationAsString();
                    mText0Color = kGreenTextColor;
                    registerForCallTick();
                    calcFieldLayout();
                    break;

                // State 4 shows redial and stops ticks. What the label says depends on
                // WindowController's terminate-cause flag.
                case 4:
                    mShowSwitch = false;
                    mShowRedialButton = true;
                    mText1 = info.getNameOrNumber();
                    mText2 = info.getDurationAsString();
                    // The hangup reason appears in red and blinks. Reasons 2, 6 and 8 also blank
                    // the third field, reason 9 hides redial, and unknown reasons use label 355 in
                    // the default color.
                    if (WindowController.sMe.mSecondaryCallShouldShowTerminateCause)
                    {
                        // Show the hangup reason, blinking.
                        mShouldBlink = true;
                        mBlinkCounter = 0;
                        switch (info.mHangupReason)
                        {
                            case 2:
                                mText0 = Telephone.sMe.getString(351);
                                mText0Color = kRedTextColor;
                                mText2 = "";
                                break;
                            case 3:
                                mText0 = Telephone.sMe.getString(352);
                                mText0Color = kRedTextColor;
                                break;
                            case 4:
                                mText0 = Telephone.sMe.getString(353);
                                mText0Color = kRedTextColor;
                                break;
                            case 6:
                            case 8:
                                mText0 = Telephone.sMe.getString(353);
                                mText0Color = kRedTextColor;
                                mText2 = "";
                                break;
                            case 7:
                                mText0 = Telephone.sMe.getString(354);
                                mText0Color = kRedTextColor;
                                break;
                            case 9:
                                mShowRedialButton = false;
                                mText0 = Telephone.sMe.getString(306);
                                mText0Color = kRedTextColor;
                                break;
                            default:
                                mText0 = Telephone.sMe.getString(355);
                                mText0Color = kDefaultTextColor;
                        }
                    }
                    else
                    {
                        mText0 = Telephone.sMe.getString(345);
                        mText0Color = kDefaultTextColor;
                        // Reason 9 hides redial in both branches.
                        if (info.mHangupReason == 9)
                            mShowRedialButton = false;
                    }
                    unregisterForCallTick();
                    calcFieldLayout();
                    break;

                // State 5 shows the short start time instead of a duration, renames redial to
                // string 287 and keeps ticking.
                case 5:
                    mShowSwitch = false;
                    mShowRedialButton = true;
                    mText0 = Telephone.sMe.getString(356);
                    mText1 = info.getNameOrNumber();
                    mText2 = DateFormat.getShortTime(info.mCallStart);
                    mText0Color = kRedTextColor;
                    registerForCallTick();
                    setRedialButtonTitle(287);
                    calcFieldLayout();
                    break;

                // Stops ticks but keeps the previous texts and layout.
                default:
                    DEBUG.p("BackgroundCallView: unexpected call state");
                    unregisterForCallTick();
                    break;
            }
        }

        // The view takes focus only when one of its buttons may show.
        setAcceptFocus(mShowSwitch || mShowRedialButton);

        if (mShowSwitch)
            mSwitchButton.show();
        else
            mSwitchButton.hide();

        // Redial also needs the call to allow calling again, the same test redial() makes.
        if (mShowRedialButton
            && mCallInfo != null
            && mCallInfo.canCallAgain())
        {
            mRedialButton.show();
        }
        else
            mRedialButton.hide();
    }

    public final boolean redialButtonIsVisible()
    {
        return mRedialButton.isVisible();
    }

    public final void warpFocusToRedialButton()
    {
        if (mRedialButton.isVisible())
            setFocusedDescendant(mRedialButton);
    }

    /**
     * Example: height 26, ascent 12, descent 3 gives (26 - 12 + 3) / 2 + 12 = 8 + 12 = 20, using
     * integer division.
     */
    private final static int baselineForFont(Font font, int height)
    {
        return (height - font.getAscent() + font.getDescent()) / 2
                        + font.getAscent();
    }

    public final void paint(Pen g)
    {
        super.paint(g);

        // On blinking frames, force the non-numerical text to be black.
        boolean forceTextBlack = (mShouldBlink && ((mBlinkCounter & 1) == 1));

        int x = mOffsetX;
        int height = kTextAreaHeight;

        // Draw the phone icon.
        g.setFont(mText0Font);
        // The phone glyph is drawn only with no button showing, matching the branch of
        // calcFieldLayout that reserves its width.
        if (!mShowRedialButton && !mShowSwitch)
        {
            g.setColor(kGreenTextColor);
            g.drawChar(x, baselineForFont(mText0Font, height), '\uf025');
            x += mText0Font.charWidth(0xf025) + kPad;
        }

        // mText0: call status label

        if (forceTextBlack)
            g.setColor(kBlackTextColor);
        else
            g.setColor(mText0Color);

        g.drawText(
            x, baselineForFont(mText0Font, height),
            mText0, 0, mText0.length());
        // Advances by the same width-plus-kTextPad that calcFieldLayout reserved for each field.
        x += mText0Font.getWidth(mText0, 0, mText0.length())
            + kTextPad;

        // mText1: Name or #

        if (!forceTextBlack)
            g.setColor(kDefaultTextColor);
        // On black frames the name and third field stay black as well, since the color set above
        // carries over.
        g.setFont(mText1Font);
        g.drawText(
            x, baselineForFont(mText1Font, height),
            mText1, 0, mText1.length());
        x += mText1Font.getWidth(mText1, 0, mText1.length())
            + kTextPad;

        // mText2: duration or time

        g.setFont(mText2Font);
        g.drawText(
            x, baselineForFont(mText2Font, height),
            mText2, 0, mText2.length());
    }

    private final void redial()
    {
        // Checks again because the button may still hold focus after the call changed.
        if (mCallInfo != null && mCallInfo.canCallAgain())
        {
            mCallInfo.callAgain();
        }
    }

    private final void registerForCallTick()
    {
        // Skips registration when already registered, so update can call this on every tick.
        if (!mRegisteredForCallTick)
        {
            mRegisteredForCallTick = true;
            Telephone.sMe.registerForCallTick(this, EVENT_CALL_TICK);
        }
    }

    private final void unregisterForCallTick()
    {
        if (mRegisteredForCallTick)
        {
            mRegisteredForCallTick = false;
            Telephone.sMe.unregisterForCallTick(this);
        }
    }

    private final void calcFieldLayout()
    {
        // Both widths include kTextPad, the same step paint takes after each field.
        int text0width = mText0Font.getWidth(mText0) + kTextPad;
        int text2width = mText2Font.getWidth(mText2) + kTextPad;

        // The text starts kButtonPad right of the switch button, and the name gets whatever width
        // remains to the view's right edge.
        if (mShowSwitch)
        {
            int baseWidth = getRight() - mSwitchButton.getRight();
            int text1width = baseWidth - text0width - text2width - kButtonPad;
            mText1 = StringUtils.truncate(mText1, text1width, mText1Font,
                                          2);
            mOffsetX = mSwitchButton.getRight() + kButtonPad;
        }
        else if (mShowRedialButton)
        {
            // The text is right-aligned against the redial button. Example: right 240, button 60,
            // fields 40 + 80 + 30 and pad 4 give 240 - 60 - 154 = 26.
            if (mCallInfo != null && mCallInfo.canCallAgain())
            {
                int baseWidth = getWidth() - mRedialButton.getWidth();
                int text1width = baseWidth - text0width - text2width - kGroovyButtonPad;
                mText1 = StringUtils.truncate(mText1, text1width, mText1Font,
                                              2);
                // Uses the truncated name's real width so the right alignment is exact.
                text1width = mText1Font.getWidth(mText1);
                mOffsetX = getRight() - mRedialButton.getWidth() -
                    (text0width + text1width + text2width + kGroovyButtonPad);
            }
            else
            {
                // Centred. Example: width 240, fields 40 and 30 with pad 2 reserve 72, and a
                // 100-wide name gives (240 - 172) / 2 = 34.
                int widthExceptText1 = text0width + text2width + kPad;
                mText1 = StringUtils.truncate(mText1, getWidth() - widthExceptText1,
                                              mText1Font, 2);
                mOffsetX =
                    (getWidth() - (widthExceptText1 + mText1Font.getWidth(mText1)))
                        / 2;
            }
        }
        else
        {
            // With no button, the phone glyph's width is reserved too, then the line is centred
            // the same way.
            int widthExceptText1 = mText0Font.charWidth(0xf025)
                                                     + text0width + text2width + kPad;
            mText1 = StringUtils.truncate(mText1, getWidth() - widthExceptText1,
                                          mText1Font, 2);
            mOffsetX = (getWidth() -
                (widthExceptText1 + mText1Font.getWidth(mText1))) / 2;
        }
    }

    // contructor ///////////////
    public BackgroundCallView()
    {
        // Stays unfocusable until update shows a button.
        setAcceptFocus(false);
        mText0Font = Font.findBoldSystemFont();
        mText1Font = Font.findBoldSystemFont();
        mText2Font = Font.findSystemFont();
    }
}
