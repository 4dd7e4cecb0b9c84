package apps.email;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.KeyboardManager;
import danger.ui.Bitmap;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The mail folders of the browse window, each open folder followed by its messages (sender or
 * recipient, subject, date). Holding shift while moving marks the messages passed over, so
 * several can be moved or discarded at once; moving without shift drops the marks.
 * Folders are kept in MailFolderComparator order, messages in the order of the last sort.
 */
class MailFolderView extends FolderView implements EmailResources
{
	MailFolderView()
	{
		setHasBorder(false);
		setHasScrollbar(true);
	}

	//	----------------------------------------------------------------	folders

	/**
	 * The folder of that name; made (custom, in its sorted place) when there is none yet.
	 */
	public Folder createFolder(String inName)
	{
		// The lookup and creation share one lock, so two adds for a new name cannot make two
		// folders.
		synchronized (this)
		{
			Folder f = getFolder(inName);
			if (f != null)
				return f;
			MailFolder folder = new MailFolder(inName);
			folder.setIcons(0);
			folder.SetCustomFolder(true);
			addFolder(folder);
			// Folders are resorted after every add, so folder indexes can shift.
			sortFolders(sFolderComparator);
			return folder;
		}
	}

	public Folder CreateFolder(FolderRec inRec)
	{
		return createFolder(inRec.mFolder);
	}

	/**
	 * Drops the folder (its mail has already been moved or discarded).
	 */
	public void RemoveFolder(FolderRec inRec)
	{
		synchronized (this)
		{
			Folder f = getFolder(inRec.mFolder);
			if (f == null)
				return;
			// Marks on the folder's mail are dropped so getSelections and drawing never hold mail
			// of a removed folder.
			for (int i = 0; i < f.size(); i++)
				mMarked.removeElement(f.getItem(i));
			removeFolder(inRec.mFolder);
		}
		invalidate();
	}

	/**
	 * Gives the folder its new name, files its mail under it and puts it in its sorted place.
	 * A rename the view already made (the service reporting it back) finds no folder and does
	 * nothing.
	 */
	public void RenameFolder(RenameFolderRec inRec)
	{
		synchronized (this)
		{
			MailFolder f = (MailFolder)getFolder(inRec.mFromFolder);
			if (f == null)
				return;
			f.setTitle(inRec.mToFolder);
			int n = f.size();
			for (int i = 0; i < n; i++)
			{
				MailBody mail = f.GetMessage(i);
				mail.SetCurrentFolder(inRec.mToFolder);
				// Each mail is touched so that its saved copy carries the new folder name.
				DataManager.TouchMail(mail);
			}
			sortFolders(sFolderComparator);
		}
		// Called outside the view's lock.
		MailPrefs.ProcessFolderNameChange(inRec.mFromFolder, inRec.mToFolder);
		invalidate();
	}

	//	----------------------------------------------------------------	messages

	/**
	 * Files the mail in the folder it names (made if needed). While restoring it is appended
	 * with the duplicate check of the restore; otherwise it goes in sorted order, refused as a
	 * duplicate only when paranoid.
	 */
	public void AddItem(MailBody inMail, boolean inRestoring, boolean inParanoid)
	{
		synchronized (this)
		{
			MailFolder f = (MailFolder)createFolder(inMail.GetCurrentFolder());
			if (inRestoring)
			{
				// While restoring, mail is appended without sorting and without adjusting the
				// selection.
				f.addItemNoDups(inMail);
				return;
			}
			f.insertItemSortedNoDups(getComparator(), inMail, inParanoid);
			// keep the selection on the same message
			int index = f.eqIndexOf(inMail);
			// Mail inserted at or above the selection pushes it down one row. For example, with
			// the selection at 3, an insert at 2 moves it to 4.
			if (index >= 0 && getFolderIndex(f) == mCurrentFolder && mCurrentItem >= index)
				mCurrentItem++;
		}
		invalidate();
	}

