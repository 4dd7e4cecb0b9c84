/*
 * Shows a rounded status strip with a text label and a progress bar while the phone book is busy.
 * create attaches the strip to a window before layout() runs, because layout() sizes the strip
 * from its parent's width. Each update() call relabels the strip for the event type, then reflows
 * the bar beside the new text. While shown, a timer sends ticks to receiveEvent, and each tick
 * advances the bar.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.RoundRectContainer;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

//
// *** PhoneBookStatus ***
//
class PhoneBookStatus extends RoundRectContainer implements Resources, ContactCommands
{
	/**
	 * Label at the left edge, 7 pixels in; its width decides where the progress bar starts.
	 */
	StaticText		mStatusText;
	ProgressBar		mProgress;
	/**
	 * Exists only between show() and hide(), and is null otherwise.
	 */
	Timer			mTimer;

	/**
	 * Filled lazily, all three together, on the first getPhoneBookStatusString call; a null
	 * mLoadingString means they are not loaded yet.
	 */
	String			mLoadingString;
	String			mSavingString;
	String			mRemovingString;
		

	/**
	 * The constructor is private, so this is the only way to build the strip. The child must be
	 * added first, since layout() reads getParent().getWidth().
	 */
	public static PhoneBookStatus create(ScreenWindow inParent)
	{
		PhoneBookStatus		pbStatus = new PhoneBookStatus();

		inParent.addChild(pbStatus);
		pbStatus.layout();

		return pbStatus;
	}

	private final void layout()
	{
		setFillColor(mStyle.getFrameColor(true));
		setFrameColor(mStyle.getFrameColor(true));
		setTransparent(true);
		setArc(7, 9);
		setSize(getParent().getWidth(), 20);

		StaticText	st = new StaticText("");
		mStatusText = st;
		st.setFont(Font.findBoldOutlineSystemFont());
		st.swapStyleColors(6, 7);
		st.setTransparent(true);
		
		addChild(st);
		Layout.centerVerticalInParent(st, this);
		// Keeps the vertical centering but pins the text 7 pixels from the left, nudged up one
		// pixel.
		st.setPosition(7, st.getTop() - 1);
		st.show();
		
		ProgressBar	pb = new ProgressBar(0, -1, 100);
		mProgress = pb;
		addChild(pb);
		Layout.alignVertical(pb, st);

		pb.show();		
	}
	
	/**
	 * The bar starts 4 pixels right of the text and ends 7 pixels before the strip's right edge.
	 * For example, a 240-pixel strip whose text ends at 80 gives a bar from 84 that is 149 pixels
	 * wide.
	 */
	private final void updateLayout()
	{
		Layout.positionToRight(mProgress, mStatusText, 4);
		mProgress.setWidth(getWidth() - mProgress.getLeft() - 7);
	}

	public void update(int inPhoneBookEventType, int inValue)
	{
		String label = getPhoneBookStatusString(inPhoneBookEventType);
		mStatusText.setText(label, 16);
		// Runs after setText, because a new label changes the text width the bar is placed
		// against.
		updateLayout();
		
		mProgress.advanceState();		
	}
	
	public void show()
	{
		super.show();
		
		// The timer targets this container, so its ticks arrive in receiveEvent.
		mTimer = new Timer(100, true, this);
		mTimer.start();
	}
	
	public void hide()
	{
		// When hide() runs without a prior show(), mTimer is null; the caught NullPointerException
		// skips the timer teardown so super.hide() still runs.
		try
		{
			mTimer.stop();
			mTimer = null;
		}
		catch (NullPointerException e)
		{
		}
		
		super.hide();
	}
		

	private final String getPhoneBookStatusString(int inPhoneBookEventType)
	{
		if (mLoadingString == null)
		{
			ResourceDatabase		rd = Contacts.mMe.getResources();
			mLoadingString = rd.getString(148);
			mSavingString = rd.getString(149);
			mRemovingString = rd.getString(150);
		}

		// Add and save share one label; any type not listed here yields null.
		switch (inPhoneBookEventType)
		{
			case kPhoneBookEvent_LoadPhoneBook:
				return mLoadingString;

			case kPhoneBookEvent_AddContact:
			case kPhoneBookEvent_SaveContact:
				return mSavingString;
	
			case kPhoneBookEvent_RemoveContact:
				return mRemovingString;
		}
		
		return null;
	}
	
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			// timer tick
			case -26:
				mProgress.advanceState();
				
				return true;
			
			default:
				break;
		}
		
		return super.receiveEvent(event);
	}
		
	private PhoneBookStatus(){}
}
