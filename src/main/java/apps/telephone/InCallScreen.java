/*
 * Runs the in-call window of the telephone application. It shows the active call or the rows of a
 * conference, one header picked from seven, footer buttons, a rotating status icon and a dial pad.
 * It turns keys, widget presses and posted events into DTMF digits, call actions and mode changes.
 * Call state lives in WindowController.sMe (primary and secondary calls, the dial pad preference,
 * the failed-call flag), and update() reads it to recompute every visible piece, so it is called
 * after each change. onDecoded must run before update because it fills every view field. The dial
 * pad is reached through FakeDialPad, and typed keys build two parallel buffers shown in three
 * text fields.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.PhoneUtils;
import danger.lock.SystemLockManager;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MultiModeButton;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A single screen instance, loaded from resources and reached through getInstance; it listens for
 * two system events and the telephone call tick, all handled in receiveEvent.
 */
final public class InCallScreen extends ScreenWindow implements Resources, TelephoneEvents
{
	/**
	 * Fetches screen resource 312 from Telephone's resources on the first call and caches it in
	 * sMe, so later calls return the same window; Telephone.sMe must already be set.
	 */
	static final InCallScreen getInstance() { 
		if (sMe == null) {
			sMe = (InCallScreen)Telephone.sMe.getResources().getScreen(312);
		}
		return sMe;
	}
	/**
	 * Cached instance; null until getInstance first runs.
	 */
	static InCallScreen sMe;
	
    /**
     * FakeDialPad creates, selects and updates its DialPad only while this is set; with it true,
     * mCurDialPad is mDialPadU after construction.
     */
    private static final boolean kDialPadHack = true;

    private static final Font mBoldFont = Font.findBoldSystemFont();
    private static final Font mItalicFont = Font.findItalicSystemFont();
    
    /**
     * Fill colour for the whole window and for the three dial pad output fields, so the fields
     * blend into the background.
     */
    private static final int BACKGROUND_COLOR = 0x00D4F4FF;
    /**
     * Border colour given to the Resume, Redial and End footer buttons in onDecoded.
     */
    private static final int BUTTON_BORDER_COLOR = 0x007A7FD5;
    
    /**
     * Length in milliseconds of the timer started each time the busy hang-up tone is replayed in
     * updateCallFailedTone.
     */
    static final int BUSY_TONE_DURATION = 8000; // ms
    /**
     * Identifier passed to the busy-tone Timer along with this screen as its target.
     */
    private static final int BUSY_TONE_TIMER = 1;
    
	/**
	 * Position in the screen's child list at which FakeDialPad inserts its DialPad.
	 */
	private static final int DIALPAD_CHILD_INDEX = 6;
	/**
	 * Offsets of the dial pad from its sidebar's top and from the window's left edge; used both
	 * when placing the DialPad and when painting it.
	 */
	private static final int DIALPAD_MARGIN_TOP = 8;
	private static final int DIALPAD_MARGIN_LEFT = 2;
	/**
	 * Pixels taken off each output field's width before its text is truncated to fit.
	 */
	private static final int DIALPAD_OUTPUT_MARGIN = 10;
	
	/**
	 * Minimum milliseconds between two status icon changes in updateStatus, unless the set of
	 * active status bits changes.
	 */
	private static final int DISPLAY_STATUS_FREQUENCY = 1000;
	 
	/**
	 * Number of row items in the conference view; rows past the last conference line are hidden.
	 */
	private static final int MAX_CONFERENCE_CALL_LINES = 5;
	
	/**
	 * When a '#' completes this sequence at the end of the numeric buffer, processDialPadKey hands
	 * it to MMIFunctions and clears the buffers.
	 */
	private static final String MMI_DTMF_COMMAND_SEQUENCE = "*#06#";
	 
    /**
     * Event type given to registerForCallTick; each tick refreshes the call timers and rotates the
     * status icon.
     */
    private static final int EVENT_CALL_TICK = 15;
    
	/**
	 * Event codes for the developer menu built in eventShortcut.
	 */
	private final static int
		kEventDebugDumpStates = 34,
		kEventDebugShowAudioParam = 4;

	/**
	 * Posted with Event.what holding the conference line index whose context menu should open.
	 */
	final static int kEventShowContextMenu = 30;
	/**
	 * Context menu actions; separate and hang-up carry the chosen CallInfo as Event.argument,
	 * end-all carries none.
	 */
	private final static int kEventSeparateLine = 31, kEventHangupLine = 32, kEventEndAllCalls = 33;
	
	//initialization
	public InCallScreen()
	{
		super();
		// Buffers must start as empty strings: appending a char to a null String in Java yields
		// text beginning with "null".
		initDefaults();
		// Both registered event types are handled in receiveEvent; one refreshes footer buttons
		// and focus, the other runs a full update.
		Application.registerForEvent(this, -116);
		Application.registerForEvent(this, -33);
		Telephone.sMe.registerForCallTick(this, EVENT_CALL_TICK);
		mDebugMenu = new Menu("");
		addChild(mDebugMenu);
	}
	
	/**
	 * onDecoded
	 */
	public final void onDecoded()
	{
		// Runs after the screen resource is decoded; every view field used by the rest of the
		// class is looked up here.
		WindowController windowController = WindowController.getInstance();

		mHeader_ToggleKeyboard = (Container)getChildWithID(INCALL_HEADER_KEYBOARD);
		// Default header until update chooses one from the call state.
		mCurrentHeader = mHeader_ToggleKeyboard;
		mImage_ToggleKeyboardQWERTY = (ImageView)mHeader_ToggleKeyboard.getChildWithID(HEADER_IMAGE_QWERTY);
		mImage_ToggleKeyboardDialPad = (ImageView)mHeader_ToggleKeyboard.getChildWithID(HEADER_IMAGE_DIALPAD);
 		mHeader_ToggleKeyboardShort = (Container)getChildWithID(INCALL_HEADER_KEYBOARD_SHORT);
 		mHeader_OnHold = (Container)getChildWithID(INCALL_HEADER_ON_HOLD);
 		mHeader_OnHold_Name = (StaticText)mHeader_OnHold.getChildWithID(HEADER_ON_HOLD_NAME);
 		mHeader_OnHold_Time = (StaticText)mHeader_OnHold.getChildWithID(HEADER_ON_HOLD_TIME);
		mHeader_OnHoldConference = (Container)getChildWithID(INCALL_HEADER_ON_HOLD_CONFERENCE);
 		((GroovyButton)getDescendantWithID(HEADER_ON_HOLD_SWAP)).setHasLeftAngledCorner(false);
 		((GroovyButton)getDescendantWithID(HEADER_ON_HOLD_CONFERENCE_SWAP)).setHasLeftAngledCorner(false);
		// These headers sit deeper in the tree than direct children, hence the descendant lookup.
		mHeader_ConnectingOpen = (Container)getDescendantWithID(INCALL_HEADER_CONNECT_OPEN);
		mHeader_ConnectingClosed = (Container)getDescendantWithID(INCALL_HEADER_CONNECT_CLOSED);
 		mHeader_VoicemailHints = (Container)getDescendantWithID(INCALL_HEADER_VOICEMAIL_HINTS);

 		mSidebar_DialPad = (Container)getChildWithID(TELEPHONE_DIALPAD_SIDEBAR_A);
 		mLabel_ToggleKeyboard1 = (StaticText)getDescendantWithID(HEADER_TEXT_1);
 		mLabel_ToggleKeyboard2 = (StaticText)getDescendantWithID(HEADER_TEXT_2);
 		mLabel_ToggleKeyboard3 = (StaticText)getDescendantWithID(HEADER_TEXT_3);
 		mSidebar_DialPad_B = (Container)getChildWithID(TELEPHONE_DIALPAD_SIDEBAR_B);

		// Dial pad and speakerphone buttons report to WindowController, not to this screen.
		mButton_DialPad = (MultiModeButton)getChildWithID(TELEPHONE_INCALL_DIALPAD_BUTTON);
		mButton_DialPad.setEventListener(windowController);
		mButton_Speakerphone = (MultiModeButton)getChildWithID(TELEPHONE_INCALL_ROUTING_BUTTON);
		mButton_Speakerphone.setEventListener(windowController);
		mButton_Unlock = (Button)getDescendantWithID(INCALL_BUTTON_UNLOCK);
		mButton_Resume = (GroovyButton)getChildWithID(INCALL_BUTTON_1);
		mButton_Resume.setHasTopBorder(true);
		mButton_Resume.setBorderColor(BUTTON_BORDER_COLOR);
		mButton_Redial = (GroovyButton)getChildWithID(INCALL_BUTTON_2);
		mButton_Redial.setHasTopBorder(true);
		mButton_Redial.setBorderColor(BUTTON_BORDER_COLOR);
		mButton_End = (GroovyButton)getChildWithID(INCALL_BUTTON_3);
		mButton_End.setHasTopBorder(true);
		mButton_End.setBorderColor(BUTTON_BORDER_COLOR);
		// Placed after the buttons are fetched: Redial and Resume are laid out to the left of End.
		layoutFooterButtons();

		mView_VoicemailHints = (Container)getChildWithID(INCALL_VIEW_VOICEMAIL_HINTS);
		// Hidden until update finds a voicemail call with hints enabled.
		mView_VoicemailHints.setVisible(false);
		GroupBox voicemailGroupBox = (GroupBox)getDescendantWithID(INCALL_ALERT_VOICEMAIL_BOX);
		voicemailGroupBox.setStyleFrameColor(16764006);

		mView_CallInfo = (Container)getChildWithID(INCALL_VIEW_CALL_INFO);
		mCallInfo_Icon = (ImageView)mView_CallInfo.getChildWithID(INCALL_INFO_ICON);
		mCallInfo_Name = (StaticText)mView_CallInfo.getChildWithID(INCALL_INFO_NAME);
		mCallInfo_SpeedDialView = (SpeedDialView)getDescendantWithID(INCALL_INFO_SPEEDDIAL);
		
		//dialpad showing
		mCallInfo_DialPadOutput = (EditText)mView_CallInfo.getChildWithID(INCALL_DIANPAD_OUTPUT);
		mCallInfo_DialPadOutput.setBackgroundColor(BACKGROUND_COLOR);
		mCallInfo_DialPadNumericOutput = (EditText)mView_CallInfo.getChildWithID(INCALL_DIANPAD_NUMERICOUTPUT);
		mCallInfo_DialPadNumericOutput.setBackgroundColor(BACKGROUND_COLOR);
		mCallInfo_DialPadAlphaOutput = (EditText)mView_CallInfo.getChildWithID(INCALL_DIANPAD_ALPHAOUTPUT);
		mCallInfo_DialPadAlphaOutput.setBackgroundColor(BACKGROUND_COLOR);
		
		//single call normal mode
		mCallInfo_Number = (StaticText)mView_CallInfo.getChildWithID(INCALL_INFO_NUMBER);
		mCallInfo_NumberType = (StaticText)mView_CallInfo.getChildWithID(INCALL_INFO_NUMBER_TYPE);
		mCallInfo_Time = (StaticText)mView_CallInfo.getChildWithID(INCALL_INFO_TIME);
		// The single-call status view is current until showInfoView switches to the conference
		// one.
		mCallInfo_Status = (InCallScreenStatus)getDescendantWithID(INCALL_INFO_STATUS);
		mCurrentStatusView = mCallInfo_Status;
		
		mView_ConferenceCallInfo = (Container)getChildWithID(INCALL_VIEW_CALL_CONFERENCE_CALL_INFO);

		mConferenceCallInfo_Status = (InCallScreenStatus)getDescendantWithID(CONFERENCE_CALL_INFO_STATUS);
		mConferenceCallInfo_Status.setJustification(1);

		// A fresh child ID is reserved for the DialPad; the focus traversal code also uses it to
		// point the speakerphone button at the pad.
		mDialPadID = incrementMaxChildID();
		// Must follow the sidebar lookup, since the FakeDialPad constructor reads
		// mSidebar_DialPad's top.
		mDialPad = new FakeDialPad(this, mDialPadID);
		// Rebuilt each time a conference row's context menu opens.
		mContextMenu = new Menu(null, false);
		addChild(mContextMenu);

	}
	
