/*
 * Main application object for the launcher. The constructor builds the LauncherWindow, applies
 * animation and default-app settings, and registers for chooser messages, a "memory-card" IPC
 * provider and several events. receiveEvent then dispatches system events and menu commands. Most
 * commands open one settings module through switchToModule or send an IPCMessage to another
 * service. System-upgrade offers are tracked through a SystemTimer, a one-day Alarm token and a
 * defer counter, which receiveEvent, resume, offerSystemUpgrade and startUpgrade share; an upgrade
 * started while in the background waits until resume. Airplane mode is toggled on a separate
 * thread, guarded by a flag.
 */
package apps.launcher;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.bluetooth.Bluetooth;
import danger.contacts.ContactsManager;
import danger.internal.ring.Theme;
import danger.internal.ring.ThemeManager;
import danger.io.SystemUpgrade;
import danger.lock.SystemLockManager;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.NoServiceErrorHandler;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.system.Sysctl;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Screen;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.LineBreaker;
import danger.util.MetaStrings;
import danger.util.StringUtils;

//-----------------------------------------------------
// Launcher class.
// The main application object for this application.
//
public final class Launcher extends Application implements Resources
{
    // -------------------------------------------------
    // Constants
    // -------------------------------------------------

    private static final int SECONDS_IN_A_DAY   = (24 * 60 * 60);
    /**
     * Delay handed to a new SystemTimer after "remind me later" (2 * 60 * 1000 = 120000);
     * checkPendingSystemUpgradeOffer tests it for expiry on the next resume.
     */
    private static final int SYSTEM_UPGRADE_LATER_TIMEOUT = 2 * 60 * 1000;
    /**
     * Delay used whenever Hardware.isSafeToUpgrade() is false, so the offer or start is retried
     * later instead of shown now.
     */
    private static final int SYSTEM_UPGRADE_UNSAFE_TIMEOUT = 10 * 60 * 1000;
    /**
     * Once mSystemUpgradeDeferred reaches this value, checkPendingSystemUpgradeOffer passes true
     * and button 2 is removed from the offer. Each "remind me later" adds 1 and each expired day
     * alarm adds 5, so three day deferrals (5 + 5 + 5 = 15) already reach it.
     */
    private static final int SYSTEM_UPGRADE_MAX_DEFER_COUNT = 15;
    /**
     * Token given to Registrar.registerProvider; handleMessage compares aEvent.what against it to
     * route memory-card IPC to the SD card module.
     */
    private static final int IPC_SERVICE_MEMORY_CARD = 1;

    /**
     * The running instance, assigned in the constructor; AirplaneToggler passes it to showAlert
     * from its own thread.
     */
    static Launcher sMe;

    static final boolean DEBUG_SYSTEM_UPGRADE       = false;
    static final boolean DEBUG_SHOW_NETSTAT_ITEM    = true;

    // -------------------------------------------------
    // Member variables.
    // -------------------------------------------------
    private LauncherWindow  mWindow;
    /**
     * -1 means no item is marked; initState sets -1 and only adjustPrefsSubMenuState changes it
     * afterwards.
     */
    private int             m_lastMarkedPrefsID;                    /* The item ID of the currently marked and disabled prefs submenu item */
    /**
     * Replaced by switchToModule and setCurrModuleWindow, and cleared by moduleHidden; resume,
     * datastore-restore and event -46 forward to it when it is non-null.
     */
    private ModuleWindow    m_currModuleWindow;                     /* The window for the currently running module (or null) */
    /**
     * True between resume and suspend; it decides whether startUpgrade starts at once, and whether
     * invalidation and splash changes are applied.
     */
    private boolean         mActive;

    /**
     * Count of postponed upgrade offers: +1 per "remind me later", +5 when the day alarm fires,
     * reset to 0 by startUpgrade.
     */
    private int             mSystemUpgradeDeferred;
    /**
     * Identity token for the pending one-day Alarm. The alarm handler compares the event argument
     * by reference, so an alarm whose token was replaced or nulled (for example by startUpgrade)
     * is ignored.
     */
    private Object          mSystemUpgradeIn_a_Day;
    /**
     * Non-null means an upgrade offer is waiting for expiry; with the day token it decides
     * isSystemUpgradeAvailable.
     */
    private SystemTimer     mSystemUpgradeTimer;
    /**
     * Last upgrade request; offerSystemUpgrade reads ForceSystemUpgrade, SystemUpgradeMessage and
     * SystemUpgradeLabel from it, using an empty message when none arrived.
     */
    private IPCMessage      mSystemUpgradeMessage;
    /**
     * Repeating 2000-interval timer that polls authentication state; each sign-in or SIM request
     * stops the old one and starts a new one.
     */
    private Timer           mAuthTimer;
    /**
     * Set by startUpgrade when the launcher is in the background; resume checks it before anything
     * else.
     */
    private boolean         mStartSystemUpgrade;
    /**
     * Records whether the confirm alert came from the menu; while true, event 32814 does not
     * re-offer the upgrade.
     */
    private boolean         mUpgradeConfirmAlertFromMenuItem;
    private boolean         mTogglingAirplaneMode;              // True when the AirplaneToggler thread is running.
    /**
     * Bluetooth state saved when the radio is switched off, so it can be restored when the radio
     * comes back.
     */
    private boolean         mBluetoothWasOn;

