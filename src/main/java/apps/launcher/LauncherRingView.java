package apps.launcher;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.Tone;
import danger.internal.ring.Item;
import danger.internal.ring.ItemTester;
import danger.internal.ring.Model;
import danger.internal.ring.ReorderInstructions;
import danger.internal.ring.RingView;
import danger.internal.ring.Theme;

import java.util.Comparator;
import java.util.Vector;

// The ring that the launcher uses.  It's a simple RingView with:
//
// (1) o logic to make the phone the default item;
// (2) o checks for rearranging, discarding and uninstalling within folders; and
// (3) o theme hinge sounds.

public class LauncherRingView extends RingView {
  
  protected void onThemeChanged() {
    super.onThemeChanged();
    
    Theme theme = getTheme();
    
    // Replace the system's hinge open/close tones with the theme's tones,
    // or restore the defaults if the theme doesn't have both.
    Tone hingeOpenTone = theme.getSound("system-hinge-open-sound");
    Tone hingeCloseTone = theme.getSound("system-hinge-close-sound");
    
    // Both tones are required; if either is missing both IDs go back to their defaults, so open
    // and close never mix theme and default sounds.
    if (hingeOpenTone != null && hingeCloseTone != null) {
      hingeOpenTone.setRoute(2);
      // A failed replacement is only logged; the other tone is still attempted.
      if (!Meta.setToneToID(hingeOpenTone, 1879048262)) {
        System.out.println("Launcher: Hacking hinge sounds failed!");
      }
      
      hingeCloseTone.setRoute(2);
      if (!Meta.setToneToID(hingeCloseTone, 1879048263)) {
        System.out.println("Launcher: Hacking hinge sounds failed!");
      }
    } else {  
      Meta.restoreIDToDefault(1879048262);
      Meta.restoreIDToDefault(1879048263);
    }
    
    invalidate();
  }

  LauncherRingItem getSelectedLauncherItem() {
    Item item = getSelectedItem();

    if (item != null && item instanceof LauncherRingItem)
      return (LauncherRingItem) item;
    else
      return null;
  }

  Bundle getSelectedBundle() {
    LauncherRingItem item = getSelectedLauncherItem();

    return (item != null) ? item.getBundle() : null;
  }
  
  LauncherRingFolderItem getSelectedLauncherFolder() {
    Item item = getSelectedItem();

    if (item != null && item instanceof LauncherRingFolderItem)
      return (LauncherRingFolderItem) item;
    else
      return null;
  }

  String getSelectedBundleDisplayName() {
      Bundle bundle = getSelectedBundle();
      return (bundle != null) ? bundle.getDisplayName() : "";
  }
  
  Bundle getSelectedBundleWithFolders() {
    LauncherRingItem item = getSelectedLauncherItem();

    if (item != null) return item.getBundle();

    LauncherRingFolderItem folder = getSelectedLauncherFolder();

    // An empty folder has no selection to return, so it yields null.
    if (folder != null && folder.getNumItems() > 0) {
      item = folder.getSelectedLauncherItem();

      return (item != null) ? item.getBundle() : null;
    }

    return null;
  }
  
  boolean selectedIsPhone() {
    Bundle b = getSelectedBundleWithFolders();

    // Compares by identity with the phone bundle, looking inside a selected folder too.
    return (b != null && b == Registrar.getPhoneBundle());
  }
  
  protected ReorderInstructions getReorderInstructions() {
    return new LauncherRingReorderInstructions();
  }

  boolean canReorder() {
    // Reorder, discard and uninstall all apply only inside an open, non-empty folder.
    if ( !folderIsActive() ) return false;
    
    // can't reorder an empty ring
    if (getModel().isEmpty())
      return false;

    return itemIsInGallery(getSelectedItem());
 }

  boolean canDiscard() {
    // can't discard in an empty ring
    if ( !folderIsActive() ) return false; 
    
    if (getModel().isEmpty())
      return false;

    return itemIsInGallery(getSelectedItem());
  }

  boolean canUninstall() {
    // can't uninstall in an empty ring
    if ( !folderIsActive() ) return false; 
    
    if (getModel().isEmpty())
      return false;
    
    return itemIsInGallery(getSelectedItem());
  }
  
