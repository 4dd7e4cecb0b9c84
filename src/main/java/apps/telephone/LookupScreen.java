/*
 * Screen for typing digits or letters to dial a number or look up a matching entry, created once
 * from resources and reused. Key and widget input goes mostly to DialController. update() reads
 * the controller's state and chooses between two modes. In numeric dial state the entry field
 * shows the overlay string and holds focus; otherwise it shows the typed text and LookupView takes
 * focus. The selection getters answer from whichever of the two is focused. blinkNoMoreMatches
 * swaps the entry field for the no-matches text and starts a timer. Event -26 and most key and
 * widget input swap them back.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.contacts.Dialable;
import danger.lock.SystemLockManager;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

final public class LookupScreen extends ScreenWindow implements Resources, TelephoneEvents
{
    /**
     * Background style color, applied in the constructor.
     */
    private static final int  kColorBackground = 0x00d4f4ff;
    
    /**
     * Shared instance. getInstance creates it from resources on first use and returns the same one
     * afterwards.
     */
    static LookupScreen sMe;

    private LookupView    mLookupView;
    private EntryField    mEntryField;
    private StaticText    mNoMatchesText;
    private StaticText    mNumericField;
    private StaticText    mFDNHint;
    private Timer         mNoMatchesTimer;
    
    /*
     *
     *      Public interface
     *
     */
    
    static final LookupScreen getInstance()
    {
        if (sMe == null)
        {
            sMe = (LookupScreen) Telephone.sMe.getResources().getScreen(119);
        }
        
        return sMe;
    }
    
    /*
     *
     *      Rendering
     *
     */

    public final void onDecoded()
    {
        mEntryField = (EntryField) getDescendantWithID(1);
        mNumericField = (StaticText) getDescendantWithID(4);
        mLookupView = (LookupView) getDescendantWithID(6);
        mNoMatchesText = (StaticText) getDescendantWithID(3);
        mFDNHint = (StaticText) getDescendantWithID(2);
        
        String nmText = mNoMatchesText.getText();
        Font nmFont = mNoMatchesText.getFont();
        // When the no-matches text is wider than its field, the screen switches to a font named by
        // a resource string.
        if(nmFont.getWidth(nmText) > mNoMatchesText.getWidth()){
        	mNoMatchesText.setFont(Font.findFont(Telephone.sMe.getString(373)));
        }
        
        mEntryField.setAcceptFocus(true);
    }

    
    public final void adjustActionMenuState(Menu inActionMenu)
    {
        WindowController.sMe.commonAdjustActionMenuState(inActionMenu, this);
    }
    

    protected final void onActivate()
    {
        // Activation and deactivation are both reported to DialController.
        DialController.sMe.onDialOrLookupScreenActivate();
    }
    
    
    protected final void onDeactivate()
    {
        DialController.onDialOrLookupScreenDeactivate();
    }


    public final void hide()
    {
        // Clears the lookup selection before hiding. The null check covers a hide() that arrives
        // before onDecoded has found the view.
        if (mLookupView != null)
        {
            mLookupView.resetSelection();
        }

        super.hide();
    }

    
    public final boolean receiveEvent(Event inEvent)
    {
        boolean   result;
        
        switch (inEvent.type)
        {
            // -26 ends a no-matches blink by showing the entry field again.
            case -26:
                mEntryField.show();
                mNoMatchesText.hide();
                result = true;
                break;
            
            default:
                result = super.receiveEvent(inEvent);
                break;
        }
        
        return result;
    }
    
    
    public final boolean eventKeyDown(char inChar, Event inEvent)
    {
    	// Any key press ends a no-matches blink before DialController handles the key.
    	mEntryField.show();
        mNoMatchesText.hide();
        return DialController.sMe.eventKeyDown(inChar, inEvent);
    }
    
    
    public final boolean eventKeyHeld(char inChar, Event inEvent)
    {
        return DialController.sMe.eventKeyHeld(inChar, inEvent);
    }

	 public final boolean eventKeyRepeat(char inChar, Event inEvent)
	 {
        return DialController.sMe.eventKeyRepeat(inChar, inEvent);
	 }
    

    public final boolean eventKeyUp(char inChar, Event inEvent)
    {
        boolean  result;

        //
        //  First give kid controller class first swipe at it
        //
        result = DialController.sMe.eventKeyUp(inChar, inEvent);
        // DialController sees the key first, and the base class gets it only when the controller
        // returns false.
        if (result == false)
        {
            result = super.eventKeyUp(inChar, inEvent);
        }
        
        return result;
    }

    
    public final boolean eventPeriodicPulse(int inSecondsInDay)
    {
        // Pulses go only to the entry field, and the base class is not called.
        return mEntryField.eventPeriodicPulse(inSecondsInDay);
    }
    

    public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {
        boolean   result = false;
        
        // Every widget release also ends a no-matches blink.
        mEntryField.show();
        mNoMatchesText.hide();

        switch (inWhichWidget)
        {
            case -20:
                DialController.sMe.resetState();
                result = true;
                break;
                
            // An active new-call mode is cancelled. Otherwise the entry is cleared, unless the
            // screen is in lookup mode with an empty dial string.
            case -14:
                if (WindowController.sMe.isInNewCallMode() == true)
                {
                    WindowController.sMe.cancelNewCallMode();
                }
                else if ((WindowController.sMe.isInLookupMode() == false) || (DialController.sMe.isEmpty() == false))
                {
                    DialController.sMe.clearEntryField();
                }
                result = true;
                break;
            
            // A dial string that could be a number switches to sticky numlock mode; otherwise the
            // dial state is reset.
            case -3:
                if (DialController.sMe.hasPossibleDialableValue() == true)
                {
                    DialController.sMe.setStickyNumlockMode();
                }
                else
                {
                    DialController.sMe.resetState();
                }
                result = true;
                break;
                
            // -10 is reported as unhandled and never reaches the base class, both here and in
            // eventWidgetDown.
            case -10:
                result = false;
                break;
            
            default:
                result = super.eventWidgetUp(inWhichWidget, inEvent);
                break;
        }
        
        return result;
    }

    
    public final boolean eventWidgetDown(int inWidgetID, Event inEvent)
    {
        boolean    result;

        mEntryField.show();
        mNoMatchesText.hide();
        if (inWidgetID == -10)
        {
            result = false;
        }
        else
        {
            result = super.eventWidgetDown(inWidgetID, inEvent);
        }
        
        return result;
    }


    private final boolean canCallWithCallingCard()
    {
        boolean result;
        
        // With the list focused, a selected entry qualifies unless it is itself a calling card or
        // a voice-mail speed dial. Without list focus, the typed dial string decides.
        if (mLookupView.isFocused())
        {
            Dialable item;
            
            item = mLookupView.getSelectedItem();
            if (item == null)
            {
                result = false;
            }
            else if (item instanceof CallingCardInfo)
            {
                result = false;
            }
            else if ((item instanceof SpeedDialInfo) && (((SpeedDialInfo) item).IsVoiceMailEntry()))
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        else
        {
            result = DialController.sMe.hasPossibleDialableValue(); 
        }

        return result;
    }


    public final boolean eventRawKeyUp(int inKeyCode, Event inEvent)
    {
        if (DialController.sMe.eventRawKeyUp(inKeyCode, inEvent) == false)
        {
            return super.eventRawKeyUp(inKeyCode, inEvent);
        }
        else
        {
            return true;
        }
    }
    
        
    public final boolean eventShortcut(char inKey, Event inEvent)
    {
        boolean result = false;
        
        // This shortcut character deletes one character from the dial string instead of dialing.
        if (inKey == '\u0010')
        {
            DialController.sMe.deleteChar();
            result = true;
        }
        else 
        {
            // When a calling card can be used, the list selection's number goes along with the
            // key. Anything the controller leaves unhandled falls to the base class.
            if (canCallWithCallingCard() == true)
            {
                result = DialController.sMe.dialShortcutPossibleCallingCard(inKey, mLookupView.getSelectionPhoneNumber());
            }
            else
            {
                result = DialController.sMe.dialShortcut(inKey);
            }
            
            if (result == false)
            {
                result = super.eventShortcut(inKey, inEvent);
            }
        }
        
        return result;
    }
    
    
    public final boolean wantsSendButton()
    {
        return true;
    }
    
    
    public final boolean wantsEndButton()
    {
        return true;
    }
    

    public final boolean blocksChooser()
    {
        // The chooser is blocked in one-shot mode or while the privacy system lock is on.
        return (WindowController.sMe.inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock());
    }


    /*
     *
     *      Support from controller class
     *
     */
    
    final void blinkNoMoreMatches()
    {
        // Swaps the entry field for the no-matches text until the timer or the next input swaps
        // them back.
        mNoMatchesText.show();
        mEntryField.hide();
        mNoMatchesTimer.start();
        invalidate();
    }
    
    
    final void onDialStringChanged()
    {
        update();
    }


    final void update()
    {
        String fieldText;
        fieldText = "";
        
        boolean fdnEnabled;
        fdnEnabled = FDNFunctions.isFDNActive();
        // The FDN hint is shown whenever FDN is active; the numeric branch below may hide it
        // again.
        if (fdnEnabled)
        {
        	mFDNHint.show();
        } else {
        	mFDNHint.hide();
        }
        
        
        // Numeric mode needs dial state 1, and either not being in lookup mode or a non-empty dial
        // string.
        if ((DialController.sMe.getDialState() == 1) &&
            ((WindowController.sMe.isInLookupMode() == false) || (DialController.sMe.isEmpty() == false)))
        {
            String    qwerty;
        
            qwerty = DialController.sMe.getAsQwerty();
            if (qwerty.length() > 0)
            {
                // Quotes the typed text. For example, abc becomes "abc"; an empty string leaves
                // the field empty.
                fieldText = new StringBuffer("\"").append(qwerty).append('"').toString();
            }
            
            mNumericField.setText(fieldText);
            if (fdnEnabled)
            {
            	int     textRight;
            	// Left edge of the quoted text if it ends at the field's right edge. For example,
            	// right 170 and width 60 give 110. A hint whose right edge lies beyond that is
            	// hidden.
            	textRight = mNumericField.getRight() - mNumericField.getFont().getWidth(fieldText);
            	if (textRight < mFDNHint.getRight())
            	{
            		mFDNHint.hide();
            	}            	
            }
            

            mEntryField.setContents(DialController.sMe.getAsOverlay());
            mEntryField.setAcceptFocus(true);
            setFocusedChild(mEntryField);
        }
        else
        {
            mNumericField.setText("");

            // Lookup mode: the entry field shows the typed text without taking focus, and the list
            // gets focus.
            mEntryField.setContents(DialController.sMe.getAsQwerty());
            mEntryField.setAcceptFocus(false);
            setFocusedChild(mLookupView);
        }

        // The list is refreshed on every update, in either mode.
        mLookupView.update();
        
        invalidate();
    }

    
    final String getSelectedNameOrNull()
    {
        String    result = null;

        // A name is returned only when the list is focused and the entry field is not offering a
        // dialable number.
        if ((mEntryField.isFocused() == false) || (DialController.sMe.hasPossibleDialableValue() == false))
        {
            if (mLookupView.isFocused())
            {
                result = mLookupView.getSelectionName();
            }
        }

        return result;
    }
    

    final String getSelectedPhoneNumberOrNull()
    {
        String    result;

        // A dialable entry in the focused entry field wins over the list selection; with neither
        // focused the result is null.
        if ((mEntryField.isFocused() == true) && (DialController.sMe.hasPossibleDialableValue() == true))
        {
            result = DialController.sMe.getAsDialable();
        }
        else if (mLookupView.isFocused() == true)
        {
            result = mLookupView.getSelectionPhoneNumber();
        }
        else
        {
            result = null;
        }
        
        return result;
    }
    
    
    final SpeedDialInfo getSelectedSpeedDialInfoOrNull()
    {
        SpeedDialInfo   result;
        
        // Only a focused list selection that is a SpeedDialInfo is returned.
        if (mLookupView.isFocused())
        {
            Dialable    item;
            
            item = mLookupView.getSelectedItem();
            if (item instanceof SpeedDialInfo)
            {
                result = (SpeedDialInfo) item;
            }
            else
            {
                result = null;
            }
        }
        else
        {
            result = null;
        }
        
        return result;
    }
    

    /*
     *
     *      Private implementation
     *
     */
    
    private final void initNoMatchesTimer()
    {
        // Created once in the constructor; each blinkNoMoreMatches call starts it again.
        mNoMatchesTimer = new Timer(1500, false, this);
    }

    
    /*
     *
     *      Init
     *
     */
    
    public LookupScreen()
    {
        super();
        initNoMatchesTimer();
        setStyleColor(0, kColorBackground);
        dropOrphanedEvents(false);
    }
}