    /**
     * Makes the wireless-off and battery-cover checks run on the first resume only.
     */
    private boolean         mIsFirstResume;
    /**
     * Created lazily by checkShouldDisplayWirelessOffDialog and reused on each later show.
     */
    private AlertWindow     mWirelessServicesOffAlert;
    /**
     * Progress alert shown by AirplaneToggler; hidden once the radio is found to be off.
     */
    private AlertWindow     mTogglingWirelessAlert;

	/**
	 * Module window to hide at the next suspend; suspend then clears it.
	 */
	private ModuleWindow	mWindowToHide;
    /**
     * Example: a keyguard exit (-112) at time 5000 followed by resume at 5050 gives 4950 > 5000,
     * which is false, so no chime. The initial Long.MAX_VALUE also suppresses the chime on the
     * first resume, and the 0 set at the end of resume allows it later.
     */
    private long            mExitKeyGuardTime; 	// time the keyguard was last exited; Long.MAX_VALUE initially, 0 after a resume

    /** Constructor. */
    public Launcher()
    {
        // Must run first: it sets the -1 prefs marker, the first-resume flag, the keyguard time
        // and the saved Bluetooth state that later code reads.
        initState();
        sMe = this;
        Screen.setFrontApplication(this);
        mWindow = new LauncherWindow();

        //////////////////////////////////
        // load animation pref.
        //////////////////////////////////
        LauncherWindow.sWithAnimation = !Settings.getBooleanValue("no_animation", false);
        LauncherWindow.sWithCrossFade = Settings.getBooleanValue("chooser_cross_fade", false);
        
        // Only a non-empty name overrides LauncherWindow's default ring app.
        String defaultAppName = Settings.getStringValue("chooser_default_ring_app");
        if (!StringUtils.isEmpty(defaultAppName))
        {
            LauncherWindow.setDefaultRingApp(defaultAppName);
        }

        //////////////////////////////////
        // Start with the app list.
        //////////////////////////////////
        mWindow.appListChanged();
        // Runs after appListChanged so the default app is chosen from the freshly loaded list.
        mWindow.selectDefaultApp(false);

        //////////////////////////////////
        // Register to receive message from chooser app.
        //////////////////////////////////
        Registrar.registerChooserListener(this);

        // Event 32886 arrives in receiveEvent, which rechecks whether the wireless-off dialog
        // should appear.
        Hardware.getPhoneInterface().registerForSysAT_OnChannelClose(this, 32886);
        Registrar.registerProvider("memory-card", this, IPC_SERVICE_MEMORY_CARD);

        // These registrations feed receiveEvent: -34467 reloads themes and -112 records the
        // keyguard exit time for the resume chime.
        Application.registerForEvent(this, -34467);
        Application.registerForEvent(this, -112);
    }

    /** Called when this application is resumed. */
    public final void resume()
    {
    	// Clears any partly typed phone number each time the launcher comes to the front.
    	mWindow.clearPhoneNumberBuffer();
        Screen.setFrontApplication(this);
        mActive = true;

        // A pending upgrade takes precedence and returns before any window is shown, because the
        // upgrade screen takes over.
        if (mStartSystemUpgrade)
        {
        	startSystemUpgrade();
        	return;
        }

        // Shows the upgrade offer if its deferral timer has run out while the launcher was away.
        checkPendingSystemUpgradeOffer();

        Window focusWindow = getFrontWindow();
        if (null != focusWindow)
        	focusWindow.show();

		// A running module is resumed in place; otherwise the launcher window itself is shown and
		// its splash screens painted.
		if (null != m_currModuleWindow) 
		{
			m_currModuleWindow.resume();
		}
		else
		{
            // The chime plays only when the launcher window has an empty title, and moduleHidden
            // uses the same test.
            if (mWindow.getTitle().length() == 0)
            {
                // Only play the chime if the keyguard was not exited
                // within the last 100 ms.
                if ((System.currentTimeMillis() - 100) > mExitKeyGuardTime)
                {
                    Meta.play(1879048247);
                }
            }
			mWindow.show();
            mWindow.paintSplashScreens();
		}

        if (SysApp.isInRegistration())
            DEBUG.p("Registration app mysteriously aborted.");

        // Both checks need the window on screen, so they run on the first resume, not in the
        // constructor.
        if (mIsFirstResume)
        {
            mIsFirstResume = false;
            checkShouldDisplayWirelessOffDialog();
            checkShouldDisplayBatteryCoverDialog();
        }

        // Zero lets the next resume chime unless a new keyguard exit is recorded first.
        mExitKeyGuardTime = 0;
    }

    /**
     * Disables the power switch and shows WhiteHoleWindow; the upgrade continues in
     * whiteHoleWindowShown once that window reports being shown.
     */
    private final void startSystemUpgrade()
    {
		SysApp.setPowerSwitchEnabled(false);
		(new WhiteHoleWindow()).show();
        // The auto-upgrade process will take over from here
    }

