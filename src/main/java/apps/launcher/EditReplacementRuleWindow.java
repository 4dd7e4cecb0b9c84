/*
 * Adds or edits one auto-text replacement rule and reports the result to its parent
 * AutoTextWindow. Both factories fetch dialog 255 and call an init overload. The add version
 * removes frame button 1, sets a new title and marks mAddDialog. The edit version fills in the
 * existing rule's text. Done stays disabled while either field is empty. Committing builds an
 * AutoTextRule and either adds it to the parent or replaces the parent's current rule with it.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.TextField;
import danger.util.StringUtils;

public final class EditReplacementRuleWindow extends ModuleDialog
	implements LauncherResources, LauncherResourceEvents
{
	public static final EditReplacementRuleWindow createEditDialog(AutoTextWindow parentWindow, AutoTextRule atr)
	{
		EditReplacementRuleWindow dialog =
			(EditReplacementRuleWindow) Launcher.sMe.getResources().getDialog(255);
		// init uses the text fields found in onDecoded, so it relies on the dialog being decoded
		// before getDialog returns it.
		dialog.init(parentWindow, atr.replaced, atr.replaceWith);
		return dialog;
	}

	public static final EditReplacementRuleWindow createAddDialog(AutoTextWindow parentWindow)
	{
		EditReplacementRuleWindow dialog =
			(EditReplacementRuleWindow) Launcher.sMe.getResources().getDialog(255);
		dialog.init(parentWindow);
		return dialog;
	}

	public final void onDecoded()
	{
		mReplacedTextBox = (TextField) getDescendantWithID(4);
		mReplaceWithTextBox = (TextField) getDescendantWithID(5);
		// Each field gets its own input filter, so the trigger text and the replacement text
		// follow different typing rules.
		mReplacedTextBox.setInputFilter(new AutoTextKeyFilter());
		mReplaceWithTextBox.setInputFilter(new AutoTextReplacementFilter());
		mDoneButton = (Button) getDescendantWithID(2);
	}

	final void init(AutoTextWindow parentWindow)
	{
		setModuleWindow(parentWindow);
		mParentWindow = parentWindow;
		removeFrameButtonWithID(1);
		setTitle(Launcher.sMe.getString(111));
		// Only this overload sets mAddDialog; in the edit dialog it stays false, so done replaces
		// the current rule.
		mAddDialog = true;
		setDefaultFocus(mReplacedTextBox);
		updateDoneButtonState();
	}

	final void init(AutoTextWindow parentWindow, String replacedText, String replaceWithText)
	{
		setModuleWindow(parentWindow);
		mParentWindow = parentWindow;
		mReplacedTextBox.setText(replacedText);
		mReplaceWithTextBox.setText(replaceWithText);
		updateDoneButtonState();
	}

	final void done()
	{
		// Builds the rule from the fields' current text. The Done button is enabled only when
		// neither field is empty.
		AutoTextRule atr = new AutoTextRule(mReplacedTextBox.toString(), mReplaceWithTextBox.toString());
		if (mAddDialog)
			mParentWindow.addRule(atr);
		else
			mParentWindow.replaceCurrentRuleWith(atr);
	}

	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case EVENT_COMMIT_RULE:
			done();
			return true;

		// Checks the field contents again after each edit, so Done tracks the fields' contents.
		case EVENT_RULE_CHANGED:
			updateDoneButtonState();
			return true;

		case EVENT_DELETE_RULE:
			// Leaves removal and any confirmation to the parent, which acts on its current rule.
			mParentWindow.askRemoveCurrentRule();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

	private final void updateDoneButtonState()
	{
		if (StringUtils.isEmpty(mReplacedTextBox.toString()) || StringUtils.isEmpty(mReplaceWithTextBox.toString()))
			mDoneButton.disable();
		else
			mDoneButton.enable();
	}

	private AutoTextWindow mParentWindow;
	private TextField mReplacedTextBox;
	private TextField mReplaceWithTextBox;
	private Button mDoneButton;
	private boolean mAddDialog;
}
