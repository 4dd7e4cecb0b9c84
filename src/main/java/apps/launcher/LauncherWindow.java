/*
 * Hosts the launcher's full-screen ring of applications and folders, and routes key, widget and
 * menu input around it. The constructor builds a static ordering cache from the configured app
 * order, creates the ring view, loads the menus and applies the stored theme. The ring gets its
 * model only when appListChanged runs: it groups registered bundles into category folders and puts
 * the rest at the top level. The ring reports activation, selection, folder and reorder changes as
 * Events addressed back to this window, which receiveEvent dispatches. Key input can open the
 * telephone app, run speed dial or hot-key jumps by IPC. The action menu is rebuilt and then
 * adjusted to phone, SIM, radio and Bluetooth state.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.audio.Meta;
import danger.audio.Tone;
import danger.contacts.ContactsManager;
import danger.internal.ring.FolderItem;
import danger.internal.ring.Item;
import danger.internal.ring.Model;
import danger.internal.ring.Theme;
import danger.internal.ring.ThemeManager;
import danger.io.Service;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.system.KeyboardManager.Overlay;
import danger.system.NetworkStatus;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.GSMSecurity;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.util.DEBUG;
import danger.util.MetaStrings;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static fields are shared by every instance and survive window re-creation; instance fields track
 * input state, the ring and menus of this window.
 */
final class LauncherWindow extends ScreenWindow implements Resources
{
	/**
	 * Both are replaced on every initActionMenu call; updateThemeMenu refills sThemeSubMenu in
	 * place.
	 */
	private static MenuItem		sThemeMenuItem;
	private static Menu			sThemeSubMenu;

	/**
	 * Timestamp of the first left-shoulder down seen, with 0 meaning no press is being timed; it
	 * uses the same units as Event.timestamp and is compared against the hold limit below.
	 */
	private static int			sLeftShoulderDownTime = 0;
	private static final int	LEFT_SHOULDER_HOLD_TIME = 1500;	// 1.5 seconds

	/**
	 * Holds the first token of each order entry, in configured order, including folder keys.
	 */
	private static Vector		mRootOrderVector;
	/**
	 * Keyed by "folder:name"; entries exist only for folder keys that listed extra tokens.
	 */
	private static Hashtable	mFolderContentsHash;		// map of folder contents
	/**
	 * Used when Config.APP_ORDER() returns null; every entry is a single token, so the default
	 * order never fills the folder contents table.
	 */
	private static String[]		DEFAULT_ORDER =
	{
		"apps.browser.Browser",
		"apps.email.Email",
		"folder:im",
		"apps.telephone.Telephone",
		"folder:sms",
		"apps.contacts.Contacts",
		"folder:pim",
		"apps.camera.Camera",
		"apps.mediaplayer.MediaPlayer",
		"folder:games",
		"folder:netgames",
		"folder:apps",
		"folder:services",
		"folder:multimedia",
		"folder:midlets",
		"folder:test",
		"apps.gallery.Gallery"
	};

	/**
	 * Initial value of sDefaultAppClassName and the fallback getDefaultApp writes back when the
	 * configured class is not found.
	 */
	private static final String	DEFAULT_DEFAULT_APP_CLASSNAME = "apps.telephone.Telephone";
	/**
	 * launchPhone(int) drops further keys once this many have been buffered.
	 */
	private static final int	MAX_PHONE_NUMBER_BUFFER_LENGTH = 10;
	/**
	 * Tested against event.modifiers in handleJumpShortcut; when any of its bits is set the
	 * phone-launch checks are skipped.
	 */
	private static final int	PHONE_LAUNCH_KEY_MODIFIER_EXCLUSION = 52;

	private static Font			sAppNameFont;
	private static String		sDefaultAppClassName = DEFAULT_DEFAULT_APP_CLASSNAME;
	/**
	 * Both vectors are replaced from the Registrar in appListChanged; paintSplashScreens reads the
	 * ring list and addAppMenuItems reads the menu list.
	 */
	private static Vector		sRingApps = new Vector();
	private static Vector		sMenuApps = new Vector();
	
	/**
	 * Package-visible flags; of these, only sHasTrackball is written in this class, by the
	 * constructor from a hardware feature check.
	 */
	static boolean		sWithAnimation = true;
	static boolean		sWithCrossFade = false;
	static boolean		sWithLeftSide  = true;
	static boolean		sWithRingFade  = true;
	static boolean		sHasTrackball  = true;

	/**
	 * Menu position of the first app item added; reset to -1 in addAppMenuItems and set by the
	 * first addAppMenuItem call, then used to remove those items on the next rebuild.
	 */
	private int					mFirstAppMenuItem;
	/**
	 * True while a non-widget raw key is down; cleared on any raw key up and on any widget down
	 * other than -9.
	 */
	private boolean				mCharDown;
	/**
	 * Records a -9 widget release that arrived while a character key was down, so the following
	 * raw key up can be marked with modifier bit 0x20.
	 */
	private boolean				mJumpKeyWasDown;
	private Menu				m_editAppSubMenu;
	private Menu				m_prefsSubMenu;

	/**
	 * Set when a shortcut is forwarded to the selected bundle; while set, onShortcutConsumed does
	 * not reach the superclass until setLauncherShortcutHandled clears it.
	 */
	private boolean				m_launcherShortcutPending;
	private Bundle				mPreviousSelectedApp;
	private Bundle				mSelectedApp;		
	/**
	 * Last bundle passed to switchToApp; show suspends it when the launcher comes back.
	 */
	private Bundle				mCurrentApp;
	private boolean				mFlashlight;

	/**
	 * Phone launch from eventKeyDown is deferred: the flag and char are cached there and acted on
	 * at the next raw key up.
	 */
	private boolean				mLastKeyShouldLaunchPhone;
	private char				mLaunchPhoneChar;
	/**
	 * Allocated by clearPhoneNumberBuffer; only the first mPhoneNumberBufferIndex entries are
	 * meaningful.
	 */
	private int[]				mPhoneNumberBuffer;
	private int					mPhoneNumberBufferIndex;
	/**
	 * Makes the boot-app lookup in show run only on the first show of this window.
	 */
	private boolean				mAutoBootChecked;
	/**
	 * Anchor item after which addAppMenuItems places debugging tool items.
	 */
	private MenuItem			mLastMenuItem;
	private PhoneHintView		mPhoneHintView;
	private int					mPhoneIconClosedSmall;	
	private int					mPhoneIconClosedLarge;	
	
	private Rect 				mTempRect1;
	private Rect 				mTempRect2;
	private Rect 				mTempRect3;	
	private LauncherRingView	mRing;
	private Theme				mTheme;
	
	/**
	 * A missing or unknown stored name falls back to the default theme, and that default's name is
	 * written back so the next read finds a valid name; for example a stored name whose theme is
	 * no longer found gives null from findThemeByName and the default is stored.
	 */
	private final Theme getPreferencesTheme()
	{
		String name = Preferences.getStringValue("chooser_theme");
		Theme theme = null;

        if (name != null)
			theme = ThemeManager.findThemeByName(name);

		if (theme == null)
        {
			theme = ThemeManager.getDefaultTheme();
			Preferences.setStringValue("chooser_theme", theme.getName());
        }

        return theme;
	}
	
