package apps.launcher;

import danger.app.Event;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;

//
//	SOUND PROFILES LIST VIEW
//
//	This is the list of profiles for the move profiles dialog.
//
final class ProfilesListView extends ListView
{
	private ProfileMoveWindow mParent;
	
	public final void drawListItem(Pen p,
								   MenuItem inItem,
								    Rect inRect,
								   boolean isSelected) {
		// Icons are drawn inverted on the selected row to match the highlighted text.
		boolean bInvert = isSelected;
		p.setColor(mStyle.getLabelColor(isEnabled(), isSelected));
		
		Event e = inItem.getEvent();
		Profile pf = (Profile)e.argument;
		int xLoc = inRect.left;
		
		int yText = inRect.top + mFont.getAscent();
		
		// Show name
		xLoc += 4;
		p.drawText(xLoc,yText,pf.getName());
		
		// Show speaker
		xLoc = inRect.right - inRect.left - (50);
		int highestVolume = Math.max(pf.getForegroundVolume(),
		 				  Math.max(pf.getBackgroundVolume(),
						  pf.getSystemVolume()));
		Bitmap volIcon;				  				  
		if (highestVolume == 0)
			volIcon = mParent.mIconMute;
		else {
			// Maps the loudest volume to an icon bucket; dividing by max + 1 keeps the index below
			// the array length, for example 100 of max 100 with 4 icons gives 400 / 101 = 3.
			int bucket = (highestVolume * mParent.mSpeakerIcons.length) / (pf.getMaxVolume() + 1);
			volIcon = mParent.mSpeakerIcons[bucket];
		}
		
		p.drawBitmap(xLoc,inRect.top+1,volIcon,bInvert);

		// Show buzz or flash		
		xLoc += 30;
		// Buzz takes precedence; flash shows only when buzz is off.
		if (pf.allowBuzz()) {
			p.drawBitmap(xLoc,inRect.top,mParent.mIconBuzz,bInvert);
		} else if (pf.allowFlash()) {
			p.drawBitmap(xLoc,inRect.top,mParent.mIconFlash,bInvert);
		}
		
		// Show up/down arrow
		xLoc += 20;
		if (isSelected) {
			if (mParent.mMoveMode) {
				final int arrowWidth = 5;
				final int arrowHeight = 3;
			
				Style.drawPopupArrows(p, mStyle, xLoc, inRect.top + 2, arrowWidth, arrowHeight,
						   				  isSelected);
			}
		}
	}
	
	/**
     * In move mode, moving the hilite also moves the selected profile.
     */	
    protected final boolean advanceHilite(int inDelta)
    {
		if (mParent.mMoveMode) {
			// The selection is moved first, then the profile is swapped along each step it passed;
			// if the move was blocked the loop does nothing.
			int startValue = mValue;
			boolean ret = super.advanceHilite(inDelta);
			// move the profile down along with the hilite
			for (int i = startValue; i < mValue; ++i)
				ProfileGallery.swap(i,i+1); 
			mParent.initListView();
			return ret;
		} else {
        	return super.advanceHilite(inDelta);
		}
    }
    
    /**
     * In move mode, moving the hilite also moves the selected profile.
     */
    protected final boolean reverseHilite(int inDelta) {
		if (mParent.mMoveMode) {
			// Mirror of advanceHilite for upward moves.
			int startValue = mValue;
        	boolean ret = super.reverseHilite(inDelta);
			// move the profile up along with the hilite
			for (int i = startValue; i > mValue; --i)
				ProfileGallery.swap(i,i-1); 
			mParent.initListView();
			return ret;
		} else {
        	return super.reverseHilite(inDelta);
		}
    }
	
	ProfilesListView(ProfileMoveWindow inParent) {
		mParent = inParent;

		Font font = Font.findBoldSystemFont();
		setFont(font);	
		// Must match the per-row height used by ProfileMoveWindow.layout.
		setLineHeight(font.getAscent() + font.getDescent() + 2);
	}
}
