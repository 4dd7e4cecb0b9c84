/*
 * Places one emergency call and shows its progress in a full-screen window. dialNumber asks
 * PhoneController for a CallInfo, registers for its change events and starts a 250 ms timer. Each
 * timer tick and each change event rewrites the status line through updateStatus. When the call
 * info reports state 4, the screen unregisters, hides itself and sends a copy of the callback
 * event. mCallInfo is null until dialNumber runs, so updateStatus, hangup and callInfoChanged all
 * assume a call has been dialed first.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;

//
// An easy interface for initiating an outbound emergency call.
//

final class EmergencyDialScreen extends BaseEmergencyScreen
  implements Resources
{
  // Shows the progress of a call.

  private StaticTextBox mStatusTextBox;

  /**
   * Null from construction until dialNumber; each dialNumber call replaces it with the new call's
   * info.
   */
  private CallInfo mCallInfo;

  /**
   * May be null, in which case nothing is sent when the call ends.
   */
  private final Event	mCallbackEvent;

  // Timer to update various things during a call

  private final Timer mCallTimerUpdate;

  /**
   * Shown on the second status line next to the fixed suffix string.
   */
  private String mEmergencyNumber;

  /**
   * Also used to centre the icon and the end button vertically, e.g. a 19-pixel icon gets y = (29
   * - 19) / 2 = 5.
   */
  private static final int kStatusGroupBoxHeight = 29;

  private static final int kGroupboxLeftMargin = 10;
  private static final int kGroupboxRightMargin = 10;

  private static final int kMsg_End = 1;
  private static final int kMsg_CallInfoChanged = 2;

  /**
   * Builds the header, a status strip with icon, text and end button, and an info box with two
   * text blocks around a pair of bitmaps. mStatusTextBox must exist before updateStatus runs; the
   * constructor guarantees this by calling layout before dialNumber can be called.
   */
  private final void layout()
  {
    int windowWidth = getWidth();
    int windowHeight = getHeight();

    ImageView theBitmap;
    GroupBox groupbox;
    ImageView theImage;

    // ---- add header

    theBitmap = new ImageView(Telephone.sMe.getBitmap(74));
    theBitmap.setPosition(0, 0);
    addChild(theBitmap);
    theBitmap.show();

    // Header title

    StaticText theText =
      new StaticText(Telephone.sMe.getString(213));
    theText.setFont(Font.findBoldSystemFont());
    theText.setStyleColor(6, 0xffffff);
    theText.setBackgroundColor(0);
    theText.setAlignment(2);
    theText.setWidth(theText.getWidth()+10);
    theText.setHeight(theBitmap.getHeight());
    addChild(theText);

    Layout.centerHorizontalInParent(theText, this);
    Layout.alignVertical(theText, theBitmap);

    theText.show();

    // ---- Status box

    groupbox = new TheGroupBox();
    Layout.positionBelow(groupbox, theBitmap, 3);
    groupbox.setLeft(0);

    groupbox.setSize(windowWidth, kStatusGroupBoxHeight);
    groupbox.setHasBorder(false);
    groupbox.setBackgroundColor(mStyle.getFrameColor(true, false));

    addChild(groupbox);
    groupbox.show();

    final int GAP = 6; // the gap between the status icon and the status text
    final int GLOBE_LEFT_MARGIN = 9;  // margin between icon and left edge
    final int GLOBE_TOP_MARGIN = 3;  // margin between status text and top
    final int WHOLETOWER_RIGHT_MARGIN = 1;
    final int GLOBE_BOTTOM_MARGIN = 3;

    theImage = new ImageView(Telephone.sMe.getBitmap(72));
    int y = (kStatusGroupBoxHeight - theImage.getHeight())/2;
    theImage.setPosition(GLOBE_LEFT_MARGIN, y);
    groupbox.addChild(theImage);
    theImage.show();

    Button endCallButton = new Button(Telephone.sMe.getBitmap(71),
				      Telephone.sMe.getString(82));
    y = (kStatusGroupBoxHeight - endCallButton.getHeight()) / 2;
    endCallButton.setTop(y);
    endCallButton.setRight(windowWidth - WHOLETOWER_RIGHT_MARGIN);

    // The button posts kMsg_End to this screen, which hangs up exactly as widget -14 does.
    endCallButton.setEvent(this, kMsg_End);
    groupbox.addChild(endCallButton);
    endCallButton.show();

    // StaticTextBox showing call state and number

    int statusWidth = windowWidth - GLOBE_LEFT_MARGIN
      - theImage.getWidth() - GAP * 2 - endCallButton.getWidth()
      - WHOLETOWER_RIGHT_MARGIN;

    mStatusTextBox = new StaticTextBox("");

    Layout.positionToRight(mStatusTextBox, theImage, GAP);
    mStatusTextBox.setTop(GLOBE_TOP_MARGIN);
    mStatusTextBox.setWidth(statusWidth);
    // 29 - 3 - 3 = 23 pixels of text height inside the strip.
    mStatusTextBox.setHeight(kStatusGroupBoxHeight - GLOBE_TOP_MARGIN
				- GLOBE_BOTTOM_MARGIN);

    mStatusTextBox.setAcceptFocus(false);
    mStatusTextBox.setHasBorder(false);

    mStatusTextBox.setBackgroundColor(mStyle.getFrameColor(true, false));

    mStatusTextBox.setFont(sBoldFont);
    mStatusTextBox.setAutoResize(false);

    groupbox.addChild(mStatusTextBox);
    mStatusTextBox.show();


    // ---- Info Box ----

    GroupBox infobox = new GroupBox();

    Layout.positionBelow(infobox, groupbox, 3);
    infobox.setLeft(0);
    // Subtracts the status strip height and its 3-pixel gap from the window height.
    infobox.setSize(windowWidth, windowHeight - 14 - kStatusGroupBoxHeight - 3);
    infobox.setHasBorder(false);

    infobox.setAcceptFocus(false);

    addChild(infobox);
    infobox.show();

    int boxWidth = windowWidth - kGroupboxLeftMargin - kGroupboxRightMargin;
    StaticTextBox infoBoxText = new StaticTextBox("");

    infoBoxText.setPosition(kGroupboxLeftMargin, 0);
    infoBoxText.setWidth(boxWidth);

    infoBoxText.setAcceptFocus(false);
    infoBoxText.setHasBorder(false);
    infoBoxText.setFont(sBoldFont);
    infoBoxText.setAutoResize(true);
    infoBoxText.setText(Telephone.sMe.getString(255));

    infobox.addChild(infoBoxText);
    infoBoxText.show();


    // ---- Emergency speak instructions

    Bitmap speakIntoDevice = Telephone.sMe.getBitmap(76);
    Bitmap usingHeadset = Telephone.sMe.getBitmap(75);

    int spacing = 10;
    int total = speakIntoDevice.getWidth() + usingHeadset.getWidth()
	+ spacing;
    // Centres the two bitmaps as a pair, e.g. widths 100 and 80 with 10 spacing give total 190 and
    // a left edge of (240 - 190) / 2 = 25.
    int speakIntoDeviceLeft = (windowWidth - total) / 2;

    theBitmap = new ImageView(speakIntoDevice);
    Layout.positionBelow(theBitmap, infoBoxText, 3);
    theBitmap.setLeft(speakIntoDeviceLeft);
    infobox.addChild(theBitmap);

    theBitmap.show();

    theImage = new ImageView(usingHeadset);
    Layout.alignVertical(theImage, theBitmap);
    Layout.positionToRight(theImage, theBitmap, spacing);
    infobox.addChild(theImage);

    theImage.show();

    // The variable is reused; the first text box stays a child of infobox.
    infoBoxText = new StaticTextBox("");
    Layout.positionBelow(infoBoxText, theBitmap, 3);
    infoBoxText.setLeft(kGroupboxLeftMargin);
    infoBoxText.setWidth(boxWidth);
    infoBoxText.setAcceptFocus(false);
    infoBoxText.setHasBorder(false);
    infoBoxText.setFont(sBoldFont);
    infoBoxText.setAutoResize(true);
    infoBoxText.setText(Telephone.sMe.getString(256));

    infobox.addChild(infoBoxText);
    infoBoxText.show();

    // ---- end

    setFocusedChild(groupbox);
  }

  //
  // initiate an outbound call
  //
  final void dialNumber(String emergencyNumber)
  {
    // Registration comes before the first updateStatus and before the timer starts, so no change
    // event is missed while the status is drawn.
    mEmergencyNumber = emergencyNumber;

    DEBUG.p("EmergencyScreen - dialing "+mEmergencyNumber);
    mCallInfo = PhoneController.getInstance().initiateCall(emergencyNumber);
    mCallInfo.registerForChangedEvent(this, kMsg_CallInfoChanged);
    updateStatus();
    show();
    mCallTimerUpdate.start();
  }

  //
  // Show the current call status
  //
  private final void updateStatus()
  {
    String s;

    // In state 1 a fixed string is shown instead of the call duration; any other state shows the
    // elapsed time.
    if (mCallInfo.inCallState(1))
      {
	s = Telephone.sMe.getString(154);
      }
    else
      {
	s = mCallInfo.getDurationAsString();
      }

    // Second line is the number, " - " and a fixed string, e.g. "112 - " followed by resource
    // string 253.
    s = s + '\n';
    s = s + mEmergencyNumber + " - " + Telephone.sMe.getString(253);

    mStatusTextBox.setText(s);
  }

  public final boolean receiveEvent(Event e)
  {
    switch (e.type)
      {

      // Fired by the 250 ms timer built in the constructor, so the duration text refreshes while
      // the call runs.
      case -26: // timer fired
	updateStatus();
	return true;

      case kMsg_End:

	// Only hangs up and stops the timer; the screen hides later, when the change event reports
	// state 4.
	mCallInfo.hangup();
	mCallTimerUpdate.stop();
	return true;

      case kMsg_CallInfoChanged:
	callInfoChanged();
	return true;

      default:
	return super.receiveEvent(e);
      }
  }

  public final boolean eventWidgetUp(int inWhichWidget, Event event)
  {
    switch (inWhichWidget)
      {
      default:
	return super.eventWidgetUp(inWhichWidget, event);

      // Consumed here after playing a sound, so the base class never sees this widget.
      case -9:
	Meta.play(1879048194);
	return true;

	// End the call

      case -14:
	mCallInfo.hangup();

	mCallTimerUpdate.stop();
	return true;
      }
  }

  // This screen handles the Send button.
  public final boolean wantsSendButton()
  {
    return true;
  }

  // This screen handles the End button.
  public final boolean wantsEndButton()
  {
    return true;
  }

  private final void callInfoChanged()
  {
    // State 4 ends the screen; every other change just refreshes the status line.
    if (mCallInfo.inCallState(4) )
      {
	mCallInfo.unregisterForChangedEvent(this);
	hide();

	if (mCallbackEvent!=null)
	  {
	    // Sends a new Event built from the stored one rather than the stored event itself.
	    new Event(mCallbackEvent).sendToTarget();
 	  }
      }
    else
      {
	updateStatus();
      }
  }

  public final boolean blocksChooser()
  {
    return true;
  }

  // When shown, set the new, active secondary window.

  public final void show()
  {
    super.show();
    // Keeps WindowController's notion of the active secondary window in step with visibility.
    WindowController.sMe.onSecondaryWindowShow();
  }

  // When hidden, set the primary window as active.

  public final void hide()
  {
    super.hide();
    WindowController.sMe.onSecondaryWindowHide(this);
  }

  // When activated, set the new, active secondary window.

  public final void onScreenWindowActivate()
  {
    super.onScreenWindowActivate();
    WindowController.sMe.setActiveSecondaryWindow(this);
  }

  private final void resetCallInfo()
  {
    mCallInfo = null;
  }

  EmergencyDialScreen(Event callbackEvent)
  {
    resetCallInfo();
    mCallbackEvent = callbackEvent;
    // Timer events come back to this screen as type -26.
    mCallTimerUpdate = new Timer(250, true, this, null);
    // Called before layout, which sizes every view from getWidth and getHeight.
    setFullScreen(true);
    layout();
  }
}
