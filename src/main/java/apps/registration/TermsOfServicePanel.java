/*
 * Shows the terms text with Next, View and Back buttons, and opens a license window on
 * kCmd_ViewLicense. When the config option force_read_eula is set, Next is hidden, View and Back
 * shift right into its place, the text becomes app string 15, and the option is also passed to the
 * license window. The license window is given an event of kCmd_ShowNextPanel aimed at this panel,
 * whose showNextPanel moves to state 9.
 */
package apps.registration;

import danger.app.Event;
import danger.internal.DangerLicenseWindow;
import danger.system.Config;
import danger.ui.Button;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;

public class TermsOfServicePanel extends RegistrationPanel
{
	private Button mNextButton;
	private StaticTextBox mTermsText;
	private DangerLicenseWindow mLicenseWindow;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mNextButton = (Button)getDescendantWithID(3);
		mTermsText = (StaticTextBox)getDescendantWithID(2);

		if ( Config.hasOption("force_read_eula") == true )
		{
			//hide next button, move view and back buttons into its place
			mNextButton.hide();

			Button viewButton = (Button)getDescendantWithID(4);
			Button backButton = (Button)getDescendantWithID(5);

			//adjust placement
			int gap = viewButton.getLeft() - backButton.getRight();
			// Next is only hidden, so its frame still gives the right edge that View moves to.
			viewButton.setRight(mNextButton.getRight());
			Layout.positionToLeft(backButton,viewButton,gap);

			//replace the terms text
			mTermsText.setAutoResize(false);
			mTermsText.setText(getAppString(15));
		}
	} /* onDecoded */

	/*
	 * receiveEvent
	 */
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kCmd_ViewLicense:
			{
				// Built once and reused, so later requests show the same window and its copied
				// menu.
				if ( mLicenseWindow == null)
				{
					boolean requireScrollBeforeAccept = Config.hasOption("force_read_eula");
					mLicenseWindow = new DangerLicenseWindow(true, requireScrollBeforeAccept, true, new Event(this, kCmd_ShowNextPanel ));

					//mirror menu state to internal menu
					Menu licenseMenu = mLicenseWindow.getActionMenu();
					ScreenWindow window = (ScreenWindow)getWindow();
					Menu actionMenu = window.getActionMenu();
					// Refreshing the window's action menu first makes the copied items match the
					// current panel's menu state.
					window.adjustActionMenuState(actionMenu);
					for ( int i=0; i<actionMenu.itemCount(); i++)
					{
						// Items are cloned rather than shared, and setListenerForAllItems then
						// points the copies at this panel.
						licenseMenu.addItem((MenuItem)actionMenu.getItem(i).clone());
					}
					licenseMenu.setListenerForAllItems(this);
				}

				mLicenseWindow.show();
				return true;
			}
		}
		return super.receiveEvent(event);
	}

	/*
	 * showNextPanel
	 */
	public void showNextPanel()
	{
		setState(9);
	} /* showNextPanel */

	/*
	 * showPreviousPanel
	 */
	public void showPreviousPanel()
	{
		setState(7);
	} /* showPreviousPanel */

} /* TermsOfServicePanel */