	/**
	 * eventShortcut
	 */
	 public final boolean eventShortcut(char inKey, Event inEvent)
	 {
		 // Shift-X opens the developer menu unless the "external" option is set; items are rebuilt
		 // on each press, and the audio item appears only when the radio reports feature 11.
		 if (inKey == 'X' && !Config.hasOption("external")) { //non-external so show developer menu
			 mDebugMenu.removeAllItems();
				if (Hardware.getPhoneInterface().doesRadioSupportFeature(11)) {
					mDebugMenu.addItem("Adjust Audio Params", kEventDebugShowAudioParam, 0, null, this);
				}
				mDebugMenu.addItem("Dump States", kEventDebugDumpStates, 0, null, this);
			mDebugMenu.enterMenu();
			return true;
		}
		return super.eventShortcut(inKey, inEvent);
	 }

	/**
	 * eventKeyDown
	 */
	public final boolean eventKeyDown(char inChar, Event inEvent)
	{
		// Return goes to the superclass; every other key is mapped to a dial controller key and
		// from there to a digit.
		boolean success = false;

		if (inChar == '\r') {
			success = super.eventKeyDown(inChar, inEvent);
		} else {
			int dcKey = DialController.eventToDCKey(inEvent);
			char visibleChar = DialController.DCKeyToChar(dcKey);
			char num = 0;
			// Dereferences the primary call, so a primary call must exist while this window
			// receives keys; during a conference keys map straight to digits and space and
			// backspace get no special handling.
			if (WindowController.sMe.mPrimaryCall.isMultiParty()) {
				num = DialController.DCKeyToNumeric(dcKey);
			} else {
				// Space toggles the dial pad and backspace removes the last typed key, both only
				// for a single call.
				if (inChar == ' ') {
					toggleDialPad();
					success = true;
				} else if (inChar == '\b') {
					deleteFromDialPadOutput();
					update();
					success = true;
				} else if (getDialPadVisible() && !WindowController.sMe.forceNumLockInCall()) {
					num = PhoneUtils.convertCharToNumber(DialController.DCKeyToChar(dcKey));
					// alpha only
					if (num == 0) {
						num = DialController.DCKeyToNumeric(dcKey);
						visibleChar = num;
					}
				} else {
					num = DialController.DCKeyToNumeric(dcKey);
				}
			}
			// Any non-zero digit is dialled and echoed; otherwise, if nothing handled the key, a
			// Meta sound is played.
			if (num != 0) {
				processDialPadKey(visibleChar, num);
				success = true;
			} else {
				if (!success) {
					Meta.play(1879048194);
				}
			}
		}

		return success;
	}

	/**
	 * eventKeyRepeat
	 * a key repeat is always handled (could have been from a different window),
	 * so we always return true.
	 */
	public final boolean eventKeyRepeat(char inChar, Event inEvent)
	{
		return true;
	}

	/**
	 * eventWidgetUp
	 */
	public final boolean eventWidgetUp(int inWhichWidget, Event inEventData)
	{
		// Widget codes not listed here go to the superclass; listed ones are always reported as
		// handled.
		boolean result = true;

		switch (inWhichWidget) {
			case -18:
				// Speakerphone toggles only when the right-shoulder setting is on and the button
				// is enabled.
				if (Telephone.getSettingRightShoulderSpeakerphone() && mButton_Speakerphone.isEnabled()) {
					WindowController.toggleSpeakerPhoneOn();
				}
				break;
			case -17:
				if (Telephone.getSettingLeftShoulderMute()) {
					WindowController.toggleMuteState();
				}
				break;
			case -14:
				WindowController.getInstance().endPrimary();
				break;
			case -13:
				// After a failed call this widget redials; otherwise typed digits are placed as a
				// call or in-call MMI and the buffers cleared, and with no digits it enters
				// new-call mode when a new call is allowed.
				if (mCallFailed) {
					redialPrimary();
				} else {
					if (mDialPadNumericOutputBuffer != null && mDialPadNumericOutputBuffer.length() > 0) {
						PhoneController.getInstance().initiateCallOrInCallMMI(mDialPadNumericOutputBuffer);
						clearDialPadOutputBuffer();
						update();
					} else {
						if (PhoneController.getInstance().canMakeNewCall()) {
							WindowController.getInstance().setNewCallMode();
						}
					}
				}
				break;
			case -20:
			case -3:
				// Leaving for the launcher is refused in one-shot mode or under the privacy lock,
				// the same conditions that make blocksChooser true.
				if (!WindowController.sMe.inOneShotMode() && !SystemLockManager.inPrivacyLockedSystemLock()) {
					Telephone.sMe.returnToLauncher();
				}
				break;
			default:
				result = super.eventWidgetUp(inWhichWidget, inEventData);
				break;
		}

		return result;
	}