	/**
	 * Whenever the theme list changes, a current theme loaded from a file is replaced by the
	 * default theme, even if that file theme is still listed; resource themes are kept.
	 */
	final void themesChanged()
	{
        updateThemeMenu();

		if ((mTheme != null) && mTheme.isFromFile())
		{
			// The current theme came from a file; switch to default
			setTheme(ThemeManager.getDefaultTheme());
		}
	}

	/**
	 * Persists the active theme's name so getPreferencesTheme restores it the next time the window
	 * is constructed.
	 */
	final void activeThemeChange()
	{
		Preferences.setStringValue("chooser_theme", ThemeManager.getActiveTheme().getName());
		updateThemeMenu();
	}
	
	/**
	 * Dropping any timed press here stops a shoulder hold that began before deactivation from
	 * counting toward the hold limit.
	 */
	protected final void onActivate()
	{
		// reset hold time for left shoulder
		sLeftShoulderDownTime = 0;
	}

	protected final void onDeactivate()
	{
		mRing.cancelAnimation();
	}

	public static final Vector getRootOrderVector()
	{
		return mRootOrderVector;
	}

	/**
	 * Returns null when the configured order gave no contents for that folder.
	 */
	public static final Vector getFolderOrderVector(String category)
	{

		return (Vector)mFolderContentsHash.get("folder:" + category);
	}

	/**
	 * Example: the entry "folder:games a.A b.B" adds "folder:games" to the root vector and maps it
	 * to [a.A, b.B]; "apps.x.X extra" adds only "apps.x.X", because extra tokens are kept only for
	 * folder keys.
	 */
	private final void buildOrderCache()
	{
		// Read configured order
		String[] order = Config.APP_ORDER();

		if (order == null)
			order = DEFAULT_ORDER;

		// Recreate vector cache. 
		if (mRootOrderVector == null)
			mRootOrderVector = new Vector();
		else
			mRootOrderVector.removeAllElements();

		if (mFolderContentsHash == null)
			mFolderContentsHash = new Hashtable();
		else
			mFolderContentsHash.clear();

		String orderItem;
		String itemKey;
		String[] items;

		// Translate the order array into some structures that are more
		// logical for the launcher to deal with.
		for (int itemIndex = 0; itemIndex < order.length; itemIndex++)
		{
			orderItem = order[itemIndex];
            // Each single space separates tokens, so two spaces in a row produce an empty token
            // that is stored like any other; trailing empty tokens are dropped by split.
            items = orderItem.split(" ");	// key [item ...]

			// The key is always the first item in the space-delimited folder string.
			itemKey = items[0];		
			mRootOrderVector.addElement(itemKey);

			// If we have folder items specified, think about adding to the hash table.
			// We have to make sure the key is like "folder:something".
			if ((items.length > 1) && itemKey.startsWith("folder:"))
			{
				Vector folderOrderVector = new Vector();

				// Loop through the items (skipping root) and build folder items vector
				for (int folderItemIndex = 1; folderItemIndex < items.length; folderItemIndex++)
					folderOrderVector.addElement(items[folderItemIndex]);

				// Insert into the hashtable
				mFolderContentsHash.put(itemKey, folderOrderVector);				
			}
		}
	}
	
	/**
	 * The ring covers the whole window. Each of its four notifications is an Event targeting this
	 * window whose type must match a case in receiveEvent; changing one number here without the
	 * other silently drops that notification. Focus goes to the ring so key navigation reaches it.
	 */
	private final void buildRing()
	{
		mRing = new LauncherRingView();
		mRing.setPosition(0, 0);
		mRing.setSize(getWidth(), getHeight());
		addChild(mRing);
		mRing.show();
		
		mRing.setActivateEvent(		new Event(this, 32771));
		mRing.setSelectionChangedEvent(	new Event(this, 32929));
		mRing.setActiveFolderChangedEvent(	new Event(this, 32907));
		mRing.setReorderEndEvent(	new Event(this, 32902));	
		setFocusedChild(mRing);
	}

	/**
	 * A null theme means the default. The two hinge tone IDs are pointed at the theme's sounds
	 * only when it supplies both; otherwise both IDs are restored, so the pair is never split
	 * between theme and default. A failed setToneToID is only logged.
	 */
	protected final void setTheme(Theme theme)
	{
		if (theme == null)
			theme = ThemeManager.getDefaultTheme();

		mTheme = theme;
		mRing.setTheme(mTheme);

		// Hijack the hinge open/close sounds if our theme supports it
		Tone hingeOpen = mTheme.getSound("system-hinge-open-sound");
		Tone hingeClose = mTheme.getSound("system-hinge-close-sound");
		if (hingeOpen == null || hingeClose == null)
		{
			Meta.restoreIDToDefault(1879048262);
			Meta.restoreIDToDefault(1879048263);
		}
		else 
		{
			// Each theme tone is given route 2 before it is bound to its system ID.
			hingeOpen.setRoute(2);
			if (!Meta.setToneToID(hingeOpen, 1879048262))
				System.out.println("Launcher: Hacking hinge sounds failed!");
			hingeClose.setRoute(2);
			if (!Meta.setToneToID(hingeClose, 1879048263))
				System.out.println("Launcher: Hacking hinge sounds failed!");
		}

		invalidate();
	}

	/**
	 * Only LauncherRingItem entries switch apps; folder items only log, and any other item type is
	 * ignored.
	 */
	private final void onRingItemActivate(Item item)
	{
		if (item.isFolder())
		{
			System.out.println("Something horrible just happened.");
		}
		else if (item instanceof LauncherRingItem)
		{
			LauncherRingItem ai = (LauncherRingItem)item;
			switchToApp(ai.getBundle());
		}
	}

	private final void onRingItemSelectionChanged(Item item)
	{
		updatePhoneHintVisibility();
	}

	/**
	 * A non-null folder sets its title and small icon; null means the ring is back at the top
	 * level, so the title is cleared, a tone plays and the constructor's icon returns.
	 */
	private final void onRingActiveFolderChanged()
	{
		FolderItem folder = mRing.getActiveFolder();

		if (folder != null)
		{
			setTitle((CharSequence)folder.getPreviewTitle());
			setIcon(folder.getSmallIcon());
		}
		else
		{
			setTitle("");
			Meta.play(1879048247);
			setIcon(Bitmaps.get(-7100));
		}
	}

	/**
	 * Reordering inside an open folder saves that folder's order; a reorder at the top level saves
	 * nothing here.
	 */
	private final void onRingItemReorder(Item item) 
	{
		if (item instanceof LauncherRingItem)
		{
			LauncherRingFolderItem folder = (LauncherRingFolderItem)mRing.getActiveFolder();
			if (folder != null)
				folder.saveFolderOrder();
		}
	}

