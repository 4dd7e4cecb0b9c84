/*
 * Runs the network settings screen. It is decoded from a resource, and onDecoded wires its
 * controls to the radio on/off state, the data roaming flag, the current operator and its
 * selection mode, the band and the APN. Operator scans and automatic selection run through
 * NetworkAsync, which posts completion events back to receiveEvent. While they run, a progress
 * dialog is shown and stepped by a repeating timer. The static sMe lets the static band and APN
 * setters refresh the visible window. The constructor and onShow set it, and onHide clears it.
 * save only applies the radio and roaming controls; operator, band and APN changes take effect as
 * soon as they are made.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.RadioInterface;
import danger.system.Settings;
import danger.system.phone.GSMOperatorRecord;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.format.StringFormat;

/**
  * Window containing "Network Settings" options
  */
public final class NetworkWindow extends ModuleWindow
    implements LauncherResources, LauncherResourceEvents
{
  /**
    * Create the NetworkWindow by decoding it from a resource.
    */
  public static final ModuleWindow createAndShow() {
    // The decoded screen's onDecoded has already run by the time it is shown here.
    ModuleWindow mw = (ModuleWindow)(Launcher.sMe.getResources()).getScreen(219);
    mw.show();
    return mw;
  }

  //
  // Decoded callback
  //



  /**
    * Once we've decoded the window, grab pointers to its
    * controls and read in the relevant settings.
    */
  public final void onDecoded() {
    addPrefsMenu(1);

    ScrollView scrollView = (ScrollView) getDescendantWithID(19);

    // The controls are seeded from the live hardware and settings, so an unsaved window always
    // shows the current state.
    boolean radioOn = Hardware.isRadioEnabled();
    boolean dataRoamingEnabled = Settings.isDataRoamingEnabled();
 
    mOnOff = (RadioGroup)getDescendantWithID(3);
    mRoamCheckbox = (CheckBox)getDescendantWithID(5);
    
    if (radioOn) {
      // In the radio group, item 1 means radio on and item 2 means off; save reads the same IDs
      // back.
      mOnOff.selectItemWithID(1);
    } else {
      mOnOff.selectItemWithID(2);
    }
    mRoamCheckbox.setValue(dataRoamingEnabled ? 1:0);
 
    m_networkNameText = (StaticText)getDescendantWithID(7);
    m_networkSelectionTypeText = (StaticText)getDescendantWithID(8);
    m_autoButton = (Button)getDescendantWithID(9);
    m_rescanButton = (Button)getDescendantWithID(10);
    m_scanButton = (Button)getDescendantWithID(11);
    m_networkBandText = (StaticText)getDescendantWithID(17);
    m_networkAPNText = (StaticText)getDescendantWithID(13);
    // Keeps the label's resource text as a template before update overwrites it, so each update
    // formats from the template and not from the previous output.
    m_selectionTypeText = m_networkSelectionTypeText.getText();

    update();

    GroupBox networkAPNBox = (GroupBox) getDescendantWithID(14);

    // When the APN is fixed by config, its box is removed entirely, and the band view below moves
    // up into its place.
    if (Config.hasOption("immutable_apn")) {
      networkAPNBox.hide();
      networkAPNBox.getParentContainer().removeChild(networkAPNBox);
    }

    //
    // Lay out the network band section by removing whatever view
    // isn't used on this particular hardware.
    //
    View currentNetworkBandView = getDescendantWithID(18);
    View autoNetworkBandView = getDescendantWithID(16);
    View networkBandView;
    
    // Of the two band views, at most one is kept: the automatic band view if the radio supports
    // feature 12, else the manual one if it supports feature 7, else neither.
    if ( Hardware.getPhoneInterface().doesRadioSupportFeature(12) ) {
      //
      // The radio picks the band itself, so remove the view
      // for setting the band by hand.
      //
      currentNetworkBandView.getParentContainer().removeChild(currentNetworkBandView);
      networkBandView = autoNetworkBandView;
      String autoBandString;
      // The text for the automatic band depends on the lowest bit of the radio's band support
      // mask.
      if( (Hardware.getPhoneInterface().getRadioBandSupport() & 1) != 0 ) {
        autoBandString = Launcher.sMe.getString(98);
      } else {
        autoBandString = Launcher.sMe.getString(143);
      }
        
      StaticTextBox autoBandTextBox = (StaticTextBox) getDescendantWithID(15);
      autoBandTextBox.setText(autoBandString);
    } else if (Hardware.getPhoneInterface().doesRadioSupportFeature(7) ) {
      //
      // Phone and Radio support custom network band setting
      // so remove view for auto network band
      //
      autoNetworkBandView.getParentContainer().removeChild(autoNetworkBandView); 
      networkBandView = currentNetworkBandView;
    } else {
      //
      // Neither feature is supported so remove both views.
      //
      currentNetworkBandView.getParentContainer().removeChild(currentNetworkBandView);
      autoNetworkBandView.getParentContainer().removeChild(autoNetworkBandView);
      networkBandView = null;
    }

    // A removed APN box was hidden first, so the band view takes its top; otherwise it sits 5
    // pixels below the box.
    if ( networkBandView != null ) {
      if(networkAPNBox.isVisible()) { 
        networkBandView.setTop(networkAPNBox.getBottom() + 5);
      } else {
        networkBandView.setTop(networkAPNBox.getTop());
      }
    }

    // relayout the module dialog
    scrollView.calcBottom();
    // The scroll extent has to be recomputed after the removals above, or the scroll view would
    // keep its old height.
    scrollView.invalidate();
    // Dropping focus and taking it back lets focus settle on a control that still exists after the
    // relayout.
    loseFocus();
    takeFocus(true);
  }

  //
  // getPrefsSubMenuItemID()
  // Return the MenuItem ID of the submenu that we appear as selected under
  //
  final int getPrefsSubMenuItemID() {
    return 11;
  }
  
  public final boolean receiveEvent(Event e) {
    // Handled events return true; any other type falls through to ModuleWindow.receiveEvent.
    switch(e.type) {
      case kEvent_ShowNetworkAPNDialog: {
        Launcher.sMe.showModuleDialog(52, this, null);
        return true;
      }
      
      case kEvent_RestoreNetworkDefaults: {
        AlertWindow alertWindow = Launcher.sMe.showAlert(221, this);
        // Radios without feature 7 get a different confirmation message, since they have no manual
        // band setting to restore.
        if (!Hardware.getPhoneInterface().doesRadioSupportFeature(7)) {
          alertWindow.setMessage(Launcher.sMe.getString(54));
        }
        return true;
      }

      // The requested completion event picks the kind of operation: automatic selection, or a scan
      // that lists operators.
      case kEvent_NetworkAutoScan:
      case kEvent_SetAutomatic: {
	    startNetworkScan(kEvent_AutoComplete);
		return true;
      }

      case kEvent_NetworkManualScan:
      case kEvent_RescanNetworks: {
        startNetworkScan(kEvent_ManualScanComplete);
        return true;
      }
      
      case kEvent_ChangeNetworkDialogDone: {
        // change the network to the selected network
        changeNetworkDialogDone();   
        return true;
      }

      case kEvent_ChangeNetworkDialogCancel: {
        // do nothing
        return true;
      }

      // Steps whichever progress bar is live; each one is set to null when its dialog goes away,
      // so the checks skip dismissed dialogs.
      case -26: {
        if (m_scanProgress != null) {
          m_scanProgress.advanceState();
        }
        if (m_selectingProgress != null) {
          m_selectingProgress.advanceState();
        }
        return true;
      }

      case kEvent_ChangeNetworkBand: {
        Launcher.sMe.showModuleDialog(232, this, null);
        return true;
      }
      
      case kEvent_NetworkScanCancel: {
        hideScanProgressDialog();
        // Only a manual scan keeps a context, so cancelling an automatic selection just hides the
        // dialog.
        if (m_scanContext != null) {
          NetworkAsync.getNetworkAsync().cancel(m_scanContext);
        }
        return true;
      }

      case kEvent_AutoComplete: {
        hideScanProgressDialog();

        // A PhoneException in the argument means automatic selection failed; anything else counts
        // as success.
        if (e.argument instanceof PhoneException) {
          Launcher.sMe.showAlert(223);
        } else {
          String networkAlphaLong = Hardware.getPhoneInterface().getOperatorAlpha();
          AlertWindow alertWindow = Launcher.sMe.getAlert(222, this);
          if (networkAlphaLong != null) {
            alertWindow.setMessageFormatText(networkAlphaLong);
          } else {
            // When the operator name isn't known yet, the success alert is formatted with an empty
            // name.
            DEBUG.p("---------Operator set automatically but network name not known yet"); 
            alertWindow.setMessageFormatText("");
          }
          alertWindow.show();
        }
        
        update();
        return true;
      }     

      case kEvent_ChooseAnotherNetwork: {
        showChooseNetworkDialog();
        return true;
      }

      case kEvent_RestoreDefaultNetworkConfirmed: {
        restoreDefaults();
        return true;
      }
      
      case kEvent_NetworkSettingsChanged: {
        update();
        return true;
      }

      case kEventRegistrationChanged: {
	    update();
	    return true;
      }

      case kEvent_ManualScanComplete: {
        boolean noNetworks = false;
        hideScanProgressDialog();
        // A failed scan and a scan that finds no operators both lead to the same "no networks"
        // alert.
        if (e.argument instanceof PhoneException) {
          // no service available or some other error
          noNetworks = true;
        } else {
          // networks available. 
          //open a dialog to choose from them
          m_operators = (GSMOperatorRecord[])e.argument;
          if (m_operators.length == 0) {
            noNetworks = true;
          }
        }
        if (noNetworks) {
          Launcher.sMe.showAlert(225, this);
        } else {
          showChooseNetworkDialog();
        }
        
        return true;
      }
      
      case kEvent_ManualComplete: {
        // Tears down the dialog and timer created in selectNetwork; this event is expected only
        // after that call.
        m_selectingTimer.stop();
        m_selectingProgress = null;
        m_selectingProgressDialog.hide();
        m_selectingProgressDialog = null;

        if (e.argument instanceof PhoneException) {
          Launcher.sMe.showAlert(224, this);
        }
        	
        return true;
      }
    }

    return super.receiveEvent(e);
  }


  /**
    * Save changes made in the dialog.
    */
  final boolean save() {
    // Only radio item 1 turns the radio on; any other selection turns it off.
    boolean radioOn = false;

    if (mOnOff.getIDOfSelectedItem() == 1) {
      radioOn = true;
    }
    enableRadio(radioOn);

    boolean prevRoaming = Settings.isDataRoamingEnabled();
    boolean checkRoaming = false;
    if(mRoamCheckbox.getValue() == 1) {
      checkRoaming = true;
    }

    // The flag is written only when the checkbox differs from the stored value, so negating the
    // old value gives the checkbox value. For example, stored true and box 0 writes false and
    // notifies the phone once.
    if (prevRoaming != checkRoaming) {
      Settings.enableDataRoaming(!prevRoaming);
      Hardware.getPhoneInterface().dataRoamingChanged();
	}
    return true;
  }

  /**
   * The radio is changed only when the requested state differs from the current one; otherwise
   * nothing happens.
   */
  static final void enableRadio(boolean wantRadioOn) {
    boolean radioOn = Hardware.isRadioEnabled();
    NetworkStatus ns = NetworkStatus.instance();

    if (wantRadioOn && (!radioOn)) {
      Hardware.enableRadio(true);

      // If the radio reports itself broken right after being enabled, the no-service error alert
      // replaces the status event and the log entry.
      if(Hardware.isRadioBroken()) {
        NoServiceErrorHandler.AlertHandleError(1);
      } else {
        Event ev = new Event(ns, 100);

        ns.sendEvent(ev);
        resetLogEntry("usr wireless on");
        NETDEBUG.p("xxx user turned wireless on");
      }
    } else if (!wantRadioOn && radioOn) {
      // During a call or while ringing, the radio stays on and an alert is shown instead.
      if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
        Launcher.sMe.showAlert(203);
      } else {
        Hardware.enableRadio(false);

        Event ev = new Event(ns, 100);
        ns.sendEvent(ev);
      }
      resetLogEntry("usr wireless off");
      NETDEBUG.p("xxx user turned wireless off");
    }
  }

  public static final void resetLogEntry(String event) { 
  
    // send a message off to logging daemon to create a reset log entry
    IPCMessage msg = new IPCMessage();
    // The reset-log message always carries the event type "generic-event", with the caller's text
    // as its name.
    msg.addItem("event", "generic-event");
    msg.addItem("event-name", event);
    Registrar.sendMessage("ResetLog", msg, null);
  }

  final void showChooseNetworkDialog() {
    // Each time the dialog opens, its popup menu is re-read and refilled from the last scan
    // result.
    ModuleDialog dialog = Launcher.sMe.getModuleDialog(229, this, this);
    m_networkMenu = (PopupMenu) dialog.getDescendantWithID(2);
    
    populateNetworkMenu();
    dialog.show();

  }

  final void changeNetworkDialogDone() 
  {
    boolean automatic = false; 
    // read the dialog's menu and change the operator accordingly
    int index = m_networkMenu.getValue();

    // Menu values past the operator count belong to the entries added after the operator list,
    // which start automatic selection instead of choosing an operator.
    if (index > m_operators.length) {
      automatic = true;
    }
    
    if (automatic) {
      // start auto-operator-select
      startNetworkScan(kEvent_AutoComplete);
    } else {
      // The menu value indexes m_operators directly, because populateNetworkMenu adds one entry
      // per operator, in order, starting at 0.
      GSMOperatorRecord desiredOperator = m_operators[index];
      selectNetwork(desiredOperator);
      
    }
  }
  
  final void selectNetwork(GSMOperatorRecord op) {
    m_selectingProgressDialog = Launcher.sMe.getDialog(230, this);
    StaticTextBox text = (StaticTextBox) m_selectingProgressDialog.getDescendantWithID(1);
    
	String str = text.getText();
    // The dialog text is a format template, filled in with the chosen operator's long name.
    str = StringFormat.withFormat(str, op.mAlphaLong);
    text.setText(str);
    m_selectingProgress = (ProgressBar) m_selectingProgressDialog.getDescendantWithID(2);
    m_selectingProgressDialog.show();
    m_selectingTimer = new Timer(100, true, this);
    m_selectingTimer.start();
    // The operator is selected by its numeric code, and the result comes back as
    // kEvent_ManualComplete.
    NetworkAsync.getNetworkAsync().setOperator(op.mNumeric, new Event(this, kEvent_ManualComplete));
    // The screen switches to manual mode right away. The null name makes update ask the phone for
    // the operator name.
    update(false, null);
	
  }

  final void populateNetworkMenu() {
    // The operator reported with mode 2 is preselected, and the last one wins if there are
    // several; with none, the first entry stays selected.
    m_networkMenu.setValue(0);

    // load operator strings from m_operators and add menu entries for each
    for(int i = 0; i < m_operators.length; i++ ) {
      m_networkMenu.addItem(m_operators[i].mAlphaLong);
      if (m_operators[i].mMode == 2) {
        m_networkMenu.setValue(i);
      }
    }
    // A divider and one extra entry follow the operators; changeNetworkDialogDone treats a
    // selection past the operator list as automatic.
    m_networkMenu.addDivider();
    m_networkMenu.addItem(Launcher.sMe.getString(167));
  }

  final void startNetworkScan(int buttonType) {
    // Every scan shows the progress dialog and starts a 100 ms repeating timer, which
    // hideScanProgressDialog stops when the completion or cancel event arrives.
    m_scanProgressDialog = Launcher.sMe.showDialog(228, this);
    m_scanProgress = (ProgressBar) m_scanProgressDialog.getDescendantWithID(2);
    mThrobberTimer = new Timer(100, true, this);
    mThrobberTimer.start();
    // Only the two completion event codes are accepted; any other value throws.
    if (buttonType == kEvent_AutoComplete) {
	  m_scanContext = null;
      NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, kEvent_AutoComplete));
    } else if (buttonType == kEvent_ManualScanComplete) {
	  m_scanContext = NetworkAsync.getNetworkAsync().scanForOperators(new Event(this, kEvent_ManualScanComplete));
	} else {
	  throw new RuntimeException("called startNetworkScan with invalid argument");
	}
  }
  
  final void hideScanProgressDialog() {
    // Assumes startNetworkScan has already created the timer; the dialog itself is checked for
    // null.
    mThrobberTimer.stop();
    m_scanProgress = null;
    if (m_scanProgressDialog != null) {
      m_scanProgressDialog.hide();
      m_scanProgressDialog = null;
    }
  }
  
  /**
    * Restore the default network settings.
    */

  final void restoreDefaults() {
    // Removes the stored band, APN, user name and password, then requests automatic operator
    // selection.
    Settings.remove(kNetworkBand_Key);
    setNetworkBandToDefault();

    Settings.remove(kAPNKey);
    Settings.remove(kUsernameKey);
    Settings.remove(kPasswordKey);
    NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, kEventSetComplete));
    // The screen shows automatic mode before the selection finishes.
    update(true, null);

    // The controls are only reset here; save still has to apply them. Roaming is checked (1)
    // unless the config option is set, which gives 1 - 1 = 0.
    mOnOff.selectItemWithID(1);
    // data roaming defaults to on unless the config turns it off
    mRoamCheckbox.setValue(1 - (Config.hasOption("data_roaming_defaults_off") ? 1:0));
  }

  final boolean update() {
    // Returns whether the phone is in automatic operator selection, after refreshing the screen
    // with that state.
    boolean isOperatorAuto = Hardware.getPhoneInterface().isOperatorSelectAutomatic();
    update(isOperatorAuto, Hardware.getPhoneInterface().getOperatorAlpha());
    return isOperatorAuto;
  }

  static final String getCurrentBandStringValue() {
    // The band falls back from Settings to the Config default, then to "19"; an empty string
    // counts as missing at each step.
    String bandStr = Settings.getStringValue(kNetworkBand_Key);
    if (bandStr == null || bandStr.length() == 0) {
      bandStr = Config.DEFAULT_NETWORK_BAND();
    }
    if (bandStr == null || bandStr.length() == 0) {
      bandStr = "19";
    }
    return bandStr;
  }

  private static final String getCurrentAPN() {
    String currentAPN = Settings.getStringValue(kAPNKey);
    if (currentAPN == null) {
      currentAPN = Config.DEFAULT_APN();
    }
    return currentAPN;
  }

  final void update(boolean operatorAuto, String operatorLong) 
  {
    /* update the current network name */
    String networkName;

    // The phone's operator name is used only when no name is passed in, and a resource string is
    // shown if the phone has none.
    if (operatorLong == null) {
      networkName = Hardware.getPhoneInterface().getOperatorAlpha();
      if (networkName == null) {
        networkName = Launcher.sMe.getString(170);
      }
    } else {
      networkName = operatorLong;
    }
    m_networkNameText.setText(networkName, 16);
    m_networkNameText.invalidate();

    boolean hasFocus;
    String modeString;
    if (operatorAuto == true) {
      // In automatic mode only the scan button is shown. If focus was on a button being hidden, it
      // moves to the visible one so it isn't left on a hidden control.
      if ((m_autoButton.isFocused()) || (m_rescanButton.isFocused())) {
        hasFocus = true;
      } else {
	    hasFocus = false;
	  }
      m_autoButton.hide();
      m_rescanButton.hide();
      m_scanButton.show();
      modeString = Launcher.sMe.getString(168);
      if (hasFocus) {
        setFocusedDescendant(m_scanButton);
      }
    } else {
      hasFocus = m_scanButton.isFocused();
      m_autoButton.show();
      m_rescanButton.show();
      m_scanButton.hide();
      modeString = Launcher.sMe.getString(169); 
      if (hasFocus) {
        setFocusedDescendant(m_autoButton);
      }
    }

    // Puts the mode name into the template captured in onDecoded, so repeated updates don't stack
    // text.
    String networkSelTypeStr = StringFormat.withFormat(m_selectionTypeText, modeString);
    m_networkSelectionTypeText.setText(networkSelTypeStr, 16);
    m_networkSelectionTypeText.invalidate();

    String bandStr = getCurrentBandStringValue();

    // The five band codes match kNetworkBandStr in order and map to resource strings 114 to 118.
    // Any other code leaves the label unchanged.
    if(bandStr.equals("19")) {
      m_networkBandText.setText(Launcher.sMe.getString(114) );
    } else if(bandStr.equals("918")) {
      m_networkBandText.setText(Launcher.sMe.getString(115));
    } else if(bandStr.equals("18")) {
      m_networkBandText.setText(Launcher.sMe.getString(116) );
    } else if(bandStr.equals("9")) {
      m_networkBandText.setText(Launcher.sMe.getString(117) );
    } else if(bandStr.equals("919")) {
      m_networkBandText.setText(Launcher.sMe.getString(118) );
    }

    // Shows the APN from Settings, or the Config default if none is stored, formatted through
    // resource string 55.
    String apn = StringFormat.fromRsrc(55, getCurrentAPN());
    m_networkAPNText.setText(apn, 16);

    invalidate();

  }

  public static final void changeNetworkBand(int newBandPickerItem) {
    // The argument is an index into kNetworkBandStr, so 0 to 4 are valid. The radio is reset so
    // the new band takes effect, then the visible window is refreshed through sMe.
    Settings.setStringValue(kNetworkBand_Key, kNetworkBandStr[newBandPickerItem]);
    Hardware.hackResetRadio("network band changed"); 
    sMe.update();
  }

  public static final void setNetworkBandToDefault() {
    // Removing the key makes getCurrentBandStringValue fall back to the config default.
    Settings.remove(kNetworkBand_Key);
    Hardware.hackResetRadio("network band changed"); 
    sMe.update();
  }

  public static final void changeNetworkAPN(String apnValue, String usernameValue, String passwordValue) {
    RadioInterface radio = RadioInterface.getRadioInterface(); 
    
    // The radio's current APN is reset before the new APN, user name and password are stored. The
    // radio is then reset so they take effect.
    radio.resetAPN(kAPNKey);
    Settings.setStringValue(kAPNKey, apnValue);
    Settings.setStringValue(kUsernameKey, usernameValue);
    Settings.setStringValue(kPasswordKey, passwordValue);

    Hardware.hackResetRadio("network APN changed"); 
    sMe.update();
  }

  protected final void onShow() {
    // While shown, the window receives registration-change events, which trigger update; onHide
    // unregisters it and clears sMe.
    sMe = this;

    (Hardware.getPhoneInterface()).registerForNetworkRegistrationChanged(this, kEventRegistrationChanged);
    super.onShow();
  }

  protected final void onHide() {
    (Hardware.getPhoneInterface()).unregisterForNetworkRegistrationChanged(this);
    sMe = null;
    super.onHide();
  }

  public NetworkWindow() {
    sMe = this;
  }

  /**
   * The window that the static band and APN setters refresh. The constructor and onShow set it,
   * and onHide sets it to null.
   */
  private static NetworkWindow sMe;

  private RadioGroup        mOnOff;
  private CheckBox          mRoamCheckbox;
  private StaticText        m_networkNameText;
  private StaticText        m_networkSelectionTypeText;
  private StaticText        m_networkBandText; 
  private StaticText        m_networkAPNText; 
  
  private Button            m_autoButton;
  private Button            m_rescanButton;
  private Button            m_scanButton;
  /**
   * Template text of the selection-mode label, captured once in onDecoded.
   */
  private String            m_selectionTypeText;

  private PopupMenu         m_networkMenu;
  /**
   * Result of the last manual scan; the network menu and changeNetworkDialogDone index into it.
   */
  private GSMOperatorRecord[]   m_operators;
  private ProgressBar       m_scanProgress;
  private ProgressBar       m_selectingProgress;
  private DialogWindow      m_scanProgressDialog;
  private DialogWindow      m_selectingProgressDialog;
  private Timer             mThrobberTimer;
  private Timer				m_selectingTimer;
  /**
   * Handle from scanForOperators, used to cancel a manual scan; it is null during automatic
   * selection.
   */
  private Object			m_scanContext;

  static final String kAPNKey = "apn0";
  static final String kUsernameKey = "network_username0";
  static final String kPasswordKey = "network_password0";
  /**
   * Band codes in band picker order; changeNetworkBand indexes this array with the picker item.
   */
  public static final String[] kNetworkBandStr = { "19", "918", "18", "9", "919" } ;
  private static final String kNetworkBand_Key = "networkband";
  
}
