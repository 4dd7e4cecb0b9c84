/*
 * Collects a username, filtered through UsernameTextInputFilter, under a prompt formatted from
 * string 88 and the first name. Next is enabled only from two characters up. On Next the name is
 * validated: a pass moves to the password state 5, and a failure shows an error and clears the
 * field. save and restore keep the name in the shared account info.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.util.format.StringFormat;

public class UsernamePanel extends RegistrationPanel
{
	private StaticTextBox mTextBox;
	private TextField mUsername;
	private Button mNextButton;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mUsername = (TextField)getChildWithID(3);
		mTextBox = (StaticTextBox)getChildWithID(4);
		mNextButton = (Button)getChildWithID(6);
		mUsername.setEvent(new Event(this,kCmd_TextFieldContentsChanged));
		mUsername.attachInputFilter(new UsernameTextInputFilter());
		mTextBox.setAutoResize(false);
		// Fixes the prompt's height to end 2 above Next's top: tops of 40 and 120 give a height of
		// 78.
		mTextBox.setHeight(mNextButton.getFrame().top - mTextBox.getFrame().top - 2);
	} /* onDecoded */

	/*
	 * showNextPanel
	 */
	public void showNextPanel()
	{
		int state = validateUsername(mUsername.toString());
		if ( state == 1 )
		{
			setState(5);
		}
		else
		{
			showErrorAlert(state);
			mUsername.clear();
			setFocusedChild(mUsername);
		}
	} /* showNextPanel */

	/*
	 * showPreviousPanel
	 */
	public void showPreviousPanel()
	{
		setState(3);
	} /* showPreviousPanel */

	/*
	 * save
	 */
	public void save()
	{
		sAccountInfo.setUsername(mUsername.toString());
	} /* save */

	/*
	 * restore
	 */
	public void restore()
	{
		String currentUsername = sAccountInfo.getUsername();
		mUsername.setText(currentUsername);

		String text = StringFormat.fromRsrc(88,sAccountInfo.getFirstName());
		mTextBox.setText(text);

		handleTextFieldUpdated();

		if ( mUsername.length() == 0 )
		{
			setFocusedChild(mUsername);
		}
		else
		{
			setFocusedChild(mNextButton);
		}
	} /* restore */

	/*
	 * handleTextFieldUpdated
	 */
	protected void handleTextFieldUpdated()
	{
		// Fewer than two characters, empty included, keeps Next disabled.
		if ( mUsername.length() >= 2 )
		{
			mNextButton.enable();
		}
		else
		{
			mNextButton.disable();
		}
	} /* handleTextFieldUpdated */
} /* UsernamePanel */
