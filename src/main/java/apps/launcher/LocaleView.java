package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.util.format.DateFormat;

///////////////////////////////////////////////////////////////////////////

// LocaleView is the scroll view used for the Locale preferences module.

public final class LocaleView extends ScrollView
  implements LauncherResources, LauncherResourceEvents, PreferenceConstants, LocaleResources {

  public final void onDecoded() {
    
    mLocales = (PopupMenu) getDescendantWithID(1);
    
    mSampleDate = (StaticText) getDescendantWithID(4);
    mSampleTime = (StaticText) getDescendantWithID(5);
        
    mKeymaps = (PopupMenu) getDescendantWithID(7);

    mDate = new Date();
    
    // The language menu carries sample formats; the keymap menu carries only locale names.
    populateLocaleMenu(mLocales,Settings.getLocale().toString(), true);
    populateLocaleMenu(mKeymaps,Settings.getKeyboardLocale().toString(), false);
    
    // update the sample date and time every second
    mRefreshTimer = new Timer(1000, true, this);
    // The repeating timer drives updateDisplay() each second until the window hides and stops it.
    mRefreshTimer.start();
    
  }
  
  public final boolean receiveEvent(Event inEvent) {

    switch (inEvent.type) {
      
      case kCmd_ChangeLanguageAndReboot: // restart confirmed
        saveLanguageAndReboot();
        return true;
      
      case kCmd_CancelChangeLanguageAndReboot: // restart cancelled
        restorePreviousLanguage();
        // The alert is cleared so LocaleWindow treats the change as settled and may close.
        mRestartAlert.hide();
        mRestartAlert = null;
        return true;
        
      case -26: // timer
        // The same timer event type serves both the one-shot reboot timer and the refresh timer,
        // told apart by data.
        if(inEvent.data == TIMER_REBOOT) {
          Hardware.reboot();
        } else {
          updateDisplay();
        }
        
        return true;
        
      case UPDATE_MENU:
        updateDisplay();
        return true;
      
      default:
        return super.receiveEvent(inEvent);  
        
    }
    
  }
  
  //
  // The language that we really save is embedded in the PopupMenu, which is
  // a selection between lists of strings (the locale data).  One of those
  // lists is returned to us (through the Event.argument) when someone picks a language.
  //

  final boolean save() {
          
    String languageSetting[];
        
    // An empty menu falls back to the current setting, so nothing counts as changed.
    if (mLocales.itemCount() > 0 )
        languageSetting = (String[])(mLocales.getItem(mLocales.getValue()).getEvent().argument);
    else {
        languageSetting = new String[1];
        languageSetting[0] = Settings.getLocale().toString();
    }
    
    String keyboardSetting;
    if (mKeymaps.itemCount() > 0 )
        keyboardSetting = (String)(mKeymaps.getItem(mKeymaps.getValue()).getEvent().argument);
    else
        keyboardSetting = Settings.getKeyboardLocale().toString();
        
    // without a keymap choice, the keyboard follows the language
    boolean matchLocale = (keyboardSetting == null);
        
    boolean changed = false;
    
    // Are we actually changing the keymap?
    if (matchLocale) {
      if (!languageSetting[0].equals(Settings.getKeyboardLocale().toString())) {
        Settings.setKeyboardLocale(languageSetting[0]);
        changed = true;
      }
    }
    else if (!keyboardSetting.equals(Settings.getKeyboardLocale().toString())) {
      Settings.setKeyboardLocale(keyboardSetting);
      changed = true;
    }

    // Now for the language itself
    if (!languageSetting[0].equals(Settings.getLocale().toString())) {
      
      // A language change needs a restart, so it is only saved after the user confirms in this
      // alert.
      mRestartAlert = Launcher.sMe.getAlert(234, this);
      mRestartAlert.show();
      
      changed = true;
    }
    
    return changed;
  }

  //
  // When we pop up the "are you sure?" dialog to reset the phone, and the user
  // says YES, they call here.
  //
  final void saveLanguageAndReboot() {
  
    String languageSetting[];
    
    if (mLocales.itemCount() > 0)
        languageSetting = (String[])(mLocales.getItem( mLocales.getValue()).getEvent().argument);
    else {
        languageSetting = new String[1];
        languageSetting[0] = Settings.getLocale().toString();
    }
    
    Settings.setLocale(languageSetting[0]);

    String timeFormat = Strings.getLocaleString(languageSetting[0], -2072);
    // Assumes the locale string is numeric; otherwise parseInt throws before the reboot is
    // scheduled.
    Settings.setTimeFormat( Integer.parseInt(timeFormat) );

    ResourceDatabase.getSysAlert(-8061).show();
    Meta.play(1879048193);
    
    // The reboot waits 1.5 seconds so the alert and tone can play first.
    new Timer(1500, false, this, TIMER_REBOOT, null).start();
    
  }

  //
  // When we pop up the "are you sure?" dialog to reset the phone, and the user
  // says NO, they call here.
  //
  final void restorePreviousLanguage() {
    
    String oldLanguage = Settings.getLocale().toString();
    String languageSetting[];

    for ( int i=0; i<mLocales.itemCount(); ++i ) {
        
        languageSetting = (String[])(mLocales.getItem(i).getEvent().argument);
        
        // Every matching entry is selected in turn, so the last match wins.
        if ( languageSetting[0].equals(oldLanguage) ) {
            mLocales.setValue(i);
        }
            
    }
        
  }

  //
  // Whenever any of the PopupMenus change, we have to update our display -- e.g.
  // change the sample text for showing date/time when we switch languages.
  //
  
  public final void updateDisplay() {
    
    // if theres no locale defined then get out early
    if (mLocales.itemCount() < 1)
      return;
  
    // grab locale info about the selected language
    MenuItem m = mLocales.getItem(mLocales.getValue());
    Event e = m.getEvent();
    String s[] = (String[]) e.argument;

    // repaint dates and times
    mDate.setToday();
    Date d = new Date(mDate);
    // A copy carries the locale, so the shared date keeps its own.
    d.setLocale(s[0]);

    mSampleTime.setText( DateFormat.withFormat(s[1], d) );
    mSampleDate.setText( DateFormat.withFormat(s[2], d) );
    
  }

  //
  // Here we populate the list of languages to choose from.
  //
  private final void populateLocaleMenu(final PopupMenu inMenu, final String inDefault, final boolean inIncludeSamples) {
  
    String locales[] = ResourceDatabase.getAvailableLocales();
    int offset = inMenu.itemCount();
    
    for (int i = 0; i < locales.length; i++) {
    
      String name = Strings.getLocaleString(locales[i], -2000);
      
      if (inIncludeSamples) {
        
        // locale, time format, date format
        String[] data = new String[3];
        data[0] = locales[i];

        String timeFormat = Strings.getLocaleString(locales[i], -2072);
        
        // Locales with a "12" time format get the 12-hour sample pattern, all others the other
        // one.
        if (timeFormat.equals("12"))
          data[1] = ResourceDatabase.getSysString(-2066);
        else
          data[1] = ResourceDatabase.getSysString(-2070);
          
        
        data[2] = Strings.getLocaleString(locales[i], -2049);
        
        inMenu.addItem(name, 0, UPDATE_MENU, data, this);
        
      }
      
      else
        inMenu.addItem(name, 0, UPDATE_MENU, locales[i], this);
      
      // select the default locale, if present
      if (locales[i].equals(inDefault))
        inMenu.setValue(i + offset);
      
    }

    // With fewer than two choices the menu is disabled and focus moves to the keymap menu.
    if (inMenu.itemCount() < 2) {
      inMenu.disable();
      
      getWindow().setDefaultFocus(mKeymaps);
    }
  }

  private PopupMenu mLocales;
  private StaticText mSampleDate, mSampleTime;
  
  private PopupMenu mKeymaps;
  
  private Date mDate;
  Timer mRefreshTimer;
  
  AlertWindow mRestartAlert;
  
  private static final int UPDATE_MENU = 1;
  private static final int TIMER_REBOOT = 100;
  
}
