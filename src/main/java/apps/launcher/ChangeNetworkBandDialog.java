/*
 * Lets the user pick one of two network bands from a popup and apply it through
 * NetworkWindow.changeNetworkBand. onDecoded selects the item that matches the band NetworkWindow
 * currently reports. Two helper methods map between the index of a band string and the popup's
 * item ID. Confirming shows alert 227 and then changes the band. "More info" shows alert 226, and
 * when that alert is acknowledged the dialog is shown again.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.PopupMenu;

public final class ChangeNetworkBandDialog extends ModuleDialog
	implements LauncherResources, LauncherResourceEvents
{
	public ChangeNetworkBandDialog()
	{
	}

	public final void onDecoded()
	{
		m_bandMenu = (PopupMenu) getDescendantWithID(3);
		restoreMenuFromSettings();
	}

	public final boolean receiveEvent(Event e)
	{
		boolean result = false;

		switch (e.type)
		{
			// Shows this dialog again after the more-info alert, which was given this dialog as
			// its target.
			case kEvent_BandMoreInfoOK:
				show();
				result = true;
				break;
				
			case kEvent_ChangeNetworkBandConfirmed:
				{
					// The item ID is turned back into a band string index below, so that
					// NetworkWindow receives an index.
					int id = m_bandMenu.getValueAsItemID();

					// post event to modal window
					AlertWindow alert =
						Launcher.sMe.getAlert(227, mModuleWindow, null);
					// The chosen item's title fills in the alert's message format, so the alert
					// names the band being applied.
					alert.setMessageFormatText(m_bandMenu.getItem(m_bandMenu.getValue()).getTitle());
					alert.show();

					// change the band
					int bandStringIndex = bandMenuItemIDToStringIndex(id);
					NetworkWindow.changeNetworkBand(bandStringIndex);
					result = true;
				}
				break;
				
			case kEvent_ChangeNetworkBandMoreInfo:
				Launcher.sMe.showAlert(226, mModuleWindow, this);
				result = true;
				break;
				
			default:
				result = super.receiveEvent(e);
		}
		
		return result;
	}
	
	/**
	 * Based on current value stored in network interface, set the menu to reflect
	 * the updater's most recently modified setting.
	 */
	final void restoreMenuFromSettings()
	{
		// set to default, then try to override
		int bandStringIndex = 0;
		
		// Compares only the first kNumVisibleBandOptions strings. A null value or an unmatched
		// band falls back to index 0.
		String strBand = NetworkWindow.getCurrentBandStringValue();
		if (strBand != null)
			for (int i = 0; i < kNumVisibleBandOptions; i++)
				if (strBand.equals(NetworkWindow.kNetworkBandStr[i]))
				{
					bandStringIndex = i;
					break;
				}
		
		int itemID = bandStringIndexToMenuItemID(bandStringIndex);
		m_bandMenu.setValueWithItemID(itemID);
	}

	/**
	 * Index 0 maps to item 1 and index 1 to item 2. Any other index also maps to item 1.
	 */
	final int bandStringIndexToMenuItemID(int stringIndex)
	{
		int itemID = 1;
			
		switch (stringIndex)
		{
			case 0:
				itemID = 1;
				break;
					
			case 1:
				itemID = 2;
				break;
		}
		
		return itemID;
	}

	/**
	 * Item 2 maps to index 1; every other item ID maps to index 0.
	 */
	final int bandMenuItemIDToStringIndex(int itemID)
	{
		int bandIndex = 0;

		switch(itemID)
		{
			case 2:
				bandIndex = 1;
				break;
		}
		
		return bandIndex;
	}
	
	private PopupMenu m_bandMenu;
	private static final int kNumVisibleBandOptions = 2; // number of band options offered in the menu
}
