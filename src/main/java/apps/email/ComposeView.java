/*
 * Builds and maintains the email compose form as a scrolling stack of child views: a "from"
 * profile menu, To/CC/BCC address fields, subject, message body, an optional signature, attachment
 * views and a send button. Init must run first, after construction, because it creates the
 * vectors, the first To field and the send button that the other methods rely on. Every insert or
 * delete places the view at a computed child index and then calls reflowChildren with a positive
 * or negative height so the views below it shift. The profile chosen in the menu arrives back as
 * an event. It then drives the signature text and the automatically added copy-to-self address.
 */
package apps.email;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

/**
 * Child order after Init is from label, from menu, To label, To fields, optional CC label and
 * fields, optional BCC label and fields, subject label, subject, attachment label and names,
 * message, signature, attachment views, send button. The delete and reflow code picks its anchors
 * by neighbouring indices, so it depends on this order.
 */
class ComposeView extends ScrollView implements EmailResources, EmailCommands
{
	
	static final int			LABEL_INDENT		= 10;		//	left padding for field labels
	static final int			COLUMN_GAP			= 2;		//	horizontal gap between columns in title area (label, field, flag)
	
	/**
	 * Event types handled in receiveEvent. For the split commands, e.argument is the field and
	 * e.what is the character offset to split at.
	 */
	static final int			CMD_ADD_TO_FIELD		= 1;
	static final int			CMD_ADD_CC_FIELD		= 2;
	static final int			CMD_ADD_BCC_FIELD		= 3;
	static final int			CMD_DELETE_TO_FIELD		= 4;
	static final int			CMD_DELETE_CC_FIELD		= 5;
	static final int			CMD_DELETE_BCC_FIELD	= 6;
	static final int			CMD_SPLIT_TO_FIELD		= 7;
	static final int			CMD_SPLIT_CC_FIELD		= 8;
	static final int			CMD_SPLIT_BCC_FIELD		= 9;
	
	PopupMenu					mFromMenu;
	TextField					mSubject;
	EditText					mMessage;
	EditText					mSig;
	StaticText					mCCLabel;
	StaticText					mBCCLabel;
	/**
	 * Each of these three vectors holds the AddressField views for its header, in on-screen order;
	 * the last element is the anchor for the next field added below it.
	 */
	Vector						mTo;
	Vector						mCC;
	Vector						mBCC;
	/**
	 * Holds Attachment objects, not views, in the order they were inserted; FixAttachmentNames
	 * builds the name summary from it.
	 */
	Vector						mAttachments;
	int							mLabelRight;				//	right edge of labels
	int							mFieldLeft;					//	left edge of fields
	Button						mSendButton;
	/**
	 * The CC or BCC field that AddCopyOutgoing created automatically, kept so that a profile
	 * change can remove it again.
	 */
	AddressField				mCopyOutgoing;
	/**
	 * The profile whose copy address was last applied; UpdateCopyOutgoing compares against it to
	 * tell whether the automatic field is untouched.
	 */
	MailProfile					mProfile;
	ImageView					mAttachmentNameLabel;
	StaticTextBox				mAttachmentNames;
	
	/**
	 * 256 * 1024 = 262144 characters, enforced through the message's length filter.
	 */
	public static final int MAX_MESSAGE_LENGTH = 256 * 1024;

