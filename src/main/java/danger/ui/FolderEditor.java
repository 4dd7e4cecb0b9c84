package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.util.TextInputFilter;

/**
 * A screen for editing a set of named items (categories, labels): a fixed list and a custom
 * list under a header. Its action menu makes a new item, renames or deletes the selected
 * custom item; each sends one of the three events to the listener: new (argument the name),
 * rename (argument { the item's argument, the new name }), delete (argument the item's
 * argument). The menu given is offered as the submenu of item kItemMenu.
 */
public class FolderEditor extends ScreenWindow
{
	/**
	 * Ids of the action menu items.
	 */
	public static final int		kItemNew = 1;
	public static final int		kItemRename = 2;
	public static final int		kItemMenu = 3;
	public static final int		kItemDelete = 4;

	/**
	 * Commands that the action menu and the name dialog send back to this window. They are kept
	 * apart from the item ids above.
	 */
	private static final int	kCmdNew = 1;
	private static final int	kCmdRename = 2;
	private static final int	kCmdDelete = 3;
	private static final int	kCmdNameEntered = 4;

	public FolderEditor(String inItemName, String inPluralName, String inNewItemName, String inEditItemName, Bitmap inIcon, Menu inMenu)
	{
		super(inPluralName);
		setIcon(inIcon);
		mItemName = inItemName;
		mNewItemName = inNewItemName;
		mEditItemName = inEditItemName;
		// There is no limit on custom items until setMaxCustomItems is called.
		mMaxCustomItems = Integer.MAX_VALUE;

		Menu action = new Menu(inPluralName);
		addMenuItem(action, inNewItemName, kItemNew, kCmdNew);
		addMenuItem(action, inEditItemName, kItemRename, kCmdRename);
		addMenuItem(action, "Delete " + inItemName, kItemDelete, kCmdDelete);
		// With a null menu, no submenu item is added.
		if (inMenu != null)
		{
			MenuItem sub = new MenuItem(inMenu.getTitle());
			sub.mID = kItemMenu;
			sub.addSubMenu(inMenu);
			action.addItem(sub);
		}
		setActionMenu(action);

		mView = new ScrollView();
		mView.setPosition(0, 0);
		addChild(mView);
		mView.show();
	}

	private final void addMenuItem(Menu inMenu, String inTitle, int inID, int inCommand)
	{
		inMenu.addItem(inTitle, inCommand, 0, null, this, inID);
	}

	public void setMaxCustomItems(int inMax)
	{
		mMaxCustomItems = inMax;
	}

	public void setItemInputFilter(TextInputFilter inFilter)
	{
		mFilter = inFilter;
	}

	public void setHeaderView(View inHeader)
	{
		mHeader = inHeader;
		layout();
	}

	public void setStaticList(ListView inList)
	{
		mStaticList = inList;
		layout();
	}

	public void setCustomList(ListView inList)
	{
		mCustomList = inList;
		layout();
	}

	public void setEvents(int inNewEvent, int inRenameEvent, int inDeleteEvent)
	{
		mNewEvent = inNewEvent;
		mRenameEvent = inRenameEvent;
		mDeleteEvent = inDeleteEvent;
	}

	/**
	 * Header, fixed list and custom list, one under the other, as wide as the screen.
	 */
	private final void layout()
	{
		// Every setter lays the parts out anew. Removing all children first keeps a replaced part
		// from staying behind and a kept one from being added twice.
		mView.removeAllChildren();
		mView.setSize(getWidth(), getHeight());
		int y = 0;
		View[] parts = { mHeader, mStaticList, mCustomList };
		for (int i = 0; i < parts.length; i++)
		{
			View v = parts[i];
			if (v == null)
				continue;
			v.setPosition(0, y);
			v.setWidth(getWidth());
			mView.addChild(v);
			v.show();
			// Each part starts where the one above it ends.
			y += v.getHeight();
		}
		// The custom list takes the focus, because rename and delete act only while it has it.
		if (mCustomList != null)
			mView.setFocusedChild(mCustomList);
	}

