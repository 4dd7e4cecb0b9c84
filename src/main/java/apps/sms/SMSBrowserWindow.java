package apps.sms;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.Timer;
import danger.parsing.LinkParser;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.Folder;
import danger.util.format.StringFormat;

/**
    The browser window hosts the folder view with the Inbox, Drafts, Sent
    and Trash folders, and a preview pane that shows the body of the
    selected message. The folders are created and managed by the folder
    manager. We also manage here the other parts of the UI chrome, like
    the subtitle. <p>

    @see SMSFolderManager
    @see SMSMessageFolderView
    @see SMSMessageContainer

 **/
final public class SMSBrowserWindow extends ScreenWindow
                                    implements AppResources,
                                               SMSCommands,
                                               SMSResources
{
	
	   /***********************************************************************
	    * KLUDGE(S)
	    ***********************************************************************
	    */

		private static SMSBrowserWindow		sBrowserWindow;
	
	
    /*
     **** MEMBER VARIABLES ***************************************************
     */
    private static final int		kRoundRectRadius = 3;
    /**
     * Settings and folder manager are process-wide instances captured once in the constructor, so
     * every menu and sort decision reads the same shared state.
     */
    private final SMSSettings		mSettings;
    private final SMSFolderManager	mFolderManager;
    private SMSMessageFolderView	mFolderView;
    private SMSStaticTextBox		mPreviewPane;
    private SplashScreen			mSplashScreen;
    /**
     * Non-null only while a pending mark-read is scheduled for the previewed message; cleared when
     * it fires so a later preview update does not stop a finished timer.
     */
    private Timer					mMarkReadTimer;


    /*
     **** WINDOW CALLBACKS (METHODS) *****************************************
     */

    /**
        After all the views inside this window have been decoded, hook up
        the outlets and add the message folders to the folder view.
     **/
    public final void onDecoded()
    {
        // The splash screen is created before anything else so renderSplashScreen can paint it
        // even if later setup fails; renderSplashScreen assumes onDecoded has already run.
        mSplashScreen = SMSSplashScreen.create();
        
        // The casts tie this class to the .ui layout: descendant 1 must be the folder view and 2
        // the preview pane, otherwise a ClassCastException or null follows.
        mFolderView		= (SMSMessageFolderView)getDescendantWithID(1);
        mPreviewPane	= (SMSStaticTextBox)getDescendantWithID(2);

        mPreviewPane.setAutoResize(false);
        mPreviewPane.setAcceptFocus(false);
		
		// After all the widgets and views have been decoded from the .ui file
		// we are free to hook the window up to the folder manager.

        mFolderManager.addObserver(this);
        
        // Folders are added in a fixed order and then sorted, so the displayed order comes from
        // sSortOrderComparator, not from the order of these calls.
        mFolderView.addFolder(mFolderManager.getInboxFolder());
        mFolderView.addFolder(mFolderManager.getDraftsFolder());
        mFolderView.addFolder(mFolderManager.getSentFolder());
        mFolderView.addFolder(mFolderManager.getTrashFolder());
		mFolderView.sortFolders(SMSMessageFolder.sSortOrderComparator);
		
		// The inbox starts out open.

		mFolderManager.getInboxFolder().setOpen(true);
        
        // Paint the subtitle and set the folder view as the default widget.
        
        updateWindowSubtitle();
        // Focus goes to the folder view last, after the folders exist and the subtitle is painted,
        // so key input reaches a populated list.
        this.setFocusedChild(mFolderView);
    }

    /**
        Rebuild the action menu for the current selection: the message
        actions when a message is selected, the folder actions otherwise.
    **/
    public final void adjustActionMenuState(Menu actionMenu)
    {
        MenuItem menuItem;
        SMSMessageContainer msgContainer;
        int sortOrderMenuID;
        int emptyTrashMenuID;

        // Clear the menu, then load the message or folder actions from the
        // resources depending on what is selected.

        actionMenu.removeAllItems();

        // Anything that is not a message container, including a null selection, takes the folder
        // branch and gets folder resource 90.
        Object item = mFolderView.getSelection();
        if (item instanceof SMSMessageContainer)
        {
            msgContainer = (SMSMessageContainer)item;
            actionMenu.addFromResource(SMS.getInstance().getResources(),
                                       89, this);
            // The two resources number their items differently, so the IDs of "empty trash" and
            // the sort submenu are recorded per branch and used after the if/else.
            emptyTrashMenuID = 12;
            sortOrderMenuID = 10;

            // Apply the event queue propagator from the "Actions" menu to the
            // root menu.

            menuItem = actionMenu.getItemWithID(1);
            menuItem.queueEventsOnActivation(this);

            // Set up which actions should be enabled based on the folder that
            // the selected message container is in

            if (msgContainer.isInTrash())
            {
                // A trashed message cannot be resent or exported by these items; item 9 is kept
                // only for trashed messages.
                actionMenu.removeItemWithID(8);
                actionMenu.removeItemWithID(3);
            }
            else 
            {
                actionMenu.removeItemWithID(9);
                if (msgContainer.isInSentFolder())
                {
                    actionMenu.removeItemWithID(2);
                    // In the Sent folder, flag 16 leaves items 3 and 8 visible but disabled rather
                    // than removing them.
                    if (msgContainer.isFlagSet(16))
                    {
                        actionMenu.getItemWithID(3).disable();
                        actionMenu.getItemWithID(8).disable();
                    } // end if (flag 16 is set on this message)
                } // end if (this message is in the Sent folder)
                else // message is not in the Sent folder
                {
                    actionMenu.removeItemWithID(3);

                    // These items are only enabled while flag 256 is clear
                    actionMenu.getItemWithID( 2 ).setEnabled( !(msgContainer.isFlagSet( 256 )) );
                    actionMenu.getItemWithID( 4 ).setEnabled( !(msgContainer.isFlagSet( 256 )) );
                    actionMenu.getItemWithID( 5 ).setEnabled( !(msgContainer.isFlagSet( 256 )) );

                } // end else (message is not in the Sent folder)
            } // end else (this message is not in the trash folder)

            // For a T-Mobile voicemail notification, disable the actions
            // that do not apply and turn item 5 into "dial voicemail".

            if (msgContainer.isTMobileVoicemailNotification())
            {
            	// These disables run after the folder-based setup and can override an item enabled
            	// above; item 5 is retitled and rebound to dial voicemail instead.
            	actionMenu.getItemWithID(2).disable();
            	actionMenu.getItemWithID(4).disable();
            	actionMenu.getItemWithID(6).disable();
				
				menuItem = actionMenu.getItemWithID(5);
				menuItem.setTitle(SMS.getInstance().getString(31));
				menuItem.setEvent(
					this,
					kCmd_DialVoiceMail, 0, null );
            }

	        // Disable the actions that do not apply to EMail messages.

			if (msgContainer.isEmailMessage())
			{
				// This check follows the voicemail block, so an e-mail message ends with 5, 6 and,
				// where present, 2 disabled whatever was set before.
				actionMenu.getItemWithID(6).disable();
				actionMenu.getItemWithID(5).disable();
				if (msgContainer.isInTrash() || !msgContainer.isInSentFolder())
					actionMenu.getItemWithID(2).disable();
			}

            // Setup the import/export item based on the storage location
            // of the message.
            
            menuItem = actionMenu.getItemWithID(7);
            // Item 7 toggles between import and export depending on where the message lives, and
            // is disabled when the target store has no room.
            if (msgContainer.isStoredOnSim())
            {
                menuItem.setTitle(SMS.getInstance().getString(29));
                menuItem.setEvent(
                    this,
                    kCmd_ImportFromSIM, 0, null );
                
                if(!mFolderManager.haveSpaceOnDeviceForMessage(msgContainer))
                {
                    menuItem.disable();
                }
            }
            else
            {
                menuItem.setTitle(SMS.getInstance().getString(30));
                menuItem.setEvent(
                    this,
                    kCmd_ExportToSIM, 0, null );
                
                // Drafts can never be exported to the SIM, even when there is space.
                if(!mFolderManager.haveSpaceOnSIMForMessage(msgContainer) 
                   || msgContainer.getFolder() == SMSFolderManager.instance().getDraftsFolder())
                {
                    menuItem.disable();
                }
            }
        } // end if (a message is selected)
        else 
        {
            actionMenu.addFromResource(SMS.getInstance().getResources(),
                                       90, this);
            sortOrderMenuID = 3;
            emptyTrashMenuID = 5;

            // Apply the event queue propagator from the "Actions" menu to the
            // root menu.

            menuItem = actionMenu.getItemWithID(1);
            menuItem.queueEventsOnActivation(this);
        } // end else (some kind of folder is selected)

        // If the trash contains no items, disable the option to empty
        // this folder.

        SMSMessageFolder trashFolder = SMSFolderManager.instance().getTrashFolder();
        
        // Uses the global trash folder, not the selection, so the empty-trash item reflects the
        // trash in both menu variants.
        if (trashFolder.size() < 1)
        {
            actionMenu.getItemWithID(emptyTrashMenuID).disable();
        } // end if (the trash folder contains nothing)

        // Get the sort order from the settings, and then check the appropriate
        // menu inside the "Sort View" submenu.
		
		int sortType = mSettings.getSortType();
		int sortOrder = mSettings.getSortOrder();
		int markedMenuItem = 0;
		
        menuItem = actionMenu.getItemWithID(sortOrderMenuID);
        Menu menu = menuItem.getSubMenu();

        // Sort type 1 or 2 with order 0 or 1 maps to submenu item 1 to 4, for example type 2 order
        // 1 gives item 4; any other pair leaves 0.
        if(sortType == 1
           && sortOrder == 0){
            markedMenuItem = 1;
        }else if(sortType == 1 
                 && sortOrder == 1){
            markedMenuItem = 2;
        }else if(sortType == 2
                 && sortOrder == 0){
            markedMenuItem = 3;
        }else if(sortType == 2
                 && sortOrder == 1){
            markedMenuItem = 4;
        }
		
		// An ID of 0 or one missing from the submenu raises IllegalArgumentException, which is
		// caught so the menu still opens unmarked.
		try 
        {
			menu.getItemWithID(markedMenuItem).mark();
			// The current sort is both checked and disabled so choosing it again does nothing.
			menu.getItemWithID(markedMenuItem).disable();
       	} 
        catch (IllegalArgumentException e) 
        {
            // No matching sort item; leave the submenu unmarked.
   		} // end catch

        if (SMSDebug.DEBUG_BUILD)
            debugAddDebugMenuItems(actionMenu);
    } // end method adjustActionMenuState()


    /*
     * Event handlers *************************************************
     ******************************************************************
     */
    
    /**
        Widgets -3 and -20 return the user to the launcher; everything
        else is handled by the superclass.
    **/
    public final boolean eventWidgetUp(int widget, Event event)
    {
        // Both widget codes lead to the launcher and consume the event; every other widget falls
        // through to the superclass.
        if ((widget == -3) || (widget == -20))
        {
            getApplication().returnToLauncher();
            return true;
        }

        return super.eventWidgetUp(widget, event);
    } // end method eventWidgetUp()

	/**
    	In debug builds, allow keys to invoke certain special actions. <p>

       	@param key  The key that was pressed.
       	@param e    The event that was sent.
    	@see		#debugHandleDebugShortcutKey
    	@see		SMSDebug
     **/
	public final boolean eventShortcut(char key, Event e)
	{
        if (SMSDebug.DEBUG_BUILD)
        {
            debugHandleDebugShortcutKey(key);
			
			// The comma key dumps the selected message; the cast assumes a message is selected and
			// fails on a folder selection.
			if(key ==  ',')
			{
				SMSMessageContainer msgContainer;				

				msgContainer = (SMSMessageContainer)mFolderView.getSelection();

				DEBUG.p(msgContainer);	
				DEBUG.p("user data: "+msgContainer.getUserData() );
			}
        }
		
		// Debug handling never consumes the key; the superclass always sees it too.
		return super.eventShortcut(key,e);
	}

    /**
        Handle the mark-read timer, the menu commands and the folder
        manager notifications.
    **/
    public final boolean receiveEvent(Event ev)
    {
		Event newEvent = null;

        switch (ev.type)
        {
            // The timer was created with the previewed container as its argument, so the message
            // marked read is the one that was shown, even if the selection has since changed.
            case -26: // mark-read timer fired
                SMSMessageContainer c = (SMSMessageContainer)ev.argument;
                SMSMessageFolder f = c.getFolder();
				// A container with no folder, for example one removed during the one-second delay,
				// is skipped rather than marked.
				if(f != null)
						f.markMessageRead( c );
				mMarkReadTimer = null;
                invalidate();
                return true;
            /*
            ***********************************************************
             * The following codes came from the contextual menu, etc ..
             ***********************************************************
             */
			case kCmd_NewMessage:
				// Commands are re-sent to the application with a fresh event so the application
				// window, not this browser, carries them out.
				newEvent = new Event(SMS.getInstance(), ev.type,
									 0, 0, null);
				sendEventToWindow(newEvent);
				return true;
            case kCmd_ReplyMessage:
            case kCmd_ResendMessage:
            case kCmd_ForwardMessage:
            case kCmd_CallBack:
            case kCmd_DialVoiceMail:
            case kCmd_AddToContacts:
            case kCmd_ImportFromSIM:
            case kCmd_MoveMessageToTrash:
            case kCmd_RetrieveMessage:
            case kCmd_ExportToSIM:
                // Without a selected message these commands are still consumed, so they do nothing
                // instead of reaching the superclass.
                if (selectedMessage() != null)
				{
					// Add-to-contacts passes only the address; every other message command passes
					// the whole container.
					if(ev.type == kCmd_AddToContacts)
					{
						newEvent = new Event(SMS.getInstance(), ev.type,
											 0, 0, selectedMessage().getAddress());
					}else{
						newEvent = new Event(SMS.getInstance(), ev.type,
											 0, 0, selectedMessage());
					}
					sendEventToWindow( newEvent );
				}
                return true;

            case kCmd_SortNewerAtTop:
				// Each sort command stores both type and order before resorting, keeping the menu
				// marks and the stored settings in step.
				mSettings.setSortType(1);
				mSettings.setSortOrder(0);
                resortFolderItems(); // in SMSBrowserWindow
                return true;

            case kCmd_SortNewerAtBottom:
				mSettings.setSortType(1);
				mSettings.setSortOrder(1);
                resortFolderItems(); // in SMSBrowserWindow
                return true;

            case kCmd_SortSIMAtTop:
				mSettings.setSortType(2);
				mSettings.setSortOrder(0);
                resortFolderItems(); // in SMSBrowserWindow
                return true;

            case kCmd_SortSIMAtBottom:
				mSettings.setSortType(2);
				mSettings.setSortOrder(1);
                resortFolderItems(); // in SMSBrowserWindow
                return true;

            case kCmd_ShowSettingsScreen:
				newEvent = new Event(SMS.getInstance(), ev.type,
									   0, 0, null);
                sendEventToWindow(newEvent);
                return true;

            case kCmd_ConfirmDiscardTrashContents:
				newEvent = new Event(SMS.getInstance(), ev.type,
									   0, 0, mFolderManager.getTrashFolder());
				sendEventToWindow(newEvent);                
				return true;

            case kCmd_ConfirmDiscardFolderContents:
                // Discarding a folder's contents is routed through the folder view as a simulated
                // backspace key-up, reusing its delete handling.
                return mFolderView.eventKeyUp('\b', new Event(-5) );

            case kCmd_MessageAddedToFolder:
            case kCmd_MessageRemovedFromFolder:
            case kCmd_FolderManagerMessagesUpdated:
		    case kCmd_MessageContainerUpdated:
                // All change notifications refresh the list, the preview, the storage counts in
                // the subtitle and the splash screen together.
                mFolderView.invalidate();
                updateMessagePreview();
                updateWindowSubtitle();
                SMS.getInstance().paintSplashScreen();
                return true;

            case kCmd_UpdateMessagePreview:
                updateMessagePreview();
                return true;

                case kDebug_ShowSpammerDialog:
                {
                    SMSSpammerDialog dialog = (SMSSpammerDialog)(SMS.getInstance().getDialog(111, null));
                    dialog.show();
                    return true;
                }
                case kDebug_CreateDemoData:
                {
                    apps.sms.SMSDebug.createDemoData();
                    return true;
                }

            default:
                return super.receiveEvent(ev);
        } // end switch on command
    } // end method receiveEvent
    
    public final void paint(Pen p)
    {
    	// The window fills its bounds with a rounded rectangle of style color 28 before drawing
    	// the child views on top.
    	p.setColor(mStyle.getColor(28));
    	p.fillRoundRect( getBounds(), kRoundRectRadius, kRoundRectRadius );
    	paintChildren( p );
    }


    /*
     * Further methods ************************************************
     ******************************************************************
     */

    /**
        Return the inbox folder of the folder view, looked up by its
        localized name.
    **/
    static final SMSMessageFolder getInbox()
    {
        // Depends on the last constructed window through sBrowserWindow and on onDecoded having
        // set its folder view; the inbox is found by its localized name, string 50.
        return (SMSMessageFolder) sBrowserWindow.mFolderView.getFolder(
            SMS.getInstance().getString( 50 ) );
    }

    /**
        Return the selected message (if any) in the folder view. If the
        selected object is a folder, we return null, instead.
    **/
    public final SMSMessageContainer selectedMessage()
    {
        Object item = mFolderView.getSelection();
        // Any non-folder selection is returned as a message container; a folder or empty selection
        // gives null.
        if (item != null && !(item instanceof Folder))
            return (SMSMessageContainer) item;
        return null;
    }


	/*
     *****************************************************************************
     **** Inner Methods **************************************************************
     *****************************************************************************
     */
    
    /**
        Create the instance.
    **/
    public SMSBrowserWindow()
    {
		// The constructor records itself as the static window so static lookups like getInbox can
		// reach this instance.
		sBrowserWindow = this;
        mFolderManager = SMSFolderManager.instance();
        mSettings = SMSSettings.instance();
    }
    
    /**
        Select the next message after the one currently selected. If no
        message is selected, or the end of the list is reached, we return
        false, otherwise true.
    **/
    public final boolean advanceSelectedMessage()
    {
        Object item = mFolderView.getSelection();
        if (item == null || item instanceof Folder)
            return false;

        SMSMessageContainer m = (SMSMessageContainer)item;
        // Already at the last item of the folder: nothing moves and false is returned.
        if (mFolderView.getCurrentItemIndex() == m.getFolder().size()-1)
            return false;
        
        // The else branch clamps to the last index, for example index 9 in a 10-item folder.
        if (mFolderView.getCurrentItemIndex()+1 < m.getFolder().size())
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(),
                mFolderView.getCurrentItemIndex()+1);
        else
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(),
                m.getFolder().size()-1);
        
        return true;
    }
    
    /**
        Select the previous message before the one currently selected. If
        no message is selected, or the beginning of the list is reached,
        we return false, otherwise true.
    **/
    public final boolean reverseSelectedMessage()
    {
        Object item = mFolderView.getSelection();
        if (item == null || item instanceof Folder)
            return false;

        // Already at the first item: nothing moves and false is returned.
        if (mFolderView.getCurrentItemIndex() == 0)
            return false;
        
        // Stepping from index 1 takes the else branch and selects 0, the same result as stepping
        // back by one.
        if (mFolderView.getCurrentItemIndex()-1 > 0)
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(),
                mFolderView.getCurrentItemIndex()-1);
        else
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(),
                0);
        
        return true;
    }

    /**
        We keep the message pane updated with text from the currently
        selected message container. If a folder is selected instead, we
        just clear the pane. The pane is scrolled down as far as it goes,
        and a timer is started that marks the message as read.
    **/
    private final void updateMessagePreview()
    {
        Object msgOrFldr = mFolderView.getSelection();

        // Any pending mark-read is stopped first, so only the message still shown after a full
        // second gets marked.
        if(mMarkReadTimer != null)
        	mMarkReadTimer.stop();
			
        if (msgOrFldr != null && msgOrFldr instanceof SMSMessageContainer)
        {
            SMSMessageContainer msgContainer = (SMSMessageContainer)msgOrFldr;
            LinkParser linkParser = new LinkParser();
            linkParser.parse(msgContainer.getDisplayProperties().getBody());
            // Links in the body are converted to spans before display; 16 is passed through to the
            // parser unchanged.
            mPreviewPane.setText(linkParser.getSpanned(16));
            mPreviewPane.setShowReplyBanner(msgContainer.isReplyPathSet());

            // Scrolling until scrollDown returns false leaves the pane at the end of the message.
            while (mPreviewPane.scrollDown())
                ;
                
            // A one-shot timer of 1000 ms that delivers its event to this window with the
            // container as argument; see the timer case in receiveEvent.
            mMarkReadTimer = new Timer(1000, false, this, msgContainer);
            mMarkReadTimer.start();
      } else {
            // Folder or empty selection clears the pane and starts no timer.
            mPreviewPane.clear();
        }
		
        mPreviewPane.invalidate();
    }
    
    /**
        Redraw the title bar, which lists some essential usage statistics
        about the SIM and device storage.
    **/
    private final void updateWindowSubtitle()
    {
        String subtitle;

        // Usage is capped at the maximum so the subtitle never reads more used than available, for
        // example 32 used of 30 shows 30 of 30.
        subtitle = StringFormat.fromRsrc(46,
            new String[]
            {
                Integer.toString(Math.min(mFolderManager.getSIMSlotUsageCount(),
                    mFolderManager.getSIMSlotMaxCount())),
                Integer.toString(mFolderManager.getSIMSlotMaxCount()),
                Integer.toString(Math.min(mFolderManager.getDeviceSlotUsageCount(),
                    mFolderManager.getDeviceSlotMaxCount())),
                Integer.toString(mFolderManager.getDeviceSlotMaxCount())
            }
        );

        this.setSubTitle(subtitle);
    }

    /**
     * Requires onDecoded to have run, since mSplashScreen is set there.
     */
    public final void renderSplashScreen(View inView, Pen inPen)
	{
		mSplashScreen.paint(inView, inPen);
	}
    
    /**
        Resort the items in all folders of the folder view, using the sort
        type and order stored in the settings.
    **/
    private final void resortFolderItems()
    {
        SMSContainerComparator comparator  = new SMSContainerComparator();
        comparator.setSortType(mSettings.getSortType());
		// Sort order 1 means ascending; 0 and any other value sort descending.
		comparator.setAscending(
				(mSettings.getSortOrder() == 1));
        mFolderView.sortAllFolderItems(comparator);
    }
    

    /*
     *****************************************************************************
     **** Debugging Methods **********************************************************
     *****************************************************************************
     */
    
    /**
     * DEBUG |||||||||||||||||||||| DEBUG
     */
    private final void debugAddDebugMenuItems(Menu actionMenu)
    {
        actionMenu.addDivider();
        actionMenu.addItem("Spammer Dialog", kDebug_ShowSpammerDialog,
                           0, null, this);
        actionMenu.addItem("Create Demo Data", kDebug_CreateDemoData,
                           0, null, this);
    }
    
    /**
     * DEBUG |||||||||||||||||||||| DEBUG
     */
    private static final void debugHandleDebugShortcutKey(char key)
    {
    }
    

}