	public void removeItemFromFolder(MailFolder inFolder, MailBody inMail)
	{
		synchronized (this)
		{
			if (inFolder == null)
				return;
			// Found by identity, not equals.
			int index = inFolder.eqIndexOf(inMail);
			if (index < 0)
				return;
			mMarked.removeElement(inMail);
			int f = getFolderIndex(inFolder);
			if (f < 0)
			{
				// For a folder the view does not hold, the mail is removed directly with no
				// selection bookkeeping.
				inFolder.removeItemAt(index);
				return;
			}
			// keep the selection on the same message when one above it goes
			if (f == mCurrentFolder && index < mCurrentItem)
				mCurrentItem--;
			removeFolderItem(f, index);
		}
	}

	public void removeAllFolderItems(String inFolderName)
	{
		synchronized (this)
		{
			Folder f = getFolder(inFolderName);
			if (f == null)
				return;
			for (int i = 0; i < f.size(); i++)
				mMarked.removeElement(f.getItem(i));
			f.removeAllItems();
			// Emptying the open folder leaves no message selected (-1).
			if (getFolderIndex(f) == mCurrentFolder)
				mCurrentItem = -1;
		}
		invalidate();
	}

	/**
	 * Sorts every folder's messages; the comparator is also used to file mail that arrives later.
	 */
	public void sortAllFolderItems(Comparator inComparator)
	{
		synchronized (this)
		{
			// Kept so AddItem files later mail in the same order.
			mComparator = inComparator;
			super.sortAllFolderItems(inComparator);
		}
	}

	public MailBody FindMail(String inFolderName, int inIndex)
	{
		MailFolder f = (MailFolder)getFolder(inFolderName);
		if (f == null)
			return null;
		// Locks the folder, not the view.
		synchronized (f)
		{
			int n = f.size();
			for (int i = 0; i < n; i++)
			{
				MailBody mail = f.GetMessage(i);
				if (mail.GetCurrentIndex() == inIndex)
					return mail;
			}
		}
		return null;
	}

	public MailBody FindMail(MailSpec inSpec)
	{
		return FindMail(inSpec.mFolder, inSpec.mIndex);
	}

	/**
	 * The mail at that place, or the mail that was last known there on the service (moved here
	 * since, and not yet acknowledged).
	 */
	public MailBody FindMailAnywhere(String inFolderName, int inIndex)
	{
		MailBody mail = FindMail(inFolderName, inIndex);
		if (mail != null)
			return mail;
		int n = folderCount();
		for (int i = 0; i < n; i++)
		{
			MailFolder f = (MailFolder)getFolder(i);
			// This fallback scan runs without any lock and compares folder names ignoring case.
			for (int j = 0; j < f.size(); j++)
			{
				mail = f.GetMessage(j);
				if (mail.GetLastIndex() == inIndex && inFolderName.equalsIgnoreCase(mail.GetLastFolder()))
					return mail;
			}
		}
		return null;
	}

	/**
	 * The next unread message after the selection, searching on into the following folders
	 * (Sent, Drafts and Trash are skipped, Junk past its first message); null when there is none.
	 */
	public MailBody FindNextUnread()
	{
		BrowseWindow browser = Email.getBrowseWindow();
		int n = folderCount();
		// With no folder selected (-1), the search starts at the first folder; start then becomes
		// mCurrentItem + 1, which is 0 when no item is selected.
		for (int i = Math.max(mCurrentFolder, 0); i < n; i++)
		{
			MailFolder f = (MailFolder)getFolder(i);
			int start = (i == mCurrentFolder) ? mCurrentItem + 1 : 0;
			int found = browser.FindNextUnread(f, start);
			// The browse window's result is checked against the folder size before use.
			if (found >= 0 && found < f.size())
				return f.GetMessage(found);
		}
		return null;
	}

