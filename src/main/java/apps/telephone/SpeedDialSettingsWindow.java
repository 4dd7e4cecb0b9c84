/*
 * Shows the stored speed dial entries as a list inside a group box within a scroll view, and
 * rebuilds that list from SpeedDialInfo.getInfos after every edit, delete or restore. Choosing a
 * row opens a calling card or speed dial editor, which reports back through kEventDialogDone so
 * the window can refresh, reselect the entry and show itself again. show takes a snapshot of the
 * entries when the window first appears, and revert hands that snapshot back to SpeedDialInfo. The
 * constructor registers an event that arrives here as kEventSpeedDialInfoRestored, and save clears
 * it. Deleting always goes through a confirmation alert first.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.system.Hardware;
import danger.ui.GroupBox;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScrollView;

/** Glue for speed dial settings window. */
public final class SpeedDialSettingsWindow extends SettingsWindow implements SystemStrings, Resources, TelephoneEvents
{
	private static final int kEventItemSelected = 1;
	private static final int kEventSpeedDialInfoRestored = 2;
	private static final int kEventDialogDone = 3;

	private ListView	mListView;
	private	GroupBox	mBox;
	private ScrollView	mScrollView;
	
	private SpeedDialInfo[]	mOriginalInfos;

	protected final int	getSettingsSubMenuItemID() { return 3; }

///////////////////////////////////////////////////////////////

	private final void updateFavoritesList()
	{
		// Stays 0 when the list has no focus, so the first row is selected after the rebuild.
		int	oldVal = 0;
		
		if(mListView.isFocused())
			oldVal = mListView.getValue();
			
		SpeedDialInfo[]	favs = SpeedDialInfo.getInfos();
		SpeedDialInfo	each;

		mListView.removeAllItems();
			
		for(int t = 0; t < favs.length; t++)
		{
			each = favs[t];
			// Null slots are skipped, so a row's index can be lower than its array index.
			if(each != null)
			{
				if(each.IsVoiceMailEntry())
				{
					String label = each.mFavoriteLabel;
					if(label.equals(""))
						label = Telephone.sMe.getString(222);
					mListView.addItem(each.mShortcut + ". " + label, this, kEventItemSelected, t + 1, each);
				}
				else
				{
					String label = each.mFavoriteLabel;
					if(label.equals(""))
						label = Telephone.sMe.getString(222);
					mListView.addItem(each.mShortcut + ". " + label + ' ' + PhoneNumberFormatter.formatPhoneNumber(each.getPhoneNumber()), this, kEventItemSelected, t + 1, each);
				}
			}
		}
	
		mScrollView.setFocusedChild(mBox);
		mBox.setFocusedChild(mListView);
		// Keeps the old row within range. For example, an old row of 5 in a list that shrank to 3
		// rows selects row 2, and an empty list passes -1.
		if(oldVal < mListView.itemCount())
			mListView.setSelection(oldVal);
		else
			mListView.setSelection(mListView.itemCount() - 1);
		mListView.invalidate();
		mBox.snapToChildren(5, 12, 5, 5);
		mScrollView.reflowChildren(mBox, 0);
	}

	private final void selectFavorite(SpeedDialInfo inInfo)
	{
		SpeedDialInfo[]	favs = SpeedDialInfo.getInfos();
		int				c = 0;

		// Turns an array index into a row index by counting the non-null entries before the match.
		// For example, with [A, null, B], B maps to row 1.
		for(int t = 0; t < favs.length; t++)
		{
			if(favs[t] == inInfo)
			{
				mListView.setSelection(c);
				break;
			}
			if(favs[t] != null)
				c++;
		}
	}
	
	private final void confirmDeleteCurrent()
	{
		// Voice mail entries can't be deleted, so this only plays a sound and shows no alert.
		if(isSelectedVoiceMail())
		{
			Meta.play(1879048194);
			return;
		}
		
		SpeedDialInfo sel = getSelectedFavoriteInfo();
		// Calling cards get their own confirmation alert. Both alerts target this window.
		if(sel instanceof CallingCardInfo)
			Telephone.sMe.showAlert(388, this);
		else
			Telephone.sMe.showAlert(262, this);
	}
	
	private final SpeedDialInfo	getSelectedFavoriteInfo()
	{
		// Returns null when the list lacks focus. Otherwise it returns the entry attached as the
		// row's event argument in updateFavoritesList.
		if(!mListView.isFocused())
			return null;

		return (SpeedDialInfo) mListView.getSelectedItem().getEvent().argument;
	}

