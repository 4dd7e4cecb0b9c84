/*
 * Shows a greeting formatted from string resource 20 and the first name in the shared account
 * info.
 */
package apps.registration;

import danger.ui.StaticText;
import danger.util.format.StringFormat;

public class SuccessPanel extends RegistrationPanel
{
	private StaticText mStaticText;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mStaticText = (StaticText)getChildWithID(2);
		// Called at decode time too, so the text is already filled before the window's own restore
		// call.
		restore();
	} /* onDecoded */

	/*
	 * restore
	 */
	public void restore()
	{
		String strobj = StringFormat.fromRsrc(20,sAccountInfo.getFirstName());
		mStaticText.setText(strobj);
	} /* restore */

} /* SuccessPanel */