	/**
	 * The nearest unread message before the selection, searching back into the earlier folders
	 * (the same folders as FindNextUnread); null when there is none.
	 */
	public MailBody FindPrevUnread()
	{
		// With no folder selected (-1), the loop does not run and the result is null.
		for (int i = Math.min(mCurrentFolder, folderCount() - 1); i >= 0; i--)
		{
			MailFolder f = (MailFolder)getFolder(i);
			String name = f.getTitle();
			if (name.equals("Sent") || name.equals("Drafts") || name.equals("Trash"))
				continue;
			// In the current folder with no item selected, start is -2 and that folder contributes
			// nothing.
			int start = (i == mCurrentFolder) ? mCurrentItem - 1 : f.size() - 1;
			// Junk takes part with its first message only
			if (Email.hasJunkFolder() && name.equals("Junk"))
				start = Math.min(start, 0);
			for (int j = start; j >= 0; j--)
			{
				MailBody mail = f.GetMessage(j);
				if (mail.IsUnread())
					return mail;
			}
		}
		return null;
	}

	//	----------------------------------------------------------------	selection

	/**
	 * The marked messages in folder order, or when none is marked the selection alone (the
	 * vector then holds null when nothing is selected).
	 */
	public Vector getSelections()
	{
		Vector v = new Vector();
		synchronized (this)
		{
			if (mMarked.size() == 0)
			{
				// Even a null selection is added, so the vector always holds one element here.
				v.addElement(getSelection());
				return v;
			}
			int n = folderCount();
			for (int i = 0; i < n; i++)
			{
				Folder f = getFolder(i);
				for (int j = 0; j < f.size(); j++)
				{
					Object o = f.getItem(j);
					if (mMarked.contains(o))
						v.addElement(o);
				}
			}
		}
		return v;
	}

	public int numSelections()
	{
		return mMarked.size();
	}

	public boolean isSelected(Object inItem)
	{
		return mMarked.contains(inItem);
	}

	/**
	 * Moves the selection onto the message (its folder opened); the marks stay.
	 */
	public void SetSelection(Object inItem)
	{
		int n = folderCount();
		for (int i = 0; i < n; i++)
		{
			int j = getFolder(i).eqIndexOf(inItem);
			if (j >= 0)
			{
				setSelection(i, j);
				return;
			}
		}
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		boolean shift = (inEvent.modifiers & KeyboardManager.kShift) != 0;
		Object before = getSelection();
		boolean handled = super.eventWidgetDown(inWhichWidget, inEvent);
		Object after = getSelection();
		// When the selection did not move, the marks stay as they are.
		if (before == after)
			return handled;
		if (!shift)
		{
			mMarked.removeAllElements();
		}
		else
		{
			// Both ends of the move are marked; folder rows never are.
			if (before instanceof MailBody && !mMarked.contains(before))
				mMarked.addElement(before);
			if (after instanceof MailBody && !mMarked.contains(after))
				mMarked.addElement(after);
		}
		invalidate();
		return handled;
	}

	/**
	 * Reading a message asks the app to open it.
	 */
	public void selectItem(Object inItem)
	{
		// Event 1 is CMD_READ_MESSAGE with the mail as its argument.
		Email.GetInstance().sendEvent(new Event(Email.GetInstance(), 1, 0, 0, inItem));
	}

	//	----------------------------------------------------------------	move menu

	/**
	 * The move arguments for one mail.
	 */
	static MoveMessageRec BuildMoveArgs(MailBody inMail, String inToFolder)
	{
		MoveMessageRec rec = new MoveMessageRec();
		rec.mMail = new MailBody[] { inMail };
		rec.mFromFolder = inMail.mFolder;
		rec.mToFolder = inToFolder;
		return rec;
	}

