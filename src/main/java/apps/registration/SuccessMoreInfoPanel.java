/*
 * Panel whose back action returns to the success panel, state 12.
 */
package apps.registration;

public class SuccessMoreInfoPanel extends RegistrationPanel
{
	/*
	 * showPreviousPanel
	 */
	public void showPreviousPanel()
	{
		setState(12);
	} /* showPreviousPanel */
} /* SuccessMoreInfoPanel */
