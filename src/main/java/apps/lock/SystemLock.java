package apps.lock;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.io.Service;
import danger.lock.BaseSystemLockWindow;
import danger.lock.CustomKeyGuardView;
import danger.lock.CustomPrivacyUnlockView;
import danger.lock.CustomScreenSaverView;
import danger.lock.KeyGuardWindow;
import danger.lock.PrivacyUnlockWindow;
import danger.lock.ScreenSaverWindow;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.Authentication;
import danger.system.BatteryMonitor;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Preferences;
import danger.system.QuickAccessWindow;
import danger.system.RadioInterface;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.VolumeControl.SoundVolumeControlWindow;
import danger.system.phone.ATDriver;
import danger.ui.NotificationManager;
import danger.ui.Screen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class SystemLock extends Application
  implements SystemLockEvents, SystemLockResources
{
  //-----------------------------------------------------------------------------
  //  allowEntryInSystemLock
  //-----------------------------------------------------------------------------
  public boolean allowEntryInSystemLock()
  {
    return true;
  }

  //-----------------------------------------------------------------------------
  //  launch
  //-----------------------------------------------------------------------------
  public void launch()
  {
    debug("launch");
  }

  //-----------------------------------------------------------------------------
  //  resume
  //  use this method to clean up windows that might otherwise be left visible
  //-----------------------------------------------------------------------------
  public void resume()
  {
    debug("resume");
    QuickAccessWindow.close();
    SoundVolumeControlWindow.close();
    SysApp.hideMiniMediaPlayer();
  }

  //-----------------------------------------------------------------------------
  //  suspend
  //-----------------------------------------------------------------------------
  public void suspend()
  {
    debug("suspend");
    hideCurrentWindow();
    SystemLockManager.resetKeyGuardTimer();
    SysApp.autoActivateBacklight();
    if (Hardware.isInReducedScreenDepth())
      SystemLockManager.sendTalkback();
  }

  //-----------------------------------------------------------------------------
  //  receiveEvent
  //-----------------------------------------------------------------------------
  public boolean receiveEvent(Event event)
  {
    switch (event.type) {
    case -34: // IPC message
      handleMessage((IPCIncoming)event.argument);
      break;

    case -26: // timer
      handleTimer(event.data, event.argument);
      break;

    case -27: // alarm
      handleAlarm(event.data, event.argument);
      break;

    case EVENT_RETURN_TO_PRIVACY_UNLOCK: // privacy unlock requested by the phone
      SystemLockManager.enterPrivacyUnlockFromPhone();
      break;

    case -54: // preferences changed
      debug("preferences changed... updating selected keyguard");
      SystemLockManager.updateSelectedKeyGuardView();
      break;

    default:
      return super.receiveEvent(event);
    }

    return true; // handled
  }

  //-----------------------------------------------------------------------------
  //  Timers
  //-----------------------------------------------------------------------------
  private final void handleTimer(int timerID, Object data)
  {
    switch (timerID) {
    case 1: // keyguard timer
      debug("handle keyguard timer");
      SystemLockManager.enterKeyGuardFromTimer();
      break;
    case 2: // system sleep timer
      debug("handle system sleep timer");
      SystemLockManager.enterSystemSleep();
      break;
    }
  }

  //-----------------------------------------------------------------------------
  //  Alarms
  //-----------------------------------------------------------------------------
  private final void handleAlarm(int alarmID, Object data)
  {
    debug("handle screen saver alarm");
    SystemLockManager.enterScreenSaverFromTimer();
  }

  //-----------------------------------------------------------------------------
  //  handleMessage
  //-----------------------------------------------------------------------------
  private final void handleMessage(IPCIncoming incoming)
  {
    IPCMessage ipc = incoming.getMessage();
    Bundle sender = incoming.getSender();
    String senderClassName ="<unknown>";
    if (sender != null)
      senderClassName = sender.getClassName();

    // Handle debug commands from USB cable or serial port
    if (Config.INTERNAL()) {
      byte[] ba = ipc.findByteArray("usb_data");
      if (ba != null) {

        // Split the command string from its arguments
        String cmd = new String(ba);
        String args = "";
        // Only the first space splits the command. For "dump-log state.txt" the command is
        // "dump-log" and args is "state.txt"; with no space, args stays empty.
        int i = cmd.indexOf(' ');
        if (i != -1) {
          args = cmd.substring(i).trim();
          cmd = cmd.substring(0, i);
        }

        String method = ipc.findString("usb_method");

        DEBUG.p("SystemLock: received [" + method + "] debug command [" + cmd + "] with args ["
                + args + "] from: " + senderClassName);

        // Commands are matched by prefix, so trailing text after a known word still matches, and
        // an unrecognized command is silently ignored.
        if (cmd.startsWith("keyguard"))
          SystemLockManager.enterKeyGuardFromDebug();
        else if (cmd.startsWith("screen-saver"))
          SystemLockManager.enterScreenSaverFromDebug();
        else if (cmd.startsWith("privacy-unlock"))
          SystemLockManager.enterPrivacyUnlockFromDebug();
        else if (cmd.startsWith("exit"))
          SystemLockManager.exitSystemLockFromDebug();
        else if (cmd.startsWith("dump-state")) {
          PrintStream target = getPrintStream(args);
          SystemLockManager.dumpState(target);
        }
        else if (cmd.startsWith("dump-log")) {
          PrintStream target = getPrintStream(args);
          SystemLockManager.dumpLog(target);
        }
        else if (cmd.startsWith("dump-queue")) {
          PrintStream target = getPrintStream(args);
          SystemLockManager.dumpQueue(target);
        }
        else if (cmd.startsWith("clear-log"))
          SystemLockManager.clearLog();
        else if (cmd.startsWith("syslog-on"))
          SystemLockManager.debugToSyslog(true);
        else if (cmd.startsWith("syslog-off"))
          SystemLockManager.debugToSyslog(false);
        return;
      }
    }

    // Ignore messages without an action
    String action = ipc.findString("action");
    if (action == null)
      return;

    debug("received [" + action + "] (ID: " + ipc.findInt("messageID")
          + ") message from: " + senderClassName);

    // Only messages from applications are handled
    if (!senderClassName.startsWith("apps."))
      return;

    if (action.equals("event")) {
      // The message carries no event of its own; the handler acts on whatever event the manager
      // currently holds as queued.
      Event event = SystemLockManager.getCurrentEvent();
      try {

        switch (event.type) {
        case 1:   handleEnterKeyGuard(event); break;
        case 2:   handleEnterScreenSaver(event); break;
        case 3:   handleEnterPrivacyUnlock(event); break;
        case 4:   handleEnterSystemSleep(event); break;
        case 5:   handleExitSystemLock(event); break;

        case 6:   handleUpdateKeyGuardAlert(event); break;

        case 7:
          handleUpdateSelectedKeyGuardView(event);
          break;

        case 8:
          handleUpdateSelectedScreenSaverView(event);
          break;

        case 9:
          handleUpdateSelectedPrivacyUnlockView(event);
          break;

        default:
          debug("unknown message");
        }
        
      } catch(Exception e) {
        DEBUG.p(">>> SystemLock.handleMessage(): caught " + e);
        e.printStackTrace();
        debug("EXCEPTION: " + e);
      }

      // Signal the waiting sender that the queued event has been handled
      synchronized(event) {
        SystemLockManager.setQueueEventHandled(true);
        event.notifyAll();
      }
      
    } else {
      debug("unknown action: " + action); 
    }

  } // handleMessage

  //-----------------------------------------------------------------------------
  //  Enter KeyGuard
  //-----------------------------------------------------------------------------
  private final void handleEnterKeyGuard(Event event)
  {
    debug("received 'enter keyguard' message");

    SystemLockManager.inSystemLock(); // result unused

    boolean inKeyGuard = SystemLockManager.inKeyGuard();
    boolean inScreenSaver = SystemLockManager.inScreenSaver();
    boolean inPrivacyUnlock = SystemLockManager.inPrivacyUnlock();

    // The what codes used across these handlers are user 1, timer 2, menu key 3, keyguard 5,
    // screen saver 6, privacy unlock 7, phone 8, authentication 9, notification manager 10, key
    // press 11, application 12, bluetooth 13 and debug 14.
    boolean fromUser = (event.what == 1);
    boolean fromTimer = (event.what == 2);
    boolean fromMenuKey = (event.what == 3);
    boolean fromPrivacyUnlock = (event.what == 7);
    boolean fromScreenSaver = (event.what == 6);
    boolean fromPhone = (event.what == 8);
    boolean fromNotificationManager = (event.what == 10);
    boolean fromBluetooth = (event.what == 13);
    boolean fromDebug = (event.what == 14);

    // Check that the state transition is sane
    if (fromScreenSaver) {

      if (!inScreenSaver) {
        debug("state transition problem: keyguard from screen saver: not in screen saver");
        return;
      }

    } else if (fromPhone || fromBluetooth) {

      // Always show keyguard when phone goes off-hook or a bluetooth device changes

    } else if (fromUser || fromTimer || fromMenuKey) {

      if (inKeyGuard) {
        debug("state transition problem: entering keyguard: already in keyguard");
        return;
      }

      // Is the current state such that we can enter the keyguard?
      if (canEnterKeyGuard() == false) {
        // Each refusal resets the keyguard timer so that another timed attempt follows later
        // instead of the timer staying expired.
        debug("denied entry to keyguard");
        SystemLockManager.resetKeyGuardTimer();
        return;
      }

      if (fromTimer) {

        // Only transition automatically to keyguard if USB cable is not online
        if (Hardware.isUSBOnline()) {
          debug("cannot enter keyguard automatically when usb plugged in");
          SystemLockManager.resetKeyGuardTimer();
          return;
        }

        // Only transition automatically to keyguard if not an insomniac
        if (Config.hasOption("has_insomnia")) {
          debug("cannot enter keyguard automatically when Config.OPT_HAS_INSOMNIA set");
          SystemLockManager.resetKeyGuardTimer();
          return;
        }

        // Only transition automatically to keyguard when phone not in use
        if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
          debug("cannot enter keyguard automatically when phone is off hook or ringing");
          SystemLockManager.resetKeyGuardTimer();
          return;
        }

      } else {

        // Only transition to keyguard from non-timer source when there is an
        // active phone call and the speaker is set to bluetooth

        if (Hardware.getPhoneInterface().isOffHookOrRinging() &&
            Hardware.getPhoneInterface().getActiveSpeaker() != 3) {
          debug("phone is off hook or ringing with a non-bluetooth call");
          SystemLockManager.resetKeyGuardTimer();
          return;
        }
      }

      // Remember the application to return to when the system lock exits
      setLastVisibleApp(Registrar.getVisibleBundle().getClassName());

      // Play the lock sound when the user locked the device
      if (fromUser)
        playEnteringKeyGuardSound();

    } else if (fromNotificationManager) {

      // Nothing to update unless the screen saver is showing
      if (!inScreenSaver) {
        SystemLockManager.resetKeyGuardTimer();
        return;
      }
      else if (mScreenSaverViewCache instanceof BlinkingLEDScreenSaverView) {
        ((BlinkingLEDScreenSaverView)mScreenSaverViewCache).update();
        return;
      }

    } else if (fromDebug) {

      // Always OK to enter keyguard from debug

    } else {
      debug("state transition problem: from unknown: "+event.what);
      SystemLockManager.resetKeyGuardTimer();
      return;
    }

    // Transition to the keyguard
    showKeyGuardWindow();

    // Update screen saver alarm if currently in the screen saver or when
    // notified by the NM that a property has changed.

    if (fromNotificationManager || fromScreenSaver)
      SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverSecondaryDelay());

  } // handleEnterKeyGuard

  //-----------------------------------------------------------------------------
  //  Enter Screen Saver
  //-----------------------------------------------------------------------------
  private final void handleEnterScreenSaver(Event event)
  {
    debug("received 'enter screen saver' message");

    SystemLockManager.inSystemLock(); // result unused

    boolean inKeyGuard = SystemLockManager.inKeyGuard();
    boolean inScreenSaver = SystemLockManager.inScreenSaver();

    boolean fromTimer = (event.what == 2);
    boolean fromDebug = (event.what == 14);

    // Check that the state transition is sane
    if (fromTimer) {

      if (inScreenSaver) {
        debug("state transition problem: entering screen saver: already in screen saver");
        return;
      } else if (!inKeyGuard) {
        debug("state transition problem: entering keyguard: not in keyguard");
        return;
      }

    }

    // Transition to the screen saver
    showScreenSaverWindow();

  } // handleEnterScreenSaver

  //-----------------------------------------------------------------------------
  //  Enter Privacy Unlock
  //-----------------------------------------------------------------------------
  private final void handleEnterPrivacyUnlock(Event event)
  {
    debug("received 'enter privacy unlock' message");

    SystemLockManager.inSystemLock(); // result unused

    boolean inKeyGuard = SystemLockManager.inKeyGuard();
    boolean inScreenSaver = SystemLockManager.inScreenSaver();

    boolean fromPhone = (event.what == 8);
    boolean fromApplication = (event.what == 12);
    boolean fromDebug = (event.what == 14);
    boolean fromAuthentication = (event.what == 9);

    // If requested by an application, it passes its class name so that it
    // becomes the last visible application.

    if (fromApplication)
      setLastVisibleApp((String)event.argument);

    // If entering privacy unlock from phone, cannot be unlocking keyguard
    if (fromPhone && inKeyGuard) {
      debug("state transition problem: privacy unlock from phone: already in keyguard");
      return;
    }

    // Transition to the privacy unlock
    showPrivacyUnlockWindow();

  } // handleEnterPrivacyUnlock

  //-----------------------------------------------------------------------------
  //  Enter System Sleep
  //-----------------------------------------------------------------------------
  private final void handleEnterSystemSleep(Event event)
  {
    debug("received 'enter system sleep' message");

    boolean inKeyGuardOrScreenSaver = SystemLockManager.inKeyGuardOrScreenSaver();

    // Check that the state transition is sane.
    if (inKeyGuardOrScreenSaver != true) {
      debug("state transition problem: system sleep: not in keyguard or screen saver");
      return;
    }

    // Can we safely enter PM_SLEEP?
    if (canEnterSystemSleep() == false) {
      debug("currently unable to enter system sleep");
      SystemLockManager.resetSystemSleepTimer();
      return;
    }

    // Save config values now
    Settings.save();

    // time entering sleep mode
    long startSleep = System.currentTimeMillis();

    // enter sleep mode now
    debug("and... go PM_SLEEP");
    // This call returns only after the device wakes, so the elapsed time below covers the whole
    // sleep.
    Hardware.enterSleepMode();

    // woo hoo, what a nap!
    long sleepTime = System.currentTimeMillis() - startSleep;
    debug("time in sleep: " + sleepTime);

    // do all alarms that should have happened.
    Alarm.forceProcessAlarms();

    // reset our inactivity timer
    SystemLockManager.resetSystemSleepTimer();

  } // handleEnterSystemSleep

  //-----------------------------------------------------------------------------
  //  Exit System Lock
  //-----------------------------------------------------------------------------
  private final void handleExitSystemLock(Event event)
  {
    debug("received 'exit system lock' message");

    boolean inSystemLock = SystemLockManager.inSystemLock();
    boolean inKeyGuard = SystemLockManager.inKeyGuard();
    boolean inScreenSaver = SystemLockManager.inScreenSaver();
    boolean inPrivacyUnlock = SystemLockManager.inPrivacyUnlock();

    boolean fromKeyGuard = (event.what == 5);
    boolean fromScreenSaver = (event.what == 6);
    boolean fromPrivacyUnlock = (event.what == 7);
    boolean fromNotificationManager = (event.what == 10);
    boolean fromKeyPress = (event.what == 11);
    boolean fromApplication = (event.what == 12);
    boolean fromDebug = (event.what == 14);

    // Check that the state transition is sane
    if (inSystemLock != true) {
      debug("state transition problem: exiting system lock: not in system lock");
      return;
    }

    // Mismatches from the keyguard, screen saver or privacy unlock sources are only logged; the
    // exit still goes ahead.
    if (fromKeyGuard) {

      if (inKeyGuard != true) 
        debug("state transition problem: exiting system lock from keyguard: not in keyguard");

    } else if (fromScreenSaver) {

      if (inScreenSaver != true)
        debug("state transition problem: exiting system lock from screen saver: not in screen saver");

    } else if (fromPrivacyUnlock) {

      if (inPrivacyUnlock != true)
        debug("state transition problem: exiting system lock from privacy unlock: not in privacy unlock");

    } else if (fromNotificationManager) {

      // Only handle exit when in keyguard or screen saver

      if (!inKeyGuard && !inScreenSaver)
        return;

    }

    // Close keyguard, screen saver or privacy unlock window
    hideCurrentWindow();

    // Now that the final exit from the system lock is known to be successful
    // we can clear the flags that have been set.
    SystemLockManager.clearSystemLockFlags();

    // If exiting from keypress, pass the key to the phone app and bring it
    // to the foreground.

    if (fromKeyPress) {
      debug("launching phone");
      IPCMessage msg = new IPCMessage();
      msg.addItem("action", "show-from-chooser");
      int[] keyCodes = { event.data };
      msg.addItem("number-keyid-array", keyCodes);
      Registrar.sendMessage("telephone", msg, null);
    } else {

      // If this is an application request to exit, the app passed its class
      // name in event.argument so that it becomes the last visible bundle
      // and thus will be foregrounded.

      if (fromApplication)
        setLastVisibleApp((String)event.argument);

      //
      // Return us to the previous application if available.
      //
      boolean found = false;
      // If the stored class no longer resolves to a bundle, the chooser is shown instead.
      if (mLastVisibleApp != null) {
        debug("return to: " + mLastVisibleApp);
        Bundle app = Bundle.findByClassName(mLastVisibleApp); // might be null
        if (app != null) {
          Registrar.bringToForeground(app);
          found = true;
        }
      }

      //
      // Return to the registrar chooser because we cannot determine
      // the correct application to return to
      //
      if (found != true) {
        debug("return to: <default>");
        Registrar.showChooser();
      }
    }

    // Finally deliver the pending exit event, if any
    Event keyGuardEvent = SystemLockManager.getExitEvent();
    if (keyGuardEvent != null) {
      keyGuardEvent.sendToTarget();
      keyGuardEvent = null;
    }

  } // handleExitSystemLock

  //-----------------------------------------------------------------------------
  //  Update Keyguard Alert
  //-----------------------------------------------------------------------------
  private final void handleUpdateKeyGuardAlert(Event event)
  {
    debug("received 'update keyguard alert' message");

    SystemLockManager.inSystemLock(); // result unused

    boolean fromNotificationManager = (event.what == 10);

    // Update the KeyGuardWindow's alert
    getKeyGuardWindow().updateAlert();

  } // handleUpdateKeyGuardAlert

  //-----------------------------------------------------------------------------
  //  Update Selected KeyGuard View
  //-----------------------------------------------------------------------------
  private final void handleUpdateSelectedKeyGuardView(Event event)
  {
    debug("received 'update selected keyguard window' message");
    mKeyGuardViewCacheDirty = true;
  }

  //-----------------------------------------------------------------------------
  //  Update Selected Screen Saver View
  //-----------------------------------------------------------------------------
  private final void handleUpdateSelectedScreenSaverView(Event event)
  {
    debug("received 'update selected screen-saver window' message");
    mScreenSaverViewCacheDirty = true;
  }

  //-----------------------------------------------------------------------------
  //  Update Selected Privacy Unlock View
  //-----------------------------------------------------------------------------
  private final void handleUpdateSelectedPrivacyUnlockView(Event event)
  {
    debug("received 'update selected privacy-unlock window' message");
    mPrivacyUnlockViewCacheDirty = true;
  }

  //-----------------------------------------------------------------------------
  //  Update Last Visible Application
  //  Lets an application set itself as the return-to application.
  //-----------------------------------------------------------------------------
  private final void handleUpdateLastVisibleApp(Event event)
  {
    debug("received 'update last visible app' message");
    setLastVisibleApp((String)event.argument);
  }

  //-----------------------------------------------------------------------------
  //  setLastVisibleApp
  //  This application and SysApp never become the last visible application.
  //-----------------------------------------------------------------------------
  private final void setLastVisibleApp(String className)
  {
    debug("set last visible app to: "+className);

    // The lock app and SysApp are never stored, so leaving the lock cannot return to the lock
    // screen itself. A null className throws here.
    if (className.equals(this.getClass().getName()) ||
        className.equals("danger.system.SysApp"))
      return;

    mLastVisibleApp = className;
  }

  //-----------------------------------------------------------------------------
  //  playEnteringKeyGuardSound
  //-----------------------------------------------------------------------------
  private final void playEnteringKeyGuardSound()
  {
    // The wait is capped at about 2000 ms in 100 ms steps, so a sound that never reports done
    // delays locking by at most about two seconds. An interrupted sleep still counts toward the
    // limit.
    int timeout = 2000;

    // Start playing the jingle
    Meta.playSync(1879048195);

    // Wait for jingle to finish
    while (true) {
      try {
        Thread.sleep(100); // milliSeconds
        if (Meta.isDone(1879048195)) {
          debug("exit from keyguard sound normally");
          break;
        }
      } catch (java.lang.InterruptedException e) {}

      // Timeout
      timeout -= 100;
      if (timeout <= 0) {
        debug("exit from keyguard sound with timeout");
        break;
      }
    }
  }

  //-----------------------------------------------------------------------------
  //  KeyGuard Window
  //-----------------------------------------------------------------------------
  private final void showKeyGuardWindow()
  {
    // The old window is hidden with onExit before the next one is shown and entered, so at most
    // one lock window is active.
    bringToForeground();
    hideCurrentWindow();

    // A dirty flag only clears the view cache; the getter below chooses the view again on the same
    // call.
    if (mKeyGuardViewCacheDirty)
      clearKeyGuardViewCache();

    KeyGuardWindow window = getKeyGuardWindow();
    window.show();
    window.onEnter();
  }

  private final void clearKeyGuardViewCache()
  {
    mKeyGuardViewCache = null;
    mKeyGuardViewCacheDirty = false;
  }

  private final KeyGuardWindow getKeyGuardWindow()
  {
    //
    // The selected view is cached until an update event marks the cache dirty.
    //
    if (mKeyGuardViewCache == null) {
      // The window instance is created once and kept; only its custom view is replaced when the
      // cache is rebuilt.
      if (mKeyGuardWindow == null) {
        mKeyGuardWindow = KeyGuardWindow.getInstance();
        mKeyGuardWindow.updateAlert();
      }
      // An unset or unregistered preferred view falls back to the built-in default view registered
      // in the constructor.
      String viewClassName = Preferences.getStringValue("KGCW");
      debug("looking for custom keyguard view: "+viewClassName);
      if (viewClassName != null)
        mKeyGuardViewCache = SystemLockManager.getKeyGuardView(viewClassName);
      if (mKeyGuardViewCache == null)
        mKeyGuardViewCache = SystemLockManager.getKeyGuardView(mDefaultKeyGuardClassName);
      debug("using custom keyguard view: "+mKeyGuardViewCache);
      mKeyGuardWindow.setCustomView(mKeyGuardViewCache);
    }
    return mKeyGuardWindow;
  }

  //-----------------------------------------------------------------------------
  //  Screen Saver Window
  //-----------------------------------------------------------------------------
  private final void showScreenSaverWindow()
  {
    bringToForeground();
    hideCurrentWindow();

    if (mScreenSaverViewCacheDirty)
      clearScreenSaverViewCache();

    ScreenSaverWindow window = getScreenSaverWindow();
    window.show();
    window.onEnter();
  }

  private final void clearScreenSaverViewCache()
  {
    mScreenSaverViewCache = null;
    mScreenSaverViewCacheDirty = false;
  }

  private final ScreenSaverWindow getScreenSaverWindow()
  {
    //
    // The view is only chosen again after the cache has been cleared.
    //
    if (mScreenSaverViewCache == null) {
      if (mScreenSaverWindow == null)
        mScreenSaverWindow = ScreenSaverWindow.getInstance();
      // The LCD-off preference chooses the blinking LED view; otherwise the pill clock view is
      // used. Either way the choice is fixed until the cache is cleared.
      if (Preferences.getBooleanValue("SSLO",
                                      Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED) == true) {
        mScreenSaverViewCache = SystemLockManager.getScreenSaverView(mBlinkingLEDScreenSaverClassName);
      } else {
        mScreenSaverViewCache = SystemLockManager.getScreenSaverView(mPillClockScreenSaverClassName);
      }
      mScreenSaverWindow.setCustomView(mScreenSaverViewCache);
    }
    return mScreenSaverWindow;
  }

  //-----------------------------------------------------------------------------
  //  Privacy Unlock Window
  //-----------------------------------------------------------------------------
  private final void showPrivacyUnlockWindow()
  {
    bringToForeground();
    hideCurrentWindow();

    if (mPrivacyUnlockViewCacheDirty)
      clearPrivacyUnlockViewCache();

    PrivacyUnlockWindow window = getPrivacyUnlockWindow();
    window.show();
    window.onEnter();
  }

  private final void clearPrivacyUnlockViewCache()
  {
    mPrivacyUnlockViewCache = null;
    mPrivacyUnlockViewCacheDirty = false;
  }

  private final PrivacyUnlockWindow getPrivacyUnlockWindow()
  {
    //
    // The window is created lazily.
    //
    if (mPrivacyUnlockWindow == null)
      mPrivacyUnlockWindow = DefaultPrivacyUnlockWindow.getInstance();
    return mPrivacyUnlockWindow;
  }

  //-----------------------------------------------------------------------------
  //  hide current system window
  //-----------------------------------------------------------------------------
  private final void hideCurrentWindow()
  {
    // The cast assumes that any front window of this app is a lock window.
    BaseSystemLockWindow frontWindow = (BaseSystemLockWindow)getFrontScreenWindow();
    if (frontWindow != null) {
      frontWindow.onExit();
      frontWindow.hide();
    }
  }

  //-----------------------------------------------------------------------------
  //  Prerequisites for transitioning to a locked state
  //-----------------------------------------------------------------------------
  private final boolean canEnterKeyGuard()
  {
    boolean canEnterKeyGuard = true;

    debug("checking if we can enter keyguard");

    // The checks run in order and stop at the first refusal, so only that reason is logged.
    if (SystemLockManager.isKeyGuardConstrained()) {

      // The SystemLockManager may constrain entering the keyguard
      debug("keyguard constrained");
      canEnterKeyGuard = false;

    } else if (Screen.keyGuardIsBlocked()) {

      // If the Screen class says that we can't enter keyguard, believe them!
      debug("keyguard is blocked");
      canEnterKeyGuard=false;

    } else if (SysApp.isInRegistration()) {

      // If SysApp says we're in registration, believe them!
      debug("in registration");
      canEnterKeyGuard=false;

    } else if (Authentication.loginProgressWindowIsVisible()) {

      // If we're logging in, believe them!
      debug("login progress window is visible");
      canEnterKeyGuard=false;
    }

    debug((canEnterKeyGuard) ? "yes, entering keyguard" : "no, cannot enter keyguard at this time");

    return canEnterKeyGuard;
  }

  private final boolean canEnterSystemSleep()
  {
    boolean canEnterSystemSleep = true;

    debug("checking if we can enter system sleep");

    if (SystemLockManager.isSystemSleepConstrained()) {
      debug("system sleep constrained");
      canEnterSystemSleep=false;
    } else if (Hardware.isAnyButtonDown()) {
      debug("device button is down");
      canEnterSystemSleep=false;
    } else if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
      debug("phone ringing or off-hook");
      canEnterSystemSleep=false;
    } else if (RadioInterface.getRadioInterface().safeToEnterSleep() == false) {
      debug("radio interface busy");
      canEnterSystemSleep=false;
    } else if (NetworkStatus.instance().isNetworkBusy() == true) {
      debug("network is busy");
      canEnterSystemSleep=false;
    } else if (NetworkStatus.instance().isRadioResetting() == true) {
      debug("radio in the middle of a reset");
      canEnterSystemSleep=false;
    } else if (Service.isActivelyConnectingToService()) {
      debug("actively connecting to service");
      canEnterSystemSleep=false;
    } else if (ATDriver.safeToEnterSleep() == false) {
      debug("ATDriver says no");
      canEnterSystemSleep=false;
    } else if (NotificationManager.isMarqueeAlertDisplaying() == true) {
      debug("marquee alerts displaying");
      canEnterSystemSleep=false;
    } else if (AudioManager.isActive() == true) {
      debug("audio is active");
      canEnterSystemSleep=false;
    } else if (Dispatcher.anyActiveDispatchers() == true) {
      debug("active dispatchers");
      canEnterSystemSleep=false;
    } else if (Settings.getBooleanValue("disable_sleep", false) == true ||
               Settings.getBooleanValue("disable_sleep_phone_only", false) == true) {
      debug("don't interrupt PCO tracing");
      canEnterSystemSleep=false;
    } else if (Hardware.isUSBOnline()) {
      debug("usb plugged in");
      canEnterSystemSleep=false;
    } else if (BatteryMonitor.isBatteryCharging() || BatteryMonitor.isBatteryFull()) {
      debug("connected to charger");
      canEnterSystemSleep=false;
    }

    debug((canEnterSystemSleep) ? "yes, entering system sleep" : "no, cannot enter system sleep at this time");

    return canEnterSystemSleep;
  }

  //-----------------------------------------------------------------------------
  //  Debug
  //-----------------------------------------------------------------------------
  void debug(String s)
  {
    SystemLockManager.debug("app: " + s);
  }

  /**
   * A non-empty name is written under the first removable path, e.g. "log.txt" becomes
   * removablePaths[0] + "/log.txt". With no name, no removable storage, or an open failure, the
   * output goes to System.out, so callers always get a stream.
   */
  PrintStream getPrintStream(String fileName)
  {
    PrintStream stream = null;
    FileOutputStream out = null;
    File file = null;
    if (!StringUtils.isEmpty(fileName)) {
      String[] removablePaths = StorageManager.getRemovablePaths();
      if (removablePaths.length>0) {
        fileName = removablePaths[0] + '/' + fileName;
        file = new File(fileName);
        try  {
          out = new FileOutputStream(file);
          stream = new PrintStream(out);
        }
        catch (FileNotFoundException e) {
          DEBUG.p("SLM: dumpLog(): " + e.getMessage());
        }
      }
    }
    if (stream == null) {
      stream = System.out;
    }
    return stream;
  }

  //-----------------------------------------------------------------------------
  //  <init>
  //-----------------------------------------------------------------------------
  static    Class defaultKeyGuardViewClass;
  static    Class pillClockScreenSaverViewClass;
  static    Class blinkingLEDScreenSaverViewClass;

  // Loads the named class; with component == false the array's element type is returned
  static final Class loadClass(String name, boolean component) {
    Class cls = null;
    try {
      cls = Class.forName(name);
      if (!component)
        cls = cls.getComponentType();
    }
    catch (java.lang.ClassNotFoundException e) {
      final String msg = e.getMessage();
      throw new NoClassDefFoundError(msg);
    }
    return cls;
  }

  public SystemLock()
  {
    debug("init");

    Class clazz;

    clazz = defaultKeyGuardViewClass;
    if (clazz==null) {
      // The descriptor names an array type, and loadClass with component == false returns its
      // element type, so clazz ends up as DefaultKeyGuardView itself and getName() yields the
      // plain class name used as the fallback lookup key.
      clazz = loadClass("[Lapps.lock.DefaultKeyGuardView;", false);
      // Several instances may race here, but each would store the same Class, so a lost write only
      // costs one extra lookup.
      defaultKeyGuardViewClass = clazz; // atomic; no need to sync
    }
    mDefaultKeyGuardClassName = clazz.getName();
    SystemLockManager.registerKeyGuardView(new DefaultKeyGuardView(), null);

    clazz = pillClockScreenSaverViewClass;
    if (clazz==null) {
      clazz = loadClass("[Lapps.lock.PillClockScreenSaverView;", false);
      pillClockScreenSaverViewClass = clazz; // atomic; no need to sync
    }
    mPillClockScreenSaverClassName = clazz.getName();
    SystemLockManager.registerScreenSaverView(new PillClockScreenSaverView(), null);

    clazz = blinkingLEDScreenSaverViewClass;
    if (clazz==null) {
      clazz = loadClass("[Lapps.lock.BlinkingLEDScreenSaverView;", false);
      blinkingLEDScreenSaverViewClass = clazz; // atomic; no need to sync
    }
    mBlinkingLEDScreenSaverClassName = clazz.getName();
    SystemLockManager.registerScreenSaverView(new BlinkingLEDScreenSaverView(), null);

    // All three views are registered before the manager is initialized.
    SystemLockManager.init();

    // preferences changed
    Application.registerForEvent(this, -54);
  }

  KeyGuardWindow
    mKeyGuardWindow;

  ScreenSaverWindow
    mScreenSaverWindow;

  PrivacyUnlockWindow
    mPrivacyUnlockWindow;

  CustomKeyGuardView
    mKeyGuardViewCache;

  CustomScreenSaverView
    mScreenSaverViewCache;

  CustomPrivacyUnlockView
    mPrivacyUnlockViewCache;

  boolean
    mKeyGuardViewCacheDirty,
    mScreenSaverViewCacheDirty,
    mPrivacyUnlockViewCacheDirty;

  String
    mDefaultKeyGuardClassName,
    mPillClockScreenSaverClassName,
    mBlinkingLEDScreenSaverClassName,
    mDefaultPrivacyUnlockClassName,
    mLastVisibleApp;
}
