/*
 * Builds a three-button dialog from dialog resource 75 for one EventRecord and passes the chosen
 * button on to a registered Listener. create loads the dialog and calls init, which titles the
 * window and buttons from the message. setListener must be called before a button is pressed.
 * Otherwise the choice falls through to the base DialogWindow handling.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.util.format.StringFormat;

public class EditEventAlert extends DialogWindow
							implements CalendarEvents, Resources
{
	private int			mEventType;
	private Listener	mMyListener;
	private EventRecord	mEvent;

	public static EditEventAlert create(EventRecord inEvent, String inMessage, int inEventType)
	{
		EditEventAlert alert = (EditEventAlert)Calendar.getInstance().getResources().getDialog(75); 
		alert.init(inEvent, inMessage, inEventType);
		return alert;
	}

	public void init(EventRecord inEvent, String inMessage, int inEventType)
	{
		setTitleFormatText( inMessage );

		mEventType = inEventType;
		mEvent = inEvent;
		Button b = (Button)getDescendantWithID(2);
		b.setTitle( StringFormat.fromRsrc(57, inMessage) );
		b = (Button)getDescendantWithID(3);
		b.setTitle( StringFormat.fromRsrc(55, inMessage) );
		Button onward = (Button)getDescendantWithID(4);
		onward.setTitle( StringFormat.fromRsrc(56, inMessage) );
		
		// A record with no root event gets no onward button, and focus moves to the button with ID
		// 3 instead.
		if ( mEvent.mRootEvent == null )
		{
			setDefaultFocus( b );
			removeChild( onward );
		}
	}
	
	public boolean receiveEvent( Event e )
	{
		int evtType = e.type;
		switch ( evtType )
		{
			case kEvent_JustThisEvent:
			case kEvent_SeriesOnward:
			case kEvent_EntireSeries:
				if ( mMyListener != null )
				{
					// Both the incoming event and the forwarded one carry the choice type minus
					// 10000. The forwarded event uses the type given to init and carries the
					// record.
					e.data = evtType - 10000;
					sendEventToWindow(new Event(mMyListener, mEventType, 0, evtType - 10000, mEvent));
					hide();
					return true;
				}
				break; 
		}
		return super.receiveEvent( e );
	}
	
	public final EventRecord GetEvent()
	{
		return mEvent;
	}

	public void setListener( Listener inListener )
	{
		mMyListener = inListener;
	}

}
