/*
 * Wraps one Bundle as a ring item, passing icon, preview and title requests to that bundle. The
 * constructor flags the gallery bundle for animation and then applies the theme. onThemeChanged
 * gives the gallery item the theme's oval ring bitmaps, and for the phone bundle sends the theme's
 * splash screen to the telephone service.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.ring.Item;
import danger.internal.ring.Theme;
import danger.ui.Bitmap;
import danger.ui.RecordingPen;
import danger.ui.Style;

// An Item that corresponds to a Bundle (Program, Service, etc.).
// Its icons, preview and title come from the Bundle.

class LauncherRingItem extends Item {

    public Bitmap getSmallIcon() {
      return mBundle.getSmallIcon();
    }
    
    public Bitmap getLargeIcon() {
      return mBundle.getLargeIcon();
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The style argument is ignored; the bundle supplies the record.
     */
    public RecordingPen.Record getPreviewRecord(Style style) {
      return mBundle.getPreviewScreenRecord();
    }
    
    public CharSequence getPreviewTitle() {
        return mBundle.getDisplayName();
    }
    
    /**
     * Falls back to the display name when the chooser label is null or empty; the folder
     * comparator sorts by this label.
     */
    public CharSequence getFolderLabel() {
      CharSequence label = mBundle.getChooserFolderLabel();

      if(label == null || label.length() == 0)
        return getPreviewTitle();
      else
        return label;
    }

    protected void onThemeChanged() {
       if (mIsGallery) {
         Theme t = getTheme();
         
         // Each bitmap is replaced only when the theme provides it.
         Bitmap small = t.getBitmap("ring-folder-oval-small");
         if (small != null)
           setSmallRingBitmap(small);
         
         Bitmap large = t.getBitmap("ring-folder-oval-large");
         if (large != null)
           setLargeRingBitmap(large);
       }
       changeSplashScreen();
    }
    
    // Tell the telephone service to use the theme's splash screen, or to restore its own.

    private final void changeSplashScreen() {
        final String mobileService = "telephone";
        
        Theme t = getTheme();
        
        // Sends a message only when a theme exists, this bundle is the same object as the phone
        // bundle, and the telephone service is present.
        if (t != null && mBundle == Registrar.getPhoneBundle() && Registrar.serviceExists(mobileService)) {
            // Without this data in the theme, the service is asked to restore its own splash
            // screen.
            byte[] rawBitmap = t.getBitmapData("chooser-phone-splash-screen");
            if (rawBitmap != null) {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "change-splash-screen");
                msg.addItem("data", rawBitmap);
                Registrar.sendMessage(mobileService, msg, null);
            } else {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "restore-splash-screen");
                Registrar.sendMessage(mobileService, msg, null);
            }
        }
    }
    
    /**
     * Runs before the bundle is examined, so the flag starts false.
     */
    private final void initDefaults() {
      mIsGallery = false;
    }
  
    LauncherRingItem(Bundle bundle) {
      initDefaults();

      mBundle = bundle;
      // Case-sensitive exact match on the class name.
      mIsGallery = mBundle.getClassName().equals("apps.gallery.Gallery");
      
      if (mIsGallery)
        setAnimateOnActivate(true);
      
      // Runs for every item, but changeSplashScreen sends a message only for the phone bundle.
      onThemeChanged();
    }
    
    private boolean mIsGallery;

    private Bundle mBundle;
}
