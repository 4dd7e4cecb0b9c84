package apps.todo;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.DateDialog;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.LocaleUtils;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;

public class TodoEditWindow extends ScreenWindow implements TodoCommands, Resources
{
	/////////////////////////////////////////////////////////////////
	//
	//	 Public Methods
	//
	public static TodoEditWindow create()
	{
		TodoEditWindow	theWindow;

		// The cast requires screen resource 26 to decode into this class.
		theWindow = (TodoEditWindow)Todo.mMe.getResources().getScreen(26);
		return (theWindow);
	}
	

	/////////////////////////////////////////////////////////////////
	//
	//	 onDecoded - Called when decoded
	//
	@Override
    public void onDecoded()
	{
		// These IDs must match the views in the screen resource, or the casts throw
		// ClassCastException.
		mBaseView = (TodoPaperView)getDescendantWithID(12);
		mTitleEditText = (EditText)getDescendantWithID(2);
		mIsDoneCheckBox = (CheckBox)getDescendantWithID(3);
		mOverdueImageIndicator = (ImageView)getDescendantWithID(8);
		mOverdueTextIndicator = (StaticText)getDescendantWithID(7);
		mDuePopup = (PopupMenu)getDescendantWithID(6);
		mPriorityPopup = (PopupMenu)getDescendantWithID(10);
		
		IconLabel	theIconLabel;
		theIconLabel = (IconLabel)getDescendantWithID(11);

		// The note field is built in code rather than taken from the resource, and its input is
		// capped at 500 characters.
		mNoteEditText = new EditText(null, true, true);
		mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(500));
		