	/**
	 * receiveEvent
	 */
	public final boolean receiveEvent(Event inEvent)
	{
		// Dispatches system, timer, menu and button events; any type not matched falls to the
		// superclass.
		WindowController windowController = WindowController.sMe;
		boolean success = false;

		switch (inEvent.type) {
			case -116:
				updateFooterButtons();
				setDefaultFocusIfNecessary();
				((FakeDialPad)mDialPad).update();
				invalidate();
				success = true;
				break;
			case -33:
				update();
				((FakeDialPad)mDialPad).update();
				invalidate();
				success = true;
				break;
			case -26:
				// Ends the primary call only when the event data is 1 and the failed-call tone is
				// still playing.
				if (inEvent.data == 1 && !Meta.isDone(mCallFailedTone)) {
					WindowController.getInstance().endPrimary();
				}
				success = true;
				break;
			case kEventDebugShowAudioParam:
				PhoneAudioWindow.display();
				success = true;
				break;
			case kEventSeparateLine:
				success = true;
				((CallInfo)inEvent.argument).resume();
				break;
			case kEventHangupLine:
				success = true;
				((CallInfo)inEvent.argument).hangup();
				break;
			case EVENT_CALL_TICK:
				updateCallTimers();
				updateStatus();
				success = true;
				break;
			case kEventShowContextMenu:
				showInCallScreenContextMenu(inEvent.what);
				success = true;
				break;
			case kEventEndAllCalls:
				endAllCalls();
				success = true;
				break;
			case kEventSwitchCall:
				// A primary call in state 4 completes its terminate-cause display; otherwise the
				// held secondary call is resumed, which swaps the two.
				if (windowController.mPrimaryCall != null && windowController.mPrimaryCall.inCallState(4)) {
					windowController.completeInCallScreenTerminateCause();
				} else if (windowController.mSecondaryCall != null) {
					windowController.mSecondaryCall.resume();	//swap 
				}
				success = true;
				break;
			case kEventEnd:
				windowController.endPrimary();
				success = true;
				break;
			case kEventResumePrimary:
				if (windowController.mPrimaryCall != null) {
					windowController.mPrimaryCall.resume();
					// The call waiting tone stops once the primary call is resumed.
					CallWaitingTonePlayer.stop();
				}
				success = true;
				break;
			case kEventRedialCall:
				redialPrimary();
				success = true;
				break;
			case kEventUnlock:
				SystemLockManager.enterPrivacyUnlockFromApplication(
					Application.getCurrentApp().getClass().getName());
				success = true;
				break;

			case kEvent_DialPadKeyDown:
				// Dial pad key events carry the character in Event.data, used both as typed and
				// converted.
				processDialPadKey((char)inEvent.data, (char)inEvent.data);
				success = true;
				break;

			case kEventDebugDumpStates:
				WindowController.sMe.debugDumpStates();
				PhoneController.sMe.debugDumpStates();
				success = true;
				break;
		}

		if (!success) {
			success = super.receiveEvent(inEvent);
		}

		return success;
	}

	/**
	 * paint
	 */
	public final void paint(Pen inPen)
	{
		((FakeDialPad)mDialPad).update();
		// Background first, then sidebars, then children, and the dial pad last so it draws above
		// everything else.
		inPen.setColor(BACKGROUND_COLOR);
		inPen.fillRect(getBounds());

		int top = 0;
		// Each visible sidebar is painted in its own coordinates by shifting the pen to its top
		// and shifting back.
		if (mSidebar_DialPad.isVisible()) {
			top = mSidebar_DialPad.getTop();
			inPen.offset(0, top);
			mSidebar_DialPad.paint(inPen);
			inPen.offset(0, -top);
		}

		if (mSidebar_DialPad_B.isVisible()) {
			top = mSidebar_DialPad_B.getTop();
			inPen.offset(0, top);
			mSidebar_DialPad_B.paint(inPen);
			inPen.offset(0, -top);
		}

		paintChildren(inPen);

		// The pad sits DIALPAD_MARGIN_LEFT right and DIALPAD_MARGIN_TOP below the sidebar top read
		// above; the pen offset is undone so later painting is unaffected.
		if (mSidebar_DialPad.isVisible()) {
			inPen.offset(DIALPAD_MARGIN_LEFT, top + DIALPAD_MARGIN_TOP);
			mDialPad.paint(inPen);
			inPen.offset(-DIALPAD_MARGIN_LEFT, -(top + DIALPAD_MARGIN_TOP));
		}

		if (mSidebar_DialPad_B.isVisible()) {
			inPen.offset(DIALPAD_MARGIN_LEFT, top + DIALPAD_MARGIN_TOP);
			mDialPad.paint(inPen);
			inPen.offset(-DIALPAD_MARGIN_LEFT, -(top + DIALPAD_MARGIN_TOP));
		}
	}

	
	//window show/hide
	
	public final void onActivate()
	{
		// Refreshes from call state and switches the keyboard overlay while the window is active.
		update();
		updateBacklightState();
		KeyboardManager.setActiveOverlay(KeyboardManager.OVERLAY_PHONECHOP);
	}

	public final void onDeactivate()
	{
		// The overlay is left in place while an incoming call alert is posted.
		Telephone.setBacklightModeNormal();
		if (!IncomingCallAlert.sAlertPosted) {
			KeyboardManager.setActiveOverlay(null);
		}
		WindowController windowController = WindowController.sMe;
		// A primary call still in state 4 when the window goes away gets its terminate-cause
		// display completed here.
		if (windowController.mPrimaryCall != null && windowController.mPrimaryCall.inCallState(4)) {
			System.err.println("onDeactivate: calling completeCallTerminated");
			windowController.completeInCallScreenTerminateCause();
		}
	}

	public final void hide()
	{
		// Stops a failed-call tone; voice activity ends only when no call is in progress, so
		// hiding during another call keeps audio routed.
		super.hide();
		if (mCallFailedTone != 0) {
			Meta.stop(mCallFailedTone);
			mCallFailedTone = 0;

			if (PhoneController.sMe.getCountInProgressCalls() == 0) {
				DEBUG.p("Calling EndVoiceActivity from hide()");
				AudioRouteController.sMe.endVoiceActivity();
			}
		}
	}

	/**
	 * adjustActionMenuState
	 */
	public final void adjustActionMenuState(Menu inActionMenu)
	{
		// Action menu contents are shared with other telephone windows through WindowController.
		WindowController.sMe.commonAdjustActionMenuState(inActionMenu, this);
	}

	/**
	 * wantsSendButton
	 */
	public final boolean wantsSendButton()
	{
		return true;
	}

	/**
	 * wantsEndButton
	 */
	public final boolean wantsEndButton()
	{
		return true;
	}

	/**
	 * blocksChooser
	 */
	public final boolean blocksChooser()
	{
		// Blocks the chooser in one-shot mode or under the privacy lock.
		return WindowController.sMe.inOneShotMode() || SystemLockManager.inPrivacyLockedSystemLock();
	}

	/** update the mute state of the screen */
	public final void updateMuteState() { updateStatus(); } 

	private static final void updateBacklightState()
	{
	}

	/**
	 * updateCallFailedTone
	 * plays the hang-up tone for a failed call, or stops it once the call is no longer failed.
	 */
	private final void updateCallFailedTone()
	{
		if (mCallFailed) {
			// The call waiting tone is stopped so it never overlaps the failed-call tone.
			CallWaitingTonePlayer.stop();
			if (mCallFailedTone == 0) {
				// Picked once from the hang-up reason; stays 0 when the reason has no tone.
				mCallFailedTone = getHangupTone(WindowController.sMe.mPrimaryCall);
			}
			// Playback restarts only after the previous one has finished, so repeated update calls
			// keep the tone cycling.
			if (mCallFailedTone != 0 && Meta.isDone(mCallFailedTone)) {
				AudioRouteController.sMe.playTone(mCallFailedTone);

				// For the reason-2 tone, any pending busy timer is stopped before a new
				// BUSY_TONE_DURATION timer starts, so only one is ever pending.
				if (mCallFailedTone == 1879048266) {
					if (mBusyToneTimer != null) {
						mBusyToneTimer.stop();
					}
					mBusyToneTimer = new Timer(BUSY_TONE_DURATION, false, this, BUSY_TONE_TIMER);
					mBusyToneTimer.start();
				}
			}
		} else if (mCallFailedTone != 0) {
			Meta.stop(mCallFailedTone);
			if (PhoneController.sMe.getCountInProgressCalls() == 0) {
				DEBUG.p("Calling EndVoiceActivity from updateCallFailedTone()");
				AudioRouteController.sMe.endVoiceActivity();
				EventManager.processEvent(new Event(-41, 0));
			}
			mCallFailedTone = 0;
		}

	}

	/**
	 * toggleDialPad
	 * toggles whether the dial pad is shown during a call.
	 */
	final void toggleDialPad()
	{
		// The preference is stored on WindowController; update reads it back to show or hide the
		// pad.
		WindowController.sMe.showDialPadInCall(!WindowController.sMe.showDialPadInCall());
		update();
	}

