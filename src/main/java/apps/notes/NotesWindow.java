/*
 * Shows one list of notes as stacked NoteView children in a scroll view, either a category (0
 * shows every note not in the trash) or the trash (-1). Layout rebuilds that list from a vector of
 * records while keeping the focused note and its caret. BuildActionMenu loads a menu resource that
 * depends on mCategory and caches its items. adjustActionMenuState then enables those cached items
 * and marks the sort choice from the app's shared state. Keys drive opening, discarding, shortcuts
 * and a type-ahead search that moves focus to a note whose title starts with the typed letters.
 */
package apps.notes;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.system.Hardware;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

public class NotesWindow extends ScreenWindow implements ResourceIDs, Resources
{
	/**
	 * Must run again whenever mCategory changes, because the trash menu (resource 25) and the
	 * normal menu (resource 24) use different item IDs. The cached items are what
	 * adjustActionMenuState toggles, and a null mItemDiscard marks trash mode for the key
	 * handlers.
	 */
	final void BuildActionMenu()
	{
		Menu m = getActionMenu();
		int openItemID, closeItemID, sortSubID;

		m.removeAllItems();

		if (mCategory == -1)
		{
			m.addFromResource(getApplication().getResources(), 25, Notes.mMe, this);
			mItemRetrieve = m.getItemWithID(1);
			mItemEmptyTrash = m.getItemWithID(5);
			mItemDiscard = null;
			openItemID = 3;
			closeItemID = 2;
			sortSubID = 4;
		}
		else
		{
			m.addFromResource(getApplication().getResources(), 24, Notes.mMe, this);
			mItemDiscard = m.getItemWithID(2);
			openItemID = 4;
			closeItemID = 3;
			sortSubID = 5;
            mItemMailNote=m.getItemWithID(6);
		}
		mItemOpenAll = m.getItemWithID(openItemID);
		mItemCloseAll = m.getItemWithID(closeItemID);

		MenuItem sortItem = m.getItemWithID(sortSubID);
		mSortSubmenu = sortItem.getSubMenu();
	}

