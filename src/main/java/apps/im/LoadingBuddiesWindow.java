package apps.im;

import danger.ui.DialogWindow;
import danger.ui.ProgressBar;

public class LoadingBuddiesWindow extends DialogWindow
	implements IMResources
{
	// instance variable
	ProgressBar mProgressBar;
	
	// construction/destruction
	public static LoadingBuddiesWindow create( IM inApp, int totalNumBuddies )
	{
		LoadingBuddiesWindow window;
		
		// get the dialog from the resources
		window = (LoadingBuddiesWindow) inApp.getResources().getDialog( 118 );
		// init must run after decoding, because it uses mProgressBar, which is cached in
		// onDecoded.
		window.init( totalNumBuddies );
			
		return window;
	}

	public void onDecoded()
	{
		// cache children for easy access
		mProgressBar = (ProgressBar)getDescendantWithID( 2 );
		
	}
	
	public void init( int totalNumBuddies )
	{
		// The bar's range is the total number of buddies expected while the list loads.
		mProgressBar.setMaxValue( totalNumBuddies );
	}
}
