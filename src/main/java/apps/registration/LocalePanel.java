package apps.registration;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.Button;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.MetaStrings;
import danger.util.format.StringFormat;

/**
 * First panel: picks the language. Its texts are redrawn in the selected language as soon as the
 * menu changes.
 */
public class LocalePanel extends RegistrationPanel
{
	// Key widget references.
	private PopupMenu mLocalesMenu;
	private StaticText mWelcomeText;
	private StaticTextBox mIntroTextBox;
	private Button mNextButton;

	public void onDecoded()
	{
		// find fields
		mWelcomeText = (StaticText) getDescendantWithID (2);
		mIntroTextBox = (StaticTextBox) getDescendantWithID (3);
		mLocalesMenu = (PopupMenu) getDescendantWithID (4);
		mNextButton = (Button) getDescendantWithID (6);
		
		// clear autoreflow children bit
		mIntroTextBox.setAutoReflowChildren (false);

		// add items to the menu
		populateMenuWithLocales (mLocalesMenu, this);

		// Fill in the texts for the selected locale
		updateDisplay ();
	}

	/**
	 * The tutorial check runs each time the panel is shown, not only once at decode time.
	 */
	protected void onShow ()
	{
		// Put up the tutorial dialog if it is needed.
		if (needToShowTutorial ())
		{
			SelectionDialog.createAndShow ();
		}
	}

	// Respond to widget events
	public boolean receiveEvent (Event event)
	{
		switch (event.type)
		{
			// 2007 is the menu change event; the item's event argument holds the locale string
			// stored in sLocale.
			case kCmd_LocaleSelected:
				MenuItem menuItem = mLocalesMenu.getItem (mLocalesMenu.getValue ());
				Event itemEvent = menuItem.getEvent ();
				sLocale = (String) itemEvent.argument;
				updateDisplay ();
				return true;
		}

		// let the superclass handle any other event
		return super.receiveEvent (event);
	}

	// Set default internal state
	public void restore ()
	{
		mLocalesMenu.removeAllItems ();
		populateMenuWithLocales (mLocalesMenu, this);
		updateDisplay ();
	}

	public void showNextPanel ()
	{
		// Display the keyboard mapping change panel when the selected
		// locale differs from the current one.
		if (!sLocale.equals (Settings.getLocale ().toString ()))
		{
			setState (1);
		}
		// If no language switch occurred above, then show the tutorial message if necessary.
		else if (needToShowTutorial ())
		{
			showTutorial ();
		}
		else
		{
			setState (2);
		}
	}

	/**
	 * Reads the locale from the menu rather than from sLocale, so it also works before the user
	 * has picked one.
	 */
	private final void updateDisplay ()
	{
		// find corresponding locale name to set in other fields
		MenuItem selectedLocale = mLocalesMenu.getItem (mLocalesMenu.getValue ());
		Event event = selectedLocale.getEvent ();
		String locale = (String) event.argument;

		// Set static strings, in the newly selected locale.
		String text = getLocaleString (locale, 90);
		// The welcome text is a format string filled in with a system meta string.
		mWelcomeText.setText (StringFormat.withFormat (text, MetaStrings.get (1)));
		
		text = getLocaleString (locale, 66);
		mIntroTextBox.setText (text);
		
		text = getLocaleString (locale, 99);
		mNextButton.setTitle (text);
		// Size the button before placing it, since placement uses its right and bottom edges.
		mNextButton.calcSize ();
		
		// Reposition the NEXT button at lower right.
		mNextButton.setRight (getWidth () - 4);
		mNextButton.setBottom (getHeight () - 4);
		
		// Position the locales menu right below the static text
		Layout.positionBelow (mLocalesMenu, mIntroTextBox, 4);
	}
}
