/*
 * Collects a secret question from a popup and its answer from a text field, keeping both in the
 * shared account info across visits. restore rebuilds the widgets from that data and save writes
 * them back, while Next stays disabled as long as the answer is empty.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;

public class SecretQuestionPanel extends RegistrationPanel
{
	private PopupMenu mQuestionMenu;
	private TextField mAnswerTextField;
	private Button mNextButton;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mQuestionMenu = (PopupMenu)getDescendantWithID(2);
		mAnswerTextField = (TextField)getDescendantWithID(3);
		mNextButton = (Button)getDescendantWithID(6);
		mAnswerTextField.setAutoCap(true);
		// Every edit to the answer sends kCmd_TextFieldContentsChanged to this panel.
		mAnswerTextField.setEvent(new Event(this,kCmd_TextFieldContentsChanged));
	}

	/*
	 * showNextPanel
	 */
	public void showNextPanel()
	{
		setState(7);
	} /* showNextPanel */

	/*
	 * showPreviousPanel
	 */
	public void showPreviousPanel()
	{
		setState(5);
	} /* showPreviousPanel */

	/*
	 * save
	 */
	public void save()
	{
		int questionIndex = mQuestionMenu.getValue();
		MenuItem questionMenuItem = mQuestionMenu.getItem(questionIndex);
		// Stores the question's menu title, not its index, so restore has to find it again by
		// title.
		sAccountInfo.setSecretQuestion(questionMenuItem.getTitle());
		sAccountInfo.setSecretQuestionAnswer(mAnswerTextField.toString());
	} /* save */

	/*
	 * restore
	 */
	public void restore()
	{
		String currentQuestion = sAccountInfo.getSecretQuestion();
		int index = mQuestionMenu.indexOfItem(currentQuestion);
		// A stored question not found in the menu, such as when none has been saved yet, falls
		// back to the first item, index 0.
		if ( index < 0 )
		{
			index = 0;
		}

		mQuestionMenu.setValue(index);

		String currentAnswer = sAccountInfo.getSecretQuestionAnswer();
		mAnswerTextField.setText(currentAnswer);

		handleTextFieldUpdated();

		// An empty answer starts the user on the question menu; otherwise focus goes straight to
		// Next.
		if ( mAnswerTextField.length() == 0 )
		{
			setFocusedDescendant(mQuestionMenu);
		}
		else
		{
			setFocusedDescendant(mNextButton);
		}
	} /* restore */

	/*
	 * handleTextFieldUpdated
	 */
	protected void handleTextFieldUpdated()
	{
		if ( mAnswerTextField.length() > 0 )
		{
			mNextButton.enable();
		}
		else
		{
			mNextButton.disable();
		}
	} /* handleTextFieldUpdated */
} /* SecretQuestionPanel */
