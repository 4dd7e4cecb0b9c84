/*
 * Shows a transparent panel built from dialog resource 256, with one of three layouts: an end-call
 * icon while calls are active on devices with an end button, nothing when a preference is set, or
 * a text and icon chosen by hinge state. The constructor registers for event -33, which only
 * refreshes the panel, and on devices with an end button also for -41, whose what field gives the
 * active call count. updatePhoneHint picks which views are visible and which frame pair is
 * flashed. onShow starts a 500 ms repeating timer, and its ticks swap the current icon's bitmap
 * for a fixed count.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.StaticTextBox;

final class PhoneHintView extends Container implements Resources
{
    /**
     * The counter runs down from MAX_FLASH_COUNT to zero, which gives eleven ticks, about 5.5 s at
     * FLASH_INTERVAL ms each.
     */
    static final int MAX_FLASH_COUNT = 10;
    static final int FLASH_INTERVAL = 500;
    /**
     * Each icon array holds this many bitmap resource ids, and the tick handler cycles through
     * them by modulus.
     */
    static final int MAX_ANIMATION_FRAMES = 2;

    Container mPhoneHintContainer;
    Container mPhoneHintEndCallContainer;
    StaticTextBox mPhoneHintTextHingeOpen;
    StaticTextBox mPhoneHintTextHingeClosed;
    ImageView mPhoneHintIconEndCall;
    ImageView mPhoneHintIconHingeOpen;
    ImageView mPhoneHintIconHingeClosed;
    /**
     * updatePhoneHint sets this view and mCurrentHintIcons, which together name what the timer
     * animates.
     */
    ImageView mCurrentHintIcon;
    int[] mPhoneHintEndCallIcons;
    int[] mPhoneHintHingeOpenIcons;
    int[] mPhoneHintHingeClosedIcons;
    int[] mCurrentHintIcons;
    Timer mTimer;
    int mFlashCounter;
    int mActiveCalls;
    boolean mHasEndButton;
    
    /**
     * Views are built only once, guarded by mPhoneHintContainer; updatePhoneHint and the tick
     * handler use these fields, so init must run before either of them.
     */
    final void init()
    {
        if (mPhoneHintContainer == null) {
            addFromDialogResource(256);
            mPhoneHintContainer = (Container)getDescendantWithID(5);
            mPhoneHintTextHingeOpen = (StaticTextBox)getDescendantWithID(3);
            mPhoneHintTextHingeClosed = (StaticTextBox)getDescendantWithID(1);
            mPhoneHintIconHingeOpen = (ImageView)getDescendantWithID(4);
            mPhoneHintIconHingeClosed = (ImageView)getDescendantWithID(2);
            mPhoneHintContainer.setPosition(0, 0);
            mPhoneHintContainer.show();

            mPhoneHintEndCallContainer = (Container)getDescendantWithID(8);
            mPhoneHintIconEndCall = (ImageView)getDescendantWithID(7);
            mPhoneHintEndCallContainer.setPosition(0, 0);
            
            // The view takes the size of the main container; the end-call container sits at the
            // same origin, so the two overlap.
            setSize(mPhoneHintContainer.getWidth(), mPhoneHintContainer.getHeight());
            
            mPhoneHintEndCallIcons = new int[MAX_ANIMATION_FRAMES];
            mPhoneHintEndCallIcons[0] = 66;
            mPhoneHintEndCallIcons[1] = 68;

            mPhoneHintHingeOpenIcons = new int[MAX_ANIMATION_FRAMES];
            mPhoneHintHingeOpenIcons[0] = 122;
            mPhoneHintHingeOpenIcons[1] = 69;

            mPhoneHintHingeClosedIcons = new int[MAX_ANIMATION_FRAMES];
            mPhoneHintHingeClosedIcons[0] = 123;
            mPhoneHintHingeClosedIcons[1] = 67;

            updatePhoneHint();
        }
    }

    public final boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case -41:
            {
                mActiveCalls = event.what;
                updatePhoneHint();
                return true;
            }
            case -33:
            {
                updatePhoneHint();
                return true;
            }
            case -26:
            {
                // alternate between the animation frames until the flash count runs out
                mCurrentHintIcon.setImage(Launcher.sMe.getResources().getBitmap(mCurrentHintIcons[mFlashCounter%MAX_ANIMATION_FRAMES]));
                // As the counter runs from 10 down to 0, even values show frame 0 and odd values
                // show frame 1; the tick at 0 shows frame 0, then stops the timer and drops it, so
                // the next onShow builds a new one.
                if (mFlashCounter == 0) {
                    mTimer.stop();
                    mTimer = null;
                } else {
                    mFlashCounter--;
                }
                invalidate();
                
                return true;
            }
            default:
                return super.receiveEvent(event);
        }
    }
    
    protected final void onShow()
    {
        updatePhoneHint();
        // A timer that onHide only stopped is reused, and resetting the counter makes every
        // showing flash the full count.
        if (mTimer == null) {
            mTimer = new Timer(FLASH_INTERVAL, true, this);
        }
        mFlashCounter = MAX_FLASH_COUNT;
        mTimer.start();
        super.onShow();
    }
    

    protected final void onHide()
    {
        if (mTimer != null) {
            mTimer.stop();
        }
        super.onHide();
    }
    
    final void updatePhoneHint()
    {
        // Active calls count only with an end button, and -41 is registered only in that case.
        if (mHasEndButton && mActiveCalls > 0) {
            mPhoneHintContainer.setVisible(false);
            mPhoneHintEndCallContainer.setVisible(true);
            mCurrentHintIcon = mPhoneHintIconEndCall;
            mCurrentHintIcons = mPhoneHintEndCallIcons;
        } else if (Preferences.getIntValue("CLASSIC_JUMP_SHORTCUTS_ENABLED", -1) > 0) {
            mPhoneHintEndCallContainer.setVisible(false);
            mPhoneHintContainer.setVisible(false);
            mCurrentHintIcon = mPhoneHintIconHingeOpen;
            mCurrentHintIcons = mPhoneHintHingeOpenIcons;
        } else {
            mPhoneHintEndCallContainer.setVisible(false);
            mPhoneHintContainer.setVisible(true);
            // An open or closed hinge each shows its own text and icon and selects its own frame
            // pair.
            if (Hardware.isHingeOpen()) {
                mPhoneHintTextHingeOpen.setVisible(true);
                mPhoneHintTextHingeClosed.setVisible(false);
                mCurrentHintIcon = mPhoneHintIconHingeOpen;
                mCurrentHintIcons = mPhoneHintHingeOpenIcons;
                mPhoneHintIconHingeOpen.setVisible(true);
                mPhoneHintIconHingeClosed.setVisible(false);
            } else {
                mPhoneHintTextHingeOpen.setVisible(false);
                mPhoneHintTextHingeClosed.setVisible(true);
                mCurrentHintIcon = mPhoneHintIconHingeClosed;
                mCurrentHintIcons = mPhoneHintHingeClosedIcons;
                mPhoneHintIconHingeOpen.setVisible(false);
                mPhoneHintIconHingeClosed.setVisible(true);
            }
        }
        
    }
    
    PhoneHintView()
    {
        setTransparent(true);
        Application.registerForEvent(this, -33);

        mHasEndButton = HardwareCapabilities.hasEndButton();
        if (mHasEndButton) {
            Application.registerForEvent(this, -41);
        }
    }
}
