/*
 * Progress dialog for an import driven by a ContactSIMSlurper. init builds the status text, a
 * progress bar and a cancel button, then starts a repeating 100 ms timer whose ticks advance the
 * bar until real progress arrives. Events 1, 2 and 3 bring a progress value, the final count and
 * each imported contact. Cancel stops the slurper; done turns the same button into one that hides
 * the window.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

class ImportStatusWindow extends DialogWindow
implements Resources, ContactCommands
{	
    ImportStatusWindow(ContactSIMSlurper inSlurper)
  	{
		super(Contacts.GetAppString(106), 0, false);
		
		mSlurper = inSlurper;
  	}
    
	//
	// INITIALIZATION
	//
	
	void init()
	{
		StaticText st = new StaticText(Contacts.GetAppString(107));
		mStatusText = st;
		addChild(st);
		st.setWidth(getWidth() - 20);
		Layout.centerHorizontal(st);
		st.show();
	
		ProgressBar pb = new ProgressBar(0, -1, 100);
		mProgress = pb;
		addChild(pb);
		pb.setWidth(getWidth() - 28);
		Layout.centerHorizontal(pb);
		Layout.positionBelow(pb, st, 4);
		pb.show();
		
		Button b = addBottomFrameButton(Strings.get(-9026), kEvent_CancelImport, 
			0, null,'\020');
		mButton = b;
	
		snapToChildren(4, 6, 4, 4);
		show();
		setFocusedChild(b);
		
		// Each tick reaches receiveEvent as type -26 and advances the bar's state.
		mTimer = new Timer(100, true, this);
		mTimer.start();
	}

	//
	// EVENTS
	//

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case 1:
				handleProgress((int) inEvent.data);
				return(true);
							
			case 2:
				handleDone((int) inEvent.data);
				return(true);

			case 3:
				// Each imported contact arrives as the event argument and is added to the app.
				Contacts.mMe.AddContact((MutableContact)inEvent.argument);
				return(true);

			case -26:
				mProgress.advanceState();
				return(true);
				
			case kEvent_CancelImport:
				handleCancel();
				return(true);

			case kEvent_HideImport:
				hide();
				return(true);
															
			default:
				return(super.receiveEvent(inEvent));
		}
	}
	
	private final void handleProgress(int inProgress)
	{
		// The first real progress value stops the timer, so ticks no longer move the bar.
		killTimer();
		mProgress.setValue(inProgress);
	}

	void handleDone(int inCount)
	{
		killTimer();

		String s;
		
		// The count picks the message: 0 and 1 have their own strings, and negative counts use
		// string 109. Any other count is formatted into string 111, so 7 inserts "7".
		switch (inCount)
		{
			case 0:
				s = Contacts.GetAppString(110);
				break;
				
			case 1:
				s = Contacts.GetAppString(131);
				break;
				
			default:
			
				if (inCount < 0)
				{
					s = Contacts.GetAppString(109);
				}
				else
				{
					s = StringFormat.fromRsrc(111, String.valueOf(inCount));
				}
				break;
		}
		
		mStatusText.setText(s);
		mProgress.hide();
		// The same button is reused: it gets a new title, and its event now hides the window
		// instead of cancelling.
		mButton.setTitle(Strings.get(-9071));		
		mButton.setEvent(this, kEvent_HideImport);
		setFrameButtonShortcut(0, '\002', 0);
		mButton.enable();
	}
	
	void handleCancel()
	{
		mSlurper.stop();
		mStatusText.setText(Contacts.GetAppString(108));
		// The button stays disabled until handleDone re-enables it.
		mButton.disable();
	}

	void killTimer()
	{
		try
		{
			// After a first call has cleared mTimer, a later call fails here with
			// NullPointerException, which is ignored. That happens when handleDone follows
			// handleProgress.
			mTimer.stop();
			mTimer = null;	
		}
		catch (NullPointerException e)
		{
		}
	}
		
	//
	// DATA
	//

	StaticText mStatusText;
	ProgressBar mProgress;
	Button mButton;
	ContactSIMSlurper mSlurper;
	Timer mTimer;
}
