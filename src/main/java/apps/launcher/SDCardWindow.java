/*
 * Presents the removable card as one of four panes: empty slot, USB-connected, read-only, or an
 * info pane with volume name, file system, total and free space. update() picks the pane and fills
 * it from StorageManager on decode, on each storage-change event, and after a format ends.
 * Formatting is a chain of events: a format request shows alert 146, a confirmation event opens
 * progress dialog 142 and a 250 ms timer, and a FormatThread posts a finished event whose what
 * value selects a success or failure alert. save() renames the mounted volume when the name field
 * was edited.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Timer;
import danger.storage.BlockDevice;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.io.IOException;

final public class SDCardWindow extends ModuleWindow implements LauncherResources
{
    public static final SDCardWindow createAndShow()
    {
    	// The static sMe is also the event target that FormatThread posts its result to.
    	sMe = (SDCardWindow) Launcher.sMe.getResources().getScreen(135, null);
    	sMe.show();
    	return sMe;
    }

    public final void onDecoded()
    {
		setupCancelMenu();

	    mCardSlotEmptyView = (Container) this.getDescendantWithID(3);
		mCardUSBConnectedView = (Container) this.getDescendantWithID(1);
	    mCardReadOnlyView = (Container) this.getDescendantWithID(2);
		mCardInfoView = (ScrollView) this.getDescendantWithID(12);
		mCardNameField = (TextField) this.getDescendantWithID(4);
		mAvailableText = (StaticText) this.getDescendantWithID(6);
 		mTotalText = (StaticText) this.getDescendantWithID(7);
 		mFormatButton = (Button) this.getDescendantWithID(9);
		mFileSystemText = (StaticText) this.getDescendantWithID(10);
		mFormatInstructionsText = (StaticTextBox) this.getDescendantWithID(11);

		// The filter screens each typed character, so the field cannot take characters a FAT
		// volume name rejects.
		mCardNameField.attachInputFilter(new CardNameFilter(this));

		// After registration, storage-change events (-120) reach receiveEvent, which reruns
		// update.
		StorageManager.registerStorageDeviceListener(this);
 		
		update();
    }
    
    /**
     * All four panes are hidden first, so exactly one is visible afterwards, and focus moves to
     * it.
     */
    private final void showView(View view)
    {
    	mCardSlotEmptyView.hide();
    	mCardUSBConnectedView.hide();
    	mCardReadOnlyView.hide();
    	mCardInfoView.hide();
	 	view.show();
	    this.setFocusedChild(view);
    }
    
	 private final void update()
	 {
	     // Cleared first so a removed card leaves no stale mount; only the first removable mount
	     // is ever used.
	     mCardMount = null;
	     MountPointList mounts = StorageManager.getRemovableMounts();
	     if ( mounts.size() > 0 )
	     {
	         mCardMount = mounts.getMount( 0 );
	     }
	     
	     if ( mCardMount == null )
	     {
	     	// Checked in order: no media shows the empty pane, media exported over USB shows the
	     	// USB pane, and anything else without a mount falls through to the info pane with
	     	// blank name and dashes.
	     	if ( !StorageManager.isRemovableMediaPresent() )
	     	{
	  	    	showView( mCardSlotEmptyView );
	 	    	return;
	     	}
	    	if ( StorageManager.isMassStorageOnline() )
	    	{
	  	    	showView( mCardUSBConnectedView );
	 	    	return;
	    	}
	     
			mCardNameField.setText("");
			mFileSystemText.setText( Launcher.sMe.getString( 124 ) );
			mFormatButton.setTitle(Launcher.sMe.getString(144));
			mFormatButton.calcSize();
			mFormatInstructionsText.setText( Launcher.sMe.getString( 127 ) );
			// Existing comment.
			mTotalText.setText( "-", 16 );  // set size to 16 so we expand to view
			mAvailableText.setText( "-", 16 );  // set size to 16 so we expand to view
	     }
	     else
	     {
	        // Safe mode is checked only when a mount exists; an unmounted card still gets the info
	        // pane.
	        if ( StorageManager.inSafeMode() )
	        {
	  	    	showView( mCardReadOnlyView );
	 	    	return;
	        }
	        
	  	    // Kept so save() renames only when the field text differs from this value.
	  	    mOriginalCardName = mCardMount.getVolumeName();
			mCardNameField.setText(mOriginalCardName);
			mCardNameField.setSuperFocused(false);
			mFileSystemText.setText( Launcher.sMe.getString( 125 ) );
	  	    mFormatButton.setTitle(Launcher.sMe.getString(144));
	  	    mFormatButton.calcSize();
			mFormatInstructionsText.setText( Launcher.sMe.getString( 128 ) );
	  	    mTotalText.setText(
	  	    	StringUtils.makeSizeString( mCardMount.getTotalSpace(), 1024*1024 ),
	  	    	16);
	  	    mAvailableText.setText(
	  	    	StringUtils.makeSizeString( mCardMount.getFreeSpace(), 1024*1024 ),
	  	    	16);
		 }

	     // Reached both for media without a mount and for a mounted card outside safe mode.
	     showView( mCardInfoView );
	}
    
    public final boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        	// mProgressBar is assigned in formatCard before the timer starts, so ticks always have
        	// a bar to advance.
        	case -26:	// progress timer tick
                mFrame++;
                mProgressBar.advanceState();
                mProgressBar.invalidate();
     			return true;

        	case EVENT_FORMAT_CARD:
     			this.showFormatCardAlert();
     			return true;
     			
     		case EVENT_FORMAT_CARD_CONFIRMED:
     			formatCard();
     			return true;

 			// The dialog and timer are stopped before the alert; both outcomes rerun update
 			// because the mount state may have changed.
 			case EVENT_FORMAT_CARD_FINISHED:	// format finished
 				mProgressDialog.hide();
 				mProgressTimer.stop();
 				switch ( e.what )
 				{
 					case WHAT_FORMAT_CARD_SUCCESS:
 			 			Launcher.sMe.showAlert(166,this);
 			 			this.update();
 			 			break;

 					case WHAT_FORMAT_CARD_FAIL:
 			 			Launcher.sMe.showAlert(147,this);
 			 			this.update();
 			 			break;
 				}
 				return true;

		 	case -120:	// storage device changed
     			this.update();
     			return true;

     		default:
     			return super.receiveEvent(e);
        }
    }

    private final void showFormatCardAlert()
    {
    	Launcher.sMe.showAlert(146,this);
    }
    
    private final void formatCard()
    {
    	// The partition device is preferred and the whole device is the fallback; if both are
    	// missing, only the failure alert is shown and no thread starts.
    	BlockDevice device = StorageManager.findDeviceByName("sd0.part0");
		if (device==null)
			device = StorageManager.findDeviceByName("sd0");
    	if (device!=null)
    	{
            mProgressDialog = Launcher.sMe.getDialog(142,this);
            mProgressBar = (ProgressBar)mProgressDialog.getDescendantWithID(1);
            mProgressBar.setMaxValue(100);
            mProgressBar.setValue(-1);
            mProgressDialog.show();
            // The timer carries no id; its ticks arrive as the -26 case in receiveEvent.
            mProgressTimer = new Timer(250, true, this);
            mProgressTimer.start();
            // The volume label is the device's snapped size followed by " CARD".
            String volname = device.getSnappedSize() + " CARD";
            // Formatting runs off the event loop, so timer ticks keep advancing the bar until the
            // finished event arrives.
            new FormatThread( this, device, "/removable0",
            				  "fatfs", volname ).start();
    	}
    	else
    	{
			Launcher.sMe.showAlert( 147,this );
    	}
    }

    final void handleMessage( IPCMessage ipcmsg )
    {
    	// An action of "format" takes the same path as the menu: the confirmation alert is shown
    	// first, not an immediate format. Other actions are ignored.
    	String action = ipcmsg.findString("action");
    	if ( action != null )
    	{
    		if ( action.equals("format") )
    		{
    			sendEvent(EVENT_FORMAT_CARD);
    		}
    	}
    	else
    	{
        	byte[] usb_bytes = ipcmsg.findByteArray("usb_data");
        	if ( usb_bytes != null )
        	{
        	   String usb_data = new String( usb_bytes );
        	}
    	}
    }

    // Menu methods

    final int getPrefsSubMenuItemID()
    {
        return 10;
    }

    /**
     * With no mount there is no volume to rename, so saving is always allowed; otherwise the field
     * must hold a valid FAT name.
     */
    final boolean canSave()
    {
    	// only enabled when the volume name is valid
    	if ( mCardMount == null )  // no card or unformatted card
    		return true;
    	else
    		return StorageManager.isValidFATVolumeName(mCardNameField.getText());
    }

    final boolean save()
    {
        // A rename happens only with a mounted card and a changed name; save reports success in
        // every case.
        if ( mCardMount != null ) // formatted card present
        {
        	// change card volume name
        	if( !mCardNameField.getText().equals(mOriginalCardName) )
        	{
        		mCardMount.setVolumeName(mCardNameField.getText());
        	}
        }

        return true;
    }

    final boolean revert()
    {
        return true;
    }

    private final void initFields()
    {
    	// Gives the name a non-null starting value before any mount is read.
    	mOriginalCardName = "";
    }
    
    // Global Static Data
    static SDCardWindow sMe;

    private int mFrame;

    private MountPoint mCardMount;
    
    private Container mCardSlotEmptyView;
    private Container mCardUSBConnectedView;
    private Container mCardReadOnlyView;
    private ScrollView mCardInfoView;

	private TextField mCardNameField;
	private String mOriginalCardName;

	private StaticText mAvailableText;
 	private StaticText mTotalText;
 	private Button mFormatButton;
 	private StaticText mFileSystemText;
 	private StaticTextBox mFormatInstructionsText;

 	private DialogWindow mProgressDialog;
	private ProgressBar mProgressBar;
	private Timer mProgressTimer;


    public SDCardWindow()
    {
	    super();
		initFields();
	}

	/**
	 * Calls format on the block device off the UI thread and reports the outcome with an
	 * EVENT_FORMAT_CARD_FINISHED event.
	 */
	static class FormatThread extends Thread 
	{
		final SDCardWindow mWindow;
		BlockDevice mDevice;
		String mPath;
		String mType;
		String mVolume;
		
		public FormatThread( SDCardWindow window, BlockDevice device,
							 String path, String type, String volume )
		{
			mWindow = window;
			mDevice = device;
			mPath = path;
			mType = type;
			mVolume = volume;
		}
		
		public void run()
		{
    		try
    		{
    			mDevice.format( mPath, mType, mVolume );
    		}
    		catch ( IOException ex )
    		{
    			// On failure the exception message rides as the event argument; receiveEvent reads
    			// only the what value.
    			Event e = new Event(sMe, EVENT_FORMAT_CARD_FINISHED, WHAT_FORMAT_CARD_FAIL, 0, ex.getMessage() );
    			e.sendToTarget();
    			return;
    		}
    			
			// Posted only when format returns without an IOException.
			Event e = new Event(sMe, EVENT_FORMAT_CARD_FINISHED, WHAT_FORMAT_CARD_SUCCESS );
			e.sendToTarget();
		}
	 }
	
	static class CardNameFilter extends TextInputFilter
	{
	    final SDCardWindow mWindow;
	    
		CardNameFilter( SDCardWindow window )
		{
			mWindow = window;
		}

		/**
		 * Rejected characters come back as 0 in place of the typed character.
		 */
		public char processChar( char inChar )
		{
			// Allow only characters supported by FAT file system
			if ( StorageManager.isValidFATVolumeNameChar( inChar ) )
				return inChar;
			else
				return 0;
		}
	}
}