    /**
     * Wraps string 101 to the screen width minus 20, turning CR and LF inside each wrapped piece
     * into spaces and joining the pieces with single newlines. For example, three pieces become
     * "a\nb\nc" with no trailing newline. It then commits the upgrade: 0 reboots, while any other
     * result undoes the setup, and only -2 and -3 show an alert.
     */
    final void whiteHoleWindowShown(WhiteHoleWindow whiteWindow)
    {
        // Set before commit and removed again if commit fails, so the setting stays only for a
        // successful upgrade.
        Settings.setIntValue("AutoUpgradeDone", 1);
        String whiteHoleMessage = getString(101);
        CharSequence[] breakMessage = LineBreaker.breakSequence(whiteHoleMessage, Font.findSystemFont(),
                                        Screen.getWidth() - 20);
        StringBuffer message = new StringBuffer();
        for (int i = 0; i < breakMessage.length; ++i)
        {
            message.append(breakMessage[i].toString().replace('\r', ' ').replace('\n', ' '));
            if (i < (breakMessage.length - 1))
                message.append('\n');
        }

        // Any nonzero result reverses every step of startSystemUpgrade and clears the pending
        // start flag.
        int ret = SystemUpgrade.commit(getString(51), message.toString());

        if (ret != 0)
        {
            whiteWindow.hide();

            SysApp.setPowerSwitchEnabled(true);

            Settings.remove("AutoUpgradeDone");

            mStartSystemUpgrade = false;

            switch(ret)
            {
                case -2:    // insufficient energy
               		showBatteryTooLowAlert();
                    break;
                case -3:    // verify failed
               		showUpgradeVerifyFailedAlert();
                    break;
            }
        }
        else
        {
            Hardware.reboot();
        }
    }

    /** Called when this application is suspended. */
    public final void suspend()
    {
        // Clearing mActive makes a later startUpgrade go through the chooser instead of starting
        // directly.
        mActive = false;
        if (null != mWindowToHide)
        {
        	mWindowToHide.hide();
        	mWindowToHide = null;
        }
    }

	/**
	 * Stores a module window that suspend will hide the next time the launcher goes to the
	 * background.
	 */
	public final void setWindowToHide(ModuleWindow win)
	{
		mWindowToHide = win;
	}

    // Called when the current module is quitting/being hidden.
    public final void moduleHidden()
    {
        // Clear curr module window:
        m_currModuleWindow = null;

        // Update the prefs sub-menu state now that no module is shown.
        adjustPrefsSubMenuState();

        // Play the launcher sound.
        if (mWindow.getTitle().length() == 0)
        {
            // Same chime and empty-title condition as resume, played when the launcher screen is
            // exposed again.
            Meta.play(1879048247);
        }
    }