	/** update the speakerphone button's mode, shortcut and position */
	final void updateSpeakerphoneButton()
	{
		// Hidden after a failed call; otherwise its mode depends on the active speaker and on
		// whether other footer items take room.
		if (mCallFailed) {
			mButton_Speakerphone.hide();
		} else {
			mButton_Speakerphone.show();
			// A short title is used when the conference view, Unlock, Resume or Redial is visible.
			boolean shortTitle = mView_ConferenceCallInfo.isVisible();
			shortTitle |= mButton_Unlock.isVisible();
			shortTitle |= mButton_Resume.isVisible();
			shortTitle |= mButton_Redial.isVisible();
			int mode;
			// Speaker active gives mode 2 (short) or 4 (long), otherwise 1 or 3; e.g. old mode 1
			// with the speaker now active unmutes and sets mode 2.
			if (AudioRouteController.sMe.getActiveSpeaker() == 2) {
				int oldMode = mButton_Speakerphone.getMode();
				if (oldMode != 2 && oldMode != 4) WindowController.unMute();
				mode = shortTitle ? 2 : 4;
			} else {
				mode = shortTitle ? 1 : 3;
			}
			// The shortcut is set only when the right-shoulder speakerphone setting is on; '\0'
			// clears it.
			if (Telephone.getSettingRightShoulderSpeakerphone()) { 
				 mButton_Speakerphone.setShortcut('\u0012');
			} else {
				 mButton_Speakerphone.setShortcut('\0');
			}
			mButton_Speakerphone.setMode(mode);
			mButton_Speakerphone.shrinkToFit();
		}
		// Sits right of the dial pad button, else right of Unlock, else takes the dial pad
		// button's left position.
		if (mButton_DialPad.isVisible()) {
			Layout.positionToRight(mButton_Speakerphone, mButton_DialPad, 0);
		} else if (mButton_Unlock.isVisible()) {
			Layout.positionToRight(mButton_Speakerphone, mButton_Unlock, 0);
		} else {
			mButton_Speakerphone.setLeft(mButton_DialPad.getLeft());
		}
		updateFocusTraversalPolicy();
	}

	private final void updateFocusTraversalPolicy()
	{
		int buttonID;
		BaseCall primaryCall = WindowController.sMe.mPrimaryCall;
		// A primary call in state 3 shows Resume, so focus moves toward Resume; otherwise toward
		// End, whose direction 1 leads to the speakerphone button if enabled, else the dial pad
		// button.
		if (primaryCall != null && primaryCall.inCallState(3)) {
			buttonID = INCALL_BUTTON_1;
			mButton_End.setFocusTraversalPolicy(1, 0);
		} else {
			 buttonID = INCALL_BUTTON_3;
			 int leftButtonID = mButton_Speakerphone.isEnabled() ? TELEPHONE_INCALL_ROUTING_BUTTON : TELEPHONE_INCALL_DIALPAD_BUTTON;
			 mButton_End.setFocusTraversalPolicy(1, leftButtonID);
		}
		
		// Only a single call with number lock forced hides the dial pad button, as update does.
		boolean hideDialPadButton = false;
		if (primaryCall != null) {
			if (!primaryCall.isMultiParty()) {
				hideDialPadButton = WindowController.sMe.forceNumLockInCall();
			}
		}
		// Without a shown dial pad both buttons lead straight to the target in direction 2; with
		// it, the speakerphone leads into the pad and the pad leads on to the target.
		if (!WindowController.sMe.showDialPadInCall() && !hideDialPadButton) {
			mButton_DialPad.setFocusTraversalPolicy(2, buttonID);
			mButton_Speakerphone.setFocusTraversalPolicy(2, buttonID);
		} else {
			mButton_DialPad.setFocusTraversalPolicy(2, 0);
			mButton_Speakerphone.setFocusTraversalPolicy(2, mDialPadID);
			mDialPad.setFocusTraversalPolicy(0, buttonID);
		}

		mButton_Speakerphone.setFocusTraversalPolicy(0, buttonID);
		// Direction 0 from the dial pad button is left at 0 when the speakerphone button is
		// enabled, otherwise it goes to the target button.
		if (mButton_Speakerphone.isEnabled()) {
			mButton_DialPad.setFocusTraversalPolicy(0, 0);
		} else {
			mButton_DialPad.setFocusTraversalPolicy(0, buttonID);
		}
	}
	
	/** update the speakerphone display */
	final void updateSpeakerphoneState() {
		 this.updateSpeakerphoneButton();
		 this.updateStatus();
	}
	

	
	/**
	 * resetStateForNewPrimaryCall
	 */
	final void resetStateForNewPrimaryCall()
	{
		// Clearing the output also empties both buffers, so the update that follows keeps the
		// output lines hidden; focus then moves to the default.
		setDialPadOutputVisible(false);
		setDialPadVisible(false);
		update();
		setDefaultFocus();
	}


	////////////
	// updating functions
	///	
	 
	/**
	 * showScreenHeader
	 */
	private final void showScreenHeader(Container inHeader)
	{
		// Exactly one header is shown when the argument is one of the seven; any other value hides
		// them all.
		mHeader_ToggleKeyboard.setVisible(inHeader == mHeader_ToggleKeyboard);
		mHeader_ToggleKeyboardShort.setVisible(inHeader == mHeader_ToggleKeyboardShort);
		mHeader_OnHold.setVisible(inHeader == mHeader_OnHold);
		mHeader_OnHoldConference.setVisible(inHeader == mHeader_OnHoldConference);
		mHeader_ConnectingOpen.setVisible(inHeader == mHeader_ConnectingOpen);
		mHeader_ConnectingClosed.setVisible(inHeader == mHeader_ConnectingClosed);
		mHeader_VoicemailHints.setVisible(inHeader == mHeader_VoicemailHints);
		
 		// The keyboard toggle labels are hidden while number lock is forced.
 		if (inHeader == mHeader_ToggleKeyboard) {
 			if (WindowController.sMe.forceNumLockInCall()) {
			 	mLabel_ToggleKeyboard1.hide();
			 	mLabel_ToggleKeyboard2.hide();
			 	mLabel_ToggleKeyboard3.hide();
			} else {
				mLabel_ToggleKeyboard1.show();
				mLabel_ToggleKeyboard2.show();
				mLabel_ToggleKeyboard3.show();
			}
		}
	}

	/**
	 * setDialPadVisible
	 */
	private final void setDialPadVisible(boolean inIsVisible)
	{
		// The previous state is kept so focus moves only on a real transition: into the pad when
		// it appears, back to the default when it goes.
		boolean wasVisible = getDialPadVisible();
		if (inIsVisible) {
			mImage_ToggleKeyboardQWERTY.show();
			mImage_ToggleKeyboardDialPad.hide();
			mDialPad.show();
			mButton_DialPad.setMode(2);
		} else {
			 mImage_ToggleKeyboardQWERTY.hide();
			 mImage_ToggleKeyboardDialPad.show();
			 mDialPad.hide();
			 mButton_DialPad.setMode(1);
		}
	 	// The button is shown either way; update hides it again when number lock is forced.
	 	mButton_DialPad.show();
		if (!wasVisible && inIsVisible) ((FakeDialPad)mDialPad).takeFocus();
		if (wasVisible && ! inIsVisible) setDefaultFocus();
		((FakeDialPad)mDialPad).update();
	}

	/**
	 * getDialPadVisible
	 */
	private final boolean getDialPadVisible()
	{
		// Reads FakeDialPad's own flag rather than any view's visibility.
		return ((FakeDialPad)mDialPad).mShown;
	}

	/**
	 * setDialPadOutputVisible
	 */
	private final void setDialPadOutputVisible(boolean inIsVisible)
	{
		if (inIsVisible) {
			// Hide the lines used to display a Call Number and
			// show the dialpad output
			if (getDialPadVisible() && !WindowController.sMe.forceNumLockInCall()) {
				mCallInfo_DialPadOutput.hide();
				mCallInfo_DialPadNumericOutput.show();
				mCallInfo_DialPadAlphaOutput.show();
				mCallInfo_Number.hide();
				mCallInfo_NumberType.hide();
				mCallInfo_Time.hide();
			} else {
				mCallInfo_DialPadOutput.show();
				mCallInfo_DialPadNumericOutput.hide();
				mCallInfo_DialPadAlphaOutput.hide();
				mCallInfo_Number.hide();
				mCallInfo_NumberType.hide();
				mCallInfo_Time.show();
			}
		} else {
			// Show the lines used to display a Call Number and
			// hide and clear the dialpad output
			mCallInfo_DialPadOutput.hide();
			mCallInfo_DialPadOutput.clear();
			mCallInfo_DialPadNumericOutput.hide();
			mCallInfo_DialPadNumericOutput.clear();
			mCallInfo_DialPadAlphaOutput.hide();
			mCallInfo_DialPadAlphaOutput.clear();
			clearDialPadOutputBuffer();
			mCallInfo_Number.show();
			mCallInfo_NumberType.show();
			mCallInfo_Time.show();
		}
	}

