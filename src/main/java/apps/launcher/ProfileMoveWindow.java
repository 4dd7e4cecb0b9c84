package apps.launcher;

import danger.app.Event;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Rect;
import danger.util.MetaBitmaps;

import java.util.Vector;

//
//	SOUND MOVE PROFILE DIALOG
//
class ProfileMoveWindow extends ModuleDialog
	implements LauncherResources, LauncherResourceEvents
{
	/**
	 * Dialog for reordering profiles; moves change ProfileGallery directly and revert() swaps them
	 * back.
	 */
	private ProfileEditWindow mParent;
	private ProfilesListView mListView;
	
	// Profile names in their order when the dialog was opened (for revert).
	
	private Vector mOrigOrder = new Vector(); 		
	
	// Cached icons and move mode flag for the profile list view
	
	boolean mMoveMode;
	
	Bitmap[] mSpeakerIcons;
	Bitmap mIconMute;
	Bitmap mIconBuzz;
	Bitmap mIconFlash;

	/** 
	 * Auto-dismiss the dialog 
	 */
	protected void autoHide() { hide(); }

	/** 
	 * onShow set move mode to false.
	 */
	protected void onShow() {
		// Start in default mode which performs event handlers.
		mMoveMode = false;
		
		super.onShow();
	}
	
	/** 
	 * onHide when done moving profiles, update parent window.
	 */
	protected void onHide() {
		mParent.doneMovingProfiles();
		
		super.onHide();
	}
	
	/** 
 	 * Reverts to the original order of profiles.
	 */	
	public void revert() {
	    // Walks from the top, swapping the originally placed profile into each slot; earlier slots
	    // are already fixed, so the search only looks below i. This relies on names being unique
	    // and unchanged while the dialog is open.
	    int size = ProfileGallery.getSize();	    
        for (int i = 0; i < size; ++i)
        {
            Profile profile = ProfileGallery.get(i);
            String origName = (String)mOrigOrder.elementAt(i);
            if (!origName.equals(profile.getName())) {
            	/* undo the swap operation for this guy
            	*/
            	for (int j = i+1; j < size; ++j) {
                    Profile origProfile = ProfileGallery.get(j);
                    if (origName.equals(origProfile.getName())) {
                    	ProfileGallery.swap(i,j);
                    	break;
                    }
            	}
            }
        }	
	}
	
	private static final int getMaxProfileNameWidth()
	{
		int max = 0;
	    int size = ProfileGallery.getSize();	    
        for (int i = 0; i < size; ++i)
        {
            Profile profile = ProfileGallery.get(i);
            int width = Font.findBoldSystemFont().getWidth(profile.getName());
            if (width > max) max = width;
        }
        return max;
	}
	
	/**
	 * Layout size of the dialog for the list view.
	 */
	void layout() {
		Font font = Font.findBoldSystemFont();
		// Two pixels of padding per row, matching the list view line height.
		int heightPerProfile = font.getAscent() + font.getDescent() + 2;
	    int numProfiles = ProfileGallery.getSize();	    
	    
	    // Set the window to the desired size.
	    // Work out the width from the widest profile name.
	    
	    int width = Math.max(getMaxProfileNameWidth() + 98, getWidthToFitTitle());
	    setSize(width, numProfiles * heightPerProfile + 33);
	    centerHorizontal();	    
	    centerVertical();
	    
		// Add the listview
		
		Rect r = getContentRect();
		mListView = new ProfilesListView(this);
		addChild(mListView);
		mListView.setHasBorder(false);
		mListView.setPosition(r.left + 1, r.top + 1);
		mListView.setWidth(r.right - r.left - 2);
		mListView.setHeight(r.bottom - r.top);
		mListView.snapHeight();
		mListView.show();
		this.setFocusedChild(mListView);
		
		// Fill the listview with the profiles
		
		initListView();
	}
	
	/**
	 * Re-initialize the listview with data.
	 */
	void initListView() {
		// Selection is kept across the rebuild so the moved profile stays highlighted.
		int value = mListView.getValue();		
		mListView.removeAllItems();
		int sz = ProfileGallery.getSize();
		for (int i = 0; i < sz; ++i) {
			Profile p = ProfileGallery.get(i);
			if (p != null) 
				mListView.addItem(p.getName(), this, EVENT_SELECT_PROFILE, 0, p);
		}
		if (value >= 0)
			mListView.setSelection(value);
		
		this.invalidate();
	}

	/**
	 * Handle event delegation.
	 */
	public boolean receiveEvent(Event e) {
		boolean b = true;
		switch (e.type) {
		// Only -3 and -20 are handled here, and only when the superclass does not take the event;
		// -20 also restores the original order.
		case -7:
			if (!super.receiveEvent(e)) { 
				if (e.what == -3) {
					hide();
				} else if (e.what == -20) {
					revert();
					hide();
				} else {
					b = false;
				}
			}
			break;

		case EVENT_SELECT_PROFILE:
			// toggle move mode
			mMoveMode = !mMoveMode;
			invalidate();
			break;
			
		default:
			b = super.receiveEvent(e);
			break;
		}

		return b;
	}

	public ProfileMoveWindow(ProfileEditWindow inParent) {
		// Title from resources.
		super(Launcher.sMe.getString(249), 0, false);
		
		// Init the saved order.
	    int size = ProfileGallery.getSize();	    
        for (int i = 0; i < size; ++i) {
            Profile profile = ProfileGallery.get(i);
            mOrigOrder.addElement(profile.getName());
        }

		// Set up for proper positioning.
		setAutoSize(false);
			        
		// Attach to inParent.
		setModuleWindow(inParent);
		mParent = inParent;
		
		// Get the volume icons we will use.
		mSpeakerIcons = MetaBitmaps.getSpeakerIcons();
		mIconMute = MetaBitmaps.get(302);
		mIconBuzz = MetaBitmaps.get(303);
		mIconFlash = MetaBitmaps.get(304);
		
		// Layout the window.
	    autoHideIfIdle(true);
        // Layout needs the icons and parent set above.
        layout();
        
        mMoveMode = false;
	}

}