  /**
   * The argument is ignored; the check always uses the currently selected bundle.
   */
  private final boolean itemIsInGallery(Item item) {
    
    Bundle bundle = getSelectedBundle();
    
    if (bundle != null) {
      return Registrar.isAppInGallery(bundle); 
    }
    
    return false;
    
  }

  LauncherRingItem findItem(Bundle bundle) {
    Item item;

    // Finds a bundle's item by identity; the true flag is passed through to the model's search.
    item = getModel().findItem(new BundleItemTester(bundle), true);

    if (item != null)
      return (LauncherRingItem) item;
    else
      return null;
  }

  //
  // For debugging
  //
  
  void dump() {
    Model model = getModel();
        
    for (int i = 0; i < model.getNumItems(); i++) {
      Item item = model.getItem(i);

      if (item instanceof LauncherRingItem) {
        LauncherRingItem ri = (LauncherRingItem) item;

        System.out.println("" + i + ": " + ri.getBundle().getClassName());
      } else if (item instanceof LauncherRingFolderItem) {
        LauncherRingFolderItem fi = (LauncherRingFolderItem) item;

        System.out.println("" + i + ": folder:" + fi.getCategory());
      }
    }
  }

  //
  // If we've got a phone to display, we want it on a particular item
  // in the ring.  That item is set as the default.
  //
  
  // sort the top level of the ring by the root order
  public void setModel(Model model) {
      super.setModel(model);
      // Sorting happens after the model is installed, on the model passed in.
      model.sort(new ItemPositionComparator(LauncherWindow.getRootOrderVector()));
  }
  
  private final void updateDefaultItem() {
    LauncherRingItem item = findItem(Registrar.getPhoneBundle());

    if (item != null)
      setDefaultItem(item);
  }

  protected void onModelChanged() {
    super.onModelChanged();
    updateDefaultItem();
    // The default item must be updated before it is selected, so the phone item is chosen when
    // present.
    selectDefaultItem();
  }
  
  private static final int getPosition(Vector order, String clsName) {
    
    if (order == null)
      return 0;
    
    // only the first word of each entry is the name
    for (int i = 0; i < order.size(); i++) {
        // Only the first space-separated word of each root-order entry is compared; entries for
        // folders take the form "folder:" plus the category.
        String[] bundleClassName = ((String)order.elementAt(i)).split(" ");
        if (clsName.equalsIgnoreCase(bundleClassName[0]))
          return i;
    }

    // Unlisted names sort after every listed entry.
    return order.size(); 
  }
  
  private static final int getItemPosition(Vector order, Item item) {
      if (item instanceof LauncherRingItem) {
        LauncherRingItem ri = (LauncherRingItem) item;
        return getPosition(order, ri.getBundle().getClassName());
    } else if (item instanceof LauncherRingFolderItem) {
        LauncherRingFolderItem fi = (LauncherRingFolderItem) item;
        return getPosition(order, "folder:" + fi.getCategory());
    }
    
    // Items of any other type get a fixed position that sorts after listed entries unless the
    // order holds more than 666 entries.
    return 666;
  }
  
  // the ring view's comparator (comparing ring items)
  private static final class ItemPositionComparator implements Comparator {

    public final int compare(Object oa, Object ob) {
      Item a = (Item) oa;
      Item b = (Item) ob;

      int pos_a = getItemPosition(mOrder, a);
      int pos_b = getItemPosition(mOrder, b);

      if (pos_a < pos_b) return -1;

      if (pos_a > pos_b) return 1;

      CharSequence title1 = a.getPreviewTitle();
      CharSequence title2 = b.getPreviewTitle();
      // Equal positions fall back to a case-insensitive title comparison; a null title counts as
      // equal.
      return (title1 == null || title2 == null) ? 0 : title1.toString().compareToIgnoreCase(title2.toString());
    }

    ItemPositionComparator(Vector order) {
      mOrder = order;
    }

    private Vector mOrder;
    } 
  
  // this is used when finding an item -- we match by bundle
  private static final class BundleItemTester implements ItemTester {

    public final boolean test(Item item) {
      if (item instanceof LauncherRingItem) {
        LauncherRingItem li = (LauncherRingItem) item;

      // Matches by reference, so an equal but distinct Bundle object is not found.
      return (li.getBundle() == mBundle);
      } else {
        return false;
      }
    }

      BundleItemTester(Bundle bundle) {
      mBundle = bundle;
    }

    private Bundle mBundle;
    
  };

}