	/**
	 * showInfoView
	 */
	private final void showInfoView(Container inInfoView)
	{
		// Passing the voicemail hints view shows only that view; the conference view replaces the
		// single-call view and swaps header and status view.
		boolean conferenceCall = inInfoView == mView_ConferenceCallInfo;

		mButton_DialPad.setVisible(!conferenceCall);

		mView_CallInfo.setVisible(!conferenceCall && inInfoView != mView_VoicemailHints);
		mView_VoicemailHints.setVisible(!conferenceCall && inInfoView == mView_VoicemailHints);
		mView_ConferenceCallInfo.setVisible(conferenceCall && inInfoView != mView_VoicemailHints);
	 	// For a non-conference view the full keyboard header and single-call status view come back
	 	// in place of the short ones.
	 	if (!conferenceCall) {
			if (mCurrentHeader == mHeader_ToggleKeyboardShort) mCurrentHeader = mHeader_ToggleKeyboard;
			mCurrentStatusView = mCallInfo_Status;
			mConferenceCallInfo_Status.hide();
		} else {
			// The dial pad is never shown during a conference.
			setDialPadVisible(false);
			if (mCurrentHeader == mHeader_ToggleKeyboard) mCurrentHeader = mHeader_ToggleKeyboardShort;
			mCurrentStatusView = mConferenceCallInfo_Status;
			mCallInfo_Status.hide();
		}
	}

	/**
	 * updateFooterButtons
	 */
	private final void updateFooterButtons()
	{
		// Precedence: the privacy lock shows only Unlock; a failed call shows Redial, enabled only
		// when the call can be placed again; otherwise the dial pad button depends on conference
		// and number lock.
		boolean locked = showUnlockButton();

		if (locked) {
			 mButton_Unlock.setVisible(true);
			 mButton_Redial.setVisible(false);
			 mButton_DialPad.setVisible(false);
		} else if (mCallFailed) {
			mButton_Unlock.setVisible(false);
			mButton_DialPad.setVisible(false);
			mButton_Redial.setVisible(true);
			if (WindowController.sMe.mPrimaryCall != null && WindowController.sMe.mPrimaryCall.canCallAgain()) {
				mButton_Redial.enable();
			} else {
				mButton_Redial.disable();
			}
		} else {
			mButton_Redial.setVisible(false);
			mButton_Unlock.setVisible(false);
			if (mView_ConferenceCallInfo.isVisible()) {
				// A conference clears an open dial pad by resetting the button mode and flipping
				// the stored preference off.
				if (getDialPadVisible()) {
					mButton_DialPad.setMode(1);
					toggleDialPad();
				}
				mButton_DialPad.setVisible(false);
			} else {
				if (WindowController.sMe.forceNumLockInCall()) {
					mButton_DialPad.setVisible(false);
				} else {
					mButton_DialPad.setVisible(true);
				}
			}
		}
		updateSpeakerphoneButton();
	}

	/**
	 * updateHoldHeader
	 */
	private final void updateHoldHeader()
	{
		BaseCall secondaryCall = WindowController.sMe.mSecondaryCall;
		// Nothing to do without a held call.
		if (secondaryCall == null)
			return;
		 
		GroovyButton switchButton = null;
		// The swap button comes from whichever on-hold header is current and is enabled only when
		// the call state may change.
		if (mCurrentHeader == mHeader_OnHoldConference) {
			 switchButton = (GroovyButton)mHeader_OnHoldConference.getChildWithID(HEADER_ON_HOLD_CONFERENCE_SWAP);
		} else if (mCurrentHeader == mHeader_OnHold) {
			switchButton = (GroovyButton)mHeader_OnHold.getChildWithID(HEADER_ON_HOLD_SWAP);
		}
		if (switchButton != null) {
			if (PhoneController.sMe.canChangeCallState()) {
				switchButton.enable();
			} else {
				switchButton.disable();
			}
		}
		// The held call's name is written to the single-call hold header whichever header is
		// current.
		setItemText(mHeader_OnHold_Name, WindowController.sMe.mSecondaryCall.getNameOrNumber());
	}

	/**
	 * update
	 */
	final void update()
	{
		boolean dialPadDisabled = false;

		// Starts from the default header; the call state below may override it.
		mCurrentHeader = mHeader_ToggleKeyboard;
		// The failed flag is copied from WindowController on every update; most later steps read
		// it.
		mCallFailed = WindowController.sMe.mInCallScreenShouldShowTerminateCause;

		BaseCall primaryCall = WindowController.sMe.mPrimaryCall;
		BaseCall secondaryCall = WindowController.sMe.mSecondaryCall;
		if (primaryCall != null) {
			if (primaryCall.isMultiParty()) {
				// A conference shows the short header unless a secondary call exists outside state
				// 4, which selects an on-hold header by that call's type.
				if (secondaryCall == null || secondaryCall.inCallState(4)) {
					mCurrentHeader = mHeader_ToggleKeyboardShort;
				} else {
					mCurrentHeader = secondaryCall.isMultiParty() ? mHeader_OnHoldConference : mHeader_OnHold;
				}
				// The info view is switched only when not already shown, avoiding repeated view
				// swaps.
				if (!mView_ConferenceCallInfo.isVisible()) {
					showInfoView(mView_ConferenceCallInfo);
				}
				displayConferenceCallInfo((MultiPartyCall)primaryCall);
				setDialPadVisible(false);
			} else {
				// State 1 shows a connecting header chosen by hinge position; a voicemail call in
				// state 2 with hints enabled shows the hints header.
				if (primaryCall.inCallState(1)) {
					mCurrentHeader = Hardware.isHingeOpen() ? mHeader_ConnectingOpen : mHeader_ConnectingClosed;
				} else if (primaryCall.inCallState(2) &&
							primaryCall.mIsVoiceMail && Telephone.getShowVoiceMailHints()) {
					mCurrentHeader = mHeader_VoicemailHints;
				}

				boolean showDialPad;
				// Forced number lock shows the pad even when the preference is off, and hides the
				// dial pad button below.
				dialPadDisabled = WindowController.sMe.forceNumLockInCall();
				showDialPad = WindowController.sMe.showDialPadInCall();
				if (showDialPad || dialPadDisabled) {
					setDialPadVisible(true);
				} else {
					setDialPadVisible(false);
				}

				if (primaryCall.inCallState(2) &&
					primaryCall.mIsVoiceMail && Telephone.getShowVoiceMailHints()) {
					if (!mView_VoicemailHints.isVisible()) {
						showInfoView(mView_VoicemailHints);
					}
				} else if (!mView_CallInfo.isVisible()) {
					showInfoView(mView_CallInfo);
				}
				displayCallInfo(primaryCall);
				// A live held call overrides the connecting or voicemail header.
				if (secondaryCall != null && !secondaryCall.inCallState(4)) {
					mCurrentHeader = secondaryCall.isMultiParty() ? mHeader_OnHoldConference : mHeader_OnHold;
				}
			}
			// In state 3 Resume appears and takes focus only when it was hidden, so later updates
			// keep the user's focus.
			if (primaryCall.inCallState(3)) {
				if (!mButton_Resume.isVisible()) {
					mButton_Resume.show();
					setFocusedDescendant(mButton_Resume);
				}
			} else {
				mButton_Resume.hide();
			}
		}
		
		// The output lines show only while something has been typed.
		if (mDialPadOutputBuffer == null || mDialPadOutputBuffer.length() == 0) {
			setDialPadOutputVisible(false);
		} else {
			setDialPadOutputVisible(true);
		}
				
		// Headers are shown after mCurrentHeader is final and after the hold header is refreshed;
		// the dial pad button is hidden after the footer pass, which may have shown it.
		updateBacklightState();
		updateCallFailedTone();
		updateFooterButtons();
		updateHoldHeader();
		updateCallTimers();
		showScreenHeader(mCurrentHeader);
		updateStatus();
		if (dialPadDisabled) {
			mButton_DialPad.hide();
		}
		setDefaultFocusIfNecessary();
		updateFocusTraversalPolicy();
	}

	final boolean showingFailedCall()
	{
		// True only while the window is visible with a failed call.
		return mCallFailed && isVisible();
	}
	
