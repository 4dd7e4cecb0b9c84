/*
 * Hosts the registration flow in one screen window that shows one panel at a time, chosen by an
 * integer state. setState saves and hides the current panel, replaces the window's children with
 * the panel built from a container resource, then focuses and restores the new one, so each
 * panel's save and restore bracket its time on screen. Panels move the flow by calling setState
 * themselves, and the back widgets hand off to the current panel's showPreviousPanel. The action
 * menu is rebuilt from a resource on each adjustment, picked by the window title and the panel's
 * type.
 */
package apps.registration;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class RegistrationWindow extends ScreenWindow implements RegistrationStates, RegistrationCommands, RegistrationResources, ResourceIDs
{
	/**
	 * Set only by switchToPanel; null until the first setState, so handleDeviceBackButton must not
	 * run before then.
	 */
	private RegistrationPanel mCurrentPanel;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		// Picks the first state: the locale panel when needed, else the tour's start state when
		// the tutorial is due, else the welcome panel (state 2).
		if ( RegistrationPanel.needToShowLocalePanel() == true )
		{
			setState(0);
		}
		else if ( RegistrationPanel.needToShowTutorial() == true )
		{
			setState(RegistrationPanel.getQuickTourStartState());
		}
		else
		{
			setState(2);
		}
	}

	/*
	 * adjustActionMenuState
	 */
	public void adjustActionMenuState(Menu actionMenu)
	{
		// Clearing first means every call starts from a fresh menu, so items hidden or disabled
		// for one panel do not carry over to the next.
		actionMenu.removeAllItems();

		int resourceID;
		String title = getTitle();
		// The title test comes before the panel test, so any panel whose title starts with
		// QuickTour gets resource 204 whatever its type.
		if ( title.startsWith("QuickTour") == true )
		{
			resourceID = 204;
		}
		else if ( mCurrentPanel instanceof WelcomePanel )
		{
			resourceID = 128;
		}
		else
		{
			resourceID = 114;
		}

		actionMenu.addFromResource(RegistrationApp.sInstance.getResources(),resourceID,mCurrentPanel);

		if ( mCurrentPanel instanceof WelcomePanel )
		{
			String[] languages = ResourceDatabase.getAvailableLocales();
			// A null list or one with zero or one locale means there is nothing to choose, so
			// items 1 and 2 are hidden.
			if ( languages == null || languages.length <= 1 )
			{
				actionMenu.getItemWithID(1).hide();
				actionMenu.getItemWithID(2).hide();
			}
		}
		else if( mCurrentPanel instanceof QuickTourCongratulationsPanel )
		{
			actionMenu.getItemWithID(1).disable();
			actionMenu.getItemWithID(4).disable();
		}
		else if( mCurrentPanel instanceof QuickTourWheelPressPanel )
		{
			actionMenu.getItemWithID(2).disable();
			actionMenu.getItemWithID(3).disable();
		}


	} /* adjustActionMenuState */

	/*
	 * blocksChooser
	 */
	public boolean blocksChooser()
	{
		// All four blocks* overrides return true regardless of state or panel.
		return true;
	}

	/*
	 * blocksFloatingControls
	 */
	public boolean blocksFloatingControls()
	{
		return true;
	}

	/*
	 * blocksVolumeButtons
	 */
	public boolean blocksVolumeButtons()
	{
		return true;
	}

	public boolean blocksKeyGuard()
	{
		return true;
	}

	/*
	 * eventWidgetUp
	 */
	public boolean eventWidgetUp(int whichWidget, Event event)
	{
		// The superclass gets the widget first; only widgets it leaves unhandled reach the back
		// path below.
		if (super.eventWidgetUp(whichWidget,event) == true)
		{
			return true;
		}

		switch(whichWidget)
		{
			// Widget codes -20 and -3 take the same path to the current panel's showPreviousPanel.
			case -20:
			case -3:
			{
				handleDeviceBackButton();
				return true;
			}
		}
		return false;
	} /* eventWidgetUp */

	/*
	 * eventShortcut
	 */
	public boolean eventShortcut(char key, Event event)
	{
		// Shortcut 'l' exits the registration app
		if (key == 'l')
		{
			RegistrationApp.sInstance.exit(false);
			return true;
		}
		return super.eventShortcut(key, event);
	}

	/*
	 * setState
	 */
	public void setState(int newState)
	{
		// The outgoing panel saves before it is hidden and replaced, so its fields reach the
		// shared account info before the next panel's restore reads them.
		if ( mCurrentPanel != null )
		{
			mCurrentPanel.save();
			mCurrentPanel.hide();
		}

		// States 16 to 19 and values outside 0 to 29 have no case, so no new panel is built for
		// them.
		switch( newState )
		{
			case 0:
				switchToPanel("Locale",11);
				break;

			case 1:
				switchToPanel("Keyboard Mapping",184);
				break;

			case 2:
				switchToPanel("Welcome",185);
				break;

			case 3:
				switchToPanel("FirstLastName",186);
				break;

			case 4:
				switchToPanel("Username",187);
				break;

			case 5:
				switchToPanel("Password",188);
				break;

			case 6:
				switchToPanel("SecretQuestion",189);
				break;

			case 7:
				switchToPanel("Timezone",190);
				break;

			case 8:
				switchToPanel("TermsOfService",191);
				break;

			case 9:
				switchToPanel("AcceptLicense",192);
				break;

			case 10:
				switchToPanel("Transmitting",193);
				break;

			case 11:
				switchToPanel("SuggestUsername",197);
				break;

			case 12:
				switchToPanel("Success",10);
				break;

			case 13:
				switchToPanel("SuccessMoreInfo",198);
				break;

			case 14:
				switchToPanel("UseExistingAccount",201);
				break;

			case 15:
				switchToPanel("Failed",199);
				break;

			case 20:
				switchToPanel("QuickTourWheelPress",16);
				break;

			case 21:
				switchToPanel("QuickTourScrollWheel",21);
				break;

			case 22:
				switchToPanel("QuickTourDoneButton",202);
				break;

			case 23:
				switchToPanel("QuickTourCancelButton",203);
				break;

			case 24:
				switchToPanel("QuickTourOpeningDisplay",206);
				break;

			case 25:
				switchToPanel("QuickTourThumbTyping",211);
				break;

			case 26:
				switchToPanel("QuickTourClosingDisplay", 212);
				break;

			case 27:
				switchToPanel("QuickTourMenuButton", 213);
				break;

			case 28:
				switchToPanel("QuickTourJumpButton", 214);
				break;

			case 29:
				switchToPanel("QuickTourCongratulations", 23);
				break;
		}

		// Focus is set before restore so that restore can move focus to a descendant, as several
		// panels do.
		if ( mCurrentPanel != null )
		{
			setFocusedChild(mCurrentPanel);
			mCurrentPanel.restore();
		}

	} /* setState */


	/**
	 * Removing all children first leaves the new panel as the window's only child; the cast
	 * requires every container resource named in setState to decode to a RegistrationPanel.
	 */
	private final void switchToPanel(String title, int containerID)
	{
		setTitle(title);
		removeAllChildren();
		mCurrentPanel = (RegistrationPanel)addFromContainerResource(containerID);
	}

	/*
	 * GetCurrentPanel
	 */
	public RegistrationPanel GetCurrentPanel()
	{
		return mCurrentPanel;
	} /* GetCurrentPanel */

	/*
	 * handleDeviceBackButton
	 */
	public void handleDeviceBackButton()
	{
		mCurrentPanel.showPreviousPanel();
	} /* handleDeviceBackButton */

} /* RegistrationWindow */
