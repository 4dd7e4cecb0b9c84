/*
 * Backs the browser's settings screen, moving values between Pref and the widgets of a scrolling
 * panel. The constructor sets a static flag that turns on debugging options when the "external"
 * config option is absent. init must run before anything else: it fills the widget fields by child
 * ID, points three buttons at the Browser singleton, shows or collapses the debugging group, and
 * then loads the stored values. loadFromPref and saveToPref mirror each other, and the scripting
 * checkbox is stored inverted as a "disable" flag.
 */
package apps.browser;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.system.Config;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.TextField;

public class SettingsView extends ScrollView implements Resources
{

   /**
    * Every widget field stays null until this runs, so loadFromPref, saveToPref and receiveEvent
    * depend on it. Each lookup casts the child directly, so a child of another type throws
    * ClassCastException.
    */
   void init()
   {
      mHomeField = (TextField) getDescendantWithID(1);
      mSearchMenu = (PopupMenu) getDescendantWithID(3);
      
      mRingTonePicker = (RingTonePicker) getDescendantWithID(5);
      
      mDisplayImageCheckbox = (CheckBox) getDescendantWithID(7);
      mEnableScriptingCheckbox = (CheckBox) getDescendantWithID(9); 
      
      Button b;
      
      b = (Button) getDescendantWithID(11);
      // These buttons post their events to the Browser singleton, not to this view.
      b.setEvent(Browser.getInstance(), 32792);

      b = (Button) getDescendantWithID(12);
      b.setEvent(Browser.getInstance(), 32802);
	
      b = (Button) getDescendantWithID(13);
      b.setEvent(Browser.getInstance(), 32803);
         
      GroupBox debuggingOptions = (GroupBox) getDescendantWithID(17);

      // When the flag is false, the group is collapsed to zero height and mServerAndPortField
      // stays null, so every later use of that field checks the same flag.
      if (sDisplayDebugOptions)
      {
          debuggingOptions.setVisible(true);
          mServerAndPortField = (TextField) getDescendantWithID(16);
      }
      else
      {
          debuggingOptions.setHeight(0);
      }
      
      loadFromPref();
   }
   
   public boolean receiveEvent(danger.app.Event e)
   {
      switch(e.type)
      {
         case 32801:
            // Copies the current browser instance's URL into the home field, or empties the field
            // when there is no URL.
            String url = Browser.getInstance().getCurrentBrowserInstance().GetCurrentURL();
            if (url != null)
            {
                mHomeField.setText(url);
            }
            else
            {
                // TODO: maybe search history instead?
                mHomeField.setText("");
            }
            this.invalidate();
            return true;
         default:
            // All other event types go to ScrollView.
            return super.receiveEvent(e);
      }    
   }
   
   /**
    * Called at the end of init and by SettingsWindow on load and revert. A null home URL leaves
    * the field's current text as it is.
    */
   void loadFromPref()
   {
      String home = Pref.GetHomeURL();
      if (home != null)
      {
          mHomeField.setText(home);
      }
      
      loadSearchPref();
      
      mDisplayImageCheckbox.setValue(Pref.getDisplayImage() ? 1:0);
      // Pref keeps a "disable" flag while the checkbox shows "enabled", so a stored true becomes
      // 0.
      mEnableScriptingCheckbox.setValue(Pref.getDisableScripting() ? 0:1);
      
      int rtID = Pref.GetRingToneID();
      RingToneObject rto;
      
      // clear out current settings
      rto = null;
      // ID 0 means no ring tone. In that case the picker is reset with setValue(0), because
      // setRingTone cannot take null.
      if (rtID != 0)
      {
          rto = new RingToneObject(rtID, Pref.GetRingToneFilter());
          mRingTonePicker.setRingTone(rto);
      }
      else
      {
          // NULL isn't a valid argument to setRingTone. In order to clear out previous settings:
          mRingTonePicker.setValue(0);
      }
      
      if (sDisplayDebugOptions)
      {
          String serverAndPort = Pref.getDevProxyHostAndPortString();
          if (serverAndPort != null)
          {
              mServerAndPortField.setText(serverAndPort);
          }
      }
   }
   
   /**
    * Rebuilds the menu from the provisioning list on every load. With zero engines it shows one
    * disabled placeholder item.
    */
   void loadSearchPref()
   {
      String oldValue = Pref.GetSearchEngine();
      
      int numSearchEngines = ProvisioningInfo.getNumSearchEngines();
      mSearchMenu.removeAllItems();
      
      if(numSearchEngines==0)
      {
         mSearchMenu.addItem(Browser.getInstance().getString(5));
         mSearchMenu.disable();
         return;
      }
      mSearchMenu.enable();
      
      for(int i=0; i<numSearchEngines; i++)
      {
         String s = ProvisioningInfo.getSearchEngineDisplayName(i);
         String url = ProvisioningInfo.getSearchEngine(i);
         mSearchMenu.addItem(s);
         
         // The match is made by engine URL, not by display name. If several entries match, the
         // last one stays selected.
         if(url.equals(oldValue))
            mSearchMenu.setValue(i);
      }  
   }
   
   void saveToPref()
   {
      Pref.SetHomeURL(mHomeField.toString());
      // The menu index is mapped back to its provisioning URL, so menu order must match the
      // provisioning order.
      Pref.SetSearchEngine(ProvisioningInfo.getSearchEngine(mSearchMenu.getValue()));
      Pref.setDisplayImage(mDisplayImageCheckbox.getValue() != 0);
      Pref.setDisableScripting(mEnableScriptingCheckbox.getValue() == 0);
      
      
      // When no ring tone is chosen, ID 0 and flags 0 are saved, which loadFromPref reads back as
      // "none".
      RingToneObject rto = mRingTonePicker.getRingTone();
      int rtID = 0;
      int rtFlags = 0;
      
      if (rto != null)
      {
          rtID = rto.getID();
          rtFlags = rto.getFilterFlags();
      }
          
      Pref.SetRingToneID(rtID);
      Pref.SetRingToneFilter(rtFlags);
      
      if (sDisplayDebugOptions)
      {
          Pref.setServerPortString(mServerAndPortField.toString());
      }
   }
   
   /**
    * Stops any ring tone preview still playing. SettingsWindow.hide calls this before hiding.
    */
   void exit()
   {
       mRingTonePicker.stopPreview();
   }
   
   TextField mHomeField, mServerAndPortField;
   PopupMenu mSearchMenu;
   RingTonePicker mRingTonePicker;   
   CheckBox mDisplayImageCheckbox;
   CheckBox mEnableScriptingCheckbox;
   
   /**
    * Static, so it is shared by every instance. The shown code only ever sets it to true.
    */
   static boolean sDisplayDebugOptions = false;
   
   public SettingsView()
   {
        boolean isExternalBuild = Config.hasOption("external");
        
        if (!isExternalBuild)
        {
            sDisplayDebugOptions = true;
        }
   }
}
