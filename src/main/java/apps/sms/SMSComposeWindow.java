/*
 * Compose screen for SMS messages. onDecoded binds widgets from the decoded layout, and
 * setComposeFields fills the address and body for each mode (new, reply, forward, vCard, draft).
 * receiveEvent dispatches menu and widget commands. A send builds an SMSTransaction and queues it
 * on the shared SMSWorkerThread, and the progress dialog is hidden when kCmd_SendMessageCompleted
 * reaches handleSendMessageCompleted. The window swaps a body editor and a vCard panel into the
 * same slot of its scroll view, and it keeps mRequiredMessageCount, whose total with the recipient
 * count is shown in the status label and subtitle.
 */
package apps.sms;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.messaging.EmoticonContainer;
import danger.messaging.EmoticonManager;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.text.span.SpannableString;
import danger.text.span.StyleSpan;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.List;
import java.util.Vector;

public final class SMSComposeWindow extends ScreenWindow
	implements SMSCommands, SMSParserConstants, SMSResources {
	/**
	 * Upper limit handed to the address view for how many recipient fields it may hold.
	 */
	private static final int kMaxRecipientFields = 25;
	/**
	 * Cap on message parts. It is given to the body editor as its maximum length, compared with
	 * mRequiredMessageCount before sending, and printed in the too-large alert.
	 */
	private static final int kMaxConcatenationSize = 20;

	// 'Global' objects
	private int mComposeMode;
	/**
	 * Message being replied to, forwarded or edited; null for a fresh message. saveAsDraft
	 * replaces it in draft mode, and kCmd_Hide clears it.
	 */
	private SMSMessageContainer mReferenceMessage = null;
	/**
	 * Shared worker that runs send tasks; sendMessage only queues onto it and learns the result
	 * through a later event.
	 */
	private final SMSWorkerThread mWorkerThread = SMSWorkerThread.getInstance();
	/**
	 * Fetched once in onDecoded; shown while a send task runs and hidden in
	 * handleSendMessageCompleted.
	 */
	private SMSProgressDialog mProgressDialog;

	// Widget references
	private SMSMultiAddressView mAddressView;
	private SMSEditText mBodyEditText;

	/**
	 * Parent of every other widget; onDecoded looks each child up inside it.
	 */
	private ScrollView mScrollView;
	private GroupBox mBodyEditGroupBox;
	private GroupBox mSendOptionsGroupBox;
	private GroupBox mVCardGroupBox;
	private GroupBox mFooterGroupBox;
	private CheckBox mRequestReplyCheckBox;
	private CheckBox mDeliveryReportCheckBox;
	private StaticText mStatusLabel;
	private StaticTextBox mVCardTextBox;

	/**
	 * vCard text picked from the address list. While non-null it replaces the body as the payload,
	 * changes the vCard menu item, disables Save Draft and makes cancelCompose refuse to save.
	 */
	private String  mVCardData;

	private Button mSendButton;
	/**
	 * Built on first use and kept, so it reflects the prewritten messages as they were then.
	 */
	private Menu mCannedMessagesMenu;
	private Menu mEmoticonMenu;

	// State/data items
	private int  mMessageClass = 4;

	/**
	 * Parts needed per recipient; setRequiredMessageCount never leaves it below 1.
	 */
	private int  mRequiredMessageCount = 1;

	/**
	 * Token returned by Registrar.sendMessage for the newest vCard request; replies whose data
	 * differs are dropped.
	 */
	private int mLastVCardRequest;

	/**
	 * IPC that opened this window; hide completes it when SMS says returning to the caller is
	 * safe.
	 */
	private IPCIncoming mCallingIPC;

	// ScreenWindow overrides

	public final void onDecoded() {
		// Must be fetched first, since every lookup below searches inside the scroll view.
		mScrollView = (ScrollView)(getDescendantWithID(16));

		// Get references to child widgets
		mAddressView = (SMSMultiAddressView)
			mScrollView.getDescendantWithID(1);

		mBodyEditGroupBox = (GroupBox)
			mScrollView.getDescendantWithID(5);
		mBodyEditText = (SMSEditText)
			mScrollView.getDescendantWithID(2);

		mVCardGroupBox = (GroupBox)
			mScrollView.getDescendantWithID(8);

		mSendOptionsGroupBox = (GroupBox)
			mScrollView.getDescendantWithID(11);

		mRequestReplyCheckBox = (CheckBox)
			mScrollView.getDescendantWithID(9);
		mDeliveryReportCheckBox = (CheckBox)
			mScrollView.getDescendantWithID(10);

		mFooterGroupBox = (GroupBox)
			mScrollView.getDescendantWithID(15);
		mStatusLabel = (StaticText)
			mScrollView.getDescendantWithID(14);
		mSendButton = (Button)
			mScrollView.getDescendantWithID(12);

		mVCardTextBox = (StaticTextBox)
			mScrollView.getDescendantWithID(7);

		// Initialize the edit field
		mBodyEditText.setComposeWindow(this);
		// Body length is limited in message parts, not characters.
		mBodyEditText.setMaximumMessageLength(kMaxConcatenationSize);
		// Paired with detachFrom in hide.
		EmoticonManager.instance().attachTo(mBodyEditText);

		// Set opaque background colors
		mScrollView.setBackgroundColor(mStyle.getColor(28));
		// Same style color as the window fill in paint, so the groups and checkboxes don't show
		// seams.
		mBodyEditGroupBox.setBackgroundColor(mStyle.getColor(28));
		mSendOptionsGroupBox.setBackgroundColor(mStyle.getColor(28));
		mFooterGroupBox.setBackgroundColor(mStyle.getColor(28));
		mRequestReplyCheckBox.setBackgroundColor(mStyle.getColor(28));
		mRequestReplyCheckBox.setStyleColor(8, mStyle.getColor(28));
		mDeliveryReportCheckBox.setBackgroundColor(mStyle.getColor(28));
		mDeliveryReportCheckBox.setStyleColor(8, mStyle.getColor(28));

		// Checkboxes start from the saved settings; setComposeFields reloads them on each use.
		mRequestReplyCheckBox.setValue(SMSSettings.instance().getEnableReplyRequest());
		mDeliveryReportCheckBox.setValue(SMSSettings.instance().getEnableDeliveryReport());

		// Update status label
		mStatusLabel.setTransparent(true);
		// Shrinks the label so it ends 4 pixels short of the send button and can't overlap it.
		mStatusLabel.setWidth(mSendButton.getLeft() - mStatusLabel.getLeft() - 4);

		// Get the progress dialog
		mProgressDialog = (SMSProgressDialog) SMS.getInstance().getDialog(98, null);
		// The same dialog object is reused for every send; sendMessage rewrites its description
		// each time.
		mProgressDialog.setTitle(SMS.getInstance().getString(63));
		mProgressDialog.setDescription(SMS.getInstance().getString(64));

		// Set maximum recipient fields
		mAddressView.setMaxRecipientFields(kMaxRecipientFields);
		// The total count scales with recipients, so each address change must refresh both the
		// send button and the count.
		mAddressView.setContentsChangedEvent(new Event(this, kCmd_AddressFieldContentsChanged));

		// Set the vcard panel to be below the address stuff
		mVCardGroupBox.setTop(mBodyEditGroupBox.getTop());
		// Starts in body mode: the vCard box, placed at the body box's top, is detached and the
		// body box is kept in its slot.
		hideVCardPanel();

		// Set Default compose mode
		mComposeMode = kNewMessageComposeMode;
		// One message to one recipient until the body or a vCard says otherwise.
		setRequiredMessageCount(1,false);

		// Set the default response to be the MultiAddressView
		setFocusedDescendant(mAddressView);
	}

	public final void adjustActionMenuState(Menu actionMenu) {
		final Menu theMenu = actionMenu;
		// Menu items are found by fixed IDs.
		MenuItem theSendMMSMenuItem = theMenu.getItemWithID(1);
		theSendMMSMenuItem.setEnabled(mAddressView.hasDialableSelection());

		final MenuItem theSaveDraftMenuItem = theMenu.getItemWithID(2);
		// Drafts store only body text, so Save Draft is refused while a vCard is attached.
		theSaveDraftMenuItem.setEnabled(mAddressView.hasDialableSelection() && mVCardData == null);

		final MenuItem theAddFieldMenuItem = theMenu.getItemWithID(3);
		theAddFieldMenuItem.setEnabled(mAddressView.canAddRecipientField());

		final MenuItem theLookupMenuItem = theMenu.getItemWithID(4);
		// Lookup is offered only when the first address field holds text; later fields are
		// ignored.
		String[] addresses = mAddressView.getAddresses();
		boolean enable = false;
		if( addresses.length > 0 && addresses[0].length() > 0 ) {
			enable = true;
		}

		theLookupMenuItem.setEnabled(enable);

		MenuItem theVcardMenuItem = theMenu.getItemWithID(5);
		// One item toggles between attach and discard, chosen by whether mVCardData is set.
		if (mVCardData == null) {
			theVcardMenuItem.setTitle(SMS.getInstance().getString(26));
			theVcardMenuItem.setEvent(this,kCmd_AttachVCard, 0, null);
		} else {
			theVcardMenuItem.setTitle(SMS.getInstance().getString(27));
			theVcardMenuItem.setEvent(this,kCmd_DiscardVCard, 0, null);
		}

		// 'Discard Edits' is only offered when editing a message from the Drafts folder
		final MenuItem theDiscardMessagesMenuItem = theMenu.getItemWithID(6);
		final MenuItem theDiscardEditsMenuItem = theMenu.getItemWithID(8);

		if (mReferenceMessage != null && mReferenceMessage.isInDraftsFolder())
		{
			theDiscardMessagesMenuItem.setShortcut('\b',1);
			theDiscardEditsMenuItem.show();
		}
		else
		{
			theDiscardMessagesMenuItem.setShortcut('\u0010');
			theDiscardEditsMenuItem.hide();
		}

		// Called last so the base class adjusts after these items are set.
		super.adjustActionMenuState(actionMenu);
	}

	public final void hide() {
		// Undoes the attach made in onDecoded.
		EmoticonManager.instance().detachFrom(mBodyEditText);

		// Hands control back to the app that called in, only when SMS allows it.
		if (SMS.getInstance().returnToCallerSafe()) {
			Registrar.completeIPCReturnToSender(mCallingIPC);
		}

		super.hide();
	}

	public final boolean eventShortcut(final char key, final Event event) {
		final char theShortcutKey = key;
		boolean theHandledFlag = false;

		// '.' closes the window through hide directly, skipping the draft save and alerts of
		// cancelCompose.
		if( theShortcutKey == '.' )
		{
			hide();
			theHandledFlag = true;
		}
		else
		{
			theHandledFlag = super.eventShortcut(theShortcutKey,event);
		}

		return  theHandledFlag;
	}

	public final boolean eventWidgetUp(final int widgetMessage,final Event event) {
		final int theWidgetMessage = widgetMessage;
		final Event theRawEvent = event;
		boolean theHandledFlag;

		theHandledFlag = true;

		switch (theWidgetMessage)
		{
			// Both codes go to cancelCompose, which tells them apart; kCmd_SaveAsDraft reuses -3.
			case -20:
			case -3:
				{
					cancelCompose(theWidgetMessage);
				}
				break;

			default:
				{
					theHandledFlag = super.eventWidgetUp(theWidgetMessage,theRawEvent);
				}
				break;
		}

		return  theHandledFlag;
	}

	public final boolean receiveEvent(final Event event) {
		final Event theCmdEvent = event;
		boolean theHandledFlag;

		theHandledFlag = true;

		switch (theCmdEvent.type)
		{
			case kCmd_SendMessage:
				{
					sendMessage();
				}
				break;

			case kCmd_SaveAsDraft:
				{
					cancelCompose(-3);
				}
				break;

			case kCmd_AddRecipientField:
				{
					mAddressView.addRecipientField();
				}
				break;

			case kCmd_ShowCannedMessagesMenu:
				{
					showCannedMessagesMenu();
				}
				break;

			case kCmd_ShowEmoticonMenu:
				{
					showEmoticonMenu();
				}
				break;

			case kCmd_EmoticonSelected:
				{
					// A null argument skips the insert but still returns focus to the body.
					EmoticonContainer theEmoticon = (EmoticonContainer) theCmdEvent.argument;
					if (theEmoticon != null) {
						mBodyEditText.insert(theEmoticon.getGlyph());
					}
					setFocusedDescendant(mBodyEditText, false);
				}
				break;

			case kCmd_CannedMessageSelected:
				{
					String thePrewrittenText = (String) theCmdEvent.argument;
					mBodyEditText.insert(thePrewrittenText);
					// After canned text the focus moves to the send button, ready to send.
					setFocusedDescendant(mSendButton);
				}
				break;

			case kCmd_AddToContacts:
				{
					String[] addresses = mAddressView.getAddresses();

					// Only the first address goes to the app-level contacts handler.
					Event addressbookEvent = new Event(SMS.getInstance(),	kCmd_AddToContacts, 0, 0, addresses[0]);
					sendEventToWindow(addressbookEvent);
				}
				break;

			case kCmd_AddressFieldContentsChanged:
				{
					updateSendButton();
					// Recounts with the stored part count and the new number of fields; 2 parts to
					// 3 recipients gives 6.
					setRequiredMessageCount(mRequiredMessageCount, false);
				}
				break;

			case kCmd_AttachVCard:
				{
					// A vCard can't be attached while there is body text
					if (mBodyEditText.length() > 0) {
						AlertWindow theAlert = SMS.getInstance().getAlert(112, this);
						theAlert.show();
						break;
					}

					// Asks MiniAddressList to pick a card with the user's own card first; its
					// reply comes back as kCmd_VCardSelected.
					IPCMessage ipcMessage = new IPCMessage();
					ipcMessage.addItem("action", "select");
					ipcMessage.addItem("my-card-first", "true");
					mLastVCardRequest = Registrar.sendMessage(
						"MiniAddressList", ipcMessage, new Event(this,kCmd_VCardSelected));
				}
				break;

			/*
			 * Testing events
			 */

			case kDebug_CreateDefaultAlphabet:
				{
					debugCreateDefaultAlphabet();
				}
				break;

			case kDebug_CreateExtendedAlphabet:
				{
					debugCreateExtendedAlphabet();
				}
				break;

			case kDebug_CreateSpecialCharactersAlphabet:
				{
					debugCreateSpecialCharactersAlphabet();
				}
				break;

			case kDebug_CreateBody:
				{
					debugCreateDebugBody(theCmdEvent.data);
				}
				break;

			case kDebug_SetMessageClass:
				{
					debugSetMessageClass(theCmdEvent.data);
				}
				break;

			/*
			 * End testing events
			 */

			case kCmd_VCardSelected:
				// Only the reply to the newest request attaches; stale ones are ignored.
				if( theCmdEvent.data == mLastVCardRequest ) {
					attachVCard((IPCMessage)(theCmdEvent.argument));
				}
				break ;

			case kCmd_ShowMiniAddressList:
				{
					// Requests a vCard without checking the body text
					IPCMessage ipcMessage = new IPCMessage();
					ipcMessage.addItem("action", "select");
					ipcMessage.addItem("my-card-first", "true");
					mLastVCardRequest = Registrar.sendMessage(
						"MiniAddressList", ipcMessage, new Event(this,kCmd_VCardSelected));
				}
				break;

			case kCmd_Discard:
				{
					// Deletes the reference message only when it carries flag 256, the flag
					// saveAsDraft sets on drafts.
					if ( mReferenceMessage != null && mReferenceMessage.isFlagSet(256))
					{
						SMSFolderManager folderManager = SMSFolderManager.instance();
						folderManager.removeMessage(mReferenceMessage, false);
					}

					hide();
				}
				break;

			case kCmd_Hide:
				{
					mReferenceMessage = null;
					hide();
				}
				break;

			case kCmd_DiscardVCard:
				{
					// Cleared before hideVCardPanel so the menus, send and recount go back to the
					// body text.
					mVCardData = null;
					hideVCardPanel();
					mScrollView.setFocusedChild(mAddressView);
				}
				break;

			case kCmd_SendMessageCompleted:
				{
					handleSendMessageCompleted(theCmdEvent);
				}
				break;

			case kDebug_UseCommonEncodingExt:
				{
				}
				break;

			default:
				{
					theHandledFlag = super.receiveEvent(theCmdEvent);
				}
				break;
		}

		return  theHandledFlag;
	}

	public final void paint(final Pen pen) {
		final Pen thePen = pen;

		// Fills the window with the same color given to the groups, then draws children over it.
		thePen.setColor(mStyle.getColor(28));
		thePen.fillRoundRect(getBounds(),3,3);

		paintChildren(thePen);
	}


	final void setComposeFields(final int mode,final String address,final String text,final SMSMessageContainer message) {
		final int theMode = mode;
		final String theAddress = address;
		final String theText = text;
		final SMSMessageContainer theMessage = message;

		// Stored before the switch; sendMessage later reads the mode to pick the reference flag.
		mComposeMode = theMode;
		mReferenceMessage = theMessage;

		// Clears all address fields before the mode-specific fill.
		mAddressView.reset();

		switch (mComposeMode)
		{
			case kForwardMessageComposeMode:
				{
					setTitle(SMS.getInstance().getString(25));

					// Forward: no recipient, and the body is resource string 39 followed by the
					// original text; focus goes to the address field.
					String theText3 = SMS.getInstance().getString(39);
					mAddressView.setPhoneNumber("");
					mBodyEditText.setText(theText3 + theText);
					setFocusedDescendant(mAddressView);
				}
				break;
			case kReplyMessageComposeMode:
				{
					setTitle(SMS.getInstance().getString(23));
					mAddressView.setPhoneNumber(theAddress);
					// Reply quotes the original only when the setting is exactly 1; otherwise the
					// body is cleared.
					if (SMSSettings.instance().getIncludeOriginalInReply() == 1) {
						mBodyEditText.setText(SMS.getInstance().getString(40) + theText);
					} else {
						mBodyEditText.setText("");
					}
					setFocusedDescendant(mBodyEditText, false);
				}
				break;
			case kVCardComposeMode:
				{
					// EDIT: fields are left unchanged
				}
				break;
			// New and other modes: a null address or text becomes empty. Focus goes to the address
			// field when no address was given, else to the body.
			default:
				{
					setTitle(SMS.getInstance().getString(32));
					mAddressView.setPhoneNumber(
							(theAddress != null) ? (theAddress) : (""));
					mBodyEditText.setText(
							(theText != null) ? (theText) : (""));
					if (theAddress == null) {
						setFocusedDescendant(mAddressView);
					} else {
						setFocusedDescendant(mBodyEditText, false);
					}
				}
				break;
		}

		// Checkboxes are reset from the settings on each call, dropping earlier toggles.
		mRequestReplyCheckBox.setValue(SMSSettings.instance().getEnableReplyRequest());
		mDeliveryReportCheckBox.setValue(SMSSettings.instance().getEnableDeliveryReport());

		updateSendButton();
	}

	final void setCallingIPC(IPCIncoming inIPC)
	{
		mCallingIPC = inIPC;
	}

	final void setRequiredMessageCount(final int messageCount, boolean pIncludeBodyAndVCard) {
		// Zero is raised to 1, so an empty body still counts as one message.
		mRequiredMessageCount = messageCount;

		if( mRequiredMessageCount == 0 )
			mRequiredMessageCount = 1;

		// Total messages equal parts times address fields; 3 parts to 2 fields is 6 and uses
		// resource 45, while exactly 1 uses 44.
		final int theNumberOfMessages = mRequiredMessageCount *
			mAddressView.getAddresses().length;

		int theTypeRsrcID;
		if( theNumberOfMessages == 1 )
			theTypeRsrcID = 44;
		else
			theTypeRsrcID = 45;
		final String theTypeString = StringFormat.fromRsrc(theTypeRsrcID,
			String.valueOf(theNumberOfMessages));

		// The same text goes to the subtitle, after a fixed prefix character, and to the status
		// label.
		setSubTitle("\uf029 " + theTypeString);
		mStatusLabel.setText(theTypeString);
		mStatusLabel.invalidate();
	}

	final void attachVCard(IPCMessage message) {
		String theVCardData = message.findString("vcard");
		String theFilename = message.findString("vcard_name");

		// Both the data and the name are needed; otherwise the reply is ignored and nothing
		// changes.
		if(StringUtils.isEmpty(theVCardData) || StringUtils.isEmpty(theFilename)) {
			return;
		}

		mVCardData = theVCardData;
		mVCardTextBox.setText(theFilename+'\n'+SMS.getInstance().getString(28));

		SMSPDUEncoder encoder = new SMSPDUEncoder();
		// Encoded as user data type 6, the type sendMessage uses for vCards, only to count the
		// parts it needs.
		encoder.setUserData(6,theVCardData);
		List theParts = encoder.getUserDataMessageParts();
		setRequiredMessageCount(theParts.size(), true);

		showVCardPanel();
		mScrollView.setFocusedChild(mAddressView);
	}

	final void saveAsDraft() {
		// Create the draft message container
		SMSMessageContainer storedMessage = new SMSMessageContainer();
		SMSFolderManager folderManager = SMSFolderManager.instance();

		// In draft mode the old draft is deleted and replaced by the new one, so saving again
		// doesn't leave duplicates.
		if (mReferenceMessage != null
				&& mComposeMode == kDraftComposeMode) {
			folderManager.removeMessage(mReferenceMessage, false);
			mReferenceMessage = storedMessage;
		}

		// Set up message container
		storedMessage.setMessageType(1);
		storedMessage.setMessageStat(2);
		storedMessage.setMessageClass(1);
		storedMessage.setDate(new Date());
		storedMessage.setUserDataType(0);
		// Flag 256 marks the draft; kCmd_Discard and a completed send delete reference messages
		// that carry it.
		storedMessage.setFlag(256, true);

		// Encode PDUs
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setMessageTypeIndicator(0);
		// Only the first recipient is stored, as the originating address.
		encoder.setOriginatingAddress(PhoneUtils.filterStringForDial(mAddressView.getAddresses()[0]));
		encoder.setServiceCenterTimestamp(storedMessage.getDate());
		encoder.setUserData(0, mBodyEditText.toString());
		// The service center number is passed only when its setting is 1, else null.
		encoder.encode((SMSSettings.instance().getUseServiceCenterNumber() == 1 ? (SMSSettings
								.instance()).getServiceCenterNumber()
								: null));

		// Save each message part in the container
		List encodedMessageParts = encoder.getEncodedMessageParts();
		int totalMessageParts = encodedMessageParts.size();

		storedMessage.setMessageSize(totalMessageParts);

		// Each encoded PDU is parsed back to get its user data, stored as parts numbered from 1;
		// the address is read from the first part only.
		for (int i = 0; i < totalMessageParts; i++) {
			String messagePart = (String) encodedMessageParts.get(i);

			SMSPDUParser parser = new SMSPDUParser(messagePart);

			parser.parse();

			if (i == 0) {
				storedMessage.setAddress(parser.getOriginatingAddress(), parser
						.getOriginatingAddressType());
			}

			storedMessage.addMessagePart(
							-1,
							(i + 1), parser.getUserData(), 1);
		}

		// Add to drafts folder
		folderManager.addMessageToFolder(storedMessage, folderManager.getDraftsFolder());
	}

	// private methods

	private final void showMessageTooLargeAlert() {
		final AlertWindow theAlert = SMS.getInstance().getAlert(117,
			this);

		// Fills the limit into resource 66, e.g. "20".
		String theMessage = StringFormat.fromRsrc(66,
			String.valueOf(kMaxConcatenationSize));
		theAlert.setMessage(theMessage);

		theAlert.show();
	}

	private final void cancelCompose(final int widgetMessage) {
		final int theWidgetMessage = widgetMessage;
		final String[] addresses = mAddressView.getAddresses();

		// Empty first address and empty body: close without saving. Otherwise -3 shows alert 115
		// and saves a draft, or shows alert 124 without saving when a vCard is attached. -20 shows
		// alert 125 for a draft and 100 otherwise; any other code does nothing.
		if (addresses[0].length() == 0 && mBodyEditText.length() == 0) {
			hide();
		} else if (theWidgetMessage == -3) {
			if (mVCardData == null) {
				final AlertWindow theAlert = SMS.getInstance().getAlert(
					115, this);
				theAlert.show();

				saveAsDraft();
			} else {
				final AlertWindow theAlert = SMS.getInstance().getAlert(
					124, this);
				theAlert.show();
			}
		} else {
			if (theWidgetMessage == -20) {
				if (mReferenceMessage != null && mReferenceMessage.isInDraftsFolder()) {
					final AlertWindow theAlert = SMS.getInstance().getAlert(
						125, this);
					theAlert.show();
				} else {
					final AlertWindow theAlert = SMS.getInstance().getAlert(
						100, this);
					theAlert.show();
				}
			}
		}
	}

	private final void showVCardPanel() {
		// The body box leaves so the vCard box can take its slot right after the address view.
		if (mBodyEditGroupBox.getParent() == mScrollView) {
			mScrollView.removeChild(mBodyEditGroupBox);
		}

		// Added only when detached, so repeated calls don't insert it twice.
		if (mVCardGroupBox.getParent() == null) {
			mScrollView.addChildAt(
				mVCardGroupBox,
				mScrollView.getChildIndex(mAddressView) + 1);
		}

		mVCardGroupBox.show();

		// Send options and footer are restacked 2 pixels below whichever panel is showing.
		Layout.positionBelow(
			 mSendOptionsGroupBox,
			 mVCardGroupBox,
			 2);
		Layout.positionBelow(
			 mFooterGroupBox,
			 mSendOptionsGroupBox,
			 2);

		// Recomputes the scroll extent after the swap and scrolls back to the top.
		mScrollView.calcBottom();
		mScrollView.setOrigin(0, 0);

		mScrollView.setFocusedChild(mAddressView);
	}

	private final void hideVCardPanel() {
		if (mVCardGroupBox.getParent() == mScrollView) {
			mScrollView.removeChild(mVCardGroupBox);
		}
		if (mBodyEditGroupBox.getParent() == null) {
			mScrollView.addChildAt(
				mBodyEditGroupBox,
				mScrollView.getChildIndex(mAddressView) + 1);
		}

		// Recounts parts from the current body text as type 0, since vCard parts no longer apply.
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setUserData(0,
						mBodyEditText.toString());
		setRequiredMessageCount(encoder.getUserDataMessageParts().size(), true);

		mBodyEditGroupBox.show();

		Layout.positionBelow(
			 mSendOptionsGroupBox,
			 mBodyEditGroupBox,
			 2);
		Layout.positionBelow(
			 mFooterGroupBox,
			 mSendOptionsGroupBox,
			 2);

		mScrollView.calcBottom();
		mScrollView.setOrigin(0, 0);

		mScrollView.setFocusedChild(mAddressView);
	}

	private final void showCannedMessagesMenu() {
		if (mCannedMessagesMenu == null) {
			mCannedMessagesMenu = new Menu("");

			String[] theMessages = SMSSettings.instance().getPrewrittenMessages();
			for (int i = 0; i < theMessages.length; i++) {
				MenuItem theMenuItem = new MenuItem();

				theMenuItem.setTitle(theMessages[i]);
				// Each item carries its own message text as the event argument.
				theMenuItem.setEvent(this,
					32875,
					0, theMessages[i]);

				mCannedMessagesMenu.addItem(theMenuItem);
			}

			mCannedMessagesMenu.setListenerForAllItems(this);

			mCannedMessagesMenu.setWindow(this);
		}

		// Exiting first resets a menu that is already open before it is centered and entered
		// again.
		mCannedMessagesMenu.exitMenu(false);
		mCannedMessagesMenu.centerOnScreen();
		mCannedMessagesMenu.enterMenu(false);
	}

	private final void showEmoticonMenu() {
		if (mEmoticonMenu == null) {
			mEmoticonMenu = new Menu("");

			EmoticonManager manager = EmoticonManager.instance();
			Vector emoticons = manager.getEmoticonList();

			StyleSpan.Standard glyphStyle = new StyleSpan.Standard(256);
			StyleSpan.Standard labelStyle = new StyleSpan.Standard(2);

			// First pass finds the longest glyph so the second pass can pad every glyph to that
			// width and align the labels; with ":)" and ":-(", ":)" becomes ":) ".
			int maxGlyphLength = 0;
			for (int i = 0; i < emoticons.size(); i++) {
				EmoticonContainer emoticon =
					(EmoticonContainer) emoticons.elementAt(i);

				int length = emoticon.getGlyph().length();
				if (length > maxGlyphLength) {
					maxGlyphLength = length;
				}
			}

			for (int i = 0; i < emoticons.size(); i++) {
				EmoticonContainer emoticon =
					(EmoticonContainer) emoticons.elementAt(i);

				MenuItem theMenuItem = new MenuItem();

				String theGlyph = emoticon.getGlyph();
				for (int j = theGlyph.length(); j < maxGlyphLength;
					 j++) {
					theGlyph += ' ';
				}

				SpannableString theTitle = new SpannableString(
					theGlyph + ' ' + emoticon.getLabel());
				// Style 256 covers the padded glyph, and style 2 covers the space and label after
				// it.
				theTitle.setSpan(glyphStyle, 0,
					maxGlyphLength, 1);
				theTitle.setSpan(labelStyle, maxGlyphLength,
					theTitle.length(), 1);
				theMenuItem.setFont(Font.findSystemFont(),
					Font.findSystemFont());

				theMenuItem.setTitle(theTitle);
				theMenuItem.setIcon(emoticon.getIcon());
				theMenuItem.setEvent(
					this,
					32874, 0,
					emoticon);

				mEmoticonMenu.addItem(theMenuItem);
			}

			mEmoticonMenu.setListenerForAllItems(this);
			mEmoticonMenu.setWindow(this);
		}

		mEmoticonMenu.exitMenu(false);
		mEmoticonMenu.centerOnScreen();
		mEmoticonMenu.enterMenu(false);
	}

	private final void sendMessage() {
		String[] theRecipients = mAddressView.getAddresses();

		// The part count is checked before the radio; e.g. 21 parts is refused with the alert.
		if (mRequiredMessageCount > kMaxConcatenationSize) {
			showMessageTooLargeAlert();
			return;
		}

		// Stops quietly when verifyWirelessOn fails.
		if (!SMS.getInstance().verifyWirelessOn()) {
			return;
		}

		SMSTransaction transaction = new SMSTransaction();

		// An attached vCard replaces the body, with user data type 6 instead of 0.
		final String theBody = ((mVCardData != null) ? (mVCardData)
		: (mBodyEditText.toString()));

		transaction.setUserData(theBody);
		transaction.setUserDataType(
			(mVCardData != null) ? (6)
				: (0));

		boolean theRequestFlag = false;
		if(mRequestReplyCheckBox.getValue() == 1)
			theRequestFlag = true;
		transaction.setRequestReply(theRequestFlag);

		theRequestFlag = false;
		if(mDeliveryReportCheckBox.getValue() == 1)
			theRequestFlag = true;
		transaction.setRequestDeliveryReport(theRequestFlag);

		transaction.setProgressDialog(mProgressDialog);
		transaction.setReferenceMessage(mReferenceMessage);
		transaction.setMessageClass(mMessageClass);
		transaction.setMode(mComposeMode);
		transaction.setMessageValidityPeriod(SMSSettings.instance()
			.getMessageValidityPeriod());

		// Forwards set reference flag 64 and replies 32; other modes set none.
		if (mComposeMode == kForwardMessageComposeMode) {
			transaction.setReferenceFlag(64);
		} else if (mComposeMode == kReplyMessageComposeMode) {
			transaction.setReferenceFlag(32);
		}

		// Each address is filtered for dialing, and results that are null or shorter than 2
		// characters are skipped.
		for (int i = 0; i < theRecipients.length; ++i) {
			String recipient = PhoneUtils.filterStringForDial(theRecipients[i]);
			if (recipient != null && recipient.length() > 1) {
				transaction.addRecipient(recipient);
			}
		}

		// Completion is reported to this window by event; the task is queued only after the dialog
		// is shown.
		Event theNotifyEvent = new Event(this,
			32840);
		SMSTaskContainer theTaskContainer = new SMSTaskContainer(
			32866,
			transaction, false, theNotifyEvent);

		String[] addresses = mAddressView.getAddresses();
		// The progress text names only the first address.
		mProgressDialog.setDescription(
			StringFormat.fromRsrc(64, addresses[0]));
		mProgressDialog.show();
		mWorkerThread.queueTask(theTaskContainer);
	}

	private final void handleSendMessageCompleted(final Event cmdEvent) {
		final Event theCmdEvent = cmdEvent;

		mProgressDialog.hide();

		// Data 1 shows alert 114 and deletes a flagged draft. Any other value shows alert 113 and
		// posts a marquee notification with the app bitmap -1005.
		if( theCmdEvent.data == 1 )
		{
			final AlertWindow theAlert = SMS.getInstance().getAlert(
				114, this);
			theAlert.show();

			// Remove the Draft (Reference Message)
			if (mReferenceMessage != null && mReferenceMessage.isFlagSet(256))
			{
				SMSFolderManager folderManager = SMSFolderManager.instance();
				folderManager.removeMessage(mReferenceMessage, false);
			}
		}
		else
		{
			final AlertWindow theAlert = SMS.getInstance().getAlert(
				113, this);
			theAlert.show();

			final Application theApp = Application.getCurrentApp();

			final Bitmap theAlertBitmap = theApp.getBitmap(-1005);

			final MarqueeAlert theMarqueeAlert =
				new MarqueeAlert(SMS.getInstance().getString(22), theAlertBitmap,
					2);

			NotificationManager.marqueeAlertNotify(theMarqueeAlert);

		}

	}

	private final void updateSendButton() {
		final String[] recipients = mAddressView.getAddresses();

		// Enabled only when the first field holds text; later fields don't count.
		if (recipients.length > 0 && recipients[0] != null &&
			recipients[0].length() > 0) {
			mSendButton.enable();
		}
		else {
			mSendButton.disable();
		}
	}

	/*
	* Debugging functions
	*
	*/
	private final void debugSetMessageClass(final int messageClass) {
		final int theMessageClass = messageClass;

		// Replaces the class used by later sends, which starts at 4.
		mMessageClass = theMessageClass;
	}

	private final void debugCreateDebugBody(final int length) {
		final int theLength = length;

		String theDebugString = "";

		// Writes the length digits, then theLength-4 characters (a space at each index divisible
		// by 10, else 'a'+i%26), then '.'. For 12 this gives "12 bcdefgh.".
		theDebugString += theLength;
		for (int i = 0; i < theLength - 4; i++) {
			if (i % 10 == 0) {
				theDebugString += ' ';
			} else {
				theDebugString += (char) ('a' + (i % 26));
			}
		}
		theDebugString += '.';

		mBodyEditText.setText(theDebugString);
	}

	private final void debugCreateDefaultAlphabet() {
		// Replaces the body with the text built by SMSDebug.
		mBodyEditText.setText(SMSDebug.CreateDefaultAlphabetBody());
	}

	private final void debugCreateExtendedAlphabet() {
		mBodyEditText.setText(SMSDebug.CreateDefaultExtendedAlphabetBody());
	}

	private final void debugCreateSpecialCharactersAlphabet() {
		mBodyEditText.setText(SMSDebug.CreateSpecialCharactersBody());
	}
}