	/**
	 * Sends the same event to each ring bundle reporting itself dirty; clean bundles are skipped.
	 */
	final void paintSplashScreens()
	{
		int sz = sRingApps.size();
		for (int i = 0; i < sz; i++)
		{
			Bundle bundle = (Bundle)sRingApps.elementAt(i);
			if (bundle.isDirty())
				bundle.sysSendEvent(new Event(-34069));
		}
	}

	/**
	 * Moves bundles whose chooser category equals the given one, ignoring case, out of the vector
	 * and returns them in their original order. Matches are collected first and removed in a
	 * second pass so removal does not shift indices during the scan. Example: [A sms, B none, C
	 * SMS] with "sms" returns [A, C] and leaves [B]; a null category never matches.
	 */
	private static final Bundle [] yankBundles(Vector bundles, String category)
	{
		Vector		v = new Vector();
		int			sz = bundles.size();
		int			i;
		Bundle		bundle;

		for (i = 0; i < sz; i++) 
		{
			bundle = (Bundle)bundles.elementAt(i);
			String bc = Registrar.getAppChooserCategory(bundle);
			if (category.equalsIgnoreCase(bc))
				v.addElement(bundle);
		}
		
		sz = v.size();
		Bundle [] result = new Bundle[v.size()];
		for (i = 0; i < sz; i++)
		{
			bundle = (Bundle)v.elementAt(i);
			bundles.remove(bundle);
			result[i] = bundle;
		}

		return result;
	}

	/**
	 * The ring list is copied because yankBundles removes from its argument, and sRingApps must
	 * keep every ring bundle for paintSplashScreens. Each bundle has one category string, so at
	 * most one folder takes it; what remains after all folders are built becomes top-level items.
	 */
	final void appListChanged()
	{
		sRingApps = Registrar.getChooserRingApps();
		sMenuApps = Registrar.getChooserMenuApps();

		Vector ringApps = new Vector(sRingApps); // NOTE: It is *VERY* important that this be a new, unique vector!
        ResourceDatabase db = ResourceDatabase.getSystemResources();

		LauncherRingFolderItem smsFolder 		= new LauncherRingFolderItem("sms",
																		db.getString(-9023), 
																		"chooser-category-sms-small",
																		"chooser-category-sms-large",
																		yankBundles(ringApps, "sms"));
		LauncherRingFolderItem imFolder 		= new LauncherRingFolderItem("im",
																		db.getString(-9033), 
																		"chooser-category-im-small",
																		"chooser-category-im-large",
																		yankBundles(ringApps, "im"));
		LauncherRingFolderItem pimFolder 		= new LauncherRingFolderItem("pim",
																		db.getString(-9034), 
																		"chooser-category-pim-small",
																		"chooser-category-pim-large",
																		yankBundles(ringApps, "pim"));
		LauncherRingFolderItem gamesFolder 		= new LauncherRingFolderItem("games",
																		db.getString(-9035), 
																		"chooser-category-games-small",
																		"chooser-category-games-large",
																		yankBundles(ringApps, "games"));
		LauncherRingFolderItem appsFolder 		= new LauncherRingFolderItem("apps",
																		db.getString(-9036), 
																		"chooser-category-apps-small",
																		"chooser-category-apps-large",
																		yankBundles(ringApps, "apps"));
		LauncherRingFolderItem midletsFolder 	= new LauncherRingFolderItem("midlets",
																		db.getString(-9038), 
																		"chooser-category-midlets-small",
																		"chooser-category-midlets-large",
																		yankBundles(ringApps, "midlets"));
		
		LauncherRingFolderItem networkGamesFolder= new LauncherRingFolderItem("netgames",
																		db.getString(-9040), 
																		"chooser-category-network-games-small",
																		"chooser-category-network-games-large",
																		yankBundles(ringApps, "netgames"));
		
		LauncherRingFolderItem servicesFolder=new LauncherRingFolderItem("services",
																		db.getString(-9041), 
																		"chooser-category-services-small",
																		"chooser-category-services-large",
																		yankBundles(ringApps, "services"));
		LauncherRingFolderItem multimediaAppsFolder=new LauncherRingFolderItem("multimedia",
																		db.getString(-9043), 
																		"chooser-category-multimedia-apps-small",
																		"chooser-category-multimedia-apps-large",
																		yankBundles(ringApps, "multimedia"));
		LauncherRingFolderItem testsFolder 		= new LauncherRingFolderItem("test",
																		db.getString(-9039), 
																		"chooser-category-apps-small",
																		"chooser-category-apps-large",
																		yankBundles(ringApps, "test"));

		// Top-level apps go into the model first, then each folder that does not auto-hide, in the
		// fixed sequence below.
		Model model = new Model();
		int sz = ringApps.size();
		for (int i = 0; i < sz; i++)
		{
			Bundle bundle = (Bundle)ringApps.elementAt(i);
			model.addItem(new LauncherRingItem(bundle));
		}

		if (!imFolder.shouldAutoHide())
			model.addItem(imFolder);
		
		if (!smsFolder.shouldAutoHide())
			model.addItem(smsFolder);

		if (!pimFolder.shouldAutoHide())
			model.addItem(pimFolder);

		if (!appsFolder.shouldAutoHide())
			model.addItem(appsFolder);
		
		if (!multimediaAppsFolder.shouldAutoHide())
			model.addItem(multimediaAppsFolder);

		if (!gamesFolder.shouldAutoHide())
			model.addItem(gamesFolder);

		if (!networkGamesFolder.shouldAutoHide())
			model.addItem(networkGamesFolder);

		if (!midletsFolder.shouldAutoHide())
			model.addItem(midletsFolder);
		
		if (!servicesFolder.shouldAutoHide())
			model.addItem(servicesFolder);

		if (!testsFolder.shouldAutoHide())
 			model.addItem(testsFolder);

		// Turned off for the folders listed here before the model is handed to the ring.
		imFolder.setAutoPromoteSingleItem(false);
		smsFolder.setAutoPromoteSingleItem(false);
		pimFolder.setAutoPromoteSingleItem(false);
		gamesFolder.setAutoPromoteSingleItem(false);
		networkGamesFolder.setAutoPromoteSingleItem(false);
		appsFolder.setAutoPromoteSingleItem(false);
		multimediaAppsFolder.setAutoPromoteSingleItem(false);
		servicesFolder.setAutoPromoteSingleItem(false);
		midletsFolder.setAutoPromoteSingleItem(false);
 		
 		// After the new model is set, the phone hint and action menu are refreshed to match the
 		// new selection.
 		mRing.setModel(model);
		updatePhoneHintVisibility();
		initActionMenu();
	}

	final void splashScreenChanged(Bundle bundle)
	{
		mRing.onSplashScreenChanged(bundle);
		invalidate();
	}

