/*
 * Holds one queued send request. MailService's queue scans call blocked and blocks on it. dispatch
 * sends the object through Service in the way mOnError selects, raises alerts for
 * NoServiceException results, and reports success or failure through the optional callback event.
 */
package apps.email;

import danger.app.Event;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.Storable;
import danger.system.NoServiceErrorHandler;

import java.io.IOException;

class MailServiceNode
	implements EmailResources, EmailCommands
{
	Storable mObject;
	int mOnError;
	int mCommand;
	Event mCallback;
	MailBody mBlocker;
	
	/**
	 * The node waits while its blocker body still has a queued transaction, while
	 * Email.sWaitingForVersion is set and the object is a MailTransaction, or while a command-23
	 * transaction's body reports itself blocked.
	 */
	public boolean blocked()
	{
		if ((mBlocker != null) &&
			MailService.indirectlyBlocked( mBlocker )) return true;
		if (mObject  instanceof MailTransaction)
		{
			if (Email.sWaitingForVersion) return true;
			MailTransaction mt = (MailTransaction) mObject;
			if (mt.mCommand == 23)
			{	return ((MailBody) mt.mArgument).blocked();
		}	}

		return false;
	}
	
	public boolean blocks( MailBody inBodyToCheck )
    {
		if (mObject  instanceof MailTransaction)
		{	MailTransaction mt = (MailTransaction) mObject;
			// The argument is matched by identity (==), not by equality.
			if ((mt.mCommand == 23) &&
				(mt.mArgument == inBodyToCheck))
				{return true;}
		}

		return false;
	}
	
	public void dispatch()
	{
		// ret becomes false when the send fails, so the callback then reports failure.
		boolean ret = true;
		// For an mOnError value other than the three MailService constants, nothing is sent and
		// ret stays true.
		switch (mOnError)
		{case MailService.DISPLAY_ERROR:
			ret = Service.send( mObject, true );
			break;
		 case MailService.DONT_DISPLAY_ERROR:
			ret = Service.send( mObject, false );
			break;
		 case MailService.HANDLE_SIM_ERROR:
			try
			{
				Service.send_ThrowError( mObject );
			}
			catch (NoServiceException ex)
			{	int result = ex.getResult();

				// Some codes alert only for certain mCommand values, and unlisted codes raise no
				// alert. Every code still sets ret to false below.
				switch (result)
				{
				case 1:
				case 6:
				case 15:
				case 19:
					NoServiceErrorHandler.AlertHandleError( result, Email.GetInstance().getString( 26 ), true );
					break;

				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 14:
				case 16:
				case 17:
					switch (mCommand)
					{case 2:
					 case 23:
						NoServiceErrorHandler.priority2AlertHandleError( result );
						break;
					 case 19:
						NoServiceErrorHandler.AlertHandleError( result, Email.GetInstance().getString( 26 ), true );
						break;
					}

					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 18:
					if( mCommand == 19 )
					{
						NoServiceErrorHandler.priority2AlertHandleError( result );
					}

					break;
				case 21:
					NoServiceErrorHandler.AlertHandleError( 21, Email.GetInstance().getString( 299 ), false );
					break;
				}

				ret = false;
			}
			catch (IOException IOEx)
			{	IOEx.printStackTrace();
				ret = false;
			}
		}
		if (mCallback != null)
		{	mCallback.data = ret ? 1 : 0;
			Email.GetInstance().sendEvent( mCallback );
		}
	}
}
