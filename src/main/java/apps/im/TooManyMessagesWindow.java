/*
 * Dialog loaded from the app's resources by create; onDecoded keeps its progress bar child in
 * mProgressBar.
 */
package apps.im;

import danger.ui.DialogWindow;
import danger.ui.ProgressBar;

public class TooManyMessagesWindow extends DialogWindow implements IMResources {
	
	ProgressBar mProgressBar;

	public static TooManyMessagesWindow create(IM inApp) {
		TooManyMessagesWindow window;
		window = (TooManyMessagesWindow)inApp.getResources().getDialog(117);
		return window;
	}
	
	public void onDecoded() {
		mProgressBar = (ProgressBar)getDescendantWithID(2);
	}
	
}
