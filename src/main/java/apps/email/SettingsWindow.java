/*
 * Base settings screen whose subclasses override SaveSettings and revert while it routes cancel,
 * save and navigation events. The shown instance is kept in s_current so saveAndHideCurrent can
 * save and dismiss it from anywhere.
 */
package apps.email;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

public class SettingsWindow extends ScreenWindow
	implements EmailEvents, EmailResources
{
	int	m_settingsSubMenuItemID;
	static SettingsWindow s_current = null;

	/**
	 * Loads menuID from resources with this window as target, then marks its own entry in the
	 * submenu under menuItemID.
	 */
	void buildActionMenu(int menuID, int menuItemID )
	{
		Menu m = getActionMenu();
		m.removeAllItems();
		m.addFromResource(Email.GetInstance().getResources(), menuID, this );
		markMoreSettingsMenu( menuItemID );
	}

	public void show()
	{
		s_current = this;
		super.show();
	}
	
	public void hide()
	{
		// Cleared on hide so saveAndHideCurrent does nothing once no settings window is showing.
		s_current = null;
		super.hide();
	}

	public boolean receiveEvent(Event e)
	{
		switch( e.type )
		{
			// Reverting before hiding discards edits, while 32775 saves before hiding.
			case 32770 :
				revert();
				hide();
				return true;
				
			// These types are resent to the application as new events of the same type, so data
			// and argument are not carried over.
			case 32771 :
			case 32772:
			case 32773:
			case 32774:
				Email.GetInstance().sendEvent( new Event( e.type ) );
				return true;

			case 32775 :
				SaveSettings();
				hide();
				return true;

			default :
				return super.receiveEvent(e);
		}
	}
	
	//
	// disable and mark this window's entry in the settings submenu
	//
	
	protected void markMoreSettingsMenu( int menuItemID )
	{
		Menu actionMenu = getActionMenu();
		MenuItem settingsItem = actionMenu.getItemWithID( menuItemID );
		
		Menu subMenu = settingsItem.getSubMenu();
		
		// Relies on m_settingsSubMenuItemID, which starts at -1, naming an item in that submenu.
		settingsItem = subMenu.getItemWithID(m_settingsSubMenuItemID);

		settingsItem.disable();		
		settingsItem.mark();
	}
	
	//
	// save any changes in the current settings window and dismiss it
	//
	
	static void saveAndHideCurrent()
	{
		if ( null != s_current )
		{
			s_current.SaveSettings();
			s_current.hide();
		}
	}
	
	protected void SaveSettings()
	{
		//subclass should over ride this method
	}
		
	protected void revert()
	{
		//subclass should override
	}
	
	private final void initFields() {
		m_settingsSubMenuItemID = -1;
	}
	
	public SettingsWindow() {
		initFields();
	}
}