	/**
	 * Any widget other than -9 clears mCharDown. The left shoulder with modifiers 32 and 16 both
	 * inactive starts or checks a hold: the first down stores its timestamp, and a later down
	 * event more than 1500 past it reports a hold and is consumed. Example: stored 1000, event at
	 * 2600 gives 1600 > 1500, so the hold fires and the timer resets; at 2400 the 1400 difference
	 * falls through.
	 */
	public final boolean eventWidgetDown(int widget, Event event)
	{
		if (widget != -9)
			mCharDown = false;

		if ((widget == -17)
		 && !event.modifierIsActive(32) 
		 && !event.modifierIsActive(16))
		{
			if (sLeftShoulderDownTime != 0)
			{
				if (event.timestamp - sLeftShoulderDownTime > LEFT_SHOULDER_HOLD_TIME)
				{
					sLeftShoulderDownTime = 0;
					SysApp.leftShoulderButtonHeld();
					return true;
				}
			}
			else
				sLeftShoulderDownTime = event.timestamp;
		}

		// During reorder, menu widget presses are swallowed so the menu cannot open.
		if (mRing.reorderIsActive() && event.isMenuEvent())
			return true;

		return super.eventWidgetDown(widget, event);
	}

	/**
	 * A pending reorder is cancelled first. If a character key is still down the jump is deferred
	 * through mJumpKeyWasDown; otherwise the ring selects its default item.
	 */
	private final boolean onJump(Event event)
	{
		if (mRing.reorderCancel())
			return true;

		if (mCharDown)
		{
			mJumpKeyWasDown = true;
			return true;
		}

		mRing.selectDefaultItem();
		return true;
	}

	/**
	 * Shoulder releases return true even during reorder, so they never reach the superclass;
	 * outside reorder they act as jump shortcuts using two private-use characters.
	 */
	public final boolean eventWidgetUp(int widget, Event event)
	{
		if (mRing.reorderIsActive() && event.isMenuEvent())
			return true;

		switch (widget)
		{
			case -18:
				// handle RightShoulder up as a jump shortcut
				if (!mRing.reorderIsActive())
					handleJumpShortcut('\uf023');
				return true;

			// Releasing the left shoulder always ends hold timing, whether or not the hold fired.
			case -17:
				sLeftShoulderDownTime = 0;
				// handle LeftShoulder up as a jump shortcut
				if (!mRing.reorderIsActive())
					handleJumpShortcut('\uf022');
				return true;

			case -9: 
				return onJump(event);
        }

		return super.eventWidgetUp(widget, event);
	}

	public final boolean eventWidgetHeld(int widget, Event event)
	{
		if (mRing.reorderIsActive())
			return true;

		return super.eventWidgetHeld(widget, event);
	}

	/**
	 * Every character is consumed. A match caches the char for handleJumpShortcut on the following
	 * raw key up; any other character clears the flag, so only the key just pressed can open the
	 * phone.
	 */
	public final boolean eventKeyDown(char inChar, Event event)
	{
		if (mRing.reorderIsActive())
		{
			// If we are in reorder mode, consume the char events outright.
			return true;
		}

		if ((event.modifierIsActive(0) && (inChar == '+')) ||
			 ((event.modifierIsActive(2) || 
			 	event.modifierIsActive(1)) &&
			 	((inChar == '#') || (inChar == '*'))))
		{
			// Cache the key down event to launch the phone, but wait for the
			// key up, which occurs immediately thereafter.
			mLastKeyShouldLaunchPhone = true;
			mLaunchPhoneChar = inChar;
		}
		else
			mLastKeyShouldLaunchPhone = false;

		return true;
	}

	/**
	 * Returning true stops held character keys from repeating into the ring or superclass.
	 */
	public final boolean eventKeyRepeat(char inChar, Event inEvent)
	{
		// Consume the repeat events
		return true;
	}

	public final boolean eventRawKeyDown(int key, Event event)
	{
		if (!KeyboardManager.isWidget(key))
			mCharDown = true;

		return super.eventRawKeyDown(key, event);
	}

	/**
	 * During reorder only raw key 93 reaches the superclass; all other raw key ups are consumed.
	 */
	public final boolean eventRawKeyUp(int key, Event event)
	{
		mCharDown = false;

		if (mRing.reorderIsActive())
		{
			// let key 93 through
			if (key == 93)
				return super.eventRawKeyUp(key, event);

			// If we are in reorder mode, consume the other raw key up events outright.
			return true;
		}

		// After a deferred jump, any raw key up other than 103 gets bit 0x20; since 52 includes
		// 0x20, handleJumpShortcut then skips the phone checks, and nonzero modifiers skip the
		// hot-key lookup.
		if ((key != 103) && mJumpKeyWasDown)
		{
			event.modifiers |= 0x20;
			mJumpKeyWasDown = false;
		}

		// With modifier 16 active no jump or phone shortcut is tried at all.
		if (!event.modifierIsActive(16) && handleJumpShortcut(key, event))
			return true;

		return super.eventRawKeyUp(key, event);
	}

	/**
	 * The chooser is blocked only while a reorder is in progress.
	 */
	public final boolean blocksChooser()
	{
		return mRing.reorderIsActive();
	}

	public final boolean wantsSendButton()
	{
		return true;
	}

	public final boolean wantsEndButton()
	{
		return true;
	}

	/**
	 * Appends one key and resends the whole number so far, rebuilt from every buffered key; for
	 * example a second key gives a two-character number and a two-entry key-id array. Keys past
	 * ten are dropped without a message. clearPhoneNumberBuffer must have run first, since it
	 * allocates the buffer, and it is the only place the index is reset.
	 */
	private final void launchPhone(int key)
	{
		if (mPhoneNumberBufferIndex == MAX_PHONE_NUMBER_BUFFER_LENGTH)
			return;

		mPhoneNumberBuffer[mPhoneNumberBufferIndex++] = key;

		int[] numberArray = new int[mPhoneNumberBufferIndex];
		String number = "";
		Overlay keyboardOverlay = HardwareCapabilities.keyboardHasDialPadOverlay()
										? KeyboardManager.OVERLAY_PHONECHOP
										: null;

		// Translate the key values into characters, one by one.
		for (int i = 0; i < numberArray.length; i++)
		{
			numberArray[i] = mPhoneNumberBuffer[i];
			number += (char)KeyboardManager.translateKey(
					mPhoneNumberBuffer[i], 
					0,	// No modifiers for dial pad
					keyboardOverlay);
		}

		IPCMessage message = new IPCMessage();
		message.addItem("action",				"show-from-chooser");
		message.addItem("number",				number);
		message.addItem("number-keyid-array",	numberArray);
		Registrar.sendMessage("telephone", message, null);
	}

	/**
	 * Sends a one-character number and leaves the key buffer untouched.
	 */
	private final void launchPhone(char inChar)
	{
		IPCMessage message = new IPCMessage();
		message.addItem("action",	"show-from-chooser");
		message.addItem("number",	(new Character(inChar)).toString());
		Registrar.sendMessage("telephone", message, null);
	}

