/*
 * Holds a popup menu (descendant ID 4) that the owning ForwardingWindow fills from its
 * mUnconditional setting; onDecoded must run before updateMenus.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.PopupMenu;

public final class ForwardAllView extends Container
                                  implements Resources, SystemStrings {


    private PopupMenu  mMenu;



    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    //
    //
    //              PUBLIC AND PROTECTED FUNCTIONS
    //
    //
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    public final void onDecoded()
    {
        mMenu = (PopupMenu)getDescendantWithID(4);
    }


   /**
    * Hands the popup to the parent's mUnconditional, which builds its items.
    */
   final void updateMenus(ForwardingWindow parent) {
       parent.mUnconditional.buildMenu(mMenu);
    }



}
