package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.GroupBox;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PhoneNumberTextField;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

/*
** CallingCardConfigWindow
** A controller for editing CallingCardInfos.
*/

public final
class CallingCardConfigWindow
	extends PhoneSecondaryWindow
	implements TelephoneEvents, Resources
{
	private static final int kEventIgnore = 1;
	
	/**
	 * Builds a window for a new entry; mInfo stays null, so Save adds a fresh CallingCardInfo and
	 * the delete action stays disabled.
	 */
	public static final CallingCardConfigWindow
	create()
	{
		CallingCardConfigWindow ret;
	      // Ugh. Wish there was a better solution for this.
		ret = (CallingCardConfigWindow)Telephone.sMe.getResources()
                  .getScreen(380);
		ret.fillInShortCutMenu();
		ret.mGBTop.setTitle(Telephone.sMe.getString(205));
		return ret;
	}
	
	/**
	 * Builds a window that edits an existing entry; init must run after the screen is decoded,
	 * since it writes into the fields onDecoded looks up.
	 */
	public static final CallingCardConfigWindow
	create(CallingCardInfo info)
	{
		CallingCardConfigWindow ret;
	      // Ugh. Wish there was a better solution for this.
		ret = (CallingCardConfigWindow)Telephone.sMe.getResources()
                  .getScreen(380);
		ret.init(info);
		ret.mGBTop.setTitle(Telephone.sMe.getString(243));
		return ret;
	}
	
	public final void
	setEditDoneEvent(Event event)
	{
		mEditDoneEvent = event;
	}
	
    public final void
    onDecoded()
    {
	    // Binds the fields by their resource ids; every other method assumes this ran, or the
	    // fields are still null.
	    mSpeedDialMenu		= (PopupMenu)getDescendantWithID(1);
		mSpeedDialLabel     = (TextField)getDescendantWithID(5);
		mSpeedDialNumber    = (PhoneNumberTextField)
								getDescendantWithID(6);
		mDialPrefix			= (TextField)getDescendantWithID(3);
		mDialPostfix		= (TextField)getDescendantWithID(7);
		mIntlPrefix			= (TextField)getDescendantWithID(9);
		mGBTop				= (GroupBox)getDescendantWithID(2);
    }
	
	public final void
	adjustActionMenuState(Menu actionMenu)
	{
		MenuItem item;
		
		item = actionMenu.getItemWithID(4);
		// Deleting only makes sense for an entry that already exists.
		item.setEnabled(mInfo != null);
	}
	
	public final boolean
	receiveEvent(Event e)
	{
		boolean ret;
		
		ret = false;
		switch(e.type)
		{
		  case kEventIgnore:
		  	ret = true;
		  	break;

		  case kEvent_Done:
			// If phone number is empty...
			if (mSpeedDialNumber.length() == 0)
			{
				// If we're creating a new calling card info
				// and all fields are empty, consider this Cancel
				if (mInfo == null && areAllFieldsEmpty())
				{
					if (mEditDoneEvent != null)
					{
						// A null argument tells the listener that no entry was saved.
						mEditDoneEvent.argument = null;
						mEditDoneEvent.sendToTarget();
					}
					
					hide();
					ret = true;
					break;
				}

                Meta.play(1879048194);

				Telephone.sMe.showAlert(377);

				ret = true;
				break;
			}
			else
			{
				String		    number = mSpeedDialNumber.toString();
				String			name = mSpeedDialLabel.toString();
				String			preDial = mDialPrefix.toString();
				String			postDial = mDialPostfix.toString();
				String			intlCode = mIntlPrefix.toString();
				// The shortcut is the event data of the selected menu item, which
				// fillInShortCutMenu sets to '1' + slot index.
				char		    shortcut = (char)mSpeedDialMenu.
											  getItem(mSpeedDialMenu.getValue()).
											  getEvent().data;
				
				// A new entry is registered through SpeedDialInfo.add, and the returned object is
				// kept, so later saves update it in place.
				if (mInfo == null) // creating new calling card entry.
					mInfo = (CallingCardInfo)SpeedDialInfo.add(
					    new CallingCardInfo(name, number, shortcut, preDial,
					      						postDial, intlCode));
				else
					mInfo.update(name, number, shortcut, preDial, postDial,
								intlCode);

				if (mEditDoneEvent != null)
				{
					mEditDoneEvent.argument = mInfo;
					mEditDoneEvent.sendToTarget();
				}

				hide();
				ret = true;
				break;
			}
			
		  case kEventDiscardMenu:
		  	// Delete on a new, unsaved entry just closes the window.
		  	if (mInfo != null)
				mInfo.delete();
			
			if (mEditDoneEvent != null)
			{
				mEditDoneEvent.argument = null;
				mEditDoneEvent.sendToTarget();
			}
			
			hide();
			ret = true;
			break;
			
		  case EVENT_CANCEL:
		    if (mEditDoneEvent != null)
		    {
		    	// Cancel hands back the entry unchanged, or null if it was never saved.
		    	mEditDoneEvent.argument = mInfo;
				mEditDoneEvent.sendToTarget();
	    	}
			
			hide();
			ret = true;
			break;

		  default:
		    ret = super.receiveEvent(e);
		    break;
		}
		
		return ret;
	}
	
	private final boolean
	areAllFieldsEmpty()
	{
		String		    number = mSpeedDialNumber.toString();
		String			name = mSpeedDialLabel.toString();
		String			preDial = mDialPrefix.toString();
		String			postDial = mDialPostfix.toString();
		String			intlCode = mIntlPrefix.toString();
		
		// Used only to tell an untouched new entry from a half-filled one.
		return(StringUtils.isEmpty(number) && StringUtils.isEmpty(name)
			   && StringUtils.isEmpty(preDial) && StringUtils.isEmpty(postDial)
			   && StringUtils.isEmpty(intlCode));
	}

	private final void
	init(CallingCardInfo info)
	{
		mInfo = info;
		mSpeedDialLabel.setText(info.mFavoriteLabel);
		mSpeedDialNumber.setPhoneNumber(info.getPhoneNumber());
		mDialPrefix.setText(info.getPreDial());
		mDialPostfix.setText(info.getPostDial());
		mIntlPrefix.setText(info.getIntlCode());
		// The menu is rebuilt after mInfo is set, so the entry's own slot shows up and is
		// selected.
		fillInShortCutMenu();
	}

	  // fills in the shortcut menu for the speed dial window.  This window
	  // shows a number only for those shortcut slots that are vacant; if the
	  // shortcut slot is filled by this speed dial info, add that slot's
	  // number too, and set that item to be selected.  This allows users
	  // to change the shortcut number for a dial info, and to use one of the
	  // vacant shortcuts
	private final void
	fillInShortCutMenu()
	{
		SpeedDialInfo[] infos;
		int			i;
		
		infos = SpeedDialInfo.getInfos();

		mSpeedDialMenu.removeAllItems();
		// Starts at the first item; it is replaced below only when this entry owns a slot.
		mSpeedDialMenu.setValue(0);

		for(i = 0; i < infos.length; i++)
		{
			if (infos[i] == null)
				mSpeedDialMenu.addItem(String.valueOf(i + 1), 1, '1' + i,
									   null, this);
			else if (infos[i] == mInfo)
			{
				mSpeedDialMenu.addItem(String.valueOf(i + 1), 1, '1' + i,
									   null, this);
				// The item just appended is the last one, so its index is itemCount - 1.
				mSpeedDialMenu.setValue(mSpeedDialMenu.itemCount() - 1);
			}
		}
	}

	public CallingCardConfigWindow()
	{
		Menu m = getActionMenu();
		m.removeAllItems();
		m.addFromResource(Telephone.sMe.getResources(), 
						  379, this);
	}
	
    private PopupMenu			mSpeedDialMenu;
    private TextField       	mSpeedDialLabel;
    private PhoneNumberTextField       	mSpeedDialNumber;
    private TextField			mDialPrefix;
    private TextField			mDialPostfix;
    private TextField			mIntlPrefix;
	private GroupBox			mGBTop;
    private Event				mEditDoneEvent;
    private CallingCardInfo		mInfo;
	
};