	private final boolean	isSelectedVoiceMail()
	{
		SpeedDialInfo sel = getSelectedFavoriteInfo();
		if(sel != null && sel.IsVoiceMailEntry())
			return true;
		return false;
	}

///////////////////////////////////////////////////////////////
	
	public final void	onDecoded()
	{
		mScrollView = (ScrollView)getDescendantWithID(4);
		mBox = (GroupBox)getDescendantWithID(3);
		mListView = (ListView)getDescendantWithID(1);
		mListView.autoResize(true);

		setFocusedChild(mScrollView);
		
		updateFavoritesList();
	}

	public final void	adjustActionMenuState(Menu inActionMenu)
	{
		// Delete is enabled only for a focused entry that isn't voice mail. Items 1 and 2 are
		// disabled once the list holds 9 rows.
		inActionMenu.getItemWithID(4).setEnabled(mListView.isFocused() && !isSelectedVoiceMail());
		inActionMenu.getItemWithID(1).setEnabled(mListView.itemCount() < 9);
		inActionMenu.getItemWithID(2).setEnabled(mListView.itemCount() < 9);
	}

	public final void	show()
	{
		// The snapshot is taken only when the window goes from hidden to shown, so the show() call
		// after an editor closes keeps the first snapshot.
		if(!isVisible())
			mOriginalInfos = SpeedDialInfo.getInfosCopy();
		super.show();
	}
	
	public final boolean	receiveEvent(Event ev)
	{
		switch(ev.type)
		{
			case kEventItemSelected:
			{
				SpeedDialInfo info = (SpeedDialInfo) ev.argument;
				
				// A voice mail entry with no number can't be edited while the SIM isn't ready, so
				// an alert is shown instead.
				if(info.IsVoiceMailEntry() && info.getPhoneNumber() == null && !Hardware.getPhoneInterface().isSIMReady())
				{
					Telephone.sMe.showAlert(260);
				}
				else if(info instanceof CallingCardInfo)
				{
					CallingCardConfigWindow ccw = CallingCardConfigWindow.create((CallingCardInfo)info);
					ccw.setEditDoneEvent(new Event(this, kEventDialogDone));
					ccw.show();
				}
				else
				{
					SpeedDialDialog dialog = SpeedDialDialog.create(info);
					dialog.setEditDoneEvent(new Event(this, kEventDialogDone));
					dialog.show();
				}
				return true;
			}
			case kEventSpeedDialInfoRestored:
				updateFavoritesList();
				return true;
			case kEventDialogDone:
				updateFavoritesList();
				// The editor may pass back the edited entry, which is then reselected after the
				// rebuild.
				if(ev.argument != null)
					selectFavorite((SpeedDialInfo) ev.argument);
				show();
				return true;
			// delete requested: ask for confirmation first
			case kEventDiscardMenu:
				confirmDeleteCurrent();
				return true;
			// delete confirmed
			case kEventDeleteConfirmed:
				getSelectedFavoriteInfo().delete();
				Meta.play(1879048283);
				updateFavoritesList();
				return true;
			// add a calling card
			case kEvent_NewCallingCard:
			{
				CallingCardConfigWindow ccw = CallingCardConfigWindow.create();
				ccw.setEditDoneEvent(new Event(this, kEventDialogDone));
				ccw.show();
				return true;
			}
			// add a speed dial entry
			case kEvent_NewSpeedDialMenu:
			{
				SpeedDialDialog dialog = SpeedDialDialog.create();
				dialog.setEditDoneEvent(new Event(this, kEventDialogDone));
				dialog.show();
				return true;
			}
		}
		return super.receiveEvent(ev);
	}
	
	protected final boolean save()
	{
		SpeedDialInfo.setOnRestoredEvent(null);
		return true;
	}
	
	protected final void revert()
	{
		// The snapshot is null if the window was never shown.
		if(mOriginalInfos != null)
			SpeedDialInfo.restoreInfos(mOriginalInfos);
	}
	
	public final boolean	eventKeyUp(char inChar, Event inEvent)
	{
		// Backspace on the focused list starts the same confirmed delete as the discard menu.
		if(inChar == '\b' && mListView.isFocused())
		{
			confirmDeleteCurrent();
			return true;
		}
		
		return super.eventKeyUp(inChar, inEvent);
	}
	
	public SpeedDialSettingsWindow()
	{
		setTitle(Telephone.sMe.getString(200));
		setIcon(Telephone.sMe.mIcon_Small);
		
		SpeedDialInfo.setOnRestoredEvent(new Event(this, kEventSpeedDialInfoRestored));
		buildActionMenu(301, 3);
	}
}