        /**
         * Selection-dependent items are enabled only while a NoteView has focus.
         */
        public void adjustActionMenuState(Menu m)
        {
                NoteView nv = GetSelectedNoteView();
                int sortSubID;

                if (mCategory != -1)
                {
                	sortSubID = 5;
                    if (nv != null)
                    {
                    mItemDiscard.enable();
                    mItemMailNote.enable();
                    }
                    else
                    {
                    mItemDiscard.disable();
                    mItemCloseAll.disable();
                    mItemOpenAll.disable();
                    mItemMailNote.disable();
                }

                }
                else
                {
                	sortSubID = 4;
                    if (nv != null)
                    {
                        mItemRetrieve.enable();
                        mItemEmptyTrash.enable();
                	}
                	else
                	{
                            mItemRetrieve.disable();
                            mItemEmptyTrash.disable();
                            mItemCloseAll.disable();
                            mItemOpenAll.disable();
                	}

                }
                if (nv != null)
                {
                    // State 1 disables Close All and state 2 disables Open All; any other value
                    // leaves both enabled.
                    int state = Notes.mMe.getOpenState();
                    mItemCloseAll.enable();
                    mItemOpenAll.enable();
                    if (state == 1)
                    	mItemCloseAll.disable();
                    else if (state == 2)
                    	mItemOpenAll.disable();
        
                        }

                        if (mCategory == -1)
                        {
                        // Sorting needs at least two notes; with zero or one the sort entry is
                        // disabled.
                        if (Notes.mMe.mTrash.size() > 1)
                        {
                           m.getItemWithID(sortSubID).enable();
                       	mSortSubmenu.unmarkAll();
                       	// Re-enables all six entries first so only the current choice ends up
                       	// grayed.
                       	for (int i = 1; i <= 6; i++)
                       		mSortSubmenu.getItemWithID(i).enable();
                        	// The marked item is 2 * mSortBy + 1, plus one when mSortOrder is
                        	// nonzero: sort 1 with order 0 marks item 3.
                        	switch (Notes.mMe.mSortBy)
                           	{
                                case 0:
                                   if (Notes.mMe.mSortOrder == 0)
                                   {
                                      mSortSubmenu.getItemWithID(1).mark();
                                        mSortSubmenu.getItemWithID(1).disable();
                                   }
                                  else
                                   {
                                     mSortSubmenu.getItemWithID(2).mark();
                                     mSortSubmenu.getItemWithID(2).disable();
                                   }
                                   break;
                                    case 1:
                                    if (Notes.mMe.mSortOrder == 0)
                                    {
                                        mSortSubmenu.getItemWithID(3).mark();
                                        mSortSubmenu.getItemWithID(3).disable();
                                    }
                                    else
                                    {
                                        mSortSubmenu.getItemWithID(4).mark();
                                        mSortSubmenu.getItemWithID(4).disable();
                                    }
                                    break;
                               case 2:
                                    if (Notes.mMe.mSortOrder == 0)
                                    {
                                        mSortSubmenu.getItemWithID(5).mark();
                                        mSortSubmenu.getItemWithID(5).disable();
                                    }
                                    else
                                    {
                                        mSortSubmenu.getItemWithID(6).mark();
                                        mSortSubmenu.getItemWithID(6).disable();
                                    }

                                    break;
                           	}
                       	}
                          else
                       	{
                          	m.getItemWithID(sortSubID).disable();
                          }
                	}
                       else
                       {
                          // Same rules as the trash branch, counted over the main note list.
                          if (Notes.mMe.mNotes.size() > 1)
                          {
                               m.getItemWithID(sortSubID).enable();
                       	mSortSubmenu.unmarkAll();
                       	for (int i = 1; i <= 6; i++)
                       		mSortSubmenu.getItemWithID(i).enable();
                        	switch (Notes.mMe.mSortBy)
                           	{
                                case 0:
                                   if (Notes.mMe.mSortOrder == 0)
                                   {
                                        mSortSubmenu.getItemWithID(1).mark();
                                        mSortSubmenu.getItemWithID(1).disable();
                                   }
                                   else
                                   {
                                        mSortSubmenu.getItemWithID(2).mark();
                                        mSortSubmenu.getItemWithID(2).disable();
                                   }
                                   break;
                                    case 1:
                                    if (Notes.mMe.mSortOrder == 0)
                                    {
                                        mSortSubmenu.getItemWithID(3).mark();
                                        mSortSubmenu.getItemWithID(3).disable();
                                    }
                                    else
                                    {
                                        mSortSubmenu.getItemWithID(4).mark();
                                        mSortSubmenu.getItemWithID(4).disable();
                                    }
                                    break;
                              case 2:
                                    if (Notes.mMe.mSortOrder == 0)
                                    {
                                        mSortSubmenu.getItemWithID(5).mark();
                                        mSortSubmenu.getItemWithID(5).disable();
                                    }
                                    else
                                    {
                                        mSortSubmenu.getItemWithID(6).mark();
                                        mSortSubmenu.getItemWithID(6).disable();
                                    }

                                    break;
                           	}
                        }
                        	else
                        	{
                        		m.getItemWithID(sortSubID).disable();
                            }
                        }
                        super.adjustActionMenuState(m);
                }
     final void AddNote(NoteRecord inNote, Vector inNotes)
	{
		// Re-lays out only when the note belongs to the shown list; otherwise just repaints.
		if ((mCategory == 0) || (mCategory == inNote.Category()))
		{
			Layout(inNotes);

			NoteView newNoteView = GetNoteView(inNote);
			if (newNoteView != null)
			{
				mNotesContainer.setFocusedChild(newNoteView);
			}
		}
		else
			invalidate();
	}

	/**
	 * Matches by identity and returns null when the note has no view in the container.
	 */
	final NoteView GetNoteView(NoteRecord inNote)
	{
		NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
		while (noteView != null)
		{
			if (noteView.mNote == inNote)
				return noteView;

			noteView = (NoteView)noteView.getSibling();
		}

		return null;
	}

