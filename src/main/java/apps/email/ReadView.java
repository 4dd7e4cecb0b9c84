/*
 * Shows one mail inside a scrolling view that is rebuilt from scratch by AddContents: either the
 * full raw header or the recipient, date and subject fields, then the attachment names, the
 * attachment views, up to 30 link buttons and the reply/discard buttons, each placed below the one
 * before through the bottomView that every Add method takes and returns. If the mail body or full
 * header has not arrived yet, a progress view is shown instead and a shared 250 ms timer advances
 * its bar. mAttachments records the jump targets that ScrollToEnd and findReplyQuote walk. Init
 * must run before AddContents, since the layout uses mColumn, mWidth and mFont.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.URLButton;
import danger.system.Bitmaps;
import danger.system.Settings;
import danger.text.span.ClickableSpan;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.LinkTextBox;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Point;
import danger.ui.ProgressBar;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.Collections;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Date;
import java.util.Vector;

// View that shows a mail's headers, attachments, links and the
// reply/discard buttons.  Its contents are built by AddContents().
class ReadView extends ScrollView implements EmailCommands, EmailResources, EmailStrings, AppResources
{
	/**
	 * Locale language, read once on first use by AddDateField and then kept for every ReadView.
	 */
	static String sLanguage;

	/**
	 * Filled in from the menu the first time AddDispositionButtons runs; zero means not yet looked
	 * up.
	 */
	static char sReplyShortcut;
	static int sReplyShortcutModifiers;

	static char sDiscardShortcut;
	static int sDiscardShortcutModifiers;

	static char sMoveToSpamShortcut;
	static int sMoveToSpamShortcutModifiers;

	/**
	 * Mail being shown; set by Init and read by every Add method.
	 */
	MailBody mMail;
	/**
	 * Width of the label column: the widest of the six labels plus 2 pixels. Values are
	 * right-aligned to it and indented past it.
	 */
	int mColumn;
	Font mFont;
	/**
	 * Width left for an address string once the label column and 2 pixels are taken off the
	 * content width.
	 */
	int mWidth;
	/**
	 * Vertical offset that SetScroll applies; AddContents sets it so the view can open past the
	 * fields above it.
	 */
	int mScrollTop;

	boolean mMarkReadWhenDisplayed;

	/**
	 * Handle from RequestFullHeaders; 0 means no request is outstanding.
	 */
	int mFullHeaderRequestRef;

	/**
	 * Must run before AddContents. For example, if the widest label measures 30 pixels, mColumn is
	 * 32, and with a content width of 240, mWidth is 240 - 32 - 2 = 206.
	 */
	public void Init(MailBody inMail)
	{
		mMail = inMail;
		setBackgroundColor(mStyle.getColor(28));

		mFont = Font.findSystemFont();
		// date, from, to, cc, bcc and subject labels
		int labels[] = new int[] { 106, 107, 108,
			109, 110, 111 };
		mColumn = 0;
		for (int i = 0; i < labels.length; i++) {
			int wid = mFont.getWidth(Email.GetInstance().getString(labels[i])) + 2;  // +2 for properish spacing
			if (wid > mColumn)
				mColumn = wid;
		}
		mWidth = getContentWidth() - mColumn - 2;

		// One scroll step is a single text line: ascent plus descent plus one pixel.
		setScrollDelta(mFont.getAscent() + mFont.getDescent() + 1);
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
			// Hands off to AddContact, which picks the contact from the focused view.
			case 4:
				AddContact();
				return true;
				
			// e.what holds an attachment index, which showAttachment matches against each
			// AttachmentView.
			case 88:
				showAttachment(e.what);
				return true;
				
			// Advances whichever fetch progress bars exist; both are null once AddContents has
			// rebuilt the view with the mail read.
			case -26:
				if (mStatusBar != null) {
					mStatusBar.advanceState();
					mStatusBar.invalidate();
				}
				if (mFullHeaderStatusBar != null) {
					mFullHeaderStatusBar.advanceState();
					mFullHeaderStatusBar.invalidate();
				}
				return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Finds the first child AttachmentView whose attachment index equals num and moves the origin
	 * so that view's top sits at the top. If none matches, nothing happens.
	 */
	private final void showAttachment(int num)
	{
		int n = childCount();
		for (int i=0;i<n;i++) {
			View v = getChildAt(i);
			if (v instanceof AttachmentView) {
				AttachmentView av = (AttachmentView)v;
				if (av.mAttachment.mIndex == num) {
					offsetOriginAndSelect(-v.getTop() - getOriginY());
					
					// views on the selectview's parent can be out of date, so ...
					getParent().invalidate();
					return;
				}
			}
		}
	}

	/**
	 * Picks what to add as a contact. A focused, on-screen URLButton holding a mailto: string
	 * comes first, then a focused, on-screen DisplayAddress's recipient. Otherwise it falls back
	 * to the whole mail.
	 */
	void AddContact()
	{
		View v = getFocusedChild();
		Event e;
		if (v != null) {
			if (v instanceof URLButton) {
				if (v.isOnScreen()) {
					String s = ((URLButton) v).getString();
					if (s.startsWith("mailto:")) {
						e = new Event(4, 0, 0, s);
						sendEventToWindow(e);
						return;
					}
				}
			} else if (v instanceof DisplayAddress) {
				if (v.isOnScreen()) {
					e = new Event(4, 0, 0,
								  ((DisplayAddress) v).mRecipient);
					sendEventToWindow(e);
					return;
				}
			}
		}
		e = new Event(4, 0, 0, mMail);
		sendEventToWindow(e);
	}	

	/**
	 * Stops the progress timer and releases any full-header request, which may be 0, before
	 * hiding.
	 */
	public final void hide()
	{
		if (mStatusBarTimer != null) {
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}
		Email.GetInstance().UnrequestFullHeaders(mFullHeaderRequestRef);
		super.hide();
	}

	/**
	 * Rebuilds every child view. In full-header mode the view opens at the header or its fetch
	 * view. Otherwise it opens just below To/CC/BCC, so From, Date and Subject are at the top; for
	 * example, if BCC ends at y=60, mScrollTop is 60.
	 */
	public void AddContents(boolean fullHeaders)
	{
		View bottomView = null;
		View subjectView = null;

		// Clears the old children, bars and timer first so a rebuild, such as toggling full
		// headers, starts from an empty layout.
		removeAllChildren();
		mScrollTop = 0;
		mStatusBar = null;
		mFullHeaderStatusBar = null;
		if (mStatusBarTimer != null) {
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}
				
		// Gather links, sort them
		Vector links = new Vector();
		// Links exist only once the body is fully read; the list is then passed to the attachment
		// views and the subject.
		if (mMail.FullyRead()) {
			int n = mMail.NumLinks();
			for (int i = 0; i < n; i++) {
				links.addElement(mMail.GetLink(i));
			}
			Collections.sort(links, new LinkComparator());
		}

		// Add UI elements to the view
		if (fullHeaders) {
			if (mMail.HasHeaders()) {
				bottomView = AddFullHeaders(bottomView);
			} else {
				// drop the outstanding request
				if (mFullHeaderRequestRef != 0) {
					Email.GetInstance().UnrequestFullHeaders(mFullHeaderRequestRef);
				}
				// issue a fresh request
				mFullHeaderRequestRef = Email.GetInstance().RequestFullHeaders(mMail, getParent(),
																			   53, 56);
				bottomView = AddFetchFullHeaders(bottomView);
			}
			if (bottomView != null)
				mScrollTop = bottomView.getTop();
			// In full-header mode there is no subject view, so this one-pixel view is the one
			// given focus.
			bottomView = addEmptyView(bottomView);
		} else {
			bottomView = AddAddressFields(bottomView, mMail.GetToList(),
									      Email.GetInstance().getString(108));
			bottomView = AddAddressFields(bottomView, mMail.GetCCList(),
									      Email.GetInstance().getString(109));
			bottomView = AddAddressFields(bottomView, mMail.GetBCCList(),
									      Email.GetInstance().getString(110));
			// was the previous element one of these?
			if (bottomView != null)
				mScrollTop = bottomView.getTop() + bottomView.getHeight();
			bottomView = AddAddressFields(bottomView, mMail.GetFromList(),
									      Email.GetInstance().getString(107));
			bottomView = AddDateField(bottomView);
			subjectView = bottomView = AddSubjectField(bottomView);
			setFocusedChild(subjectView);
		}

		if (mMail.FullyRead()) {
			if (mMail.HasAttachments())
				bottomView = AddAttachmentNames(bottomView);
			bottomView = AddAttachments(bottomView, links);
			if (subjectView != null)
				FinishSubjectField(subjectView, links);
			// Re-sorted into natural order after the LinkComparator order used for gathering,
			// before the buttons are made.
			Collections.sort(links);
			bottomView = AddLinks(bottomView, links);
			// The mail is marked read at most once per ReadView: the flag is cleared right after,
			// so later rebuilds leave the read state alone.
			if (mMarkReadWhenDisplayed && mMail.IsUnread()) {
				mMail.SetRead();
				Email.GetInstance().StateChanged(mMail);
				Email.GetInstance().SetPendingIconState(false);
			}
			DontMarkReadWhenDisplayed();
		} else {
			// Add fetch view
			Email.GetInstance().GetMailWorker().EnqueueForRead(mMail, getParent(), 53);

			bottomView = AddFetchView(bottomView, mScrollTop);
			// Until the body arrives, the fetch view is the only jump target for ScrollToEnd.
			mAttachments = new View[1];
			mAttachments[0] = bottomView;
		}

		AddDispositionButtons(bottomView);
	}

	/**
	 * Scrolls so that content at y = mScrollTop sits at the top; call it after AddContents.
	 */
	public void SetScroll()
	{
		setOrigin(0,-mScrollTop);
	}

	private final View addEmptyView(View bottomView)
	{
		View v = new View();
		if (bottomView != null)
			Layout.positionBelow(v, bottomView, 0);
		v.setTransparent(true);
		v.setAcceptFocus(true);
		v.setSize(getContentWidth()-1,1);
		v.show();
		addChild(v);

		setFocusedChild(v);
		return v;
	}

	private final void AddDispositionButtons(View inBottomView)
	{
		// Look up the Reply and Discard shortcuts once
		if (sReplyShortcut == 0) {
			Menu m = Email.GetInstance().getResources().getMenu(295);
			MenuItem mi = m.getItemWithID(3);
			sReplyShortcut = mi.getShortcut();
			sReplyShortcutModifiers = mi.getShortcutModifiers();
			mi = m.getItemWithID(14);
			sDiscardShortcut = mi.getShortcut();
			sDiscardShortcutModifiers = mi.getShortcutModifiers();
		}
		
		boolean need_spam = false;

		Button reply;
		// For mail in the folder titled Sent, the button uses string 31 and event 43 with no
		// shortcut. Elsewhere it is a reply with event 5 and the menu shortcut.
		if (mMail.mFolder.getTitle().equals("Sent")) {
			reply = new Button(Email.GetInstance().getString(31));
			reply.setEvent(null, 43, 0, mMail);
		} else {
			reply = new Button(Email.GetInstance().getString(27));
			reply.setEvent(null, 5, 0, mMail);
			reply.setShortcut(sReplyShortcut, sReplyShortcutModifiers);
		}
		// Reply is right-aligned at the content edge, and discard sits 3 pixels to its left, both
		// 2 pixels below the last view.
		Layout.positionBelow(reply, inBottomView, 2);
		reply.setRight(getContentWidth()-1);

		Button discard = new Button(Email.GetInstance().getString(70));
		discard.setShortcut(sDiscardShortcut, sDiscardShortcutModifiers);
		Layout.positionBelow(discard, inBottomView, 2);
		Layout.positionToLeft(discard, reply, 3);
		// Discard sends event 39 for mail in Trash and 37 elsewhere, both to the parent window.
		if (mMail.GetCurrentFolder().equals("Trash")) {
			discard.setEvent(getParent(), 39, 0, mMail);
		} else {
			discard.setEvent(getParent(), 37, 0, mMail);
		}

		if (need_spam) {
			Button spam;
			if (mMail.GetCurrentFolder().equals("Junk")) {
				spam = new Button(Email.GetInstance().getString(163));
				spam.setBitmap(Folder.getIcon(1, false));
			} else {
				spam = new Button(Email.GetInstance().getString(320));
				spam.setBitmap(Folder.getIcon(3, false));
				spam.setShortcut(sMoveToSpamShortcut, sMoveToSpamShortcutModifiers);
				if (mMail.GetCurrentFolder().equals("Sent") && !mMail.Sent()) {
					spam.disable();
				}
			}
			Layout.positionBelow(spam, inBottomView, 2);
			Layout.positionToRight(discard, spam, 3);
			if (mMail.GetCurrentFolder().equals("Junk")) {
				spam.setEvent(getParent(), 32, 1,
						MailFolderView.BuildMoveArgs(mMail, "Inbox"));
			} else {
				spam.setEvent(getParent(), 93, 1,
							MailFolderView.BuildMoveArgs(mMail, "Junk"));
			}
			addChild(spam);
			spam.show();

			// We may have created buttons tall enough to fit the images.
			discard.setHeight(spam.getHeight());
			reply.setHeight(spam.getHeight());
		}

		addChild(discard);
		discard.show();
		addChild(reply);
		reply.show();		
	}

	// Add a labelled list of addresses: at most 20 are shown, followed
	// by a button for the rest.
	final View AddAddressFields(View bottomView, Recipient inAddresses[], String inLabel)
	{
		// Null and empty lists add nothing and return bottomView unchanged.
		Recipient addresses[] = inAddresses;
		if (inAddresses == null)
			return bottomView;
		if (addresses.length == 0)
			return bottomView;
		StaticText label = new StaticText(inLabel);

		label.setTransparent(true);
		label.setStyleColor(6, mStyle.getTextColor(false, false));

		// The label is right-aligned to mColumn either at y=0 or one pixel below the previous
		// view, so it shares a row with the first address.
		if (bottomView == null) {
			label.setRight(mColumn);
			label.setTop(0);
		} else {
			label.setRight(mColumn);
			Layout.positionBelow(label, bottomView, 1);
			label.setRight(mColumn);
		}
		addChild(label);
		label.show();

		int count = addresses.length;
		boolean more_addresses = false;
		// With 25 recipients, for example, 20 are shown and the button for the rest comes after
		// the 20th.
		if (count > 20) {
			count = 20;
			more_addresses = true;
		}
		for (int i=0; i<count; i++) {
			String s = addresses[i].ToString();
			s = StringUtils.makeDisplayString(s, mWidth, mFont);
			DisplayAddress address = new DisplayAddress(s);
			address.mRecipient = addresses[i];

			// The very first field of the view puts its first address right of the label at y=0.
			// Every other address goes one pixel below the previous view, indented by mColumn.
			if (i == 0 && bottomView == null) {
				Layout.positionToRight(address, label, 0, 0);
				address.setTop(0);
			} else
				Layout.positionBelow(address, bottomView, mColumn, 1);
			bottomView = address;

			// it seems that this is not the right place to handle focus
			address.setStyleColor(0, mStyle.getColor(0));
			address.setAcceptFocus(true);

			addChild(address);
			address.show();

			// The record carries the parent window with the recipient's name and address, and is
			// sent to the Email instance as event 3 when the address is activated.
			ReadWindowAddressRec rwar = new ReadWindowAddressRec();
			rwar.mWindow = (ReadWindow) getParent();
			rwar.mName = addresses[i].GetName();
			rwar.mAddress = addresses[i].GetAddress();
			address.setEvent(new Event(Email.GetInstance(), 3, 0, 0, rwar));
		}
		if (more_addresses) {
			Button b = new Button(Email.GetInstance().getString(160));
			Layout.positionBelow(b, bottomView, mColumn, 1);
			b.setEvent(getParent(), 23);
			// Keeps the button's right edge inside this view.
			if (b.getRight() > this.getWidth())
				b.setRight(this.getWidth());
			addChild(b);
			b.show();
			bottomView = b;
		}
		return bottomView;
	}

	final View AddDateField(View bottomView)
	{
		StaticText label = new StaticText(Email.GetInstance().getString(106));
		label.setTransparent(true);
		label.setStyleColor(6, mStyle.getTextColor(false, false));
		if (bottomView != null)
			Layout.positionBelow(label, bottomView, 1);
		label.setRight(mColumn);
		addChild(label);
		label.show();

		StaticTextBox date = new StaticTextBox();
		date.setTransparent(true);
		if (bottomView != null)
			Layout.positionBelow(date, bottomView, mColumn+2, 1);
		else
			Layout.positionToRight(date, label, 2);
		date.setWidth(getContentWidth()- date.getLeft()-2);
		date.setHasBorder(false);
		date.setAutoResize(true);
		date.setFinalLineSpacing(0);
		addChild(date);

		String date_header = mMail.GetDateHeader();
		if (sLanguage == null)
			sLanguage = Settings.getLocale().getLanguage();

		// An English locale with a non-empty Date header shows the header text as it is. Otherwise
		// the mail's date is formatted through resources 303 and 161.
		if (sLanguage.equals("en") && !StringUtils.isEmpty(date_header)) {
			// display the date header in its original form if we are running
			// in an English locale
			date.setText(date_header);
		} else {
			// GetDate is in seconds. The 1000L makes the product long, so 1,700,000,000 seconds
			// becomes 1,700,000,000,000 ms without int overflow.
			Date d = new Date(mMail.GetDate()*1000L);
			date.setText(StringFormat.fromRsrc(303, DateFormat.fromRsrc(161, d)));
		}

		date.show();
		return date;
	}

	final View AddSubjectField(View bottomView)
	{
		StaticText label = new StaticText(Email.GetInstance().getString(111));
		label.setTransparent(true);
		label.setStyleColor(6, mStyle.getTextColor(false, false));

		if (bottomView != null)
			Layout.positionBelow(label, bottomView, 1);
		label.setRight(mColumn);
		addChild(label);
		label.show();

		// A LinkTextBox is used so FinishSubjectField can later mark links in the subject text.
		LinkTextBox subject = new LinkTextBox();
		subject.setAcceptFocusOnlyWhenLinksVisible(true);
		subject.setStyleColor(0, mStyle.getColor(0));
		subject.setStyleColor(16, mStyle.getColor(14));
		subject.setFinalLineSpacing(0);
		// Indented mColumn + 2 like the date box, so values line up under each other.
		if (bottomView != null)
			Layout.positionBelow(subject, bottomView, mColumn + 2, 1);
		else
			Layout.positionToRight(subject, label, 2, 0);
		subject.setWidth(getContentWidth() - subject.getLeft()- 2);
		subject.setHasBorder(false);
		subject.setAutoResize(true);
		subject.setAcceptFocus(true);
		addChild(subject);

		String sub = EmailUtils.makeDisplaySubject(mMail.GetSubject());
		SpannableString ssub = new SpannableString(sub);
		subject.setText(ssub);

		subject.show();

		return subject;
	}

	// Mark any of the gathered links that appear in the subject.
	private final void FinishSubjectField(View subject, Vector unlinked_links)
	{
		// Casts the view to StaticTextBox and its text to Spannable; the subject from
		// AddSubjectField is a LinkTextBox holding a SpannableString.
		Attachment.findURLs(unlinked_links,
							(Spannable) ((StaticTextBox)subject).getTextSequence(),
							subject.toString());
	}


	final View AddFullHeaders(View bottomView)
	{
		StaticTextBox headers = new StaticTextBox();
		String fullHeader = mMail.GetHeader();
		// A mail without header text adds nothing.
		if (fullHeader == null)
			return bottomView;
		headers.setTransparent(true);
		if (bottomView != null)
			Layout.positionBelow(headers, bottomView, 1);
		// Left at 3 and width content minus 6 leave a 3-pixel margin on each side.
		headers.setLeft(3);
		headers.setWidth(getContentWidth()-6);
		headers.setHasBorder(false);
		headers.setAutoResize(true);
		addChild(headers);
		headers.setText(fullHeader);
		headers.show();
		return headers;
	}

	/**
	 * Builds one comma-separated line of the non-ignored, non-empty attachment names, each spanned
	 * by an AttachmentLink carrying its index. For example, after "a.txt" is inserted, ", " brings
	 * the length to 7 and "b.png" is spanned from 7 to 12.
	 */
	final View AddAttachmentNames(View bottomView)
	{
		int count = mMail.NumAttachments();
		TextBuffer s = new TextBuffer();
		for (int i=0; i<count; i++)
		{
			if (!mMail.IgnoreAttachment(i)) {
				String name = mMail.GetAttachmentName(i);
				if (!StringUtils.isEmpty(name)) {
					if (s.length() != 0)
						s.insert(", ");
					int x = s.length();
					s.insert(name);
					s.setSpan(new AttachmentLink(i), x, s.length(),
							  1);
				}
			}
		}
		// When no name qualifies, no icon or list is added and bottomView is returned as it was.
		if (s.length() != 0)
		{
			ImageView label = new ImageView(Email.GetInstance().getBitmap(15));
			if (bottomView != null)
				Layout.positionBelow(label, bottomView, 3);
			label.setRight(mColumn);
			addChild(label);
			label.show();

			LinkTextBox list = new LinkTextBox();
			list.setTransparent(true);
			list.setAcceptFocusOnlyWhenLinksVisible(true);
			if (bottomView != null)
			{
				Layout.positionBelow(list, bottomView, mColumn+2, 1);
			} else 
				Layout.positionToRight(list, label, -2, 2);
			list.setWidth(getContentWidth()-list.getLeft()-2);
			list.setHasBorder(false);
			list.setAutoResize(true);
			list.setAcceptFocus(true);
			list.setFinalLineSpacing(0);
			addChild(list);
			list.setText(s);
			list.show();
			bottomView = list;
		}
		return bottomView;
	}

	// Add views for all the attachments that are not ignored; if there
	// are none, an empty text attachment is shown instead.
	View mAttachments[];
	/**
	 * mAttachments gets one slot per shown attachment, filled in order, and is the basis that
	 * AddLinks extends.
	 */
	final View AddAttachments(View bottomView, Vector links)
	{
		int width = getContentWidth();

		int non_ignored_count = 0;
		int count = mMail.NumAttachments();
		for (int i=0; i<count; i++)
			if (!mMail.IgnoreAttachment(i))
				non_ignored_count++;

		boolean need_fake_attachment = false;
		// With no attachment shown, one extra slot and loop step are added: if all 3 attachments
		// are ignored, count becomes 4 and step 3 makes the empty text attachment.
		if (non_ignored_count == 0) {
			need_fake_attachment = true;
			non_ignored_count++;
			count++;
		}

		mAttachments = new View[non_ignored_count];
		int j = 0;
		for (int i=0; i<count; i++)
		{
			AttachmentView v;
			if (need_fake_attachment && i == (count-1)) {
				v = Attachment.MakeDisplayView(
								Attachment.NewTextAttachment(""), 
								width, false, links);
			} else {
				// The display view is made before the ignore check, so ignored attachments still
				// get a view but are never added or stored.
				v = Attachment.MakeDisplayView(mMail, i, width, links);
				if (mMail.IgnoreAttachment(i))
					continue;
			}

			if (bottomView != null)
				Layout.positionBelow(v, bottomView, j == 0 ? 2 : 0);
			addChild(v);
			v.show();
			bottomView = v;
			mAttachments[j++] = v;
		}
		return bottomView;
	}

	// Add the links.
	final View AddLinks(View bottomView, Vector links)
	{
		int numLinks = links.size();
		Bitmap globeIcon = Bitmaps.get(-7030);
		Bitmap envelopeIcon = Email.GetInstance().getBitmap(-1005);
		// At most 30 link buttons are made; the rest of the list is not shown.
		if (numLinks > 30)
			numLinks = 30;
		for (int i=0; i<numLinks; i++)
		{
			String s = (String)links.elementAt(i);
			Bitmap bm;
			// mailto: links get the envelope icon and all others the globe.
			if (StringUtils.startsWithIgnoreCase(s, "mailto:"))
				bm = envelopeIcon;
			else
				bm = globeIcon;
			URLButton b = new URLButton(bm, s, getWidth()-4);
			b.setEvent(null, 29, i, s);
			if (bottomView != null)
				Layout.positionBelow(b, bottomView, 2);
			addChild(b);
			b.show();
			bottomView = b;
			// The first link button is appended to mAttachments, so the link list becomes one more
			// jump target.
			if (i == 0) {
				int len = mAttachments.length;
				View [] nv = new View[len + 1];
				System.arraycopy(mAttachments, 0, nv, 0, len);
				nv[len] = b;
				mAttachments = nv;			
			}
		}
		return bottomView;
	}

	/**
	 * Fills the rest of the visible area below the fields: with a parent 200 high, fields ending
	 * at 80 and scrollTop 40, the height is 200 - 40 - 5 = 155, and never below 30.
	 */
	final View AddFetchView(View bottomView, int scrollTop)
	{
		FetchView background;
		background = new FetchView();
		background.setWidth(getWidth());
		int bottom = 0;
		if (bottomView != null)
			bottom = bottomView.getTop()+bottomView.getHeight();
		int height = getParent().getHeight()-(bottom-scrollTop)-5;
		if (height < 30)
			height = 30;
		background.setHeight(height);
		if (bottomView != null)
			Layout.positionBelow(background, bottomView, 5);
		addChild(background);
		background.show();

		mStatusBar = new ProgressBar();
		SetupStatusBar(mStatusBar, background, 159);

		return background;
	}

	/**
	 * Same as AddFetchView but transparent and a fixed 30 pixels high, with caption 9 and the
	 * full-header bar.
	 */
	final View AddFetchFullHeaders(View bottomView)
	{
		FetchView background;
		background = new FetchView();
		background.setTransparent(true);
		background.setWidth(getWidth());
		background.setHeight(30);
		if (bottomView != null)
			Layout.positionBelow(background, bottomView, 5);
		addChild(background);
		background.show();

		mFullHeaderStatusBar = new ProgressBar();
		SetupStatusBar(mFullHeaderStatusBar, background, 9);

		return background;
	}


	/**
	 * Centers a half-width bar whose bottom sits on the background's middle, with the caption 2
	 * pixels below that middle. Value -1 is set before it is shown.
	 */
	private final void SetupStatusBar(ProgressBar pb, View background, int caption_id)
	{
		pb.setValue(-1);
		pb.setWidth(getWidth()/2);
		pb.setPosition((getWidth() - pb.getWidth())/2,
					   background.getTop()+background.getHeight()/2-pb.getHeight());
		addChild(pb);
		pb.show();

		View caption = new StaticText(Email.GetInstance().getString(caption_id));
		caption.setTransparent(true);
		caption.setPosition((getWidth() - caption.getWidth())/2,
							background.getTop()+background.getHeight()/2 + 2);
		addChild(caption);
		caption.show();

		// One repeating timer serves both bars; it is stopped in hide and at the start of
		// AddContents.
		if (mStatusBarTimer == null) {
			// ticks the progress bars every 250 ms
			mStatusBarTimer = new Timer(250, true, this);
			mStatusBarTimer.start();
		}
	}

	Timer mStatusBarTimer;
	ProgressBar mStatusBar, mFullHeaderStatusBar;

	/**
	 * With a content width of 240, for example, the bars made by SetupStatusBar are 120 wide and
	 * start at x = 60.
	 */
	public final boolean eventWidgetDown(int inWhichWidget, Event event)
	{
		// up/down with modifier 2 jumps to the previous/next part
		if (inWhichWidget == -8 ||
			inWhichWidget == -6)
		{
			if (event.modifiers == 2)
			{
				ScrollToEnd(inWhichWidget);
				return true;
			}
		}
		// right/left go to the next/previous message, modifier 1 to unread ones
		if ((event.modifiers & 0x40) == 0 &&
			(inWhichWidget == -7 ||
			 inWhichWidget == -5))
		{
			if (inWhichWidget == -7)
			{
				if (event.modifiers == 1)
					((ReadWindow) getParent()).NextUnreadMessage();
				else
					((ReadWindow) getParent()).NextMessage();
				return true;
			}
			if (event.modifiers == 1)
				((ReadWindow) getParent()).PreviousUnreadMessage();
			else
				((ReadWindow) getParent()).PreviousMessage();
			return true;
		}
		return super.eventWidgetDown(inWhichWidget, event);
	}

	public final boolean eventWidgetUp(int inWhichWidget, Event event)
	{	
		return super.eventWidgetUp(inWhichWidget, event);
	}

	/**
	 * top is how far the view is scrolled down. Going up with -6, it moves to the last part
	 * starting above top, or back to the start if there is none. Otherwise it moves to the first
	 * part starting below top, or passes top plus Integer.MIN_VALUE when none is left.
	 */
	void ScrollToEnd(int direction)
	{
		Point p = new Point();
		int kids = mAttachments.length;
		View found = null;
		int top;

		getOrigin(p);
		top = -p.v;

		if (direction == -6)
		{
			for (int i=kids-1; i>=0; i--)
			{
				View v = mAttachments[i];
				if (v.getTop() < top)
				{
					found = v;
					break;
				}
			}
			if (found == null)
				offsetOriginAndSelect(top);
			else
				offsetOriginAndSelect(top - found.getTop());
			
			// views on the selectview's parent can be out of date, so ...
			getParent().invalidate();
			return;
		}
		for (int i=0; i<kids; i++)
		{
			View v = mAttachments[i];
			if (v.getTop() > top)
			{
				found = v;
				break;
			}
		}	
		if (found == null)
			offsetOriginAndSelect(top + Integer.MIN_VALUE);
		else
			offsetOriginAndSelect(top - found.getTop());
		
		// views on the selectview's parent can be out of date, so ...
		getParent().invalidate();
	}

	/**
	 * Called after the first display; the flag is set only in initDefaults, so a mail marked read
	 * stays untouched on rebuilds.
	 */
	public void DontMarkReadWhenDisplayed()
	{
		mMarkReadWhenDisplayed = false;
	}

	// Link over an attachment name; clicking it scrolls to that attachment.
	class AttachmentLink implements ClickableSpan 
	{
		private int mIndex;

		/**
		 * Scrolls to the attachment and returns true.
		 */
		public boolean click(Spanned text)
		{
			ReadView.this.showAttachment(mIndex);
			return true;
		}

		public Menu getContextMenu(Spanned text)
		{
			return null;
				
		}
			
		public AttachmentLink(int i)
		{
			mIndex = i;
		}
	}

	/**
	 * Sets the flags before Init; a new view marks its mail read on first display.
	 */
	ReadView() { initDefaults(); }

	/**
	 * Look for quoted reply text in the attachments.
	 * Return an array of two objects if text was found: { original mail, quoted text }
	 * Otherwise return just the original mail. 
	 */
	public Object findReplyQuote()
	{
		int n = mAttachments.length;
		for (int i = 0; i < n; i++) {
			if (mAttachments[i] instanceof AttachmentView) {
				String s = ((AttachmentView)mAttachments[i]).findReplyQuote();
				if (s != null) {
					Object[] ret = new Object[2];
					ret[0] = mMail;
					ret[1] = s;
					return ret;
				}
			}
		}
		return mMail;
	}

	private final void initDefaults()
	{
		mMarkReadWhenDisplayed = true;

		mFullHeaderRequestRef = 0;
	}
}