	/**
	 * The key is translated twice: without an overlay for hot keys and digits, and with the
	 * dial-pad overlay when the keyboard has one. A pending phone char from eventKeyDown wins.
	 * With the classic preference above zero, only a plain digit opens the phone; otherwise,
	 * including the -1 default, any letter or digit under the overlay or key 90, 91 or 82 opens
	 * it, so the hot-key lookup is reached only for other keys.
	 */
	private final boolean handleJumpShortcut(int key, Event inEvent)
	{
		// Check for a dialpad digit
		Overlay keyboardOverlay = HardwareCapabilities.keyboardHasDialPadOverlay()
										? KeyboardManager.OVERLAY_PHONECHOP
										: null;

		char realChar = (char)KeyboardManager.translateKey(key, 0);
		char overlayChar = (char)KeyboardManager.translateKey(
				key,
				0,
				keyboardOverlay);

		// Check for the case where we need to launch the phone on key up.
		if ((inEvent.modifiers & PHONE_LAUNCH_KEY_MODIFIER_EXCLUSION) == 0)
		{
			if (mLastKeyShouldLaunchPhone)
			{
				launchPhone(mLaunchPhoneChar);

				mLastKeyShouldLaunchPhone = false;
				return true;
			}
			else
			{
                int classicJumpPref = Preferences.getIntValue(
                                            "CLASSIC_JUMP_SHORTCUTS_ENABLED", -1);
				
                if (classicJumpPref > 0) 
                {
                    if (Character.isDigit(realChar)) 
                    {
    					launchPhone(key);
    					return true;
                    }
				}
                else 
                {
					// Check for alphanumeric or a select list of keys.
					if (!Character.isLetterOrDigit(overlayChar) 
						&& (key != 90)
						&& (key != 91)
						&& (key != 82))
					{
						// No, this is not an alphanumeric or non-alphanumeric
						// "jump that launches the phone" shortcut.
					}
					else
					{
						// Launch Phone App, but pass on the key.
						launchPhone(key);
						return true;
					}
				}
			}
		}

		// The hot-key lookup runs only with no modifiers at all.
		if (inEvent.modifiers == 0)
		{
			return handleJumpShortcut(realChar);
		}

		return false;
	}

	/**
	 * @return True if realChar matches a jump shortcut.
	 */
	private final boolean handleJumpShortcut(char realChar)
	{
		// A bound hot key switches to its app, except that the right-shoulder char bound to the
		// camera opens its capture view; every match plays the same tone.
		Bundle bund = HotKeyManager.appForHotKey(realChar);

		if (bund != null)
		{
			Bundle cameraBundle = Bundle.findByClassName("apps.camera.Camera");
			if ((bund == cameraBundle) && (realChar == '\uf023'))
				showCameraCaptureView();
			else
				switchToApp(bund);

			Meta.play(1879048248);
			return true;
		}

		return false;
	}

	private final void showCameraCaptureView()
	{
		IPCMessage message = new IPCMessage();
		message.addItem("action",		"show-capture-view");
		Registrar.sendMessage("camera", message, null);
	}

    /**
     * The array is allocated once and reused; old entries are not cleared, since only the first
     * mPhoneNumberBufferIndex are read.
     */
    public final void clearPhoneNumberBuffer()
    {
        if (mPhoneNumberBuffer == null)
	        mPhoneNumberBuffer = new int[MAX_PHONE_NUMBER_BUFFER_LENGTH];

        mPhoneNumberBufferIndex = 0;
    }
    
	/**
	 * Modifier 32 leaves the hold unhandled and reorder consumes it. The dial-pad overlay is
	 * applied even on keyboards without one, so a held digit key always maps: 1 to 9 run speed
	 * dial, 0 opens the phone with "+". Non-digits return false.
	 */
	public final boolean eventRawKeyHeld(int keycode, Event event)
	{
		if (event.modifierIsActive(32)) 
			return false;

		if (mRing.reorderIsActive())
			return true;

		// Translate the key with the DIAL PAD overlay (regardless if it's present or not)
		char translatedKey = (char)KeyboardManager.translateKey(
									keycode, 
									0, 
									KeyboardManager.OVERLAY_PHONECHOP);

		if (Character.isDigit(translatedKey))
		{
			// Digits 1-9 are speed dial entries.
			if (translatedKey != '0')
				handleSpeedDialShortcut(translatedKey);
			else
				// Launch the phone with a "+" sign shortcut.
				launchPhone('+');

			return true;
		}

		return false;
	}

	/**
	 * The entry number is the digit's value, e.g. '7' gives 7.
	 */
	private final void handleSpeedDialShortcut(char inChar) 
	{
		IPCMessage message = new IPCMessage();
		message.addItem("action",			"speed-dial");
		message.addItem("speed-dial-entry",	inChar - '0');
		Registrar.sendMessage("telephone", message, null);
    }

    /**
     * Order of handling: no character, then reorder consumes, then the superclass, then the
     * built-in keys, and finally forwarding to the selected bundle. 'd' in an external build
     * breaks out of the switch and so is forwarded like any other shortcut. The method returns
     * true even when nothing is selected.
     */
    public final boolean eventShortcut(final char shortcut, Event event)
	{
		if (shortcut < 1)	// no shortcut character
			return false;

		if (mRing.reorderIsActive())
			return true;

		if (super.eventShortcut(shortcut, event))
			return true;
		
		switch (shortcut)
		{
			case 'd':
			{
				if (Config.hasOption("external"))
					break;

				Bundle bundle = Bundle.findByClassName("apps.diags.Diags");
				// A NullPointerException from the lookup or launch is only logged, and the
				// shortcut still counts as handled.
				try
				{
					Registrar.bringToForeground(bundle);
				}
				catch (NullPointerException npe)
				{
				    DEBUG.p("Could not run the diagnostics tool.");
				}
				return true;
			}

			// Toggles the LED between full white and off, tracked by mFlashlight.
			case 'f':
				if (!mFlashlight)
				{
					Hardware.setLEDRGB(0xFF, 0xFF, 0xFF);
					mFlashlight = true;
				}
				else
				{
					Hardware.setLEDRGB(0x00, 0x00, 0x00);
					mFlashlight = false;
				}
				return true;

			case 'M':
			{
				MirrorWindow mrw = new MirrorWindow();
				mrw.show();
			}
			return true;
		}

		Bundle app;
		if ((app = getSelectedItem()) != null)
		{
			// The selected bundle answers through setLauncherShortcutHandled, which clears the
			// pending flag.
			app.sysSendEvent(
				new Event(-34070, shortcut));

			m_launcherShortcutPending = true;
		}
		return true;
	}

	final Bundle getSelectedItem()
	{
		return mRing.getSelectedBundle();
	}

	/**
	 * Returns null whenever no folder is open.
	 */
	final Bundle getSelectedItemWithFolders()
	{
		Bundle bundle = null;
		if (mRing.folderIsActive())
			bundle = mRing.getSelectedBundleWithFolders();
		return bundle;
	}

	protected final void onShortcutConsumed(char key, boolean consumed)
	{
		if (!m_launcherShortcutPending)
			super.onShortcutConsumed(key, consumed);
	}

	/**
	 * Passes a null character to the superclass because the original key is not stored.
	 */
	final void setLauncherShortcutHandled(boolean handled)
	{
		m_launcherShortcutPending = false;
		super.onShortcutConsumed('\0', handled);
	}

