package apps.browser;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.Registrar;
import danger.kimba.ContentSource;
import danger.kimba.KDHTMLAnchorElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDNode;
import danger.kimba.KFrameWindow;
import danger.kimba.KView;
import danger.system.Config;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;
import danger.ui.Shortcut;
import danger.ui.StaticTextBox;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class BrowserWindow extends ScreenWindow implements BrowserStrings, Resources, KFrameWindow
{
	static final int kViewLeftMargin  = 0;
	static final int kViewRightMargin = 2;

	BrowserInstance		mBrowserInstance;

	//	Views.
	KView				mView;
    StatusView			mStatusView;
    StaticTextBox		mHintText;
	int					mOnePageHeight;

	/** Main scrollbar. */
	Scrollbar			mScrollbar;

	/** Recent pages menu cache. */
	Menu				mRecentPagesMenu;

	/**
	 * Keep the page title so that we don't have to create a String everytime we
	 * update the title. May be null when there is no page title.
	 */
	String mPageTitle;

	/**
	 * Initialize the BrowserWindow object. This must be called before the
	 * BrowserWindow is shown.
	 */
	void Init(BrowserInstance browserInstance)
	{
		//	Set browserInstance.
		mBrowserInstance = browserInstance;

		//	Set full screen mode.
		boolean doFullScreen = Pref.GetStartFullScreen();
		if (doFullScreen != isFullScreen()) {
			setFullScreen(doFullScreen);
		}

		//	Create the menu.
		InitMenu();

		//	Create and layout views (1 = view, 2 = scrollbar, 3 = hint text).
		mView		= (KView)getDescendantWithID(1);
		mView.init(this);
		mScrollbar		= (Scrollbar)getDescendantWithID(2);
		mHintText		= (StaticTextBox)getDescendantWithID(3);
		mStatusView	= new StatusView();
		addChild(mStatusView);
		mStatusView.Layout();
		setFocusedChild(mView);
	}

	/**
	 * Assigns listeners and events to the action menu items.
	 */
	void InitMenu()
	{
		Browser browserInstance = Browser.getInstance();

		//	Set up action menu.
		Menu		menu = getActionMenu();
		MenuItem item;
		Menu		submenu;

		//	The browser handles the menu items by default.
        menu.setListenerForAllItems(browserInstance);

		//	This submenu is handled by the browser instance.
		item = menu.getItemWithID(6);
        submenu = item.getSubMenu();

		submenu.setListenerForAllItems(mBrowserInstance);

		item = menu.getItemWithID(7);
		item.setEvent(mBrowserInstance, 32788, 0, null);

		item = menu.getItemWithID(8);
		item.setEvent(mBrowserInstance, 32789, 0, null);

		//	Set up the Page and Links menu.
		item = menu.getItemWithID(9);
		submenu = item.getSubMenu();
		item = submenu.getItemWithID(2);
		item.setShortcutLabel(Shortcut.makeShortcutLabel('\u0007', 1));

        try
        {
            //	Set up Go To menu.
            item = menu.getItemWithID(5);
            submenu = item.getSubMenu();
            submenu.setListenerForAllItems(browserInstance);
            item = submenu.getItemWithID(1);
            item.setEvent(mBrowserInstance, 32774, 1, null);

            //	Set up Edit menu.
            item = menu.getItemWithID(10);
            submenu = item.getSubMenu();
            submenu.setListenerForAllItems(this);

            //	Set up Find menu.
            item = menu.getItemWithID(11);
            submenu = item.getSubMenu();
            submenu.setListenerForAllItems(mBrowserInstance);
            item = submenu.getItemWithID(1);
            item.setEvent(browserInstance, 32778, 0, null);
        } catch (Exception e)
        {
        }
	}

	/**
	 * Returns the application view.
	 */
	KView GetView()
	{
		return mView;
	}

	/**
	 * Toggle full screen mode for Browser app.
	 */
	void ToggleFullScreen()
	{
		//	Toggle pref value.
		boolean 	doFullScreen = !isFullScreen();
		Pref.SetStartFullScreen(doFullScreen);
		setFullScreen(doFullScreen);

		//	Layout views for the new window size.
		Layout();
		if (Browser.getInstance().mOpenURLWindow.isVisible())
			Browser.getInstance().mOpenURLWindow.hide();
		invalidate();

	}

	void ToggleMonoMode()
	{
		mView.setColorEnabled(!mView.getColorEnabled());
		invalidate();
	}

	/**
	 * Standard layout method to place views.
	 */
	public void Layout()
	{
		//	Calc how much height we have for documents.
		int		windowHeight	= getHeight();
		int		viewHeight;
		if (mStatusView.isVisible()) {
			viewHeight	= windowHeight - mStatusView.getHeight();
		} else {
			viewHeight	= windowHeight;
		}

		//	Adjust size and visibility of main views.
		mScrollbar.setHeight(viewHeight);
		mView.setHeight(viewHeight);
		mStatusView.setPosition(0, windowHeight - mStatusView.getHeight());
		mOnePageHeight	= viewHeight;
	}



	/**
	 * Gets the status view.
	 */
	StatusView GetStatusView()
	{
		return mStatusView;
	}

	/**
	 * Shows the status view in the specified mode and gives the focus
	 * back to the document view.
	 */
	void ShowStatusView(int mode)
	{
		//	Already showing in this mode.
		if ((mStatusView.GetMode() == mode) && mStatusView.isVisible()) {
			return;
		}

		//	Set the mode before showing the status view.
		mStatusView.SetMode(mode);
		if (!mStatusView.isVisible()) {
			mStatusView.Reset();
			mStatusView.show();
		}
		Layout();
		setFocusedChild(mView);
	}

	/**
	 * Updates the mode of the status view if it is visible.
	 */
	void UpdateStatusView(int mode)
	{
		if (mStatusView.isVisible() && (mStatusView.GetMode() != mode)) {
			mStatusView.SetMode(mode);
			Layout();
			setFocusedChild(mView);
		}
	}

	void HideStatusView()
	{
		if (!mStatusView.isVisible())
			return;
		mStatusView.hide();
		Layout();
	}

	boolean isStatusViewVisible()
	{
		return mStatusView.isVisible();
	}

	/**
	 * Update the app scrollbar.
	 */
	public void updateScrollbar()
	{
		int		docHeight = mView.getDocHeight();
		if (docHeight <= mOnePageHeight) {
			//	Hide scrollbar!
			if (mScrollbar.isVisible()) {
				mScrollbar.hide();
			}
		} else {
			//	Scrollbar is needed!
			if (!mScrollbar.isVisible()) {
				mScrollbar.show();
			}
			mScrollbar.setData(mView.getDocYOffset(), mOnePageHeight, docHeight);
		}
		mScrollbar.invalidate();
	}

	/**
	 * Selects all.
	 */
	protected boolean selectAll()
	{
		EditText		textControl;
		if ((textControl = mView.getTextControlInFocus()) == null) {
			//	Select all text in document.
			mView.selectAll();
			return true;
		} else {
			//	Have other views handle the PB event!
			return false;
		}
	}

	/**
	 * Copies the selection to the clipboard.
	 */
	protected boolean copySelection()
	{
		EditText		textControl;
		if ((textControl = mView.getTextControlInFocus()) == null) {
			//	Copy the selection.
			return mView.copySelection();
		} else {
			//	Have other views handle the PB event!
			return false;
		}
	}

	/**
	 * Handles select all, copy and paste events. Pasted text is opened
	 * as a URL.
	 */
	public boolean receiveEvent(Event evt)
	{
		switch (evt.type) {
			case -58:
				//	Select all.
				if (selectAll()) {
					return true;
				}
				break;
			case -56:
				//	Copy.
				if (copySelection()) {
					return true;
				}
				break;
			case 32777:
				{
					//	Paste.
					String		url = Pasteboard.getString();
					if (!StringUtils.isEmpty(url)) {
						Browser.getInstance().getCurrentBrowserInstance().gotoURL(url, null, false);
					}
				}
				break;
		}
		return super.receiveEvent(evt);
	}

	/**
	 * Standard widget down event.
	 */
	public boolean eventWidgetDown(int inWhichWidget, Event event)
	{
		boolean		wasUsed = super.eventWidgetDown(inWhichWidget, event);

		if (!wasUsed) {
			switch (inWhichWidget) {
				case -7:
					if ((event.modifiers & 2) != 0) {
						sendEvent(new Event(mBrowserInstance, 32774, 0, 1, null));
						wasUsed = true;
					}
					break;
				case -5:
					if ((event.modifiers & 2) != 0) {
						handleBackAction(inWhichWidget);
						wasUsed = true;
					}
					break;
			}
		}

		return wasUsed;
	}

	/**
	 * Standard widget up event.
	 */
	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		boolean		used = super.eventWidgetUp(inWhichWidget, event);
		if (!used) {
			switch (inWhichWidget) {
				case -20:
					//	Return to the launcher.
					getApplication().returnToLauncher();
					used = true;
					break;
				case -18:
					sendEvent(new Event(mBrowserInstance, 32774, 0, 1, null));
					used = true;
					break;
				case -17:
				case -3:
					//	Back button was pressed.
					handleBackAction(inWhichWidget);
					used = true;
					break;
			}
		}
		return used;
	}

	/**
	 * The user wants to go back to the previous page in history.
	 */
	void goBackOnePage(int inWhichWidget)
	{
			//	Go back to previous page in history!
			sendEvent(new Event(mBrowserInstance, 32833, inWhichWidget, 1, null));
	}

	/**
	 * Handles the Back key:
	 * - If a page is being loaded or parsed, go back one page when the load
	 * came from a link, otherwise stop loading and parsing.
	 * - Otherwise, if the progress view is visible, hide it.
	 * - Otherwise go back to the previous page in history.
	 */
	void handleBackAction(int inWhichWidget)
	{
		if (mBrowserInstance.isLoadingOrParsingPage()) {
			//	Loads from a link go back one page, any other load is stopped.
			if (mBrowserInstance.mGotoURLType == 1)
				goBackOnePage(inWhichWidget);
			else
				mBrowserInstance.stopPageAll();
		} else {
			Progress	progressDialog = mBrowserInstance.mProgress;
			if (progressDialog.isVisible()) {
				//	Just hide the progress view.
				progressDialog.Hide();
			} else {
				goBackOnePage(inWhichWidget);
			}
		}
	}

	/**
	 * Standard key up event.
	 */
	public boolean eventKeyUp(char inChar, Event event)
	{
		return super.eventKeyUp(inChar, event);
	}

	/**
	 * Standard key down event.
	 */
	public boolean eventKeyDown(char inChar, Event event)
	{
		boolean		eventUsed = super.eventKeyDown(inChar, event);
		if (!eventUsed && (inChar != '\b' && inChar != '\r')) {
			//	ENTER and BACKSPACE are not passed on as typed characters.
			Browser		browser = Browser.getInstance();

			//	See if it reached the open url window...
			OpenURLWindow		openURLWindow = browser.mOpenURLWindow;
			if (openURLWindow != null && openURLWindow.isVisible()) {
				//	Have open URL window handle the event!
				eventUsed = openURLWindow.eventKeyDown(inChar, event);
			} else {
				//	Post event so that the open URL window is asked to open and
				//	handle the characters.
				browser.sendEvent(32812, 0, inChar, null);
				eventUsed = true;
			}
		}
		return eventUsed;
	}

	/**
	 * Standard shortcut event handler.
	 */
	public boolean eventShortcut(char inChar, Event event)
	{
		//	First offer the shortcuts to the view.
		if (mView != null && mView.eventShortcut(inChar, event)) {
			return true;
		}

		//	Try the window!
		switch (inChar) {
			case 'T':
					ToggleFullScreen();
					return true;
			case 'M':
					ToggleMonoMode();
					return true;
			case 'B':
			case 'b':
					ViewRecentPages(false);
					return true;
			default:
				return super.eventShortcut(inChar, event);
		}
	}

	/**
	 * Standard method to adjust menu state.
	 */
	public void adjustActionMenuState(Menu menu)
	{
		KDHTMLDocument			doc = mView.getHTMLDocument();
		ContentSource			content = mView.getContentSource();
		MenuItem					item;
        Menu submenu;

        int nWindows = Pref.getNumberBrowserWindows();
        if( nWindows > 1 )
        {
			try
			{
				item = menu.getItemWithID(1);
				submenu = item.getSubMenu();
				rebuildWindowSubmenu(submenu);
			} catch (Exception e)
			{
			}
        } else
        {
        	menu.removeItemWithID(1);
        }
		
			try
			{
				item = menu.getItemWithID(5);
				submenu = item.getSubMenu();
					rebuildGotoSubMenu(submenu);
			} catch (Exception e)
			{
			}	
					
				
		//Always reload the menu items for these menus, because they change depending on the state
			//of the current html page (content).
				//	Page and links menu.
			item = menu.getItemWithID(9);
			adjustPageAndLinksMenu(item, content);


			//	Edit menu.
			item = menu.getItemWithID(10);
			adjustTextEditMenu(item, doc);

			//	Find menu.
			item = menu.getItemWithID(11);
			adjustFindMenu(item);

			try
			{
				item = menu.getItemWithID(6);
				item.setEnabled(content != null);
				item = menu.getItemWithID(7);
				item.setEnabled(content != null);
				item = menu.getItemWithID(8);
				final JSWindowObject jsWin = mBrowserInstance.mJSWindowObject;
				if (mBrowserInstance.mProgress.GetState() == 10 &&
					(jsWin == null || (!jsWin.isRunningScript() && !jsWin.hasTimedScripts())))
				{
					item.setEnabled(false);
				} else
					item.setEnabled(true);
				item = menu.getItemWithID(11);
				item.setEnabled(doc != null);

			
				if (!Config.hasOption("external"))
				{
					menu.showItemWithID(13, true);
					menu.showItemWithID(14, BDEBUG.CACHE_VERBOSE);
					menu.showItemWithID(15, true);
				
				}
				else
				{
					menu.showItemWithID(13, false);
					menu.showItemWithID(14, false);
					menu.showItemWithID(15, false);
				}
				MenuItem adjust_item = menu.getItemWithID( 15 );
				int index = menu.indexOfItem( adjust_item );
				adjustCustomMenuState(menu, index, "Personal Menu", true);
			}
			catch(Exception e)
			{
			}
	}

	/**
	 * Replaces the items after the given index with the bookmarks of the given folder.
	 * @param itemsToDrop		Index of the last item that is kept; all items after it are removed.
	 * @param folderName 		The name of the folder that contains the menu items to be added to the menu
	 * @param needsDivider		If true a divider is added before the first added menu item
	 */
	private final void adjustCustomMenuState(Menu menu, int itemsToDrop, String folderName, boolean needsDivider)
	{
		if( BDEBUG.DEBUG_VERBOSE )
			BDEBUG.print("adjustCustomMenuState("+folderName+')');
		int n;
		Bookmarks bookmarks=Bookmarks.sMe;
		final int nFolder = bookmarks.FindFolder(folderName);
		if( nFolder == -1 )
			return;
		final int nFolderID= bookmarks.GetFolderID(nFolder);
		//
		// first drop all items and then add all back up.
		//
		int itemCount = menu.itemCount();
		for( n=itemCount-1; n > itemsToDrop; n-- )
		{
			menu.removeItem(n);
		}

		itemCount = bookmarks.NumBookmarks();

		for( n=0; n < itemCount; n++ )
		{
			Bookmark b = bookmarks.GetBookmark(n);
			if( b.getFolder() != nFolderID )
				continue;
			if( needsDivider )
			{
				menu.addDivider();
				needsDivider=false;
			}
			menu.addItem(b.getTitle(),32813,0,b.getURL(),Browser.getInstance(),0 );
		}
	}

	/**
	 * Function to update the Page and Links menu to reflect the current content's
	 * options (if any).
	 */
	private final void adjustPageAndLinksMenu(MenuItem pageAndLinksMenu, ContentSource content)
	{
		if (content != null) {
			//	Enable it.
			pageAndLinksMenu.setEnabled(true);
			MenuItem item;
			Menu submenu = pageAndLinksMenu.getSubMenu();

			//	Send Page... menu.
			item = submenu.getItemWithID(1);
			adjustSendPageMenu(item);

			//	Link Options Menu.
			item = submenu.getItemWithID(2);
			adjustLinkOptionsMenu(item);
		} else {
			//	No content source - disable it!
			pageAndLinksMenu.setEnabled(false);
		}
	}

	/**
	 * Adjusts the "Send Page" menu item.
	 */
	private final void adjustSendPageMenu(MenuItem item)
	{
		{
			IPCRegistryRecord[]		records = Registrar.getProviderList("send-via");
			if (records == null || records.length == 0) {
				return;
			}

			//	Add send URL providers to submenu.
			Menu			sendMenu = new Menu("");
			Browser		browser = Browser.getInstance();
			for (int i = 0; i < records.length; i++) {
				MenuItem	mi = new MenuItem(StringFormat.fromRsrc(-8202, records[i].getMenuItemName()),
									-110, 0, new SendURLEventArg(records[i], null, null), browser);

				mi.setIcon(records[i].getMenuItemIcon());
				char	shortcut = BCONFIG.getMenuItemShortcut(records[i]);
				if (shortcut != 0)
				{

					mi.setShortcut(shortcut);
				}

				sendMenu.addItem(mi);
			}
			item.addSubMenu(sendMenu);
		}
	}

	/**
	 * Adjusts the "Link Options" menu item.
	 */
	private final void adjustLinkOptionsMenu(MenuItem item)
	{
		//	Enable it only if there is an anchor element with focus.
		KDNode			focusElement = mView.getCurrentFocusNode();
		if (focusElement instanceof KDHTMLAnchorElement) {
			//	Modify and show the Link Options Menu.
			KDHTMLAnchorElement		anchor = (KDHTMLAnchorElement)focusElement;
			String					url = (String)anchor.getDefaultValue(null);
			String					name = anchor.getTitle();
			Menu						menu = Browser.getInstance().getLinkOptionsMenu(url, name);
			item.setEnabled(true);
			item.addSubMenu(menu);
		} else {
			item.setEnabled(false);
		}
	}

	/**
	 * Function to adjust the Edit Menu to reflect the focused text control
	 * (if any) or the document.
	 */
	private final void adjustTextEditMenu(MenuItem editMenu, KDHTMLDocument doc)
	{
		if (doc == null) {
			//	Disable it and return.
			editMenu.setEnabled(false);
		} else {
			//	Enable it and add specific edit menu items.
			editMenu.setEnabled(true);

			EditText		textControl = mView.getTextControlInFocus();
			Menu				menu = editMenu.getSubMenu();
			if (textControl != null) {
				//	Add specific edit menu items for the control.
				textControl.addTextEditMenuItems(menu);
			} else {
				addTextEditMenuItems(menu);
			}
		}
	}

	/**
	 * Fills the edit menu with the document's own items.
	 */
	private final void addTextEditMenuItems(Menu m)
	{
		//	Reset the menu.
		m.removeAllItems();

		//	Set some or all of the menu items.
		m.addFromResource(Browser.getInstance().getResources(), 63, this);

		//	Deactivate items that are not applicable.
		ContentSource content = mView.getContentSource();
		boolean selectAllEnabled = false;
		boolean copyEnabled = false;
		if( content != null )
		{
			 selectAllEnabled = content.featureEnabled("select-all");
			 copyEnabled = content.featureEnabled("copy");
		}
		//	Select all.
		MenuItem item = m.getItemWithID(3);
		item.setEnabled(selectAllEnabled);
		//	Copy.
		item = m.getItemWithID(1);
		item.setEnabled(copyEnabled);

		//	Paste only applicable if the clipboard contains something.
		String		str = Pasteboard.getString();
		if (StringUtils.isEmpty(str)) {
			item = m.getItemWithID(2);
			item.setEnabled(false);
		}
	}

	/**
	 * Function to adjust the Find Menu to reflect the current container's (if any)
	 * find status.
	 */
	private final void adjustFindMenu(MenuItem findMenu)
	{
		KDHTMLDocument			doc = mView.getHTMLDocument();

		//	Enable/disable based on whether there is a document.
		if (doc != null) {
			findMenu.enable();
		} else {
			findMenu.disable();
		}

		//	Whether find next/prev can operate depends on the content.
		Menu				menu = findMenu.getSubMenu();
		MenuItem			item;
		ContentSource			content = mView.getContentSource();
		if( content != null )
		{
        boolean availableSearchRange = content.featureEnabled("find-next");
		item = menu.getItemWithID(3);
		item.setEnabled(availableSearchRange);
       availableSearchRange = content.featureEnabled("find-prev");
		item = menu.getItemWithID(2);
		item.setEnabled(availableSearchRange);
		}
	}

	/***********************************************************************************************
	 * Menu Building.
	 ***********************************************************************************************/

	/**
	 * Available string IDs: 74.
	 */
    private final void rebuildWindowSubmenu(Menu windowMenu)
    {
        Browser		browser = Browser.getInstance();
        int				openedWindows;
        MenuItem		item;
        int				emptySheetInstances, itemsThatShouldBeEnabled, i;
        char				shortcut;

        emptySheetInstances = windowMenu.itemCount()-2;

        //	Based on the pref number of windows, enable/disable the
        //	"New Window" menu item.
        int nWindows = Pref.getNumberBrowserWindows();
        item = windowMenu.getItemWithID(1);
        item.setEnabled( (openedWindows = browser.getNumBrowserInstances()) < nWindows);
        item.setListener(browser);
        if( emptySheetInstances < openedWindows)
        {
					String	numStr;
					String	itemStr;

					for (i = emptySheetInstances; i < openedWindows; i++) {
						numStr = (Integer.toString(i+1));
						itemStr = StringFormat.fromRsrc(74, numStr);
						shortcut = numStr.charAt(0);
						item = windowMenu.addItem(itemStr, 32810, i, null, browser);
						item.setShortcut(shortcut);
					}
		} else if (emptySheetInstances > openedWindows)
		{
			int		deltaItems = emptySheetInstances - openedWindows;

			for (i = 0; i < deltaItems; i++) {
				windowMenu.removeItem(windowMenu.itemCount()-1);
			}
		}
	}

	/**
	 * Available string IDs: 56.
	 */
	private final void rebuildGotoSubMenu(Menu menu)
	{
		Browser		browser = Browser.getInstance();
		BackList		backlist = mBrowserInstance.mBackList;

		int			itemCount = menu.itemCount();
		MenuItem	item;

		//	GoBack
		item = menu.getItemWithID(1);
		item.setEnabled(backlist.GetCurrentPageIndex() > 0);
		//	Home
		item = menu.getItemWithID(2);
		item.setEnabled(!StringUtils.isEmpty(Pref.GetHomeURL()));

		//	Rebuild only if the menu already has history items or there are some to add.
		if (itemCount > 4 || !backlist.IsEmpty())
		{
			//	Remove all but First three items
			while (menu.itemCount() > 3)
			{
				menu.removeItem(3);
			}

			BuildBacklistSubMenu(menu);
			menu.addItem(browser.getString(56), 32776, 0, null, browser);
		}
	}

	/**
	 * Adds the history items followed by a divider.
	 * Assumes menu contains three non-history items
	 */
	private final void BuildBacklistSubMenu(Menu menu)
	{
		BackList		backList = mBrowserInstance.mBackList;
		if (backList.IsEmpty())
		{
			return;
		}
		menu.setEllipsizeTruncatedMenuText(true);

		//	Add string for back and forward pages in history
		backList.FillSubMenu(menu, 7, 2);

		menu.addDivider();
	}

	/***********************************************************************************************
	 * Recent Pages Dialog.
	 ***********************************************************************************************/

	/**
	 * Display the backlist history in a menu.
	 */
	void ViewRecentPages(boolean continuousTapping)
	{
		//	Get places and visited places.
		Browser		browser = Browser.getInstance();
		BackList		backList = mBrowserInstance.mBackList;
		if (backList.mBackList == null)
		{
			return;
		}

		//	Create the menu once and fill it with the places.
		if (mRecentPagesMenu == null) {
			mRecentPagesMenu = new Menu(browser.getString(4), true);
			mRecentPagesMenu.setDefaultSelectionToFirstMenuItem(false);
			mRecentPagesMenu.setEllipsizeTruncatedMenuText(true);
			mRecentPagesMenu.setWindow(this);
			mRecentPagesMenu.centerOnParentWindow(true);
		}
		mRecentPagesMenu.removeAllItems();
		backList.FillMenu(mRecentPagesMenu);
		mRecentPagesMenu.enterMenu(continuousTapping);
	}

	/***********************************************************************************************
	 * General handlers and stuff.
	 ***********************************************************************************************/

	/**
	 * Set this page icon.
	 */
	void setPageIcon(Bitmap inIcon)
	{
		setIcon(inIcon);
	}

	/**
	 * Sets the page for view then sets the window title to the
	 * page title and the window icon to the page icon.
	 */
	void setPage(ContentSource docSource, String aPageTitle, String pageIconURL, Bitmap pageIcon)
	{
		mView.setPage(docSource, pageIconURL);
		mPageTitle = aPageTitle;
		updatePageTitle();
		setPageIcon(pageIcon);
		updateScrollbar();
		if (docSource != null)
		{
			if(mHintText.isVisible())
				mHintText.hide();
		} else
			mHintText.show();
	}

	/**
	 * Sets the window title to the page title (or the application name if there is none),
	 * prefixed with the window number when several windows are open.
	 */
	void updatePageTitle()
	{
		String title = mPageTitle;
		if (title == null)
		{
			title = Browser.getInstance().getString(-1001);
		} else
		{
			if( Browser.getInstance().getNumBrowserInstances() > 1 )
			{
				StringBuffer tmpBuf = new StringBuffer();
				int windowIndex = mBrowserInstance.getIndex() + 1;
				tmpBuf.append(windowIndex);
				tmpBuf.append(". ");
				tmpBuf.append(title);
				title = tmpBuf.toString();
			}
		}
		setTitle(title, Font.findOutlineSystemFont());
	}

	/**
	 * Shows the browser's selection tool-tip window.
	 */
	public void showSelectionToolTip()
	{
		Browser.getInstance().getSelectionToolTipWindow().show();
	}

	public void hideSelectionToolTip()
	{
		Browser.getInstance().getSelectionToolTipWindow().hide();
	}

	public boolean eventPeriodicPulse(int timeNow)
	{
		//	Let the browser instance do its periodic work.
		mBrowserInstance.doPeriodicWork();
		return super.eventPeriodicPulse(timeNow);
	}

	/**
	 * Constructor.
	 */
    public BrowserWindow()
	{
		setTitle(Browser.getInstance().getString(-1001), Font.findOutlineSystemFont());
	}
}