	/**
	 * Walks from the focused child up to this window; a null link or an unfocusable view on the
	 * way means focus is lost or stuck.
	 */
	private final boolean isBogusFocused() {
		View child = getFocusedChild();
		while (child != this) {
			if (child == null || !child.isFocusable()) return true;
			child = child.getParent();
		}
		return false;
	}

	private final static boolean showUnlockButton() {
		return SystemLockManager.inPrivacyLockedSystemLock();
	}
	
	private final void setDefaultFocusIfNecessary() {
		if (isBogusFocused()) setDefaultFocus();
	}

	/**
	 * setDefaultFocus
	 */
	private final void setDefaultFocus()
	{
		// First focusable choice wins: Redial, Resume, Unlock under lock, the window itself for a
		// conference, the dial pad, End, and otherwise the window itself.
		if (mButton_Redial.isFocusable()) {
			setFocusedDescendant(mButton_Redial);
		} else if (mButton_Resume.isFocusable()) {
			setFocusedDescendant(mButton_Resume);
		} else if (showUnlockButton()) {
			setFocusedDescendant(mButton_Unlock);
		} else if (mView_ConferenceCallInfo.isVisible()) {
			loseFocus();
			takeFocus(true);
		} else if (mDialPad.isFocusable()) {
			((FakeDialPad)mDialPad).takeFocus();
		} else if (mButton_End.isFocusable()) {
			setFocusedDescendant(mButton_End);
		} else {
			loseFocus();
			takeFocus(true);
		}
	}

	/**
	 * displayConferenceCallInfo
	 */
	private final void displayConferenceCallInfo(MultiPartyCall inCallInfo)
	{
		// Rows are filled in line order from index 0.
		Vector lines = inCallInfo.mLines;
		int numLines = lines.size();
		int count = 0;
		
		for (int i = 0; i < numLines; i++) {
			CallInfo line = (CallInfo)lines.elementAt(i);
			
			String name = line.getNameOrNumber();
			String number = line.getFormattedNumber();

			// A voicemail line shows the speaker bitmap, the voicemail tag and blank number
			// fields; a line whose name equals its number shows the no-contact name.
			if (line.mIsVoiceMail) {
				displayConferenceCallInfo(count, Telephone.sMe.getBitmap(kBitmapPhoneIncallInfoSpeaker), Telephone.sMe.getVMAlphaTag(), "", "");
			} else if (line.mHasContactInfo) {
				 displayConferenceCallInfo(count, line.mIconSmall, line.mEntryName, number, line.mEntryLabel);
			} else if (name.equals(number)) {
				displayConferenceCallInfo(count, Telephone.sMe.getBitmap(kBitmapPhoneIncallInfoSpeaker), Telephone.sMe.getString(kStringNoContactsName), number, "");
			} else {
				displayConferenceCallInfo(count, Telephone.sMe.getBitmap(kBitmapPhoneIncallInfoSpeaker), name, number, "");
			}
			count++;
		}
		 
		// Rows past the last line are hidden; e.g. 3 lines leave rows 3 and 4 hidden.
		while (count < MAX_CONFERENCE_CALL_LINES) {
			 InCallScreenCallInfoItem callInfoItem = (InCallScreenCallInfoItem)mView_ConferenceCallInfo.getChildAt(count);
			 callInfoItem.hide();
			 count++;
		}
	}

	private static final int getHangupTone(BaseCall inCallInfo)
	{
		int tone = 0;
		// Only hang-up reasons 2 and 6 have tones; any other reason returns 0, meaning no tone.
		switch (inCallInfo.mHangupReason) {
			case 2:
				tone = 1879048266;
				break;
			case 6:
				tone = 1879048271;
				break;
		}
		return tone;
	}

	/*
	 * displayCallInfo
	 */
	private final void displayCallInfo(BaseCall inCallInfo)
	{
		SpeedDialInfo info = inCallInfo.getSpeedDialInfo();
		mCallInfo_SpeedDialView.setSpeedDialInfo(info);

		String name = inCallInfo.getNameOrNumber();
		String number = inCallInfo.getFormattedNumber();
		
		Bitmap icon = Telephone.sMe.getBitmap(kBitmapPhoneIncallInfo);
		String numberLabel;
		// A contact supplies its large icon when present and its label unless unlabeled; otherwise
		// the default bitmap stays.
		if (inCallInfo.mHasContactInfo) {
			if (inCallInfo.mIconLarge != null) {
				icon = inCallInfo.mIconLarge;
			}
			numberLabel = inCallInfo.mEntryLabel;
			if (Telephone.isUnlabeled(numberLabel)) {
				numberLabel = "";
			}
		} else if (name.equals(number)) {
			number = "";
			numberLabel = "";
		} else {
			numberLabel = "";
		}

		mCallInfo_Icon.setImage(icon);
		mCallInfo_Icon.setHasFrame(inCallInfo.mIconIsJPEG);
		setItemText(mCallInfo_Name, name);
		setItemText(mCallInfo_Number, number);
		setItemText(mCallInfo_NumberType, numberLabel);
		// The name starts right after the speed dial view and its padding.
		mCallInfo_Name.setLeft(mCallInfo_SpeedDialView.getLeft() + mCallInfo_SpeedDialView.getWidthAndPadding());
		invalidate();
	}
	
	private final void displayConferenceCallInfo(int inIndex, Bitmap inIcon, String inName,
		String inNumber, String inNumberType)
	{
		InCallScreenCallInfoItem callInfoItem = (InCallScreenCallInfoItem)mView_ConferenceCallInfo.getChildAt(inIndex);
		callInfoItem.setItemIndex(inIndex);
		callInfoItem.setItemInfo(inIcon, inName, inNumber, inNumberType);
		callInfoItem.show();
	}

	/**
	 * displayCallTime
	 */
	private final void displayCallTime(String inTime)
	{
		mCallInfo_Time.setText(inTime, 16);
	}

	/**
	 * setItemText
	 */
	private final void setItemText(StaticText inItem, String inText)
	{
		// Text is truncated to fit the field's width in its font before it is set.
		inItem.setText(StringUtils.truncate(inText, inItem.getWidth(), inItem.getFont(), 2));
	}

	/**
	 * layoutFooterButtons
	 */
	private final void layoutFooterButtons()
	{
		// Redial and Resume share the slot left of End, with Resume matched to End's height and
		// vertical position.
		Layout.positionToLeft(mButton_Redial, mButton_End, 1);
		mButton_Resume.setHeight(mButton_End.getHeight());
		Layout.positionToLeft(mButton_Resume, mButton_End, 1);
		Layout.alignVertical(mButton_Resume, mButton_End);
	}


	// status bits: 1 muted, 2 on hold, 4 and 8 the failed call's hang-up reason
							 
	// used to keep track of which status messages we need to cycle through
	private int mActiveStatusMessages;
	
	/** getActiveStatusMessages
	this is just an algorithmic calculation of the current display state of status bits */
	private final int getActiveStatusMessages()
	{
		// E.g. muted and on hold gives 1|2 = 3; a failed call with hang-up reason 6 adds 8, giving
		// 11. A failed call reads the primary call, so one must exist.
		int bitBoxStatus = AudioRouteController.sMe.isMuted() ? 1 : 0;
		bitBoxStatus |= WindowController.sMe.mPrimaryCall != null && WindowController.sMe.mPrimaryCall.inCallState(3) ? 2 : 0;
		if (mCallFailed) {
			bitBoxStatus |= WindowController.sMe.mPrimaryCall.mHangupReason == 2 ? 4 : 0;
			bitBoxStatus |= WindowController.sMe.mPrimaryCall.mHangupReason == 6 ? 8 : 0;
		}
		return bitBoxStatus;
	}
	
	/** statusHasChanged
	returns true if the active status messages have changed */
 	private final boolean statusHasChanged()
	{
		int newStatus = getActiveStatusMessages();
		return newStatus != mActiveStatusMessages;
	}
	
	/** getNextStatus
	inPage is the current page. returns page #, or -1 if none */
	private final int getNextStatus(int inPage)
	{
		// Scans bit positions 0 to 3 cyclically, starting after inPage, and returns the first set
		// bit, or -1; it also stores the current mask.
		int currentStatus = (inPage + 1) % 4;
		mActiveStatusMessages = getActiveStatusMessages();
		while (currentStatus != inPage) {
			if (((mActiveStatusMessages & (1 << currentStatus)) >> currentStatus) != 0) {
				break;
			} else {
				currentStatus = (currentStatus + 1) % 4;
			}
		}
		// E.g. mask 5 with inPage 0 checks 1 (clear) then 2 (set) and returns 2; the next call
		// from 2 checks 3 then 0 and returns 0. With only inPage's bit set it returns inPage.
		return ((mActiveStatusMessages & (1 << currentStatus)) >> currentStatus) != 0 ? currentStatus : -1;
	}
	
