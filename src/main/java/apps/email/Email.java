/*
 * Runs the mail client as one application object: the constructor builds the browse, accounts and
 * preference windows, registers network classes and transaction handlers, and starts a protocol
 * negotiation and a quota request. All UI and system events then pass through receiveEvent.
 * Transactions from the mail service enter networkEvent, wait in queues while mail is being
 * restored or preferences are awaited, and are reposted as low-priority events of type 69 so that
 * networkEventInternal applies them on the event thread. Local actions such as send, move, delete
 * and flag changes update the folder view and data store at once and send a MailTransaction. New
 * or moved mail gets a negative temporary index and waits in sTempList until an acknowledgement
 * swaps in the service's real index. Full-header and message-part replies are matched to their
 * requests by reference numbers kept in two callback vectors.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.net.URL;
import danger.parsing.Mailto;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.AlertWindow;
import danger.ui.AudioPreviewWindow;
import danger.ui.AudioRecordWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.Folder;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** The Application class of the email application.
 */

public final class Email extends Application
implements EmailCommands, EmailEvents, EmailResources, EmailStrings,
	AppResources, BitmapIDs {

	/**
	 * The single instance, set early in the constructor; GetInstance, getBrowseWindow and
	 * Restoring all read it, so they only work once an Email object exists.
	 */
	static private Email sMe;

	/**
	 * Mail carrying a negative temporary index whose send or move is not yet acknowledged;
	 * AckNewMail and AckMovedMail find entries by their current index and remove them.
	 */
	static private final Vector sTempList = new Vector();

	/**
	 * Body-fetch worker created in the constructor and shared through GetMailWorker; message
	 * handlers enqueue, dequeue and retire mail on it.
	 */
	static private MailWorker sFetchQueue;

	/**
	 * Both collators come from Collator.getInstance; they differ only by the setVariable(2) call
	 * applied to the second one in the static initializer.
	 */
	static final DangerCollator sCollator = (DangerCollator) Collator.getInstance();
	static final DangerCollator sFolderNameCollator = (DangerCollator) Collator.getInstance();

	static {
		sFolderNameCollator.setVariable(2);
	}

	/**
	 * Protocol version in use. It starts at 8 and changes only when the version is first settled:
	 * by a negotiation reply whose maximum is at most MAX_PROTOCOL_VERSION, by a quota reply
	 * carrying version 10, or by goAhead.
	 */
	public static int sProtocolVersion = 8;

	/* Maximum protocol version we support. */

	private static final int MAX_PROTOCOL_VERSION = 10;

	/**
	 * Stays true until the first negotiation reply, quota reply or goAhead clears it; each of
	 * those paths checks it so that only the first one can change sProtocolVersion.
	 */
	public static boolean sWaitingForVersion = true;

	public static final int NUM_USER_FOLDERS = 50;

	/* the number of fixed system folders */
	private static final int NUM_STATIC_FOLDERS = 5;
	/**
	 * 50 user folders plus 5 system folders gives 55.
	 */
	public static final int MAX_FOLDERS = NUM_USER_FOLDERS+NUM_STATIC_FOLDERS;

	/* Should we support a spam folder?
	 */
	public static final boolean WITH_SPAM = false;

	/**
	 * Cache for hasJunkFolder: 0 means not checked yet, 1 means a junk folder is supported, and -1
	 * means the no_junk_folder config option is set.
	 */
	private static int sJunk = 0;

	/* maximum numbers of delete mail requests in flight
	 */
	private static final int MAX_PENDING_DELETES = 200;
	/* pieces of the main program */

	final BrowseWindow mBrowseWindow;
	/**
	 * The same object as mBrowseWindow.mFolderView, cached here for the many folder operations
	 * below.
	 */
	final MailFolderView mFolders;
	/**
	 * Restored mail whose index is zero or negative; it is handed to SyncManager.Sync when the
	 * temp ID list reply (command 71) arrives.
	 */
	private final Vector mSyncList;
	/**
	 * Added to each temporary index and then incremented, so two calls within the same clock
	 * readings still give different values.
	 */
	private int mTempIDOffset;
	/**
	 * Usage percentage from the previous CheckQuotaLevels call; warnings are shown only when the
	 * new value crosses a threshold relative to this one.
	 */
	private int mUsage;
	private final Timer mNewMailTimer;
	/**
	 * Folder names waiting for a new-mail check; DispatchNewMailRequest takes them from the front
	 * one at a time.
	 */
	private final Vector mNewMailQueue;
	/**
	 * One-element array that serves as both the monitor and the busy flag: element 0 is 1 while a
	 * check request is outstanding and 0 when the next queued folder may be dispatched.
	 */
	private final int[] mNewMailLock;

	private final AccountsWindow mAccountsWindow;
	private final PrefsWindow mPrefsWindow;
	private final PrefsWindow mAttachmentLimits;
	private final PrefsWindow mMessageManagement;
	private ComposeWindow mComposeWindow;

	/**
	 * Set when an unread header arrives; NotifyIfNewMail consumes it so that one sound and icon
	 * cover a whole batch of headers.
	 */
	private boolean mNeedMailNotification;
	private final MarqueeAlert mMarquee;
	private String mMarqueeFrom;
	private String mMarqueeSubject;
	/**
	 * Folder of the first new header since the last check request; only headers from this folder
	 * update the marquee text and quick access items. Every check request resets it to null.
	 */
	private String mFirstFolder;
	/**
	 * Quota shown to the user; seeded from Settings and replaced by UpdateQuota when the service
	 * reports a different positive value.
	 */
	int mUserQuota;
	/**
	 * Set in initFields; while true, DispatchNewMailRequest does nothing. It is cleared after the
	 * temp ID sync (command 71) or when restore completes without requesting that list.
	 */
	private boolean mWaitForSync;
	/**
	 * Last visibility passed to NotificationManager, so SetPendingIconState calls it only on a
	 * change.
	 */
	private boolean mPendingIconsVisible;

	/**
	 * True from RestoreMail until RestoreMailComplete; while set, all incoming transactions are
	 * queued instead of applied.
	 */
	private boolean mRestoring;
	/**
	 * Cleared by suspend and set by ResetCallerSafetyCheck when a mailto request comes over IPC;
	 * read through ReturnToCallerSafe.
	 */
	private boolean mReturnToCallerSafe;

	/**
	 * Pending full-header and message-part requests, newest first; replies are matched to entries
	 * by mRefCon.
	 */
	private Vector mFullHeaderCallbacks;
	private Vector mMessagePartCallbacks;
	/**
	 * Next reference numbers handed out; initFields seeds both from the Unix time and each request
	 * increments its counter.
	 */
	private int mLastFullHeaderCallback;
	private int mLastMessagePartCallback;

	/**
	 * Both queues are guarded by the mNetworkEventQueue monitor; profile transactions go to
	 * mProfileEventQueue so they can be replayed before the others.
	 */
	private Vector mNetworkEventQueue;
	private Vector mProfileEventQueue;
	/**
	 * True when MailPrefs.Init fell back to defaults; while set, non-profile transactions are
	 * queued until event -67 or goAhead clears it.
	 */
	private boolean mWaitingForPrefs;

	/**
	 * Held weakly so a closed read window can be collected; fixReadWindowTitle checks for null
	 * after get.
	 */
	private WeakReference mTheReadWindow;	// the most recently opened read window

	/**
	 * Delete transactions posted as type-69 events but not yet handled; RequeueNetworkEvent raises
	 * it and networkEventInternal's command 4 lowers it.
	 */
	private int mPendingDeletes;
	/**
	 * Ensures MailTransaction.SendMessageList is sent only once, on the first command 69.
	 */
	private boolean mRequestedSync;

	/* cached classes for the network object registrations */

	static Class mailProfileClass;
	/**
	 * These Class caches are filled lazily by the constructor, so each array name is resolved only
	 * on the first construction while the fields stay set.
	 */
	static Class generalMailInfoClass;
	static Class mailTransactionClass;
	static Class profileTransactionClass;

	/** This constructor performs all activities required to run the application
	 */
	public Email() {

		// Runs first because the callback vectors and event queues it creates are locked by
		// methods that can be reached once handlers are registered further down.
		initFields();
		// sMe is set before the windows below are built, so GetInstance already returns this
		// object during the rest of construction.
		sMe = this;
		DataStore.registerListenerForAutoSyncDone(this);

		/* Initialize the vectors and locks */

		mSyncList = new Vector();

		mNewMailQueue = new Vector();
		mNewMailLock = new int[1];
		// 180000 ms is three minutes. The timer's data value 70 is what receiveEvent's -26 case
		// checks before calling NotifyIfNewMail; CheckMail restarts the timer and NotifyIfNewMail
		// stops it.
		mNewMailTimer = new Timer(180000, false, this, 70, null); // new mail check timer

		/* get notified about photo gallery changes */

		PhotoGallery.instance().addObserver(this);

		/* first construct the actual browse window */

		mBrowseWindow = new BrowseWindow();

		/* now set up a field to point to the folder view of the
		 * folders window provided by the browse window
		 */

		mFolders = mBrowseWindow.mFolderView;

		/* start with a marquee alert */

		mMarquee = new MarqueeAlert(getString(39),
			getBitmap(-1005),
			1);

		/* start up the mail fetch queue */

		sFetchQueue = new MailWorker(mBrowseWindow);

		// Initial quota from the system settings; UpdateQuota later stores any new value reported
		// by the service.
		mUserQuota = Settings.getMailQuota();

		// Sends command 28; the reply is handled by the negotiateProtocol overload from
		// networkEventInternal, which settles sProtocolVersion.
		negotiateProtocol();

		/* ask the service for the mail quota
		 */

		GetMailQuota();

		// Each class is looked up from its array descriptor with flag false, so classForName
		// returns the element class; the static cache avoids the lookup on later constructions.
		Class temp = mailProfileClass;
		if (null == temp)
		{
		    temp = classForName("[Lapps.email.MailProfile;", false);
		    mailProfileClass = temp;
		}
		NetworkObject.registerClassID(39, temp);

		temp = generalMailInfoClass;
		if (null == temp)
		{
		    temp = classForName("[Lapps.email.GeneralMailInfo;", false);
		    generalMailInfoClass = temp;
		}
		NetworkObject.registerClassID(1, temp);

		temp = mailTransactionClass;
		if (null == temp)
		{
		    temp = classForName("[Lapps.email.MailTransaction;", false);
		    mailTransactionClass = temp;
		}
		// Transaction classes are registered as handlers with this object, which is how service
		// transactions reach networkEvent.
		NetworkObject.registerHandler(4, this, this, temp);

		temp = profileTransactionClass;
		if (null == temp)
		{
		    temp = classForName("[Lapps.email.ProfileTransaction;", false);
		    profileTransactionClass = temp;
		}
		NetworkObject.registerHandler(9, this, this, temp);

		/* Init the preferences; true means the defaults are in use */

		boolean using_default_prefs = MailPrefs.Init();

		/* Init the profiles */

		ProfileTransaction.Init();

		/* set up the accounts stuff */

		mAccountsWindow = new AccountsWindow();

		/* set up the prefs stuff */

		mPrefsWindow = new PrefsWindow(1);
		// The three PrefsWindow instances differ only by the page number passed in; each is
		// refreshed when preferences or profiles change.
		mAttachmentLimits = new PrefsWindow(2);
		mMessageManagement = new PrefsWindow(3);

		/* Register the mail services */

		MailServices.Register();

		/* Register to handle URLs for "mailto" */

		Registrar.registerURLSchemeHandler("mailto:");

		// Redraws the preview with the state built so far; suspend, restore and message handling
		// call it again as state changes.
		updatePreviewScreen();

		/* register the pending mail icons */

		NotificationManager.registerPendingIcon("email",
			Bitmaps.get(-1170), Bitmaps.get(-1171));

		/* get notified of system changes that require the
		 * folder view to be redrawn.
		 */

		Application.registerForEvent(this,-30);

		// Events -30 and -68 are handled in receiveEvent: both repaint the folder view, and -68
		// also clears its date cache first.
		Application.registerForEvent(this,-68);

		/* If we had to use the default preferences, then we're
		 * waiting for preferences to show up. Otherwise we can
		 * just go ahead.
		 */

		if (using_default_prefs) {

		    // Transactions other than profile ones now queue in networkEvent until event -67 or
		    // goAhead clears mWaitingForPrefs.
		    EmailUtils.Println(1,"Waiting for preferences");
		    mWaitingForPrefs = true;

		} else {

		    EmailUtils.Println(1,"Going ahead with preferences");

		}

	}

	/* Class method for Class.forname that throws an error
	 */

	static Class classForName(String name, boolean flag)
	{
	    // With flag false the name is an array descriptor such as "[Lapps.email.MailProfile;", and
	    // getComponentType returns its element class. A missing class is rethrown as
	    // NoClassDefFoundError, an Error, so callers need no checked-exception handling.
	    try {
		Class c = Class.forName(name);
		if (!flag)
		    c = c.getComponentType();
		return c;
	    } catch (ClassNotFoundException err) {
		String msg = err.getMessage();
		throw new NoClassDefFoundError(msg);
	    }
	}

	/** called when the application goes out of focus.
	 */

	public final void suspend() {

		// A caller can only be returned to after ResetCallerSafetyCheck sets this again for a new
		// mailto request.
		mReturnToCallerSafe = false;

		updatePreviewScreen();

	}

	/** called when the window comes back into focus.
	 */

	public final void resume() {

		// Any marquee still scrolling is removed as soon as the application is in front again.
		NotificationManager.marqueeAlertRemove(mMarquee);

		// The pending icon is cleared only when the browse window is in front, where the user can
		// see the unread mail.
		if (getFrontScreenWindow() instanceof BrowseWindow)

			SetPendingIconState(false);

	}

	public final void launch() {

		// Starts restoring stored mail; network transactions queue until RestoreMailComplete
		// replays them.
		RestoreMail();

	}

	public final boolean handleLauncherMenuShortcut(char shortcut) {

		// The shortcut is taken from item 1 of menu resource 297 and compared in lower case, so
		// either case of the key matches.
		Menu m = getResources().getMenu(297);

		MenuItem mi = m.getItemWithID(1);

		// Ignored while mail is being restored; in that case the key goes to the default launcher
		// handling.
		if (shortcut == Character.toLowerCase(mi.getShortcut()) && !mRestoring) {

			ComposeWindow cw = NewComposeWindow(null, false, false);

			cw.show();

			return true;

		}

		return super.handleLauncherMenuShortcut(shortcut);

	}

	/* this is a big switch statement that handles
	 * all the events that occur in the system.
	 */
	public final boolean receiveEvent(Event inEvent) {

		AlertWindow alert;

		// Cases that return true consume the event; cases that break fall through to
		// super.receiveEvent.
		switch (inEvent.type) {

			case -114:
				MemoryManager.panic();
				return true;
			case -101:
				MailService.wake();
				break;
			// Only the what value 128 is handled here; other -100 events go on to the superclass.
			case -100:
				/* data : temporary photo id
				 * argument : photo record
				 */
				if (inEvent.what == 128) {
					PhotoRecord pr = (PhotoRecord) inEvent.argument;
					// Once the temporary photo ID is mapped to the record's real UID, the mail
					// service is woken so it can continue.
					DataManager.mapPhotoID(inEvent.data,pr.getUid());
					MailService.wake();
					return true;
				}
				break;
			case -68:
				mFolders.clearDateCache();
				mFolders.invalidate();
				break;
			// Preferences have arrived, so queued transactions can be replayed unless a restore is
			// still running.
			case -67:
				mWaitingForPrefs = false;
				ReplayQueuedNetworkEvents();
				return true;
			case -34:
				// An IPC message with what -1 carries a "url" item; passing the sender lets the
				// compose window return to that caller after sending.
				if (inEvent.what == -1) {
					final URL url = new URL(((IPCIncoming)inEvent.argument).getMessage().findString("url"));
					OpenURL(url, (IPCIncoming)inEvent.argument);
					return true;
				}
				break;
			case -30:
				mFolders.invalidate();
				break;
			case -26:
				// Only timer 70, the new-mail timer, is expected; any other timer is logged and
				// still consumed.
				if (inEvent.data == 70)
					NotifyIfNewMail();
				else
					EmailUtils.Println(0,"Unexpected timer " + inEvent.data);
				return true;
			case -23:
				// Matches the settings store both by bare name and by any name ending in
				// ":email_settings4"; the prefs are reloaded before the three windows refresh so
				// they show the restored values.
				if (((String) inEvent.argument).endsWith(":email_settings4") ||
					inEvent.argument.equals("email_settings4"))
				{
					MailPrefs.InitPrefsFromStore();
					mPrefsWindow.Refresh();
					mAttachmentLimits.Refresh();
					mMessageManagement.Refresh();
				} else {
					EmailUtils.Println(0, "mystery DataStore restored: "+inEvent.argument);
				}
				return true;
			case 1:
				// A null argument means the message currently selected in the browse window.
				if (inEvent.argument == null)
					ReadMessage(mBrowseWindow.SelectedMessage());
				else
					ReadMessage(((MailBody)inEvent.argument));
				return true;
			case 3:
				// The argument type chooses the compose variant: with a ReadWindow to return to,
				// with an address and window, or a blank message.
				if (inEvent.argument instanceof ReadWindow)
				{
					ComposeMessage((ReadWindow) inEvent.argument);
				}
				else if (inEvent.argument instanceof ReadWindowAddressRec)
					ComposeMessage((ReadWindowAddressRec) inEvent.argument);
				else
					ComposeMessage((String)null);
				return true;
			case 4:
				// The argument type chooses the AddToContacts overload; an argument of any other
				// type is consumed without action.
				if (inEvent.argument instanceof MailBody)
					AddToContacts((MailBody)inEvent.argument);
				else if (inEvent.argument instanceof String)
					AddToContacts((String)inEvent.argument);
				else if (inEvent.argument instanceof AddressField)
					AddToContacts((AddressField)inEvent.argument);
				else if (inEvent.argument instanceof Recipient)
					AddToContacts((Recipient)inEvent.argument);
				else if (inEvent.argument instanceof Vector)
					AddToContacts((Vector)inEvent.argument);
				return true;
			case 5:
				// The event type itself is passed as the reply kind: 5 plain reply, 6 reply all,
				// 57 reply to sender only.
				Reply(inEvent.argument, 5);
				return true;
			case 6:
				Reply(inEvent.argument, 6);
				return true;
			case 7:
				// A nonzero data value asks Forward to include the full original headers.
				Forward((MailBody) inEvent.argument, inEvent.data != 0);
				return true;
			case 8:
				if (inEvent.argument == null)
					MoveToTrash(mFolders.getSelections());
				else
					MoveToTrash(((MailBody)inEvent.argument));
				return true;
			// Data 1 is the confirmation posted by the empty-trash controls of WarnEmptyTrash,
			// CheckQuotaLevels and the quota-error alert in AckNewMail; any other value asks the
			// user first.
			case 9:
				/* Check if the user chose to empty trash */
				if (inEvent.data == 1)
				{
					EmptyTrash();
					break;
				}
				WarnEmptyTrash();
				break;
			case 10:
				Send((ComposeWindow)inEvent.argument);
				return true;
			case 13:
				// If the selection moved, event 1 opens the newly selected message.
				if (mBrowseWindow.AdvanceSelectedMessage()) {
					sendEvent(new Event(1));
				}
			    	return true;
			case 14:
				if (mBrowseWindow.ReverseSelectedMessage()) {
					sendEvent(new Event(1));
				}
			    	return true;
			case 15:
				MarkMessageReadUnread(((MailBody)inEvent.argument));
			    	return true;
			case 17:
				SaveAsDraft((DraftRec)inEvent.argument);
			    	return true;
			case 19:
				ResortFolderItems();
			    	return true;
			case 28:
				PopFetch(null);
				break;
			case 29:
				try {
					URL.gotoURL((String)inEvent.argument);
				} catch (Exception ex) {
					ex.printStackTrace();
					final AlertWindow aw = ResourceDatabase.getSysAlert(-8203);
					aw.setMessageFormatText((String) inEvent.argument);
					aw.show();
				}
				break;
			case 32:
				if (inEvent.argument instanceof Vector)
					MoveMail((Vector)inEvent.argument);
				else
					MoveMail((MoveMessageRec)inEvent.argument);
			    	break;
			case 37:
			{
				final boolean enable_next = ShouldEnableNextMessageMenuItem();
				Object next = null;
				if (enable_next && mFolders.numSelections() != 0)
				{
					next = mBrowseWindow.getNextSelected();
				}
				if (MoveToTrash((MailBody)inEvent.argument))
				{
					if (next != null)
					{
						mFolders.SetSelection(next);
					}
					if (enable_next)
					{
						sendEvent(new Event(1));
					}
				}
				return true;
			}
			case 38:
				// Data 1 is the confirmed delete posted by WarnDeleteMessage's alert and plays a
				// sound; data 2 deletes without sound; any other value shows the confirmation
				// alert, which posts this event again with data 1.
				if (inEvent.data == 1)
				{
					Meta.play(1879048283);

					if (inEvent.argument instanceof Vector)
						DeleteMessage((Vector)inEvent.argument);
					else
						DeleteMessage((MailBody)inEvent.argument);
				}
				else if (inEvent.data == 2)
				{
					if (inEvent.argument instanceof Vector)
						DeleteMessage((Vector)inEvent.argument);
					else
						DeleteMessage((MailBody)inEvent.argument);
				}
			        else
				{
					WarnDeleteMessage(inEvent.argument);
				}
				break;
			case 39:
			{
				final boolean enable_next = ShouldEnableNextMessageMenuItem();
				Object next = null;
				if (enable_next && mFolders.numSelections() != 0)
				{
					next = mBrowseWindow.getNextSelected();
				}
				Meta.play(1879048283);
				DeleteMessage((MailBody)inEvent.argument);
				if (next != null)
				{
					mFolders.SetSelection(next);
				}
				if (enable_next)
				{
					sendEvent(new Event(1));
				}
				return true;
			}
			case 40:
			{
				final boolean enable_next = ShouldEnableNextMessageMenuItem();
				Object next = null;
				if (enable_next && mFolders.numSelections() != 0)
				{
					next = mBrowseWindow.getNextSelected();
				}
				if (inEvent.argument instanceof Vector)
					MoveMail((Vector)inEvent.argument);
				else
					MoveMail((MoveMessageRec)inEvent.argument);
				if (next != null)
				{
					mFolders.SetSelection(next);
				}
				if (enable_next)
				{
					sendEvent(new Event(1));
				}
				return true;
			}
			case 42:
				// Shows the string argument under title string 115; AckNewMail's error alert posts
				// this event to reveal the service's error text.
				alert = new AlertWindow(
					GetInstance().getString(115),
					(String)inEvent.argument);
				alert.setWindowStyle(2);
				alert.show();
				break;
			case 43:
				Resend((MailBody)inEvent.argument);
				return true;
			case 49:
				// The restore result travels in what; RestoreMailComplete treats 1 differently
				// from every other value.
				RestoreMailComplete(inEvent.what);
				break;
			case 50:
				SetPendingIconState(false);
				DeleteMessages((DeleteMessagesRec)inEvent.argument);
				return true;
			case 52:
			    	ImportVCard(inEvent.argument);
				return true;
			case 54:
			    	PlaySound(inEvent.argument);
				break;
			case 56:
				WarnFetchFailed();
				break;
			case 57:
				Reply(inEvent.argument, 57);
				return true;
			// The data value packs the sort order in its high 16 bits and the sort type in its low
			// 16. Example: data 0x00010002 gives order 1 and type 2. Event 19 resorts the folders
			// only if either value changed.
			case 59:
			{
				/* guard against unnecessary reordering */
				int new_sort_order = inEvent.data >> 16;
				int new_sort_type = inEvent.data & 0xffff;
				int sort_order = MailPrefs.GetSortOrder();
				int sort_type = MailPrefs.GetSortType();
				if (new_sort_order != sort_order || new_sort_type != sort_type)
				{
					MailPrefs.SetSortType(new_sort_type);
					MailPrefs.SetSortOrder(new_sort_order);
					sendEvent(new Event(19));
				}
				return true;
			}
			case 62:
				((View) inEvent.argument).hide();
				break;
			case 65:
			{
				final MailBody mb = (MailBody)inEvent.argument;
				// The message is opened only if the browse window could select it.
				if (mBrowseWindow.SelectMessage(mb))
				{
					ReadMessage(mb);
				}
				return true;
			}
			case 67:
				// Posted by the alert in Send when it auto-dismisses, so the compose window is
				// processed only after the alert has shown.
				FinishSending((ComposeWindow)inEvent.argument);
				return true;
			case 69:
				// Posted by RequeueNetworkEvent; this is where queued transactions are applied on
				// the event thread.
				networkEventInternal(inEvent.argument);
				return true;
			case 71:
				// While EnforceStorageLimits reports the store still over its limit, the same
				// event is reposted at low priority; once under, the transaction in the argument,
				// if any, is sent with data != 0 as its flag.
				EmailUtils.Println(1, "Enforcing memory quota");
				if (MemoryManager.EnforceStorageLimits())
				{
					/* still over the limit, try again later */
					sendLowPriorityEvent(new Event(71, inEvent.data, inEvent.modifiers, inEvent.argument));
				}
				else if (inEvent.argument != null)
				{
					MailService.send((MailTransaction)inEvent.argument, inEvent.data != 0);
				}
				return true;
			case 74:
				MakeThumbnail((Object[])inEvent.argument);
				return true;
			case 75:
				Meta.play(1879048283);
				DeleteFolder((MailFolder)inEvent.argument);
				return true;
			case 81:
				if (inEvent.data != 0)
				{
					alert = getAlert(168, null);
					alert.show();
				}
				break;
			case 82:
				openWithApp((Object[])inEvent.argument);
				return true;
			case 86:
				new PartRequestWindow((Object[])inEvent.argument, inEvent.data).show();
				return true;
			// Posted by FinishSending with the draft at index 0 and the new sent mail at index 1,
			// which goes to MailService.send as the dependency of the draft's delete.
			case 89:
			{
				final MailBody[] mbs = (MailBody[])inEvent.argument;
				DeleteMessage(mbs[0], mbs[1]);
				break;
			}
			case EVENT_ACCOUNTS:
				Accounts();
				return true;
			case EVENT_GENERAL_SETTINGS:
				Prefs();
				return true;
			case EVENT_ATTACHMENT_LIMITS:
				AttachmentLimits();
				return true;
			case EVENT_MESSAGE_MANAGEMENT:
				MessageManagement();
				return true;
			default:
				break;
		}

		// Events not consumed above, including those that broke out of the switch, go to the
		// default application handling.
		return super.receiveEvent(inEvent);

	}

	/* Network Event Stuff. This method is a little weird because
	 * we might get stuff before we've got our preferences
	 * back from the service. That's why we queue it up.
	 */

	public final void networkEvent(final Object inTransaction) {

		// Can be called on any thread that delivers service objects, so it only queues or reposts
		// under the queue lock; inserting at size() appends, keeping arrival order. Profile
		// transactions are held only during restore; all others are also held while preferences
		// are awaited.
		synchronized (mNetworkEventQueue) {

			if (inTransaction instanceof ProfileTransaction) {

				if (mRestoring) {

				    EmailUtils.Println(1, "Queue: " + MailTransaction.Name(inTransaction));
					mProfileEventQueue.insertElementAt(inTransaction,mProfileEventQueue.size());

				} else {

				    RequeueNetworkEvent(inTransaction);

				};

			} else {

				if (mRestoring || mWaitingForPrefs) {

				    EmailUtils.Println(1, "Queue: " + MailTransaction.Name(inTransaction));
					mNetworkEventQueue.insertElementAt(inTransaction,mNetworkEventQueue.size());

				} else {

				    RequeueNetworkEvent(inTransaction);

				};

			};

		};

	}

	/**
	 * Called from event -67, RestoreMailComplete and goAhead. Nothing happens until restore ends;
	 * then profile events are drained first and the others only once preferences are no longer
	 * awaited. Each item is reposted, not handled here, so the order of each queue is kept.
	 */
	private final void ReplayQueuedNetworkEvents() {

		synchronized (mNetworkEventQueue) {

			if (mRestoring) {

			    EmailUtils.Println(1, "Got prefs, waiting for restore");

			} else {

				Object o;

				while (mProfileEventQueue.size() > 0) {

					o = mProfileEventQueue.elementAt(0);

				    mProfileEventQueue.removeElementAt(0);

				    EmailUtils.Println(1, "Replay: " + MailTransaction.Name(o));

				    RequeueNetworkEvent(o);

				};

				if (!mWaitingForPrefs) {

					while (mNetworkEventQueue.size() > 0) {

						o = mNetworkEventQueue.elementAt(0);

					    mNetworkEventQueue.removeElementAt(0);

					    EmailUtils.Println(1, "Replay: " + MailTransaction.Name(o));

					    RequeueNetworkEvent(o);

					};

				} else {

				    EmailUtils.Println(1, "Restored; waiting for prefs");

				};

			};

		};

	}

	/* place the network event in the queue.
	 */

	private final void RequeueNetworkEvent(final Object inTransaction)
	{
	    // A delete transaction (command 4) is split into one single-index DeleteMessagesRec per
	    // index while fewer than MAX_PENDING_DELETES deletes are pending; otherwise it is posted
	    // whole. Example: a three-index delete with 10 pending posts three events and leaves the
	    // count at 13. Either way each posted delete raises mPendingDeletes, and command 4 in
	    // networkEventInternal lowers it.
	    if ((inTransaction instanceof MailTransaction)
		&& (((MailTransaction) inTransaction).mCommand == 4)
		&& mPendingDeletes < MAX_PENDING_DELETES)
	    {
		DeleteMessagesRec dmr = (DeleteMessagesRec) ((MailTransaction) inTransaction).mArgument;
		/* break the delete request up into single-message deletes
		*/
		final int n = dmr.mIndices.length;
		EmailUtils.Println(1, "Breaking up " + n + "-part delete request");
		for (int i = 0; i < n; i++) {
		    DeleteMessagesRec ndmr = new  DeleteMessagesRec();
		    ndmr.mFolder = dmr.mFolder;
		    ndmr.mIndices = new int[1];
		    ndmr.mIndices[0] = dmr.mIndices[i];
		    MailTransaction mt = new MailTransaction();
		    mt.mCommand = 4;
		    mt.mArgument = ndmr;
		    sendLowPriorityEvent(new Event(69,0,0,mt));
		    mPendingDeletes++;
		}
	    }
	    else
	    {
		if((inTransaction instanceof MailTransaction)
		   && ((MailTransaction) inTransaction).mCommand == 4)
		{
		    mPendingDeletes++;
		}
		sendLowPriorityEvent(new Event(69,0,0,inTransaction));
	    }
	}

	/* This method contains the actual code required to deal with transaction processing.
	 * it's been separated out to make it easier to use with sendLowPriorityEvent
	 */

	private final void networkEventInternal(final Object inTransaction) {

		// The three flags gather repaint work across the switch, so each display is refreshed at
		// most once, after the transaction is applied.
		boolean updatePreviewScreen = false, updateFolderView = false, removePendingIcon = false;

		if (inTransaction instanceof MailTransaction) {

		    final MailTransaction mt = (MailTransaction) inTransaction;

		    switch (mt.mCommand) {

		    // Folder commands also touch the stored folder list so the change is saved with it.
		    case 1:
				mFolders.createFolder(((FolderRec) mt.mArgument).mFolder);
				DataManager.TouchFolders();
				updateFolderView = true;
				break;
		    case 2:
				mFolders.RemoveFolder((FolderRec) mt.mArgument);
				DataManager.TouchFolders();
				updateFolderView = true;
				removePendingIcon = true;
				break;
		    case 3:
				updatePreviewScreen = true;
				updateFolderView = true;
				removePendingIcon = true;
				EmptyFolder((FolderRec) mt.mArgument);
				break;
		    case 4:
			        // Pairs with the increment made when RequeueNetworkEvent posted this delete.
			        mPendingDeletes--;
				updatePreviewScreen = true;
				updateFolderView = true;
				removePendingIcon = true;
				DeleteMessages((DeleteMessagesRec) mt.mArgument);
				break;
		    case 5:
				NetMoveMail((MoveMessagesRec) mt.mArgument);
				updateFolderView = true;
				updatePreviewScreen = true;
				removePendingIcon = true;
				break;
		    case 6:
				mFolders.RenameFolder((RenameFolderRec) mt.mArgument);
				DataManager.TouchFolders();
				updateFolderView = true;
				break;
		    case 7:
				updatePreviewScreen = true;
				updateFolderView = true;
				removePendingIcon = true;
				UpdateFlags((MailFlagsRec) mt.mArgument);
				break;
		    case 8:
				/* a quota reply also settles the protocol version */
				if (sWaitingForVersion) {
					sWaitingForVersion = false;
					// GetMailQuota sends its request with version 10, so a reply carrying version
					// 10 means the service accepts it; any other version leaves sProtocolVersion
					// unchanged.
					if (mt.mVersion == 10) {
						EmailUtils.Println(0, "switching to protocol 10");
						sProtocolVersion = 10;
					}
					MailService.wake();
				}
				UpdateQuota((QuotaRec) mt.mArgument);
				break;
		    case 18:
				ReceiveMessagePart((MessagePart) mt.mArgument);
				break;
		    case 24:
				sFetchQueue.ReceivePing();
				break;
		    case 28:
				negotiateProtocol((ProtocolNegotiation) mt.mArgument);
				break;
		    case 33:
				QueueNewMailRequest((NewMailRec) mt.mArgument);
				break;
		    case 65:
				ReceiveFullHeader((FullHeader) mt.mArgument);
				break;
		    case 66: {
				// A processed body leaves the fetch queue, and the folder view repaints only if
				// the resulting mail is valid.
				final MailBody mb = MailBody.ProcessMessage((Message) mt.mArgument);

				if (mb != null) {
					sFetchQueue.Retire(mb);

					if (mb.IsValid()) {

						mFolders.invalidate();

					}
				}
		    }
				break;
		    case 67: {

				// The service sends one header per new message; dedupe uses its folder and index
				// across all folders.
				final MessageHeader header = (MessageHeader) mt.mArgument;

				/* if this mail is already known, don't re-add it.
				 */

				final MailBody mail = mFolders.FindMailAnywhere(header.mFolder, header.mIndex);

				if (mail == null) {

					final MailBody m = new MailBody(header.mBytes);
					// The record is stored before the mail is added, so the folder item already
					// has its UID.
					m.mUID = DataManager.AddMailRecord(m.mData);

					final String folderName = m.GetCurrentFolder();

					AddMail(folderName, m, false);

					/* only the mail of the first folder goes to the marquee */

					if (mFirstFolder == null || mFirstFolder.equalsIgnoreCase(folderName)) {

						mMarqueeFrom = m.GetFrom();
						mMarqueeSubject = m.GetSubject();

						mFirstFolder = folderName;

						final Bitmap objectBM = getBitmap(-1014);

						addQuickAccessItem(objectBM,
							new StringBuffer()
								.append(StringUtils.makeDisplayString(mMarqueeFrom, 50, Font.findSystemFont()))
								.append(' ')
								.append(EmailUtils.makeDisplaySubject(mMarqueeSubject))
							.toString(),
						m);

					}

					updatePreviewScreen = true;
					updateFolderView = true;

					// Only unread mail asks for a notification; NotifyIfNewMail plays it once for
					// the whole batch.
					if(m.IsUnread() && !mNeedMailNotification) {
						mNeedMailNotification = true;
					}

					// Bodies are queued for fetching unless the preferences say to fetch headers
					// only.
					if(!MailPrefs.GetGeneralMailInfo().getDontFetchBodies())
						sFetchQueue.EnqueueForFetch(m);

				} else {
				    EmailUtils.Println(1, "Duplicate header fetched.  Ignoring duplicate.");
				}

		    }	break;
		    case 68:
				AckMovedMail((MoveMessagesRec) mt.mArgument);
				updatePreviewScreen = true;
				break;
		    // NotifyIfNewMail also releases the new-mail lock so the next queued folder can be
		    // checked.
		    case 69:
				/* notify the user if any new mail is available */
				NotifyIfNewMail();
				CheckQuotaLevels();
			        // The message list is requested only on the first command 69 seen by this
			        // object.
			        if (!mRequestedSync)
				{
				    MailTransaction.SendMessageList();
				    mRequestedSync = true;
				}
				break;
		    case 70:
				AckNewMail((SentMessageResponse) mt.mArgument);
				break;
		    case 71:
				// The temp ID list reconciles restored mail in mSyncList, a full check of every
				// folder follows, and clearing mWaitForSync lets queued folder checks proceed.
				SyncManager.Sync((TempIDList) mt.mArgument,mSyncList);
				CheckAllMail();
				mWaitForSync = false;
				DispatchNewMailRequest();
				updatePreviewScreen = true;
				break;
		    default:
		    };

		} else {

		    if (inTransaction instanceof ProfileTransaction) {

			final ProfileTransaction pt = (ProfileTransaction) inTransaction;

				// Profile commands: 1 refreshes all, 2 stores one profile in its slot, 3 clears a
				// slot, 4 changes a slot's flags, and 5 replaces every profile and the service
				// tables used by ProfileEditWindow.
				switch (pt.mCommand) {
				case 1:
				    ProfileTransaction.UpdateAll();
					break;
				case 2:
					MailPrefs.SetProfile(pt.mArgument,pt.mArgument.GetSlot(), false);
					break;
				case 3:
					MailPrefs.SetProfile(null,pt.mSlotNum, false);
					break;
				case 4:
					final MailProfile p = MailPrefs.GetProfile(pt.mSlotNum);
					p.SetFlags(pt.mData, false);
					break;
				case 5:
					final int count = pt.mAll.length;
				    for (int i=0;i<count;i++)
					    MailPrefs.SetProfile(pt.mAll[i], pt.mAll[i].GetSlot(), false);
				    ProfileEditWindow.sServices = pt.mServices;
				    ProfileEditWindow.sServiceProtocols = pt.mServiceProtocols;
				    ProfileEditWindow.sServiceServers = pt.mServiceServers;
				    ProfileEditWindow.sServicePorts = pt.mServicePorts;
				    ProfileEditWindow.sServiceFromServers = pt.mServiceFromServers;
					break;
				};

			/* Refresh the preferences */

			mAccountsWindow.Refresh();
			mPrefsWindow.Refresh();
			mAttachmentLimits.Refresh();
			mMessageManagement.Refresh();

		    } else {

			// Any status other than 1 is shown as offline.
			if (inTransaction instanceof ConnectionStatus)
			{
			    if (1 == ((ConnectionStatus) inTransaction).mConnectionStatus)
				mFolders.SetOnlineState(true);
			    else
				mFolders.SetOnlineState(false);
			}
		    }
		}

		/* If we've done something that requires a refresh
		 * of the data on our displays, make sure
		 * it gets painted.
		 */

		if (updateFolderView) {

			mFolders.invalidate();

		};

		if (updatePreviewScreen) {

			updatePreviewScreen();

		};

		/* Check if the pending icon should be removed */

		if (removePendingIcon && mBrowseWindow.NumUnread() == 0) {

			SetPendingIconState(false);

		};

	}

	/* open a mailto: URL in a new compose window.
	 */

	public final void openURL(URL inURL) {

		// Public entry with no IPC sender, so sending does not return to a caller.
		OpenURL(inURL, null);

	}

	private final void OpenURL(final URL inURL, final IPCIncoming inSender) {

		// Mailto.parse returns a table whose to, cc and bcc entries are String[][] rows of name
		// and address; subject and body are plain strings or absent.
		final Hashtable h = Mailto.parse(inURL.getSpec());

		final Recipient[] toList = toRecip(h.get("to"));
		final Recipient[] ccList = toRecip(h.get("cc"));
		final Recipient[] bccList = toRecip(h.get("bcc"));
		final String subject = (String) h.get("subject");
		final String body = (String) h.get("body");

		final ComposeWindow compose = ComposeMessage(toList, ccList, bccList);

		compose.SetSubject(subject);

		// Only the body has its line breaks normalized; a null subject is passed to SetSubject as
		// is.
		if (body != null)
			compose.SetBody(normalizeEndings(body));

		/* setup exit behavior to return to the caller upon sending */

		if (inSender != null)
		{
			// Marks the return as safe, stops the IPC request from completing by itself, and hands
			// it to the compose window so sending can return to the caller.
			ResetCallerSafetyCheck();
			inSender.setAutoComplete(false);
			compose.SetCallingIPC(inSender);
		}

		bringToForeground();

	}

	private static final Recipient[] toRecip(final Object rcptObj) {

		// A missing header gives null, which ComposeMessage treats as an empty list.
		if (rcptObj == null)
			return null;

		final String[][] s = (String[][]) rcptObj;
		final Recipient[] r = new Recipient[s.length];

		for (int i = 0; i < s.length; i++) {

			r[i] = new Recipient();
			// Each row holds the name at index 0 and the address at index 1.
			r[i].SetName(s[i][0]);
			r[i].SetAddress(s[i][1]);

		};

		return r;

	}

	private static final String normalizeEndings(final String src) {

		// Converts every line break to a single CR: CR LF, LF CR, a lone CR and a lone LF each
		// become one CR. Example: a, CR, LF, b, LF, c becomes a, CR, b, CR, c. Two identical
		// breaks in a row stay two breaks.
		final int len = src.length();
		final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < len; i++) {

			char c = src.charAt(i);

			if (c == '\r') {

				sb.append('\r');
				if (i + 1 < len && src.charAt(i + 1) == '\n') i++;

			} else if (c == '\n') {

				sb.append('\r');
				if (i + 1 < len && src.charAt(i + 1) == '\r') i++;

			} else sb.append(c);

		}

		return sb.toString();

	}

	private final void MarkMessageReadUnread(final MailBody inMail) {

		// Toggles the read state, then StateChanged reports the new flags to the service and the
		// preview is redrawn.
		if (inMail.IsUnread()) {

			mBrowseWindow.MarkRead(inMail, false);

		} else {

			mBrowseWindow.MarkUnread(inMail, false);

		};

		StateChanged(inMail);

		updatePreviewScreen();

	}

	public final void SaveAsDraft(final DraftRec dr) {

		final MailBody inMail = dr.mMailBody;

		final Attachment[] attachments = dr.mAttachments;

		// The temporary index is assigned before the mail enters Drafts, so the folder item and
		// the later send acknowledgement share the same index.
		AddToTempList(inMail);

		//Actually put it in the folder
		AddMail("Drafts", inMail, true);

		mBrowseWindow.show();

		/* Make sure we have some attachment data */

		inMail.FlattenForSend(attachments);

		DataManager.TouchMail(inMail);

		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 23;
		mt.mArgument = inMail;

		// dr.mOriginal is passed as the second argument of the send, next to the command-23
		// transaction.
		MailService.send(mt, dr.mOriginal);

		// Clearing the read flag happens after the save is sent, and StateChanged then reports the
		// flag to the service separately.
		if (dr.mMarkUnread) {

			inMail.ClearRead();

			StateChanged(inMail);

		};

	}

	private final void ReadMessage(final MailBody inMail) {

		// Records the access time before any branch, so a read that must first wait for the body
		// still counts.
		inMail.TouchLastAccess();

		if (inMail.mFolder.getTitle().equals("Drafts")) {

			// A draft whose body is not fully fetched opens dialog 167, which is set up with the
			// fetch queue and a read action instead of opening at once.
			if (!inMail.FullyRead()) {

				final ReadQueueWindow w = (ReadQueueWindow) (GetInstance().getDialog(167, null));

				w.init(sFetchQueue, inMail);

				w.SetReadAction();

				w.show();

				return;

			};

			/* drafts open in the compose window */

			final ComposeWindow compose = NewComposeWindow(inMail, true, false);

			compose.SwitchToBody();

			compose.SetInsertionPoint(inMail.GetInsertionPoint());

			compose.show();

		} else {

			final ReadWindow read = new ReadWindow(inMail);

			read.show();

			updatePreviewScreen();
			// Remembered weakly so fixReadWindowTitle can reach the newest read window without
			// keeping it alive.
			mTheReadWindow = new WeakReference(read);
		};

	}

	/* start a new message with a photo attached.
	 */

	public final void SendPhoto() {

		final ComposeWindow window = ComposeMessage((String) null);

		// Starts a blank message and opens the photo attachment step on it.
		window.AttachPhoto(0);

	}

	/* start a new message with a voice note
	 */

	public final void SendVoiceNote() {

		// If a recording window is already in front, nothing is started, so only one recording is
		// under way.
		final Object front = getFrontWindow();

		/* already recording */
		if (front instanceof AudioRecordWindow)
			return;

		final ComposeWindow window = ComposeMessage((String) null);

		window.attachSoundPicker();

	}

	/**
	 * A single addressee becomes a one-element To list; null gives a message with no recipients.
	 */
	private final ComposeWindow ComposeMessage(final String inAddressee) {

		String[] toList = null;

		if (inAddressee != null) {

			toList = new String[1];
			toList[0] = inAddressee;

		}

		return ComposeMessage(toList, null, null);

	}

	private final void ComposeMessage(final ReadWindow inReturnWindow) {

		// The read window becomes the return window, shown again by CloseComposeWindow when the
		// compose window closes.
		final ComposeWindow c = ComposeMessage((String[]) null, (String[]) null, (String[]) null);

		c.SetReturnWindow(inReturnWindow);

	}

	private final void ComposeMessage(final ReadWindowAddressRec inReturnWindow) {

		// The one recipient is built from the address and name carried with the read window.
		final Recipient[] to = new Recipient[1];

		to[0] = new Recipient();
		to[0].SetAddress(inReturnWindow.mAddress);
		to[0].SetName(inReturnWindow.mName);

		final ComposeWindow c = ComposeMessage(to, null, null);

		c.SetReturnWindow(inReturnWindow.mWindow);

	}

	/*If we are composing a new message, put the insertion
	   point in the first To address field if there is no one
	   to send it to, otherwise in the subject field.
	*/

	private final ComposeWindow ComposeMessage(
		final String[] inAddressee,
		final String[] inCC,
		final String[] inBCC) {

		// Each compose request goes through NewComposeWindow, which saves any compose window
		// already open as a draft.
		final ComposeWindow compose = NewComposeWindow(null, false, false);

		compose.SetAddressees(inAddressee, inCC, inBCC);

		if (inAddressee == null && inCC == null && inBCC == null) {
			compose.SwitchToFirstAddress();
		} else {
			compose.SwitchToSubject();
		}

		compose.show();

		// pass queued events on to the new compose window
		mBrowseWindow.forwardQueuedEvents(compose);

		return compose;

	}

	private final ComposeWindow ComposeMessage(
		final Recipient[] inAddressee,
		final Recipient[] inCC,
		final Recipient[] inBCC) {

		// Same steps as the String[] overload, for callers that already have Recipient objects
		// with names.
		final ComposeWindow compose = NewComposeWindow(null, false, false);

		compose.SetAddressees(inAddressee, inCC, inBCC);

		if (inAddressee == null && inCC == null && inBCC == null) {
			compose.SwitchToFirstAddress();
		} else {
			compose.SwitchToSubject();
		}

		compose.show();

		// pass queued events on to the new compose window
		mBrowseWindow.forwardQueuedEvents(compose);

		return compose;

	}

	private final void NetMoveMail(final MoveMessagesRec inArg) {

		// Applies a move reported by the service: each mail is found in the source folder by its
		// original ID and moved to the destination with the real destination ID. Mail not found
		// locally is skipped.
		final UIDPair[] indices = inArg.mIndices;
		final String fromName = inArg.mFromFolder;
		final MailFolder fromFolder = (MailFolder) mFolders.getFolder(fromName);

		// move each mail to its destination folder and index

		for (int i = 0; i < indices.length; i++) {

			final MailBody mail = mFolders.FindMail(fromName,indices[i].mOriginalID);

			if (mail != null) {

				mFolders.removeItemFromFolder(fromFolder, mail);
				mail.SetCurrentFolder(inArg.mToFolder);
				mail.SetCurrentIndex(indices[i].mDestinationID);
				mFolders.AddItem(mail, mRestoring, true);
				DataManager.TouchMail(mail);

			};

		};

		mFolders.invalidate();

	}

	private final boolean MoveToTrash(final MailBody inMail) {

		final MoveMessageRec rec = new MoveMessageRec();
		final String folder = inMail.GetCurrentFolder();
		// Unsent mail in Sent or Drafts cannot go to Trash; the user is warned and false tells the
		// caller that nothing moved.
		if( (folder.equals("Sent")
			 || folder.equals("Drafts"))
			&& !inMail.Sent())
		{
		    WarnNotSent();
		    return false;
		}
		/* stop any pending fetch of the message */
		sFetchQueue.Dequeue(inMail);
		rec.mFromFolder = inMail.mFolder;
		rec.mToFolder = "Trash";
		rec.mMail = new MailBody[1];
		rec.mMail[0] = inMail;
		MoveMail(rec);
	        Meta.play(1879048283);
		return true;
	}

    public final boolean MoveToTrash(final Vector v)
    {
	// Unsent mail in Sent or Drafts is removed from the caller's vector in place, with i and n
	// adjusted to keep the scan aligned. The result is false if every message was already in
	// Trash, or if nothing is left after the warning.
	int n = v.size();
	boolean warn_not_sent = false;
	boolean all_in_trash = true;

	for (int i = 0; i < n; i++)
	{
	    MailBody mb = (MailBody) v.elementAt(i);
	    String fn = mb.GetCurrentFolder();
	    if(!fn.equals("Trash"))
	    {
		all_in_trash = false;
	    }
	    if ((fn.equals("Sent")
		 || fn.equals("Drafts"))
		&& !mb.Sent())
	    {
		v.removeElement(mb);
		i--; n--;
		warn_not_sent = true;
	    }
	}

	if (all_in_trash)
	{
	    return false;
	}
	if (warn_not_sent)
	{
	    WarnNotSent();
	    if (v.size() == 0)
	    {
		return false;
	    }
	}
	
	/* send one message move for every distinct folder represented in v */
	int start = 0;
	// The vector is cut into runs of adjacent messages from the same folder object, and each run
	// becomes one move. Example: folders A, A, B, A give three moves of 2, 1 and 1 messages.
	while (start < n)
	{
	    MailFolder mf = ((MailBody) v.elementAt(start)).mFolder;
	    int next = start;
	    for ( ; next < n; next++)
	    {
		MailFolder mf2 = ((MailBody) v.elementAt(next)).mFolder;
		if (mf != mf2)
		    break;
	    }

	    MoveMessageRec rec = new MoveMessageRec();
	    rec.mFromFolder = mf;
	    rec.mToFolder = "Trash";
	    rec.mMail = new MailBody[next - start];

	    /* copy references from v to a new array in a new MoveMessageRec */
	    for (int i = start; i < next; i++)
	    {
	        MailBody mb = (MailBody) v.elementAt(i);
	        sFetchQueue.Dequeue(mb);
		rec.mMail[i - start] = mb;
	    }	

	    MoveMail(rec);
	    start = next;
	}

        Meta.play(1879048283);
	return true;
    }
    
    private final void MoveMail(final MoveMessageRec inRec) {
	
	// Builds one command-5 transaction. Each mail records its current index as the original ID,
	// gets a temporary destination index, is moved locally at once, and is added to sTempList so
	// AckMovedMail can later replace the temp index with the real one.
	final MoveMessagesRec rec = new MoveMessagesRec(inRec.mMail.length);
	final int n = inRec.mMail.length; 
	final MailTransaction mt = new MailTransaction();

	mt.mCommand = 5;
	mt.mArgument = rec;

	rec.mToFolder = inRec.mToFolder;
	rec.mFromFolder = inRec.mFromFolder.getTitle();

	for (int i = 0; i < n; i++)
	    {
		// The original ID is read before SetCurrentIndex below overwrites it with the temporary
		// index.
		rec.mIndices[i].mOriginalID = inRec.mMail[i].GetCurrentIndex();

		/* mail that already has a temp index keeps it */

		final int tempIndex =
		    (inRec.mMail[i].GetCurrentIndex() < 0 ?
		     inRec.mMail[i].GetCurrentIndex() :
		     
		     NextTempIndex());
		
		rec.mIndices[i].mDestinationID = tempIndex; // this field carries the temp index

		/* Pull the item out of its original location and put it in
		 * its destination.
		 */
		
		final MailFolder folder = inRec.mMail[i].mFolder;

		// The folder is read from the mail before SetCurrentFolder changes it, so removal takes
		// the item out of the right folder.
		mFolders.removeItemFromFolder(folder, inRec.mMail[i]);
		
		inRec.mMail[i].SetCurrentFolder(rec.mToFolder);

		inRec.mMail[i].SetCurrentIndex(tempIndex);

		mFolders.AddItem(inRec.mMail[i], mRestoring, true);

		DataManager.TouchMail(inRec.mMail[i]);

		/* mail moved into Drafts or Sent gets these flags set */ 

		if(rec.mToFolder.equalsIgnoreCase("Drafts") ||
		   rec.mToFolder.equalsIgnoreCase("Sent"))
		    {
			inRec.mMail[i].SetFlag(1024, true);
			inRec.mMail[i].SetFlag(4194304, true);
		    }
				
		/* If an unread message is being moved out,
		 * make sure the Pending icon is turned off.
		 */
		
		if (inRec.mMail[i].IsUnread())
		    {
			SetPendingIconState(false);
		    }
		
		AddToTempList(inRec.mMail[i], tempIndex);
	    }

	// The transaction is sent only after every mail has been moved locally and given its temporary
	// index.
	MailService.send(mt);

	mFolders.invalidate();

	updatePreviewScreen();

    }
    
    private final void MoveMail(final Vector v)
    {
	final int n = v.size();
	for (int i = 0; i < n; i++)
	{
	    // Each element is a separate MoveMessageRec and becomes its own transaction.
	    MoveMail((MoveMessageRec) v.elementAt(i));
	}
    }
    
    private final void DeleteMessage(final MailBody inMail)
    {
	DeleteMessage(inMail, null);
    }

    /**
     * Deletes one message: the delete is sent with dep as the dependency, then the mail is removed
     * from the view and the data store, and fetching for it stops without waiting for the
     * service's reply.
     */
    private final void DeleteMessage(final MailBody inMail, final MailBody dep)
    {
	final MailTransaction mt = new MailTransaction();
	final DeleteMessagesRec rec = new DeleteMessagesRec(1);

	if (inMail.IsUnread())
	{
		SetPendingIconState(false);
	}

	mt.mCommand = 4;
	mt.mArgument = rec;

	rec.mFolder = inMail.GetCurrentFolder();
	rec.mIndices[0] = inMail.GetCurrentIndex();
 
	// dep is null for ordinary deletes; FinishSending uses it to tie the draft's delete to the
	// mail sent from it.
	MailService.send(mt, dep);

	mFolders.removeItemFromFolder(inMail.mFolder,inMail);

	DataManager.Remove(inMail);

	final MailWorker mw = GetMailWorker();

	mw.Dequeue(inMail);

	mw.Retire(inMail, 0);

	mBrowseWindow.invalidate();

    }

    public final void DeleteMessage(final Vector v)
    {
	// Groups adjacent messages of the same folder object into one command-4 transaction each,
	// removing every message locally as its index is recorded.
	int n = v.size();
	int start = 0;
	while (start < n)
	{
	    MailFolder mf = ((MailBody) v.elementAt(start)).mFolder;
	    int next = start;
	    for ( ; next < n; next++)
	    {
		MailFolder mf2 = ((MailBody) v.elementAt(next)).mFolder;
		if (mf != mf2)
		    break;
	    }

	    int count = next - start;
	    DeleteMessagesRec rec = new DeleteMessagesRec(count);
	    rec.mFolder = mf.getTitle();
	    for (int i = start; i < next; i++)
	    {
		MailBody mb = (MailBody) v.elementAt(i);
		rec.mIndices[i - start] = mb.GetCurrentIndex();
		mFolders.removeItemFromFolder(mb.mFolder, mb);
		DataManager.Remove(mb);
		MailWorker mw = GetMailWorker();
		mw.Dequeue(mb);
		mw.Retire(mb, 0);
		if (mb.IsUnread())
		    SetPendingIconState(false);
	    }
	    MailTransaction mt = new MailTransaction();
	    mt.mCommand = 4;
	    mt.mArgument = rec;
	    MailService.send(mt);
	    start = next;
	}
	mBrowseWindow.invalidate();
    }

	private final void EmptyTrash() {

		// Sends command 3 for Trash and clears the local Trash at once; the sound plays and the
		// pending icon is cleared without waiting for the service.
		final MailTransaction mt = new MailTransaction();
		final FolderRec folder = new FolderRec();

		mt.mCommand = 3;
		folder.mFolder = "Trash";
		mt.mArgument = folder;

		MailService.send(mt);

		mFolders.removeAllFolderItems("Trash");

		mBrowseWindow.invalidate();

		Meta.play(1879048284);

		SetPendingIconState(false);

	}

	private final void Reply(final Object arg, final int kind) {

		final MailBody mail;

		// The argument is either the mail itself or an array holding the mail at index 0 and the
		// body text to quote at index 1.
		if (arg instanceof MailBody)
			mail = (MailBody) arg;
		else
			mail = (MailBody) (((Object[])arg)[0]);

		mail.TouchLastAccess();

		// Without the full body, dialog 167 waits for the fetch and then performs the same kind of
		// reply.
		if (!mail.FullyRead()) {
			final ReadQueueWindow w = (ReadQueueWindow) (GetInstance().getDialog(167, null));

			w.init(sFetchQueue, mail);

			if (kind == 6)
				w.SetReplyAllAction();
			else if (kind == 57)
				w.SetReplyToSenderAction();
			else
				w.SetReplyAction();

			w.show();

			return;

		};

		final String body;

		// The array form supplies its own body text, which is what gets quoted.
		if (arg instanceof MailBody)
			body = mail.GetBody();
		else
			body = (String) (((Object[])arg)[1]);

		// Replying marks unread mail as read, reports the flags and clears the pending icon.
		if (mail.IsUnread()) {
			mail.SetRead();
			StateChanged(mail);
			SetPendingIconState(false);
		};

		final ComposeWindow compose = NewComposeWindow(null, false, false);

		if (kind == 6)
			compose.setTitle(getString(10));
		else if (kind == 57)
			compose.setTitle(getString(125));
		else
			compose.setTitle(getString(131));

		compose.SetReplyOriginal(mail, false, false);

		final String subject = EmailUtils.MakeReplySubject(mail.GetSubject());

		compose.SetSubject(subject);

		int num;
		Recipient [] rs;

		// Kind 57 always answers the From addresses; the other kinds use Reply-To and fall back to
		// From when there is no Reply-To.
		if (kind == 57) {

			/* Recipient is the sender of the e-mail, ignoring any reply-to */

			num = mail.NumFromAddresses();

			rs = new Recipient[num];

			for (int i = 0; i < num; i++) {

				rs[i] = new Recipient();
				rs[i].SetName(mail.GetFromName(i));
				rs[i].SetAddress(mail.GetFromAddress(i));

			};

		} else {

			num = mail.NumReplyToAddresses();

			if (num == 0) {

				num = mail.NumFromAddresses();

				rs = new Recipient[num];

				for (int i = 0; i < num; i++) {

					rs[i] = new Recipient();
					rs[i].SetName(mail.GetFromName(i));
					rs[i].SetAddress(mail.GetFromAddress(i));

				};

			} else {

				rs = new Recipient[num];

				for (int i = 0; i < num; i++) {

					rs[i] = new Recipient();
					rs[i].SetName(mail.GetReplyToName(i));
					rs[i].SetAddress(mail.GetReplyToAddress(i));

				};

			};

		}

		compose.SetAddressees(rs, null, null);

		// Reply all adds the original To and CC addresses, skipping the user's own From address
		// and any address already present.
		if (kind == 6) {

			Recipient r = new Recipient();

			/* loop over to-list */

			num = mail.NumToAddresses();

			for (int i = 0; i < num; i++) {

				r.SetName(mail.GetToName(i));
				r.SetAddress(mail.GetToAddress(i));

				if (!compose.IsFromAddress(r.GetAddress()) &&
					!compose.alreadyHasRecipient(r))
					compose.AddToAddress(r);

			};

			/* loop over cc-list */

			num = mail.NumCCAddresses();

			for (int i = 0; i < num; i++) {

				r.SetName(mail.GetCCName(i));
				r.SetAddress(mail.GetCCAddress(i));

				if (!compose.IsFromAddress(r.GetAddress()) &&
					!compose.alreadyHasRecipient(r))
					compose.AddCCAddress(r);

			};

		};

		final boolean want_quote = MailPrefs.GetGeneralMailInfo().GetQuoteReplies();

		if (want_quote) {

			final int len = body.length();

			// The buffer starts at the body length plus a tenth plus 80 characters, room for the
			// quote marks and the attribution line.
			final StringBuffer reply = new StringBuffer(len + len / 10 + 80);

			reply.append('\r');

			// The mail date is stored in seconds, so it is multiplied by 1000 for Date.
			final Date date = new Date(mail.GetDate() * 1000L);

			final String format = StringFormat.fromRsrc(134, LocaleUtils.getShortTimeFormat());

			final String replydate = DateFormat.withFormat(format, date);

			// Resource 133 names the sender in the attribution line; 132 gives only the date when
			// there is no From address.
			if (mail.NumFromAddresses() > 0) {
				reply.append(StringFormat.fromRsrc(133, replydate, mail.GetFrom()));
			} else {
				reply.append(StringFormat.fromRsrc(132, replydate));
			}

			reply.append('\r');

			if (len > 0) {

				int ptr = 0, i = 0;

				// Each CR-terminated line gets a leading '>' and keeps its CR, and a last line
				// without a CR is quoted too. Example: hi, CR, there becomes >hi, CR, >there.
				while (i >= 0) {

					i = body.indexOf(13, i);

					if (i >= 0) {
						reply.append('>');
						reply.append(body.substring(ptr, ++i));
						ptr = i;
					};

				};

				if (ptr < len) {
					reply.append('>');
					reply.append(body.substring(ptr, len));
				};

			};

			compose.SetBody(reply.toString());

		};

		compose.ResetCursors();

		compose.SwitchToBody();

		compose.show();

	}

	private final void Resend(final MailBody inMail) {

		inMail.TouchLastAccess();

		// Without the full body, dialog 167 waits for the fetch and then resends; otherwise the
		// compose window opens as a resend of this mail.
		if (!inMail.FullyRead()) {

			final ReadQueueWindow w = (ReadQueueWindow) (GetInstance().getDialog(167, null));

			w.init(sFetchQueue, inMail);

			w.SetResendAction();

			w.show();

		} else {

			final ComposeWindow compose = NewComposeWindow(inMail, false, true);

			compose.SwitchToBody();

			compose.setTitle(getString(31));

			compose.show();

		}

	}

	private final void Forward(final MailBody mail, final boolean full_headers) {

		mail.TouchLastAccess();

		// Without the full body, dialog 167 waits for the fetch and then forwards.
		if (!mail.FullyRead()) {

			final ReadQueueWindow w = (ReadQueueWindow) (GetInstance().getDialog(167, null));

			w.init(sFetchQueue, mail);

			w.SetForwardAction();

			w.show();

			return;

		};

		if (mail.IsUnread()) {

			mail.SetRead();
			StateChanged(mail);
			SetPendingIconState(false);

		};

		final ComposeWindow compose = NewComposeWindow(null, false, false);

		compose.setTitle(GetInstance().getString(135));

		compose.SetForwardOriginal(mail, false, false);

		final String ps = EmailUtils.MakeForwardSubject(mail.GetSubject());

		compose.SetSubject(ps);

		final StringBuffer forward = new StringBuffer(320);

		String rcpts;
		Recipient[] addrList;

		/* start building the body text for a forwarded message with
		an introduction line.
		*/

		forward.append(getString(136)).append('\r');

		// Full headers are used only when requested and present; otherwise a summary of the From,
		// To, CC, Subject and Date lines that exist is written.
		if (full_headers && mail.HasHeaders()) {

			/* append full headers */

			forward.append(mail.GetHeader()).append('\r');

		} else {

			/* append from, to, cc, subject and date headers that are present */

			/* From */
			if (mail.NumFromAddresses() > 0) {
			    forward.append(getString(107)).append(": ");
			    addrList = mail.GetFromList();
			    rcpts = EmailUtils.MakeRecipientString(addrList);
			    forward.append(rcpts).append('\r');
			};

			if (mail.NumToAddresses() > 0) {
			    /* To */
			    forward.append(getString(108)).append(": ");
			    addrList = mail.GetToList();
			    rcpts = EmailUtils.MakeRecipientString(addrList);
			    forward.append(rcpts).append('\r');
			};

			if (mail.NumCCAddresses() > 0) {
			    /* CC */
			    forward.append(getString(109)).append(": ");
			    addrList = mail.GetCCList();
			    rcpts = EmailUtils.MakeRecipientString(addrList);
			    forward.append(rcpts).append('\r');
			};

			if (mail.GetSubject().length() > 0) {
				forward.append(getString(111)).append(": ");
				forward.append(mail.GetSubject()).append('\r');
			}
			
			// The mail's own Date header is kept only when it is non-empty and the locale's
			// language is "en"; otherwise the date is formatted from the stored time with resource
			// 161.
			String date_hdr = mail.GetDateHeader();
			if (date_hdr == null || date_hdr.length() == 0
			    || !Settings.getLocale().getLanguage().equals("en"))
			{
			    final Date d = new Date(mail.GetDate() * 1000L);
			    date_hdr = DateFormat.fromRsrc(161, d);
			}
			if (date_hdr != null && date_hdr.length() > 0)
			{
			    forward.append(getString(106)).append(": ");
			    forward.append(date_hdr).append('\r');
			}
		}

		compose.SetBody(new StringBuffer().append(forward).append('\r').append(mail.GetBody()).toString());

		compose.InsertExtraForwardTextParts();

		compose.ResetCursors();

		compose.show();

	}

	private final void Send(final ComposeWindow c) {

		AlertWindow alert;

		/* first check if the message is valid
		 */

		if (!c.ValidMessage()) {

			alert = (AlertWindow) (GetInstance().getAlert(263, null));
			alert.show();
			return;

		};

		/* also check if any of the addresses look amiss
		 */

		final int[] problem = new int[1];
		// problem receives bit flags about the first bad address found; the first set bit in the
		// order 1, 2, 4, 8 picks the explanation string 141 to 144, and no known bit gives 145.
		// Example: problem 6 selects 142.
		String s = c.FindInvalidAddress(problem);

		if (s != null) {

			final String complaint;

			if ((problem[0] & 1) != 0) {
				complaint = StringFormat.fromRsrc(140, s, getString(141));
			} else if ((problem[0] & 2) != 0) {
				complaint = StringFormat.fromRsrc(140, s, getString(142));
			} else if ((problem[0] & 4) != 0) {
				complaint = StringFormat.fromRsrc(140, s, getString(143));
			} else if ((problem[0] & 8) != 0) {
				complaint = StringFormat.fromRsrc(140, s, getString(144));
			} else {
				complaint = StringFormat.fromRsrc(140, s, getString(145));
			}

			alert = new AlertWindow(getString(310), complaint);
			alert.show();
			return;

		};

		/* and check if the attachments are too large
		 */

		if (c.AttachmentsAreTooLarge()) {

			c.ShowAttachmentLimitAlert(310);

		} else {

			// After 1000 the alert dismisses itself and posts event 67, so FinishSending runs only
			// after the alert has been seen.
			alert = (AlertWindow) (GetInstance().getAlert(290, null));

			/* finish sending once the alert is dismissed */

			alert.setAutoDismiss(1000, new Event(this,67,0,0, c));

			alert.show();

		}

	}

	private final void FinishSending(final ComposeWindow c) {

		// The compose window is hidden first; all later reads of its fields still work on the
		// hidden window.
		c.hide();

		final MailBody mail = new MailBody();

		// A new record is stored first so the mail has a UID before its fields are filled.
		mail.mUID = DataManager.AddMailRecord(mail.mData);

		mail.SetProfile(c.GetProfile());

		mail.SetAddressesFromProfile(mail.GetProfile());

		mail.SetAndAssignSubject(c.GetSubject());

		mail.SetToList(c.GetToFields());
		mail.SetCCList(c.GetCCFields());
		mail.SetBCCList(c.GetBCCFields());

		mail.SetDateToNow();

		mail.SetBody(new StringBuffer().append(c.GetBody()).append(c.GetSignature()).toString());

		// Attachments are pruned here but only flattened into the mail further down, after its
		// flags are set.
		final Attachment[] attachments = MailBody.PruneAttachments(c.GetAttachments());

		/* note that the mail body object is fully read at this point */

		mail.SetFullyRead();

		// Index 0 is not negative, so AddToTempList below replaces it with a fresh temporary
		// index.
		mail.SetCurrentIndex(0);

		String folderName = "Sent";

		mail.SetCurrentFolder(folderName);

		/* build a message ID from the date, the system time, the user
		   name and the mail domain.
		*/

		String hostname = ServiceInfo.getDefaultMailDomain();

		// A fixed fallback domain is used when the service reports no mail domain, so the message
		// ID always has a host part.
		if (hostname == null || hostname.length() == 0)
			hostname = "handset.example";

		// The ID is built as <date.systemtime.username@host>.
		final String generated_msgid = new StringBuffer()
			.append('<')
			.append(mail.GetDate())
			.append('.')
			.append(Hardware.getSystemTime())
			.append('.')
			.append(Settings.getUserName())
			.append('@')
			.append(hostname)
			.append('>').toString();

		mail.SetMessageID(generated_msgid);

		// A reply takes precedence; the forward original is only checked when there is no reply
		// original.
		MailBody originalMail = c.GetReplyOriginal();

		/* If the original mail (either replied or forwarded) is around,
		 * mark replied/forwarded as appropriate.
		 */

		if (originalMail != null) {

			originalMail.SetReplied();

			mail.SetReplyOriginal(originalMail);

		} else {

			originalMail = c.GetForwardOriginal();

			if (originalMail != null) {

				originalMail.SetForwarded();

				mail.SetForwardOriginal(originalMail);

			};

		};

		/* If we're sending a message from a draft, mark it as such */

		MailBody draftOriginal = c.DraftOriginal();

		// Drafts and resends are both recorded through SetForwardOriginal, so they overwrite a
		// forward original set just above.
		if (draftOriginal != null) {

			mail.SetForwardOriginal(draftOriginal);

		};

		/* Resend of an earlier message */

		MailBody resendOriginal = c.ResendOriginal();

		if (resendOriginal != null) {

			mail.SetForwardOriginal(resendOriginal);

		};

		// The temporary index must be in place before AddMail and the send, because AckNewMail
		// finds this mail by that index.
		AddToTempList(mail);

		if (MailPrefs.GetSaveCopy()) {

			//Mark the object as needing saving.
			mail.SetSaveCopy();

		}

		//Now that we've sent it, it's actually read
		mail.SetRead();

		/* Make sure we have some attachment data */

		mail.FlattenForSend(attachments);

		DataManager.TouchMail(mail);

		AddMail(folderName,mail,true);

		mFolders.invalidate();

		final MailTransaction mailOut = new MailTransaction();

		mailOut.mCommand = 23;
		mailOut.mArgument = mail;

		// The draft being sent is passed along with the transaction.
		MailService.sendAndHandleSimError(mailOut,23,null,draftOriginal);

		if(c.GetReturnWindow() == null) {
			//If there is no window to return to, show the Browse window
			mBrowseWindow.show();
		}

		CloseComposeWindow(c);

		/* if this was a draft being sent, delete the draft */

		if (draftOriginal != null) {

		    // The draft is deleted through event 89 on a later pass, with the new mail as
		    // dependency so the draft's delete is tied to this send.
		    MailBody [] mbs = new MailBody[2];
		    mbs[0] = draftOriginal;
		    mbs[1] = mail;
		    sendEvent(new Event(89, 0, 2, mbs));

		};

	}

	private final void Prefs() {

		// The open settings window is saved and hidden first, so only one settings page is shown
		// at a time.
		SettingsWindow.saveAndHideCurrent();

		mPrefsWindow.show();

	}

	private final void AttachmentLimits() {

		SettingsWindow.saveAndHideCurrent();

		mAttachmentLimits.show();

	}

	private final void MessageManagement() {

		SettingsWindow.saveAndHideCurrent();

		mMessageManagement.show();

	}

	private final void Accounts() {

		SettingsWindow.saveAndHideCurrent();

		mAccountsWindow.show();

	}

	/* Put the mail into the folder and mark it for saving
	 */

	private final void AddMail(final String inFolder, final MailBody inMail, final boolean paranoid) {

		// The folder is set before AddItem so the view files the mail under the new folder name;
		// the store is touched afterwards so the change is saved.
		inMail.SetCurrentFolder(inFolder);

		mFolders.AddItem(inMail, mRestoring, paranoid);

		DataManager.TouchMail(inMail);

	}

	/* Recreate a folder while restoring.
	 */

	public final MailFolder RestoreFolder(final String inName) {

		return (MailFolder) (mFolders.createFolder(inName));

	}

	/**
	 * Called during restore for each stored mail; the mRestoring flag is passed to AddItem.
	 */
	public final void RestoreMail(final MailBody inMail) {

		mFolders.AddItem(inMail, mRestoring, true);

		/* mail with a real index gets its body fetched if needed;
		 * mail with a temp index waits for the sync.
		 */

		if (inMail.GetCurrentIndex() > 0) {

			if (!inMail.FullyRead() && inMail.ShouldFetch() &&
				!MailPrefs.GetGeneralMailInfo().getDontFetchBodies()) {

				sFetchQueue.EnqueueForFetch(inMail);

			};

		} else {

			// Mail with an index of zero or below waits in mSyncList until the temp ID list reply
			// runs SyncManager.Sync.
			mSyncList.addElement(inMail);

		}

	}

	public final void renderSplashScreen(final View inView,final Pen inPen)
	{
		mBrowseWindow.RenderSplashScreen(inView, inPen, mRestoring);
	}

	/* Whenever the status changes, send off a message to
	 * the mail service
	 */

	protected static final void StateChanged(final MailBody inMail)
	{
		// Command 7 identifies the mail by folder and current index and carries its masked flags;
		// a mail still on a temporary index is sent with that index.
		final MailTransaction mt = new MailTransaction();
		final MailFlagsRec rec = new MailFlagsRec();
		
		mt.mCommand = 7;
		rec.mMail = new MailSpec();
		rec.mMail.mFolder = inMail.GetCurrentFolder();
		rec.mMail.mIndex = inMail.GetCurrentIndex();
		rec.mFlags = inMail.GetMaskedFlags();
		mt.mArgument = rec;
		
		MailService.send(mt);
	}

    /* Send off a state change for the unread status for every message
     * in the array.  The messages must all be from the same folder.
     */
    private static final void UnreadStateChanged(final MailBody[] messages)
    {
        final MailTransaction mt = new MailTransaction();
        final MailMultiFlagsRec rec = new MailMultiFlagsRec();

        // Command 9 sets one flag across many messages of one folder. The array must be non-empty,
        // since folder and flags come from messages[0], and all messages get that first message's
        // unread state.
        mt.mCommand = 9;
        mt.mArgument = rec;

        /* Set addressed folder.  We will change the flag on all messages
         * in this folder.
         */
        rec.mFolder = messages[0].GetCurrentFolder();
        /* Set new status of unread flag */
        rec.mFlags = messages[0].GetMaskedFlags();
        /* Specify that only the unread flag should be changed.  All other
         * flags will be left as they are.
         */
        rec.mMask = 1;
        /* Populate array of message ids. */
        int i, n;
        rec.mIDs = new int[messages.length];
        for (i = 0, n = messages.length; i < n; i++)
        {
            rec.mIDs[i] = (messages[i]).GetCurrentIndex();
        }

        MailService.send(mt);
    }

    /* Send off a state change for the unread status for every message
     * in the vector.
     */
    protected static final void UnreadStateChanged(final Vector messages)
    {
        /* Messages may not all be from the same folder.  Send one message
         * for every folder represented in the vector.
         */
        int start = 0, next;
        // Messages are cut into runs of adjacent entries from the same folder object, and each run
        // goes out as one command-9 transaction; an empty vector sends nothing.
        int n = messages.size();
        while (start < n)
        {
            /* Skip over messages from the current folder */
            MailFolder mf = ((MailBody) messages.elementAt(start)).mFolder;
            for (next = start; next < n; next++)
            {
                MailFolder mf2 = ((MailBody) messages.elementAt(next)).mFolder;
                if (mf != mf2)
                    break;
            }
            /* Create new array of messages from one folder */
            MailBody[] bodies = new MailBody[next - start];
            for (int i = start; i < next; i++)
            {
                bodies[i - start] = (MailBody) messages.elementAt(i);
            }
            /* Send array off in one message */
            UnreadStateChanged(bodies);
            /* Advance start past these messages for next iteration */
            start = next;
        }
    }

	/* Resort the folder items, happens if the preferences are changed
	 */

	public final void ResortFolderItems() {

		mBrowseWindow.ResortFolderItems();

	}

	public final boolean ShouldEnableNextMessageMenuItem()
	{
		return mBrowseWindow.NextSelectedItemIsMessage();
	}

	public final boolean ShouldEnablePreviousMessageMenuItem()
	{
		return mBrowseWindow.PreviousSelectedItemIsMessage();
	}

	/*	Methods for mail protocol
	 */

	private static final void GetMailQuota() {

		final MailTransaction mt = new MailTransaction();

		// The request carries version 10; a quota reply that carries version 10 back switches the
		// protocol in networkEventInternal.
		mt.mCommand = 8;
		mt.mVersion = 10;

		Service.send(mt);

	}

	private static final void negotiateProtocol() {

		final MailTransaction mt = new MailTransaction();

		// Uses Service.send directly, like GetMailQuota, because the protocol version is not
		// settled yet when these two are sent.
		mt.mCommand = 28;

		Service.send(mt);

	}

	private static final void negotiateProtocol(final ProtocolNegotiation result) {

	    EmailUtils.Println(0, "service: min protocol " +
			       result.mMin + " max " + result.mMax);

		// Only the first settle counts. A service maximum above MAX_PROTOCOL_VERSION leaves the
		// version unchanged. Example: max 9 switches to 9; max 12 keeps 8.
		if (sWaitingForVersion) {
			sWaitingForVersion = false;
			if(result.mMax <= MAX_PROTOCOL_VERSION) {
			    EmailUtils.Println(0, "switching to protocol " +
					       result.mMax);
			    sProtocolVersion = result.mMax;
			}

			MailService.wake();

		}

	}

	public static final void PopFetch(final Event callback)
	{
		// Command 19 goes through sendAndHandleSimError, with the optional callback event passed
		// along.
		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 19;

		MailService.sendAndHandleSimError(mt,19,callback);
	}

	/*	Send one of these requests after restoring mail
	 */

	private final void FirstCheckMail() {

		// Command 21 with an empty folder list; resetting mFirstFolder lets the next header set
		// the marquee folder again.
		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 21;
		mt.mArgument = new MailSpec[0];

		mFirstFolder = null;

		MailService.send(mt);

	}

	private final void CheckAllMail() {

		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 21;

		// The lock flag is set while the request is built, so DispatchNewMailRequest cannot start
		// a single-folder check until NotifyIfNewMail releases it.
		synchronized (mNewMailLock) {

			mNewMailLock[0] = 1;

			final MailSpec[] folders;

			// mFolders is locked so the folder count cannot change during the loop.
			synchronized (mFolders) {

				final int numFolders = mFolders.folderCount();
				folders = new MailSpec[numFolders];

				for (int i = 0; i < numFolders; i++) {

					folders[i] = new MailSpec();
					folders[i].mFolder = ((Folder) mFolders.getFolder(i)).getTitle();

					// An empty folder reports index 0; otherwise its highest known index is sent.
					if (((Folder) mFolders.getFolder(i)).size() == 0) {

						folders[i].mIndex = 0;

					} else {

						 folders[i].mIndex = ((MailFolder) mFolders.getFolder(i)).GetHighestIndex();

					}

				};

			};

			mt.mArgument = folders;

			mFirstFolder = null;

			MailService.send(mt);

		};

	}

	private final void CheckMail(final String inFolderName) {

		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 21;

		// A folder unknown locally is created and saved first, so the request always names a
		// folder present in the view.
		MailFolder folder = (MailFolder) (mFolders.getFolder(inFolderName));

		if (folder == null) {

			final FolderRec folderRec = new FolderRec();

			folderRec.mFolder = inFolderName;

			folder = (MailFolder) (mFolders.CreateFolder(folderRec));

		    DataManager.TouchFolders();

		};

		final MailSpec[] folders = new MailSpec[1];

		folders[0] = new MailSpec();
		folders[0].mFolder = folder.getTitle();

		if (folder.size() == 0) {

			folders[0].mIndex = 0;

		} else {

			folders[0].mIndex = folder.GetHighestIndex();

		}

		mt.mArgument = folders;

		// Restarting the timer gives each check its own three minutes before the timer event calls
		// NotifyIfNewMail.
		mNewMailTimer.stop();

		mFirstFolder = null;

		MailService.send(mt);

		mNewMailTimer.start();

	}

	private final void QueueNewMailRequest(final NewMailRec inRequest) {

		// Every named folder is appended to the queue, then one check is started if none is
		// running.
		final String[] folders = inRequest.mFolders;

		synchronized (mNewMailQueue) {

			for (int i = 0; i < folders.length; i++) {

				mNewMailQueue.addElement(folders[i]);

			};

		};

		DispatchNewMailRequest();

	}

	private final void DispatchNewMailRequest() {

		/* wait until the sync is done
		 */

		if (mWaitForSync) return;

		// Lock order is mNewMailLock then mNewMailQueue; only one folder check is outstanding at a
		// time, and NotifyIfNewMail releases the flag for the next.
		synchronized (mNewMailLock) {

			/* is anyone else also checking new mail */

			if (mNewMailLock[0] == 0) {

				/* see if we have anyone waiting in the queue */

				synchronized (mNewMailQueue) {

					if (mNewMailQueue.size() > 0) {

					    // The folder is removed from the queue before its check is sent, so it is
					    // not dispatched twice.
					    final String s = (String) mNewMailQueue.elementAt(0);
						/* remove the head of the queue */
						mNewMailQueue.removeElementAt(0);
						CheckMail(s);
						/* lock the switch so no one else gets in */
						mNewMailLock[0] = 1;

					};

				};

			};

		};

	}

	private final void NotifyIfNewMail() {

		// Sound and pending icon are played once per batch; the marquee with sender and subject is
		// shown only when the new-mail ring tone is valid.
		if (mNeedMailNotification) {

			mNeedMailNotification = false;

			final RingToneObject ring = MailPrefs.GetNewMailNotification();

				//setup notification icon and alert
				Meta.play(ring, -1, 2);
				SetPendingIconState(true);

				if(ring.isValid()){
					final String s = new StringBuffer()
						.append(StringUtils.makeDisplayString(mMarqueeFrom,
						50, Font.findSystemFont())).append(' ')
						.append(EmailUtils.makeDisplaySubject(mMarqueeSubject)).toString();
					mMarquee.setText(s);
					mMarquee.setLoop(1);
					NotificationManager.marqueeAlertNotify(mMarquee);
				}

		}

		// Also reached from the new-mail timer, so the check lock is released even if command 69
		// never arrives for a request.
		synchronized (mNewMailLock) {

			mNewMailLock[0] = 0;

		}

		// The timer is stopped before dispatching; CheckMail starts it again if another folder is
		// waiting.
		mNewMailTimer.stop();

		DispatchNewMailRequest();

	}

	public final void onQuickAccessItemSelected(final Object argument) {

		// The quick access item was registered with the MailBody as its argument when its header
		// arrived.
		final MailBody mail = (MailBody) argument;

		mBrowseWindow.show();

		ReadMessage(mail);

	}

	/* Address book commands
	 */

	private static final void AddToContacts(final MailBody inMail) {

		final Recipient[] list;
		final String folder = inMail.GetCurrentFolder();

		// For Sent and Drafts the recipients are offered, since the user is the sender; for any
		// other folder the From list is offered.
		if (folder.equalsIgnoreCase("Sent") ||
			folder.equalsIgnoreCase("Drafts"))
			list = GatherAddressees(inMail);
		else
			list = inMail.GetFromList();

		final AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(list.length);

		for (int i = 0; i < list.length; i++)

		{
			helper.setName(i, list[i].GetName());
			helper.setEmail(i, list[i].GetAddress());

		};

		helper.show();

	}

	private static final void AddToContacts(final Vector messages) {

		/* strip out duplicates */

		Vector stripped = new Vector();
		// Collects the addresses of every message and keeps the first of each equal name and
		// address pair, in order of appearance. Example: the same sender on three messages gives
		// one entry.
		int n = messages.size();

		for (int i = 0; i < n; i++) {

			Recipient[] list;

			final MailBody mb = (MailBody) messages.elementAt(i);
			final String folder = mb.GetCurrentFolder();

			if (folder.equalsIgnoreCase("Sent") ||
				folder.equalsIgnoreCase("Drafts"))
				list = GatherAddressees(mb);
			else
				list = mb.GetFromList();

			for (int j = 0; j < list.length; j++) {

				boolean dup = false;
				final int m = stripped.size();

				for (int k = 0; k < m; k++) {

					Recipient r = (Recipient) stripped.elementAt(k);

					if (list[j].GetName().equals(r.GetName()) &&
						list[j].GetAddress().equals(r.GetAddress()))

					{
						dup = true;

						break;

					};

				};

				if (!dup) stripped.addElement(list[j]);

			};

		};

		/* convert back into an array and dump into the UI */

		final Recipient[] list = new Recipient[stripped.size()];

		// The list is copied back into an array because the helper is sized and filled by index.
		for (int j = 0; j < stripped.size(); j++) list[j] = (Recipient) stripped.elementAt(j);

		final AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(list.length);

		for (int i = 0; i < list.length; i++)

		{
			helper.setName(i, list[i].GetName());
			helper.setEmail(i, list[i].GetAddress());

		};

		helper.show();

	}

	private static final void AddToContacts(final String s) {

		final AddToContactsHelper helper;

		// A mailto string is parsed by Mailto.addToContactsFrom; anything else is taken as a bare
		// address with an empty name.
		if (s.startsWith("mailto:")) {

			/* Parse the address */

			helper = Mailto.addToContactsFrom(s);

		} else {

			helper = AddToContactsHelper.newEmailInterface(1);
			helper.setName(0, "");
			helper.setEmail(0, s);

		}

		helper.show();

	}

	private static final void AddToContacts(final AddressField af) {

		final AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(1);

		helper.setName(0, af.GetAddress().GetName());
		helper.setEmail(0, af.GetAddress().GetAddress());

		helper.show();

	}

	private static final void AddToContacts(final Recipient r) {

	    final AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(1);

		helper.setName(0, r.GetName());
		helper.setEmail(0, r.GetAddress());

		helper.show();

	}

	private static final Recipient[] GatherAddressees(final MailBody inMail) {

		final int numTo = inMail.NumToAddresses();
		final int numCC = inMail.NumCCAddresses();
		final int numBCC = inMail.NumBCCAddresses();

		// The array holds To, then CC, then BCC addresses, sized to their exact total.
		final int total = numTo+numCC+numBCC;
		final Recipient[] list = new Recipient[total];

		int index = 0;

		for (int i = 0; i < numTo; i++) {

			list[index] = new Recipient();
			list[index].SetName(inMail.GetToName(i));
			list[index].SetAddress(inMail.GetToAddress(i));

			index++;

		};

		for (int i = 0; i < numCC; i++) {

			list[index] = new Recipient();
			list[index].SetName(inMail.GetCCName(i));
			list[index].SetAddress(inMail.GetCCAddress(i));

			index++;

		};

		for (int i = 0; i < numBCC; i++) {

			list[index] = new Recipient();
			list[index].SetName(inMail.GetBCCName(i));
			list[index].SetAddress(inMail.GetBCCAddress(i));

			index++;

		};

		return list;

	}

	/* Send an attachment on to the contacts application
	 */

	private static final void ImportVCard(final Object obj) {

	    // The attachment data is fetched from the store and sent to the Contacts application in a
	    // message of type importvcard.
	    final Attachment vcard = (Attachment) obj;
		final IPCMessage message = new IPCMessage();

		message.addItem("type", "importvcard");
		message.addItem("vcard", DataManager.GetAttachmentData(vcard));

		Registrar.sendMessage("Contacts", message, null);

    }

	/* open a sound in the sound player and play
	 */

	private static final void PlaySound(final Object obj) {

		final Attachment sound = (Attachment) obj;

		final byte[] data;

		// Data already in memory is preferred; otherwise it is loaded from the store.
		if (sound.mData != null)

			data = sound.mData;

		else

			data = DataManager.GetAttachmentData(sound);

		final AudioPreviewWindow apw = AudioPreviewWindow.play(sound.mName, data);

		apw.setDisplayedSize(sound.mOriginalSize);

	}

	final ComposeWindow NewComposeWindow(MailBody inInit, boolean inIsDraft, boolean isResend) {

		// Only one compose window is tracked: an open one is saved as a draft and closed before
		// the new one takes its place.
		final ComposeWindow c = new ComposeWindow(inInit, inIsDraft, isResend);

		if (mComposeWindow != null) {

			mComposeWindow.BuildDraftAndClose(true);

		}

		mComposeWindow = c;

		return c;

	}

	final void CloseComposeWindow(ComposeWindow inWindow) {

		// The tracked window is cleared only if it is this one, so closing an older window does
		// not drop the current one.
		if (mComposeWindow == inWindow) {

			mComposeWindow = null;

		}

		if(inWindow.GetReturnWindow() != null) {

			inWindow.GetReturnWindow().show();

		}

	}

	/*	Return instance of the application here
	 */

	public static final Email GetInstance() {

		return sMe;

	}

	/* Accessor functions here
	 */

	public final MailFolderView GetFolderView() {

		return mFolders;

	}

	public final AccountsWindow GetAccountsWindow() {

		return mAccountsWindow;

	}

	public final PrefsWindow GetPrefsWindow() {

		return mPrefsWindow;

	}

	public final PrefsWindow GetAttachmentLimits() {

		return mAttachmentLimits;

	}

	public final PrefsWindow GetMessageManagement() {

		return mMessageManagement;

	}

	public static final MailWorker GetMailWorker() {

		return sFetchQueue;

	}

	static final BrowseWindow getBrowseWindow() {

		// Reads through sMe, so it only works after the constructor has run.
		return sMe.mBrowseWindow;

	}

	/* Ask the user before emptying the trash.
	 */

	private final void WarnEmptyTrash() {

		final Folder f = (mFolders.getFolder("Trash"));
		final AlertWindow alert = (AlertWindow) (GetInstance().getAlert(264,this));
		final String s;
		final int rsrc;

		// Resource 273 gives the singular wording for exactly one message; any other count,
		// including 0, uses 272.
		if (f.size() == 1)

			rsrc = 273;

		else

			rsrc = 272;

		s = StringFormat.fromRsrc(rsrc, String.valueOf(f.size()));

		alert.setMessageFormatText(s);

		/* Send an event only after this alert has been confirmed */

		alert.setEventForControlWithID(1, new Event(9, 0, 1, null));

		alert.show();

	}

	/*	Ask the user before deleting one or more messages.
	 */

	private final void WarnDeleteMessage(final Object inMail) {

		final AlertWindow alert = (AlertWindow) (GetInstance().getAlert(265, this));

		// Plural wording with the count is used only for a vector of more than one message; a
		// single mail or a one-element vector uses the singular text.
		if ((inMail instanceof Vector)
		    && ((Vector) inMail).size() > 1)
		{
			alert.setTitleFormatText(getString(10307));
			alert.setMessageFormatText(
				StringFormat.fromRsrc(327,
				String.valueOf(((Vector) inMail).size())));
		}
		else
		{
			/* set up for singular message deletion */
			alert.setTitleFormatText(getString(71));
			alert.setMessageFormatText(getString(76));
		}

		// confirming the alert sends the delete event

		alert.setEventForControlWithID(1, new Event(38, 0, 1, inMail));

		alert.show();

	}


	/*	Tell the user an unsent message can't be moved.
	 */

	final void WarnNotSent() {

		AlertWindow alert = (AlertWindow) (GetInstance().getAlert(266, null));
		alert.show();

	}

	/* Tell the user a message couldn't be fetched.
	 */

	private final void WarnFetchFailed() {

		AlertWindow alert = (AlertWindow) (GetInstance().getAlert(267, null));
		alert.show();

	}

	/* Give the mail a temp index, unless it already has one,
	 * and put it on the temp list.
	 */

	private final void AddToTempList(final MailBody inMail)
	{
	    // Mail already on a negative temporary index keeps it and is not added twice; any other
	    // index, including 0, is replaced with a fresh temporary one.
	    if (inMail.GetCurrentIndex() < 0)
	    {
	        return;
	    }
		inMail.SetCurrentIndex(NextTempIndex());
		sTempList.addElement(inMail);
	}

	public static final void AddToTempList(final MailBody inMail, final int inIndex) {

		// The index is set even when the mail is already on the list; the identity check only
		// prevents duplicate entries.
		inMail.SetCurrentIndex(inIndex);

		synchronized (sTempList) {

			int numItems = sTempList.size();

			for (int i = 0; i < numItems; i++) {

				if (inMail == (MailBody) (sTempList.elementAt(i))) return;

			};

		};

		sTempList.addElement(inMail);

	}

	/* Build a negative temp index from the clocks and a running offset.
	 */

	private final int NextTempIndex()
	{
	    // Sums the Unix time, two hardware clocks, the boot count and a running offset, then
	    // returns the negated absolute value, which is never positive. Example: a sum of 1000
	    // gives -1000. RestoreMail treats only indices above zero as real.
	    int index = EmailUtils.GetUnixTime();
	    index += Hardware.getAbsoluteTime();
	    index += Hardware.getSystemTime();
	    index += Hardware.getBootCount();
		index += mTempIDOffset++;

	    return -Math.abs(index);
	}

	/* When we send mail, we put it on the temp list. When we receive
	   the ACK from the send, we take the message off the temp list and
	   set its index to the correct value.
	*/

	private final void AckNewMail(final SentMessageResponse inResponse) {

		/* find the item of interest in the temp list */

		MailBody mail = null;

		int numItems;
		int i;

		// The reply's mRefID is the temporary index the mail was sent with; the match is removed
		// from the list inside the lock.
		synchronized (sTempList) {

			numItems = sTempList.size();

			for (i = 0; i < numItems; i++) {

				mail = (MailBody) (sTempList.elementAt(i));

				if (mail.GetCurrentIndex() == inResponse.mRefID) {

					/* remove the mail from the list */

					sTempList.removeElementAt(i);

					break;

				};

			};

		};

		// i equals numItems only when no entry matched, so reaching the body means mail is the
		// matched message.
		if (i != numItems) {

			/* if it was found in the temp list, set it to sent */

			mail.SetSent();

			// Zero flags or an error mean the service kept no copy: without an error the local
			// copy is deleted, and with one it stays on the device marked as a send error.
			if(inResponse.mFlags == 0 || inResponse.mError != 0) {
				//The message wasn't stored on the service.
				//If there were no errors delete it, otherwise
				//mark it as a send error

				if (inResponse.mError == 0) {
					//Delete the message from all persistant stores
					mFolders.removeItemFromFolder(mail.mFolder,mail);

					DataManager.Remove(mail);
				} else {
					/* message failed to send, keep on device */
					mail.SetSendError();
					DataManager.TouchMail(mail);

				};
			} else if(inResponse.mDestination.mIndex == 0) {
				//No destination index, remove the message

				mFolders.removeItemFromFolder(mail.mFolder,mail);

				// A destination index of 0 means there is no stored copy to point at, so the local
				// mail is removed.
				DataManager.Remove(mail);

			} else if(inResponse.mDestination.mFolder.equalsIgnoreCase(mail.GetCurrentFolder())) {
				//Destination is the current folder, update in place

				mail.SetCurrentIndex(inResponse.mDestination.mIndex);
				// Same folder: the real index replaces the temporary one in place and the folder
				// size is recalculated.
				mail.SetLastIndex(inResponse.mDestination.mIndex);
				mail.SetLastFolder(inResponse.mDestination.mFolder);
				mail.SetSize(inResponse.mSize);
				mail.mFolder.CalcSize();

				DataManager.TouchMail(mail);

			} else {
				//Destination is another folder, move the message there

				mFolders.removeItemFromFolder(mail.mFolder,mail);

				// Other folder: the mail is taken out of its folder, given the real index and
				// added under the destination folder name.
				mail.SetCurrentIndex(inResponse.mDestination.mIndex);
				mail.SetLastIndex(inResponse.mDestination.mIndex);
				mail.SetLastFolder(inResponse.mDestination.mFolder);
				mail.SetSize(inResponse.mSize);
				mail.mFolder.CalcSize();

				AddMail(inResponse.mDestination.mFolder, mail, true);

				DataManager.TouchMail(mail);
			};

			// Any error code or error text marks the mail as failed and shows an alert built from
			// its subject.
			if(inResponse.mError != 0 || inResponse.mErrorString != null) {

				String subject = "";
				mail.SetSendError();

				if (i != numItems){
					subject = mail.GetSubject();
				}

			String error_msg_text;
			AlertWindow standard_alert;

			switch(inResponse.mError)
				{
				case 2:
				{
					//Offer to empty the trash if it holds anything
					int alert_id;
					// Error 2 always uses title 117. Alert 189, which offers to empty Trash, is
					// kept only when Trash holds mail and usage is at least 100 percent; otherwise
					// alert 180 is used. Drafts use messages 179 or 119, other mail 178 or 118.
					if (mFolders.getFolder("Trash").size() > 0) {
						alert_id = 189;
					} else {
						alert_id = 180;
					}
					int title_id;
					int msg_id;
					if (mail.IsDraft()) {
						if (EmailUtils.GetUsagePercentage() >= 100) {
							title_id = 117;
							msg_id = 179;
						} else {
							title_id = 117;
							msg_id = 119;
							alert_id = 180;
						}
					} else if (EmailUtils.GetUsagePercentage() >= 100) {
						title_id = 117;
						msg_id = 178;
					} else {
						title_id = 117;
						msg_id = 118;
						alert_id = 180;
					}
					standard_alert = (AlertWindow) (GetInstance().getAlert(
						alert_id, this));
					if (alert_id == 189) {
						standard_alert.setEventForControlWithID(1,
							new Event(9,0,1,null));
					}
					error_msg_text = StringFormat.fromRsrc(msg_id,subject);
					standard_alert.setTitleFormatText(GetInstance().getString(title_id));
					standard_alert.setMessageFormatText(error_msg_text);
					standard_alert.show();
					break;
				}

				// Errors 3 and 4 show fixed alerts 270 and 271 with the subject as their message.
				case 3 :
					standard_alert =
						(AlertWindow) (GetInstance().getAlert(
							270, null));
					standard_alert.setMessageFormatText(subject);
					standard_alert.show();

					break;
				case 4 :
					standard_alert =
						(AlertWindow) (GetInstance().getAlert(
							271, null));
					standard_alert.setMessageFormatText(subject);
					standard_alert.show();

					break;
				default :
					// With error text from the service, alert 268's button posts event 42 to show
					// that text; without it, alert 269 is used.
					if (inResponse.mErrorString != null) {
						standard_alert =
						(AlertWindow) (GetInstance().getAlert(
							268, this));
						standard_alert.setEventForControlWithID(1,
							new Event(42,0,1,inResponse.mErrorString));
						standard_alert.setMessageFormatText(subject);
					} else {
						standard_alert =
						(AlertWindow) (GetInstance().getAlert(
							269, this));
					}
					standard_alert.show();
					break;
			};

			};

			mFolders.invalidate();
			// The temporary ID is retired after every outcome, since the mail no longer uses it.
			MailTransaction.RetireTempID(inResponse.mRefID);
			return;
		};

		EmailUtils.Println(0, "Sent reference not found - "+inResponse.mRefID);
	}

	/* Acknowledgement of move consists of mapping the moved items to their
	 * real IDs.
	 */

	private final static void AckMovedMail(final MoveMessagesRec inResponse) {

		MailBody mail;
		/* lose the temp ID's */
		int numResponses = inResponse.mIndices.length;
		// Each UIDPair maps a temporary index to the real one. A mail matches only if it still
		// carries that temporary index and already sits in the destination folder; unmatched pairs
		// are logged and skipped.
		UIDPair[] ids = inResponse.mIndices;
		int[] retire = new int[numResponses];
		int retired = 0;

		for (int i = 0; i < numResponses; i++) {

			/* find the item of interest in the temp list */

			int j;
			int numEntries;
			mail = null;

			synchronized (sTempList) {
				numEntries = sTempList.size();
				for (j = 0; j < numEntries; j++) {
					mail = (MailBody) (sTempList.elementAt(j));
					if (mail.GetCurrentIndex() == ids[i].mOriginalID &&
					    mail.GetCurrentFolder().equalsIgnoreCase(inResponse.mToFolder))
						break;
				}
			}

			if (j == numEntries) {
			    EmailUtils.Println(0, "Unsolicited move ack "
					       + inResponse.mFromFolder
					       + " to " + inResponse.mToFolder
					       + ", temp id " + ids[i].mOriginalID
					       + " real id " + ids[i].mDestinationID);
				continue;
			}
			// j is the matching position found in the loop above.
			sTempList.removeElementAt(j);

			/* Update the internal mail ID now that the mail is
			 * successfully moved.
			 */
			mail.SetCurrentIndex(ids[i].mDestinationID);
			mail.SetLastIndex(ids[i].mDestinationID);
			mail.SetLastFolder(mail.GetCurrentFolder());

			DataManager.TouchMail(mail);

			// Retired IDs are collected and released with one call after the loop, counting only
			// matched pairs.
			retire[retired++] = ids[i].mOriginalID;

		}

	    MailTransaction.RetireTempIDs(retire, retired);
	}

	private final void UpdateFlags(final MailFlagsRec inRec) {

		// Flags from the service are applied only to mail found locally; unknown mail is ignored.
		final MailBody mail = mFolders.FindMail(inRec.mMail);

		if (mail == null) return;

		mail.UpdateFlags(inRec.mFlags);

	}

	private final void UpdateQuota(final QuotaRec inQuota) {

		final int quota = inQuota.mMaxStorage;

		// A zero or negative quota is ignored, and the setting is written only when the value
		// changes.
		if (quota > 0 && quota != mUserQuota) {

			Settings.setMailQuota(quota);

			mUserQuota = quota;

		}

	}

	private final void EmptyFolder(final FolderRec inFolder) {

		mFolders.removeAllFolderItems(inFolder.mFolder);

	}

	/* remove the messages the service reports as deleted */

	private final void DeleteMessages(final DeleteMessagesRec inRec) {

		final String folderName = inRec.mFolder;
		final MailFolder folder = (MailFolder) mFolders.getFolder(folderName);

		// A folder unknown locally is logged and the whole request dropped.
		if (folder == null) {

			EmailUtils.Println(1, "DeleteMessages - could not find folder '" + folderName + '\'');
			return;

		}

		// The folder is locked while its messages are retired, dequeued and removed, so the
		// service's indices are resolved against a stable folder.
		synchronized (folder) {

			for (int i = 0; i < inRec.mIndices.length; i++) {

				final MailBody mail = mFolders.FindMail(folderName, inRec.mIndices[i]);

				if (mail != null) {

					sFetchQueue.Retire(mail, 56);
					sFetchQueue.Dequeue(mail);
					mFolders.removeItemFromFolder(folder, mail);
					DataManager.Remove(mail);

				}

			}

		}

	}

	/* warn the user when the mail storage gets close to or over the quota */

	private final void CheckQuotaLevels() {

		int days_to_check = 0;

		// With auto-purge on, usage counts only mail within the purge age; a purge age of 0 skips
		// the check entirely.
		if (MailPrefs.GetAutoPurge()) {

			days_to_check = MailPrefs.GetAutoPurgeDays();

			if (days_to_check == 0) return;

		}

		String t = getString(48);
		final int usage;
		final int total_usage;

		if (days_to_check == 0) {

			usage = EmailUtils.GetUsagePercentage();
			total_usage = usage;

		} else {

			usage = EmailUtils.GetUsagePercentage(days_to_check);
			total_usage = EmailUtils.GetUsagePercentage();

		}

		// Below 80 percent nothing is shown, but the value is remembered so a later rise is seen
		// as a crossing.
		if (usage < 80) {

			mUsage = usage;
			return;

		}

		final String s;

		// Going from under 100 to 100 or more always shows the over-quota alert.
		if (mUsage < 100 && usage >= 100) {

			/* just went over the quota */

			t = getString(51);

			if (days_to_check == 0)
				s = getString(52);
			else
				s = StringFormat.fromRsrc(53, String.valueOf(days_to_check));

		} else {

			/* only warn when crossing the 80 or 90 percent level */

			if ((mUsage >= 90 || usage < 90) && (mUsage >= 80 || usage < 80)) {

				// Otherwise an alert appears only when usage crosses 80 or 90 from below. Example:
				// previous 85 and now 92 warns; previous 92 and now 95 stays silent.
				mUsage = usage;
				return;

			}

			if (days_to_check == 0)
				s = StringFormat.fromRsrc(49, String.valueOf(usage));
			else
				s = StringFormat.fromRsrc(50, String.valueOf(total_usage), String.valueOf(usage),
					String.valueOf(days_to_check));

		}

		final AlertWindow alert;

		// When Trash holds mail, alert 274 is used and its control 1 posts event 9 with data 1 to
		// empty Trash.
		if (mFolders.getFolder("Trash").size() > 0) {

			alert = GetInstance().getAlert(274, this);
			alert.setEventForControlWithID(1, new Event(9, 0, 1, null));

		} else {

			alert = GetInstance().getAlert(275, this);

		}

		alert.setMessageFormatText(s);
		alert.setTitleFormatText(t);
		alert.show();

		// Remembered after the alert, so the same level does not warn again.
		mUsage = usage;

	}

	public final void fixReadWindowTitle() {

		// Null when no read window was opened or the last one has been collected.
		final WeakReference wr = mTheReadWindow;
		final ReadWindow w = ((wr == null) ? null : ((ReadWindow) (wr.get())));

		if (w != null) w.fixTitle();

	}

	public static final boolean hasJunkFolder()
	{
		// The config option is read once and cached in sJunk.
		if(sJunk == 0){
			if(Config.optionIsSet("no_junk_folder"))
				sJunk = -1;
			else
				sJunk = 1;
		}

		return (sJunk > 0);
	}

	private final static void MakeThumbnail(final Object[] argv) {

		// The array holds the encoded image bytes, the target ImageView, an int pair with the
		// view's width and height, and an optional PhotoRecord.
		final byte[] src = (byte[]) argv[0];
		final ImageView imageView = (ImageView) argv[1];
		final int thumbView_h = ((int[]) argv[2])[0];
		final int thumbView_v = ((int[]) argv[2])[1];
		final PhotoRecord pr = (PhotoRecord)argv[3];

		Bitmap photoThumb, out;
		int photoThumbWidth,photoThumbHeight;
		int left,top,thumb_width,thumb_height;

		/* skip the work if the view is no longer visible */

		View v = imageView;

		// Walks up the parent chain; if any ancestor is hidden the thumbnail is not built.
		while (v != null) {

			if(!v.isVisible()) {
				EmailUtils.Println(1, "skipping closed thumbnail");
				return;
			}
			v = v.getParent();
		}

		/* get a thumbnail bitmap from the photo record, or decode the data */

		if (pr != null)
		{
			// A photo record supplies a thumbnail sized with hints; without one the full image is
			// decoded from the bytes, and a decode failure leaves the view unchanged.
			photoThumb = pr.getThumbnailBitmapWithHints(thumbView_h,thumbView_v);
		}else {
			try {
				photoThumb = Bitmap.newFromEncodedData(src);
				EmailUtils.Println(0, "**** slow-mo thumbnail creation");
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		photoThumbWidth = photoThumb.getWidth();
		photoThumbHeight = photoThumb.getHeight();

		/* scale the image to fit the thumb view keeping the aspect
		 * ratio, never enlarging it, and center it in a bitmap of
		 * the view's size.
		 */
		if (photoThumbWidth * thumbView_v / photoThumbHeight > thumbView_h) {
				// Width-limited case: the photo is wider than the view in aspect, so the width
				// fills the view and the height is scaled. Example: 640x480 into 100x100 gives
				// 100x75, placed at left 0 and top 12.
				thumb_width = thumbView_h;
				thumb_height = photoThumbHeight * thumbView_h / photoThumbWidth;
		} else {
				thumb_height = thumbView_v;
			thumb_width = photoThumbWidth * thumbView_v / photoThumbHeight;
		}

		// A photo smaller than the fitted size keeps its own size. Example: 40x30 in 100x100 stays
		// 40x30, placed at left 30 and top 35.
		if (photoThumbWidth < thumb_width || photoThumbHeight < thumb_height) {
			thumb_width = photoThumbWidth;
			thumb_height = photoThumbHeight;
		}

		// At least one pixel each way, so the destination rectangle is never empty.
		if (thumb_width < 1) thumb_width = 1;
		if (thumb_height < 1) thumb_height = 1;
		// The output always has the view's size, filled white, so letterbox areas are white around
		// the centred image.
		out =
			new Bitmap(
				thumbView_h,
				thumbView_v);

		Pen p = out.createPen();
		p.setColor(0xFFFFFF);
		p.fillRect(0,0,thumbView_h, thumbView_v);

		left = (thumbView_h - thumb_width) / 2;
		top = (thumbView_v - thumb_height) / 2;

		Rect sr = new Rect(0,0,photoThumbWidth,photoThumbHeight);
		Rect dr = new Rect(
			left,top,left + thumb_width,top + thumb_height);

		photoThumb.copyBitsTo(out, dr, sr);
		imageView.setImage(out);

	}

	private final void RestoreMail() {

		// The flag is set before restoring starts, so transactions arriving during the restore are
		// queued.
		mRestoring = true;

		updatePreviewScreen();

		new DataManager();

	}

	/* Called when restore has been completed. A result of 1
	 * requests the temp ID list, anything else starts a mail check.
	 */

	private final void RestoreMailComplete(int inResult) {

		// Cleared before replay, since ReplayQueuedNetworkEvents does nothing while a restore is
		// running.
		mRestoring = false;

		ReplayQueuedNetworkEvents();

		updatePreviewScreen();

		mBrowseWindow.show();

		// For result 1, the temp ID list reply later syncs mSyncList and clears mWaitForSync; for
		// any other result the check starts now and dispatching is unblocked at once.
		if (inResult == 1) {

			ResortFolderItems();

			MailTransaction.RequestTempIDList();

		} else {

			FirstCheckMail();

			mWaitForSync = false;

			DispatchNewMailRequest();

		}

	}

	public final static boolean Restoring() {

		return sMe.mRestoring;

	}

	public final boolean ReturnToCallerSafe() {

		return mReturnToCallerSafe;

	}

	/* mark that returning to the caller is safe
	 */

	public final void ResetCallerSafetyCheck() {

		mReturnToCallerSafe = true;

	}

	/** Show or hide the pending mail icon; hiding also clears the
	 *  quick access items and the marquee.
	 */

	public final void SetPendingIconState(final boolean inVisible) {
		// Hiding always clears the quick access items and the marquee, even if the icon is already
		// hidden; only the NotificationManager call is skipped when the state is unchanged.
		if (!inVisible) {

			removeAllQuickAccessItems();
		}

		if (!inVisible)	{
			NotificationManager.marqueeAlertRemove(mMarquee);
		}

		if (inVisible == mPendingIconsVisible)
			return;

		mPendingIconsVisible = inVisible;

		// The third argument reports whether a valid new-mail ring tone is set.
		RingToneObject ring = MailPrefs.GetNewMailNotification();
		NotificationManager.setPendingIconVisible("email", mPendingIconsVisible, (ring != null && ring.isValid()));
	}

	/**
	 * Request the full headers of a message; the listener gets cmd on
	 * success and fail_cmd on failure.
	 */

	public final int RequestFullHeaders(MailBody mb, Listener l, int cmd, int fail_cmd) {

	    int ref;
	    MailTransaction mt;

	    // The callback is registered under the lock before the request is sent, so a fast reply
	    // finds it; newest entries go to the front. The send itself happens outside the lock.
	    synchronized (mFullHeaderCallbacks) {

		ref = mLastFullHeaderCallback++;

		final int index = mb.GetCurrentIndex();
		final String folder = mb.GetCurrentFolder();

		final FullHeaderCallback fhc = new FullHeaderCallback();

		fhc.mRefCon = ref;
		fhc.mListener = l;
		fhc.mMailBody = mb;
		fhc.mCommand = cmd;
		fhc.mFolder = folder;
		fhc.mIndex = index;
		fhc.mErrorCommand = fail_cmd;

		mFullHeaderCallbacks.insertElementAt(fhc,0);

		RequestFullHeader rfh = new RequestFullHeader();

		rfh.mFolder = folder;
		rfh.mIndex = index;
		rfh.mRefCon = fhc.mRefCon;

		mt = new MailTransaction();

		mt.mCommand = 26;
		mt.mArgument = rfh;
	    }

	    MailService.send(mt);

	    return ref;
	}

	/* forget a pending full header request
	 */

	public final void UnrequestFullHeaders(final int ref) {

	    // Drops every callback with this reference; a reply arriving later is logged as
	    // unsolicited.
	    synchronized (mFullHeaderCallbacks) {
		int n = mFullHeaderCallbacks.size();
		for (int i = 0; i < n; i++) {
		    final FullHeaderCallback fhc = (FullHeaderCallback) (mFullHeaderCallbacks.elementAt(i));
		    if (fhc.mRefCon == ref) {
			mFullHeaderCallbacks.removeElementAt(i);
			n--;
		    }
		}
	    }

	}

	private final void ReceiveFullHeader(final FullHeader fh) {

	    synchronized (mFullHeaderCallbacks) {
		int n = mFullHeaderCallbacks.size();
		for (int i = 0; i < n; i++) {
		    FullHeaderCallback fhc = (FullHeaderCallback) (mFullHeaderCallbacks.elementAt(i));
		    // Kinds 0 and 1 count as success and deliver the content. Any other kind retries once
		    // the mail has moved since the request, with the same reference at the new folder and
		    // index; if it has not moved, the callback is dropped and the error command is posted.
		    if (fhc.mRefCon == fh.mRefCon) {
			if (fh.mKind != 0
			    && fh.mKind != 1) {
			    /* not found in place - check to see if the message has moved */
			    final int index_now = fhc.mMailBody.GetCurrentIndex();
			    final String folder_now = fhc.mMailBody.GetCurrentFolder();
			    if (index_now != fhc.mIndex || !(folder_now.equals(fhc.mFolder))) {
				/* Resubmit the request with new information */
				EmailUtils.Println(0, "Requested " + fhc.mFolder + ':' + fhc.mIndex + "; retrying with " + folder_now + ':' + index_now);
				fhc.mIndex = index_now;
				fhc.mFolder = folder_now;
				RequestFullHeader rfh = new RequestFullHeader();
				rfh.mFolder = folder_now;
				rfh.mIndex = index_now;
				rfh.mRefCon = fhc.mRefCon;
				MailTransaction mt = new MailTransaction();
				mt.mCommand = 26;
				mt.mArgument = rfh;
				MailService.send(mt);
				return;
			    }

			    (mFullHeaderCallbacks).removeElementAt(i);
			    sendEvent(new Event(fhc.mListener, fhc.mErrorCommand));
			} else {
			    (mFullHeaderCallbacks).removeElementAt(i);
			    fhc.mMailBody.ReceiveFullHeader(fh.mKind, fh.mContent);
			    sendEvent(new Event(fhc.mListener, fhc.mCommand));
			}

			return;
		    }
		}
		// A reply with no matching callback is only logged.
		EmailUtils.Println(0, "Received unsolicited full header " + fh.mRefCon);
	    }
	}


	/**
	 * Request one part of a message; the listener gets cmd on
	 * success and fail_cmd on failure.
	 */

	public final int RequestMessagePart(final Attachment a, MailBody mb, int part, Listener l, int cmd, int fail_cmd) {

	    int ref;
	    MailTransaction mt;

	    // Same scheme as RequestFullHeaders, with the part number stored so a retry can ask for
	    // the same part.
	    synchronized (mMessagePartCallbacks) {

		ref = mLastMessagePartCallback++;

		final int index = mb.GetCurrentIndex();
		final String folder = mb.GetCurrentFolder();

		final MessagePartCallback mpc = new MessagePartCallback();

		mpc.mRefCon = ref;
		mpc.mListener = l;
		mpc.mAttachment = a;
		mpc.mMailBody = mb;
		mpc.mPart = part;
		mpc.mCommand = cmd;
		mpc.mErrorCommand = fail_cmd;
		mpc.mFolder = folder;
		mpc.mIndex = index;

		(mMessagePartCallbacks).insertElementAt(mpc,0);

		RequestMessagePart rmp = new RequestMessagePart();

		rmp.mFolder = folder;
		rmp.mIndex = index;
		rmp.mPart = part;
		rmp.mRefCon =  mpc.mRefCon;

		mt = new MailTransaction();

		mt.mCommand = 18;
		mt.mArgument = rmp;

	    }

	    MailService.send(mt);

	    return ref;
	}

	/* forget a pending message part request
	 */

	public final void UnrequestMessagePart(final int ref) {

	    synchronized (mMessagePartCallbacks) {
		int n = mMessagePartCallbacks.size();
		for (int i = 0; i < n; i++) {
		    MessagePartCallback mpc = (MessagePartCallback) (mMessagePartCallbacks.elementAt(i));
		    if (mpc.mRefCon == ref) {
			mMessagePartCallbacks.removeElementAt(i);
			n--;
		    }
		}
	    }

	}

	private final void ReceiveMessagePart(final MessagePart mp) {

	    synchronized (mMessagePartCallbacks) {
		int n = mMessagePartCallbacks.size();
		for (int i = 0; i < n; i++) {
		    MessagePartCallback mpc = (MessagePartCallback) (mMessagePartCallbacks.elementAt(i));
		    // Kinds 0 and 1 pass the content to the attachment and post the success command; other
		    // kinds retry at the mail's new location if it has moved, otherwise they post the
		    // error command.
		    if (mpc.mRefCon == mp.mRefCon) {
			if (mp.mKind != 0
			    && mp.mKind != 1) {
			    /* not found in place - check to see if the message has moved */
			    final int index_now = mpc.mMailBody.GetCurrentIndex();
			    final String folder_now = mpc.mMailBody.GetCurrentFolder();
			    if (index_now != mpc.mIndex || !(folder_now.equals(mpc.mFolder))) {
				/* Resubmit the request with new information */
				EmailUtils.Println(0, "Requested " + mpc.mFolder + ':' + mpc.mIndex + "; retrying with " + folder_now + ':' + index_now);
				mpc.mIndex = index_now;
				mpc.mFolder = folder_now;
				RequestMessagePart rmp = new RequestMessagePart();
				rmp.mFolder = folder_now;
				rmp.mIndex = index_now;
				rmp.mPart = mpc.mPart;
				rmp.mRefCon =  mpc.mRefCon;
				MailTransaction mt = new MailTransaction();
				mt.mCommand = 18;
				mt.mArgument = rmp;
				MailService.send(mt);
				return;
			    }

			    (mMessagePartCallbacks).removeElementAt(i);
			    sendEvent(new Event(mpc.mListener, mpc.mErrorCommand));
			} else {
			    (mMessagePartCallbacks).removeElementAt(i);
			    mpc.mAttachment.ReceiveMessagePart(mpc.mMailBody, mpc.mPart, mp.mKind, mp.mContent, mp.mContentType);
			    sendEvent(new Event(mpc.mListener, mpc.mCommand));
			}
			return;
		    }
		}
		EmailUtils.Println(0, "Received unsolicited message part " + mp.mRefCon);
	    }
	}

	/**
	 * Stops waiting for the service. Unless a version was already settled, it assumes the highest
	 * supported protocol version; it drops the wait for preferences, and replays anything queued.
	 */
	public final void goAhead() {

		// The service is woken after the version is settled and before queued transactions are
		// replayed.
		if (sWaitingForVersion) {
		    EmailUtils.Println(0, "going ahead without version negotiation");
		    sProtocolVersion = MAX_PROTOCOL_VERSION;
		}

		sWaitingForVersion = false;

		MailService.wake();

		if (mWaitingForPrefs) {
		    EmailUtils.Println(0, "going ahead without preferences");
		}

		mWaitingForPrefs = false;

		ReplayQueuedNetworkEvents();

	}

	private static final void openWithApp(final Object[] argv)
	{
		// The array holds the target application, the data, its MIME type and the file name, which
		// are sent as an IPC message with action mime.
		final IPCRegistryRecord recipient = (IPCRegistryRecord) argv[0];
		final byte[] data = (byte[]) argv[1];
		final String type = (String) argv[2];
		final String name = (String) argv[3];

		/* collect info */
		final IPCMessage message = new IPCMessage();
		message.addItem("action", "mime");
		message.addItem("type", type);
		message.addItem("data", data);
		message.addItem("name", name);
		Registrar.sendMessage(recipient, message, null);
	}

	private final void DeleteFolder(final MailFolder inFolder) {

		final MailFolderView folders = GetFolderView();

		// Deleting a folder with unread mail clears the pending icon first.
		if (inFolder .NumUnread() != 0)
		{
			SetPendingIconState(false);
		}

		final MailTransaction mt = new MailTransaction();

		mt.mCommand = 2;

		final FolderRec rec = new FolderRec();

		rec.mFolder = inFolder.getTitle();

		mt.mArgument = rec;

		// The local folder is removed right after the request is sent, without waiting for the
		// service, and the folder list is marked for saving.
		MailService.send(mt);

		folders.RemoveFolder(rec);

		DataManager.TouchFolders();

	}

	/* Set up the initial field values.
	 */

	private final void initFields() {

		mFirstFolder = null;
		// The sync wait starts true, so no single-folder check is dispatched until restore or the
		// temp ID sync clears it.
		mWaitForSync = true;

		mFullHeaderCallbacks= new Vector();
		mMessagePartCallbacks = new Vector();
		// Both counters start from the current Unix time, so reference numbers differ from those
		// handed out in an earlier run.
		mLastFullHeaderCallback = EmailUtils.GetUnixTime();			// shuffle up the identifiers
		mLastMessagePartCallback = EmailUtils.GetUnixTime();

		mNetworkEventQueue = new Vector();
		mProfileEventQueue = new Vector();
		mWaitingForPrefs = false;

		mPendingDeletes = 0;
		mRequestedSync = false;

	}

}