    /**
     * Event types 32771, 32929, 32907 and 32902 are the ones buildRing gives the ring; -33 is
     * registered in the constructor and refreshes the phone hint. Other types, including -77, go
     * to the superclass.
     */
    public final boolean receiveEvent(Event event)
    {
		switch (event.type)
		{
			case 32771:	// ring item activated
				onRingItemActivate((Item)event.argument);
				return true;

			case 32929:	// ring selection changed
				onRingItemSelectionChanged((Item)event.argument);
				return true;

			case 32907:	// ring active folder changed
				onRingActiveFolderChanged();
				return true;

			case 32902:	// ring reorder end
				onRingItemReorder((Item)event.argument);
				return true;

            case -33:
                updatePhoneHintVisibility();
                invalidate();
                return true;
		}

		return super.receiveEvent(event);
	}

	private static final void rescanThemes()
	{
		ThemeManager.rescanThemes();
	}

	/**
	 * Rebuilds the action menu from resource 210 every call, so both submenus from the constructor
	 * must already exist before they are re-attached. A new theme submenu is created each time and
	 * filled by updateThemeMenu.
	 */
	private final void initActionMenu()
	{
		Menu actionMenu = getActionMenu();
		actionMenu.removeAllItems();
		actionMenu.addFromResource(Launcher.sMe.getResources(), 210, Launcher.sMe);

		MenuItem optionsMenuItem = actionMenu.getItemWithID(5);
		optionsMenuItem.addSubMenu(m_prefsSubMenu);
													
		// The Edit... menu item is an anchor for the app edit submenu.
		MenuItem editMenuItem = actionMenu.getItemWithID(11);
		editMenuItem.addSubMenu(m_editAppSubMenu);
		
		MenuItem restartMenuItem = actionMenu.getItemWithID(15);

		// Without an external power button, color this item's shortcut.
        if (HardwareCapabilities.hasExternalPowerButton() == false)
			restartMenuItem.setShortcutColor(0xff00);

		mLastMenuItem = actionMenu.getItemWithID(16);

		// The theme menu item is an anchor for the theme submenu.
		sThemeMenuItem = actionMenu.getItemWithID(13);
		sThemeSubMenu = new Menu("");
        sThemeMenuItem.addSubMenu(sThemeSubMenu);
        updateThemeMenu();
	}

	// --------------------------------
	//		addAppMenuItems
	// --------------------------------
    // Returns the number of 'normal' (non-debugging tools) app items added.
	private final int addAppMenuItems(Menu menu)
	{
		MenuItem startItem = menu.getItemWithID(10);
		MenuItem endItem   = menu.getItemWithID(12);

		int startPosition  = menu.indexOfItem(startItem);
		int endPosition    = menu.indexOfItem(endItem);

		int num = endPosition - startPosition - 2;

		if (num > 0)
		{
			for (int i = 0; i < num; i++) 
	 			menu.removeItem(mFirstAppMenuItem);
		}

		startPosition = menu.indexOfItem(startItem);
		endPosition = menu.indexOfItem(endItem);

		mFirstAppMenuItem = -1;

		// Set the starting position for where to add App MenuItems
		int addPosition = endPosition - 1;

		// First, add the "normal" apps to the menu, and count them.
		boolean showDebuggingTools = Config.hasOption("syslog_menu_enabled") || Config.hasOption("simulator");

		int numDebuggingToolsAdded = 0;
		int numMenuAppItemsAdded = 0;

		if (sMenuApps != null)
		{
			int sz = sMenuApps.size();
			for (int i = 0; i < sz; i++)
			{
				Bundle bundle = (Bundle)sMenuApps.elementAt(i);
				if (!bundle.isDebuggingTool())
				{
					addAppMenuItem(menu, bundle, addPosition++);
					numMenuAppItemsAdded++;
				}
			}

			// Now add the debugging tools and *their* count.
			// We add the debugging tools in their *own* location in the menu,
			// at the end of the menu.
			if (showDebuggingTools)
			{
				// Everything after the debugging anchor to the end of the menu is removed and
				// rebuilt; e.g. anchor at 20 with 24 items gives endPosition 23 and three removals
				// at 21.
				startItem = mLastMenuItem;

				startPosition = menu.indexOfItem(startItem);
				
				// Add after the debugging tools anchor item
				addPosition = 1 + startPosition;

				// Remove all the old debugging tool items.
				endPosition = menu.itemCount() - 1;
		
				num = endPosition - startPosition;

				if (num > 0)
				{
					for (int i = 0; i < num; i++) 
			 			menu.removeItem(addPosition);
				}

				for (int i = 0; i < sz; i++)
				{
					Bundle bundle = (Bundle)sMenuApps.elementAt(i);
					if (bundle.isDebuggingTool())
					{
						addAppMenuItem(menu, bundle, addPosition++);
						numDebuggingToolsAdded++;
					}
				}
			}
		}

		boolean hasDebuggingItems = numDebuggingToolsAdded > 0;
		// The debugging anchor is hidden unless at least one tool was added, including when
		// debugging tools are not enabled.
		menu.showItemWithID(16, hasDebuggingItems);

		return numMenuAppItemsAdded;
	}
	
	/**
	 * Each item carries its bundle as data; the first insert position is kept for the next call's
	 * removals.
	 */
	private final void addAppMenuItem(Menu menu, Bundle bundle, int position)
	{
		MenuItem item = new MenuItem(bundle.getDisplayName(), 120, 0, 0, bundle, null);

		if (mFirstAppMenuItem == -1)
			mFirstAppMenuItem = position;

		menu.addItemAtPosition(item, position);
	}
	
