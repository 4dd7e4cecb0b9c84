/*
 * Edit field for composing IM messages that swaps smiley markup for bitmap spans as the text
 * changes, caps its own height at three lines, and turns the activate key or widget -2 into a
 * send. Each text change rescans a window padded by MAX_SMILEY_LENGTH on both sides, using one
 * reused SmileyInfo that IM.FindNextSmiley fills. Sending reads the buddy from the owning
 * MessengerScreen, and a blocked buddy gets an alert instead.
 */
package apps.im;

import danger.app.Event;
import danger.audio.Meta;
import danger.text.span.BitmapSpan;
import danger.text.span.Spannable;
import danger.ui.AlertWindow;
import danger.ui.EditText;
import danger.util.StringUtils;

public class SmileyEditText extends EditText {
	
	/**
	 *  how far around the edited range to look for smileys
	 */

	private static final int MAX_SMILEY_LENGTH = 10;
		
	/**
	 * Last height applied, so the parent is told only when the height actually changes.
	 */
	private int mCurrentHeight;
	/**
	 * Scratch result reused on every scan; FindNextSmiley overwrites it, and an mStartIndex of -1
	 * ends the loop.
	 */
	private SmileyInfo mSmileyInfo;

	private IM mApp;
	private MessengerScreen mWindow;
	
	public void onTextChanged(int start, int oldLength, int newLength) {
		
		Spannable text = (Spannable)getDisplayText();
		int origStart = start;
		int origOldLength = oldLength;
		int origNewLength = newLength;
		
		// Drops bitmap spans inside the inserted text first, so edited markup no longer shows a
		// stale smiley.
		removeSpansOverlapping(start, start + newLength);
		
		if (IMPrefs.GetDoSmileys() != 0) {
			// find all replaceable markup in editing zone

			// before anything, determine a range slightly
			// larger than current selection in which to
			// search for smileys

    		int endIndex = start + newLength + MAX_SMILEY_LENGTH;

    		// For an edit at 5 that inserts 2 chars into 30 chars of text, the search window runs
    		// from 0 (5-10, clamped) to 17.
    		if (endIndex > text.length())
    			endIndex = text.length();

    		start -= MAX_SMILEY_LENGTH;

    		if (start < 0)
    			start = 0;

			while (start < endIndex) {
				
				IM.FindNextSmiley(mSmileyInfo, text, start, endIndex - start);
				
	    		if (mSmileyInfo.mStartIndex == -1)
	    			break;
	    		
	    		// Matches wholly outside the edit are skipped; one ending exactly at origStart
	    		// still counts, so an adjacent smiley is redone.
	    		if (mSmileyInfo.mStartIndex > (origStart + origNewLength) || (mSmileyInfo.mStartIndex + mSmileyInfo.mLength) < origStart) {
	    			start = mSmileyInfo.mStartIndex + mSmileyInfo.mLength;
	    			continue;
	    		}
	    		
	    		// Clears any span already over the match, so spans never stack.
	    		removeSpansOverlapping(mSmileyInfo.mStartIndex, mSmileyInfo.mStartIndex + mSmileyInfo.mLength);

				if (mSmileyInfo.mLength > 0)
				{
					text.setSpan(new BitmapSpan(mSmileyInfo.mBitmap, 1, 3), mSmileyInfo.mStartIndex, mSmileyInfo.mStartIndex + mSmileyInfo.mLength, 1);
				}
				
				start = mSmileyInfo.mStartIndex + mSmileyInfo.mLength;
			}
		}
		
		// Passes the original arguments, since start was moved for the scan.
		super.onTextChanged(origStart, origOldLength, origNewLength);
	}

	private final void removeSpansOverlapping(int start, int end) {
		
		Spannable text = (Spannable)getDisplayText();
		Object[] oldSpans = text.getSpansOverlapping(start, end, BitmapSpan.BITMAP_SPAN_TYPE);

		if (oldSpans != null)
		{
			int count = oldSpans.length;
			
			for (int i = 0; i < count; i++)
				text.removeSpan(oldSpans[i]);
		}
	}

	public void setSize(int width, int height) {
		
		int maxHeight = getHeightForLines(3);
		
		// Past three lines the field stops auto-resizing and is clamped; eventKeyDown turns
		// auto-resize back on once numLines is three or fewer.
		if (height > maxHeight) {
			setAutoResize(false);
			height = maxHeight;
		}
		
		super.setSize(width, height);
		bringCursorIntoView();
		
		if (height != mCurrentHeight) {
			mCurrentHeight = height;
			MessengerScreen parent = (MessengerScreen)getParent();
			if (parent != null) {
				parent.updateMessageHeight();
			}
		}
	}
	
	private final void sendMessage() {
		String[] nameAndMessage = new String[2];
		if (mWindow.Buddy().IsChatRoom())
			nameAndMessage[0] = mWindow.Buddy().DisplayName();
		else
			nameAndMessage[0] = mWindow.Buddy().Name();
		nameAndMessage[1] = toString();
		mWindow.SendOutgoingMessage(nameAndMessage);
		mWindow.resetMessageHeight();
	}
	
	public boolean eventKeyDown(char inWhichKey, Event inEvent) {
		if (isEnabled() == false) {
			Meta.play(1879048194);
			return true;
		}
		// Input-method keys and keys with modifier 1 go straight to the base class, so the
		// activate check below never sees them.
		if (isInputMethodActive() == true || inEvent.modifierIsActive(1) == true)
			return super.eventKeyDown(inWhichKey, inEvent);
		if (StringUtils.isActivateChar(inWhichKey) == true) {
			BuddyRecord buddy = mWindow.Buddy();
			if (buddy.IsBlocked() == false)
				sendMessage();
			// Consumed even when the buddy is blocked; the blocked alert is shown on key up
			// instead.
			return true;
		} else {
			if (numLines() <= 3)
				setAutoResize(true);
			return super.eventKeyDown(inWhichKey, inEvent);
		}
	}
	
	public boolean eventKeyUp(char inWhichKey, Event inEvent) {
		if (StringUtils.isActivateChar(inWhichKey) == true) {
			BuddyRecord buddy = mWindow.Buddy();
			if (buddy.IsBlocked() == true) {
				AlertWindow aw;
				aw = mApp.getAlert(129, mWindow);
				aw.show();
				return true;
			}
		}
		return super.eventKeyUp(inWhichKey, inEvent);
	}
	
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
		// Widget -2 sends like the activate key, but shows the blocked alert itself.
		if (inWhichWidget == -2) {
			if (isEnabled() == false) {
				Meta.play(1879048194);
				return true;
			}
			BuddyRecord buddy = mWindow.Buddy();
			if (buddy.IsBlocked() == true) {
				AlertWindow aw;
				aw = mApp.getAlert(129, mWindow);
				aw.show();
			} else
				sendMessage();
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}
	
	private final void initSmileyInfo() {
		mSmileyInfo = new SmileyInfo();
	}
	
	public SmileyEditText(boolean inWantsVerticalScrollbar, boolean inWantsBorder, IM inApp, MessengerScreen inWindow) {
		super(inWantsVerticalScrollbar, inWantsBorder);
		initSmileyInfo();
		mCurrentHeight = getHeight();
		mApp = inApp;
		mWindow = inWindow;
	}
	
}
