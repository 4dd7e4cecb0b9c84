/*
 * Folder editor for contact categories that hides its owning preferences window on certain widget
 * releases and retitles one action menu item.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.FolderEditor;
import danger.ui.Menu;
import danger.ui.MenuItem;

/**
 * A Category editor window
 */

class CategoryEditor extends FolderEditor implements ContactCommands, Resources {
   
   PrefsWindow mParentWindow;
   
   public boolean eventWidgetUp(int widget, Event event) {
      // Widget codes -3 and -20 hide the parent window and consume the event; any other widget
      // goes to the folder editor.
      if (widget == -3 || widget == -20) {
	 mParentWindow.hide();
	 return true;
      } else {
	 return super.eventWidgetUp(widget, event);
      }
   }
   
   public CategoryEditor(String inItemName, String inPluralName,
			 String inNewItemName, String inEditItemName,
			 Bitmap inIcon, Menu inMenu, PrefsWindow parent) {
      super(inItemName, inPluralName, inNewItemName, inEditItemName, inIcon, inMenu);
      this.mParentWindow = parent;
      // Action item ID 3 gets an app string as its title.
      MenuItem mi = getActionMenu().getItemWithID(3);
      mi.setTitle(Contacts.GetAppString(71));
   }
   

}
