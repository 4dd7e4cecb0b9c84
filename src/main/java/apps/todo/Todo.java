package apps.todo;

import danger.app.Alarm;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.SplashScreen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/*
 * The Todo class represents the Todo application.
 *
 * This is the main class for Todo that inherits from the
 * Application class.
 *
 */

public class Todo extends danger.app.Application
                  implements Resources, AppResources, TodoCommands
{
    /**
     * Assigned as the first step of the constructor; the static helpers GetAppString and
     * GetCompletedTasksCount reach the running instance only through this field, so neither may be
     * called before construction begins.
     */
    static Todo mMe;

    //-----------------------------------------------------------------------
    // Sync version
     static final int APP_PROTOCOL_VERSION = 2;
     /**
      * Starts at APP_PROTOCOL_VERSION and is changed only by HandleObjectVersionPref, which never
      * sets it above that constant.
      */
     static int mProtocolVersion = APP_PROTOCOL_VERSION;

    static final int kSortType_AllByDate = 0;
    static final int kSortType_Priority = 1;
    static final int kSortType_Status = 2;
    static final int kSortType_AtoZ = 3;
    static final int kSortType_ZtoA = 4;

	// Fonts
	static Font mFont;
	static Font mBoldFont;	

	// Today's date
	static Date mToday;
	
	// DataStore and SettingsDB strings
	final static String kStr_TodoDataStoreName = "Tasks-1";
	final static String kStr_TodoSettingsDBName = "TodoSettings";
	final static String kStr_KeySortType = "sorttype";
	
	// Strings
	static String kStrYesterday;
	static String kStrToday;
	static String kStrTomorrow;

	// Categories
	final static int kCategory_All = 0;
	/**
	 * mCategory starts at 0 (kCategory_All) by Java's field default; only a switch to this trash
	 * value makes the window show mTrash instead of mTodos.
	 */
	final static int kCategory_Trash = -1;

	// Timer events
	final static int kAlarm_Midnight = 100;

	// This is the total size of todos and trash together.
	final static int kLimit_TodoCount = 50;

	// Misc	
	final static int kLimit_NotesLength = 500;
	
	// Bitmaps
	static Bitmap kBitmap_TitleIcon;
	static Bitmap kBitmap_OverdueIndicator;
	static Bitmap kBitmap_TodayIndicator;
	static Bitmap kBitmap_NoteIcon;

	static Bitmap kBitmap_PriorityHighest;
	static Bitmap kBitmap_PriorityHigh;
	static Bitmap kBitmap_PriorityMedium;
	static Bitmap kBitmap_PriorityLow;
	static Bitmap kBitmap_PriorityLowest;

	// Members
	SyncObjectStore     mObjectStore;
 	TodoWindow          mTodoWindow;
	TodoEditWindow      mTodoEditWindow;
	/**
	 * A record sits in mTodos or mTrash according to its InTrash() flag, and each list is kept in
	 * mTodoComparator order, either by InsertTodoSorted on every insert or by a full SortTodos
	 * after the sort field or a record changes.
	 */
	Vector              mTodos;
	Vector              mTrash;
	TodoComparator      mTodoComparator;
	int                 mCategory;
	SettingsDB          mSettings;
	
	// Special alarm wake for midnight.
	Alarm mMidnightAlarm;

	// Our custom splash screen.
	private SplashScreen mSplashScreen;

	// Paper margin images
    final Bitmap kBitmap_PaperHole;
    final Bitmap kBitmap_CornerTopRight;
    final Bitmap kBitmap_CornerBottomRight;

	//-----------------------------------------------------------------------
    // Sync version
    
	 private final void RestoreFromDataStore()
    {
        // open / create / and if necessary populate the records
       DataStore dataStore = danger.app.DataStore.findDataStore( kStr_TodoDataStoreName );
       // With no existing store an empty one is created and nothing is read, so the lists stay
       // empty and this branch does not refresh the window.
       if ( dataStore == null )
       {
            System.err.println("Todo: couldn't find Todo datastore");
            TodoRecord.mDataStore = DataStore.createDataStore( kStr_TodoDataStoreName, false );
       }
       else
       {
            // Store off in the class
            TodoRecord.mDataStore = dataStore;

            // Process the records, and add them to the right list
            TodoRecord todo;

            int recordCount = dataStore.getRecordCount();

            System.err.println("Todo: RestoreFromDataStore found " + recordCount + " tasks" );

            for ( int i=0; i<recordCount; i++ )
            {
                todo = new TodoRecord(i,dataStore.getRecordData(i));
                if ( todo.InTrash() )
                    InsertTodoSorted( mTrash, todo );
                else
                    InsertTodoSorted( mTodos, todo );

                // Every restored record, in either list, is registered with the object store,
                // which is why the constructor creates mObjectStore before calling this method.
                mObjectStore.addObject(todo);
            }

            // Update the todo Window
            mTodoWindow.UpdateDisplay();
            updatePreviewScreen();
    	}

    }

	/**
	 * 	restoreSettings()
	 * 	Restore everything we want to restore
	 */
	private final void restoreSettings()
	{
        // Existence is checked before constructing SettingsDB because the constructor's true
        // argument creates the database, so afterwards the check could no longer tell a first run
        // from a later one.
        boolean bNoSettingsDB = !SettingsDB.findDB(kStr_TodoSettingsDBName);

		// Always create or open, even if we don't restore
		mSettings = new SettingsDB(kStr_TodoSettingsDBName, true);

		// Only read stored settings if the DB already existed
		if ( !bNoSettingsDB )
			readSettings();

		// Set up for changes
		mSettings.setAutoSyncNotifyee(this);
	}

	/**
	 * A SettingsDBException, such as a missing sort key, is swallowed and the comparator keeps its
	 * current sort field; the -23 preferences event also calls this and then re-sorts.
	 */
	private final void readSettings()
	{
		try
		{
			// Sort type
			mTodoComparator.setSortField( mSettings.getIntValue(kStr_KeySortType) );
		}
		catch (SettingsDBException e)
		{
		}
	}

	private final void saveSettings()
	{
		mSettings.setIntValue( kStr_KeySortType,
			mTodoComparator.getSortField(), false );
	}

    /**
     * suspend()
     *
     * Tells the application that it's being suspended. We update
     * the preview screen (the screen that shows in the application
     * launcher.)
     */
    public void suspend() {
        updatePreviewScreen();
    }

    /**
     * handleLauncherMenuShortcut()
     *
     * Tells the application that a menu shortcut has activated the
     * launcher. 
     */
    public boolean handleLauncherMenuShortcut(char c) {
		// When the task list is frontmost, the launcher shortcut
		// is turned into a new-todo event sent to ourselves.
		Menu m = getResources().getMenu(63);
		MenuItem mi = m.getItemWithID(1);
		if (c == Character.toLowerCase(mi.getShortcut())) {
			Window w = WindowManager.getFrontWindow(this);
			if (w instanceof TodoWindow) {
				sendEvent(new Event(this, 5));
				return true;
			}
		}
        return super.handleLauncherMenuShortcut(c);
    }
    
	//=======================================================================
    // Events
    //

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {

		//-------------------------------------------------------------------
		// Creation and display of Todos

			// UI Events
            case 5:
            {
                HandleNewTodo();
                return true;
            }

            case 155:
            {
                handleNewTodoWithTitle((String)e.argument);
                return true;
            }

            case 15:
            {
                try
                {
                    showTodoEditWindow((TodoRecord)e.argument);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }

			case 120:
			{
				HandleToggleCompleted();
				return true;
			}

            case 90:
            {
				HandleShowAll();
                return true;
            }

            case 95:
            {
				HandleShowTrash();
                return true;
            }

            case 100:
            {
                HandleRetrieveTodo();
                return true;
            }

            case 45:
            {
                HandleDiscardTodo();
                return true;
            }

            case 105:
            {
				// Only data 1 empties the trash; any other value opens the confirmation alert from
				// WarnEmptyTrash, whose control event comes back through this same case to do the
				// actual emptying.
				if (e.data == 1)
	                HandleEmptyTrash();
				else
					WarnEmptyTrash();
                return true;
            }

            case 106:
            {
				// Empty the trash, then pass the pending event on to the listener
				HandleEmptyTrash();
				// Used by the button that CheckTodoLimit adds: after the trash is emptied, the
				// pending event type carried in e.data is re-sent to the listener in e.argument.
				// For example, HandleNewTodo passes type 5, so the new-task flow restarts once
				// space is freed; data 0 sends nothing.
				if (e.data != 0)
				{
					sendEvent(new Event((Listener)e.argument, e.data, 0, 0, null));
				}
				return true;
			}

            case 46:
            {
                HandleDiscardCompletedTodos();
                return true;
            }

            case 10:
            {
                try
                {
					// The record is inserted into the list and datastore first, then handed to the
					// object store with a combined add-and-update call.
					TodoRecord t = (TodoRecord)e.argument;
					AddTodo(t);
					// Add as well as update because that's what the sync system does.
					mObjectStore.addAndUpdateObject(t);
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
                return true;
            }

            case 20:
            {
                try
                {
                    UpdateTodo((TodoRecord)e.argument);
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }	
                return true;
            }
        
        	//-------------------------------------------------------------------
        	// Sort control
            
            case 135:
            {
            	HandleSetSort(kSortType_AllByDate);
                return true;
            }

            case 140:
            {
            	HandleSetSort(kSortType_Priority);
                return true;
            }

            case 145:
            {
            	HandleSetSort(kSortType_Status);
                return true;
            }

            case 160:
            {
            	HandleSetSort(kSortType_AtoZ);
                return true;
            }

            case 165:
            {
            	HandleSetSort(kSortType_ZtoA);
                return true;
            }
            
			//-------------------------------------------------------------------
			// Time management

            //
            // Time changed - from a system event
            //

            case -30:
            {
                HandleTimeChange();
                return true;
            }

            //
            // Alarm wake
            //

            case -27:
            {
				// Alarm wakes with any other data value are consumed without action; only
				// kAlarm_Midnight recomputes time-dependent display and re-arms the alarm.
				if (e.data == kAlarm_Midnight)
				{
					HandleTimeChange();
				}
				return true;
			}

			//-------------------------------------------------------------------
			// Preferences

            case -23:
            {
            	// Settings may have changed from outside, so they are re-read and both lists
            	// re-sorted and redrawn.
            	readSettings();
            	doSort();
                return true;
            }

            //-------------------------------------------------------------------
			// Sync

			case -1006:
            {
                HandleObjectAdd((TodoRecord)e.argument);
                return true;
            }

            case -1001:
            {
                HandleObjectUpdate((TodoRecord)e.argument);
                return true;
            }

			case -1002:
            {
                // Replaces the whole task set with the vector supplied by the sync layer.
                HandleObjectUpdateAll((Vector)e.argument);
                return true;
            }

            case -1003:
            {
                HandleObjectDelete((TodoRecord)e.argument);
                return true;
            }
            
            case -1004:
            {
                HandleObjectDeleteAll();
                return true;
            }

            case -1007:
            {
                HandleObjectSetTrash((TodoRecord)e.argument, e.data);
                return true;
            }
            
            case -1000:
            {
            	HandleObjectVersionPref(e.data);
            	return true;
            }
        }
        return super.receiveEvent(e);
    }

	//=======================================================================
    // ObjectStore
    //

	void HandleObjectVersionPref( int inVersion )
	{
		// Clamps the requested version to the highest this code supports: a request of 3 yields 2,
		// while 1 stays 1.
		if ( inVersion > APP_PROTOCOL_VERSION )
			mProtocolVersion = APP_PROTOCOL_VERSION;
		else
			mProtocolVersion = inVersion;
	}

	void HandleObjectAdd( TodoRecord inTodo )
	{
		// Make sure the todo has been added to the datastore
		inTodo.AddToDataStore();

        // Insert into this list to maintain sort
        if ( inTodo.InTrash() )
            InsertTodoSorted( mTrash, inTodo );
        else
            InsertTodoSorted( mTodos, inTodo );

		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}

	void HandleObjectUpdate( TodoRecord inTodo )
	{
		TodoRecord theTodo = null;
		// The incoming record is matched to the held one only by mUID, so the held object and
		// inTodo may be different instances.
		int theUID = inTodo.mUID;

		// Flags the incoming record before it replaces the held one in the lists.
		inTodo.NeedsUpdate(true);

		// Find the todo in either list, set it (for removal from the list),
		// then re-insert it in sorted fashion.
		int i = FindTodoByID( mTodos, theUID );
		if ( i == -1 )
		{
			i = FindTodoByID( mTrash, theUID );
			if ( i != -1 )
			{
				theTodo = (TodoRecord)mTrash.elementAt(i);
				mTrash.removeElementAt(i);
			}
		}
		else
		{
			theTodo = (TodoRecord)mTodos.elementAt(i);
			mTodos.removeElementAt(i);
		}
		
		// The record inserted is the incoming inTodo, placed by its own trash flag; when no held
		// record has the UID, nothing is inserted, but the display is still refreshed.
		if ( theTodo != null )
		{
	        if ( inTodo.InTrash() )
	            InsertTodoSorted( mTrash, inTodo );
	        else
	            InsertTodoSorted( mTodos, inTodo );
	    }

		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}

	void HandleObjectUpdateAll( Vector inTodos )
	{
		// Both lists and every datastore record are cleared before the loop re-adds each incoming
		// record, so the store ends up holding exactly the records in inTodos.
		mTodos.removeAllElements();
		mTrash.removeAllElements();

        DataStore dataStore = TodoRecord.mDataStore;
        dataStore.removeAllRecords();

		int count = inTodos.size();
		for ( int i=0; i<count; i++ )
		{
			TodoRecord todo = (TodoRecord)inTodos.elementAt(i);
			todo.AddToDataStore();

			todo.NeedsUpdate(true);

	        if ( todo.InTrash() )
	            InsertTodoSorted( mTrash, todo );
	        else
	            InsertTodoSorted( mTodos, todo );
	    }

        // Update the todo Window
        mTodoWindow.UpdateDisplay();
        updatePreviewScreen();
	}

	void HandleObjectDelete( TodoRecord inTodo )
	{
		// Delegates list removal, datastore removal and index shifting to DiscardTodoByID; an
		// unknown UID changes nothing but the display is still refreshed.
		DiscardTodoByID( inTodo.mUID );

        // Update the todo Window
        mTodoWindow.UpdateDisplay();
        updatePreviewScreen();
	}
	
	void HandleObjectDeleteAll( )
	{
		// Clears both lists and the datastore; the object store is not asked to remove anything
		// here.
		mTodos.removeAllElements();
		mTrash.removeAllElements();

        DataStore dataStore = TodoRecord.mDataStore;
        dataStore.removeAllRecords();

        // Update the todo Window
        mTodoWindow.UpdateDisplay();
        updatePreviewScreen();
    }

	void HandleObjectSetTrash( TodoRecord inTodo, int inTrash )
	{
		TodoRecord theTodo = null;
		int theUID = inTodo.mUID;

		// Find the todo in either list, set it (for removal from the list),
		// then re-insert it in sorted fashion.
		int i = FindTodoByID( mTodos, theUID );
		if ( i == -1 )
		{
			i = FindTodoByID( mTrash, theUID );
			if ( i != -1 )
			{
				theTodo = (TodoRecord)mTrash.elementAt(i);
				mTrash.removeElementAt(i);
			}
		}
		else
		{
			theTodo = (TodoRecord)mTodos.elementAt(i);
			mTodos.removeElementAt(i);
		}
		
		// Only inTrash equal to 1 moves the record to the trash and any other value returns it to
		// the active list; if the UID is not found, nothing is re-inserted and no refresh happens.
		if ( theTodo != null )
		{
			// The trash flag is set on the record already held in the lists, and that record is
			// re-inserted. The list it lands in follows that held record's own
			// flag.
			theTodo.InTrash( inTrash == 1 );

			if ( theTodo.InTrash() )
				InsertTodoSorted( mTrash, theTodo );
			else
				InsertTodoSorted( mTodos, theTodo );

	        // Update the todo Window
	        mTodoWindow.UpdateDisplay();
	        updatePreviewScreen();
		}

	}

	//=======================================================================
    // UI - Operations
    //

	//-----------------------------------------------------------------------
    // Creation and display of Todos
    //
    
    ///////////////////////////////////////////////////////////////////////
    
	private final void HandleToggleCompleted()
	{
		try
		{
			// Any exception, including one from having no selectable task, ends the toggle
			// silently; otherwise the new state is sent to sync and the list is fully re-sorted,
			// since sorting by status can move the task.
			TodoRecord t = mTodoWindow.GetSelectedTodo();
			// toggle
			t.IsDone(!t.IsDone());
			t.touchDeviceMod();
			SendUpdateTodo(t);
			SortTodos();
			mTodoWindow.UpdateDisplay( mTodos );
			mTodoWindow.invalidate();
		}
		catch (Exception e)
		{
		}
	}

	private final void HandleShowAll()
	{
		saveSettings();
		// The settings are saved on every call, but the list is only swapped back when the trash
		// is showing; the title always refreshes.
		if ( mCategory == kCategory_Trash )
		{
			mCategory = kCategory_All;
			mTodoWindow.UpdateDisplay( mTodos );
		}
		
		// Always update the title, in case the
		// completed tasks count has changed.
		mTodoWindow.UpdateTitle();
	}

	private final void HandleShowTrash()
	{
		mCategory = kCategory_Trash;
		mTodoWindow.UpdateTitle();
		mTodoWindow.UpdateDisplay( mTrash );
	}

	private final void HandleDiscardTodo()
	{
        try
        {
            DiscardTodo( mTodoWindow.GetSelectedTodo() );
        }
        catch ( Exception e )
        {
            DEBUG.p("Todo.HandleDiscardTodo caught exception: " + e);
            e.printStackTrace();
        }
	}
	
	private final void HandleDiscardCompletedTodos()
	{
		TodoRecord t;

        try
        {
			int i = mTodos.size();
			// Walks from the end because DiscardTodo removes from mTodos: with three tasks where
			// positions 1 and 2 are done, i=2 is removed, then i=1, and the unvisited index 0
			// never shifts.
			while ( --i >= 0 )
			{
				t = (TodoRecord)mTodos.elementAt(i);
				if ( t.IsDone() )
					DiscardTodo( t );
			}
		}
        catch ( Exception e )
        {
            DEBUG.p("Todo.HandleDiscardCompletedTodos caught exception: " + e);
            e.printStackTrace();
        }
	}

    private final void HandleRetrieveTodo()
    {
		// This doesn't check the todo limit, since the limit covers the
		// todos and the trash together.
		TodoRecord t;

        try
        {
        	t = mTodoWindow.GetSelectedTodo();

			// Replace it in the main list
			VectorUtils.eqRemoveElement( mTrash, t );
			t.touchDeviceMod();
			t.InTrash(false);
			InsertTodoSorted( mTodos, t );
            mTodoWindow.DiscardTodo(t);
            
            // Send like update to reflect trash state
			mObjectStore.retrieveFromTrash(t);
        }
        catch ( Exception e )
        {
            DEBUG.p("Todo.HandleRetrieveTodo caught exception: " + e);
            e.printStackTrace();
        }
    }

	private final void HandleEmptyTrash()
	{
		int count = mTrash.size();
		// The sound plays even when the trash is already empty.
		Meta.play(1879048284);

		// Empty the datastore
		if (count > 0)
		{
			// Records stay in mTrash while each one is removed from the store, so the index
			// shifting in RemoveTodoFromDB reaches the trash records still waiting. With trash
			// mIndex values 2 and 5, removing 2 turns 5 into 4, and the next removal then uses 4.
			for (int i = 0; i < count; i++)
				RemoveTodoFromDB( (TodoRecord)mTrash.elementAt(i) );

			mObjectStore.removeObjects(mTrash);
	        mTrash.removeAllElements();

	        if ( mCategory == kCategory_Trash )
	        	mTodoWindow.UpdateDisplay( mTrash );
	    }
	}

	final void HandleSetSort( int inSortType )
	{
		// The new sort field is saved before re-sorting, so it persists even though the display
		// refresh comes after.
		mTodoComparator.setSortField(inSortType);
		saveSettings();
		doSort();
	}

	private final void doSort()
	{
		SortTodos();
		// Only the list currently shown is pushed to the window, but SortTodos has re-sorted both
		// lists.
		if ( mCategory == kCategory_Trash )
			mTodoWindow.UpdateDisplay( mTrash );
		else
			mTodoWindow.UpdateDisplay( mTodos );

        mTodoWindow.UpdateTitle();
	}

	//-----------------------------------------------------------------------
	// Deletion of todos

	final void WarnEmptyTrash()
	{
		AlertWindow alert = showAlert( 65, this );
		// The alert's control 1 gets an event of type 105 carrying 1, which receiveEvent's case
		// 105 treats as confirmation and empties the trash instead of warning again.
		alert.setEventForControlWithID( 1,
									new Event( this, 105, 0, 1, null ) );
	}

    final void RemoveTodoFromDB(TodoRecord inTodo)
    {
		int oldIndex = inTodo.mIndex;

		// Actually remove from the datastore
		inTodo.RemoveFromDataStore();

        // adjust other indices
        int count = mTodos.size();
        // Every record in both lists whose mIndex is at or above the removed one is decremented,
        // which keeps mIndex aligned with store positions. With oldIndex 3, a record at 4 becomes
        // 3; a removed record still in a list with mIndex 3 itself drops to 2.
        for ( int i=0; i<count; i++ )
        {
            TodoRecord o = (TodoRecord)mTodos.elementAt(i);
            if ( o.mIndex >= oldIndex )
                o.mIndex--;
        }

        count = mTrash.size();
        for ( int i=0; i<count; i++ )
        {
            TodoRecord o = (TodoRecord)mTrash.elementAt(i);
            if ( o.mIndex >= oldIndex )
                o.mIndex--;
        }
    }

	public void networkEvent(Object arg)
	{
		// Let syncobjectstore handle everything
		mObjectStore.handleNetworkEvent(arg);
	}
	
	///////////////////////////////////////////////////////////////////////
    // UI - Edit Todo
    ///////////////////////////////////////////////////////////////////////

	final void HandleNewTodo()
	{
        // The edit window opens only when there is room; otherwise CheckTodoLimit shows an alert
        // whose empty-trash button re-sends event 5 here through case 106.
        if (CheckTodoLimit(this, 5))
        {
			setupTodoEditWindowCore(null);
			mTodoEditWindow.show();
		}
	}

	final void handleNewTodoWithTitle(String title)
	{
        if (CheckTodoLimit(this, 5))
            showTodoEditWindow(title);
	}

    ///////////////////////////////////////////////////////////////////////

    boolean CheckTodoLimit( Listener inListener, int inEventType )
    {
        int todoCount = mTodos.size();
        int trashCount = mTrash.size();
        int totalCount = todoCount + trashCount;

		// The limit counts active and trash records together, so up to 49 in total passes.
		if ( totalCount < kLimit_TodoCount )
			return true;

		// Create an alert
		String alertMessage;
		// Picks the message resource: exactly 50 records gives 39 - 1 = 38, and more than 50 gives
		// 39.
		int adjustment = ( totalCount == kLimit_TodoCount ) ? 1 : 0;

		alertMessage = StringFormat.fromRsrc( 39 - adjustment,
										String.valueOf(kLimit_TodoCount) );

		// When the active list alone is under the limit, emptying the trash would free room, so
		// the wrapper message differs and an empty-trash button is added. The button carries event
		// 106 with the caller's event type and listener for case 106 to resend.
		if ( todoCount < kLimit_TodoCount )
			alertMessage = StringFormat.fromRsrc( 41, alertMessage );
		else
            alertMessage = StringFormat.fromRsrc( 40, alertMessage );

		AlertWindow alert = getAlert( 66, this );
		alert.setMessage( alertMessage );
		if ( todoCount < kLimit_TodoCount )
			alert.addBottomFrameButton(GetAppString(37),
				106, inEventType, inListener, '\0');
		
		alert.show();

		return false;
	}

	//-----------------------------------------------------------------------
    // Sort todos
    //
    
    final void SortTodos()
    {
        // Both lists use the same comparator, so the trash view follows the chosen sort as well.
        Collections.sort( mTodos, mTodoComparator );
        // Trash can be sorted, that's not a problem
        Collections.sort( mTrash, mTodoComparator );
    }

    //-----------------------------------------------------------------------
    // Miscellaneous utilities:
    //
	public final void CreateTodoWindow()
	{
		// Creates the window once, around the shared mTodos vector; later calls do nothing.
		if (mTodoWindow == null)
		{
			mTodoWindow = new TodoWindow(mTodos);
			mTodoWindow.show();
		}
	}

    public final void showTodoEditWindow(TodoRecord inTodo)
    {
		setupTodoEditWindowCore(inTodo);
		mTodoEditWindow.show();
	}

    public final void showTodoEditWindow(String title)
    {
		setupTodoEditWindowCore(null);
		mTodoEditWindow.initializeTitle(title);
		mTodoEditWindow.show();
		// After the title is prefilled, the caret is placed at its end.
		mTodoEditWindow.mTitleEditText.setInsertionPoint(mTodoEditWindow.mTitleEditText.length());
	}

    private final void setupTodoEditWindowCore(TodoRecord inTodo)
    {
        // Instantiate a TodoEditWindow if necessary
		if (mTodoEditWindow == null)
			mTodoEditWindow = TodoEditWindow.create();
		// The edit window is created lazily and reused; a null record sets it up for a new task.
		mTodoEditWindow.SetTodo(inTodo);
	}

    ///////////////////////////////////////////////////////////////////////
    
	final void AddTodo(TodoRecord inTodo)
	{
		// The record is inserted into the sorted list before it is written to the datastore, then
		// shown and selected.
		InsertTodoSorted( mTodos, inTodo );
		inTodo.AddToDataStore();
        mTodoWindow.UpdateDisplay(mTodos);
        mTodoWindow.SelectTodo(inTodo);
	}

    private final int InsertTodoSorted( Vector inTodos, TodoRecord inTodo )
	{
		// Returns the insert position from VectorUtils.insertSorted; the target list must already
		// be in mTodoComparator order for the result to stay sorted.
		return VectorUtils.insertSorted( inTodos, inTodo, mTodoComparator );
	}

    ///////////////////////////////////////////////////////////////////////

    final void UpdateTodo(TodoRecord inTodo)
    {
    	// A full sort is used because an edit may change any field the current sort depends on.
    	SortTodos();
    	SendUpdateTodo(inTodo);
        mTodoWindow.UpdateDisplay();
        mTodoWindow.SelectTodo(inTodo);
	}

    ///////////////////////////////////////////////////////////////////////

	final void SendUpdateTodo( TodoRecord inTodo )
	{
		mObjectStore.updateObject(inTodo);
	}


    ///////////////////////////////////////////////////////////////////////
    
	final int FindTodoByID( Vector inTodos, int inTodoID )
	{
		TodoRecord t;
		int n = inTodos.size();
		// Linear scan returning the first position whose mUID matches, or -1 when none does,
		// including an empty list.
		for ( int i=0; i<n; i++ )
		{
			t = (TodoRecord)inTodos.elementAt(i);
			if ( t.mUID == inTodoID )
				return i;
		}
		return -1;
	}

    ///////////////////////////////////////////////////////////////////////

	void DiscardTodo( TodoRecord inTodo )
	{
        // A record already in the trash is left untouched, so discarding it twice has no effect.
        if ( inTodo.InTrash() )
            return;

		Meta.play(1879048283);
		VectorUtils.eqRemoveElement( mTodos, inTodo );
		inTodo.touchDeviceMod();
		inTodo.InTrash(true);

		InsertTodoSorted( mTrash, inTodo );

		mTodoWindow.DiscardTodo(inTodo);
		mObjectStore.moveToTrash(inTodo);
	}

    final void DiscardTodoByID(int inUID)
    {
		TodoRecord todo = null;

		int todoIndex = FindTodoByID( mTodos, inUID );
		if ( todoIndex == -1 )
		{
			todoIndex = FindTodoByID( mTrash, inUID );
			if ( todoIndex != -1 )
			{
				todo = (TodoRecord)mTrash.elementAt(todoIndex);
				mTrash.removeElementAt(todoIndex);
			}
		}
		else
		{
			todo = (TodoRecord)mTodos.elementAt(todoIndex);
			mTodos.removeElementAt(todoIndex);
		}

		if ( todo != null )
		{
			int oldIndex = todo.mIndex;

	        // Actually remove from the datastore
	        todo.RemoveFromDataStore();

	        // adjust other indices
	        int count = mTodos.size();
	        for ( int i=0; i<count; i++ )
	        {
	            todo = (TodoRecord)mTodos.elementAt(i);
	            if ( todo.mIndex >= oldIndex )
	                todo.mIndex--;
	        }

	        count = mTrash.size();
	        for ( int i=0; i<count; i++ )
	        {
	            todo = (TodoRecord)mTrash.elementAt(i);
	            if ( todo.mIndex >= oldIndex )
	                todo.mIndex--;
	        }
	    }
    }

	//-----------------------------------------------------------------------
    // UI - Preview screen
    //

	public void renderSplashScreen(View inView, Pen p) {
		mSplashScreen.paint(inView, p);
	}

	//-----------------------------------------------------------------------
    // Time-related
    //
    
    void ResetMidnightCheck()
	{
		// The wake delay is the gap between now and the start of the next day, in the units
		// getDangerTimeGMT uses. At 22:00, for example, it equals two hours.
		int wake = Hardware.getDate();
		// Compute the wake time
		Date d = new Date(0);
		d.setDangerTimeGMT(wake);
		d.addDays(1); // gets us to the next midnight
		d.setTime(0);
		wake = d.getDangerTimeGMT() - wake;
		// Log the next midnight
		String format = LocaleUtils.getDateTimePattern();
		String time = DateFormat.withFormat(LocaleUtils.getFullTimeFormat(),
			d);
		String date = DateFormat.withFormat(LocaleUtils.getLongDateFormat(),
			d);
		System.out.println("Todo.ResetMidnightCheck: " +
			StringFormat.withFormat(format, time, date) + " (" + wake + ')');
		// Set the alarm
		if (mMidnightAlarm != null)
			mMidnightAlarm.resetWake(wake);
		else
		{
			// A single alarm object is kept: it is created and activated once, and later calls
			// only reset its wake delay.
			mMidnightAlarm = new Alarm(wake, this, kAlarm_Midnight, null);
			mMidnightAlarm.activate();
		}
    }
    
    void HandleTimeChange()
    {
 		// A date change can alter which tasks count as today or overdue, so the preview screen is
 		// redrawn before the next midnight alarm is armed.
 		updatePreviewScreen();
 		ResetMidnightCheck();
	}

    //=======================================================================
    // Misc...
    //

	static Bitmap GetPriorityBitmap( int inPriority )
	{
		// Values 0, 1, 3 and 4 map to their own bitmaps; 2 and every other value fall back to the
		// medium-priority bitmap.
		Bitmap b = kBitmap_PriorityMedium;
		switch ( inPriority )
		{
			case 0: b = kBitmap_PriorityHighest; break;
			case 1: b = kBitmap_PriorityHigh;    break;
			case 3: b = kBitmap_PriorityLow;     break;
			case 4: b = kBitmap_PriorityLowest;  break;
		}
		return b;
	}

	static String GetAppString( int inID )
	{
		return mMe.getString(inID);
	}

	// Number of tasks on the list (not the trash) that are done.
	static int GetCompletedTasksCount()
	{
		int count = 0;
		// Counts done tasks in the active list only; trash entries are never counted.
		for (int i = 0; i < mMe.mTodos.size(); i++)
		{
			if ( ((TodoRecord)mMe.mTodos.elementAt(i)).IsDone() )
				count++;
		}
		return count;
	}

    Vector getTodos()
    {
    	return mTodos;
    }
    
    TodoComparator getTodoComparator()
    {
    	return mTodoComparator;
    }

    ///////////////////////////////////////////////////////////////////////

    // Cached class lookups for the sync registration
    static Class mTodoRecordClass;
    static Class mTodoTransactionClass;

   
    /**
     * Loads the class by its array-type name; with wantArrayType false it returns the element
     * class instead. A lookup failure is rethrown as NoClassDefFoundError carrying the same
     * message.
     */
    static Class classForName(String name, boolean wantArrayType)
    {
    	try
    	{
    		Class c = Class.forName(name);
    		if ( !wantArrayType )
    			c = c.getComponentType();
     		return c;
    	}
    	catch (ClassNotFoundException ex)
    	{
    		String message = ex.getMessage();
    		throw new NoClassDefFoundError(message);
    	}
    }

	//=======================================================================
    // Constructor
    //

    public Todo()
    {
		// Set before anything else because GetAppString, used a few lines below, reads the
		// instance through mMe.
		mMe = this;

        kBitmap_TitleIcon = getBitmap(-1005);

        kBitmap_PaperHole = getBitmap(1);
        kBitmap_CornerTopRight = getBitmap(3);
        kBitmap_CornerBottomRight = getBitmap(4);

        kBitmap_OverdueIndicator = getBitmap(7);
        kBitmap_TodayIndicator = getBitmap(8);
        kBitmap_NoteIcon = getBitmap(9);

        kBitmap_PriorityHighest = getBitmap(10);
        kBitmap_PriorityHigh = getBitmap(11);
        kBitmap_PriorityMedium = getBitmap(12);
        kBitmap_PriorityLow = getBitmap(13);
        kBitmap_PriorityLowest = getBitmap(14);

      	kStrYesterday = GetAppString(57);
      	kStrToday = GetAppString(55);
      	kStrTomorrow = GetAppString(56);

		//----------------------------------------------------------------------------
		// Sync init

		mObjectStore = new SyncObjectStore(1,this,new TodoTransaction());
		// The object store exists before RestoreFromDataStore registers records with it, but it is
		// only started at the end of the constructor, once settings and records are loaded.
		mObjectStore.debugAppName("Todo");

        //----------------------------------------------------------------------------
        // Make a list of Todos and the trash
        mTodos = new Vector();
        mTrash = new Vector();

        //----------------------------------------------------------------------------
        // Create the comparator
        mTodoComparator = new TodoComparator();

        //----------------------------------------------------------------------------
        // Create the fonts
        mFont = Font.findSystemFont();
        mBoldFont = Font.findBoldSystemFont();

		// Today's date
		mToday = new Date();

        //----------------------------------------------------------------------------
		// Create the window
		CreateTodoWindow();
		 
        //----------------------------------------------------------------------------
		// Sync reg stuff
		 
		Registrar.registerURLSchemeHandler( "todo:" );

		// Each class is looked up once and cached in a static field, so later constructions reuse
		// the cached value.
		Class c = mTodoRecordClass;
		if ( c == null )
		{
			mTodoRecordClass = c = classForName("[Lapps.todo.TodoRecord;", false);
		}
		NetworkObject.registerClassID( 35, c );

		Class c2 = mTodoTransactionClass;
		if ( c2 == null )
		{
			mTodoTransactionClass = c2 = classForName("[Lapps.todo.TodoTransaction;", false);
		}
		NetworkObject.registerHandler(
              34, 
              this, this, c2);
				 
        //----------------------------------------------------------------------------
		// Register ourselves to get time change notifications.
		 
		Application.registerForEvent( this, -30 );

		//----------------------------------------------------------------------------
		// Restore Settings: Sort, display prefs
	
		restoreSettings();
	
        //----------------------------------------------------------------------------
		// Restore the todos from the datastore
		 
		RestoreFromDataStore();

		//----------------------------------------------------------------------------
		// Start it up.
		mObjectStore.start(APP_PROTOCOL_VERSION);

        //----------------------------------------------------------------------------
		// Update the display
        mTodoWindow.UpdateTitle();
        // The midnight alarm is armed only after the window and records exist, since its wake
        // handler refreshes the preview screen.
        ResetMidnightCheck();

        //----------------------------------------------------------------------------
        // Make a splash screen
		mSplashScreen = TodoSplashScreen.create();
	}
}