	// --------------------------------
	//		adjustActionMenuState
	// --------------------------------
	public final void adjustActionMenuState(Menu menu)
	{
	    Application app = getApplication();
		boolean showSignIn = false;
		boolean showUnlockSIM = false;
		boolean showStartSystemUpdate = false;
		boolean showTopMainDivider = false;
		boolean showEditSubMenu = false;

		boolean showEditAppMenu = Config.hasOption("edit_app_menu_enabled") || Config.hasOption("simulator");		
		showEditAppMenu = true;

		showStartSystemUpdate = Launcher.sMe.isSystemUpgradeAvailable();

		int simStatus = GSMSecurity.getSIMStatus();
		
		// A PIN-enabled SIM whose status is not 1 offers unlock, only while the radio is on;
		// otherwise sign-in depends on GPRS and missing credentials.
		if (GSMSecurity.isPINEnabled() && (simStatus != 1))
		{
			// Offer SIM unlock while the radio is on
			showSignIn = false;
			showUnlockSIM = Hardware.isRadioEnabled();
		}
		else
		{
			showUnlockSIM = false;

			// Show sign in if GPRS is attached and a password or
			// login is still needed.
			showSignIn = 
			     Hardware.getPhoneInterface().isGPRSAttached() &&
			     (Authentication.missingPassword() || Service.waitingForLogin());
		}
	        
		// Insufficient funds forces sign-in on, but an off-hook phone still hides it afterwards.
		if (NetworkStatus.instance().isInInsufficientFundsState()) {
	        showSignIn = true;
        }

		// don't show sign in if call is in progress
		if (Hardware.getPhoneInterface().isOffHook())
			showSignIn = false;
		menu.showItemWithID(1, showSignIn);
		menu.showItemWithID(2, showUnlockSIM);
		menu.showItemWithID(3, showStartSystemUpdate);
		// The divider appears when any of the three items above it is shown.
		showTopMainDivider = showSignIn | showUnlockSIM | showStartSystemUpdate;
		menu.showItemWithID(4, showTopMainDivider);

		// getting the list of options from the Ring for the selected item
		// Show the edit submenu when it's relevant.
		showEditSubMenu = false;
		boolean showMoveItem = mRing.canReorder();
		boolean showDiscardItem = mRing.canDiscard();
		boolean showUninstallItem = mRing.canUninstall();

		 if (showMoveItem || showDiscardItem || showUninstallItem)
		 {
		 	// it's  a APPlication
		 	showEditSubMenu = true;
		 }

		// All three edit actions stay visible, each enabled only when the ring allows it; the item
		// title is built from resource 200 and the selected name.
		if (showEditSubMenu)
		{
			MenuItem editMenuItem = menu.getItemWithID(11);

			String editTitle = mRing.getSelectedBundleDisplayName();

			String editAppTitle = StringFormat.fromRsrc(200, editTitle);

			editMenuItem.setTitle(editAppTitle);

			m_editAppSubMenu.showItemWithID(1, true);	// move
			m_editAppSubMenu.showItemWithID(3, true);	// discard
			m_editAppSubMenu.showItemWithID(2, true);	// uninstall

			m_editAppSubMenu.enableItemWithID(1, showMoveItem);
			m_editAppSubMenu.enableItemWithID(3, showDiscardItem);
			m_editAppSubMenu.enableItemWithID(2, showUninstallItem);
		}

		menu.showItemWithID(11, showEditSubMenu);

		Bundle currBundle = mRing.getSelectedBundle();
		boolean showMIDletSettings = false;
			
		// Items 8 and 9 appear only when the selected bundle is a MIDlet.
		showMIDletSettings = (currBundle != null && currBundle.isMIDlet());

		// Show the MIDlet settings menu items only for MIDlet applications
		menu.showItemWithID(8, showMIDletSettings);
		menu.showItemWithID(9, showMIDletSettings);

		// Handle the adding Applications to the menu.
		int size = addAppMenuItems(menu);
	
		boolean addedAppMenuItems = false;
		// The end anchor shows when the edit submenu or any normal app item is present.
		if (showEditSubMenu || (size > 0))
			addedAppMenuItems = true;

		menu.showItemWithID(12, addedAppMenuItems);		

		// --->>> System Section <<<---

		MenuItem airplaneItem = menu.getItemWithID(6);
		
		if (Launcher.sMe.canToggleAirplaneMode())		
			airplaneItem.enable();
		else
			airplaneItem.disable();			
			
		Menu airplaneSub = airplaneItem.getSubMenu();
		int flightNumberID;
		int flightTurnOffOnID;

		// Both airplane titles are picked by radio state: string ids 79 and 91 when on, 78 and 90
		// when off.
		if (Hardware.isRadioEnabled())
		{
			flightNumberID = 79;
			flightTurnOffOnID = 91;
		}
		else
		{
			flightNumberID = 78;
			flightTurnOffOnID = 90;
		}

		//Title Airplane Item
		airplaneSub.getItemWithID(1).setTitle(app.getString(flightNumberID));
		airplaneSub.getItemWithID(2).setTitle(app.getString(flightTurnOffOnID));		
		// Item 14 is disabled while a call is off hook.
		menu.enableItemWithID(14, !Hardware.getPhoneInterface().isOffHook());

		// Bluetooth Menu Items
		if (!HardwareCapabilities.hasFeature(23))
		{
			// Whack the Bluetooth submenu from the Main menu.
			menu.removeItemWithID(7);
		}
		else
		{
			MenuItem bluetoothItem = menu.getItemWithID(7);
			Menu bluetoothSub = bluetoothItem.getSubMenu();

			// Bluetooth defaults to on with visibility 1 when the preferences are unset.
			boolean bluetoothOn = Preferences.getBooleanValue("BT_ON", true);
			boolean isExternal = Config.hasOption("external");

			int visibility = Preferences.getIntValue("BT_VISIBILITY", 1);

			int bluetoothToggleID = 92;
			if (bluetoothOn)
				bluetoothToggleID = 93;

			MenuItem bluetoothPowerToggleItem = bluetoothSub.getItemWithID(6);

			bluetoothPowerToggleItem.setTitle(app.getString(bluetoothToggleID));

			// Only while Bluetooth is on is the power toggle disabled for an active or ringing
			// call; when off its enabled state is left as is.
			if (bluetoothOn)
			{
				// Disable this item while offhook or ringing.
				bluetoothPowerToggleItem.setEnabled(
					!Hardware.getPhoneInterface().isOffHookOrRinging());
			}

			bluetoothSub.getItemWithID(1).setEnabled(bluetoothOn);
			bluetoothSub.getItemWithID(2).setEnabled(bluetoothOn);

			// Mark the current visibility; the others are only enabled while BT is on
			boolean enableLocal = bluetoothOn;
			MenuItem hideItem = bluetoothSub.getItemWithID(5);
			hideItem.setMarked(visibility == 0);
			hideItem.setEnabled(enableLocal && (visibility != 0));

			MenuItem connectItem = bluetoothSub.getItemWithID(3);
			connectItem.setMarked(visibility == 1);
			connectItem.setEnabled(enableLocal && (visibility != 1));

			MenuItem discoverableItem = bluetoothSub.getItemWithID(4);
			discoverableItem.setMarked(visibility == 2);
			discoverableItem.setEnabled(enableLocal && (visibility != 2));
			// Grey out Send vCard if we haven't provided one
			MenuItem sendVCardItem = bluetoothSub.getItemWithID(7);
			ContactsManager contactsManager = ContactsManager.getInstance();
			String vCard = null;
			if (contactsManager != null)
				vCard = ContactsManager.getInstance().getMyVCard();
			// Send vCard is enabled only for a non-empty vCard; no contacts manager means
			// disabled.
			sendVCardItem.setEnabled(!StringUtils.isEmpty(vCard));

			// The 'Test' menu items go away in external builds
			if (isExternal)
			{
				bluetoothSub.removeItemWithID(8);
				bluetoothSub.removeItemWithID(9);
			}
			else
			{
				bluetoothSub.getItemWithID(8)
								.setEnabled(bluetoothOn);
				bluetoothSub.getItemWithID(9)
								.setEnabled(bluetoothOn);
			}
		}

		// Rebuild the themes menu if it has at most one item
		if (sThemeSubMenu.itemCount() <= 1)
			updateThemeMenu();
	}