		// The note sits below the label's existing content and is 4 pixels narrower. The label
		// then grows by the note's height plus 2, so a 20-pixel label with an 8-pixel note becomes
		// 30.
		mNoteEditText.setPosition(2, theIconLabel.getHeight());
		mNoteEditText.setSize(theIconLabel.getWidth() - 4, 8);
		mNoteEditText.setFont(Font.findSystemFont());
		mNoteEditText.setAutoResize(true);
		theIconLabel.setHeight(theIconLabel.getHeight() + mNoteEditText.getHeight() + 2);
		theIconLabel.addChild(mNoteEditText);
		mNoteEditText.show();
	}

	/////////////////////////////////////////////////////////////////
	//
	//	 adjustActionMenuState - Called when the action menu is displayed
	//
	@Override
    public void adjustActionMenuState(Menu inMenu)
	{
		inMenu.removeAllItems();
		
		if (mOriginalTodo == null)
			inMenu.addFromResource(Todo.mMe.getResources(), 59, this, this);
		else
			inMenu.addFromResource(Todo.mMe.getResources(), 60, this, this);
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 UpdateDisplay
	//
	public final void UpdateDisplay()
	{
		// The controls show the working copy, not the original, so edits made through the popups
		// appear here.
		mIsDoneCheckBox.setValue(mTodo.IsDone() ? 1 : 0);
		mTitleEditText.setText(mTodo.Title());
		UpdateDueDateDisplay();
		UpdatePriorityDisplay();
		mNoteEditText.setText(mTodo.Notes());
	}		
	
	/////////////////////////////////////////////////////////////////
	//
	//	 UpdatePriorityDisplay - 
	//
	final void UpdatePriorityDisplay()
	{
		mPriorityPopup.setValue(mTodo.GetPriority());
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 UpdateDueDateDisplay
	//
	final void UpdateDueDateDisplay()
	{
		Date			theDate, theNow;
		
		// Chooses the popup index that matches the due date; with no date, index 0 is the first
		// resource item.
		theDate = mTodo.GetDueDate();
		int	theOptionIndex = 0;
		
		mDuePopup.removeAllItems();

		if (theDate != null)
		{
			int				theDelta, theDelta2;
			
			theNow = new Date();

			theDelta = theDate.getDaysBetween(theNow);
			theDelta2 = GetDistanceToEndOfWeek(theNow);
			
			if (theDelta2 == 0)
			{
				// With 7 in place of 0, "this week" on the last day of the week means seven days
				// ahead, which matches HandleSetDueDate.
				theDelta2 = 7;            //Week ends today, so use the next week end
			}

			if (0 == theDelta)
			{
				theOptionIndex = 1;
			}
			else if (1 == theDelta)
			{
				theOptionIndex = 2;
			}
			else if (theDelta2 == theDelta)
			{
				theOptionIndex = 3;
			}
			else if ((theDelta2 + 7) == theDelta)
			{
				theOptionIndex = 4;
			}	
			else
			{
				theOptionIndex = 0;
				// Dates that match no preset get a formatted date item and a divider ahead of the
				// resource items. Index 0 then selects that item, and choosing it sends the Date
				// back as the event argument.
				mDuePopup.addItem(DateFormat.getShort4DigDate(theDate), kCmd_SetDueDate, 0, theDate, this);
				mDuePopup.addDivider();
			}
			
			if (theDelta < 0 && !mTodo.IsDone())
			{
				mOverdueImageIndicator.show();
				mOverdueTextIndicator.show();
			}
			else
			{
				mOverdueImageIndicator.hide();
				mOverdueTextIndicator.hide();
			}
		}
		else
		{
			mOverdueImageIndicator.hide();
			mOverdueTextIndicator.hide();
		}

		mDuePopup.addFromResource(Todo.mMe.getResources(), 29, this);
		mDuePopup.setValue(theOptionIndex);
		mDuePopup.resizeToFitLongestItem();
		
		// The popup is clipped so it ends 4 pixels left of the overdue icon.
		if (mOverdueImageIndicator.isVisible())
		{
			int	theRightBound;
			theRightBound = mOverdueImageIndicator.getLeft() - mDuePopup.getLeft() - 4;
			if (mDuePopup.getWidth() > theRightBound)
				mDuePopup.setWidth(theRightBound);
		}
	}
						
	public final void UpdateTodo()
	{
		// Only title, done state and notes are read from the controls here. Due date and priority
		// already sit in mTodo because their handlers set them directly.
		mTodo.IsDone(mIsDoneCheckBox.getValue() == 1 ? true : false);
		String theTitle;
		theTitle = mTitleEditText.toString();
		if (theTitle.length() == 0)
			theTitle = Todo.GetAppString(19);
		mTodo.Title(theTitle);		
		mTodo.Notes(mNoteEditText.toString());
		mTodo.touchDeviceMod();
		if (mOriginalTodo != null)
		{
			// The original's service modification stamp is kept on the copy before the copy
			// overwrites the original in place.
			mTodo.ServiceLastMod(mOriginalTodo.mServiceLastMod);
			mOriginalTodo.Copy(mTodo);
			sendEventToWindow(new Event(kCmd_UpdateTodo, 0, 0, mOriginalTodo));
		}
		else
		{
			mOriginalTodo = new TodoRecord(mTodo);
			sendEventToWindow(new Event(kCmd_AddTodo, 0, 0, mOriginalTodo));
		}
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 Close
	//
	final void Close()
	{
		hide();
		Todo.mMe.mTodoEditWindow = null;
	}
	
	
	
	/////////////////////////////////////////////////////////////////
	//
	//	receiveEvent
	//	
	@Override
    public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case kCmd_Save:
				if (HasTodoChanged())
					UpdateTodo();
				Close();
				break;

			case kCmd_DuplicateTodo:
				HandleDuplicate();
				break;
				

			case kCmd_Cancel:
				Close();
				break;

			case kCmd_DiscardTodo:
				if (mOriginalTodo != null)
				{
					UpdateTodo();
					Todo.mMe.DiscardTodo(mOriginalTodo);
				}
				Close();
				break;

			case kCmd_SetDueDate:
				// The data field carries the item index. The argument carries a Date when the
				// event comes from the inserted date item or from the DateDialog opened for
				// "Other".
				HandleSetDueDate(inEvent.data, inEvent.argument);				
				break;

			case kCmd_SetPriority:
				HandleSetPriority(inEvent.data);				
				break;
		}
		
		// Every event is still passed to the superclass after it is handled here.
		return (super.receiveEvent(inEvent));
	}
		
	/////////////////////////////////////////////////////////////////
	//
	//	 eventWidgetUp - Handles widgetUp events
	//
	@Override
    public boolean eventWidgetUp(int inWidgetID, Event inEvent)
	{
		switch (inWidgetID)
		{
			// Close button
			case -20:
				if (HasTodoChanged())
				{
					if (mOriginalTodo == null)
						Todo.mMe.showAlert(32, this);
					else
						Todo.mMe.showAlert(30, this);
				}
				else
					Close();
				return (true);

			// Done button
			case -3:
				if (HasTodoChanged())
					UpdateTodo();
				Close();
				return (true);
		}
		
		return (super.eventWidgetUp(inWidgetID, inEvent));
	}	

	/////////////////////////////////////////////////////////////////
	//
	//	eventShortcut	
	//	
	@Override
    public boolean eventShortcut(char inChar, Event inEvent)
	{
        // The '.' shortcut closes the window without saving.
        if (inChar == '.')
        {
            Close();
            return true;
        }
        
        return (super.eventShortcut(inChar, inEvent));
    }

	
	/////////////////////////////////////////////////////////////////
	//
	//	 Protected Methods
	//
	
	/////////////////////////////////////////////////////////////////
	//
	//	HandleDuplicate
	//	
	void HandleDuplicate()
	{
		try
		{
			if (Todo.mMe.CheckTodoLimit(this, kCmd_DuplicateTodo))
			{
				mOriginalTodo = null;
				mBaseView.setOrigin(0, 0);
				ResetFocus(true);
			}
		}
		catch (Exception theException)
		{
			
		}
	}
	
	
	/////////////////////////////////////////////////////////////////
	//
	//	 HandleSetDueDate - 
	//
	final void HandleSetDueDate(int inItemIndex, Object inObject)
	{
		if (inObject != null && inObject instanceof Date)
		{
			mTodo.SetDueDate((Date)inObject);
			UpdateDueDateDisplay();
			return;
		}		
		
		Date	theNewDueDate;
		
		switch (inItemIndex)
		{
			case kDueNeverItemIndex:
				mTodo.DueDate(0);
				break;
				
			case kDueTodayItemIndex:
				theNewDueDate = new Date();
				// 86399 is one second short of 24 × 3600, the last second of the day.
				theNewDueDate.setTime(86399); // 11:59 PM today
				mTodo.SetDueDate(theNewDueDate);
				break;
				
			case kDueTomorrowItemIndex:
				theNewDueDate = new Date();
				theNewDueDate.setTime(86399); // 11:59 PM today
				theNewDueDate.addDays(1);
				mTodo.SetDueDate(theNewDueDate);
				break;
				
			case kDueThisWeekItemIndex:
				theNewDueDate = new Date();
				theNewDueDate.setTime(86399); // 11:59 PM today
				int	theDistanceToEndOfWeek;
				// A result of 0 means today ends the week, so seven days are used instead. The
				// next-week case below does the same thing, turning 7 into 14.
				theDistanceToEndOfWeek = GetDistanceToEndOfWeek(theNewDueDate);
				if (theDistanceToEndOfWeek == 0)
					theDistanceToEndOfWeek = 7;
				theNewDueDate.addDays(theDistanceToEndOfWeek);
				mTodo.SetDueDate(theNewDueDate);
				break;
				
			case kDueNextWeekItemIndex:
				theNewDueDate = new Date();
				theNewDueDate.setTime(86399); // 11:59 PM today
				theDistanceToEndOfWeek = GetDistanceToEndOfWeek(theNewDueDate) + 7;
				if (7 == theDistanceToEndOfWeek)
					theDistanceToEndOfWeek = 14;
				theNewDueDate.addDays(theDistanceToEndOfWeek);
				mTodo.SetDueDate(theNewDueDate);
				break;
				
			case kDueOtherItemIndex:
				DateDialog	theWindow;
				// The dialog starts at the current due date and reports back later as a
				// kCmd_SetDueDate event carrying a Date. The display refresh that follows still
				// shows the old date's index until then.
				theWindow = new DateDialog(Todo.GetAppString(54), this, kCmd_SetDueDate, mTodo.GetDueDate());
				theWindow.limitToUnixEpoch();
				theWindow.show();
				break;
		}
		
		UpdateDueDateDisplay();
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 HandleSetPriority
	//
	final void HandleSetPriority(int inItemIndex)
	{
		// The item index is stored as the priority, so the popup items must follow the kPriority
		// order; UpdatePriorityDisplay relies on the same mapping.
		mTodo.SetPriority(inItemIndex);
	}
	
	
	/////////////////////////////////////////////////////////////////
	//
	//	 initializeTitle
	//
	final void initializeTitle(String inTitle)
	{
		// Only the control changes, not mTodo, so HasTodoChanged reports a change whenever the
		// title differs from the record's.
		mTitleEditText.setText(inTitle);
	}
	

	/////////////////////////////////////////////////////////////////
	//
	//	 HasTodoChanged - 
	//
	final boolean HasTodoChanged()
	{
		if (mTodo.Title().compareTo(mTitleEditText.toString()) != 0)
			return (true);
		
		int theOriginalDoneValue;

		theOriginalDoneValue = mTodo.IsDone() ? 1 : 0; 

		if (mIsDoneCheckBox.getValue() != theOriginalDoneValue)
			return (true);
		if (mOriginalTodo != null)
		{
			if (mOriginalTodo.DueDate() != mTodo.DueDate())
				return (true);
			if (mTodo.GetPriority() != mOriginalTodo.GetPriority())
				return (true);
		}
		else
		{
			if (mTodo.DueDate() != 0)
				return (true);
		}
			
		if (mTodo.Notes().compareTo(mNoteEditText.toString()) != 0)
			return (true);
		
		return (false);
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 SetTodo
	//
	public final void SetTodo(TodoRecord inTodo)
	{
		boolean	isNew;
		
		isNew = inTodo == null ? true : false;

		if (isNew)
			mTodo = new TodoRecord("");
		else
			mTodo = new TodoRecord(inTodo);
		mOriginalTodo = inTodo;
		
		UpdateDisplay();
		
		ResetFocus(isNew);

	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 ResetFocus
	//
	void ResetFocus(boolean inIsNew)
	{
		View		theDefaultFocus;
			
		if (inIsNew)
			theDefaultFocus = mTitleEditText;
		else
			theDefaultFocus = mIsDoneCheckBox;

		// Focus directly when visible; otherwise set the focus used once shown.
		if (isVisible())
			setFocusedDescendant(theDefaultFocus);
		else
			setDefaultFocus(theDefaultFocus);
	}
	

	/////////////////////////////////////////////////////////////////
	//
	//	 GetDistanceToEndOfWeek
	//
	private final int GetDistanceToEndOfWeek(Date inDate)
	{
		int				theDayDelta;
		int				theDayOfWeek;
		int				theEndOfWeek;
		
		// The end of the week is 7 minus the locale's first day. The result counts forward from
		// the date's day, wrapping by 7 when the end day is already past, and is 0 on the end day
		// itself. For example, with end day 6 and day 4 the result is 2.
		theEndOfWeek = 7 - LocaleUtils.getFirstDayOfWeek();
		theDayOfWeek = inDate.getDayOfWeek();
		
		if (theEndOfWeek >= theDayOfWeek)
			theDayDelta = theEndOfWeek - theDayOfWeek;
		else
			theDayDelta = (theEndOfWeek + 7) - theDayOfWeek;

		return (theDayDelta);
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 Instance Variables
	//
	TodoRecord 			mTodo;
	TodoRecord 			mOriginalTodo;
	
	TodoPaperView		mBaseView;

	CheckBox	 		mIsDoneCheckBox;
	EditText	 		mTitleEditText;
	PopupMenu			mDuePopup;
	PopupMenu			mPriorityPopup;
	EditText	 		mNoteEditText;
	ImageView	 		mOverdueImageIndicator;
	StaticText 			mOverdueTextIndicator;
}