	/** updateCallTimers
	 * shows the primary call's time and the held call's time
	 */
	private final void updateCallTimers()
	{
		BaseCall primary = WindowController.sMe.mPrimaryCall;
		BaseCall secondary = WindowController.sMe.mSecondaryCall;
		if (primary != null) {
			// State 1 shows the dialing text, state 4 a blank time, any other state the running
			// duration.
			if (primary.inCallState(1)) {
				 displayCallTime(Telephone.sMe.getString(kStringCallDialing));
			} else if (primary.inCallState(4)) {
				displayCallTime("");
			} else {
				displayCallTime(primary.getDurationAsString());
			}
		}
		
		if (secondary != null) {
			// The held call's duration goes into the on-hold header.
			mHeader_OnHold_Time.setText(secondary.getDurationAsString());
		}
	}

	/** updateStatus: display info about call status according to this state */
	private final void updateStatus()
	{
		// Must be read before getNextStatus, which overwrites the stored mask it compares against.
		boolean statusHasChanged = statusHasChanged();

		int currentStatus = mCurrentStatusView.getCurrentStatus();
		int status = getNextStatus(currentStatus);
		
		// No active status bits hide both status views.
		if (status == -1)
		{
			hideStatus();
			return;
		}
		
		// Changes once per DISPLAY_STATUS_FREQUENCY unless the bits changed; e.g. last change at
		// 5000 ms, a tick at 5600 is skipped and one at 6000 shows the next page, while toggling
		// mute shows at once.
		if (statusHasChanged || System.currentTimeMillis() - mLastDisplayStatus >= DISPLAY_STATUS_FREQUENCY) {
			mLastDisplayStatus = System.currentTimeMillis();
			mCurrentStatusView.setStatus(status);
			mCurrentStatusView.show();
		}
	}	


	/** hideStatus
	 * helper: hide both the normal / conference status icons, i.e. if all of them
	 * should be hidden like when a call disconnects */	 
	private final void hideStatus() {
		mCallInfo_Status.hide();
		mConferenceCallInfo_Status.hide();
	}


	////////////
	// dial pad functions
	///

	/**
	 * processDialPadKey
	 */
	private final void processDialPadKey(char inOriginalKey, char inConvertedKey)
	{
		// The converted key is sent as DTMF and played locally unless feedback is off, as during a
		// paste.
		PhoneController.getInstance().dialDTMFCode(inConvertedKey);
		if (mDTMFFeedback) Telephone.playDTMFTone(inConvertedKey);
		appendToDialPadOutput(inOriginalKey, inConvertedKey);
		
		if (mDialPadNumericOutputBuffer != null && mDialPadNumericOutputBuffer.length() > 0) {
 			// Checked only when the key is '#' and the numeric buffer ends with the MMI sequence.
 			if ((inConvertedKey == '#') && (mDialPadNumericOutputBuffer.endsWith(MMI_DTMF_COMMAND_SEQUENCE))) {
 				MMIFunctions.getInstance().checkExecuteImplicitMMICommand(MMI_DTMF_COMMAND_SEQUENCE);
				clearDialPadOutputBuffer();
				update();
 			}
 		}
	}
	

	/**
	 * appendToDialPadOutput
	 */
	final void appendToDialPadOutput(char inKey)
	{
		// The same character goes into both buffers.
		appendToDialPadOutput(inKey, inKey);
	}
	

	/**
	 * appendToDialPadOutput
	 */
	private final void appendToDialPadOutput(char inOriginalKey, char inConvertedKey)
	{
		// The key as typed, uppercased, goes to the alpha buffer and the converted key to the
		// numeric one, one char each, so both buffers stay the same length.
		mDialPadOutputBuffer = mDialPadOutputBuffer + Character.toUpperCase(inOriginalKey);
		mDialPadNumericOutputBuffer = mDialPadNumericOutputBuffer + inConvertedKey;
		// The single output and numeric lines show the converted digits (the numeric line in
		// quotes); the alpha line shows the typed keys.
		String s = StringUtils.truncate(mDialPadNumericOutputBuffer, mCallInfo_DialPadOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadOutput.getFont(), 4);
		mCallInfo_DialPadOutput.setText(s);
		mCallInfo_DialPadOutput.invalidate();

		s = "\"" + mDialPadNumericOutputBuffer + '\"';
		s = StringUtils.truncate(s, mCallInfo_DialPadNumericOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadNumericOutput.getFont(), 4);
 		mCallInfo_DialPadNumericOutput.setText(s);
		mCallInfo_DialPadNumericOutput.invalidate();

		s = StringUtils.truncate(mDialPadOutputBuffer, mCallInfo_DialPadAlphaOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadAlphaOutput.getFont(), 4);
		mCallInfo_DialPadAlphaOutput.setText(s);
		mCallInfo_DialPadAlphaOutput.invalidate();
		
 		((FakeDialPad)mDialPad).setSelection(inConvertedKey);
 		// Re-evaluates output visibility now that the buffer is non-empty.
 		update();
	}
	
	/**
	 * deleteFromDialPadOutput
	 */
	private final void deleteFromDialPadOutput()
	{
		String s;
		
		// An empty buffer plays a Meta sound and changes nothing.
		int length = mDialPadOutputBuffer.length();
		if (length == 0) {
			Meta.play(1879048194);
			return;
		}

		// Both buffers are trimmed using the alpha buffer's length, which relies on them being
		// kept the same length.
		mDialPadOutputBuffer = mDialPadOutputBuffer.substring(0, length - 1);
		mDialPadNumericOutputBuffer = mDialPadNumericOutputBuffer.substring(0, length - 1);
		s = StringUtils.truncate(mDialPadNumericOutputBuffer, mCallInfo_DialPadOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadOutput.getFont(), 4);
		mCallInfo_DialPadOutput.setText(s);
		mCallInfo_DialPadOutput.invalidate();
		
		s = "\"" + mDialPadNumericOutputBuffer + '\"';
		s = StringUtils.truncate(s, mCallInfo_DialPadNumericOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadNumericOutput.getFont(), 4);
 		mCallInfo_DialPadNumericOutput.setText(s);
		mCallInfo_DialPadNumericOutput.invalidate();

		s = StringUtils.truncate(mDialPadOutputBuffer, mCallInfo_DialPadAlphaOutput.getWidth() - DIALPAD_OUTPUT_MARGIN, mCallInfo_DialPadAlphaOutput.getFont(), 4);
		mCallInfo_DialPadAlphaOutput.setText(s);
		mCallInfo_DialPadAlphaOutput.invalidate();

		// The dial pad selection moves to the last character of the alpha text as displayed after
		// truncation.
		length = s.length();
		if (length > 0) {
			char c = s.charAt(length - 1);
			((FakeDialPad)mDialPad).setSelection(c);
		}
		update();
	}

	/**
	 * clearDialPadOutputBuffer
	 */
	private final void clearDialPadOutputBuffer()
	{
		// Empty strings rather than null, so length checks and appending keep working.
		mDialPadOutputBuffer = "";
		mDialPadNumericOutputBuffer = "";
	}
	
	/**
	 * onPaste
	 * process a paste command, i.e. make a series of keypresses as though the user
	 * typed in the input.
	 */
	final void onPaste()
	{
		// Local DTMF feedback is switched off during the paste and then restored to its earlier
		// value.
		String toPaste = Pasteboard.getString();
		boolean oldDTMFFeedback = mDTMFFeedback;
		mDTMFFeedback = false;
		for (int i = 0; i < toPaste.length(); i++) {
			char theKey = toPaste.charAt(i);
			// Spaces are skipped; every other character is sent as both typed and converted key,
			// unmodified.
			if (theKey != ' ') {
				processDialPadKey(toPaste.charAt(i), toPaste.charAt(i));
			}
		}
		mDTMFFeedback = oldDTMFFeedback;
	}
		

	/**
	 * showInCallScreenContextMenu
	 */
	private final void showInCallScreenContextMenu(int inCallIndex)
	{
		// Casts the primary call to MultiPartyCall, so this runs only during a conference; the
		// index selects the line in mLines.
		CallInfo callInfo = (CallInfo)((MultiPartyCall)WindowController.sMe.mPrimaryCall).mLines.elementAt(inCallIndex);

		mContextMenu.removeAllItems();
		// Separate stays listed but is disabled when separation is not allowed; end-all is added
		// only when PhoneController asks for it.
		MenuItem item = mContextMenu.addItem(Telephone.sMe.getString(kStringSeparateCall), kEventSeparateLine, 0, callInfo, this);
			if (!PhoneController.getInstance().canSeparateFromMultiparty()) item.disable();
		mContextMenu.addItem(Telephone.sMe.getString(kStringHangUpCall), kEventHangupLine, 0, callInfo, this);
		if (PhoneController.sMe.displayEndAllCalls()) {
			mContextMenu.addItem(Telephone.sMe.getString(kStringEndAllCalls), kEventEndAllCalls, 0, null, this);
		}
		// Fixed left edge; the top centres the menu on the chosen row.
		mContextMenu.setPosition(kContextMenuLeft, getContextMenuTop(inCallIndex));
		mContextMenu.enterMenu(false);
	}
	/**
	 * Fixed x position of the conference context menu.
	 */
	private final static int kContextMenuLeft = 71;