	/**
	 * Resource themes come first; file themes follow after one divider, each with the memory-card
	 * icon when it loads. The active theme is marked and disabled in either list. Every item sends
	 * command 32935 carrying its Theme object.
	 */
	private final void updateThemeMenu()
	{
		sThemeSubMenu.removeAllItems();
		Theme activeTheme = ThemeManager.getActiveTheme();
		
        int i;
		for (i = 0; i < ThemeManager.getNumResourceThemes(); i++) {
			Theme theme = ThemeManager.getResourceTheme(i);
		    MenuItem item = sThemeSubMenu.addItem(theme.getName(),
		    	    32935, (byte)0, (byte)0,
                    theme, null, 0);

            if (theme == activeTheme) {
            	item.disable();
                item.setMarked(true);
            }
		}

		Bitmap memcard = Bitmaps.get(-1292);
		for (i = 0; i < ThemeManager.getNumFileThemes(); i++) {
			Theme theme = ThemeManager.getFileTheme(i);
			if (i == 0) {
				sThemeSubMenu.addItem(MenuItem.newDivider());
			}
			
		    MenuItem item = sThemeSubMenu.addItem(theme.getName(),
		    	    32935, (byte)0, (byte)0,
                    theme, null, 0);
		    
			if (memcard != null) {
				item.setIcon(memcard);
			}

            if (theme == activeTheme) {
            	item.disable();
                item.setMarked(true);
            }
		}
	}

	/**
	 * Animation stops and the bundle is recorded as current before it is brought forward.
	 */
	final void switchToApp(Bundle bundle)
	{
		mRing.cancelAnimation();
		mCurrentApp = bundle;
		Registrar.bringToForeground(bundle);
	}

	/**
	 * Showing an already active window does nothing. Otherwise the previous app is suspended, then
	 * diagnostics launch on every show when configured; the configured boot app or, if none, the
	 * stored auto-boot setting is tried on the first show only.
	 */
	public final void show()
	{
		if (Screen.isScreenWindowActive(this))
			return;

		mRing.cancelAnimation();
		super.show();
		if (mCurrentApp != null)
			mCurrentApp.suspend();
		
		if (Config.hasOption("boot_into_diagnostics"))
		{
			switchToApp(Bundle.findByName("apps.diags"));
		}
		else if (!mAutoBootChecked)
		{
			mAutoBootChecked = true;

			String name = Config.BOOT_APP();
			if (name != null)
			{
				Bundle bundle = Bundle.findByName(name);
				if (bundle == null)
					System.err.print("Launcher: cannot find '" + name + '\'');
				else
				{
					System.err.print("Launcher: autoboot '" + name + '\'');

					switchToApp(bundle);
				}
			}
			else
			{
				String autoBoot = Settings.getStringValue("chooser_auto_boot_app");
				if (!StringUtils.isEmpty(autoBoot))
				{
					Bundle bundle = Bundle.findByName(autoBoot);
					if (bundle != null)
						switchToApp(bundle);
				}
			}
		}
	}

	public final boolean reorderIsActive()
	{
		return mRing.reorderIsActive();
	}

	public final void reorderStart()
	{
		mRing.reorderStart();
	}

	final void selectDefaultApp(boolean animate)
	{
		mRing.selectDefaultItem(animate);
	}

	/**
	 * A default class that is no longer installed is replaced by the telephone class in both the
	 * setting and the static field, so later lookups skip the failed one.
	 */
	private final Bundle getDefaultApp()
	{
		Bundle bundle = Bundle.findByClassName(sDefaultAppClassName);

		if (bundle != null)
			return bundle;

		// Fall back on Phone
		Settings.setStringValue("chooser_default_ring_app", DEFAULT_DEFAULT_APP_CLASSNAME);
		sDefaultAppClassName = DEFAULT_DEFAULT_APP_CLASSNAME;
		return Bundle.findByClassName(sDefaultAppClassName);
	}

	/**
	 * A bundle not present in the ring is logged and the selection is left unchanged.
	 */
	final void selectApp(Bundle bundle)
	{
		LauncherRingItem ring = mRing.findItem(bundle);
		if (ring == null)
		{
			System.out.println("LauncherWindow.selectApp() Bundle not found: "+bundle.getName());
			return;
		}

		mRing.setSelectedItem(ring, false);
	}

	/**
	 * The hint text is refreshed only while the phone is selected, and visibility changes only
	 * when it differs.
	 */
	private final void updatePhoneHintVisibility()
	{
		boolean visible = mRing.selectedIsPhone();

		if (visible)
			mPhoneHintView.updatePhoneHint();

		if (visible != mPhoneHintView.isVisible())
			mPhoneHintView.setVisible(visible);
	}
		
	protected static final void setDefaultRingApp(String className)
	{
		sDefaultAppClassName = className;
	}

	final Menu getPrefsMenu()
	{
		return m_prefsSubMenu;
	}
	
	private final void resetCharDown()
	{
		mCharDown = false;
	}

	/**
	 * Order matters: the order cache precedes the ring, the hint is a child of the ring, and both
	 * submenus load before initActionMenu attaches them.
	 */
	public LauncherWindow()
	{
		resetCharDown();
		setTransparent(true);
		setTitle("");

		setIcon(Bitmaps.get(-7100));

		buildOrderCache();
		buildRing();

		mPhoneHintView = new PhoneHintView();
		mRing.addChild(mPhoneHintView);
		mPhoneHintView.init();
		
		// The hint sits in the ring's bottom-right corner, 2 pixels in from each edge, using its
		// size after init.
		mPhoneHintView.setPosition(
				mRing.getWidth() - mPhoneHintView.getWidth() - 2,
				mRing.getHeight() - mPhoneHintView.getHeight() - 2);

		ResourceDatabase db = Launcher.sMe.getResources();

		mPhoneIconClosedSmall 	= 126;
		mPhoneIconClosedLarge 	= 186;

		Application.registerForEvent(this, -33);
		Application.registerForEvent(this, -77);
		
		sHasTrackball = HardwareCapabilities.hasFeature(7);
		// Preference items 12, 15 and 10 are removed when the service panel option, trackball or
		// feature 24 is absent.
		m_prefsSubMenu = db.getMenu(153, Launcher.sMe);

		// Only keep the service panel item when configured
		if (!Config.hasOption("has_service_panel"))
 		{
 			m_prefsSubMenu.removeItemWithID(12);
 		}

		if (!sHasTrackball) m_prefsSubMenu.removeItemWithID(15);
		if (!HardwareCapabilities.hasFeature(24))
 			m_prefsSubMenu.removeItemWithID(10);
		m_prefsSubMenu.enablePrefixHilite(true);
		m_editAppSubMenu = db.getMenu(172, Launcher.sMe);

		// The about item's title is a format filled with the product name.
		MenuItem aboutItem = m_prefsSubMenu.getItemWithID(16);
		String aboutTitle = aboutItem.getTitle();
		String productName = MetaStrings.get(2);
		aboutItem.setTitle(StringFormat.withFormat(aboutTitle, productName));

		// The stored theme becomes active before the menus are built, so updateThemeMenu can mark
		// it.
		ThemeManager.setActiveTheme(getPreferencesTheme());
		initActionMenu();
		adjustActionMenuState(getActionMenu());
	}
}