	public void adjustActionMenuState(Menu inMenu)
	{
		super.adjustActionMenuState(inMenu);
		boolean custom = selectedCustomItem() != null;
		// Without a custom list there is no count to limit, so New stays enabled.
		boolean room = mCustomList == null || mCustomList.itemCount() < mMaxCustomItems;
		inMenu.enableItemWithID(kItemNew, room);
		inMenu.enableItemWithID(kItemRename, custom);
		inMenu.enableItemWithID(kItemDelete, custom);
	}

	/**
	 * The selected item of the custom list when that list has the focus, or null.
	 */
	private final MenuItem selectedCustomItem()
	{
		// Only the custom list counts. A selection in the static list never enables rename or
		// delete.
		if (mCustomList == null || mView.getFocusedChild() != mCustomList)
			return null;
		return mCustomList.getSelectedItem();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kCmdNew:
				// The same limit the menu uses is checked again when the command arrives.
				if (mCustomList == null || mCustomList.itemCount() < mMaxCustomItems)
					askName(mNewItemName, "", null);
				return true;
			case kCmdRename:
			{
				MenuItem item = selectedCustomItem();
				if (item != null)
					askName(mEditItemName, item.getTitle(), item.getEvent().argument);
				return true;
			}
			case kCmdDelete:
			{
				MenuItem item = selectedCustomItem();
				if (item != null)
					send(mDeleteEvent, item.getEvent().argument);
				return true;
			}
			case kCmdNameEntered:
			{
				// The name is trimmed. An empty or all-space name sends nothing and leaves the
				// dialog's answer unused.
				String name = ((String)e.argument).trim();
				if (name.length() == 0)
					return true;
				// mRenaming, set by askName, tells which request this answer is for: null means a
				// new item.
				if (mRenaming == null)
					send(mNewEvent, name);
				else
					send(mRenameEvent, new Object[] { mRenaming, name });
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	private final void send(int inType, Object inArgument)
	{
		Listener l = getListener();
		// Without a listener the event is dropped.
		if (l != null)
			l.sendEvent(new Event(l, inType, 0, 0, inArgument));
	}

	/**
	 * A dialog with a text field for the name; OK sends it back to the editor.
	 */
	private final void askName(String inTitle, String inName, Object inRenaming)
	{
		// Kept until the name comes back. A new item passes null, so the answer is sent as a new
		// event.
		mRenaming = inRenaming;
		// The dialog is 12 pixels narrower than the editor.
		new NameDialog(this, inTitle, inName, mFilter, getWidth() - 12).show();
	}

	private static final class NameDialog extends DialogWindow
	{
		NameDialog(FolderEditor inEditor, String inTitle, String inName, TextInputFilter inFilter, int inWidth)
		{
			super(inTitle, 0, true);
			mEditor = inEditor;
			mField = new TextField();
			if (inFilter != null)
				mField.setInputFilter(inFilter);
			mField.setText(inName);
			mField.setPosition(4, 4);
			// The field is inset 4 pixels on each side, hence width minus 8.
			mField.setWidth(inWidth - 8);
			addChild(mField);
			mField.show();
			setSize(inWidth, mField.getHeight() + 30);
			// The only frame button sends kCmdNameEntered to this dialog, which handles it in
			// receiveEvent.
			addFrameButton(0, null, kCmdNameEntered, 0, null, '\0');
			setFocusedChild(mField);
		}

		public boolean receiveEvent(Event e)
		{
			if (e.type == kCmdNameEntered)
			{
				// The dialog is hidden before the editor gets the name.
				hide();
				mEditor.sendEvent(new Event(mEditor, kCmdNameEntered, 0, 0, mField.toString()));
				return true;
			}
			return super.receiveEvent(e);
		}

		private final FolderEditor	mEditor;
		private final TextField		mField;
	}

	private String		mItemName;
	private String		mNewItemName;
	private String		mEditItemName;
	private int			mMaxCustomItems;
	private TextInputFilter	mFilter;
	private View		mHeader;
	private ListView	mStaticList;
	private ListView	mCustomList;
	private ScrollView	mView;
	private int			mNewEvent;
	private int			mRenameEvent;
	private int			mDeleteEvent;
	private Object		mRenaming;
}
