/*
 * Runs the contacts application: the constructor restores categories, labels, IM services,
 * settings and contact records from on-device stores while holding sRestoringLock, then creates
 * the browser window and starts the sync object store. Menu and UI commands arrive through
 * receiveEvent and go to Handle* methods. Changes pushed from the service arrive as events -1000
 * to -1007 or as ContactsTransaction objects in networkEvent. Most shared state is static (mMe,
 * mBrowseWindow, sContactsManager, mLabels, mComparator), so static helpers and other classes
 * reach the one running instance. A local edit normally goes to sContactsManager first, then to
 * mObjectStore for sync, and then contactChanged refreshes every view.
 */
package apps.contacts;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.contacts.ContactsManager;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObjectTransaction;
import danger.messaging.IMServices;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Hardware;
import danger.system.Settings;
import danger.text.DangerCollator;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public class Contacts
    extends Application
    implements ContactCommands, Resources, AppResources
{		
	/**
	 * Base name only; the real contacts store name gets a version suffix from buildStoreName, so
	 * version 3 becomes "Contacts:Base_v3".
	 */
	static final String kStr_ContactsDataStoreName = "Contacts:Base";
	/**
	 * Older settings stores, read only by restoreSettings when no settings DB exists; the V2
	 * layout also holds the browse category byte.
	 */
	static final String kStr_SettingsDataStoreName = "Contacts:Settings";
	static final String kStr_SettingsDataStoreName2 = "Contacts:SettingsV2";
	static final String kStr_CategoriesDataStoreName = "Contacts:Categories";
    static final String kStr_LabelsDataStoreName = "Contacts:Labels";
	static final String kStr_IMServicesDataStoreName = "Contacts:IMServices";

	/**
	 * Passed to readSettings when the settings DB already exists.
	 */
	static final int kSettingsVersion = 3;
	static final String kStr_SettingsDBName = "ContactsSettings";

	/**
	 * Keys in the settings DB; saveSettings writes all five, readSettings reads them back, and the
	 * two booleans are stored as 1 or 0.
	 */
	private static final String kStr_KeySortType = "sorttype";
	private static final String kStr_KeySortOrder = "sortorder";
	private static final String kStr_KeyCategory = "category";
	private static final String kStr_KeyShowOnlineStatus = "showonlinestatus";
	private static final String kStr_KeyShowBirthCalendar = "showbirthcalendar";

	/**
	 * Localized pseudo-category and label names; the constructor fills them from app resources
	 * before any window that shows them is built.
	 */
	static String kStrUnlabeled;
	static String kStrAll;
	static String kStrUnfiled;
	static String kStrTrash;
	static String kStrSIM;

	/**
	 * Sort order value passed to the name comparators and saved under the sortorder key.
	 */
	static final int kSortOrder_AtoZ = 0;
	static final int kSortOrder_ZtoA = 1;

	/**
	 * Static so static helpers such as SetLabel, GetLabels and SetContactsLabel can use them
	 * without an instance; the Restore* methods may replace the whole vector.
	 */
	static Vector				mLabels;
	static Vector				mIMServices;
	/**
	 * The single running instance, set first in the constructor; static helpers such as
	 * GetAppString and GotoOrCreateContact go through it.
	 */
	static Contacts			mMe;
	static ContactBrowser		mBrowseWindow;
	static Font				mBoldFont;
	/**
	 * Starts as last name A to Z; the constructor and sort() replace it to match the saved sort
	 * type and order.
	 */
	static Comparator			mComparator = new LastNameComparator(kSortOrder_AtoZ);
	/**
	 * Protocol version reported by the service, capped at 3 by HandleObjectVersionPref.
	 */
	static int				mProtocolVersion = 1;
	/**
	 * True only while sContactsManager.restore() runs inside RestoreContactsFromDataStore.
	 */
	static boolean			mIsRestoringContacts = false;
	static Bitmap				mIcon_Small;
	static Bitmap				mIcon_Large;
	static ContactsManagerImplementation sContactsManager;
	static DangerCollator		sCollator = (DangerCollator)DangerCollator.getInstance(Settings.getLocale(), true);
	
	/**
	 * The constructor holds this lock from the query service registration to the first display of
	 * the browser, so code that synchronizes on it waits until that restore has finished.
	 */
	public static Object		sRestoringLock = new Object();
	
	/**
	 * Passed to mObjectStore.start at the end of the constructor.
	 */
	static final int APP_PROTOCOL_VERSION = 3;

	/**
	 * Negative ids and 0 are pseudo categories; ids from mCategories name user categories. Unfiled
	 * (0) is where new contacts go when the browser shows a pseudo category.
	 */
	static final int kCategory_All = -2;
	static final int kCategory_Unfiled = 0;
	static final int kCategory_Trash = -1;
	static final int kCategory_SIM = -3;
	
	/**
	 * Chooses between FirstNameComparator and LastNameComparator in sort() and in the constructor.
	 */
	static final int kSortType_FirstName = 0;
	static final int kSortType_LastName = 1;

	/**
	 * Command codes carried in ContactsTransaction.mCommand, both in the Send* methods and in the
	 * switch in networkEvent.
	 */
	public static final int EVENT_CONTACT_BASE				= -400;
	public static final int EVENT_CONTACT_UPDATE_LABELS	= -404;
	public static final int EVENT_CONTACT_UPDATE_CATEGORIES	= -406;
	public static final int EVENT_CONTACT_DELETE_CATEGORIES	= -408;
	public static final int EVENT_CONTACT_DELETE_LABELS	= -409;
	public static final int EVENT_CONTACT_EDIT_CATEGORIES	= -410;
	public static final int EVENT_CONTACT_EDIT_LABELS		= -411;
	public static final int EVENT_CONTACT_CREATE_CATEGORIES = -412;
	public static final int EVENT_CONTACT_CREATE_LABELS		= -413;
	public static final int EVENT_CONTACT_UPDATE_IMSERVICES	= -414;

	/**
	 * Fixed once when the class is initialized, from the heap size at that moment; see
	 * ChooseContactCountLimit.
	 */
	public static final int kLimit_ContactCount				= ChooseContactCountLimit();
	/**
	 * Per-contact limits on repeated fields such as phone numbers and e-mail addresses.
	 */
	public static final int kLimit_PhoneNumberCount			= 10;
	public static final int kLimit_EmailCount				= 5;
	public static final int kLimit_IMCount					= 5;
	public static final int kLimit_URLCount					= 3;
	public static final int kLimit_AddressCount				= 3;
	/**
	 * Checked by newCustomIconAllowed against the number of active contacts that use a custom
	 * icon.
	 */
	public static final int kLimit_CustomIconsCount			= 50;

	/**
	 * Length limits for single contact fields.
	 */
	public static final int kLimit_FirstNameLength			= 32;
	public static final int kLimit_LastNameLength			= 32;
	public static final int kLimit_NickNameLength			= 32;
	public static final int kLimit_MiddleNameLength			= 32;
	public static final int kLimit_CompanyLength			= 32;
	public static final int kLimit_JobTitleLength			= 32;
	public static final int kLimit_UserNameLength			= 32;
	public static final int kLimit_TaglineLength			= 32;
	public static final int kLimit_PhoneNumberLength		= 32;
	public static final int kLimit_IMLength					= 32;
	public static final int kLimit_EmailLength				= 40;
	public static final int kLimit_URLLength				= 80;
	public static final int kLimit_StreetLength				= 80;
	public static final int kLimit_CityLength				= 32;
	public static final int kLimit_StateLength				= 32;
	public static final int kLimit_CountryLength			= 32;
	public static final int kLimit_ZipLength				= 10;
	public static final int kLimit_NotesLength				= 250;
	public static final int kLimit_MatchLength				= 50;
	public static final int kLimit_LabelLength				= 12;
	public static final int kLimit_CategoryLength			= 32;
	/**
	 * Largest list length that RestoreIDStringsFromDataStore accepts for labels and categories; a
	 * stored list longer than this is rejected.
	 */
	public static final int kLimit_LabelCount				= 10;
	public static final int kLimit_CategoryCount			= 10;

	/**
	 * Opened or created by RestoreContactsFromDataStore; AddContactToDB and HandleObjectAdd add
	 * records to it.
	 */
	DataStore			mContactsDB;
	/**
	 * Per-instance list of IDString id/name pairs, unlike the static label and IM service lists;
	 * it is replaced by RestoreCategoriesFromDataStore and edited by the network handlers.
	 */
	Vector				mCategories;
	int 				mSortType;
	int 				mSortOrder;
	/**
	 * Category loaded from settings; the constructor and the -23 event apply it to the browser
	 * with changeCategory.
	 */
	int					mBrowseCategory;
	boolean				mShowOnlineStatus;
	boolean				mShowBirthCalendar;

	/**
	 * Set by ResetCallerSafetyCheck after a card is shown for an IPC request, and cleared whenever
	 * the app is suspended.
	 */
	boolean				mReturnToCallerSafe;

	ContactObjectStore	mObjectStore;

	/**
	 * Record currently flagged as the user's own card; only setMyContact and clearMyContact change
	 * it.
	 */
	ContactDataRecord	mMyContact;

	SettingsDB			mSettings;
	
	private SplashScreen	mSplashScreen;
	private	StaticTextBox	mSplashScreenText;

	/**
	 * Only the latest preferences window is tracked; opening the label or category editor hides
	 * the old one and replaces it.
	 */
	PrefsWindow 		mPrefsWindow;

	/**
	 * Result of RestoreContactsFromDataStore; false when no contacts store existed or the restore
	 * failed.
	 */
	boolean				mRestoredContacts;

	boolean				mForceUpdate;

	/**
	 * Registers for IM service IPC, which receiveEvent routes to handleIMServices, and appends
	 * five service entries with ids 1 to 5 and resource names to whatever
	 * RestoreIMServicesFromDataStore loaded.
	 */
	public final void
	launch()
	{
		IMServices.registerListener(this);
		mIMServices.addElement(new IDString(1, getString(151)));
		mIMServices.addElement(new IDString(2, getString(152)));
		mIMServices.addElement(new IDString(3, getString(153)));
		mIMServices.addElement(new IDString(4, getString(159)));
		mIMServices.addElement(new IDString(5, getString(160)));
	}

	/**
	 * Shows the browser again when the app comes back with no window in front, then lets the mini
	 * address list react to the resume.
	 */
	public void
	resume()
	{
		Window frontWindow = getFrontWindow();
		if (frontWindow == null)
		{
			mBrowseWindow.show();
		}

		MiniAddressList.sInstance.onAppResume();
	}

	public void
	suspend()
	{
		// After a suspend, ReturnToCallerSafe reports false until ResetCallerSafetyCheck runs
		// again.
		mReturnToCallerSafe = false;

		MiniAddressList.sInstance.onAppSuspend();
	}
	
	/**
	 * Treats the key as the "new contact" shortcut only when it matches the lowercased shortcut of
	 * item 1 in menu resource 16 and the browser is the front window; any other key or window goes
	 * to the default handling.
	 */
	public boolean
	handleLauncherMenuShortcut(char c)
	{
		Menu m = getResources().getMenu(16);
		MenuItem mi = m.getItemWithID(1);
		if (c == Character.toLowerCase(mi.getShortcut()))
		{
			Window w = WindowManager.getFrontWindow(this);
			if (w instanceof ContactBrowser)
			{
				sendEvent(new Event(this, kEvent_New));
				return true;
			}
		}
		
		return super.handleLauncherMenuShortcut(c);
	}

	/**
	 * Central dispatcher for menu, UI and service events; every case handled here returns true,
	 * and unknown types go to the Application superclass.
	 */
	public boolean
	receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_Retrieve:
			{
				HandleRetrieve();
				return true;
			}
	
			case kEvent_Discard:
			{
				HandleDiscard();
				return true;
			}

			case kEvent_DiscardFromSIM:
			{
				handleDiscardFromSIM();
				return true;
			}

			case kEvent_CopyToDevice:
			{
				handleCopyToDevice();
				return true;
			}

			case kEvent_CopyToSIM:
			{
				mBrowseWindow.handleCopyToSIMEvent(e);
				return true;
			}

			case kEvent_New:
			{
				HandleNewContact();
				return true;
			}

			case kEvent_EmptyTrash:
			{
				// A data value of 1 means the user already confirmed, so the trash is emptied; any
				// other value only shows the warning alert.
				if (e.data == 1)
				{
					HandleEmptyTrash();
				}
				else
				{
					WarnEmptyTrash();
				}
				return true;
			}
	
			case kEvent_AddAndDisplayFromIPC:
			{
				HandleAddAndDisplayFromIPC(e.argument);
				return true;
			}
	
			case kEvent_SortLastAZ:
			{
				HandleSortType(kSortType_LastName, kSortOrder_AtoZ);
				return true;
			}

			case kEvent_SortLastZA:
			{
				HandleSortType(kSortType_LastName, kSortOrder_ZtoA);
				return true;
			}

			case kEvent_SortFirstAZ:
			{
				HandleSortType(kSortType_FirstName, kSortOrder_AtoZ);
				return true;
			}

			case kEvent_SortFirstZA:
			{
				HandleSortType(kSortType_FirstName, kSortOrder_ZtoA);
				return true;
			}

			case kEvent_Category:
			{
				// Saves settings because the change comes from the user picking a category.
				changeCategory(e.data, true);
				return true;
			}

			case kEvent_SettingsCategories:
			{
				HandleSettingsCategories();
				return true;
			}
			
			case kEvent_SettingsLabels:
			{
				HandleSettingsLabels();
				return true;
			}

			case 32854:
			{
				getResources().getScreen(139).show();
				return true;
			}

			case kEvent_MatchTo:
			{
				mBrowseWindow.showMatchField();
				mBrowseWindow.invalidate();
				return true;
			}

			case kEvent_HideMatchView:
			{
				mBrowseWindow.hideMatchField();
				return true;
			}

			case kEvent_SetMyContact:
			{
				// Flags the browser's current selection as the user's card; a null selection
				// clears the card instead.
				setMyContact(mBrowseWindow.currentSelection());
				mBrowseWindow.refreshDisplay();
				return true;
			}
	
			case kEvent_ClearMyContact:
			{
				clearMyContact();	
				mBrowseWindow.refreshDisplay();
				return true;
			}
	
			case kEvent_ViewCard:
			{
				ViewContact();
				return true;
			}
	
			// Sent by the alert button that CheckContactLimit adds: after emptying the trash, the
			// blocked action (for example kEvent_New) is posted again so it can go on.
			case kEvent_EmptyTrashAndContinue:
			{
				HandleEmptyTrash();
				if (e.argument instanceof Event)
					sendEvent((Event)e.argument);
				return true;
			}

			case kEvent_DebugDump:
			{
				HandleDump();
				return true;
			}

	        case kEvent_DebugUpdate:
	        {
				mObjectStore.start(3);
	            
	            return true;
	        }

			case kEvent_Add:
			{
				HandleAddContact((MutableContact)e.argument);
				return true;
			}
			
			// Re-reads the settings and applies them without writing them back (saveSettings
			// false), then re-sorts with the re-read sort type and order.
			case -23:
			{
				restoreSettings();
				changeCategory(mBrowseCategory, false);
				sort();
				return true;
			}

			case -107:
				handleIMServices((IPCMessage)e.argument);
				return true;

			// The events from -1000 to -1007 carry changes pushed from the service; each case
			// casts e.argument to the type its handler expects.
			case -1000:
				HandleObjectVersionPref(e.data);
				return true;
	
			case -1001:
				HandleObjectUpdate((ContactDataRecord)e.argument);
				return true;
	
			case -1002:
				HandleObjectUpdateAll((Vector)e.argument);
				return true;
	
			case -1003:
				HandleObjectDelete((ContactDataRecord)e.argument);
				return true;
	
			case -1004:
				HandleObjectDeleteAll();
				return true;
	
			case -1007:
				HandleObjectSetTrash((ContactDataRecord)e.argument, e.data);
				return true;
	
			case -1006:
				HandleObjectAdd((ContactDataRecord)e.argument);
				return true;
	
			default:
				return super.receiveEvent(e);
		}		
	}

	/**
	 * Hides the preferences window and force-closes a card window in front so the SIM list is
	 * visible, then switches to the SIM category and brings the app forward.
	 */
	void
	viewSIMContacts()
	{
		if (mPrefsWindow != null)
			mPrefsWindow.hide();

		Window frontWindow = getFrontScreenWindow();
		if (frontWindow instanceof CardWindow)
			((CardWindow)frontWindow).forceClose();
		
		changeCategory(kCategory_SIM, true);
		bringToForeground();
	}
	
	/**
	 * Picks the splash text by total count, trash included: 0 uses resource 142, 1 uses 143, more
	 * uses 144; for 5 active and 2 trashed contacts, 144 is formatted with "7". The same text
	 * becomes the chooser folder label.
	 */
	public final void
	renderSplashScreen(View inView, Pen inPen)
	{
		int numContacts = getTotalContactCount();
		String s;

		if (numContacts == 0)
		{
			s = getString(142);
		}
		else if (numContacts == 1)
		{
			s = StringFormat.fromRsrc(143, String.valueOf(numContacts));
		}
		else
		{
			s = StringFormat.fromRsrc(144, String.valueOf(numContacts));
		}

		mSplashScreenText.setText(s);
		setChooserFolderLabel(s);
		
		mSplashScreen.paint(inView, inPen);
	}

	/**
	 * Reads the integer "action" item; one action code only forces a browser redraw, two are only
	 * logged, and any other code is ignored.
	 */
	private final void
	handleIMServices(IPCMessage inEvent)
	{
		int event = inEvent.findInt("action");
		
		switch (event)
		{
			case 1651860601:
				mBrowseWindow.invalidate();
				break;
				
			case 1819240235:
				Monitor.print("IM Service sign on");
				break;
				
			case 1819240237:
				Monitor.print("IM Service sign off");
				break;
		}
	}

	/**
	 * The argument is a two-element array: the contact to add and the IPC request to answer.
	 */
	private final void
	HandleAddAndDisplayFromIPC(Object inArgs)
	{
		Object[] args = (Object[])inArgs;
		MutableContact contact = (MutableContact)args[0];
		IPCIncoming	ipc = (IPCIncoming)args[1];

		// AddContact selects the new contact in the browser, so prepViewContact() below opens a
		// card for that contact.
		AddContact(contact);
		
		CardWindow c = (CardWindow)mMe.prepViewContact();
		if (c != null)
		{
			// The card takes over the IPC and completes it itself; if no card could be built, the
			// request is completed at once so it is not left pending.
			c.SetCallingIPC(ipc);
			c.show();
			bringToForeground();
	
			ResetCallerSafetyCheck();
		}
		else
		{
			Registrar.completeIPC(ipc);
		}
	}

	/**
	 * Caps the service's protocol version at 3: 5 gives 3, 2 stays 2.
	 */
	private final void
	HandleObjectVersionPref(int inVersion)
	{
		if (inVersion > 3)
			mProtocolVersion = 3;
		else
			mProtocolVersion = inVersion;
	}

	private final void
	HandleObjectAdd(ContactDataRecord item)
	{
		// An index of -1 means the record is not yet in the local store, so its bytes are written
		// under its UID and the new store index is kept.
		if (item.getIndex() == -1)
			item.setIndex(mContactsDB.addRecord(item.getRecord().mData, 0, item.mUID));

		item.initializeCaches();
		
		sContactsManager.contactAdded(item);

		// if it's a me-card, push any changes out
		checkForMyVCardConflicts(item);

		contactChanged(true);
		UpdatePrefsWindow();
	}

	/**
	 * The manager applies the service copy of the contact; the me-card check may then clear the
	 * flag on a second card.
	 */
	private final void
	HandleObjectUpdate(ContactDataRecord newItem)
	{
		sContactsManager.contactChangedNetwork(newItem);

		// if it's a me-card, push any changes out
		checkForMyVCardConflicts(newItem);
		
		contactChanged(true);
		UpdatePrefsWindow();
	}

	private final void
	HandleObjectUpdateAll(Vector inContacts)
	{
		// Replaces every contact in the manager at once, then checks each incoming record for a
		// second me-card.
		sContactsManager.replaceAllContacts(inContacts);

		checkForMyVCardConflicts(inContacts);

		contactChanged(true);
		UpdatePrefsWindow();
	}

	/**
	 * Checks every record without stopping early and reports whether any of them had its me flag
	 * cleared.
	 */
	private final boolean
	checkForMyVCardConflicts(Vector inContacts)
	{
		boolean conflictFound = false;
		int size = inContacts.size();
		for (int i = 0; i < size; i++)
		{
			if (checkForMyVCardConflicts((ContactDataRecord)inContacts.get(i)))
				conflictFound = true;
		}
		return conflictFound;
	}

	/**
	 * Keeps one me-card: a non-mine record is ignored, the first mine record is adopted when none
	 * is set, and the current record is left as it is. A different record that also claims to be
	 * mine has its flag cleared, its timestamps touched and its flags saved, and the method
	 * returns true.
	 */
	private final boolean
	checkForMyVCardConflicts(ContactDataRecord newItem)
	{
		if (!newItem.isMine())
			return false;

		ContactDataRecord me = getMyContact();
		if (me == null)
		{
			setMyContact(newItem);
			return false;
		}
		else
		{
			if (me.compareTo(newItem) == 0)
				return false;
		}

		MutableContact contact = getMutableContactFromRecord(newItem);
		System.err.println(new StringBuffer("ZZZ: Clearing IsMine: ").append(contact.getFirstName()).append(' ').append(contact.getLastName()).toString());
		contact.setIsMine(false);
		contact.Touch();
		contact.mDeviceLastMod = Hardware.getDate();
		SaveContactFlags(contact);

		return true;
	}

	static Menu
	getSettingsMenu()
	{
		return mBrowseWindow.getSettingsMenu();
	}

	/**
	 * Removes the contact from the manager and redraws the browser and the preferences window.
	 */
	private final void
	HandleObjectDelete(ContactDataRecord item)
	{
		sContactsManager.contactDeleted(item);

		contactChanged(true);
		mBrowseWindow.invalidate();
		UpdatePrefsWindow();
	}

	private final void
	HandleObjectDeleteAll()
	{
		// Drops every contact from the manager; refreshDisplay rebuilds the browser rather than
		// just redrawing it.
		sContactsManager.deleteAllContacts();

		mBrowseWindow.refreshDisplay();
		UpdatePrefsWindow();
	}

	/**
	 * A data value of 1 moves the contact into the trash; any other value takes it out.
	 */
	private final void
	HandleObjectSetTrash(ContactDataRecord inItem, int inTrash)
	{
		sContactsManager.contactTrashStatusChangedNetwork(inItem, inTrash == 1);

		contactChanged(true);
		UpdatePrefsWindow();
	}

	/**
	 * The object store handles its own sync traffic first; only objects it does not consume are
	 * treated as label and category transactions here.
	 */
	public void
	networkEvent(Object s)
	{
		if (mObjectStore.handleNetworkEvent(s))
			return;

		if (s instanceof ContactsTransaction)
		{
			ContactsTransaction ct = (ContactsTransaction)s;
			int version = ct.mVersion;
			
			try
			{
				SyncObjectTransaction in = (ContactsTransaction)s;
				
				// The stream stays null when the transaction carries no bytes; the command decides
				// which handler reads the stream.
				ObjectInputStream o = null;
				if (in.mBytes != null)
					o = new ObjectInputStream(new ByteArrayInputStream(in.mBytes));

				switch (ct.mCommand)
				{
					case EVENT_CONTACT_UPDATE_LABELS:
						Monitor.print("Received an EVENT_CONTACT_UPDATE_LABELS");
						HandleNetworkUpdateLabels(o, version);
						break;

					case EVENT_CONTACT_UPDATE_CATEGORIES:
						Monitor.print("Received an EVENT_CONTACT_UPDATE_CATEGORIES");
						HandleNetworkUpdateCategories(o, version);
						break;

					case EVENT_CONTACT_DELETE_CATEGORIES:
						Monitor.print("Received an EVENT_CONTACT_DELETE_CATEGORIES");
						HandleNetworkDeleteCategories(o, version);
						break;

					case EVENT_CONTACT_DELETE_LABELS:
						Monitor.print("Received an EVENT_CONTACT_DELETE_LABELS");
						HandleNetworkDeleteLabels(o, version);
						break;

					case EVENT_CONTACT_EDIT_CATEGORIES:
						Monitor.print("Received an EVENT_CONTACT_EDIT_CATEGORIES");
						HandleNetworkEditCategories(o, version);
						break;

					case EVENT_CONTACT_EDIT_LABELS:
						Monitor.print("Received an EVENT_CONTACT_EDIT_LABELS");
						HandleNetworkEditLabels(o, version);
						break;

					case EVENT_CONTACT_CREATE_CATEGORIES:
						Monitor.print("Received an EVENT_CONTACT_CREATE_CATEGORIES");
						HandleNetworkCreateCategories(o, version);
						break;

					case EVENT_CONTACT_CREATE_LABELS:
						Monitor.print("Received an EVENT_CONTACT_CREATE_LABELS");
						HandleNetworkCreateLabels(o, version);
						break;
				}
			}
			catch (Exception e)
			{
				Monitor.print(1, new StringBuffer().append("Contacts.NeworkEvent caught exception: ").append(e).toString(), e);
			}
		}
	}

	/**
	 * Fills a contact object the caller supplies, so one object can be reused across records; a
	 * null record or a failure while reading gives null.
	 */
	final MutableContact
	getMutableContactFromRecord(ContactDataRecord item, MutableContact outContact)
	{
		if (item == null)
			return null;

		try
		{
			outContact.initializeFromDataRecord(item);
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.getMutableContactFromRecord caught exception:").append(t).toString(), t);
			return null;
		}

		return outContact;
	}

	/**
	 * Allocates a new MutableContact for each call; SetContactsLabel reuses one object through the
	 * two-argument overload instead.
	 */
	final MutableContact
	getMutableContactFromRecord(ContactDataRecord item)
	{
		if (item == null)
			return null;

		MutableContact c = new MutableContact();
		return getMutableContactFromRecord(item, c);
	}

	/**
	 * Wire format: an int count, then count pairs of int id and string name; the whole label list
	 * is replaced and persisted.
	 */
	final void
	HandleNetworkUpdateLabels(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		
		mLabels.removeAllElements();
		for (int i = 0; i < count; i++)
			mLabels.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveLabelsToDataStore();
		
		UpdatePrefsWindow();
	}
	
	final void
	HandleNetworkUpdateCategories(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		
		mCategories.removeAllElements();
		for (int i = 0; i < count; i++)
			mCategories.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveCategoriesToDataStore();
		
		UpdatePrefsWindow();
	}
	
	/**
	 * Same count-then-pairs format as the label update, for the IM service list.
	 */
	final void
	HandleNetworkUpdateIMServices(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		
		mIMServices.removeAllElements();
		for (int i = 0; i < count; i++)
			mIMServices.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveIMServicesToDataStore();
	}
	
	/**
	 * The first int, a last-modified value in the other handlers, is read and dropped here; then
	 * an id count and id/name pairs follow, and each matching category is renamed in place.
	 */
	final void
	HandleNetworkEditCategories(ObjectInputStream o, int version) throws IOException
	{
		o.readInt();
		
		int itemCount = mCategories.size();

		int idCount = o.readInt();
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();

			String theString = o.readString();
			int j;
			for (j = 0; j < itemCount; j++)
			{
				IDString item = (IDString)mCategories.elementAt(j);
				if (item.mID == theID)
				{
					item.mString = theString;
					break;
				}
			}

			if (j == itemCount)
				Monitor.print("HandleNetworkEditCategory: we didn't find the edited category, something is screwy");
		}
		
		SaveCategoriesToDataStore();
		
		UpdatePrefsWindow();
	}

	/**
	 * Appends each received id/name pair without checking for ids already present.
	 */
	final void
	HandleNetworkCreateCategories(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		
		for (int i = 0; i < count; i++)
			mCategories.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveCategoriesToDataStore();
		
		UpdatePrefsWindow();
			
		// If we are currently filtering based on a category, we need to update that information
		if (mBrowseWindow.getCategory() != -2)
		{
			mBrowseWindow.mCategoryLabel.setText(GetCategoryDisplayString(mBrowseWindow.getCategory()));
			mBrowseWindow.mMatchGroup.invalidate();
		}
	}

	final void
	HandleNetworkCreateLabels(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		
		for (int i = 0; i < count; i++)
			mLabels.addElement(new IDString(o.readInt(), o.readString()));
		
		SaveLabelsToDataStore();
		
		UpdatePrefsWindow();
	}

	/**
	 * The first int is the service last-modified value, -1 meaning the contacts are left
	 * unchanged; it is followed by an id count and id/name pairs.
	 */
	final void
	HandleNetworkEditLabels(ObjectInputStream o, int version) throws IOException
	{
		int serviceLastMod = o.readInt();
		int itemCount = mLabels.size();

		int idCount = o.readInt();
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();
			String theString = o.readString();
			int j;
			for (j = 0; j < itemCount; j++)
			{
				IDString item = (IDString)mLabels.elementAt(j);
				if (item.mID == theID)
				{
					// Only labels that LabelObject maps to an index have contacts rewritten;
					// contacts store the index, so the name table entry must change with them.
					int labelIndex = LabelObject.GetLabelIndex(item.mString);
					if (labelIndex != -1)
					{
						// don't change contacts unless the edit originated on the service
						if (serviceLastMod != -1)
						{
							// Rewrites active and trashed contacts that use this index, stamping
							// the service timestamp; the device timestamp argument of 0 leaves
							// that field unchanged.
							SetContactsLabel(sContactsManager.getContacts(), item.mString, theString, labelIndex, 0, serviceLastMod);
							SetContactsLabel(sContactsManager.getTrash(), item.mString, theString, labelIndex, 0, serviceLastMod);
						}

						LabelObject.SetLabel(theString, labelIndex);
					}

					item.mString = theString;
					break;
				}
			}

			if (j == itemCount)
				Monitor.print("HandleNetworkEditLabel: we didn't find the edited label, something is screwy");
		}
		
		SaveLabelsToDataStore();
		
		// Contacts may now show a different label name, so all views are refreshed.
		contactChanged(true);
		UpdatePrefsWindow();
	}
	
	/**
	 * Format: service last-modified int, id count, then ids only. Contacts in a deleted category
	 * move to Unfiled through CategoryDeleted.
	 */
	final void
	HandleNetworkDeleteCategories(ObjectInputStream o, int version) throws IOException
	{
		int serviceLastMod = o.readInt();
		
		int itemCount = mCategories.size();
		
		int idCount = o.readInt();
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();
			int j;
			for (j = 0; j < itemCount; j++)
			{
				IDString item = (IDString)mCategories.elementAt(j);
				if (item.mID == theID)
				{
					// don't change contacts unless the edit originated on the service
					if (serviceLastMod != -1)
						CategoryDeleted(theID, 0, serviceLastMod);
					// Removing shifts later entries down, so itemCount is decreased to keep the
					// inner loop inside the shrunken vector.
					mCategories.removeElementAt(j);
					itemCount--;
					break;
				}
			}
		}
		
		SaveCategoriesToDataStore();
		
		UpdatePrefsWindow();
	}

	/**
	 * Deleting a label renames its index to the unlabeled string in the contacts and in
	 * LabelObject, then drops it from mLabels.
	 */
	final void
	HandleNetworkDeleteLabels(ObjectInputStream o, int version) throws IOException
	{
		int serviceLastMod = o.readInt();
		int itemCount = mLabels.size();

		int idCount = o.readInt();
		for (int i = 0; i < idCount; i++)
		{
			int theID = o.readInt();
			int j;
			for (j = 0; j < itemCount; j++)
			{
				IDString item = (IDString)mLabels.elementAt(j);
				if (item.mID == theID)
				{
					int labelIndex = LabelObject.GetLabelIndex(item.mString);
					if (labelIndex != -1)
					{
						// don't change contacts unless the edit originated on the service
						if (serviceLastMod != -1)
						{
							SetContactsLabel(sContactsManager.getContacts(), item.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
							SetContactsLabel(sContactsManager.getTrash(), item.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
						}

						LabelObject.SetLabel(kStrUnlabeled, labelIndex);
					}

					mLabels.removeElementAt(j);
					itemCount--;
					break;
				}
			}
		}

		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

	/**
	 * No-op when the browser already shows this category; saveSettings is false when the value
	 * itself comes from the settings, so nothing is written back.
	 */
	final void
	changeCategory(int category, boolean saveSettings)
	{
		if (mBrowseWindow.mCategory != category)
		{
			mBrowseWindow.setCategory(category);
			if (saveSettings)
				saveSettings();
		}
	}

	/**
	 * Unfiled (0) is not static, so NewContact keeps it as the category of a new contact.
	 */
	public static boolean
	isStaticCategory(int inCategory)
	{
		switch (inCategory)
		{
			case kCategory_All:
			case kCategory_Trash:
			case kCategory_SIM:
				return true;
		}

		return false;
	}

	/**
	 * Hides any earlier preferences window before opening a new one, so only the latest is
	 * tracked.
	 */
	final void
	HandleSettingsLabels()
	{
		if (mPrefsWindow != null)
			mPrefsWindow.hide();

		PrefsWindow newWindow = new PrefsWindow();
		mPrefsWindow = newWindow;
		newWindow.show();
		newWindow.OpenLabelEditor();
	}
	
	final void
	HandleSettingsCategories()
	{
		if (mPrefsWindow != null)
			mPrefsWindow.hide();

		PrefsWindow newWindow = new PrefsWindow();
		mPrefsWindow = newWindow;
		newWindow.show();
		newWindow.OpenCategoryEditor();
	}

	/**
	 * Skips the work when the preferences window was never opened or is hidden.
	 */
	void
	UpdatePrefsWindow()
	{
		if (mPrefsWindow != null && mPrefsWindow.isVisible())
			mPrefsWindow.UpdateDisplay();
	}

	/**
	 * The sound plays even when the trash is empty; the manager and views change only when there
	 * is something to remove.
	 */
	final void
	HandleEmptyTrash()
	{
		int count = sContactsManager.getTrashCount();
		Meta.play(1879048284);
		
		// nothing to do when the trash is already empty
		if (count > 0)
		{
			sContactsManager.trashEmptied();

			contactChanged(true);
			mBrowseWindow.invalidate();
		}
	}

	final void
	WarnEmptyTrash()
	{
		showAlert(113, this);
	}

	/**
	 * Acts only when the selection is in the trash list; the record flag, the manager and the sync
	 * store are updated in that order.
	 */
	final void
	HandleRetrieve()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		if (item != null)
		{
			int index = VectorUtils.eqIndexOf(sContactsManager.getTrash(), item);
			
			if (index != -1)
			{
				item.setIsTrash(false);
				sContactsManager.contactTrashStatusChangedLocal(item, false);
				mObjectStore.retrieveFromTrash(item);
	
				contactChanged(true);

				mBrowseWindow.invalidate();
			}
		}
	}

	/**
	 * Saves the new sort choice before re-sorting so the settings match what is shown.
	 */
	final void
	HandleSortType(int inSortType, int inSortOrder)
	{
		mSortType = inSortType;
		mSortOrder = inSortOrder;
		saveSettings();
		sort();
	}

	final void
	setShowBirthCalendar(boolean inShow)
	{
		mShowBirthCalendar = inShow;
		saveSettings();
		mBrowseWindow.invalidate();
	}

	final boolean
	getShowBirthCalendar()
	{
		return mShowBirthCalendar;
	}

	final void
	setShowOnlineStatus(boolean inShow)
	{
		mShowOnlineStatus = inShow;
		saveSettings();
		mBrowseWindow.invalidate();
	}

	final boolean
	getShowOnlineStatus()
	{
		return mShowOnlineStatus;
	}

	/**
	 * Rebuilds the comparator from mSortType and mSortOrder and has the manager re-sort;
	 * contactChanged(false) then redraws the lists.
	 */
	private final void
	sort()
	{
		if (mSortType == kSortType_FirstName)
			mComparator = new FirstNameComparator(mSortOrder);
		else
			mComparator = new LastNameComparator(mSortOrder);

		sContactsManager.sortChanged();

		contactChanged(false);
		mBrowseWindow.invalidate();
	}

	/**
	 * In the SIM view a new entry goes to the SIM editor with title resource 156 and no
	 * contact-limit check; other views pass through CheckContactLimit with kEvent_New as the
	 * action to post again after emptying the trash.
	 */
	final void
	HandleNewContact()
	{
		// Are we in SIM view?
		if (mBrowseWindow.mCategory == kCategory_SIM)
		{
			// Yes, so bring up the SIM contact editor
			SIMContactEditor editor = SIMContactEditor.create(mBrowseWindow.mExternalPhoneBook, null, mBrowseWindow);
			editor.setTitle(getString(156));
			mBrowseWindow.forwardQueuedEvents(editor);
		}
		else if (CheckContactLimit(new Event(this, kEvent_New), 101))
		{
			NewContact();
		}
	}

	/**
	 * Copies the selected record into a new device card; the copy is put in Unfiled (0) and
	 * touched so it is treated as changed when saved.
	 */
	final void
	handleCopyToDevice()
	{
		ContactDataRecord contactRecord = mBrowseWindow.currentSelection();
		if (contactRecord != null)
		{
			if (CheckContactLimit(new Event(this, kEvent_CopyToDevice), 101))
			{
				CardWindow newCardWindow = NewContact(contactRecord);
				newCardWindow.mContact.mCategoryID = 0;
				newCardWindow.mContact.Touch();
			}
		}
	}
	
	void
	HandleAddContact(MutableContact inContact)
	{
		AddContact(inContact);
	}

	/**
	 * Returns true while active plus trashed contacts stay below the limit; otherwise it shows an
	 * alert and returns false. With limit 1000, 990 active and 10 trashed give total 1000, so
	 * message resource 99 is used (100 when over), wrapped by 104 with an empty-trash button that
	 * carries inCompletionEvent. With 1000 active contacts resource 103 is used and no button is
	 * added, since emptying the trash would not free room.
	 */
	boolean
	CheckContactLimit(Event inCompletionEvent, int inActionStringID)
	{
		int contactCount = sContactsManager.getContactCount();
		int trashCount = sContactsManager.getTrashCount();
		int total = contactCount + trashCount;

		if (total < kLimit_ContactCount)
			return true;

		bringToForeground();

		int i = 0;
		if (total == kLimit_ContactCount)
			i = 1;
		
		String message = StringFormat.fromRsrc(100 - i, String.valueOf(kLimit_ContactCount));
		
		if (contactCount < kLimit_ContactCount)
			message = StringFormat.fromRsrc(104, message, getString(inActionStringID));
		else
			message = StringFormat.fromRsrc(103, message, getString(inActionStringID));

		AlertWindow alert = getAlert(114, this);
		alert.setMessage(message);
		if (contactCount < kLimit_ContactCount)
			alert.addBottomFrameButton(GetAppString(15), kEvent_EmptyTrashAndContinue, 0, inCompletionEvent, (char)0);
		alert.show();

		return false;
	}

	/**
	 * Custom icons are counted over active contacts only: 49 allows another, 50 does not.
	 */
	boolean
	newCustomIconAllowed()
	{
		int iconCount = GetCustomIconsCount();
		return iconCount < kLimit_CustomIconsCount;
	}
	
	void
	showCustomIconLimitWarning()
	{
		String message = StringFormat.fromRsrc(69, Integer.toString(kLimit_CustomIconsCount));
		AlertWindow alert = getAlert(126, this);
		alert.setMessage(message);
		alert.show();
	}

	final CardWindow
	NewContact()
	{
		return NewContact(null);
	}
	
	/**
	 * Pseudo categories such as All, Trash and SIM give Unfiled (0); otherwise the browser's
	 * current category is used.
	 */
	final CardWindow
	NewContact(ContactDataRecord contactRecord)
	{
		int newCategory;
		if (isStaticCategory(mBrowseWindow.mCategory))
			newCategory = 0;
		else
			newCategory = mBrowseWindow.mCategory;
			
		CardWindow newCardWindow = new CardWindow(contactRecord, newCategory);
		newCardWindow.mOriginalContact = null;
		// Events are queued before the window shows; for a blank contact the identity editor opens
		// at once, and events queued by both the card and the browser are forwarded to it.
		newCardWindow.startQueueingEvents();
		newCardWindow.show();
		if (contactRecord == null)
		{
			Window window = newCardWindow.EditIdentity(true);
			newCardWindow.forwardQueuedEvents(window);
			mBrowseWindow.forwardQueuedEvents(window);
		}
		
		return newCardWindow;
	}

	final void
	HandleDiscard()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();

		if (item != null)
		{
			// SIM entries cannot go to the trash; alert 146 is shown instead, and
			// handleDiscardFromSIM deletes them outright.
			if (item.getCategoryID() == kCategory_SIM)
				showAlert(146, this);
			else
			{
				MoveToTrash(item);
				Meta.play(1879048283);
			}
		}
	}
	
	/**
	 * Deletes the selected SIM entry directly, without the trash step.
	 */
	final void
	handleDiscardFromSIM()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();

		if (item != null && item.getCategoryID() == kCategory_SIM)
		{
			DiscardSIMContact(item);
			Meta.play(1879048283);
		}
	}
	
	final void
	ViewContact()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		
		// Currently trying to edit a SIM contact?
		if (item != null && item.getCategoryID() == kCategory_SIM)
		{
			// Yes, so bring up the SIM contact editor
			SIMContactEditor.create(mBrowseWindow.mExternalPhoneBook, item, mBrowseWindow);
		}
		else
		{
			// No, so bring up the regular contact editor
			ScreenWindow window = prepViewContact(item);
			if (window != null)
			{
				window.show();
			}
		}
	}

	final ScreenWindow
	prepViewContact()
	{
		return prepViewContact(mBrowseWindow.currentSelection());
	}

	/**
	 * The conversion only checks that the record can be read; the card itself is built from the
	 * record with category 0.
	 */
	final ScreenWindow
	prepViewContact(ContactDataRecord item)
	{
		MutableContact c = getMutableContactFromRecord(item);
		if (c != null)
		{
			return new CardWindow(item, 0);
		}

		return null;
	}

	/**
	 * Opens an existing contact, or a new card prefilled with the phone number as an unlabeled
	 * entry. Auto-complete is turned off so the card completes inIPC itself, which must not be
	 * null.
	 */
	static void
	GotoOrCreateContact(ContactDataRecord inItem, String inPhoneNumber, IPCIncoming inIPC)
	{
		mMe.bringToForeground();
		if (inItem != null)
			mMe.getMutableContactFromRecord(inItem);
		CardWindow newCardWindow = new CardWindow(inItem, 0);
		newCardWindow.show();
		newCardWindow.SetCallingIPC(inIPC);
		inIPC.setAutoComplete(false);
		if (inItem == null)
		{
			newCardWindow.mContact.AddPhoneNumber(new ContactPhoneRecord(inPhoneNumber, kStrUnlabeled));
			newCardWindow.mContact.Touch();
			newCardWindow.Update();
			newCardWindow.EditIdentity();
		}
	}

	/**
	 * The manager returns the changed record, or null when nothing is to be synced; only a
	 * non-null record goes to the object store.
	 */
	final void
	SaveContact(MutableContact inContact)
	{
		ContactDataRecord changed = sContactsManager.contactChangedLocal(inContact);
		if (changed != null)
			mObjectStore.updateObject(changed);
		contactChanged(false);
	}

	/**
	 * Same path as SaveContact, but the manager is told that only the contact's flags changed.
	 */
	final void
	SaveContactFlags(MutableContact inContact)
	{
		ContactDataRecord changed = sContactsManager.contactFlagsChangedLocal(inContact);
		if (changed != null)
			mObjectStore.updateObject(changed);
		contactChanged(false);
	}

	/**
	 * Sends the whole label list; the transaction's argument carries the vector.
	 */
	void
	SendUpdateLabels()
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_UPDATE_LABELS;
		out.mArgument = mLabels;
		Monitor.print("Sending EVENT_CONTACT_UPDATE_LABELS");
		Service.send(out, true);
	}
	
	void
	SendUpdateCategories()
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_UPDATE_CATEGORIES;
		out.mArgument = mCategories;
		Monitor.print("Sending EVENT_CONTACT_UPDATE_CATEGORIES");
		Service.send(out, true);
	}
	
	/**
	 * Wraps the single label in a one-element array, the list form that the create command
	 * carries.
	 */
	static void
	SendCreateLabel(IDString inLabel)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inLabel;
		out.mCommand = EVENT_CONTACT_CREATE_LABELS;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_CREATE_LABELS");
		Service.send(out, true);
	}

	static void
	SendCreateCategory(IDString inCategory)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inCategory;
		out.mCommand = EVENT_CONTACT_CREATE_CATEGORIES;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_CREATE_CATEGORIES");
		Service.send(out, true);
	}
	
	/**
	 * mData carries the device last-modified value with the edited label.
	 */
	static void
	SendEditLabel(IDString inLabel, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inLabel;
		out.mCommand = EVENT_CONTACT_EDIT_LABELS;
		out.mArgument = list;
		out.mData = inLastMod;
		Monitor.print("Sending EVENT_CONTACT_EDIT_LABELS");
		Service.send(out, true);
	}

	static void
	SendEditCategory(IDString inCategory, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		IDString[] list = new IDString[1];
		list[0] = inCategory;
		out.mCommand = EVENT_CONTACT_EDIT_CATEGORIES;
		out.mArgument = list;
		out.mData = inLastMod;
		Monitor.print("Sending EVENT_CONTACT_EDIT_CATEGORIES");
		Service.send(out, true);
	}
	
	/**
	 * Deletes are sent by id only, one id per transaction, with the last-modified value in mData.
	 */
	static void
	SendDeleteCategories(int inID, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_DELETE_CATEGORIES;
		out.mData = inLastMod;
		int[] list = new int[1];
		list[0] = inID;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_DELETE_CATEGORIES");
		Service.send(out, true);
	}
	
	static void
	SendDeleteLabels(int inID, int inLastMod)
	{
		ContactsTransaction out = new ContactsTransaction();
		out.mCommand = EVENT_CONTACT_DELETE_LABELS;
		out.mData = inLastMod;
		int[] list = new int[1];
		list[0] = inID;
		out.mArgument = list;
		Monitor.print("Sending EVENT_CONTACT_DELETE_LABELS");
		Service.send(out, true);
	}
	
	/**
	 * Debug dump of the selected record; any exception is logged.
	 */
	void
	HandleDump()
	{
		ContactDataRecord item = mBrowseWindow.currentSelection();
		try
		{
			item.dump();
		}
		catch (Exception e)
		{
			Monitor.print(1, new StringBuffer().append("TestContactReadWrite caught exception: ").append(e).toString(), e);
		}
	}

	/**
	 * Order: write the record, add it to the manager, refresh the views, select it, then queue it
	 * for sync.
	 */
	final ContactDataRecord
	AddContact(MutableContact contact)
	{
		ContactDataRecord item = AddContactToDB(contact);

		sContactsManager.contactAdded(item);

		contactChanged(false);
		mBrowseWindow.selectContact(item.mUID);

		mObjectStore.addAndUpdateObject(item);
		return item;
	}

	/**
	 * Same as AddContact but the record is not sent to the object store; failures are logged and
	 * null is returned.
	 */
	final ContactDataRecord
	AddSIMContact(MutableContact contact)
	{
		try
		{
			ContactDataRecord record = AddContactToDB(contact);
	
			sContactsManager.contactAdded(record);
	
			contactChanged(false);
			mBrowseWindow.selectContact(record.mUID);

			return record;
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.AddSIMContact caught exception: ").append(t).toString(), t);
		}

		return null;
	}

	/**
	 * For a record already built elsewhere: only the manager and the browser are updated.
	 */
	final void
	AddSIMContact(ContactDataRecord record)
	{
		try
		{
			sContactsManager.contactAdded(record);

			contactChanged(false);
			mBrowseWindow.selectContact(record.mUID);
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.AddSIMContact caught exception: ").append(t).toString(), t);
		}
	}

	/**
	 * Removes the SIM entry from the manager, the SIM phone book and the browser list.
	 */
	public final void
	DiscardSIMContact(ContactDataRecord contact)
	{
		sContactsManager.contactDeleted(contact);
		mBrowseWindow.mExternalPhoneBook.removeContact(contact);
		mBrowseWindow.contactRemoved(contact);
	}

	public final void
	RemoveAllSIMContacts()
	{
		sContactsManager.deleteAllSIMContacts();

		contactChanged(true);
		mBrowseWindow.invalidate();
	}

	/**
	 * Serializes the contact, appends it to the contacts store and wraps the new store index; any
	 * failure is logged and gives null.
	 */
	private final ContactDataRecord
	AddContactToDB(MutableContact inContact)
	{
		try
		{
			DataRecord dr = inContact.WriteDataRecord();

			int i = mContactsDB.addRecord(dr.mData);

			return new ContactDataRecord(i);
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.AddContactToDB caught exception: ").append(t).toString(), t);
		}

		return null;
	}
	
	/**
	 * Acts only on records in the active list; the record is flagged, the manager updated and
	 * removed from both lists on screen, then the move is queued for sync.
	 */
	final void
	MoveToTrash(ContactDataRecord item)
	{
		int i = VectorUtils.eqIndexOf(sContactsManager.getContacts(), item);
		
		if (i != -1)
		{
			item.setIsTrash(true);
			sContactsManager.contactTrashStatusChangedLocal(item, true);

			mBrowseWindow.contactRemoved(item);
			MiniAddressList.contactRemoved(item);

			mObjectStore.moveToTrash(item);
		}
	}

	static int
	getContactCount()
	{
		return sContactsManager.getContactCount();
	}

	static int
	getTrashContactCount()
	{
		return sContactsManager.getTrashCount();
	}

	/**
	 * Active plus trashed contacts, the same total that CheckContactLimit compares against the
	 * limit.
	 */
	static int
	getTotalContactCount()
	{
		return sContactsManager.getContactCount() + sContactsManager.getTrashCount();
	}

	static int
	getSIMContactCount()
	{
		return sContactsManager.getSIMContactCount();
	}

	static Vector
	GetCategories()
	{
		return mMe.mCategories;
	}

	/**
	 * Index 0 counts Unfiled, and index i+1 counts mCategories entry i. With categories A (id 5)
	 * and B (id 7) and active contacts in 5, 5, 0 and 9, the result is [1, 2, 0]: id 9 matches no
	 * entry, so it is counted as Unfiled with id 0. Trashed contacts are not counted, and with no
	 * categories the result is {0}.
	 */
	static int[]
	GetCategoryCounts()
	{
		Vector cats = mMe.mCategories;
		Vector contacts = sContactsManager.getContacts();
		int   catCount;
		int[] counts;
		
		catCount = cats.size();
		if (catCount > 0)
		{
		    counts = new int[catCount+1];
	
			int itemCount = contacts.size();
			for (int j = 0; j < itemCount; j++)
			{
				ContactDataRecord item = (ContactDataRecord)contacts.elementAt(j);

				int i;
				for (i = 0; i < catCount; i++)
				{
					IDString cat = (IDString)cats.elementAt(i);
					if (cat.mID == item.mCategory)
					{
						counts[i+1]++;
						break;
					}
				}
				
				// This is the number of contacts with Unfiled category
				if (i == catCount)
					counts[0]++;
			}
		}
		else
		{
		    counts = new int[1];
			counts[0] = 0;
		}

		return counts;
	}

	/**
	 * Pseudo categories map to the localized strings; user categories go through the category
	 * translation map, and an unknown id gives null.
	 */
	static String
	GetCategoryDisplayString(int inCategory)
	{
		switch (inCategory)
		{
			case kCategory_All:
				return kStrAll;
			case kCategory_Unfiled:
				return kStrUnfiled;
			case kCategory_Trash:
				return kStrTrash;
			case kCategory_SIM:
				return kStrSIM;
			default:
				Vector vec = Contacts.GetCategories();
				int count = vec.size();
				for (int i = 0; i < count; i++)
				{
					IDString item = (IDString)vec.elementAt(i);
					if (item.mID == inCategory)
						return TranslationMap.getTranslation(TranslationMap.sCategories, item.mString);
				}
		}

		return null;
	}
	
	static void
	CategoryNameChanged(int inID)
	{
		if (mBrowseWindow.mCategory == inID)
			mBrowseWindow.updateCategoryName(inID);
	}

	/**
	 * Moves every active and trashed contact in the deleted category to Unfiled (0), and switches
	 * the browser to All if it was showing that category.
	 */
	static void
	CategoryDeleted(int inID, int inDeviceLastMod, int inServiceLastMod)
	{
		Contacts me = mMe;

		me.SetContactsCategory(sContactsManager.getContacts(), inID, 0, inDeviceLastMod, inServiceLastMod);
		me.SetContactsCategory(sContactsManager.getTrash(), inID, 0, inDeviceLastMod, inServiceLastMod);
		
		if (mBrowseWindow.mCategory == inID)
			me.changeCategory(Contacts.kCategory_All, true);
	}
	
	/**
	 * Changes the record's category in place, then saves a contact copy through the manager; a
	 * last-modified argument of 0 leaves that timestamp unchanged.
	 */
	final void
	SetContactsCategory(Vector inContactsVector, int inOldCategory, int inNewCategory, int inDeviceLastMod, int inServiceLastMod)
	{
		int count = inContactsVector.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord contactDataRecord = (ContactDataRecord)inContactsVector.elementAt(i);
			if (contactDataRecord.mCategory == inOldCategory)
			{
				contactDataRecord.mCategory = inNewCategory;
				MutableContact mutableContact = getMutableContactFromRecord(contactDataRecord);

				if (mutableContact != null)
				{
					mutableContact.mCategoryID = inNewCategory;
					if (inDeviceLastMod != 0)
					{
						mutableContact.mDeviceLastMod = inDeviceLastMod;
						contactDataRecord.mDeviceLastMod = inDeviceLastMod;
					}
					
					if (inServiceLastMod != 0)
					{
						mutableContact.mServiceLastMod = inServiceLastMod;
						contactDataRecord.mServiceLastMod = inServiceLastMod;
					}

					sContactsManager.contactChangedLocal(mutableContact);
				}
			}
		}
	}

	/**
	 * Renames a label for every contact that uses its LabelObject index, stamping the device
	 * timestamp, then sets the new name in LabelObject and in the IDString.
	 */
	static void
	SetLabel(IDString inLabel, String inNewLabelName, int inLastMod)
	{
		Monitor.print(new StringBuffer().append("SetLabel(").append(inLabel.mString).append(')').toString());
		String oldLabel = inLabel.mString;
		int labelIndex = LabelObject.GetLabelIndex(oldLabel);
		if (labelIndex != -1)
		{
			SetContactsLabel(sContactsManager.getContacts(), oldLabel, inNewLabelName, labelIndex, inLastMod, 0);
			SetContactsLabel(sContactsManager.getTrash(), oldLabel, inNewLabelName, labelIndex, inLastMod, 0);
			LabelObject.SetLabel(inNewLabelName, labelIndex);
		}
		inLabel.mString = inNewLabelName;
	}

	/**
	 * Contacts that used the deleted label are rewritten with the unlabeled name before the
	 * LabelObject slot is renamed.
	 */
	static void
	LabelDeleted(IDString inLabel, int inDeviceLastMod)
	{
		Monitor.print(new StringBuffer().append("LabelDeleted(").append(inLabel.mString).append(')').toString());
		int labelIndex = LabelObject.GetLabelIndex(inLabel.mString);
		if (labelIndex != -1)
		{
			SetContactsLabel(sContactsManager.getContacts(), inLabel.mString, kStrUnlabeled, labelIndex, inDeviceLastMod, 0);
			SetContactsLabel(sContactsManager.getTrash(), inLabel.mString, kStrUnlabeled, labelIndex, inDeviceLastMod, 0);
			LabelObject.SetLabel(kStrUnlabeled, labelIndex);
		}
	}

	/**
	 * Contacts store a label index, not a name. A contact is rewritten only if any phone, e-mail,
	 * IM, URL or address entry uses the index; the search stops at the first hit, and one
	 * MutableContact is reused for every record.
	 */
	static void
	SetContactsLabel(Vector inContactsVector, String inOldLabel, String inNewLabel, int inLabelIndex, int inDeviceLastMod, int inServiceLastMod)
	{
		MutableContact mutableContact = new MutableContact();
		Contacts me = Contacts.mMe;

		int contactCount = inContactsVector.size();
		for (int i = 0; i < contactCount; i++)
		{
			ContactDataRecord contactDataRecord = (ContactDataRecord)inContactsVector.elementAt(i);
			if (contactDataRecord != null)
			{
				mutableContact.initializeFromDataRecord(contactDataRecord);

				boolean isChanged = false;

				int count = mutableContact.getPhoneCount();
				int j;
				for (j = 0; j < count; j++)
				{
					if (mutableContact.mPhoneNumbers[j].mLabelIndex == inLabelIndex)
					{
						isChanged = true;
						break;
					}
				}
				
				if (j == count)
				{
					count = mutableContact.getEmailCount();
					for (j = 0; j < count; j++)
					{
						if (mutableContact.mEmailAddresses[j].mLabelIndex == inLabelIndex)
						{
							isChanged = true;
							break;
						}
					}

					if (j == count)
					{
						count = mutableContact.getIMCount();
						for (j = 0; j < count; j++)
						{
							if (mutableContact.mIMAccounts[j].mLabelIndex == inLabelIndex)
							{
								isChanged = true;
								break;
							}
						}

						if (j == count)
						{
							count = mutableContact.getURLCount();
							for (j = 0; j < count; j++)
							{
								if (mutableContact.mURLs[j].mLabelIndex == inLabelIndex)
								{
									isChanged = true;
									break;
								}
							}

							if (j == count)
							{
								count = mutableContact.getAddressCount();
								for (j = 0; j < count; j++)
								{
									if (mutableContact.mStreetAddresses[j].mLabelIndex == inLabelIndex)
									{
										isChanged = true;
										break;
									}
								}
							}
						}
					}
				}

				if (isChanged)
				{
					if (inDeviceLastMod != 0)
					{
						mutableContact.mDeviceLastMod = inDeviceLastMod;
						contactDataRecord.mDeviceLastMod = inDeviceLastMod;
					}
	
					if (inServiceLastMod != 0)
					{
						mutableContact.mServiceLastMod = inServiceLastMod;
						contactDataRecord.mServiceLastMod = inServiceLastMod;
					}
					
					// The shared slot briefly holds the new name while the contact is saved, then
					// is put back; callers set the final name after every contact has been saved.
					LabelObject.SetLabel(inNewLabel, inLabelIndex);
					sContactsManager.contactChangedLocal(mutableContact);
					LabelObject.SetLabel(inOldLabel, inLabelIndex);
				}
			}
		}
	}

	final static Vector
	GetLabels()
	{ 
		return mLabels;
	}
	
	final static Vector
	GetIMServices()
	{
		return mIMServices;
	}

	/**
	 * Asks the registered "telephone" handler to dial; no reply handler is passed.
	 */
	static void
	InitiatePhoneCall(String phoneNumber)
	{
		IPCMessage message = new IPCMessage();
		message.addItem("action", "dial");
		message.addItem("number", phoneNumber);
		Registrar.sendMessage("telephone", message, null);
	}

	/**
	 * URL failures are only logged.
	 */
	static void
	GotoURL(String inURL)
	{
		try
		{
			Monitor.print(new StringBuffer().append("GotoURL: ").append(inURL).toString());
			URL.gotoURL(inURL);
		}
		catch (URLException e)
		{
			Monitor.print(new StringBuffer().append("Exception in GotoURL: ").append(e).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Empties the unversioned and older stores first, then opens the version 3 store. When it is
	 * missing, an empty store is created and false returned, so nothing is restored.
	 */
	final boolean
	RestoreContactsFromDataStore()
	{
		boolean		result = false;

		String storeName = buildStoreName(3);
		emptyOldStores(3);

		DataStore	store = DataStore.findDataStore(storeName);
		if (store == null)
		{
			Monitor.print(new StringBuffer().append("couldn't find Contacts datastore ").append(storeName).toString());
			mContactsDB = DataStore.createDataStore(storeName, false, false);
			return false;
		}

		mContactsDB = store;

		mIsRestoringContacts = true;
		result = sContactsManager.restore();
		mIsRestoringContacts = false;
		
		return result;
	}

	/**
	 * Example: 3 gives "Contacts:Base_v3".
	 */
	private static final String
	buildStoreName(int version)
	{
		return new StringBuffer().append(kStr_ContactsDataStoreName).append("_v").append(version).toString();
	}

	/**
	 * For version 3 it clears "Contacts:Base" and the _v0, _v1 and _v2 stores; records are removed
	 * but the stores themselves stay.
	 */
	private final void
	emptyOldStores(int version)
	{
		DataStore store;

		// clear the unversioned store and every older versioned one
		store = DataStore.findDataStore(kStr_ContactsDataStoreName);
		if (store != null)
			store.removeAllRecords();
		
		for (int i = 0; i < version; i++)
		{
			String name = buildStoreName(i);
			store = DataStore.findDataStore(name);
			if (store != null)
				store.removeAllRecords();
		}
	}

	/**
	 * Creates the store on first save; the list is written as one record.
	 */
	final void
	SaveCategoriesToDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_CategoriesDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_CategoriesDataStoreName, false, false);
		if (store != null)
			SaveIDStringsToDataStore(mCategories, store);
	}

	/**
	 * Keeps the current list when the store is missing, empty, unreadable or over
	 * kLimit_CategoryCount.
	 */
	final void
	RestoreCategoriesFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_CategoriesDataStoreName);
		if (store != null)
		{
			@SuppressWarnings("unchecked")
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_CategoryCount);
			if (v != null)
				mCategories = v;
		}
	}

	final void
	SaveLabelsToDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_LabelsDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_LabelsDataStoreName, false, false);
		if (store != null)
			SaveIDStringsToDataStore(mLabels, store);
	}

	final void
	RestoreLabelsFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_LabelsDataStoreName);
		if (store != null)
		{
			@SuppressWarnings("unchecked")
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_LabelCount);
			if (v != null)
				mLabels = v;
		}
	}

	final void
	SaveIMServicesToDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_IMServicesDataStoreName);
		if (store == null)
			store = DataStore.createDataStore(kStr_IMServicesDataStoreName, false, false);
		if (store != null)
			SaveIDStringsToDataStore(mIMServices, store);
	}
	
	final void
	RestoreIMServicesFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_IMServicesDataStoreName);
		if (store != null)
		{
			@SuppressWarnings("unchecked")
			Vector v = RestoreIDStringsFromDataStore(store, kLimit_CategoryCount);
			if (v != null)
				mIMServices = v;
		}
	}

	/**
	 * Record layout: an int count, then count pairs of int id and string name, the same layout the
	 * network update handlers read; earlier records are removed first so the store holds one
	 * record.
	 */
	final void
	SaveIDStringsToDataStore(Vector inIDStrings, DataStore inStore)
	{
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(s);

		inStore.removeAllRecords();

		int count = inIDStrings.size();
		try
		{
			o.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				IDString ids = (IDString)inIDStrings.elementAt(i);
				o.writeInt(ids.mID);
				o.writeString(ids.mString);
			}

			inStore.addRecord(s.toByteArray());
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.SaveIDStringsToDataStore caught exception: ").append(t).toString(), t);
		}
	}
	
	/**
	 * Reads record 0 and returns null when it is missing or empty, holds more than inMax entries
	 * (11 categories against a limit of 10), or cannot be parsed.
	 */
	@SuppressWarnings("unchecked")
	final Vector
	RestoreIDStringsFromDataStore(DataStore inStore, int inMax)
	{
		byte[] data = inStore.getRecordData(0);
		if (data != null && data.length != 0)
		{
			try
			{
				Vector idList = new Vector();
				ByteArrayInputStream s = new ByteArrayInputStream(data);
				ObjectInputStream o = new ObjectInputStream(s);
				
				int count = o.readInt();
				if (count > inMax)
					return null;
				for (int i = 0; i < count; i++)
					idList.addElement(new IDString(o.readInt(), o.readString()));
				
				return idList;
			}
			catch (Exception e)
			{
				// Couldn't read set of IDStrings
			}
		}
		
		return null;
	}

	/**
	 * The category comes from the browser window, not mBrowseCategory, so mSettings and
	 * mBrowseWindow must exist; any exception is logged.
	 */
	final void
	saveSettings()
	{
		try
		{
			mSettings.setIntValue(kStr_KeySortType, mSortType, false);
			mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, false);
			mSettings.setIntValue(kStr_KeyCategory, mBrowseWindow.getCategory(), false);
			mSettings.setIntValue(kStr_KeyShowOnlineStatus, mShowOnlineStatus ? 1 : 0, false);
			mSettings.setIntValue(kStr_KeyShowBirthCalendar, mShowBirthCalendar ? 1 : 0, false);
		}
		catch (Throwable t)
		{
			Monitor.print(1, new StringBuffer().append("Contacts.saveSettings caught exception: ").append(t).toString(), t);
		}
	}

	/**
	 * A key that is not set throws and stops the reads, so fields before it keep the values just
	 * read and later ones keep their earlier values, such as the initFields defaults.
	 */
	final void
	readSettings(int version)
	{
		// READ THESE, USING DEFAULT IF THEY'RE NOT SET IN THE DB
		try
		{
			mSortType = mSettings.getIntValue(kStr_KeySortType);
			mSortOrder = mSettings.getIntValue(kStr_KeySortOrder);
			mBrowseCategory = mSettings.getIntValue(kStr_KeyCategory);
			mShowOnlineStatus = mSettings.getIntValue(kStr_KeyShowOnlineStatus) == 1 ? true : false;
			mShowBirthCalendar = mSettings.getIntValue(kStr_KeyShowBirthCalendar) == 1 ? true : false;
		}
		catch (SettingsDBException e)
		{
		}
	}

	/**
	 * The DB's existence is checked before the SettingsDB is constructed, which decides between
	 * reading it and migrating. With no DB, the V2 store is preferred over V1; with neither, the
	 * current field values remain.
	 */
	final void
	restoreSettings()
	{
		boolean usingDB = SettingsDB.findDB(kStr_SettingsDBName);

		if (mSettings == null)
		{
			mSettings = new SettingsDB(kStr_SettingsDBName, true);
			mSettings.setAutoSyncNotifyee(this);
		}

		if (usingDB)
		{
			// the settings DB already exists, read from it
			readSettings(kSettingsVersion);
			return;
		}

		DataStore store = DataStore.findDataStore(kStr_SettingsDataStoreName2);
		if (store != null)
			migrateSettingsFromDataStore(store, 2);
		else
		{
			store = DataStore.findDataStore(kStr_SettingsDataStoreName);
			if (store != null)
				migrateSettingsFromDataStore(store, 1);
		}
	}

	/**
	 * Old layout: byte 0 sort type, byte 1 sort order and, from version 2 on, byte 2 category.
	 * Clearing the store after saving to the settings DB makes the migration happen once.
	 */
	final void
	migrateSettingsFromDataStore(DataStore store, int version)
	{
		byte[] data = store.getRecordData(0);
		if (data != null && data.length != 0)
		{
			try
			{
				ByteArrayInputStream s = new ByteArrayInputStream(data);
				mSortType = s.read();
				mSortOrder = s.read();
				if (version > 1)
				{
					mBrowseCategory = s.read();
					// Categories are stored as one unsigned byte, so values with the high bit set
					// are made negative: 0xFE (254) gives -2 (All) and 0xFD gives -3 (SIM).
					if ((mBrowseCategory & 0x80) != 0)
						mBrowseCategory = mBrowseCategory - 0x100;
				}
				
				store.removeAllRecords();
				saveSettings();
			}
			catch (Throwable t)
			{
				Monitor.print(1, new StringBuffer().append("Contacts.migrateSettingsFromDataStore caught exception:").append(t).toString(), t);
			}
		}
	}

	/**
	 * A negative icon id marks a custom icon; only active contacts are counted.
	 */
	static int
	GetCustomIconsCount()
	{
		int iconCount = 0;
		Vector contacts = sContactsManager.getContacts();
		int count = contacts.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord c = (ContactDataRecord)contacts.elementAt(i);
			if (c.getIcon() < 0)
				iconCount++;
		}
		
		return iconCount;
	}
	
	static int
	GetIconCount()
	{
		return IconGallery.getIconCount(0, 1);
	}

	/**
	 * Falls back to the generic contact icon when the gallery has no icon for the id.
	 */
	static Bitmap
	GetIcon(int inIconID)
	{
		Bitmap icon = IconGallery.getIcon(0, 1, inIconID);
		if (icon == null)
			return IconGallery.getGenericContactIcon(1);
		else
			return icon;
	}
	
	/**
	 * Crops the centred square and scales it to iconSize by iconSize: a 640x480 photo gives left
	 * 80, a crop from 80 to 560 across and 0 to 480 down, then the 480x480 square is scaled.
	 */
	static Bitmap
	CreateIconFromPhoto(Bitmap photo, int iconSize)
	{
		int width = photo.getWidth();
		int height = photo.getHeight();
		
		// Identify the region of interest, described in clipRect
		Rect clipRect = new Rect();
		if (width > height)
		{
			clipRect.left = (width - height) / 2;
			clipRect.top = 0;
			clipRect.right = clipRect.left + height;
			clipRect.bottom = clipRect.top + height; 
		}
		else if (height >= width)
		{
			clipRect.left = 0;
			clipRect.top = (height - width) / 2;
			clipRect.right = clipRect.left + width;
			clipRect.bottom = clipRect.top + width; 
		}

		// Now, copy the clip region from the photo into our clippedBitmap
		Bitmap clippedBitmap = new Bitmap(clipRect.getWidth(), clipRect.getHeight());
		Bitmap.copyBits(clippedBitmap, new Rect(0, 0, clippedBitmap.getWidth(), clippedBitmap.getHeight()), photo, clipRect);

		// Do the actual scaling
		Bitmap icon = new Bitmap(iconSize, iconSize);
		icon.copyScaled(clippedBitmap);
		
		return icon;
	}
	
	/**
	 * The work buffer is width times height plus 1000 bytes (11000 for 100x100); the encoder at
	 * quality 75 returns the used length, and the result is trimmed to it.
	 */
	static byte[]
	convertToJPEG(Bitmap in)
	{
		byte[] tmp = new byte[in.getWidth() * in.getHeight() + 1000];
		int len = danger.ui.ImageCodec.encodeJPEG(in, tmp, 75);
		byte[] out = new byte[len];
		System.arraycopy(tmp, 0, out, 0, len);
		return out;
	}

	static String
	GetAppString(int inID)
	{
		return mMe.getString(inID);
	}

	/**
	 * Diagnostic only: logs a mismatch between the manager's total and the store record count,
	 * then checks each active and trashed record.
	 */
	void
	ValidateContacts()
	{
		DataStore	store;

		store = mContactsDB;
		
		Monitor.print("Validating Contacts DataStore");
		
		if (getTotalContactCount() != store.getRecordCount())
		{
			Monitor.print(new StringBuffer().append("ValidateContacts: contact counts don't match! (").append(getTotalContactCount()).append(" != ").append(store.getRecordCount()).append(')').toString());
		}
		
		ValidateContacts(sContactsManager.getContacts(), store);
		ValidateContacts(sContactsManager.getTrash(), store);
	}
	
	/**
	 * Compares each record's cached UID and timestamps with the values its getters return, and
	 * logs any difference.
	 */
	void
	ValidateContacts(Vector inContacts, DataStore inStore)
	{
		int count = inContacts.size();
		for (int i = 0; i < count; i++)
		{
			ContactDataRecord item = (ContactDataRecord)inContacts.elementAt(i);
			
			int uid = item.getUID();
			int dlm = item.getDeviceLastModified();
			int slm = item.getServiceLastModified();
			
			Monitor.print(new StringBuffer().append(" Contact mUID=").append(item.mUID).append("\tUID()=").append(uid).append("\tmDLM=").append(item.mDeviceLastMod).append("\tDLM()=").append(dlm).append("\tmSLM=").append(item.mServiceLastMod).append("\tSLM()=").append(slm).toString());

			if (item.mUID != uid) Monitor.print(new StringBuffer().append("Contact #").append(i).append(" UIDs don't match!").toString());
			if (item.mDeviceLastMod != dlm) Monitor.print(new StringBuffer().append("Contact #").append(i).append(" DLMs don't match!").toString());
			if (item.mServiceLastMod != slm) Monitor.print(new StringBuffer().append("Contact #").append(i).append(" SLMs don't match!").toString());
		}
	}
	
	/**
	 * Refreshes the launcher preview, the browser and the mini address list.
	 */
	void
	contactChanged(boolean changeFromService)
	{
		updatePreviewScreen();
		mBrowseWindow.contactChanged();
		MiniAddressList.contactChanged();
	}

	public final void
	ResetCallerSafetyCheck()
	{
		mReturnToCallerSafe = true;
	}

	public final boolean
	ReturnToCallerSafe()
	{
		return mReturnToCallerSafe;
	}
	
	/**
	 * totalMemory is the heap size at the moment of the call, and the comparison is strict, so
	 * exactly 16 MiB still gives 1000.
	 */
	public static final int
	ChooseContactCountLimit()
	{
		// 2000 contacts when the runtime reports more than 16MB, 1000 otherwise
		long heap_size = Runtime.getRuntime().totalMemory();
		int max;

		if (heap_size > 16777216L)
			max = 2000;
		else
			max = 1000;

		return max;
	}

	/**
	 * Sends the vCard as a UTF-8 attachment named after the display name plus ".vcf", with type
	 * text/directory; any failure is ignored.
	 */
	static final void
	MailVCard(ContactDataRecord inContact)
	{
		MutableContact c = mMe.getMutableContactFromRecord(inContact);

		String[] attachmentNames = new String[1];
		String[] mimeTypes = new String[1];

		try
		{
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send");
			attachmentNames[0] = new StringBuffer().append(inContact.getDisplayNameFirst()).append(".vcf").toString();
			mimeTypes[0] = "text/directory";
			message.addItem("attachment_name", attachmentNames);
			message.addItem("attachment_type", mimeTypes);
			message.addItem("attachment0", c.toVCard().getBytes("utf-8"));
			Registrar.sendMessage("Email", message, null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Passes the vCard text and file name to the SMS handler; failures are ignored.
	 */
	static final void
	SMSVCard(ContactDataRecord inContact)
	{
		MutableContact c = mMe.getMutableContactFromRecord(inContact);
		try
		{		
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send-vcard");
			message.addItem("vcard", c.toVCard());
			message.addItem("vcard_name", new StringBuffer().append(inContact.getDisplayNameFirst()).append(".vcf").toString());
			Registrar.sendMessage("SMS", message, null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same message as SMSVCard, sent to the Bluetooth handler.
	 */
	static final void
	BeamVCard(ContactDataRecord inContact)
	{
		MutableContact c = mMe.getMutableContactFromRecord(inContact);
		try
		{
			IPCMessage message = new IPCMessage();
			message.addItem("action", "send-vcard");
			message.addItem("vcard", c.toVCard());
			message.addItem("vcard_name", new StringBuffer().append(inContact.getDisplayNameFirst()).append(".vcf").toString());
			Registrar.sendMessage("Bluetooth", message, null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears the flag on the stored contact, stamps it and saves it for sync before forgetting the
	 * record.
	 */
	final void
	clearMyContact()
	{
		if (mMyContact != null)
		{
			MutableContact me = getMutableContactFromRecord(mMyContact);
			me.setIsMine(false);
			me.mDeviceLastMod = Hardware.getDate();
			me.Touch();
			SaveContact(me);
			mMyContact = null;
		}
	}

	/**
	 * Null clears the card and the current record returns early; otherwise the old card is cleared
	 * first. The new record is saved only if it is not already flagged mine, as with records
	 * adopted in checkForMyVCardConflicts.
	 */
	final void
	setMyContact(ContactDataRecord newMyContact)
	{
		if (newMyContact == null)
		{
			clearMyContact();
		}
		else
		{
			if (mMyContact != null)
			{
				// same record as the current one, nothing to change
				if (mMyContact.compareTo(newMyContact) == 0)
					return;
			}

			clearMyContact();

			mMyContact = newMyContact;

			if (newMyContact.isMine() == false)
			{
				MutableContact newMe = getMutableContactFromRecord(newMyContact);
				newMe.setIsMine(true);
				newMe.Touch();
				newMe.mDeviceLastMod = Hardware.getDate();

				SaveContact(newMe);
			}
		}
	}

	final ContactDataRecord
	getMyContact()
	{
		return mMyContact;
	}
	
	/**
	 * Caches the resolved classes so later constructions skip the reflective lookup.
	 */
	static Class contactDataRecordClass;
	static Class contactsTransactionClass;

	/**
	 * Resolves an array type name such as "[Lapps.contacts.ContactDataRecord;"; with isComponent
	 * false the element class is returned. A missing class becomes NoClassDefFoundError.
	 */
	static Class
	loadClass(String type, boolean isComponent)
	{
		Class result;

		try
		{
			result = Class.forName(type);

			if (!isComponent)
				result = result.getComponentType();
		}
		catch (ClassNotFoundException x)
		{
			String msg = x.getMessage();
			throw new NoClassDefFoundError(msg);
		}

		return result;
	}
	
	/**
	 * Defaults that stay in effect when neither the settings DB nor an older settings store
	 * provides values.
	 */
	private final void
	initFields()
	{
		mSortType = kSortType_LastName;
		mSortOrder = kSortOrder_AtoZ;
		mBrowseCategory = kCategory_All;
		mShowOnlineStatus = false;
		mShowBirthCalendar = false;
		mRestoredContacts = false;
		mForceUpdate = false;
	}
	
	public
	Contacts()
	{
		initFields();

		Monitor.initialize();
		Monitor.print("---------------- new contacts app running ----------------");
		Monitor.print("-- begin contructor");
		
		// Must be set before GetAppString and any helper that goes through mMe.
		mMe = this;
		ContactView.init();

		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);
		
		kStrUnlabeled  = GetAppString(-9019);
		kStrAll        = GetAppString(11);
		kStrUnfiled    = GetAppString(92);
		kStrTrash      = GetAppString(12);
		kStrSIM        = GetAppString(141);
		
		mCategories = new Vector();
		mLabels = new Vector();
		mIMServices = new Vector();
		
		mBoldFont = Font.findBoldSystemFont();

		Monitor.print("Initializing ContactsObjectStore:  version = 1; listener = Contacts class instance; transactionProtocol = new ContactsTrasaction()");
		// The object store is created here but not started until the local data has been restored.
		mObjectStore = new ContactObjectStore(1, this, new ContactsTransaction());
		mObjectStore.debugAppName("Contacts");
		
		Monitor.print("Registering for NetworkObject.TYPE_CONTACTS_RECORD events");
		Class c = contactDataRecordClass;
		if (c == null)
		{
			c = loadClass("[Lapps.contacts.ContactDataRecord;", false);
			contactDataRecordClass = c;
		}
		// Registers the record class for network object id 21 and sends transaction handler id 7
		// to this instance.
		NetworkObject.registerClassID(21, c);

		Monitor.print("Registering for NetworkObject.TYPE_CONTACTS_TRANSACTION events");
		Class c1 = contactsTransactionClass;
		if (c1 == null)
		{
			c1 = loadClass("[Lapps.contacts.ContactsTransaction;", false);
			contactsTransactionClass = c1;
		}
		NetworkObject.registerHandler(7, this, this, c1);

		Monitor.print("Starting the Contacts Worker Thread");
		ContactsWorkerThread.getInstance();
		
		Monitor.print("Entering synchronized block - sRestoringLock");
		// Categories, labels and IM services are restored before settings, and the comparator is
		// built from the settings before the manager is created, restored and initialized; the
		// browser is created last.
		synchronized(sRestoringLock)
		{
			Monitor.print("Registering the ContactQueryService with the Registrar");
			ContactQueryService.Register();
			Monitor.print("Restoring Categories from Data Store");
			RestoreCategoriesFromDataStore();
			Monitor.print("Restoring Labels from Data Store");
			RestoreLabelsFromDataStore();
			Monitor.print("Restoring IM Services from Data Store");
			RestoreIMServicesFromDataStore();
			Monitor.print("Restoring Settings from Data Store");
			restoreSettings();
			if (mSortType == kSortType_FirstName)
				mComparator = new FirstNameComparator(mSortOrder);
			else
				mComparator = new LastNameComparator(mSortOrder);
			
			Monitor.print("Creating instance of ContactsMangerImplementation");
			sContactsManager = new ContactsManagerImplementation();

			Monitor.print("Restoring Contacts from Data Store");
			mRestoredContacts = RestoreContactsFromDataStore();
			
			Monitor.print("Initializing the Contacts Manager");
			sContactsManager.initialize();

			Monitor.print("Creating instance of ContactBrowser");
			mBrowseWindow = new ContactBrowser();
			Monitor.print("Showing Contact Browser Window");
			mBrowseWindow.show();
			Monitor.print("Exiting synchronized block");
		}

		MiniAddressList.sInstance.refreshDisplay();
		
		Monitor.print("*******");
		Monitor.print("Starting the instance of ContactObjectStore::SyncObjectStore with APP_PROTOCOL_VERSION = " + APP_PROTOCOL_VERSION);
		// Sync starts only after the local store and the browser are ready.
		mObjectStore.start(APP_PROTOCOL_VERSION);
		Monitor.print("*******");

		// Applies the saved category without writing it back to the settings.
		changeCategory(mBrowseCategory, false);
			
		// Register our ContactsManagerImplementation as the shared ContactsManager instance
		ContactsManager.setInstance(sContactsManager);

		Monitor.print("Setting the Splash Screen");
		mSplashScreen = getResources().getSplashScreen(-1008);
		
		Monitor.print("Setting the Splash Screen Text");
		// The splash screen's text box is looked up once here; renderSplashScreen sets its text on
		// every paint.
		mSplashScreenText = (StaticTextBox)mSplashScreen.getDescendantWithID(3);
		
		Monitor.print("Updating the Preview Screen");
		updatePreviewScreen();
		
		String browseWindowSubtitle = mBrowseWindow.getSubTitle();
		if (browseWindowSubtitle == null || browseWindowSubtitle.length() == 0)
			mBrowseWindow.updateSubtitle();
		
		Monitor.print("-- contructor end!");
	}
}
