/*
 * Queues delivery reports and shows one at a time in a dialog, paging with next and previous
 * buttons. onDecoded must run first to bind the text box and buttons by ID, because addReport,
 * showReport and updateButtons use them. addReport appends to the shared report list, and the
 * index field tracks which report is on screen. Dismissing clears the list, resets the index and
 * hides the dialog.
 */
package apps.sms;

import danger.app.Event;
import danger.parsing.SMSParserConstants;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;

import java.util.Vector;

/**
Dialog that shows delivery reports to the user. Reports are queued and shown
one at a time, with next and previous buttons to page through them.
*/
public final class SMSDeliveryReportDialog
	extends DialogWindow
	implements SMSCommands, SMSParserConstants, SMSResources
{
	private StaticTextBox mTextBox;
	private final Vector mReports = new Vector();
	/**
	 * After showReport this always lies within the list bounds; it is 0 after dismissal.
	 */
	private int mReportIndex;
	private Button mOkButton;
	private Button mNextButton;
	private Button mPreviousButton;
	
	public final void onDecoded()
	{
		mTextBox = (StaticTextBox) getDescendantWithID( 2 );
		mOkButton = (Button) getDescendantWithID( 3 );
		mNextButton = (Button) getDescendantWithID( 4 );
		mPreviousButton = (Button) getDescendantWithID( 5 );
		setFocusedChild( mOkButton );
	}

	public final boolean receiveEvent( Event evt )
	{
		switch( evt.type ) 
    { 
    	case kCmd_DismissDeliveryReportDialog:
    	{
 	   		// Clearing here means the next addReport brings the size back to 1 and so shows that
 	   		// report at once.
 	   		mReports.removeAllElements();
 	   		mReportIndex = 0;
 	   		
    		hide();
    		return true;
    	}
    	case kCmd_ShowNextDeliveryReport:
    	{
    		showReport( mReportIndex + 1 );
    		return true;
    	}
    	case kCmd_ShowPreviousDeliveryReport:
    	{
    		showReport( mReportIndex - 1 );
    		return true;
    	}
    }
    
		return super.receiveEvent( evt );
	}

	public final void addReport( 
		String arg_title, 
		String arg_message, 
		int arg_status 
	)
	{
		mReports.addElement( new DeliveryReport( arg_title, arg_message, arg_status ) );
		updateButtons();
		
		// Only the first report is shown automatically. Later ones just update the buttons, so the
		// user stays on the report being read.
		if( mReports.size() == 1 )
		{
			showReport( 0 );
			setFocusedChild( mOkButton );
		}
	}
	
	/**
	 * Clamps out-of-range indexes instead of wrapping: with 3 reports at index 2, next asks for 3
	 * and stays on 2. Expects at least one queued report.
	 */
	private final void showReport( int index )
	{
		if( index < 0 )
		{
			mReportIndex = 0;
		}
		else if( index >= mReports.size() )
		{
			mReportIndex = mReports.size() - 1;
		}
		else
		{
			mReportIndex = index;
		}
		
		DeliveryReport report = (DeliveryReport) mReports.elementAt( mReportIndex );
		setTitle( report.getTitle() );
		mTextBox.setText( report.getMessage() );
		updateButtons();
		invalidate();
	}
	
	private final void updateButtons()
	{
		if( mReports.size() < 2 )
		{
			mNextButton.hide();
			mPreviousButton.hide();
			setFocusedChild( mOkButton );
		}
		else
		{
			mNextButton.show();
			mPreviousButton.show();
			
			mPreviousButton.enable();
			mNextButton.enable();
			
			// At the first report previous is disabled, and at the last report next is disabled. A
			// middle report has both enabled and keeps the current focus.
			if( mReportIndex == 0 )
			{
				mPreviousButton.disable();
				setFocusedChild( mNextButton );
			}
			else if( mReportIndex + 1 == mReports.size() )
			{
				mNextButton.disable();
				setFocusedChild( mPreviousButton );
			}
		}
	}
	
	static final class DeliveryReport
	{
		public DeliveryReport(
			String arg_title,
			String arg_message,
			int arg_status
		)
		{
			mTitle = arg_title;
			mMessage = arg_message;
			mStatus = arg_status;
		}
		
		public final String getTitle()
		{
			return( mTitle );
		}
		
		public final String getMessage()
		{
			return( mMessage );
		}
		
		private final String mTitle;
		private final String mMessage;
		private final int mStatus;
	}
}
