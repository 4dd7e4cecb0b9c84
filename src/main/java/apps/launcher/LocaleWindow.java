package apps.launcher;

import danger.app.Event;

///////////////////////////////////////////////////////////////////////////

// LocaleWindow is the window used for the Locale preferences module.

public final class LocaleWindow extends ModuleWindow
  implements LauncherResources, PreferenceConstants {
  
  public static final ModuleWindow createAndShow() {
    ModuleWindow locale = (ModuleWindow) Launcher.sMe.getResources().getScreen(157);
    locale.show();
    return locale;
  }
  
  public final void onDecoded() {
    mView = (LocaleView) getDescendantWithID(8);
    mView.updateDisplay();

    setupCancelMenu();
  }
  
  final int getPrefsSubMenuItemID() {
    
    return 9;
  
  }
  
  protected final void onHide() {
    // Stops the repeating refresh timer so it does not keep firing after the window is hidden.
    mView.mRefreshTimer.stop();
    super.onHide();
  }
  
  final boolean save() {
    mView.save();
    // saved unless the restart dialog is still pending
    return (mView.mRestartAlert == null)? true:false;   
    
  }
  
  public final boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
    switch (inWhichWidget) {
    case -9: // close
      // Don't hide until/unless they hit YES in the dialog box
      if (mView.mRestartAlert != null)
        return true;
      
    default:
      return super.eventWidgetUp(inWhichWidget, inEvent);
    }
    
  }
  
  public final boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
    switch (inWhichWidget) {
    case -9:  // close: save first
      // Saves on press; if that opened the restart alert, the close is held back, otherwise it
      // falls through.
      if (mView.save())
        if (mView.mRestartAlert != null)
          return true;
      
    default:
      return super.eventWidgetDown(inWhichWidget,inEvent);
    }
    
  }

  private LocaleView mView;

}