	/**
	 * Lays out the whole form top to bottom; inMail, when non-null, supplies the profile to
	 * preselect and the attachments to copy. The send button must exist before AddAttachments,
	 * because InsertAttachment uses its child index and top edge.
	 */
	public final void Init(MailBody inMail) {
		int						i;
		
		setHasScrollbar(true);
		// String resource IDs for the five header labels; the widest one sets the label column.
		int[] labels = {
			108, // to:
			109, // cc:
			110, // bcc:
			107, // from:
			111 // subject:
		};
		// get the maximum label width
		mLabelRight = 0;
		Font f = danger.ui.Font.findSystemFont();
		for (i = 0; i < labels.length; i++)
		{
			int wid = f.getWidth( Email.GetInstance().getString(labels[i])) ;
			if (wid > mLabelRight )
				mLabelRight = wid;
		}
		// Example: if the widest label measures 40 px, mLabelRight becomes 50 and mFieldLeft
		// becomes 52.
		mLabelRight += LABEL_INDENT;
		
		mFieldLeft = mLabelRight + COLUMN_GAP;
		
		//	allocate vectors for addressees
		
		mTo = new Vector();
		mCC = new Vector();
		mBCC = new Vector();
		
		//	create the "from" menu
		
		int numProfiles = MailPrefs.MaxProfiles();
		
		int	numProfilesInMenu = 0;
		
		mFromMenu = new PopupMenu("Profile");
		mFromMenu.setPosition(mFieldLeft, COLUMN_GAP);
		mFromMenu.setWidth(getContentWidth() - mFieldLeft);
		mFromMenu.setClosedFont(Font.findSystemFont());

		// Falls back to slot 0 if no menu entry matches the mail's profile or the default slot.
		MailProfile profile = MailPrefs.GetProfile(0);
		for (i = 0; i < numProfiles; i++) {
			MailProfile	mp = MailPrefs.GetProfile(i);
			if (mp == null)
				continue;
			// Invalid profiles are left out of the menu, except the one in slot 0, so the menu is
			// not empty as long as slot 0 holds a profile.
			if (!mp.IsValid() && mp.GetSlot() != 0)
				continue;
			MenuItem item = mFromMenu.addItem(mp.GetAddressDisplayString());
			item.setEvent(this, 31, 0, mp);	//	set account
			numProfilesInMenu++;

			// The selected menu index is the position among items actually added, not the profile
			// slot; for example, if slot 1 was skipped, slot 2 is item 1.
			if (inMail != null) {
				if (inMail.GetProfile().GetSlot() == mp.GetSlot()) {
					mFromMenu.setValue(numProfilesInMenu - 1);
					profile = mp;
				}
			} else {
				if (MailPrefs.GetDefaultAccountSlot() == mp.GetSlot()) {
					mFromMenu.setValue(numProfilesInMenu - 1);
					profile = mp;
				}
			}
		}
		
		addChild(mFromMenu);
		mFromMenu.show();
		
		//	label the "from" menu
		
		StaticText fromLabel = new StaticText(Email.GetInstance().getString(107));
		fromLabel.setTransparent(true);
		fromLabel.setTop(mFromMenu.getTop() + 2);
		fromLabel.setRight(mLabelRight);
		// Inserted at the menu's index, so the label sits just before the menu in child order.
		addChildAt(fromLabel, getChildIndex(mFromMenu));
		fromLabel.show();
	
		//	add a blank "to" field
		AddToField(null);

		//	label the "to" field
		
		StaticText toLabel = new StaticText(Email.GetInstance().getString(108));
		toLabel.setTransparent(true);
		// By this point AddToField has created the first To field, directly after the from menu.
		Layout.alignVertical(toLabel, GetAddressField(mTo, 0));
		toLabel.setRight(mLabelRight);
		addChildAt(toLabel, getChildIndex(GetAddressField(mTo, 0)));
		toLabel.show();
	
		//	add the subject field
		
		mSubject = new TextField(true, true);
		// Subject is capped at 256 characters; the newline filter is attached on top of this
		// length filter.
		mSubject.setInputFilter(TextInputFilter.newLengthFilter(256));
		
		// keep newlines out of the subject
		mSubject.attachInputFilter(new NLFilter()); 
		
		// The subject's left edge is mLabelRight + COLUMN_GAP, which is the same value as
		// mFieldLeft.
		Layout.positionBelow(mSubject, GetAddressField(mTo, 0), COLUMN_GAP);
		mSubject.setLeft(mLabelRight + COLUMN_GAP);
		mSubject.setWidth(getContentWidth() - mFieldLeft);
		mSubject.setAutoResize(true);
		addChild(mSubject);
		mSubject.show();
		
		//	label the subject field

		StaticText subjectLabel = new StaticText(Email.GetInstance().getString(111));
		subjectLabel.setTransparent(true);
		Layout.alignVertical(subjectLabel, mSubject);
		subjectLabel.setRight(mLabelRight);
		addChildAt(subjectLabel, getChildIndex(mSubject));
		subjectLabel.show();
		
		//	add the message field
		
		mMessage = new EditText(true, true);
		Layout.positionBelow(mMessage, mSubject, COLUMN_GAP);
		mMessage.setLeft(0);
		mMessage.setInputFilter(TextInputFilter.newLengthFilter(MAX_MESSAGE_LENGTH));
		mMessage.setWidth(getContentWidth());
		mMessage.setAutoResize(true);
		mMessage.setWantQuoteHack(true);

		//	no message label
				
		addChild(mMessage);
		mMessage.show();
		
		//	handle signature

		if (!StringUtils.isEmpty(profile.GetSignature()))
			AddSignature(profile);
			
		//	handle outbound copies
		
		if (inMail == null)
			AddCopyOutgoing(profile);
		
		// Set after AddCopyOutgoing, so mProfile is the chosen profile even when it sends no
		// copies.
		mProfile = profile;
		
		//	disable from menu, if there are no other accounts
		
		if (numProfilesInMenu == 1)
			mFromMenu.disable();
						
		//	set the right initial field focus
		
		setFocusedChild(GetAddressField(mTo, 0));
		
		//	add the send button
		
		AddSendButton();
		
		// Passing false keeps body-type attachments that are not the main body; for a null mail
		// this only creates an empty attachment list.
		AddAttachments(inMail, false);
		
		// Scrolls back to the top after all the fields were added.
		setOrigin(0);
	}
	
	
	/**
	 * Creates the send button and places it below whatever child is currently last. It copies the
	 * shortcut key and modifiers of item 1 in menu resource 296, and it passes the parent view as
	 * the event argument.
	 */
	private final void AddSendButton() {
		Button b = new Button(Email.GetInstance().getString(95));
		Menu m = Email.GetInstance().getResources().getMenu( 296);
		MenuItem mi = m.getItemWithID( 1);
		
		b.setShortcut( mi.getShortcut(),
			mi.getShortcutModifiers());
		Layout.positionBelow(b, getBottomChild(), COLUMN_GAP);
		b.setRight(getContentWidth() - COLUMN_GAP);
		b.setEvent(null, 10, 0, getParent());
		addChild(b);
		b.show();
		mSendButton = b;
	}
	
	
	/**
	 * Appends the flattened text of every part that is a body part but not the main body, each
	 * preceded by two carriage returns. Undo history is then cleared, so the user cannot undo
	 * these insertions. A null mail does nothing.
	 */
	final void InsertExtraForwardTextParts(MailBody inMail)
	{
		if (inMail == null)
			return;
			
		int i;
		int count = inMail.NumAttachments();
		Attachment[] av = inMail.GetAttachments();
		
		//	append each extra text part after a blank line
		
		for (i = 0; i < count; ++i) {
			if (!inMail.IsBodyAttachment(i) && av[i].IsBody()) {
				mMessage.insert("\r\r");
				mMessage.insert(av[i].flattenText());
			}
		}
		
		mMessage.clearUndo();
	}
	
	
	/**
	 * Rebuilds the comma-separated attachment name line that sits above the message, for example
	 * "a.jpg, b.pdf". Any previous line and icon are removed first, so calling it repeatedly is
	 * fine; with no attachments, nothing is shown again.
	 */
	final void FixAttachmentNames() {
		int i;
		int sz;
		
		//	deallocate extant name
		
		if (mAttachmentNames != null) {
			// The icon label sits directly before the names box, so index minus 2 is the view
			// above the icon; the reflow is anchored there.
			View	above = getChildAt(getChildIndex(mAttachmentNames) - 2);
			removeChild(mAttachmentNames);
			// A negative height pulls everything below back up by the space the old names box
			// took.
			reflowChildren(above, -(mAttachmentNames.getHeight() + COLUMN_GAP));
			mAttachmentNames = null;
		}
		
		if (mAttachmentNameLabel != null) {
			removeChild(mAttachmentNameLabel);
			mAttachmentNameLabel = null;
		}
		
		//	bail if no attachments
		
		sz = mAttachments.size();
		// The list is emptied as attachments are removed, so this is the path that clears the
		// display after the last one goes.
		if (sz == 0)
			return;
		
		//	build the names string
		
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < sz; ++i) {
			Attachment a = (Attachment)mAttachments.elementAt(i);
			if (sb.length() != 0)
				sb.append(", ");
			sb.append(a.mName);
		}
		