	/**
	 * getContextMenuTop
	 */
	private final int getContextMenuTop(int inCallIndex)
	{
		InCallScreenCallInfoItem callInfoItem = (InCallScreenCallInfoItem)mView_ConferenceCallInfo.getChildAt(inCallIndex);

		// Centres the menu on the row in window coordinates; e.g. row top 100, height 30, menu
		// height 50 gives 100 + 15 - 25 = 90.
		Rect bounds = callInfoItem.localToWindow(callInfoItem.getBounds());
		int top = bounds.top + (callInfoItem.getHeight() / 2) - (mContextMenu.getHeight() / 2);

		return top;
	}

	private static final void redialPrimary()
	{
		BaseCall primary = WindowController.sMe.mPrimaryCall;
		// Redials only when a primary call exists and can be placed again.
		if (primary != null && primary.canCallAgain()) {
			primary.callAgain();
		}
	}

	private final static void endAllCalls()
	{
		WindowController.sMe.endAllCalls();
	}

	private final void initDefaults()
	{
		// Empty buffers and local DTMF feedback on are the starting state.
		mDialPadOutputBuffer = "";
		mDialPadNumericOutputBuffer = "";
		mDTMFFeedback = true;
	}

	//views
	private Container mHeader_ToggleKeyboard;
	private ImageView mImage_ToggleKeyboardQWERTY;
	private ImageView mImage_ToggleKeyboardDialPad;
	private Container mHeader_ToggleKeyboardShort;
	private Container mHeader_OnHold;
	private StaticText mHeader_OnHold_Name;
	private StaticText mHeader_OnHold_Time;
	private Container mHeader_OnHoldConference;
	private Container mHeader_ConnectingOpen;
	private Container mHeader_ConnectingClosed;
	private Container mHeader_VoicemailHints;
	private Container mSidebar_DialPad;
	private Container mSidebar_DialPad_B;
	
	private StaticText mLabel_ToggleKeyboard1;
	private StaticText mLabel_ToggleKeyboard2;
	private StaticText mLabel_ToggleKeyboard3;

	private MultiModeButton mButton_DialPad;
	private MultiModeButton mButton_Speakerphone;
	private Button mButton_Unlock;
	private GroovyButton mButton_Resume;
	private GroovyButton mButton_Redial;
	private GroovyButton mButton_End;
	
	private Container mView_VoicemailHints;
	private Container mView_CallInfo;
	private ImageView mCallInfo_Icon;
	private StaticText mCallInfo_Name;
	private EditText mCallInfo_DialPadOutput;
	private EditText mCallInfo_DialPadNumericOutput;
	private EditText mCallInfo_DialPadAlphaOutput;
	private StaticText mCallInfo_Number;
	private StaticText mCallInfo_NumberType;
	private StaticText mCallInfo_Time;
	private InCallScreenStatus mCallInfo_Status;
	private SpeedDialView mCallInfo_SpeedDialView;
	private Container mView_ConferenceCallInfo;
	private InCallScreenStatus mConferenceCallInfo_Status;
	
	/**
	 * Holds a FakeDialPad and is cast to it wherever dial pad methods are needed.
	 */
	private View mDialPad;
	private int mDialPadID;
	
	//state
	private String mDialPadOutputBuffer;
	/**
	 * Converted digits, one per key, kept the same length as mDialPadOutputBuffer above, which
	 * holds the keys as typed in uppercase.
	 */
	private String mDialPadNumericOutputBuffer;
	/**
	 * Turned off only while onPaste runs.
	 */
	private boolean mDTMFFeedback;

	/**
	 * Recomputed on each update and shown through showScreenHeader.
	 */
	private Container mCurrentHeader;
	private InCallScreenStatus mCurrentStatusView;
	
	private Menu mContextMenu;
	
	/**
	 * Time in milliseconds of the last status change; 0 at start, so the first status shows at
	 * once.
	 */
	private long mLastDisplayStatus;
	
	// whether the call failed, and the tone played for it
	private boolean mCallFailed;
	/**
	 * Meta sound currently used for the failed call; 0 means none.
	 */
	private int mCallFailedTone;
	Timer mBusyToneTimer;
	 
	/**
	 * Stands in for the dial pad as one View: it tracks whether the pad is shown, forwards
	 * painting, focus and selection to the current DialPad, and shows or hides the matching
	 * sidebar background.
	 */
	static final class FakeDialPad extends View {

		 final DialPad mDialPadU;
		 View mCurDialPad;
		 /**
		  * Shown state read by getDialPadVisible; set by show and cleared by hide.
		  */
		 boolean mShown;
		 final InCallScreen mScreen;

		 public final void paint(Pen inPen) {
			 mCurDialPad.paint(inPen);
		 }

		 /**
		  * Marks the pad shown and shows the sidebar that matches the current pad.
		  */
		 public final void show() {
			 mShown = true;
			 mCurDialPad.show();
			 if (mCurDialPad == mDialPadU) {
				 mScreen.mSidebar_DialPad.show();
			 } else {
				 mScreen.mSidebar_DialPad_B.show();
			 }
		 }

		 /**
		  * Hides the DialPad and both sidebars whichever pad is current.
		  */
		 public final void hide() {
			 mShown = false;
			 mDialPadU.hide();
			 mScreen.mSidebar_DialPad.hide();
			 mScreen.mSidebar_DialPad_B.hide();
		 }

		 public final boolean isFocusable() {
			 return mCurDialPad.isFocusable();
		 }

		 public final void setSelection(char key) {
			 if (kDialPadHack) {
				 mDialPadU.setSelection(key);
			 }
		 }
		/**
		 * Focus goes to the inner DialPad as a direct child of the screen.
		 */
		final void takeFocus() {
			mScreen.setFocusedChild(mCurDialPad);
		}
		
		public final void setFocusTraversalPolicy(int direction, int focusID) {
			mCurDialPad.setFocusTraversalPolicy(direction, focusID);
		}
			
		/**
		 * Selects mDialPadU; only a change swaps views. The constructor's call finds mCurDialPad
		 * null and mShown false, so it just moves the call info view to x 1, and later calls see
		 * no change.
		 */
		final void update() {
			if (kDialPadHack) {
				View old = mCurDialPad;
				mCurDialPad = mDialPadU;
				if (old != mCurDialPad) {
					mScreen.mView_CallInfo.setLeft(1);
					if (mShown) {
						 // When a switch happens while shown, focus is carried from the old pad to
						 // the new one and the matching sidebar is shown.
						 boolean wasFocused = old.isFocused();
						 old.hide();
						 mCurDialPad.show();
						 if (mCurDialPad == mDialPadU) {
							 mScreen.mSidebar_DialPad.show();
							 mScreen.mSidebar_DialPad_B.hide();
						 } else {
							 mScreen.mSidebar_DialPad_B.show();
							 mScreen.mSidebar_DialPad.hide();
						 }
						if (wasFocused) 
							 mScreen.setFocusedChild(mCurDialPad);
					}
				}
			}
		}
	
		/**
		 * The DialPad starts hidden, DIALPAD_MARGIN_TOP below sidebar A's top and
		 * DIALPAD_MARGIN_LEFT from the left, inserted at DIALPAD_CHILD_INDEX under the reserved
		 * ID.
		 */
		FakeDialPad(InCallScreen screen, int id) {
			mScreen = screen;
			if (kDialPadHack) {
				mDialPadU = new DialPad(mScreen);
				mDialPadU.setTop(mScreen.mSidebar_DialPad.getTop() + DIALPAD_MARGIN_TOP);
				mDialPadU.setLeft(DIALPAD_MARGIN_LEFT);
				mDialPadU.hide();
				mScreen.addChildAt(mDialPadU, DIALPAD_CHILD_INDEX, id);
				
			}
			update(); // Sets mCurDialPad = mDialPadU
		}
	}	

	/**
	 * Developer menu, created in the constructor and refilled on each shortcut press.
	 */
	private final Menu mDebugMenu;
	

 }	//InCallScreen.java