	/**
	 * Fills the menu with the folders the selection (a mail or a vector of mail) can move to,
	 * each item sending event 32 with inData to inTarget (the app when null). For a vector the
	 * argument is a vector of move records, one for each folder the mail comes from.
	 */
	void BuildMoveMenu(Menu inMenu, Object inSelection, Listener inTarget, int inData)
	{
		Listener target = (inTarget != null) ? inTarget : Email.GetInstance();
		Vector mails = new Vector();
		if (inSelection instanceof Vector)
			mails = (Vector)inSelection;
		else
			mails.addElement(inSelection);
		// Only the first element is type-checked. An empty selection, or one that does not start
		// with mail, adds no items.
		if (mails.size() == 0 || !(mails.elementAt(0) instanceof MailBody))
			return;

		int n = folderCount();
		for (int i = 0; i < n; i++)
		{
			MailFolder to = (MailFolder)getFolder(i);
			Vector recs = new Vector();
			for (int j = 0; j < mails.size(); j++)
			{
				MailBody mail = (MailBody)mails.elementAt(j);
				// Mail already in the target folder is skipped. A folder that none of the mail can
				// move to gets no menu item.
				if (mail.mFolder == to)
					continue;
				MoveMessageRec rec = null;
				// Records are grouped by their source folder object, one record per source folder.
				for (int k = 0; k < recs.size() && rec == null; k++)
					if (((MoveMessageRec)recs.elementAt(k)).mFromFolder == mail.mFolder)
						rec = (MoveMessageRec)recs.elementAt(k);
				if (rec == null)
				{
					rec = BuildMoveArgs(mail, to.getTitle());
					recs.addElement(rec);
				}
				else
				{
					// The array grows by one per mail, so n mails from one folder copy about n²/2
					// elements.
					MailBody[] more = new MailBody[rec.mMail.length + 1];
					System.arraycopy(rec.mMail, 0, more, 0, rec.mMail.length);
					more[rec.mMail.length] = mail;
					rec.mMail = more;
				}
			}
			if (recs.size() == 0)
				continue;
			// A vector selection gets the vector of records; a single mail gets its one record.
			Object argument = (inSelection instanceof Vector) ? (Object)recs : recs.elementAt(0);
			MenuItem item = inMenu.addItem(to.getLocalizedTitle());
			// Event 32 is CMD_MOVE_MAIL.
			item.setEvent(target, 32, inData, argument);
		}
	}

	//	----------------------------------------------------------------	sizes and state

	/**
	 * Called when a folder's size changed: the total shown in the browse window's subtitle.
	 */
	void RefreshSize()
	{
		int size = 0;
		int n = folderCount();
		for (int i = 0; i < n; i++)
			size += ((MailFolder)getFolder(i)).Size();
		// Size() returns this cached total, which changes only when RefreshSize runs.
		mSize = size;
	}

	public int Size()
	{
		return mSize;
	}

	public int SizeForRecentDays(int inDays)
	{
		int size = 0;
		int n = folderCount();
		for (int i = 0; i < n; i++)
			size += ((MailFolder)getFolder(i)).SizeForRecentDays(inDays);
		return size;
	}

	/**
	 * Offline, messages whose body is still to be fetched are drawn dimmed.
	 */
	public void SetOnlineState(boolean inOnline)
	{
		if (inOnline != mOnline)
		{
			mOnline = inOnline;
			invalidate();
		}
	}

	/**
	 * Forgets the dates as drawn (the day or the date format changed).
	 */
	public void clearDateCache()
	{
		mDates.clear();
	}

	//	----------------------------------------------------------------	drawing

	public CharSequence getItemTitle(Object inItem)
	{
		if (inItem instanceof Folder)
			return ((MailFolder)inItem).getLocalizedTitle();
		MailBody mail = (MailBody)inItem;
		String subject = mail.GetSubject();
		return StringUtils.isEmpty(subject) ? Email.GetInstance().getString(ID_NO_SUBJECT) : subject;
	}