    /** Override of Application.receiveEvent() */
    public final boolean receiveEvent(danger.app.Event evt)
    {
        // Most cases return true to consume the event; cases 120, 32854/32855, 32788 and 32789
        // break instead, so super.receiveEvent also sees them.
        switch (evt.type)
        {
            case -34468:    // active theme changed
                mWindow.activeThemeChange();
                return true;
            case -34467:    // themes changed
                mWindow.themesChanged();
                return true;
            case -34168:    // app list changed
                mWindow.appListChanged();
                return true;
            case -34169:    // default app changed
                mWindow.selectDefaultApp(false);
                return true;
            case -34170:
                mWindow.selectApp((Bundle) evt.argument);
                return true;
            case 120:
                mWindow.switchToApp((Bundle) evt.argument);
                break;
			case -34:       // incoming IPC message
				handleMessage(evt);
                return true;
            case -26:       // timer expired
            {
                // The context tags the polling phase. The SIM-unlock phase, once unlocked, is
                // replaced by a fresh sign-in polling timer; the sign-in phase stops when service
                // authentication succeeds.
                if (evt.argument instanceof MyTimerContext)
                {
                    MyTimerContext ctx = (MyTimerContext)evt.argument;
                    if (ctx.mType == MyTimerContext.kSIMUnlock)
                    {
                        if(Authentication.isSIMUnlocked())
                        {
                            mAuthTimer.stop();
                            mAuthTimer = new Timer(2000, true, this,
                                new MyTimerContext(MyTimerContext.kSignIn));
                            mAuthTimer.start();
                        }
                    }
                    else if (Authentication.isServiceAuthenticated())
                    {
                        mAuthTimer.stop();
                    }
                }
                return true;
            }
            case -27:       // alarm
            {
                Object context = evt.argument;
                // Reference comparison, so only the alarm created by the latest "remind me in a
                // day" counts.
                if (context == mSystemUpgradeIn_a_Day)
                {
                    mSystemUpgradeIn_a_Day = null;
                    mSystemUpgradeDeferred += 5;
                    // A 100-interval timer makes the next checkPendingSystemUpgradeOffer, for
                    // example on resume, find it expired almost at once.
                    mSystemUpgradeTimer = new SystemTimer(100);
                }
                return true;
            }
			case 1500:
				Registrar.offerSystemUpgrade();
				return true;
            case -32868:
                checkPendingSystemUpgradeOffer();
                return true;
            case -32867:
                // If the argument is not an IPCMessage, an empty message is used instead, and
                // offerSystemUpgrade falls back to its default text and buttons.
                mSystemUpgradeMessage = null;
                try {
                    mSystemUpgradeMessage = (IPCMessage)evt.argument;
                } catch (Exception e) {
                    mSystemUpgradeMessage = new IPCMessage();
                }
                offerSystemUpgrade(false);
                return true;
            case 32886:
				checkShouldDisplayWirelessOffDialog();
				return true;
        	case 32769:
               	handleMenuEventUninstallApp();
                return true;

            case 32854:     // MIDlet preferences
            case 32855:     // MIDlet security
            {
                // Acts on the selected bundle only; with nothing selected no message is sent.
                Bundle app = mWindow.getSelectedItem();
                if (app != null)
                {
                    IPCMessage message = new IPCMessage();
                    message.addItem("action", "launch");
                    message.addItem("bundle_id", app.getID());
                    // The event type alone picks the target service, and both receive the same
                    // launch message.
                    Registrar.sendMessage(evt.type == 32854 ? "midlet_preferences" : "midlet_security", message, null);
                }
                break;
            }

            case -54:       // datastore restored
                onDataStoreRestored();
                return true;
            case -46:
                if (null != m_currModuleWindow)
                    m_currModuleWindow.receiveEvent(evt);
                return true;
            case 32897:
                handleMenuEventMoveApp();
                return true;
            case 32898:
                handleMenuEventDiscardApp();
                return true;
            case 32786:
                System.out.println("Fixme: ");
                new Throwable().printStackTrace();
                return true;
            case 32781:     // sign in
                // The login request is followed by a repeating poll that stops itself once
                // authentication is confirmed.
                Authentication.serviceLogin(true);
                if (null != mAuthTimer)
                    mAuthTimer.stop();
                mAuthTimer = new Timer(2000, true, this,
                    new MyTimerContext(MyTimerContext.kSignIn));;
                mAuthTimer.start();
                return true;
            case 32782:     // SIM validation
                Authentication.simValidation();
                if (null != mAuthTimer)
                    mAuthTimer.stop();
                mAuthTimer = new Timer(2000, true, this,
                    new MyTimerContext(MyTimerContext.kSIMUnlock));
                mAuthTimer.start();
                return true;
           case -34077:
                if (mActive) // don't invalidate while in the background
                    mWindow.invalidate();
                return true;

            case -34068:    // splash screen changed
            	try {
            		Bundle b = (danger.app.Bundle)evt.argument;
					// Splash changes are applied to the window only while the launcher is in
					// front.
					if (mActive == true)
					{
	            		mWindow.splashScreenChanged(b);
					}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                return true;
            case -34067:    // splash screen restored
                try {
                    Bundle b = (danger.app.Bundle)evt.argument;
                    
                    // In the foreground the bundle also receives event -34069 before being marked
                    // dirty; in the background it is only marked dirty.
                    if (mActive == true)
                    {
                        Event e = new Event(-34069);
                        b.sysSendEvent(e);
                        b.setDirty();
                    }
                    else
                    {
                        b.setDirty();
                    }
                } catch (Exception e) {
                    // ignored
                }
                return true;
            case -34076:    // chooser shortcut handled
                // evt.data of 1 means handled; any other value clears the flag.
                mWindow.setLauncherShortcutHandled(1 == evt.data);
                return true;
            case -112:      // exited keyguard
                {
                    mExitKeyGuardTime = System.currentTimeMillis();
                    return true;
                }
            case 13001:
                switchToModule(NetworkDNSWindow.createAndShow());
                return true;
            case 32783:
                showUpgradeConfirmAlert(false);
                return true;
            case 32784:
                switchToModule(NetStatScreen.createAndShow());
                return true;
            case 32788:
                SystemLockManager.enterKeyGuardFromMenu();
                break;
            case 32789:
                SysApp.showConfirmPowerOffDialog();
                break;
            case 32793:
                switchToModule(SDCardWindow.createAndShow());
                return true;
            case 32814:
                // Skipped when the confirm alert came from the menu item, so the offer is not
                // shown on top of it.
                if (!mUpgradeConfirmAlertFromMenuItem)
                    offerSystemUpgrade(false);
                return true;
            case 32827:
                // When unsafe, the upgrade is not started; a new timer re-offers it later.
                if (!Hardware.isSafeToUpgrade())
                    mSystemUpgradeTimer = new SystemTimer(SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
                else
                    startUpgrade();
                return true;
            case 32828:
                startUpgrade();
                return true;
            case 32831:     // remind me later
                // Counts toward SYSTEM_UPGRADE_MAX_DEFER_COUNT and re-offers after
                // SYSTEM_UPGRADE_LATER_TIMEOUT.
                mSystemUpgradeDeferred++;
                mSystemUpgradeTimer = new SystemTimer(SYSTEM_UPGRADE_LATER_TIMEOUT);
                return true;
            case 32832:     // remind me in a day
            {
                // Dropping the timer and making a new token means only the day alarm re-offers,
                // and any earlier alarm no longer matches.
                mSystemUpgradeTimer = null;
                mSystemUpgradeIn_a_Day = new Object();
                Alarm alarm = new Alarm(SECONDS_IN_A_DAY, this, mSystemUpgradeIn_a_Day);
                alarm.activate();
                return true;
            }
            case 32833:
                showUpgradeConfirmAlert(true);
                return true;
            case 32834:
                // From the menu-confirm path an unsafe state shows the battery alert rather than
                // silently deferring.
                if (!Hardware.isSafeToUpgrade())
                {
                    showBatteryTooLowAlert();
                    return true;
                }
                startUpgrade();
                return true;
            case 32840:
                switchToModule(SystemInfoWindow.createAndShow());
                return true;
            case 32841:
                switchToModule(AutoTextWindow.createAndShow());
                return true;
            case 32842:
                switchToModule(BatteryDisplayWindow.createAndShow());
                return true;
            case 32843:
                switchToModule(DateTimeWindow.createAndShow());
                return true;
            case 32844:
                switchToModule(JumpShortcutsWindow.createAndShow());
                return true;
            case 32845:
                switchToModule(SecurityWindow.createAndShow());
                return true;
            case 32846:
                switchToModule(KeyboardWindow.createAndShow());
                return true;
            case 32847:
                switchToModule(LocaleWindow.createAndShow());
                return true;
            case 32848:
                switchToModule(NetworkWindow.createAndShow());
                return true;
            case 32849:
                switchToModule(ServiceWindow.createAndShow());
                return true;
            case 32850:
                switchToModule(SoundWindow.createAndShow());
                return true;
            case 32851:
                switchToModule(AboutBox.createAndShow());
                return true;
            case 32876:
                switchToModule(SIMCenterWindow.createAndShow());
                return true;
            case 32882:
                showOwnersManual();
                return true;
            case 32883:
                showConnectivityTips();
                return true;
            case 32909:
                bluetoothSendMyCard();
                return true;
            case 32935:
                ThemeManager.setActiveTheme((Theme) evt.argument);
                return true;
            case 32940:
                // Passes the current radio state; toggleAirplaneMode switches to the opposite
                // state.
                toggleAirplaneMode(Hardware.isRadioEnabled());
                return true;
            case 32943:
                bluetoothAction("test");
                return true;
            case 32949:
                switchToModule(TrackballWindow.createAndShow());
                return true;
            case 32953:
                bluetoothAction("mydevice");
                return true;
            case 32954:
                bluetoothAction("pairing");
                return true;
            case 32955:
                bluetoothAction("visible", 1);
                return true;
            case 32956:
                bluetoothAction("visible", 2);
                return true;
            case 32957:
                bluetoothAction("visible", 0);
                return true;
            case 32958:     // toggle Bluetooth
                // The progress dialog appears first, then the "on" param flips the current
                // Bluetooth state (1 when off, 0 when on).
                ProgressDialog.create().show();
                bluetoothAction("on", Bluetooth.isOn() ? 0 : 1);
                return true;
        }

        // Events not consumed above, including the cases that break, go to Application's handler.
        return super.receiveEvent(evt);

    }

    private final void handleMessage(danger.app.Event aEvent)
    {
		IPCIncoming	incoming = (IPCIncoming)(aEvent.argument);
		IPCMessage	msg = incoming.getMessage();
		
		// Only requests to the memory-card provider are handled. switchToModule must run first so
		// that m_currModuleWindow is the new SD card window that receives the message.
		if (aEvent.what == IPC_SERVICE_MEMORY_CARD)
		{
			switchToModule(SDCardWindow.createAndShow());
			bringToForeground();
			m_currModuleWindow.handleMessage(msg);
		}
    }
    private final void bluetoothSendMyCard()
    {
        String vcard = ContactsManager.getInstance().getMyVCard();
        String vcard_name = ContactsManager.getInstance().getMyVCardFileName();

        // An empty or missing vCard sends nothing.
        if (StringUtils.isEmpty(vcard))
            return;

        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "send-vcard");
        msg.addItem("vcard", vcard);
        msg.addItem("vcard_name", vcard_name);

        Registrar.sendMessage("Bluetooth", msg, null);
    }

    /**
     * Both overloads send to the "Bluetooth" service; this one adds an integer "param" alongside
     * "action".
     */
    private final void bluetoothAction(String action, int param)
    {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", action);
        msg.addItem("param", param);

        Registrar.sendMessage("Bluetooth", msg, null);
    }

    private final void bluetoothAction(String action)
    {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", action);

        Registrar.sendMessage("Bluetooth", msg, null);
    }

    private final void checkShouldDisplayBatteryCoverDialog()
    {
    		// NOTE: this value is reported 0 if the battery cover is
    		// REMOVED.
        if (0 == Sysctl.getLong("drivers.batt_cover.present"))
            SysApp.handleBatteryCoverRemoved();
    }

    /**
     * Acts only when the radio is disabled: it drops any airplane-mode progress alert, then shows
     * the no-service error if the radio is broken, or otherwise the cached wireless-off alert.
     * With the radio enabled it does nothing.
     */
    private final void checkShouldDisplayWirelessOffDialog()
    {
    	if (!Hardware.isRadioEnabled()){
    		if (mTogglingWirelessAlert != null) {
    			mTogglingWirelessAlert.hide();
    			mTogglingWirelessAlert = null;
    		}
    		if (Hardware.isRadioBroken()){
    			NoServiceErrorHandler.AlertHandleError(1);
    		} else {
    			if (mWirelessServicesOffAlert == null) {
    				mWirelessServicesOffAlert = getAlert(16, this);
    			}
    			mWirelessServicesOffAlert.show();
    		}
    	}
    }

    /**
     * Ignored during reordering or with no selection; otherwise asks "PDM" to discard the selected
     * bundle by name.
     */
    private final void handleMenuEventDiscardApp()
    {
        if (mWindow.reorderIsActive())
        {
            return;
        }

        Bundle app = mWindow.getSelectedItemWithFolders();
        if (app == null)
        {
            return;
        }

        IPCMessage message = new IPCMessage();
        message.addItem("action", "discard");
        message.addItem("id",     app.getName());

        Registrar.sendMessage("PDM", message, null);
    }

    private final void handleMenuEventMoveApp()
    {
        if (mWindow.reorderIsActive())
        {
            return;
        }

        mWindow.reorderStart();
    }

    /**
     * Same guards and target as handleMenuEventDiscardApp, but with the "uninstall" action.
     */
    private final void handleMenuEventUninstallApp()
    {
        if (mWindow.reorderIsActive())
        {
            return;
        }

        Bundle app = mWindow.getSelectedItemWithFolders();
        if (app == null)
        {
            return;
        }

        IPCMessage message = new IPCMessage();
        message.addItem("action", "uninstall");
        message.addItem("id",     app.getName());

        Registrar.sendMessage("PDM", message, null);
    }

    /** Sets the currently running modual, if any */
    final void setCurrModuleWindow(ModuleWindow w)
    {
        m_currModuleWindow = w;
    }

    /**
     * Hides the currently running modual (if any) and sets the new
     * one (if not null).  Also saves the previous module, as appropriate.
     */
    private final void switchToModule(ModuleWindow newModule)
    {
        // The old module is saved before it is hidden, so its edits persist. A null newModule just
        // leaves no module current.
        if (null != m_currModuleWindow)
        {
            m_currModuleWindow.save();
            m_currModuleWindow.hide();
        }
        m_currModuleWindow = newModule;
    }

    /**
     * Refuses to switch the radio off during a call. The synchronized check of
     * mTogglingAirplaneMode allows at most one AirplaneToggler thread at a time, and that thread
     * clears the flag when it finishes.
     */
    private final void toggleAirplaneMode(boolean bRadioIsOn)
    {
        // Don't switch the radio off during a call.
        if (bRadioIsOn && Hardware.getPhoneInterface().isOffHookOrRinging())
        {
            showAlert(203);
            return;
        }

        synchronized(this)
        {
            if (!mTogglingAirplaneMode)
            {
                // Start up a thread to do the operation and display progress
                // indication to user.
                mTogglingAirplaneMode = true;
                // Receives the desired state, the inverse of the current one.
                Thread t = new Thread(new AirplaneToggler(!bRadioIsOn), "");
                t.start();
            }
        }
    }

    private final void onDataStoreRestored()
    {
        if (null != m_currModuleWindow)
        {
            m_currModuleWindow.onDataStoreRestored();
        }
    }

    ///////////////////////////////////////////////
    // If we are launching a sub-module,
    // we need to "inactivate" the correct submenu
    // item in the prefs menu.
    ///////////////////////////////////////////////
    final void adjustPrefsSubMenuState()
    {
        // Restores the previously marked item before marking the new one. Example: leaving a
        // module whose item ID is 5 for no module re-enables and unmarks item 5 and sets the
        // marker to -1.
        Menu prefsSubMenu = mWindow.getPrefsMenu();

        if (m_lastMarkedPrefsID != -1)
        {
            // Enable the menu item first, then unmark it.
            MenuItem item = prefsSubMenu.getItemWithID(m_lastMarkedPrefsID);

            item.enable();

            // Unmark this item...
            item.unmark();
        }

        if (null != m_currModuleWindow)
        {
            m_lastMarkedPrefsID = m_currModuleWindow.getPrefsSubMenuItemID();
        }
        else
        {
            m_lastMarkedPrefsID = -1;
        }

        if (m_lastMarkedPrefsID != -1)
        {
            MenuItem item = prefsSubMenu.getItemWithID(m_lastMarkedPrefsID);

            item.disable();

            // Mark this item...
            item.mark();
        }
    }

	private final void showOwnersManual()
	{
		try
		{
			String partnerID = Strings.get(-9840);
			String countryID = Strings.get(-9841);
			String deviceID = Strings.get(-9842);
			ComponentVersion componentVersion = Registrar.findComponentVersionByName("OS");
			// The OS version is the low 16 bits of mPubMajor, a dot, then the top byte of
			// mPubMinor. Example: mPubMajor 0x00030004 and mPubMinor 0x05000000 give "4.5".
			String osVersionStr = new StringBuffer().append(componentVersion.mPubMajor & 0xffff).append('.').append(componentVersion.mPubMinor >> 24 & 0xff).toString();
			StringBuffer brokenUrlBuffer = new StringBuffer();
			brokenUrlBuffer.append("http://");
			brokenUrlBuffer.append(ServiceInfo.getManualRedirectURL());
			brokenUrlBuffer.append("/?"); 
			brokenUrlBuffer.append("partner=");
			brokenUrlBuffer.append(partnerID);
			brokenUrlBuffer.append("&"); 
			brokenUrlBuffer.append("locale=");
			brokenUrlBuffer.append(countryID);
			brokenUrlBuffer.append("&"); 
			brokenUrlBuffer.append("device=");
			brokenUrlBuffer.append(deviceID);
			brokenUrlBuffer.append("&");
			brokenUrlBuffer.append("os=");
			brokenUrlBuffer.append(osVersionStr);
			String helpURL = brokenUrlBuffer.toString();	
			// A URLException from opening the URL is printed and otherwise ignored.
			URL.gotoURL(helpURL);
		}
		catch(URLException e)
		{
			e.printStackTrace();
		}
	}

    private final void showConnectivityTips()
    {
        showAlert(77);
    }

    // Should we display the Upgrade menu item?
    public final boolean isSystemUpgradeAvailable()
    {
        // True while either the deferral timer or the day alarm token is pending; startUpgrade
        // clears both.
        return null != mSystemUpgradeTimer || null != mSystemUpgradeIn_a_Day;
    }

    final void checkPendingSystemUpgradeOffer()
    {
        // Only an existing, expired timer triggers the offer; at SYSTEM_UPGRADE_MAX_DEFER_COUNT or
        // more deferrals, "remind me later" is withheld.
        if (null != mSystemUpgradeTimer && mSystemUpgradeTimer.hasExpired())
        {
            offerSystemUpgrade(mSystemUpgradeDeferred >= SYSTEM_UPGRADE_MAX_DEFER_COUNT);
        }
    }

    final void offerSystemUpgrade(boolean remindMeLaterUnavailable)
    {
        if (null == mSystemUpgradeMessage)
            mSystemUpgradeMessage = new IPCMessage();

        // An unsafe state replaces any pending timer with the unsafe timeout and shows nothing.
        if (!Hardware.isSafeToUpgrade())
        {
            mSystemUpgradeTimer = new SystemTimer(SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
            System.err.println("offerSystemUpgrade: not safe to offer upgrade, deferring...");
            return;
        }

		// The "loop_ota" setting skips the alert and starts the upgrade directly.
		if (Hardware.isSafeToUpgrade() && Settings.getBooleanValue("loop_ota", false))
		{
			System.err.println("[loop ota] Start auto upgrade.");
			startSystemUpgrade();
			return;
		}

        // No deadline
        mSystemUpgradeTimer = null;

        AlertWindow alert;

        // Any nonzero ForceSystemUpgrade value counts as forced.
        boolean forceSystemUpgrade = (mSystemUpgradeMessage.findInt("ForceSystemUpgrade") != 0);

        alert = getAlert(71, this);

        // Set the message if one is passed via the message
        String messageString;
        if ((messageString = mSystemUpgradeMessage.findString("SystemUpgradeMessage")) != null)
        {
            alert.setMessage(messageString);
        }
        else
        {
	        // Without a message in the request, the default meta string is used as format text.
	        alert.setMessageFormatText(MetaStrings.get(2));
        }

        // Set the label, use default one if not set
        if ((messageString = mSystemUpgradeMessage.findString("SystemUpgradeLabel")) != null)
        {
            alert.setTitle(messageString);
        }


        // If it's a forced update only "Upgrade" is allowed
        if (forceSystemUpgrade)
        {
            alert.removeFrameButtonWithID(1);
        }

        // Forced upgrades and upgrades deferred too often can't be postponed again
        if (forceSystemUpgrade || remindMeLaterUnavailable)
        {
            alert.removeFrameButtonWithID(2);
        }

        alert.show();
    }

    final void showUpgradeConfirmAlert(boolean upgradeRequestedFromMenuItem)
    {
        AlertWindow alert = getAlert(57, this);
        // Stored before the alert shows, so event 32814 can check it while the alert is up.
        mUpgradeConfirmAlertFromMenuItem = upgradeRequestedFromMenuItem;
        alert.show();
    }

    final void startUpgrade()
    {
        // Resetting all three makes isSystemUpgradeAvailable false and voids any pending day
        // alarm.
        mSystemUpgradeDeferred = 0;
        mSystemUpgradeIn_a_Day = null;
        mSystemUpgradeTimer = null;

        if (mActive)
        {
        	startSystemUpgrade();
        }
        else
        {
        	// Use the chooser to bring us to the front; resume() then
        	// starts the upgrade.
        	mStartSystemUpgrade = true;
            Registrar.showChooser();
        }

    }

    final void showBatteryTooLowAlert()
    {
        showAlert(190, this);
    }

    final void showUpgradeVerifyFailedAlert()
    {
        showAlert(191, this);
    }

    ////////////////////////////////////////
    // Public accessor functions
    ////////////////////////////////////////

    final Menu getPrefsMenu() { return mWindow.getPrefsMenu(); }

    /**
     * Both showAlert overloads build the alert through getAlert and return it already shown, so
     * callers can hide it later.
     */
    final AlertWindow showAlert(int resourceID, ModuleWindow window)
    {
		AlertWindow alert = getAlert(resourceID, window);
		alert.show();
		return alert;
    }

    final AlertWindow showAlert(int resourceID, ModuleWindow window, Listener listener)
    {
		AlertWindow alert = getAlert(resourceID, window, listener);
		alert.show();
		return alert;
    }

    /**
     * The module window is also used as the alert's listener.
     */
    final AlertWindow getAlert(int resourceID, ModuleWindow window)
    {
        return getAlert(resourceID, window, window);
    }

    /**
     * Only alerts of type ModuleAlert are linked to the module window; others are returned
     * unchanged.
     */
    final AlertWindow getAlert(int resourceID, ModuleWindow window, Listener listener)
    {
		AlertWindow alert = getResources().getAlert(resourceID, listener);
		if (alert instanceof ModuleAlert)
		{
			((ModuleAlert)alert).setModuleWindow(window);
		}
		return alert;
    }

    final ModuleDialog showModuleDialog(int resourceID, ModuleWindow window, Listener listener)
    {
        ModuleDialog dialog = getModuleDialog(resourceID, window, listener);
        dialog.show();
        return dialog;
    }

    final ModuleDialog getModuleDialog(int resourceID, ModuleWindow window, Listener listener)
    {
        // The cast requires the dialog resource to be a ModuleDialog.
        ModuleDialog dialog = (ModuleDialog)getDialog(resourceID, listener);
        dialog.setModuleWindow(window);
        return dialog;
    }

    ////////////////////////////////////////
    // Airplane Mode stuff.
    ////////////////////////////////////////

    public final boolean canToggleAirplaneMode()
    {
        // Make sure we don't do the operation while we're already doing
        // the toggle.
        return !mTogglingAirplaneMode;
    }

    /**
     * The constructor runs on the caller's thread and marks toggling in SysApp before the thread
     * starts. run() shows the progress alert, sets Bluetooth around the change when feature 23 is
     * present, sets the radio, and then clears both toggling flags.
     */
    private class AirplaneToggler implements Runnable
    {
        private boolean mEnable;
        public void run()
        {
            // The progress alert is chosen by direction: 183 when enabling, 182 when disabling.
            int resourceID = (mEnable) ? 183 : 182;
            mTogglingWirelessAlert = showAlert(resourceID, sMe);
            if (HardwareCapabilities.hasFeature(23))
            {
				if (mEnable)
				{
					if (mBluetoothWasOn)
					{
						// If Bluetooth was on when we turned AirplaneMode on,
						// turn it back on now.
						Bluetooth.setIsOn(true);
					}
	            }
	            else
	            {
	            	// hold onto the bluetooth state so we know if to turn bluetooth back on
	            	// when we take the phone out of airplane mode.
	            	mBluetoothWasOn = Bluetooth.isOn();
					// Bluetooth is switched off only after its previous state is saved in
					// mBluetoothWasOn.
					Bluetooth.setIsOn(false);
	            }
            }

            NetworkWindow.enableRadio(mEnable);
            // Cleared only after the radio call returns, so canToggleAirplaneMode stays false for
            // the whole operation.
            mTogglingAirplaneMode = false;
            SysApp.setTogglingAirplaneMode(false);
        }
        public AirplaneToggler(boolean enable)
        {
            SysApp.setTogglingAirplaneMode(true);
            mEnable = enable;
        }
    }

    ////////////////////////////////////////
    // Private Functions
    ////////////////////////////////////////
    private final void initState()
    {
        // -1 means no prefs item is marked; the other values set the first-resume and
        // keyguard-time behaviour of resume.
        m_lastMarkedPrefsID = -1;
        mBluetoothWasOn = Bluetooth.isOn();
        mIsFirstResume = true;
        mExitKeyGuardTime = Long.MAX_VALUE;
    }

    /**
     * Timer argument naming the polling phase, which the timer-expired case in receiveEvent reads
     * to decide whether to watch SIM unlock or sign-in.
     */
    private static final class MyTimerContext
    {
        static final int kSIMUnlock = 1;
        static final int kSignIn    = 2;
        int     mType;

        MyTimerContext(int type)
        {
            mType = type;
        }
    }
}
// [eof]
