/*
 * Offers suggested usernames in a popup beside an editable field, and picking a suggestion copies
 * it into the field. setUsernameList fills the popup from a comma-separated string and preselects
 * the first entry. On Next the name is validated: a valid one moves to the transmitting state and
 * posts event 2003 carrying the account info to the app, while an invalid one shows an error and
 * clears the field. save and restore keep the name in the shared account info.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;

import java.util.StringTokenizer;

public class SuggestUsernamePanel extends RegistrationPanel implements RegistrationResources
{
	/**
	 * Command type given to every suggestion item; receiveEvent matches on it to copy the chosen
	 * title.
	 */
	private static final int kCmd_UsernameSelected = 4000;

	private PopupMenu mSuggestionMenu;
	private TextField mUsernameTextField;
	private Button mNextButton;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mSuggestionMenu = (PopupMenu)getDescendantWithID(2);
		mUsernameTextField = (TextField)getDescendantWithID(3);
		mNextButton = (Button)getDescendantWithID(6);
		mUsernameTextField.setEvent(new Event(this,kCmd_TextFieldContentsChanged));
		mUsernameTextField.setInputFilter(new UsernameTextInputFilter());
	} /* onDecoded */

	/*
	 * receiveEvent
	 */
	public boolean receiveEvent(Event e)
	{
		switch(e.type)
		{
			case kCmd_UsernameSelected:
			{
				// getValue is the selected index, so the title of that item becomes the new
				// username.
				String name = mSuggestionMenu.getItem(mSuggestionMenu.getValue()).getTitle();
				mUsernameTextField.setText(name);
				mUsernameTextField.invalidate();
				handleTextFieldUpdated();
				return true;
			}
		}
		return super.receiveEvent(e);
	} /* receiveEvent */

	/*
	 * showNextPanel
	 */
	public void showNextPanel()
	{
		int state = validateUsername(mUsernameTextField.toString());
		// 1 means validateUsername accepted the name; any other value is passed to showErrorAlert
		// as it is.
		if ( state == 1)
		{
			// The state changes before the event is sent, so this panel's save has already written
			// the username into the account info that the event carries.
			setState(10);
			sendEvent(new Event(RegistrationApp.sInstance,2003,0,0,sAccountInfo));
		}
		else
		{
			showErrorAlert(state);
			mUsernameTextField.clear();
			setFocusedDescendant(mUsernameTextField);
		}
	} /* showNextPanel */

	/*
	 * save
	 */
	public void save()
	{
		sAccountInfo.setUsername(mUsernameTextField.toString());
	} /* save */

	/*
	 * restore
	 */
	public void restore()
	{
		String currentUsername = sAccountInfo.getUsername();
		mUsernameTextField.setText(currentUsername);

		if ( mUsernameTextField.length() == 0 )
		{
			setFocusedDescendant(mSuggestionMenu);
		}
		else
		{
			setFocusedDescendant(mNextButton);
		}
	} /* restore */

	/*
	 * setUsernameList
	 */
	public void setUsernameList(String usernames)
	{
		StringTokenizer st = new StringTokenizer(usernames,",",false);
		// An empty string or one made only of commas, such as ",,", gives no tokens and leaves the
		// menu as it was; "ann,bob" gives two items and puts "ann" in the field.
		if ( st.countTokens() < 1 )
		{
			return;
		}

		mSuggestionMenu.removeAllItems();

		while( st.hasMoreTokens() )
		{
			mSuggestionMenu.addItem(new MenuItem(st.nextToken(),kCmd_UsernameSelected,0,null,this));
		}

		MenuItem item = mSuggestionMenu.getItem(0);
		mUsernameTextField.setText(item.getTitle());
		handleTextFieldUpdated();
		setFocusedDescendant(mSuggestionMenu);

	} /* setUsernameList */

	/*
	 * handleTextFieldUpdated
	 */
	protected void handleTextFieldUpdated()
	{
		if ( mUsernameTextField.length() > 0 )
		{
			mNextButton.enable();
		}
		else
		{
			mNextButton.disable();
		}
	} /* handleTextFieldUpdated */

} /* SuggestUsernamePanel */