	public void drawItemLine(Pen p, Object inItem, Rect r, boolean inSelected)
	{
		MailBody mail = (MailBody)inItem;
		int x = r.left + kIndent;
		// A 2 pixel bar at the row's left edge shows the mark.
		if (mMarked.contains(mail))
			p.fillRect(r.left, r.top + 1, r.left + 2, r.bottom - 1);

		Bitmap icon = statusIcon(mail);
		if (icon != null)
		{
			p.drawBitmap(x, r.top + (r.getHeight() - icon.getHeight()) / 2, icon);
		}
		x += kIconWidth;

		Font font = mail.IsUnread() ? mFontBold : mFontPlain;
		// Dimmed only offline, only for mail whose body is not fully fetched, and never on the
		// selected row.
		if (!mOnline && !mail.FullyRead() && !inSelected)
			p.setColor(mStyle.getLabelColor(false, false));
		p.setFont(font);

		String date = dateString(mail);
		int dateWidth = mFontPlain.getWidth(date);
		String folder = mail.mFolder.getTitle();
		// Sent and Drafts show the recipient; every other folder shows the sender.
		String who = (folder.equals("Sent") || folder.equals("Drafts")) ? mail.GetTo() : mail.GetFrom();
		// The sender gets 2/5 of the space between the icon and the date. For example, a row from
		// 0 to 240 with x at 16 and a 40 pixel date gives (240 - 16 - 40) * 2 / 5 = 73.
		int whoWidth = (r.right - x - dateWidth) * 2 / 5;
		who = StringUtils.truncate(who, whoWidth, font, 2);
		p.drawText(x, r.top + mAscent, who);
		// The subject starts 4 pixels after the sender as drawn, never more than whoWidth.
		x += Math.min(font.getWidth(who), whoWidth) + 4;

		String subject = StringUtils.truncate(getItemTitle(mail).toString(), r.right - x - dateWidth - 4, font, 2);
		p.drawText(x, r.top + mAscent, subject);

		p.setFont(mFontPlain);
		p.drawText(r.right - dateWidth - 1, r.top + mAscent, date);
	}

	private static Bitmap statusIcon(MailBody inMail)
	{
		Email email = Email.GetInstance();
		String folder = inMail.mFolder.getTitle();
		// At most one icon is shown, in this precedence: send error, outbound, reply, forward,
		// attachment.
		if (inMail.GetFlag(MailBody.SEND_ERROR))
			return email.getBitmap(ID_SEND_ERROR_ICON);
		if ((folder.equals("Sent") || folder.equals("Drafts")) && !inMail.Sent() && !inMail.IsDraft())
			return email.getBitmap(ID_OUTBOUND_ICON);
		if (inMail.IsAReply())
			return email.getBitmap(ID_REPLY_ICON);
		if (inMail.IsAForward())
			return email.getBitmap(ID_FORWARD_ICON);
		if (inMail.HasAttachments())
			return email.getBitmap(ID_ENCLOSURE_ICON);
		return null;
	}

	/**
	 * The time for mail of today, else the day and month.
	 */
	private String dateString(MailBody inMail)
	{
		// Every mail drawn keeps its entry until clearDateCache runs, so the choice of time or
		// date is fixed when the row is first drawn.
		String s = (String)mDates.get(inMail);
		if (s != null)
			return s;
		Date date = new Date(inMail.GetDate());
		Date today = new Date();
		if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDay() == today.getDay())
			s = DateFormat.getShortTime(date);
		else
			s = DateFormat.getShortDateNoYear(date);
		mDates.put(inMail, s);
		return s;
	}

	private Comparator getComparator()
	{
		// Made on first use from the saved prefs; sort order 0 means descending.
		if (mComparator == null)
		{
			MailRecordComparator comparator = new MailRecordComparator();
			comparator.SetSortField(MailPrefs.GetSortType());
			if (MailPrefs.GetSortOrder() == 0)
				comparator.setDescending();
			else
				comparator.setAscending();
			mComparator = comparator;
		}
		return mComparator;
	}

	private static final int		kIndent = 4;
	private static final int		kIconWidth = 12;

	private static final MailFolderComparator	sFolderComparator = new MailFolderComparator();

	private final Vector		mMarked = new Vector();
	private final Hashtable		mDates = new Hashtable();
	private Comparator			mComparator;
	private int					mSize;
	private boolean				mOnline = true;
}
