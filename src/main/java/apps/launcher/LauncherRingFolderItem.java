/*
 * Holds one category's bundles as ring items and keeps them sorted by a per-category order saved
 * in Settings. The constructor stores the category and icon keys, then setBundles rebuilds the
 * items, loads the saved order and sorts with this object as the comparator. compare ranks items
 * by their index in the saved order, falls back to LauncherWindow's folder order when nothing is
 * saved, and breaks ties by folder label. saveFolderOrder writes the current item order back to
 * Settings and reloads it, so later sorts follow it.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.internal.ring.FolderItem;
import danger.internal.ring.Item;
import danger.internal.ring.Theme;
import danger.system.Settings;

import java.util.Comparator;
import java.util.Vector;

// A folder for the Launcher ring

class LauncherRingFolderItem extends FolderItem implements Comparator {
 
  /**
   * Clears all existing items first; a null array leaves the folder empty without loading an order
   * or sorting.
   */
  void setBundles(Bundle bundles[]) {
    removeAllItems();

    if (bundles == null)
      return;
    
    for (int n = 0; n < bundles.length; n++) {
      
      LauncherRingItem item = new LauncherRingItem(bundles[n]);

      addItem(item);
    }
    // Loaded before sorting because compare reads mUserPreferredItemOrder.
    mUserPreferredItemOrder = loadFolderOrder();
    sort(this);
  }
  
  
  
  // sorting the folder
  private static final int getPosition(Vector order, Bundle bundle) {
      
    // With no order every bundle gets 0, so compare falls through to the labels.
    if (order == null)
      return 0;
    
    final String bundleClassName = bundle.getClassName();
    
    if (bundleClassName != null) {
      for (int i = 0; i < order.size(); i++) {
          String className = (String)order.elementAt(i);
          // Case-insensitive, and the first matching entry wins; with three saved names, an
          // unlisted bundle gets 3 and so sorts after indexes 0 to 2.
          if (bundleClassName.equalsIgnoreCase(className)) {
            return i;
          }
      }
    }
    
    // unknown items go after the listed ones
    return order.size(); 
  }
  
  // the ring's comparator (comparing folder items)
  public int compare(Object oa, Object ob) {
  
      LauncherRingItem a = (LauncherRingItem)oa;
      LauncherRingItem b = (LauncherRingItem)ob;
      
      Vector folderOrderVector = mUserPreferredItemOrder;
      
      // A missing or empty saved order falls back to the default order for this category.
      if (folderOrderVector == null || folderOrderVector.size() == 0) {
        folderOrderVector = LauncherWindow.getFolderOrderVector(mCategory);
      }
    
      int pos_a = getPosition(folderOrderVector, a.getBundle());
      int pos_b = getPosition(folderOrderVector, b.getBundle());
      
      if (pos_a < pos_b) return -1;
      if (pos_a > pos_b) return 1;
      
      // check alphabetized order if the positions are equal
        CharSequence title1 = a.getFolderLabel();
        CharSequence title2 = b.getFolderLabel();
      
        // Equal positions are ordered by label, ignoring case; if either label is null the two
        // count as equal.
        return (title1 == null || title2 == null) ? 0 : title1.toString().compareToIgnoreCase(title2.toString());
      
  }
  
  // the user's saved item order for this folder, stored as space-separated class names

  public final Vector loadFolderOrder() {
      
      final String category = this.getCategory();
    
      if (category == null || category == "")
        return null;
      
      // The key is the prefix plus the category, so each folder keeps its own order.
      String stringPrefValue = Settings.getStringValue(CHOOSER_APP_ORDER_PREFIX + category);

      if (stringPrefValue != null && stringPrefValue != "") {

        // Splits on single spaces, giving one bundle class name per entry.
        String[] bundleClassNames = stringPrefValue.split(" ");
        
        Vector folderOrderVector = new Vector(bundleClassNames.length);

        for (int i = 0; i < bundleClassNames.length; i++)
          folderOrderVector.addElement(bundleClassNames[i]);
        
        return folderOrderVector;
      }
      
      return null;
  }
   
  public final void saveFolderOrder() {
      
      final String category = this.getCategory();
      
      if (category == null || category == "")
        return;
      
      String folderOrder = "";
      
      int numItems = getNumItems();
      
      // Walks backward and prepends, so the string lists items in index order; items A then B give
      // "A B ".
      for (int i = numItems - 1; i >= 0; i--) {

        LauncherRingItem items = (LauncherRingItem)getItem(i);
        
        Bundle bundle = items.getBundle();
        
        String bundleClassName = bundle.getClassName();

      folderOrder = bundleClassName + ' ' + folderOrder;
      
      }
      
      // The Vector is then reloaded from this string so it matches what was stored.
      Settings.setStringValue(CHOOSER_APP_ORDER_PREFIX + category, folderOrder);
      
      // update the vector for the pref
      mUserPreferredItemOrder = loadFolderOrder();
  }
   
  protected void onThemeChanged() {
    Theme t = getTheme();

    // A null key leaves that icon unchanged.
    if (mSmallIconKey != null)
      setSmallIcon(t.getBitmap(mSmallIconKey));
    if (mLargeIconKey != null)
      setLargeIcon(t.getBitmap(mLargeIconKey));
  }

  /**
   * Null when the selection is not a bundle item.
   */
  LauncherRingItem getSelectedLauncherItem() {
    Item item = getSelectedItem();

    if (item != null && item instanceof LauncherRingItem)
      return (LauncherRingItem) item;
    else
      return null;
  }
  
  String getCategory() {
    return mCategory;
  }
  
  /**
   * mCategory must be set before setBundles, because loadFolderOrder reads it; icons are applied
   * last from the current theme.
   */
  LauncherRingFolderItem(String category, String title,
      String smallIconKey, String largeIconKey,
      Bundle bundles[]) {
    mCategory = category;
    setPreviewTitle(title);
    mSmallIconKey = smallIconKey;
    mLargeIconKey = largeIconKey;
    setBundles(bundles);
    onThemeChanged();
  }

  private String mCategory;

  /**
   * Null when no order is saved for this category.
   */
  private Vector mUserPreferredItemOrder;

  private String mSmallIconKey;
  private String mLargeIconKey;
  private static String CHOOSER_APP_ORDER_PREFIX = "chooser_app_order:";
  
}