		// Only reached when all names are empty strings.
		if (sb.length() == 0)
			return;
		
		//	display names
			
		mAttachmentNames = new StaticTextBox();
		// The box takes the message's top and is inserted before it; the reflow then pushes the
		// message and everything after it down.
		mAttachmentNames.setTop(mMessage.getTop());
		mAttachmentNames.setLeft(mFieldLeft);
		mAttachmentNames.setWidth(getContentWidth() - mFieldLeft);
		mAttachmentNames.setAutoResize(true);
		mAttachmentNames.setHasBorder(false);
		mAttachmentNames.setTransparent(true);
		mAttachmentNames.setText(sb.toString());
		addChildAt(mAttachmentNames, getChildIndex(mMessage));
		reflowChildren(mAttachmentNames, mAttachmentNames.getHeight() + COLUMN_GAP);		
		mAttachmentNames.show();
		
		//	label the attachments
		
		mAttachmentNameLabel = new ImageView(Email.GetInstance().getBitmap(15));
		mAttachmentNameLabel.setTop(mAttachmentNames.getTop() + 2);
		mAttachmentNameLabel.setRight(mLabelRight);
		// Placed before the names box, keeping the label, names, message order that the -2 lookup
		// above relies on.
		addChildAt(mAttachmentNameLabel, getChildIndex(mAttachmentNames));
		mAttachmentNameLabel.show();
	}
	
	
	/**
	 * Replaces the attachment list with copies of inMail's real attachments, skipping the main
	 * body and ignored parts. When inClone is true, body-type parts are dropped as well.
	 */
	final void AddAttachments(MailBody inMail, boolean inClone)
	{
		int	i;
		int count;
		
		// Always reset, even for a null mail, so later inserts and FixAttachmentNames have a list
		// to work with.
		mAttachments = new Vector();
		
		if (inMail == null)
			return;
			
		count = inMail.NumAttachments();
			
		for (i = 0; i < count; ++i) {
			if (inMail.IsBodyAttachment(i))
				continue;
			if (inMail.IgnoreAttachment(i))
				continue;
			
			//	create the attachment
			
			Attachment a;
			
			// A copy that runs out of memory skips only that attachment and posts the alert view
			// as event 87, which receiveEvent shows.
			try {
				a = Attachment.Clone(inMail, i);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				this.sendEvent(new Event(this, 87, 0, 0,
					Email.GetInstance().getAlert(319, null)));
				continue;
			}
				
			
			//	if we're forwarding, do not include original text
			
			if (inClone && a.IsBody())
		 		continue;
		 		
			//	add visual representation
			
			AttachmentView v = a.MakeSelectView(getContentWidth());
			// Each insert also refreshes the name line; the final call below still covers the case
			// where nothing was inserted.
			InsertAttachment(v, false);
		}
		
		FixAttachmentNames();
	}
	
	
	/**
	 * Adds the view just above the send button, at the button's current top. It records the
	 * attachment in mAttachments and shifts the button and anything after it down by the view's
	 * height plus gap.
	 */
	private final void InsertAttachment(AttachmentView v, boolean set_focus) {
		int insertion_point = getChildIndex(mSendButton);
		int y = mSendButton.getTop();
		
		mAttachments.addElement(v.mAttachment);
		addChildAt(v, insertion_point);
		v.setPosition(0, y);
		reflowChildren(v, v.getHeight() + COLUMN_GAP);
		v.show();
		
		FixAttachmentNames();
		
		if (set_focus)
			setFocusedChild(v);
	}
	
	
	/**
	 * Turns each photo record into a JPEG attachment view. The photos are dropped, with a log
	 * line, if the compose window is no longer visible. With set_focus, each inserted view takes
	 * focus in turn, so the last photo ends up focused.
	 */
	final void AttachImages(PhotoRecordIPCPayload photoRecords, boolean set_focus) {
		AttachmentView view = null;
		if (photoRecords == null)
			return;
		
		if (!getParent().isVisible()) {
			// the compose window is no longer shown
			EmailUtils.Println(1, "Email: photo for closed window");
			return;
		}
		
		for (int i = 0; i < photoRecords.getRecordCount(); i++) {
			PhotoRecord photo = photoRecords.getRecordAt(i);
			Attachment attached = new Attachment();
			
			// Registers each photo with DataManager before its raw bytes are taken as attachment
			// data.
			DataManager.registerForPhoto(photo);
			
			attached.mName = photo.getName();
			
			// Original and transcoded type and size are set to the same values, so the photo is
			// treated as already in its final form.
			attached.mOriginalMIMEType = "image/jpeg";
			attached.mOriginalSize = photo.getRawBitmapDataSize();
			attached.mTranscodedMIMEType = "image/jpeg";
			attached.mTranscodedSize = photo.getRawBitmapDataSize();
			attached.mData = photo.getRawBitmapData();
			attached.mIsPhoto = true;
			attached.mPhotoReference = photo;
			attached.TypeFromMIMEType();
			
			// And the view by which it will be represented
			view = attached.MakeSelectView(getContentWidth());
			InsertAttachment(view, set_focus);
		}
	}
	
	// attaches a copy of the given data
	public void attachData(String name, String type, byte[] data, boolean set_focus) {
		// Sizes come from data.length, and the bytes are copied into a new array, so later changes
		// to the caller's array do not reach the attachment.
		Attachment a = new Attachment();
		a.mName = name;
		a.mOriginalMIMEType = type;
		a.mOriginalSize = data.length;
		a.mTranscodedMIMEType = type;
		a.mTranscodedSize = data.length;
		a.mData = new byte[data.length];
		System.arraycopy(data, 0, a.mData, 0, data.length);
		a.mIsPhoto = true;
		a.mPhotoReference = null;
		a.TypeFromMIMEType();

		InsertAttachment(a.MakeSelectView(getContentWidth()), set_focus);
	}
	
	
	/**
	 * Finds the attachment by identity in mAttachments, refreshes the name line and moves focus to
	 * the view that followed the removed one (the next attachment or the send button). It then
	 * removes the view and closes the gap. If the attachment is not in the list, only the name
	 * line is refreshed.
	 */
	private final void RemoveAttachment(AttachmentView v) {
		int i;
		int index;
		int	numItems = mAttachments.size();
		View v2;
		
		//	remove the attachment from our list
		
		for (i = 0; i < numItems; ++i) {
			Attachment a = (Attachment)mAttachments.elementAt(i);
			if (v.mAttachment == a) {
				mAttachments.removeElementAt(i);
				
				//	fix att name display
				
				FixAttachmentNames();
				
				//	fix focus
				
				index = getChildIndex(v);
				// index ends up pointing at the view above the removed one, which becomes the
				// reflow anchor; index + 2 is the view just after it.
				index -= 1;
				v2 = getChildAt(index);
				setFocusedChild(getChildAt(index + 2));
				
				
				//	remove the attachment's view
				
				removeChild(v);
				
				//	reflow children
				
				reflowChildren(v2, -(v.getHeight() + COLUMN_GAP));
				return;
			}
		}
		
		//	ensure that attachment name display is fixed
		
		FixAttachmentNames();
	}

	
	/**
	 * Plain cast lookup; an index outside the vector throws ArrayIndexOutOfBoundsException from
	 * Vector.elementAt.
	 */
	final AddressField GetAddressField(Vector inAddr, int inField) {
		AddressField	addr;
		
		addr = (AddressField)inAddr.elementAt(inField);
		
		return addr;
	}

	/**
	 * Checks To and CC only; BCC fields are not consulted. The address comparison ignores case.
	 */
	public boolean alreadyHasRecipient(Recipient r) {
		if (hasRecipient(mTo, r)) return true;
		if (hasRecipient(mCC, r)) return true;
		return false;
	}
	
	private final boolean hasRecipient(Vector v, Recipient r) {
		for (int i = v.size() - 1; i >= 0; --i) {
			AddressField addr = (AddressField)v.elementAt(i);
			if (r.GetAddress().equalsIgnoreCase(
							   addr.GetAddress().GetAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Appends a To field below the last one, or below the from menu when there are none yet (the
	 * Init case). The optional recipient is put in the field, the field is focused, and the layout
	 * below it is shifted down.
	 */
	final ToField AddToField(Recipient inAddress) {
		int numFields = mTo.size();
		View	v;
		
		if (numFields == 0) {
			v = mFromMenu;
		} else {
			v = (View)mTo.elementAt(numFields - 1);
		}
		
		ToField	newField = new ToField();
		Layout.positionBelow(newField, v, COLUMN_GAP);
		newField.setLeft(mFieldLeft);
		newField.setWidth(getContentWidth() - mFieldLeft);
		newField.setAutoResize(true);
		if (inAddress != null)
			newField.SetAddress(inAddress);
		mTo.addElement(newField);
		
		// Inserting right after the anchor view keeps the To fields contiguous, before the CC
		// label.
		int insertionPoint = getChildIndex(v);
		insertionPoint++;
		addChildAt(newField, insertionPoint);
		
		reflowChildren(newField, newField.getHeight() + COLUMN_GAP);
		newField.show();
		
		//	focus to the new field
		
		setFocusedChild(newField);
		
		invalidate();
		
		return newField;
	}
	
	
	/**
	 * Removes one To field by identity. It refuses to delete the last remaining To field; the CC
	 * and BCC code relies on that, since it always reads the last To field as an anchor.
	 */
	final void DeleteToField(ToField inTarget)
	{
		int			sz;
		int			index;
		ToField		to = null;
		View		above;
		
		//	bail if only one to field left
		
		sz = mTo.size();
		if (sz == 1)
			return;
		
		//	bail if no victim specified
		
		if (inTarget == null)
			return;
			
		//	find the victim
		
		for (index = 0; index < sz; ++index) {
			if (inTarget == (ToField)mTo.elementAt(index)) {
				to = inTarget;
				break;
			}
		}
		
		//	bail if no victim found
			
		if (to == null)
			return;

		//	remove the targetted to field
		
		removeChild(to);
			
		//	identify the field that is now above the gap
		
		if (index == 0)
			above = mFromMenu;
		else
			above = (View)mTo.elementAt(index - 1);
		
		//	remove the to field from the vector
		
		mTo.removeElementAt(index);
							
		//	reflow the layout
		
		reflowChildren(above, -(to.getHeight() + COLUMN_GAP));
		
		//	fix focus
		
		if (getFocusedChild() == inTarget) {
			// If the removed field had focus, focus goes to the view above it. When that view is
			// not focusable (the from menu, for the first field), focus goes to the first
			// remaining To field instead.
			if (above.isFocusable())
				setFocusedChild(above);
			else
				setFocusedChild((View)mTo.elementAt(0));
		}
		
		invalidate();
	}


	/**
	 * Adds a CC field and focuses it.
	 */
	final CCField AddCCField(Recipient r) {
		return AddCCField(r, true);
	}

	/**
	 * The first CC field goes below the last To field and also creates the CC label; later ones go
	 * below the previous CC field. inSetSelection false leaves focus alone, which AddCopyOutgoing
	 * uses.
	 */
	final CCField AddCCField(Recipient inAddress, boolean inSetSelection) {
		int numFields = mCC.size();
		boolean	addLabel = false;
		View	v;
		
		if (numFields == 0) {
			v = GetAddressField(mTo, mTo.size() - 1);
			addLabel = true;
		} else {
			v = (View)mCC.elementAt(numFields - 1);
			addLabel = false;
		}
		
		CCField	newField = new CCField();
		Layout.positionBelow(newField, v, COLUMN_GAP);
		newField.setLeft(mFieldLeft);
		newField.setWidth(getContentWidth() - mFieldLeft);
		newField.setAutoResize(true);
		if (inAddress != null)
			newField.SetAddress(inAddress);
		mCC.addElement(newField);
		
		int insertionPoint = getChildIndex(v);
		insertionPoint++;
		addChildAt(newField, insertionPoint);
		
		reflowChildren(newField, newField.getHeight() + COLUMN_GAP);
		newField.show();
		
		// The label is inserted before the first CC field, keeping the label-then-field order.
		if (addLabel) {
			mCCLabel = new StaticText(Email.GetInstance().getString(109));
			addChildAt(mCCLabel, getChildIndex(newField));
			Layout.alignVertical(mCCLabel, newField);
			mCCLabel.setRight(mLabelRight);
			mCCLabel.setTransparent(true);
			mCCLabel.show();
		}
		
		if (inSetSelection)
			setFocusedChild(newField);
		
		invalidate();
			
		return newField;
	}
	
	
	/**
	 * Removes a CC field by identity; a null or unknown target does nothing. Removing the only CC
	 * field also removes its label, and the gap is closed from the view above.
	 */
	final void DeleteCCField(AddressField inTarget) {
		int				sz, index;
		AddressField	cc = null;
		View			above;
		
		//	bail if no ccs
		
		sz = mCC.size();
		if (sz == 0)
			return;
		
		//	bail if no victim specified
		
		if (inTarget == null)
			return;
		
		//	find the victim
		
		for (index = 0; index < sz; ++index) {
			if (inTarget == (CCField)mCC.elementAt(index)) {
				cc = inTarget;
				break;
			}
		}
		
		//	bail if no victim found
			
		if (cc == null)
			return;
		
		//	remove the targetted cc field
		
		removeChild(cc);
		
		//	identify the field that is now above the gap
		
		if (index == 0) {
			above = GetAddressField(mTo, mTo.size() - 1);
			
			//	remove cc label, if this is last cc
			
			if (mCC.size() == 1) {
				removeChild(mCCLabel);
				mCCLabel = null;
			}
		} else
			above = (View)mCC.elementAt(index - 1);
		
		//	remove the thingy from the cc vector
		
		mCC.removeElementAt(index);
							
		//	reflow the layout
		
		reflowChildren(above, -(cc.getHeight() + COLUMN_GAP));
		
		//	fix focus
		
		if (getFocusedChild() == inTarget)
			setFocusedChild(above);
		
		invalidate();
	}
	

	final BCCField AddBCCField(Recipient r) {
		return AddBCCField(r, true);
	}

	/**
	 * Mirrors AddCCField, but the first BCC field anchors below the last CC field when one exists,
	 * otherwise below the last To field.
	 */
	final BCCField AddBCCField(Recipient inAddress, boolean inSetSelection) {
		int	numFields = mBCC.size();
		boolean	addLabel = false;
		View	v;
		
		if (numFields == 0) {
			if (mCC.size() != 0)
				v = GetAddressField(mCC, mCC.size() - 1);
			else
				v = GetAddressField(mTo, mTo.size() - 1);
			
			addLabel = true;
		} else {
			v = (View)mBCC.elementAt(numFields - 1);
			addLabel = false;
		}
		
		BCCField	newField = new BCCField();
		Layout.positionBelow(newField, v, COLUMN_GAP);
		newField.setLeft(mFieldLeft);
		newField.setWidth(getContentWidth() - mFieldLeft);
		newField.setAutoResize(true);
		if (inAddress != null)
			newField.SetAddress(inAddress);
		mBCC.addElement(newField);
		
		int insertionPoint = getChildIndex(v);
		insertionPoint++;
		addChildAt(newField, insertionPoint);
		
		reflowChildren(newField, newField.getHeight() + COLUMN_GAP);
		newField.show();
		
		if (addLabel) {
			mBCCLabel = new StaticText(Email.GetInstance().getString(110));
			addChildAt(mBCCLabel, getChildIndex(newField));
			Layout.alignVertical(mBCCLabel, newField);
			mBCCLabel.setRight(mLabelRight);
			mBCCLabel.setTransparent(true);
			mBCCLabel.show();
		}
		
		if (inSetSelection)
			setFocusedChild(newField);
		
		invalidate();
			
		return newField;
	}
	
	
	/**
	 * Mirrors DeleteCCField for BCC; the anchor for the first field follows the same CC-then-To
	 * rule as AddBCCField.
	 */
	final void DeleteBCCField(AddressField	inTarget)
	{
		int				sz, index;
		AddressField	bcc = null;
		View			above;
		
		//	bail if no bccs
		
		sz = mBCC.size();
		if (sz == 0)
			return;
		
		//	bail if no victim specified
		
		if (inTarget == null)
			return;
		
		//	find the victim
		
		for (index = 0; index < sz; ++index) {
			if (inTarget == (BCCField)mBCC.elementAt(index)) {
				bcc = inTarget;
				break;
			}
		}
		
		//	bail if no victim found
			
		if (bcc == null)
			return;
		
		//	remove the targetted bcc field
		
		removeChild(bcc);
		
		//	identify the field that is now above the gap
		
		if (index == 0) {
			// The BCC label is removed only when the field being deleted is the only BCC field.
			if (mCC.size() != 0)
				above = GetAddressField(mCC, mCC.size() - 1);
			else
				above = GetAddressField(mTo, mTo.size() - 1);

			//	remove bcc label, if this is last bcc
			
			if (mBCC.size() == 1) {
				removeChild(mBCCLabel);
				mBCCLabel = null;
			}
		} else
			above = (View)mBCC.elementAt(index - 1);
		
		//	remove the thingy

		mBCC.removeElementAt(index);
		
		//	reflow the layout
		
		reflowChildren(above, -(bcc.getHeight() + COLUMN_GAP));
		
		//	fix focus
		
		if (getFocusedChild() == inTarget)
			setFocusedChild(above);
		
		invalidate();
	}


	/**
	 * Splits one address field at character offset where: the text before it stays in af, and the
	 * rest goes into a new field of the same kind inserted right after it, which takes focus.
	 * Example: text "ab,cd" with where 3 leaves "ab," and moves "cd".
	 */
	void SplitField(Vector v, AddressField af, int where)
	{
		AddressField	newField;

		int len = v.size();
		// n is af's position in v; the new field goes into the vector at n + 1 so vector order
		// matches child order.
		int n = -1;
		for (int i = 0; i < len; ++i) {
			if (af == v.elementAt(i)) {
				n = i;
				break;
			}
		}

		if (af instanceof BCCField) {
			newField = new BCCField();
		} else if (af instanceof CCField) {
			newField = new CCField();
		} else {
			newField = new ToField();
		}

		Layout.positionBelow(newField, af, COLUMN_GAP);
		newField.setLeft(mFieldLeft);
		newField.setWidth(getContentWidth() - mFieldLeft);
		newField.setAutoResize(true);

		String address = af.toString();
		Recipient	one = new Recipient();
		Recipient	two = new Recipient();
		one.SetAddress(address.substring(0, where));
		af.SetAddress(one);
		two.SetAddress(address.substring(where, address.length()));
		newField.SetAddress(two);
		
		v.insertElementAt(newField, n + 1);
		
		int insertionPoint = getChildIndex(af) + 1;
		addChildAt(newField, insertionPoint);
		reflowChildren(newField, newField.getHeight() + COLUMN_GAP);
		newField.show();
		
		//	focus to the new field
		
		setFocusedChild(newField);		
	}


	/**
	 * Dispatches field commands, attachment completion, account changes and deferred view display.
	 * It returns true when the event type was handled.
	 */
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
			case CMD_ADD_TO_FIELD:
			AddToField(null);
				return true;
			
			case CMD_ADD_CC_FIELD:
				AddCCField(null);
				return true;
			
			case CMD_ADD_BCC_FIELD:
				AddBCCField(null);
				return true;
			
			case CMD_DELETE_TO_FIELD:
				DeleteToField((ToField)e.argument);
				return true;
			
			case CMD_DELETE_CC_FIELD:
				DeleteCCField((CCField)e.argument);
				return true;
			
			case CMD_DELETE_BCC_FIELD:
				DeleteBCCField((BCCField)e.argument);
				return true;
			
			case CMD_SPLIT_TO_FIELD:
				SplitField(mTo, (AddressField)e.argument, e.what);
				return true;
			
			case CMD_SPLIT_CC_FIELD:
				SplitField(mCC, (AddressField)e.argument, e.what);
				return true;
			
			case CMD_SPLIT_BCC_FIELD:
				SplitField(mBCC, (AddressField)e.argument, e.what);
				return true;
			
			// Re-posts the payload as event 73 with data 1, so the low-priority completion
			// attaches the images with focus.
			case 36:	//	attach files: finish later at low priority
				sendLowPriorityEvent(new Event(this, 73, 0, 1, e.argument));
				return true;
			
			case 73:	//	attach files completion
				AttachImages((PhotoRecordIPCPayload) e.argument, e.data != 0);
				return true;
			
			case 31:	//	set account
				// Event 31 comes from the from-menu items created in Init, with the chosen
				// MailProfile as argument.
				UpdateSig((MailProfile)e.argument);	//	signature
				UpdateCopyOutgoing((MailProfile)e.argument);	//	copy outgoing message
				return true;
			
			case 35:	//	attachment view destroyed
				RemoveAttachment((AttachmentView)e.argument);
				return true;
			
			case 87:	//	show the given view
				View v = (View)e.argument;
				// Used by AddAttachments to display the out-of-memory alert.
				v.show();
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Creates the signature editor right under the message with no gap, capped at 320 characters.
	 * It is placed at the message's index + 1, and the views below are shifted by its height
	 * alone.
	 */
	final void AddSignature(MailProfile inProfile) {
		mSig = new EditText(true, false);
		mSig.setInputFilter(TextInputFilter.newLengthFilter(320));
		Layout.positionBelow(mSig, mMessage, 0);
		mSig.setLeft(0);
		mSig.setWidth(getContentWidth());
		mSig.setAutoResize(true);
		addChildAt(mSig, getChildIndex(mMessage) + 1);
		mSig.setText(inProfile.GetSignature());
		reflowChildren(mSig, mSig.getHeight());
		mSig.show();
	}
	
	
	/**
	 * Creates the signature view only when the new profile has a non-empty signature. Once the
	 * view exists, its text is always replaced, even with an empty signature, and the view stays.
	 */
	final void UpdateSig(MailProfile inProfile) {
		if (mSig == null) {
			if (StringUtils.isEmpty(inProfile.GetSignature()))
				return;
			AddSignature(inProfile);
		}
		
		// Reached both after AddSignature and when a signature view already existed.
		mSig.setText(inProfile.GetSignature());
	}
	
	/**
	 * Adds the profile's copy address as a BCC or CC field without moving focus, and remembers it.
	 * Profiles that don't send copies add nothing and leave mProfile unchanged.
	 */
	final void AddCopyOutgoing(MailProfile mp) {
		Recipient r = new Recipient();
		
		if (!mp.GetSendCopies())
			return;
		
		r.SetAddress(mp.DefaultingGetCopyAddress());
		if (mp.GetBlind())
			mCopyOutgoing = AddBCCField(r, false);
		else
			mCopyOutgoing = AddCCField(r, false);
		
		mProfile = mp;
	}
	
	/**
	 * Swaps the automatic copy address when the profile changes. The old field is deleted only if
	 * it still holds the previous profile's copy address; a field the user edited stays but is no
	 * longer tracked.
	 */
	final void UpdateCopyOutgoing(MailProfile mp) {
		if (mCopyOutgoing != null && mProfile != null) {
			// Only one of the two deletes finds the field; the other returns early, because the
			// field is in just one vector.
			if (mCopyOutgoing.GetAddress().GetAddress().equals(mProfile.DefaultingGetCopyAddress())) {
				// still the automatic copy address; remove it
				DeleteCCField(mCopyOutgoing);
				DeleteBCCField(mCopyOutgoing);
			}
			
			mCopyOutgoing = null;
		}
		AddCopyOutgoing(mp);
	}
	
	
	
	/**
	 * Picks the profile to reply from by matching the original mail's To and CC addresses.
	 * Matching runs against the profiles' from address, then display string, then reply-to, with
	 * case ignored, and the first match wins. It then selects that profile in the menu and applies
	 * its signature and copy address.
	 */
	final void SelectProfileFromOriginalMail(MailBody inMail) {
		int		num;
		String	profile_addr;
		String	address;
		boolean	found;
		
		// Used when no address matches anything.
		MailProfile match = MailPrefs.GetProfile(MailPrefs.GetDefaultAccountSlot());
		found = false;
		
		int numProfiles = MailPrefs.MaxProfiles();
		
		// Because the profile field is the outermost loop, a from-address match in CC beats a
		// reply-to match in To.
		for (int field = 0; field < 3  &&  !found; ++field) {
			for (int header = 0; header < 2  &&  !found; ++header) {
				if (header == 0)
					num = inMail.NumToAddresses();
				else
					num = inMail.NumCCAddresses();
				for (int i = 0; i < num  &&  !found; ++i) {
					if (header == 0)
						address = inMail.GetToAddress(i);
					else
						address = inMail.GetCCAddress(i);
					for (int j = 0; j < numProfiles  &&  !found; ++j) {
						MailProfile profile = MailPrefs.GetProfile(j);
						if (profile != null) {
							if (field == 0)
								profile_addr = profile.GetFromAddress();
							else if (field == 1)
								profile_addr = profile.GetDisplayString();
							else
								profile_addr = profile.GetReplyToAddress();
							if (profile_addr.equalsIgnoreCase(address)) {
								match = profile;
								found = true;
							}
						}
					}
				}
			}
		}
		
		// select the matching profile in the from menu
		int limit = mFromMenu.itemCount();
		// Matched by slot through each menu item's event argument. If the profile was left out of
		// the menu, the selection is unchanged.
		for (int i = 0; i < limit; ++i) {
			MenuItem item = mFromMenu.getItem(i);
			MailProfile profile = (MailProfile)item.getEvent().argument;
			if (profile.GetSlot() == match.GetSlot()) {
				mFromMenu.setValue(i);
				break;
			}
		}
		
		// Called directly, since setValue here does not send the account-change event.
		UpdateSig(match);
		UpdateCopyOutgoing(match);
	}
	
	/**
	 * Lets another view replace which field counts as the automatic copy address.
	 */
	public void SetCopyOutgoing(AddressField af) {
		mCopyOutgoing = af;
	}
	
	private final void resetCopyOutgoing() {
		mCopyOutgoing = null;
	}
	
	/**
	 * Only clears mCopyOutgoing; Init must still be called before the view is usable.
	 */
	ComposeView() {
		resetCopyOutgoing();
	}
}