	final void Open(NoteRecord inNote)
	{
		NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
		while (noteView != null)
		{
			if (noteView.mNote == inNote)
			{
				noteView.Open();
				break;
			}
			noteView = (NoteView)noteView.getSibling();
		}

		invalidate();
	}

	final void OpenAll()
	{
		NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
		while (noteView != null)
		{
			noteView.Open();
			noteView = (NoteView)noteView.getSibling();
		}
		
		invalidate();
	}

	/**
	 * Clearing and then restoring focus makes the container handle the focused view again after
	 * the frames change size.
	 */
	final void CloseAll()
	{
		View focus = mNotesContainer.getFocusedChild();

		NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
		while (noteView != null)
		{
			noteView.Close();
			noteView = (NoteView)noteView.getSibling();
		}

		if (focus != null)
		{
			mNotesContainer.setFocusedChild(null);
			mNotesContainer.setFocusedChild(focus);
		}

		invalidate();
	}

	final void Save()
	{
		NoteView theView = GetSelectedNoteView();
		if (theView != null)
		{
			theView.Save(true);
		}
	}

	// Rebuild the list of note views in the container for the current category.
	public final void Layout(Vector inNotes)
	{
		// Selection, caret and focus index are captured before the children are removed, since
		// removal loses them.
		int noteIndex = 0;
		NoteView lastNoteView = null, selNoteView = null;
		int theCategory = mCategory;
		int insertionPoint = 0;
		NoteRecord selNote = GetSelectedNote();

		if (selNote != null && selNote.mNoteView != null)
			insertionPoint = selNote.mNoteView.getInsertionPoint();

		int nextSelectionIndex = mNotesContainer.getChildIndex(GetSelectedNoteView());
		// Focus is cleared before removing the children so no removed view stays focused.
		mNotesContainer.setFocusedChild(null, true);
		
		mNotesContainer.removeAllChildren();
		
 		int count = inNotes.size();
 		// An empty trash shows its message and returns, leaving the container without children or
 		// focus.
 		if (count == 0 && theCategory == -1)
 		{
 			ShowEmptyTrashMessage();
 			return;
 		}

		if (mEmptyTrashView != null)
		{
			removeChild(mEmptyTrashView);
			mEmptyTrashView = null;
		}
		
		for (int i = 0; i < count; i++)
		{
			boolean skip;
			NoteRecord theNote = (NoteRecord)inNotes.elementAt(i);

			// A normal view skips trashed notes, and unless the category is 0 also notes of other
			// categories; the trash view skips all notes not in the trash.
			if (theCategory != -1)
				skip = theNote.InTrash() || (theCategory != 0 && theCategory != theNote.Category());
			else
				skip = !theNote.InTrash();

			if (skip)
				continue;

			// Reuses the view stored on the record so its state carries over; a new one is made
			// only if none exists.
			NoteView noteView = theNote.mNoteView;

			if (noteView == null)
				noteView = new NoteView(theNote);

			// Set the selected note view.
			if (theNote == selNote)
			{
				selNoteView = noteView;
			
				// A caret of 0 (or no earlier view) falls back to the caret the view reports
				// itself.
				if (insertionPoint == 0)
					insertionPoint = selNoteView.getInsertionPoint();
			}

			// Stack each view below the previous one.
			if (lastNoteView != null)
				Layout.positionBelow(noteView, lastNoteView, 1);
			else
				noteView.setPosition(0, 0);

			// Add the views to the container
			mNotesContainer.addChild(noteView);
			if (theNote.IsOpen())
				noteView.Open();

			noteView.show();

			lastNoteView = noteView;
		}

		if (selNoteView != null)
		{
			mNotesContainer.setFocusedChild(selNoteView, true);
			if (selNoteView.mTextView != null)
			{
				selNoteView.mTextView.setInsertionPoint(insertionPoint);
			}
			
		}
		else
		{
			// The selected note is no longer listed, so scroll to the top and focus the child at
			// the old index, pulled back to the last child: old index 5 with 3 children focuses
			// index 2.
			mNotesContainer.setOrigin(0);
			if (nextSelectionIndex != -1)
			{
				while (nextSelectionIndex >= mNotesContainer.childCount() && nextSelectionIndex != 0)
				{
					nextSelectionIndex--;
				}
				mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(nextSelectionIndex), true);
			}
			else
				mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(0));
		}

		invalidate();
	}

	void ShowEmptyTrashMessage()
	{
		// Only one message view is ever added; it sits on the window, not in the scroll container,
		// so removeAllChildren on the container doesn't remove it.
		if (mEmptyTrashView == null)
		{
			mEmptyTrashView = new StaticText(Notes.mMe.getString(9));
			addChild(mEmptyTrashView);
			mEmptyTrashView.setFont(Font.findBoldSystemFont());
			mEmptyTrashView.show();
			Layout.center(mEmptyTrashView);
			invalidate();
		}
	}

	// Remove all Note Views, but don't destroy them since they're
	// used by the NoteRecords.
	final void RemoveAllNotes()
	{
		mNotesContainer.removeAllChildren();
	}

	/**
	 * Acts only in the trash view; other lists are untouched.
	 */
	final void EmptyTrash()
	{
		if (mCategory == -1)
		{
			mNotesContainer.removeAllChildren();
			mNotesContainer.setOrigin(0);
			ShowEmptyTrashMessage();
		}
	}

	final void DiscardNoteView(NoteView inView)
	{
		// The record link is cut before removal so the view no longer refers to the note.
		inView.mNote = null;

		View prevView = mNotesContainer.getFirstChild();
		// Walks to the child just before inView; prevView is null when inView is first or absent.
		for (; prevView != null && prevView.getSibling() != inView; prevView = prevView.getSibling());

		mNotesContainer.removeChild(inView);
		// Moves the later views up by the removed height plus the 1-pixel gap that Layout puts
		// between views.
		mNotesContainer.reflowChildren(prevView, -(inView.getHeight() + 1));

		NoteView noteView = inView;

		// Focus moves to the view that followed, else to the bottom child, else to nothing.
		if (noteView.getSibling() != null)
		{
			noteView = (NoteView)noteView.getSibling();
		}
		else
		{
			View bottomChild = mNotesContainer.getBottomChild();

			if (bottomChild != null)
				noteView = (NoteView)bottomChild;
			else
				noteView = null;
		}
	
		mNotesContainer.setFocusedChild(noteView);
		invalidate();
	}

	final NoteView GetSelectedNoteView()
	{
		View theView = mNotesContainer.getFocusedChild();
		if (theView != null && theView instanceof NoteView)
		{
			return (NoteView)theView;
		}

		return null;
	}
	public final NoteRecord GetSelectedNote()
	{
		NoteView theView = GetSelectedNoteView();
		if (theView != null)
		{
			return theView.mNote;
		}
		
		return null;
	}

	/**
	 * When the last note already has focus or the list is empty, a sound plays instead.
	 */
	final void advanceToEnd()
	{
		View v = mNotesContainer.getLastChild();

		if (v != null && mNotesContainer.getFocusedChild() != v)
			mNotesContainer.setFocusedChild(v);
		else
			Meta.play(1879048202);
	}

	final void reverseToStart()
	{
		View v = mNotesContainer.getFirstChild();
       	if (v != null && mNotesContainer.getFocusedChild() != v)
           	mNotesContainer.setFocusedChild(v);
     	else
         	Meta.play(1879048202);
	}


	// Any widget press resets the type-ahead search.
	public boolean eventWidgetDown(int widget, Event event)
	{
		resetKeyInput();
		return super.eventWidgetDown(widget, event);
	}

	/**
	 * Any widget release also resets the type-ahead search.
	 */
	public boolean eventWidgetUp(int widget, Event event)
	{
		resetKeyInput();

		switch (widget)
		{
		// In the trash view, widgets -20 and -3 send event 32770 to the window; otherwise they
		// save the focused note and return to the launcher.
		case -20:
		case -3:
			{
				if (mCategory == -1)
				{
					sendEventToWindow(new Event(32770, 0, 0, null));
				}
				else
				{
					Save();
					Notes.mMe.returnToLauncher();
				}
			}
			return true;

			case	-2:
			{
				NoteView noteView = GetSelectedNoteView();
				if (noteView != null)
				{
					// Toggling changes the view's height, so focus is cleared and restored and the
					// window repainted.
					noteView.Toggle();
					mNotesContainer.setFocusedChild(null);
					mNotesContainer.setFocusedChild(noteView);
					invalidate();
				}
			}
			return true;
			
   		}

		return super.eventWidgetUp(widget, event);
	}

	public boolean eventKeyUp(char inChar, Event event)
	{
		NoteView noteView = GetSelectedNoteView();
		
		// Allow opening using the keyboard.
		if (inChar == '\r' && noteView != null && !noteView.IsOpen())
		{
			noteView.Open();
			return true;
		}
		else if (mItemDiscard != null && inChar == '\b' && noteView != null && noteView.IsOpen())
		{
			return false;
		}

		// Type-ahead search: select the next note whose title starts with the typed keys.
		if (noteView == null || noteView.IsOpen() || inChar == '\b')
			return super.eventKeyUp(inChar, event);
		
		int when = Hardware.getSystemTime();
		// A gap over 1500 system-time units, or a clock that went back, starts a new search
		// string.
		if (when - mLastKeyTime > 1500 || when < mLastKeyTime)
			mKeyString=""; 

		char    key=(char)event.data; 
		mLastKeyTime=when; 
		mKeyString+=String.valueOf(Character.toLowerCase(key));
		// If a longer string finds nothing, the search restarts with only the new key; typing "a"
		// twice fails on "aa", then finds the next note starting with "a".
		if (handlePrefixHilite() == -1 && mKeyString.length() > 1) 
		{ 
			// No match and string is longer than one char.  Maybe repeating a character?
			mKeyString=Character.toString(Character.toLowerCase(key)); 
			handlePrefixHilite();            
		}
		
		return super.eventKeyUp(inChar, event);
	}

	private	final void resetKeyInput()	{		mLastKeyTime=0;		mKeyString="";	}
	/**
	 * Returns the index of the child that got focus, or -1. A lowercase first character drops
	 * TERTIARY from the flags, so case is ignored; a digit or symbol keeps case-sensitive
	 * matching.
	 */
	private final int handlePrefixHilite() 
	{ 
		DangerCollator dc=(DangerCollator)DangerCollator.getInstance(); 
		int flags=Collator.PRIMARY | Collator.TERTIARY | Collator.IDENTICAL; 
		boolean ignoreCase=Character.isLowerCase(mKeyString.charAt(0));
		if (ignoreCase) flags=Collator.PRIMARY | Collator.IDENTICAL; 
		CollationKey ck=dc.getCollationKey(mKeyString, flags); 
		// A key with no collation weight in any part matches nothing, so the search is skipped.
		if ((CollationKeyUtils.getBase(ck).equals("")) && 
			(CollationKeyUtils.getAccent(ck).equals("")) &&
			(CollationKeyUtils.getCase(ck).equals("")) &&
			(CollationKeyUtils.getPunctuation(ck).equals("")) ) 
		{ 
			return -1; 
		} 
		int      sz=mNotesContainer.childCount(); 
		View 	currFocus=mNotesContainer.getFocusedChild(); 
		int      currValue=0;

		for (int i=0;i<sz;i++) if (currFocus == mNotesContainer.getChildAt(i)) currValue=i; 

		int      startValue; 
		int      endValue; 
		// A longer string first rechecks the current note, since it may still match; a single key
		// starts at the next note. With 4 children and focus on 2, one key tests 3, 0, 1, 2 and a
		// longer string tests 2, 3, 0, 1.
		if (mKeyString.length() > 1) 
		{ 
			startValue=currValue; 
			endValue=((currValue+sz-1)%sz); 
		} 
		else 
		{ 
			startValue=((currValue+1)%sz); 
			endValue=currValue; 
		} 
		
		for (int i=startValue;;i=((i+1)%sz)) 
		{ 
			NoteView noteView=(NoteView)mNotesContainer.getChildAt(i);
	 		if (dc.startsWith(noteView.mTitle,mKeyString,flags)) 
 	  		{ 
				currValue=i; 
				mNotesContainer.setFocusedDescendant(noteView);
				invalidate(); 
				return currValue; 
			} 
			// Stopping at endValue tests each child at most once.
			if (i == endValue) return -1; 
	   	} 
	}
	
	final void SetCategory(int inCategory)
	{
		mCategory = inCategory;
		BuildActionMenu();
	}

	public String getTitle()
	{
		String catString = null;
		
		if (mCategory == -1)
			return Notes.mMe.getString(11);
		else
			return Notes.mMe.getString(7);
	}

	/**
	 * Backspace sends the discard command outside the trash. Letter shortcuts run store, length,
	 * validation and dump actions, and 'l' ignores any exception, for example when nothing has
	 * focus.
	 */
	public boolean eventShortcut(char inChar, Event inEvent)
	{
		if (mItemDiscard != null && inChar == '\b')
		{
			sendEvent(mItemDiscard.getEvent());
			return true;
		}
		else if (inChar == 'w')
		{
			Notes.mMe.mObjectStore.start(1);
			return true;
		}
 		else if (inChar == 'l')
 		{
 			NoteView nv = GetSelectedNoteView();
 			try
 			{
 				System.err.println("Note length = " + nv.mTextView.length());
			}
 			catch (Exception e)
 			{
 			}
 			
 			return true;
 		}
		else if (inChar == 'q')
		{
			Notes.mMe.ValidateNotes();
			return true;
		}
		else if (inChar == 'd')
		{
			Notes.mMe.Dump();
			return true;
		}
 
		// Only keys the superclass leaves unhandled jump to the first or last note.
		boolean handled = super.eventShortcut(inChar, inEvent);

		// Jump to the first or last note.
		if (!handled)
		{
		    if (inChar == '\u0013')
			{
				reverseToStart();
				handled = true;
			}
			else if (inChar == '\u0014')
			{
				advanceToEnd();
				handled = true;
			}
		}
		
		return handled;
	}

	/**
	 * mKeyString starts empty rather than null so += in eventKeyUp works on the first key.
	 */
	private final void init()
	{
		mCategory = 0;
		mKeyString = "";
	}
    
	/**
	 * init must come before setTitle because getTitle reads mCategory. The scroll view is sized to
	 * fill the window before the menu is built.
	 */
	public NotesWindow()
	{
		init();

		setTitle(getTitle());
		setIcon(Notes.mIcon_Small);
		
		mNotesContainer = new ScrollView();
		mNotesContainer.setPosition(0, 0);
		mNotesContainer.setActualSize(getWidth(), getHeight());
		mNotesContainer.setSize(mNotesContainer.getWidth(), mNotesContainer.getHeight());

		addChild(mNotesContainer);
		mNotesContainer.show();

		setFocusedChild(mNotesContainer);

		BuildActionMenu();
	}
   
	/**
	 * 0 lists all notes not in the trash, -1 lists the trash, and any other value lists that one
	 * category.
	 */
	int mCategory;
	ScrollView mNotesContainer;
	Menu mSortSubmenu;
		
	MenuItem mItemOpenAll;
	MenuItem mItemCloseAll;
	MenuItem mItemDiscard;
	MenuItem mItemRetrieve;
	MenuItem mItemEmptyTrash;
    MenuItem mItemMailNote;
	StaticText mEmptyTrashView;
		
	/**
	 * Type-ahead prefix, reset after a pause or any widget press; mLastKeyTime holds the system
	 * time of the last key.
	 */
	String mKeyString;
	int mLastKeyTime;
	
	
}
