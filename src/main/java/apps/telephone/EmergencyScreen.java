/*
 * Lists the emergency numbers read from a string array resource and dials the one the user picks.
 * Each "number;description" entry becomes a list item that sends kDialEmergencyNumber with the
 * number as its argument. receiveEvent hands that number to an EmergencyDialScreen, which is
 * created on first use, reused afterwards and given this screen's callback event. Back widgets
 * hide the screen and send the callback. The 'Q' shortcut shows an alert, and a
 * kEventFactoryResetOK event wipes user data and reboots.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.storage.StorageManager;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

//
// Lists the emergency numbers the user can dial.
//

final class EmergencyScreen extends BaseEmergencyScreen implements Resources, TelephoneEvents
{
  private static final int LEFT_MARGIN = 6;
  private static final int RIGHT_MARGIN = 6;

  private static final int kGroupboxLeftMargin = 6;
  private static final int kGroupboxTopMargin = 6;
  private static final int kGroupboxRightMargin = 6;
  private static final int kGroupboxBottomMargin = 4;

  private static final int kDialEmergencyNumber = 100;

   private TheListView mListView;

  private final Event mCallbackEvent;

  /**
   * Null until the first dial; later dials reuse the same screen.
   */
  private EmergencyDialScreen		mDialScreen;

  private final void layout()
  {
    int windowWidth = getWidth();
    int windowHeight = getHeight();

    // With a 240-pixel window this gives 228, boxWidth 216 and a list width of 204.
    int usableWidth = windowWidth - LEFT_MARGIN - RIGHT_MARGIN;
    int boxWidth = usableWidth - kGroupboxLeftMargin - kGroupboxRightMargin;

    ScrollView infoBox = new ScrollView();
    infoBox.setPosition(0, 0);
    // All content but the header title scrolls inside this view.
    infoBox.setActualSize(windowWidth, windowHeight);

    addChild(infoBox);
    infoBox.show();
    setFocusedChild(infoBox);

    ImageView theBitmap;
    TheGroupBox groupbox;

    // ---- add header

    theBitmap = new ImageView(Telephone.sMe.getBitmap(74));
    theBitmap.setPosition(0, 0);
    infoBox.addChild(theBitmap);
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
    // The title goes on the screen itself, not the scroll view, and is centred against the screen.
    addChild(theText);

    Layout.centerHorizontalInParent(theText, this);
    Layout.alignVertical(theText, theBitmap);

    theText.show();

    // ---- Emergency Dial List

    groupbox = new TheGroupBox();

    Layout.positionBelow(groupbox, theBitmap, 3);
    groupbox.setLeft(LEFT_MARGIN);
    groupbox.setWidth(usableWidth);
    groupbox.setHasBorder(false);
    groupbox.setBackgroundColor(mStyle.getFrameColor(true, false));

    infoBox.addChild(groupbox);
    groupbox.show();

    // first some explanatory text

    StaticTextBox infoBoxText = new StaticTextBox("");

    infoBoxText.setPosition(kGroupboxLeftMargin, 0);
    infoBoxText.setWidth(boxWidth);

    infoBoxText.setAcceptFocus(false);
    infoBoxText.setHasBorder(false);
    infoBoxText.setBackgroundColor(mStyle.getFrameColor(true, false));
    infoBoxText.setFont(sFont);
    infoBoxText.setAutoResize(true);
    infoBoxText.setText(Telephone.sMe.getString(254));

    groupbox.addChild(infoBoxText);
    infoBoxText.show();

    // now the list of emergency numbers
    int listBoxWidth = boxWidth-12;
    mListView = new TheListView();
    Layout.positionBelow(mListView, infoBoxText, 4);

    mListView.setLeft(12);
    mListView.setWidth(listBoxWidth);

    mListView.setFont(sBoldFont);

    mListView.setAcceptFocus(true);
    mListView.setHasBorder(true);

    // Filling the list first lets snapToChildren below size the group box around the list's final
    // height.
    initListView();

    groupbox.addChild(mListView);
    mListView.show();

    // Wraps the group box around its children with these margins on each side.
    groupbox.snapToChildren(kGroupboxLeftMargin, kGroupboxTopMargin, kGroupboxRightMargin, kGroupboxBottomMargin);
    groupbox.setAutoResize(true);

    infoBox.setFocusedChild(groupbox);
    groupbox.setFocusedChild(mListView);
  }

  // initialize the data in the list view
  //
  private final void initListView()
  {
    String emNums[];

    // Resizing is off during the bulk add and back on at the end; removeAllItems keeps repeated
    // calls from duplicating entries.
    mListView.autoResize(false);
    mListView.removeAllItems();
    emNums = Telephone.sMe.getStringArray(257);
    for (int i=0; emNums != null && i<emNums.length; i++)
      {
	// entries are "number;description"
	int semi = emNums[i].indexOf(';');
	// Skips entries with no semicolon, a leading semicolon or nothing after it. For example,
	// "112;Police" gives semi = 3, dial string "112" and item "112 - Police". A null array leaves
	// the list empty.
	if (semi > 0 && emNums[i].length() > semi+1) {
	  String dialString, listViewElement;
	  dialString = emNums[i].substring(0, semi);
	  listViewElement = dialString + " - " + emNums[i].substring(semi+1);
	  mListView.addItem(listViewElement, this,
			    kDialEmergencyNumber, 0,
			    dialString);
	}
      }
    mListView.autoResize(true);
  }

  //
  // dispatch outbound call to mDialScreen; create new one if necessary
  //
  private final void emergencyDial(String num)
  {
    if (mDialScreen == null)
      {
	mDialScreen = new EmergencyDialScreen(mCallbackEvent);
      }
    mDialScreen.dialNumber(num);
  }

  public final boolean blocksChooser()
  {
    return true;
  }

  public final boolean receiveEvent(Event ev)
  {
    switch (ev.type)
      {
      case kDialEmergencyNumber:
	{
	  // start an outgoing call
	  String num = (String)ev.argument;
	  // The argument is the dialString passed to addItem for the chosen row.
	  emergencyDial(num);
	}
	return true;

	// reset to factory defaults

      case kEventFactoryResetOK:
	resetToFactoryDefaults();
	return true;
      default:
	return super.receiveEvent(ev);

      }
  }

  public final boolean eventWidgetUp(int inWhichWidget, Event event)
  {
    switch (inWhichWidget)
      {
      default:
	return super.eventWidgetUp(inWhichWidget, event);

	// they hit back - hide the screen

      case -20:
      // Both widgets close the screen and send a copy of the callback event when one was given.
      case -3:
	hide();

	if (mCallbackEvent!=null)
	  {
	    new Event(mCallbackEvent).sendToTarget();
	  }

	return true;

      case -9:
	// Consumed after playing a sound so the base class does not act on it.
	Meta.play(1879048194);

	return true;
      }
  }

  /**
   * *** Handles key/scroll-wheel shortcuts
   *
   * @param key		key character or scroll-wheel identifier
   * @param event EvtShortcut event
   */
  public final boolean eventShortcut(char key, Event event)
  {
    switch (key)
      {
	// factory reset

      case 'Q':
	// The alert gets this screen as its listener; other keys return false so they are not
	// consumed.
	Telephone.sMe.getAlert(201, this).show();
	return true;

      default:
	break;
      }
    return false;
  }

  // Wipes user data and reboots.

  private static final void resetToFactoryDefaults()
  {
    // The reboot call comes last because nothing after it is expected to run.
    StorageManager.setSafeMode(false);
    Settings.clearToFactoryDefaults();
    SysApp.clearUserDataAndReboot();
  }

  // When shown, set the new, active secondary window.

  public final void show()
  {
    super.show();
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

  public EmergencyScreen()
  {
    // No callback event, so closing the screen or ending a call sends nothing.
    this(null);
  }

  public EmergencyScreen(Event bc)
  {
    mCallbackEvent = bc;
    layout();
  }
}
