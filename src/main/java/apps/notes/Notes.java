/*
 * Runs the notes application: it holds every note in two sorted vectors, mNotes for normal notes
 * and mTrash for trashed ones, mirrors each note as a data store record, and syncs the notes
 * through a SyncObjectStore. The constructor restores the sort settings first, then builds the
 * comparator and loads the records, so that every sorted insert has a comparator; after that it
 * starts syncing. receiveEvent sends user commands and object-store events to handlers, and each
 * handler edits the two lists and then lays out the window again from mDisplayNotes. mDisplayNotes
 * points at one of the two lists. Saves are deferred: SaveNote queues a note and posts an event,
 * and SavePendingNotes later pushes the queued notes to the object store.
 */
package apps.notes;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;
import java.util.Vector;

/** 
 * Notes application. Keeps its notes in a data store and syncs them
 * through a SyncObjectStore.
 */
public class Notes extends Application implements 
	Resources, AppResources, ResourceIDs, NotesResourceEvents
{
    
    /**
     * Set to the single instance by the constructor; GetTotalNoteCount reads the lists through it,
     * so it only works once a Notes has been built.
     */
    static Notes mMe;
    
    static final int APP_PROTOCOL_VERSION = 1;
    
    /**
     * Lowered by HandleObjectVersionPref, which never lets it rise above APP_PROTOCOL_VERSION.
     */
    static int mProtocolVersion = APP_PROTOCOL_VERSION;
    
    static Bitmap	mIcon_Small;
    
    //
    // Strings
    //
    private static final String kStr_NotesDataStoreName = "Notes-1";
    private static final String kStr_NotesSettingsDBName = "NotesSettings";
    /**
     * Keys under which setSort persists mSortBy and mSortOrder and readSettings restores them.
     */
    private static final String kStr_KeySortBy = "sortby";
    private static final String kStr_KeySortOrder = "sortorder";
    
    //
    // Commands
    //
    static final int kCmd_Toggle = 1;
    static final int kCmd_Save = 8;
    static final int kCmd_Update = 9;
    static final int CMD_EDIT = 10;
    static final int kCmd_SaveEdits = 11;
    static final int kCmd_SetCategory = 16;
    static final int kCmd_SavePendingNotes = 22;
    static final int kCmd_ResortNotes = 23;
    
    //
    // Note Categories
    //
    static final int kCat_All = 0;
    /**
     * kCat_All and kCat_None share the value 0, so NewNote's check against kCat_All also leaves a
     * note made while viewing category 0 with its default category.
     */
    static final int kCat_None = 0;
    static final int kCat_Trash = -1;
    
    //
    // Note Limit
    //
    static final int kLimit_NoteCount = 50;
    static final int kLimit_NoteLength = 8000;
    
    //
    // Sort types and orders
    //
    static final int kSortBy_Alpha = 0;
    static final int kSortBy_ModDate = 1;
    static final int kSortBy_Creation = 2;
    /**
     * The two order pairs reuse 0 and 1; the comparator picked by mSortBy decides what each value
     * means.
     */
    static final int kSortOrder_AtoZ = 0;
    static final int kSortOrder_ZtoA = 1;
    static final int kSortOrder_NewToOld = 0;
    static final int kSortOrder_OldToNew = 1;
    
    //
    // Open state flags reported by getOpenState
    //
    static final int kState_Closed = 1;
    /**
     * Bit flags that getOpenState ORs together, so a result of 3 means some listed notes are open
     * and some closed.
     */
    static final int kState_Open = 2;
    
    //
    // Note corner and fold bitmaps
    //
    static Bitmap kBitmap_WhiteCornerOpen;
    static Bitmap kBitmap_WhiteCornerClosed;
    static Bitmap kBitmap_GrayCornerOpen;
    static Bitmap kBitmap_GrayCornerClosed;
    static Bitmap kBitmap_FoldUnderGray;
    static Bitmap kBitmap_FoldUnderWhite;
    
    //
    // Data members
    //
    NotesWindow mNotesWindow;
    SyncObjectStore mObjectStore;
    
    //
    // Data store-related
    //
    Vector mNotes;	// List of all non-Trash Notes
    /**
     * Notes queued by SaveNote and drained by SavePendingNotes; both touch it only while holding
     * the lock on this.
     */
    Vector mPendingNotes;
    Vector mTrash;	// List of all Trash Notes
    /**
     * Aliases mNotes or mTrash rather than copying them, so changes to either list show up on the
     * next Layout.
     */
    Vector mDisplayNotes;
    /**
     * Rebuilt by UpdateComparator from mSortBy and mSortOrder; every insertSorted and sort call
     * uses it, so it must be set before notes are loaded.
     */
    Comparator mComparator;
    int mSortBy;
    int mSortOrder;
    
    //
    // Utility Classes
    //
    SettingsDB mSettings;
    private NotesSplashScreen mSplashScreen;
    
    /**
     * Record i is loaded with data store position i. If the store is missing, an empty one is
     * created and the method returns before laying out the window.
     */
    private final void RestoreFromDataStore() 
    {
	//
	// Load the notes from the data store, creating the store if it
	// doesn't exist yet.
	//
	final DataStore ds = DataStore.findDataStore(kStr_NotesDataStoreName);
	if ( ds == null ) {
	    System.err.println("Notes: couldn't find Notes datastore");
	    NoteRecord.mDataStore = DataStore.createDataStore(
		kStr_NotesDataStoreName,
		false,
		false);
	    return;
	} else {
	    NoteRecord.mDataStore = ds;
	}
	
	final int count = ds.getRecordCount();
	System.err.println("Notes: RestoreFromDataStore found " + 
	    count + " notes");
	for ( int i = 0; i < count; i++ ) {
	    // The loop index becomes the note's mIndex, which RemoveNoteFromDB and DiscardNoteByID
	    // later shift down as records are removed.
	    final NoteRecord note = new NoteRecord(i, ds.getRecordData(i));
	    if ( note.InTrash() ) {
		VectorUtils.insertSorted(mTrash, note, mComparator);
	    } else {
		VectorUtils.insertSorted(mNotes, note, mComparator);
	    }
	    // Each restored note is also registered with the object store, so the sync sees notes that
	    // were already on the device.
	    mObjectStore.addObject(note);
	}
	
	mNotesWindow.Layout(mDisplayNotes);
	updatePreviewScreen();
	return;
    }
    
    /**
     * Existence is checked before the SettingsDB constructor runs, so a freshly made DB is not
     * read and the sort fields keep their int default of 0, which is alphabetical A to Z.
     */
    private final void RestoreSettings() 
    {
	final boolean newDB;
	newDB = ( SettingsDB.findDB(kStr_NotesSettingsDBName) == false );
	mSettings = new SettingsDB(kStr_NotesSettingsDBName, true);
	if ( newDB == false ) readSettings();
	//
	// Get notified when the settings DB has been synced.
	//
	mSettings.setAutoSyncNotifyee(this);
	return;
    }
    
    private final void SaveSettings() 
    {
	mSettings.setIntValue(kStr_KeySortBy, mSortBy, false);
	mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, false);
	return;
    }
    
    private final void readSettings() 
    {
	// If the first key is missing, the exception skips the read of mSortOrder too; whatever values
	// the fields held before stay in place.
	try {
	    mSortBy = mSettings.getIntValue(kStr_KeySortBy);
	    mSortOrder = mSettings.getIntValue(kStr_KeySortOrder);
	} catch ( SettingsDBException e ) {
	    // nothing
	}
	return;
    }
    
    public void resume()
    {
	mSplashScreen.ClearSplashCache();
	return;
    }
    
    public void suspend()
    {
	// Saves the open note's edits before the preview is redrawn, so the preview reflects them.
	mNotesWindow.Save();
	updatePreviewScreen();
	return;
    }
    
    /**
     * Only the lowercased shortcut of that menu item is compared, so c must arrive lowercase to
     * match; in any other window the key goes to the superclass.
     */
    public boolean handleLauncherMenuShortcut(char c) 
    {
	//
	// If the shortcut of item 1 in menu 24 is pressed while the
	// Notes window is in front, create a new note.
	//
	Menu m = getResources().getMenu(24);
	MenuItem mi = m.getItemWithID(kCmd_Toggle);
	if ((c == Character.toLowerCase(mi.getShortcut())))
	{
	    Window w = WindowManager.getFrontWindow(this);
	    if (w instanceof NotesWindow) {
		sendEvent(new Event(this, kCmd_NewNote));
		return true;
	    }
	}
	
	return super.handleLauncherMenuShortcut(c);
    }
    
    public boolean receiveEvent(Event e) 
    {
	switch ( e.type ) {
	    
	// Reads the stored sort settings again; sort() then rebuilds the comparator from them before
	// sorting.
	case -23:
	    // Reread the settings
	    readSettings();
	    sort();
	    return true;
	    
	case kCmd_ResortNotes:
	    SortAndLayoutNotes();
	    return true;
	    
	case kCmd_Update:
	    // Starts the object store again with the same argument the constructor used.
	    mObjectStore.start(1);
	    return true;
	    
	case CMD_EDIT:
	{
	    return true;
	}
	
	// A data value of 1 asks for a resort after the save. Any exception from the cast or from
	// SaveNote is dropped, and the event still counts as handled.
	case kCmd_Save:
	    try {
		boolean resort = false;
		if ( (e.data == 1) )
		    resort = true;
		SaveNote((NoteRecord)e.argument, resort);
	    } catch ( Exception ex ) {
		// Swallow the exception
	    }
	    return true;
	    
	// Posted by SaveNote; a data value of 1 carries its resort request.
	case kCmd_SavePendingNotes:
	{
	    boolean resort = false;
	    if ( (e.data == 1) )
		resort = true;
	    SavePendingNotes(resort);
	    return true;
	}
	
	case kCmd_SetCategory:
	    // The category goes to the note selected in the window; SetNoteCategory returns early when
	    // nothing is selected.
	    SetNoteCategory(mNotesWindow.GetSelectedNote(), e.data);
	    mNotesWindow.Layout(mDisplayNotes);
	    return true;
	    
	//
	// Object store events. See event argument for details.
	//
	case -1001:
	    HandleObjectUpdate((NoteRecord)e.argument);
	    return true;
	case -1002:
	    HandleObjectUpdateAll((Vector)e.argument);
	    return true;
	case -1006:
	    HandleObjectAdd((NoteRecord)e.argument);
	    return true;
	case -1003:
	    HandleObjectDelete((NoteRecord)e.argument);
	    return true;
	case -1004:
	    HandleObjectDeleteAll();
	    return true;
	case -1007:
	    HandleObjectSetTrash((NoteRecord)e.argument, e.data);
	    return true;
	case -1000:
	    HandleObjectVersionPref(e.data);
	    return true;
	    
	case kCmd_NewNote:
	    NewNote();
	    return true;
	    
	case kCmd_EmptyTrashAndCreateNew:
	    // Emptying the trash first lowers the total that CheckNoteLimit counts inside NewNote.
	    EmptyTrash();
	    NewNote();
	    return true;
	    
	case kCmd_Retrieve:
	{
	    NoteRecord theNote = mNotesWindow.GetSelectedNote();
	    if ( theNote != null ) {
		RetrieveNote(theNote);
	    }
	    return true;
	}
	    
	case kCmd_Discard:
	    HandleDiscard();
	    return true;
	    
	//
	// Sort commands
	//
	case kEvent_SortAlphaAZ:
	    setSort(kSortBy_Alpha, kSortOrder_AtoZ);
	    return true;
	case kEvent_SortAlphaZA:
	    setSort(kSortBy_Alpha, kSortOrder_ZtoA);
	    return true;
	case kEvent_SortModificationNewerTop:
	    setSort(kSortBy_ModDate, kSortOrder_NewToOld);
	    return true;
	case kEvent_SortModificationNewerBottom:
	    setSort(kSortBy_ModDate, kSortOrder_OldToNew);
	    return true;
	case kEvent_SortCreationNewerTop:
	    setSort(kSortBy_Creation, kSortOrder_NewToOld);
	    return true;
	case kEvent_SortCreationNewerBottom:
	    setSort(kSortBy_Creation, kSortOrder_OldToNew);
	    return true;
	
	//
	// Window manager commands
	//
	case kCmd_CloseAll:
	    mNotesWindow.CloseAll();
	    return true;
	case kCmd_OpenAll:
	    mNotesWindow.OpenAll();
	    return true;
	
	// kCmd_EmptyTrash only shows the confirmation alert; the trash is emptied when
	// kCmd_EmptyTrashConfirmed arrives.
	case kCmd_EmptyTrashConfirmed:
	    EmptyTrash();
	    return true;
	case kCmd_EmptyTrash:
	    WarnEmptyTrash();
	    return true;
	
	case kCmd_ShowCategory:
	    // ShowCategory does nothing if the window already shows this category.
	    ShowCategory(kCat_All);
	    return true;
	
	case kCmd_ShowTrash:
	    ShowTrash();
	    return true;
	
	case kCmd_MailNoteItem:
	    HandleMail();
	    return true;
	
	}
	return super.receiveEvent(e);
    }
    
    /**
     * Caps the version the peer offers: 3 becomes APP_PROTOCOL_VERSION (1), while 0 or 1 are kept
     * as given.
     */
    void HandleObjectVersionPref(int inVersion) 
    {
	//
	// Right now, we only support APP_PROTOCOL_VERSION. For any other
	// version number, back down to the highest version we know about
	//
	if ( inVersion > APP_PROTOCOL_VERSION )
	    mProtocolVersion = APP_PROTOCOL_VERSION;
	else
	    mProtocolVersion = inVersion;
	return;
    }
    
    /**
     * Adds an incoming note to the data store and to the list its trash flag selects, keeping that
     * list sorted.
     */
    void HandleObjectAdd(NoteRecord inNote) 
    {
	//
	// Put the Note record in the DataStore
	//
	inNote.AddToDataStore();
	
	//
	// Insert the Notes at the appropriate place (either Normal or Trash)
	//
	if ( inNote.InTrash() ) {
	    VectorUtils.insertSorted(mTrash, inNote, mComparator);
	} else {
	    VectorUtils.insertSorted(mNotes, inNote, mComparator);
	}
	
	//
	// Refresh the window
	//
	mNotesWindow.Layout(mDisplayNotes);
	updatePreviewScreen();
	return;
    }
    
    /**
     * Replaces the stored copy with the same UID by the incoming record rather than changing the
     * old object. If the UID is in neither list, inNote is not inserted and only the window is
     * laid out again.
     */
    void HandleObjectUpdate(NoteRecord inNote) 
    {
	NoteRecord oldNote = null;
	int index;
	final int theUID = inNote.mUID;
	
	//
	// If the currently open note has outstanding edits, don't wipe
	// them out!
	//
	final NoteView noteView = mNotesWindow.GetSelectedNoteView();
	// The selected view is refreshed only when it has no unsaved edits, so local typing is not
	// overwritten.
	if ( null != noteView && !noteView.HasChanged() )
	    noteView.UpdateDisplay();
	
	index = FindNoteByID(mNotes, theUID);
	if ( -1 == index ) {
	    //
	    // Check Trash for the note.
	    //
	    index = FindNoteByID(mTrash, theUID);
	    if ( index != -1 ) {
		oldNote = (NoteRecord) mTrash.elementAt(index);
		mTrash.removeElementAt(index);
	    }
	} else {
	    oldNote = (NoteRecord) mNotes.elementAt(index);
	    mNotes.removeElementAt(index);
	}
	
	if ( null != oldNote ) {
	    //
	    // Cache the DataStore attributes in the updated note
	    //
	    inNote.DeviceLastMod(inNote.mDeviceLastMod);
	    inNote.ServiceLastMod(inNote.mServiceLastMod);
	    
	    //
	    // Insert the Notes at the appropriate place (either Normal or Trash)
	    //
	    if ( inNote.InTrash() ) {
		VectorUtils.insertSorted(mTrash, inNote, mComparator);
	    } else {
		VectorUtils.insertSorted(mNotes, inNote, mComparator);
	    }
	}
	
	//
	// Redraw the entire window in case the note's size changed
	//
	mNotesWindow.Layout(mDisplayNotes);
	updatePreviewScreen();
	return;
    }
    
    /**
     * Replaces everything. The lists, the window and all store records are cleared, then each
     * incoming note is re-added in vector order, so its store position follows that order.
     */
    void HandleObjectUpdateAll(Vector inNotes) 
    {
	NoteRecord note;
	int count;
	
	mNotes.removeAllElements();
	mTrash.removeAllElements();
	mNotesWindow.RemoveAllNotes();
	
	NoteRecord.mDataStore.removeAllRecords();
	count = inNotes.size();
	for ( int i = 0; i < count; i++ ) {
	    note = (NoteRecord) inNotes.elementAt(i);
	    note.AddToDataStore();
	    if ( note.InTrash() ) {
		VectorUtils.insertSorted(mTrash, note, mComparator);
	    } else {
		VectorUtils.insertSorted(mNotes, note, mComparator);
	    }
	}
	mNotesWindow.Layout(mDisplayNotes);
	updatePreviewScreen();
	return;
    }
    
    /**
     * The view is looked up before DiscardNoteByID takes the note out of the lists and the store.
     */
    void HandleObjectDelete(NoteRecord inNote) 
    {
	final NoteView view = mNotesWindow.GetNoteView(inNote);
	DiscardNoteByID(inNote.mUID);
	//
	// Remove this note's view from the window, if it has one.
	//
	if ( null != view ) {
	    mNotesWindow.DiscardNoteView(view);
	}
	updatePreviewScreen();
	return;
    }
    
    /**
     * Clears both lists, every store record and every view, then forces a redraw.
     */
    void HandleObjectDeleteAll() 
    {
	mNotes.removeAllElements();
	mTrash.removeAllElements();
	NoteRecord.mDataStore.removeAllRecords();
	mNotesWindow.RemoveAllNotes();
	mNotesWindow.invalidate();
	updatePreviewScreen();
	return;
    }
    
    /**
     * A data value of 1 trashes the note and any other value restores it. The note leaves
     * whichever list held it and is re-inserted into the list its new flag selects; if the UID is
     * found in neither list, only the preview is updated.
     */
    void HandleObjectSetTrash(NoteRecord inNote, int inTrash) 
    {
	NoteRecord theNote = null;
	NoteView theView;
	int index;
	final int uid = inNote.mUID;
	
	//
	// Find the note and take it out of its list
	//
	index = FindNoteByID(mNotes, uid);
	if ( -1 == index ) {
	    //
	    // Check Trash for the note.
	    //
	    index = FindNoteByID(mTrash, uid);
	    if ( index != -1 ) {
		theNote = (NoteRecord) mTrash.elementAt(index);
		mTrash.removeElementAt(index);
	    }
	} else {
	    theNote = (NoteRecord) mNotes.elementAt(index);
	    mNotes.removeElementAt(index);
	}
	
	if ( null != theNote ) {
	    //
	    // Actually flip the InTrash bit
	    //
	    boolean flag = false;
	    if ( inTrash == 1 ) flag = true;
	    // The trash flag is set on theNote, and its flag decides which list it is reinserted
	    // into.
	    theNote.InTrash(flag);
	    
	    //
	    // Cache the DataStore attributes in the updated note
	    //
	    inNote.DeviceLastMod(inNote.mDeviceLastMod);
	    inNote.ServiceLastMod(inNote.mServiceLastMod);
	    
	    //
	    // Insert the Notes at the appropriate place (either Normal or Trash)
	    //
	    if ( theNote.InTrash() ) {
		VectorUtils.insertSorted(mTrash, theNote, mComparator);
	    } else {
		VectorUtils.insertSorted(mNotes, theNote, mComparator);
	    }
	    
	    //
	    // Make the note currently in view read-only.
	    //
	    theView = mNotesWindow.GetSelectedNoteView();
	    if ( null != theView ) {
		theView.IsEditable(false);
	    }
	    mNotesWindow.Layout(mDisplayNotes);
	}
	updatePreviewScreen();
	return;
    }
    
    /**
     * A new note counts toward the limit, takes the window's current category unless that is All
     * or Trash, and is put at index 0 whatever the sort order, until the next sort moves it.
     */
    final void NewNote() 
    {
	if ( CheckNoteLimit() == false )
	    return;
	
	final NoteRecord newNote = new NoteRecord();
	final int theCategory = mNotesWindow.mCategory;
	if ( (kCat_All != theCategory) &&
	         !(kCat_Trash == theCategory) ) {
	    newNote.Category(theCategory);
	}
	newNote.AddToDataStore();
	
	//
	// New notes go to the front of the list
	//
	mNotes.insertElementAt(newNote, 0);
	mNotesWindow.AddNote(newNote, mDisplayNotes);
	mNotesWindow.Open(newNote);
	
	return;
    }
    
    /**
     * Example: 45 notes and 5 trashed make a total of 50, which picks string 17; the line is
     * string 19 because noteCount is under 50, and control 1 stays visible. With 50 notes and 5
     * trashed, the total of 55 picks string 16, the line is string 18, and control 1 is hidden.
     */
    boolean CheckNoteLimit() 
    {
	final int noteCount = mNotes.size();
	final int trashCount = mTrash.size();
	final int total = noteCount + trashCount;
	
	if ( total < kLimit_NoteCount ) return true;
	else {
	    final String format;
	    if ( total == kLimit_NoteCount ) {
		format = getString(17);
	    } else {
		format = getString(16);
	    }
	    final String line2;
	    if ( noteCount < kLimit_NoteCount ) {
		line2 = getString(19);
	    } else {
		line2 = getString(18);
	    }
	    final String message = StringFormat.withFormat(format,
		Integer.toString(kLimit_NoteCount),
		line2);
	    final AlertWindow alert = getAlert(20,
		this);
	    alert.setMessage(message);
	    //
	    // When the limit is reached by notes outside the Trash,
	    // hide control 1.
	    //
	    if ( noteCount >= kLimit_NoteCount ) {
		alert.hideControlWithID(1);
	    }
	    alert.show();
	    return false;
	}
	
    }
    
    void HandleDiscard() 
    {
	// Pending edits are saved before the selected note moves to the trash.
	mNotesWindow.Save();
	final NoteRecord note = mNotesWindow.GetSelectedNote();
	if ( note != null ) {
	    Meta.play(1879048283);
	    TrashNote(note);
	}
	return;
    }
    
    /**
     * The choice is saved to settings before re-sorting, so it survives a restart.
     */
    void setSort(int inType, int inOrder) 
    {
	mSortBy = inType;
	mSortOrder = inOrder;
	SaveSettings();
	sort();
	return;
    }
    
    /**
     * Unlike SortAndLayoutNotes, this rebuilds the comparator first and rebuilds the action menu
     * afterwards.
     */
    private final void sort() 
    {
	UpdateComparator();
	Collections.sort(mNotes, mComparator);
	Collections.sort(mTrash, mComparator);
	mNotesWindow.Layout(mDisplayNotes);
	mNotesWindow.BuildActionMenu();
	return;
    }
    
    /**
     * Sends the selected note's body to the Email app with subject string 10. With no selection,
     * note.Body() throws a NullPointerException, which is caught, so nothing is sent.
     */
    void HandleMail() 
    {
	try {
	    final NoteRecord note = mNotesWindow.GetSelectedNote();
	    final IPCMessage message = new IPCMessage();
	    message.addItem("action", "send");
	    message.addItem("subject", getString(10));
	    message.addItem("body", note.Body());
	    Registrar.sendMessage("Email", message, null);
	} catch ( NullPointerException e ) {
	    // do nothing
	}
	return;
    }
    
    /**
     * A mSortBy outside the three known types leaves mComparator as it was.
     */
    void UpdateComparator() 
    {
	switch ( mSortBy ) {
	case kSortBy_Alpha:
	    mComparator = new NoteAlphaComparator(mSortOrder);
	    break;
	case kSortBy_ModDate:
	    mComparator = new NoteModDateComparator(mSortOrder);
	    break;
	case kSortBy_Creation:
	    mComparator = new NoteCreationComparator(mSortOrder);
	    break;
	default:
	}
	return;
    }
    
    /**
     * Switches the display to mNotes for the given category and resets the window title; a
     * category the window already shows is ignored.
     */
    final void ShowCategory(int inCategory) 
    {
	if ( inCategory != mNotesWindow.mCategory ) {
	    mDisplayNotes = mNotes;
	    mNotesWindow.SetCategory(inCategory);
	    mNotesWindow.Layout(mDisplayNotes);
	    mNotesWindow.setTitle(mNotesWindow.getTitle());
	}
	return;
    }
    
    /**
     * Always re-lays out, even if the trash is already on show, and titles the window with string
     * 11.
     */
    final void ShowTrash() 
    {
	mDisplayNotes = mTrash;
	mNotesWindow.SetCategory(kCat_Trash);
	mNotesWindow.Layout(mDisplayNotes);
	mNotesWindow.setTitle(getString(11));
	return;
    }
    
    static int GetTotalNoteCount() 
    {
	return mMe.mNotes.size() + mMe.mTrash.size();
    }
    
    /**
     * Touches the note and queues a save that asks for a resort, since the category change can
     * move the note.
     */
    final void SetNoteCategory(NoteRecord inNote, int inCategory) 
    {
	if ( null == inNote ) {
	    return;
	}
	
	inNote.Category(inCategory);
	inNote.Touch();
	SaveNote(inNote, true);
	
	return;
    }
    
    /**
     * The sound plays even when the trash is empty. Each trashed note's record is removed with
     * index fix-up, and the object store is told before mTrash is cleared, because removeObjects
     * needs the list.
     */
    final void EmptyTrash() 
    {
	final int count = mTrash.size();
	Meta.play(1879048284);
	if ( count > 0 ) {
	    
	    //
	    // Remove the Trashed Notes from the data store and update the
	    // position index of the remaining records.
	    //
	    for ( int i = 0; i < count; i++ ) {
		RemoveNoteFromDB((NoteRecord)mTrash.elementAt(i));
	    }
	    
	    //
	    // Tell the ObjectStore that the trashed notes are gone.
	    //
	    mObjectStore.removeObjects(mTrash);
	    
	    mTrash.removeAllElements();
	    mNotesWindow.EmptyTrash();
	    mNotesWindow.invalidate();
	}
	return;
    }
    
    final void WarnEmptyTrash() 
    {
	showAlert(21, this);
	return;
    }
    
    /**
     * Keeps the mIndex values matching store positions. Example: a record at index 2 is removed,
     * so notes with index 3 and 4 become 2 and 3. A note still in a list with index 2 itself also
     * drops by one.
     */
    final void RemoveNoteFromDB(NoteRecord inNote) 
    {
	int oldIndex;
	NoteRecord o;
	int i, count;
	
	oldIndex = inNote.mIndex;
	inNote.RemoveFromDataStore();
	
	//
	// Reset all the mIndex values in notes whose index was greater
	// than the one just removed.
	//
	count = mNotes.size();
	for ( i = 0; i < count; i++ ) {
	    o = (NoteRecord)mNotes.elementAt(i);
	    if ( o.mIndex >= oldIndex ) {
		o.mIndex--;
	    }
	}
	count = mTrash.size();
	for ( i = 0; i < count; i++ ) {
	    o = (NoteRecord)mTrash.elementAt(i);
	    if ( o.mIndex >= oldIndex ) {
		o.mIndex--;
	    }
	}
	return;
    }
    
    /**
     * Hands a network event to the object store.
     */
    public void networkEvent(Object s) 
    {
	// Passes the event straight to the object store, which posts the object events that
	// receiveEvent handles.
	mObjectStore.handleNetworkEvent(s);
    }
    
    /**
     * Combines repeated saves: a note already pending is neither queued again nor given another
     * event, so the resort flag of a repeated call for that note is dropped.
     */
    void SaveNote(NoteRecord inNote, boolean resort) 
    {
	synchronized ( this ) {
	    if ( !inNote.IsPendingSave() ) {
		inNote.IsPendingSave(true);
		mPendingNotes.addElement(inNote);
		sendEvent(new Event(kCmd_SavePendingNotes, 0, (resort)? 1 : 0, null));
	    }
	}
	return;
    }
    
    /**
     * Clears each note's pending flag so a later SaveNote can queue it again. A note the object
     * store does not yet know is added, and any other note is updated.
     */
    final void SavePendingNotes(boolean resort) 
    {
	synchronized ( this ) {
	    //
	    // Saving is done by having the object store add or update
	    // each pending note.
	    //
	    int i, count, index;
	    NoteRecord note;
	    
	    count = mPendingNotes.size();
	    for ( i = count - 1; i >= 0; i-- ) {
		note = (NoteRecord) mPendingNotes.elementAt(i);
		note.IsPendingSave(false);
		
		//
		// Update the object store 
		//
		index = mObjectStore.findObjectByID(note.mUID);
		if ( index == -1 ) {
		    mObjectStore.addAndUpdateObject(note);
		} else {
		    mObjectStore.updateObject(note);
		}
	    }
	    mPendingNotes.removeAllElements();
	    if ( resort ) {
		SortAndLayoutNotes();
	    }
	updatePreviewScreen();
	}
	return;
    }
    
    /**
     * Uses the current comparator unchanged and does not rebuild the action menu.
     */
    final void SortAndLayoutNotes() 
    {
	//
	// Re-sort both lists and lay out the window again.
	//
	Collections.sort(mNotes, mComparator);
	Collections.sort(mTrash, mComparator);
	mNotesWindow.Layout(mDisplayNotes);
	return;
    }
    
    /**
     * Result: 0 for an empty display, 1 when every note is closed, 2 when every note is open, 3
     * for a mix.
     */
    final int getOpenState() 
    {
	NoteRecord theNote;
	int state = 0;
	final int count = mDisplayNotes.size();
	for ( int i = 0; i < count; i++ ) {
	    theNote = (NoteRecord) mDisplayNotes.elementAt(i);
	    if ( theNote.IsOpen() ) {
		state |= kState_Open;
	    } else {
		state |= kState_Closed;
	    }
	}
	return state;
    }
    
    /**
     * The note is removed from the trash by identity and marked modified. The object store hears
     * about it only if the note has been confirmed; otherwise the change stays local until the
     * note is saved.
     */
    final void RetrieveNote(NoteRecord inNote) 
    {
	VectorUtils.eqRemoveElement(mTrash, inNote);
	inNote.touchDeviceMod();
	inNote.InTrash(false);
	
	//
	// If the note has been confirmed, tell the ObjectStore that it
	// was retrieved from the Trash.
	//
	if ( inNote.isConfirmed() ) {
	    mObjectStore.retrieveFromTrash(inNote);
	}
	
	//
	// Reinsert the Note in the normal Notes
	//
	VectorUtils.insertSorted(mNotes, inNote, mComparator);
	
	//
	// If the note was disabled, make it active
	//
	final NoteView theView = mNotesWindow.GetNoteView(inNote);
	if ( null != theView ) {
	    theView.IsEditable(true);
	}
	
	//
	// Layout the entire window from scratch.
	//
	mNotesWindow.Layout(mDisplayNotes);
	
	return;
    }
    
    /**
     * Searches by identity, not UID; a note that is not in mNotes, such as one already trashed, is
     * ignored.
     */
    final void TrashNote(NoteRecord inNote) 
    {
	final int noteCount = mNotes.size();
	NoteRecord theNote;
	
	for ( int i = 0; i < noteCount; i++ ) {
	    theNote = (NoteRecord) mNotes.elementAt(i);
	    if ( theNote == inNote ) {
		TrashNoteAt(i);
		break;
	    }
	}
	return;
    }
    
    /**
     * The note is moved into the sorted trash and marked modified and trashed; the object store
     * hears about it only if the note has been confirmed.
     */
    final void TrashNoteAt(int inIndex) 
    {
	final NoteRecord theNote =
	    (NoteRecord) mNotes.elementAt(inIndex);
	final NoteView theView;
	
	mNotes.removeElementAt(inIndex);
	VectorUtils.insertSorted(mTrash, theNote, mComparator);
	theNote.touchDeviceMod();
	theNote.InTrash(true);
	if ( theNote.isConfirmed() ) {
	    mObjectStore.moveToTrash(theNote);
	}
	
	//
	// If the note currently in View was just trashed, reflect this
	// in the note view object.
	//
	theView = mNotesWindow.GetSelectedNoteView();
	theView.IsEditable(false);
	mNotesWindow.Layout(mDisplayNotes);
	
	return;
    }
    
    final void DiscardNoteByID(int inNoteID) 
    {
	// Removes the note from the first list that holds the UID and does nothing if neither list
	// does.
	int noteIndex, count, i;
	NoteRecord note = null;
	
	// As in RemoveNoteFromDB, the cut-off here is the note's data store index mIndex, not its
	// position in mNotes or mTrash.
	noteIndex = FindNoteByID(mNotes, inNoteID);
	if ( noteIndex != -1 ) {
	    note = (NoteRecord) mNotes.elementAt(noteIndex);
	    mNotes.removeElementAt(noteIndex);
	} else {
	    //
	    // If the note wasn't found in the mNotes, check mTrash
	    //
	    noteIndex = FindNoteByID(mTrash, inNoteID);
	    if ( noteIndex != -1 ) {
		note = (NoteRecord) mTrash.elementAt(noteIndex);
		mTrash.removeElementAt(noteIndex);
	    }
	}
	
	if ( note != null ) {
	    final int oldIndex = note.mIndex;
	    note.RemoveFromDataStore();
	    
	    //
	    // Reset all the mIndex values in notes whose index was greater
	    // than the one just removed.
	    //
	    count = mNotes.size();
	    for ( i = 0; i < count; i++ ) {
		note = (NoteRecord)mNotes.elementAt(i);
		if ( note.mIndex >= oldIndex ) {
		    note.mIndex--;
		}
	    }
	    
	    count = mTrash.size();
	    for ( i = 0; i < count; i++ ) {
		note = (NoteRecord)mTrash.elementAt(i);
		if ( note.mIndex >= oldIndex ) {
		    note.mIndex--;
		}
	    }
	}
	
	return;
    }
    
    /**
     * Linear scan that returns the position of the first note with this UID, or -1 when there is
     * none; the handlers above branch on that -1.
     */
    final int FindNoteByID(Vector inNotes, int inNoteID) 
    {
	NoteRecord theNote;
	final int n = inNotes.size();
	for ( int i = 0; i < n; i++ ) {
	    theNote = (NoteRecord) inNotes.elementAt(i);
	    if ( theNote.mUID == inNoteID ) {
		return i;
	    }
	}
	return -1;
    }
    
    public void renderSplashScreen(View inView, Pen inPen)
    {
	mSplashScreen.paint(inView, inPen);
    }
    
    /**
     * Diagnostic only: it logs count mismatches between the lists and the store, and field
     * mismatches per note, without changing anything.
     */
    void ValidateNotes() 
    {
	DataStore store = NoteRecord.mDataStore;
	
	System.err.println("Validating Notes DataStore");
	if ( GetTotalNoteCount() != store.getRecordCount() ) {
	    System.err.println("ValidateNotes: note counts don't match! (" +
		GetTotalNoteCount() + " != " + store.getRecordCount() + ')');
	}
	
	ValidateNotes(mNotes, store);
	ValidateNotes(mTrash, store);
    }
    
    /**
     * Compares each note's cached fields with what its accessors return and logs any pair that
     * differs.
     */
    void ValidateNotes(Vector inNotes, DataStore inStore) 
    {
	final int count = inNotes.size();
	
	for ( int i = 0; i < count; i++ ) {
	    final NoteRecord note = (NoteRecord) inNotes.elementAt(i);
	    final int uid = note.UID();
	    final int dlm = note.DeviceLastMod();
	    final int slm = note.ServiceLastMod();
	    
	    System.err.println(" Note mUID=" + note.mUID +
		                "    UID()=" + uid +
		                "    mDLM=" + note.mDeviceLastMod +
		                "    DLM()=" + dlm +
		                "    mSLM=" + note.mServiceLastMod +
		                "    SLM()=" + slm);
	    if ( note.mUID != uid ) {
		System.err.println("Note #" + i + " UIDs don't match!");
	    }
	    if ( note.mDeviceLastMod != dlm ) {
		System.err.println("Note #" + i + " DLMs don't match!");
	    }
	    if ( note.mServiceLastMod != slm ) {
		System.err.println("Note #" + i + " SLMs don't match!");
	    }
	}
	
    }
    
    void Dump() 
    {
	// With no selection, the null note throws inside the try, and that exception and any other are
	// ignored.
	NoteRecord note = mNotesWindow.GetSelectedNote();
	try {
	    System.err.println("Notes: dumping note (" + note.mUID + ')');
	    note.mRecord.dump("i*");
	} catch ( Exception e ) {
	}
    }
    
    /**
     * Returns the live list, not a copy, so callers see and make changes in place.
     */
    Vector getNotes() 
    {
	return mNotes;
    }
    
    static Class noteRecordClass;
    static Class notesTransactionClass;
    
    /**
     * The names passed in are array type names, so with keepArray false the component type is
     * returned, for example NoteRecord for "[Lapps.notes.NoteRecord;". A lookup failure is
     * rethrown as NoClassDefFoundError with the same message.
     */
    static Class classForName(String s, boolean keepArray) 
    {
	try {
	    Class c = Class.forName(s);
	    if ( !keepArray )
		c = c.getComponentType();
	    return c;
	} catch ( ClassNotFoundException e ) {
	    String message = e.getMessage();
	    throw new NoClassDefFoundError(message);
	}
    }
    
    /**
     * Order matters here. The vectors and the window must exist before RestoreFromDataStore, which
     * fills the vectors and calls Layout; settings and the comparator must come before it because
     * it inserts in sorted order; the network class registrations come before the object store
     * starts.
     */
    public Notes() 
    {
	super();
	
	//
	// Get globals
	//
	
	mMe = this;
	
	mIcon_Small = getBitmap(-1005);
	
	kBitmap_WhiteCornerOpen = getBitmap(1);
	kBitmap_WhiteCornerClosed = getBitmap(2);
	kBitmap_GrayCornerOpen = getBitmap(3);
	kBitmap_GrayCornerClosed = getBitmap(4);
	kBitmap_FoldUnderGray = getBitmap(5);
	kBitmap_FoldUnderWhite = getBitmap(6);
	
	//
	// Set up the member data
	//
	mNotes = new Vector();
	mPendingNotes = new Vector();
	mTrash = new Vector();
	mObjectStore = new SyncObjectStore(1,
	    this,
	    new NotesTransaction());
	mObjectStore.debugAppName("Notes");
	mDisplayNotes = mNotes;
	
	mNotesWindow = new NotesWindow();
	
	// The class found is cached in a static, so later constructions skip the lookup.
	Class recordClass = noteRecordClass;
	if ( recordClass == null ) {
	    recordClass = classForName("[Lapps.notes.NoteRecord;", false);
	    noteRecordClass = recordClass;
	}
	NetworkObject.registerClassID(
	    33,
	    recordClass);
	
	Class transactionClass = notesTransactionClass;
	if ( transactionClass == null ) {
	    transactionClass = classForName("[Lapps.notes.NotesTransaction;", false);
	    notesTransactionClass = transactionClass;
	}
	NetworkObject.registerHandler(
	    32,
	    this,
	    this,
	    transactionClass);
	
	
	// Settings first, so that UpdateComparator builds the comparator for the stored sort.
	RestoreSettings();
	UpdateComparator();
	RestoreFromDataStore();
	mNotesWindow.BuildActionMenu();
	
	//
	// Start syncing through the object store
	//
	mObjectStore.start(1);
	
	mSplashScreen = NotesSplashScreen.create();
	updatePreviewScreen();
	
	NotesServices.register();
	mNotesWindow.show();
	
	return;
    }
}
