/*
 * Hosts SettingsView, the child with ID 18, in a full-screen window, initializes it and gives it
 * focus. Both the save paths (event 32793 or widget -3) and the cancel paths (event 32794 or
 * widget -20) end in hide. hide stops the ring tone preview and removes the title bar icon.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.ScreenWindow;

public class SettingsWindow extends ScreenWindow implements BrowserStrings, Resources
{

   void init()
   {
      mView = (SettingsView)getDescendantWithID(18);
      mView.init();
      setFocusedChild(mView);
   }

   
   void loadPref()
   {
      mView.loadFromPref();
   }
   
   void save()
   {
      mView.saveToPref();
   }
   
   /**
    * Reloads from Pref to drop unsaved edits, then repaints the view.
    */
   void revert()
   {
      mView.loadFromPref();
      mView.invalidate();
   }
    
   public void hide()
   {
      mView.exit();
      super.hide();
      Browser.getInstance().hideTitleBarIcon();
   }
   
   public boolean receiveEvent(Event e)
   {
       switch (e.type)
       {
           case 32793:
               save();
               hide();
               return true;
           case 32794:
               revert();
               hide();
               return true;
               
           default:
               return super.receiveEvent(e);
       }
   }

   public boolean eventWidgetUp(int inWhichWidget, Event event)
   {
      switch(inWhichWidget)
      {
         case -3:
          save();
          hide();
          return true;
          
         case -20:
          revert();
          hide();
          return true;
      }
      
      return super.eventWidgetUp(inWhichWidget, event);
   }
   SettingsView mView;
}
