/*
 * Hosts the category editor and the label editor; each one is a fixed list plus a custom list
 * registered with this window as listener. Editor events come back through receiveEvent as new,
 * edit or delete actions. Each action updates the shared vectors in Contacts, updates the custom
 * list, and passes the change on through the Contacts Send calls. UpdateDisplay rebuilds the lists
 * for whichever editor field is non-null, checking the category editor first. hide closes any open
 * editor and clears Contacts.mMe.mPrefsWindow.
 */
package apps.contacts;

import danger.app.Application;
import danger.app.Event;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;

import java.util.Vector;

//
// *** PrefsWindow ***
//
public class PrefsWindow	extends ScreenWindow	
	implements Resources, ContactCommands
{
	CategoryEditor			mCategoryEditor;
	CategoryEditor			mLabelEditor;
	
	CategoryListView		mStaticList;
	CategoryListView		mCustomList;

	/**
	 * Row indices in mStaticList; they must match the order of the addItem calls in
	 * OpenCategoryEditor.
	 */
	static final int		kItemIndex_All = 0;
	static final int		kItemIndex_Unfiled = 1;
	static final int		kItemIndex_Trash = 2;
		
	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{	
		switch (inWhichWidget)
		{
			case -3:
				hide();
				Contacts.mMe.mPrefsWindow = null;

				return true;
			
			default:
				break;
		}

		return super.eventWidgetUp(inWhichWidget, event);
	}
		
	public boolean receiveEvent(Event e)
	{
		// Argument types depend on the event: new events carry the typed name, edit events carry
		// {IDString, new name}, and delete events carry the IDString.
		switch (e.type)
		{
			case kEvent_NewCategory:
				NewCategory((String)e.argument);
				return true;

			case kEvent_EditCategory:
				EditCategory((Object[])e.argument);
				return true;

			case kEvent_DeleteCategory:
				DeleteCategory((IDString)e.argument);
				return true;

			case kEvent_NewLabel:
				NewLabel((String)e.argument);
				return true;

			case kEvent_EditLabel:
				EditLabel((Object[])e.argument);
				return true;

			case kEvent_DeleteLabel:
				DeleteLabel((IDString)e.argument);
				return true;

			default:
				break;
		}
		
		return super.receiveEvent(e);
	}

	void OpenCategoryEditor()
	{
		mStaticList = new CategoryListView();
		
		mStaticList.autoResize(true);
		mStaticList.setFont(Contacts.mBoldFont);
		mStaticList.mTranslationMap = TranslationMap.sCategories;
		
		mStaticList.addItem(Contacts.kStrAll, 0, 0, null);
		mStaticList.addItem(Contacts.kStrUnfiled, 0, 0, null);
		mStaticList.addItem(Contacts.kStrTrash, 0, 0, null);

		mCustomList = new CategoryListView();
		mCustomList.autoResize(true);
		mCustomList.setFont(Contacts.mBoldFont);
		mCustomList.mTranslationMap = TranslationMap.sCategories;
		
		// Marks the category entry in the settings menu as the current screen.
		adjustSettingsMenu(1);

		CategoryEditor		editor = new CategoryEditor(
			Contacts.GetAppString(87),
			Contacts.GetAppString(88),
			Contacts.GetAppString(38),
			Contacts.GetAppString(40),
			Contacts.mIcon_Small, Contacts.getSettingsMenu(), this);

		// Matches GetNextItemID, which hands out IDs 1 to 10 only.
		editor.setMaxCustomItems(10);
		editor.setItemInputFilter(TextInputFilter.newLengthFilter(32));
		editor.setHeaderView(new CategoryEditorHeader(Contacts.GetAppString(87), Contacts.GetAppString(89)));
		editor.setStaticList(mStaticList);
		editor.setCustomList(mCustomList);
		editor.setListener(this);
		// These three event types come back to this window's receiveEvent.
		editor.setEvents(kEvent_NewCategory, kEvent_EditCategory, kEvent_DeleteCategory);

		mCategoryEditor = editor;
		mCategoryEditor.show();

		// Must run after mCategoryEditor is set, because UpdateDisplay chooses what to rebuild by
		// checking that field.
		UpdateDisplay();
	}
	
	/**
	 * Resets every settings menu item to enabled and unmarked, then disables and marks the item
	 * for the open editor, so the current screen can't be picked again.
	 */
	private final void adjustSettingsMenu(int inSelectedItemID)
	{
		Menu		settingsMenu = Contacts.getSettingsMenu();
		int			numItems = settingsMenu.itemCount();
		
		for (int index = 0; index < numItems; index++)
		{
			MenuItem		item = settingsMenu.getItem(index);
			
			item.enable();
			item.unmark();
		}
		
		MenuItem		item = settingsMenu.getItemWithID(inSelectedItemID);
		item.disable();
		item.mark();
	}
	
	void UpdateDisplay()
	{
		int	i, n;

		if (mCategoryEditor != null)
		{
			// counts[0] is the unfiled count, and counts[i + 1] belongs to the i-th entry of
			// GetCategories, so both must use the same order. For example, categories [A, B] with
			// counts [3, 5, 2] show Unfiled 3, A 5 and B 2.
			int[] counts = Contacts.GetCategoryCounts();
			
			mStaticList.setItem(kItemIndex_All, Contacts.kStrAll, 0, Contacts.getContactCount(), null);
			mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled, 0, counts[0], null);
			mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash, 0, Contacts.getTrashContactCount(), null);
			
			mCustomList.removeAllItems();
			Vector items = Contacts.GetCategories();
			for (i = 0, n = items.size(); i < n; i++)
			{
				IDString id = (IDString)items.elementAt(i);
				
				mCustomList.addItem(TranslationMap.getTranslation(TranslationMap.sCategories, id.mString), 0, counts[i + 1], id);
			}
		}
		else if (mLabelEditor != null)
		{
			// Label rows pass -1 as their count, as NewLabel does.
			mCustomList.removeAllItems();
			Vector items = Contacts.GetLabels();
			for (i = 0, n = items.size(); i < n; i++)
			{
				IDString id = (IDString)items.elementAt(i);
				mCustomList.addItem(TranslationMap.getTranslation(TranslationMap.sLabels, id.mString), 0, -1, id);
			}
		}
		invalidate();
	}

	/**
	 * Refreshes only the three fixed rows and leaves the custom list as it is.
	 */
	void UpdateCategoryCounts()
	{
		int[] counts = Contacts.GetCategoryCounts();
		
		mStaticList.setItem(kItemIndex_All, Contacts.kStrAll, 0, Contacts.getContactCount(), null);
		mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled, 0, counts[0], null);
		mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash, 0, Contacts.getTrashContactCount(), null);
	}
	
	void OpenLabelEditor()
	{
		// The label editor's fixed list stays empty; only its translation map is set.
		mStaticList = new CategoryListView();

		mStaticList.mTranslationMap = TranslationMap.sLabels;

		mCustomList = new CategoryListView();
		mCustomList.autoResize(true);
		mCustomList.setFont(Contacts.mBoldFont);
		mCustomList.mTranslationMap = TranslationMap.sLabels;
		
		adjustSettingsMenu(2);
		
		CategoryEditor		editor = new CategoryEditor(
			Contacts.GetAppString(90), 
			Contacts.GetAppString(91),
			Contacts.GetAppString(39),
			Contacts.GetAppString(41),
			Contacts.mIcon_Small, Contacts.getSettingsMenu(), this);

		editor.setMaxCustomItems(10);
		// Label names are limited to 12 characters, against 32 for category names.
		editor.setItemInputFilter(TextInputFilter.newLengthFilter(12));
		editor.setHeaderView(new CategoryEditorHeader(Contacts.GetAppString(90), null));
		editor.setStaticList(mStaticList);
		editor.setCustomList(mCustomList);
		editor.setListener(this);
		editor.setEvents(kEvent_NewLabel, kEvent_EditLabel, kEvent_DeleteLabel);

		mLabelEditor = editor;
		mLabelEditor.show();

		UpdateDisplay();
	}
		
	void NewCategory(String inCategoryName)
	{
		IDString	newCat;
		int			newID;
	
		// Reserved names show an alert with the name and change nothing.
		if (TranslationMap.isReserved(TranslationMap.sCategories, inCategoryName))
		{
			AlertWindow	aw = Application.getCurrentApp().getResources().getAlert(64, null);
			aw.setMessageFormatText(inCategoryName);
			aw.show();
			return;
		}
		
		newID = GetNextItemID(Contacts.mMe.mCategories);
		// When all ten IDs are taken, the request is dropped without a message to the user.
		if (newID == -1) return;
		
		// The vector stores the untranslated key, while the list row shows the name as typed.
		String		untrans = TranslationMap.getUntranslated(TranslationMap.sCategories, inCategoryName);
		newCat = new IDString(newID, untrans);
	
		Contacts.mMe.mCategories.addElement(newCat);
		mCustomList.addItem(inCategoryName, 0, 0, newCat);
	
		Contacts.SendCreateCategory(newCat);
	}

	void EditCategory(Object[] inArgs)
	{
		IDString id = (IDString)inArgs[0];
		String newName = (String)inArgs[1];
		String newNameKey = TranslationMap.getUntranslated(TranslationMap.sCategories, newName);
		
		System.err.println(">>>>> old name - " + id.mString);
		System.err.println(">>>>> new name - " + newName);
		System.err.println(">>>>> untransl - " + newNameKey);
		
		if (TranslationMap.isReserved(TranslationMap.sCategories, newName))
		{
			AlertWindow	aw = Application.getCurrentApp().getResources().getAlert(64, null);
			aw.setMessageFormatText(newName);
			aw.show();
			
			return;
		}
		
		// The row is found by identity with id, the same object that was attached when the row was
		// added.
		MenuItem m = GetListViewItemByObject(mCustomList, id);
		if (m != null)
			m.setTitle(newName);
	
		// Mutating id in place renames the entry for every holder of this IDString object,
		// including the Contacts vector when the editor passed that object back.
		id.mString = newNameKey;
	
		Contacts.CategoryNameChanged(id.mID);
		Contacts.SendEditCategory(id, Hardware.getDate());
	}

	void DeleteCategory(IDString inCategory)
	{
		System.err.println(">>>>> delete category - " + inCategory.mString);
		
		// One timestamp is shared by the outgoing delete and the local handling.
		int lastMod = Hardware.getDate();
		Contacts.SendDeleteCategories(inCategory.mID, lastMod);
		Contacts.CategoryDeleted(inCategory.mID, lastMod, 0);

		VectorUtils.eqRemoveElement(Contacts.mMe.mCategories, inCategory);
		RemoveListViewItem(mCustomList, inCategory);
	
		// Run last, after the category has been removed, so the fixed rows show the new counts.
		UpdateCategoryCounts();
	}
	
	/**
	 * Linear search comparing each row's event argument by reference; returns null when no row
	 * matches.
	 */
	final MenuItem GetListViewItemByObject(ListView inListView, Object inItem)
	{
		int count = inListView.itemCount();
		for (int i = 0; i < count; i++)
		{
			MenuItem m = inListView.getItem(i);
			if (m.getEvent().argument == inItem)
				return m;
		}
		return null;
	}
	
	/**
	 * Removes only the first matching row, if there is one.
	 */
	final void RemoveListViewItem(ListView inListView, Object inItem)
	{
		int count = inListView.itemCount();
		for (int i = 0; i < count; i++)
		{
			MenuItem m = inListView.getItem(i);
			if (m.getEvent().argument == inItem)
			{
				inListView.removeItem(i);
				break;
			}
		}
	}
	
	void NewLabel(String inLabelName)
	{
		IDString	newLabel;
		int			newID;
	
		if (TranslationMap.isReserved(TranslationMap.sLabels, inLabelName))
		{
			AlertWindow	aw = Application.getCurrentApp().getResources().getAlert(63, null);
			aw.setMessageFormatText(inLabelName);
			aw.show();
			
			return;
		}
		
		newID = GetNextItemID(Contacts.mLabels);
		if (newID == -1) return;
		
		String		untrans = TranslationMap.getUntranslated(TranslationMap.sLabels, inLabelName);
		newLabel = new IDString(newID, untrans);		
	
		Contacts.mLabels.addElement(newLabel);
		mCustomList.addItem(TranslationMap.getTranslation(TranslationMap.sLabels, inLabelName), 0, -1, newLabel);
	
		Contacts.SendCreateLabel(newLabel);
	}

	void EditLabel(Object[] inArgs)
	{
		IDString	id = (IDString)inArgs[0];
		String		newName = (String)inArgs[1];
		String		newNameKey = TranslationMap.getUntranslated(TranslationMap.sLabels, newName);
		
		if (TranslationMap.isReserved(TranslationMap.sLabels, newName))
		{
			AlertWindow	aw = Application.getCurrentApp().getResources().getAlert(63, null);
			aw.setMessageFormatText(newName);
			aw.show();
			
			return;
		}
		
		MenuItem	m = GetListViewItemByObject(mCustomList, id);
		if (m != null)
		{
			m.setTitle(newName);
		}
	
		int		lastMod = Hardware.getDate();
		// Unlike EditCategory, the rename goes through Contacts.SetLabel instead of mutating id
		// directly, and the same timestamp goes to the outgoing edit.
		Contacts.SetLabel(id, newNameKey, lastMod);
		Contacts.SendEditLabel(id, lastMod);
	}

	void DeleteLabel(IDString inLabel)
	{
		int lastMod = Hardware.getDate();
		Contacts.SendDeleteLabels(inLabel.mID, lastMod);
		Contacts.LabelDeleted(inLabel, lastMod);
	
		VectorUtils.eqRemoveElement(Contacts.mLabels, inLabel);
		RemoveListViewItem(mCustomList, inLabel);
	}

	/**
	 * Returns the smallest ID from 1 to 10 that no item uses, or -1 when all are taken. For
	 * example, used IDs {1, 2, 4} give 3, and an empty vector gives 1.
	 */
	final int GetNextItemID(Vector inItems)
	{
		int				nextItemID;
		int				count;

		final int kMaxItemID = 10;
	
		count = inItems.size();
		for (nextItemID = 1; nextItemID <= kMaxItemID; nextItemID++)
		{
			int i;
			for (i = 0; i < count; i++)
			{
				IDString item = (IDString)inItems.elementAt(i);
				if (item.mID == nextItemID) break;
			}
			// Reaching i == count means no item holds nextItemID, so it is free.
			if (i == count) break;
		}
		if (nextItemID > kMaxItemID) 
		{
			DEBUG.p("PrefsWindow.GetNextItemID couldn't find a free item ID");
			nextItemID = -1;
		}
		return nextItemID;
	}

	public void hide()
	{
		if (mCategoryEditor != null)
		{
			mCategoryEditor.hide();
			mCategoryEditor = null;
		}
		
		if (mLabelEditor != null)
		{
			mLabelEditor.hide();
			mLabelEditor = null;
		}
		
		Contacts.mMe.mPrefsWindow = null;
		
		super.hide();
	}
	
	public PrefsWindow()
	{
		setTitle(Contacts.GetAppString(83));
		setIcon(Contacts.mIcon_Small);
		setBackgroundColor(mStyle.getColor(28));
	}
}
