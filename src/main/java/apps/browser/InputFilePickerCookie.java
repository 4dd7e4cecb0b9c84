/*
 * Pairs an HTML input element with an integer ID, keeping both together.
 */
package apps.browser;

import danger.kimba.KDHTMLInputElement;

class InputFilePickerCookie
{
	KDHTMLInputElement mInputElem;
	int mID;
	
	InputFilePickerCookie(KDHTMLInputElement inputElem, int id)
	{
		mInputElem = inputElem;
		mID = id;
	}
}
