package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.ui.Pen;
import danger.ui.View;
import danger.util.StringUtils;

public
class DialPadBase
		extends View
		implements Resources
{

  /**
   * The index of the selected button.
   */
  int                   mSelection;

  /**
   * initialize the ints in the array listing all of the bitmaps that
   * we will draw
   */
  void initNumberBitmaps()
  {
  }

  /**
   * Bitmap resource ids of the pad buttons, in key order.
   */
  int[]                sNumberBitmaps;
  /**
   * Static but set by every constructor from that instance's bitmap list, so the last constructed
   * pad sets it for all.
   */
  static int				kButtonMax;

  /**
   * Maps the selection index to a key; its order must match sNumberBitmaps.
   */
  static private final char []    sSelectionCharMap =
  {
    '1', '2', '3', '4', '5', '6',
    '7', '8', '9', '*', '0', '#'
  };

  /**
   * The size in pixels of number buttons on the dial pad.
   */
  final static int kNumberButtonHeight = 19;
  final static int kNumberButtonWidth = 22;

  final static int kBottomButtonHeight = 21;

  final static int kButtonPadY = 1;
  final static int kButtonPadX = 0;

  /**
   * The transparent colour index of the bitmaps
   */
  private final static int kTransparentColor = 0x11;

  /**
   * Gray palette values
   */
  private final static int[] kPaletteValues =
  {
    0xFF, // 15
    0xEE, // 14
    0xDD, // 13
    0xCC, // 12
    0xBB, // 11
    0xAA, // 10
    0x99, // 9
    0x88, // 8
    0x77, // 7
    0x66, // 6
    0x55, // 5
    0x44, // 4
    0x33, // 3
    0x22, // 2
    0x11, // 1
    0x00, // 0
  };

  /**
   * Send the selected key to the listener.
   */
  private final void buttonSelected()
  {
    if (mSelection >= 0 && mListener != null)
        mListener.receiveEvent(new Event(mListener, 32822, 0, sSelectionCharMap[mSelection], null));
  }

  private final void buttonHeld()
  {
    // Holding is reported only for digits; if the listener handles it, the next release is not
    // also treated as a press.
    if (mListener != null && mSelection >= 0 &&
            sSelectionCharMap[mSelection] >= '0' &&
            sSelectionCharMap[mSelection] <= '9')
    {
        mIgnoreNextWidgetUp = mListener.receiveEvent(new Event(mListener,
                32823,
                0,
                sSelectionCharMap[mSelection], null));
    }
  }

  private static final void restoreClickSounds()
  {
    Meta.unmuteID(1879048212);
    Meta.unmuteID(1879048216);
  }

  static void suppressClickSounds()
  {
    Meta.muteID(1879048212);
    Meta.muteID(1879048216);
  }

  public final void clear(Pen p)
  {
  }

  /**
   * Set the currently hilited key.
   * @param inChar The char to highlight.  Other characters leave the selection unchanged.
   */
  public final void setSelection(char inChar)
  {
    // For example '0' maps to index 10 and '*' to 9, which is the bottom row layout.
    if (inChar >= '1' && inChar <= '9')
      mSelection = Character.getNumericValue(inChar) - 1;
    else if (inChar == '0')
      mSelection = 10;
    else if (inChar == '*')
      mSelection = 9;
    else if (inChar == '#')
      mSelection = 11;

    invalidate();
  }

  /* (non-Javadoc)
   * @see danger.ui.View#loseFocus()
   */
  public final void loseFocus()
  {
	restoreClickSounds();
	super.loseFocus();
  }

  public final boolean eventWidgetHeld(int which, Event inEvent)
  {
    if (which == -2)
    {
        buttonHeld();
        return true;
    }
    else
      return super.eventWidgetHeld(which, inEvent);
  }

  private boolean mIgnoreNextWidgetUp;

  public final boolean eventWidgetUp(int which, Event inEvent)
  {
    switch(which)
    {
        case -10:
    	    return false;

        case -2:
            if (mIgnoreNextWidgetUp)
            {
                mIgnoreNextWidgetUp = false;
            }
            else
                buttonSelected();
            return true;

        default:
          return super.eventWidgetUp(which, inEvent);
    }
  }

  /* Overrides
   * @see danger.ui.View#eventKeyUp(char, danger.app.Event)
   */
  public final boolean eventKeyUp(char key, Event event)
  {
	if (StringUtils.isActivateChar(key))
	{
		buttonSelected();
		return true;
	}
	else
		return false;
  }



  /**
   * Field defaults, set before the rest of construction.
   */
  private final void initFields()
  {
	mSelection = 0;
	mIgnoreNextWidgetUp = false;
  }

  DialPadBase(Listener listener)
  {
	initFields();

    initNumberBitmaps();

	// Subclasses must fill sNumberBitmaps in initNumberBitmaps, or this throws a
	// NullPointerException.
	kButtonMax = sNumberBitmaps.length - 1;

	mListener = listener;
	
	setAcceptFocus(true);
  }

	Listener mListener;
}
