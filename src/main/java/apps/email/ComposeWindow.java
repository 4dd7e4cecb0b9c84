/*
 * Runs the mail compose window: it fills a ComposeView from an optional existing MailBody (a
 * draft, a resend, a reply or a forward), builds an attach menu whose items post events back to
 * this window, and handles those events in receiveEvent to attach photos, vCards, sounds or data
 * from other providers. Replies to asynchronous IPC requests are used only when their id matches
 * the last request sent. On close, the contents are either discarded or packed into a draft
 * MailBody and handed to Email, either directly through SaveAsDraft or through an event. The four
 * original-mail fields set during Init control which action-menu items appear, how the draft is
 * linked and whether the sender profile is chosen from the original.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.Registrar;
import danger.audio.Format;
import danger.audio.RingToneObject;
import danger.system.Config;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.ui.AlertWindow;
import danger.ui.AudioRecordWindow;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.RingTonePickerMenu;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.photopicker.PhotoPicker;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Compose new mail window
 */

public class ComposeWindow	extends ScreenWindow implements EmailCommands, EmailResources, EmailStrings, AppResources
{
	////////////////////////////////////////////////////////////
	private Menu					mAttachMenu;
	/**
	 * Holds all editable state (address field vectors, subject, message, attachments and the From
	 * menu); most getters here read its fields directly.
	 */
	private ComposeView				mView;
	private MailBody				mReplyOriginal;
	private MailBody				mForwardOriginal;
	private MailBody				mDraftOriginal;
	/**
	 * Each original is set only from Init or the Set*Original methods. mDraftOriginal in
	 * particular decides which action-menu items exist and whether closing replaces a stored
	 * draft.
	 */
	private MailBody				mResendOriginal;
	private Window					mReturnWindow;
	/**
	 * When non-null, hide() completes this IPC before the window goes away.
	 */
	private IPCIncoming				mCallingIPC;
	/**
	 * Id returned by Registrar.sendMessage in RequestVCard; an event 78 is acted on only when its
	 * data equals this value, so a reply to an older request is dropped.
	 */
	private int						mLastVCardRequest;
	/**
	 * Same matching rule as mLastVCardRequest, applied to event 84 and the last requestOther call.
	 */
	private int						mLastAttachmentRequest;
	
	////////////////////////////////////////////////////////////
	public static final int NO_AT_SIGN		= 1;
	public static final int DOUBLE_AT_SIGN	= 2;
	public static final int NOTHING_BEFORE	= 4;
	public static final int NOTHING_AFTER	= 8;
	/**
	 * 2 * 1024 * 1024 = 2,097,152, the cap that the summed mOriginalSize of all attachments is
	 * checked against.
	 */
	public static final int ATTACHMENT_MAX	= (int) (2.0f * 1024.0f * 1024.0f);
	
	////////////////////////////////////////////////////////////
	private void initFields()
	{
		mLastVCardRequest = 0;
		mLastAttachmentRequest = 0;
	}
	
	////////////////////////////////////////////////////////////
	public ComposeWindow(
					MailBody inMail,
					boolean				inIsDraft,
					boolean				inIsResend)
	{
		// Runs before Init so both request ids start at zero.
		initFields();
		Init(inMail, inIsDraft, inIsResend);
	}

