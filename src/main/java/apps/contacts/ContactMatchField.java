/*
 * After each text change is applied, this text field asks the browse window to handle the typed
 * match characters.
 */
package apps.contacts;

import danger.ui.TextField;

class ContactMatchField extends TextField {
	public void beforeTextChanged()
	{
		super.beforeTextChanged();
	}

	public void onTextChanged(int point, int oldLen, int newLen)
	{
		super.onTextChanged(point, oldLen, newLen);
		Contacts.mBrowseWindow.handleMatchCharacter();
	}
}
