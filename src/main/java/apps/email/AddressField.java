package apps.email;

import danger.app.Application;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.ui.ListSelectProgressWindow;
import danger.ui.MenuItem;
import danger.ui.TypeAheadTextField;
import danger.ui.WindowManager;
import danger.util.TextInputFilter;

public class		AddressField extends TypeAheadTextField
{
	//*************************************************************************************
	static final int			CMD_UPDATE_ADDRESS = 1,
								CMD_SHOW_PROGRESS = 3;
	
	//*************************************************************************************
	public final boolean		receiveEvent(Event inEvent)
	{
		if (inEvent.type == -26 && inEvent.data == CMD_SHOW_PROGRESS)
		{
			// Show the search progress only while this field has focus
			// in the front window.
			if (WindowManager.getFrontWindow(Application.getCurrentApp()) == getWindow() && isFocused())
			{
				// Empty the completion menu before showing the progress
				// window; the menu itself is not cleared.
				mMenu.updateMenuContents(new MenuItem[]{});

				mProgressWindow.show();
			}
			return true;
		}
		if (inEvent.type == CMD_UPDATE_ADDRESS)
		{
			Recipient p = (Recipient) inEvent.argument;
			SetAddress(p);
			return true;
		}
		return super.receiveEvent(inEvent);
	}

	//*************************************************************************************
	public final boolean		eventShortcut(char inChar, Event inEvent)
	{
		Event		e = null;
		
		switch (inChar)
		{
		case '\u0007':
		case '\r':
			mMenu.select();
			if (length() > 0 && mAddCommand != 0)
				e = new Event(getParent(), mAddCommand, 0, 0, this);
			break;
		}
		
		if (e != null)
		{
			sendEventToWindow(e); 
			return true;
		}
		
		return super.eventShortcut(inChar, inEvent);
	}
	
	//*************************************************************************************
	public final void			insert(String inText)
	{
		super.insert(inText);
		SetAddress(SqueezeSpaces(toString()));
	}

	//*************************************************************************************
	public final boolean 		eventKeyDown(char inChar, Event inEvent)
	{
		if (inChar == ',' || inChar == ';')
		{
			// A separator accepts the current menu selection and tells
			// the parent to split or append the address.
			mMenu.select();
			if (length() > 0)
			{
				int insertionPoint = getInsertionPoint();
				if (mSplitCommand != 0 && insertionPoint != 0 && insertionPoint != length())
					// Only allow the split command if split is enabled AND if the
					// insertion point is in the middle of the text.
					sendEventToWindow(new Event(getParent(), mSplitCommand, insertionPoint, 0, this));
				else if (mAddCommand != 0)
					// Otherwise append the whole text as an address.
					sendEventToWindow(new Event(getParent(), mAddCommand));
			}
			return true;
		}
		
		boolean ret = super.eventKeyDown(inChar, inEvent);
		SetAddress(SqueezeSpaces(toString()));
		return ret;
	}
	
	//*************************************************************************************
	public final boolean 		eventKeyUp(char inChar, Event event)
	{
		if (inChar == ',' || inChar == ';')
			return true;
		else
			return super.eventKeyUp(inChar, event);	
	}
	
	//*************************************************************************************
	public final void 			loseFocus()
	{
		// Only act if this control has focus.
		if (!isFocused())	return;
	
		String orig = toString();
		String s = SqueezeSpaces(orig);
		if (!s.equals(orig))
			setText(s);
		super.loseFocus();
		
		// If there was no address in this control, ask the parent
		// to remove it.
		if (length() == 0 && mDeleteCommand != 0)
			sendEventToWindow(new Event(getParent(), mDeleteCommand, 0, 0, this));
	}
	
	//*************************************************************************************
	public void			hideMenu()
	{
		super.hideMenu();
		
		if (mFinder.mLastToken != 0)
		{
			Registrar.cancelMessage(mFinder.mLastToken);
			mFinder.mLastToken = 0;
			mProgressWindow.hide();
			mShowProgressTimer.stop();
		}
	}

	//*************************************************************************************
	private final String		SqueezeSpaces(String s)
	{
		StringBuffer	sb;
		
		// Do a quick scan for ' ' before
		// creating an expensive StringBuffer.
		int i, charCount = s.length();
		boolean foundSpace = false;
		for (i = 0; i < charCount; i++)
		{
			char c = s.charAt(i);
			if (c != ' ')
				continue;
			foundSpace = true;
			break;
		}
		if (!foundSpace)	return s;
		
		sb = new StringBuffer();
		for (i = 0; i < charCount; i++)
		{
			char c = s.charAt(i);
			if (c == ' ')
				continue;
			sb.append(c);
		}
		
		return sb.toString();
	}
	
	//*************************************************************************************
	final void			SetAddress(Recipient inAddress)
	{
		setText(inAddress.GetAddress());
		mAddress.Clone(inAddress);
	}
	
	//*************************************************************************************
	final void			SetAddress(String inAddress)
	{
		mAddress.SetName("");
		mAddress.SetAddress(inAddress);
	}
	
	//*************************************************************************************
	final Recipient 		GetAddress()
	{
		return mAddress;
	}
	
	//*************************************************************************************
	public final void 		SetAddCommand(int inCommand)
	{
		mAddCommand = inCommand;
		if (mAddCommand != 0)
		{
			mFinder.mShowCommaHint = true;
			mFinder.mAddressField = this;
		} else
		{
			mFinder.mShowCommaHint = false;
			mFinder.mAddressField = this;
		}
	}
	
	//*************************************************************************************
	public final void 		SetDeleteCommand(int inCommand)
	{
		mDeleteCommand = inCommand;
	}
	
	//*************************************************************************************
	public final void 		SetSplitCommand(int inCommand)
	{
		mSplitCommand = inCommand;
	}
	
	//*************************************************************************************
	private final void 		initFields()
	{
		mAddCommand    = 0;
		mDeleteCommand = 0;
		mSplitCommand  = 0;
		mProgressWindow = ListSelectProgressWindow.createAddressBookSearchProgressWindow(this);
		mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null);
	}
	
	//*************************************************************************************
	public
	AddressField()
	{
		this(new ContactsFinder());
	}
	
	public
	AddressField(ContactsFinder inFinder)
	{
		super(inFinder);
		initFields();
		mFinder = inFinder;
		setAutoText(false);
		
		setNumCharsNeededForCompletion(2);

		mFinder.mListener = this;

		mAddress = new Recipient();
		
		setInputFilter(TextInputFilter.newEmailAddressFilter());
		
		inFinder.mAddressField = this;
	}
	
	//**************************************************************************
	protected ContactsFinder mFinder;
	Recipient					mAddress;
	private int					mAddCommand;
	private int					mDeleteCommand;
	private int					mSplitCommand;
	ListSelectProgressWindow	mProgressWindow;
	Timer						mShowProgressTimer;
}