	////////////////////////////////////////////////////////////
	private final void Init(
					MailBody inMail,
					boolean						inIsDraft,
					boolean						inIsResend)
	{
		setTitle(Email.GetInstance().getString(97));
		setIcon(Email.GetInstance().getBitmap(-1005));
		
		// Attachment menu
		mAttachMenu = new Menu("Attach");
		// Items come from resource 304. Item 2 then posts event 77 (vCard request), item 3 gets a
		// ring-tone submenu posting event 80, and item 1 is wired further down to event 34 (photo
		// picker).
		mAttachMenu.addFromResource(Email.GetInstance().getResources(), 304, this);
		MenuItem m = null;
		m = mAttachMenu.getItemWithID(2);
		m.setEvent(this, 77, 0, null);

		// Recording is offered only when the hardware has an external microphone and the
		// preference is on; the preference defaults to false.
		boolean recordEnabled = HardwareCapabilities.hasExternalMicrophone();
		if(recordEnabled) {
			recordEnabled = Preferences.getBooleanValue("allow_attached_record", false);
		}
		m = mAttachMenu.getItemWithID(3);
		m.addSubMenu(
			new RingTonePickerMenu(
				new Event(this, 80),
				recordEnabled,
				11,
				-2));

		// Item 4 is removed unless the configuration has the voice-notes option.
		if(!Config.hasOption("email_voice_notes_enabled")) {
			mAttachMenu.removeItemWithID(4);
		}
		
		// One extra item per "select-attachment" provider; each item carries its registry record
		// so that event 83 knows which provider to ask.
		IPCRegistryRecord	others[] =
			Registrar.getProviderList("select-attachment");
		if((others != null) && (others.length != 0)) {
			for(int i=0; i<others.length; i++) {
				MenuItem mi = new MenuItem(StringFormat.fromRsrc(307, others[i].getBundle().getDisplayName()));
				mi.setEvent(this, 83, 0, others[i]);
				mAttachMenu.addItem(mi);
			}
		}

		mView = new ComposeView();

		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		mView.setBackgroundColor(mStyle.getColor(28));

		m = mAttachMenu.getItemWithID(1);
		m.setEvent(this, 34, 0, null);
				
		// The view is added and focused before mView.Init and the setters below, which write into
		// its fields.
		addChild(mView);
		mView.show();
		setFocusedChild(mView);
		mView.Init(inMail);

		// A null mail leaves a blank window with default fields.
		if (inMail != null)
		{
			SetAddressees(inMail);
			SetSubject(EmailUtils.makeDisplaySubject(inMail.GetSubject()));
			// For a resend, the profile signature is stripped from the end of the body; otherwise
			// the body is kept as is and the caret goes back to the stored insertion point.
			if (inIsResend)
			{
				SetBody(RemoveSignature(inMail.GetBody()));
			}
			else
			{
				SetBody(inMail.GetBody());
				SetInsertionPoint(inMail.GetInsertionPoint());
			}
			if (inIsDraft)
			{
				mDraftOriginal = inMail;
			}
			if (inIsResend)
			{
				mResendOriginal = inMail;
			}
			// The reply or forward original is looked up by UID; if the lookup gives null, the
			// setter returns early and the field stays null.
			if (inMail.IsAReply())
			{
				SetReplyOriginal(DataManager.GetMailByUID(inMail.GetOriginalItemReference()), inIsDraft, inIsResend);
			}
			else if (inMail.IsAForward())
			{
				SetForwardOriginal(DataManager.GetMailByUID(inMail.GetOriginalItemReference()), inIsDraft, inIsResend);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
    public final void hide()
    {
    	// A window opened by another application completes that IPC first. When ReturnToCallerSafe
    	// is true, it returns to the sender and then blocks this thread for one second before
    	// hiding.
    	if(mCallingIPC != null) {
	    	if(Email.GetInstance().ReturnToCallerSafe()) {
				Registrar.completeIPCReturnToSender(mCallingIPC);
				try {
					java.lang.Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	} else {
	    		Registrar.completeIPC(mCallingIPC);
	    	}
    	}
		super.hide();
    }
	
	////////////////////////////////////////////////////////////
	public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			// -20 posts event 85, the close prompt. -3 with content shows alert 284 and, after it
			// auto-dismisses at 2000 ms, event 16 saves a draft; empty mail closes at once.
			case -20:
				this.sendEvent(new Event(this, 85, 0, 0, this));
				return true;
				
			case -3:
				if (!EmptyMail())
				{
					AlertWindow alert = Email.GetInstance().getAlert(284, null);
					alert.setAutoDismiss(2000, new Event(this, 16));
					alert.show();
				}
				else
				{
					hide();
					Email.GetInstance().CloseComposeWindow(this);
				}
				return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	////////////////////////////////////////////////////////////
	private final boolean EmptyMail()
	{
		// Mail counts as empty only when ValidMessage finds no real recipient (it ignores the
		// profile's automatic copy address) and the subject, body and attachment list are all
		// empty. For example, a window whose only recipient is the profile's CC copy address is
		// empty.
		if (ValidMessage())
			return false;
		if (mView.mSubject.length() > 0)
			return false;
		if (mView.mMessage.length() > 0)
			return false;
		if (mView.mAttachments.size() > 0)
			return false;
		return true;
	}
	
	////////////////////////////////////////////////////////////
	public final void adjustActionMenuState(Menu inActionMenu)
	{
		MenuItem		m;

		// The menu is rebuilt from resource 296 on every call, so items removed last time come
		// back before the checks below.
		inActionMenu.removeAllItems();
		inActionMenu.addFromResource(Email.GetInstance().getResources(), 296, this, this);

		m = inActionMenu.getItemWithID(1);
		m.setEvent(null, 10, 0, this);

		m = inActionMenu.getItemWithID(2);
		// Item 2 saves a draft through event 16 and is disabled for empty mail.
		m.setEvent(this, 16, 0, this);
		m.setShortcut('\2');
		if (EmptyMail())
		{
			m.disable();
		}
		m = inActionMenu.getItemWithID(3);
		m.setEvent(mView, 1, 0, null);
		m = inActionMenu.getItemWithID(4);
		m.setEvent(mView, 2, 0, null);
		m = inActionMenu.getItemWithID(5);
		m.setEvent(mView, 3, 0, null);
		
		// Item 6 stays only when the focused child is an AddressField with a non-empty address;
		// that field travels as the event argument.
		View v = mView.getFocusedChild();
		if ((v != null) && (v instanceof AddressField) && (((AddressField)v).GetAddress().GetAddress().length() != 0))
		{
			m = inActionMenu.getItemWithID(6);
			m.setEvent(null, 4, 0, v);
		}
		else
		{
			inActionMenu.removeItemWithID(6);
		}
		m = inActionMenu.getItemWithID(7);
		m.addSubMenu(mAttachMenu);
		
		m = inActionMenu.getItemWithID(8);
		// Item 8 acts on the focused attachment, so it is enabled only while an AttachmentView has
		// focus.
		if(mView.getFocusedChild() instanceof AttachmentView) {
			m.enable();
			m.setEvent(mView, 35, 0, (AttachmentView)mView.getFocusedChild());
		} else {
			m.disable();
		}
		// Items 9 and 10 exist only while editing a stored draft; item 10 posts event 18.
		if (mDraftOriginal != null)
		{
			m = inActionMenu.getItemWithID(10);
			m.setEvent(this, 18, 0, this);
		}
		else
		{
			inActionMenu.removeItemWithID(9);
			inActionMenu.removeItemWithID(10);
		}

		// Items 11 and 12 are alternatives: drafts keep 12 and others keep 11, and both post event
		// 38, which closes without saving.
		if (mDraftOriginal != null)
		{
			inActionMenu.removeItemWithID(11);
			m = inActionMenu.getItemWithID(12);
			m.setEvent(this, 38, 0, this);
		}
		else
		{
			inActionMenu.removeItemWithID(12);
			m = inActionMenu.getItemWithID(11);
			m.setEvent(this, 38, 0, this);
		}

		super.adjustActionMenuState(inActionMenu);
	}
	
	////////////////////////////////////////////////////////////
	void ShowAttachmentLimitAlert(int titleId)
	{
		String			over;
		String			max;
		String			message;
		AlertWindow	alert;

		// The overage is the total minus the cap. For example, attachments summing 2,621,440 give
		// 2,621,440 - 2,097,152 = 524,288 over.
		over = StringUtils.makeSizeString(getExistingAttachmentSizes() - ATTACHMENT_MAX);
		max = StringUtils.makeSizeString(ATTACHMENT_MAX);
		message = StringFormat.fromRsrc(21, max, over);
		alert = new AlertWindow(Email.GetInstance().getString(titleId), message);
		alert.show();
	}
	
	////////////////////////////////////////////////////////////
	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
 		// Empty mail closes at once. Otherwise alert 314 (for drafts) or 313 is shown, and its
 		// button 1 posts event 38, which closes without saving.
 		case 85:
 			if (EmptyMail())
 			{
 				hide(); 
 				Email.GetInstance().CloseComposeWindow(this);
 			}
 			else
 			{ 
				Button	b;
				AlertWindow	aw;
				if (mDraftOriginal != null)
				{
	 				aw = Email.GetInstance().getAlert(314, this);
	 				b = (Button)aw.getChildWithID(1);
				}
				else
				{
					aw = Email.GetInstance().getAlert(313, this);
	 				b = (Button)aw.getChildWithID(1);
				}
	 			b.setEvent(this, 38, 0, this);
	 			aw.show();
 			}
 			return true;
		case 16:
			BuildDraftAndClose(false);
			return true;
		// Finds the photo submenu item whose payload's first record is this very record (compared
		// by identity), gives it the record's thumbnail and stops at the first match.
		case -100:
			if (e.what == 16)
			{
				// Update the icon of the attach menu item holding this photo record
				PhotoRecord	pr = (PhotoRecord)e.argument;
				Menu		photos = mAttachMenu.getItemWithID(1).getSubMenu();
				if (photos != null)
				{
					int n = photos.itemCount();
					for (int i = 0; i < n; ++i)
					{
						MenuItem	mi = photos.getItem(i);
						Event		me = mi.getEvent();
						if ((me != null) && (me.argument instanceof PhotoRecordIPCPayload)
							&& (((PhotoRecordIPCPayload)me.argument).getRecordAt(0) == pr))
						{
							mi.setIcon(pr.getThumbnailBitmap(true, null, null));
							return true;
						}
					}
				}
			}
			return true;
		// Only drafts react: the window closes, then event 8 is sent carrying the stored draft.
		case 18:
			if (mDraftOriginal != null)
			{
				hide();
				Email.GetInstance().CloseComposeWindow(this);
				sendEventToWindow(new Event(Email.GetInstance(), 8, 0, 1, mDraftOriginal));
			}
			return true;
		case 38:
			hide();
			Email.GetInstance().CloseComposeWindow(this);
			return true;
			
		// A non-zero data value makes the photo picker open in its capture view.
		case 34:
			AttachPhoto(e.data);
			return true;
			
		case 77:
			RequestVCard();
			return true;
		case 78:
			if(e.data == mLastVCardRequest) {
				attachVCard((IPCMessage)e.argument);
			}
			return true;
		
		case 80:
			attachSound((RingToneObject)e.argument);
			return true;

		case 83:
			requestOther((IPCRegistryRecord)e.argument);
			return true;
		case 84:
			if(e.data == mLastAttachmentRequest) {
				attachOther((IPCMessage)e.argument);
			}
			return true;
			
		// 32776 opens the audio recorder; 32777 is its done event, whose argument is that recorder
		// window.
		case 32776:
			attachSoundPicker();
			return true;
			
		case 32777: {
				RingToneObject r = ((AudioRecordWindow)e.argument).getRingToneObject();
				attachSound(r);
			}
			return true;

		default:
			return super.receiveEvent(e);
		}
	}

    //// keyboard shortcuts.

    public boolean eventShortcut(char c, Event event) {
        // '.' posts event 38, closing the window without saving.
        if (c == '.') {
            sendEvent(new Event(this, 38, 0, 0, this));
            return true;
        }
        return super.eventShortcut(c, event);
    }

	////////////////////////////////////////////////////////////
	public void BuildDraftAndClose(boolean inImmediate)
	{
		// Empty mail skips building. When a stored draft is being edited, event 89 also carries
		// the old and new drafts. The window closes in every case, with CloseComposeWindow called
		// before hide.
		if (!EmptyMail())
		{
			MailBody mb = BuildDraft(inImmediate);
			if (mDraftOriginal != null)
			{
				MailBody[] mails = new MailBody[2];
				
				mails[0] = mDraftOriginal;
				mails[1] = mb;
				sendEventToWindow(new Event(Email.GetInstance(), 89, 0, 2, mails));
			}
		}
		Email.GetInstance().CloseComposeWindow(this);
		hide();
	}

	////////////////////////////////////////////////////////////
	public final MailBody BuildDraft(boolean inImmediate)
	{
		MailBody		data = new MailBody();
		Recipient[]		r;
		Attachment[]	pruned;
		String			s;
		String			b;
		int				i;
		boolean			mark_unread;
		MailProfile		profile = GetProfile();
		
		mark_unread = false;
		data.SetProfile(profile);
		data.SetAddressesFromProfile(profile);
		// mUID comes from DataManager.AddMailRecord, called after the profile and its addresses
		// are set but before recipients, subject and body are filled in.
		data.mUID = DataManager.AddMailRecord(data.mData);
		data.SetProfile(profile.GetSlot());
		// Each list is cleared and rewritten index by index from every field, empty fields
		// included.
		r = GetToFields();
		data.ClearToAddresses();
		for (i = 0; i < r.length; ++i)
		{
			data.SetToName(i, r[i].GetName());
			data.SetToAddress(i, r[i].GetAddress());
		}
		r = GetCCFields();
		data.ClearCCAddresses();
		for (i = 0; i < r.length; ++i)
		{
			data.SetCCName(i, r[i].GetName());
			data.SetCCAddress(i, r[i].GetAddress());
		}
		r = GetBCCFields();
		data.ClearBCCAddresses();
		for (i = 0; i < r.length; ++i)
		{
			data.SetBCCName(i, r[i].GetName());
			data.SetBCCAddress(i, r[i].GetAddress());
		}
		s = GetSubject();
		b = GetBody();
		data.SetAndAssignSubject(s);
		data.SetBody(b);
		// The size counts characters of subject plus body only. For example, 10 + 200 = 210;
		// attachments are not counted.
		data.SetSize(s.length() + b.length());
		data.SetInsertionPoint(mView.mMessage.getInsertionPoint());
		data.SetDateToNow();
		// The pruned attachments travel in the DraftRec; they are not set on data.
		pruned = MailBody.PruneAttachments(GetAttachments());
		data.SetFullyRead();
		data.SetLastFolder("Drafts");
		data.SetLastIndex(0);
		data.SetCurrentFolder("Drafts");
		data.SetCurrentIndex(0);
		// A reply link wins over a forward link. A draft or resend original is then also stored
		// through SetForwardOriginal and marked as from service.
		if (mReplyOriginal != null)
		{
			data.SetReplyOriginal(mReplyOriginal);
		}
		else if (mForwardOriginal != null)
		{
			data.SetForwardOriginal(mForwardOriginal);
		}
		if (mDraftOriginal != null)
		{
			data.SetForwardOriginal(mDraftOriginal);
			data.SetFromService();
			// The new draft keeps the unread state of the draft it replaces.
			mark_unread = mDraftOriginal.IsUnread() ? true: false;
		}
		if (mResendOriginal != null)
		{
			data.SetForwardOriginal(mResendOriginal);
			data.SetFromService();
		}
		data.SetRead();
		data.SetDraft();
		data.SetSaveCopy();
		// Immediate mode saves synchronously; otherwise event 17 carries the same DraftRec to
		// Email.
		if (inImmediate)
		{
			Email.GetInstance().SaveAsDraft(new DraftRec(data, pruned, mark_unread, mDraftOriginal));
		}
		else
		{
			sendEventToWindow(new Event(Email.GetInstance(), 17, 0, 0, new DraftRec(data, pruned, mark_unread, mDraftOriginal)));
		}
		return data;
	}
	
	////////////////////////////////////////////////////////////
	public final void SetAddressees(MailDataRecord inData)
	{
		int j;
		int n;
		String s;
		Recipient r = new Recipient();
		AddressField e;

		MailProfile mp = GetProfile();
		String copy_addr = mp.DefaultingGetCopyAddress();

		n = inData.NumToAddresses();
		for (j = 0; j < n; ++j)
		{
			r.SetName(inData.GetToName(j));
			r.SetAddress(inData.GetToAddress(j));
			// The first To address goes into the existing first To field, and each further address
			// adds a field.
			if (j == 0)
				mView.GetAddressField(mView.mTo, 0).SetAddress(r);
			else
				mView.AddToField(r);
		}

		n = inData.NumCCAddresses();
		for (j = 0; j < n; ++j)
		{
			s = inData.GetCCAddress(j);
			r.SetName(inData.GetCCName(j));
			r.SetAddress(s);
			e = mView.AddCCField(r);
			// A CC entry equal to the profile's copy address is flagged as the outgoing copy only
			// when copies are sent non-blind; the BCC loop below does the same only when copies
			// are blind.
			if( mp.GetSendCopies() ) {
				if( !mp.GetBlind() ) {
					if( s.equals( copy_addr ) ) {
						mView.SetCopyOutgoing( e );
					}
				}
			}
		}
		
		n = inData.NumBCCAddresses();
		for (j = 0; j < n; ++j)
		{
			s = inData.GetBCCAddress(j);
			r.SetName(inData.GetBCCName(j));
			r.SetAddress(s);
			e = mView.AddBCCField(r);
			if( mp.GetSendCopies() ) {
				if( mp.GetBlind() ) {
					if( s.equals( copy_addr ) ) {
						mView.SetCopyOutgoing( e );
					}
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	public final void SetAddressees(Recipient[] inTo, Recipient[] inCC, Recipient[] inBCC)
	{
		int j;

		// To addresses are applied only when there is at least one; null lists are skipped.
		if (inTo != null && inTo.length > 0)
		{
			mView.GetAddressField(mView.mTo, 0).SetAddress(inTo[0]);
			for (j = 1; j < inTo.length; ++j)
			{
				mView.AddToField(inTo[j]);
			}
		}
		if (inCC != null)
		{
			for (j = 0; j < inCC.length; ++j)
			{
				mView.AddCCField(inCC[j]);
			}
		}
		if (inBCC != null)
		{
			for (j = 0; j < inBCC.length; ++j)
			{
				mView.AddBCCField(inBCC[j]);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	public final void SetAddressees(String[] inTo, String[] inCC, String[] inBCC)
	{
		int j;
		Recipient address;

		// Each string becomes a Recipient with an address and no name.
		if (inTo != null && inTo.length > 0)
		{
			address = new Recipient();
			address.SetAddress(inTo[0]);
			mView.GetAddressField(mView.mTo, 0).SetAddress(address);
			for (j = 1; j < inTo.length; ++j)
			{
				address = new Recipient();
				address.SetAddress(inTo[j]);
				mView.AddToField(address);
			}
		}
		if (inCC != null)
		{
			for (j = 0; j < inCC.length; ++j)
			{
				address = new Recipient();
				address.SetAddress(inCC[j]);
				mView.AddCCField(address);
			}
		}
		if (inBCC != null)
		{
			for (j = 0; j < inBCC.length; ++j)
			{
				address = new Recipient();
				address.SetAddress(inBCC[j]);
				mView.AddBCCField(address);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	public final void AddToAddress(Recipient inTo)
	{
		mView.AddToField(inTo);
	}
	
	////////////////////////////////////////////////////////////
	public final void AddCCAddress(Recipient inCC)
	{
		mView.AddCCField(inCC);
	}
	
	////////////////////////////////////////////////////////////
	public boolean alreadyHasRecipient(Recipient inCC)
	{
		return mView.alreadyHasRecipient(inCC);
	}
	
	////////////////////////////////////////////////////////////
	public final Recipient[] GetToFields()
	{
		int				sz;
		Recipient[]		to;
		int				i;
		
		// One Recipient per To field, in field order, empty fields included; the CC and BCC
		// getters below work the same way.
		sz = mView.mTo.size();
		to = new Recipient[sz];
		for (i = 0; i < sz; ++i)
		{
			to[i] = ((ToField)mView.mTo.elementAt(i)).GetAddress();
		}
		return to;
	}
	
	////////////////////////////////////////////////////////////
	public final Recipient[] GetCCFields()
	{
		int				sz;
		Recipient[] 	cc;
		int				i;
		
		sz = mView.mCC.size();
		cc = new Recipient[sz];
		for (i = 0; i < sz; ++i)
		{
			cc[i] = ((CCField)mView.mCC.elementAt(i)).GetAddress();
		}
		return cc;
	}
	
	////////////////////////////////////////////////////////////
	public final Recipient[] GetBCCFields()
	{
		int				sz;
		Recipient[] 	bcc;
		int				i;
		
		sz = mView.mBCC.size();
		bcc = new Recipient[sz];
		for (i = 0; i < sz; ++i)
		{
			bcc[i] = ((BCCField)mView.mBCC.elementAt(i)).GetAddress();
		}
		return bcc;
	}
	
	////////////////////////////////////////////////////////////
	public final void SetSubject(String inSubject)
	{
		// Cleared first, so a null subject leaves the field empty.
		mView.mSubject.clear();
		if (inSubject == null)
		{
			return;	// defensive
		}
		mView.mSubject.setText(inSubject);
	}
	
	////////////////////////////////////////////////////////////
	public final void SetBody(String inBody)
	{
		int length;

		mView.mMessage.clear();
		if (inBody == null)
		{
			return;	// defensive
		}
		length = inBody.length();
		// The body is capped at 262,144 characters. For example, a 300,000-character body keeps
		// its first 262,144.
		if (length > 262144)
		{
			inBody = inBody.substring(0, 262144);
		}
		// Disable the length filter while inserting the (already truncated)
		// body, then restore it.
		mView.mMessage.setInputFilter(null);
		mView.mMessage.insert(inBody);
		mView.mMessage.setInputFilter(TextInputFilter.newLengthFilter(262144));
		// Clearing undo keeps the load itself from being undone.
		mView.mMessage.clearUndo();
	}
	
	////////////////////////////////////////////////////////////
	final void SetInsertionPoint(int inInsPoint)
	{
		mView.mMessage.setInsertionPoint(inInsPoint);
	}
	
	////////////////////////////////////////////////////////////
	public final void ResetCursors()
	{
		mView.mMessage.setInsertionPoint(0);
	}
	
	////////////////////////////////////////////////////////////
	public final void AttachImages(
					PhotoRecordIPCPayload inPRRPhoto)
	{
		// The payload goes to the view as low-priority event 73, which does the attaching.
		sendLowPriorityEvent(new Event(mView, 73, 0, 0, inPRRPhoto));
	}
	
	////////////////////////////////////////////////////////////
	public void attachData(
					String					inFileName,
					String					inMimeType,
					byte[]					inData,
					boolean					inGotoPosition)
	{
		mView.attachData(inFileName, inMimeType, inData, inGotoPosition);
	}
    
	////////////////////////////////////////////////////////////
	private final void attachVCard(
					IPCMessage				inIPC)
	{
		String		card;
		String		name;
		
		card = inIPC.findString("vcard");
		name = inIPC.findString("vcard_name");
		// Both the card text and the name are required. The card is attached as UTF-8 bytes of
		// type text/directory, and any encoding exception is swallowed.
		if(StringUtils.isEmpty(card) || StringUtils.isEmpty(name)) {
			return;
		}
		try {
			attachData(name, "text/directory", card.getBytes("utf-8"), true);
		}
		catch(Exception e) {
		}
	}
	
	////////////////////////////////////////////////////////////
	private final void attachOther(
					IPCMessage				inIPC)
	{
		String		types[] = inIPC.findStringArray("types");
		String		names[] = inIPC.findStringArray("names");
		String		type;
		String		name;
		byte[]		data;
	
		// The reply uses parallel arrays: types[i], optional names[i] (defaulting to ""), and
		// bytes under the key "data" + i. For example, two types read data0 and data1, and an
		// entry with no bytes is skipped.
		if(types == null) {
			EmailUtils.Println(0, "IPC attach: no types");
			return;
		}
		for(int i=0; i<types.length; i++) {
			type = types[i];
			name = "";
			if((names != null) && (names[i] != null)) {
				name = names[i];
			}
			data = inIPC.findByteArray("data" + i);
			if(data == null) {
				EmailUtils.Println(0, "IPC attach: no data" + i);
				continue;
			}
			attachData(name, type, data, false);
		}
	}
	
	////////////////////////////////////////////////////////////
	private final void attachSound(RingToneObject rto)
	{
		byte[] data = rto.getBytes();
		if (data == null) {
			EmailUtils.Println(0, "no data in audio attachment");
			return;
		}
		// The MIME type is detected from the sound bytes themselves.
		String mimeType = Format.determineMimeType(data);
		attachData(rto.getName(), mimeType, data, true);
	}
	
	////////////////////////////////////////////////////////////
	public final String GetSubject()
	{
		// Reverses the display formatting applied with makeDisplaySubject in Init.
		return EmailUtils.unmakeDisplaySubject(mView.mSubject.toString());
	}

	////////////////////////////////////////////////////////////
	public final Vector GetAttachments()
	{
		return mView.mAttachments;
	}
	
	////////////////////////////////////////////////////////////
	public int getExistingAttachmentSizes()
	{
		int				n;
		int				i;
		int				sz = 0;
		Attachment		attachment;

		// Sums mOriginalSize over every attachment into an int; zero when there are none.
		n = mView.mAttachments.size();
		for (i = 0; i < n; ++i)
		{
			attachment = (Attachment)mView.mAttachments.elementAt(i);
			sz += attachment.mOriginalSize;
		}
		return sz;
	}

	////////////////////////////////////////////////////////////
	public final String GetBody()
	{
		return mView.mMessage.toString();
	}
	
	////////////////////////////////////////////////////////////
	public final String GetSignature()
	{
		// Empty when the view has no signature or it has no text; otherwise the signature is
		// prefixed with "\r".
		if( mView.mSig == null) {
			return "";
		}
		if( mView.mSig.length() == 0 ) {
			return "";
		}
		return "\r" + mView.mSig.toString();
	}
	
	////////////////////////////////////////////////////////////
	public final MailProfile GetProfile()
	{
		MailProfile		p;
		int				i;

		// The selected From menu item carries its MailProfile as the argument of its event.
		i = mView.mFromMenu.getValue();
		p = (MailProfile)mView.mFromMenu.getItem(i).getEvent().argument;
		return p;
	}
	
	////////////////////////////////////////////////////////////
	public final boolean IsFromAddress(String inAddress)
	{
		MailProfile		profile;
		
		profile = GetProfile();
		if (profile == null)
		{
			return false;	// defensive
		}
		// Matches either the from or the reply-to address, ignoring case.
		return (inAddress.equalsIgnoreCase(profile.GetFromAddress()) || inAddress.equalsIgnoreCase(profile.GetReplyToAddress())) ? true: false;
	}
		
	////////////////////////////////////////////////////////////
    public final void SwitchToSubject()
    {
    	mView.setFocusedChild(mView.mSubject);
    }
    
	////////////////////////////////////////////////////////////
    public final void SwitchToBody()
    {
    	mView.setFocusedChild(mView.mMessage);
    }
    
	////////////////////////////////////////////////////////////
    public final void SwitchToFirstAddress()
    {
    	mView.setFocusedChild((View)mView.mTo.elementAt(0));
    }
    
	////////////////////////////////////////////////////////////
    public String getTitle()
    {
        String	s;

        // Falls back to string 97, the same title Init sets.
        s = super.getTitle();
        if (s != null)
        {
            return s;
        }
        return Email.GetInstance().getString(97);
    }

	////////////////////////////////////////////////////////////
	public final MailBody GetReplyOriginal()
	{
		return mReplyOriginal;
	}
	
	////////////////////////////////////////////////////////////
	public final void SetReplyOriginal(
					MailBody							inMail,
					boolean						inIsDraft,
					boolean						inIsResend)
	{
		if (inMail == null)
		{
			return;	// defensive
		}
		mReplyOriginal = inMail;
		// The profile follows the original only for a fresh reply; a draft or resend keeps the
		// profile it already shows.
		if (!(inIsDraft | inIsResend))
		{
			mView.SelectProfileFromOriginalMail(inMail);
		}
	}
	
	////////////////////////////////////////////////////////////
	public final MailBody GetForwardOriginal()
	{
		return mForwardOriginal;
	}
	
	////////////////////////////////////////////////////////////
	public final void SetForwardOriginal(
					MailBody							inMail,
					boolean						inIsDraft,
					boolean						inIsResend)
	{
		if (inMail == null)
		{
			return;	// defensive
		}
		mForwardOriginal = inMail;
		if (!inIsDraft && !inIsResend)
		{
			mView.SelectProfileFromOriginalMail(inMail);
		}
		// The original's attachments are copied only for a fresh forward, not for a draft or
		// resend.
		if (!inIsDraft && !inIsResend)
		{
			mView.AddAttachments(inMail, true);
		}
	}

	////////////////////////////////////////////////////////////
	public boolean AttachmentsAreTooLarge()
	{
		// Strictly greater, so a total of exactly 2,097,152 is still allowed.
		return (getExistingAttachmentSizes() > ATTACHMENT_MAX);
	}
	
	////////////////////////////////////////////////////////////
	public final boolean ValidMessage()
	{
		int				sz;
		ToField			to;
		CCField 		cc;
		BCCField 		bcc;
		MailProfile		mp;
		String			outgoing_cc = "";
		String			outgoing_bcc = "";
		String			addr;
		
		// The copy address to ignore is the BCC one when copies are blind, the CC one otherwise,
		// and none when copies are off.
		mp = GetProfile();
		if( mp.GetSendCopies() ) {
			if ( mp.GetBlind() ) {
				outgoing_bcc = mp.DefaultingGetCopyAddress();
			} else {
				outgoing_cc = mp.DefaultingGetCopyAddress();
			}
		}
		
		sz = mView.mTo.size();
		for (int i = 0; i < sz; ++i)
		{
			to = (ToField)mView.mTo.elementAt(i);
			// Any non-empty To field is enough. CC and BCC entries count only when they are
			// non-empty and differ from the automatic copy address; for example, a CC holding only
			// that address returns false.
			if( !StringUtils.isEmpty(to.toString()) ) {
				return true;
			}
		}
		
		sz = mView.mCC.size();
		for (int i = 0; i < sz; ++i)
		{
			cc = (CCField)mView.mCC.elementAt(i);
			addr = cc.toString();
			if( !addr.equals(outgoing_cc) ) {
				if( !StringUtils.isEmpty(addr) ) {
					return true;
				}
			}
		}
		
		sz = mView.mBCC.size();
		for (int i = 0; i < sz; ++i)
		{
			bcc = (BCCField)mView.mBCC.elementAt(i);
			addr = bcc.toString();
			if( !addr.equals(outgoing_bcc) ) {
				if( !StringUtils.isEmpty(addr) ) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	////////////////////////////////////////////////////////////
	public final String FindInvalidAddress(int[] invalid)
	{
		int				sz;
		ToField			to;
		CCField 		cc;
		BCCField 		bcc;
		
		// Returns the first address that EmailUtils.BogusAddress rejects, checking To, then CC,
		// then BCC, with invalid passed through to it; null when none is rejected.
		sz = mView.mTo.size();
		for (int i = 0; i < sz; ++i)
		{
			to = (ToField)mView.mTo.elementAt(i);
			if(EmailUtils.BogusAddress(to.toString(), invalid)) {
				return to.toString();
			}
		}
		
		sz = mView.mCC.size();
		for (int i = 0; i < sz; ++i)
		{
			cc = (CCField)mView.mCC.elementAt(i);
			if(EmailUtils.BogusAddress(cc.toString(), invalid)) {
				return cc.toString();
			}
		}
		
		sz = mView.mBCC.size();
		for (int i = 0; i < sz; ++i)
		{
			bcc = (BCCField)mView.mBCC.elementAt(i);
			if(EmailUtils.BogusAddress(bcc.toString(), invalid)) {
				return bcc.toString();
			}
		}

		return null;
	}

	////////////////////////////////////////////////////////////
	public final void attachSoundPicker()
	{
		Event doneEvent = new Event(this, 32777);
		AudioRecordWindow arw = AudioRecordWindow.create(doneEvent, null, false);
		// The argument is filled in after creation because the window does not exist when the
		// event is built; case 32777 reads the recorder back from it.
		doneEvent.argument = arw;
		arw.show();
	}

	////////////////////////////////////////////////////////////
    public final void AttachPhoto(int showcamera) {
        // Refuses and shows alert title 83 when the total is already over the cap.
        if (AttachmentsAreTooLarge()) {
            ShowAttachmentLimitAlert(83);
            return;
        }
        String title = Email.GetInstance().getString(305);
        PhotoPicker p = PhotoPicker.createPicker();
        p.setTitle(title);
        p.setEvent(mView, 36, 0, 0);
        // The picker may add only what is left of the cap. For example, 1,500,000 already attached
        // leaves 597,152; its choice comes back to the view as event 36.
        p.setMaxSelectionByteCount(ATTACHMENT_MAX - getExistingAttachmentSizes());
        p.setStartInCaptureView(showcamera != 0);
        p.show();
        p.setIcon(getIcon());
    }

	////////////////////////////////////////////////////////////
	private final void RequestVCard()
	{
		IPCMessage	ipc = new IPCMessage();
		ipc.addItem("action", "select");
		ipc.addItem("my-card-first", "true");
		// Asks "MiniAddressList" to select a card, listing the user's own card first; the reply
		// arrives as event 78 tagged with this id.
		mLastVCardRequest = Registrar.sendMessage("MiniAddressList", ipc, new Event(this, 78));
	}

	////////////////////////////////////////////////////////////
	private final void requestOther(
					IPCRegistryRecord		inWhat)
	{
		IPCMessage message = new IPCMessage();
		message.addItem("action", "select");
		// Sends a select request to the chosen provider; the reply arrives as event 84 tagged with
		// this id.
		mLastAttachmentRequest = Registrar.sendMessage(inWhat, message, new Event(this, 84));
	}

	////////////////////////////////////////////////////////////
	public final void InsertExtraForwardTextParts()
	{
		mView.InsertExtraForwardTextParts(mForwardOriginal);
	}

	////////////////////////////////////////////////////////////
	public final MailBody DraftOriginal()
	{
		return mDraftOriginal;
	}

	////////////////////////////////////////////////////////////
	public final MailBody ResendOriginal()
	{
		return mResendOriginal;
	}

	////////////////////////////////////////////////////////////
	public final void SetCallingIPC(IPCIncoming inIPC)
	{
		mCallingIPC = inIPC;
	}

	////////////////////////////////////////////////////////////
	final String RemoveSignature(
					String								inBody)
	{
		MailProfile prof = GetProfile();
		if (prof == null)
		{
			return inBody;
		}
		String sig = prof.GetSignature();
		if (StringUtils.isEmpty(sig))
		{
			return inBody;
		}
		// Strips the profile signature only when it ends the body exactly. For example,
		// "Hi\n--sig" with signature "--sig" gives "Hi\n"; a body shorter than the signature gives
		// a negative offset, so regionMatches returns false.
		if (inBody.regionMatches(inBody.length() - sig.length(), sig, 0, sig.length()))
		{
			return inBody.substring(0, inBody.length() - sig.length());
		}
		return inBody;
	}
	
	////////////////////////////////////////////////////////////
	public final void SetReturnWindow(Window inWindow)
	{
		mReturnWindow = inWindow;
	}
 
	////////////////////////////////////////////////////////////
	public final Window GetReturnWindow()
	{
		return mReturnWindow;
	}
 
}
