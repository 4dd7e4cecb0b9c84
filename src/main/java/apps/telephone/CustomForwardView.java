package apps.telephone;

import danger.system.Hardware;
import danger.ui.Container;
import danger.ui.PopupMenu;

/**
* This is a helper class for ForwardingWindow that loads custom_fwd into 
* a container, and aids in setting up the menu values.
*/

final public class CustomForwardView
    		extends Container
			implements Resources
{
	

    private PopupMenu 			mBusyMenu;
    private PopupMenu 			mUnansweredMenu;
    private PopupMenu 			mOutOfRangeMenu;
    

    /**
     * Fill the menus from the parent's forwarding settings.
     */
    final void updateMenus(ForwardingWindow inParent)
    {
	
	// Each forwarding setting fills its own popup; onDecoded must have run first.
	inParent.mBusy.buildMenu(mBusyMenu);
	
	inParent.mNoAnswer.buildMenu(mUnansweredMenu);

	inParent.mOutOfRange.buildMenu(mOutOfRangeMenu);

	
    }	
    

    /**
     * Hide the menus for forwarding services that aren't enabled.
     */
    public final void onDecoded()
    {
	mBusyMenu = (PopupMenu) getDescendantWithID(6);
	mUnansweredMenu = (PopupMenu) getDescendantWithID(7);
	mOutOfRangeMenu = (PopupMenu) getDescendantWithID(8);

	// A popup and its label are hidden when the phone reports that CSP service as disabled.
	if (!Hardware.getPhoneInterface().isCSPServiceEnabled(6))
	{
	    mBusyMenu.hide();
	    getDescendantWithID(9).hide(); // and its label
	}

	if (!Hardware.getPhoneInterface().isCSPServiceEnabled(4))
	{
	    mUnansweredMenu.hide();
	    getDescendantWithID(10).hide(); // and its label
	}

	if (!Hardware.getPhoneInterface().isCSPServiceEnabled(5))
	{
	    mOutOfRangeMenu.hide();
	    getDescendantWithID(11).hide(); // and its label
	}
    }

	
}
